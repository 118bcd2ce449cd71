/*
 * Maps the DoMethod parameter to a handler on the module panel, which is cast to
 * BillReceiveProject. Add, delete, modify and audit are called directly, while unaudit, loss,
 * unloss, cancel and uncancel first ask the user to confirm. "adjustpos" also forwards a table
 * parameter, and "basic" opens a settings window. The tests are separate if statements, but the
 * command names differ, so at most one branch runs per event. "select" and unknown names do
 * nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.billreceivebookmanage.ui.BillReceiveProject;
import com.milatec.untax.billreceivebookmanage.ui.UI_BillReceiveCetificate_BasicSet;

import java.awt.event.ActionEvent;

public class BillReceiveCetificateAction extends CommonAction {
	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milatec.pf.framework.systemmanager.CommonAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String operation = this.getParameter("DoMethod").toString();
		// 添加
		if (operation.equalsIgnoreCase("add")) {
			((BillReceiveProject) this.getModulePanel()).doAdd();
		}
		// 删除
		if (operation.equalsIgnoreCase("delete")) {
			((BillReceiveProject) this.getModulePanel()).doDelete();
		}
		// 修改
		if (operation.equalsIgnoreCase("modify")) {
			((BillReceiveProject) this.getModulePanel()).doModify();
		}
		// 审核
		if (operation.equalsIgnoreCase("audit")) {
			((BillReceiveProject) this.getModulePanel()).doAudit();
		}
		// 取消审核
		if (operation.equalsIgnoreCase("unaudit")) {
			// The question is shown before the panel is touched. Any result other than 1 returns
			// without calling doUnAudit, and the same guard precedes loss, unloss, cancel and
			// uncancel below.
			MessageBox msg = new MessageBox("确定要撤销审核吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1) {
				return;
			}
			((BillReceiveProject) this.getModulePanel()).doUnAudit();
		}
		// 挂失
		if (operation.equalsIgnoreCase("loss")) {
			MessageBox msg = new MessageBox("确定要挂失吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1) {
				return;
			}
			((BillReceiveProject) this.getModulePanel()).doLoss();
		}
		// 取消挂失
		if (operation.equalsIgnoreCase("unloss")) {
			MessageBox msg = new MessageBox("确定要取消挂失吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1) {
				return;
			}
			((BillReceiveProject) this.getModulePanel()).doUnLoss();
		}
		// 作废
		if (operation.equalsIgnoreCase("cancel")) {
			MessageBox msg = new MessageBox("确定要作废吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1) {
				return;
			}
			((BillReceiveProject) this.getModulePanel()).doCancel();
		}
		// 取消作废
		if (operation.equalsIgnoreCase("uncancel")) {
			MessageBox msg = new MessageBox("确定要取消作废吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1) {
				return;
			}
			((BillReceiveProject) this.getModulePanel()).doUnCancel();
		}
		// 查询
		if (operation.equalsIgnoreCase("select")) {
		}
		
		if (operation.equalsIgnoreCase("adjustpos")) {
			// The table name comes from this action's own parameters and is passed on unchanged to
			// doAdjustPostion.
			String table = this.getParameter("table").toString();
			((BillReceiveProject) this.getModulePanel()).doAdjustPostion(table);
		}
		if(operation.equalsIgnoreCase("basic")){
			// No reference to the new window is kept here.
			new UI_BillReceiveCetificate_BasicSet();
		}

	}

}
