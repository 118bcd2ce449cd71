/*
 * Declares the operations behind income unit management: tree and search queries that return List;
 * add, modify and delete that take XMLData; code and parent lookups; level and child-flag updates;
 * and bulk import of unit data.
 */
package com.milatec.untax.basedata.incomeunitmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * IncomeUnitManage_Operation的一个操作说明
 *
 */
public interface IBS_IncomeUnitManage {

	public List qryUnitTreedata() throws Exception;
	public List SearchData(String seaMess) throws Exception;
	/**
	 * Add reports a boolean result while Mod and Del return nothing, so callers learn the outcome
	 * of the latter only through exceptions.
	 */
	public boolean Add(XMLData data) throws Exception;
	public void Mod(XMLData data) throws Exception;
	public void Del(XMLData data) throws Exception;
	public List QryChrId(String ienId) throws Exception;
	public XMLData findIENbyID(String data) throws Exception;
	public List DispFeelicenceCode(String seaMess) throws Exception;
    public List FindCurrentParentId(String chrId) throws Exception;
    public List getchr_List(String seaMess) throws Exception;
    public void updateIfHasChild(String seaMess) throws Exception;
    public void updateChildLevlNum(String seaMess, int length) throws Exception;
    public List getResultSet(XMLData data)throws Exception;
    public List QryEidData(String eid)throws Exception;
    /**
     * checkHasItem is the only method here that declares no checked exception.
     */
    public boolean checkHasItem(String chrId);
    public String getRowNo(String row) throws Exception;
    public List importUnitInfo(List ydwTreedata) throws Exception;
    public XMLData getEle_Industry_chr_ids() throws Exception;
    public XMLData getEle_UnitKind_chr_ids() throws Exception;
}
