/*
 * Exercises the income-plan service, which saves a plan main record together with item rows of
 * twelve monthly amounts. The plan is then taken through a two-step audit, recall, return and
 * delete. plan filters the list by serial_no through a Condition text fragment and takes the first
 * row, and details lists the rows of one plan by its chr_id.
 */
package com.milatec.untax.planincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.incomeplanmanage.ibs.IBS_IncomePlanManage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Income plans and their monthly details through the bean file and BO of UI_IncomePlanManage_Main. */
public class IncomePlanManageTest {

	static final String MODULE = "112004";

	private final IBS_IncomePlanManage bo = (IBS_IncomePlanManage) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/incomeplanmanage/conf/IncomePlanManage_Conf.xml")
			.getBean("UnTax.IncomePlanManage_Service");

	private XMLData plan(String serialNo, String status) throws Exception {
		XMLData where = new XMLData();
		where.put("ModuleID", MODULE);
		where.put("Status", status);
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("Condition", " serial_no='" + serialNo + "'");
		// This list answer is a flat list of rows, each carrying countnum, rather than the paged
		// pair the other services return.
		List rows = bo.getIncomePlanList(where);
		return rows.isEmpty() ? null : (XMLData) rows.get(0);
	}

	private List details(String mainId) throws Exception {
		XMLData where = new XMLData();
		where.put("Condition", mainId);
		return bo.getIncomePlanDetailList(where);
	}

	@Test
	public void planWithMonthsGoesThroughTheFlow() throws Exception {
		XMLData main = new XMLData();
		main.put("ModuleID", MODULE);
		main.put("serial_no", "P12-IP01");
		main.put("en_id", "P03-IEN01");
		main.put("remark", "");
		main.put("is_deleted", "0");
		List rows = new ArrayList();
		XMLData d = new XMLData();
		d.put("item_id", "P12-IT01");
		// Twelve months of 100 match estimate_year 1200, and the monthsum read back is expected to
		// be that 12 × 100.
		d.put("estimate_year", "1200");
		for (int i = 1; i <= 12; i++)
			d.put("month" + i, "100");
		d.put("adjusted", "0");
		d.put("remark", "");
		rows.add(d);
		bo.Add(main, rows);

		XMLData p = plan("P12-IP01", "001");
		// en_name is expected to join the code and the name of unit P03-IEN01.
		assertEquals("P03001  市水务局收费处", p.get("en_name"));
		assertEquals("1200", ((XMLData) details((String) p.get("chr_id")).get(0)).get("monthsum"));
		p.put("ModuleID", MODULE);
		// Called twice because module 112004 has two audit steps; the plan is listed as 已审核 under
		// status 002 only after the second.
		bo.Audited(p);
		bo.Audited(p); // 终审, the second of 112004's two steps
		assertEquals("已审核", plan("P12-IP01", "002").get("checked"));
		bo.unAudited(p);
		bo.Back(p);
		assertEquals(p.get("chr_id"), plan("P12-IP01", "004").get("chr_id"));
		// Del also removes the detail rows, checked by an empty detail list for the same chr_id.
		bo.Del(p);
		assertNull(plan("P12-IP01", "000"));
		assertEquals(0, details((String) p.get("chr_id")).size());
	}

	/** Two new plans: each is numbered after the last, and the pager's total counts both when a page holds one. */
	@Test
	public void newPlansAreNumberedAndCounted() throws Exception {
		for (String serialNo : new String[] { "P12-IP11", "P12-IP12" }) {
			XMLData main = new XMLData();
			main.put("ModuleID", MODULE);
			main.put("serial_no", serialNo);
			main.put("en_id", "P03-IEN01");
			main.put("remark", "");
			main.put("is_deleted", "0");
			bo.Add(main, new ArrayList());
		}
		// order_num is assigned on Add, and the second plan's number must be the first's plus one.
		assertEquals(Integer.parseInt(plan("P12-IP11", "001").get("order_num").toString()) + 1,
				Integer.parseInt(plan("P12-IP12", "001").get("order_num").toString()));
		XMLData where = new XMLData();
		where.put("ModuleID", MODULE);
		where.put("Status", "001");
		where.put("pageIndex", "1");
		where.put("pageRows", "1");
		where.put("Condition", " serial_no in ('P12-IP11', 'P12-IP12')");
		// With pageRows 1 only one row comes back, yet its countnum reports both plans.
		assertEquals("2", ((XMLData) bo.getIncomePlanList(where).get(0)).get("countnum").toString());
	}
}
