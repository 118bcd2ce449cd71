/*
 * Declares the pending-income service used by the dialogs: queries that take an XMLData filter or
 * an id and return lists, plus save, print and erase operations.
 */
package com.milatec.untax.nosourcemanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 待查收入业务接口，由BS_NosourceManage_BO实现，bean为UnTax.NosourceManage_Service
 */
public interface IBS_NosourceManage {
	String getButtonIDByCodeAndMID(String sCode, String sModuleID);
	/**
	 * Callers pass the bill fields and the detail table rows, then keep the returned string as the
	 * id of the stored bill.
	 */
	String SaveDb(XMLData data, List info) throws Exception;
	List getNosourceList(XMLData xmlWhere) throws Exception;
	List getDealNosourceList(String id) throws Exception;
	List getCollectionList(XMLData xmlWhere) throws Exception;
	List getCollectionList1(XMLData xmlWhere) throws Exception;
	List getDetailList(String id) throws Exception;
	void PrintCollect(XMLData xmlDb) throws Exception;
	void EraseList(XMLData xmlDb) throws Exception;
	List getCanList(XMLData xmlWhere) throws Exception;
	void sendRemoveRecordAndUpdateFlag(String chr_id, String nosource_id, String nosource_ids) throws Exception;
}
