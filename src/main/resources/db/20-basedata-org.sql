-- Base data (organisation, users, staff, units, banks, pay modes): the tables their SQL
-- reads and writes, and the seed rows a first start needs (banks, industries, regions,
-- enterprises, roles and the role parameters of the unit user screen).

-- A bare NEWID in the project's SQL (an Oracle function without parentheses) gives a new id.
create alias if not exists newid for 'com.milatec.pf.util.dao.springdao.OracleFunctions.newId';

-- Element sources registered by code (DictionaryService: ele_code -> ele_source).
create table if not exists sys_element (
	ele_code varchar2(42) not null primary key,
	ele_name varchar2(100),
	ele_source varchar2(100),
	is_deleted number(1) default 0
);
insert into sys_element (ele_code, ele_name, ele_source) values ('UNTAX_PAYMODE', '缴款方式', 'ele_untaxpaymode');

-- Banks (element; no screen of this part keeps them).
create table ele_bank (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	chr_id1 varchar2(100),
	chr_code1 varchar2(42),
	chr_id2 varchar2(100),
	chr_code2 varchar2(42),
	chr_id3 varchar2(100),
	chr_code3 varchar2(42),
	chr_id4 varchar2(100),
	chr_code4 varchar2(42),
	chr_id5 varchar2(100),
	chr_code5 varchar2(42)
);
insert into ele_bank (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, chr_id1, chr_code1) values ('BANK102', '102', '102', '中国工商银行', 1, 1, 'BANK102', '102');
insert into ele_bank (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, chr_id1, chr_code1) values ('BANK103', '103', '103', '中国农业银行', 1, 1, 'BANK103', '103');
insert into ele_bank (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, chr_id1, chr_code1) values ('BANK105', '105', '105', '中国建设银行', 1, 1, 'BANK105', '105');

-- Bank branches (UI_BankSubsection_Main, BS_BankSubsection_BO).
create table ele_banksubsection (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	bank_id varchar2(100),
	exchange_code varchar2(42),
	relation_tel varchar2(50),
	address varchar2(200),
	remark varchar2(500)
);

-- Payee accounts (UI_PayeeAccount_Main; payorreceive 0: receiving accounts).
create table ele_untaxaccount (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	account_no varchar2(50),
	account_name varchar2(200),
	bank_id varchar2(100),
	bank_code varchar2(42),
	bank_name varchar2(200),
	payorreceive number(1) default 0
);

-- Pay modes (UI_PayMode_Main; is_cash 1 cash, 0 not).
create table ele_untaxpaymode (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	is_cash number(1)
);

-- Unit kinds (UI_UnitKind_Main).
create table ele_unitkind (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30)
);

-- Industries (element: an income unit's industry).
create table ele_industry (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30)
);
insert into ele_industry (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('IND01', '01', '01', '行政机关', 1, 1);
insert into ele_industry (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('IND02', '02', '02', '事业单位', 1, 1);
insert into ele_industry (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('IND03', '03', '03', '社会团体', 1, 1);

-- Regions (element; rg_code of the settings is 000000, whose children start with 0000).
create table ele_region (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30)
);
insert into ele_region (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf) values ('000000', '000000', '000000', '本级', 1, 0);
insert into ele_region (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, parent_id) values ('000001', '000001', '000001', '第一区', 2, 1, '000000');
insert into ele_region (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, parent_id) values ('000002', '000002', '000002', '第二区', 2, 1, '000000');

-- Enterprises (element: the enterprise an income unit stands for; its contacts fill the unit's).
create table ele_enterprise (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	en_charge varchar2(100),
	finance_charge varchar2(100),
	telephone varchar2(50),
	address varchar2(200)
);
insert into ele_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, rg_code, en_charge, finance_charge, telephone, address) values ('EN001', '001', '001', '市交通局', 1, 1, '000000', '王明', '李红', '0100001', '中山路1号');
insert into ele_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, rg_code, en_charge, finance_charge, telephone, address) values ('EN002', '002', '002', '市教育局', 1, 1, '000000', '赵强', '钱芳', '0100002', '人民路8号');

-- Income (collecting) units (UI_IncomeUnitManage_Main), with the ids and codes of their levels.
create table ele_income_enterprise (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	chr_id1 varchar2(100),
	chr_code1 varchar2(42),
	chr_id2 varchar2(100),
	chr_code2 varchar2(42),
	chr_id3 varchar2(100),
	chr_code3 varchar2(42),
	chr_id4 varchar2(100),
	chr_code4 varchar2(42),
	chr_id5 varchar2(100),
	chr_code5 varchar2(42),
	en_id varchar2(100),
	onlybillunit number(1),
	ind_id varchar2(100),
	feelicencecode varchar2(100),
	unit_kind varchar2(100),
	unit_address varchar2(200),
	unit_post varchar2(20),
	bill_man varchar2(50),
	bill_tell varchar2(50),
	bursar_man varchar2(50),
	bursar_tell varchar2(50),
	finance_man varchar2(50),
	finance_tell varchar2(50),
	unit_man varchar2(50),
	unit_tell varchar2(50)
);

-- Objects of the shares between levels (UI_TopdownObject_Main).
create table ele_topdown_allot (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	chr_id1 varchar2(100),
	chr_code1 varchar2(42),
	receiver varchar2(200),
	receiveraccount varchar2(50),
	receiverbank varchar2(200)
);

-- Collection fee settings per bank and pay mode (UI_PoundageSet_Main; baltype 0 yuan, 1 per mille).
create table untax_poundageset (
	chr_id varchar2(100) not null primary key,
	set_year number(4),
	create_user varchar2(42),
	create_date varchar2(30),
	latest_op_user varchar2(42),
	latest_op_date varchar2(30),
	is_deleted number(1) default 0,
	remark varchar2(500),
	banktype varchar2(100),
	paytype varchar2(100),
	baltype varchar2(10),
	balnormal number(20,6)
);

-- Units a user works for, and regions a user works in.
create table untax_ienusermanage (
	chr_id varchar2(100) not null primary key,
	ien_id varchar2(100),
	user_id varchar2(38),
	set_year number(4),
	last_ver varchar2(30)
);
create table untax_rgcodeusermanage (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	user_id varchar2(38),
	set_year number(4),
	last_ver varchar2(30)
);

-- Roles and the roles of users; the unit user screen offers the roles of parameter
-- org_user_role (bankflag 0) or org_bankuser_role (codes joined by ;).
create table sys_role (
	role_id varchar2(38) not null primary key,
	role_code varchar2(42),
	role_name varchar2(100),
	enabled number(1) default 1
);
create table sys_user_role_rule (
	user_id varchar2(38) not null,
	role_id varchar2(38) not null,
	is_defined number(1),
	set_year number(4),
	last_ver varchar2(30)
);
insert into sys_role (role_id, role_code, role_name) values ('R001', '001', '系统管理员');
insert into sys_role (role_id, role_code, role_name) values ('R101', '101', '单位操作员');
insert into sys_role (role_id, role_code, role_name) values ('R102', '102', '单位审核员');
insert into sys_role (role_id, role_code, role_name) values ('R201', '201', '银行操作员');
insert into sys_user_role_rule (user_id, role_id, is_defined, set_year) values ('1001', 'R001', 1, 2026);
insert into sys_userpara (chr_code, chr_name, chr_value) values ('org_user_role', '单位用户可选角色', '101;102');
insert into sys_userpara (chr_code, chr_name, chr_value) values ('org_bankuser_role', '银行用户可选角色', '201');

-- Staff groups of the collecting units, and their staff (UI_StaffOrganization_Main, UI_StaffInfo_Main).
create table untax_organizationstaff (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(200),
	ien varchar2(100),
	parent_id varchar2(100),
	level_num number(2),
	is_leaf number(1) default 1,
	is_deleted number(1) default 0,
	set_year number(4),
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	chr_id1 varchar2(100),
	chr_code1 varchar2(42),
	chr_id2 varchar2(100),
	chr_code2 varchar2(42),
	chr_id3 varchar2(100),
	chr_code3 varchar2(42),
	chr_id4 varchar2(100),
	chr_code4 varchar2(42),
	chr_id5 varchar2(100),
	chr_code5 varchar2(42)
);
create table untax_staffinfo (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(100),
	gender number(1),
	idcard_no varchar2(30),
	payer varchar2(100),
	payeraccount varchar2(50),
	payerbank varchar2(200),
	organization_id varchar2(100),
	remark varchar2(500),
	is_deleted number(1) default 0,
	set_year number(4),
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30)
);

-- A unit administrator (code under the system administrator's): the unit user screen lists the
-- users whose codes extend the signed-in user's parent code, with the users above it, and gives a
-- new user the next code of that level (sign in with -Duser.id=1002; the administrator's code,
-- 001001, has a parent level too, so the users it adds are listed).
insert into sys_usermanage (user_id, user_code, user_name, enabled, is_audit, user_type, org_type, level_num, belong_org, is_leaf)
	values ('1002', '001001001', '单位管理员', 1, 1, '0', '002', 3, '001', 1);
insert into sys_user_role_rule (user_id, role_id, is_defined, set_year) values ('1002', 'R101', 1, 2026);

-- Items, the items of units and their users (the tables of the items part, as mapped); the unit
-- user screen offers a user the items of the units its creator works for.
create table untax_item (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	set_year NUMBER(18),
	chr_code VARCHAR2(100),
	chr_name VARCHAR2(500),
	create_date VARCHAR2(100),
	create_user VARCHAR2(100),
	latest_op_date VARCHAR2(100),
	is_deleted NUMBER(18),
	latest_op_user VARCHAR2(100),
	last_ver VARCHAR2(100),
	itemsort_id VARCHAR2(100),
	chargekind_id VARCHAR2(100),
	managebranch VARCHAR2(100),
	begin_time VARCHAR2(100),
	end_time VARCHAR2(100),
	rg_code VARCHAR2(100),
	remark VARCHAR2(500),
	enabled NUMBER(18),
	level_num NUMBER(18),
	is_leaf NUMBER(18),
	chr_code1 VARCHAR2(100),
	chr_code2 VARCHAR2(100),
	chr_code3 VARCHAR2(100),
	chr_code4 VARCHAR2(100),
	chr_code5 VARCHAR2(100),
	chr_code6 VARCHAR2(100),
	chr_code7 VARCHAR2(100),
	chr_code8 VARCHAR2(100),
	chr_code9 VARCHAR2(100),
	chr_id1 VARCHAR2(100),
	chr_id2 VARCHAR2(100),
	chr_id3 VARCHAR2(100),
	chr_id4 VARCHAR2(100),
	chr_id5 VARCHAR2(100),
	chr_id6 VARCHAR2(100),
	chr_id7 VARCHAR2(100),
	chr_id8 VARCHAR2(100),
	chr_id9 VARCHAR2(100),
	parent_id VARCHAR2(100),
	disp_code VARCHAR2(100),
	keyword VARCHAR2(500),
	attachs VARCHAR2(500),
	uplimit NUMBER(20,6),
	lowlimit NUMBER(20,6),
	ancestor_id VARCHAR2(100),
	measure VARCHAR2(100),
	feestandardtype NUMBER(18),
	enable_usedate NUMBER(18),
	file_no VARCHAR2(100),
	in_bs_id VARCHAR2(100),
	costprice NUMBER(20,6),
	costtype NUMBER(18)
);
create table untax_unit_item (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	set_year NUMBER(18),
	create_user VARCHAR2(100),
	create_date VARCHAR2(100),
	lastest_op_user VARCHAR2(100),
	lastest_op_date VARCHAR2(100),
	is_deleted NUMBER(18),
	rg_code VARCHAR2(100),
	item_id VARCHAR2(100),
	ien_id VARCHAR2(100),
	account_bank VARCHAR2(100),
	account VARCHAR2(100),
	account_name VARCHAR2(500),
	bs_id VARCHAR2(100),
	mk_id VARCHAR2(100),
	begin_time VARCHAR2(100),
	end_time VARCHAR2(100),
	in_bs_id VARCHAR2(100),
	uplimit NUMBER(20,6),
	lowlimit NUMBER(20,6),
	enabled NUMBER(18),
	rcid VARCHAR2(100),
	isend NUMBER(18),
	feestandardtype NUMBER(18),
	last_ver VARCHAR2(100),
	account_id VARCHAR2(100),
	chargekind_id VARCHAR2(100),
	enable_usedate NUMBER(18),
	verify_no VARCHAR2(100),
	accflag NUMBER(18),
	in_ad_id VARCHAR2(100),
	file_no VARCHAR2(100),
	-- read by the project's SQL, not mapped
	incode VARCHAR2(100)
);
create table untax_unititem_userinfo (
	chr_id VARCHAR2(100) NOT NULL PRIMARY KEY,
	main_id VARCHAR2(100),
	user_id VARCHAR2(100),
	order_num NUMBER(18),
	zs_address VARCHAR2(500),
	remark VARCHAR2(500)
);
