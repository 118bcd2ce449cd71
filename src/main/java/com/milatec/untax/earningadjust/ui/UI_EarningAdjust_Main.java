/*
 * Drives the main earning-adjustment screen, which has a query panel, an upper list of adjustment
 * records, a lower detail list, a page roller and a task line with a count for each status.
 * initize builds the controls, gets the service bean from its own Spring config, reads the
 * module's status list and attaches the listeners. After that, a change in the status combo box or
 * a page move through jump reloads the upper list by way of setTableData. A click on the upper
 * list fills the lower list. The fields status, pageIndex and pageRows are shared by these
 * handlers and form the query state for every reload.
 */
package com.milatec.untax.earningadjust.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.earningadjust.ibs.IBS_EarningAdjust;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_EarningAdjust_Main extends UI_CollectionFrame implements
        Rollable {
    /**
     * These IDs are static but are only assigned inside initize, so building any instance sets
     * them again for all instances.
     */
    private static String UNTAX_BILLPLANL_TABLE_ID;
    private static String UNTAX_BILLPLANL_SEACH_ID;

    private static String UNTAX_BILLPLANLIST_TABLE_ID;

    public FQueryPanel qTable;
    public FListPanel lTable;
    public FListPanel mxTable;//列表明细数据列表

    /**
     * Stays null until initize reaches the bean lookup; a handler that runs earlier fails inside
     * its own catch.
     */
    public IBS_EarningAdjust earningadjustBean;

    //列表查询条件
    public int pageIndex = 1;//分页
    public FPageRoller pageRoller;
    public int pageRows = 20;

    public String date1 = "";//月份
    public String date2 = "";
    public String en = "";
    public String audit = "";

    private FLabel task;
    private String[] status_name;
    private String[] all_status;
    public String status;//查询的状体

    public String moduleID;

    public FBaseTableColumn colTemp;
    public String columnId;
    public String columnTitle;
    public int columnWidth;

    boolean blflag = false;

    /**
     * Counts calls to setTableData, starting at 1; jump only loads data once iTimes is above 1,
     * that is, after setTableData has run at least once.
     */
    public int iTimes = 1;

    //编辑调整单的窗口
    public String XMLEditPath = "com/milatec/untax/bankdataadmin/xml/FactAcceptDataAdmin_Edit.xml";


    public void initize() {
        try {
            ///////////////////////////// 创建 组件 ////////////////////////////////////////////////
            UIControlFactory control = new UIControlFactory("com/milatec/untax/earningadjust/xml/EarningAdjust_Main.xml");

            FPanel fpan = (FPanel) control.createControlById("panel_main");

            //新的参数数据
            BeanFactory factory = BeanFactoryUtil
                    .getSpringBeanFactory("com/milatec/untax/earningadjust/conf/EarningAdjust_conf.xml");
            earningadjustBean = (IBS_EarningAdjust) factory
                    .getBean("UnTax.EarningAdjust_Service");

            UNTAX_BILLPLANL_TABLE_ID = "400003004007";
            UNTAX_BILLPLANL_SEACH_ID = "400003004005";
            UNTAX_BILLPLANLIST_TABLE_ID = "400003004008";

            //创建查询表
            qTable = new FQueryPanel();
            qTable.create(UNTAX_BILLPLANL_SEACH_ID);
            FPanel pan = (FPanel) fpan.getSubControl("qTable");
            pan.add(qTable);

            List statuslist = findModuleStatus();
            // A null or empty status list aborts the build; the catch at the end only prints the
            // error, so the panel is never added or shown.
            if (statuslist == null || statuslist.size() == 0)
                throw new Exception("获取当前功能界面状态失败！");
            all_status = new String[statuslist.size()];
            // The first entry supplies only a code, so status_name is one shorter than all_status
            // and status_name[k] belongs to all_status[k + 1]; for example, 3 entries give 3 codes
            // and 2 titles.
            status_name = new String[statuslist.size() - 1];
            for (int i = 0; i < statuslist.size(); i++) {
                all_status[i] = ((XMLData) statuslist.get(i)).get("status_code").toString();
                if (i > 0)
                    status_name[i - 1] = ((XMLData) statuslist.get(i)).get("display_title").toString() + ": ";
            }
            // The default status is the second entry's code; with a single entry this index
            // throws, and the build stops in the catch below.
            status = all_status[1];

            //创建列表
            lTable = new FListPanel();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID);
            lTable.setId("up_table");

            pan = (FPanel) fpan.getSubControl("up");
            pan.add(lTable);

            mxTable = new FListPanel();
            mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
            pan = (FPanel) fpan.getSubControl("down");
            pan.add(mxTable);

            //分页初始化
            pageRoller = (FPageRoller) fpan.getSubControl("page_detail");
            // The roller's page size replaces the default of 20.
            pageRows = pageRoller.getPageRows();
            pageRoller.setRollable(this);

            //任务提醒初始化
            task = (FLabel) fpan.getSubControl("task");
            task.setForeground(new Color(255, 100, 1));
            // The task line is only filled when Util.getTaskParm() returns "1".
            if (Util.getTaskParm().equals("1"))
                setTask();

            //设置下拉框选项
            FComboBox fc_status = (FComboBox) qTable
                    .getSubControl("flowstatus");
            setStatusCbx(fc_status);
            fc_status.addValueChangeListener(new RefValueChange(this));
            fc_status.setValue(status);

            // Every button under this panel gets a mouse listener built on this panel, but
            // mouseClicked returns early for any source whose id is not "up_table".
            List list1 = UITools.getControlByType(this, "button");
            for (int ii = 0; list1 != null && ii < list1.size(); ii++) {
                System.out.println(ii + " " + list1.get(ii).toString());
                ((FButton) list1.get(ii)).addMouseListener(new RefMouseAdapter(
                        this));
            }
            lTable.addMouseListener(new RefMouseAdapter(this));

            // Later service calls call getModuleID() again instead of reading this field.
            moduleID = this.getModuleID();

            add(fpan);
            createToolBar();
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            setVisible(true);
        } catch (Exception err) {
            // A failure is only printed, so fields set after the failing step stay null and the
            // panel may be missing its toolbar and stay hidden.
            System.out.println("err : " + err.toString());
        }
    }

    //发生跳转事件，更新下列表

    public int jump(int pageIndex, int pageSize) {
        // Stays 0 when the load is skipped or fails.
        int i = 0;
        try {
            this.pageIndex = pageIndex;
            this.pageRows = pageSize;

            if (iTimes > 1)
                i = setTableData(pageIndex, pageSize);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return i;

    }

    //设置列表一览数据
    public int setTableData(int pageIndex, int pageRows) {

        // Incremented first, so later jump calls are allowed to load even if this query fails.
        iTimes = iTimes + 1;
        int totalrows = 0;
        // Both lists are cleared before the query, so after a failure they stay empty.
        mxTable.removeData();
        lTable.removeData();

        try {
            //得到查询项条件数据
            XMLData xmlQuery = qTable.getData();
            //设置表1的一览数据
            String time_bgn = ((FTimeChooser) qTable.getSubControl("bgndate"))
                    .getValue() == null ? ""
                    : ((FTimeChooser) qTable.getSubControl("bgndate"))
                    .getValue().toString();
            String time_end = ((FTimeChooser) qTable.getSubControl("enddate"))
                    .getValue() == null ? ""
                    : ((FTimeChooser) qTable.getSubControl("enddate"))
                    .getValue().toString();
            String incitemname = "";
            String payer = ((FTextField) qTable.getSubControl("payer"))
                    .getValue() == null ? "" : ((FTextField) qTable
                    .getSubControl("payer")).getValue().toString();

            // Asks for adjust type "0" filtered by the current status, and passes all_status
            // along.
            List temList = earningadjustBean.findDataByName(pageIndex,
                    pageRows, time_bgn, time_end, en, payer, xmlQuery,
                    this.getModuleID(), status, all_status, "0");
            // Element 1 holds the rows for the page and element 0 the total as text; for example,
            // a result of "45" and 20 rows shows those 20 rows and tells the roller there are 45
            // rows in all.
            List li = (List) temList.get(1);
            totalrows = Integer.parseInt(temList.get(0).toString());
            // An empty page forces the total to 0, whatever count came back in element 0.
            if (li == null || li.size() < 1) {
                lTable.removeData();
                mxTable.removeData();
                totalrows = 0;
            }

            //设置大表数据
            lTable.setData(li);

            pageRoller.setTotalRows(totalrows);
        } catch (Exception err) {
            // On an error the message is printed, and the returned total is whatever had been
            // parsed before the failure.
            System.out.println("查询并显示数据 : " + err.toString());
        }

        return totalrows;
    }

    public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            // The source's id is read by reflection, and a source with no public getId method ends
            // the handler silently.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            return;
        }
        try {

            if (!"up_table".equals(id))
                return;
            // Swing reports a double click as a count-1 click followed by a count-2 click, so the
            // detail rows load before the edit window opens in browse mode.
            if (e.getClickCount() == 1) {
                int row = lTable.getCurrentRowIndex();
                XMLData lsData = (XMLData) lTable.getDataByIndex(row);
                // Loads the detail rows for the selected record's chr_id, with adjust type
                // "update", into the lower list.
                mxTable.setData(earningadjustBean.findDataListByName(lsData.get("chr_id").toString(), "update"));

            } else if (e.getClickCount() == 2) {
                new UI_OldEarningAdjust_Edit(this, XMLEditPath, "browse");
            }
        } catch (Exception e1) {
        }

    }

    public void valueChanged(ValueChangeEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            // Unlike mouseClicked, a failed id lookup is logged through LogClient before the
            // handler returns.
            LogClient.error(e1.getMessage());
            return;
        }
        // Only the "flowstatus" combo box is handled. The new status is stored and the list is
        // reloaded under it from the first page.
        if (id.equalsIgnoreCase("flowstatus")) {//流程状态显示框改变
            status = (String) ((FComboBox) qTable.getSubControl("flowstatus"))
                    .getValue();
            pageIndex = 1;
            setTableData(pageIndex, pageRows);
        }
    }

    /**
     * Builds the task line from the titles and the per-status map; for example, titles "T1: " and
     * "T2: " with the map {code1: 3} give "T1: 3条    T2: 0条    ".
     */
    public void setTask() {
        try {
            StringBuffer sb = new StringBuffer();
            XMLData data = earningadjustBean.getTask(this.getModuleID());
            for (int k = 0; k < status_name.length; k++) {
                sb.append(status_name[k]);
                // A status missing from the map is shown as 0.
                if (data.get(all_status[k + 1]) != null) {
                    sb.append(data.get(all_status[k + 1]).toString());
                    sb.append("条    ");
                } else {
                    sb.append("0");
                    sb.append("条    ");
                }
            }
            task.setTitle(sb.toString());
        } catch (Exception e) {
            // On failure the stack trace is printed and the task line keeps its previous text.
            e.printStackTrace();
        }
    }

}
