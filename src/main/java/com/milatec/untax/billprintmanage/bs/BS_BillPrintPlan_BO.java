/*
 * Stores and manages bill print plan applications: one main row in untax_billprintplan and its
 * detail rows in untax_billprintplan_detail, linked by main_id. Add, Mod, Del, Audited, Back and
 * unAudited each first call the workflow helper with an action code and then write to the tables.
 * Add and Mod also store the returned RCID and ISEND, while the three review actions store only
 * ISEND. On every save, getDetailSql rebuilds the detail set by deleting the old rows and
 * inserting the new ones. The list query pages through main rows with a workflow status filter,
 * and the detail query binds the main id as a parameter.
 */
package com.milatec.untax.billprintmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billprintmanage.ibs.IBS_BillPrintPlan;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.List;

public class BS_BillPrintPlan_BO implements IBS_BillPrintPlan {
    /**
     * Injected through setDao; every method that touches the database uses it, so it must be set
     * before any call.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil. A null stays null, and string concatenation then writes the text null.
     */
    private static String sqlStr(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * 功能说明： 获取发票领用计划申请Detail SQL操作
     *
     * @param main_id               激发因素： 主表CHRID。
     * @param BillPrintPlanDetailData 明细数据列表
     * @return 先删除原有明细、再插入各条明细的SQL语句数组
     * @throws Exception
     */
    private String[] getDetailSql(String main_id, List BillPrintPlanDetailData) throws Exception {
        // Slot 0 holds the delete and slot i+1 holds the insert for entry i. An entry without
        // billtype_id leaves its slot null, and both callers skip null slots.
        String[] sSql = new String[BillPrintPlanDetailData.size() + 1];
        // Deleting first makes each save replace the whole detail set, so rows the user removed
        // disappear on Mod. For a fresh id from Add it matches nothing.
        sSql[0] = " delete untax_billprintplan_detail where main_id='" + main_id + "'";
        XMLData tmpData = new XMLData();
        for (int i = 0; i < BillPrintPlanDetailData.size(); i++) {
            tmpData = (XMLData) BillPrintPlanDetailData.get(i);
            // A new id is drawn for every entry, even one that is then skipped.
            String chr_id = UUIDRandom.generate();
            // Entries lacking billtype_id produce no insert. order_num is still the list position
            // i, so [A, no type, B] stores order 0 and 2.
            if (tmpData.get("billtype_id") != null) {
                //获取票种chr_id
                String billtype_id = (String) tmpData.get("billtype_id");
                // month0 is always written as 0 and is not read from the input.
                String month0 = "0";
                //申请领用数量
                String month1 = Util.UIValueToDBValue(tmpData.get("month1"), "0");
                String month2 = Util.UIValueToDBValue(tmpData.get("month2"), "0");
                String month3 = Util.UIValueToDBValue(tmpData.get("month3"), "0");
                String month4 = Util.UIValueToDBValue(tmpData.get("month4"), "0");
                String month5 = Util.UIValueToDBValue(tmpData.get("month5"), "0");
                String month6 = Util.UIValueToDBValue(tmpData.get("month6"), "0");
                String month7 = Util.UIValueToDBValue(tmpData.get("month7"), "0");
                String month8 = Util.UIValueToDBValue(tmpData.get("month8"), "0");
                String month9 = Util.UIValueToDBValue(tmpData.get("month9"), "0");
                String month10 = Util.UIValueToDBValue(tmpData.get("month10"), "0");
                String month11 = Util.UIValueToDBValue(tmpData.get("month11"), "0");
                String month12 = Util.UIValueToDBValue(tmpData.get("month12"), "0");
                String adjusted = Util.UIValueToDBValue(tmpData.get("adjusted"), "0");
                String remark = Util.UIValueToDBValue(tmpData.get("remark"), "");
                //SQL符拼
                sSql[i + 1] = " insert into untax_billprintplan_detail  (chr_id, main_id, " + "billtype_id, order_num, month0, month1, month2, month3, month4, " +
                        "month5, month6,  month7, month8, month9, month10, month11, month12, adjusted,  remark,is_deleted)" + " values ('" + chr_id +
                        "','" + main_id + "','" + billtype_id + "','" + String.valueOf(i) +
                        "','" + month0 + "','" + month1 +
                        "','" + month2 + "','" + month3 +
                        "','" + month4 + "','" + month5 +
                        "','" + month6 + "','" + month7 +
                        "','" + month8 + "','" + month9 +
                        "','" + month10 + "','" + month11 +
                        "','" + month12 + "','" + adjusted +
                        "','" + sqlStr(remark) + "',0)";
            }
        }
        return sSql;
    }

    /**
     * Creates the id locally, runs the INPUT workflow step so its RCID and ISEND can go into the
     * insert, then writes the main row and the details under that id. order_num comes from a
     * subquery: max+1 over undeleted rows of the same region and year, so with max 7 it is 8 and
     * with no rows it is 1. checked is always inserted as 0.
     */
    public void Add(XMLData BillPrintPlanMainData, List BillPrintPlanDetailData) throws Exception {
        //以下是给main_SQL赋值
        String set_year = SessionUtil.getUserInfoContext().getSetYear();
        String chr_id = UUIDRandom.generate();
        String create_date = DateTimeUtils.getNowStrTime();
        String create_user = SessionUtil.getUserInfoContext().getUserID();
        String latest_op_date = DateTimeUtils.getNowStrTime();
        // is_deleted is taken from the caller's data and is not fixed to 0.
        String is_deleted = (String) BillPrintPlanMainData.get("is_deleted");
        String latest_op_user = create_user;
        String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
        //发票申请表号
        String billserial_no = (String) BillPrintPlanMainData.get("billserial_no");
        //企业ID
        String en_id = (String) BillPrintPlanMainData.get("en_id");
        String remark = (String) BillPrintPlanMainData.get("remark");
        String org_type = SessionUtil.getUserInfoContext().getOrgType();
        String belong_org = SessionUtil.getUserInfoContext().getBelongOrg();
        String ModuleID = (String) BillPrintPlanMainData.get("ModuleID");
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID,
                "INPUT", "UNTAX_BILLPRINTPLAN", chr_id, en_id, "新增");
        String RCID = (String) xmlRtn.get("RCID");
        String sIsEnd = (String) xmlRtn.get("ISEND");
        //发票领用计划申请既包含Main,也包含Detail
        String sSql_main = " insert into untax_billprintplan (set_year, chr_id, create_date, create_user, latest_op_date, is_deleted," +
                "checked, latest_op_user, rg_code, billserial_no, en_id, order_num, remark, org_type, belong_org,rcid,isEnd)" +
                " values ('" + set_year + "','" + chr_id + "','" + create_date + "','" + create_user + "','" + latest_op_date + "','" +
                is_deleted + "',0,'" + latest_op_user + "','" + rg_code + "','" + billserial_no + "','" + en_id +
                "',(select nvl(max(order_num),0)+1 from untax_billprintplan a where is_deleted=0 and rg_code='" + rg_code + "' and set_year='" + set_year + "'),'" + sqlStr(remark) + "','" + org_type + "','" + belong_org + "','" + RCID + "','" + sIsEnd + "')";
        // The main row is written before the details, which carry its chr_id as main_id.
        dao.executeBySql(sSql_main);
        String[] sSql = getDetailSql(chr_id, BillPrintPlanDetailData);
        for (int i = 0; i < sSql.length; i++) {
            // Skips the slots left null for entries without billtype_id.
            if (sSql[i] == null || sSql[i].equals("")) {
                continue;
            }
            dao.executeBySql(sSql[i]);
        }
    }

    /**
     * Updates the row named by the incoming chr_id after the EDIT workflow step. set_year,
     * rg_code, org_type and belong_org are overwritten from the current session, while
     * create_date, create_user and order_num keep their stored values. The catch only rethrows, so
     * errors reach the caller unchanged.
     */
    public void Mod(XMLData BillPrintPlanMainData, List BillPrintPlanDetailData) throws Exception {
        try {
            String set_year = SessionUtil.getUserInfoContext().getSetYear();
            String chr_id = (String) BillPrintPlanMainData.get("chr_id");
            String latest_op_date = DateTimeUtils.getNowStrTime();
            String is_deleted = (String) BillPrintPlanMainData.get("is_deleted");
            String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
            String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
            String billserial_no = (String) BillPrintPlanMainData.get("billserial_no");
            String en_id = (String) BillPrintPlanMainData.get("en_id");
            String remark = (String) BillPrintPlanMainData.get("remark");
            String org_type = SessionUtil.getUserInfoContext().getOrgType();
            String belong_org = SessionUtil.getUserInfoContext().getBelongOrg();
            String ModuleID = (String) BillPrintPlanMainData.get("ModuleID");

            //工作流调用
            XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID,
                    "EDIT", "UNTAX_BILLPRINTPLAN", chr_id, en_id, "修改");
            String RCID = (String) xmlRtn.get("RCID");
            String sIsEnd = (String) xmlRtn.get("ISEND");
            String sSql_main = " update untax_billprintplan " +
                    " set set_year ='" + set_year + "'," +
                    " latest_op_date = '" + latest_op_date + "'," +
                    " is_deleted = '" + is_deleted + "'," +
                    " latest_op_user ='" + latest_op_user + "'," +
                    " rg_code ='" + rg_code + "'," +
                    " billserial_no = '" + billserial_no + "'," +
                    " en_id ='" + en_id + "'," +
                    " remark = '" + sqlStr(remark) + "'," +
                    " org_type = '" + org_type + "'," +
                    " belong_org ='" + belong_org + "'," +
                    " RCID='" + RCID + "'," +
                    " isEnd='" + sIsEnd + "'" +
                    " where chr_id ='" + chr_id + "'";
            dao.executeBySql(sSql_main);
            // The detail set is replaced exactly as in Add, so the caller must send every
            // remaining row, not just the changed ones.
            String[] sSql = getDetailSql(chr_id, BillPrintPlanDetailData);
            for (int i = 0; i < sSql.length; i++) {
                if (sSql[i] == null || sSql[i].equals("")) {
                    continue;
                }
                dao.executeBySql(sSql[i]);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 功能说明： 按票种chr_id查询UNTAX_BILLNAME中的记录，查询失败时返回null
     */
    public XMLData findDataListByBillLength(String chrid) {
        // Returns the first matching row, or null. An empty result makes get(0) throw, and the
        // catch turns that into a null return.
        XMLData data = null;
        try {
            String sqlp = "select * from UNTAX_BILLNAME where chr_id ='" + chrid + "'";
            data = (XMLData) dao.findBySql(sqlp).get(0);
        } catch (Exception err) {
            System.out.println(err.toString());
        }
        return data;
    }

    //删除发票领用计划申请
    public void Del(XMLData BillPrintPlanMainData) throws Exception {
        String chr_id = (String) BillPrintPlanMainData.get("chr_id");
        String en_id = (String) BillPrintPlanMainData.get("en_id");
        String MoudleID = (String) BillPrintPlanMainData.get("ModuleID");
        // The DELETE workflow step runs first, so if it throws, no rows are removed. Details go
        // before the main row, and both are removed physically rather than flagged through
        // is_deleted.
        try {
            UnTaxWorkFlow.DoWorkFlowSimply(MoudleID,
                    "DELETE", "UNTAX_BILLPRINTPLAN", chr_id, en_id, "删除");
            String sSql = " delete untax_billprintplan_detail" +
                    " where main_id='" + chr_id + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            sSql = " delete untax_billprintplan" +
                    " where chr_id='" + chr_id + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
        } catch (Exception e) {
            throw e;
        }
    }

    //审核
    public void Audited(XMLData BillPrintPlanMainData) throws Exception {
        // Advances the workflow with NEXT and copies only the returned ISEND onto the main row.
        // RCID and the other columns are left as they are.
        String chr_id = (String) BillPrintPlanMainData.get("chr_id");
        String en_id = (String) BillPrintPlanMainData.get("en_id");
        String MoudleID = (String) BillPrintPlanMainData.get("ModuleID");
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID,
                "NEXT", "UNTAX_BILLPRINTPLAN", chr_id, en_id, "审核");
        String sIsEnd = (String) xmlRtn.get("ISEND");
        String sSql_main = " update UNTAX_BILLPRINTPLAN" +
                " set  isEnd='" + sIsEnd + "'" +
                " where chr_id ='" + chr_id + "'";
        dao.executeBySql(sSql_main);

    }

    //退回
    public void Back(XMLData BillPrintPlanMainData) throws Exception {
        // Same shape as Audited, but with the BACK action. Only isEnd is rewritten.
        String chr_id = (String) BillPrintPlanMainData.get("chr_id");
        String en_id = (String) BillPrintPlanMainData.get("en_id");
        String MoudleID = (String) BillPrintPlanMainData.get("ModuleID");
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID,
                "BACK", "UNTAX_BILLPRINTPLAN", chr_id, en_id, "退回");
        String sIsEnd = (String) xmlRtn.get("ISEND");
        String sSql_main = " update UNTAX_BILLPRINTPLAN" +
                " set  isEnd='" + sIsEnd + "'" +
                " where chr_id ='" + chr_id + "'";
        dao.executeBySql(sSql_main);
    }

    /**
     * 功能说明： 获取工作流的任务数据
     *
     * @param BillPrintPlanMainData 激发因素： Main数据
     *                           业务说明： 获取工作流的任务数据
     * @throws Exception
     */
    public XMLData getTask(XMLData BillPrintPlanMainData) throws Exception {
        // Returns whatever the workflow helper gives for the module id sent by the client.
        String MoudleID = (String) BillPrintPlanMainData.get("ModuleID");
        return UnTaxWorkFlow.getTask(MoudleID);
    }

    /**
     * 功能说明：返回发票领用计划申请数据
     *
     * @param xmlWhere 激发因素：查询条件
     * @return 业务说明：返回发票领用计划申请数据
     * @throws Exception
     */
    public List getBillPrintPlanList(XMLData xmlWhere) throws Exception {
        // Defaults are page 1 and 50 rows per page. Condition is appended as raw SQL after "and",
        // and an empty status string is passed to the workflow filter as is.
        List rs = null;
        int iCurIndex = 1;
        int iRows = 50;
        String sWhere = "";
        String ModuleID = "";
        String sStatus = "";
        if (xmlWhere.get("pageIndex") != null) {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }
        if (xmlWhere.get("pageRows") != null) {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }
        if (xmlWhere.get("Condition") != null) {
            sWhere = xmlWhere.get("Condition").toString();
        }
        if (xmlWhere.get("ModuleID") != null) {
            ModuleID = xmlWhere.get("ModuleID").toString();
        }
        if (xmlWhere.get("Status") != null) {
            sStatus = xmlWhere.get("Status").toString();
        }
        //000表示查询全部流程状态
        if (sStatus.equals("000")) {
            sStatus = "001|002|003|004|101|102|103";
        }
        // Bounds for the 1-based row numbers, e.g. page 3 at 50 rows gives IndexNum 101 to 150.
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEnd = iRows * (iCurIndex);
        // The returned fragment is appended right after the base condition with no connector
        // added. It refers to the main table through alias a.
        String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus, "UNTAX_BILLPRINTPLAN", "CHR_ID", "a");
        StringBuffer sbfSql = new StringBuffer("select ");
        // rownum is applied to the already ordered inner query, so numbering follows billserial_no
        // desc. count(*) over(order by 1) orders by a constant, so all rows are peers and each row
        // carries the full total.
        sbfSql.append("a.* from (select count(*) over(order by 1) CountNum, rownum IndexNum, t.* from (");
        sbfSql.append(" select  set_year, chr_id, create_user," +
                "create_date,  latest_op_date,");
        sbfSql.append("\t latest_op_user,rg_code, billserial_no, en_id, order_num, ");
        sbfSql.append("remark, org_type, belong_org,");
        // rownum=1 keeps each lookup to a single row even if several records match.
        sbfSql.append("(select chr_code||'  '||chr_name from VW_UnTax_Bill_EN b where b.chr_id=a.en_id and rownum=1) EN_NAME, ");
        sbfSql.append("(select user_code||'  '||user_name from SYS_USER b where b.user_id=a.latest_op_user and rownum=1) maker_name, ");
        // The displayed checked column is derived from isEnd, not from the stored checked column
        // that Add sets to 0.
        sbfSql.append("  decode(is_deleted,1,'已删除','未删除') is_deleted, decode(isEnd,1,'已审核','未审核') checked ");
        sbfSql.append(" from UNTAX_BILLPRINTPLAN a where nvl(is_deleted,0)=0 ");
        if (!sWhere.equals(""))
            sbfSql.append(" and ").append(sWhere);
        sbfSql.append(sWorkWhere);
        sbfSql.append(" order by billserial_no desc");
        sbfSql.append(") t ) a ").append(" where IndexNum>").
                append(iBgnNum).append(" and IndexNum<=").append(iEnd);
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
     * Runs the RECALL workflow step with no en_id and stores the returned ISEND, like Audited and
     * Back.
     */
    public void unAudited(XMLData BillAccreditPrintMainData) throws Exception {
        String chr_id = (String) BillAccreditPrintMainData.get("chr_id");
        String MoudleID = (String) BillAccreditPrintMainData.get("ModuleID");
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID,
                "RECALL", "UNTAX_BILLPRINTPLAN", chr_id, null, "退回");
        String sIsEnd = (String) xmlRtn.get("ISEND");
        String sSql_main = " update UNTAX_BILLPRINTPLAN" +
                " set  isEnd='" + sIsEnd + "'" +
                " where chr_id ='" + chr_id + "'";
        dao.executeBySql(sSql_main);
    }

    /**
     * 功能说明：获取当前用户ID。
     *
     * @return 业务说明：以String类型返回当前用户ID
     */
    public String getUserID() {
        // Falls back to an empty string when the session lookup throws.
        String str_en = "";
        try {
            str_en = SessionUtil.getUserInfoContext().getUserID();
        } catch (Exception err) {
            System.out.println(err.toString());
        }
        return str_en;
    }

    /**
     * 功能说明： 返回发票领用计划申请明细数据
     *
     * @param xmlWhere 激发因素： 查询条件
     * @return 业务说明：返回发票领用计划申请明细数据
     * @throws Exception
     */
    public List getBillPrintPlanDetail(XMLData xmlWhere) throws Exception {
        List rs = null;
        String sWhere = "";
        // monthsum adds month1 to month12 with nulls counted as 0. month0 and adjusted are left
        // out. adjusttype maps adjusted=1 to the appended label.
        String sSql = " select a.*,(select chr_code||'  '||chr_name from untax_billname b where b.chr_id=a.billtype_id and rownum=1) billtype, " +
                "decode(adjusted,1,'调整追加','正常申请') adjusttype, " +
                "(nvl(month1,0)+nvl(month2,0)+nvl(month3,0)+nvl(month4,0)+nvl(month5,0)+nvl(month6,0)+ nvl(month7,0)+nvl(month8,0)+nvl(month9,0)+nvl(month10,0)+nvl(month11,0)+nvl(month12,0)) monthsum " +
                "from UNTAX_BILLPRINTPLAN_Detail a where nvl(is_deleted,0)=0  ";
        Object[] params = null;
        // Condition carries the main id and is bound as a parameter. Without it, params stays null
        // and every undeleted detail row is returned.
        if (xmlWhere.get("Condition") != null) {
            sWhere = xmlWhere.get("Condition").toString();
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
}
