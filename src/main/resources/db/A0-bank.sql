-- Bank business: bank check account, collect input, gathering, late gathering, no-source income,
-- collate, fact-accept data and bank data exchange. Tables other scripts create are only altered here.

-- Which bank serves which income unit (vw_untax_exc_banktoien: ien_id, bank_code).
create table if not exists untax_exc_banktoien (
	chr_id varchar2(100) not null primary key,
	ien_id varchar2(100),
	bank_code varchar2(42)
);
create view if not exists vw_untax_exc_banktoien as
	select e.ien_id, e.bank_code, b.chr_id bank_id, b.chr_name bank_name
	from untax_exc_banktoien e left join ele_bank b on b.chr_code = e.bank_code;

-- Bank check account: the bank's returned payments per day and the days checked.
create table if not exists bankcheck_return (
	collect_id varchar2(100),
	checkdate varchar2(30),
	bank_code varchar2(42),
	chargemoney number(20,6),
	t_chargemoney number(20,6),
	rg_code varchar2(42),
	bill_no varchar2(60),
	billtype_code varchar2(42),
	check_flag number(18) default 0
);
create table if not exists bankcheck_history (
	check_date varchar2(30),
	check_file varchar2(500),
	create_date varchar2(30),
	bank_code varchar2(42)
);
-- A payment with its pay number (region + bill type code + bill number), bill type code and sum.
create view if not exists vw_bankcheck_collection as
	select c.*, c.rg_code || b.chr_code || c.bill_no pay_no, b.chr_code,
		(select sum(d.chargemoney) from untax_collectiondetail d where d.main_id = c.chr_id) summoney
	from untax_collection c left join untax_billname b on c.billtype_id = b.chr_id;

-- The signed-in user's income units are served by bank 102.
merge into untax_exc_banktoien (chr_id, ien_id, bank_code) key (chr_id) values ('P10-EB01', 'P03-IEN01', '102');
merge into untax_exc_banktoien (chr_id, ien_id, bank_code) key (chr_id) values ('P10-EB02', 'P03-IEN02', '102');
-- Bank check account's buttons (setButtonVisable finds them by action code and module).
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003205002', '400003205002', '见证');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003205003', '400003205003', '取消见证');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110001_gather', '110001', '400003205002', '见证');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110001_erase', '110001', '400003205003', '取消见证');
-- Bank collect input's buttons.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003203002', '400003203002', '新增');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110002_add', '110002', '400003203002', '新增');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003203003', '400003203003', '修改');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110002_mod', '110002', '400003203003', '修改');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003203004', '400003203004', '删除');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110002_del', '110002', '400003203004', '删除');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003203005', '400003203005', '重打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110002_reprint', '110002', '400003203005', '重打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003203006', '400003203006', '打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110002_print', '110002', '400003203006', '打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003203007', '400003203007', '实收');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110002_shishou', '110002', '400003203007', '实收');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003203008', '400003203008', '作废');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110002_erase', '110002', '400003203008', '作废');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003203009', '400003203009', '作废重打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110002_eraseprint', '110002', '400003203009', '作废重打印');
-- Bank gathering's buttons.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003105002', '400003105002', '收款');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110003_income', '110003', '400003105002', '收款');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003105004', '400003105004', '实收');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110003_shishou', '110003', '400003105004', '实收');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003105003', '400003105003', '撤销');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110003_erase', '110003', '400003105003', '撤销');
-- The bank side's name of the bill names (one database here); bank_collection and
-- bank_collectiondetail are synonyms made by ZZ-bank-synonyms.sql, after every script that
-- alters their tables (H2 refuses to alter a table that has a synonym).
create view if not exists untax_bk_billname as select * from untax_billname;
-- Bank late gathering's buttons.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003106002', '400003106002', '补录');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110004_add', '110004', '400003106002', '补录');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003106003', '400003106003', '修改');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110004_mod', '110004', '400003106003', '修改');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003106004', '400003106004', '删除');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110004_del', '110004', '400003106004', '删除');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003106006', '400003106006', '实收确认');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110004_shishou', '110004', '400003106006', '实收确认');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003106007', '400003106007', '实收作废');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110004_erase', '110004', '400003106007', '实收作废');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003106008', '400003106008', '确认');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110004_confirm', '110004', '400003106008', '确认');
-- Income received by the bank whose payer has no payment notice yet (no-source income).
create table if not exists untax_nosource (
	chr_id varchar2(100) not null primary key,
	pm_id varchar2(100),
	checkmoney number(20,6),
	eventtime varchar2(30),
	eventaddress varchar2(200),
	payer varchar2(200),
	payeraccount varchar2(100),
	payerbank varchar2(200),
	receiverid varchar2(100),
	receiver varchar2(200),
	receiveraccount varchar2(100),
	receiverbank varchar2(200),
	remark varchar2(500),
	is_collect number(18) default 0,
	is_send number(18) default 0,
	is_deleted number(18) default 0,
	set_year number(18),
	rg_code varchar2(42)
);
-- Bank no-source income's buttons.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003204002', '400003204002', '增加');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110005_add', '110005', '400003204002', '增加');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003204003', '400003204003', '修改');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110005_mod', '110005', '400003204003', '修改');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003204004', '400003204004', '删除');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110005_del', '110005', '400003204004', '删除');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003204005', '400003204005', '确认');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110005_confirm', '110005', '400003204005', '确认');
-- New bank gathering's buttons.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003202001', '400003202001', '查询');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110006_qry', '110006', '400003202001', '查询');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003202002', '400003202002', '支票登记');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110006_zpdj', '110006', '400003202002', '支票登记');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003202003', '400003202003', '实收');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110006_shishou', '110006', '400003202003', '实收');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003202004', '400003202004', '确认');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110006_confirm', '110006', '400003202004', '确认');
-- Bank collation: the bank's check file rows per payment detail, and the rows that did not match.
create table if not exists untax_bankcheck_gather (
	bank_code varchar2(42),
	checkdate varchar2(30),
	checknum number(18),
	collect_id varchar2(100),
	collectinfo_id varchar2(100),
	billtype_id varchar2(100),
	bill_no varchar2(60),
	ien_id varchar2(100),
	incitemid varchar2(100),
	chargemoney number(20,6),
	collate_no varchar2(100),
	check_flag number(18) default 0,
	receivetype number(18),
	receiverid varchar2(100),
	incomestatus number(18),
	remark varchar2(500)
);
create table if not exists untax_bankcheck_return (
	bank_code varchar2(42),
	checkdate varchar2(30),
	checknum number(18),
	old_checknum number(18),
	collect_id varchar2(100),
	collectinfo_id varchar2(100),
	chargemoney number(20,6),
	t_chargemoney number(20,6),
	wrong_type number(18),
	remark varchar2(500),
	collate_no varchar2(100),
	send_flag number(18) default 0
);
-- Bank collation's buttons.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003207001', '400003207001', '查询');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110007_qry', '110007', '400003207001', '查询');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003207002', '400003207002', '对账');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110007_collate', '110007', '400003207002', '对账');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003207003', '400003207003', '发送');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110007_send', '110007', '400003207003', '发送');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003207004', '400003207004', '发送对账成功');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110007_sendok', '110007', '400003207004', '发送对账成功');
-- Fact-accept data's buttons.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003003003004', '400003003003004', '核收');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110008_audit', '110008', '400003003003004', '核收');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003003003007', '400003003003007', '撤消核收');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110008_unaudit', '110008', '400003003003007', '撤消核收');
-- No-source income management's buttons.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003110002', '400003110002', '生成缴款书');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110009_add', '110009', '400003110002', '生成缴款书');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003110003', '400003110003', '修改');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110009_mod', '110009', '400003110003', '修改');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003110004', '400003110004', '删除');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110009_del', '110009', '400003110004', '删除');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003110005', '400003110005', '打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110009_print', '110009', '400003110005', '打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003110006', '400003110006', '作废');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110009_erase', '110009', '400003110006', '作废');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003110007', '400003110007', '作废重打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110009_eraseprint', '110009', '400003110007', '作废重打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003110008', '400003110008', '重打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110009_reprint', '110009', '400003110008', '重打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003110009', '400003110009', '对应已有缴款书');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110009_exists', '110009', '400003110009', '对应已有缴款书');
-- Units' bill end reports, loss applications and destroy records as the bank receives them.
create table if not exists untax_bk_billendreport (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	rg_code varchar2(42),
	billserial_no varchar2(60),
	makeman_name varchar2(100),
	makeman_date varchar2(30),
	en_id varchar2(100),
	order_num varchar2(60),
	remark varchar2(500),
	is_send number(18) default 0
);
create table if not exists untax_bk_billendreport_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billtype_id varchar2(100),
	bgn_bill_no varchar2(60),
	end_bill_no varchar2(60),
	store_num number(18),
	remark varchar2(500)
);
create table if not exists untax_bk_billinlossapply (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	rg_code varchar2(42),
	billserial_no varchar2(60),
	make_shan_ren_name varchar2(100),
	make_shan_date varchar2(30),
	en_id varchar2(100),
	order_num varchar2(60),
	remark varchar2(500),
	is_send number(18) default 0
);
create table if not exists untax_bk_billinloss_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billname_id varchar2(100),
	bgn_bill_no varchar2(60),
	end_bill_no varchar2(60),
	store_num number(18),
	remark varchar2(500)
);
create table if not exists untax_bk_billdestroy (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	rg_code varchar2(42),
	billserial_no varchar2(60),
	makeman_name varchar2(100),
	makeman_date varchar2(30),
	en_id varchar2(100),
	order_num varchar2(60),
	remark varchar2(500),
	consign_ename varchar2(200),
	consign_elead varchar2(100),
	consign_ecall varchar2(100),
	monitorman varchar2(100),
	is_send number(18) default 0
);
create table if not exists untax_bk_billdestroy_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billtype_id varchar2(100),
	bgn_bill_no varchar2(60),
	end_bill_no varchar2(60),
	store_num number(18),
	remark varchar2(500)
);
-- Supply templates and the people paying under them (the columns the data exchange screens read).
create table if not exists untax_supplytemplet (
	chr_id varchar2(100) not null primary key,
	ien_id varchar2(100),
	receiverid varchar2(100),
	receiver varchar2(200),
	receiveraccount varchar2(100),
	receiverbank varchar2(200),
	supplytempletinfo varchar2(500),
	supplymoney number(20,6),
	is_batch number(18) default 0,
	bgn_date varchar2(30),
	end_date varchar2(30)
);
create table if not exists untax_supplypersonnel (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(100),
	chr_name varchar2(200),
	gender varchar2(10),
	idcard_no varchar2(60),
	rcid varchar2(100),
	payer varchar2(200),
	payeraccount varchar2(100),
	payerbank varchar2(200),
	supplytemplet_id varchar2(100),
	remark varchar2(500),
	create_date varchar2(30),
	isend number(18) default 0,
	is_send number(18) default 0,
	register_flag number(18) default 0
);
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400003104002', '400003104002', '接收');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('110012_get', '110012', '400003104002', '接收');
-- The bank side's pay modes (no-source income edit) and the bill number ranges a bank teller holds.
create view if not exists untax_bk_pay_mode as select * from ele_untaxpaymode;
create table if not exists bank_billallotbranch (
	chr_id varchar2(100) not null primary key,
	receiver varchar2(42),
	remark varchar2(500)
);
create table if not exists bank_billallotbranchlist (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	bgn_bill_no varchar2(60),
	end_bill_no varchar2(60)
);
-- The bank side's check totals and check history, which its timer job excbanksend sends on
-- (DataExchangeBO.ExcBankSend, BS_BankInterface_BO.BankSendToUntax_CheckTotal / _CheckRight).
create table if not exists bank_collectcheck_gather (
	bank_code varchar2(42),
	checkdate varchar2(30),
	checknum number(18),
	collect_id varchar2(100),
	collectinfo_id varchar2(100),
	receivetype number(18),
	billtype_id varchar2(100),
	bill_no varchar2(60),
	ien_id varchar2(100),
	receiverid varchar2(100),
	incomestatus number(18),
	incitemid varchar2(100),
	chargemoney number(20,6),
	remark varchar2(500),
	send_flag number(18) default 0
);
create table if not exists bank_checkhistory (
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
-- Division of checked income between levels (fact-accept audit), its adjustments and unearned
-- details, and the voucher link of a divided row (the columns BS_CheckDivide_BO uses).
create table if not exists untax_plandivide (
	chr_id varchar2(100) not null primary key,
	collect_id varchar2(100),
	collectinfo_id varchar2(100),
	mid varchar2(100),
	mk_id varchar2(100),
	en_id varchar2(100),
	ien_id varchar2(100),
	item_id varchar2(100),
	bs_id varchar2(100),
	in_bs_id varchar2(100),
	isend varchar2(10),
	rcid varchar2(100),
	summoney number(20,6),
	divideflag varchar2(10),
	bill_no varchar2(60),
	set_year number(18),
	checkdate varchar2(30),
	remark varchar2(500)
);
create table if not exists untax_plandivide_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	td_allot_id varchar2(100),
	allotpercent number(20,6),
	allotmoney number(20,6),
	uplimit number(20,6),
	lowlimit number(20,6),
	unititem_id varchar2(100),
	no number(18),
	cmt_flag number(18) default 0,
	negative_flag number(18) default 0
);
create table if not exists untax_earningadjustdetail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	unititem_id varchar2(100),
	incitemid varchar2(100),
	chargemoney number(20,6)
);
create table if not exists untax_unearningmanage_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	unititem_id varchar2(100),
	iid varchar2(100),
	money number(20,6)
);
create table if not exists gl_vou_relation (
	vou_id varchar2(100),
	bill_id varchar2(100),
	bill_detail_id varchar2(100)
);
-- A bill number's length is bill_length + verify_length (NewBankGathering reads the sum of the
-- first bill name): a bill name without a verify code has length 0, not none.
alter table untax_billname alter column verify_length set default 0;
update untax_billname set verify_length = 0 where verify_length is null;
-- Days a payment notice stays valid for the bank to collect it (BS_BankGathering_BO).
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_collection_validtime', '缴款书有效天数', '30');
-- The bank element (the collation screen's bank chooser asks for element IB).
merge into sys_element (ele_code, ele_name, ele_source, set_year) key (ele_code) values ('IB', '银行', 'ele_bank', 2026);
-- What the finance side sends to the bank (BS_BankInterface_BO packs these rows into exchange files).
create view if not exists vw_untax_bk_collection as select * from untax_collection;
create view if not exists vw_untax_bk_collectiondetail as select * from untax_collectiondetail;
create view if not exists vw_untax_bk_billputsale as select * from untax_0_billputsale;
create view if not exists vw_untax_bk_billputsale_list as select * from untax_0_billputsale_list;
-- Exchange files sent to the bank are named without a sequence number.
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_sendfile_sequences', '发送文件序列号命名', '0');
-- Bank 102's receiving account (excbank_code: the bank screens list only the units whose unit items
-- collect into an account of the signed-in user's bank): unit P09-IEN01 collects into it, and bank
-- 102 serves that unit.
merge into ele_untaxaccount (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, account_no, account_name, bank_code, bank_name, excbank_code, payorreceive) key (chr_id) values ('P10-AC01', 'P10AC01', 'P10AC01', '工行非税汇缴户', 1, 1, 1, 0, '6222102', '财政局非税收入汇缴户（工行）', '102', '中国工商银行', '102', 0);
merge into untax_unititem_bank (chr_id, account, account_name, main_id, order_num, account_id) key (chr_id) values ('P10-UK01', '6222102', '财政局非税收入汇缴户（工行）', 'P09-UI01', '2', 'P10-AC01');
merge into untax_exc_banktoien (chr_id, ien_id, bank_code) key (chr_id) values ('P10-EB03', 'P09-IEN01', '102');
-- Bills 1001..1100 of P09-BN01 handed to the bank's own unit (the first of its units, P03-IEN01) and
-- its operator: bank collect input prints and checks its bill numbers against them.
merge into untax_0_billdistribute (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id, billdistributer, distribute_date, isend, create_user) key (chr_id) values ('P10-BD01', 2026, 0, '000000', 'P10-0001', 'P03-IEN01', '1001', '2026-01-01', 1, '1001');
merge into untax_0_billdistribute_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted, is_use_over) key (chr_id) values ('P10-BDL01', 'P10-BD01', 'P09-BN01', '1001', '1100', 100, 0, 0);
