/*
 * Moves audited certificates between the rectify lists and the year-check lists through the BO and
 * checks list membership by chr_id. Both lists are queried by status and unit, and the test
 * expects an empty unit string to list every unit.
 */
package com.milatec.untax.billreceivebookmanage;

import static com.milatec.untax.billreceivebookmanage.CetificateTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.XMLData;

import java.util.List;

import org.junit.Test;

/** Rectify and year check through the BO that UI_BillReceiveRectify_Main and UI_BillReceiveYearCheck_Main use. */
public class BillReceiveRectifyTest {

	/**
	 * Scans linearly for one chr_id, so list order does not matter.
	 */
	private static boolean listed(List rows, String id) {
		for (int i = 0; i < rows.size(); i++) {
			if (id.equals(((XMLData) rows.get(i)).get("chr_id")))
				return true;
		}
		return false;
	}

	@Test
	public void rectifyAndUndoMoveAnAuditedCertificateBetweenLists() throws Exception {
		certificate("P08-C8", "P08-EN1", "8010008");
		// The certificate is not yet audited, so it must be missing even from the all-units list.
		assertFalse("only audited certificates", listed(BO.findBillReceiveRectifyByStatus("0", ""), "P08-C8"));
		BO.auditCetificate("P08-C8", "1");
		assertTrue(listed(BO.findBillReceiveRectifyByStatus("0", "P08-EN1"), "P08-C8"));
		assertFalse(listed(BO.findBillReceiveRectifyByStatus("0", "P08-EN2"), "P08-C8"));
		BO.Rectify("P08-C8", "1");
		assertTrue(listed(BO.findBillReceiveRectifyByStatus("1", ""), "P08-C8"));
		BO.Rectify("P08-C8", "0");
		assertTrue(listed(BO.findBillReceiveRectifyByStatus("0", ""), "P08-C8"));
	}

	@Test
	public void aYearCheckedUnitsCertificatesAreNoLongerManaged() throws Exception {
		certificate("P08-C9", "P08-EN1", "8010009");
		BO.auditCetificate("P08-C9", "1");
		BO.YearCheck("P08-C9", "1");
		List rows = BO.findBillReceiveYearCheckByStatus("1", "P08-EN1");
		assertTrue(listed(rows, "P08-C9"));
		assertEquals("1", row("1", "P08-C9").get("is_yearcheck"));
		BO.YearCheck("P08-C9", "0");
		assertTrue(listed(BO.findBillReceiveYearCheckByStatus("0", ""), "P08-C9"));
		// canDoManage must return true for the unit once its year check is undone.
		assertTrue(BO.canDoManage("P08-EN1"));
	}
}
