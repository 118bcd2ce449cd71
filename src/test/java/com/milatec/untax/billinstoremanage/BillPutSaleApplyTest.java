/*
 * Drives the put-sale BO that sells bills from a user's received range to a unit, through save,
 * listing, the 送审, 审核 and 确认 steps and the screen buttons 作废送审 and 作废. The tests check the receive
 * area, the put-sale area and the bill state table, where state() reads the rows carrying a given
 * flag. One test hands a confirmed sale on to the distribute BO to show that the put-sale area
 * feeds distribution. The paging tests drive the list screen headless and read the rows it shows.
 */
package com.milatec.untax.billinstoremanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillDistribute;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillPutSaleApply;
import com.milatec.untax.billinstoremanage.ui.UI_BillPutSaleApply_Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bill put-sale to units through the bean file and BO that UI_BillPutSaleApply_Main uses. */
public class BillPutSaleApplyTest {

	private final IBS_BillPutSaleApply bo = (IBS_BillPutSaleApply) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillPutSaleApply_Conf.xml")
			.getBean("UnTax.BillPutSaleApply_Service");

	@Test
	public void sellReceivedBillsToAUnit() throws Exception {
		String bn = "P06-PUT";
		BillInStoreData.billName(bn);
		// No accreditation row is seeded here; the sale draws only on the user's 1-1000 received
		// range.
		BillInStoreData.area("untax_billreceive_area", "P06-PUT-A", bn, 1, 1000, null, "1001");

		XMLData card = new XMLData();
		card.put("billserial_no", "6060001");
		card.put("en_id", "P06-EN2");
		card.put("receiver", "1001");
		card.put("putsale_date", "2026-01-07");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000201", "00000300"));
		// For this BO the save returns a boolean, and true means the add went through.
		assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106005", new ArrayList()));

		// the sold range is taken out of the user's received bills, the rest stays
		assertEquals("1-200,301-1000", BillInStoreData.free("untax_billreceive_area", bn));
		// The last argument is an extra condition; "and 1=1" filters nothing, so the loop below
		// picks out the sale by its serial number.
		List rows = (List) bo.findDataByName(1, 20, "", "", "", "", "106005", "000", BillInStoreData.ALL, "and 1=1").get(1);
		XMLData head = null;
		for (int i = 0; i < rows.size(); i++)
			if ("6060001".equals(((XMLData) rows.get(i)).get("billserial_no")))
				head = (XMLData) rows.get(i);
		assertEquals("P06-EN2", head.get("en_id"));
		// A newly saved sale is listed with the status text 未打印.
		assertEquals("未打印", head.get("status"));
		List sel = new ArrayList();
		sel.add(head);
		String[] steps = { "送审", "审核", "确认" }; // after the save's own step, the last three of 106005's four
		for (int i = 0; i < steps.length; i++)
			bo.audit(sel, "106005", "NEXT", steps[i], "UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
		assertEquals("002", BillInStoreData.status((String) head.get("chr_id")));
		// The detail is read with "shi" as the second argument and still ends at 00000300, the end
		// of the sold range.
		assertEquals("00000300", ((XMLData) bo.findDataListByName((String) head.get("chr_id"), "shi").get(0)).get("end_bill_no"));
		// 250-260 lies inside the sold range 201-300, and the BO reports it as used.
		assertTrue(bo.verdictAreaIsUsed("00000250", "00000260", "other", bn));
		// After 确认, the put-sale area holds the sold range 201-300 as unused stock of the buying
		// unit.
		assertEquals("201-300", BillInStoreData.free("untax_0_billputsale_area", bn));

		// 作废送审 of the ended sale gives its sold range back, so 确认 records it once
		UI_BillPutSaleApply_Main screen = (UI_BillPutSaleApply_Main) BillDisBetweenEnData.open("106005");
		screen.lTable.setData(sel); // headless the list cannot load itself
		// 作废送审 empties the put-sale area, so running 确认 again at the next line gives "201-300" and
		// not "201-300,201-300".
		BillDisBetweenEnData.press(screen, screen.lTable, "6060001", "作废送审");
		assertEquals("", BillInStoreData.free("untax_0_billputsale_area", bn));
		bo.audit(sel, "106005", "NEXT", "确认", "UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
		assertEquals("201-300", BillInStoreData.free("untax_0_billputsale_area", bn));
	}

	@Test
	public void discardKeepsASaleWhoseRangeIsUsed() throws Exception {
		String bn = "P06-PDC";
		BillInStoreData.billName(bn);
		BillInStoreData.area("untax_billreceive_area", "P06-PDC-A", bn, 1, 1000, null, "1001");
		XMLData card = new XMLData();
		card.put("billserial_no", "6060003");
		card.put("en_id", "P06-EN2");
		card.put("receiver", "1001");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000201", "00000300"));
		assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106005", new ArrayList()));
		List rows = (List) bo.findDataByName(1, 20, "", "", "", "", "106005", "000", BillInStoreData.ALL, "and billserial_no = '6060003'").get(1);
		String[] steps = { "送审", "审核", "确认" };
		for (int i = 0; i < steps.length; i++)
			bo.audit(rows, "106005", "NEXT", steps[i], "UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
		// the unit has already distributed part of what it bought
		BillInStoreData.DAO.executeBySql("insert into untax_0_billdistribute_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted)"
				+ " values ('P06-PDC-D', 'P06-PDC-DM', ?, '250', '260', 11, 0)", new Object[] { bn });

		// so 作废 refuses the sale and leaves it sold
		UI_BillPutSaleApply_Main screen = (UI_BillPutSaleApply_Main) BillDisBetweenEnData.open("106005");
		screen.lTable.setData(rows);
		// After 作废, the status is still 002 and the state row is still flagged putsale for
		// P06-EN2, so the sale was refused.
		BillDisBetweenEnData.press(screen, screen.lTable, "6060003", "作废");
		assertEquals("002", BillInStoreData.status((String) ((XMLData) rows.get(0)).get("chr_id")));
		assertEquals("201-300:P06-EN2", state(bn, "putsale"));
	}

	@Test
	public void aConfirmedSaleIsRecordedAndDistributedFrom() throws Exception {
		String bn = "P06-PSD";
		BillInStoreData.billName(bn);
		BillInStoreData.area("untax_billreceive_area", "P06-PSD-A", bn, 1, 1000, null, "1001");
		// The state row spans 1-1000 with the instore and receive flags set and no unit, so
		// state(bn, "putsale") finds nothing until the sale is confirmed.
		BillInStoreData.DAO.executeBySql("insert into untax_0_bill_state (chr_id, rg_code, bill_type_id, bgn_bill_no, end_bill_no, instore, receive, en_id)"
				+ " values ('P06-PSD-S', '000000', ?, 1, 1000, 1, 1, '')", new Object[] { bn });
		XMLData card = new XMLData();
		card.put("billserial_no", "6060002");
		card.put("en_id", "P06-EN3");
		card.put("receiver", "1001");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000201", "00000300"));
		assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106005", new ArrayList()));
		List sel = new ArrayList();
		// The saved card itself is what gets audited, with no listing in between.
		sel.add(card);
		String[] steps = { "送审", "审核", "确认" };
		for (int i = 0; i < steps.length; i++)
			bo.audit(sel, "106005", "NEXT", steps[i], "UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");

		// the end of the sale records the sold range for the buying unit, in the bill state and its area
		assertEquals("201-300:P06-EN3", state(bn, "putsale"));
		assertEquals("201-300", BillInStoreData.free("untax_0_billputsale_area", bn));

		// so 106001 can distribute from it
		IBS_BillDistribute dis = (IBS_BillDistribute) BeanFactoryUtil
				.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillDistribute_Conf.xml").getBean("UnTax.BillDistribute_Service");
		XMLData dcard = new XMLData();
		dcard.put("billserial_no", "P06-D2");
		dcard.put("en_id", "P06-EN3");
		dcard.put("billdistributer", "1001");
		// The list is reused with its only line replaced by 201-250: store_num 50, and booknum 50
		// / 100 = 0.
		lines.set(0, BillInStoreData.line(bn, "00000201", "00000250"));
		assertTrue(dis.saveorUpdateKindData(dcard, "add", lines, null, "106001", new ArrayList()));
		sel.set(0, dcard);
		for (int i = 0; i < steps.length; i++)
			dis.audit(sel, "106001", "NEXT", steps[i], "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
		assertEquals("201-250:P06-EN3", state(bn, "distribute"));
		// Distributing 201-250 uses up half of the sold range, so 251-300 is the part of the
		// put-sale area still unused.
		assertEquals("251-300", BillInStoreData.free("untax_0_billputsale_area", bn));
	}

	@Test
	public void theSecondPageStartsAfterTheFirst() throws Exception {
		String bn = "P06-PG";
		BillInStoreData.billName(bn);
		BillInStoreData.area("untax_billreceive_area", "P06-PG-A", bn, 1, 1000, null, "1001");
		for (int i = 1; i <= 2; i++) {
			XMLData card = new XMLData();
			card.put("billserial_no", "606010" + i);
			card.put("en_id", "P06-EN2");
			card.put("receiver", "1001");
			List lines = new ArrayList();
			// i = 1 gives the single bill 00000101 and i = 2 gives 00000102, each with store_num
			// 1.
			lines.add(BillInStoreData.line(bn, "0000010" + i, "0000010" + i));
			bo.saveorUpdateKindData(card, "add", lines, null, "106005", new ArrayList());
		}
		List first = (List) bo.findDataByName(1, 1, "", "", "", "", "106005", "000", BillInStoreData.ALL, "").get(1);
		List second = (List) bo.findDataByName(2, 1, "", "", "", "", "106005", "000", BillInStoreData.ALL, "").get(1);
		assertEquals(1, second.size());
		// With one row per page, pages 1 and 2 must hold different records; if page 2 repeated
		// page 1, the chr_ids would match.
		assertFalse(((XMLData) first.get(0)).get("chr_id").equals(((XMLData) second.get(0)).get("chr_id")));
	}

	@Test
	public void aStatusChangeShowsTheFirstPageOfThatStatus() throws Exception {
		String bn = "P06-PST";
		BillInStoreData.billName(bn);
		BillInStoreData.area("untax_billreceive_area", "P06-PST-A", bn, 1, 1000, null, "1001");
		XMLData card = new XMLData();
		card.put("billserial_no", "6060201");
		card.put("en_id", "P06-EN2");
		card.put("receiver", "1001");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000001", "00000100"));
		assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106005", new ArrayList()));
		UI_BillPutSaleApply_Main screen = (UI_BillPutSaleApply_Main) BillDisBetweenEnData.open("106005");
		screen.pageIndex = 2; // the user went on to the second page
		((AbstractDataField) screen.qTable.getSubControl("pjly_zt")).setValue("001");
		boolean listed = false;
		for (int i = 0; i < screen.lTable.getData().size(); i++)
			listed |= "6060201".equals(screen.lTable.getDataByIndex(i).get("billserial_no"));
		assertTrue("the new sale is on the first page of 待审核", listed);
	}

	/** The ranges of the bill state whose flag is set, as "bgn-end:unit". */
	private static String state(String billName, String flag) {
		// flag goes into the SQL as a column name, so it must be a flag column of
		// untax_0_bill_state such as putsale or distribute. Example: the single row 201, 300,
		// P06-EN3 gives "201-300:P06-EN3", and each later row is added after a comma.
		List rows = BillInStoreData.DAO.findBySql("select bgn_bill_no, end_bill_no, en_id from untax_0_bill_state where bill_type_id = ? and "
				+ flag + " = 1 order by bgn_bill_no", new Object[] { billName });
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			XMLData r = (XMLData) rows.get(i);
			sb.append(i == 0 ? "" : ",").append(r.get("bgn_bill_no")).append("-").append(r.get("end_bill_no")).append(":").append(r.get("en_id"));
		}
		return sb.toString();
	}
}
