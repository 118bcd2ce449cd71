package com.milatec.untax.planincome;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.util.List;

/** Test data of income plans and divides: printed, checked collections (one detail each) of a unit item of fund kind P03-MK01. */
class PlanIncomeData {

	static final GeneralDAO DAO = new GeneralDAO();

	/** A collection of unit P03-IEN01 (unit P03-EN01) with one detail of the money; returns the detail id. */
	static String collection(String id, String payer, String money) {
		DAO.executeBySql("merge into untax_unit_item (chr_id, ien_id, item_id, mk_id, isend, is_deleted) key (chr_id)"
				+ " values ('P12-UI01', 'P03-IEN01', 'P12-IT01', 'P03-MK01', 1, 0)");
		DAO.executeBySql("insert into untax_collection (chr_id, en_id, bill_no, payer, makedate, printflag, eraseflag, checkearne)"
				+ " values ('" + id + "', 'P03-IEN01', '" + id + "', '" + payer + "', '2026-01-10', 1, 0, 1)");
		DAO.executeBySql("insert into untax_collectiondetail (chr_id, main_id, unititem_id, incitemid, chargemoney)"
				+ " values ('" + id + "-D', '" + id + "', 'P12-UI01', 'P12-IT01', " + money + ")");
		return id + "-D";
	}

	/** The row of the page (element 1 of a paged answer) whose key holds the value, or null. */
	static XMLData find(List page, String key, String value) {
		List rows = (List) page.get(1);
		for (int i = 0; rows != null && i < rows.size(); i++) {
			if (value.equals(((XMLData) rows.get(i)).get(key)))
				return (XMLData) rows.get(i);
		}
		return null;
	}
}
