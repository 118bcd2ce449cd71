/*
 * Tests the accredited-print service bean against fixtures and the value reader of BillPrintData,
 * using the screen helpers of BillDisBetweenEnData. Records are added with one or two detail
 * ranges, found again through the paged list by serial and status, and driven through two audit
 * steps. The number of untax_billaccreditprint_area rows per record shows which of its ranges are
 * usable. Send-back (退回) of an audited record is pressed on the real screen for module 104004,
 * whose list is filled by hand, and the area count is checked afterwards.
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
import com.milatec.untax.billprintmanage.ui.UI_BillAccreditPrint_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_SearchCheckBill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Accredited printing through the bean file and BO that UI_BillAccreditPrint_Main uses: ranges, audit, areas. */
public class BillAccreditPrintTest {

	private final IBS_BillAccreditPrint bo = (IBS_BillAccreditPrint) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml").getBean("UnTax.BillAccreditPrint_Service");

	/**
	 * Builds one detail line for the given numbers, with booknum 2 and price fields. print_num is
	 * not given: the detail read back shows it derived from the range, 100 for 00002001 to
	 * 00002100.
	 */
	private List detail(String bgn, String end) {
		List rows = new ArrayList();
		rows.add(BillPrintData.data(new String[] { "billtype_id", BillPrintData.BILL, "bgn_bill_no", bgn, "end_bill_no", end, "booknum", "2",
				"make_date", "2030-01-10", "billterm", "2030-12-31", "untax_billprice_id", "P04PC1", "price", "5", "money", "0.1" }));
		return rows;
	}

	/**
	 * Lists by a Condition clause on the serial and returns the first row, or null. ModuleID is
	 * added so the row can go straight into Audited, Back and the screen press.
	 */
	private XMLData row(String serial, String status) throws Exception {
		List rows = bo.getBillAccreditPrintList(BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "ModuleID", "104004",
				"Status", status, "Condition", "billserial_no = '" + serial + "'" }));
		if (rows.isEmpty())
			return null;
		XMLData row = (XMLData) rows.get(0);
		row.put("ModuleID", "104004");
		return row;
	}

	/**
	 * Counts the area rows whose main_id is the record's chr_id, returned as text through the
	 * alias n.
	 */
	private String areas(XMLData main) {
		return BillPrintData.value("select count(*) n from untax_billaccreditprint_area where main_id = '" + main.get("chr_id") + "'", "n");
	}

	@Test
	public void accreditAuditAreasAndReverse() throws Exception {
		XMLData main = BillPrintData.data(new String[] { "billserial_no", "P04-AC1", "printery_id", BillPrintData.PRINTERY, "is_deleted", "0",
				"remark", "授权", "ModuleID", "104004" });
		// The same main map is added twice with only the serial changed, so both records share
		// printery and remark.
		bo.Add(main, detail("00002001", "00002100"));
		main.put("billserial_no", "P04-AC2");
		bo.Add(main, detail("00002101", "00002200"));
		XMLData first = row("P04-AC1", "001");
		assertEquals("P04-01  第一印刷厂", first.get("printery"));
		XMLData line = (XMLData) bo.getBillAccreditPrintDetail(BillPrintData.data(new String[] { "Condition", first.get("chr_id").toString() })).get(0);
		assertEquals("print_num counts the numbers of the range", "100", line.get("print_num"));
		assertEquals("00002001", line.get("bgn_bill_no"));

		// the quota still free to choose: an audited allowance's numbers less those applied for
		BillPrintData.DAO.executeBySql("merge into untax_billallowprint (chr_id, isend, is_deleted) key (chr_id) values ('P04-AL9', 1, 0)");
		BillPrintData.DAO.executeBySql("merge into untax_billallowprint_detail (chr_id, main_id, billtype_id, bgn_bill_no, end_bill_no,"
				+ " is_deleted, printery_id) key (chr_id) values ('P04-AL9D', 'P04-AL9', 'P04BN1', '00002001', '00002300', 0, 'P04PR1')");
		// Subtracts the accredited details (curr_table) from the allowance details (pre_table)
		// chosen by sqlwhere on alias pre. Taking 2001 to 2100 and 2101 to 2200 out of 2001 to
		// 2300 leaves one range, 2201 to 2300, which is 100 numbers.
		List free = ((IBS_SearchCheckBill) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/SearchCheckBill_Conf.xml")
				.getBean("UnTax.SearchCheckBill_Service")).getBillAreaBalance(BillPrintData.data(new String[] { "pre_table", "untax_billallowprint_detail",
				"curr_table", "untax_billaccreditprint_detail", "sqlwhere", " and pre.main_id = 'P04-AL9'", "currwhere", "" }));
		assertEquals(1, free.size());
		assertEquals("00002201", ((XMLData) free.get(0)).get("bgn_bill_no"));
		assertEquals("100", ((XMLData) free.get(0)).get("store_num"));

		// The id none matches no record, so the overlap of 2050 to 2060 with P04-AC1 counts;
		// passing P04-AC1's own chr_id leaves that record out of the check.
		assertTrue("another application may not take numbers of this one",
				bo.verdictAreaIsUsed("00002050", "00002060", "none", BillPrintData.BILL));
		assertFalse("its own numbers stay free to it when it is edited",
				bo.verdictAreaIsUsed("00002050", "00002060", (String) first.get("chr_id"), BillPrintData.BILL));

		bo.Audited(first);
		bo.Audited(first); // 终审, the second of 104004's two steps
		assertEquals("已审核", row("P04-AC1", "002").get("checked"));
		assertEquals("the audited range becomes usable", "1", areas(first));
		// A third audit on the ended record must throw. The catch only checks the area count, so a
		// refusal that still wrote an area would fail the test.
		try {
			bo.Audited(first); // 审核 again on the ended record
			fail("a step on an ended record is refused");
		} catch (Exception e) {
			assertEquals("and writes no second area", "1", areas(first));
		}

		// The second record is still at 001; Back moves it to 004.
		XMLData second = row("P04-AC2", "001");
		bo.Back(second);
		assertEquals("P04-AC2", row("P04-AC2", "004").get("billserial_no"));
		// 退回 of the ended 授权 is its 反审: the range goes back before the status, so 终审 writes it once
		UI_BillAccreditPrint_Main screen = (UI_BillAccreditPrint_Main) BillDisBetweenEnData.open("104004");
		screen.lTable.setData(Collections.singletonList(first)); // headless the list cannot load itself
		// press finds row P04-AC1 in the list table and presses 退回. Afterwards the record lists
		// under 001 with no area, and one further Audited writes exactly one area again.
		BillDisBetweenEnData.press(screen, screen.lTable, "P04-AC1", "退回");
		assertEquals("未审核", row("P04-AC1", "001").get("checked"));
		assertEquals("0", areas(first));
		bo.Audited(first);
		assertEquals("1", areas(first));
		// Del removes the record together with its detail rows, so the detail query by main_id
		// returns null.
		bo.Del(second);
		assertEquals(null, row("P04-AC2", "000"));
		assertEquals(null, BillPrintData.value("select chr_id from untax_billaccreditprint_detail where main_id = '" + second.get("chr_id") + "'", "chr_id"));
	}

	@Test
	public void sendBackStopsWhenALaterRangeIsInUse() throws Exception {
		// One record holds two ranges of ten, 9401 to 9410 and 9501 to 9510, so the final audit
		// writes two areas.
		List rows = detail("00009401", "00009410");
		rows.addAll(detail("00009501", "00009510"));
		bo.Add(BillPrintData.data(new String[] { "billserial_no", "P04-AC4", "printery_id", BillPrintData.PRINTERY, "is_deleted", "0",
				"remark", "", "ModuleID", "104004" }), rows);
		XMLData fourth = row("P04-AC4", "001");
		bo.Audited(fourth);
		bo.Audited(fourth); // 终审
		assertEquals("2", areas(fourth));
		// A dispatch row for 9505 to 9506 puts the second range in use. The finally block deletes
		// it even when an assertion fails.
		BillPrintData.DAO.executeBySql("insert into untax_billdispatch_list (chr_id, untax_billname_id, bgn_bill_no, end_bill_no, is_deleted)"
				+ " values ('P04-DL4', 'P04BN1', '00009505', '00009506', 0)");
		try {
			UI_BillAccreditPrint_Main screen = (UI_BillAccreditPrint_Main) BillDisBetweenEnData.open("104004");
			screen.lTable.setData(Collections.singletonList(fourth));
			BillDisBetweenEnData.press(screen, screen.lTable, "P04-AC4", "退回");
			assertEquals("the second range is in use, so nothing is sent back", "已审核", row("P04-AC4", "002").get("checked"));
			assertEquals("and the first range stays usable", "2", areas(fourth));
		} finally {
			BillPrintData.DAO.executeBySql("delete from untax_billdispatch_list where chr_id = 'P04-DL4'");
		}
	}

	@Test
	public void finalAuditOfARangeWithoutTerm() throws Exception {
		// billterm is set to an empty string rather than removed, so the final audit has to handle
		// an empty term.
		List rows = detail("00002301", "00002310");
		((XMLData) rows.get(0)).put("billterm", "");
		bo.Add(BillPrintData.data(new String[] { "billserial_no", "P04-AC3", "printery_id", BillPrintData.PRINTERY, "is_deleted", "0",
				"remark", "", "ModuleID", "104004" }), rows);
		XMLData third = row("P04-AC3", "001");
		bo.Audited(third);
		bo.Audited(third); // 终审
		assertEquals("已审核", row("P04-AC3", "002").get("checked"));
		assertEquals("1", areas(third));
	}
}
