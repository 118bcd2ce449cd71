/*
 * Calls the collection service's frame-level operations: bill type details, the report check, the
 * default unit, measures, erase-and-reprint, continuous print with bill-number closing, and the
 * offline relation check. The last test calls the frame's check-digit routine directly on a bill
 * number. flags() builds the keys that printing and erasing share, and ImmeInTest.save supplies
 * the saved bills.
 */
package com.milatec.untax.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.straightdeal.ImmeInTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The collection frame's own services (UI_CollectionFrame: bill type, print template, erase and
 * print again) and the load of UI_UntaxCollection_View, through Collection_Conf.xml and BS_Collection_BO.
 */
public class CollectionTest {

	private final IBS_Collection bo = (IBS_Collection) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml").getBean("UnTax.Collection_Service");

	/**
	 * Gives main_id, ModuleID 109001, the unit and the bill type; callers add bill numbers when
	 * they print.
	 */
	private static XMLData flags(String id) {
		XMLData x = new XMLData();
		x.put("main_id", id);
		x.put("ModuleID", "109001");
		x.put("en_id", "P09-IEN01");
		x.put("billtype_id", "P09-BN01");
		return x;
	}

	@Test
	public void billTypeTemplateAndDefaultUnit() throws Exception {
		XMLData type = bo.getBillTypeInfo("P09-BN01");
		// Parsed from its string form, so the check holds whatever type the row holds the length
		// in.
		assertEquals(8, Integer.parseInt(type.get("bill_totallen").toString()));
		assertTrue(bo.CheckReportExists("P09-R01"));
		assertFalse(bo.CheckReportExists("P09-NONE"));
		// other parts give the user units too: the default is one of the user's units
		Object unit = bo.getDefaultUserEnterprise().get("chr_id");
		// The default unit must have a row for user 1001 in untax_ienusermanage.
		assertEquals(1, new GeneralDAO().findBySql("select 1 from untax_ienusermanage where user_id='1001' and ien_id='" + unit + "'").size());
		assertTrue(bo.getMeasure().contains("平方米"));
	}

	@Test
	public void erasePrintGivesANewPrintedBillAndTheViewLoadsIt() throws Exception {
		String old = ImmeInTest.save("P09-EP甲", "66");
		XMLData p = flags(old);
		p.put("bill_no", "00000091");
		p.put("flow_bill_no", "00000091");
		// The bill is printed at 00000091 before being erased and printed again at 00000092.
		ImmeInTest.bo.PrintCollect(p);

		// Returns the id of a new bill, while the old bill stays under its own id.
		String renewed = bo.ErasePrintCollect(flags(old), "00000092", "00000092");
		XMLData was = (XMLData) bo.queryCollectInfoById(old).get(0);
		// String.valueOf lets the flag be compared whatever type the row gives it.
		assertEquals("1", String.valueOf(was.get("eraseflag")));
		List now = bo.queryCollectInfoById(renewed);
		XMLData row = (XMLData) now.get(0);
		assertEquals("00000092", row.get("bill_no"));
		// The new bill carries the old bill's money of 66 and its single detail line.
		assertEquals(66, Double.parseDouble(row.get("chargemoney").toString()), 0.001);
		assertEquals(1, ImmeInTest.bo.getDetailList(renewed).size());
	}

	/** Printing in a row (UI_CollectionFrame.doPrint) marks the printed bill number used, so it is not offered again. */
	@Test
	public void continuousPrintMarksTheBillNumberUsed() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		// Seeds a range 9701 to 9800 of P09-BN01 for unit P09-IEN01 and user 1001, inside which
		// 00009705 lies.
		dao.executeBySql("insert into untax_0_bill_state (chr_id, rg_code, bill_type_id, bgn_bill_no, end_bill_no, distribute, en_id, user_id)"
				+ " values ('P09-CBS1', '000000', 'P09-BN01', 9701, 9800, 1, 'P09-IEN01', '1001')");
		XMLData row = new XMLData();
		row.put("chr_id", ImmeInTest.save("P09-CB甲", "12"));
		row.put("en_id", "P09-IEN01");
		List data = new ArrayList();
		data.add(row);
		List nos = new ArrayList();
		nos.add("00009705");
		XMLData type = bo.getBillTypeInfo("P09-BN01");
		// Prints first, then CloseBillno records the printed number.
		bo.ContinuePrintCollect(data, nos, type, 1);
		bo.CloseBillno(data, nos, type, 1);
		// Afterwards a one-number row from 9705 to 9705 of that bill type is marked is_used 1.
		assertEquals(1, dao.findBySql("select 1 from untax_0_bill_state where bill_type_id='P09-BN01'"
				+ " and bgn_bill_no=9705 and end_bill_no=9705 and is_used=1").size());
	}

	/** The offline mode's relation check (Global.loginmode 1) passes a bill whose items all belong to the unit. */
	@Test
	public void offlineRelationCheckTakesSeveralItems() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		for (int i = 1; i <= 2; i++) {
			// Each of items P09-OIT1 and P09-OIT2 gets a unit item in P09-OIEN, with user,
			// bill-form and bank links that match the arguments of the check below.
			dao.executeBySql("insert into untax_unit_item (chr_id, set_year, is_deleted, item_id, ien_id, begin_time, end_time, enabled, isend)"
					+ " values ('P09-OUI" + i + "', 2026, 0, 'P09-OIT" + i + "', 'P09-OIEN', '2026-01-01', '2036-01-01', 1, 1)");
			dao.executeBySql("insert into untax_unititem_userinfo (chr_id, main_id, user_id) values ('P09-OUU" + i + "', 'P09-OUI" + i + "', '1001')");
			dao.executeBySql("insert into untax_unititem_billform (chr_id, main_id, billtype_id) values ('P09-OUB" + i + "', 'P09-OUI" + i + "', 'P09-BN01')");
			dao.executeBySql("insert into untax_unititem_bank (chr_id, main_id, account_id) values ('P09-OUK" + i + "', 'P09-OUI" + i + "', 'P09-AC01')");
		}
		IBS_Collection off = (IBS_Collection) SessionUtil.getOffServerBean("UnTax.Off_Collection_Service");
		// No assertion follows: the check passes by not throwing.
		off.CheckDealRelation("1001", "P09-OIEN", "P09-OIEN", "P09-BN01", "P09-AC01", new String[] { "P09-OIT1", "P09-OIT2" });
	}

	/** With the zhejiang2 check (para untaxbillverify), a 5 doubled to 10 counts its digit sum 1: 5000000 takes check digit 1. */
	@Test
	public void zhejiang2CheckDigitOfADoubledFive() throws Exception {
		// Set before the frame is created and cleared in finally, so other tests never see the
		// setting.
		System.setProperty("para.untaxbillverify", "zhejiang2");
		try {
			// The empty anonymous subclass supplies an instance to call the check on.
			assertTrue(new UI_CollectionFrame() {}.verifyNoticeBillNO("P09-IEN01", "P09-BN01", "50000001", 8, 1));
		} finally {
			System.clearProperty("para.untaxbillverify");
		}
	}
}
