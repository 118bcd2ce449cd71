/*
 * Checks the balance list of bill dispatches against two seeded dispatches, each with one detail
 * range of two books. The first has isend 1 and the second isend 0. The helper row reads the first
 * page of up to 50 balance rows for a province flag and a status, and picks the row whose lianci
 * matches. A null result means the detail is not listed under that filter. The test fills the
 * balance columns the way the 结清 tick does, saves the row, and expects it to move from status 001
 * to 002 with its s_ columns set and no books left.
 */
package com.milatec.untax.billdispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatchBalance;

import java.util.List;

import org.junit.Test;

/**
 * The balance of audited dispatches through the bean file and BO that UI_BillDispatchBalance_Main
 * uses: its list joins the balance rows with (+) and walks each dispatch's ranges with CONNECT BY.
 */
public class BillDispatchBalanceTest {

	private final IBS_BillDispatchBalance bo = (IBS_BillDispatchBalance) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billdispatch/conf/BillDispatchBalance_Conf.xml")
			.getBean("UnTax.BillDispatchBalance_Service");

	/**
	 * Element 1 of the findDataByName result is taken as the row list, and lianci is matched
	 * against the detail's chr_id, such as P05-BL1.
	 */
	private XMLData row(String province, String status, String lianci) throws Exception {
		List rows = (List) bo.findDataByName(1, 50, null, null, "", "", province, status, null).get(1);
		for (int i = 0; i < rows.size(); i++)
			if (lianci.equals(((XMLData) rows.get(i)).get("lianci")))
				return (XMLData) rows.get(i);
		// Returns null rather than throwing when nothing matches, which the assertNull checks
		// depend on.
		return null;
	}

	@Test
	public void auditedDispatchesAreListedAndBalanced() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		// isend 1 puts this dispatch at the end of its flow; the second one, with isend 0, is
		// expected to stay out of the list.
		dao.executeBySql("insert into untax_billdispatch (chr_id, billserial_no, create_date, rg_code, is_deleted, isend)"
				+ " values ('P05-BD1', 'P05-B001', '2026-01-02', '000001', 0, 1)");
		dao.executeBySql("insert into untax_billdispatch (chr_id, billserial_no, create_date, rg_code, is_deleted, isend)"
				+ " values ('P05-BD2', 'P05-B002', '2026-01-02', '000001', 0, 0)");
		String list = "insert into untax_billdispatch_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no,"
				+ " booknum, money, is_deleted, is_province) values (?, ?, 'P05-BN', ?, ?, 2, 20, 0, 0)";
		// Each detail has booknum 2, which the list reports back as e_benshu while nothing of it
		// is balanced.
		dao.executeBySql(list, new Object[] { "P05-BL1", "P05-BD1", "00000001", "00000100" });
		dao.executeBySql(list, new Object[] { "P05-BL2", "P05-BD2", "00000101", "00000200" });

		// Before any balancing, the first detail is listed under status 001.
		XMLData open = row("0", "001", "P05-BL1");
		assertEquals("no balance row yet: the (+) join leaves its columns empty", null, open.get("s_bgn_bill_no"));
		assertEquals("第一区", open.get("xianshi"));
		assertEquals("2", open.get("e_benshu"));
		assertNull("a dispatch not at the end of its flow is not listed", row("0", "000", "P05-BL2"));

		// what ticking 结清 puts into the row before it is saved
		open.put("allbalance", "true");
		// Copying the dispatched range, book count and money into the s_ columns balances the
		// whole detail, so after the save e_benshu falls from 2 to 0 while s_benshu becomes 2.
		open.put("s_bgn_bill_no", open.get("bgn_bill_no"));
		open.put("s_end_bill_no", open.get("end_bill_no"));
		open.put("s_benshu", open.get("benshu"));
		open.put("s_money", open.get("money"));
		// The save gets the same province flag, 0, that the lookups below pass.
		open.put("province", "0");
		bo.saveorUpdateKindData(open);

		// Once the detail is balanced it leaves status 001 and is found under 002.
		assertNull(row("0", "001", "P05-BL1"));
		XMLData done = row("0", "002", "P05-BL1");
		assertEquals("00000001", done.get("s_bgn_bill_no"));
		assertEquals("2", done.get("s_benshu"));
		assertEquals("0", done.get("e_benshu"));
		assertNull("the province's list is another one", row("1", "000", "P05-BL1"));
	}
}
