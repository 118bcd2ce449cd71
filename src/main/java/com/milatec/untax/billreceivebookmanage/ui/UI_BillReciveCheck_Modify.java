/*
 * Runs a modal dialog that adds or edits a fiscal check record for one receive certificate, the
 * first checked row of the caller's table. initize builds the header panel and the detail grid
 * from view configuration, fills the header from that row and, when editing, loads the saved
 * detail rows. click acts on the id of the button that fired and starts saves on a worker thread
 * named untax_unititemsave. run then calls doSaveAll, which runs validate (using checkArea and
 * checkData), then doModify when editing, then doSaveBill. These steps share tempdata, fTable,
 * en_id and billSaved, and saves rely on tempdata having been set by initize.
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
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so saving can run off the event thread; run uses the thread's name to decide
 * whether to do any work.
 */
public class UI_BillReciveCheck_Modify extends InputFrame implements Runnable
{
    /**
     * True for a new check record. It selects the title, how the header is filled, where validate
     * gets the bill length, and whether the dialog stays open after a successful save.
     */
    private boolean isNew;

    private FTree tree;

    /**
     * Caller's certificate list; its first checked row is the certificate this dialog works on.
     */
    private FTable table;

    private FPanel panel = null;

    private FInputPanel itemselectPanel = null;

    // 基本信息
    private FInputPanel bascinfoinputPanel = new FInputPanel();

    private FListPanel billformlistPanel = new FListPanel();


    private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();

    FTreeAssistInput item_id = new FTreeAssistInput();

    String module_id;
 
    /**
     * Unit id of the selected certificate, set in initize and used to limit the area query built
     * in click.
     */
    String en_id;

    public FComboBox cmbxstatus;
 

    /**
     * chr_id of the certificate being edited; it stays null for new records.
     */
    String schr_id = null;

    private FTextField book_no = null;

    /**
     * Certificate row captured when the dialog opened. Saves use it instead of re-reading the
     * caller's selection, and doSaveAll writes a fresh id into it.
     */
    private XMLData tempdata = null;

    private DefaultValue defaultValue;

    /**
     * Detail grid of bill ranges; validate, checkArea, checkData and doSaveBill all read its rows.
     */
    private FListPanel fTable;

    /**
     * Rows removed with the delete button are collected here before they leave the grid.
     */
    private List list_del;

    private FButton btn_area;

    /**
     * Set by doSaveBill only after createCheckInfo returns; doSaveAll reads it to decide whether
     * to report success.
     */
    private boolean billSaved;

    /**
     * Zero-based first row of the last overlapping pair found by checkArea; validate reads it to
     * build its message.
     */
    private int areaRow = -1;

    public UI_BillReciveCheck_Modify(JFrame frame, FTree tree, FTable table,
            boolean isNew, String module_id, FComboBox cmbxstatus)
    {
        // The dialog is modal, and its title depends on whether a record is being added or
        // modified.
        super(frame, isNew ? "财政核查新增" : "财政核查修改", true);
        this.tree = tree;
        this.isNew = isNew;
        this.table = table;
        this.module_id = module_id;
        this.cmbxstatus = cmbxstatus;
        // Set-up failures are printed and shown in a message box instead of being thrown from the
        // constructor.
        try
        {
            initize();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }
    }

    public void initize() throws Exception
    {
        try
        {
            // Layout comes from the XML screen description. The bill distribute service is fetched
            // from its Spring configuration and is used later to look up bill lengths.
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/billreceivebookmanage/xml/UI_BillReciveBill_Edit.xml");
            // 票据发放服务
            BeanFactory factoryBean = BeanFactoryUtil
                    .getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillDistribute_Conf.xml");
            BillDistributeBean = (IBS_BillDistribute) factoryBean
                    .getBean("UnTax.BillDistribute_Service");
            panel = (FPanel) factory.createControlById("panel");
            getContentPane().add(panel);

            String stemp = ConfigUtil.getStrViewObject("receivebook",
                    "bookno_id");

            itemselectPanel = new FInputPanel();
            FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
            // Header panel is built from the receivebook bookno_id view. Its unit and book number
            // fields are locked because they are filled from the selected certificate.
            itemselectPanel.create(stemp);
            itemselectPanel.setFontSize(18);
            mpanel.addControl(itemselectPanel);
            FTreeAssistInput ien_id = null;
            ien_id = (FTreeAssistInput) itemselectPanel.getSubControl("ien_id");
            ien_id.setEnabled(false);
            book_no = (FTextField) itemselectPanel.getSubControl("book_no");
            book_no.setEditable(false);

            defaultValue = new DefaultValue(this);

            FPanel billformpanel = (FPanel) panel
                    .getSubControl("billformpanel");
            // 明细数据
            try
            {
                // Detail grid is built from the receivebook checkedit_id view.
                fTable = new FListPanel();
                fTable
                        .create(ConfigUtil.getStrViewObject("receivebook",
                                "checkedit_id"));
            }
            catch (RuntimeException e)
            {
                fTable = null;
            }
            try
            {
                billformpanel.add(fTable);
            }
            catch (RuntimeException e)
            {
                fTable = null;
            }

            list_del = new ArrayList();
            fTable.stopEditing();

          // When editing of a bill type cell stops, billTypeEditingEvent fills that row's
          // bill_length and get_date; validate relies on bill_length for new records.
          fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener(){

                public void editingCanceled(ChangeEvent arg0) {


                }

                public void editingStopped(ChangeEvent arg0) {

                    billTypeEditingEvent();

                }

            });

            btn_area = (FButton) panel.getSubControl("btn_billform_area");
            // The area button is hidden when the system parameter returned by op is "0".
            if ("0".equals(op.getSysPara())) {
                btn_area.setVisible(false);
                }

            FBaseTableColumn myColumn1 = fTable
                    .getColumnById("untax_billname_id");
            // Bill type cells get a tree picker over UNTAX_BILLTYPE.
            FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
            treeAssisModlID.setSource("UNTAX_BILLTYPE");
            treeAssisModlID.setIsSetValueByExistingData(false);
            myColumn1.addControl(treeAssisModlID);

            List lst1 = table.getSelectedDataByCheckBox();
            XMLData treedata = (XMLData) lst1.get(0);

            // Bill types are limited to those in untax_billreceiveproject for the selected
            // certificate that are neither deleted nor history. Single quotes in the chr_id are
            // doubled before it goes into the SQL text.
            String search = " and is_deleted=0 and chr_id in (select t.untax_billname_id from untax_billreceiveproject t where t.is_deleted=0 and t.is_history=0 and t.main_id='"
                    + treedata.get("chr_id").toString().replace("'", "''") + "') ";
            treeAssisModlID.setSearchCondition(search);

            // In both branches tempdata and en_id come from the first checked row of the caller's
            // table.
            if (!isNew)
            {
                List lst = table.getSelectedDataByCheckBox();
                if (lst.size() <= 0)
                {
                    new MessageBox("请选择一条数据再双击修改!", 2, 1).show();
                    return;
                }
                tempdata = (XMLData) lst.get(0);
                en_id = tempdata.get("en_id").toString();
            }
            else
            {
                List lst = table.getSelectedDataByCheckBox();
                tempdata = (XMLData) lst.get(0);
                en_id = tempdata.get("en_id").toString();
            }
            if (isNew)
            {
                // A new record's header shows the certificate's unit and the book number that op
                // finds for that unit.
                XMLData xmldata = new XMLData();
                if (null != tempdata && tempdata.containsKey("en_id"))
                {
                    xmldata.put("ien_id", tempdata.get("en_id"));
                    xmldata.put("book_no", op.getBookNoByEnID(tempdata.get(
                            "en_id").toString()));
                    }
                if (null != xmldata)
                    itemselectPanel.setData(xmldata);

            }
            else
            {
                // When editing, the header is locked and filled from the same row. code and ien_id
                // are added as aliases of chr_code and en_id so the panel fields find them, and
                // the saved detail rows are then loaded by the certificate chr_id.
                itemselectPanel.setEditable(false);
                itemselectPanel.setEnabled(false);
                XMLData temp = null;
                List lst = table.getSelectedDataByCheckBox();
                temp = (XMLData) lst.get(0);
                temp.put("code", temp.get("chr_code"));
                temp.put("ien_id", temp.get("en_id"));
                if (null != temp)
                {
                    itemselectPanel.setData(temp);
                    schr_id = temp.get("chr_id").toString();
                    bascinfoinputPanel.setData(temp);

                    fTable.setData(op.findBillReceiveCheckByCetificateID(schr_id));

                    }
            }

            // 设置按钮响应事件
            List list = UITools.getControlByType(this, "button");
            // Every button found in the dialog gets a RefAdapter listener bound to this dialog.
            for (int i = 0; list != null && i < list.size(); i++)
            {
                System.out.println(i + ":" + list.get(i).toString());
                ((FButton) list.get(i))
                        .addActionListener(new RefAdapter(this));
            }

            Dimension d = new Dimension(800, 600);
            this.setSize(d);
            this.setLocation(100, 100);
            this.setVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }
    }


    private void doSelect()
    {
        Thread save = new Thread(this,"select");
        save.start();
    }

    /**
     * The control id is read through a reflective getId call because the event source class is not
     * fixed. If that lookup fails, the error is logged and the click is ignored.
     */
    public void click(ActionEvent e)
    {
        String id = "";
        try
        {
            java.lang.reflect.Method m = e.getSource().getClass().getMethod(
                    "getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception e1)
        {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("btn_save"))
        {
            // The main save starts the worker and disposes the dialog at once. run calls show
            // again when the save fails or the record is new, so in those cases the dialog comes
            // back.
            Thread save = new Thread(this,"untax_unititemsave");
            save.start();
            dispose();
        }
        else if (id.equalsIgnoreCase("btn_cancel1")
                || id.equalsIgnoreCase("btn_cancel"))
        {
            dispose();
        }
        if (id.equalsIgnoreCase("btn_billform_increase"))
        {
            try
            {
                // A new detail row starts from a clone of the default row held by defaultValue.
                fTable.addRow((XMLData) defaultValue.row_data.clone());
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
        }
        else if (id.equalsIgnoreCase("btn_billform_delete"))
        {
            if (fTable.getSelectedDataByCheckBox() == null
                    || fTable.getSelectedDataByCheckBox().size() <= 0)
            {
                new MessageBox("请选择要删除的数据！", 2, 1).show();
                return;
            }
            else if (fTable.getSelectedDataByCheckBox() != null
                    && fTable.getSelectedDataByCheckBox().size() > 0)
            {
                // Checked rows are recorded in list_del before deleteSelectedRows removes them
                // from the grid.
                for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++)
                {
                    list_del.add(fTable.getSelectedDataByCheckBox().get(i));
                    }
                fTable.deleteSelectedRows();
            }
        }
        else if (id.equalsIgnoreCase("btn_billform_save"))
        {
            // The grid save button starts the same worker as the main save but does not dispose
            // the dialog.
            Thread save = new Thread(this,"untax_unititemsave");
            save.start();
            }
        if (id.equalsIgnoreCase("btn_billform_area"))
        {
            try
            {
                String sqlWhere = " ";
                // The query joins the check area view with collections and their details by unit,
                // by bill type and by bill number falling inside each range. It sums the charged
                // money and is limited to this unit, with quotes in en_id doubled.
                sqlWhere = sqlWhere
                        + "select sysdate get_date, "
                        + "	a.en_id, "
                        + "  a.untax_billname_id, "
                        + "  a.bgn_bill_no, "
                        + "  a.end_bill_no, "
                        + "  a.amount, "
                        + "   "
                        + "  (select bill_length from untax_billname where chr_id = untax_billname_id) as bill_length, "
                        + "  (select chr_code || ' ' || chr_name from untax_billname where chr_id = untax_billname_id) as untax_billname, "
                        + "   "
                        + "   sum(c.chargemoney) CHARGE_MONEY "
                        + " from vw_untax_billreceivecheck_area a, "
                        + "    untax_collection              b, "
                        + "     untax_collectiondetail        c "
                        + " where b.chr_id = c.main_id  "
                        + "  and a.en_id = b.en_id  "
                        + "  and a.untax_billname_id = b.billtype_id  "
                        + "  and a.bgn_bill_no <= b.bill_no  "
                        + "  and a.end_bill_no >= b.bill_no " 
                        + " and   a.en_id='" + en_id.replace("'", "''") + "' "
                        + " and untax_billname_id ";

                // The query text, the detail grid and the first selected certificate row are
                // passed to UI_SearchCheckBill_Edit; any error is shown in a message box.
                UI_SearchCheckBill_Edit frmSearch = new UI_SearchCheckBill_Edit(
                        fTable, "选取核查额度", sqlWhere,(XMLData)table.getSelectedData().get(0),"400002006016");
            }
            catch (Exception err)
            {
                new MessageBox(err.getMessage(), 1, 1).show();
            }

        }

    }

    /**
     * Calls op's modify step for the certificate chr_id captured in tempdata. Any failure is
     * rethrown unchecked, so it escapes doSaveAll into run's catch, which shows the message, and
     * doSaveBill never runs.
     */
    private void doModify()
    {
        List lst = table.getSelectedDataByCheckBox();
        XMLData tmpData = tempdata; // the row checked when the dialog opened (the list is refreshed meanwhile)

        try
        {
            op.ReceiveCetificateCheckModifyByCetificateID(tmpData.get("chr_id").toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /*
     * 增加、 保存时对数据进行检查 如有数据合法性之类的问题要检查，在此方法中进行。
     */
    private boolean doSaveAll()
    {
        // Both branches tag tempdata with a new UUID under id and validate the grid; the edit
        // branch also runs doModify before saving the rows again. The success box appears only
        // when doSaveBill set billSaved, so a full or unset page returns false and the dialog is
        // shown again.
        boolean b = false;
        if (isNew)
        {
            List lst = table.getSelectedDataByCheckBox();
            XMLData tempinfo = tempdata; // the row checked when the dialog opened (the list is refreshed meanwhile)
            String id = UUIDRandom.generate();
            tempinfo.put("id", id);
            b = validate(tempinfo);
            if (b)
            {
                doSaveBill(tempinfo);
                if (!billSaved)
                    return false;
                MessageBox mesg = new MessageBox("操作成功", 2, 1);
                mesg.setVisible(true);
            }
            return b;
        }
        else
        {
            List lst = table.getSelectedDataByCheckBox();
            XMLData tempinfo = tempdata; // the row checked when the dialog opened (the list is refreshed meanwhile)
            String id = UUIDRandom.generate();
            tempinfo.put("id", id);
            b = validate(tempinfo);
            if (b)
            {
                doModify();
                doSaveBill(tempinfo);
                if (!billSaved)
                    return false;
                MessageBox mesg = new MessageBox("操作成功", 2, 1);
                mesg.setVisible(true);
            }
            return b;
        }
    }

    /**
     * billSaved is cleared first, so a refused page or a failure leaves it false.
     */
    private void doSaveBill(Map data)
    {
        billSaved = false;
        List lstTmp = fTable.getData();
        
        XMLData fullData = new XMLData();
        
        try
        {
            // The page row is requested for the current number of detail rows. An is_full of -1
            // means no page info is set up, 1 means the pages are full, and any other value saves.
            // A null is_full throws and is reported, so nothing is saved.
            fullData = op.getPageRow(data.get("chr_id").toString(),"untax_billreceivecheck","check",lstTmp.size());
            
            if(fullData.get("is_full").toString().equals("-1"))
            {
                new MessageBox("未设置领购证页面信息，不能进行保存操作！", 2, 1).show();
            }
            else if(fullData.get("is_full").toString().equals("1"))
            {
                new MessageBox("领购证页面已满，请更换领购证后再进行操作！", 2, 1).show();
            }
            else
            {
                // Header data and all grid rows are written in one call; only its return marks the
                // bill as saved.
                op.createCheckInfo(data, lstTmp);
                billSaved = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 1, 1).show();
        }

    }

    /*
     * 数据保存前HOLD住用户录入的明细数据 判断录入的数据是否合法 。
     */

    private boolean validate(Map data)
    {
        // Rows are checked in order, stopping at the first problem with a message naming the
        // 1-based row. An empty grid passes, while a null grid list is reported as no data.
        MessageBox msg = null;
        List tempList = fTable.getData();
        if (null != tempList)
        {
            for (int i = 0; i < tempList.size(); i++)
            {
                XMLData tempData = (XMLData) tempList.get(i);
                // 票据种类不能为空
                if (!(tempData.containsKey("untax_billname_id") && null != tempData
                        .get("untax_billname_id")))
                {
                    msg = new MessageBox(this, "票据种类不能为空", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 起始号码不能为空
                if (tempData.get("bgn_bill_no") == null
                        || tempData.get("bgn_bill_no").equals(""))
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行起始号码不能为空！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 终止号码不能为空
                if (tempData.get("end_bill_no") == null
                        || tempData.get("end_bill_no").equals(""))
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行终止号码不能为空！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 判断长度是否正确
                int bill_length = 0;
                // New rows carry bill_length set by billTypeEditingEvent; for edits it is looked
                // up from the bill type through the distribute service. If that lookup throws,
                // bill_length stays 0, and the non-empty start number then fails the length check.
                if (isNew)
                {
                    bill_length = Integer.parseInt(tempData
                            .get("bill_length").toString());
                }
                else
                {
                    XMLData finData;
                    try
                    {
                        finData = BillDistributeBean
                                .findDataListByBillLength(tempData.get(
                                        "untax_billname_id").toString());
                        bill_length = Integer.parseInt(finData
                                .get("bill_length").toString());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                String bgn = tempData.get("bgn_bill_no") == null ? "0"
                        : tempData.get("bgn_bill_no").toString();

                String end = tempData.get("end_bill_no") == null ? "0"
                        : tempData.get("end_bill_no").toString();

                // Numbers must have exactly the bill type's length, leading zeros included: with
                // length 8, "00001000" passes and "1000" fails.
                if (bgn.length() != bill_length)
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行起始号码长度不正确！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }
                if (end.length() != bill_length)
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行终止号码长度不正确！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                try
                {
                    // Parsing only confirms that each number is an integer; the parsed values are
                    // not kept.
                    BigInteger bg = new BigInteger(bgn);
                }
                catch (Exception err)
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行起始号码格式不正确！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                try
                {
                    BigInteger bg = new BigInteger(end);
                }
                catch (Exception err)
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行终止号码格式不正确！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 判断明细区间是否重复
                if (checkArea() != -1)
                {

                    // checkArea scans the whole grid rather than only row i, and a second call
                    // finds the same pair again. Both indices are shifted by one to give 1-based
                    // row numbers.
                    int j = checkArea() + 1;
                    int k = areaRow + 1;

                    msg = new MessageBox(this, "当前明细数据区间重复！详细：第"+k+"行和第"+j+"行票据样式区间重复! ", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 终止号码必须大于等于起始号码
                if (new BigInteger(end).longValue()
                        - new BigInteger(bgn).longValue() < 0)
                {
                    msg = new MessageBox(this, "第" + (i + 1)
                            + "行票终止号码必须大于起始号码! ", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 判断数量
                if (tempData.get("amount") == null
                        || tempData.get("amount").toString().trim().equals(""))
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行数量不能为空！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 数量不能为零和负数
                if (new BigInteger(tempData.get("amount").toString())
                        .compareTo(new BigInteger("0")) == -1
                        || new BigInteger(tempData.get("amount").toString())
                                .compareTo(new BigInteger("0")) == 0)
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行数量不能为零和负数！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 收入金额
                if (tempData.get("charge_money") == null
                        || tempData.get("charge_money").toString().trim()
                                .equals(""))
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行收入或罚没金额不能为空！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // 收入金额不能为零和负数
                if (new BigDecimal(tempData.get("charge_money").toString())
                        .compareTo(new BigDecimal("0")) == -1
                        || new BigDecimal(tempData.get("charge_money")
                                .toString()).compareTo(new BigDecimal("0")) == 0)
                {
                    msg = new MessageBox(this, "第" + (i + 1) + "行收入或罚没金额不能为零和负数！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

                // flag starts true, so if the used-range lookup throws, the row is treated as
                // already used and rejected. chr_id is passed as null for rows that have not been
                // saved.
                boolean flag = true;


                try
                {
                    flag = op.verdictAreaIsUsed(bgn,end,tempData.get("chr_id")==null ? null : tempData.get("chr_id").toString(),tempData.get("untax_billname_id").toString(),"untax_billreceivecheck ");
                }
                catch (Exception e)
                {
                    System.out.println(e);
                }
                if(flag)
                {
                msg = new MessageBox(this, "第" + (i + 1) + "行票据样式与已经使用的票据样式重复！", 2, 1);
                msg.setVisible(true);
                return false;
                }

                // The amount must equal, as trimmed text, the book count from checkData. When
                // checkData returns an empty string, the row fails here because the amount was
                // already checked to be non-empty.
                String benshu = this.checkData(tempData);

                if (!(tempData.get("amount").toString().trim()
                        .equals(benshu)))
                {
                    msg = new MessageBox(this, "第" + (i + 1)
                            + "行本数与票号数量不符，请检查！", 2, 1);
                    msg.setVisible(true);
                    return false;
                }

            }
        }
        else
        {
            msg = new MessageBox(this, "无保存数据！", 2, 1);
            msg.setVisible(true);
            return false;
        }
        return true;
    }

    /*
     * 判断票据区间在不存在重复
     */
    public int checkArea()
    {
        // Compares every ordered pair of rows with the same bill type. It returns j when j's start
        // or end lies inside i's inclusive range, and records i in areaRow. Checking both orders
        // also catches containment: with row 0 at 150-160 and row 1 at 100-200, pair (0,1) finds
        // nothing, but pair (1,0) sees 150 inside 100-200, so areaRow becomes 1 and 0 is returned.
        // Missing or non-numeric values throw, and the method then returns -1 as if there were no
        // overlap.
        try
        {
            List list = fTable.getData();

            if (list != null && list.size() > 0)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    XMLData datai = (XMLData) list.get(i);
                    for (int j = 0; j < list.size(); j++)
                    {
                        if (i != j)
                        {
                            XMLData dataj = (XMLData) list.get(j);
                            String untax_billname_id_i = datai.get(
                                    "untax_billname_id").toString();
                            String untax_billname_id_j = dataj.get(
                                    "untax_billname_id").toString();

                            BigInteger bgn_bill_no_i = new BigInteger(datai
                                    .get("bgn_bill_no").toString());
                            BigInteger bgn_bill_no_j = new BigInteger(dataj
                                    .get("bgn_bill_no").toString());
                            BigInteger end_bill_no_i = new BigInteger(datai
                                    .get("end_bill_no").toString());
                            BigInteger end_bill_no_j = new BigInteger(dataj
                                    .get("end_bill_no").toString());

                            if (untax_billname_id_i
                                    .equals(untax_billname_id_j))
                            {
                                if ((bgn_bill_no_j
                                        .compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
                                        .compareTo(bgn_bill_no_i) == 0)
                                        && (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
                                                .compareTo(end_bill_no_i) == 0)) { areaRow = i; return j; }
                                if ((end_bill_no_j
                                        .compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
                                        .compareTo(bgn_bill_no_i) == 0)
                                        && (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
                                                .compareTo(end_bill_no_i) == 0)) { areaRow = i; return j; }
                            }
                        }
                    }
                }
            }

            return -1;
        }
        catch (Exception err)
        {
            err.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads rows from billformlistPanel, a panel separate from the detail grid fTable that
     * validation and saving use.
     */
    protected List getBillformsTableData()
    {
        return billformlistPanel.getData();
    }

    // 设置表格内容
    protected void setBillformsTableData(List billforms)
    {
        billformlistPanel.setData(billforms);
    }

    /**
     * Bill distribute service assigned in initize; it provides bill_length for each bill type.
     */
    public IBS_BillDistribute BillDistributeBean;

    /**
     * Looks up the length for the bill type in the current row and writes it as bill_length, with
     * get_date taken from DateTimeUtils.getLastVerTime. Errors, such as a row with no bill type
     * yet, are only printed.
     */
    public void billTypeEditingEvent()
    {
        try
        {
            XMLData retData = fTable.getCurrentRow();
            XMLData finData;
            finData = BillDistributeBean
                    .findDataListByBillLength(retData
                            .get("untax_billname_id")
                            .toString());
            fTable.getCurrentRow().put("bill_length",
                    finData.get("bill_length"));

            fTable.getCurrentRow().put("get_date",
                    DateTimeUtils.getLastVerTime());
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /*
     * 校验起始号码，终止号码，数量的关系
     */
    public String checkData(XMLData tempData)
    {

        // Counts bills as end minus start plus one, then divides by the bill type's packnum using
        // integer division, with 1 passed as the fallback to Util.ObjToInt. For example, 0000001
        // to 0000100 with packnum 25 gives 100 / 25 = 4. When the packnum query returns no row or
        // fails, the empty string is returned.
        String benshu = "";

        try
        {
            String billType = Util.UIValueToDBValue(tempData
                    .get("untax_billname_id"), "");
            String whereSql = "";
            // The bill type id has its quotes doubled before it is put into the packnum query
            // text.
            whereSql = "select untax_billname.packnum from untax_billname where 1=1 and untax_billname.chr_id = '"+ billType.replace("'", "''") + "'";
            List findList = ((IBS_BillPubManage) BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                .getBean("UnTax.BillPubManage_Service")).getListByWhereSql(whereSql);

            if (findList != null && findList.size() > 0)
            {
                try
                {
                    XMLData findData = (XMLData) findList.get(0);
                    if (findData != null)
                    {
                        int packnum = Util.ObjToInt(findData.get("packnum"), 1);
                        long store_num = new BigInteger(Util.UIValueToDBValue(
                                tempData.get("end_bill_no"), "0")).subtract(new BigInteger(Util
                                .UIValueToDBValue(tempData.get("bgn_bill_no"), "0"))).longValue() +1;

                        long booknum = store_num / packnum;
                        benshu = String.valueOf(booknum);
                    }
                    else
                    {
                        // If the first result row is null, the plain bill count is used without
                        // dividing by packnum.
                        long store_num = Util.ObjToLong(tempData
                                .get("end_bill_no"), 0)
                                - Util.ObjToLong(tempData.get("bgn_bill_no"), 0)+ 1;
                        benshu = String.valueOf(store_num);
                    }
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }

            }

        }
        catch (Exception err)
        {
            err.printStackTrace();
        }

        return benshu;
    }


    public void run()
    {
        // Only a thread named untax_unititemsave does work here. During doSaveAll the dialog is
        // disabled and shows a progress window and a wait cursor; both are restored whether the
        // save returns or throws.
        if (Thread.currentThread().getName().equalsIgnoreCase(
                "untax_unititemsave"))
        {
            setEnabled(false);
            ProgressFrame pf = new ProgressFrame(this,
                    "正在保存数据，请稍候......", false);
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));//等待光标
            try
            {
                boolean b = doSaveAll();
                pf.dispose();
                setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));//默认光标
                if (b)
                {
                    // After a successful save, a new record's dialog is shown again for further
                    // entry and an edited one is closed. A failed validation or save also shows
                    // the dialog again.
                    if (isNew)
                    {
                        // 新增状态
                        this.show();
                    }
                    else
                    {
                        dispose();
                    }
                }
                else
                {
                    this.show();
                }
            }
            catch (Exception err)
            {
                System.out.println("保存... run:" + err.toString());
                pf.dispose();
                setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));//默认光标
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

}
