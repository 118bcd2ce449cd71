package com.milatec.untax.billinstoremanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Receive-apply contract. findDataByName has no paraData argument, and audit's last argument is
 * companySort rather than a bill type.
 */
public interface IBS_BillReceiveApply {

	/**
	 * 保存或者修改列表数据
	 * 
	 * @param data
	 * @param inSql
	 * @param addList
	 * @param updateList
	 * @param DetailId
	 * @param SaveDemo
	 * @return
	 * @throws Exception
	 */
	public boolean saveorUpdateKindData(XMLData data, String inSql,
			List addList, List updateList, String DetailId, List SaveDemo)
			throws Exception;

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
	 * @param areaCodeUse
	 * @param paraMap
	 * @return
	 * @throws Exception
	 */
	public List findDataByName(int start, int end, String billNo,
			String billName, String startDate, String endDate,
			String areaCode, String areaCodeUse, String[] paraMap)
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
			String examOpin1, String bill_code, String companySort)
			throws Exception;

	/**
	 * 取得待办事宜的数据
	 * 
	 * @param bill_type
	 * @return
	 */
	public XMLData getTask(String bill_type) throws Exception;

	/**
	 * 取得地区信息存入Area_Use_List(area_use_perd_list)
	 */
	public List getAllAreaInfo(String unit, String areaCode, String areaName,
			String parentCode, String areaUseState,String year) throws Exception;

	/**
	 * The first argument is comboBillType, not a detail id as in the other interfaces, so callers
	 * must pass a bill type here.
	 */
	public boolean gobackDataThis(String comboBillType, List dataList)
			throws Exception;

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
	 * Takes no arguments. The user is resolved by the implementation.
	 */
	public String getEnByUserID() throws Exception;

	/**
	 * 增加注销功能：
	 */
	public void gobackDataUpriver(List dataList, String detailId);

	/**
	 * 根据票据类型返回票据名字
	 */
	public List findDataListByBillType(String billType) throws Exception;

	/**
	 * 取得年度期间的状态表(month_store_perd、year_store_perd)
	 */
	public boolean comebackBillStateList(List businType) throws Exception;

	/**
	 * 判断输入的票号段是否与分配字段“area_use_perd_list”的其他字段相同。
	 */
	public boolean judgeAreaInfo(String billType, String areaCode,
			String bgnnum, String endnum, String year, List BillTypeCheck,
			String untaxTller) throws Exception;

	/**
	 * 取得月结状态表(MONTH_STORE_PERD)
	 */
	public List checkBillIsInloss(String billType, String areaCode, String year)
			throws Exception;

	/**
	 * 在分发信息的时候判断是否该地区的某些号码段是否存在;
	 */
	public boolean verdictcheckAreaIsUsed(String areaCode, String billType,
			String startNum) throws Exception;

}
