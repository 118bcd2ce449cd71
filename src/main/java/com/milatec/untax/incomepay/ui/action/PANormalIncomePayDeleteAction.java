/*
 * Deletes the selected voucher rows after the user confirms a box that states how many rows are
 * selected. Unlike the raw-row delete, each XMLData row is copied into a PayIncomeVoucherBillDTO
 * before deletePayIncomeVoucher is called with the panel's user. The call runs under a wait cursor
 * that the finally block restores. The table then reloads its current page.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.centerpay.exception.CenterPayException;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除
 * 
 *  
 */
public class PANormalIncomePayDeleteAction extends CommonAction {
	IPayIncomeBusiness payIncomeBusiness;

	public void realActionPerform(ActionEvent e) {
		if (payIncomeBusiness == null) {
			payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
		}
		List selectedList = getPanel().getOperationTable()[0].getSelectedData();
		if (selectedList != null && selectedList.size() > 0) {
			// The list is created before the confirmation, so a cancelled run simply discards it.
			List list = new ArrayList(selectedList.size());
			MessageBox box = new MessageBox("确定要将选中的" + selectedList.size()
					+ "条数据删除吗？", 2, 3);
			box.setVisible(true);
			// Only a result of 1 continues, and any other answer returns before any DTO is built.
			if (1 != box.getResult()) {
				return;
			}
			int size = selectedList.size();
			for (int i = 0; i < size; i++) {
				XMLData xml = (XMLData) selectedList.get(i);
				PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
				// copy fills the DTO from the XMLData row, and the DTO, not the row, is what gets
				// sent.
				dto.copy(xml);
				list.add(dto);
			}
			try {
				Global.mainFrame.setCursor(Cursor.WAIT_CURSOR);
				if (payIncomeBusiness.deletePayIncomeVoucher(list, getPanel()
						.getUser())) {
					PlatformTools.showSuccessDialog("已删除！");

				} else {
					PlatformTools.showFailDialog("操作失败！");
				}
			} catch (CenterPayException ee) {
				// A CenterPayException passes through after the cursor reset and skips the page
				// reload.
				throw ee;
			} finally {
				Global.mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
			}
			// Reloaded after both a true and a false result, as long as nothing was thrown.
			getPanel().onJumpCurrentPage();
		} else {
			PlatformTools.showFailDialog("请选择要删除的信息！");
		}

	}
}
