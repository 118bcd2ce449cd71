/*
 * Reads managed-file records from untax_filebymanage, leaving out deleted rows. getFileDataList
 * returns every such row without paging. getFileByManageQryList adds optional filters from the
 * request, then wraps the query in a rownum page window and a count query. getUntax runs both and
 * returns the total as a String, followed by the page rows. In both queries decode maps chr_type
 * 0, 1 and 2 to fixed labels, and any other type becomes null. setDao must run before the queries.
 */
package com.milatec.untax.querystat.filebymanageqry.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.querystat.filebymanageqry.ibs.IBS_FileByManageQry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_FileByManageQry_BO implements IBS_FileByManageQry {
  private GeneralDAO dao;

  public void setDao(GeneralDAO dao) {
    this.dao = dao;
  }

  public List getFileDataList() throws Exception
  { 
	  try
	  {
		  List lstData = null;
		  // No filters or paging; every non-deleted row is returned in one list.
		  String sSql = "select chr_id,chr_code ,chr_name ,chr_title ," +
		  		"decode(chr_type ,0,'\u9879\u76ee\u6587\u4ef6',1,'\u94f6\u884c\u6587\u4ef6',2,'\u5ba1\u6279\u6587\u4ef6')chr_type,"
		          + "chr_key ,sh_date,si_date  from untax_filebymanage where is_deleted=0";
		  
		  lstData = dao.findBySql(sSql);
		
		  return lstData;
		  
	  }catch(Exception e)
	  {
		  throw e;
	  }
  }
 
  /**
   * Returns [count String, page rows]; the count comes from the "count(*)" key of the first row
   * and is "0" if countSql is null or empty.
   */
  public List getUntax(String sql, String countSql) throws Exception {
    List data = new ArrayList();
    List rs = null;
    List count = null;
    int totalCount = 0;
    try {
      rs = this.dao.findBySql(sql);

      if (countSql != null && !countSql.equalsIgnoreCase("")) {
        count = this.dao.findBySql(countSql);
        totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").
                                     toString()).intValue();
      }

      data.add(0, "" + totalCount + "");
      data.add(1, rs);
      return data;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

  }
    
  public List getFileByManageQryList(XMLData retData) throws Exception {
    List data = null;
    int pageIndex = 1;
    int pageRows = 0;

    String sSql = "";

    // 获得页面传递的参数
    if (retData.get("pageIndex") != null) {
      pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
    }
    if (retData.get("pageRows") != null) {
      pageRows = Integer.parseInt(retData.get("pageRows").toString());
    }
    try {
    	sSql = "select chr_id,chr_code ,chr_name ,chr_title ," +
    			"decode(chr_type ,0,'\u9879\u76ee\u6587\u4ef6',1,'\u94f6\u884c\u6587\u4ef6',2,'\u5ba1\u6279\u6587\u4ef6') chr_type," 
           + "chr_key ,sh_date,si_date  from untax_filebymanage where is_deleted=0  ";
      

      if (retData.get("chr_name") != null && !retData.get("chr_name").equals("")) {
        // The chr_name request field is compared with chr_id as an exact match.
        sSql += " and chr_id = '" + retData.get("chr_name").toString().replace("'", "''") + "' ";
      }
      if (retData.get("chr_code") != null && !retData.get("chr_code").equals("")) {
        // chr_code and chr_key are substring matches: the value is placed between % wildcards.
        sSql += " and chr_code like '%" + retData.get("chr_code").toString().replace("'", "''") + "%' ";
      }
      if (retData.get("chr_type") != null && !retData.get("chr_type").equals("")) {
             // A type of "3" adds no condition; any other value must equal chr_type.
             if(retData.get("chr_type").equals("3")){
                     sSql += "";
                   }else{
                    sSql += " and chr_type = '" + retData.get("chr_type").toString().replace("'", "''") + "' ";
                   }
      }
      if (retData.get("chr_key") != null && !retData.get("chr_key").equals("")) {
        sSql += " and chr_key like '%" + retData.get("chr_key").toString().replace("'", "''") + "%' ";
      }
      
      // The range is added only when both ends are present. BETWEEN includes both ends and
      // compares the column with quoted literals.
      if (retData.get("Sh_date") != null && !retData.get("Sh_date").equals("") && retData.get("Sh_enddate") != null && !retData.get("Sh_enddate").equals("")) {
          sSql += " and sh_date between '" + retData.get("Sh_date").toString().replace("'", "''") + "' and '" + retData.get("Sh_enddate").toString().replace("'", "''") + "' ";
      }
      if (retData.get("Si_date") != null && !retData.get("Si_date").equals("") && retData.get("Si_enddate") != null && !retData.get("Si_enddate").equals("")) {
          sSql += " and si_date between '" + retData.get("Si_date").toString().replace("'", "''") + "' and '" + retData.get("Si_enddate").toString().replace("'", "''") + "' ";
      }
            System.out.println("...........-->        " + sSql);
      // For pageIndex 2 and pageRows 15, rows 16 to 30 of the filtered query are kept.
      String sql = "select * from (select rownum id,p.* from (" + sSql + " ) p"
          + " where rownum<=" + pageIndex * pageRows + " ) where id>" + (pageIndex - 1) * pageRows + " ";
      String countSql = "select count(*) from (" + sSql + " ) p";

      data = this.getUntax(sql, countSql);
    }
    catch (Exception err) {
      System.out.println("" + err.toString());
    }

    return data;
  }


}
