/*
 * Reads and maintains the funding mode rows of ele_untaxpaymode, a tree linked by chr_id and
 * parent_id, with level_num, is_leaf and an is_cash flag on each row. All SQL is built as text
 * with values passed through escapeSql and executed by the injected GeneralDAO, so setDao must run
 * first. Add and Mod take the level from the parent via FindCurrentParentId and keep parent flags
 * current with ExistChlid and UpdateIs_Leaf, while Del soft-deletes a row and then reruns the leaf
 * sweep. getResultSet pages the live rows with rownum and returns the total and the page through
 * getUntax.
 */
package com.milatec.untax.basedata.paymode.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.paymode.ibs.IBS_PayMode;
import com.milatec.untax.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Title:经费方式
 * </p>
 * <p>Description: 经费方式</p>
 */
public class BS_PayMode_BO implements IBS_PayMode {

    /**
     * Data access object for every statement below; it stays null until setDao is called.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    // 转义单引号，防止SQL注入
    private static String escapeSql(String value) {
        // Doubles single quotes, e.g. it's becomes it''s, so the text stays within its quoted
        // literal; null is returned as null and is pasted as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 查询所有记录
     *
     * @return
     * @throws Exception
     */
    public List qrydata() throws Exception {
        // All live modes in code order, with no paging; rows are filtered only on is_deleted.
        String sql = "select a.*  from ele_untaxpaymode a where a.is_deleted=0  order by chr_code";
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
    public void Add(XMLData payModeData) throws Exception {
        try {
            // Year and region come from the session and are written only here, and Mod leaves them
            // unchanged.
            String set_year = SessionUtil.getUserInfoContext()
                    .getAttribute("set_year").toString();
            String chr_id = payModeData.get("chr_id").toString();
            String chr_code = payModeData.get("chr_code").toString();
            // disp_code is a copy of chr_code.
            String disp_code = payModeData.get("chr_code").toString();
            String chr_name = payModeData.get("chr_name").toString();

            //先判断当前记录的父id 是否有父级，并查询
            int iLevel_Num = 1;
            if (payModeData.get("parentid") != null
                    && !payModeData.get("parentid").equals("")) {
                List lstDb = FindCurrentParentId(payModeData.get("parentid").toString());
                if (lstDb != null) {
                    // A parent at level_num 1 makes the new mode level 2; with no parentid, or
                    // when the lookup returned null after an error, the level is 1.
                    iLevel_Num = Integer.valueOf(((HashMap) lstDb.get(0)).get("level_num").toString()) + 1;
                }
            } else {
                iLevel_Num = 1;
            }
            //若父节点存在，将其标记为非叶子节点
            int iIs_Leaf = 1;
            if (payModeData.get("parentid") != null
                    && !payModeData.get("parentid").equals("")) {
                // The parent is flagged non-leaf only if its own row is found, and the new mode
                // always starts as a leaf.
                List list = ExistChlid(payModeData.get("parentid").toString());
                if (list != null && list.size() > 0) {
                    UpdateIs_Leaf(payModeData.get("parentid").toString(), "0");
                }
            } else {
                iIs_Leaf = 1;
            }
            String date = DateTimeUtils.getNowStrTime();
            String user = SessionUtil.getUserInfoContext().getUserID();
            String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
            String parentid = payModeData.get("parentid").toString();
            // is_cash is stored as given; getResultSet and getSingleRecord show 0 as 否 and 1 as 是.
            String is_cash = payModeData.get("is_cash").toString();
            // level_num and is_leaf are quoted as text, and the same timestamp fills create_date,
            // latest_op_date and last_ver.
            String sSql = "insert into ele_untaxpaymode (set_year,chr_id,chr_code,disp_code,chr_name," +
                    "level_num,is_leaf,is_deleted,create_date,create_user,latest_op_date,latest_op_user," +
                    "last_ver,rg_code,parent_id,is_cash)" +
                    "values('" + escapeSql(set_year) + "','" + escapeSql(chr_id) + "','" + escapeSql(chr_code) + "','" + escapeSql(disp_code) + "'," +
                    "'" + escapeSql(chr_name) + "','" + iLevel_Num + "','" + iIs_Leaf + "',0,'" + date + "','" + escapeSql(user) + "'," +
                    "'" + date + "','" + escapeSql(user) + "','" + date + "','" + escapeSql(rg_code) + "','" + escapeSql(parentid) + "','" + escapeSql(is_cash) + "')";

            System.out.println("insert >>>>>>>>>>" + sSql);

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
            // Errors are printed and swallowed, giving null, which callers read as no parent
            // level.
            String sSql = "select level_num from ele_untaxpaymode where chr_id='" + escapeSql(parentid) + "'";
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
            // Looks up the parent's own row by id, so a hit shows the parent exists, not that it
            // has children.
            String sSql = "select chr_id from ele_untaxpaymode where chr_id='" + escapeSql(parentid) + "'";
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
            // "0" clears the flag on one row; any other mode ignores chr_id and sets is_leaf=1 on
            // every live row with no live child, never resetting a flag to 0.
            if (sMod.equals("0")) {
                sSql = " update ele_untaxpaymode set is_leaf=0 where chr_id='" + escapeSql(chr_id) + "' ";
            } else {
                sSql = " update ele_untaxpaymode a set is_leaf=1 where not exists(select  null from ele_untaxpaymode b " +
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
    public List QryPayModeByChrId(String chrid) throws Exception {
        // Returns only chr_code for the id, whether or not the row is deleted.
        String hql = "select chr_code from ele_untaxpaymode a where a.chr_id='" + escapeSql(chrid) + "'";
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
     * @param {}  payModeData
     * @return void
     * @exception Exception
     */
    public void Del(XMLData payModeData) throws Exception {
        String sChr_id = null;
        // A cast, so chr_id must arrive as a String.
        sChr_id = (String) payModeData.get("chr_id");
        String sSql = null;
        try {
            // This soft delete also sets enabled=0 and moves last_ver to now. It then runs the
            // leaf pass, so a parent left without children becomes a leaf again.
            sSql = "update  ele_untaxpaymode set enabled=0,is_deleted=1 ,last_ver='"+ DateTimeUtils.getNowStrTime()+"' where chr_id='" + escapeSql(sChr_id) + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            UpdateIs_Leaf(sChr_id, "1");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 根据主健修改数据
     *
     * @param {}  payModeData
     * @return void
     * @exception Exception
     */
    public void Mod(XMLData payModeData) throws Exception {
        try {
            String chr_id = payModeData.get("chr_id").toString();
            String chr_code = payModeData.get("chr_code").toString();
            String disp_code = payModeData.get("chr_code").toString();
            String chr_name = payModeData.get("chr_name").toString();
            // The update changes only the listed columns; set_year and rg_code keep their stored
            // values, and leaf flags are recalculated afterwards.
            String is_cash = payModeData.get("is_cash").toString();
            //先判断当前记录的父id 是否有父级，并查询
            int iLevel_Num = 1;
            if (payModeData.get("parentid") != null
                    && !payModeData.get("parentid").equals("")) {
                List lstDb = FindCurrentParentId(payModeData.get("parentid").toString());
                if (lstDb != null) {
                    // The level follows the new parent, so a parent at level 3 gives 4; children
                    // of this mode keep their stored level_num.
                    iLevel_Num = Integer.valueOf(((HashMap) lstDb.get(0)).get("level_num").toString()) + 1;
                }
            } else {
                iLevel_Num = 1;
            }
            String date = DateTimeUtils.getNowStrTime();
            String user = SessionUtil.getUserInfoContext().getUserID();
            String parentid = payModeData.get("parentid").toString();
            String sSql = "update ele_untaxpaymode set " +
                    " chr_code='" + escapeSql(chr_code) + "'," +
                    " disp_code='" + escapeSql(disp_code) + "'," +
                    " chr_name='" + escapeSql(chr_name) + "'," +
                    " level_num='" + iLevel_Num + "'," +
                    " latest_op_date='" + date + "'," +
                    " latest_op_user='" + escapeSql(user) + "'," +
                    " last_ver='" + date + "'," +
                    " parent_id='" + escapeSql(parentid) + "'," +
                    " is_cash='" + escapeSql(is_cash) + "' "+
                    " where chr_id='" + escapeSql(chr_id) + "'";
            System.out.println(">>>>>>>>>>" + sSql);
            dao.executeBySql(sSql);
            // An empty parentid leaves no parent to flag; otherwise the new parent is set
            // non-leaf.
            if (!parentid.equals("")) {
                UpdateIs_Leaf(parentid, "0");
            }
            // The sweep lets a former parent that lost its last child become a leaf again.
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
        // Defaults are pageIndex 1 and pageRows 0; with 0 rows the window id>0 and id<=0 returns
        // nothing, but the count is still taken.
        if (xmlWhere.get("pageIndex") != null)
            pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());

        if (xmlWhere.get("pageRows") != null) pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());

        //取数据
        String sql_p = " select rownum id,a.set_year,a.chr_id,a.chr_code,a.chr_name,decode(is_cash,0,'否',1,'是') is_cash ,  a.parent_id from ele_untaxpaymode a where a.is_deleted=0 ";
        // Page 0 is treated as page 1; page 2 with 15 rows per page covers ids 16 to 30.
        if (pageIndex == 0) pageIndex = 1;
        String sql = "select p.* from (" + sql_p + " ) p"
                + " where p.id>" + (pageIndex - 1) * pageRows
                + " and p.id<=" + pageIndex * pageRows + " ";
        // Counts the whole unpaged live set to give the total.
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

            if (countSql != null && !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                // The total is the count(*) column of the first row; it is skipped and left at 0
                // when countSql is null or empty.
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString());
            }
            // Result layout: index 0 holds the total as a String and index 1 the page rows.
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
            // Returns a display view with is_cash decoded rather than every column, and applies no
            // is_deleted filter.
            String sSql = "select a.set_year,a.chr_code,a.chr_name,decode(is_cash,0,'否',1,'是') is_cash  from ele_untaxpaymode a where a.chr_id='" + escapeSql(chr_id)
                    + "'";
            listData = dao.findBySql(sSql);
        } catch (Exception e) {
            throw e;
        }
        return listData;
    }
}
