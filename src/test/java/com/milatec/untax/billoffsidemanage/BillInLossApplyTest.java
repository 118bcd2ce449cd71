/*
 * Exercises the in-loss application service bean from its Spring bean file against the test
 * database used through BillDispatchData. Both tests seed a store area of 200 numbers and save an
 * application for part of it, then use getBillTypeNumIsUsed to check that this part left the store
 * while the rest stayed. The first test continues through audit, recall, send-back (Back) and
 * delete, reading the inloss mark along the way. The second saves a line shaped as the dialog grid
 * holds it instead of one built by BillDispatchData.line.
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
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillInLossApply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * In-loss applications through the bean file and BO that UI_BillInLossApply_Main and
 * BillInLossApplyAction use: a range in store may be reported lost; saving takes it out of the
 * store, the final audit marks it lost and taking the audit back clears the mark.
 */
public class BillInLossApplyTest {

	private final IBS_BillInLossApply bo = (IBS_BillInLossApply) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillInLossApply_Conf.xml")
			.getBean("UnTax.BillInLossApply_Service");

	/**
	 * Finds application P05-L0001 among up to 50 rows of the given status; the rows are element 1
	 * of findDataByName's result. ModuleID is put back on the found row so the workflow calls can
	 * take it.
	 */
	private XMLData listed(String status) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("ModuleID", "105006");
		where.put("Status", status);
		XMLData row = find((List) bo.findDataByName(where).get(1), "billserial_no", "P05-L0001");
		if (row != null)
			row.put("ModuleID", "105006");
		return row;
	}

	/**
	 * Reads, as text, the inloss flag of the bill-state row for P05-BN that begins at 5001.
	 */
	private String lost() {
		return value("select inloss from untax_0_bill_state where bill_type_id='P05-BN' and bgn_bill_no=5001");
	}

	@Test
	public void reportLossAuditAndTakeBack() throws Exception {
		BillDispatchData.billName();
		// Seeds store area 5001 to 5200 with is_used 0, then a bill-state row for 5001 to 5100
		// with instore 1.
		BillDispatchData.DAO.executeBySql("insert into untax_billinstore_area (chr_id, rg_code, billtype_id, bgn_bill_no, end_bill_no,"
				+ " main_id, is_used, is_deleted, canusedate) values ('P05-IA', '000000', 'P05-BN', 5001, 5200, 'x', 0, 0,"
				+ " '2027-12-31')");
		BillDispatchData.DAO.executeBySql("insert into untax_0_bill_state (chr_id, rg_code, bill_type_id, bgn_bill_no, end_bill_no,"
				+ " instore) values ('P05-BS3', '000000', 'P05-BN', 5001, 5100, 1)");
		// True here means the range is in store; the same call turns false once the application
		// takes it out.
		assertTrue(bo.getBillTypeNumIsUsed("P05-BN", "00005001", "00005100", null, null));

		XMLData head = new XMLData();
		head.put("billserial_no", "P05-L0001");
		head.put("ModuleID", "105006");
		// BillDispatchData.line builds the detail for 00005001 to 00005100. Saving alone, before
		// any audit, already takes these numbers out of the store and leaves 5101 to 5200 in it.
		bo.saveorUpdateKindData(head, "add", Arrays.asList(new Object[] { BillDispatchData.line("00005001", "00005100") }),
				new ArrayList(), new ArrayList());
		XMLData row = listed("001");
		assertNotNull(row);
		assertFalse("out of the store", bo.getBillTypeNumIsUsed("P05-BN", "00005001", "00005100", null, null));
		assertTrue("the rest stays", bo.getBillTypeNumIsUsed("P05-BN", "00005101", "00005200", null, null));

		// another region's lost range right below stays its own
		BillDispatchData.DAO.executeBySql("insert into untax_0_bill_state (chr_id, rg_code, bill_type_id, bgn_bill_no, end_bill_no,"
				+ " instore, inloss) values ('P05-BS4', '990000', 'P05-BN', 4901, 5000, 1, 1)");
		// Two audit effects are checked: the audit marks 5001 to 5100 lost (inloss 1), and the
		// lost row of region 990000 still ends at 5000. So marking this range did not stretch the
		// other region's row over it.
		bo.Audited(row);
		assertNotNull(listed("002"));
		assertEquals("1", lost());
		assertEquals("5000", value("select end_bill_no from untax_0_bill_state where rg_code='990000' and bill_type_id='P05-BN'"));
		// Taking the audit back returns the application to 001 and sets inloss back to 0. Back
		// then moves it to 004, from where deleteByName removes it.
		bo.unAudited(row);
		assertNotNull(listed("001"));
		assertEquals("0", lost());
		bo.Back(row);
		assertNotNull(listed("004"));
		bo.deleteByName(row);
		assertNull(listed("000"));
	}

	@Test
	public void typedRangeOfAStrictBillLeavesTheStore() throws Exception {
		BillDispatchData.billName();
		BillDispatchData.DAO.executeBySql("insert into untax_billinstore_area (chr_id, rg_code, billtype_id, bgn_bill_no, end_bill_no,"
				+ " main_id, is_used, is_deleted, canusedate) values ('P05-IB', '000000', 'P05-BN', 6001, 6200, 'x', 0, 0,"
				+ " '2027-12-31')");
		// the row as the dialog's grid holds it once bill type and numbers are typed: no term
		XMLData typed = new XMLData();
		// Key and value pairs for the grid row. The bill type sits under untax_billname_id, not
		// untax_billtype_id, and bill_length is 8; the row covers 50 numbers, 6001 to 6050.
		String[] v = { "untax_billname_id", "P05-BN", "bgn_bill_no", "00006001", "end_bill_no", "00006050", "store_num", "50",
				"bill_length", "8" };
		for (int i = 0; i < v.length; i += 2)
			typed.put(v[i], v[i + 1]);
		XMLData head = new XMLData();
		head.put("billserial_no", "P05-L0002");
		head.put("ModuleID", "105006");
		bo.saveorUpdateKindData(head, "add", Arrays.asList(new Object[] { typed }), new ArrayList(), new ArrayList());
		// Only the typed 50 numbers leave the store; 6051 to 6200 are still reported in store.
		assertFalse("out of the store", bo.getBillTypeNumIsUsed("P05-BN", "00006001", "00006050", null, null));
		assertTrue("the rest stays", bo.getBillTypeNumIsUsed("P05-BN", "00006051", "00006200", null, null));
	}
}
