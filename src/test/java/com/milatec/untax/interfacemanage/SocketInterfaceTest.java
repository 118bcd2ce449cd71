/*
 * Starts a stub bank socket server on a free port and points the user's bank address at it. It
 * pays two collections through SocketInterface.endCollection, then feeds part of the stub's ledger
 * to checkAccount and reads the rows it books. The finally block stops the stub, restores user.dir
 * and the bank.socket.dir property, and puts back any earlier address row. The other two tests
 * check that Client reads a reply split over two writes and that Util builds the four-hex-digit
 * length head.
 */
package com.milatec.untax.interfacemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.stub.bank.BankSocketServer;
import com.milatec.untax.util.Client;
import com.milatec.untax.util.SocketInterface;
import com.milatec.untax.util.Util;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** SocketInterface sends the signed-in user's payments to its bank's host (Client over a socket). */
public class SocketInterfaceTest {

	@Test
	public void payTwo() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		SocketInterface si = new SocketInterface();
		si.setDao(dao);
		// An empty bank code means the signed-in user has no bank. The test then maps enterprise
		// P11-IEN1 to bank P11-BK and user 1001 to that enterprise, and looks the code up again.
		String bank = si.getuserbankcode();
		if (bank.equals("")) {
			dao.executeBySql("merge into untax_exc_banktoien (chr_id, ien_id, bank_code) key (chr_id) values ('P11-EB', 'P11-IEN1', 'P11-BK')");
			dao.executeBySql("merge into untax_ienusermanage (chr_id, ien_id, user_id) key (chr_id) values ('P11-IU', 'P11-IEN1', '1001')");
			bank = si.getuserbankcode();
		}
		// The existing address is saved so the finally block can restore it.
		List old = dao.findBySql("select bank_ip, bank_port from untax_bk_ip where bank_code='" + bank + "'");
		File dir = Files.createTempDirectory("interface-run").toFile();
		String userDir = System.getProperty("user.dir");
		// user.dir is moved to the temp folder for the run, and bank.socket.dir gives the stub its
		// folder, where it writes cib/<bank>/ledger.txt.
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("bank.socket.dir", dir.getPath() + "/cib");
		// Binding to port 0 yields a free port, which is released again before the stub binds it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		BankSocketServer server = BankSocketServer.start(port);
		try {
			dao.executeBySql("merge into untax_bk_ip (bank_code, bank_ip, bank_port) key (bank_code) values ('" + bank + "', '127.0.0.1', '" + port + "')");
			dao.executeBySql("merge into untax_billname (chr_id, chr_code, chr_name, is_deleted) key (chr_id) values ('P11-BN', 'P11', '缴款书', 0)");
			dao.executeBySql("merge into ele_untaxpaymode (chr_id, chr_code, chr_name, is_cash) key (chr_id) values ('P11-PM', 'P11', '现金', '1')");
			XMLData form = new XMLData();
			form.put("bill_no", "");
			form.put("enrol", "");
			for (int i = 1; i <= 2; i++) {
				dao.executeBySql("merge into untax_collection (chr_id, set_year, rg_code, billtype_id, bill_no, pm_id, payer, receiver, receiverbank,"
						+ " receiveraccount, incomestatus, is_deleted) key (chr_id) values ('P11-COL" + i + "', 2026, '000000', 'P11-BN', '0000" + i
						+ "', 'P11-PM', '张三', '执收单位', '示例银行', '6220002', '1', 0)");
				dao.executeBySql("merge into untax_collectiondetail (chr_id, main_id, chargemoney) key (chr_id) values ('P11-CD" + i
						+ "', 'P11-COL" + i + "', " + (i * 100) + ")");
				// Expected answer for i = 1: 0000|201001|<bank>|000000P1100001|ok|, the serial
				// being rg_code 000000, bill type code P11 and bill_no 00001.
				assertEquals("0000|201001|" + bank + "|000000P110000" + i + "|ok|", si.endCollection("P11-COL" + i, form));
			}
			String ledger = new String(Files.readAllBytes(new File(dir, "cib/" + bank + "/ledger.txt").toPath()));
			// The ledger records each serial with its amount, i * 100, and payer.
			assertTrue(ledger, ledger.contains("000000P1100001|100|张三|") && ledger.contains("000000P1100002|200|张三|"));
			// the day's check file names both payments: each is booked into bankcheck_return with its sum and bill type
			dao.executeBySql("delete from bankcheck_return where collect_id like 'P11-COL%'");
			// The ninth |-separated field of the ledger text is passed to checkAccount.
			si.checkAccount(ledger.split("\\|")[8]);
			List back = dao.findBySql("select chargemoney, billtype_code from bankcheck_return where collect_id like 'P11-COL%' order by collect_id");
			assertEquals(2, back.size());
			// Row 1 is P11-COL2, booked with 200 and bill type code P11.
			assertEquals(200, Double.parseDouble(String.valueOf(((XMLData) back.get(1)).get("chargemoney"))), 0.001);
			assertEquals("P11", ((XMLData) back.get(1)).get("billtype_code"));
			try {
				// An unknown collection id must throw with the "bill not found" message.
				si.endCollection("P11-NONE", form);
				fail();
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains("未找到当前缴款书信息"));
			}
		} finally {
			server.stop();
			System.setProperty("user.dir", userDir);
			System.clearProperty("bank.socket.dir");
			// The test's address row is always deleted; the earlier one is reinserted only if
			// there was one.
			dao.executeBySql("delete from untax_bk_ip where bank_code='" + bank + "'");
			if (old.size() > 0)
				dao.executeBySql("insert into untax_bk_ip (bank_code, bank_ip, bank_port) values ('" + bank + "', '"
						+ ((XMLData) old.get(0)).get("bank_ip") + "', '" + ((XMLData) old.get(0)).get("bank_port") + "')");
		}
	}

	/** A bank answer that reaches the client in two TCP segments is read whole. */
	@Test
	public void answerInTwoSegments() throws Exception {
		final ServerSocket bank = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = bank.accept();
					// Reads the request once, at most 64 bytes, before answering.
					s.getInputStream().read(new byte[64]);
					OutputStream out = s.getOutputStream();
					// The head 0013 is hex for 19, the length of the two parts that follow
					// combined. The 300 ms pause makes the second part arrive separately, and the
					// client must return both parts joined without the head.
					out.write("00130000|201001|".getBytes("US-ASCII"));
					out.flush();
					Thread.sleep(300);
					out.write("P11|ok|".getBytes("US-ASCII"));
					out.flush();
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		try {
			// Request head 000F is 15: the 11 characters of 201001|P11| plus 4.
			assertEquals("0000|201001|P11|ok|", new Client("127.0.0.1", bank.getLocalPort()).Trade("000F201001|P11|"));
		} finally {
			bank.close();
		}
	}

	/** The length head of a request is four hex digits (its byte length plus 4), short or long. */
	@Test
	public void lengthHeadIsFourHexDigits() {
		// The result is the argument plus 4 as four uppercase hex digits: 5 gives 9 (0009), 200
		// gives 204 (00CC), 5000 gives 5004 (138C).
		assertEquals("0009", Util.intToHexString(5));
		assertEquals("00CC", Util.intToHexString(200));
		assertEquals("138C", Util.intToHexString(5000));
	}
}
