/*
 * Builds a screen that lists collection records page by page, fills two detail lists from the
 * selected record, and prints a notice for a checked record. initize reads the launch parameters
 * and builds controls from an XML layout. It then gets the service bean from a Spring bean factory
 * and wires the page roller, status combo and mouse listeners to this frame before running the
 * first query. refreshDb builds one query from the query panel, the date and bill-number fields,
 * the page position, the status, the receive type and the flow status; it fills the main list and
 * the roller total and clears both detail lists. jump queries only after that first refresh. A
 * single click on a main row loads its details, and Print checks an entered notice number and the
 * detail bill ranges before sending the print.
 */
package com.milatec.untax.unitmakenotice.ui;

import com.milatec.pf.control.Control;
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
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNoticeTotal;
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

public class UI_UnitMakeNoticeTotal_Main extends UI_CollectionFrame implements
		Rollable {

	private static final long serialVersionUID = -2319706623606307719L;

	/**
	 * Set from the receiveType parameter in initize and sent as receivetype with every query. Only
	 * 1, 2 and 3 get a display name; any other value shows a message, but setup goes on.
	 */
	public String ReceiveType;

	public String ReceiveTypeName;

	private FQueryPanel qTable;

	public FListPanel lTable; // 汇缴信息

	private FListPanel dTable; // 汇缴明细

	private FListPanel bTable; // 明细缴款分配票据明细

	private FTimeChooser time_BgnDate;

	private FTimeChooser time_EndDate;

	private FTextField txt_BgnBillNo;

	private FTextField txt_EndBillNo;

	private IBS_UnitMakeNoticeTotal beanUnitMakeNoticeTotal;

	public FComboBox cbxStatus;

	/**
	 * Starts at 1 and refreshDb raises it before querying, so jump sees a value above 1 only after
	 * the first refresh has run.
	 */
	public int iTimes = 1;

	/**
	 * Starts at 0 until the roller calls jump; it is sent as pageIndex.
	 */
	public int iPageIndex; // 当前页码

	public FPageRoller fprRoller; // 滚动控件句柄

	/**
	 * Replaced by the roller's own page size in initize and by each jump, so the value 2 is used
	 * only if neither has run.
	 */
	public int iPageRows = 2; // 每页记录数

	private FLabel lblTask;

	/**
	 * Layout passed to every edit window opened from mouseClicked, always in browse mode.
	 */
	private String XMLEditPath = "com/milatec/untax/unitmakenotice/xml/UnitMakeNoticeTotal_Edit.xml";

	/**
	 * Stays empty unless a non-empty flowstatus parameter is given; it is sent unchanged with
	 * every query.
	 */
	private String flowstatus = "";

	/**
	 * 初始化方法
	 */
	public void initize() {
		try {
			// 当前流程状态
			if (this.getParameter("flowstatus") != null
					&& !this.getParameter("flowstatus").equals(""))
				flowstatus = this.getParameter("flowstatus").toString();

			// 界面控件
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/unitmakenotice/xml/UnitMakeNoticeTotal_Main.xml");

			// The panel is built before the login-mode check, so in any mode other than 0 the
			// method returns with no bean, no listeners and nothing added to the frame.
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			// 非在线登录模式，退出本程序
			if (Global.loginmode != 0)
				return;

			// Spring所在路径
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNoticeTotal_conf.xml");
			// 获取指定BS实例
			beanUnitMakeNoticeTotal = (IBS_UnitMakeNoticeTotal) beanfactory
					.getBean("UnTax.UnitMakeNoticeTotal_Service");

			// Without this parameter ReceiveType stays null and no display name is set.
			if (this.getParameter("receiveType") != null) {
				ReceiveType = this.getParameter("receiveType").toString();

				if (ReceiveType.equals("2") || ReceiveType.equals("3")) {
					ReceiveTypeName = (ReceiveType.equals("2") ? "集中汇缴"
							: "汇缴明细");
				} else if (ReceiveType.equals("1")) {
					ReceiveTypeName = "集中汇缴转直接解缴";
				} else {
					new MessageBox("没有正确配置功能参数[receiveType]！", 3, 1)
							.show();
				}
			}

			// 滚动控件
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			// Takes the roller's page size before the first query so pageRows matches what the
			// roller shows.
			iPageRows = fprRoller.getPageRows();
			// From here the roller calls jump on this frame; such calls do nothing until refreshDb
			// below has run once.
			fprRoller.setRollable(this);

			// 提示语句
			lblTask = (FLabel) panel.getSubControl("task");
			lblTask.setForeground(new Color(255, 100, 1));
			FPanel panelOutTable;

			// 初始化查询条件
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("unitmakenoticetotal",
					"main_search"));

			panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			// 流程状态
			cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
			// 初始化流程状态下拉框
			setStatusCbx(cbxStatus);
			cbxStatus.addValueChangeListener(new RefValueChange(this));

			// 初始化汇缴信息
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("unitmakenoticetotal",
					"main_top"));
			// These ids are what mouseClicked reads back to tell the three lists apart.
			lTable.setId("mainTable");

			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			// 初始化汇缴明细
			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("unitmakenoticetotal",
					"main_bottom"));
			dTable.setId("listTable");
			panelOutTable = (FPanel) panel.getSubControl("dTable");
			panelOutTable.add(dTable);

			// 初始化明细缴款分配票据
			bTable = new FListPanel();
			bTable.create(ConfigUtil.getStrViewObject("unitmakenoticetotal",
					"main_billtable"));
			bTable.setId("billlistTable");
			panelOutTable = (FPanel) panel.getSubControl("bTable");
			panelOutTable.add(bTable);

			// 时间查询
			Control ctl1 = qTable.getSubControl("bgndate");
			Control ctl2 = qTable.getSubControl("enddate");
			// The exact class-name match means both date fields stay null unless both controls
			// exist and are exactly FTimeChooser; refreshDb then sends no dates.
			if ((ctl1 != null)
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")) {
				if ((ctl2 != null)
						&& ctl2.getClass().getName().equalsIgnoreCase(
								"com.milatec.pf.control.FTimeChooser")) {
					time_BgnDate = (FTimeChooser) ctl1;
					time_EndDate = (FTimeChooser) ctl2;
					// Both ends start at the same value from DateTimeUtils.getNowStrTime().
					time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
					time_EndDate.setValue(DateTimeUtils.getNowStrTime());
				}
			}

			// 开票号码查询
			ctl1 = qTable.getSubControl("bgnbillno");
			ctl2 = qTable.getSubControl("endbillno");
			// Same rule as the dates: both bill-number fields must be present as FTextField, or
			// refreshDb sends no bill numbers.
			if ((ctl1 != null)
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTextField")) {
				if ((ctl2 != null)
						&& ctl2.getClass().getName().equalsIgnoreCase(
								"com.milatec.pf.control.FTextField")) {
					txt_BgnBillNo = (FTextField) ctl1;
					txt_EndBillNo = (FTextField) ctl2;
				}
			}

			// The first query runs before the lists get mouse listeners and before the panel is
			// added; it lifts iTimes to 2, which lets jump query from then on.
			refreshDb();// 刷新汇缴信息列表

			lTable.addMouseListener(new RefMouseAdapter(this));
			dTable.addMouseListener(new RefMouseAdapter(this));
			bTable.addMouseListener(new RefMouseAdapter(this));

			add(panel);

			createToolBar();

			// The frame is sized to the full screen.
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
		} catch (Exception err) {
			// Any failure during setup is printed and shown in a message. The frame may then stay
			// hidden or only partly built.
			System.out.println("err : " + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 查询当前符合条件的记录总数(分页控件集成)
	 * 
	 * @return 记录总数
	 */
	public int refreshDb() {
		// 首次刷新后分页跳转才查询
		iTimes++;

		// Query-panel values are copied first and the page and filter keys are put over them, so a
		// panel key with the same name, such as bgndate, is replaced.
		XMLData xmlQuery = qTable.getData();

		XMLData xmlWhere = new XMLData();
		xmlWhere.putAll(xmlQuery);
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		xmlWhere.put("pageRows", String.valueOf(iPageRows));
		xmlWhere.put("ModuleID", getModuleID());
		// Needs cbxStatus to be set, which initize does before its first call.
		xmlWhere.put("Status", cbxStatus.getValue());
		
		int iCount = 0;

		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			String bgn_sno = "";
			String end_sno = "";

			if ((time_BgnDate != null) && (time_EndDate != null)) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}

			if ((txt_BgnBillNo != null) && (txt_EndBillNo != null)) {
				bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				end_sno = txt_EndBillNo.getValue().toString().trim();
				// The pair is sent when either end is filled; a begin of "100" with an empty end
				// sends both keys, the end as an empty string.
				if (!bgn_sno.equals("") || !end_sno.equals("")) {
					xmlWhere.put("bgnbillno", bgn_sno);
					xmlWhere.put("endbillno", end_sno);
				}
			}
			
			xmlWhere.put("receivetype", ReceiveType);
			xmlWhere.put("flowstatus", flowstatus); 

			List lstData = beanUnitMakeNoticeTotal.getCollectionList(xmlWhere);

			// The paging total comes from countnum in the first returned row, not from the list
			// size; a page of 2 rows whose first row has countnum 37 sets the roller total to 37.
			if (lstData != null && lstData.size() >= 1) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				// A missing or non-numeric countnum throws here and falls to the Exception branch,
				// which clears all results.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			}
			else{
				lTable.removeData();
				iCount=0;
			}
			// The returned list is passed on even when it is null or empty.
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);
			
			// 刷新汇缴明细列表
			dTable.deleteAllRows();

			// 刷新明细缴款分配票据
			bTable.deleteAllRows();
		} catch (BeansException e) {
			 // On failure every list is emptied and the total is set to 0; the method returns
			 // whatever iCount held when the failure came, 0 if the count had not yet been read.
			 System.out.println("err : " + e.toString());
			clearQueryResult();
			new MessageBox(e.getMessage(), 1, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			clearQueryResult();
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			// Restores the cursor on every path.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return iCount;
	}

	/**
	 * Empties the main list and both detail lists and sets the roller total to 0.
	 */
	private void clearQueryResult() {
		lTable.removeData();
		fprRoller.setTotalRows(0);
		dTable.deleteAllRows();
		bTable.deleteAllRows();
	}

	/**
	 * Re-runs the query with the current page index and page size.
	 */
	public void valueChanged(ValueChangeEvent e) {
		refreshDb();
	}

	/**
	 * 列表行选事件
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// The id is fetched by reflection, so any source with a public no-argument getId
			// works; a source without one is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// In the main list, a left click with count 1 loads the details and a left click with
		// count 2 opens the browse window, but only when a row is current.
		if (id.equalsIgnoreCase("mainTable")) {
			if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 1)) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
			// 查看记录
			else if (((e.getButton() == MouseEvent.BUTTON1)) && (e.getClickCount() == 2)) {
				if (lTable.getCurrentRow() != null) {
					new UI_UnitMakeNoticeTotal_Edit(this, XMLEditPath, "browse");
				}
			}
		} else if (id.equalsIgnoreCase("listTable")) {
			if ((e.getButton() == MouseEvent.BUTTON3) && (e.getClickCount() == 1)) {
				if (dTable.getCurrentRow() != null) {
				}
			}
			// 查看记录
			else if (((e.getButton() == MouseEvent.BUTTON1))
					&& (e.getClickCount() == 2)) {
				// Unlike the main list, this opens the browse window without checking for a
				// current row.
				new UI_UnitMakeNoticeTotal_Edit(this, XMLEditPath, "browse");
			}
		} else if (id.equalsIgnoreCase("billlistTable")) {
			if ((e.getButton() == MouseEvent.BUTTON3) && (e.getClickCount() == 1)) {
				if (bTable.getCurrentRow() != null) {
				}
			}
			// 查看记录
			else if (((e.getButton() == MouseEvent.BUTTON1))
					&& (e.getClickCount() == 2)) {
				new UI_UnitMakeNoticeTotal_Edit(this, XMLEditPath, "browse");
			}
		} else if (id.equalsIgnoreCase("btn_search")) {
			refreshDb();
		}
	}

	/**
	 * 查询汇缴明细、明细缴款分配票据
	 */
	private void showDetail() {

		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// With no current row nothing is loaded; otherwise the row's chr_id is the key for
			// both detail queries, and any failure empties both lists.
			if (lTable.getCurrentRow() != null) {
				String main_id = lTable.getCurrentRow().get("chr_id")
						.toString();
				// 汇缴明细
				List lstData = beanUnitMakeNoticeTotal
						.getCollectDetailList(main_id);
				dTable.setData(lstData);
				// 明细缴款分配票据
				List lstBillData = beanUnitMakeNoticeTotal
						.getCollectBillAllotListforShow(main_id);
				bTable.setData(lstBillData);
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			dTable.deleteAllRows();
			bTable.deleteAllRows();
			new MessageBox(e.getMessage(), 1, 1).show();
		} catch (Exception e) {
			 System.out.println("err : " + e.toString());
			dTable.deleteAllRows();
			bTable.deleteAllRows();
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 跳转方法(分页控件集成)
	 * 
	 * @param pageIndex
	 * @param pageRows
	 */
	public int jump(int pageIndex, int pageRows) {
		// Returns -1 when no query runs (before the first refresh or on an exception), otherwise
		// the count from refreshDb.
		int rtn = -1;
		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes > 1) {
				rtn = refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * 打印
	 */
	public void Print() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// Only the first checked row is printed; with none checked this line throws and the
			// catch below shows the message.
			XMLData xmlRow = (XMLData) lTable.getSelectedDataByCheckBox()
					.get(0);
			String billtype_id = xmlRow.get("billtype_id").toString();
			String main_id = xmlRow.get("chr_id").toString();
			String sIEn_id = xmlRow.get("en_id").toString();

			// 获取票据类型信息
			XMLData xmlBillType = super.getBillType_Info(billtype_id);
			// Missing lengths count as 0.
			int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
			int billno_verify_len = Util.ObjToInt(xmlBillType
					.get("verify_length"), 0);

			String bill_no = (String) xmlRow.get("bill_no");

			// 弹出录入通知单号码的对话框
			UI_CollectionPrint diag_Print = new UI_CollectionPrint(
					"请输入通知单号码:", bill_no);
			if ((diag_Print == null) || (diag_Print.getS_Bill_no() == null)) {
				// Nothing is printed when the dialog gives no number.
				return;
			}

			// 校验通知单票号
			bill_no = diag_Print.getS_Bill_no();
			if (!verifyNoticeBillNO(sIEn_id, billtype_id, bill_no,
					billno_len, billno_verify_len)) {
				// Stops when verifyNoticeBillNO rejects the entered number.
				return;
			}

			// 去除校验码的票号
			String s_Flow_bill_no = bill_no.substring(0, billno_len
					- billno_verify_len);

			// 检查汇缴明细的票号区间是否可用
			if (!CheckBillDetailIsUsed(sIEn_id, main_id, billtype_id,
					s_Flow_bill_no))
				return;

			XMLData xmlFlag = new XMLData();
			xmlFlag.put("main_id", main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", bill_no);
			xmlFlag.put("flow_bill_no", s_Flow_bill_no);
			xmlFlag.put("ModuleID", getModuleID());
			xmlFlag.put("en_id", sIEn_id);

			// 汇缴单打印
			beanUnitMakeNoticeTotal.PrintCollect(xmlFlag);

			// 报表打印
			String report_id = (String) xmlBillType.get("report_id");

			super.printCollectData(main_id, bill_no, report_id);

			new MessageBox("选择的缴款书已送到后台打印！", 3, 1).show();

			// 刷新列表
			refreshDb();

		} catch (BeansException e) {
			 System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			 new MessageBox(e.getMessage(), 1, 1)
			 .show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 校验汇缴明细票号区间是否可用且与汇总缴款书票号不重复
	 * 
	 * @param ien_id
	 * @param main_id
	 * @param main_billtype_id
	 * @param main_flowbillno
	 * @return
	 * @throws Exception
	 */
	private boolean CheckBillDetailIsUsed(String ien_id, String main_id,
			String main_billtype_id, String main_flowbillno) throws Exception {
		XMLData xmlTmp = null;
		String s_bgn_no, s_end_no, s_billtype_id;

		IBS_BillPubManage beanBillIO = null;
		// Login mode 0 takes the bill service from a Spring bean factory; any other mode takes the
		// offline bean from the session.
		if (Global.loginmode == 0) {
			// Spring所在路径
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			// 获取指定BS实例
			beanBillIO = (IBS_BillPubManage) beanfactory
					.getBean("UnTax.BillPubManage_Service");
		} else {
			beanBillIO = (IBS_BillPubManage) SessionUtil
					.getOffServerBean("UnTax.Off_BillPubManage_Service");
		}

		List lstBillAllot = beanUnitMakeNoticeTotal
				.getCollectBillAllotList(main_id);
		// Allocation rows are checked in order and the first failure stops the check, naming the
		// row by a 1-based number.
		for (int i = 0; i < lstBillAllot.size(); i++) {
			xmlTmp = (XMLData) lstBillAllot.get(i);
			s_billtype_id = (String) xmlTmp.get("billtype_id");
			s_bgn_no = (String) xmlTmp.get("bg_bill_no");
			s_end_no = (String) xmlTmp.get("en_bill_no");
			if (!beanBillIO.checkBillAreaCanUsed(s_billtype_id, ien_id,Global
					.getUserId(), s_bgn_no, s_end_no)) {
				new MessageBox("明细汇缴票据第" + String.valueOf(i + 1)
						+ "行票号区间不可用，请检查！", 3, 1)
						.show();
				return false;
			}
			// Only rows of the notice's own bill type are compared, with both ends inclusive:
			// number 105 against range 100 to 200 gives 5 >= 0 and -95 <= 0, so it is rejected. A
			// non-numeric value throws to the caller.
			if (main_billtype_id.equals(s_billtype_id)) {
				if ((Long.parseLong(main_flowbillno)
						- Long.parseLong(s_bgn_no) >= 0)
						&& (Long.parseLong(main_flowbillno)
								- Long.parseLong(s_end_no) <= 0)) {
					new MessageBox("明细汇缴票据第" + String.valueOf(i + 1)
							+ "行票号区间与汇总缴款书票号重复，请检查！",
							3, 1).show();
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 设置页面提示语句输出
	 * 
	 * @param xmlCondition
	 */
	public void setTask(XMLData xmlCondition) {
		int i;
		// 查询各状态下数量
		List statusModule = findModuleStatus();
		// Needs at least one status row; with none, creating status_name throws before the try.
		// The first row gets no label, so status_name[i] pairs with all_status[i + 1].
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size() - 1];

		for (i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
					.toString();
			if (i > 0)
				status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
						"display_title").toString()
						+ ": ";
		}

		StringBuffer sb = new StringBuffer();
		try {
			// 获取当前界面各流程状态下记录条数
			XMLData data = beanUnitMakeNoticeTotal.getTask(xmlCondition);

			// For statuses X, A and B with counts {A: 3}, the text becomes "A: 3条    B: 0条    "; a
			// status with no count is shown as 0.
			for (i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null)
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				else
					sb.append("0条    ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If getTask fails, the label shows whatever text was built before the failure.
		lblTask.setTitle(sb.toString());
	}

}
