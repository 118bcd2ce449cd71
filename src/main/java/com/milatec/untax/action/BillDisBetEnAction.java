/*
 * Handles the toolbar actions of a bill distribution panel. Each event reads the DoMethod
 * parameter and branches: it may open an edit dialog, reload the list, move the ticked rows
 * through a workflow step, roll back issued number ranges, or return ranges. Most branches take
 * the rows ticked in the panel's list table, ask for confirmation, re-check the rows with
 * checkThisLive, call the panel's service bean, then reload the current page. The add and
 * discard_songshen branches may first load a license and run checkSalarySysCanUse, which chains to
 * checkMAC through the shared rm field. Exceptions thrown inside the main try block are shown in a
 * message box.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.license.License;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.salary.util.ReturnMessage;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillDistributeToEn;
import com.milatec.untax.billdisbetweenen.ui.UI_BillDisEdit_Edit;
import com.milatec.untax.billdisbetweenen.ui.UI_BillDisEn_Edit;
import com.milatec.untax.billdisbetweenen.ui.UI_BillDistribute_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Bound to one module panel through getModulePanel; bgMain and parentTable are refreshed from it
 * on every event, so helper methods see the panel of the latest event.
 */
public class BillDisBetEnAction extends CommonAction {

    /**
     * Action key of the current event, reassigned on each call; updataData passes it to the
     * editor, so it must be set first by actionPerformed.
     */
    private String DoMethod;
    private FListPanel parentTable;
    private UI_BillDistribute_Main bgMain;
    /**
     * Result shared by checkSalarySysCanUse and checkMAC and mutated in place; the add and
     * discard_songshen branches replace it before they read it.
     */
    private ReturnMessage rm = new ReturnMessage();
    /**
     * Created only in the add and discard_songshen branches; both license check methods read it,
     * so they rely on one of those branches having run first.
     */
    private License license;
    /**
     * Entry name passed to License.read and License.check for the licensed MAC value.
     */
    private static String MAC_NAME = "MAC号";
    /**
     * Entry name read from the license to get the subsystem code list that checkSalarySysCanUse
     * searches.
     */
    private static String SYS_ID_NAME = "子系统编码列表";
    /**
     * Assigned only in the del branch; every other branch calls the bean held by the panel
     * instead.
     */
    private IBS_BillDistributeToEn BillDistributeBean;

    public void actionPerformed(ActionEvent e) {

        // Runs before the try block, so an exception raised here is not shown in the message box
        // at the end of the method.
        DoMethod = this.getParameter("DoMethod").toString();
        bgMain = (UI_BillDistribute_Main) getModulePanel();
        parentTable = ((UI_BillDistribute_Main) getModulePanel()).lTable;
        try {

            if (DoMethod.equals("add")) {

                IBS_BillPubManage ibpm = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
                // isUseLicense returns a string, and only "1" turns on the license path; any other
                // value opens the editor directly.
                if (ibpm.isUseLicense().equals("1")) {
                    String licenseZipFile = null;

                    //从classpath中获取license.zip文件
                    try {
                        licenseZipFile = this.getClass().getResource("/license/license.zip").getFile();
                    } catch (Exception ex) {
                        new Exception("WEB-INF/classes/license/license.zip文件不存在");
                    }

                    // Loads the license from two named files; the check methods below read this
                    // instance.
                    license = new License("License.key", "License.txt");
                    // Replaces rm with the outcome of the subsystem check and then the MAC check.
                    rm = checkSalarySysCanUse();

                    // Both outcomes open UI_BillDisEn_Edit with DoMethod; the false case shows the
                    // license message first.
                    if (rm.isTrue()) {
                        new UI_BillDisEn_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod);
                    } else {
                        new MessageBox("非税系统不被许可使用，请申请正确的许可文件！", 2, 1).show();
                        new UI_BillDisEn_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod);
                    }
                } else {
                    new UI_BillDisEn_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod);
                }
                
            } else if (DoMethod.equals("discard_songshen")) {
                // detailList stays null and is handed to the editor as is, together with the
                // ticked rows.
                List billList = bgMain.lTable.getSelectedDataByCheckBox();
                List detailList = null;

                // A null or empty selection goes to the prompt branch, and no dialog opens.
                if (billList != null && billList.size() > 0) {
                    IBS_BillPubManage ibpm = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
                    if (ibpm.isUseLicense().equals("1")) {
                        String licenseZipFile = null;

                        //从classpath中获取license.zip文件
                        try {
                            licenseZipFile = this.getClass().getResource("/license/license.zip").getFile();
                        } catch (Exception ex) {
                            new Exception("WEB-INF/classes/license/license.zip文件不存在");
                        }

                        license = new License("License.key", "License.txt");
                        rm = checkSalarySysCanUse();

                        if (rm.isTrue()) {
                            new UI_BillDisEdit_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod, billList, detailList);
                        } else {
                            new MessageBox("非税系统不被许可使用，请申请正确的许可文件！", 2, 1).show();
                            new UI_BillDisEdit_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod, billList, detailList);
                        }
                    } else {
                        new UI_BillDisEdit_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod, billList, detailList);
                    }                    
                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                }

            } else if (DoMethod.equals("find")) {
                ((UI_BillDistribute_Main) this.getModulePanel()).setTableData(1, ((UI_BillDistribute_Main) this.getModulePanel()).pageRows);
            } else if (DoMethod.equals("update")) {
                // updataData checks the selection, the final-review state and liveness before
                // opening the editor.
                updataData();
            } else if (DoMethod.equals("songshen")) {
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                MessageBox msg = null;
                if (list != null && list.size() > 0) {
                    // A MessageBox of type 3 acts as a confirm dialog; only a result of 1 lets the
                    // action go on.
                    msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();
                    if (msg.getResult() != 1) {
                        return;
                    }
                    // checkThisLive has already shown its own message when it returns true, so the
                    // branch just stops before any audit call.
                    if (checkThisLive()) {
                        return;
                    }
                    // Moves all ticked rows one workflow step with direction NEXT; the table name
                    // is passed twice, in both table-name positions.
                    bgMain.BillDistributeBean.audit(list, bgMain.moduleID, "NEXT", "送审", "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
                    // The count comes from the selection size, e.g. three ticked rows report 3,
                    // whatever the audit call did per row.
                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                // Reached only on success, because the empty-selection path returns, and it
                // reloads the same page so new states show.
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            } else if (DoMethod.equals("shenhe")) {
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                MessageBox msg = null;
                if (list != null && list.size() > 0) {
                    msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();
                    if (msg.getResult() != 1) {
                        return;
                    }
                    if (checkThisLive()) {
                        return;
                    }
                    // Same flow as songshen; only the action label given to audit differs.
                    bgMain.BillDistributeBean.audit(list, bgMain.moduleID, "NEXT", "审核", "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            } else if (DoMethod.equals("tuihui")) {
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                MessageBox msg = null;
                if (list != null && list.size() > 0) {
                    msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();
                    if (msg.getResult() != 1) {
                        return;
                    }
                    if (checkThisLive()) {
                        return;
                    }
                    // Uses direction BACK, so the rows move back rather than forward in the
                    // workflow.
                    bgMain.BillDistributeBean.audit(list, bgMain.moduleID, "BACK", "退回", "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");

                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            } else if (DoMethod.equals("queren")) {
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                // Unlike the other audit branches, no confirm dialog is shown; only the liveness
                // check runs before the audit.
                if (list != null && list.size() > 0) {
                    if (checkThisLive()) {
                        return;
                    }
                    bgMain.BillDistributeBean.audit(list, bgMain.moduleID, "NEXT", "确认", "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            } else if (DoMethod.equals("cssh")) {
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                MessageBox msg = null;
                XMLData xmldata = null;
                if (list != null && list.size() > 0) {
                    msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();
                    if (msg.getResult() != 1) {
                        return;
                    }
                    if (checkThisLive()) {
                        return;
                    }
                    // Handles one ticked row at a time: all of its ranges are checked first, and
                    // only then is that row rolled back.
                    for (int i = 0; i < list.size(); i++) {
                        xmldata = (XMLData) list.get(i);
                        // Looks up the range detail rows stored under the main row's chr_id.
                        List checkList = bgMain.BillDistributeBean.findDataListByName(xmldata.get("chr_id").toString());
                        for (int j = 0; j < checkList.size(); j++) {
                            XMLData mxdata = (XMLData) checkList.get(j);
                            // The first used range ends the whole action. Example: with rows A and
                            // B, if A's ranges are free and B has a used range, A is already
                            // rolled back, and the audit and comebackBillStateList calls are never
                            // reached.
                            if (bgMain.BillDistributeBean.verdictcheckAreaIsUsed(mxdata.get("untax_billname_id").toString(), mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString(), mxdata.get("en_id").toString())) {
                                new MessageBox("票据区间已经被使用！", 2, 1).show();
                                return;
                            }
                        }
                        // Rolls back the ranges of this row in the area table for the row's en_id.
                        bgMain.BillDistributeBean.gobackDataThis("UNTAX_0_BILLDISTRIBUTE_area", checkList, xmldata.get("en_id").toString());



                    }

                    // Runs only after every row passed the loop, and recalls the rows with
                    // direction RECALL.
                    bgMain.BillDistributeBean.audit(list, bgMain.moduleID, "RECALL", "作废", "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");

                    // Restores the bill state of the listed rows after the recall.
                    bgMain.BillDistributeBean.comebackBillStateList(list);

                    new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
                } else {
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                    return;
                }
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            } else if (DoMethod.equals("del")) {
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                MessageBox msg = null;
                if (list != null && list.size() > 0) {
                    msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
                    msg.show();
                    if (msg.getResult() != 1) {
                        return;
                    }
                } else {
                    new MessageBox("请选择一条数据！", 2, 1).show();
                    return;
                }
                // Builds a Spring factory from the distribution config and stores the service in
                // the BillDistributeBean field.
                BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillDistribute_Conf.xml");
                BillDistributeBean = (IBS_BillDistributeToEn) factoryBean.getBean("UnTax.BillDistributeToEn_Service");
                for (int i = 0; i < list.size(); i++) {
                    // Returns each row's ranges one call per row, passing DoMethod (del) as the
                    // mode.
                    BillDistributeBean.backArea((XMLData) list.get(i), DoMethod);
                }
                new MessageBox("已经有" + list.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
            } else if (DoMethod.equals("yulan")) {
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                // Requires at least one ticked row.
                if (list.size() <= 0) {
                    new MessageBox("请选择一条数据！", 2, 1).show();
                    return;
                }
                XMLData yldata = new XMLData();
                yldata.put("user", Global.getUserName());
                // main_id is built by Util.generatePrintData from the chr_id values of the ticked
                // rows.
                yldata.put("main_id", Util.generatePrintData(list, "chr_id"));
            } else if (DoMethod.equals("redistribute")) {
                //票据拆分
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                // Split needs exactly one row: zero and more than one are refused in turn, so the
                // loop below runs once.
                if (list.size() <= 0) {
                    new MessageBox("请选择一条数据！", 2, 1).show();
                    return;
                }
                if (list.size() > 1) {
                    new MessageBox("只能选择一条数据！", 2, 1).show();
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    XMLData xmldata = (XMLData) list.get(i);
                    IBS_BillPubManage ibpm = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
                    // The split logic runs only when judgeBillIsEnd is true for the row; otherwise
                    // the branch ends silently.
                    if (ibpm.judgeBillIsEnd("UNTAX_0_BILLDISTRIBUTE", xmldata.get("chr_id").toString())) {
                        List checkList = bgMain.BillDistributeBean.findDataListByName(xmldata.get("chr_id").toString());

                        // The three counters tally the isnull codes "1", "2" and "0" returned for
                        // each range of the row.
                        int usedFlag = 0;

                        int newFlag = 0;

                        int okFlag = 0;

                        for (int j = 0; j < checkList.size(); j++) {
                            XMLData mxdata = (XMLData) checkList.get(j);
                            // verdictcheckAreaIsUsed1 returns an XMLData whose isnull entry
                            // classifies the range; the counters below read only that entry.
                            XMLData temp = bgMain.BillDistributeBean.verdictcheckAreaIsUsed1(mxdata.get("untax_billname_id").toString(), mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString(), mxdata.get("en_id").toString(), mxdata.get("chr_id").toString());
                            if (temp.get("isnull").toString().equals("1")) {
                                usedFlag = usedFlag + 1;
                            } else if (temp.get("isnull").toString().equals("2")) {
                                newFlag = newFlag + 1;
                            }
                            if (temp.get("isnull").toString().equals("0")) {
                                okFlag = okFlag + 1;
                            }
                        }
                        // Example: three ranges all coded "1" give usedFlag 3, which equals the
                        // size, so the split is refused. With no detail rows, 0 equals 0 and the
                        // same refusal shows.
                        if (usedFlag == checkList.size()) {
                            new MessageBox("票据区间已经全部被使用，不可拆分！", 2, 1).show();
                            return;
                        }
                        // Reached only when not every range is coded "1"; all "2" means nothing to
                        // split.
                        if (newFlag == checkList.size()) {
                            new MessageBox("票据区间还未被使用，不需要拆分！", 2, 1).show();
                            return;
                        } else if (okFlag > 0) {
                            MessageBox msg1 = new MessageBox("确定进行票据剩余拆分么？", 2, 3);
                            msg1.show();
                            if (msg1.getResult() != 1) {
                                return;
                            }
                            new UI_BillDisEn_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod);
                        } else if (okFlag == 0 && usedFlag > 0 && newFlag > 0) {
                            MessageBox msg1 = new MessageBox("确定进行票据剩余拆分么？", 2, 3);
                            msg1.show();
                            if (msg1.getResult() != 1) {
                                return;
                            }
                            new UI_BillDisEn_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod);
                        }
                    }
                }
            }
        } catch (Exception err) {
            // String.valueOf turns a null exception message into the text null, so the box always
            // has text.
            new MessageBox(String.valueOf(err.getMessage()), 2, 1).show();
        }
    }

    /**
     * 修改数据
     */
    public void updataData() throws Exception {

        // Exactly one ticked row is required; any other count shows the shared choose prompt.
        if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {

            try {
                List billData = bgMain.lTable.getSelectedDataByCheckBox();
                XMLData xmlTemp = (XMLData) billData.get(0);
                IBS_BillPubManage ibpm = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
                // A row past final review cannot be edited, so the method stops here.
                if (ibpm.judgeBillIsEnd("UNTAX_0_BILLDISTRIBUTE", xmlTemp.get("chr_id").toString())) {
                    new MessageBox("第1行数据已经终审，不能修改！", 2, 1).show();
                    return;
                }
            } catch (Exception e) {
                // A failure in this check is only printed, and the method goes on to the liveness
                // check.
                e.printStackTrace();
            }
            if (checkThisLive()) {
                return;
            }

            // Opens the editor in the mode held in DoMethod, which is update when called from
            // actionPerformed.
            new UI_BillDisEn_Edit((UI_BillDistribute_Main) this.getModulePanel(), DoMethod);

        } else {

            ShowMessage.showMessageBox("public", "chose");
        }
    }

    /**
     * 删除数据
     */
    public void deleteData() {
        try {
            // Reads the selection through bgMain later on, so bgMain must already be set by an
            // earlier actionPerformed.
            parentTable = ((UI_BillDistribute_Main) this.getModulePanel()).lTable;
            int bg;
            if (parentTable.getSelectedDataByCheckBox().size() <= 0) {
                ShowMessage.showMessageBox("public", "chose");
                return;
            } else {
                // Only a return value of 1 from the cancelable prompt continues the delete.
                bg = ShowMessage.showMessageBoxCanel("billreceive", "del");
                if (bg != 1) {
                    return;
                } else {
                    if (checkThisLive()) {
                        return;
                    }
                    XMLData retData = null;
                    try {
                        List billData = bgMain.lTable.getSelectedDataByCheckBox();
                        for (int i = 0; i < billData.size(); i++) {
                            XMLData xmlTemp = (XMLData) billData.get(i);
                            IBS_BillPubManage ibpm = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
                            // Stops at the first row past final review and reports its 1-based
                            // position, e.g. the second row gives row 2.
                            if (ibpm.judgeBillIsEnd("UNTAX_0_BILLDISTRIBUTE", xmlTemp.get("chr_id").toString())) {
                                new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！", 2, 1).show();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    List billData = bgMain.lTable.getSelectedDataByCheckBox();
                    if (billData != null && billData.size() > 0) {
                        for (int i = 0; i < billData.size(); i++) {
                            retData = (XMLData) billData.get(i);
                            // Deletes each ticked row one call at a time through the panel's
                            // service bean.
                            bgMain.BillDistributeBean.deleteByName(retData);
                        }
                    }
                    // Reloads the current page before reporting how many rows were handled.
                    bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
                    new MessageBox("已经有" + billData.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
                }
            }
        } catch (Exception err) {
            new MessageBox("票据销售删除成功！", 2, 1).show();
            err.printStackTrace();
        }

    }

    /**
     * Returns true as soon as judgeBillIsLiveNoWf flags any ticked row, after naming that row by
     * its 1-based position; any exception is printed and yields false, so the caller goes on.
     */
    private boolean checkThisLive() throws Exception {
        try {
            List billData = bgMain.lTable.getSelectedDataByCheckBox();
            for (int i = 0; i < billData.size(); i++) {
                XMLData xmlTemp = (XMLData) billData.get(i);
                IBS_BillPubManage ibpm = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
                if (ibpm.judgeBillIsLiveNoWf("UNTAX_0_BILLDISTRIBUTE", xmlTemp.get("chr_id").toString(), bgMain.moduleID, bgMain.status, bgMain.all_status)) {
                    new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1).show();
                    return true;
                }
            }
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

    }

    /**
     * Same loop as checkThisLive, but each row is tested with judgeBillIsLive instead of
     * judgeBillIsLiveNoWf.
     */
    private boolean checkThisLives() throws Exception {
        try {
            List billData = bgMain.lTable.getSelectedDataByCheckBox();
            for (int i = 0; i < billData.size(); i++) {
                XMLData xmlTemp = (XMLData) billData.get(i);
                IBS_BillPubManage ibpm = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
                if (ibpm.judgeBillIsLive("UNTAX_0_BILLDISTRIBUTE", xmlTemp.get("chr_id").toString(), bgMain.moduleID, bgMain.status, bgMain.all_status)) {
                    new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1).show();
                    return true;
                }
            }
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }


    }

    /**
     * 检查license中的子系统编码,判断本系统是否可以使用
     */
    public ReturnMessage checkSalarySysCanUse() {
        // Reads the subsystem code list from the license loaded by the calling branch.
        String sysIds = license.read(SYS_ID_NAME);
        // indexOf matches the code anywhere in the text, so a list such as 100,400 passes.
        if (sysIds.indexOf("400") >= 0) {
            rm.setTrue(true);
            // rm is set true first because checkMAC only runs its test while rm is true.
            rm = checkMAC();
        } else {
            rm.setTrue(false);
            rm.setMessage("非税系统不被许可使用，请申请正确的许可文件！");
        }
        return rm;
    }

    /**
     * 只有校验子系统编码列表通过后才校验MAC
     */
    public ReturnMessage checkMAC() {

        // When the subsystem check failed, rm is returned unchanged with its failure message.
        if (rm.isTrue()) {
            // The check passes only when License.check returns yes, matched without regard to
            // case.
            String result = license.check(MAC_NAME, "");
            // Prints the licensed MAC value to standard output for each check.
            System.out.println("许可的MAC:" + license.read(MAC_NAME));
            if (result.equalsIgnoreCase("yes")) {
                rm.setTrue(true);
            } else {
                rm.setTrue(false);
                rm.setMessage("同许可文件中许可的MAC不一致，请申请正确的许可文件！");
            }
        }

        return rm;
    }


}
