/*
 * Shows a modal dialog that previews one of six certificate reports, picked by a button code, and
 * prints it. The constructor stores the record list, the visible button codes and the print mode,
 * then jbInit builds the layout from an XML file, previews the report for the first code and
 * attaches mouse handlers to the buttons. Each report button rebuilds the preview through
 * cetiPrint and records printFlag, and for codes 3 to 5 also sqlTable, which btn_print later
 * reads. Codes 3 to 5 print page by page through pagePrint with user confirmation, while the
 * others print the last built ReportCore directly. Every step reads and changes the same first
 * XMLData in cetiList.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.reportcy.report.op.ReportCore;
import com.milatec.pf.reportcy.report.ui.ReportDisplayPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

/**
 * 功能：领购证及附表打印
 */
public class UI_BillReceiveCetificate_Print extends JDialog implements ActionListener {

    private FPanel billReceivePrintPanel = null;

    private FPanel printPanel = null;

    /**
     * Only element 0 is used: it is the shared parameter map, and every handler writes is_print,
     * page and row into it in place.
     */
    private List cetiList = null;

    /**
     * Button codes: each code c makes "btn_" + c visible, and btn[0] chooses the report shown
     * first, so the array must not be empty.
     */
    private String[] btn = null;

    private FButton button = null;

    /**
     * Report ids looked up by key (main_report_id, en_report_id, project_report_id and so on),
     * loaded once in jbInit.
     */
    private XMLData rpIDXml = null;

    private ReportDisplayPanel reportDisplay = null;

    private ReportCore reportCore = null;

    /**
     * Code "1" to "6" of the report now previewed; btn_print uses it to choose between paged and
     * direct printing.
     */
    private String printFlag = null;

    /**
     * Table passed to getMinRow, getMaxPage and updateIsPring; it is set only by codes 3 to 5, so
     * it keeps the last paged table while other reports are shown.
     */
    private String sqlTable = null;

    /**
     * Print mode from the caller; only the value "2" is tested, and it makes previews start at row
     * 1 instead of the row from getMinRow.
     */
    private String is_print = "1";

    private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();

    /**
     * Exceptions from setup are only logged, so a failed build leaves a dialog with no content and
     * no error for the caller.
     */
    public UI_BillReceiveCetificate_Print(List list, String[] btnArray, String print) {
        try {
            cetiList = list;
            btn = btnArray;
            is_print = print;

            // The dialog is made modal before jbInit shows it, so the setVisible(true) at the end
            // of jbInit blocks and the constructor returns only after the dialog closes.
            setModal(true);
            jbInit();

        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }

    public void jbInit() throws Exception {
        try {

            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billreceivebookmanage/xml/UI_BillReceiveCetificate_Print.xml", true);

            billReceivePrintPanel = (FPanel) factory.createControlById("panel_print");
            getContentPane().add(billReceivePrintPanel);

            printPanel = (FPanel) billReceivePrintPanel.getSubControl("print_panel");

            // Buttons are visible only when their code is listed; a code with no matching "btn_"
            // control makes the cast or setVisible fail, and the outer catch logs it.
            for (int i = 0; i < btn.length; i++) {
                button = (FButton) billReceivePrintPanel.getSubControl("btn_" + btn[i]);
                button.setVisible(true);
            }

            XMLData yldata = new XMLData();
            yldata = (XMLData) cetiList.get(0);
            yldata.put("is_print", is_print);
            
            rpIDXml = op.getBasicSet();
            
            // Separate if tests on btn[0] act like a switch, and at most one branch runs; codes 3
            // to 5 also add page, row and sqlTable before they build the report.
            if (btn[0].equals("1")) {
                printFlag = "1";
                reportDisplay = cetiPrint(rpIDXml.get("main_report_id").toString(), yldata);
            }

            if (btn[0].equals("2")) {
                printFlag = "2";
                reportDisplay = cetiPrint(rpIDXml.get("en_report_id").toString(), yldata);
            }

            // For example, with is_print "1" and code 3, row comes from getMinRow on
            // untax_billreceiveproject for this chr_id, while with is_print "2" row is "1".
            if (btn[0].equals("3")) {
                sqlTable = "untax_billreceiveproject";
                printFlag = "3";
                yldata.put("page", "100");
                if (is_print.equals("2")) {
                    yldata.put("row", "1");//直接输出，从第一行输出
                } else {
                    yldata.put("row", op.getMinRow(sqlTable, yldata.get("chr_id").toString()));
                }
                reportDisplay = cetiPrint(rpIDXml.get("project_report_id").toString(), yldata);
            }

            if (btn[0].equals("4")) {
                sqlTable = "untax_billreceivebill";
                printFlag = "4";
                yldata.put("is_print", is_print);
                yldata.put("page", "100");
                if (is_print.equals("2")) {
                    yldata.put("row", "1");//直接输出，从第一行输出
                } else {
                    yldata.put("row", op.getMinRow(sqlTable, yldata.get("chr_id").toString()));
                }
                reportDisplay = cetiPrint(rpIDXml.get("bill_report_id").toString(), yldata);
            }

            if (btn[0].equals("5")) {
                sqlTable = "untax_billreceivecheck";
                printFlag = "5";
                yldata.put("is_print", is_print);
                yldata.put("page", "100");
                if (is_print.equals("2")) {
                    yldata.put("row", "1");//直接输出，从第一行输出
                } else {
                    yldata.put("row", op.getMinRow(sqlTable, yldata.get("chr_id").toString()));
                }
                reportDisplay = cetiPrint(rpIDXml.get("check_report_id").toString(), yldata);
            }
            
            if (btn[0].equals("6")) {
                printFlag = "6";
                reportDisplay = cetiPrint(rpIDXml.get("yearcheck_report_id").toString(), yldata);
            }

            // The embedded panel's own buttons are removed so that only this dialog's buttons
            // control the report.
            reportDisplay.repaintNoQueryPanel();
            reportDisplay.getButtonPanel().removeAll();

            printPanel.setLayout(new BorderLayout());
            printPanel.add(reportDisplay, BorderLayout.CENTER);

            List list = UITools.getControlType(this, "button");

            // Only controls whose class name is exactly FButton get the adapter, so subclasses of
            // FButton are skipped.
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.get(i).getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FButton")) {
                    ((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
                }
            }

            Dimension d = new Dimension(800, 600);
            setSize(d);
            setLocation(100, 100);
            setVisible(true);

        } catch (Exception e) {
            e.printStackTrace();
            LogClient.error(e.getMessage());

        }
    }

    /**
     * Only mouse buttons 1 and 3 read the control id, through a reflective getId call; any other
     * button passes "" to myAction, which matches no id and does nothing.
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";
        if (e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3) {
            try {
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
                LogClient.error(e1.getMessage());
                return;
            }

        }

        myAction(id);
    }

    /**
     * The event source must be a JMenuItem, and its component name serves as the action id.
     */
    public void actionPerformed(ActionEvent e) {
        String id = ((JMenuItem) e.getSource()).getName();
        myAction(id);
    }

    /**
     * Ids are matched without regard to case; each report id replaces the preview in printPanel,
     * and updateUI refreshes it at once.
     */
    public void myAction(String id) {

        if (id.equalsIgnoreCase("btn_1")) {
            printFlag = "1";
            printPanel.removeAll();
            XMLData yldata = (XMLData) cetiList.get(0);
            reportDisplay = cetiPrint(rpIDXml.get("main_report_id").toString(), yldata);
            reportDisplay.repaintNoQueryPanel();
            reportDisplay.getButtonPanel().removeAll();
            reportDisplay.setSearchOkFlag(false);
            printPanel.add(reportDisplay);
            printPanel.updateUI();
        }

        if (id.equalsIgnoreCase("btn_2")) {
            printFlag = "2";
            printPanel.removeAll();
            XMLData yldata = (XMLData) cetiList.get(0);
            reportDisplay = cetiPrint(rpIDXml.get("en_report_id").toString(), yldata);
            reportDisplay.repaintNoQueryPanel();
            reportDisplay.getButtonPanel().removeAll();
            reportDisplay.setSearchOkFlag(false);
            printPanel.add(reportDisplay);
            printPanel.updateUI();
        }

        if (id.equalsIgnoreCase("btn_3")) {
            sqlTable = "untax_billreceiveproject";
            printFlag = "3";
            printPanel.removeAll();
            XMLData yldata = (XMLData) cetiList.get(0);
            yldata.put("is_print", is_print);
            yldata.put("page", "100");
            if (is_print.equals("2")) {
                yldata.put("row", "1");//直接输出，从第一行输出
            } else {
                yldata.put("row", op.getMinRow(sqlTable, yldata.get("chr_id").toString()));
            }
            reportDisplay = cetiPrint(rpIDXml.get("project_report_id").toString(), yldata);
            reportDisplay.repaintNoQueryPanel();
            reportDisplay.getButtonPanel().removeAll();
            printPanel.add(reportDisplay);
            printPanel.updateUI();
        }

        if (id.equalsIgnoreCase("btn_4")) {
            sqlTable = "untax_billreceivebill";
            printFlag = "4";
            printPanel.removeAll();
            XMLData yldata = (XMLData) cetiList.get(0);
            yldata.put("is_print", is_print);
            yldata.put("page", "100");
            if (is_print.equals("2")) {
                yldata.put("row", "1");//直接输出，从第一行输出
            } else {
                yldata.put("row", op.getMinRow(sqlTable, yldata.get("chr_id").toString()));
            }

            reportDisplay = cetiPrint(rpIDXml.get("bill_report_id").toString(), yldata);
            reportDisplay.repaintNoQueryPanel();
            reportDisplay.getButtonPanel().removeAll();
            printPanel.add(reportDisplay);
            printPanel.updateUI();
        }

        if (id.equalsIgnoreCase("btn_5")) {
            sqlTable = "untax_billreceivecheck";
            printFlag = "5";
            printPanel.removeAll();

            // Unlike btn_3 and btn_4, this branch does not reset is_print and keeps whatever value
            // the shared map already holds.
            XMLData yldata = (XMLData) cetiList.get(0);
            yldata.put("page", "100");
            if (is_print.equals("2")) {
                yldata.put("row", "1");//直接输出，从第一行输出
            } else {
                yldata.put("row", op.getMinRow(sqlTable, yldata.get("chr_id").toString()));
            }

            reportDisplay = cetiPrint(rpIDXml.get("check_report_id").toString(), yldata);
            reportDisplay.repaintNoQueryPanel();
            reportDisplay.getButtonPanel().removeAll();
            printPanel.add(reportDisplay);
            printPanel.updateUI();
        }
        
        if (id.equalsIgnoreCase("btn_6")) {
            printFlag = "6";
            printPanel.removeAll();
            XMLData yldata = (XMLData) cetiList.get(0);
            reportDisplay = cetiPrint(rpIDXml.get("yearcheck_report_id").toString(), yldata);
            reportDisplay.repaintNoQueryPanel();
            reportDisplay.getButtonPanel().removeAll();
            printPanel.add(reportDisplay);
            printPanel.updateUI();
        }

        // btn_print assumes a report has been chosen, because printFlag is read without a null
        // check.
        if (id.equalsIgnoreCase("btn_print")) {
            XMLData yldata = (XMLData) cetiList.get(0);

            // Before paging, the branch reads the page count for the current chr_id and stops with
            // a "no data" message when there is none; a count that is not numeric makes parseInt
            // throw.
            if (printFlag.equals("3")) {//分页打印领购证收款项目情况表

                String max_page = op.getMaxPage(sqlTable, yldata.get("chr_id").toString());
                if (max_page == null || max_page.equals("0")) {
                    new MessageBox("无可打印数据！", 2, 1).show();
                    return;
                }
                int maxPage = Integer.parseInt(max_page);
                pagePrint(1, maxPage, rpIDXml.get("project_report_id").toString());

            } else if (printFlag.equals("4")) {//分页打印领购证收款票据情况表

                String max_page = op.getMaxPage(sqlTable, yldata.get("chr_id").toString());
                if (max_page == null || max_page.equals("")) {
                    new MessageBox("无可打印数据！", 2, 1).show();
                    return;
                }
                int maxPage = Integer.parseInt(max_page);
                pagePrint(1, maxPage, rpIDXml.get("bill_report_id").toString());

            } else if (printFlag.equals("5")) {//分页打印领购证收款核查情况表

                String max_page = op.getMaxPage(sqlTable, yldata.get("chr_id").toString());
                if (max_page == null || max_page.equals("")) {
                    new MessageBox("无可打印数据！", 2, 1).show();
                    return;
                }
                int maxPage = Integer.parseInt(max_page);
                pagePrint(1, maxPage, rpIDXml.get("check_report_id").toString());

            } else {//其他情况
                // Reports 1, 2 and 6 run again and print the ReportCore built most recently by
                // cetiPrint or pagePrint.
                reportCore.execute();
                try {
                    reportCore.print();
                } catch (Exception e) {
                    LogClient.error(e.getMessage());
                    new MessageBox("打印失败！", 2, 1).show();
                }
            }
        }

    }

    /**
     * Prints pages i to maxPage one per call and recurses: for maxPage 3 it prints pages 1, 2 and
     * 3, marks each page with updateIsPrint after the user confirms it, and ends with a message
     * when i reaches 4.
     */
    public void pagePrint(int i, int maxPage, String reportID) {

        if (i > maxPage) {
            new MessageBox("本次打印结束！", 2, 1).show();
            return;
        }

        MessageBox msg = new MessageBox("本打印共" + maxPage + "页,当前打印第"
                + i + "页，请插入相应页纸，点击确认开始打印。",
                2, 3);
        msg.show();

        // Any result other than 1 on the insert-paper prompt stops the whole run at once, without
        // the end message and without marking this page.
        if (msg.getResult() != 1) {
            return;
        }

        XMLData yldata = (XMLData) cetiList.get(0);
        yldata.put("page", String.valueOf(i));
        yldata.put("is_print", is_print);
        // Unlike the previews, row always comes from getMinRow here, whatever is_print holds, so
        // it is read again after each earlier page is marked.
        yldata.put("row", op.getMinRow(sqlTable, yldata.get("chr_id").toString()));
        reportCore = new ReportCore(reportID, yldata);
        reportCore.execute();
        // A failed print is silently ignored, so the user's answer to the next prompt alone
        // decides whether the page counts as printed.
        try {
            reportCore.print();
        } catch (Exception e) {
        }

        MessageBox msg1 = new MessageBox("是否打印成功？点击确定继续下一步操作，点击取消重打本页。",
                2, 3);
        msg1.show();

        // Rejecting the success prompt prints the same page again without marking it; the inner
        // call then also prints the remaining pages.
        if (msg1.getResult() != 1) {
            // the reprint continues the remaining pages itself
            pagePrint(i, maxPage, reportID);
            return;
        }

        // The page is marked only after the user confirms it, and then the recursion moves on to
        // the next page.
        updateIsPrint(yldata.get("chr_id").toString(), i, sqlTable);
        pagePrint(i + 1, maxPage, reportID);
    }

    /**
     * Failures in updateIsPring are swallowed, so a paged run goes on even if marking a page
     * fails.
     */
    public void updateIsPrint(String chr_id, int i, String table) {
        try {
            op.updateIsPring(chr_id, i, table);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the reportCore field as well as reportDisplay, so the direct-print branch of
     * btn_print prints the report built here.
     */
    public ReportDisplayPanel cetiPrint(String rpID, XMLData yldata) {

        reportCore = new ReportCore(rpID, yldata);
        reportCore.execute();
        reportDisplay = new ReportDisplayPanel(reportCore);
        // The display panel's own print button is disabled, so printing happens only through this
        // dialog's btn_print.
        reportDisplay.getPrintBtn().setEnabled(false);

        return reportDisplay;

    }

}
