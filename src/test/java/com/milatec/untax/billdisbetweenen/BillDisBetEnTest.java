/*
 * Drives bill distribution from unit EN1 to unit EN2 through the distribution service, a list
 * service and the distribution screen. Each test starts from put-sale sources seeded by
 * BillDisBetweenEnData. A test seeds a source range and hands distribute one row shaped like the
 * range dialog's. It then reads the result back through listed, the source list row and the
 * distribution's detail rows. The checks cover how the source range is split, how it is restored
 * on edit and withdrawal, which ranges are refused, and how the lost-bill check matches ranges.
 */
package com.milatec.untax.billdisbetweenen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillDistributeToEn;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStoreApply;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillReceiveApply;
import com.milatec.untax.billdisbetweenen.ui.UI_BillDistribute_Main;
import com.milatec.untax.util.BillCalcAreaView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bill distribution between units (UI_BillDistribute_Main, BillDisBetEnAction) through its bean files, BO and screen. */
public class BillDisBetEnTest {

	private static final String CONF = "com/milatec/untax/billdisbetweenen/conf/";

	private final IBS_BillDistributeToEn bo = (IBS_BillDistributeToEn) BeanFactoryUtil
			.getSpringBeanFactory(CONF + "BillDistribute_Conf.xml").getBean("UnTax.BillDistributeToEn_Service");

	/**
	 * This service is used only by listed, to find saved distributions by serial number.
	 */
	private final IBS_BillInStoreApply list = (IBS_BillInStoreApply) BeanFactoryUtil
			.getSpringBeanFactory(CONF + "BillInDepotApply_Conf.xml").getBean("UnTax.BillDisEn_Service");

	/** A row as the range dialog hands it over: the source row's ids with the part to distribute. */
	private List line(String source, String bgn, String end, int books) {
		// The array alternates keys and values. The price 5 and the price id P07T-PR match the
		// seeded price, and store_num counts 50 bills per book, so 2 books give 100.
		String[] v = { "chr_id", source + "-L", "main_id", source, "untax_billname_id", BillDisBetweenEnData.BILL, "untax_billprice_id",
				"P07T-PR", "price", "5", "bgn_bill_no", bgn, "end_bill_no", end, "booknum", "" + books, "store_num", "" + books * 50 };
		XMLData row = new XMLData();
		// Even indices are keys and the odd index after each is its value.
		for (int i = 0; i < v.length; i += 2)
			row.put(v[i], v[i + 1]);
		List rows = new ArrayList();
		rows.add(row);
		return rows;
	}

	private void distribute(String serial, List rows) throws Exception {
		XMLData card = new XMLData();
		card.put("billserial_no", serial);
		card.put("en_id", BillDisBetweenEnData.EN1);
		card.put("rec_en_id", BillDisBetweenEnData.EN2);
		card.put("receiver", "李四");
		card.put("distribute_date", "2026-03-01");
		// This saves a new distribution from EN1 to EN2 in add mode for module 107001, with a
		// fixed receiver and date.
		bo.saveOrUpdateDisToEn(card, "add", rows, null, "107001", null);
	}

	/** The listed distribution with this serial number (status 002: in use). */
	private XMLData listed(String serial) throws Exception {
		// This lists EN2's distributions for module 107001 under status 002, up to 500 rows, and
		// matches the serial in Java. It returns null when the serial is not listed.
		List rows = (List) list.findDataByName(1, 500, "", "", BillDisBetweenEnData.EN2, "", "107001", "002", null, "and 1=1").get(1);
		for (int i = 0; i < rows.size(); i++)
			if (serial.equals(((XMLData) rows.get(i)).get("billserial_no")))
				return (XMLData) rows.get(i);
		return null;
	}

	private XMLData source(String id) {
		// The single list row of a seeded source has the source id with -L appended.
		return BillDisBetweenEnData.row("select * from untax_0_billputsale_list where chr_id = ?", new Object[] { id + "-L" });
	}

	@Test
	public void distributeAdjustAndWithdraw() throws Exception {
		// The seeded source holds 200 bills in 4 books of 50, numbered from 00000001 to 00000200.
		BillDisBetweenEnData.source("P07T-A", "7001", "00000001", "00000200", 4);
		// The distributable-area query is wrapped and filtered down to the seeded list row.
		List free = BillDisBetweenEnData.DAO.findBySql("select * from (" + BillCalcAreaView.findCanDistributeAreaByPara(BillDisBetweenEnData.EN1, null)
				+ ") r where chr_id = 'P07T-A-L'");
		assertEquals("the range dialog offers the unused range", "1-200",
				((XMLData) free.get(0)).get("bgn_bill_no") + "-" + ((XMLData) free.get(0)).get("end_bill_no"));

		// The first 2 books, bills 1 to 100, go to EN2.
		distribute("7002", line("P07T-A", "00000001", "00000100", 2));
		XMLData rec = listed("7002");
		assertEquals(BillDisBetweenEnData.EN1, rec.get("fromen"));
		assertEquals("2026-03-01", rec.get("putsale_date"));
		// findDataListByName with shi returns the distribution's detail rows, and the first row is
		// the given range.
		XMLData given = (XMLData) bo.findDataListByName((String) rec.get("chr_id"), "shi").get(0);
		assertEquals("00000001-00000100", given.get("bgn_bill_no") + "-" + given.get("end_bill_no"));
		assertEquals("the source keeps the rest", "0000000101-00000200/2/1", source("P07T-A").get("bgn_bill_no") + "-"
				+ source("P07T-A").get("end_bill_no") + "/" + source("P07T-A").get("booknum") + "/" + source("P07T-A").get("isdisten"));

		// The given part grows to 3 books ending at 150, so the source keeps 1 book starting after
		// it.
		given.put("booknum", "3");
		given.put("end_bill_no", "00000150");
		given.put("store_num", "150");
		List rows = new ArrayList();
		rows.add(given);
		// In distoenedit mode the card is empty and only the rows carry the change.
		bo.saveOrUpdateDisToEn(new XMLData(), "distoenedit", rows, null, "107001", null);
		assertEquals("0000000151/1", source("P07T-A").get("bgn_bill_no") + "/" + source("P07T-A").get("booknum"));

		// Withdrawing in del mode gives the range back to the source and takes the distribution
		// off the list.
		bo.backArea(rec, "del");
		assertEquals("withdrawn, the source is whole again", "00000001-00000200/4", source("P07T-A").get("bgn_bill_no") + "-"
				+ source("P07T-A").get("end_bill_no") + "/" + source("P07T-A").get("booknum"));
		assertNull(listed("7002"));
	}

	@Test
	public void adjustsInsideAWhollyDistributedRange() throws Exception {
		BillDisBetweenEnData.source("P07T-E", "7041", "00000001", "00000200", 4);
		// All 4 books are given first. The edit then narrows them to bills 51 to 150, which is 2
		// books, so pieces are left at both ends.
		distribute("7042", line("P07T-E", "00000001", "00000200", 4));
		XMLData given = (XMLData) bo.findDataListByName((String) listed("7042").get("chr_id"), "shi").get(0);
		given.put("bgn_bill_no", "00000051");
		given.put("end_bill_no", "00000150");
		given.put("booknum", "2");
		given.put("store_num", "100");
		List rows = new ArrayList();
		rows.add(given);
		bo.saveOrUpdateDisToEn(new XMLData(), "distoenedit", rows, null, "107001", null);
		// to_number drops the leading zeros, and order by 1 sorts the joined text. 1-50 sorts
		// before 151-200 because '-' sorts before '5'.
		List left = BillDisBetweenEnData.DAO.findBySql("select to_number(bgn_bill_no) || '-' || to_number(end_bill_no) r from untax_0_billputsale_list"
				+ " where main_id = 'P07T-E' order by 1");
		assertEquals("the source keeps both ends", "1-50 151-200", ((XMLData) left.get(0)).get("r") + " " + ((XMLData) left.get(1)).get("r"));
	}

	/**
	 * This returns the message of the exception that distribute throws, or null when the save
	 * succeeds. Every call uses serial 7012.
	 */
	private String refusal(List rows) {
		try {
			distribute("7012", rows);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	public void refusesRangesOutsideTheSourceOrNotWholeBooks() throws Exception {
		BillDisBetweenEnData.source("P07T-B", "7011", "00000001", "00000100", 2);
		// 51-150 runs past the source's end at 100. 1-30 is 30 bills, which is not a multiple of
		// 50. P07T-NONE has no source row at all.
		assertEquals("单号不在可分配范围，请改正后再分配！", refusal(line("P07T-B", "00000051", "00000150", 2)));
		assertEquals("新分配的票据单号总数不是整数本数！", refusal(line("P07T-B", "00000001", "00000030", 1)));
		assertEquals("未获取原始明细单据，请检查原始记录是否已被使用！", refusal(line("P07T-NONE", "00000001", "00000050", 1)));
		// None of the refused attempts changed the source range.
		assertEquals("00000001-00000100", source("P07T-B").get("bgn_bill_no") + "-" + source("P07T-B").get("end_bill_no"));
	}

	private void press(UI_BillDistribute_Main main, String serial, String button) {
		// This reloads up to 500 rows so the new distribution is on the list before its row is
		// checked.
		main.setTableData(1, 500);
		BillDisBetweenEnData.press(main, main.lTable, serial, button);
	}

	@Test
	public void screenDeleteWithdraws() throws Exception {
		BillDisBetweenEnData.source("P07T-C", "7021", "00000001", "00000100", 2);
		distribute("7022", line("P07T-C", "00000051", "00000100", 1));
		UI_BillDistribute_Main main = (UI_BillDistribute_Main) BillDisBetweenEnData.open("107001");
		// Pressing 删除 on the checked row returns bills 51 to 100 to the source and takes the
		// record off the list.
		press(main, "7022", "删除");
		assertEquals("00000001-00000100", source("P07T-C").get("bgn_bill_no") + "-" + source("P07T-C").get("end_bill_no"));
		assertNull(listed("7022"));
	}

	@Test
	public void distributesFromTheSeededSale() throws Exception {
		// 60-billinstore.sql's sold range P06-PSSL2: 00000101-00000260 of P06-BNS, 8 books of 20
		String[] v = { "chr_id", "P06-PSSL2", "main_id", "P06-PSS2", "untax_billname_id", "P06-BNS", "price", "0.5",
				"bgn_bill_no", "00000101", "end_bill_no", "00000140", "booknum", "2", "store_num", "40" };
		XMLData row = new XMLData();
		for (int i = 0; i < v.length; i += 2)
			row.put(v[i], v[i + 1]);
		List rows = new ArrayList();
		rows.add(row);
		// This hands out the first 2 of the sale's 8 books, bills 101 to 140, and the sale's row
		// keeps the remaining 6 books.
		distribute("7031", rows);
		XMLData left = BillDisBetweenEnData.row("select * from untax_0_billputsale_list where chr_id = 'P06-PSSL2'", new Object[0]);
		assertEquals("0000000141-00000260/6", left.get("bgn_bill_no") + "-" + left.get("end_bill_no") + "/" + left.get("booknum"));
		assertEquals("7031", listed("7031").get("billserial_no"));
	}

	/** The lost-bill check matches only ranges that overlap a lost range of its own bill type: 00009101-00009150 of P07T-LO is lost. */
	@Test
	public void lostBillCheckFindsOverlapsOfItsBillTypeOnly() throws Exception {
		// The lost-bill check belongs to the receive apply service, which comes from its own bean
		// file.
		IBS_BillReceiveApply receive = (IBS_BillReceiveApply) BeanFactoryUtil.getSpringBeanFactory(CONF + "BillReceiveApply_Conf.xml")
				.getBean("UnTax.BillReceiveApply_Service");
		// The lost range is stored as the numbers 9101 to 9150 with inloss 1. The finally block
		// removes it even when an assertion fails.
		BillDisBetweenEnData.DAO.executeBySql("insert into untax_0_bill_state (chr_id, bill_type_id, bgn_bill_no, end_bill_no, inloss, is_deleted)"
				+ " values ('P07T-LOST', 'P07T-LO', 9101, 9150, 1, 0)");
		try {
			// A range inside the lost range, or one covering it, matches for the same bill type.
			assertEquals(1, receive.checkBillIsInloss("P07T-LO", "00009111", "00009120").size());
			assertEquals(1, receive.checkBillIsInloss("P07T-LO", "00009051", "00009200").size());
			// A different bill type does not match, and neither do ranges that stop at 9100 or
			// start at 9151, just outside the lost range.
			assertEquals(0, receive.checkBillIsInloss("P07T-LT", "00009111", "00009120").size());
			assertEquals(0, receive.checkBillIsInloss("P07T-LO", "00009001", "00009100").size());
			assertEquals(0, receive.checkBillIsInloss("P07T-LO", "00009151", "00009250").size());
		} finally {
			BillDisBetweenEnData.DAO.executeBySql("delete from untax_0_bill_state where chr_id = 'P07T-LOST'");
		}
	}
}
