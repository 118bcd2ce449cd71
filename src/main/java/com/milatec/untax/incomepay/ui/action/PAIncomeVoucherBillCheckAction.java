/*
 * Sends the rows selected in the panel's first operation table to the pay-income business for
 * checking under the label "送审" and reports the outcome in a dialog. Each selected XMLData row is
 * copied into a new PayIncomeVoucherBillDTO. The business call returns a string shaped
 * "warning&flag": the part after the ampersand decides success, and a non-empty part before it is
 * shown as a warning. The business object is fetched from BusinessFactory on first use and kept in
 * the field, and the table is reloaded on its current page once the call returns normally.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.centerpay.exception.CenterPayException;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批
 * 
 */
public class PAIncomeVoucherBillCheckAction extends CommonAction {

	private static final long serialVersionUID = 1119993184690184249L;

	/**
	 * Null until the first action run, then reused by every later run of this instance.
	 */
	IPayIncomeBusiness payIncomeBusiness;

	public PAIncomeVoucherBillCheckAction() {
		super();
	}

	public PAIncomeVoucherBillCheckAction(DisplayPanel panel) {
		super(panel);
	}

	public void realActionPerform(ActionEvent e) {
		String warn = "";
		boolean success = false;
		if (payIncomeBusiness == null) {
			payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
		}
		List selectedList = getPanel().getOperationTable()[0]
				.getSelectedData();
		if (selectedList != null && selectedList.size() > 0) {
			List list = new ArrayList(selectedList.size());
			int size = selectedList.size();
			for (int i = 0; i < size; i++) {
				XMLData xml = (XMLData) selectedList.get(i);
				PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
				dto.copy(xml);
				list.add(dto);
			}
			try {
				// The wait cursor is reset in the finally block, so it is restored even when
				// CenterPayException propagates to the caller.
				Global.mainFrame.setCursor(Cursor.WAIT_CURSOR);
				warn = payIncomeBusiness.doCheckPayIncomeVoucherBill(list, "送审",
						getPanel().getUser());
				// Example: "&true" gives success with an empty warning, so only "操作成功！" is shown.
				// "x&true" shows the warning x. "x&false" parses to false and shows the failure
				// dialog.
				success = Boolean.valueOf(
						warn.substring(warn.indexOf("&") + 1, warn.length()))
						.booleanValue();
				if (success) {
					if (warn.substring(0, warn.indexOf("&")).equals("")) {
						PlatformTools.showSuccessDialog("操作成功！");
					} else {
						PlatformTools.showSuccessDialog("操作成功, 出现警告: "
								+ warn.substring(0, warn.indexOf("&")) + "！");
					}
				} else {
					PlatformTools.showFailDialog("操作失败！");
				}
			} catch (CenterPayException ee) {
				throw ee;
			} finally {
				Global.mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
			}
			// Reached only when no exception escaped, so a failed call leaves the table
			// unrefreshed.
			getPanel().onJumpCurrentPage();
		} else {
			// Covers both a null and an empty selection.
			PlatformTools.showFailDialog("请选择要操作的信息！");
		}
	}

}
