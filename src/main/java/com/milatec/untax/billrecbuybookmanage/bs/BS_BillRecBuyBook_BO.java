/*
 * Maintains rows of untax_billrecbuybook: a paged listing, insert, update, status changes with
 * logical deletion, a duplicate-number check and a status reset. Every statement is built as SQL
 * text and run through the injected GeneralDAO, with request text values passed through quote.
 * getBillRecBuyBookList builds a page query and a count query from the same filter and hands both
 * to getUntax. getUntax returns a two-element list holding the total count and the page rows. Add
 * and Mod stamp the user and time from SessionUtil and DateTimeUtils.
 */
package com.milatec.untax.billrecbuybookmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billrecbuybookmanage.ibs.IBS_BillRecBuyBook;
import com.milatec.untax.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_BillRecBuyBook_BO implements IBS_BillRecBuyBook{
	private GeneralDAO dao;
	
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so the value can sit between quotes in a SQL literal; for example,
	 * it's becomes it''s. A null is returned as null, which string concatenation renders as the
	 * text null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	public List getBillRecBuyBookList(XMLData xmlWhere)	throws Exception 
	{
		List data = null;
		
		// pageIndex defaults to 1 and pageRows to 0. With pageRows 0 the window is p.id>0 and
		// p.id<=0, which selects no rows, so a caller must send pageRows to get data.
		int pageIndex = 1;
		int pageRows = 0;
		String sEn_id="";
		String sStatus="";
		
		//定义所用的SQL变量
		
		if (xmlWhere.get("pageIndex")!=null) 
			pageIndex= Integer.parseInt(xmlWhere.get("pageIndex").toString()); //得到当前页号;
		 
		if (xmlWhere.get("pageRows")!=null) 
			pageRows= Integer.parseInt(xmlWhere.get("pageRows").toString());
		
		String sql_p= " select a.*,decode(a.status,0,'正常',1,'已报失',2,'已作废',3,'收回') status1 "
            + " from untax_billrecbuybook a where a.is_deleted=0 ";
	  
		
		if (xmlWhere.get("en_id")!=null) 
	    {
			sEn_id= xmlWhere.get("en_id").toString();
			sql_p+=" and a.en_id='"+quote(sEn_id)+"' " ;
	    }    
		
		// A status equal to the string "0" adds no filter rather than selecting status 0 rows.
		if (xmlWhere.get("status")!=null && !xmlWhere.get("status").equals("0")) 
	    {
			sStatus= xmlWhere.get("status").toString();
			sql_p+=" and a.status='"+quote(sStatus)+"' " ;
	    }   
		
		// An explicit pageIndex of 0 becomes 1, so the first page is returned instead of a window
		// ending at row 0.
		if (pageIndex == 0) pageIndex = 1;
		
		//生成Sql语句
		String sql = "select p.* from (select rownum id,q.* from (";
		String countSql ="";
		sql += sql_p + " order by a.no) q ) p";
		sql += " where p.id>" + (pageIndex-1)*pageRows+ " and p.id<="+pageIndex*(pageRows);
		sql +=" order by no";
		// The count wraps the unpaged filter, so the total covers every matching row across all
		// pages.
		countSql = "select count(*) from ("+sql_p+" ) p";
		
		System.out.println("sql -> " +sql);
		System.out.println("countSql ->" +countSql);
		
		data = getUntax(sql,countSql);

		return data;
	}

	/**
	 * Inserts with a fresh UUID key, the session year, region and user, is_deleted 0, and one time
	 * stamp used for both create and latest-op date. A missing field makes toString throw
	 * NullPointerException before any SQL runs.
	 */
	public void Add(XMLData billRecBuyData) throws Exception
	{		
		String chr_id = UUIDRandom.generate();
		String year = SessionUtil.getUserInfoContext().getSetYear();
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
        String create_date = DateTimeUtils.getNowStrDate();
		String create_user = SessionUtil.getUserInfoContext().getUserID();
	
		String no=quote(billRecBuyData.get("no").toString());
		String apply_date=quote(billRecBuyData.get("apply_date").toString());
		String en_id=quote(billRecBuyData.get("en_id").toString());
		String en_principal=quote(billRecBuyData.get("en_principal").toString());
		String en_address=quote(billRecBuyData.get("en_address").toString());
		String postalcode=quote(billRecBuyData.get("postalcode").toString());
		String bill_manage=quote(billRecBuyData.get("bill_manage").toString());
		String phone=quote(billRecBuyData.get("phone").toString());
		String remark = quote(billRecBuyData.get("remark").toString());
		String sSql = null;	
		
		try{	
			sSql =" insert into untax_billrecbuybook( " 
			 + " chr_id,rg_code,en_id,apply_date,no,en_address,postalcode, "
			 + "en_principal,bill_manage,phone,"
			 + "year,create_date, create_user,is_deleted,latest_op_date,latest_op_user,remark) " 
			 +" values('" +chr_id+"','"+ rg_code+"','" + en_id+ "','"+ apply_date+"',"
			 +" '"+no+"','"+en_address+"','"+postalcode+"','"+en_principal+"',"
			 +" '"+bill_manage+"','"+phone+"','"
			 + year + "','" + create_date + "'," 
	         + " '" + create_user +"','0','"+ create_date +"','"+create_user+"','"+remark+"')";						
			
			Log.debug(sSql);
			dao.executeBySql(sSql);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("sSql : "+sSql);
			throw e;
		}
	}
	
	/**
	 * Overwrites every editable column of the row matched by chr_id and stamps latest_op_date and
	 * latest_op_user. Create fields, status and is_deleted stay as they are.
	 */
	public void Mod(XMLData billRecBuyData) throws Exception
	{		
		String sSql = null;	
		String chr_id = quote(billRecBuyData.get("chr_id").toString());
		String latest_op_date = DateTimeUtils.getNowStrDate();
		String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
		
		String no=billRecBuyData.get("no").toString();
		String apply_date=billRecBuyData.get("apply_date").toString();
		String en_id=billRecBuyData.get("en_id").toString();
		String en_principal=billRecBuyData.get("en_principal").toString();
		String en_address=billRecBuyData.get("en_address").toString();
		String postalcode=billRecBuyData.get("postalcode").toString();
		String bill_manage=billRecBuyData.get("bill_manage").toString();
		String phone=billRecBuyData.get("phone").toString();
		String remark = billRecBuyData.get("remark").toString();
		
		try{	
			  sSql = " update untax_billrecbuybook a set "  
				 + " no='"+quote(no)+"',"
			 	 + " apply_date='"+quote(apply_date)+"',"
		         + " en_id='"+quote(en_id)+"',"
		         + " en_principal='"+quote(en_principal)+"',"
		         + " en_address='"+quote(en_address)+"',"
		         + " postalcode='"+quote(postalcode)+"',"
		         + " bill_manage='"+quote(bill_manage)+"',"
		         + " phone='"+quote(phone)+"',"
		         + " latest_op_date='"+latest_op_date+"',"
		         + " latest_op_user='"+latest_op_user+"',"
		         + " remark='"+quote(remark)+"' ";
		      
		      sSql += " where chr_id='" + chr_id + "' "; 
			
			Log.debug(sSql);
			dao.executeBySql(sSql);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("sSQL : "+sSql);
			throw e;
		}
	}
	
	/**
	 * type 0 sets is_deleted=1, which hides the row from the listing. Types 1, 2 and 3 set status
	 * to that number, matching the labels decoded in the list query. Any other type leaves sql
	 * null when executeBySql is called.
	 */
	public void Del(XMLData billRecBuyData) throws Exception
	{		
		try{
			// type 0：逻辑删除；1、2、3：设置对应状态
			String sql = null;
			if(billRecBuyData.get("type").toString().equalsIgnoreCase("0"))
			{

				sql = " update untax_billrecbuybook set is_deleted=1 where chr_id='"+quote(billRecBuyData.get("chr_id").toString())+"' ";
			}
			else if(billRecBuyData.get("type").toString().equalsIgnoreCase("1"))
			{
				sql = " update untax_billrecbuybook set status=1 where chr_id='"+quote(billRecBuyData.get("chr_id").toString())+"' ";
				}
			else if(billRecBuyData.get("type").toString().equalsIgnoreCase("2"))
			{
				sql = " update untax_billrecbuybook set status=2 where chr_id='"+quote(billRecBuyData.get("chr_id").toString())+"' ";

			}else if(billRecBuyData.get("type").toString().equalsIgnoreCase("3"))
			{
				sql = " update untax_billrecbuybook set status=3 where chr_id='"+quote(billRecBuyData.get("chr_id").toString())+"' ";
			}
			dao.executeBySql(sql);
		}catch (Exception err){		
			System.out.println(err.toString());
			throw err;
		}
	}		
	
	/**
	 * Returns true when another undeleted row with null status has the same no. A null chr_id
	 * becomes "-1", so every such row counts for a new record. Any exception also returns true, so
	 * the number is treated as taken.
	 */
	public boolean IsCodeExists(String chr_id, String s_no)
	{	        

		try
		{
			String sSql = "Select 1 from untax_billrecbuybook where chr_id<>'"+(chr_id==null?"-1":quote(chr_id))+"' and is_deleted=0 and status is null and no='"+quote(s_no)+"'";
			List rs = dao.findBySql(sSql);	           
			if (rs==null)
				return false;
			else
				return rs.size()!=0;
		}
		catch (Exception e)	{
			e.printStackTrace();
			return true;
		}		
	}
	
//	判断名称是否存在
	public boolean IsNameExists(String guid, String s_name) {
		// Names are never reported as taken; both arguments are ignored.
		return false;
	}
	
	/**
	 * The total is read from the first count row under the key "count(*)". A null or empty
	 * countSql skips the count query and leaves the total at 0.
	 */
	public List getUntax(String sql,String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;

		try {
			rs = dao.findBySql(sql);
			if (countSql!=null&&!countSql.equalsIgnoreCase("")){
				count = dao.findBySql(countSql);
				totalCount = Integer.valueOf(((HashMap)count.get(0)).get("count(*)").toString()).intValue();
			}
			// Index 0 holds the total as a String, for example "57", and index 1 holds the row
			// list; callers read them by position.
			data.add(0,""+totalCount+"");
			data.add(1, rs);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public void Cancel(XMLData billRecBuyData) throws Exception
	{		
		try{
			String sql = null;

				// Resets status to '0', undoing a status set by Del types 1 to 3. is_deleted is
				// not touched, so a logically deleted row stays deleted.
				sql = " update untax_billrecbuybook set status='0'  where chr_id='"+quote(billRecBuyData.get("chr_id").toString())+"' ";

			dao.executeBySql(sql);
		}catch (Exception err){		
			System.out.println(err.toString());
			throw err;
		}
	}

}
