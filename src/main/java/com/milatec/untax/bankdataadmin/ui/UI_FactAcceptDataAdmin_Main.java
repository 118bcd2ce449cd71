/*
 * Builds a search screen over imported collected-payment records from an XML layout, with a query
 * panel, a master list, a detail list, a page roller and a total-amount label, and fetches all
 * data through a service bean. initize must run first: it wires the controls, looks up the bean
 * and registers this frame with the page roller, with both lists' mouse adapters and with the
 * posting-status combo's value-change adapter. Every search goes through refreshDb, which is
 * reached from a source with id btn_search, from page jumps and from status changes. Selecting a
 * master row loads its detail rows, and double-clicks open the edit frame. The posting-status
 * value decides which of two toolbar buttons is shown.
 */
package com.milatec.untax.bankdataadmin.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankdataadmin.ibs.IBS_FactAcceptDataAdmin;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * 集中收款导入实收数据 frame类
 */
public class UI_FactAcceptDataAdmin_Main extends UI_CollectionFrame implements Rollable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the filter inputs, which initize looks up by id; the master list is paged and the
     * detail list shows the rows of the selected master record.
     */
    public FQueryPanel qTable;
    public FListPanel lTable;
    public FListPanel dTable;

    protected FLabel lbl_sum_money;

    /**
     * Static, so it is shared by every instance of this frame; it stays 0 when the service returns
     * no bill-length row.
     */
    public static int BILL_NO_LENGTH = 0;

    // 止缴日期开始
    public FTimeChooser time_BgnDate;
    // 止缴日期结束
    public FTimeChooser time_EndDate;
    // 入账日期开始
    public FTimeChooser time_chkBgnDate;
    // 入账日期结束
    public FTimeChooser time_chkEndDate;
    // 票据开始
    public FTextField txt_BgnBillNo;
    // 票据结束
    public FTextField txt_EndBillNo;
    // 缴款人类型
    public FComboBox cbx_ReceiveType;
    // 收入项目
    public FTreeAssistInput tree_BillType_Id;
    // 管理单位
    public FTreeAssistInput tree_En_Id;
    // 入账状态
    public FComboBox cbx_checkearne;
    // 入账银行
    public FTreeAssistInput bankcode;
    //收款人银行帐号
    public FTreeAssistInput RECEIVERACCOUNT;
    // 是否包含已生成收款数据的导入实收数据
    public FCheckBox receive_cbx;
    // 是否显示导入已入账数据
    public FCheckBox check_cbx;
    // 隐藏差异数据
    public FCheckBox includebank_cbx;

    /**
     * Null until initize looks it up; every query, the sum, the detail load and the button-id
     * lookup go through it.
     */
    public IBS_FactAcceptDataAdmin beanFactAcceptDataAdmin;

    // Page
    public int iTimes = 1;
    /**
     * Page state last passed to jump or reset by valueChanged; iPageRows starts as the roller's
     * page size and is later used by the search click.
     */
    public int iPageIndex = 1;
    public FPageRoller fprRoller;
    public int iPageRows = 0;

    /**
     * Layout path handed to every edit frame this screen opens.
     */
    public String XMLEditPath = "com/milatec/untax/bankdataadmin/xml/FactAcceptDataAdmin_Edit.xml";

    // 按钮code
    private static final String BUTTON_CODE_CHECK = "400003003003004";
    /**
     * Toolbar buttons are addressed by these codes, which setButtonVisable turns into per-module
     * control ids through the service.
     */
    private static final String BUTTON_CODE_UNCHECK = "400003003003007";

    /**
     * 主框初始化函数
     */
    public void initize() {
        try {
            // A direct call opens only the edit frame in browse mode and returns, so no controls
            // are wired and this frame is never sized or shown.
            if (getParameter("isDirect") != null && getParameter("isDirect").equals("1")) {
                new UI_FactAcceptDataAdmin_Edit(this, XMLEditPath, "browse");
                return;
            }
            // 获取模板对象
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/bankdataadmin/xml/FactAcceptDataAdmin_Main.xml");
            // 根据ID获取imp模板中的panel对象
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            // 初始化Bean对象
            BeanFactory beanfactory = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/bankdataadmin/conf/FactAcceptDataAdmin_Conf.xml");
            // Looked up by bean name from the module's Spring configuration; a wrong name throws
            // and lands in the catch below.
            beanFactAcceptDataAdmin = (IBS_FactAcceptDataAdmin) beanfactory
                    .getBean("UnTax.FactAcceptDataAdmin_Service");

            List list = beanFactAcceptDataAdmin.getBillLength();
            if (list.size()>0){
                // Usable bill-number length is the total length minus the verify length from the
                // first row, e.g. 12 and 2 give 10; a non-numeric value throws and aborts the rest
                // of initize.
                BILL_NO_LENGTH = Integer.parseInt(((XMLData)list.get(0)).get("bill_totallen").toString()) - Integer.parseInt(((XMLData)list.get(0)).get("verify_length").toString());
            }

            // 分页控件
            fprRoller = (FPageRoller) panel.getSubControl("page_detail");
            iPageRows = fprRoller.getPageRows();
            // The roller calls back into this frame through Rollable, so page moves arrive at
            // jump.
            fprRoller.setRollable(this);

            // 增加查询列表
            qTable = new FQueryPanel();
            // 从XML配置中获取该表头的显示字段
            qTable.create(ConfigUtil.getStrViewObject("FactAcceptDataAdmin",
                    "main_search"));
            // 获取预留的panel
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            // 增加数据显示列表
            lTable = new FListPanel();
            lTable
                    .create(ConfigUtil.getStrViewObject("FactAcceptDataAdmin", "main_top"));
            // mouseClicked routes events by these ids, so renaming mainTable or listTable breaks
            // click handling.
            lTable.setId("mainTable");
            // 获取预留的panel
            panelOutTable = (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);

            dTable = new FListPanel();
            dTable.create(ConfigUtil.getStrViewObject("FactAcceptDataAdmin",
                    "main_bottom"));
            dTable.setId("listTable");
            // 获取预留的panel
            panelOutTable = (FPanel) panel.getSubControl("dTable");
            panelOutTable.add(dTable);

            // 查询结果汇总
            lbl_sum_money = (FLabel) panel.getSubControl("sum_money");
            // 设置初始值
            lbl_sum_money.setText("0.00");

            /**************** 获取查询控件 *******************************/
            Control ctl1, ctl2;
            // 止缴日期
            ctl1 = qTable.getSubControl("bgndate");
            ctl2 = qTable.getSubControl("enddate");
            // The class name must match exactly, ignoring case, so a subclass fails the check; the
            // fields then stay null and refreshDb leaves these dates out of the filter.
            if (ctl1 != null
                    && ctl1.getClass().getName().equalsIgnoreCase(
                    "com.milatec.pf.control.FTimeChooser")
                    && ctl2 != null
                    && ctl2.getClass().getName().equalsIgnoreCase(
                    "com.milatec.pf.control.FTimeChooser")) {
                time_BgnDate = (FTimeChooser) ctl1;
                time_EndDate = (FTimeChooser) ctl2;
                // Both ends of the range default to the current time.
                time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
                time_BgnDate.setEnabled(true);
                time_EndDate.setValue(DateTimeUtils.getNowStrTime());
                time_EndDate.setEnabled(true);
            }

            // 入账日期
            ctl1 = qTable.getSubControl("chk_bgndate");
            ctl2 = qTable.getSubControl("chk_enddate");
            if (ctl1 != null
                    && ctl1.getClass().getName().equalsIgnoreCase(
                    "com.milatec.pf.control.FTimeChooser")
                    && ctl2 != null
                    && ctl2.getClass().getName().equalsIgnoreCase(
                    "com.milatec.pf.control.FTimeChooser")) {
                time_chkBgnDate = (FTimeChooser) ctl1;
                time_chkEndDate = (FTimeChooser) ctl2;
                time_chkBgnDate.setValue(DateTimeUtils.getNowStrTime());
                time_chkBgnDate.setEnabled(true);
                time_chkEndDate.setValue(DateTimeUtils.getNowStrTime());
                time_chkEndDate.setEnabled(true);
            }

            // 票据代码(开始)
            ctl1 = qTable.getSubControl("bgnbillno");
            ctl2 = qTable.getSubControl("endbillno");
            if (ctl1 != null
                    && ctl1.getClass().getName().equalsIgnoreCase(
                    "com.milatec.pf.control.FTextField")
                    && ctl2 != null
                    && ctl2.getClass().getName().equalsIgnoreCase(
                    "com.milatec.pf.control.FTextField")) {
                // Only set when both fields are plain text fields; otherwise refreshDb sends no
                // bill-number range.
                txt_BgnBillNo = (FTextField) ctl1;
                txt_EndBillNo = (FTextField) ctl2;
            }

            // 缴款人类型
            cbx_ReceiveType = (FComboBox) panel.getSubControl("receive_type");

            // 收入项目
            tree_BillType_Id = (FTreeAssistInput) panel
                    .getSubControl("billtype_id");

            // 管理单位
            tree_En_Id = (FTreeAssistInput) panel.getSubControl("en_id");

            // 入账状态
            cbx_checkearne = (FComboBox) panel.getSubControl("checkearne");
            // 入账银行
            bankcode = (FTreeAssistInput) panel.getSubControl("bankcode");
            // 默认只显示一级账号
            bankcode.setSearchCondition(" and level_num=1 ");
            bankcode.setSearchCondition(" and level_num=1");
            // 收款人银行帐号
            RECEIVERACCOUNT = (FTreeAssistInput) panel.getSubControl("RECEIVERACCOUNT");
            receive_cbx = (FCheckBox) panel.getSubControl("receive_cbx");
            // The two checkboxes start checked while check_cbx is left unset; refreshDb sends an
            // unset box as no key at all.
            receive_cbx.setValue("true");
            check_cbx = (FCheckBox) panel.getSubControl("check_cbx");
            includebank_cbx = (FCheckBox) panel.getSubControl("includebank_cbx");
            includebank_cbx.setValue("true");
            // Both lists report clicks to this frame, and the posting-status combo reports
            // changes, so mouseClicked and valueChanged depend on this wiring.
            lTable.addMouseListener(new RefMouseAdapter(this));
            dTable.addMouseListener(new RefMouseAdapter(this));
            cbx_checkearne.addValueChangeListener(new RefValueChange(this));

            add(panel);
            // 创建toolBar
            createToolBar();
            // 初始化设置按钮的可见性
            setButtonVisable(this.getModuleID(), this
                    .getToolbarPanel(), BUTTON_CODE_UNCHECK, false);

            // The frame is sized to the whole screen before it is shown.
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            this.setVisible(true);
        } catch (Exception err) {
            // Errors are printed and shown in a message box. A failure here can still leave the
            // frame partly built and not shown.
            System.out.println("err : " + err.toString());
            (new MessageBox(err.getMessage(), 2, 1)).show();
        }
    }

    /**
     * 刷新主界面和汇总信息
     *
     * @param pageIndex
     * @param pageRows
     * @return 查询的记录总数
     */
    public int refreshDb(int pageIndex, int pageRows) {
        // Counting calls here lets jump know that at least one search has run.
        iTimes++;
        XMLData xmlWhere = new XMLData();
        xmlWhere.put("pageIndex", String.valueOf(pageIndex));
        xmlWhere.put("pageRows", String.valueOf(pageRows));
        xmlWhere.put("ModuleID", this.getModuleID());
        // Paging values and the module id go into the same map as the filters, so the service
        // receives one XMLData for both rows and total.
        xmlWhere.put("Status", "000");
        int iCount = 0;
        // Wait cursor for the whole query; the finally block restores it on every path.
        Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
        try {
            // 止缴日期
            if (time_BgnDate != null && time_EndDate != null) {
                xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
                xmlWhere.put("enddate", time_EndDate.getValue().toString());
            }

            // 入账日期
            if (time_chkBgnDate != null && time_chkEndDate != null) {
                xmlWhere.put("chk_bgndate", time_chkBgnDate.getValue()
                        .toString());
                xmlWhere.put("chk_enddate", time_chkEndDate.getValue()
                        .toString());
            }

            // 票据代码(开始)
            if (txt_BgnBillNo != null && txt_EndBillNo != null) {
                String sno = txt_BgnBillNo.getValue().toString().trim();
                // Blank bill numbers are replaced with fixed wide bounds, so a single filled field
                // still gives a closed range.
                xmlWhere.put("bgnbillno", sno.equals("") ? "000000000" : sno);
                sno = txt_EndBillNo.getValue().toString().trim();
                xmlWhere.put("endbillno", sno.equals("") ? "9999999999" : sno);
            }

            // 缴款人类型
            if (cbx_ReceiveType.getValue() != null) {
                xmlWhere.put("receivetype", cbx_ReceiveType.getValue()
                        .toString());
            }

            // 收入项目
            if (tree_BillType_Id.getValue() != null) {
                xmlWhere.put("billtype_id", tree_BillType_Id.getValue()
                        .toString());
            }

            // 管理单位
            if (tree_En_Id.getValue() != null) {
                xmlWhere.put("en_id", tree_En_Id.getValue().toString());
            }

            // 入账状态
            if (cbx_checkearne.getValue() != null) {
                xmlWhere
                        .put("checkearne", cbx_checkearne.getValue().toString());
            }

            // 入账银行
            if (bankcode.getValue() != null) {
                // A chosen bank sends the trimmed chr_code of its selected row, or an empty string
                // if that row has none; no choice sends a fixed default code.
                xmlWhere.put("bankcode", getBankCode());
            } else {
                xmlWhere.put("bankcode", "408001");
            }

            if (RECEIVERACCOUNT.getValue() != null){
                xmlWhere.put("RECEIVERACCOUNT",getRECEIVERACCOUNTCode());
            }

            if (receive_cbx.getValue() != null) {
                // Checkbox values are cast to Boolean and sent as 1 or 0.
                xmlWhere.put("receive_cbx", ((Boolean) receive_cbx.getValue())
                        .booleanValue() ? "1" : "0");
            }
            // 是否显示已入账数据
            if (check_cbx.getValue() != null) {
                xmlWhere.put("check_cbx", ((Boolean) check_cbx.getValue())
                        .booleanValue() ? "1" : "0");
            }

            // 隐藏差异数据
            if (includebank_cbx.getValue() != null) {
                xmlWhere.put("includebank_cbx", ((Boolean) includebank_cbx
                        .getValue()).booleanValue() ? "1" : "0");
            }

            // The first row of the returned page carries countnum, the total across all pages; for
            // example 57 with 20 rows per page lets the roller show three pages.
            List lstData = beanFactAcceptDataAdmin.getCollectionList(xmlWhere);

            if (lstData != null && lstData.size() >= 1) {
                XMLData xmlTmp = (XMLData) lstData.get(0);
                iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
            } else {
                // An empty result clears both lists, so no detail rows of an earlier master record
                // stay on screen.
                lTable.removeData();
                dTable.removeData();
                iCount = 0;
            }
            // The total amount is queried with the same filter map, including the page keys, and
            // is shown as the label's title.
            String sumMoney = beanFactAcceptDataAdmin.getSumMoney(xmlWhere);
            lTable.setData(lstData);
            fprRoller.setTotalRows(iCount);
            lbl_sum_money.setTitle(sumMoney);
        } catch (BeansException e) {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 2, 1)).show();
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 2, 1)).show();
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // After an exception this is 0, or the count already parsed if the failure came later,
        // such as in getSumMoney.
        return iCount;
    }

    /**
     * 根据活动控件Id执行相关操作
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            // The id is read by reflection through a public getId; a source without it is logged
            // and the click is ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("mainTable")) {
            // A double click also delivers a single click first, so the detail rows are loaded
            // before the edit frame opens.
            if (e.getButton() == e.BUTTON1 && e.getClickCount() == 1) {
                try {
                    showDetail();
                } catch (Exception e1) {
                    (new MessageBox(e1.getMessage(), 2, 1)).show();
                }
            } else if (e.getButton() == e.BUTTON1 && e.getClickCount() == 2) {
                UI_FactAcceptDataAdmin_Edit edit = new UI_FactAcceptDataAdmin_Edit(
                        this, XMLEditPath, "browse");
            }
        } else if (id.equalsIgnoreCase("listTable")) {
            if (e.getButton() == e.BUTTON3 && e.getClickCount() == 1) {
                if (dTable.getCurrentRow() != null) {
                }
            } else if (e.getButton() == e.BUTTON1 && e.getClickCount() == 2) {
                UI_FactAcceptDataAdmin_Edit edit = new UI_FactAcceptDataAdmin_Edit(
                        this, XMLEditPath, "browse");
            }
        } else if (id.equalsIgnoreCase("btn_search")) {
            // A search uses the stored page index and size rather than restarting at page 1.
            refreshDb(iPageIndex, iPageRows);
        }
    }

    /**
     * 选中主表记录行，显示其对应子表记录
     */
    private void showDetail() {
        Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
        try {
            // With no selected row nothing is loaded; otherwise the row's chr_id is the key for
            // the detail query.
            if (lTable.getCurrentRow() != null) {
                // 主数据ID
                String main_id = lTable.getCurrentRow().get("chr_id")
                        .toString();
                List lstData = beanFactAcceptDataAdmin.getDetailList(main_id);
                dTable.setData(lstData);
            }
        } catch (BeansException e) {
            System.out.println("err : " + e.toString());
            // On any failure the detail list is cleared, so it never shows rows of a different
            // master record.
            dTable.removeData();
            (new MessageBox(e.getMessage(), 2, 1)).show();
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
            dTable.removeData();
            (new MessageBox(e.getMessage(), 2, 1)).show();
        } finally {
            Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

    /*****************************************************************************
     * 分页跳转
     */
    public int jump(int pageIndex, int pageRows) {
        // Returns -1 when no query ran, either before the first search or after an exception; the
        // page state is stored in both cases.
        int rtn = -1;
        try {
            iPageIndex = pageIndex;
            iPageRows = pageRows;
            // Page moves before any search are only recorded, so the roller cannot start a query
            // on its own.
            if (iTimes > 1)
                rtn = refreshDb(pageIndex, pageRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    // 设置按钮的可见性
    public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,
                                 String sBtnCode, boolean isShow) {
        // Button ids differ per module, so the code is first resolved through the service; a
        // missing id or control prints a message and leaves the button as it is.
        String buttonId = beanFactAcceptDataAdmin.getButtonIDByCodeAndMID(
                sBtnCode, sModuleID);
        if (buttonId == null) {
            System.out.println("=========================取得按钮的ID失败======================");
            return;
        }
        FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
        if (setButton == null) {
            System.out.println("=========================取得按钮失败==========================");
            return;
        }
        setButton.setVisible(isShow);
    }

    /*****************************************************************************
     * 入账状态变更时设置按钮可见性并刷新数据
     * e--ValueChangeEvent
     */
    public void valueChanged(ValueChangeEvent e) {
        int iNum = 0;
        // An empty status is treated as 2, no restriction; the value must not be null, and a
        // non-numeric value throws out of this listener.
        if (cbx_checkearne.getValue().toString().equals("")) {
            iNum = 2;
        } else {
            iNum = Integer.parseInt(cbx_checkearne.getValue().toString());
        }
        // A number outside 0 to 2 matches no case, so buttons and data are left unchanged.
        switch (iNum) {
            case 0: // 未入账
                // Not posted shows the check button and hides the uncheck button; posted does the
                // reverse, and no restriction hides both.
                this.setButtonVisable(this.getModuleID(), this
                        .getToolbarPanel(), BUTTON_CODE_CHECK, true);
                this.setButtonVisable(this.getModuleID(), this
                        .getToolbarPanel(), BUTTON_CODE_UNCHECK, false);

                this.iPageIndex = 1;
                // Each case restarts at page 1 with 20 rows, which replaces the roller's page size
                // in iPageRows, and then searches at once.
                this.iPageRows = 20;
                this.refreshDb(iPageIndex, iPageRows);
                break;
            case 1: // 已入账
                this.setButtonVisable(this.getModuleID(), this
                        .getToolbarPanel(), BUTTON_CODE_CHECK, false);
                this.setButtonVisable(this.getModuleID(), this
                        .getToolbarPanel(), BUTTON_CODE_UNCHECK, true);
                this.iPageIndex = 1;
                this.iPageRows = 20;
                this.refreshDb(iPageIndex, iPageRows);
                break;
            case 2: // 不限制 ,此时所以按钮都不可见
                this.setButtonVisable(this.getModuleID(), this
                        .getToolbarPanel(), BUTTON_CODE_CHECK, false);
                this.setButtonVisable(this.getModuleID(), this
                        .getToolbarPanel(), BUTTON_CODE_UNCHECK, false);
                this.iPageIndex = 1;
                this.iPageRows = 20;
                this.refreshDb(iPageIndex, iPageRows);
        }
    }

    // 文件隶属银行的编码
    private String getBankCode() {
        String bankId = "";
        // Reads chr_code from the selected row of the bank lookup; getSelectedData must return a
        // row, and a missing code gives an empty string.
        Object bankIdObject = bankcode.getSelectedData().get("chr_code");
        if (bankIdObject != null) {
            bankId = bankIdObject.toString().trim();
        }
        return bankId;
    }

    // 收款人银行账号编码
    private String getRECEIVERACCOUNTCode() {
        String bankId = "";
        // Same lookup as getBankCode, applied to the receiver-account input.
        Object bankIdObject = RECEIVERACCOUNT.getSelectedData().get("chr_code");
        if (bankIdObject != null) {
            bankId = bankIdObject.toString().trim();
        }
        return bankId;
    }
}
