/*
 * Exercises returns of dispatched bills under flow 105002. A saved return takes its range out of
 * the region's dispatched ranges. The audit moves 送审, 退回 and 审核 then change which status lists it,
 * until the final 审核 sets isend and frees the range among the printed ranges. A second test
 * expects a return whose range has no accredited validity to throw and leave no head row. A third
 * saves two returns for one editor, checks that one-row pages come back in a fixed order, and
 * checks that an update keeps the stored create_date.
 */
package com.milatec.untax.billdispatch;

import static com.milatec.untax.billdispatch.BillDispatchData.find;
import static com.milatec.untax.billdispatch.BillDispatchData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatchReturn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Returns of dispatched bills through the bean file and BO that UI_BillDispatchReturn_Main and
 * its actions use: saving takes the range out of the region's dispatched ranges; once audited
 * (审核 NEXT) it is back among the accredited print ranges.
 */
public class BillDispatchReturnTest {

	/**
	 * Passed as the last argument of every findDataByName call here, next to the single status
	 * being asked for.
	 */
	private static final String[] ALL = { "000", "001", "002", "004" };

	private final IBS_BillDispatchReturn bo = (IBS_BillDispatchReturn) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billdispatch/conf/BillDispatchReturn_Conf.xml")
			.getBean("UnTax.BillDispatchReturn_Service");

	/**
	 * Looks for P05-R0001 among up to 50 rows of editor 000002 under 105002 and one status; null
	 * means it is not listed there.
	 */
	private XMLData listed(String status) throws Exception {
		return find((List) bo.findDataByName(1, 50, "", "", "000002", "", "105002", status, ALL).get(1),
				"billserial_no", "P05-R0001");
	}

	@Test
	public void returnAuditAndSendBack() throws Exception {
		BillDispatchData.billName();
		// Gives region 000002 the free dispatched numbers 201-400; returning 201-300 should leave
		// 301-400, read back below as bgn_bill_no 301.
		BillDispatchData.DAO.executeBySql("insert into untax_billdispatch_area (chr_id, rg_code, billtype_id, bgn_bill_no,"
				+ " end_bill_no, main_id, is_used, is_deleted, canusedate) values ('P05-RA', '000002', 'P05-BN', 201, 400,"
				+ " 'P05-X', 0, 0, '2027-12-31')");
		XMLData head = new XMLData();
		head.put("billserial_no", "P05-R0001");
		head.put("editor_id", "000002");
		// Here the line goes in the third argument, while the failing test below passes its line
		// in the last one.
		bo.saveorUpdateKindData(head, "add", Arrays.asList(new Object[] { BillDispatchData.line("00000201", "00000300") }),
				new ArrayList(), "105002", new ArrayList());
		assertEquals("the rest stays dispatched", "301", value("select bgn_bill_no from untax_billdispatch_area"
				+ " where billtype_id='P05-BN' and rg_code='000002' and is_deleted=0"));
		XMLData row = listed("001");
		assertNotNull(row);
		assertEquals("00000201", ((XMLData) bo.findDataListByName((String) row.get("chr_id")).get(0)).get("bgn_bill_no"));

		List one = Arrays.asList(new Object[] { row });
		// The same one-row list is reused for every move: 退回 after the first 送审 brings it to 004,
		// and two further NEXT moves bring it to 002 with isend 1.
		bo.audit(one, "105002", "NEXT", "送审", "UNTAX_BILLDISPATCH_RETURN", "UNTAX_BILLDISPATCH_RETURN");
		bo.audit(one, "105002", "BACK", "退回", "UNTAX_BILLDISPATCH_RETURN", "UNTAX_BILLDISPATCH_RETURN");
		assertNotNull(listed("004"));
		bo.audit(one, "105002", "NEXT", "送审", "UNTAX_BILLDISPATCH_RETURN", "UNTAX_BILLDISPATCH_RETURN");
		bo.audit(one, "105002", "NEXT", "审核", "UNTAX_BILLDISPATCH_RETURN", "UNTAX_BILLDISPATCH_RETURN");
		assertNotNull(listed("002"));
		assertEquals("1", value("select isend from untax_billdispatch_return where billserial_no='P05-R0001'"));
		// A free row for exactly 201-300 under region 000002 shows that the audited return turned
		// the dispatched numbers back into printed ones.
		assertEquals("back among the printed ranges", "0", value("select is_used from untax_billaccreditprint_area"
				+ " where billtype_id='P05-BN' and rg_code='000002' and bgn_bill_no=201 and end_bill_no=300"));
	}

	@Test
	public void aRangeWithNoValidityRowStopsTheSave() throws Exception {
		BillDispatchData.billName();
		XMLData head = new XMLData();
		head.put("billserial_no", "P05-R0020");
		head.put("editor_id", "000001");
		List held = Arrays.asList(new Object[] { BillDispatchData.line("00020001", "00020100") }); // past the accredited 00010000
		try {
			bo.saveorUpdateKindData(head, "add", new ArrayList(), new ArrayList(), "105002", held);
			fail("20001-20100 has no validity to go back with");
		} catch (Exception e) {
			// A zero count shows that the failed save left no head row for P05-R0020.
			assertEquals("0", value("select count(*) from untax_billdispatch_return where billserial_no='P05-R0020'"));
		}
	}

	@Test
	public void pagesAreSlicesOfTheSortedListAndAnEditKeepsTheCreation() throws Exception {
		XMLData head = new XMLData();
		head.put("editor_id", "000003");
		head.put("billserial_no", "P05-R0010");
		// Empty detail lists are enough to create the heads; both belong to editor 000003, so the
		// page query can filter on that editor.
		bo.saveorUpdateKindData(head, "add", new ArrayList(), new ArrayList(), "105002", new ArrayList());
		head.put("billserial_no", "P05-R0011");
		bo.saveorUpdateKindData(head, "add", new ArrayList(), new ArrayList(), "105002", new ArrayList());
		// With one row a page, page 1 holds the later-saved P05-R0011 and page 2 the earlier
		// P05-R0010, so the pages are consecutive slices of one sort order.
		List page = (List) bo.findDataByName(1, 1, "", "", "000003", "", "105002", "001", ALL).get(1);
		assertEquals("P05-R0011", ((XMLData) page.get(0)).get("billserial_no"));
		page = (List) bo.findDataByName(2, 1, "", "", "000003", "", "105002", "001", ALL).get(1);
		assertEquals("P05-R0010", ((XMLData) page.get(0)).get("billserial_no"));

		String id = (String) ((XMLData) page.get(0)).get("chr_id");
		// A hand-set create_date gives a value that the update can only keep by leaving the column
		// alone.
		BillDispatchData.DAO.executeBySql("update untax_billdispatch_return set create_date = '2026-01-02' where chr_id = ?", new Object[] { id });
		// guid names the existing head to update, and the remark 改 is how the final query finds it
		// again.
		head.put("guid", id);
		head.put("remark", "改");
		bo.saveorUpdateKindData(head, "update", new ArrayList(), new ArrayList(), "105002", new ArrayList());
		assertEquals("2026-01-02", value("select create_date from untax_billdispatch_return where remark = '改'"));
	}
}
