/*
 * Wraps the unit and item lookup service: the constructor takes the service bean from its Spring
 * configuration, and each method passes its arguments straight through to that bean.
 */
package com.milatec.untax.search.baseinfo.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.untax.search.baseinfo.ibs.IBS_UnitItemSelect;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UnitItemSelect_Operation {
	/**
	 * Set once in the constructor; if the bean lookup throws, construction itself fails.
	 */
	private IBS_UnitItemSelect unitItemService;
	
	public UnitItemSelect_Operation() {
		BeanFactory bf = BeanFactoryUtil.getBeanFactory("com/milatec/untax/search/baseinfo/conf/UnitItemSelect_Conf.xml");
		unitItemService = (IBS_UnitItemSelect) bf.getBean("UnTax.UnitItemSelect_Service");
	}
	
	/**
	 * 根据选择的收入项目查询执收单位
	 */
	public List findUnitbyItem(int pageIndex, int pageRows,List Item_id)throws  Exception
	{
		// The returned list is built by the service; the calling pages read index 0 as the total
		// count and index 1 as the page rows.
		return unitItemService.findUnitbyItem(pageIndex, pageRows,Item_id);
	}
	
	/**
	 * 根据选择的执收单位查询收入项目
	 */
	public List findItembyUnit(int pageIndex, int pageRows,List unit_id)throws  Exception
	{
		return unitItemService.findItembyUnit(pageIndex, pageRows,unit_id);
	}
	
	/**
	 * 得到执收单位用于界面显示
	 */
	public List findIenByUserID(String userID)throws  Exception
	{
		return unitItemService.findIenByUserID(userID);
	
	}
}
