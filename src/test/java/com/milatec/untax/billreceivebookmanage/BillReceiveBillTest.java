/*
 * Checks that bills saved on an audited certificate keep a running total, that number ranges of
 * one bill name are tested for overlap, and that a rectified certificate blocks the bill screen's
 * add and modify actions. Certificates, the BO and the panel helpers come from
 * CetificateTestSupport.
 */
package com.milatec.untax.billreceivebookmanage;

import static com.milatec.untax.billreceivebookmanage.CetificateTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.XMLData;
import com.milatec.untax.billreceivebookmanage.ui.UI_BillReceiveBill_Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Bills on a certificate through the BO of UI_BillReciveBill_Modify and the module's actions. */
public class BillReceiveBillTest {

	/**
	 * Builds one bill row for bill name P08-BN1 with its number range and amount; the amount is
	 * what accum_amount adds up.
	 */
	private static XMLData bill(String bgn, String end, String amount) {
		XMLData d = new XMLData();
		d.put("untax_billname_id", "P08-BN1");
		d.put("get_date", "2026-02-01");
		d.put("bgn_bill_no", bgn);
		d.put("end_bill_no", end);
		d.put("amount", amount);
		return d;
	}

	@Test
	public void billsAccumulateAndRangesMayNotOverlap() throws Exception {
		certificate("P08-C5", "P08-EN2", "8020005");
		BO.auditCetificate("P08-C5", "1");
		HashMap main = new HashMap();
		main.put("chr_id", "P08-C5");
		main.put("book_no", "8020005");
		List rows = new ArrayList();
		rows.add(bill("0000001", "0000100", "2"));
		rows.add(bill("0000101", "0000250", "3"));
		// Rows are saved in list order, so accum_amount is cumulative: 2, then 2 + 3 = 5, with
		// cur_row 2 on the second row.
		BO.createBillInfo(main, rows);

		List saved = BO.findCetificateBillByCetificateID("P08-C5");
		assertEquals(2, saved.size());
		assertEquals("2", ((XMLData) saved.get(0)).get("accum_amount"));
		assertEquals("5", ((XMLData) saved.get(1)).get("accum_amount"));
		assertEquals("2", ((XMLData) saved.get(1)).get("cur_row"));
		// 0000090-0000120 overlaps the saved 0000001-0000100, while 0000251-0000300 starts after
		// the last saved end, 0000250.
		assertTrue(BO.verdictAreaIsUsed("0000090", "0000120", null, "P08-BN1", "untax_billreceivebill "));
		assertFalse(BO.verdictAreaIsUsed("0000251", "0000300", null, "P08-BN1", "untax_billreceivebill "));
	}

	@Test
	public void aRectifiedCertificateTakesNoBills() throws Exception {
		unit("P08-T3");
		certificate("P08-C6", "P08-T3", "8930006");
		BO.auditCetificate("P08-C6", "1");
		BO.Rectify("P08-C6", "1");
		UI_BillReceiveBill_Main p = (UI_BillReceiveBill_Main) open(new UI_BillReceiveBill_Main(), "108003");
		check(p.itemListPanel, new String[] { "P08-C6" });
		assertEquals(1, p.itemListPanel.getSelectedDataByCheckBox().size());
		// the action stops at the rectify check: no dialog opens (headless it would throw)
		press(p, "增加");
		press(p, "修改");
		// Rectify is set back to 0 so that later lists show the certificate as not rectified.
		BO.Rectify("P08-C6", "0");
	}
}
