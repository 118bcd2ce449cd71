/*
 * Tests income item applications for module 103002 through the Income service bean. apply saves an
 * add request for the user's default enterprise, listed finds a row by chr_id in one status's
 * list, and one wraps a row for the workflow calls that take lists. The flow test moves an
 * application through the status lists 001, 002 and 004 by audit, reverse audit and return, then
 * deletes another one. Further tests check that confirming keeps a quoted remark and that the
 * change lookups return the items a unit already uses.
 */
package com.milatec.untax.basedata.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.basedata.income.ibs.IBS_Income;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Income item applications through Income_Conf.xml and BS_Income_BO, as UI_Income_Main drives them. */
public class IncomeTest {

	private static final String MODULE = "103002";

	private final IBS_Income bo = (IBS_Income) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/income/conf/Income_Conf.xml").getBean("UnTax.Income_Service");

	/**
	 * The test reads chr_id from the request it returns, so the save is expected to write the new
	 * id into this same XMLData.
	 */
	private XMLData apply(String name) throws Exception {
		XMLData d = new XMLData();
		d.put("ien_id", bo.getDefaultUserEnterprise().get("ien_id"));
		d.put("chr_name", name);
		d.put("feestandardtype", "1");
		d.put("uplimit", "20");
		d.put("lowlimit", "5");
		d.put("enable_usedate", "1");
		d.put("is_new", "1");
		bo.saveorUpdateIncomeData(d, "add", MODULE);
		return d;
	}

	/**
	 * Only the first page of 100 rows is searched; null means the row is not in that status's
	 * list.
	 */
	private XMLData listed(String status, String id) throws Exception {
		XMLData c = new XMLData();
		c.put("pageindex", "1");
		c.put("pagerows", "100");
		c.put("module_id", MODULE);
		c.put("status", status);
		c.put("user_code", Global.user_code);
		List rows = bo.getIncItemList(c);
		for (int i = 0; i < rows.size(); i++)
			if (id.equals(((XMLData) rows.get(i)).get("chr_id")))
				return (XMLData) rows.get(i);
		return null;
	}

	/**
	 * Adds module_id to the row it is given, then wraps the row in a list.
	 */
	private List one(XMLData row) {
		row.put("module_id", MODULE);
		List l = new ArrayList();
		l.add(row);
		return l;
	}

	@Test
	public void applyEditAuditBackRecallDelete() throws Exception {
		String a = (String) apply("P03-采砂管理费").get("chr_id");
		String b = (String) apply("P03-渣土处置费").get("chr_id");
		XMLData row = listed("001", a);
		// The list shows is_new "1" as its display text 新增申请.
		assertEquals("新增申请", row.get("is_new"));
		assertTrue(listed("001", b) != null);

		XMLData edit = new XMLData();
		edit.put("chr_id", a);
		edit.put("chr_name", "P03-河道采砂管理费");
		bo.saveorUpdateIncomeData(edit, "mod", MODULE);
		assertEquals("P03-河道采砂管理费", listed("001", a).get("chr_name"));

		// After the first of the module's two steps the item is still listed under 001, which the
		// next line relies on.
		bo.audit(one(listed("001", a)));
		// 审核 (doAudit2, Income_Operation.isEnd answers true unasked): the audit takes the second of
		// 103002's two steps, which ends the flow, and marks the item
		bo.audit(one(listed("001", a)));
		// Concatenating null with "" gives "null", so this asserts the row has left the 001 list.
		assertEquals("null", "" + listed("001", a));
		assertEquals("1", listed("002", a).get("isend"));
		// getTask maps each status to a count held as a String; at least this item is pending
		// under 002.
		assertTrue(Integer.parseInt((String) bo.getTask(MODULE).get("002")) >= 1);

		// 反审 takes the ended item one step back, 退回 returns it from there
		assertTrue(bo.unAudited((XMLData) one(listed("002", a)).get(0)));
		assertEquals("0", listed("001", a).get("isend"));
		bo.back(one(listed("001", a)));
		// Return is expected to move the item to status 004.
		assertTrue(listed("004", a) != null);

		bo.deleteIncItem(one(listed("001", b)));
		// The deleted application is expected to be missing from the 000 list.
		assertEquals("null", "" + listed("000", b));
	}

	@Test
	public void confirmAnApplicationWithARemarkAndNoLevels() throws Exception {
		XMLData row = listed("001", (String) apply("P03-证书工本费").get("chr_id"));
		// The code P03T7 is used later to read the confirmed row back from ele_income_item.
		row.put("chr_code", "P03T7");
		row.put("remark", "按'本'收取");
		row.put("level_list", new ArrayList());
		assertTrue(bo.doConfirm(row, MODULE));
		assertEquals("按'本'收取", ((XMLData) new GeneralDAO().findBySql("select remark from ele_income_item where chr_code='P03T7'").get(0)).get("remark"));
	}

	@Test
	public void changeListsTheUnitsItemsInUse() throws Exception {
		// Unit P03-IEN01 is expected to have exactly one item in use, whose old unit item is
		// P03-UI01.
		List items = bo.getENItems("P03-IEN01");
		assertEquals(1, items.size());
		XMLData item = (XMLData) items.get(0);
		assertEquals("城市道路占用费", item.get("chr_name"));
		assertEquals("P03-UI01", item.get("oldunititem_id"));

		XMLData change = new XMLData();
		change.put("ancestor_id", "P03-IT01");
		// Asking for the items changed from P03-IT01 is expected to give 9001 as the first code.
		assertEquals("9001", ((XMLData) bo.getBeChgedItem(change).get(0)).get("chr_code"));
	}
}
