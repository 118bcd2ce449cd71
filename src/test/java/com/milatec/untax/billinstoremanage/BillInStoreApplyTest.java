/*
 * Tests in-store applications under flow 106002. The add helper saves one application with one
 * range, finds it by serial among the status 000 rows and takes it through 送审 and 审核. After that
 * it is at 002 and its range has joined the in-store area. The first test recalls, returns and
 * deletes one application, and with untax_receiveflag 0 checks that the ended application also
 * fills the received area and that 作废 empties it. The second expects 作废 of two ended applications
 * to change neither when the later one has a range reported lost.
 */
package com.milatec.untax.billinstoremanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStoreApply;
import com.milatec.untax.billinstoremanage.ui.UI_BillInStoreApply_Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bill in-store applications through the bean file and BO that UI_BillInStoreApply_Main uses. */
public class BillInStoreApplyTest {

	private final IBS_BillInStoreApply bo = (IBS_BillInStoreApply) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInDepotApply_Conf.xml")
			.getBean("UnTax.BillInStoreApply_Service");

	/**
	 * Throws AssertionError when the serial is not among the first 20 status 000 rows, so the
	 * helper depends on the new application being listed on that page.
	 */
	private XMLData add(String serial, String bn, String bgn, String end) throws Exception {
		XMLData card = new XMLData();
		card.put("billserial_no", serial);
		card.put("deliver_no", "D-" + serial);
		card.put("instore_date", "2026-01-05");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, bgn, end));
		bo.saveorUpdateKindData(card, "add", lines, null, "106002", new ArrayList(), "0");
		List rows = (List) bo.findDataByName(1, 20, "", "", "", "", "106002", "000", BillInStoreData.ALL, new XMLData()).get(1);
		for (int i = 0; i < rows.size(); i++)
			if (serial.equals(((XMLData) rows.get(i)).get("billserial_no"))) {
				// 送审 and 审核 after the save's confirmation: 106002 takes three steps
				bo.audit(rows.subList(i, i + 1), "106002", "NEXT", "送审", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE", "0");
				bo.audit(rows.subList(i, i + 1), "106002", "NEXT", "审核", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE", "0");
				return (XMLData) rows.get(i);
			}
		throw new AssertionError(serial + " not listed");
	}

	@Test
	public void addAuditReturnAndDelete() throws Exception {
		String bn = "P06-INS";
		BillInStoreData.billName(bn);
		XMLData one = add("P06-I1", bn, "00000001", "00000100");
		XMLData two = add("P06-I2", bn, "00000101", "00000200");
		String id = (String) one.get("chr_id");
		// the audited application ends the flow: its bills are in store, the ranges joined
		assertEquals("002", BillInStoreData.status(id));
		// The two adjoining ranges 1-100 and 101-200 are reported as the single joined range
		// 1-200.
		assertEquals("1-200", BillInStoreData.free("untax_billinstore_area", bn));
		assertEquals("00000001", ((XMLData) bo.findDataListByName(id).get(0)).get("bgn_bill_no"));
		// findDataById is given the serial number; it is true here and false after the delete
		// below.
		assertTrue(bo.findDataById("P06-I1"));

		// 撤销 takes it back from the flow's end; returned, it can be deleted
		List sel = new ArrayList();
		sel.add(two);
		// Both moves act on the single selection two, while one stays ended at 002.
		bo.audit(sel, "106002", "RECALL", "撤销", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE", "0");
		bo.audit(sel, "106002", "BACK", "退回", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE", "0");
		assertEquals("004", BillInStoreData.status((String) two.get("chr_id")));
		// One row is expected under 004: two, the application just returned.
		assertEquals(1, ((List) bo.findDataByName(1, 20, "", "", "", "", "106002", "004", BillInStoreData.ALL, new XMLData()).get(1)).size());
		bo.deleteByName(two);
		assertEquals(0, bo.findDataListByName((String) two.get("chr_id")).size());
		assertEquals(false, bo.findDataById("P06-I2"));

		// with untax_receiveflag 0 the end also records the range as received; 作废 gives it back there too
		System.setProperty("para.untax_receiveflag", "0");
		try {
			sel.set(0, add("P06-I3", bn, "00000201", "00000300"));
			// A free received range 201-300 shows that the flag made the ended application record
			// its range as received.
			assertEquals("201-300", BillInStoreData.free("untax_billreceive_area", bn));
			UI_BillInStoreApply_Main screen = (UI_BillInStoreApply_Main) BillDisBetweenEnData.open("106002");
			screen.lTable.setData(sel); // headless the list cannot load itself
			// press acts on the table row with serial P06-I3, the only row put into the table.
			BillDisBetweenEnData.press(screen, screen.lTable, "P06-I3", "作废");
			assertEquals("", BillInStoreData.free("untax_billreceive_area", bn));
		} finally {
			System.clearProperty("para.untax_receiveflag");
		}
	}

	@Test
	public void discardOfTwoEndedApplicationsChangesNoneWhenTheLaterOneHasALostRange() throws Exception {
		String bn = "P06-INS2";
		BillInStoreData.billName(bn);
		List sel = new ArrayList();
		sel.add(add("P06-I21", bn, "00000001", "00000100"));
		sel.add(add("P06-I22", bn, "00000101", "00000200"));
		assertEquals("1-200", BillInStoreData.free("untax_billinstore_area", bn));
		// bills of the second application are already reported lost
		BillInStoreData.DAO.executeBySql("insert into untax_0_billinlossapply_detail (chr_id, untax_billname_id, bgn_bill_no, end_bill_no)"
				+ " values ('P06-I22-LOSS', '" + bn + "', '00000150', '00000150')");
		// The lost detail just inserted covers only bill 00000150, inside the second application's
		// 101-200.
		UI_BillInStoreApply_Main screen = (UI_BillInStoreApply_Main) BillDisBetweenEnData.open("106002");
		screen.lTable.setData(sel); // headless the list cannot load itself
		for (int i = 0; i < sel.size(); i++)
			screen.lTable.setCheckBoxSelectedAtRow(i, true);
		BillDisBetweenEnData.click(screen, "作废");
		assertEquals("002", BillInStoreData.status((String) ((XMLData) sel.get(0)).get("chr_id")));
		// The first application has no lost bill, yet it also stays at 002 and the in-store area
		// keeps 1-200, so the discard changed neither application.
		assertEquals("1-200", BillInStoreData.free("untax_billinstore_area", bn));
	}
}
