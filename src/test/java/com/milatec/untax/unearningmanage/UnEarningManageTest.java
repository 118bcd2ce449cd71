/*
 * Adds returned-income requests through the service bean, finds each one by payer in the module's
 * list, and reads its detail lines. add pairs a fixed header with the given payer and attaches one
 * detail line of 12 for the given item. listed returns the first matching row, or null when
 * nothing matches. An item the unit has no relation to makes Add throw a fixed message.
 */
package com.milatec.untax.unearningmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.unearningmanage.ibs.IBS_UnEarningManage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Returned-income requests as UI_UnEarningManage_Main lists them, through its bean file and BO. */
public class UnEarningManageTest {

	/**
	 * JUnit 4 makes a new instance for each test method, so this lookup runs again for every test.
	 */
	private final IBS_UnEarningManage bo = (IBS_UnEarningManage) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/unearningmanage/conf/UnEarningManage_Conf.xml")
			.getBean("UnTax.UnEarningManage_Service");

	private void add(String payer, String item) throws Exception {
		XMLData d = new XMLData();
		// keys and vals are paired by index, so the two arrays must keep the same length and
		// order. The loop below walks keys.length.
		String[] keys = { "txt_Rgcode", "time_Return_date", "txt_Payer", "txt_PayerAccount", "txt_PayerBank",
				"txt_Receiver", "txt_ReceiverAccount", "txt_ReceiverBank", "txt_receiverid", "txt_Remark",
				"tree_EN_Id", "cbx_PM_Id", "txt_billserial_no", "ModuleID" };
		String[] vals = { "000000", "2026-03-01", payer, "6222", "工行", "财政局", "6222001", "工行", "P03-AC01", "",
				"P03-IEN01", "", "P13-B1", "113005" };
		for (int i = 0; i < keys.length; i++)
			d.put(keys[i], vals[i]);
		XMLData line = new XMLData();
		line.put("iid", item);
		line.put("money", "12");
		List lines = new ArrayList();
		lines.add(line);
		bo.Add(d, lines);
	}

	private XMLData listed(String payer) throws Exception {
		XMLData q = new XMLData();
		q.put("pageIndex", "1");
		q.put("pageRows", "1000");
		q.put("ModuleID", "113005");
		q.put("Status", "001");
		q.put("payer", payer);
		// Element 1 of the result is the row list. With 1000 rows per page, the first page covers
		// the test's rows.
		List rows = (List) bo.findDataByName(q).get(1);
		return rows.isEmpty() ? null : (XMLData) rows.get(0);
	}

	@Test
	public void addedRequestsAreListedWithTheirDetail() throws Exception {
		add("P13-退付甲", "P03-IT01");
		add("P13-退付乙", "P03-IT01");
		XMLData row = listed("P13-退付甲");
		assertNotNull(row);
		assertNotNull(listed("P13-退付乙"));
		// The listed row's chr_id is the request key that the detail lookup takes. One line of 12
		// was added, so one row with money 12 comes back.
		List detail = bo.findDataListByName((String) row.get("chr_id"));
		assertEquals(1, detail.size());
		assertEquals(12.0, Double.parseDouble(((XMLData) detail.get(0)).get("money").toString()), 0.001);
		try {
			// The test expects no unit item relation for P03-IT02, so Add must throw. The message
			// is compared exactly.
			add("P13-退付丙", "P03-IT02");
			fail("an item the unit does not charge has no unit item");
		} catch (Exception e) {
			assertEquals("未找到单位项目关系ID！", e.getMessage());
		}
	}
}
