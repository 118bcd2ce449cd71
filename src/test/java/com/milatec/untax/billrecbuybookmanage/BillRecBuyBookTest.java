/*
 * Runs two receive-buy books of one unit through add, modify and the Del and Cancel calls,
 * checking each result in the unit's list. What Del does depends on the type put on the row: the
 * test expects type 1 to mark the book lost, type 3 to mark it taken back and type 0 to remove it,
 * with Cancel undoing the loss.
 */
package com.milatec.untax.billrecbuybookmanage;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.BillPrintData;
import com.milatec.untax.billrecbuybookmanage.ibs.IBS_BillRecBuyBook;

import java.util.List;

import org.junit.Test;

/** Receive-buy books through the bean file and BO that UI_BillRecBuyBook_Main uses: keep, lose, void, take back, undo. */
public class BillRecBuyBookTest {

	private final IBS_BillRecBuyBook bo = (IBS_BillRecBuyBook) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billrecbuybookmanage/conf/BillRecBuyBook_Conf.xml").getBean("UnTax.BillRecBuyBook_Service");

	private XMLData book(String no, String principal) {
		return BillPrintData.data(new String[] { "no", no, "apply_date", "2026-04-01", "en_id", "P04EN002", "en_principal", principal,
				"en_address", "中山路1号", "postalcode", "100000", "bill_manage", "李四", "phone", "12345678", "remark", "" });
	}

	/**
	 * getBillRecBuyBookList returns a list whose second element holds the rows; the first element
	 * is not used here.
	 */
	private List rows(String status) throws Exception {
		XMLData where = BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "en_id", "P04EN002", "status", status });
		return (List) bo.getBillRecBuyBookList(where).get(1);
	}

	/**
	 * Scans the status "0" list by no, and the test expects a lost or taken-back book to still
	 * appear there. It returns null once the book is removed.
	 */
	private XMLData row(String no) throws Exception {
		List rows = rows("0");
		for (int i = 0; i < rows.size(); i++)
			if (no.equals(((XMLData) rows.get(i)).get("no")))
				return (XMLData) rows.get(i);
		return null;
	}

	@Test
	public void keepLoseTakeBackAndDelete() throws Exception {
		bo.Add(book("P04-RB1", "张三"));
		bo.Add(book("P04-RB2", "王五"));
		XMLData first = row("P04-RB1");

		XMLData edit = book("P04-RB1", "张三丰");
		edit.put("chr_id", first.get("chr_id"));
		bo.Mod(edit);
		assertEquals("张三丰", row("P04-RB1").get("en_principal"));

		first.put("type", "1");
		bo.Del(first);
		assertEquals("已报失", row("P04-RB1").get("status1"));
		// The lost book must also appear in the status "1" list, as the unit's only row there.
		assertEquals(1, rows("1").size());
		bo.Cancel(first);
		assertEquals("正常", row("P04-RB1").get("status1"));
		// The same row is reused with a new type, so the book marked normal again by Cancel goes
		// straight to taken back.
		first.put("type", "3");
		bo.Del(first);
		assertEquals("收回", row("P04-RB1").get("status1"));

		XMLData second = row("P04-RB2");
		second.put("type", "0");
		bo.Del(second);
		assertEquals(null, row("P04-RB2"));
	}
}
