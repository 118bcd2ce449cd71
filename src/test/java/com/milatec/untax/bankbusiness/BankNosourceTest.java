/*
 * Tests the bank's no-source income service. Entries are added and modified through SaveDb in add
 * or mod mode, listed by payer and date, deleted, and refused once a payment notice points at
 * them. Other tests send an entry to the finance side through the exchange service into a
 * temporary upload folder, and check that the first page holds the latest event time. The last
 * test fetches the day's list from a local BankSocketServer on a free port, and its file of
 * pipe-separated rows becomes listed income.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.stub.bank.BankSocketServer;
import com.milatec.untax.bankbusiness.banknosource.ibs.IBS_BankNosource;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The bank's no-source income through the bean file and BO that UI_NosourceManage_Main (bank) and its edit use. */
public class BankNosourceTest {

	private final IBS_BankNosource bo = (IBS_BankNosource) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/bankbusiness/banknosource/conf/BankNosource_Conf.xml")
			.getBean("UnTax.BankNosource_Service");

	/**
	 * Holds the edit screen's fields for one entry at 10:00 today; only payer and checkmoney vary
	 * between calls.
	 */
	private XMLData form(String payer, String money) {
		XMLData data = new XMLData();
		data.put("pm_id", "P09-PM02");
		data.put("checkmoney", money);
		data.put("eventtime", BankBusinessData.TODAY + " 10:00:00");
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

	/**
	 * Returns the first listed row for payer within today. The end date is widened to 23:59:59 so
	 * entries with a time of day still count, and null comes back when the list is empty.
	 */
	private XMLData row(String payer) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("bgndate", BankBusinessData.TODAY);
		where.put("enddate", BankBusinessData.TODAY + " 23:59:59");
		where.put("payer", payer);
		List list = bo.getNosourceList(where);
		return list.isEmpty() ? null : (XMLData) list.get(0);
	}

	/** 发送 of the no-source screen: the bank sends the row to the finance side through the exchange. */
	@Test
	public void sendsNoSourceToFinance() throws Exception {
		BankBusinessData.base();
		bo.SaveDb(form("P10孙五", "66"), "add", null);
		String id = (String) row("P10孙五").get("nosource_id");
		// The exchange writes its upload into this temp folder; the property is cleared in finally
		// so later tests do not inherit it.
		System.setProperty("exchange.upload.dir", Files.createTempDirectory("bank-exchange").toString());
		try {
			((com.milatec.untax.collection.ibs.IBS_BankInterface) BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml")
					.getBean("UnTax.BankInterface_Service")).BankSendToUntax_Single("820203", java.util.Collections.singletonList(id));
		} finally {
			System.clearProperty("exchange.upload.dir");
		}
		assertEquals("1", ((XMLData) bo.getIsSendFromChrid(id).get(0)).get("is_send").toString());
	}

	@Test
	public void addModifyDelete() throws Exception {
		BankBusinessData.base();
		// Clears every P10 no-source row, so row returns this run's entries only.
		BankBusinessData.DAO.executeBySql("delete from untax_nosource where payer like 'P10%'");
		bo.SaveDb(form("P10钱九", "120"), "add", null);
		bo.SaveDb(form("P10吴十", "80"), "add", null);
		String id = (String) row("P10钱九").get("nosource_id");
		assertEquals(120.0, Double.parseDouble(row("P10钱九").get("checkmoney").toString()), 0.001);

		// mod with the id overwrites the amount: 120 becomes 150.
		bo.SaveDb(form("P10钱九", "150"), "mod", id);
		assertEquals(150.0, Double.parseDouble(row("P10钱九").get("checkmoney").toString()), 0.001);

		bo.del((String) row("P10吴十").get("nosource_id"));
		assertNull(row("P10吴十"));
		// Once a notice's nosource_id points at the entry, the entry drops out of the list and a
		// further mod fails with the service's message.
		BankBusinessData.payment("P10-NS", "00000401", "P10钱九", 150, 0, 0, 1, 1);
		BankBusinessData.DAO.executeBySql("update untax_collection set nosource_id = '" + id + "' where chr_id = 'P10-NS'");
		assertNull("a no-source income with its payment notice is no longer listed", row("P10钱九"));
		try {
			bo.SaveDb(form("P10钱九", "1"), "mod", id);
			fail();
		} catch (Exception e) {
			assertEquals("修改失败,请刷新数据后再操作!", e.getMessage());
		}
	}

	@Test
	public void firstPageHoldsTheLatestIncome() throws Exception {
		BankBusinessData.base();
		BankBusinessData.DAO.executeBySql("delete from untax_nosource where payer like 'P10分页%'");
		// The two entries are two hours apart; with one row per page, the first page is expected
		// to hold the 11:00 entry.
		XMLData older = form("P10分页一", "5");
		older.put("eventtime", BankBusinessData.TODAY + " 09:00:00");
		bo.SaveDb(older, "add", null);
		XMLData newer = form("P10分页二", "6");
		newer.put("eventtime", BankBusinessData.TODAY + " 11:00:00");
		bo.SaveDb(newer, "add", null);
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "1");
		where.put("payer", "P10分页");
		assertEquals("P10分页二", ((XMLData) bo.getNosourceList(where).get(0)).get("payer"));
	}

	/** 获取待查收入: the bank host's list of the day (its stand-in over a socket) comes back as listed rows. */
	@Test
	public void getDataFromTheBankHost() throws Exception {
		BankBusinessData.base();
		// The fetched row names the receiving bank 工商银行 and account 6222100; with the account's
		// bank_name set to match, the row is expected to come back with receiverid P10-AC.
		BankBusinessData.DAO.executeBySql("update ele_untaxaccount set bank_name = '工商银行' where chr_id = 'P10-AC'");
		// Removes the row an earlier run fetched, so this run stores it again.
		BankBusinessData.DAO.executeBySql("delete from untax_nosource where chr_id = 'P10-NSB1'");
		IBS_SocketInterface socket = (IBS_SocketInterface) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml").getBean("UnTax.SocketInterface_Service");
		// The file sits in the folder of bank code 102 inside bank.socket.dir; its one row ends in
		// amount 300, which lists as checkmoney 300.0.
		File dir = Files.createTempDirectory("bank-nosource").toFile();
		new File(dir, "cib/102").mkdirs();
		Files.write(new File(dir, "cib/102/incoming.txt").toPath(), ("P10-NSB1|P10何一|建设银行|6217001|财政非税汇缴户|工商银行|6222100|"
				+ BankBusinessData.TODAY + "|柜台|1|现金|300|\n").getBytes(Charset.defaultCharset()));
		String userDir = System.getProperty("user.dir");
		// Binding port 0 makes the OS pick a free port; the socket is closed at once so
		// BankSocketServer can bind the same number.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// user.dir is saved first and, like bank.socket.dir, restored in finally.
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("bank.socket.dir", dir.getPath() + "/cib");
		BankSocketServer server = BankSocketServer.start(port);
		try {
			BankBusinessData.DAO.executeBySql("merge into untax_bk_ip (bank_code, bank_ip, bank_port) key (bank_code) values ('102', '127.0.0.1', '" + port + "')");
			// The reply string is compared whole: it names bank 102 and the day's nosource file.
			assertEquals("0000|202001|102|nosource_" + BankBusinessData.TODAY + ".txt|", socket.reqNoSourceList(BankBusinessData.TODAY));
			assertEquals(300.0, Double.parseDouble(row("P10何一").get("checkmoney").toString()), 0.001);
			assertEquals("P10-AC", row("P10何一").get("receiverid"));
		} finally {
			server.stop();
			System.setProperty("user.dir", userDir);
			System.clearProperty("bank.socket.dir");
			BankBusinessData.DAO.executeBySql("merge into untax_bk_ip (bank_code, bank_ip, bank_port) key (bank_code) values ('102', '127.0.0.1', '6000')");
		}
	}
}
