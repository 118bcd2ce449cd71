-- Collection at the counter (immediate collection, collection entry, gathering, build collect).
-- Paid-in bills (untax_collection, untax_collectiondetail) are created by 40-billprint: columns the collection SQL also uses.
alter table untax_collection add column if not exists adjustflag number(18) default 0;
alter table untax_collection add column if not exists autocollectflag number(18) default 0;
alter table untax_collection add column if not exists bank_accdate varchar2(100);
alter table untax_collection add column if not exists bank_childcode varchar2(100);
alter table untax_collection add column if not exists bank_indate varchar2(100);
alter table untax_collection add column if not exists bank_supply_flag number(18) default 0;
alter table untax_collection add column if not exists check_flag number(18) default 0;
alter table untax_collection add column if not exists checkdate varchar2(100);
alter table untax_collection add column if not exists checkearnedate varchar2(100);
alter table untax_collection add column if not exists collate_no varchar2(100);
alter table untax_collection add column if not exists consignee_en_id varchar2(100);
alter table untax_collection add column if not exists erase_issend number(18) default 0;
alter table untax_collection add column if not exists eraseafterid varchar2(100);
alter table untax_collection add column if not exists erasedate varchar2(100);
alter table untax_collection add column if not exists gather_confirm_user varchar2(100);
alter table untax_collection add column if not exists gather_user varchar2(100);
alter table untax_collection add column if not exists incomestatus number(18) default 0;
alter table untax_collection add column if not exists is_get number(18) default 0;
alter table untax_collection add column if not exists is_handwork number(18) default 0;
alter table untax_collection add column if not exists is_otherplace number(18) default 0;
alter table untax_collection add column if not exists is_send number(18) default 0;
alter table untax_collection add column if not exists isend number(18) default 0;
alter table untax_collection add column if not exists isnotice number(18) default 0;
alter table untax_collection add column if not exists last_ver varchar2(100);
alter table untax_collection add column if not exists nosource_id varchar2(100);
alter table untax_collection add column if not exists nosource_ids varchar2(500);
alter table untax_collection add column if not exists pack_confirm_no varchar2(100);
alter table untax_collection add column if not exists paydate varchar2(100);
alter table untax_collection add column if not exists printdate varchar2(100);
alter table untax_collection add column if not exists printtimes number(18) default 0;
alter table untax_collection add column if not exists rcid varchar2(100);
alter table untax_collection add column if not exists req_bill_no varchar2(100);
alter table untax_collection add column if not exists req_billtype_id varchar2(100);
alter table untax_collection add column if not exists req_flow_bill_no varchar2(100);
alter table untax_collection add column if not exists returndate varchar2(100);
alter table untax_collection add column if not exists supplytemplet_id varchar2(100);
alter table untax_collection add column if not exists switch_id varchar2(100);
alter table untax_collection add column if not exists switch_type number(18) default 0;
alter table untax_collection add column if not exists tallytag number(18) default 0;
alter table untax_collection add column if not exists unit_sendflag number(18) default 0;
alter table untax_collection add column if not exists verify_bill_no varchar2(100);
alter table untax_collection add column if not exists verify_no varchar2(100);
alter table untax_collectiondetail add column if not exists check_flag number(18) default 0;
alter table untax_collectiondetail add column if not exists item_chkcode varchar2(100);
alter table untax_collectiondetail add column if not exists last_ver varchar2(100);
alter table untax_collectiondetail add column if not exists unititem_id varchar2(100);

-- Gathered (collective) bills and their details, the Excel import rows and the temporary rows of the input check.
create table if not exists untax_collection_gather (
	chr_id varchar2(100) not null primary key,
	belong_org varchar2(100),
	bill_no varchar2(100),
	billtype_id varchar2(100),
	cheque_no varchar2(100),
	collect_id varchar2(100),
	collectdate varchar2(100),
	collectflag number(18) default 0,
	consign_en_id varchar2(100),
	create_date varchar2(100),
	create_user varchar2(100),
	en_id varchar2(100),
	erasedate varchar2(100),
	eraseflag number(18) default 0,
	flow_bill_no varchar2(100),
	inputername varchar2(100),
	inputflag number(18) default 0,
	is_notexistsagent number(18) default 0,
	isconsign number(18) default 0,
	isend number(18) default 0,
	last_ver varchar2(100),
	lastest_op_date varchar2(100),
	lastest_op_user varchar2(100),
	lateflag number(18) default 0,
	makedate varchar2(100),
	org_type varchar2(100),
	payer varchar2(500),
	payeraccount varchar2(100),
	payerbank varchar2(500),
	payerid varchar2(100),
	pm_id varchar2(100),
	printdate varchar2(100),
	printflag number(18) default 0,
	rcid varchar2(100),
	receiver varchar2(500),
	receiveraccount varchar2(100),
	receiverbank varchar2(500),
	receiverid varchar2(100),
	remark varchar2(500),
	rg_code varchar2(100),
	set_year number(18) default 0,
	verify_no varchar2(100),
	payflag number(18) default 0,
	checkearne number(18) default 0,
	returnflag number(18) default 0,
	autocollectflag number(18) default 0,
	isnotice number(18) default 0,
	is_deleted number(18) default 0,
	receivetype varchar2(100),
	printtimes number(18) default 0,
	bg_bill_no varchar2(100),
	en_bill_no varchar2(100),
	bill_money number(20,6),
	main_id varchar2(100),
	itemsort_id varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	endtype varchar2(100)
);
-- The put-sale switch (BS_SwitchToCollection_BO.BillSwitchCollect) marks a gathered bill with its sale.
alter table untax_collection_gather add column if not exists switch_id varchar2(100);
alter table untax_collection_gather add column if not exists switch_type number(18) default 0;
create table if not exists untax_collection_gather_detail (
	chr_id varchar2(100) not null primary key,
	chargemoney number(20,6),
	chargenum number(20,6),
	chargestandard number(20,6),
	incitemid varchar2(100),
	is_agent number(18) default 0,
	last_ver varchar2(100),
	main_id varchar2(100),
	measure varchar2(100),
	unititem_id varchar2(100),
	is_deleted number(18) default 0
);
create table if not exists untax_collection_gather_imp (
	chr_id varchar2(100) not null primary key,
	belong_org varchar2(100),
	bill_no varchar2(100),
	billtype_id varchar2(100),
	cheque_no varchar2(100),
	consign_en_id varchar2(100),
	create_date varchar2(100),
	create_user varchar2(100),
	en_id varchar2(100),
	eraseflag number(18) default 0,
	flow_bill_no varchar2(100),
	inputername varchar2(100),
	inputflag number(18) default 0,
	isconsign number(18) default 0,
	last_ver varchar2(100),
	lastest_op_date varchar2(100),
	lastest_op_user varchar2(100),
	lateflag number(18) default 0,
	makedate varchar2(100),
	org_type varchar2(100),
	payer varchar2(500),
	payeraccount varchar2(100),
	payerbank varchar2(500),
	payerid varchar2(100),
	pm_id varchar2(100),
	printdate varchar2(100),
	printflag number(18) default 0,
	receiver varchar2(500),
	receiveraccount varchar2(100),
	receiverbank varchar2(500),
	receiverid varchar2(100),
	remark varchar2(500),
	rg_code varchar2(100),
	rowno number(18) default 0,
	sessionguid varchar2(100),
	set_year number(18) default 0,
	receivetype varchar2(100),
	isnotice number(18) default 0
);
create table if not exists collection_gather_detail_imp (
	chr_id varchar2(100) not null primary key,
	chargemoney number(20,6),
	chargenum number(20,6),
	chargestandard number(20,6),
	incitemid varchar2(100),
	is_agent number(18) default 0,
	last_ver varchar2(100),
	main_id varchar2(100),
	measure varchar2(100),
	sessionguid varchar2(100),
	unititem_id varchar2(100)
);
create table if not exists temp_untax_collection_gather (
	chr_id varchar2(100) not null primary key,
	belong_org varchar2(100),
	bill_no varchar2(100),
	billtype_id varchar2(100),
	cheque_no varchar2(100),
	consign_en_id varchar2(100),
	create_date varchar2(100),
	create_user varchar2(100),
	en_id varchar2(100),
	eraseflag number(18) default 0,
	inputername varchar2(100),
	inputflag number(18) default 0,
	isconsign number(18) default 0,
	last_ver varchar2(100),
	lastest_op_date varchar2(100),
	lastest_op_user varchar2(100),
	lateflag number(18) default 0,
	makedate varchar2(100),
	org_type varchar2(100),
	payer varchar2(500),
	payeraccount varchar2(100),
	payerbank varchar2(500),
	payerid varchar2(100),
	pm_id varchar2(100),
	printflag number(18) default 0,
	receiver varchar2(500),
	receiveraccount varchar2(100),
	receiverbank varchar2(500),
	receiverid varchar2(100),
	remark varchar2(500),
	rg_code varchar2(100),
	rowno number(18) default 0,
	set_year number(18) default 0,
	sessionguid varchar2(100),
	flow_bill_no varchar2(100),
	receivetype varchar2(100)
);
create table if not exists temp_collection_gather_detail (
	chr_id varchar2(100) not null primary key,
	chargemoney number(20,6),
	chargenum number(20,6),
	incitemid varchar2(100),
	last_ver varchar2(100),
	main_id varchar2(100),
	measure varchar2(100),
	unititem_id varchar2(100),
	chargestandard number(20,6),
	sessionguid varchar2(100)
);
create table if not exists untax_collection_billallot (
	chr_id varchar2(100) not null primary key,
	bg_bill_no varchar2(100),
	bill_money number(20,6),
	billtype_id varchar2(100),
	collect_id varchar2(100),
	en_bill_no varchar2(100),
	last_ver varchar2(100),
	flow_bill_no varchar2(100)
);
create table if not exists untax_collection_eraselist (
	chr_id varchar2(100),
	collect_gatherid varchar2(100),
	collect_id varchar2(100),
	last_ver varchar2(100)
);

-- Print templates the collection print checks for (BS_Collection_BO.CheckReportExists).
create table if not exists reportcy_manager (
	report_id varchar2(100) not null primary key,
	report_name varchar2(200),
	enable number(18) default 1
);

-- The available bill ranges are the distributed ranges not used up (BillCalcAreaView.findCanUseArea)
-- less the numbers already used by printed collections and notices (a notice's number is its req_ one).
alter table untax_0_billdistribute_list add column if not exists is_use_over number(18) default 0;
create or replace view vw_untax_billalreadyused_list as
	select chr_id, chr_id main_id, billtype_id untax_billname_id, en_id, cast(flow_bill_no as number(18)) bgn_bill_no,
		cast(flow_bill_no as number(18)) end_bill_no, eraseflag, isnotice, autocollectflag, makedate usedate,
		lastest_op_date occur_time, 0 endtype, cast(null as varchar2(100)) itemsort_id, is_deleted
	from untax_collection where flow_bill_no is not null
	union all
	select chr_id, chr_id main_id, req_billtype_id untax_billname_id, consignee_en_id en_id, cast(req_flow_bill_no as number(18)) bgn_bill_no,
		cast(req_flow_bill_no as number(18)) end_bill_no, eraseflag, isnotice, autocollectflag, makedate usedate,
		lastest_op_date occur_time, 0 endtype, cast(null as varchar2(100)) itemsort_id, is_deleted
	from untax_collection where isnotice = 1 and req_flow_bill_no is not null
	union all
	select chr_id, chr_id main_id, billtype_id untax_billname_id, en_id, cast(flow_bill_no as number(18)) bgn_bill_no,
		cast(flow_bill_no as number(18)) end_bill_no, eraseflag, isnotice, autocollectflag, makedate usedate,
		lastest_op_date occur_time, 0 endtype, itemsort_id, is_deleted
	from untax_collection_gather where flow_bill_no is not null;

-- A first try: a collecting unit of the signed-in user (1001) with one income item it may collect,
-- two pay modes, a bill name of 8-digit numbers with its print template, and bills 1..100 of it
-- distributed to the user.
insert into ele_income_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year, rg_code)
	values ('P09-IEN01', 'P09001', 'P09001', '市城管局收费大厅', 1, 1, 1, 0, 2026, '000000');
insert into untax_ienusermanage (chr_id, ien_id, user_id, set_year) values ('P09-IU01', 'P09-IEN01', '1001', 2026);
insert into untax_itemsort (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted, rg_code, agentflag)
	values ('P09-IS01', 2026, 'P0901', '城市管理收费', 'P0901', 1, 1, 1, 0, '000000', '0');
insert into untax_item (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted, measure, itemsort_id)
	values ('P09-IT01', 2026, '9901', '城市占道费', '9901', 1, 1, 1, 0, '平方米', 'P09-IS01');
insert into ele_income_item (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year, measure, itemsort_id)
	values ('P09-IT01', '9901', '9901', '城市占道费', 1, 1, 1, 0, 2026, '平方米', 'P09-IS01');
insert into untax_unit_item (chr_id, set_year, is_deleted, item_id, ien_id, begin_time, end_time, uplimit, lowlimit, enabled, isend, feestandardtype)
	values ('P09-UI01', 2026, 0, 'P09-IT01', 'P09-IEN01', '2026-01-01', '2036-01-01', 0, 0, 1, 1, 0);
insert into untax_unititem_userinfo (chr_id, main_id, user_id, order_num) values ('P09-UU01', 'P09-UI01', '1001', 1);
insert into untax_unititem_billform (chr_id, main_id, billtype_id, order_num) values ('P09-UB01', 'P09-UI01', 'P09-BN01', 1);
insert into ele_untaxpaymode (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year, is_cash) values ('P09-PM01', 'P0901', 'P0901', '现金', 1, 1, 1, 0, 2026, 1);
insert into ele_untaxpaymode (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year, is_cash) values ('P09-PM02', 'P0902', 'P0902', '支票', 1, 1, 1, 0, 2026, 0);
insert into untax_billname (chr_id, set_year, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, bill_length, verify_length, report_id, isnotice, direct, inforows, strict, rg_code, billkind, ismanage, packnum, unit_number, unit_couplet, bill_value, stock_upper, stock_lower, canusemonths)
	values ('P09-BN01', 2026, 'P0901', 'P0901', '非税收入一般缴款书', 1, 1, 1, 0, 8, 0, 'P09-R01', '0', 0, 5, '1', '000000', 'BK001001', '0', 50, 0, 3, 0, 10000, 100, 24);
insert into reportcy_manager (report_id, report_name, enable) values ('P09-R01', '非税收入一般缴款书', 1);
insert into untax_0_billdistribute (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id, billdistributer, distribute_date, isend, create_user)
	values ('P09-BD01', 2026, 0, '000000', 'P09-0001', 'P09-IEN01', '1001', '2026-01-01', 1, '1001');
insert into untax_0_billdistribute_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted, is_use_over)
	values ('P09-BDL01', 'P09-BD01', 'P09-BN01', '1', '100', 100, 0, 0);
-- The unit's receiving account: the item may be collected into it (the detail's item list needs one).
insert into ele_untaxaccount (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year, rg_code, account_no, account_name, bank_code, bank_name, payorreceive)
	values ('P09-AC01', 'P0901', 'P0901', '市财政非税收入汇缴户', 1, 1, 1, 0, 2026, '000000', '62220099001', '市财政局非税收入汇缴户', 'P09B', '市工商银行营业部', 0);
insert into untax_unititem_bank (chr_id, account, account_name, main_id, order_num, account_id) values ('P09-UK01', '62220099001', '市财政局非税收入汇缴户', 'P09-UI01', '1', 'P09-AC01');
-- The users as an element (chr_id is the user id): the inputer chooser of the build-collect query.
create or replace view ele_untax_inputer as
	select user_id chr_id, user_code chr_code, user_code disp_code, user_name chr_name, cast(null as varchar2(100)) parent_id,
		1 level_num, 1 is_leaf, 0 is_deleted from sys_usermanage;

-- Measure units: the element UNIT (BackgroundUtil.getElementValue reads sys_element by code and year)
-- that the detail's unit list of the collection dialogs shows.
alter table sys_element add column if not exists set_year number(18);
update sys_element set set_year = 2026 where set_year is null;
create table if not exists ele_untaxunit (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(100),
	is_deleted number(1) default 0
);
insert into ele_untaxunit (chr_id, chr_code, chr_name) values ('P09-U01', '01', '平方米');
insert into ele_untaxunit (chr_id, chr_code, chr_name) values ('P09-U02', '02', '吨');
insert into ele_untaxunit (chr_id, chr_code, chr_name) values ('P09-U03', '03', '次');
insert into sys_element (ele_code, ele_name, ele_source, set_year) values ('UNIT', '计量单位', 'ele_untaxunit', 2026);
-- The collecting units as the element IEN (BS_Collection_BO.getEnterPriseInfo).
insert into sys_element (ele_code, ele_name, ele_source, set_year) select 'IEN', '执收单位', 'ele_income_enterprise', 2026 from dual
	where not exists (select 1 from sys_element where ele_code = 'IEN');

-- What is to be sent to the bank when a collection is erased or paid (the bank side is A0-bank's):
-- the send history and the collections with the bank of their receiving account.
create table if not exists untax_bank_checkhistory (
	opera_code varchar2(100),
	key_id1 varchar2(100),
	key_id2 varchar2(100),
	key_id3 varchar2(100),
	key_id4 varchar2(100),
	key_id5 varchar2(100),
	info_flag number(18),
	remark varchar2(500),
	typeflag number(18),
	create_date varchar2(100),
	bank_code varchar2(100),
	is_send number(18) default 0
);
create view if not exists vw_untax_collect_incomebank as
	select c.*, a.bank_code excbank_code from untax_collection c left join ele_untaxaccount a on a.chr_id = c.receiverid;
-- The bank link mode (GlobalPara.getsocketMode): 0 = through the data exchange, 1 = bank sockets.
insert into sys_userpara (chr_code, chr_name, chr_value) select 'SOCKET_MODE', '银行接口方式', '0' from dual
	where not exists (select 1 from sys_userpara where chr_code = 'SOCKET_MODE');
-- Whether the bank host's raw answer is shown in the remark (GlobalPara.getsocketDebug): 0 = no, 1 = yes.
insert into sys_userpara (chr_code, chr_name, chr_value) select 'SOCKET_DEBUG', '银行接口调试', '0' from dual
	where not exists (select 1 from sys_userpara where chr_code = 'SOCKET_DEBUG');

-- The Excel import of gathered bills (BS_CollectGather_BO.doInPutFineData): the used bill ranges it
-- checks against (filled by position from vw_untax_billalreadyused_list) and the rows it refused.
create table if not exists untax_import_enddata (
	chr_id varchar2(100),
	main_id varchar2(100),
	untax_billname_id varchar2(100),
	bgn_bill_no number(18),
	end_bill_no number(18),
	endtype number(18),
	en_id varchar2(100),
	usedate varchar2(100),
	eraseflag number(18),
	occur_time varchar2(100)
);
create table if not exists untax_import_errordata (
	chr_id varchar2(100)
);
-- Bills 1..100 of the bill name also sold to the unit (the gathered bills' Excel import checks the sold ranges).
insert into untax_0_billputsale (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id, isend, putsale_date)
	values ('P09-PS01', 2026, 0, '000000', 'P09-0001', 'P09-IEN01', 1, '2026-01-01');
insert into untax_0_billputsale_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted)
	values ('P09-PSL01', 'P09-PS01', 'P09-BN01', '1', '100', 100, 0);
-- PATINDEX of the offline client's database (the offbs services call it).
create alias if not exists patindex for 'com.milatec.pf.util.dao.springdao.OracleFunctions.patindex';
-- The flags of a paid-in bill start at 0 where an insert leaves them out (the switch of gathered bills does).
alter table untax_collection alter column printflag set default 0;
alter table untax_collection alter column payflag set default 0;
alter table untax_collection alter column returnflag set default 0;
alter table untax_collection alter column eraseflag set default 0;
alter table untax_collection alter column lateflag set default 0;
alter table untax_collection alter column checkearne set default 0;
