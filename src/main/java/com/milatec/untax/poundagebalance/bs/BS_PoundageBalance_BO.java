/*
 * Serves the poundage settlement screens by building Oracle SQL as strings and running it through
 * the injected GeneralDAO. It offers paged lists of settlements and of unsettled collection
 * vouchers, creating a settlement together with its voucher links, deleting one, moving one
 * through workflow steps and reading fee settings. Each state-changing method calls UnTaxWorkFlow
 * before touching a table, so a workflow exception stops the change before any SQL runs. Both
 * paged queries return getUntax's shape: the total count as a String at index 0 and the row list
 * at index 1. Every quoted user value goes through escapeSql.
 */
package com.milatec.untax.poundagebalance.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.poundagebalance.ibs.IBS_PoundageBalance;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * BS_PoundageBalance_BO 手续费结算业务处理类
 */
public class BS_PoundageBalance_BO implements IBS_PoundageBalance {
    /**
     * Injected through setDao; it stays null until then, so every database method here would throw
     * NullPointerException if called first.
     */
    private GeneralDAO dao;

    /**
     * 设置数据访问对象
     *
     * @param dao com.milatec.pf.util.dao.springdao.GeneralDAO
     */
    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /*
     * 获取符合条件的手续费结算数据列表
     *
     * @param retData 查询条件：pageIndex、pageRows、ModuleID、Status、eid、iid、mid
     */

    public List getPoundageBalance(XMLData retData) throws Exception {
        // Builds a base query over live settlement rows, then wraps it twice: once with the
        // workflow condition and a rownum page window, and once with the same condition for the
        // total count.
        List data = null;

        // Without pageRows the page window is empty; pageIndex defaults to the first page.
        int pageIndex = 1;
        int pageRows = 0;
        String ModuleID = null;
        String sStatus = null;
        String sEid = "";
        String sIid = "";
        String sMid = "";

        if (retData.get("pageIndex") != null) {
            // Integer.parseInt throws NumberFormatException for non-numeric text such as "" or
            // "abc", before any SQL is built.
            pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
        }
        if (retData.get("pageRows") != null) {
            pageRows = Integer.parseInt(retData.get("pageRows").toString());
        }

        if (retData.get("ModuleID") != null) {
            ModuleID = retData.get("ModuleID").toString();
        }

        if (retData.get("Status") != null) {
            sStatus = retData.get("Status").toString();
        }
        //000状态按所有状态查询
        if ("000".equals(sStatus)) {
            // Any other Status, null included, goes to getSqlWhere unchanged; only the exact code
            // "000" is widened to the seven codes joined by '|'.
            sStatus = "001|002|003|004|101|102|103";
        }

        // 查询当前操作员所能操作的数据的条件
        String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus,
                "UNTAX_POUNDAGEBALANCE", "CHR_ID", "p");

        // rownum numbers the rows in the page query below, after the workflow condition is
        // applied, so a page slice is taken on visible rows only.
        // With pageIndex 3 and pageRows 20 the slice is id>40 and id<=60. With the
        // default pageRows of 0 it is id>0 and id<=0, which is always empty.
        String sql_p = " select a.* from untax_poundagebalance a where a.is_deleted=0 ";
        /**组装查询数据条件*/
        //按缴款人－查询数据
        if (retData.get("eid") != null &&
            !retData.get("eid").toString().equals("")) {
            // The filter is added only for a non-empty value; escapeSql turns O'Brien into
            // O''Brien so the quote stays inside the literal.
            sEid = retData.get("eid").toString();
            sql_p += " and a.ien_id='" + escapeSql(sEid) + "' ";
        }
        //按收费项目－查询数据
        if (retData.get("iid") != null &&
            !retData.get("iid").toString().equals("")) {
            sIid = retData.get("iid").toString();
            sql_p += " and a.item_id='" + escapeSql(sIid) + "' ";
        }
        //按预算管理级次－查询数据
        if (retData.get("mid") != null &&
            !retData.get("mid").toString().equals("")) {
            sMid = retData.get("mid").toString();
            sql_p += " and a.mk_id='" + escapeSql(sMid) + "' ";
        }
        /**构造查询sql*/
        String sql = "select p.* from (select rownum id, p.* from (" + sql_p + " ) p where 1=1 "
                     + sWorkWhere + " ) p"
                     + " where p.id>" + (pageIndex - 1) * pageRows
                     + " and p.id<=" + pageIndex * pageRows + " ";

        // 查询条数sql
        String countSql = "select count(*) from (" + sql_p + " ) p where 1=1 " + sWorkWhere;

        if (pageIndex == 0) {
            pageIndex = 1;
        }
        // Both statements are printed to standard output on every call, separately from Log.
        System.out.println("sql -> " + sql);
        System.out.println("countSql ->" + countSql);

        // The count query wraps sql_p with the workflow condition, so the total counts visible rows only.
        data = getUntax(sql, countSql);

        // The list from getUntax is returned as is, with the count at index 0 and the page rows at
        // index 1.
        return data;
    }

    /*
     * 新增手续费结算及其与收费凭证的关联
     */

    public void Add(XMLData retData, List list) throws Exception {

        // One key is generated up front so that the workflow record, the main row and every
        // relation row's poundage_id all carry the same id.
        String chr_id = UUIDRandom.generate();
        // Year and user come from the session context, so this method needs a logged-in session.
        String year = SessionUtil.getUserInfoContext().getSetYear();
        String create_date = DateTimeUtils.getNowStrDate();
        String create_user = SessionUtil.getUserInfoContext().getUserID();

        // banktype, baltype, eid, countmoney, remark, billserial_no and ModuleID must be present,
        // because toString on a missing key throws NullPointerException before the workflow runs;
        // iid and mid are optional and default to "".
        String banktype = retData.get("banktype").toString(); //冲抵方式
        String baltype = retData.get("baltype").toString(); //结算模式
        String ien_id = retData.get("eid").toString(); //缴款人：执收单位EN_ID
        String item_id = "";
        if (retData.get("iid")!=null){
           item_id = retData.get("iid").toString(); //收费项目编码
        }else item_id = "";
        String mk_id = "";
        if (retData.get("mid")!=null){
            mk_id = retData.get("mid").toString(); //预算管理级次ID
        }else mk_id = "";
        String countmoney = retData.get("countmoney").toString(); //总金额/结算金额
        String remark = retData.get("remark").toString(); //摘要
        String billserial_no = retData.get("billserial_no").toString(); //提、划票据
        String RCID=null,sIsEnd=null;
        XMLData xmlRtn = new XMLData();

        //执行工作流开始
        xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),
                                                   "INPUT","UNTAX_POUNDAGEBALANCE", chr_id, ien_id, "新增");
        RCID = (String) xmlRtn.get("RCID");
        sIsEnd = (String) xmlRtn.get("ISEND");

        String sSql = null;
        try {
            // is_deleted is written as '0', which is the value getPoundageBalance filters on, so
            // the new settlement is listed at once. The latest-operation columns repeat the
            // creator and the creation date.
            sSql = " insert into untax_poundagebalance("
                   + " set_year,chr_id,create_user,create_date,latest_op_user,latest_op_date, is_deleted,remark,banktype,baltype,ien_id,item_id,mk_id,countmoney,billserial_no) "
                   + " values( '" +  year + "','" + chr_id + "','" + create_user + "','"
                   + create_date + "','" + create_user + "',"
                   + " '" + create_date + "','0','" + escapeSql(remark) + "','" + escapeSql(banktype) + "','" + escapeSql(baltype) + "','" + escapeSql(ien_id)
                   + "'," + " '" + escapeSql(item_id) + "','" + escapeSql(mk_id) + "','" + escapeSql(countmoney) + "','" + escapeSql(billserial_no) + "') ";
            Log.debug(sSql);
            dao.executeBySql(sSql);

            // Each entry in list gets its own relation row: a new key, the voucher's chr_id as
            // collect_id, its summoney, and the settlement key. An empty list inserts only the
            // main row.
            for (int i=0; i<list.size(); i++) {
                // Each entry must be an XMLData holding chr_id and summoney; otherwise the cast or
                // toString throws after the main row has already been executed.
                XMLData lData = (XMLData)list.get(i);
                // 收费凭证主键
                String sCollect_id = lData.get("chr_id").toString();
                // 单张收费凭证总金额
                String sSummoney = lData.get("summoney").toString();
                String sChr_id = UUIDRandom.generate();

                sSql = " insert into untax_poundagerelation( "
                       + " chr_id,collect_id,summoney,poundage_id) "
                       + " values( '" + sChr_id + "', '" + escapeSql(sCollect_id) + "','" + escapeSql(sSummoney) + "',"
                       + "'" + chr_id + "') ";
                dao.executeBySql(sSql);
            }
        } catch (Exception err) {
            // The last statement attempted is printed, and the original exception is rethrown
            // unchanged to the caller.
            System.out.println("sSql : " + sSql);
            throw err;
        }
    }

    /*
     * 删除手续费结算主信息
     */

    public void CancelData(XMLData retData) throws Exception {
        // Runs the workflow DELETE step first, then removes the relation rows, then the settlement
        // row. Rows are removed physically rather than flagged by is_deleted, and removing the
        // relation rows makes those vouchers eligible again in findPoundageData. ModuleID, chr_id
        // and ien_id are required.
        try {

            // 执行工作流
            UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),
                                           "DELETE",
                                           "UNTAX_POUNDAGEBALANCE",
                                           retData.get("chr_id").toString(),
                                           retData.get("ien_id").toString(),
                                           "删除");

            /**构造删除sql*/
            String sql = null;
            // 删除子表信息
            sql = " delete from untax_poundagerelation where poundage_id ='"
                  + escapeSql(retData.get("chr_id").toString()) + "' ";
            dao.executeBySql(sql);

            // 删除主表信息
            sql = " delete from untax_poundagebalance where chr_id='"
                  + escapeSql(retData.get("chr_id").toString()) + "' ";
            dao.executeBySql(sql);
        } catch (Exception err) {
            // Only the exception text is printed before the exception is rethrown.
            System.out.println(err.toString());
            throw err;
        }
    }

    /**
     * 执行查询并统计总条数
     * @param sql      查询sql
     * @param countSql 统计条数的sql
     * @return 第0项为总条数，第1项为查询结果
     * @throws Exception
     */
    public List getUntax(String sql, String countSql) throws Exception {
        // Runs the page query first and the count query second, then packs both into a two-item
        // list.
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try {
            rs = dao.findBySql(sql);
            // A null or empty countSql skips counting, and the total is reported as "0".
            if (countSql != null &&
                !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                // The total is read from the first row under the key "count(*)", which matches the
                // unaliased column of the count queries built in this class.
                totalCount = Integer.valueOf( ( (HashMap) count.get(0)).get(
                        "count(*)").toString()).intValue();
            }
            // The count is stored as a String, so callers parse index 0 and cast index 1 to a
            // List.
            data.add(0, totalCount + "");
            data.add(1, rs);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return data;
    }

    // 根据缴款人、收入项目编码获取预算管理级次ID
    public String QryMk_id(String sEid, String sIid) throws Exception {
        // 预算管理级次ID
        String sMid = null;

        List rs = null;
        try {
            // Selects mk_id from finished unit-item rows (isend '1') that a collection detail
            // points to, where the detail's collection belongs to payer sEid and the detail's
            // income item is sIid.
            String sql = " select mk_id from untax_unit_item u where exists(" +
                         "select 1 from untax_collection a,  untax_collectiondetail b" +
                         " where a.chr_id=b.main_id and u.chr_id=b.unititem_id " +
                         " and a.en_id='" + escapeSql(sEid) + "' and b.incitemid='" + escapeSql(sIid) + "' and u.isend='1'" +
                         ")";
            rs = dao.findBySql(sql);

            // Only the first matching row is used, since the query has no ordering; no match
            // yields "" rather than null.
            if (rs != null && rs.size() > 0) {
                sMid = ((HashMap) rs.get(0)).get("mk_id").toString();
            } else {
                sMid = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return sMid;
    }

    // 获取工作流任务
    public XMLData getTask(String module_id) throws Exception {
        // Delegates straight to the workflow helper with the module id.
        return UnTaxWorkFlow.getTask(module_id);
    }

    /**
     * 审核凭证
     */
    public void Audited(XMLData retData) throws Exception {
        try {

            XMLData xmlRtn = new XMLData();
            // NEXT advances the record one workflow step. The ISEND flag the workflow returns is
            // written to isEnd, and checkdate is stamped with today's date string.
            xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),
                                                    "NEXT",
                                                    "UNTAX_POUNDAGEBALANCE",
                                                    retData.get("chr_id").toString(),
                                                    null,
                                                    "审核");

            // 状态返回
            String sIsEnd = (String) xmlRtn.get("ISEND");

            String sSql_main = new StringBuilder().
                               append(" update untax_poundagebalance set  isEnd='").
                               append(sIsEnd).
                               append("',checkdate='").
                               append(DateTimeUtils.getNowStrDate()).append(
                                       "' ").
                               append(" where chr_id ='").append(
                                       escapeSql(retData.get("chr_id").toString())).append(
                                       "'").
                               toString();

            dao.executeBySql(sSql_main);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 反审核凭证
     */
    public void unAudited(XMLData retData) throws Exception {

        try {

            // RECALL reverses the last step; the returned ISEND is written back and checkdate is
            // cleared.
            XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),
                                                    "RECALL",
                                                    "UNTAX_POUNDAGEBALANCE",
                                                    retData.get("chr_id").
                                                    toString(),
                                                    null,
                                                    "反审核");

            // 状态返回
            String sIsEnd = (String) xmlRtn.get("ISEND");

            // 更新主表信息
            String sSql_main = "";
            // Oracle stores the empty literal '' as NULL, so checkdate is left without a value.
            sSql_main = new StringBuilder().
                        append(" update untax_poundagebalance set  isEnd='").
                        append(sIsEnd).
                        append("',checkdate='' ").
                        append(" where chr_id ='").append(
                                escapeSql(retData.get("chr_id").toString())).append("'").
                        toString();

            dao.executeBySql(sSql_main);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /*
     * 退回单据
     */

    public void Back(XMLData retData) throws Exception {

        // BACK returns the record one step. Only isEnd is updated, and checkdate keeps its value.
        // With no try block here, exceptions pass through without being printed.
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),
                                                "BACK",
                                                "UNTAX_POUNDAGEBALANCE",
                                                retData.get("chr_id").toString(),
                                                null,
                                                "退回");
        // 状态返回
        String sIsEnd = (String) xmlRtn.get("ISEND");

        // 更新主表信息
        String sSql_main = " update untax_poundagebalance set  isEnd='" + sIsEnd + "'"
                           + " where chr_id ='" + escapeSql(retData.get("chr_id").toString()) + "'";

        dao.executeBySql(sSql_main);

    }

    /**
     * 按条件查询符合手续费结算条件的收费凭证数据
     */

    public List findPoundageData(XMLData retData) throws Exception {
        // Lists printed, non-voided, accepted vouchers that no settlement links to yet. Each row
        // carries its detail total as summoney and a computed countmoney column, paged the same
        // way as getPoundageBalance.
        List data = null;
        int pageIndex = 1; // 当前页号
        int pageRows = 0; // 每页大小
        String time_bgn = ""; // 开始日期
        String time_end = ""; // 结束日期
        String payer = ""; // 缴款人名称
        String ien_id = ""; // 缴款人执收单位ID
        String banktype = ""; // 冲抵方式
        String baltype = ""; // 结算模式
        String countmoney = ""; // 结算金额，前台可能是具体数值也可能是百分比数
        /* 组装参数 */
        if (retData.get("pageIndex") != null) { // 获取当前页号
            pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
        }
        if (retData.get("pageRows") != null) { // 每页大小
            pageRows = Integer.parseInt(retData.get("pageRows").toString());
        }
        if (retData.get("ien_id") != null) { // 获取缴款人执收单位ID
            ien_id = retData.get("ien_id").toString();
        }
        if (retData.get("time_bgn") != null) { // 获取开始日期
            time_bgn = retData.get("time_bgn").toString();
        }
        if (retData.get("time_end") != null) { // 获取结束日期
            time_end = retData.get("time_end").toString();
        }
        if (retData.get("payer") != null) { // 获取缴款人名称
            payer = retData.get("payer").toString();
        }
        if (retData.get("banktype") != null) { // 获取：冲抵方式
            banktype = retData.get("banktype").toString();
        }
        if (retData.get("baltype") != null) { // 获取： 结算模式
            baltype = retData.get("baltype").toString();
        }
        if (retData.get("countmoney") != null) { // 获取： 结算金额
            countmoney = retData.get("countmoney").toString();
        }
        // 得到按条件查询时的sql
        String sql_p = "" +
                       " select "
                       + " c.chr_id, "
                       + " c.set_year, "
                       + " c.rg_code, "
                       + " c.create_user,  "
                       + " c.create_date, "
                       + " c.lastest_op_user, "
                       + " c.lastest_op_date, "
                       + " c.bill_no, "
                       + " c.flow_bill_no, "
                       + " c.en_id, "
                       + " c.pm_id, "
                       + " c.cheque_no, "
                       + " c.payer, "
                       + " c.payeraccount, "
                       + " c.payerbank, "
                       + " c.makedate, "
                       + " c.receiverid, "
                       + " c.receiver, "
                       + " c.payerid, "
                       + " c.receiveraccount, "
                       + " c.receiverbank, "
                       + " decode(c.isconsign,1,'true','false') isconsign,"
                       + " c.printflag, "
                       + " c.inputername,"
                       + " decode(c.payflag,1,'true','false') payflag, "
                       + " decode(c.returnflag,1,'true','false') returnflag, "
                       + " decode(c.eraseflag,1,'true','false') eraseflag, "
                       + " decode(c.lateflag,1,'true','false') lateflag, "
                       + " c.remark, "
                       + " c.org_type, "
                       + " c.belong_org, "+
                       " (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id)"+
                       " summoney "+
                       " from untax_collection c  where 1=1 ";
        /** 查询条件 */
        // 按缴款人执收单位查询
        if(!ien_id.equals(""))
            sql_p = sql_p + " and en_id='"+escapeSql(ien_id)+"'";

        // 凭证已打印，作废标志为否，审核标志为合格
        sql_p += " and c.printflag=1 and c.ERASEFLAG=0 and c.CHECKEARNE=1";

        // 该凭证在表"untax_poundagerelation"中没有记录（即此张凭证没有进行结算）
        sql_p += " and c.chr_id not in(select collect_id from untax_poundagerelation)";

        //开始、结束日期都有按区间查询，只有一个按单边条件查询
        if ((time_bgn != null && !time_bgn.equals("")) &&
            (time_end != null && !time_end.equals(""))) {

            // With both dates given, between includes both ends. With only one date, that day is
            // included too: >= for the start and <= for the end.
            sql_p += "and c.makedate between  '" + escapeSql(time_bgn) + "' and '" +
                    escapeSql(time_end) + "' ";

        } else if ((time_bgn != null && !time_bgn.equals(""))) {

            sql_p += "and c.makedate >= '" + escapeSql(time_bgn) + "' ";

        } else if ((time_end != null && !time_end.equals(""))) {

            sql_p += "and c.makedate <= '" + escapeSql(time_end) + "' ";

        }

        //按缴款人查询
        if ((payer != null && !payer.equals(""))) {

            // The payer filter matches any name containing the text, since % surrounds it.
            // escapeSql changes only quotes, so a % or _ typed by the user still acts as a
            // wildcard.
            sql_p = sql_p + "and c.payer like '%" + escapeSql(payer) + "%'";

        }

        // 凭证的总金额必须大于0
        sql_p = "select rownum as id, q.* from (" + sql_p + ") q where summoney > 0 ";
        // The filtered and numbered voucher query is printed before the paging wrapper is added.
        System.out.println(sql_p);
        /**构造查询sql*/
        // 这里需要根据baltype进行判断：
        // 0：countmoney不变； 其他：根据比例取值 countmoney*summoney
        String sql = "";
        // baltype "0" echoes countmoney unchanged as a text column on every row. Any other baltype
        // treats it as a ratio multiplied by each voucher's summoney, so 0.05 on a 2000 voucher
        // gives 100. toPlainString keeps a value like 1E-3 written as 0.001 in the SQL. An empty
        // countmoney (no fee setting) leaves the column empty, as "0" does; a non-numeric one
        // throws NumberFormatException here, before any query runs.
        if (baltype.equals("0")) {
            // The rownum id is assigned in sql_p after the summoney > 0 filter, so the page window
            // counts only vouchers with a positive total. For example, pageIndex 2 with pageRows
            // 10 keeps ids 11 to 20.
            sql = " select p.*,'"+escapeSql(countmoney)+"' countmoney from (" + sql_p + " ) p"
                  + " where p.id>" + (pageIndex - 1) * pageRows
                  + " and p.id<=" + pageIndex * pageRows;
        } else {
            // 比例直接拼入sql，只接受数值
            sql = " select p.*," + (countmoney.trim().equals("") ? "null" : new BigDecimal(countmoney.trim()).toPlainString())
                         + " * p.summoney countmoney from (" + sql_p + " ) p"
                         + " where p.id>" + (pageIndex - 1) * pageRows
                         + " and p.id<=" + pageIndex * pageRows;
        }
        // 查询条数sql
        String countSql = " select count(*) from (" + sql_p + " ) p";

        if (pageIndex == 0) {
            pageIndex = 1;
        }
        // The count query reuses sql_p without the page window, so index 0 holds the total number
        // of eligible vouchers across all pages.
        data = getUntax(sql, countSql);

        return data;
    }

    /**
     * 按冲抵方式和结算模式查询手续费设置
     */

    public List getPoundageSet(XMLData retData) throws Exception {
        try {
            // Both banktype and baltype are required, and toString throws NullPointerException if
            // either is missing.
            String sSql = new StringBuilder().
                          append(" select * from untax_poundageset a  where a.BANKTYPE='").
                          append(escapeSql(retData.get("banktype").toString())).append("' ")
                          .
                          append(" and a.BALTYPE='").append(escapeSql(retData.get("baltype").toString())).
                          append("' ").
                          toString();
            // Returns every matching settings row as a plain list, possibly empty. It is not
            // packed through getUntax, so there is no count entry.
            return dao.findBySql(sSql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // 转义sql字符串常量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside one '...' literal. A null comes back
        // as null, and string concatenation then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

}
