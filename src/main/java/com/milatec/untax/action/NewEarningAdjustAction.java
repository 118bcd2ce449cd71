/*
 * Handles toolbar commands for the earning-adjustment module panel. Each event reads the DoMethod
 * parameter and branches to one of several actions: open an edit dialog, delete one record through
 * a service bean from a Spring configuration, reload the table, move selected rows through a
 * workflow step with the panel bean's audit call, print one record, or show a record's data-flow
 * dialog. After a change, a branch reloads the panel's current page with setTableData, pageIndex
 * and pageRows. Exceptions thrown inside a branch fall to one outer handler that logs them and
 * shows their message, so a branch can abort just by throwing.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.newearningadjust.ibs.IBS_NewEarningAdjust;
import com.milatec.untax.newearningadjust.ui.UI_NewEarningAdjust_Main;
import com.milatec.untax.newearningadjust.ui.UI_NewListAdjust_Edit;
import com.milatec.untax.newearningadjust.ui.UI_NewSearchStraightdeal_Edit;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class NewEarningAdjustAction extends CommonAction
{
    private static final long serialVersionUID = 1L;
    /**
     * Command name read from the action parameters on every event. The if-else chain compares it
     * exactly, so a value that matches no branch does nothing.
     */
    private String DoMethod;
    /**
     * Module panel that owns the table, the paging state and the workflow bean. It is reassigned
     * at the start of every event, so commands act on the panel the framework supplies at that
     * moment.
     */
    private UI_NewEarningAdjust_Main bgMain;

    public NewEarningAdjustAction()
    {
        bgMain = (UI_NewEarningAdjust_Main) this.getModulePanel();
    }

    public void actionPerformed(ActionEvent e)
    {


        // Runs before the try block, so an exception here is not turned into a message box.
        DoMethod = this.getParameter("DoMethod").toString();
        bgMain = (UI_NewEarningAdjust_Main) this.getModulePanel();
        // Shared argument for the workflow branches. It starts with the module id and the table
        // name; commit, audited, return and unaudited each add the step type, its label and the
        // table names before passing it to audit.
        XMLData xmlWhere = new XMLData();
        xmlWhere.put("moduleid", bgMain.moduleID);
        xmlWhere.put("table", "UNTAX_EARNINGADJUST");

        try
        {
            if (DoMethod.equals("add"))
            {
                new UI_NewSearchStraightdeal_Edit(bgMain, DoMethod);
            }
            else if (DoMethod.equals("del"))
            {

                // Delete works on exactly one record. Zero selected rows, or more than one, end
                // with a warning before any service call.
                if (bgMain.lTable.getSelectedData().size() <= 0)
                {

                    new MessageBox("请选择需要删除的调整记录！", 2, 1).show();
                    return;
                }
                if (bgMain.lTable.getSelectedData().size() > 1)
                {
                    new MessageBox("对不起，系统只允许选择一条单据删除！", 2, 1).show();
                    return;
                }
                // The record comes from the checkbox selection. The panel's module id is added
                // under ModuleID before the record is sent to the service.
                XMLData xmlTmp = (XMLData) bgMain.lTable.getSelectedDataByCheckBox()
                        .get(0);
                xmlTmp.put("ModuleID", this.bgMain.getModuleID());
                MessageBox msg = new MessageBox("您确定要删除改调整记录吗?", 2, 3);
                msg.show();
                // Any answer other than 1 from the confirm box cancels the delete.
                if (msg.getResult() != 1)
                {
                    return;
                }
                try
                {

                    // The service bean is looked up from the module's Spring configuration on each
                    // delete. If the lookup or the delete fails, a delete-failure message is shown
                    // and the table is not reloaded.
                    BeanFactory factory = BeanFactoryUtil
                            .getBeanFactory(
                                    "com/milatec/untax/newearningadjust/conf/NewEarningAdjust_conf.xml");
                    IBS_NewEarningAdjust beanNewEarningAdjust = (IBS_NewEarningAdjust) factory
                            .getBean("UnTax.NewEarningAdjust_Service");
                    beanNewEarningAdjust.delEarAdjustData(xmlTmp);
                    bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
                }
                catch (Exception err)
                {
                    new MessageBox("删除失败:" + err.getMessage(), 3, 1).show();
                    return;
                }
            }
            else if (DoMethod.equals("find"))
            {
                // A new search starts from page 1; the other branches reload the page currently
                // shown.
                bgMain.pageIndex = 1;
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            }
            else if (DoMethod.equals("mod"))
            {

                List tList = bgMain.lTable.getSelectedData();
                if (tList.size() <= 0)
                {
                    // Thrown rather than shown, so the outer handler displays the message. With
                    // two rows selected, for example, the edit dialog is never opened.
                    throw new Exception("请选择一条数据！");
                }
                if (tList.size() > 1)
                {
                    throw new Exception("请选择一条数据！");
                }

                new UI_NewListAdjust_Edit(bgMain, DoMethod);

            }
            else if (DoMethod.equals("commit"))
            {
                // Submitting needs at least one selected row and a confirmation. All selected rows
                // go to audit in one call, and the count in the success message is the list size.
                List list = bgMain.lTable.getSelectedData();
                if (list.size() <= 0)
                {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                MessageBox msg = new MessageBox("        确认送审!", 2, 3);
                msg.show();
                if (msg.getResult() != 1)
                {
                    return;
                }
                xmlWhere.put("ModuleID", bgMain.moduleID);
                // NEXT moves the rows one workflow step forward. The audited branch uses the same
                // type with a different label, return uses BACK and unaudited uses RECALL.
                xmlWhere.put("type", "NEXT");
                xmlWhere.put("typename", "送审");
                xmlWhere
                        .put("tablename", "UNTAX_EARNINGADJUST");
                xmlWhere
                        .put("tablenamelist", "UNTAX_EARNINGADJUST");
                bgMain.newEarningAdjustBean.audit(list, xmlWhere);
                new MessageBox("已经有" + list.size() + "条数据成功送审！", 2, 1).show();
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            }
            else if (DoMethod.equals("audited"))
            {
                // Approval follows the same path as submitting, but runs straight after the
                // selection check without a confirmation prompt.
                List list = bgMain.lTable.getSelectedData();
                if (list.size() <= 0)
                {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                xmlWhere.put("ModuleID", bgMain.moduleID);
                xmlWhere.put("type", "NEXT");
                xmlWhere.put("typename", "审核");
                xmlWhere
                        .put("tablename", "UNTAX_EARNINGADJUST");
                xmlWhere
                        .put("tablenamelist", "UNTAX_EARNINGADJUST");
                bgMain.newEarningAdjustBean.audit(list, xmlWhere);
                new MessageBox("已经有" + list.size() + "条数据审核通过！", 2, 1).show();
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            }
            else if (DoMethod.equals("return"))
            {
                // 退回
                List list = bgMain.lTable.getSelectedData();
                if (list.size() <= 0)
                {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                xmlWhere.put("ModuleID", bgMain.moduleID);
                xmlWhere.put("type", "BACK");
                xmlWhere.put("typename", "退回");
                xmlWhere
                        .put("tablename", "UNTAX_EARNINGADJUST");
                xmlWhere
                        .put("tablenamelist", "UNTAX_EARNINGADJUST");
                bgMain.newEarningAdjustBean.audit(list, xmlWhere);
                new MessageBox("已经有" + list.size() + "条数据退回！", 2, 1).show();
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            }
            else if (DoMethod.equals("unaudited"))
            {
                // 反审核
                List list = bgMain.lTable.getSelectedData();
                if (list.size() <= 0)
                {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                // Every selected row is checked with qryCheckTally before anything is recalled. If
                // any row has booking data, the branch returns before audit is called, so none of
                // the batch is sent.
                for (int i = 0; i < list.size(); i++)
                {
                    XMLData xmlTmp = (XMLData) list.get(i);
                    if (bgMain.newEarningAdjustBean.qryCheckTally(xmlTmp))
                    {
                        new MessageBox("对不起,您选择的记录中已存在记账数据，不能撤消审核！", 2, 1)
                                .show();
                        return;
                    }
                }
                xmlWhere.put("ModuleID", bgMain.moduleID);
                xmlWhere.put("type", "RECALL");
                xmlWhere.put("typename", "反审核");
                xmlWhere
                        .put("tablename", "UNTAX_EARNINGADJUST");
                xmlWhere
                        .put("tablenamelist", "UNTAX_EARNINGADJUST");
                bgMain.newEarningAdjustBean.audit(list, xmlWhere);
                new MessageBox("已经有" + list.size() + "条数据反审核通过！", 2, 1).show();
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            }
            else if (DoMethod.equals("wflog"))
            {
                ShowWfLog();

            }
            else if (DoMethod.equals("print"))
            {
                try
                {
                    // Print failures go to the console and are shown to the user in a message box.
                    this.print();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                    new MessageBox("打印失败:" + e1.getMessage(), 3, 1).show();
                }
            }

        }
        catch (Exception err)
        {
            // Catches what the branches throw, including the mod selection checks and the workflow
            // calls. The error is printed to the console and its message shown to the user.
            System.out.println("工具条按钮事件:" + err.toString());
            new MessageBox(err.getMessage(), 1, 1).show();
            return;
        }

    }

    /**
     * Prints one adjustment record. The chr_id of the single checked row is the only filter passed
     * to the report with id 401504; zero or several checked rows get a warning instead.
     */
    private void print() throws Exception
    {
        UI_NewEarningAdjust_Main par_Main = (UI_NewEarningAdjust_Main) this
                .getModulePanel();

        if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1)
        {
            XMLData xmlwhere = new XMLData();
            xmlwhere.put("chr_id", ((XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0))
                    .get("chr_id").toString());

            Util.printReportFrom(Global.mainFrame, xmlwhere, "401504", false, "调整打印");
        }
        else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0)
        {
            new MessageBox("请选择需要打印的收入调整单据！", 2, 1).show();
        }
        else
        {
            new MessageBox("对不起，系统只允许选择一条单据打印！", 2, 1).show();
        }

    }

    /**
     * 业务数据流向
     */
    private void ShowWfLog()
    {
        // The wait cursor is set before the selection check and reset at the end after each of the
        // three branches.
        Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
        List lSelectData = bgMain.lTable.getSelectedDataByCheckBox();
        if (lSelectData.size() == 1)
        {
            XMLData data = (XMLData) lSelectData.get(0);
            String entityId = data.get("chr_id").toString();
            String table_name = "UNTAX_EARNINGADJUST";
            // Opens the data-flow view for the selected record, keyed by its chr_id and the
            // adjustment table name.
            new UIVisualDataFlowDialog(entityId, table_name);

        }
        else
            if (lSelectData.size() == 0)
            {
                new MessageBox("请选择要查看的业务数据！", 2, 1)
                        .show();
            }
            else
            {
                new MessageBox("对不起，系统只能选择一条业务数据进行查看！", 3,
                        1).show();
            }
        Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }
}
