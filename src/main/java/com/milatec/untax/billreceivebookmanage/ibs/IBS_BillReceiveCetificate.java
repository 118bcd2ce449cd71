/*
 * Declares a large stateless service contract whose operations read or write records named by
 * string ids or carried in XMLData, return raw List, XMLData, String or boolean results, and take
 * Map and List arguments for the batch and create methods. All methods declare throws Exception
 * except getItemById, getMaxPage, getMinRow and getCetificateNewBasicInfoByEnId. Implementations
 * of those four cannot throw checked exceptions and must handle failures internally. Nothing here
 * fixes an order between calls.
 */
package com.milatec.untax.billreceivebookmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Map;

public interface IBS_BillReceiveCetificate {
	/**
	 * No throws clause, so an implementation cannot let a checked exception escape from this
	 * method.
	 */
	public XMLData getItemById(String taskId);
	public List getAllBinessUnits()throws Exception;
	public XMLData getBasicInfoBy2Id(String itemId,String unitId)throws Exception;
	public List getItemsByUnitId(String unitId)throws Exception;
	public List getItems(XMLData condition)throws Exception;
	/**
	 * Level and ien kind arrive as ints next to an XMLData condition, and the result is a single
	 * XMLData rather than a List.
	 */
	public XMLData getItemswithsub(int level,int ienKind,XMLData condition)throws Exception;
	/**
	 * Both create and update return a String, and the user id travels as its own argument rather
	 * than inside the XMLData item.
	 */
	public String createBaseInfo(XMLData item,String XnUserId)throws Exception;
	public String updateBaseInfo(XMLData item,String XnUserId)throws Exception;
	public void deleteUnitItem(XMLData item,String XnUserId)throws Exception;
	public void saveorUpdateUntaxFileProof(XMLData item )throws Exception ;
	public List findUntaxFileproofsByUnititemID(String unititemId)throws Exception;
	public void saveorUpdateUntaxBillform(XMLData item) throws Exception;
	public List findUntaxBillformByUnititemID(String unititemId) throws Exception;
	public void saveorUpdateUntaxUserInfo(XMLData item)throws Exception;
	public List findUntaxUserInfoByUnititemID(String unititemId) 
		throws Exception;
	public void saveorUpdateUntaxBankInfo(XMLData item)throws Exception;
	public List findUntaxBankInfoByUnititemID(String unititemId)throws Exception;
	public List getAllbank()throws Exception;
	public void saveorUpdateUntaxAccreditInfo(XMLData item)throws Exception;
	public List findUntaxAccreditInfoByUnititemID(String unititemId)throws Exception;
	public void saveorUpdateUntaxTopdownAllotInfo(XMLData item) throws Exception; 
	public XMLData findUntaxTopdownAllotByUnititemID(String unititemId) throws Exception;
	public List findUntaxTopdownAllotDetailInfoByUnititemID(String unititemId)throws Exception;
	public List getAllTopDownAllots()throws Exception;
	public void saveorUpdateUntaxWholeAllots(XMLData item)throws Exception;
	/**
	 * The year filter syear is a raw List, so callers and implementations must agree on its
	 * element type.
	 */
	public List findUntaxWholeAllotsByUnititemID(String unititemId,List syear) throws Exception;
	public void audit(XMLData item)throws Exception;
	public void back(XMLData item) throws Exception;
	public List getUserInfoByIen_id(String ien_id)throws Exception;
	public boolean unAudited(XMLData item)throws Exception;
	
	/**
	 * Every argument is a String, including a column name and value pair, and the result is only a
	 * boolean.
	 */
	public boolean getSameItems(String ien_id,String pro_id,String unit_id,String colName, String colValue,String taskName)throws Exception;	
	public XMLData getBasicInfoByUnititemID(String unititemId) throws Exception;
	public boolean batchSetBasicInfo(List allitems,String xnuserId)throws Exception;
	public List getAllItems()throws Exception;
	public boolean batchSetOthers(XMLData item)throws Exception;
	public XMLData getTask(String itemId)throws Exception;
	public List getAllItemWithoutState(XMLData seekcon)throws Exception ;
	public void destroy(XMLData item)throws Exception;
	
	/**
	 * These three Insert methods each take only a unit id and return nothing, so callers learn of
	 * failure only through the thrown exception.
	 */
	public void InsertBillForm(String unitId) throws Exception; 
	public void InsertBank(String unitId) throws Exception;
	public void InsertAccredit(String unitId) throws Exception;
	public String getunititemisend(String unititemId)throws Exception;
	public String getUniformFlag()throws Exception ;
	public List getLevel_divset(String levelNo) throws Exception;
	
	public String getUniformSwitch() throws Exception ;
	
	/**
	 * Each batch method below takes an int ienkindOpt; batchAccflagByItem adds a second int, flg.
	 */
	public void bacthBsByItem(List itemidList,String unstr,int ienkindOpt) throws Exception;
	public void bacthMkByItem(List itemidList,String unstr,int ienkindOpt) throws Exception;
	public void batchInBSByItem(List allItemsArray,String ieniditem,int ienkindOpt)throws Exception;
	public void batchChangeKindByItem(List itemidList,String ieniditem,int ienkindOpt) throws Exception;
	public void batchInADByitem(List itemidList,String elementValue,int ienkindOpt) throws Exception;
	public void batchAccflagByItem(List itemidList,int ienkindOpt,int flg)throws Exception;
	/**
	 * Unlike the other batch methods, the first list here is named colNames rather than an item id
	 * list.
	 */
	public void batchInAccountByIen(List colNames,String ieniditem,int ienkindOpt)throws Exception;
	public XMLData getItemsByIen(int level, int ienKind, XMLData seekCon) throws Exception;
	
	public void inputChargeCode(String unititemId,String chargeCode)throws Exception;
	public XMLData getCetificatewithsub(XMLData seekCon)throws Exception;
	public List findUntaxBillProjectByCetificateID(String cetificateId)throws Exception;
	public String getBookNoByEnID(String enId)throws Exception;
	public String getFileNoByItemId(String itemId)throws Exception;
	/**
	 * The Map is raw, so the contract fixes neither its key set nor its value types.
	 */
	public void createBasicInfo(Map map)throws Exception;
	/**
	 * Takes a raw Map together with a raw List, with no element types fixed by the contract.
	 */
	public void createProjectInfo(Map map,List lst)throws Exception;
	/**
	 * The page start is an int here, while verdictAreaIsUsed takes a parameter of the same name as
	 * a String.
	 */
	public XMLData getPageRow(String unitId,String itemId, String bookId, int intpageStart)throws Exception;
	public List findBillReceiveProjectByCetificateID(String cetificateId)throws Exception;
	public void ReceiveCetificateModifyByCetificateID(String cetificateId,String currentSjkjrq)throws Exception;
	public void deleteCetificate(String cetificateId)throws Exception;
	/**
	 * The second parameter is named userId here, while the method of the same name in
	 * IBS_BillReceiveBook calls it buttonCode.
	 */
	public String getButtonIDByCodeAndMID(String menuCode, String userId)throws Exception;	
	public void auditCetificate(String certificateId,String currentSjkjrq)throws Exception;
	public void lossCetificate(String cetificateId,String sjkjrq)throws Exception;
	public void cancelCetificate(String cetificateId,String sjkjrq)throws Exception;
	public XMLData getBasicSet()throws Exception;
	/**
	 * Neither getMaxPage nor getMinRow declares an exception, and both return their results as
	 * Strings rather than numbers.
	 */
	public String getMaxPage(String unitId,String itemId);
	public String getMinRow(String unitId, String bookId);
	/**
	 * The print state is passed as an int, so the contract does not limit it to two values.
	 */
	public void updateIsPring(String cetificateId,int isPrint, String sjkjrq)throws Exception;
	public List findCetificateBillByCetificateID(String cetificateId)throws Exception;
	/**
	 * Row and page positions are passed as Strings, so any numeric parsing falls to the
	 * implementation.
	 */
	public boolean verdictAreaIsUsed(String comLawHead, String itemId,String bookNo, 
			String startRow, String intpageStart)throws Exception;
	public void createBillInfo(Map map,List billList)throws Exception;
	/**
	 * Declares no checked exception, unlike the neighbouring create and find methods.
	 */
	public XMLData getCetificateNewBasicInfoByEnId(String bookId);
	public List findBillReceiveBillByCetificateID(String cetificateId)throws Exception;
	public void ReceiveCetificateBillModifyByCetificateID(String cetificateId)throws Exception;
	public List findCetificateCheckByCetificateID(String cetificateId)throws Exception;
	public void createCheckInfo(Map map,List container)throws Exception;
	public List findBillReceiveCheckByCetificateID(String cetificateId)throws Exception;
	public void ReceiveCetificateCheckModifyByCetificateID(String cetificateId)throws Exception;
	/**
	 * The start number is a String here, as in findBillReceivePrintPageRow.
	 */
	public List findBillReceiveRectifyByStatus(String items, String startNo)throws Exception;
	public void Rectify(String preitemId,String sjkjrq)throws Exception;
	public List findBillReceiveYearCheckByStatus(String itemId,String year)throws Exception;
	public void YearCheck(String itemId,String year)throws Exception;
	public List findBillReceiveUnPrintPageRow(String itemId,String bookId)throws Exception;
	public List findBillReceivePrintPageRow(String unititemId,String kindId,String startNo)throws Exception;
	/**
	 * The whole print position arrives in one XMLData, and nothing is returned to the caller.
	 */
	public  void  updatePrintPosion(XMLData printXml)throws Exception;
	public String  getSysPara()throws Exception;
	public void saveReceiveBasicinfo(XMLData data)throws Exception;
	public boolean canDoManage(String xnuserId)throws Exception;
	public boolean isAudit(String certifyId)throws Exception;
	public List getUnitItemList(String unitId) throws Exception;

	
}
