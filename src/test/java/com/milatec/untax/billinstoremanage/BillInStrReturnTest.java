/*
 * Drives the return-to-store BO through a save, the listing, the 送审 and 审核 audit steps and a
 * screen-level 撤销审核. After each step it checks which bill ranges the receive and in-store area
 * tables still list as unused. Each test seeds its own bill name, accreditation and a 1-1000
 * receive range through BillInStoreData, so every expected "bgn-end" string follows from those
 * rows. All tests share one database and one module listing, which is why the tests that create
 * extra returns mark them deleted before they finish.
 */
package com.milatec.untax.billinstoremanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStrReturn;
import com.milatec.untax.billinstoremanage.ui.UI_BillInStrReturn_Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Returns of received bills to the store through the bean file and BO that UI_BillInStrReturn_Main uses. */
public class BillInStrReturnTest {

	/**
	 * JUnit makes a new instance for each test method, so this bean lookup runs once per test
	 * rather than once per class.
	 */
	private final IBS_BillInStrReturn bo = (IBS_BillInStrReturn) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInStrReturn_Conf.xml")
			.getBean("UnTax.BillInStrReturn_Service");

	@Test
	public void returnReceivedBillsToTheStore() throws Exception {
		String bn = "P06-ISR";
		BillInStoreData.billName(bn);
		BillInStoreData.accredit(bn);
		// The receive row covers bills 1-1000 for user 1001 with no unit; returning 1-100 out of
		// it is what leaves "101-1000" (1000 bills less the first 100).
		BillInStoreData.area("untax_billreceive_area", "P06-ISR-A", bn, 1, 1000, null, "1001");

		XMLData card = new XMLData();
		card.put("billserial_no", "P06-R1");
		card.put("instore_date", "2026-01-06");
		List lines = new ArrayList();
		// line() gives store_num 100 - 1 + 1 = 100 and booknum 100 / 100 = 1, which matches the
		// packnum of 100 on the seeded bill name.
		lines.add(BillInStoreData.line(bn, "00000001", "00000100"));
		// The action is "add" and the old-detail list is empty; the save alone, before any audit,
		// moves the range out of the receive area.
		bo.saveorUpdateKindData(card, "add", lines, null, "106003", new ArrayList());
		// the returned range leaves the user's received bills at once
		assertEquals("101-1000", BillInStoreData.free("untax_billreceive_area", bn));

		// Element 1 of the result holds the listed rows; expecting exactly one row relies on the
		// other tests having marked their returns deleted.
		List rows = (List) bo.findDataByName(1, 20, "", "", "", "", "106003", "001", BillInStoreData.ALL, new XMLData()).get(1);
		assertEquals(1, rows.size());
		XMLData head = (XMLData) rows.get(0);
		assertEquals("P06-R1", head.get("billserial_no"));
		// line() leaves canusedate empty, yet the stored detail reads 2099-12-31, the date the
		// seeded rows carry, so the save fills it in itself.
		assertEquals("2099-12-31", ((XMLData) bo.findDataListByName((String) head.get("chr_id")).get(0)).get("canusedate"));

		// approved, it is back in store
		bo.audit(rows, "106003", "NEXT", "送审", "UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN");
		// Only after both steps, 送审 and then 审核, is status 002 asserted and the range 1-100
		// checked in the in-store area.
		bo.audit(rows, "106003", "NEXT", "审核", "UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN");
		assertEquals("002", BillInStoreData.status((String) head.get("chr_id")));
		assertEquals("1-100", BillInStoreData.free("untax_billinstore_area", bn));

		// 撤销审核 takes the range out of store again, so the next 审核 stores it once
		UI_BillInStrReturn_Main screen = (UI_BillInStrReturn_Main) BillDisBetweenEnData.open("106003");
		screen.lTable.setData(rows); // headless the list cannot load itself
		// press picks the row whose serial is P06-R1 in lTable and runs 撤销审核 on it; free() then
		// returns an empty string because no unused in-store row is left for this bill name.
		BillDisBetweenEnData.press(screen, screen.lTable, "P06-R1", "撤销审核");
		assertEquals("", BillInStoreData.free("untax_billinstore_area", bn));
	}

	@Test
	public void anEditWhoseRangeHasNoReceiptIsRefused() throws Exception {
		String bn = "P06-ISN";
		BillInStoreData.billName(bn);
		BillInStoreData.accredit(bn);
		BillInStoreData.area("untax_billreceive_area", "P06-ISN-A", bn, 1, 1000, null, "1001"); // no receipt of it
		XMLData card = new XMLData();
		card.put("billserial_no", "P06-RN");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000001", "00000100"));
		bo.saveorUpdateKindData(card, "add", lines, null, "106003", new ArrayList());
		// The add writes the new record's chr_id into the card it was given, and the update below
		// needs that id.
		String id = (String) card.get("chr_id");
		// The update call is given the id under "guid" as well as chr_id.
		card.put("guid", id);
		try {
			// No new lines are passed and the stored details are passed as the old ones, so 1-100
			// would have to go back to a receiver; the test passes only if this throws.
			bo.saveorUpdateKindData(card, "update", new ArrayList(), null, "106003", bo.findDataListByName(id));
			fail("1-100 cannot go back to a receiver");
		} catch (RuntimeException e) {
			// The refused update leaves the receive area exactly as the add left it, at 101-1000.
			assertEquals("101-1000", BillInStoreData.free("untax_billreceive_area", bn));
		} finally {
			// This sits in finally, so the return is hidden from the listing whether or not the
			// update threw.
			BillInStoreData.DAO.executeBySql("update untax_billins_return set is_deleted = 1 where chr_id = ?", new Object[] { id }); // out of the other test's list
		}
	}

	@Test
	public void pagesAreSlicesOfTheSortedList() throws Exception {
		XMLData card = new XMLData();
		card.put("billserial_no", "P06-RZ8");
		// Both returns are saved with no detail lines, so they move no ranges and only add rows to
		// the listing.
		bo.saveorUpdateKindData(card, "add", new ArrayList(), null, "106003", new ArrayList());
		card.put("billserial_no", "P06-RZ9");
		bo.saveorUpdateKindData(card, "add", new ArrayList(), null, "106003", new ArrayList());
		List rows = (List) bo.findDataByName(0, 1, "", "", "", "", "106003", "001", BillInStoreData.ALL, new XMLData()).get(1);
		assertEquals("P06-RZ9", ((XMLData) rows.get(0)).get("billserial_no"));
		// With one row per page, page 0 gives P06-RZ9 and page 2 gives P06-RZ8, so RZ9 sorts ahead
		// of RZ8 in the sliced list.
		rows = (List) bo.findDataByName(2, 1, "", "", "", "", "106003", "001", BillInStoreData.ALL, new XMLData()).get(1);
		assertEquals("P06-RZ8", ((XMLData) rows.get(0)).get("billserial_no"));
		BillInStoreData.DAO.executeBySql("update untax_billins_return set is_deleted = 1 where billserial_no like 'P06-RZ%'"); // out of the other test's list
	}
}
