package com.milatec.untax.billinstoremanage;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.util.List;

/** Rows the bill in-store tests start from: a bill name of 8-digit numbers, 100 a book, and its ranges. */
class BillInStoreData {

	static final GeneralDAO DAO = new GeneralDAO();

	static final String[] ALL = { "000", "001", "002", "004" };

	/** A bill name (strict 0) with a price, once per id. */
	static void billName(String id) {
		if (!DAO.findBySql("select 1 from untax_billname where chr_id = ?", new Object[] { id }).isEmpty())
			return;
		DAO.executeBySql("insert into untax_billprice (chr_id, chr_code, chr_name, price, measure, muls, is_deleted) values (?, ?, ?, 50, '本', 100, 0)",
				new Object[] { id + "-PR", id, id });
		DAO.executeBySql("insert into untax_billname (chr_id, chr_code, chr_name, billkind, bill_length, packnum, strict, is_deleted, enabled, is_leaf,"
				+ " instore_price_id, receive_price_id, putsale_price_id, distribute_price_id) values (?, ?, ?, 'BK001001', 8, 100, '0', 0, 1, 1, ?, ?, ?, ?)",
				new Object[] { id, id, "票据" + id, id + "-PR", id + "-PR", id + "-PR", id + "-PR" });
	}

	/** The accredited printing of bills 1 to 1000 of a bill name, usable until 2099-12-31. */
	static void accredit(String billName) {
		DAO.executeBySql("insert into untax_billaccreditprint_detail (chr_id, main_id, billtype_id, bgn_bill_no, end_bill_no, billterm, is_finance, is_deleted)"
				+ " values (?, 'P06-AP', ?, '00000001', '00001000', '2099-12-31', 0, 0)", new Object[] { billName + "-AP", billName });
	}

	/** A range of a step's area table (bill numbers as numbers). */
	static void area(String table, String id, String billName, long bgn, long end, String enId, String userId) {
		DAO.executeBySql("insert into " + table + " (chr_id, rg_code, billtype_id, bgn_bill_no, end_bill_no, main_id, is_used, is_deleted, en_id, user_id, canusedate)"
				+ " values (?, '000000', ?, ?, ?, 'main', 0, 0, ?, ?, '2099-12-31')", new Object[] { id, billName, new Long(bgn), new Long(end), enId, userId });
	}

	/** A detail row of an application: numbers padded to 8 digits, 100 bills a book. */
	static XMLData line(String billName, String bgn, String end) {
		XMLData row = new XMLData();
		row.put("untax_billname_id", billName);
		row.put("untax_billprice_id", billName + "-PR");
		row.put("bgn_bill_no", bgn);
		row.put("end_bill_no", end);
		long n = Long.parseLong(end) - Long.parseLong(bgn) + 1;
		row.put("store_num", "" + n);
		row.put("booknum", "" + n / 100);
		row.put("price", "50");
		row.put("canusedate", "");
		return row;
	}

	/** The unused ranges of an area table for a bill name, as "bgn-end" in number order. */
	static String free(String table, String billName) {
		List rows = DAO.findBySql("select bgn_bill_no, end_bill_no from " + table
				+ " where billtype_id = ? and is_used = 0 and is_deleted = 0 order by bgn_bill_no", new Object[] { billName });
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			XMLData r = (XMLData) rows.get(i);
			sb.append(i == 0 ? "" : ",").append(r.get("bgn_bill_no")).append("-").append(r.get("end_bill_no"));
		}
		return sb.toString();
	}

	static String status(String id) {
		List rows = DAO.findBySql("select status_code from sys_wf_current_tasks where entity_id = ? union all"
				+ " select status_code from sys_wf_end_tasks where entity_id = ?", new Object[] { id, id });
		return rows.isEmpty() ? null : (String) ((XMLData) rows.get(0)).get("status_code");
	}
}
