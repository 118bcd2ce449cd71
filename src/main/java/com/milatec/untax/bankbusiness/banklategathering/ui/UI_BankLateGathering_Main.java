/*
 * Builds a paged browse window for bank late-gathering records, with a query panel, a master list,
 * a detail list and toolbar buttons that are shown or hidden by the chosen status and send flag.
 * initize either opens the edit window at once, when the parameter isDirect is "1", or builds the
 * window from XML, gets the service bean from a Spring bean factory and loads the first page.
 * refreshDb puts the query fields together with the paging, status, send-flag and receive-type
 * values into one XMLData and asks the service for the master rows. The first of those rows
 * carries the total count that goes to the page roller. A single click on a master row loads its
 * detail rows, a double click opens the edit window in browse mode, and a change in either combo
 * box runs the query again and resets the buttons.
 */
package com.milatec.untax.bankbusiness.banklategathering.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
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
import com.milatec.untax.bankbusiness.banklategathering.ibs.IBS_BankLateGathering;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Rollable so that the page roller can call jump when the user changes page or page
 * size.
 */
public class UI_BankLateGathering_Main extends UI_CollectionFrame implements
		Rollable {

	private static final long serialVersionUID = -2319706623606307719L;

	/**
	 * Never changed in the shown code, so every query sends receivetype "1".
	 */
	private String ReceiveType = "1";

	private FQueryPanel qTable;

	public FListPanel lTable;

	private FListPanel dTable;

	private FTimeChooser time_BgnDate;

	private FTimeChooser time_EndDate;

	private FTextField txt_BgnBillNo;

	private FTextField txt_EndBillNo;

	private IBS_BankLateGathering beanBankLateGathering;

	public FComboBox cbxStatus;

	public FComboBox isSend;

	/**
	 * Starts at 1 and each refreshDb call adds one, so jump queries only after refreshDb has run
	 * at least once.
	 */
	public int iTimes = 1;

	public int iPageIndex;

	public FPageRoller fprRoller;

	/**
	 * Used only until initize replaces it with the roller's own page size.
	 */
	public int iPageRows = 2; // 默认值

	public FLabel lbl_socketinfo;

	private FLabel lblTask;

	private String XMLEditPath = "com/milatec/untax/bankbusiness/banklategathering/xml/BankLateGathering_Edit.xml";

	private static final String BUTTON_ADD = "400003106002";// 增加

	private static final String BUTTON_MOD = "400003106003";// 修改

	private static final String BUTTON_DEL = "400003106004";// 删除

	private static final String BUTTON_SHISHOU = "400003106006";// 实收确认

	private static final String BUTTON_ERASE = "400003106007";// 实收作废

	private static final String BUTTON_CONFIRM = "400003106008";// 确认

	// 初始化
	public void initize() {
		try {
			// The direct path opens the edit window and builds none of the fields below, so the
			// rest of this class is never used in that case.
			if (getParameter("isDirect") != null
					&& getParameter("isDirect").equals("1")) {
				// 登记
				new UI_BankLateGathering_Edit(this, XMLEditPath, "paytobank");
			} else {
				UIControlFactory factory = new UIControlFactory(
						"com/milatec/untax/bankbusiness/banklategathering/xml/BankLateGathering_Main.xml");

				FPanel panel = (FPanel) factory
						.createControlById("panel_main");
				// 获得 spring 环境
				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/bankbusiness/banklategathering/conf/BankLateGathering_conf.xml");
				// If the bean factory or the bean cannot be found, the exception goes to the catch
				// at the end and the window is left unbuilt.
				beanBankLateGathering = ((IBS_BankLateGathering) beanfactory
						.getBean("UnTax.BankLateGathering_Service"));

				// 获得跳页控件
				fprRoller = ((FPageRoller) panel
						.getSubControl("page_detail"));
				// The page size is read before this frame registers with the roller, so refreshDb
				// sends the roller's size and not the default of 2.
				iPageRows = fprRoller.getPageRows();
				fprRoller.setRollable(this); // 注册跳页事件

				lbl_socketinfo = (FLabel) panel
						.getSubControl("socketinfo");
				lblTask = (FLabel) panel.getSubControl("task");
				lblTask.setForeground(new Color(255, 100, 1));

				/**
				 * 查询条件 "查询名"，".xml"
				 */
				qTable = new FQueryPanel();
				qTable.create(ConfigUtil.getStrViewObject("lateGathering",
						"main_search"));

				// 查询条件ui向外扩展
				FPanel panelOutTable = (FPanel) panel
						.getSubControl("qTable");
				panelOutTable.add(qTable);

				cbxStatus = (FComboBox) panel
						.getSubControl("flowstatus");
				// The codes before each '#' are the values that valueChanged compares, "5" and "3"
				// here and "0" and "1" for isSend.
				cbxStatus.setRefModel("5#实收+3#支票登记+");
				cbxStatus.addValueChangeListener(new RefValueChange(this));

				isSend = (FComboBox) panel
						.getSubControl("issend");
				isSend.setRefModel("0#未确认+1#已确认+");
				isSend.addValueChangeListener(new RefValueChange(this));
				/**
				 * 列表内容 "查询名"，".xml"
				 */
				lTable = new FListPanel();
				lTable.create(ConfigUtil.getStrViewObject("straightdeal",
						"main_top"));
				// mouseClicked routes clicks by this id, so it must stay "mainTable".
				lTable.setId("mainTable");
				// 表格ui向外扩展
				panelOutTable = (FPanel) panel
						.getSubControl("lTable");
				panelOutTable.add(lTable);

				/**
				 * 列表内容 "查询名"，".xml"
				 */
				dTable = new FListPanel();
				dTable.create(ConfigUtil.getStrViewObject("straightdeal",
						"main_bottom"));
				// mouseClicked matches "listTable" for clicks on the detail table.
				dTable.setId("listTable");
				// 表格ui向外扩展
				panelOutTable = (FPanel) panel
						.getSubControl("dTable");
				panelOutTable.add(dTable);

				Control ctl1 = qTable.getSubControl("bgndate");
				Control ctl2 = qTable.getSubControl("enddate");
				// The exact class name is compared, so a subclass or a missing control leaves both
				// date fields null, and refreshDb then sends no date range.
				if (ctl1 != null
						&&
						ctl1.getClass().getName()
								.equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")
						&& ctl2 != null
						&&
						ctl2.getClass().getName()
								.equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")) {
					time_BgnDate = ((FTimeChooser) ctl1);
					time_EndDate = ((FTimeChooser) ctl2);
					// Both ends start at the value that DateTimeUtils.getNowStrTime returns.
					time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
					time_EndDate.setValue(DateTimeUtils.getNowStrTime());
				}

				ctl1 = qTable.getSubControl("bgnbillno");
				ctl2 = qTable.getSubControl("endbillno");
				if (ctl1 != null
						&&
						ctl1.getClass().getName()
								.equalsIgnoreCase("com.milatec.pf.control.FTextField")
						&& ctl2 != null
						&&
						ctl2.getClass().getName()
								.equalsIgnoreCase("com.milatec.pf.control.FTextField")) {
					// If these are not plain FTextField controls, the bill-number range is never
					// sent.
					txt_BgnBillNo = ((FTextField) ctl1);
					txt_EndBillNo = ((FTextField) ctl2);
				}

				// This first load raises iTimes to 2, which lets later jump calls query.
				refreshDb();

				// 启动鼠标事件监听
				lTable.addMouseListener(new RefMouseAdapter(this));
				dTable.addMouseListener(new RefMouseAdapter(this));

				// 把frame ui add到listframe
				add(panel);
				this.createToolBar();
				this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
				this.setVisible(true);

				// The starting buttons match part of the isSend "0" branch in valueChanged, so the
				// window opens in the unconfirmed state.
				this.setButtonVisable(this.getModuleID(), this
						.getToolbarPanel(), BUTTON_ADD, true);
				this.setButtonVisable(this.getModuleID(), this
						.getToolbarPanel(), BUTTON_SHISHOU, false);
				this.setButtonVisable(this.getModuleID(), this
						.getToolbarPanel(), BUTTON_ERASE, false);
				this.setButtonVisable(this.getModuleID(), this
						.getToolbarPanel(), BUTTON_CONFIRM, true);
			}
		} catch (Exception err) {
			// Any setup failure is printed and shown to the user. The window may then be partly built.
			System.out.println("err : " + err.toString());
			new MessageBox(err.getMessage(), 2, 1).show();
		}
	}

	public int refreshDb() {
		int iCount = 0;
		iTimes++;
		// 取查询条件
		XMLData xmlQuery = qTable.getData();
		XMLData xmlWhere = new XMLData();
		// The query panel's fields are copied first, so the paging, status and range keys put
		// after them override any field with the same name.
		xmlWhere.putAll(xmlQuery);
		xmlWhere.put("pageIndex", String.valueOf(this.iPageIndex)); // 当前页数
		xmlWhere.put("pageRows", String.valueOf(this.iPageRows)); // 每页记录数
		xmlWhere.put("ModuleID", getModuleID()); // 业务模块ID
		xmlWhere.put("StatusField", "payflag"); // 状态字段
		xmlWhere.put("StatusValue", cbxStatus.getValue()); // 状态
		xmlWhere.put("StatusIssend", isSend.getValue());
		List lstData = null;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			if (time_BgnDate != null && time_EndDate != null) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}

			if (txt_BgnBillNo != null && txt_EndBillNo != null) {
				String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				String end_sno = txt_EndBillNo.getValue().toString().trim();
				// The range is sent when either end has text. For example, "100" and "" send
				// bgnbillno "100" with an empty endbillno.
				if (!bgn_sno.equals("") || !end_sno.equals("")) {
					xmlWhere.put("bgnbillno", bgn_sno);
					xmlWhere.put("endbillno", end_sno);
				}
			}

			xmlWhere.put("receivetype", this.ReceiveType);

			// The detail rows belong to the old master selection, so they are cleared before every
			// new query.
			dTable.removeData();
			lstData = beanBankLateGathering.getCollectionList(xmlWhere);
			if (lstData != null && lstData.size() >= 1) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				// The total comes from the countnum of the first row only. For example, if
				// countnum is 45 and pageRows is 2, the roller is told 45 rows.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			} else {
				lTable.removeData();
				iCount = 0;
			}
			// 设置列表内容
			lTable.setData(lstData);

			// 设置总行数
			fprRoller.setTotalRows(iCount);

			// The task summary label is filled only when Util.getTaskParm returns "1", and it uses
			// the same conditions as the list.
			if (Util.getTaskParm().equals("1"))
				this.setTask(xmlWhere);
		} catch (BeansException e) {
			// Both catches empty the list and zero the roller so that the page count does not
			// describe stale rows.
			System.out.println("err : " + e.toString());
			iCount = 0;
			lTable.removeData();
			fprRoller.setTotalRows(0);
			new MessageBox(e.getMessage(), 2, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			iCount = 0;
			lTable.removeData();
			fprRoller.setTotalRows(0);
			new MessageBox(e.getMessage(), 2, 1).show();
		} finally {
			// The cursor is restored in finally, so a failed query never leaves the wait cursor
			// on.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}

	/**
	 * 条件变化时发生 不跳页
	 * 
	 * @param e
	 */
	public void valueChanged(ValueChangeEvent e) {

		refreshDb();
		// Confirmed with status 5 shows only the erase button. Confirmed with status 3 shows
		// confirm-receipt and erase. Unconfirmed shows add, modify, delete and confirm. Any other
		// pair leaves the buttons as they were.
		if (isSend.getValue().equals("1")
				&& cbxStatus.getValue().equals("5")) {
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_ADD, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_MOD, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_DEL, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_SHISHOU, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_ERASE, true);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_CONFIRM, false);
		} else if (isSend.getValue().equals("1")
				&& cbxStatus.getValue().equals("3")) {
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_ADD, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_MOD, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_DEL, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_SHISHOU, true);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_ERASE, true);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_CONFIRM, false);
		} else if (isSend.getValue().equals("0")) {
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_ADD, true);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_MOD, true);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_DEL, true);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_SHISHOU, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_ERASE, false);
			this.setButtonVisable(this.getModuleID(), this.getToolbarPanel(),
					BUTTON_CONFIRM, true);
		}

	}

	/**
	 * 鼠标点击事件
	 * 
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";

		try {
			// The source's getId is found by reflection. A source without that method is logged
			// and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);

			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("mainTable")) {
			// Swing delivers a click count of 1 before the count of 2, so a double click loads the
			// details first and then opens the editor.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
				try {
					this.showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {

				// Without a selected master row the editor is not opened.
				if (lTable.getCurrentRow() == null)
					return;
				new UI_BankLateGathering_Edit(this, // 父类
						XMLEditPath, "browse"); // 编辑模式
			}
		} else if (id.equalsIgnoreCase("listTable")) {
			// A right click with no detail row selected returns early.
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
				if (dTable.getCurrentRow() == null)
					return;
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
				// Unlike the master table, no selected row is checked here before the editor
				// opens.
				new UI_BankLateGathering_Edit(this, // 父类
						XMLEditPath, "browse"); // 编辑模式
			}

		} else if (id.equalsIgnoreCase("btn_search")) {
			// 查询按钮事件
			refreshDb();
			return;
		}
	}

	/*
	 * 显示明细信息
	 */
	private void showDetail() {

		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		List lstData = null;
		try {
			if (lTable.getCurrentRow() != null) {
				// The master row's chr_id is the key that the service uses to fetch its detail
				// rows.
				String main_id = lTable.getCurrentRow().get("chr_id")
						.toString();
				lstData = beanBankLateGathering.getDetailList(main_id);
				dTable.setData(lstData);
			}
		} catch (BeansException e) {
			// Errors are only printed, so the detail table keeps whatever it showed before.
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		}
	}

	// 跳页事件
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			this.iPageIndex = pageIndex;
			this.iPageRows = pageRows;
			// Before the first refreshDb this only stores the page values and returns -1.
			if (iTimes > 1)
				rtn = refreshDb();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the total row count from refreshDb, or -1 when no query was run.
		return rtn;
	}

	/**
	 * 按照状态值设置待处理件
	 */
	public void setTask(XMLData xmlCondition) {

		List statusModule = findModuleStatus();

		String[] all_status = new String[statusModule.size()];
		// The first status entry gets no label. status_name[i] pairs with all_status[i + 1], so
		// with three entries only the titles of entries 1 and 2 are shown.
		String[] status_name = new String[statusModule.size() - 1];
		for (int i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
					.toString();
			if (i > 0)
				status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
						"display_title").toString()
						+ ": ";
		}

		StringBuffer sb = new StringBuffer();

		try {
			XMLData data = beanBankLateGathering.getTask(xmlCondition);
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				// A status missing from the service result is shown with 0 records.
				if (data.get(all_status[i + 1]) != null)
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				else
					sb.append("0条    ");
			}
		} catch (Exception e) {
			// On failure the label still gets whatever text was built before the error.
			e.printStackTrace();
		}
		lblTask.setTitle(sb.toString());
	}

	/**
	 * 设置按钮是否可见
	 */
	public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,
			String sBtnCode, boolean isShow) {
		// The toolbar button's id is looked up from its code and module id. If either lookup
		// fails, a message is printed and the button is left unchanged.
		String buttonId = beanBankLateGathering.getButtonIDByCodeAndMID(
				sBtnCode, sModuleID);

		if (buttonId == null) {
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}

		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);

		if (setButton == null) {
			System.out.println("=========================取得按钮失败==========================");
			return;
		}

		// Only visibility changes here; whether the button is enabled is left as it is.
		setButton.setVisible(isShow);
	}

}
