/*
 * Prints the certificate of the single row checked in a UI_BillReciveCetificate_Main panel. It
 * first asks BillReciveCetificate_Operation whether the record's en_id may still be managed. Null
 * optional text fields are then set to empty strings, and the list, the button names from BtnView
 * and a print value go to UI_BillReceiveCetificate_Print. Zero or several checked rows, or a
 * failed check, show a message instead.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.configure.EngineConfigurationService;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.billreceivebookmanage.ui.UI_BillReceiveCetificate_Print;
import com.milatec.untax.billreceivebookmanage.ui.UI_BillReciveCetificate_Main;

import java.awt.event.ActionEvent;
import java.util.List;

public class BillReceiveCetificatePrintAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	private EngineConfigurationService config = null;
	/**
	 * Created once per action object and reused for every canDoManage check.
	 */
	private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();
	
	public void actionPerformed(ActionEvent e) {
		String operation = this.getParameter("DoMethod").toString();
		// BtnView is read for every command but is split only for "cetificate"; a value such as
		// "a/b" becomes the array {"a", "b"}.
		String btnView = this.getParameter("BtnView").toString();
		if (operation.equals("cetificate")) {
			String[] btn = btnView.split("/");
			UI_BillReciveCetificate_Main bgMain = (UI_BillReciveCetificate_Main) this
					.getModulePanel();
			List list = bgMain.itemListPanel.getSelectedDataByCheckBox();
			if (list.size() == 1) {
				XMLData temp = null;
				temp = (XMLData) list.get(0);
				
				//判断领购证是否整改
				boolean jb = false;
				// If the check throws, jb stays false and nothing is printed; a false result shows
				// the rectified-or-annually-reviewed message instead.
				try {
					jb = op.canDoManage(temp.get("en_id").toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(jb){
				// Defaults to "1" and is replaced only by a non-null, non-empty print parameter,
				// so an empty string keeps the default.
				String print = "1";
				if (this.getParameter("print") != null && !this.getParameter("print").toString()
						.equals("")) {
					print = this.getParameter("print").toString();
				}
				// Each of these twelve fields is set to "" only when it is null, so values already
				// present reach the print window unchanged.
				if (temp.get("license_code") == null) {
					temp.put("license_code", "");
				}
				if (temp.get("org_code") == null) {
					temp.put("org_code", "");
				}
				if (temp.get("cbo_phone") == null) {
					temp.put("cbo_phone", "");
				}
				if (temp.get("budget_style") == null) {
					temp.put("budget_style", "");
				}
				if (temp.get("post_code") == null) {
					temp.put("post_code", "");
				}
				if (temp.get("en_address") == null) {
					temp.put("en_address", "");
				}
				if (temp.get("cfo_phone") == null) {
					temp.put("cfo_phone", "");
				}
				if (temp.get("cbo_name") == null) {
					temp.put("cbo_name", "");
				}
				if (temp.get("cfo_name") == null) {
					temp.put("cfo_name", "");
				}
				if (temp.get("ceo_name") == null) {
					temp.put("ceo_name", "");
				}
				if (temp.get("ceo_phone") == null) {
					temp.put("ceo_phone", "");
				}
				if (temp.get("charge_department") == null) {
					temp.put("charge_department", "");
				}
				// The record is taken out and put back, so the list still holds just the one
				// filled-in record.
				list.remove(0);
				list.add(temp);
				
				new UI_BillReceiveCetificate_Print(list,btn,print);
				}else{
					MessageBox mesg = new MessageBox(
					"领购证已被整改或年审不能进行此操作", 2,
					1);
					mesg.setVisible(true);
				}
			} else if (list.size() > 1) {
				MessageBox msg = new MessageBox(
						"一次只能打印一条领购证信息！", 2,
						1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox(
						"请选择所要打印的领购证！", 2,
						1);
				msg.setVisible(true);
			}
		}

	}
}
