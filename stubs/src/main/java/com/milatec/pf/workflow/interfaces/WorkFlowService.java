package com.milatec.pf.workflow.interfaces;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.milatec.pf.framework.desktop.MenuFile;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.dto.FWFSqlDTO;

/**
 * Stand-in for the platform's workflow engine (sys.workFlowService): a plain flow of as many
 * forward steps as the module's entry in the menu file states (steps, 1 unless given). A record
 * (entity_id) in progress has a row in sys_wf_current_tasks with the steps it has taken (step_no),
 * an ended one a row in sys_wf_end_tasks, with its status:
 * <ul>
 * <li>001 to do: after INPUT (step 0), EDIT of a new record, a NEXT before the last step, RECALL
 * (one step back);</li>
 * <li>002 done (the end of the flow): after the NEXT of the module's last step;</li>
 * <li>004 returned: after BACK (one step back) of a record in progress;</li>
 * <li>103 discarded (ended): after DISCARD.</li>
 * </ul>
 * DELETE takes the record out of the flow; EDIT (and any other action) keeps its status and step.
 * A record belongs to the module of its task (module_id): a module lists and moves only the records
 * of the modules of its flow (menu file: flow, the module's own id unless given); only INPUT takes a
 * record of another flow over. A NEXT or BACK on an ended record (done or discarded) is refused:
 * RECALL takes an ended record back.
 */
public class WorkFlowService implements IWorkFlowNew {

	public static final String TODO = "001", DONE = "002", RETURNED = "004", DISCARDED = "103";

	private GeneralDAO dao = new GeneralDAO();

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public List doBatchAllProcessReturnObj(String moduleId, String roleId, String actionTypeCode, String operationName,
			String operationDate, String remark, String tableName, String tableNameList, List vouchers,
			boolean sendMessage, boolean checkRight, boolean buildRcid) throws Exception {
		MenuFile.Module module = MenuFile.findModule(moduleId);
		int steps = module == null ? 1 : module.steps;
		for (int i = 0; vouchers != null && i < vouchers.size(); i++) {
			String id = ((FVoucherDTO) vouchers.get(i)).getVou_id();
			List owner = dao.findBySql("select module_id from sys_wf_current_tasks where entity_id = ? union all"
					+ " select module_id from sys_wf_end_tasks where entity_id = ?", new Object[] { id, id });
			if (!owner.isEmpty() && !"INPUT".equals(actionTypeCode)
					&& !flow(moduleId).contains(((XMLData) owner.get(0)).get("module_id")))
				throw new Exception("record " + id + " is not in the workflow of module " + moduleId);
			// no element combination is built: a voucher without one comes back with an empty rcid
			if (((FVoucherDTO) vouchers.get(i)).getRcid() == null)
				((FVoucherDTO) vouchers.get(i)).setRcid("");
			String[] task = { moduleId, tableName, actionTypeCode, operationName, roleId, remark };
			if (("NEXT".equals(actionTypeCode) || "BACK".equals(actionTypeCode)) && ended(id))
				throw new Exception("record " + id + " has ended its workflow in module " + moduleId);
			if ("INPUT".equals(actionTypeCode)) {
				move(id, "sys_wf_current_tasks", TODO, 0, task);
			} else if ("NEXT".equals(actionTypeCode)) {
				int step = Math.min(step(id, steps) + 1, steps);
				move(id, step == steps ? "sys_wf_end_tasks" : "sys_wf_current_tasks", step == steps ? DONE : TODO, step, task);
			} else if ("BACK".equals(actionTypeCode)) {
				move(id, "sys_wf_current_tasks", RETURNED, Math.max(step(id, steps) - 1, 0), task);
			} else if ("RECALL".equals(actionTypeCode)) {
				move(id, "sys_wf_current_tasks", TODO, Math.max(step(id, steps) - 1, 0), task);
			} else if ("DISCARD".equals(actionTypeCode)) {
				move(id, "sys_wf_end_tasks", DISCARDED, step(id, steps), task);
			} else if ("DELETE".equals(actionTypeCode)) {
				move(id, null, null, 0, task);
			} else if (status(id) == null) {
				move(id, "sys_wf_current_tasks", TODO, 0, task);
			} else {
				Object[] p = { moduleId, actionTypeCode, operationName, now(), id };
				String set = " set module_id = ?, action_type_code = ?, operation_name = ?, create_date = ? where entity_id = ?";
				dao.executeBySql("update sys_wf_current_tasks" + set, p);
				dao.executeBySql("update sys_wf_end_tasks" + set, p);
			}
		}
		return vouchers;
	}

	/** Takes the record out of both tables and, with a table, puts it there in the status at the step. */
	private void move(String entityId, String table, String status, int step, String[] task) {
		dao.executeBySql("delete from sys_wf_current_tasks where entity_id = ?", new Object[] { entityId });
		dao.executeBySql("delete from sys_wf_end_tasks where entity_id = ?", new Object[] { entityId });
		if (table == null)
			return;
		dao.executeBySql("insert into " + table + " (task_id, entity_id, module_id, table_name, status_code, action_type_code,"
				+ " operation_name, role_id, remark, create_user, create_date, step_no) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { UUIDRandom.generate(), entityId, task[0], task[1], status, task[2], task[3], task[4], task[5],
						SessionUtil.getUserInfoContext().getUserID(), now(), Integer.valueOf(step) });
	}

	/** The forward steps the record has taken: steps once its flow ended, 0 when it is not in the flow. */
	private int step(String entityId, int steps) {
		List rows = dao.findBySql("select step_no from sys_wf_current_tasks where entity_id = ?", new Object[] { entityId });
		if (!rows.isEmpty())
			return Integer.parseInt(String.valueOf(((XMLData) rows.get(0)).get("step_no")));
		return ended(entityId) ? steps : 0;
	}

	/** Whether the record's flow has ended (done or discarded). */
	private boolean ended(String entityId) {
		return !dao.findBySql("select 1 from sys_wf_end_tasks where entity_id = ?", new Object[] { entityId }).isEmpty();
	}

	/** The record's status, or null when it is not in the flow. */
	private String status(String entityId) {
		List rows = dao.findBySql("select status_code from sys_wf_current_tasks where entity_id = ? union all"
				+ " select status_code from sys_wf_end_tasks where entity_id = ?", new Object[] { entityId, entityId });
		return rows.isEmpty() ? null : (String) ((XMLData) rows.get(0)).get("status_code");
	}

	public boolean isEnd(String tableName, String entityId) throws Exception {
		return DONE.equals(status(entityId));
	}

	public String getTasksBySql(String tableName, String tableId, String roleId, String moduleId, String status,
			String alias) throws Exception {
		String column = alias == null || alias.trim().length() == 0 ? tableId : alias.trim() + "." + tableId;
		StringBuffer codes = new StringBuffer();
		String[] s = status == null ? new String[0] : status.split("\\|");
		for (int i = 0; i < s.length; i++)
			codes.append(i == 0 ? "'" : ", '").append(s[i].trim().replace("'", "''")).append("'");
		if (codes.length() == 0)
			codes.append("null");
		StringBuffer modules = new StringBuffer();
		List flow = flow(moduleId);
		for (int i = 0; i < flow.size(); i++)
			modules.append(i == 0 ? "'" : ", '").append(String.valueOf(flow.get(i)).replace("'", "''")).append("'");
		String module = "module_id in (" + modules + ") and status_code in (" + codes + ")";
		return " and " + column + " in (select entity_id from sys_wf_current_tasks where " + module
				+ " union select entity_id from sys_wf_end_tasks where " + module + ")";
	}

	public List getModuleAllTasksStatInfo(String userId, String roleId, String moduleId) throws Exception {
		List flow = flow(moduleId);
		String in = "module_id in (?" + ", ?".repeat(flow.size() - 1) + ")";
		List params = new ArrayList(flow);
		params.addAll(flow);
		List rows = dao.findBySql("select status_code, count(*) num from (select status_code from sys_wf_current_tasks"
				+ " where " + in + " union all select status_code from sys_wf_end_tasks where " + in + ") t"
				+ " group by status_code", params.toArray());
		List list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			XMLData row = (XMLData) rows.get(i);
			FWFLogDTO dto = new FWFLogDTO();
			dto.setStatus_code((String) row.get("status_code"));
			dto.setNum((String) row.get("num"));
			list.add(dto);
		}
		return list;
	}

	public FWFSqlDTO getTasksWithRightBySqlByJoin(String userId, String roleId, String moduleId, String status,
			String joinAlias) throws Exception {
		FWFSqlDTO dto = new FWFSqlDTO();
		dto.setWhere_clause(getTasksBySql(null, "id", roleId, moduleId, status, joinAlias));
		return dto;
	}

	/** The ids of the modules of moduleId's flow: the module the flow is named after and every module naming it. */
	private static List flow(String moduleId) {
		MenuFile.Module module = MenuFile.findModule(moduleId);
		List ids = new ArrayList();
		ids.add(module == null ? moduleId : module.flow);
		flow(MenuFile.getMenu(), ids);
		return ids;
	}

	private static void flow(MenuFile.Group group, List ids) {
		for (int i = 0; i < group.modules.size(); i++) {
			MenuFile.Module m = (MenuFile.Module) group.modules.get(i);
			if (m.flow.equals(ids.get(0)) && !ids.contains(m.id))
				ids.add(m.id);
		}
		for (int i = 0; i < group.groups.size(); i++)
			flow((MenuFile.Group) group.groups.get(i), ids);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
