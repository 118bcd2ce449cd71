/*
 * Cancels the approval of the selected payment vouchers by passing them to the business service
 * with the label "撤销". It gets the service lazily the first time it runs and reuses it after that.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class PAIncomeVoucherBillCancelCheckAction extends CommonAction {

    private static final long serialVersionUID = 4831299106207726931L;

    private FTable topTable;

    IPayIncomeBusiness payIncomeBusiness;

    @Override
    public void realActionPerform(ActionEvent e) {
        if (payIncomeBusiness == null) {
            payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
        }

        topTable = this.getPanel().getOperationTable()[0];

        List list = topTable.getSelectedData();
        // An empty or null selection shows a warning and makes no service call.
        if (list == null || list.size() == 0) {
            PlatformTools.showWarningDialog("请选择需要撤销的数据！");
            return;
        }
        List billList = new ArrayList();
        for (int i = 0, n = list.size(); i < n; i++) {
            PayIncomeVoucherBillDTO billDto = new PayIncomeVoucherBillDTO();
            billDto.copy((XMLData) list.get(i));
            billList.add(billDto);
        }

        boolean b;
        try {
            b = payIncomeBusiness.doCancelCheckPayIncomeVoucherBill(billList, "撤销",
                    this.getPanel().getUser());
            // A false result shows no dialog at all.
            if (b) {
                PlatformTools.showSuccessDialog("撤销成功！");
            }
        } catch (Exception exc) {
            PlatformTools.showWarningDialog("");
        }

        this.getPanel().onJumpCurrentPage();
    }
}
