-- Base data (income items, item sorts, unit items, documents, searches, uniform
-- settings): the tables their SQL reads and writes, and the element values a first start needs.
-- Tables that other parts may also create are made "if not exists", with the columns this part
-- needs added by "add column if not exists".

-- Income items (element, made by 10-billbaseinfo): the columns BS_Income_BO writes when an application
-- becomes a formal item.
alter table ele_income_item add column if not exists itemsort_id varchar2(100);
alter table ele_income_item add column if not exists chargekind_id varchar2(100);
alter table ele_income_item add column if not exists begin_time varchar2(100);
alter table ele_income_item add column if not exists end_time varchar2(100);
alter table ele_income_item add column if not exists keyword varchar2(500);
alter table ele_income_item add column if not exists uplimit number(20,6);
alter table ele_income_item add column if not exists lowlimit number(20,6);
alter table ele_income_item add column if not exists measure varchar2(100);
alter table ele_income_item add column if not exists remark varchar2(500);
alter table ele_income_item add column if not exists feestandardtype number(18);
alter table ele_income_item add column if not exists enable_usedate number(18);
alter table ele_income_item add column if not exists in_bs_id varchar2(100);
alter table ele_income_item add column if not exists ancestor_id varchar2(100);

-- Collecting units (element) and the enterprises behind them; the users' units.
create table if not exists ele_enterprise (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(200),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);
create table if not exists ele_income_enterprise (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(200),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);
alter table ele_income_enterprise add column if not exists en_id varchar2(100);
alter table ele_income_enterprise add column if not exists onlybillunit number(1) default 0;
create table if not exists untax_ienusermanage (
	chr_id varchar2(100) not null primary key,
	ien_id varchar2(100),
	user_id varchar2(100),
	set_year number(4)
);

-- Item sorts, charge kinds, items (the tables of UntaxItemsort, UntaxChargekind, UntaxItem).
create table if not exists untax_itemsort (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	chr_code varchar2(100),
	chr_name varchar2(500),
	disp_code varchar2(100),
	parent_id varchar2(100),
	level_num number(18),
	is_leaf number(18),
	enabled number(18),
	is_deleted number(18),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	latest_op_user varchar2(100),
	rg_code varchar2(100),
	agentflag varchar2(100),
	last_ver varchar2(100)
);
create table if not exists untax_chargekind (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	chr_code varchar2(100),
	chr_name varchar2(500),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	is_deleted number(18),
	latest_op_user varchar2(100),
	last_ver varchar2(100),
	rg_code varchar2(100),
	remark varchar2(500),
	enabled number(18),
	level_num number(18),
	is_leaf number(18),
	chr_code1 varchar2(100),
	chr_code2 varchar2(100),
	chr_code3 varchar2(100),
	chr_code4 varchar2(100),
	chr_code5 varchar2(100),
	chr_id1 varchar2(100),
	chr_id2 varchar2(100),
	chr_id3 varchar2(100),
	chr_id4 varchar2(100),
	chr_id5 varchar2(100),
	parent_id varchar2(100),
	disp_code varchar2(100)
);
create table if not exists untax_item (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	chr_code varchar2(100),
	chr_name varchar2(500),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	is_deleted number(18),
	latest_op_user varchar2(100),
	last_ver varchar2(100),
	itemsort_id varchar2(100),
	chargekind_id varchar2(100),
	managebranch varchar2(100),
	begin_time varchar2(100),
	end_time varchar2(100),
	rg_code varchar2(100),
	remark varchar2(500),
	enabled number(18),
	level_num number(18),
	is_leaf number(18),
	chr_code1 varchar2(100),
	chr_code2 varchar2(100),
	chr_code3 varchar2(100),
	chr_code4 varchar2(100),
	chr_code5 varchar2(100),
	chr_code6 varchar2(100),
	chr_code7 varchar2(100),
	chr_code8 varchar2(100),
	chr_code9 varchar2(100),
	chr_id1 varchar2(100),
	chr_id2 varchar2(100),
	chr_id3 varchar2(100),
	chr_id4 varchar2(100),
	chr_id5 varchar2(100),
	chr_id6 varchar2(100),
	chr_id7 varchar2(100),
	chr_id8 varchar2(100),
	chr_id9 varchar2(100),
	parent_id varchar2(100),
	disp_code varchar2(100),
	keyword varchar2(500),
	attachs varchar2(500),
	uplimit number(20,6),
	lowlimit number(20,6),
	ancestor_id varchar2(100),
	measure varchar2(100),
	feestandardtype number(18),
	enable_usedate number(18),
	file_no varchar2(100),
	in_bs_id varchar2(100),
	costprice number(20,6),
	costtype number(18)
);
-- Items stored by SQL that leaves out the cost columns (BS_Item_BO.PutinItemByID) load as 0.
alter table untax_item alter column costtype set default 0;
alter table untax_item alter column costprice set default 0;

-- Income item applications of the collecting units (UntaxIncitem), in the workflow.
create table if not exists untax_incitem (
	chr_id varchar2(100) not null primary key,
	feelicencecode varchar2(100),
	feelicencecode_ismod number(18),
	file_no varchar2(100),
	set_year number(18),
	create_date varchar2(100),
	create_user varchar2(100),
	latest_op_date varchar2(100),
	is_deleted number(18),
	ien_id varchar2(100),
	chr_code varchar2(100),
	chr_name varchar2(500),
	itemsort_id varchar2(100),
	chargekind_id varchar2(100),
	begin_time varchar2(100),
	end_time varchar2(100),
	remark varchar2(500),
	keyword varchar2(500),
	rcid varchar2(100),
	isend number(18),
	parent_id varchar2(100),
	is_effect number(18),
	rg_code varchar2(100),
	latest_op_user varchar2(100),
	old_chr_id varchar2(100),
	is_new number(18),
	uplimit number(20,6),
	lowlimit number(20,6),
	ancestor_id varchar2(100),
	measure varchar2(100),
	feestandardtype number(18),
	file_id varchar2(100),
	oldunititem_id varchar2(100),
	newunititem_id varchar2(100),
	enable_usedate number(18),
	bs_id varchar2(100)
);

-- Unit items (UntaxUnitItem) and their tabs (the UntaxUnititem* classes), their history.
create table if not exists untax_unit_item (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	create_user varchar2(100),
	create_date varchar2(100),
	lastest_op_user varchar2(100),
	lastest_op_date varchar2(100),
	is_deleted number(18),
	rg_code varchar2(100),
	item_id varchar2(100),
	ien_id varchar2(100),
	account_bank varchar2(100),
	account varchar2(100),
	account_name varchar2(500),
	bs_id varchar2(100),
	mk_id varchar2(100),
	begin_time varchar2(100),
	end_time varchar2(100),
	in_bs_id varchar2(100),
	uplimit number(20,6),
	lowlimit number(20,6),
	enabled number(18),
	rcid varchar2(100),
	isend number(18),
	feestandardtype number(18),
	last_ver varchar2(100),
	account_id varchar2(100),
	chargekind_id varchar2(100),
	enable_usedate number(18),
	verify_no varchar2(100),
	accflag number(18),
	in_ad_id varchar2(100),
	file_no varchar2(100)
);
alter table untax_unit_item add column if not exists incode varchar2(100);
create table if not exists untax_unititem_accredit (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	unit_id varchar2(100),
	order_num number(18),
	last_ver varchar2(100)
);
create table if not exists untax_unititem_bank (
	chr_id varchar2(100) not null primary key,
	account varchar2(100),
	account_name varchar2(500),
	main_id varchar2(100),
	bank_id varchar2(100),
	order_num varchar2(100),
	account_id varchar2(100),
	last_ver varchar2(100)
);
create table if not exists untax_unititem_billform (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	billtype_id varchar2(100),
	order_num number(18),
	last_ver varchar2(100)
);
create table if not exists untax_unititem_fileproof (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	fileproof_id varchar2(100),
	order_num number(18)
);
create table if not exists untax_unititem_level_detail (
	chr_id varchar2(100) not null primary key,
	parent_id varchar2(100),
	td_allot_id varchar2(100),
	order_num number(18),
	value varchar2(100),
	last_ver varchar2(100)
);
create table if not exists untax_unititem_level_div (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	is_auto number(18),
	bg_time varchar2(100),
	ed_time varchar2(100),
	div_mode number(18),
	last_ver varchar2(100)
);
create table if not exists untax_unititem_userinfo (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	user_id varchar2(100),
	order_num number(18),
	zs_address varchar2(500),
	remark varchar2(500)
);
create table if not exists untax_unititem_whole_allot (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	row_num number(18),
	col_num number(18),
	uplimit number(20,6),
	lowlimit number(20,6),
	wl_allot_code varchar2(100),
	scale_value number(20,6),
	last_ver varchar2(100)
);
create table if not exists untax_unititem_billform_his (
	main_id varchar2(100),
	billtype_id varchar2(100),
	last_ver varchar2(100),
	create_user varchar2(100)
);
create table if not exists untax_unititem_bank_his (
	main_id varchar2(100),
	account_id varchar2(100),
	last_ver varchar2(100),
	create_user varchar2(100)
);
create table if not exists untax_unititem_accredit_his (
	main_id varchar2(100),
	unit_id varchar2(100),
	last_ver varchar2(100),
	create_user varchar2(100)
);
-- Unit items taken out of use (BS_UnitItemManage_BO.destroy).
create table if not exists untax_his_unititem (
	chr_id varchar2(100) not null primary key,
	ien_id varchar2(100),
	item_id varchar2(100),
	set_year number(4),
	create_user varchar2(100),
	create_date varchar2(100),
	is_deleted number(1),
	enabled number(1)
);

-- Levels of the upper/lower share (element) and the uniform share settings of the items.
create table if not exists ele_topdown_allot (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(200),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);
create table if not exists untax_level_divset (
	chr_id varchar2(100) not null primary key,
	is_auto varchar2(10),
	div_mode varchar2(10),
	td_allot_id varchar2(100),
	value varchar2(100),
	item_id varchar2(100)
);

-- Receiving accounts (element) and the view of them the unit items refer to.
create table if not exists ele_untaxaccount (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(200),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);
alter table ele_untaxaccount add column if not exists create_date varchar2(30);
alter table ele_untaxaccount add column if not exists create_user varchar2(42);
alter table ele_untaxaccount add column if not exists latest_op_date varchar2(30);
alter table ele_untaxaccount add column if not exists latest_op_user varchar2(42);
alter table ele_untaxaccount add column if not exists last_ver varchar2(30);
alter table ele_untaxaccount add column if not exists chr_code1 varchar2(42);
alter table ele_untaxaccount add column if not exists chr_code2 varchar2(42);
alter table ele_untaxaccount add column if not exists chr_code3 varchar2(42);
alter table ele_untaxaccount add column if not exists chr_code4 varchar2(42);
alter table ele_untaxaccount add column if not exists chr_code5 varchar2(42);
alter table ele_untaxaccount add column if not exists chr_id1 varchar2(100);
alter table ele_untaxaccount add column if not exists chr_id2 varchar2(100);
alter table ele_untaxaccount add column if not exists chr_id3 varchar2(100);
alter table ele_untaxaccount add column if not exists chr_id4 varchar2(100);
alter table ele_untaxaccount add column if not exists chr_id5 varchar2(100);
alter table ele_untaxaccount add column if not exists account_no varchar2(100);
alter table ele_untaxaccount add column if not exists account_name varchar2(200);
alter table ele_untaxaccount add column if not exists account_type varchar2(10);
alter table ele_untaxaccount add column if not exists bank_id varchar2(100);
alter table ele_untaxaccount add column if not exists bank_code varchar2(42);
alter table ele_untaxaccount add column if not exists bank_name varchar2(200);
alter table ele_untaxaccount add column if not exists excbank_code varchar2(42);
alter table ele_untaxaccount add column if not exists payorreceive number(1) default 0;
create view if not exists vw_untax_receiveraccount as
	select * from ele_untaxaccount where is_deleted = 0 and payorreceive = 0;

-- The element sources the unit item screens name: IN_BIS (the income items of untax_item),
-- UNTAX_RECACCOUNT (the receiving accounts), IN_BS (income budget subjects), MK (fund kinds),
-- IN_AD (booking units).
create view if not exists ele_in_bis as select * from untax_item;
create view if not exists ele_untax_recaccount as select * from vw_untax_receiveraccount;
create table if not exists ele_in_bs (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(200),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);
create table if not exists ele_mk (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(200),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);
create table if not exists ele_in_ad (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(200),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	set_year number(4),
	rg_code varchar2(42)
);

-- Documents (file bases) as a tree, and their attached originals (BLOB ob).
create table untax_filebymanage (
	chr_id varchar2(100) not null primary key,
	set_year varchar2(4),
	chr_code varchar2(100),
	chr_name varchar2(200),
	chr_title varchar2(500),
	chr_type varchar2(10),
	chr_key varchar2(200),
	fw_date varchar2(30),
	sh_date varchar2(30),
	si_date varchar2(30),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	is_deleted number(1) default 0,
	last_ver varchar2(30),
	rg_code varchar2(42),
	remark varchar2(500),
	enabled number(1),
	level_num number(2),
	is_leaf number(1),
	chr_code1 varchar2(100),
	chr_code2 varchar2(100),
	chr_code3 varchar2(100),
	chr_code4 varchar2(100),
	chr_code5 varchar2(100),
	chr_id1 varchar2(100),
	chr_id2 varchar2(100),
	chr_id3 varchar2(100),
	chr_id4 varchar2(100),
	chr_id5 varchar2(100),
	parent_id varchar2(100),
	disp_code varchar2(100)
);
create table untax_filebymanage_ob (
	ob_id varchar2(100) not null primary key,
	file_id varchar2(100),
	ob_name varchar2(200),
	ob_type varchar2(20),
	ob blob,
	create_user varchar2(42),
	create_date varchar2(30),
	set_year varchar2(4),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42)
);

-- System parameters these screens read: the task hint on the workflow screens, and the uniform
-- management switch of the unit items (off: each unit item keeps its own share settings).
insert into sys_userpara (chr_code, chr_name, chr_value) select 'untax_displaytaskhint', '显示待办提示', '1' from dual
	where not exists (select 1 from sys_userpara where chr_code = 'untax_displaytaskhint');
insert into sys_userpara (chr_code, chr_name, chr_value) select 'untax_uniformmanage', '收入项目统管开关', '0' from dual
	where not exists (select 1 from sys_userpara where chr_code = 'untax_uniformmanage');
insert into sys_userpara (chr_code, chr_name, chr_value) select 'untax_manage_rgcode', '统管区划', '000000' from dual
	where not exists (select 1 from sys_userpara where chr_code = 'untax_manage_rgcode');

-- Element values a first start needs: two collecting units of the signed-in user (level 1, so
-- their level-1 id and code are their own, as 102006 saves them; the first also of unit
-- administrator 1002, whose unit user screen offers its items), item sorts, charge kinds,
-- share levels, receiving accounts, budget subjects, fund kinds, booking units.
insert into ele_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-EN01', 'P03001', 'P03001', '市水务局', 1, 1);
insert into ele_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-EN02', 'P03002', 'P03002', '市环境保护局', 1, 1);
insert into ele_income_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, en_id, onlybillunit, chr_id1, chr_code1) values ('P03-IEN01', 'P03001', 'P03001', '市水务局收费处', 1, 1, 'P03-EN01', 0, 'P03-IEN01', 'P03001');
insert into ele_income_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, en_id, onlybillunit, chr_id1, chr_code1) values ('P03-IEN02', 'P03002', 'P03002', '市环境保护局收费处', 1, 1, 'P03-EN02', 0, 'P03-IEN02', 'P03002');
insert into untax_ienusermanage (chr_id, ien_id, user_id, set_year) values ('P03-IU01', 'P03-IEN01', '1001', 2026);
insert into untax_ienusermanage (chr_id, ien_id, user_id, set_year) values ('P03-IU02', 'P03-IEN02', '1001', 2026);
insert into untax_ienusermanage (chr_id, ien_id, user_id, set_year) values ('P03-IU03', 'P03-IEN01', '1002', 2026);
insert into untax_itemsort (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted) values ('P03-IS01', 2026, '001', '行政事业性收费', '001', 0, 1, 1, 0);
insert into untax_itemsort (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted) values ('P03-IS02', 2026, '002', '政府性基金', '002', 0, 1, 1, 0);
insert into untax_chargekind (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted) values ('P03-CK01', 2026, '01', '行政性收费', '01', 1, 1, 1, 0);
insert into untax_chargekind (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted) values ('P03-CK02', 2026, '02', '事业性收费', '02', 1, 1, 1, 0);
insert into ele_topdown_allot (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-TD01', '001', '001', '省级', 1, 1);
insert into ele_topdown_allot (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-TD02', '002', '002', '市级', 1, 1);
insert into ele_untaxaccount (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, account_no, account_name, bank_code, bank_name) values ('P03-AC01', '001', '001', '非税收入汇缴户', 1, 1, '6222001', '财政局非税收入汇缴户', '102', '工商银行');
insert into ele_untaxaccount (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, account_no, account_name, bank_code, bank_name) values ('P03-AC02', '002', '002', '非税收入专户', 1, 1, '6228002', '财政局非税收入专户', '103', '农业银行');
insert into ele_in_bs (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-BS01', '10304', '10304', '行政事业性收费收入', 1, 1);
insert into ele_in_bs (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-BS02', '10305', '10305', '罚没收入', 1, 1);
insert into ele_mk (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-MK01', '1', '1', '一般预算资金', 1, 1);
insert into ele_mk (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-MK02', '2', '2', '基金预算资金', 1, 1);
insert into ele_in_ad (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-AD01', '001', '001', '市本级', 1, 1);
insert into ele_in_ad (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('P03-AD02', '002', '002', '区县级', 1, 1);

-- Two income items in use (the formal item table and the element the applications and bill
-- names refer to carry the same ids) and a unit item of the first unit for the first one: the
-- change application lists a unit's items in use, the searches list approved unit items.
insert into untax_item (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted, itemsort_id, chargekind_id, begin_time, end_time, uplimit, lowlimit, measure, feestandardtype, enable_usedate, chr_code1, chr_id1, last_ver, costtype, costprice)
	values ('P03-IT01', 2026, '9001', '城市道路占用费', '9001', 1, 1, 1, 0, 'P03-IS01', 'P03-CK01', '2026-01-01', '2036-01-01', 0, 0, '平方米', 0, 1, '9001', 'P03-IT01', '2026-01-01 00:00:00', 0, 0);
insert into untax_item (chr_id, set_year, chr_code, chr_name, disp_code, level_num, is_leaf, enabled, is_deleted, itemsort_id, chargekind_id, begin_time, end_time, uplimit, lowlimit, measure, feestandardtype, enable_usedate, chr_code1, chr_id1, last_ver, costtype, costprice)
	values ('P03-IT02', 2026, '9002', '污水处理费', '9002', 1, 1, 1, 0, 'P03-IS02', 'P03-CK02', '2026-01-01', '2036-01-01', 5, 1, '吨', 1, 1, '9002', 'P03-IT02', '2026-01-01 00:00:00', 0, 0);
insert into ele_income_item (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, set_year, itemsort_id, chargekind_id, begin_time, end_time, uplimit, lowlimit, measure, feestandardtype, enable_usedate)
	values ('P03-IT01', '9001', '9001', '城市道路占用费', 1, 1, 2026, 'P03-IS01', 'P03-CK01', '2026-01-01', '2036-01-01', 0, 0, '平方米', 0, 1);
insert into ele_income_item (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, set_year, itemsort_id, chargekind_id, begin_time, end_time, uplimit, lowlimit, measure, feestandardtype, enable_usedate)
	values ('P03-IT02', '9002', '9002', '污水处理费', 1, 1, 2026, 'P03-IS02', 'P03-CK02', '2026-01-01', '2036-01-01', 5, 1, '吨', 1, 1);
insert into untax_unit_item (chr_id, set_year, is_deleted, item_id, ien_id, begin_time, end_time, uplimit, lowlimit, enabled, isend, feestandardtype, chargekind_id, enable_usedate, verify_no, accflag)
	values ('P03-UI01', 2026, 0, 'P03-IT01', 'P03-IEN01', '2026-01-01', '2036-01-01', 0, 0, 1, 1, 0, 'P03-CK01', 1, '01', 1);
