/*
 * Finds collecting units for a chosen set of income items. initize builds the query and list
 * panels from configured view ids, makes the item tree multi-select, attaches a RefMouseAdapter
 * bound to this panel to each button, and registers with the page roller. doSearch and jump both
 * refuse selections of 1000 or more; otherwise they call setTableData, which fetches one page
 * through the operation object and updates the list and the roller total.
 */
package com.milatec.untax.search.baseinfo.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.search.baseinfo.operation.UnitItemSelect_Operation;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Toolkit;
import java.util.List;

public class UI_SelectByItem_Main extends FModulePanel implements Rollable{

	private FQueryPanel qTable;

	private FListPanel lTable;
	
	/**
	 * Created together with the panel, so the service bean is looked up when this panel is
	 * constructed.
	 */
	private UnitItemSelect_Operation op = new UnitItemSelect_Operation();
	
	private FTreeAssistInput item_id;
	
	/**
	 * Reset to 1 by each new search; jump sets it to the page the roller requests.
	 */
	public int pageIndex = 1;

	public FPageRoller pageRoller;
	
	public int pageRows = 0;
	
	public void initize() {
		try {
			UIControlFactory _factory = new UIControlFactory("com/milatec/untax/search/baseinfo/xml/UI_SelectByItem_Main.xml");
			FPanel _panel  = (FPanel) _factory.createControlById("panel_main");
			
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("itemunitselect", "search_id"));
			FPanel _card01 = (FPanel) (_panel).getSubControl("card_01");
			_card01.add(qTable);
		
			item_id =(FTreeAssistInput)qTable.getSubControl("item_id");
			// Lets several items be checked; getAllSelectedDatas later returns the checked set
			// that is used as the query filter.
			item_id.setIsCheck(true);

			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("itemunitselect", "list_id"));
			_card01 = (FPanel) (_panel).getSubControl("panel_01");
			_card01.add(lTable);

			// Every button found on this panel gets a mouse adapter bound to this panel.
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; (list1 != null && i < list1.size()); i++) {
				System.out.println(i + " " + list1.get(i).toString());
				((FButton) list1.get(i)).addMouseListener(new RefMouseAdapter(this));
			}
			
			pageRoller =(FPageRoller)_panel.getSubControl("page_detail");
			pageRows = pageRoller.getPageRows();
			// After this call the roller requests pages through jump.
			pageRoller.setRollable(this);
			
			lTable.setVisible(true);
			lTable.setTableRowVisible(true);
			add(_panel);
			this.createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception e) {
			// A setup failure is printed and logged, and the remaining controls stay unset.
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}
	
	//查询按钮
	public void doSearch(){
		try {
			// A new search always starts from the first page.
			this.pageIndex = 1;
			// A selection of 1000 or more items is refused with a message and no query is run. The
			// limit is checked here and in jump.
			if(null != this.item_id.getAllSelectedDatas() && this.item_id.getAllSelectedDatas().size() >= 1000){
				MessageBox msg = new MessageBox("所选择收入项目条目超出允许选择的范围(1000条)！请重新选择数目在范围内的数据",2, 1);
				msg.setVisible(true);
			}else
			setTableData(pageIndex, pageRows,this.item_id.getAllSelectedDatas());
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Clears the list before querying, so a failing query leaves the list empty; it returns 0 on
	 * an empty page or an error, and after an error the roller keeps its previous total.
	 */
	private int setTableData(int pageIndex, int pageRows,List id){
		int retCount = 0;
		lTable.removeData();
		try {			
			List temlist = op.findUnitbyItem(pageIndex, pageRows, id);
			// Index 0 of the service result is the total count as text, index 1 is the list of
			// page rows.
			List result = (List)temlist.get(1);
			retCount  = Integer.parseInt(temlist.get(0).toString());
			// An empty page sets the count to 0, so the roller shows no pages.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCount;
	}
	
	/**
	 * Called by the page roller with the requested page and row count; returns the total rows, or
	 * 0 when the selection is refused.
	 */
	public int jump(int index,int rows) {		
		int ret = 0;
		try {
			this.pageIndex = index;
			// The selection is read once, and that same list is both checked against the limit and
			// sent to the query.
			List ids = this.item_id.getAllSelectedDatas();
			if(null != ids && ids.size() >= 1000){
				MessageBox msg = new MessageBox("所选择收入项目条目超出允许选择的范围(1000条)！请重新选择数目在范围内的数据",2, 1);
				msg.setVisible(true);
			}else
			ret = this.setTableData(index, rows,ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
