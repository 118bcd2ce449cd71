/*
 * Seeds ended dispatches, each with one list line of 50 numbers for printery P04PR1, and checks
 * two balance services against them. This region's service filters by balance_type, printery and a
 * date window; the other regions' service filters by rg_code. In each service, getBalance and
 * getUnBalance take a dispatch id as Condition and move the dispatch between the lists for
 * cmbxstatus 0 and 1. The list methods return the total count followed by the rows of the
 * requested page.
 */
package com.milatec.untax.billprintmanage;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillBalance;
import com.milatec.untax.billprintmanage.ibs.IBS_PayOutBalance;

import java.util.List;

import org.junit.Test;

/**
 * The balances of dispatched printing through the bean files and BOs of UI_BillBalance_Main (this
 * region's dispatches, by printing level) and UI_PayOutBalance_Main (other regions' province-level ones).
 */
public class BillBalanceTest {

	/**
	 * Upserts a dispatch and its list line. The province digit is both the is_province value and
	 * the last digit of the creation day, so dispatches of level 0 and level 1 are created on
	 * consecutive days.
	 */
	private static void dispatch(String id, String region, String province) {
		BillPrintData.DAO.executeBySql("merge into untax_billdispatch (chr_id, billserial_no, rg_code, create_date, create_user, is_deleted, isend, is_balance)"
				+ " key (chr_id) values ('" + id + "', '" + id + "', '" + region + "', '2026-03-1" + province + " 10:00:00', '1001', 0, 1, 0)");
		BillPrintData.DAO.executeBySql("merge into untax_billdispatch_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num,"
				+ " is_deleted, printery_id, is_province) key (chr_id) values ('" + id + "L', '" + id + "', 'P04BN1', '00000001', '00000050', 50, 0, 'P04PR1', " + province + ")");
	}

	/**
	 * Adds first-page paging of 20 rows and calls the list method of whichever interface the bean
	 * has. It returns element 1 of the result, the rows; element 0 holds the total.
	 */
	private List page(Object bo, String[] where) throws Exception {
		XMLData w = BillPrintData.data(where);
		w.put("pageIndex", "1");
		w.put("pageRows", "20");
		List result = bo instanceof IBS_BillBalance ? ((IBS_BillBalance) bo).getBillBalanceList(w) : ((IBS_PayOutBalance) bo).getPayOutBalanceList(w);
		return (List) result.get(1);
	}

	@Test
	public void balanceThisRegionsDispatchesByLevel() throws Exception {
		dispatch("P04-BD1", "000000", "0");
		dispatch("P04-BD2", "000000", "1");
		IBS_BillBalance bo = (IBS_BillBalance) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillBalance_Conf.xml")
				.getBean("UnTax.BillBalance_Service");
		// Only P04-BD1, with is_province 0, lists under balance_type 0, while P04-BD2, with
		// is_province 1, lists under balance_type 1.
		List local = page(bo, new String[] { "cmbxstatus", "0", "balance_type", "0", "printery_id", "P04PR1" });
		assertEquals(1, local.size());
		assertEquals("P04-BD1", ((XMLData) local.get(0)).get("billserial_no"));
		assertEquals("P04-BD2", ((XMLData) page(bo, new String[] { "cmbxstatus", "0", "balance_type", "1", "printery_id", "P04PR1" }).get(0)).get("billserial_no"));
		// balance_type 2 with cmbxstatus 3 and a date window covering both creation days returns
		// the dispatches of both levels.
		assertEquals(2, page(bo, new String[] { "cmbxstatus", "3", "balance_type", "2", "printery_id", "P04PR1", "bgn_date", "2026-03-10", "end_date", "2026-03-11" }).size());

		// After balancing, P04-BD1 lists under cmbxstatus 1 with is_balance shown as 已结算, and its
		// detail keeps store_num 50. Unbalancing then empties that list again.
		bo.getBalance(BillPrintData.data(new String[] { "Condition", "P04-BD1" }));
		List balanced = page(bo, new String[] { "cmbxstatus", "1", "balance_type", "0", "printery_id", "P04PR1" });
		assertEquals("已结算", ((XMLData) balanced.get(0)).get("is_balance"));
		assertEquals(50 + "", ((XMLData) bo.getBillBalanceDetail(BillPrintData.data(new String[] { "Condition", "P04-BD1" })).get(0)).get("store_num"));
		bo.getUnBalance(BillPrintData.data(new String[] { "Condition", "P04-BD1" }));
		assertEquals(0, page(bo, new String[] { "cmbxstatus", "1", "balance_type", "0", "printery_id", "P04PR1" }).size());
	}

	@Test
	public void balanceOtherRegionsProvinceDispatches() throws Exception {
		// Region 000001 differs from the 000000 used by the other tests here; only the
		// other-regions service is queried for it.
		dispatch("P04-BD3", "000001", "1");

		IBS_PayOutBalance out = (IBS_PayOutBalance) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/PayOutBalance_Conf.xml")
				.getBean("UnTax.PayOutBalance_Service");
		List other = page(out, new String[] { "cmbxstatus", "0", "rg_code", "000001" });
		assertEquals(1, other.size());
		assertEquals("P04-BD3", ((XMLData) other.get(0)).get("billserial_no"));
		// Balancing moves P04-BD3 from the cmbxstatus 0 list to the cmbxstatus 1 list, and
		// unbalancing moves it back.
		out.getBalance(BillPrintData.data(new String[] { "Condition", "P04-BD3" }));
		assertEquals(0, page(out, new String[] { "cmbxstatus", "0", "rg_code", "000001" }).size());
		assertEquals(1, page(out, new String[] { "cmbxstatus", "1", "rg_code", "000001" }).size());
		out.getUnBalance(BillPrintData.data(new String[] { "Condition", "P04-BD3" }));
		assertEquals(1, page(out, new String[] { "cmbxstatus", "0", "rg_code", "000001" }).size());
	}

	@Test
	public void theSecondPageOfBalances() throws Exception {
		// Seeds three dispatches, each then moved to its own creation day so that the queried
		// window holds all three.
		for (int i = 1; i <= 3; i++) {
			dispatch("P04-BP" + i, "000000", "0");
			BillPrintData.DAO.executeBySql("update untax_billdispatch set create_date = '2026-04-0" + i + " 10:00:00' where chr_id = 'P04-BP" + i + "'");
		}
		IBS_BillBalance bo = (IBS_BillBalance) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillBalance_Conf.xml")
				.getBean("UnTax.BillBalance_Service");
		// With two rows per page, page 2 of the three dispatches holds one row, while element 0
		// still reports the total of 3.
		List result = bo.getBillBalanceList(BillPrintData.data(new String[] { "cmbxstatus", "3", "balance_type", "0", "printery_id", "P04PR1",
				"bgn_date", "2026-04-01", "end_date", "2026-04-03", "pageIndex", "2", "pageRows", "2" }));
		assertEquals("the total of all pages", "3", result.get(0));
		assertEquals(1, ((List) result.get(1)).size());
	}
}
