/*
 * Checks the 核收 step and its undo. Paid notices tied to a unit item with one allotment tier go to
 * disposalCircle, which writes plan-divide shares per allotment code and sets checkearne.
 * unDisposalCircle reverses that for the given rows only. state condenses the shares and the flag
 * into one string for comparison.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankdataadmin.ibs.IBS_CheckDivide;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** 核收 and 撤消核收 of UI_FactAcceptDataAdmin_Main through the bean file and BS_CheckDivide_BO. */
public class CheckDivideTest {

	private final IBS_CheckDivide bo = (IBS_CheckDivide) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankdataadmin/conf/FactAcceptDataAdmin_Conf.xml")
			.getBean("UnTax.CheckDivide_Service");

	/**
	 * Seeds a paid notice and ties it and its details to the test unit and unit item. It returns
	 * the key fields the BO receives, as a listed row would carry them.
	 */
	private static XMLData row(String id, String billNo, String payer, int money) {
		BankBusinessData.payment(id, billNo, payer, money, 1, 1, 5, 0);
		BankBusinessData.DAO.executeBySql("update untax_collection set consign_en_id = 'P10-CDIEN' where chr_id = '" + id + "'");
		BankBusinessData.DAO.executeBySql("update untax_collectiondetail set unititem_id = 'P10-CDUI' where main_id = '" + id + "'");
		XMLData r = new XMLData();
		r.put("chr_id", id);
		r.put("bill_no", billNo);
		r.put("consign_en_id", "P10-CDIEN");
		return r;
	}

	/** allotmoney of the payment's shares, ours (001002) first, then checkearne. */
	private static String state(String id) {
		// Sums allotmoney per td_allot_id over every plan-divide of the payment; descending id
		// order puts 001002 before 001001.
		List l = BankBusinessData.DAO.findBySql("select d.td_allot_id, sum(d.allotmoney) m from untax_plandivide p, untax_plandivide_detail d"
				+ " where d.main_id = p.chr_id and p.collect_id = '" + id + "' group by d.td_allot_id order by d.td_allot_id desc");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < l.size(); i++)
			sb.append(((XMLData) l.get(i)).get("td_allot_id")).append('=')
					.append(Math.round(Double.parseDouble(String.valueOf(((XMLData) l.get(i)).get("m"))))).append(' ');
		List c = BankBusinessData.DAO.findBySql("select checkearne from untax_collection where chr_id = '" + id + "'");
		return sb.append(((XMLData) c.get(0)).get("checkearne")).toString();
	}

	@Test
	public void checkSplitsByTierThenUndo() throws Exception {
		// one tier 0-1000 of unit item P10-CDUI: 60% to 001002, the rest to 001001
		BankBusinessData.DAO.executeBySql("merge into untax_unit_item (chr_id, set_year, is_deleted, item_id, ien_id, enabled) key (chr_id)"
				+ " values ('P10-CDUI', 2026, 0, 'P10-IT', 'P10-CDIEN', 1)");
		BankBusinessData.DAO.executeBySql("merge into untax_unititem_whole_allot (chr_id, main_id, row_num, col_num, lowlimit, uplimit, wl_allot_code,"
				+ " scale_value) key (chr_id) values ('P10-CDA1', 'P10-CDUI', 1, 1, 0, 1000, '001002', 0.6)");
		BankBusinessData.DAO.executeBySql("merge into untax_unititem_whole_allot (chr_id, main_id, row_num, col_num, lowlimit, uplimit, wl_allot_code,"
				+ " scale_value) key (chr_id) values ('P10-CDA2', 'P10-CDUI', 1, 2, 0, 1000, '001001', 0.4)");
		// Old plan-divides of this unit are removed, so the sums cover this run only.
		BankBusinessData.DAO.executeBySql("delete from untax_plandivide_detail where main_id in (select chr_id from untax_plandivide where ien_id = 'P10-CDIEN')");
		BankBusinessData.DAO.executeBySql("delete from untax_plandivide where ien_id = 'P10-CDIEN'");
		List rows = new ArrayList();
		rows.add(row("P10-CD1", "00000901", "P10褚一", 100));
		rows.add(row("P10-CD2", "00000902", "P10魏二", 50));
		// Worked example: 100 falls in tier 0 to 1000, giving 100 × 0.6 = 60 to 001002 and 40 to
		// 001001; 50 gives 30 and 20, and both get checkearne 1.
		bo.disposalCircle(rows);
		assertEquals("001002=60 001001=40 1", state("P10-CD1"));
		assertEquals("001002=30 001001=20 1", state("P10-CD2"));
		assertEquals(false, bo.qryCheckTally((XMLData) rows.get(0)));
		// Undoing only the first row drops its shares and checkearne to 0, while P10-CD2 keeps 30,
		// 20 and 1.
		bo.unDisposalCircle(rows.subList(0, 1));
		assertEquals("001002=0 001001=0 0", state("P10-CD1"));
		assertEquals("001002=30 001001=20 1", state("P10-CD2"));
		// The undone share rows remain with amount 0, but none of P10-CD1's 001002 rows may be
		// left with cmt_flag 0.
		assertEquals(0, BankBusinessData.DAO.findBySql("select 1 from untax_plandivide_detail d, untax_plandivide p where d.main_id = p.chr_id"
				+ " and p.collect_id = 'P10-CD1' and d.td_allot_id = '001002' and d.cmt_flag = 0").size());
	}
}
