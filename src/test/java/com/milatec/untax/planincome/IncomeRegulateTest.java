/*
 * Exercises the income-regulate service. A business type is saved with its input elements, then
 * regulation results of that type are saved, and one result goes through audit, recall, return and
 * delete. busiType finds a type's chr_id by name in the unfiltered type list. regulation finds a
 * result by detail_code among the results dated within the year and tags it with module_id so that
 * the flow calls receive the module.
 */
package com.milatec.untax.planincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.incomeregulate.ibs.IBS_IncomeRegulate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Business types and income regulations through the bean file and BO of UI_IncomeRegulate_Main. */
public class IncomeRegulateTest {

	static final String MODULE = "112005";

	/**
	 * This bean comes from getSpringBeanFactory and a conf file named with a lowercase conf.
	 */
	private final IBS_IncomeRegulate bo = (IBS_IncomeRegulate) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/incomeregulate/conf/IncomeRegulate_conf.xml")
			.getBean("UnTax.IncomeRegulate_Service");

	/**
	 * One entry of the element list saved with a new business type: its source code and whether it
	 * is the main or an auxiliary element.
	 */
	private static XMLData element(String code, String kind) {
		XMLData e = new XMLData();
		e.put("ele_source", code);
		e.put("is_main_element", kind);
		return e;
	}

	private String busiType(String name) throws Exception {
		List types = bo.getBusiType("");
		for (int i = 0; i < types.size(); i++) {
			if (name.equals(((XMLData) types.get(i)).get("chr_name")))
				return (String) ((XMLData) types.get(i)).get("chr_id");
		}
		return null;
	}

	private XMLData regulation(String typeId, String billNo, String status) throws Exception {
		// Page 1 of up to 500 rows dated within the year; the status may be one code or several
		// joined by |, as the deletion check passes.
		List rows = bo.findDataByName(1, 500, "2026-01-01", "2026-12-31", typeId, MODULE, status);
		for (int i = 0; i < rows.size(); i++) {
			XMLData r = (XMLData) rows.get(i);
			if (billNo.equals(r.get("detail_code"))) {
				r.put("module_id", MODULE);
				return r;
			}
		}
		return null;
	}

	@Test
	public void regulatesTheFundKindOfIncomeThroughTheFlow() throws Exception {
		List elements = new ArrayList();
		elements.add(element("MK", "主控要素"));
		elements.add(element("EN", "辅助要素"));
		bo.saveBusi_typeAndInputElements("P12资金性质调整", true, elements);
		String type = busiType("P12资金性质调整");
		// Asking back the type's elements expects the main element MK first, named 资金性质.
		List asked = bo.getBusiRegulateEle(type);
		assertEquals("MK", ((XMLData) asked.get(0)).get("data_source"));
		assertEquals("资金性质", ((XMLData) asked.get(0)).get("ele_code"));

		// Two results of 100 and 200 are saved, each moving MK from P03-MK01 to P03-MK02 with EN
		// unchanged; only the first goes through the flow.
		for (int i = 1; i <= 2; i++) {
			XMLData xd = new XMLData();
			xd.put("billid", "P12-IR0" + i);
			xd.put("busi_type", type);
			xd.put("billno", "P12-IRB0" + i);
			xd.put("old_ele_value", "MK:P03-MK01,EN:EN001");
			xd.put("ele_value", "MK:P03-MK02,EN:EN001");
			xd.put("money", String.valueOf(100 * i));
			xd.put("time", "2026-03-0" + i);
			xd.put("remark", "");
			xd.put("ModuleId", MODULE);
			assertTrue(bo.saveIncomeRegulateResult(xd));
		}
		XMLData r = regulation(type, "P12-IRB01", "001");
		assertEquals("100", r.get("chg_money"));
		List one = new ArrayList();
		one.add(r);
		bo.audit(one);
		bo.audit(one); // 审核 after 送审: 112005 takes two steps
		assertEquals("P12-IR01", regulation(type, "P12-IRB01", "002").get("chr_id"));
		// back and doBack differ: after back the result is found under 001 again, and after doBack
		// under 004.
		bo.back(one);
		assertEquals("recalled", "P12-IR01", regulation(type, "P12-IRB01", "001").get("chr_id"));
		bo.doBack(one);
		assertEquals("returned", "P12-IR01", regulation(type, "P12-IRB01", "004").get("chr_id"));
		bo.delete(one);
		assertNull(regulation(type, "P12-IRB01", "001|002|004"));
		// The type is still reported in use after the delete; the second result of the type was
		// never deleted.
		assertTrue("a type in use", bo.isUseBusi_type(type));
	}
}
