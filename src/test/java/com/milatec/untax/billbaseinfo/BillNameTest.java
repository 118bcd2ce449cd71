/*
 * Exercises the bill name service taken from its Spring bean file. The tests add, edit and delete
 * bill styles, check code uniqueness, search by name and by kind, and run the use checks. One test
 * also checks that a new style reaches the bill type dictionary that the store screen queries.
 * Each test creates its rows through form and reads them back through rows, which uses the paged
 * search, or row, which scans the full list.
 */
package com.milatec.untax.billbaseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.dictionary.client.DictionaryService;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillName;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billinstoremanage.ui.UI_BillInStoreApply_Main;

import java.util.List;

import org.junit.Test;

/** Bill names through the bean file and BO that UI_BillName_Main uses. */
public class BillNameTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets this service once, and
	 * every helper in that test calls it.
	 */
	private final IBS_BillName bo = (IBS_BillName) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billbaseinfo/conf/BillName_Conf.xml")
			.getBean("UnTax.BillName_Service");

	/**
	 * Every field is fixed except the code and the name, so each style differs only in those two
	 * values unless a test overrides a key afterwards.
	 */
	private XMLData form(String code, String name) {
		XMLData data = new XMLData();
		data.put("chr_code", code);
		data.put("chr_name", name);
		data.put("billkind", "001");
		data.put("usage_way", "0");
		data.put("bill_length", "12");
		data.put("verify_length", "4");
		data.put("enabled", "1");
		data.put("ismanage", "0");
		return data;
	}

	private List rows(String name) throws Exception {
		// This asks for page 1 with up to 20 rows, and element 1 of the result holds the row list.
		return (List) bo.findDataByName(1, 20, name, "", "").get(1);
	}

	/**
	 * This walks every bill form and returns the first one whose chr_code equals code. It returns
	 * null when none matches, which is how the delete check tells that N02 is gone.
	 */
	private XMLData row(String code) throws Exception {
		List rows = bo.findAllBillforms();
		for (int i = 0; i < rows.size(); i++) {
			if (code.equals(((XMLData) rows.get(i)).get("chr_code")))
				return (XMLData) rows.get(i);
		}
		return null;
	}

	@Test
	public void addEditDeleteAndList() throws Exception {
		bo.saveorUpdateKindData(form("N01", "行政事业收据"), "add");
		bo.saveorUpdateKindData(form("N02", "罚没收据"), "add");
		// With a null id every record counts, so the new code N01 is reported as taken. Given
		// N01's own id, that record is left out and the check is false.
		assertTrue(bo.findDataById("N01", null));
		String id = (String) row("N01").get("chr_id");
		assertFalse("the code may stay on its own record", bo.findDataById("N01", id));

		XMLData edit = form("N01", "行政事业性收费收据");
		edit.put("guid", id);
		// An edit passes the record id under guid and uses the mode string updata instead of add.
		bo.saveorUpdateKindData(edit, "updata");
		// The record's chr_id is passed as the name argument, and the search must return exactly
		// this one row.
		List found = rows(id);
		assertEquals(1, found.size());
		XMLData listed = (XMLData) found.get(0);
		assertEquals("行政事业性收费收据", listed.get("chr_name"));
		// The listed bill_length and verify_length are parsed as integers, added, and the sum is
		// compared as text to 12.
		assertEquals("the list shows bill and verify length together", "12",
				"" + (Integer.parseInt(listed.get("bill_length").toString())
						+ Integer.parseInt(listed.get("verify_length").toString())));

		// After the delete, N02 is missing from the full list. N01, which no other record uses, is
		// reported as unused and open to change.
		bo.deleteByName(row("N02"));
		assertEquals(null, row("N02"));
		assertFalse(bo.findBillTypeIsUsed(id));
		assertTrue(bo.judgeBillToChange(id));
	}

	@Test
	public void madeBillNameIsOfferedToTheStore() throws Exception {
		bo.saveorUpdateKindData(form("N03", "新票据"), "add");
		// 106002's bill style picker reads UNTAX_BILLTYPE under the menu's selectsql
		String condition = ((UI_BillInStoreApply_Main) BillDisBetweenEnData.open("106002")).selecttreesql;
		// The condition comes from the in-store apply screen opened as menu 106002, so this
		// returns the same rows that screen offers.
		List offered = DictionaryService.query("UNTAX_BILLTYPE", "*", condition);
		boolean found = false;
		for (int i = 0; i < offered.size(); i++)
			found |= "N03".equals(((XMLData) offered.get(i)).get("chr_code"));
		assertTrue(found);
	}

	/** 查询 by a bill kind lists the live styles of the kind and of the kinds below it. */
	@Test
	public void searchByKindLeavesDeletedStylesOut() throws Exception {
		// N05 belongs to kind BK001002, and searching by BK001 covers that kind.
		XMLData style = form("N05", "通用票据（旧）");
		style.put("billkind", "BK001002");
		bo.saveorUpdateKindData(style, "add");
		bo.deleteByName(row("N05"));
		// A 500-row page takes in the whole result, so N05 cannot hide on a later page.
		List found = (List) bo.findDataByName(1, 500, "", "BK001", "").get(1);
		for (int i = 0; i < found.size(); i++)
			assertFalse("N05".equals(((XMLData) found.get(i)).get("chr_code")));
	}
}
