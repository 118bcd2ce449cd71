-- Bill receive books (领购证登记), purchase certificates (领购证) with their projects, bills and
-- checks, rectify and year check. Columns as the SQL of BS_BillReceiveBook_BO and
-- BS_BillReceiveCetificate_BO uses them.

-- Receive book styles (the element the book register picks as book_id).
create table ele_untaxreceivebook (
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
	use_type varchar2(10),
	print_style varchar2(100),
	print_start varchar2(100),
	print_total varchar2(100),
	print_eject varchar2(100)
);

-- Receive books registered to a unit.
create table untax_billreceivebook (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	en_id varchar2(100),
	apply_date varchar2(30),
	book_no varchar2(100),
	create_date varchar2(30),
	create_user varchar2(100),
	latest_op_date varchar2(30),
	latest_op_user varchar2(100),
	print_pos varchar2(100),
	status number(18) default 0,
	set_year number(18),
	is_renew number(18) default 0,
	rcid varchar2(100),
	isend number(18) default 0,
	billname_id varchar2(100),
	book_id varchar2(100),
	remark varchar2(500),
	old_book_no varchar2(100)
);

-- Purchase certificates.
create table untax_billreceivecetificate (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	en_id varchar2(100),
	apply_date varchar2(30),
	book_no varchar2(100),
	set_year number(18),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(100),
	is_verify number(18) default 0,
	is_loss number(18) default 0,
	is_cancel number(18) default 0,
	is_rectify number(18) default 0,
	is_yearcheck number(18) default 0,
	is_renew number(18) default 0,
	is_history number(18) default 0,
	isend number(18) default 0,
	en_kind_id varchar2(100),
	charge_department varchar2(200),
	en_address varchar2(200),
	post_code varchar2(20),
	ceo_name varchar2(50),
	ceo_phone varchar2(50),
	cfo_name varchar2(50),
	cfo_phone varchar2(50),
	cbo_name varchar2(50),
	cbo_phone varchar2(50),
	org_code varchar2(100),
	license_code varchar2(100),
	budget_style varchar2(100)
);

-- A certificate's charge items.
create table untax_billreceiveproject (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	book_no varchar2(100),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(100),
	is_history number(18) default 0,
	income_id varchar2(100),
	income_standard varchar2(100),
	untax_billname_id varchar2(100),
	fileproof_id varchar2(100),
	cur_page number(18),
	cur_row number(18),
	is_print number(18) default 0
);

-- Bills bought on a certificate.
create table untax_billreceivebill (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	book_no varchar2(100),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(100),
	is_history number(18) default 0,
	untax_billname_id varchar2(100),
	get_date varchar2(30),
	amount varchar2(30),
	lot_no varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	accum_amount varchar2(30),
	cur_page number(18),
	cur_row number(18),
	is_print number(18) default 0
);

-- Checks of the bills used on a certificate.
create table untax_billreceivecheck (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	book_no varchar2(100),
	is_deleted number(18) default 0,
	latest_op_date varchar2(30),
	latest_op_user varchar2(100),
	is_history number(18) default 0,
	untax_billname_id varchar2(100),
	get_date varchar2(30),
	amount varchar2(30),
	lot_no varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	charge_money varchar2(30),
	check_comment varchar2(500),
	cur_page number(18),
	cur_row number(18),
	is_print number(18) default 0
);

-- The certificate's page layout (pages and rows of each section) and report ids.
create table untax_billreceivecebasicset (
	chr_id varchar2(100) not null primary key,
	rg_code varchar2(42),
	organ_name varchar2(200),
	project_page varchar2(10),
	project_row varchar2(10),
	bill_page varchar2(10),
	bill_row varchar2(10),
	check_page varchar2(10),
	check_row varchar2(10),
	main_report_id varchar2(100),
	en_report_id varchar2(100),
	project_report_id varchar2(100),
	bill_report_id varchar2(100),
	check_report_id varchar2(100),
	yearcheck_report_id varchar2(100)
);

-- Bill ranges sold to a unit (the bills it may enter on its certificate).
create view vw_untax_billreceivebill_area as
select s.en_id, l.untax_billname_id, l.bgn_bill_no, l.end_bill_no
from untax_0_billputsale s, untax_0_billputsale_list l
where s.chr_id = l.main_id and nvl(s.is_deleted, 0) = 0 and nvl(l.is_deleted, 0) = 0;

-- Bill ranges entered on a unit's certificates (the ranges a check covers).
create view vw_untax_billreceivecheck_area as
select c.en_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, b.amount
from untax_billreceivebill b, untax_billreceivecetificate c
where b.main_id = c.chr_id and b.is_deleted = 0 and b.is_history = 0 and c.is_deleted = 0;

-- Seed rows: the page layout, the union parameter the certificate screens read, two units of the
-- signed-in user with their charge items, two receive book styles, a bill name, and the toolbar
-- buttons' action codes.
insert into untax_billreceivecebasicset (chr_id, rg_code, organ_name, project_page, project_row, bill_page, bill_row, check_page, check_row,
	main_report_id, en_report_id, project_report_id, bill_report_id, check_report_id, yearcheck_report_id)
	values ('P08-BS', '000000', '财政局', '2', '10', '4', '10', '2', '10', 'lgz_main', 'lgz_en', 'lgz_project', 'lgz_bill', 'lgz_check', 'lgz_yearcheck');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_billreceive_isunion', '领购证项目按单位项目选取', '0');
merge into ele_income_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, onlybillunit, set_year, rg_code,
	unit_kind, unit_address, unit_post, unit_man, unit_tell, finance_man, finance_tell, bill_man, bill_tell, feelicencecode) key (chr_id)
	values ('P08-EN1', '801', '801', '市卫生局', 1, 1, 1, 0, 0, 2026, '000000', '行政', '中山路1号', '100001', '张局', '1111', '李财', '2222', '王票', '3333', 'SF801');
merge into ele_income_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, onlybillunit, set_year, rg_code,
	unit_kind, unit_address, unit_post, unit_man, unit_tell, finance_man, finance_tell, bill_man, bill_tell, feelicencecode) key (chr_id)
	values ('P08-EN2', '802', '802', '市文化局', 1, 1, 1, 0, 0, 2026, '000000', '事业', '解放路2号', '100002', '赵局', '4444', '钱财', '5555', '孙票', '6666', 'SF802');
merge into untax_ienusermanage (chr_id, ien_id, user_id, set_year) key (chr_id) values ('P08-IU1', 'P08-EN1', '1001', 2026);
merge into untax_ienusermanage (chr_id, ien_id, user_id, set_year) key (chr_id) values ('P08-IU2', 'P08-EN2', '1001', 2026);
merge into ele_income_item (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year) key (chr_id)
	values ('P08-IT1', '80101', '80101', '卫生检测费', 1, 1, 1, 0, 2026);
merge into ele_income_item (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, set_year) key (chr_id)
	values ('P08-IT2', '80102', '80102', '文化市场管理费', 1, 1, 1, 0, 2026);
merge into untax_unit_item (chr_id, set_year, is_deleted, item_id, ien_id, enabled, isend, file_no) key (chr_id) values ('P08-UI1', 2026, 0, 'P08-IT1', 'P08-EN1', 1, 1, '卫发[2026]1号');
merge into untax_unit_item (chr_id, set_year, is_deleted, item_id, ien_id, enabled, isend, file_no) key (chr_id) values ('P08-UI2', 2026, 0, 'P08-IT2', 'P08-EN1', 1, 1, '文发[2026]2号');
merge into untax_unit_item (chr_id, set_year, is_deleted, item_id, ien_id, enabled, isend, file_no) key (chr_id) values ('P08-UI3', 2026, 0, 'P08-IT2', 'P08-EN2', 1, 1, '文发[2026]2号');
merge into ele_untaxreceivebook (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, use_type, print_style, print_start, print_total, print_eject)
	key (chr_id) values ('P08-RB1', '01', '01', '发售领购证', 1, 1, 1, 0, '1', '1', '1', '20', '0');
merge into ele_untaxreceivebook (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, use_type, print_style, print_start, print_total, print_eject)
	key (chr_id) values ('P08-RB2', '02', '02', '结报领购证', 1, 1, 1, 0, '2', '1', '1', '20', '0');
merge into untax_billname (chr_id, set_year, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, bill_length, packnum, usage_way, rg_code, direct, strict, isnotice, ismanage, billkind, inforows, unit_number, unit_couplet, bill_value, stock_upper, stock_lower, canusemonths)
	key (chr_id) values ('P08-BN1', 2026, '801', '801', '卫生收费票据', 1, 1, 1, 0, 7, 50, '0', '000000', 0, '0', '0', '0', 'BK002', 5, 0, 3, 0, 10000, 100, 24);

-- Toolbar buttons by action code (getButtonIDByCodeAndMID): button_id is the button's id in menu.xml.
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002001', '400005005002001', '查询');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002002', '400005005002002', '增加');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002003', '400005005002003', '修改');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002004', '400005005002004', '删除');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002005', '400005005002005', '审核');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002006', '400005005002006', '挂失');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002007', '400005005002007', '找回');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002008', '400005005002008', '撤销审核');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002009', '400005005002009', '补办');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002010', '400005005002010', '收回');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002011', '400005005002011', '位置调整');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005002012', '400005005002012', '打印设置');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003002', '400005005003002', '增加');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003003', '400005005003003', '修改');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003004', '400005005003004', '删除');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003005', '400005005003005', '审核');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003006', '400005005003006', '撤销审核');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003007', '400005005003007', '打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003008', '400005005003008', '挂失');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003009', '400005005003009', '取消挂失');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003010', '400005005003010', '作废');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003011', '400005005003011', '取消作废');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005003013', '400005005003013', '调整打印');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005006001', '400005005006001', '查询');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005006002', '400005005006002', '整改');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005006003', '400005005006003', '撤销整改');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005007001', '400005005007001', '查询');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005007002', '400005005007002', '年审');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400005005007003', '400005005007003', '撤销年审');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_qry', '108001', '400005005002001', '查询');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_add', '108001', '400005005002002', '增加');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_mod', '108001', '400005005002003', '修改');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_del', '108001', '400005005002004', '删除');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_audit', '108001', '400005005002005', '审核');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_loss', '108001', '400005005002006', '挂失');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_find', '108001', '400005005002007', '找回');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_unaudit', '108001', '400005005002008', '撤销审核');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_renew', '108001', '400005005002009', '补办');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_erase', '108001', '400005005002010', '收回');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_pos', '108001', '400005005002011', '位置调整');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108001_setup', '108001', '400005005002012', '打印设置');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_add', '108002', '400005005003002', '增加');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_mod', '108002', '400005005003003', '修改');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_del', '108002', '400005005003004', '删除');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_audit', '108002', '400005005003005', '审核');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_unaudit', '108002', '400005005003006', '撤销审核');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_print', '108002', '400005005003007', '打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_loss', '108002', '400005005003008', '挂失');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_unloss', '108002', '400005005003009', '取消挂失');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_cancel', '108002', '400005005003010', '作废');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_uncancel', '108002', '400005005003011', '取消作废');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108002_adjust', '108002', '400005005003013', '调整打印');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108005_qry', '108005', '400005005006001', '查询');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108005_mod', '108005', '400005005006002', '整改');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108005_unmod', '108005', '400005005006003', '撤销整改');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108006_qry', '108006', '400005005007001', '查询');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108006_mod', '108006', '400005005007002', '年审');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('108006_unmod', '108006', '400005005007003', '撤销年审');
