/*
 * Declares paged lookups between collecting units and income items, and the fetch of the units
 * available to a user.
 */
package com.milatec.untax.search.baseinfo.ibs;

import java.util.List;

public interface IBS_UnitItemSelect {
	
	/**
	 * 根据选择的收入项目查询执收单位
	 */
	public List findUnitbyItem(int pageIndex, int pageRows,List ItemId)throws  Exception;
	
	/**
	 * 根据选择的执收单位查询收入项目
	 */
	public List findItembyUnit(int pageIndex, int pageRows,List unitId)throws  Exception;
	
	/**
	 * 得到执收单位用于界面显示
	 */
	public List findIenByUserID(String UserId)throws  Exception;
	

}
