package com.milatec.untax.billdisbetweenen.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillInStoreApply {
	
	public boolean saveorUpdateKindData(XMLData putaccount,String id,List listData,List checkKindInfo,String storeHouse,List arealist,String dt_storedate)throws Exception;
	
	public List findDataByName(int invoiceNo, int billCode, String businessState, String reportGoodsType,
			String billAType, String startTime, String endTime, String endNo, String[]bills,XMLData entitys) throws Exception;
	public boolean deleteByName (XMLData xmlData) throws Exception;
	
	public List findDataByName(int invoiceNo, int billCode, String businessState, String reportGoodsType,
			String billAType, String startTime, String endTime, String endNo, String[]bills,String orderByStr) throws Exception;
	
	/**
	 * <code>findDataById</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public boolean findDataById(String json) throws Exception;
	/**
	 * <code>findDataListByName</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public List findDataListByName(String json) throws Exception;
	/**
	 * <code>findDataListByPrice</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public XMLData findDataListByPrice(String json) throws Exception;
	/**
	 * 审核
	 * <code>audit</code>
	 * @param jsons
	 * @param userid
	 * @param username
	 * @param backStringDate
	 * @param backStringFinish
	 * @param noteInfo
	 * @throws Exception
	 */
	public void audit(List jsons,String userid,String username,String backStringDate,String backStringFinish,String noteInfo,String entCode) throws Exception;
	/**
	 * <code>getTask</code>
	 * @param billType
	 * @return
	 * @throws Exception
	 */
	public XMLData getTask(String billType)throws Exception;
	/**
	 * <code>gobackDataThis</code>
	 * @param areaCode
	 * @param businessState
	 * @return
	 * @throws Exception
	 */
	public boolean gobackDataThis(String areaCode,List businessState)throws Exception;
	/**
	 * <code>findDataListByBillLength</code>
	 * @param billType
	 * @return
	 * @throws Exception
	 */
	public XMLData findDataListByBillLength(String billType)throws Exception;
	/**
	 * <code>verdictAreaIsUsed</code>
	 * @param billType
	 * @return
	 * @throws Exception
	 */
	public boolean verdictAreaIsUsed(String areaCode,String textStartNo,String textEndNo,String billType)throws Exception;
	/**
	 * <code>getEnByUserID</code>
	 * @return
	 * @throws Exception
	 */
	public String  getEnByUserID()throws Exception;
	/**
	 * <code>gobackDataUpriver</code>
	 * @param businessState
	 * @param businessNo
	 */
	public void gobackDataUpriver(List businessState, String businessNo);
	
	public List findDataListByBillType(String json)throws Exception;
	
	public boolean comebackBillStateList (List businessStateList) throws Exception;
	
	/**
	 * <code>judgeAreaInfo</code>
	 * @param areaCode
	 * @param textStartNo
	 * @param textEndNo
	 * @param billType
	 * @param businessStateReal
	 * @return
	 * @throws Exception
	 */
	public boolean judgeAreaInfo(String areaCode,String textStartNo,String textEndNo,String billType,String businessStateReal,List areaInfo,String entCode) throws Exception;
	/**
	 * <code>verdictcheckAreaIsUsed</code>
	 * @param areaCode
	 * @param textStartNo
	 * @param textEndNo
	 * @return
	 * @throws Exception
	 */
	public boolean  verdictcheckAreaIsUsed(String areaCode,String textStartNo,String textEndNo)throws Exception;
	
	/**
	 * <code>findCheckData</code>
	 * @param invoiceNo
	 * @param billCode
	 * @return
	 * @throws Exception
	 */
	public List  findCheckData(int invoiceNo, int billCode, String busState) throws Exception;
	
	/**
	 * 从session中取出xmlData对象，转换成字符串
	 * <code>getParaMapFromSession</code>
	 * @return
	 * @throws Exception
	 */
	public String getParaMapFromSession() throws Exception;
	
	/**
	 * 根据传入的字符串返回查询结果
	 * <code>findSelectWhere</code>
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public List findSelectWhere(String params) throws Exception;
	
	/**
	 * 根据出库赋码的明细ID（TW_BillGoodsCodeDetail中的chr_id）返回入库申请中对应的TW_BillInstrBuyDetail中的dt_buydate
	 * <code>findBillStrictByDetailId</code>
	 * @param detailId 出库赋码的明细ID（TW_BillGoodsCodeDetail中的chr_id）
	 * @return
	 * @throws Exception
	 */
	public String  findBillStrictByDetailId(String detailId) throws Exception;
	
	/**
	 * 根据当前UserId返回所属的省局代码
	 * <code>getRgcodeByUserID</code>
	 * @return
	 * @throws Exception
	 */
	public String getRgcodeByUserID() throws Exception;
}
