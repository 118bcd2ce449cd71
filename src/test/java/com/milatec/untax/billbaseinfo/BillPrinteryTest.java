/*
 * Runs the printery service from its bean file through add, code and name duplicate checks, edit
 * and delete. It also checks that apostrophes in the address and remark survive both add and edit.
 * Rows are read back with a where fragment on chr_code, so each test finds its records by their
 * codes.
 */
package com.milatec.untax.billbaseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrintery;

import java.util.List;

import org.junit.Test;

/** Bill printeries through the bean file and BO that UI_BillPrintery_Main uses. */
public class BillPrinteryTest {

	private final IBS_BillPrintery bo = (IBS_BillPrintery) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillPrintery_Conf.xml")
			.getBean("UnTax.BillPrintery_Service");

	/**
	 * The contact, address and remark fields are all set to empty strings, and a test can
	 * overwrite them afterwards.
	 */
	private XMLData printery(String code, String name) {
		XMLData data = new XMLData();
		data.put("chr_code", code);
		data.put("chr_name", name);
		for (String key : new String[] { "linkman", "linktel", "corporation", "corporationtel",
				"postcode", "address", "remark" })
			data.put(key, "");
		return data;
	}

	/**
	 * This returns the printeries whose code equals code exactly, and an empty list means there
	 * are none.
	 */
	private List list(String code) throws Exception {
		XMLData where = new XMLData();
		where.put("whereSql", " and chr_code='" + code + "'");
		return bo.getBillPrinteryList(where);
	}

	@Test
	public void addEditDeleteAndSearch() throws Exception {
		bo.Add(printery("Y01", "第一印刷厂"));
		bo.Add(printery("Y02", "第二印刷厂"));
		XMLData row = (XMLData) list("Y01").get(0);
		String id = (String) row.get("chr_id");
		// With a null id every record is checked, so Y02 is found. Passing Y01's own id leaves Y01
		// out.
		assertTrue(bo.IsCodeExists(null, "Y02"));
		assertFalse("a record's own code is no duplicate", bo.IsCodeExists(id, "Y01"));
		assertTrue(bo.IsNameExists(null, "第二印刷厂"));

		XMLData edit = printery("Y01", "第一印刷厂（新）");
		edit.put("chr_id", id);
		bo.Mod(edit);
		assertEquals("第一印刷厂（新）", ((XMLData) list("Y01").get(0)).get("chr_name"));

		// Del gets the edit map, which carries chr_id. Afterwards neither the list nor the code
		// check finds Y01.
		bo.Del(edit);
		assertEquals(0, list("Y01").size());
		assertFalse(bo.IsCodeExists(null, "Y01"));
	}

	@Test
	public void anApostropheIsStoredAsTyped() throws Exception {
		XMLData printery = printery("Y03", "第三印刷厂");
		printery.put("address", "St John's Road 3");
		bo.Add(printery);
		// The edit needs the stored chr_id, which is read back by code after the add. The same map
		// is then sent to Mod with the new remark.
		printery.put("chr_id", ((XMLData) list("Y03").get(0)).get("chr_id"));
		printery.put("remark", "O'Brien");
		bo.Mod(printery);
		XMLData row = (XMLData) list("Y03").get(0);
		assertEquals("St John's Road 3", row.get("address"));
		assertEquals("O'Brien", row.get("remark"));
	}
}
