/*
 * Opens the transfer payment entry dialog from a PATransferPayInputPanel. The panel's query panel
 * is turned into a where clause through getWhere, and that clause is passed to the dialog
 * constructor together with the main frame, the panel and this action. Construction errors,
 * including a panel of another type failing the cast, are printed and rethrown as a ViewException.
 * The cursor is restored in finally.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.util.Global;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.exception.ViewException;
import com.milatec.untax.incomepay.common.ui.PATransferPayInputDialog;
import com.milatec.untax.incomepay.ui.PATransferPayInputPanel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

/**
 * 数据录入
 * 
 */
public class PATransferPayInputAction extends CommonAction {

	private static final long serialVersionUID = 230063786294895679L;


	public void realActionPerform(ActionEvent e){
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			PATransferPayInputPanel panel=(PATransferPayInputPanel)getPanel();
			// The dialog is only constructed here, and it also receives this action as its last
			// argument.
			new PATransferPayInputDialog(Global.mainFrame, getPanel().getWhere(panel.getQueryPanel()), getPanel(), this);			
		} catch (Exception ex) {
            ex.printStackTrace();
            throw new ViewException("初始化录入界面错误");
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
	}
}
