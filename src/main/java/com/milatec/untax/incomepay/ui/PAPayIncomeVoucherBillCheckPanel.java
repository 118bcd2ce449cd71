/*
 * Shows bills in an upper list and the selected bill's detail lines in a lower list, inside a
 * query frame built from UI definitions that getCurrentUiID looks up. init creates the tables,
 * query panel and listeners, and must run before refresh or the accessors, which otherwise return
 * null fields. Selecting an upper row fetches that bill's details once through the pay-income
 * business, caches them on the row's XMLData under "details", and pushes them into the lower
 * table. refresh starts a LoadPayIncomeVoucherBill thread for the upper list and clears the lower
 * one. Double-clicking a selected row in either table opens a ListMessageDialog for it.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.common.exception.PlatformException;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.ui.DoubleListWithExplain;
import com.milatec.untax.common.ui.FramePanel;
import com.milatec.untax.common.ui.FramePanelWithQuery;
import com.milatec.untax.common.ui.ListMessageDialog;
import com.milatec.untax.common.ui.OperationPanel;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.thread.LoadPayIncomeVoucherBill;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PAPayIncomeVoucherBillCheckPanel extends DisplayPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the query area and the double-list panel; setSheet replaces it and getSheet returns
     * it.
     */
    private FramePanelWithQuery sheet;
    private DoubleListWithExplain panel;
    private FListPanel topTable;
    private FQueryPanel queryPanel;
    /**
     * Returned by getIsAffirm; starts false.
     */
    private boolean isAffirm = false;
    private FListPanel lowTable;
    /**
     * Passed as is to each LoadPayIncomeVoucherBill that refresh starts.
     */
    private String xmlwhere;
    /**
     * Set from BusinessFactory in init; the selection listener uses it for detail lookups.
     */
    IPayIncomeBusiness payIncomeBusiness;

    @Override
    public void init() {
        this.payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
        this.panel = new DoubleListWithExplain();
        // Both tables belong to the double-list panel. Only the upper one keeps a page roller,
        // which getPageRoller returns.
        this.topTable = this.panel.getHighTable();
        this.lowTable = this.panel.getLowTable();
        this.panel.setLowPageRollerVisible(false);
        this.sheet = new FramePanelWithQuery(this.panel);

        setLayout(new BorderLayout());
        add(this.sheet, "Center");

        this.panel.setHighTitle("拨款单：");
        this.panel.setLowTitle("拨款单明细：");
        this.panel.hideExplainArea(true);
        this.queryPanel = new FQueryPanel();
        // The UI definitions must load before any listener is attached. Any failure is logged and
        // rethrown as an unchecked PlatformException, which aborts init.
        try {
            this.queryPanel.create(getCurrentUiID("003", 1));
            this.topTable.create(getCurrentUiID("002", 1));
            this.lowTable.create(getCurrentUiID("002", 2));
        } catch (Exception e) {
            LogClient.error(e.getMessage());
            throw new PlatformException(e.getMessage(), e);
        }

        this.topTable.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Ignores intermediate events while a selection is still changing, so details load
                // once per settled selection.
                if (!e.getValueIsAdjusting()) {
                    List list = new ArrayList();
                    XMLData xmlData = (XMLData) PAPayIncomeVoucherBillCheckPanel.this.topTable.getCurrentRow();
                    // With no current row, for example after the list is emptied, the lower table
                    // keeps its rows.
                    if (xmlData == null)
                        return;
                    // Details are cached on the row itself. The first selection calls
                    // getPaybillDetail and stores the list under "details". Later selections of
                    // the same row reuse that list without another call.
                    if (xmlData.get("details") == null) {
                        String id = (String) xmlData.get("id");
                        WhereObject where = new WhereObject();
                        where.and("income_voucher_bill_id", "=", "'" + id + "'");
                        list = PAPayIncomeVoucherBillCheckPanel.this.payIncomeBusiness.getPaybillDetail(xmlData);
                        xmlData.put("details", list);
                    } else {
                        list = (List) xmlData.get("details");
                    }
                    PAPayIncomeVoucherBillCheckPanel.this.showPayIncomeVoucherData(list);
                }
            }
        });
        this.topTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double clicks open the dialog, and only when a row is current; single
                // clicks are left to the selection listener.
                if (e.getClickCount() == 2) {
                    if (PAPayIncomeVoucherBillCheckPanel.this.topTable.getCurrentRow() == null)
                        return;
                    // The wait cursor stays on the table while the dialog is created.
                    PAPayIncomeVoucherBillCheckPanel.this.topTable.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    new ListMessageDialog(Global.mainFrame, PAPayIncomeVoucherBillCheckPanel.this.topTable);
                    // Restores the default cursor once the dialog constructor returns.
                    PAPayIncomeVoucherBillCheckPanel.this.topTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
        // Same double-click behaviour for a detail row, opened from the lower table.
        this.lowTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    if (PAPayIncomeVoucherBillCheckPanel.this.lowTable.getCurrentRow() == null)
                        return;
                    PAPayIncomeVoucherBillCheckPanel.this.lowTable.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    new ListMessageDialog(Global.mainFrame, PAPayIncomeVoucherBillCheckPanel.this.lowTable);
                    PAPayIncomeVoucherBillCheckPanel.this.lowTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
        // The query panel goes into the frame's main query area, and the state combo from
        // getCmbState joins the upper list's query components.
        this.sheet.addMainQueryArea(this.queryPanel);
        this.panel.addQueryComponentToHigh(getCmbState());
    }

    /**
     * Replaces the lower table's rows with the given list; the selection listener is its only
     * caller here.
     */
    protected void showPayIncomeVoucherData(List PayVoucherData) {
        this.lowTable.setData(PayVoucherData);
    }

    @Override
    protected void refresh() {
        WhereObject where = getWhere(this.queryPanel);
        where.addOrderBy("create_date desc");
        // The load runs on its own thread, so the upper list fills asynchronously. The lower table
        // is cleared straight away because its rows belong to the previous selection.
        new LoadPayIncomeVoucherBill(this, this.payIncomeBusiness, this.xmlwhere).start();
        this.lowTable.setData((List) null);
    }

    @Override
    public FTable[] getOperationTable() {
        // Order: the bill list is at index 0 and the detail list at index 1.
        FTable[] table = new FTable[2];
        table[0] = this.topTable;
        table[1] = this.lowTable;
        return table;
    }

    public void setSheet(FramePanelWithQuery sheet) {
        this.sheet = sheet;
    }

    @Override
    public FramePanel getSheet() {
        return this.sheet;
    }

    public void setPanel(DoubleListWithExplain panel) {
        this.panel = panel;
    }

    @Override
    public OperationPanel getPanel() {
        return this.panel;
    }

    @Override
    public int loadRowsCount() {
        // Reports zero without asking the business layer.
        return 0;
    }

    @Override
    public FPageRoller getPageRoller() {
        // Paging follows the upper list only; init hides the lower roller.
        return this.panel.getPageRollerHigh();
    }

    public boolean getIsAffirm() {
        return this.isAffirm;
    }

    @Override
    public FQueryPanel getQueryPanel() {
        return this.queryPanel;
    }
}
