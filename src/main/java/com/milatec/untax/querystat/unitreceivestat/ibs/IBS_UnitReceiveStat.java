package com.milatec.untax.querystat.unitreceivestat.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * description:单位收入项目查询接口类
 */
public interface IBS_UnitReceiveStat {

	
	/**主表*/
	List getUnitReceiveStatList(XMLData condition)throws Exception;
	
	/**子表，用来显示层数*/
	List getLevel_Num() throws Exception;
}
