/*
 * Drives the end-report service bean, loaded from its Spring bean file, against the test database
 * that BillDispatchData works on. The first test seeds a user-unit link, a sold range and that
 * range's bill-state row. It then checks the reportability query before saving a report, after
 * saving it and after taking it back, and finally deletes the report. The second test saves,
 * recalls and modifies a report, and checks that its order number survives the modification.
 */
package com.milatec.untax.billoffsidemanage;

import static com.milatec.untax.billdispatch.BillDispatchData.find;
import static com.milatec.untax.billdispatch.BillDispatchData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdispatch.BillDispatchData;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillEndReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * End reports through the bean file and BO that UI_BillEndReport_Main and BillEndReportAction use:
 * a unit may report the sold ranges not reported yet; saving audits the report at once and marks
 * the range reported, and taking it back (撤回 RECALL) clears the mark.
 */
public class BillEndReportTest {

	/**
	 * Every call in a test goes through this one service object, taken from the bean file when
	 * JUnit creates the test instance.
	 */
	private final IBS_BillEndReport bo = (IBS_BillEndReport) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml")
			.getBean("UnTax.BillEndReport_Service");

	/**
	 * Lists the first page of up to 50 rows for the given status. The rows are element 1 of
	 * findDataByName's result, and find returns the one with serial P05-E0001 or null. ModuleID is
	 * put back on the found row so the row can be handed straight to unAudited and deleteByName.
	 */
	private XMLData listed(String status) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("ModuleID", "105005");
		where.put("Status", status);
		XMLData row = find((List) bo.findDataByName(where).get(1), "billserial_no", "P05-E0001");
		if (row != null)
			row.put("ModuleID", "105005");
		return row;
	}

	@Test
	public void reportSoldBillsAndTakeBack() throws Exception {
		BillDispatchData.billName();
		// Seeds four rows: user 1001 linked to unit P05-EN2, a sale header to that unit with isend
		// 1, its list line for 00003001 to 00003100, and the bill state of 3001 to 3100 with
		// putsale 1 for the same unit.
		String[] sql = { "insert into untax_ienusermanage (chr_id, ien_id, user_id) values ('P05-IU2', 'P05-EN2', '1001')",
				"insert into untax_0_billputsale (chr_id, en_id, isend, is_deleted) values ('P05-PS', 'P05-EN2', 1, 0)",
				"insert into untax_0_billputsale_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no,"
						+ " is_deleted) values ('P05-PSL', 'P05-PS', 'P05-BN', '00003001', '00003100', 0)",
				"insert into untax_0_bill_state (chr_id, rg_code, bill_type_id, bgn_bill_no, end_bill_no, en_id, putsale)"
						+ " values ('P05-BS2', '000000', 'P05-BN', 3001, 3100, 'P05-EN2', 1)" };
		for (int i = 0; i < sql.length; i++)
			BillDispatchData.DAO.executeBySql(sql[i]);
		// The check is true here and false both for unit P05-EN1 and once the report is saved, so
		// true marks a sold range that this unit can still report.
		assertTrue(bo.getBillTypeNumIsUsed("P05-BN", "00003001", "00003100", "P05-EN2", ""));
		assertFalse("not sold to the unit", bo.getBillTypeNumIsUsed("P05-BN", "00003001", "00003100", "P05-EN1", ""));

		XMLData head = new XMLData();
		head.put("billserial_no", "P05-E0001");
		head.put("en_id", "P05-EN2");
		head.put("ModuleID", "105005");
		XMLData line = new XMLData();
		line.put("chr_id", "P05-ED1");
		line.put("untax_billtype_id", "P05-BN");
		line.put("bgn_bill_no", "00003001");
		line.put("end_bill_no", "00003100");
		line.put("store_num", "100");
		line.put("checked", "1");
		// Saving with action add and one checked line of 100 numbers writes the report; the two
		// empty lists fill the remaining list parameters.
		bo.saveorUpdateKindData(head, "add", Arrays.asList(new Object[] { line }), new ArrayList(), new ArrayList());
		XMLData row = listed("002");
		assertNotNull("saving audits the report", row);
		// value returns the single column of the first row. Report 1 on the bill-state row
		// beginning at 3001 is the mark that turns the reportability check false.
		assertEquals("1", value("select report from untax_0_bill_state where bill_type_id='P05-BN' and bgn_bill_no=3001"));
		assertFalse("reported already", bo.getBillTypeNumIsUsed("P05-BN", "00003001", "00003100", "P05-EN2", ""));

		// unAudited with 0 returns the text true. The row then lists under 001 and no longer under
		// 002, and the report mark on the bill state drops back to 0.
		assertEquals("true", bo.unAudited(row, 0));
		assertNotNull(listed("001"));
		assertNull(listed("002"));
		assertEquals("0", value("select report from untax_0_bill_state where bill_type_id='P05-BN' and bgn_bill_no=3001"));
		// Once deleted, the report is no longer found under 000.
		bo.deleteByName(row);
		assertNull(listed("000"));
	}

	@Test
	public void aModifiedReportKeepsItsNumber() throws Exception {
		BillDispatchData.billName();
		XMLData head = new XMLData();
		head.put("billserial_no", "P05-E0002");
		head.put("en_id", "P05-EN3");
		head.put("ModuleID", "105005");
		XMLData line = new XMLData();
		line.put("chr_id", "P05-ED2");
		line.put("untax_billtype_id", "P05-BN");
		line.put("bgn_bill_no", "00005001");
		line.put("end_bill_no", "00005010");
		line.put("store_num", "10");
		List lines = Arrays.asList(new Object[] { line });
		bo.saveorUpdateKindData(head, "add", lines, new ArrayList(), new ArrayList());
		// The add save fills head's chr_id, which is used here to read the report's order_num
		// before and after the modification.
		String sql = "select order_num from untax_0_billendreport where chr_id='" + head.get("chr_id") + "'";
		String number = value(sql);
		bo.unAudited(head, 0); // 撤回, then 修改
		// The mod save receives the report's own id as guid; the order number assigned by the add
		// must be unchanged afterwards.
		head.put("guid", head.get("chr_id"));
		bo.saveorUpdateKindData(head, "mod", lines, new ArrayList(), new ArrayList());
		assertEquals(number, value(sql));
	}
}
