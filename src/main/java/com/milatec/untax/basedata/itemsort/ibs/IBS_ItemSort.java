/*
 * Declares the item-category service contract: list all categories, create, update and delete from
 * an XMLData record, and look up by a chr_id string, returning List results; every method may
 * throw Exception.
 */
package com.milatec.untax.basedata.itemsort.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_ItemSort {
	/**
	 * 查找全部项目类别
	 */
	public List findAllUnTaxItemSorts() throws Exception;
	/**
	 * 创建项目类别信息
	 */
	public void createUntaxItemSort(XMLData xmldata) throws Exception;
	/**
	 * 更新项目类别信息
	 */
	public void updateUntaxItemSort(XMLData xmldata) throws Exception;
	/**
	 * 删除项目类别信息
	 */
	public void deleteUnTaxItemSort(XMLData xmldata) throws Exception;
	/**
	 * 根据项目类别ID，查找项目类别
	 */
	public List findItemSortByChrId(String chrId) throws Exception;
}
