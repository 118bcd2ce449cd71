/*
 * Stores and looks up bill printery records in the untax_billprintery table through a GeneralDAO,
 * building each SQL statement as a string. Callers pass field values in XMLData maps keyed by
 * column name, and sqlStr turns each text value into a quoted SQL literal. Deletion only marks
 * rows, and the list query and both duplicate checks skip marked rows, so a deleted printery no
 * longer shows or blocks its code or name. Add reads the region, year and user from the current
 * session, and Mod reads the user, so both need a session context.
 */
package com.milatec.untax.billbaseinfo.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrintery;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.util.List;

public class BS_BillPrintery_BO implements IBS_BillPrintery {
    /**
     * Set through setDao before any query or update runs; every method calls it without a null
     * check.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * String.valueOf turns a null into the text null, then each single quote is doubled so the
     * value fits inside quotes in a SQL literal, for example O'Neil becomes O''Neil.
     */
    private static String sqlStr(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns only rows not marked deleted, with the enabled and is_deleted flags shown as text
     * labels rather than 1 or 0.
     */
    public List getBillPrinteryList(XMLData xmlWhere) throws Exception {
        String sSql = "";
        List rs = null;

        sSql = "select set_year, chr_id, chr_code, chr_name, level_num, is_leaf,\n" +
                " decode(enabled,1,'启用','未启用') enabled, " +
                "decode(is_deleted,1,'已删除','未删除') is_deleted,\n" +
                " create_date, create_user, latest_op_date, latest_op_user, last_ver,\n" +
                " chr_code1, chr_code2, chr_code3, chr_code4, chr_code5,\n" +
                " chr_id1, chr_id2, chr_id3, chr_id4, chr_id5, parent_id,\n" +
                " linkman, linktel, corporation, corporationtel, postcode,\n" +
                " address, remark from untax_billprintery where is_deleted=0";

        // The result is appended right after is_deleted=0, so a non-empty whereSql fragment has to
        // begin with a connective such as and.
        sSql += Util.UIValueToDBValue(xmlWhere.get("whereSql"), "");

        System.out.println(sSql);
        try {
            Log.debug(sSql);
            rs = dao.findBySql(sSql);
        } catch (Exception ex) {
            Log.error(ex.getMessage());
            // The message is logged and the same exception is rethrown, so callers still see the
            // failure.
            throw ex;
        }
        return (rs);
    }

    /**
     * Inserts an enabled, undeleted leaf at level 1 with a new GUID as its id, stamped with the
     * session's year, region and user.
     */
    public void Add(XMLData BillPrinteryData) throws Exception {
        String sGUID = UUIDRandom.generate();
        String sRg_Code = SessionUtil.getUserInfoContext().getCurrRegion();
        String sLastDate = DateTimeUtils.getNowStrDate();
        String sLastUserID = SessionUtil.getUserInfoContext().getUserID();
        // toString is called before quoting, so a missing chr_code throws a NullPointerException
        // here, before any SQL is built.
        String sDisp_Code = sqlStr(BillPrinteryData.get("chr_code").toString());
        String sSql = null;

        try {
            // Values follow the column list in order: the GUID fills chr_id and chr_id1, the code
            // fills chr_code, chr_code1 and DISP_CODE, and chr_code2 to chr_code5, chr_id2 to
            // chr_id5 and parent_id are null.
            sSql = "insert into untax_billprintery " +
                    " (set_year," +
                    "   chr_id," +
                    "   chr_code," +
                    "   chr_name," +
                    "   level_num," +
                    "   is_leaf," +
                    "   enabled," +
                    "   is_deleted," +
                    "   create_date," +
                    "   create_user," +
                    "   last_ver," +
                    "   chr_code1," +
                    "   chr_code2," +
                    "   chr_code3," +
                    "   chr_code4," +
                    "   chr_code5," +
                    "   chr_id1," +
                    "   chr_id2," +
                    "   chr_id3," +
                    "   chr_id4," +
                    "   chr_id5," +
                    "   parent_id," +
                    "   linkman," +
                    "   linktel," +
                    "   corporation," +
                    "   corporationtel," +
                    "   postcode," +
                    "   address," +
                    "   remark," +
                    "rg_code," +
                    "LATEST_OP_DATE," +
                    "LATEST_OP_USER," +
                    "DISP_CODE)" +
                    "values " +
                    " (" + SessionUtil.getUserInfoContext().getSetYear() + "," +
                    "   '" + sGUID + "'," +
                    "   '" + sqlStr(BillPrinteryData.get("chr_code")) + "'," +
                    "   '" + sqlStr(BillPrinteryData.get("chr_name")) + "'," +
                    "   1," +
                    "   1," +
                    "   1," +
                    "   0," +
                    "   '" + DateTimeUtils.getNowStrDate() + "'," +
                    "   '" + SessionUtil.getUserInfoContext().getUserID() + "'," +
                    "   '" + DateTimeUtils.getNowStrDate() + "','" +
                    sqlStr(BillPrinteryData.get("chr_code")) + "'," +
                    "   null," +
                    "   null," +
                    "   null," +
                    "   null" +
                    ",'" + sGUID + "'," +
                    "   null," +
                    "   null," +
                    "   null," +
                    "   null," +
                    "   null," +
                    "   '" + sqlStr(BillPrinteryData.get("linkman")) + "'," +
                    "   '" + sqlStr(BillPrinteryData.get("linktel")) + "'," +
                    "   '" + sqlStr(BillPrinteryData.get("corporation")) + "'," +
                    "   '" + sqlStr(BillPrinteryData.get("corporationtel")) + "'," +
                    "   '" + sqlStr(BillPrinteryData.get("postcode")) + "'," +
                    "   '" + sqlStr(BillPrinteryData.get("address")) + "'," +
                    "   '" + sqlStr(BillPrinteryData.get("remark")) + "','" + sRg_Code + "'," +
                    " '" + sLastDate + "','" + sLastUserID + "','" + sDisp_Code + "')";
            Log.debug(sSql);
            dao.executeBySql(sSql);
        } catch (Exception ex) {
            // Prints the trace and the failed statement, then rethrows so the caller can roll back
            // or report.
            ex.printStackTrace();
            System.out.println("sSql : " + sSql);
            throw ex;
        }
    }

    /**
     * Overwrites the editable fields of the row whose chr_id matches, and keeps chr_code1 equal to
     * chr_code as Add set it. It leaves set_year, rg_code, DISP_CODE and the deleted flag
     * unchanged.
     */
    public void Mod(XMLData billPrinteryData) throws Exception {
        String sSql = null;

        try {
            sSql = "update untax_billprintery\n" +
                    "   set chr_code = '" + sqlStr(billPrinteryData.get("chr_code")) + "',\n" +
                    "       chr_code1 = '" + sqlStr(billPrinteryData.get("chr_code")) + "',\n" +
                    "       chr_name = '" + sqlStr(billPrinteryData.get("chr_name")) + "',\n" +
                    "       latest_op_date = '" + DateTimeUtils.getNowStrDate() + "',\n" +
                    "       latest_op_user = '" + SessionUtil.getUserInfoContext().getUserID() + "',\n" +
                    "       last_ver = '" + DateTimeUtils.getNowStrDate() + "',\n" +
                    "       linkman = '" + sqlStr(billPrinteryData.get("linkman")) + "',\n" +
                    "       linktel = '" + sqlStr(billPrinteryData.get("linktel")) + "',\n" +
                    "       corporation = '" + sqlStr(billPrinteryData.get("corporation")) + "',\n" +
                    "       corporationtel = '" + sqlStr(billPrinteryData.get("corporationtel")) + "',\n" +
                    "       postcode = '" + sqlStr(billPrinteryData.get("postcode")) + "',\n" +
                    "       address = '" + sqlStr(billPrinteryData.get("address")) + "',\n" +
                    "       remark = '" + sqlStr(billPrinteryData.get("remark")) + "'\n" +
                    " where chr_id = '" + billPrinteryData.get("chr_id") + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);

        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("sSQL : " + sSql);
            throw ex;
        }
    }

    /**
     * Soft delete: the row stays but gets is_deleted 1 and enabled 0, so the list and the
     * duplicate checks no longer see it.
     */
    public void Del(XMLData billPrinteryData) throws Exception {
        String sSql = null;

        try {
            sSql = "update untax_billprintery\n" +
                    "   set is_deleted = 1,enabled = 0 " +
                    " where chr_id = '" + billPrinteryData.get("chr_id") + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("sSQL : " + sSql);
            throw ex;
        }
    }

    /**
     * True when some other row that is not deleted already has this code. A null guid becomes -1,
     * so a new record is checked against every row. When editing record A, A's own code is left
     * out. For example, if only A has code X, the result is false.
     */
    public boolean IsCodeExists(String guid, String s_code) {
        try {
            String sSql = "Select 1 from UnTax_BillPrintery " +
                    "where chr_id<>'" + (guid == null ? "-1" : guid) +
                    "' and is_deleted=0 and chr_code='" + sqlStr(s_code) + "'";
            List rs = dao.findBySql(sSql);
            // A null result is treated like an empty one, meaning there is no duplicate.
            if (rs == null)
                return false;
            return rs.size() != 0;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query reports the code as taken, so a caller that checks before saving
            // refuses the save instead of allowing a possible duplicate.
            return true;
        }
    }

    /**
     * Same rule as IsCodeExists, applied to chr_name instead of chr_code.
     */
    public boolean IsNameExists(String guid, String s_name) {
        try {
            String sSql = "Select 1 from UnTax_BillPrintery " +
                    "where chr_id<>'" + (guid == null ? "-1" : guid) +
                    "' and is_deleted=0 and chr_name='" + sqlStr(s_name) + "'";
            List rs = dao.findBySql(sSql);
            if (rs == null)
                return false;
            return rs.size() != 0;
        } catch (Exception e) {
            e.printStackTrace();
            // As with codes, a failed query counts as a conflict.
            return true;
        }
    }
}
