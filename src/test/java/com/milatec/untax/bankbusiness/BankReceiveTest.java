/*
 * Runs notices and other records through the exchange service in both directions. Upload and
 * download folders point at one temp directory, so what one side uploads is what the other lists
 * for download. Tests count download files before and after a send, read the sent GBK files from
 * the upload folder, and receive them on the other side. Because both sides share one database,
 * re-parsing a paid notice on the finance side is expected to fail. One test writes a nested bill
 * with UnTaxXMLUtil and reads it back.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankinterface.bankgetcollectdata.ibs.IBS_BankGetCollectionData;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.UnTaxXMLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Notices through the exchange, both ways: the finance side's send reaches the bank's receive screen
 * (UI_BankGetCollectionData), the bank's send of a paid notice reaches the finance side's receive screen
 * (UI_UntaxGetCollectData).
 */
public class BankReceiveTest {

	private static IBS_BankInterface exchange() {
		return (IBS_BankInterface) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml").getBean("UnTax.BankInterface_Service");
	}

	@Test
	public void bankSendsPaidNoticeToFinance() throws Exception {
		// With upload and download in one folder, the bank's upload appears in the finance side's
		// download list.
		String center = java.nio.file.Files.createTempDirectory("bank-exchange").toString();
		System.setProperty("exchange.upload.dir", center);
		System.setProperty("exchange.download.dir", center);
		try {
			BankBusinessData.payment("P10-RC2", "00001002", "P10吕二", 77, 1, 1, 5, 1);
			// Counting before the send keeps the check independent of files already listed.
			int before = exchange().getAllDownFileList_Untax(0).size();
			exchange().BankSendToUntax_Single("820201", Collections.singletonList("P10-RC2"));
			List files = exchange().getAllDownFileList_Untax(0);
			assertEquals(before + 1, files.size());
			// The newest listed file's data_url is received, and exactly one parsed file is
			// expected.
			List lstFiles = exchange().UntaxReceiveFromBank(Collections.singletonList(((XMLData) files.get(files.size() - 1)).get("data_url")));
			assertEquals(1, lstFiles.size());
			try {
				// Parsing into tables fails because the notice already exists in the shared
				// database; the message is compared exactly.
				exchange().UntaxXMLFileParseTable_Single((XMLData) lstFiles.get(0));
				fail("one database: the finance side already holds the paid notice");
			} catch (Exception e) {
				assertEquals("该缴款书已经接收过，若内容有所改变，请先撤销！", e.getMessage());
			}
		} finally {
			System.clearProperty("exchange.upload.dir");
			System.clearProperty("exchange.download.dir");
		}
	}

	/** 银行发送数据, 票据销毁: the bank sends a destroy record to the finance side with its lead and its ranges' ends. */
	@Test
	public void bankSendsDestroyRecord() throws Exception {
		java.io.File center = java.nio.file.Files.createTempDirectory("bank-exchange").toFile();
		System.setProperty("exchange.upload.dir", center.getPath());
		try {
			// Seeds a destroy record with consign_elead and consign_ecall set, and one detail
			// range from 00000001 to 00000010 covering 10 bills.
			BankBusinessData.DAO.executeBySql("insert into untax_billdestroy (chr_id, set_year, rg_code, en_id, order_num, is_deleted,"
					+ " consign_elead, consign_ecall) values ('P10-DS1', 2026, '000000', 'P03-IEN01', 1, 0, 'P10赵七', '5550101')");
			BankBusinessData.DAO.executeBySql("insert into untax_billdestroy_detail (chr_id, main_id, untax_billtype_id, bgn_bill_no,"
					+ " end_bill_no, store_num) values ('P10-DS1-D', 'P10-DS1', 'P10-BN', '00000001', '00000010', 10)");
			exchange().BankSendToUntax_Single("820223", Collections.singletonList("P10-DS1"));
			java.io.File[] files = new java.io.File(center, "2026").listFiles();
			// The sent file is read as GBK, and the checks look for the field elements carrying
			// the lead and the range's end number.
			String sent = java.nio.file.Files.readString(files[0].toPath(), java.nio.charset.Charset.forName("GBK"));
			assertTrue(sent.contains("name=\"CONSIGN_ELEAD\" description=\"\">P10赵七<"));
			assertTrue(sent.contains("name=\"END_BILL_NO\" description=\"\">00000010<"));
		} finally {
			System.clearProperty("exchange.upload.dir");
		}
	}

	@Test
	public void sentNoticeIsListedAndReceived() throws Exception {
		// the exchange center delivers what the finance side uploads to the bank's download folder
		String center = java.nio.file.Files.createTempDirectory("bank-exchange").toString();
		System.setProperty("exchange.upload.dir", center);
		System.setProperty("exchange.download.dir", center);
		try {
			sendAndReceive();
		} finally {
			System.clearProperty("exchange.upload.dir");
			System.clearProperty("exchange.download.dir");
		}
	}

	@Test
	public void twoNoticesSentTogetherArriveAsTwoFiles() throws Exception {
		java.io.File center = java.nio.file.Files.createTempDirectory("bank-exchange").toFile();
		System.setProperty("exchange.upload.dir", center.getPath());
		try {
			BankBusinessData.payment("P10-RC3", "00001003", "P10张三", 10, 1, 0, 1, 0);
			BankBusinessData.payment("P10-RC4", "00001004", "P10李四", 20, 1, 0, 1, 0);
			// One call with two ids under 820101 yields two files, which between them hold both
			// bill numbers.
			exchange().UntaxSendToBank_Single("820101", List.of("P10-RC3", "P10-RC4"));
			java.io.File[] files = new java.io.File(center, "2026").listFiles();
			assertEquals(2, files.length);
			String both = java.nio.file.Files.readString(files[0].toPath(), java.nio.charset.Charset.forName("GBK"))
					+ java.nio.file.Files.readString(files[1].toPath(), java.nio.charset.Charset.forName("GBK"));
			assertTrue(both.contains("00001003") && both.contains("00001004"));
			// the other naming: a number from sequence SEQ_UNTAX_SENDFILE before the name
			System.setProperty("para.untax_sendfile_sequences", "1");
			BankBusinessData.payment("P10-RC5", "00001005", "P10王五", 30, 1, 0, 1, 0);
			exchange().UntaxSendToBank_Single("820101", List.of("P10-RC5"));
			assertTrue(List.of(new java.io.File(center, "2026").list()).stream().anyMatch(n -> n.matches("\\d+_.*_820101_.*")));
		} finally {
			System.clearProperty("exchange.upload.dir");
			System.clearProperty("para.untax_sendfile_sequences");
		}
	}

	/** Details and their infos are written as nested objects with an empty name: read back, they add no field. */
	@Test
	public void billWithDetailsReadsBackItsOwnFieldsOnly() throws Exception {
		// The bill nests main, a detaillist, and an OBJLIST of infos inside each detail; after the
		// round trip, main and the detail list must compare equal.
		XMLData main = new XMLData();
		main.put("chr_id", "P10-X1");
		XMLData detail = new XMLData();
		detail.put("incitemid", "P03-IT01");
		XMLData info = new XMLData();
		info.put("item_chkcode", "1");
		detail.put("OBJLIST", new ArrayList(List.of(info)));
		XMLData bill = new XMLData();
		bill.put("main", main);
		bill.put("detaillist", new ArrayList(List.of(detail)));
		// The separator is appended because the name bill is joined onto dir, and the output is
		// then read from dir plus bill.xml.
		String dir = java.nio.file.Files.createTempDirectory("bank-xml").toString() + java.io.File.separator;
		new UnTaxXMLUtil().CreateXMLByXMLData(new XMLData(), new ArrayList(List.of(bill)), dir, "bill");
		// The parsed body sits under key body as a list of bills, and the first one is the bill
		// written above.
		XMLData back = (XMLData) ((List) new UnTaxXMLUtil().ChangeXMLtoXMLData(dir + "bill.xml", "").get("body")).get(0);
		assertEquals(main, back.get("main"));
		assertEquals(List.of(detail), back.get("detaillist"));
	}

	/**
	 * The finance side sends P10-RC1 under 820101, and the bank receives the newest download. The
	 * bank's receive service must then list the notice.
	 */
	private void sendAndReceive() throws Exception {
		IBS_BankInterface exchange = exchange();
		IBS_BankGetCollectionData bank = (IBS_BankGetCollectionData) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/bankinterface/bankgetcollectdata/conf/BankGetCollectionData_conf.xml")
				.getBean("UnTax.BGCD_Service");
		BankBusinessData.payment("P10-RC1", "00001001", "P10何一", 66, 1, 1, 5, 0);
		int before = exchange.getAllDownFileList_Bank(0).size();
		exchange.UntaxSendToBank_Single("820101", Collections.singletonList("P10-RC1"));
		List files = exchange.getAllDownFileList_Bank(0);
		assertEquals(before + 1, files.size());

		List urls = new ArrayList();
		urls.add(((XMLData) files.get(files.size() - 1)).get("data_url"));
		// BankReceiveFromUntax_All takes the data_url values, not the listed file rows.
		exchange.BankReceiveFromUntax_All(urls);
		List received = bank.getCollectionList();
		boolean found = false;
		// found stays true once any row carries the id.
		for (int i = 0; i < received.size(); i++)
			found |= "P10-RC1".equals(((XMLData) received.get(i)).get("chr_id"));
		assertTrue(found);
	}
}
