/*
 * Drives bill dispatches from the save through the workflow and the main screen. Saving P05-BN
 * numbers marks the matching accredited print range used. Under 105001 a 送审 leaves the dispatch in
 * 001 and 退回 puts it in 004. The final 审核 lists it in 002, sets isend and adds one free dispatched
 * range for region 000001, and deletion frees the printed range again. Other tests check that a
 * typed range without a printery still shows its detail, that an update keeps create_date, that a
 * status change on page 2 lists from page 1, and that 作废 with a stored range takes nothing back.
 */
package com.milatec.untax.billdispatch;

import static com.milatec.untax.billdispatch.BillDispatchData.find;
import static com.milatec.untax.billdispatch.BillDispatchData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatch;
import com.milatec.untax.billdispatch.ui.UI_BillDispatch_Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Bill dispatches through the bean file and BO that UI_BillDispatch_Main and its actions use:
 * saving takes the range out of the accredited print ranges, and the workflow moves (送审 and 审核
 * NEXT, 退回 BACK) decide which status lists the dispatch and whether its range becomes dispatched:
 * 105001 takes two forward steps, and the range is dispatched once, after the second.
 */
public class BillDispatchTest {

	private static final String[] ALL = { "000", "001", "002", "004" };

	private final IBS_BillDispatch bo = (IBS_BillDispatch) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billdispatch/conf/BillDispatch_Conf.xml")
			.getBean("UnTax.BillDispatch_Service");

	/**
	 * Finds P05-D0001 among the first 50 rows of editor 000001 under 105001 and the given status,
	 * or returns null.
	 */
	private XMLData listed(String status) throws Exception {
		return find((List) bo.findDataByName(1, 50, "", "", "000001", "", "105001", status, ALL).get(1),
				"billserial_no", "P05-D0001");
	}

	@Test
	public void addSendAuditBackAndDelete() throws Exception {
		BillDispatchData.billName();
		XMLData head = new XMLData();
		head.put("billserial_no", "P05-D0001");
		head.put("editor_id", "000001");
		head.put("receiver", "1001");
		bo.saveorUpdateKindData(head, "add", Arrays.asList(new Object[] { BillDispatchData.line("00000001", "00000100") }),
				new ArrayList(), "105001", new ArrayList());
		// The free accredited area 1-10000 is split, and its part 1-100 is marked used; the area
		// values carry no leading zeros, unlike the detail numbers.
		assertEquals("1", value("select is_used from untax_billaccreditprint_area where billtype_id='P05-BN'"
				+ " and is_deleted=0 and bgn_bill_no='1' and end_bill_no='100'"));
		XMLData row = listed("001");
		assertNotNull("a new dispatch waits to be sent", row);
		assertEquals("000001", value("select rg_code from untax_billdispatch where billserial_no='P05-D0001'"));
		// printery_id_chr is checked as the code and name of printery P05-PT seeded by billName,
		// joined by a space.
		XMLData detail = (XMLData) bo.findDataListByName((String) row.get("chr_id")).get(0);
		assertEquals("P05PT 第五印刷厂", detail.get("printery_id_chr"));

		List one = Arrays.asList(new Object[] { row });
		// Counts free dispatched rows of exactly 1-100 for region 000001; it must stay 0 until the
		// final 审核 and be 1 after it.
		String dispatched = "select count(*) from untax_billdispatch_area where billtype_id='P05-BN' and rg_code='000001'"
				+ " and bgn_bill_no=1 and end_bill_no=100 and is_used=0";
		// One forward move is not enough under 105001: the dispatch stays in 001 and nothing is
		// dispatched yet.
		bo.audit(one, "105001", "NEXT", "送审", "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
		assertNotNull("sent, it waits for 审核", listed("001"));
		assertNull(listed("002"));
		assertEquals("0", value("select isend from untax_billdispatch where billserial_no='P05-D0001'"));
		assertEquals("0", value(dispatched));
		// 退回 from the waiting state moves it to 004, and the next 送审 puts it back into the flow
		// from there.
		bo.audit(one, "105001", "BACK", "退回", "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
		assertNotNull(listed("004"));
		bo.audit(one, "105001", "NEXT", "送审", "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
		// This second NEXT in a row ends the flow: isend becomes 1 and the range enters the
		// region's dispatched ranges once.
		bo.audit(one, "105001", "NEXT", "审核", "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
		assertNull(listed("001"));
		assertNotNull(listed("002"));
		assertEquals("1", value("select isend from untax_billdispatch where billserial_no='P05-D0001'"));
		assertEquals("the range is dispatched to the region once", "1", value(dispatched));

		// deleteByName takes the list row itself; afterwards the dispatch is not listed under 000,
		// and the accredited 1-100 row is free again.
		bo.deleteByName(row);
		assertNull(listed("000"));
		assertEquals("the range is free again", "0", value("select is_used from untax_billaccreditprint_area"
				+ " where billtype_id='P05-BN' and is_deleted=0 and bgn_bill_no='1'"));
	}

	@Test
	public void typedRangeWithoutPrinteryIsListed() throws Exception {
		BillDispatchData.billName();
		XMLData head = new XMLData();
		head.put("billserial_no", "P05-D0002");
		head.put("editor_id", "000001");
		XMLData typed = BillDispatchData.line("00000401", "00000500");
		typed.remove("printery_id"); // typed numbers, not taken with 选取额度
		// The line saves without printery_id, and its canusedate 2027-12-31 is still read back
		// from the detail.
		bo.saveorUpdateKindData(head, "add", Arrays.asList(new Object[] { typed }), new ArrayList(), "105001", new ArrayList());
		List detail = bo.findDataListByName(value("select chr_id from untax_billdispatch where billserial_no='P05-D0002'"));
		assertEquals("the detail, 修改 and 作废's check read the row", 1, detail.size());
		assertEquals("2027-12-31", ((XMLData) detail.get(0)).get("canusedate"));
	}

	@Test
	public void anEditKeepsTheCreation() throws Exception {
		XMLData head = new XMLData();
		head.put("billserial_no", "P05-D0003");
		head.put("editor_id", "000001");
		bo.saveorUpdateKindData(head, "add", new ArrayList(), new ArrayList(), "105001", new ArrayList());
		String id = value("select chr_id from untax_billdispatch where billserial_no='P05-D0003'");
		// Sets a known creation time behind the save's own, so the update can be seen to leave
		// create_date untouched.
		BillDispatchData.DAO.executeBySql("update untax_billdispatch set create_date = '2026-01-02 08:00:00' where chr_id = ?", new Object[] { id });
		head.put("guid", id);
		bo.saveorUpdateKindData(head, "update", new ArrayList(), new ArrayList(), "105001", new ArrayList());
		assertEquals("2026-01-02 08:00:00", value("select create_date from untax_billdispatch where chr_id='" + id + "'"));
	}

	/** On page 2 of three dispatches (two a page), choosing 已审核 with one lists it from page 1. */
	@Test
	public void statusChangeListsFromPageOne() throws Exception {
		// The three dispatches are dated 2031-06-01, 02 and 03, so the June 2031 date filter below
		// covers all three.
		for (int i = 1; i <= 3; i++) {
			XMLData head = new XMLData();
			head.put("billserial_no", "P05-D010" + i);
			head.put("editor_id", "000001");
			bo.saveorUpdateKindData(head, "add", new ArrayList(), new ArrayList(), "105001", new ArrayList());
			BillDispatchData.DAO.executeBySql("update untax_billdispatch set create_date = '2031-06-0" + i + " 08:00:00' where billserial_no = ?",
					new Object[] { "P05-D010" + i });
		}
		// Only P05-D0101, the earliest, is approved; the other two stay in 001.
		XMLData row = find((List) bo.findDataByName(1, 50, "", "", "000001", "", "105001", "001", ALL).get(1), "billserial_no", "P05-D0101");
		List one = Arrays.asList(new Object[] { row });
		bo.audit(one, "105001", "NEXT", "送审", "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
		bo.audit(one, "105001", "NEXT", "审核", "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");

		// Returns the main screen for 105001; its query fields are then set by their control
		// names.
		UI_BillDispatch_Main main = (UI_BillDispatch_Main) BillDisBetweenEnData.open("105001");
		((AbstractDataField) main.qTable.getSubControl("pjly_rq1")).setValue("2031-06-01");
		((AbstractDataField) main.qTable.getSubControl("pjly_rq2")).setValue("2031-06-30");
		// With three matches at two a page, page 2 holds the one left over.
		main.jump(2, 2);
		assertEquals(1, main.lTable.getData().size());
		((AbstractDataField) main.qTable.getSubControl("pjly_zt")).setValue("002");
		// Setting the status field reloads the list; had it kept page 2, the single 002 match
		// would be missing, since it fits on page 1.
		assertEquals(1, main.lTable.getData().size());
		assertEquals("P05-D0101", main.lTable.getDataByIndex(0).get("billserial_no"));
	}

	/**
	 * 作废 of two finally approved dispatches, the second with a free range and one in store: the
	 * used range stops it before any range is taken back from the region, once each and not per row.
	 */
	@Test
	public void discardWithAUsedRangeTakesNothingBack() throws Exception {
		BillDispatchData.billName();
		// The first dispatch has one range and the second has two: 5201-5300 stays free while
		// 5401-5500 is put in store below.
		String[][] ranges = { { "00005001", "00005100" }, { "00005201", "00005300", "00005401", "00005500" } };
		for (int i = 0; i < ranges.length; i++) {
			XMLData head = new XMLData();
			head.put("billserial_no", "P05-D020" + i);
			head.put("editor_id", "000001");
			List lines = new ArrayList();
			for (int j = 0; j < ranges[i].length; j += 2)
				lines.add(BillDispatchData.line(ranges[i][j], ranges[i][j + 1]));
			bo.saveorUpdateKindData(head, "add", lines, new ArrayList(), "105001", new ArrayList());
			// i 0 gets day 2 and i 1 gets day 1, both inside the March 2032 filter used on the
			// screen.
			BillDispatchData.DAO.executeBySql("update untax_billdispatch set create_date = '2032-03-0" + (2 - i) + " 08:00:00' where billserial_no = ?",
					new Object[] { "P05-D020" + i });
			// Each dispatch is found and taken through 送审 and 审核 right after its save, so both are
			// in 002 before the screen opens.
			List one = Arrays.asList(new Object[] { find((List) bo.findDataByName(1, 50, "", "", "000001", "", "105001", "001", ALL).get(1),
					"billserial_no", "P05-D020" + i) });
			bo.audit(one, "105001", "NEXT", "送审", "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
			bo.audit(one, "105001", "NEXT", "审核", "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
		}
		// A store row for 5401-5500 marks a range of the second dispatch as used, which is what
		// the later 作废 is expected to stop on.
		BillDispatchData.DAO.executeBySql("insert into untax_billinstore_list (chr_id, untax_billname_id, bgn_bill_no, end_bill_no, is_deleted)"
				+ " values ('P05-IS1', 'P05-BN', '00005401', '00005500', 0)");
		// Counts the free dispatched rows that start at 5001 and 5201; the count must be 2 both
		// before and after 作废, which shows neither dispatch had a range taken back.
		String free = "select count(*) from untax_billdispatch_area where billtype_id='P05-BN' and rg_code='000001'"
				+ " and is_used=0 and is_deleted=0 and bgn_bill_no in (5001, 5201)";
		assertEquals("2", value(free));

		UI_BillDispatch_Main main = (UI_BillDispatch_Main) BillDisBetweenEnData.open("105001");
		((AbstractDataField) main.qTable.getSubControl("pjly_rq1")).setValue("2032-03-01");
		((AbstractDataField) main.qTable.getSubControl("pjly_rq2")).setValue("2032-03-31");
		((AbstractDataField) main.qTable.getSubControl("pjly_zt")).setValue("002");
		assertEquals(2, main.lTable.getData().size());
		for (int i = 0; i < 2; i++)
			main.lTable.setCheckBoxSelectedAtRow(i, true);
		BillDisBetweenEnData.click(main, "作废");
		assertEquals("both bills keep their free ranges", "2", value(free));
	}
}
