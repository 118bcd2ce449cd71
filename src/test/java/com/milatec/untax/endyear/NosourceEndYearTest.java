/*
 * Drives the no-source year-end service from its own bean file. The test seeds three
 * untax_nosource rows, then lists them through getNosourceList with paging and filter keys in an
 * XMLData map. It finally checks that the carry-over is reported as done. The seed rows are
 * deleted by id prefix first, so a rerun starts from the same three.
 */
package com.milatec.untax.endyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.endyear.ibs.IBS_NosourceEndYear;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;

/** No-source year end through the bean file and BO that UI_NosourceEndYear_Main uses. */
public class NosourceEndYearTest {

	private final BeanFactory factory = BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/endyear/conf/NosourceEndYear_Conf.xml");
	private final IBS_NosourceEndYear bo = (IBS_NosourceEndYear) factory.getBean("UnTax.NosourceEndYear_Service");
	private final GeneralDAO dao = (GeneralDAO) factory.getBean("generalDAO");

	@Test
	public void listsLastYearRowsThroughTheLinkAndCarriesOverOnce() throws Exception {
		// Delete and then insert, rather than merge, keeps the seed at exactly three rows,
		// whatever earlier runs left.
		dao.executeBySql("delete from untax_nosource where chr_id like 'P14-NS%'");
		dao.executeBySql("insert into untax_nosource (chr_id, payer, checkmoney, eventtime, receiverid, is_collect) values ('P14-NS1', 'P14-甲公司', 120.5, '2026-12-01 10:00:00', 'EN001', 0)");
		dao.executeBySql("insert into untax_nosource (chr_id, payer, checkmoney, eventtime, receiverid, is_collect) values ('P14-NS2', 'P14-乙公司', 80, '2026-12-02 09:00:00', 'EN002', 0)");
		// P14-NS3 has is_collect 1, and the list is expected to leave it out.
		dao.executeBySql("insert into untax_nosource (chr_id, payer, checkmoney, eventtime, receiverid, is_collect) values ('P14-NS3', 'P14-丙公司', 10, '2026-12-02 11:00:00', 'EN002', 1)");

		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("is_balance", "0");
		where.put("payer", "P14-");
		// The keys of the map are the query conditions: page 1 of up to 50 rows, and payer P14- so
		// that only the seeded rows match.
		List rows = bo.getNosourceList(where);
		assertEquals("collected rows are left out", 2, rows.size());
		// P14-NS2 is expected first, and countnum on a row carries the number of matching rows, 2
		// here.
		assertEquals("P14-NS2", ((XMLData) rows.get(0)).get("nosource_id"));
		assertEquals("2", ((XMLData) rows.get(0)).get("countnum").toString());

		where.put("bgndate", "2026-12-02");
		where.put("enddate", "2026-12-31");
		where.put("receiverid", "EN002");
		// The date range and receiver EN002 leave P14-NS2 (12-02, EN002, not collected). P14-NS3
		// meets both conditions too, but is collected.
		assertEquals(1, bo.getNosourceList(where).size());

		assertTrue("rows in this year's table: the year end is done", bo.isNoSourceDataCarryOver());
	}
}
