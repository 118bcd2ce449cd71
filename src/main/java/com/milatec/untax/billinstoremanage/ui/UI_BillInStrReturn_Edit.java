/*
 * Collects a header card and a table of bill number ranges being returned to stock, fills in
 * dependent columns as each cell is edited, validates every row, and hands the result to the
 * IBS_BillInStrReturn service. The constructor builds the controls from an XML layout, routes
 * button clicks to click, and attaches cell editor listeners so that editing the bill type, begin,
 * end, price, quantity or book columns recomputes the current row. In update mode updateData loads
 * the record checked in the main window's table and sets guid; in add mode guid stays null. Saving
 * runs on a thread named "save", which checks the header and rows, tests the table for overlapping
 * ranges with checkArea, asks the service about strict or used ranges, then saves, refreshes the
 * main window and closes. Rows removed with del_row collect in list_del until the save passes them
 * on.
 */
package com.milatec.untax.billinstoremanage.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStrReturn;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.InputOperation;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Entry dialog for returning received bills to stock. It implements Runnable so the save can run
 * on its own thread.
 */
public class UI_BillInStrReturn_Edit extends InputFrame implements Runnable {
    /**
     * Root panel built from the XML layout. Every other control, including the header card
     * "billCard", is looked up from it by id.
     */
    private FPanel MainPanel;
    /**
     * This field is static, so every new dialog overwrites it from configuration.
     */
    private static String DEPART_BUDGET_TABLE_ID;
    private FPanel panelOutTable;
    private DefaultValue defaultValue;
    /**
     * Service obtained from the Spring factory in the constructor. Every bill type, price and
     * range lookup and the final save go through it.
     */
    public IBS_BillInStrReturn billInDepotApplyBean;
    /**
     * Main window that opened this dialog. It supplies the tree condition for bill types, the
     * selected record in update mode, the module id for the save and the paging values for the
     * refresh.
     */
    private UI_BillInStrReturn_Main bgMain;
    /**
     * Mode passed in by the caller. The code tests it against "add" and "update".
     */
    private String method;
    /**
     * Key of the record being edited. It is written into the header as "guid" and used to load
     * that record's saved detail rows from the service.
     */
    private String guid;
    int row = 0;
    private FTextField billserial_no;
    /**
     * Read from the loaded record in updateData, with "" used when the value is null.
     */
    private String create_date, create_user;
    private FTextArea remark;
    private FLabel make_shan_ren, make_shan_date;
    public FListPanel parentTable;
    /**
     * Rows removed with del_row. They are added on every deletion and not cleared in this class,
     * so deletions build up until the dialog closes and are then handed to saveorUpdateKindData.
     */
    private List list_del;
    private String bill_status = "1";
    private XMLData xMLData_tempInfo_up;
    /**
     * Saved detail rows of the current record. The list is reloaded from the service before
     * select_area, for each row checked during a save, and once more right before the save call.
     */
    private List list_tempInfo_down;
    /**
     * Row index set by checkArea to the outer row of the pair it is testing. It stays -1 until
     * checkArea first runs, and run reads it for the overlap message.
     */
    private int areaRow = -1;

    /**
     * The constructor shows the dialog as its last step. Any exception during setup is printed,
     * and the dialog is then never made visible.
     */
    public UI_BillInStrReturn_Edit(UI_BillInStrReturn_Main bgMain, String Method) {
        super(Global.mainFrame, "票据领用返库", true);
        try {
            // Control ids such as "panel_main", "panel_02", "billCard" and the button ids come
            // from this layout file.
            UIControlFactory fh = new UIControlFactory("com/milatec/untax/billinstoremanage/xml/BillInStrReturn_Edit.xml");
            MainPanel = (FPanel) fh.createControlById("panel_main");
            // The service bean is looked up by name from the module's own Spring configuration.
            BeanFactory fu = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInStrReturn_Conf.xml");
            billInDepotApplyBean = (IBS_BillInStrReturn) fu.getBean("UnTax.BillInStrReturn_Service");
            this.getContentPane().add(MainPanel);

            // The configured table definition id is stored in the static field and passed to
            // fTable.create below.
            DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billinstore", "tableListEdit_id");

            // The template row comes from this DefaultValue. Each added row is a clone of row_data
            // rather than the template object itself.
            defaultValue = new DefaultValue(this);
            this.method = Method;
            this.bgMain = bgMain;
            list_del = new ArrayList();

            // Each button found by type gets its own RefAdapter bound to this dialog. The click
            // method below tells the buttons apart by id.
            List list = UITools.getControlByType(this, "button");
            //按钮事件绑定
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            billserial_no = (FTextField) MainPanel.getSubControl("billserial_no");
            // The serial number is filled in as soon as the dialog opens. Save rejects it when it
            // is empty, or, in add mode, when findDataById reports it already exists.
            billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401214", null));
            make_shan_ren = (FLabel) MainPanel.getSubControl("make_shan_ren");
            make_shan_date = (FLabel) MainPanel.getSubControl("make_shan_date");
            remark = (FTextArea) MainPanel.getSubControl("remark");

            //get outtable
            try {
				// Each of the three try blocks below lets its own step fail without stopping the
				// next one.
				panelOutTable = (FPanel) MainPanel.getSubControl("panel_02");
			} catch (RuntimeException ex) {		panelOutTable = null;			}
			try {
				fTable = new FListPanel();
				fTable.create(DEPART_BUDGET_TABLE_ID);
			} catch (RuntimeException ex) {			fTable = null;			}
			try {
				// If panelOutTable is null, the table is simply not placed on the panel.
				panelOutTable.add(fTable);
			} catch (RuntimeException ex) {			}
			// If the table could not be created, fTable is null here and the outer catch ends
			// construction before the dialog is shown.
			fTable.stopEditing();

            //触发
            fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                // Choosing a bill type copies that type's length, strict flag, price id, measure,
                // muls and price into the row.
                public void editingStopped(ChangeEvent e) {
                    billTypeEditingEvent();
                }
            });

            // After the begin number changes, numEditingEvent recomputes the end number, quantity,
            // money and can-use date from the book count.
            fTable.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    numEditingEvent();
                }
            });
            // After the end number changes, store_numEvent runs only when Util.putRangeNum returns
            // true for the current row and the "store_num" column.
            fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
                        store_numEvent();
                    }
                }
            });

            // A new price id brings in the price data, and the quantity and money are recomputed
            // when both range ends are present.
            fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    priceEditingEvent();
                }
            });
            // A typed quantity drives the end number, book count and money.
            fTable.getColumnById("store_num").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    store_numEvent();
                }
            });

            // A typed book count drives the end number, quantity and money.
            fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    pack_numEvent();
                }
            });

            // The bill type column gets a tree input over UNTAX_BILLTYPE, so users pick a type
            // instead of typing an id.
            FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
            FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
            treeAssisModlID.setSource("UNTAX_BILLTYPE");
            // Bill type choices are limited by the main window's tree condition.
            treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
            treeAssisModlID.setIsSetValueByExistingData(false);
            myColumn1.addControl(treeAssisModlID);


            //set ui default val
            make_shan_ren.setTitle("制单人:" + Global.getUserName());
            // Both header labels show the current user and today's date in blue. In update mode
            // the user label is replaced with the record's creator.
            make_shan_ren.setForeground(Color.blue);
            make_shan_date.setTitle("制单日期:"
                    + new InputOperation().getDate("yyyy-MM-dd"));
            make_shan_date.setForeground(Color.blue);

            //add row
            fTable.addRow((XMLData) defaultValue.row_data.clone());
            // endsWith is used here, while update mode is tested with equals.
            if (Method.endsWith("add")) {
                ((FTimeChooser) UITools.getFirstControlById(this, "instore_date"))
                        .timeSelect(new Date());
            }

            // guid is set only in update mode. In add mode it stays null through the save.
            if (Method.equals("update"))
                updateData();

            // The dialog has a fixed size of 850 by 550.
            Dimension d = new Dimension(850, 550);
            this.setSize(d);
            // Centers the dialog. On a 1920x1080 screen it is placed at (535, 265).
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            this.setVisible(true);

        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * The button id is read by reflection. If the source has no getId method, the click is logged
     * and ignored.
     */
    public void click(ActionEvent e) {
        // The id stays "" until reflection reads it. The id checks below are separate if
        // statements, so each click is tested against every id but can match only one.
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        // Cancel closes the dialog without saving, so edited rows and anything in list_del are
        // dropped.
        if (id.equalsIgnoreCase("btn_cancel")) {
            try {

                this.dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }

        // A new row starts from a fresh copy of the default row.
        if (id.equalsIgnoreCase("add_row")) {
            try {
                this.fTable.addRow((XMLData) defaultValue.row_data.clone());
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        // Checked rows are kept in list_del before they leave the table, so the save can delete
        // them from storage as well.
        if (id.equalsIgnoreCase("del_row")) {
            // Nothing is deleted unless at least one row is checked. Otherwise the user is asked
            // to select data.
            if (fTable.getSelectedDataByCheckBox() != null
                    && fTable.getSelectedDataByCheckBox().size() > 0) {

                if (fTable.getSelectedDataByCheckBox() != null
                        && fTable.getSelectedDataByCheckBox().size() > 0) {
                    for (int i = 0; i < fTable.getSelectedDataByCheckBox()
                            .size(); i++)
                        list_del.add(fTable.getSelectedDataByCheckBox().get(i));
                }

                // The rows are removed from the table only after they have been recorded in
                // list_del.
                fTable.deleteSelectedRows();
            } else {
                new MessageBox("请选择要删除的数据！", 2, 1).show();
            }

        }

        if (id.equalsIgnoreCase("btn_save")) {

            try {
                if (method.equals("add")) {

                }

                // The thread name must stay "save", because run() checks for it.
                Thread saveThread = new Thread(this, "save");
                // The dialog is disabled on the event thread before the worker starts. run
                // re-enables it only on failure, because a successful save disposes it.
                this.setEnabled(false);
                saveThread.start();

            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }

        }
        if (id.equalsIgnoreCase("select_area")) {
            try {
                // store_num is computed as end - begin + 1, e.g. 1001 to 1050 gives 50. The text
                // ends right after billType_id, so it is not a full statement by itself. It is
                // handed to UI_SearchCheckBill_Edit together with the saved detail rows.
                String sqlWhere = " select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ,\t"
                        + "( end_bill_no-bgn_bill_no+1) as  store_num, \t"
                        + "(select bill_length from untax_billname \t"
                        + "where chr_id = billType_id) as bill_length ,\t"
                        + "rg_code,canusedate   ,"
                        + "(select   chr_code||' '||chr_name"
                        + " from untax_billname"
                        + " where chr_id = billType_id) as untax_billname \t"
                        + "from untax_billreceive_area \t"
                        + "where  is_used=0 and is_deleted=0  \t" + "and  \t billType_id ";

                // In add mode guid is still null when this lookup runs.
                list_tempInfo_down = billInDepotApplyBean.findDataListByName(guid);
                // The chooser gets this dialog, a title, the query prefix built above, the saved
                // rows, null and the column id "instore_price_id".
                new UI_SearchCheckBill_Edit(this, "选取已经领用额度", sqlWhere, list_tempInfo_down, null, "instore_price_id");

            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    //保存
    public void run() {
        // Only the thread named "save", started from btn_save, does any work here.
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {

            // The dialog is disabled while saving so the user cannot start a second save.
            this.setEnabled(false);
            // The progress window is disposed on both the success path and the failure path below.
            ProgressFrame progressFrame = new ProgressFrame(this, "正在保存数据，请稍候......", false);

            // A wait cursor is shown while saving. The catch block restores the default cursor.
            this.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));

            try {

                XMLData xmlData = new XMLData();

                FCard card = (FCard) MainPanel.getSubControl("billCard");
                xmlData = card.getData();
                // In add mode guid is null here. That null goes to the service as the header guid
                // and to verdictAreaIsUsed as the record key.
                xmlData.put("guid", guid);

                // Header checks run in order: serial number present, serial number not already
                // stored (add mode only), and at least one detail row. The first failure throws,
                // and the catch block shows its message.
                if (billserial_no.getValue() == null || billserial_no.getValue().toString().equals("")) {
                    throw new Exception("申请单号输入不正确！");
                } else if (billInDepotApplyBean.findDataById(billserial_no.getValue().toString()) && method.equals("add")) {
                    throw new Exception("申请单号重复！");
                } else if (fTable.getData() == null || fTable.getData().size() <= 0) {
                    throw new Exception("明细数据不能为空! ");
                } else {

                    // Each row is checked in order: required fields, exact length, digits only,
                    // overlaps in the table, begin not above end, positive quantity, then the
                    // range rule for its bill type. The first failure names the row from 1, e.g.
                    // "第3行" for the third row.
                    for (int i = 0; i < fTable.getData().size(); i++) {

                        Map data = fTable.getDataByIndex(i);

                        if (data.get("untax_billname_id") == null || data.get("untax_billname_id").toString().trim().equals("")) {
                            throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
                        } else if (data.get("bgn_bill_no") == null || data.get("bgn_bill_no").equals("")) {
                            throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
                        } else if (data.get("end_bill_no") == null || data.get("end_bill_no").equals("")) {
                            throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
                        }

                        //判断长度是否正确
                        int bill_length = Integer.parseInt(data.get("bill_length").toString());
                        String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
                        String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();

                        // Both numbers must have exactly bill_length characters, so leading zeros
                        // are required. With a length of 8, "00001001" passes and "1001" fails.
                        if (bgn.length() != bill_length) {
                            throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
                        } else if (end.length() != bill_length) {
                            throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
                        }

                        // These BigInteger objects are built only to reject non-digit input. Their
                        // values are not kept.
                        try {
                            new BigInteger(bgn);
                        } catch (Exception err) {
                            throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
                        }
                        try {
                            new BigInteger(end);
                        } catch (Exception err) {
                            throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
                        }

                        if (bgn.length() > bill_length) {
                            throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为" + bill_length + "位");
                        } else if (end.length() > bill_length) {
                            throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为" + bill_length + "位");
                        }

                        // checkArea scans the whole table, so any overlap between two rows of the
                        // same bill type stops the save. The message names the overlapping pair of
                        // rows found by checkArea.
                        if (checkArea() != -1)
                            throw new Exception("当前明细数据区间重复！详细：第" + (areaRow + 1) + "行和第" + (checkArea() + 1) + "行票据样式区间重复! ");
                        // An end number equal to the begin number is accepted. Only an end below
                        // the begin is rejected.
                        if ((new BigInteger(end).longValue() - new BigInteger(bgn).longValue()) < 0) {
                            throw new Exception("第" + (i + 1) + "行票终止号码必须大于起始号码! ");
                        }
                        // The quantity must parse as a positive integer. "0" and "-3" are
                        // rejected, and non-digit text makes BigInteger throw, which also ends the
                        // save.
                        if (data.get("store_num") == null || data.get("store_num").toString().trim().equals("")) {
                            throw new Exception("第" + (i + 1) + "行数量不能为空！");
                        } else if (new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == -1
                                || new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == 0) {
                            throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
                        }
                        // The strict flag comes from the row when billTypeEditingEvent has set it.
                        // Otherwise it is fetched again from the bill type.
                        String strict = data.get("strict") == null ? null : data.get("strict").toString();
                        if (data.get("strict") == null) {
                            // The bill type record fetched here supplies the strict flag when the
                            // row does not carry it.
                            XMLData finData = billInDepotApplyBean.findDataListByBillLength(data.get("untax_billname_id").toString());
                            strict = finData.get("strict").toString();
                        }
                        // The saved rows are reloaded for each row so the range checks below
                        // compare against stored data.
                        list_tempInfo_down = billInDepotApplyBean.findDataListByName(guid);
                        // Strict types must lie within a range in untax_billreceive_area.
                        // Non-strict types are only checked against ranges already in use.
                        if (strict.equals("1")) {
                            // The bill type id is converted with Util.UIValueToDBValue, using ""
                            // as the default. A false result stops the save with a message for
                            // this row.
                            if (!billInDepotApplyBean.judgeAreaInfo("", Util.UIValueToDBValue(data.get("untax_billname_id"), ""), "untax_billreceive_area", bgn, end, list_tempInfo_down))
                                throw new Exception("第" + (i + 1) + "行票据样式区间不能领用返库！");
                        } else {
                            // A true result means the range clashes with ranges already in use for
                            // this bill type. The record's own guid is passed so the service can
                            // tell which record is being saved.
                            if (billInDepotApplyBean.verdictAreaIsUsed(bgn, end, xmlData.get("guid") == null ? null : xmlData.get("guid").toString(), data.get("untax_billname_id").toString()))
                                throw new Exception("第" + (i + 1) + "行票据样式与已经使用的票据样式重复！");
                        }
                    }

                    // Saved detail rows are reloaded right before saving, so the service receives
                    // the current stored state alongside the edited rows and list_del.
                    list_tempInfo_down = billInDepotApplyBean.findDataListByName(guid);
                    //保存或更新
                    billInDepotApplyBean.saveorUpdateKindData(xmlData, method, fTable.getData(), list_del, bgMain.moduleID, list_tempInfo_down);

                    // After a successful save the main window reloads its current page with empty
                    // filter values.
                    bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows,
							"", "", "", "");

                    // The progress window is closed before the success message so the message is
                    // not hidden behind it.
                    progressFrame.dispose();

                    if (method.equalsIgnoreCase("add"))
                        new MessageBox("票据领用返库申请添加成功！", 3, 1).show();
                    else
                        new MessageBox("票据领用返库申请修改成功！", 3, 1).show();

                    // The dialog closes only after a successful save. Every failure goes through
                    // the catch block instead.
                    this.dispose();
                }

            } catch (Exception err) {
                // Validation and service failures both land here. The dialog is re-enabled so the
                // user can correct the data and save again.
                err.printStackTrace();
                progressFrame.dispose();
                this.setEnabled(true);
                this.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }

    }

    //修改票据领用返库申请 显示数据
    public void updateData() {
        try {
            // In update mode the title is changed to mark the dialog as an edit.
            FLabel mainTitle = (FLabel) MainPanel.getSubControl("billtitle");
            mainTitle.setText("票据领用返库申请单修改");

            parentTable = bgMain.lTable;
            // The main table's current row index is stored, and raised to 0 when it is negative.
            row = parentTable.getCurrentRowIndex();
            if (row < 0) row = 0;

            // The record loaded is the first checked row of the main table, not its current row.
            // If no row is checked, retData stays null, the next steps throw, and the exception is
            // only printed.
            List billData = parentTable.getSelectedDataByCheckBox();
            XMLData retData = null;
            if (billData != null && billData.size() > 0) {
                retData = (XMLData) billData.get(0);
            }

            // chr_id of the checked record becomes guid, which the save and the detail lookups
            // use.
            guid = retData.get("chr_id").toString();
            create_date = retData.get("create_date") == null ? "" : retData.get("create_date").toString();
            create_user = retData.get("create_user") == null ? "" : retData.get("create_user").toString();
            FCard card = (FCard) MainPanel.getSubControl("billCard");
            // The header card takes every field of the checked record.
            card.setData(retData);

            make_shan_ren.setTitle("制单人:" + retData.get("create_user"));

            // The table is replaced with the record's saved detail rows, so the default row added
            // by the constructor is discarded.
            fTable.setData(billInDepotApplyBean.findDataListByName(guid));
            ((FTextField) MainPanel.getSubControl("create_user")).setValue(retData.get("create_user"));
            // A snapshot of the loaded header and its saved detail rows, taken right after
            // loading.
            xMLData_tempInfo_up = ((FCard) MainPanel.getSubControl("billCard")).getData();
            xMLData_tempInfo_up.put("guid", guid);
            list_tempInfo_down = new ArrayList();
            list_tempInfo_down = billInDepotApplyBean.findDataListByName(guid);
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    //数量改变事件
    public void pack_numEvent() {
        // Recomputes a row from its book count. With packnum 50, booknum 2, begin 00001001 and
        // bill_length 8, the quantity becomes 100 and the end becomes 1100, padded to "00001100".
        // Money is the price times the book count, divided by Util.getPriceBook().
        try {
            XMLData retData = fTable.getCurrentRow();
            // A row without a bill type is left as it is.
            if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "").equals(""))
                return;
            XMLData billTypeSX = billInDepotApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString());

            // The bill length and the pack size come from the bill type record, not from the row.
            int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);
            BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"), "0"));
            BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"), "0"));
            double price = Util.ObjToFloat(retData.get("price"), 0);
            // A book count of zero, or a begin number of zero, leaves the row unchanged.
            if (booknum.compareTo(new BigInteger("0")) == 0) return;
            BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0"));

            BigInteger big_end = new BigInteger("0");
            // A begin number of zero (or one that Util.ObjToLong does not read) returns before
            // anything is written.
            if (Util.ObjToLong(retData.get("bgn_bill_no"), 0L) == 0)
                return;
            BigInteger this_num = packnum.multiply(booknum);
            // Subtracting one makes the end inclusive: begin 1001 plus 100 numbers ends at 1100.
            big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
            String x_end = big_end.toString();
            // The end number is left-padded with zeros up to bill_length. A longer value is left
            // as it is.
            for (int i = x_end.length(); i < bill_length; i++) {
                x_end = "0" + x_end;
            }
            double money = price * booknum.intValue() / Util.getPriceBook();
            fTable.getCurrentRow().put("end_bill_no", x_end);
            fTable.getCurrentRow().put("store_num", this_num.toString());
            fTable.getCurrentRow().put("money", String.valueOf(money));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    //价格改变
    public void priceEditingEvent() {
        try {
            // Recomputes a row after its price id changes. The new price and the row's book count
            // drive the money.
            XMLData retData = fTable.getCurrentRow();
            // Without a price id the row is left as it is.
            if (retData.get("untax_billprice_id") == null) {
                return;
            }
            // The price record supplies price, measure and muls for the row.
            XMLData finData = billInDepotApplyBean.findDataListByPrice(retData.get("untax_billprice_id").toString());


            // Quantity and money are recomputed only when both range ends are present.
            if (retData.get("bgn_bill_no") != null && retData.get("end_bill_no") != null) {
                String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get("bgn_bill_no").toString();
                String end = retData.get("end_bill_no") == null ? "0" : retData.get("end_bill_no").toString();

                String prc = finData.get("price") == null ? "0" : finData.get("price").toString();

                // BigInteger accepts numbers of any length. Non-digit input throws, and the
                // catch then skips the price, measure and muls updates below.
                String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE).toString();
                int booknum = Util.ObjToInt(retData.get("booknum"), 0);
                // Money uses the new price and the row's current book count, divided by
                // Util.getPriceBook().
                String money = ((Double.parseDouble(prc) * booknum) / Util.getPriceBook()) + "";

                // These are literal string comparisons, so "0000" counts as a real number here.
                if (!bgn.equals("0") && !end.equals("0")) {
                    // The quantity counts both ends, e.g. 00001001 to 00001100 gives 100.
                    fTable.getCurrentRow().put("store_num", count);
                    fTable.getCurrentRow().put("money", money);
                }
            }
            // Price, measure and muls are written even when the range ends are missing.
            fTable.getCurrentRow().put("price", finData.get("price"));
            fTable.getCurrentRow().put("measure", finData.get("measure"));
            fTable.getCurrentRow().put("muls", finData.get("muls"));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // 设置可用日期
    private void setCanUseDate(String bgn_bill_no, String billType) {
        // Fetches a can-use date for the begin number and bill type and writes it into the current
        // row. Any failure is printed, and the row's date is left as it was.
        try {
            // This service comes from a separate configuration file, loaded through
            // BeanFactoryUtil.getBeanFactory.
            IBS_BillPubManage pub = (IBS_BillPubManage) BeanFactoryUtil.
				getBeanFactory
                    ("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                    .getBean("UnTax.BillPubManage_Service");
            String canuseDate = pub.getCanUseDateByBgn(bgn_bill_no, billType);
            fTable.getCurrentRow().put("canusedate", canuseDate);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    //号码改变：按套数计算终止号码、数量、金额和可用日期
    public void numEditingEvent() {
        // Recomputes a row after its begin number changes. Normally the end number is begin plus
        // packnum × booknum − 1. When the book count is 0 and an end number is already present,
        // the book count is derived from the range instead.
        try {
            XMLData retData = fTable.getCurrentRow();
            // Rows without a bill type or a begin number are left as they are.
            if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
                return;

            if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals(""))
                return;

            String bgn = "0", end = "0";
            if (retData.get("bgn_bill_no") != null && !retData.get("bgn_bill_no").equals(""))
                bgn = retData.get("bgn_bill_no").toString();
            // packnum is the number of bills in one book, read from the bill type record.
            BigInteger packnum = new BigInteger(billInDepotApplyBean
                    .findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());

            int booknum = Util.ObjToInt(retData.get("booknum"), 0);
            // With a book count of 0 the count is 0, so big_end would be begin − 1. The branch
            // below covers the case where an end number is already set.
            BigInteger count = packnum.multiply(new BigInteger("" + booknum));
            BigInteger big_bgn = new BigInteger(bgn);
            BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));
            // Example: begin 1001, end 1100 and packnum 50 give a count of 100 and a book count of
            // 2. Integer division drops any remainder, so 1001 to 1120 also gives 2.
            if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
                big_end = new BigInteger(retData.get("end_bill_no").toString());
                count = big_end.subtract(big_bgn).add(BigInteger.ONE);
                booknum = count.divide(packnum).intValue();
                fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
            }
            // end holds an unpadded number here. Padding follows once bill_length is known.
            end = String.valueOf(big_end);

            int bill_length = 0;
            // A missing bill length is fetched once and stored in the row, so later edits and the
            // save-time length check can read it from there.
            if (retData.get("bill_length") == null) {
                bill_length = Integer.parseInt(billInDepotApplyBean
                        .findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
                fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
            } else
                bill_length = Integer.parseInt(retData.get("bill_length").toString());
            // The begin number is padded to bill_length as well, so the save-time length check
            // passes.
            if (!bgn.equals("0")) {
                String x_bgn = bgn;
                // Zeros are added until the number reaches bill_length, e.g. "1001" with a length
                // of 8 becomes "00001001". Longer numbers are left as they are.
                for (int i = 0; i < bill_length - bgn.length(); i++) {
                    x_bgn = "0" + x_bgn;
                }
                fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
            }
            // An end of "0" is not written back into the row.
            if (!end.equals("0")) {
                String x_end = end;
                for (int i = 0; i < bill_length - end.length(); i++) {
                    x_end = "0" + x_end;
                }
                fTable.getCurrentRow().put("end_bill_no", x_end);
            }

            // The quantity is the count computed above, or the count derived from the existing end
            // number.
            fTable.getCurrentRow().put("store_num", count.toString());
            double price = Util.ObjToFloat(retData.get("price"), 0);
            // Money uses the row's price and the book count, which may have been derived above.
            double money = price * booknum / Util.getPriceBook();
            fTable.getCurrentRow().put("money", money + "");
            // The can-use date is looked up with the unpadded begin number.
            setCanUseDate(bgn, retData.get("untax_billname_id").toString());
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    //票据样式改变
    public void billTypeEditingEvent() {

        // Copies the chosen bill type's attributes into the current row. A row without a bill type
        // throws on the lookup, and the exception is only printed.
        try {
            XMLData retData = fTable.getCurrentRow();
            XMLData finData = billInDepotApplyBean
                    .findDataListByBillLength(retData.get("untax_billname_id").toString());

            fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
            // Storing strict here lets the save read it from the row instead of fetching the bill
            // type again.
            fTable.getCurrentRow().put("strict", finData.get("strict"));
            // The bill type record's chr_id becomes the row's price id.
            fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));
            fTable.getCurrentRow().put("measure", finData.get("measure"));
            fTable.getCurrentRow().put("muls", finData.get("muls"));
            fTable.getCurrentRow().put("price", finData.get("price"));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    //数量改变
    public void store_numEvent() {

        // Recomputes a row from its quantity. Begin 00001001 with quantity 100 gives end 1100,
        // padded to "00001100" for a length of 8. With packnum 50 the book count becomes 2, and a
        // quantity of 120 also gives 2.
        try {
            XMLData retData = fTable.getCurrentRow();
            // Rows without a bill type or a begin number are left as they are.
            if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
                return;

            if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").equals(""))
                return;

            String bgn = retData.get("bgn_bill_no").toString();
            String end = "";
            // A missing store_num throws here and the row is left unchanged.
            String store_num = retData.get("store_num").toString();

            // Leading zeros in the begin number are dropped here. The end number gets them back
            // from the padding below.
            BigInteger big_bgn = new BigInteger(bgn);
            BigInteger big_end = big_bgn.add(new BigInteger(store_num)).subtract(new BigInteger("1"));
            end = big_end.toString();
            int bill_length = 0;
            if (retData.get("bill_length") == null) {
                bill_length = Integer.parseInt(billInDepotApplyBean
                        .findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
                fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
            } else
                bill_length = Integer.parseInt(retData.get("bill_length").toString());
            if (!end.equals("0")) {
                String x_end = end;
                // The end number is padded with zeros up to bill_length. The begin number is not
                // touched here.
                for (int i = 0; i < bill_length - end.length(); i++) {
                    x_end = "0" + x_end;
                }
                fTable.getCurrentRow().put("end_bill_no", x_end);

            }
            //一纸多份的改变

            BigInteger packnum = new BigInteger(billInDepotApplyBean
                    .findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
            // A packnum of zero throws here after end_bill_no has already been written.
            BigInteger booknum = new BigInteger(store_num).divide(packnum);

            // The book count rounds down, so a quantity that is not a multiple of packnum leaves a
            // remainder out of the money.
            fTable.getCurrentRow().put("booknum", booknum.toString());
            double price = Util.ObjToFloat(retData.get("price"), 0);
            // Money is the row's price times the book count, divided by Util.getPriceBook().
            double money = price * (booknum.intValue()) / Util.getPriceBook();
            fTable.getCurrentRow().put("money", money + "");

        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    //检测表格中的区间是否重复
    public int checkArea() {
        // Returns the index j of the first row that overlaps an earlier-tested row i of the same
        // bill type, and leaves i in areaRow, or returns -1 when there is no overlap. Every
        // ordered pair is tried, so a range that fully contains another is still found when the
        // two rows swap roles.
        try {
            List list = fTable.getData();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    XMLData datai = (XMLData) list.get(i);
                    // areaRow follows the outer loop. When nothing overlaps it ends at the last
                    // index, and run reads it only when an overlap was found.
                    areaRow = i;
                    for (int j = 0; j < list.size(); j++) {
                        if (i == j) continue;
                        XMLData dataj = (XMLData) list.get(j);
                        // A missing field or non-digit text in any row throws inside this loop and
                        // ends in the catch block, which returns -1.
                        String untax_billname_id_i = datai.get("untax_billname_id").toString();
                        String untax_billname_id_j = dataj.get("untax_billname_id").toString();
                        BigInteger bgn_bill_no_i = new BigInteger(datai.get("bgn_bill_no").toString());
                        BigInteger bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());
                        BigInteger end_bill_no_i = new BigInteger(datai.get("end_bill_no").toString());
                        BigInteger end_bill_no_j = new BigInteger(dataj.get("end_bill_no").toString());
                        if (untax_billname_id_i.equals(untax_billname_id_j)) {
                            // Inclusive test: j's begin lies within i's range. Rows [1001,1100]
                            // and [1050,1200] of one type return 1 with areaRow 0, and run then
                            // reports rows 1 and 2.
                            if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0) &&
									(bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0))
                                return j;
                            else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0) &&
									(end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0))
                                return j;
                        }

                    }

                }
            }
            return -1;

        } catch (Exception err) {
            // A failure is printed and treated as "no overlap", so such rows are not reported by
            // this check.
            System.out.println("checkArea : " + err.toString());
            return -1;
        }


    }

    //新录入的区间是否有重复现象
    public int checkCongFu(String bgn, String end, List list) {

        // Returns the index of the first entry whose inclusive range contains bgn or end, or -10
        // when none does or the list is empty. Bill types are not compared, and parse errors are
        // not caught here.
        for (int i = 0; i < list.size(); i++) {

            XMLData dataj = (XMLData) list.get(i);
            BigInteger bgn_bill_no_j = new BigInteger(bgn);
            BigInteger bgn_bill_no_i = new BigInteger(dataj.get("bgn_bill_no").toString());
            BigInteger end_bill_no_j = new BigInteger(end);
            BigInteger end_bill_no_i = new BigInteger(dataj.get("end_bill_no").toString());
            // Only the two ends of the new range are tested against each entry: [1000,1200]
            // against an entry [1050,1100] matches on neither end.
            if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0) &&
					(bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0))
                return i;
            else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0) &&
					(end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0))
                return i;
        }
        return -10;
    }
}
