/*
 * Tests income items through the Item service bean and, in one test, through the UI_Item_Main
 * screen. item inserts an item with a fixed sort, charge kind and valid period, and rows pages
 * getItemByCondition with a SQL condition fragment. The tests cover tree flags, editing, deleting,
 * usage checks on P03-IT01 and P03-IT02, export to XML and import back, and deleting from the
 * screen when the checked row is a parent.
 */
package com.milatec.untax.basedata.itemmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.basedata.itemmanage.ibs.IBS_Item;
import com.milatec.untax.basedata.itemmanage.ui.UI_Item_Main;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.UnTaxXMLUtil;

import java.awt.HeadlessException;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Income items through Item_Conf.xml and BS_Item_BO, as UI_Item_Main and UI_Item_Modify use them. */
public class ItemTest {

	private final IBS_Item bo = (IBS_Item) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/itemmanage/conf/Item_Conf.xml").getBean("UnTax.Item_Service");

	/**
	 * chr_code1 and chr_id1 repeat the code and the id; the callers ignore the value insertItem
	 * returns.
	 */
	private XMLData item(String id, String code, String name, String parent) throws Exception {
		XMLData d = new XMLData();
		d.put("chr_id", id);
		d.put("chr_code", code);
		d.put("chr_name", name);
		d.put("parent_id", parent);
		d.put("itemsort_id", "P03-IS01");
		d.put("chargekind_id", "P03-CK01");
		d.put("feestandardtype", "0");
		d.put("enabled", "1");
		d.put("enable_usedate", "1");
		d.put("begin_time", "2026-01-01");
		d.put("end_time", "2036-01-01");
		d.put("chr_code1", code);
		d.put("chr_id1", id);
		d.put("costtype", "0");
		d.put("costprice", "0.0");
		return bo.insertItem(d);
	}

	/**
	 * The condition is a SQL fragment starting with " and"; the first page of 50 is read from the
	 * "row" entry.
	 */
	private List rows(String condition) throws Exception {
		return (List) bo.getItemByCondition(1, 50, condition).get("row");
	}

	@Test
	public void addChildListEditDelete() throws Exception {
		item("P03-T-IT1", "P03T1", "P03-证照工本费", "");
		item("P03-T-IT2", "P03T101", "P03-驾驶证工本费", "P03-T-IT1");
		// A child of a top-level item is expected to get level_num "2".
		assertEquals("2", bo.getItemDataByID("P03-T-IT2").get("level_num"));
		assertTrue(bo.hasChild(bo.getItemDataByID("P03-T-IT1")));
		// The pattern matches both test items, so a count of 2 shows the parent and the child are
		// both listed.
		assertEquals(2, rows(" and chr_name like '%P03-%工本费%' order by chr_code").size());
		bo.updateLeaf("P03-T-IT1");
		assertEquals("0", bo.getItemDataByID("P03-T-IT1").get("is_leaf"));

		XMLData edit = bo.getItemDataByID("P03-T-IT2");
		edit.put("chr_name", "P03-机动车驾驶证工本费");
		// Saves the whole row read back, with only the name changed.
		bo.modifyData("P03-T-IT2", edit);
		assertEquals("P03-机动车驾驶证工本费", bo.getItemDataByID("P03-T-IT2").get("chr_name"));

		bo.deleteItem(bo.getItemDataByID("P03-T-IT2"));
		// After the child is deleted only the parent matches the same pattern.
		assertEquals(1, rows(" and chr_name like '%P03-%工本费%'").size());
	}

	@Test
	public void aParentWhoseChildrenAreDeletedHasNoChild() throws Exception {
		item("P03-T-IT5", "P03T5", "P03-考试费", "");
		item("P03-T-IT6", "P03T501", "P03-驾驶员考试费", "P03-T-IT5");
		bo.deleteItem(bo.getItemDataByID("P03-T-IT6"));
		assertFalse(bo.hasChild(bo.getItemDataByID("P03-T-IT5")));
	}

	@Test
	public void anItemInUseIsKeptAndStopsItsUnitItems() throws Exception {
		// P03-IT01 is expected to be in use by a unit item already, while P03-IT02 is not.
		assertTrue(bo.isUsed(bo.getItemDataByID("P03-IT01")));
		assertTrue(bo.judgeItemIsUsed("P03-IT01"));
		assertFalse(bo.isUsed(bo.getItemDataByID("P03-IT02")));

		XMLData stop = bo.getItemDataByID("P03-IT01");
		stop.put("enabled", "0");
		// Disabling with ischaged "yes" is expected to disable the unit item P03-UI01 as well, as
		// the next line checks.
		stop.put("ischaged", "yes");
		bo.modifyData("P03-IT01", stop);
		assertEquals("0", ((XMLData) new GeneralDAO().findBySql("select enabled from untax_unit_item where chr_id='P03-UI01'").get(0)).get("enabled"));
		// Puts the item's own enabled flag back to 1.
		stop.put("enabled", "1");
		bo.modifyData("P03-IT01", stop);
	}

	@Test
	public void exportedFileBringsTheItemBack() throws Exception {
		item("P03-T-IT9", "P03T9", "P03-导出项目", "");
		// The first exported row becomes the "main" part of one bill, the shape that
		// CreateXMLByXMLData takes here.
		List out = bo.OutputItemByID("P03-T-IT9");
		List bills = new ArrayList();
		XMLData bill = new XMLData();
		bill.put("main", out.get(0));
		bills.add(bill);
		File dir = new File(System.getProperty("java.io.tmpdir"), "income-items");
		new UnTaxXMLUtil().CreateXMLByXMLData(new IndexHashMap(), bills, dir.getPath() + File.separator, "items");

		// The item is removed before the import, so only Updata with the file's "body" rows can
		// bring the name back.
		bo.DelRecode("P03-T-IT9");
		XMLData file = new UnTaxXMLUtil().ChangeXMLtoXMLData(new File(dir, "items.xml").getPath(), "");
		bo.Updata((List) file.get("body"));
		assertEquals("P03-导出项目", bo.getItemDataByID("P03-T-IT9").get("chr_name"));
	}

	/** 删除 checks the list row it deletes: a checked parent is kept whatever node the tree shows. */
	@Test
	public void deleteKeepsACheckedRowThatHasChildren() throws Exception {
		item("P03-T-ITD1", "P03TD1", "P03-删除父项", "");
		item("P03-T-ITD2", "P03TD101", "P03-删除子项", "P03-T-ITD1");
		item("P03-T-ITD3", "P03TD3", "P03-删除空项", "");
		UI_Item_Main p = new UI_Item_Main();
		p.setModuleID("103003");
		p.setTitle("103003");
		// The screen is set up as module 103003 with empty parameters.
		p.setParameters(new HashMap());
		try {
			p.initize();
		} catch (HeadlessException e) {
			// the screen asks for the screen size last, when it is built
		}
		// Every text field with id chr_name gets the search text, so the search lists the three
		// items added above.
		List names = UITools.getControlById(p, "chr_name");
		for (int i = 0; i < names.size(); i++)
			if (names.get(i) instanceof FTextField)
				((FTextField) names.get(i)).setValue("P03-删除");
		p.doSearch();
		// The tree marks the childless item ITD3, while the table row that is checked is the
		// parent ITD1.
		p.tree.markSelectionBySpecFieldValue("chr_id", "P03-T-ITD3");
		FTable table = (FTable) UITools.getFirstControlById(p, "item_table");
		for (int i = 0; i < table.getData().size(); i++)
			if ("P03-T-ITD1".equals(table.getDataByIndex(i).get("chr_id"))) {
				table.setRowSelectionInterval(i, i);
				table.setCheckBoxSelectedAtRow(i, true);
			}
		p.doDelete();
		// String.valueOf compares the flag whatever its type; "0" means the parent was kept.
		assertEquals("0", String.valueOf(bo.getItemDataByID("P03-T-ITD1").get("is_deleted")));
	}
}
