/*
 * Tests bill distribution to units out of confirmed put-sale ranges under flow 106001. The first
 * test seeds a put-sale of 1-1000, saves a distribution of 1-100 and moves it through 送审, 审核 and
 * 确认 to status 002. It then checks that the range left the put-sale area for the distribution
 * area, and that 退回 of the ended distribution throws. The second expects 作废送审 of two ended
 * distributions to change neither when a bill of the later one is in untax_collection. The third
 * edits a saved detail to 1-150 and expects the same detail id, a single used row 1-150 and
 * 151-1000 left free.
 */
package com.milatec.untax.billinstoremanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillDistribute;
import com.milatec.untax.billinstoremanage.ui.UI_BillDistribute_Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bill distribution through the bean file and BO that UI_BillDistribute_Main uses. */
public class BillDistributeTest {

	private final IBS_BillDistribute bo = (IBS_BillDistribute) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillDistribute_Conf.xml")
			.getBean("UnTax.BillDistribute_Service");

	@Test
	public void distributeFromPutSaleAndQuery() throws Exception {
		String bn = "P06-DIS";
		BillInStoreData.billName(bn);
		// isend 1 makes the put-sale count as ended, and the area row built below gives unit
		// P06-EN1 the numbers 1-1000.
		BillInStoreData.DAO.executeBySql("insert into untax_0_billputsale (chr_id, en_id, rg_code, isend, is_deleted) values ('P06-PS0', 'P06-EN1', '000000', 1, 0)");
		BillInStoreData.DAO.executeBySql("insert into untax_0_billputsale_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, is_deleted)"
				+ " values ('P06-PS0L', 'P06-PS0', '" + bn + "', '00000001', '00001000', 0)");
		BillInStoreData.area("untax_0_billputsale_area", "P06-PS0A", bn, 1, 1000, "P06-EN1", null);

		// the put-sale range not yet distributed
		assertTrue(bo.getBillTypeNumIsUsed(bn, "00000101", "00000200", "P06-EN1", ""));
		// The check is true for 101-200, which lies inside the put-sale range, and false for
		// 901-1100, which runs past 1000.
		assertFalse(bo.getBillTypeNumIsUsed(bn, "00000901", "00001100", "P06-EN1", ""));

		XMLData card = new XMLData();
		card.put("billserial_no", "P06-D1");
		card.put("en_id", "P06-EN1");
		card.put("billdistributer", "1001");
		card.put("distribute_date", "2026-01-05");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000001", "00000100"));
		assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106001", new ArrayList()));

		// Status 000 lists the new distribution; element 1 of the result holds the rows, and the
		// head is taken as the first of them.
		List page = bo.findDataByName(1, 20, "", "", "P06-EN1", "", "106001", "000", BillInStoreData.ALL);
		XMLData head = (XMLData) ((List) page.get(1)).get(0);
		assertEquals("P06-D1", head.get("billserial_no"));
		List sel = new ArrayList();
		sel.add(head);
		String[] steps = { "送审", "审核", "确认" }; // after the save's own step, the last three of 106001's four
		for (int i = 0; i < steps.length; i++)
			bo.audit(sel, "106001", "NEXT", steps[i], "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
		// Status 002 and isend 1 after the third move show that the flow has ended.
		assertEquals("002", BillInStoreData.status((String) head.get("chr_id")));
		assertEquals("1", ((XMLData) BillInStoreData.DAO.findBySql("select isend from untax_0_billdistribute where chr_id = ?",
				new Object[] { head.get("chr_id") }).get(0)).get("isend"));
		assertEquals(1, bo.findDataListByName((String) head.get("chr_id")).size());
		// the distributed part left the put-sale ranges and went to the unit's distribution ranges
		assertEquals("101-1000", BillInStoreData.free("untax_0_billputsale_area", bn));
		assertEquals("1-100", BillInStoreData.free("untax_0_billdistribute_area", bn));
		// After distribution the same check turns false for 1-100, which is no longer free in the
		// put-sale area.
		assertFalse(bo.getBillTypeNumIsUsed(bn, "00000001", "00000100", "P06-EN1", ""));
		// findDataById is given the serial number P06-D1, not the chr_id.
		assertTrue(bo.findDataById("P06-D1"));

		// an ended distribution is not returned: 撤销审核 (RECALL) is its way back
		try {
			// The exception is the expected outcome; the status read after the catch confirms that
			// the refused 退回 left it at 002.
			bo.audit(sel, "106001", "BACK", "退回", "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
			fail("退回 of an ended distribution is refused");
		} catch (Exception e) {
		}
		assertEquals("002", BillInStoreData.status((String) head.get("chr_id")));
	}

	/** A confirmed put-sale of bills 1-1000 of type bn to unit en, all of them free. */
	private static void putSale(String id, String en, String bn) throws Exception {
		BillInStoreData.DAO.executeBySql("insert into untax_0_billputsale (chr_id, en_id, rg_code, isend, is_deleted) values ('" + id + "', '" + en + "', '000000', 1, 0)");
		BillInStoreData.DAO.executeBySql("insert into untax_0_billputsale_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, is_deleted)"
				+ " values ('" + id + "L', '" + id + "', '" + bn + "', '00000001', '00001000', 0)");
		// The area id is the put-sale id plus A and the list id is that id plus L, so each call
		// needs its own id.
		BillInStoreData.area("untax_0_billputsale_area", id + "A", bn, 1, 1000, en, null);
	}

	@Test
	public void discardOfEndedDistributionsChangesNoneWhenALaterOneHasUsedBills() throws Exception {
		String bn = "P06-DIS2";
		BillInStoreData.billName(bn);
		putSale("P06-PS2", "P06-EN2", bn);
		List sel = new ArrayList();
		for (int k = 1; k <= 2; k++) {
			XMLData card = new XMLData();
			card.put("billserial_no", "P06-D2" + k);
			card.put("en_id", "P06-EN2");
			card.put("billdistributer", "1001");
			card.put("distribute_date", "2026-01-05");
			List lines = new ArrayList();
			// k 1 gives 00000101-00000199 and k 2 gives 00000201-00000299, so the used bill
			// 00000250 below falls in the second.
			lines.add(BillInStoreData.line(bn, "00000" + k + "01", "00000" + k + "99"));
			assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106001", new ArrayList()));
			sel.add(((List) bo.findDataByName(1, 20, "", "", "P06-EN2", "", "106001", "000", BillInStoreData.ALL).get(1)).get(0));
		}
		String[] steps = { "送审", "审核", "确认" };
		// Both selected rows go through each step together, so both have ended the flow before the
		// discard.
		for (int i = 0; i < steps.length; i++)
			bo.audit(sel, "106001", "NEXT", steps[i], "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
		// The free distribution ranges are captured here and must be the same after the refused
		// discard.
		String free = BillInStoreData.free("untax_0_billdistribute_area", bn);
		// a bill of the second distribution is already used
		BillInStoreData.DAO.executeBySql("insert into untax_collection (chr_id, billtype_id, en_id, flow_bill_no, is_deleted, eraseflag) values ('P06-USED', '" + bn + "', 'P06-EN2', '00000250', 0, 0)");

		UI_BillDistribute_Main screen = (UI_BillDistribute_Main) BillDisBetweenEnData.open("106001");
		screen.lTable.setData(sel); // headless the list cannot load itself
		for (int i = 0; i < sel.size(); i++)
			screen.lTable.setCheckBoxSelectedAtRow(i, true);
		BillDisBetweenEnData.click(screen, "作废送审");
		assertEquals("002", BillInStoreData.status((String) ((XMLData) sel.get(0)).get("chr_id")));
		// The first distribution has no used bill, yet it also stays at 002 and the ranges are
		// unchanged, so the whole selection was refused.
		assertEquals(free, BillInStoreData.free("untax_0_billdistribute_area", bn));
	}

	@Test
	public void updateSavesTheEditedDetailUnderItsOwnId() throws Exception {
		String bn = "P06-DIS3";
		BillInStoreData.billName(bn);
		putSale("P06-PS3", "P06-DEN3", bn);
		XMLData card = new XMLData();
		card.put("billserial_no", "P06-D3");
		card.put("en_id", "P06-DEN3");
		card.put("billdistributer", "1001");
		card.put("distribute_date", "2026-01-05");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000001", "00000100"));
		assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106001", new ArrayList()));
		String guid = (String) ((XMLData) BillInStoreData.DAO.findBySql("select chr_id from untax_0_billdistribute where billserial_no = 'P06-D3'").get(0)).get("chr_id");
		List stored = bo.findDataListByName(guid);
		String lineId = (String) ((XMLData) stored.get(0)).get("chr_id");

		// 修改 as the edit dialog sends it: the loaded lines with one changed, the stored lines as they were
		List edited = bo.findDataListByName(guid);
		XMLData row = (XMLData) edited.get(0);
		row.put("end_bill_no", "00000150");
		row.put("store_num", "150");
		XMLData ucard = new XMLData();
		// The update card copies the original; guid names the saved head, and last_en is set to
		// the unit it already has.
		ucard.putAll(card);
		ucard.put("guid", guid);
		ucard.put("last_en", "P06-DEN3");
		// The edited list keeps the loaded line's chr_id, and the last argument is a fresh read of
		// the stored lines, so the BO gets both the old and the new form of the same detail.
		assertTrue(bo.saveorUpdateKindData(ucard, "update", edited, new ArrayList(), "106001", bo.findDataListByName(guid)));

		List after = bo.findDataListByName(guid);
		assertEquals(1, after.size());
		XMLData saved = (XMLData) after.get(0);
		// The detail keeps its id, so the update rewrote the line rather than adding a new one.
		assertEquals(lineId, saved.get("chr_id"));
		assertEquals("00000150", saved.get("end_bill_no"));
		assertEquals("150", "" + saved.get("store_num"));
		// the old range went back and the new one was taken once
		assertEquals("151-1000", BillInStoreData.free("untax_0_billputsale_area", bn));
		List used = BillInStoreData.DAO.findBySql("select bgn_bill_no, end_bill_no from untax_0_billputsale_area"
				+ " where billtype_id = ? and is_used = 1 and is_deleted = 0", new Object[] { bn });
		assertEquals(1, used.size());
		assertEquals("1-150", ((XMLData) used.get(0)).get("bgn_bill_no") + "-" + ((XMLData) used.get(0)).get("end_bill_no"));
	}
}
