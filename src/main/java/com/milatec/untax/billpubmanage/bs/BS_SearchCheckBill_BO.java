/*
 * Builds a filter for bill number ranges of one bill type and passes it, with the two table names
 * and the current-system condition, to BS_BillPubManage_BO.getBillFlowBalance. The injected
 * GeneralDAO is handed along unchanged, and the method returns whatever list that call produces.
 */
package com.milatec.untax.billpubmanage.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.billpubmanage.ibs.IBS_SearchCheckBill;
import com.milatec.untax.util.Util;

import java.util.List;

public class BS_SearchCheckBill_BO implements IBS_SearchCheckBill
{
	private GeneralDAO dao;

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/***************************************************************************************
	 * 
	 * @param xmlWhere
	 *   pre_table  ----前一子系统的表名
	 *   curr_table  ----本系统的表名
	 *   billtype_id ----票证类型
	 *   bgn_bill_no  ----起始号
	 *   end_bill_no  ----结束号
	 *   sqlwhere  -----查询条件
	 *   currwhere  -----本系统的查询条件
	 * @return
	 */

	public List getBillAreaBalance(XMLData xmlWhere)
	{
		String sPreTable = Util.UIValueToDBValue(xmlWhere.get("pre_table"),"");  //前一子系统的表名
		String sCurrTable = Util.UIValueToDBValue(xmlWhere.get("curr_table"),""); //本系统的表名
		String sBilltype_id = Util.UIValueToDBValue(xmlWhere.get("billtype_id"),"");  //票证类型	
		String sBgn_no = Util.UIValueToDBValue(xmlWhere.get("bgn_bill_no"),"");  //起始号	
		String sEnd_no = Util.UIValueToDBValue(xmlWhere.get("end_bill_no"),"");  //结束号	
		String sSqlWhere = Util.UIValueToDBValue(xmlWhere.get("sqlwhere"),"");  //查询条件	
		String sCurrWhere = Util.UIValueToDBValue(xmlWhere.get("currwhere"),"");  //查询条件
		// Each non-empty field adds one "and" clause after whatever sqlwhere already holds. For
		// example, billtype_id "01" and bgn_bill_no "100" append " and billtype_id='01' and
		// bgn_bill_no>='100'". Fields that come back empty add nothing.
		if (!sBilltype_id.equals("")){
			sSqlWhere += " and billtype_id='"+sBilltype_id+"'";
		}
		if (!sBgn_no.equals("")){
			sSqlWhere += " and bgn_bill_no>='"+sBgn_no+"'";
		}
		if (!sEnd_no.equals("")){
			sSqlWhere += " and end_bill_no<='"+sEnd_no+"'";
		}
		return BS_BillPubManage_BO.getBillFlowBalance(dao,sPreTable,sCurrTable,sSqlWhere,sCurrWhere);
	}



}
