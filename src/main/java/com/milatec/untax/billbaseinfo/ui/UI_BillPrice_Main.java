/*
 * Builds the bill price list screen from an XML layout with a query panel, a list panel and a page
 * roller, and loads rows from the bill price service. refreshDb packs the page index, page size
 * and optional bill type filter into a condition, queries the service, and updates both the list
 * and the roller's total. iTimes gates paging, so roller calls are ignored until the first
 * refreshDb in initize has run. export hands the roller and the list to an Excel exporter.
 */
package com.milatec.untax.billbaseinfo.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrice;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BillPrice_Main extends FModulePanel implements Rollable {

	private static String BillPrice_Main_TABLE_ID;

	private static String BillPrice_Main_SEACH_ID;

	public FQueryPanel qTable; // 查询条件面板

	public FListPanel lTable; // 列表显示面板

	/**
	 * Starts at 1 and grows with each refresh; jump only queries once it is above 1.
	 */
	public int iTimes = 1;

	/**
	 * Page index sent to the service; it starts at 0 and is replaced on each jump.
	 */
	public int iPageIndex = 0;

	public FPageRoller fprRoller;

	public int iPageRows = 0;

	public String sSeach = "";

	private FTreeAssistInput parent_choose;

	/**
	 * 初始化
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billbaseinfo/xml/BillPrice_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BillPrice_Main_SEACH_ID = ConfigUtil.getStrViewObject(
					"BillPrice", "search_id");
			BillPrice_Main_TABLE_ID = ConfigUtil.getStrViewObject(
					"BillPrice", "table_id");

			qTable = new FQueryPanel();
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			qTable.create(BillPrice_Main_SEACH_ID);
			panelOutTable.add(qTable);
			
			lTable = new FListPanel();
			lTable.create(BillPrice_Main_TABLE_ID);

			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);
			
			add(panel);

			createToolBar();

			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			// Loads the first page before the screen is shown; this call also raises iTimes so
			// that later jumps take effect.
			refreshDb();
			setVisible(true);

		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}

	}

	/**
	 * 按查询条件刷新列表
	 * 
	 * @return int 返回总行数
	 */
	public int refreshDb() {
		iTimes++;

		XMLData xmlCondition = new XMLData();
		xmlCondition.put("pageIndex", String.valueOf(iPageIndex));
		xmlCondition.put("pageRows", String.valueOf(iPageRows));

		// 查询条件
		if (((FTextField) qTable.getSubControl("billtype_id")).getValue() != null
				&& !((FTextField) qTable.getSubControl("billtype_id")).getValue()
						.equals("")) {
			// The filter is added only when the billtype_id field holds a non-empty value;
			// otherwise no Condition key is sent.
			String s_billtype_id = ((FTextField) qTable
					.getSubControl("billtype_id")).getValue().toString();
			xmlCondition.put("Condition", s_billtype_id);
		}
		int iCount = 0;
		
			
		try {	
			// The wait cursor is restored in the finally block whatever the outcome.
			Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillPrice_Conf.xml");
			IBS_BillPrice beanBillPrice = (IBS_BillPrice) beanfactory
					.getBean("UnTax.BillPrice_Service");
			List lstData = beanBillPrice.getBillPriceList(xmlCondition);

			if (lstData != null && lstData.size() >= 1) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				// The total is read from the countnum field of the first returned row.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				
			} else {
				// With no rows, the list is cleared and the total is 0.
				lTable.removeData();
				iCount = 0;
				
			}
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);
			
		} catch (BeansException e) {
			
			System.out.println("err : " + e.toString());
		
		} catch (Exception e) {
			
			System.out.println("err : " + e.toString());
		
		}  finally {
			
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		
		}
	
		return iCount;

	}

	/**
	 * 翻页使用的函数
	 * 
	 * @param pageIndex
	 *            int 页码
	 * @param pageRows
	 *            int 每页的行数
	 * @return int 返回总行数
	 */
	public int jump(int pageIndex, int pageRows) {
		// Returns -1 when the call comes before the first refresh, because no query runs then.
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
	
	
	public void export(){
		FTableExcelExport FTableExcelExport = new FTableExcelExport(fprRoller,lTable);
		FTableExcelExport.ftableExportWithView();
		
	}
	

}
