/*
 * Runs the bank send job against three check-history rows for bank 102 and checks both the sent
 * flags and the file that was written. The upload folder and exchange path both point at a fresh
 * temp folder, so the only file under bk_send is this run's. One row is seeded as already sent;
 * the test expects one 820291 file holding only the two unsent keys, and every row marked sent.
 */
package com.milatec.untax.interfacemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.util.DataExchangeBO;
import com.milatec.untax.util.DateTimeUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The bank's send timer (820291, server bean UnTax.DataExchangeTimer_Service): check-history rows of a
 * type other than 820211 go out with an empty key, which selects every unsent row of that type and bank.
 */
public class ExcBankSendTest {

	@Test
	public void checkHistoryOfOtherTypesIsSent() throws Exception {
		File dir = Files.createTempDirectory("interface-banksend").toFile();
		System.setProperty("exchange.upload.dir", dir.getPath());
		GeneralDAO dao = new GeneralDAO();
		dao.executeBySql("merge into sys_userpara (chr_code, chr_value) key (chr_code) values ('untax_exchange_path', '" + dir.getPath() + "')");
		// P11-CH0 has is_send 1 and must stay out of the file; P11-CH1 and P11-CH2 have is_send 0.
		dao.executeBySql("insert into bank_checkhistory (opera_code, key_id1, info_flag, typeflag, bank_code, is_send) values ('820201', 'P11-CH0', 0, 2, '102', 1),"
				+ " ('820201', 'P11-CH1', 0, 2, '102', 0), ('820201', 'P11-CH2', 0, 2, '102', 0)");

		DataExchangeBO job = (DataExchangeBO) SessionUtil.getServerBean("UnTax.DataExchangeTimer_Service");
		job.setBankInterface();
		job.ExcBankSend();
		assertEquals(0, dao.findBySql("select 1 from bank_checkhistory where key_id1 like 'P11-CH%' and is_send = 0").size());
		// Files are grouped by the date string from getNowStrDate. listFiles returns null when
		// that folder does not exist, hence the null check.
		File[] sent = new File(dir, "bk_send/" + DateTimeUtils.getNowStrDate()).listFiles();
		assertTrue(sent != null && sent.length == 1 && sent[0].getName().contains("_820291_"));
		// The file is decoded as GBK, the encoding used across this interface.
		String text = new String(Files.readAllBytes(sent[0].toPath()), "GBK");
		assertTrue(text.contains("P11-CH1") && text.contains("P11-CH2"));
		assertFalse("a row sent in an earlier batch is not sent again", text.contains("P11-CH0"));
		System.clearProperty("exchange.upload.dir");
	}
}
