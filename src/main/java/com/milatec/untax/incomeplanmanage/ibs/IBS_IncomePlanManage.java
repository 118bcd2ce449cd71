/*
 * Declares the service contract for income plans: Add and Mod take a main XMLData record plus a
 * list of detail rows, the other operations take one XMLData argument, and every method may throw
 * Exception.
 */
package com.milatec.untax.incomeplanmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public abstract interface IBS_IncomePlanManage {
	public abstract void Add(XMLData paramXMLData, List paramList)
			throws Exception;

	public abstract List getIncomePlanDetailList(XMLData paramXMLData)
			throws Exception;

	public abstract void Mod(XMLData paramXMLData, List paramList)
			throws Exception;

	public abstract void Del(XMLData paramXMLData) throws Exception;

	public abstract void Audited(XMLData paramXMLData) throws Exception;

	public abstract void Back(XMLData paramXMLData) throws Exception;

	public abstract List getIncomePlanList(XMLData paramXMLData)
			throws Exception;

	public abstract XMLData getTask(XMLData paramXMLData) throws Exception;

  public abstract void unAudited(XMLData paramXMLData) throws Exception;

  /**
   * The edit dialog doubles single quotes in this value and places it inside a SQL search
   * condition.
   */
  public abstract String getUserID()
    throws Exception;
}
