/*
 * Exercises the up-down divide service, which hands the upper finance's share of collection
 * details up in a bill, together with the 退回 action on its screen. The share comes from a
 * unit-item level split row and its detail value, merged beside the collections. collections lists
 * the details offered to a bill id (empty for a new bill), and row finds a bill by number with
 * divideflag 0. The last test drives the screen through BillDisBetweenEnData and reads the message
 * box text from captured System.out.
 */
package com.milatec.untax.planincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.updowndivide.ibs.IBS_UpDownDivide;
import com.milatec.untax.updowndivide.ui.UI_UpDownDivide_Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Income handed up to the upper finance through the bean file and BO of UI_UpDownDivide_Main. */
public class UpDownDivideTest {

	static final String MODULE = "112008";

	private final IBS_UpDownDivide bo = (IBS_UpDownDivide) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml")
			.getBean("UnTax.UpDownDivide_Service");

	/**
	 * allotobj P03-TD01 selects that allot target's share; a non-empty mainId also offers the
	 * details already held by that bill.
	 */
	private List collections(String mainId) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("mk_id", "P03-MK01");
		where.put("allotobj", "P03-TD01");
		where.put("payer", "P12");
		where.put("main_id", mainId);
		return bo.findUpDownDivideData(where);
	}

	private XMLData row(String billNo, String status) throws Exception {
		XMLData where = new XMLData();
		where.put("ModuleID", MODULE);
		where.put("Status", status);
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("mid", "P03-MK01");
		where.put("divideflag", "0");
		return PlanIncomeData.find(bo.getUpDownDivideList(where), "billserial_no", billNo);
	}

	@Test
	public void handsTheUpperShareOfCollectionsUpOnce() throws Exception {
		String d1 = PlanIncomeData.collection("P12-UC01", "P12缴款人戊", "1000");
		String d2 = PlanIncomeData.collection("P12-UC02", "P12缴款人己", "500");
		// div_mode 1 with value 0.3 for P03-TD01 gives the upper share, so d1 of 1000 yields 1000
		// × 0.3 = 300.
		PlanIncomeData.DAO.executeBySql("merge into untax_unititem_level_div (chr_id, main_id, div_mode) key (chr_id) values ('P12-UD01', 'P12-UI01', 1)");
		PlanIncomeData.DAO.executeBySql("merge into untax_unititem_level_detail (chr_id, parent_id, td_allot_id, value) key (chr_id) values ('P12-UL01', 'P12-UI01', 'P03-TD01', '0.3')");
		XMLData c = PlanIncomeData.find(collections(""), "listchr_id", d1);
		assertEquals("the upper share of 1000 at 0.3", "300", c.get("countmoney"));

		XMLData form = new XMLData();
		form.put("ModuleID", MODULE);
		form.put("billserial_no", "P12-UD01");
		form.put("divide_date", "2026-02-10");
		form.put("mid", "P03-MK01");
		// Account fields and the remark are each filled with their own key name.
		for (String k : new String[] { "payer", "payeraccount", "payerbank", "receiver", "receiveraccount", "receiverbank", "remark" })
			form.put(k, k);
		form.put("countmoney", "300");
		form.put("dividemoney", "300");
		form.put("divideflag", "0");
		form.put("allotobj", "P03-TD01");
		List chosen = new ArrayList();
		// The chosen row gets summoney set to its 300 share before Add.
		c.put("summoney", c.get("countmoney"));
		chosen.add(c);
		bo.Add(form, chosen);
		assertNull("a handed-up detail is not offered again", PlanIncomeData.find(collections(""), "listchr_id", d1));
		// d2 was not chosen, so it stays on offer.
		assertNotNull("one not handed up is offered to a new bill", PlanIncomeData.find(collections(""), "listchr_id", d2));

		XMLData r = row("P12-UD01", "001");
		// divflg is expected to read 上级财政 for divideflag 0.
		assertEquals("上级财政", r.get("divflg"));
		r.put("ModuleID", MODULE);
		bo.Audited(r);
		assertEquals("1", row("P12-UD01", "002").get("isend"));
		bo.unAudited(r);
		bo.Back(r);
		assertNotNull(row("P12-UD01", "004"));
		bo.Del(r);
		assertNull(row("P12-UD01", "000"));
	}

	/** While one bill is edited, a detail that another bill handed up is not offered again. */
	@Test
	public void detailOfAnotherBillIsNotOfferedWhenEditing() throws Exception {
		String d = PlanIncomeData.collection("P12-UC03", "P12缴款人庚", "800");
		PlanIncomeData.DAO.executeBySql("merge into untax_unititem_level_div (chr_id, main_id, div_mode) key (chr_id) values ('P12-UD01', 'P12-UI01', 1)");
		PlanIncomeData.DAO.executeBySql("merge into untax_unititem_level_detail (chr_id, parent_id, td_allot_id, value) key (chr_id) values ('P12-UL01', 'P12-UI01', 'P03-TD01', '0.3')");
		// A relation row links d to bill P12-UDA with 240 = 800 × 0.3, so P12-UDA's query offers d
		// and P12-UDB's does not.
		PlanIncomeData.DAO.executeBySql("insert into untax_updownrelation (chr_id, collect_id, money, updown_id, collectlist_id, allotobj)"
				+ " values ('P12-UR03', 'P12-UC03', '240', 'P12-UDA', '" + d + "', 'P03-TD01')");
		assertNotNull("the bill that holds it offers it", PlanIncomeData.find(collections("P12-UDA"), "listchr_id", d));
		assertNull(PlanIncomeData.find(collections("P12-UDB"), "listchr_id", d));
	}

	/** 退回 on the screen for an audited bill, whose flow has ended: the workflow refuses and the user is told. */
	@Test
	public void refusedBackIsShown() throws Exception {
		// The task goes straight into the ended-task table; no bill row is inserted for P12-UD09,
		// only its chr_id is set on the table row.
		PlanIncomeData.DAO.executeBySql("insert into sys_wf_end_tasks (task_id, entity_id, module_id, status_code, step_no)"
				+ " values ('P12-UDT9', 'P12-UD09', '" + MODULE + "', '002', 1)");
		UI_UpDownDivide_Main main = (UI_UpDownDivide_Main) BillDisBetweenEnData.open(MODULE);
		XMLData bill = new XMLData();
		bill.put("chr_id", "P12-UD09");
		main.lTable.setData(Collections.singletonList(bill));
		main.lTable.setRowSelectionInterval(0, 0);
		// System.out is swapped inside try/finally so that it is restored even if the click
		// throws, and the capture is read back as UTF-8.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			BillDisBetweenEnData.click(main, "退回");
		} finally {
			System.setOut(old);
		}
		// The whole capture serves as the failure message, so a miss shows what was printed.
		assertTrue(out.toString(StandardCharsets.UTF_8), out.toString(StandardCharsets.UTF_8).contains("MessageBox: 退回失败："));
	}
}
