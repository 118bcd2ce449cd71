/*
 * Drives the year-end service from the EndYear bean file against the database, with the system
 * property set.year choosing the current year. Before each test, the setup merges two receive
 * mains and three list rows into year 2040, so they count as last year's. The tests then call the
 * service in screen order: carry the receive balance over, create next-year records, enter them
 * into the workflow, then fill the area rows and balances. Tests that need another year set
 * set.year themselves, and the @After hook clears it, so each test starts from the property its
 * own code sets.
 */
package com.milatec.untax.endyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.endyear.ibs.IBS_EndYear;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;

/**
 * Year transfer through the bean file and BO of UI_EndYear_Main's next-year step and UI_NewEndYear_Main.
 * Runs in a year of its own (set.year 2041, last year 2040) so the other tests' rows stay out.
 */
public class EndYearTransferTest {

	/**
	 * The factory, service and DAO are instance fields, so JUnit builds them again for each test
	 * method. The DAO comes from the same bean file as the service.
	 */
	private final BeanFactory factory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/endyear/conf/EndYear_Conf.xml");
	private final IBS_EndYear bo = (IBS_EndYear) factory.getBean("UnTax.EndYear_Service");
	private final GeneralDAO dao = (GeneralDAO) factory.getBean("generalDAO");

	@Before
	public void lastYearReceives() {
		// This is set before any service call so that 2041 is the current year, which makes the
		// seeded 2040 rows the previous year.
		System.setProperty("set.year", "2041");
		// merge with key (chr_id) updates a row that already has this id instead of adding a
		// second one, so running the setup again still leaves one row per id.
		dao.executeBySql("merge into untax_billreceive (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id, isend) key (chr_id) values ('P14T-R1', 2040, 0, '000000', 'P14T-001', 'EN001', 1)");
		dao.executeBySql("merge into untax_billreceive (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id, isend) key (chr_id) values ('P14T-R2', 2040, 0, '000000', 'P14T-002', 'EN002', 1)");
		// P14T-R1 gets two list rows (store 50 and 10) and P14T-R2 gets one, giving three list
		// rows under two mains, which the first test counts after the carry-over.
		dao.executeBySql("merge into untax_billreceive_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted) key (chr_id) values ('P14T-RL1', 'P14T-R1', 'P14-BN01', '00000101', '00000150', 50, 0)");
		dao.executeBySql("merge into untax_billreceive_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted) key (chr_id) values ('P14T-RL2', 'P14T-R1', 'P14-BN01', '00000201', '00000210', 10, 0)");
		dao.executeBySql("merge into untax_billreceive_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted) key (chr_id) values ('P14T-RL3', 'P14T-R2', 'P14-BN01', '00000301', '00000320', 20, 0)");
	}

	@After
	public void ownYearOff() {
		// The property is cleared, not reset, because single tests move it to 2046 or 2043.
		System.clearProperty("set.year");
	}

	/**
	 * Only the number of returned rows counts; column values are ignored.
	 */
	private int count(String sql) {
		return dao.findBySql(sql).size();
	}

	@Test
	public void nextYearStepMakesThisYearsRecordsInTheProcessFlowOnce() throws Exception {
		// The return value before the carry-over (2) differs from the one after it (1), so the
		// test can tell whether carryReceiveBalanceOver has run.
		assertEquals("not carried over yet", 2, bo.insertNewYearDatas(4, "106006"));
		bo.carryReceiveBalanceOver("UNTAX_BILLRECEIVE");
		// as UI_EndYear_Main.billInfoBalance runs the receive tab
		assertEquals(1, bo.insertNewYearDatas(4, "106006"));
		// With an empty second argument, this lists the new-year mains; there is one per seeded
		// main, and both still lack workflow records here.
		List made = bo.getMainTableChrId("UNTAX_BILLRECEIVE", "");
		assertEquals(2, made.size());
		for (int i = 0; i < made.size(); i++) {
			String id = ((XMLData) made.get(i)).get("chr_id").toString();
			// Each new main is first added with INPUT and then audited with NEXT for module
			// 106006, in that order. The task check below expects two tasks in status 002 for
			// these ids.
			bo.add(id, "106006", "INPUT", "新增", "UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE");
			bo.audit(id, "106006", "NEXT", "确认", "UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE");
		}
		// Area rows and balances are built only after the mains and lists exist. The area check
		// expects three unused rows, one per carried list row.
		bo.insertAreaDatas(4);
		bo.updateBillYearBalanceDatas("", "", "", "", "", "", "", 4);

		// Shared filter for the 2041 mains with this test's serial prefix and the carry-over
		// remark, so rows made by other tests are not counted.
		String mine = " from untax_billreceive m where m.set_year = 2041 and m.billserial_no like 'P14T-%' and m.remark = '上年结转'";
		List mains = dao.findBySql("select m.chr_id, m.en_id" + mine + " order by m.billserial_no");
		assertEquals(2, mains.size());
		assertEquals("EN001", ((XMLData) mains.get(0)).get("en_id"));
		// Three carried list rows match the three seeded ones. The next check ties the 00000201
		// range with store 10 to EN001's new main, which is first in serial order.
		assertEquals(3, count("select d.chr_id from untax_billreceive_list d where d.main_id in (select m.chr_id" + mine + ")"));
		assertEquals(1, count("select d.chr_id from untax_billreceive_list d where d.bgn_bill_no = '00000201' and d.store_num = 10 and d.main_id = '"
				+ ((XMLData) mains.get(0)).get("chr_id") + "'"));
		assertEquals(3, count("select a.chr_id from untax_billreceive_area a where a.is_used = 0 and a.main_id in (select m.chr_id" + mine + ")"));
		assertEquals(2, count("select t.task_id from sys_wf_end_tasks t where t.status_code = '002' and t.module_id = '106006' and t.entity_id in (select m.chr_id" + mine + ")"));
		// A third call returns 0 and no mains are left to list, so repeating the step creates
		// nothing twice.
		assertEquals("already done", 0, bo.insertNewYearDatas(4, "106006"));
		assertEquals(0, bo.getMainTableChrId("UNTAX_BILLRECEIVE", "").size());
	}

	@Test
	public void aFailedStepIsTakenBackAndRunsAgain() throws Exception {
		// In year 2046, only P14T-R1, moved to 2045, is last year's, so one new main is expected.
		System.setProperty("set.year", "2046");
		dao.executeBySql("update untax_billreceive set set_year = 2045 where chr_id = 'P14T-R1'");
		try {
			bo.carryReceiveBalanceOver("UNTAX_BILLRECEIVE");
			assertEquals(1, bo.insertNewYearDatas(4, "106006"));
			// Deleting the new-year mains and details lets the step run again and make the same
			// single EN001 main.
			bo.deleteMainAndDetailTableDatas(4);
			assertEquals(0, count("select chr_id from untax_billreceive where set_year = 2046"));
			assertEquals(1, bo.insertNewYearDatas(4, "106006"));
			assertEquals(1, count("select chr_id from untax_billreceive where set_year = 2046 and en_id = 'EN001'"));
		} finally {
			// This puts P14T-R1 back in 2040 even when an assertion fails, because the other tests
			// expect both mains there. set.year itself is cleared by @After.
			dao.executeBySql("update untax_billreceive set set_year = 2040 where chr_id = 'P14T-R1'");
		}
	}

	@Test
	public void newYearTransferCopiesBillFormsAndMakesTheRecords() throws Exception {
		// Year 2043 with seed rows in 2042 keeps this test's forms and distributions apart from
		// the receive rows.
		System.setProperty("set.year", "2043");
		dao.executeBySql("merge into untax_billname (chr_id, set_year, chr_code, chr_name, level_num, is_leaf, enabled, is_deleted) key (chr_id) values ('P14T-BN1', 2042, 'P14T1', '年结测试票据', 1, 1, 1, 0)");
		dao.executeBySql("merge into untax_billprice (chr_id, set_year, chr_code, chr_name, price, billtype_id, is_deleted) key (chr_id) values ('P14T-BP1', 2042, 'P14T1P', '年结测试价格', 2, 'P14T-BN1', 0)");
		dao.executeBySql("merge into untax_0_billdistribute (chr_id, set_year, is_deleted, rg_code, billserial_no, en_id) key (chr_id) values ('P14T-D1', 2042, 0, '000000', 'P14T-D01', 'EN001')");
		dao.executeBySql("merge into untax_0_billdistribute_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted, is_use_over) key (chr_id) values ('P14T-DL1', 'P14T-D1', 'P14T-BN1', '00000001', '00000100', 100, 0, 0)");

		// The copied form gets a new chr_id, so the price and distribution checks below look for
		// the id read back, not P14T-BN1.
		assertTrue(bo.newEndYearTransfer(true, true, true));
		List forms = dao.findBySql("select chr_id from untax_billname where set_year = 2043 and chr_code = 'P14T1'");
		assertEquals(1, forms.size());
		String form = ((XMLData) forms.get(0)).get("chr_id").toString();
		assertEquals(1, count("select chr_id from untax_billprice where set_year = 2043 and billtype_id = '" + form + "'"));
		assertEquals(1, count("select d.chr_id from untax_0_billdistribute m join untax_0_billdistribute_list d on d.main_id = m.chr_id"
				+ " where m.set_year = 2043 and m.en_id = 'EN001' and d.end_bill_no = '00000100' and d.untax_billname_id = '" + form + "'"));
		// A second run still returns true but must add no second form and no second distribution.
		assertTrue(bo.newEndYearTransfer(true, true, true));
		assertEquals("nothing twice", 1, count("select chr_id from untax_billname where set_year = 2043 and chr_code = 'P14T1'"));
		assertEquals(1, count("select chr_id from untax_0_billdistribute where set_year = 2043 and en_id = 'EN001'"));

		// The stored link is read first so finally can restore it. With an empty link, the
		// transfer returns false because last year's rows cannot be read.
		String link = bo.searchDblinkString();
		bo.updateDblinkString("");
		try {
			assertFalse("no link: nothing to read last year from", bo.newEndYearTransfer(true, false, false));
		} finally {
			bo.updateDblinkString(link);
		}
	}

	@Test
	public void modulesOfAProcessAreTheOnesWithItsWorkflowNumber() throws Exception {
		// Process 400009 is expected to give two modules, with 106001 first.
		List modules = bo.getAllModules("400009");
		assertEquals(2, modules.size());
		assertEquals("106001", ((XMLData) modules.get(0)).get("module_id"));
	}
}
