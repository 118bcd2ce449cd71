/*
 * Shows allocation vouchers in an upper table and their details in a lower one, reusing
 * PAIncomeBasePanel for the layout and most of the behaviour. init sets the two captions and runs
 * the base init. setViewList then loads the query panel and both tables from UI definitions and
 * restricts the as_id lookup to one book set. Row counts come from the voucher-bill count, and a
 * voucher's detail rows come from the business layer's pay-bill detail query.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.ui.FramePanel;
import com.milatec.untax.common.ui.OperationPanel;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.common.ui.PAIncomeBasePanel;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.thread.LoadPayIncomeVoucherBill;

import java.util.List;

public class PANormalIncomePayInputPanel extends PAIncomeBasePanel {
    /**
     * Extra search condition applied to the as_id lookup in the query panel.
     */
    private String as_Source = " and st_id = (select chr_id from ele_book_set where chr_code='000101')";

    public PANormalIncomePayInputPanel() {
    }

    public void init() {
        setTopCaption("拨款凭证：");
        setLowCaption("拨款明细：");
        super.init();
        setViewList();
    }

    public void refresh() {
        super.refresh();
    }

    public FTable[] getOperationTable() {
        return super.getOperationTable();
    }

    public FramePanel getSheet() {
        return super.getSheet();
    }

    public OperationPanel getPanel() {
        return super.getPanel();
    }

    public int loadRowsCount() {
        // Counts with the conditions currently in the query panel and with the current state.
        return super.getPayIncomeBusiness().loadPayIncomeVoucherBillCount(getUser(),
                getWhere(super.getQueryPanel()), getCurrentState());
    }

    public FPageRoller getPageRoller() {
        return super.getPageRoller();
    }

    public List loadPayIncomeVoucher(WhereObject whereObj, FPaginationDTO pageSet,
            String curState) {
        List list = null;
        return getPayIncomeBusiness()
                .loadPayIncomeVoucher(getUser(), whereObj, curState, pageSet);
    }

    /**
     * Loading runs on a new thread; curState is not passed to it.
     */
    public void loadPayIncomeVoucherBill(DisplayPanel panel,
            IPayIncomeBusiness payIncomeBusiness, String xmlwhere,
            String curState) {
        LoadPayIncomeVoucherBill tread = new LoadPayIncomeVoucherBill(panel,
                payIncomeBusiness, xmlwhere);
        tread.start();
    }

    public void setViewList() {
        // If any create call throws a ControlException, the error is printed and the later steps,
        // including the as_id filter, are skipped.
        try {
            getQueryPanel().create(getCurrentUiID("003", 1));
            getTopTable().create(getCurrentUiID("002", 1));
            getLowTable().create(getCurrentUiID("002", 2));
            FTreeAssistInput as = (FTreeAssistInput) getQueryPanel()
                    .getSubControl("as_id");
            as.setSearchCondition(as_Source);
        } catch (ControlException e) {
            e.printStackTrace();
        }

    }

    /**
     * Detail rows for the given voucher record come from getPaybillDetail.
     */
    @Override
    public List loadPayIncomeVoucher(XMLData xmldata) {
        return getPayIncomeBusiness().getPaybillDetail(xmldata);
    }
}
