/*
 * Runs a modal dialog for entering or editing a bill in-store application: a header card plus a
 * detail table with one bill-type number range per row. The constructor builds the form from an
 * XML layout and attaches cell-editor listeners. Editing a row's bill type, start, end, price,
 * quantity or book count then recomputes that row's other fields through the service bean. In
 * update mode it loads the record checked in the main window's list. Buttons reach click, which
 * dispatches on the source's id. Save starts a thread named "save" whose run validates every row,
 * checks overlaps and range availability, then saves, refreshes the main list and closes.
 */
package com.milatec.untax.billdisbetweenen.ui;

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
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStoreApply;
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

public class UI_BillInStoreApply_Edit extends InputFrame implements Runnable {

    private FPanel panel;          //函数级结点
    /**
     * Static, so each new dialog overwrites it with the configured table id that fTable.create
     * uses to build the detail grid's columns.
     */
    private static String DEPART_BUDGET_TABLE_ID;
    private FPanel panelOutTable;
    private DefaultValue defaultValue;

    /**
     * Looked up once from the Spring context in the constructor; every lookup, range check and the
     * final save in this dialog go through it.
     */
    public IBS_BillInStoreApply billInDepotApplyBean;

    /**
     * Owning main window: it supplies the bill-type tree filter, the list table read in update
     * mode, the module id passed to save, and the page refresh after saving.
     */
    private UI_BillInStoreApply_Main bgMain;

    /**
     * Compared with equals("add") in run and equals("update") in the constructor, and passed
     * unchanged to saveorUpdateKindData.
     */
    private String method;   //用来区分编辑状态"add"/"update"

    /**
     * Primary key (chr_id) of the edited record, set only by updateData; in add mode it stays
     * null, so the header's "guid" entry and findDataListByName receive null.
     */
    private String guid;

    /**
     * Index of the parent table's current row, clamped to 0 in updateData.
     */
    int row = 0;

    /**
     * Written by checkArea as its outer loop index; when checkArea reports a conflicting row, this
     * holds the other row of that pair for run's error message.
     */
    private int overlapRow = -1;

    private FTextField billserial_no;  //申请单号


    /**
     * Both read from the selected record in updateData, with a missing value stored as "".
     */
    private String create_date;
    private String create_user;

    private FTreeAssistInput untax_puttype_id;  //入库类型
    private FTreeAssistInput untax_source_id;  //入库来源
    private FTextField deliver_no; //送货单号

    private FTextArea remark;    //备注

    private FLabel make_shan_ren;        //制单人(lab)
    private FLabel make_shan_date;        //制单时间(lab)

    /**
     * Set in updateData to bgMain.lTable; the record to edit is its first checkbox-selected row.
     */
    public FListPanel parentTable;  //父窗口table


    /**
     * Accumulates rows removed with del_row over the dialog's life and is handed to
     * saveorUpdateKindData together with the remaining table rows.
     */
    private List list_del;  //删除的数据
    private String bill_status = "1";
    /**
     * Header snapshot taken in updateData after the card is filled, with "guid" added.
     */
    private XMLData xMLData_tempInfo_up;//单据列表
    /**
     * Stored detail rows for guid; reloaded from the service before opening the range picker, for
     * every row checked in run, and once more before saving.
     */
    private List list_tempInfo_down;
    private String untax_billputtype_id;

    /**
     * Method is expected to be "add" or "update"; any exception during construction is only
     * printed, and the dialog is then not shown.
     */
    public UI_BillInStoreApply_Edit(UI_BillInStoreApply_Main bgMain, String Method) {
        super(Global.mainFrame, "票据入库", true);

        try {

            // Controls come from the XML layout; panel_main is the root and is looked up by id
            // everywhere else through panel.getSubControl.
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/billdisbetweenen/xml/BillInDepotApply_Edit.xml");
            this.panel = (FPanel) factory.createControlById("panel_main");

            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory(
                    "com/milatec/untax/billdisbetweenen/conf/BillInDepotApply_Conf.xml");
            billInDepotApplyBean = (IBS_BillInStoreApply) factoryBean.getBean("UnTax.BillInStoreApply_Service");
            this.getContentPane().add(panel);
            DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billinstore", "tableListEdit_id");
            // DefaultValue built on this dialog provides row_data, the template cloned for each
            // new detail row.
            this.defaultValue = new DefaultValue(this);

            method = Method;
            this.bgMain = bgMain;

            list_del = new ArrayList();

            // Each button found in this window gets a RefAdapter bound to this dialog; click then
            // tells the buttons apart by their getId value.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            billserial_no = (FTextField) panel.getSubControl("billserial_no");
            // A fresh serial number is requested from the bill-type service with a fixed type
            // code, before update mode loads any stored data.
            billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401205", null));

            make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
            make_shan_date = (FLabel) panel.getSubControl("make_shan_date");
            deliver_no = (FTextField) panel.getSubControl("deliver_no");
            remark = (FTextArea) panel.getSubControl("remark");

            // A layout without panel_02 leaves panelOutTable null; the add below then throws and
            // that exception is swallowed.
            try {
                panelOutTable = (FPanel) panel.getSubControl("panel_02");

            } catch (RuntimeException e) {
                panelOutTable = null;
            }


            // If the grid cannot be created, fTable becomes null and the stopEditing call below
            // throws into the outer catch, so the dialog is never made visible.
            try {
                fTable = new FListPanel();
                fTable.create(DEPART_BUDGET_TABLE_ID);
            } catch (RuntimeException e) {
                fTable = null;
            }


            try {
                panelOutTable.add(fTable);

            } catch (RuntimeException e) {
            }

            fTable.stopEditing();


            // When the bill-type cell is committed, billTypeEditingEvent copies that type's
            // length, strict flag, price id, measure, multiple and price onto the row.
            fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(
                    new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {
                        }

                        public void editingStopped(ChangeEvent e) {
                            billTypeEditingEvent();
                        }
                    }
            );


            // The start column calls numEditingEvent, which rebuilds the end number from
            // start + packnum × booknum − 1. Example: start 100, packnum 50, booknum 2 gives end
            // 199. A hand-typed end number is kept: the quantity follows from it.
            fTable.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(
                    new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {
                            numEditingEvent();
                        }
                    }
            );

            // Recalculation from the end number runs only when Util.putRangeNum returns true for
            // the current row and the store_num key; store_numEvent then rebuilds the end and book
            // count from the quantity.
            fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(
                    new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {
                            if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
                                store_numEvent();
                            }
                        }
                    }
            );
            // Committing the price cell fills price, measure and multiple and, once both numbers
            // are present, recalculates quantity and money.
            fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(
                    new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {
                            priceEditingEvent();
                        }
                    }
            );

            // Committing a quantity recomputes the end number, book count and money from start +
            // quantity − 1.
            fTable.getColumnById("store_num").getCellEditor().addCellEditorListener(
                    new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {

                            store_numEvent();
                        }
                    }
            );

            // Committing a book count recomputes end, quantity and money via pack_numEvent, but
            // only after a start number exists.
            fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(
                    new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {

                            pack_numEvent();
                        }
                    }
            );

            //添加上树形票据样式
            FBaseTableColumn myColumn1 = (FBaseTableColumn) fTable.getColumnById("untax_billname_id");
            // The bill-type column gets a tree picker over UNTAX_BILLTYPE, filtered by the main
            // window's selecttreesql.
            FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
            treeAssisModlID.setSource("UNTAX_BILLTYPE");
            treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
            treeAssisModlID.setIsSetValueByExistingData(false);
            myColumn1.addControl(treeAssisModlID);


            make_shan_ren.setTitle("制单人:" + Global.getUserName());
            make_shan_ren.setForeground(Color.blue);

            make_shan_date.setTitle("制单日期:" + new InputOperation().getDate("yyyy-MM-dd"));
            make_shan_date.setForeground(Color.blue);
            // The grid starts with one blank row cloned from the template, so rows never share one
            // map.
            fTable.addRow((XMLData) defaultValue.row_data.clone());

            // In add mode the in-store date defaults to today.
            if (method.endsWith("add")) {
                FTimeChooser instore_date = (FTimeChooser) UITools.getFirstControlById(this, "instore_date");
                instore_date.timeSelect(new Date());
            }
            // Update mode uses the constructor argument rather than the field; both hold the same
            // value at this point.
            if (Method.equals("update")) {
                updateData();
            }

            // The dialog is 850×550 and centred; on a 1920×1080 screen it lands at x = (1920 −
            // 850) / 2 = 535 and y = (1080 − 550) / 2 = 265.
            Dimension d = new Dimension(850, 550);
            this.setSize(d);
            this.setLocation(
                    (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            this.setVisible(true);
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    public void click(ActionEvent e) {
        String id = "";
        try {
            // The id is read by reflection through a public no-argument getId; a source without
            // one is logged and the click ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }


        if (id.equalsIgnoreCase("add_row")) {
            try {
                fTable.addRow((XMLData) defaultValue.row_data.clone());
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        if (id.equalsIgnoreCase("del_row")) {

            // Clicking delete with no rows checked only shows a prompt and changes nothing.
            if (fTable.getSelectedDataByCheckBox() == null || fTable.getSelectedDataByCheckBox().size() <= 0) {
                new MessageBox("请选择要删除的数据！", 2, 1).show();
                return;
            }

            // Checked rows are copied into list_del before deleteSelectedRows, because the
            // selection cannot be read once the rows are gone.
            if (fTable.getSelectedDataByCheckBox() != null && fTable.getSelectedDataByCheckBox().size() > 0) {
                for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++)
                    list_del.add(fTable.getSelectedDataByCheckBox().get(i));
            }
            fTable.deleteSelectedRows();

        }

        if (id.equalsIgnoreCase("btn_save")) {
            try {
                if (method.equals("add")) {

                }


                // The thread name "save" is what run checks, so this name and the test in run must
                // stay equal.
                Thread save = new Thread(this, "save");
                save.start();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }

        if (id.equalsIgnoreCase("select_area")) {
            try {
                BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory(
                "com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml");
                IBS_BackgroundUtil beanBack = (IBS_BackgroundUtil)factoryBean.getBean("UnTax.BackgroundUtil_Service");

                String sAreaTable = "untax_billdispatch_area";
                // When the user parameter untax_uniformmanage is "1", ranges come from the view
                // instead of the table.
                if (beanBack.getUserPara("untax_uniformmanage").equals("1")) {
                    sAreaTable = "vw_untax_billdispatch_area";
                }
                // Selects unused, undeleted dispatch ranges for the user's region, with quantity
                // computed as end − start + 1 (100 to 199 gives 100). The text ends at billType_id
                // and is passed to UI_SearchCheckBill_Edit as it stands.
                String sqlWhere =
                        "select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ,"
                        + "\t( end_bill_no-bgn_bill_no+1) as  store_num, "
                        + "\t(select bill_length from untax_billname "
                        + "\twhere chr_id = billType_id) as bill_length, "
                        + "\trg_code,canusedate  "
                        + " ,(select   chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname "
                        + "\tfrom " + sAreaTable
                        + "\twhere  is_used=0 and is_deleted=0 "
                        + " and rg_code='" + this.billInDepotApplyBean.getRgcodeByUserID() + "'"
                        + "\tand  "
                        + "\t billType_id ";
                // The stored details for this record go to the picker along with the price column
                // key.
                list_tempInfo_down = billInDepotApplyBean.findDataListByName(guid);

                new UI_SearchCheckBill_Edit(this, "选取调拨额度", sqlWhere, list_tempInfo_down, null, "instore_price_id");
            }
            catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }


    public void run() {
        // Only the "save" thread does anything here. A validation failure throws an Exception
        // carrying the message shown to the user; the catch closes the progress frame and
        // re-enables the dialog.
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
            this.setEnabled(false);
            ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                XMLData xmlData = new XMLData();
                XMLData finData = new XMLData();

                // The header comes from the card, and guid is added so the service can tell an
                // existing record apart from a new one.
                FCard card = (FCard) panel.getSubControl("billCard");
                xmlData = card.getData();
                xmlData.put("guid", guid);


                String strict = null;
                if (billserial_no.getValue() == null || billserial_no.getValue().toString().equals("")) {
                    throw new Exception("申请单号输入不正确！");
                }
                // A duplicate serial number blocks only additions; the existence lookup is still
                // called in update mode because it is evaluated first.
                if (billInDepotApplyBean.findDataById(billserial_no.getValue().toString()) && method.equals("add")) {
                    throw new Exception("申请单号重复！");
                }
                if (deliver_no.getValue() == null || deliver_no.getValue().toString().equals("")) {
                    throw new Exception("送货单号输入不正确！");
                }
                if (fTable.getData() == null || fTable.getData().size() <= 0) {
                    throw new Exception("明细数据不能为空! ");
                }

                // Each row is checked in this order: bill type, start and end present, both
                // exactly bill_length digits, numeric, no overlap in the table, end not below
                // start, quantity positive, then availability.
                for (int i = 0; i < fTable.getData().size(); i++) {
                    Map data = (Map) fTable.getDataByIndex(i);
                    if (data.get("untax_billname_id") == null || data.get("untax_billname_id").toString().trim().equals("")) {
                        throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
                    }
                    if (data.get("bgn_bill_no") == null || data.get("bgn_bill_no").equals("")) {
                        throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
                    }
                    if (data.get("end_bill_no") == null || data.get("end_bill_no").equals("")) {
                        throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
                    }
                    // bill_length must already be on the row, put there by billTypeEditingEvent or
                    // numEditingEvent; if it is absent, toString throws and the catch shows that
                    // exception's message.
                    int bill_length = Integer.parseInt(data.get("bill_length").toString());

                    String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
                    String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();
                    // Lengths must match exactly; with bill_length 8, start "100" fails while
                    // "00000100" passes.
                    if (bgn.length() != bill_length) {
                        throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
                    }
                    if (end.length() != bill_length) {
                        throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
                    }
                    // The BigInteger is built only to prove the text parses as a number; the value
                    // is discarded.
                    try {
                        BigInteger mybgn = new BigInteger(bgn);
                    }
                    catch (Exception err) {
                        throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
                    }
                    try {
                        BigInteger myEnd = new BigInteger(end);
                    }
                    catch (Exception err) {
                        throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
                    }

                    if (bgn.length() > bill_length) {
                        throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为" + bill_length + "位");
                    }
                    if (end.length() > bill_length) {
                        throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为" + bill_length + "位");
                    }


                    // checkArea scans the whole table, not just row i, so one overlap stops the
                    // save on the first row. Rows 0 and 1 of the same type, at 100–199 and
                    // 150–249, are reported as rows 1 and 2.
                    if (checkArea() != -1) {
                        throw new Exception("当前明细数据区间重复！" + "详细：第" + (overlapRow + 1) + "行和第" + (checkArea() + 1) + "行票据样式区间重复! ");
                    }
                    // end equal to start passes, which is a one-bill range.
                    if ((new BigInteger(end).longValue() - new BigInteger(bgn).longValue()) < 0) {
                        throw new Exception("第" + (i + 1) + "行票终止号码必须大于起始号码! ");
                    }
                    if (data.get("store_num") == null || data.get("store_num").toString().trim().equals("")) {
                        throw new Exception("第" + (i + 1) + "行数量不能为空！");
                    }
                    // The row is rejected when the quantity compares as negative or equal to zero.
                    if (new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == -1 || new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == 0) {
                        throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
                    }

                    // The strict flag is taken from the row when billTypeEditingEvent set it;
                    // otherwise it is looked up by bill type.
                    strict = data.get("strict") == null ? null : data.get("strict").toString();
                    if (data.get("strict") == null) {
                        finData = billInDepotApplyBean.findDataListByBillLength(data.get("untax_billname_id").toString());
                        strict = finData.get("strict").toString();
                    }
                    list_tempInfo_down = billInDepotApplyBean.findDataListByName(guid);

                    // For strict bill types, judgeAreaInfo decides whether the range may be
                    // stocked, given the area table, the stored details and the row's canusedate.
                    if (strict.equals("1")) {
                        BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory(
                        "com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml");
                        IBS_BackgroundUtil beanBack = (IBS_BackgroundUtil)factoryBean.getBean("UnTax.BackgroundUtil_Service");

                        String sAreaTable = "untax_billdispatch_area";
                        if (beanBack.getUserPara("untax_uniformmanage").equals("1")) {
                            sAreaTable = "vw_untax_billdispatch_area";
                        }
                        if (!billInDepotApplyBean.judgeAreaInfo("",
                                Util.UIValueToDBValue(data.get("untax_billname_id"), ""),
                                sAreaTable,
                                bgn, end, list_tempInfo_down, Util.UIValueToDBValue(data.get("canusedate"), ""))) {
                            throw new Exception("第" + (i + 1) + "行票据样式区间不能入库！");
                        }

                    } else {
                        // Non-strict types are only checked against already-used ranges, with the
                        // header guid passed so the record's own ranges can be told apart.
                        if (billInDepotApplyBean.verdictAreaIsUsed(bgn, end, xmlData.get("guid") == null ? null : xmlData.get("guid").toString(), data.get("untax_billname_id").toString())) {
                            throw new Exception("第" + (i + 1) + "行票据样式与已经使用的票据样式重复！");
                        }

                    }

                }

                list_tempInfo_down = billInDepotApplyBean.findDataListByName(guid);

                // strict here holds the value from the last validated row, and the full table plus
                // list_del are sent together.
                billInDepotApplyBean.saveorUpdateKindData(xmlData, method, fTable.getData(), list_del,this.bgMain.moduleID,
                                                          list_tempInfo_down, strict);
                // Reloads the main list at its current page and page size with empty filters,
                // before the success message and dispose.
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
                pf.dispose();
                ShowMessage.showMessageBox("billinstroe", method);
                dispose();
            }
            catch (Exception err) {
                err.printStackTrace();
                pf.dispose();
                this.setEnabled(true);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }


    //修改调用的函数
    public void updateData() {
        try {



            FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
            mainTitle.setText("票据入库修改");


            parentTable = bgMain.lTable;
            row = parentTable.getCurrentRowIndex();

            if (row < 0) {
                row = 0;
            }
            List billData = parentTable.getSelectedDataByCheckBox();
            XMLData retData = null;


            if (billData != null && billData.size() > 0) {
                retData = (XMLData) billData.get(0);
            }


            // guid is the record's chr_id and keys every later detail lookup and the save.
            guid = retData.get("chr_id").toString();

            create_date = retData.get("create_date") == null ? "" : retData.get("create_date").toString();
            create_user = retData.get("create_user") == null ? "" : retData.get("create_user").toString();

            FCard card = (FCard) panel.getSubControl("billCard");
            card.setData(retData);

            make_shan_ren.setTitle("制单人:" + retData.get("create_user"));


            // The stored detail rows for guid are loaded into the grid.
            fTable.setData(billInDepotApplyBean.findDataListByName(guid));

            ((FTextField) panel.getSubControl("create_user")).setValue(retData.get("user_name")); //主窗口的制单人

            // Taken after setData, so the snapshot reflects the card as filled from the record.
            xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard")).getData();
            xMLData_tempInfo_up.put("guid", guid);

            list_tempInfo_down = new ArrayList();
            list_tempInfo_down = billInDepotApplyBean.findDataListByName(guid);


        }
        catch (Exception err) {
            err.printStackTrace();
        }

    }


    /*************************
     * 监听票据本数，然后计算终止号码、数量和金额
     **************************/
	 public void pack_numEvent() {
	     // Computes end = start + packnum × booknum − 1, left-padded with zeros to bill_length,
	     // then quantity = packnum × booknum and money = price × booknum ÷ Util.getPriceBook().
	     // Example: start 1000, packnum 25, booknum 4 and length 6 give quantity 100 and end
	     // "001099".
	     try {
	    	 
	    	 XMLData retData = fTable.getCurrentRow();
	    	 // Without a bill type there is no packnum or length to work with, so nothing changes.
	    	 if(Util.UIValueToDBValue(retData.get("untax_billname_id"), "").equals(""))
	    	     return;
	    	 
            XMLData billTypeSX = billInDepotApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
	    	 
	    	  
           
        int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"),0);
           
       	 BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"), "0"));
    	    BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"), "0"));
    	    
    	    
        double price = Util.ObjToFloat(retData.get("price"),0.0);
        
        // A zero or empty book count leaves the row untouched rather than setting end to start −
        // 1.
        if(booknum.compareTo(new BigInteger("0"))==0)
     	    return;
         
        BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0"));;  
        BigInteger big_end =  new BigInteger("0");
        
        // The start must be filled first; a start that reads as 0 stops the calculation before
        // anything is written.
        if(Util.ObjToLong(retData.get("bgn_bill_no"), 0L)==0)   //要先填开始号码
     	    return;
     
     //计算终止号码
        
        BigInteger this_num = packnum.multiply(booknum);
     big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
      
        String x_end = big_end.toString();
      
         // Padding only adds zeros; a result longer than bill_length is written as is and is then
         // rejected by the length check in run.
         for( int i =x_end.length(); i< bill_length; i++)
           x_end = "0"+x_end;
                         
         // Money uses the book count, not the quantity, as its multiplier.
         double money = price*booknum.intValue()/Util.getPriceBook();
    
         fTable.getCurrentRow().put("end_bill_no", x_end);
         fTable.getCurrentRow().put("store_num", this_num.toString());
         fTable.getCurrentRow().put("money", String.valueOf(money));
	        
    	    
    	}catch(Exception err){
    		err.printStackTrace();
    	}
    	
   }

    // 根据票价带出单价、计量单位、倍数，并重新计算数量和金额
    public void priceEditingEvent() {
        // Nothing happens until a price id is chosen; the price row lookup supplies price, measure
        // and multiple.
        try {
            XMLData retData = fTable.getCurrentRow();
            if(retData.get("untax_billprice_id") == null)
            	return;
    	    XMLData finData = billInDepotApplyBean.findDataListByPrice(retData.get("untax_billprice_id").toString());
            // Quantity and money are recomputed only when both numbers are present and neither is
            // the text "0"; start 100 and end 199 give quantity 100.
            if (retData.get("bgn_bill_no") != null && retData.get("end_bill_no") != null) {
            	String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get("bgn_bill_no").toString();
            	String end = retData.get("end_bill_no") == null ? "0" : retData.get("end_bill_no").toString();
            	String prc = finData.get("price") == null ? "0" : finData.get("price").toString();
            	// The count uses BigInteger, so numbers longer than int range are accepted.
            	String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE).toString();
            	int booknum = Util.ObjToInt(retData.get("booknum"),0);
            	String money = (Double.parseDouble(prc)*booknum)/Util.getPriceBook() +"";
            	if(!bgn.equals("0") && !end.equals("0")){
            		fTable.getCurrentRow().put("store_num", count);
            		fTable.getCurrentRow().put("money", money);
                }
        	}
            // Price, measure and multiple are written even when the number range is incomplete.
            fTable.getCurrentRow().put("price", finData.get("price"));
            fTable.getCurrentRow().put("measure", finData.get("measure"));
    	    fTable.getCurrentRow().put("muls", finData.get("muls"));
    	
        } catch (Exception err) {
        	err.printStackTrace();
        }
    }
    
       /**
        * Needs a bill type and a start number. packnum is fetched for the type on every call, and
        * bill_length is fetched once and then cached on the row. It also refreshes canusedate from
        * the new start.
        */
       public void numEditingEvent() {
    	    try {
    	        
    	    	XMLData retData = fTable.getCurrentRow();
    	    	if(retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
    	    	    return;
    	    	if(retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals(""))
    	    		return;
    	    		
    	    		
    	    	String bgn = "0";
    	    	String end = "0";
    	    	if ((retData.get("bgn_bill_no") != null) && !(retData.get("bgn_bill_no").equals(""))){
    	    		bgn = retData.get("bgn_bill_no").toString();

    	    	}
    	    	
    	    	BigInteger packnum = new BigInteger(billInDepotApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
    	        
    	        
    	     
    	       	int booknum = Util.ObjToInt( retData.get("booknum"),0);
    	       	// A missing book count counts as 0. An end already on the row is then kept and
    	       	// the quantity and book count follow from it; with no end the quantity is 0 and
    	       	// the end becomes start − 1.
    	       	BigInteger count = packnum.multiply( new BigInteger(""+booknum));

    	       	BigInteger big_bgn = new BigInteger(bgn);  
    	        
    	        BigInteger big_end =  big_bgn.add(count).subtract(new BigInteger("1"));
    	        // With no book count but an end present, the book count is derived with integer
    	        // division: start 100, end 349, packnum 50 gives quantity 250 and book count 5.
    	        if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
    	            big_end = new BigInteger(retData.get("end_bill_no").toString());
    	            count = big_end.subtract(big_bgn).add(BigInteger.ONE);
    	            booknum = count.divide(packnum).intValue();
    	            fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
    	        }
    	        end = String.valueOf(big_end);
    	        // bill_length is read from the row when billTypeEditingEvent already set it;
    	        // otherwise it is looked up and stored for later events and run.
    	        int bill_length  = 0;
    	        if(retData.get("bill_length") == null){
    	        	bill_length = Integer.parseInt(billInDepotApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
    	        	fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
    	        }else{
    	        	bill_length = Integer.parseInt(retData.get("bill_length").toString());
    	        }
    	        
    	        
    	        // Both numbers are padded to bill_length, so start "100" with length 8 is written
    	        // back as "00000100"; the literal "0" is never padded.
    	        if(!bgn.equals("0")) {
    	        	 String x_bgn = bgn;
    	             for( int i = 0; i< bill_length- bgn.length(); i++)
    	               x_bgn = "0"+x_bgn;
    	             fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
    	        }
    	        if(!end.equals("0")) {
    	        	 String x_end = end;
    	             for( int i = 0; i< bill_length - end.length(); i++)
    	               x_end = "0"+x_end;
    	             fTable.getCurrentRow().put("end_bill_no", x_end);
    	        }
    	      
    	        fTable.getCurrentRow().put("store_num", count.toString());
    	        double price = Util.ObjToFloat( retData.get("price"),0.0);
    	        double money = (price*booknum)/Util.getPriceBook();
    	        fTable.getCurrentRow().put("money", money+"");
    	        // canusedate depends on the start number and bill type, and run passes it to
    	        // judgeAreaInfo for strict types.
    	        setCanUseDate(bgn , retData.get("untax_billname_id").toString());   // 设定票据期限
    		} catch(Exception err){
    			err.printStackTrace();
    		}
    	}
       
    /**
     * Fills the row from the bill-type record: bill_length and strict are read by run and the
     * number events, and price, measure and multiple by the money calculations. If the type is
     * cleared, toString on null throws and the exception is only printed.
     */
    public void billTypeEditingEvent() {
        try {
    	    XMLData retData = fTable.getCurrentRow();
    

    	    XMLData finData = billInDepotApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
    	    fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
    	    fTable.getCurrentRow().put("strict", finData.get("strict"));
    	    fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));
    	    fTable.getCurrentRow().put("measure", finData.get("measure"));
    	    fTable.getCurrentRow().put("muls", finData.get("muls"));
    	    fTable.getCurrentRow().put("price", finData.get("price"));
    	
        } catch (Exception err) {
        	err.printStackTrace();
        }
    }
 
	 /**
	  * Takes the quantity as given: end = start + quantity − 1, book count = quantity ÷ packnum
	  * rounded down, money = price × book count ÷ Util.getPriceBook(). Example: start 100,
	  * quantity 130, packnum 50 gives end 229 and book count 2.
	  */
	 public void store_numEvent() {
	     try {
	    	 
	    	 XMLData retData = fTable.getCurrentRow();
	    	 if(retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
	    	     return;
	    	 if(retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").equals(""))
	    		return;
	    		
	     String bgn = retData.get("bgn_bill_no").toString();
	     String end = "";
	     // The quantity is read through ObjToInt, so it is limited to int range even though the
	     // numbers use BigInteger.
	     int store_num = Util.ObjToInt( retData.get("store_num"),0);
	         	       	
	     BigInteger big_bgn = new BigInteger(bgn);  
	     BigInteger big_end =  big_bgn.add(new BigInteger(""+store_num)).subtract(new BigInteger("1"));
	                
	     end = big_end.toString();
	     int bill_length  = 0;
	     if(retData.get("bill_length") == null){
	     	bill_length = Integer.parseInt(billInDepotApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
	     	fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
	        }else{
	        	bill_length = Integer.parseInt(retData.get("bill_length").toString());
	        }
	                
	        // A computed end of "0" is not written, for example start 1 with quantity 0.
	        if(!end.equals("0")) {
	        	 String x_end = end;
	             for( int i = 0; i< bill_length - end.length(); i++)
	               x_end = "0"+x_end;
	             fTable.getCurrentRow().put("end_bill_no", x_end);           
	            
	        }
	        //设置套数
	        
	    	BigInteger packnum = new BigInteger(billInDepotApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
	    	BigInteger booknum = new BigInteger(""+store_num).divide(packnum);
	    		    	  
	    	fTable.getCurrentRow().put("booknum", booknum.toString());
	        double price = Util.ObjToFloat( retData.get("price"),0.0);
	        double money = (price*booknum.intValue())/Util.getPriceBook();
	        fTable.getCurrentRow().put("money", money+"");
	    	  
	    	  
	    	}catch(Exception err){
	    		err.printStackTrace();
	    	}
	    	
	   }
    
    /**
     * 检查明细中同一票据样式的号码区间是否重复
     *
     * @return 与其他行区间重复的行下标，无重复或出错时返回-1
     */
    public int checkArea() {
        try {
            List list = fTable.getData();
            if (list != null && list.size() > 0) {
                // Every ordered pair (i, j) of rows with the same bill type is tried, and j
                // conflicts when its start or end lies inside i's inclusive range. A row enclosing
                // another is caught when the roles swap: with 150–160 as row 0 and 100–199 as row
                // 1, the call returns 0 with overlapRow 1.
                for (int i = 0; i < list.size(); i++) {
                    XMLData datai = (XMLData) list.get(i);
                    overlapRow = i;
                    for (int j = 0; j < list.size(); j++) {
                        if (i == j)
                            continue;
                        XMLData dataj = (XMLData) list.get(j);
                        // All six values are read before the type comparison, so any row missing a
                        // type or number throws and the result falls to the catch.
                        String untax_billname_id_i = datai.get("untax_billname_id").toString();
                        String untax_billname_id_j = dataj.get("untax_billname_id").toString();
                        BigInteger bgn_bill_no_i = new BigInteger(datai.get("bgn_bill_no").toString());
                        BigInteger bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());
                        BigInteger end_bill_no_i = new BigInteger(datai.get("end_bill_no").toString());
                        BigInteger end_bill_no_j = new BigInteger(dataj.get("end_bill_no").toString());
                        if (untax_billname_id_i.equals(untax_billname_id_j)) {
                            if (((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1) || (bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0)) &&
                                ((bgn_bill_no_j.compareTo(end_bill_no_i) == (-1)) || (bgn_bill_no_j.compareTo(end_bill_no_i) == 0))) {
                                return j;
                            } else if (((end_bill_no_j.compareTo(bgn_bill_no_i) == 1) || (end_bill_no_j.compareTo(bgn_bill_no_i) == 0)) &&
                                       ((end_bill_no_j.compareTo(end_bill_no_i) == (-1)) || (end_bill_no_j.compareTo(end_bill_no_i) == 0))) {
                                return j;
                            }
                        }
                    }
                }
            }
            return -1;
        }
        catch (Exception err) {
            System.out.println("checkArea : " + err.toString());
            return -1;
        }

    }
    /**
     * Reads the usable date for the start number and bill type from the bill publishing service
     * and stores it on the current row as canusedate; failures are only printed.
     */
    private void setCanUseDate(String bgn_bill_no,String billType){
    	try{
            IBS_BillPubManage BillPubManageBean = (IBS_BillPubManage) (BeanFactoryUtil.
                    getBeanFactory(
            "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")).
                                               getBean("UnTax.BillPubManage_Service");
    		String canuseDate = BillPubManageBean.getCanUseDateByBgn(bgn_bill_no, billType);    
    		fTable.getCurrentRow().put("canusedate", canuseDate);
    	}catch(Exception err){
    		err.printStackTrace();
    	}
    }
    /**
     * Returns the index of the first list entry whose inclusive range contains bgn or end, or −10
     * when none does, including for an empty list. bgn and end must parse as integers, as must
     * every entry's numbers.
     */
    public int checkCongFu(String bgn, String end,List list){
		for(int i = 0;i < list.size();i++){
			XMLData dataj = (XMLData)list.get(i);
			BigInteger bgn_bill_no_j = new BigInteger(bgn);
			BigInteger bgn_bill_no_i = new BigInteger(dataj.get("bgn_bill_no").toString());
			BigInteger end_bill_no_j = new BigInteger(end);
			BigInteger end_bill_no_i = new BigInteger(dataj.get("end_bill_no").toString());
			if(((bgn_bill_no_j.compareTo(bgn_bill_no_i)==1) ||(bgn_bill_no_j.compareTo(bgn_bill_no_i)==0))&&
			   ((bgn_bill_no_j.compareTo(end_bill_no_i)==(-1)) ||(bgn_bill_no_j.compareTo(end_bill_no_i)==0))){
				return i;
			}else if(((end_bill_no_j.compareTo(bgn_bill_no_i)==1) ||(end_bill_no_j.compareTo(bgn_bill_no_i)==0))&&
					((end_bill_no_j.compareTo(end_bill_no_i)==(-1)) ||(end_bill_no_j.compareTo(end_bill_no_i)==0))){
					return i;
			}
		}
		return -10;
    }
}
