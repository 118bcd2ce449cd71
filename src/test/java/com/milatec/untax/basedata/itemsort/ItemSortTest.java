/*
 * Tests item sorts through the ItemSort service bean: two top-level sorts and a child under the
 * first are created, the child is moved to the second sort, and then it is deleted. The test
 * checks the old and new parents' is_leaf flags after the move, and that a deleted sort is still
 * found by id but is missing from the full list.
 */
package com.milatec.untax.basedata.itemsort;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.itemsort.ibs.IBS_ItemSort;

import java.util.List;

import org.junit.Test;

/** Item sorts through ItemSort_Conf.xml and BS_ItemSort_BO, as UI_ItemSort_New / _Modify use them. */
public class ItemSortTest {

	private final IBS_ItemSort bo = (IBS_ItemSort) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/itemsort/conf/ItemSort_Conf.xml")
			.getBean("UnTax.ItemSort_Service");

	/**
	 * Top-level sorts pass a null parentid and an empty parent code; a child's code, such as
	 * 901001, is its parent's code 901 followed by 001.
	 */
	private XMLData sort(String id, String code, String name, String parentId, String parentCode) throws Exception {
		XMLData d = new XMLData();
		d.put("chr_id", id);
		d.put("chr_code", code);
		d.put("chr_name", name);
		d.put("parentid", parentId);
		d.put("enabled", "1");
		d.put("ParentCode", parentCode);
		bo.createUntaxItemSort(d);
		return d;
	}

	private XMLData byId(String id) throws Exception {
		// get(0) throws when no row exists, so a lookup after deletion shows the deleted row is
		// still returned.
		return (XMLData) bo.findItemSortByChrId(id).get(0);
	}

	@Test
	public void addChildMoveAndDelete() throws Exception {
		sort("P03-T-S1", "901", "P03-专项收入", null, "");
		sort("P03-T-S2", "902", "P03-国有资源有偿使用收入", null, "");
		sort("P03-T-S11", "901001", "P03-排污费收入", "P03-T-S1", "901");
		assertEquals("0", byId("P03-T-S1").get("is_leaf"));
		assertEquals("1", byId("P03-T-S11").get("level_num"));
		assertEquals("P03-T-S1", byId("P03-T-S11").get("parent_id"));

		// Both the old and the new parent code are passed, along with the new code 902001, which
		// takes the new parent's prefix.
		XMLData move = byId("P03-T-S11");
		move.put("chr_code", "902001");
		move.put("parentid", "P03-T-S2");
		move.put("oldParentCode", "901");
		move.put("newParentCode", "902");
		bo.updateUntaxItemSort(move);
		// Moving the only child away is expected to make the old parent a leaf again and the new
		// one not.
		assertEquals("1", byId("P03-T-S1").get("is_leaf"));
		assertEquals("0", byId("P03-T-S2").get("is_leaf"));

		bo.deleteUnTaxItemSort(byId("P03-T-S11"));
		assertEquals("1", byId("P03-T-S11").get("is_deleted"));
		List all = bo.findAllUnTaxItemSorts();
		for (int i = 0; i < all.size(); i++)
			assertEquals("a deleted sort is not listed", false, "P03-T-S11".equals(((XMLData) all.get(i)).get("chr_id")));
	}
}
