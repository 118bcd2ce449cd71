/*
 * Declares the settlement service used by the settlement screens. It lists ledger queries, adding
 * and cancelling settlements, looking up mk_id from an eid/iid pair, task counts, workflow
 * transitions, and reading bank ledger and fee settings.
 */
package com.milatec.untax.poundagebalance.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 手续费结算接口
 */
public interface IBS_PoundageBalance {
	// 流水账数据列表
	public List getPoundageBalance(XMLData xmlData) throws Exception;

	// 手续费结算 Add
	public void Add(XMLData xml, List li) throws Exception;

	// 流水账数据列表,撤消
	public void CancelData(XMLData xml) throws Exception;

	// 根据eid和iid查询出对应的mk_id
	public String QryMk_id(String eid, String iid) throws Exception;

	// 只查询出相对应的模块的任务栏
	public XMLData getTask(String ModuleID) throws Exception;

	// 工作流接口
	public void Audited(XMLData xml) throws Exception;

	public void unAudited(XMLData xml) throws Exception;

	public void Back(XMLData xml) throws Exception;
	
	/*查询银行流水账*/
	public List findPoundageData(XMLData xml) throws Exception;
	
	/*查询手续费设置*/
	public List getPoundageSet(XMLData xml) throws Exception;

}
