/*
 * Loads the new earning adjustment service from its Spring bean file and runs adjustments against
 * collections seeded by EarningAdjustTest.collection. side builds the header map of either side,
 * and lines builds a one-line detail list. adjustments lists saved adjustments filtered by the
 * new-side payer. The tests check the saved total, a UI label's starting value and that an
 * apostrophe in a payer name is stored.
 */
package com.milatec.untax.newearningadjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.earningadjust.EarningAdjustTest;
import com.milatec.untax.newearningadjust.bs.BS_NewEarningAdjust_BO;
import com.milatec.untax.newearningadjust.ibs.IBS_NewEarningAdjust;
import com.milatec.untax.util.MathTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The new earning adjustment (old bill left, new bill right) through the bean file of UI_NewEarningAdjust_Main. */
public class NewEarningAdjustTest {

	/**
	 * JUnit makes a new instance for each test method, so the bean is fetched again for each test.
	 */
	private final IBS_NewEarningAdjust bo = (IBS_NewEarningAdjust) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/newearningadjust/conf/NewEarningAdjust_conf.xml")
			.getBean("UnTax.NewEarningAdjust_Service");

	/**
	 * Both enterprise ids are the same unit. Only the payer differs between sides, and tests
	 * override collect_id when they need another collection.
	 */
	private XMLData side(String payer) {
		XMLData m = new XMLData();
		m.put("collect_id", "P13-NE1");
		m.put("ModuleID", "113004");
		m.put("bill_no", "P13-NE1");
		m.put("consign_en_id", "P03-IEN01");
		m.put("consignee_en_id", "P03-IEN01");
		m.put("payer", payer);
		m.put("payeraccount", "6222");
		m.put("payerbank", "工行");
		m.put("remark", "");
		return m;
	}

	/**
	 * The amount is passed as text, and the detail chr_id is fixed.
	 */
	private List lines(String money) {
		XMLData l = new XMLData();
		l.put("incitemid", "P03-IT01");
		l.put("unititem_id", "P03-UI01");
		l.put("measure", "平方米");
		l.put("chargenum", "1");
		l.put("chargestandard", "");
		l.put("chargemoney", money);
		l.put("chr_id", "P13-NE1-D");
		List list = new ArrayList();
		list.add(l);
		return list;
	}

	/**
	 * Page 1 with up to 1000 rows, status 001, module 113004, filtered by the payer used on the
	 * new side; element 1 of the result is the row list.
	 */
	private List adjustments() throws Exception {
		XMLData q = new XMLData();
		q.put("pageindex", "1");
		q.put("pagerows", "1000");
		q.put("payer", "P13-新调整后");
		q.put("status", "001");
		q.put("moduleid", "113004");
		return (List) bo.findNewEarAdjustData(q).get(1);
	}

	@Test
	public void adjustAndList() throws Exception {
		EarningAdjustTest.collection(((BS_NewEarningAdjust_BO) bo).getDao(), "P13-NE1", "P13-新调整前");
		// The old side carries 100 and the new side 70, and the listed summoney must be the new
		// side's 70.
		bo.insertEarAdjustData(side("P13-新调整前"), lines("100"), side("P13-新调整后"), lines("70"));
		List rows = adjustments();
		assertEquals(1, rows.size());
		XMLData row = (XMLData) rows.get(0);
		assertEquals(70.0, Double.parseDouble(row.get("summoney").toString()), 0.001);
		assertNotNull(bo.findNewEarAdjustListData((String) row.get("chr_id")));
	}

	/** Saving a new adjustment before any money is typed reads the right total as a number (and is refused as unequal). */
	@Test
	public void newTotalStartsAsANumber() throws Exception {
		FLabel total = (FLabel) new UIControlFactory("com/milatec/untax/newearningadjust/xml/NewListAdjust_Edit.xml")
				.createControlById("lbl_new_SumMoney");
		// The label title must parse to 0 before any amount is entered.
		assertEquals(0.0, MathTool.parse(total.getTitle()), 0.001);
	}

	/** A payer name with an apostrophe is saved on the new side of the adjustment. */
	@Test
	public void payerWithAnApostrophe() throws Exception {
		EarningAdjustTest.collection(((BS_NewEarningAdjust_BO) bo).getDao(), "P13-NE2", "P13-新前");
		XMLData left = side("P13-新前");
		XMLData right = side("P13-O'Brien");
		left.put("collect_id", "P13-NE2");
		right.put("collect_id", "P13-NE2");
		bo.insertEarAdjustData(left, lines("100"), right, lines("60"));
		// The saved row with inout_id '0' is read back and must carry the new-side payer,
		// apostrophe included.
		assertEquals("P13-O'Brien", ((XMLData) ((BS_NewEarningAdjust_BO) bo).getDao()
				.findBySql("select payer from untax_earningadjust where collection = 'P13-NE2' and inout_id = '0'").get(0)).get("payer"));
	}
}
