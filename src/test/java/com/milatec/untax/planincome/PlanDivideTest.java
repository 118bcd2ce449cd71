/*
 * Exercises the plan-divide service over divided income inserted directly into its tables: a main
 * row of summoney plus one detail that allots 40% of it. row reads page 1 for unit P03-IEN01 and
 * February dates and picks by bill_no. Each check passes its own Status to choose which rows are
 * listed.
 */
package com.milatec.untax.planincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.plandivide.ibs.IBS_PlanDivide;

import java.util.List;

import org.junit.Test;

/** Divided income waiting for audit through the bean file and BO of UI_PlanDivide_Main. */
public class PlanDivideTest {

	private final IBS_PlanDivide bo = (IBS_PlanDivide) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/plandivide/conf/PlanDivide_Conf.xml")
			.getBean("UnTax.PlanDivide_Service");

	/**
	 * The detail's allotmoney is computed in SQL as money × 0.4, so 250 gives the 100 the test
	 * expects; money is written as a numeric literal.
	 */
	private static void divided(String id, String money) {
		PlanIncomeData.DAO.executeBySql("insert into untax_plandivide (chr_id, collect_id, collectinfo_id, mid, en_id, ien_id, item_id,"
				+ " summoney, divideflag, bill_no, eventtime) values ('" + id + "', '" + id + "-C', '" + id + "-C', 'P03-MK01',"
				+ " 'P03-EN01', 'P03-IEN01', 'P12-IT01', " + money + ", 0, '" + id + "', '2026-02-03 10:00:00')");
		PlanIncomeData.DAO.executeBySql("insert into untax_plandivide_detail (chr_id, main_id, td_allot_id, allotpercent, allotmoney, no)"
				+ " values ('" + id + "-1', '" + id + "', '001', 0.4, " + money + " * 0.4, 1)");
	}

	private XMLData row(String billNo, String audited) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("Status", audited);
		where.put("ien_id", "P03-IEN01");
		where.put("bgn_date", "2026-02-01");
		where.put("end_date", "2026-02-28");
		return PlanIncomeData.find(bo.findDataByName(where), "bill_no", billNo);
	}

	@Test
	public void auditsAndRecallsDividedIncome() throws Exception {
		// merge keeps a single item row whether or not it already exists.
		PlanIncomeData.DAO.executeBySql("merge into untax_item (chr_id, chr_code, chr_name, is_deleted) key (chr_id) values ('P12-IT01', 'P12001', '行政事业性收费', 0)");
		divided("P12-PD01", "250");
		divided("P12-PD02", "90");
		XMLData r = row("P12-PD01", "1");
		assertEquals("250", r.get("summoney"));
		// divideflag 0 as inserted is expected to read 財政核收 here, and td_allot_id 001 below is
		// expected to read 省级.
		assertEquals("财政核收", r.get("divideflag"));
		List detail = bo.findDataListByName((String) r.get("chr_id"));
		assertEquals("省级", ((XMLData) detail.get(0)).get("td_allot_id"));
		assertEquals("100", ((XMLData) detail.get(0)).get("allotmoney"));

		bo.Audited(r);
		assertNull("no longer waiting", row("P12-PD01", "1"));
		assertEquals("已审核", row("P12-PD01", "2").get("isend"));
		bo.unAudited(r);
		assertEquals("未审核", row("P12-PD01", "1").get("isend"));
		// Unlike Audited and unAudited, Back is given a ModuleID; afterwards the row is expected
		// to wait again as 未审核.
		r.put("ModuleID", "112006");
		bo.Back(r);
		assertEquals("returned rows wait again", "未审核", row("P12-PD01", "1").get("isend"));
		// The second divided row is never touched and is expected under Status 0.
		assertEquals("90", row("P12-PD02", "0").get("summoney"));
	}
}
