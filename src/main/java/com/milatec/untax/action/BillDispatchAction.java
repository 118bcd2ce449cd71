/*
 * Handles the toolbar commands of the bill dispatch module. actionPerformed reads the DoMethod
 * parameter and, by its value, opens the edit window, reloads the list, prints, runs a workflow
 * audit step, or deletes. It works on the rows ticked in the main panel's lTable and on the detail
 * rows in mxTable. It reaches the backend through the panel's BillDispatchBean and an
 * IBS_BillPubManage service, which is looked up from a bean factory config on each use. Each
 * audit, discard and delete step asks for confirmation and checks that every ticked bill still
 * exists before it changes anything, then reloads the current list page.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdispatch.ui.UI_BillDispatch_Edit;
import com.milatec.untax.billdispatch.ui.UI_BillDispatch_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillDispatchAction extends CommonAction {
    /**
     * Command name taken from the action's DoMethod parameter on each event; it is passed
     * unchanged to UI_BillDispatch_Edit, so the editor receives "add" or "update".
     */
    private String DoMethod;
    /**
     * Main list table of the module panel; set on each event and again in deleteData, which reads
     * the first selection from it and uses bgMain.lTable afterwards.
     */
    private FListPanel parentTable;
    /**
     * Module panel cast once per event; it is assigned only in actionPerformed, so updataData and
     * deleteData, which both use it, rely on an event having been handled first.
     */
    private UI_BillDispatch_Main bgMain;

    @Override
    public void actionPerformed(ActionEvent e) {
        // Read before the try block, so a missing parameter or a failed cast here is not turned
        // into a message box and leaves actionPerformed with the exception.
        this.DoMethod = this.getParameter("DoMethod").toString();
        this.bgMain = (UI_BillDispatch_Main)this.getModulePanel();
        this.parentTable = ((UI_BillDispatch_Main)this.getModulePanel()).lTable;

        // Branches match DoMethod exactly and case-sensitively; a value matching none of them does
        // nothing at all.
        try {
            //新增
            if (this.DoMethod.equals("add")) {
                // Only the editor is opened here; this branch does not reload the list.
                new UI_BillDispatch_Edit((UI_BillDispatch_Main)this.getModulePanel(), this.DoMethod);
            }
            //删除
            else if (this.DoMethod.equals("del")) {
                this.deleteData();
            }
            //查询
            else if (this.DoMethod.equals("find")) {
                ((UI_BillDispatch_Main)this.getModulePanel()).setTableData(1, ((UI_BillDispatch_Main)this.getModulePanel()).pageRows);
            }
            //修改
            else if (this.DoMethod.equals("update")) {
                this.updataData();
            }
            //打印
            else if (this.DoMethod.equals("yulan")) {
                // Printing needs exactly one ticked bill; zero or several ticked rows bring a
                // prompt and stop.
                List list = this.bgMain.lTable.getSelectedDataByCheckBox();

                if (list.size() != 1) {
                    new MessageBox("请选择一条数据！", 2, 1).show();
                    return;
                }

                // Detail rows are read from mxTable as it is displayed; the ticked row is used
                // only to build main_id below.
                List mxList = ((UI_BillDispatch_Main)this.getModulePanel()).mxTable.getData();
                XMLData printData = new XMLData();
                System.out.println("printData : " + mxList);

                // With no detail rows nothing is printed and no message is shown.
                if ((mxList != null) && (mxList.size() > 0)) {
                    for (int i = 0; i < mxList.size(); i++) {
                        XMLData mxData = (XMLData)mxList.get(i);
                        // Each row's printery_id is converted with "1" as default. Rows sharing a
                        // key collapse into one printData entry, so one report is printed per
                        // distinct key. Example: details with keys A, B, A give two reports, one
                        // for A and one for B.
                        String _key = Util.UIValueToDBValue(mxData.get("printery_id"), "1");

                        if (Util.UIValueToDBValue(printData.get(_key), "0").equalsIgnoreCase("0")) {
                            printData.put(_key, mxData.get("printery_id_chr"));
                        }
                    }

                    Set set = printData.entrySet();
                    Iterator iit = set.iterator();

                    while (iit.hasNext()) {
                        Map.Entry me = (Map.Entry)iit.next();
                        XMLData yldata = new XMLData();
                        // main_id is built from the chr_id of the single ticked bill and is the
                        // same in every report; only printery_id and the title change per entry.
                        yldata.put("main_id", Util.generatePrintData(list, "chr_id"));
                        yldata.put("printery_id", me.getKey());
                        // Each distinct printery key opens its own report 401q12, with the stored
                        // printery name in the title.
                        Util.printReportFrom(Global.mainFrame, yldata, "401q12", false, "票据调拨(" + printData.get(me.getKey()).toString() + ")");
                    }
                }
            }
            //送审
            else if (this.DoMethod.equals("songshen")) {
                // Submit needs at least one ticked bill; a null or empty selection falls through
                // to the prompt in the else branch.
                List list = this.bgMain.lTable.getSelectedDataByCheckBox();

                if ((list != null) && (list.size() > 0)) {
                    MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();

                    // Only result 1 from the confirm box continues; any other answer stops with
                    // nothing changed.
                    if (msg.getResult() != 1) {
                        return;
                    }

					/*
					 * 判断数据在不在
					 */
                    try {
                        // The selection is read again for the check; it is the same ticked set as
                        // list.
                        List billData = this.bgMain.lTable.getSelectedDataByCheckBox();

                        for (int i = 0; i < billData.size(); i++) {
                            XMLData xmlTemp = (XMLData)billData.get(i);

                            // judgeBillIsLive returning true is treated as the bill being gone for
                            // this module's status set, and the first such bill stops the whole
                            // submit before the audit. The number shown is the position among
                            // ticked rows, so the third ticked bill reports 第3行 whatever its row
                            // in the table.
                            if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                                        "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                     .getBean("UnTax.BillPubManage_Service")).judgeBillIsLive(
                                        "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString(),
                                        this.bgMain.getModuleID(), this.bgMain.status,
                                        this.bgMain.all_status)) {
                                new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1)
                                    .show();

                                return;
                            }
                        }
                    } catch (Exception err) {
                        // A failure of the check itself is only printed; the loop is abandoned and
                        // the audit below still runs for all ticked bills.
                        err.printStackTrace();
                    }

                    // One audit call moves every ticked bill on with the NEXT action; the same
                    // table name is passed for both table arguments.
                    this.bgMain.BillDispatchBean.audit(list, this.bgMain.moduleID, "NEXT", "送审",
                        "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
                    // The count shown is the number of ticked bills, not a count returned by
                    // audit.
                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1)
                        .show();
                    // Reloads the page the user is on, while find always goes back to page 1.
                    this.bgMain.setTableData(this.bgMain.pageIndex, this.bgMain.pageRows);

                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
            }
            //审核
            else if (this.DoMethod.equals("shenhe")) {
                // Approval follows the submit path step for step; the action is still NEXT and
                // only the label 审核 differs.
                List list = this.bgMain.lTable.getSelectedDataByCheckBox();

                if ((list != null) && (list.size() > 0)) {
                    MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();

                    if (msg.getResult() != 1) {
                        return;
                    }

					/*
					 * 判断数据在不在
					 */
                    try {
                        List billData = this.bgMain.lTable.getSelectedDataByCheckBox();

                        for (int i = 0; i < billData.size(); i++) {
                            XMLData xmlTemp = (XMLData)billData.get(i);

                            if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                                        "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                     .getBean("UnTax.BillPubManage_Service")).judgeBillIsLive(
                                        "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString(),
                                        this.bgMain.getModuleID(), this.bgMain.status,
                                        this.bgMain.all_status)) {
                                new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1)
                                    .show();

                                return;
                            }
                        }
                    } catch (Exception err) {
                        // As for submit, an error in the check is printed and approval still goes
                        // ahead.
                        err.printStackTrace();
                    }




                    this.bgMain.BillDispatchBean.audit(list, this.bgMain.moduleID, "NEXT", "审核",
                        "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1)
                        .show();
                    this.bgMain.setTableData(this.bgMain.pageIndex, this.bgMain.pageRows);

                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
            }
            //退回
            else if (this.DoMethod.equals("tuihui")) {
                // Return uses the same confirmation and existence checks as submit.
                List list = this.bgMain.lTable.getSelectedDataByCheckBox();

                if ((list != null) && (list.size() > 0)) {
                    MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();

                    if (msg.getResult() != 1) {
                        return;
                    }

					/*
					 * 判断数据在不在
					 */
                    try {
                        List billData = this.bgMain.lTable.getSelectedDataByCheckBox();

                        for (int i = 0; i < billData.size(); i++) {
                            XMLData xmlTemp = (XMLData)billData.get(i);

                            if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                                        "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                     .getBean("UnTax.BillPubManage_Service")).judgeBillIsLive(
                                        "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString(),
                                        this.bgMain.getModuleID(), this.bgMain.status,
                                        this.bgMain.all_status)) {
                                new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1)
                                    .show();

                                return;
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                    // The BACK action sends the bills back a step instead of forward.
                    this.bgMain.BillDispatchBean.audit(list, this.bgMain.moduleID, "BACK", "退回",
                        "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");
                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1)
                        .show();
                    this.bgMain.setTableData(this.bgMain.pageIndex, this.bgMain.pageRows);

                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();

                    return;
                }
            }
            //作废
            else if (this.DoMethod.equals("discard")) {
                List list = this.bgMain.lTable.getSelectedDataByCheckBox();

                if ((list != null) && (list.size() > 0)) {
                    MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();

                    if (msg.getResult() != 1) {
                        return;
                    }

					/*
					 * 判断数据在不在
					 */
                    try {
                        List billData = this.bgMain.lTable.getSelectedDataByCheckBox();

                        for (int i = 0; i < billData.size(); i++) {
                            XMLData xmlTemp = (XMLData)billData.get(i);

                            if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                                        "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                     .getBean("UnTax.BillPubManage_Service")).judgeBillIsLive(
                                        "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString(),
                                        this.bgMain.getModuleID(), this.bgMain.status,
                                        this.bgMain.all_status)) {
                                new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1)
                                    .show();

                                return;
                            }
                        }
                    } catch (Exception err) {
                        // As above, an error in the existence check is printed and the discard
                        // goes on.
                        err.printStackTrace();
                    }


                    // Every range of every selected bill is checked first, so a used range in any
                    // bill stops the operation before any range has been returned.
                    List checkLists = new ArrayList();
                    for (int i = 0; i < list.size(); i++) {
                        XMLData xmldata = (XMLData)list.get(i);

                        // The rows returned for a bill's chr_id are read as ranges through
                        // untax_billname_id, bgn_bill_no and end_bill_no.
                        List checkList = this.bgMain.BillDispatchBean.findDataListByName(xmldata.get(
                                    "chr_id").toString());

                        for (int j = 0; j < checkList.size(); j++) {
                            XMLData mxdata = (XMLData)checkList.get(j);

                            // A used range stops the operation before the RECALL audit.
                            if (this.bgMain.BillDispatchBean.verdictcheckAreaIsUsed(mxdata.get(
                                        "untax_billname_id").toString(),
                                    mxdata.get("bgn_bill_no").toString(),
                                    mxdata.get("end_bill_no").toString())) {
                                new MessageBox("票据区间已经被使用！", 2, 1).show();

                                return;
                            }
                        }
                        // The list is kept, so the rows checked here are the same rows given back
                        // below without a second lookup.
                        checkLists.add(checkList);
                    }
                    // Then each bill's whole checkList is given back once.
                    for (int i = 0; i < checkLists.size(); i++) {
                        // Each call gets the Untax_Billdispatch_Area table name and one bill's
                        // rows. If a call throws, ranges of earlier bills are already given back
                        // and the RECALL audit does not run.
                        this.bgMain.BillDispatchBean.gobackDataThis(
                            "Untax_Billdispatch_Area", (List)checkLists.get(i));
                    }

                    // The RECALL audit runs only after every range has been given back, and is
                    // labelled 作废.
                    this.bgMain.BillDispatchBean.audit(list, this.bgMain.moduleID, "RECALL", "作废",
                        "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");

                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1)
                        .show();
                    this.bgMain.setTableData(this.bgMain.pageIndex, this.bgMain.pageRows);

                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();

                    return;
                }
            }
            //作废（仅对已终审的数据回退票据区间）
            else if (this.DoMethod.equals("discard_songshen")) {
                List list = this.bgMain.lTable.getSelectedDataByCheckBox();

                if ((list != null) && (list.size() > 0)) {
                    MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();

                    if (msg.getResult() != 1) {
                        return;
                    }

					/*
					 * 判断数据在不在
					 */
                    try {
                        List billData = this.bgMain.lTable.getSelectedDataByCheckBox();

                        for (int i = 0; i < billData.size(); i++) {
                            XMLData xmlTemp = (XMLData)billData.get(i);

                            if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                                        "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                     .getBean("UnTax.BillPubManage_Service")).judgeBillIsLive(
                                        "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString(),
                                        this.bgMain.getModuleID(), this.bgMain.status,
                                        this.bgMain.all_status)) {
                                new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1)
                                    .show();

                                return;
                            }
                        }
                    } catch (Exception err) {
                        // An error in the existence check is printed and the discard continues.
                        err.printStackTrace();
                    }


                    // As in 作废, all ranges are checked before any is given back.
                    List checkLists = new ArrayList();
                    for (int i = 0; i < list.size(); i++) {
                        XMLData xmldata = (XMLData)list.get(i);

                        // Only bills that judgeBillIsEnd reports as finished have their ranges
                        // checked and given back. Other ticked bills skip both steps but are still
                        // recalled below. Example: ticking one finished and one unfinished bill
                        // gives back only the finished bill's ranges, then recalls both.
                        if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                                    "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                 .getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd(
                                    "untax_billdispatch", xmldata.get("chr_id").toString())) {
                            List checkList = this.bgMain.BillDispatchBean.findDataListByName(xmldata.get(
                                        "chr_id").toString());

                            for (int j = 0; j < checkList.size(); j++) {
                                XMLData mxdata = (XMLData)checkList.get(j);

                                if (this.bgMain.BillDispatchBean.verdictcheckAreaIsUsed(mxdata.get(
                                            "untax_billname_id").toString(),
                                        mxdata.get("bgn_bill_no").toString(),
                                        mxdata.get("end_bill_no").toString())) {
                                    new MessageBox("票据区间已经被使用！", 2, 1).show();

                                    return;
                                }
                            }
                            checkLists.add(checkList);
                        }
                    }
                    // checkLists is empty when no ticked bill is finished, and then nothing is
                    // given back.
                    for (int i = 0; i < checkLists.size(); i++) {
                        this.bgMain.BillDispatchBean.gobackDataThis(
                            "Untax_Billdispatch_Area", (List)checkLists.get(i));
                    }

                    // The audit, message and page reload are the same as in the plain discard
                    // branch.
                    this.bgMain.BillDispatchBean.audit(list, this.bgMain.moduleID, "RECALL", "作废",
                        "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");

                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1)
                        .show();
                    this.bgMain.setTableData(this.bgMain.pageIndex, this.bgMain.pageRows);

                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();

                    return;
                }
            }
        } catch (Exception err) {
            // An exception escaping any branch is shown as its toString in a message box; errors
            // caught inside the existence checks never reach here.
            new MessageBox(err.toString(), 2, 1).show();
        }
    }

    /**
     * Checks only the first ticked bill before opening the editor: it must still exist and must
     * not have reached final approval. If either check throws, the error is only printed and the
     * editor can still open. With an empty selection, get(0) throws inside the try, so the trace
     * is printed and the size test below shows the selection prompt.
     */
    public void updataData() {
        try {
            List billData = this.bgMain.lTable.getSelectedDataByCheckBox();
            XMLData xmlTemp = (XMLData)billData.get(0);

            if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                        "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean(
                        "UnTax.BillPubManage_Service")).judgeBillIsLive(
                        "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString(),
                        this.bgMain.getModuleID(), this.bgMain.status, this.bgMain.all_status)) {
                new MessageBox("第1行数据不存在，请刷新！", 2, 1).show();

                return;
            }

            // This check runs only after the existence check has passed; a bill that
            // judgeBillIsEnd reports as finished cannot be edited.
            if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                        "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean(
                        "UnTax.BillPubManage_Service")).judgeBillIsEnd(
                        "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString())) {
                new MessageBox("第1行数据已经终审，不能修改！", 2, 1).show();

                return;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        // Only the first ticked row was checked above. With two or more ticked rows the prompt is
        // shown instead of the editor; exactly one opens the editor with DoMethod, which is
        // "update" here.
        if (this.bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
            new UI_BillDispatch_Edit((UI_BillDispatch_Main)this.getModulePanel(), this.DoMethod);
        } else {
            ShowMessage.showMessageBox("public", "chose");
        }
    }

    /**
     * Deletes the ticked bills after a check phase that changes nothing. After a confirm box,
     * every ticked bill must exist and must not be finished, and the first failing bill stops
     * everything. All bills then go through a DISCARD audit, each is removed with deleteByName,
     * the current page reloads and the count is shown. Any exception, including from the audit or
     * a delete, prints its trace and shows the selection prompt.
     */
    public void deleteData() {
        try {
            // Refreshed here as well, so the empty check reads the panel's current table.
            this.parentTable = ((UI_BillDispatch_Main)this.getModulePanel()).lTable;

            if (this.parentTable.getSelectedDataByCheckBox().size() <= 0) {
                ShowMessage.showMessageBox("public", "chose");

                return;
            }

            // Only a result of 1 from the cancelable confirm box continues.
            int bg = ShowMessage.showMessageBoxCanel("billdispatch", "del");

            if (bg != 1) {
                return;
            }

			/*
			 * 判断数据在不在
			 */
            List billData = this.bgMain.lTable.getSelectedDataByCheckBox();

            for (int i = 0; i < billData.size(); i++) {
                XMLData xmlTemp = (XMLData)billData.get(i);

                if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                            "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                         .getBean("UnTax.BillPubManage_Service")).judgeBillIsLive(
                            "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString(),
                            this.bgMain.getModuleID(), this.bgMain.status,
                            this.bgMain.all_status)) {
                    new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1).show();

                    return;
                }

                // A finished bill stops the delete too, with the same message as for editing; the
                // loop stops at the first such bill, before the audit.
                if (((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory(
                            "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                         .getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd(
                            "UNTAX_BILLDISPATCH", xmlTemp.get("chr_id").toString())) {
                    new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！", 2, 1).show();
                    return;
                }
            }

            // The audit runs before any delete, so if it throws, no row is removed. If a delete
            // throws later, bills before it are already gone while the audit has been applied to
            // all of them.
            this.bgMain.BillDispatchBean.audit(billData, this.bgMain.moduleID, "DISCARD", "作废",
                "UNTAX_BILLDISPATCH", "UNTAX_BILLDISPATCH");



            XMLData retData = null;

            if ((billData != null) && (billData.size() > 0)) {
                for (int i = 0; i < billData.size(); i++) {
                    retData = (XMLData)billData.get(i);
                    // deleteByName gets the whole row's XMLData, one call per bill.
                    this.bgMain.BillDispatchBean.deleteByName(retData);
                }
            }

            // The page reloads before the message, so the list is already current when the count
            // appears.
            this.bgMain.setTableData(this.bgMain.pageIndex, this.bgMain.pageRows);


            new MessageBox("已经有" + billData.size() + "条数据" + this.getDisplay_title() + "！", 2, 1)
                .show();
        } catch (Exception err) {
            ShowMessage.showMessageBox("public", "chose");
            err.printStackTrace();
        }
    }
}
