package com.milatec.untax.interfacemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** A bank's request answered by UntaxBankBusiness.invoke of each bank service (server beans). */
public class BankServiceTest {

	@BeforeClass
	public static void data() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		dao.executeBySql("merge into sys_userpara (chr_code, chr_value) key (chr_code) values ('untax_exchange_path', '"
				+ new File(System.getProperty("java.io.tmpdir"), "p11-exchange").getPath() + "')");
		dao.executeBySql("merge into ele_income_enterprise (chr_id, chr_code, chr_name, set_year, is_deleted) key (chr_id)"
				+ " values ('P11-IEN1', 'P11-IEN1', '示例执收单位', 2026, 0)");
	}

	static String request(String dataType, String ienCode) {
		return "<?xml version=\"1.0\" encoding=\"GBK\"?><root><head><src>BK01</src><des>UT</des>"
				+ (dataType == null ? "" : "<dataType>" + dataType + "</dataType>")
				+ "<msgId>P11-1</msgId><workDate>2026-12-17</workDate><payBankCode>BK01</payBankCode></head>"
				+ "<body><object><record><ien_code>" + ienCode + "</ien_code></record></object></body></root>";
	}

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
			Map reply = ask(services[i], request("2431", "P11-IEN1"));
			assertEquals("1431", reply.get("data_type"));
			String xml = (String) reply.get("xml");
			assertTrue(xml, xml.contains("示例执收单位") && xml.contains("<dataType>1431</dataType>"));
			assertTrue(xml, !ask(services[i], request("2431", "P11-NONE")).get("xml").toString().contains("示例执收单位"));
		}
	}

	@Test
	public void billTypeInfoAnswersFromItsReplyDefinitions() throws Exception {
		Object business = new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness();
		String asked = request("2432", "P09001").replace("</ien_code>", "</ien_code><billtype_code>P0901</billtype_code>");
		Map reply = ask(business, asked);
		assertEquals("1432", reply.get("data_type"));
		assertTrue((String) reply.get("xml"), reply.get("xml").toString().contains("非税收入一般缴款书"));
		String xml = ask(business, asked.replace("P0901<", "P0999<")).get("xml").toString();
		assertTrue(xml, xml.contains("getBilltypeInfo002") && !xml.contains("非税收入一般缴款书"));
	}

	@Test
	public void requestWithoutBusinessTypeIsRefused() throws Exception {
		try {
			ask(new com.milatec.untax.interfacemanage.bankservice.bs.UntaxBankBusiness(), request(null, "P11-IEN1"));
			fail();
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("业务类型"));
		}
	}
}
