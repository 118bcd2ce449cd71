/*
 * Manages staff organization groups in untax_organizationstaff, a tree of up to five levels in
 * which each row keeps its ancestors' ids and codes in chr_id1..5 and chr_code1..5, plus
 * level_num, parent_id and is_leaf. saveRecord checks for a duplicate code, then calls addRecord
 * or updateRecord; each writes the row and then calls updateLevelRelation to rebuild the tree
 * columns from the parent row. Most reads are limited to enterprises linked to the session user in
 * untax_ienusermanage. Deletion is soft (is_deleted=1), and most queries filter on is_deleted=0.
 * All SQL is built as strings and run through the GeneralDAO, which setDao must supply before any
 * other call.
 */
package com.milatec.untax.basedata.stafforganization.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.stafforganization.ibs.IBS_StaffOrganization;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.util.List;

public class BS_StaffOrganization_BO implements IBS_StaffOrganization {

    /**
     * Injected data access object; it stays null until setDao runs.
     */
    private GeneralDAO dao;	

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so the value can sit inside a SQL string literal, e.g. O'Neil
	 * becomes O''Neil; null stays null, which string concatenation then writes as the text null.
	 */
	private static String quote(Object value) {
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**  
	 * 功能: 获取用户的录入权限
	 * 参数: is_consign,是否托管处理
	 * 返回: 
	 */
	public String getEnterpriseSql(boolean is_consign) throws Exception
	{
		is_consign=true;
		String sPurview;
		String sWhere;

		// The starting set is the enterprises assigned to the session user.
		sPurview="select ien_id from untax_ienusermanage \n"+
        " where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n";
			if (!is_consign)
	        sPurview=sPurview+" intersect \n"+
	                "select ien_id from untax_unit_item \n"+
	                " where isend=1 and is_deleted=0 and enabled=1 \n"+
	                " and chr_id in (\n"+
	                "select main_id from untax_unititem_userinfo\n"+
	                " where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n"+
	                ")";
			// Returns a fragment to append to a query on a table with chr_id and parent_id:
			// "connect by chr_id=prior parent_id" walks upward, so the result holds the starting
			// rows and all of their live ancestors.
			sWhere=" and is_deleted=0 connect by chr_id=prior parent_id \n"+
	                  " start with chr_id in ("+sPurview+")";
	    return   sWhere;   
	}

  public List getIenInfo() throws Exception {
		String user_id=SessionUtil.getUserInfoContext().getUserID();		
		// The exists subquery keeps only live enterprises that are linked to the current user.
		String sql="select * from ele_income_enterprise  a where a.is_deleted=0 and  exists (select null from untax_ienusermanage where  ien_id=a.chr_id and user_id='"+user_id+"')";
	    return dao.findBySql(sql);
	}
	
	public boolean deleteRecord(XMLData xmldata) throws Exception {
		boolean is_Succ=false;
		String chr_id=xmldata.get("chr_id").toString();
		try{
			// The group cannot be deleted while any live staff row still points to it through
			// organization_id.
			String checkSql = "select null from untax_staffinfo where is_deleted=0 and organization_id='"+quote(chr_id)+"'";
			List is_used = dao.findBySql(checkSql);
			if (is_used.size()>0) {
				throw new Exception("该记录中分组信息中已经有人员，删除失败！");
			}
	        if(chr_id==null) throw new Exception("删除记录失败");
			// Soft delete: the row stays in the table with is_deleted=1.
			String sql="update untax_organizationstaff set is_deleted=1 where is_deleted=0  and chr_id='"+quote(chr_id)+"'";
			dao.executeBySql(sql);
			is_Succ=true;
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return is_Succ;
	}

	public List getOrganizationInfo(int pageIndex,int pageCount,XMLData xmldata)throws Exception
	{
		String user_id=SessionUtil.getUserInfoContext().getUserID();
		List tempLst=null;
		try{

			// "all" means no enterprise filter; any other value keeps groups whose enterprise has
			// that id in its chr_id1, chr_id2 or chr_id3 column.
			String chr_id=(String)xmldata.get("chr_id");
			String sqlCondition="";
			if(!chr_id.equals("all"))
			{
				sqlCondition="" +
				"and a.ien in (select chr_id from ele_income_enterprise b where b.chr_id1='"+quote(chr_id)+"'" +
				" or b.chr_id2='"+quote(chr_id)+"' or b.chr_id3='"+quote(chr_id)+"') ";
			}
		
		
	       // With order by 1, every row ties on the sort key, so the windowed count gives each row
	       // the total number of matches as countnum, which paging can use.
	       String sql="select count(*) over(order by 1) countnum, chr_id,chr_code,chr_name,ien from untax_organizationstaff a  where   exists (select null from untax_ienusermanage where ien_id=a.ien and user_id='"+user_id+"')" 				     
	        +" and a.is_deleted=0 "+sqlCondition;
	       // rownum is assigned after the inner query is sorted, so id follows chr_code order.
	       // pageIndex starts at 1: pageIndex=2 with pageCount=20 keeps ids 21 to 40.
	       sql="select p.* from (select q.countnum, rownum as id, q.chr_id, q.chr_code, q.chr_name, q.ien from ("+sql+" order by a.chr_code"+" ) q) p"+" where p.id>"+(pageIndex-1)*pageCount+" and p.id<="+pageIndex*pageCount;

		   System.out.println(sql);
		    tempLst=dao.findBySql(sql);
		   
		 } catch (Exception e) {
		      e.printStackTrace();
		      throw e;
		    }
		
		 return tempLst;
		
	}


	/**
	 * Only "add" and "modify" do anything; any other status writes nothing and returns false.
	 */
	public boolean saveRecord(XMLData data,String status)throws Exception
	{
		boolean is_current=false;

		if(status.equals("add"))
		{
			// Raises an exception when another live group in the same enterprise already uses this
			// code.
			if(!checkSameRecord(data,status))
				throw new Exception("检查是否存在相同的记或者记录不完整");
			is_current=addRecord(data);
		}
		if(status.equals("modify"))
		{
			if(!checkSameRecord(data,status))
				throw new Exception("检查是否存在相同的记或者记录不完整");
		
			is_current=updateRecord(data);
		}
				  
		return is_current;
	}
	
	
	/**
	 * Returns true when no live row in the same enterprise has the same chr_code; in modify mode
	 * the row being edited, matched by chr_id, is left out of the check.
	 */
	public boolean checkSameRecord(XMLData data,String status)
	{
		
		boolean is_current=false;
		
		String chr_code=quote(data.get("chr_code").toString());
		String ien=quote(data.get("ien_id").toString());
		String sql=null;
				
		if(status.equals("add"))
		{
			sql="select null from untax_organizationstaff where chr_code='"+chr_code+"' and ien='"+ien+"' and is_deleted=0"; 
		}
		if(status.equals("modify")){
			String chr_id=quote(data.get("chr_id"));
			sql="select null from untax_organizationstaff where chr_code='"+chr_code+"' and ien='"+ien+"' and is_deleted=0"
			    +" and chr_id<>'"+chr_id+"'";
		}
		List lst=dao.findBySql(sql);
		if((lst.size()==0)||(null==lst))
			is_current=true;
		
		return is_current;
	}

	public boolean addRecord(XMLData xmldata) throws Exception
	{
		boolean is_current=false;
		try {
	      // A fresh UUID becomes the new group's key and is then passed to updateLevelRelation.
	      String chr_id=UUIDRandom.generate();
	      String chr_code=xmldata.get("chr_code").toString();
	      String chr_name=xmldata.get("chr_name").toString();
		  String ien_id= xmldata.get("ien_id").toString();
		  String set_year=SessionUtil.getUserInfoContext().getSetYear();
		  
		  // One timestamp and one user fill the create, latest-op and last_ver audit columns, so
		  // all three match on insert.
		  String create_date=DateTimeUtils.getLastVerTime();
		  String create_user=SessionUtil.getUserInfoContext().getUserID();
		  String LATEST_OP_DATE = create_date;
		  String LATEST_OP_USER = create_user;
		  String LAST_VER = create_date;
		  String RG_CODE=SessionUtil.getUserInfoContext().getCurrRegion();
		  
		 // When this gives an empty parent_id, updateLevelRelation stores the group as a top-level
		 // node.
		 String parent_id = Util.UIValueToDBValue(xmldata.get("parent_id"), "");
		  
		  String sql="insert into untax_organizationstaff a " +
		           "(set_year,chr_id,a.chr_code, a.chr_name," +
		           "a.create_date, a.create_user," +
		           "a.latest_op_date,a.is_deleted,a.rg_code," +
		           "a.latest_op_user,a.last_ver,a.ien) " ;
		  String sqllast="" ;
		  
		  sqllast="values('" +
	           set_year + "','"+ chr_id +"','" +quote(chr_code)+ "','"+ quote(chr_name)+"',"+
	           "'" +  create_date + "','" + create_user + "','"+LATEST_OP_DATE+"',"+
	           "0,'"+RG_CODE+"','"+LATEST_OP_USER+"','" + LAST_VER + "','"+quote(ien_id)+"')" ;
			  
		  sql=sql+sqllast;
		   dao.executeBySql(sql);
		   is_current=true;
		   
		   // The insert leaves the tree columns empty; this call fills chr_idN, chr_codeN,
		   // level_num and parent_id.
		   updateLevelRelation(parent_id,chr_id,xmldata,"add");
		   
	    } catch (Exception e) {
	      // Any failure, including a duplicate or a tree error, reaches the caller only as this
	      // generic message.
	      throw new Exception("保存记录失败");
	    }
		
		return is_current;
	}
	
	public boolean updateRecord(XMLData xmldata) throws Exception
	{
		boolean is_current = false;

	    try {
	      // parent_id is read with toString, so a modify request must carry a parent_id value.
	      String chr_id = xmldata.get("chr_id").toString();
	      String chr_code=xmldata.get("chr_code").toString();
	      String chr_name=xmldata.get("chr_name").toString();
	      String ien_id=xmldata.get("ien_id").toString();
	      String parent_id=xmldata.get("parent_id").toString();

	      String set_year= SessionUtil.getUserInfoContext().getSetYear();
	      String LATEST_OP_DATE = DateTimeUtils.getLastVerTime();           // 最新更改日期
	      String LATEST_OP_USER = SessionUtil.getUserInfoContext().getUserID();          // 最新更改人
	      String LAST_VER =DateTimeUtils.getLastVerTime();
	      
	      String chr_id1 = "";   // 一级
	      String chr_id2 = "";   // 二级
	      String chr_id3 = "";   // 三级
	      String chr_id4 = "";   // 四级
	      String chr_id5 = "";   // 五级
	      String chr_code1 = "";   // 一级
	      String chr_code2 = "";   // 二级
	      String chr_code3 = "";   // 三级
	      String chr_code4 = "";   // 四级
	      String chr_code5 = "";   // 五级
	      String level_num = "";
	      String sql = "update untax_organizationstaff set " +
	                   "set_year='"+set_year+"'," +
	                    "chr_code='" + quote(chr_code) + "'," +
	                    "chr_name='" + quote(chr_name) +  "'," +
	                    "latest_op_date='" + LATEST_OP_DATE +  "'," +
	                    "latest_op_user='" + LATEST_OP_USER + "',"+
	                    "last_ver='"+ LAST_VER  + "',"+
	                    "ien='" + quote(ien_id) + "'"+
	                    " where is_deleted=0 and chr_id='" + quote(chr_id) +"'";
	      System.out.println(sql);
	      // Only a live row is updated; the tree columns are rebuilt afterward from the parent.
	      dao.executeBySql(sql);
	      // 修改记录后改变树结构所需要相关的字段值
	      updateLevelRelation(parent_id,chr_id,xmldata,"modify");
	      is_current = true;
	    } catch (Exception e) {
	      throw new Exception("修改记录失败");
	    }
		
		return is_current;
	}
	
	/**
	 * Returns an empty XMLData instead of null when no live row has this key, so callers must
	 * check the fields they read.
	 */
	public XMLData getSingRecordByKey(String chr_id) throws Exception
	{
		try {
		      XMLData data=new XMLData();
		      String sql="select * from untax_organizationstaff where is_deleted=0 and chr_id='" + quote(chr_id) + "'";
		      List lst=dao.findBySql(sql);
		      if (lst.size()>0)
		    	  data=(XMLData)lst.get(0);
		    	 
		      return data;
		    } catch (Exception e) {
		      throw new Exception("读数据异常");
	    }
	}
	/**
	 * 修改或者保存记录时改变树层数的功能方法
	 * @param parent_id　父节点的值
	 * @param cur_chr_id　当前记录的chr_id
	 * @param currdata　当前数据记录
	 * @throws Exception
	 */
	public void updateLevelRelation(String parent_id,String cur_chr_id,XMLData currdata,String status) throws Exception
	{
		 
         String chr_id1 = "";   // 一级
         String chr_id2 = "";   // 二级
         String chr_id3 = "";   // 三级
         String chr_id4 = "";   // 四级
         String chr_id5 = "";   // 五级
                 
         String chr_code1 = "";   
         String chr_code2 = "";   
         String chr_code3 = "";   
         String chr_code4 = "";   
         String chr_code5 = "";   
         String level_num = "0";
         String is_leaf = "0";        // 是否末级  0 否  1  是
         
         // Loaded before the empty check; with no parent, no row matches and parentData is empty.
         XMLData parentData = getSingRecordByKey(parent_id);
         XMLData currentData = currdata;
         if(null != parent_id && !parent_id.equals("")){
          String[] chr_idArray = new String[5];
          String[] chr_codeArray = new String[5];
       
          // The child sits one level below its parent. chr_idArray has five slots and the copy
          // loop fills indexes 0 to num-1, so the parent's level_num must be 4 or less.
          int level = Integer.valueOf(parentData.get("level_num").toString());
          int num = Integer.valueOf(parentData.get("level_num").toString())+1;
           level_num = String.valueOf(num);
          parent_id = Util.UIValueToDBValue(parent_id, "");
          
          for(int i=0;i<num;i++){
           chr_idArray[i] = quote(Util.UIValueToDBValue(parentData.get("chr_id"+String.valueOf(i+1)), ""));
           chr_codeArray[i] = quote(Util.UIValueToDBValue(parentData.get("chr_code"+String.valueOf(i+1)), ""));

          }
          
          parent_id = Util.UIValueToDBValue(parent_id, "");
          String updatesql = "" +
            " update untax_organizationstaff  set "   ;
            // Example: the parent has level 2, so num=3. The loop writes chr_id1/chr_code1 and
            // chr_id2/chr_code2 from the parent, and the next lines put the node itself into slot
            // 3.
            for(int i=1;i<num;i++){
               	updatesql = updatesql+" chr_id"+String.valueOf(i)+"='" + chr_idArray[i-1]+"',";
        
           	updatesql = updatesql+" chr_code"+String.valueOf(i)+"='" + chr_codeArray[i-1]+"',";

       }
	          // The node fills its own level's slot with its own id and code.
	          updatesql = updatesql+" chr_id"+String.valueOf(num)+"='" + quote(cur_chr_id)+"',";
		
	          updatesql = updatesql+" chr_code"+String.valueOf(num)+"='" + quote(currdata.get("chr_code"))+"',";
  
            updatesql = updatesql+" level_num="+level_num+"," +
         "parent_id='"+quote(parent_id)+"' " + "where chr_id='"+quote(cur_chr_id)+"'";
            
      // is_leaf is not part of this statement; the two calls below set it.
      dao.executeBySql(updatesql);
      // The parent becomes a non-leaf. Mode "1" ignores its id argument and marks as a leaf every
      // live row in the table that has no live children, including this node.
      UpdateIs_Leaf(parent_id,"0");
      UpdateIs_Leaf(cur_chr_id,"1");

         }else{
          // Top-level node: it is its own level-1 ancestor and is stored as level 1 with
          // is_leaf=1.
          chr_id1 = quote(cur_chr_id);
          chr_code1 = quote(currentData.get("chr_code").toString());
          String updatesql = "" ;
           is_leaf = "1";
           level_num = "1";
           
           updatesql = " update untax_organizationstaff  set " +
         "chr_id1='" + chr_id1+"'," +
         "chr_code1='" + chr_code1+"'," +
         "level_num="+level_num+"," +
         "is_leaf="+is_leaf+","+
         "parent_id='"+quote(parent_id)+"' " + "where chr_id='"+quote(cur_chr_id)+"'";
        dao.executeBySql(updatesql);
         }
	}
	
	 /**
	  * Mode "0" clears is_leaf for one chr_id. Any other mode recomputes is_leaf=1 across the
	  * whole table for live rows that no live row names as parent_id.
	  */
	 private void UpdateIs_Leaf(String chr_id,String sMod) throws Exception {
	    String sSql = null;
	    try {
	     /*更新is_leaf*/
	      if (sMod.equals("0"))
	        sSql = " update untax_organizationstaff set is_leaf=0 where chr_id='" +
	            quote(chr_id) + "' ";
	      else
	        sSql =
	            " update untax_organizationstaff a set is_leaf=1 where not exists(select " +
	            " null from untax_organizationstaff b where b.parent_id=a.chr_id and b.is_deleted=0) " +
	            " and a.is_deleted=0 ";
	     if (!sSql.equals("")) { 
	            Log.debug(sSql); dao.executeBySql(sSql);
	     }
	     return;
	    } catch (Exception e) {
	     e.printStackTrace();
	     throw e;
	    }
	   }
	public List getEnterpriseByUser() throws Exception
	{
		try{
			
			String user_id=SessionUtil.getUserInfoContext().getUserID();
			// Returns the user's enterprise links, keeping only those whose enterprise is live and
			// has is_leaf=1.
			String sql="select * from untax_ienusermanage ienuser where ienuser.user_id='"+user_id+"'"
			           +" and  exists  (select null from ele_income_enterprise where chr_id=ienuser.ien_id and is_deleted=0 and is_leaf=1)";

			return dao.findBySql(sql);
		
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}

	}
	
	public List getStaffOrganizationByIen() throws Exception
	{
		try{
			
			String user_id=SessionUtil.getUserInfoContext().getUserID();
			// The string ends with the closing parenthesis of each subquery, so every use below
			// leaves it out, and the final ")" closes the group of or conditions.
			String ienString="(select ien_id from untax_ienusermanage a where a.user_id='"+user_id+"'))";
			// Returns each live group that appears as the level-1, level-2 or level-3 ancestor of
			// a live group in one of the user's enterprises. This includes ancestors whose own
			// enterprise is a different one.
			String sql= "select * from  untax_organizationstaff  where is_deleted=0 and " +
	                  "  ( chr_id in " +
	                  "(select chr_id1 from untax_organizationstaff where is_deleted=0 and ien in " +ienString+
	             " or chr_id in " +
	            "(select chr_id2 from untax_organizationstaff where is_deleted=0 and ien in " +ienString+
	             " or chr_id in " +
	            "(select chr_id3 from untax_organizationstaff where is_deleted=0 and ien in " +ienString+")";

         return dao.findBySql(sql);

		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}

	}

}
