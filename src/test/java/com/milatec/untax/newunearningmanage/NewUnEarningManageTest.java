/*
 * Seeds a collection, returns 40 of it through the new refund service, then checks the refund in
 * that service's list and in the older refund management list. After the refund, the returnable
 * amount reported for the collection is 60, so 40 plus 60 accounts for the full amount seeded.
 * Both services come from their own Spring bean files and share the database.
 */
package com.milatec.untax.newunearningmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.earningadjust.EarningAdjustTest;
import com.milatec.untax.newunearningmanage.bs.BS_NewUnEarningManage_BO;
import com.milatec.untax.newunearningmanage.ibs.IBS_NewUnEarningManage;
import com.milatec.untax.unearningmanage.ibs.IBS_UnEarningManage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Returning part of a collection through the bean file of UI_NewUnEarningManage_Main. */
public class NewUnEarningManageTest {

	private final IBS_NewUnEarningManage bo = (IBS_NewUnEarningManage) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/newunearningmanage/conf/NewUnEarningManage_Conf.xml")
			.getBean("UnTax.NewUnEarningManage_Service");

	/**
	 * Arguments in order: page 1, 1000 rows, three blank filters, payer, an empty extra filter,
	 * module 113006, status 001, the list of statuses and "0". Element 1 of the result is the row
	 * list.
	 */
	private List returns() throws Exception {
		return (List) bo.findDataByName(1, 1000, "", "", "", "P13-退付人", new XMLData(), "113006", "001",
				new String[] { "000", "001", "002", "004" }, "0").get(1);
	}

	@Test
	public void returnPartOfACollection() throws Exception {
		EarningAdjustTest.collection(((BS_NewUnEarningManage_BO) bo).getDao(), "P13-NU1", "P13-退付人");
		// Before any refund the collection offers one returnable line.
		List canReturn = bo.findNewEarningList("P13-NU1", "");
		assertEquals(1, canReturn.size());

		XMLData main = new XMLData();
		// keys and vals are parallel arrays and must keep the same length and order.
		String[] keys = { "main_id", "payer", "payeraccount", "payerbank", "receiverid", "receiver", "receiveraccount",
				"receiverbank", "en_id", "bill_no", "stateflag", "remark", "consignee_en_id" };
		String[] vals = { "P13-NU1", "P13-退付人", "6222", "工行", "P03-AC01", "财政局", "6222001", "工行", "P03-IEN01",
				"P13-NU1", "0", "", "P03-IEN01" };
		for (int i = 0; i < keys.length; i++)
			main.put(keys[i], vals[i]);
		XMLData line = new XMLData();
		line.put("chr_id", "P13-NU1-D");
		line.put("incitemid", "P03-IT01");
		line.put("unititem_id", "P03-UI01");
		line.put("measure", "平方米");
		line.put("chargenum", "1");
		line.put("chargestandard", "");
		// 40 is returned on the collection's single detail line.
		line.put("returnmoney", "40");
		List lines = new ArrayList();
		lines.add(line);
		bo.addNewCollectionData(main, lines, "113006");

		List rows = returns();
		assertEquals(1, rows.size());
		XMLData row = (XMLData) rows.get(0);
		assertEquals(40.0, Double.parseDouble(row.get("summoney").toString()), 0.001);
		assertNotNull(bo.getDetailList((String) row.get("chr_id")));
		XMLData left = (XMLData) bo.findNewEarningList("P13-NU1", "").get(0);
		// chargemoney now reports what is still returnable, 100 minus 40.
		assertEquals("60 yuan are left to return", 60.0, Double.parseDouble(left.get("chargemoney").toString()), 0.001);

		// 113005 退付管理 lists the refunds that 113006 makes
		IBS_UnEarningManage list = (IBS_UnEarningManage) BeanFactoryUtil
				.getSpringBeanFactory("com/milatec/untax/unearningmanage/conf/UnEarningManage_Conf.xml")
				.getBean("UnTax.UnEarningManage_Service");
		// This older query takes its keys in different case (pageIndex, pageRows, ModuleID,
		// Status).
		XMLData q = new XMLData();
		q.put("pageIndex", "1");
		q.put("pageRows", "1000");
		q.put("ModuleID", "113005");
		q.put("Status", "000");
		q.put("payer", "P13-退付人");
		assertEquals(1, ((List) list.findDataByName(q).get(1)).size());
	}
}
