/*
 * Shows a stub query screen with a master list of stub records and a detail list for the selected
 * record. initize builds the layout, query panel and both lists from XML and ConfigUtil view ids,
 * wires the page roller, runs refreshDb once and then attaches a mouse listener built with this
 * panel to the master list. refreshDb reads the bill-type and printery inputs plus iPageIndex and
 * iPageRows, asks the Spring-configured service for a count and a row list, and fills the master
 * list. mouseClicked loads detail rows for the selected master row's chr_id. initize must run
 * first, because refreshDb and mouseClicked use the controls it assigns.
 */
package com.milatec.untax.querystat.billdepositaryqry.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.querystat.billdepositaryqry.ibs.IBS_BillDepositaryQry;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillDepositaryQry_Main extends FModulePanel implements Rollable {

	/**
	 * These view ids are read from ConfigUtil in initize and passed to the create calls of the
	 * matching panels.
	 */
	private static String	BillDepositaryQry_top ;
	private static String	BillDepositaryQry_down;
	private static String	BillDepositaryQry_qry;
	private FQueryPanel qTable;
	public FListPanel lTable;//主档列表
	public FListPanel mxTable;//明档列表
	/**
	 * Incremented on every refreshDb call.
	 */
	public int iTimes=1;
	/**
	 * Sent as pageIndex by refreshDb; starts at page 1.
	 */
	public int iPageIndex = 1;//当前处于第几页
	public FPageRoller fprRoller;
	/**
	 * Stays 0 until initize reads the roller's page size.
	 */
	public int iPageRows = 0;
	public String sSeach="";//查询条件(供翻页使用)

	//查询条件控件
	public FComboBox cmbxstatus; //票据种类
	public FTreeAssistInput printery_id; //印刷厂
	/**
	 * 窗口初始化
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/querystat/billdepositaryqry/xml/UI_BillDepositaryQry_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			BillDepositaryQry_top = ConfigUtil.getStrViewObject("BillDepositaryQry","main_top");
			BillDepositaryQry_down = ConfigUtil.getStrViewObject("BillDepositaryQry","main_down");
			BillDepositaryQry_qry = ConfigUtil.getStrViewObject("BillDepositaryQry","main_qry");
			qTable = new FQueryPanel();
			qTable.create(BillDepositaryQry_qry);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			cmbxstatus=(FComboBox)panel.getSubControl("cmbxstatus");
			printery_id=(FTreeAssistInput)panel.getSubControl("printery_id");

			lTable = new FListPanel();
			lTable.create(BillDepositaryQry_top);
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			
			mxTable = new FListPanel();
			mxTable.create(BillDepositaryQry_down);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);
			
			fprRoller = (FPageRoller)panel.getSubControl("page_detail");
			// The page size is taken from the roller so that each request asks for as many rows as
			// the roller shows per page.
			iPageRows=fprRoller.getPageRows();
			fprRoller.setRollable(this);
			add(panel);
			//根据模块中工具栏的配置情况加入工具栏
			createToolBar();
			
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			
			// The first query runs before the mouse listener is attached, so no click can reach an
			// empty list during loading.
			refreshDb();//刷新结果列表
			lTable.addMouseListener(new RefMouseAdapter(this));
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}
	
	/**
	 * 刷新
	 * @return 查询出来的数据总行数
	 */
	public int refreshDb() {
		iTimes++;
		int iCount = 0;
		// The wait cursor is always reset in the finally block, even when the query throws.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			//设置查询条件
			XMLData xmlCondition = new XMLData();
			// Each condition key is added only when its control has a non-null value.
			if(cmbxstatus.getValue()!=null)
				xmlCondition.put("cmbxstatus",cmbxstatus.getValue().toString());//票据种类
			if(printery_id.getValue()!=null)
				xmlCondition.put("printery_id",printery_id.getValue());//印刷厂

			//分页信息
			xmlCondition.put("pageIndex", String.valueOf(iPageIndex));
			// Paging values are sent as strings, for example page 1 with 20 rows per page gives
			// "1" and "20".
			xmlCondition.put("pageRows", String.valueOf(iPageRows));
			//通过spring容器获取对象并返回具体的查询数据
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/querystat/billdepositaryqry/conf/BillDepositaryQry_Conf.xml");
			IBS_BillDepositaryQry beanBillDepositaryQry = (IBS_BillDepositaryQry) beanfactory
					.getBean("UnTax.BillDepositaryQry_Service");
			List lstData = beanBillDepositaryQry
					.getBillDepositaryQryList(xmlCondition);
			List result = null;
			if (lstData != null) {
				// The service result holds the row list at index 1 and the total row count at
				// index 0.
				result = (List) lstData.get(1);
			}
			iCount = Integer.parseInt(lstData.get(0).toString());
			// With no rows, the count is forced to 0 so the roller shows no pages even if the
			// service reported a count.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				iCount = 0;
			}
			lTable.setData(result);
			fprRoller.setTotalRows(iCount);
			// The detail list is cleared because its rows belonged to a master row that has just
			// been replaced.
			mxTable.removeData();//清空明档
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}
	
	/**
	 * 翻页处理的抽象函数
	 * @param pageIndex 当前页
	 * @param pageRows 每页显示行数
	 */
	public int jump(int pageIndex, int pageRows) {
		return 0;
	}
	
	/***
	 * 鼠标事件
	 */
	public void mouseClicked(MouseEvent e) {
		try {
			Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// If the event source has no public getId method, this throws NoSuchMethodException;
			// the catch logs it and no details are loaded.
			e.getSource().getClass().getMethod("getId", null);
			// A double click still loads on its first event (count 1), and its second event (count
			// 2) is skipped.
			if (e.getClickCount() == 1) {
				XMLData retData = lTable.getCurrentRow();
				//设置查询条件
				XMLData xmlCondition = new XMLData();

				//主键，作为main_id参数绑定
				xmlCondition.put("Condition", retData.get("chr_id").toString());
				
				//通过spring容器获取对象并返回具体的查询数据
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/querystat/billdepositaryqry/conf/BillDepositaryQry_Conf.xml");
				IBS_BillDepositaryQry beanBillDepositaryQry = (IBS_BillDepositaryQry) beanfactory
						.getBean("UnTax.BillDepositaryQry_Service");
				List lstData = beanBillDepositaryQry
			.getBillDepositaryQryDetail(xmlCondition);
				// The detail list is replaced with whatever the service returns for the selected
				// chr_id.
				mxTable.setData(lstData);
			}
		} catch (Exception ex) {
			LogClient.error(ex.getMessage());
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

}
