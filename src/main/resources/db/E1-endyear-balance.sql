-- Year-end balances (UI_EndYear_Main, BS_EndYear_BO's balance side).
-- The balance carried into this year: one row per bill range of last year's records, read from the
-- last year's tables through the year-end link (untax_endyear_dblink), business = the balance kind
-- (1 distribute, 2 putsale, 3 unit putsale, 4 receive, 5 instore, 6 dispatch, 7 accredit print,
-- 8 allow print, 9 finance instore), src_id/main_id = the last year's list row and record,
-- is_transfer for the next-year step.
create table if not exists untax_billyearbalance (
	chr_id varchar2(200) not null primary key,
	set_year number(18),
	business number(18),
	src_id varchar2(100),
	main_id varchar2(100),
	billserial_no varchar2(100),
	billkind varchar2(100),
	ien_id varchar2(100),
	user_id varchar2(100),
	region_id varchar2(100),
	printery_id varchar2(100),
	bgn_bill_no varchar2(100),
	end_bill_no varchar2(100),
	bill_num number(18),
	is_transfer number(18) default 0,
	create_date varchar2(30)
);
-- The year-end screen's tool bar buttons (Util.setButtonVisiable: query, carry over, to next year).
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400012001', '400012001', '查询');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400012002', '400012002', '结余结转');
merge into sys_action (action_id, action_code, action_name) key (action_id) values ('400012003', '400012003', '转下一年度');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('114001_search', '114001', '400012001', '查询');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('114001_over', '114001', '400012002', '结余结转');
merge into sys_button (button_id, module_id, action_id, button_name) key (button_id) values ('114001_next', '114001', '400012003', '转下一年度');
