/*
 * Shows a paged, filterable list of income quota records, with an optional label that counts
 * records per workflow status. initize builds the layout from XML, gets the service bean, creates
 * the query and list panels, loads the module's statuses, wires buttons and filters, and loads the
 * first page. refreshDb is the one query path: the page roller (through jump), filter changes
 * (through valueChanged) and the edit dialog after a save all call it. It reads the current eid,
 * mid, fundtype and status filter values. pageIndex and pageRows are public state that the edit
 * dialog reads to reload the same page.
 */
package com.milatec.untax.anomalyincome.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.anomalyincome.ibs.IBS_AnomalyIncome;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_AnomalyIncome_Main extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;

	/**
	 * These ids are passed to create on the query panel and the list panel to choose their
	 * definitions.
	 */
	private static String UNTAX_ANOMALYINCOME_SEACH_ID = "400003300001";
	private static String UNTAX_ANOMALYINCOME_TABLE_ID = "400003300002";

	// 查询面板
	private FQueryPanel qTable;

	// 列表面板
	public FListPanel lTable;
	
	/**
	 * Starts at page 1; jump updates it, and a filter change resets it to 1.
	 */
	public int pageIndex = 1;
	
	public FPageRoller pageRoller;
	
	/**
	 * Stays 0 until initize reads the page roller's size.
	 */
	public int pageRows = 0;
	
	public IBS_AnomalyIncome beanAnomalyIncome;// 本功能的业务层bean
	
	public FTreeAssistInput eid;
	
	public FTreeAssistInput mid;
	
	public FComboBox fundtype;
	
	public FComboBox audited_type;
	
	private FLabel task;
	
	/**
	 * Holds a display label with ": " appended for each status except the first; status_name[i]
	 * pairs with all_status[i+1].
	 */
	private String status_name[];
	
	private String all_status[]; //全部状态值
	
	public String status; //当前状态值

    public String moduleID;	//当前模块ID
	
	/**
	 * 初始化界面
	 */
	public void initize() 

	{
		
		try 
		{
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/anomalyincome/xml/AnomalyIncome_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
			beanAnomalyIncome = (IBS_AnomalyIncome) beanfactory
					.getBean("UnTax.AnomalyIncome_Service");
			
			// 初始化查询面板
			qTable = new FQueryPanel();
			qTable.create(UNTAX_ANOMALYINCOME_SEACH_ID);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			

			//获取功能界面当前所有状态
			List statusModule = findModuleStatus();
			// With no statuses, initize stops here; the catch only prints the error, so the panel
			// is never added or shown.
			if (statusModule == null || statusModule.size() == 0) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			all_status = new String[statusModule.size()];
			// For example, three statuses give all_status three codes and status_name two labels,
			// taken from entries 1 and 2, so the first status gets no label.
			status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i))
						.get("status_code").toString();

				if (i > 0)
					status_name[i - 1] = ((XMLData) statusModule.get(i))
							.get("display_title").toString()
							+ ": ";
			}
			
		    // 初始化列表面板
			lTable = new FListPanel();
			lTable.create(UNTAX_ANOMALYINCOME_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			// 绑定按钮单击事件
			List list = UITools.getControlByType(this, "button");
			// Buttons here get mouse listeners that dispatch to this panel, while the edit dialog
			// uses action listeners.
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + " " + list.get(i).toString());
				((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(
						this));
			}
			
			//状态查询条件功能框
			audited_type = (FComboBox)qTable.getSubControl("flowstatus");
			// Only the status combo and fundtype have change listeners; eid and mid have none, so
			// their values take effect only at the next refresh.
			setStatusCbx(audited_type);
			audited_type.addValueChangeListener(new RefValueChange(this));
			
			// 执收单位查询条件功能框
			eid = (FTreeAssistInput) panel.getSubControl("eid");
		    
			// 资金性质查询条件功能框
			mid = (FTreeAssistInput) panel.getSubControl("mid");
			
			//金额类型查询条件功能框
			fundtype = (FComboBox) panel.getSubControl("fundtype");
			fundtype.addValueChangeListener(new RefValueChange(this));
			
			
			this.task = (FLabel) panel.getSubControl("task");
			this.task.setForeground(new Color(255, 100, 1));

			// A task parameter of "1" turns on the count label; refreshDb checks it again after
			// each query.
			if (Util.getTaskParm().equals("1")) {
				setTask();
			}
			
			this.pageRoller = (FPageRoller) panel
					.getSubControl("page_detail");
			// The page size and roller link must be set before the first refreshDb, which would
			// otherwise ask for 0 rows per page.
			this.pageRows = this.pageRoller.getPageRows();
		    this.pageRoller.setRollable(this);
		    
		    this.refreshDb(this.pageIndex, this.pageRows);
		    
		    // refreshDb calls getModuleID itself, so the first query does not depend on this
		    // field.
		    moduleID = getModuleID();
		    
			this.add(panel);
			createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			}
	    }
	
	

		/**
		 * The service must return a list whose element 0 is the total count and element 1 is the
		 * rows for this page. For example, ["42", 20 rows] fills the table with 20 rows, sets the
		 * roller total to 42 and returns 42. The wait cursor is always reset in finally.
		 */
		public int refreshDb(int pageIndex, int pageRows) {
			int retCount = 0;
			Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				XMLData xmlCondition = new XMLData();
				xmlCondition.put("pageIndex", String.valueOf(pageIndex));
				xmlCondition.put("pageRows", String.valueOf(pageRows));
				xmlCondition.put("eid", eid.getValue());
				xmlCondition.put("mid", mid.getValue());
				xmlCondition.put("fundtype", fundtype.getValue());
				xmlCondition.put("ModuleID", getModuleID());
				xmlCondition.put("Status",audited_type.getValue());


				List lstData = beanAnomalyIncome
						.getAnomalyIncomeList(xmlCondition);
				List result = (List) lstData.get(1);
				retCount = Integer.parseInt(lstData.get(0).toString());
				// A null or empty page clears the table and forces the count to 0, so the roller
				// shows no pages.
				if (result == null || result.size() < 1) {
					lTable.removeData();
					retCount = 0;
				}
				lTable.setData(result);
				pageRoller.setTotalRows(retCount);
				if (Util.getTaskParm().equals("1")) {
					setTask();
				}
			} catch (BeansException e) {
				System.out.println("err : " + e.toString());
			} catch (Exception e) {
				System.out.println("err : " + e.toString());
			} finally {
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			return retCount;
		}
		
		// 实现类Rollable借口的方法
		/**
		 * 翻页整页跳转函数，在参数中指定要显示的页号，查询后刷新列表面板
		 * 
		 * @param pageIndex
		 *            要跳转到的页号
		 * @return 返回记录总数
		 */
		public int jump(int pageIndex, int pageRows) 
		{
			// The FPageRoller calls this method through Rollable when the user changes page or
			// page size.
			int ret = 0;
			try 
			{
				// Stored so that a query re-reads the same page with the same size.
				this.pageIndex = pageIndex;
				// 列表面板每页显示记录条数pageRows
				this.pageRows = pageRows;
				// 根据查询条件查询表数据并刷新列表显示
				ret = this.refreshDb(pageIndex, pageRows);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * 过滤条件改变时刷新列表
		 * 
		 * @param e
		 *            事件引数
		 */
		public void valueChanged(ValueChangeEvent e) 
		{
			// Goes back to page 1 so that a narrower filter still shows its rows.
			this.pageIndex = 1;
			refreshDb(pageIndex, pageRows);
		}

		/**
		 * Builds one line such as "label: 5条    " for each labelled status, using the counts the
		 * service returns for the module keyed by status code.
		 */
		public void setTask() {
			try {
				StringBuffer sb = new StringBuffer();
				XMLData data = beanAnomalyIncome.getTask(this.getModuleID());
				for (int i = 0; i < status_name.length; i++) {
					sb.append(status_name[i]);
					// Skips all_status[0] to match status_name's offset; a status with no entry in
					// the result shows as 0.
					if (data.get(all_status[i + 1]) != null)
						sb.append(data.get(all_status[i + 1]).toString() + "条    ");
					else
						sb.append("0" + "条    ");
				}

				this.task.setTitle(sb.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    }
