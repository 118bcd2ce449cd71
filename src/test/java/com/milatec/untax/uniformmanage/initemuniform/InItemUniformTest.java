/*
 * Saves the upper and lower shares of the checked income items and reads them back per item. The
 * save map carries the item list, the level list with share values, and two mode flags. A second
 * save with fewer items and levels replaces the shares only of the items it names. The item that
 * is left out keeps its two shares.
 */
package com.milatec.untax.uniformmanage.initemuniform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.uniformmanage.initemuniform.ibs.IBS_InItemUniform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The uniform upper/lower share of income items, as UI_InItemUniform_Main saves and shows it. */
public class InItemUniformTest {

	private final IBS_InItemUniform bo = (IBS_InItemUniform) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/uniformmanage/initemuniform/conf/InItemUniform_Conf.xml")
			.getBean("UnTax.InItemUniform_Service");

	/**
	 * Builds the two-entry rows used for both the item list and the level list.
	 */
	private XMLData row(String key, String value, String key2, String value2) {
		XMLData d = new XMLData();
		d.put(key, value);
		d.put(key2, value2);
		return d;
	}

	@Test
	public void sharesOfTheCheckedItemsReplaceTheirOldOnes() throws Exception {
		// The database must already hold at least two income items.
		assertTrue(bo.qryInItemdata().size() >= 2);
		List items = new ArrayList();
		items.add(row("chr_id", "P03-IT01", "chr_code", "9001"));
		items.add(row("chr_id", "P03-IT02", "chr_code", "9002"));
		List levels = new ArrayList();
		levels.add(row("td_allot_id", "P03-TD01", "value", "0.3"));
		levels.add(row("td_allot_id", "P03-TD02", "value", "0.7"));
		XMLData save = new XMLData();
		save.put("itmlist", items);
		save.put("level_list", levels);
		save.put("is_auto", "1");
		save.put("div_mode", "1");
		assertTrue(bo.saveInItemUniform(save));
		// Two levels, 0.3 and 0.7, were saved, so the item shows two share rows.
		assertEquals(2, bo.qrySetUpDownData("P03-IT02").size());

		// save holds these same list objects, so the changes made here reach the second save. It
		// sends one item with one level, and the 0.3 share becomes 1.
		levels.remove(1);
		((XMLData) levels.get(0)).put("value", "1");
		items.remove(1);
		bo.saveInItemUniform(save);
		List shown = bo.qrySetUpDownData("P03-IT01");
		assertEquals(1, shown.size());
		assertEquals("省级", ((XMLData) shown.get(0)).get("chr_name"));
		assertEquals("1", ((XMLData) shown.get(0)).get("value"));
		assertEquals("the other item keeps its shares", 2, bo.qrySetUpDownData("P03-IT02").size());
	}
}
