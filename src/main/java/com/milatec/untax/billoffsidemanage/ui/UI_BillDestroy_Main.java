/*
 * Runs a paged master-detail screen for bill destroy records. initize lays out controls from an
 * XML layout, fetches the IBS_BillDestroy service from a Spring bean factory, and wires the pager,
 * status combo and mouse listeners back to this panel. The pager calls jump and a status change
 * calls valueChanged; both funnel into setTableData, which queries one page and resets the pager's
 * total. A single click loads the current main row's details into the lower table, and setTask
 * turns per-status counts from the service into the task label's text.
 */
package com.milatec.untax.billoffsidemanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillDestroy;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 发票表退及损毁
 *
 */
public class UI_BillDestroy_Main extends FModulePanel implements Rollable {
    private static final long serialVersionUID = 1L;
    /**
     * These three ids are filled by initize from the view config under the billdestroy key. They
     * are static, so every instance of the screen shares the values loaded last.
     */
    private static String UNTAX_BILLPLANL_SEACH_ID; //查询框ID。
    private static String UNTAX_BILLPLANL_TABLE_ID; //主体列表框ID。
    private static String UNTAX_BILLPLANLIST_TABLE_ID; //细目列表框ID。

    public FQueryPanel qTable; //查询框。
    public FListPanel lTable; //主体列表框。
    public FListPanel mxTable; //细目列表框。
    public IBS_BillDestroy BillDestroyBean; //发票表退及损毁ibs。

    /**
     * Starts at 1. valueChanged resets it to 1, and jump overwrites it with the page the pager
     * asks for.
     */
    public int pageIndex = 1; //分页控件页索引，用于ibs查询中指定返回数据区间的起始值。
    public FPageRoller pageRoller; //停泊在界面上的分页控件。
    /**
     * Starts at 0, but initize replaces it with the pager's own page size, and jump keeps it in
     * step afterwards.
     */
    public int pageRows = 0; //分页控件页记录数，用于ibs返回数据时指定最多的返回记录。

    public FTimeChooser time_BgnDate;
    public FTimeChooser time_EndDate;
	public FTreeAssistInput en_id;
	public FComboBox audited_type;

    private FLabel task; //勾稽任务提示信息面板。

    /**
     * Holds the display titles of every status except the first, each with ": " appended, so it is
     * one element shorter than all_status. setTask builds its own local copies rather than reading
     * these fields.
     */
    private String[] status_name;
	/**
	 * Holds every status code of the module in the order findModuleStatus returns them. Element 0
	 * becomes the combo's initial value.
	 */
	private String[] all_status;
	/**
	 * Read from the module parameter of the same name and put unchanged into every query condition
	 * as mainsql.
	 */
	private String mainsql = "";//动态添加查询条件
	public String selecttreesql ="";

    //界面初始化。
    public void initize() {
        // Any failure during setup, including an empty status list, is caught below. The user then
        // sees a message box, and the layout panel is never added to this screen.
        try {
            //界面初始化，界面排版配置在BillDestroy_Main.xml文件中。
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/billoffsidemanage/xml/BillDestroy_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");

            //获取ibs。
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillDestroy_Conf.xml");
            BillDestroyBean = (IBS_BillDestroy) factoryBean.getBean("UnTax.BillDestroy_Service");
            mainsql = getParameter("mainsql");//动态添加查询条件
            selecttreesql = getParameter("selectsql");//动态添加查询条件
            UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("billdestroy","search_id");
            UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("billdestroy","table_id");
            UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject("billdestroy","tableList_id");

            //设置查询框。
            qTable = new FQueryPanel();
            qTable.create(UNTAX_BILLPLANL_SEACH_ID);
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            // A missing or empty status list aborts setup, because later code needs all_status[0]
            // and sizes status_name as size - 1.
            List statusModule = findModuleStatus();
            if (statusModule == null || statusModule.size() == 0) {
                throw new Exception("获取当前功能界面状态失败！");
            }

            all_status = new String[statusModule.size()];
            status_name = new String[statusModule.size() - 1];

            // Index i of status_name holds the title of status i + 1. With three statuses,
            // all_status gets codes 0 to 2, and status_name gets the titles of statuses 1 and 2.
            for (int i = 0; i < statusModule.size(); i++) {
                all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
                        .toString();

                if (i > 0) {
                    status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
                            "display_title").toString() + ": ";
                }
            }

            //设置主体列表框。
            lTable = new FListPanel();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID);
            // mouseClicked reads this id back through reflection when the main list is clicked.
            lTable.setId("up_table");
            panelOutTable = (FPanel) panel.getSubControl("up");
            panelOutTable.add(lTable);

            //设置细目列表框。
            mxTable = new FListPanel();
            mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
            panelOutTable = (FPanel) panel.getSubControl("down");
            panelOutTable.add(mxTable);
            List list1 = UITools.getControlByType(this, "button");
            // Every button found on this panel gets a RefMouseAdapter bound to this object. The
            // null check in the loop condition tolerates getControlByType returning null.
            for (int i = 0; (list1 != null) && i < list1.size(); i++) {
                ((FButton) list1.get(i)).addMouseListener(new RefMouseAdapter(
                        this));
            }
     		audited_type = (FComboBox) panel.getSubControl("audited_type");
     		setStatusCbx(audited_type); // 设置状态显示
     		audited_type.addValueChangeListener(new RefValueChange(this));
     		// Starts on the first status code, which is the one setTask leaves out of the task
     		// bar.
     		audited_type.setValue(all_status[0]);
            
            time_BgnDate = (FTimeChooser) panel.getSubControl("bgndate");
            // Both dates default to the current time from DateTimeUtils, so the begin and end
            // bounds start out equal.
            time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
            time_EndDate = (FTimeChooser) panel.getSubControl("enddate");
            time_EndDate.setValue(DateTimeUtils.getNowStrTime());
            en_id = (FTreeAssistInput) panel.getSubControl("en_id");

            task = (FLabel) panel.getSubControl("task");
            task.setForeground(new Color(255, 100, 1));

            //界面分页。
            pageRoller = (FPageRoller) panel.getSubControl("page_detail");
            // The page size comes from the pager control. setRollable makes the pager call jump
            // when the user navigates.
            pageRows = pageRoller.getPageRows();
            pageRoller.setRollable(this);

            // Clicks on the main list reach mouseClicked, which loads that row's details.
            lTable.addMouseListener(new RefMouseAdapter(this));

            add(panel);
            createToolBar();
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            setVisible(true);
        } catch (Exception err) {
            err.printStackTrace();
            new MessageBox("初始化失败：" + err.getMessage(), 1, 1).show();
        }
    }

    /**
     * 实现Rollable接口方法，在用户点击分页控件相关按钮的时候
     * 系统会调用setTableData方法重新查询数据并更新界面。
     */
    public int jump(int pageIndex, int pageRows) {
        // Returns the total row count from setTableData, or 0 if it throws. The page index and
        // size are stored first, so later status changes reuse this page size.
        int ret = 0;

        try {
            this.pageIndex = pageIndex;
            this.pageRows = pageRows;
            ret = setTableData(pageIndex, pageRows);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 实现ComboBox值改变监听器接口方法，
     * 当状态改变时系统会重新查询并更新数据。
     */
	public void valueChanged(ValueChangeEvent e) {
		// A new status starts again at page 1 but keeps the current page size, since the old page
		// number need not exist in the new result.
		pageIndex = 1;
		setTableData(pageIndex, pageRows);
	}    

    /**
     * 根据查询条件和分页参数设置主体列表框数据。
     * @param pageIndex 分页页索引值。
     * @param pageRows 分页记录数。
     */
    public int setTableData(int pageIndex, int pageRows) {
        // Both tables are cleared first. Details from an earlier selection therefore never sit
        // beside a new page of main rows, and a failed query leaves both tables empty.
        int retCount = 0;
        mxTable.removeData();
        lTable.removeData();

        try {
            XMLData xmlCondition = new XMLData();

            //设置包括分页参数在内的各种查询参数。
            xmlCondition.put("pageIndex", String.valueOf(pageIndex));
            xmlCondition.put("pageRows", String.valueOf(pageRows));
            xmlCondition.put("ModuleID", getModuleID());
            xmlCondition.put("Status", audited_type.getValue());
            xmlCondition.put("bgndate", time_BgnDate.getValue());
            xmlCondition.put("enddate", time_EndDate.getValue());
            xmlCondition.put("en_id", en_id.getValue()); 
            xmlCondition.put("mainsql", mainsql);//动态添加查询条件

            //查询数据。
            List temList = BillDestroyBean.findDataByName(xmlCondition);
            // Element 1 of the service's list is this page's rows, and element 0, parsed below, is
            // the total match count. A shorter list makes get throw, and control lands in the
            // catch.
            List result = (List) temList.get(1);

            //retCount是满足查询条件的所有记录数（而不是参数化的查询结果集的记录数）。
            retCount = Integer.parseInt(temList.get(0).toString());

            // An empty page forces the count to 0, so the pager shows no pages even when element 0
            // reported more. For example, a count of 45 with page 4 of 20-row pages returns
            // nothing, and the pager is set to 0.
            if ((result == null) || (result.size() < 1)) {
                lTable.removeData();
                retCount = 0;
            }

            //设置主体列表框数据。
            lTable.setData(result);

            //设置分页控件的分页记录总数参数，用于更新自己。
            pageRoller.setTotalRows(retCount);
        } catch (Exception err) {
            // After a failure the count stays 0, unless element 0 was parsed before the error; in
            // that case the parsed value is returned to the pager.
            err.printStackTrace();
            new MessageBox("查询数据失败：" + err.getMessage(), 1, 1).show();
        }

        return retCount;
    }

    /**
     * 实现MouseListener接口方法，当用户点击主体列表框的时候
     * 系统会在细目列表框列示相应的明细数据。
     *
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";

        try {
            // Reflection requires the event source to have a public no-argument getId. Without
            // one, the exception is logged and nothing else happens.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);

            // The branch does not look at id, so any single click handled here loads the details
            // of the main list's current row by its chr_id. Double clicks change nothing.
            if (e.getClickCount() == 1) {
                //单击主体列表框
                XMLData retData = (XMLData) lTable.getCurrentRow();
                mxTable.setData(BillDestroyBean.findDataListByName(
                        retData.get("chr_id").toString()));
            }
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
        }
    }

    /**
     * 刷新工作界面右上方显示的勾稽任务提示栏。
     */
    public void setTask() {
        //获取文档状态信息，用于显示界面右上方的勾稽任务提示栏。用户可以通过界面右上方的勾稽任务直观了解待办的业务情况。
        List statusModule = findModuleStatus();
        // These locals shadow the fields of the same names. They are rebuilt from a fresh
        // findModuleStatus call, so the bar follows the current status list.
        String[] all_status = new String[statusModule.size()];
        String[] status_name = new String[statusModule.size() - 1];

        for (int i = 0; i < statusModule.size(); i++) {
            all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
                    .toString();

            if (i > 0) {
                status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
                        "display_title").toString() + ": ";
            }
        }

        StringBuffer sb = new StringBuffer();

        try {
            XMLData data = BillDestroyBean.getTask(getModuleID());

            //界面右上方的勾稽任务提示栏的刷新。
            for (int i = 0; i < status_name.length; i++) {
                // status_name[i] pairs with all_status[i + 1], so the first status is skipped.
                // With codes A, B, C and task data {B=5}, the bar shows B's title with 5条 and C's
                // title with 0条.
                sb.append(status_name[i]);

                // A status with no entry in the task data is shown with a count of 0.
                if (data.get(all_status[i + 1]) != null) {
                    sb.append(data.get(all_status[i + 1]).toString() + "条    ");
                } else {
                    sb.append("0条    ");
                }
            }
        } catch (Exception e) {
            // If getTask fails, the text built so far is still set on the label below, and it may
            // be empty.
            e.printStackTrace();
        }

        task.setTitle(sb.toString());
    }
}
