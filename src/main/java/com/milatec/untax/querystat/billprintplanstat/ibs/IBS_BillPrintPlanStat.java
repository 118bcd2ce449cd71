/*
 * Declares the service that returns bill print plan statistics for query conditions.
 */
package com.milatec.untax.querystat.billprintplanstat.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillPrintPlanStat {

	List getBillPrintPlanStatList(XMLData xmlCondition) throws Exception;
	// 业务处理函数 in parameter:xmlCondition
	
}
