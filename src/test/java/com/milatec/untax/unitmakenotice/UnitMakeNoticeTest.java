/*
 * Runs unit payment notices through the notice service and a DAO taken from the same bean factory:
 * add, modify, print under a bill number, receipt and its cancel, erase and its cancel, and
 * delete. Each test first deletes the collection rows whose payer starts with its own prefix, so
 * counts start from zero. notice and items build a header map and a single detail line, and
 * UnitMakeNoticeTotalTest reuses both. list filters by payer, receive type 1, flow status and
 * status, and the counts rely on the payer filter matching by prefix.
 */
package com.milatec.untax.unitmakenotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNotice;
import com.milatec.untax.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;

/** Unit payment notices through the bean file and BO that UI_UnitMakeNotice_Main and its edit dialog use. */
public class UnitMakeNoticeTest {

	private final BeanFactory factory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNotice_conf.xml");
	/**
	 * The service and the DAO come from one factory, so the SQL cleanup works on the same data the
	 * service writes.
	 */
	private final IBS_UnitMakeNotice bo = (IBS_UnitMakeNotice) factory.getBean("UnTax.UnitMakeNotice_Service");
	private final GeneralDAO dao = (GeneralDAO) factory.getBean("generalDAO");

	/**
	 * savetype selects what SaveDb does; the tests use add, mod, del and renew. The payer is the
	 * only field that varies between calls.
	 */
	static XMLData notice(String saveType, String payer) {
		XMLData m = new XMLData();
		m.put("savetype", saveType);
		m.put("billtype_id", "P14-BN01");
		m.put("bill_no", "");
		m.put("flow_bill_no", "");
		m.put("verify_no", "-1");
		m.put("en_id", "P09-IEN01");
		m.put("pm_id", "P09-PM01");
		m.put("cheque_no", "");
		m.put("makedate", "2026-12-17");
		m.put("payerid", "");
		m.put("payer", payer);
		m.put("payeraccount", "");
		m.put("payerbank", "");
		m.put("receiverid", "P09-AC01");
		m.put("receiver", "市财政局");
		m.put("receiveraccount", "62220099001");
		m.put("receiverbank", "工商银行");
		m.put("isconsign", "0");
		m.put("receivetype", "1");
		m.put("inputername", "p14");
		m.put("remark", "");
		m.put("ModuleID", "114005");
		return m;
	}

	/**
	 * The line has a quantity of 1, so the standard and the charged money both equal the given
	 * amount.
	 */
	static List items(String money) {
		XMLData d = new XMLData();
		d.put("incitemid", "P09-IT01");
		d.put("chargenum", "1");
		d.put("chargestandard", money);
		d.put("chargemoney", money);
		List l = new ArrayList();
		l.add(d);
		return l;
	}

	private List list(String status, String flowstatus) throws Exception {
		// P14-N is the prefix the life-cycle test gives its payers.
		return list("P14-N", status, flowstatus);
	}

	private List list(String payer, String status, String flowstatus) throws Exception {
		XMLData w = new XMLData();
		w.put("payer", payer);
		w.put("receivetype", "1");
		w.put("flowstatus", flowstatus);
		w.put("Status", status);
		return bo.getCollectionList(w);
	}

	@Test
	public void addModifyPrintReturnEraseAndDelete() throws Exception {
		dao.executeBySql("delete from untax_collection where payer like 'P14-N%'");
		String a = bo.SaveDb(notice("add", "P14-N甲"), items("100"));
		String b = bo.SaveDb(notice("add", "P14-N乙"), items("50"));
		// Both notices, with payers P14-N甲 and P14-N乙, match the P14-N prefix.
		assertEquals(2, list("001", "录入").size());

		XMLData mod = notice("mod", "P14-N甲改");
		// main_id tells SaveDb which notice to update. a is the id returned by the first add.
		mod.put("main_id", a);
		bo.SaveDb(mod, items("120"));
		// Money may read back with a decimal part. The regex strips a trailing dot and its zeros,
		// so 120.0 becomes 120.
		assertEquals("120", ((XMLData) bo.getDetailList(a).get(0)).get("chargemoney").toString().replaceAll("\\.0+$", ""));

		XMLData print = new XMLData();
		print.put("main_id", a);
		print.put("billtype_id", "P14-BN01");
		print.put("bill_no", "00001001");
		print.put("flow_bill_no", "00001001");
		// Printing notice a under number 00001001 moves it to status 002. b stays at 001, so one
		// row lists under each status.
		bo.PrintCollect(print);
		assertEquals(1, list("002", "录入").size());
		try {
			// Printing again under the same number must fail with the exact message.
			bo.PrintCollect(print);
			fail("a used number is refused");
		} catch (Exception e) {
			assertEquals("该单号已被使用！", e.getMessage());
		}

		XMLData ret = new XMLData();
		// ReturnList takes parallel arrays of notice ids and unit ids, here one of each.
		ret.put("main_ids", new String[] { a });
		ret.put("en_ids", new String[] { "P09-IEN01" });
		bo.ReturnList(ret);
		assertEquals(1, list("002", "回执").size());
		// After the cancel, a no longer lists under the receipt flow status.
		bo.CancelReturnList(ret);
		assertEquals(0, list("002", "回执").size());

		XMLData erase = new XMLData();
		erase.put("main_id", b);
		// Erasing b moves it to status 103. The cancel restores it so that it can be deleted at
		// the end.
		bo.EraseList(erase);
		assertEquals(1, list("103", "录入").size());
		bo.CancelEraseList(erase);

		XMLData del = new XMLData();
		del.put("savetype", "del");
		del.put("main_id", a);
		try {
			// A delete needs no detail list. Notice a has been printed, so the delete must fail
			// with a message containing the printed marker.
			bo.SaveDb(del, null);
			fail("a printed notice is kept");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("已经打印"));
		}
		del.put("main_id", b);
		bo.SaveDb(del, null);
		// After b is deleted, no notice is left at 001, because a is at 002.
		assertEquals(0, list("001", "录入").size());
	}

	/** The first number of the notice form that no printed collection or notice has used, as the print dialogs propose it. */
	private String proposedNumber() throws Exception {
		IBS_BillPubManage bills = (IBS_BillPubManage) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
		// The first element of the result is the number. lPad pads it with zeros to eight digits,
		// so 1001 becomes 00001001.
		return StringUtil.lPad((String) bills.getCanUseBillNo("P14-BN01", "P09-IEN01", Global.getUserId(), 1).get(0), "0", 8);
	}

	@Test
	public void erasePrintKeepsTheNoticeUnderItsNewNumber() throws Exception {
		// Clears this test's rows so that only the printed copy can match the P14-E prefix later.
		dao.executeBySql("delete from untax_collection where payer like 'P14-E%'");
		String id = bo.SaveDb(notice("add", "P14-E戊"), items("30"));
		XMLData print = new XMLData();
		print.put("main_id", id);
		print.put("billtype_id", "P14-BN01");
		print.put("bill_no", proposedNumber());
		print.put("flow_bill_no", print.get("bill_no"));
		bo.PrintCollect(print);
		// as UI_CollectionFrame.ErasePrintCollect hands the notice row to the collection service
		XMLData flag = new XMLData();
		flag.put("main_id", id);
		flag.put("billtype_id", "P14-BN01");
		flag.put("ModuleID", "114005");
		flag.put("en_id", "P09-IEN01");
		IBS_Collection collection = (IBS_Collection) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml").getBean("UnTax.Collection_Service");
		// the dialog proposes the next unused number (UI_CollectionFrame.getDefaultBillno)
		String number = proposedNumber();
		// The first print used the earlier proposal, so the next proposal must be a different
		// number.
		assertNotEquals(print.get("bill_no"), number);
		// Returns the id of the row that carries the new number. That row must be the only printed
		// P14-E notice and must hold the new number.
		String copy = collection.ErasePrintCollect(flag, number, number);
		List printed = list("P14-E", "002", "录入");
		assertEquals(1, printed.size());
		assertEquals(copy, ((XMLData) printed.get(0)).get("chr_id"));
		assertEquals(number, ((XMLData) printed.get(0)).get("bill_no"));
		XMLData pay = new XMLData();
		pay.put("bill_no", number);
		pay.put("receivetype", "1");
		// A lookup by the new number alone finds one row, and its erase flag must read false.
		List found = bo.getCollectionList(pay);
		assertEquals(1, found.size());
		assertEquals("false", ((XMLData) found.get(0)).get("eraseflag"));
		dao.executeBySql("delete from untax_collection where payer like 'P14-E%'"); // frees the numbers the other tests name
	}

	@Test
	public void editDialogSavesAndTakesThePayment() throws Exception {
		dao.executeBySql("delete from untax_collection where payer like 'P14-P%'");
		String id = bo.SaveDb(notice("add", "P14-P丙"), items("66"));
		XMLData pay = new XMLData();
		// The flag column, its date column and the value are passed by name. payflag set to 1
		// reads back as "true".
		pay.put("flagfield", "payflag");
		pay.put("flagfielddate", "paydate");
		pay.put("flagvalue", "1");
		pay.put("main_id", id);
		bo.setCollectionFlag(pay);
		XMLData w = new XMLData();
		w.put("main_id", id);
		XMLData row = (XMLData) bo.getCollectionList(w).get(0);
		assertEquals("true", row.get("payflag"));
		// summoney equals the single detail line of 66.
		assertEquals(66, Double.parseDouble(row.get("summoney").toString()), 0.001);
		// A renew with an empty bill number must be refused with the exact message.
		XMLData bad = notice("renew", "P14-P丁");
		try {
			bo.SaveDb(bad, items("1"));
			fail("a late notice needs its number");
		} catch (Exception e) {
			assertEquals("该缴款书票号为空，不能保存！", e.getMessage());
		}
	}

	@Test
	public void payerWithAnApostropheIsSavedAndFound() throws Exception {
		// Quotes in the payer and remark must survive both add and mod. The modified payer must
		// then be found by its full name, under the same id.
		dao.executeBySql("delete from untax_collection where payer like 'P14-A%'");
		XMLData add = notice("add", "P14-A O'Brien");
		add.put("remark", "O'Brien's notice");
		String id = bo.SaveDb(add, items("10"));
		XMLData mod = notice("mod", "P14-A O'Neil");
		mod.put("main_id", id);
		bo.SaveDb(mod, items("10"));
		List found = list("P14-A O'Neil", "001", "录入");
		assertEquals(1, found.size());
		assertEquals(id, ((XMLData) found.get(0)).get("chr_id"));
	}
}
