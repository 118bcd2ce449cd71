package com.milatec.untax.billdisbetweenen.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillDistributeToEn {
    /**
     * <code>findDataByName</code>
     * @param pageNo
     * @param pageSize
     * @param billName
     * @param billCode
     * @param startNo
     * @param endNo
     * @param areaCode
     * @param businessState
     * @param BillAllState
     * @return
     * @throws Exception
     */
    public List findDataByName(int pageNo,int pageSize,String billName,String billCode,String startNo,
    		String endNo,String areaCode,String businessState,String[] BillAllState) throws Exception;
    /**
     * <code>deleteByName</code>
     * @param xmlData
     * @return
     * @throws Exception
     */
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
    public List getAllAreaInfo(String regionCode,String billTypeName,String textAreaNo,String textStartNo,String textEndNo,String textReranteNo,String textReranteCo) throws Exception;
    /**
     * <code>gobackDataThis</code>
     * @param areaCode
     * @param billTypeName
     * @return
     * @throws Exception
     */
    public boolean gobackDataThis(String areaCode,List billTypeName,String upRiver) throws Exception;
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
     * @return
     * @throws Exception
     */
	public String  getUserID()throws Exception;
    /**
     * @return
     * @throws Exception
     */
	public String  getUserType()throws Exception;
    /**
     * @param businessState
     * @param businessNo
     */
	public void gobackDataUpriver(List businessState, String businessNo,String upRiver);

	/**
	 * <code>findDataListByBillType</code>
	 * @param billType
	 * @return
	 * @throws Exception
	 */
	public List findDataListByBillType(String billType)throws Exception;
    /**
     * <code>comebackBillStateList</code>
     * @param businessStateList
     * @return
     * @throws Exception
     */
	public boolean comebackBillStateList (List businessStateList) throws Exception;

    /**
     * <code>verdictcheckAreaIsUsed</code>
     * @param areaCode
     * @param textStartNo
     * @param textEndNo
     * @return
     * @throws Exception
     */
    public boolean verdictcheckAreaIsUsed( String areaCode,String textStartNo,String textEndNo,String billType) throws Exception;

    /**
     * <code>verAreaIsUsed</code>
     * @param areaCode
     * @param strStartNo
     * @param endNo
     * @return
     * @throws Exception
     */
    public boolean verAreaIsUsed(String areaCode,String strStartNo,String endNo,String appID) throws Exception;

    /**
     * <code>verdictcheckAreaIsUsed1</code>
     * @param areaCode
     * @param textStartNo
     * @param textEndNo
     * @return
     * @throws Exception
     */
    public XMLData verdictcheckAreaIsUsed1( String areaCode,String textStartNo,String textEndNo,String billType,String id) throws Exception;

    /**
     * <code>updateRedistributeBillno</code>
     * @param areaCode
     * @param textStartNo
     * @param textEndNo
     * @throws Exception
     */
    public void updateRedistributeBillno(String areaCode,String textStartNo,String textEndNo,String billType,String id) throws Exception;

    /**
     * <code>getBillTypeNumIsUsed</code>
     * @param areaCode
     * @param textStartNo
     * @param textEndNo
     * @return
     * @throws Exception
     */
    public boolean getBillTypeNumIsUsed( String areaCode,String textStartNo,String textEndNo,String billType,String textAutoNo) throws Exception;
    /**
     * <code>saveOrUpdateDisToEn</code>
     * @param xmlDataMain
     * @param billDisEnId
     * @param listData
     * @param sumBillData
     * @param modAddEven
     * @param indeletedetail
     * @throws Exception
     */
    public void saveOrUpdateDisToEn(XMLData xmlDataMain,String billDisEnId, List listData, List sumBillData, String modAddEven,List indeletedetail) throws Exception;
		/**
		 * ibs的重载方法 支持排序名称参数
		 * @param json
		 * @param orderByStr
		 * @return
		 * @throws Exception
		 */
		public List findDataByName(int json,int json2,String billName,String billCode,String startNO,
				String endNO,String areaNo,String strWorkFlowState,String[] BILLAll,String orderByStr) throws Exception;
		
		public List findDataListByName(String json,String orderByStr) throws Exception;
		
		public void  backArea(XMLData xmlData,String areaNo) throws Exception;

}
