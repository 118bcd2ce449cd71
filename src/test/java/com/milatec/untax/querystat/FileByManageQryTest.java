/*
 * Checks the file query service against rows written straight into untax_filebymanage. The merge
 * statements are keyed by chr_id, so a rerun replaces the seeded rows instead of adding copies.
 * The service's list method returns the total count at index 0 and the page rows at index 1. The
 * shared helper keeps only the rows.
 */
package com.milatec.untax.querystat;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.BillPrintData;
import com.milatec.untax.querystat.filebymanageqry.ibs.IBS_FileByManageQry;

import java.util.List;

import org.junit.Test;

/** The file query through the bean file and BO of UI_FileByManageQry_Main: code, type, key word and date filters. */
public class FileByManageQryTest {

	/**
	 * Adds page 1 of up to 20 rows to the given key/value pairs and returns only the row list at
	 * index 1, dropping the count.
	 */
	private List page(IBS_FileByManageQry bo, String[] where) throws Exception {
		XMLData w = BillPrintData.data(where);
		w.put("pageIndex", "1");
		w.put("pageRows", "20");
		return (List) bo.getFileByManageQryList(w).get(1);
	}

	@Test
	public void filtersFiles() throws Exception {
		BillPrintData.DAO.executeBySql("merge into untax_filebymanage (chr_id, chr_code, chr_name, chr_title, chr_type, chr_key, sh_date, si_date, is_deleted)"
				+ " key (chr_id) values ('P04F1', 'P04-F01', '收费文件', '关于收费的通知', '0', '收费 标准', '2026-01-05', '2026-01-10', 0)");
		BillPrintData.DAO.executeBySql("merge into untax_filebymanage (chr_id, chr_code, chr_name, chr_title, chr_type, chr_key, sh_date, si_date, is_deleted)"
				+ " key (chr_id) values ('P04F2', 'P04-F02', '银行文件', '关于代收的通知', '1', '代收', '2026-02-05', '2026-02-10', 0)");
		IBS_FileByManageQry bo = (IBS_FileByManageQry) BeanFactoryUtil
				.getSpringBeanFactory("com/milatec/untax/querystat/filebymanageqry/conf/FileByManageQry_Conf.xml").getBean("UnTax.FileByManageQry_Service");
		// With type 3 both files come back, though one is stored as type 0 and the other as type
		// 1.
		assertEquals(2, page(bo, new String[] { "chr_code", "P04-F", "chr_type", "3" }).size());
		List bank = page(bo, new String[] { "chr_code", "P04-F", "chr_type", "1" });
		assertEquals(1, bank.size());
		// The list shows the type by its name rather than by the stored code 1.
		assertEquals("银行文件", ((XMLData) bank.get(0)).get("chr_type"));
		// The key word 标准 is found inside the first file's stored key '收费 标准'. The second file's
		// key 代收 does not contain it.
		assertEquals("P04F1", ((XMLData) page(bo, new String[] { "chr_code", "P04-F", "chr_key", "标准" }).get(0)).get("chr_id"));
		// The window from 2026-02-01 to 2026-02-28 covers the second file's sh_date 2026-02-05 but
		// not the first file's 2026-01-05.
		assertEquals("P04F2", ((XMLData) page(bo, new String[] { "chr_code", "P04-F", "Sh_date", "2026-02-01", "Sh_enddate", "2026-02-28" }).get(0)).get("chr_id"));
		// Both filters apply together. The second file's si_date of 2026-02-10 falls in February,
		// but neither file's name contains P04F1, so nothing is listed.
		assertEquals(0, page(bo, new String[] { "chr_name", "P04F1", "Si_date", "2026-02-01", "Si_enddate", "2026-02-28" }).size());
	}

	@Test
	public void secondPageHoldsTheNextFile() throws Exception {
		BillPrintData.DAO.executeBySql("merge into untax_filebymanage (chr_id, chr_code, chr_name, chr_type, is_deleted) key (chr_id) values ('P04G1', 'P04-G01', '文件一', '0', 0)");
		BillPrintData.DAO.executeBySql("merge into untax_filebymanage (chr_id, chr_code, chr_name, chr_type, is_deleted) key (chr_id) values ('P04G2', 'P04-G02', '文件二', '0', 0)");
		IBS_FileByManageQry bo = (IBS_FileByManageQry) BeanFactoryUtil
				.getSpringBeanFactory("com/milatec/untax/querystat/filebymanageqry/conf/FileByManageQry_Conf.xml").getBean("UnTax.FileByManageQry_Service");
		// Two files share the code prefix P04-G. With one row per page, page 2 holds one file
		// while the count stays 2.
		List second = bo.getFileByManageQryList(BillPrintData.data(new String[] { "chr_code", "P04-G", "pageIndex", "2", "pageRows", "1" }));
		assertEquals("the total counts both pages", "2", second.get(0));
		assertEquals(1, ((List) second.get(1)).size());
	}
}
