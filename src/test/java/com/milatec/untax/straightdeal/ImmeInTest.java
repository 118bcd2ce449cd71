/*
 * Checks the online immediate collection service: saving bills, listing them by status, reading
 * details, printing, setting the paid flag and refusing to delete a printed bill. The save and
 * list helpers are static and are also used by the offline test. save sends the same form the edit
 * screen sends and returns the new bill's id, which later calls pass as main_id. Data is seeded
 * under P09 codes, and payer prefixes keep each test's bills apart in the lists.
 */
package com.milatec.untax.straightdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Immediate collection (UI_ImmeIn_Main / UI_ImmeIn_Edit) through ImmeIn_conf.xml and BS_ImmeIn_BO. */
public class ImmeInTest {

	public static final IBS_ImmeIn bo = (IBS_ImmeIn) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml").getBean("UnTax.StraightDeal_Service");

	/** The form UI_ImmeIn_Edit.SaveDb sends, with one detail row of the seeded item. */
	public static String save(String payer, String money) throws Exception {
		XMLData m = new XMLData();
		// savetype add with main_id -1 asks for a new bill, and bill_no stays empty because
		// nothing is printed yet.
		String[][] kv = { { "savetype", "add" }, { "main_id", "-1" }, { "billtype_id", "P09-BN01" }, { "bill_no", "" },
				{ "flow_bill_no", "" }, { "verify_no", "-1" }, { "en_id", "P09-IEN01" }, { "consign_en_id", "P09-IEN01" },
				{ "pm_id", "P09-PM01" }, { "cheque_no", "" }, { "makedate", "2026-03-01" }, { "payerid", "" }, { "payer", payer },
				{ "payeraccount", "" }, { "payerbank", "" }, { "receiverid", "P09-AC01" }, { "receiver", "市财政局非税收入汇缴户" },
				{ "receiveraccount", "62220099001" }, { "receiverbank", "市工商银行营业部" }, { "isconsign", "0" },
				{ "receivetype", "1" }, { "inputername", "P09-录入" }, { "remark", "" }, { "ModuleID", "109001" } };
		for (int i = 0; i < kv.length; i++)
			m.put(kv[i][0], kv[i][1]);
		XMLData d = new XMLData();
		// The single detail row has a quantity of 2, an empty standard and the given money.
		d.put("unititem_id", "P09-UI01");
		d.put("incitemid", "P09-IT01");
		d.put("measure", "平方米");
		d.put("chargenum", "2");
		d.put("chargestandard", "");
		d.put("chargemoney", money);
		List rows = new ArrayList();
		rows.add(d);
		return bo.SaveDb(m, rows);
	}

	/**
	 * Lists page 1 of up to 50 bills for module 109001 with receive type 1 and flow status 录入,
	 * filtered by status and payer. As the tests use it, status 001 lists unprinted bills and 002
	 * lists printed ones, and the payer filter matches by prefix.
	 */
	static List list(String status, String payer) throws Exception {
		XMLData w = new XMLData();
		w.put("pageIndex", "1");
		w.put("pageRows", "50");
		w.put("ModuleID", "109001");
		w.put("Status", status);
		w.put("receivetype", "1");
		w.put("flowstatus", "录入");
		w.put("payer", payer);
		return bo.getCollectionList(w);
	}

	@Test
	public void addListPrintPayAndErase() throws Exception {
		String a = save("P09-甲公司", "120.5");
		save("P09-乙公司", "80");
		// Both bills are unprinted and share the payer prefix P09-.
		assertEquals(2, list("001", "P09-").size());
		List det = bo.getDetailList(a);
		assertEquals("城市占道费", ((XMLData) det.get(0)).get("incitemname"));
		// summoney equals the single detail's money, 120.5.
		assertEquals(120.5, Double.parseDouble(((XMLData) list("001", "P09-甲").get(0)).get("summoney").toString()), 0.001);

		XMLData p = new XMLData();
		p.put("main_id", a);
		p.put("billtype_id", "P09-BN01");
		p.put("bill_no", "00000007");
		p.put("flow_bill_no", "00000007");
		p.put("ModuleID", "109001");
		p.put("en_id", "P09-IEN01");
		// Printing writes bill number 00000007 onto bill a, which moves it from status 001 to 002.
		bo.PrintCollect(p);
		XMLData printed = (XMLData) list("002", "P09-甲").get(0);
		assertEquals("00000007", printed.get("bill_no"));
		// Only the second bill is left unprinted.
		assertEquals(1, list("001", "P09-").size());

		XMLData f = new XMLData();
		f.put("flagfield", "payflag");
		f.put("flagfielddate", "paydate");
		f.put("flagvalue", "1");
		f.put("main_id", a);
		f.put("ModuleID", "109001");
		// flagfield names the column to set, flagvalue its value and flagfielddate the date
		// column. Here payflag becomes 1 and paydate is set for bill a.
		bo.setCollectionFlag(f);
		// The list shows the stored flag as the string "true".
		assertEquals("true", ((XMLData) list("002", "P09-甲").get(0)).get("payflag"));

		XMLData m = new XMLData();
		m.put("savetype", "del");
		m.put("main_id", a);
		try {
			// Deleting a printed bill throws, and its message contains 已经打印.
			bo.SaveDb(m, new ArrayList());
			fail("a printed bill is not deleted");
		} catch (Exception e) {
			assertTrue(e.getMessage().indexOf("已经打印") >= 0);
		}
	}
}
