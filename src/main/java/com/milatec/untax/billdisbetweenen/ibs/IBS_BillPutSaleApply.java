package com.milatec.untax.billdisbetweenen.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillPutSaleApply {
	/**
	 * <code>saveorUpdateKindData</code>
	 * @param data
	 * @param id
	 * @param param1
	 * @param param2
	 * @param param3
	 * @param param4
	 * @return
	 * @throws Exception
	 */
	public boolean saveorUpdateKindData(XMLData data,String id,List param1,List param2,String param3,List param4)throws Exception;
	/**
	 * <code>findDataByName</code>
	 * @param param1
	 * @param paramt2
	 * @param param3
	 * @param param4
	 * @param param5
	 * @param param6
	 * @param param7
	 * @param param8
	 * @param arg
	 * @param strOrderBy
	 * @return
	 * @throws Exception
	 */
    public List findDataByName(int param1,int paramt2,String param3,String param4,String param5,
    		String param6,String param7,String param8,String[] arg,String strOrderBy)throws Exception;
	/**
	 * <code>deleteByName</code>
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public boolean deleteByName (XMLData data) throws Exception;
	/**
	 * <code>findDataById</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public boolean findDataById(String json) throws Exception;
	/**
	 * <code>findDataListByName</code>
	 * @param param1
	 * @param param2
	 * @return
	 * @throws Exception
	 */
	public List findDataListByName(String param1,String param2) throws Exception;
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
	 * @param params1
	 * @param params2
	 * @param params3
	 * @param params4
	 * @param params5
	 * @param params6
	 * @throws Exception
	 */
	public void     audit(List params1,String params2,String params3,String params4,String params5,String params6) throws Exception;
	/**
	 * <code>getTask</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public XMLData getTask(String json)throws Exception;
	/**
	 * <code>getAllAreaInfo</code>
	 * @param param1
	 * @param param2
	 * @param param3
	 * @param param4
	 * @param param5
	 * @param param6
	 * @return
	 * @throws Exception
	 */
	public List   getAllAreaInfo(String param1,String param2,String param3,String param4,String param5,String param6) throws Exception;
	/**
	 * <code>gobackDataThis</code>
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return
	 * @throws Exception
	 */
	public boolean gobackDataThis(String param1,List param2, String param3)throws Exception;
	/**
	 * <code>gobackDataUpriver</code>
	 * @param param1
	 * @param param2
	 */
	public void gobackDataUpriver(List param1, String param2);
	/**
	 * <code>findDataListByBillLength</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public XMLData findDataListByBillLength(String json)throws Exception;
	/**
	 * <code>verdictAreaIsUsed</code>
	 * @param param1
	 * @param param2
	 * @param param3
	 * @param param4
	 * @return
	 * @throws Exception
	 */
	public boolean verdictAreaIsUsed(String param1,String param2,String param3,String param4)throws Exception;
	/**
	 * <code>getUserID</code>
	 * @return
	 * @throws Exception
	 */
	public String  getUserID()throws Exception;
	/**
	 * <code>findDataListByBillType</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public List findDataListByBillType(String json) throws Exception;
	/**
	 * <code>verdictcheckAreaIsUsed</code>
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return
	 * @throws Exception
	 */
	public boolean verdictcheckAreaIsUsed(String param1,String param2,String param3) throws Exception;
	/**
	 * <code>comebackBillStateList</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public boolean comebackBillStateList (List json) throws Exception;
	/**
	 * <code>judgeAreaInfos</code>
	 * @param param1
	 * @param param2
	 * @param param3
	 * @param param4
	 * @param param5
	 * @param param6
	 * @return
	 * @throws Exception
	 */
	public boolean judgeAreaInfos(String param1,String param2,String param3,String param4,List param5,String param6) throws Exception;
	/**
	 * <code>CheckBankEidData</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public String CheckBankEidData(String json) throws Exception;
	/**
	 * <code>QryCheckTally</code>
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public boolean QryCheckTally (XMLData json) throws Exception;
	/**
	 * <code>qryIenItm_Billtype</code>
	 * @return
	 * @throws Exception
	 */
	public String qryIenItm_Billtype () throws Exception;

	/**
	 * <code>getBookInfo</code>
	 * @param json
	 * @param textStartNo
	 * @param textEndNo
	 * @return
	 * @throws Exception
	 */
	public String 	getBookInfo	(String json,String textStartNo,String textEndNo) throws Exception;
	/**
	 * 获取票种的抬头等
	 * @param billType
	 * @return
	 * @throws Exception
	 */
    public XMLData findBookRowsAndStyle(String billType,String id)throws Exception;

    /**
     * 根据票种获取
     * @param id
     * @return
     * @throws Exception
     */
   public boolean findBillKindByID(String id)throws Exception;



	/**
	 * <code> updatePrintFlag</code>
	 * @param json
	 * @param textStartNo
	 * @param textEndNo
	 * @param flag
	 * @throws Exception
	 */
	public void 	updatePrintFlag	(String json,String textStartNo,String textEndNo,int flag,String id) throws Exception;
	/**
	 * <code> getPrintFlag</code>
	 */
	public String	getPrintFlag	(String test)throws Exception;

}
