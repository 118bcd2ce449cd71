/*
 * Builds the bank reconciliation screen: a query condition panel (date, bank, batch number, send
 * status) above a three-tab pane showing data waiting to be reconciled, unsuccessful results and
 * successful results. Three paging rollers call inner Rollable classes, which read the date and
 * bank controls, query IBS_BankCollate for one page plus a total count, and push both into the
 * list panels. The service is fetched lazily through initBO on first use, and each path that uses
 * it checks for null first. The tab listener and the date, bank and status listeners toggle
 * toolbar buttons and rebuild the batch combo from the service. initize must run before everything
 * else because it assigns every control, and isFirst keeps the rollers from querying until initize
 * has finished.
 */
package com.milatec.untax.bankcollate.ui;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.action.BankCollateAction;
import com.milatec.untax.bankcollate.ibs.IBS_BankCollate;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.InputOperation;
import com.milatec.untax.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.beans.factory.BeanFactory;

/**
 * <p>
 * Title: UI_BankCollate_Main
 * </p>
 * <p>
 * Description: 网银对帐主界面
 * </p>
 * 
 */
public class UI_BankCollate_Main extends FModulePanel
{

    /**
     * 序列化版本ID
     */
    private static final long serialVersionUID = 5422011129393406835L;

    /** 配置文件URL define */
    private static final String confURL = "BankCollate";
    /** 查询面板 文件URL define */
    private static final String query_condition_URL = "queryCondition";
    /** 查询面板 ID define */
    private static final String DATA_QUERY_CONDITION_LIST_PANEL_ID = ConfigUtil
	    .getStrViewObject(confURL, query_condition_URL);
    /** 数据列表面板 ID define */
    private static final String DATA_LIST_PANEL_ID = ConfigUtil
	    .getStrViewObject(confURL, "DATA_LIST_PANEL_ID");
    /** 查询按钮ID define */
    private static final String BUTTON_CODE_QUERY = ConfigUtil
	    .getStrViewObject(confURL, "BUTTON_CODE_QUERY");
    /** 对帐按钮ID define */
    private static final String BUTTON_CODE_COLLATE = ConfigUtil
	    .getStrViewObject(confURL, "BUTTON_CODE_COLLATE");
    /** 直联发送按钮ID define */
    private static final String BUTTON_CODE_SEND = ConfigUtil
	    .getStrViewObject(confURL, "BUTTON_CODE_SEND");
    /** 确认对帐按钮ID define */
    private static final String BUTTON_CODE_COLLATE_OK = ConfigUtil
	    .getStrViewObject(confURL, "BUTTON_CODE_COLLATE_OK");
    /** 提供给其它类调用的时间选择框控件名字 */
    public static final String CONTROL_NAME_TIME_CHOOSER = "dateBegin";
    /** 提供给其它类调用的银行下拉框控件名字 */
    public static final String CONTROL_NAME_BANK = "bank";
    /** 批次号 **/
    public static final String CONTROL_NAME_CHECKNUM = "CHECKNUM";

    /** 状态 **/
    public static final String CONTROL_NAME_STATES = "STATES";
    /** 未发送 **/
    private static final String STATES_UNCOLLECTED = "0";
    /** 未发送的状态Name **/
    private static final String STATES_UNCOLLECTED_NAME = "未发送";

    /** 已发送 **/
    private static final String STATES_COLLECTED = "1";
    /** 已发送的状态Name **/
    private static final String STATES_COLLECTED_NAME = "已发送";

    /**
     * Each option is written as code#name and options are joined by "+", so this evaluates to
     * 0#未发送+1#已发送; setCheckNum builds batch options in the same shape.
     */
    private static final String STATES_COMBOX_STR = STATES_UNCOLLECTED + "#"
	    + STATES_UNCOLLECTED_NAME + "+" + STATES_COLLECTED + "#"
	    + STATES_COLLECTED_NAME;

    /** 对帐页面TabPane的index define */
    public static final int TAB_INDEX_COLLATE = 0;
    /** 对帐不成功数据页面TabPane的index define */
    public static final int TAB_INDEX_UNSUCC = 1;
    /** 对帐成功数据页面TabPane的index define */
    public static final int TAB_INDEX_SUCC = 2;

    /** true 主界面第一次查询 */
    public boolean isFirst = true;
    /** 网银回盘BO接口 */
    private IBS_BankCollate bankCollateInter;

    // 标签页
    /**
     * 标签页
     */
    private FTabbedPane tabPane;

    /** 【待对账数据】面板 */
    private FPanel qeryPanel;
    /** 查询条件面板 */
    private FInputPanel qeryConditionInputPanel;
    /** 【对帐不成功数据】面板 */
    private FPanel errorDataPanel;
    /** 【对帐成功数据】面板 */
    private FPanel collatedDataPanel;

    /** 实际发送数据面板 */
    private FListPanel realDataListPanel;
    /** 汇总数据面板 */
    private FListPanel collateDataListPanel;

    // 多余数据面板
    private FListPanel superabundanceDataListPanel;
    // 缺少数据面板
    private FListPanel wantingDataListPanel;
    // 金额错误数据面板
    private FListPanel moneyErrorDataListPanel;

    // 对账成功数据面板
    private FListPanel collatedSuccDataListPanel;

    /** 控制件--日期 */
    private FTimeChooser data;
    /** 控制件--银行 */
    private FTreeAssistInput bank;
    /** 控制件--批次号 */
    private FComboBox checkNum;
    /** 控制件--发送状态 */
    private FComboBox states;
    /** The status listener is registered only once. */
    private boolean statesListenerAdded = false;
    /** 数据初始化标志 */
    public int iTimes = 1;
    /** 实际发送数据 分页标志 */
    public int iPageIndex = 1;
    /**
     * 实际发送数据-贷方汇总数据-分页面板
     */
    public FPageRoller realDataPageRoller;
    /**
     * 汇总数据-借方汇总数据-分页面板
     */
    public FPageRoller collateDataPageRoller;
    /**
     * 银行对账成功数据-分页面板
     */
    public FPageRoller collatedSuccDataPageRoller;

    // 标注语
    public FLabel superabundanceLabel = new FLabel();
    // 页面实际显示行数
    public int iPageRows = 0;

    /**
     * 初始化
     */
    public void initize()
    {
	// 创建工具条
	try
	{
	    // A failure while building the toolbar is only printed, and the rest of the screen is
	    // still built.
	    this.createToolBar();
	} catch (Exception e)
	{
	    e.printStackTrace();
	    System.out.println("=============创建ToolBar时发生异常！=============");
	}

	// 查询面板
	qeryConditionInputPanel = new FInputPanel();
	try
	{
	    // The four controls are looked up by the public name constants, so the configured panel
	    // must contain sub-controls with exactly these names and types; a control of another type
	    // makes its cast throw ClassCastException, which this catch does not handle.
	    qeryConditionInputPanel.create(DATA_QUERY_CONDITION_LIST_PANEL_ID);
	    // 获取对账日期控制件
	    data = (FTimeChooser) qeryConditionInputPanel
		    .getSubControl(CONTROL_NAME_TIME_CHOOSER);
	    // 获取银行控制件
	    bank = (FTreeAssistInput) qeryConditionInputPanel
		    .getSubControl(CONTROL_NAME_BANK);
	    // 获取批次号控制件
	    checkNum = (FComboBox) qeryConditionInputPanel
		    .getSubControl(CONTROL_NAME_CHECKNUM);
	    // The batch combo starts disabled; only the 已发送 status path enables it, and setCheckNum
	    // disables it again when no batch is found.
	    checkNum.setEnabled(false);
	    // 获取发送控制件
	    states = (FComboBox) qeryConditionInputPanel
		    .getSubControl(CONTROL_NAME_STATES);

	    // 增加[对账日期][银行]值改变监听器
	    data.addValueChangeListener(new DateBankValueChangListener());
	    // Date and bank each get their own instance of the same listener, so a change to either
	    // one rebuilds the batch combo through the same logic.
	    bank.addValueChangeListener(new DateBankValueChangListener());
	    if (data != null)
	    {
		// The default date is today in yyyy-MM-dd form, and checkInput compares this string with
		// BankCollateAction.getCurrent(), so the format must stay fixed-width for the string
		// comparison to follow date order.
		String date = new InputOperation().getDate("yyyy-MM-dd");
		data.setValue(date);
	    }

	} catch (ControlException e2)
	{
	    e2.printStackTrace();
	    System.out.println("=============生成查询条件面板时发生异常=============");
	}

	// 实际发送数据面板
	realDataListPanel = new FListPanel();
	FPanel realDataPanel = new FPanel();
	realDataPanel.setLayout(new BorderLayout());
	try
	{
	    // 实际发送数据标签
	    FLabel realDataLabel = new FLabel();
	    realDataLabel.setTitle(" 实收数据");
	    setFontColor(realDataLabel);
	    // 实际发送数据分页面板
	    realDataPageRoller = new FPageRoller();
	    // All three rollers are created inside this block, including the two used by later panels,
	    // because the collate and success panels add collateDataPageRoller and
	    // collatedSuccDataPageRoller and need them to exist by then; each shows 20 rows per page.
	    realDataPageRoller.setRollable(new realDataPanelRoll());
	    realDataPageRoller.setPreferredSize(new Dimension(20, 25));
	    realDataPageRoller.setPageRows(20);

	    collateDataPageRoller = new FPageRoller();
	    collateDataPageRoller.setRollable(new collateDataPanelRoll());
	    collateDataPageRoller.setPreferredSize(new Dimension(20, 25));
	    collateDataPageRoller.setPageRows(20);

	    collatedSuccDataPageRoller = new FPageRoller();
	    collatedSuccDataPageRoller
		    .setRollable(new collatedSuccDataPanelRoll());
	    collatedSuccDataPageRoller
		    .setPreferredSize(new Dimension(20, 25));
	    collatedSuccDataPageRoller.setPageRows(20);
	    // 实收数据 列表
	    realDataListPanel.create(DATA_LIST_PANEL_ID);
	    // Single selection keeps at most one row selected in the received-data table.
	    realDataListPanel.getRightActiveTable().setSelectionMode(
		    ListSelectionModel.SINGLE_SELECTION);
	    FPanel realDataWithPageRollPanel = new FPanel();
	    realDataWithPageRollPanel.setLayout(new BorderLayout());
	    realDataWithPageRollPanel.add(realDataPageRoller,
		    BorderLayout.NORTH);
	    realDataWithPageRollPanel.add(realDataListPanel,
		    BorderLayout.CENTER);
	    realDataPanel.add(realDataLabel, BorderLayout.NORTH);
	    realDataPanel.add(realDataWithPageRollPanel, BorderLayout.CENTER);
	} catch (ControlException e1)
	{
	    e1.printStackTrace();
	    System.out.println("=============生成“实际发送数据”列表异常=============");
	} // end try-catch

	// 汇总数据面板
	collateDataListPanel = new FListPanel();
	FPanel collateDataPanel = new FPanel();
	collateDataPanel.setLayout(new BorderLayout());
	try
	{
	    // 汇总数据标签
	    FLabel collateDataLabel = new FLabel();
	    collateDataLabel.setTitle(" 汇总数据");
	    setFontColor(collateDataLabel);
	    // 汇总数据 列表
	    collateDataListPanel.create(DATA_LIST_PANEL_ID);
	    collateDataListPanel.getRightActiveTable().setSelectionMode(
		    ListSelectionModel.SINGLE_SELECTION);
	    FPanel collateDataWithPageRollPanel = new FPanel();
	    collateDataWithPageRollPanel.setLayout(new BorderLayout());
	    collateDataWithPageRollPanel.add(collateDataPageRoller,
		    BorderLayout.NORTH);
	    collateDataWithPageRollPanel.add(collateDataListPanel,
		    BorderLayout.CENTER);
	    collateDataPanel.add(collateDataLabel, BorderLayout.NORTH);
	    collateDataPanel.add(collateDataWithPageRollPanel,
		    BorderLayout.CENTER);
	} catch (ControlException e1)
	{
	    e1.printStackTrace();
	    System.out.println("=============生成“汇总数据”列表异常=============");
	} // end try-catch

	// 【待对账数据】面板
	qeryPanel = new FPanel();
	qeryPanel.setLayout(new BorderLayout());

	// 控制银行参照的数据范围
	bank.setSource("IB");
	// 只显示 level_num=1 的银行
	bank.setSearchCondition(" and level_num=1");

	// 分割盘
	JSplitPane dataSplitPanel = new JSplitPane(
		JSplitPane.HORIZONTAL_SPLIT);
	// The divider starts at half the screen width (for example 960 px on a 1920 px screen), with
	// received data on the left and summary data on the right.
	dataSplitPanel.setDividerLocation(Toolkit.getDefaultToolkit()
		.getScreenSize().width / 2);
	dataSplitPanel.add(realDataPanel, "left");
	dataSplitPanel.add(collateDataPanel, "right");
	qeryPanel.add(dataSplitPanel, BorderLayout.CENTER);

	// 【对帐不成功数据】面板
	FPanel superabundancePanel;
	FPanel wantingPanel;
	FPanel moneyErrorPanel;
	// 多余数据
	superabundanceDataListPanel = new FListPanel();
	superabundancePanel = new FPanel();
	try
	{
	    superabundancePanel.setLayout(new BorderLayout());
	    // This label is a field, unlike the other two labels, because setInfor later rewrites its
	    // text to add or remove the success note.
	    superabundanceLabel.setText(" 汇总已达实收未达:");

	    setFontColor(superabundanceLabel);
	    superabundanceDataListPanel.create(DATA_LIST_PANEL_ID);
	    superabundancePanel.add(superabundanceLabel, BorderLayout.NORTH);
	    superabundancePanel.add(superabundanceDataListPanel,
		    BorderLayout.CENTER);
	} catch (ControlException e1)
	{
	    e1.printStackTrace();
	    System.out.println("=============生成\"多余数据\"列表出现异常=============");
	}
	// 缺少数据
	wantingDataListPanel = new FListPanel();
	wantingPanel = new FPanel();
	try
	{
	    wantingPanel.setLayout(new BorderLayout());
	    FLabel wantingLabel = new FLabel();
	    wantingLabel.setText(" 汇总未达实收已达:");

	    setFontColor(wantingLabel);
	    wantingDataListPanel.create(DATA_LIST_PANEL_ID);
	    wantingPanel.add(wantingLabel, BorderLayout.NORTH);
	    wantingPanel.add(wantingDataListPanel, BorderLayout.CENTER);
	} catch (ControlException e1)
	{
	    e1.printStackTrace();
	    System.out.println("=============生成\"缺少数据\"列表出现异常=============");
	}

	// 金额错误数据
	moneyErrorDataListPanel = new FListPanel();
	moneyErrorPanel = new FPanel();
	try
	{
	    moneyErrorPanel.setLayout(new BorderLayout());
	    FLabel moneyErrorLabel = new FLabel();
	    moneyErrorLabel.setText(" 汇总和实收不匹配:");

	    setFontColor(moneyErrorLabel);
	    moneyErrorDataListPanel.create(DATA_LIST_PANEL_ID);
	    moneyErrorPanel.add(moneyErrorLabel, BorderLayout.NORTH);
	    moneyErrorPanel.add(moneyErrorDataListPanel, BorderLayout.CENTER);
	} catch (ControlException e1)
	{
	    e1.printStackTrace();
	    System.out.println("=============生成\"金额错误数据\"列表出现异常=============");
	}
	errorDataPanel = new FPanel();
	// BoxLayout on the Y axis stacks the three mismatch lists vertically in the order added:
	// surplus, missing, amount mismatch.
	errorDataPanel.setLayout(new BoxLayout(errorDataPanel, BoxLayout.Y_AXIS));
	errorDataPanel.add(superabundancePanel);
	errorDataPanel.add(wantingPanel);
	errorDataPanel.add(moneyErrorPanel);

	// 【对帐成功数据】面板
	collatedDataPanel = new FPanel();
	collatedDataPanel.setLayout(new BoxLayout(collatedDataPanel,
		BoxLayout.Y_AXIS));
	// 对账成功数据
	collatedSuccDataListPanel = new FListPanel();
	try
	{
	    collatedSuccDataListPanel.create(DATA_LIST_PANEL_ID);
	} catch (ControlException e1)
	{
	    e1.printStackTrace();
	    System.out.println("=============生成\"对帐成功数据\"列表出现异常=============");
	}
	FPanel collatedSuccDataWithPageRollPanel = new FPanel();
	collatedSuccDataWithPageRollPanel.setLayout(new BorderLayout());
	collatedSuccDataWithPageRollPanel.add(collatedSuccDataPageRoller,
		BorderLayout.NORTH);
	collatedSuccDataWithPageRollPanel.add(collatedSuccDataListPanel,
		BorderLayout.CENTER);
	collatedDataPanel.add(collatedSuccDataWithPageRollPanel);

	// 标签页面板
	tabPane = new FTabbedPane();
	// The insertion order must match TAB_INDEX_COLLATE, TAB_INDEX_UNSUCC and TAB_INDEX_SUCC (0, 1,
	// 2), because the change listener and other classes identify tabs by these indexes.
	tabPane.add(qeryPanel, "待对账数据");
	tabPane.add(errorDataPanel, "对账不成功数据");
	tabPane.add(collatedDataPanel, "对账成功数据");
	// 多个页签页初始化时默认显示“待对账数据” ，此时隐藏批次号、状态两个下拉列表
	checkNum.setVisible(false);
	// The tab listener is added after the tabs, so the initial state for tab 0 is set here by hand
	// with both combos hidden.
	states.setVisible(false);

	// 页签切换监听器
	tabPane.addChangeListener(new ChangeListener()
	{
	    public void stateChanged(ChangeEvent e)
	    {
		// Each branch sets all four buttons: tab 0 shows query and collate, tab 1 shows query and
		// send, tab 2 shows query and confirm; any other index changes nothing.
		int currIndex = tabPane.getSelectedIndex();
		if (currIndex == TAB_INDEX_COLLATE)
		{
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_QUERY, true);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_COLLATE, true);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_SEND, false);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_COLLATE_OK, false);
		    checkNum.setVisible(false);
		    states.setVisible(false);
		} else if (currIndex == TAB_INDEX_UNSUCC)
		{
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_QUERY, true);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_COLLATE, false);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_SEND, true);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_COLLATE_OK, false);

		    // 显示【批次号】【状态】
		    checkNum.setVisible(true);
		    // Each time tab 1 is opened the status options are reloaded and setInfor re-queries
		    // whether the chosen date and bank were already reconciled.
		    states.setVisible(true);
		    // 设置状态下拉选项
		    states.setRefModel(STATES_COMBOX_STR);

		    // 更新标注
		    setInfor();

		    // 状态切换监听
		    if (!statesListenerAdded)
		    {
		    // The flag is set before the listener is added, so repeated visits to tab 1 register
		    // only one status listener; without it each visit would add another listener and the
		    // service would be queried once per listener on every status change.
		    statesListenerAdded = true;
		    states.addValueChangeListener(new ValueChangeListener()
		    {
			public void valueChanged(ValueChangeEvent valuechangeevent)
			{
			    // The value is compared as text with "0" and "1"; a null or any other value leaves
			    // the buttons and the combo unchanged.
			    Object status = states.getValue();
			    if (status != null)
			    {
				if (status.toString().equals(STATES_UNCOLLECTED))
				{
				    // For unsent data the batch cannot be chosen: the combo is disabled and filled
				    // with the largest batch number, and the send button is shown.
				    checkNum.setEnabled(false);
				    Util.setButtonVisiable(getModuleID(),
					    getToolbarPanel(), BUTTON_CODE_SEND,
					    true);
				    // getAndSetUnSendCheckNum uses bankCollateInter without a null check of its
				    // own, so the service must be obtained here first.
				    if (bankCollateInter == null)
				    {
					initBO();
				    }
				    // 未发送--批次号 为最大批次号
				    if (data.getValue() != null)
				    {
					getAndSetUnSendCheckNum();
				    }
				} else if (status.toString().equals(
					STATES_COLLECTED))
				{
				    // For sent data the send button is hidden and the combo is enabled;
				    // setCheckNum then lists the sent batches or disables the combo again if there
				    // are none.
				    Util.setButtonVisiable(getModuleID(),
					    getToolbarPanel(), BUTTON_CODE_SEND,
					    false);
				    checkNum.setEnabled(true);
				    setCheckNum();
				}
			    }

			}
		    });
		    }
		} // end else if (currIndex == TAB_INDEX_UNSUCC)
		else if (currIndex == TAB_INDEX_SUCC)
		{
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_QUERY, true);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_COLLATE, false);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_SEND, false);
		    Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
			    BUTTON_CODE_COLLATE_OK, true);

		    // 隐藏【批次号】【状态】
		    checkNum.setVisible(false);
		    states.setVisible(false);
		}
	    }
	});

	// These calls set the starting toolbar state for tab 0; query and collate keep whatever
	// visibility the toolbar was created with.
	Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
		BUTTON_CODE_SEND, false);
	Util.setButtonVisiable(getModuleID(), getToolbarPanel(),
		BUTTON_CODE_COLLATE_OK, false);

	FInputPanel mainPanel = new FInputPanel();
	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(qeryConditionInputPanel, BorderLayout.NORTH);
	mainPanel.add(tabPane, BorderLayout.CENTER);
	// 添加主面板
	this.add(mainPanel);
	this.setVisible(true);
	// Clearing isFirst only after the whole layout exists lets the rollers' jump methods start
	// querying; until then each one returns 0 without touching the service.
	isFirst = false;
    }

    /**
     * 根据选择的对账日期，银行，设置批次号下拉列表
     */
    private void setCheckNum()
    {
	// setCheckNum obtains the service if needed, reads the date, the bank code and the status,
	// then rebuilds the batch combo for that status.
	if (bankCollateInter == null)
	{
	    initBO();
	}
	String dateStr = getDate();
	String bankStr = getBankCode();
	// A null status becomes "", which matches neither branch, so the combo is left as it is.
	String stateStr = states.getValue() == null ? "" : states.getValue().toString();
	// 已发送 查询批次号
	if (stateStr.equals(STATES_COLLECTED))
	{
	    // Each row is an XMLData read by its "checknum" key; a null or empty list leaves a
	    // placeholder text in the combo and disables it.
	    List checkNumList = bankCollateInter.queryCheckNum(dateStr, bankStr);
	    if (checkNumList == null || checkNumList.size() == 0)
	    {
		checkNum.setValue("没有\"已发送\"的数据批次号");
		checkNum.setEnabled(false);
		return;
	    }
	    // Each non-blank batch number is appended as n#n+, so rows "3" and "5" give 3#3+5#5+; rows
	    // whose checknum is null or blank are skipped.
	    StringBuffer checkNumStrBuff = new StringBuffer();
	    for (int i = 0; i < checkNumList.size(); i++)
	    {
		XMLData tempData = (XMLData) checkNumList.get(i);
		if (tempData.get("checknum") != null
			&& tempData.get("checknum").toString().trim().length() > 0)
		{
		    checkNumStrBuff.append(tempData.get("checknum")
			    .toString().trim());
		    checkNumStrBuff.append("#");
		    checkNumStrBuff.append(tempData.get("checknum")
			    .toString().trim());
		    checkNumStrBuff.append("+");
		}
	    }
	    String checkNumStr = checkNumStrBuff.toString();
	    // If every row was blank nothing was appended, and the result is the same as for an empty
	    // list.
	    if (checkNumStr.length() == 0)
	    {
		checkNum.setValue("没有\"已发送\"的数据批次号");
		checkNum.setEnabled(false);
		return;
	    }
	    // Dropping the last character removes the trailing "+", turning 3#3+5#5+ into 3#3+5#5
	    // before it becomes the option list.
	    checkNumStr = checkNumStr.substring(0, checkNumStr.length() - 1);
	    checkNum.setEnabled(true);
	    checkNum.setRefModel(checkNumStr);
	}
	// 未发送 设置最大批次号
	else if (stateStr.equals(STATES_UNCOLLECTED))
	{
	    getAndSetUnSendCheckNum();
	}
    }

    /**
     * 获取及设置【未发送】的批次号
     */
    private void getAndSetUnSendCheckNum()
    {
	// bankCollateInter must already be set, because this method does not call initBO; both callers
	// make sure of that.
	String dateStr = getDate();
	String bankStr = getBankCode();
	String checkNumMax = bankCollateInter
		.getMaxCheckNumByBankId(dateStr, bankStr);
	// A null, empty or "0" maximum is treated as no unsent batch and shows placeholder text
	// instead of a number.
	if (checkNumMax == null || checkNumMax.equals("")
		|| checkNumMax.equals("0"))
	{
	    checkNum.setValue("没有\"未发送\"的数据批次号");
	} else
	{
	    checkNum.setValue(checkNumMax);
	}
    }

    /**
     * 获取对账日期
     * 
     * @return 对账日期
     */
    private String getDate()
    {
	String dateStr = "";
	// A null date gives an empty string; a present value is trimmed.
	if (data.getValue() != null)
	{
	    dateStr = data.getValue().toString().trim();
	}
	return dateStr;
    }

    /**
     * 对账日期是否已选中（不空）
     * 
     * @return 对账日期有值时为 true
     */
    private boolean isDateAndBankHasValue()
    {
	// 对账日期
	Object dateVal = data.getValue();
	// Only the date control is checked here; the bank value does not affect the result.
	if (dateVal != null && dateVal.toString().trim().length() > 0)
	{
	    return true;
	}
	return false;
    }

    /**
     * <p>
     * Title: DateBankValueChangListener
     * </p>
     * <p>
     * Description: 对账日期/银行值改变监听器
     * </p>
     * 
     * 
     */
    public class DateBankValueChangListener implements ValueChangeListener
    {
	/**
	 * 值改变时
	 * 
	 * @param valuechangeevent
	 *            值改变时触发事件ValueChangeEvent
	 */
	public void valueChanged(ValueChangeEvent valuechangeevent)
	{
	    // Only on tab 1 with a date does a change rebuild the batch combo; on any other tab, or
	    // with no date, the combo is simply disabled.
	    boolean hasData = isDateAndBankHasValue();
	    // 当前页签为“对帐不成功数据” 且 【对账日期】有数据
	    if (hasData && tabPane.getSelectedIndex() == TAB_INDEX_UNSUCC)
	    {
		// 设置批次号
		setCheckNum();
	    } else
	    {
		checkNum.setEnabled(false);
	    }
	}
    }

    /** 控件检查 */
    public boolean checkInput()
    {
	/**
	 * 检查对账日期
	 */
	FTimeChooser collataeDate = (FTimeChooser) qeryConditionInputPanel
		.getSubControl(CONTROL_NAME_TIME_CHOOSER);
	// The controls are looked up again by name rather than through the fields, and a missing
	// control fails the check in the same way as an empty value.
	if (collataeDate == null || collataeDate.getValue() == null
		|| collataeDate.getValue().toString().trim().equals(""))
	{
	    new MessageBox("请选择对账时间！", 2, 1)
		    .setVisible(true);
	    return false;
	}
	// Comparing as strings rejects any date that sorts after BankCollateAction.getCurrent(), which
	// matches date order only when both use the same yyyy-MM-dd form.
	if (collataeDate.getValue().toString()
		.compareTo(BankCollateAction.getCurrent()) > 0)
	{
	    new MessageBox("对账时间不能早于今天！", 2, 1)
		    .setVisible(true);
	    return false;
	}
	/**
	 * 检查对账银行
	 */
	FTreeAssistInput collateBank = (FTreeAssistInput) qeryConditionInputPanel
		.getSubControl(CONTROL_NAME_BANK);
	// The bank is checked only for a non-blank value; the roller queries later read its chr_code
	// from the selected data.
	if (collateBank == null || collateBank.getValue() == null
		|| collateBank.getValue().toString().trim().equals(""))
	{
	    new MessageBox("请选择对账银行！", 2, 1)
		    .setVisible(true);
	    return false;
	}
	// Reached only when the date is present, not after the current date, and a bank is chosen.
	return true;
    }

    /**
     * 设置字体颜色
     * 
     * @param toSetLabel
     *            要设置的label
     */
    private void setFontColor(FLabel toSetLabel)
    {
	// 设置字体
	toSetLabel.setFontSize(20);
	// 设置字体颜色
	toSetLabel.setTitleColor("000fff");
    }

    /**
     * 获取“查询条件”面板
     * 
     * @return “查询条件”面板
     */
    public FInputPanel getQeryConditionInputPanel()
    {
	return qeryConditionInputPanel;
    }

    /**
     * 获取左侧“实际发送数据”面板
     * 
     * @return “实际发送数据”面板
     */
    public FListPanel getRealDataListPanel()
    {
	return realDataListPanel;
    }

    /**
     * 获取右侧“汇总数据”面板
     * 
     * @return “汇总数据”面板
     */
    public FListPanel getCollateDataListPanel()
    {
	return collateDataListPanel;
    }

    /**
     * 通过Spring 设置BO值
     */
    private void initBO()
    {
	// A new factory lookup is made on each call, so callers check bankCollateInter for null first
	// and the lookup normally happens once; the bean must implement IBS_BankCollate, or the cast
	// throws ClassCastException.
	BeanFactory factory = BeanFactoryUtil
		.getBeanFactory("com/milatec/untax/bankcollate/conf/BankCollata_Conf.xml");
	bankCollateInter = (IBS_BankCollate) factory
		.getBean("UnTax.bankCollate_Service");
    }

    /**
     * 获取实际发送数据-贷方汇总数据-分页面板
     * 
     * @return 实际发送数据-贷方汇总数据-分页面板
     */
    public FPageRoller getRealDataPageRoller()
    {
	return realDataPageRoller;
    }

    /**
     * <p>
     * Title: realDataPanelRoll
     * </p>
     * <p>
     * Description: 实际发送数据-贷方汇总数据-分页面板 分页组件
     * </p>
     * 
     */
    public class realDataPanelRoll implements Rollable
    {
	/**
	 * Returns 0 while initize is still running, -1 when checkInput fails (after showing its
	 * message), and otherwise the total row count, which is also stored in the roller; arg0 and
	 * arg1 are passed unchanged to the paged query.
	 */
	public int jump(int arg0, int arg1)
	{
	    // 如果是初始启动查询，不要调用这里
	    if (isFirst)
		return 0;
	    if (bankCollateInter == null)
	    {
		initBO();
	    }
	    if (!checkInput())
	    {
		return -1;
	    }

	    // The page query and the count query both read the date and the bank from the controls, so
	    // they refer to the same selection.
	    List realDataList = bankCollateInter.queryRealDataByPager(
		    getCollateDate(), getCollateBank(), arg0, arg1);
	    realDataListPanel.setData(realDataList);
	    int countRealData = bankCollateInter.queryRealDataCount(
		    getCollateDate(), getCollateBank());
	    realDataPageRoller.setTotalRows(countRealData);
	    return countRealData;
	}
    }

    /**
     * <p>
     * Title: collateDataPanelRoll
     * </p>
     * <p>
     * Description: 汇总数据-借方汇总数据-分页面板 分页组件
     * </p>
     * 
     */
    public class collateDataPanelRoll implements Rollable
    {
	/**
	 * Same contract as the received-data roller, applied to the summary data: 0 during
	 * initialization, -1 on invalid input, otherwise the total count.
	 */
	public int jump(int arg0, int arg1)
	{
	    // 如果是初始启动查询，不要调用这里
	    if (isFirst)
		return 0;
	    if (bankCollateInter == null)
	    {
		initBO();
	    }
	    if (!checkInput())
	    {
		return -1;
	    }

	    List collateDataList = bankCollateInter
		    .queryCollateDataByPager(getCollateDate(),
			    getCollateBank(), arg0, arg1);
	    // The count is fetched before the page is shown; the order does not change the result
	    // because the two calls are independent.
	    int countCollData = bankCollateInter.queryCollateDataCount(
		    getCollateDate(), getCollateBank());
	    collateDataListPanel.setData(collateDataList);
	    collateDataPageRoller.setTotalRows(countCollData);
	    return countCollData;
	}
    }

    /**
     * <p>
     * Title: collatedSuccDataPanelRoll
     * </p>
     * <p>
     * Description: 对账成功页面 分页组件
     * </p>
     * 
     */
    public class collatedSuccDataPanelRoll implements Rollable
    {
	/**
	 * Same contract as the other rollers, applied to the list of successful reconciliations on tab
	 * 2.
	 */
	public int jump(int arg0, int arg1)
	{
	    // 如果是初始启动查询，不要调用这里
	    if (isFirst)
		return 0;
	    if (bankCollateInter == null)
	    {
		initBO();
	    }
	    if (!checkInput())
	    {
		return -1;
	    }

	    List collateDataList = bankCollateInter
		    .queryCollatedSuccDataByPager(getCollateDate(),
			    getCollateBank(), arg0, arg1);
	    collatedSuccDataListPanel.setData(collateDataList);
	    int countCollData = bankCollateInter.queryCollatedSuccDataCount(
		    getCollateDate(), getCollateBank());
	    collatedSuccDataPageRoller.setTotalRows(countCollData);
	    return countCollData;
	}
    }

    /**
     * 获取查询窗口的 date控制件对应的日期
     * 
     * @return date控制件对应的日期
     */
    private String getCollateDate()
    {
	// Unlike getDate, this value is not trimmed; both start from "" when the control or its value
	// is missing.
	String collateDateStr = "";
	FTimeChooser collateDate = (FTimeChooser) qeryConditionInputPanel
		.getSubControl(CONTROL_NAME_TIME_CHOOSER);
	if (collateDate != null && collateDate.getValue() != null)
	{
	    collateDateStr = collateDate.getValue().toString();
	}
	return collateDateStr;
    }

    /**
     * 获取查询窗口的 bank控制件对应的银行编号
     * 
     * @return bank控制件对应的银行编号
     */
    private String getCollateBank()
    {
	String collateBankStr = "";
	FTreeAssistInput collateBank = (FTreeAssistInput) qeryConditionInputPanel
		.getSubControl(CONTROL_NAME_BANK);
	if (collateBank != null && collateBank.getValue() != null)
	{
	    // The result is the chr_code from the selected data, not the displayed value; a non-null
	    // control value is the only guard before it is read.
	    collateBankStr = collateBank.getSelectedData().get("chr_code")
		    .toString();
	}
	return collateBankStr;
    }

    /**
     * 获取借方汇总数据-分页面板
     * 
     * @return 汇总数据-借方汇总数据-分页面板
     */
    public FPageRoller getCollateDataPageRoller()
    {
	return collateDataPageRoller;
    }

    /**
     * 获取“对帐成功数据”分页面板
     * 
     * @return “对帐成功数据“分页面板
     */
    public FPageRoller getCollatedSuccDataPageRoller()
    {
	return collatedSuccDataPageRoller;
    }

    /**
     * 获取标签页面板
     * 
     * @return 标签页面板
     */
    public FTabbedPane getTabPane()
    {
	return tabPane;
    }

    /**
     * 获取“对帐成功数据”列表面板
     * 
     * @return “对帐成功数据”列表面板
     */
    public FListPanel getCollatedSuccDataListPanel()
    {
	return collatedSuccDataListPanel;
    }

    /**
     * 获取“多余数据”列表面板
     * 
     * @return “多余数据”列表面板
     */
    public FListPanel getSuperabundanceDataListPanel()
    {
	return superabundanceDataListPanel;
    }

    /**
     * 获取“缺少数据”列表面板
     * 
     * @return “缺少数据”列表面板
     */
    public FListPanel getWantingDataListPanel()
    {
	return wantingDataListPanel;
    }

    /**
     * 获取“金额错误数据”列表面板
     * 
     * @return “金额错误数据”列表面板
     */
    public FListPanel getMoneyErrorDataListPanel()
    {
	return moneyErrorDataListPanel;
    }

    /**
     * 获取银行客户编号
     * 
     * @return 银行客户编号
     */
    private String getBankCode()
    {
	String bankId = "";
	// A missing chr_code gives ""; a present one is trimmed, in the same way getDate trims the
	// date.
	Object bankIdObject = bank.getSelectedData().get("chr_code");
	if (bankIdObject != null)
	{
	    bankId = bankIdObject.toString().trim();
	}
	return bankId;
    }

    /**
     * 更新标注：对账成功后显示 “本日对账成功”
     */
    public void setInfor()
    {
	try
	{
	    // setInfor asks the service whether the current bank and date were already reconciled and
	    // sets the surplus label text to match.
	    XMLData xmlTypeflag = null;
	    if (bankCollateInter == null)
		initBO();
	    // The raw bank control value is passed here, not the chr_code used by the other queries,
	    // and both values go through Util.UIValueToDBValue with "" as the fallback.
	    List inforList = bankCollateInter.findCheckSuccDate(
		    Util.UIValueToDBValue(bank.getValue(), ""),
		    Util.UIValueToDBValue(data.getValue(), ""));

	    if (inforList != null && inforList.size() > 0)
	    {
		// Only the first row is taken, and only its presence matters; none of its fields are read.
		xmlTypeflag = (XMLData) inforList.get(0);
	    }
	    if (xmlTypeflag != null)
	    {
		superabundanceLabel
			.setText(" 汇总已达实收未达:                   本日对账成功");
	    } else
	    {
		superabundanceLabel.setText(" 汇总已达实收未达:");
	    }
	} catch (Exception e)
	{
	    // Any exception is only printed, and the label keeps its previous text.
	    e.printStackTrace();
	}

    }
}
