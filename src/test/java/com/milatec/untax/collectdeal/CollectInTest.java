/*
 * Drives the collection-entry service. save() enters a bill with one detail line and one range of
 * bill numbers, and list() reads it back by status; the tests then print, erase, modify and void
 * bills. row() is the shared builder that this class and CollectGatherTest use to turn key/value
 * pairs into the XMLData the services take. The last test builds a collection through the gather
 * service, prints it here, and voids it through the UI_CollectIn_Main screen opened by its module
 * id.
 */
package com.milatec.untax.collectdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.collectdeal.ibs.IBS_CollectIn;
import com.milatec.untax.collectdeal.ui.UI_CollectIn_Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** Collection entry (UI_CollectIn_Main, CollectDealAction) through CollectIn_conf.xml and BS_CollectIn_BO. */
public class CollectInTest {

	/**
	 * Looked up from the collection-entry bean file for each test instance; every online call in
	 * the class goes through it.
	 */
	private final IBS_CollectIn bo = (IBS_CollectIn) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectIn_conf.xml").getBean("UnTax.CollectDeal_Service");

	/**
	 * Puts each pair in array order, key kv[i][0] and value kv[i][1]; an empty array gives an
	 * empty XMLData.
	 */
	static XMLData row(String[][] kv) {
		XMLData d = new XMLData();
		for (int i = 0; i < kv.length; i++)
			d.put(kv[i][0], kv[i][1]);
		return d;
	}

	/**
	 * Head for savetype add with empty bill numbers, receivetype 2, and P09-IEN01 as both the
	 * entering and the consigned unit.
	 */
	private XMLData head(String payer) {
		return row(new String[][] { { "savetype", "add" }, { "billtype_id", "P09-BN01" }, { "bill_no", "" },
				{ "flow_bill_no", "" }, { "verify_no", "-1" }, { "en_id", "P09-IEN01" }, { "consign_en_id", "P09-IEN01" },
				{ "pm_id", "P09-PM01" }, { "cheque_no", "" }, { "makedate", "2026-04-02" }, { "payerid", "" },
				{ "payer", payer }, { "payeraccount", "" }, { "payerbank", "" }, { "receiverid", "P09-AC01" },
				{ "receiver", "汇缴户" }, { "receiveraccount", "62220099001" }, { "receiverbank", "工行" },
				{ "isconsign", "0" }, { "receivetype", "2" }, { "inputername", "P09" }, { "remark", "" } });
	}

	/**
	 * One line of one unit of P09-IT01 worth money, with no chargestandard key.
	 */
	private List detail(String money) {
		List det = new ArrayList();
		det.add(row(new String[][] { { "unititem_id", "P09-UI01" }, { "incitemid", "P09-IT01" }, { "measure", "次" },
				{ "chargenum", "1" }, { "chargemoney", money } }));
		return det;
	}

	/**
	 * The bill range 00000051 to 00000052 carries the same money as the detail line.
	 */
	private String save(String payer, String money) throws Exception {
		List bills = new ArrayList();
		bills.add(row(new String[][] { { "billtype_id", "P09-BN01" }, { "bg_bill_no", "00000051" },
				{ "en_bill_no", "00000052" }, { "bill_money", money } }));
		return bo.SaveCollectDb(head(payer), detail(money), bills);
	}

	/**
	 * The payer key P09-IN matches both P09-IN甲 and P09-IN乙, so this list sees every bill that
	 * addListBillsPrintAndErase saves.
	 */
	private List list(String status) throws Exception {
		return bo.getCollectionList(row(new String[][] { { "pageIndex", "1" }, { "pageRows", "50" },
				{ "Status", status }, { "receivetype", "2" }, { "flowstatus", "录入" }, { "payer", "P09-IN" } }));
	}

	@Test
	public void addListBillsPrintAndErase() throws Exception {
		String a = save("P09-IN甲", "300");
		save("P09-IN乙", "45");
		// Saved but not yet printed, both bills are under 001.
		assertEquals(2, list("001").size());
		// The range saved with a is reported back by its first number.
		assertEquals("00000051", ((XMLData) bo.getCollectBillAllotListforShow(a).get(0)).get("bg_bill_no"));
		assertEquals(1, bo.getCollectDetailList(a).size());

		bo.PrintCollect(row(new String[][] { { "main_id", a }, { "ModuleID", "109003" }, { "en_id", "P09-IEN01" },
				{ "billtype_id", "P09-BN01" }, { "bill_no", "00000060" }, { "flow_bill_no", "00000060" } }));
		// Printing moves a to 002, while the other bill stays under 001.
		assertEquals(1, list("002").size());
		try {
			// Deleting a printed bill must throw; reaching fail means the delete went through.
			bo.SaveCollectDb(row(new String[][] { { "savetype", "del" }, { "main_id", a } }), null, null);
			fail("a printed bill stays");
		} catch (Exception e) {
			// The exact message text is compared, so rewording it fails this test.
			assertEquals("当前缴款单据已经打印，您不可以删除", e.getMessage());
		}
		// Here erase is also given en_id.
		bo.EraseCollectList(row(new String[][] { { "main_id", a }, { "ModuleID", "109003" }, { "en_id", "P09-IEN01" } }));
		// a is then the only row under 103.
		assertEquals(1, list("103").size());
	}

	/** A payer and remark typed with an apostrophe are saved, modified and found by the payer search. */
	@Test
	public void payerWithApostropheIsSavedModifiedAndFound() throws Exception {
		String id = save("P09-O'Brien", "20");
		XMLData mod = head("P09-O'Brien");
		mod.put("savetype", "mod");
		mod.put("main_id", id);
		mod.put("remark", "O'Brien's fee");
		// On modify, an empty bill-range list is passed.
		bo.SaveCollectDb(mod, detail("20"), new ArrayList());
		// No paging keys are given, and the part O'Brien matches the saved P09-O'Brien.
		List found = bo.getCollectionList(row(new String[][] { { "receivetype", "2" }, { "payer", "O'Brien" } }));
		assertEquals(1, found.size());
		assertEquals("O'Brien's fee", ((XMLData) found.get(0)).get("remark"));
	}

	/** Offline (Global.loginmode != 0): the same payer and remark with an apostrophe are saved, modified and found. */
	@Test
	public void offlinePayerWithApostropheIsSavedModifiedAndFound() throws Exception {
		// Offline service; the steps below repeat the online test with another payer.
		IBS_CollectIn off = (IBS_CollectIn) SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
		String id = off.SaveCollectDb(head("P09-O'Neill"), detail("20"), new ArrayList());
		XMLData mod = head("P09-O'Neill");
		mod.put("savetype", "mod");
		mod.put("main_id", id);
		mod.put("remark", "O'Neill's fee");
		off.SaveCollectDb(mod, detail("20"), new ArrayList());
		List found = off.getCollectionList(row(new String[][] { { "receivetype", "2" }, { "payer", "O'Neill" } }));
		assertEquals(1, found.size());
		assertEquals("O'Neill's fee", ((XMLData) found.get(0)).get("remark"));
	}

	/** A collection 109005 built from gathered bills is listed, printed and voided (作废(汇总)) in the module 生成打印. */
	@Test
	public void generatedCollectionIsVoidedInItsModule() throws Exception {
		IBS_CollectGather gather = (IBS_CollectGather) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml").getBean("UnTax.CollectGather_Service");
		Vector ids = new Vector();
		for (int i = 1; i <= 2; i++) {
			// head() carries receivetype 2, which the builder in CollectGatherTest leaves out.
			String id = gather.SaveCollectDb(head("P09-GP" + i), detail("5"));
			// "0000006" + i gives 00000061 and 00000062, eight characters like the other bill
			// numbers.
			gather.PrintCollect(row(new String[][] { { "main_id", id }, { "ModuleID", "109004" }, { "en_id", "P09-IEN01" },
					{ "billtype_id", "P09-BN01" }, { "bill_no", "0000006" + i }, { "flow_bill_no", "0000006" + i } }));
			ids.add(id);
		}
		gather.BuildTotalCollect("109005", ids, "P09-BN01", false);
		// The built collection's id is read from the first gathered bill's collect_id.
		String main = (String) BillDisBetweenEnData.row("select collect_id from untax_collection_gather where chr_id = ?",
				new Object[] { ids.get(0) }).get("collect_id");
		// The built collection is printed under 109007, the same module whose screen is opened
		// next.
		bo.PrintCollect(row(new String[][] { { "main_id", main }, { "ModuleID", "109007" }, { "en_id", "P09-IEN01" },
				{ "billtype_id", "P09-BN01" }, { "bill_no", "00000063" }, { "flow_bill_no", "00000063" } }));

		UI_CollectIn_Main screen = (UI_CollectIn_Main) BillDisBetweenEnData.open("109007");
		// headless the list cannot load itself (no main frame): it is read with the module's parameters
		screen.lTable.setData(bo.getCollectionList(row(new String[][] { { "main_id", main }, { "Status", "002" },
				{ "receivetype", screen.ReceiveType }, { "flowstatus", screen.getParameter("flowstatus") } })));
		// Checks the one listed row so the void acts on it.
		screen.lTable.setCheckBoxSelectedAtRow(0, true);
		// Builds the toolbar whose button click then presses by its label.
		screen.createToolBar();
		BillDisBetweenEnData.click(screen, "作废(汇总)");
		// eraseflag 1 on the collection row shows that the void reached the table.
		assertEquals("1", BillDisBetweenEnData.row("select eraseflag from untax_collection where chr_id = ?", new Object[] { main }).get("eraseflag").toString());
	}
}
