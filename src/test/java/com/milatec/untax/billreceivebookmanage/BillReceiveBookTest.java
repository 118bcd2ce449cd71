/*
 * Registers two receive books for one unit, walks the first through modify, audit, loss and
 * recovery, and then deletes the second. Each step is read back through getSingleData or the
 * unit's list. The two try blocks require the BO to refuse a second book with the same book_id and
 * a second loss of the same book, and they match on text in the exception message.
 */
package com.milatec.untax.billreceivebookmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveBook;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Receive books through the bean file and BO that UI_BillReceiveBook_Main uses. */
public class BillReceiveBookTest {

	private final IBS_BillReceiveBook bo = (IBS_BillReceiveBook) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billreceivebookmanage/conf/BillReceiveBook_Conf.xml")
			.getBean("UnTax.BillReceiveBook_Service");

	/**
	 * Book_No and En_Id are passed in that letter case, while rows read back carry book_no. Every
	 * book uses bill name P08-BN1.
	 */
	private XMLData book(String bookId, String no, String en) {
		XMLData d = new XMLData();
		d.put("book_id", bookId);
		d.put("Book_No", no);
		d.put("En_Id", en);
		d.put("billname_id", "P08-BN1");
		d.put("apply_date", "2026-01-05");
		d.put("remark", "");
		return d;
	}

	/** The unit's books as the screen queries them (isend "2" and status "3" mean all). */
	private List list(String en) throws Exception {
		XMLData q = new XMLData();
		q.put("en_id", en);
		q.put("isend", "2");
		q.put("status", "3");
		q.put("pageIndex", "1");
		q.put("pageRows", "20");
		return bo.getAllReceiveBook(q);
	}

	@Test
	public void registerModifyAuditLoseFindAndDelete() throws Exception {
		bo.saveReceiveBook(book("P08-RB1", "P08-B01", "P08-EN2"));
		bo.saveReceiveBook(book("P08-RB2", "P08-B02", "P08-EN2"));
		List rows = list("P08-EN2");
		assertEquals(2, rows.size());
		assertEquals("2", ((XMLData) rows.get(0)).get("countnum"));
		assertEquals("P08-B01", ((XMLData) rows.get(0)).get("book_no"));
		assertEquals("卫生收费票据", ((XMLData) rows.get(0)).get("billname"));
		try {
			// Reuses book_id P08-RB1 with a new number; the expected message says the book already
			// exists.
			bo.saveReceiveBook(book("P08-RB1", "P08-B03", "P08-EN2"));
			fail("a unit holds one book of a kind");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("已经存在") >= 0);
		}

		XMLData first = (XMLData) rows.get(0);
		XMLData edit = book("P08-RB1", "P08-B01A", "P08-EN2");
		edit.put("chr_id", first.get("chr_id"));
		edit.put("remark", "改号");
		// The book is modified before the audit, and the saved book_no read back later shows that
		// the change survived it.
		bo.updateSaveBookData(edit);
		List one = new ArrayList();
		one.add(first);
		// audit takes a list of rows, so the single row is wrapped in one; afterwards isend reads
		// 1.
		bo.audit(one, "108001", "INPUT", "审核", "UNTAX_BILLRECEIVEBOOK", "UNTAX_BILLRECEIVEBOOK");
		XMLData saved = (XMLData) bo.getSingleData((String) first.get("chr_id")).get(0);
		assertEquals("P08-B01A", saved.get("book_no"));
		assertEquals("1", saved.get("isend"));

		// status becomes 1 on loss and returns to 0 after findLossBook, and losing a book that is
		// already lost must fail in between.
		bo.reportLossBook((String) first.get("chr_id"));
		assertEquals("1", ((XMLData) bo.getSingleData((String) first.get("chr_id")).get(0)).get("status"));
		try {
			bo.reportLossBook((String) first.get("chr_id"));
			fail("a lost book is not lost again");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("挂失失败") >= 0);
		}
		bo.findLossBook((String) first.get("chr_id"));
		assertEquals("0", ((XMLData) bo.getSingleData((String) first.get("chr_id")).get(0)).get("status"));

		// The second row is removed through the "delete" action, which leaves one book in the
		// unit's list.
		bo.updateReceiveBook((String) ((XMLData) rows.get(1)).get("chr_id"), "delete");
		assertEquals(1, list("P08-EN2").size());
	}
}
