/*
 * Declares the data service behind the earning-adjustment screen. It covers paged queries of bills
 * and their detail rows, insert, update, delete and audit of bills, counts of pending tasks, and a
 * few lookups that return SQL text or check data. Callers in the UI pass filters as XMLData and
 * keys as Strings.
 */
package com.milatec.untax.newearningadjust.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * The screen reads findNewEarAdjustData's List as two elements: element 0 is the total row count
 * and element 1 is the list of rows for the requested page. It reads getTask's XMLData as a count
 * per status code, keyed by that code. Most methods declare throws Exception. getMeasureInfo,
 * checkUnEarningData and getCollectConsignEnterpriseSql do not.
 */
public interface IBS_NewEarningAdjust {
	// 查询方法，在主页面显示数据
	public List findNewEarAdjustData(XMLData filterMap) throws Exception;

	// 查询可修改数据
	public List findCanEarAdjustData(XMLData filterMap) throws Exception;

	// 查询方法，在序时簿上显示的数据
	public List findNewEarAdjustListData(String billRefer) throws Exception;

	// 查询可以收缴和未收缴的方法，在序时簿上显示的数据
	public List findCollectListData(String enId, String startDate)
			throws Exception;

	// 查询某条收缴信息的sql
	public XMLData getCollectionData(String getCommand) throws Exception;

	// 修改时查询单据对应的数据的sql
	public XMLData getModEarAdjustData(String getCommand) throws Exception;

	// 增加方法
	public void insertEarAdjustData(XMLData mainData,
			List detailData, XMLData moneyExtralMap,
			List moneyExtralListMap) throws Exception;

	// 修改方法
	public void updateEarAdjustData(XMLData mainData,
			List detailData, XMLData delMap, List delListMap)
			throws Exception;

	// 删除方法
	public void delEarAdjustData(XMLData delMap) throws Exception;

	// 审核方法
	public void audit(List billRefers, XMLData moneyExtralMap)
			throws Exception;

	// 获取当前功能的待办任务
	public XMLData getTask(String getCommand) throws Exception;

	// 检测是否开始结账
	public boolean qryCheckTally(XMLData filterMap) throws Exception;

	// 计量器具登记查询方法
	public XMLData getMeasureInfo(String en_id, String code) ;
	
	// 盘盈数据查询
	public String checkUnEarningData(String en_id);
	
	// 添加主Panel的委托收款企业输入框的sql
	public String getCollectConsignEnterpriseSql(String enId, String genId);
	// 进入稅收收入凭证的数据比对
	public XMLData getNetEarAdjustData(String billRefer) throws Exception;
	// 進行稅收收入更正更改比對
	public XMLData getNetModEarAdjustData(String parm1, String parm2)
	throws Exception;
	// 盘盈更正是否是属于审核状态的判断
	public String getIsEarUnAuditData(String en_id) throws Exception;
}
