/*
 * Declares the service calls that the anomaly-income screens make. Each method takes a field map
 * or a list of selected rows, mostly with a module ID, and declares Exception for callers to
 * report. Delete, audit and unaudit come in adjustment and relief variants as well as list forms
 * that act on several rows. Back has only the list form.
 */
package com.milatec.untax.anomalyincome.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_AnomalyIncome {
	public List getAnomalyIncomeList(XMLData xmlData) throws Exception;
	public void Add_Adjust(XMLData xmlData) throws Exception;
	public void Add_Relief(XMLData xmlData) throws Exception;
    public void Mod_Adjust(XMLData xmlData) throws Exception;
    public void Mod_Relief(XMLData xmlData) throws Exception;
    public void Del(List selectedList, String ModuleID) throws Exception;
    public void Del_Adjust(XMLData xmlData, String ModuleID) throws Exception;
    public void Del_Relief(XMLData xmlData, String ModuleID) throws Exception;
    public XMLData getTask(String chr_id) throws Exception;
    public void Audited(List selectedList, String ModuleID) throws Exception;
    public void Audited_Adjust(XMLData xmlData, String ModuleID) throws Exception;
    public void Audited_Relief(XMLData xmlData, String ModuleID) throws Exception;
    public void unAudited(List selectedList, String ModuleID) throws Exception;
    public void unAudited_Adjust(XMLData xmlData, String ModuleID) throws Exception;
    public void unAudited_Relief(XMLData xmlData, String ModuleID) throws Exception;
    public void Back(List selectedList, String ModuleID) throws Exception;
    /**
     * The edit dialog passes a budget unit id and fund type "0". It parses the returned string
     * with Double.parseDouble, so the result must be numeric text.
     */
    public String getSumMoney(String ssexpfuncid, String fundtype) throws Exception;
    public XMLData getTjRatingMoney(String sseuidid, String eudgetlevelid)throws Exception;
}
