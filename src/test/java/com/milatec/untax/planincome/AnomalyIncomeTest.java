/*
 * Exercises the anomaly-income service bean by adding records, reading them back through its paged
 * list and moving them through the audit flow. row queries one status at a time and picks a record
 * by bill number. form builds the field map that Add_Adjust, Mod_Adjust and Add_Relief take, and
 * one wraps a row into the list form that Audited, unAudited, Back and Del expect. Every check of
 * a status depends on the flow step just before it having run on the same record.
 */
package com.milatec.untax.planincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.anomalyincome.ibs.IBS_AnomalyIncome;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Opening, adjusted and transferred income through the bean file and BO of UI_AnomalyIncome_Main. */
public class AnomalyIncomeTest {

	static final String MODULE = "112002";

	/**
	 * The bean file path and bean name must match the configuration; JUnit 4 builds a new test
	 * instance, and so fetches this again, for each test method.
	 */
	private final IBS_AnomalyIncome bo = (IBS_AnomalyIncome) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml")
			.getBean("UnTax.AnomalyIncome_Service");

	/**
	 * Reads only page 1 with up to 500 rows under fundtype 9, so a record beyond the 500th of its
	 * status is not found. Returns null when the bill number is absent, which the deletion check
	 * relies on.
	 */
	private XMLData row(String billNo, String status) throws Exception {
		XMLData where = new XMLData();
		where.put("ModuleID", MODULE);
		where.put("Status", status);
		where.put("pageIndex", "1");
		where.put("pageRows", "500");
		where.put("fundtype", "9");
		// Element 1 of the paged answer holds the rows.
		List rows = (List) bo.getAnomalyIncomeList(where).get(1);
		for (int i = 0; i < rows.size(); i++) {
			if (billNo.equals(((XMLData) rows.get(i)).get("billserial_no")))
				return (XMLData) rows.get(i);
		}
		return null;
	}

	private static List one(XMLData row) {
		List list = new ArrayList();
		list.add(row);
		return list;
	}

	private XMLData form(String billNo, String eid, String money, String fundtype) {
		XMLData data = new XMLData();
		data.put("ModuleID", MODULE);
		data.put("billserial_no", billNo);
		data.put("eid", eid);
		data.put("mid", "P03-MK01");
		data.put("money", money);
		data.put("fundtype", fundtype);
		data.put("remark", "");
		return data;
	}

	@Test
	public void openingIncomeIsAuditedRecalledReturnedAndDeleted() throws Exception {
		bo.Add_Adjust(form("P12-AI01", "EN001", "500", "0"));
		bo.Add_Adjust(form("P12-AI02", "EN002", "80", "1"));
		XMLData r = row("P12-AI01", "001");
		// The edit must carry the chr_id read back from the list, because the form alone has no
		// id.
		XMLData edit = form("P12-AI01", "EN001", "600", "0");
		edit.put("chr_id", r.get("chr_id"));
		bo.Mod_Adjust(edit);
		assertEquals("600", row("P12-AI01", "001").get("money"));

		// After Audited, the bill is expected under status 002 with isend 1, and getSumMoney for
		// EN001 and fund type 0 is expected to report the edited 600 rather than the first 500.
		bo.Audited(one(r), MODULE);
		assertEquals("1", row("P12-AI01", "002").get("isend"));
		assertEquals("600", bo.getSumMoney("EN001", "0"));
		bo.unAudited(one(r), MODULE);
		// After unAudited and then Back, the same chr_id is expected under status 004.
		bo.Back(one(r), MODULE);
		assertEquals(r.get("chr_id"), row("P12-AI01", "004").get("chr_id"));

		// Deleting the second record is checked by its absence under status 000.
		bo.Del(one(row("P12-AI02", "001")), MODULE);
		assertNull(row("P12-AI02", "000"));
	}

	@Test
	public void remarkWithAnApostropheIsStoredAsTyped() throws Exception {
		// The apostrophes in these remarks check that add, modify and Add_Relief each store the
		// quote as typed.
		XMLData qc = form("P12-AI05", "EN001", "50", "0");
		qc.put("remark", "张三's opening");
		bo.Add_Adjust(qc);
		XMLData edit = form("P12-AI05", "EN001", "50", "0");
		edit.put("chr_id", row("P12-AI05", "001").get("chr_id"));
		edit.put("remark", "O'Brien");
		bo.Mod_Adjust(edit);
		assertEquals("O'Brien", row("P12-AI05", "001").get("remark"));

		// A transfer form has an empty eid and fund type 2; the out_ and in_ triples name the
		// giving and the receiving unit.
		XMLData tj = form("P12-AI06", "", "10", "2");
		tj.put("out_eid", "EN002");
		tj.put("out_mid", "P03-MK01");
		tj.put("out_did", "P12-MB01");
		tj.put("in_eid", "EN001");
		tj.put("in_mid", "P03-MK01");
		tj.put("in_did", "P12-MB02");
		tj.put("remark", "O'Brien");
		bo.Add_Relief(tj);
		assertEquals("O'Brien", row("P12-AI06", "001").get("remark"));
	}

	@Test
	public void transferLowersWhatTheOutUnitMayStillTransfer() throws Exception {
		// 1000 of opening income is audited first so that the out unit has money to transfer.
		bo.Add_Adjust(form("P12-AI03", "P03-EN01", "1000", "0"));
		bo.Audited(one(row("P12-AI03", "001")), MODULE);
		XMLData tj = form("P12-AI04", "", "300", "2");
		tj.put("out_eid", "P03-EN01");
		tj.put("out_mid", "P03-MK01");
		tj.put("out_did", "P12-MB01");
		tj.put("in_eid", "P03-EN02");
		tj.put("in_mid", "P03-MK01");
		tj.put("in_did", "P12-MB02");
		bo.Add_Relief(tj);
		XMLData in = row("P12-AI04", "001");
		// The stored transfer row carries the in unit as its eid.
		assertEquals("P03-EN02", in.get("eid"));
		// After 300 is transferred out of P03-EN01, the amount still transferable is expected to
		// be 1000 - 300 = 700.
		assertEquals("700", bo.getTjRatingMoney("P03-EN01", "P03-MK01").get("ratingmoney"));
		bo.Audited(one(in), MODULE);
		assertEquals("1", row("P12-AI04", "002").get("isend"));
	}
}
