/*
 * Drives a list screen filtered by module status, with a query panel, a paged master list, a
 * detail list and a label summarising counts per status. initize fills the status combo from
 * findModuleStatus, selects its first code and then loads the first page. refreshDb sends page
 * position, module ID and the selected status to the service and takes the total count from the
 * first returned row. When the task parameter is "1", setTask also writes per-status counts into
 * the label. A single click on a master row loads its details, and export hands the master list
 * and pager to the Excel exporter.
 */
package com.milatec.untax.billprintmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billprintmanage.ibs.IBS_BillDepositaryApply;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BillDepositaryApply_Main extends FModulePanel implements Rollable {
    private static String BillDepositaryApply_top;
    private static String BillDepositaryApply_down;
    private static String BillDepositaryApply_qry;
    private FQueryPanel qTable;    //报表查询器
    public FListPanel lTable;    //主表格
    public FListPanel mxTable;    //从表格

    public int iTimes = 1;
    /**
     * Starts at 0, so the first refresh sends pageIndex 0 until the pager calls jump.
     */
    public int iPageIndex = 0;
    public FPageRoller fprRoller;
    private FLabel lblTask;
    public String sSeach = "";
    public FComboBox cmbxstatus;
    /**
     * Status codes in findModuleStatus order; the first one is the default selection.
     */
    public String[] all_status;
    public String status;
    public String selecttreesql = "";
    public int pageRows = 20;

    /**
     * 功能描述:初始化
     */
    public void initize() {

        try {

            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billprintmanage/xml/UI_BillDepositaryApply_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            BillDepositaryApply_top = ConfigUtil.getStrViewObject("BillDepositaryApply", "main_top");
            BillDepositaryApply_down = ConfigUtil.getStrViewObject("BillDepositaryApply", "main_down");
            BillDepositaryApply_qry = ConfigUtil.getStrViewObject("BillDepositaryApply", "main_qry");

            //页面查询条件
            qTable = new FQueryPanel();
            qTable.create(BillDepositaryApply_qry);
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            // Read from the module parameter selectsql.
            selecttreesql = this.getParameter("selectsql");

            cmbxstatus = (FComboBox) panel.getSubControl("cmbxstatus");
            List statusModule = findModuleStatus();

            all_status = new String[statusModule.size()];
            // Codes are taken from every status, but display titles only from the second one on,
            // each with ": " appended. For example, statuses A, B and C give codes [A, B, C] and
            // titles ["B's title: ", "C's title: "].
            String status_name[] = new String[statusModule.size() - 1];
            for (int i = 0; i < statusModule.size(); i++) {
                all_status[i] = ((XMLData) statusModule.get(i)).get("status_code").toString();
                if (i > 0)
                    status_name[i - 1] = ((XMLData) statusModule.get(i)).get("display_title").toString() + ": ";
            }
            status = all_status[0];
            setStatusCbx(cmbxstatus);
            // The initial value is set before the listener is added, so it cannot fire
            // valueChanged and cause a second load.
            cmbxstatus.setValue(all_status[0]);
            cmbxstatus.addValueChangeListener(new RefValueChange(this));

            //页面主信息
            lTable = new FListPanel();
            lTable.create(BillDepositaryApply_top);
            panelOutTable = (FPanel) panel.getSubControl("up");
            panelOutTable.add(lTable);

            //页面详细信息
            mxTable = new FListPanel();
            mxTable.create(BillDepositaryApply_down);
            panelOutTable = (FPanel) panel.getSubControl("down");
            panelOutTable.add(mxTable);

            lblTask = (FLabel) panel.getSubControl("task");
            // Sets the task label's text colour to RGB 255, 100, 1.
            lblTask.setForeground(new Color(255, 100, 1));

            fprRoller = (FPageRoller) panel.getSubControl("page_detail");
            // Page size comes from the pager and overrides the default of 20.
            pageRows = fprRoller.getPageRows();
            fprRoller.setRollable(this);

            add(panel);
            createToolBar();
            setSize(Toolkit.getDefaultToolkit().getScreenSize());

            refreshDb();  //刷新
            //鼠标监听器
            lTable.addMouseListener(new RefMouseAdapter(this));

            setVisible(true);
        } catch (Exception err) {
            System.out.println("err : " + err.toString());
        }
    }

    public void valueChanged(ValueChangeEvent e) {
        // Records the query panel's own cmbxstatus value in status. refreshDb filters on the
        // cmbxstatus field instead.
        status = (String) ((FComboBox) qTable.getSubControl("cmbxstatus")).getValue();
        refreshDb();
    }

    //刷新
    public int refreshDb() {
        iTimes++;
        // The condition is built outside the try block and is reused by setTask for the per-status
        // counts.
        XMLData xmlCondition = new XMLData();
        xmlCondition.put("pageIndex", String.valueOf(iPageIndex));
        xmlCondition.put("pageRows", String.valueOf(pageRows));
        xmlCondition.put("ModuleID", this.getModuleID());
        xmlCondition.put("Status", cmbxstatus.getValue());
        int iCount = 0;
        try {
            Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
            IBS_BillDepositaryApply beanBillDepositaryApply = (IBS_BillDepositaryApply) beanfactory.getBean("UnTax.BillDepositaryApply_Service");

            List lstData = beanBillDepositaryApply.getBillDepositaryApplyList(xmlCondition);

            // The total count is read from the countnum value of the first row. The whole list,
            // including that row, is still passed to the table.
            if (lstData != null && lstData.size() >= 1) {
                XMLData xmlTmp = (XMLData) lstData.get(0);
                iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
            } else {
                lTable.removeData();
                iCount = 0;
            }
            lTable.setData(lstData);
            fprRoller.setTotalRows(iCount);

            // The detail list is cleared because the master rows may have changed. When the task
            // parameter is "1", the status label is rebuilt with the same condition.
            mxTable.removeData();

            //判断是否要显示代办任务
            if (Util.getTaskParm().equals("1"))
                setTask(beanBillDepositaryApply, xmlCondition);
        } catch (BeansException e) {
            // Both exception branches log the error, zero the count, clear both tables and reset
            // the pager, leaving an empty screen.
            LogClient.error("err : " + e.toString());
            iCount = 0;
            lTable.removeData();
            mxTable.removeData();
            fprRoller.setTotalRows(iCount);
        } catch (Exception e) {
            LogClient.error("err : " + e.toString());
            iCount = 0;
            lTable.removeData();
            mxTable.removeData();
            fprRoller.setTotalRows(iCount);
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // Pages are rounded up: 41 rows at 20 per page give 41/20 + 1 = 3.
        if (iCount % pageRows == 0)
            return iCount / pageRows;
        else
            return iCount / pageRows + 1;
    }


    /**
     * Rebuilds the status codes and titles, then asks the service for counts keyed by status code.
     * Each status after the first gets one "title: N条" entry, with 0 when the code is absent. For
     * example, codes [S0, S1, S2] and data {S1: 5} give "S1 title: 5条    S2 title: 0条    ".
     */
    public void setTask(IBS_BillDepositaryApply beanBillDepositaryApply, XMLData xmlCondition) {
        List statusModule = findModuleStatus();

        String all_status[] = new String[statusModule.size()];
        String status_name[] = new String[statusModule.size() - 1];
        for (int i = 0; i < statusModule.size(); i++) {
            all_status[i] = ((XMLData) statusModule.get(i)).get("status_code").toString();
            if (i > 0)
                status_name[i - 1] = ((XMLData) statusModule.get(i)).get("display_title").toString() + ": ";
        }
        StringBuffer sb = new StringBuffer();
        try {
            XMLData data = beanBillDepositaryApply.getTask(xmlCondition);

            for (int i = 0; i < status_name.length; i++) {

                sb.append(status_name[i]);
                if (data.get(all_status[i + 1]) != null) {
                    sb.append(data.get(all_status[i + 1]).toString() + "条    ");
                } else {
                    sb.append("0条    ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The label is set even after a failed lookup, showing whatever text was built before the
        // failure.
        lblTask.setTitle(sb.toString());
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
            iPageIndex = pageIndex;
            this.pageRows = pageRows;
            // Refreshes only after the first refreshDb; otherwise it returns -1.
            if (iTimes > 1)
                rtn = this.refreshDb();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    public void export() {
        // Exports the master list to Excel, passing the pager along with the table.
        FTableExcelExport fexport = new FTableExcelExport(fprRoller, lTable);
        fexport.ftableExportWithView();
    }

    //构造从表信息
    public void mouseClicked(MouseEvent e) {
        try {
            Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            //单击事件
            if (e.getClickCount() == 1) {
                XMLData retData = lTable.getCurrentRow();
                XMLData xmlCondition = new XMLData();
                // The condition is the row's chr_id, bound as main_id.
                xmlCondition.put("Condition", retData.get("chr_id").toString());

                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
                IBS_BillDepositaryApply beanBillDepositaryApply = (IBS_BillDepositaryApply) beanfactory.getBean("UnTax.BillDepositaryApply_Service");

                List lstData = beanBillDepositaryApply.getBillDepositaryApplyDetail(xmlCondition);
                // The detail list is replaced with the service's rows for the clicked record.
                mxTable.setData(lstData);
            }
        } catch (Exception err) {
            LogClient.error(err.getMessage());
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

}
