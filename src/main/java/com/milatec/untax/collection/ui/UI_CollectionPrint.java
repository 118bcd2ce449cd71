/*
 * Shows a small modal dialog that collects a bill number, in one of three layouts chosen by the
 * constructor used. Two layouts take a single number and store it when the button is pressed. The
 * third is for continuous printing. It starts from the first and last entries of a supplied list
 * of bill numbers. The user can type a new start number and press Enter to fetch a fresh range
 * from the owning collection frame. Print fetches the range once more and hands the rows, numbers,
 * bill type and receive type to that frame for printing. Each constructor lays out, sizes and
 * shows the dialog, and because it is modal the constructor returns only after the dialog is
 * hidden or disposed, so callers read getS_Bill_no afterwards.
 */
package com.milatec.untax.collection.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RowPreferedLayout;
import com.milatec.pf.control.TableConstraints;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JDialog;

public class UI_CollectionPrint extends JDialog

{
    private static final long serialVersionUID = 1L;

    /**
     * Set by btOK_actionPerformed or by a completed print; it stays null if the window is closed
     * with its close button, since this_closed only disposes.
     */
    private String s_Bill_no;

    private FPanel pnlMain = new FPanel();

    private FTextField txt_Bill_NO = new FTextField();

    private FButton btn_Ok = new FButton();

    private FLabel lb = new FLabel();

    private FLabel lb2 = new FLabel();

    /**
     * Start of the displayed range; it stays empty until a non-empty bill_nos list or user input
     * supplies one, and the range layout tests for this empty value to show its prompt.
     */
    private String bgn_bill_no = "";

    private String end_bill_no = "";

    /**
     * Rows to print; only its size is used here, as the count of bill numbers requested from
     * bgMain.getBillnos.
     */
    private List data;

    /**
     * Supplies the billtype_id and en_id values used in each bill-number lookup.
     */
    private XMLData xmlRow;

    /**
     * Supplies bill_totallen and verify_length for the lookup and is passed on to doPrint.
     */
    private XMLData xmlBillType;

    /**
     * The current range; each lookup replaces it, and its last element becomes end_bill_no.
     */
    private List bill_nos;

    private UI_CollectionFrame bgMain;
    
    /**
     * Not read here except to pass through to bgMain.doPrint.
     */
    private int recevietype;

    public UI_CollectionPrint(String bill_no)
    {
        // Modal with Global.mainFrame as owner, so the setVisible(true) at the end blocks until
        // the dialog is hidden or disposed.
        super(Global.mainFrame, "", true);
        try
        {
            // Set before jbInit so the field opens prefilled with the passed number.
            txt_Bill_NO.setValue(bill_no);
            jbInit();
            this.pack();
            // The fixed size applied after pack replaces the packed size.
            this.setSize(340, 100);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = this.getSize();
            // The clamping changes only frameSize, which is used for positioning; the dialog's own
            // size is not reset.
            if (frameSize.height > screenSize.height)
            {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width)
            {
                frameSize.width = screenSize.width;
            }
            // Centres the dialog, then shifts it 100 px up and left; for example, a 340x100 dialog
            // on a 1920x1080 screen is placed at (690, 390).
            this.setLocation((screenSize.width - frameSize.width) / 2 - 100,
                    (screenSize.height - frameSize.height) / 2 - 100);
            this.setVisible(true);
        }
        catch (Exception ex)
        {
            // Any setup failure is only printed, and the constructor still returns normally to the
            // caller.
            ex.printStackTrace();
        }
    }

    public UI_CollectionPrint(UI_CollectionFrame bgMain, List data,
            XMLData xmlRow, XMLData xmlBillType, List bill_nos,int recevietype)
    {
        super(Global.mainFrame, "", true);
        try
        {
            // Stored before jbInit because the Enter handler and btPrint_actionPerformed read
            // these fields later.
            this.data = data;
            this.xmlBillType = xmlBillType;
            this.bill_nos = bill_nos;
            this.bgMain = bgMain;
            this.xmlRow = xmlRow;
            this.recevietype = recevietype;
            jbInit(bgMain, data, xmlRow, xmlBillType, bill_nos);
            this.pack();
            this.setSize(318, 180);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = this.getSize();
            if (frameSize.height > screenSize.height)
            {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width)
            {
                frameSize.width = screenSize.width;
            }
            this.setLocation((screenSize.width - frameSize.width) / 2 - 100,
                    (screenSize.height - frameSize.height) / 2 - 100);
            this.setVisible(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public UI_CollectionPrint(String notice, String bill_no)
    {
        super(Global.mainFrame, "", true);
        try
        {
            txt_Bill_NO.setValue(bill_no);
            jbInit(notice);
            this.pack();
            this.setSize(338, 100);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = this.getSize();
            if (frameSize.height > screenSize.height)
            {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width)
            {
                frameSize.width = screenSize.width;
            }
            this.setLocation((screenSize.width - frameSize.width) / 2 - 100,
                    (screenSize.height - frameSize.height) / 2 - 100);
            this.setVisible(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 通知单打印-------输入票据号码，提示文字由参数指定
     */
    private void jbInit(String notice)
    {
        RowPreferedLayout layOut = new RowPreferedLayout(13);
        layOut.setRowHeight(20);
        pnlMain.setLayout(layOut);
        pnlMain.setLeftInset(14);
        pnlMain.setTopInset(20);
        pnlMain.setRightInset(0);
        pnlMain.setBottomInset(2);
        pnlMain.setLayout(layOut);
        txt_Bill_NO.setTitle(notice);
        txt_Bill_NO.setProportion(0.48f);
        txt_Bill_NO.getEditor().setForeground(Color.red);
        Font f = txt_Bill_NO.getFont();
        // XOR with Font.BOLD toggles boldness: a plain base font becomes bold 14 pt, while an
        // already bold one becomes plain.
        txt_Bill_NO.getEditor().setFont(
                new Font(f.getName(), f.getStyle() ^ Font.BOLD, 14));
        pnlMain.addControl(txt_Bill_NO, new TableConstraints(1, 9, false, true));
        btn_Ok.setTitle("确定");
        // In both single-number layouts the button is bound to btOK_actionPerformed, which only
        // records the value; no printing happens here.
        btn_Ok.addActionListener(new RefAdapter(this, "btOK_actionPerformed"));
        pnlMain.addControl(btn_Ok, new TableConstraints(1, 3, false, true));
        this.getContentPane().add(pnlMain, null);
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                this_closed();
            }
        });
        this.setTitle("通知单打印");
    }

    /**
     * 缴款书打印--输入票据号码
     */
    private void jbInit()
    {
        RowPreferedLayout layOut = new RowPreferedLayout(13);
        layOut.setRowHeight(20);
        pnlMain.setLayout(layOut);
        pnlMain.setLeftInset(14);
        pnlMain.setTopInset(20);
        pnlMain.setRightInset(0);
        pnlMain.setBottomInset(2);
        pnlMain.setLayout(layOut);
        txt_Bill_NO.setTitle("请输入票据号码：");
        txt_Bill_NO.setProportion(0.48f);
        txt_Bill_NO.getEditor().setForeground(Color.red);
        Font f = txt_Bill_NO.getFont();
        txt_Bill_NO.getEditor().setFont(
                new Font(f.getName(), f.getStyle() ^ Font.BOLD, 14));
        pnlMain.addControl(txt_Bill_NO, new TableConstraints(1, 9, false, true));
        btn_Ok.setTitle("确定");
        btn_Ok.addActionListener(new RefAdapter(this, "btOK_actionPerformed"));
        pnlMain.addControl(btn_Ok, new TableConstraints(1, 3, false, true));
        this.getContentPane().add(pnlMain, null);
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                this_closed();
            }
        });
        this.setTitle("缴款书打印");
    }

    /**
     * 缴款书连打界面-----打印票据起止号码
     */
    private void jbInit(UI_CollectionFrame bgMain, List data, XMLData xmlRow,
            XMLData xmlBillType, List bill_nos)
    {
        RowPreferedLayout layOut = new RowPreferedLayout(13);
        layOut.setRowHeight(20);
        pnlMain.setLayout(layOut);
        pnlMain.setLeftInset(30);
        pnlMain.setTopInset(20);
        pnlMain.setRightInset(0);
        pnlMain.setBottomInset(2);
        pnlMain.setLayout(layOut);
        txt_Bill_NO.setTitle("请输入开始号码：");
        txt_Bill_NO.setProportion(0.48f);
        txt_Bill_NO.getEditor().setForeground(Color.red);
        Font f = txt_Bill_NO.getFont();
        txt_Bill_NO.getEditor().setFont(
                new Font(f.getName(), f.getStyle() ^ Font.BOLD, 14));
        pnlMain
                .addControl(txt_Bill_NO, new TableConstraints(1, 10, false,
                        true));
        // The first and last entries form the range; with a null or empty list both stay "" and
        // the start field is blank.
        if (bill_nos != null && bill_nos.size() > 0)
        {
            bgn_bill_no = bill_nos.get(0).toString();
            end_bill_no = bill_nos.get(bill_nos.size() - 1).toString();
        }
        txt_Bill_NO.setValue(bgn_bill_no);

        // Only the first key listener found on the editor is removed, so at most one earlier
        // listener is replaced by the Enter handler below.
        if (txt_Bill_NO.getEditor().getKeyListeners().length > 0)
        {
            txt_Bill_NO.getEditor().removeKeyListener(
                    txt_Bill_NO.getEditor().getKeyListeners()[0]);
        }

        // 给回车事件添加处理
        txt_Bill_NO.getEditor().addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                // Enter commits the typed start number and recomputes the range through setEnable;
                // any exception, including one from the lookup, is shown in a message box instead
                // of propagating.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    try
                    {
                        bgn_bill_no = txt_Bill_NO.getValue().toString();
                        setEnable();
                    }
                    catch (Exception err)
                    {
                        new MessageBox(err.getMessage(), 1, 1).show();
                    }
                }
            }
        });

        lb2.setText("您所选择的票号段如下：");
        pnlMain.addControl(lb2, new TableConstraints(1, 15, false, true));
        lb.setForeground(Color.red);
        lb.setFont(new Font(f.getName(), f.getStyle() ^ Font.BOLD, 14));
        lb.setText(bgn_bill_no + "---" + end_bill_no);
        pnlMain.addControl(lb, new TableConstraints(1, 15, false, true));

        // With no start number, the range text is replaced by a prompt and the heading label is
        // hidden.
        if (bgn_bill_no.equals(""))
        {
            lb.setText("没有可用票号,请输入开始号码！");
            lb2.setVisible(false);
        }

        btn_Ok.setTitle("打印");
        // Print starts enabled only when the initial list is non-empty; otherwise the user must
        // press Enter with a start number whose lookup returns numbers.
        if (bill_nos != null && bill_nos.size() > 0)
        {
            btn_Ok.setEnabled(true);
        }
        else
        {
            btn_Ok.setEnabled(false);
        }
        btn_Ok.addActionListener(new RefAdapter(this,
                "btPrint_actionPerformed"));
        pnlMain.addControl(btn_Ok, new TableConstraints(2, 10, false, true));
        this.getContentPane().add(pnlMain, null);
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                this_closed();
            }
        });
        this.setTitle("缴款书连打");
    }

    /**
     * Disposes without touching s_Bill_no, so a caller reading it afterwards gets whatever was
     * last stored, null if nothing was.
     */
    void this_closed()
    {
        dispose();
    }

    public void btOK_actionPerformed(ActionEvent e)
    {
        // Hides rather than disposes, which ends the modal wait in the constructor; the value is
        // then read through getS_Bill_no.
        s_Bill_no = (String) txt_Bill_NO.getValue();
        this.setVisible(false);
    }

    public String getS_Bill_no()
    {
        return s_Bill_no;
    }

    public void btPrint_actionPerformed(ActionEvent e)
    {

        try
        {
            // Re-reads the start number here, so a number typed without pressing Enter is still
            // used.
            bgn_bill_no = txt_Bill_NO.getValue().toString();
            String billtype_id = xmlRow.get("billtype_id").toString();
            String sIEn_id = xmlRow.get("en_id").toString();
            int billno_len = Util
                    .ObjToInt(xmlBillType.get("bill_totallen"), 0);
            int billno_verify_len = Util.ObjToInt(xmlBillType
                    .get("verify_length"), 0);
            // One bill number is requested per row; for example, 5 rows ask getBillnos for 5
            // numbers beginning at the typed start.
            int num = data.size();
            bill_nos = bgMain.getBillnos(billtype_id, sIEn_id, billno_len,
                    billno_verify_len, bgn_bill_no, num);

            // A null or empty result disables Print and shows the prompt, returning before
            // doPrint, so nothing is printed.
            if (bill_nos == null || bill_nos.isEmpty())
            {
                btn_Ok.setEnabled(false);
                lb2.setVisible(false);
                lb.setTitle("没有可用票号,请重新输入开始号码！");
                return;
            }
            else
            {
                end_bill_no = bill_nos.get(bill_nos.size() - 1).toString();
                btn_Ok.setEnabled(true);
                lb2.setVisible(true);
                lb.setTitle(bgn_bill_no + "---" + end_bill_no);
            }
        }
        catch (Exception err)
        {
            // On failure the error is shown, the dialog stays open and no printing happens.
            err.printStackTrace();
            new MessageBox(err.getMessage(), 1, 1).show();
            return;
        }

        // Reached only after a successful lookup, so the freshly fetched bill_nos, not the list
        // given to the constructor, is printed.
        bgMain.doPrint(data, bill_nos, xmlBillType ,recevietype);
        // Records the start number of the printed range for the caller.
        s_Bill_no = (String) txt_Bill_NO.getValue();

        this.setVisible(false);
    }

    /**
     * Runs the same lookup as btPrint_actionPerformed but only updates the display: it enables
     * Print and shows the range when a list comes back, and otherwise disables Print and shows the
     * prompt. It throws so that the Enter handler can report failures.
     */
    public void setEnable() throws Exception
    {
        String billtype_id = xmlRow.get("billtype_id").toString();
        String sIEn_id = xmlRow.get("en_id").toString();
        int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
        int billno_verify_len = Util.ObjToInt(xmlBillType
                .get("verify_length"), 0);
        int num = data.size();
        bill_nos = bgMain.getBillnos(billtype_id, sIEn_id, billno_len,
                billno_verify_len, bgn_bill_no, num);

        if (bill_nos != null)
        {
            // The end of the range is the last element of the returned list.
            end_bill_no = bill_nos.get(bill_nos.size() - 1).toString();
            btn_Ok.setEnabled(true);
            lb2.setVisible(true);
            lb.setTitle(bgn_bill_no + "---" + end_bill_no);
        }
        else
        {
            btn_Ok.setEnabled(false);
            lb2.setVisible(false);
            lb.setTitle("没有可用票号,请重新输入开始号码！");
        }
    }

}
