/*
 * Runs the bill price service from its bean file through add, paged query, edit and delete, and
 * checks that an apostrophe in a name is stored as typed. The page helper builds the map the
 * service reads, holding a name filter plus a page number and a page size. Each test's names share
 * a suffix or word, so its queries find only its own rows.
 */
package com.milatec.untax.billbaseinfo;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrice;

import java.util.List;

import org.junit.Test;

/** Bill prices through the bean file and BO that UI_BillPrice_Main uses. */
public class BillPriceTest {

	private final IBS_BillPrice bo = (IBS_BillPrice) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillPrice_Conf.xml")
			.getBean("UnTax.BillPrice_Service");

	private XMLData price(String id, String name, String price) {
		XMLData data = new XMLData();
		data.put("id", id);
		data.put("name", name);
		data.put("price", price);
		data.put("remark", "");
		return data;
	}

	/**
	 * Condition carries the name filter. pageIndex and pageRows are put in as strings, with page 1
	 * as the first page.
	 */
	private List page(String name, int pageIndex, int pageRows) throws Exception {
		XMLData where = new XMLData();
		where.put("Condition", name);
		where.put("pageIndex", "" + pageIndex);
		where.put("pageRows", "" + pageRows);
		return bo.getBillPriceList(where);
	}

	@Test
	public void addEditDeleteQueryAndPage() throws Exception {
		bo.Add(price("P01", "印制单价（价表）", "0.25"));
		bo.Add(price("P02", "发放单价（价表）", "0.5"));
		bo.Add(price("P03", "入库单价（价表）", "1"));
		List found = page("（价表）", 1, 2);
		assertEquals(2, found.size());
		// Three names share the suffix, so page 1 of 2 rows holds two rows and page 2 holds the
		// third. Each row carries the total match count, 3, in countnum.
		assertEquals("3", ((XMLData) found.get(0)).get("countnum"));
		assertEquals(1, page("（价表）", 2, 2).size());

		XMLData row = (XMLData) page("印制单价（价表）", 1, 10).get(0);
		XMLData edit = price("P01", "印制单价（新）", "0.3");
		// Mod finds the record by the chr_id copied from the listed row, not by the id P01 given
		// at add.
		edit.put("chr_id", row.get("chr_id"));
		bo.Mod(edit);
		row = (XMLData) page("印制单价（新）", 1, 10).get(0);
		assertEquals("印制单价（新）", row.get("chr_name"));
		assertEquals("0.3", row.get("price"));

		bo.Del(row);
		// After Del, which gets the row as listed, a search for the new name returns no rows.
		assertEquals(0, page("印制单价（新）", 1, 10).size());
	}

	@Test
	public void anApostropheIsStoredAsTyped() throws Exception {
		bo.Add(price("P04", "Children's price", "2"));
		// The search condition holds the apostrophe as well, so both the stored value and the
		// filter keep it.
		assertEquals("Children's price", ((XMLData) page("Children's", 1, 10).get(0)).get("chr_name"));
	}
}
