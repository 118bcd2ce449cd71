package com.milatec.untax.bankinterface.untaxgetcollectdata.ibs;

import java.util.List;

/**
 * Service behind the receiving screen. The UI gets an implementation as a Spring bean and calls it
 * only through this interface.
 */
public abstract interface IBS_UntaxGetCollectData {
	/**
	 * 获取未征解缴自动扣款数据列表
	 * 
	 * @throws Exception
	 */
	public List getCollectionList() throws Exception;

	/**
	 * 根据未征解缴数据主表ID查询其对应的详细缴款信息
	 * 
	 * @param main_id
	 *            ：未征解缴数据主表ID
	 * @throws Exception
	 */
	public List getDetailList(String main_id) throws Exception;

	/**
	 * 获取按钮的ID
	 * 
	 * @param btnCode
	 *            按钮的编号
	 * @param moduleId
	 *            模块的ID
	 */
	public abstract String getButtonIDByCodeAndMID(String btnCode,
			String moduleId);
}
