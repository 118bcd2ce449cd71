/*
 * Manages bill print-allowance records: a main row in UNTAX_BILLALLOWPRINT plus detail rows
 * holding bill-number ranges in untax_billallowprint_detail, moved through the UnTaxWorkFlow
 * engine. Add, Audited, Back, unAudited and Del call DoWorkFlowSimply with an action and the main
 * chr_id. All but Del then write the returned ISEND, and on input also RCID, back to the main row.
 * Add and Mod rewrite the detail rows as a whole through getDetailSql, which deletes the old rows
 * for the main_id before inserting new ones. Query, range-overlap and print-plan helpers build SQL
 * text and run it through the injected GeneralDAO, so setDao must be called before any other
 * method. User, region and year values come from SessionUtil.
 */
package com.milatec.untax.billprintmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.backgroundutil.bs.BS_BackgroundUtil_BO;
import com.milatec.untax.basedata.orguser.bs.BS_OrgUser_BO;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAllowPrint;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Business object behind IBS_BillAllowPrint. It holds no state apart from the DAO, so every method
 * works only on its arguments, the session and the database.
 */
public class BS_BillAllowPrint_BO implements IBS_BillAllowPrint {

    /**
     * Data access object that every SQL statement in this class runs through. It stays null until
     * setDao is called.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Doubles each single quote so that free text can sit inside a quoted SQL literal. For
     * example, O'Neil becomes O''Neil. Null passes through unchanged. Only the applyunit,
     * checkunit and remark values go through this helper.
     */
    private static String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * 获得票据明细数据库操作语句
     * @param main_id String
     * @param BillAllowPrintDetailData List
     * @return String[]
     * @throws Exception
     */
    private String[] getDetailSql(String main_id,
                                  List BillAllowPrintDetailData) throws
            Exception {
        // Slot 0 holds the delete statement and detail row i goes to slot i+1. For example, 3
        // detail rows give an array of length 4.
        String[] sSql = new String[BillAllowPrintDetailData.size() + 1];
        // Clears every existing detail row of this main record first, so the inserts that follow
        // replace the old set instead of adding to it. Both Add and Mod depend on this order.
        sSql[0] = " delete untax_billallowprint_detail where main_id='" +
                  main_id + "'";
        XMLData tmpData = new XMLData();
        for (int i = 0; i < BillAllowPrintDetailData.size(); i++) {
            // Each list element must be an XMLData; any other type makes the cast throw
            // ClassCastException.
            tmpData = (XMLData) BillAllowPrintDetailData.get(i);

            ////新增
            String chr_id = UUIDRandom.generate();
            // A row without billtype_id leaves its slot null. Add and Mod skip null slots, so such
            // rows are dropped without an error.
            if(tmpData.get("billtype_id")!=null)  ///如果billtype_id不为空
            {
                String billtype_id = (String) tmpData.get("billtype_id");
                // Missing bill numbers and print count default to "0", and printery and remark
                // default to empty strings, before they are written.
                String bgn_bill_no = Util.UIValueToDBValue(tmpData.get("bgn_bill_no"), "0");
                String end_bill_no = Util.UIValueToDBValue(tmpData.get("end_bill_no"), "0");
                String print_num = Util.UIValueToDBValue(tmpData.get("print_num"), "0");
                String printery_id = Util.UIValueToDBValue(tmpData.get("printery_id"), "");
                String remark = Util.UIValueToDBValue(tmpData.get("remark"), "");
                // order_num is the row's position in the incoming list, starting at 0. The
                // is_deleted flag is always written as 0 for new detail rows.
                sSql[i + 1] =
                        " insert into untax_billallowprint_detail " +
                        " (chr_id, main_id, billtype_id, order_num,bgn_bill_no,end_bill_no,print_num,remark,is_deleted,printery_id) values " +
                        "('" + chr_id + "','" + main_id + "','" + billtype_id +
                        "','" + String.valueOf(i) + "','" + bgn_bill_no + "','" +
                        end_bill_no + "','" + print_num + "','" + sqlText(remark) + "',0,'" + printery_id + "')";
            }
        }
        return sSql;
    }

    /**
     * 新增
     * @param BillAllowPrintMainData XMLData
     * @param BillAllowPrintDetailData List
     * @throws Exception
     */
    public void Add(XMLData BillAllowPrintMainData,
                    List BillAllowPrintDetailData) throws Exception {
        // Year, region, user, organisation type and belong_org are taken from the logged-in
        // session rather than from the UI data.
        String set_year = SessionUtil.getUserInfoContext().getSetYear(); //软件年度;
        String chr_id = UUIDRandom.generate();
        String create_date = DateTimeUtils.getNowStrTime(); //建立时间;
        String create_user = SessionUtil.getUserInfoContext().getUserID(); //创建操作员
        String latest_op_date = DateTimeUtils.getNowStrTime(); //最后操作时间;
        String is_deleted = (String) BillAllowPrintMainData.get("is_deleted"); //当前记录删除标志;
        String latest_op_user = create_user; //最后操作员
        String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();; //行政区划编码
        String billserial_no = (String) BillAllowPrintMainData.get("billserial_no"); //单据编号
        String applyunit = (String) BillAllowPrintMainData.get("applyunit"); //申请单位
        String checkunit = (String) BillAllowPrintMainData.get("checkunit"); //审核单位
        String remark = (String) BillAllowPrintMainData.get("remark"); //备注
        String org_type = SessionUtil.getUserInfoContext().getOrgType(); //控制机构类别
        String belong_org = SessionUtil.getUserInfoContext().getBelongOrg(); //控制机构序列
        String type = (String) BillAllowPrintMainData.get("type"); //业务类型
        // carryflag is "1" only when type is "2" and "0" for every other value. type must be
        // present, because equals is called on it.
        String carryflag="0";
        if (type.equals("2")){
           carryflag="1";
        }

        // 工作流
        String ModuleID = (String) BillAllowPrintMainData.get("ModuleID");
        XMLData xmlRtn = null;
        // Registers the new record with the workflow under the INPUT action before any row exists.
        // The returned RCID and ISEND are stored on the main row.
        xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "INPUT",
                                                "UNTAX_BILLALLOWPRINT", chr_id,
                                                null, "新增");
        String RCID = (String) xmlRtn.get("RCID"); //返回工作流ID
        String sIsEnd = (String) xmlRtn.get("ISEND"); //是否结束

        //主表信息；
        String sSql_main = " insert into UNTAX_BILLALLOWPRINT (set_year, chr_id, create_date, create_user, " +
                           "latest_op_date, is_deleted,checked, latest_op_user, rg_code, billserial_no, " +
                           "applyunit,checkunit, order_num, remark, org_type, belong_org,RCID,IsEnd,carryflag,last_ver) " +
                           "values ('" + set_year + "','" +
                           chr_id + "','" + create_date + "','" + create_user +
                           "','" + latest_op_date + "','" + is_deleted +
                           "',0,'" + latest_op_user + "','" +
                           rg_code + "','" + billserial_no + "','" + sqlText(applyunit) +"','" + sqlText(checkunit) +
                           "',(select nvl(max(order_num),0)+1 from untax_billallowprint a where is_deleted=0 and rg_code='"+ rg_code+"' and set_year='"+ set_year+ "'),'" + sqlText(remark) + "','" + org_type +
                           "','" + belong_org + "','" + RCID + "','" + sIsEnd + "','" + carryflag + "','" + create_date + "')";

        System.out.println("申请增加票据主表sql:  " + sSql_main);
        dao.executeBySql(sSql_main);

        //获得票据明细数据库操作语句
        String[] sSql = getDetailSql(chr_id, BillAllowPrintDetailData);
        for (int i = 0; i < sSql.length; i++) {
            if (sSql[i] == null || sSql[i].equals(""))
                continue;
            System.out.println("申请增加票据明细表 " + i + " sql:  " +
                               sSql[i]);
            dao.executeBySql(sSql[i]);
        }
    }

    /**
     * 修改
     * @param BillAllowPrintMainData XMLData
     * @param BillPrintPlanDetailData List
     * @throws Exception
     */
    public void Mod(XMLData BillAllowPrintMainData,
                    List BillPrintPlanDetailData) throws Exception {
        try {
            // Unlike Add, no workflow action is called here. Only the main row fields and the
            // detail set are rewritten for the given chr_id.
            String set_year = SessionUtil.getUserInfoContext().getSetYear(); //软件年度;
            String chr_id = (String) BillAllowPrintMainData.get("chr_id"); //主键
            String latest_op_date = DateTimeUtils.getNowStrTime(); //最后操作时间;
            String is_deleted = (String) BillAllowPrintMainData.get(
                    "is_deleted"); //当前记录删除标志;
            String latest_op_user = SessionUtil.getUserInfoContext().getUserID(); //最后操作员
            String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();; //行政区划编码
            String billserial_no = (String) BillAllowPrintMainData.get(
                    "billserial_no"); //单据编号
            String remark = (String) BillAllowPrintMainData.get("remark"); //备注
            String applyunit = (String) BillAllowPrintMainData.get("applyunit"); //申请单位
            String checkunit = (String) BillAllowPrintMainData.get("checkunit"); //审核单位
            String org_type = SessionUtil.getUserInfoContext().getOrgType(); //控制机构类别
            String belong_org = SessionUtil.getUserInfoContext().getBelongOrg(); //控制机构序列
            String ModuleID = (String) BillAllowPrintMainData.get("ModuleID"); //模块ID
            String status = Util.UIValueToDBValue(BillAllowPrintMainData.get(
                    "status"), "");

            // last_ver is refreshed to the current time on every modification, giving the row a
            // new version stamp.
            String last_ver=DateTimeUtils.getNowStrTime();
            System.out.println("工作流操作 : " + status);
            //主表信息；
            String sSql_main =
                    " update untax_billallowprint " + " set set_year ='" +
                    set_year + "'," +
                    " latest_op_date = '" + latest_op_date + "'," +
                    " is_deleted = '" + is_deleted + "'," +
                    " latest_op_user ='" + latest_op_user + "'," +
                    " billserial_no = '" + billserial_no + "'," +
                    " applyunit='" +
                    sqlText(applyunit) + "'," +
                    " checkunit='" +
                    sqlText(checkunit) + "'," +
                    " remark = '" + sqlText(remark) + "'," +
                    " org_type = '" + org_type + "'," +
                    " belong_org ='" + belong_org +"',last_ver='"+last_ver+ "' " +
                    " where chr_id ='" + chr_id + "'";
            dao.executeBySql(sSql_main);
            //获得票据明细数据库操作语句
            String[] sSql = getDetailSql(chr_id, BillPrintPlanDetailData);
            for (int i = 0; i < sSql.length; i++) {
                if (sSql[i] == null || sSql[i].equals(""))
                    continue;
                dao.executeBySql(sSql[i]);

            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends a RECALL action for the record and stores the resulting ISEND flag on the main row.
     */
    public void unAudited(XMLData BillAccreditPrintMainData) throws Exception {
          String chr_id = (String) BillAccreditPrintMainData.get("chr_id"); //主键
          String MoudleID = (String) BillAccreditPrintMainData.get("ModuleID");
          XMLData xmlRtn = null;
          //工作流
          xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, //应用ID
                  "RECALL", //工作流名称
                  "UNTAX_BILLALLOWPRINT", //表名
                  chr_id, //表的主键
                  null, //回调参数
                  "退回");
          // ISEND is the workflow's own end-state result. It is copied to the isEnd column, which
          // the list query shows as the checked label.
          String sIsEnd = (String) xmlRtn.get("ISEND");
          // 主表
          String sSql_main = " update untax_billallowprint set  isEnd='" +
                  sIsEnd +
                  "' where chr_id ='" + chr_id + "'";
          dao.executeBySql(sSql_main);
    }

    /**
     * 删除
     * @param BillAllowPrintMainData XMLData
     * @throws Exception
     */
    public void Del(XMLData BillAllowPrintMainData) throws Exception {
        String chr_id = (String) BillAllowPrintMainData.get("chr_id"); //主键
        String MoudleID = (String) BillAllowPrintMainData.get("ModuleID");
        try {
            // 工作流
            UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, //应用ID
                                           "DELETE", //工作流名称
                                           "UNTAX_BILLALLOWPRINT", //表名
                                           chr_id, //表的主键
                                           null, //回调参数
                                           "删除");
            // 删除明细表
            String sSql = " delete untax_billallowprint_detail where main_id='" +
                          chr_id + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            // 删除主表
            sSql = " delete untax_billallowprint where chr_id='" + chr_id + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the first UNTAX_BILLNAME row with this chr_id, or null. An empty result makes get(0)
     * throw, and that exception, like any other, is caught here and turned into null.
     */
    public XMLData findDataListByBillLength(String chrid) {
           XMLData data = null;
           try {
               String sqlp =  "select * from UNTAX_BILLNAME where chr_id ='" + chrid + "'";
               data = (XMLData) dao.findBySql(sqlp).get(0);

           } catch (Exception err) {
               System.out.println(err.toString());
           }

           return data;
       }


    /**
     * Moves the record one workflow step forward with NEXT and saves the resulting ISEND. type
     * must be present, because equals is called on it.
     */
    public void Audited(XMLData BillAllowPrintMainData) throws Exception {
        String chr_id = (String) BillAllowPrintMainData.get("chr_id"); //主键
        String MoudleID = (String) BillAllowPrintMainData.get("ModuleID");
        String Type=(String)BillAllowPrintMainData.get("type");//类型
        XMLData xmlRtn = null;
        String RCID = ""; //返回工作流ID
        String sIsEnd = "";
        String sSql="";
        // For type "3" the record is first entered into the workflow with INPUT and the returned
        // RCID and ISEND are saved, so that the NEXT call below has a workflow instance to
        // advance.
        if (Type.equals("3")){
        //工作流
        XMLData xmlIpt = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, //应用ID
                "INPUT", //工作流名称
                "UNTAX_BILLALLOWPRINT", //表名
                chr_id, //表的主键
                null, //回调参数
                "新增");
        RCID = (String) xmlIpt.get("RCID"); //返回工作流ID
        sIsEnd = (String) xmlIpt.get("ISEND");
        // 主表
        sSql = " update untax_billallowprint set  isend='" +
                sIsEnd +"',rcid='"+RCID+
                "' where chr_id ='" + chr_id + "'";
        dao.executeBySql(sSql);
        }
        //工作流
        xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, //应用ID
                                                "NEXT", //工作流名称
                                                "UNTAX_BILLALLOWPRINT", //表名
                                                chr_id, //表的主键
                                                null, //回调参数
                                                "审核");
        sIsEnd = (String) xmlRtn.get("ISEND");
        // 主表
        String sSql_main = " update untax_billallowprint set  isEnd='" +
                           sIsEnd +
                           "' where chr_id ='" + chr_id + "'";
        dao.executeBySql(sSql_main);
    }

    /**
     * 退回
     * @param BillAllowPrintMainData XMLData
     * @throws Exception
     */
    public void Back(XMLData BillAllowPrintMainData) throws Exception {
        String chr_id = (String) BillAllowPrintMainData.get("chr_id"); //主键
        String MoudleID = (String) BillAllowPrintMainData.get("ModuleID");
        //工作流
        XMLData xmlRtn = null;
        xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, //应用ID
                                                "BACK", //工作流名称
                                                "UNTAX_BILLALLOWPRINT", //表名
                                                chr_id, //表的主键
                                                null, //回调参数
                                                "退回");
        String sIsEnd = (String) xmlRtn.get("ISEND");
        // 主表
        String sSql_main = " update untax_billallowprint set  isEnd='" +
                           sIsEnd +
                           "' where chr_id ='" + chr_id + "'";
        dao.executeBySql(sSql_main);
    }

    /**
     * 票据分配情况表 得到主表信息
     * @param XMLData xmlWhere
     * @return List
     * @throws Exception
     */
    public List getBillAllowPrintList(XMLData xmlWhere) throws Exception {
        List rs = null;
        // sql需要使用的参数
        int iCurIndex = 1;
        int iRows = 50;
        String sWhere = "";
        String ModuleID = ""; //模块ID
        String sStatus = ""; //工作流种的状态
        String sModflag = "";
        if (xmlWhere.get("pageIndex") != null) {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }
        if (xmlWhere.get("pageRows") != null) {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }
        if (xmlWhere.get("Condition") != null) { //得到WHERE条件
            sWhere = xmlWhere.get("Condition").toString();
        }
        if (xmlWhere.get("ModuleID") != null) {
            ModuleID = xmlWhere.get("ModuleID").toString();
        }
        if (xmlWhere.get("Status") != null) {
            sStatus = xmlWhere.get("Status").toString();
        }
        if (xmlWhere.get("modflag") != null) {
            sModflag = xmlWhere.get("modflag").toString();
        }
        // Converts the page into a half-open row range. For example, pageIndex 2 with pageRows 50
        // gives IndexNum > 50 and <= 100, which is rows 51 to 100.
        int iBgnNum = iRows * (iCurIndex - 1); // 开始记录位置
        int iEnd = iRows * iCurIndex; // 结束记录位置

        //工作流约束；
        String sWorkWhere = "";
        // modflag "3" skips the workflow filter, so records are listed regardless of workflow
        // state. Other values get the clause built from ModuleID and Status.
        if (!sModflag.equals("3")) {
            sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, //应用ID
                    sStatus, //状态
                    "UNTAX_BILLALLOWPRINT", //表名
                    "CHR_ID", //主键字段名
                    "a"); //主表别名
        }

        StringBuffer sbfSql = new StringBuffer("select ");
        // Every row shares the constant ordering key, so the windowed count covers all rows and
        // each row carries the total match count as CountNum. rownum is assigned over the already
        // sorted inner query, so IndexNum follows the billserial_no order.
        sbfSql.append("a.* from (select count(*) over(order by 1) CountNum, rownum IndexNum, b.* from (");
        sbfSql.append(
                " select  set_year, chr_id, create_user,create_date,  latest_op_date,");
        sbfSql.append(
                "\t latest_op_user,rg_code, billserial_no, applyunit,checkunit, order_num, ");
        sbfSql.append(
                "remark, org_type, belong_org,");
        sbfSql.append(
                "(select user_code||'  '||user_name from SYS_USER b where b.user_id=a.latest_op_user and rownum=1) maker_name, ");
        sbfSql.append(
                "  decode(is_deleted,1,'已删除','未删除') is_deleted, decode(isEnd,1,'已审核','未审核') checked ");
        sbfSql.append(
                " from UNTAX_BILLALLOWPRINT a where nvl(is_deleted,0)=0 ");
        // For modflag "2" or "3", Status must be a numeric string, because it is parsed to an int.
        // Values other than 0, 1 and 2 add no carryflag or isend filter.
        if (sModflag.equals("2") || sModflag.equals("3")) {
            switch (Integer.parseInt(sStatus)) {
            case 0:sbfSql.append(" and carryflag=1");
                break; //未启用
            case 1:
                sbfSql.append(" and isend=0 and carryflag=1");
                 break; //分配中
            case 2:
                sbfSql.append(" and isend=1 and carryflag=1");
                break; //已生效
            default:
                break;
            }
        }
        // The Condition text is appended as raw SQL after " and ", so it must be a valid predicate
        // on the aliased columns.
        if (!sWhere.equals("")) {
            sbfSql.append(" and ").append(sWhere);
        }
        // The workflow clause from getSqlWhere is appended directly after the other predicates. It
        // is empty when modflag is "3".
        sbfSql.append(sWorkWhere);
        sbfSql.append(" order by billserial_no desc ");
        sbfSql.append(") b) a ").
                append(" where IndexNum>").
                append(iBgnNum).
                append(" and IndexNum<=").
                append(iEnd);

        try {
            Log.debug(sbfSql.toString());
            rs = dao.findBySql(sbfSql.toString());
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw e;
        }
        return rs;
    }

    /**
     * 票据分配情况表 得到 明细表信息
     * @param XMLData xmlWhere
     * @return List
     * @throws Exception
     */
    public List getBillAllowPrintDetail(XMLData xmlWhere) throws Exception {
        List rs = null;
        String sWhere = "";
        // The two subqueries add the bill type's code and name as billtype, and its bill_length,
        // each taken from the first matching untax_billname row.
        String sSql =
                " select a.*,(select chr_code||'  '||chr_name from untax_billname b where b.chr_id=a.billtype_id and rownum=1) billtype " +
                ",(select b.bill_length from untax_billname b where b.chr_id=a.billtype_id and rownum=1) bill_length , printery_id"
                +" from UNTAX_BILLALLOWPRINT_Detail a where nvl(is_deleted,0)=0  ";
        Object[] params = null;
        // Condition carries the main record's chr_id and is bound as a parameter to main_id.
        // Without it, params stays null and every non-deleted detail row is returned.
        if (xmlWhere.get("Condition") != null) { //得到主表chr_id，按main_id绑定
            sWhere = xmlWhere.get("Condition").toString();
            sSql = sSql + " and main_id=?";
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

    /**
     * 票据分配情况表中工作流任务
     * @param XMLData MainData
     * @return XMLData
     * @throws Exception
     */
    public XMLData getTask(XMLData MainData) throws Exception {
        // Delegates to the workflow engine to get the task for the module named by ModuleID.
        String MoudleID = (String) MainData.get("ModuleID");
        return UnTaxWorkFlow.getTask(MoudleID);
    }

    /**
     * 检验模块只有待审核可以修改
     * @param pageIndex int
     * @param pageRows int
     * @param sqlWhere String
     * @return List
     * @throws Exception
     */
    public List findCheckData(int pageIndex, int pageRows, String sqlWhere) throws Exception {
        List data = null;
        try {
            if (pageIndex == 0) {
                pageIndex = 1;
            }
            // Wraps the given query in a count query, so the result from getUntax holds both the
            // total and the rows.
            String countSql = "select count(*) from (" + sqlWhere + " ) p";
            data = getUntax(sqlWhere, countSql);
        } catch (Exception err) {
            throw err;
        }
        return data;
    }

    /**
     * 通过当前用户标识得到分行号
     * @return String
     * @throws Exception
     */
    public String getRgcodeByUserID() throws Exception {
        String str_rgcode = "";
        try {
            String str_userid = SessionUtil.getUserInfoContext().getUserID();
            String rgcode_sql =
                    "select rg_code1 from rg_user where chr_id='" + str_userid +
                    "'";
            // Only the first row's rg_code1 is used, because the loop breaks after one pass. No
            // rows, or a RuntimeException, gives the empty string.
            List list_sel = dao.findBySql(rgcode_sql);
            if (list_sel != null && list_sel.size() > 0) {
                for (int i = 0; i < list_sel.size(); i++) {
                    XMLData xmldata_sel = (XMLData) list_sel.get(i);
                    str_rgcode = xmldata_sel.get("rg_code1").toString();
                    break;
                }
            }
        }
        catch (RuntimeException e) {
            System.out.println("getRgcodeByUserID() : " + e.toString());
        }
        return str_rgcode;
    }

    /**
     * 在untax_billallowprint_detail中
     * 判断（选中范围）生效的表中
     * 起始号到截至号之间的区域是否被使用
     * @param bgn String
     * @param end String
     * @param chrid String
     * @param billType String
     * @return boolean
     * @throws Exception
     */
    public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType) throws Exception {

        try {
            // Excludes the detail rows that belong to main record chrid, so a record's own ranges
            // do not count as used. Only non-deleted rows of the same bill type are compared.
            String whereSql = " and chr_id  not in   ( select chr_id from untax_billallowprint_detail where main_id='" + chrid + "')" + "\tand billtype_id='" + billType + "' and is_deleted=0 ";

            // The range check itself is done by BS_BillPubManage_BO.verdictBillRefrain with this
            // table and filter. Any exception from it makes this method return false.
            return BS_BillPubManage_BO.verdictBillRefrain(bgn, end,
                    "untax_billallowprint_detail ", whereSql,dao);
        } catch (Exception err) {
            return false;
        }
    }

    /**
     *
     * @param sql String
     * @param countSql String
     * @return List
     * @throws Exception
     */
    public List getUntax(String sql, String countSql) throws Exception {
        // Result layout: index 0 is the total count as a String and index 1 is the list of rows.
        // The total stays "0" when countSql is null or empty.
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try {
            System.out.println("A: " + sql);
            rs = dao.findBySql(sql);
            if (countSql != null && !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                // The count is read from the first row under the key "count(*)", and that row must
                // be a HashMap for the cast to succeed.
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString()).intValue();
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
     * 修改票据打印计划状态时所调用方法
     * 该方法功能为：在给出的票据打印计划明细数据列表
     * 的chr_id均有效的前提下更新数据库中对应的
     * 票据打印计划明细表中的ISUSED字段值
     *
     * 参数列表说明如下：
     * 参数
     * List toUpdateDataList               存放要更新字段的数据列表
     * String newStates                    欲更新值
     *
     * @return int 更新的记录数，出错时为0
     *
     */
    public int updatePrintPlanListIsUsedFlag(List toUpdateDataList, String newStates) {
        try {
            if (toUpdateDataList == null || toUpdateDataList.size() == 0) {
                return 0;
            }
            // Only "0" or "1" are accepted after trimming. Any other value returns 0 without
            // touching the database.
            if (!newStates.trim().equals("0") && !newStates.trim().equals("1")) {
                return 0;
            }
            String sql = " UPDATE UNTAX_BILLPRINTPLAN_DETAIL SET ISUSED='" + newStates.trim() + "' WHERE CHR_ID IN ('";
            // Builds a quoted IN list, skipping blank ids. Ids a and b produce IN ('a','b','.
            // Cutting the last two characters and adding a bracket leaves IN ('a','b').
            for (int i = 0; i < toUpdateDataList.size(); i++) {
                XMLData tempData = (XMLData) toUpdateDataList.get(i);
                Object chrId = Util.UIValueToDBValue(tempData.get("chr_id"), "0");
                if (chrId != null && chrId.toString().trim().length() > 0) {
                    sql += chrId.toString().trim() + "','";
                }
            }
            sql = sql.substring(0, sql.length() - 2) + ")";
            // Returns the row count reported by executeBySql. A RuntimeException anywhere in the
            // method yields 0.
            return dao.executeBySql(sql);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 修改票据打印计划状态时所调用方法
     * 该方法功能为：在给出的票据打印计划明细数据
     * 的chr_id均有效的前提下更新数据库中对应的
     * 票据打印计划明细表中的ISUSED字段值
     *
     * 参数列表说明如下：
     * 参数
     * XMLData toUpdateData               存放要更新数据的字段值的XMLData
     * String newStates                   欲更新值
     *
     * @return int 更新的记录数，参数无效时为0
     *
     */
    public int updatePrintPlanXMLDataIsUsedFlag(XMLData toUpdateData, String newStates) {
        if (toUpdateData == null) {
            return 0;
        }
        // Applies the same "0" or "1" rule as the list version, but updates a single print-plan
        // detail row by its chr_id.
        if (!newStates.trim().equals("0") && !newStates.trim().equals("1")) {
            return 0;
        }
        String sql = " UPDATE UNTAX_BILLPRINTPLAN_DETAIL SET ISUSED='" + newStates.trim() + "' WHERE CHR_ID = '";
        Object chrId = toUpdateData.get("chr_id");
        if (chrId != null && chrId.toString().trim().length() > 0) {
            sql += chrId.toString().trim() + "'";
        }
        return dao.executeBySql(sql);
    }

    /**
     * 在已生效的票据打印计划中（因为里边包含了票据名称）
     * 找到某一行政区划下（即当前登录用户的所在行政区划）
     * 找到所有未被使用的票据（即在票据计划明细表中ISUSED='0'的所有记录的）
     * chr_id和billtype_id字段的列表
     * @param queryConditionData XMLData
     * @return List
     * @throws Exception
     */
    public List queryChrIdBillTypeDataList(XMLData queryConditionData) throws Exception {
        //queryConditionData 未使用

        String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
        // Joins non-deleted print plans to their non-deleted detail rows for the session's region,
        // keeping only rows whose ISUSED is '0'. Results are sorted by bill type, and billtype_id
        // is returned under the alias billtype.
        String sql = "select b.chr_id chr_id, b.billtype_id billtype \n" +
                     "  from untax_billprintplan a, untax_billprintplan_detail b\n" +
                     " where a.is_deleted = 0\n" +
                     "   and b.is_deleted = 0\n" +
                     "   and a.chr_id = b.main_id\n" +
                     "   and rg_code = '" +
                     rg_code + "'" +
                     "  and b.ISUSED='0' order by billtype_id \n";

        return dao.findBySql(sql);
    }

    /**
     * 通过票据名称（模板）的主键得到该票据的份数
     * @param billType String
     * @return String
     */
    public String getPackNumByBillType(String billType) {
        // Reads the packnum column of the UNTAX_BILLNAME row through the BS_OrgUser_BO.getStr
        // helper.
        String sql = "select packnum from UNTAX_BILLNAME where chr_id = '" +
                     billType + "'";
        return BS_OrgUser_BO.getStr(dao.findBySql(sql), "packnum");
    }

    /**
     * 根据票据名称（模板）主键，查询出该票据名称（模板）中的打印机
     * @param billTypeID String
     * @return String
     */
    public String queryPrinterByBIllType(String billTypeID) {
        // A null or empty id returns "" without a query. Otherwise printery_id is read from the
        // matching untax_billname row through BS_BackgroundUtil_BO.getStr.
        if (billTypeID == null || billTypeID.equals("")) {
            return "";
        }
        String sql = "select * from untax_billname where chr_id = '" +
                     billTypeID + "'";
        return BS_BackgroundUtil_BO.getStr(dao.findBySql(sql), "printery_id");
    }

    /**
     * 通过主键记录判断是否可以在这个票据模板下
     * 使用这个区域
     * @param chr_id String
     * @param billTypeId String
     * @param bgNum String
     * @param endNum String
     * @param isWithSelf boolean
     * @param xmltype XMLData
     * @return int
     */
    public int checkNumIsUsed(String chr_id, String billTypeId, String bgNum,
                              String endNum, boolean isWithSelf,XMLData xmltype) {
        // Flags any detail row of the same bill type whose range overlaps bgNum..endNum. It
        // matches when the new start or new end lies inside an existing range, or when an existing
        // start lies inside the new range. For example, existing 100-200 against new 150-250
        // matches on the start, and against new 50-300 matches on the existing start.
        String sql = "select * from Untax_Billallowprint_Detail where billtype_id='" +
                     billTypeId + "'and (" +
                     "'" + bgNum + "' between bgn_bill_no and end_bill_no or " +
                     "'" + endNum + "' between bgn_bill_no and end_bill_no or " +
                     "bgn_bill_no between '" + bgNum + "' and '" + endNum + "')";
         String type = "";
        if (xmltype.get("type") != null) { //得到type值
            type = xmltype.get("type").toString();
            // For type "2" or "3", rows whose start or end number is 0 are left out of the overlap
            // check.
            if(type.equals("2") || type.equals("3")){
                sql = sql + " and bgn_bill_no<>0 and end_bill_no<>0 ";

                                 }
        }
        // With isWithSelf set and a non-blank chr_id, that row is excluded, so a row being edited
        // is not compared with itself.
        if (isWithSelf && chr_id != null && chr_id.toString().trim().length() > 0) {
            sql += " and chr_id!='" + chr_id + "'";
        }
        List dataList = dao.findBySql(sql);
        // Returns 1 when at least one overlapping row exists and 0 when none does.
        if (dataList == null | dataList.size() == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * 因为UI层可能传进来的是一个List列表，比如保存所有行之前进行一次查询
     * 所以写了这个方法
     * @param dataList List
     * @param isWithSelf boolean
     * @param xmltype XMLData
     * @return int
     */
    public int checkNumIsUsedList(List dataList, boolean isWithSelf,XMLData xmltype) {
        // Returns the 1-based position of the first row whose range collides, or -1 when none
        // does. For example, a conflict in the third row returns 3 and stops the scan.
        int retInt = -1;
        // billtype_id bgn_bill_no end_bill_no
        for (int i = 0; i < dataList.size(); i++) {
            XMLData tempData = (XMLData) dataList.get(i);

            String billtype_id = (String) tempData.get("billtype_id");
            String bgn_bill_no = Util.UIValueToDBValue(tempData.get("bgn_bill_no"), "0");
            String end_bill_no = Util.UIValueToDBValue(tempData.get("end_bill_no"), "0");
            String chr_id = tempData.get("chr_id") == null ? "" :
                            tempData.get("chr_id").toString();
            int retCode = 0;
            // Rows whose start number is "0", including a missing start that defaults to "0", are
            // not checked and count as free.
            if (!bgn_bill_no.equals("0")) {
                retCode = checkNumIsUsed(chr_id, billtype_id, bgn_bill_no,
                                         end_bill_no, isWithSelf,xmltype);
            }
            if (retCode > 0) {
                retInt = i + 1;
                break;
            }
        }
        return retInt;
    }
    /**
     * 是否进入了工作流
     * @param sType  1:审批中的工作流;其他:审批结束的工作流
     * @param sChr_id 本次修改了的记录
     * @return boolean
     */
    public boolean getWorkFlow(String sType, String sChr_id) throws Exception {
        String sql = "";
        try {
            // sType "1" looks for the record in the current tasks table. Any other value looks in
            // the ended tasks table. A match means the record has entered that stage of the
            // workflow.
            if (sType.equals("1")) { //审批中的工作流
                sql  = "select 1 from sys_wf_current_tasks k where k.entity_id='" +sChr_id+"' ";
            }else{
                sql  = "select 1 from sys_wf_end_tasks k where k.entity_id='" +sChr_id+"' ";
            }
            List list = dao.findBySql(sql) ;
            if(list!=null && list.size()>0){
                return true;
            }else{
                return false;
            }
        } catch (RuntimeException e) {
            System.out.println("getWorkFlow() : " + e.toString());
            return false;
        }
    }
    public boolean getCheckModData(List listTmp) throws Exception{
        String sql  = "";
        String sql2 = "";
        String dblinkname = "";
        String chr_id = "";
        String latest_op_user = "";
        try {
                   // Only the first rg_dblink row's dblinkname is used. An empty name makes the
                   // method return false before any record is checked.
                   sql ="select rg_code,dblinkname from rg_dblink ";
                   List list = dao.findBySql(sql);
                   if (list!=null && list.size()>0){
                       dblinkname = ((HashMap) list.get(0)).get("dblinkname").toString();
                       if (dblinkname.equals("")) { //没有设置DBLINK时返回false
                           return false;
                       }
                   }
                   for( int i=0;i<listTmp.size();i++){
                       XMLData xmlTmp = (XMLData) listTmp.get(i);
                       chr_id = xmlTmp.get("chr_id").toString();
                       latest_op_user = xmlTmp.get("latest_op_user").toString();
                       // Queries the main table through the database link for the same chr_id with
                       // a different latest_op_user. Any hit returns false at once, and true is
                       // returned only after every record passes.
                       sql2 = " select 1 from untax_billallowprint@"+dblinkname+" " +
                       " where chr_id='"+chr_id+"' and latest_op_user<>'"+latest_op_user+"' ";
                       list = dao.findBySql(sql2);
                       if (list!=null && list.size()>0){
                            //该记录已被其他操作员修改，返回false
                            return false;
                        }
                   }


        } catch (RuntimeException e) {
            System.out.println("getCheckModData() : " + e.toString());
            return false;
        }
        return true;
    }
    public String getBillMaxNum(String billTypeId) {
        // Suggests the next free bill number for a type as the largest end number plus one. For
        // example, a maximum of 500 gives "501".
        String sql =
                "select max(end_bill_no)+1 as max_bill_no from Untax_Billallowprint_Detail where billtype_id='" +
                billTypeId + "'";
        List dataList = dao.findBySql(sql);
        String max_end_no = "1";
        if (dataList.size() > 0) {
            XMLData temp = (XMLData) dataList.get(0);
            // 该票据类型尚无明细时max为空，保留默认值
            Object maxBillNo = temp.get("max_bill_no");
            // A bill type with no detail rows yields a null maximum, and then the default "1" is
            // returned.
            if (maxBillNo != null) {
                max_end_no = maxBillNo.toString();
            }
        }
        return max_end_no;
    }
 public void updateBillNo(String chr_id,String bgn_no, String end_no) {
     // Overwrites the start and end numbers of one detail row, matched by its chr_id, without
     // checking for overlaps. Callers can run checkNumIsUsed first for that check.
     String sql = " UPDATE UNTAX_BILLALLOWPRINT_Detail SET bgn_bill_no='" +
                  bgn_no+"',end_bill_no='"+end_no+
                  "' WHERE CHR_ID = '" + chr_id+"'";

    dao.executeBySql(sql);


}

}
