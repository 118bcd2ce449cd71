/*
 * Hands each call from its callers to one service object, built from a Spring bean definition file
 * in the constructor, and passes arguments and results through unchanged as XMLData, Map, List,
 * String, int or boolean. The service reference is the only state; the constructor sets it once
 * and every other method reads it, so an instance must finish construction before anything else
 * can run. Apart from error handling, the only logic here is the integer status switch in the
 * bacthElement methods, which chooses one batch service call or none. Some methods that have no
 * try block are not declared to throw checked exceptions, so the service methods they call declare
 * none either.
 */
package com.milatec.untax.billreceivebookmanage.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveCetificate;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;

/**
 * Thin facade that forwards every call to the service bean and uses two error styles. Most methods with
 * a try block catch every Exception, print its trace and return null, an empty string or an empty
 * XMLData, so their results cannot tell a failure from a lookup that found nothing. Methods
 * without one let the service's exception reach the caller unchanged.
 */
public class BillReciveCetificate_Operation {

	/**
	 * Assigned only in the constructor and never reassigned afterwards. If the bean lookup fails,
	 * construction fails and no instance exists, so the other methods never see this field unset.
	 */
	private IBS_BillReceiveCetificate billReceiveCetificateService;

	/**
	 * Loads the bean definitions from the classpath resource and fetches the bean by its id. If
	 * that bean is not an IBS_BillReceiveCetificate, the cast throws ClassCastException here
	 * rather than at the first call. Each new instance repeats the lookup.
	 */
	public BillReciveCetificate_Operation() {
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/billreceivebookmanage/conf/BillReceiveCetificate_Conf.xml");
		billReceiveCetificateService = (IBS_BillReceiveCetificate) factory
				.getBean("UnTax.BillReceiveCetificate_Service");
	}

	/**
	 * The throws clause is never used for Exception subclasses because the catch stops all of
	 * them. A caller gets null both when the service fails and when it returns null itself.
	 */
	public List getAllBinessUnits() throws Exception { 
		List list = null;
		try {
			list = billReceiveCetificateService.getAllBinessUnits();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns null on failure, so callers must check for null before reading fields from the
	 * result.
	 */
	public XMLData getBasicInfoBy2Id(String item_id, String unit_id)
			throws Exception {

		try {
			return billReceiveCetificateService.getBasicInfoBy2Id(
					item_id, unit_id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Overloads getItems with a one-argument form that returns a List. The three-argument form
	 * below returns a paged XMLData.
	 */
	public List getItems(XMLData data) throws Exception {

		try {
			return billReceiveCetificateService.getItems(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * There is no try block and no throws clause, so this compiles only if the service's
	 * getItemById declares no checked exception. Unchecked exceptions still reach the caller
	 * unprinted.
	 */
	public XMLData getItemById(String str_id) {
		return billReceiveCetificateService.getItemById(str_id);
	}

	/**
	 * Forwards to getItemswithsub rather than to a service method named getItems. Paging arguments
	 * pass through as given, with no range check.
	 */
	public XMLData getItems(int pageIndex, int pageCount, XMLData xmldata)
			throws Exception {
		try {
			return billReceiveCetificateService.getItemswithsub(
					pageIndex, pageCount, xmldata);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public String createBaseInfo(XMLData xmldata, String module_id)
			throws Exception {
		// A failure is printed and then rethrown to the caller.
		String chr_id = "";
		try {
			chr_id = billReceiveCetificateService
					.createBaseInfo(xmldata, module_id);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Reached only after the service call returns, so the initial empty string is never
		// returned. A null from the service is returned as is.
		return chr_id;
	}

	public String updateBaseInfo(XMLData xmldata, String module_id)
			throws Exception {
		// As in createBaseInfo, a failure is printed and then rethrown to the caller.
		String chr_id = "";
		try {
			chr_id = billReceiveCetificateService
					.updateBaseInfo(xmldata, module_id);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return chr_id;
	}

	/**
	 * Failure is printed and then rethrown to the caller.
	 */
	public void deleteUnitItem(XMLData xmldata, String module_id)
			throws Exception {
		try {
			billReceiveCetificateService.deleteUnitItem(xmldata, module_id);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * A failed save is printed and then rethrown to the caller.
	 */
	public void saveorUpdateUntaxFileProof(XMLData xmlData) throws Exception { 
		try {
			billReceiveCetificateService.saveorUpdateUntaxFileProof(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * On failure the trace is printed and null is returned, the same result as an absent record,
	 * which the find methods below share.
	 */
	public List findUntaxFileproofsByUnititemID(String unititemId)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService
					.findUntaxFileproofsByUnititemID(unititemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A failed save is printed and rethrown, as in the other saveorUpdate methods, so callers can
	 * roll back or report it.
	 */
	public void saveorUpdateUntaxBillform(XMLData xmlData) throws Exception {
		try {
			billReceiveCetificateService.saveorUpdateUntaxBillform(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public List findUntaxBillformByUnititemID(String unititemId)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService
					.findUntaxBillformByUnititemID(unititemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void saveorUpdateUntaxUserInfo(XMLData xmlData) throws Exception {
		try {
			billReceiveCetificateService.saveorUpdateUntaxUserInfo(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public List findUntaxUserInfoByUnititemID(String unititemId)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService
					.findUntaxUserInfoByUnititemID(unititemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void saveorUpdateUntaxBankInfo(XMLData xmlData) throws Exception {
		try {
			billReceiveCetificateService.saveorUpdateUntaxBankInfo(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public List findUntaxBankInfoByUnititemID(String unititemId)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService
					.findUntaxBankInfoByUnititemID(unititemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Takes no argument. A service failure yields null, as in getAllBinessUnits.
	 */
	public List getAllbank() throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.getAllbank();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void saveorUpdateUntaxAccreditInfo(XMLData xmlData) throws Exception {
		try {
			billReceiveCetificateService.saveorUpdateUntaxAccreditInfo(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public List findUntaxAccreditInfoByUnititemID(String unititemId)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService
					.findUntaxAccreditInfoByUnititemID(unititemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void saveorUpdateUntaxTopdownAllotInfo(XMLData xmlData)
			throws Exception {
		try {
			billReceiveCetificateService
					.saveorUpdateUntaxTopdownAllotInfo(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Unlike the other find methods, this returns a single XMLData, which is null on failure.
	 */
	public XMLData findUntaxTopdownAllotByUnititemID(String unititemId)
			throws Exception {
		XMLData data = null;
		try {
			data = billReceiveCetificateService
					.findUntaxTopdownAllotByUnititemID(unititemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * The argument named levelId is passed unchanged as the service's only parameter.
	 */
	public List findUntaxTopdownAllotDetailInfoByUnititemID(String levelId)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService
					.findUntaxTopdownAllotDetailInfoByUnititemID(levelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List getAllTopDownAllots() throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.getAllTopDownAllots();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void saveorUpdateUntaxWholeAllots(XMLData xmlData) throws Exception {
		try {
			billReceiveCetificateService.saveorUpdateUntaxWholeAllots(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The caller's stringlist is passed through unchanged along with the id. Any failure yields
	 * null.
	 */
	public List findUntaxWholeAllotsByUnititemID(String unititemId,
			List stringlist) throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService
					.findUntaxWholeAllotsByUnititemID(unititemId, stringlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * There is no try block, so audit failures reach the caller without a printed trace, unlike
	 * the save methods.
	 */
	public void audit(XMLData xmldata) throws Exception{
		billReceiveCetificateService.audit(xmldata);
	}

	
	public void back(XMLData data)throws Exception {
		billReceiveCetificateService.back(data);
	}

	
	public List getUserInfoByIen_id(String ien_id) throws Exception{
		return billReceiveCetificateService.getUserInfoByIen_id(ien_id);
	}

	
	/**
	 * Exceptions propagate, so false here means the service answered false and not that a call
	 * failed.
	 */
	public boolean unAudited(XMLData xmlData) throws Exception{
		return billReceiveCetificateService.unAudited(xmlData);
	}
	
	
	/**
	 * All six parameters are Strings and are forwarded in the same order. The compiler therefore
	 * cannot catch swapped arguments, such as begin_time and end_time passed the wrong way round.
	 */
	public boolean getSameItems(String ien_id, String item_id, String chr_id, String begin_time, String end_time, String enable_usedate) throws Exception {
		return billReceiveCetificateService.getSameItems(ien_id, item_id, chr_id, begin_time, end_time, enable_usedate);
	}

	public XMLData getBasicInfoByUnititemID(String chr_id) throws Exception {
		return billReceiveCetificateService.getBasicInfoByUnititemID(chr_id);
	}

	public List getAllItems() throws Exception {
		return billReceiveCetificateService.getAllItems();
	}

	/**
	 * The result is the service's boolean as is. A failure propagates instead of turning into
	 * false.
	 */
	public boolean batchSetBasicInfo(List alldata, String module_id) throws Exception {
		return billReceiveCetificateService.batchSetBasicInfo(alldata, module_id);
	}


	public boolean batchSetOthers(XMLData alldata)  throws Exception{
		return billReceiveCetificateService.batchSetOthers(alldata);
	}



	public XMLData getTask(String module_id) throws Exception {
		return billReceiveCetificateService.getTask(module_id);
	}


	public List getAllItemWithoutState(XMLData xmldata) throws Exception {
		return billReceiveCetificateService.getAllItemWithoutState(xmldata);
	}


	public void destroy(XMLData data)throws Exception {
		billReceiveCetificateService.destroy(data);
	}
	
	/**
	 * Declares throws Exception but swallows every Exception after printing it. The caller cannot
	 * tell whether the insert happened, and InsertBank and InsertAccredit below behave the same
	 * way.
	 */
	public void InsertBillForm(String sMain_id)throws Exception {
		try {
			billReceiveCetificateService.InsertBillForm(sMain_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InsertBank(String sMain_id) throws Exception {
		try {
			billReceiveCetificateService.InsertBank(sMain_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InsertAccredit(String sMain_id) throws Exception {
		try {
			billReceiveCetificateService.InsertAccredit(sMain_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public String getunititemisend(String chr_id) throws Exception {

		return billReceiveCetificateService.getunititemisend(chr_id);
	}

	
	public String getUniformFlag() throws Exception {
		return billReceiveCetificateService.getUniformFlag();
	}
	
	public List getLevel_divset(String sItem_id) throws Exception {
		return billReceiveCetificateService.getLevel_divset(sItem_id);
	}

	
	public String getUniformSwitch() throws Exception {
		return billReceiveCetificateService.getUniformSwitch();
	}


	/**
	 * The status value chooses the call and is also forwarded. Status 0 runs batchInADByitem,
	 * status 1 runs batchInAccountByIen, and any other value, for example 2, does nothing and
	 * returns normally with no error.
	 */
	public void bacthElement1ByItem(List item_id, String element1, int status)  throws Exception{
		switch (status) {
			case 0:
				billReceiveCetificateService.batchInADByitem(item_id, element1, status);
				break;
			case 1:
				billReceiveCetificateService.batchInAccountByIen(item_id, element1, status);
				break;
			default:
				break;
		}
	}

	
	/**
	 * Only status 0 reaches the service, and any other status is ignored without notice. The same
	 * one-case switch is used in bacthElement3ByItem, bacthElement4ByItem and bacthElement5ByItem.
	 */
	public void bacthElement2ByItem(List item_id, String element2, int status) throws Exception{
		switch (status) {
			case 0:
				billReceiveCetificateService.bacthMkByItem(item_id, element2, status);
				break;
			default:
				break;
		}
	}

	
	public void bacthElement3ByItem(List item_id, String element3, int status) throws Exception{
		switch (status) {
			case 0:
				billReceiveCetificateService.batchInBSByItem(item_id, element3, status);
				break;
			default:
				break;
		}
	}

	
	public void bacthElement4ByItem(List item_id, String element4, int status) throws Exception {
		switch (status) {
			case 0:
				billReceiveCetificateService.batchChangeKindByItem(item_id, element4, status);
				break;
			default:
				break;
		}
	}

	
	/**
	 * Unlike the other bacthElement methods, the element value is an int, and it is forwarded
	 * unchanged to batchAccflagByItem.
	 */
	public void bacthElement5ByItem(List item_id, int element5, int status) throws Exception{
		switch (status) {
			case 0:
				billReceiveCetificateService.batchAccflagByItem(item_id, element5, status);
				break;
			default:
				break;
		}
	}

	
	/**
	 * Acts only for status 1 and makes the same call as case 1 of bacthElement1ByItem. So
	 * bacthElement1ByItem(list, x, 1) and bacthElement6ByIen(list, x, 1) reach the service
	 * identically.
	 */
	public void bacthElement6ByIen(List item_id, String element6, int status) throws Exception {
		switch (status) {
			case 1:
				billReceiveCetificateService.batchInAccountByIen(item_id, element6, status);
				break;
			default:
				break;
		}
	}
	
	/**
	 * This paged query has no try block, so service errors reach the caller, unlike the other
	 * getItems overload.
	 */
	public XMLData getItemsByIen(int pageIndex, int pageCount, XMLData condition) throws Exception {
		return billReceiveCetificateService.getItemsByIen(pageIndex, pageCount, condition);
	}

	
	public void inputChargeCode(String unititem, String code) throws Exception {
		billReceiveCetificateService.inputChargeCode(unititem, code);
	}

	
	public XMLData getCetificatewithsub(XMLData xmldata) throws Exception {
		return billReceiveCetificateService.getCetificatewithsub(xmldata);
	}

	
	/**
	 * A failure yields null, and so does an empty lookup that returns null. getBookNoByEnID and
	 * getFileNoByItemId below follow the same pattern with String results.
	 */
	public List findUntaxBillProjectByCetificateID(String cetificateId) throws Exception{
		List list = null;
		try {
			list = billReceiveCetificateService.findUntaxBillProjectByCetificateID(cetificateId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	public String getBookNoByEnID(String enId) throws Exception {
		String book_no = null;
		try {
			book_no = billReceiveCetificateService.getBookNoByEnID(enId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return book_no;
	}

	
	public String getFileNoByItemId(String itemId) throws Exception {
		String file_no = null;
		try {
			file_no = billReceiveCetificateService.getFileNoByItemId(itemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file_no;
	}

	
	/**
	 * Forwards to createBasicInfo, not createBaseInfo. No id comes back, and a failure is printed
	 * and then rethrown.
	 */
	public void doSaveBasicForm(Map xmldata) throws Exception {
		try {
			billReceiveCetificateService.createBasicInfo(xmldata);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	
	/**
	 * Both the map and the list are forwarded unchanged, and a failure is printed and rethrown.
	 * createBillInfo and createCheckInfo follow the same pattern.
	 */
	public void createProjectInfo(Map xmldata, List dataList)
			throws Exception {
		try {
			billReceiveCetificateService.createProjectInfo(xmldata, dataList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
		
	}

	/**
	 * Starts from a new empty XMLData, which is returned only when the service throws. On success
	 * the service's result, which may be null, replaces it, so a failure gives an empty object
	 * rather than null.
	 */
	public XMLData getPageRow(String main_id, String table, String type,
			int j) throws Exception {
		XMLData data = new XMLData();
		try {
			data = billReceiveCetificateService.getPageRow(main_id, table, type, j);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	
	public List findBillReceiveProjectByCetificateID(String CetificateID)throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.findBillReceiveProjectByCetificateID(CetificateID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * Takes two ids where ReceiveCetificateBillModifyByCetificateID and
	 * ReceiveCetificateCheckModifyByCetificateID take one. Failures are printed and rethrown.
	 */
	public void ReceiveCetificateModifyByCetificateID(String CetificateID,String id) throws Exception {
		try {
			billReceiveCetificateService.ReceiveCetificateModifyByCetificateID(CetificateID,id);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	
	public void deleteCetificate(String CetificateID) throws Exception{
		try {
			billReceiveCetificateService.deleteCetificate(CetificateID);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	
	/**
	 * Returns an empty string, not null, when the service throws. A caller can test for isEmpty,
	 * but null from a successful call still passes through.
	 */
	public String getButtonIDByCodeAndMID(String sCode, String sModuleID) throws Exception{
		String buttonID = "";
		try {
			buttonID = billReceiveCetificateService.getButtonIDByCodeAndMID(sCode, sModuleID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buttonID;
	}

	
	/**
	 * The certificate state calls auditCetificate, lossCetificate and cancelCetificate have no try
	 * block, so errors propagate unprinted.
	 */
	public void auditCetificate(String CetificateID,String isend)throws Exception {
		billReceiveCetificateService.auditCetificate(CetificateID,isend);
	}

	
	public void lossCetificate(String CetificateID,String loss)throws Exception {
		billReceiveCetificateService.lossCetificate(CetificateID,loss);
	}

	
	public void cancelCetificate(String CetificateID,String cancel)throws Exception {
		billReceiveCetificateService.cancelCetificate(CetificateID,cancel);
	}

	
	public XMLData getBasicSet() throws Exception {
		return billReceiveCetificateService.getBasicSet();
	}

	
	/**
	 * Like getItemById, there is no throws clause, so the service's getMaxPage and getMinRow
	 * declare no checked exceptions. The page count comes back as a String.
	 */
	public String getMaxPage(String table, String main_id) {
		return billReceiveCetificateService.getMaxPage(table, main_id);
	}

	
	public String getMinRow(String table, String main_id) {
		return billReceiveCetificateService.getMinRow(table, main_id);
	}

	
	/**
	 * The page number is an int here, but findBillReceivePrintPageRow takes the page as a String.
	 */
	public void updateIsPring(String chr_id, int page, String table)
			throws Exception {
		billReceiveCetificateService.updateIsPring(chr_id, page, table);
	}

	
	public List findCetificateBillByCetificateID(String cetificateId) throws Exception{
		List list = null;
		try {
			list = billReceiveCetificateService.findCetificateBillByCetificateID(cetificateId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * The initial true is overwritten at once. If the service throws, the exception leaves before
	 * any value is returned, so true is never returned unless the service gives it.
	 */
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid,
			String billType, String table) throws Exception {
		boolean flag = true;
		flag = billReceiveCetificateService.verdictAreaIsUsed(bgn, end, chrid, billType, table);
		return flag;
	}

	
	public void createBillInfo(Map xmldata, List dataList)throws Exception {
		try {
			billReceiveCetificateService.createBillInfo(xmldata, dataList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	
	/**
	 * Has no throws clause because the catch absorbs every Exception. The result is an empty
	 * XMLData on failure, or the service's result, which may be null.
	 */
	public XMLData getCetificateNewBasicInfoByEnId(String en_id) {
		XMLData basicData = new XMLData();
		try {
			basicData = billReceiveCetificateService.getCetificateNewBasicInfoByEnId(en_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return basicData;
	}

	
	public List findBillReceiveBillByCetificateID(String CetificateID)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.findBillReceiveBillByCetificateID(CetificateID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	public void ReceiveCetificateBillModifyByCetificateID(String CetificateID)
			throws Exception {
		try {
			billReceiveCetificateService.ReceiveCetificateBillModifyByCetificateID(CetificateID);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	
	public List findCetificateCheckByCetificateID(String cetificateId)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.findCetificateCheckByCetificateID(cetificateId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	public void createCheckInfo(Map xmldata, List dataList) throws Exception {
		try {
			billReceiveCetificateService.createCheckInfo(xmldata, dataList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	
	public List findBillReceiveCheckByCetificateID(String CetificateID)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.findBillReceiveCheckByCetificateID(CetificateID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	public void ReceiveCetificateCheckModifyByCetificateID(String CetificateID)
			throws Exception {
		try {
			billReceiveCetificateService.ReceiveCetificateCheckModifyByCetificateID(CetificateID);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The status and ien_id strings are passed as given. null comes back on failure, as in
	 * findBillReceiveYearCheckByStatus.
	 */
	public List findBillReceiveRectifyByStatus(String status, String ien_id) throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.findBillReceiveRectifyByStatus(status, ien_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * Rectify and YearCheck forward the id and status with no try block, so failures reach the
	 * caller.
	 */
	public void Rectify(String chr_id, String status) throws Exception {
		billReceiveCetificateService.Rectify(chr_id, status);
	}

	
	public List findBillReceiveYearCheckByStatus(String status, String ien_id)
			throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.findBillReceiveYearCheckByStatus(status, ien_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	public void YearCheck(String chr_id, String status) throws Exception {
		billReceiveCetificateService.YearCheck(chr_id, status);
	}

	/**
	 * The table name selects which table the service reads. A failure yields null, as in the
	 * printed-row lookup that follows.
	 */
	public List findBillReceiveUnPrintPageRow(String CetificateID, String table) throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.findBillReceiveUnPrintPageRow(CetificateID, table);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	public List findBillReceivePrintPageRow(String CetificateID, String table,
			String page) throws Exception {
		List list = null;
		try {
			list = billReceiveCetificateService.findBillReceivePrintPageRow(CetificateID, table, page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * There is no try block, so a failed position update reaches the caller directly.
	 */
	public void updatePrintPosion(XMLData data) throws Exception {
		billReceiveCetificateService.updatePrintPosion(data);
	}

	
	public String getSysPara() throws Exception {
		return billReceiveCetificateService.getSysPara();
	}


	public void saveReceiveBasicinfo(XMLData basic) throws Exception {
		billReceiveCetificateService.saveReceiveBasicinfo(basic);
	}


	/**
	 * canDoManage and isAudit return the service's boolean, and errors propagate rather than
	 * becoming false.
	 */
	public boolean canDoManage(String en_id) throws Exception {
		return billReceiveCetificateService.canDoManage(en_id);
	}


	public boolean isAudit(String cet_id) throws Exception {
		return billReceiveCetificateService.isAudit(cet_id);
	}
	
	/**
	 * Unlike most list lookups here, this one has no try block, so failures propagate instead of
	 * becoming null.
	 */
	public List getUnitItemList(String ien_id) throws Exception {
		return billReceiveCetificateService.getUnitItemList(ien_id);
	}
}
