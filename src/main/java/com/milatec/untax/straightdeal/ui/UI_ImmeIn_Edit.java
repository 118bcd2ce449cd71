/*
 * A dialog for entering, changing, viewing, re-entering ("renew") or taking bank payment
 * ("paytobank") on direct-payment collection slips; the inherited save-type field picks the mode.
 * Both constructors hand over to init, which gets the service bean, loads a saved slip when one is
 * needed and then shows the dialog. getListInfo asks the service for one slip, either by main id
 * or by bill number, fills the form from it and then loads its detail rows. click sends toolbar
 * buttons to their handlers by control id, and PayToBank sets the pay flag through the service.
 * Both then refresh the parent list.
 */
package com.milatec.untax.straightdeal.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Relies on state inherited from the collection dialog: the save-type field, the main id, the
 * receive type, the form controls and the detail table lTable.
 */
public class UI_ImmeIn_Edit extends UI_CollectionDialog implements IModule {

	private static final long serialVersionUID = 919699818180573049L;

	// 前台业务处理对象
    private IBS_ImmeIn beanStraightDeal;

    private UI_ImmeIn_Main par_Main; // 父窗口

    private FLabel lbl_FlagDisplay;

    /**
     * Sets the main id and receive type before init runs, but when bgMain is not null, init
     * overwrites them with "1", "-1" and the direct-payment title.
     */
    public UI_ImmeIn_Edit(UI_ImmeIn_Main bgMain, String urlType,
            String saveType, String field_Main_id, String ReceiveType,
            String ReceiveTypeName) {
        super("直接解缴录入", urlType, saveType, ConfigUtil
                .getStrViewObject("straightdeal", "detail_table"));

        field_Main_Id = field_Main_id;
        field_ReceiveType = ReceiveType;
        lbl_ReceiveType.setTitle(ReceiveTypeName);

        init(bgMain, urlType, saveType);
    }

    /**
     * Leaves the main id and receive type as the superclass set them, unless bgMain is not null,
     * in which case init sets them.
     */
    public UI_ImmeIn_Edit(UI_ImmeIn_Main bgMain, String urlType,
            String saveType) {
        super("直接解缴录入", urlType, saveType, ConfigUtil
                .getStrViewObject("straightdeal", "detail_table"));
        System.out.println("ok");
        init(bgMain, urlType, saveType);
    }

    /**
     * The mode comes from the inherited sSaveType field: "renew" and "paytobank" change the title,
     * and "mod"/"browse", "paytobank" and "add"/"renew" each get their own setup below.
     */
    public void init(UI_ImmeIn_Main bgMain, String urlType, String saveType) {
        if (sSaveType.equalsIgnoreCase("renew")) {
            this.setTitle("直接解缴补录");
        }
        if (sSaveType.equalsIgnoreCase("paytobank")) {
            this.setTitle("银行收款");
        }

        par_Main = bgMain;

        if (par_Main != null) {
            this.setModuleID(par_Main.getModuleID());
        }
        // 实例化对象
        XMLData StraightDealData = new XMLData();
        try {

            // Login mode 0 reads the local Spring configuration; any other mode asks the session
            // for the offline service bean. Either bean must implement IBS_ImmeIn, or the cast
            // fails and the outer catch shows the error.
            if (Global.loginmode == 0) {

                BeanFactory factory = BeanFactoryUtil
                        .getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml");
                beanStraightDeal = (IBS_ImmeIn) factory
                        .getBean("UnTax.StraightDeal_Service");
            } else { // 离线登录方式
                beanStraightDeal = (IBS_ImmeIn) SessionUtil
                        .getOffServerBean("UnTax.Off_StraightDeal_Service");

            }
            // 查找FL控件
            lbl_FlagDisplay = (FLabel) panel
                    .getSubControl("flagdisplay");

            // 判断是否是从主窗口打开的
            if (par_Main != null) { // 不为空的话，是从这里直接录入的，所以是直接解缴
                // Opening from the main window always means direct payment: the receive type is
                // forced to "1" and the main id to "-1", whatever the constructor was given.
                field_ReceiveType = "1";
                lbl_ReceiveType.setTitle("直接解缴");

                field_Main_Id = "-1";
            }
            // 修改或查看时调入单据
            if (sSaveType.equalsIgnoreCase("mod")
                    || sSaveType.equalsIgnoreCase("browse")) {
                // In mod mode getListInfo reads the id from the parent table's current row, so a
                // row must be selected there.
                getListInfo();

                if (sSaveType.equalsIgnoreCase("mod")) { // 修改状态
                    super.resetItemCondition();
                }
            }
            // 设置启用控件
            setListEnable();

            // 在收款状态下，用户来选择单据
            if (sSaveType.equalsIgnoreCase("paytobank")) {
                // In payment mode a slip is loaded each time Enter is released in the bill-number
                // editor. The pay button is enabled only if that load succeeds, so an empty
                // number, an unknown slip or an unprinted slip leaves it disabled.
                txt_Bill_NO.getEditor().addKeyListener(new KeyAdapter() {

                    @Override
                    public void keyReleased(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) { // 回车的情况

                            try {
                                getListInfo();
                                ((JComponent) panel
                                        .getSubControl("btn_pay"))
                                        .setEnabled(true);
                            } catch (Exception err) {
                                ((JComponent) panel
                                        .getSubControl("btn_pay"))
                                        .setEnabled(false);
                                new MessageBox(err.getMessage(), 1, 1).show();
                            }
                        }
                    } // end keyreleased;
                });
            }

            if (sSaveType.equalsIgnoreCase("add")
                    || sSaveType.equalsIgnoreCase("renew")) {
                // New and re-entered slips start with one blank detail row.
                lTable.addRow(StraightDealData);
            }

            // 显示对话框
            this.setVisible(true);
        } catch (Exception err) {
            // Any failure during setup is shown in a message box, and because setVisible sits
            // inside the try, the dialog is then not shown.
            new MessageBox(err.getMessage(), 1, 1).show();
        }

    }

    /**
     * Builds the query for the current mode, takes the first matching slip and copies its master
     * fields, enterprise names, payment method and total into the form, then loads its detail
     * rows.
     */
    private void getListInfo() throws Exception {
        XMLData xmlDb = new XMLData();
        if (sSaveType.equalsIgnoreCase("mod")) { // 修改
            field_Main_Id = par_Main.lTable.getCurrentRow().get(
                    "chr_id").toString();
            xmlDb.put("main_id", field_Main_Id);

        } else if (sSaveType.equalsIgnoreCase("browse")) { // 查看
            if (par_Main != null) {
                field_Main_Id = par_Main.lTable.getCurrentRow()
                        .get("chr_id").toString();
            }

            xmlDb.put("main_id", field_Main_Id);
        } else if (sSaveType.equalsIgnoreCase("paytobank")) { // 缴款
            // Clears the previous slip's display first, so a failed lookup leaves no old data on
            // screen and no old "已缴款" label for PayToBank to see.
            field_EN_Id = ""; // 缴款单位
            tree_EN_Name.setValue("");
            lbl_EN_Code.setTitle("");
            field_Consign_EN_Id = "";
            field_Consign_EN_Code = "";
            field_Consign_EN_Name = "";
            cardList.setData(null);

            field_Main_Id = "";
            lbl_Rg_Code.setTitle("");
            lbl_FlagDisplay.setTitle("");
            super.ClearValue();

            String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
            // A blank or whitespace-only bill number moves focus back to the field and stops the
            // lookup with an error.
            if (s_Bill_no.length() == 0) {
                txt_Bill_NO.setFocus();
                throw new Exception("请输入票据号码！");
            }
            xmlDb.put("bill_no", s_Bill_no);
            // The current receive type is sent along with the bill number.
            xmlDb.put("receivetype", field_ReceiveType);
        }
        List lstCurr = beanStraightDeal.getCollectionList(xmlDb);
        // An empty result is an error; when several records come back, only the first one is used.
        if (lstCurr.size() == 0) {
            throw new Exception("未找到指定的缴款书！");
        } else {
            xmlDb = (XMLData) lstCurr.get(0);
        }

        if (sSaveType.equalsIgnoreCase("paytobank")) {
            // Payment mode refuses a slip whose printflag and lateflag are both "false". A slip
            // with payflag "true" gets the red "已缴款" label, which PayToBank checks later.
            if (xmlDb.get("printflag").toString().equals("false")
                    && xmlDb.get("lateflag").toString().equals("false")) {
                throw new Exception("您输入的缴款单据还没有打印，不能调入该单据信息！");
            }
            if (xmlDb.get("payflag").toString().equals("true")) {
                lbl_FlagDisplay.setForeground(Color.red);
                lbl_FlagDisplay.setTitle("已缴款");
            }
        }
        // 票据类型与打印状态
        super.setBillTypeData((String) xmlDb.get("billtype_id"));
        // The print flag, the old bill type and the old bill number are kept in inherited fields;
        // a missing bill number is stored as "".
        sPrintFlag = xmlDb.get("printflag").toString();
        sOldBillType = xmlDb.get("billtype_id").toString();
        if (xmlDb.get("bill_no") == null) {
            sOldBillNo = "";
        } else {
            sOldBillNo = xmlDb.get("bill_no").toString();
        }

        // 卡片显示
        cardList.setData(xmlDb);
        // 单据主表
        field_Main_Id = (String) xmlDb.get("chr_id");
        txt_Bill_NO.setValue(xmlDb.get("bill_no"));
        lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
        // 企业
        field_EN_Id = xmlDb.get("en_id").toString();
        // The enterprise's name and code are looked up separately by en_id through the inherited
        // collection bean; the consigning enterprise is looked up the same way.
        XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);

        tree_EN_Name.setValue(xmlEN.get("chr_name"));
        lbl_EN_Code.setTitle((String) xmlEN.get("chr_code"));

        // 委托代征企业
        field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
        XMLData xmlConsignEN = beanCollection
                .getEnterPriseInfo(field_Consign_EN_Id);

        field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
        field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");
        // 缴款人信息
        txt_PayerID.setValue(xmlDb.get("payerid"));
        txt_ReceiverID.setValue(xmlDb.get("receiverid"));
        txt_Payer.setValue(xmlDb.get("payer"));
        txt_Receiver.setValue(xmlDb.get("receiver"));
        txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
        txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));

        txt_PayerBank.setValue(xmlDb.get("payerbank"));
        txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));
        chk_IsConsign.setValue(xmlDb.get("isconsign"));

        // 更新委托单位信息
        super.updateConsignInfo();

        // 日期
        time_MakeDate.setValue(xmlDb.get("makedate"));
        // 支付方式
        cbx_PM_Name.setValue(xmlDb.get("pm_id"));

        // 判断是否显示支票号码
        if (cbx_PM_Name.getValue() != null
                && !"".equals(cbx_PM_Name.getValue())) {
            // The cheque number field is shown only when the selected payment method's is_cash is
            // "0". The check is skipped when no payment method is set.
            txt_Cheque_NO
            .setVisible("0".equals(cbx_PM_Name.getSelectedData()
                    .get("is_cash")));
            txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
        }

        // 钱
        double summoney = MathTool.parse((String) xmlDb.get("summoney"));
        // The numeric label and the Chinese capital-amount label are both built from the same
        // parsed total, so they always show the same sum.
        lbl_SumMoney.setTitle(MathTool.convert(summoney, 2,
                true));
        lbl_CapsMoney
        .setTitle(MathTool.convertMoneyToChinese(summoney));
        // 备注
        txt_Remark.setValue(xmlDb.get("remark"));

        // 从表
        List lstData = beanStraightDeal.getDetailList(field_Main_Id);

        // The detail rows are loaded by the main id taken from the fetched record, so in payment
        // mode they belong to the slip that was just found.
        lTable.setData(lstData);
    }

    /**
     * Finds the source control's id by calling its getId method reflectively; a control without
     * one is logged and the click is ignored. The ids are compared without regard to case.
     */
    public void click(ActionEvent e) {
        String id = "";
        try {
            // 利用反射得到控件的ID
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        // 保存
        if (id.equalsIgnoreCase("btn_save")) {
            SaveDb(beanStraightDeal);
        } else if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                this.dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
        // 增加行
        else if (id.equalsIgnoreCase("add_row")) {
            try {
                // A row is added only when CheckBillTypeInfoRows allows it. Any cell being edited
                // is stopped first; a failure there is only printed and does not block the new
                // row.
                if (CheckBillTypeInfoRows()) {
                    try {
                        lTable.stopEditing();

                    } catch (Exception err) {
                        System.out.println("lTable.stopEditing -> "
                                + err.getMessage());
                    }
                    XMLData xmlRow = new XMLData();
                    lTable.addRow(xmlRow);
                }
            } catch (Exception e1) {
                new MessageBox(e1.getMessage(), 1, 1)
                                .show();
            }

        }// 删除行
        else if (id.equalsIgnoreCase("del_row")) {
            // Deletes the current row; with no row selected, a warning is shown instead.
            if (lTable.getCurrentRow() != null) {
                lTable.deleteRow(lTable.getCurrentRowIndex());
            } else {
                new MessageBox("请选择要删除的行！", 2, 1).show();
            }
        }
        // 收款
        else if (id.equalsIgnoreCase("btn_pay")) {
            PayToBank();
        }
        // 打印
        else if (id.equalsIgnoreCase("btn_print")) {
            Print(beanStraightDeal);

        }// 下一张
        else if (id.equalsIgnoreCase("btn_next")) {
            super.setAfterClickNextEnabled();

        }
    }

    /** The list this dialog was opened from is refreshed after a save, print or payment. */
    protected boolean refreshParent() {
        // Returns false without doing anything when the dialog was not opened from a main window.
        if (par_Main == null)
            return false;
        par_Main.refreshDb();
        return true;
    }

    private void PayToBank() {
        // The dialog is disabled and shows a wait cursor while the flag is set; the finally block
        // undoes both, even after the early return for a slip that is already paid.
        setEnabled(false);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // 已缴款的单据不再缴款
            if (lbl_FlagDisplay.getTitle().length() != 0) {
                new MessageBox("当前缴款书已经缴款，您不需要再次执行缴款功能！",
                        2, 1).show();
                return;
            }
            XMLData xmlFlag = new XMLData();
            // Asks the service to set payflag to "1" and fill paydate on the current slip, passing
            // the module id and enterprise id along.
            xmlFlag.put("flagfield", "payflag");
            xmlFlag.put("flagfielddate", "paydate");
            xmlFlag.put("flagvalue", "1");
            xmlFlag.put("main_id", field_Main_Id);
            xmlFlag.put("ModuleID", getModuleID());
            xmlFlag.put("en_id", this.field_EN_Id);
            beanStraightDeal.setCollectionFlag(xmlFlag);
            // The label changes only after setCollectionFlag returns without error, so a second
            // click on pay is refused.
            lbl_FlagDisplay.setForeground(Color.red);
            lbl_FlagDisplay.setTitle("已缴款");

            new MessageBox("当前缴款书缴款成功！", 3, 1).show();
            // 重新刷新父窗口
            if (par_Main != null) {
                par_Main.refreshDb();

            }
        } catch (Exception err) {

            new MessageBox(err.getMessage(), 1, 1).show();
        } finally {
            // 恢复窗口状态
            setEnabled(true);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        }
    }

    /**
     * Finds the key source's id the same way click does, and only prints it.
     */
    public void keyPressed(KeyEvent e) {
        String id = "";
        try {
            // 利用反射得到控件的ID
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        System.out.println("id -> " + id);

    }

}
