/*
 * Builds and runs an income-regulation module screen: initize loads the layout from XML, gets the
 * service bean from a Spring bean factory, reads the module's workflow statuses and business
 * types, and builds the detail table. CreateList picks the table's columns from the chosen
 * business type, and setTableData fills them with rows whose keys match those column ids. The
 * paging control, the flow-status combo and every action method reload data through setTableData,
 * the actions by way of SetDataWithProgressBar on a background thread. The static status and
 * str_busi_type_status fields carry both combo choices across the removeAll/initize rebuild that a
 * business-type change triggers.
 */
package com.milatec.untax.incomeregulate.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.ColumnGroup;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FTableAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.incomeregulate.ibs.IBS_IncomeRegulate;
import com.milatec.untax.incomeregulate.progressbar.ProgressBar;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Registered with pageRoller through setRollable in initize; jump is the paging entry point that
 * stores the requested page and reloads the table.
 */
public class UI_IncomeRegulate_Main extends FModulePanel implements Rollable {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned in initize just before it is passed to qTable.create, so it holds no value until
     * the first initize call.
     */
    private static String UNTAX_INCOME_REGULATE_SEACH_ID;

    // 查询面板
    public FQueryPanel qTable;

    // 列表面板
    public FListPanel lTable;

    // 明细表格
    public FListPanel mxTable;

    /**
     * Taken from the Spring bean factory in initize; every data read and every workflow action in
     * this class goes through it.
     */
    public IBS_IncomeRegulate beanIncomeregulate;

    // 页相关信息
    public int pageIndex = 1;

    /**
     * Read from the layout control "page_detail"; its page size replaces the default pageRows, and
     * setTableData gives it the total row count after each query.
     */
    public FPageRoller pageRoller;

    /**
     * The default of 20 holds only until initize copies the page size from pageRoller.
     */
    public int pageRows = 20;

    // 查询条件参数
    // 开始日期
    public FTimeChooser bgndate;

    // 结束日期
    public FTimeChooser enddate;

    public String date1 = "";

    public String date2 = "";

    public String audit = "";

    /**
     * Orange label that setTask fills with the pending count per status.
     */
    private FLabel task;

    /**
     * One entry per status after the first, each a display title followed by ": "; entry i belongs
     * to the status code all_status[i + 1].
     */
    private String status_name[];

    /**
     * Status codes in the order findModuleStatus returns them; entry 0 becomes the default flow
     * status on first load.
     */
    private String all_status[];

    // 单据状态
    public static String status = "";

    //功能号
    public String moduleId;

    public FBaseTableColumn colTemp;

    //存放表格列ID号
    public String columnId;

    //存放表格列名称
    public String columnTitle;

    //存放表格列宽
    public int columnWidth;

    //存放业务类别及对应的id
    public XMLData xdBusiType;

    //存放业务类别及对应是否调整金额
    public XMLData ischange;

    /**
     * Lists the business type names; each name is a key into xdBusiType and ischange, and changing
     * it rebuilds the whole panel.
     */
    public FComboBox cmb_busi_type_status;

    /**
     * Taken from the query panel; its value is the flowstatus passed to findDataByName, and
     * changing it reloads the current page.
     */
    public FComboBox cmb_flow_status;

    /**
     * Keeps the chosen business type across the rebuild in valueChanged; empty means use whatever
     * value the combo holds after it is filled.
     */
    public static String str_busi_type_status = "";

    /**
     * Root panel created from the layout XML; the other controls are looked up on it by id.
     */
    FPanel panel;

    /**
     * Reused for two containers in turn: first "qTable", which receives the query panel, then
     * "down", which receives the detail table.
     */
    FPanel panelOutTable;

    /**
     * Reused for every source:value pair in setTableData to turn a stored value into its display
     * text.
     */
    FTableAssistInput ftaiTemp;


    /**
     * The steps run in a fixed order: layout, module id, service bean, query panel, statuses,
     * business types, table columns, dates, flow status, button listeners, task label, pager, then
     * showing the panel. valueChanged calls this again after removeAll. Any exception is only
     * printed, so the panel is left with only the steps done before the failure.
     */
    public void initize() {
        try {
            UIControlFactory fac = new UIControlFactory(
                    "com/milatec/untax/incomeregulate/xml/IncomeRegulate_Main.xml");
            panel = (FPanel) fac.createControlById("panel_main");

            moduleId = this.getModuleID();

            BeanFactory beanFactory = BeanFactoryUtil
                    .getSpringBeanFactory("com/milatec/untax/incomeregulate/conf/IncomeRegulate_conf.xml");
            beanIncomeregulate = (IBS_IncomeRegulate) beanFactory
                    .getBean("UnTax.IncomeRegulate_Service");

            UNTAX_INCOME_REGULATE_SEACH_ID = "400003302001";
            qTable = new FQueryPanel();
            qTable.create(UNTAX_INCOME_REGULATE_SEACH_ID);
            panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            // 获取当前功能界面状态并缓存
            List<?> statusModule = findModuleStatus();
            // A null or empty status list throws and is caught below, so the panel is never added.
            if (statusModule == null || statusModule.size() == 0)
                throw new Exception("获取当前功能界面状态失败！");
            all_status = new String[statusModule.size()];
            // One shorter than all_status because the first status gets no title. For example,
            // with three statuses all_status holds all three codes and status_name holds the
            // titles of the second and third; with one status it is empty.
            status_name = new String[statusModule.size() - 1];
            for (int i = 0; i < statusModule.size(); i++) {
                all_status[i] = ((XMLData) statusModule.get(i)).get(
                        "status_code").toString();

                if (i > 0) {
                    status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
                            "display_title").toString()
                            + ": ";
                }
            }

            // 业务类别注册
            cmb_busi_type_status = (FComboBox) panel
                    .getSubControl("busi_type");

            xdBusiType = new XMLData();
            ischange = new XMLData();
            getParameter("busitype");
            List<?> busitype = null;
            // Without a "busitype" parameter every business type is requested with an empty
            // filter; otherwise the trimmed parameter value is the filter.
            if (getParameter("busitype") == null) {
                busitype = beanIncomeregulate.getBusiType("");
            } else {
                busitype = beanIncomeregulate.getBusiType(getParameter(
                        "busitype").toString().trim());
            }

            // With no business types, a message is shown and UI_Set_Busi_Type_And_InputElements is
            // constructed, then the types are read again with an empty filter rather than the
            // parameter. If still none, initize returns before the table, dates, listeners and
            // panel are set up.
            if (busitype.size() == 0) {
                new MessageBox("没有设置业务类别，请先设置！").show();
                new UI_Set_Busi_Type_And_InputElements(this, "");
                busitype = beanIncomeregulate.getBusiType("");
                if (busitype.size() == 0) {
                    {
                        new MessageBox("没有设置业务类别，请先设置！").show();
                        return;
                    }
                }
            }

            // For each type, its name is passed to the combo, and the name is mapped to chr_id in
            // xdBusiType and to is_change in ischange; CreateList and setTableData look both up by
            // that name.
            for (int i = 0; i < busitype.size(); i++) {
                XMLData bt = (XMLData) busitype.get(i);
                cmb_busi_type_status.setValue(bt.get("chr_name"));

                xdBusiType.put(bt.get("chr_name"), bt.get("chr_id"));
                ischange.put(bt.get("chr_name"), bt.get("is_change"));
            }

            // 注册列表
            mxTable = new FListPanel();
            // Both fields refer to the same panel object, so anything done through one is seen
            // through the other.
            lTable = mxTable; // the workflow log (IncomeRegulateAction wflog) reads the list as lTable

            // 设置多选
            mxTable.setIsCheck(true);

            // 由业务类别生成表格
            if (str_busi_type_status.equals("")) {
                // First load: columns come from the combo's value as it stands after the loop
                // above.
                CreateList(cmb_busi_type_status.getValue().toString());

            } else {
                // After a rebuild, the remembered type is put back in the combo before the columns
                // are built, so the combo and the columns agree.
                cmb_busi_type_status.setValue(str_busi_type_status);
                CreateList(str_busi_type_status);
            }

            panelOutTable = (FPanel) panel.getSubControl("down");
            panelOutTable.add(mxTable);

            // The combo's value is used as a key into xdBusiType and ischange, so a typed name
            // with no entry there would have nothing to look up.
            cmb_busi_type_status.setEditable(false);
            // valueChanged handles events from this combo by saving both choices and rebuilding
            // the panel.
            cmb_busi_type_status.addValueChangeListener(new RefValueChange(
                    this));

            System.out.println(cmb_busi_type_status.getValue());

            // These choosers belong to the main panel; setTableData reads the "bgndate" and
            // "enddate" controls of the query panel instead.
            bgndate = (FTimeChooser) panel.getSubControl("bgndate");

            bgndate.setValue(DateTimeUtils.getNowStrTime());

            enddate = (FTimeChooser) panel.getSubControl("enddate");

            enddate.setValue(DateTimeUtils.getNowStrTime());

            cmb_flow_status = (FComboBox) qTable.getSubControl("flowstatus");

            setStatusCbx(cmb_flow_status);
            cmb_flow_status.addValueChangeListener(new RefValueChange(this));

            // On first load the first status code is stored without touching the combo; after a
            // rebuild the remembered status is put back into the combo.
            if (status.equals("")) {
                status = all_status[0];
            } else
                cmb_flow_status.setValue(status);

            // 按钮注册
            List<?> list1 = UITools.getControlByType(this, "button");
            // The null check lets a layout without buttons pass; every control of type "button" is
            // cast to FButton and gets a RefMouseAdapter on this panel.
            for (int i = 0; (list1 != null) && i < list1.size(); i++) {
                System.out.println(i + " " + list1.get(i).toString());
                ((FButton) list1.get(i)).addMouseListener(new RefMouseAdapter(
                        this));
            }

            task = (FLabel) panel.getSubControl("task");
            task.setForeground(new Color(255, 100, 1));
            // The pending-task text is filled only when Util.getTaskParm() returns "1"; otherwise
            // the label keeps its layout text.
            if (Util.getTaskParm().equals("1"))
                setTask();

            // 注册页控件
            pageRoller = (FPageRoller) panel.getSubControl("page_detail");
            // From here on, the pager's page size replaces the default of 20.
            pageRows = pageRoller.getPageRows();
            pageRoller.setRollable(this);

            // 创建初始页面及按扭条
            add(panel);
            // The panel is added before the toolbar is created, and the module is then sized to
            // the full screen.
            createToolBar();
            setSize(Toolkit.getDefaultToolkit().getScreenSize());

            setVisible(true);

        } catch (Exception err) {
            // Only printed, so a failure leaves the module partly built and possibly not visible.
            System.out.println("err : " + err.toString());
            err.printStackTrace();
        }
    }

    // 创建列表
    public void CreateList(String busitypename) {

        try {
            // A name missing from xdBusiType makes this throw, and the catch below only prints it,
            // so no columns are added.
            String busitypeid = xdBusiType.get(busitypename).toString();
            // 生成
            List<?> regPanelItem = beanIncomeregulate
                    .getBusiRegulateEle(busitypeid);

            String ischangebusi = ischange.get(busitypename).toString();
            // Local variable; the field of the same name is not changed here.
            FBaseTableColumn colTemp = new FBaseTableColumn();

            colTemp.setId("billno");
            colTemp.setTitle("单号");
            colTemp.setWidth(60);
            mxTable.addColumn(colTemp);

            //是否需要调整金额
            if (ischangebusi.equals("1")) {

                ColumnGroup quarter1 = new ColumnGroup("收入调整");

                for (int i = 0; i < regPanelItem.size(); i++) {
                    // 添加列
                    FBaseTableColumn cm = new FBaseTableColumn();
                    XMLData xd = (XMLData) regPanelItem.get(i);
                    // The id is the data_source value, which has to match the source part of the
                    // ele_value pairs that setTableData stores under the same key.
                    cm.setId(xd.get("data_source").toString());
                    cm.setTitle(xd.get("ele_code").toString());

                    cm.setWidth(200);
                    quarter1.addControl(cm);
                }

                mxTable.addControl(quarter1);
            } else {

                ColumnGroup quarter1 = new ColumnGroup("调剂前");

                for (int i = 0; i < regPanelItem.size(); i++) {
                    // 添加列
                    FBaseTableColumn cm = new FBaseTableColumn();
                    XMLData xd = (XMLData) regPanelItem.get(i);
                    // The "imp" prefix matches the keys setTableData builds from old_ele_value,
                    // the values before the regulation.
                    cm.setId("imp" + xd.get("data_source").toString());
                    cm.setTitle(xd.get("ele_code").toString());

                    cm.setWidth(200);
                    quarter1.addControl(cm);
                }
                mxTable.addControl(quarter1);

                ColumnGroup quarter2 = new ColumnGroup("调剂后");
                for (int i = 0; i < regPanelItem.size(); i++) {
                    // 添加列
                    FBaseTableColumn cm2 = new FBaseTableColumn();
                    XMLData xd = (XMLData) regPanelItem.get(i);

                    // The "exp" prefix matches the keys setTableData builds from ele_value, the
                    // values after the regulation.
                    cm2.setId("exp" + xd.get("data_source").toString());
                    cm2.setTitle(xd.get("ele_code").toString());

                    cm2.setWidth(200);
                    quarter2.addControl(cm2);
                }
                mxTable.addControl(quarter2);
            }

            // 金额
            colTemp = new FBaseTableColumn();
            colTemp.setId("money");

            colTemp.setTitle("金额");
            // setTableData already rounds each amount to 2 places before the table formats it as
            // decimal.
            colTemp.setFormat("decimal");
            colTemp.setWidth(80);
            mxTable.addColumn(colTemp);

            // 备注
            colTemp = new FBaseTableColumn();
            colTemp.setId("remark");

            colTemp.setTitle("备注");
            colTemp.setWidth(70);
            mxTable.addColumn(colTemp);

            // 业务类别
            colTemp = new FBaseTableColumn();
            colTemp.setId("busitype");
            colTemp.setTitle("业务类别");
            colTemp.setWidth(100);
            mxTable.addColumn(colTemp);

            // 操作日期
            colTemp = new FBaseTableColumn();
            colTemp.setId("opera_date");
            colTemp.setTitle("操作日期");
            colTemp.setWidth(100);
            mxTable.addColumn(colTemp);

            // id
            colTemp = new FBaseTableColumn();
            colTemp.setId("chr_id");
            colTemp.setTitle("chr_id");
            // Hidden but present in the row data, so rows passed to the service by the action
            // methods carry their record id.
            colTemp.setVisible(false);
            mxTable.addColumn(colTemp);

        } catch (Exception err) {
            System.out.println("err : " + err.toString());
        }
    }

    // 翻页跳转
    public int jump(int pageIndex, int pageRows) {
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

    // 查询并显示数据
    public int setTableData(int pageIndex, int pageRows) {
        // Clearing the table first means any failure below leaves it empty rather than showing the
        // previous page.
        int retCount = 0;
        mxTable.removeData();

        try {
            // Each query value falls back to "" when its control has no value; the dates and the
            // business type come from the query panel's controls.
            String time_bgn = ((FTimeChooser) qTable.getSubControl("bgndate"))
                    .getValue() == null ? ""
                    : ((FTimeChooser) qTable.getSubControl("bgndate"))
                            .getValue().toString();
            String time_end = ((FTimeChooser) qTable.getSubControl("enddate"))
                    .getValue() == null ? ""
                    : ((FTimeChooser) qTable.getSubControl("enddate"))
                            .getValue().toString();
            String busitype = ((FComboBox) qTable
                    .getSubControl("busi_type")).getValue() == null ? ""
                            : ((FComboBox) qTable.getSubControl("busi_type"))
                                    .getValue().toString();

            // The query is filtered by the type's chr_id, not by its name.
            String busitypeid = xdBusiType.get(busitype).toString();

            String flowstatus = cmb_flow_status.getValue().toString();

            List<?> temList = beanIncomeregulate.findDataByName(pageIndex,
                    pageRows, time_bgn, time_end, busitypeid, moduleId,
                    flowstatus);

            List<XMLData> dataList = new ArrayList<XMLData>();

            // The same is_change flag that chose the columns in CreateList chooses how the row
            // keys are built, so the keys match the column ids.
            String ischangebusi = ischange.get(busitype).toString();

            if (ischangebusi.equals("1")) {
                for (int i = 0; i < temList.size(); i++) {
                    XMLData xd1 = new XMLData();

                    XMLData xd2 = (XMLData) temList.get(i);
                    xd1.put("billno", xd2.get("detail_code"));
                    xd1.put("money", MathTool.convert(Util.ObjToFloat(xd2
                            .get("chg_money"), 0.0), 2, true));
                    xd1.put("remark", xd2.get("remark"));
                    xd1.put("opera_date", xd2.get("opera_date"));
                    xd1.put("busitype", busitype);
                    xd1.put("chr_id", xd2.get("chr_id"));

                    // 声明字符类型数组
                    String str[] = xd2.get("ele_value").toString().split(",");
                    for (int j = 0; j < str.length; j++) {
                        String str1[] = str[j].split(":");
                        ftaiTemp = new FTableAssistInput();
                        ftaiTemp.setSource(str1[0]);
                        ftaiTemp.setValue(str1[1]);
                        xd1.put(str1[0], ftaiTemp.getText());
                    }
                    dataList.add(xd1);
                }
            } else {
                for (int i = 0; i < temList.size(); i++) {
                    XMLData xd1 = new XMLData();

                    XMLData xd2 = (XMLData) temList.get(i);
                    xd1.put("billno", xd2.get("detail_code"));
                    xd1.put("money", MathTool.convert(Util.ObjToFloat(xd2
                            .get("chg_money"), 0.0), 2, true));
                    xd1.put("remark", xd2.get("remark"));
                    xd1.put("opera_date", xd2.get("opera_date"));
                    xd1.put("busitype", busitype);
                    xd1.put("chr_id", xd2.get("chr_id"));

                    // 声明字符类型数组
                    String str[] = xd2.get("old_ele_value").toString()
                            .split(",");
                    for (int j = 0; j < str.length; j++) {
                        String str1[] = str[j].split(":");
                        ftaiTemp = new FTableAssistInput();
                        ftaiTemp.setSource(str1[0]);
                        ftaiTemp.setValue(str1[1]);
                        xd1.put("imp" + str1[0], ftaiTemp.getText());
                    }

                    // 声明字符类型数组
                    str = xd2.get("ele_value").toString().split(",");
                    for (int j = 0; j < str.length; j++) {
                        String str1[] = str[j].split(":");
                        ftaiTemp = new FTableAssistInput();
                        ftaiTemp.setSource(str1[0]);
                        ftaiTemp.setValue(str1[1]);
                        xd1.put("exp" + str1[0], ftaiTemp.getText());
                    }

                    dataList.add(xd1);
                }
            }
            mxTable.setData(dataList);

            // The total comes from countnum on the first returned row; when it is absent, or no
            // rows came back, the total is 0.
            if (temList.size() > 0) { // 返回总记录数
                XMLData xdt = (XMLData) temList.get(0);

                if (xdt.get("countnum") != null)
                    retCount = Integer.parseInt(xdt.get("countnum").toString());
            } else
                retCount = 0;
            // Set even when the total is 0, so the pager is cleared for an empty result.
            pageRoller.setTotalRows(retCount);

        } catch (Exception err) {
            // The table stays cleared; the result is 0 when the failure came before the count was
            // read.
            System.out.println("查询并显示数据 : " + err.toString());
        }
        return retCount;

    }

    // 单据状态和业务类别变化
    public void valueChanged(ValueChangeEvent e) {
        if (e.getSource().equals(cmb_busi_type_status)) {

            UI_IncomeRegulate_Main.status = cmb_flow_status.getValue()
                    .toString();
            str_busi_type_status = cmb_busi_type_status.getValue().toString();
            removeAll();
            initize();

        } else if (e.getSource().equals(cmb_flow_status))
            SetDataWithProgressBar();

    }

    // 待办任务
    public void setTask() {
        try {
            StringBuffer sb = new StringBuffer();

            XMLData data = beanIncomeregulate.getTask(this.getModuleID());
            for (int i = 0; i < status_name.length; i++) {
                sb.append(status_name[i]);
                if (data.get(all_status[i + 1]) != null)
                    sb.append(data.get(all_status[i + 1]).toString() + "条    ");
            }
            task.setTitle(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 送审
    public void doToAudit() {
        try {
            // With nothing selected, returns without asking.
            int num = mxTable.getSelectedData().size();
            if (num == 0) {
                return;
            }

            MessageBox msg = new MessageBox("确定送审这" + num + "条数据吗？",
                    2, 3);
            msg.setVisible(true);

            if (msg.result == 1) {

                List<?> templist = new ArrayList<Object>();
                templist = mxTable.getSelectedData();

                for (int i = 0; i < templist.size(); i++) {
                    System.out.println(templist.get(i));
                }
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < templist.size(); i++) {
                    XMLData temp = (XMLData) templist.get(i);
                    // Each selected row is tagged with the module id before it is passed to the
                    // service.
                    temp.put("module_id", moduleId);
                    list.add(temp);
                }
                boolean flag = beanIncomeregulate.audit(list);
                if (flag) {
                    MessageBox mesg = new MessageBox("送审成功！",
                            2, 1);
                    mesg.setVisible(true);
                } else {
                    MessageBox mesg = new MessageBox("送审失败！",
                            2, 1);
                    mesg.setVisible(true);
                }

                // Reloads the same page whether the call succeeded or not, so the list reflects
                // the new states.
                SetDataWithProgressBar();
            }

        } catch (Exception err) {
            System.out.println(err);
        }
    }

    // 审核
    public void doAudit() {
        try {
            int num = mxTable.getSelectedData().size();
            if (num == 0) {
                return;
            }

            MessageBox msg = new MessageBox("确定审核这" + num + "条数据吗？",
                    2, 3);
            msg.setVisible(true);

            if (msg.result == 1) {

                List<?> templist = new ArrayList<Object>();
                templist = mxTable.getSelectedData();

                for (int i = 0; i < templist.size(); i++) {
                    System.out.println(templist.get(i));
                }
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < templist.size(); i++) {
                    XMLData temp = (XMLData) templist.get(i);
                    temp.put("module_id", moduleId);
                    list.add(temp);
                }
                boolean flag = beanIncomeregulate.audit(list);
                if (flag) {
                    MessageBox mesg = new MessageBox("审核成功！",
                            2, 1);
                    mesg.setVisible(true);
                } else {
                    MessageBox mesg = new MessageBox("审核失败！",
                            2, 1);
                    mesg.setVisible(true);
                }

                SetDataWithProgressBar();
            }

        } catch (Exception err) {

            System.out.println(err);
        }
    }

    // 删除
    public void doDelete() {

        try {
            int num = mxTable.getSelectedData().size();
            if (num == 0) {
                return;
            }

            MessageBox msg = new MessageBox("确定删除这" + num + "条数据吗？",
                    2, 3);
            msg.setVisible(true);

            if (msg.result == 1) {

                List<?> templist = new ArrayList<Object>();
                templist = mxTable.getSelectedData();
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < templist.size(); i++) {
                    XMLData temp = (XMLData) templist.get(i);
                    temp.put("module_id", moduleId);
                    list.add(temp);
                }
                boolean flag = beanIncomeregulate.delete(list);
                if (flag) {
                    MessageBox mesg = new MessageBox("删除成功!",
                            2, 1);
                    mesg.setVisible(true);
                } else {
                    MessageBox mesg = new MessageBox("删除失败!",
                            2, 1);
                    mesg.setVisible(true);
                }

                SetDataWithProgressBar();
            }

        } catch (Exception err) {
            System.out.println(err);
        }
    }

    // 撤消
    public void doBack() {
        int num = mxTable.getSelectedData().size();
        if (num == 0) {
            return;
        }

        MessageBox msg = new MessageBox("确定撤消这" + num + "条数据吗？",
                2, 3);
        msg.setVisible(true);
        if (msg.result == 1) {
            try {
                List<?> templist = new ArrayList<Object>();
                templist = mxTable.getSelectedData();
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < templist.size(); i++) {
                    XMLData temp = (XMLData) templist.get(i);
                    temp.put("module_id", moduleId);
                    list.add(temp);
                    // 判断是否记账
                    if (beanIncomeregulate.qryCheckTally(temp)) {
                        new MessageBox("对不起,您选择的记录存在已记账的记录，不能撤消！",
                                2, 1)
                                        .show();
                        return;
                    }
                }

                // Reached only when no selected row passed the tally check.
                boolean flag = beanIncomeregulate.back(list);
                if (flag) {
                    MessageBox mesg = new MessageBox("撤消成功!",
                            2, 1);
                    mesg.setVisible(true); 
                } else {
                    MessageBox mesg = new MessageBox("撤消失败!",
                            2, 1);
                    mesg.setVisible(true);
                }

                SetDataWithProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Calls the service's doBack, while this class's doBack calls the service's back.
     */
    public void back() {
        int num = mxTable.getSelectedData().size();
        if (num == 0) {
            return;
        }

        MessageBox msg = new MessageBox("确定退回这" + num + "条数据吗？",
                2, 3);
        msg.setVisible(true);
        if (msg.result == 1) {
            try {
                List<?> templist = new ArrayList<Object>();
                templist = mxTable.getSelectedData();
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < templist.size(); i++) {
                    XMLData temp = (XMLData) templist.get(i);
                    temp.put("module_id", moduleId);
                    list.add(temp);
                }

                boolean flag = beanIncomeregulate.doBack(list);
                if (flag) {
                    MessageBox mesg = new MessageBox("退回成功!",
                            2, 1);
                    mesg.setVisible(true);
                } else {
                    MessageBox mesg = new MessageBox("退回失败!",
                            2, 1);
                    mesg.setVisible(true);
                }

                SetDataWithProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 生成进度条
    public void SetDataWithProgressBar() {
        final ProgressBar pgbar = ProgressBar.createRefreshing();
        new Thread() {
            public void run() {
                try {
                    setTableData(pageIndex, pageRows);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pgbar.dispose();
                }
            }
        }.start();
        pgbar.show();
    }

}
