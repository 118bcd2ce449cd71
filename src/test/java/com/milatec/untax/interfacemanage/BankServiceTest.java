/*
 * Sends bank requests to three UntaxBankBusiness classes, and one server bean, and checks the
 * replies they give. request builds the request XML and ask hands it over in a map through
 * reflection. Replies come back as a map whose "data_type" and "xml" entries are asserted. The
 * class setup points the exchange path at a temp folder and seeds the income enterprise P11-IEN1
 * that most requests name. Each test adds its own rows with merges keyed on their ids, so reruns
 * overwrite them.
 */
package com.milatec.untax.interfacemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.interfacemanage.nbbankservice.bs.BS_BankService_BO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** A bank's request answered by UntaxBankBusiness.invoke of each bank service (server beans). */
public class BankServiceTest {

	@BeforeClass
	public static void data() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		// The exchange path becomes an "interface-exchange" folder under java.io.tmpdir.
		dao.executeBySql("merge into sys_userpara (chr_code, chr_value) key (chr_code) values ('untax_exchange_path', '"
				+ new File(System.getProperty("java.io.tmpdir"), "interface-exchange").getPath() + "')");
		dao.executeBySql("merge into ele_income_enterprise (chr_id, chr_code, chr_name, set_year, is_deleted) key (chr_id)"
				+ " values ('P11-IEN1', 'P11-IEN1', '示例执收单位', 2026, 0)");
	}

	/**
	 * A null dataType leaves the dataType element out entirely, which the refusal test relies on.
	 * The record holds only ien_code, so tests add fields by string replacement on "</ien_code>"
	 * or on the whole element.
	 */
	static String request(String dataType, String ienCode) {
		return "<?xml version=\"1.0\" encoding=\"GBK\"?><root><head><src>BK01</src><des>UT</des>"
				+ (dataType == null ? "" : "<dataType>" + dataType + "</dataType>")
				+ "<msgId>P11-1</msgId><workDate>2026-12-17</workDate><payBankCode>BK01</payBankCode></head>"
				+ "<body><object><record><ien_code>" + ienCode + "</ien_code></record></object></body></root>";
	}

	/**
	 * The method is found by reflection, so an exception thrown inside invoke reaches the caller
	 * wrapped in InvocationTargetException. The user_code P11-BANK is the key the bank-mapping
	 * rows below are seeded under.
	 */
	static Map ask(Object business, String xml) throws Exception {
		Map map = new HashMap();
		map.put("xml", xml);
		map.put("user_code", "P11-BANK");
		return (Map) business.getClass().getMethod("invoke", Map.class).invoke(business, map);
	}

	@Test
	public void eachServiceAnswersIncomeUnitInfo() throws Exception {
		Object[] services = { new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness(),
				new com.milatec.untax.interfacemanage.nbbankservice.bs.UntaxBankBusiness(),
				new com.milatec.untax.interfacemanage.jlbankservice.bs.UntaxBankBusiness() };
		for (int i = 0; i < services.length; i++) {
			// A 2431 request is answered as 1431; in this class every reply type is the request
			// type with its leading 2 changed to 1 (2431 to 1431, 2432 to 1432, 2404 to 1404).
			Map reply = ask(services[i], request("2431", "P11-IEN1"));
			assertEquals("1431", reply.get("data_type"));
			String xml = (String) reply.get("xml");
			assertTrue(xml, xml.contains("示例执收单位") && xml.contains("<dataType>1431</dataType>"));
			// An income unit code that is not seeded must not bring back the seeded unit's name.
			assertTrue(xml, !ask(services[i], request("2431", "P11-NONE")).get("xml").toString().contains("示例执收单位"));
		}
	}

	@Test
	public void billTypeInfoAnswersFromItsReplyDefinitions() throws Exception {
		Object business = new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness();
		// The bill type code is inserted right after ien_code in the same record.
		String asked = request("2432", "P09001").replace("</ien_code>", "</ien_code><billtype_code>P0901</billtype_code>");
		Map reply = ask(business, asked);
		assertEquals("1432", reply.get("data_type"));
		assertTrue((String) reply.get("xml"), reply.get("xml").toString().contains("非税收入一般缴款书"));
		// The trailing "<" ties the match to the end of the element text, so only the
		// billtype_code value changes to an unknown code. The reply must then carry
		// getBilltypeInfo002 and no bill name.
		String xml = ask(business, asked.replace("P0901<", "P0999<")).get("xml").toString();
		assertTrue(xml, xml.contains("getBilltypeInfo002") && !xml.contains("非税收入一般缴款书"));
	}

	@Test
	public void requestWithoutBusinessTypeIsRefused() throws Exception {
		try {
			ask(new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness(), request(null, "P11-IEN1"));
			fail();
		} catch (java.lang.reflect.InvocationTargetException e) {
			// The refusal arrives as the cause of the reflection wrapper, and its message must
			// name the missing business type.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("业务类型"));
		}
	}

	@Test
	public void payModeInfoAnswersTheAskedMode() throws Exception {
		// Asks for pay mode P0902 only; the reply must hold that mode and not another one.
		String asked = request("2433", "P09001").replace("</ien_code>", "</ien_code><pm_code>P0902</pm_code>");
		String xml = ask(new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness(), asked).get("xml").toString();
		assertTrue(xml, xml.contains("支票") && !xml.contains("现金"));
	}

	@Test
	public void requisitionConfirmIsAnswered() throws Exception {
		String asked = request("2404", "P11-IEN1").replace("</ien_code>", "</ien_code><bank_indate>2026-12-17 10:00:00</bank_indate>");
		Map reply = ask(new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness(), asked);
		assertEquals("1404", reply.get("data_type"));
	}

	@Test
	public void collectConfirmStoresPayerBankWithApostrophe() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		// Maps user P11-BANK to bank BK01 and gives BK01 the receiving account P11-ACC1
		// (payorreceive 0) that the seeded collection uses.
		dao.executeBySql("merge into untax_exc_usertobank (user_code, bank_code, bank_name) key (user_code) values ('P11-BANK', 'BK01', 'P11 bank')");
		dao.executeBySql("merge into ele_untaxaccount (chr_id, account_no, is_deleted, payorreceive, excbank_code) key (chr_id)"
				+ " values ('P11-ACC1', 'P11-6222', 0, 0, 'BK01')");
		dao.executeBySql("merge into untax_collection (chr_id, bill_no, billtype_id, set_year, receiverid, payflag, is_deleted, eraseflag) key (chr_id)"
				+ " values ('P11-C1', '00000777', 'P09-BN01', 2026, 'P11-ACC1', 0, 0, 0)");
		dao.executeBySql("merge into untax_collectiondetail (chr_id, main_id, chargemoney) key (chr_id) values ('P11-CD1', 'P11-C1', 10)");
		// Replaces the ien_code element with the confirmation fields. The payer bank contains an
		// apostrophe, and it must be stored exactly as sent.
		String asked = request("2402", "P11-IEN1").replace("<ien_code>P11-IEN1</ien_code>",
				"<chr_id>P11-C1</chr_id><billtype_code>P0901</billtype_code><bill_no>00000777</bill_no><bill_money>10</bill_money>"
				+ "<bank_indate>2026-12-17 10:00:00</bank_indate><incomestatus>1</incomestatus><pm_code>P0901</pm_code>"
				+ "<payerbank>O'Brien Bank</payerbank><payeraccount>6222</payeraccount><set_year>2026</set_year>");
		String xml = ask(new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness(), asked).get("xml").toString();
		assertTrue(xml, xml.contains("OK"));
		assertEquals("O'Brien Bank", ((Map) dao.findBySql("select payerbank from untax_collection where chr_id='P11-C1'").get(0)).get("payerbank"));
	}

	@Test
	public void fieldsKeyedByNameAttributeAreRead() throws Exception {
		// The same lookup as the 2431 test, but fields come as attribute elements keyed by their
		// name attribute instead of named elements.
		String asked = request("2431", "P11-IEN1").replace("<ien_code>P11-IEN1</ien_code>",
				"<attribute name=\"ien_code\">P11-IEN1</attribute><attribute name=\"remark\">-</attribute>");
		String xml = ask(new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness(), asked).get("xml").toString();
		assertTrue(xml, xml.contains("示例执收单位"));
	}

	@Test
	public void supplyConfirmRegistersThePerson() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		// Seeds a withholding template for P11-IEN1, its info line and one person with
		// register_flag 0.
		dao.executeBySql("merge into untax_supplytemplet (chr_id, ien_id, supplymoney, is_collect) key (chr_id) values ('P11-ST1', 'P11-IEN1', 30, 0)");
		dao.executeBySql("merge into untax_supplytempletinfo (chr_id, main_id, supply_money) key (chr_id) values ('P11-STI1', 'P11-ST1', 30)");
		dao.executeBySql("merge into untax_supplypersonnel (chr_id, chr_code, chr_name, supplytemplet_id, register_flag) key (chr_id)"
				+ " values ('P11-SP1', 'P11SP1', '代扣一', 'P11-ST1', 0)");
		// Builds the parsed message directly instead of XML: an empty head and a body list of
		// records, each holding a "main" map. This reaches SupplyConfirm on the bean without the
		// invoke dispatch.
		XMLData main = new XMLData();
		main.put("chr_id", "P11-SP1");
		main.put("supplymoney", "30");
		XMLData record = new XMLData();
		record.put("main", main);
		XMLData message = new XMLData();
		message.put("head", new XMLData());
		// The singleton list is copied into an ArrayList so the body list can be changed.
		message.put("body", new ArrayList(Collections.singletonList(record)));
		BS_BankService_BO bo = (BS_BankService_BO) SessionUtil.getServerBean("UnTax.nbBankService_BO");
		// An empty string is the success answer, and the person must then be flagged registered.
		assertEquals("", bo.SupplyConfirm(message));
		assertEquals("1", ((Map) dao.findBySql("select register_flag from untax_supplypersonnel where chr_id='P11-SP1'").get(0)).get("register_flag"));
	}

	@Test
	public void cancelLeavesAnotherBanksPendingIncome() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		dao.executeBySql("merge into untax_exc_usertobank (user_code, bank_code, bank_name) key (user_code) values ('P11-BANK', 'BK01', 'P11 bank')");
		// The pending income row's receiverid P10-AC01 is not the account seeded for BK01 in this
		// class.
		dao.executeBySql("merge into untax_nosource (chr_id, receiverid, checkmoney, is_collect) key (chr_id) values ('P11-NS1', 'P10-AC01', 30, 0)");
		String asked = request("2411", "P11-IEN1").replace("<ien_code>P11-IEN1</ien_code>", "<chr_id>P11-NS1</chr_id><checkmoney>30</checkmoney>");
		ask(new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness(), asked);
		// The cancel request must leave that row in place.
		assertEquals(1, dao.findBySql("select chr_id from untax_nosource where chr_id='P11-NS1'").size());
	}
}
