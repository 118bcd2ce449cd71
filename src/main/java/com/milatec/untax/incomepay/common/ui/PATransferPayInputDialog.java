/*
 * Shows a modal dialog where the user picks a payer account and a payee account, filters
 * transferable balances, types transfer amounts and saves them as a collected bill. The
 * constructor reads the action's parameters, then init builds the account, search and balance-list
 * panels, and initDialog lays them out and shows the dialog. The search button (mouseClicked) and
 * a change of the payer account name (valueChanged) build a SQL filter and start a
 * LoadTransferBalance thread to fill the balance table. The save button runs checkInputData, then
 * saveAct, which filters the chosen rows, checks the amounts and fills dtoList. dtoList is then
 * passed to payIncomeBusiness.doCreateCollectedBillbyVoucher.
 */
package com.milatec.untax.incomepay.common.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.common.conf.IPayConfigure;
import com.milatec.untax.common.exception.BaseException;
import com.milatec.untax.common.exception.ExceptionHandler;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.PAAccountCommonPanel;
import com.milatec.untax.incomepay.ui.PATransferBalanceListPanel;
import com.milatec.untax.incomepay.ui.PATransferPayInputPanel;
import com.milatec.untax.incomepay.ui.action.PATransferPayInputAction;
import com.milatec.untax.incomepay.ui.thread.LoadTransferBalance;
import com.milatec.untax.util.RefValueChange;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 *
 * 摘 要：划转付款录入弹出对话框<br>
 * 详 细：划转付款录入弹出对话框<br>
 */
public class PATransferPayInputDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Payer account panel, created in createAccountInputPanel; its account name value drives both
     * balance queries and fills the payee_* fields of the saved DTOs.
     */
    public PAAccountCommonPanel payAccount = null;
    /**
     * Payee account panel; its selected record fills the rec_* fields of the saved DTOs.
     */
    private PAAccountCommonPanel payeeAccount = null;
    public FTreeAssistInput txtMoneyKind;
    /**
     * Loaded lazily by disposeControl on first use.
     */
    private IPayConfigure config;
    private final static int WIDTH = 550;
    protected FButton saveBtn;
    protected FButton clearBtn;
    protected FButton quitBtn;
    /**
     * Always 3 after a valid construction, unless setQueryOrder is called later.
     */
    private int queryOrder;
    private int viewOrder;
    // 对话框高度
    protected int basicHeight;
    // 对话框宽度
    protected int basicWidth;
    /**
     * Business service shared by the save call and by every LoadTransferBalance thread this dialog
     * starts.
     */
    protected IPayIncomeBusiness payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
    // 需要传入的票据信息
    protected List dtoList = new ArrayList();
    // 模板树面板的高度
    protected int treePanelHeight;
    // 传入本对话框的数据来源Panel
    protected DisplayPanel panel;
    // 树表型panel
    protected FInputPanel treeCard = null;
    // 过滤条件
    protected WhereObject where;
    // 划转余额列表面板
    protected PATransferBalanceListPanel balanceListPanel;
    // 对话框标题
    private String title;
    // 单据类型代码
    private String billtype_code;
    // 总账类型代码
    private String gl_type;
    // 核算账薄代码
    private String as_code;
    // 是否收款单据
    private String is_collect = "";
    private FTimeChooser time_BgnDate;
    private FTimeChooser time_EndDate;
    private FTreeAssistInput en_id;

    /**
     * Reads billtype_code, gl_type, as_code, viewOrder and is_collect from the action's
     * parameters. If as_code, billtype_code or viewOrder is null or empty, only a failure dialog
     * is shown: init never runs, so no panels or buttons exist and the dialog is never shown.
     * Because initDialog makes the dialog modal and visible, the constructor returns only after
     * the dialog is closed.
     */
    public PATransferPayInputDialog(JFrame parent, WhereObject where, DisplayPanel dpanel, PATransferPayInputAction action) {
        super(parent);
        this.title = action.getDisplay_title();
        this.billtype_code = (String) action.getParameter("billtype_code");
        this.gl_type = (String) action.getParameter("gl_type");
        this.as_code = (String) action.getParameter("as_code");
        String vOrder = (String) action.getParameter("viewOrder");
        String qOrder = "3";
        // is_collect keeps its "" default when the parameter is absent, so the later equals("0")
        // check in initDialog cannot meet a null.
        if (action.getParameter("is_collect") != null) this.is_collect = (String) action.getParameter("is_collect");
        if (as_code == null || as_code.equals("") || billtype_code == null || billtype_code.equals("") || vOrder == null || vOrder.equals("")) {
            PlatformTools.showFailDialog("操作参数配置错误，请检查！");
        } else {
            // A non-numeric viewOrder makes parseInt throw NumberFormatException out of the
            // constructor before any UI is built.
            this.viewOrder = Integer.parseInt(vOrder);
            this.queryOrder = Integer.parseInt(qOrder);
            this.panel = dpanel;
            this.where = where;
            init();
        }
    }

    /**
     * 初始化对话框
     *
     * @param topPanel JPanel
     * @param searchPanel JPanel
     * @param listPanel JPanel
     */
    protected void initDialog(JPanel topPanel, JPanel searchPanel, JPanel listPanel) {
        // Builds the layout: account and search panels stacked vertically in the north, the
        // balance list in the center and the button row in the south.
        Container con = this.getContentPane();
        con.setLayout(new BorderLayout());
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BoxLayout(basePanel, BoxLayout.Y_AXIS));
        // 账号信息
        basePanel.add(topPanel);
        //查询画面
        basePanel.add(searchPanel);
        con.add("North", basePanel);
        con.add("Center", listPanel);
        // btnPanel() creates saveBtn, quitBtn and clearBtn here, so the clearBtn visibility check
        // and addListeners must come after this line or they would act on null fields.
        con.add("South", btnPanel());
        // is_collect为"0"时不显示清零按钮
        if (is_collect.equals("0")) {
            clearBtn.setVisible(false);
        }
        addListeners();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(true);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // The dialog is modal, so setVisible(true) below blocks the calling thread until the
        // dialog is disposed.
        setModal(true);
        setSize(945, 625);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Recreates all three button fields on each call; listeners are attached only to the instances
     * that exist when addListeners runs.
     */
    protected JPanel btnPanel() {
        JPanel btnPanel = new JPanel();
        saveBtn = new FButton();
        saveBtn.setText("保存");
        saveBtn.setBorderVisible(true);
        btnPanel.add(saveBtn);
        quitBtn = new FButton();
        quitBtn.setText("退出");
        quitBtn.setBorderVisible(true);
        btnPanel.add(quitBtn);
        clearBtn = new FButton();
        clearBtn.setText("金额清零");
        clearBtn.setBorderVisible(true);
        btnPanel.add(clearBtn);
        return btnPanel;
    }

    /**
     * 缺省活动(所有扩展的对话框都应该先调基类的init方法)
     */
    protected void init() {
        // The two create methods assign payAccount, payeeAccount, txtMoneyKind, en_id and the date
        // choosers, which the query and save handlers read later. So they must run before
        // initDialog shows the modal dialog.
        JPanel accountPanel = createAccountInputPanel();
        JPanel searchPanel = createSearchInputPanel();
        // The balance list gets its view and query order as int copies here, so later calls to
        // setViewOrder or setQueryOrder do not reach this panel.
        balanceListPanel = new PATransferBalanceListPanel(getPanel(), billtype_code, gl_type, as_code, getViewOrder(), getQueryOrder(), is_collect, this);
        setTitle(title);
        initDialog(accountPanel, searchPanel, balanceListPanel);
    }

    /**
     * 添加保存、退出、金额清零按钮的监听器
     */
    protected void addListeners() {
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Saving runs only after both account panels have a selected record. On success
                // the dialog closes and refreshes its source panel only when that panel is a
                // PATransferPayInputPanel; otherwise it stays open after the success message.
                if (checkInputData()) {
                    if (saveAct("1")) {
                        PlatformTools.showSuccessDialog("数据录入成功！");
                        if (getPanel() instanceof PATransferPayInputPanel) {
                            dispose();
                            ((PATransferPayInputPanel) getPanel()).refresh();
                        }
                    } else {
                        PlatformTools.showFailDialog("数据录入失败！");
                    }
                }
            }
        });
        quitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sets trans_money to "0.0" on every row of the table, selected or not. On the
                // next save, takeOutZeroTransMoney drops such rows, because BigDecimal compareTo
                // ignores scale. updateUI then repaints the table with the new values.
                List as = balanceListPanel.getSingleListPanel().getTable().getData();
                if (as != null && as.size() > 0) {
                    for (int i = 0; i < as.size(); i++) {
                        XMLData tempData = (XMLData) as.get(i);
                        tempData.put("trans_money", "0.0");
                    }
                }
                balanceListPanel.getSingleListPanel().getTable().updateUI();
            }
        });
    }

    /**
     * 保存划转录入的数据
     *
     * @return boolean
     */
    protected boolean saveAct(String inputType) {
        // The outer try/finally restores the default cursor on every path: an early return, a
        // BaseException, or the business call's result.
        try {
            try {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // 停止表格的编辑并到选择到的数据集合
                balanceListPanel.getSingleListPanel().getTable().stopEditing();
                List tableData = balanceListPanel.getSingleListPanel().getTable().getSelectedDataByCheckBox();
                if (tableData == null || tableData.size() <= 0) {
                    PlatformTools.showWarningDialog("请先选择一条划解金额数据！");
                    return false;
                }
                // Rows with an empty or zero amount are removed first. If every checked row is
                // zero, checkBalanceData receives an empty list and shows the "all zero" warning.
                tableData = takeOutZeroTransMoney(tableData);
                // 对选择的表格的数据逐一进行检查，对划转金额大于可划转金额的产生提示
                if (!checkBalanceData(tableData)) return false;
                // 收款票据头数据
                dtoList.clear();
                setElementfromBalance(tableData);
                if (dtoList != null && dtoList.size() > 0) {
                    // setElementfromBalance always puts the header DTO at index 0, followed by one
                    // detail DTO per row, so index 0 is the header checked here.
                    PayIncomeVoucherBillDTO incomeVoucherBillDTO = (PayIncomeVoucherBillDTO) dtoList.get(0);
                    //判断划转收款信息（收款账户）
                    if (incomeVoucherBillDTO.getRec_account_id().equals("") || incomeVoucherBillDTO.getRec_account_no().equals("") || incomeVoucherBillDTO.getRec_account_name().equals("") || incomeVoucherBillDTO.getRec_account_bank().equals("")) {
                        PlatformTools.showFailDialog("收款人信息不完整，请检查后重新录入！");
                        return false;
                    }
                    //判断划转付款信息（付款账户）
                    if (incomeVoucherBillDTO.getPayee_account_id().equals("") || incomeVoucherBillDTO.getPayee_account_name().equals("") || incomeVoucherBillDTO.getPayee_account_no().equals("") || incomeVoucherBillDTO.getPayee_account_bank().equals("")) {
                        PlatformTools.showFailDialog("付款人信息不完整，请检查后重新录入！");
                        return false;
                    }
                }
                // 将内存中的数据保存到票据数据中
                getPanel().getUser().setBilltype_code(billtype_code);
                if (payIncomeBusiness.doCreateCollectedBillbyVoucher(dtoList, getPanel().getUser())) return true;
            } catch (BaseException ee) {
                ExceptionHandler.showErrorDialog(ee);
                PlatformTools.showFailDialog("数据录入失败！发生异常：" + ee.getMessage() + "！");
                return false;
            }
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        return false;
    }

    /**
     * Keeps only the rows whose trans_money is non-zero, and leaves the input list untouched. For
     * example, rows with amounts "", "0", "0.0" and "12.5" give a new list holding only the 12.5
     * row; null or empty amounts are read as 0.00.
     */
    private List takeOutZeroTransMoney(List tableData) {
        //去除划转金额为0的数据行，再进行检查。
        List newList = new ArrayList();
        String checkStr = "";
        for (Iterator iter = tableData.iterator(); iter.hasNext();) {
            //从记录集中取出每一条记录
            XMLData balanceData = (XMLData) iter.next();
            //判断输入的划款金额是否为空值
            checkStr = PlatformTools.convertStrNullToEmpty(balanceData.get("trans_money"));
            if (checkStr.equals("")) checkStr = "0.00";
            BigDecimal trans_money = new BigDecimal(checkStr);
            //划款金额为0，未选择的不进行核对。
            if (trans_money.compareTo(new BigDecimal(0)) != 0) {
                //将选择的行数据放入新的集合
                newList.add(balanceData);
            }
        }
        return newList;
    }

    /**
     * 检查划转金额，超出可划转金额时提示是否继续
     *
     * @param tableData List
     * @return boolean
     */
    private boolean checkBalanceData(List tableData) {
        //用于对每笔划转金额进行累积
        BigDecimal total_money = new BigDecimal(0);
        //对划转金额进行检查后产生的提示字串
        StringBuffer promptInfo = new StringBuffer();
        //判断逐条划转金额是否均已经大于了可划转金额
        if (tableData != null && tableData.size() > 0) {
            int size = tableData.size();
            for (int i = 0; i < size; i++) {
                //从记录集中取出每一条记录
                XMLData balanceData = (XMLData) tableData.get(i);
                //取出每一条记录的可划转金额（循环每次取一个金额）
                BigDecimal vou_money = new BigDecimal(balanceData.get("vou_money").toString());
                // The rows reaching here have already been filtered to non-empty, non-zero
                // amounts, so this parse gets a number string.
                BigDecimal trans_money = new BigDecimal(PlatformTools.convertStrNullToEmpty(balanceData.get("trans_money")));
                total_money = total_money.add(trans_money);
                //当划转金额的绝对值大于可划转金额的绝对值时
                if (trans_money.abs().compareTo(vou_money.abs()) > 0) {
                    //产生提示信息
                    promptInfo.append("收入分类为：");
                    promptInfo.append(balanceData.get("in_bs_name").toString());
                    promptInfo.append(",可划解金额为：");
                    promptInfo.append(vou_money);
                    promptInfo.append(",划解金额为：");
                    promptInfo.append(trans_money);
                    promptInfo.append(";");
                }
            }
            //对划转金额累积值进行判断，若小于等于零。则不予继续。
            if (total_money.compareTo(new BigDecimal(0)) <= 0) {
                PlatformTools.showFailDialog("划减金额总和必须大于等于零，否则不能形成有效数据，请重新录入！");
                return false;
            } else {
                //产生了提示信息
                if (promptInfo != null && promptInfo.length() > 0) {
                    // Listed excess rows do not block the save outright: the user is asked, and
                    // only a result of 1 continues. With no excess rows, the method returns true
                    // without asking.
                    MessageBox box = new MessageBox("以下数据的划解金额大于可划解金额，是否继续录入？  " + promptInfo.toString(), 2, 3);
                    box.setVisible(true);
                    if (1 != box.getResult()) return false;
                    if (1 == box.getResult()) return true;
                }
            }
            return true;
        } else {
            PlatformTools.showWarningDialog("录入的划解金额全部为零，不能形成有效数据！");
            return false;
        }
    }

    /**
     * 创建付款人、收款人账户录入面板
     *
     * @return JPanel 账户录入面板
     */
    protected JPanel createAccountInputPanel() {
        JPanel accountPanel = new JPanel();
        accountPanel.setBorder(new TitledBorder(null, "账户", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        accountPanel.setLayout(new GridBagLayout());
        GridBagConstraints gcb = new GridBagConstraints();
        gcb.anchor = GridBagConstraints.NORTH;
        //"付款人名称"
        payAccount = new PAAccountCommonPanel("41", "BAI");
        payAccount.setAccountNameTitle("付款人名称：");
        payAccount.setAccountNOTitle("付款人账号：");
        payAccount.setBankNameTitle("付款人银行：");
        gcb.gridx = 0;
        gcb.gridy = 0;
        gcb.gridwidth = 1;
        gcb.weightx = 1;
        gcb.weighty = 1;
        accountPanel.add(payAccount, gcb);
        payAccount.txtAccountName.addValueChangeListener(new RefValueChange(this));
        //"收款人名称"
        payeeAccount = new PAAccountCommonPanel("21", "BAC");
        payeeAccount.setAccountNameTitle("收款人名称：");
        payeeAccount.setAccountNOTitle("收款人账号：");
        payeeAccount.setBankNameTitle("收款人银行：");
        gcb.gridx = 1;
        gcb.gridy = 0;
        gcb.gridwidth = 1;
        accountPanel.add(payeeAccount, gcb);
        accountPanel.setPreferredSize(new Dimension(400, 100));
        return accountPanel;
    }

    /**
     * Builds the filter row: money kind and unit pickers are read-only inputs, two date choosers
     * give the check-date range, and a search button is placed under the end date. The search
     * button carries the id "btn_search" and a RefMouseAdapter bound to this dialog; mouseClicked
     * matches that id.
     */
    protected JPanel createSearchInputPanel() {
        JPanel searchPanel = new JPanel();
        searchPanel.setBorder(new TitledBorder(null, "查询条件", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        searchPanel.setLayout(new GridBagLayout());
        GridBagConstraints gcb = new GridBagConstraints();
        gcb.anchor = GridBagConstraints.NORTH;
        //资金性质
        txtMoneyKind = new FTreeAssistInput();
        txtMoneyKind.setSource("MK");
        txtMoneyKind.setId("money_kind");
        txtMoneyKind.setTitle("资金性质");
        txtMoneyKind.setIsSetValueByExistingData(false);
        txtMoneyKind.setPreferredSize(new Dimension(220, 20));
        txtMoneyKind.setEditable(false);
        gcb.gridx = 0;
        gcb.gridy = 0;
        gcb.gridwidth = 1;
        gcb.weightx = 1;
        gcb.weighty = 1;
        searchPanel.add(txtMoneyKind, gcb);
        //单位名称
        en_id = new FTreeAssistInput();
        en_id.setSource("IEN");
        en_id.setId("ien_id");
        en_id.setTitle("单位名称");
        en_id.setIsSetValueByExistingData(false);
        en_id.setPreferredSize(new Dimension(220, 20));
        en_id.setEditable(false);
        gcb.gridx = 1;
        gcb.gridy = 0;
        gcb.gridwidth = 1;
        searchPanel.add(en_id, gcb);
        //核收日期起
        time_BgnDate = new FTimeChooser();
        time_BgnDate.setId("bgn_date");
        time_BgnDate.setTitle("核收日期始");
        time_BgnDate.setPreferredSize(new Dimension(220, 20));
        gcb.gridx = 2;
        gcb.gridy = 0;
        gcb.gridwidth = 1;
        searchPanel.add(time_BgnDate, gcb);
        //核收日期止
        time_EndDate = new FTimeChooser();
        time_EndDate.setId("end_date");
        time_EndDate.setTitle("核收日期止");
        time_EndDate.setPreferredSize(new Dimension(220, 20));
        gcb.gridx = 3;
        gcb.gridy = 0;
        gcb.gridwidth = 1;
        searchPanel.add(time_EndDate, gcb);
        //查询按钮
        FButton jb = new FButton();
        jb.setTitle("查询");
        jb.setId("btn_search");
        jb.setSize(20, 10);
        jb.addMouseListener(new RefMouseAdapter(this));
        gcb.gridx = 3;
        gcb.gridy = 1;
        gcb.gridwidth = 1;
        searchPanel.add(jb, gcb);
        searchPanel.setPreferredSize(new Dimension(400, 100));
        return searchPanel;
    }

    /**
     * Reads the clicked component's id through reflection on its getId method. If the source has
     * no such method, the error is logged and the click is ignored.
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("btn_search")) {
            // Starts from the balance panel's base query and appends filters. The payer account is
            // required; money kind and unit are added only when picked. The date range always
            // applies: with no dates picked it runs from 2000-01-01 to 2030-12-31, and picking
            // only a start date keeps 2030-12-31 as the end.
            String findSql = balanceListPanel.getFindSql();
            String bgn_date = "2000-01-01";
            String end_date = "2030-12-31";
            // 付款人账号
            if (payAccount.txtAccountName.getValue() != null) {
                findSql += "and account_id='" + payAccount.txtAccountName.getValue() + "'";
                if (txtMoneyKind.getValue() != null) findSql += "and a.mk_id='" + txtMoneyKind.getValue() + "'";
                if (en_id.getValue() != null) findSql += " and a.en_id='" + en_id.getValue() + "' ";
                if (time_BgnDate.getValue() != null) bgn_date = time_BgnDate.getValue().toString();
                if (time_EndDate.getValue() != null) end_date = time_EndDate.getValue().toString();
                findSql += " and a.checkearnedate>='" + bgn_date + "' and a.checkearnedate<='" + end_date + "' ";
                // Loading runs on a separate LoadTransferBalance thread, which is given the list
                // panel to fill and the page settings.
                new LoadTransferBalance(balanceListPanel.getSingleListPanel(), getPanel(), findSql, payIncomeBusiness, is_collect, balanceListPanel.pageSet).start();
            } else {
                new MessageBox("付款人信息不能为空！", 2, 1).show();
            }
        }
    }

    /**
     * 根据账户信息和选中的余额数据生成票据头及明细DTO
     *
     * @param tableData List
     * @return List
     */
    private List setElementfromBalance(List tableData) {
        String payee_account_id = PlatformTools.convertStrNullToEmpty(payAccount.getTxtAccountName().getSelectedData().get("chr_id"));
        String payee_account_bank = PlatformTools.convertStrNullToEmpty(payAccount.getTxtAccountName().getSelectedData().get("bank_name"));
        String payee_account_name = PlatformTools.convertStrNullToEmpty(payAccount.getTxtAccountName().getSelectedData().get("account_name"));
        String payee_account_no = PlatformTools.convertStrNullToEmpty(payAccount.getTxtAccountName().getSelectedData().get("account_no"));
        String rec_account_id = PlatformTools.convertStrNullToEmpty(payeeAccount.getTxtAccountName().getSelectedData().get("chr_id"));
        String rec_account_bank = PlatformTools.convertStrNullToEmpty(payeeAccount.getTxtAccountName().getSelectedData().get("bank_name"));
        String rec_account_name = PlatformTools.convertStrNullToEmpty(payeeAccount.getTxtAccountName().getSelectedData().get("account_name"));
        String rec_account_no = PlatformTools.convertStrNullToEmpty(payeeAccount.getTxtAccountName().getSelectedData().get("account_no"));
        PayIncomeVoucherBillDTO incomeVoucherBillDTO = new PayIncomeVoucherBillDTO();
        //付款账户信息
        incomeVoucherBillDTO.setPayee_account_id(payee_account_id);
        incomeVoucherBillDTO.setPayee_account_no(payee_account_no);
        incomeVoucherBillDTO.setPayee_account_name(payee_account_name);
        incomeVoucherBillDTO.setPayee_account_bank(payee_account_bank);
        //收款账户信息
        incomeVoucherBillDTO.setRec_account_id(rec_account_id);
        incomeVoucherBillDTO.setRec_account_no(rec_account_no);
        incomeVoucherBillDTO.setRec_account_name(rec_account_name);
        incomeVoucherBillDTO.setRec_account_bank(rec_account_bank);
        dtoList.add(incomeVoucherBillDTO);
        for (Iterator iter = tableData.iterator(); iter.hasNext();) {
            //从记录集中取出每一条记录
            XMLData balanceData = (XMLData) iter.next();
            // 给DTO的属性赋值
            PayIncomeVoucherDTO incomeVoucherDTO = new PayIncomeVoucherDTO();
            incomeVoucherDTO.setIn_bis_id(PlatformTools.convertStrNullToEmpty(balanceData.get("in_bis_id")));
            incomeVoucherDTO.setIn_bis_code(PlatformTools.convertStrNullToEmpty(balanceData.get("in_bis_code")));
            incomeVoucherDTO.setIn_bis_name(PlatformTools.convertStrNullToEmpty(balanceData.get("in_bis_name")));
            incomeVoucherDTO.setIen_id(PlatformTools.convertStrNullToEmpty(balanceData.get("ien_id")));
            incomeVoucherDTO.setIen_code(PlatformTools.convertStrNullToEmpty(balanceData.get("ien_code")));
            incomeVoucherDTO.setIen_name(PlatformTools.convertStrNullToEmpty(balanceData.get("ien_name")));
            // trans_money is parsed with no empty-string fallback; this relies on
            // takeOutZeroTransMoney having removed rows without an amount.
            incomeVoucherDTO.setPay_money(new BigDecimal(balanceData.get("trans_money").toString()));
            incomeVoucherDTO.setIn_bs_id(PlatformTools.convertStrNullToEmpty(balanceData.get("in_bs_id")));
            incomeVoucherDTO.setIn_bs_code(PlatformTools.convertStrNullToEmpty(balanceData.get("in_bs_code")));
            incomeVoucherDTO.setIn_bs_name(PlatformTools.convertStrNullToEmpty(balanceData.get("in_bs_name")));
            incomeVoucherDTO.setMk_id(PlatformTools.convertStrNullToEmpty(balanceData.get("mk_id")));
            incomeVoucherDTO.setMk_code(PlatformTools.convertStrNullToEmpty(balanceData.get("mk_code")));
            incomeVoucherDTO.setMk_name(PlatformTools.convertStrNullToEmpty(balanceData.get("mk_name")));
            incomeVoucherDTO.setEn_id(PlatformTools.convertStrNullToEmpty(balanceData.get("en_id")));
            // Each detail row repeats the header's payer account data, but carries no rec_*
            // values.
            incomeVoucherDTO.setPayee_account_id(payee_account_id);
            incomeVoucherDTO.setPayee_account_no(payee_account_no);
            incomeVoucherDTO.setPayee_account_name(payee_account_name);
            incomeVoucherDTO.setPayee_account_bank(payee_account_bank);
            incomeVoucherDTO.setBill_detail_id(PlatformTools.convertStrNullToEmpty(balanceData.get("bill_detail_id")));
            dtoList.add(incomeVoucherDTO);
        }
        return dtoList;
    }

    /**
     * Checks only that each account panel has a selected record. Empty fields inside a selected
     * record are caught later, by the header checks in saveAct.
     */
    protected boolean checkInputData() {
        if (payAccount.getTxtAccountName().getSelectedData() == null) {
            PlatformTools.showFailDialog("付款人信息不能为空！");
            return false;
        }
        if (payeeAccount.getTxtAccountName().getSelectedData() == null) {
            PlatformTools.showFailDialog("收款人信息不能为空！");
            return false;
        }
        return true;
    }

    /**
     * Closes the dialog only when the configured dispose parameter is exactly "1"; null or any
     * other value leaves it open.
     */
    protected void disposeControl() {
        if (config == null) {
            config = BusinessFactory.getPayConfigure();
        }
        String param = config.getDisParam();
        if (param != null && param.equals("1")) {
            dispose();
        }
    }

    public int getQueryOrder() {
        return queryOrder;
    }

    public void setQueryOrder(int queryOrder) {
        this.queryOrder = queryOrder;
    }

    public int getViewOrder() {
        return viewOrder;
    }

    public void setViewOrder(int viewOrder) {
        this.viewOrder = viewOrder;
    }

    public DisplayPanel getPanel() {
        return panel;
    }

    public void setPanel(DisplayPanel panel) {
        this.panel = panel;
    }

    public WhereObject getWhere() {
        return where;
    }

    public void setWhere(WhereObject where) {
        this.where = where;
    }

    /**
     * Reacts only to a change of the component whose id is "account_name". The id is read by
     * reflection the same way as in mouseClicked.
     */
    public void valueChanged(ValueChangeEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("account_name")) {
            // Unlike the search button, this adds only the account and money kind filters, with no
            // unit or date range. When the payer account is null or empty, the base query is
            // loaded with no account filter at all.
            String findSql = balanceListPanel.getFindSql();
            // 付款人账号
            if (payAccount.txtAccountName.getValue() != null && !payAccount.txtAccountName.getValue().equals("")) {
                findSql += "and account_id='" + payAccount.txtAccountName.getValue() + "'";
                if (txtMoneyKind.getValue() != null) findSql += "and a.mk_id='" + txtMoneyKind.getValue() + "'";
            }
            new LoadTransferBalance(balanceListPanel.getSingleListPanel(), getPanel(), findSql, payIncomeBusiness, is_collect, balanceListPanel.pageSet).start();
        }
    }

    public PAAccountCommonPanel getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(PAAccountCommonPanel payAccount) {
        this.payAccount = payAccount;
    }

}
