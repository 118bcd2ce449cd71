/*
 * Declares the service the plan-divide screen calls: a paged, filtered master query, a detail
 * lookup by chr_id, audit, unaudit and back actions, and per-status task counts.
 */
package com.milatec.untax.plandivide.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_PlanDivide {

	public List findDataByName(XMLData xmlData) throws Exception;

	public List findDataListByName(String chr_id) throws Exception;

	public void Audited(XMLData xml) throws Exception;

	public void unAudited(XMLData xml) throws Exception;

	public void Back(XMLData xml) throws Exception;

	public XMLData getTask(String ModuleID) throws Exception;

}
