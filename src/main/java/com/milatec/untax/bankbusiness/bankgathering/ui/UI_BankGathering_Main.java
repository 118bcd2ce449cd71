/*
 * Builds and drives a bank-gathering browse window: a query panel, a status combo box, a paged
 * master list and a detail list, all filled through the IBS_BankGathering service bean. initize
 * lays out the controls from XML, runs a first query and shows the toolbar. refreshDb gathers the
 * query fields, paging state, module ID, status and gatherflag into one XMLData and fills the
 * master list; the page roller (jump), the status combo (valueChanged) and the search button
 * (mouseClicked) all funnel into it. Clicking a master row loads its details, and double-clicks
 * open UI_BankGathering_Edit in browse mode. The page fields, iTimes and gatherflag are shared
 * state read on every query.
 */
package com.milatec.untax.bankbusiness.bankgathering.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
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
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.bankgathering.ibs.IBS_BankGathering;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BankGathering_Main extends UI_CollectionFrame implements Rollable {
	private static final long serialVersionUID = -2319706623606307719L;
	/**
	 * Fixed at "1" and sent on every query as the receivetype condition.
	 */
	private String ReceiveType = "1";// 收款种类
    private FQueryPanel qTable;
    public FListPanel lTable;
    private FListPanel dTable;
    private FTimeChooser time_BgnDate, time_EndDate;
    private FTextField txt_BgnBillNo, txt_EndBillNo;
    private IBS_BankGathering beanBankGathering;
    public FComboBox cbxStatus;
    /**
     * Counts refreshDb calls from 1; jump queries only once this exceeds 1, so roller callbacks
     * before the first refreshDb in initize send no query.
     */
    public int iTimes = 1;
    public int iPageIndex = 0;
    public FPageRoller fprRoller;
    /**
     * Only a starting value; initize replaces it with the roller's own page size.
     */
    public int iPageRows = 2;
    private FLabel lblTask;
    /**
     * Shared by every path that opens the edit window, so all edit views load the same layout.
     */
    private String XMLEditPath = "com/milatec/untax/bankbusiness/bankgathering/xml/BankGathering_Edit.xml";

    /**
     * Default "1", replaced in initize by a non-empty gatherflag parameter and passed unchanged
     * into every query.
     */
    public String gatherflag = "1";

    private static final String BUTTON_INCOME = "400003105002";
    private static final String BUTTON_ERASE = "400003105003";
    private static final String BUTTON_SHISHOU = "400003105004";

    /**
     * When the isDirect parameter is "1", only the edit window opens in "paytobank" mode and the
     * method returns at once, so the service bean, tables and roller stay null. Any exception is
     * printed and the window is left built only as far as it got.
     */
    public void initize() {

        try {

            if (this.getParameter("isDirect") != null
                    && this.getParameter("isDirect").equals("1")) {

                new UI_BankGathering_Edit(this,
                        XMLEditPath, "paytobank");

                return;
            }

            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/bankbusiness/bankgathering/xml/BankGathering_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            BeanFactory beanfactory = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/bankbusiness/bankgathering/conf/BankGathering_conf.xml");
            // Must be set before refreshDb and setButtonVisable run below, since both call it.
            beanBankGathering = (IBS_BankGathering) beanfactory
                    .getBean("UnTax.BankGathering_Service");

            // 读取 gatherflag 参数
            if (this.getParameter("gatherflag") != null
						&& !this.getParameter("gatherflag").equals("")) {
				gatherflag = this.getParameter("gatherflag").toString();
			}

            fprRoller = (FPageRoller) panel.getSubControl("page_detail");
            iPageRows = fprRoller.getPageRows();
            // Registers this window as the roller's Rollable, so page changes come back through
            // jump.
            fprRoller.setRollable(this);
            lblTask = (FLabel) panel.getSubControl("task");
            lblTask.setForeground(new Color(255, 100, 1));
            // 查询条件
            qTable = new FQueryPanel();
            qTable.create(ConfigUtil.getStrViewObject("BankGathering",
                    "main_search"));
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
            // Each item is code#label joined by "+"; the codes 0, 1, 2 and 4 are the values
            // refreshDb sends as StatusValue and valueChanged branches on.
            cbxStatus
                    .setRefModel("0#应收"
                            + "+"
                            + "1#支票登记"
                            + "+"
                            + "2#实收"
                            + "+"
                            + "4#已确认");

            cbxStatus.addValueChangeListener(new RefValueChange(this));

            // 主表
            lTable = new FListPanel();
            lTable
                    .create(ConfigUtil
                            .getStrViewObject(
                                    "straightdeal",
                                    "main_top"));
            lTable.setId("mainTable");
            panelOutTable = (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);

            // 从表
            dTable = new FListPanel();
            dTable
                    .create(ConfigUtil
                            .getStrViewObject(
                                    "straightdeal",
                                    "main_bottom"));
            dTable.setId("listTable");
            panelOutTable = (FPanel) panel.getSubControl("dTable");
            panelOutTable.add(dTable);
            Control ctl1;
            Control ctl2;

            ctl1 = qTable.getSubControl("bgndate");
            ctl2 = qTable.getSubControl("enddate");
            // The runtime class name must equal FTimeChooser exactly; otherwise the date fields
            // stay null and refreshDb sends no date range. Both start at the current time.
            if (ctl1 != null
                    && ctl1.getClass().getName().equalsIgnoreCase(
                            "com.milatec.pf.control.FTimeChooser")
                    && ctl2 != null
                    && ctl2.getClass().getName().equalsIgnoreCase(
                            "com.milatec.pf.control.FTimeChooser")) {
                time_BgnDate = (FTimeChooser) ctl1;
                time_EndDate = (FTimeChooser) ctl2;
                time_BgnDate.setValue(DateTimeUtils
                        .getNowStrTime());
                time_EndDate.setValue(DateTimeUtils
                        .getNowStrTime());
            }
            ctl1 = qTable.getSubControl("bgnbillno");
            ctl2 = qTable.getSubControl("endbillno");
            // The same exact-class check for the bill-number fields; if it fails they stay null
            // and no bill range is sent.
            if (ctl1 != null
                    && ctl1.getClass().getName().equalsIgnoreCase(
                            "com.milatec.pf.control.FTextField")
                    && ctl2 != null
                    && ctl2.getClass().getName().equalsIgnoreCase(
                            "com.milatec.pf.control.FTextField")) {
                txt_BgnBillNo = (FTextField) ctl1;
                txt_EndBillNo = (FTextField) ctl2;
            }

            // First query; it raises iTimes to 2, which unlocks jump.
            refreshDb();

            lTable.addMouseListener(new RefMouseAdapter(this));

            dTable.addMouseListener(new RefMouseAdapter(this));

            add(panel);

            createToolBar();

            setSize(Toolkit.getDefaultToolkit().getScreenSize());//设为分辨率大小 
            setVisible(true);
            // The same button set valueChanged applies for status 0: income shown, the other two
            // hidden.
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_INCOME, true);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,   false);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_SHISHOU, false);
            
        } catch (Exception err) {
            System.out.println("err : " + err.toString());
        }
    }
    

    /**
     * Returns the total row count read from the first returned row's countnum value, or 0 when the
     * list is null or empty or the query fails. The cursor is reset in finally, so a failing query
     * still restores it.
     */
    public int refreshDb() {
        iTimes++;
        XMLData xmlQuery = qTable.getData();
        XMLData xmlWhere = new XMLData();
        // Copies every query-panel field first, so the keys put after it replace any panel field
        // of the same name.
        xmlWhere.putAll(xmlQuery);
        xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
        xmlWhere.put("pageRows", String.valueOf(iPageRows));
        xmlWhere.put("ModuleID", super.getModuleID());
        xmlWhere.put("StatusField", "payflag");
        xmlWhere.put("StatusValue", cbxStatus.getValue());
        // Only module "3120" adds lateflag=1.
        if(super.getModuleID().equals("3120"))
        	xmlWhere.put("lateflag", "1");

        List lstData;
        int iCount = 0;

        // 置鼠标为等待状态
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            if (time_BgnDate != null && time_EndDate != null) {
                xmlWhere
                        .put("bgndate", time_BgnDate.getValue()
                                .toString());
                xmlWhere.put("enddate", time_EndDate.getValue()
                        .toString());
            }

            if (txt_BgnBillNo != null && txt_EndBillNo != null) {
                String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
                String end_sno = txt_EndBillNo.getValue().toString().trim();
                // Both bounds are sent when either is non-blank; for example begin "100" with a
                // blank end sends bgnbillno "100" and endbillno "".
                if (!bgn_sno.equals("") || !end_sno.equals("")) {
                    xmlWhere.put("bgnbillno", bgn_sno);
                    xmlWhere.put("endbillno", end_sno);
                }
            }

            // 收款种类
            xmlWhere.put("receivetype", ReceiveType);

            // Clears the detail list on each query, so details from an earlier master row don't
            // stay shown beside a new result.
            dTable.removeData();
            xmlWhere.put("gatherflag", gatherflag);
            lstData = beanBankGathering.getCollectionList(xmlWhere);
            if (lstData != null && lstData.size() >= 1) {
                XMLData xmlTmp = (XMLData) lstData.get(0);
                // Throws if countnum is missing or not numeric; the catch below then prints it,
                // leaving the total row count at 0.
                iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
            }else{
            	lTable.removeData();
            	iCount=0;
			}
            lTable.setData(lstData);
            // Lets the roller work out the page count from the full total, not just the rows on
            // this page.
            fprRoller.setTotalRows(iCount);
 
            if (Util.getTaskParm().equals("1")) {
                setTask(xmlWhere);
            }
        } catch (BeansException e) {
            System.out.println("err : " + e.toString());
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        return iCount;
    }


    /**
     * Re-queries first, then sets the three toolbar buttons by status: 0 shows income only, 1
     * shows erase and the third button, 2 shows erase only, 4 hides all three. Any other value
     * leaves the buttons as they were.
     */
    public void valueChanged(ValueChangeEvent e) {
        refreshDb();
        if(cbxStatus.getValue().equals("0")){
        	setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_INCOME, true);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,   false);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_SHISHOU, false);
        }else if(cbxStatus.getValue().equals("1")){
        	setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_INCOME, false);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,   true);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_SHISHOU, true);
        }else if(cbxStatus.getValue().equals("2")){
        	setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_INCOME, false);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,   true);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_SHISHOU, false);
        }else if(cbxStatus.getValue().equals("4")){
        	setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_INCOME, false);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,   false);
            setButtonVisable(super.getModuleID(), this.getToolbarPanel(), BUTTON_SHISHOU, false);
        }
    }

    /**
     * The source's custom ID is read by reflection, so any component with a public getId() can
     * route here; if that call fails the error is logged and the click ignored.
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";// 标识触发事件的自定义ID
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("mainTable")) {// 主表事件
            // 鼠标单击主表
            if (e.getButton() == MouseEvent.BUTTON1
                    && e.getClickCount() == 1) {
                try {
                    showDetail();
                } catch (Exception e1) {
                    new MessageBox(e1.getMessage(), 2,
                            1).show();
                }
            }
            // 鼠标双击主表
            else if (e.getButton() == MouseEvent.BUTTON1
                    && e.getClickCount() == 2
                    && lTable.getCurrentRow() != null) {

                // Browse mode is opened only when a master row is selected.
                new UI_BankGathering_Edit(this,
                        XMLEditPath, "browse");
            }
        } else if (id.equalsIgnoreCase("listTable")) {
            // 鼠标右击从表
            if (e.getButton() == MouseEvent.BUTTON3
                    && e.getClickCount() == 1) {
                if (dTable.getCurrentRow() != null) {
                }
                return;
            }
            // 鼠标双击从表
            else if (e.getButton() == MouseEvent.BUTTON1
                    && e.getClickCount() == 2) {
            	// Unlike the master list, this double-click branch doesn't check for a current
            	// row.
            	new UI_BankGathering_Edit(this,
                        XMLEditPath, "browse");
            }
        } else if (id.equalsIgnoreCase("btn_search")) {
            refreshDb();
        }

    }

    /**
     * Loads the detail list for the selected master row by its chr_id; with no selection the
     * detail list is left as it is.
     */
    private void showDetail() {
        // 置鼠标为等待状态
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        List lstData;
        try {
            if (lTable.getCurrentRow() != null) {
                String main_id = lTable.getCurrentRow().get("chr_id").toString();
                lstData = beanBankGathering.getDetailList(main_id);
                dTable.setData(lstData);
            }
        } catch (BeansException e) {
            System.out.println("err : " + e.toString());
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Stores the requested page before querying, because refreshDb reads iPageIndex and iPageRows.
     * Returns the total row count, or -1 when no query ran (iTimes still 1) or an exception
     * escaped.
     */
    public int jump(int pageIndex, int pageRows) {
        int rtn = -1;
        try {
            iPageIndex = pageIndex;
            iPageRows = pageRows;
            if (iTimes > 1)
                rtn = refreshDb();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * The first entry of the module status list is skipped. Each later one adds "display_title:
     * count条" to the task label, with the count looked up in getTask's result by that status's
     * status_code, and "0条" when absent. For statuses A, B and C only B and C appear.
     */
    public void setTask(XMLData xmlCondition) {
        List statusModule = findModuleStatus();
        String[] all_status = new String[statusModule.size()];
        // One label slot fewer than there are statuses, because the first entry gets none.
        String[] status_name = new String[statusModule.size() - 1];
        for (int i = 0; i < statusModule.size(); i++) {
            all_status[i] = ((XMLData) statusModule.get(i)).get(
                    "status_code").toString();
            if (i > 0)
				status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
                        "display_title").toString()
                        + ": ";
        }

        StringBuffer sb = new StringBuffer();
        try {
            XMLData data = beanBankGathering.getTask(xmlCondition);
            for (int i = 0; i < status_name.length; i++) {
                sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null)
                    sb.append(data.get(all_status[i + 1]).toString() + "条"
                            + "    ");
				else
					sb.append("0条" + "    ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed getTask, so the label shows whatever text was built before the
        // error.
        lblTask.setTitle(sb.toString());
    }
    
    /**
     * Looks up the toolbar button's ID from its code and module ID through the service, then shows
     * or hides it. If either the ID or the button can't be found, a message is printed and nothing
     * changes.
     */
    public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,String sBtnCode,boolean isShow) {
        String buttonId = beanBankGathering.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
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
}
