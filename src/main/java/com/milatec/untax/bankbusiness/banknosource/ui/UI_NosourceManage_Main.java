/*
 * Drives a bank screen with two tabs: one lists incoming payment records awaiting a source, the
 * other lists payment slips with two detail tables below them. initize builds the controls from an
 * XML layout and gets the IBS_BankNosource service. refreshDb then queries whichever tab is
 * selected, using the shared paging state, the date range, the payer and the isPrint combo. Mouse
 * clicks, combo changes and the page roller's jump callback all reset or move the page and call
 * refreshDb again, then show or hide toolbar buttons by tab. Del, Confirm, doSend and getData each
 * ask for confirmation before they call a service or the socket bean, and then refresh the list.
 */
package com.milatec.untax.bankbusiness.banknosource.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.banknosource.ibs.IBS_BankNosource;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/** 
 * 银行数据--来源管理，主界面处理
 * 
 */
public class UI_NosourceManage_Main extends UI_CollectionFrame implements Rollable {
	private static final long serialVersionUID = 1L;

	public FQueryPanel qTable; /* 银行待征收入表：查询条件 */

	public FListPanel lTable; /* 银行待征收入表 */

	public FListPanel mTable; /* 银行缴款书表 */

	public FListPanel lTable1; /* 银行缴款书详细表 */

	public FListPanel dTable1; /* 银行待征收入缴款书详细表 */

	public FTimeChooser time_BgnDate;

	public FTimeChooser time_EndDate;

	private FTextField payer;

	public FComboBox isPrint;

	public IBS_BankNosource nosourcemanage;

	/**
	 * iTimes starts at 1 and each refreshDb call increments it; jump only queries once it is above
	 * 1.
	 */
	public int iTimes = 1;

	/**
	 * One-based page number sent as pageIndex; tab switches, combo changes and searches reset it
	 * to 1, and jump sets it from the roller.
	 */
	public int iPageIndex = 1;

	public FPageRoller fprRoller;

	public int iPageRows = 0; /* 当前页条数 */

	/**
	 * Index 0 is the pending-income tab and index 1 is the payment-slip tab; refreshDb,
	 * showDetail, mouseClicked and valueChanged all branch on this index.
	 */
	private FTabbedPane tabbedpane;

	private static final String BUTTON_ADD = "400003204002";

	private static final String BUTTON_MOD = "400003204003";

	private static final String BUTTON_DEL = "400003204004";

	private static final String BUTTON_CONFIRM = "400003204005";

	private FLabel lbl_socketinfo;

	/**
	 * Builds the window. Every control that refreshDb reads (tabbedpane, isPrint, fprRoller, the
	 * tables and the optional date and payer fields) is assigned before its first call. Any
	 * exception is only printed, so a failure part way through leaves the window unsized and not
	 * made visible.
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/bankbusiness/banknosource/xml/UI_NosourceManage_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			/* 得到BeanFactory */
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/bankbusiness/banknosource/conf/BankNosource_Conf.xml");
			nosourcemanage = (IBS_BankNosource) beanfactory.getBean("UnTax.BankNosource_Service");

			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The page size is read once here and sent unchanged with every query.
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);
			// 通讯 FLabel
			lbl_socketinfo = (FLabel) panel.getSubControl("socketinfo");

			// 页签
			tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane");
			tabbedpane.addMouseListener(new RefMouseAdapter(this));
			tabbedpane.setSelectedIndex(0);

			// 查询条件
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("banknosource", "search_id")); /* 待征收入查询条件 */
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			// 待查收入列表
			lTable = new FListPanel();
			// lTable and dTable1 are built from the same nosource_data view, so the detail table
			// under a slip shows the same columns as the pending-income list.
			lTable.create(ConfigUtil.getStrViewObject("banknosource", "nosource_data")); /* 待征收入表 */
			lTable.setId("mainTable");
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			// 缴款书列表
			mTable = new FListPanel();
			mTable.create(ConfigUtil.getStrViewObject("banknosource", "collect_id")); /* 银行缴款书表 */
			mTable.setId("mainTable1");
			panelOutTable = (FPanel) panel.getSubControl("mTable1");
			panelOutTable.add(mTable);
			// 缴款书详细列表
			lTable1 = new FListPanel();
			lTable1.create(ConfigUtil.getStrViewObject("banknosource", "collectinfo_id")); /* 银行缴款书详细表 */
			lTable1.setId("mainTable2");
			panelOutTable = (FPanel) panel.getSubControl("lTable1");
			panelOutTable.add(lTable1);

			// 待查收入明细列表
			dTable1 = new FListPanel();
			dTable1.create(ConfigUtil.getStrViewObject("banknosource", "nosource_data")); /* 银行待征收入表 */
			dTable1.setId("listTable1");
			panelOutTable = (FPanel) panel.getSubControl("dTable1");
			panelOutTable.add(dTable1);
			// 状态
			isPrint = (FComboBox) panel.getSubControl("cmbxstatus");
			isPrint.setVisible(false);
			// 查询条件
			Control ctl1 = qTable.getSubControl("bgndate");
			Control ctl2 = qTable.getSubControl("enddate");
			// The date range is bound only when both controls exist and are FTimeChooser
			// instances; otherwise refreshDb sends no bgndate or enddate. Both start at the
			// current time.
			if (ctl1 != null && ctl1.getClass().getName()
					.equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")) {
				if (ctl2 != null && ctl2.getClass().getName()
						.equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")) {
					time_BgnDate = (FTimeChooser) ctl1;
					time_EndDate = (FTimeChooser) ctl2;
					time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
					time_EndDate.setValue(DateTimeUtils.getNowStrTime());
				}
			}

			ctl1 = qTable.getSubControl("payer");
			if (ctl1 != null && ctl1.getClass().getName()
					.equalsIgnoreCase("com.milatec.pf.control.FTextField")) {
				payer = (FTextField) ctl1;
			}

			// The first load runs before the list listeners are attached and before the toolbar
			// exists. This call also raises iTimes to 2, which enables jump.
			refreshDb();
			lTable.addMouseListener(new RefMouseAdapter(this));
			mTable.addMouseListener(new RefMouseAdapter(this));
			isPrint.addValueChangeListener(new RefValueChange(this));

			add(panel);

			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			// Tab 0 is selected at startup, so the add, modify and delete buttons are shown and
			// confirm is hidden, the same as a click on tab 0.
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CONFIRM, false);
			setVisible(true);

		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * Runs the query for the selected tab and returns the total row count it gives the roller. The
	 * total is taken from the countnum field of the first returned row. For example, a first row
	 * holding countnum "37" returns 37 and sets 37 total rows, while the list shows only the rows
	 * returned for this page. An empty or null result clears the table and returns 0. Exceptions
	 * are printed, and the method then returns whatever count was already set.
	 */
	public int refreshDb() {
		iTimes++;
		XMLData xmlWhere = new XMLData();
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		xmlWhere.put("pageRows", String.valueOf(iPageRows));
		// isPrint is always sent, even on tab 0 where the combo is hidden.
		xmlWhere.put("isPrint", isPrint.getValue().toString());
		int iCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			if (time_BgnDate != null && time_EndDate != null) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}

			if (payer != null) {
				xmlWhere.put("payer", payer.getValue().toString());
			}
			List lstData = null;
			List lstData1 = null;
			// Only the selected tab's service method is called, so the other list stays null and
			// is not used.
			if (tabbedpane.getSelectedIndex() == 0) {
				lstData = nosourcemanage.getNosourceList(xmlWhere);
			} else if (tabbedpane.getSelectedIndex() == 1) {
				lstData1 = nosourcemanage.getCollectionList(xmlWhere);
			}

			if (tabbedpane.getSelectedIndex() == 0) {
				if (lstData != null && lstData.size() >= 1) {
					XMLData xmlTmp = (XMLData) lstData.get(0);
					iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				} else {
					lTable.removeData();
					iCount = 0;
				}
				lTable.setData(lstData);
				fprRoller.setTotalRows(iCount);
			} else if (tabbedpane.getSelectedIndex() == 1) {
				// Before a new slip list is shown, both detail tables are cleared so they don't
				// show rows for a slip that is no longer listed.
				lTable1.removeData();
				dTable1.removeData();
				if (lstData1 != null && lstData1.size() >= 1) {
					XMLData xmlTmp = (XMLData) lstData1.get(0);
					iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				} else {
					mTable.removeData();
					iCount = 0;
				}
				mTable.setData(lstData1);
				fprRoller.setTotalRows(iCount);
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			// 设置指针为正常
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}

	/**
	 * Maps a button function code to the toolbar button ID for this module through the service. It
	 * logs and does nothing if the ID or the button can't be found, so the other buttons can still
	 * be toggled.
	 */
	public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn, String sBtnCode, boolean isShow) {
		/* 根据按钮功能码和模块ID,取得按钮的ID */
		String buttonId = nosourcemanage.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
		if (buttonId == null) {
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}
		/* 从工具条中取得按钮 */
		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
		if (setButton == null) {
			System.out.println("=========================取得按钮失败==========================");
			return;
		}
		setButton.setVisible(isShow);
	}

	/**
	 * Handles clicks on the tab pane, the slip table and the search button. The source's ID is
	 * read by reflection through getId, and a source without that method is logged and ignored.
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

		if (id.equalsIgnoreCase("tabbedpane")) {
			// Any click on the tab pane, even on the tab already selected, resets to page 1,
			// updates the buttons and reloads.
			iPageIndex = 1;
			switch (tabbedpane.getSelectedIndex()) {
			case 0:
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CONFIRM, false);
				isPrint.setVisible(false);
				refreshDb();
				break;
			case 1:
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CONFIRM, true);
				// On the slip tab the combo is given a "0" and a "1" entry and reset to "0".
				// Because this happens before refreshDb, the first slip query always uses isPrint
				// "0".
				isPrint.setRefModel("0#未勾兑+1#已勾兑+");
				isPrint.setValue("0");
				isPrint.setVisible(true);
				refreshDb();
				break;
			}
		} else if (id.equalsIgnoreCase("mainTable1")) {

			// A single left click loads the selected slip's details, and any exception is shown in
			// a message box.
			if (e.getButton() == e.BUTTON1 && e.getClickCount() == 1) {
				try {
					showDetail();
				} catch (Exception e1) {
					(new MessageBox(e1.getMessage(), 2, 1)).show();
				}
			} else if (e.getButton() == e.BUTTON1 && e.getClickCount() == 2 && mTable.getCurrentRow() != null) {
			}
		} else if (id.equalsIgnoreCase("btn_search")) {
			refreshDb();
		}
	}

	/**
	 * Fills the two detail tables for the current slip row: lTable1 from getDetailList using
	 * chr_id, and dTable1 from getDealNosourceList using nosource_id. If no row is current, both
	 * tables are set with null. Nothing happens unless the slip tab is selected.
	 */
	private void showDetail() {
		// 设置指针为等待
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			List mlstData = null;
			List dlstData = null;
			if (tabbedpane.getSelectedIndex() == 1) {

				if (mTable.getCurrentRow() != null) {
					String chr_id = mTable.getCurrentRow().get("chr_id").toString();
					String nosource_id = mTable.getCurrentRow().get("nosource_id").toString();
					mlstData = nosourcemanage.getDealNosourceList(nosource_id);
					dlstData = nosourcemanage.getDetailList(chr_id);
				}
				lTable1.setData(dlstData);
				dTable1.setData(mlstData);

			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			// 设置指针为正常
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Callback from the page roller. It stores the requested page and returns the row count from
	 * refreshDb, or -1 when refreshDb has not yet run. The pageRows argument is not used, because
	 * the size read in initize stays in use.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			this.iPageIndex = pageIndex;
			if (this.iTimes > 1) {
				rtn = refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Deletes one pending-income record by chr_id after confirmation, then reloads the current
	 * page. The delete only runs when the dialog result is 1, and service errors are shown in a
	 * message box, not rethrown.
	 */
	public void Del(String chr_id) throws Exception {
		MessageBox msg = new MessageBox("确定删除此待查收入数据？", 2, 3);
		msg.setVisible(true);
		if (msg.result == 1) {
			try {
				nosourcemanage.del(chr_id);
				new MessageBox("数据删除成功!", 2, 1).show();
				refreshDb();
			} catch (Exception e1) {
				e1.printStackTrace();
				(new MessageBox(e1.getMessage(), 2, 1)).show();
			}
		}
	}

	/**
	 * Marks the given slips as matched. When the socket bean's mode is "1", the host is first
	 * contacted with only the first ID, and its reply must pass every check below before
	 * setCollectionFlag receives the whole list. In any other mode the flag is set directly. An
	 * empty list fails at get(0), and that error is shown in a message box.
	 */
	public void Confirm(List lstIds) throws Exception {
		MessageBox msg = new MessageBox("确定勾兑选中的缴款书？", 2, 3);
		msg.setVisible(true);
		if (msg.result == 1) {
			try {
				String tab_chr_id = (String) lstIds.get(0);
				IBS_SocketInterface beanSocket = null;
				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
				beanSocket = (IBS_SocketInterface) beanfactory.getBean("UnTax.SocketInterface_Service");
				if (beanSocket.getsocketMode().equals("1")) {
					String sResult = beanSocket.confNoSourceCollect(tab_chr_id);

					if (beanSocket.getsocketDebug().equals("1")) {
						lbl_socketinfo.setText(sResult);
					}
					// Drops any text after the last delimiter. For example, "0000|202002|a|b|ok|x"
					// becomes "0000|202002|a|b|ok|", and trade_id is "0000".
					if (!sResult.endsWith("|"))
						sResult = sResult.substring(0, sResult.lastIndexOf("|") + 1);
					String trade_id = sResult.substring(0, sResult.indexOf("|"));
					Map map = new HashMap();
					sResult = Util.replace(sResult, "||", "|null|"); // 对连续两个分割符替换处理，否则解析返回数据错误
					sResult = Util.replace(sResult, "||", "|null|");
					// StringTokenizer skips empty tokens, so each empty field must already be
					// replaced with the null placeholder, or later fields would move to lower
					// indices. Placeholders and empty quote pairs are then stored as empty
					// strings, keyed by position.
					StringTokenizer sParam = new StringTokenizer(sResult, "|");
					int length = sParam.countTokens();
					for (int i = 0; i < length; i++) {
						String elem = sParam.nextToken();
						if (elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''"))
							elem = "";
						map.put(String.valueOf(i), elem);
					}
					// A valid reply has exactly five fields: index 0 is the trade code, 1 is the
					// transaction type, and 4 is the message.
					if (map.size() != 5)
						throw new Exception("银行主机返回信息字段值不对，请检查！");
					// Trade code "0001" with the expected type passes on the host's own message
					// from field 4.
					if (trade_id.equals("0001") && map.get(String.valueOf(1)).toString().equals("202002")) {
						throw new Exception(map.get(String.valueOf(4)).toString() + "请检查！");
					}
					if (!(map.get(String.valueOf(1)).toString().equals("202002"))) {
						throw new Exception("银行主机返回交易类型错误，请检查！");
					}

					// Only trade code "0000" together with a field 4 of "ok" (in any case) counts
					// as success.
					if (!trade_id.equals("0000") || !map.get(String.valueOf(4)).toString().equalsIgnoreCase("ok"))
						throw new Exception("银行主机返回异常信息，请检查！");

				}
				nosourcemanage.setCollectionFlag(lstIds);
				new MessageBox("缴款书数据勾兑成功!", 2, 1).show();
				refreshDb();
			} catch (Exception e1) {
				e1.printStackTrace();
				(new MessageBox(e1.getMessage(), 2, 1)).show();
			}
		}
	}

	/**
	 * Sends the nosource_id of each checked row in lTable to the bank interface service in one
	 * call, then reloads. If no row is checked, it only shows a prompt.
	 */
	public void doSend() {
		if (this.lTable.getSelectedDataByCheckBox().size() > 0) {
			MessageBox msg = new MessageBox("确定发送所选业务数据？", 2, 3);
			msg.setVisible(true);
			// The bank interface bean is fetched before the dialog result is checked, so it is
			// fetched even when the user declines.
			BeanFactory beanFac = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
			IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");
			if (msg.result == 1) {
				try {
					List lstSelect = this.lTable.getSelectedDataByCheckBox();
					List lstIds = new ArrayList();
					for (int i = 0; i < lstSelect.size(); i++) {
						lstIds.add(((XMLData) lstSelect.get(i)).get("nosource_id").toString());
					}
					beanBank.BankSendToUntax_Single("820203", lstIds);
					new MessageBox("数据发送成功！", 3, 1).show();
					this.refreshDb();
				} catch (Exception e) {
					e.printStackTrace();
					(new MessageBox(e.getMessage(), 1, 1)).show();
				}
			}
		} else {
			MessageBox msg = new MessageBox("请选择所要发送的数据！", 2, 1);
			msg.setVisible(true);
		}
	}

	/**
	 * Runs when the isPrint combo changes. It reloads from page 1 and then sets the buttons. On
	 * tab 0, value "0" restores add, modify and delete; on tab 1, only value "0" shows confirm.
	 * Any other value hides all four.
	 */
	public void valueChanged(ValueChangeEvent e) {
		iPageIndex = 1;
		this.refreshDb();
		switch (tabbedpane.getSelectedIndex()) {
		case 0:
			if (isPrint.getValue().equals("0")) {

				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CONFIRM, false);
			} else {
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CONFIRM, false);
			}
			break;
		case 1:
			if (isPrint.getValue().equals("0")) {
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CONFIRM, true);
			} else {
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CONFIRM, false);
			}
			break;
		}
	}

	/**
	 * Asks the host for pending-income data for the begin date only, using the socket bean, then
	 * reloads the list. The raw reply is shown in the socket label only when debug is "1". It
	 * needs time_BgnDate to have been bound in initize.
	 */
	public void getData() throws Exception {
		String date = time_BgnDate.getValue().toString();
		MessageBox msg = new MessageBox("确定从银行主机获取'" + date + "'的待查收入数据？", 2, 3);
		msg.setVisible(true);
		if (msg.result == 1) {
			try {
				IBS_SocketInterface beanSocket = null;
				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
				beanSocket = (IBS_SocketInterface) beanfactory.getBean("UnTax.SocketInterface_Service");
				String sResult = beanSocket.reqNoSourceList(date);
				if (beanSocket.getsocketDebug().equals("1")) {
					lbl_socketinfo.setText(sResult);
				}
				new MessageBox("获取待查收入数据成功!", 2, 1).show();
				refreshDb();
			} catch (Exception e1) {
				e1.printStackTrace();
				(new MessageBox(e1.getMessage(), 2, 1)).show();
			}
		}
	}
}
