/*
 * Keeps income plans as one header row in untax_incomeplan and its detail rows in
 * untax_incomeplandetail, and moves each plan through the UnTaxWorkFlow steps. Add and Mod first
 * run a workflow step and take RCID and ISEND from its result. They then write the header row, and
 * last run the statements from getDetailSql, which delete every detail row of the plan and insert
 * the submitted ones again. Audited, Back and unAudited run their workflow step and copy only the
 * returned ISEND into the header. The read methods page the header list and total each detail
 * row's months. The injected dao is the only shared state; the year, region, user and organisation
 * come from the session on each call.
 */
package com.milatec.untax.incomeplanmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.incomeplanmanage.ibs.IBS_IncomePlanManage;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.List;

/**
 * Implements IBS_IncomePlanManage with every write done as a literal SQL string, where text from
 * the caller goes through escapeLiteral and values from the session or workflow are inserted as
 * they are.
 */
public class BS_IncomePlanManage_BO implements IBS_IncomePlanManage {

    /**
     * Set through setDao before any other method runs; every query and update in this class goes
     * through it.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * 添加主表
     */
    public void Add(XMLData mainData, List detailData) throws Exception {

        // Year, region, user and organisation come from the session, not from mainData, so the new
        // header always belongs to the caller's current context.
        String set_year = SessionUtil.getUserInfoContext().getSetYear();   //设置年度
        // The generated id keys the workflow record and the header row, and becomes main_id for
        // every detail row inserted below.
        String chr_id = UUIDRandom.generate();    //唯一标识
        String create_date = DateTimeUtils.getNowStrTime();   //创建日期
        String create_user = SessionUtil.getUserInfoContext().getUserID(); //创建操作员
        String latest_op_date = DateTimeUtils.getNowStrTime();  //当前日期
        String is_deleted = (String) mainData.get("is_deleted"); //是否删除
        String latest_op_user = create_user; //最后修改操作员
        String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();  //行政区划

        String serial_no = (String) mainData.get("serial_no");   //编号
        String en_id = (String) mainData.get("en_id");   // 纳税人ID
        String remark = (String) mainData.get("remark"); // 摘要

        String org_type = SessionUtil.getUserInfoContext().getOrgType();
        String belong_org = SessionUtil.getUserInfoContext().getBelongOrg();
        // The workflow step runs before any insert, so if DoWorkFlowSimply throws, no row is
        // written.
        String ModuleID = (String) mainData.get("ModuleID");
        //开始工作流的第一个过程
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "INPUT",
                "UNTAX_INCOMEPLAN", chr_id, en_id, "新增");
        // RCID and ISEND from the INPUT step are stored in the new header row; its checked column
        // is inserted as 0.
        String RCID = (String) xmlRtn.get("RCID");
        String sIsEnd = (String) xmlRtn.get("ISEND");
        // 根据XMLData对象mainData中的数据组织SQL语句来完成数据的插入
        String sSql_main = " insert into untax_incomeplan (set_year, chr_id, " + "create_date, create_user, latest_op_date, is_deleted," +
                "checked, latest_op_user, rg_code, serial_no, en_id, order_num, remark, org_type, belong_org" +
                ",rcid,isEnd)"
                + " values ('"
                + set_year + "','" + chr_id + "','" + create_date + "','" + create_user + "','" + latest_op_date
                + "','" + escapeLiteral(is_deleted) + "',0,'" + latest_op_user + "','" + rg_code + "','" + escapeLiteral(serial_no) + "','"
                + escapeLiteral(en_id) + "',(select nvl(max(order_num),0)+1 from untax_incomeplan " +
                "a where is_deleted=0" +
                " and rg_code='"+rg_code+"' and set_year='"+set_year+"')" +
                ",'" + escapeLiteral(remark) + "','" + org_type + "','" + belong_org+"','"+RCID+"'"+",'"+sIsEnd
                +"')";
        // The order_num subquery takes the highest order_num among undeleted plans of the same
        // region and year and adds one. With a maximum of 7 the new plan gets 8; with no such plan
        // nvl turns the empty max into 0, giving 1.
        dao.executeBySql(sSql_main);

        // 处理收入计划从表的数据
        String[] sSql = getDetailSql(chr_id, detailData);
        // Slots for detail entries without an item_id stay null in the returned array, so the null
        // and empty checks skip them.
        for (int i = 0; i < sSql.length; i++) {
            if (sSql[i] != null && !sSql[i].equals(""))
                dao.executeBySql(sSql[i]);
        }
    }

    /**
     * 将文本中的单引号转义为SQL字符串常量格式
     */
    private static String escapeLiteral(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, for example
        // O'Neil becomes O''Neil; null is returned unchanged.
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * 设置收入计划从表的sql
     */
    private String[] getDetailSql(String main_id, List BillPrintPlanDetailData)
            throws Exception {

        // One slot per detail entry plus slot 0 for the delete, so a list of 3 entries gives 4
        // slots and an empty list gives only the delete.
        String[] sSql = new String[BillPrintPlanDetailData.size() + 1];

        // delete 操作
        sSql[0] = " delete untax_incomeplandetail where main_id='" + escapeLiteral(main_id)
                + "'";

        XMLData tmpData = new XMLData();
        for (int i = 0; i < BillPrintPlanDetailData.size(); i++) {
            tmpData = (XMLData) BillPrintPlanDetailData.get(i);
            String chr_id = UUIDRandom.generate();

            // An entry without item_id writes no statement and leaves its slot null.
            if (tmpData.get("item_id") != null) {
                //收入项目ID
                String item_id = (String) tmpData.get("item_id");
                //预测年度
                String estimate_year = Util.UIValueToDBValue(tmpData.get("estimate_year"), "0");
                //原额
                String month0 = "0";
                //1月
                String month1 = Util.UIValueToDBValue(tmpData.get("month1"), "0");
                //2月
                String month2 = Util.UIValueToDBValue(tmpData.get("month2"), "0");
                //3月
                String month3 = Util.UIValueToDBValue(tmpData.get("month3"), "0");
                //4月
                String month4 = Util.UIValueToDBValue(tmpData.get("month4"), "0");
                //5月
                String month5 = Util.UIValueToDBValue(tmpData.get("month5"), "0");
                //6月
                String month6 = Util.UIValueToDBValue(tmpData.get("month6"), "0");
                //7月
                String month7 = Util.UIValueToDBValue(tmpData.get("month7"), "0");
                //8月
                String month8 = Util.UIValueToDBValue(tmpData.get("month8"), "0");
                //9月
                String month9 = Util.UIValueToDBValue(tmpData.get("month9"), "0");
                //10月
                String month10 = Util.UIValueToDBValue(tmpData.get("month10"), "0");
                //11月
                String month11 = Util.UIValueToDBValue(tmpData.get("month11"), "0");
                //12月
                String month12 = Util.UIValueToDBValue(tmpData.get("month12"), "0");
                //调整额
                String adjusted = Util.UIValueToDBValue(tmpData.get("adjusted"), "0");
                //摘要
                String remark = Util.UIValueToDBValue(tmpData.get("remark"), "");

                // order_num is the entry's position in the list starting at 0, and month0 is
                // always written as 0 whatever the input holds.
                sSql[i + 1] = " insert into untax_incomeplandetail "
                        + " (chr_id, main_id,item_id, estimate_year, order_num, month0, month1, month2, month3, month4, month5, month6, "
                        + " month7, month8, month9, month10, month11, month12, "
                        + "adjusted, "
                        + " remark,is_deleted)"
                        + " values ('" + chr_id + "','" + escapeLiteral(main_id) + "','" + escapeLiteral(item_id)
                        + "','" + escapeLiteral(estimate_year) + "','"
                        + String.valueOf(i) + "','" + month0 + "','" + escapeLiteral(month1) + "','" + escapeLiteral(month2) + "','"
                        + escapeLiteral(month3) + "','" + escapeLiteral(month4) + "','" + escapeLiteral(month5) + "','" + escapeLiteral(month6) + "','"
                        + escapeLiteral(month7) + "','" + escapeLiteral(month8) + "','" + escapeLiteral(month9) + "','" + escapeLiteral(month10) + "','"
                        + escapeLiteral(month11) + "','" + escapeLiteral(month12) + "','"
                        + escapeLiteral(adjusted) + "','" + escapeLiteral(remark) + "',0" + ")";
            }
        }

        return sSql;
    }

    /**
     * 收入计划信息主表的查询
     */
    public List getIncomePlanList(XMLData xmlWhere) throws Exception {
        List rs = null;
        int iCurIndex = 1; // 当前页
        int iRows = 50;    // 每页行数
        String sWhere = "";
        String ModuleID = "";
        String sStatus = "";
        if (xmlWhere.get("pageIndex") != null) {
            // pageIndex counts from 1, and a value that is not a number makes parseInt throw a
            // NumberFormatException.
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

        //如果传入了状态条件为'000',表示查询全部,而000是无效的
        if (sStatus.equals("000")) {
            // "000" is not a real workflow status, so it is widened to the full list of status
            // codes before the workflow filter is built.
            sStatus = "001|002|003|004|101|102|103";
        }

        // Page bounds by row number: with 50 rows, page 1 keeps IndexNum 1 to 50 and page 3 gives
        // iBgnNum 100 and iEnd 150, keeping rows 101 to 150.
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEnd = iRows * iCurIndex;
        // The workflow code returns an extra WHERE fragment on alias a, keyed by CHR_ID, that
        // limits headers to the requested module and status; it is appended after the caller's
        // condition.
        String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus, "UNTAX_INCOMEPLAN", "CHR_ID", "a");
        StringBuffer sbfSql = new StringBuffer("select ");

        // The inner query numbers the filtered rows with rownum and the outer query filters on
        // that number, because Oracle gives out rownum while rows are fetched, so a condition like
        // rownum greater than 100 in the same query would match nothing.
        sbfSql.append("a.* from (");
        // count(*) over a constant order puts every row in one peer group, so CountNum carries the
        // total of filtered rows on each row, which lets the caller work out the page count from
        // any page.
        sbfSql.append(" select  count(*) over(order by 1) CountNum,rownum IndexNum,set_year, chr_id, create_user,create_date,  latest_op_date,");
        sbfSql.append("	 latest_op_user,rg_code, serial_no, en_id, order_num, ");
        sbfSql.append("remark, org_type, belong_org,");
        // The rownum=1 condition keeps each lookup to a single value even if several enterprise or
        // user rows share the id.
        sbfSql.append("(select chr_code||'  '||chr_name from ELE_INCOME_ENTERPRISE b where b.chr_id=a.en_id and rownum=1) EN_NAME, ");
        sbfSql.append("(select user_code||'  '||user_name from SYS_USER b where b.user_id=a.latest_op_user and rownum=1) maker_name, ");
        // The column returned as checked is derived from isEnd, not from the stored checked
        // column, so it reflects the last workflow result.
        sbfSql.append("  decode(is_deleted,1,'已删除','未删除') is_deleted, decode(isEnd,1,'已审核','未审核') checked ");
        sbfSql.append(" from UNTAX_INCOMEPLAN a where nvl(is_deleted,0)=0 ");
        if (!sWhere.equals("")) {
            sbfSql.append(" and ").append(sWhere);
        }
        sbfSql.append(sWorkWhere);
        sbfSql.append(") a ").append(" where IndexNum>").append(iBgnNum).append(" and IndexNum<=").append(iEnd);

        try {
            Log.debug(sbfSql.toString());
            rs = dao.findBySql(sbfSql.toString());
            return rs;
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * 收入计划信息从表的查询
     */
    public List getIncomePlanDetailList(XMLData xmlWhere) throws Exception {
        List rs = null;
        String sWhere = "";
        // monthsum adds month1 to month12, counting a null month as 0; month0 and adjusted are
        // left out.
        String sSql = " select a.*, (nvl(month1,0)+nvl(month2,0)+nvl(month3,0)+nvl(month4,0)+nvl(month5,0)+nvl(month6,0)" +
                "+ nvl(month7,0)+nvl(month8,0)+nvl(month9,0)+nvl(month10,0)+nvl(month11,0)+nvl(month12,0)) monthsum " +
                "from untax_incomeplandetail a where nvl(is_deleted,0)=0  ";
        Object[] params = null;

        if (xmlWhere.get("Condition") != null) {
            sWhere = xmlWhere.get("Condition").toString();
            // The condition value is the header chr_id and is passed as a bound parameter. Without
            // it params stays null and every undeleted detail row is returned.
            sSql = sSql + " and main_id=?";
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
     * 修改收入计划主表
     */
    public void Mod(XMLData mainData, List detailData) throws Exception {

        try {

            String set_year = SessionUtil.getUserInfoContext().getSetYear();   //设置年度
            // Unlike Add, the id comes from mainData, so the caller must send the chr_id of an
            // existing header.
            String chr_id = (String) mainData.get("chr_id");    //唯一标识
            String latest_op_date = DateTimeUtils.getNowStrTime();  //当前日期
            String is_deleted = (String) mainData.get("is_deleted"); //是否删除
            String latest_op_user = SessionUtil.getUserInfoContext().getUserID(); //最后修改操作员
            String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();  //行政区划

            String serial_no = (String) mainData.get("serial_no");   //申请书编号
            String en_id = (String) mainData.get("en_id");   //单位id
            String remark = (String) mainData.get("remark");      //摘要
            String org_type = SessionUtil.getUserInfoContext().getOrgType();
            String belong_org = SessionUtil.getUserInfoContext().getBelongOrg();
            String ModuleID = (String) mainData.get("ModuleID");
            // The EDIT step runs before the update, and its new RCID and ISEND overwrite the
            // stored ones.
            XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "EDIT",
                    "UNTAX_INCOMEPLAN", chr_id, en_id, "修改");
            String RCID = (String) xmlRtn.get("RCID");
            String sIsEnd = (String) xmlRtn.get("ISEND");

            String sSql_main = " update untax_incomeplan "
                    + " set set_year ='"
                    + set_year
                    + "',"
                    + " latest_op_date = '"
                    + latest_op_date
                    + "',"
                    + " is_deleted = '"
                    + escapeLiteral(is_deleted)
                    + "',"
                    + " latest_op_user ='"
                    + latest_op_user
                    + "',"
                    + " rg_code ='"
                    + rg_code
                    + "',"
                    + " serial_no = '"
                    + escapeLiteral(serial_no)
                    + "',"
                    + " en_id ='"
                    + escapeLiteral(en_id)
                    + "',"
                    + " remark = '"
                    + escapeLiteral(remark)
                    + "',"
                    + " org_type = '"
                    + org_type
                    + "',"
                    + " belong_org ='"
                    + belong_org
                    + "',"
                    + " RCID='"
                    + RCID+"',"
                    + " isEnd='"
                    + sIsEnd+"'"
                    + " where chr_id ='"
                    + escapeLiteral(chr_id) + "'";

            // 更新主表
            dao.executeBySql(sSql_main);

            // Details are rebuilt with the same delete and insert set as in Add, so any detail
            // missing from detailData is removed.
            String[] sSql = getDetailSql(chr_id, detailData);

            for (int i = 0; i < sSql.length; i++) {
                System.out.println(sSql[i]);
                if (sSql[i] != null && !sSql[i].equals(""))
                    dao.executeBySql(sSql[i]);
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs the DELETE workflow step, then removes the header's detail rows and last the header row
     * itself, so details are deleted before their header.
     */
    public void Del(XMLData mainData) throws Exception {
        String chr_id = (String) mainData.get("chr_id");
        String en_id = (String) mainData.get("en_id");
        String MoudleID = (String) mainData.get("ModuleID");

        try {
            UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "DELETE",
                    "UNTAX_INCOMEPLAN", chr_id, en_id, "删除");

            String sSql = " delete untax_incomeplandetail where main_id='" + escapeLiteral(chr_id)
                    + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);

            sSql = " delete untax_incomeplan where chr_id='" + escapeLiteral(chr_id) + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * 审核
     */
    public void Audited(XMLData mainData) throws Exception {
        // 先执行工作流,然后更新收入计划主表
        String chr_id = (String) mainData.get("chr_id");
        String en_id = (String) mainData.get("en_id");
        String MoudleID = (String) mainData.get("ModuleID");

        // Only isEnd is changed here, taken from the workflow's answer to the NEXT step; the other
        // header columns stay untouched.
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "NEXT",
                "UNTAX_INCOMEPLAN", chr_id, en_id, "审核");
        String sIsEnd = (String) xmlRtn.get("ISEND");

        String sSql_main = " update UNTAX_INCOMEPLAN set  isEnd='"
                + sIsEnd + "' "
                + " where chr_id ='" + escapeLiteral(chr_id) + "'";

        dao.executeBySql(sSql_main);
    }

    /**
     * 退回
     */
    public void Back(XMLData mainData) throws Exception {
        String chr_id = (String) mainData.get("chr_id");
        String en_id = (String) mainData.get("en_id");
        String MoudleID = (String) mainData.get("ModuleID");

        // Same as Audited but with the BACK step, so isEnd reflects the state the workflow reports
        // after sending the plan back.
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "BACK",
                "UNTAX_INCOMEPLAN", chr_id, en_id, "退回");
        String sIsEnd = (String) xmlRtn.get("ISEND");

        String sSql_main = " update UNTAX_INCOMEPLAN set  isEnd='"
                + sIsEnd + "' "
                + " where chr_id ='" + escapeLiteral(chr_id) + "'";
        dao.executeBySql(sSql_main);
    }

    /**
     * Only the module id is used; the task data comes entirely from UnTaxWorkFlow.
     */
    public XMLData getTask(XMLData mainData) throws Exception {
        String MoudleID = (String) mainData.get("ModuleID");
        return UnTaxWorkFlow.getTask(MoudleID);
    }

    public void unAudited(XMLData mainData) throws Exception {
        String chr_id = (String) mainData.get("chr_id");
        String MoudleID = (String) mainData.get("ModuleID");
        // The RECALL step is called with a null en_id, and as in Audited only isEnd is updated
        // afterwards.
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "RECALL",
                "UNTAX_INCOMEPLAN", chr_id, null, "退回");
        String sIsEnd = (String) xmlRtn.get("ISEND");

        String sSql_main = " update UNTAX_INCOMEPLAN set  isEnd='"
                + sIsEnd + "' "
                + " where chr_id ='" + escapeLiteral(chr_id) + "'";
        dao.executeBySql(sSql_main);
    }

    /**
     * Returns the session user id, or an empty string if reading the session throws.
     */
    public String getUserID() throws Exception {
        String str_en = "";
        try {
            str_en = SessionUtil.getUserInfoContext().getUserID();
            return str_en;
        } catch (Exception err) {
            System.out.println(err.toString());
            return str_en;
        }
    }
}
