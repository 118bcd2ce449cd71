/*
 * Approves the voucher rows selected in the panel's first operation table. A PAMessageBox titled
 * "审核确认" lists the selection, and only when it reports a positive answer are the raw selected rows
 * passed to doCheckPayIncomeVoucher with the label "审核通过" and the panel's user. The success dialog
 * depends only on the call not throwing. A CenterPayException propagates and leaves the table as
 * it was. The business object is looked up from BusinessFactory once per action instance and
 * cached in the field.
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
 * 审核
 * 
 */
public class PAIncomeVoucherCheckAction extends CommonAction {

	private static final long serialVersionUID = 8488971078443935278L;

	/**
	 * Lazily filled on the first run and reused on later runs.
	 */
	IPayIncomeBusiness payIncomeBusiness;

	public PAIncomeVoucherCheckAction() {
		super();
	}

	public PAIncomeVoucherCheckAction(String actionName, Icon icon) {
		super(actionName, icon);
	}

	public PAIncomeVoucherCheckAction(FModulePanel modulePanel) {
		super(modulePanel);
	}

	public PAIncomeVoucherCheckAction(DisplayPanel displayPanel) {
		super(displayPanel);
	}

	public PAIncomeVoucherCheckAction(FModulePanel modulePanel, String actionName) {
		super(modulePanel, actionName);
	}

	public PAIncomeVoucherCheckAction(FModulePanel modulePanel,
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
			PAMessageBox pab = new PAMessageBox(Global.mainFrame, "审核确认",
					selectedList);
			// The box receives the selected rows themselves, and its answer is read through
			// isValue right after show.
			pab.show();
			if (pab.isValue()) {
				try {
					try {
						payIncomeBusiness.doCheckPayIncomeVoucher(selectedList,
								"审核通过", getPanel().getUser());
						// The business method's result is not inspected, so any normal return
						// counts as success.
						PlatformTools.showSuccessDialog("审核成功!");
					} catch (CenterPayException ee) {
						throw ee;
					}
				}  finally {
				}
				// Runs only after a confirmed, non-throwing check, and refreshes the current page.
				getPanel().onJumpCurrentPage();
			}
		} else {
			PlatformTools.showFailDialog("请先选择要审核的信息！");
		}
	}

}
