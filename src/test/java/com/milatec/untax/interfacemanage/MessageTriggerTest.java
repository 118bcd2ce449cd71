/*
 * Writes two GBK files from a sender with no bank mapping into a folder named for the current year
 * under the download folder. It then starts MessageTrigger with a short download interval and
 * polls the parse-error table until both files appear. It also checks the error text, that a
 * handled file was moved into done/, and that no auto-check thread was started.
 */
package com.milatec.untax.interfacemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.MessageTrigger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The servlet MessageTrigger starts the data exchange timer (server bean UnTax.DataExchangeTimer):
 * its download job fetches the files waiting at the exchange centre and parses them; a file from
 * an unknown sender is recorded as a parse error. The auto-check timer stays off while
 * untax_automatic_chkdiv is not 1.
 */
public class MessageTriggerTest {

	@Test
	public void downloadJobFetchesAndRecordsFiles() throws Exception {
		File down = Files.createTempDirectory("interface-down").toFile();
		System.setProperty("exchange.download.dir", down.getPath());
		GeneralDAO dao = new GeneralDAO();
		dao.executeBySql("merge into sys_userpara (chr_code, chr_value) key (chr_code) values ('untax_exchange_path', '"
				+ new File(System.getProperty("java.io.tmpdir"), "interface-exchange").getPath() + "')");
		// The files must sit in a subfolder named for the current four-digit year under the
		// download folder.
		File year = new File(down, new java.text.SimpleDateFormat("yyyy").format(new java.util.Date()));
		year.mkdirs();
		String[] names = { "P11NOBANK_820201_1.xml", "P11NOBANK_820201_2.xml" };
		for (int i = 0; i < names.length; i++)
			Files.write(new File(year, names[i]).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?><root><header>"
					+ "<sender>P11NOBANK</sender><dataType>820201</dataType></header><body><object><record>"
					+ "<field name=\"chr_id\">P11-C" + i + "</field></record></object></body></root>").getBytes("GBK"));

		// The static interval is set before init so the timer it starts uses the short value.
		GlobalPara.EXC_DOWNLOAD_INTEVAL = 5;
		new MessageTrigger().init();
		List rows = null;
		// The job runs on another thread, so the table is polled up to 100 times with 100 ms
		// sleeps, about ten seconds in all.
		for (int t = 0; t < 100; t++) {
			rows = dao.findBySql("select data_url, err_text from untax_exc_fileparse_err where data_url like '%P11NOBANK%' order by data_url");
			if (rows.size() == 2)
				break;
			Thread.sleep(100);
		}
		assertEquals(2, rows.size());
		// Sorted by data_url, row 0 is the _1 file; its error text must mention the bank number.
		assertTrue(rows.toString(), ((XMLData) rows.get(0)).get("err_text").toString().contains("银行号"));
		assertTrue(new File(year, "done/" + names[1]).isFile());
		// Checks by thread name that the auto-check job did not start.
		assertTrue(!threadRunning("autocheckcollect"));
		System.clearProperty("exchange.download.dir");
	}

	static boolean threadRunning(String name) {
		// The array is sized above activeCount because enumerate silently drops threads that do
		// not fit, and the count can grow between the two calls.
		Thread[] all = new Thread[Thread.activeCount() + 10];
		int n = Thread.enumerate(all);
		for (int i = 0; i < n; i++)
			if (name.equals(all[i].getName()))
				return true;
		return false;
	}
}
