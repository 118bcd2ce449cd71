/*
 * Declares the service calls the bank-gathering screens reach through a Spring bean: querying
 * notice and detail lists, reading bill-length settings, looking up toolbar button ids, and
 * cheque, gathering and confirm actions.
 */
package com.milatec.untax.bankbusiness.newbankgathering.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_NewBankGathering {
	public List getCollectionList(XMLData queryTerm)
	throws Exception;
	public List getDetailList(String main_id)
	throws Exception;
	//得到票据长度
	public List getBillLength()
	throws Exception;
	//支票登记
	public void addChequeBookin(XMLData queryTerm)throws Exception;
	//更新到实收
	public void addGathering(XMLData queryTerm)throws Exception;
	//得到当前模块按钮id
	public String getButtonIDByCodeAndMID(String buttonCode,String sModuleID);
	//确认
	public void GatherConfirm(List list)throws Exception;
}
