/*
 * Covers the certificate life cycle through the BillReceiveProject module's tool bar, the filling
 * of project pages through the BO, and a failed base-info create reaching the caller as an
 * exception. The tool bar test reloads a status list with doRefresh, ticks rows and presses a
 * button by its title, then uses row(status, id) to find where each certificate moved. Each press
 * follows a doRefresh of the status its rows are in, because check only ticks rows in the
 * currently loaded list.
 */
package com.milatec.untax.billreceivebookmanage;

import static com.milatec.untax.billreceivebookmanage.CetificateTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.XMLData;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.billreceivebookmanage.ui.BillReceiveProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Certificates through the module BillReceiveProject and its tool bar (BillReceiveCetificateAction). */
public class BillReceiveCetificateTest {

	@Test
	public void auditLoseCancelAndTheirUndos() throws Exception {
		// units of their own: one audited certificate a unit is the rule tested here
		unit("P08-T1");
		unit("P08-T2");
		certificate("P08-C1", "P08-T1", "8910001");
		certificate("P08-C2", "P08-T1", "8910002");
		certificate("P08-C3", "P08-T2", "8920001");
		// open sets module id 108002, a title and empty parameters before initize builds the panel
		// and its tool bar.
		BillReceiveProject p = (BillReceiveProject) open(new BillReceiveProject(), "108002");

		p.doRefresh("0");
		check(p.itemListPanel, new String[] { "P08-C1", "P08-C2", "P08-C3" });
		press(p, "审核");
		assertNotNull(row("1", "P08-C1"));
		assertNotNull(row("1", "P08-C3"));
		// a unit holds one audited certificate: the second of P08-EN1 stays unaudited
		assertNotNull(row("0", "P08-C2"));

		p.doRefresh("1");
		check(p.itemListPanel, new String[] { "P08-C1" });
		press(p, "挂失");
		// A lost certificate is listed under status 2 with is_loss 1; cancelling the loss puts it
		// back under status 1.
		assertEquals("1", row("2", "P08-C1").get("is_loss"));
		p.doRefresh("2");
		check(p.itemListPanel, new String[] { "P08-C1" });
		press(p, "取消挂失");
		assertNotNull(row("1", "P08-C1"));

		p.doRefresh("1");
		check(p.itemListPanel, new String[] { "P08-C3" });
		press(p, "作废");
		assertNotNull(row("3", "P08-C3"));
		p.doRefresh("3");
		check(p.itemListPanel, new String[] { "P08-C3" });
		press(p, "取消作废");
		// After the void is cancelled, the certificate is listed under status 1 again, where its
		// audit can be undone to status 0.
		p.doRefresh("1");
		check(p.itemListPanel, new String[] { "P08-C3" });
		press(p, "撤销审核");
		assertNotNull(row("0", "P08-C3"));

		p.doRefresh("0");
		check(p.itemListPanel, new String[] { "P08-C2" });
		// P08-C2 was never audited, so it is deleted from the status 0 list, after which row
		// returns null.
		press(p, "删除");
		assertNull(row("0", "P08-C2"));
	}

	@Test
	public void projectsFillPagesInOrderUntilTheBookIsFull() throws Exception {
		certificate("P08-C4", "P08-EN2", "8020002");
		HashMap main = new HashMap();
		main.put("id", "P08-C4");
		main.put("book_no", "8020002");
		List items = new ArrayList();
		for (int i = 0; i < 11; i++) {
			XMLData it = new XMLData();
			it.put("in_bis_id", "P08-IT2");
			it.put("untax_billname_id", "P08-BN1");
			it.put("income_standard", String.valueOf(10 + i));
			items.add(it);
		}
		BO.createProjectInfo(main, items);
		List saved = BO.findBillReceiveProjectByCetificateID("P08-C4");
		assertEquals(11, saved.size());
		// 10 rows a page, 2 pages (the seeded layout): the 11th item opened page 2, 9 rows are left
		XMLData next = BO.getPageRow("P08-C4", "untax_billreceiveproject", "project", 1);
		assertEquals("0", next.get("is_full"));
		assertEquals("2", next.get("cur_page"));
		assertEquals("2", next.get("cur_row"));
		assertEquals("0", BO.getPageRow("P08-C4", "untax_billreceiveproject", "project", 9).get("is_full"));
		assertEquals("1", BO.getPageRow("P08-C4", "untax_billreceiveproject", "project", 10).get("is_full"));
	}

	@Test
	public void aFailedCreateOfTheBaseInfoReachesTheCaller() throws Exception {
		XMLData info = new XMLData();
		info.put("ien_id", "P08-EN1");
		// uplimit "abc" is not a number, so the create is expected to fail; the test passes only
		// if the exception reaches the caller.
		info.put("uplimit", "abc");
		try {
			new BillReciveCetificate_Operation().createBaseInfo(info, "108002");
			fail("a failed create returned an id");
		} catch (Exception expected) {
		}
	}
}
