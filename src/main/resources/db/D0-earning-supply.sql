-- Earning adjust (old and new), unearning manage (old and new), supply personnel, supply collect-in and print.
-- Tables other parts already create get the columns this part's SQL uses.
alter table untax_supplytemplet add column if not exists rg_code varchar2(42);
alter table untax_supplytemplet add column if not exists set_year number(18);
alter table untax_supplytemplet add column if not exists create_user varchar2(42);
alter table untax_supplytemplet add column if not exists create_date varchar2(30);
alter table untax_supplytemplet add column if not exists latest_op_user varchar2(42);
alter table untax_supplytemplet add column if not exists latest_op_date varchar2(30);
alter table untax_supplytemplet add column if not exists is_deleted number(18) default 0;
alter table untax_supplytemplet add column if not exists last_ver varchar2(30);
alter table untax_supplytemplet add column if not exists makedate varchar2(30);
alter table untax_supplytemplet add column if not exists is_collect number(18) default 0;
alter table untax_supplytemplet add column if not exists collect_id varchar2(100);
alter table untax_supplytemplet add column if not exists item_id varchar2(100);
alter table untax_supplytemplet add column if not exists bank_id varchar2(100);
alter table untax_supplytemplet add column if not exists account_id varchar2(100);
alter table untax_supplytemplet add column if not exists user_id varchar2(42);
alter table untax_supplytemplet add column if not exists end_time varchar2(30);
alter table untax_supplypersonnel add column if not exists set_year number(18);
alter table untax_supplypersonnel add column if not exists rg_code varchar2(42);
alter table untax_supplypersonnel add column if not exists create_user varchar2(42);
alter table untax_supplypersonnel add column if not exists latest_op_user varchar2(42);
alter table untax_supplypersonnel add column if not exists latest_op_date varchar2(30);
alter table untax_supplypersonnel add column if not exists is_deleted number(18) default 0;
alter table untax_supplypersonnel add column if not exists last_ver varchar2(30);
alter table untax_supplypersonnel add column if not exists supply_money number(20,6);
alter table untax_supplypersonnel add column if not exists printflag number(18) default 0;
alter table untax_supplypersonnel add column if not exists outerid varchar2(100);
create table if not exists untax_supplytempletinfo (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	unititem_id varchar2(100),
	item_id varchar2(100),
	supply_money number(20,6),
	measure varchar2(60),
	chargenum number(20,6),
	chargestandard varchar2(100),
	remark varchar2(500),
	last_ver varchar2(30)
);
create table if not exists untax_supplyinfo (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	unititem_id varchar2(100),
	item_id varchar2(100),
	supply_money number(20,6),
	measure varchar2(60),
	chargenum number(20,6),
	chargestandard varchar2(100),
	remark varchar2(500),
	last_ver varchar2(30)
);
create table if not exists untax_supplyhistory (
	chr_id varchar2(100),
	collection_id varchar2(100),
	supplynum number(18),
	bgn_date varchar2(30),
	end_date varchar2(30),
	is_send number(18) default 0,
	printflag number(18) default 0,
	printdate varchar2(30)
);
alter table untax_collection add column if not exists supplytemplet_id varchar2(100);
alter table untax_collection add column if not exists verify_no varchar2(60);
alter table untax_collection add column if not exists flow_bill_no varchar2(60);
alter table untax_collection add column if not exists consignee_en_id varchar2(100);
alter table untax_collection add column if not exists autocollectflag number(18) default 0;
alter table untax_collection add column if not exists rcid varchar2(100);
alter table untax_collection add column if not exists isend number(18) default 0;
alter table untax_collection add column if not exists erasedate varchar2(30);
alter table untax_collection add column if not exists printdate varchar2(30);
alter table untax_collection add column if not exists adjustflag number(18) default 0;
alter table untax_collection add column if not exists paydate varchar2(30);
alter table untax_collectiondetail add column if not exists unititem_id varchar2(100);
-- Earning adjustments (old and new) and their details.
create table if not exists untax_earningadjust (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	rg_code varchar2(42),
	create_user varchar2(42),
	create_date varchar2(30),
	lastest_op_user varchar2(42),
	lastest_op_date varchar2(30),
	is_deleted number(18) default 0,
	inout_id varchar2(100),
	er_id varchar2(100),
	bill_no varchar2(60),
	eartype varchar2(10),
	ien_id varchar2(100),
	consignee_en_id varchar2(100),
	payer varchar2(200),
	payeraccount varchar2(100),
	payerbank varchar2(200),
	isend number(18) default 0,
	checkdate varchar2(30),
	remark varchar2(500)
);
alter table untax_earningadjustdetail add column if not exists measure varchar2(60);
alter table untax_earningadjustdetail add column if not exists chargenum number(20,6);
alter table untax_earningadjustdetail add column if not exists chargestandard varchar2(100);
alter table untax_earningadjustdetail add column if not exists collectlistid varchar2(100);
alter table untax_earningadjustdetail add column if not exists unchange number(18) default 0;
-- Unearning (returned income) records and their details.
create table if not exists untax_unearningmanage (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	rg_code varchar2(42),
	create_user varchar2(42),
	create_date varchar2(30),
	lastest_op_user varchar2(42),
	lastest_op_date varchar2(30),
	is_deleted number(18) default 0,
	en_id varchar2(100),
	ien_id varchar2(100),
	consignee_en_id varchar2(100),
	bill_no varchar2(60),
	billserial_no varchar2(60),
	no varchar2(60),
	pm_id varchar2(100),
	payer varchar2(200),
	payeraccount varchar2(100),
	payerbank varchar2(200),
	receiverid varchar2(100),
	receiver varchar2(200),
	receiveraccount varchar2(100),
	receiverbank varchar2(200),
	rcid varchar2(100),
	isend number(18) default 0,
	checkearne number(18) default 0,
	stateflag number(18) default 0,
	printflag number(18) default 0,
	orderprintflag number(18) default 0,
	orderprintdate varchar2(30),
	return_date varchar2(30),
	checkdate varchar2(30),
	admin_remark varchar2(500),
	remark varchar2(500)
);
alter table untax_unearningmanage_detail add column if not exists collectlistid varchar2(100);
alter table untax_unearningmanage_detail add column if not exists ien_id varchar2(100);
alter table untax_unearningmanage_detail add column if not exists incitemid varchar2(100);
alter table untax_unearningmanage_detail add column if not exists measure varchar2(60);
alter table untax_unearningmanage_detail add column if not exists chargenum number(20,6);
alter table untax_unearningmanage_detail add column if not exists chargestandard varchar2(100);
alter table untax_unearningmanage_detail add column if not exists chargemoney number(20,6);
alter table untax_unearningmanage_detail add column if not exists remark varchar2(500);
alter table untax_plandivide add column if not exists collection varchar2(100);
alter table untax_earningadjust add column if not exists collection varchar2(100);
alter table untax_unearningmanage add column if not exists collection varchar2(100);
alter table untax_supplypersonnel add column if not exists account_name varchar2(200);
alter table untax_supplypersonnel add column if not exists pay_bank_id varchar2(100);
-- The last collection of each bill and its details, less what was returned (new unearning, new adjust).
create or replace view vw_untax_lastcollect_main as
select c.chr_id, c.chr_id collect_id, c.rg_code, c.billtype_id, c.bill_no, c.makedate, c.makedate paydate,
	c.receiverid, c.receiver, c.receiveraccount, c.receiverbank, c.payerid, c.payer, c.payeraccount, c.payerbank,
	c.isconsign, c.receivetype, c.pm_id, c.inputername, c.cheque_no, c.en_id, c.consign_en_id, c.consignee_en_id,
	'1' c_type,
	(select sum(nvl(d.chargemoney,0)) from untax_collectiondetail d where d.main_id = c.chr_id)
	- nvl((select sum(nvl(u.money,0)) from untax_unearningmanage_detail u, untax_collectiondetail d2 where u.collectlistid = d2.chr_id and d2.main_id = c.chr_id), 0) chargemoney
from untax_collection c where nvl(c.is_deleted,0) = 0;
create or replace view vw_untax_lastcollect_detail as
select d.chr_id, d.main_id, d.main_id collect_id, d.unititem_id, d.incitemid, d.measure, d.chargenum, d.chargestandard,
	d.chargemoney chg_lastin_money,
	(select sum(nvl(u.money,0)) from untax_unearningmanage_detail u where u.collectlistid = d.chr_id) quit_lastin_money
from untax_collectiondetail d;
create or replace view vw_nextnewearjust as
select d.chr_id, d.main_id collect_id, d.unititem_id, d.incitemid, d.measure, d.chargenum, d.chargestandard, d.chargemoney
from untax_collectiondetail d;
-- Quota (rating) control per unit and money kind: none is configured (the code then reads -1).
create or replace view vw_untax_ratingctrl as
select cast(null as varchar2(42)) en_code, cast(null as varchar2(42)) mk_code, cast(null as number(20,6)) ratingmoney from dual where 1 = 0;
-- Clearing bank accounts and their banks.
create or replace view vw_clearbankaccount as select * from ele_untaxaccount;
create or replace view vw_clearbank as select * from ele_bank;
-- Toolbar buttons the supply screens show or hide by action code (getButtonIDByCodeAndMID).
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108004002', '400003108004002', '汇总');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113009_collect', '113009', '400003108004002', '汇总');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108004003', '400003108004003', '打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113009_print', '113009', '400003108004003', '打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108004004', '400003108004004', '撤销汇总');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113009_undo', '113009', '400003108004004', '撤销汇总');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108004005', '400003108004005', '重打');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113009_reprint', '113009', '400003108004005', '重打');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108004006', '400003108004006', '作废');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113009_erase', '113009', '400003108004006', '作废');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108004007', '400003108004007', '作废重打');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113009_eraseprint', '113009', '400003108004007', '作废重打');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108001009', '400003108001009', '打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113008_print', '113008', '400003108001009', '打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108003002', '400003108003002', '打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113010_print', '113010', '400003108003002', '打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108003003', '400003108003003', '重打');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113010_reprint', '113010', '400003108003003', '重打');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003108003004', '400003108003004', '作废重打');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('113010_eraseprint', '113010', '400003108003004', '作废重打');
-- The receiving account a supply template of P03-IEN01 may use (through its unit item).
merge into untax_unititem_bank (chr_id, account, account_name, main_id, order_num, account_id) key (chr_id) values ('P13-UK01', '6222001', '财政局非税收入汇缴户', 'P03-UI01', '1', 'P03-AC01');
merge into untax_unititem_userinfo (chr_id, main_id, user_id, order_num) key (chr_id) values ('P13-UU01', 'P03-UI01', '1001', 1);
-- The print list of supply withholding filters the people by the day they were made.
alter table untax_supplypersonnel add column if not exists makedate varchar2(30) default to_char(sysdate, 'yyyy-mm-dd');
-- The bank accounts the account chooser offers (data source UNTAX_BAC of Account_tableModel).
create view if not exists untax_bac as select * from ele_untaxaccount;
alter table untax_unearningmanage add column if not exists clearno varchar2(60);
alter table untax_earningadjust add column if not exists clearno varchar2(60);
-- Supply personnel as the bank send (820102) and its results (820202) read them: each person with its template's receiver and amount, and the person's fee lines.
create or replace view vw_untax_supplypersonnel as
select a.chr_id, a.chr_code, a.chr_name, a.gender, a.idcard_no, a.payer, a.payeraccount, a.payerbank, a.supply_money,
	a.supplytemplet_id, a.rg_code, a.set_year, a.remark, b.ien_id, b.receiverid, b.receiver, b.receiveraccount, b.receiverbank,
	b.supplytempletinfo, b.bgn_date, b.end_date, nvl(a.supply_money, b.supplymoney) supplymoney
from untax_supplypersonnel a, untax_supplytemplet b where a.supplytemplet_id = b.chr_id and nvl(a.is_deleted,0) = 0;
create or replace view vw_untax_supplypersonneldetail as
select chr_id, main_id, item_id, unititem_id, measure, chargenum, chargestandard, supply_money, remark from untax_supplyinfo;
-- The exchange bank of the receiving account the supply templates take (send and recall read excbank_code).
update ele_untaxaccount set excbank_code = bank_code where chr_id = 'P03-AC01' and excbank_code is null;
-- The bill style the supply print offers for the unit item of the templates, and bill numbers given out to the unit for it.
merge into untax_unititem_billform (chr_id, main_id, billtype_id, order_num) key (chr_id) values ('P13-UB01', 'P03-UI01', 'P09-BN01', 1);
merge into untax_0_billdistribute (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id, billdistributer, distribute_date, isend, create_user) key (chr_id)
	values ('P13-BD01', 2026, 0, '000000', 'P13-0001', 'P03-IEN01', '1001', '2026-01-01', 1, '1001');
merge into untax_0_billdistribute_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted, is_use_over) key (chr_id)
	values ('P13-BDL01', 'P13-BD01', 'P09-BN01', '1001', '1100', 100, 0, 0);
-- The bank's deduction results (820202) write these columns of the supply history.
alter table untax_supplyhistory add column if not exists supply_id varchar2(100);
alter table untax_supplyhistory add column if not exists supplydate varchar2(30);
alter table untax_supplyhistory add column if not exists supplymoney number(20,6);
alter table untax_supplyhistory add column if not exists rg_code varchar2(42);
alter table untax_supplyhistory add column if not exists iscollection number(18) default 0;
-- The refund notice report the new unearning screen's 退付通知书 button names (menu parameter report_id).
merge into reportcy_manager (report_id, report_name, enable) key (report_id) values ('113006', '退付通知书', 1);
