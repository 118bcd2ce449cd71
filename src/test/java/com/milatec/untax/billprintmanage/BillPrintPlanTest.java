/*
 * Drives one print plan through add, modify, two audit steps and recall, and a second plan through
 * send-back and delete, all via the BO from the plan's bean file. Each step is checked by querying
 * the list again with a status and a billserial_no condition, so the test reads results from the
 * BO's status filtering rather than from return values. Both plans use bill P04BN1 seeded by
 * BillPrintData.
 */
package com.milatec.untax.billprintmanage;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillPrintPlan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Print plans through the bean file and BO that UI_BillPrintPlanApply_Main uses, with the workflow statuses. */
public class BillPrintPlanTest {

	/**
	 * The bean is looked up for each test instance, and JUnit creates a new instance for every
	 * test method.
	 */
	private final IBS_BillPrintPlan bo = (IBS_BillPrintPlan) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml").getBean("UnTax.BillPrintPlan_Service");

	/**
	 * Returns a one-row detail list for the seeded bill with two month amounts. The test expects
	 * monthsum to be their total: 10 and 5 give 15, and 20 and 5 give 25.
	 */
	private List detail(String month1, String month2) {
		List rows = new ArrayList();
		// Calling BillPrintData.data loads that class, so its seed rows exist before the first
		// Add. Reading BILL alone would not load it, because BILL is a compile-time constant.
		rows.add(BillPrintData.data(new String[] { "billtype_id", BillPrintData.BILL, "adjusted", "0", "month1", month1, "month2", month2 }));
		return rows;
	}

	/**
	 * Finds a plan by serial in one status list, using the first page of 20 rows. null means the
	 * plan is not in that status.
	 */
	private XMLData row(String serial, String status) throws Exception {
		XMLData where = BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "ModuleID", "104001", "Status", status,
				"Condition", "billserial_no = '" + serial + "'" });
		List rows = bo.getBillPrintPlanList(where);
		return rows.isEmpty() ? null : (XMLData) rows.get(0);
	}

	@Test
	public void applyAuditBackRecallAndDelete() throws Exception {
		XMLData main = BillPrintData.data(new String[] { "billserial_no", "P04-PP1", "en_id", "P04EN001", "is_deleted", "0", "remark", "一季度", "ModuleID", "104001" });
		bo.Add(main, detail("10", "5"));
		// The second plan has an empty month2 and is used only for the send-back and delete part.
		bo.Add(BillPrintData.data(new String[] { "billserial_no", "P04-PP2", "en_id", "P04EN002", "is_deleted", "0", "ModuleID", "104001" }), detail("3", ""));
		XMLData first = row("P04-PP1", "001");
		assertEquals("104001  市教育局", first.get("en_name"));
		assertEquals("未审核", first.get("checked"));
		List detail = bo.getBillPrintPlanDetail(BillPrintData.data(new String[] { "Condition", first.get("chr_id").toString() }));
		assertEquals("15", ((XMLData) detail.get(0)).get("monthsum"));

		// Mod is given the chr_id read back from the list, because the main map was built for Add
		// without one.
		main.put("chr_id", first.get("chr_id"));
		main.put("remark", "一季度追加");
		bo.Mod(main, detail("20", "5"));
		detail = bo.getBillPrintPlanDetail(BillPrintData.data(new String[] { "Condition", first.get("chr_id").toString() }));
		assertEquals("25", ((XMLData) detail.get(0)).get("monthsum"));

		// The list row is passed to the audit calls, so it gets the same ModuleID the plan was
		// added with.
		first.put("ModuleID", "104001");
		bo.Audited(first);
		bo.Audited(first); // 终审, the second of 104001's two steps
		assertEquals("已审核", row("P04-PP1", "002").get("checked"));
		// Once fully audited, the plan leaves the 001 list; unAudited then puts it back there.
		assertEquals(null, row("P04-PP1", "001"));
		bo.unAudited(first);
		assertEquals("a recalled plan is to be audited again", "未审核", row("P04-PP1", "001").get("checked"));

		XMLData second = row("P04-PP2", "000");
		second.put("ModuleID", "104001");
		bo.Back(second);
		assertEquals("P04-PP2", row("P04-PP2", "004").get("billserial_no"));
		bo.Del(second);
		assertEquals(null, row("P04-PP2", "000"));
		// Deleting the plan is expected to remove its detail rows as well; value returns null when
		// no row matches.
		assertEquals(null, BillPrintData.value("select chr_id from untax_billprintplan_detail where main_id = '" + second.get("chr_id") + "'", "chr_id"));
	}
}
