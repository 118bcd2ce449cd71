/*
 * Checks the collection list of the fact-accept BO. Payments are seeded, then paydate, checkearne
 * and the details' check_flag are set by SQL. Rows are then looked up by chr_id under each
 * checkearne and bank code.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankdataadmin.ibs.IBS_FactAcceptDataAdmin;

import java.util.List;

import org.junit.Test;

/** Fact-accept data through the bean file and BO that UI_FactAcceptDataAdmin_Main uses. */
public class FactAcceptDataAdminTest {

	private final IBS_FactAcceptDataAdmin bo = (IBS_FactAcceptDataAdmin) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankdataadmin/conf/FactAcceptDataAdmin_Conf.xml")
			.getBean("UnTax.FactAcceptDataAdmin_Service");

	private XMLData row(String checkearne, String bank, String id) throws Exception {
		// The key and value pairs are read two at a time. The date range is today alone, which
		// matches the paydate the test writes. An empty bankcode is how the test asks for rows
		// without naming a bank.
		String[] keys = { "pageIndex", "1", "pageRows", "50", "receive_cbx", "1", "check_cbx", "0", "includebank_cbx",
				"1", "bgndate", BankBusinessData.TODAY, "enddate", BankBusinessData.TODAY, "receivetype", "0", "checkearne", checkearne,
				"billtype_id", "P10-BN", "en_id", "", "bankcode", bank, "RECEIVERACCOUNT", "" };
		XMLData where = new XMLData();
		for (int i = 0; i < keys.length; i += 2)
			where.put(keys[i], keys[i + 1]);
		List list = bo.getCollectionList(where);
		for (int i = 0; i < list.size(); i++)
			if (id.equals(((XMLData) list.get(i)).get("chr_id")))
				return (XMLData) list.get(i);
		return null;
	}

	@Test
	public void paidPaymentsByCheckStateAndBank() throws Exception {
		BankBusinessData.payment("P10-FA1", "00000801", "P10卫一", 25, 1, 1, 5, 0);
		BankBusinessData.payment("P10-FA2", "00000802", "P10蒋二", 35, 1, 1, 5, 0);
		BankBusinessData.DAO.executeBySql("update untax_collection set paydate = '" + BankBusinessData.TODAY + "', checkearne = 1 where chr_id = 'P10-FA2'");
		BankBusinessData.DAO.executeBySql("update untax_collection set paydate = '" + BankBusinessData.TODAY + "' where chr_id = 'P10-FA1'");
		// Both payments now have today's paydate, yet FA1 stays out of the list until its details
		// are marked as checked.
		assertNull("not collated yet", row("0", "", "P10-FA1"));
		// The like pattern marks the details of both FA1 and FA2 in one statement.
		BankBusinessData.DAO.executeBySql("update untax_collectiondetail set check_flag = 1 where main_id like 'P10-FA%'");
		assertEquals("P10卫一", row("0", "", "P10-FA1").get("payer"));
		// FA2 has checkearne 1, so it is expected only under checkearne "1", and there only for
		// bank 102.
		assertNull(row("0", "", "P10-FA2"));
		assertEquals("P10蒋二", row("1", "102", "P10-FA2").get("payer"));
		assertNull("another bank's", row("1", "103", "P10-FA2"));
		assertEquals("P10IT", ((XMLData) bo.getDetailList("P10-FA1").get(0)).get("incitemcode"));
	}
}
