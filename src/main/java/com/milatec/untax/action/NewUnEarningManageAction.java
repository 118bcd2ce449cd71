/*
 * Handles toolbar commands for the earning-refund management panel. Each event reads the DoMethod
 * parameter and walks an if-else chain: open an edit dialog, delete one record through a service
 * bean, reload the table, move checked rows through workflow steps with the panel bean's audit
 * call, print one record or a batch of orders, or show a record's data-flow dialog. All branches
 * read the table's checkbox selection, and after a change they reload the current page. The
 * orderPrint branch stores report_id in a field before orderPrint reads it.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.newunearningmanage.ibs.IBS_NewUnEarningManage;
import com.milatec.untax.newunearningmanage.ui.UI_NewUnEarningManage_Edit;
import com.milatec.untax.newunearningmanage.ui.UI_NewUnEarningManage_Edit_Untrea;
import com.milatec.untax.newunearningmanage.ui.UI_NewUnEarningManage_Main;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class NewUnEarningManageAction extends CommonAction
{
    private static final long serialVersionUID = 1L;
    /**
     * Command name read from the action parameters on every event. A value that matches none of
     * the branches falls through the chain and does nothing.
     */
    private String DoMethod;
    /**
     * Report id, read from the action parameters only in the orderPrint branch. It keeps its last
     * value between events, and orderPrint reads it, so it must be set before that method is
     * called.
     */
    private String report_id;

    /**
     * Module panel that owns the table, the paging state and the workflow bean. It is reassigned
     * at the start of every event so each command acts on the panel the framework currently
     * supplies.
     */
    private UI_NewUnEarningManage_Main bgMain;

    public NewUnEarningManageAction()
    {
        bgMain = (UI_NewUnEarningManage_Main) this.getModulePanel();
    }

    public void actionPerformed(ActionEvent e)
    {


        // Runs before the try block, so an exception here is not turned into a message box.
        DoMethod = this.getParameter("DoMethod").toString();
        bgMain = (UI_NewUnEarningManage_Main) this.getModulePanel();
        // Writes every command name to standard output before dispatch.
        System.out.println("DoMethod -> " + DoMethod);

        try
        {

            if (DoMethod.equals("seachStraight"))
            {
                // Opens the edit dialog in the mode named by the command itself.
                new UI_NewUnEarningManage_Edit(bgMain, DoMethod);

            }
            else
                if (DoMethod.equals("del"))
                {

                    // Delete works on exactly one checked record. Zero or several checked rows end
                    // with a warning before any service call.
                    if (bgMain.lTable.getSelectedDataByCheckBox().size() <= 0)
                    {

                        new MessageBox("请选择需要删除的退付记录！", 2, 1).show();
                        return;
                    }
                    if (bgMain.lTable.getSelectedDataByCheckBox().size() > 1)
                    {
                        new MessageBox("对不起，系统只允许选择一条单据删除！", 2, 1).show();
                        return;
                    }
                    // The chosen record gets the panel's module id under ModuleID before it is
                    // passed to the delete service.
                    XMLData xmlTmp = (XMLData) bgMain.lTable.getSelectedDataByCheckBox()
                            .get(0);
                    xmlTmp.put("ModuleID", this.bgMain.getModuleID());
                    MessageBox msg = new MessageBox("您确定要删除该退付记录吗?", 2, 3);
                    msg.show();
                    // Any answer other than 1 from the confirm box cancels the delete.
                    if (msg.getResult() != 1)
                    {
                        return;
                    }
                    try
                    {
                        // The service bean is looked up from the module's Spring configuration on
                        // every delete. A failure in the lookup or in delCollectionData is logged,
                        // shown as a delete failure, and leaves the table unreloaded.
                        BeanFactory factory = BeanFactoryUtil
                                .getBeanFactory("com/milatec/untax/newunearningmanage/conf/NewUnEarningManage_Conf.xml");
                        IBS_NewUnEarningManage beanearningadjust = (IBS_NewUnEarningManage) factory
                                .getBean("UnTax.NewUnEarningManage_Service");
                        beanearningadjust.delCollectionData(xmlTmp);
                        bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
                    }
                    catch (Exception err)
                    {
                        System.out.println("2:" + err.toString());
                        new MessageBox("删除失败:" + err.getMessage(), 3, 1).show();
                        return;
                    }
                }
                //查询
                else
                    if (DoMethod.equals("find"))
                    {
                        // Reloads the page the panel is on; pageIndex is not reset, so a search
                        // shown on page 3 stays on page 3.
                        bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
                    }
                    else
                        if (DoMethod.equals("update"))
                        { //修改
                            List tList = bgMain.lTable.getSelectedDataByCheckBox();
                            if (tList.size() <= 0)
                            {
                                // Thrown so the outer handler shows the message. Both the empty
                                // case and the several-rows case stop before the edit dialog
                                // opens.
                                throw new Exception("请选择一条数据！");
                            }

                            if (tList.size() > 1)
                            {
                                throw new Exception("请选择一条数据！");
                            }
                            // The edit dialog receives the fixed mode string update, not DoMethod.
                            new UI_NewUnEarningManage_Edit_Untrea((UI_NewUnEarningManage_Main) this.getModulePanel(), "update");
                        }
                        else
                            if (DoMethod.equals("songshen"))
                            {
                                List list = bgMain.lTable.getSelectedDataByCheckBox();
                                if (list.size() <= 0)
                                {
                                    new MessageBox("请选择一条收入退付数据！", 2, 1).show();
                                    return;
                                }
                                // Submitting needs at least one checked row and a confirmation
                                // answer of 1. All checked rows go to audit in one call.
                                MessageBox msg = new MessageBox("您确认要送审该数据吗?", 2, 3);
                                msg.show();
                                if (msg.getResult() != 1)
                                {
                                    return;
                                }

                                // audit takes the module id, the step type, its label and the
                                // table name twice as separate arguments. Here the type is NEXT;
                                // approval also uses NEXT, tuihui uses BACK and unAudited uses
                                // RECALL, all with the same table.
                                bgMain.NewUnEarningManageBean.audit(list, bgMain.moduleID, "NEXT", "送审", "UNTAX_UNEARNINGMANAGE", "UNTAX_UNEARNINGMANAGE");
                                new MessageBox("已经有" + list.size() + "条数据成功送审！", 2, 1).show();
                                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
                            }
                            else
                                if (DoMethod.equals("shenhe"))
                                {
                                    List list = bgMain.lTable.getSelectedDataByCheckBox();
                                    if (list.size() <= 0)
                                    {
                                        new MessageBox("请选择一条收入退付数据！", 2, 1).show();
                                        return;
                                    }

                                    // Approval has its own handler. An audit failure shows an
                                    // approval-failure message instead of reaching the outer
                                    // handler, and the reload after it is skipped.
                                    try
                                    {
                                        bgMain.NewUnEarningManageBean.audit(list, bgMain.moduleID, "NEXT", "审核", "UNTAX_UNEARNINGMANAGE", "UNTAX_UNEARNINGMANAGE");
                                        new MessageBox("已经有" + list.size() + "条数据审核通过！", 2, 1).show();
                                        bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
                                    }
                                    catch (Exception err)
                                    {
                                        System.out.println("2:" + err.toString());
                                        new MessageBox("审核失败:" + err.getMessage(), 3, 1).show();
                                        return;
                                    }

                                }
                                else
                                    if (DoMethod.equals("tuihui"))
                                    {
                                        //退回
                                        List list = bgMain.lTable.getSelectedDataByCheckBox();
                                        // Return has no confirmation prompt and no local handler,
                                        // so an audit failure lands in the outer handler.
                                        if (list.size() <= 0)
                                        {
                                            new MessageBox("请选择一条收入退付数据！", 2, 1).show();
                                            return;
                                        }
                                        bgMain.NewUnEarningManageBean.audit(list, bgMain.moduleID, "BACK", "退回", "UNTAX_UNEARNINGMANAGE", "UNTAX_UNEARNINGMANAGE");
                                        new MessageBox("已经有" + list.size() + "条数据退回！", 2, 1).show();
                                        bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
                                    }
                                    else
                                        if (DoMethod.equals("unAudited"))
                                        {
                                            //反审核
                                            List list = bgMain.lTable.getSelectedDataByCheckBox();
                                            if (list.size() <= 0)
                                            {
                                                new MessageBox("请选择一条收入退付数据！", 2, 1).show();
                                                return;
                                            }
                                            // Every checked row is tested with qryCheckTally
                                            // before anything is recalled. If any row has booking
                                            // data, the branch returns before audit is called, so
                                            // none of the batch is recalled.
                                            for (int i = 0; i < list.size(); i++)
                                            {
                                                XMLData xmlTmp = (XMLData) list.get(i);
                                                if (bgMain.NewUnEarningManageBean
                                                        .qryCheckTally(xmlTmp))
                                                {

                                                    new MessageBox("对不起,您选择的记录中已存在记账数据，不能撤消审核！", 2, 1)
                                                            .show();
                                                    return;
                                                }
                                            }
                                            bgMain.NewUnEarningManageBean.audit(list, bgMain.moduleID, "RECALL", "反审核", "UNTAX_UNEARNINGMANAGE", "UNTAX_UNEARNINGMANAGE");
                                            new MessageBox("已经有" + list.size() + "条数据反审核通过！", 2, 1).show();
                                            bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);

                                        }
                                        //打印
                                        else
                                            if (DoMethod.equals("print"))
                                            {
                                                try
                                                {
                                                    // Print failures are logged to the console and
                                                    // shown to the user in a message box.
                                                    this.print();
                                                }
                                                catch (Exception e1)
                                                {
                                                    e1.printStackTrace();
                                                    new MessageBox("打印失败:" + e1.getMessage(), 3, 1).show();
                                                }
                                            }
                                            else
                                                if (DoMethod.equals("orderPrint"))
                                                {
                                                    //拨款单据打印
                                                    report_id = (this).getParameter(
                                                            "report_id").toString();
                                                    // report_id was read into the field just above, so
                                                    // orderPrint passes on this event's value. A missing
                                                    // parameter throws there and reaches the outer
                                                    // handler.
                                                    orderPrint();
                                                }
                                                else
                                                    if (DoMethod.equals("wflog"))
                                                    {
                                                        ShowWfLog();

                                                    }

        }
        catch (Exception err)
        {
            // Catches what the branches throw, including the update selection checks and the audit
            // calls without a local handler. The error is printed and its message shown.
            System.out.println("工具条按钮事件:" + err.toString());
            new MessageBox(err.getMessage(), 1, 1).show();
            return;
        }

    }

    /**
     * Prints one refund record. The chr_id of the single checked row is the only filter passed to
     * the report with id 401502; zero or several checked rows get a warning.
     */
    private void print() throws Exception
    {
        UI_NewUnEarningManage_Main par_Main = (UI_NewUnEarningManage_Main) this
                .getModulePanel();

        if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1)
        {
            XMLData xmlwhere = new XMLData();
            xmlwhere.put("chr_id", ((XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0)).get("chr_id")
                    .toString());

            Util.printReportFrom(Global.mainFrame, xmlwhere, "401502", false, "退付打印");
        }
        else
            if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0)
            {
                new MessageBox("请选择需要打印的收入退付单据！", 2, 1).show();
            }
            else
            {
                new MessageBox("对不起，系统只允许选择一条单据打印！", 2, 1).show();
            }

    }

    /**
     * Accepts any number of checked rows from one upward, unlike print. After a confirmation, the
     * whole checkbox selection and the stored report_id go to the panel's printOrderData;
     * exceptions go back to actionPerformed's outer handler.
     */
    private void orderPrint() throws Exception
    {
        UI_NewUnEarningManage_Main par_Main = (UI_NewUnEarningManage_Main) this.getModulePanel();
        if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0)
        {
            new MessageBox("请选择要打印的拨款单据！", 2, 1).show();
        }
        else
        {
            MessageBox msg = new MessageBox("您确认要打印选择的拨款单据吗?", 2, 3);
            msg.show();
            if (msg.getResult() != 1)
            {
                return;
            }
            par_Main.printOrderData(par_Main.lTable.getSelectedDataByCheckBox(), report_id);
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
            String table_name = "UNTAX_UNEARNINGMANAGE";
            // Opens the data-flow view for the checked record, keyed by its chr_id and the refund
            // table name.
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
