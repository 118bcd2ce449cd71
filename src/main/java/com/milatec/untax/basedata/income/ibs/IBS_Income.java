/*
 * Declares the income item service contract that Income_Operation looks up as a Spring bean and
 * forwards calls to. It covers saving, deleting, querying, audit and back of item lists, and task,
 * enterprise and changed-item lookups, with every method declared to throw Exception.
 */
package com.milatec.untax.basedata.income.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_Income  {
	
	public boolean saveorUpdateIncomeData(XMLData retData,String action,String module_id) throws Exception;

	public boolean deleteIncItem(List list) throws Exception;

	public List getIncItemList(XMLData xmldata) throws Exception;

	public String audit(List listdata) throws Exception;

	public XMLData getTask(String chr_id) throws Exception;

	public void back(List listdata) throws Exception;

	public List getENItems(String en_id) throws Exception;

	public List getBeChgedItem(XMLData data) throws Exception;

	public boolean unAudited(XMLData xmlData) throws Exception;

	public boolean doConfirm(XMLData data, String type) throws Exception;

	public boolean isEnd(XMLData data, String type) throws Exception;

	public XMLData getDefaultUserEnterprise() throws Exception;

}
