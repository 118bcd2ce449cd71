/*
 * Adds, edits, soft-deletes and pages bill price rows in UnTax_BillPrice through the GeneralDAO
 * passed to setDao. Add, Mod and Del build SQL text: they escape text fields with quoteText, take
 * the user, region and year from the session, and stamp operation times from DateTimeUtils.
 * getBillPriceList reads one page, binding its name filter as parameters.
 */
package com.milatec.untax.billbaseinfo.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrice;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

public class BS_BillPrice_BO implements IBS_BillPrice {

	private GeneralDAO dao;

	public void setDao(GeneralDAO dao)
	{
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null passes
	 * through as null.
	 */
	private static String quoteText(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}
	/**
	 * Inserts an enabled, non-deleted leaf row at level 1 under a generated chr_id; the form's id
	 * becomes chr_code. price and set_year are written without quotes, so they must be numeric
	 * text.
	 */
	public void Add(XMLData BillPriceData) throws Exception  {
		
		String sBillprice_id = UUIDRandom.generate();
		String sId = quoteText((String)BillPriceData.get("id"));
		String sName = quoteText((String)BillPriceData.get("name"));
		String sPrice = (String)BillPriceData.get("price");
		String sRemark = quoteText((String)BillPriceData.get("remark"));
		String sRe_code = SessionUtil.getUserInfoContext().getCurrRegion();
		String sSet_year = SessionUtil.getUserInfoContext().getSetYear();
		String sUserid =SessionUtil.getUserInfoContext().getUserID();
		String sSql= null;
		try{
			sSql=" insert into UnTax_BillPrice ( chr_id, chr_code,chr_name, price, " +
					" remark,set_year,rg_code,level_num,is_leaf,enabled,is_deleted," +
					"CREATE_DATE,CREATE_USER, LATEST_OP_DATE,LATEST_OP_USER,LAST_VER) " +
					" values ( '"+sBillprice_id+"','"+sId+"','"+sName+"',"+sPrice+"," +
					"'"+sRemark+"',"+sSet_year+",'"+sRe_code+"',1,1,1,0,'"				
					+DateTimeUtils.getNowStrTime()+"','"+sUserid+"','"
					+DateTimeUtils.getNowStrTime()+"','"+sUserid+"','"
					+DateTimeUtils.getNowStrTime()+"')";			
			Log.debug(sSql);
			dao.executeBySql(sSql);
		}
		catch(Exception e)
		{
			 e.printStackTrace();
			 System.out.println("sSql : "+sSql);
			 throw e;	 
		}	
	}

	/**
	 * Updates the code, name, price and remark of the row with the given chr_id, and refreshes the
	 * operator and timestamps. Creation fields are left unchanged.
	 */
	public void Mod(XMLData BillPriceData) throws Exception  {
		
		String sBillprice_id = (String)BillPriceData.get("chr_id");
		String sId = quoteText((String)BillPriceData.get("id"));
		String sName = quoteText((String)BillPriceData.get("name"));
		String sPrice = (String)BillPriceData.get("price");
		String sRemark = quoteText((String)BillPriceData.get("remark"));
		String sUserid =SessionUtil.getUserInfoContext().getUserID();
		String sSql= null;
		try{
			sSql=" update UnTax_BillPrice set chr_code='"+sId+"',chr_name='"+sName+"'"
				+",price='"+sPrice+" ',remark='"+sRemark+"',LATEST_OP_USER='"+sUserid+"'"
				+",LAST_VER='"+DateTimeUtils.getNowStrTime()+"',LATEST_OP_DATE='"+DateTimeUtils.getNowStrTime()+"'"
				+ " where chr_id='"+sBillprice_id+"'";
			Log.debug(sSql);
			dao.executeBySql(sSql);
		}
		catch(Exception e)
		{
			 e.printStackTrace();
			 System.out.println("sSql : "+sSql);
			 throw e;	 
		}	
	}

	/**
	 * Soft-deletes the row by setting is_deleted=1 and enabled=0, so getBillPriceList no longer
	 * returns it.
	 */
	public void Del(XMLData BillPriceData) throws Exception   {
		
		String sBillprice_id = (String)BillPriceData.get("chr_id");
		String sUserid =SessionUtil.getUserInfoContext().getUserID();
		String sSql= null;
		try{
			sSql=" update UnTax_BillPrice set  is_deleted=1,enabled=0,"
				+"LATEST_OP_USER='"+sUserid+"',LAST_VER='"+DateTimeUtils.getNowStrTime()
				+"',LATEST_OP_DATE='"+DateTimeUtils.getNowStrTime()+"' where chr_id='"+sBillprice_id+"'";
			Log.debug(sSql);
			dao.executeBySql(sSql);
		}
		catch(Exception e)
		{
			 e.printStackTrace();
			 throw e;	 
		}	
		
	}

	/**
	 * Pages through non-deleted prices, defaulting to page 1 with 50 rows. Each row carries
	 * CountNum, the total matching count from a scalar subquery, so the caller gets the total with
	 * every page.
	 */
	public List getBillPriceList(XMLData xmlWhere) throws Exception  {
		
		
		List rs = null;
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		Object[] params = null;
		
		if(xmlWhere.get("pageIndex") != null)
		{
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if(xmlWhere.get("pageRows") != null)
		{
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if(xmlWhere.get("Condition") != null)
		{
			sWhere = xmlWhere.get("Condition").toString();
		}
		// Page 2 of 50 rows gives IndexNum > 50 and <= 100. rownum is assigned in the inner query,
		// before the window is applied.
		int iBgnNum = iRows*(iCurIndex-1);
		int iEnd = iRows*iCurIndex;
		
		StringBuffer sbfSql = new StringBuffer("select ");
		String sCountSql = " (select count(*) from UnTax_BillPrice where  nvl(is_deleted,0)=0  ";
		if(!sWhere.equals("")){
			sCountSql += " and chr_name like ?";
		}
		sCountSql += ") CountNum,";  
		sbfSql.append(sCountSql).append("a.* from (");
		
		sbfSql.append(" select  rownum IndexNum,chr_id, chr_name, price, billtype_id, ");
		sbfSql.append("(select chr_code||'  '||chr_name from untax_billname b where b.chr_id=a.billtype_id) billname, ");
		sbfSql.append("remark, rg_code, set_year, create_date, create_user,measure,muls,");
		// decode turns the enabled and is_deleted flags into display labels.
		sbfSql.append(" decode(enabled,1,'\u542f\u7528','\u672a\u542f\u7528') enabled, decode(is_deleted,1,'\u5df2\u5220\u9664','\u672a\u5220\u9664') is_deleted, latest_op_user, last_ver,");
		sbfSql.append(" level_num, chr_id1, chr_id2, chr_id3, chr_id4, ");
		sbfSql.append("  chr_id5, parent_id, chr_code, is_leaf from UnTax_BillPrice a where nvl(is_deleted,0)=0 ");
		if(!sWhere.equals("")){
			sbfSql.append(" and chr_name like ?");
			// One value for each placeholder, both as contains matches: the first binds the count
			// subquery and the second binds the inner query. Without a Condition, params stays
			// null and no placeholder is added.
			params = new Object[]{"%" + sWhere + "%", "%" + sWhere + "%"};
		}
		sbfSql.append(") a " ).append(" where IndexNum>").append(iBgnNum).append(" and IndexNum<=").append(iEnd);
		try{
			Log.debug( sbfSql.toString());
			rs = dao.findBySql(sbfSql.toString(), params);
		}
		catch(Exception e)
		{
			Log.error(e.getMessage());
			throw e;		
		}
		return rs;
	}
	
	
}
