/*
 * Stores and maintains a tree of unit kinds in the ele_unitkind table through a GeneralDAO that
 * runs SQL text built by concatenation, with string values passed through sqlLiteral. Each row
 * keeps a parent_id, a level_num one deeper than its parent's and an is_leaf flag. Add, Mod and
 * Del derive the level from the parent row and then adjust is_leaf through UpdateIs_Leaf. Deletion
 * is soft, so qrydata and getResultSet filter on is_deleted=0. setDao must be called before any
 * other method, and getResultSet builds a paged query plus its count for getUntax to run.
 */
package com.milatec.untax.basedata.unitkind.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.unitkind.ibs.IBS_UnitKind;
import com.milatec.untax.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_UnitKind_BO implements IBS_UnitKind{
	/**
	 * Injected through setDao; every query and update in this class goes through it.
	 */
	private GeneralDAO dao;
	public void setDao(GeneralDAO dao){
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. it's becomes
	 * it''s; null is returned unchanged.
	 */
	private static String sqlLiteral(String value){
		return value == null ? null : value.replaceAll("'", "''");
	}
	
	/**
	 * Returns all non-deleted rows ordered by chr_code, plus a leaf column that holds one label
	 * when is_leaf is 1 and another for any other value.
	 */
	public List qrydata() throws Exception {
		String sql = "select a.*,decode(a.is_leaf,1,'是','否') leaf from ele_unitkind a where a.is_deleted=0 order by a.chr_code";
		List list = null;
		try {
			list = dao.findBySql(sql);
		}
		catch (Exception e) {
			throw e;
		} 
		return list;	
	}

	/**
	 * Inserts a new node with chr_code copied into disp_code, and one timestamp fills create_date,
	 * latest_op_date and last_ver; set_year and rg_code come from the session.
	 */
	public void Add(XMLData xmlUnitKind) throws Exception {
		try{
			
			String set_year = SessionUtil.getUserInfoContext()
			.getAttribute("set_year").toString();
			String chr_id = xmlUnitKind.get("chr_id").toString();
			String chr_code = xmlUnitKind.get("chr_code").toString();
			String chr_name = xmlUnitKind.get("chr_name").toString();
			
			
			//..自动生成层次
			int iLevel_Num = 1;
			if( xmlUnitKind.get("parentid")!=null && !xmlUnitKind.get("parentid").equals("")){
				
				List lstDb = this.FindCurrentParentId(xmlUnitKind.get("parentid").toString());
				if( lstDb != null){
					// The level is one below the parent's, so a parent at level 2 gives the new
					// node level 3; without a parentid, or if the lookup fails and returns null,
					// it stays 1.
					iLevel_Num = Integer.valueOf(((HashMap)lstDb.get(0)).get("level_num").toString()).intValue() + 1;
				}
			} else {
				iLevel_Num = 1;
			}
			
			//..设置是否叶子节点
			int iIs_Leaf = 1;
			if( xmlUnitKind.get("parentid")!=null && !xmlUnitKind.get("parentid").equals("")){
				
				// ExistChlid only checks that the parent row exists; when it does, the parent is
				// set to is_leaf=0 because it now has this child.
				List list = this.ExistChlid(xmlUnitKind.get("parentid").toString());
				//..如果父节点存在,将父节点的是否叶子节点状态更新为非叶子节点
				if(list != null && list.size()>0 )
					this.UpdateIs_Leaf(xmlUnitKind.get("parentid").toString(),"0");
			} else
				iIs_Leaf = 1;
			
			
			String user = SessionUtil.getUserInfoContext().getUserID();
			String date = DateTimeUtils.getNowStrTime();
			// An absent parentid is stored as an empty value, as for a root node.
			String parentid = xmlUnitKind.get("parentid") == null ? "" : xmlUnitKind.get("parentid").toString();
			//..保存数据
			String sSql = "insert into ele_unitkind (set_year,chr_id,chr_code,disp_code,chr_name,level_num,is_leaf," +
			"create_date,create_user,latest_op_date,latest_op_user,last_ver,rg_code,parent_id) values (" +
			"'"+sqlLiteral(set_year)+"','"+sqlLiteral(chr_id)+"','"+sqlLiteral(chr_code)+"','"+sqlLiteral(chr_code)+"',"+
			" '"+sqlLiteral(chr_name)+"','"+iLevel_Num+"','"+iIs_Leaf+"','"+date+"','"+
			sqlLiteral(user)+"','"+date+"','"+sqlLiteral(user)+"',"+
			" '"+date+"','"+sqlLiteral(SessionUtil.getUserInfoContext().getCurrRegion())+"','"+sqlLiteral(parentid)+"')";
			System.out.println(">>>>>>>>>>>......"+sSql);
			this.dao.executeBySql(sSql);

		} catch(Exception e){
			throw e;
		}

	}
	
	
	/**
	 * Returns the rows whose chr_id equals parentid, so a non-empty list means the parent exists;
	 * a query error is printed and null is returned.
	 */
	private List ExistChlid(String parentid){
		List list = null;
		try{
			String sSql = "select chr_id from ele_unitkind where chr_id='"+sqlLiteral(parentid)+"'";
			list  = this.dao.findBySql(sSql);
		}catch(Exception e){
			e.printStackTrace();
		}
		return list ;
	}
	
	/**
	 * Returns the level_num row of the given node; a query error is printed and null is returned.
	 */
	private List FindCurrentParentId(String parentid) {
		List list = null;
		try{
			String sSql = "select level_num from ele_unitkind where chr_id='"+sqlLiteral(parentid)+"'";
			list  = this.dao.findBySql(sSql);
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Mode "0" marks the single node chr_id as non-leaf. Any other mode ignores chr_id and sets
	 * is_leaf=1 on every non-deleted row that has no non-deleted child, leaving rows with children
	 * as they are.
	 */
	private void UpdateIs_Leaf(String chr_id, String sMod) throws Exception {
		String sSql  = null;
		try{
			
			if(sMod.equals("0"))
				sSql = " update ele_unitkind set is_leaf=0 where chr_id='"+sqlLiteral(chr_id)+"' ";
			else
				sSql = " update ele_unitkind a set is_leaf=1 where not exists(select  null from ele_unitkind b " +
						"where b.parent_id=a.chr_id and b.is_deleted=0)  and a.is_deleted=0 ";
			
			if( !sSql.equals("")){
				Log.debug(sSql);
				this.dao.executeBySql(sSql);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads one node by chr_id with the same leaf label column; rows marked deleted are not
	 * filtered out.
	 */
	public List getSingleRecord(String chr_id) throws Exception {
		List listData = null;
		try{
			//..查询单位类型信息
			String sSql = "select set_year, chr_code,chr_name,level_num,decode(is_leaf,1,'是','否') leaf " +
					",disp_code,create_date,create_user, latest_op_date,latest_op_user," +
					"last_ver,rg_code,parent_id from ele_unitkind  where chr_id='"+sqlLiteral(chr_id)+"'";
			listData = this.dao.findBySql(sSql);
		}catch(Exception e){
			throw e;
		}
		return listData;
	}

	/**
	 * pageIndex defaults to 1 and 0 is treated as 1; pageRows defaults to 0, which gives an empty
	 * range. Page 3 with 20 rows keeps ids above 40 and up to 60, i.e. rows 41 to 60.
	 */
	public List getResultSet(XMLData xmlWhere) throws Exception {
		List data = null;
		
	      int pageIndex = 1;
	      int pageRows = 0;
	      if (xmlWhere.get("pageIndex") != null)
	      {
	          pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
	      }

	      if (xmlWhere.get("pageRows") != null)
	      {
	          pageRows = Integer
	                  .parseInt(xmlWhere.get("pageRows").toString());
	      }

	      // Rows are ordered by chr_code and chr_id before rownum is assigned, so row numbers are
	      // stable between requests.
	      String sql_p = " select rownum id,a.set_year,a.chr_id,a.chr_code,a.disp_code," +
			"a.chr_name, a.level_num,decode(a.is_leaf,1,'是','否') leaf,a.parent_id, " +
			"a.create_date, a.create_user,a.latest_op_date,a.latest_op_user " +
			"from (select * from ele_unitkind where is_deleted=0 order by chr_code, chr_id) a ";
	      
	      if (pageIndex == 0)
	      {
	          pageIndex = 1;
	      }
	      
	      String sql = "select p.* from (" + sql_p+ " ) p"
	              + " where p.id>" + ((pageIndex - 1) * pageRows)
	              + " and p.id<=" + (pageIndex * pageRows) + " ";
	      // Counts over the same unpaged query, so the total covers every non-deleted row, not
	      // just the page.
	      String countSql = "select count(*) from (" + sql_p + " ) p";

	      System.out.println("sql ->  " + sql);
	      System.out.println("countSql ->  " + countSql);
	      
	      data = getUntax(sql, countSql);
	      return data;
	   }
	
	/**
	 * Returns a two-element list: index 0 holds the total as a String, index 1 the rows of sql.
	 * The total is read from the key count(*) of the first count row and stays 0 when countSql is
	 * null or empty.
	 */
	public List getUntax(String sql, String countSql) throws Exception
	   {
	       List data = new ArrayList();
	       List rs = null;
	       List count = null;
	       int totalCount = 0;
	       try
	       {
	           rs = this.dao.findBySql(sql);
	           if (countSql != null && !countSql.equalsIgnoreCase(""))
	           {
	               count = this.dao.findBySql(countSql);
	               totalCount = Integer.valueOf(((HashMap)count.get(0)).get("count(*)").toString()).intValue();
	           }
	           data.add(0, "" + totalCount + "");
	           data.add(1, rs);
	           return data;
	       }
	       catch (Exception e)
	       {
	           e.printStackTrace();
	           throw e;
	       }
	   }
	 

	/**
	 * Soft-deletes the node by setting enabled=0 and is_deleted=1, then recomputes leaf flags
	 * table-wide so a parent left with no live children becomes a leaf again. Child rows of the
	 * deleted node are not changed.
	 */
	public void Del(XMLData xmlData) throws Exception {
		String sChr_id = null;
		sChr_id = (String)xmlData.get("chr_id");
		
		String sSql = null;
		
		try{
			//..删除某一单位类型
			sSql = "update  ele_unitkind set enabled=0,is_deleted=1 ,last_ver='"+DateTimeUtils.getNowStrTime()+"'" +
					" where chr_id='"+ sqlLiteral(sChr_id) +"'";
			
			Log.debug(sSql);
			this.dao.executeBySql(sSql);
			
			//..更新单位类型表中的是否叶子节点的状态
			this.UpdateIs_Leaf(sChr_id,"1");
			
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		} 
	}

	/**
	 * Rewrites code, name, level and parent of node chr_id, with disp_code again copied from
	 * chr_code; the create fields and the node's own is_leaf are not set here.
	 */
	public void Mod(XMLData xmlBankSubsection) throws Exception {
		try{
			
			String chr_id = xmlBankSubsection.get("chr_id").toString();
			String chr_code = xmlBankSubsection.get("chr_code").toString();
			String disp_code = xmlBankSubsection.get("chr_code").toString();
			String chr_name = xmlBankSubsection.get("chr_name").toString();
			int iLevel_Num = 1;
			
			if( xmlBankSubsection.get("parentid")!=null && !xmlBankSubsection.get("parentid").equals("")){
				
				List lstDb = this.FindCurrentParentId(xmlBankSubsection.get("parentid").toString());
				if( lstDb != null){
					// The level is recomputed from the new parent. The is_leaf flags of the old
					// and new parents are refreshed after the update.
					iLevel_Num = Integer.valueOf(((HashMap)lstDb.get(0)).get("level_num").toString()).intValue() + 1;
				}
			} else {
				iLevel_Num = 1;
			}

			String date = DateTimeUtils.getNowStrTime();
			String user = SessionUtil.getUserInfoContext().getUserID();
			
			String parentid = xmlBankSubsection.get("parentid") == null ? "" : xmlBankSubsection.get("parentid").toString();
			//..modify
			String sSql = "update ele_unitkind set  chr_code='"+sqlLiteral(chr_code)+"',"+
			" disp_code='"+sqlLiteral(disp_code)+"',"+
			" chr_name='"+sqlLiteral(chr_name)+"',"+
			" level_num='"+iLevel_Num+"',"+
			" latest_op_date='"+date+"',"+
			" latest_op_user='"+sqlLiteral(user)+"',"+
			" last_ver='"+date+"',"+
			" parent_id='"+sqlLiteral(parentid)+"'"+
			" where chr_id='"+sqlLiteral(chr_id)+"'";
			
			System.out.println(">>>>>>>>>>"+sSql);
			
			this.dao.executeBySql(sSql);
			
			// The table-wide recompute runs first so an old parent losing its last child becomes a
			// leaf; the new parent is then forced back to non-leaf, which the recompute would
			// otherwise leave untouched only if it already had a child.
			this.UpdateIs_Leaf(chr_id,"1");
			if(!parentid.equals(""))
				this.UpdateIs_Leaf(parentid,"0");

		} catch(Exception e){
			e.printStackTrace();
			throw e;
		}

	}
	
}
