/*
 * Builds a module screen from an XML layout with a query panel, a master list and a detail list,
 * and gets its data through a service bean from a Spring factory. The page roller drives loading:
 * it calls jump, which records the page and size and calls setTableData. valueChanged, registered
 * on the status combo, asks the roller to return to its first page. setTableData sends the filter
 * controls' values with paging and the module ID, then fills the master list, the roller's total
 * and, when enabled, the task label. A single click on a master row loads that row's detail rows
 * by its chr_id. initize must run first, since it assigns every control and the service.
 */
package com.milatec.untax.plandivide.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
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
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.plandivide.ibs.IBS_PlanDivide;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_PlanDivide_Main extends FModulePanel implements Rollable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Read from the plandivide config in initize; being static, the value is shared by every
	 * instance of this screen.
	 */
	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANL_TABLE_ID;

	private static String UNTAX_BILLPLANLIST_TABLE_ID;

	public FQueryPanel qTable;

	public FListPanel lTable;

	public FListPanel mxTable;

	public IBS_PlanDivide PlanDivideBean;

	/**
	 * Page last requested through jump; starts at 1 before the roller has paged.
	 */
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	/**
	 * Seeded from the roller in initize, then overwritten by each jump call.
	 */
	public int pageRows = 0;
	
	public FTimeChooser time_BgnDate;
    public FTimeChooser time_EndDate;
    public FTreeAssistInput ien_id;
    public FComboBox audited_type;
    public FTreeAssistInput mk_id;
	private FLabel task;

	private String[] status_name;

	private String[] all_status;
	
	public void initize()
	{
		try
		{			
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/plandivide/xml/PlanDivide_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/plandivide/conf/PlanDivide_Conf.xml");
			// Any exception from here to the end of initize is only printed, so controls assigned
			// later stay null and later calls will fail on them.
			PlanDivideBean = (IBS_PlanDivide) factoryBean
					.getBean("UnTax.PlanDivide_Service");
			
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"plandivide", "search_id");
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"plandivide", "table_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject(
					"plandivide", "tableList_id");
			
			/** 1.查询面板 * */
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			/** 2.数据列表面板 * */
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			
			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);
						
			/** 3. 添加按钮监听事件* */
			List list = UITools.getControlByType(this, "button");
			// getControlByType may yield null, which the loop guard treats as no buttons.
			for (int i = 0; list != null && i < list.size(); i++) 
			{
				System.out.println(i + " " + list.get(i).toString());
				((FButton) list.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}
			
			audited_type = (FComboBox) panel
			.getSubControl("audited_type");
	        ien_id = (FTreeAssistInput) panel
					.getSubControl("ien_id");
	        mk_id = (FTreeAssistInput) panel
					.getSubControl("mk_id");
	        time_BgnDate = (FTimeChooser) panel.getSubControl("bgn_date");
	        time_EndDate = (FTimeChooser) panel.getSubControl("end_date");
	        task = (FLabel) panel.getSubControl("task");
	        // Changing the status combo reaches valueChanged through this listener, which restarts
	        // paging.
	        audited_type.addValueChangeListener(new RefValueChange(this));
	        
	        pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The row count is read before setRollable so that pageRows holds the roller's size
			// from the start.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
	        
	        lTable.addMouseListener(new RefMouseAdapter(this));
			
			add(panel);
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());//窗口大小与屏幕大小保持一致.
			setVisible(true);
			
		}catch (Exception err)
		{
			System.out.println("err : " + err.toString());
		}
	}
	
	/**
	 * Returns the total row count from setTableData for the roller. If the reload throws, the
	 * exception is printed and 0 is returned.
	 */
	public int jump(int pageIndex, int pageRows) {
		/** 翻页按钮事件 * */
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			ret = setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * The event itself is not inspected. The list reloads from the first page.
	 */
	public void valueChanged(ValueChangeEvent e) {
			pageRoller.onFirst();
	}
	
	/**
	 * 刷新数据函数
	 * 
	 * @param pageIndex
	 * @param pageRows
	 * @return
	 */
	public int setTableData(int pageIndex, int pageRows) {
		// Both lists are cleared before querying, so a failed query leaves them empty. The detail
		// list is cleared because no master row stays selected after a reload.
		int retCount = 0;
		mxTable.removeData();
		lTable.removeData();
		try {

			// All filters go in as strings or control values under fixed keys; the service reads
			// them by these names.
			XMLData xmlCondition = new XMLData();
			xmlCondition.put("pageIndex", String.valueOf(pageIndex));
			xmlCondition.put("pageRows", String.valueOf(pageRows));
			xmlCondition.put("ModuleID", getModuleID());
			xmlCondition.put("Status",audited_type.getValue());
		    xmlCondition.put("ien_id", ien_id.getValue());
		    xmlCondition.put("mk_id", mk_id.getValue());
		    xmlCondition.put("bgn_date", time_BgnDate.getValue());
			xmlCondition.put("end_date", time_EndDate.getValue());

			// 这里将返回List类型，第一个存查询返回的符合条件的记录数，第二个List类型存查询结果List
			List temList = PlanDivideBean.findDataByName(xmlCondition);
			// Index 0 holds the matching record count and index 1 the current page's rows. For
			// example, [ "25", rows ] gives retCount 25 while rows holds at most pageRows entries.
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());

			// An empty page forces the total to 0, so the roller shows no pages even if index 0
			// said otherwise.
			if (result == null || result.size() < 1)
			{
				lTable.removeData();
				retCount = 0;
			}

			lTable.setData(result);
			
			// The roller derives its page count from this total and pageRows.
			pageRoller.setTotalRows(retCount);

			// 任务栏参数为"1"时才显示任务栏
			if (Util.getTaskParm().equals("1"))
			{
				setTask();
			}

			for (int i = 0; i < result.size(); i++) 
			{
			}
			
		} catch (Exception err) 
		{
			// Errors are only printed; the method still returns whatever count was set before the
			// failure.
			System.out.println("查询并显示数据 : " + err.toString());
		}
		return retCount;
	}
	
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try 
		{
			// The source's id is read by reflection; a source without getId is logged and the
			// handler returns early.
			Method m = e.getSource().getClass().getMethod("getId",
					null);
			id = (String) m.invoke(e.getSource(), null);
			
			//单击触发
			if (e.getClickCount() == 1)
			{
				// Only events with a click count of 1 load details. On a double-click, the first
				// event loads the rows and the second, with count 2, is skipped.
				int row = lTable.getCurrentRowIndex();
				// The selected master row's chr_id keys the detail query.
				XMLData retData = (XMLData) lTable.getDataByIndex(row);
				//刷新数据
				mxTable.setData(PlanDivideBean.findDataListByName(retData.get("chr_id").toString()));
				
					
			}			

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// click event end
		System.out.println(" mouseclicked -> " + id);
	}
	//任务栏显示控制
	public void setTask()
	{
		
		List statusModule = findModuleStatus();
		
		
		// The first status entry gets no label: status_name[i] pairs with all_status[i + 1]. With
		// codes [A, B, C], only B and C are shown.
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size() - 1];
		// 加载各种状态
		for (int i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
					.toString();
			if (i > 0) {
				status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
						"display_title").toString()
						+ ": ";
			}
		}
		StringBuffer sb = new StringBuffer();
		try {
			// getTask returns counts keyed by status code. A missing key shows as "0条", so with
			// B=3 and C absent the label reads "<B title>: 3条    <C title>: 0条    ".
			XMLData data = PlanDivideBean.getTask(this.getModuleID());
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null) {
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				} else {
					sb.append("0条    ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The title is set even when getTask throws, so the label may show only the labels built
		// before the failure.
		task.setTitle(sb.toString());
	}

}
