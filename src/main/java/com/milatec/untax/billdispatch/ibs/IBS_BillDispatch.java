/*
 * Declares a service contract whose methods take paging offsets, filter strings, XMLData bundles
 * and raw Lists, and report results as Lists, XMLData, Strings or booleans. Every method declares
 * Exception, so each caller must catch or rethrow checked failures. No behaviour is fixed here;
 * the implementing class decides what the Lists hold and when a boolean is true.
 */
package com.milatec.untax.billdispatch.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * @category 税务数据接口层
 */

public interface IBS_BillDispatch {

	/**
	 * The raw List result carries no element type, so callers must cast to whatever the
	 * implementing class adds.
	 */
	public List findDataByName(int start, int limit, String orgIds,
			String year, String areaId, String bllTypId, String bnkId,
			String accSts, String[] colName) throws Exception;

	public boolean saveorUpdateKindData(XMLData ipara, String year,
			List areaList, List dataList, String bllTypId,
			List managerCMB) throws Exception;

	public boolean deleteByName(XMLData ipara) throws Exception;

	public boolean findDataById(String id) throws Exception;

	public XMLData findDataListByBillLength(String billTypeId) throws Exception;

	public List findDataListByBillType(String billTypeId) throws Exception;

	public List findDataListByName(String selectID) throws Exception;

	public XMLData findDataListByPrice(String StartIndex) throws Exception;

	public List getAllAreaInfo(String orgIds, String year, String areaId,
			String bnkId, String billTelNo, String curSts) throws Exception;

	public boolean gobackDataThis(String id, List islevelNO) throws Exception;

	public void gobackDataUpriver(List selectedId, String remark) throws Exception;

	public boolean judgeAreaInfo(String id, String name, String order, String type,
			String remark, List islevel, String pId) throws Exception;

	/**
	 * Returns void, so a failed audit can reach the caller only as a thrown Exception.
	 */
	public void audit(List data, String recno, String lastModi,
			String modifie_date, String stata, String remark) throws Exception;

	/** <b>方法描述: </b>表单提交时验证其区间是否用过 */
	public boolean verdictAreaIsUsed(String admdvs, String mintalno,
			String maxtalno, String billTypeId) throws Exception;

	/** <b>方法描述: </b>表单保存时验证其区间是否用过 */
	public boolean verdictcheckAreaIsUsed(String admdvs, String mintalno,
			String maxtalno) throws Exception;

	/** <b>方法描述: </b>发票领票时到打印表中查询，用以验证此区间是否已经被打印 */
	public String findPrinteryById(String validId) throws Exception;

	public XMLData getTask(String process_id) throws Exception;
}
