/*
 * Tests the bank check account BO against rows written straight into the database with
 * BankBusinessData's DAO. Each test first deletes its own bankcheck_return rows so a rerun starts
 * from the same state. It then reads the rows back through getCollectionList by a fixed check date
 * and check flag. The tests cover paging, the amounts and item details returned, and what
 * witnessing (setCollectionFlag) and cancelling (eraseCollectionFlag) write to untax_collection.
 * The last test drives the screen's tool bar headless and reads the refusal message from captured
 * System.out.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.bankcheckaccount.ibs.IBS_BankCheckAccount;
import com.milatec.untax.bankbusiness.bankcheckaccount.ui.UI_BankCheckAccount_Main;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bank check account through the bean file and BO that UI_BankCheckAccount_Main uses. */
public class BankCheckAccountTest {

	/**
	 * A fresh BO is taken from the bean file for each test instance, using the same file and bean
	 * name as the screen.
	 */
	private final IBS_BankCheckAccount bo = (IBS_BankCheckAccount) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankbusiness/bankcheckaccount/conf/BankCheckAccount_Conf.xml")
			.getBean("UnTax.BankCheckAccount_Service");

	/**
	 * Asks for page 1 with 20 rows for the fixed check date and the given flag. The
	 * bankcheck_return rows in these tests are written with that same date, so they fall inside
	 * the query.
	 */
	private List rows(String flag) throws Exception {
		XMLData where = new XMLData();
		where.put("bgndate", "2026-11-30");
		where.put("checkflag", flag);
		where.put("pageIndex", "1");
		where.put("pageRows", "20");
		return bo.getCollectionList(where);
	}

	/**
	 * Searches only the first page of 20 rows, matching on chr_id. It returns null when the id is
	 * absent, and witnessAndCancel relies on that null to show a row has left the flag-2 list.
	 */
	private XMLData row(String flag, String id) throws Exception {
		List list = rows(flag);
		for (int i = 0; i < list.size(); i++)
			if (id.equals(((XMLData) list.get(i)).get("chr_id")))
				return (XMLData) list.get(i);
		return null;
	}

	@Test
	public void secondPageListsTheRowsAfterTheFirst() throws Exception {
		// Both payments come from BankBusinessData.payment, which deletes and reinserts the
		// collection and its detail. That makes each run repeatable.
		BankBusinessData.payment("P10-CK3", "00000103", "王五", 10, 0, 0, 1, 1);
		BankBusinessData.payment("P10-CK4", "00000104", "赵六", 20, 0, 0, 1, 1);
		BankBusinessData.DAO.executeBySql("delete from bankcheck_return where collect_id in ('P10-CK3', 'P10-CK4')");
		BankBusinessData.DAO.executeBySql("insert into bankcheck_return (collect_id, checkdate, bank_code, check_flag) values"
				+ " ('P10-CK3', '2026-11-30', '102', 3), ('P10-CK4', '2026-11-30', '102', 3)");
		// Two flag-3 rows share the date. With pageRows 1, page 2 holds the second of them, so
		// exactly one row comes back.
		XMLData where = new XMLData();
		where.put("bgndate", "2026-11-30");
		where.put("checkflag", "3");
		where.put("pageIndex", "2");
		where.put("pageRows", "1");
		assertEquals(1, bo.getCollectionList(where).size());
	}

	@Test
	public void witnessAndCancel() throws Exception {
		BankBusinessData.payment("P10-CK1", "00000101", "张三", 30, 0, 0, 1, 1);
		BankBusinessData.payment("P10-CK2", "00000102", "李四", 45, 0, 0, 1, 1);
		BankBusinessData.DAO.executeBySql("delete from bankcheck_return where collect_id like 'P10-CK%'");
		BankBusinessData.DAO.executeBySql("insert into bankcheck_return (collect_id, checkdate, bank_code, check_flag) values"
				+ " ('P10-CK1', '2026-11-30', '102', 2), ('P10-CK2', '2026-11-30', '102', 2)");
		// The test writes no check file history for this date, so ischeckok must report false.
		assertFalse("no check file history that day", bo.ischeckok("2026-11-30"));
		// The summed amount comes from the one detail of 45 that payment wrote for P10-CK2.
		assertEquals(45.0, Double.parseDouble(row("2", "P10-CK2").get("summoney").toString()), 0.001);
		assertEquals("收入项目明细", "P10IT", ((XMLData) bo.getDetailList("P10-CK1").get(0)).get("incitemcode"));

		// After witnessing, the row no longer appears under flag 2. Its collection is then read
		// back to check payflag 1 and incomestatus 5.
		bo.setCollectionFlag(row("2", "P10-CK1"));
		assertEquals(null, row("2", "P10-CK1"));
		XMLData paid = (XMLData) BankBusinessData.DAO.findBySql("select payflag, incomestatus from untax_collection where chr_id = 'P10-CK1'").get(0);
		assertEquals("1", paid.get("payflag").toString());
		assertEquals("5", paid.get("incomestatus").toString());

		// Cancelling the witness on P10-CK2 leaves payflag 0 and incomestatus 1, the same values
		// payment first wrote.
		bo.eraseCollectionFlag(row("2", "P10-CK2"));
		XMLData erased = (XMLData) BankBusinessData.DAO.findBySql("select payflag, incomestatus from untax_collection where chr_id = 'P10-CK2'").get(0);
		assertEquals("0", erased.get("payflag").toString());
		assertEquals("1", erased.get("incomestatus").toString());
		// Once checkearne is 1, eraseCollectionFlag must throw the message below. If it returns
		// instead, assertTrue(false) raises an AssertionError, which is an Error rather than an
		// Exception, so it escapes the catch and fails the test.
		try {
			BankBusinessData.DAO.executeBySql("update untax_collection set checkearne = 1 where chr_id = 'P10-CK2'");
			bo.eraseCollectionFlag(row("2", "P10-CK2"));
			assertTrue("a checked payment may not be cancelled", false);
		} catch (Exception e) {
			assertEquals("当前缴款单据已经核收，您不可以修改", e.getMessage());
		}
	}

	@Test
	public void cancelRefusedForACheckedPaymentIsShown() throws Exception {
		// Both payments start paid, with payflag 1 and incomestatus 5. Only P10-CK6 is then marked
		// checked, so cancelling the pair must be refused because of it.
		BankBusinessData.payment("P10-CK5", "00000105", "周七", 15, 0, 1, 5, 1);
		BankBusinessData.payment("P10-CK6", "00000106", "吴八", 25, 0, 1, 5, 1);
		BankBusinessData.DAO.executeBySql("update untax_collection set checkearne = 1 where chr_id = 'P10-CK6'");
		UI_BankCheckAccount_Main screen = (UI_BankCheckAccount_Main) BillDisBetweenEnData.open("110001");
		screen.createToolBar();
		List witnessed = new ArrayList();
		// Both rows share the billserial_no that is later passed to press along with the button
		// text.
		for (int i = 5; i <= 6; i++) {
			XMLData row = new XMLData();
			row.put("chr_id", "P10-CK" + i);
			row.put("billserial_no", "P10-CK56");
			witnessed.add(row);
		}
		screen.lTable1.setData(witnessed); // headless the list cannot load itself
		// System.out is swapped for a UTF-8 buffer and restored in finally, so later tests print
		// normally even if press throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			BillDisBetweenEnData.press(screen, screen.lTable1, "P10-CK56", "取消见证");
		} finally {
			System.setOut(old);
		}
		String shown = out.toString(StandardCharsets.UTF_8);
		// The (?s) flag lets .* cross line breaks, so the message line can appear anywhere in the
		// output.
		assertTrue(shown, shown.matches("(?s).*MessageBox: [^\n]*当前缴款单据已经核收.*"));
	}
}
