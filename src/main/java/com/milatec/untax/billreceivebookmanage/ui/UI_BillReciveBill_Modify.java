/*
 * A dialog for adding or editing the bill rows of one receive certificate: the first checked row
 * of a parent table. initize builds the form from XML layouts and fills the read-only header. When
 * editing, it also loads the certificate's stored rows into the fTable list. Button presses come
 * to click, which either edits rows in place or starts a background thread named
 * untax_unititemsave. That thread runs doSaveAll, which validates every row, calls doModify first
 * in edit mode, and then writes rows through doSaveBill, with the shared stepOk flag carrying each
 * step's success to the next.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillDistribute;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so that saving runs on its own thread; run decides what to do from the
 * current thread's name.
 */
public class UI_BillReciveBill_Modify extends InputFrame implements Runnable {
    private boolean isNew;
    private FTree tree;

    /**
     * The parent list; its first checked row is the certificate this dialog works on, and it is
     * read when the dialog opens and again by the area picker.
     */
    private FTable table;
    private FPanel panel = null;
    private FInputPanel itemselectPanel = null;
    private FInputPanel bascinfoinputPanel = new FInputPanel();
    private FListPanel billformlistPanel = new FListPanel();
    /**
     * Service wrapper used here for book numbers, page capacity, checks against ranges already in
     * use, and writing the rows.
     */
    private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();
    FTreeAssistInput item_id = new FTreeAssistInput();
    /**
     * en_id is copied from the selected parent row and scopes the area query built in click.
     */
    String module_id, en_id;
    public FComboBox cmbxstatus;

    /**
     * The fields are set before initize runs, because initize reads table and isNew.
     */
    public UI_BillReciveBill_Modify(javax.swing.JFrame frame, FTree tree, FTable table, boolean isNew, String module_id, FComboBox cmbxstatus) {
        super(frame, isNew ? "票据新增" : "票据修改", true);
        this.tree = tree;
        this.isNew = isNew;
        this.table = table;
        this.module_id = module_id;
        this.cmbxstatus = cmbxstatus;
        try {
            initize();

        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();

        }

    }

    public void initize() throws Exception {
        try {
            // Two XML resources are loaded: the dialog layout, and the Spring config that supplies
            // the bill-distribute service used to look up bill lengths.
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billreceivebookmanage/xml/UI_BillReciveBill_Edit.xml");
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillDistribute_Conf.xml");
            BillDistributeBean = (IBS_BillDistribute) factoryBean.getBean("UnTax.BillDistribute_Service");
            panel = (FPanel) factory.createControlById("panel");
            getContentPane().add(panel);

            // The configured view id defines the header fields of itemselectPanel, including
            // ien_id and book_no, which are then made read-only.
            String stemp = ConfigUtil.getStrViewObject("receivebook", "bookno_id");

            itemselectPanel = new FInputPanel();
            FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
            itemselectPanel.create(stemp);
            itemselectPanel.setFontSize(18);
            mpanel.addControl(itemselectPanel);
            FTreeAssistInput ien_id = null;
            ien_id = (FTreeAssistInput) itemselectPanel
                .getSubControl("ien_id");
            ien_id.setEnabled(false);
            book_no = (FTextField) itemselectPanel.getSubControl("book_no");
            book_no.setEditable(false);
            defaultValue = new DefaultValue(this);
            btn_area = (FButton) panel.getSubControl("btn_billform_area");
            // The area picker button is hidden when the system parameter equals "0".
            if ("0".equals(op.getSysPara())) {
                btn_area.setVisible(false);
            }
            FPanel billformpanel = (FPanel) panel.getSubControl("billformpanel");
            // If building or attaching the list throws a RuntimeException, fTable is set to null.
            try {
                fTable = new FListPanel();
                fTable.create(ConfigUtil.getStrViewObject("receivebook", "billedit_id"));
            } catch (RuntimeException e) {
                fTable = null;
            }
            try {
                billformpanel.add(fTable);
            } catch (RuntimeException e) {
                fTable = null;
            }
            list_del = new ArrayList();
            fTable.stopEditing();
            // When editing of the bill-name cell ends, billTypeEditingEvent fills that row's
            // bill_length and get_date, and validate relies on bill_length in new mode.
            fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(
                new CellEditorListener() {
                    public void editingCanceled(ChangeEvent e) {
                    }

                    public void editingStopped(ChangeEvent e) {
                        billTypeEditingEvent();
                    }
                }
            );
            // The bill-name lookup reads UNTAX_BILLTYPE, narrowed to names listed, not deleted and
            // not history, for the project whose main_id is the selected row's chr_id; single
            // quotes in that id are doubled before it enters the SQL text.
            FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
            FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
            treeAssisModlID.setSource("UNTAX_BILLTYPE");
            treeAssisModlID.setIsSetValueByExistingData(false);
            myColumn1.addControl(treeAssisModlID);

            // The first checked parent row is read directly, so a checked row must exist by this
            // point.
            List lst1 = table.getSelectedDataByCheckBox();
            XMLData treedata = (XMLData) (lst1.get(0));
            String search = " and is_deleted=0 and chr_id in (select t.untax_billname_id from untax_billreceiveproject t where t.is_deleted=0 and t.is_history=0 and t.main_id='" + treedata.get("chr_id").toString().replace("'", "''") + "') ";
            treeAssisModlID.setSearchCondition(search);

            // Both branches put the first checked row into tempdata and its en_id into en_id; the
            // later save steps reuse that row rather than the current selection.
            if (!isNew) {
                List lst = table.getSelectedDataByCheckBox();
                if (lst.size() <= 0) {
                    new MessageBox("请选择一条数据再双击修改!", 2, 1).show();
                    return;
                }
                tempdata = (XMLData) lst.get(0);
                en_id = tempdata.get("en_id").toString();
            } else {
                List lst = table.getSelectedDataByCheckBox();
                tempdata = (XMLData) lst.get(0);
                en_id = tempdata.get("en_id").toString();
            }
            // New mode prefills the header with the entity id and its book number. Edit mode locks
            // the header, copies chr_code to code and en_id to ien_id before handing the row to
            // the panel, and loads the certificate's stored bill rows by its chr_id.
            if (isNew) {
                XMLData xmldata = new XMLData();
                if (null != tempdata && tempdata.containsKey("en_id")) {
                    xmldata.put("ien_id", tempdata.get("en_id"));
                    xmldata.put("book_no", op.getBookNoByEnID(tempdata.get("en_id").toString()));
                }
                if (null != xmldata)
                    itemselectPanel.setData(xmldata);

            } else {
                itemselectPanel.setEditable(false);
                itemselectPanel.setEnabled(false);
                XMLData temp = null;
                List lst = table.getSelectedDataByCheckBox();
                temp = (XMLData) lst.get(0);
                temp.put("code", temp.get("chr_code"));
                temp.put("ien_id", temp.get("en_id"));
                if (null != temp) {
                    itemselectPanel.setData(temp);
                    schr_id = temp.get("chr_id").toString();
                    bascinfoinputPanel.setData(temp);
                    fTable.setData(op.findBillReceiveBillByCetificateID(schr_id));
                }

            }

            // Every button in the dialog gets a RefAdapter bound to this dialog as its action
            // listener; the loop also prints each button to standard output.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; (list != null) && (i < list.size()); i++) {
                System.out.println(i + ":" + list.get(i).toString());
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            Dimension d = new Dimension(800, 600);
            setSize(d);
            setLocation(100, 100);
            setVisible(true);


        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }
    }

    private void doSelect() {
        Thread save = new Thread(this, "select");
        save.start();
    }

    /**
     * The button id is read by reflection through a public getId method on the event source; a
     * source without one is logged and ignored.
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

        // btn_save starts the save thread and disposes the dialog at once, whereas
        // btn_billform_save starts the same thread and leaves the dialog open; run later shows or
        // disposes it according to the result.
        if (id.equalsIgnoreCase("btn_save")) {
            Thread save = new Thread(this, "untax_unititemsave");
            save.start();
            this.dispose();
        } else if (id.equalsIgnoreCase("btn_cancel1") || id.equalsIgnoreCase("btn_cancel")) {
            dispose();
        }
        if (id.equalsIgnoreCase("btn_billform_increase")) {
            try {
                // Each new row is a clone of the row_data template held by defaultValue, so added
                // rows are separate maps.
                fTable.addRow((XMLData) defaultValue.row_data.clone());
            } catch (Exception err) {
                err.printStackTrace();
            }
        } else if (id.equalsIgnoreCase("btn_billform_delete")) {
            // Checked rows are appended to list_del before they are removed from the list.
            if ((fTable.getSelectedDataByCheckBox() != null) && (fTable.getSelectedDataByCheckBox().size() > 0)) {
                if ((fTable.getSelectedDataByCheckBox() != null) && (fTable.getSelectedDataByCheckBox().size() > 0)) {
                    for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++) {
                        list_del.add(fTable.getSelectedDataByCheckBox().get(i));
                    }
                }
                fTable.deleteSelectedRows();
            } else {
                new MessageBox("请选择要删除的数据！", 2, 1).show();
            }

        } else if (id.equalsIgnoreCase("btn_billform_save")) {

            Thread save = new Thread(this, "untax_unititemsave");
            save.start();

        }
        // Builds a query over vw_untax_billreceivebill_area for this entity. Amount is end minus
        // begin plus one, so 1001 to 1050 gives 50, and the query also returns the bill length and
        // a code-plus-name label. en_id has its quotes doubled, and the text ends at the
        // untax_billname_id column. It is passed as-is to UI_SearchCheckBill_Edit, together with
        // fTable and the parent's first selected row.
        if (id.equalsIgnoreCase("btn_billform_area")) {
            try {
                String sqlWhere = " ";
                sqlWhere = sqlWhere + "select sysdate get_date,untax_billname_id,bgn_bill_no,end_bill_no,(end_bill_no - bgn_bill_no + 1) as amount,(select bill_length from untax_billname where chr_id = untax_billname_id) as bill_length,(select chr_code || ' ' || chr_name from untax_billname where chr_id = untax_billname_id) as untax_billname from vw_untax_billreceivebill_area where " +
                " en_id='" +
                String.valueOf(en_id).replace("'", "''") + "' " + " and untax_billname_id ";
                new UI_SearchCheckBill_Edit(fTable, "选取领用额度", sqlWhere, (XMLData) table.getSelectedData().get(0), "400002006013");

            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    /**
     * Both modes stamp a fresh UUID under id on the saved row and then run validate. Nothing is
     * written if validation fails, and the return value is stepOk from the last step that ran.
     */
    private boolean doSaveAll() {
        boolean b = false;

        if (isNew) {
            List lst = table.getSelectedDataByCheckBox();
            XMLData tempinfo = tempdata; // the row checked when the dialog opened (the list is refreshed meanwhile)
            String id = UUIDRandom.generate();
            // The row's id is replaced on every save attempt, including attempts that fail
            // validation.
            tempinfo.put("id", id);
            b = validate(tempinfo);
            if (b) {
                doSaveBill(tempinfo);
                if (stepOk) {
                    MessageBox mesg = new MessageBox("操作成功", 2, 1);
                    mesg.setVisible(true);
                }
                b = stepOk;
            }
            return b;
        } else {
            List lst = table.getSelectedDataByCheckBox();
            XMLData tempinfo = tempdata; // the row checked when the dialog opened (the list is refreshed meanwhile)
            String id = UUIDRandom.generate();
            tempinfo.put("id", id);
            b = validate(tempinfo);
            if (b) {
                // An edit calls ReceiveCetificateBillModifyByCetificateID on the certificate
                // before the bill rows are written again, which happens only when that call
                // succeeds. Exceptions in either step are shown.
                doModify();
                if (stepOk)
                    doSaveBill(tempinfo);
                if (stepOk) {
                    MessageBox mesg = new MessageBox("操作成功", 2, 1);
                    mesg.setVisible(true);
                }
                b = stepOk;
            }
            return b;
        }
    }


    /**
     * Reports through stepOk instead of a return value; on failure it shows the message and
     * doSaveAll then skips writing the rows.
     */
    private void doModify() {
        List lst = table.getSelectedDataByCheckBox();

        XMLData tmpData = tempdata; // the row checked when the dialog opened (the list is refreshed meanwhile)
        try {
            op.ReceiveCetificateBillModifyByCetificateID(tmpData.get("chr_id").toString());
            stepOk = true;
        } catch (Exception e) {
            stepOk = false;
            e.printStackTrace();
            new MessageBox(e.getMessage(), 1, 1).show();
        }


    }

    /**
     * stepOk is cleared first, so every path except a completed createBillInfo reports failure.
     * getPageRow is asked whether the certificate has room for as many rows as the list holds.
     * is_full "-1" means the page info is not set, "1" means the page is full, and any other value
     * lets all rows be written with the header data.
     */
    private void doSaveBill(Map data) {
        List lstTmp = fTable.getData();
        XMLData fullData = new XMLData();
        stepOk = false;
        try {
            fullData = op.getPageRow(data.get("chr_id").toString(), "untax_billreceivebill", "bill", lstTmp.size());
            if (fullData.get("is_full").toString().equals("-1")) {
                new MessageBox("未设置领购证页面信息，不能进行保存操作！", 2, 1).show();
            } else if (fullData.get("is_full").toString().equals("1")) {
                new MessageBox("领购证页面已满，请更换领购证后再进行操作！", 2, 1).show();
            } else {
                op.createBillInfo(data, lstTmp);
                stepOk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 1, 1).show();
        }
    }

    /**
     * Checks every row of the fTable list in order and stops at the first fault, showing one
     * message. A null list fails, while an empty list passes with nothing checked.
     */
    private boolean validate(Map data) {
        MessageBox msg = null;
        List tempList = fTable.getData();
        if (null != tempList) {
            for (int i = 0; i < tempList.size(); i++) {
                XMLData tempData = (XMLData) tempList.get(i);

                if (!tempData.containsKey("untax_billname_id") || null == tempData.get("untax_billname_id")) {
                    msg = new MessageBox(this, "票据种类不能为空", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                if (tempData.get("bgn_bill_no") == null || tempData.get("bgn_bill_no").equals("")) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行起始号码不能为空！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                if (tempData.get("end_bill_no") == null || tempData.get("end_bill_no").equals("")) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行终止号码不能为空！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                // In new mode bill_length comes from the row, where it was set when the bill name
                // was edited. In edit mode it is fetched from the distribute service, and a
                // failure there leaves it at 0, so the non-empty numbers are then rejected by the
                // length checks.
                int bill_length = 0;
                if (isNew) {
                    bill_length = Integer.parseInt(tempData.get("bill_length").toString());
                } else {
                    try {
                        XMLData finData = BillDistributeBean.findDataListByBillLength(tempData.get("untax_billname_id").toString());
                        bill_length = Integer.parseInt(finData.get("bill_length").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String bgn = tempData.get("bgn_bill_no") == null ? "0" : tempData.get("bgn_bill_no").toString();
                String end = tempData.get("end_bill_no") == null ? "0" : tempData.get("end_bill_no").toString();
                // Both numbers must have exactly bill_length characters, leading zeros included:
                // with length 8, 00001001 passes and 1001 fails. The length test runs before the
                // digits test.
                if (bgn.length() != bill_length) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行起始号码长度不正确！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                if (end.length() != bill_length) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行终止号码长度不正确！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                try {
                    new BigInteger(bgn);

                } catch (Exception err) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行起始号码格式不正确！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                try {
                    new BigInteger(end);

                } catch (Exception err) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行终止号码格式不正确！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                // checkArea scans the whole list, not only row i, so an overlap anywhere is
                // reported on the first pass, with both row numbers in the message.
                int intTemp = checkArea();
                if (intTemp != -1) {
                    msg = new MessageBox(this, "当前明细数据区间重复！详细：第" + (areaRow + 1) + "行和第" + (intTemp + 1) + "行票据样式区间重复! ", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                // Equal begin and end numbers pass, meaning a range of a single bill.
                if (new BigInteger(end).longValue() - new BigInteger(bgn).longValue() < 0) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行票终止号码必须大于起始号码! ", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                if (tempData.get("amount") == null || tempData.get("amount").toString().trim().equals("")) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行数量不能为空！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                // amount must be an integer greater than zero.
                if (new BigInteger(tempData.get("amount").toString()).compareTo(new BigInteger("0")) == -1 || new BigInteger(tempData.get("amount").toString()).compareTo(new BigInteger("0")) == 0) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行数量不能为零和负数！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                // flag starts true, so if the check against stored ranges throws, the row is
                // treated as clashing with bills in use and is rejected. The row's chr_id is
                // passed, or null for a row not yet stored.
                boolean flag = true;
                try {
                    flag = op.verdictAreaIsUsed(bgn, end, tempData.get("chr_id") == null ? null : tempData.get("chr_id").toString(), tempData.get("untax_billname_id").toString(), "untax_billreceivebill ");
                } catch (Exception e) {
                    System.out.println(e);
                }
                if (flag) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行票据样式与已经使用的票据样式重复！", 2, 1);
                    msg.setVisible(true);
                    return false;

                }
                // amount counts books and must equal the count that checkData derives from the
                // range and the bill name's packnum. An empty result from checkData never matches,
                // because amount is known to be non-empty by this point.
                String benshu = checkData(tempData);

                if (!tempData.get("amount").toString().trim().equals(benshu)) {
                    msg = new MessageBox(this, "第" + (i + 1) + "行本数与票号数量不符，请检查！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
            }
        } else {
            msg = new MessageBox(this, "无保存数据！", 2, 1);
            msg.setVisible(true);
            return false;
        }
        return true;
    }

    /**
     * Compares each ordered pair of rows that share a bill name. It returns the index j of the
     * first row whose begin or end falls inside row i's inclusive range, storing i in areaRow, and
     * returns -1 when there is no overlap. Because both orders are tried, a range that fully
     * contains another is caught from the other side. Example: rows 1001-1050 and 1040-1100 give
     * areaRow 0 and return 1. Any exception while reading or parsing returns -1, which callers
     * treat as no overlap.
     */
    public int checkArea() {
        try {
            List list = fTable.getData();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    XMLData datai = (XMLData) list.get(i);
                    for (int j = 0; j < list.size(); j++) {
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
                                    areaRow = i;
                                    return j;
                                }

                                if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0) && (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0)) {
                                    areaRow = i;
                                    return j;
                                }
                            }
                        }
                    }
                }
            }
            return -1;
        } catch (Exception err) {
            err.printStackTrace();
            return -1;

        }

    }

    /**
     * 取票据表的数据
     *
     * @return List
     */
    protected List getBillformsTableData() {
        // Reads billformlistPanel, which is a separate list from fTable, the list that validation
        // and saving use.
        return billformlistPanel.getData();
    }

    /**
     * 设票据表的数据
     *
     * @param billforms List
     */
    protected void setBillformsTableData(List billforms) {
        billformlistPanel.setData(billforms);
    }

    /**
     * Runs after the bill-name cell editor stops. It fills the current row's bill_length from the
     * distribute service and its get_date from DateTimeUtils.getLastVerTime; failures are only
     * printed.
     */
    public void billTypeEditingEvent() {
        try {
            XMLData retData = fTable.getCurrentRow();
            XMLData finData = BillDistributeBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
            fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
            fTable.getCurrentRow().put("get_date", DateTimeUtils.getLastVerTime());
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Only a thread named untax_unititemsave does any work here. The dialog is disabled, with a
     * wait cursor and a progress frame, while doSaveAll runs, and is restored afterwards. On
     * success a new-mode dialog is shown again and an edit-mode dialog is disposed; on failure the
     * dialog is shown again.
     */
    public void run() {
        if (Thread.currentThread().getName().equalsIgnoreCase("untax_unititemsave")) {
            setEnabled(false);

            ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            boolean b = true;
            try {
                b = UI_BillReciveBill_Modify.this.doSaveAll();

                pf.dispose();
                setEnabled(true);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                if (b)
                    if (isNew)
                        this.show();
                    else
                        dispose();
                else
                    this.show();
            } catch (Exception err) {
                System.out.println("保存... run:" + err.toString());
                pf.dispose();
                setEnabled(true);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    /**
     * Returns the expected number of books as a string. The inclusive bill count, end minus begin
     * plus one, is divided by the bill name's packnum using integer division and raised to at
     * least 1. Example: 1001 to 1100 with packnum 50 gives 100 / 50 = 2, while 1001 to 1030 gives
     * 0, which is raised to 1. When the lookup finds no row or throws, the empty string is
     * returned.
     */
    public String checkData(XMLData tempData) {
        String benshu = "";
        try {
            String billType = Util.UIValueToDBValue(tempData.get("untax_billname_id"), "");
            String whereSql = "";
            // The bill name id enters the SQL text with its single quotes doubled.
            whereSql = "select untax_billname.packnum from untax_billname where 1=1 and untax_billname.chr_id = '" + String.valueOf(billType).replace("'", "''") + "'";
            List findList = ((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).getListByWhereSql(whereSql);
            if ((findList == null) || (findList.size() <= 0)) {
            } else {
                try {
                    XMLData findData = (XMLData) findList.get(0);
                    if (findData != null) {
                        // Util.ObjToInt is given 1 as its fallback for a missing pack size.
                        int packnum = Util.ObjToInt(findData.get("packnum"), 1);
                        long store_num = new BigInteger(Util.UIValueToDBValue(tempData.get("end_bill_no"), "0")).subtract(new BigInteger(Util.UIValueToDBValue(tempData.get("bgn_bill_no"), "0"))).longValue() + 1;
                        long booknum = store_num / packnum;
                        if (booknum == 0)
                            booknum = 1;
                        benshu = String.valueOf(booknum);
                    } else {
                        // Here the plain bill count, without division by a pack size, is the
                        // result.
                        long store_num = Util.ObjToLong(tempData.get("end_bill_no"), 0) - Util.ObjToLong(tempData.get("bgn_bill_no"), 0) + 1;
                        benshu = String.valueOf(store_num);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception err) {
            err.printStackTrace();
        }
        return benshu;
    }

    /**
     * Bill-distribute service taken from the Spring config loaded in initize; it supplies each
     * bill name's bill_length.
     */
    public IBS_BillDistribute BillDistributeBean;
    private FTextField book_no = null;
    String schr_id = null;
    /**
     * The first checked parent row when the dialog opened; doSaveAll stamps an id into it and
     * passes it to the save calls.
     */
    private XMLData tempdata = null;
    /**
     * Holds row_data, the template cloned for each new bill row.
     */
    private DefaultValue defaultValue;
    /**
     * The editable list of bill rows; validate, checkArea, checkData and doSaveBill all read it.
     */
    private FListPanel fTable;
    /**
     * Rows removed with the delete button are collected here.
     */
    private List list_del;
    private FButton btn_area;
    /**
     * Success of the last save step, written by doModify and doSaveBill and read by doSaveAll.
     */
    private boolean stepOk;
    /**
     * Index of the first row of an overlapping pair, set by checkArea for the message in validate.
     */
    private int areaRow = -1;

}
