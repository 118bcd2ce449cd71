-- Year end (carry over, no-source year end) and unit payment notices.
-- The tables these screens read (untax_nosource, untax_collection, untax_collectiondetail,
-- untax_collection_gather, untax_collection_billallot, ...) are created by earlier scripts.
-- The link name the year end puts after "@" in its SQL (the DAO drops the link: one database here).
merge into sys_userpara (chr_code, chr_name, chr_value) key (chr_code) values ('untax_endyear_dblink', '年结数据库链接', 'UNTAX_LASTYEAR');
-- A notice bill form (isnotice=1) for the unit notice dialogs, allowed for 90-collection's unit item (P09-UI01), and its numbers handed to the user.
merge into untax_billname (chr_id, set_year, chr_code, disp_code, chr_name, level_num, is_leaf, enabled, is_deleted, bill_length, verify_length, report_id, isnotice, direct, inforows, strict, rg_code, ismanage, billkind, packnum, unit_number, unit_couplet, bill_value, stock_upper, stock_lower, canusemonths) key (chr_id)
	values ('P14-BN01', 2026, 'P1401', 'P1401', '非税收入缴款通知单', 1, 1, 1, 0, 8, 0, 'P09-R01', '1', 0, 5, '1', '000000', '0', 'BK001', 50, 0, 3, 0, 10000, 100, 24);
merge into untax_unititem_billform (chr_id, main_id, billtype_id, order_num) key (chr_id) values ('P14-UB01', 'P09-UI01', 'P14-BN01', 2);
merge into untax_0_billdistribute (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id, billdistributer, distribute_date, isend, create_user) key (chr_id)
	values ('P14-BD01', 2026, 0, '000000', 'P14-0001', 'P09-IEN01', '1001', '2026-01-01', 1, '1001');
merge into untax_0_billdistribute_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted, is_use_over) key (chr_id)
	values ('P14-BDL01', 'P14-BD01', 'P14-BN01', '00001001', '00001999', 999, 0, 0);
