/*
 * Checks the new bank gathering BO for unit P03-IEN01. Each step (cheque book-in, gathering,
 * confirm) is followed by querying the list again under an incomestatus, to see which status list
 * the row has moved to.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.newbankgathering.ibs.IBS_NewBankGathering;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The new bank gathering through the bean file and BO that UI_NewBankGathering_Main and its action use. */
public class NewBankGatheringTest {

	private final IBS_NewBankGathering bo = (IBS_NewBankGathering) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankbusiness/newbankgathering/conf/NewBankGathering_Conf.xml")
			.getBean("UnTax.NewBankGathering_Service");

	/**
	 * Runs a new query on each call, so every lookup sees the state left by the previous BO call.
	 * A null result means the row is not in that status list.
	 */
	private XMLData row(String status, String id) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("incomestatus", status);
		where.put("en_id", "P03-IEN01");
		List list = bo.getCollectionList(where);
		for (int i = 0; i < list.size(); i++)
			if (id.equals(((XMLData) list.get(i)).get("chr_id")))
				return (XMLData) list.get(i);
		return null;
	}

	@Test
	public void secondPageListsTheRowsAfterTheFirst() throws Exception {
		BankBusinessData.payment("P10-NG3", "00000603", "P10陈三", 10, 1, 0, 1, 0);
		BankBusinessData.payment("P10-NG4", "00000604", "P10褚四", 20, 1, 0, 1, 0);
		XMLData where = new XMLData();
		where.put("pageIndex", "2");
		where.put("pageRows", "1");
		where.put("incomestatus", "0");
		where.put("en_id", "P03-IEN01");
		// Two payments are seeded under status 0, so page 2 at one row a page holds one row.
		assertEquals(1, bo.getCollectionList(where).size());
	}

	@Test
	public void chequeGatherAndConfirm() throws Exception {
		BankBusinessData.payment("P10-NG1", "00000601", "P10郑一", 10, 1, 0, 1, 0);
		BankBusinessData.payment("P10-NG2", "00000602", "P10冯二", 90, 1, 0, 1, 0);
		assertEquals("现金", row("0", "P10-NG1").get("pm_name"));

		bo.addChequeBookin(row("0", "P10-NG1"));
		assertNull(row("0", "P10-NG1"));
		assertEquals("P10郑一", row("1", "P10-NG1").get("payer"));

		bo.addGathering(row("0", "P10-NG2"));
		assertEquals("P10冯二", row("4", "P10-NG2").get("payer"));

		// NG1 is set to incomestatus 5 and check_flag 0 by SQL. The test then expects it in the
		// list queried with status "3", and GatherConfirm moves it from there to status "4".
		BankBusinessData.DAO.executeBySql("update untax_collection set incomestatus = 5, check_flag = 0 where chr_id = 'P10-NG1'");
		bo.GatherConfirm(Collections.singletonList(row("3", "P10-NG1")));
		assertNull(row("3", "P10-NG1"));
		assertEquals("P10郑一", row("4", "P10-NG1").get("payer"));
	}
}
