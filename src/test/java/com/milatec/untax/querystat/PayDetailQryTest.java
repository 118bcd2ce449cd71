/*
 * Seeds paid collections, each with one detail line, through SQL merges and queries them through
 * the paid-collection service. The tests cover the unit restriction, the bill number range, the
 * date and money ranges, the payer and receive type filters, a single read by main_id and the
 * detail list. getCollectionList returns the rows directly, and every row carries the total count
 * in countnum. The collection helper is static and is shared with the unit receipt statistics
 * test.
 */
package com.milatec.untax.querystat;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.BillPrintData;
import com.milatec.untax.querystat.paydetailqry.ibs.IBS_PayDetailQry;

import java.util.List;

import org.junit.Test;

/**
 * Paid collections through the bean file and BO of UI_PayDetailQry_Main (and of its browse dialog,
 * which reads one by main_id): the signed-in user's units only, with the screen's filters.
 */
public class PayDetailQryTest {

	/**
	 * Upserts two items, P04IT1 at level 1 and P04IT2 at level 2. It then writes one collection
	 * for the unit that is printed and paid, with bill_no and flow_bill_no equal to the id. The
	 * single detail has standard and money both equal to money. The make date's day is the length
	 * of money, so "80" gives 2026-05-02 and "1200" gives 2026-05-04.
	 */
	static void collection(String id, String unit, String payer, String money, String item) {
		BillPrintData.DAO.executeBySql("merge into untax_item (chr_id, chr_code, chr_name, is_deleted, level_num) key (chr_id) values ('P04IT1', '91', '行政收费', 0, 1)");
		BillPrintData.DAO.executeBySql("merge into untax_item (chr_id, chr_code, chr_name, is_deleted, level_num) key (chr_id) values ('P04IT2', '9101', '证照工本费', 0, 2)");
		BillPrintData.DAO.executeBySql("merge into untax_collection (chr_id, set_year, rg_code, billtype_id, bill_no, flow_bill_no, en_id, consign_en_id,"
				+ " pm_id, payer, receiver, makedate, receivetype, printflag, payflag, is_deleted) key (chr_id) values ('" + id + "', 2026, '000000', 'P04BN1', '"
				+ id + "', '" + id + "', '" + unit + "', '" + unit + "', 'PM002', '" + payer + "', '市财政局', '2026-05-0" + money.length() + "', '1', 1, 1, 0)");
		BillPrintData.DAO.executeBySql("merge into untax_collectiondetail (chr_id, main_id, incitemid, measure, chargenum, chargestandard, chargemoney)"
				+ " key (chr_id) values ('" + id + "D', '" + id + "', '" + item + "', '本', 1, " + money + ", " + money + ")");
	}

	/**
	 * Adds page 1 of up to 20 rows to the filters and returns the service's row list as it is.
	 */
	private List page(IBS_PayDetailQry bo, String[] where) throws Exception {
		XMLData w = BillPrintData.data(where);
		w.put("pageIndex", "1");
		w.put("pageRows", "20");
		return bo.getCollectionList(w);
	}

	@Test
	public void listsPaidCollectionsOfTheUsersUnits() throws Exception {
		collection("P04-CO1", "P04EN001", "张三", "80", "P04IT2");
		collection("P04-CO2", "P04EN001", "李四", "1200", "P04IT2");
		collection("P04-CO3", "P04XX", "王五", "90", "P04IT2");
		IBS_PayDetailQry bo = (IBS_PayDetailQry) BeanFactoryUtil.getBeanFactory("com/milatec/untax/querystat/paydetailqry/conf/PayDetailQry_Conf.xml")
				.getBean("UnTax.PayDetailQry_Service");
		// The bill range P04-CO to P04-CO9 covers all three collections. Only CO1 and CO2 belong
		// to unit P04EN001, so CO3 of unit P04XX stays out.
		List both = page(bo, new String[] { "ien_id", "P04EN001", "pm_id", "PM002", "bgnbillno", "P04-CO", "endbillno", "P04-CO9" });
		assertEquals("a unit the user does not manage stays out", 2, both.size());
		// countnum carries the total count of the query on each row, not a position.
		assertEquals("2", ((XMLData) both.get(0)).get("countnum"));
		// Dates 05-02 to 05-03 and money 50 to 100 leave only CO1, which is 80 and made on 05-02.
		// CO2 is 1200 and made on 05-04.
		List one = page(bo, new String[] { "ien_id", "P04EN001", "bgndate", "2026-05-02", "enddate", "2026-05-03", "bgnmoney", "50", "endmoney", "100" });
		assertEquals(1, one.size());
		assertEquals("张三", ((XMLData) one.get(0)).get("payer"));
		assertEquals("80", ((XMLData) one.get(0)).get("summoney"));
		// The payer 李 matches CO2, but its receive type is 1, so a filter of 2 drops it.
		assertEquals(0, page(bo, new String[] { "ien_id", "P04EN001", "payer", "李", "receivetype", "2" }).size());
		// With only main_id and no paging fields, the list holds that one collection, as the
		// browse dialog reads it.
		assertEquals("李四", ((XMLData) bo.getCollectionList(BillPrintData.data(new String[] { "main_id", "P04-CO2" })).get(0)).get("payer"));
		// The detail's item name is taken from untax_item by incitemid, so P04IT2 shows as 证照工本费.
		XMLData line = (XMLData) bo.getDetailList("P04-CO2").get(0);
		assertEquals("证照工本费", line.get("incitemname"));
		assertEquals("1200", line.get("chargemoney"));
	}

	@Test
	public void secondPageAndCountAfterTheMoneyFilter() throws Exception {
		collection("P04-CO1", "P04EN001", "张三", "80", "P04IT2");
		collection("P04-CO2", "P04EN001", "李四", "1200", "P04IT2");
		IBS_PayDetailQry bo = (IBS_PayDetailQry) BeanFactoryUtil.getBeanFactory("com/milatec/untax/querystat/paydetailqry/conf/PayDetailQry_Conf.xml")
				.getBean("UnTax.PayDetailQry_Service");
		// The range CO1 to CO2 holds two collections. With one row per page, page 2 holds one row
		// and countnum still says 2.
		List second = bo.getCollectionList(BillPrintData.data(new String[] { "ien_id", "P04EN001", "bgnbillno", "P04-CO1", "endbillno", "P04-CO2", "pageIndex", "2", "pageRows", "1" }));
		assertEquals("page 2 of 2", 1, second.size());
		assertEquals("2", ((XMLData) second.get(0)).get("countnum"));
		// endmoney 100 keeps only CO1 at 80. The count is taken after the money filter, giving 1
		// instead of 2.
		List cheap = page(bo, new String[] { "ien_id", "P04EN001", "bgnbillno", "P04-CO1", "endbillno", "P04-CO2", "endmoney", "100" });
		assertEquals("the count leaves out what the money filter drops", "1", ((XMLData) cheap.get(0)).get("countnum"));
	}
}
