/*
 * Declares the service operations for late-entered bank payment bills, each taking or returning
 * XMLData records or lists. The edit dialog uses getCollectionList, getDetailList, SaveDb and
 * confirm to load a bill header and its detail rows, save them and confirm payment.
 */
package com.milatec.untax.bankbusiness.banklategathering.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankLateGathering {
	/**
	 * The returned string is kept by the edit dialog as the record's main id, so later saves and
	 * confirmations refer to the same record.
	 */
	public String SaveDb(XMLData xmlMain,List lstData)throws Exception;
    public List getCollectionList(XMLData xmlDb) throws Exception;
    public List getDetailList(String mainId) throws Exception;
    public void setCollectionFlag(XMLData xmlDb) throws Exception;
    public void eraseCollectionFlag(XMLData xmlDb) throws Exception;
    public XMLData getTask(XMLData xmlDb)throws Exception;
    public void PrintCollect(XMLData xmlDb) throws  Exception;
    public void EraseList(XMLData xmlDb) throws Exception;
    public void CancelEraseList(XMLData xmlDb) throws Exception;
    public void ReturnList(XMLData xmlDb) throws Exception;
    public void CancelReturnList(XMLData xmlDb) throws Exception;
    public String getAllVerify_No(XMLData xmlDb) throws Exception;
    public String getButtonIDByCodeAndMID(String code, String mid);
    public void confirm(XMLData xmlMain,List lstData) throws Exception;
    public void addGathering(XMLData xmlDb) throws Exception;
}
