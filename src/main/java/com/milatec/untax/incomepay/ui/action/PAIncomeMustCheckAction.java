/*
 * Sends the selected payment vouchers for approval. It first checks that every selected row has
 * both a paying account (bai_id) and a payee account, and only then calls the business service
 * with the label "送审". After that it reports the result the service returns and reloads the
 * current page.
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

public class PAIncomeMustCheckAction extends CommonAction {

    private static final long serialVersionUID = 1119993184690184249L;

    IPayIncomeBusiness payIncomeBusiness;

    public PAIncomeMustCheckAction() {
    }

    public PAIncomeMustCheckAction(DisplayPanel panel) {
        super(panel);
    }

    @Override
    public void realActionPerform(ActionEvent e) {

        String warn = "";
        boolean b = false;

        if (payIncomeBusiness == null) {
            payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
        }

        // Reads the selection from the first operation table on the panel.
        List selectedList = getPanel().getOperationTable()[0].getSelectedData();

        if (selectedList == null || selectedList.size() <= 0) {
            PlatformTools.showFailDialog("请选择要操作的信息！");
            return;
        }

        List list = new ArrayList(selectedList.size());

        // A null or empty account on any row shows that row's bill number and stops the whole
        // action, so nothing is sent, even for rows that were valid.
        for (int i = 0, n = selectedList.size(); i < n; i++) {
            XMLData xml = (XMLData) selectedList.get(i);
            PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
            dto.copy(xml);
            if (dto.getBai_id() == null || dto.getBai_id().equals("")) {
                PlatformTools.showFailDialog("单号："+dto.getBill_no()+" 付款账户为空！");
                return;
            }
            if (dto.getPayee_account_id() == null
                    || dto.getPayee_account_id().equals("")) {
                PlatformTools.showFailDialog("单号："+dto.getBill_no()+" 收款账户为空！");
                return;
            }
            list.add(dto);
        }

        try {

            // Shows the wait cursor during the service call; the finally block restores it even
            // when the call throws.
            Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            warn = payIncomeBusiness.doCheckPayIncomeVoucherBill(list, "送审",
                    this.getPanel().getUser());
            // The reply has the form "warning&flag". "&true" gives a plain success, "limit
            // exceeded&true" gives success with that warning, and "x&false" gives failure.
            b = Boolean.valueOf(warn.substring(warn.indexOf("&") + 1,
                    warn.length()));
            if (b) {
                if (warn.substring(0, warn.indexOf("&")).equals("")) {
                    PlatformTools.showSuccessDialog("操作成功!");
                } else {
                    PlatformTools.showSuccessDialog("操作成功, 出现警告: "
                            + warn.substring(0, warn.indexOf("&")) + "！");
                }
            } else {
                PlatformTools.showFailDialog("操作失败！");
            }
        } catch (CenterPayException ee) {
            // A rethrown CenterPayException skips the page reload below.
            throw ee;
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // Reloads the current page after both success and failure, so the table shows the new
        // states.
        this.getPanel().onJumpCurrentPage();
    }

}
