/*
 * Seeds one bill type and three paid collections, each with one detail line, then runs the
 * auto-check server bean and reads back which collections had checkearne set. Every setup
 * statement is a merge keyed on chr_id, so a rerun overwrites the same rows instead of adding
 * copies. The bean's setBankInterface is called before QryAutoCheckCollection, and the assertion
 * expects exactly the two rows seeded with check_flag 1 to end with checkearne 1.
 */
package com.milatec.untax.interfacemanage;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.util.DataAutoCheckBO;

import java.util.List;

import org.junit.Test;

/** The auto-check timer's work (server bean UnTax.DataAutoCheckTimer_Service): checked payments are marked earned. */
public class AutoCheckTest {

	@Test
	public void checkedPaymentsAreEarned() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		dao.executeBySql("merge into untax_billname (chr_id, chr_code, chr_name, is_deleted) key (chr_id) values ('P11-BN', 'P11', '缴款书', 0)");
		// The receiver account is the first row of the view, so the view must hold at least one
		// row or get(0) throws.
		String account = (String) ((XMLData) dao.findBySql("select chr_id from vw_untax_receiveraccount").get(0)).get("chr_id");
		for (int i = 1; i <= 3; i++) {
			// check_flag is 1 for i = 1 and 2 and 0 for i = 3, while checkearne starts at 0 for
			// all three; bill_no becomes 00011, 00012 and 00013.
			dao.executeBySql("merge into untax_collection (chr_id, set_year, rg_code, billtype_id, bill_no, receiverid, consign_en_id, payflag,"
					+ " check_flag, checkearne, is_deleted, eraseflag) key (chr_id) values ('P11-AC" + i + "', 2026, '000000', 'P11-BN', '0001"
					+ i + "', '" + account + "', 'P11-IEN1', 1, " + (i < 3 ? 1 : 0) + ", 0, 0, 0)");
			// chargemoney is i * 10, giving 10, 20 and 30.
			dao.executeBySql("merge into untax_collectiondetail (chr_id, main_id, incitemid, unititem_id, chargemoney) key (chr_id) values ('P11-ACD"
					+ i + "', 'P11-AC" + i + "', 'P11-ITEM', 'P11-UI', " + (i * 10) + ")");
		}
		DataAutoCheckBO bo = (DataAutoCheckBO) SessionUtil.getServerBean("UnTax.DataAutoCheckTimer_Service");
		bo.setBankInterface();
		bo.QryAutoCheckCollection();
		// Ordering by chr_id puts P11-AC1, P11-AC2 and P11-AC3 at positions 0, 1 and 2.
		List rows = dao.findBySql("select chr_id, checkearne from untax_collection where chr_id like 'P11-AC%' order by chr_id");
		// All three flags go into one string, so a failure shows the whole pattern at once.
		assertEquals("[1, 1, 0]", "[" + ((XMLData) rows.get(0)).get("checkearne") + ", " + ((XMLData) rows.get(1)).get("checkearne")
				+ ", " + ((XMLData) rows.get(2)).get("checkearne") + "]");
	}
}
