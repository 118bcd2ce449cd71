/*
 * Declares a third service contract with seventeen methods, most sharing names with
 * IBS_BillDispatch but with different parameters: save takes rgCurrentchrid instead of a bill type
 * id, the range checks take credFrom, credTo and opId, and audit takes flag, currentChr, orgID,
 * currentMon and nextStep strings. It has no findPrinteryById and adds getCurrentRgChr_ID. Every
 * method declares Exception.
 */
package com.milatec.untax.billdispatch.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * @category 票证数据接口层
 */

public interface IBS_BillDispatchReturn {

	/**
	 * <b>方法描述: </b>添加和修改相同
	 * 
	 */
	public boolean saveorUpdateKindData(XMLData ipara, String year,
			List areaList, List dataList,
			String rgCurrentchrid,List managerCMB) throws Exception;

	public boolean deleteByName(XMLData ipara) throws Exception;

	public boolean findDataById(String fldwid) throws Exception;

	public List findDataByName(int start, int limit,String orgIds, String year, String wsCode,
			String bllTypId, String bnkId,String accSts, String[] colName) throws Exception;

	public List getAllAreaInfo(String orgIds,String year, String wsCode,
			String bllTypId, String billTelNo, String curSts) throws Exception;

	public List findDataListByName(String selectID) throws Exception;

	public XMLData findDataListByPrice(String selectID) throws Exception;

	public XMLData findDataListByBillLength(String selectID) throws Exception;

	public XMLData getTask(String currentOrg) throws Exception;

	/**
	 * Unlike the other two contracts, the List parameter here is named colName and the last
	 * argument is a dataSources string.
	 */
	public boolean judgeAreaInfo(String fldwid, String credFrom, String credTo,
			String opId, String status, List colName, String dataSources) throws Exception;

	public boolean verdictAreaIsUsed(String credFrom, String credTo,
			String opId, String dataSources) throws Exception;

	public boolean verdictcheckAreaIsUsed(String credFrom, String credTo,
			String opId) throws Exception;

	public List findDataListByBillType(String Type) throws Exception;

	public boolean gobackDataThis(String id, List islevelNO) throws Exception;

	public void gobackDataUpriver(List selectedId, String remark) throws Exception;

	/**
	 * Returns void, so failure is visible to callers only as a thrown Exception.
	 */
	public void audit(List data, String flag, String currentChr, String orgID,
			String currentMon, String nextStep) throws Exception;

	/**
	 * <b>方法描述: </b>返回当前登陆人员的rg_chr_id
	 * 
	 */
	public String getCurrentRgChr_ID() throws Exception;
	 
}
