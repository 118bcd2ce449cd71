/*
 * Checks add, change, query and delete on four base data BOs, each loaded from its bean file
 * through BaseDataSupport.bean. getResultSet and getPoundageSet both answer a list whose element 1
 * is the page of rows, and getPoundageSet's element 0 is the row count as a string. Tree data
 * (branches and accounts) is checked through is_leaf and level_num after adds, moves and deletes.
 * Stored flags are checked through their 是/否 text.
 */
package com.milatec.untax.basedata;

import static com.milatec.untax.basedata.BaseDataSupport.bean;
import static com.milatec.untax.basedata.BaseDataSupport.row;
import static com.milatec.untax.basedata.BaseDataSupport.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.banksubsection.ibs.IBS_BankSubsection;
import com.milatec.untax.basedata.payeeaccount.ibs.IBS_PayeeAccount;
import com.milatec.untax.basedata.paymode.ibs.IBS_PayMode;
import com.milatec.untax.basedata.poundageset.ibs.IBS_PoundageSet;

import java.util.List;

import org.junit.Test;

/** Bank branches, payee accounts, pay modes and collection fees through the bean files their screens load. */
public class BankDataTest {

	/**
	 * A first page of 200 rows is shared by the tests here, large enough to hold the rows they
	 * add.
	 */
	private static final XMLData PAGE = xml("pageIndex", "1", "pageRows", "200");

	@Test
	public void bankBranchesFormATreeUnderTheirParent() throws Exception {
		IBS_BankSubsection bo = (IBS_BankSubsection) bean("banksubsection/conf/BankSubsection_Conf.xml",
				"UnTax.BankSubsection_Service");
		// An empty parentid makes this a top-level branch, and the child below names it as its
		// parent.
		bo.Add(xml("chr_id", "P02-BS1", "chr_code", "P02-B1", "chr_name", "城东支行", "bank_id", "BANK102",
				"exchange_code", "01", "relation_tel", "", "address", "东大街", "remark", "", "parentid", ""));
		XMLData child = xml("chr_id", "P02-BS2", "chr_code", "P02-B101", "chr_name", "城东分理处", "bank_id", "BANK102",
				"exchange_code", "", "relation_tel", "88", "address", "", "remark", "", "parentid", "P02-BS1");
		bo.Add(child);
		List rows = bo.qrydata();
		// The parent becomes a branch (is_leaf 0) once a child is added, and the child sits at
		// level 2.
		assertEquals("0", row(rows, "chr_id", "P02-BS1").get("is_leaf"));
		assertEquals("2", row(rows, "chr_id", "P02-BS2").get("level_num"));
		assertEquals("the list shows the bank's name", "中国工商银行",
				((XMLData) bo.getSingleRecord("P02-BS2").get(0)).get("bank_id"));
		assertNotNull(row((List) bo.getResultSet(PAGE).get(1), "chr_code", "P02-B101"));

		// The child record is reused for Mod and Del. Clearing parentid moves it to the top level,
		// so its level_num becomes 1.
		child.put("chr_name", "城东储蓄所");
		child.put("parentid", "");
		bo.Mod(child);
		assertEquals("1", row(bo.qrydata(), "chr_id", "P02-BS2").get("level_num"));
		bo.Del(child);
		assertNull(row(bo.qrydata(), "chr_id", "P02-BS2"));
		assertEquals("a parent left without children is a leaf again", "1",
				row(bo.qrydata(), "chr_id", "P02-BS1").get("is_leaf"));
	}

	@Test
	public void payeeAccountsKeepTheirBank() throws Exception {
		IBS_PayeeAccount bo = (IBS_PayeeAccount) bean("payeeaccount/conf/PayeeAccount_Conf.xml",
				"UnTax.PayeeAccount_Service");
		XMLData account = xml("chr_id", "P02-AC1", "chr_code", "P02-A1", "account_name", "非税收入汇缴户", "account_no",
				"6222001", "parentid", "", "bank_id", "BANK103", "bank_code", "103", "bank_name", "中国农业银行");
		bo.Add(account);
		bo.Add(xml("chr_id", "P02-AC2", "chr_code", "P02-A101", "account_name", "罚没收入户", "account_no", "6222002",
				"parentid", "P02-AC1", "bank_id", "BANK105", "bank_code", "105", "bank_name", "中国建设银行"));
		// The list shows account_name under chr_name, and the child under P02-AC1 is at level 2.
		XMLData listed = row((List) bo.getResultSet(PAGE).get(1), "chr_id", "P02-AC2");
		assertEquals("罚没收入户", listed.get("chr_name"));
		assertEquals("2", listed.get("level_num"));
		assertEquals("6222001", ((XMLData) bo.getSingleRecord("P02-AC1").get(0)).get("account_no"));

		account.put("account_no", "6222009");
		account.put("bank_name", "中国建设银行");
		bo.Mod(account);
		XMLData changed = row(bo.qrydata(), "chr_id", "P02-AC1");
		assertEquals("6222009", changed.get("account_no"));
		assertEquals("中国建设银行", changed.get("bank_name"));
		// A record holding only chr_id is enough for Del.
		bo.Del(xml("chr_id", "P02-AC2"));
		assertNull(row(bo.qrydata(), "chr_id", "P02-AC2"));
	}

	@Test
	public void payModesListWhetherTheyAreCash() throws Exception {
		IBS_PayMode bo = (IBS_PayMode) bean("paymode/conf/PayMode_Conf.xml", "UnTax.PayMode_Service");
		// is_cash is stored as 1 or 0 and listed as 是 or 否.
		XMLData cash = xml("chr_id", "P02-PM1", "chr_code", "P02-M1", "chr_name", "现金", "is_cash", "1", "parentid", "");
		bo.Add(cash);
		bo.Add(xml("chr_id", "P02-PM2", "chr_code", "P02-M2", "chr_name", "转账", "is_cash", "0", "parentid", ""));
		List page = (List) bo.getResultSet(PAGE).get(1);
		assertEquals("是", row(page, "chr_id", "P02-PM1").get("is_cash"));
		assertEquals("否", row(page, "chr_id", "P02-PM2").get("is_cash"));

		cash.put("chr_name", "现金缴款");
		bo.Mod(cash);
		assertEquals("现金缴款", ((XMLData) bo.getSingleRecord("P02-PM1").get(0)).get("chr_name"));
		bo.Del(xml("chr_id", "P02-PM2"));
		assertNull(row(bo.qrydata(), "chr_id", "P02-PM2"));
	}

	@Test
	public void collectionFeesAreOnePerBankAndSettlementType() throws Exception {
		IBS_PoundageSet bo = (IBS_PoundageSet) bean("poundageset/conf/PoundageSet_Conf.xml",
				"UnTax.PoundageSet_Service");
		// Three fees are added for one bank and pay mode. The second repeats baltype 1, so the
		// first rate of 0.005 is the one kept. The third is baltype 0, a different type, and is
		// stored, so the count is "2".
		bo.Add(xml("banktype", "P02-BANK", "paytype", "P02-PM1", "baltype", "1", "balnormal", "0.005", "remark", "千分之五"));
		bo.Add(xml("banktype", "P02-BANK", "paytype", "P02-PM1", "baltype", "1", "balnormal", "0.009", "remark", ""));
		bo.Add(xml("banktype", "P02-BANK", "paytype", "P02-PM1", "baltype", "0", "balnormal", "2", "remark", "每笔两元"));
		// paytype is left empty, and both P02-PM1 fees still come back.
		XMLData where = xml("pageIndex", "1", "pageRows", "20", "banktype", "P02-BANK", "paytype", "");
		List result = bo.getPoundageSet(where);
		assertEquals("a second fee of the same bank and type is not stored", "2", result.get(0));
		XMLData rate = row((List) result.get(1), "baltype", "1");
		assertEquals("0.005", rate.get("balnormal"));

		rate.put("balnormal", "0.004");
		bo.Mod(rate);
		assertEquals("0.004", row((List) bo.getPoundageSet(where).get(1), "baltype", "1").get("balnormal"));
		// Deleting the rate leaves only the baltype 0 fee, so the count falls to "1".
		bo.Del(rate);
		assertEquals("1", bo.getPoundageSet(where).get(0));
	}
}
