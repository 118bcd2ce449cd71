/*
 * Tests unit items of unit P03-IEN02 under module 103006 through the UnitItemManage service bean.
 * create saves a unit item with a fee range and a period and returns its id, and items lists the
 * unit's items for one status. The main test adds two unit items, checks overlap detection, saves
 * the bank and allotment tabs, then audits, returns and deletes. Other tests check that a
 * batch-set function class survives a modify, and that destroy disables P03-UI01 and records a
 * history row.
 */
package com.milatec.untax.basedata.unititemmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.basedata.unititemmanage.ibs.IBS_UnitItemManage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Unit items through UnitItemManage_Conf.xml and BS_UnitItemManage_BO, as UI_UnitItemManage_Main and _Modify use them. */
public class UnitItemManageTest {

	private static final String UNIT = "P03-IEN02";

	private final IBS_UnitItemManage bo = (IBS_UnitItemManage) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/unititemmanage/conf/UnitItemManage_Conf.xml")
			.getBean("UnTax.UnitItemManage_Service");

	/**
	 * Returns the new unit item's id, which later calls use as chr_id.
	 */
	private String create(String item) throws Exception {
		XMLData d = new XMLData();
		d.put("ien_id", UNIT);
		d.put("item_id", item);
		d.put("chargekind_id", "P03-CK01");
		d.put("feestandardtype", "1");
		d.put("uplimit", "50");
		d.put("lowlimit", "10");
		d.put("enabled", "1");
		d.put("enable_usedate", "0");
		d.put("begin_time", "2026-03-01");
		d.put("end_time", "2026-12-31");
		d.put("verify_no", "07");
		return bo.createBaseInfo(d, "103006");
	}

	/**
	 * Reads the first page of 50 rows from the "row" entry for the status: 001, 002 or 000 below.
	 */
	private List items(String status) throws Exception {
		XMLData c = new XMLData();
		c.put("status", status);
		c.put("chr_id", UNIT);
		return (List) bo.getItemswithsub(1, 50, c).get("row");
	}

	/**
	 * Wraps one detail row, tagged with main_id, in a list under the tab's key, with main_id
	 * repeated at the top, the shape the tab save methods take.
	 */
	private XMLData tab(String main, String list, String key, String value) {
		XMLData row = new XMLData();
		row.put(key, value);
		row.put("main_id", main);
		List l = new ArrayList();
		l.add(row);
		XMLData d = new XMLData();
		d.put("main_id", main);
		d.put(list, l);
		return d;
	}

	@Test
	public void addWithTabsAuditBackAndDelete() throws Exception {
		String a = create("P03-IT01"), b = create("P03-IT02");
		assertEquals(2, items("001").size());
		// The period 2026-03-01 to 2026-12-31 overlaps June, so a null id finds a; passing a's own
		// id is expected to return false, as when a itself is edited.
		assertTrue("the same item in an overlapping period", bo.getSameItems(UNIT, "P03-IT01", null, "2026-06-01", "2026-07-01", "0"));
		assertFalse(bo.getSameItems(UNIT, "P03-IT01", a, "2026-06-01", "2026-07-01", "0"));

		bo.saveorUpdateUntaxBankInfo(tab(a, "bank_list", "account_id", "P03-AC01"));
		XMLData level = tab(a, "level_list", "td_allot_id", "P03-TD01");
		((XMLData) ((List) level.get("level_list")).get(0)).put("value", "0.4");
		level.put("div_mode", "1");
		level.put("is_auto", "0");
		bo.saveorUpdateUntaxTopdownAllotInfo(level);
		assertEquals("财政局非税收入汇缴户", ((XMLData) bo.findUntaxBankInfoByUnititemID(a).get(0)).get("account_name"));
		assertEquals("0.4", ((XMLData) bo.findUntaxTopdownAllotDetailInfoByUnititemID(a).get(0)).get("value"));
		assertEquals("1", bo.findUntaxTopdownAllotByUnititemID(a).get("div_mode"));

		XMLData row = new XMLData();
		row.put("chr_id", a);
		bo.audit(row);
		assertEquals(1, items("002").size());
		// An audited item is expected to be refused by unAudited, while back returns it to 001,
		// where both items are then listed.
		assertFalse("an audited item is not recalled", bo.unAudited(row));
		bo.back(row);
		assertEquals(2, items("001").size());

		XMLData del = new XMLData();
		del.put("chr_id", b);
		// The delete request carries isend "0" along with the id.
		del.put("isend", "0");
		bo.deleteUnitItem(del, "103006");
		// The deleted item b is expected to be the only one listed under 000.
		assertEquals(1, items("000").size());
	}

	/** 修改 saves the record the dialog shows back, with the function class set by the batch change. */
	@Test
	public void aModifiedItemKeepsItsFunctionClass() throws Exception {
		String a = create("P03-IT03");
		XMLData item = new XMLData();
		item.put("chr_id", "P03-IT03");
		List items = new ArrayList();
		items.add(item);
		// Sets function class P03-BS01 on the unit items of item P03-IT03, which includes the item
		// just created.
		bo.bacthBsByItem(items, "P03-BS01", 0);
		// The modify saves the record read back, as the dialog would show it, with only uplimit
		// changed.
		XMLData shown = bo.getBasicInfoByUnititemID(a);
		shown.put("uplimit", "60");
		bo.updateBaseInfo(shown, "103006");
		assertEquals("P03-BS01", bo.getBasicInfoByUnititemID(a).get("bs_id"));
		XMLData del = new XMLData();
		del.put("chr_id", a);
		del.put("isend", "0");
		// Deletes the test's unit item so it does not stay listed for the unit.
		bo.deleteUnitItem(del, "103006");
	}

	@Test
	public void destroyStopsAnAuditedItemAndKeepsAHistory() throws Exception {
		XMLData row = new XMLData();
		row.put("ien_id", "P03-IEN01");
		row.put("item_id", "P03-IT01");
		// destroy is given only the unit and item ids; the asserts expect the unit item disabled
		// and one history row.
		bo.destroy(row);
		GeneralDAO dao = new GeneralDAO();
		assertEquals("0", ((XMLData) dao.findBySql("select enabled from untax_unit_item where chr_id='P03-UI01'").get(0)).get("enabled"));
		assertEquals(1, dao.findBySql("select 1 from untax_his_unititem where item_id='P03-IT01' and ien_id='P03-IEN01'").size());
		// Re-enables P03-UI01 so later tests find it enabled; the history row is left in place.
		dao.executeBySql("update untax_unit_item set enabled=1 where chr_id='P03-UI01'");
	}
}
