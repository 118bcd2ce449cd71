-- Bill base info, system settings, bill public management: the tables their SQL reads
-- and writes, and the bill kind element codes a first start needs.

-- Bill kinds (element): the bill name screen chooses one, BS_BillName_BO filters by its tree.
create table ele_billkind (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(100),
	level_num number(2),
	is_leaf number(1),
	enabled number(1) default 1,
	is_deleted number(1) default 0,
	parent_id varchar2(100),
	chr_id1 varchar2(100),
	chr_id2 varchar2(100),
	chr_id3 varchar2(100),
	chr_id4 varchar2(100),
	chr_id5 varchar2(100),
	chr_code1 varchar2(42),
	chr_code2 varchar2(42),
	chr_code3 varchar2(42),
	chr_code4 varchar2(42),
	chr_code5 varchar2(42),
	set_year number(4),
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30)
);

insert into ele_billkind (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, parent_id, chr_id1, chr_code1) values ('BK001', '001', '001', '非税收入票据', 1, 0, null, 'BK001', '001');
insert into ele_billkind (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, parent_id, chr_id1, chr_id2, chr_code1, chr_code2) values ('BK001001', '001001', '001001', '非税收入一般缴款书', 2, 1, 'BK001', 'BK001', 'BK001001', '001', '001001');
insert into ele_billkind (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, parent_id, chr_id1, chr_id2, chr_code1, chr_code2) values ('BK001002', '001002', '001002', '非税收入通用票据', 2, 1, 'BK001', 'BK001', 'BK001002', '001', '001002');
insert into ele_billkind (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, parent_id, chr_id1, chr_code1) values ('BK002', '002', '002', '行政事业性收费票据', 1, 1, null, 'BK002', '002');
insert into ele_billkind (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf, parent_id, chr_id1, chr_code1) values ('BK003', '003', '003', '其他财政票据', 1, 1, null, 'BK003', '003');

-- Income items (element): the bill name screen refers to one in its incitemid field.
create table ele_income_item (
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
	rg_code varchar2(42),
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30)
);

-- Bill kinds as BS_BillPubManage_BO.BillIsCheckDate reads them (chr_id, chr_code).
create table untax_billkind (
	chr_id varchar2(100) not null primary key,
	chr_code varchar2(42),
	chr_name varchar2(100)
);

-- Printeries (BS_BillPrintery_BO).
create table untax_billprintery (
	chr_id varchar2(100) not null primary key,
	set_year number(4),
	rg_code varchar2(42),
	chr_code varchar2(42),
	disp_code varchar2(42),
	chr_name varchar2(100),
	level_num number(2),
	is_leaf number(1),
	enabled number(1),
	is_deleted number(1) default 0,
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	chr_code1 varchar2(42),
	chr_code2 varchar2(42),
	chr_code3 varchar2(42),
	chr_code4 varchar2(42),
	chr_code5 varchar2(42),
	chr_id1 varchar2(100),
	chr_id2 varchar2(100),
	chr_id3 varchar2(100),
	chr_id4 varchar2(100),
	chr_id5 varchar2(100),
	parent_id varchar2(100),
	linkman varchar2(60),
	linktel varchar2(60),
	corporation varchar2(60),
	corporationtel varchar2(60),
	postcode varchar2(20),
	address varchar2(200),
	remark varchar2(500)
);

-- Bill prices (BS_BillPrice_BO): the bill name screen refers to them in its *_price_id fields.
create table untax_billprice (
	chr_id varchar2(100) not null primary key,
	set_year number(4),
	rg_code varchar2(42),
	chr_code varchar2(42),
	chr_name varchar2(100),
	price number(18,2),
	billtype_id varchar2(100),
	measure varchar2(20),
	muls number(10),
	remark varchar2(500),
	level_num number(2),
	is_leaf number(1),
	enabled number(1),
	is_deleted number(1) default 0,
	create_date varchar2(30),
	create_user varchar2(42),
	latest_op_date varchar2(30),
	latest_op_user varchar2(42),
	last_ver varchar2(30),
	chr_id1 varchar2(100),
	chr_id2 varchar2(100),
	chr_id3 varchar2(100),
	chr_id4 varchar2(100),
	chr_id5 varchar2(100),
	parent_id varchar2(100)
);

-- Bill names (styles): the columns of mappingfiles/untax/UntaxBillname.hbm.xml.
create table untax_billname (
	chr_id varchar2(100) not null primary key,
	set_year number(18),
	chr_code varchar2(100),
	disp_code varchar2(100),
	chr_name varchar2(500),
	create_date varchar2(100),
	latest_op_date varchar2(100),
	rg_code varchar2(100),
	parent_id varchar2(100),
	level_num number(18),
	is_leaf number(18),
	enabled number(18),
	is_deleted number(18),
	parentvalue varchar2(100),
	billkind varchar2(100),
	prickle varchar2(100),
	unit_number number(18),
	unit_couplet number(18),
	direct number(18),
	usage_way varchar2(100),
	bill_value number(20,6),
	bill_length number(18),
	verify_length number(18),
	stock_upper number(18),
	stock_lower number(18),
	strict varchar2(100),
	remark varchar2(500),
	inforows number(18),
	track varchar2(100),
	ration varchar2(100),
	last_ver varchar2(100),
	report_id varchar2(100),
	end_date varchar2(100),
	printery_id varchar2(100),
	print_price_id varchar2(100),
	finance_price_id varchar2(100),
	dispatch_price_id varchar2(100),
	instore_price_id varchar2(100),
	receive_price_id varchar2(100),
	putsale_price_id varchar2(100),
	distribute_price_id varchar2(100),
	packnum number(18),
	canusemonths number(18),
	billspec varchar2(100),
	incitemid varchar2(100),
	isnotice varchar2(100),
	ismanage varchar2(100)
);

-- The managing region that BS_BillName_BO.judgeBillToChange compares a managed (ismanage) bill name's region with.
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_manage_rgcode', '票据管理区划', '000000');

-- The bill names as the element source UNTAX_BILLTYPE that the screens hand to FTreeAssistInput.setSource.
create view ele_untax_billtype as select * from untax_billname where is_deleted = 0;

-- Yearly bank connection settings (BS_SystemSet_BO inserts by position in this column order).
create table untax_systemset (
	set_year varchar2(4) not null primary key,
	bank_connecttype varchar2(2),
	bank_autosend varchar2(1),
	bank_autoreceive varchar2(1)
);

-- Tables of the dispatch and put-sale scripts that BS_BillName_BO reads to tell whether a bill name is in use
-- (the two lists with the columns of UntaxBillDispatchList / UntaxBillputsaleList.hbm.xml).
create table untax_billdispatch_list (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billname_id varchar2(100),
	untax_billprice_id varchar2(100),
	measure varchar2(100),
	muls varchar2(100),
	price varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	store_num number(18),
	remark varchar2(500),
	is_deleted number(18),
	money number(20,6),
	booknum number(18),
	printery_id varchar2(100),
	is_province number(18)
);

create table untax_0_billputsale_list (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	untax_billname_id varchar2(100),
	untax_billprice_id varchar2(100),
	measure varchar2(100),
	muls varchar2(100),
	price varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	store_num number(18),
	remark varchar2(500),
	is_deleted number(18),
	money number(20,6),
	booknum number(18),
	isdisten number(18),
	fromid varchar2(500)
);

create table untax_billallowprint_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	billtype_id varchar2(100)
);

create table untax_billaccreditprint (
	chr_id varchar2(100) not null primary key,
	printery_id varchar2(100)
);

create table untax_billaccreditprint_detail (
	chr_id varchar2(100) not null primary key,
	main_id varchar2(100),
	billtype_id varchar2(100),
	bgn_bill_no varchar2(60),
	end_bill_no varchar2(60),
	billterm varchar2(30),
	is_finance number(1),
	is_deleted number(1) default 0
);
