/*
 * A modal dialog for adding, editing or viewing a template record. The record is a header card
 * (unit, receiver account, begin and end dates) plus a list of detail rows, each with an item,
 * count, amount and charge standard. jbInit builds the whole UI from an XML layout and loads data,
 * either from the first checked row of the parent table or by id in view mode. It then wires
 * listeners and shows the dialog. Button clicks reach mouseClicked by control id. OK validates
 * through datavalidate and CheckDetailInput, totals supply_money, saves through
 * SupplyPersonnel_Operation and refreshes the parent. The unit picker's value is shared by
 * getReceiverWhere and resetItemCondition, so changing the unit clears the receiver and item
 * selections.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.control.table.FTableColumnItem;
import com.milatec.pf.control.table.FTableModel;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;
import com.milatec.untax.collection.operation.Account_tableModel;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class UI_Supplytemplet_AddMod extends JDialog
{
    private FPanel panel;
    /**
     * Owning list screen, refreshed after OK; stays null when the dialog is opened through the
     * view-only constructor.
     */
    private UI_Supplytemplet_Main parentPanel;
    /**
     * Picks doAdd or doModify on OK and decides whether jbInit adds a first empty detail row;
     * false in view mode.
     */
    private boolean isnew;
    private FCard card_01;
    /**
     * Parent table whose first checkbox-selected row is loaded for editing; null in view mode,
     * where no row is read from it.
     */
    private FTable table;
    /**
     * Unit picker taken from card_01; its value is embedded in both the receiver-account and the
     * item SQL conditions.
     */
    FTreeAssistInput ien_id = null;
    /**
     * Editor of the item_id column in the detail list, fetched from mTable in jbInit; its search
     * condition is rebuilt whenever the unit or the receiver account changes.
     */
    FTreeAssistInput item_id = null;
    UnitItemManage_Operation uiop = new UnitItemManage_Operation();
    private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();
    private FTextField txt_ReceiverID;

    private FTextField txt_Receiver;
    private FTextField txt_ReceiverAccount;
    private FTextField txt_ReceiverBank;
    /**
     * Sub-card holding the receiver fields; filled from an Account_tableModel row or by the
     * account picker, and receiverClick reads its receiverid to detect a change.
     */
    private FCard accountCard;
    private JButton btnRec = null;
    /**
     * Detail rows list; its rows are XMLData maps keyed by column id, and its data is what gets
     * validated, summed and saved.
     */
    private FListPanel mTable;
    /**
     * Set to "1" only by the id constructor, which makes jbInit load by supplytemplet_id and lock
     * every control.
     */
    private String is_view="0";
    private String supplytemplet_id;


    /**
     * Assigned only in view mode, from the bgn_date and end_date controls of card_01.
     */
    private FTimeChooser time_BgnDate ;
    private FTimeChooser time_EndDate ;

    /**
     * Fields are assigned before jbInit because jbInit reads table and isnew and then shows this
     * modal dialog, so the constructor does not return until the dialog closes.
     */
    public UI_Supplytemplet_AddMod(UI_Supplytemplet_Main main, FTable table, boolean isnew)
    {
        super(Global.mainFrame, (isnew ? "\u4ee3\u6263\u6a21\u7248\u6dfb\u52a0" : "\u4ee3\u6263\u6a21\u7248\u4fee\u6539"), true);
        parentPanel = main;
        this.isnew = isnew;
        this.table = table;
        try
        {
            this.jbInit();
        }
        catch (Exception e)
        {
            Log.error(e.getMessage());
        }
    }

    /**
     * View-only constructor: is_view and supplytemplet_id must be set before jbInit, which reads
     * them. parentPanel and table stay null and isnew stays false, and all buttons are hidden in
     * this mode.
     */
    public UI_Supplytemplet_AddMod(String supplytemplet_id)
    {
        super(Global.mainFrame, "\u4ee3\u6263\u6a21\u7248\u4fe1\u606f", true);
        try
        {
            is_view="1";
            this.supplytemplet_id=supplytemplet_id;
            this.jbInit();
        }
        catch (Exception e)
        {
            Log.error(e.getMessage());
        }
    }

    /**
     * Builds the controls, loads the existing record if there is one, and attaches listeners.
     * Layout errors are printed and logged, and the dialog is still sized and shown afterwards.
     */
    public void jbInit() throws Exception
    {
        try
        {
            // The layout comes from an XML resource on the classpath; panel_edit is its root
            // panel.
            UIControlFactory uiFactory = new UIControlFactory("com/milatec/untax/supplypersonnel/xml/UI_Supplytemplet_AddMod.xml");
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            panel = (FPanel) uiFactory.createControlById("panel_edit");

            this.getContentPane().add(panel);

            card_01 = (FCard) UITools.getFirstControlById(this, "card_01");

            mTable = new FListPanel();
            // The detail list is built from a configured view object; the item editor is then
            // looked up under the column id plus the "_sub" suffix.
            mTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "templet_dlist2"));

            String field_IncItemName = "item_id";
            if (mTable.getSubControl(field_IncItemName + "_sub") != null) {
                item_id = (FTreeAssistInput) mTable.getSubControl(field_IncItemName + "_sub");
            }

            FPanel mtable = (FPanel)panel.getSubControl("panel_detail");
            mtable.addControl(mTable);
            // only leaf items can be selected
            this.item_id.setOnlyLeafCanBeSelected(true);
            this.item_id.setVerifyInputWhenFocusTarget(true);

            ien_id = new FTreeAssistInput();
            ien_id = (FTreeAssistInput) card_01.getSubControl("ien_id");
            txt_ReceiverID = (FTextField) card_01.getSubControl("receiverid");
            txt_Receiver = (FTextField) card_01.getSubControl("receiver");
            txt_ReceiverAccount = (FTextField) card_01.getSubControl("receiveraccount");
            txt_ReceiverBank = (FTextField) card_01.getSubControl("receiverbank");
            accountCard = (FCard) card_01.getSubControl("accountcard");
            // The small "…" button opens the account picker; RefAdapter is given this dialog and
            // the method name receiverClick.
            Dimension tableSelecte = new Dimension(10, 20);
            FPanel recchoose = (FPanel) card_01.getSubControl("recchoose");
            btnRec = new JButton();
            btnRec.setText("\u2026");
            btnRec.setPreferredSize(tableSelecte);
            recchoose.add(btnRec);
            btnRec.addActionListener(
                    new RefAdapter(this, "receiverClick")
            );

            // Limits the unit picker to units linked to the logged-in user in untax_ienusermanage;
            // the user id is quote-escaped before being embedded.
            ien_id.setSearchCondition(" and 1=1 and chr_id in(select ien_id from untax_ienusermanage where user_id ='" + escapeSql(Global.getUserId()) + "')");
            // The dialog itself is passed as the listener target; valueChanged tells the unit and
            // item sources apart by their getId value.
            ien_id.addValueChangeListener(new RefValueChange(this));
            item_id.addValueChangeListener(new RefValueChange(this));

            // Edit mode: only the first row checked in the parent table is loaded.
            if (table != null)
            {
                XMLData temp = (XMLData) table.getSelectedDataByCheckBox().get(0);
                if (null != temp)
                {
                    // Turned off on both pickers before card_01 is filled with the stored row.
                    ien_id.setIsSetValueByExistingData(false);
                    item_id.setIsSetValueByExistingData(false);

                    card_01.setData(temp);
                    String id = Util.UIValueToDBValue(temp.get("chr_id"), "");
                    // Details are fetched by the record's chr_id, with null mapped to an empty
                    // string by UIValueToDBValue.
                    mTable.setData(op.getSupplyTempletDetail(id));

                    // Setting the unit here does not clear the receiver fields, because
                    // valueChanged returns early while the dialog is not yet visible.
                    ien_id.setValue(temp.get("ien_id"));
                    String condition = getReceiverWhere();
                    // Looks up the stored receiver account by chr_id and copies each result column
                    // into accountCard under its name field. getColumnId and getNameField are
                    // paired by index.
                    Account_tableModel model = new Account_tableModel(2);
                    model.setSearchCondition(" and chr_id='" + escapeSql(temp.get("receiverid")) + "'");
                    model.excuteQuery(1, 2, "");
                    if (model.getData().size() > 0)
                    {
                        XMLData data = (XMLData) model.getData().get(0);
                        XMLData cardData = accountCard.getData();
                        for (int i = 0; i < model.getColumnId().length && data != null; i++)
                        {
                            cardData.put(model.getNameField()[i], data.get(model.getColumnId()[i]));
                        }
                        accountCard.setData(cardData);
                    }
                    // Must run after accountCard is filled, because resetItemCondition reads
                    // txt_ReceiverID; with an empty receiver it would yield "and 1=0".
                    item_id.setSearchCondition(resetItemCondition());
                    model.setSearchCondition(condition);
                }
            }

            // When an item cell edit ends, the row gets a default count and the unit item's id,
            // measure and charge range.
            mTable.getColumnById("item_id").getCellEditor().addCellEditorListener(new CellEditorListener()
            {
                public void editingCanceled(ChangeEvent e)
                {

                }
                public void editingStopped(ChangeEvent e)
                {
                    // fill in the row details of the selected item
                    try
                    {
                        XMLData xmlRow = mTable.getCurrentRow();
                        // A missing count defaults to 1, so the range check in CheckDetailInput
                        // multiplies the limits by 1.
                        if(xmlRow.get("chargenum") == null || xmlRow.get("chargenum").equals("")) xmlRow.put("chargenum", new BigDecimal(1.0));
                        if (item_id != null)
                        {
                            // Reads the unit picker's value. Any exception in this listener is
                            // printed to the console and the row is left as it was.
                            XMLData xmlTemp = op.getIncItemInfo(ien_id.getValue().toString(), (String) xmlRow.get("item_id"));
                            if (xmlTemp != null)
                            {
                                xmlRow.put("unititem_id", xmlTemp.get("unititem_id"));
                                xmlRow.put("measure", xmlTemp.get("measure"));

                                // The range text is built only when feestandardtype is 1 and
                                // uplimit is positive. Example: lowlimit 10 and uplimit 50 give
                                // "10—50". Otherwise the text is empty, and CheckDetailInput
                                // applies no range to that row.
                                if (Util.ObjToInt(xmlTemp.get("feestandardtype"), 0) == 1 && MathTool.parse((String)xmlTemp.get("uplimit"))>0)
                                    xmlRow.put("chargestandard", Util.UIValueToDBValue(xmlTemp.get("lowlimit"), "") + "\u2014" + Util.UIValueToDBValue(xmlTemp.get("uplimit"), ""));
                                else
                                    xmlRow.put("chargestandard", "");
                            }
                        }
                        mTable.repaint();
                    }
                    catch(Exception err)
                    {
                        System.out.println("\u975e\u7a0e\u5f81\u6536\u89e3\u7f34\u5f55\u5165\uff08\u6536\u5165\u9879\u76ee\u9009\u62e9\uff09:" + err.toString());
                    }
                }
            });

            // Runs the supply_money total each time an amount cell edit ends.
            mTable.getColumnById("supply_money").getCellEditor().addCellEditorListener(new CellEditorListener()
            {
                public void editingCanceled(ChangeEvent e)
                {

                }
                public void editingStopped(ChangeEvent e)
                {
                    getListSumMoney(mTable.getData(), "supply_money");
                }
            });
            // View mode: load by id, then disable or hide every editing path.
            if(is_view.equals("1"))
            {

                // Only the first record returned for the id is shown.
                XMLData vData = (XMLData) op.getSupplyTempletbyID(supplytemplet_id).get(0);
                card_01.setData(vData);
                txt_Receiver.setValue(vData.get("receiver"));
                txt_ReceiverAccount.setValue(vData.get("receiveraccount"));
                txt_ReceiverBank.setValue(vData.get("receiverbank"));
                ((FTextField) card_01.getSubControl("supplytempletinfo")).setEditable(false);
                mTable.setData(op.getSupplyTempletDetail(supplytemplet_id));

                Control ctl1 =  card_01.getSubControl("bgn_date");
                Control ctl2 =  card_01.getSubControl("end_date");
                // Both date controls are cast only after their runtime class names match
                // FTimeChooser.
                if (ctl1!=null
                        && ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")
                        && ctl2!=null
                        && ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")
                        )
                {
                    this.time_BgnDate = (FTimeChooser) ctl1;
                    this.time_EndDate = (FTimeChooser) ctl2;
                }
                this.time_BgnDate.setEnabled(false);
                this.time_EndDate.setEnabled(false);
                this.ien_id.setEnabled(false) ;
                this.btnRec.setEnabled(false);
                // Every button in the dialog is hidden, so OK, row add and row delete cannot be
                // reached.
                java.util.List btn = UITools.getControlByType(this, "button");
                for (int i = 0; i < btn.size(); i++)
                {
                    ((FButton) btn.get(i)).setVisible(false);
                }
                // Every column of the detail list is made read-only.
                FTableModel infoModel = (FTableModel)mTable.getModel();
                for(int i=0;i<infoModel.getColumnCount();i++)
                {
                   ( (FTableColumnItem)infoModel.getColumnList().get(i)).setEditable(false);
                }
            }

            // Each button gets a RefMouseAdapter on this dialog, which leads clicks to
            // mouseClicked, where they are told apart by id.
            java.util.List btn = UITools.getControlByType(this, "button");
            for (int i = 0; i < btn.size(); i++)
                ((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));

            FButton btn_ok =   (FButton)panel.getSubControl("btn_ok");

            // Enter is bound to btn_ok's keyboard action whenever the window has focus, through a
            // RefActionListener on this dialog.
            btn_ok.registerKeyboardAction(new RefActionListener(this),
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);

            // a new template starts with one empty detail row
            if (isnew) mTable.addRow(new XMLData());


        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.error(e.getMessage());
        }

        // size, center and show the dialog
        Dimension d = new Dimension(800, 550);
        this.setSize(d);
        // Centers the 800x550 dialog. Example: on a 1920x1080 screen it is placed at (560, 265).
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
        // The dialog is modal, so this call blocks until it is disposed.
        this.setVisible(true);
    }


    /**
     * Handles clicks on the dialog's buttons.
     */
    public void mouseClicked(MouseEvent e) throws Exception
    {
        // Stays empty for any button other than the left one, so no branch below matches and the
        // click does nothing.
        String id = "";
        if (e.getButton() == MouseEvent.BUTTON1)
        {
            try
            {
                // The source control's id is read through reflection; a failure shows a message
                // and ends the click handling.
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            }
            catch (Exception e1)
            {
                new MessageBox(e1.getMessage(), 2, 1).show();
                return;
            }
        }
        // refreshDb runs after either save path, whether or not validation passed and the record
        // was written.
        if (id.equalsIgnoreCase("btn_ok"))
        {
            if (isnew)
            {
                doAdd();
            }
            else
            {
                doModify();
            }
            parentPanel.refreshDb();

        }
        else if (id.equalsIgnoreCase("btn_quit"))
        {
            this.dispose();
        }
        else if(id.equalsIgnoreCase("add_row"))
        {
            try
            {
                XMLData xmlRow = new XMLData();
                mTable.addRow(xmlRow);
            }
            catch (Exception e1)
            {
                new MessageBox(e1.getMessage(), 1, 1).show();
            }
        }
        else if(id.equalsIgnoreCase("del_row"))
        {
            // Deletes the row at the current index, or shows a warning when no row is current.
            if(mTable.getCurrentRow()!= null) mTable.deleteRow(mTable.getCurrentRowIndex());
            else new MessageBox("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u884c\uff01", 2, 1).show();
        }
    }

    /**
     * Validates, writes the header and details through saveSupplyTemplet, then clears the form.
     * The dialog is disposed after a save attempt, whether it succeeded or failed. A failed
     * validation leaves the dialog open.
     */
    private void doAdd() throws Exception
    {
        if(datavalidate())
        {
            try
            {
                // Works on a clone of the card data, then adds the receiver id and bank from the
                // text fields and the detail total.
                XMLData xmlDb = (XMLData) card_01.getData().clone();
                xmlDb.put("receiverid", txt_ReceiverID.getValue());
                xmlDb.put("receiverbank", txt_ReceiverBank.getValue());
                // Example: amounts 12.5 and 7.25 sum to 19.75, which MathTool.convert receives
                // with 2 as its second argument.
                double summoney = getListSumMoney(mTable.getData(), "supply_money");
                xmlDb.put("summoney", MathTool.convert(summoney, 2, false));

               op.saveSupplyTemplet(xmlDb, mTable.getData());
                new MessageBox("\u8be5\u4ee3\u6263\u6a21\u7248\u6dfb\u52a0\u6210\u529f\uff01", 3, 1).show();
                card_01.reset();
                mTable.removeData();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new MessageBox(e.getMessage(), 2, 1).show();
            }
            this.dispose();
        }
    }

    /**
     * Same flow as doAdd, but the record is written through updateSupplyTemplet.
     */
    private void doModify() throws Exception
    {
        if(datavalidate())
        {
            try
            {
                XMLData xmlDb = (XMLData) card_01.getData().clone();
                xmlDb.put("receiverid", txt_ReceiverID.getValue());
                xmlDb.put("receiverbank", txt_ReceiverBank.getValue());
                double summoney = getListSumMoney(mTable.getData(), "supply_money");
                xmlDb.put("summoney", MathTool.convert(summoney, 2, false));

                op.updateSupplyTemplet(xmlDb, mTable.getData());
                new MessageBox("\u8be5\u4ee3\u6263\u6a21\u7248\u4fee\u6539\u6210\u529f\uff01", 3, 1).show();
                card_01.reset();
                mTable.removeData();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new MessageBox(e.getMessage(), 2, 1).show();
            }
            this.dispose();
        }
    }

    /**
     * Checks run in this order: unit, receiver account, begin date, end date, date order, then the
     * details. The first failure shows its message and returns false.
     */
    private boolean datavalidate() throws Exception
    {
        MessageBox msg = null;
        XMLData data = this.card_01.getData();
        String ien_id = (String) data.get("ien_id");
        if (ien_id == null || ien_id.trim().equalsIgnoreCase(""))
        {
            msg = new MessageBox(this, "\u6267\u6536\u5355\u4f4d\u4e0d\u80fd\u4e3a\u7a7a!", 2, 1);
            msg.setVisible(true);
            return false;
        }
        String account_id = (String)this.txt_ReceiverID.getValue();
        if (account_id == null || account_id.trim().equalsIgnoreCase(""))
        {
            msg = new MessageBox(this, "\u5f81\u6536\u94f6\u884c\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a!", 2, 1);
            msg.setVisible(true);
            return false;
        }
        String bgn_time = (String) data.get("bgn_date");
        if (bgn_time == null || bgn_time.trim().equalsIgnoreCase(""))
        {
            msg = new MessageBox(this, "\u5f00\u59cb\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a!", 2, 1);
            msg.setVisible(true);
            return false;
        }
        String end_time = (String) data.get("end_date");
        if (end_time == null || end_time.trim().equalsIgnoreCase(""))
        {
            msg = new MessageBox(this, "\u622a\u6b62\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a!", 2, 1);
            msg.setVisible(true);
            return false;
        }


        try
        {
            // Dates are parsed with the default-locale date format. A parse failure is printed and
            // skips both date-order checks without failing validation.
            Date ed_time = DateFormat.getDateInstance().parse(end_time);
            Date begin_time = DateFormat.getDateInstance().parse(bgn_time);
            Date now_time = DateFormat.getDateInstance().parse(DateTimeUtils.getNowStrDate());
            // An end date earlier than today is rejected; an end date equal to today passes, and
            // the begin date may lie in the past.
            if (ed_time.compareTo(now_time) < 0)
            {
                msg = new MessageBox(this, "\u7ed3\u675f\u65e5\u671f\u4e0d\u80fd\u5c0f\u4e8e\u5f53\u524d\u65e5\u671f", 2, 1);
                msg.setVisible(true);
                return false;
            }

            if (ed_time.compareTo(begin_time) < 0)
            {
                msg = new MessageBox(this, "\u622a\u81f3\u65e5\u671f\u4e0d\u80fd\u5c0f\u4e8e\u5f00\u59cb\u65e5\u671f", 2, 1);
                msg.setVisible(true);
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // At least one detail row is required before the per-row checks run.
        if(this.mTable.getData() == null || this.mTable.getData().size() ==0)
        {
            new MessageBox("\u5fc5\u987b\u586b\u5199\u4ee3\u6263\u9879\u76ee\uff01", 2, 1).show();
            return false;
        }
        else
        {
            if(!CheckDetailInput()) return false;
        }
        return true;
    }

    /**
     * Opens the account picker for the chosen unit. A new account replaces the receiver fields,
     * empties the detail list and rebuilds the item filter.
     */
    public void receiverClick(ActionEvent e)
    {
        try
        {

            String condition = "";
            // The picker lists only accounts linked to the unit, so a unit must be chosen first.
            if (ien_id.getValue() == null || ien_id.getValue().equals(""))
            {
                new MessageBox("\u8bf7\u5148\u9009\u62e9\u6267\u6536\u5355\u4f4d!", 2, 1).show();
                return;
            }
            else
            {

                condition = getReceiverWhere();

            }
            // The current receiver is kept so that choosing the same account again changes
            // nothing.
            String oldReceiver = Util.UIValueToDBValue(accountCard.getData().get("receiverid"), "");
            UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard, "\u5185\u5bb9\u9009\u62e9", condition, Util.UIValueToDBValue(ien_id.getValue(), ""),2);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            selectTree.setSize(520, 380);
            Dimension frameSize = selectTree.getSize();
            // The 520x380 picker is shrunk to the screen size if larger, then centered.
            if (frameSize.height > screenSize.height)
            {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width)
            {
                frameSize.width = screenSize.width;
            }
            selectTree.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
            selectTree.setVisible(true);
            // The account selection is copied into the card. The detail rows are then cleared,
            // because their items were filtered by the previous account. A cancelled picker
            // gives back an empty or the same account and changes nothing.
            XMLData data = selectTree.getSelectedData();
            String receiver = data == null ? "" : Util.UIValueToDBValue(data.get("receiverid"), "");
            if ("".equals(receiver) || receiver.equals(oldReceiver)) return;
            this.accountCard.setData(data);
            this.mTable.removeData();
            // Rebuilt after the card update, because the filter reads the new receiver id.
            this.item_id.setSearchCondition(resetItemCondition());
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }


    /**
     * Reacts to changes of the unit picker and the item editor, which are told apart by their
     * getId value.
     */
    public void valueChanged(ValueChangeEvent e)
    {
        // Ignores changes made while the dialog is hidden, which covers the values set while
        // jbInit loads data.
        if (!this.isVisible())
            return;
        String id = "";

        try{
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception e1)
        {
            LogClient.error(e1.getMessage());
            return;
        }

        // A unit change clears the item and all receiver fields. With the receiver id now empty,
        // resetItemCondition returns "and 1=0", so no item can be picked until an account is
        // chosen.
        if (id.equalsIgnoreCase("ien_id"))
        {
            item_id.setValue(null);
            txt_ReceiverID.setValue("");
            txt_Receiver.setValue("");
            txt_ReceiverAccount.setValue("");
            txt_ReceiverBank.setValue("");
            item_id.setSearchCondition(resetItemCondition());
        }
        else if (id.equalsIgnoreCase("item_id"))
        {
            // An item change without a unit only shows a warning.
            if (ien_id.getValue() == null)
            {
                MessageBox msg = new MessageBox(this, "\u8bf7\u5148\u9009\u62e9\u6267\u6536\u5355\u4f4d", 2, 1);
                msg.show();
            }
            else
            {
                try
                {
                    String condition = "";
                    condition = getReceiverWhere();
                    Account_tableModel model = new Account_tableModel(2);
                    model.setSearchCondition(condition);
                    model.excuteQuery(1, 2, "");
                    // The receiver card is filled automatically only when the unit has exactly one
                    // linked account; with none or several it stays unchanged.
                    if(model.getData().size()==1)
                    {
                        XMLData data=(XMLData)model.getData().get(0);
                        XMLData cardData=accountCard.getData();
                        for(int i=0;i<model.getColumnId().length&&data!=null;i++)
                        cardData.put(model.getNameField()[i], data.get(model.getColumnId()[i]));
                        accountCard.setData(cardData);
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }                            
            }
        }

    }



    /**
     * Returns the SQL fragment that limits the item picker to items of the current unit. The items
     * must be valid now, be leaves, be enabled and not deleted, and pass the user and account
     * filter in sWhere.
     */
    public String resetItemCondition()
    {
        String sWhere = "";
        String sCondition = "";
        String sIntersect = "";
        
        // With loginmode 0 the user's items and the account's items are intersected; otherwise
        // they are combined with UNION.
        if(Global.loginmode==0)
            sIntersect  = "\n intersect \n";
        else sIntersect  = "\n UNION \n";

        // Items linked to the logged-in user; joined with the account's items below only when a
        // receiver id is present.
        sWhere = "select main_id from untax_unititem_userinfo where user_id='"+escapeSql(Global.getUserId())+"'";
        if(txt_ReceiverID != null && !txt_ReceiverID.getValue().equals(""))
        {
            sWhere += sIntersect + "select main_id from untax_unititem_bank \n"+
                    " where account_id='" +  escapeSql(txt_ReceiverID.getValue()) + "'" ;

            if(Global.loginmode ==0)
            {
                // Oracle CONNECT BY ... PRIOR walks from each matching leaf up through parent_id,
                // so all ancestors stay visible in the tree.
                sCondition = " and is_deleted=0 connect by chr_id=prior parent_id start with \n" +
                        "chr_id in (select item_id from untax_unit_item where ien_id='" +
                        escapeSql(this.ien_id.getValue().toString()) + "' and ('"+DateTimeUtils.getNowStrTime()+"' between begin_time and end_time)\n" +
                        " and isend=1 and is_deleted=0 and enabled=1 and chr_id in ("+sWhere+"))";
            }
            else
            {
                // Without CONNECT BY, the matching items plus their direct parents (one level up)
                // are included.
                sCondition =" and is_deleted=0 and chr_id in (select item_id from untax_unit_item where ien_id='"+escapeSql(this.ien_id.getValue().toString())+
                        "' and ('"+DateTimeUtils.getNowStrTime()+"' between begin_time and end_time)\n"
                        +" and isend=1 and is_deleted=0 and enabled=1 and chr_id in ("+sWhere+") union " +
                        " \n"+
                        "select parent_id from ele_income_item where is_deleted=0 and chr_id in "+
                        "(select item_id from untax_unit_item where ien_id='"+escapeSql(this.ien_id.getValue().toString())+"' "+
                        "and ('"+DateTimeUtils.getNowStrTime()+"' between begin_time and end_time)\n"+
                        " and isend=1 and is_deleted=0 and enabled=1 and chr_id in ("+sWhere+")))";
            }

        }
        else
           sCondition="and 1=0";
        // With no receiver id the fragment is "and 1=0", which matches no item.
        return sCondition;
    }

     /**
      * SQL fragment for accounts linked through untax_unititem_bank to enabled, non-deleted leaf
      * items of the current unit; reads the unit picker's value.
      */
     private String getReceiverWhere()
     {
         return " and chr_id in \n" +
                                " (select b.account_id from untax_unit_item a,untax_unititem_bank b \n" +
                                " where a.chr_id=b.main_id and a.ien_id='" +
                                escapeSql(this.ien_id.getValue()) + "'\n" +
                                " and a.isend=1 and a.is_deleted=0 and a.enabled=1)";
     }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal: a'b becomes a''b.
     * A null value becomes the text "null".
     */
    private static String escapeSql(Object value)
    {
        return String.valueOf(value).replaceAll("'", "''");
    }

    /**
     * Checks the detail rows: every row needs an item, items must not repeat,
     * the unit item info must be present, and the amount must be filled in and
     * lie within the charge standard range (scaled by the charge count).
     */
    public boolean CheckDetailInput() throws Exception
    {
        XMLData xmlTmp = null;
        // For each row with an item, every later row is scanned. A later row without an item is
        // reported with its own number; a repeat is reported with the earlier row's number.
        String[] ss_ItemId = new String[this.mTable.getData().size()];

        for(int i=0;i<mTable.getData().size();i++)
        {
          xmlTmp = (XMLData)mTable.getData().get(i);
          if(xmlTmp.get("item_id") !=null && !xmlTmp.get("item_id").equals(""))
          {
                for(int j=i+1;j < mTable.getData().size();j++)
                {
                    XMLData xmlTmp_compare = (XMLData)mTable.getData().get(j);
                    if(xmlTmp_compare.get("item_id") ==null || xmlTmp_compare.get("item_id").equals(""))
                    {
                        new MessageBox("\u7b2c" + String.valueOf(j + 1) + "\u884c\u6ca1\u6709\u9009\u62e9\u6536\u8d39\u9879\u76ee\uff0c\u8bf7\u9009\u62e9\uff01", 2, 1).show();
                        return false;
                    }
                    else if (xmlTmp_compare.get("item_id").equals(xmlTmp.get("item_id"))) {
                        new MessageBox("\u7b2c" + String.valueOf(i + 1) + "\u884c\u6536\u8d39\u9879\u76ee\u91cd\u590d\uff0c\u8bf7\u68c0\u67e5\uff01", 2, 1).show();
                        return false;
                    }
                }
                // unititem_id is filled by the item editor listener from the unit item lookup; a
                // row without it cannot be saved.
                if (xmlTmp.get("unititem_id") ==null || xmlTmp.get("unititem_id").equals(""))
                {
                    new MessageBox("\u7b2c" + String.valueOf(i + 1) + "\u884c\u6536\u8d39\u9879\u76ee\u4fe1\u606f\u4e0d\u5168\uff0c\u8bf7\u68c0\u67e5\u5355\u4f4d\u9879\u76ee\u8bbe\u7f6e\uff01", 2, 1).show();
                    return false;
                }
                
                ss_ItemId[i] = (String)xmlTmp.get("item_id");

                if (xmlTmp.get("supply_money") ==null || xmlTmp.get("supply_money").equals(""))
                {
                    new MessageBox("\u7b2c" + String.valueOf(i + 1) + "\u884c\u6ca1\u6709\u91d1\u989d\uff0c\u8bf7\u786e\u8ba4\uff01", 2, 1).show();
                    return false;
                }
                else
                {
                    // A missing count counts as 1 and a missing amount as 0.
                    double num = Util.ObjToFloat(xmlTmp.get("chargenum"), 1.0);
                    double money = Util.ObjToFloat(xmlTmp.get("supply_money"), 0);
                    String standard = Util.UIValueToDBValue(xmlTmp.get("chargestandard"), "");
                    // The range text is split on the em dash; a text that does not give exactly
                    // two parts means no range check.
                    String[] st_Limit = standard.split("\u2014");
                    if (st_Limit.length == 2) {
                        double lowmoney = Util.ObjToFloat(st_Limit[0].trim(), 0) * num;
                        double highmoney = Util.ObjToFloat(st_Limit[1].trim(), 0) * num;
                        // Example: range "10—50" with count 2 gives 20 to 100. An amount of 101
                        // fails, while 100.0005 passes thanks to the 0.001 tolerance.
                        if (MathTool.sub(lowmoney, money) > 0.001 || MathTool.sub(money, highmoney) > 0.001) {
                            new MessageBox("\u7b2c" + String.valueOf(i + 1) + "\u884c\u91d1\u989d\u4e0d\u7b26\u5408\u6536\u8d39\u6807\u51c6\uff0c\u8bf7\u786e\u8ba4\uff01", 2, 1).show();
                            return false;
                        }
                    }
                }
          }
          else
          {
               new MessageBox("\u7b2c"+String.valueOf(i + 1) + "\u884c\u6ca1\u6709\u9009\u62e9\u6536\u8d39\u9879\u76ee\uff0c\u8bf7\u9009\u62e9\uff01", 2, 1).show();
               return false;
          }
        }
        return true;
    }

    /**
     * Sums the given money column over all rows of the list.
     */
    public double getListSumMoney(List lstDb, String supply_money)
    {
        XMLData xmlRow =null;
        double db_Money =0.00 ;
        for(int i=0;lstDb !=null && i < lstDb.size();i++)
        {
            xmlRow = (XMLData)lstDb.get(i);
            if (xmlRow.get(supply_money) != null)
                db_Money = MathTool.add(db_Money, MathTool.parse(xmlRow.get(supply_money).toString()));
        }
        return db_Money;
    }

/**
 * Loads the template and its details and makes the template card read-only.
 */
    public void setEditable(String supplytemplet_id) throws Exception {
        card_01.setData((XMLData) op.getSupplyTempletbyID(supplytemplet_id).get(0));
        mTable.setData(op.getSupplyTempletDetail(supplytemplet_id));
        card_01.setEditable(false);
    }

}
