/*
 * Opens the income payment entry dialog in edit mode for the table's current row. The row is
 * copied into a PayIncomeVoucherBillDTO through PlatformTools.populate, and the DTO is passed to
 * the dialog's three-argument constructor. Errors are printed and wrapped in a ViewException, and
 * the cursor is restored in finally.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.exception.ViewException;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.ui.PANormalIncomePayInputDialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

/**
 * 修改
 * 
 *  
 */
public class PANormalIncomePayModifyAction extends CommonAction {

	public PANormalIncomePayModifyAction() {
		super();
	}

	public void realActionPerform(ActionEvent e) {
		Global.mainFrame.setCursor(Cursor.WAIT_CURSOR);
		try {		 
			XMLData data = getPanel().getOperationTable()[0].getCurrentRow();
			PayIncomeVoucherBillDTO billDto = new PayIncomeVoucherBillDTO();
			// The copy happens before the null check, so populate is called even when no row is
			// current.
			PlatformTools.populate(billDto, data);
			if (data == null) {
				PlatformTools.showFailDialog("请选择要修改的信息！");
				// Returning here still runs the finally block, so the cursor is reset.
				return;
			} else {				
				new PANormalIncomePayInputDialog(Global.mainFrame, getPanel(), billDto)
						.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, including one from populate, surfaces as this ViewException.
			throw new ViewException("初始化录入界面错误");
		} finally {
			Global.mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
		}

	}
}
