/*
 * Checks the two searches of approved unit items, by item and by unit. Each takes a page number, a
 * page size and a list of XMLData rows holding chr_id, and returns the count string at index 0 and
 * the rows at index 1. The tests use seeded P03 units and items plus unit items merged in by the
 * tests themselves. The last test drives the module 103008 screen to show that a new search goes
 * back to the first page.
 */
package com.milatec.untax.search.baseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.search.baseinfo.ibs.IBS_UnitItemSelect;
import com.milatec.untax.search.baseinfo.ui.UI_SelectByUnit_Main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The two searches of approved unit items (UI_SelectByItem_Main, UI_SelectByUnit_Main) through UnitItemSelect_Conf.xml. */
public class UnitItemSelectTest {

	/**
	 * A field initializer, so each test instance loads the service bean from
	 * UnitItemSelect_Conf.xml.
	 */
	private final IBS_UnitItemSelect bo = (IBS_UnitItemSelect) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/search/baseinfo/conf/UnitItemSelect_Conf.xml")
			.getBean("UnTax.UnitItemSelect_Service");

	/**
	 * Wraps one id as the one-row list of chr_id rows that the search methods take.
	 */
	private List ids(String id) {
		XMLData d = new XMLData();
		d.put("chr_id", id);
		List l = new ArrayList();
		l.add(d);
		return l;
	}

	@Test
	public void unitsOfAnItem() throws Exception {
		// Item P03-IT01 gives one unit item. Its iichr_name joins the unit code and name with a
		// space, and onlybillunit is shown as the text 否.
		List page = bo.findUnitbyItem(1, 20, ids("P03-IT01"));
		assertEquals("1", page.get(0));
		XMLData row = (XMLData) ((List) page.get(1)).get(0);
		assertEquals("P03001 市水务局收费处", row.get("iichr_name"));
		assertEquals("否", row.get("onlybillunit"));
		// An empty item list, even with page 0, still answers and counts the unit items of the
		// user's units.
		assertTrue("no item: every unit item of the user's units", Integer.parseInt((String) bo.findUnitbyItem(0, 20, new ArrayList()).get(0)) >= 1);
	}

	@Test
	public void itemsOfAUnit() throws Exception {
		// User 1001 has at least two units.
		List units = bo.findIenByUserID("1001");
		assertTrue(units.size() >= 2);
		List page = bo.findItembyUnit(1, 20, ids("P03-IEN01"));
		assertTrue("other parts may give the unit items too", Integer.parseInt((String) page.get(0)) >= 1);
		assertTrue(((List) page.get(1)).toString().contains("item_id=P03-IT01"));
		// A null unit list searches without a unit and includes the item 城市道路占用费.
		assertTrue(((List) bo.findItembyUnit(1, 20, null).get(1)).toString().contains("城市道路占用费"));
	}

	@Test
	public void pagesFollowTheItemOrder() throws Exception {
		GeneralDAO dao = (GeneralDAO) BeanFactoryUtil.getBeanFactory("com/milatec/untax/search/baseinfo/conf/UnitItemSelect_Conf.xml").getBean("generalDAO");
		// P05-UIB is merged before P05-UIA and the item list below also puts B first. Even so,
		// page 1 shows P05-ITA and page 2 shows P05-ITB, so the pages follow the item id order.
		dao.executeBySql("merge into untax_unit_item (chr_id, is_deleted, isend, item_id, ien_id) key (chr_id) values ('P05-UIB', 0, 1, 'P05-ITB', 'P03-IEN01')");
		dao.executeBySql("merge into untax_unit_item (chr_id, is_deleted, isend, item_id, ien_id) key (chr_id) values ('P05-UIA', 0, 1, 'P05-ITA', 'P03-IEN01')");
		List items = ids("P05-ITB");
		items.addAll(ids("P05-ITA"));
		assertEquals("P05-ITA", ((XMLData) ((List) bo.findUnitbyItem(1, 1, items).get(1)).get(0)).get("item_id"));
		assertEquals("P05-ITB", ((XMLData) ((List) bo.findUnitbyItem(2, 1, items).get(1)).get(0)).get("item_id"));
	}

	/**
	 * Reads a private field of the screen by reflection. getDeclaredField sees only fields
	 * declared on the screen's own class.
	 */
	private static Object field(Object screen, String name) throws Exception {
		Field f = screen.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(screen);
	}

	/** On module 103008, a search run from a later page lists the chosen unit's items from the first page. */
	@Test
	public void searchStartsFromTheFirstPage() throws Exception {
		GeneralDAO dao = (GeneralDAO) BeanFactoryUtil.getBeanFactory("com/milatec/untax/search/baseinfo/conf/UnitItemSelect_Conf.xml").getBean("generalDAO");
		try {
			// Adds 26 unit items of item P03-IT01: P05-UIP10 to P05-UIP34 under P03-IEN01 and only
			// P05-UIP35 under P03-IEN02. The values are bound as parameters.
			for (int i = 10; i < 36; i++)
				dao.executeBySql("merge into untax_unit_item (chr_id, is_deleted, isend, item_id, ien_id) key (chr_id)"
						+ " values (?, 0, 1, 'P03-IT01', ?)", new Object[] { "P05-UIP" + i, i < 35 ? "P03-IEN01" : "P03-IEN02" });
			// Opens the screen registered for module 103008 through the shared helper.
			UI_SelectByUnit_Main main = (UI_SelectByUnit_Main) BillDisBetweenEnData.open("103008");
			// Moves to page 2 before choosing the unit, so that the search below starts from a
			// later page.
			main.pageRoller.onJump(2);
			((FTreeAssistInput) field(main, "ien_id")).setValue("P03-IEN02");
			// Clicks the button labelled 查询.
			BillDisBetweenEnData.click(main, "查询");
			// P03-IEN02 has a single row here. Only a search from page 1 can list P05-UIP35.
			assertTrue(((FListPanel) field(main, "lTable")).getData().toString().contains("chr_id=P05-UIP35"));
		} finally {
			// Removes every row the loop added, whether or not the assertion passed.
			dao.executeBySql("delete from untax_unit_item where chr_id like 'P05-UIP%'");
		}
	}
}
