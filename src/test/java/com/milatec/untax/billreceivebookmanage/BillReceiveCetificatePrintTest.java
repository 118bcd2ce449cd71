/*
 * Fills a certificate with 12 project rows and checks the page counters the print screen reads:
 * pages still unprinted, the first unprinted row and the next unprinted page. Marking page 1
 * printed must drop the page count from 2 to 1 and move the first unprinted page to 2.
 */
package com.milatec.untax.billreceivebookmanage;

import static com.milatec.untax.billreceivebookmanage.CetificateTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The page bookkeeping UI_BillReceiveCetificate_Print runs through the BO: unprinted pages and rows. */
public class BillReceiveCetificatePrintTest {

	@Test
	public void printingAPageMovesTheFirstUnprintedRowOn() throws Exception {
		certificate("P08-C10", "P08-EN2", "8020010");
		HashMap main = new HashMap();
		main.put("id", "P08-C10");
		main.put("book_no", "8020010");
		List items = new ArrayList();
		// Twelve items at 10 rows a page, the layout BillReceiveCetificateTest relies on, fill
		// page 1 and start page 2, so getMaxPage gives 2.
		for (int i = 0; i < 12; i++) {
			XMLData it = new XMLData();
			it.put("in_bis_id", "P08-IT2");
			it.put("untax_billname_id", "P08-BN1");
			it.put("income_standard", String.valueOf(i));
			items.add(it);
		}
		BO.createProjectInfo(main, items);
		assertEquals("2", BO.getMaxPage("untax_billreceiveproject", "P08-C10"));
		assertEquals("1", BO.getMinRow("untax_billreceiveproject", "P08-C10"));
		BO.updateIsPring("P08-C10", 1, "untax_billreceiveproject");
		assertEquals("1", BO.getMaxPage("untax_billreceiveproject", "P08-C10"));
		List next = BO.findBillReceiveUnPrintPageRow("P08-C10", "untax_billreceiveproject");
		assertEquals("2", ((XMLData) next.get(0)).get("min_page"));
	}
}
