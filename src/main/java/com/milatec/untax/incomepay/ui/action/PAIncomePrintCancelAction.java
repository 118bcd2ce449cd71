/*
 * Cancels the print record of the selected payment vouchers. It copies every selected row into a
 * DTO and passes them all to the business service in one call, with a wait cursor shown during the
 * call. It reports success or failure and then reloads the current page.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.control.table.FTable;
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

public class PAIncomePrintCancelAction extends CommonAction {

    private static final long serialVersionUID = -6040671458510513153L;

    IPayIncomeBusiness payIncomeBusiness;

    private FTable table;
    public PAIncomePrintCancelAction() {
    }

    public PAIncomePrintCancelAction(DisplayPanel panel) {
        super(panel);
    }

    @Override
    public void realActionPerform(ActionEvent e) {

    	table = this.getPanel().getOperationTable()[0];
        payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();

        List list = table.getSelectedData();

        if (list == null || list.size() <= 0) {
            PlatformTools.showFailDialog("请选择要撤销的打印信息！");
            return;
        }
        // Unlike printing, any number of rows may be selected here, and none is checked before the
        // call.
        List list1 = new ArrayList(list.size());
        for(int i = 0; i<list.size();i++){
        	XMLData xml = (XMLData) list.get(i);
        	PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
        	dto.copy(xml);
        	list1.add(dto);
        }
        boolean b = false;

        try {
            Global.mainFrame.setCursor(Cursor.WAIT_CURSOR);
            // Passes 0 as the last argument, where printing passes 1.
            b = payIncomeBusiness.doCancelPrintPayIncomeVoucherBill(list1,this.getPanel().getUser(),0);
            if (b) {
                PlatformTools.showSuccessDialog("撤销打印成功！");
            } else {
                PlatformTools.showFailDialog("撤销打印失败！");
            }

        } catch (CenterPayException ee) {
            // A rethrown CenterPayException skips the page reload below, though the finally block
            // still restores the cursor.
            throw ee;
        } finally {
            Global.mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
        }
        this.getPanel().onJumpCurrentPage();
    }
}
