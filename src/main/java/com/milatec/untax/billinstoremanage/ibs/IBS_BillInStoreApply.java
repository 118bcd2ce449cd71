package com.milatec.untax.billinstoremanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Contract for bill in-store applications. saveorUpdateKindData and audit take an extra inOut
 * argument that the similar return interfaces lack, and judgeAreaInfo takes an enCode after
 * billTypeCheck.
 */
public interface IBS_BillInStoreApply {

	/**
	 * 保存或者修改列表数据
	 * 
	 * @param data
	 * @param inSql
	 * @param addList
	 * @param updateList
	 * @param DetailId
	 * @param SaveDemo
	 * @param inOut
	 * @return
	 * @throws Exception
	 */

	boolean saveorUpdateKindData(XMLData data, String inSql, List addList,
			List updateList, String DetailId, List SaveDemo,String inOut) throws Exception;

	/**
	 * 根据条件查找数据 返回List类型的数据
	 * 
	 * @param start
	 * @param end
	 * @param billNo
	 * @param billName
	 * @param startDate
	 * @param endDate
	 * @param areaCode
	 * @param applyState
	 * @param paraMap
	 * @param paraData
	 * @return
	 * @throws Exception
	 */
	public List findDataByName(int start, int end, String billNo,
			String billName, String startDate, String endDate,
			String areaCode, String applyState, String[] paraMap, XMLData paraData)
				throws Exception;

	/**
	 * 删除资源引用类别数据
	 * 
	 * @param data
	 * @return
	 */
	public boolean deleteByName(XMLData data) throws Exception;

	/**
	 * 根据ID判断是否存在该信息
	 * 
	 * @param id
	 * @return
	 */
	public boolean findDataById(String id) throws Exception;

	/**
	 * 根据名称查找列表
	 */
	public List findDataListByName(String name) throws Exception;

	/**
	 * 根据Id查找列表
	 */
	public XMLData findDataListByPrice(String id) throws Exception;

	/**
	 * 审核更新数据
	 * 
	 * @param dataList
	 * @return
	 */
	public void audit(List dataList, String examUser1, String examDate1,
			String examOpin1, String bill_code, String billType, String inOut)
			throws Exception;

	/**
	 * 取得待办事宜的数据
	 * 
	 * @param bill_type
	 * @return
	 */
	public XMLData getTask(String bill_type) throws Exception;

	/**
	 * Takes only a detail id and the data list, with no reason argument.
	 */
	public boolean gobackDataThis(String detailId, List dataList) throws Exception;

	/**
	 * 在编辑数据时,取得表头数据
	 */
	public XMLData findDataListByBillLength(String billType) throws Exception;

	/**
	 * 判断开始票号和截止票号的合法性
	 */
	public boolean verdictAreaIsUsed(String billType, String areaCode,
			String bgnnum, String endnum) throws Exception;

	/**
	 * Takes no arguments, so the caller cannot choose which user is looked up.
	 */
	public String getEnByUserID() throws Exception;

	/**
	 * 增加注册功能：
	 */
	public void gobackDataUpriver(List dataList, String detailId);

	/**
	 * 根据票据类型返回票据名字
	 */
	public List findDataListByBillType(String businType) throws Exception;

	/**
	 * 取得年度期间的状态表(month_store_perd、year_store_perd)
	 */
	public boolean comebackBillStateList(List businType) throws Exception;

	/**
	 * 判断输入的票号段是否与分配字段“area_use_perd_list”的其他字段相同。
	 */
	public boolean judgeAreaInfo(String billType,String areaCode,
			String bgnnum, String endnum, String year, List billTypeCheck, String enCode)
			throws Exception;

	/**
	 * 
	 * 判断是否有与该票号重合的信息
	 */
	public boolean verdictcheckAreaIsUsed(String billType,String areaCode,String year)
			throws Exception;

	/**
	 * 取得审核数据时
	 * 
	 * 数据表
	 */
	public List findCheckData(int start, int end, String detailId)
			throws Exception;

	/**
	 * Returns a single String, while findDataByName takes paraMap as a String[].
	 */
	public String getParaMapFromSession() throws Exception;

	/**
	 * The where-clause is passed in as a caller-built SQL string.
	 */
	public List findSelectWhere(String outSql) throws Exception;


	/**
	 * The argument is named billtypeName, although the method name refers to a detail id.
	 */
	String findBillStrictByDetailId(String billtypeName) throws Exception;

	/**
	 * Takes no arguments and returns the region code as a String.
	 */
	String getRgcodeByUserID() throws Exception;

}
