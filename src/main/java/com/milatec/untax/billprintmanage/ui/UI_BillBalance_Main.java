/*
 * Drives a settlement screen with a filter strip, a paged master list and a detail list, all built
 * from an XML panel layout and view config strings. initize wires the controls, registers this
 * panel as pager callback and value-change listener, then loads the first page. refreshDb sends
 * the non-null filters and the page position to the settlement service and shows the returned
 * count and rows. A single click on a master row fills the detail list through mouseClicked. The
 * fields iPageIndex, iPageRows and iTimes are shared between refreshDb and jump.
 */
package com.milatec.untax.billprintmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billprintmanage.ibs.IBS_BillBalance;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 票据结算界面
 */

public class UI_BillBalance_Main extends FModulePanel implements Rollable {
    /**
     * Static, so every instance shares these view configs and each initize call overwrites them.
     */
    private static String BillBalance_top;
    private static String BillBalance_down;
    private static String BillBalance_qry;
    private FQueryPanel qTable;	// 查询表格
    public FListPanel lTable;	// 主表格数据
    public FListPanel mxTable;	// 明细表格

    /**
     * Counts refreshDb calls starting from 1; jump checks it is above 1, so page jumps arriving
     * before the first refreshDb do nothing and return -1.
     */
    public int iTimes = 1;
    public int iPageIndex = 1;		// 第几页
    public FPageRoller fprRoller;
    /**
     * Default only; initize replaces it with the pager's own page size.
     */
    public int iPageRows = 20;
    public String sSeach = "";
    // 查询条件 START
    public FComboBox cmbxstatus = null;
    public FTreeAssistInput printery_id = null;
    public FTimeChooser bgn_date = null;
    public FTimeChooser end_date = null;
    public FTextField rg_code = null;
    public FComboBox balance_type = null;
    // 查询条件 END  
    /**
     * 功能描述:初始化
     */
    public void initize() {
        try {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billprintmanage/xml/UI_BillBalance_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            BillBalance_top = ConfigUtil.getStrViewObject("BillBalance", "main_top");
            BillBalance_down = ConfigUtil.getStrViewObject("BillBalance", "main_down");
            BillBalance_qry = ConfigUtil.getStrViewObject("BillBalance", "main_qry");

            //页面查询条件
            qTable = new FQueryPanel();
            qTable.create(BillBalance_qry);
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            // 查询条件 START
            cmbxstatus = (FComboBox) panel.getSubControl("cmbxstatus");
            // Only the status and settlement-type combos trigger refreshDb on change. The
            // manufacturer, date and code filters are read only when some other trigger refreshes.
            cmbxstatus.addValueChangeListener(new RefValueChange(this));

            printery_id = (FTreeAssistInput) panel.getSubControl("printery_id"); //印制厂商

            balance_type = (FComboBox) panel.getSubControl("balance_type");   //结算方式
            balance_type.addValueChangeListener(new RefValueChange(this));

            bgn_date = (FTimeChooser) panel.getSubControl("bgn_date");//起始日期
            end_date = (FTimeChooser) panel.getSubControl("end_date");//截止日期
            rg_code = (FTextField) panel.getSubControl("rg_code"); //领购证编号
            // 查询条件 END 

            //页面主信息
            lTable = new FListPanel();
            lTable.create(BillBalance_top);
            panelOutTable = (FPanel) panel.getSubControl("up");
            panelOutTable.add(lTable);

            //页面详细信息
            mxTable = new FListPanel();
            mxTable.create(BillBalance_down);
            panelOutTable = (FPanel) panel.getSubControl("down");
            panelOutTable.add(mxTable);

            fprRoller = (FPageRoller) panel.getSubControl("page_detail");
            iPageRows = fprRoller.getPageRows();
            // Registering this panel as Rollable makes the pager call jump with the requested page
            // and size.
            fprRoller.setRollable(this);

            add(panel);
            createToolBar();
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            // The first load runs before the mouse listener is attached, so row clicks cannot
            // arrive while the list is still empty.
            refreshDb();
            //鼠标监听
            lTable.addMouseListener(new RefMouseAdapter(this));

            setVisible(true);
        } catch (Exception err) {
            // Any failure stops the remaining setup steps and is only printed to standard output.
            System.out.println("err : " + err.toString());
        }
    }

    // 改变事件
    public void valueChanged(ValueChangeEvent e) {
        refreshDb();
    }

    //刷新主表格
    public int refreshDb() {
        iTimes ++;

        int iCount = 0;
        // The wait cursor is restored in the finally block, so it comes back even when the query
        // throws.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // 按钮处理 start
            if ("0".equals(cmbxstatus.getValue()))
            {
                // Status "0" shows one button and hides another, and "1" swaps them. Any other
                // status, including null, shows all three. The first button is left untouched in
                // the "0" and "1" branches.
                Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), "400005001002006002", true);
                Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), "400005001002006003", false);
            } else if ("1".equals(cmbxstatus.getValue()))
            {
                Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), "400005001002006003", true);
                Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), "400005001002006002", false);
            } else {
                Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), "400005001002006001", true);
                Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), "400005001002006002", true);
                Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), "400005001002006003", true);
            }
            // 按钮处理 end

            XMLData xmlCondition = new XMLData();//刷新主表格的查询条件

            // 查询条件 START
            if (cmbxstatus.getValue() != null)
                xmlCondition.put("cmbxstatus", cmbxstatus.getValue().toString());
            // Only non-null filters go into the condition, so an empty control leaves its key
            // absent. Status is converted with toString, and the other values go in as the
            // controls return them.
            if (printery_id.getValue() != null)
                xmlCondition.put("printery_id", printery_id.getValue());
            if (balance_type.getValue() != null)
                xmlCondition.put("balance_type", balance_type.getValue());
            if (bgn_date.getValue() != null)
                xmlCondition.put("bgn_date", bgn_date.getValue());
            if (end_date.getValue() != null)
                xmlCondition.put("end_date", end_date.getValue());
            if (rg_code.getValue() != null)
                xmlCondition.put("rg_code", rg_code.getValue());
            // 查询条件 END 

            xmlCondition.put("pageIndex", String.valueOf(iPageIndex));
            // Page number and page size are sent as strings, taken from the fields that jump
            // updates.
            xmlCondition.put("pageRows", String.valueOf(iPageRows));

            // The bean factory and service are looked up again on every refresh.
            BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillBalance_Conf.xml");
            IBS_BillBalance beanBillBalance = (IBS_BillBalance) beanfactory.getBean("UnTax.BillBalance_Service");

            // The service result is read by position: index 0 holds the total count, parsed from
            // its text, and index 1 holds this page's rows. A null result leaves the rows null and
            // the count 0.
            List lstData = beanBillBalance.getBillBalanceList(xmlCondition);
            List result = null;
            if (lstData != null) {
                result = (List) lstData.get(1);
                iCount = Integer.parseInt(lstData.get(0).toString());
            }
            // An empty or null page clears the table and forces the count to 0, so the pager shows
            // no rows even if the service reported a non-zero total.
            if (result == null || result.size() < 1) {
                lTable.removeData();
                iCount = 0;
            }
            lTable.setData(result);
            fprRoller.setTotalRows(iCount);

            // The detail list is cleared because the previously selected master row may no longer
            // be shown.
            mxTable.removeData();
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // Returns the page count rounded up. With 20 rows per page, 45 rows gives 45/20 + 1 = 3
        // pages, and 40 rows gives exactly 2.
        if (iCount % iPageRows == 0)
            return iCount / iPageRows;
        else
            return iCount / iPageRows + 1;
    }

    /**
     * 功能描述:页跳转接口
     *
     * @param pageIndex  ，第几页
     * @param pageRows 每页记录数
     * @see com.milatec.pf.control.Rollable#jump(int, int)
     */
    public int jump(int pageIndex, int pageRows) {
        int rtn = -1;
        try {
            // Page and size are stored before refreshing so refreshDb picks them up. The result is
            // the page count, or -1 when the refresh was skipped.
            iPageIndex = pageIndex;
            iPageRows = pageRows;
            if (iTimes > 1)
                rtn = refreshDb();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    //构造从表信息
    public void mouseClicked(MouseEvent e) {
        try {
            Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            //单击事件
            if (e.getClickCount() == 1) {
                XMLData retData = lTable.getCurrentRow();
                XMLData xmlCondition = new XMLData();
                // The selected row's chr_id and a values are sent under Condition and a. If either
                // key is missing, toString throws, and the exception is logged.
                xmlCondition.put("Condition", retData.get("chr_id").toString());
                xmlCondition.put("a", retData.get("a").toString());

                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillBalance_Conf.xml");
                IBS_BillBalance beanBillBalance = (IBS_BillBalance) beanfactory.getBean("UnTax.BillBalance_Service");

                List lstData = beanBillBalance.getBillBalanceDetail(xmlCondition);
                // The detail list is replaced with whatever list the service returns for that row.
                mxTable.setData(lstData);
            }
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
