/*
 * Shows a paged list of bill accreditation print records, filtered by a status combo box, above a
 * detail table for the selected record. initize builds the panels from an XML layout and the view
 * definitions, then wires the combo box, the page roller and the list's mouse listener. It ends by
 * running the first refreshDb. refreshDb runs again on every status change and on every
 * page-roller jump. It fetches one page from the service bean, passes the total to the roller and
 * clears the details. A single click on a list row loads that row's detail lines into the lower
 * table.
 */
package com.milatec.untax.billprintmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAccreditPrint;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BillAccreditPrint_Main extends FModulePanel implements Rollable {

	private static String BillAccreditPrint_top;

	private static String BillAccreditPrint_down;

	private static String BillAccreditPrint_qry;

	private FQueryPanel qTable;

	public FListPanel lTable;

	public FListPanel mxTable;

	/**
	 * Query counter starting at 1. refreshDb raises it, so a jump made before the first refreshDb
	 * returns -1 without querying.
	 */
	public int iTimes = 1;

	public int iPageIndex = 0;

	public FPageRoller fprRoller;

	public int iPageRows = 20;

	private FLabel lblTask;

	public String sSeach = "";

	public FComboBox cmbxstatus;

	public int pageRows = 20;

	public String[] all_status;

	public String status;

	public String selecttreesql = "";

	public UI_BillAccreditPrint_Main() {
		super();
	}

	/**
	 * 自定义的初始化方法
	 */
	public void initize() {
		try {

			UIControlFactory factory = new UIControlFactory("com/milatec/untax/billprintmanage/xml/UI_BillAccreditPrint_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			// View definition strings looked up by module and key. Each is passed to create() of
			// the matching query or list panel below.
			BillAccreditPrint_top = ConfigUtil.getStrViewObject("BillAccreditPrint", "main_top");
			BillAccreditPrint_down = ConfigUtil.getStrViewObject("BillAccreditPrint", "main_down");
			BillAccreditPrint_qry = ConfigUtil.getStrViewObject("BillAccreditPrint", "main_qry");
			qTable = new FQueryPanel();
			qTable.create(BillAccreditPrint_qry);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			selecttreesql = getParameter("selectsql");
			cmbxstatus = (FComboBox) panel.getSubControl("cmbxstatus");
			// Needs at least one status, because status_name has one slot fewer than the list.
			// With an empty list the array size is negative, and the exception lands in the catch
			// at the bottom, skipping the rest of setup.
			List statusModule = findModuleStatus();
			all_status = new String[statusModule.size()];
			String[] status_name = new String[statusModule.size() - 1];
			// Index 0 is the default status for the combo box, and only later statuses get a
			// display title. For example, three statuses give all_status length 3 and status_name
			// length 2.
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get(
				"status_code").toString();
				if (i > 0)
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
					"display_title").toString()
					+ ": ";
			}
			status = all_status[0];
			setStatusCbx(cmbxstatus);
			cmbxstatus.setValue(all_status[0]);
			cmbxstatus.addValueChangeListener(new RefValueChange(this));
			lTable = new FListPanel();
			lTable.create(BillAccreditPrint_top);
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			
			mxTable = new FListPanel();
			mxTable.create(BillAccreditPrint_down);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);
						
			lblTask = (FLabel) panel.getSubControl("task");
			lblTask.setForeground(new Color(255, 100, 1));
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The roller's page size replaces the default of 20 before the roller is told to call
			// back into this panel.
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);
			pageRows = fprRoller.getPageRows();

			this.add(panel);

			// 完成工具栏属性设置
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			// First query. It raises iTimes to 2, so from then on roller jumps also query.
			refreshDb();
			lTable.addMouseListener
			(new RefMouseAdapter(this));
			this.setVisible(true);

		} catch (Exception err) {
			// A failure during setup is only printed, and the panel stays partly built.
			System.out.println("err : " + err.toString());
		}
	}

	public void valueChanged(ValueChangeEvent e) {
		status = (String) cmbxstatus.getValue();

		refreshDb();
	}

	public int refreshDb() {
		iTimes++;
		// Condition sent to the service: current page index, page size, module id and the combo
		// box's current value.
		XMLData xmlCondition = new XMLData();
		xmlCondition.put("pageIndex", String
				.valueOf((String.valueOf(iPageIndex))));
		xmlCondition.put("pageRows", String.valueOf(iPageRows));
		xmlCondition.put("ModuleID", this.getModuleID());
		xmlCondition.put("Status", cmbxstatus.getValue()); // 单据状态
		int iCount = 0;
		try {
			Global.mainFrame.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml");
			IBS_BillAccreditPrint beanBillAccreditPrint = (IBS_BillAccreditPrint) beanfactory
					.getBean("UnTax.BillAccreditPrint_Service");
			List lstData = beanBillAccreditPrint
					.getBillAccreditPrintList(xmlCondition);

			// The total match count is read from countnum on the first row and handed to the
			// roller. A null or empty result counts as zero.
			if ((lstData != null) && (lstData.size() >= 1)) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());// 获得记录条数
			} else {
				lTable.removeData(); // 清空表格
				iCount = 0;
			}
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount); // 设置数
			// Details belong to the previously selected row, so they are cleared after every list
			// reload.
			mxTable.removeData();
			if (Util.getTaskParm().equals("1")){
				setTask(beanBillAccreditPrint, xmlCondition);
			}
		} catch (BeansException e) {
			LogClient.error(e.toString());
			lTable.removeData();
			mxTable.removeData();
			fprRoller.setTotalRows(0);
			return -1;
		} catch (Exception e) {
			LogClient.error(e.toString());
			lTable.removeData();
			mxTable.removeData();
			fprRoller.setTotalRows(0);
			return -1;
		} finally {
			Global.mainFrame.setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// Page count rounded up: 45 rows at 20 per page gives 3, 40 rows gives 2. iPageRows here is
		// the current page size, updated by jump.
		if (iCount % iPageRows == 0)
			return iCount / iPageRows;
		else
			return (iCount / iPageRows) + 1;
	}

	/**
	 * 设置任务条中的信息
	 */
	public void setTask(IBS_BillAccreditPrint beanBillAccreditPrint, XMLData xmlCondition) {
		// Rebuilds the code and title arrays on each call. Title i pairs with code i+1 because the
		// first status gets no entry. For example, codes A, B, C where getTask returns 5 for B and
		// nothing for C give "B-title: 5条    C-title: 0条    ".
		List statusModule = findModuleStatus();
		String[] all_status = new String[statusModule.size()];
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
			XMLData data = beanBillAccreditPrint.getTask(xmlCondition);
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null)
					sb.append(data.get(all_status[i + 1]).toString()
							+ "条" + "    ");
				else
					sb.append("0" + "条" + "    ");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		lblTask.setTitle(sb.toString());
	}

	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			// Page index and size are stored first, so the refreshDb below queries with the new
			// values.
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

	public void export() {
		new FTableExcelExport(fprRoller, lTable).ftableExportWithView();
	}

	public void mouseClicked(MouseEvent e) {
		try {
			Global.mainFrame.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Only single clicks load details. The second event of a double click has count 2 and
			// is ignored.
			if (e.getClickCount() == 1) {
				XMLData retData = (XMLData) lTable.getCurrentRow();
				XMLData xmlCondition = new XMLData();
				// the condition is the row's chr_id, bound as main_id
				xmlCondition.put("Condition", retData.get("chr_id").toString());
				 BeanFactory beanfactory =
				 BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml");
				 IBS_BillAccreditPrint
				 beanBillAccreditPrint = (IBS_BillAccreditPrint)
				 beanfactory.getBean("UnTax.BillAccreditPrint_Service");
				 List lstData= beanBillAccreditPrint.getBillAccreditPrintDetail(xmlCondition);
				 mxTable.setData(lstData);
			}
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		} finally {
			Global.mainFrame.setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
