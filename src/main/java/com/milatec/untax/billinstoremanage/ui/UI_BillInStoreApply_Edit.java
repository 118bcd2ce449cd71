/*
 * Collects a bill in-store application: header fields on a card plus a table whose rows each hold
 * a bill type and a start–end number range. Cell editor listeners on the table recompute the
 * edited row's dependent columns (end number, count, book count, money, price data, number length,
 * usable date) from lookups through the in-store service. The save button starts a thread named
 * "save" whose run validates the header and each row, checks ranges against each other and against
 * stored data, then passes the rows and the accumulated deleted rows to the service and reloads
 * the owning main panel's list. In update mode the first checked record of the main panel's list
 * fills the card and the table, and its chr_id becomes guid, which save and the detail lookups
 * share.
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
import com.milatec.untax.backgroundutil.ibs.IBS_BackgroundUtil;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStoreApply;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.InputOperation;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.ShowMessage;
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
 * Dialog for entering or editing a bill in-store application and its detail ranges. Save runs on a
 * background thread through run().
 */
public class UI_BillInStoreApply_Edit extends InputFrame implements Runnable {

    /**
     * Root panel built from BillInDepotApply_Edit.xml; run and updateData look up billCard and
     * other controls in it by id.
     */
    private FPanel panel;

    /**
     * Static, so it is shared by all instances and reassigned on each construction.
     */
    private static String DEPART_BUDGET_TABLE_ID;

    /**
     * Holder for the detail table, looked up as panel_02.
     */
    private FPanel panelOutTable;

    /**
     * Source of row_data, the template cloned for every new detail row.
     */
    private DefaultValue defaultValue;

    /**
     * In-store service taken from the Spring factory; every lookup, check and save in this dialog
     * goes through it.
     */
    public IBS_BillInStoreApply billInDepotApplyBean;

    /**
     * Owning main panel. Its lTable, selecttreesql, moduleID, pageIndex, pageRows and setTableData
     * are used here.
     */
    private UI_BillInStoreApply_Main bgMain;

    /**
     * Mode string passed to the constructor. It is compared with "add" and "update" in the
     * constructor and with "add" in run, where it decides the duplicate-number check, and it is
     * passed on to the save call.
     */
    private String method;

    /**
     * chr_id of the record being edited, set only by updateData; null while adding, and sent as
     * the card's guid on save.
     */
    private String guid;

    /**
     * Current row index of the main list, read in updateData and forced to 0 when nothing is
     * current.
     */
    int row = 0;

    /**
     * Application number field, prefilled from the bill type service and required on save.
     */
    private FTextField billserial_no;

    /**
     * Copied from the edited record in updateData; empty when the record has no create_date.
     */
    private String create_date;

    /**
     * Copied from the edited record in updateData; empty when the record has no create_user.
     */
    private String create_user;

    private FTreeAssistInput untax_puttype_id;

    private FTreeAssistInput untax_source_id;

    /**
     * Delivery note number, required on save.
     */
    private FTextField deliver_no;

    private FTextArea remark;

    /**
     * Author label; the constructor shows the logged-in user, and updateData replaces it with the
     * record's create_user.
     */
    private FLabel make_shan_ren;

    /**
     * Shows today's date in yyyy-MM-dd.
     */
    private FLabel make_shan_date;

    /**
     * Set in updateData to the main panel's list.
     */
    public FListPanel parentTable;

    /**
     * Rows removed with del_row over the dialog's life, passed to saveorUpdateKindData together
     * with the remaining rows.
     */
    private List list_del;

    private String bill_status = "1";

    /**
     * Card data plus guid, captured in updateData after the record is loaded.
     */
    private XMLData xMLData_tempInfo_up;

    /**
     * Stored detail rows of guid. It is reloaded by select_area, updateData and each pass of run,
     * and the last load is passed to the save.
     */
    private List list_tempInfo_down;

    private String untax_billputtype_id;

    /**
     * Index of the first row of the overlapping pair found by checkArea. It starts at -1 and is
     * written only when an overlap is found, so run tests checkArea's return value before reading
     * it.
     */
    private int areaRow = -1;

    /**
     * Builds the form from XML, fetches the service, wires every button and the column editors,
     * puts one default row in the table and, for "update", loads the selected record. An exception
     * before setVisible is printed and leaves the dialog partly built and not shown.
     */
    public UI_BillInStoreApply_Edit(UI_BillInStoreApply_Main bgMain,
                                    String Method) {
        super(Global.mainFrame, "票据入库", true);
        try {
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/billinstoremanage/xml/BillInDepotApply_Edit.xml");
            panel = (FPanel) factory.createControlById("panel_main");

            BeanFactory factoryBean = BeanFactoryUtil
                    .getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInDepotApply_Conf.xml");
            // 取入库的Service
            billInDepotApplyBean = (IBS_BillInStoreApply) factoryBean
                    .getBean("UnTax.BillInStoreApply_Service");

            getContentPane().add(panel);
            // Read before the table is created, because fTable.create needs this id.
            DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billinstore",
                    "tableListEdit_id");
            // Bound to this dialog; its row_data is cloned for the first row and for each add_row.
            defaultValue = new DefaultValue(this);
            this.method = Method;
            this.bgMain = bgMain;
            // Starts empty, so a new dialog never sends earlier deletions.
            list_del = new ArrayList();
            // Every button in the form gets a RefAdapter on this dialog; click tells them apart by
            // id.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++)
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));

            billserial_no = (FTextField) panel.getSubControl("billserial_no");
            // run rejects an empty number, and in add mode rejects a number findDataById already
            // reports.
            billserial_no.setValue(ServiceFactory.getBillTypeServices()
                    .getBillNo("401205", null));
            make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
            make_shan_date = (FLabel) panel.getSubControl("make_shan_date");
            deliver_no = (FTextField) panel.getSubControl("deliver_no");
            remark = (FTextArea) panel.getSubControl("remark");

            // If panel_02 cannot be found, panelOutTable stays null. The add below then falls into
            // its empty catch, so the table is not placed.
            try {
                this.panelOutTable = (FPanel) panel.getSubControl("panel_02");
            } catch (RuntimeException e) {
                this.panelOutTable = null;
            }

            // If the table cannot be built, fTable stays null. The next call throws into the outer
            // catch, and construction ends before the dialog is sized or shown.
            try {
                this.fTable = new FListPanel();
                this.fTable.create(DEPART_BUDGET_TABLE_ID);
            } catch (RuntimeException e) {
                this.fTable = null;
            }
            try {

                this.panelOutTable.add(this.fTable);
            } catch (RuntimeException e) {
            }

            // Ends any active cell edit before the editor listeners are attached.
            this.fTable.stopEditing();

            // Each listener recomputes the current row when that column's editor stops. A typed
            // end number is kept: the count follows from it, then store_numEvent does the rest.
            this.fTable.getColumnById("untax_billname_id").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {

                        @Override
                        public void editingCanceled(ChangeEvent arg0) {
                        }

                        @Override
                        public void editingStopped(ChangeEvent arg0) {
                            billTypeEditingEvent();
                        }
                    });

            this.fTable.getColumnById("bgn_bill_no").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {

                        @Override
                        public void editingCanceled(ChangeEvent arg0) {
                        }

                        @Override
                        public void editingStopped(ChangeEvent arg0) {
                            numEditingEvent();
                        }
                    });

            this.fTable.getColumnById("end_bill_no").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {

                        @Override
                        public void editingCanceled(ChangeEvent arg0) {
                        }

                        @Override
                        public void editingStopped(ChangeEvent arg0) {
                            // putRangeNum works on the current row and the store_num column;
                            // store_numEvent runs only when it returns true.
                            if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
                                store_numEvent();
                            }
                        }
                    });

            this.fTable.getColumnById("untax_billprice_id").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {

                        @Override
                        public void editingCanceled(ChangeEvent arg0) {
                        }

                        @Override
                        public void editingStopped(ChangeEvent arg0) {
                            priceEditingEvent();
                        }
                    });

            this.fTable.getColumnById("store_num").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {

                        @Override
                        public void editingCanceled(ChangeEvent arg0) {
                        }

                        @Override
                        public void editingStopped(ChangeEvent arg0) {
                            store_numEvent();
                        }
                    });

            this.fTable.getColumnById("booknum").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {

                        @Override
                        public void editingCanceled(ChangeEvent arg0) {
                        }

                        @Override
                        public void editingStopped(ChangeEvent arg0) {
                            pack_numEvent();
                        }
                    });

            // The bill type column gets a tree picker over UNTAX_BILLTYPE, narrowed by the main
            // panel's selecttreesql, so the types offered follow the main panel's condition.
            FBaseTableColumn myColumn1 = (FBaseTableColumn) this.fTable
                    .getColumnById("untax_billname_id");

            FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
            treeAssisModlID.setSource("UNTAX_BILLTYPE");
            treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
            treeAssisModlID.setIsSetValueByExistingData(false);
            myColumn1.addControl(treeAssisModlID);

            // updateData later replaces this with the record's creator.
            make_shan_ren.setTitle("制单人:" + Global.getUserName());
            make_shan_ren.setForeground(Color.blue);
            make_shan_date.setTitle("制单日期:"
                    + (new InputOperation()).getDate("yyyy-MM-dd"));
            make_shan_date.setForeground(Color.blue);

            // Starts the table with one row copied from the defaults. The clone keeps rows from
            // sharing one map.
            fTable.addRow((XMLData) (defaultValue.row_data.clone()));

            // Add mode is matched with endsWith, update mode with equals.
            if (method.endsWith("add")) {
                ((FTimeChooser) (UITools.getFirstControlById(this,
                        "instore_date")))
                        .timeSelect(new Date());
            }
            // Runs after the default row was added; updateData then replaces the table data with
            // the stored rows.
            if (Method.equals("update")) {
                updateData();
            }
            // Fixed size; the location below centers it on the screen.
            Dimension d = new Dimension(850, 550);
            setSize(d);
            // Centers the dialog. On a 1920×1080 screen the top-left corner lands at (535, 265).
            setLocation(
                    ((Toolkit.getDefaultToolkit()).getScreenSize().width - d.width) / 2,
                    ((Toolkit.getDefaultToolkit()).getScreenSize().height - d.height) / 2);
            setVisible(true);

        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    public void click(ActionEvent e) {

        // Dispatches one button event by its id. The tests are separate ifs rather than a chain,
        // but one id can match only one of them.
        String id = "";
        try {
            // The id is read by reflection because controls of different types raise events. A
            // source without getId is logged and the event is ignored.
            Method m = e.getSource().getClass().getMethod("getId");
            id = (String) m.invoke(e.getSource());
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        // Closes without saving; list_del and all unsaved edits are dropped with the dialog.
        if (id.equalsIgnoreCase("btn_cancel")) { // 取消

            try {
                dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }

        if (id.equalsIgnoreCase("add_row")) { // 添加记录
            try {
                // Adds a fresh copy of the default row, filled in later by the column listeners.
                fTable.addRow((XMLData) (defaultValue.row_data.clone()));
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        if (id.equalsIgnoreCase("del_row")) { // 删除记录
            // Selected rows are copied into list_del before deleteSelectedRows clears them.
            // list_del builds up over the dialog's life and is handed to saveorUpdateKindData on
            // save.
            if (!(fTable.getSelectedDataByCheckBox() == null || fTable
                    .getSelectedDataByCheckBox().size() <= 0)) {
                // 取本次选择的所有行
                if (!(fTable.getSelectedDataByCheckBox() == null || fTable
                        .getSelectedDataByCheckBox().size() <= 0))
                    for (int i = 0; i < (fTable.getSelectedDataByCheckBox()
                            .size()); i++)
                        list_del.add(fTable.getSelectedDataByCheckBox()
                                .get(i));
                // Removes the checked rows from the table after they were recorded in list_del.
                fTable.deleteSelectedRows();
            } else
                new MessageBox("请选择要删除的数据！", 2, 1).show();
        }

        if (id.equalsIgnoreCase("btn_save")) { // 保存
            try {
                if (method.equals("add"))
                    ;

                // run() acts only when the current thread's name is "save", so this name and the
                // check in run() must stay equal.
                java.lang.Thread save = new Thread(this, "save");
                // Disables the form before the thread starts, so a second click cannot launch
                // another save while this one runs.
                setEnabled(false);
                save.start();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }

        /**
         * 自动分配
         *
         */
        if (id.equalsIgnoreCase("select_area")) {
            // Builds a query over bill dispatch ranges for the picker. Each selected column is
            // named after a detail-table column: store_num is end minus start plus one, and
            // bill_length and untax_billname come from untax_billname by bill type. Only rows with
            // is_used 0, is_deleted 0 and the user's region code are selected.
            try {

                BeanFactory factoryBean = BeanFactoryUtil
                        .getSpringBeanFactory("com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml");
                /**
                 * 得到后台服务层实例
                 */
                IBS_BackgroundUtil beanBack = (IBS_BackgroundUtil) factoryBean
                        .getBean("UnTax.BackgroundUtil_Service");

                // 判断是否统管分发
                java.lang.String sAreaTable = "untax_billdispatch_area";
                // A user parameter of "1" switches the source to the view.
                if (beanBack.getUserPara("untax_uniformmanage").equals("1")) {
                    // Same switch as in run, so the picker and the strict range check read the
                    // same source.
                    sAreaTable = "vw_untax_billdispatch_area";
                }

                // 拼写自动分配的sql语句
                String sqlWhere = "select "
                        + "billType_id as untax_billname_id,"
                        + "bgn_bill_no ,"
                        + "end_bill_no ,"
                        + "\t( end_bill_no-bgn_bill_no+1) as  store_num, "
                        + "\t(select bill_length from untax_billname "
                        + "\twhere chr_id = billType_id) as bill_length, "
                        + "\trg_code,canusedate   ,(select   "
                        + "chr_code||' '||chr_name from untax_billname "
                        + "where chr_id = billType_id) as untax_billname "
                        + "\tfrom " + sAreaTable
                        + "\twhere  is_used=0"
                        + " and is_deleted=0 " + " and rg_code='"
                        + billInDepotApplyBean.getRgcodeByUserID() + "'"
                        + "\tand  " + "\t billType_id ";

                // guid is set only in updateData, so when adding, this lookup is passed null.
                list_tempInfo_down = billInDepotApplyBean
                        .findDataListByName(guid);

                // The SQL text ends with billType_id and no condition after it; it is handed as is
                // to UI_SearchCheckBill_Edit together with the stored detail rows.
                new UI_SearchCheckBill_Edit(
                        this, "选取调拨额度", sqlWhere, list_tempInfo_down, null,
                        "instore_price_id");

            } catch (Exception err) {
                // A failure while building the query or opening the picker is shown in a message
                // box.
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    /**
     * Validation runs in order and stops at the first failing check. Each exception's message
     * becomes the text of the message box in the catch. On success the main list is refreshed and
     * the dialog is disposed. On failure the form is re-enabled, the cursor is restored, and the
     * dialog stays open.
     */
    public void run() {
        // 添加 修改 明细验证
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
            // Blocks input to the form while this thread saves. Only the failure path turns it
            // back on, because success disposes the dialog.
            setEnabled(false);
            // Progress window shown while saving; the success path and the failure path both
            // dispose it.
            ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",
                    false);

            // Wait cursor for the whole save; only the failure path resets it, since success
            // disposes the dialog.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                XMLData xmlData = new XMLData();
                XMLData xmd = new XMLData();

                // Header values come from the card, then guid is added.
                FCard card = (FCard) panel.getSubControl("billCard");
                xmlData = card.getData();
                // guid is null when adding.
                xmlData.put("guid", this.guid);
                // Declared outside the loop so strict keeps the last row's value for the save
                // call.
                String bill_length = null;
                String strict = null;

                if (billserial_no.getValue() == null
                        || billserial_no.getValue().toString().equals("")) {
                    throw new Exception("申请单号输入不正确！");
                }

                // A duplicate number is rejected only when adding. When updating, the record's own
                // number would always match.
                if (billInDepotApplyBean.findDataById(billserial_no.getValue()
                        .toString())
                        && method.equals("add")) {
                    throw new Exception("申请单号重复！");
                }

                if (deliver_no.getValue() == null
                        || deliver_no.getValue().toString().equals("")) {
                    throw new Exception("送货单号输入不正确！");
                }

                // A table with no rows stops the save before any row checks.
                if (fTable.getData() == null || fTable.getData().size() <= 0) {
                    throw new Exception("明细数据不能为空! ");
                }

                // Each row is checked fully before the next. For a row the order is: required
                // fields, exact length, digits, overlap inside the table, order of start and end,
                // positive count, then the range check against stored data chosen by strict.
                for (int i = 0; i < fTable.getData().size(); i++) {
                    Map data = (Map) fTable.getDataByIndex(i);
                    // A type made only of spaces counts as empty.
                    if (data.get("untax_billname_id") == null
                            || data.get("untax_billname_id").toString().trim()
                            .equals(""))
                        throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
                    if (data.get("bgn_bill_no") == null
                            || data.get("bgn_bill_no").equals(""))
                        throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
                    if (data.get("end_bill_no") == null
                            || data.get("end_bill_no").equals("")) {
                        throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
                    }

                    // bill_length must already be in the row. billTypeEditingEvent puts it there,
                    // and so do the number handlers when it is absent.
                    bill_length = Integer.parseInt(data.get("bill_length")
                            .toString())
                            + "";
                    String bgn = data.get("bgn_bill_no") == null ? "0" : data
                            .get("bgn_bill_no").toString();
                    String end = data.get("end_bill_no") == null ? "0" : data
                            .get("end_bill_no").toString();

                    // The length must equal bill_length exactly, so numbers keep their leading
                    // zeros. For example, with bill_length 8 the value must be "00001234", not
                    // "1234". The edit handlers pad the numbers this way.
                    if (bgn.length() != Integer.parseInt(bill_length)) {
                        throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
                    }

                    if (end.length() != Integer.parseInt(bill_length)) {
                        throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
                    }
                    // 合法性(bgn)
                    try {
                        new BigInteger(bgn);
                    } catch (Exception err) {
                        throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
                    }
                    // 合法性(end)
                    try {
                        new BigInteger(end);
                    } catch (Exception err) {
                        throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
                    }
                    if (bgn.length() > Integer.parseInt(bill_length)) {
                        throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为"
                                + bill_length + "位");
                    }
                    if (end.length() > Integer.parseInt(bill_length)) {
                        throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为"
                                + bill_length + "位");
                    }
                    // checkArea scans every pair of rows in the whole table, not only row i. The
                    // overlap is reported when row i is the first row of the overlapping pair.
                    int area = checkArea();
                    // checkArea returns the pair with the smallest i, so this throws on that row's
                    // pass. Example: rows 0 (type A, 100–200) and 1 (type A, 150–300) give area 1
                    // and areaRow 0, so the pass for row 0 reports rows 1 and 2.
                    if (area != -1 && areaRow == i) {
                        throw new Exception("当前明细数据区间重复！详细：第" + (i + 1) + "行和第"
                                + (area + 1) + "行票据样式区间重复! ");
                    }
                    // An end equal to the start passes, so a single-bill range is allowed.
                    if (new BigInteger(end).longValue()
                            - new BigInteger(bgn).longValue() < 0) {
                        throw new Exception("第" + (i + 1) + "行票终止号码必须大于起始号码! ");
                    }

                    // A count made only of spaces counts as empty.
                    if (data.get("store_num") == null
                            || data.get("store_num").toString().trim()
                            .equals(""))
                        throw new Exception("第" + (i + 1) + "行数量不能为空！");

                    // The count must be greater than zero.
                    if (new BigInteger(data.get("store_num").toString())
                            .compareTo(new BigInteger("0")) == -1
                            || new BigInteger(data.get("store_num").toString())
                            .compareTo(new BigInteger("0")) == 0)
                        throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
                    // 判断是否连续编号
                    strict = data.get("strict") == null ? null : data
                            .get("strict").toString();

                    // billTypeEditingEvent sets strict on the row; a row without it gets it from
                    // the bill type lookup.
                    if (data.get("strict") == null) {
                        // 根据票据样式(untax_billnameId)查找票据样式
                        xmd = billInDepotApplyBean
                                .findDataListByBillLength(data
                                        .get("untax_billname_id").toString());
                        strict = xmd.get("strict").toString();
                    }

                    // Refreshed for each row and passed to judgeAreaInfo.
                    list_tempInfo_down = billInDepotApplyBean
                            .findDataListByName(guid);

                    // With strict "1" the range must pass judgeAreaInfo against the dispatch-area
                    // table or view, the stored detail rows and the row's usable date. Otherwise
                    // verdictAreaIsUsed must report no collision, given the guid (null when
                    // adding) and the bill type.
                    if (strict.equals("1")) {

                        BeanFactory factoryBean = BeanFactoryUtil
                                .getSpringBeanFactory("com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml");
                        /**
                         * 得到后台服务层实例
                         */
                        IBS_BackgroundUtil beanBack = (IBS_BackgroundUtil) factoryBean
                                .getBean("UnTax.BackgroundUtil_Service");

                        // 判断是否统管分发
                        java.lang.String sAreaTable = "untax_billdispatch_area";
                        if (beanBack.getUserPara("untax_uniformmanage").equals(
                                "1")) {
                            sAreaTable = "vw_untax_billdispatch_area";
                        }

                        // A false result stops the save at this row.
                        if (!billInDepotApplyBean.judgeAreaInfo(
                                "",
                                Util.UIValueToDBValue(
                                        data.get("untax_billname_id"), ""),
                                sAreaTable, bgn, end, list_tempInfo_down,
                                Util.UIValueToDBValue(
                                        data.get("canusedate"), ""))) {
                            throw new Exception("第" + (i + 1)
                                    + "行票据样式区间不能入库！");
                        }
                    } else {
                        if (billInDepotApplyBean
                                .verdictAreaIsUsed(
                                        bgn,
                                        end,
                                        (xmlData.get("guid") == null) ? null
                                                : xmlData.get("guid").toString(),
                                        data
                                                .get("untax_billname_id").toString())) {
                            throw new Exception("第" + (i + 1)
                                    + "行票据样式与已经使用的票据样式重复！");
                        }
                    }
                }

                // 根据申请单号（guid）得到票据入库序列明细表的内容list
                list_tempInfo_down = billInDepotApplyBean
                        .findDataListByName(guid);
                // strict here holds the value from the last row checked in the loop above.
                billInDepotApplyBean
                        .saveorUpdateKindData(xmlData, method, fTable
                                .getData(), list_del, this.bgMain.moduleID,
                                list_tempInfo_down, strict);
                // Reloads the main list at its current page before the dialog closes.
                this.bgMain.setTableData(this.bgMain.pageIndex,
                        this.bgMain.pageRows, "", "", "", "");
                // Closed before the result message is shown.
                pf.dispose();
                // Shows the message for key "billinstroe" and the current mode after the save and
                // the list reload, then the dialog is disposed.
                ShowMessage.showMessageBox("billinstroe", method);

                dispose();
            } catch (Exception err) {
                // Failure path: closes the progress window, re-enables the form, restores the
                // cursor and shows the exception's message, keeping everything entered.
                err.printStackTrace();
                pf.dispose();
                setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    // 修改
    public void updateData() {
        // Loads the record for update mode. The data comes from the first row checked in the main
        // list, not from the current row. With no checked row, retData stays null, reading chr_id
        // throws into the catch, and the form keeps its add-mode contents.
        try {

            FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");

            mainTitle.setText("票据入库修改");

            // The main list is read only; nothing here writes back to it.
            parentTable = this.bgMain.lTable;
            row = parentTable.getCurrentRowIndex();
            if (row < 0)
                row = 0;

            List billData = parentTable.getSelectedDataByCheckBox();
            XMLData retData = null;
            if (billData != null && billData.size() > 0)
                retData = (XMLData) (billData.get(0));

            // chr_id becomes guid, which save and the detail lookups use.
            this.guid = retData.get("chr_id").toString();
            this.create_date = (retData.get("create_date") == null ? ""
                    : retData.get("create_date").toString());
            this.create_user = (retData.get("create_user") == null ? ""
                    : retData.get("create_user").toString());

            // The card is filled from the whole record, so every card field with a matching key
            // shows the stored value.
            FCard card = (FCard) panel.getSubControl("billCard");
            card.setData(retData);
            this.make_shan_ren.setTitle("制单人:" + retData.get("create_user"));

            // The stored detail rows replace the single default row added by the constructor.
            this.fTable.setData(billInDepotApplyBean
                    .findDataListByName(this.guid));

            // 制单人
            ((FTextField) panel.getSubControl("create_user")).setValue(retData
                    .get("create_user"));

            // 编辑数据值
            xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard"))
                    .getData();
            xMLData_tempInfo_up.put("guid", this.guid);
            // The empty list is replaced at once by the stored detail rows of guid.
            list_tempInfo_down = new ArrayList();
            list_tempInfo_down = billInDepotApplyBean
                    .findDataListByName(this.guid);

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // 本数列编辑后的信息
    public void pack_numEvent() {
        // Recomputes the row from a new book count: count = packnum × booknum, end = start + count
        // − 1, padded to bill_length. Example: start "00000101", packnum 50 and booknum 2 give
        // count 100 and end "00000200". It returns without change when the row has no bill type,
        // the book count is 0, or the start number is empty or 0.
        try {
            XMLData retData = fTable.getCurrentRow(); // 获取到当前行记录

            if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "")
                    .equals("")) {
                return;
            }

            // 根据票据样式(untax_billnameId)查找票据样式
            XMLData billTypeSX = billInDepotApplyBean
                    .findDataListByBillLength(retData
                            .get("untax_billname_id").toString());

            // packnum and bill_length come from the bill type lookup, booknum and price from the
            // row.
            int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);
            BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX
                    .get("packnum"), "0"));
            BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData
                    .get("booknum"), "0"));
            double price = Util.ObjToFloat(retData.get("price"), 0);

            if (booknum.compareTo(new BigInteger("0")) == 0) {
                return;
            }

            BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData
                    .get("bgn_bill_no"), "0"));
            BigInteger big_end = new BigInteger("0");

            // 判断有没有起始号码(bgn_bill_no),没有则返回
            if (Util.ObjToLong(retData.get("bgn_bill_no"), 0) == 0) {
                return;
            }

            BigInteger this_num = packnum.multiply(booknum);

            big_end = big_bgn.add(this_num).add(new BigInteger("-1"));

            String x_end = big_end.toString();

            // Pads only up to bill_length. A longer result is kept as is and later fails the
            // length check on save.
            for (int i = x_end.length(); i < bill_length; i++) {
                x_end = "0" + x_end;
            }

            // Money is price times book count divided by Util.getPriceBook(), so it follows the
            // book count, not the number of bills.
            double money = price * booknum.intValue() / Util.getPriceBook();
            fTable.getCurrentRow().put("end_bill_no", x_end);
            fTable.getCurrentRow().put("store_num", this_num.toString());
            fTable.getCurrentRow().put("money", String.valueOf(money));

        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    // 单价列编辑后的信息
    public void priceEditingEvent() {
        // Applies a newly chosen price entry: copies its price, measure and muls into the row and,
        // when both numbers are present, recomputes the count and money.
        try {
            XMLData retData = fTable.getCurrentRow(); // 获取到当前行记录

            // Nothing changes until a price entry is chosen.
            if (retData.get("untax_billprice_id") == null) {
                return;
            }

            // 取出对应记录
            XMLData finData = billInDepotApplyBean
                    .findDataListByPrice(retData
                            .get("untax_billprice_id").toString());

            // 起始号码,不为空
            if (retData.get("bgn_bill_no") != null
                    && retData.get("end_bill_no") != null) {
                String bgn = retData.get("bgn_bill_no") == null ? "0" : retData
                        .get("bgn_bill_no").toString();
                String end = retData.get("end_bill_no") == null ? "0" : retData
                        .get("end_bill_no").toString();
                // A price entry with no price is treated as "0" for the money.
                String prc = finData.get("price") == null ? "0" : finData
                        .get("price").toString();

                // BigInteger accepts numbers of any length. Non-digit input throws, and the
                // catch then skips the price, measure and muls updates below.
                String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE).toString();

                // Example: start "00000101" and end "00000200" give count 100; money uses the
                // booknum column, not this count.
                int booknum = Util.ObjToInt(retData.get("booknum"), 0);

                String money = (Double.parseDouble(prc) * booknum / Util
                        .getPriceBook())
                        + "";

                // A number that is the plain string "0" skips the count and money update; the
                // price fields below are still copied.
                if (!bgn.equals("0") && !end.equals("0")) {
                    fTable.getCurrentRow().put("store_num", count);
                    fTable.getCurrentRow().put("money", money);
                }
            }
            fTable.getCurrentRow().put("price", finData.get("price"));
            fTable.getCurrentRow().put("measure", finData.get("measure"));
            fTable.getCurrentRow().put("muls", finData.get("muls"));

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // 起始号码列编辑后的信息
    public void numEditingEvent() {
        // Runs when the start number is edited. With a book count, end = start + packnum × booknum
        // − 1. With book count 0 and an end already above 0, the end is kept and the book count
        // derived from it. Both numbers are then padded to bill_length, and count, money and the
        // usable date are written back.
        try {
            XMLData retData = fTable.getCurrentRow(); // 获取到当前行记录

            if (retData.get("untax_billname_id") == null
                    || retData.get("untax_billname_id").toString().equals("")) {
                return;
            }

            if (retData.get("bgn_bill_no") == null
                    || retData.get("bgn_bill_no").toString().equals("")) {
                return;
            }

            // 起始号码不能为空
            String bgn = "0";
            String end = "0";
            if (!(retData.get("bgn_bill_no") == null || retData.get(
                    "bgn_bill_no").equals(""))) {
                bgn = retData.get("bgn_bill_no").toString();
            }

            // 据票据样式(untax_billnameId)查找票据样式
            BigInteger packnum = new BigInteger(
                    billInDepotApplyBean
                            .findDataListByBillLength(
                                    retData.get("untax_billname_id").toString())
                            .get("packnum").toString());
            int booknum = Util.ObjToInt(retData.get("booknum"), 0);

            BigInteger count = packnum.multiply(new BigInteger("" + booknum));
            BigInteger big_bgn = new BigInteger(bgn);
            BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));
            // Example: start 101, end 250, packnum 50 and booknum 0 give count 150 and booknum 3,
            // since the division truncates.
            if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
                big_end = new BigInteger(retData.get("end_bill_no").toString());
                count = big_end.subtract(big_bgn).add(BigInteger.ONE);
                booknum = count.divide(packnum).intValue();
                fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
            }
            end = String.valueOf(big_end);

            int bill_length = 0;

            // bill_length is fetched once and cached on the row, so later edits and run read it
            // from there.
            if (retData.get("bill_length") == null) {
                // 根据票据样式(untax_billnameId)查找票据样式
                bill_length = Integer
                        .parseInt(billInDepotApplyBean
                                .findDataListByBillLength(
                                        retData
                                                .get("untax_billname_id").toString())
                                .get("bill_length").toString());
                fTable.getCurrentRow().put("bill_length",
                        String.valueOf(bill_length));
            } else {
                bill_length = Integer
                        .parseInt(retData.get("bill_length").toString());
            }

            String x_bgn = null;
            String x_end = null;
            if (!bgn.equals("0")) {
                x_bgn = bgn;
                // For example, "123" with bill_length 8 becomes "00000123".
                for (int i = 0; i < bill_length - bgn.length(); i++) {
                    x_bgn = "0" + x_bgn;
                }
                fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
            }

            // Same left padding with zeros as the start number.
            if (!end.equals("0")) {
                x_end = end;
                for (int i = 0; i < bill_length - end.length(); i++) {
                    x_end = "0" + x_end;
                }
                fTable.getCurrentRow().put("end_bill_no", x_end);
            }

            // The count is written even when the end was not changed, so it always matches the
            // range just computed.
            fTable.getCurrentRow().put("store_num", count.toString());

            // Money is price times book count over Util.getPriceBook(); the usable date that
            // follows is looked up with the start number as typed, before padding.
            double price = Util.ObjToFloat((retData.get("price")), 0);
            double money = price * booknum / Util.getPriceBook();
            fTable.getCurrentRow().put("money", money + "");

            // 得到启用日期

            setCanUseDate(bgn, retData.get("untax_billname_id").toString());

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // 票据样式列编辑后的信息
    public void billTypeEditingEvent() {
        // Fills the row from the chosen bill type: its bill_length, strict flag, price id (the
        // type's chr_id), measure, muls and price. A row without a bill type throws on toString
        // and is left unchanged.
        try {
            XMLData retData = fTable.getCurrentRow(); // 获取到当前行记录
            XMLData finData = billInDepotApplyBean
                    .findDataListByBillLength(retData
                            .get("untax_billname_id").toString());

            fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
            fTable.getCurrentRow().put("strict", finData.get("strict"));
            fTable.getCurrentRow().put("untax_billprice_id",finData.get("chr_id"));
            fTable.getCurrentRow().put("measure", finData.get("measure"));
            fTable.getCurrentRow().put("muls", finData.get("muls"));
            fTable.getCurrentRow().put("price", finData.get("price"));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // 数量列编辑后的信息
    public void store_numEvent() {
        // Runs when the count is edited: end = start + store_num − 1, padded to bill_length, and
        // booknum = store_num ÷ packnum, truncated. Example: start "00000101", count 120 and
        // packnum 50 give end "00000220" and booknum 2. Nothing changes when the row has no bill
        // type or start number.
        try {
            XMLData retData = fTable.getCurrentRow(); // 获取到当前行记录

            if (retData.get("untax_billname_id") == null
                    || retData.get("untax_billname_id").toString().equals("")) {
                return;
            }

            // 起始号码不能为空
            if (retData.get("bgn_bill_no") == null
                    || retData.get("bgn_bill_no").equals("")) {
                return;
            }

            String bgn = retData.get("bgn_bill_no").toString();
            String end = "";
            int store_num = Util.ObjToInt((retData.get("store_num")), 0);

            BigInteger big_bgn = new BigInteger(bgn);
            BigInteger big_end = big_bgn.add(new BigInteger("" + store_num))
                    .subtract(new BigInteger("1"));
            end = big_end.toString();

            int bill_length = 0;

            if (retData.get("bill_length") == null) {
                // 根据票据样式(untax_billnameId)查找票据样式
                bill_length = Integer
                        .parseInt(billInDepotApplyBean
                                .findDataListByBillLength(
                                        retData
                                                .get("untax_billname_id").toString())
                                .get("bill_length").toString());
                fTable.getCurrentRow().put("bill_length",
                        String.valueOf(bill_length));
            } else {
                bill_length = Integer
                        .parseInt(retData.get("bill_length").toString());
            }

            // An end of exactly 0, as from start 0 and count 1, is not written.
            if (!end.equals("0")) {
                String x_end = end;
                for (int i = 0; i < bill_length - end.length(); i++) {
                    x_end = "0" + x_end;
                }
                fTable.getCurrentRow().put("end_bill_no", x_end);
            }

            // 根据票据样式(untax_billnameId)查找票据样式
            BigInteger packnum = new BigInteger(
                    billInDepotApplyBean
                            .findDataListByBillLength(
                                    retData.get("untax_billname_id").toString())
                            .get("packnum").toString());
            // packnum is fetched again from the lookup, since it is not kept on the row.
            BigInteger booknum = (new BigInteger("" + store_num))
                    .divide(packnum);

            fTable.getCurrentRow().put("booknum", booknum.toString());

            double price = Util.ObjToFloat((retData.get("price")), 0);
            // Money uses the truncated book count; with count 120 and packnum 50 only 2 books are
            // priced.
            double money = price * booknum.intValue() / Util.getPriceBook();
            fTable.getCurrentRow().put("money", money + "");

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // 检查明细数据中各个区间是否重复
    // 返回-1：表示不存在重复区间
    public int checkArea() {
        // Checks every ordered pair of different rows with the same bill type and reports an
        // overlap when j's start or j's end lies inside i's range, ends included. Testing both
        // orders also catches a range lying wholly inside another. Returns j and sets areaRow to i
        // for the first such pair in row order, or -1 when none is found.
        try {

            List list = fTable.getData();

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    XMLData datai = (XMLData) list.get(i);
                    for (int j = 0; j < list.size(); j++) {
                        if (i != j) {
                            XMLData dataj = (XMLData) list.get(j);
                            // A row with a missing type or number throws here; the catch prints it
                            // and returns -1, the same result as no overlap.
                            String untax_billname_id_i = datai
                                    .get("untax_billname_id").toString();
                            String untax_billname_id_j = dataj
                                    .get("untax_billname_id").toString();

                            BigInteger bgn_bill_no_i = new BigInteger(
                                    datai.get("bgn_bill_no").toString());
                            BigInteger bgn_bill_no_j = new BigInteger(
                                    dataj.get("bgn_bill_no").toString());
                            BigInteger end_bill_no_i = new BigInteger(
                                    datai.get("end_bill_no").toString());
                            BigInteger end_bill_no_j = new BigInteger(
                                    dataj.get("end_bill_no").toString());

                            // Ranges of different bill types never count as overlapping.
                            if (untax_billname_id_i
                                    .equals(untax_billname_id_j)) {

                                // BigInteger.compareTo returns exactly -1, 0 or 1, so these
                                // equality tests amount to j >= i's start and j <= i's end.
                                if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
                                        .compareTo(bgn_bill_no_i) == 0)
                                        && (bgn_bill_no_j
                                        .compareTo(end_bill_no_i) == -1||bgn_bill_no_j
                                        .compareTo(end_bill_no_i) == 0)) {
                                    areaRow = i;
                                    // Returns on the first hit, so at most one pair is reported
                                    // per call.
                                    return j;
                                } else if ((end_bill_no_j
                                        .compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
                                        .compareTo(bgn_bill_no_i) == 0)
                                        && (end_bill_no_j
                                        .compareTo(end_bill_no_i) == -1 || end_bill_no_j
                                        .compareTo(end_bill_no_i) == 0)) {
                                    areaRow = i;
                                    return j;
                                }

                            }
                        }
                    }
                }
            }
            // Also reached for an empty table.
            return -1;
        } catch (Exception err) {
            System.out.println("checkArea : " + err.toString());
            return -1;
        }
    }

    /**
     *
     * 方法描述 得到启用日期
     *
     *
     */
    private void setCanUseDate(String bgn_bill_no, String billType) {
        // Looks up the usable date for the start number and bill type through the BillPubManage
        // service and stores it as canusedate on the current row; a failure is printed and the
        // field keeps its old value.
        try {

            BeanFactory factoryBean = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
            IBS_BillPubManage _bean = (IBS_BillPubManage) factoryBean
                    .getBean("UnTax.BillPubManage_Service");

            String canuseDate = _bean.getCanUseDateByBgn(bgn_bill_no, billType);
            fTable.getCurrentRow().put("canusedate", canuseDate);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 判断起始与终止号码区间是否交叉
     *
     * @param bgn
     *            起始号码
     * @param end
     *            终止号码
     * @param list
     *            尾部明细数据list
     * @return 出现交叉时返回交叉处的位置，否则返回-10
     *
     */
    public int checkCongFu(String bgn, String end, List list) {
        // Tests one range against each row of list with the same rule as checkArea, but without
        // comparing bill types. Example: 150–160 against a first row 100–200 returns 0. Returns
        // -10 when no row overlaps; there is no catch, so a null list or a non-numeric number
        // throws to the caller.
        for (int i = 0; i < list.size(); i++) {
            XMLData dataj = (XMLData) list.get(i);
            BigInteger bgn_bill_no_j = new BigInteger(bgn);
            BigInteger bgn_bill_no_i = new BigInteger(dataj
                    .get("bgn_bill_no").toString());
            BigInteger end_bill_no_j = new BigInteger(end);
            BigInteger end_bill_no_i = new BigInteger(dataj
                    .get("end_bill_no").toString());

            if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
                    .compareTo(bgn_bill_no_i) == 0)
                    && (bgn_bill_no_j.compareTo(end_bill_no_i) == -1||bgn_bill_no_j.compareTo(end_bill_no_i)==0)) {
                return i;
            } else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
                    .compareTo(bgn_bill_no_i) == 0)
                    && (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
                    .compareTo(end_bill_no_i) == 0)) {
                // Reached when only the given end falls inside row i's range.
                return i;
            }

        }
        return -10;
    }
}
