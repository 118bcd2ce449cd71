/*
 * Withdraws the check on the voucher rows selected in the panel's first operation table. The user
 * first confirms in a PAMessageBox titled "撤销审核" that is given the selection. The raw selected
 * rows, not DTOs, are then passed to doSendbackPayIncomeVoucher with the same label and the
 * panel's user. Success is reported whenever that call returns without throwing. A
 * CenterPayException propagates to the caller and skips the page refresh. The business object is
 * fetched lazily on the first run and kept.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.Global;
import com.milatec.untax.centerpay.exception.CenterPayException;
import com.milatec.untax.centerpay.ui.PAMessageBox;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;

/**
 * 撤销审核
 * 
 */
public class PAIncomeVoucherCancelCheckAction extends CommonAction {
	 
	private static final long serialVersionUID = 1L;

	IPayIncomeBusiness payIncomeBusiness;

	public PAIncomeVoucherCancelCheckAction() {
		super();
	}

	public PAIncomeVoucherCancelCheckAction(String actionName, Icon icon) {
		super(actionName, icon);
	}

	public PAIncomeVoucherCancelCheckAction(FModulePanel modulePanel) {
		super(modulePanel);
	}

	public PAIncomeVoucherCancelCheckAction(DisplayPanel displayPanel) {
		super(displayPanel);
	}

	public PAIncomeVoucherCancelCheckAction(FModulePanel modulePanel,
			String actionName) {
		super(modulePanel, actionName);
	}

	public PAIncomeVoucherCancelCheckAction(FModulePanel modulePanel,
			String actionName, Icon icon) {
		super(modulePanel, actionName, icon);
	}

	public void realActionPerform(ActionEvent e) {
		if (payIncomeBusiness == null) {
			payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
		}
		List selectedList = getPanel().getOperationTable()[0]
				.getSelectedData();
		if (selectedList != null && selectedList.size() > 0) {
			PAMessageBox pab = new PAMessageBox(Global.mainFrame, "撤销审核",
					selectedList);
			// isValue is read as soon as show returns, so the choice made in the box decides
			// whether anything is sent.
			pab.show();
			// If the user declines, nothing is sent and the table is not refreshed.
			if (pab.isValue()) {
				try {
					try {
						payIncomeBusiness.doSendbackPayIncomeVoucher(
								selectedList, "撤销审核", getPanel()
										.getUser());
						// No return value is checked, so reaching this line is the only success
						// signal.
						PlatformTools.showSuccessDialog("撤销审核成功!");
					} catch (CenterPayException ee) {
						throw ee;
					}
				}  finally {
				}
				// Reloads the current page so the rows show their new state after the sendback.
				getPanel().onJumpCurrentPage();
			}
		} else {
			// Shown when the selection is null or empty, and no confirmation box is opened.
			PlatformTools.showFailDialog("请先选择要撤销的信息！");
		}
	}

}
