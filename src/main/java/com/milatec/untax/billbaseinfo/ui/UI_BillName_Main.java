/*
 * Builds the bill name list screen from an XML layout, adding a query panel and a paged list
 * panel, and fetches rows through a bill name service obtained from Spring. initize must run
 * first, because jump and setTableData use the list panel, page roller and service that it
 * assigns. The page roller calls jump, which passes the stored filters to setTableData and hands
 * the total row count back to the roller.
 */
package com.milatec.untax.billbaseinfo.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillName;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillName_Main extends FModulePanel implements Rollable {

	/**
	 * Static view ids read in initize, shared by every instance of this screen.
	 */
	private static String DEPART_BUDGET_TABLE_ID;
	private static String DEPART_BUDGET_SEACH_ID;

	public FQueryPanel qTable; // 查询条件面板
	public FListPanel lTable; // 列表显示面板

	public IBS_BillName billNameBean;
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	public int pageRows = 0;

	/**
	 * Name, kind and use filters that jump passes to each query; all three start as empty strings.
	 */
	public String str_BillName = "";
	
	public String str_BillKind = "";
	public String str_BillUse = "";

	/**
	 * 初始化
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billbaseinfo/xml/BillName_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billbaseinfo/conf/BillName_Conf.xml");
			billNameBean = (IBS_BillName) factoryBean.getBean("UnTax.BillName_Service");

			DEPART_BUDGET_SEACH_ID = ConfigUtil.getStrViewObject("billname","seach_id");
			DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billname","table_id");

			qTable = new FQueryPanel();
			qTable.create(DEPART_BUDGET_SEACH_ID);

			FPanel panelOutTable = (FPanel) panel.getSubControl("card_01");
			panelOutTable.add(qTable);

			lTable = new FListPanel();
			lTable.create(DEPART_BUDGET_TABLE_ID);


			panelOutTable = (FPanel) panel.getSubControl("panel_01");
			panelOutTable.add(lTable);

			// 初始化按钮事件
			List list = UITools.getControlByType(panel, "button");
			// Each button sends its mouse events back to this panel through RefMouseAdapter.
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(
						this));

			}
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			pageRows = pageRoller.getPageRows();

			// Registering this panel as the roller's Rollable is what routes page changes to jump.
			pageRoller.setRollable(this);
			lTable.setVisible(true);
			lTable.setTableRowVisible(true);
			
			add(panel);

			createToolBar();

			setSize(Toolkit.getDefaultToolkit().getScreenSize());

			setVisible(true);

		} catch (Exception err) {
			err.printStackTrace();
		}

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
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			// If the call fails, ret stays 0, so the roller is told there are no rows.
			ret = setTableData(pageIndex,pageRows,str_BillName,str_BillKind,str_BillUse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int setTableData(int pageIndex, int pageRows, String billName,String billKind,String billUse) {

		int retCount = 0;
		
		// Clearing first means a failed query leaves the list empty instead of showing the
		// previous page.
		lTable.removeData();
		
		try {
			// The service returns a two-element list: index 0 holds the total row count and index
			// 1 holds the rows of the requested page.
			List temList = billNameBean.findDataByName(pageIndex,pageRows,billName,billKind,billUse);

			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			if(result!=null&&result.size()>=1){
				for(int i=0;i<result.size();i++){
					XMLData tempXml = (XMLData)result.get(i);
					// Each row's displayed bill_length becomes the sum of bill_length and
					// verify_length, stored back as a string; for example, 8 and 2 give "10".
					tempXml.put("bill_length",Integer.parseInt(tempXml.get("bill_length").toString())+Integer.parseInt(tempXml.get("verify_length").toString())+"");
				}
			}else{
				lTable.removeData();
				// An empty or null page forces the total to 0, whatever count the service sent.
				retCount = 0;
			}
				
			lTable.setData(result);
			
			pageRoller.setTotalRows(retCount);
			
		} catch (Exception err) {
			err.printStackTrace();
			retCount = 0;
			// Errors reset the roller to zero rows and show the exception text.
			pageRoller.setTotalRows(retCount);
			new MessageBox("查询数据失败：" + err.getMessage(), 1, 1).show();
		}
		return retCount;
	}
	
	
	
	

}
