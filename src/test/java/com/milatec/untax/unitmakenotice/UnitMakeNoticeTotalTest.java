/*
 * Exercises the collected-notice service: saving notices with receive type 2 and their bill
 * ranges, erasing and deleting them, building one notice from chosen gathered bills, and paging
 * the bills that can be summed. Tests seed rows with direct SQL through the DAO and delete their
 * own rows by chr_id or payer prefix before they start. Headers and detail lines come from
 * UnitMakeNoticeTest.notice and items, with receivetype overwritten to 2.
 */
package com.milatec.untax.unitmakenotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNoticeTotal;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;

/** Unit collected notices and building them from gathered bills, through the bean file and BO that
 * UI_UnitMakeNoticeTotal_Main and UI_UnitNoticeBuildCollect use. */
public class UnitMakeNoticeTotalTest {

	private final BeanFactory factory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNoticeTotal_conf.xml");
	private final IBS_UnitMakeNoticeTotal bo = (IBS_UnitMakeNoticeTotal) factory.getBean("UnTax.UnitMakeNoticeTotal_Service");
	private final GeneralDAO dao = (GeneralDAO) factory.getBean("generalDAO");

	/**
	 * The flow status is fixed. status is passed through as given, null included.
	 */
	private List list(String payer, String status) throws Exception {
		XMLData w = new XMLData();
		w.put("payer", payer);
		w.put("receivetype", "2");
		w.put("flowstatus", "录入");
		w.put("Status", status);
		return bo.getCollectionList(w);
	}

	@Test
	public void addWithBillsEraseAndDelete() throws Exception {
		// The test requires this bean name to return the very same object as the service bean.
		assertTrue("the action asks for the service under the collect-deal name",
				factory.getBean("UnTax.CollectDeal_Service") == bo);
		dao.executeBySql("delete from untax_collection where payer like 'P14-T%'");
		XMLData bill = new XMLData();
		bill.put("billtype_id", "P09-BN01");
		bill.put("bg_bill_no", "00000001");
		bill.put("en_bill_no", "00000010");
		bill.put("bill_money", "300");
		List bills = new ArrayList();
		bills.add(bill);
		XMLData a = UnitMakeNoticeTest.notice("add", "P14-T甲");
		a.put("receivetype", "2");
		// A's bill range runs from 00000001 to 00000010 for 300, the same as its one detail line.
		String idA = bo.SaveCollectDb(a, UnitMakeNoticeTest.items("300"), bills);
		XMLData b = UnitMakeNoticeTest.notice("add", "P14-T乙");
		b.put("receivetype", "2");
		// B has no bills, so an empty list is passed rather than null.
		String idB = bo.SaveCollectDb(b, UnitMakeNoticeTest.items("40"), new ArrayList());
		assertEquals(2, list("P14-T", "001").size());
		assertEquals("00000001", ((XMLData) bo.getCollectBillAllotListforShow(idA).get(0)).get("bg_bill_no"));

		XMLData erase = new XMLData();
		erase.put("main_id", idB);
		bo.EraseCollectList(erase);
		// Only the erased B lists under status 103.
		assertEquals(1, list("P14-T", "103").size());

		XMLData del = new XMLData();
		del.put("savetype", "del");
		del.put("main_id", idA);
		// A delete takes null detail and bill lists.
		bo.SaveCollectDb(del, null, null);
		assertEquals(0, bo.getCollectBillAllotListforShow(idA).size());
		// A's bill ranges are gone. With a null status, only the erased B is still listed under
		// the prefix.
		assertEquals(1, list("P14-T", null).size());
	}

	@Test
	public void buildsOneNoticeFromTheChosenGatheredBills() throws Exception {
		// Children are deleted before their parents: gather details, gathered bills, notice
		// details, then notices.
		dao.executeBySql("delete from untax_collection_gather_detail where main_id like 'P14-G%'");
		dao.executeBySql("delete from untax_collection_gather where chr_id like 'P14-G%'");
		dao.executeBySql("delete from untax_collectiondetail where main_id like 'P14-G%'");
		dao.executeBySql("delete from untax_collection where chr_id like 'P14-G%'");
		// Seeds gathered bills P14-G1 and P14-G2, each with one detail line of 25.
		for (int i = 1; i <= 2; i++) {
			dao.executeBySql("insert into untax_collection_gather (chr_id, bill_no, billtype_id, en_id, consign_en_id, pm_id, makedate, payer, receiverid, receiver, isconsign, printflag, collectflag, eraseflag, set_year)"
					+ " values ('P14-G" + i + "', '0000000" + i + "', 'P09-BN01', 'P09-IEN01', 'P09-IEN01', 'P09-PM01', '2026-12-17', 'P14-G缴款人', 'P09-AC01', '市财政局', 0, 1, 0, 0, 2026)");
			dao.executeBySql("insert into untax_collection_gather_detail (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)"
					+ " values ('P14-GD" + i + "', 'P14-G" + i + "', 'P09-UI01', 'P09-IT01', '平方米', 1, 25, 25)");
		}
		Vector ids = new Vector();
		ids.add("P14-G1");
		ids.add("P14-G2");
		// The two chosen bills give one built notice. Its detail lines must total 25 + 25 = 50.
		assertEquals(1, bo.BuildTotalCollect("114007", ids, "P14-BN01"));
		// The subquery adds up each notice's detail money into the column total.
		List made = dao.findBySql("select c.chr_id, c.req_billtype_id, (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) total from untax_collection c where c.chr_id like 'P14-G%'");
		assertEquals(1, made.size());
		assertEquals(50, Double.parseDouble(((XMLData) made.get(0)).get("total").toString()), 0.001);
		// Both source bills must now be marked with collectflag 1.
		List gathered = dao.findBySql("select collectflag from untax_collection_gather where chr_id like 'P14-G%' and collectflag=1");
		assertEquals(2, gathered.size());
		try {
			// The bill form id P14-NONE has no detail rows, so the build must throw the exact
			// message.
			bo.BuildTotalCollect("114007", ids, "P14-NONE");
			fail("a bill form without detail rows is refused");
		} catch (Exception e) {
			assertEquals("请正确设置汇总的票据样式明细行数！", e.getMessage());
		}
	}

	@Test
	public void payerWithAnApostropheIsSavedAndFound() throws Exception {
		dao.executeBySql("delete from untax_collection where payer like 'P14-TA%'");
		XMLData a = UnitMakeNoticeTest.notice("add", "P14-TA O'Brien");
		a.put("receivetype", "2");
		a.put("remark", "O'Brien's notice");
		// The quoted payer and remark go through SaveCollectDb with an empty bill list. The row is
		// then found by the full payer name.
		String id = bo.SaveCollectDb(a, UnitMakeNoticeTest.items("20"), new ArrayList());
		List found = list("P14-TA O'Brien", "001");
		assertEquals(1, found.size());
		assertEquals(id, ((XMLData) found.get(0)).get("chr_id"));
	}

	@Test
	public void secondPageOfGatheredBills() throws Exception {
		dao.executeBySql("delete from untax_collection_gather where chr_id like 'P14-H%'");
		// Seeds two printed, uncollected gathered bills under the P14-H prefix, without detail
		// rows.
		for (int i = 1; i <= 2; i++) {
			dao.executeBySql("insert into untax_collection_gather (chr_id, bill_no, billtype_id, en_id, pm_id, makedate, payer, receiverid, isconsign, printflag, collectflag, eraseflag, set_year)"
					+ " values ('P14-H" + i + "', '0000010" + i + "', 'P09-BN01', 'P09-IEN01', 'P09-PM01', '2026-12-17', 'P14-H缴款人', 'P09-AC01', 0, 1, 0, 0, 2026)");
		}
		XMLData w = new XMLData();
		// The key is spelled receiveType here, with a capital T, unlike the notice queries.
		w.put("receiveType", "2");
		w.put("Status", "001");
		// The condition is raw SQL that names the alias c, so it relies on the service's query
		// using that alias.
		w.put("Condition", "c.chr_id like 'P14-H%'");
		w.put("pageIndex", "2");
		w.put("pageRows", "1");
		// With one row per page, page 2 holds the second of the two seeded rows.
		List second = bo.getCanSumList(w);
		assertEquals(1, second.size());
		// countnum must read 2 even though the page holds one row.
		assertEquals("2", ((XMLData) second.get(0)).get("countnum"));
	}
}
