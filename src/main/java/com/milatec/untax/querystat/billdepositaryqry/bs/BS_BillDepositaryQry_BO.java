/*
 * Builds Oracle SQL over print accreditation headers and their detail rows, runs it through the
 * GeneralDAO given to setDao, and returns the rows. getBillDepositaryQryList builds a filtered
 * header query from request fields. It wraps that query in a rownum page window and a count query,
 * then passes both to getUntax. getUntax returns a two-element list: the total count as a String,
 * then the page rows. getBillDepositaryQryDetail returns the detail rows of one header, with the
 * header id bound as a parameter. setDao must be called before any query method.
 */
package com.milatec.untax.querystat.billdepositaryqry.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.untax.querystat.billdepositaryqry.ibs.IBS_BillDepositaryQry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_BillDepositaryQry_BO implements IBS_BillDepositaryQry {
  /**
   * Shared by every query method; stays null until setDao runs.
   */
  private GeneralDAO dao;

  public void setDao(GeneralDAO dao) {
    this.dao = dao;
  }

  public List getBillDepositaryQryList(XMLData retData) throws Exception {
    List data = null;
    // Pages are 1-based; with the default pageRows of 0 the window is rownum<=0 and id>0, so no
    // rows come back.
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
      // A header is kept only if it is not deleted and at least one non-deleted detail row with
      // is_finance=1 points at it. maker_name joins the creator's user code and name from
      // SYS_USER. decode turns a flag of 1 into one fixed label and any other value into another.
      sSql ="select a.billserial_no,a.remark,a.chr_id,a.create_date,a.create_user,a.latest_op_user, "
         + "(select user_code||'  '||user_name from SYS_USER b where b.user_id=a.create_user) maker_name, a.latest_op_date,"
         + "a.printery_id,decode(a.isend,1,'\u5df2\u5ba1\u6838','\u672a\u5ba1\u6838') checked, decode(a.is_balance,1,'\u5df2\u7ed3\u7b97','\u672a\u7ed3\u7b97') is_balance"
         + " from untax_billaccreditprint a where a.is_deleted=0 " 
         + "and chr_id in  " 
         + "(select b.main_id from untax_billaccreditprint_detail b where b.is_deleted=0 and b.is_finance=1)";

      if (retData.get("printery_id") != null && !retData.get("printery_id").equals("")) {
        // Single quotes are doubled so the value stays inside the SQL string literal.
        sSql += " and a.printery_id = '" + retData.get("printery_id").toString().replace("'", "''") + "' ";
      }

      if (retData.get("cmbxstatus") != null && !retData.get("cmbxstatus").equals("")) {
        // A status of "3" adds no condition, so every header is listed; any other value must equal
        // isend.
        if(retData.get("cmbxstatus").equals("3")){
                sSql += "";
              }else{
                sSql += " and a.isend = '" + retData.get("cmbxstatus").toString().replace("'", "''") + "' ";
              }
              
      }


      System.out.println("...........-->        " + sSql);
      // For pageIndex 3 and pageRows 20, the inner query keeps rownum<=60 and the outer keeps
      // id>40, giving rows 41 to 60; id holds each row's position.
      String sql = "select * from (select rownum id,p.* from (" + sSql + " ) p"
          + " where rownum<=" + pageIndex * pageRows + ") where id>" + (pageIndex - 1) * pageRows + " ";
      // Counts the whole filtered query, so the total does not depend on the page.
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
   * Runs the page query, then the count query if countSql is non-empty. The total is read from the
   * "count(*)" key of the first result map and is "0" when no count query runs.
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
 
//结算信息子表
  public List getBillDepositaryQryDetail(XMLData xmlWhere) throws Exception {
    List rs = null;
 
    String sWhere = "";

    String sSql = " select a.*, a.makedate as make_date,"
        + "(select chr_code||'  '||chr_name from untax_billname b where b.chr_id=a.billtype_id and rownum=1) billtype "
        + " from UNTAX_BILLACCREDITPRINT_detail a where nvl(is_deleted,0)=0 and is_finance=1 ";
    Object[] params = null;
    if (xmlWhere.get("Condition") != null) {
      sWhere = xmlWhere.get("Condition").toString();
      sSql += " and main_id=?";
      params = new Object[]{sWhere};
    }
   
    try {
      Log.debug(sSql);
      rs = this.dao.findBySql(sSql, params);
    }
    catch (Exception e) {
      Log.error(e.getMessage());
      throw e;
    }

    return rs;
  }
}
