/*
 * Turns seeded put-sale rows into collections through the switch service. getBillSaleListMoney
 * gives a sale's item lines, BillSwitchCollect saves them under the head built by form(), and
 * sale() reads back the collect_id and receivetype written onto the sale row. The receive type
 * passed in form() shows up both on the sale row and in the collection list queried with it.
 */
package com.milatec.untax.collection;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.collection.ibs.IBS_SwitchToCollection;

import java.util.List;

import org.junit.Test;

/**
 * The put-sale screen's 转非税收入 / 转非柜面收入 (UI_SwitchToCollectionNew) through SwitchToCollection_Conf.xml
 * and BS_SwitchToCollection_BO, on the two seeded sales P06-PSS1/2 of 60-billinstore.sql.
 */
public class SwitchToCollectionTest {

	private final IBS_SwitchToCollection bo = (IBS_SwitchToCollection) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/collection/conf/SwitchToCollection_Conf.xml").getBean("UnTax.SwitchToCollection_Service");

	/** What the dialog's SaveDb sends for the finance unit P06-EN1 (bill no. 8 digits, no check digits). */
	private static XMLData form(String receiveType, String billNo) {
		// savetype switch with main_id -1; the bill number goes into both bill_no and
		// flow_bill_no.
		XMLData m = new XMLData();
		String[][] kv = { { "savetype", "switch" }, { "main_id", "-1" }, { "billtype_id", "P09-BN01" }, { "bill_no", billNo },
				{ "flow_bill_no", billNo }, { "verify_no", "-1" }, { "en_id", "P06-EN1" }, { "consign_en_id", "P06-EN1" },
				{ "pm_id", "P09-PM01" }, { "cheque_no", "" }, { "makedate", "2026-03-05" }, { "payerid", "" }, { "payer", "市交通局" },
				{ "payeraccount", "" }, { "payerbank", "" }, { "receiverid", "P09-AC01" }, { "receiver", "市财政局非税收入汇缴户" },
				{ "receiveraccount", "62220099001" }, { "receiverbank", "市工商银行营业部" }, { "isconsign", "0" },
				{ "receivetype", receiveType }, { "inputername", "P06" }, { "remark", "" }, { "ModuleID", "106005" } };
		// The pairs are put in array order.
		for (int i = 0; i < kv.length; i++)
			m.put(kv[i][0], kv[i][1]);
		return m;
	}

	/**
	 * Reads the first row for the sale id; an unknown id leaves the list empty and get(0) throws.
	 */
	private static XMLData sale(String id) {
		return (XMLData) new GeneralDAO().findBySql("select collect_id, receivetype from untax_0_billputsale where chr_id='" + id + "'").get(0);
	}

	@Test
	public void saleIncomeBecomesCollectionAndGatheredCollection() throws Exception {
		// One item line for the sale, P06-IT01 worth 50.
		List items = bo.getBillSaleListMoney("untax_0_billputsale", "P06-PSS1", "P06-EN1");
		assertEquals(1, items.size());
		XMLData item = (XMLData) items.get(0);
		assertEquals("P06-IT01", item.get("incitemid"));
		assertEquals(50, Double.parseDouble(item.get("chargemoney").toString()), 0.001);
		assertEquals("市交通局", ((XMLData) bo.getBillSaleEnName("untax_0_billputsale", "P06-PSS1").get(0)).get("en_name"));

		// Receive type 1 and bill 00000291; the returned collection id is then found on the sale
		// row.
		String id = bo.BillSwitchCollect(form("1", "00000291"), items, "untax_0_billputsale", "P06-PSS1");
		assertEquals(id, sale("P06-PSS1").get("collect_id"));
		assertEquals("1", sale("P06-PSS1").get("receivetype"));
		// The collection list must be queried with the same receive type to find the bill.
		XMLData c = (XMLData) bo.getCollectionList(id, "1").get(0);
		assertEquals("00000291", c.get("bill_no"));

		List items2 = bo.getBillSaleListMoney("untax_0_billputsale", "P06-PSS2", "P06-EN1");
		// The second sale goes through with receive type 3 and bill 00000292.
		String gid = bo.BillSwitchCollect(form("3", "00000292"), items2, "untax_0_billputsale", "P06-PSS2");
		assertEquals("3", sale("P06-PSS2").get("receivetype"));
		assertEquals("00000292", ((XMLData) bo.getCollectionList(gid, "3").get(0)).get("bill_no"));
	}
}
