package com.milatec.pf.workflow.interfaces;

import java.util.List;

import com.milatec.pf.workflow.dto.FWFSqlDTO;

/**
 * Stand-in for the platform's workflow service (server bean sys.workFlowService); WorkFlowService
 * implements it.
 */
public interface IWorkFlowNew {

	/**
	 * Moves each record of vouchers (FVoucherDTO, vou_id = record id) by the action
	 * (INPUT, EDIT, NEXT, BACK, RECALL, DISCARD, DELETE); returns vouchers.
	 */
	List doBatchAllProcessReturnObj(String moduleId, String roleId, String actionTypeCode, String operationName,
			String operationDate, String remark, String tableName, String tableNameList, List vouchers,
			boolean sendMessage, boolean checkRight, boolean buildRcid) throws Exception;

	/** Whether the record has reached the end of its flow. */
	boolean isEnd(String tableName, String entityId) throws Exception;

	/** The condition (" and ...") that keeps the records in the statuses (codes joined by |). */
	String getTasksBySql(String tableName, String tableId, String roleId, String moduleId, String status,
			String alias) throws Exception;

	/** For each status, how many records of the module are in it (FWFLogDTO). */
	List getModuleAllTasksStatInfo(String userId, String roleId, String moduleId) throws Exception;

	/** The same condition as getTasksBySql, for a query whose records' id column is id. */
	FWFSqlDTO getTasksWithRightBySqlByJoin(String userId, String roleId, String moduleId, String status,
			String joinAlias) throws Exception;
}
