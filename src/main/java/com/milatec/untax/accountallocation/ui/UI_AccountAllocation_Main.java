/*
 * A list screen built from an XML layout, backed by an IBS_AccountAllocation service loaded from a
 * Spring bean factory. It pages records into a main list using the query panel's values, a status
 * combo and a print-flag combo. The FPageRoller calls jump through Rollable, and jump stores the
 * page. setTableData reads that page again whenever a search, tab click, combo change or confirmed
 * action (delete, confirm, send, back, undo, print) needs the list refreshed. initize must finish
 * before any other method, because it assigns the service, the controls and the page size that the
 * rest read.
 */
package com.milatec.untax.accountallocation.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTabbedPane;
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
import com.milatec.untax.accountallocation.ibs.IBS_AccountAllocation;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.UnTaxPrint;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * Implementing Rollable lets the page roller call jump when the user changes page.
 */
public class UI_AccountAllocation_Main extends UI_CollectionFrame implements
		Rollable {

	private static final long serialVersionUID = 1L;

	public FQueryPanel qTable; // 查询面板

	public FListPanel lTable; // 主列表

	public FListPanel mTable;

	public FListPanel lTable1;

	public FListPanel dTable1;

	public FTimeChooser time_BgnDate; // 起始时间

	public FTimeChooser time_EndDate; // 终结时间

	public FComboBox print_flag;

	public IBS_AccountAllocation accountallocation; // 业务逻辑服务

	/**
	 * Incremented at the start of each setTableData call.
	 */
	public int iTimes = 1;

	/**
	 * Last page requested through jump; every refresh after an action reloads this same page.
	 */
	public int iPageIndex = 1;

	public FPageRoller fprRoller;

	/**
	 * The default of 10 is replaced in initize by the roller's own page size.
	 */
	public int iPageRows = 10; // 分页时，每页行数

	private FTabbedPane tabbedpane;

	public FListPanel fTable;

	public FComboBox cmbxstatus;

	/**
	 * Stays "0" unless a non-empty "type" parameter is passed; with "0" the print-flag combo is
	 * hidden.
	 */
	public String type = "0";

	/**
	 * Builds everything in order: layout, service, parameter, tabs, query panel, list, combos,
	 * dates, listeners, roller, then shows the frame. Any exception stops setup at that point and
	 * is only shown in a message box, so later fields can stay null.
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/accountallocation/xml/AccountAllocation_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			// 加载业务逻辑类
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/accountallocation/conf/AccountAllocation_Conf.xml");
			// The service bean is looked up by id in the configuration XML; every data call below
			// goes through it.
			accountallocation = (IBS_AccountAllocation) beanfactory
					.getBean("UnTax.AccountAllocation_Service");

			/**
			 * 读取调用时传入的参数type
			 */
			if (!(getParameter("type") == null)
					&& !getParameter("type").equals("")) {
				type = getParameter("type").toString();
			}

			// 标签页添加监听器
			tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane");
			// RefMouseAdapter forwards clicks to mouseClicked, which reloads data when the source
			// id is "tabbedpane".
			tabbedpane.addMouseListener(new RefMouseAdapter(this));
			tabbedpane.setSelectedIndex(0);

			// 列表页TABLE
			qTable = new FQueryPanel(); // 查询条件
			qTable.create(ConfigUtil.getStrViewObject("accountallocation",
					"search_id"));
			// 把查询面板放入容器
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");

			panelOutTable.add(qTable);

			lTable = new FListPanel(); // 主列表
			lTable.create(ConfigUtil.getStrViewObject("accountallocation",
					"allocation_data"));
			// mouseClicked identifies click sources by the id returned from their getId method.
			lTable.setId("mainTable"); // 将列表加入主界面
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			// 绑定状态下拉框
			cmbxstatus = (FComboBox) panel.getSubControl("cmbxstatus");
			// 绑定是否打印FCombobox
			print_flag = (FComboBox) panel.getSubControl("print_flag");
			// type为0时把是否打印隐藏起来
			if (type.equals("0")) {
				print_flag.setVisible(false);
			}
			Control ctl1 = qTable.getSubControl("bgndate");
			Control ctl2 = qTable.getSubControl("enddate");
			// Dates are bound only when both sub-controls exist and their class name is exactly
			// FTimeChooser, compared case-insensitively; otherwise time_BgnDate and time_EndDate
			// stay null. Both start at the current time.
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")
					&& ctl2 != null
					&& ctl2.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")) {
				time_BgnDate = (FTimeChooser) ctl1;
				time_EndDate = (FTimeChooser) ctl2;
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());

			}

			// 绑定付款方
			ctl1 = qTable.getSubControl("payer");
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTextField")) {

			}
			// 初始化状态下拉数据
			List statusModule = findModuleStatus();
			// status_name skips the first status, so it is one shorter. An empty status list gives
			// size -1 and throws NegativeArraySizeException, caught by the outer handler. With
			// three statuses, all_status holds three codes and status_name two "title: " entries.
			String[] all_status = new String[statusModule.size()];
			String[] status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();
				if (i > 0) {
					status_name[i - 1] = ((XMLData) statusModule.get(i))
							.get("display_title").toString()
							+ ": ";
				}
			}

			setStatusCbx(cmbxstatus);
			// The combo starts on the first status code returned.
			cmbxstatus.setValue(all_status[0]);
			cmbxstatus.addValueChangeListener(new RefValueChange(this));
			// 增加监听事件
			lTable.addMouseListener(new RefMouseAdapter(this));
			print_flag.addValueChangeListener(new RefValueChange(this));

			// The roller's page size overrides iPageRows, and setRollable(this) links its page
			// changes to jump.
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);

			add(panel);
			createToolBar();

			setSize(Toolkit.getDefaultToolkit().getScreenSize());

			setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			new MessageBox(err.toString(), 2, 1).show();
		}
	}

	/**
	 * Builds the query from the query panel's data plus page, rows, print flag, module id and
	 * status, then fills the main list and the roller total. The return value is the total row
	 * count, or 0 on failure. For pageIndex 2 and pageRows 10 the query carries "2" and "10" as
	 * strings. The wait cursor is reset in finally, even after an error.
	 */
	public int setTableData(int pageIndex, int pageRows) {
		iTimes++;

		int iCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			XMLData xmlQuery = (XMLData) qTable.getData();
			xmlQuery.put("pageIndex", String.valueOf(pageIndex));
			xmlQuery.put("pageRows", String.valueOf(pageRows));
			// 是否打印
			xmlQuery.put("print_flag", print_flag.getValue().toString());
			xmlQuery.put("module_id", this.getModuleID());
			// 传递状态值
			xmlQuery.put("status", cmbxstatus.getValue());
			List lstData = null;
			// Only tab 0 queries; on any other tab the list and roller are left as they were and 0
			// is returned.
			if (tabbedpane.getSelectedIndex() == 0) {
				lstData = this.accountallocation.getAccountAllocationList(xmlQuery); // 主表
			}

			if (tabbedpane.getSelectedIndex() == 0) {
				if (lstData != null && lstData.size() >= 1) {
					XMLData xmlTmp = (XMLData) lstData.get(0);
					// The total across all pages is read from "countnum" of the first row only. A
					// non-numeric value throws before the list is set, leaving the count at 0.
					iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				} else {
					// No rows clears the list and sets the roller total to 0.
					lTable.removeData();
					iCount = 0;
				}
				lTable.setData(lstData);
				fprRoller.setTotalRows(iCount);
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.toString(), 2, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.toString(), 2, 1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return iCount;
	}

	/*
	 * 设置按钮是否可见
	 */
	public boolean setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,
			String sBtnCode, boolean isShow) {

		// Maps the button code to a toolbar id through the service. It returns false when either
		// the id or the button is not found, and true once visibility is set.
		String buttonId = this.accountallocation.getButtonIDByCodeAndMID(
				sBtnCode, sModuleID);

		if (buttonId == null) {
			System.out
					.println("=========================取得按钮的ID失败======================");
			return false;
		}

		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);

		if (setButton == null) {
			System.out
					.println("=========================取得按钮失败==========================");
			return false;
		}

		setButton.setVisible(isShow);

		return true;
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// Sources are different control types, so getId is called reflectively; null stands
			// for an empty parameter list.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			// A source without getId is logged and the click is ignored.
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("tabbedpane")) {

			switch (tabbedpane.getSelectedIndex()) {
			case 0:
				// Only the first tab reloads on a tab click.
				setTableData(iPageIndex, iPageRows);
				break;
			}

		} else if (id.equalsIgnoreCase("mainTable1")) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {

			} else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
					&& mTable.getCurrentRow() != null) {

			}
		} else if (id.equalsIgnoreCase("btn_search")) {
			// A search reruns the query on the stored page and row count.
			setTableData(iPageIndex, iPageRows);
		}
	}

	/**
	 * Stores the page before loading, so later refreshes stay on it. Exceptions are printed and 0
	 * is returned to the roller.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = 0;
		try {
			this.iPageIndex = pageIndex;
			this.iPageRows = pageRows;
			rtn = setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * 删除数据，如果该数据已经审核了不能删除
	 * 
	 * @param ModuleID
	 * @param chr_id
	 * @throws Exception
	 */
	public void Del(String ModuleID, String chr_id) throws Exception {
		// The first row from getConfirmFromChrid decides: "isend" equal to "1" blocks deletion. An
		// empty list or a missing value throws out of Del to the caller.
		XMLData getIsSend = (XMLData) this.accountallocation
				.getConfirmFromChrid(chr_id).get(0);
		if (getIsSend.get("isend").equals("1")) {
			MessageBox msg = new MessageBox("这条数据已经审核，不能删除!",
					2, 1);
			msg.show();
		} else {
			MessageBox msg = new MessageBox("确定删除此专户调拨数据？",
					2, 3);
			msg.setVisible(true);
			// Only a result of 1 goes ahead; after a successful delete the current page is
			// reloaded.
			if (msg.result == 1) {
				try {
					this.accountallocation.del(ModuleID, chr_id);
					new MessageBox("数据删除成功!", 2, 1)
							.show();
					setTableData(iPageIndex, iPageRows);
				} catch (Exception e1) {
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}
	}

	/**
	 * Sends the ids to setConfirmFlag only after confirmation, then reloads the current page;
	 * service errors are shown, not rethrown.
	 */
	public void Confirm(String ModuleID, List lstIds) throws Exception {
		MessageBox msg = new MessageBox("确定要审核所选择的专户调拨数据？",
				2, 3);
		msg.setVisible(true);
		if (msg.result == 1) {
			try {
				this.accountallocation.setConfirmFlag(ModuleID, lstIds);
				new MessageBox("专户调拨数据审核成功!", 2, 1)
						.show();
				setTableData(iPageIndex, iPageRows);
			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
		}
	}

	/**
	 * Reloads first. On tab 0, status "002" with print flag "1" hides the BUTTON_EREASE button,
	 * and any other combination shows it. If hiding fails, the print flag is set back to "0".
	 */
	public void valueChanged(ValueChangeEvent e) {
		setTableData(iPageIndex, iPageRows);
		switch (tabbedpane.getSelectedIndex()) {
		case 0:
			if (cmbxstatus.getValue().equals("002")
					&& print_flag.getValue().equals("1")) {
				if (!setButtonVisable(this.getModuleID(), getToolbarPanel(),
						BUTTON_EREASE, false)) {
					print_flag.setValue("0");
				}
			} else {
				setButtonVisable(this.getModuleID(), getToolbarPanel(),
						BUTTON_EREASE, true);
			}
			break;
		case 1:
			break;
		}
	}

	/**
	 * Button code passed to getButtonIDByCodeAndMID to find the toolbar button this screen hides
	 * and shows.
	 */
	private final static String BUTTON_EREASE = "400003206010";

	/**
	 * 打印解析 选择的数据打印拨款单据
	 * 
	 * @throws Exception
	 */
	public void printOrderData(List data, String report_id) throws Exception {
		// Joins each row's chr_id with commas, so rows A, B, C give "A,B,C", and passes the result
		// as "chrid" to PrintData. The service's Print then receives the same rows, and the list
		// is refreshed. An exception from PrintData skips the service call.
		try {
			// 开始打印
			StringBuffer stringbuffer = new StringBuffer();
			Map mpdata = null;
			for (int i = 0; i < data.size(); i++) {
				mpdata = (Map) data.get(i);
				if (i == data.size() - 1) {
					stringbuffer.append(mpdata.get("chr_id").toString());
				} else {
					stringbuffer.append(mpdata.get("chr_id").toString()).append(
							",");
				}
			}
			Map map = new HashMap();
			map.put("chrid", stringbuffer.toString());
			this.PrintData(report_id, map);
			this.accountallocation.Print(data);
			new MessageBox("选择的拨款单据已送到后台打印！", 3,
					1).show();
			setTableData(iPageIndex, iPageRows);
		} catch (Exception e1) {
			e1.printStackTrace();
			new MessageBox(e1.getMessage(), 2, 1).show();
		}

	}

	// 获取报表格式，进行打印
	@Override
	public void PrintData(String report_id, Map map) throws Exception {
		// 检查指定的报表是否存在
		// 存在则打印,否则不能进行打印

		if (report_id != null && !report_id.equals("")) {
			// A null or empty report id, or one the check reports missing, throws an Exception
			// whose message callers such as printOrderData display.
			if (!beanCollection.CheckReportExists(report_id)) {
				throw new Exception("设置的打印样式未加载，请加载打印样式后再进行打印！");
			} else {
				UnTaxPrint.print(report_id, map);
			}
		} else {
			throw new Exception("没有设置打印样式，请设置好打印样式后再进行打印！");
		}
	}

	/**
	 * Same confirm-call-refresh pattern as Confirm, calling the service's doConfirm.
	 */
	public void DoConfirm(String getModuleID, List lstIds) throws Exception {
		MessageBox msg = new MessageBox("确定送审所选的专户调拨数据？",
				2, 3);
		msg.setVisible(true);
		if (msg.result == 1) {
			try {
				this.accountallocation.doConfirm(getModuleID, lstIds);
				new MessageBox("专户调拨数据送审成功!", 2, 1)
						.show();
				setTableData(iPageIndex, iPageRows);
			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
		}
	}

	// 退回
	public void doBack(String getModuleID, List lstIds) throws Exception {
		// Same pattern, calling the service's doBack for the given ids.
		MessageBox msg = new MessageBox("确定退回所选的专户调拨数据？",
				2, 3);
		msg.setVisible(true);
		if (msg.result == 1) {
			try {
				this.accountallocation.doBack(getModuleID, lstIds);
				new MessageBox("专户调拨数据退回成功!", 2, 1)
						.show();
				setTableData(iPageIndex, iPageRows);
			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
		}
	}

	// 撤销
	public void doUnAudit(String getModuleID, List lstIds) throws Exception {
		// Same pattern, calling the service's doUnAudit; errors are shown in a message box and not
		// rethrown.
		MessageBox msg = new MessageBox("确定撤销所选的专户调拨数据？",
				2, 3);
		msg.setVisible(true);
		if (msg.result == 1) {
			try {
				this.accountallocation.doUnAudit(getModuleID, lstIds);
				new MessageBox("专户调拨数据撤销成功!", 2, 1)
						.show();
				setTableData(iPageIndex, iPageRows);
			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
		}
	}

}
