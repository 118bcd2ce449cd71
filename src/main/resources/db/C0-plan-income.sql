-- Income plans, income regulation, plan divide, up/down divide, account allocation,
-- anomaly income, fund adjust, poundage balance (the columns their SQL names).

-- Fund kinds and manage branches as the income screens name them.
create view if not exists ele_money_kind as select * from ele_mk;
create table if not exists ele_manage_branch (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(200),
	level_num number(2),
	is_leaf number(1) default 1,
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);

-- Account allocation (special account transfers) and the transfers handed in from outside.
create table if not exists untax_accountallocation (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	rg_code varchar2(42),
	create_user varchar2(42),
	create_date varchar2(30),
	lastest_op_date varchar2(30),
	lastest_op_user varchar2(42),
	mk_id varchar2(100),
	checkmoney number(20,6),
	payerid varchar2(100),
	payer varchar2(200),
	payeraccount varchar2(100),
	payerbank varchar2(200),
	receiverid varchar2(100),
	receiver varchar2(200),
	receiveraccount varchar2(100),
	receiverbank varchar2(200),
	remark varchar2(500),
	billserial_no varchar2(60),
	isend varchar2(10),
	rcid varchar2(100),
	input_flag number(18) default 0,
	printflag number(18) default 0,
	printdate varchar2(30),
	is_deleted number(18) default 0
);
create table if not exists vw_untax_inputallocation (
	allocation_bill_no varchar2(60) not null primary key,
	allocation_date varchar2(30),
	allocation_money number(20,6),
	allocation_payerid varchar2(100),
	allocation_payaccount varchar2(100),
	allocation_payer varchar2(200),
	allocation_paybank varchar2(200),
	allocation_receiveraccount varchar2(100),
	allocation_receiver varchar2(200),
	allocation_receiverid varchar2(100),
	allocation_receiverbank varchar2(200),
	allocation_mk_id varchar2(100),
	allocation_mk_code varchar2(42),
	allocation_mk_name varchar2(200),
	allocation_remark varchar2(500)
);
-- Paying accounts (UNTAX_BAC, vw_untax_payaccount) and receiving accounts of the transfers.
create view if not exists vw_untax_payaccount as select * from ele_untaxaccount where is_deleted = 0 and payorreceive = 1;
create view if not exists ele_untax_bac as select * from vw_untax_payaccount;
create view if not exists untax_bk_receiveraccount as select * from ele_untaxaccount where is_deleted = 0 and payorreceive = 0;
merge into ele_untaxaccount (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, account_no, account_name, bank_code, bank_name, payorreceive) key (chr_id)
	values ('P12-BAC01', 'P12B01', 'P12B01', '财政专户付款户', 1, 1, 1, 0, '6222112001', '财政局非税专户', '102', '工商银行', 1);
merge into ele_untaxaccount (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, account_no, account_name, bank_code, bank_name, payorreceive) key (chr_id)
	values ('P12-BAC02', 'P12B02', 'P12B02', '国库付款户', 1, 1, 1, 0, '6222112002', '国库支付中心', '103', '农业银行', 1);
merge into ele_untaxaccount (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, account_no, account_name, bank_code, bank_name, payorreceive) key (chr_id)
	values ('P12-REC01', 'P12R01', 'P12R01', '县级财政收款户', 1, 1, 1, 0, '6228112001', '县财政局', '104', '建设银行', 0);

-- Anomaly income (income before the books, its adjustments and transfers).
create table if not exists untax_anomalyincome (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	set_year number(18),
	eid varchar2(100),
	mid varchar2(100),
	did varchar2(100),
	out_eid varchar2(100),
	out_mid varchar2(100),
	out_did varchar2(100),
	er_id varchar2(100),
	money number(20,6),
	fundtype number(18),
	remark varchar2(500),
	billserial_no varchar2(60),
	no number(18),
	isend varchar2(10),
	state varchar2(10),
	checkdate varchar2(30),
	create_date varchar2(30),
	create_user varchar2(42),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(42)
);

-- Fund adjustment and the collections it covers.
create table if not exists untax_fundadjust (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	set_year number(18),
	mid varchar2(100),
	eid varchar2(100),
	itemtype varchar2(100),
	adjust_date varchar2(30),
	no number(18),
	payerid varchar2(100),
	payer varchar2(200),
	payeraccount varchar2(100),
	payerbank varchar2(200),
	receiverid varchar2(100),
	receiver varchar2(200),
	receiveraccount varchar2(100),
	receiverbank varchar2(200),
	countmoney number(20,6),
	adjustmoney number(20,6),
	remark varchar2(500),
	billserial_no varchar2(60),
	isend varchar2(10),
	state varchar2(10),
	checkdate varchar2(30),
	create_date varchar2(30),
	create_user varchar2(42),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(42)
);
create table if not exists untax_fundadjustrelation (
	chr_id varchar2(100) not null primary key,
	collect_id varchar2(100),
	collectlist_id varchar2(100),
	fundadjust_id varchar2(100),
	money number(20,6)
);

-- Income plans and their monthly details.
create table if not exists untax_incomeplan (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	rg_code varchar2(42),
	serial_no varchar2(60),
	en_id varchar2(100),
	order_num number(18),
	remark varchar2(500),
	org_type varchar2(42),
	belong_org varchar2(100),
	rcid varchar2(100),
	isend varchar2(10),
	checked number(18) default 0,
	create_date varchar2(30),
	create_user varchar2(42),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(42)
);
create table if not exists untax_incomeplandetail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	item_id varchar2(100),
	estimate_year number(18),
	order_num number(18),
	month0 number(20,6),
	month1 number(20,6),
	month2 number(20,6),
	month3 number(20,6),
	month4 number(20,6),
	month5 number(20,6),
	month6 number(20,6),
	month7 number(20,6),
	month8 number(20,6),
	month9 number(20,6),
	month10 number(20,6),
	month11 number(20,6),
	month12 number(20,6),
	adjusted number(20,6),
	remark varchar2(500),
	is_deleted number(18) default 0
);

-- Income regulation: business types, the elements each one asks for, the regulations and their history.
create table if not exists untax_busitype (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(200),
	is_change number(18) default 0,
	is_leaf number(18) default 1,
	is_deleted number(18) default 0,
	set_year number(18),
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30)
);
create table if not exists untax_inputelement (
	chr_id varchar2(100) default newid(),
	busi_type_id varchar2(100),
	ele_code varchar2(42),
	ele_type number(18),
	order_num number(18),
	data_source varchar2(100),
	is_deleted number(18) default 0
);
create table if not exists untax_income_regulate (
	chr_id varchar2(100) not null primary key,
	busi_type_id varchar2(100),
	detail_code varchar2(60),
	old_ele_value varchar2(2000),
	ele_value varchar2(2000),
	chg_money number(20,6),
	opera_date varchar2(30),
	remark varchar2(500),
	isend varchar2(10),
	is_end varchar2(10),
	state varchar2(10),
	tallytag varchar2(10),
	opera_user varchar2(42),
	last_ver varchar2(30)
);
create table if not exists untax_income_regulate_his (
	chr_id varchar2(100),
	busi_type_id varchar2(100),
	detail_code varchar2(60),
	old_ele_value varchar2(2000),
	ele_value varchar2(2000),
	chg_money number(20,6),
	opera_date varchar2(30),
	remark varchar2(500),
	isend varchar2(10),
	tallytag varchar2(10),
	opera_user varchar2(42),
	last_ver varchar2(30)
);
create view if not exists vw_untax_regulate_detail as select chr_id bill_id, chr_id bill_detail_id from untax_income_regulate;

-- Up/down divide (income handed to upper or lower finance) and the collections it covers.
create table if not exists untax_updowndivide (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	set_year number(18),
	mid varchar2(100),
	divide_date varchar2(30),
	no number(18),
	payer varchar2(200),
	payeraccount varchar2(100),
	payerbank varchar2(200),
	receiver varchar2(200),
	receiveraccount varchar2(100),
	receiverbank varchar2(200),
	countmoney number(20,6),
	dividemoney number(20,6),
	remark varchar2(500),
	divideflag number(18),
	billserial_no varchar2(60),
	allotobj varchar2(100),
	isend varchar2(10),
	state varchar2(10),
	checkdate varchar2(30),
	create_date varchar2(30),
	create_user varchar2(42),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(42)
);
create table if not exists untax_updownrelation (
	chr_id varchar2(100) not null primary key,
	collect_id varchar2(100),
	collectlist_id varchar2(100),
	updown_id varchar2(100),
	allotobj varchar2(100),
	money number(20,6)
);

-- Poundage (bank fee) balance and the collections it covers.
create table if not exists untax_poundagebalance (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	banktype varchar2(100),
	baltype varchar2(10),
	ien_id varchar2(100),
	item_id varchar2(100),
	mk_id varchar2(100),
	countmoney number(20,6),
	remark varchar2(500),
	billserial_no varchar2(60),
	isend varchar2(10),
	state varchar2(10),
	checkdate varchar2(30),
	create_date varchar2(30),
	create_user varchar2(42),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(42)
);
create table if not exists untax_poundagerelation (
	chr_id varchar2(100) not null primary key,
	collect_id varchar2(100),
	poundage_id varchar2(100),
	summoney number(20,6)
);

-- untax_getelevalue(ele_value, code): the value of one element in a regulation's "CODE:value,..." list.
create alias if not exists untax_getelevalue for 'com.milatec.untax.incomeregulate.bs.UntaxGetEleValue.getEleValue';
-- The elements a business type may ask for (untax_inputelement.data_source is the element code).
merge into sys_element (ele_code, ele_name, ele_source, set_year) key (ele_code) values ('MK', '资金性质', 'ele_money_kind', 2026);
merge into sys_element (ele_code, ele_name, ele_source, set_year) key (ele_code) values ('EN', '预算单位', 'ele_enterprise', 2026);
merge into sys_element (ele_code, ele_name, ele_source, set_year) key (ele_code) values ('MB', '管理处室', 'ele_manage_branch', 2026);
merge into ele_manage_branch (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) key (chr_id) values ('P12-MB01', 'P1201', 'P1201', '综合处', 1, 1);
merge into ele_manage_branch (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) key (chr_id) values ('P12-MB02', 'P1202', 'P1202', '非税收入管理处', 1, 1);

-- Income of a unit and fund kind, and what of it may still be transferred (anomaly income transfers).
create view if not exists vw_untax_ratingquery as
	select en_id, mk_id, sum(inmoney) summoney, sum(inmoney) - sum(outmoney) ratingmoney from (
		select eid en_id, mid mk_id, money inmoney, 0 outmoney from untax_anomalyincome where is_deleted = 0 and isend = '1' and (fundtype <> 2 or money > 0)
		union all
		select out_eid en_id, out_mid mk_id, 0 inmoney, money outmoney from untax_anomalyincome where is_deleted = 0 and fundtype = 2 and money > 0
	) r group by en_id, mk_id;

-- Plan divide reads the divided rows' event time and names their budget subjects and allotments.
alter table untax_plandivide add column if not exists eventtime varchar2(30);
create view if not exists ele_budget_subject as select * from ele_in_bs;
create view if not exists ele_budget_subject_income as select * from ele_in_bs;
create view if not exists ele_whole_allot as select * from ele_topdown_allot;

-- The print style of the account allocation bill (AccountAllocationAction print, report_id P12-R01).
merge into reportcy_manager (report_id, report_name, enable) key (report_id) values ('P12-R01', '专户调拨单', 1);
-- Account allocation hides its recall button (action code 400003206010) for printed, audited rows.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003206010', '400003206010', '撤销审核');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('112001_unaudit', '112001', '400003206010', '撤销审核');

-- Payers kept for the pick list of account type UNTAX_PAYACCOUNT (down divide's payer; the list can add and delete).
create table if not exists ele_untax_payaccount (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(200),
	parent_id varchar2(100),
	is_deleted number(1) default 0,
	set_year number(4),
	rg_code varchar2(42),
	account_no varchar2(50),
	account_name varchar2(200),
	bank_name varchar2(200)
);
merge into ele_untax_payaccount (chr_id, chr_code, chr_name, account_no, account_name, bank_name) key (chr_id)
	values ('P12-PA01', 'P12PA01', '市财政局', '6222112100', '市财政局非税收入专户', '工商银行');
