/*
 * Tests the print-allowance service bean with fixtures from BillPrintData. It covers adding
 * allowances, checking detail ranges against allowed numbers, the next free number and pack size,
 * the two-step audit, send-back, delete and paging. It also covers the check made before a final
 * audit is reversed. Records are read back through getBillAllowPrintList filtered by serial and
 * status.
 */
package com.milatec.untax.billprintmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAllowPrint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Print allowances through the bean file and BO that UI_BillAllowPrint_Main uses: numbers taken,
 * the workflow statuses, and the check before a type-2 reversal that reads the upper region's copy
 * of the allowance through its database link (untax_billallowprint@dblink).
 */
public class BillAllowPrintTest {

	private final IBS_BillAllowPrint bo = (IBS_BillAllowPrint) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml").getBean("UnTax.BillAllowPrint_Service");

	/**
	 * Builds one detail line of bill type P04BN2 with the given print_num and range; the second
	 * record and the paging test pass a range of 0 to 0.
	 */
	private List detail(String books, String bgn, String end) {
		List rows = new ArrayList();
		rows.add(BillPrintData.data(new String[] { "billtype_id", "P04BN2", "print_num", books, "bgn_bill_no", bgn, "end_bill_no", end,
				"printery_id", BillPrintData.PRINTERY }));
		return rows;
	}

	/**
	 * Adds the allowance with an empty type and reads it back at once under status 000.
	 */
	private XMLData add(String serial, List detail) throws Exception {
		bo.Add(BillPrintData.data(new String[] { "billserial_no", serial, "applyunit", "市财政局", "checkunit", "省财政厅", "is_deleted", "0",
				"type", "", "ModuleID", "104002" }), detail);
		return row(serial, "000");
	}

	/**
	 * ModuleID and an empty type are added to each returned row so it can go directly into the
	 * workflow calls and getCheckModData.
	 */
	private XMLData row(String serial, String status) throws Exception {
		List rows = bo.getBillAllowPrintList(BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "ModuleID", "104002",
				"Status", status, "modflag", "", "Condition", "billserial_no = '" + serial + "'" }));
		if (rows.isEmpty())
			return null;
		XMLData row = (XMLData) rows.get(0);
		row.put("ModuleID", "104002");
		row.put("type", "");
		return row;
	}

	@Test
	public void allowNumbersAuditAndReverse() throws Exception {
		XMLData first = add("P04-AP1", detail("2", "00001001", "00001100"));
		XMLData second = add("P04-AP2", detail("1", "0", "0"));
		XMLData type = BillPrintData.data(new String[] { "type", "" });
		// checkNumIsUsedList returns 1 for 1050 to 1060, inside the allowed 1001 to 1100, and -1
		// for 1101 to 1150, just above it.
		assertEquals("a range inside an allowed one is taken", 1, bo.checkNumIsUsedList(detail("1", "00001050", "00001060"), false, type));
		assertEquals(-1, bo.checkNumIsUsedList(detail("1", "00001101", "00001150"), false, type));
		// The highest allowed end is 1100, so the next free number is 1101, returned without
		// leading zeros.
		assertEquals("the next free number follows the highest end", "1101", bo.getBillMaxNum("P04BN2"));
		assertEquals("100", bo.getPackNumByBillType("P04BN2"));

		bo.Audited(first);
		bo.Audited(first); // 终审, the second of 104002's two steps
		assertEquals("已审核", row("P04-AP1", "002").get("checked"));
		bo.Back(second);
		assertEquals("P04-AP2", row("P04-AP2", "004").get("billserial_no"));

		// reversing a final audit: refused once the upper region's copy was changed by another user
		List chosen = new ArrayList();
		chosen.add(first);
		// After latest_op_user on untax_billallowprint is set to another user the check turns
		// false. It is then set back to 1001 so that unAudited below can proceed.
		assertTrue(bo.getCheckModData(chosen));
		BillPrintData.DAO.executeBySql("update untax_billallowprint set latest_op_user = '1002' where chr_id = '" + first.get("chr_id") + "'");
		assertFalse(bo.getCheckModData(chosen));
		BillPrintData.DAO.executeBySql("update untax_billallowprint set latest_op_user = '1001' where chr_id = '" + first.get("chr_id") + "'");

		bo.unAudited(first);
		assertEquals("未审核", row("P04-AP1", "001").get("checked"));
		bo.Del(second);
		assertEquals(null, row("P04-AP2", "000"));
	}

	@Test
	public void aRemarkWithAnApostropheAndTheSecondPage() throws Exception {
		// Adds three allowances, P04-AG1 to P04-AG3, whose remark contains an apostrophe that must
		// survive both the save and the list query.
		for (int i = 1; i <= 3; i++)
			bo.Add(BillPrintData.data(new String[] { "billserial_no", "P04-AG" + i, "applyunit", "市财政局", "checkunit", "省财政厅", "is_deleted", "0",
					"remark", "Li's", "type", "", "ModuleID", "104002" }), detail("1", "0", "0"));
		// With two rows per page, page one is headed by P04-AG3 and carries countnum 3, the total
		// over all pages. Page two then holds only P04-AG1, with its remark intact.
		XMLData where = BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "2", "ModuleID", "104002", "Status", "000", "modflag", "",
				"Condition", "billserial_no like 'P04-AG%'" });
		List first = bo.getBillAllowPrintList(where);
		assertEquals("the total of all pages", "3", ((XMLData) first.get(0)).get("countnum"));
		assertEquals("P04-AG3", ((XMLData) first.get(0)).get("billserial_no"));
		where.put("pageIndex", "2");
		List second = bo.getBillAllowPrintList(where);
		assertEquals(1, second.size());
		assertEquals("P04-AG1", ((XMLData) second.get(0)).get("billserial_no"));
		assertEquals("Li's", ((XMLData) second.get(0)).get("remark"));
	}
}
