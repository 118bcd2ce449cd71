/*
 * Provides static helpers around the "sys.workFlowService" server bean, always acting for the role
 * held in the current session. The DoWorkFlowSimply overloads run one workflow action on a single
 * record. They return the record's RCID and ISEND, which is "1" if the workflow has ended.
 * doWorkFlowBatch runs one action over many records. getSqlWhere and getTaskWithRightBySql ask the
 * service for an SQL condition that limits a table to the role's tasks in a given status. The
 * status "000" is expanded to a fixed list of seven status codes. getTask counts the tasks in each
 * status for a module.
 */
package com.milatec.untax.util;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;

import java.util.ArrayList;
import java.util.List;

public class UnTaxWorkFlow {

    /**
     * 功能：执行工作流
     * @param MoudleID 模块代码
     * @param ActionTypeid 工作流操作 动作编码
     * @param TableName 表名  table_name、TABLE_INFO
     * @param CurChr_ID 业务ID
     * @param EN_ID 未用
     * @param OperationRemark 备注
     * @return RCID、ISEND
     */
    public static XMLData DoWorkFlowSimply(String MoudleID, String ActionTypeid, String TableName, String CurChr_ID, String EN_ID, String OperationRemark) throws Exception {
        boolean bBuildRCID = false;//生成RICD
        FVoucherDTO dtoTmp = new FVoucherDTO();
        dtoTmp.setVou_id(CurChr_ID);
        if (EN_ID == null) bBuildRCID = false;
        dtoTmp.setEn_id(null);

        List list = new ArrayList();
        list.add(dtoTmp);

        IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
        // The single DTO goes in as a one-element list, and the upper-cased table name fills both
        // table arguments. The returned list is expected to hold the processed DTO at index 0.
        list = workFlow.doBatchAllProcessReturnObj(MoudleID,
                                                   SessionUtil.getUserInfoContext().
                                                   getRoleID(),
                                                   ActionTypeid,
                                                   OperationRemark,
                DateTimeUtils.getNowStrDate(),
                                                   "",
                                                   TableName.toUpperCase(),
                                                   TableName.toUpperCase(),
                                                   list, false, false, bBuildRCID);
        System.out.println("list--->" + list.get(0));
        // The RCID comes from the DTO returned by the service, not from the one that was sent in.
        dtoTmp = (FVoucherDTO) list.get(0);
        String sIsEnd = "0";
        // For BACK, DELETE or DISCARD, the end state is not queried and ISEND stays "0". For
        // example, ActionTypeid "BACK" always yields ISEND "0".
        if (!ActionTypeid.equals("BACK") &&
            !ActionTypeid.equals("DELETE") &&
            !ActionTypeid.equals("DISCARD")) {
            // The service is asked whether this record's workflow has finished in the upper-cased
            // table, and the answer is mapped to "1" or "0".
            sIsEnd = (workFlow.isEnd(TableName.toUpperCase(), CurChr_ID) ? "1" : "0");
        }
        System.out.println("bEnd----->" + sIsEnd);

        XMLData xmlRtn = new XMLData();
        xmlRtn.put("RCID", dtoTmp.getRcid());
        xmlRtn.put("ISEND", sIsEnd);
        return xmlRtn;
    }

    /**
     * 工作流方法
     * @param MoudleID 模块ID
     * @param ActionTypeid 业务类型、动作
     * @param table_Info 工作流日志表
     * @param table_Single 业务表名
     * @param CurChr_ID 业务唯一标识
     * @param EN_ID 未用
     * @param OperationRemark 备注
     * @return RCID、ISEND
     */
    public static XMLData DoWorkFlowSimply(String MoudleID, String ActionTypeid, String table_Info, String table_Single, String CurChr_ID, String EN_ID, String OperationRemark) throws Exception {
        boolean bBuildRCID = false;//生成RICD
        FVoucherDTO dtoTmp = new FVoucherDTO();
        dtoTmp.setVou_id(CurChr_ID);
        if (EN_ID == null) bBuildRCID = false;
        dtoTmp.setEn_id(null);

        List list = new ArrayList();
        list.add(dtoTmp);

        IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
        // Unlike the other overload, the business table and the log table are passed separately,
        // both upper-cased, with table_Single first.
        list = workFlow.doBatchAllProcessReturnObj(MoudleID,
                                                   SessionUtil.getUserInfoContext().
                                                   getRoleID(),
                                                   ActionTypeid,
                                                   OperationRemark,
                DateTimeUtils.getNowStrDate(),
                                                   "",
                                                   table_Single.toUpperCase(),
                                                   table_Info.toUpperCase(),
                                                   list, false, false, bBuildRCID);
        System.out.println("list--->" + list.get(0));
        dtoTmp = (FVoucherDTO) list.get(0);
        String sIsEnd = "0";
        if (!ActionTypeid.equals("BACK") &&
            !ActionTypeid.equals("DELETE") &&
            !ActionTypeid.equals("DISCARD")) {
            // The end state is checked against the table_Info table, not the business table.
            sIsEnd = (workFlow.isEnd(table_Info.toUpperCase(), CurChr_ID) ? "1" : "0");
        }
        System.out.println("bEnd----->" + sIsEnd);

        XMLData xmlRtn = new XMLData();
        xmlRtn.put("RCID", dtoTmp.getRcid());
        xmlRtn.put("ISEND", sIsEnd);
        return xmlRtn;
    }

    /**
     * 功能：返回看某个模块配出某个状态的条件sql
     * @param MoudleID 模块代码
     * @param Status 状态编号(001，002...)
     * @param TableName  表名  table_name、TABLE_INFO
     * @param TableID 对应表的ID(如YLB_ID)
     * @param AliasTable 别名
     * @return 某个模块的状态查询的条件
     */
    public static String getSqlWhere(String MoudleID, String Status, String TableName, String TableID, String AliasTable) throws Exception {
        // If the converted module code is empty, the method returns an empty condition without
        // calling the workflow service.
        if (Util.UIValueToDBValue(MoudleID, "").equals("")) return "";
        // Status must not be null. "000" means all seven listed codes joined by '|', and any other
        // value is passed through unchanged.
        if(Status.equals("000")) Status= "001|002|003|004|101|102|103";

        IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
        // The condition is built for the session role and for the optional alias passed in.
        String sWhere = workFlow.getTasksBySql(TableName, TableID, SessionUtil.
                getUserInfoContext().getRoleID(),
                                               MoudleID, Status, AliasTable);

        System.out.println("sTmpWhere-->" + sWhere);
        return sWhere;
    }

    /**
     * 取得某个模块的各种状态的数量
     * @param MoudleID 模块代码
     * @return 返回某个模块的各种状态的数量
     */
    public static XMLData getTask(String MoudleID) throws Exception {
        XMLData xmlTask = new XMLData();
        List rs = null;
        try {
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.
                                    getServerBean("sys.workFlowService");
            // 查出模块各状态的任务数量
            rs = workFlow.getModuleAllTasksStatInfo(SessionUtil.
                    getUserInfoContext().getUserID(),
                    SessionUtil.getUserInfoContext().getRoleID(), MoudleID);

            // A null result from the service leaves the map empty. Otherwise each row adds its
            // status code as a key with its task count as the value.
            for (int i = 0; rs != null && i < rs.size(); i++) {
                FWFLogDTO dto = (FWFLogDTO) rs.get(i);
                xmlTask.put(dto.getStatus_code(), dto.getNum());
            }
            return xmlTask;
        } catch (Exception e) {
            // The error is logged and then rethrown, so the caller still gets the failure.
            Log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * 功能：一次成批的走工作流
     * @param ModuleId 模块代码
     * @param ActionTypeid 工作流操作 动作编码
     * @param TableName 表名  table_name、TABLE_INFO
     * @param CHR_IDFieldName 业务ID
     * @param EN_IDFieldName 未用
     * @param OperationRemark 备注
     * @param DataList 需要执行工作流的dto集
     * @return ISEND 最后一条业务是否已结束
     */
    public static XMLData doWorkFlowBatch(String ModuleId, String ActionTypeid, String TableName
                                          , String CHR_IDFieldName, String EN_IDFieldName, String OperationRemark
                                          , List DataList)throws Exception
    {
        List dtoList = new ArrayList();
        String CurChr_ID = "";
        if(DataList != null && DataList.size() > 0)
        {
            // Each row must be an XMLData that holds a value under CHR_IDFieldName, or toString()
            // throws. CurChr_ID ends up holding the id of the last row.
            for(int i = 0; i < DataList.size(); i++)
            {
                FVoucherDTO dto = new FVoucherDTO();
                XMLData data = (XMLData) DataList.get(i);
                CurChr_ID = data.get(CHR_IDFieldName).toString();
                dto.setVou_id(CurChr_ID);
                dto.setEn_id(null);
                dtoList.add(dto);
            }
        }

      IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.
              getServerBean("sys.workFlowService");
      // The table name is passed as given, not upper-cased. The returned list is ignored, so the
      // batch result has no RCID. An empty or null DataList sends an empty list.
      workFlow.doBatchAllProcessReturnObj(ModuleId,
                                                 SessionUtil.getUserInfoContext().
                                                 getRoleID(),
                                                 ActionTypeid,
                                                 OperationRemark,
              DateTimeUtils.getNowStrDate(),
                                                 "",
                                                 TableName,
                                                 TableName,
                                                 dtoList, false, false, false);
        String sIsEnd = "0";
      if (!ActionTypeid.equals("BACK") &&
          !ActionTypeid.equals("DELETE") &&
          !ActionTypeid.equals("DISCARD")) {
          // The end state is checked only for the last record's id. If DataList was empty, the
          // check is made with an empty id.
          sIsEnd = (workFlow.isEnd(TableName.toUpperCase(), CurChr_ID) ? "1" : "0");
      }

      XMLData xmlRtn = new XMLData();
      xmlRtn.put("ISEND", sIsEnd);
      return xmlRtn;
    }

    /**
     * 带权限的工作流
     * @param moduleId 模块代码
     * @param status 状态 如：单据状态、000等，到底是什么状态由这个字段来定
     * @param statusAll 下拉选项对应的状态集合，例如："-1","000"
     * @param tableName 表名 table_name、TABLE_INFO
     * @param tableId 表的主键如:ID
     * @param tableOthName 别名（可为null）
     * @return 返回带权限的工作流SQL
     */
    public static String getTaskWithRightBySql(String moduleId,
                                               String status,
                                               String[] statusAll,
                                               String tableName,
                                               String tableId,
                                               String tableOthName) throws Exception {
        String  sql = "";
        try {
            String Status = ""; //单据状态
            // A null status throws here. The catch below logs the error and rethrows it.
            if (status.equals("000")) {
                Status = "001|002|003|004|101|102|103";
            }else{
                Status = status;
            }

            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
            // The role comes from the session. tableOthName may be null, in which case the service
            // builds the condition without an alias.
            sql = workFlow.getTasksBySql(tableName, tableId, SessionUtil.getUserInfoContext().getRoleID(),
                    moduleId, Status, tableOthName);
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw e;
        }
        return sql;
    }
}
