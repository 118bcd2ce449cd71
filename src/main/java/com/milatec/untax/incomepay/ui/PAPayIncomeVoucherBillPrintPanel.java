/*
 * Lists bills in an upper table and the selected bill's related rows below it, with the state
 * combo and, depending on the state, print start and end date choosers. init builds the panels
 * from UI definitions and attaches a selection listener that fetches each bill's details and
 * caches them on its row. It also adds double-click dialogs to both tables and ties the date
 * choosers' visibility to the state combo. refresh clears the lower table, builds a print_date
 * condition from whichever dates are set, and starts a LoadPayIncomeVoucherBill thread. init must
 * run before refresh, because refresh reads time and time2.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PAPayIncomeVoucherBillPrintPanel extends DisplayPanel {
    private static final long serialVersionUID = -6040671458510513153L;
    private FramePanelWithQuery sheet;
    private DoubleListWithExplain panel;
    /**
     * Public, unlike the other components, so the upper table can be reached directly from outside
     * the panel.
     */
    public FListPanel topTable;
    private FListPanel lowTable;
    private FQueryPanel queryPanel;
    /**
     * Returned by getIsAffirmed; starts false.
     */
    private boolean IsAffirm = false;
    IPayIncomeBusiness payIncomeBusiness;
    /**
     * Print start date chooser. It stays hidden while the state combo is "001".
     */
    private FTimeChooser time;
    /**
     * Print end date chooser, shown, hidden and cleared together with time.
     */
    private FTimeChooser time2;
    /**
     * Passed as is to the LoadPayIncomeVoucherBill that refresh starts.
     */
    private String xmlwhere;

    @Override
    public void init() {
        this.panel = new DoubleListWithExplain();
        // The explain area and the lower page roller are turned off before the frame wraps the
        // panel.
        this.panel.hideExplainArea(true);
        this.panel.setLowPageRollerVisible(false);
        this.sheet = new FramePanelWithQuery(this.panel);

        setLayout(new BorderLayout());
        add(this.sheet, "Center");
        this.payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
        this.panel.setHighTitle("拨款单：");
        this.panel.setLowTitle("用款申请：");
        this.topTable = this.panel.getHighTable();
        this.lowTable = this.panel.getLowTable();
        this.queryPanel = new FQueryPanel();
        // The UI definitions must load before the query area is filled. Any failure is logged and
        // rethrown as an unchecked PlatformException, which aborts init.
        try {
            this.queryPanel.create(getCurrentUiID("003", 1));
            this.topTable.create(getCurrentUiID("002", 1));
            this.lowTable.create(getCurrentUiID("002", 2));
        } catch (Exception e) {
            LogClient.error(e.getMessage());
            throw new PlatformException(e.getMessage(), e);
        }
        // The query area is made visible before the query panel goes in, with a main query height
        // of 52.
        this.sheet.hideQueryArea(false);
        this.sheet.addMainQueryArea(this.queryPanel);
        this.sheet.setMainQueryAreaHeight(52);
        this.panel.addQueryComponentToHigh(getCmbState());
        this.topTable.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips events while the selection is still adjusting, so each settled selection
                // triggers one lookup at most.
                if (!e.getValueIsAdjusting()) {
                    List list = new ArrayList();
                    XMLData xmlData = (XMLData) PAPayIncomeVoucherBillPrintPanel.this.topTable.getCurrentRow();
                    // With no current row, the lower table keeps whatever it last showed.
                    if (xmlData == null)
                        return;
                    // The first selection of a bill fetches its details and caches them under
                    // "paybill_details" on the row. Later selections reuse the cached list.
                    if (xmlData.get("paybill_details") == null) {
                        String id = (String) xmlData.get("id");
                        WhereObject where = new WhereObject();
                        where.and("income_voucher_bill_id", "=", "'" + id + "'");
                        list = PAPayIncomeVoucherBillPrintPanel.this.payIncomeBusiness.getPaybillDetail(xmlData);
                        xmlData.put("paybill_details", list);
                    } else {
                        list = (List) xmlData.get("paybill_details");
                    }
                    PAPayIncomeVoucherBillPrintPanel.this.showPayIncomeVoucherData(list);
                }
            }
        });
        this.topTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any double click on the upper table opens a ListMessageDialog over the main
                // frame for that table.
                if (e.getClickCount() == 2)
                    new ListMessageDialog(Global.mainFrame, PAPayIncomeVoucherBillPrintPanel.this.topTable);
            }
        });
        this.lowTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Same dialog for the lower table on a double click.
                if (e.getClickCount() == 2)
                    new ListMessageDialog(Global.mainFrame, PAPayIncomeVoucherBillPrintPanel.this.lowTable);
            }
        });
        // The start date chooser is created hidden; the state combo listener below reveals it.
        this.time = new FTimeChooser("打印开始日期：");
        this.time.setProportion(0.3F);
        this.panel.addQueryComponentToHigh(this.time);
        this.time.setVisible(false);
        this.time2 = new FTimeChooser("打印结束日期：");
        this.time2.setProportion(0.3F);
        this.panel.addQueryComponentToHigh(this.time2);
        this.time2.setVisible(false);
        // State "001" hides both choosers and clears their values, so a hidden date cannot narrow
        // the next refresh. Any other state shows them and keeps their values, so dates chosen
        // earlier still apply.
        getCmbState().addValueChangeListener(new ValueChangeListener() {
            public void valueChanged(ValueChangeEvent e) {
                if ("001".equals(PAPayIncomeVoucherBillPrintPanel.this.getCmbState().getValue())) {
                    PAPayIncomeVoucherBillPrintPanel.this.time.setVisible(false);
                    PAPayIncomeVoucherBillPrintPanel.this.time2.setVisible(false);
                    PAPayIncomeVoucherBillPrintPanel.this.time.setValue(null);
                    PAPayIncomeVoucherBillPrintPanel.this.time2.setValue(null);
                } else {
                    PAPayIncomeVoucherBillPrintPanel.this.time.setVisible(true);
                    PAPayIncomeVoucherBillPrintPanel.this.time2.setVisible(true);
                }
            }
        });
        this.sheet.setStaticQueryAreaHeight(0);
    }

    @Override
    public void refresh() {
        // Old details are cleared first, because the upper list is about to be reloaded and the
        // selection will change.
        this.lowTable.setData((List) null);
        WhereObject where = getWhere(this.queryPanel);
        // When neither date is set, no print_date condition is added.
        if ((this.time.getValue() == null) && (this.time2.getValue() == null)) {
            new LoadPayIncomeVoucherBill(this, this.payIncomeBusiness, this.xmlwhere).start();
        } else {
            // With start A and end B the condition is print_date between 'A' and 'B'. With only A
            // it is print_date >= 'A', and with only B it is print_date <= 'B'. Each value comes
            // from the chooser's toString inside single quotes.
            if ((this.time.getValue() != null) && (this.time2.getValue() != null))
                where.and("print_date", "between", "'" + this.time.getValue() + "' " + "and" + " " + "'" + this.time2.getValue() + "'");
            else if (this.time.getValue() != null)
                where.and("print_date", ">=", "'" + this.time.getValue() + "'");
            else {
                where.and("print_date", "<=", "'" + this.time2.getValue() + "'");
            }
            // The load runs on its own thread, so the upper list fills asynchronously after
            // refresh returns.
            new LoadPayIncomeVoucherBill(this, this.payIncomeBusiness, this.xmlwhere).start();
        }
    }

    /**
     * Public entry point that replaces the lower table's rows with the given list; the selection
     * listener calls it with cached or freshly fetched details.
     */
    public void showPayIncomeVoucherData(List payIncomeVoucherData) {
        this.lowTable.setData(payIncomeVoucherData);
    }

    @Override
    public OperationPanel getPanel() {
        return this.panel;
    }

    public void setPanel(DoubleListWithExplain panel) {
        this.panel = panel;
    }

    public boolean getIsAffirmed() {
        return this.IsAffirm;
    }

    @Override
    public FramePanel getSheet() {
        return this.sheet;
    }

    public void setSheet(FramePanelWithQuery sheet) {
        this.sheet = sheet;
    }

    @Override
    public FTable[] getOperationTable() {
        // Order: the bill list is at index 0 and the lower list at index 1.
        FTable[] table = new FTable[2];
        table[0] = this.topTable;
        table[1] = this.lowTable;
        return table;
    }

    @Override
    public FPageRoller getPageRoller() {
        // Paging applies to the upper list; init hides the lower roller.
        return this.panel.getPageRollerHigh();
    }

    @Override
    public int loadRowsCount() {
        // Reports zero without asking the business layer.
        return 0;
    }

    @Override
    public FQueryPanel getQueryPanel() {
        return this.queryPanel;
    }
}
