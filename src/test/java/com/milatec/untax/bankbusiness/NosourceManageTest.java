/*
 * Checks that a no-source income is turned into a payment notice. Income rows are inserted into
 * untax_nosource by SQL, and SaveDb stores a notice built from the notice record and its lines.
 * The income then drops out of the no-source list, and a second save of the same income is refused
 * with a message.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.nosourcemanage.ibs.IBS_NosourceManage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** No-source income turned into payment notices, through the bean file and BO of UI_NosourceManage_Main. */
public class NosourceManageTest {

	private final IBS_NosourceManage bo = (IBS_NosourceManage) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/nosourcemanage/conf/NosourceManage_Conf.xml")
			.getBean("UnTax.NosourceManage_Service");

	/**
	 * Returns the first row of the no-source list for the payer, or null when the list is empty.
	 */
	private XMLData row(String payer) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("payer", payer);
		List list = bo.getNosourceList(where);
		return list.isEmpty() ? null : (XMLData) list.get(0);
	}

	/**
	 * Builds the values for a new notice (savetype add) made from the no-source rows named in ids.
	 * Its payer and its receiverid P10-AC match the inserted P10-NM1 row.
	 */
	private XMLData notice(String ids) {
		String[] keys = { "savetype", "add", "nosource_id", "", "nosource_ids", ids, "en_id", "P03-IEN01",
				"billtype_id", "P10-BN", "bill_no", "", "flow_bill_no", "", "verify_no", "", "consign_en_id", "",
				"isconsign", "0", "pm_id", "P09-PM02", "cheque_no", "", "payerid", "", "payer", "P10沈一",
				"payeraccount", "6228888", "payerbank", "农业银行", "receiverid", "P10-AC", "receiver", "财政非税汇缴户",
				"receiveraccount", "6222100", "receiverbank", "工商银行", "receivetype", "1", "inputername", "管理员",
				"remark", "" };
		XMLData data = new XMLData();
		for (int i = 0; i < keys.length; i += 2)
			data.put(keys[i], keys[i + 1]);
		return data;
	}

	@Test
	public void noticeFromNoSourceIncome() throws Exception {
		BankBusinessData.base();
		// Clears rows left by an earlier run, so the same ids can be inserted again.
		BankBusinessData.DAO.executeBySql("delete from untax_nosource where chr_id like 'P10-NM%'");
		BankBusinessData.DAO.executeBySql("insert into untax_nosource (chr_id, payer, checkmoney, eventtime, receiverid, is_collect)"
				+ " values ('P10-NM1', 'P10沈一', 88, '" + BankBusinessData.TODAY + " 09:00:00', 'P10-AC', 0),"
				+ " ('P10-NM2', 'P10韩二', 12, '" + BankBusinessData.TODAY + " 09:30:00', 'P10-AC', 0)");
		assertEquals("P10-NM1", row("P10沈一").get("nosource_id"));

		// One line of 1 × 88 = 88, equal to the income's checkmoney of 88.
		XMLData line = new XMLData();
		line.put("incitemid", "P10-IT");
		line.put("measure", "次");
		line.put("chargenum", "1");
		line.put("chargestandard", "88");
		line.put("chargemoney", "88");
		List lines = new ArrayList();
		lines.add(line);
		String id = bo.SaveDb(notice("P10-NM1"), lines);
		assertNull("turned into a notice", row("P10沈一"));
		XMLData made = (XMLData) BankBusinessData.DAO.findBySql("select nosource_ids, payer from untax_collection where chr_id = '" + id + "'").get(0);
		assertEquals("P10沈一", made.get("payer"));
		// fail() throws AssertionError, which is not an Exception, so the catch below cannot
		// swallow a second save that succeeds.
		try {
			bo.SaveDb(notice("P10-NM1"), lines);
			fail();
		} catch (Exception e) {
			assertEquals("您选择的第1行代查收入数据已生成缴款书，请检查！", e.getMessage());
		}
	}
}
