/*
 * Checks the statistics of a unit's receipts by item level, seeding collections through
 * PayDetailQryTest.collection. The result holds the total line count as a string at index 0 and
 * the page's lines at index 1. The last line is the grand total, marked 合计 in ien_id. One test
 * hides every item to show that the statistics then throw instead of returning null.
 */
package com.milatec.untax.querystat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.BillPrintData;
import com.milatec.untax.querystat.unitreceivestat.ibs.IBS_UnitReceiveStat;

import java.util.List;

import org.junit.Test;

/** A unit's receipts by item level through the bean file and BO of UI_UnitReceiveStat_Main, with subtotals and a total. */
public class UnitReceiveStatTest {

	@Test
	public void sumsAUnitsReceiptsByItemLevel() throws Exception {
		// CO4 puts 300 on the level 2 item and CO5 puts 200 on the level 1 item. Both are made on
		// 2026-05-03, since each money string has three characters.
		PayDetailQryTest.collection("P04-CO4", "P04EN002", "赵六", "300", "P04IT2");
		PayDetailQryTest.collection("P04-CO5", "P04EN002", "钱七", "200", "P04IT1");
		IBS_UnitReceiveStat bo = (IBS_UnitReceiveStat) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/querystat/unitreceivestat/conf/UnitReceiveStat_Conf.xml").getBean("UnTax.UnitReceiveStat_Service");
		List result = bo.getUnitReceiveStatList(BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "ien_id", "P04EN002",
				"bgndate", "2026-05-01", "enddate", "2026-05-31" }));
		List rows = (List) result.get(1);
		XMLData first = (XMLData) rows.get(0);
		// The first line names the unit by the code and name stored for P04EN002 rather than by
		// that id.
		assertEquals("104002", first.get("ien_id"));
		assertEquals("市交通局", first.get("ien_name"));
		XMLData total = (XMLData) rows.get(rows.size() - 1);
		assertEquals("合计", total.get("ien_id"));
		// The total line sums both receipts: 300 + 200 = 500.
		assertEquals("500", total.get("summoney"));
	}

	@Test
	public void secondPageHoldsTheNextLine() throws Exception {
		PayDetailQryTest.collection("P04-CO4", "P04EN002", "赵六", "300", "P04IT2");
		PayDetailQryTest.collection("P04-CO5", "P04EN002", "钱七", "200", "P04IT1");
		IBS_UnitReceiveStat bo = (IBS_UnitReceiveStat) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/querystat/unitreceivestat/conf/UnitReceiveStat_Conf.xml").getBean("UnTax.UnitReceiveStat_Service");
		// Indexes 1 and 3 hold the pageIndex and pageRows values. The first call uses 1000 rows to
		// fetch every line, subtotals and total included.
		String[] where = { "pageIndex", "1", "pageRows", "1000", "ien_id", "P04EN002", "bgndate", "2026-05-01", "enddate", "2026-05-31" };
		List all = (List) bo.getUnitReceiveStatList(BillPrintData.data(where)).get(1);
		where[1] = "2";
		where[3] = "1";
		// The same array now asks for page 2 of 1 row. That single line must equal the second of
		// all lines, and the count must equal the number of all lines.
		List second = bo.getUnitReceiveStatList(BillPrintData.data(where));
		assertEquals("the total counts every line", String.valueOf(all.size()), second.get(0));
		assertEquals(all.get(1), ((List) second.get(1)).get(0));
	}

	/** With no item in use that has a level (every item deleted here), the statistics fail to the caller instead of coming back null. */
	@Test
	public void noItemLevelFailsTheStatistics() throws Exception {
		PayDetailQryTest.collection("P04-CO4", "P04EN002", "赵六", "300", "P04IT2");
		IBS_UnitReceiveStat bo = (IBS_UnitReceiveStat) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/querystat/unitreceivestat/conf/UnitReceiveStat_Conf.xml").getBean("UnTax.UnitReceiveStat_Service");
		// Adding 10 to every item's is_deleted takes all items out of use. The finally block
		// subtracts 10, which restores each original value, not just zeros.
		BillPrintData.DAO.executeBySql("update untax_item set is_deleted = is_deleted + 10");
		try {
			// Only paging is given, with no unit or date filter.
			bo.getUnitReceiveStatList(BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20" }));
			// fail throws an AssertionError, which the NumberFormatException handler does not
			// catch, so a null return still fails the test.
			fail("the failure reaches the caller");
		} catch (NumberFormatException e) {
			// no level to build the item columns from
		} finally {
			// Runs in finally so that the items come back for later tests even when the assertion
			// fails.
			BillPrintData.DAO.executeBySql("update untax_item set is_deleted = is_deleted - 10");
		}
	}
}
