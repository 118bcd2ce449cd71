/*
 * Declares a stateless contract for book operations that take an XMLData record or string ids and
 * return raw List, XMLData, String or boolean results; every method declares throws Exception, so
 * callers must catch or propagate it, and the interface fixes no order between calls.
 */
package com.milatec.untax.billreceivebookmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillReceiveBook {
	public void saveReceiveBook(XMLData data) throws Exception;
	/**
	 * The ids list is a raw List, so the element type is not fixed here and implementers and
	 * callers must agree on it.
	 */
	public void audit(List ids,String userName,String unitId,String itemId,String enId,String UserId) throws Exception;
	public List getAllReceiveBook(XMLData data) throws Exception;
	public List getDetailBook(String bookId) throws Exception;
	/**
	 * The same method name appears in IBS_BillReceiveCetificate, where its second parameter is
	 * named userId instead of buttonCode.
	 */
	public String getButtonIDByCodeAndMID(String menuCode, String buttonCode)
	throws Exception ;
	public void updateReceiveBook(String id, String unitId) throws Exception;
	public List getSingleData(String id) throws Exception;
	public void updateSaveBookData(XMLData data) throws Exception;
	public void renewBookData(XMLData data) throws Exception;
	public void reportLossBook(String id) throws Exception;
	public void findLossBook(String id) throws Exception;
	public void erasePrintBook(String id) throws Exception;
	/**
	 * Like unauditBook below, this takes a raw List whose element type the contract leaves open.
	 */
	public void auditBook(List billBook) throws Exception;
	public void unauditBook(List billBook) throws Exception; 
	public void adjustPos(XMLData data) throws Exception;
    /**
     * The boolean is the only argument, so the returned String can differ between calls only
     * through that flag or through state the implementation reads itself.
     */
    public String getEnterpriseSql(boolean isTaxPayer) throws Exception;
	
	public List getFrozeRenewData(String enId,String enKind) throws Exception;
	public XMLData getIenBook(String enId, String billType)throws Exception;
	public boolean checkReceiveBook() throws Exception;
	public boolean savePrintSetup(XMLData data) throws Exception;
	public XMLData getUntaxBook(String bookId) throws Exception;

	
}
