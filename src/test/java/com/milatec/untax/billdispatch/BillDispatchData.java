package com.milatec.untax.billdispatch;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.util.List;

/** Data of the bill dispatch tests: a bill name with its price, printery, accredited print and free range. */
public class BillDispatchData {

	public static final GeneralDAO DAO = new GeneralDAO();

	/** Bill name P05-BN (8 digits, 50 a book, strict), accredited 00000001-00010000, all free. */
	public static void billName() {
		String[] sql = {
				"merge into untax_billprice (chr_id, chr_code, chr_name, price, measure, muls, is_deleted) key (chr_id)"
						+ " values ('P05-PR', 'P05PR', '调拨价', 10, '本', 50, 0)",
				"merge into untax_billprintery (chr_id, chr_code, chr_name, is_deleted) key (chr_id)"
						+ " values ('P05-PT', 'P05PT', '第五印刷厂', 0)",
				"merge into untax_billname (chr_id, chr_code, chr_name, bill_length, packnum, strict, is_deleted,"
						+ " dispatch_price_id) key (chr_id) values ('P05-BN', 'P05BN', '调拨收据', 8, 50, '1', 0, 'P05-PR')",
				"merge into untax_billaccreditprint_detail (chr_id, main_id, billtype_id, bgn_bill_no, end_bill_no,"
						+ " billterm, is_deleted) key (chr_id) values ('P05-AD', 'P05-AP', 'P05-BN', '00000001', '00010000',"
						+ " '2027-12-31', 0)",
				"merge into untax_billaccreditprint (chr_id, printery_id, is_deleted) key (chr_id)"
						+ " values ('P05-AP', 'P05-PT', 0)" };
		for (int i = 0; i < sql.length; i++)
			DAO.executeBySql(sql[i]);
		if (DAO.findBySql("select 1 from untax_billaccreditprint_area where billtype_id = 'P05-BN'").isEmpty())
			DAO.executeBySql("insert into untax_billaccreditprint_area (chr_id, rg_code, billtype_id, bgn_bill_no,"
					+ " end_bill_no, main_id, is_used, is_deleted, canusedate, printery_id, is_province)"
					+ " values ('P05-AA', '000000', 'P05-BN', '1', '10000', 'main', 0, 0, '2027-12-31', 'P05-PT', 0)");
	}

	/** A detail row of P05-BN as the edit grid holds it after the numbers are typed. */
	public static XMLData line(String bgn, String end) {
		XMLData line = new XMLData();
		line.put("untax_billname_id", "P05-BN");
		line.put("untax_billprice_id", "P05-PR");
		line.put("bgn_bill_no", bgn);
		line.put("end_bill_no", end);
		line.put("store_num", "100");
		line.put("booknum", "2");
		line.put("price", "10");
		line.put("money", "0.2");
		line.put("canusedate", "2027-12-31");
		line.put("printery_id", "P05-PT");
		line.put("is_province", "0");
		return line;
	}

	/** The first value of a one-column query. */
	public static String value(String sql) {
		List rows = DAO.findBySql(sql);
		return rows.isEmpty() ? null : String.valueOf(((XMLData) rows.get(0)).values().iterator().next());
	}

	/** The row whose key has this value, or null. */
	public static XMLData find(List rows, String key, String value) {
		for (int i = 0; rows != null && i < rows.size(); i++)
			if (value.equals(((XMLData) rows.get(i)).get(key)))
				return (XMLData) rows.get(i);
		return null;
	}
}
