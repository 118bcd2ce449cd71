/*
 * Prints one selected payment voucher through CommonPrintDialog and then records the print with
 * the business service. Each row is copied into a DTO stamped with today's date and the current
 * user's id, and the record is written only when the dialog result is 1.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.ui.CommonPrintDialog;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PAIncomePrintAction extends CommonAction {

    private static final long serialVersionUID = -6040671458510513153L;

    IPayIncomeBusiness payIncomeBusiness;
    HashMap map = new HashMap();

    private FTable table;

    public PAIncomePrintAction() {
    }

    public PAIncomePrintAction(DisplayPanel panel) {
        super(panel);
    }

    @Override
    public void realActionPerform(ActionEvent e) {

        table = this.getPanel().getOperationTable()[0];

        payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();

        List list = table.getSelectedData();

        if (list == null || list.size() <= 0) {
            PlatformTools.showFailDialog("请选择要打印的信息！");
            return;
        }
        // More than one selected row is refused, because only one voucher is printed at a time.
        if (list.size() >= 2) {// 每次只能打印一张缴款书
            PlatformTools.showFailDialog("请选择一条数据！");
            return;
        }
        List list1 = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            XMLData xml = (XMLData) list.get(i);
            PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
            dto.copy(xml);
            dto.setPrint_date(DateHandler.getToday());
            dto.setPrint_user(this.getPanel().getUser().getUserId());
            list1.add(dto);
        }
        // The dialog gets the raw selected rows, while the print record below uses the stamped
        // DTOs.
        CommonPrintDialog dialog = new CommonPrintDialog(Global.mainFrame,
                this.getPanel(), list, true);
        boolean b = false;
        if (dialog.getResult() == 1) {
            b = payIncomeBusiness.doPrintPayIncomeVoucherBill(list1, getPanel()
                    .getUser(), 1, 1);
            // The outcome dialog appears only when the action's "isshow" parameter is "1"; the
            // page reloads either way.
            String isShow = (String) this.getParameter("isshow");
            if (isShow != null && isShow.equals("1")) {
                if (b == true) {

                    PlatformTools.showSuccessDialog("打印成功！");
                } else {
                    PlatformTools.showFailDialog("打印失败！");
                }
            }
            this.getPanel().onJumpCurrentPage();
        }

    }
}
