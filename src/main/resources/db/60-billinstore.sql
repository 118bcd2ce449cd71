-- Bill in-store (in-store applications and returns, put-sale, distribution, receive
-- applications): the tables their SQL reads and writes, and the rows a first start needs.
-- Area tables hold bill numbers as numbers (the code matches them without their leading zeros);
-- the application and list tables hold them as the zero-padded text the screens show.

-- untax_billinterface_new.untax_BillAreaBalance(preTable, currTable, preWhere, nextWhere):
-- the unused parts of the bill ranges of preTable (BillCalcAreaView reads it with table(...)).
create schema if not exists untax_billinterface_new;
create alias if not exists untax_billinterface_new.untax_BillAreaBalance for 'com.milatec.untax.util.BillAreaBalance.untaxBillAreaBalance';

-- Applications and their lists (the Hibernate-mapped tables).
-- untax_billinstore: UntaxBillinstore, UntaxBillputapply
create table untax_billinstore (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	set_year NUMBER(18),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	is_deleted NUMBER(18),
	rg_code VARCHAR2(100),
	billserial_no VARCHAR2(100),
	en_id VARCHAR2(100),
	untax_billputtype_id VARCHAR2(100),
	untax_billsource_id VARCHAR2(100),
	deliver_no VARCHAR2(100),
	remark VARCHAR2(500),
	instore_date VARCHAR2(100),
	make_shan_date VARCHAR2(100),
	-- read by the project's SQL, not mapped
	isend NUMBER(18),
	order_num NUMBER(18)
);

-- untax_billinstore_list: UntaxBillinstoreList
create table untax_billinstore_list (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	main_id VARCHAR2(100),
	untax_billname_id VARCHAR2(100),
	untax_billprice_id VARCHAR2(100),
	measure VARCHAR2(100),
	muls VARCHAR2(100),
	price VARCHAR2(100),
	bgn_bill_no VARCHAR2(100),
	end_bill_no VARCHAR2(100),
	store_num NUMBER(18),
	remark VARCHAR2(500),
	is_deleted NUMBER(18),
	money NUMBER(20,6),
	booknum NUMBER(18)
);

-- untax_billins_return: UntaxBillinstrReturn
create table untax_billins_return (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	set_year NUMBER(18),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	is_deleted NUMBER(18),
	rg_code VARCHAR2(100),
	billserial_no VARCHAR2(100),
	en_id VARCHAR2(100),
	untax_billputtype_id VARCHAR2(100),
	untax_billsource_id VARCHAR2(100),
	deliver_no VARCHAR2(100),
	remark VARCHAR2(500),
	instore_date VARCHAR2(100),
	make_shan_date VARCHAR2(100),
	-- read by the project's SQL, not mapped
	isend NUMBER(18),
	order_num NUMBER(18)
);

-- untax_billins_return_list: UntaxBillinstrReturnList
create table untax_billins_return_list (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	main_id VARCHAR2(100),
	untax_billname_id VARCHAR2(100),
	untax_billprice_id VARCHAR2(100),
	measure VARCHAR2(100),
	muls VARCHAR2(100),
	price VARCHAR2(100),
	bgn_bill_no VARCHAR2(100),
	end_bill_no VARCHAR2(100),
	store_num NUMBER(18),
	remark VARCHAR2(500),
	is_deleted NUMBER(18),
	money NUMBER(20,6),
	booknum NUMBER(18)
);

-- untax_billinstore_return: UntaxBillinstoreReturn
create table untax_billinstore_return (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	set_year NUMBER(18),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	is_deleted NUMBER(18),
	rg_code VARCHAR2(100),
	billserial_no VARCHAR2(100),
	en_id VARCHAR2(100),
	untax_billputtype_id VARCHAR2(100),
	untax_billsource_id VARCHAR2(100),
	deliver_no VARCHAR2(100),
	remark VARCHAR2(500),
	instore_date VARCHAR2(100),
	make_shan_date VARCHAR2(100),
	-- read by the project's SQL, not mapped
	isend NUMBER(18),
	order_num NUMBER(18)
);

-- untax_billinstore_return_list: UntaxBillinstoreReturnList
create table untax_billinstore_return_list (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	main_id VARCHAR2(100),
	untax_billname_id VARCHAR2(100),
	untax_billprice_id VARCHAR2(100),
	measure VARCHAR2(100),
	muls VARCHAR2(100),
	price VARCHAR2(100),
	bgn_bill_no VARCHAR2(100),
	end_bill_no VARCHAR2(100),
	store_num NUMBER(18),
	remark VARCHAR2(500),
	is_deleted NUMBER(18),
	money NUMBER(20,6),
	booknum NUMBER(18)
);

-- untax_0_billputsale: UntaxBillputsale
create table untax_0_billputsale (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	fromen VARCHAR2(100),
	set_year NUMBER(18),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	is_deleted NUMBER(18),
	latest_op_user VARCHAR2(100),
	rg_code VARCHAR2(100),
	billserial_no VARCHAR2(100),
	en_id VARCHAR2(100),
	receiver VARCHAR2(100),
	order_num NUMBER(18),
	remark VARCHAR2(500),
	belong_org VARCHAR2(100),
	org_type VARCHAR2(100),
	rcid VARCHAR2(100),
	isend NUMBER(18),
	putsale_date VARCHAR2(100),
	isdisten NUMBER(18),
	fromid VARCHAR2(500),
	-- read by the project's SQL, not mapped
	collect_id VARCHAR2(100),
	is_send NUMBER(18),
	printdate VARCHAR2(100),
	printflag NUMBER(18),
	untax_receivebook_id VARCHAR2(100)
);

-- untax_0_billdistribute: UntaxBillDistribute
create table untax_0_billdistribute (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	set_year NUMBER(18),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	is_deleted NUMBER(18),
	rg_code VARCHAR2(100),
	billserial_no VARCHAR2(100),
	en_id VARCHAR2(100),
	billdistributer VARCHAR2(100),
	distribute_date VARCHAR2(100),
	remark VARCHAR2(500),
	-- read by the project's SQL, not mapped
	isend NUMBER(18),
	order_num NUMBER(18)
);

-- untax_0_billdistribute_list: UntaxBillDistributeList
create table untax_0_billdistribute_list (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	main_id VARCHAR2(100),
	untax_billname_id VARCHAR2(100),
	untax_billprice_id VARCHAR2(100),
	measure VARCHAR2(100),
	muls VARCHAR2(100),
	price VARCHAR2(100),
	bgn_bill_no VARCHAR2(100),
	end_bill_no VARCHAR2(100),
	store_num NUMBER(18),
	remark VARCHAR2(500),
	is_deleted NUMBER(18),
	money NUMBER(20,6),
	booknum NUMBER(18)
);

-- untax_billreceive: UntaxBillreceive
create table untax_billreceive (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	set_year NUMBER(18),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	is_deleted NUMBER(18),
	latest_op_user VARCHAR2(100),
	rg_code VARCHAR2(100),
	billserial_no VARCHAR2(100),
	en_id VARCHAR2(100),
	receiver VARCHAR2(100),
	order_num NUMBER(18),
	remark VARCHAR2(500),
	belong_org VARCHAR2(100),
	org_type VARCHAR2(100),
	rcid VARCHAR2(100),
	isend NUMBER(18),
	receive_date VARCHAR2(100)
);

-- untax_billreceive_list: UntaxBillreceiveList
create table untax_billreceive_list (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	main_id VARCHAR2(100),
	untax_billname_id VARCHAR2(100),
	untax_billprice_id VARCHAR2(100),
	muls VARCHAR2(100),
	price VARCHAR2(100),
	bgn_bill_no VARCHAR2(100),
	end_bill_no VARCHAR2(100),
	store_num NUMBER(18),
	remark VARCHAR2(500),
	is_deleted NUMBER(18),
	money NUMBER(20,6),
	booknum NUMBER(18),
	-- read by the project's SQL, not mapped
	measure VARCHAR2(100)
);

-- Bill ranges per step (untax_billdispatch_area, from which bills are taken in store, is shared
-- with the dispatch part).
create table if not exists untax_billdispatch_area (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(100),
	billtype_id varchar2(100),
	bgn_bill_no number(30),
	end_bill_no number(30),
	main_id varchar2(100),
	is_used number(1) default 0,
	is_deleted number(1) default 0,
	en_id varchar2(100),
	user_id varchar2(100),
	canusedate varchar2(30),
	printery_id varchar2(100),
	is_province number(1)
);
create table if not exists untax_billinstore_area (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(100),
	billtype_id varchar2(100),
	bgn_bill_no number(30),
	end_bill_no number(30),
	main_id varchar2(100),
	is_used number(1) default 0,
	is_deleted number(1) default 0,
	en_id varchar2(100),
	user_id varchar2(100),
	canusedate varchar2(30),
	printery_id varchar2(100),
	is_province number(1)
);
create table if not exists untax_0_billputsale_area (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(100),
	billtype_id varchar2(100),
	bgn_bill_no number(30),
	end_bill_no number(30),
	main_id varchar2(100),
	is_used number(1) default 0,
	is_deleted number(1) default 0,
	en_id varchar2(100),
	user_id varchar2(100),
	canusedate varchar2(30),
	printery_id varchar2(100),
	is_province number(1)
);
create table if not exists untax_0_billdistribute_area (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(100),
	billtype_id varchar2(100),
	bgn_bill_no number(30),
	end_bill_no number(30),
	main_id varchar2(100),
	is_used number(1) default 0,
	is_deleted number(1) default 0,
	en_id varchar2(100),
	user_id varchar2(100),
	canusedate varchar2(30),
	printery_id varchar2(100),
	is_province number(1)
);
create table if not exists untax_billreceive_area (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(100),
	billtype_id varchar2(100),
	bgn_bill_no number(30),
	end_bill_no number(30),
	main_id varchar2(100),
	is_used number(1) default 0,
	is_deleted number(1) default 0,
	en_id varchar2(100),
	user_id varchar2(100),
	canusedate varchar2(30),
	printery_id varchar2(100),
	is_province number(1)
);

-- The state of each bill range (BillInterface): one flag per step.
create table if not exists untax_0_bill_state (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(100),
	bill_type_id varchar2(100),
	bgn_bill_no number(30),
	end_bill_no number(30),
	instore number(1) default 0,
	receive number(1) default 0,
	putsale number(1) default 0,
	distribute number(1) default 0,
	report number(1) default 0,
	inloss number(1) default 0,
	destoroy number(1) default 0,
	is_used number(1) default 0,
	is_deleted number(1) default 0,
	en_id varchar2(100),
	user_id varchar2(100),
	last_ver varchar2(30)
);

-- Users' regions and units, and the units (shared with the base data parts).
create table if not exists rg_user (
	chr_id varchar2(100) not null,
	rg_code1 varchar2(42),
	rg_code_id varchar2(100)
);
alter table rg_user add column if not exists rg_code_id varchar2(100);
create table if not exists untax_ienusermanage (
	chr_id varchar2(100) not null primary key,
	ien_id varchar2(100),
	user_id varchar2(100),
	set_year number(4),
	last_ver varchar2(30)
);
create table if not exists ele_income_enterprise (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(100),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);

-- The signed-in user's region and two units of the user.
insert into rg_user (chr_id, rg_code1, rg_code_id) select '1001', '000000', 'RG000000' from dual where not exists (select 1 from rg_user where chr_id = '1001');
merge into ele_income_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year, rg_code) key (chr_id) values ('P06-EN1', '601', '601', '财政局票据中心', 1, 1, 1, 0, 2026, '000000');
merge into ele_income_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year, rg_code) key (chr_id) values ('P06-EN2', '602', '602', '市交通局', 1, 1, 1, 0, 2026, '000000');
merge into untax_ienusermanage (chr_id, ien_id, user_id, set_year) key (chr_id) values ('P06-IU1', 'P06-EN1', '1001', 2026);
merge into untax_ienusermanage (chr_id, ien_id, user_id, set_year) key (chr_id) values ('P06-IU2', 'P06-EN2', '1001', 2026);

-- System parameters the screens read (kept when another part set them first).
insert into sys_userpara (chr_code, chr_name, chr_value) select 'untax_displaytaskhint', '显示任务提示', '1' from dual where not exists (select 1 from sys_userpara where chr_code = 'untax_displaytaskhint');
insert into sys_userpara (chr_code, chr_name, chr_value) select 'untax_uniformmanage', '统管分发', '0' from dual where not exists (select 1 from sys_userpara where chr_code = 'untax_uniformmanage');

-- The put-sale screen's switch to non-tax income (UI_SwitchToCollectionNew): the bills' sale income is
-- collected by the finance unit (sys_userpara untax_finance_unit, the chr_code of the bill centre), through
-- its unit item of the bills' income item, with a collection bill type, a receiving account and bills
-- 201..300 of that bill type distributed to it; two audited sales of a bill name of that income item.
alter table untax_0_billputsale add column if not exists receivetype varchar2(100);
insert into sys_userpara (chr_code, chr_name, chr_value) select 'untax_finance_unit', '财政单位', '601' from dual where not exists (select 1 from sys_userpara where chr_code = 'untax_finance_unit');
merge into untax_itemsort (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted, rg_code, agentflag) key (chr_id) values ('P06-IS01', 2026, 'P0601', '票据工本费类', 'P0601', 1, 1, 1, 0, '000000', '0');
merge into untax_item (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted, measure, itemsort_id) key (chr_id) values ('P06-IT01', 2026, '9601', '票据工本费', '9601', 1, 1, 1, 0, '本', 'P06-IS01');
merge into ele_income_item (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year, measure, itemsort_id) key (chr_id) values ('P06-IT01', '9601', '9601', '票据工本费', 1, 1, 1, 0, 2026, '本', 'P06-IS01');
merge into untax_unit_item (chr_id, set_year, is_deleted, item_id, ien_id, begin_time, end_time, uplimit, lowlimit, enabled, isend, feestandardtype) key (chr_id) values ('P06-UI01', 2026, 0, 'P06-IT01', 'P06-EN1', '2026-01-01', '2036-01-01', 0, 0, 1, 1, 0);
merge into untax_unititem_userinfo (chr_id, main_id, user_id, order_num) key (chr_id) values ('P06-UU01', 'P06-UI01', '1001', 1);
merge into untax_unititem_billform (chr_id, main_id, billtype_id, order_num) key (chr_id) values ('P06-UB01', 'P06-UI01', 'P09-BN01', 1);
merge into untax_unititem_bank (chr_id, account, account_name, main_id, order_num, account_id) key (chr_id) values ('P06-UK01', '62220099001', '市财政局非税收入汇缴户', 'P06-UI01', '1', 'P09-AC01');
merge into untax_0_billdistribute (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id, billdistributer, distribute_date, isend, create_user) key (chr_id) values ('P06-BDS1', 2026, 0, '000000', 'P06-S001', 'P06-EN1', '1001', '2026-01-01', 1, '1001');
merge into untax_0_billdistribute_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted) key (chr_id) values ('P06-BDSL1', 'P06-BDS1', 'P09-BN01', '201', '300', 100, 0);
merge into untax_billname (chr_id, set_year, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, bill_length, verify_length, isnotice, direct, inforows, incitemid, rg_code, packnum, strict, ismanage, billkind, unit_number, unit_couplet, bill_value, stock_upper, stock_lower, canusemonths) key (chr_id) values ('P06-BNS', 2026, 'P06S', 'P06S', '行政事业性收费票据', 1, 1, 1, 0, 8, 0, '0', 0, 5, 'P06-IT01', '000000', 20, '0', '0', 'BK002', 0, 3, 0, 10000, 100, 24);
merge into untax_0_billputsale (chr_id, set_year, create_date, create_user, is_deleted, rg_code, billserial_no, en_id, isend, putsale_date, printflag) key (chr_id) values ('P06-PSS1', 2026, '2026-03-01 10:00:00', '1001', 0, '000000', '9001', 'P06-EN2', 1, '2026-03-01', 0);
merge into untax_0_billputsale (chr_id, set_year, create_date, create_user, is_deleted, rg_code, billserial_no, en_id, isend, putsale_date, printflag) key (chr_id) values ('P06-PSS2', 2026, '2026-03-02 10:00:00', '1001', 0, '000000', '9002', 'P06-EN2', 1, '2026-03-02', 0);
merge into untax_0_billputsale_list (chr_id, main_id, untax_billname_id, price, bgn_bill_no, end_bill_no, store_num, is_deleted, money, booknum, isdisten) key (chr_id) values ('P06-PSSL1', 'P06-PSS1', 'P06-BNS', '0.5', '00000001', '00000100', 100, 0, 50, 5, 0);
merge into untax_0_billputsale_list (chr_id, main_id, untax_billname_id, price, bgn_bill_no, end_bill_no, store_num, is_deleted, money, booknum, isdisten) key (chr_id) values ('P06-PSSL2', 'P06-PSS2', 'P06-BNS', '0.5', '00000101', '00000260', 160, 0, 80, 8, 0);
merge into sys_wf_end_tasks (task_id, entity_id, module_id, table_name, status_code, action_type_code, operation_name, create_user, create_date) key (task_id) values ('P06-WFS1', 'P06-PSS1', '106005', 'UNTAX_0_BILLPUTSALE', '002', 'NEXT', '确认', '1001', '2026-03-01 10:00:00');
merge into sys_wf_end_tasks (task_id, entity_id, module_id, table_name, status_code, action_type_code, operation_name, create_user, create_date) key (task_id) values ('P06-WFS2', 'P06-PSS2', '106005', 'UNTAX_0_BILLPUTSALE', '002', 'NEXT', '确认', '1001', '2026-03-02 10:00:00');
