/*
 * Adjusts seeded collections through the earning-adjust service and reads the results through its
 * list query. collection() inserts a collection row and its detail line straight into the tables.
 * adjust() sends a new and an old copy of the head and the line, as the edit screen saves them.
 * list() reads module 113003 with a where flag and a status, and find() picks rows from those
 * lists by one column. The last test audits an adjustment back and checks the main screen's list
 * for that status.
 */
package com.milatec.untax.earningadjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.earningadjust.bs.BS_EarningAdjust_BO;
import com.milatec.untax.earningadjust.ibs.IBS_EarningAdjust;
import com.milatec.untax.earningadjust.ui.UI_EarningAdjust_Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Earning adjustment of a printed, checked collection, through the bean file of UI_EarningAdjust_Main. */
public class EarningAdjustTest {

	/**
	 * Static, so every test shares it; tests pass its DAO to collection().
	 */
	static final IBS_EarningAdjust bo = (IBS_EarningAdjust) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/earningadjust/conf/EarningAdjust_conf.xml")
			.getBean("UnTax.EarningAdjust_Service");

	/** A printed and checked collection of P03-IEN01 with one 100 yuan line of P03-IT01. */
	public static void collection(GeneralDAO dao, String id, String payer) throws Exception {
		dao.executeBySql("insert into untax_collection (chr_id, set_year, rg_code, bill_no, en_id, consign_en_id, consignee_en_id, payer, payeraccount, payerbank, makedate, printflag, checkearne, eraseflag, is_deleted, isconsign, payflag, returnflag, lateflag, receivetype) values ('"
				+ id + "', 2026, '000000', '" + id + "', 'P03-IEN01', 'P03-IEN01', 'P03-IEN01', '" + payer + "', '6222', '工行', '2026-03-01', 1, 1, 0, 0, 0, 0, 0, 0, '1')");
		// The detail chr_id is the collection id plus -D, the same id that adjust() puts on both
		// of its lines.
		dao.executeBySql("insert into untax_collectiondetail (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney) values ('"
				+ id + "-D', '" + id + "', 'P03-UI01', 'P03-IT01', '平方米', 1, '', 100)");
	}

	/**
	 * Linear scan that returns the first row whose key equals value, or null when none does or
	 * rows is null; value itself must not be null.
	 */
	static XMLData find(List rows, String key, String value) {
		for (int i = 0; rows != null && i < rows.size(); i++)
			if (value.equals(((XMLData) rows.get(i)).get(key)))
				return (XMLData) rows.get(i);
		return null;
	}

	/**
	 * Page 1 of up to 1000 rows, taken from element 1 of the result. Where "1" lists collections
	 * still to adjust and "0" lists adjustments, as adjustACollection shows.
	 */
	private List list(String where, String status) throws Exception {
		return (List) bo.findDataByName(1, 1000, "", "", "", "", new XMLData(), "113003", status,
				new String[] { "000", "001", "002", "004" }, where).get(1);
	}

	/** Adjusts the collection id (one line of 100) to payer and one line of money, as UI_OldEarningAdjust_Edit saves it. */
	private void adjust(String id, String payer, String money) throws Exception {
		XMLData main = new XMLData();
		main.put("main_id", id);
		main.put("payer", payer);
		main.put("payeraccount", "6223");
		main.put("payerbank", "农行");
		main.put("en_id", "P03-IEN01");
		main.put("consignee_en_id", "P03-IEN01");
		main.put("bill_no", id);
		XMLData line = new XMLData();
		line.put("incitemid", "P03-IT01");
		line.put("chargenum", "1");
		line.put("chargemoney", money);
		line.put("chr_id", id + "-D");
		List lines = new ArrayList();
		lines.add(line);
		// old repeats the seeded state: payer P13-调整前 and one line of 100 on unit item P03-UI01.
		XMLData old = (XMLData) main.clone();
		old.put("payer", "P13-调整前");
		XMLData oldLine = (XMLData) line.clone();
		oldLine.put("chargemoney", "100");
		oldLine.put("unititem_id", "P03-UI01");
		List oldLines = new ArrayList();
		oldLines.add(oldLine);
		bo.addNewCollectionData(main, lines, old, oldLines, "113003");
	}

	@Test
	public void adjustACollection() throws Exception {
		collection(((BS_EarningAdjust_BO) bo).getDao(), "P13-EA1", "P13-调整前");
		assertNotNull("not yet adjusted", find(list("1", "001"), "chr_id", "P13-EA1"));
		adjust("P13-EA1", "P13-调整后", "80");

		// After one adjustment the source collection leaves the to-adjust list.
		assertNull("adjusted once only", find(list("1", "001"), "chr_id", "P13-EA1"));
		List adjusted = list("0", "001");
		XMLData plus = find(adjusted, "payer", "P13-调整后");
		assertNotNull(plus);
		// The single line of 80 gives summoney 80.
		assertEquals(80.0, Double.parseDouble(plus.get("summoney").toString()), 0.001);
		// the flags UI_OldEarningAdjust_Edit reads from this row on a double click
		assertEquals("1", plus.get("receivetype").toString());
		assertEquals("0", plus.get("lateflag1").toString());
		assertEquals("0", plus.get("bank_supply_flag").toString());
		// collection holds the source collection's id.
		assertEquals("P13-EA1", plus.get("collection"));
	}

	/** A payer name with an apostrophe is saved with the adjustment. */
	@Test
	public void payerWithAnApostrophe() throws Exception {
		collection(((BS_EarningAdjust_BO) bo).getDao(), "P13-EA2", "P13-调整前");
		adjust("P13-EA2", "P13-O'Brien", "90");
		// The apostrophe survives into the saved payer.
		assertNotNull(find(list("0", "001"), "payer", "P13-O'Brien"));
	}

	/** A status chosen on a later page of the screen's list shows that status's records from page one. */
	@Test
	public void aStatusChosenOnALaterPageShowsItsFirstPage() throws Exception {
		for (int i = 3; i <= 4; i++) {
			collection(((BS_EarningAdjust_BO) bo).getDao(), "P13-EA" + i, "P13-调整前");
			adjust("P13-EA" + i, "P13-退回", "70");
		}
		List back = new ArrayList();
		// find returns only the first match, so only one of the two adjustments is sent back.
		back.add(find(list("0", "001"), "payer", "P13-退回"));
		bo.audit(back, "113003", "BACK", "退回", "UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST");

		UI_EarningAdjust_Main main = (UI_EarningAdjust_Main) BillDisBetweenEnData.open("113003");
		// One row per page, so the screen's list spans more than one page.
		main.pageRows = 1;
		main.jump(main.setTableData(1, 1), 1);
		((FComboBox) main.qTable.getSubControl("flowstatus")).setValue("004");
		// Choosing 004 must show the single row that was sent back.
		assertEquals(1, main.lTable.getData().size());
	}
}
