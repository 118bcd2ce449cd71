/*
 * Shows a paged list of bill print permission records, filtered by a status combo box, above a
 * detail table for the selected record. initize reads the optional type parameter, builds the
 * panels from an XML layout and view definitions, and wires the combo box, the page roller and the
 * list's mouse listener. It ends by running the first refreshDb. refreshDb sends the page, status
 * and type as a condition to the service bean, feeds the total to the roller and clears the
 * details. A single click loads the selected row's detail lines. Each line that has a bill type
 * and a print count gets a fenshu value: the print count times the pack number the service returns
 * for that bill type.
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
import com.milatec.untax.billprintmanage.ibs.IBS_BillAllowPrint;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BillAllowPrint_Main extends FModulePanel implements Rollable {

	private static String BillAllowPrint_top;

	private static String BillAllowPrint_down;

	private static String BillAllowPrint_qry;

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

	private FLabel lblTask, lblBill;

	public String sSeach = "";

	public FComboBox cmbxstatus;

	public String selecttreesql = "";

	private static final String CONF_URL = "com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml";

	private static final String SERVER_NAME = "UnTax.BillAllowPrint_Service";

	/**
	 * Mode taken from the type parameter, empty when it is absent. It is sent as modflag with each
	 * list query, and for 2 or 3 it changes the bill label text.
	 */
	public String Type = "";

	public UI_BillAllowPrint_Main() {
		super();
	}

	/**
	 * 自定义的初始化方法
	 */
	public void initize() {
		try {
			if (this.getParameter("type") != null) {
				Type = this.getParameter("type");
			}
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/billprintmanage/xml/UI_BillAllowPrint_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			// View definition strings looked up by module and key. Each is passed to create() of
			// the matching query or list panel below.
			BillAllowPrint_top = ConfigUtil.getStrViewObject("BillAllowPrint", "main_top");
			BillAllowPrint_down = ConfigUtil.getStrViewObject("BillAllowPrint", "main_down");
			BillAllowPrint_qry = ConfigUtil.getStrViewObject("BillAllowPrint", "main_qry");
			qTable = new FQueryPanel();
			qTable.create(BillAllowPrint_qry);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			selecttreesql = getParameter("selectsql");
			cmbxstatus = (FComboBox) panel.getSubControl("cmbxstatus");
			// Needs at least one status, because status_name has one slot fewer than the list.
			// With none, the negative array size throws into the catch at the bottom. These arrays
			// are locals, unlike the fields in the accreditation panel.
			List statusModule = findModuleStatus();
			String[] all_status = new String[statusModule.size()];
			String[] status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get(
				"status_code").toString();
				if (i > 0)
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
					"display_title").toString()
					+ ": ";
			}
			setStatusCbx(cmbxstatus);
			// Index 0 is the default status for the combo box.
			cmbxstatus.setValue(all_status[0]);
			cmbxstatus.addValueChangeListener(new RefValueChange(this));
			lTable = new FListPanel();
			lTable.create(BillAllowPrint_top);
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			
			mxTable = new FListPanel();
			mxTable.create(BillAllowPrint_down);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);
						
			lblBill = (FLabel) panel.getSubControl("bill");
			if(Type.equals("2") || Type.equals("3")){
				lblBill.setText("财政用票计划单据：");
			}
			lblTask = (FLabel) panel.getSubControl("task");
			lblTask.setForeground(new Color(255, 100, 1));
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The roller's page size replaces the default of 20.
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);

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
			System.out.println("err : " + err.toString());
		}
	}

	public void valueChanged(ValueChangeEvent e) {
		 // refreshDb reads the combo box value itself, so the event is not needed.
		 refreshDb();
	}

	public int refreshDb() {
		iTimes++;
		XMLData xmlCondition = new XMLData();
		xmlCondition.put("pageIndex", String
				.valueOf((String.valueOf(iPageIndex))));
		xmlCondition.put("pageRows", String.valueOf(iPageRows));
		xmlCondition.put("ModuleID", this.getModuleID());
		xmlCondition.put("Status", cmbxstatus.getValue()); // 单据状态
		xmlCondition.put("modflag", Type);
		int iCount = 0;
		try {
			Global.mainFrame.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory(CONF_URL);
			IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) beanfactory
					.getBean(SERVER_NAME);
			List lstData = beanBillAllowPrint
					.getBillAllowPrintList(xmlCondition);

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
			// The status summary label is refreshed only when the task parameter is "1".
			if (Util.getTaskParm().equals("1")){
				setTask(beanBillAllowPrint, xmlCondition);
			}			
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			iCount = -1;
			lTable.removeData();
			mxTable.removeData();
			fprRoller.setTotalRows(0);
		} catch (Exception e) {
			 System.out.println("err : " + e.toString());
			iCount = -1;
			lTable.removeData();
			mxTable.removeData();
			fprRoller.setTotalRows(0);
		} finally {
			Global.mainFrame.setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// Returns the total row count, not a page count; -1 when the query failed.
		return iCount;
	}


	/**
	 * 设置任务条中的信息
	 */
	public void setTask(IBS_BillAllowPrint beanBillAllowPrint, XMLData xmlCondition) {
		// Title i pairs with code i+1 because the first status gets no entry. For example, codes
		// A, B, C where getTask returns 5 for B and nothing for C give "B-title: 5条    C-title: 0条
		// ".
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
			XMLData data = beanBillAllowPrint.getTask(xmlCondition);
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
			iPageIndex = pageIndex;
			// Page size is read from the roller itself rather than from the pageRows argument.
			iPageRows = fprRoller.getPageRows();
			if (iTimes > 1) {
				rtn = refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public void export() {
		new  FTableExcelExport(fprRoller, lTable).ftableExportWithView();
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
				 BeanFactoryUtil.getBeanFactory(CONF_URL);
				 IBS_BillAllowPrint
				 beanBillAllowPrint = (IBS_BillAllowPrint)
				 beanfactory.getBean(SERVER_NAME);
				 List lstData= beanBillAllowPrint.getBillAllowPrintDetail(xmlCondition);
				 Util.setBillLength(lstData);
				 for(int i = 0 ; i < lstData.size() ; i++){
					 XMLData tempData = (XMLData)lstData.get(i);
					 // Only rows with both billtype_id and print_num get a fenshu value, and other
					 // rows are left as they are.
					 if(tempData.get("billtype_id") != null && tempData.get("print_num") != null){
					 ((XMLData)lstData.get(i)).put("fenshu", getFenshu(tempData.get("billtype_id").toString(), tempData.get("print_num").toString()));
					 }
				 }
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

	/**
	 * Multiplies the print count by the pack number the service returns for the bill type, using
	 * BigInteger so large counts cannot overflow. For example, print_num 3 and pack number 50 give
	 * "150". A non-numeric string makes new BigInteger throw NumberFormatException. The bean
	 * factory and service are looked up again on each call, once per detail row.
	 */
	public String getFenshu (String billTypeId , String printNum) {
		BigInteger printNumInt = new BigInteger(printNum);
		 BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory(CONF_URL);
		 IBS_BillAllowPrint Ibs = (IBS_BillAllowPrint) beanfactory
         .getBean(SERVER_NAME);
		 return printNumInt.multiply(new BigInteger(Ibs.getPackNumByBillType(billTypeId))).toString();
	}
}
