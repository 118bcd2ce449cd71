/*
 * Stores account allocation bills in the untax_accountallocation table and moves them through a
 * workflow. Each change first calls UnTaxWorkFlow.DoWorkFlowSimply with this table and the bill's
 * chr_id, and writes the RCID and ISEND values it returns back onto the row, so the workflow step
 * must succeed before the row is written. Rows arrive in two ways: Add builds them from edited
 * form data, while findInputData lists rows from the view vw_untax_inputallocation that are not
 * yet stored and inputAllocation copies one such row in with input_flag 1. All SQL is built as
 * text and run through the injected GeneralDAO, with most caller text passed through sqlText, and
 * list queries page their results with Oracle rownum windows.
 */
package com.milatec.untax.accountallocation.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.accountallocation.ibs.IBS_AccountAllocation;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state apart from dao; the user and set year are read from SessionUtil at each write
 * rather than kept here.
 */
public class BS_AccountAllocation_BO implements IBS_AccountAllocation {

    /**
     * Runs every query and statement in this class; it stays null until setDao is called, so a
     * method used before injection fails with a NullPointerException.
     */
    private GeneralDAO dao = null;

    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Makes a value fit inside a single-quoted SQL literal by doubling each single quote, so
     * O'Brien becomes O''Brien; through String.valueOf a null value becomes the four letters null,
     * not an SQL NULL.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Finds the button id for an action code within a module by joining sys_button to sys_action
     * on action_id, and returns the first row's exp1, or an empty string when nothing matches or
     * that column is null.
     */
    public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {

        String buttonId = "";
        String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id='"
            + sqlText(sModuleID) + "' and a.action_id=b.action_id and b.action_code='" + sqlText(sCode) + "'";
        List buttonList = dao.findBySql(sSql);
        if ((buttonList != null) && (buttonList.size() > 0)) {
            if (((XMLData) buttonList.get(0)).get("exp1") != null) {
                buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
            }
        }
        return buttonId;
    }

    /**
     * Dispatches on mothod: add gives the data a fresh main_id from UUIDRandom before calling Add,
     * which reads that key; mod calls Mod with guidMain; any other value does nothing. The
     * returned text is the constant -1 on every normal return, and errors are printed and rethrown
     * unchanged.
     */
    public String SaveDb(XMLData data, String mothod, String guidMain)
        throws Exception {

        String s_Result = "-1";
        try {
            if (mothod.equals("add")) {
                data.put("main_id", UUIDRandom.generate());
                this.Add(data);
            } else {
                if (mothod.equals("mod")) {
                    this.Mod(data, guidMain);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return s_Result;
    }

    /**
     * 查询所有数据。组合查询
     * 
     * @param xmlWhere
     *            , module_id, status
     * @return list
     * @throws Exception
     */
    public List getAccountAllocationList(XMLData xmlWhere) throws Exception {

        // Builds one page of bills for the list screen: the filters from xmlWhere are appended as
        // SQL text, then the workflow condition for module_id and status, then ordering by
        // create_date with the newest first, and the outer layers number the rows and keep only
        // the requested page.
        String str_Sql = "";
        // 联合查询当前的参数
        int iCurIndex = 1;
        // Defaults to page 1 of 50 rows when pageIndex or pageRows is missing; a value that is
        // present but not numeric throws NumberFormatException before any SQL runs.
        int iRows = 50;
        String module_id = "";
        String sStatus = "";

        // 联合查询当前的参数
        if (xmlWhere.get("pageIndex") != null) {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }
        if (xmlWhere.get("pageRows") != null) {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }
        // module_id and status default to empty strings and still go to the workflow condition
        // builder when empty.
        if (xmlWhere.containsKey("module_id")
            && (null != xmlWhere.get("module_id")))
            module_id = xmlWhere.get("module_id").toString();
        if (xmlWhere.containsKey("status")
            && (null != xmlWhere.get("status")))
            sStatus = xmlWhere.get("status").toString();
        // Status 000 is widened to a pipe-joined list of seven status codes before it reaches the
        // workflow condition builder.
        if (sStatus.equals("000"))
            sStatus = "001|002|003|004|101|102|103";
            
        // The lower bound is exclusive and the upper bound inclusive: pageIndex 3 with 50 rows
        // gives iBgnNum 100 and iEndNum 150, so rows 101 to 150 are kept; page 0 gives -50 and 0
        // and returns nothing.
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;
        // 2，取工作流查询字符串
        String sWorkWhere = UnTaxWorkFlow.getSqlWhere(module_id,
            sStatus, "UNTAX_ACCOUNTALLOCATION", "CHR_ID", "n");

        try {

            // count(*) over(order by 1) orders every row by the same constant, so all rows are
            // peers and each row carries the full filtered total in countnum, and the caller can
            // read the total from any row of the page. rownum is assigned over the ordered inner
            // result, so the page filter has to sit in the outermost layer.
            str_Sql = "select * from (\n"
                + "select count(*) over(order by 1) countnum,rownum recno,s.* from (\n"
                + "select n.chr_id,\n"
                + "       n.payer,\n"
                + "       n.payerbank,\n"
                + "       n.payeraccount,\n"
                + "       n.receiverid,\n"
                + "       n.receiver,\n"
                + "       n.receiveraccount,\n"
                + "       n.receiverbank,\n"
                + "       n.mk_id,\n"
                + "       n.checkmoney,\n"
                + "       n.remark, \n"
                + "       n.create_date, \n"
                + "       n.billserial_no, \n"
                + "       n.input_flag \n"
                + "       from untax_accountallocation n where 1=1 \n";

            // The date range applies only when both bgndate and enddate are present; it runs from
            // the first second of the first day to the last second of the second day, so a pair of
            // day strings covers both whole days.
            if ((xmlWhere.get("bgndate") != null)
                && (xmlWhere.get("enddate") != null)) {
                str_Sql += " and n.lastest_op_date between '"
                    + sqlText(xmlWhere.get("bgndate").toString()) + " 00:00:00"
                    + "' and '" + sqlText(xmlWhere.get("enddate").toString())
                    + " 23:59:59" + "'\n";
            }
            // Payer and receiver match as substrings through like with % on both sides, and an
            // empty string counts as absent.
            if (!(xmlWhere.get("payer") == null)
                && !(xmlWhere.get("payer").equals(""))) {
                str_Sql += " and n.payer like '%" + sqlText(xmlWhere.get("payer")) + "%'\n";
            }
            if (!(xmlWhere.get("receiver") == null)
                && !(xmlWhere.get("receiver").equals(""))) {
                str_Sql += " and n.receiver like '%"
                    + sqlText(xmlWhere.get("receiver")) + "%'\n";
            }
            // print_flag is compared with printflag, which Print sets to 1.
            if (!(xmlWhere.get("print_flag") == null)
                && !(xmlWhere.get("print_flag").equals(""))) {
                str_Sql += " and n.printflag='"
                    + sqlText(xmlWhere.get("print_flag")) + "'";
            }
            // The workflow fragment is appended as returned; it was requested for CHR_ID under
            // alias n, which is the alias this query uses.
            str_Sql += sWorkWhere;

            str_Sql += " order by n.create_date desc) s) t where recno>"
                + String.valueOf(iBgnNum) + " and recno<="
                + String.valueOf(iEndNum);

            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the full statement is printed to standard output before the exception is
            // rethrown, as several methods here do.
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * Returns the name of the money kind whose chr_id is mk_id; with no match get(0) throws and
     * the error is rethrown, and a null chr_name gives a NullPointerException.
     */
    public String getMk_name(String mk_id) throws Exception {

        String str_Sql = "";
        XMLData lstXMLdate = null;
        try {
            str_Sql = "select chr_name from ele_money_kind where chr_id = '"
                + sqlText(mk_id) + "'\n";

            lstXMLdate = (XMLData) dao.findBySql(str_Sql).get(0);
            return lstXMLdate.get("chr_name").toString();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * Returns the isend rows for one bill, and the list is empty when the bill does not exist; del
     * reads the same column to refuse deleting sent bills.
     */
    public List getConfirmFromChrid(String chr_id) throws Exception {

        String str_Sql = "";
        try {
            str_Sql = "select isend from untax_accountallocation where chr_id = '"
                + sqlText(chr_id) + "'\n";

            return dao.findBySql(str_Sql);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * Returns the chr_id and chr_name row of pay mode pm_id; an unknown id throws from get(0)
     * rather than returning null.
     */
    public XMLData getPmFromXmlPm(String pm_id) throws Exception {
        XMLData xmlpm = null;
        String Ssql = null;
        try {
            Ssql = "select chr_id,chr_name from untax_bk_pay_mode where chr_id='"
                + sqlText(pm_id) + "'";
            Log.debug(Ssql);
            List Lt = dao.findBySql(Ssql);
            xmlpm = (XMLData) Lt.get(0);
            return xmlpm;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("SsSql : " + Ssql);
            throw e;
        }
    }

    /**
     * Looks the bill up by its chr_id, not by receiverid, and returns the whole row, so callers
     * take the receiver key from it; a missing bill throws from get(0).
     */
    public XMLData getReceiverFromReceiverid(String guidMain) throws Exception {
        XMLData receiver = null;
        String Ssql = null;
        try {
            Ssql = "select receiver from untax_accountallocation where chr_id='"
                + sqlText(guidMain) + "'";
            Log.debug(Ssql);
            List Lt = dao.findBySql(Ssql);
            receiver = (XMLData) Lt.get(0);
            return receiver;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("SsSql : " + Ssql);
            throw e;
        }
    }

    /**
     * Inserts a new bill whose chr_id is the main_id in data, which SaveDb fills in; the workflow
     * INPUT step runs first so that its RCID and ISEND can be stored with the row.
     */
    public void Add(XMLData data) throws Exception {

        String sql = null;
        String RCID = "";
        String sIsEnd = "";
        // main_id and ModuleID must be present before the workflow call; the other fields are read
        // with toString while the insert is built after it, so a missing one fails after the
        // workflow step, and a missing remark, which goes straight to sqlText, is stored as the
        // text null.
        String guidMain = data.get("main_id").toString();
        String ModuleID = data.get("ModuleID").toString();
        String chr_id = guidMain;
        // 1 写入工作流
        try {
            XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "INPUT",
                "UNTAX_ACCOUNTALLOCATION", chr_id, null, "新增");
            RCID = (String) xmlRtn.get("RCID");
            sIsEnd = (String) xmlRtn.get("ISEND");

            // set_year and create_user come from the session context, and create_date and
            // lastest_op_date both take the current time string; input_flag is not set here,
            // unlike in inputAllocation.
            sql = "insert into untax_accountallocation\n"
                + "  (chr_id, set_year,create_user,create_date,lastest_op_date,  mk_id,checkmoney,\n"
                + "  payer, payeraccount, payerbank,\n"
                + "  receiverid, receiver, receiveraccount, receiverbank, \n"
                + "  remark,billserial_no,isend,rcid)\n" + "values \n"
                + "  ('" + sqlText(guidMain) + "',\n" + "  '"
                + SessionUtil.getUserInfoContext().getSetYear() + "','"
                + SessionUtil.getUserInfoContext().getUserID() + "',\n" + "  '"
                + DateTimeUtils.getNowStrTime() + "','"
                + DateTimeUtils.getNowStrTime() + "',\n" + "  '"
                + sqlText(data.get("mk_id").toString()) + "','"
                + sqlText(data.get("checkmoney").toString()) + "',\n" + "  '"
                + sqlText(data.get("payer").toString()) + "',\n" + "  '"
                + sqlText(data.get("payeraccount").toString()) + "', '"
                + sqlText(data.get("payerbank").toString()) + "'," + "  '"
                + sqlText(data.get("receiverid").toString()) + "', '"
                + sqlText(data.get("receiver").toString()) + "'," + "  '"
                + sqlText(data.get("receiveraccount").toString()) + "', '"
                + sqlText(data.get("receiverbank").toString()) + "'," + "  '"
                + sqlText(data.get("remark")) + "','"
                + sqlText(data.get("billserial_no").toString()) + "','" + sIsEnd
                + "','" + RCID + "'" + "  )";

            // 执行插入操作
            Log.debug(sql);
            this.dao.executeBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * Runs the workflow EDIT step, then rewrites the money kind, amount, payer, receiver, remark
     * and serial columns of bill guidMain, setting chr_id to its own value and leaving the create
     * fields as they are. Any failure is replaced by a refresh-and-retry message, so the cause
     * appears only in the printed stack trace; a missing remark or billserial_no is stored as the
     * text null.
     */
    public void Mod(XMLData data, String guidMain) throws Exception {

        String sql = null;
        String ModuleID = data.get("ModuleID").toString();
        String chr_id = guidMain;
        try {
            UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "EDIT",
                "UNTAX_ACCOUNTALLOCATION", chr_id, null, "修改");
            sql = "update untax_accountallocation\n" + "  set chr_id = '"
                + sqlText(guidMain) + "',\n " + "  lastest_op_date = '"
                + DateTimeUtils.getNowStrTime() + "',\n " + "  mk_id='"
                + sqlText(data.get("mk_id").toString()) + "',checkmoney='"
                + sqlText(data.get("checkmoney").toString()) + "',\n"
                + "  payer='" + sqlText(data.get("payer").toString())
                + "', payeraccount='" + sqlText(data.get("payeraccount").toString())
                + "', " + "  payerbank='"
                + sqlText(data.get("payerbank").toString()) + "',\n"
                + "  receiverid='" + sqlText(data.get("receiverid").toString())
                + "', receiver='" + sqlText(data.get("receiver").toString())
                + "', " + "  receiveraccount='"
                + sqlText(data.get("receiveraccount").toString())
                + "', receiverbank='" + sqlText(data.get("receiverbank").toString())
                + "', \n" + "  remark='" + sqlText(data.get("remark"))
                + "',billserial_no='" + sqlText(data.get("billserial_no"))
                + "' \n" + "  where chr_id='" + sqlText(guidMain) + "'";

            Log.debug(sql);
            dao.executeBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw new Exception("修改失败,请刷新数据后再操作!");
        }
    }

    /**
     * Runs the workflow DELETE step before looking at the row, so the existence check (exactly one
     * row) and the sent check (isend equal to 1) come after it; if either fails it throws with a
     * message and issues no delete. The catch prints sql, which holds the lookup and not the
     * delete.
     */
    public void del(String ModuleID, String chr_id) throws Exception {

        String sql = null;
        String Ssql = null;
        try {
            UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "DELETE",
                "UNTAX_ACCOUNTALLOCATION", chr_id, null, "删除");
            sql = "select chr_id,isend from untax_accountallocation where chr_id='"
                + sqlText(chr_id) + "'";
            List rs = this.dao.findBySql(sql);
            if (!((rs != null) && (rs.size() == 1))) {
                throw new Exception("内部数据错误，没有找到相关单据！");
            }
            // A null isend here gives a NullPointerException instead of the message.
            if (((XMLData) rs.get(0)).get("isend").toString().equals("1")) {
                throw new Exception("当前专户调拨已经发送，您不可以删除");
            }

            Ssql = "delete from untax_accountallocation where chr_id='" + sqlText(chr_id) + "'";
            Log.debug(Ssql);
            dao.executeBySql(Ssql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }

    }

    /**
     * Runs SQL text supplied by the caller as is; any error is printed and turned into a null
     * result, so callers must check for null rather than catch.
     */
    public List getSqlValue(String sql) {

        try {
            List lstDb = null;
            lstDb = dao.findBySql(sql);
            return lstDb;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 审核并修改确认的标志
     * 
     * @param ModuleID
     * @param lstIds
     * @throws Exception
     */
    public void setConfirmFlag(String ModuleID, List lstIds) throws Exception {

        // Moves each id forward in list order with the workflow NEXT step and stores the returned
        // ISEND and RCID together with the current time and the session user. The first failure
        // ends the loop after the earlier ids have already been advanced and updated, and an empty
        // list does nothing.
        String sql = null;
        String RCID = "";
        String sIsEnd = "";
        try {

            for (int i = 0; i < lstIds.size(); i++) {
                // *准正新增的单据，并执行确认的操作
                String chr_id = lstIds.get(i).toString();
                XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID,
                    "NEXT", "UNTAX_ACCOUNTALLOCATION", chr_id, null, "审核");
                RCID = (String) xmlRtn.get("RCID");
                sIsEnd = (String) xmlRtn.get("ISEND");
                // 修改审核标志
                sql = "update untax_accountallocation\n" + "   set isend='"
                    + sIsEnd + "' ,rcid='" + RCID + "' ,";
                sql += "lastest_op_date='" + DateTimeUtils.getNowStrTime()
                    + "',lastest_op_user='"
                    + SessionUtil.getUserInfoContext().getUserID() + "'";
                sql += "  where chr_id='" + sqlText(chr_id) + "'";
                dao.executeBySql(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * Marks each bill in data as printed by setting printflag to 1 and printdate to the current
     * time; each element must be an XMLData with chr_id, and the bills before a failing one stay
     * marked.
     */
    public void Print(List data) throws Exception {

        String sql = null;
        String guidMain = null;
        try {
            for (int i = 0; i < data.size(); i++) {
                XMLData xmlDb = (XMLData) data.get(i);
                guidMain = xmlDb.get("chr_id").toString();
                sql = " update untax_accountallocation set printdate='"
                    + DateTimeUtils.getNowStrTime() + "',printflag=1"
                    + " where chr_id='" + sqlText(guidMain) + "'";
                dao.executeBySql(sql);
            }

        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * Finds the first non-deleted pay mode whose is_cash equals the trimmed argument and returns
     * its chr_id, or an empty string when none match; a null argument fails on trim.
     */
    public String getPm_id(String is_cash) throws Exception {

        String str_Sql = "";
        try {
            str_Sql = "select cd.chr_id \n"
                + "  from untax_bk_pay_mode cd \n"
                + "  where  cd.is_cash='" + sqlText(is_cash.trim()) + "'\n"
                + "   and cd.is_deleted=0";

            List pm_id = dao.findBySql(str_Sql);

            if (pm_id.size() == 0)
                return "";
            return ((XMLData) pm_id.get(0)).get("chr_id").toString();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * 查询入帐单据
     * 
     * @param pageIndex
     * @param pageRows
     * @param sqlWhere
     * @return
     * @throws Exception
     */

    public List findInputData(int pageIndex, int pageRows, String sqlWhere)
        throws Exception {

        // Lists view rows not yet stored: not exists drops any row whose allocation_bill_no
        // already appears as billserial_no, which inputAllocation fills from allocation_bill_no,
        // so a row stops being listed once it has been imported. sqlWhere is appended after and,
        // so it must be a complete, non-empty condition.
        String str_Sql = "";
        List data = null;
        // pageIndex 0 counts as page 1; with 20 rows, page 2 keeps ids 21 to 40.
        if (pageIndex == 0)
            pageIndex = 1;
        int iBgnNum = (pageIndex - 1) * pageRows;
        int iEndNum = pageIndex * pageRows;

        try {
            str_Sql = "select n.allocation_bill_no,\n"
                + "       n.allocation_date,\n"
                + "       n.allocation_money,\n"
                + "       n.allocation_payerid,\n"
                + "       n.allocation_payaccount,\n"
                + "       n.allocation_payer,\n"
                + "       n.allocation_paybank,\n"
                + "       n.allocation_receiveraccount,\n"
                + "       n.allocation_receiver,\n"
                + "       n.allocation_receiverid,\n"
                + "       n.allocation_receiverbank, \n"
                + "       n.allocation_mk_id, \n"
                + "       n.allocation_mk_code, \n"
                + "       n.allocation_mk_name, \n"
                + "       n.allocation_remark \n"
                + "       from vw_untax_inputallocation n "
                + "       where not exists       (select n.allocation_bill_no from  untax_accountallocation t        where n.allocation_bill_no = t.billserial_no) \n";
            str_Sql += "and " + sqlWhere + " \n";

            String sql = "select p.* from (select rownum as id,a.* from ("
                + str_Sql + " ) a ) p " + "where p.id>" + iBgnNum
                + " and p.id<=" + iEndNum + " ";

            // The count query wraps the same unpaged SQL, so the total ignores the page window.
            String countSql = "select count(*) from (" + str_Sql + " ) p";
            data = getUntax(sql, countSql);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
        return data;
    }

    /**
     * 语句和总条数过滤
     * 
     * @return
     * @throws Exception
     */
    public List getUntax(String sql, String countSql) throws Exception {

        // Returns a two-element list: index 0 holds the total count as a string and index 1 the
        // page rows. When countSql is null or empty the total stays 0; otherwise the first count
        // row is cast to HashMap and read under the key count(*), so countSql must select count(*)
        // without an alias.
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try {
            rs = this.dao.findBySql(sql);
            if ((countSql != null) && !countSql.equalsIgnoreCase("")) {
                count = this.dao.findBySql(countSql);
                totalCount = Integer.valueOf(
                    ((HashMap) count.get(0)).get("count(*)").toString()).intValue();
            }
            data.add(0, "" + totalCount + "");
            data.add(1, rs);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return data;
    }

    /**
     * Copies one view row into the table under an id generated by the database through
     * getRandomID, after the workflow INPUT step for that id. Values go through
     * Util.UIValueToDBValue with an empty default instead of sqlText, and input_flag is set to 1,
     * which Add does not set.
     */
    public void inputAllocation(String ModuleID, XMLData data) throws Exception {

        String sql = "";
        String RCID = "";
        String sIsEnd = "";
        String chr_id = getRandomID();

        try {
            XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "INPUT",
                "UNTAX_ACCOUNTALLOCATION", chr_id, null, "新增");
            RCID = (String) xmlRtn.get("RCID");
            sIsEnd = (String) xmlRtn.get("ISEND");

            sql = "insert into untax_accountallocation\n"
                + "  (chr_id, set_year,create_user,create_date,  lastest_op_date,mk_id,checkmoney,\n"
                + "  payer, payeraccount, payerbank,\n"
                + "  receiverid,receiver, receiveraccount, receiverbank, \n"
                + "  remark,billserial_no,rcid,isend,input_flag)\n"
                + "values \n" + "  ('" + chr_id + "',\n" + "  '"
                + SessionUtil.getUserInfoContext().getSetYear() + "',\n"
                + "  '" + SessionUtil.getUserInfoContext().getUserID() + "',\n"
                + "  '" + DateTimeUtils.getNowStrTime() + "',\n" + "  '"
                + DateTimeUtils.getNowStrTime() + "',\n" + "  '"
                + Util.UIValueToDBValue(data.get("allocation_mk_id"), "") + "',\n"
                + "  '" + Util.UIValueToDBValue(data.get("allocation_money"), "") + "',\n"
                + "  '" + Util.UIValueToDBValue(data.get("allocation_payer"), "") + "',\n"
                + "  '" + Util.UIValueToDBValue(data.get("allocation_payaccount"), "") + "', \n"
                + "  '" + Util.UIValueToDBValue(data.get("allocation_paybank"), "") + "'," + "  '"
                + Util.UIValueToDBValue(data.get("allocation_receiverid"), "") + "', \n" + "  '"
                + Util.UIValueToDBValue(data.get("allocation_receiver"), "") + "'," + "  '"
                + Util.UIValueToDBValue(data.get("allocation_receiveraccount"), "") + "', \n" + "  '"
                + Util.UIValueToDBValue(data.get("allocation_receiverbank"), "") + "'," + "  '"
                + Util.UIValueToDBValue(data.get("allocation_remark"), "") + "',\n" + "  '"
                + Util.UIValueToDBValue(data.get("allocation_bill_no"), "") + "'," + "  '" + RCID + "',"
                + "  '" + sIsEnd + "',1" + "  )";

            Log.debug(sql);
            dao.executeBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Takes the id from the newid column of a select on dual, so the database must provide newid
     * there; an empty result throws from get(0).
     */
    public String getRandomID() throws Exception {

        String sql = "";
        List lst_id = null;
        try {
            sql = "select newid from dual";
            Log.debug(sql);
            lst_id = dao.findBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return ((XMLData) lst_id.get(0)).get("newid").toString();
    }

    /**
     * 确认
     * 
     * @param lstIds
     * @throws Exception
     */
    public void doConfirm(String ModuleID, List lstIds) throws Exception {

        // Repeats the steps of setConfirmFlag for each id: the workflow NEXT step, then isend,
        // rcid, lastest_op_date and lastest_op_user are written; the earlier ids stay advanced
        // when a later one fails.
        String sql = null;
        String RCID = "";
        String sIsEnd = "";
        try {

            for (int i = 0; i < lstIds.size(); i++) {
                // *准正新增的单据，并执行确认的操作
                String chr_id = lstIds.get(i).toString();
                XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID,
                    "NEXT", "UNTAX_ACCOUNTALLOCATION", chr_id, null, "审核");
                RCID = (String) xmlRtn.get("RCID");
                sIsEnd = (String) xmlRtn.get("ISEND");
                // 修改审核标志
                sql = "update untax_accountallocation\n" + "   set isend='"
                    + sIsEnd + "' ,rcid='" + RCID + "' ,";
                sql += "lastest_op_date='" + DateTimeUtils.getNowStrTime()
                    + "',lastest_op_user='"
                    + SessionUtil.getUserInfoContext().getUserID() + "'";
                sql += "  where chr_id='" + sqlText(chr_id) + "'";
                dao.executeBySql(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }

    }

    /**
     * 退回
     * 
     * @param lstIds
     * @throws Exception
     */
    public void doBack(String ModuleID, List lstIds) throws Exception {

        // Same update as doConfirm, but the workflow action is BACK, and the stored ISEND and RCID
        // are whatever the workflow returns for the returned bill.
        String sql = null;
        String RCID = "";
        String sIsEnd = "";
        try {

            for (int i = 0; i < lstIds.size(); i++) {
                String chr_id = lstIds.get(i).toString();
                XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID,
                    "BACK", "UNTAX_ACCOUNTALLOCATION", chr_id, null, "退回");
                RCID = (String) xmlRtn.get("RCID");
                sIsEnd = (String) xmlRtn.get("ISEND");
                // 修改审核标志
                sql = "update untax_accountallocation\n" + "   set isend='"
                    + sIsEnd + "' ,rcid='" + RCID + "' ,";
                sql += "lastest_op_date='" + DateTimeUtils.getNowStrTime()
                    + "',lastest_op_user='"
                    + SessionUtil.getUserInfoContext().getUserID() + "'";
                sql += "  where chr_id='" + sqlText(chr_id) + "'";
                dao.executeBySql(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }

    }

    /**
     * 反审核
     * 
     * @param lstIds
     * @throws Exception
     */
    public void doUnAudit(String ModuleID, List lstIds) throws Exception {

        // Same pattern with the action RECALL, so after the audit is withdrawn the row's isend and
        // rcid follow the workflow.
        String sql = null;
        String RCID = "";
        String sIsEnd = "";
        try {

            for (int i = 0; i < lstIds.size(); i++) {
                String chr_id = lstIds.get(i).toString();
                XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID,
                    "RECALL", "UNTAX_ACCOUNTALLOCATION", chr_id, null, "反审核");
                RCID = (String) xmlRtn.get("RCID");
                sIsEnd = (String) xmlRtn.get("ISEND");
                // 修改审核标志
                sql = "update untax_accountallocation\n" + "   set isend='"
                    + sIsEnd + "' ,rcid='" + RCID + "' ,";
                sql += "lastest_op_date='" + DateTimeUtils.getNowStrTime()
                    + "',lastest_op_user='"
                    + SessionUtil.getUserInfoContext().getUserID() + "'";
                sql += "  where chr_id='" + sqlText(chr_id) + "'";
                dao.executeBySql(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * 校验对帐
     */
    public boolean qryCheckTally(XMLData retData) throws Exception {

        // Returns true when any gl_vou_relation row has bill_detail_id equal to the chr_id in
        // retData, and false when there is none or the DAO returns null; chr_id must be a String
        // or the cast fails.
        boolean flg = false;
        try {
            List rs = null;
            String sChr_Id = (String) retData.get("chr_id");
            String sSql = " select 1 from gl_vou_relation a where bill_detail_id='"
                + sqlText(sChr_Id) + "' ";
            rs = this.dao.findBySql(sSql);// 如果查询结果不为0反带表示存在 否则不存在
            if (rs != null) {
                if (rs.size() > 0) {
                    flg = true;
                } else {
                    flg = false;
                }
            }
            return flg;
        } catch (Exception err) {
            throw err;
        }
    }

}
