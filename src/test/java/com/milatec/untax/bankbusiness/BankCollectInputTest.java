/*
 * Drives the bank collect-input service, loaded from its bean file, against the shared test
 * database. Payments are seeded with BankBusinessData.payment and found again through the paged
 * list query. They are then moved to another status, erased and deleted, and each step is checked
 * by listing again.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.bankcollectinput.ibs.IBS_BankCollectInput;

import java.util.List;

import org.junit.Test;

/** Bank collect input through the bean file and BO that UI_BankCollectInput_Main uses. */
public class BankCollectInputTest {

	private final IBS_BankCollectInput bo = (IBS_BankCollectInput) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankbusiness/bankcollectinput/conf/BankCollectInput_conf.xml")
			.getBean("UnTax.BankCollectInput_Service");

	/** The row of id among the listed unprinted payments of a status, as refreshDb asks. */
	private XMLData row(String status, String print, String id) throws Exception {
		// Searches page 1 of at most 50 rows, filtered by payflag status, print flag, today as
		// both ends of the date range and payer P10. It returns null when the id is not among
		// them, so a moved or removed notice reads as null.
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("StatusField", "payflag");
		where.put("StatusValue", status);
		where.put("StatusIssend", print);
		where.put("bgndate", BankBusinessData.TODAY);
		where.put("enddate", BankBusinessData.TODAY);
		where.put("payer", "P10");
		List list = bo.getCollectionList(where);
		for (int i = 0; i < list.size(); i++)
			if (id.equals(((XMLData) list.get(i)).get("chr_id")))
				return (XMLData) list.get(i);
		return null;
	}

	@Test
	public void listPayEraseAndDelete() throws Exception {
		BankBusinessData.payment("P10-CI1", "00000201", "P10王五", 30, 0, 0, 3, 1);
		BankBusinessData.payment("P10-CI2", "00000202", "P10赵六", 50, 0, 0, 3, 1);
		// summoney may come back with a decimal part; the regex strips a trailing dot and zeros,
		// so 50.0 compares as 50.
		assertEquals("50", row("3", "0", "P10-CI2").get("summoney").toString().replaceAll("\\.0*$", ""));

		// addGathering takes the listed row itself; afterwards the notice no longer lists under
		// status 3 but under status 5.
		bo.addGathering(row("3", "0", "P10-CI1"));
		assertNull("moved from cheque registered", row("3", "0", "P10-CI1"));
		assertEquals("P10王五", row("5", "0", "P10-CI1").get("payer"));

		XMLData erase = new XMLData();
		erase.put("chr_id", "P10-CI1");
		bo.EraseList(erase);
		assertNull(row("5", "0", "P10-CI1"));

		XMLData del = new XMLData();
		del.put("savetype", "del");
		del.put("main_id", "P10-CI2");
		// A delete goes through SaveDb with savetype del and main_id and passes no detail list;
		// the detail rows of the notice must go with it.
		bo.SaveDb(del, null);
		assertNull(row("3", "0", "P10-CI2"));
		assertEquals(0, BankBusinessData.DAO.findBySql("select 1 from untax_collectiondetail where main_id = 'P10-CI2'").size());
	}
}
