/*
 * Declares the bank-collection service that the edit dialog relies on. It looks up payment notices
 * and their detail rows, returns their verify numbers, and sets or erases a collection flag on a
 * notice. Its methods pass XMLData maps or lists, and each may throw.
 */
package com.milatec.untax.bankbusiness.bankgathering.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankGathering {
	List getCollectionList(XMLData xmlFlag) throws Exception ;
	
	List getDetailList(String field_Main_Id) throws Exception ;
	
	void setCollectionFlag(XMLData xmlFlag) throws Exception ;
	
    public XMLData getTask(XMLData xmlData)throws Exception;
    
    String getAllVerify_No(XMLData xmlFlag) throws Exception;
    
    public String getButtonIDByCodeAndMID(String loginNO, String menuID);
    
    List BankSendToUntax_Erase(XMLData xmlData) throws Exception;
    
	/**
	 * 本方法用于获取银行编号。
	 */
	String getBankCode();
	
	/**
	 * 插入验证信息到DB中
	 * @param args
	 * @throws Exception
	 */
	public void InsertInfoInformDispose(List args) throws Exception;
	
	
	/**
	 * @param xmlFlag
	 * @throws Exception
	 */
	public void eraseCollectionFlag(XMLData xmlFlag) throws Exception ;
	
	public void addGathering(XMLData xml) throws Exception ;
	
}
