/*
 * Records payment notices (untax_collection headers with charge lines in untax_collectiondetail)
 * raised against pending income rows in untax_nosource, and copies such rows in from another
 * database over a configured link. SaveDb sends a save to Add, Mod or del according to its
 * savetype. Add and sendRemoveRecordAndUpdateFlag set is_collect=1 on the pending rows they
 * consume, while del and EraseList set it back to 0, and that flag decides which rows
 * getNosourceList offers again. Each statement is built as a string, with request text quoted by
 * sqlText and numbers rendered by sqlNumber, and runs through the injected dao. The list queries
 * share one rownum paging scheme and filter by the session's year and user.
 */
package com.milatec.untax.endyear.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.endyear.ibs.IBS_NosourceEndYear;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DataExchangeBO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BS_NosourceEndYear_BO implements IBS_NosourceEndYear {
    /**
     * Injected through setDao. Every query and update in this class runs through it, so a query
     * method called before injection fails with a NullPointerException.
     */
    private GeneralDAO dao = null;

    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Quotes a value for use inside a SQL string literal by doubling each single quote, so a'b
     * becomes a''b; the caller adds the surrounding quotes. A null argument comes out as the four
     * letters null, because String.valueOf renders null that way.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Renders a value as an unquoted SQL numeric literal. null gives the SQL keyword null.
     * Anything else is trimmed and parsed with BigDecimal, which rejects non-numeric text,
     * including an empty string, with NumberFormatException, so a bad number stops the statement
     * before it is built.
     */
    private static String sqlNumber(Object value) {
        if (value == null) {
            return "null";
        }
        // toPlainString removes exponent notation so the database sees plain digits: " 1.5E+2 "
        // trims to 1.5E+2 and comes out as 150.
        return new BigDecimal(value.toString().trim()).toPlainString();
    }

    /**
     * 根据按钮编码和模块id获取按钮id
     *
     * @param sCode
     * @return
     */
    public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
        String buttonId = "";
        String sSql = "";
        // Finds the button of the given module whose action, joined through action_id, has the
        // given action code. Both inputs are quoted with sqlText.
        sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id='" + sqlText(sModuleID) + "' and a.action_id=b.action_id and b.action_code='" + sqlText(sCode) + "'";
        List buttonList = this.dao.findBySql(sSql);
        // Only the first matching row is used. An empty string is returned when no row matches or
        // its exp1 is null.
        if (buttonList != null && buttonList.size() > 0 && ((XMLData) buttonList.get(0)).get("exp1") != null) {
            buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
        }
        return buttonId;
    }

    /**
     * 外部调用接口
     *
     * @param data 总表信息
     * @param info 总表明细
     * @return String
     */
    public String SaveDb(XMLData data, List info) throws Exception {
        // The -1 default is overwritten before the only return, so the method either returns
        // main_id or lets an exception propagate.
        String s_Result = "-1";
        try {
            // savetype selects the operation, and a missing key is rejected before anything is
            // written.
            if (data.get("savetype") == null)//增加,修改,删除
                throw new Exception("内部数据保存类型没有设置，请检查！");
            // Matching ignores case, so ADD and Add work too. Only add creates a key, and it is
            // stored in data before Add runs because Add reads main_id for the header and for
            // every detail line. mod and del expect main_id to name an existing collection.
            if (data.get("savetype").toString().equalsIgnoreCase("add")) {//执行新增操作
                data.put("main_id", UUIDRandom.generate());
                Add(data, info);
            } else if (data.get("savetype").toString().equalsIgnoreCase("mod")) {//执行修改操作
                Mod(data, info);
            } else if (data.get("savetype").toString().equalsIgnoreCase("del")) {//执行删除操作
                del(data, info);
            }
            // Returns the key of the collection written: the generated UUID for add, the caller's
            // main_id otherwise. Any other savetype value touches no table and still reaches this
            // line. If main_id is absent, the toString call throws a NullPointerException.
            s_Result = data.get("main_id").toString();
            return s_Result;
        } catch (Exception e) {
            // The stack trace is printed and the same exception is rethrown, so callers still
            // receive the original error. Mod replaces its own message before the error gets here.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 获取待查收入列表
     *
     * @param xmlWhere
     * @return
     */
    public List getNosourceList(XMLData xmlWhere) throws Exception {
        // Without a configured database link (see searchDblinkString) the method returns null
        // rather than an empty list. The link is required even when the local table is the one
        // queried.
        String dblink = searchDblinkString();
        if ("".equals(dblink)) {
            return null;
        }
        String str_balance = "";
        String str_Sql = "";
        int iCurIndex = 1;
        int iRows = 50; //每页显示数
        //获取目前页
        if (xmlWhere.get("pageIndex") != null)
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        //获取每页显示数
        if (xmlWhere.get("pageRows") != null)
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        // An is_balance of "0" makes the query read untax_nosource@link, the copy reached over the
        // link. Any other value, or no value, reads the local table.
        if (xmlWhere.get("is_balance") != null && xmlWhere.get("is_balance").toString().equals("0")) {
            str_balance = "@" + dblink;
        }
        // Rows are picked by the recno window (iBgnNum, iEndNum]. For example, pageIndex 3 with
        // pageRows 50 gives 100 and 150, so recno 101 to 150 are returned. A non-numeric page
        // value throws NumberFormatException from parseInt before any SQL is built.
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;
        try {
            // count(*) over(order by 1) puts the total number of matching rows on every row as
            // countnum, because ordering by a constant makes all rows peers in the window. rownum
            // is exposed as recno for the outer paging filter. Only rows with is_collect=0, not
            // yet used by a collection, are listed.
            str_Sql =
                    "select * from (\n" +
                            "select count(*) over(order by 1) countnum,rownum recno,n.chr_id nosource_id,\n" +
                            "       n.payer,\n" +
                            "       n.payerbank,\n" +
                            "       n.payeraccount,\n" +
                            "       n.receiverid,\n" +
                            "       n.receiver,\n" +
                            "       n.receiveraccount,\n" +
                            "       n.receiverbank,\n" +
                            "       n.eventtime,\n" +
                            "       n.eventaddress,\n" +
                            "       n.pm_id,\n" +
                            "       n.checkmoney,\n" +
                            "       n.remark \n" +
                            "       from untax_nosource" + str_balance + " n where " +
                            " is_collect=0 ";
            // The range applies only when both dates are given. Oracle treats substr position 0 as
            // 1, so the first ten characters of eventtime are compared as text. bgndate and
            // enddate must therefore share that leading text format for the range to select the
            // intended days.
            if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
                str_Sql += " and substr(eventtime,0,10) between '" + sqlText(xmlWhere.get("bgndate").toString()) + "' and '" + sqlText(xmlWhere.get("enddate").toString()) + "'\n";
            }
            // receiverid and payer are substring matches built as like '%value%', and an empty
            // string skips the filter. sqlText doubles quotes only, so a % or _ in the value still
            // acts as a wildcard.
            if (xmlWhere.get("receiverid") != null && !xmlWhere.get("receiverid").equals("")) {
                str_Sql += " and n.receiverid like '%" + sqlText(xmlWhere.get("receiverid")) + "%'\n";
            }
            if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals("")) {
                str_Sql += " and n.payer like '%" + sqlText(xmlWhere.get("payer")) + "%'\n";
            }
            // Closes the inner query and applies the window on the outer select, where recno is
            // visible as an ordinary column.
            str_Sql += " order by n.eventtime desc) t where recno>" + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * 获取选择的待查收入信息
     *
     * @param id
     * @return
     */
    public List getDealNosourceList(String id) throws Exception {
        String str_Sql = "";
        StringBuffer ids = new StringBuffer();
        try {
            // The comma-separated ids become a quoted IN list, so "a,b" gives 'a','b'. Input
            // without a comma gives a single-element list.
            String str[] = id.split(",");
            for (int i = 0; i < str.length; i++) {
                ids.append("'");
                ids.append(sqlText(str[i]));
                ids.append("'");
                if (i != str.length - 1) {
                    ids.append(",");
                }
            }
            // Unlike getNosourceList, this reads the local table only and has no paging and no
            // is_collect filter, so rows already used by a collection are returned too. countnum
            // and recno are still included.
            str_Sql =
                    "select count(*) over(order by 1) countnum,rownum recno,n.chr_id,\n" +
                            "       n.payer,\n" +
                            "       n.payerbank,\n" +
                            "       n.payeraccount,\n" +
                            "       n.receiverid,\n" +
                            "       n.receiver,\n" +
                            "       n.receiveraccount,\n" +
                            "       n.receiverbank,\n" +
                            "       n.eventtime,\n" +
                            "       n.eventaddress,\n" +
                            "       n.pm_id,\n" +
                            "       n.checkmoney,\n" +
                            "       n.remark \n" +
                            "       from untax_nosource n where n.chr_id in (" + ids.toString() + ")";
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }

    }

    /**
     * Creates a collection from one pending row (nosource_id) or several (nosource_ids). It checks
     * each row, flags them is_collect=1, inserts the header under data's main_id, then inserts one
     * untax_collectiondetail row per element of info. nosource_ids is read later in both cases, so
     * it must be present even when nosource_id is given.
     */
    public void Add(XMLData data, List info) throws Exception {
        String sql = null;
        List rs = null;
        String nosource_id = null;
        try {

            //获取内部编号
            String guidMain = data.get("main_id").toString();
            // A non-empty nosource_id takes precedence. Otherwise each comma-separated entry of
            // nosource_ids is checked in turn, and the error message carries its one-based
            // position, so the second entry of "a,b" is reported as row 2.
            if (data.get("nosource_id") != null && !"".equals(data.get("nosource_id"))) {
                nosource_id = data.get("nosource_id").toString();
                sql = "select * from untax_nosource n where chr_id='" + sqlText(nosource_id) + "'";
                rs = this.dao.findBySql(sql);
                // Exactly one row must exist for the id. Zero rows, or more than one, abort before
                // any write.
                if (rs.size() != 1)
                    throw new Exception("您选择的代查收入数据不存在，请检查！");
                sql = "select is_collect from untax_nosource n where chr_id='" + sqlText(nosource_id) + "'";
                rs = this.dao.findBySql(sql);
                // A row already flagged 1 is held by another collection, so reusing it is refused.
                // All checks finish before the first update, so a failed check leaves both tables
                // as they were.
                String collectFlag = ((XMLData) rs.get(0)).get("is_collect").toString();
                if ("1".equals(collectFlag)) {
                    throw new Exception("您选择的代查收入数据已生成缴款书，请检查！");
                }
            } else {
                String str_Tmp[] = data.get("nosource_ids").toString().split(",");
                for (int i = 0; i < str_Tmp.length; i++) {
                    nosource_id = str_Tmp[i];
                    sql = "select * from untax_nosource n where chr_id='" + sqlText(nosource_id) + "'";
                    rs = this.dao.findBySql(sql);
                    if (rs.size() != 1)
                        throw new Exception("您选择的第" + (i + 1) + "行代查收入数据不存在，请检查！");
                    sql = "select is_collect from untax_nosource n where chr_id='" + sqlText(nosource_id) + "'";
                    rs = this.dao.findBySql(sql);
                    String collectFlag = ((XMLData) rs.get(0)).get("is_collect").toString();
                    if ("1".equals(collectFlag)) {
                        throw new Exception("您选择的第" + (i + 1) + "行代查收入数据已生成缴款书，请检查！");
                    }
                }
            }

            // en_id fills both en_id and consignee_en_id of the new header.
            String sENID = (String) data.get("en_id");
            String RCID = "";
            // An empty rcid, isend 1, and lateflag and printflag 0 are the fixed starting values
            // of a new collection. printflag becomes 1 in PrintCollect, and Mod and del test these
            // two flags.
            String sIsEnd = "1"; //是否是最后一个单元
            String sLateFlag = "0";
            String sPrintFlag = "0";

            // The limit applies to the character length of the id string, not to the number of
            // ids. A longer string is rejected before any update runs.
            if (data.get("nosource_ids").toString().length() > 1000) {
                throw new Exception("对不起，你选择的待查收入记录超出最大限制！");
            }
            StringBuffer sb = new StringBuffer();
            String str[] = data.get("nosource_ids").toString().split(",");
            for (int i = 0; i < str.length; i++) {
                sb.append("'");
                sb.append(sqlText(str[i]));
                sb.append("'");
                if (i != str.length - 1) {
                    sb.append(",");
                }
            }
            // Flags every listed pending row as collected. It uses nosource_ids even when the
            // checks above ran on nosource_id alone.
            sql = "update untax_nosource set is_collect =1 where chr_id in (" + sb.toString() + ")";
            this.dao.executeBySql(sql);

            // Header insert. set_year, region, user, org type and belong_org come from the session
            // context. The create date, last-operation date and printdate are the current time,
            // and makedate is today's date. payflag, returnflag and eraseflag start at 0. The raw
            // nosource_ids string is stored so that del can later release the same rows.
            sql = "insert into untax_collection\n" +
                    "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date, " +
                    " billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id, consign_en_id, pm_id,\n" +
                    "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" +
                    "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" +
                    "  receivetype, inputername, printdate,\n" +
                    "  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n" +
                    "  remark, belong_org, rcid, isend,nosource_id,nosource_ids)\n" + "values\n" +
                    "  (" + SessionUtil.getUserInfoContext().getSetYear() + ",\n" +
                    "  '" + sqlText(guidMain) + "', '" + SessionUtil.getUserInfoContext().getCurrRegion() + "',\n" +
                    "  '" + SessionUtil.getUserInfoContext().getUserID() + "','" + DateTimeUtils.getNowStrTime() + "'," +
                    "  '" + SessionUtil.getUserInfoContext().getUserID() + "','" + DateTimeUtils.getNowStrTime() + "',\n" +
                    "  '" + sqlText(data.get("billtype_id").toString()) + "', '" + sqlText(data.get("bill_no").toString()) + "',\n" +
                    "  '" + sqlText(data.get("flow_bill_no").toString()) + "', '" + sqlText(data.get("verify_no").toString()) + "',\n" +
                    "  '" + sqlText(sENID) + "','" + sqlText(sENID) + "','" + sqlText(Util.UIValueToDBValue(data.get("consign_en_id"), "")) + "', '" + sqlText(data.get("pm_id").toString()) + "',\n" +
                    "  '" + sqlText(data.get("cheque_no").toString()) + "', '" + DateTimeUtils.getNowStrDate() + "',\n" +
                    "  '" + sqlText(data.get("payerid").toString()) + "', '" + sqlText(data.get("payer").toString()) + "',\n" +
                    "  '" + sqlText(data.get("payeraccount").toString()) + "', '" + sqlText(data.get("payerbank").toString()) + "'," +
                    "  '" + sqlText(data.get("receiverid").toString()) + "', '" + sqlText(data.get("receiver").toString()) + "',\n" +
                    "  '" + sqlText(data.get("receiveraccount").toString()) + "', '" + sqlText(data.get("receiverbank").toString()) + "'," +
                    "  '" + sqlText(data.get("isconsign").toString()) + "', '" + sqlText(data.get("receivetype").toString()) + "',\n" +
                    "  '" + sqlText(data.get("inputername").toString()) + "', '" + DateTimeUtils.getNowStrTime() + "',0, 0, 0, " + sLateFlag + "," + sPrintFlag + ",\n" +
                    "  '" + SessionUtil.getUserInfoContext().getOrgType() + "', '" + sqlText(data.get("remark").toString()) + "'," +
                    "  '" + SessionUtil.getUserInfoContext().getBelongOrg() + "','" + RCID + "'," + sIsEnd + ",'" + sqlText(Util.UIValueToDBValue(data.get("nosource_id"), "")) + "','" + sqlText(data.get("nosource_ids").toString()) + "')";

            Log.debug(sql);
            this.dao.executeBySql(sql);


            //insert new info
            for (int i = 0; i < info.size() && info.size() > 0; i++) {
                XMLData infodata = (XMLData) info.get(i);
                sql =
                        "insert into untax_collectiondetail\n" +
                                "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
                                "values\n" +
                                "  ('" + UUIDRandom.generate() + "', '" + sqlText(guidMain) + "'," +
                                "'" + sqlText(Util.UIValueToDBValue(infodata.get("unititem_id"), "")) + "', \n" +
                                " '" + sqlText(infodata.get("incitemid").toString()) + "', '" + sqlText(Util.UIValueToDBValue(infodata.get("measure"), "")) + "'," +
                                " " + sqlNumber(infodata.get("chargenum").toString()) + ", '" + sqlText(Util.UIValueToDBValue(infodata.get("chargestandard"), "")) + "'," +
                                " " + sqlNumber(infodata.get("chargemoney").toString()) + ")";

                Log.debug(sql);
                this.dao.executeBySql(sql);
            }

        } catch (Exception e) {
            // Prints the last statement assigned to sql. For a failure during execution this is
            // the failing statement; for a failure while building a statement it is the previous
            // one.
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * Rewrites an existing collection's header and replaces its detail lines. The pending-row
     * links (nosource_id, nosource_ids) and the is_collect flags are left unchanged.
     */
    private void Mod(XMLData data, List info) throws Exception {
        String sql = null;
        try {
            String guidMain = data.get("main_id").toString();

            sql = "select billtype_id,flow_bill_no,printflag,lateflag from untax_collection where chr_id='" + sqlText(guidMain) + "'";
            List rs = this.dao.findBySql(sql);
            String sPrintFlag = "0";
            String sEnId = (String) data.get("en_id");
            // Exactly one header must exist for main_id.
            if (rs == null || rs.size() != 1) {
                throw new Exception("内部数据错误，没有找到相关单据！");
            }
            sPrintFlag = ((XMLData) rs.get(0)).get("printflag").toString();
            // printflag "1" together with lateflag "0" blocks the edit. An unprinted collection,
            // or one whose lateflag is not "0", can still be changed.
            if (sPrintFlag.equals("1") && ((XMLData) rs.get(0)).get("lateflag").toString().equals("0")) {
                throw new Exception("当前缴款单据已经打印，您不可以修改");
            }

            //update main info
            String RCID = "";
            String sIsEnd = "1"; //是否是最后一个单元

            // Unlike Add, this takes makedate from data, so the caller must supply it. The
            // creation fields and set_year are left alone, while rcid and isend are reset to empty
            // and 1.
            sql =
                    "update untax_collection\n" +
                            "   set lastest_op_user = '" + SessionUtil.getUserInfoContext().getUserID() + "',\n" +
                            "       lastest_op_date = '" + DateTimeUtils.getNowStrTime() + "',\n" +
                            "       billtype_id = '" + sqlText(data.get("billtype_id").toString()) + "',\n" +
                            "       bill_no = '" + sqlText(data.get("bill_no").toString()) + "',\n" +
                            "       flow_bill_no = '" + sqlText(data.get("flow_bill_no").toString()) + "',\n" +
                            "       verify_no = '" + sqlText(data.get("verify_no").toString()) + "',\n" +
                            "       en_id = '" + sqlText(data.get("en_id").toString()) + "',\n" +
                            "       consignee_en_id = '" + sqlText(data.get("en_id").toString()) + "',\n" +
                            "       consign_en_id = '" + sqlText(Util.UIValueToDBValue(data.get("consign_en_id"), "")) + "',\n" +
                            "       pm_id = '" + sqlText(data.get("pm_id").toString()) + "',\n" +
                            "       cheque_no = '" + sqlText(data.get("cheque_no").toString()) + "',\n" +
                            "       makedate = '" + sqlText(data.get("makedate").toString()) + "',\n" +
                            "       payerid = '" + sqlText(data.get("payerid").toString()) + "',\n" +
                            "       payer = '" + sqlText(data.get("payer").toString()) + "',\n" +
                            "       payeraccount = '" + sqlText(data.get("payeraccount").toString()) + "',\n" +
                            "       payerbank = '" + sqlText(data.get("payerbank").toString()) + "',\n" +
                            "       receiverid = '" + sqlText(data.get("receiverid").toString()) + "',\n" +
                            "       receiver = '" + sqlText(data.get("receiver").toString()) + "',\n" +
                            "       receiveraccount = '" + sqlText(data.get("receiveraccount").toString()) + "',\n" +
                            "       receiverbank = '" + sqlText(data.get("receiverbank").toString()) + "',\n" +
                            "       isconsign = '" + sqlText(data.get("isconsign").toString()) + "',\n" +
                            "       receivetype = '" + sqlText(data.get("receivetype").toString()) + "',\n" +
                            "       inputername = '" + sqlText(data.get("inputername").toString()) + "',\n" +
                            "       remark = '" + sqlText(data.get("remark").toString()) + "',\n" +
                            "       org_type = '" + SessionUtil.getUserInfoContext().getOrgType() + "',\n" +
                            "       belong_org = '" + SessionUtil.getUserInfoContext().getBelongOrg() + "',\n" +
                            "       rcid = '" + RCID + "',\n" +
                            "       isend = " + sIsEnd + "\n" +
                            " where chr_id='" + sqlText(guidMain) + "'";


            Log.debug(sql);
            this.dao.executeBySql(sql);

            //clear old info
            sql = "delete from untax_collectiondetail where main_id='" + sqlText(guidMain) + "'";
            Log.debug(sql);
            this.dao.executeBySql(sql);

            //insert new info
            for (int i = 0; i < info.size() && info.size() > 0; i++) {
                XMLData infodata = (XMLData) info.get(i);
                sql =
                        "insert into untax_collectiondetail\n" +
                                "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
                                "values\n" +
                                "  ('" + UUIDRandom.generate() + "', '" + sqlText(guidMain) + "'," +
                                "'" + sqlText(Util.UIValueToDBValue(infodata.get("unititem_id"), "")) + "', \n" +
                                " '" + sqlText(infodata.get("incitemid").toString()) + "', '" + sqlText(Util.UIValueToDBValue(infodata.get("measure"), "")) + "'," +
                                " " + sqlNumber(infodata.get("chargenum").toString()) + ", '" + sqlText(Util.UIValueToDBValue(infodata.get("chargestandard"), "")) + "'," +
                                " " + sqlNumber(infodata.get("chargemoney").toString()) + ")";

                Log.debug(sql);
                this.dao.executeBySql(sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            // Any failure, including the two guard exceptions above, is replaced by a generic
            // refresh-and-retry message. The original cause survives only in the printed stack
            // trace.
            throw new Exception("修改失败,请刷新数据后再操作!");
        }
    }

    /**
     * Deletes a collection and releases the pending rows it held. The info argument is not used.
     */
    private void del(XMLData data, List info) throws Exception {
        String sql = null;
        try {
            String guidMain = data.get("main_id").toString();

            // nosource_ids is read from the stored header rather than the request. It has to be
            // read before the deletes, because the header row is gone afterwards.
            sql = "select chr_id,en_id,billtype_id,flow_bill_no,printflag,lateflag,nosource_ids from untax_collection where chr_id='" + sqlText(guidMain) + "'";
            List rs = this.dao.findBySql(sql);
            if (rs == null || rs.size() != 1) {
                throw new Exception("内部数据错误，没有找到相关单据！");
            }
            // Applies the same print lock as Mod: a collection that is printed and whose lateflag
            // is "0" cannot be deleted.
            if (((XMLData) rs.get(0)).get("printflag").toString().equals("1") && ((XMLData) rs.get(0)).get("lateflag").toString().equals("0")) {
                throw new Exception("当前缴款单据已经打印，您不可以删除");
            }
            String main_id = ((XMLData) rs.get(0)).get("chr_id").toString();

            // Detail lines are deleted before the header they refer to.
            sql = "delete from untax_collectiondetail where main_id='" + sqlText(main_id) + "'";
            Log.debug(sql);
            this.dao.executeBySql(sql);

            sql = "delete from untax_collection where chr_id='" + sqlText(main_id) + "'";
            Log.debug(sql);
            this.dao.executeBySql(sql);

            StringBuffer sb = new StringBuffer();
            // Builds the quoted IN list from the stored nosource_ids, in the same way as
            // getDealNosourceList.
            String str[] = ((XMLData) rs.get(0)).get("nosource_ids").toString().split(",");
            for (int i = 0; i < str.length; i++) {
                sb.append("'");
                sb.append(sqlText(str[i]));
                sb.append("'");
                if (i != str.length - 1) {
                    sb.append(",");
                }
            }
            // Sets is_collect back to 0 for every id the collection held, so getNosourceList
            // offers those rows again.
            sql = "update untax_nosource set is_collect=0 where chr_id in(" + sb.toString() + ")";
            this.dao.executeBySql(sql);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * 获取缴款书列表
     *
     * @param xmlWhere
     * @return
     */
    public List getCollectionList(XMLData xmlWhere) throws Exception {
        // Lists collections made from pending income (receivetype 5) with isnotice 0 in the
        // session's year, where the header's en_id is linked to the current user in
        // untax_ienusermanage. Paging works as in getNosourceList.
        String str_Sql = "";
        int iCurIndex = 1;
        int iRows = 50; //每页显示数
        //获取目前页
        if (xmlWhere.get("pageIndex") != null)
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        //获取每页显示数
        if (xmlWhere.get("pageRows") != null)
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;
        try {
            // decode turns each 1 flag into the string 'true'; any other value, including null,
            // gives 'false'. checkmoney is the sum of the header's detail chargemoney, and it is
            // null when the header has no lines.
            str_Sql =
                    "select * from (\n" +
                            "select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n" +
                            "       c.set_year,\n" +
                            "       c.rg_code,\n" +
                            "       c.create_user,\n" +
                            "       c.create_date,\n" +
                            "       c.lastest_op_user,\n" +
                            "       c.lastest_op_date,\n" +
                            "       c.billtype_id,\n" +
                            "       c.bill_no,\n" +
                            "       c.flow_bill_no,\n" +
                            "       c.en_id,\n" +
                            "       c.consign_en_id,\n" +
                            "       c.pm_id,\n" +
                            "       c.cheque_no,\n" +
                            "       c.payer,\n" +
                            "       c.payeraccount,\n" +
                            "       c.payerbank,\n" +
                            "       c.makedate,\n" +
                            "       c.receiverid,\n" +
                            "       c.receiver,\n" +
                            "       c.payerid,\n" +
                            "       c.receiveraccount,\n" +
                            "       c.receiverbank,\n" +
                            "       c.inputername,\n" +
                            "       c.remark,\n" +
                            "       c.org_type,\n" +
                            "       c.belong_org,\n" +
                            "       c.nosource_id,\n" +
                            "       c.nosource_ids,\n" +
                            "       decode(c.isconsign,1,'true','false') isconsign,\n" +
                            "       decode(c.payflag,1,'true','false') payflag,\n" +
                            "       decode(c.checkearne,1,'true','false') checkearne,\n" +
                            "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) checkmoney\n" +
                            "  from untax_collection c where c.receivetype=5 and isnotice=0 " +
                            " and set_year=" + SessionUtil.getUserInfoContext().getSetYear() + "\n " +
                            "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='" + SessionUtil.getUserInfoContext().getUserID() + "')\n";
            // A non-empty main_id narrows the list to one collection.
            if (xmlWhere.get("main_id") != null && !xmlWhere.get("main_id").equals("")) {
                str_Sql += " and chr_id='" + sqlText(xmlWhere.get("main_id")) + "'\n";
            }
            // makedate is compared as text against bgndate and enddate, so the bounds must share
            // its format.
            if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
                str_Sql += " and c.makedate between '" + sqlText(xmlWhere.get("bgndate").toString()) + "' and '" + sqlText(xmlWhere.get("enddate").toString()) + "'\n";
            }
            if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals("")) {
                str_Sql += " and c.payer like '%" + sqlText(xmlWhere.get("payer")) + "%'\n";
            }
            // isPrint "2" lists erased collections that were printed. Any other non-empty value
            // lists collections that are not erased and whose printflag equals that value, so "0"
            // gives unprinted and "1" gives printed ones.
            if (xmlWhere.get("isPrint") != null && !xmlWhere.get("isPrint").equals("")) {
                if (xmlWhere.get("isPrint").equals("2")) {
                    str_Sql += " and eraseflag=1 and c.printflag =1 \n";
                } else {
                    str_Sql += " and eraseflag=0 and c.printflag = '" + sqlText(xmlWhere.get("isPrint").toString()) + "'\n";
                }
            }
            // Sorts newest makedate first and applies the same (begin, end] recno window.
            str_Sql += " order by c.makedate desc) t where recno>" + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * 获取缴款书列表
     *
     * @param xmlWhere
     * @return
     */
    public List getCollectionList1(XMLData xmlWhere) throws Exception {
        // Uses the same user, year and isnotice filters as getCollectionList but covers every
        // receivetype. main_id is the only optional filter, and payflag is returned as stored
        // rather than decoded.
        String str_Sql = "";
        int iCurIndex = 1;
        int iRows = 50; //每页显示数
        //获取目前页
        if (xmlWhere.get("pageIndex") != null)
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        //获取每页显示数
        if (xmlWhere.get("pageRows") != null)
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;
        try {
            str_Sql =
                    "select * from (\n" +
                            "select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n" +
                            "       c.set_year,\n" +
                            "       c.rg_code,\n" +
                            "       c.create_user,\n" +
                            "       c.create_date,\n" +
                            "       c.lastest_op_user,\n" +
                            "       c.lastest_op_date,\n" +
                            "       c.billtype_id,\n" +
                            "       c.bill_no,\n" +
                            "       c.flow_bill_no,\n" +
                            "       c.en_id,\n" +
                            "       c.consign_en_id,\n" +
                            "       c.pm_id,\n" +
                            "       c.cheque_no,\n" +
                            "       c.payer,\n" +
                            "       c.payeraccount,\n" +
                            "       c.payerbank,\n" +
                            "       c.makedate,\n" +
                            "       c.receiverid,\n" +
                            "       c.receiver,\n" +
                            "       c.payerid,\n" +
                            "       c.receiveraccount,\n" +
                            "       c.receiverbank,\n" +
                            "       c.inputername,\n" +
                            "       c.remark,\n" +
                            "       c.org_type,\n" +
                            "       c.belong_org,\n" +
                            "       c.nosource_id,\n" +
                            "       c.payflag,\n" +
                            "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) checkmoney\n" +
                            "  from untax_collection c where  isnotice=0 " +
                            " and set_year=" + SessionUtil.getUserInfoContext().getSetYear() + "\n " +
                            "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='" + SessionUtil.getUserInfoContext().getUserID() + "')\n";
            if (xmlWhere.get("main_id") != null && !xmlWhere.get("main_id").equals("")) {
                str_Sql += " and chr_id='" + sqlText(xmlWhere.get("main_id")) + "'\n";
            }
            str_Sql += " order by c.makedate desc) t where recno>" + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    public List getDetailList(String id) throws Exception {
        String str_Sql = "";
        try {
            // The inner join to untax_item supplies the item code and name. Lines whose item is
            // missing or flagged is_deleted=1 are left out of the result.
            str_Sql =
                    "select cd.chr_id,\n" +
                            "       cd.main_id,\n" +
                            "       cd.unititem_id,\n" +
                            "       cd.incitemid,\n" +
                            "       ui.chr_code incitemcode,\n" +
                            "       ui.chr_name incitemname,\n" +
                            "       cd.measure,\n" +
                            "       cd.chargenum,\n" +
                            "       cd.chargestandard,\n" +
                            "       cd.chargemoney\n" +
                            "  from untax_collectiondetail cd,\n" +
                            "       untax_item ui\n" +
                            " where cd.incitemid=ui.chr_id " +
                            "  and ui.is_deleted=0 " +
                            "  and cd.main_id='" + sqlText(id) + "'";
            Log.debug(str_Sql);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * 打印后更新缴款书
     *
     * @param xmlDb
     */
    public void PrintCollect(XMLData xmlDb) throws Exception {
        String sql = null;
        // Marks a collection as printed. It stores the bill numbers supplied by the caller, sets
        // printflag 1 and printdate to now, and writes a verification code. While lateflag stays
        // "0", Mod and del then refuse this collection.
        String guidMain = xmlDb.get("main_id").toString();
        String sENID = (String) xmlDb.get("en_id");
        String sIsEnd = "1"; //是否是最后一个单元
        String billtype_id = (String) xmlDb.get("billtype_id");
        String bill_no = (String) xmlDb.get("bill_no");
        String flow_bill_no = (String) xmlDb.get("flow_bill_no");

        try {
            //获取全国通用校验码
            String fullCheckCode = BackgroundUtil.getFullCheckCode(dao, guidMain, bill_no);
            sql = "update untax_collection\n" +
                    "   set bill_no='" + sqlText(bill_no) + "',flow_bill_no='" + sqlText(flow_bill_no) + "',\n" +
                    "       printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "',";
            sql += "   verify_no='" + sqlText(fullCheckCode) + "',isend=" + sIsEnd + " where chr_id='" + sqlText(guidMain) + "'";
            Log.debug(sql);
            this.dao.executeBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * 缴款书作废时，将待查收入标记为未被处理
     *
     * @param xmlDb
     */
    public void EraseList(XMLData xmlDb) throws Exception {
        String sql = null;
        try {
            // Voids a collection. It sets EraseFlag and EraseDate, releases the pending rows named
            // in the request, and adds a bank check-history row.
            String guidMain = xmlDb.get("main_id").toString();
            sql = " select autocollectflag,payflag from untax_collection" +
                    " where chr_id='" + sqlText(guidMain) + "'";
            List listFlag = this.dao.findBySql(sql);
            // A payflag other than "0" means the bank has already received payment, and voiding is
            // refused. When no header row is found the check is skipped and the update below
            // matches nothing.
            if (!(listFlag.equals(null)) && listFlag.size() > 0) {
                XMLData dataFlag = (XMLData) listFlag.get(0);
                if (!(dataFlag.get("payflag").toString()).equals("0")) {
                    throw new Exception("您选择的单据银行已经收款,不可以作废！请重新选择！");
                }
            }
            sql = "update untax_collection" +
                    " set EraseFlag=1,EraseDate='" + DateTimeUtils.getNowStrTime() + "'\n" +
                    " where chr_id='" + sqlText(guidMain) + "'";
            Log.debug(sql);
            this.dao.executeBySql(sql);


            StringBuffer sb = new StringBuffer();
            // The released ids come from the request's nosource_ids, not from the stored header as
            // in del, so the caller must pass the ids the collection holds.
            String str[] = xmlDb.get("nosource_ids").toString().split(",");
            for (int i = 0; i < str.length; i++) {
                sb.append("'");
                sb.append(sqlText(str[i]));
                sb.append("'");
                if (i != str.length - 1) {
                    sb.append(",");
                }
            }
            sql = "update untax_nosource set is_collect=0 where chr_id in(" + sb.toString() + ")";
            this.dao.executeBySql(sql);


            // Copies one row from vw_untax_collect_incomebank into untax_bank_checkhistory, with
            // the literals shown and the current time. The row is added only while the collection
            // is unpaid and is_send is 1; otherwise the insert adds nothing.
            sql = " insert into untax_bank_checkhistory" +
                    " (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)" +
                    "   select '820101',chr_id,null,null,null,null, 2,null,1," + "'" + DateTimeUtils.getNowStrTime() + "',excbank_code" +
                    " from vw_untax_collect_incomebank " +
                    " where chr_id='" + sqlText(guidMain) + "' and payflag=0 and is_send=1";
            this.dao.executeBySql(sql);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * 获取金额与待查收入相符的已打印未缴款缴款书列表
     *
     * @param xmlWhere
     * @return
     */
    public List getCanList(XMLData xmlWhere) throws Exception {
        // Lists printed, unpaid, not erased, not deleted collections with incomestatus 1 and a
        // receivetype other than 5 whose detail total equals the given checkmoney. The user, year
        // and isnotice filters are the same as in getCollectionList.
        String str_Sql = "";
        List rs = new ArrayList();
        int iCurIndex = 1;
        int iRows = 50; //每页显示数
        try {
            //获取目前页
            if (xmlWhere.get("pageIndex") != null)
                iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
            //获取每页显示数
            if (xmlWhere.get("pageRows") != null)
                iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
            // Here page parsing sits inside the try, so a bad page value is printed before it is
            // rethrown.
            int iBgnNum = iRows * (iCurIndex - 1);
            int iEndNum = iRows * iCurIndex;

            str_Sql =
                    "select * from (\n" +
                            "select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n" +
                            "       c.set_year,\n" +
                            "       c.rg_code,\n" +
                            "       c.create_user,\n" +
                            "       c.create_date,\n" +
                            "       c.lastest_op_user,\n" +
                            "       c.lastest_op_date,\n" +
                            "       c.billtype_id,\n" +
                            "       c.bill_no,\n" +
                            "       c.flow_bill_no,\n" +
                            "       c.en_id,\n" +
                            "       c.consign_en_id,\n" +
                            "       c.pm_id,\n" +
                            "       c.cheque_no,\n" +
                            "       c.payer,\n" +
                            "       c.payeraccount,\n" +
                            "       c.payerbank,\n" +
                            "       c.makedate,\n" +
                            "       c.receiverid,\n" +
                            "       c.receiver,\n" +
                            "       c.payerid,\n" +
                            "       c.receiveraccount,\n" +
                            "       c.receiverbank,\n" +
                            "       c.inputername,\n" +
                            "       decode(c.printflag,1,'true','false') printflag,\n" +
                            "       decode(c.isconsign,1,'true','false') isconsign,\n" +
                            "       decode(c.payflag,1,'true','false') payflag,\n" +
                            "       decode(c.checkearne,1,'true','false') checkearne,\n" +
                            "       decode(c.returnflag,1,'true','false') returnflag,\n" +
                            "       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
                            "       decode(c.lateflag,1,'true','false') lateflag,\n" +
                            "       decode(c.autocollectflag,0,'false','true') autocollectflag,\n" +
                            "       c.remark,\n" +
                            "       c.org_type,\n" +
                            "       c.belong_org," + "\n" +
                            "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney" + "\n" +
                            "  from untax_collection c where isnotice=0 and set_year=" + SessionUtil.getUserInfoContext().getSetYear() + "\n " +
                            "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='" + SessionUtil.getUserInfoContext().getUserID() + "')\n" +
                            "  and c.printflag=1 and c.incomestatus=1 and c.payflag=0 /*and is_send=1*/ and c.receivetype!=5 and c.eraseflag =0 and c.is_deleted=0 ";
            if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals("")) {
                str_Sql += " and c.payer like '%" + sqlText(xmlWhere.get("payer").toString()) + "%'\n";
            }
            // ien filters on consign_en_id, not on en_id.
            if (xmlWhere.get("ien") != null && !xmlWhere.get("ien").equals("")) {
                str_Sql += " and c.consign_en_id='" + sqlText(xmlWhere.get("ien").toString()) + "'\n";
            }
            // The amount test sits on the outer query, together with the recno window, after
            // rownum numbering. A missing checkmoney yields summoney=null, which matches no row.
            str_Sql += " order by c.lastest_op_date desc) t where recno>" + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum) + " and t.summoney=" + sqlNumber(xmlWhere.get("checkmoney")) + "";
            rs = this.dao.findBySql(str_Sql);
            return rs;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 发送作废命令并产生新的一张缴款书，原缴款书改为关联缴款书
     *
     * @param nosource_id 待查主键
     * @throws Exception
     */
    public void sendRemoveRecordAndUpdateFlag(String chr_id, String nosource_id, String nosource_ids) throws Exception {
        String sql = null;
        String insertSql = null;
        String updateSql = null;
        String updateSql1 = null;

        // DataExchangeBO is looked up by bean name and set up with setBankInterface before any
        // check, so this setup runs even when validation then fails.
        DataExchangeBO dataExchange = (DataExchangeBO) SessionUtil.getServerBean("UnTax.DataExchangeTimer_Service");
        dataExchange.setBankInterface();

        List rs = null;
        try {

            // Same validation as in Add: each pending row must exist exactly once and must not
            // have is_collect 1.
            if (nosource_id != null && !"".equals(nosource_id)) {
                sql = "select * from untax_nosource n where chr_id='" + sqlText(nosource_id) + "'";
                rs = this.dao.findBySql(sql);
                if (rs.size() != 1)
                    throw new Exception("您选择的代查收入数据不存在，请检查！");
                sql = "select is_collect from untax_nosource n where chr_id='" + sqlText(nosource_id) + "'";
                rs = this.dao.findBySql(sql);
                String collectFlag = ((XMLData) rs.get(0)).get("is_collect").toString();
                if ("1".equals(collectFlag)) {
                    throw new Exception("您选择的代查收入数据已生成缴款书，请检查！");
                }
            } else {
                String str_Tmp[] = nosource_ids.split(",");
                for (int i = 0; i < str_Tmp.length; i++) {
                    nosource_id = str_Tmp[i];
                    sql = "select * from untax_nosource n where chr_id='" + sqlText(nosource_id) + "'";
                    rs = this.dao.findBySql(sql);
                    if (rs.size() != 1)
                        throw new Exception("您选择的第" + (i + 1) + "行代查收入数据不存在，请检查！");
                    sql = "select is_collect from untax_nosource n where chr_id='" + sqlText(nosource_id) + "'";
                    rs = this.dao.findBySql(sql);
                    String collectFlag = ((XMLData) rs.get(0)).get("is_collect").toString();
                    if ("1".equals(collectFlag)) {
                        throw new Exception("您选择的第" + (i + 1) + "行代查收入数据已生成缴款书，请检查！");
                    }
                }
            }

            // Records a check-history row for the existing collection chr_id (only when it is
            // unpaid and is_send is 1), then calls Exc820191. Both happen before the re-keying
            // below, while the row still has its old chr_id.
            insertSql = " insert into untax_bank_checkhistory" +
                    " (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)" +
                    "   select '820101',chr_id,null,null,null,null, 2,null,1," + "'" + DateTimeUtils.getNowStrTime() + "',excbank_code" +
                    " from vw_untax_collect_incomebank " +
                    " where chr_id='" + sqlText(chr_id) + "' and payflag=0 and is_send=1";

            this.dao.executeBySql(insertSql);
            dataExchange.Exc820191();

            if (nosource_id != null && !"".equals(nosource_id)) {
                // The collection keeps its row but receives a fresh key. Detail lines are moved to
                // newid first, while the header can still be found by its old chr_id. The header's
                // chr_id then changes to newid in the same update that links the pending row.
                String newid = UUIDRandom.generate();
                String updateDetlSql = "update untax_collectiondetail set main_id='" + newid + "' where main_id='" + sqlText(chr_id) + "'";
                this.dao.executeBySql(updateDetlSql);
                // receivetype 5 makes the collection appear in getCollectionList. is_send is reset
                // to 0 and lastest_op_date is set to now.
                updateSql = "update untax_collection set receivetype=5,nosource_id='" + sqlText(Util.UIValueToDBValue(nosource_id, null)) + "',nosource_ids='" + sqlText(nosource_ids) + "',is_send=0,lastest_op_date='" + DateTimeUtils.getNowStrTime() + "',chr_id='" + newid + "' where chr_id='" + sqlText(chr_id) + "' ";
                updateSql1 = " update untax_nosource set is_collect=1 where chr_id='" + sqlText(nosource_id) + "'";
            } else {
                // Taken when nosource_id is null or empty at this point. The header's nosource_id
                // is set to SQL null and every id in nosource_ids is flagged as collected.
                String newid = UUIDRandom.generate();
                String updateDetlSql = "update untax_collectiondetail set main_id='" + newid + "' where main_id='" + sqlText(chr_id) + "'";
                this.dao.executeBySql(updateDetlSql);
                updateSql = "update untax_collection set receivetype=5,nosource_id=null,nosource_ids='" + sqlText(nosource_ids) + "',is_send=0,lastest_op_date='" + DateTimeUtils.getNowStrTime() + "', chr_id='" + newid + "' where chr_id='" + sqlText(chr_id) + "' ";
                String str_Tmp[] = nosource_ids.split(",");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < str_Tmp.length; i++) {
                    sb.append("'");
                    sb.append(sqlText(str_Tmp[i]));
                    sb.append("'");
                    if (i != str_Tmp.length - 1) {
                        sb.append(",");
                    }
                }
                updateSql1 = "update untax_nosource set is_collect=1 where chr_id in(" + sb.toString() + ")";
            }


            // The header update and the pending-row flagging run after the history insert,
            // Exc820191 and the detail move. Exc820101 is called last, after all database changes.
            this.dao.executeBySql(updateSql);
            this.dao.executeBySql(updateSql1);

            dataExchange.Exc820101();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 结转代查收入
     *
     * @throws Exception
     */
    public void carryOverNoSourceData() throws Exception {
        // Copies every row with is_collect=0 from the linked database into the local
        // untax_nosource in one insert-select, and does nothing when no link is configured. select
        // * needs both tables to have the same columns in the same order. This statement does not
        // skip rows already present locally.
        String dblink = searchDblinkString();
        if ("".equals(dblink)) {
            return;
        }
        String sSql = "";

        try {
            sSql = "insert into untax_nosource select  * from untax_nosource@" + dblink + " t where  t.is_collect=0 ";
            dao.executeBySql(sSql);
        } catch (Exception err) {
            // Rethrown unchanged, without printing.
            throw err;
        }
    }

    public String searchDblinkString() throws Exception {
        String returnValue = "";
        try {
            String sSql = "";


            // The link name is the chr_value of the sys_userpara row with code
            // untax_endyear_dblink. An empty string means not configured, which makes
            // getNosourceList return null and carryOverNoSourceData do nothing.
            sSql = "select chr_value from sys_userpara where chr_code='untax_endyear_dblink'";
            List list = dao.findBySql(sSql);
            if (list.size() > 0) {
                // The query runs a second time to read the first row. If several rows exist, only
                // that first value is used.
                XMLData xdTemp = (XMLData) dao.findBySql(sSql).get(0);
                returnValue = xdTemp.get("chr_value").toString();
            } else {
                returnValue = "";
            }


            return returnValue;
        } catch (Exception err) {
            throw err;
        }
    }

    public boolean isNoSourceDataCarryOver() throws Exception {
        String sSql = "";
        List rs = null;
        try {
            // Reports whether the local untax_nosource holds any row at all. It fetches every
            // chr_id only to test whether the list is empty.
            sSql = " select chr_id from untax_nosource";
            rs = dao.findBySql(sSql);
            if (rs.size() <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception err) {
            throw err;
        }
    }
}
