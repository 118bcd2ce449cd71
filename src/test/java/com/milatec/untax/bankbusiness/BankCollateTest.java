/*
 * Tests bank collation through the BO named in its bean file. Each test builds payments with
 * BankBusinessData, deletes its own earlier rows, and writes bank-file rows into
 * untax_bankcheck_gather. It then runs collate, or the data exchange job, and reads back
 * check_flag on details, bank rows and notices. Where a bank amount differs from the payment, it
 * expects a untax_bankcheck_return row. Amounts are chosen so that one notice matches and another
 * differs by 5.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankbusiness.bankcheckaccount.ibs.IBS_BankCheckAccount;
import com.milatec.untax.bankcollate.ibs.IBS_BankCollate;
import com.milatec.untax.util.DataExchangeBO;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Bank collation through the bean file and BO that UI_BankCollate_Main and BankCollateAction use. */
public class BankCollateTest {

	private final IBS_BankCollate bo = (IBS_BankCollate) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankcollate/conf/BankCollata_Conf.xml")
			.getBean("UnTax.bankCollate_Service");

	/**
	 * Returns check_flag of the first row that matches, as a String. If no row matches, get(0)
	 * throws, which fails the test. The where text is pasted into the SQL as given.
	 */
	private String flag(String table, String where) {
		return ((XMLData) BankBusinessData.DAO.findBySql("select check_flag from " + table + " where " + where).get(0)).get("check_flag").toString();
	}

	@Test
	public void matchedRowsCheckedOthersReturned() throws Exception {
		// Payment BC1 is 40 and BC2 is 70. The bank rows below give 40 and 75, so only BC1 should
		// match.
		BankBusinessData.payment("P10-BC1", "00000701", "P10陈一", 40, 1, 1, 5, 0);
		BankBusinessData.payment("P10-BC2", "00000702", "P10褚二", 70, 1, 1, 5, 0);
		// payment writes no paydate, so one is set to today so the collation for today includes
		// these notices.
		BankBusinessData.DAO.executeBySql("update untax_collection set paydate = '" + BankBusinessData.TODAY + "' where chr_id like 'P10-BC%'");
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_gather where collect_id like 'P10-BC%'");
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_return where collect_id like 'P10-BC%'");
		String d = BankBusinessData.TODAY;
		BankBusinessData.DAO.executeBySql("insert into untax_bankcheck_gather (bank_code, checkdate, collect_id, collectinfo_id, billtype_id,"
				+ " bill_no, chargemoney, check_flag) values ('102', '" + d + "', 'P10-BC1', 'P10-BC1-D', 'P10-BN', '00000701', 40, 0),"
				+ " ('102', '" + d + "', 'P10-BC2', 'P10-BC2-D', 'P10-BN', '00000702', 75, 0)");
		// The check passes whenever at least two rows come back for that day and bank, so rows
		// left by other tests do not break it.
		assertEquals(2, bo.queryCollateData(d, "102").size() >= 2 ? 2 : -1);

		bo.collate(d, "102");
		assertEquals("1", flag("untax_collectiondetail", "main_id = 'P10-BC1'"));
		assertEquals("1", flag("untax_bankcheck_gather", "collect_id = 'P10-BC1'"));
		// BC2's bank amount of 75 differs from its 70, so its detail stays at 0. A return row with
		// wrong_type 3 is expected for it.
		assertEquals("money differs", "0", flag("untax_collectiondetail", "main_id = 'P10-BC2'"));
		assertEquals("3", ((XMLData) BankBusinessData.DAO.findBySql("select wrong_type from untax_bankcheck_return where collect_id = 'P10-BC2'").get(0)).get("wrong_type").toString());
	}

	@Test
	public void mismatchListKeepsToItsDate() throws Exception {
		// The mismatch row is written for a fixed past date. It must be listed for that date and
		// not for the following day.
		BankBusinessData.payment("P10-BD1", "00000721", "P10杨五", 50, 1, 1, 5, 0);
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_return where collect_id = 'P10-BD1'");
		BankBusinessData.DAO.executeBySql("insert into untax_bankcheck_return (bank_code, checkdate, checknum, collect_id, collectinfo_id,"
				+ " chargemoney, wrong_type, send_flag) values ('102', '2025-12-30', 1, 'P10-BD1', 'P10-BD1-D', 50, 2, 0)");
		assertEquals(1, bo.queryCollateDataIncSuccUnSucc("2025-12-30", "102", "", "0").size());
		assertEquals("missing from another day's bank file", 0, bo.queryCollateDataIncSuccUnSucc("2025-12-31", "102", "", "0").size());
	}

	@Test
	public void collationOfAllBanksKeepsBankAndDateOfItsMismatches() throws Exception {
		// The bank row carries 55 against a payment of 50 and checknum 7. Collating with an empty
		// bank code must still record bank 102, date d, checknum 1 and wrong_type 3 on the return
		// row.
		String d = "2025-11-20";
		BankBusinessData.payment("P10-BA1", "00000731", "P10朱六", 50, 1, 1, 5, 0);
		BankBusinessData.DAO.executeBySql("update untax_collection set bank_indate = '" + d + "' where chr_id = 'P10-BA1'");
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_gather where collect_id = 'P10-BA1'");
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_return where checkdate = '" + d + "'");
		BankBusinessData.DAO.executeBySql("insert into untax_bankcheck_gather (bank_code, checkdate, checknum, collect_id, collectinfo_id,"
				+ " billtype_id, bill_no, chargemoney, check_flag) values ('102', '" + d + "', 7, 'P10-BA1', 'P10-BA1-D', 'P10-BN', '00000731', 55, 0)");

		bo.collate(d, "");
		XMLData ret = (XMLData) BankBusinessData.DAO.findBySql("select bank_code, checkdate, checknum, wrong_type from untax_bankcheck_return"
				+ " where collect_id = 'P10-BA1'").get(0);
		assertEquals("102 " + d + " 1 3", ret.get("bank_code") + " " + ret.get("checkdate") + " " + ret.get("checknum") + " " + ret.get("wrong_type"));
		// Return rows for d are deleted again so the fixed date starts empty on the next run.
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_return where checkdate = '" + d + "'");
	}

	/** Bank-file rows of bank code for today, one per notice: id's detail with money. */
	private static void bankRows(String bank, String[] ids, int[] money) {
		for (int i = 0; i < ids.length; i++)
			BankBusinessData.DAO.executeBySql("insert into untax_bankcheck_gather (bank_code, checkdate, collect_id, collectinfo_id, billtype_id,"
					+ " bill_no, chargemoney, check_flag) values ('" + bank + "', '" + BankBusinessData.TODAY + "', '" + ids[i] + "', '" + ids[i]
					+ "-D', 'P10-BN', '" + ids[i] + "', " + money[i] + ", 0)");
	}

	/**
	 * BW1 is unpaid but is witnessed today through the check account BO, while BW2 is already paid
	 * with today's paydate. Both bank amounts match, so both must be checked and no return row
	 * written for BW1.
	 */
	@Test
	public void cleanCollationChecksWitnessedAndPaidNotices() throws Exception {
		BankBusinessData.payment("P10-BW1", "00000711", "P10卫三", 30, 0, 0, 1, 1);
		BankBusinessData.payment("P10-BW2", "00000712", "P10蒋四", 60, 1, 1, 5, 0);
		BankBusinessData.DAO.executeBySql("update untax_collection set paydate = '" + BankBusinessData.TODAY + "' where chr_id = 'P10-BW2'");
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_gather where collect_id in ('P10-BW1', 'P10-BW2')");
		IBS_BankCheckAccount witness = (IBS_BankCheckAccount) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/bankbusiness/bankcheckaccount/conf/BankCheckAccount_Conf.xml")
				.getBean("UnTax.BankCheckAccount_Service");
		XMLData row = new XMLData();
		row.put("chr_id", "P10-BW1");
		witness.setCollectionFlag(row);
		bankRows("102", new String[] { "P10-BW1", "P10-BW2" }, new int[] { 30, 60 });

		bo.collate(BankBusinessData.TODAY, "102");
		assertEquals("witnessed today, collated today", "1", flag("untax_collectiondetail", "main_id = 'P10-BW1'"));
		assertEquals(0, BankBusinessData.DAO.findBySql("select 1 from untax_bankcheck_return where collect_id = 'P10-BW1'").size());
		// For BW2 the flag is read on the collection row itself, not on its detail.
		assertEquals("the notice itself", "1", flag("untax_collection", "chr_id = 'P10-BW2'"));
	}

	@Test
	public void checkReplyJobReturnsMismatches() throws Exception {
		// The temp directory serves as both the upload property and the exchange path parameter.
		// The job's output file is looked for under it, in ut_send and today's folder.
		File dir = Files.createTempDirectory("bank-reply").toFile();
		System.setProperty("exchange.upload.dir", dir.getPath());
		BankBusinessData.DAO.executeBySql("merge into sys_userpara (chr_code, chr_value) key (chr_code) values ('untax_exchange_path', '" + dir.getPath() + "')");
		// A second account with bank 109 keeps this job's rows apart from bank 102. The deletes
		// below clear only bank 109.
		BankBusinessData.DAO.executeBySql("merge into ele_untaxaccount (chr_id, chr_code, chr_name, account_no, bank_code, excbank_code, is_deleted,"
				+ " payorreceive) key (chr_id) values ('P10-AC9', 'P10AC9', '非税汇缴户九', '6222109', '109', '109', 0, 0)");
		BankBusinessData.payment("P10-BR1", "00000801", "P10沈一", 40, 1, 1, 5, 0);
		BankBusinessData.payment("P10-BR2", "00000802", "P10韩二", 70, 1, 1, 5, 0);
		BankBusinessData.DAO.executeBySql("update untax_collection set receiverid = 'P10-AC9', paydate = '" + BankBusinessData.TODAY + "' where chr_id like 'P10-BR%'");
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_gather where bank_code = '109'");
		BankBusinessData.DAO.executeBySql("delete from untax_bankcheck_return where bank_code = '109'");
		// BR1 matches at 40, while BR2's 75 differs from 70. BR2 should become a return row that
		// the job sends.
		bankRows("109", new String[] { "P10-BR1", "P10-BR2" }, new int[] { 40, 75 });

		DataExchangeBO job = (DataExchangeBO) SessionUtil.getServerBean("UnTax.DataExchangeTimer_Service");
		job.setBankInterface();
		job.Exc820111();
		assertEquals("1", flag("untax_collectiondetail", "main_id = 'P10-BR1'"));
		XMLData ret = (XMLData) BankBusinessData.DAO.findBySql("select wrong_type, send_flag from untax_bankcheck_return where bank_code = '109'").get(0);
		// send_flag is turned into a word, so a failure shows both wrong_type and the send state
		// in one string.
		assertEquals("3 sent", ret.get("wrong_type") + " " + (ret.get("send_flag").toString().equals("1") ? "sent" : "kept"));
		String[] sent = new File(dir, "ut_send/" + BankBusinessData.TODAY).list();
		// Exactly one file must be written for today, and its name must contain the job code
		// between underscores.
		assertTrue(sent != null && sent.length == 1 && sent[0].contains("_820111_"));
		// The property is cleared so later tests do not pick up this temp directory.
		System.clearProperty("exchange.upload.dir");
	}
}
