/*
 * Service contract for the divide records handled by the edit dialog: it lists and searches
 * entries, adds and modifies a record together with a list, deletes it, fetches one by id, and
 * moves it through audit, unaudit and back.
 */
package com.milatec.untax.updowndivide.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_UpDownDivide {
	
	
	public List getUpDownDivideList(XMLData data) throws Exception;
	
	/**
	 * The edit dialog calls this and Mod below with an empty ArrayList, so implementations must
	 * accept an empty second argument.
	 */
	public void Add(XMLData UpDownDivideData,List ArrDownDivide)throws Exception;

	public void Mod(XMLData UpDownDivideData,List arrDownDivide) throws Exception;
	
	public void Del(XMLData UpDownDivideData) throws Exception;
	
	public XMLData getTask(String UpDownDivide_Id) throws Exception;
	
	public void Audited(XMLData UpDownDivideData) throws Exception;
	
	public void unAudited(XMLData UpDownDivideData) throws Exception;
	
	public void Back(XMLData UpDownDivideData) throws Exception;
	
	public List findUpDownDivideData(XMLData data) throws Exception;
}
