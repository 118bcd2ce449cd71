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
		List rows = off.getCollectionList(m);
		assertEquals(1, rows.size());
		assertEquals(a, ((XMLData) rows.get(0)).get("chr_id"));
		assertEquals(1, off.getDetailList(a).size());
		XMLData del = new XMLData();
		del.put("savetype", "del");
		del.put("main_id", a);
		off.SaveDb(del, new ArrayList());
		assertEquals(0, off.getCollectionList(m).size());
	}
}
