/*
 * Shows a modal dialog for adjusting an income record. The left side shows a payment's original
 * bill number, entrusting unit, payer, remark, income-item rows and total, and the right side
 * holds the adjusted values and item rows. It opens either from the query dialog to create a new
 * adjustment, or from the adjustment main screen with method "mod" to change an existing one, and
 * it reads the first checked row of that caller's grid. The constructors call inits, which builds
 * the controls from an XML layout, calls init to load data through the service bean, limits the
 * item picker with setItemSearch and then shows the dialog. Button clicks reach click, and saving
 * runs in run on a thread named "save": it validates the right side, calls insert or update on the
 * bean and refreshes the caller's grids.
 */
package com.milatec.untax.newearningadjust.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.collection.ui.UI_UntaxCollection_View;
import com.milatec.untax.newearningadjust.ibs.IBS_NewEarningAdjust;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable only so that click can run the save logic of run on a separate thread named
 * save.
 */
public class UI_NewListAdjust_Edit extends JDialog implements Runnable {
    //序列化
    private static final long serialVersionUID = 1L;
    //网格ID
    private static String UNTAX_NEWEAR_QRY_TABLELIST_ID = null;
    /**
     * Grid configuration ids for the left and right item tables, read from configuration in inits;
     * because they are static, every open instance shares the values read last.
     */
    private static String UNTAX_NEWEAR_EDIT_TABLEList_ID = null;

    //查询标志
    private static String QRYFLAG = "1";
    //bean
    private com.milatec.untax.newearningadjust.ibs.IBS_NewEarningAdjust newEarningAdjustBean = null;
    //收入调整集中初始化主类
    private UI_NewEarningAdjust_Main bgMain = null;
    //栏目收款代办查询主类
    private UI_NewSearchStraightdeal_Edit qryMain = null;
    // 配置文件
    private FPanel panel = null;

    // 网格
    protected FListPanel old_lTable = null;
    /**
     * new_lTable holds the adjusted item rows that the user edits with add_row and del_row; its
     * chargemoney column drives lbl_new_SumMoney, while old_lTable shows the original rows.
     */
    protected FListPanel new_lTable = null;
    // 缴款单号
    private FTextField txt_BillNo = null;
    // 原委托单位
    public FTreeAssistInput tree_old_IenId = null;
    // 新委托单位
    public FTreeAssistInput tree_new_IenId = null;
    //票据类别
    String sBillType_Id = null;
    /**
     * sBillType_Id and sReceive_Id are copied from the original payment in init and narrow the
     * income items offered by setItemSearch; when either is empty, no item matches.
     */
    String sReceive_Id = null;
    //原委托单位
    String sOld_InCome_IenId = null;
    //现委托单位
    String sNew_InCome_IenId = null;
    //是否代缴
    String sIsConsign = null;
    // 付款人全称
    private FTextField txt_old_Payer = null;
    // 付款人账号
    private FTextField txt_old_PayerAccount = null;
    // 付款人银行
    private FTextField txt_old_PayerBank = null;
    // 付款人全称
    private FTextField txt_new_Payer = null;
    // 付款人账号
    private FTextField txt_new_PayerAccount = null;
    // 付款人银行
    private FTextField txt_new_PayerBank = null;

    // 原总金额
    private FLabel lbl_old_SumMoney = null;
    // 现在总金额
    private FLabel lbl_new_SumMoney = null;
    // 原摘要
    private FTextField txt_old_Remark = null;
    // 现在摘要
    private FTextField txt_new_Remark = null;

    /**
     * Id of the original payment, filled in init; it is sent as collect_id on save and passed to
     * the payment viewer.
     */
    String sCollect_Id = "";
    /**
     * Id of the adjustment record being modified; it is filled only in mod mode and sent as ear_id
     * on save.
     */
    String sEar_Id = "";

    // 查询数据表格数据
    private List findList = null;
    // 标志方法 保存用
    private String method = null;

    /**
     * 选择付款单位弹出按钮控件
     */
    protected JButton btnPay = null;

    /**
     * 付款信息卡片
     */
    private FCard earback = null;

    /**
     * 明细收入项目选择控件
     */
    protected FTreeAssistInput tab_tree_ItemId = null;

    public String XMLEditPath = "com/milatec/untax/bankdataadmin/xml/FactAcceptDataAdmin_Edit.xml";

    /**
     * class constructor
     *
     * @param Main   UI_NewSearchStraightdeal_Edit
     * @param Method String
     */
    public UI_NewListAdjust_Edit(UI_NewSearchStraightdeal_Edit Main, String Method) {
        // Modal and owned by the query dialog; unless method is "mod", init reads the checked rows
        // from qryMain.lTable and run refreshes qryMain.
        super(Main, "调整编辑", true);
        qryMain = Main;
        method = Method;
        // inits does not return until the dialog is closed, because its last step shows this modal
        // dialog.
        inits();
    }

    public UI_NewListAdjust_Edit(UI_NewEarningAdjust_Main Main, String Method) {
        // Owned by the application's main frame; with method "mod", the record is read from
        // bgMain's grid and bgMain is refreshed after saving.
        super(Global.mainFrame, "调整修改", true);
        bgMain = Main;
        method = Method;
        inits();
    }

    public void inits() {

        try {

            // Created before init runs, because init appends a copy of every loaded right-grid row
            // to it.
            findList = new ArrayList();
            //加载控件
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/newearningadjust/xml/NewListAdjust_Edit.xml");
            // Root panel of the layout; every other control is looked up from it by id.
            panel = (FPanel) factory.createControlById("panel_main");

            //bean
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/newearningadjust/conf/NewEarningAdjust_conf.xml");
            // Service bean obtained from the Spring configuration; all reading and saving of
            // adjustment data goes through it.
            newEarningAdjustBean = (IBS_NewEarningAdjust) factoryBean.getBean("UnTax.NewEarningAdjust_Service");
            //读取配置文件，加载网格控件
            UNTAX_NEWEAR_QRY_TABLELIST_ID = ConfigUtil.getStrViewObject("newearningmanage",
                    "leftdetail_table");
            UNTAX_NEWEAR_EDIT_TABLEList_ID = ConfigUtil.getStrViewObject("newearningmanage",
                    "rigtdetail_table");
            //收入调整网格 左边菜单
            old_lTable = new FListPanel();
            // Each grid is built from its configured id and placed into the matching left or right
            // sub-panel.
            old_lTable.create(UNTAX_NEWEAR_QRY_TABLELIST_ID);
            ((FPanel) panel.getSubControl("lTab_left")).add(old_lTable);
            //收入调整网格 右边菜单
            new_lTable = new FListPanel();
            new_lTable.create(UNTAX_NEWEAR_EDIT_TABLEList_ID);
            ((FPanel) panel.getSubControl("lTab_right")).add(new_lTable);

            txt_BillNo = (FTextField) panel.getSubControl("bill_no");
            txt_BillNo.getEditor().setForeground(Color.red);
            Font f = txt_BillNo.getFont();
            // XOR toggles the bold bit, so a plain font (style 0) becomes bold (0 ^ 1 = 1), while
            // an already bold font would turn plain; the size is fixed at 14.
            txt_BillNo.getEditor().setFont(new Font(f.getName(), f.getStyle() ^ Font.BOLD, 14));

            tree_old_IenId = (FTreeAssistInput) panel.getSubControl("old_en_id");
            // The original unit is display-only, and only the new unit can be changed; its changes
            // go through RefValueChange, and valueChanged reacts to the new_en_id id.
            tree_old_IenId.setEnabled(false);
            tree_old_IenId.setIsSetValueByExistingData(false);

            tree_new_IenId = (FTreeAssistInput) panel.getSubControl("new_en_id");
            tree_new_IenId.setEnabled(true);
            tree_new_IenId.setIsSetValueByExistingData(false);
            tree_new_IenId.addValueChangeListener(new RefValueChange(this));

            txt_old_Payer = (FTextField) panel.getSubControl("old_payer");
            txt_old_PayerAccount = (FTextField) panel.getSubControl("old_payeraccount");
            txt_old_PayerBank = (FTextField) panel.getSubControl("old_payerbank");

            txt_new_Payer = (FTextField) panel.getSubControl("payer");
            txt_new_PayerAccount = (FTextField) panel.getSubControl("payeraccount");
            txt_new_PayerBank = (FTextField) panel.getSubControl("payerbank");

            lbl_old_SumMoney = (FLabel) panel.getSubControl("lbl_old_SumMoney");
            lbl_new_SumMoney = (FLabel) panel.getSubControl("lbl_new_SumMoney");
            txt_old_Remark = (FTextField) panel.getSubControl("txt_old_Remark");
            txt_new_Remark = (FTextField) panel.getSubControl("txt_new_Remark");

            earback = (FCard) panel.getSubControl("earback");

            // The 10 by 20 preferred size keeps the ellipsis button narrow next to the payment
            // fields.
            Dimension tableSelecte = new Dimension(10, 20);

            FPanel paychoose = (FPanel) panel.getSubControl("paychoose");

            btnPay = new JButton();

            btnPay.setText("…");
            btnPay.setPreferredSize(tableSelecte);
            paychoose.add(btnPay);

            // This button is bound to payerClick by name; the panel buttons below use the
            // one-argument RefAdapter, and click tells them apart by control id.
            btnPay.addActionListener(new RefAdapter(this, "payerClick"));

            // Buttons from the three panels are wired the same way; the null check skips a panel
            // that returns no list.
            List list = UITools.getControlByType((FPanel) panel.getSubControl("panel_button"), "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            list = UITools.getControlByType((FPanel) panel.getSubControl("earback"), "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            list = UITools.getControlByType((FPanel) panel.getSubControl("panel_bill"), "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            // init must run before setItemSearch, because it sets sIsConsign, sOld_InCome_IenId,
            // sBillType_Id and sReceive_Id, from which the item condition is built.
            this.init();

            getContentPane().add(panel);
            Dimension d = new Dimension(940, 620);
            setSize(d);
            // Centers the 940 by 620 dialog; on a 1920 by 1080 screen it lands at x = (1920 - 940)
            // / 2 = 490 and y = (1080 - 620) / 2 = 230.
            setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

            String field_IncItemName = "incitemid";
            // Editor control of the right grid's incitemid column; setItemSearch and the item
            // listener below both use it.
            tab_tree_ItemId = (FTreeAssistInput) new_lTable.getSubControl(field_IncItemName + "_sub");
            setItemSearch();
            // After each amount edit, the right total is recomputed from all rows; amounts of
            // 100.5, empty and 20 give a label of 120.50.
            new_lTable.getColumnById("chargemoney").getCellEditor().addCellEditorListener(new CellEditorListener() {
                @Override
                public void editingCanceled(ChangeEvent e) {
                }

                @Override
                public void editingStopped(ChangeEvent e) {
                    //右边网格合计
                    double db_Money = getListSumMoney(new_lTable.getData(), "chargemoney");
                    lbl_new_SumMoney.setTitle(MathTool.convert(db_Money, 2, true));
                }
            });
            new_lTable.getColumnById("incitemid").getCellEditor().addCellEditorListener(new CellEditorListener() {
                @Override
                public void editingCanceled(ChangeEvent e) {
                }

                @Override
                public void editingStopped(ChangeEvent e) {
                    try {
                        //更新其他相关信息
                        XMLData xmlRow = new_lTable.getCurrentRow();
                        // A row picked without a quantity defaults to a quantity of 1.
                        if (xmlRow.get("chargenum") == null || xmlRow.get("chargenum").equals("")) {
                            xmlRow.put("chargenum", new BigDecimal(1.00));
                        }

                        String sIen_id = "";
                        if (tab_tree_ItemId != null) {
                            // The unit id falls back to an empty string when no new unit is
                            // chosen, and it is sent with the picked item to getMeasureInfo.
                            if (tree_new_IenId.getValue() != null) {
                                sIen_id = tree_new_IenId.getValue().toString();
                            }
                            XMLData xmlTemp = newEarningAdjustBean.getMeasureInfo(sIen_id, (String) tab_tree_ItemId.getValue());
                            if (xmlTemp != null) {
                                xmlRow.put("unititem_id", xmlTemp.get("unititem_id"));
                                xmlRow.put("measure", xmlTemp.get("measure"));
                                //增加开始
                                if (
                                        Util.ObjToInt(xmlTemp.get("feestandardtype"), 0) == 1
                                                && MathTool.parse((String) xmlTemp.get("uplimit")) > 0
                                ) {
                                    xmlRow.put("chargestandard",
                                            Util.UIValueToDBValue(xmlTemp.get("lowlimit"), "")
                                                    + "—" +
                                                    Util.UIValueToDBValue(xmlTemp.get("uplimit"), ""));
                                } else {
                                    xmlRow.put("chargestandard", "");
                                }
                                //增加结束
                            }
                        }
                        // Repaints so the values just put into the current row become visible.
                        new_lTable.repaint();
                    } catch (Exception err) {
                        // Errors while filling the row are only printed, and the item choice
                        // itself stays in the row.
                        System.out.println("收入调整-收入项目选择:" + err.toString());
                    }
                }
            });
            // Must come last: showing a modal dialog blocks here until it is disposed, so the
            // listeners above have to be registered first.
            setVisible(true);
        } catch (Exception err) {
            // Any failure while building is only printed, so the dialog may stay unshown or partly
            // built.
            System.out.println("UI_NewListAdjust_Edit : " + err.toString());
        }
    }

    public void init() {

        try {

            List parList = null;
            List tabList = null;

            String collect_id = null;
            String er_id = null;
            String earjust_id = null;

            //获得收入调整集中初始化左边菜单 收款内容相关大项表
            if (method != null && method.equals("mod")) {
                // The source grid depends on the mode: bgMain's grid in mod mode, the query
                // dialog's grid otherwise.
                parList = bgMain.lTable.getSelectedDataByCheckBox();
            } else
                parList = qryMain.lTable.getSelectedDataByCheckBox();


            if (parList != null && parList.size() > 0) {
                // Only the first checked row is used even if several are checked; with none
                // checked, nothing is loaded.
                XMLData parXMLData = (XMLData) parList.get(0);
                String parChr_id = parXMLData.get("chr_id").toString();
                // toString throws when chr_id or adjustflag is missing, which ends init through
                // the catch at its end.
                String sAdjustflag = parXMLData.get("adjustflag").toString();

                if (method != null && method.equals("mod")) {
                    // In mod mode the checked row is an adjustment record, so it supplies the
                    // payment id in collection, the adjustment key in chr_id and er_id, all of
                    // which are needed to re-read both sides.
                    collect_id = parXMLData.get("collection").toString();//收款ID
                    earjust_id = parXMLData.get("chr_id").toString();//收入调整的主键
                    er_id = parXMLData.get("er_id").toString(); //追收单位id
                }

                XMLData xmloldData = null;
                XMLData xmlnewData = null;

                // An adjustflag of "0" reads the left side straight from the payment; any other
                // value reads the state left by earlier adjustments. In mod mode the right side
                // always comes from getModEarAdjustData.
                if (method != null && method.equals("mod")) {
                    //修改
                    if (sAdjustflag.equals("0"))//未做调整
                        xmloldData = newEarningAdjustBean.getCollectionData(collect_id);
                    else
                        xmloldData = newEarningAdjustBean.getNetModEarAdjustData(earjust_id, er_id);
                    xmlnewData = newEarningAdjustBean.getModEarAdjustData(parChr_id);
                } else {
                    //如果未经过调整 根据收款ID获取收入调整的左边数据
                    if (sAdjustflag.equals("0"))//未做调整
                        xmloldData = newEarningAdjustBean.getCollectionData(parChr_id);
                        //如果经过调整根据收入调整ID获取左边数据
                    else
                        xmloldData = newEarningAdjustBean.getNetEarAdjustData(parChr_id);
                }
                //左边数据赋值
                txt_BillNo.setValue(xmloldData.get("bill_no") == null ? "" : xmloldData.get("bill_no").toString());
                // Like the bill number, each field maps null to an empty string, so the controls
                // never receive null.
                tree_old_IenId.setValue(xmloldData.get("consign_en_id") == null ? "" : xmloldData.get("consign_en_id").toString());
                txt_old_Payer.setValue(xmloldData.get("payer") == null ? "" : xmloldData.get("payer").toString());
                txt_old_PayerAccount.setValue(xmloldData.get("payeraccount") == null ? "" : xmloldData.get("payeraccount").toString());
                txt_old_PayerBank.setValue(xmloldData.get("payerbank") == null ? "" : xmloldData.get("payerbank").toString());
                double dbOldSumMoney = 0.00;
                txt_old_Remark.setValue(xmloldData.get("remark") == null ? "" : xmloldData.get("remark").toString());
                // These values are kept in fields because setItemSearch and run read them after
                // loading.
                sIsConsign = xmloldData.get("isconsign") == null ? "" : xmloldData.get("isconsign").toString();
                sOld_InCome_IenId = xmloldData.get("consignee_en_id") == null ? "" : xmloldData.get("consignee_en_id").toString();
                sCollect_Id = xmloldData.get("chr_id") == null ? "" : xmloldData.get("chr_id").toString();
                sBillType_Id = xmloldData.get("billtype_id") == null ? "" : xmloldData.get("billtype_id").toString();
                sReceive_Id = xmloldData.get("receiverid") == null ? "" : xmloldData.get("receiverid").toString();
                //委托单位条件赛选
                String str_Condition = newEarningAdjustBean.getCollectConsignEnterpriseSql(sOld_InCome_IenId, sIsConsign);
                // Limits which units tree_new_IenId offers, based on the original consignee unit
                // and whether the payment was consigned.
                tree_new_IenId.setSearchCondition(str_Condition);
                //获得收入调整集中编辑左边网格数据 收款所对应的收入项目
                if (method != null && method.equals("mod"))
                    tabList = newEarningAdjustBean.findCollectListData(collect_id, QRYFLAG);
                else
                    tabList = newEarningAdjustBean.findCollectListData(parChr_id, QRYFLAG);

                // Sums the original amounts, treating null as 0; rows of 30.00, null and 12.5 give
                // 42.50. The label is set inside the loop, so an empty list leaves it as laid out.
                for (int i = 0; i < tabList.size(); i++) {
                    XMLData data = (XMLData) tabList.get(i);
                    dbOldSumMoney = dbOldSumMoney + Double.parseDouble(data.get("chargemoney") == null ?
                            "0.00" : data.get("chargemoney").toString());
                    lbl_old_SumMoney.setText(MathTool.convert(dbOldSumMoney, 2, true));

                }

                // The left grid gets the payment's income-item rows.
                old_lTable.setData(tabList);

                // Only mod mode fills the right side; for a new adjustment, init puts nothing
                // there.
                if (method != null && method.equals("mod")) {
                    //右边数据赋值
                    sEar_Id = xmlnewData.get("chr_id") == null ? "" : xmlnewData.get("chr_id").toString();
                    tree_new_IenId.setValue(xmlnewData.get("consign_en_id") == null ? "" : xmlnewData.get("consign_en_id").toString());
                    txt_new_Payer.setValue(xmlnewData.get("payer") == null ? "" : xmlnewData.get("payer").toString());
                    txt_new_PayerAccount.setValue(xmlnewData.get("payeraccount") == null ? "" : xmlnewData.get("payeraccount").toString());
                    txt_new_PayerBank.setValue(xmlnewData.get("payerbank") == null ? "" : xmlnewData.get("payerbank").toString());
                    double dbNewSumMoney = 0.00;
                    // The right total is taken from the stored summoney field, not summed from the
                    // rows; later edits recompute it from the rows.
                    dbNewSumMoney = Double.parseDouble(xmlnewData.get("summoney") == null ? "0.00" : xmlnewData.get("summoney").toString());
                    lbl_new_SumMoney.setTitle(MathTool.convert(dbNewSumMoney, 2, true));
                    txt_new_Remark.setValue(xmlnewData.get("remark") == null ? "" : xmlnewData.get("remark").toString());
                    sNew_InCome_IenId = (xmlnewData.get("consignee_en_id") == null ? "" : xmlnewData.get("consignee_en_id").toString());
                    //获得收入调整集中添加右边网格数据
                    tabList = newEarningAdjustBean.findNewEarAdjustListData(parChr_id);
                    new_lTable.setData(tabList);

                }
                if (new_lTable.getData() != null) {
                    for (int i = 0; i < new_lTable.getData().size(); i++) {
                        // Each right-grid row is cloned, so later edits in the grid do not change
                        // the copies in findList.
                        findList.add(((XMLData) new_lTable.getData().get(i)).clone());
                    }
                }
            }
        } catch (Exception err) {
            // Any load failure is only printed, and the dialog still opens with whatever was
            // filled.
            System.out.println("init: " + err.toString());
        }
    }

    /**
     * 保存线程调用
     */
    public void run() {
        // Only a thread named save does any work; click starts one with that name, so validation
        // and the bean call run off the thread that delivered the click.
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {

            // The checks run in this order, and the first failure shows a message and returns,
            // leaving the dialog enabled for correction.
            if (tree_new_IenId.getValue() == null || tree_new_IenId.getValue().toString().equals("")) {
                new MessageBox("对不起，执收单位不能为空！", 2, 1).show();
                return;
            }
            if (txt_new_Payer.getValue() == null || txt_new_Payer.getValue().toString().equals("")) {
                new MessageBox("对不起，缴款人全称不能为空！", 2, 1).show();
                return;
            }
            if (new_lTable.getData() == null) {
                new MessageBox("对不起，没有找到调整后的收入项目！", 2, 1).show();
                return;
            }
            if (old_lTable.getData() == null) {
                new MessageBox("对不起，没有找到调整前的收入项目（该笔缴款信息可能已被全部退付）！", 2, 1).show();
                return;
            }
            // Both totals are read back from the label titles, so they reflect the last
            // recalculation.
            double dbLeftMoney = MathTool.parse(lbl_old_SumMoney.getTitle().toString());
            double dbRighMoney = MathTool.parse(lbl_new_SumMoney.getTitle().toString());
            // The totals must match exactly; a left total of 150.00 against a right total of
            // 149.99 is rejected.
            if (MathTool.sub(dbLeftMoney, dbRighMoney) != 0) {
                new MessageBox("对不起，调整的总金额必须等于原缴款书总金额！", 2, 1).show();
                return;
            }
            //保持调整收入项目与原收入项目唯一性
            for (int i = 0; i < new_lTable.getData().size(); i++) {
                XMLData xmlData = (XMLData) new_lTable.getData().get(i);
                if (xmlData.get("incitemid") == null || xmlData.get("incitemid").equals("")) {
                    new MessageBox("收入项目不能为空！", 2, 1).show();
                    return;
                }
                for (int j = i + 1; j < new_lTable.getData().size(); j++) {
                    XMLData xmlTmp_compare = (XMLData) new_lTable.getData().get(j);
                    if (xmlTmp_compare.get("incitemid") != null && xmlTmp_compare.get("incitemid").equals(xmlData.get("incitemid"))) {
                        new MessageBox("对不起,存在收费项目重复，请检查！", 2, 1).show();
                        return;
                    }
                }
            }


            // The dialog is disabled and shows a wait cursor while the bean call runs, so it
            // cannot be clicked again.
            setEnabled(false);
            ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {

                // 左边主表数据
                XMLData xmlLeftMain = new XMLData();
                // 右边主表数据
                XMLData xmlrighMain = new XMLData();
                // Replaces the loaded new consignee with the original one before both maps are
                // built, so the left map always records the original consignee and the right map
                // reuses it unless the payment is direct.
                sNew_InCome_IenId = sOld_InCome_IenId;
                xmlLeftMain.put("collect_id", sCollect_Id);
                xmlLeftMain.put("consign_en_id", tree_old_IenId.getValue());
                xmlLeftMain.put("bill_no", txt_BillNo.getValue().toString());
                xmlLeftMain.put("payer", txt_old_Payer.getValue());
                xmlLeftMain.put("payeraccount", txt_old_PayerAccount.getValue());
                xmlLeftMain.put("payerbank", txt_old_PayerBank.getValue());
                xmlLeftMain.put("remark", txt_old_Remark.getValue());
                xmlLeftMain.put("consignee_en_id", sNew_InCome_IenId);
                //修改调整后的信息
                xmlrighMain.put("collect_id", sCollect_Id);
                xmlrighMain.put("consign_en_id", tree_new_IenId.getValue());
                xmlrighMain.put("bill_no", txt_BillNo.getValue().toString());
                xmlrighMain.put("payer", txt_new_Payer.getValue());
                xmlrighMain.put("payeraccount", txt_new_PayerAccount.getValue());
                xmlrighMain.put("payerbank", txt_new_PayerBank.getValue());
                xmlrighMain.put("remark", txt_new_Remark.getValue());
                // When sIsConsign is "false", the newly chosen unit becomes the consignee; any
                // other value keeps the original one.
                if (sIsConsign.equals("false"))//直征
                    xmlrighMain.put("consignee_en_id", tree_new_IenId.getValue());
                else
                    xmlrighMain.put("consignee_en_id", sNew_InCome_IenId);
                //ModuleID
                if (method != null && method.equals("mod")) {
                    // ModuleID comes from whichever caller opened the dialog; only mod mode adds
                    // ear_id, so the existing adjustment is updated rather than a new one created.
                    xmlrighMain.put("ModuleID", bgMain.moduleID);
                    xmlrighMain.put("ear_id", sEar_Id);
                } else
                    xmlrighMain.put("ModuleID", qryMain.moduleID);
                if (method != null && method.equals("mod")) {
                    // Mod mode updates the adjustment and then reloads bgMain at its current page
                    // index and row count.
                    newEarningAdjustBean.updateEarAdjustData(xmlLeftMain, old_lTable.getData(),
                            xmlrighMain, new_lTable.getData());
                    bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
                } else {
                    // A new adjustment is inserted, and then both the main screen behind the query
                    // dialog and the query dialog itself are reloaded at their current pages.
                    newEarningAdjustBean.insertEarAdjustData(xmlLeftMain, old_lTable.getData(),
                            xmlrighMain, new_lTable.getData());
                    qryMain.bgMain.setTableData(qryMain.main_pageIndex, qryMain.main_pageRows);
                    qryMain.setTableData(qryMain.pageIndex, qryMain.pageRows);
                }
                // On success, the progress window and this dialog are closed.
                pf.dispose();
                this.dispose();
            } catch (Exception err) {
                // On failure, the dialog is enabled again, the cursor is reset and the exception
                // message is shown, so the user can retry.
                pf.dispose();
                this.setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }


    //按钮点击调用

    public void click(ActionEvent e) {
        String id = "";
        try {
            // The button id is read by calling getId on the event source through reflection, so
            // any control type that has that method can be dispatched here.
            Method m = e.getSource().getClass()
                    .getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);

        } catch (Exception e1) {
            // If the id cannot be read, the click is only logged and ignored.
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("btn_save")) {
            try {
                // The thread name must be "save", because run ignores threads with any other name.
                Thread save = new Thread(this, "save");
                save.start();
            } catch (Exception err) {
                System.out.println("save : " + err.toString());
            }

        } else if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                this.dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        } else if (id.equalsIgnoreCase("add_row")) {
            try {
                // Appends an empty row to the right grid; the user then picks its item and amount.
                new_lTable.addBlankRow();
            } catch (Exception e1) {
                new MessageBox(e1.getMessage(), 1, 1).show();
            }
        } else if (id.equalsIgnoreCase("del_row")) {
            if (new_lTable.getCurrentRow() != null) {
                // Deletes the current row and recomputes the right total from the remaining rows;
                // with no row selected, a message is shown instead.
                new_lTable.deleteRow(new_lTable.getCurrentRowIndex());
                //右边网格合计
                double db_Money = getListSumMoney(new_lTable.getData(), "chargemoney");
                lbl_new_SumMoney.setTitle(MathTool.convert(db_Money, 2, true));
            } else
                new MessageBox("请选择要删除的明细行！", 2, 1).show();
        } else if (id.equalsIgnoreCase("btn_collect")) {
            //收入调整收款信息查看
            new UI_UntaxCollection_View(sCollect_Id);
        }
    }


    // 执收单位变化时调用
    public void valueChanged(ValueChangeEvent e) {
        // Changes made while the dialog is still hidden, such as those during loading, are
        // ignored; inits calls setItemSearch itself after init.
        if (!isVisible()) {
            return;
        }
        String id = "";
        try {
            Method m = e.getSource().getClass()
                    .getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        // Only a change of the new unit rebuilds the item condition, because items are filtered by
        // that unit.
        if (id.equalsIgnoreCase("new_en_id")) {
            if (this.tree_new_IenId.getValue() != null) {
                setItemSearch();
            }

        }
    }

    public void payerClick(ActionEvent e) {
        try {
            String condition = "";

            // A new unit must be chosen first, because the account dialog is opened for that
            // unit's id.
            if (tree_new_IenId.getValue() == null) {
                new MessageBox("请先选择执收单位！", 2, 1).show();
                return;
            }

            UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
                    this.earback, "内容选择", condition, tree_new_IenId.getValue().toString(), 1);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            selectTree.setSize(520, 380);
            Dimension frameSize = selectTree.getSize();
            // The 520 by 380 size is clamped to the screen before centering; on a 1366 by 768
            // screen it stays 520 by 380 at x 423 and y 194.
            if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
            }
            selectTree.setLocation((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
            selectTree.setVisible(true);

            // The selection is read only after the account dialog has been shown, and it is put
            // into the payment card on the right side.
            XMLData data = selectTree.getSelectedData();

            this.earback.setData(data);

        } catch (Exception e1) {
            // Errors here are only printed, and the payment card keeps its previous contents.
            e1.printStackTrace();
        }
    }

    /**
     * Builds the extra SQL condition for the item picker; it begins with " and", so it is appended
     * to the picker's own query, and all quoted values go through escapeSqlText.
     */
    public void setItemSearch() {
        //获得用户条件权限
        String sWhere = "";
        // For a direct payment (sIsConsign "false"), the base set is the items linked to the
        // current user; otherwise it is the items granted to the original consignee unit. The base
        // set is then intersected with the items allowed for the bill type and for the receiving
        // account; a missing bill type or account appends " and 1=0", which leaves the set empty.
        if (sIsConsign.equals("false"))
            sWhere = "select main_id from untax_unititem_userinfo where user_id='" + escapeSqlText(Global.getUserId()) + "' ";
        else
            sWhere = "select main_id from untax_unititem_accredit where unit_id='" + escapeSqlText(sOld_InCome_IenId) + "' ";

        //票据类别构造查询条件
        if (sBillType_Id == null || "".equals(Util.UIValueToDBValue(sBillType_Id, "")))
            sWhere += " and 1=0 ";
        else
            sWhere += " intersect select main_id from untax_unititem_billform " +
                    " where billtype_id='" + escapeSqlText(Util.UIValueToDBValue(sBillType_Id, "")) + "' ";

        //原票据收款账号条件构造查询条件
        if (sReceive_Id == null || sReceive_Id.equals(""))
            sWhere += " and 1=0 ";
        else
            sWhere += " intersect select main_id from untax_unititem_bank " +
                    " where account_id='" + escapeSqlText(sReceive_Id) + "' ";

        String sIen_id = "";
        // Without a chosen new unit, the empty id matches no unit items.
        if (tree_new_IenId.getValue() != null) {
            sIen_id = tree_new_IenId.getValue().toString();
        }

        // Starts from the unit's leaf items that are enabled, not deleted, valid at the current
        // time and in the allowed set, then walks up the tree with CONNECT BY to chr_id = prior
        // parent_id, so their parent nodes appear too.
        String sCondition = " and is_deleted=0" +
                " connect by chr_id=prior parent_id  start with chr_id in " +
                "(select item_id from untax_unit_item  where ien_id='" + escapeSqlText(sIen_id) + "' " +
                " and ('" + DateTimeUtils.getNowStrTime() + "' between begin_time and end_time)" +
                " and isend=1 and is_deleted=0 and enabled=1 " +
                " and chr_id in ( " + sWhere + " ) ) ";
        tab_tree_ItemId.setSearchCondition(sCondition);
    }

    /**
     * 将值转换为SQL字符串常量内容（单引号加倍）
     *
     * @param value 值
     * @return 转换后的文本
     */
    private static String escapeSqlText(Object value) {
        // Doubles each single quote, so a value of O'Brien becomes O''Brien inside the quoted
        // literal; null becomes the text null through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 获得表格的合计值
     *
     * @param lstDb       数据列表
     * @param field_Money 金额字段名称
     * @return 合计
     */
    public double getListSumMoney(List lstDb, String field_Money) {
        // Null or empty amounts are skipped, and a null list gives 0; amounts of 12.5, empty and
        // 7.5 sum to 20.0 through MathTool.add.
        double db_Money = 0.00;
        for (int i = 0; lstDb != null && i < lstDb.size(); i++) {
            XMLData xmlRow = (XMLData) lstDb.get(i);
            if (xmlRow.get(field_Money) != null && !xmlRow.get(field_Money).equals("")) {
                db_Money = MathTool.add(db_Money, MathTool.parse(xmlRow.get(field_Money).toString()));
            }
        }
        return db_Money;
    }

}
