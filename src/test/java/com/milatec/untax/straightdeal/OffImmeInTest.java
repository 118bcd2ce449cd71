/*
 * Checks the offline immediate collection service, which is taken from SessionUtil rather than
 * from a bean file. Bills saved through the online ImmeInTest.save are listed, detailed and
 * deleted through the offline service, so here both services see the same rows. Another test
 * covers a late bill saved offline with savetype renew, and the last one covers a payer name with
 * an apostrophe.
 */
package com.milatec.untax.straightdeal;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The offline mode's immediate collection (Global.loginmode 1): the offbs service the screens ask for. */
public class OffImmeInTest {

	@Test
	public void offlineServiceSavesAndListsCollections() throws Exception {
		IBS_ImmeIn off = (IBS_ImmeIn) SessionUtil.getOffServerBean("UnTax.Off_StraightDeal_Service");
		String a = ImmeInTest.save("P09-OFF甲", "5");
		XMLData m = new XMLData();
		m.put("pageIndex", "1");
		m.put("pageRows", "50");
		m.put("Status", "001");
		m.put("receivetype", "1");
		m.put("flowstatus", "录入");
		m.put("payer", "P09-OFF");
		// The payer prefix P09-OFF matches only the bill just saved, so there is exactly one row.
		List rows = off.getCollectionList(m);
		assertEquals(1, rows.size());
		assertEquals(a, ((XMLData) rows.get(0)).get("chr_id"));
		assertEquals(1, off.getDetailList(a).size());
		XMLData del = new XMLData();
		del.put("savetype", "del");
		del.put("main_id", a);
		// An unprinted bill is deleted offline with an empty detail list, after which the same
		// query finds nothing.
		off.SaveDb(del, new ArrayList());
		assertEquals(0, off.getCollectionList(m).size());
	}

	/** A late bill (renew, printed) is counted under the printed status and can be deleted. */
	@Test
	public void offlineLateBillIsCountedByStatusAndDeleted() throws Exception {
		IBS_ImmeIn off = (IBS_ImmeIn) SessionUtil.getOffServerBean("UnTax.Off_StraightDeal_Service");
		// This bill is unprinted, so the status 002 query below leaves it out even though its
		// payer 补开甲 matches the prefix 补开.
		ImmeInTest.save("补开甲", "7");
		XMLData m = new XMLData();
		// savetype renew saves a bill that already carries bill number 00000031, with no detail
		// rows. This puts it under printed status 002.
		String[][] kv = { { "savetype", "renew" }, { "billtype_id", "P09-BN01" }, { "bill_no", "00000031" },
				{ "flow_bill_no", "00000031" }, { "verify_no", "" }, { "en_id", "P09-IEN01" }, { "consign_en_id", "" },
				{ "pm_id", "P09-PM01" }, { "cheque_no", "" }, { "makedate", "2026-03-01" }, { "payerid", "" },
				{ "payer", "补开乙" }, { "payeraccount", "" }, { "payerbank", "" }, { "receiverid", "P09-AC01" },
				{ "receiver", "" }, { "receiveraccount", "" }, { "receiverbank", "" }, { "isconsign", "0" },
				{ "receivetype", "1" }, { "inputername", "P09-录入" }, { "remark", "" } };
		for (int i = 0; i < kv.length; i++)
			m.put(kv[i][0], kv[i][1]);
		String late = off.SaveDb(m, new ArrayList());
		XMLData w = new XMLData();
		w.put("pageIndex", "1");
		w.put("pageRows", "50");
		w.put("Status", "002");
		w.put("receivetype", "1");
		w.put("payer", "补开");
		List rows = off.getCollectionList(w);
		assertEquals(1, rows.size());
		// countnum is 1, matching the one printed bill. toString is used because the stored
		// value's type is not fixed.
		assertEquals("1", ((XMLData) rows.get(0)).get("countnum").toString());
		XMLData del = new XMLData();
		del.put("savetype", "del");
		del.put("main_id", late);
		// A null detail list is accepted when deleting.
		off.SaveDb(del, null);
		assertEquals(0, off.getCollectionList(w).size());
	}

	/** A payer name with an apostrophe is saved and found by that name, online and offline. */
	@Test
	public void payerWithAnApostrophe() throws Exception {
		IBS_ImmeIn off = (IBS_ImmeIn) SessionUtil.getOffServerBean("UnTax.Off_StraightDeal_Service");
		// The apostrophe payer is saved online and then found online through the list helper.
		String a = ImmeInTest.save("D'Arcy甲", "3");
		assertEquals(a, ((XMLData) ImmeInTest.list("001", "D'Arcy").get(0)).get("chr_id"));
		XMLData w = new XMLData();
		// The offline query carries no paging fields and still finds the bill by the apostrophe
		// name.
		w.put("Status", "001");
		w.put("receivetype", "1");
		w.put("payer", "D'Arcy");
		assertEquals(a, ((XMLData) off.getCollectionList(w).get(0)).get("chr_id"));
	}
}
