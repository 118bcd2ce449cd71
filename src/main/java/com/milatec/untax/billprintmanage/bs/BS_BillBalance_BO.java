/*
 * Lists bill dispatch records for the current user's region with optional filters and page-by-page
 * results, fetches the line items of one dispatch, and switches a dispatch's settled flag on or
 * off. getBillBalanceList builds an Oracle query from request fields, wraps it in rownum paging
 * plus a count query, and passes both to getUntax, which returns the total and the page rows
 * together. Every query runs through the injected GeneralDAO, which must be set before any method
 * is called.
 */
package com.milatec.untax.billprintmanage.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billprintmanage.ibs.IBS_BillBalance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_BillBalance_BO implements IBS_BillBalance {

    /**
     * Set only through setDao; until then it is null and any query method would throw a
     * NullPointerException.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    // Escapes single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns null when balance_type is absent or empty, because the query only runs inside that
     * branch; otherwise it returns getUntax's two-element list.
     */
    public List getBillBalanceList(XMLData retData) throws Exception {
        List data = null;
        int pageIndex = 1;
        // pageRows defaults to 0, which makes the rownum bound 0, so the page is empty while the
        // count still reports every match.
        int pageRows = 0;
        String sSql = "";
        // The session's region limits every variant of the query to the caller's region.
        String rgcode = SessionUtil.getUserInfoContext().getCurrRegion();

        if (retData.get("pageIndex") != null) {
            pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
        }
        if (retData.get("pageRows") != null) {
            pageRows = Integer.parseInt(retData.get("pageRows").toString());
        }
        try {

            // Base query for non-province lines, tagged with the constant 2 in column a; the join
            // yields one row per list line, and distinct folds identical rows, so a dispatch with
            // several matching lines appears once.
            sSql = "select distinct 2 a, b.billserial_no,\n" +
                    "       b.remark,\n" +
                    "       b.chr_id,\n" +
                    "       b.create_date,\n" +
                    "       b.create_user,\n" +
                    "       b.latest_op_user,\n" +
                    "       (select a.user_code || '  ' || a.user_name\n" +
                    "          from SYS_USER a\n" +
                    "         where a.user_id = b.create_user) maker_name,\n" +
                    "       b.latest_op_date,\n" +
                    "       decode(b.isend, 1, '已审核', '未审核') checked,\n" +
                    "       decode(b.is_balance, 1, '已结算', '未结算') is_balance\n" +
                    "  from  untax_billdispatch b,Untax_Billdispatch_List c \n" +
                    " where b.is_deleted = 0 and b.chr_id = c.main_id and c.is_province=0 and b.rg_code = '"
                    + rgcode + "' ";
            if ((retData.get("cmbxstatus") != null) && !(retData.get("cmbxstatus").equals(""))) {
                // A status of "3" means no settlement filter; any other value is compared with
                // is_balance, which getBalance sets to 1 and getUnBalance sets to 0.
                if (retData.get("cmbxstatus").equals("3")) {
                    sSql += "";
                } else {
                    sSql += " and b.is_balance = '" + escapeSql(retData.get("cmbxstatus").toString()) + "' ";
                }
            }

            // The date filter applies only when both ends are given; a single bound on its own is
            // ignored.
            if ((retData.get("bgn_date") != null && !retData.get("bgn_date").equals(""))
                    && (retData.get("end_date") != null && !retData.get("end_date").equals(""))) {
                // In Oracle, substr from position 0 takes the first ten characters of create_date,
                // and between compares them as text, inclusive at both ends, so the bounds must
                // use the same text format.
                sSql += " and  substr  (b.create_date,0,10)  between '" + escapeSql(retData.get("bgn_date").toString()) + "'" +
                        " and '" + escapeSql(retData.get("end_date").toString()) + "'";
            }

            if ((retData.get("printery_id") != null) && !retData.get("printery_id").equals("")) {
                sSql += " and c.printery_id = '" + escapeSql(retData.get("printery_id").toString()) + "' ";
            }

            // balance_type "0" keeps the base query, "1" rebuilds it for province lines, and any
            // other value drops the is_province condition; each rebuild repeats the three filters
            // because assigning a new query discards the ones already appended.
            if ((retData.get("balance_type") != null) && !retData.get("balance_type").equals("")) {
                if (retData.get("balance_type").equals("0")) {
                    sSql += "";

                } else if (retData.get("balance_type").equals("1")) {
                    sSql = "";
                    // Province-level dispatch lists only
                    sSql = "select distinct 1 a, b.billserial_no,\n" +
                            "       b.remark,\n" +
                            "       b.chr_id,\n" +
                            "       b.create_date,\n" +
                            "       b.create_user,\n" +
                            "       b.latest_op_user,\n" +
                            "       (select a.user_code || '  ' || a.user_name\n" +
                            "          from SYS_USER a\n" +
                            "         where a.user_id = b.create_user) maker_name,\n" +
                            "       b.latest_op_date,\n" +
                            "       decode(b.isend, 1, '已审核', '未审核') checked,\n" +
                            "       decode(b.is_balance, 1, '已结算', '未结算') is_balance\n" +
                            "  from  untax_billdispatch b, Untax_Billdispatch_List c \n" +
                            " where b.is_deleted = 0 and b.chr_id = c.main_id and c.is_province=1 and b.rg_code = '"
                            + rgcode + "' ";

                    if ((retData.get("cmbxstatus") != null) && !(retData.get("cmbxstatus").equals(""))) {
                        if (retData.get("cmbxstatus").equals("3")) {
                            sSql += "";
                        } else {
                            sSql += " and b.is_balance = '" + escapeSql(retData.get("cmbxstatus").toString()) + "' ";
                        }
                    }

                    if ((retData.get("bgn_date") != null && !retData.get("bgn_date").equals(""))
                            && (retData.get("end_date") != null && !retData.get("end_date").equals(""))) {
                        sSql += " and  substr  (b.create_date,0,10)  between '" + escapeSql(retData.get("bgn_date").toString()) + "'" +
                                " and '" + escapeSql(retData.get("end_date").toString()) + "'";
                    }

                    if ((retData.get("printery_id") != null) && !retData.get("printery_id").equals("")) {
                        sSql += " and c.printery_id = '" + escapeSql(retData.get("printery_id").toString()) + "' ";
                    }
                } else {

                    // Tagged 3 and without an is_province condition, so list lines of both kinds
                    // are matched.
                    sSql = "select distinct 3 a, b.billserial_no,\n" +
                            "       b.remark,\n" +
                            "       b.chr_id,\n" +
                            "       b.create_date,\n" +
                            "       b.create_user,\n" +
                            "       b.latest_op_user,\n" +
                            "       (select a.user_code || '  ' || a.user_name\n" +
                            "          from SYS_USER a\n" +
                            "         where a.user_id = b.create_user) maker_name,\n" +
                            "       b.latest_op_date,\n" +
                            "       decode(b.isend, 1, '已审核', '未审核') checked,\n" +
                            "       decode(b.is_balance, 1, '已结算', '未结算') is_balance\n" +
                            "  from  untax_billdispatch b ,Untax_Billdispatch_List c \n" +
                            " where b.is_deleted = 0 and b.chr_id = c.main_id and b.rg_code = '"
                            + rgcode + "' ";

                    if ((retData.get("cmbxstatus") != null) && !(retData.get("cmbxstatus").equals(""))) {
                        if (retData.get("cmbxstatus").equals("3")) {
                            sSql += "";
                        } else {
                            sSql += " and b.is_balance = '" + escapeSql(retData.get("cmbxstatus").toString()) + "' ";
                        }
                    }

                    if ((retData.get("bgn_date") != null && !retData.get("bgn_date").equals(""))
                            && (retData.get("end_date") != null && !retData.get("end_date").equals(""))) {
                        sSql += " and  substr  (b.create_date,0,10)  between '" + escapeSql(retData.get("bgn_date").toString()) + "'" +
                                " and '" + escapeSql(retData.get("end_date").toString()) + "'";
                    }

                    if ((retData.get("printery_id") != null) && !retData.get("printery_id").equals("")) {
                        sSql += " and c.printery_id = '" + escapeSql(retData.get("printery_id").toString()) + "' ";
                    }
                }

                // Example: pageIndex 3 and pageRows 10 keep rownum up to 30, then id above 20,
                // giving rows 21 to 30 of the inner query's result.
                String sql = "select * from (select rownum id,p.* from (" + sSql + " ) p" +
                        " where rownum<=" + pageIndex * pageRows + ") where id>" + (pageIndex - 1) * pageRows + " ";
                // The count wraps the unpaged query, so it reports all matches and not just this
                // page.
                String countSql = "select count(*) from (" + sSql
                        + " ) p";
                data = getUntax(sql, countSql);
            }
        } catch (Exception err) {
            System.out.println("" + err.toString());
            // The error is printed and then rethrown unchanged, so callers still see the failure.
            throw err;
        }
        return data;
    }

    /**
     * Runs the page query, then the count query when one is given, and returns a list whose
     * element 0 is the total as a String and element 1 is the list of page rows.
     */
    public List getUntax(String sql, String countSql) throws Exception {
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try {
            rs = dao.findBySql(sql);
            if (countSql != null && !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                // The total is read from the first row under the key "count(*)", the column name
                // the count query produces; without a count query it stays 0.
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString());
            }
            data.add(0, "" + totalCount + "");
            data.add(1, rs);
            return data;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns non-deleted dispatch list lines, with untax_billname_id repeated as billtype_id; the
     * Condition value, when present, is bound as a parameter against main_id, the column the list
     * query joins to untax_billdispatch.chr_id.
     */
    public List getBillBalanceDetail(XMLData xmlWhere) throws Exception {
        List rs = null;
        String sWhere = "";
        String sSql = null;
        Object[] params = null;
        sSql = " select a.*  ,a.untax_billname_id as billtype_id " +
				"  from Untax_Billdispatch_List a where a.is_deleted=0  ";
        if (xmlWhere.get("Condition") != null) {
            sWhere = xmlWhere.get("Condition").toString();
            sSql += " and main_id=?";
            // Without Condition, params stays null and the query returns every non-deleted line.
            params = new Object[]{sWhere};
        }

        try {
            Log.debug(sSql);
            rs = dao.findBySql(sSql, params);
            return rs;
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Marks the dispatch whose chr_id equals Condition as settled (is_balance=1), which the list
     * query shows as settled; the method does not check how many rows were changed.
     */
    public void getBalance(XMLData xmlWhere) throws Exception {

        try {
            String sSql = "update untax_billdispatch " +
                    "  set is_balance=1 where chr_id='" + escapeSql(xmlWhere.get("Condition")) + "'";
            dao.executeBySql(sSql);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reverses getBalance by setting is_balance back to 0 for the same chr_id match.
     */
    public void getUnBalance(XMLData xmlWhere) throws Exception {

        try {
            String sSql = "update untax_billdispatch" +
                    " set is_balance=0 where chr_id='" + escapeSql(xmlWhere.get("Condition")) + "'";
            dao.executeBySql(sSql);
        } catch (Exception e) {
            throw e;
        }
    }
}
