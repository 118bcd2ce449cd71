/*
 * Shows income totals by collecting unit. initize builds the query and list panels from configured
 * view ids, sets both date choosers to the current time, and registers this panel with the page
 * roller. When the roller changes page it calls jump, which stores the page index and runs
 * refreshDb. refreshDb sends the paging values and four filter values to the service bean, fills
 * the list, and on its first pass that reaches the column step adds one column per item level plus
 * a total column. A failure clears the list, sets the roller total to zero and shows a message.
 */
package com.milatec.untax.querystat.unitreceivestat.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.querystat.unitreceivestat.ibs.IBS_UnitReceiveStat;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * description:按执收单位统计收入情况
 */
public class UI_UnitReceiveStat_Main extends FModulePanel implements Rollable {
	private static final long serialVersionUID = 1L;
	
	/**查询控件*/
	private FQueryPanel qTable;

	/**列表控件*/
	public  FListPanel lTable;

	/**
	 * Search view id read from the UnitReceiveStat config entry in initize; it is static, so every
	 * instance of this panel shares it.
	 */
	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANL_TABLE_ID;

	/**
	 * Page index last requested through jump.
	 */
	public int pageIndex = 11;

	public FPageRoller pageRoller;

	/**
	 * Rows per page, read once from the page roller in initize.
	 */
	public int pageRows = 0;
	
	public FTreeAssistInput ien_id;
	
	public FTimeChooser bgndate;
	
	public FTimeChooser enddate;

	public FTreeAssistInput incitemid;

	/**
	 * Per-level column built most recently; it is replaced on each loop pass.
	 */
	public FBaseTableColumn colTemp;

	/**
	 * Total-money column; once it is non-null, refreshDb skips column building, so the dynamic
	 * columns are added only once per panel.
	 */
	public FBaseTableColumn colTemp1;

	/**
	 * columnId, columnTitle and columnWidth are scratch values that are overwritten for each
	 * column refreshDb builds.
	 */
	public String columnId;

	public String columnTitle;

	public int columnWidth;
	
	public void initize() {
		try {
			UIControlFactory _factory = new UIControlFactory(
					"com/milatec/untax/querystat/unitreceivestat/xml/UnitReceiveStat_Main.xml");
			FPanel _panel = (FPanel)_factory.createControlById("panel_main");
			
			// Both view ids must be read before the query and list panels are created from them.
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"UnitReceiveStat", "search_id");

			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"UnitReceiveStat", "table_id");

			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			FPanel _card00 = (FPanel) (_panel).getSubControl("qTable");
			_card00.add(qTable);

			//列表
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			_card00 = (FPanel) (_panel).getSubControl("lTable");
			_card00.add(lTable);

//			设置系统日期
			Control ctl1;
			Control ctl2;
			ctl1 = qTable.getSubControl("bgndate");
			ctl2 = qTable.getSubControl("enddate");

			// The dates are defaulted only when both controls exist and their class name is
			// exactly FTimeChooser (case ignored); otherwise the empty branch leaves bgndate and
			// enddate unset.
			if (ctl1 == null
					|| ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser") == false
					|| ctl2 == null
					|| ctl2.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser") == false)
				;
			else {
				bgndate = (FTimeChooser) ctl1;
				enddate = (FTimeChooser) ctl2;
				bgndate.setValue(DateTimeUtils.getNowStrTime());
				enddate.setValue(DateTimeUtils.getNowStrTime());
			}

			// These filter controls are looked up on the main panel, not inside qTable.
			this.ien_id = (FTreeAssistInput) _panel.getSubControl("ien_id");
			this.incitemid = (FTreeAssistInput) _panel.getSubControl("incitemid");
			pageRoller =(FPageRoller)_panel.getSubControl("page_detail");
			pageRows = pageRoller.getPageRows();
			// After this call the roller requests pages through jump on this panel.
			pageRoller.setRollable(this);
			
			add(_panel);
			createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception err) {
			// A setup failure is only printed, so fields assigned after the failing step stay
			// null.
			System.out.println("err : " + err.toString());
		}
	}
	
	/**
	 * 刷新数据库
	 * 
	 * @return
	 */
	public int refreshDb(int pageIndx, int pageRow) {
		// Holds the total row count handed to the roller; it ends as 0 when the page is empty or
		// the query fails.
		int retCount = 0;
		// The finally block restores the default cursor whatever the outcome.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/querystat/unitreceivestat/conf/UnitReceiveStat_Conf.xml");
			IBS_UnitReceiveStat beanUnitReceiveStat = (IBS_UnitReceiveStat)beanfactory.getBean("UnTax.UnitReceiveStat_Service");
			//构造查询所需的XMLData
			XMLData xmlCondition = new XMLData();
			xmlCondition.put("pageIndex",String.valueOf(pageIndx));
			xmlCondition.put("pageRows",String.valueOf(pageRow));
			xmlCondition.put("ien_id", this.ien_id.getValue());
			xmlCondition.put("incitemid", this.incitemid.getValue());
			xmlCondition.put("bgndate", this.bgndate.getValue().toString());
			xmlCondition.put("enddate", this.enddate.getValue().toString());

			// The service returns a two-element list: index 0 holds the total row count as text,
			// index 1 holds the rows of the requested page.
			List lstData = beanUnitReceiveStat.getUnitReceiveStatList(xmlCondition);
			List result = (List)(lstData.get(1));
			retCount = Integer.parseInt(lstData.get(0).toString());
			// An empty page forces the count to 0, so the roller shows no pages; setData below
			// still runs with the empty or null list.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			
			// Only the first record's level_num is used; it is fetched on every call even though
			// columns are built only once.
			List list = beanUnitReceiveStat.getLevel_Num();
			XMLData xmlDb = (XMLData)list.get(0);
		
			String level_num = (String)xmlDb.get("level_num");
			if (colTemp1 == null) {
			// For a level_num of 3 this adds iid1, iid2 and iid3 at model indexes 3, 4 and 5,
			// titled as levels 1 to 3.
			for(int i=1;i<=Integer.parseInt(level_num);i++){
			    columnId = "iid" + i;
			    columnTitle = "项目第" + i + "层" ;
			    columnWidth = 100;
			    colTemp = new FBaseTableColumn();
			    colTemp.setId(columnId);
			    colTemp.setTitle(columnTitle);
			    colTemp.setWidth(columnWidth);
			    colTemp.setModelIndex(i+2);
			    lTable.addColumn(colTemp);
			    }
			columnId = "summoney";
		    columnTitle = "收入总金额";
		    columnWidth = 100;
		    colTemp1 = new FBaseTableColumn();
		    colTemp1.setId(columnId);
		    colTemp1.setTitle(columnTitle);
		    colTemp1.setWidth(columnWidth);
		    // The total column binds model index 6 whatever the level count.
		    colTemp1.setModelIndex(6);
		    lTable.addColumn(colTemp1);
			}
			
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			retCount = 0;
			// Both catch blocks handle errors the same way.
			clearOnError(e);
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			retCount = 0;
			clearOnError(e);
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return retCount;
	}

	/**
	 * Empties the list, sets the roller total to 0 and shows the exception message in a message
	 * box.
	 */
	private void clearOnError(Exception e) {
		lTable.removeData();
		pageRoller.setTotalRows(0);
		new MessageBox("查询失败：" + e.getMessage(), 1, 1).show();
	}

	/**
	 * Called by the page roller; records the page index and returns the row count that refreshDb
	 * reports.
	 */
	public int jump(int index, int rows) {
		int ret = 0;
		try {
			this.pageIndex = index;
			ret = this.refreshDb(index, rows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}	
}
