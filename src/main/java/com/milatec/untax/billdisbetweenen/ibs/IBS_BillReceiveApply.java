package com.milatec.untax.billdisbetweenen.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillReceiveApply {
	
	
	
	public boolean saveorUpdateKindData(XMLData recive,String id,List listData,List checkKindInfo,String invoice,List arealist)throws Exception;
	
	
	public List findDataByName(int invoiceNo, int billCode, String businessState, String reportGoodsType,String bookType, 
			String startTime, String endTime, String endNo, String[]bills) throws Exception;
	
	
	public boolean deleteByName (XMLData xmlData) throws Exception;
	
	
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
	public void audit(List jsons,String userid,String username,String backStringDate,String backStringFinish,String noteInfo) throws Exception;
	/**
	 * <code>getTask</code>
	 * @param billType
	 * @return
	 * @throws Exception
	 */
	public XMLData getTask(String billType)throws Exception;
	/**
	 * <code>getAllAreaInfo</code>
	 * @param regionCode
	 * @param billTypeName
	 * @param textAreaNo
	 * @param textStartNo
	 * @param textEndNo
	 * @return
	 * @throws Exception
	 */
	public List getAllAreaInfo(String regionCode,String billTypeName,String textAreaNo,String textStartNo,String textEndNo,String billtypeCode) throws Exception;
	/**
	 * <code>gobackDataThis</code>
	 * @param strWorkFlowId
	 * @param businessState
	 * @return
	 * @throws Exception
	 */
	public boolean gobackDataThis(String strWorkFlowId,List businessState)throws Exception;
	/**
	 * <code>findDataListByBillLength</code>
	 * @param billType
	 * @return
	 * @throws Exception
	 */
	public XMLData findDataListByBillLength(String billType)throws Exception;
	/**
	 * <code>verdictAreaIsUsed</code>
	 * @param areaCode
	 * @param textStartNo
	 * @param textEndNo
	 * @param billType
	 * @return
	 * @throws Exception
	 */
	public boolean verdictAreaIsUsed(String areaCode,String textStartNo,String textEndNo,String billType)throws Exception;
	
	
	/**
	 * @return
	 * @throws Exception
	 */
	public String  getEnByUserID()throws Exception;
	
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
	public boolean judgeAreaInfo(String areaCode,String textStartNo,String textEndNo,String billType,String businessStateReal,List allList,String areainto)throws Exception;
	
	
	/**
	 * <code>checkBillIsInloss</code>
	 * @param areaCode
	 * @param textStartNo
	 * @param textEndNo
	 * @return
	 * @throws Exception
	 */
	public List  checkBillIsInloss(String areaCode,String textStartNo,String textEndNo)throws Exception;
	
	
	/**
	 * <code>verdictcheckAreaIsUsed</code>
	 * @param areaCode
	 * @param textStartNo
	 * @param textEndNo
	 * @return
	 * @throws Exception
	 */
	public boolean  verdictcheckAreaIsUsed(String areaCode,String textStartNo,String textEndNo)throws Exception;
}
