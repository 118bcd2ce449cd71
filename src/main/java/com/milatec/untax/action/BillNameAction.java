/*
 * Handles the bill-style module's toolbar commands against UI_BillName_Main, choosing the command
 * from the DoMethod parameter. Add and update open UI_BillName_Edit. Delete removes checked rows
 * through billNameBean after a usage check on each row. Find copies three query controls into the
 * panel's filter fields, reloads the table and moves the pager to page 1. Exceptions are printed,
 * and only deleteData also shows a message box when it fails.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billbaseinfo.ui.UI_BillName_Edit;
import com.milatec.untax.billbaseinfo.ui.UI_BillName_Main;
import com.milatec.untax.util.ShowMessage;

import java.awt.event.ActionEvent;
import java.util.List;

public class BillNameAction extends CommonAction {
	private String DoMethod;
	private FListPanel parentTable;
	/**
	 * Taken from getModulePanel when the action is built, and reassigned from the module panel on
	 * every event.
	 */
	private UI_BillName_Main bgMain = (UI_BillName_Main) getModulePanel();

	public void actionPerformed(ActionEvent event) {
		// Update is matched under the name updata; any other value does nothing.
		this.DoMethod = getParameter("DoMethod").toString();
		this.bgMain = ((UI_BillName_Main) getModulePanel());
		try {
			if (this.DoMethod.equals("add"))
				addData();
			else if (this.DoMethod.equals("del"))
				deleteData();
			else if (this.DoMethod.equals("find"))
				findData();
			else if (this.DoMethod.equals("updata"))
				updataData();
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	public void addData() {
		try {
			UI_BillName_Edit mBgADD = new UI_BillName_Edit(
					(UI_BillName_Main) getModulePanel(), this.DoMethod);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public void updataData() {
		// The selection is read once to count it and again to get the row; exactly one row is
		// required.
		int row = this.bgMain.lTable.getSelectedDataByCheckBox().size();
		if (row == 1) {
			List billData = this.bgMain.lTable.getSelectedDataByCheckBox();
			XMLData xmlData = (XMLData) billData.get(0);

			String chr_id = xmlData.get("cchrid").toString();
			try {
				// When judgeBillToChange returns false, a notice is shown, and a result of 1 opens
				// the dialog in manage mode instead of this command's mode.
				if (this.bgMain.billNameBean.judgeBillToChange(chr_id)) {
					UI_BillName_Edit mBgEdit = new UI_BillName_Edit(
							(UI_BillName_Main) getModulePanel(), this.DoMethod);
				} else {
					MessageBox msg = new MessageBox("当前票据样式不能修改！", 2, 1);
					msg.setVisible(true);
					if (msg.result == 1)
						new UI_BillName_Edit(
								(UI_BillName_Main) getModulePanel(), "manage");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	public void deleteData() {
		try {
			this.parentTable = ((UI_BillName_Main) getModulePanel()).lTable;

			// Any answer other than 1 cancels before any row is read.
			int rt = ShowMessage.showMessageBoxCanel("billname", "del");
			if (rt != 1) {
				return;
			}

			List billData = this.parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if ((billData != null) && (billData.size() > 0)) {
				// Each row is deleted right after its own check. A style in use on a later row
				// stops the loop with earlier rows already deleted; the table is refreshed first.
				for (int i = 0; i < billData.size(); i++) {
					retData = (XMLData) billData.get(i);
					// Usage is looked up by the row's chr_id before that row is deleted.
					if (this.bgMain.billNameBean.findBillTypeIsUsed(retData.get(
							"chr_id").toString())) {
						MessageBox msgBox = new MessageBox("当前票据样式已经被使用不能删除！",
								1, 1);
						msgBox.show();
						this.bgMain.setTableData(this.bgMain.pageIndex,
								this.bgMain.pageRows, "", "", "");
						return;
					}
					this.bgMain.billNameBean.deleteByName(retData);
				}
			}

			this.bgMain.setTableData(this.bgMain.pageIndex,
					this.bgMain.pageRows, "", "", "");

		} catch (Exception er) {
			er.printStackTrace();
			// A fixed failure message is shown, then the reload runs in its own try so that a
			// second failure is only printed.
			MessageBox errBox = new MessageBox("删除票据样式失败！", 1, 1);
			errBox.show();
			try {
				this.bgMain.setTableData(this.bgMain.pageIndex,
						this.bgMain.pageRows, "", "", "");
			} catch (Exception refreshEr) {
				refreshEr.printStackTrace();
			}
		}
	}

	public void findData() {
		try {
			// Each query value falls back to an empty string when null, so setTableData always
			// receives non-null filters.
			if (((FTreeAssistInput) this.bgMain.qTable
					.getSubControl("pjys_ysmc")).getValue() != null) {
				this.bgMain.str_BillName = ((FTreeAssistInput) this.bgMain.qTable
						.getSubControl("pjys_ysmc")).getValue().toString();
			} else {
				this.bgMain.str_BillName = "";
			}

			if (((FTreeAssistInput) this.bgMain.qTable
					.getSubControl("pjys_pjzl")).getValue() != null) {
				this.bgMain.str_BillKind = ((FTreeAssistInput) this.bgMain.qTable
						.getSubControl("pjys_pjzl")).getValue().toString();
			} else {
				this.bgMain.str_BillKind = "";
			}

			if (((FComboBox) this.bgMain.qTable.getSubControl("pjys_syfs"))
					.getValue() != null) {
				this.bgMain.str_BillUse = ((FComboBox) this.bgMain.qTable
						.getSubControl("pjys_syfs")).getValue().toString();
			} else {
				this.bgMain.str_BillUse = "";
			}
			((UI_BillName_Main) getModulePanel()).setTableData(
					this.bgMain.pageIndex, this.bgMain.pageRows,
					this.bgMain.str_BillName, this.bgMain.str_BillKind,
					this.bgMain.str_BillUse);

			((UI_BillName_Main) getModulePanel()).pageRoller.onJump(1);
		} catch (Exception er) {
			er.printStackTrace();
		}
	}
}
