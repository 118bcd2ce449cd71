/*
 * Declares the service contract used by the bank collection receive screen: header records, detail
 * rows for one header's chr_id, flagging one received record, and resolving a toolbar button id
 * from a code and module id.
 */
package com.milatec.untax.bankinterface.bankgetcollectdata.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankGetCollectionData {
	
	/*
	 * 获取表头数据
	 */
	public List getCollectionList()throws Exception;
	
	/*
	 * 表体数据
	 */
	public List getDetailList(String chr_id)throws Exception;
	
	/*
	 * 对接收的数据进行处理
	 */
	public void setCollectionFlag(XMLData temp)throws Exception;
	
	/**
	 * @param sCode
	 * @param sMID
	 * @return 获取按钮ID
	 * */
	public String getButtonIDByCodeAndMID(String sCode,String sMID);

}
