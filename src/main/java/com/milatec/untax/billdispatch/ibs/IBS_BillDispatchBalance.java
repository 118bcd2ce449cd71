/*
 * Declares the same seventeen method names as IBS_BillDispatch in this package, as an independent
 * type, so one class may implement either or both. Its save takes only an XMLData bundle instead
 * of also taking year, list and bill type arguments; every other signature matches in its types.
 * As there, each method declares Exception and Lists are raw.
 */
package com.milatec.untax.billdispatch.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillDispatchBalance {

	/**
	 * <b>方法描述: </b>添加和修改相同
	 */
	public boolean saveorUpdateKindData(XMLData ipara) throws Exception;

	public boolean deleteByName(XMLData ipara) throws Exception;

	public boolean findDataById(String id) throws Exception;

	public List findDataByName(int start, int limit, String orgIds,
			String year, String areaId, String bllTypId, String bnkId,
			String accSts, String[] iColName) throws Exception;

	public List getAllAreaInfo(String orgIds, String year, String areaId,
			String bnkId, String billTelNo, String curSts) throws Exception;

	/**
	 * Takes a single String key and returns a raw List, so callers cast each element to the type
	 * the implementing class adds.
	 */
	public List findDataListByName(String selectID) throws Exception;

	public XMLData findDataListByPrice(String StartIndex) throws Exception;

	public XMLData findDataListByBillLength(String id) throws Exception;

	public XMLData getTask(String currentOrg) throws Exception;

	public boolean judgeAreaInfo(String id, String name, String order,
			String type, String remark, List islevel, String pId) throws Exception;

	public void audit(List data, String recno, String lastModi,
			String modifie_date, String stata, String remark) throws Exception;

	/** <b>方法描述: </b>表单提交时验证其区间是否用过 */
	public boolean verdictAreaIsUsed(String admdvs, String mintalno,
			String maxtalno, String billTypeId) throws Exception;

	/** <b>方法描述: </b>表单保存时验证其区间是否用过 */
	public boolean verdictcheckAreaIsUsed(String admdvs, String mintalno,
			String maxtalno) throws Exception;

	public List findDataListByBillType(String Type) throws Exception;

	public boolean gobackDataThis(String id, List islevelNO) throws Exception;

	/**
	 * Returns void, so failure here reaches the caller only as a thrown Exception.
	 */
	public void gobackDataUpriver(List selectedId, String remark) throws Exception;

	/** <b>方法描述: </b>到票据打印表中查询，用以验证此区间是否已经被打印 */
	public String findPrinteryById(String validId) throws Exception;

}
