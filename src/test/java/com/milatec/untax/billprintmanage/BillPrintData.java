/*
 * Seeds shared reference rows when the class first loads and gives the tests two small helpers.
 * The static block runs merge statements keyed on chr_id, so a second run in the same database
 * updates the same rows instead of adding duplicates. value reads one column from a query, and
 * data builds an XMLData from key/value pairs.
 */
package com.milatec.untax.billprintmanage;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.util.List;

/** Rows the bill printing tests start from: a printery, a print price and two bill names (50 and 100 to a book). */
public class BillPrintData {

	/**
	 * One DAO serves both the static seeding and value, so every query the tests make through
	 * value runs against the seeded tables.
	 */
	public static final GeneralDAO DAO = new GeneralDAO();

	public static final String BILL = "P04BN1", PRINTERY = "P04PR1";

	static {
		DAO.executeBySql("merge into untax_billprintery (chr_id, chr_code, chr_name, is_deleted) key (chr_id)"
				+ " values ('P04PR1', 'P04-01', '第一印刷厂', 0)");
		DAO.executeBySql("merge into untax_billprice (chr_id, chr_code, chr_name, price, measure, is_deleted) key (chr_id)"
				+ " values ('P04PC1', 'P04-01', '印制单价', 5, '本', 0)");
		DAO.executeBySql("merge into untax_billname (chr_id, chr_code, chr_name, bill_length, verify_length, packnum,"
				+ " printery_id, print_price_id, billkind, end_date, canusemonths, is_deleted) key (chr_id)"
				+ " values ('P04BN1', 'P04-01', '非税收入一般缴款书', 8, 0, 50, 'P04PR1', 'P04PC1', 'BK001001', '2030-12-31', 12, 0)");
		// The second bill name is seeded without a price id, end date or billkind, so only the
		// listed columns get values.
		DAO.executeBySql("merge into untax_billname (chr_id, chr_code, chr_name, bill_length, verify_length, packnum, printery_id, is_deleted)"
				+ " key (chr_id) values ('P04BN2', 'P04-02', '非税收入通用票据', 10, 0, 100, 'P04PR1', 0)");
	}

	/** The first value of column in the rows of sql. */
	public static String value(String sql, String column) {
		List rows = DAO.findBySql(sql);
		// Only the first row counts. An empty result gives null, and the value is cast to String,
		// so a non-string column would throw ClassCastException.
		return rows.isEmpty() ? null : (String) ((XMLData) rows.get(0)).get(column);
	}

	public static XMLData data(String[] pairs) {
		XMLData data = new XMLData();
		// Walks the array two at a time as key then value. A trailing key with no partner is
		// dropped: {"a","1","b"} puts only a=1.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			data.put(pairs[i], pairs[i + 1]);
		return data;
	}
}
