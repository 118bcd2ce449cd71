/*
 * Checks which collection notices the bank's send list and the finance side's send list return.
 * Each BO is loaded from its bean file, payments are seeded through BankBusinessData.payment, and
 * the returned rows are searched by chr_id. The bank list is also checked for paging against its
 * countnum total. The bank's send screen is opened and its 发送 button clicked while System.out is
 * captured, so the message box text can be read.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.bankinterface.bankputcollectdata.ibs.IBS_BankPutCollectionData;
import com.milatec.untax.bankinterface.bankputcollectdata.ui.UI_BankPutCollectionData;
import com.milatec.untax.bankinterface.untaxputcollectdata.ibs.IBS_UntaxPutCollectData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** What the bank's and the finance side's send screens list, through their bean files and BOs. */
public class CollectDataExchangeTest {

	/**
	 * Searches the rows one by one for the chr_id. Because id.equals is called on the argument,
	 * rows whose chr_id is null do not throw. A null result means no row matched, which is what
	 * the assertNull checks rely on.
	 */
	private static XMLData find(List list, String id) {
		for (int i = 0; i < list.size(); i++)
			if (id.equals(((XMLData) list.get(i)).get("chr_id")))
				return (XMLData) list.get(i);
		return null;
	}

	/**
	 * Builds the query condition for the send lists: the first page of up to 500 rows, receivetype
	 * 0 and the given checkearne. A new object is made on each call, so a change to one test's
	 * condition does not reach another query.
	 */
	private static XMLData where(String checkearne) {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("receivetype", "0");
		where.put("checkearne", checkearne);
		return where;
	}

	@Test
	public void bankSendsPaidNotices() throws Exception {
		IBS_BankPutCollectionData bo = (IBS_BankPutCollectionData) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/bankinterface/bankputcollectdata/conf/BankPutCollectionData_Conf.xml")
				.getBean("UnTax.BPCD_Service");
		BankBusinessData.payment("P10-EX1", "00000901", "P10杨一", 15, 1, 1, 5, 1);
		// EX2 differs from EX1 only in two of its numeric arguments, and the list is expected to
		// leave it out as unpaid.
		BankBusinessData.payment("P10-EX2", "00000902", "P10朱二", 15, 1, 0, 1, 1);
		assertEquals("P10杨一", find(bo.getCollectionList(where("")), "P10-EX1").get("payer"));
		assertNull("not paid", find(bo.getCollectionList(where("")), "P10-EX2"));
		assertEquals(15.0, Double.parseDouble(((XMLData) bo.getDetailList("P10-EX1").get(0)).get("chargemoney").toString()), 0.001);
	}

	@Test
	public void bankListShowsPageTwo() throws Exception {
		IBS_BankPutCollectionData bo = (IBS_BankPutCollectionData) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/bankinterface/bankputcollectdata/conf/BankPutCollectionData_Conf.xml")
				.getBean("UnTax.BPCD_Service");
		BankBusinessData.payment("P10-EX5", "00000905", "P10许五", 15, 1, 1, 5, 1);
		BankBusinessData.payment("P10-EX6", "00000906", "P10何六", 15, 1, 1, 5, 1);
		XMLData where = where("");
		where.put("pageRows", "1");
		// The unchanged where("") query gives the size of the full list, which must equal countnum
		// on the single row of the one-row page.
		assertEquals("the roller's total counts every page", String.valueOf(bo.getCollectionList(where("")).size()),
				((XMLData) bo.getCollectionList(where).get(0)).get("countnum").toString());
		where.put("pageIndex", "2");
		// Two paid payments give at least two rows, so page 2 at one row a page holds exactly one.
		assertEquals(1, bo.getCollectionList(where).size());
	}

	@Test
	public void financeSendsPrintedNotices() throws Exception {
		IBS_UntaxPutCollectData bo = (IBS_UntaxPutCollectData) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/bankinterface/untaxputcollectdata/conf/UntaxPutCollectData_Conf.xml")
				.getBean("UnTax.UPCD_Service");
		BankBusinessData.payment("P10-EX3", "00000903", "P10秦三", 20, 1, 0, 1, 0);
		BankBusinessData.payment("P10-EX4", "00000904", "P10尤四", 20, 0, 0, 1, 0);
		assertEquals("P10秦三", find(bo.getCollectionList(where("")), "P10-EX3").get("payer"));
		assertNull("not printed", find(bo.getCollectionList(where("")), "P10-EX4"));
	}

	/** 发送 of the bank's send screen with no row checked asks the user to choose rows. */
	@Test
	public void bankSendWithNothingCheckedAsksForRows() throws Exception {
		UI_BankPutCollectionData screen = (UI_BankPutCollectionData) BillDisBetweenEnData.open("110011");
		screen.createToolBar();
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush and UTF-8 make the captured bytes complete and readable as the Chinese message
		// text. The finally block puts the real stream back even if the click throws.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			BillDisBetweenEnData.click(screen, "发送");
		} finally {
			System.setOut(old);
		}
		String shown = out.toString(StandardCharsets.UTF_8);
		assertTrue(shown, shown.contains("MessageBox: 请选择所要发送的数据！"));
	}
}
