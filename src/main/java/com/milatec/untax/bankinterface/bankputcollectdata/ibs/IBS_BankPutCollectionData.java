/*
 * Declares the query contract for bank-sent collection data. It defines header lists filtered by
 * an XMLData condition, detail rows by a header's chr_id, and bill-length information. It also
 * defines three report kinds, each with a header query by condition and a row list by report_id.
 * Every method returns a raw List and may throw Exception.
 */
package com.milatec.untax.bankinterface.bankputcollectdata.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankPutCollectionData {
	
	/*
	 *获取主表数据 
	 */
	public List getCollectionList(XMLData tCondition)throws Exception;
	
	/*
	 * 获取明细表数据
	 */
	public List getDetailList(String chr_id)throws Exception;
	
	/*
	 * 管理码信息
	 */
	public List getBillLength()throws Exception;
	
	
	/*
	 *获取结账报告主表数据 
	 */
	public List getbillendreport(XMLData tBCondition)throws Exception;
	
	
	/*
	 *获取损益报告主表数据 
	 */
	public List getbillinloss(XMLData tBCondition)throws Exception;
	
	/*
	 *获取核销报告主表数据 
	 */
	public List getbilldestroy(XMLData tBCondition)throws Exception;
	
	/*
	 * 获取结账报告列表
	 */
	public List getEndReportList(String report_id)throws Exception;
	
	/*
	 * 获取损益报告列表
	 */
	public List getInLossList(String report_id)throws Exception;
	
	/*
	 * 获取核销报告列表
	 */
	public List getDestroyList(String report_id)throws Exception;
	
}
