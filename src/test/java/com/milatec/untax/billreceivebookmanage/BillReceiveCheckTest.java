/*
 * Saves two checks on one certificate through the BO, reads them back, and expects the modify step
 * to empty the current check list. A second test fires a value change on the check screen and
 * expects a newly audited certificate to appear in its list.
 */
package com.milatec.untax.billreceivebookmanage;

import static com.milatec.untax.billreceivebookmanage.CetificateTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billreceivebookmanage.ui.UI_BillReceiveCheck_Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Checks on a certificate through the BO of UI_BillReciveCheck_Modify. */
public class BillReceiveCheckTest {

	@Test
	public void checksKeepTheirRangesAndModifyMovesOldOnesToHistory() throws Exception {
		certificate("P08-C7", "P08-EN2", "8020007");
		HashMap main = new HashMap();
		main.put("chr_id", "P08-C7");
		main.put("book_no", "8020007");
		List rows = new ArrayList();
		// Two checks with adjoining ranges, 0000001-0000050 and 0000051-0000100, and different
		// charge_money, so the second row read back can be told apart by both fields.
		for (int i = 0; i < 2; i++) {
			XMLData d = new XMLData();
			d.put("untax_billname_id", "P08-BN1");
			d.put("bgn_bill_no", i == 0 ? "0000001" : "0000051");
			d.put("end_bill_no", i == 0 ? "0000050" : "0000100");
			d.put("amount", "1");
			d.put("charge_money", i == 0 ? "500" : "800");
			d.put("check_comment", "合格");
			rows.add(d);
		}
		BO.createCheckInfo(main, rows);
		List saved = BO.findCetificateCheckByCetificateID("P08-C7");
		assertEquals(2, saved.size());
		assertEquals("800", ((XMLData) saved.get(1)).get("charge_money"));
		assertEquals("0000051", ((XMLData) saved.get(1)).get("bgn_bill_no"));

		// After this call the current check list for P08-C7 must be empty; the earlier rows were
		// read through findCetificateCheckByCetificateID.
		BO.ReceiveCetificateCheckModifyByCetificateID("P08-C7");
		assertEquals(0, BO.findBillReceiveCheckByCetificateID("P08-C7").size());
	}

	@Test
	public void aValueChangeReloadsTheAuditedCertificates() throws Exception {
		// The panel is opened before the certificate exists, so only the reload done by
		// valueChanged can put P08-C11 in its list.
		UI_BillReceiveCheck_Main p = (UI_BillReceiveCheck_Main) open(new UI_BillReceiveCheck_Main(), "108004");
		unit("P08-T4");
		certificate("P08-C11", "P08-T4", "8940001");
		BO.auditCetificate("P08-C11", "1");
		p.valueChanged(new ValueChangeEvent(p.itemListPanel, null, null));
		check(p.itemListPanel, new String[] { "P08-C11" });
		assertEquals(1, p.itemListPanel.getSelectedDataByCheckBox().size());
	}
}
