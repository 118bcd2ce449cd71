/*
 * Seeds bill ranges for nine kinds of bill business, then checks the end-year service's balance
 * queries and carry-over. Kind k indexes MAIN and LIST for its head and range tables, and
 * billtype(k) gives the kind its own bill type, so each kind's numbers are counted apart.
 * balance(k) maps a kind to its query. The tests list balances, carry each kind over and read the
 * summary rows, and one test saves and restores the link name.
 */
package com.milatec.untax.endyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.endyear.ibs.IBS_EndYear;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;

/** Year-end balances and their carry-over through the bean file and BO that UI_EndYear_Main uses. */
public class EndYearBalanceTest {

	/**
	 * Index 0 is null so kind k reads MAIN[k] directly. Kinds 2 and 3 share the put-sale table,
	 * and kinds 7 and 9 share the accredit-print table.
	 */
	static final String[] MAIN = { null, "untax_0_billdistribute", "untax_0_billputsale", "untax_0_billputsale", "untax_billreceive",
			"untax_billinstore", "untax_billdispatch", "untax_billaccreditprint", "untax_billallowprint", "untax_billaccreditprint" };
	/**
	 * Range tables in the same order; kinds 7 to 9 use detail tables.
	 */
	static final String[] LIST = { null, "untax_0_billdistribute_list", "untax_0_billputsale_list", "untax_0_billputsale_list",
			"untax_billreceive_list", "untax_billinstore_list", "untax_billdispatch_list", "untax_billaccreditprint_detail",
			"untax_billallowprint_detail", "untax_billaccreditprint_detail" };

	private static final BeanFactory factory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/endyear/conf/EndYear_Conf.xml");
	private static final IBS_EndYear bo = (IBS_EndYear) factory.getBean("UnTax.EndYear_Service");
	/**
	 * The seed and the direct checks use the factory's generalDAO bean.
	 */
	private static final GeneralDAO dao = (GeneralDAO) factory.getBean("generalDAO");

	/** Bill type of kind k's rows: its own per kind, unit putsale's code starts with 003. */
	static String billtype(int k) {
		return "P14B-BN" + k;
	}

	/** For each kind: last year's record with two ranges, a deleted range, and a record of this year. */
	@BeforeClass
	public static void seed() {
		// Each merge is keyed on chr_id, so running the seed again updates rows rather than adding
		// them.
		for (int k = 1; k <= 9; k++) {
			dao.executeBySql("merge into untax_billname (chr_id, chr_code, chr_name, is_deleted) key (chr_id) values (?, ?, ?, 0)",
					new Object[] { billtype(k), (k == 3 ? "003" : "P14") + "B" + k, "P14结余票据" + k });
			// One head record for each of two set years: the earlier one holds the balance and the
			// later one must be left out.
			for (int y = 2025; y <= 2026; y++) {
				String m = "P14B-M" + k + "-" + y;
				dao.executeBySql("merge into " + MAIN[k] + " (chr_id, set_year, is_deleted, rg_code, billserial_no, create_user) key (chr_id) values (?, ?, 0, '000000', ?, '1001')",
						new Object[] { m, Integer.valueOf(y), "P14B-" + k + "-" + y });
				// Each range r holds 100 bills, from r00001 to r00100 (for example 200001 to
				// 200100 when r = 2); range 3 is flagged deleted.
				for (int r = 1; r <= 3; r++)
					dao.executeBySql("merge into " + LIST[k] + " (chr_id, main_id, " + (k >= 7 ? "billtype_id" : "untax_billname_id") + ", bgn_bill_no, end_bill_no, "
							+ (k >= 7 ? "print_num" : "store_num") + ", is_deleted) key (chr_id) values (?, ?, ?, ?, ?, 100, ?)",
							new Object[] { m + "-" + r, m, billtype(k), r + "00001", r + "00100", Integer.valueOf(r == 3 ? 1 : 0) });
			}
		}
		// Kind 1's records get unit P04EN001, which the unit filters in the tests rely on.
		dao.executeBySql("update untax_0_billdistribute set en_id = 'P04EN001' where chr_id like 'P14B-M1-%'");
		// Kind 9's ranges are marked finance, the only seeded difference from kind 7's ranges in
		// the same tables.
		dao.executeBySql("update untax_billaccreditprint_detail set is_finance = 1 where main_id like 'P14B-M9-%'");
	}

	/**
	 * Page 1 of up to 20 rows; any k outside 1 to 8 reaches the default branch, which is kind 9's
	 * query.
	 */
	private static List balance(int k) throws Exception {
		switch (k) {
		case 1: return bo.getDistributeBalanceResults(1, 20, "untax_0_billdistribute", billtype(k), "");
		case 2: return bo.getPutsaleBalanceResults(1, 20, "UNTAX_0_BILLPUTSALE", billtype(k), "");
		case 3: return bo.getUnitPutsaleBalanceResults(1, 20, "UNTAX_0_BILLPUTSALE", billtype(k), "");
		case 4: return bo.getReceiveBalanceResults(1, 20, "UNTAX_BILLRECEIVE", billtype(k));
		case 5: return bo.getInstoreBalanceResults(1, 20, "UNTAX_BILLINSTORE", billtype(k));
		case 6: return bo.getDispatchBalanceResults(1, 20, "UNTAX_BILLDISPATCH", billtype(k));
		case 7: return bo.getAccreditprintBalanceResults(1, 20, "UNTAX_BILLACCREDITPRINT", billtype(k));
		case 8: return bo.getAllowprintBalanceResults(1, 20, "UNTAX_BILLALLOWPRINT", billtype(k));
		default: return bo.getCzinstoreBalanceResults(1, 20, "UNTAX_BILLACCREDITPRINT", billtype(k));
		}
	}

	/** The screen's job: list each kind's balance, carry it over once, list what was carried. */
	@Test
	public void listsAndCarriesOverEachKind() throws Exception {
		for (int k = 1; k <= 9; k++) {
			List rows = balance(k);
			// Of the six ranges seeded per kind, only the earlier year's two undeleted ranges
			// count as balance.
			assertEquals("kind " + k + ": last year's undeleted ranges", 2, rows.size());
			assertEquals("2", ((XMLData) rows.get(0)).get("countnum"));
			assertEquals("P14B-" + k + "-2025", ((XMLData) rows.get(0)).get("billserial_no"));
		}
		// Each kind is carried over once.
		bo.carryDistributeBalanceOver("untax_0_billdistribute");
		bo.carryPutsaleBalanceOver("UNTAX_0_BILLPUTSALE");
		bo.carryUnitPutsaleBalanceOver("UNTAX_0_BILLPUTSALE");
		bo.carryReceiveBalanceOver("UNTAX_BILLRECEIVE");
		bo.carryInstoreBalanceOver("UNTAX_BILLINSTORE");
		bo.carryDispatchBalanceOver("UNTAX_BILLDISPATCH");
		bo.carryAccreditprintBalanceOver("UNTAX_BILLACCREDITPRINT");
		bo.carryAllowprintBalanceOver("UNTAX_BILLALLOWPRINT");
		bo.carryCzinstoreBalanceOver("UNTAX_BILLACCREDITPRINT");
		for (int k = 1; k <= 9; k++) {
			assertTrue(bo.is_BalanceOver(k));
			List over = bo.getOverBalanceResults(k, "", billtype(k), "");
			assertEquals(1, over.size());
			// range_num 2 and bill_num 200: two ranges of 100 bills each.
			assertEquals("2", ((XMLData) over.get(0)).get("range_num"));
			assertEquals("200", ((XMLData) over.get(0)).get("bill_num"));
			assertEquals("the summary row's ranges", 2, bo.findDataListByName(billtype(k), "", "", "", "", k).size());
			// business is the kind number, and each of the earlier record's two ranges gives one
			// row.
			assertEquals("next year's rows", 2, dao.findBySql("select chr_id from untax_billyearbalance where business = ? and set_year = 2026 and main_id = ?",
					new Object[] { Integer.valueOf(k), "P14B-M" + k + "-2025" }).size());
		}
		// Filtering kind 1 by unit finds the unit set in the seed.
		assertEquals("P04EN001", ((XMLData) bo.getOverBalanceResults(1, "", "", "P04EN001").get(0)).get("ien_id"));
	}

	/** Rules the balance rests on: used-up distributed ranges, and the 003 bill codes and finance ranges that split kinds. */
	@Test
	public void kindsSplitAndUsedUpRangesAreNoBalance() throws Exception {
		// Kinds 2 and 3 share one table and are split by the 003 code, so neither query returns
		// the other's bill type.
		assertEquals("unit putsale bills are not putsale", 0, bo.getPutsaleBalanceResults(1, 20, "", billtype(3), "").size());
		assertEquals(0, bo.getUnitPutsaleBalanceResults(1, 20, "", billtype(2), "").size());
		// The finance flag splits kind 9 from kind 7 in the same way.
		assertEquals("finance instore ranges are not accredit print", 0, bo.getAccreditprintBalanceResults(1, 20, "", billtype(9)).size());
		assertEquals(0, bo.getCzinstoreBalanceResults(1, 20, "", billtype(7)).size());
		// Page 2 at one row per page gives the second of the two ranges.
		assertEquals("page 2 of one row each", 1, bo.getReceiveBalanceResults(2, 1, "", billtype(4)).size());
		// A used-up range drops out, leaving 1 of 2; the flag is reset afterwards because JUnit
		// runs the tests in no fixed order and the others expect two ranges.
		dao.executeBySql("update untax_0_billdistribute_list set is_use_over = 1 where chr_id = 'P14B-M1-2025-2'");
		assertEquals(1, bo.getDistributeBalanceResults(1, 20, "", billtype(1), "P04EN001").size());
		dao.executeBySql("update untax_0_billdistribute_list set is_use_over = 0 where chr_id = 'P14B-M1-2025-2'");
	}

	/** The link name: saved when none is set, updated after. */
	@Test
	public void savesAndUpdatesTheLinkName() throws Exception {
		// The current value is kept so the end of the test can restore it.
		String before = bo.searchDblinkString();
		dao.executeBySql("delete from sys_userpara where chr_code = 'untax_endyear_dblink'");
		// With no row set, the search returns the empty string.
		assertEquals("", bo.searchDblinkString());
		// save covers the case where no row exists, and update is used once one does.
		bo.saveDblinkString("P14_LINK");
		assertEquals("P14_LINK", bo.searchDblinkString());
		bo.updateDblinkString(before);
		assertEquals(before, bo.searchDblinkString());
	}
}
