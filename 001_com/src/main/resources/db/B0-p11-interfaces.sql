-- p11: interfaces and background work (bank services, data exchange and auto-check timers, the
-- socket client). Tables other parts may also make are created only if missing.

-- which exchange user a bank sends as (BS_BankInterface_BO.getBankcodeFromUsercode)
create table if not exists untax_exc_usertobank (
	user_code varchar2(42) not null,
	bank_code varchar2(42) not null,
	bank_name varchar2(200)
);
-- which exchange user a unit sends as (DataExchangeBO.Exc820601/Exc820691)
create table if not exists untax_exc_unittouser (
	unit_code varchar2(42) not null,
	user_code varchar2(42)
);
-- exchange files that failed to parse (BS_BankInterface_BO.recordErrHis)
create table if not exists untax_exc_fileparse_err (
	exc_type number(2),
	data_url varchar2(500),
	data_type varchar2(20),
	send_usercode varchar2(42),
	err_text varchar2(2000),
	occur_date varchar2(30)
);
-- the bank hosts the socket client trades with (SocketInterface.getSocketInfo)
create table if not exists untax_bk_ip (
	bank_code varchar2(42) not null primary key,
	bank_ip varchar2(100),
	bank_port varchar2(10)
);
-- the fields and the SQL of each reply to a bank's request (BS_BankService_BO.getMsgField)
create table if not exists untax_rt_msg_field (
	msg_kind varchar2(10) not null,
	return_type varchar2(2) not null,
	field_code varchar2(100) not null,
	exclude_banks varchar2(500)
);
create table if not exists untax_rt_msg_sql (
	msg_kind varchar2(10) not null,
	return_type varchar2(2) not null,
	sql_text varchar2(4000)
);
-- 1431 income unit information: one row per income unit code
insert into untax_rt_msg_field (msg_kind, return_type, field_code) select '1431', '20', 'ien_code' from dual
	where not exists (select 1 from untax_rt_msg_field where msg_kind = '1431' and field_code = 'ien_code');
insert into untax_rt_msg_field (msg_kind, return_type, field_code) select '1431', '20', 'ien_name' from dual
	where not exists (select 1 from untax_rt_msg_field where msg_kind = '1431' and field_code = 'ien_name');
insert into untax_rt_msg_field (msg_kind, return_type, field_code) select '1431', '20', 'set_year' from dual
	where not exists (select 1 from untax_rt_msg_field where msg_kind = '1431' and field_code = 'set_year');
insert into untax_rt_msg_sql (msg_kind, return_type, sql_text) select '1431', '20',
	'select chr_code ien_code, chr_name ien_name, set_year from ele_income_enterprise where is_deleted = 0' from dual
	where not exists (select 1 from untax_rt_msg_sql where msg_kind = '1431' and return_type = '20');

-- where exchange and bank message copies are kept (relative to the working folder)
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_exchange_path', '交换文件目录', 'exchange');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_automatic_chkdiv', '是否自动核收', '0');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_auto_counttime', '自动核收时长(小时)', '1');

-- columns the auto-check (BS_CheckDivide_BO.checkEarne) reads
alter table untax_plandivide_detail add column if not exists cmt_flag number(18) default 0;
