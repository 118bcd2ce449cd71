/*
 * Checks the charge code of unit items: the single item of unit P03-IEN01 is listed through the
 * UnitItemManage service, given a charge code, and read back by item and unit id. A second test
 * builds the UI_UnitItemChargeNumber screen for module 103005 and checks that its tool bar has
 * components.
 */
package com.milatec.untax.basedata.unititemmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.unititemmanage.ibs.IBS_UnitItemManage;
import com.milatec.untax.basedata.unititemmanage.ui.UI_UnitItemChargeNumber;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Charge codes of unit items, as UI_UnitItemChargeNumber lists and sets them. */
public class UnitItemChargeNumberTest {

	private final IBS_UnitItemManage bo = (IBS_UnitItemManage) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/unititemmanage/conf/UnitItemManage_Conf.xml")
			.getBean("UnTax.UnitItemManage_Service");

	@Test
	public void listAUnitsItemsAndSetTheirCode() throws Exception {
		XMLData unit = new XMLData();
		unit.put("chr_id", "P03-IEN01");
		// Page 1 of 20 rows; total_count is compared as the String "1".
		XMLData page = bo.getItemsByIen(1, 20, unit);
		List rows = (List) page.get("row");
		assertEquals("1", page.get("total_count"));
		XMLData row = (XMLData) rows.get(0);
		assertEquals("the item code and the check digits", "900101", row.get("all_code"));

		// The code is set by the unit item's chr_id and read back by item id and unit id, which
		// name the same record.
		bo.inputChargeCode((String) row.get("chr_id"), "SF-0001");
		assertEquals("SF-0001", bo.getBasicInfoBy2Id("P03-IT01", "P03-IEN01").get("incode"));
	}

	/** With task hints on, the roller's first jump writes the task label while the screen is built. */
	@Test
	public void screenOpensWithTaskHintsOn() {
		UI_UnitItemChargeNumber p = new UI_UnitItemChargeNumber();
		p.setModuleID("103005");
		p.setTitle("103005");
		p.setParameters(new HashMap());
		// Unlike ItemTest, nothing catches a HeadlessException here, so the test needs a display.
		p.initize();
		assertTrue("the tool bar is built last", p.getToolbarPanel().getComponentCount() > 0);
	}
}
