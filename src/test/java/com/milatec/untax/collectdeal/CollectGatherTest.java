/*
 * Drives the gathered-bill service against the database. gather() saves one bill with a single
 * detail line and prints it, and gathered() lists bills by remark and status. The tests then
 * erase, build, return and delete those bills. Each test tags its bills with its own remark
 * (P09-GE, P09-GA and so on), and the counts in the remark-filtered lists are taken within that
 * remark, so rows left by other tests do not change those numbers. The online service comes from
 * the gather bean file; the offline one comes from SessionUtil.getOffServerBean.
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
import java.util.Vector;

import org.junit.Test;

/**
 * Gathering (UI_CollectGather_Main) and build collect (UI_BuildCollect) through CollectGather_conf.xml
 * and BS_CollectGather_BO: gathered bills are entered and printed, then built into one collection.
 */
public class CollectGatherTest {

	/**
	 * JUnit builds one instance per test method, so this is looked up again for each test; every
	 * online call in the class goes through it.
	 */
	private final IBS_CollectGather bo = (IBS_CollectGather) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml").getBean("UnTax.CollectGather_Service");

	/**
	 * Saves with savetype add and empty bill numbers, then prints with billNo. PrintCollect needs
	 * the id that SaveCollectDb returned as its main_id, so the two calls must run in this order.
	 */
	private String gather(String remark, String payer, String money, String billNo) throws Exception {
		XMLData m = CollectInTest.row(new String[][] { { "savetype", "add" }, { "billtype_id", "P09-BN01" },
				{ "bill_no", "" }, { "flow_bill_no", "" }, { "verify_no", "-1" }, { "en_id", "P09-IEN01" },
				{ "consign_en_id", "P09-IEN01" }, { "pm_id", "P09-PM01" }, { "cheque_no", "" }, { "makedate", "2026-05-06" },
				{ "payerid", "" }, { "payer", payer }, { "payeraccount", "" }, { "payerbank", "" },
				{ "receiverid", "P09-AC01" }, { "receiver", "汇缴户" }, { "receiveraccount", "62220099001" },
				{ "receiverbank", "工行" }, { "isconsign", "0" }, { "inputername", "P09" }, { "remark", remark } });
		// One detail line of one unit (chargenum 1) of P09-IT01, so the line's chargemoney equals
		// the money argument.
		List det = new ArrayList();
		det.add(CollectInTest.row(new String[][] { { "unititem_id", "P09-UI01" }, { "incitemid", "P09-IT01" },
				{ "measure", "次" }, { "chargenum", "1" }, { "chargestandard", "" }, { "chargemoney", money } }));
		String id = bo.SaveCollectDb(m, det);
		bo.PrintCollect(CollectInTest.row(new String[][] { { "main_id", id }, { "ModuleID", "109004" },
				{ "en_id", "P09-IEN01" }, { "billtype_id", "P09-BN01" }, { "bill_no", billNo }, { "flow_bill_no", billNo } }));
		return id;
	}

	/**
	 * First page of up to 50 rows, limited to flowstatus 录入 and to the remark, so each test sees
	 * only its own bills.
	 */
	private List gathered(String remark, String status) throws Exception {
		return bo.getCollectionList(CollectInTest.row(new String[][] { { "pageIndex", "1" }, { "pageRows", "50" },
				{ "Status", status }, { "flowstatus", "录入" }, { "remark", remark } }));
	}

	@Test
	public void gatherEnterPrintAndErase() throws Exception {
		String a = gather("P09-GE", "P09-GE甲", "12", "00000071");
		gather("P09-GE", "P09-GE乙", "8", "00000072");
		// gather() printed both bills, so both are listed under status 002.
		assertEquals(2, gathered("P09-GE", "002").size());
		// Only the item id P09-IT01 was saved, yet the detail row of a comes back with that item's
		// name.
		assertEquals("城市占道费", ((XMLData) bo.getCollectDetailList(a).get(0)).get("incitemname"));
		// Only a is erased. Afterwards a is the one row under 103, the other bill stays under 002,
		// and the sum list with status 103 and receiveType 2 also finds a.
		bo.EraseCollectList(CollectInTest.row(new String[][] { { "main_id", a }, { "ModuleID", "109004" } }));
		assertEquals(1, gathered("P09-GE", "103").size());
		assertEquals(1, bo.getCanSumList(CollectInTest.row(new String[][] { { "Status", "103" }, { "receiveType", "2" }, { "remark", "P09-GE" } })).size());
		assertEquals(1, gathered("P09-GE", "002").size());
	}

	@Test
	public void aPayerWithAnApostropheIsSaved() throws Exception {
		gather("P09-AP", "P09-AP'甲", "5", "00000091");
		// The payer comes back exactly as typed, apostrophe included.
		assertEquals("P09-AP'甲", ((XMLData) gathered("P09-AP", "002").get(0)).get("payer"));
	}

	@Test
	public void buildOneCollectionAndReturnIt() throws Exception {
		String a = gather("P09-GA", "P09-GA甲", "10", "00000081");
		String b = gather("P09-GA", "P09-GA乙", "15", "00000082");

		Vector ids = new Vector();
		ids.add(a);
		ids.add(b);
		// Two gathered bills go into one collection, so the call returns 1.
		assertEquals(1, bo.BuildTotalCollect("109005", ids, "P09-BN01", false));
		List built = gathered("P09-GA", "002");
		// Once built, a bill still lists under 002 but with collectflag true.
		assertEquals("true", ((XMLData) built.get(0)).get("collectflag"));
		List sums = bo.getCanSumList(CollectInTest.row(new String[][] { { "Status", "002" }, { "receiveType", "2" }, { "remark", "P09-GA" } }));
		String collectId = (String) ((XMLData) sums.get(0)).get("collect_id");
		// Both bills point to the same collect_id, the collection just built.
		assertEquals(collectId, ((XMLData) sums.get(1)).get("collect_id"));
		XMLData collection = (XMLData) bo.getCollect(CollectInTest.row(new String[][] { { "main_id", collectId } })).get(0);
		// The collection's money is the sum of its bills: 10 + 15 = 25.
		assertEquals(25, Double.parseDouble(collection.get("chargemoney").toString()), 0.001);
		// The same id queried with receiveType 1 gives no row.
		assertEquals(0, bo.getCollect(CollectInTest.row(new String[][] { { "main_id", collectId }, { "receiveType", "1" } })).size());

		// Returning by chr_id undoes the build: the bill's collectflag turns false and the
		// collection row is gone.
		bo.returnCollect(CollectInTest.row(new String[][] { { "chr_id", collectId } }));
		assertEquals("false", ((XMLData) gathered("P09-GA", "002").get(0)).get("collectflag"));
		assertEquals(0, bo.getCollect(CollectInTest.row(new String[][] { { "main_id", collectId } })).size());
	}

	/** Offline (Global.loginmode != 0): a printed late entry (补录) is deleted. */
	@Test
	public void offlineLateEntryIsDeleted() throws Exception {
		IBS_CollectGather off = (IBS_CollectGather) SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service");
		// savetype renew with the bill numbers already filled in.
		XMLData m = CollectInTest.row(new String[][] { { "savetype", "renew" }, { "billtype_id", "P09-BN01" },
				{ "bill_no", "00000094" }, { "flow_bill_no", "00000094" }, { "verify_no", "-1" }, { "en_id", "P09-IEN01" },
				{ "consign_en_id", "P09-IEN01" }, { "pm_id", "P09-PM01" }, { "cheque_no", "" }, { "makedate", "2026-05-06" },
				{ "payerid", "" }, { "payer", "P09-OD甲" }, { "payeraccount", "" }, { "payerbank", "" },
				{ "receiverid", "P09-AC01" }, { "receiver", "汇缴户" }, { "receiveraccount", "62220099001" },
				{ "receiverbank", "工行" }, { "isconsign", "0" }, { "inputername", "P09" }, { "remark", "P09-OD" } });
		// Saved with an empty detail list.
		String id = off.SaveCollectDb(m, new ArrayList());
		// The delete passes null details; savetype and main_id are all it is given.
		off.SaveCollectDb(CollectInTest.row(new String[][] { { "savetype", "del" }, { "main_id", id } }), null);
		// Read straight from untax_collection_gather, the table the row must have left.
		assertEquals(0, new GeneralDAO().findBySql("select chr_id from untax_collection_gather where chr_id = ?",
				new Object[] { id }).size());
	}

	/** Offline: the collection built from gathered bills is listed with its sum (生成缴款书, status 已生成). */
	@Test
	public void offlineBuiltCollectionIsListed() throws Exception {
		IBS_CollectGather off = (IBS_CollectGather) SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service");
		// The bill is gathered through the online service and built by the offline one, which then
		// finds the collection by the collect_id read from the table.
		String a = gather("P09-GO", "P09-GO甲", "7", "00000095");
		Vector ids = new Vector();
		ids.add(a);
		assertEquals(1, off.BuildTotalCollect("109005", ids, "P09-BN01", false));
		String collectId = (String) ((XMLData) new GeneralDAO().findBySql("select collect_id from untax_collection_gather"
				+ " where chr_id = ?", new Object[] { a }).get(0)).get("collect_id");
		List built = off.getCollect(CollectInTest.row(new String[][] { { "main_id", collectId } }));
		assertEquals(1, built.size());
		// A single bill of 7 gives a collection of 7.
		assertEquals(7, Double.parseDouble(((XMLData) built.get(0)).get("chargemoney").toString()), 0.001);
	}

	/** A gathered bill whose payer and remark hold an apostrophe is found by its payer (online and offline) and built. */
	@Test
	public void aBillWithAnApostropheIsFoundAndBuilt() throws Exception {
		// Both the remark and the payer hold an apostrophe.
		String a = gather("P09-AF'", "P09-AF'甲", "6", "00000096");
		// No paging keys are given, and AF'甲 is only part of the saved payer P09-AF'甲, yet it
		// still matches.
		XMLData where = CollectInTest.row(new String[][] { { "Status", "002" }, { "flowstatus", "录入" }, { "payer", "AF'甲" } });
		assertEquals(1, bo.getCollectionList(where).size());
		// The offline service must find the same single row.
		assertEquals(1, ((IBS_CollectGather) SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service"))
				.getCollectionList(where).size());
		Vector ids = new Vector();
		ids.add(a);
		// The bill found this way can still be built into a collection.
		assertEquals(1, bo.BuildTotalCollect("109005", ids, "P09-BN01", false));
	}
}
