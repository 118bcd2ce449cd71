/*
 * Shows one list of vouchers, filtered by a query panel, the frame's navigation tree and the state
 * combo. init creates the list and the query panel from UI definitions and places them in a frame
 * that carries the tree. refresh combines the query panel and tree into a where clause and starts
 * a LoadPayIncomeVoucher thread with it. loadRowsCount asks the business layer for a count, using
 * the same filters plus the current state.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.common.exception.ViewException;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.ui.FramePanel;
import com.milatec.untax.common.ui.FramePanelWithTree;
import com.milatec.untax.common.ui.OperationPanel;
import com.milatec.untax.common.ui.SingleListWithExplain;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.thread.LoadPayIncomeVoucher;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PAPayIncomeVoucherCheckPanel extends DisplayPanel {
    private static final long serialVersionUID = -8437003616278009119L;
    /**
     * Frame that also owns the navigation tree read in init.
     */
    private FramePanelWithTree sheet;
    private SingleListWithExplain panel;
    private FListPanel topTable;
    private FQueryPanel queryPanel;
    private FTree tree;
    IPayIncomeBusiness payIncomeBusiness;
    private FListPanel lowTable;

    @Override
    public void init() {
        this.payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
        this.panel = new SingleListWithExplain();
        // The frame receives this display panel as well as the list panel; the tree comes from the
        // frame's tree panel.
        this.sheet = new FramePanelWithTree(this.panel, this);
        this.tree = this.sheet.getTreePanel().getNavigateTree();

        setLayout(new BorderLayout());
        add(this.sheet, "Center");

        this.panel.setTitle("请款单：");
        this.panel.hideExplainArea(true);
        this.topTable = this.panel.getTable();
        this.queryPanel = new FQueryPanel();
        // Only ControlException is caught here. It is logged and rethrown as ViewException, which
        // aborts init.
        try {
            this.queryPanel.create(getCurrentUiID("003", 1));
            this.topTable.create(getCurrentUiID("002", 1));
        } catch (ControlException e) {
            LogClient.error(e.getMessage());
            throw new ViewException(e.getMessage(), e);
        }
        this.sheet.addMainQueryArea(this.queryPanel);

        this.panel.addQueryComponent(getCmbState());

        this.topTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // A double click with no current row does nothing.
                    if (PAPayIncomeVoucherCheckPanel.this.topTable.getCurrentRow() == null)
                        return;
                    PAPayIncomeVoucherCheckPanel.this.topTable.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    PAPayIncomeVoucherCheckPanel.this.topTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    @Override
    public void refresh() {
        // The tree selection and the query fields combine into one where clause, and the load then
        // runs on its own thread.
        WhereObject where = getWhere(this.queryPanel, this.tree);
        new LoadPayIncomeVoucher(this, this.payIncomeBusiness, where, false).start();
    }

    public FListPanel getTopTable() {
        return this.topTable;
    }

    @Override
    public FTable[] getOperationTable() {
        FTable[] tableArray = new FTable[2];
        tableArray[0] = this.topTable;
        tableArray[1] = this.lowTable;
        return tableArray;
    }

    @Override
    public FramePanel getSheet() {
        return this.sheet;
    }

    @Override
    public OperationPanel getPanel() {
        return this.panel;
    }

    @Override
    public FPageRoller getPageRoller() {
        return this.panel.getPageRoller();
    }

    @Override
    public int loadRowsCount() {
        // Builds the filter the same way refresh does and adds getCurrentState before asking the
        // business layer for the count.
        return this.payIncomeBusiness.loadPayIncomeVoucherCount(getUser(), getWhere(this.queryPanel, this.tree),
                getCurrentState());
    }

    /**
     * Pads or cuts a decimal string to two digits after the first '.'. Examples: "12" gives
     * "12.00", "12.5" gives "12.50", "12." gives "12.00", and "12.345" gives "12.34", which is
     * cut, not rounded. A leading dot only gains a zero, so ".5" gives "0.5". A null value throws
     * NullPointerException.
     */
    private String convertToMoneyFormat(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '.') {
                if (i == 0) {
                    return "0" + value;
                }

                if (value.length() - i >= 3) {
                    return value.substring(0, i + 3);
                }

                if (value.length() - i == 2) {
                    return value + "0";
                }

                return value + "00";
            }
        }

        return value + ".00";
    }

    @Override
    public FQueryPanel getQueryPanel() {
        return this.queryPanel;
    }
}
