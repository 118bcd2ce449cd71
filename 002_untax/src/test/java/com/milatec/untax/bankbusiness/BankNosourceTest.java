package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.banknosource.ibs.IBS_BankNosource;

import java.util.List;

import org.junit.Test;

/** The bank's no-source income through the bean file and BO that UI_NosourceManage_Main (bank) and its edit use. */
public class BankNosourceTest {

	private final IBS_BankNosource bo = (IBS_BankNosource) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/bankbusiness/banknosource/conf/BankNosource_Conf.xml")
			.getBean("UnTax.BankNosource_Service");

	private XMLData form(String payer, String money) {
		XMLData data = new XMLData();
		data.put("pm_id", "P09-PM02");
		data.put("checkmoney", money);
		data.put("eventtime", P10Data.TODAY + " 10:00:00");
		data.put("eventaddress", "柜台");
		data.put("payer", payer);
		data.put("payeraccount", "6228888");
		data.put("payerbank", "农业银行");
		data.put("receiverid", "P10-AC");
		data.put("receiver", "财政非税汇缴户");
		data.put("receiveraccount", "6222100");
		data.put("receiverbank", "工商银行");
		data.put("remark", "");
		return data;
	}

	private XMLData row(String payer) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("bgndate", P10Data.TODAY);
		where.put("enddate", P10Data.TODAY + " 23:59:59");
		where.put("payer", payer);
		List list = bo.getNosourceList(where);
		return list.isEmpty() ? null : (XMLData) list.get(0);
	}

	@Test
	public void addModifyDelete() throws Exception {
		P10Data.base();
		P10Data.DAO.executeBySql("delete from untax_nosource where payer like 'P10%'");
		bo.SaveDb(form("P10钱九", "120"), "add", null);
		bo.SaveDb(form("P10吴十", "80"), "add", null);
		String id = (String) row("P10钱九").get("nosource_id");
		assertEquals(120.0, Double.parseDouble(row("P10钱九").get("checkmoney").toString()), 0.001);

		bo.SaveDb(form("P10钱九", "150"), "mod", id);
		assertEquals(150.0, Double.parseDouble(row("P10钱九").get("checkmoney").toString()), 0.001);

		bo.del((String) row("P10吴十").get("nosource_id"));
		assertNull(row("P10吴十"));
		P10Data.payment("P10-NS", "00000401", "P10钱九", 150, 0, 0, 1, 1);
		P10Data.DAO.executeBySql("update untax_collection set nosource_id = '" + id + "' where chr_id = 'P10-NS'");
		assertNull("a no-source income with its payment notice is no longer listed", row("P10钱九"));
		try {
			bo.SaveDb(form("P10钱九", "1"), "mod", id);
			fail();
		} catch (Exception e) {
			assertEquals("修改失败,请刷新数据后再操作!", e.getMessage());
		}
	}
}
