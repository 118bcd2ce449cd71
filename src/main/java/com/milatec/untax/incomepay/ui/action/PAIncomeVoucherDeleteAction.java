/*
 * Deletes the voucher rows selected in the panel's first operation table after a confirmation box
 * that states how many rows are selected. The raw selected rows are passed to
 * deletePayIncomeVoucher with the panel's user. Its boolean result picks a success or failure
 * dialog, and the table then goes back to its first page.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.untax.centerpay.exception.CenterPayException;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * 删除
 * 
 */
public class PAIncomeVoucherDeleteAction extends CommonAction {
	IPayIncomeBusiness payIncomeBusiness;

	public void realActionPerform(ActionEvent e) {
		if (payIncomeBusiness == null) {
			payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
		}
		List selectedList = getPanel().getOperationTable()[0].getSelectedData();
		if (selectedList != null && selectedList.size() > 0) {
			MessageBox box = new com.milatec.pf.control.MessageBox("确定要将选中的"
					+ selectedList.size() + "条数据删除吗？",
					2,
					3);
			box.setVisible(true);
			// Any result other than 1 returns without deleting and without refreshing.
			if (1 != box
					.getResult()) {
				return;
			}
			try {
				try {
					if (payIncomeBusiness.
							deletePayIncomeVoucher(selectedList, getPanel()
									.getUser())) {
						PlatformTools.showSuccessDialog("你所选的数据删除成功！");
					} else {
						PlatformTools.showFailDialog("操作失败！");
					}
				} catch (CenterPayException ee) {
					// The exception is rethrown unchanged, so the jump to the first page is
					// skipped.
					throw ee;
				}
			} finally {

			}
			// The table returns to the first page, not the current one, after both a true and a
			// false result.
			getPanel().onJumpFirstPage();
		} else {
			PlatformTools.showFailDialog("请选择要删除的信息！");
		}
	}
}
