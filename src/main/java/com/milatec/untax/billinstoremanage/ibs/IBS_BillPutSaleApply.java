package com.milatec.untax.billinstoremanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Put-sale contract with several parameter meanings that differ from its siblings. The second
 * argument of saveorUpdateKindData is a year, not SQL. audit ends with detailId then inSql.
 * findDataByName takes whereSql as its last argument, and findDataListByName needs an extra
 * untaxTller.
 */
public interface IBS_BillPutSaleApply {

	/**
	 * 保存或者修改列表数据
	 * 
	 * @param data
	 * @param year
	 * @param addList
	 * @param updateList
	 * @param DetailId
	 * @param SaveDemo
	 * @return
	 * @throws Exception
	 */
	public boolean saveorUpdateKindData(XMLData data, String year,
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
	 * @param whereSql
	 * @return
	 * @throws Exception
	 */
	public List findDataByName(int start, int end, String billNo,
			String billName, String startDate, String endDate,
			String areaCode, String areaCodeUse, String[] paraMap, String whereSql)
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
	public List findDataListByName(String name, String untaxTller)
			throws Exception;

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
			String examOpin1, String detailId, String inSql) throws Exception;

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
	 * 增加注册功能：
	 */
	public void gobackDataUpriver(List dataList, String detailId);

	/**
	 * The third argument is a bill code, unlike the reason string in the distribution variant.
	 */
	public boolean gobackDataThis(String detailId, List dataList, String bill_code)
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
	 * Takes no arguments and returns the user id as a String.
	 */
	public String getUserID() throws Exception;

	/**
	 * 根据票据类型返回票据名字
	 */
	public List findDataListByBillType(String billType) throws Exception;

	/**
	 * 在分发信息的时候判断是否该地区的某些号码段是否存在;
	 */
	public boolean verdictcheckAreaIsUsed(String areaCode, String billType,
			String startNum) throws Exception;

	/**
	 * 判断输入的票号段是否与分配字段“area_use_perd_list”的其他字段相同。
	 */
	public boolean judgeAreaInfos(String billType, String areaCode,
			String bgnnum, String endnum, List BillTypeCheck, String year)
			throws Exception;

	/**
	 * Receives the data list itself rather than a list of business types.
	 */
	public boolean comebackBillStateList(List dataList) throws Exception;

	/**
	 * 检查CheckTally表中是否有该账号以及正在使用银行的情况
	 * 
	 * 当前账号是否存在于表：CheckTally中AccountID、ExitFlag都有值 并且EstablishDate当月有该年月份的日期
	 */
	public String CheckBankEidData(String tabName) throws Exception;

	/**
	 * ExerciseFlag==1;
	 */
	public boolean QryCheckTally(XMLData data) throws Exception;

	/**
	 * 设置输出窗口的栏目的标题名字。
	 * 
	 */
	public String qryIenItm_Billtype() throws Exception;

	/**
	 * 查询已经对帐了的对账单，标记为红
	 * 
	 */
	public String getBookInfo(String datTableName, String areaCode,String year)
			throws Exception;

	/**
	 * 标记已经显示了红色，即打印过。 成功开带,成功缴销情况：
	 */
	public void updatePrintFlag(String sql, String sql1,String sql2, int i,
			String b) throws Exception;

	/**
	 * 查询已经对帐了的对账单,and dirty=1如果是补开，或者注销情况：
	 */
	public XMLData findBookRowsAndStyle(String sql,String sql2) throws Exception;

	/**
	 * Takes only the bill type and returns the flag as a String.
	 */
	public String getPrintFlag(String billType) throws Exception;

	/**
	 * The argument is named areaCode, although the method name refers to an id.
	 */
	public boolean findBillKindByID(String areaCode) throws Exception;

}
