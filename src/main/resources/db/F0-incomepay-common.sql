-- Income pay (normal income pay input, transfer pay, income balance, bill check and print).
-- LEN (the paybill query's bank-code prefix match) as a Java function.
create alias if not exists len for 'org.apache.commons.lang.StringUtils.length';

-- Income pay bills and their details (UntaxIncomePaybill / UntaxIncomePaybillDetail).
create table if not exists untax_income_paybill (
	id VARCHAR2(100) NOT NULL PRIMARY KEY,
	bill_no VARCHAR2(100),
	billtype_code VARCHAR2(100),
	ccid NUMBER(18),
	confirm_date VARCHAR2(100),
	confirm_user VARCHAR2(100),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	disp_order NUMBER(18),
	export_date VARCHAR2(100),
	export_num NUMBER(18),
	export_user VARCHAR2(100),
	import_date VARCHAR2(100),
	import_user VARCHAR2(100),
	is_end NUMBER(18),
	is_valid NUMBER(18),
	last_ver VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	latest_op_user VARCHAR2(100),
	pay_date VARCHAR2(100),
	pay_money NUMBER(20,6),
	payee_account_bank VARCHAR2(100),
	payee_account_id VARCHAR2(100),
	payee_account_name VARCHAR2(500),
	payee_account_no VARCHAR2(100),
	print_date VARCHAR2(100),
	print_num NUMBER(18),
	print_user VARCHAR2(100),
	rcid NUMBER(18),
	rec_account_bank VARCHAR2(100),
	rec_account_id VARCHAR2(100),
	rec_account_name VARCHAR2(500),
	rec_account_no VARCHAR2(100),
	rg_code VARCHAR2(100),
	set_year NUMBER(18)
);
create table if not exists untax_income_paybill_detail (
	id VARCHAR2(100) NOT NULL PRIMARY KEY,
	en_id VARCHAR2(100),
	approve_date VARCHAR2(100),
	billtype_code VARCHAR2(100),
	ccid NUMBER(18),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	disp_order NUMBER(18),
	editer_code VARCHAR2(100),
	fromctrlid VARCHAR2(100),
	hold1 VARCHAR2(500),
	hold2 VARCHAR2(500),
	hold3 VARCHAR2(500),
	ien_code VARCHAR2(100),
	ien_id VARCHAR2(100),
	ien_name VARCHAR2(500),
	in_bis_code VARCHAR2(100),
	in_bis_id VARCHAR2(100),
	in_bis_name VARCHAR2(500),
	in_bs_code VARCHAR2(100),
	in_bs_id VARCHAR2(100),
	in_bs_name VARCHAR2(500),
	income_voucher_bill_id VARCHAR2(100),
	input_module NUMBER(18),
	is_end NUMBER(18),
	is_valid NUMBER(18),
	last_ver VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	latest_op_user VARCHAR2(100),
	old_pay_id VARCHAR2(100),
	pa_code VARCHAR2(100),
	pay_date VARCHAR2(100),
	pay_money NUMBER(20,6),
	pay_summary_code VARCHAR2(500),
	pay_summary_id VARCHAR2(100),
	pay_summary_name VARCHAR2(500),
	payee_account_bank VARCHAR2(100),
	payee_account_id VARCHAR2(100),
	payee_account_name VARCHAR2(500),
	payee_account_no VARCHAR2(100),
	rcid NUMBER(18),
	remark VARCHAR2(500),
	rg_code VARCHAR2(100),
	set_year NUMBER(18),
	voucher_no VARCHAR2(100),
	mk_code VARCHAR2(100),
	mk_id VARCHAR2(100),
	mk_name VARCHAR2(500)
);

-- A paybill's pay account (bai_id, which the must-check reads) is the account it pays from, kept as payee_account_id.
alter table untax_income_paybill add column if not exists bai_id varchar2(100) generated always as (payee_account_id);

-- Income pay balance (quota) per income unit (flag 1) or budget income item (flag 2).
create table if not exists pay_income_balance (
	ctrl_id varchar2(100) not null primary key,
	ien_id varchar2(100),
	ien_code varchar2(100),
	ien_name varchar2(500),
	in_bis_id varchar2(100),
	in_bis_code varchar2(100),
	in_bis_name varchar2(500),
	old_income_money number(20,6) default 0,
	income_money number(20,6) default 0,
	old_pay_money number(20,6) default 0,
	pay_avi_money number(20,6) default 0,
	use_money number(20,6) default 0
);
create view if not exists vw_pay_ien_balance as
	select b.ctrl_id, e.chr_id ien_id, e.chr_code ien_code, e.chr_name ien_name,
		cast(null as varchar2(100)) in_bis_id, cast(null as varchar2(100)) in_bis_code, cast(null as varchar2(500)) in_bis_name,
		nvl(b.old_income_money, 0) old_income_money, nvl(b.income_money, 0) income_money,
		nvl(b.old_pay_money, 0) old_pay_money, nvl(b.pay_avi_money, 0) pay_avi_money, nvl(b.use_money, 0) use_money
	from ele_income_enterprise e left join pay_income_balance b on b.ien_id = e.chr_id;
create view if not exists vw_pay_in_bis_balance as
	select b.ctrl_id, cast(null as varchar2(100)) ien_id, cast(null as varchar2(100)) ien_code, cast(null as varchar2(500)) ien_name,
		i.chr_id in_bis_id, i.chr_code in_bis_code, i.chr_name in_bis_name,
		nvl(b.old_income_money, 0) old_income_money, nvl(b.income_money, 0) income_money,
		nvl(b.old_pay_money, 0) old_pay_money, nvl(b.pay_avi_money, 0) pay_avi_money, nvl(b.use_money, 0) use_money
	from ele_income_item i left join pay_income_balance b on b.in_bis_id = i.chr_id;

-- The income bank accounts a paybill is paid from (payee_account_no = account_no).
create view if not exists vw_incomebankaccount as
	select chr_id account_id, account_no, account_name, bank_id, bank_code, bank_name from ele_untaxaccount;

-- Bills and details as the DAOs read them.
create view if not exists vw_pay_income_voucher_bill as select * from untax_income_paybill;
create view if not exists vw_pay_income_voucher as select * from untax_income_paybill_detail;
create view if not exists pay_income_voucher as select * from untax_income_paybill_detail;
create view if not exists pay_income_voucher_bill as select * from untax_income_paybill;

-- Bill types of the paybill (busbilltype_code) and its details (billtype_code).
merge into sys_billtype (billtype_code, billtype_name, coa_id) key (billtype_code) values ('P15-BILL', '收入缴款书', null);
merge into sys_billtype (billtype_code, billtype_name, coa_id) key (billtype_code) values ('P15-DETAIL', '收入缴款明细', null);

-- Book sets and accountant subjects (the normal income pay query's as_id, of book set 000101).
create table if not exists ele_book_set (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(200)
);
create table if not exists ele_accountant_subject (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(200),
	parent_id varchar2(100),
	st_id varchar2(100),
	level_num number(2),
	is_leaf number(1) default 1,
	is_deleted number(1) default 0
);
merge into ele_book_set (chr_id, chr_code, chr_name) key (chr_id) values ('P15-ST-000101', '000101', '非税收入账套');

-- Collection details paid by an income paybill (transfer pay input marks them, deleting the bill frees them).
alter table untax_collectiondetail add column if not exists paybill_id varchar2(100);
alter table untax_collectiondetail add column if not exists is_pay number(18) default 0;

-- Transfer pay: the income accounts money is paid from (BAI, account_type 41: payorreceive 1) and to
-- (BAC, account_type 21: payorreceive 0), as elements of the account choosers.
create view if not exists ele_pay_account as
	select a.chr_id, a.chr_code, a.chr_name, a.parent_id, a.level_num, a.is_leaf, a.enabled, a.is_deleted, a.set_year,
		a.account_no, a.account_name, a.bank_id, a.bank_code, a.bank_name,
		case when a.payorreceive = 1 then '41' else '21' end account_type
	from ele_untaxaccount a;
merge into sys_element (ele_code, ele_name, ele_source, set_year) key (ele_code) values ('BAI', '付款账户', 'ele_pay_account', 2026);
merge into sys_element (ele_code, ele_name, ele_source, set_year) key (ele_code) values ('BAC', '收款账户', 'ele_pay_account', 2026);

-- Checked collection details not yet paid over, one row each (detail) or summed per unit and item (group).
create view if not exists vw_untax_payincomedetail as
	select d.chr_id bill_detail_id, c.chr_id bill_main_id, c.bill_no, c.makedate bill_detail_date,
		c.en_id ien_id, e.chr_code ien_code, e.chr_name ien_name,
		d.incitemid in_bis_id, i.chr_code in_bis_code, i.chr_name in_bis_name,
		cast(null as varchar2(100)) in_bs_id, cast(null as varchar2(100)) in_bs_code, cast(null as varchar2(500)) in_bs_name,
		cast(null as varchar2(100)) in_ad_id, cast(null as varchar2(100)) in_ad_code, cast(null as varchar2(500)) in_ad_name,
		d.chargemoney vou_money, d.chargemoney trans_money, acc.chr_id account_id,
		c.payerid payer_code, c.payeraccount payer_account, acc.bank_id, c.checkearnedate,
		cast(null as varchar2(100)) mk_id, cast(null as varchar2(100)) mk_code, cast(null as varchar2(500)) mk_name,
		c.en_id, acc.bank_code
	from untax_collection c join untax_collectiondetail d on d.main_id = c.chr_id
		join ele_untaxaccount acc on acc.account_no = c.receiveraccount
		left join ele_income_enterprise e on e.chr_id = c.en_id
		left join untax_item i on i.chr_id = d.incitemid
	where nvl(c.checkearne, 0) = 1 and nvl(d.is_pay, 0) = 0 and nvl(c.is_deleted, 0) = 0;
create view if not exists vw_untax_payincomegroup as
	select ien_id, ien_code, ien_name, in_bis_id, in_bis_code, in_bis_name, in_bs_id, in_bs_code, in_bs_name,
		sum(vou_money) vou_money, sum(trans_money) trans_money, mk_id, mk_code, mk_name, en_id, account_id, bank_code
	from vw_untax_payincomedetail
	group by ien_id, ien_code, ien_name, in_bis_id, in_bis_code, in_bis_name, in_bs_id, in_bs_code, in_bs_name,
		mk_id, mk_code, mk_name, en_id, account_id, bank_code;

-- The paybill's print (CommonPrintDialog, report 401007 by bill_no) for bill type P15-BILL.
merge into sys_billtype_print (id, billtype_code, report_id, report_name, report_title, display_order) key (id)
	values ('P15-PRINT-BILL', 'P15-BILL', '401007', '收入缴款书', '收入缴款书', '1');

-- 资金用途 (element PAY_SUMMARY) of the pay input: each user's own summaries, coded from seq_pay_summary_order.
create table if not exists ele_pay_summary (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(500),
	enabled number(1) default 1,
	create_user varchar2(100)
);
create sequence if not exists seq_pay_summary_order;
