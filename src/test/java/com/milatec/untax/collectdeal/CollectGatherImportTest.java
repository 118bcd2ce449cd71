/*
 * Imports a two-row sheet into the gathering tables, through both the online BO and the offline
 * bean, in three ordered steps. doInPut stages the rows, CheckDealRelation reports rows whose
 * references fail, and insertData moves clean rows into the gather and detail tables. Row 2
 * carries an unknown payment-method code, so the check must report only that row; once the row is
 * dropped and the sheet is staged again, one gather with 30 in its detail is expected.
 */
package com.milatec.untax.collectdeal;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Excel import of the gathering screen (UI_CollectGather_Main.doPutin): doInPut, CheckDealRelation, insertData. */
public class CollectGatherImportTest {

	private final IBS_CollectGather bo = (IBS_CollectGather) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml").getBean("UnTax.CollectGather_Service");

	/**
	 * Builds one sheet row with one income item, 9901, charged 30. rowno is stored as an Integer,
	 * but the error list returns it as the string "2".
	 */
	private static XMLData sheetRow(int rowno, String pmCode, String payer) {
		XMLData d = CollectInTest.row(new String[][] { { "BILLTYPE_CODE", "P0901" }, { "BILL_NO", "" },
				{ "MAKEDATE", "2026/05/06" }, { "RG_CODE", "000000" }, { "PM_CODE", pmCode }, { "CHEQUE_NO", "" },
				{ "IEN_CODE", "P09001" }, { "CONSIGN_IEN_ID", "P09001" }, { "RECEIVER", "市财政局非税收入汇缴户" },
				{ "RECEIVERBANK", "市工商银行营业部" }, { "RECEIVERACCOUNT", "62220099001" }, { "PAYER", payer },
				{ "PAYERBANK", "" }, { "PAYERACCOUNT", "" }, { "IS_CONSIGN", "0" }, { "INPUTERNAME", "P09" },
				{ "REMARK", "P09-IMP" }, { "INCITEMCODE1", "9901" }, { "CHARGEMONEY1", "30" } });
		d.put("rowno", new Integer(rowno));
		return d;
	}

	@Test
	public void importChecksRelationsThenMovesRows() throws Exception {
		importRows(bo, "P09-IMP甲");
	}

	/** Offline (Global.loginmode != 0): doInPut stages into the temp tables. */
	@Test
	public void offlineImportChecksRelationsThenMovesRows() throws Exception {
		importRows((IBS_CollectGather) SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service"), "P09-OFF甲");
	}

	@Test
	public void aPayerWithAnApostropheIsImported() throws Exception {
		importRows(bo, "P09-IMP'丙");
		importRows((IBS_CollectGather) SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service"), "P09-OFF'丙");
	}

	private void importRows(IBS_CollectGather bo, String payer) throws Exception {
		List sheet = new ArrayList();
		sheet.add(sheetRow(1, "P0901", payer));
		sheet.add(sheetRow(2, "P09-NOPM", "P09-IMP乙"));
		// doInPut is called again after the bad row is removed, and the test expects this second
		// call to replace what the first staged; otherwise row 2 would still fail the check.
		bo.doInPut(sheet, "录入");
		List err = bo.CheckDealRelation("录入");
		assertEquals(1, err.size());
		assertEquals("2", ((XMLData) err.get(0)).get("rowno"));
		assertEquals("缴费方式为空或不存在！", ((XMLData) err.get(0)).get("errinfo"));

		sheet.remove(1);
		bo.doInPut(sheet, "录入");
		assertEquals(0, bo.CheckDealRelation("录入").size());
		bo.insertData();
		GeneralDAO dao = new GeneralDAO();
		List rows = dao.findBySql("select d.chargemoney from untax_collection_gather g, untax_collection_gather_detail d"
				+ " where d.main_id = g.chr_id and g.payer = ? and g.en_id = 'P09-IEN01'", new Object[] { payer });
		assertEquals(1, rows.size());
		assertEquals(30, Double.parseDouble(((XMLData) rows.get(0)).get("chargemoney").toString()), 0.001);
		// insertData is expected to leave the import staging table empty.
		assertEquals(0, dao.findBySql("select chr_id from untax_collection_gather_imp").size());
	}
}
