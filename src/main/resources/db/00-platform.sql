-- The platform's own tables (its stand-in is in stubs/): the signed-in user, system parameters,
-- workflow statuses and the GL voucher service; and Java functions for the Oracle functions the
-- project's SQL calls and H2 lacks.

create alias to_number for 'com.milatec.pf.util.dao.springdao.OracleFunctions.toNumber';
create alias empty_blob for 'com.milatec.pf.util.dao.springdao.OracleFunctions.emptyBlob';

-- Users (ISysUser reads sys_user; BS_OrgUser_BO writes sys_usermanage).
create table sys_usermanage (
	user_id varchar2(38) not null primary key,
	user_code varchar2(42) not null,
	user_name varchar2(100),
	password varchar2(100),
	telephone varchar2(50),
	mobile varchar2(50),
	enabled number(1) default 1,
	birthday varchar2(30),
	address varchar2(200),
	is_audit number(1),
	nickname varchar2(100),
	user_type varchar2(10),
	org_type varchar2(10),
	level_num number(2),
	belong_type varchar2(10),
	gender varchar2(10),
	headship_code varchar2(42),
	belong_org varchar2(42),
	security_level number(2),
	is_leaf number(1),
	last_ver varchar2(30)
);
create view sys_user as select * from sys_usermanage;

-- The signed-in user of the settings file (user.id, user.code, user.name, belong.org).
insert into sys_usermanage (user_id, user_code, user_name, enabled, is_audit, user_type, org_type, level_num, belong_org, is_leaf)
	values ('1001', '001001', '系统管理员', 1, 1, '0', '002', 2, '001', 1);

-- System parameters (SessionUtil.getParaMap: chr_code -> chr_value).
create table sys_userpara (
	chr_code varchar2(100) not null primary key,
	chr_name varchar2(200),
	chr_value varchar2(1000)
);

-- Workflow statuses (WorkFlowService): a record (entity_id) in progress, and one whose flow ended.
-- status_code: 001 to do, 002 done, 004 returned, 103 discarded; step_no: the forward steps the record has taken.
create table sys_wf_current_tasks (
	task_id varchar2(38) not null primary key,
	entity_id varchar2(38) not null,
	module_id varchar2(42),
	table_name varchar2(100),
	status_code varchar2(10),
	action_type_code varchar2(20),
	operation_name varchar2(100),
	role_id varchar2(38),
	remark varchar2(500),
	create_user varchar2(42),
	create_date varchar2(30),
	step_no number(3) default 0
);
create index sys_wf_current_tasks_entity on sys_wf_current_tasks (entity_id);
create table sys_wf_end_tasks (
	task_id varchar2(38) not null primary key,
	entity_id varchar2(38) not null,
	module_id varchar2(42),
	table_name varchar2(100),
	status_code varchar2(10),
	action_type_code varchar2(20),
	operation_name varchar2(100),
	role_id varchar2(38),
	remark varchar2(500),
	create_user varchar2(42),
	create_date varchar2(30),
	step_no number(3) default 0
);
create index sys_wf_end_tasks_entity on sys_wf_end_tasks (entity_id);
create sequence seq_sys_wf_id start with 1;

-- Bill types, the elements of their chart of accounts, their print settings and serial numbers
-- (BillTypeService).
create table sys_billtype (
	billtype_code varchar2(42) not null primary key,
	billtype_name varchar2(100),
	coa_id varchar2(38)
);
create table gl_coa_detail (
	coa_id varchar2(38) not null,
	ele_code varchar2(42) not null,
	ele_name varchar2(100),
	level_num varchar2(10),
	disp_order number(4)
);
create table sys_billtype_print (
	id varchar2(38) not null primary key,
	billtype_code varchar2(42) not null,
	billtype_id varchar2(38),
	report_id varchar2(100),
	report_name varchar2(200),
	report_title varchar2(200),
	para_list varchar2(1000),
	arg_list varchar2(1000),
	display_order varchar2(10)
);
create table gl_billno (
	billtype_code varchar2(42) not null,
	set_year varchar2(4) not null,
	max_no number(12) not null,
	primary key (billtype_code, set_year)
);

-- Vouchers (VoucherService; vou_status 0 draft, 1 audited, 2 void), accounts and element
-- combinations (ccid, rcid).
create table gl_voucher (
	vou_id varchar2(38) not null primary key,
	vou_no varchar2(42),
	billtype_code varchar2(42),
	set_year number(4),
	set_month number(2),
	en_id varchar2(38),
	en_code varchar2(42),
	mk_id varchar2(38),
	mk_code varchar2(42),
	in_bis_id varchar2(38),
	in_bis_code varchar2(42),
	vou_money number(18,2),
	ccid varchar2(38),
	rcid varchar2(38),
	coa_id varchar2(38),
	is_end number(1),
	remark varchar2(500),
	vou_status number(1),
	create_user varchar2(42),
	latest_op_date varchar2(30)
);
create table gl_sum_type (
	sum_type_id varchar2(38) not null primary key,
	sum_type_code varchar2(42),
	sum_type_name varchar2(100),
	billtype_code varchar2(42)
);
create table gl_combination (
	comb_id varchar2(38) not null primary key,
	kind varchar2(10) not null,
	coa_id varchar2(38),
	elements varchar2(2000) not null
);
