/*
 * Declares the operations on pending-check bank records. Every method except
 * getButtonIDByCodeAndMID and getEnId may throw a checked Exception. Lists come back raw, so
 * callers must know the element type each implementation supplies.
 */
package com.milatec.untax.bankbusiness.banknosource.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankNosource
{
	// 待查清单
	List getNosourceList(XMLData xmlSearch) throws Exception;

	List getIsSendFromChrid(String chr_id) throws Exception;

	/**
	 * 根据id导出缴款方式
	 */
	XMLData getPmFromXmlPm(String id) throws Exception;

	/**
	 * 根据账户id导出账户信息
	 */
	XMLData getReceiverFromReceiverid(String id) throws Exception;

	// 查找与当前选中待查清单账号、日期相同的记录
	List getDealNosourceList(String nosource_id) throws Exception;

	public String SaveDb(XMLData xmlData,String type,String nosource_id) throws Exception;
	public String getButtonIDByCodeAndMID(String code, String MID);
	/**
	 * Mod and del return nothing, so success shows only as the absence of an exception.
	 */
	public void Mod(XMLData trueData,String nosource_id)throws Exception;
	public void del(String id)throws Exception;
	public List getSqlValue(String sql)throws Exception;
	public  List getCollectionList(XMLData xml) throws Exception;
	public List getDetailList(String flag)throws Exception;
	public void setCollectionFlag (List list)throws Exception;
	public void getNoSourceList(String sWhere)throws Exception;
	public String getEnId();
	
}
