/*
 * Swing module panel for managing receive books: it builds a query form, a master list of books
 * with a detail list beneath it, and a paged toolbar, then runs every lifecycle action through the
 * IBS_BillReceiveBook service bean. initize builds the screen and wires the listeners, and the
 * layout IDs must be loaded by initView before any panel is created. Master-list reloads go
 * through refreshDb, which reads filter and page values via getQueryCondtion, fills both lists and
 * updates the page roller. The action methods check the checkbox selection, ask for confirmation,
 * call the service and then reload. toolBarChange shows or hides toolbar buttons from the two
 * combo values.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveBook;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Rollable so the page roller can call jump when the user changes page.
 */
public class UI_BillReceiveBook_Main extends FModulePanel implements Rollable {

    private static final long serialVersionUID = -2319706623606307719L;
    private FQueryPanel qTable;
    private FComboBox isendBox;
    private FComboBox statusBox;
    /**
     * Both list fields are replaced by freshly created panels in initize, so these initial
     * instances are only placeholders until initize has run.
     */
    public FListPanel lTable = new FListPanel();
    private FListPanel dTable = new FListPanel();
    public IBS_BillReceiveBook beanBillRecBook;
    public XMLData queryCondtion;
    public FPanel mpanel;
    /**
     * Static layout IDs filled by initView from configuration; being static, every instance of
     * this panel shares the values loaded most recently.
     */
    private static String UNTAX_RECEIVEBOOK_TABLE_ID;
    private static String UNTAX_RECEIVEBOOK_SEACH_ID;
    private static String UNTAX_ECEIVEBOOKDETAIL_TABLE_ID;

    /**
     * One-based page number sent to the service as a string through getQueryCondtion; jump updates
     * it.
     */
    public int pageIndex = 1;
    public FPageRoller pageRoller;
    /**
     * The default of 20 applies only until initize copies the page roller's own row count.
     */
    public int pageRows = 20;
    /**
     * Guard counter for jump: it starts at 1 and each refreshDb raises it, so jump reloads only
     * after the first refreshDb in initize has run. Page events raised while the roller is still
     * being wired then cause no query.
     */
    public int iTimes = 1;

    public String status;
    public String moduleID;
    private String inType;
    /**
     * Toolbar button codes; setButtonVisable turns each into the actual button ID for this module
     * through the service.
     */
    private static final String BUTTON_SEARCH = "400005005002001";
    private static final String BUTTON_ADD = "400005005002002";
    private static final String BUTTON_MOD = "400005005002003";
    private static final String BUTTON_DEL = "400005005002004";
    private static final String BUTTON_AUDIT = "400005005002005";
    private static final String BUTTON_REPORTLOSS = "400005005002006";
    private static final String BUTTON_FINDREPORT = "400005005002007";
    private static final String BUTTON_UNAUDIT = "400005005002008";
    private static final String BUTTON_RENEW = "400005005002009";
    private static final String BUTTON_ERASEPRINT = "400005005002010";
    private static final String BUTTON_ADJUSTPOS = "400005005002011";
    private static final String BUTTON_PRINTSETUP = "400005005002012";
    private static final String BUTTON_REPRINT = "400005005002013";
    private static final String BUTTON_IENPRINT = "400005005002014";

    /**
     * Order matters here: the service bean must exist before the query panel's en_id search
     * condition is set, initView must run before any panel is created from its ID, and the page
     * roller must be assigned before refreshDb because setTableData writes its total row count.
     * The toolbar is created before toolBarChange, which looks up buttons on it. Any exception
     * stops the build part-way and is shown in a message box.
     */
    public void initize() {
        try {
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/billreceivebookmanage/xml/Untax_BillReceiveBook_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");

            BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billreceivebookmanage/conf/BillReceiveBook_Conf.xml");
            beanBillRecBook = (IBS_BillReceiveBook) beanfactory.getBean("UnTax.BillReceiveBook_Service");
            moduleID = this.getModuleID();

            // Loads the three layout IDs that the create calls below depend on.
            initView();

            //查询面板
            qTable = new FQueryPanel();
            qTable.create(UNTAX_RECEIVEBOOK_SEACH_ID);
            ((FTreeAssistInput) qTable.getSubControl("en_id")).setSearchCondition(beanBillRecBook.getEnterpriseSql(true));
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            isendBox = (FComboBox) qTable.getSubControl("isend");
            // The combos are read-only, so their values stay within the listed options that
            // toolBarChange compares against.
            isendBox.setEditable(false);

            statusBox = (FComboBox) qTable.getSubControl("status");
            statusBox.setEditable(false);

            //按钮使用控制:按钮的可见和不可见
            List statusModule = findModuleStatus();
            // A null or empty module status aborts initialisation through the catch block below.
            if (statusModule == null || statusModule.size() == 0) {
                throw new Exception("获取当前功能界面状态失败!");
            }

            lTable = new FListPanel();
            lTable.create(UNTAX_RECEIVEBOOK_TABLE_ID);
            lTable.setId("mainTable");
            // Clicking a row is set to affect its checkbox; the action methods rely on
            // getSelectedDataByCheckBox for their selection counts.
            lTable.setCheckBoxAffectedByClickRow(true);

            FPanel lTablepanel = (FPanel) panel.getSubControl("up");
            lTablepanel.addControl(lTable);

            lTable.addMouseListener(new RefMouseAdapter(this));
            dTable = new FListPanel();
            dTable.create(UNTAX_ECEIVEBOOKDETAIL_TABLE_ID);
            dTable.setId("listTable");

            FPanel dTablePanel = (FPanel) panel.getSubControl("down");
            dTablePanel.addControl(dTable);

            // Registers this panel as the mouse handler for every button found under it, so
            // toolbar clicks reach the do* methods through RefMouseAdapter.
            List list1 = UITools.getControlByType(this, "button");
            for (int i = 0; list1 != null && i < list1.size(); i++) {
                ((FButton) list1.get(i)).addMouseListener(new RefMouseAdapter(this));
            }

            this.pageRoller = (FPageRoller) panel.getSubControl("page_detail");
            this.pageRows = this.pageRoller.getPageRows();
            // From here on the roller may call jump; jump does nothing until refreshDb below has
            // raised iTimes past 1.
            this.pageRoller.setRollable(this);

            refreshDb();

            qTable.addMouseListener(new RefMouseAdapter(this));
            isendBox.addValueChangeListener(new RefValueChange(this));
            statusBox.addValueChangeListener(new RefValueChange(this));
            lTable.addMouseListener(new RefMouseAdapter(this));
            this.add(panel);
            this.createToolBar();
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            // Starting layout matches isend "0" and status "0": search, add, modify, delete,
            // audit, print setup and the last print button are visible, and the other buttons are
            // hidden.
            toolBarChange("0", "0", "0");
            this.setVisible(true);
        } catch (Exception err) {
            System.out.println("err : " + err.toString());
            new MessageBox("界面初始化失败:" + err.getMessage(), 1, 1).show();
        }
    }

    /**
     * Reloads the master list for the current page, then shows the details of the first selected
     * master row, or empties the detail list when nothing is selected. It returns the total row
     * count reported by setTableData, which jump passes back to the roller.
     */
    public int refreshDb() {
        // Raising the counter here is what enables jump after the first load.
        iTimes++;
        int iCount = setTableData(this.pageIndex, this.pageRows, inType);
        List lst = lTable.getSelectedData();
        if (0 != lst.size()) {
            XMLData data = (XMLData) lst.get(0);
            String chr_id = (String) data.get("chr_id");
            setTableListData(chr_id);
        } else {
            dTable.deleteAllRows();
        }
        return iCount;
    }

    /**
     * Rollable callback. It stores the requested page but takes the row count from the roller
     * rather than the argument. It returns -1 when no reload happened (before the first refreshDb,
     * or on an exception), and the total row count otherwise.
     */
    public int jump(int pageIndex, int pageRows) {
        int ret = -1;
        try {
            this.pageIndex = pageIndex;
            this.pageRows = pageRoller.getPageRows();
            if (iTimes > 1) {
                ret = refreshDb();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each ID is read under the "billrecbook" key; the three keys pick the query, upper and lower
     * panels respectively.
     */
    public void initView() {
        UNTAX_RECEIVEBOOK_SEACH_ID = ConfigUtil.getStrViewObject("billrecbook", "querypanel_id");
        UNTAX_RECEIVEBOOK_TABLE_ID = ConfigUtil.getStrViewObject("billrecbook", "uppanel_id");
        UNTAX_ECEIVEBOOKDETAIL_TABLE_ID = ConfigUtil.getStrViewObject("billrecbook", "downpanel_id"); //下部表格
    }

    /**
     * The old rows are cleared first, so on a service failure the list stays empty and the method
     * returns 0. Paging reaches the service through getQueryCondtion, which reads the pageIndex
     * and pageRows fields rather than this method's arguments.
     */
    public int setTableData(int pageIndex, int pageRows, String billType) {
        int retCount = 0;
        lTable.removeData();
        try {
            XMLData xmldata = getQueryCondtion();
            List allList = beanBillRecBook.getAllReceiveBook(xmldata);
            String num = "0";
            if (allList != null && allList.size() > 0) {
                lTable.setData(allList);
                // The total across all pages comes from the countnum column of the first returned
                // row. For example, a page of 20 rows whose first row has countnum 57 gives the
                // roller 57 total rows, which is three pages at 20 rows each. An empty result
                // leaves num at "0".
                num = ((XMLData) allList.get(0)).get("countnum").toString();
            }
            retCount = Integer.parseInt(num);
            pageRoller.setTotalRows(retCount);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return retCount;
    }

    /**
     * Replaces the detail list with the service's rows for one master chr_id; a failure is printed
     * and leaves the previous detail rows in place.
     */
    public void setTableListData(String chr_id) {
        try {
            List detailList = beanBillRecBook.getDetailBook(chr_id);
            dTable.removeData();
            dTable.setData(detailList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------LisTableMouseListener-----------------------------------------//

    public void mouseClicked(MouseEvent e) throws Exception {
        try {
            if (e.getClickCount() == 1) {
                int row = lTable.getCurrentRowIndex();
                XMLData xmldata = (XMLData) lTable.getDataByIndex(row);
                String chr_id = (String) xmldata.get("chr_id");
                setTableListData(chr_id);
            }
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
        }
    }

    //-------------- status ------------------------------------------------------//

    public void valueChanged(ValueChangeEvent e) throws Exception {
        String id = "";
        String isend = (String) isendBox.getValue();
        String status = (String) statusBox.getValue();
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
            refreshDb();
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("status")) {
            toolBarChange(isend, status, "1");
        }
        if (id.equalsIgnoreCase("isend")) {
            toolBarChange(isend, status, "1");
        }
        refreshDb();
    }

    //-----------------------------查询 增加 修改 删除 审核 退审 打印 补领  --------------//

    public void doQuery() {
        refreshDb();
    }

    /**
     * Opens the edit dialog in add mode; the list reload runs once the dialog's constructor has
     * returned.
     */
    public void doAdd() {
        XMLData addStatus = new XMLData();
        addStatus.put("opstatus", "add");
        new UI_BillReceiveBook_Edit(Global.mainFrame, this, addStatus);
        refreshDb();
    }

    /**
     * Exactly one checked row is required. The chr_id is read from the current row, not from the
     * checked list, and is passed with opstatus "modify" to the edit dialog. Zero or several
     * checked rows give a warning, and the list is reloaded in every case.
     */
    public void doModify() {
        if (lTable.getSelectedDataByCheckBox().size() == 1) {
            String chr_id = new String();
            XMLData controlStatus = new XMLData();
            chr_id = lTable.getCurrentRow().get("chr_id").toString();
            controlStatus.put("chr_id", chr_id);
            controlStatus.put("opstatus", "modify");
            new UI_BillReceiveBook_Edit(Global.mainFrame, this, controlStatus);
        } else if (lTable.getSelectedDataByCheckBox().size() > 1) {
            MessageBox msg = new MessageBox("一次只能修改一条记录！", 2, 1);
            msg.setVisible(true);
        } else {
            MessageBox msg = new MessageBox("请选择所要修改的记录！", 2, 1);
            msg.setVisible(true);
        }
        refreshDb();
    }

    /**
     * Deletes exactly one checked row after confirmation. It uses that checked row's chr_id and
     * asks the service to update it with the "delete" operation. Cancelling returns from inside
     * the try, which skips the final reload; a service failure shows an error and still reloads.
     */
    public void doDelete() {
        try {
            if (lTable.getSelectedDataByCheckBox().size() == 1) {
                XMLData xmlTmp = (XMLData) lTable.getSelectedDataByCheckBox().get(0);
                MessageBox msg = new MessageBox("您确定要删除该领购证信息吗！", 2, 3);
                msg.show();
                // A result other than 1 from the confirmation dialog counts as a cancel.
                if (msg.result != 1) {
                    return;
                } else {
                    beanBillRecBook.updateReceiveBook(xmlTmp.get("chr_id").toString(), "delete");
                    new MessageBox("恭喜您,您选择的领购证信息删除成功！", 3, 1).show();
                }
            } else {
                new MessageBox("对不起,请选择一条领购证进行删除！", 2, 1).show();
            }
        } catch (Exception err) {
            System.out.println("领购证删除:" + err.toString());
            new MessageBox("领购证删除失败!", 3, 1).show();
        }
        refreshDb();
    }


    /**
     * Sends all checked rows to the service audit together with this module's ID and fixed
     * operation and table labels; the number of checked rows is not checked here. Cancelling or
     * any exception returns without the final reload. On success the list is reloaded inside the
     * try and again after it.
     */
    public void doAudit() {
        try {
            MessageBox msgfirst = new MessageBox("确实需要审核领购证信息吗！", 2, 3);
            msgfirst.show();
            if (msgfirst.result != 1) {
                return;
            }

            List lstData = lTable.getSelectedDataByCheckBox();
            beanBillRecBook.audit(lstData, this.getModuleID(), "INPUT", "审核", "UNTAX_BILLRECEIVEBOOK", "UNTAX_BILLRECEIVEBOOK");
            MessageBox msg = new MessageBox("审核通过！", 2, 1);
            msg.setVisible(true);
            refreshDb();
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        refreshDb();
    }

    /**
     * Reports loss for a single checked row, using the current row's chr_id, after confirmation. A
     * cancel or an exception returns before the reload; an exception is only printed.
     */
    public void doReortLoss() {
        try {
            if (lTable.getSelectedDataByCheckBox().size() == 1) {
                MessageBox msgfirst = new MessageBox("确实需要挂失该领购证信息吗！", 2, 3);
                msgfirst.show();
                if (msgfirst.result != 1) {
                    return;
                }
                String chr_id = new String();
                chr_id = lTable.getCurrentRow().get("chr_id").toString();
                beanBillRecBook.reportLossBook(chr_id);
                MessageBox msg = new MessageBox("该领购证已被挂失！", 2, 1);
                msg.setVisible(true);
            } else {
                MessageBox msg = new MessageBox("请选择一条记录！", 2, 1);
                msg.setVisible(true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        refreshDb();
    }

    /**
     * Moves a single book back out of loss state through the service's findLossBook, using the
     * current row's chr_id. Unlike the other actions, an exception is shown to the user and the
     * list is still reloaded; only a cancel skips the reload.
     */
    public void doSoluteLoss() {
        try {
            if (lTable.getSelectedDataByCheckBox().size() == 1) {
                MessageBox msgfirst = new MessageBox("确实需要解挂该领购证吗！", 2, 3);
                msgfirst.show();
                if (msgfirst.result != 1) {
                    return;
                }
                String chr_id = new String();
                chr_id = lTable.getCurrentRow().get("chr_id").toString();
                beanBillRecBook.findLossBook(chr_id);
                MessageBox msg = new MessageBox("该领购证已进入解挂状态！", 2, 1);
                msg.setVisible(true);
            } else {
                MessageBox msg = new MessageBox("请选择一条记录！", 2, 1);
                msg.setVisible(true);
            }
        } catch (Exception e1) {
            new MessageBox(e1.getMessage(), 1, 1).show();
        }
        refreshDb();
    }

    /**
     * Renewal for one checked row. The book's full record is fetched with getSingleData and only
     * its first element is used; the record is then tagged with chr_id and opstatus "renew". The
     * renew dialog opens only when getFrozeRenewData finds no rows for the record's book_id and
     * en_id; otherwise a refusal is shown. An exception, including one from an empty getSingleData
     * result, is printed and skips the reload.
     */
    public void doRenew() {
        try {
            if (lTable.getSelectedDataByCheckBox().size() == 1) {
                String chr_id = new String();
                chr_id = lTable.getCurrentRow().get("chr_id").toString();
                XMLData controlStatus = (XMLData) beanBillRecBook.getSingleData(chr_id).get(0);
                chr_id = lTable.getCurrentRow().get("chr_id").toString();
                controlStatus.put("chr_id", chr_id);
                controlStatus.put("opstatus", "renew");
                List lstDb = beanBillRecBook.getFrozeRenewData((String) controlStatus.get("book_id"), (String) controlStatus.get("en_id"));
                if (lstDb == null || lstDb.size() <= 0) {
                    new UI_BillReceiveBook_Renew(Global.mainFrame, this, controlStatus);
                } else {
                    new MessageBox("该单位已有正常使用的领购证，不符合补办的条件！", 2, 1).show();
                }

            } else if (lTable.getSelectedDataByCheckBox().size() > 1) {
                MessageBox msg = new MessageBox("一次只能修改一条记录！", 2, 1);
                msg.setVisible(true);
            } else {
                MessageBox msg = new MessageBox("请选择所要修改的记录！", 2, 1);
                msg.setVisible(true);
            }
            refreshDb();
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
    }

    /**
     * Takes back one book through erasePrintBook after confirmation; a cancel or exception skips
     * the reload.
     */
    public void doEerasePrint() {
        try {
            if (lTable.getSelectedDataByCheckBox().size() == 1) {
                MessageBox msgfirst = new MessageBox("确实需要收回该领购证吗！", 2, 3);
                msgfirst.show();
                if (msgfirst.result != 1) {
                    return;
                }
                String chr_id = new String();
                chr_id = lTable.getCurrentRow().get("chr_id").toString();
                beanBillRecBook.erasePrintBook(chr_id);
                MessageBox msg = new MessageBox("该领购证已被收回，不再使用。", 2, 1);
                msg.setVisible(true);
            } else {
                MessageBox msg = new MessageBox("请选择一条记录", 2, 1);
                msg.setVisible(true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        refreshDb();
    }

    /**
     * Revokes the audit of every checked row in one service call; with none checked it warns and
     * returns without reloading. Any failure shows a fixed message and still reloads.
     */
    public void doUnaudit() {
        try {
            if (lTable.getSelectedDataByCheckBox().size() == 0) {
                MessageBox msg = new MessageBox("请选中需要撤销的记录", 2, 1);
                msg.setVisible(true);
                return;
            }
            MessageBox msgfirst = new MessageBox("确实需要撤销该领购证吗！", 2, 3);
            msgfirst.show();
            if (msgfirst.result != 1) {
                return;
            }
            List lstdata = lTable.getSelectedDataByCheckBox();
            beanBillRecBook.unauditBook(lstdata);
            MessageBox msg = new MessageBox("撤销审核成功！", 2, 1);
            msg.setVisible(true);
        } catch (Exception e1) {
            e1.printStackTrace();
            MessageBox msg = new MessageBox("撤销审核失败，请检查该领购证是否已经打印！", 1, 1);
            msg.setVisible(true);
        }
        refreshDb();
    }

    /**
     * With exactly one checked row, the print setup dialog gets that row's chr_id and status
     * "default"; with any other count it gets "nodefault" and no ID. The list is not reloaded
     * afterwards.
     */
    public void doPrintSetup() {
        XMLData controlStatus = new XMLData();
        if (lTable.getSelectedDataByCheckBox().size() == 1) {
            String chr_id = lTable.getCurrentRow().get("chr_id").toString();
            controlStatus.put("chr_id", chr_id);
            controlStatus.put("status", "default");
        } else {
            controlStatus.put("status", "nodefault");
        }
        new UI_PrintSetup_Edit(Global.mainFrame, this, controlStatus);
    }

    /*
     * 返回查询面板查询条件
     */
    public XMLData getQueryCondtion() {
        XMLData queryCondtion = new XMLData();
        String isend = (String) ((FComboBox) qTable.getSubControl("isend")).getValue();
        String status = (String) ((FComboBox) qTable.getSubControl("status")).getValue();
        String en_id = null;
        if (((FTreeAssistInput) qTable.getSubControl("en_id")).getValue() != null) {
            XMLData iendata = ((FTreeAssistInput) qTable.getSubControl("en_id")).getSelectedData();
            en_id = (String) iendata.get("chr_id");
        }
        queryCondtion.put("en_id", en_id);
        queryCondtion.put("isend", isend);
        queryCondtion.put("status", status);
        queryCondtion.put("en_id", en_id);
        // Paging values are sent as strings, for example pageIndex 2 and pageRows 20 become "2"
        // and "20".
        queryCondtion.put("pageIndex", String.valueOf(pageIndex));
        queryCondtion.put("pageRows", String.valueOf(pageRows));
        return queryCondtion;
    }

    /*
     * 设置按钮可见不可见
     */
    public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn, String sBtnCode, boolean isShow) throws Exception {
        String buttonId = this.beanBillRecBook.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
        if (buttonId == null) {
            System.out.println(sBtnCode);
            return;
        } else {
            FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
            if (setButton == null) {
                System.out.println(sBtnCode);
                return;
            } else {
                setButton.setVisible(isShow);
            }
        }
    }

    /*
     * 控制按钮
     */
    public void toolBarChange(String isend, String status, String renew) throws Exception {
        if (isend.equals("2") || status.equals("3")) {
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, true);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPORTLOSS, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_FINDREPORT, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_RENEW, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUSTPOS, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINTSETUP, true);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
            setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_IENPRINT, false);
        }
        // For isend "0": status "0" enables editing and auditing, while status "1" reduces the bar
        // to search and print setup.
        if (isend.equals("0")) {
            if (status.equals("0")) {
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPORTLOSS, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_FINDREPORT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_RENEW, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUSTPOS, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINTSETUP, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_IENPRINT, true);
            }
            if (status.equals("1")) {
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPORTLOSS, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_FINDREPORT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_RENEW, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUSTPOS, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINTSETUP, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_IENPRINT, false);
            }
        }
        // For isend "1": status "0" enables the loss, revoke-audit, take-back and print buttons,
        // and status "1" enables undoing a loss and renewal.
        if (isend.equals("1")) {
            if (status.equals("0")) {
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPORTLOSS, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_FINDREPORT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_RENEW, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUSTPOS, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINTSETUP, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_IENPRINT, true);
            } else if (status.equals("1")) {
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPORTLOSS, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_FINDREPORT, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_RENEW, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUSTPOS, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINTSETUP, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_IENPRINT, true);
            }
            // isend "1" with status "2" leaves only search and print setup visible, the same as
            // the first block.
            if (status.equals("2")) {
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPORTLOSS, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_FINDREPORT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_RENEW, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUSTPOS, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINTSETUP, true);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_IENPRINT, false);
            }
        }
    }
}
