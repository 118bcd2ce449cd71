/*
 * Declares the service operations behind income regulation: business types and their input
 * elements, saving, finding, auditing, deleting and returning results, tasks and rating amounts.
 * UI_BusiType_Select gets an implementation from a Spring bean factory and calls getBusiType.
 */
package com.milatec.untax.incomeregulate.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_IncomeRegulate {

	/**
	 * UI_BusiType_Select passes an empty string and casts each returned element to XMLData,
	 * reading chr_name, chr_id and is_change from it.
	 */
	public List getBusiType(String param)throws Exception;

	public List getBusiRegulateEle(String xml) throws Exception;

	public boolean saveIncomeRegulateResult(XMLData xmldata) throws Exception;

	public List findDataByName(int userid, int corpid, String sysname,
			String sobname, String typeid, String datestart, String dateend) throws Exception;

	public boolean audit(List chr_ids) throws Exception;

	public boolean delete(List datas) throws Exception;

	public boolean back(List data) throws Exception;

	public XMLData getTask(String instance) throws Exception;

	public XMLData getTjRatingMoney(XMLData data) throws Exception;

	public List getSysElementsData() throws Exception;

	/**
	 * Only update takes busi_typechr_id, which identifies an existing business type.
	 */
	public void saveBusi_typeAndInputElements(String busi_typename, boolean isChange,
			 List chosename) throws Exception;

	public void updateBusi_typeAndInputElements(String busi_typechr_id,
			String busi_typename, boolean isChange, List chosename) throws Exception;

	public void deleteBusi_typeAndInputElements(String busi_typechr_id) throws Exception;
	
	public boolean isUseBusi_type(String busi_typechr_id) throws Exception;

	public boolean doBack(List params) throws Exception;
	
	public boolean qryCheckTally(XMLData xmldata) throws Exception;
}
