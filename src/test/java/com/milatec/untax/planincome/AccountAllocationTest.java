/*
 * Runs account allocations for module 112001 through its service bean: adding, changing, the
 * two-step audit, un-audit, sending back and deleting. It also tests paging order and the import
 * of an incoming allocation. row finds a bill in a status list, and form builds the fields the
 * save takes. Bill numbers are fixed, so one test's rows are told apart from another's by
 * billserial_no.
 */
package com.milatec.untax.planincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.accountallocation.ibs.IBS_AccountAllocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Account allocations through the bean file and BO that UI_AccountAllocation_Main uses. */
public class AccountAllocationTest {

	static final String MODULE = "112001";

	private final IBS_AccountAllocation bo = (IBS_AccountAllocation) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/accountallocation/conf/AccountAllocation_Conf.xml")
			.getBean("UnTax.AccountAllocation_Service");

	/**
	 * Only the first 500 rows of the status list are searched for the bill number. A miss returns
	 * null, which the assertNull checks rely on.
	 */
	private XMLData row(String billNo, String status) throws Exception {
		XMLData where = new XMLData();
		where.put("module_id", MODULE);
		where.put("status", status);
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		List rows = bo.getAccountAllocationList(where);
		for (int i = 0; i < rows.size(); i++) {
			if (billNo.equals(((XMLData) rows.get(i)).get("billserial_no")))
				return (XMLData) rows.get(i);
		}
		return null;
	}

	private XMLData form(String billNo, String money) {
		XMLData data = new XMLData();
		data.put("ModuleID", MODULE);
		data.put("billserial_no", billNo);
		data.put("payer", "财政局非税专户");
		data.put("payerbank", "工商银行");
		data.put("payeraccount", "6222112001");
		data.put("receiverid", "P12-REC01");
		data.put("receiver", "县财政局");
		data.put("receiverbank", "建设银行");
		data.put("receiveraccount", "6228112001");
		data.put("mk_id", "P03-MK01");
		data.put("checkmoney", money);
		data.put("remark", "");
		return data;
	}

	@Test
	public void addModifyAuditBackAndDelete() throws Exception {
		// "add" takes no id; "mod" takes the chr_id looked up afterward.
		bo.SaveDb(form("P12-AA01", "100"), "add", null);
		bo.SaveDb(form("P12-AA02", "200"), "add", null);
		String id = (String) row("P12-AA01", "001").get("chr_id");
		bo.SaveDb(form("P12-AA01", "150.5"), "mod", id);
		// checkmoney is read back as the text "150.5".
		assertEquals("150.5", row("P12-AA01", "001").get("checkmoney"));

		bo.doConfirm(MODULE, new ArrayList(Arrays.asList(new String[] { id }))); // 送审, the first of 112001's two steps
		// setConfirmFlag is the second step, after which the bill leaves the 001 list and its
		// confirm record has isend 1.
		bo.setConfirmFlag(MODULE, new ArrayList(Arrays.asList(new String[] { id })));
		assertNull("audited, no longer to do", row("P12-AA01", "001"));
		// If the first element is not an XMLData the expected value becomes null, so the assertion
		// fails.
		assertEquals("1", bo.getConfirmFromChrid(id).get(0) instanceof XMLData
				? ((XMLData) bo.getConfirmFromChrid(id).get(0)).get("isend") : null);
		bo.doUnAudit(MODULE, new ArrayList(Arrays.asList(new String[] { id })));
		// Un-audit followed by send-back puts the bill in the 004 list.
		bo.doBack(MODULE, new ArrayList(Arrays.asList(new String[] { id })));
		assertEquals(id, row("P12-AA01", "004").get("chr_id"));

		// The second bill is looked up in the 000 list; after del it must be gone from there.
		String id2 = (String) row("P12-AA02", "000").get("chr_id");
		bo.del(MODULE, id2);
		assertNull(row("P12-AA02", "000"));
	}

	@Test
	public void firstPageHoldsTheNewestAllocation() throws Exception {
		XMLData older = form("P12-AA05", "10");
		older.put("payer", "P12分页付款人");
		bo.SaveDb(older, "add", null);
		XMLData newer = form("P12-AA06", "20");
		newer.put("payer", "P12分页付款人");
		bo.SaveDb(newer, "add", null);
		// substr from position 8 of P12-AA05 is 5, so each bill's last digit becomes the day of
		// its create_date, making AA06 one day newer.
		new GeneralDAO().executeBySql("update untax_accountallocation set create_date = '2026-01-0'"
				+ " || substr(billserial_no, 8) where billserial_no in ('P12-AA05', 'P12-AA06')");
		XMLData where = new XMLData();
		where.put("module_id", MODULE);
		where.put("status", "000");
		where.put("payer", "P12分页付款人");
		where.put("pageIndex", "1");
		where.put("pageRows", "1");
		// With one row per page, page 1 must hold the newer AA06.
		assertEquals("P12-AA06", ((XMLData) bo.getAccountAllocationList(where).get(0)).get("billserial_no"));
	}

	@Test
	public void receivesAnIncomingAllocationOnce() throws Exception {
		// The incoming allocation is inserted straight into the view that findInputData reads.
		new GeneralDAO().executeBySql("insert into vw_untax_inputallocation (allocation_bill_no, allocation_date, allocation_money,"
				+ " allocation_payer, allocation_payaccount, allocation_paybank, allocation_receiverid, allocation_receiver,"
				+ " allocation_receiveraccount, allocation_receiverbank, allocation_mk_id, allocation_remark)"
				+ " values ('P12-IN01', '2026-01-05', 300, '省财政厅', '6222000', '工商银行', 'P12-REC01', '县财政局', '6228112001', '建设银行', 'P03-MK01', '')");
		// Element 0 of the result is the row count as text, and element 1 is the list of rows.
		List page = bo.findInputData(1, 50, "1=1 and allocation_bill_no = 'P12-IN01'");
		assertEquals("1", page.get(0));
		bo.inputAllocation(MODULE, (XMLData) ((List) page.get(1)).get(0));
		assertEquals("1", row("P12-IN01", "001").get("input_flag"));
		// Once imported, with input_flag 1, the same bill is no longer offered, so the count drops
		// to "0".
		assertEquals("0", bo.findInputData(1, 50, "1=1 and allocation_bill_no = 'P12-IN01'").get(0));
	}
}
