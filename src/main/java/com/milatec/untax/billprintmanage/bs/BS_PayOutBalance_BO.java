/*
 * Lists bill dispatch records from regions other than the user's current one that have detail rows
 * flagged is_province=1, with optional filters on settlement status, creation date and region. The
 * list is paged and returned through getUntax as a total count plus one page of rows. getBalance
 * and getUnBalance set or clear is_balance on one dispatch record, and the detail query returns
 * its list rows.
 */
package com.milatec.untax.billprintmanage.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billprintmanage.ibs.IBS_PayOutBalance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_PayOutBalance_BO implements IBS_PayOutBalance {
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    public List getPayOutBalanceList(XMLData retData) throws Exception {
        List data = null;
        int pageIndex = 1;
        // pageRows defaults to 0, which makes the upper bound rownum<=0, so no rows come back
        // unless the caller sends it.
        int pageRows = 0;
        String sSql = "";
        if (retData.get("pageIndex") != null) {
            pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
        }
        if (retData.get("pageRows") != null) {
            pageRows = Integer.parseInt(retData.get("pageRows").toString());
        }
        try {
            String rgcode = SessionUtil.getUserInfoContext().getCurrRegion();
            // The join yields one row per matching list row, and distinct collapses them back to
            // one per dispatch.
            sSql = "select distinct a.billserial_no,\n" +
                    "       a.remark,\n" +
                    "       a.chr_id,\n" +
                    "       a.create_date,\n" +
                    "       a.create_user,\n" +
                    "       a.latest_op_user,\n" +
                    "       (select user_code || '  ' || user_name\n" +
                    "          from SYS_USER b\n" +
                    "         where b.user_id = a.create_user) maker_name,\n" +
                    "       a.latest_op_date,\n" +
                    "       decode(a.isend, 1, '已审核', '未审核') checked,\n" +
                    "       decode(a.is_balance, 1, '已结算', '未结算') is_balance\n" +
                    "  from untax_billdispatch a, untax_billdispatch_list b\n" +
                    " where a.is_deleted = 0 and a.chr_id=b.main_id and a.rg_code <> '" + rgcode + "'\n" +
                    "   and  b.is_province = 1";

            if (retData.get("cmbxstatus") != null && !retData.get("cmbxstatus").equals(""))           //按结算状态查询，3表示全部
            {
                // "3" adds no filter, and any other non-empty value is matched against is_balance.
                if (retData.get("cmbxstatus").equals("3")) {
                    sSql += "";
                } else {
                    sSql += " and a.is_balance = '" + retData.get("cmbxstatus").toString() + "' ";
                }
            }
            if ((retData.get("bgn_date") != null && !retData.get("bgn_date").equals("")) &&
                    (retData.get("end_date") != null && !retData.get("end_date").equals(""))) {
                // Oracle treats substr position 0 as 1, so this compares the first 10 characters
                // of create_date as strings, inclusive at both ends. The filter applies only when
                // both dates are given.
                sSql = sSql + " and  substr  (a.create_date,0,10)  between '" + retData.get("bgn_date").toString() + "'" + " and '" + retData.get("end_date").toString() + "'";
            }
            if (retData.get("rg_code") != null && !retData.get("rg_code").equals("")) {
                // The incoming rg_code is a region chr_id and is translated to its chr_code before
                // comparing.
                sSql = sSql + " and a.rg_code = (select chr_code from ele_region where chr_id='" + retData.get("rg_code").toString() + "') ";
            }
            System.out.println("...........-->        " + sSql);
            // rownum 只能在内层限制上界，下界需在外层按已编号的 id 过滤
            String sql = "select * from (select rownum id,p.* from (" + sSql + " ) p" + " where rownum<=" + (pageIndex * pageRows) + ") where id>" + ((pageIndex - 1) * pageRows) + " ";
            // The count runs over the unpaged query, so it reflects every matching record.
            String countSql = "select count(*) from (" + sSql + " ) p";
            data = getUntax(sql, countSql);
        } catch (Exception e) {
            throw e;
        }
        return data;
    }

    public List getPayOutBalanceDetail(XMLData xmlCondition) throws Exception {
        List rs = null;
        String sWhere = "";
        String sSql = null;
        Object[] params = null;
        // untax_billname_id is repeated under the alias billtype_id.
        sSql = " select a.*  ,a.untax_billname_id as billtype_id " +
                "  from untax_billdispatch_list a where a.is_deleted=0  ";
        if (xmlCondition.get("Condition") != null) {
            sWhere = xmlCondition.get("Condition").toString();
            sSql += " and main_id=?";
            params = new Object[]{sWhere};
        }
        try {
            Log.debug(sSql);
            rs = dao.findBySql(sSql, params);
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw e;
        }
        return rs;
    }

    //通用
    public List getUntax(String sql, String countSql) throws Exception {
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try {
            rs = dao.findBySql(sql);
            if (countSql != null && !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                // Reads the first row's value under the key "count(*)", which is the label of the
                // count query's only column.
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString());
            }
            // Index 0 holds the total as a string and index 1 holds the rows. Without a count
            // query, the total stays 0.
            data.add(0, "" + totalCount + "");
            data.add(1, rs);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return data;
    }

    public void getBalance(XMLData xmlWhere) throws Exception {
        try {
            // Condition is the dispatch chr_id. getUnBalance below is identical but writes 0.
            String sSql = "update untax_billdispatch set is_balance=1 where chr_id='" + xmlWhere.get("Condition") + "'";
            dao.executeBySql(sSql);
        } catch (Exception e) {
            throw e;
        }
    }

    public void getUnBalance(XMLData xmlWhere) throws Exception {
        try {
            String sSql = "update untax_billdispatch set is_balance=0 where chr_id='" + xmlWhere.get("Condition") + "'";
            dao.executeBySql(sSql);
        } catch (Exception e) {
            throw e;
        }
    }
}
