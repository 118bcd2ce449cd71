-- Bill printing (print plans, allowances, accredited printing, depositary, balances,
-- receive-buy book, statistics): the tables their SQL reads and writes, and the seed rows a first
-- start needs. Tables that other parts' screens also fill are made "if not exists" and get the
-- columns bill printing reads added, so the scripts may run in any order of parts.

-- untax_BillAreaBalance(bgn, end, currTable, billtype_id, currWhere): the parts of a bill range
-- that currTable has not taken (BS_BillPubManage_BO.getBillFlowBalance, the quota choices).
create alias if not exists untax_BillAreaBalance for 'com.milatec.untax.billpubmanage.bs.UntaxBillAreaBalance.balance';

-- Bill print plans (BS_BillPrintPlan_BO) and their monthly detail.
create table if not exists untax_billprintplan (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	is_deleted number(1) default 0,
	checked number(1),
	rg_code varchar2(42),
	billserial_no varchar2(60),
	en_id varchar2(100),
	order_num number(18),
	remark varchar2(500),
	org_type varchar2(10),
	belong_org varchar2(42),
	rcid varchar2(100),
	isend number(1)
);
create table if not exists untax_billprintplan_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	billtype_id varchar2(100),
	order_num number(18),
	month0 number(18), month1 number(18), month2 number(18), month3 number(18), month4 number(18),
	month5 number(18), month6 number(18), month7 number(18), month8 number(18), month9 number(18),
	month10 number(18), month11 number(18), month12 number(18),
	adjusted number(1),
	isused number(1) default 0,
	remark varchar2(500),
	is_deleted number(1) default 0
);

-- Print allowances (BS_BillAllowPrint_BO): the main table and the detail that 10-billbaseinfo began.
create table untax_billallowprint (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	is_deleted number(1) default 0,
	checked number(1),
	rg_code varchar2(42),
	billserial_no varchar2(60),
	applyunit varchar2(200),
	checkunit varchar2(200),
	order_num number(18),
	remark varchar2(500),
	org_type varchar2(10),
	belong_org varchar2(42),
	rcid varchar2(100),
	isend number(1),
	carryflag number(1),
	last_ver varchar2(30)
);
alter table untax_billallowprint_detail add column if not exists order_num number(18);
alter table untax_billallowprint_detail add column if not exists bgn_bill_no varchar2(60);
alter table untax_billallowprint_detail add column if not exists end_bill_no varchar2(60);
alter table untax_billallowprint_detail add column if not exists print_num number(18);
alter table untax_billallowprint_detail add column if not exists remark varchar2(500);
alter table untax_billallowprint_detail add column if not exists is_deleted number(1) default 0;
alter table untax_billallowprint_detail add column if not exists printery_id varchar2(100);

-- Accredited printing and depositary applications (BS_BillAccreditPrint_BO,
-- BS_BillDepositaryApply_BO: one table, is_finance 0 or 1 in the detail), tables 10-billbaseinfo began.
alter table untax_billaccreditprint add column if not exists set_year number(18);
alter table untax_billaccreditprint add column if not exists create_date varchar2(30);
alter table untax_billaccreditprint add column if not exists create_user varchar2(42);
alter table untax_billaccreditprint add column if not exists latest_op_date varchar2(30);
alter table untax_billaccreditprint add column if not exists latest_op_user varchar2(42);
alter table untax_billaccreditprint add column if not exists is_deleted number(1) default 0;
alter table untax_billaccreditprint add column if not exists rg_code varchar2(42);
alter table untax_billaccreditprint add column if not exists billserial_no varchar2(60);
alter table untax_billaccreditprint add column if not exists order_num number(18);
alter table untax_billaccreditprint add column if not exists remark varchar2(500);
alter table untax_billaccreditprint add column if not exists rcid varchar2(100);
alter table untax_billaccreditprint add column if not exists isend number(1);
alter table untax_billaccreditprint add column if not exists is_balance number(1) default 0;
alter table untax_billaccreditprint_detail add column if not exists order_num number(18);
alter table untax_billaccreditprint_detail add column if not exists print_num number(18);
alter table untax_billaccreditprint_detail add column if not exists remark varchar2(500);
alter table untax_billaccreditprint_detail add column if not exists makedate varchar2(30);
alter table untax_billaccreditprint_detail add column if not exists untax_billprice_id varchar2(100);
alter table untax_billaccreditprint_detail add column if not exists measure varchar2(100);
alter table untax_billaccreditprint_detail add column if not exists muls varchar2(100);
alter table untax_billaccreditprint_detail add column if not exists price number(20,6);
alter table untax_billaccreditprint_detail add column if not exists money number(20,6);
alter table untax_billaccreditprint_detail add column if not exists booknum number(18);

-- The bill ranges an audited accredited printing makes usable (UnTaxBillAreaVerdict inserts by
-- position in this column order).
create table if not exists untax_billaccreditprint_area (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	billtype_id varchar2(100),
	bgn_bill_no varchar2(60),
	end_bill_no varchar2(60),
	main_id varchar2(100),
	is_used number(1) default 0,
	is_deleted number(1) default 0,
	canusedate varchar2(30),
	printery_id varchar2(100),
	is_province number(1)
);

-- Bill dispatches: the balance screens list them (untax_billdispatch, with is_balance, comes
-- with the dispatch part's script) with the dispatch list 10-billbaseinfo made.

-- Receive-buy books (BS_BillRecBuyBook_BO); status 0 normal, 1 lost, 2 void, 3 taken back.
create table untax_billrecbuybook (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	en_id varchar2(100),
	apply_date varchar2(30),
	no varchar2(60),
	en_address varchar2(200),
	postalcode varchar2(20),
	en_principal varchar2(100),
	bill_manage varchar2(100),
	phone varchar2(60),
	year varchar2(4),
	status number(2) default 0,
	remark varchar2(500),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	is_deleted number(1) default 0
);

-- Units (element) and the view of them the print plans name, the user's units, the user's
-- region and the region's database link (BS_BillAllowPrint_BO.getCheckModData).
create table if not exists ele_income_enterprise (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(200),
	parent_id varchar2(100),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	set_year number(4),
	rg_code varchar2(42)
);
alter table ele_income_enterprise add column if not exists is_deleted number(1) default 0;
create view if not exists vw_untax_bill_en as
	select chr_id, chr_code, chr_name, parent_id from ele_income_enterprise where nvl(is_deleted, 0) = 0;
create table if not exists untax_ienusermanage (
	chr_id varchar2(100) not null primary key,
	ien_id varchar2(100),
	user_id varchar2(42)
);
alter table untax_ienusermanage add column if not exists ien_id varchar2(100);
alter table untax_ienusermanage add column if not exists user_id varchar2(42);
create table if not exists rg_user (
	chr_id varchar2(42) not null primary key,
	rg_code1 varchar2(42)
);
create table if not exists rg_dblink (
	rg_code varchar2(42) not null primary key,
	dblinkname varchar2(100)
);

-- Collections and their items as the payment queries read them (the collection part fills them).
create table if not exists untax_collection (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	rg_code varchar2(42),
	create_user varchar2(42),
	create_date varchar2(30),
	lastest_op_user varchar2(42),
	lastest_op_date varchar2(30),
	billtype_id varchar2(100),
	bill_no varchar2(60),
	flow_bill_no varchar2(60),
	en_id varchar2(100),
	consign_en_id varchar2(100),
	pm_id varchar2(100),
	cheque_no varchar2(60),
	payer varchar2(200),
	payeraccount varchar2(100),
	payerbank varchar2(200),
	makedate varchar2(30),
	receiverid varchar2(100),
	receiver varchar2(200),
	payerid varchar2(100),
	receiveraccount varchar2(100),
	receiverbank varchar2(200),
	isconsign number(1),
	printflag number(1),
	inputername varchar2(100),
	payflag number(1),
	returnflag number(1),
	eraseflag number(1),
	lateflag number(1),
	checkearne number(1),
	receivetype varchar2(10),
	remark varchar2(500),
	org_type varchar2(10),
	belong_org varchar2(42),
	is_deleted number(1) default 0
);
create table if not exists untax_collectiondetail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	incitemid varchar2(100),
	measure varchar2(100),
	chargenum number(20,6),
	chargestandard number(20,6),
	chargemoney number(20,6)
);

-- Income items (the columns of UntaxItem.hbm.xml that the payment queries read).
create table if not exists untax_item (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	chr_code varchar2(100),
	chr_name varchar2(500),
	is_deleted number(18),
	level_num number(18),
	is_leaf number(18),
	parent_id varchar2(100)
);
alter table untax_item add column if not exists level_num number(18);

-- Managed files as the file query lists them.
create table if not exists untax_filebymanage (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(200),
	chr_title varchar2(200),
	chr_type varchar2(10),
	chr_key varchar2(200),
	sh_date varchar2(30),
	si_date varchar2(30),
	is_deleted number(1) default 0
);

-- The platform's tool bar buttons and their action codes (Util.setButtonVisiable through
-- BS_Collection_BO.getButtonIDByCodeAndMID): button_id is the button's id in the menu file.
create table if not exists sys_action (
	action_id varchar2(42) not null primary key,
	action_code varchar2(42),
	action_name varchar2(100)
);
create table if not exists sys_button (
	button_id varchar2(42) not null primary key,
	module_id varchar2(42),
	action_id varchar2(42),
	button_name varchar2(100)
);

-- Seed rows: the signed-in user's region and its link, the parameters the screens read
-- (task counts shown, the managing region), the balance screens' buttons, and two units of
-- the signed-in user for the first tries.
merge into rg_user (chr_id, rg_code1) key (chr_id) values ('1001', '000000');
merge into rg_dblink (rg_code, dblinkname) key (rg_code) values ('000000', 'untax_prov');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_displaytaskhint', '是否显示任务提示', '1');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_manage_rgcode', '票据管理区划', '000000');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005001002006001', '400005001002006001', '查询');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005001002006002', '400005001002006002', '结算');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005001002006003', '400005001002006003', '撤销结算');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005001002007001', '400005001002007001', '查询');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005001002007002', '400005001002007002', '结算');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005001002007003', '400005001002007003', '撤销结算');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('104006_qry', '104006', '400005001002006001', '查询');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('104006_balance', '104006', '400005001002006002', '结算');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('104006_unbalance', '104006', '400005001002006003', '撤销结算');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('104007_qry', '104007', '400005001002007001', '查询');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('104007_balance', '104007', '400005001002007002', '结算');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('104007_unbalance', '104007', '400005001002007003', '撤销结算');
merge into ele_income_enterprise (chr_id, chr_code, chr_name, parent_id, is_deleted) key (chr_id) values ('P04EN001', '104001', '市教育局', null, 0);
merge into ele_income_enterprise (chr_id, chr_code, chr_name, parent_id, is_deleted) key (chr_id) values ('P04EN002', '104002', '市交通局', null, 0);
merge into untax_ienusermanage (chr_id, ien_id, user_id) key (chr_id) values ('P04IU001', 'P04EN001', '1001');
merge into untax_ienusermanage (chr_id, ien_id, user_id) key (chr_id) values ('P04IU002', 'P04EN002', '1001');
