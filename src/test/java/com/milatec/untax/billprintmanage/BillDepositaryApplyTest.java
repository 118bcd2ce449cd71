/*
 * Tests the depositary-application service bean with the same fixtures and screen helpers as the
 * accredited-print tests. The final audit of a deposit writes untax_billaccreditprint_area rows,
 * one per range. Records are added, looked up by serial and status, audited in two steps, and
 * reversed either through the service or by pressing 退回, 反审 or 审核 on the screen for module 104005
 * with its list filled by hand. Further tests check three refusals: a reversal while a later range
 * is dispatched, the accredit module listing or auditing a deposit, and an audit of a detail
 * without an end number.
 */
package com.milatec.untax.billprintmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAccreditPrint;
import com.milatec.untax.billprintmanage.ibs.IBS_BillDepositaryApply;
import com.milatec.untax.billprintmanage.ui.UI_BillDepositaryApply_Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Depositary applications through the bean file and BO that UI_BillDepositaryApply_Main uses. */
public class BillDepositaryApplyTest {

	private final IBS_BillDepositaryApply bo = (IBS_BillDepositaryApply) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml").getBean("UnTax.BillDepositaryApply_Service");

	/**
	 * Builds one detail line whose print_num comes from the caller, so it can be given even where
	 * the end number is left empty.
	 */
	private List detail(String bgn, String end, String books) {
		List rows = new ArrayList();
		rows.add(BillPrintData.data(new String[] { "billtype_id", BillPrintData.BILL, "bgn_bill_no", bgn, "end_bill_no", end, "print_num", books,
				"booknum", "1", "make_date", "2030-02-01", "billterm", "2030-12-31", "price", "5", "money", "0.05" }));
		return rows;
	}

	/**
	 * Returns the first listed record for the serial and status, or null, with ModuleID added for
	 * the workflow and screen calls.
	 */
	private XMLData row(String serial, String status) throws Exception {
		List rows = bo.getBillDepositaryApplyList(BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "ModuleID", "104005",
				"Status", status, "Condition", "billserial_no = '" + serial + "'" }));
		if (rows.isEmpty())
			return null;
		XMLData row = (XMLData) rows.get(0);
		row.put("ModuleID", "104005");
		return row;
	}

	@Test
	public void depositAuditAndReverse() throws Exception {
		XMLData main = BillPrintData.data(new String[] { "billserial_no", "P04-DA1", "printery_id", BillPrintData.PRINTERY, "is_deleted", "0",
				"remark", "托管", "ModuleID", "104005" });
		// Adds two records, 3001 to 3050 and 3051 to 3060, sharing one main map; the detail read
		// back reports is_finance 1.
		bo.Add(main, detail("00003001", "00003050", "50"));
		main.put("billserial_no", "P04-DA2");
		bo.Add(main, detail("00003051", "00003060", "10"));
		XMLData first = row("P04-DA1", "001");
		XMLData line = (XMLData) bo.getBillDepositaryApplyDetail(BillPrintData.data(new String[] { "Condition", first.get("chr_id").toString() })).get(0);
		assertEquals("1", line.get("is_finance"));
		assertEquals("50", line.get("print_num"));
		// Because none matches neither record, 3040 to 3055 overlaps both. verdictcheckAreaIsUsed
		// gives false for P04-DA1's own range before any audit.
		assertTrue(bo.verdictAreaIsUsed("00003040", "00003055", "none", BillPrintData.BILL));
		assertFalse(bo.verdictcheckAreaIsUsed(BillPrintData.BILL, "00003001", "00003050"));

		bo.Audited(first);
		bo.Audited(first); // 终审, the second of 104005's two steps
		assertEquals("已审核", row("P04-DA1", "002").get("checked"));
		// The final audit writes one area row for the record's single range.
		assertEquals("1", BillPrintData.value("select count(*) n from untax_billaccreditprint_area where main_id = '" + first.get("chr_id") + "'", "n"));
		// 退回 of the ended deposit is its 反审: the range goes back before the status
		UI_BillDepositaryApply_Main screen = (UI_BillDepositaryApply_Main) BillDisBetweenEnData.open("104005");
		screen.lTable.setData(Collections.singletonList(first)); // headless the list cannot load itself
		// After 退回, the record lists under 001 again and its area row is gone.
		BillDisBetweenEnData.press(screen, screen.lTable, "P04-DA1", "退回");
		assertEquals("未审核", row("P04-DA1", "001").get("checked"));
		assertEquals("0", BillPrintData.value("select count(*) n from untax_billaccreditprint_area where main_id = '" + first.get("chr_id") + "'", "n"));

		XMLData second = row("P04-DA2", "001");
		// The second record, never audited, is sent back to 004 and then deleted.
		bo.Back(second);
		assertEquals("P04-DA2", row("P04-DA2", "004").get("billserial_no"));
		bo.Del(second);
		assertEquals(null, row("P04-DA2", "000"));
	}

	@Test
	public void reverseStopsBeforeAnyRangeGoesBackWhenALaterRangeIsDispatched() throws Exception {
		// The two ranges, 3201 to 3250 and 3301 to 3350, each get an area row at the final audit.
		List lines = detail("00003201", "00003250", "50");
		lines.addAll(detail("00003301", "00003350", "50"));
		bo.Add(BillPrintData.data(new String[] { "billserial_no", "P04-DA4", "printery_id", BillPrintData.PRINTERY, "is_deleted", "0",
				"remark", "托管", "ModuleID", "104005" }), lines);
		XMLData main = row("P04-DA4", "001");
		bo.Audited(main);
		bo.Audited(main);
		// the second range is already dispatched
		BillPrintData.DAO.executeBySql("insert into untax_billdispatch_list (chr_id, untax_billname_id, bgn_bill_no, end_bill_no, is_deleted)"
				+ " values ('P04-DA4-D', '" + BillPrintData.BILL + "', '00003301', '00003310', 0)");
		UI_BillDepositaryApply_Main screen = (UI_BillDepositaryApply_Main) BillDisBetweenEnData.open("104005");
		screen.lTable.setData(Collections.singletonList(main)); // headless the list cannot load itself
		// After pressing 反审 the status stays 002 and both areas remain: the dispatched second
		// range blocks the reversal before the first range is taken back.
		BillDisBetweenEnData.press(screen, screen.lTable, "P04-DA4", "反审");
		assertEquals("已审核", row("P04-DA4", "002").get("checked"));
		assertEquals("2", BillPrintData.value("select count(*) n from untax_billaccreditprint_area where main_id = '" + main.get("chr_id") + "'", "n"));
	}

	@Test
	public void theAccreditModuleOfTheSameTableNeitherListsNorAuditsADeposit() throws Exception {
		// The accredit service comes from its own bean file. The deposit P04-DA3 is saved under
		// 104005 and then queried and audited under 104004.
		IBS_BillAccreditPrint accredit = (IBS_BillAccreditPrint) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml").getBean("UnTax.BillAccreditPrint_Service");
		bo.Add(BillPrintData.data(new String[] { "billserial_no", "P04-DA3", "printery_id", BillPrintData.PRINTERY, "is_deleted", "0",
				"remark", "托管", "ModuleID", "104005" }), detail("00003101", "00003110", "10"));
		XMLData deposit = row("P04-DA3", "001");
		// Even with Status 000, the accredit list does not return the deposit.
		assertTrue(accredit.getBillAccreditPrintList(BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "ModuleID", "104004",
				"Status", "000", "Condition", "billserial_no = 'P04-DA3'" })).isEmpty());
		deposit.put("ModuleID", "104004");
		// Auditing under 104004 must throw; the empty catch accepts any exception. The checks
		// after it find the record still at 001, with its workflow task still in module 104005.
		try {
			accredit.Audited(deposit);
			fail("104004 audits a record of 104005");
		} catch (Exception e) {
		}
		assertEquals("P04-DA3", row("P04-DA3", "001").get("billserial_no"));
		assertEquals("104005", BillPrintData.value("select module_id from sys_wf_current_tasks where entity_id = '" + deposit.get("chr_id") + "'", "module_id"));
	}

	@Test
	public void auditRefusesADetailRowWithoutAnEndNumber() throws Exception {
		// The detail has an empty end number. Pressing 审核 must not advance the workflow, so
		// step_no of the current task stays 0.
		bo.Add(BillPrintData.data(new String[] { "billserial_no", "P04-DA5", "printery_id", BillPrintData.PRINTERY, "is_deleted", "0",
				"remark", "托管", "ModuleID", "104005" }), detail("00003401", "", "50"));
		XMLData main = row("P04-DA5", "001");
		UI_BillDepositaryApply_Main screen = (UI_BillDepositaryApply_Main) BillDisBetweenEnData.open("104005");
		screen.lTable.setData(Collections.singletonList(main)); // headless the list cannot load itself
		BillDisBetweenEnData.press(screen, screen.lTable, "P04-DA5", "审核");
		assertEquals("0", BillPrintData.value("select step_no from sys_wf_current_tasks where entity_id = '" + main.get("chr_id") + "'", "step_no"));
	}
}
