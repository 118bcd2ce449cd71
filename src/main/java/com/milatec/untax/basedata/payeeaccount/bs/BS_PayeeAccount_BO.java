/*
 * Reads and maintains the payee account rows of ele_untaxaccount, which form a tree linked by
 * chr_id and parent_id, with level_num and is_leaf stored on each row, and only rows with
 * payorreceive=0 are used. Every statement is built as SQL text, with text values passed through
 * escapeSql, and run through the injected GeneralDAO, so setDao must be called before any other
 * method. Add and Mod take level_num from the parent row via FindCurrentParentId and then adjust
 * leaf flags through ExistChlid and UpdateIs_Leaf; Del soft-deletes a row and reruns the leaf
 * pass. getResultSet builds a rownum page and a count query and hands both to getUntax, which
 * returns the total and the rows together.
 */
package com.milatec.untax.basedata.payeeaccount.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.payeeaccount.ibs.IBS_PayeeAccount;
import com.milatec.untax.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Title:收款账户配置
 * </p>
 * <p>Description: 收款账户配置</p>
 */
public class BS_PayeeAccount_BO implements IBS_PayeeAccount {

    /**
     * Data access object used by every query and update here; it is null until setDao runs.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    // 转义单引号，防止SQL注入
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside the quoted literal it is pasted
        // into, e.g. O'Hara becomes O''Hara; null passes through and is then concatenated as the
        // text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 查询所有记录
     *
     * @return
     * @throws Exception
     */
    public List qrydata() throws Exception {
        // Lists the live payee rows (is_deleted=0, payorreceive=0) in code order; unlike
        // getResultSet it is not paged.
        String sql = "select * from ele_untaxaccount where is_deleted=0 and payorreceive=0 order by chr_code";
        List list = null;
        try {
            list = dao.findBySql(sql);
        } catch (Exception e) {
            throw e;
        }
        return list;
    }

    /**
     * 新增
     *
     * @param
     * @throws Exception
     */
    public void Add(XMLData payeeAccountData) throws Exception {
        try {
            // The fiscal year comes from the session, not from the submitted data, and is written
            // only on insert.
            String set_year = SessionUtil.getUserInfoContext()
                    .getAttribute("set_year").toString();
            String chr_id = payeeAccountData.get("chr_id").toString();
            String chr_code = payeeAccountData.get("chr_code").toString();
            // disp_code is a copy of chr_code, and chr_name is taken from account_name, so both
            // pairs start out equal.
            String disp_code = payeeAccountData.get("chr_code").toString();
            String chr_name = payeeAccountData.get("account_name").toString();

            //先判断当前记录的父id 是否有父级，并查询
            int iLevel_Num = 1;
            if (payeeAccountData.get("parentid") != null
                    && !payeeAccountData.get("parentid").equals("")) {
                List lstDb = FindCurrentParentId(payeeAccountData.get("parentid").toString());
                if (lstDb != null) {
                    // The level is one deeper than the parent's: a parent stored with level_num 2
                    // gives the new row 3. The value is read from the first returned row, and when
                    // the lookup caught an error and returned null the level stays 1.
                    iLevel_Num = Integer.valueOf(((HashMap) lstDb.get(0)).get("level_num").toString()) + 1;
                }
            } else {
                iLevel_Num = 1;
            }
            //若父节点存在，将其标记为非叶子节点
            int iIs_Leaf = 1;
            if (payeeAccountData.get("parentid") != null
                    && !payeeAccountData.get("parentid").equals("")) {
                // ExistChlid looks up the parent row itself, and only when that row is found is it
                // switched to a non-leaf; the new row is inserted as a leaf whatever its parent
                // holds.
                List list = ExistChlid(payeeAccountData.get("parentid").toString());
                if (list != null && list.size() > 0) {
                    UpdateIs_Leaf(payeeAccountData.get("parentid").toString(), "0");
                }
            } else {
                iIs_Leaf = 1;
            }
            // One timestamp fills create_date, latest_op_date and last_ver, so all three match on
            // the new row.
            String date = DateTimeUtils.getNowStrTime();
            String user = SessionUtil.getUserInfoContext().getUserID();
            String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
            String parentid = payeeAccountData.get("parentid").toString();
            String account_no = payeeAccountData.get("account_no").toString();
            String account_name = payeeAccountData.get("account_name").toString();
            String bank_id = payeeAccountData.get("bank_id").toString();
            String bank_code = payeeAccountData.get("bank_code").toString();
            String bank_name = payeeAccountData.get("bank_name").toString();
            // level_num and is_leaf are written as quoted text, and payorreceive is fixed at 0 so
            // the row shows up in qrydata, getResultSet and getBankInfo.
            String sSql = "insert into ele_untaxaccount (set_year,chr_id,chr_code,disp_code,chr_name,level_num,is_leaf,is_deleted,create_date,create_user,latest_op_date,latest_op_user,last_ver,rg_code,parent_id,account_no,account_name,bank_id,bank_code,bank_name,payorreceive)" +
                    "values('" + escapeSql(set_year) + "','" + escapeSql(chr_id) + "','" + escapeSql(chr_code) + "','" + escapeSql(disp_code) + "','" + escapeSql(chr_name) + "','" + iLevel_Num + "','" + iIs_Leaf + "',0,'" + date + "','" + escapeSql(user) + "'," +
                    "'" + date + "','" + escapeSql(user) + "','" + date + "','" + escapeSql(rg_code) + "','" + escapeSql(parentid) + "','" + escapeSql(account_no) + "','" + escapeSql(account_name) + "','" + escapeSql(bank_id) + "','" + escapeSql(bank_code) + "','" + escapeSql(bank_name) + "',0" + ")";

            System.out.println(">>>>>>>>>>" + sSql);

            dao.executeBySql(sSql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    //     判断当前记录的父id 是否有父级，并查询
    private List FindCurrentParentId(String parentid) {
        List list = null;
        try {
            // Returns the parent's level_num rows, or null when the query throws, because the
            // error is printed and not rethrown; callers treat null as no parent level.
            String sSql = "select level_num from ele_untaxaccount where chr_id='" + escapeSql(parentid) + "'";
            list = dao.findBySql(sSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询父节点记录是否存在
     *
     * @param parentid
     * @return
     */
    private List ExistChlid(String parentid) {
        List list = null;
        try {
            // Selects the given id's own row, so a non-empty result means the parent exists, not
            // that it has children; errors yield null.
            String sSql = "select chr_id from ele_untaxaccount where chr_id='" + escapeSql(parentid) + "'";
            list = dao.findBySql(sSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 更新叶子节点标志："0" 将指定记录设为非叶子节点，否则将所有无子节点的记录设为叶子节点
     *
     * @param chr_id
     * @param sMod
     * @throws Exception
     */
    private void UpdateIs_Leaf(String chr_id, String sMod) throws Exception {
        String sSql = null;
        try {
            // Mode "0" touches just the given row. Any other mode ignores chr_id and sweeps the
            // whole table, setting is_leaf=1 on every live row that has no live child; the sweep
            // only ever sets 1 and never clears a flag.
            if (sMod.equals("0")) {
                sSql = " update ele_untaxaccount set is_leaf=0 where chr_id='" + escapeSql(chr_id) + "' ";
            } else {
                sSql = " update ele_untaxaccount a set is_leaf=1 where not exists(select  null from ele_untaxaccount b " +
                        "where b.parent_id=a.chr_id and b.is_deleted=0) " +
                        " and a.is_deleted=0 ";
            }
            if (!sSql.equals("")) {
                Log.debug(sSql);
                dao.executeBySql(sSql);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /*********************************************************
     * 根据主键查询
     * @param {}  chrid
     * @return List
     * @exception Exception
     */
    public List QryPayeeAccountByChrId(String chrid) throws Exception {
        // Returns rows holding only chr_code for the id, deleted rows included.
        String hql = "select chr_code from ele_untaxaccount a where a.chr_id='" + escapeSql(chrid) + "'";
        List list = null;
        try {
            list = dao.findBySql(hql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return list;
    }

    /**
     * 根据主健删除单条数据
     *
     * @param {}  payeeAccountData
     * @return void
     * @exception Exception
     */
    public void Del(XMLData payeeAccountData) throws Exception {
        String sChr_id = null;
        // The value is cast, not converted, so the submitted chr_id must already be a String.
        sChr_id = (String) payeeAccountData.get("chr_id");
        String sSql = null;
        try {
            // Soft delete: the row stays in the table and drops out of every is_deleted=0 query.
            sSql = "update  ele_untaxaccount set is_deleted = 1 where chr_id='" + escapeSql(sChr_id) + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            // 更新子节点标志
            UpdateIs_Leaf(sChr_id, "1");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 根据主健修改数据
     *
     * @param {}  payeeAccountData
     * @return void
     * @exception Exception
     */
    public void Mod(XMLData payeeAccountData) throws Exception {
        try {
            // Only the columns listed in the update change, and is_leaf is refreshed afterwards.
            // set_year, rg_code and the create fields keep their stored values, and children's
            // level_num is not recalculated.
            String chr_id = payeeAccountData.get("chr_id").toString();
            String chr_code = payeeAccountData.get("chr_code").toString();
            String disp_code = payeeAccountData.get("chr_code").toString();
            String chr_name = payeeAccountData.get("account_name").toString();

            //先判断当前记录的父id 是否有父级，并查询
            int iLevel_Num = 1;
            if (payeeAccountData.get("parentid") != null
                    && !payeeAccountData.get("parentid").equals("")) {
                List lstDb = FindCurrentParentId(payeeAccountData.get("parentid").toString());
                if (lstDb != null) {
                    iLevel_Num = Integer.valueOf(((HashMap) lstDb.get(0)).get("level_num").toString()) + 1;
                }
            } else {
                iLevel_Num = 1;
            }
            String date = DateTimeUtils.getNowStrTime();
            String user = SessionUtil.getUserInfoContext().getUserID();
            String parentid = payeeAccountData.get("parentid").toString();
            String account_no = payeeAccountData.get("account_no").toString();
            String account_name = payeeAccountData.get("account_name").toString();
            String bank_id = payeeAccountData.get("bank_id").toString();
            String bank_code = payeeAccountData.get("bank_code").toString();
            String bank_name = payeeAccountData.get("bank_name").toString();
            String sSql = "update ele_untaxaccount set " +
                    " chr_code='" + escapeSql(chr_code) + "'," +
                    " disp_code='" + escapeSql(disp_code) + "'," +
                    " chr_name='" + escapeSql(chr_name) + "'," +
                    " level_num='" + iLevel_Num + "'," +
                    " latest_op_date='" + date + "'," +
                    " latest_op_user='" + escapeSql(user) + "'," +
                    " last_ver='" + date + "'," +
                    " parent_id='" + escapeSql(parentid) + "'," +
                    " account_no='" + escapeSql(account_no) + "'," +
                    " account_name='" + escapeSql(account_name) + "'," +
                    " bank_id='" + escapeSql(bank_id) + "'," +
                    " bank_code='" + escapeSql(bank_code) + "'," +
                    " bank_name='" + escapeSql(bank_name) + "'" +
                    " where chr_id='" + escapeSql(chr_id) + "'";

            System.out.println(">>>>>>>>>>" + sSql);

            dao.executeBySql(sSql);
            // An empty parentid means a root record, so no parent is flagged; a non-empty one is
            // marked non-leaf without first checking that it exists.
            if (!parentid.equals("")) {
                UpdateIs_Leaf(parentid, "0");
            }
            // The table-wide sweep ignores chr_id, so an old parent that is now childless becomes
            // a leaf again.
            UpdateIs_Leaf(chr_id, "1");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * 根据条件查询满足条件的记录
     *
     * @param {}  xmlWhere
     * @return List
     * @exception Exception
     */
    public List getResultSet(XMLData xmlWhere) throws Exception {
        List data = null;
        //分页参数
        int pageIndex = 1;
        int pageRows = 0;
        // A missing pageIndex means page 1, and 0 is also treated as 1; a missing pageRows stays
        // 0, which makes the window id>0 and id<=0 empty while the count is still returned.
        if (xmlWhere.get("pageIndex") != null)
            pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());

        if (xmlWhere.get("pageRows") != null) pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        if (pageIndex == 0) pageIndex = 1;

        //取数据
        String sql_p = " select rownum id,a.* from ele_untaxaccount a where a.is_deleted=0 and payorreceive=0 ";
        // rownum numbers the filtered rows from 1 and the outer filter keeps one window: pageIndex
        // 3 with pageRows 20 gives id>40 and id<=60, rows 41 to 60. The inner query has no order
        // by.
        String sql = "select p.* from (" + sql_p + " ) p"
                + " where p.id>" + (pageIndex - 1) * pageRows
                + " and p.id<=" + pageIndex * pageRows + " ";
        // The count wraps the same unpaged query, so the total covers all live payee rows.
        String countSql = "select count(*) from (" + sql_p + " ) p";

        data = getUntax(sql, countSql);
        return data;
    }

    /**
     * 查询数据及总记录数，返回 [总数, 数据列表]
     *
     * @param {}  sql
     * @param {}  countSql
     * @return
     * @throws Exception
     */
    public List getUntax(String sql, String countSql) throws Exception {
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try {
            rs = dao.findBySql(sql);

            // A null or empty countSql skips counting and reports a total of 0.
            if (countSql != null && !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                // The total is read from the first row under the key count(*), matching the column
                // label produced by countSql.
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString());
            }
            // Index 0 holds the total as a String and index 1 the page rows, the order in which
            // callers read them.
            data.add(0, totalCount + "");
            data.add(1, rs);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return data;
    }

    /**
     * 根据主健查询
     *
     * @param {}  chr_id
     * @return List
     * @exception Exception
     */
    public List getSingleRecord(String chr_id) throws Exception {
        List listData = null;
        try {
            // No is_deleted or payorreceive filter, so a deleted row is still returned by its id.
            String sSql = "select * from ele_untaxaccount where chr_id='" + escapeSql(chr_id)
                    + "'";
            listData = dao.findBySql(sSql);
        } catch (Exception e) {
            throw e;
        }
        return listData;
    }

    /*********************************************************
     * 获取单位银行账户信息
     * @param {}
     * @return List
     * @exception Exception
     */
    public List getBankInfo(String chr_id) throws Exception {
        try {
            // Filters on payorreceive=0 but not on is_deleted.
            String sSql = "select * from ele_untaxaccount where chr_id ='" + escapeSql(chr_id) + "' and PAYORRECEIVE = 0";

            return dao.findBySql(sSql);
        } catch (Exception e) {
            throw e;
        }
    }
}
