/*
 * Drives the destroy BO from save through Audited, unAudited, Back and deleteByName, following one
 * destroy record through the status lists. Bill names, detail lines and the find and value helpers
 * come from BillDispatchData. A seeded bill state row marked reported makes 1001-1100 destroyable,
 * and its destoroy column is read to see the mark set and cleared. The helper listed() runs the
 * same paged query for each status.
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
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillDestroy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Bill destroys through the bean file and BO that UI_BillDestroy_Main and BillDestroyAction use:
 * only reported ranges may be destroyed; the final audit marks them destroyed and taking the
 * audit back (撤销审核 RECALL) clears the mark.
 */
public class BillDestroyTest {

	private final IBS_BillDestroy bo = (IBS_BillDestroy) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillDestroy_Conf.xml")
			.getBean("UnTax.BillDestroy_Service");

	/**
	 * The filter asks for page 1 with 50 rows and restricts module, status and unit, so the result
	 * is either the one record with serial P05-X0001 or null.
	 */
	private XMLData listed(String status) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("ModuleID", "105004");
		where.put("Status", status);
		where.put("en_id", "P05-EN1");
		XMLData row = find((List) bo.findDataByName(where).get(1), "billserial_no", "P05-X0001");
		if (row != null)
			row.put("ModuleID", "105004");
		return row;
	}

	private String destroyed() {
		// Reads the destoroy column of the state row that starts at 1001, as a string: "1" after
		// the audit and "0" after it is taken back.
		return value("select destoroy from untax_0_bill_state where bill_type_id='P05-BN' and bgn_bill_no=1001");
	}

	@Test
	public void destroyReportedBillsAuditAndTakeBack() throws Exception {
		BillDispatchData.billName();
		// The state row 1001-1100 for unit P05-EN1 has putsale and report set, and this is what
		// lets getBillTypeNumIsUsed accept that range.
		BillDispatchData.DAO.executeBySql("insert into untax_0_bill_state (chr_id, rg_code, bill_type_id, bgn_bill_no, end_bill_no,"
				+ " en_id, user_id, putsale, report) values ('P05-BS1', '000000', 'P05-BN', 1001, 1100, 'P05-EN1', '1001', 1, 1)");
		assertTrue(bo.getBillTypeNumIsUsed("P05-BN", "00001001", "00001100", "P05-EN1"));
		// No state row covers 2001-2100, so that range is refused.
		assertFalse("not reported", bo.getBillTypeNumIsUsed("P05-BN", "00002001", "00002100", "P05-EN1"));

		XMLData head = new XMLData();
		head.put("billserial_no", "P05-X0001");
		head.put("en_id", "P05-EN1");
		head.put("consign_ename", "张三");
		head.put("consign_elead", "李四");
		head.put("consign_ecall", "0100");
		head.put("monitorman", "王五");
		head.put("ModuleID", "105004");
		XMLData line = BillDispatchData.line("00001001", "00001100");
		bo.saveorUpdateKindData(head, "add", Arrays.asList(new Object[] { line }), new ArrayList());
		XMLData row = listed("001");
		assertNotNull(row);
		assertEquals("00001001", ((XMLData) bo.findDataListByName((String) row.get("chr_id")).get(0)).get("bgn_bill_no"));

		bo.Audited(row);
		assertNotNull(listed("002"));
		assertEquals("1", destroyed());
		// Once the range is marked destroyed, it no longer passes the check, so it cannot be
		// destroyed twice.
		assertFalse(bo.getBillTypeNumIsUsed("P05-BN", "00001001", "00001100", "P05-EN1"));

		bo.unAudited(row);
		assertNotNull(listed("001"));
		assertEquals("0", destroyed());

		// Back moves the record to status 004; after deleteByName the record is no longer found in
		// the "000" list.
		bo.Back(row);
		assertNotNull(listed("004"));
		bo.deleteByName(row);
		assertNull(listed("000"));
	}

	@Test
	public void aStatusListCountsOnlyItsRecords() throws Exception {
		BillDispatchData.billName();
		XMLData head = new XMLData();
		head.put("billserial_no", "P05-X0002");
		head.put("en_id", "P05-EN9");
		head.put("consign_ename", "张三");
		head.put("consign_elead", "李四");
		head.put("consign_ecall", "0100");
		head.put("monitorman", "王五");
		head.put("ModuleID", "105004");
		bo.saveorUpdateKindData(head, "add", Arrays.asList(new Object[] { BillDispatchData.line("00001201", "00001300") }), new ArrayList());
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("ModuleID", "105004");
		where.put("Status", "002"); // the new destroy waits in 001
		where.put("en_id", "P05-EN9");
		// Element 0 of the result holds the count as a string; the count is "0" because P05-EN9's
		// only destroy is in 001 and not in 002.
		assertEquals("0", bo.findDataByName(where).get(0));
	}
}
