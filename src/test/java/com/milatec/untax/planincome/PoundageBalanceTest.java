/*
 * Exercises the poundage-balance service, which computes a bank fee over checked collections and
 * records it in a bill that claims those collections. collections asks for offered collections by
 * unit, bank type and baltype, passing the rate or count through the countmoney key. row finds a
 * bill by number under one status. The balance test adds, audits, recalls, returns and cancels a
 * bill and checks that the collection is offered again.
 */
package com.milatec.untax.planincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.poundagebalance.ibs.IBS_PoundageBalance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bank fee balances over collections through the bean file and BO of UI_PoundageBalance_Main. */
public class PoundageBalanceTest {

	static final String MODULE = "112007";

	private final IBS_PoundageBalance bo = (IBS_PoundageBalance) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/poundagebalance/conf/PoundageBalance_Conf.xml")
			.getBean("UnTax.PoundageBalance_Service");

	/**
	 * With baltype 1 the fee is the collection money times the rate, and with 0 it is the count
	 * given; a null rate leaves countmoney empty, as the first test checks.
	 */
	private List collections(String baltype, String rate) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("ien_id", "P03-IEN01");
		where.put("payer", "P12");
		where.put("banktype", "P12-BK");
		where.put("baltype", baltype);
		where.put("countmoney", rate);
		return bo.findPoundageData(where);
	}

	private XMLData row(String billNo, String status) throws Exception {
		XMLData where = new XMLData();
		where.put("ModuleID", MODULE);
		where.put("Status", status);
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("eid", "P03-IEN01");
		return PlanIncomeData.find(bo.getPoundageBalance(where), "billserial_no", billNo);
	}

	@Test
	public void listsCollectionsByRatioWithoutAFeeSetting() throws Exception {
		PlanIncomeData.collection("P12-PC03", "P12缴款人戊", "300");
		XMLData c = PlanIncomeData.find(collections("1", null), "chr_id", "P12-PC03");
		assertNotNull("the collection is listed", c);
		assertNull("with an empty amount", c.get("countmoney"));
	}

	@Test
	public void balancesTheFeeOfCollectionsOnce() throws Exception {
		PlanIncomeData.collection("P12-PC01", "P12缴款人丙", "2000");
		PlanIncomeData.collection("P12-PC02", "P12缴款人丁", "500");
		// By ratio, 2000 × 0.05 = 100; the 500 collection P12-PC02 is never picked.
		XMLData c1 = PlanIncomeData.find(collections("1", "0.05"), "chr_id", "P12-PC01");
		assertEquals("by ratio", "100", c1.get("countmoney"));
		assertEquals("by count", "3", PlanIncomeData.find(collections("0", "3"), "chr_id", "P12-PC01").get("countmoney"));

		XMLData form = new XMLData();
		form.put("ModuleID", MODULE);
		form.put("billserial_no", "P12-PB01");
		form.put("banktype", "P12-BK");
		form.put("baltype", "1");
		form.put("eid", "P03-IEN01");
		form.put("mid", "P03-MK01");
		form.put("countmoney", "100");
		form.put("remark", "");
		List chosen = new ArrayList();
		chosen.add(c1);
		// Adding the bill takes c1, so the same query no longer offers it.
		bo.Add(form, chosen);
		assertNull("a balanced collection is not offered again", PlanIncomeData.find(collections("1", "0.05"), "chr_id", "P12-PC01"));

		XMLData r = row("P12-PB01", "001");
		assertEquals("100", r.get("countmoney"));
		r.put("ModuleID", MODULE);
		bo.Audited(r);
		assertEquals("1", row("P12-PB01", "002").get("isend"));
		bo.unAudited(r);
		bo.Back(r);
		assertNotNull(row("P12-PB01", "004"));
		// CancelData, not Del, removes this bill, and P12-PC01 is then offered again.
		bo.CancelData(r);
		assertNull(row("P12-PB01", "000"));
		assertNotNull(PlanIncomeData.find(collections("1", "0.05"), "chr_id", "P12-PC01"));
	}
}
