-- Interfaces and background work (bank services, data exchange and auto-check timers, the
-- socket client). Tables other parts may also make are created only if missing.

-- which exchange user a bank sends as (BS_BankInterface_BO.getBankcodeFromUsercode)
create table if not exists untax_exc_usertobank (
	user_code varchar2(42) not null,
	bank_code varchar2(42) not null,
	bank_name varchar2(200)
);
-- which exchange user a unit sends as (DataExchangeBO.Exc820601/Exc820691), and the agency code
-- its files are headed with (BS_UnitInterface_BO.getagencyCode)
create table if not exists untax_exc_unittouser (
	unit_code varchar2(42) not null,
	user_code varchar2(42),
	agency_code varchar2(42)
);
-- what the finance side sends to the units (BS_UnitInterface_BO.getSendUnitCollection)
create view if not exists vw_untax_unit_collection as select * from untax_collection;
-- exchange files that failed to parse (BS_BankInterface_BO.recordErrHis)
create table if not exists untax_exc_fileparse_err (
	exc_type number(2),
	data_url varchar2(500),
	data_type varchar2(20),
	send_usercode varchar2(42),
	err_text varchar2(2000),
	occur_date varchar2(30)
);
-- the number a sent exchange file's name starts with when untax_sendfile_sequences is 1 (BS_BankInterface_BO.getFileNo)
create sequence if not exists seq_untax_sendfile start with 1;
-- the bank hosts the socket client trades with (SocketInterface.getSocketInfo)
create table if not exists untax_bk_ip (
	bank_code varchar2(42) not null primary key,
	bank_ip varchar2(100),
	bank_port varchar2(10)
);
-- which 820201 history rows went on to the units (DataExchangeBO.Exc820691, BS_UnitInterface_BO)
alter table untax_bank_checkhistory add column if not exists unit_sendflag number(18) default 0;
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
-- the bills a bank asks for (1401 by bill, 1403 by notice, 1425 the paid ones it checks): views the bank services also read
create view if not exists vw_untax_rt_collection as
	select c.*, b.chr_code billtype_code, r.chr_code req_billtype_code, e.chr_code ien_code,
		(select sum(d.chargemoney) from untax_collectiondetail d where d.main_id = c.chr_id) bill_money
	from untax_collection c left join untax_billname b on b.chr_id = c.billtype_id
		left join untax_billname r on r.chr_id = c.req_billtype_id left join ele_income_enterprise e on e.chr_id = c.en_id
	where c.is_deleted = 0;
create view if not exists vw_untax_rt_collectiondetail as
	select d.*, i.chr_code incitem_code, i.chr_name incitem_name from untax_collectiondetail d left join untax_item i on i.chr_id = d.incitemid;
create view if not exists vw_untax_rt_checkreturn as
	select c.chr_id, c.set_year, c.billtype_id, c.bill_no, c.receiveraccount, c.consignee_en_id, c.bank_indate, c.checkearne,
		(select sum(d.chargemoney) from untax_collectiondetail d where d.main_id = c.chr_id) collectmoney
	from untax_collection c where c.is_deleted = 0 and c.payflag = 1;
-- the other replies: 1401/1403 bill and its details, 1425 paid bills, 1432 bill types, 1433 pay modes,
-- 1434 receiving accounts, 1435 income items, 1436 consigning units (a unit consigns itself)
merge into untax_rt_msg_field (msg_kind, return_type, field_code) key (msg_kind, return_type, field_code) values
	('1401', '20', 'chr_id'), ('1401', '20', 'billtype_code'), ('1401', '20', 'bill_no'), ('1401', '20', 'verify_no'),
	('1401', '20', 'ien_code'), ('1401', '20', 'payer'), ('1401', '20', 'receiver'), ('1401', '20', 'receiveraccount'),
	('1401', '20', 'receiverbank'), ('1401', '20', 'makedate'), ('1401', '20', 'bill_money'), ('1401', '20', 'set_year'),
	('1403', '20', 'chr_id'), ('1403', '20', 'req_billtype_code'), ('1403', '20', 'req_bill_no'), ('1403', '20', 'billtype_code'),
	('1403', '20', 'bill_no'), ('1403', '20', 'ien_code'), ('1403', '20', 'payer'), ('1403', '20', 'receiver'),
	('1403', '20', 'receiveraccount'), ('1403', '20', 'receiverbank'), ('1403', '20', 'bill_money'), ('1403', '20', 'set_year'),
	('1401', '21', 'chr_id'), ('1401', '21', 'main_id'), ('1401', '21', 'incitem_code'), ('1401', '21', 'incitem_name'),
	('1401', '21', 'measure'), ('1401', '21', 'chargenum'), ('1401', '21', 'chargestandard'), ('1401', '21', 'chargemoney'),
	('1403', '21', 'chr_id'), ('1403', '21', 'main_id'), ('1403', '21', 'incitem_code'), ('1403', '21', 'incitem_name'),
	('1403', '21', 'measure'), ('1403', '21', 'chargenum'), ('1403', '21', 'chargestandard'), ('1403', '21', 'chargemoney'),
	('1425', '31', 'chr_id'), ('1425', '31', 'billtype_id'), ('1425', '31', 'bill_no'), ('1425', '31', 'bank_indate'), ('1425', '31', 'collectmoney'),
	('1432', '20', 'ien_code'), ('1432', '20', 'consign_ien_code'), ('1432', '20', 'billtype_code'), ('1432', '20', 'billtype_name'),
	('1433', '20', 'pm_code'), ('1433', '20', 'pm_name'), ('1433', '20', 'set_year'),
	('1434', '20', 'ien_code'), ('1434', '20', 'consign_ien_code'), ('1434', '20', 'receiveraccount'), ('1434', '20', 'receiver'),
	('1435', '20', 'ien_code'), ('1435', '20', 'consign_ien_code'), ('1435', '20', 'receiveraccount'), ('1435', '20', 'in_bis_code'), ('1435', '20', 'in_bis_name'),
	('1436', '20', 'ien_code'), ('1436', '20', 'consign_ien_code'), ('1436', '20', 'consign_ien_name'), ('1436', '20', 'set_year');
merge into untax_rt_msg_sql (msg_kind, return_type, sql_text) key (msg_kind, return_type) values
	('1401', '20', 'vw_untax_rt_collection'), ('1401', '21', 'vw_untax_rt_collectiondetail'),
	('1403', '20', 'vw_untax_rt_collection'), ('1403', '21', 'vw_untax_rt_collectiondetail'),
	('1425', '31', 'vw_untax_rt_checkreturn'),
	('1432', '20', 'select distinct e.chr_code ien_code, e.chr_code consign_ien_code, b.chr_code billtype_code, b.chr_name billtype_name from untax_unit_item u join untax_unititem_billform f on f.main_id = u.chr_id join untax_billname b on b.chr_id = f.billtype_id join ele_income_enterprise e on e.chr_id = u.ien_id where u.is_deleted = 0'),
	('1433', '20', 'select chr_code pm_code, chr_name pm_name, set_year from ele_untaxpaymode where is_deleted = 0'),
	('1434', '20', 'select distinct e.chr_code ien_code, e.chr_code consign_ien_code, a.account receiveraccount, a.account_name receiver from untax_unit_item u join untax_unititem_bank a on a.main_id = u.chr_id join ele_income_enterprise e on e.chr_id = u.ien_id where u.is_deleted = 0'),
	('1435', '20', 'select distinct e.chr_code ien_code, e.chr_code consign_ien_code, a.account receiveraccount, i.chr_code in_bis_code, i.chr_name in_bis_name from untax_unit_item u join untax_unititem_bank a on a.main_id = u.chr_id join untax_item i on i.chr_id = u.item_id join ele_income_enterprise e on e.chr_id = u.ien_id where u.is_deleted = 0'),
	('1436', '20', 'select chr_code ien_code, chr_code consign_ien_code, chr_name consign_ien_name, set_year from ele_income_enterprise where is_deleted = 0');

-- where exchange and bank message copies are kept (relative to the working folder)
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_exchange_path', '交换文件目录', 'exchange');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_automatic_chkdiv', '是否自动核收', '0');
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_auto_counttime', '自动核收时长(小时)', '1');

-- columns the auto-check (BS_CheckDivide_BO.checkEarne) reads
alter table untax_plandivide_detail add column if not exists cmt_flag number(18) default 0;
