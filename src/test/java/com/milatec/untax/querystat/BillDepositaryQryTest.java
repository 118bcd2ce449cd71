/*
 * Checks the bill-depositary query against applications saved through two screens' services for
 * the same printery: depositary-apply with ModuleID 104005 and accredit-print with 104004. detail
 * builds the single bill-range line each application needs. page reads element 1 of the paged list
 * for printery P04PR2 under a given cmbxstatus. The tests expect only the depositary application
 * in the query, and a second one-row page with a total of two.
 */
package com.milatec.untax.querystat;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.BillPrintData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAccreditPrint;
import com.milatec.untax.billprintmanage.ibs.IBS_BillDepositaryApply;
import com.milatec.untax.querystat.billdepositaryqry.ibs.IBS_BillDepositaryQry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The depositary query through the bean file and BO of UI_BillDepositaryQry_Main, on applications of the two screens. */
public class BillDepositaryQryTest {

	/**
	 * One line of ten bills of the BILL type; print_num 10 matches the range, for example 00004001
	 * to 00004010.
	 */
	private List detail(String bgn, String end) {
		List rows = new ArrayList();
		rows.add(BillPrintData.data(new String[] { "billtype_id", BillPrintData.BILL, "bgn_bill_no", bgn, "end_bill_no", end, "print_num", "10",
				"make_date", "2030-03-01", "billterm", "2030-12-31" }));
		return rows;
	}

	/**
	 * Fixed to printery P04PR2 and 20 rows per page; cmbxstatus is passed through as given.
	 */
	private List page(IBS_BillDepositaryQry qry, String status) throws Exception {
		return (List) qry.getBillDepositaryQryList(BillPrintData.data(new String[] { "pageIndex", "1", "pageRows", "20", "printery_id", "P04PR2",
				"cmbxstatus", status })).get(1);
	}

	@Test
	public void listsDepositsOfAPrintery() throws Exception {
		// merge keeps a single printery row, which both applications then name.
		BillPrintData.DAO.executeBySql("merge into untax_billprintery (chr_id, chr_code, chr_name, is_deleted) key (chr_id) values ('P04PR2', 'P04-02', '第二印刷厂', 0)");
		XMLData main = BillPrintData.data(new String[] { "billserial_no", "P04-DQ1", "printery_id", "P04PR2", "is_deleted", "0", "remark", "", "ModuleID", "104005" });
		((IBS_BillDepositaryApply) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml")
				.getBean("UnTax.BillDepositaryApply_Service")).Add(main, detail("00004001", "00004010"));
		// The same main map is reused for the accredit application, with only its bill number and
		// ModuleID changed.
		main.put("billserial_no", "P04-DQ2");
		main.put("ModuleID", "104004");
		((IBS_BillAccreditPrint) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml")
				.getBean("UnTax.BillAccreditPrint_Service")).Add(main, detail("00004011", "00004020"));

		IBS_BillDepositaryQry qry = (IBS_BillDepositaryQry) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/querystat/billdepositaryqry/conf/BillDepositaryQry_Conf.xml").getBean("UnTax.BillDepositaryQry_Service");
		List all = page(qry, "3");
		// The accredit-print application of the same printery must not appear.
		assertEquals("only the depositary application is listed", 1, all.size());
		XMLData row = (XMLData) all.get(0);
		assertEquals("P04-DQ1", row.get("billserial_no"));
		assertEquals("未审核", row.get("checked"));
		// Under cmbxstatus 1 the unaudited application is not listed.
		assertEquals(0, page(qry, "1").size());
		// Detail lines are fetched by passing the application's chr_id as the Condition.
		List lines = qry.getBillDepositaryQryDetail(BillPrintData.data(new String[] { "Condition", row.get("chr_id").toString() }));
		assertEquals("00004001", ((XMLData) lines.get(0)).get("bgn_bill_no"));
	}

	@Test
	public void secondPageHoldsTheNextDeposit() throws Exception {
		// A separate printery, P04PR3, keeps this test's count apart from the first test's
		// applications.
		BillPrintData.DAO.executeBySql("merge into untax_billprintery (chr_id, chr_code, chr_name, is_deleted) key (chr_id) values ('P04PR3', 'P04-03', '第三印刷厂', 0)");
		IBS_BillDepositaryApply apply = (IBS_BillDepositaryApply) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml")
				.getBean("UnTax.BillDepositaryApply_Service");
		apply.Add(BillPrintData.data(new String[] { "billserial_no", "P04-DQ3", "printery_id", "P04PR3", "is_deleted", "0", "remark", "", "ModuleID", "104005" }), detail("00004021", "00004030"));
		apply.Add(BillPrintData.data(new String[] { "billserial_no", "P04-DQ4", "printery_id", "P04PR3", "is_deleted", "0", "remark", "", "ModuleID", "104005" }), detail("00004031", "00004040"));
		IBS_BillDepositaryQry qry = (IBS_BillDepositaryQry) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/querystat/billdepositaryqry/conf/BillDepositaryQry_Conf.xml").getBean("UnTax.BillDepositaryQry_Service");
		// Page 2 with one row per page: the total in element 0 counts both applications while the
		// page holds only one.
		List second = qry.getBillDepositaryQryList(BillPrintData.data(new String[] { "pageIndex", "2", "pageRows", "1", "printery_id", "P04PR3", "cmbxstatus", "3" }));
		assertEquals("the total counts both pages", "2", second.get(0));
		assertEquals(1, ((List) second.get(1)).size());
	}
}
