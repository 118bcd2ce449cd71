package com.milatec.untax.querystat.billdepositaryqry.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Callers of getBillDepositaryQryList read element 0 as the total row count and element 1 as the
 * page's rows.
 */
public interface IBS_BillDepositaryQry {
	/**
	 * 获取存根查询主档列表数据
	 * @param xmlCondition 查询条件集
	 * @return 存根查询主档列表数据
	 * @throws Exception
	 */
	List getBillDepositaryQryList(XMLData xmlCondition) throws Exception;
	
	/**
	 * 获取存根查询明档列表数据
	 * @param xmlCondition 查询条件集
	 * @return 存根查询明档列表数据
	 * @throws Exception
	 */
	List getBillDepositaryQryDetail(XMLData xmlCondition) throws Exception;
}
