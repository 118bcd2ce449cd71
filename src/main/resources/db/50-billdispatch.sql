-- Bill dispatch, dispatch returns and their balance; bill destroy, end report and in-loss.
-- The ranges' tables and states (untax_billaccreditprint_area, untax_billdispatch_area,
-- untax_0_bill_state, ...), the regions, units and users' regions come with the scripts of the
-- print, base data and in-store parts; seed rows go in with merge so that they do not clash.

-- Dispatches and dispatch returns (UntaxBillDispatch, UntaxBilldispatchReturn and their lists).
create table untax_billdispatch (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	is_deleted number(18),
	latest_op_user varchar2(100),
	rg_code varchar2(100),
	billserial_no varchar2(100),
	editor_id varchar2(100),
	receiver varchar2(100),
	order_num number(18),
	remark varchar2(500),
	belong_org varchar2(100),
	org_type varchar2(100),
	rcid varchar2(100),
	isend number(18),
	last_ver varchar2(100),
	is_balance number(18) default 0
);
create table untax_billdispatch_return (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	is_deleted number(18),
	latest_op_user varchar2(100),
	rg_code varchar2(100),
	billserial_no varchar2(100),
	editor_id varchar2(100),
	receiver varchar2(100),
	order_num number(18),
	remark varchar2(500),
	belong_org varchar2(100),
	org_type varchar2(100),
	rcid varchar2(100),
	isend number(18),
	distribute_date varchar2(100)
);
create table untax_billdispatch_return_list (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billname_id varchar2(100),
	untax_billprice_id varchar2(100),
	measure varchar2(100),
	muls varchar2(100),
	price varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	store_num number(18),
	remark varchar2(500),
	is_deleted number(18),
	money number(20,6),
	booknum number(18),
	printery_id varchar2(100),
	is_province number(18)
);

-- Balance of dispatched ranges (BS_BillDispatchBalance_BO inserts by position in this order).
create table untax_billdispatchbalance_list (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	is_deleted number(18),
	money number(20,6),
	booknum number(18),
	is_balance varchar2(10),
	is_province number(18)
);

-- Reported ranges (BS_BillEndReport_BO.Audited).
create table untax_0_billendreport_area (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(100),
	billtype_id varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	main_id varchar2(100),
	is_used number(18),
	is_deleted number(18),
	en_id varchar2(100),
	canusedate varchar2(100)
);
alter table untax_billaccreditprint add column if not exists is_deleted number(18) default 0;

-- Destroys, end reports and in-loss applications (UntaxBilldestroy, UntaxBillendreport,
-- UntaxBillinlossapply and their details), and the notes of a unit's offences.
create table untax_billdestroy (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	latest_op_user varchar2(100),
	is_deleted number(18),
	rg_code varchar2(100),
	billserial_no varchar2(100),
	makeman_id varchar2(100),
	makeman_name varchar2(500),
	makeman_date varchar2(100),
	en_id varchar2(100),
	order_num number(18),
	remark varchar2(500),
	consign_ename varchar2(500),
	consign_elead varchar2(100),
	consign_ecall varchar2(100),
	monitorman varchar2(100),
	rcid varchar2(100),
	isend number(18),
	chr_code varchar2(100)
);
create table untax_billdestroy_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billtype_id varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	store_num number(18),
	remark varchar2(500),
	is_deleted number(18)
);
create table untax_0_billendreport (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	is_deleted number(18),
	latest_op_user varchar2(100),
	rg_code varchar2(100),
	billserial_no varchar2(100),
	en_id varchar2(100),
	remark varchar2(500),
	order_num number(18),
	rcid varchar2(100),
	isend number(18),
	audit_user varchar2(100),
	chr_code varchar2(100),
	makeman_date varchar2(100),
	makeman_name varchar2(500)
);
create table untax_0_billendreport_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billtype_id varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	store_num number(18),
	remark varchar2(500),
	is_deleted number(18),
	checked varchar2(100),
	money number(20,6),
	report_type number(18)
);
create table untax_0_billinlossapply (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	is_deleted number(18),
	latest_op_user varchar2(100),
	rg_code varchar2(100),
	billserial_no varchar2(100),
	en_id varchar2(100),
	remark varchar2(500),
	order_num number(18),
	rcid varchar2(100),
	isend number(18),
	chr_code varchar2(100),
	make_shan_date varchar2(100),
	make_shan_ren_name varchar2(500)
);
create table untax_0_billinlossapply_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billname_id varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	store_num number(18),
	remark varchar2(500),
	is_deleted number(18)
);
-- The reported ranges (the end report's SQL balances the sold ranges against them).
create view vw_untax_billendreport_list as
	select d.chr_id, d.main_id, d.untax_billtype_id untax_billname_id, d.bgn_bill_no, d.end_bill_no, d.is_deleted
	from untax_0_billendreport_detail d, untax_0_billendreport m where m.chr_id = d.main_id and nvl(m.is_deleted, 0) = 0;
create table untax_unitpeccancynote (
	chr_id varchar2(100) not null primary key,
	bill_no varchar2(100),
	makebill_date varchar2(100),
	mostly_problem varchar2(1000),
	takeout_note varchar2(1000),
	transact_idea varchar2(1000),
	handler varchar2(100),
	main_id varchar2(100),
	en_id varchar2(100),
	last_ver varchar2(100)
);

-- The units as the element source UNTAX_BILL_EN of the end report, destroy and in-loss screens
-- (their SQL names the table untax_bill_en).
create view untax_bill_en as select * from ele_income_enterprise where nvl(is_deleted, 0) = 0;

-- Seeds: the signed-in user's region (settings: region=000000) and the system parameters this
-- part reads.
alter table rg_user add column if not exists rg_code_id varchar2(100);
merge into rg_user (chr_id, rg_code1) key (chr_id) values ('1001', '000000');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_uniformmanage', '票据统一管理', '0');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_displaytaskhint', '显示任务提示', '1');
