/*
 * Exercises the fund-adjust service, whose bills link counted collection details so that each
 * detail is adjusted by only one bill. Collections are inserted directly through PlanIncomeData
 * and offered back by details. They are then picked into a list and passed to Add or Mod together
 * with the bill form, and row finds the bill by number under one status. Flow calls here take the
 * bill row itself, which needs ModuleID put on it first.
 */
package com.milatec.untax.planincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.fundadjust.ibs.IBS_FundAdjust;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Fund adjustments over collections through the bean file and BO of UI_FundAdjust_Main. */
public class FundAdjustTest {

	static final String MODULE = "112003";

	private final IBS_FundAdjust bo = (IBS_FundAdjust) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/fundadjust/conf/FundAdjust_Conf.xml")
			.getBean("UnTax.FundAdjust_Service");

	/**
	 * Looks only at page 1 with up to 500 rows and returns null when the bill is absent.
	 */
	private XMLData row(String billNo, String status) throws Exception {
		XMLData where = new XMLData();
		where.put("ModuleID", MODULE);
		where.put("Status", status);
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		return PlanIncomeData.find(bo.getFundAdjustList(where), "billserial_no", billNo);
	}

	/**
	 * An empty mainId asks for the details still free for a new bill; a bill's chr_id also returns
	 * the details already linked to that bill, as the first test checks.
	 */
	private List details(String mainId) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("mk_id", "P03-MK01");
		where.put("payer", "P12");
		where.put("main_id", mainId);
		return bo.findFundAdjustData(where);
	}

	private XMLData form(String billNo, String money) {
		XMLData data = new XMLData();
		data.put("ModuleID", MODULE);
		data.put("billserial_no", billNo);
		data.put("adjust_date", "2026-01-20");
		data.put("mid", "P03-MK01");
		data.put("payer", "财政局非税专户");
		data.put("payeraccount", "6222112001");
		data.put("payerbank", "工商银行");
		data.put("receiver", "县财政局");
		data.put("receiveraccount", "6228112001");
		data.put("receiverbank", "建设银行");
		data.put("countmoney", money);
		data.put("adjustmoney", money);
		data.put("remark", "");
		return data;
	}

	@Test
	public void adjustsCountedCollectionsOnceThroughTheFlow() throws Exception {
		// Only d1 is chosen; the second collection makes the offer list hold more than the detail
		// being adjusted.
		String d1 = PlanIncomeData.collection("P12-FC01", "P12缴款人甲", "120");
		PlanIncomeData.collection("P12-FC02", "P12缴款人乙", "80");
		XMLData counted = PlanIncomeData.find(details(""), "listchr_id", d1);
		assertEquals("120", counted.get("summoney"));
		List chosen = new ArrayList();
		chosen.add(counted);
		bo.Add(form("P12-FA01", "120"), chosen);
		// Add links the chosen detail, which removes it from the list offered to new bills.
		assertNull("an adjusted detail is not offered again", PlanIncomeData.find(details(""), "listchr_id", d1));
		XMLData r = row("P12-FA01", "001");
		assertNotNull("its own adjustment still offers it", PlanIncomeData.find(details((String) r.get("chr_id")), "listchr_id", d1));

		// The list row lacks ModuleID, and Audited and the later flow calls receive the module
		// through it.
		r.put("ModuleID", MODULE);
		bo.Audited(r);
		assertEquals("1", row("P12-FA01", "002").get("isend"));
		bo.unAudited(r);
		bo.Back(r);
		assertNotNull(row("P12-FA01", "004"));
		bo.Del(r);
		assertNull(row("P12-FA01", "000"));
		// After Del the detail is offered again, so deleting the bill releases its links.
		assertNotNull(PlanIncomeData.find(details(""), "listchr_id", d1));
	}

	@Test
	public void aModifyWithoutANewCountKeepsTheLinksAndOneWithItTakesTheNewOnes() throws Exception {
		String d1 = PlanIncomeData.collection("P12-FC11", "P12缴款人丙", "300");
		String d2 = PlanIncomeData.collection("P12-FC12", "P12缴款人丁", "50");
		List chosen = new ArrayList();
		chosen.add(PlanIncomeData.find(details(""), "listchr_id", d1));
		bo.Add(form("P12-FA11", "300"), chosen);
		XMLData edit = form("P12-FA11", "300");
		edit.put("chr_id", row("P12-FA11", "000").get("chr_id"));
		edit.put("adjustmoney", "120");
		// Mod with an empty list changes only the money, from 300 to 120, and leaves d1 linked.
		bo.Mod(edit, new ArrayList());
		assertNull("kept", PlanIncomeData.find(details(""), "listchr_id", d1));

		List counted = new ArrayList();
		counted.add(PlanIncomeData.find(details(""), "listchr_id", d2));
		// A non-empty list replaces the links: d1 returns to the offer list and d2 leaves it.
		bo.Mod(edit, counted);
		assertNotNull("freed", PlanIncomeData.find(details(""), "listchr_id", d1));
		assertNull("taken", PlanIncomeData.find(details(""), "listchr_id", d2));
	}

	/** A page of one status is filled with records of that status, and the total counts only those. */
	@Test
	public void aPageHoldsRecordsOfTheChosenStatus() throws Exception {
		// Two bills with no details are added and only the second is audited, so a one-row page of
		// status 002 must hold that one and report a total of 1.
		bo.Add(form("P12-FA21", "0"), new ArrayList());
		bo.Add(form("P12-FA22", "0"), new ArrayList());
		XMLData r = row("P12-FA22", "001");
		r.put("ModuleID", MODULE);
		bo.Audited(r);
		XMLData where = new XMLData();
		where.put("ModuleID", MODULE);
		where.put("Status", "002");
		where.put("pageIndex", "1");
		where.put("pageRows", "1");
		List page = bo.getFundAdjustList(where);
		// Element 0 of the paged answer is the total, as a string.
		assertEquals("1", page.get(0));
		assertEquals("P12-FA22", ((XMLData) ((List) page.get(1)).get(0)).get("billserial_no"));
	}
}
