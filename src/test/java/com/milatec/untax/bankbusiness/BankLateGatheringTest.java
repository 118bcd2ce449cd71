/*
 * Checks late entry of payment notices. form and lines build the header and single detail line the
 * edit screen submits, and SaveDb with savetype lateadd stores them. The list query filtered to
 * status 5 then finds each notice by payer, until a savetype del request removes one.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.banklategathering.ibs.IBS_BankLateGathering;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Late gathering through the bean file and BO that UI_BankLateGathering_Main and its edit use. */
public class BankLateGatheringTest {

	private final IBS_BankLateGathering bo = (IBS_BankLateGathering) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankbusiness/banklategathering/conf/BankLateGathering_conf.xml")
			.getBean("UnTax.BankLateGathering_Service");

	/**
	 * keys holds field names and values in turn, so the loop steps by two. bill_no and
	 * flow_bill_no both take billNo, and savetype is lateadd.
	 */
	private XMLData form(String payer, String billNo) {
		String[] keys = { "billtype_id", "P10-BN", "bill_no", billNo, "flow_bill_no", billNo, "verify_no", "",
				"en_id", "P03-IEN01", "pm_id", "P09-PM01", "cheque_no", "", "makedate", BankBusinessData.TODAY, "payerid", "",
				"payer", payer, "payeraccount", "", "payerbank", "", "receiverid", "P10-AC", "receiver", "财政非税汇缴户",
				"receiveraccount", "6222100", "receiverbank", "工商银行", "isconsign", "0", "receivetype", "1",
				"inputername", "管理员", "remark", "", "incomestatus", "5", "savetype", "lateadd" };
		XMLData data = new XMLData();
		for (int i = 0; i < keys.length; i += 2)
			data.put(keys[i], keys[i + 1]);
		return data;
	}

	/**
	 * Builds one detail line with quantity 1 whose standard and charge both equal money, so the
	 * notice's summoney equals money; for example, 65 lists as 65.0.
	 */
	private List lines(String money) {
		XMLData line = new XMLData();
		line.put("incitemid", "P10-IT");
		line.put("measure", "次");
		line.put("chargenum", "1");
		line.put("chargestandard", money);
		line.put("chargemoney", money);
		List list = new ArrayList();
		list.add(line);
		return list;
	}

	/**
	 * Matches payer exactly among page 1 of status-5 unprinted rows, and returns null when none
	 * matches.
	 */
	private XMLData row(String payer) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("StatusField", "payflag");
		where.put("StatusValue", "5");
		where.put("StatusIssend", "0");
		where.put("payer", payer);
		List list = bo.getCollectionList(where);
		for (int i = 0; i < list.size(); i++)
			if (payer.equals(((XMLData) list.get(i)).get("payer")))
				return (XMLData) list.get(i);
		return null;
	}

	@Test
	public void addListAndDelete() throws Exception {
		BankBusinessData.base();
		// Removes late notices of these payers left by earlier runs, so the exact-payer lookup
		// finds this run's notice.
		BankBusinessData.DAO.executeBySql("delete from untax_collection where payer like 'P10补%'");
		// SaveDb returns the new notice's chr_id, which is compared with the listed row and later
		// used to delete it.
		String first = bo.SaveDb(form("P10补一", "00000501"), lines("35"));
		bo.SaveDb(form("P10补二", "00000502"), lines("65"));
		assertEquals(first, row("P10补一").get("chr_id"));
		assertEquals(65.0, Double.parseDouble(row("P10补二").get("summoney").toString()), 0.001);

		XMLData del = new XMLData();
		del.put("savetype", "del");
		del.put("main_id", first);
		bo.SaveDb(del, null);
		assertNull(row("P10补一"));
	}
}
