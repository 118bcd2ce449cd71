/*
 * Returns paged totals of print plans, one row per unit (en_id) and bill type.
 * getBillPrintPlanStatList joins plan headers to their detail rows and adds optional unit and
 * bill-type filters. It then groups the result and wraps it in a rownum window and a count query.
 * getUntax runs both and returns a list holding the total as a String, then the page rows. setDao
 * must supply the DAO first.
 */
package com.milatec.untax.querystat.billprintplanstat.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.querystat.billprintplanstat.ibs.IBS_BillPrintPlanStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_BillPrintPlanStat_BO implements IBS_BillPrintPlanStat {
  private GeneralDAO dao;

  public void setDao(GeneralDAO dao) {
    this.dao = dao;
  }

  public List getBillPrintPlanStatList(XMLData retData) throws Exception {
    List data = null;
    int pageIndex = 12;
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
     // month0 adds all twelve months, with nvl turning null months into 0; month1 to month12 are
     // summed one by one. Grouping means billserial_no and remark come from min and max.
     sSql =" select min(a.billserial_no) billserial_no,a.en_id ien_id,b.billtype_id,"
            +" sum(nvl(month1,0)+nvl(month2,0)+nvl(month3,0)+nvl(month4,0)+nvl(month5,0)+nvl(month6,0)+"
            +" nvl(month7,0)+nvl(month8,0)+nvl(month9,0)+nvl(month10,0)+nvl(month11,0)+nvl(month12,0))"
            +" month0,"
           +" sum(month1) month1,sum(month2) month2, sum(month3) month3,sum(month4) month4,sum(month5) month5,"
           +" sum(month6) month6,sum(month7) month7,sum(month8) month8, sum(month9) month9,sum(month10) month10,sum(month11) month11,sum(month12) month12,max(a.remark) remark"
           +" from untax_billprintplan a,untax_billprintplan_detail b "
           +" where a.chr_id=b.main_id and a.is_deleted=0 ";
     
      if (retData.get("ien_id") != null && !retData.get("ien_id").equals("")) {
        // Quotes are doubled so the filter value stays inside its literal.
        sSql += " and a.en_id='" + retData.get("ien_id").toString().replace("'", "''") + "' ";
      }
      if (retData.get("billtype") != null && !retData.get("billtype").equals("")) {
        sSql += " and b.billtype_id='" + retData.get("billtype").toString().replace("'", "''") + "' ";
      }
       // Appended after every filter so all where conditions come before the group by.
       sSql += " group by a.en_id,b.billtype_id ";
      // A pageIndex of 0 is reset to 1; otherwise the lower bound (0-1)*pageRows would be
      // negative.
      if (pageIndex == 0) {
        pageIndex = 1;
        System.out.print("system error...");
      }
      // Filters rows after grouping: pageIndex 2 with pageRows 10 keeps groups 11 to 20.
      String sql = "select * from (select rownum id,p.* from (" + sSql + " ) p"
          + " where rownum<=" + pageIndex * pageRows + ") where id>" + (pageIndex - 1) * pageRows + " ";
      String countSql = "select count(*) from (" + sSql + " ) p";

      data = this.getUntax(sql, countSql);
    }
    catch (Exception err) {
      System.out.println("" + err.toString());
      throw err;
    }

    return data;
  }

  /**
   * Index 0 is the count String, read from the "count(*)" key of the first row; index 1 is the
   * page rows.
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

}
