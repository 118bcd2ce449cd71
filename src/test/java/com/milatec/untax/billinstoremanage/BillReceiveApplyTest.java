/*
 * Drives the receive BO that moves stored bills to a receiver, through save, listing, the 送审, 审核
 * and 确认 steps and the screen's 作废. The tests check the in-store and receive area tables and the
 * workflow status. Each test seeds a 1-1000 in-store range with an empty canusedate, and the
 * paging test writes head and task rows straight into the tables.
 */
package com.milatec.untax.billinstoremanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillReceiveApply;
import com.milatec.untax.billinstoremanage.ui.UI_BillReceiveApply_Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bill receive applications through the bean file and BO that UI_BillReceiveApply_Main uses. */
public class BillReceiveApplyTest {

	private final IBS_BillReceiveApply bo = (IBS_BillReceiveApply) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillReceiveApply_Conf.xml")
			.getBean("UnTax.BillReceiveApply_Service");

	@Test
	public void receiveStoredBills() throws Exception {
		String bn = "P06-REC";
		BillInStoreData.billName(bn);
		BillInStoreData.accredit(bn);
		BillInStoreData.area("untax_billinstore_area", "P06-REC-A", bn, 1, 1000, null, null);
		BillInStoreData.DAO.executeBySql("update untax_billinstore_area set canusedate = null where chr_id = 'P06-REC-A'"); // as 106002 stores strict-0 bills

		XMLData card = new XMLData();
		card.put("billserial_no", "P06-L1");
		card.put("receiver", "1001");
		card.put("receive_date", "2026-01-08");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000001", "00000100"));
		// The line runs 00000001-00000100: store_num 100 and booknum 1.
		assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106006", new ArrayList()));

		// Unlike the put-sale BO, this listing call takes no extra condition, so the loop finds
		// the receipt by its serial.
		List rows = (List) bo.findDataByName(1, 20, "", "", "", "", "106006", "000", BillInStoreData.ALL).get(1);
		XMLData head = null;
		for (int i = 0; i < rows.size(); i++)
			if ("P06-L1".equals(((XMLData) rows.get(i)).get("billserial_no")))
				head = (XMLData) rows.get(i);
		assertEquals("1001", head.get("receiver"));
		List sel = new ArrayList();
		sel.add(head);
		String[] steps = { "送审", "审核", "确认" }; // after the save's own step, the last three of 106006's four
		for (int i = 0; i < steps.length; i++)
			bo.audit(sel, "106006", "NEXT", steps[i], "UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE");
		assertEquals("002", BillInStoreData.status((String) head.get("chr_id")));
		// The stored detail keeps the padded start 00000001 that line() sent.
		assertEquals("00000001", ((XMLData) bo.findDataListByName((String) head.get("chr_id")).get(0)).get("bgn_bill_no"));
		// the received range left the store and belongs to the receiver
		assertEquals("101-1000", BillInStoreData.free("untax_billinstore_area", bn));
		assertEquals("1-100", BillInStoreData.free("untax_billreceive_area", bn));
		// findDataById is called with the serial number P06-L1 and returns true once the receipt
		// exists.
		assertTrue(bo.findDataById("P06-L1"));
	}

	@Test
	public void discardRecallsAReceiptOfTwoRanges() throws Exception {
		String bn = "P06-RDC";
		BillInStoreData.billName(bn);
		BillInStoreData.accredit(bn);
		BillInStoreData.area("untax_billinstore_area", "P06-RDC-A", bn, 1, 1000, null, null);
		BillInStoreData.DAO.executeBySql("update untax_billinstore_area set canusedate = null where chr_id = 'P06-RDC-A'");
		XMLData card = new XMLData();
		card.put("billserial_no", "P06-L3");
		card.put("receiver", "1001");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000001", "00000100"));
		// The two ranges leave a gap at 101-200, so the receive area lists them as two rows,
		// "1-100,201-300", and not as one merged range.
		lines.add(BillInStoreData.line(bn, "00000201", "00000300"));
		assertTrue(bo.saveorUpdateKindData(card, "add", lines, null, "106006", new ArrayList()));
		List rows = (List) bo.findDataByName(1, 20, "", "", "", "", "106006", "000", BillInStoreData.ALL).get(1);
		List sel = new ArrayList();
		for (int i = 0; i < rows.size(); i++)
			if ("P06-L3".equals(((XMLData) rows.get(i)).get("billserial_no")))
				sel.add(rows.get(i));
		String[] steps = { "送审", "审核", "确认" };
		for (int i = 0; i < steps.length; i++)
			bo.audit(sel, "106006", "NEXT", steps[i], "UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE");
		assertEquals("1-100,201-300", BillInStoreData.free("untax_billreceive_area", bn));

		// 作废 takes both unused ranges back and recalls the receipt
		UI_BillReceiveApply_Main screen = (UI_BillReceiveApply_Main) BillDisBetweenEnData.open("106006");
		screen.lTable.setData(sel);
		// 作废 finds the receipt P06-L3 in lTable by its serial; afterwards the receive area has no
		// unused range left and the status is 001 again.
		BillDisBetweenEnData.press(screen, screen.lTable, "P06-L3", "作废");
		assertEquals("", BillInStoreData.free("untax_billreceive_area", bn));
		assertEquals("001", BillInStoreData.status((String) ((XMLData) sel.get(0)).get("chr_id")));
	}

	@Test
	public void theFirstPageHoldsTheFirstOfTheSortedList() throws Exception {
		for (int i = 1; i <= 2; i++) { // stored in the reverse of the list's order, serial number descending
			// Each head row is written straight into the table with unit P06-ENQ, and the listing
			// below filters on that unit, so only these two rows compete for the first page.
			BillInStoreData.DAO.executeBySql("insert into untax_billreceive (chr_id, billserial_no, en_id, create_user, rg_code, is_deleted)"
					+ " values (?, ?, 'P06-ENQ', '1001', '000000', 0)", new Object[] { "P06-Q" + i, "P06-Q" + i });
			// A current task with module 106006 and status 001 is what puts each head into the
			// "001" status list.
			BillInStoreData.DAO.executeBySql("insert into sys_wf_current_tasks (task_id, entity_id, module_id, status_code) values (?, ?, '106006', '001')",
					new Object[] { "P06-Q" + i, "P06-Q" + i });
		}
		List first = (List) bo.findDataByName(1, 1, "", "", "P06-ENQ", "", "106006", "000", BillInStoreData.ALL).get(1);
		// With a page size of 1, the first page holds P06-Q2, which sorts ahead of P06-Q1 when
		// serials are in descending order.
		assertEquals("P06-Q2", ((XMLData) first.get(0)).get("chr_id"));
	}
}
