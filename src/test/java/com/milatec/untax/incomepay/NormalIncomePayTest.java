/*
 * Tests normal income pay input, modify and delete as module 115005, reusing IncomePayBillTest's
 * accounts and helpers and IncomeBalanceTest's row(). pay() builds a detail DTO for unit P15-IEN
 * and account P15-ACC, and insertPayIncomeVoucher turns such DTOs into bills with details. bills()
 * reads them back by summary name, and modify and delete take bill DTOs holding the old id, number
 * and details. One test adds a pay summary through the dictionary service and checks that its code
 * is stored with the detail. Another puts a 300 quota on the unit and follows use_money through
 * input, modify and delete.
 */
package com.milatec.untax.incomepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.centerpay.exception.CenterPayException;
import com.milatec.untax.centerpay.ibs.IPayNormalBusiness;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.exception.PlatformException;
import com.milatec.untax.common.ui.PayeeSummaryAssistInput;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.PANormalIncomePayInputPanel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Normal income pay input, modify and delete (PANormalIncomePayInputDialog, PANormalIncomePayDeleteAction). */
public class NormalIncomePayTest {

	static final GeneralDAO dao = new GeneralDAO();
	static final IPayIncomeBusiness bo = BusinessFactory.getPayIncomeBusiness();

	/**
	 * Adds the detail and bill type codes on top of the module and operation that
	 * IncomePayBillTest.user sets.
	 */
	static CurrentUser user(String action) {
		CurrentUser user = IncomePayBillTest.user("115005", action, "录入");
		user.setBilltype_code("P15-DETAIL");
		user.setBusbilltype_code("P15-BILL");
		return user;
	}

	/**
	 * The summary name is the key bills() searches by, so each test uses a summary of its own.
	 */
	static PayIncomeVoucherDTO pay(String money, String summary) {
		PayIncomeVoucherDTO dto = new PayIncomeVoucherDTO();
		dto.setIen_id("P15-IEN");
		dto.setIen_name("P15 unit");
		dto.setPay_summary_name(summary);
		dto.setPayee_account_no("P15-6222");
		dto.setPayee_account_id("P15-ACC");
		dto.setPay_money(new BigDecimal(money));
		return dto;
	}

	/**
	 * Returns one row per detail, with the bill's id, number and amount and the detail's id.
	 */
	static List bills(String summary) {
		return dao.findBySql("select b.id, b.bill_no, b.pay_money, d.id detail_id from untax_income_paybill b,"
				+ " untax_income_paybill_detail d where b.id = d.income_voucher_bill_id and d.pay_summary_name = ?",
				new Object[] { summary });
	}

	@Test
	public void inputModifyAndDelete() {
		IncomePayBillTest.accounts();
		// Details of 70 and 30 under one summary give two rows in bills(). The test then handles
		// the first row as a bill with a single detail.
		assertTrue(bo.insertPayIncomeVoucher(new ArrayList(List.of(pay("70", "P15-S1"), pay("30", "P15-S1"))), user("INPUT")));
		List rows = bills("P15-S1");
		assertEquals(2, rows.size());
		XMLData bill = (XMLData) rows.get(0);
		assertTrue(bill.get("bill_no") != null);
		// Newly entered bills are listed in workflow state 001 by the bill check screen.
		assertTrue(IncomePayBillTest.ids("001").contains(bill.get("id")));
		// the input screen's lower table shows the detail of the row picked above
		assertEquals(1, new PANormalIncomePayInputPanel().loadPayIncomeVoucher(bill).size());
		// the bill check's must-check reads the pay account as bai_id
		assertEquals("P15-ACC", IncomePayBillTest.column("select bai_id from untax_income_paybill where id = '" + bill.get("id") + "'"));

		// The old bill is identified by its id and bill_no, and its one detail by detail_id, here
		// with a voucher number.
		PayIncomeVoucherBillDTO old = IncomePayBillTest.bill((String) bill.get("id"));
		old.setBill_no((String) bill.get("bill_no"));
		XMLData detail = new XMLData();
		detail.put("id", bill.get("detail_id"));
		detail.put("voucher_no", "P15-V");
		old.setDetails(new ArrayList(List.of(detail)));
		// The new DTO's amount of 75 replaces the detail's pay_money.
		assertTrue(bo.modifyPayReq(new ArrayList(List.of(old)), new ArrayList(List.of(pay("75", "P15-S1"))), user("EDIT")));
		assertEquals(0, new BigDecimal("75").compareTo(new BigDecimal(IncomePayBillTest.column(
				"select pay_money from untax_income_paybill_detail where id = '" + bill.get("detail_id") + "'").toString())));

		// the input screen deletes bill DTOs, the bill check screen its rows
		assertTrue(bo.deletePayIncomeVoucher(new ArrayList(List.of(IncomePayBillTest.bill((String) bill.get("id")))), user("DELETE")));
		// rows.get(1) is an XMLData row from bills(), not a DTO; both kinds are deleted through
		// the same call.
		assertTrue(bo.deletePayIncomeVoucher(new ArrayList(List.of(rows.get(1))), user("DELETE")));
		assertEquals(0, bills("P15-S1").size());
		try {
			// An empty selection must throw CenterPayException.
			bo.deletePayIncomeVoucher(Collections.EMPTY_LIST, user("DELETE"));
			fail("an empty selection is refused");
		} catch (CenterPayException e) {
		}
	}

	/** 资金用途: a summary added as the summary dialog adds it is found by its typed name and saved with the detail. */
	@Test
	public void typedSummaryIsTheStoredOne() {
		IncomePayBillTest.accounts();
		IPayNormalBusiness normal = com.milatec.untax.conf.BusinessFactory.getPayNormalBusiness();
		XMLData added = new XMLData();
		// The new summary gets its id from generate and its code from the next value of
		// seq_pay_summary_order.
		added.put("chr_id", normal.generate());
		added.put("chr_code", ((XMLData) normal.getPaySeq("seq_pay_summary_order").get(0)).get("nextval").toString());
		added.put("chr_name", "P15-S3");
		added.put("enabled", "1");
		ServiceFactory.getDictionary().insertValue("PAY_SUMMARY", added);
		PayeeSummaryAssistInput input = new PayeeSummaryAssistInput();
		input.setText("P15-S3");
		// getValue turns the typed name into the dictionary row, whose id and code are copied onto
		// the detail.
		XMLData summary = input.getValue();
		PayIncomeVoucherDTO dto = pay("10", (String) summary.get("chr_name"));
		dto.setPay_summary_id((String) summary.get("chr_id"));
		dto.setPay_summary_code((String) summary.get("chr_code"));
		assertTrue(bo.insertPayIncomeVoucher(new ArrayList(List.of(dto)), user("INPUT")));
		assertEquals(added.get("chr_code"), IncomePayBillTest.column("select pay_summary_code from untax_income_paybill_detail"
				+ " where pay_summary_id = '" + added.get("chr_id") + "'"));
	}

	/**
	 * Trailing zeros are stripped so that 200.00 reads as 200 and 0.00 as 0, matching the expected
	 * strings.
	 */
	static String used() {
		return new BigDecimal(IncomePayBillTest.column("select use_money from pay_income_balance where ien_id = 'P15-IEN'")
				.toString()).stripTrailingZeros().toPlainString();
	}

	/** 115005 with PayArg flag@1: the unit's quota of 115001 controls input, modify and delete. */
	@Test
	public void quotaOfTheUnitControlsInputModifyAndDelete() {
		IncomePayBillTest.accounts();
		// The unit must exist so that row() finds its balance row.
		dao.executeBySql("merge into ele_income_enterprise (chr_id, chr_code, chr_name) key (chr_id) values ('P15-IEN', 'P15-E', 'P15 unit')");
		XMLData quota = IncomeBalanceTest.row("P15-IEN");
		quota.put("pay_avi_money", "300");
		// This sets a quota of 300 with flag 1, as in IncomeBalanceTest.
		bo.saveOrUpdateBalance(List.of(quota), 1);
		PayIncomeVoucherDTO over = pay("900", "P15-S2");
		// input_module 1 is set on each entry checked against the quota, as for the payment in
		// IncomeBalanceTest.
		over.setInput_module(1);
		try {
			bo.insertPayIncomeVoucher(new ArrayList(List.of(over)), user("INPUT"));
			fail("an entry over the quota is refused");
		} catch (PlatformException e) {
			// 900 against a quota of 300 is refused, and the message starts with the available
			// 300.
			assertTrue(e.getMessage(), e.getMessage().startsWith("额度不足无法入帐可用金额为300"));
		}
		PayIncomeVoucherDTO within = pay("200", "P15-S2");
		within.setInput_module(1);
		assertTrue(bo.insertPayIncomeVoucher(new ArrayList(List.of(within)), user("INPUT")));
		// 200 of the 300 is now used.
		assertEquals("200", used());

		// 修改: the list row carries display details only, the dialog reads the bill's own by its id
		XMLData row = (XMLData) bills("P15-S2").get(0);
		PayIncomeVoucherBillDTO old = IncomePayBillTest.bill((String) row.get("id"));
		old.setBill_no((String) row.get("bill_no"));
		WhereObject where = new WhereObject();
		where.and("income_voucher_bill_id", "=", "'" + row.get("id") + "'");
		// The bill's own details are loaded by bill id with no workflow filter.
		old.setDetails(bo.loadPayIncomeVoucherNoWf(user("EDIT"), where, null));
		PayIncomeVoucherDTO changed = new PayIncomeVoucherDTO();
		// Copying the loaded detail into the DTO keeps its ids, so only the amount changes.
		PlatformTools.populate(changed, (XMLData) old.getDetails().get(0));
		changed.setPay_money(new BigDecimal("250"));
		assertTrue(bo.modifyPayReq(new ArrayList(List.of(old)), new ArrayList(List.of(changed)), user("EDIT")));
		// Changing 200 to 250 leaves 250 used.
		assertEquals("250", used());
		// a 修改 over the quota is refused as one service call: the old amount it gave back stays used
		changed.setPay_money(new BigDecimal("400"));
		try {
			// Even if the old 250 were given back, 300 would be available and 400 still exceeds
			// it. The message shows 300, and use_money stays 250 afterwards.
			bo.modifyPayReq(new ArrayList(List.of(old)), new ArrayList(List.of(changed)), user("EDIT"));
			fail("a modify over the quota is refused");
		} catch (PlatformException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("额度不足无法入帐可用金额为300"));
		}
		assertEquals("250", used());

		assertTrue(bo.deletePayIncomeVoucher(new ArrayList(List.of(old)), user("DELETE")));
		// Deleting the bill gives back its 250, so nothing is used.
		assertEquals("0", used());
	}
}
