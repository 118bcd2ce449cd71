/*
 * Tests the income pay bill screens' service calls: listing by workflow state, check and cancel
 * check, print and cancel print, and the check of single details. @BeforeClass seeds the accounts
 * and two bills, P15-B1 (100) and P15-B2 (200), each with one detail. It then enters both bills
 * into the workflow as module 115002 INPUT, so they start out listed in state 001. The static
 * helpers user, bill, ids, column and accounts are reused by the other income pay tests. All calls
 * share the object from CurrentUser.getInstance, so each call sets the module, action and
 * operation it needs right before use.
 */
package com.milatec.untax.incomepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.centerpay.exception.CenterPayException;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Income pay bills through untaxIncome-conf.xml: the check, print and delete screens' BO calls. */
public class IncomePayBillTest {

	static final GeneralDAO dao = new GeneralDAO();
	static final IPayIncomeBusiness bo = BusinessFactory.getPayIncomeBusiness();

	@BeforeClass
	public static void seed() {
		accounts();
		List bills = new ArrayList();
		for (int i = 1; i <= 2; i++) {
			String id = "P15-B" + i;
			// Bill i has pay_money 100*i and latest_op_date 2026-01-0i; this date string holds
			// only while i stays below 10.
			dao.executeBySql("merge into untax_income_paybill (id, bill_no, pay_money, payee_account_no, is_end, latest_op_date)"
					+ " key (id) values (?, ?, ?, 'P15-6222', 0, '2026-01-0" + i + "')", new Object[] { id, "P15-NO" + i, 100 * i });
			// The detail id is the bill id plus -D, and it points back to its bill through
			// income_voucher_bill_id, with the same amount.
			dao.executeBySql("merge into untax_income_paybill_detail (id, income_voucher_bill_id, ien_id, ien_name, pay_money,"
					+ " create_date) key (id) values (?, ?, 'P15-IEN', 'P15 unit', ?, '2026-01-01')", new Object[] { id + "-D", id, 100 * i });
			// Both bills go into one list, so a single doWorkFlow call enters them together.
			bills.add(bill(id));
		}
		workflow(user("115002", "INPUT", "录入"), bills);
	}

	/** The income account and bank of unit P15-IEN, and user 1001 managing that unit. */
	static void accounts() {
		// The account number P15-6222 is the payee_account_no the bills and pay DTOs use.
		dao.executeBySql("merge into ele_untaxaccount (chr_id, chr_code, chr_name, account_no, bank_code) key (chr_id)"
				+ " values ('P15-ACC', 'P15-ACC', 'P15 income account', 'P15-6222', 'P15BK01')");
		dao.executeBySql("merge into untax_exc_banktoien (chr_id, ien_id, bank_code) key (chr_id) values ('P15-X', 'P15-IEN', 'P15BK')");
		dao.executeBySql("merge into untax_ienusermanage (chr_id, ien_id, user_id) key (chr_id) values ('P15-U', 'P15-IEN', '1001')");
	}

	static CurrentUser user(String module, String action, String operation) {
		// Sets the three fields on the object from getInstance and returns that same object, so a
		// later user() call changes what earlier callers hold. Null action and operation are
		// passed through as given.
		CurrentUser user = CurrentUser.getInstance();
		user.setModuleId(module);
		user.setActionType(action);
		user.setOperationName(operation);
		return user;
	}

	/**
	 * The DTO carries only the id, copied in from a one-key XMLData.
	 */
	static PayIncomeVoucherBillDTO bill(String id) {
		XMLData row = new XMLData();
		row.put("id", id);
		PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
		dto.copy(row);
		return dto;
	}

	static void workflow(CurrentUser user, List bills) {
		// Every workflow entry in these tests passes an empty string and two false flags.
		BusinessFactory.getBaseBusiness().doWorkFlow(user, "", bills, false, false);
	}

	static List ids(String state) {
		return ids(state, "");
	}

	/** The bills the check screen lists; where is its query panel's condition. */
	static List ids(String state, String where) {
		// Page 1 with up to 100 rows is enough for the seeded bills.
		FPaginationDTO page = new FPaginationDTO();
		page.setCurrpage(1);
		page.setPagecount(100);
		// The list is loaded as module 115002 with no action. state selects the workflow state,
		// and where is the query panel's condition.
		List rows = bo.loadPayIncomeVoucherBill(user("115002", null, null), where, state, page);
		List ids = new ArrayList();
		for (int i = 0; i < rows.size(); i++)
			ids.add(((XMLData) rows.get(i)).get("id"));
		return ids;
	}

	@Test
	public void checkAndCancelCheck() {
		assertTrue(ids("001").containsAll(List.of("P15-B1", "P15-B2")));
		// P15-B2's single detail carries its 200, compared with compareTo so that scale does not
		// matter.
		List details = bo.getPaybillDetail(bill("P15-B2").toXMLData());
		assertEquals(0, new java.math.BigDecimal("200").compareTo(new java.math.BigDecimal(((XMLData) details.get(0)).get("pay_money").toString())));

		// A check that goes through returns the string &true.
		String warn = bo.doCheckPayIncomeVoucherBill(new ArrayList(List.of(bill("P15-B1"))), "送审", user("115002", "NEXT", "审核"));
		assertEquals("&true", warn);
		assertTrue(ids("002").contains("P15-B1"));
		assertTrue(!ids("001").contains("P15-B1") && ids("001").contains("P15-B2"));
		// After the bill check, the bill's detail is listed in state 002 by module 115004.
		assertTrue("the details follow their bill", detailIds("002").contains("P15-B1-D"));

		bo.doCancelCheckPayIncomeVoucherBill(new ArrayList(List.of(bill("P15-B1"))), "撤销", user("115002", "RECALL", "撤销审核"));
		assertTrue(ids("001").contains("P15-B1"));
		try {
			// An empty selection must throw CenterPayException; the empty catch is where the test
			// passes.
			bo.doCheckPayIncomeVoucherBill(Collections.EMPTY_LIST, "送审", user("115002", "NEXT", "审核"));
			fail("an empty selection is refused");
		} catch (CenterPayException e) {
		}
	}

	@Test
	public void billNoConditionNarrowsTheList() {
		// The condition has the form the query panel builds; a bill number nobody has gives an
		// empty list.
		assertEquals(List.of("P15-B1"), ids("001", " and bill_no like '%P15-NO1%'"));
		assertEquals(List.of(), ids("001", " and bill_no like '%P15-NONE%'"));
	}

	static Object column(String sql) {
		// Returns the value of the first column in the first row; with no rows, get(0) throws.
		return ((XMLData) dao.findBySql(sql).get(0)).values().iterator().next();
	}

	@Test
	public void printAndCancelPrint() {
		PayIncomeVoucherBillDTO dto = bill("P15-B2");
		// print_user 1001 is the user that accounts() links to unit P15-IEN.
		dto.setPrint_user("1001");
		// Printing sets is_end to 1 on both the bill and its detail and fills pay_date. Cancelling
		// the print puts the bill's is_end back to 0.
		assertTrue(bo.doPrintPayIncomeVoucherBill(new ArrayList(List.of(dto)), user("115003", null, "打印"), 1, 1));
		assertEquals("1", column("select is_end from untax_income_paybill where id = 'P15-B2'").toString());
		assertEquals("1", column("select is_end from untax_income_paybill_detail where id = 'P15-B2-D'").toString());
		assertTrue(column("select pay_date from untax_income_paybill where id = 'P15-B2'") != null);

		assertTrue(bo.doCancelPrintPayIncomeVoucherBill(new ArrayList(List.of(bill("P15-B2"))), user("115003", null, "撤销打印"), 0));
		assertEquals("0", column("select is_end from untax_income_paybill where id = 'P15-B2'").toString());
	}

	static List detailIds(String state) {
		WhereObject where = new WhereObject();
		where.setAlias("display");
		where.setSpecialSql(" and display.ien_id = 'P15-IEN'");
		List rows = bo.loadPayIncomeVoucher(user("115004", null, null), where, state, null);
		List ids = new ArrayList();
		for (int i = 0; i < rows.size(); i++)
			ids.add(((XMLData) rows.get(i)).get("id"));
		return ids;
	}

	@Test
	public void checkAndCancelCheckDetails() {
		// doCheckPayIncomeVoucher takes XMLData rows holding just the detail id.
		XMLData detail = new XMLData();
		detail.put("id", "P15-B1-D");
		// The detail id is wrapped in a bill DTO so that doWorkFlow enters the detail by itself
		// under module 115004.
		workflow(user("115004", "INPUT", "录入"), new ArrayList(List.of(bill("P15-B1-D"))));
		assertTrue(detailIds("001").contains("P15-B1-D"));
		bo.doCheckPayIncomeVoucher(List.of(detail), "审核通过", user("115004", "NEXT", "审核"));
		assertTrue(detailIds("002").contains("P15-B1-D") && !detailIds("001").contains("P15-B1-D"));
		// 115002's 审核 of the bill leaves out its reviewed detail, whose flow has ended
		bo.doCheckPayIncomeVoucherBill(new ArrayList(List.of(bill("P15-B1"))), "送审", user("115002", "NEXT", "审核"));
		assertTrue(ids("002").contains("P15-B1"));
		// Sending the detail back returns it to state 001. The bill check is then cancelled, so
		// P15-B1 is back in 001 for the other tests.
		bo.doSendbackPayIncomeVoucher(List.of(detail), "撤销审核", user("115004", "RECALL", "撤销审核"));
		assertTrue(detailIds("001").contains("P15-B1-D"));
		bo.doCancelCheckPayIncomeVoucherBill(new ArrayList(List.of(bill("P15-B1"))), "撤销", user("115002", "RECALL", "撤销审核"));
	}
}
