/*
 * Writes rows of ele_untaxaccount through an injected GeneralDAO using SQL text built by hand.
 * AddPayAccount takes fields from the XMLData argument and year, user and region from the session,
 * then runs one insert; DelPayAccount deletes by chr_id. setDao must be called first, since dao
 * starts null.
 */
package com.milatec.untax.collection.offbs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_CollectAccount;
import com.milatec.untax.util.DateTimeUtils;

public class Off_BS_CollectAccount_BO implements IBS_CollectAccount
{
  private GeneralDAO dao;
  
  public void setDao(final GeneralDAO dao) {
    this.dao = dao;
  }
  
  // Doubles single quotes so a value can be placed inside a SQL string literal.
  private static String escapeSql(final String value) {
    // Example: it's becomes it''s, which the database reads back as it's; a null value is returned
    // unchanged.
    return value == null ? null : value.replace("'", "''");
  }
  
  public void AddPayAccount(final XMLData xmlDb) throws Exception {
    try {
      // If get or getAttribute returns null for a key, the toString call throws
      // NullPointerException before any SQL runs.
      final String set_year = SessionUtil.getUserInfoContext().getAttribute("set_year").toString();
      final String chr_id = escapeSql(xmlDb.get("chr_id").toString());
      final String chr_name = escapeSql(xmlDb.get("chr_name").toString());
      final String create_date = DateTimeUtils.getNowStrTime();
      final String create_user = SessionUtil.getUserInfoContext().getUserID();
      final String latest_op_date = DateTimeUtils.getNowStrTime();
      final String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
      final String last_ver = DateTimeUtils.getNowStrTime();
      final String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
      final String account_no = escapeSql(xmlDb.get("account_no").toString());
      final String bank_name = escapeSql(xmlDb.get("bank_name").toString());
      final String ien_id = escapeSql(xmlDb.get("ien_id").toString());
      // chr_name fills both chr_name and account_name, and level_num and is_leaf are fixed at 1;
      // the three timestamps come from separate calls, so they can differ.
      final String sSql = "insert into ele_untaxaccount(set_year,chr_id,chr_name,level_num,is_leaf,create_date,create_user,latest_op_date,latest_op_user,last_ver,rg_code,account_no,account_name,bank_name,ien_id) values ('" + set_year + "','" + chr_id + "','" + chr_name + "',1,1,'" + create_date + "'," + "'" + create_user + "','" + latest_op_date + "','" + latest_op_user + "','" + last_ver + "'," + "'" + rg_code + "','" + account_no + "','" + chr_name + "','" + bank_name + "','" + ien_id + "')";
      this.dao.executeBySql(sSql);
    }
    catch (Exception e) {
      throw e;
    }
  }
  
  public void DelPayAccount(final String guid) throws Exception {
    try {
      // The method ignores any affected-row count, so a guid that matches no row still returns
      // normally unless the DAO throws.
      final String sSql = "delete from  ele_untaxaccount where chr_id='" + escapeSql(guid) + "'";
      this.dao.executeBySql(sSql);
    }
    catch (Exception e) {
      throw e;
    }
  }
}
