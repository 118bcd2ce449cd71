/*
 * Checks the print plan statistics service against plans saved through the print plan service,
 * each loaded from its own bean file. Each test first stores plans for one unit and then asks the
 * statistics service for a page. The result holds the total row count as a string at index 0 and
 * the page's rows at index 1. The plans stay in the database between the two services, so the
 * statistics read what the plan service wrote.
 */
package com.milatec.untax.querystat;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.BillPrintData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillPrintPlan;
import com.milatec.untax.querystat.billprintplanstat.ibs.IBS_BillPrintPlanStat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The print plan statistics through the bean file and BO of UI_BillPrintPlanStat_Main: plans summed by unit and bill. */
public class BillPrintPlanStatTest {

	/**
	 * Saves one plan for unit P04EN001 with a single detail row of bill type P04BN2. m1 and m12
	 * are the quantities for months 1 and 12, and an empty string leaves that month blank.
	 */
	private void plan(IBS_BillPrintPlan bo, String serial, String m1, String m12) throws Exception {
		List rows = new ArrayList();
		rows.add(BillPrintData.data(new String[] { "billtype_id", "P04BN2", "adjusted", "0", "month1", m1, "month12", m12 }));
		bo.Add(BillPrintData.data(new String[] { "billserial_no", serial, "en_id", "P04EN001", "is_deleted", "0", "remark", serial, "ModuleID", "104001" }), rows);
	}

	@Test
	public void sumsThePlansOfAUnitByBill() throws Exception {
		IBS_BillPrintPlan plans = (IBS_BillPrintPlan) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml")
				.getBean("UnTax.BillPrintPlan_Service");
		// Plan PS1 has 10 in month 1 and nothing in month 12. Plan PS2 has 5 in month 1 and 7 in
		// month 12.
		plan(plans, "P04-PS1", "10", "");
		plan(plans, "P04-PS2", "5", "7");
		IBS_BillPrintPlanStat stat = (IBS_BillPrintPlanStat) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/querystat/billprintplanstat/conf/BillPrintPlanStat_Conf.xml").getBean("UnTax.BillPrintPlanStat_Service");
		List result = stat.getBillPrintPlanStatList(BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "ien_id", "P04EN001", "billtype", "P04BN2" }));
		// The count is 1 because both plans share unit and bill type, so they sum into a single
		// line.
		assertEquals("1", result.get(0));
		XMLData row = (XMLData) ((List) result.get(1)).get(0);
		// month0 is the line's total over the months: 10 + 5 in month 1 plus 7 in month 12 gives
		// 22.
		assertEquals("22", row.get("month0"));
		assertEquals("15", row.get("month1"));
		// Only PS2 fills month 12, so the blank in PS1 adds nothing.
		assertEquals("7", row.get("month12"));
		// The merged line carries the serial P04-PS1 of the two plans.
		assertEquals("P04-PS1", row.get("billserial_no"));
	}

	@Test
	public void secondPageHoldsTheNextBill() throws Exception {
		IBS_BillPrintPlan plans = (IBS_BillPrintPlan) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml")
				.getBean("UnTax.BillPrintPlan_Service");
		for (String bill : new String[] { "P04BN1", "P04BN2" }) {
			List rows = new ArrayList();
			rows.add(BillPrintData.data(new String[] { "billtype_id", bill, "adjusted", "0", "month1", "1" }));
			plans.Add(BillPrintData.data(new String[] { "billserial_no", "P04-PG" + bill, "en_id", "P04EN9", "is_deleted", "0", "ModuleID", "104001" }), rows);
		}
		IBS_BillPrintPlanStat stat = (IBS_BillPrintPlanStat) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/querystat/billprintplanstat/conf/BillPrintPlanStat_Conf.xml").getBean("UnTax.BillPrintPlanStat_Service");
		// There is no billtype filter here, so unit P04EN9 gives one line per bill type. With one
		// row per page, page 2 holds the second line.
		List second = stat.getBillPrintPlanStatList(BillPrintData.data(new String[] { "pageIndex", "2", "pageRows", "1", "ien_id", "P04EN9" }));
		assertEquals("the total counts both pages", "2", second.get(0));
		assertEquals(1, ((List) second.get(1)).size());
	}
}
