package com.milatec.untax.billinstoremanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Service contract for bill distribution. Every method except gobackDataUpriver declares
 * Exception, so callers must handle a failure from any of them.
 */
public interface IBS_BillDistribute {

	/**
	 * 保存或者修改列表数据
	 * 
	 * @param data
	 * @param inSql
	 * @param addList
	 * @param updateList
	 * @param RgCode
	 * @param SaveDemo
	 * @return
	 * @throws Exception
	 */
	boolean saveorUpdateKindData(XMLData data, String inSql, List addList,
			List updateList, String RgCode, List SaveDemo) throws Exception;

	/**
	 * 根据条件查找数据 返回List类型的数据
	 * 
	 * @param pageCurrent
	 * @param pageSize
	 * @param userId
	 * @param param0
	 * @param areaCode
	 * @param MofDivCode
	 * @param rgCode
	 * @param outSql
	 * @param addList
	 * @return
	 * @throws Exception
	 */
	public List findDataByName(int pageCurrent, int pageSize, String userId,String param0,String areaCode,String MofDivCode,String rgCode, String outSql, String[] addList) throws Exception;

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
			String examOpin1, String bill_code, String billType)
			throws Exception;

	/**
	 * 取得待办事宜的数据
	 * 
	 * @param select_sql
	 * @return
	 */
	public XMLData getTask(String select_sql) throws Exception;

	/**
	 * Besides the user, region and area filters, this variant takes a begin date and an end date.
	 * The other interfaces' area queries have different parameter lists, so calls cannot be moved
	 * between them unchanged.
	 */
	public List getAllAreaInfo(String userId, String rgCode, String Areano,
			String MofDivCode, String areaCode, String bgnDate, String endDate)
			throws Exception;

	/**
	 * Unlike gobackDataThis in the other bill interfaces, this one also takes a reason string
	 * after the data list.
	 */
	public boolean gobackDataThis(String DetailId, List dataList, String reason)
			throws Exception;

	/**
	 * 在编辑数据时,取得表头数据
	 */
	public XMLData findDataListByBillLength(String billtype) throws Exception;

	/**
	 * 判断开始票号和截止票号的合法性
	 */
	public boolean verdictAreaIsUsed(String billType, String areaCode,
			String bgnnum, String endnum) throws Exception;

	/**
	 * Takes no arguments. The current user is resolved inside the implementation, not passed in by
	 * the caller.
	 */
	public String getUserID() throws Exception;

	/**
	 * The user type comes back as a String, not as a typed value.
	 */
	public String getUserType() throws Exception;

	/**
	 * 增加注销功能：
	 */
	public void gobackDataUpriver(List dataList, String detailId, String billType);

	/**
	 * 根据票据类型返回票据名字
	 */
	public List findDataListByBillType(String areaCode) throws Exception;

	/**
	 * 取得年度期间的状态表(month_store_perd、year_store_perd)
	 */
	public boolean comebackBillStateList(List type) throws Exception;

	/**
	 * 在分发信息的时候判断是否该地区的某些号码段是否存在;
	 */
	public boolean verdictcheckAreaIsUsed(String billType, String areaCode,
			String bgnnum, String endnum) throws Exception;

	/**
	 * 
	 * 判断是否与票号建立过
	 */
	public XMLData verdictcheckAreaIsUsed1(String billType, String areaCode,
			String bgnnum, String endnum, String untax_billname_id)
			throws Exception;

	/**
	 * Year and month are passed as separate strings together with the user id.
	 */
	public void updateRedistributeBillno(String billType, String areaCode,
			String year,String month, String userID) throws Exception;

	/**
	 * 判断是否领用
	 * @param billType	
	 * @param areaCode
	 * @param bgnnum
	 * @param endnum
	 * @param userid
	 * @return true 可用 false 不可用
	 * @throws Exception
	 */
	boolean getBillTypeNumIsUsed(String billType, String areaCode,
			String bgnnum, String endnum, String userid ) throws Exception;

}
