/*
 * Shows a modal dialog that registers or adjusts an income amount for one business type, with
 * element pickers built from service data, and saves the entry through IBS_IncomeRegulate. The
 * constructor runs initize, which calls createInputeView to fill fp_up and fp_down with tree
 * pickers and to compute the size d. initize then attaches a value-change listener to each fp_up
 * picker, lays out the dialog, closes the progress bar and shows the dialog. The is_change flag,
 * read from the selected row, decides whether fp_down is used. valueChanged calls setLbMoney,
 * which queries totals for the fp_up choices, and Yesclick validates the input, joins the picker
 * values into strings, saves them and refreshes the main table.
 */
package com.milatec.untax.incomeregulate.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FFlowLayoutPanel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FSplitPane;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.incomeregulate.ibs.IBS_IncomeRegulate;
import com.milatec.untax.incomeregulate.progressbar.ProgressBar;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.springframework.beans.factory.BeanFactory;

/**
 * Keeps the controls built in initize as fields so that the click handlers and setLbMoney can read
 * the pickers and amounts after construction.
 */
public class UI_Busi_Regulate_Register extends JDialog {

    private static final long serialVersionUID = 1L;

    public IBS_IncomeRegulate incomeregulate;
    public XMLData xdselect;
    public UI_IncomeRegulate_Main main;
    public FButton btnYes;
    public FButton btnCancel;
    public FPanel fp_up;
    public FPanel fp_up1;
    public FPanel fp_up2;
    public FPanel fp_down;
    public FPanel fp_down1;
    public FPanel fp_down2;
    /**
     * Fetched once in initize and sent unchanged with every save from this dialog.
     */
    public String str_billno;
    public FDecimalField fef_money;
    private FTextField fta_remark;
    /**
     * False when the selected row's is_change is "0" and true for any other value; true means
     * adjustment mode, where fp_down is hidden and Yesclick never reads it.
     */
    public boolean is_change;
    public String ModuleId;
    ProgressBar pgbar;
    FPanel panel;
    /**
     * Computed at the end of createInputeView and read by initize for the size and the centring,
     * so createInputeView must run before the layout code.
     */
    Dimension d;
    public XMLData xmlElemnet;
    private FTextField lbl_suminmoney;
    private FTextField lbl_reliefmoney;

    /**
     * Shared template; each button gets its own copy because Dimension is mutable.
     */
    private static final Dimension ButtonSize = new Dimension(84, 21);

    private String DoMethod;

    /**
     * initize ends by showing this modal dialog, so the constructor does not return until the
     * dialog is closed or initialization fails. xdSelect must hold chr_name, chr_id and is_change,
     * which are read without null checks.
     */
    public UI_Busi_Regulate_Register(UI_IncomeRegulate_Main main,
                                     String DoMethod, XMLData xdSelect,
                                     ProgressBar pgbar) {
        super(Global.mainFrame, xdSelect.get("chr_name").toString(), true);
        this.DoMethod = DoMethod;
        this.main = main;
        this.ModuleId = main.moduleId;
        xdselect = xdSelect;
        this.pgbar = pgbar;
        initize();
    }

    public void initize() {
        try {
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/incomeregulate/xml/Busi_Regulate_Register.xml");

            // panel only supplies subcontrols: its split pane provides fp_up and fp_down, and
            // panel itself is never added to this dialog's content pane.
            panel = (FPanel) factory.createControlById("panel_main");
            panel.setEnabled(false);
            BeanFactory factoryBean = BeanFactoryUtil
                    .getSpringBeanFactory("com/milatec/untax/incomeregulate/conf/IncomeRegulate_conf.xml");

            incomeregulate = (IBS_IncomeRegulate) factoryBean
                    .getBean("UnTax.IncomeRegulate_Service");

            // 取到元素

            List regPanelItems = incomeregulate.getBusiRegulateEle(xdselect.get(
                    "chr_id").toString());
            // 创建输入界面
            this.createInputeView(regPanelItems, 650, 2, 210, 275);

            // 获得单号
            str_billno = ServiceFactory.getBillTypeServices().getBillNo(
                    "401217", null);

            FFlowLayoutPanel flpanel = (FFlowLayoutPanel) panel
                    .getSubControl("flpanel");
            FLabel Fbillno = (FLabel) flpanel.getSubControl("Fbillno");
            Fbillno.setText("单号：" + str_billno);

            // The inputs of every panel inside fp_up get a value-change listener bound to this
            // dialog. The cast assumes those panels hold only FTreeAssistInput controls.
            for (int i = 0; i < fp_up.getSubControls().size(); i++) {
                FPanel fpt = (FPanel) fp_up.getSubControls().get(i);
                for (int j = 0; j < fpt.getSubControls().size(); j++) {
                    FTreeAssistInput ft = (FTreeAssistInput) fpt.getSubControls()
                            .get(j);
                    ft.addValueChangeListener(new RefValueChange(this));
                }
            }

            JPanel yPanel = new JPanel();
            yPanel.setLayout(new BorderLayout());
            JPanel topPanel = new JPanel();
            JPanel middlePanel = new JPanel();
            JPanel downPanel = new JPanel();
            yPanel.add(topPanel, BorderLayout.NORTH);
            yPanel.add(middlePanel, BorderLayout.CENTER);
            yPanel.add(downPanel, BorderLayout.SOUTH);
            // 创建单号
            topPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            FLabel fBillNo = new FLabel();
            fBillNo.setText("单号：" + str_billno);
            topPanel.add(fBillNo);
            // 设置中间面板的布局
            middlePanel.setLayout(new BorderLayout());
            // A Swing component has only one parent, so adding fp_up here moves it out of the
            // split pane; fp_down is moved the same way below.
            middlePanel.add(fp_up, BorderLayout.NORTH);

            JPanel lblPanel = new JPanel();
            lblPanel.setLayout(new BorderLayout());
            lblPanel.add(fp_down, BorderLayout.NORTH);

            // A 2x2 grid filled row by row: amount and remark on top, the read-only total and
            // available figures below. setLbMoney later overwrites the two "0.00" values.
            JPanel moneyPanel = new JPanel();
            lbl_suminmoney = new FTextField();
            lbl_reliefmoney = new FTextField();
            lbl_suminmoney.setEditable(false);
            lbl_reliefmoney.setEditable(false);
            lbl_suminmoney.setTitle("总收入数：");
            lbl_reliefmoney.setTitle("可用数：");
            lbl_suminmoney.setValue("0.00");
            lbl_reliefmoney.setValue("0.00");

            fef_money = new FDecimalField();
            fta_remark = new FTextField();
            fta_remark.setTitle("备注：");
            fef_money.setTitle("金额：");
            fef_money.setTitleAdapting(true);
            fta_remark.setTitleAdapting(true);
            fef_money.setValue("0.00");

            GridLayout layout = new GridLayout();
            layout.setColumns(2);
            layout.setRows(2);
            layout.setHgap(5);
            layout.setVgap(5);
            moneyPanel.setLayout(layout);
            moneyPanel.add(fef_money);
            moneyPanel.add(fta_remark);
            moneyPanel.add(lbl_suminmoney);
            moneyPanel.add(lbl_reliefmoney);

            lblPanel.add(moneyPanel, BorderLayout.CENTER);

            middlePanel.add(lblPanel, BorderLayout.CENTER);

            // 控件初始化
            btnYes = new FButton();
            btnYes.setText("确定");
            FButton loadDetail = new FButton();
            loadDetail.setText("明细查询");
            btnCancel = new FButton();
            btnCancel.setText("取消");

            btnYes.addActionListener(new RefAdapter(this, "Yesclick"));
            btnCancel.addActionListener(new RefAdapter(this, "Cancelclick"));

            // ////强行设其大小
            btnYes.setPreferredSize(new Dimension(ButtonSize));
            loadDetail.setPreferredSize(new Dimension(ButtonSize));
            btnCancel.setPreferredSize(new Dimension(ButtonSize));
            downPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            downPanel.add(loadDetail);
            downPanel.add(btnYes);
            downPanel.add(btnCancel);
            // 设置布局
            this.pack();

            // setSize(d) replaces the size chosen by pack, and the location centres a window of
            // size d. For example, a width of 650 on a screen 1920 wide gives x = (1920 - 650) / 2
            // = 635.
            getContentPane().add(yPanel);
            this.setSize(d);
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            this.setResizable(false);

            // 关闭进度条界面
            pgbar.dispose();

            // A modal setVisible blocks here until a handler disposes the dialog, so the progress
            // bar is closed beforehand and does not stay open behind it.
            this.setVisible(true);

        } catch (Exception err) {
            // Any failure while building, such as a non-numeric ele_type or a failed service call,
            // closes the progress bar, reports the message and discards the dialog.
            pgbar.dispose();
            System.out.println("err : " + err.toString());
            new MessageBox(err.getMessage(), 1, 1).show();
            this.dispose();
        }

    }


    /**
     * Fixed margins, 30 at the top, 12 at the sides and 10 at the bottom, are returned instead of
     * the frame's own insets when the content is laid out.
     */
    @Override
    public Insets getInsets() {
        return new Insets(30, 12, 10, 12);
    }

    /**
     * 重建面板
     */
    private JPanel reBuitPanel(JPanel panel) {
        return panel;
    }


    /**
     * Validates fp_up and then, in registration mode, fp_down, stopping at the first failure. It
     * builds the element key strings and sends them with a new billid, the bill number, amount,
     * remark, today's date and the module id.
     */
    public void Yesclick(ActionEvent e) {
        try {
            if (MyValidate(fp_up)) { // 验证录入的数据是否合法
                return;
            }

            // Each key is a comma-joined list of source:value pairs. For example, pickers with
            // sources A and B holding 01 and 02 give "A:01,B:02" once the trailing comma is
            // stripped. Validation has already rejected null picker values.
            String old_ele_value = "";
            String ele_value = "";

            for (int i = 0; i < fp_up.getSubControls().size(); i++) {
                FPanel fpt = (FPanel) fp_up.getSubControls().get(i);
                for (int j = 0; j < fpt.getSubControls().size(); j++) {
                    FTreeAssistInput ft = (FTreeAssistInput) fpt.getSubControls()
                            .get(j);
                    old_ele_value += ft.getSource() + ":" + ft.getValue() + ","; // 获取原数据组合键

                }

            }
            if (old_ele_value.endsWith(",")) {
                old_ele_value = old_ele_value.substring(0,
                        old_ele_value.length() - 1);
            }

            if (!is_change) { // 如果为登记
                if (MyValidate(fp_down)) { // 验证录入的数据是否合法
                    return;
                }
                for (int i = 0; i < fp_down.getSubControls().size(); i++) {
                    FPanel fpt = (FPanel) fp_down.getSubControls().get(i);
                    for (int j = 0; j < fpt.getSubControls().size(); j++) {
                        FTreeAssistInput ft = (FTreeAssistInput) fpt
                                .getSubControls().get(j);
                        ele_value += ft.getSource() + ":" + ft.getValue() + ",";

                    }
                }
                if (ele_value.endsWith(",")) {
                    ele_value = ele_value.substring(0, ele_value.length() - 1);
                }
            }
            XMLData xd = new XMLData();
            // A new billid is generated on each click, while billno stays the value fetched when
            // the dialog opened.
            xd.put("billid", UUIDRandom.generate());
            xd.put("busi_type", xdselect.get("chr_id").toString());
            xd.put("billno", str_billno);
            // In adjustment mode fp_down is not read, so ele_value and old_ele_value both carry
            // the same fp_up string.
            if (is_change) {
                ele_value = old_ele_value;
            }
            xd.put("old_ele_value", old_ele_value);
            xd.put("ele_value", ele_value);
            xd.put("money", fef_money.getValue());
            // 制单日期
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String setData = formatter.format(date);
            xd.put("time", setData);
            xd.put("remark", fta_remark.getValue());
            xd.put("ModuleId", ModuleId);
            // The dialog is disposed whether the save succeeds or fails, and only a successful
            // save refreshes the main table at its current page and page size. An exception
            // instead leaves the dialog open after its message.
            boolean flag = incomeregulate.saveIncomeRegulateResult(xd);
            if (flag) {
                new MessageBox("登记成功！").show();
                this.dispose();
                main.setTableData(main.pageIndex, main.pageRows);
            } else {
                new MessageBox("登记失败！").show();
                this.dispose();
            }


        } catch (Exception err) {
            new MessageBox(err.getMessage(), 1, 1).show();
        }

    }


    public void Cancelclick(ActionEvent e) {
        try {
            this.dispose();
        } catch (Exception err) {
            new MessageBox(err.getMessage(), 1, 1).show();
        }

    }


    /**
     * Returns true when the input is invalid, after showing a message, so callers return on true.
     * Pickers fail only on a null value. The amount fails when it is null, empty or parses to
     * zero, as "0.00" does, and a non-numeric amount throws NumberFormatException into the
     * caller's catch. The amount is checked on every call, so a registration checks it twice.
     */
    public boolean MyValidate(FPanel fp) {
        for (int i = 0; i < fp.getSubControls().size(); i++) {

            FPanel fpt = (FPanel) fp.getSubControls().get(i);
            for (int j = 0; j < fpt.getSubControls().size(); j++) {
                FTreeAssistInput ft = (FTreeAssistInput) fpt.getSubControls()
                        .get(j);
                if (ft.getValue() == null) {
                    new MessageBox("请选择" + ft.getTitle() + "！").show();

                    return true;
                }


            }

        }
        if (fef_money.getValue() == null || fef_money.getValue().equals("")) {
            new MessageBox("对不起，金额不能为空！", 2, 1).show();
            return true;

        } else {
            if (Double.parseDouble(fef_money.getValue().toString()) == 0) {
                new MessageBox("对不起，金额不能等于零！", 2, 1).show();
                return true;
            }

        }

        return false;
    }


    /**
     * Splits regPanelItems by ele_type, 1 for main and 2 for sub. Other values are dropped, and a
     * non-numeric ele_type throws. Both lists are laid out as rows of colsNumber pickers in fp_up
     * and again in fp_down, then d is computed. changeHeight is the base height in adjustment mode
     * and adjustHeight the base in registration mode.
     */
    public void createInputeView(List regPanelItems, int sourcewidth,
                                 int colsNumber, int changeHeight, int adjustHeight) {
        List mainFactors = new ArrayList(); // 主要因素
        List subFactors = new ArrayList(); // 次要因素

        if (xdselect.get("is_change").toString().equals("0")) {
            is_change = false;
        } else {

            is_change = true;
        }
        XMLData xdt = new XMLData();
        for (int i = 0; i < regPanelItems.size(); i++) { // 循环得到主要因素,次要因素
            xdt = (XMLData) regPanelItems.get(i);
            if (Integer.parseInt((String) xdt.get("ele_type")) == 1) { // 如果是主要因素
                mainFactors.add(xdt);
            } else if (Integer.parseInt((String) xdt.get("ele_type")) == 2) { // 如果是次要因素
                subFactors.add(xdt);
            }
        }

        FSplitPane split = (FSplitPane) panel.getSubControl("split");
        // 设置Up

        fp_up = (FPanel) split.getSubControl("up");
        fp_up1 = new FPanel();
        fp_up1.setLayout(new GridLayout(0, colsNumber, 30, 10));
        int num = 0, increaseHeight = 0;
        for (int i = 0; i < mainFactors.size(); i++) { // 循环得到处理后的主要因素,次要因素
            num++;
            // Each picker takes its title from ele_code and its source from data_source. The
            // source later names the pair in Yesclick and the query key in setLbMoney.
            FTreeAssistInput ftaiTemp = new FTreeAssistInput();
            XMLData xd = (XMLData) mainFactors.get(i);
            ftaiTemp.setTitle(xd.get("ele_code").toString());
            ftaiTemp.setSource(xd.get("data_source").toString());
            ftaiTemp.setOnlyLeafCanBeSelected(true); // 只能选择末级
            ftaiTemp.setEditable(false);
            fp_up1.add(ftaiTemp);
            // Each time the current row panel holds colsNumber pickers it is added to fp_up and a
            // fresh one is started; with colsNumber 2 and five factors, rows are added after the
            // second and fourth picker.
            if (num % colsNumber == 0) { // 如果将一行录完
                fp_up.add(fp_up1);
                fp_up1 = new FPanel();
                fp_up1.setLayout(new GridLayout(0, colsNumber, 30, 10));
            }
        }
        // 如果余数不等于零添加
        if (mainFactors.size() % colsNumber != 0
                && mainFactors.size() > colsNumber) {

            // In that example the fifth picker sits in an unfinished row, which is added here
            // because 5 % 2 is 1 and 5 > 2. When the count is an exact multiple, the last loop
            // pass has already added the row, and the empty panel it started is dropped.
            fp_up.add(fp_up1);
        }
        // Counts below colsNumber never complete a row, so the partial row is added here, and zero
        // factors add one empty row panel. A count equal to colsNumber is handled inside the loop.
        if (mainFactors.size() < colsNumber) {
            fp_up.add(fp_up1);
        }
        // Sub factors start their own row panel, so main and sub pickers never share a row.
        fp_up2 = new FPanel();
        fp_up2.setLayout(new GridLayout(0, colsNumber, 30, 10));
        num = 0;
        for (int i = 0; i < subFactors.size(); i++) { // 循环得到处理后的主要因素,次要因素
            num++;
            FTreeAssistInput ftaiTemp = new FTreeAssistInput();
            XMLData xd = (XMLData) subFactors.get(i);
            ftaiTemp.setTitle(xd.get("ele_code").toString());
            ftaiTemp.setSource(xd.get("data_source").toString());
            ftaiTemp.setOnlyLeafCanBeSelected(true); // 只能选择末级
            ftaiTemp.setEditable(false);
            fp_up2.add(ftaiTemp);
            if (num % colsNumber == 0) { // 如果将一行录完
                fp_up.add(fp_up2);
                fp_up2 = new FPanel();
                fp_up2.setLayout(new GridLayout(0, colsNumber, 30, 10));
            }
        }

        if (subFactors.size() % colsNumber != 0
                && subFactors.size() > colsNumber) {

            fp_up.add(fp_up2);
        }

        if (subFactors.size() < colsNumber) {
            fp_up.add(fp_up2);
        }

        // 设置down
        fp_down = (FPanel) split.getSubControl("down");
        // fp_down gets a second, separate set of pickers for the same factors, laid out by the
        // same rules. In registration mode Yesclick sends fp_up values as old_ele_value and these
        // as ele_value.
        fp_down1 = new FPanel();
        fp_down1.setLayout(new GridLayout(0, colsNumber, 30, 10));
        if (is_change) {
            fp_down.setEnabled(false);

        }
        num = 0;
        for (int i = 0; i < mainFactors.size(); i++) { // 循环得到处理后的主要因素,次要因素
            num++;
            FTreeAssistInput ftaiTemp = new FTreeAssistInput();
            XMLData xd = (XMLData) mainFactors.get(i);
            ftaiTemp.setTitle(xd.get("ele_code").toString());
            ftaiTemp.setSource(xd.get("data_source").toString());
            ftaiTemp.setOnlyLeafCanBeSelected(true); // 只能选择末级
            ftaiTemp.setEditable(false);
            fp_down1.add(ftaiTemp);
            if (num % colsNumber == 0) { // 如果将一行录完
                fp_down.add(fp_down1);
                fp_down1 = new FPanel();
                fp_down1.setLayout(new GridLayout(0, colsNumber, 30, 10));
            }
        }
        // 如果余数不等于零添加
        if (mainFactors.size() % colsNumber != 0
                && mainFactors.size() > colsNumber) {

            fp_down.add(fp_down1);
        }
        if (mainFactors.size() < colsNumber) {
            fp_down.add(fp_down1);
        }
        fp_down2 = new FPanel();
        fp_down2.setLayout(new GridLayout(0, colsNumber, 30, 10));
        num = 0;
        for (int i = 0; i < subFactors.size(); i++) { // 循环得到处理后的主要因素,次要因素
            num++;
            FTreeAssistInput ftaiTemp = new FTreeAssistInput();
            XMLData xd = (XMLData) subFactors.get(i);
            ftaiTemp.setTitle(xd.get("ele_code").toString());
            ftaiTemp.setSource(xd.get("data_source").toString());
            ftaiTemp.setOnlyLeafCanBeSelected(true); // 只能选择末级
            ftaiTemp.setEditable(false);
            fp_down2.add(ftaiTemp);
            if (num % colsNumber == 0) { // 如果将一行录完
                fp_down.add(fp_down2);
                fp_down2 = new FPanel();
                fp_down2.setLayout(new GridLayout(0, colsNumber, 30, 10));
            }
        }

        if (subFactors.size() % colsNumber != 0
                && subFactors.size() > colsNumber) {

            fp_down.add(fp_down2);
        }
        if (subFactors.size() < colsNumber) {
            fp_down.add(fp_down2);
        }
        // Hidden as well as disabled in adjustment mode, where fp_up, retitled, is the only
        // visible picker area.
        if (is_change) { // 如果为收入调整
            fp_down.setVisible(false);
            fp_up.setTitle("额度调整");
        }

        // mainHeight and subHeight count the rows beyond the first. Five factors over two columns
        // make three rows and give 5 / 2 = 2, four factors give 4 / 2 - 1 = 1, and any count up to
        // colsNumber gives 0.
        int mainHeight = 0, subHeight = 0;
        if (mainFactors.size() <= colsNumber) {
            mainHeight = 0;
        } else if ((mainFactors.size() > colsNumber)
                && (mainFactors.size() % colsNumber == 0)) {
            mainHeight = (mainFactors.size() / colsNumber) - 1;
        } else {
            mainHeight = mainFactors.size() / colsNumber;
        }
        if (subFactors.size() <= colsNumber) {
            subHeight = 0;
        } else if ((subFactors.size() > colsNumber)
                && (subFactors.size() % colsNumber == 0)) {
            subHeight = (subFactors.size() / colsNumber) - 1;
        } else {
            subHeight = subFactors.size() / colsNumber;
        }
        // Each extra row adds 50 pixels in registration mode and 25 in adjustment mode, since
        // increaseHeight * 50 / 2 uses integer arithmetic. With the initize arguments and two
        // extra rows, registration gives 650 x 375 and adjustment gives 650 x 260.
        d = null;
        increaseHeight = mainHeight + subHeight;
        if (is_change) { // 如果为收入调整
            d = new Dimension(sourcewidth, changeHeight + increaseHeight * 50
                    / 2);
        } else { // 如果为收入登记
            d = new Dimension(sourcewidth, adjustHeight + increaseHeight * 50);
        }
    }

    /**
     * The event itself is not inspected: every change recomputes the totals from all fp_up
     * pickers.
     */
    public void valueChanged(ValueChangeEvent e) {
        setLbMoney();
    }

    // 取得调整档次比例类计算
    public void setLbMoney() {
        XMLData xmlRtn = null;
        XMLData xmlWhere = new XMLData();
        double db_suminmoney = 0;
        double db_reliefmoney = 0;

        try {
            // 收集各要素的取值作为查询条件
            xmlWhere.put("busi_type_id", xdselect.get("chr_id").toString());
            for (int i = 0; i < fp_up.getSubControls().size(); i++) {
                FPanel fpt = (FPanel) fp_up.getSubControls().get(i);
                for (int j = 0; j < fpt.getSubControls().size(); j++) {
                    FTreeAssistInput ft = (FTreeAssistInput) fpt.getSubControls()
                            .get(j);
                    xmlWhere.put(ft.getSource().toLowerCase() + "_id",
                            Util.UIValueToDBValue(ft.getValue(), ""));

                }
            }

            // 做个校验，因为 xmlWhere中会存在busi_type_id因此 xmlWhere.size()为1时也会进行
            if (xmlWhere.size() <= 1)
                return;

            // A missing or non-numeric summoney or ratingmoney throws into the catch, which shows
            // the message and leaves the previous figures on screen.
            xmlRtn = incomeregulate.getTjRatingMoney(xmlWhere);
            db_suminmoney = Double.parseDouble(xmlRtn.get("summoney").toString());
            db_reliefmoney = Double
                    .parseDouble(xmlRtn.get("ratingmoney").toString());


            lbl_suminmoney.setValue(MathTool.convert(db_suminmoney, 2, true));
            lbl_reliefmoney.setValue(MathTool.convert(db_reliefmoney, 2, true));


        } catch (Exception err) {
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }
}
