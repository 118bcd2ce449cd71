/*
 * Declares the bank-reconciliation service: it queries collection records by criteria, lists a
 * record's details by main id, sets and clears the witness flag, resolves toolbar button ids, and
 * runs and checks one day's reconciliation.
 */
package com.milatec.untax.bankbusiness.bankcheckaccount.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankCheckAccount {
	
	//获取主表信息
	public List getCollectionList(XMLData xmlWhere) throws Exception;
	
	//获取明细信息
	public List getDetailList(String main_id) throws Exception;
	
	//设置见证标志
	public void setCollectionFlag(XMLData xmlData) throws Exception;
	
	//取消见证标志
	public void eraseCollectionFlag(XMLData xmlData) throws Exception;
		
	/**
	 * Maps a button business code within a module to the id its toolbar control is registered
	 * under, so callers can look the button up.
	 */
	public String getButtonIDByCodeAndMID(String sBtnCode, String sModuleID);
	
	//银行对账
	public void checkAccount(String date) throws Exception;

    //判断当天是否对账成功
    public boolean ischeckok(String date)throws Exception;
}
