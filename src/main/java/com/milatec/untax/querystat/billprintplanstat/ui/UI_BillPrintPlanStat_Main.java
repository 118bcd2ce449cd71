/*
 * Shows a bill print plan statistics screen with a query panel, one result list and a page roller.
 * initize builds the controls from XML and ConfigUtil view ids, sets both date choosers to the
 * current time, picks up the unit and bill-type inputs, and gives the roller this panel as its
 * Rollable. No query runs during initize. refreshDb sends the paging values, ien_id and bill type
 * to the Spring-configured service, which answers with a count and a row list. The list and the
 * roller total are then filled from that answer. jump stores the requested page and reruns
 * refreshDb.
 */
package com.milatec.untax.querystat.billprintplanstat.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.querystat.billprintplanstat.ibs.IBS_BillPrintPlanStat;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BillPrintPlanStat_Main extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;
	private FQueryPanel qTable;
	public FListPanel lTable;

	/**
	 * These view ids are read from ConfigUtil in initize and used to create the query panel and
	 * the result list.
	 */
	private static String UNTAX_BILLPLANL_SEACH_ID;
	private static String UNTAX_BILLPLANL_TABLE_ID;
	/**
	 * Overwritten by jump with the page the roller asks for.
	 */
	public int pageIndex= 11;
	public FPageRoller pageRoller;
	/**
	 * Stays 0 until initize reads the roller's page size.
	 */
	public int pageRows = 0;
	public FTreeAssistInput ien_id;
	public FTimeChooser bgndate;
	public FTimeChooser enddate;
	public FTreeAssistInput billtype;
	

	// 主 panel
	public void initize() {
		try {
			// 页面布局主配置 xml
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/querystat/billprintplanstat/xml/BillPrintPlanStat_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			// 查询条件panel 在主表上
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"BillPrintPlanStat", "search_id");
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"BillPrintPlanStat", "table_id");
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			// listPanel
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			// 日期
			Control ctl1 = qTable.getSubControl("bgndate");
			Control ctl2 = qTable.getSubControl("enddate");


			// The class name must equal FTimeChooser exactly (ignoring case), so a subclass fails
			// the check, and neither date gets a default unless both controls match.
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")
					&& ctl2 != null
					&& ctl2.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")) {
				this.bgndate = (FTimeChooser) ctl1;
				this.enddate = (FTimeChooser) ctl2;
				// Both ends of the range default to the current time string, so the initial range
				// is the current day.
				this.bgndate.setValue(DateTimeUtils.getNowStrTime());
				this.enddate.setValue(DateTimeUtils.getNowStrTime());
			}
			// 获取查询select控件对象
			ien_id = (FTreeAssistInput) panel.getSubControl("ien_id");
			// The bill-type input is looked up under the id "billtype_id", not "billtype".
			billtype = (FTreeAssistInput)panel.getSubControl("billtype_id");

			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			this.add(panel);
			createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * 查询按钮用到的方法
	 * 
	 * @param pageIndex
	 *            代表页的下标
	 * @param pageRows
	 *            每页的行数
	 * @return 查询到的总行数
	 */
	public int refreshDb(int pageIndex, int pageRows) {
		// 未查询到数据返回的结果集，但要设置好分页的总行数（为了能够分页）
		int retCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// 通过spring容器获取对象并返回具体的查询数据
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/querystat/billprintplanstat/conf/BillPrintPlanStat_Conf.xml");
			IBS_BillPrintPlanStat beanBillPrintPlanStat = (IBS_BillPrintPlanStat) beanfactory
					.getBean("UnTax.BillPrintPlanStat_Service");

			// 设置查询条件
			XMLData xmlCondition = new XMLData();
			// 分页条件
			xmlCondition.put("pageIndex", String.valueOf(pageIndex));
			xmlCondition.put("pageRows", String.valueOf(pageRows));
			// getValue results are stored as they are, with no null check.
			xmlCondition.put("ien_id", this.ien_id.getValue());		
			// 票据类型
			xmlCondition.put("billtype", this.billtype.getValue());

			List lstData = beanBillPrintPlanStat
					.getBillPrintPlanStatList(xmlCondition);
			// Index 1 holds the row list and index 0 the total count; a shorter list throws, and
			// the catch below returns 0.
			List result = (List) lstData.get(1);
			retCount = Integer.parseInt((lstData.get(0)).toString());

			// With no rows, the count is forced to 0 so the roller offers no further pages.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return retCount;
	}

	/***
	 * 翻页处理
	 * 
	 * @param pageIndex
	 *            显示当前页数
	 * @param pageRows
	 *            每页显示行数
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			// The page is stored before the refresh, so the field holds the last requested page
			// even if refreshDb finds no data; refreshDb catches its own errors and returns 0.
			this.pageIndex = pageIndex;
			ret = this.refreshDb(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
