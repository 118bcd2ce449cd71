/*
 * Forwards item-category calls to an IBS_ItemSort service obtained from a Spring bean factory. The
 * constructor looks up the bean UnTax.ItemSort_Service from ItemSort_Conf.xml, so each instance
 * has its service before any method runs. The listing method catches failures and returns null,
 * while the create, update and delete methods pass exceptions on to the caller.
 */
package com.milatec.untax.basedata.itemsort.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.itemsort.ibs.IBS_ItemSort;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class ItemSort_Operation {

	private IBS_ItemSort itemSortService = null;

	public ItemSort_Operation() {
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/basedata/itemsort/conf/ItemSort_Conf.xml");
		// The cast throws ClassCastException if the configured bean does not implement
		// IBS_ItemSort.
		itemSortService = (IBS_ItemSort) factory
				.getBean("UnTax.ItemSort_Service");
	}

	public List findAllUnTaxItemSorts() {
		try {
			return itemSortService.findAllUnTaxItemSorts();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the service threw, so callers must be ready for a null list rather
		// than an exception.
		return null;
	}

	public void createUntaxItemSort(XMLData xmldata) throws Exception {
		itemSortService.createUntaxItemSort(xmldata);
	}

	public void updateUntaxItemSort(XMLData xmldata) throws Exception {
		itemSortService.updateUntaxItemSort(xmldata);
	}

	public void deleteUnTaxItemSort(XMLData xmldata) throws Exception {
		itemSortService.deleteUnTaxItemSort(xmldata);
	}

	/**
	 * 根据chr_id查找数据
	 */
	public List findItemSortByChrId(String chr_id) throws Exception {
		// If the lookup throws, the exception is printed and rethrown.
		List list = null;
		try {
			list = itemSortService.findItemSortByChrId(chr_id);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return list;
	}

}
