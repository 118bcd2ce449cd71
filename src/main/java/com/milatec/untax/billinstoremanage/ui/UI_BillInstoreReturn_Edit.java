/*
 * Drives a dialog for entering or changing a bill in-store return: a header card plus a detail
 * table where each row is a bill-number range with its type, count, book count, price and money.
 * Editing a table cell fires a listener that looks up the row's bill type through
 * billInstoreReturnBean and recomputes the dependent columns of that same row. Buttons reach click
 * through RefAdapter. The save button disables the dialog and starts a thread named "save", whose
 * run checks every row, checks ranges against each other and against the service, then hands
 * header, rows and deleted rows to saveorUpdateKindData. In update mode updateData fills guid, the
 * card and the table from the row checked in the main window's list, and later saves reuse that
 * guid.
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
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInstoreReturn;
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
 * Implements Runnable so that click can pass the save work to a separate thread; run ignores
 * threads with any name other than "save".
 */
public class UI_BillInstoreReturn_Edit extends InputFrame implements Runnable {
    private FPanel panel;
    private FInputPanel iTable;
    /**
     * Static, so every instance shares it; each constructor call sets it again from the
     * "billinstore" configuration before the detail table is created with it.
     */
    private static String DEPART_BUDGET_TABLE_ID;
    private XMLData wfData;
    private FPanel panelOutTable;
    private DefaultValue defaultValue;
    /**
     * Obtained from the Spring configuration in the constructor; every bill-type lookup, range
     * check and the final save in this class go through it.
     */
    public IBS_BillInstoreReturn billInstoreReturnBean;
    private UI_BillInstoreReturn_Main bgMain;
    /**
     * Set from the constructor argument. The constructor tests it with endsWith("add") for the
     * default date and equals("update") for loading, while save rejects a repeated serial number
     * only when it equals "add" and passes it on to saveorUpdateKindData.
     */
    private String method;
    /**
     * chr_id of the edited record, set only in updateData; in add mode it stays null, and that
     * null is put into the card data and passed to findDataListByName.
     */
    private String guid;
    /**
     * Current row index of the main list as read by updateData, with negative values raised to 0.
     */
    int row = 0;
    private FTextField billserial_no;
    private String create_date;
    private String create_user;
    private FTreeAssistInput untax_puttype_id;

    private FTreeAssistInput untax_source_id;
    private FTextField deliver_no;
    private FTextArea remark;
    private FLabel make_shan_ren;
    private FLabel make_shan_date;
    public FListPanel parentTable;
    /**
     * Grows with each del_row click for the life of the dialog and is passed whole to
     * saveorUpdateKindData.
     */
    private List list_del;
    private String bill_status = "1";
    /**
     * Card data captured in updateData after the card is filled, with guid added.
     */
    private XMLData xMLData_tempInfo_up;
    /**
     * Detail rows stored under guid; it is read again from the service before each use in
     * select_area, in each row check and just before saving.
     */
    private List list_tempInfo_down;
    private String untax_billputtype_id;

    public UI_BillInstoreReturn_Edit(UI_BillInstoreReturn_Main bgMain, String Method) {

        super(Global.mainFrame, "票据入库返库", true);
        try {

            // The layout comes from the XML form definition; the controls fetched below by id must
            // exist in it or the casts and calls fail into the outer catch.
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billinstoremanage/xml/BillInstoreReturn_Edit.xml");
            panel = (FPanel) factory.createControlById("panel_main");
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInstoreReturn_Conf.xml");
            billInstoreReturnBean = (IBS_BillInstoreReturn) factoryBean.getBean("UnTax.BillInstoreReturn_Service");

            getContentPane().add(panel);
            DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billinstore", "tableListEdit_id");
            defaultValue = new DefaultValue(this);
            method = Method;
            this.bgMain = bgMain;
            list_del = new ArrayList();

            // Every button found in the window gets a RefAdapter listener, and click tells the
            // buttons apart by their id.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }
            billserial_no = (FTextField) panel.getSubControl("billserial_no");
            // The serial number is prefilled from the bill type service before the mode is
            // checked, so update mode starts from a new number too.
            billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401216", null));
            make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
            make_shan_date = (FLabel) panel.getSubControl("make_shan_date");
            deliver_no = (FTextField) panel.getSubControl("deliver_no");

            remark = (FTextArea) panel.getSubControl("remark");
            // A missing "panel_02" leaves panelOutTable null; the add below then throws and its
            // empty catch skips adding the table.
            try {
                this.panelOutTable = (FPanel) panel.getSubControl("panel_02");
            } catch (RuntimeException e) {
                this.panelOutTable = null;
            }
            // If the list cannot be created fTable becomes null, and the first call on it below
            // throws into the outer catch, so the window is never sized or shown.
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

            // Choosing a bill type copies that type's length, strict flag, price id, measure, muls
            // and price onto the row.
            fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    billTypeEditingEvent();
                }
            });
            // A begin edit derives end from begin and booknum; an end edit keeps the typed end and
            // counts from it.
            fTable.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    numEditingEvent();
                }
            });
            // An end edit goes to store_numEvent only when Util.putRangeNum accepts the current
            // row.
            fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
                        store_numEvent();
                    }
                }
            });
            fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    priceEditingEvent();
                }
            });
            // A typed count recomputes the end number, book count and money through
            // store_numEvent.
            fTable.getColumnById("store_num").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    store_numEvent();
                }
            });
            // A typed book count recomputes end number, count and money through pack_numEvent.
            fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {

                }

                public void editingStopped(ChangeEvent e) {
                    pack_numEvent();
                }
            });

            // The bill type column edits through a tree input drawn from UNTAX_BILLTYPE, filtered
            // by the main window's selecttreesql.
            FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
            FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
            treeAssisModlID.setSource("UNTAX_BILLTYPE");
            treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
            treeAssisModlID.setIsSetValueByExistingData(false);
            myColumn1.addControl(treeAssisModlID);

            make_shan_ren.setTitle("制单人:" + Global.getUserName());

            make_shan_ren.setForeground(Color.blue);

            make_shan_date.setTitle("制单日期:" + new InputOperation().getDate("yyyy-MM-dd"));
            make_shan_date.setForeground(Color.blue);

            // The table opens with one row built from a clone of the default row data; add_row
            // does the same.
            fTable.addRow((XMLData) defaultValue.row_data.clone());

            if (method.endsWith("add")) {

                FTimeChooser new_name = (FTimeChooser) UITools.getFirstControlById(this, "instore_date");
                new_name.timeSelect(new Date());
            }

            if (Method.equals("update")) {

                updateData();
            }

            // The window is centred, for example on a 1920×1080 screen (1920 − 850) / 2 = 535 and
            // (1080 − 550) / 2 = 265.
            Dimension d = new Dimension(850, 550);
            this.setSize(d);
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            this.setVisible(true);

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * The button id is read by reflection through getId on the event source; a source without
     * getId is logged and ignored. Each id test below is a separate if, compared without case.
     */
    public void click(ActionEvent e) {

        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);

        } catch (Exception e1) {

            LogClient.error(e1.getMessage());
            return;
        }

        if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                this.dispose();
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
        // The checked rows are copied into list_del before deleteSelectedRows removes them from
        // the table, so the save can pass them on.
        if (id.equalsIgnoreCase("del_row")) {

            if (fTable.getSelectedDataByCheckBox() != null && fTable.getSelectedDataByCheckBox().size() > 0) {

                if (fTable.getSelectedDataByCheckBox() != null && fTable.getSelectedDataByCheckBox().size() > 0) {
                    for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++) {

                        list_del.add(fTable.getSelectedDataByCheckBox().get(i));
                    }
                }
                fTable.deleteSelectedRows();
            } else {
                new MessageBox("请选择要删除的数据！", 2, 1).show();
            }
        }
        // The window stays disabled while the thread runs; run enables it again only when saving
        // fails, and disposes it on success.
        if (id.equalsIgnoreCase("btn_save")) {
            try {

                if (method.equals("add")) {
                }

                Thread save = new Thread(this, "save");
                this.setEnabled(false);
                save.start();

            } catch (Exception err) {

                new MessageBox(err.getMessage(), 1, 1).show();

            }
        }
        if (id.equalsIgnoreCase("select_area")) {
            try {

                // The query text picks unused, undeleted ranges from untax_billinstore_area and
                // derives store_num as end − begin + 1, so 1001 to 1050 gives 50;
                // UI_SearchCheckBill_Edit receives it with the rows already stored under guid.
                String sqlWhere = "select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ,\t" +
                        "( end_bill_no-bgn_bill_no+1) as  store_num, \t" +
                        "(select bill_length from untax_billname \t" +
                        "where chr_id = billType_id) as bill_length, \t" +
                        "rg_code,canusedate   ,(select   chr_code||' '||chr_name from untax_billname " +
                        "where chr_id = billType_id) as untax_billname \t" +
                        "from untax_billinstore_area \t" +
                        "where  is_used=0" +
                        " and is_deleted=0 \tand  \t billType_id " +
                        "";
                list_tempInfo_down = billInstoreReturnBean.findDataListByName(guid);
                new UI_SearchCheckBill_Edit(this, "选取已入库额度", sqlWhere, list_tempInfo_down, null, "instore_price_id");

            } catch (Exception err) {

                new MessageBox(err.getMessage(), 1, 1).show();

            }
        }

    }

    /**
     * Validation runs in order and stops at the first failure, whose text is shown by the catch at
     * the end.
     */
    public void run() {
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {

            this.setEnabled(false);

            ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);

            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {

                XMLData xmlData = new XMLData();
                XMLData finData = new XMLData();

                // Header values come from the card, with guid added; in add mode that guid is
                // null.
                FCard card = (FCard) panel.getSubControl("billCard");
                xmlData = card.getData();
                xmlData.put("guid", guid);

                if (billserial_no.getValue() == null || billserial_no.getValue().toString().equals("")) {
                    throw new Exception("申请单号输入不正确！");
                } else {
                    // findDataById reports whether the serial number already exists; in update
                    // mode the record's own number is allowed to match.
                    boolean isRepeatBill_no = billInstoreReturnBean.findDataById(billserial_no.getValue().toString());
                    if (isRepeatBill_no && method.equals("add")) {
                        throw new Exception("申请单号重复！");
                    }
                }

                if (deliver_no.getValue() == null || deliver_no.getValue().toString().equals("")) {
                    throw new Exception("送货单号输入不正确！");
                }

                if (fTable.getData() == null || fTable.getData().size() <= 0) {
                    throw new Exception("明细数据不能为空! ");
                } else {
                    // Row errors give the 1-based row number i + 1.
                    for (int i = 0; i < fTable.getData().size(); i++) {
                        Map data = fTable.getDataByIndex(i);
                        if (data.get("untax_billname_id") == null || data.get("untax_billname_id").toString().trim().equals("")) {
                            throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
                        }
                        ;
                        if (data.get("bgn_bill_no") == null || data.get("bgn_bill_no").equals("")) {
                            throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
                        }
                        ;
                        if (data.get("end_bill_no") == null || data.get("end_bill_no").equals("")) {
                            throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
                        }
                        ;

                        // bill_length must already be on the row, where billTypeEditingEvent and
                        // the number events put it; the begin and end strings must match it
                        // exactly, so with length 8 "00001234" passes and "1234" does not, which
                        // is why the edit events left-pad with zeros.
                        int bill_length = Integer.parseInt(data.get("bill_length").toString());

                        String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
                        String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();

                        if (bgn.length() != bill_length) {
                            throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
                        }

                        if (end.length() != bill_length) {
                            throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
                        }
                        // Both numbers must parse as BigInteger, so "12A4" is rejected here with
                        // its own message.
                        try {
                            BigInteger big_bgn = new BigInteger(bgn);
                        } catch (Exception err) {
                            throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
                        }
                        try {
                            BigInteger big_end = new BigInteger(end);
                        } catch (Exception err) {
                            throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
                        }

                        if (bgn.length() > bill_length) {
                            throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为" + bill_length + "位");
                        }
                        if (end.length() > bill_length) {
                            throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为" + bill_length + "位");
                        }

                        // checkArea scans the whole table on every pass of this loop. An overlap
                        // anywhere therefore aborts the save at whichever row is being checked,
                        // and the row shown is the 1-based index that checkArea returns.
                        int index = checkArea();
                        if (index != -1) {
                            throw new Exception("当前明细数据区间重复！详细：第" + (index + 1) + "行票据样式区间重复! ");
                        }

                        // Equal begin and end pass, so a range of a single ticket is allowed.
                        long n_end = new BigInteger(end).longValue();
                        long n_bgn = new BigInteger(bgn).longValue();

                        if (n_end - n_bgn < 0) {
                            throw new Exception("第" + (i + 1) + "行票终止号码必须大于起始号码! ");
                        }

                        if (data.get("store_num") == null || data.get("store_num").toString().trim().equals("")) {
                            throw new Exception("第" + (i + 1) + "行数量不能为空！");
                        }

                        // The count must be above zero; "0" and "-5" both stop the save.
                        if (new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == -1 || new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == 0) {
                            throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
                        }

                        // The strict flag comes from the row, or from the bill type record when
                        // the row has none. With "1" judgeAreaInfo must accept the range against
                        // the stored rows; with any other value verdictAreaIsUsed must report that
                        // the range is not already used.
                        String strict = data.get("strict") == null ? null : data.get("strict").toString();
                        if (data.get("strict") == null) {
                            finData = billInstoreReturnBean.findDataListByBillLength(data.get("untax_billname_id").toString());
                            strict = finData.get("strict").toString();
                        }

                        list_tempInfo_down = billInstoreReturnBean.findDataListByName(guid);
                        if (strict.equals("1")) {
                            boolean isReturn = billInstoreReturnBean.judgeAreaInfo("", Util.UIValueToDBValue(data.get("untax_billname_id"), ""), "untax_billinstore_area", bgn, end, list_tempInfo_down, Util.UIValueToDBValue(data.get("canusedate"), ""));
                            if (!isReturn) {
                                throw new Exception("第" + (i + 1) + "行票据样式区间不能入库返库！");
                            }
                        } else {
                            boolean isRepeat_wXJ = billInstoreReturnBean.verdictAreaIsUsed(bgn, end, xmlData.get("guid") == null ? null : xmlData.get("guid").toString(), data.get("untax_billname_id").toString());
                            if (isRepeat_wXJ) {
                                throw new Exception("第" + (i + 1) + "行票据样式与已经使用的票据样式重复！");
                            }
                        }
                    }
                }

                // Reached only after every row passed; the stored rows are read again so the
                // service gets the current state next to the table data and list_del.
                list_tempInfo_down = billInstoreReturnBean.findDataListByName(guid);
                billInstoreReturnBean.saveorUpdateKindData(xmlData, method, fTable.getData(), list_del, bgMain.moduleID, list_tempInfo_down);

                // The main window's list is reloaded at its current page and page size before the
                // success message.
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
                pf.dispose();

                if (method.equals("add"))
                    new MessageBox("入库返库添加成功!", 3, 1).show();
                else
                    new MessageBox("入库返库修改成功!", 3, 1).show();

                this.dispose();

            } catch (Exception err) {
                err.printStackTrace();
                pf.dispose();
                this.setEnabled(true);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    /**
     * Takes the first checked row of the main list, not its current row. With no checked row
     * retData stays null, reading chr_id throws, and the catch prints it, leaving the card and
     * table as in add mode.
     */
    public void updateData() {
        try {
            FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
            mainTitle.setText("入库返库修改");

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

            guid = retData.get("chr_id").toString();
            create_date = retData.get("create_date") == null ? "" : retData.get("create_date").toString();
            create_user = retData.get("create_user") == null ? "" : retData.get("create_user").toString();

            FCard card = (FCard) panel.getSubControl("billCard");

            card.setData(retData);

            // The creator label shows the stored create_user, replacing the current user name the
            // constructor put there.
            make_shan_ren.setTitle("制单人:" + retData.get("create_user"));

            // The detail table is filled with the rows stored under guid, the same rows later kept
            // in list_tempInfo_down.
            fTable.setData(billInstoreReturnBean.findDataListByName(guid));

            ((FTextField) panel.getSubControl("create_user")).setValue(retData.get("create_user"));

            xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard")).getData();
            xMLData_tempInfo_up.put("guid", guid);

            list_tempInfo_down = new ArrayList();
            list_tempInfo_down = billInstoreReturnBean.findDataListByName(guid);

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 份数 转 终止号码、数量、总金额
     */
    public void pack_numEvent() {
        // Does nothing when the row has no bill type, a zero book count or a zero begin number.
        try {
            XMLData retData = fTable.getCurrentRow();
            if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "").equals("")) {
                return;
            }

            XMLData billTypeSX = billInstoreReturnBean.findDataListByBillLength(retData.get("untax_billname_id").toString());

            int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);
            BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"), "0"));
            BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"), "0"));
            double price = Util.ObjToFloat(retData.get("price"), 0.0);
            if (booknum.compareTo(new BigInteger("0")) == 0) {
                return;
            }

            BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0"));
            BigInteger big_end = new BigInteger("0");
            if (Util.ObjToLong(retData.get("bgn_bill_no"), 0L) == 0) {
                return;
            }

            // With begin 00001001, packnum 100 and booknum 3 the count is 300 and the end is 1001
            // + 300 − 1 = 1300, padded to "00001300" for length 8.
            BigInteger this_num = packnum.multiply(booknum);
            big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
            String x_end = big_end.toString();
            for (int i = x_end.length(); i < bill_length; i++) {
                x_end = "0" + x_end;
            }

            // Money is price times book count divided by Util.getPriceBook; the count of tickets
            // does not enter it.
            double money = (price * booknum.intValue()) / Util.getPriceBook();
            fTable.getCurrentRow().put("end_bill_no", x_end);
            fTable.getCurrentRow().put("store_num", this_num.toString());
            fTable.getCurrentRow().put("money", String.valueOf(money));
        } catch (Exception err) {
            err.printStackTrace();

        }

    }

    /**
     * 价格编辑事件
     */
    public void priceEditingEvent() {

        // Without a price id the row is left unchanged.
        try {
            XMLData retData = fTable.getCurrentRow();
            if (retData.get("untax_billprice_id") == null) {
                return;
            }
            XMLData finData = billInstoreReturnBean.findDataListByPrice(retData.get("untax_billprice_id").toString());

            if (retData.get("bgn_bill_no") == null || retData.get("end_bill_no") == null) {

            } else {
                String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get("bgn_bill_no").toString();
                String end = retData.get("end_bill_no") == null ? "0" : retData.get("end_bill_no").toString();
                String prc = finData.get("price") == null ? "0" : finData.get("price").toString();

                // BigInteger accepts numbers of any length. Non-digit input throws, and then
                // price, measure and muls below are not set either.
                String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE).toString();

                int booknum = Util.ObjToInt(retData.get("booknum"), 0);
                String money = ((Double.parseDouble(prc) * booknum) / Util.getPriceBook()) + "";
                // Count and money are written only when neither number is the literal "0"; price,
                // measure and muls are copied in every case that gets past the lookup.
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

    /**
     * 区间号码编辑事件
     */
    public void numEditingEvent() {

        // Returns early, leaving the row as it was, when the bill type or begin number is empty.
        try {
            XMLData retData = fTable.getCurrentRow();
            if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals("")) {
                return;
            }
            if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals("")) {
                return;
            }

            String bgn = "0";
            String end = "0";

            if (retData.get("bgn_bill_no") != null && !retData.get("bgn_bill_no").equals("")) {
                bgn = retData.get("bgn_bill_no").toString();
            }

            XMLData finData = billInstoreReturnBean.findDataListByBillLength(retData.get("untax_billname_id").toString());

            BigInteger packnum = new BigInteger(finData.get("packnum").toString());
            int booknum = Util.ObjToInt(retData.get("booknum"), 0);
            // With packnum 100, booknum 2 and begin 501 the count is 200 and the end 501 + 200 − 1
            // = 700.
            BigInteger count = packnum.multiply(new BigInteger(booknum + ""));

            BigInteger big_bgn = new BigInteger(bgn);
            // End is recomputed from begin and booknum. With booknum 0 an end already on the row
            // is kept, and the count and booknum follow from it as in the end column; with no end
            // either, the count is 0 and end becomes begin − 1 (101 gives 100), which the save rejects.
            BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));
            if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
                big_end = new BigInteger(retData.get("end_bill_no").toString());
                count = big_end.subtract(big_bgn).add(BigInteger.ONE);
                // Integer division drops a part book: begin 1001 and end 1250 give a count of 250
                // and booknum 2.
                booknum = count.divide(packnum).intValue();
                fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
            }
            end = String.valueOf(big_end);

            int bill_length = 0;
            // A bill length missing from the row is looked up once and stored on the row for later
            // edits and the save check.
            if (retData.get("bill_length") == null) {

                bill_length = Integer.parseInt(billInstoreReturnBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
                fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
            } else {
                bill_length = Integer.parseInt(retData.get("bill_length").toString());
            }

            if (!bgn.equals("0")) {

                String x_bgn = bgn;
                // The loop bound uses the unpadded length, so "1001" with length 8 gets exactly
                // four zeros.
                for (int i = 0; i < bill_length - bgn.length(); i++) {
                    x_bgn = "0" + x_bgn;
                }
                fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
            }

            if (!end.equals("0")) {

                String x_end = end;
                for (int i = 0; i < bill_length - end.length(); i++) {
                    x_end = "0" + x_end;
                }
                fTable.getCurrentRow().put("end_bill_no", x_end);
            }
            fTable.getCurrentRow().put("store_num", count.toString());

            double price = Util.ObjToFloat(retData.get("price"), 0.0);
            double money = (price * booknum) / Util.getPriceBook();
            fTable.getCurrentRow().put("money", money + "");

            // The usable-date lookup gets the begin number as typed, before padding.
            setCanUseDate(bgn, retData.get("untax_billname_id").toString());
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 票据编码编辑事件
     */
    public void billTypeEditingEvent() {

        // Fills only the type attributes; count, end and money are left for the number events to
        // recompute.
        try {
            XMLData retData = fTable.getCurrentRow();
            XMLData finData = billInstoreReturnBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
            fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
            fTable.getCurrentRow().put("strict", finData.get("strict"));

            // The price id is taken from the chr_id of the bill type record.
            fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));
            fTable.getCurrentRow().put("measure", finData.get("measure"));
            fTable.getCurrentRow().put("muls", finData.get("muls"));
            fTable.getCurrentRow().put("price", finData.get("price"));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 数量编辑事件
     */
    public void store_numEvent() {
        // Returns early when the bill type or begin number is empty.
        try {
            XMLData retData = fTable.getCurrentRow();
            if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals("")) {
                return;
            }
            if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").equals("")) {
                return;
            }

            String bgn = retData.get("bgn_bill_no").toString();
            String end = "";
            int store_num = Util.ObjToInt(retData.get("store_num"), 0);

            BigInteger big_bgn = new BigInteger(bgn);
            // End is begin + count − 1: begin 1001 and count 250 give 1250; begin 1 with count 0
            // gives "0", which is not written.
            BigInteger big_end = big_bgn.add(new BigInteger(store_num + "")).subtract(new BigInteger("1"));
            end = big_end.toString();

            int bill_length = 0;
            if (retData.get("bill_length") == null) {

                bill_length = Integer.parseInt(billInstoreReturnBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
                fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
            } else {
                bill_length = Integer.parseInt(retData.get("bill_length").toString());
            }

            if (!end.equals("0")) {
                String x_end = end;
                for (int i = 0; i < bill_length - end.length(); i++) {
                    x_end = "0" + x_end;
                }
                fTable.getCurrentRow().put("end_bill_no", x_end);
            }

            XMLData finData = billInstoreReturnBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
            BigInteger packnum = new BigInteger(finData.get("packnum").toString());
            // Book count is count / packnum with the remainder dropped, so 250 with packnum 100
            // gives 2, and money uses that 2.
            BigInteger booknum = new BigInteger(store_num + "").divide(packnum);
            fTable.getCurrentRow().put("booknum", booknum.toString());
            double price = Util.ObjToFloat(retData.get("price"), 0.0);
            double money = (price * booknum.intValue()) / Util.getPriceBook();

            fTable.getCurrentRow().put("money", money + "");

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 验证明细表中同一票据样式的区间是否有重复
     *
     * @return int 重复的行序号，无重复则为-1
     */

    public int checkArea() {
        // Compares every ordered pair of rows with the same bill type and returns the index j of
        // the first row whose begin or end lies inside row i's range, ends included. For i
        // 1001–1100 and j 1050–1150, j's begin lies inside. Because both orders are tried, a row
        // that wholly contains another is found when the roles swap. A number that fails to parse
        // prints a line and returns -1, the same as no overlap.
        try {

            List list = fTable.getData();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    XMLData datai = (XMLData) list.get(i);
                    for (int j = 0; j < list.size(); j++)
                        if (i != j) {

                            XMLData dataj = (XMLData) list.get(j);

                            String untax_billname_id_i = datai.get("untax_billname_id").toString();
                            String untax_billname_id_j = dataj.get("untax_billname_id").toString();

                            BigInteger bgn_bill_no_i = new BigInteger(datai.get("bgn_bill_no").toString());
                            BigInteger bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());

                            BigInteger end_bill_no_i = new BigInteger(datai.get("end_bill_no").toString());
                            BigInteger end_bill_no_j = new BigInteger(dataj.get("end_bill_no").toString());

                            if (untax_billname_id_i.equals(untax_billname_id_j)) {
                                if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0) && (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0)) {
                                    return j;
                                }
                                if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0) && (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0)) {
                                    return j;
                                }
                            }
                        }
                }
            }
            return -1;
        } catch (Exception err) {
            System.out.println("checkArea : " + err.toString());
            return -1;
        }
    }

    /**
     * 设置可用期限
     */
    private void setCanUseDate(String bgn_bill_no, String billType) {
        try {
            // The publishing service is fetched from its own configuration on each call and writes
            // the usable date onto the current row.
            IBS_BillPubManage billManageBean = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                    .getBean("UnTax.BillPubManage_Service");
            String canuseDate = billManageBean.getCanUseDateByBgn(bgn_bill_no, billType);
            fTable.getCurrentRow().put("canusedate", canuseDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tests the range bgn..end against each row of list in turn and returns the index of the first
     * row whose range holds either bgn or end, ends included, for example 1050–1150 against a row
     * 1001–1100 gives that row's index. With no match, or an empty list, it returns -10.
     */
    public int checkCongFu(String bgn, String end, List list) {
        for (int i = 0; i < list.size(); i++) {

            XMLData dataj = (XMLData) list.get(i);

            BigInteger bgn_bill_no_j = new BigInteger(bgn);
            BigInteger bgn_bill_no_i = new BigInteger(dataj.get("bgn_bill_no").toString());

            BigInteger end_bill_no_j = new BigInteger(end);
            BigInteger end_bill_no_i = new BigInteger(dataj.get("end_bill_no").toString());

            if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0) && (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0)) {
                return i;
            }
            if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0) && (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0)) {
                return i;
            }
        }
        return -10;
    }
}
