/*
 * A module panel for entering a code for unit items. The user picks a unit in a tree from
 * getAllBinessUnits, picks one row in the item list, types a code and saves it through
 * inputChargeCode. initize builds the layout from XML, fills the tree, and creates the list and
 * the pager. mouseClicked routes clicks by control id: tree1 reloads the list, itemlist fills
 * inputArea with the row's incode, and input_btn saves the code, marks the row orange and moves on
 * to the next row. A double click on the list opens UI_UnitItemManage_Modify. The selected tree
 * node is the shared filter for the tree click, doRefresh and jump, the pager callback that also
 * updates the task-summary label when Util.getTaskParm() is "1".
 */
package com.milatec.untax.basedata.unititemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.List;

public class UI_UnitItemChargeNumber extends FModulePanel implements Rollable
{

	private static final long serialVersionUID = 1L;

	// 主面板
	private FPanel panel;

	// 树
	private FTree tree;

	// 操作提供者
	private UnitItemManage_Operation op = new UnitItemManage_Operation();

	/**
	 * Created when the field is set up, not in initize, so it exists before create() gives it
	 * columns.
	 */
	private FListPanel itemListPanel = new FListPanel();

	String module_id;

	// --任务提示
	private FLabel lblTask;

	FQueryPanel qTable = new FQueryPanel();

	public FComboBox cmbxstatus;// 单位项目的任务状态

	private FPageRoller pageRoller;

	/**
	 * Taken from the pager in initize and then replaced by each jump call.
	 */
	private int pageRows;// 每页显示的行数

	public int pageIndex = 1;// 当前页的index

	/**
	 * Returned by jump when a query fails, so the pager keeps the last count it had.
	 */
	private int totalRows = 0;// 最近一次成功查询的总行数

	private FTable itemTable = null;
	
	private FTextField inputArea = null;

	public void initize()
	{
		itemListPanel.getSelectedRowModelIndex();

		try
		{
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/unititemmanage/xml/UI_UnitItemSetChargeNumber.xml");

			add((FPanel) factory.createControlById("panel"));
			List list_panel = UITools.getControlById(this, "panel");
			// The panel just added is found again by id, and the first match is used.
			panel = (FPanel) list_panel.get(0);
			
			module_id = this.getModuleID();
			
			tree = (FTree) panel.getSubControl("tree1");
			lblTask = (FLabel) panel.getSubControl("task");
			
			pageRoller = (FPageRoller) panel.getSubControl("pageroller");
			pageRows = pageRoller.getPageRows();
			// Registers this panel as the pager's target, so paging calls jump.
			pageRoller.setRollable(this);
			initTree();

			// --得到模版
			FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
			// 得到单位项目列表

			String stable1 = ConfigUtil.getStrViewObject("unititem",
					"inputincode_id");

			// The columns come from the configured view for unititem and inputincode_id.
			itemListPanel.create(stable1);
			itemListPanel.setId("itemlist");
			itemListPanel.setIsCheck(false);
			// Single clicks go to mouseClicked as id itemlist; the anonymous listener below adds a
			// double-click action, so a double click also runs the itemlist branch.
			itemListPanel.addMouseListener(new RefMouseAdapter(this));
			
			inputArea = (FTextField) panel.getSubControl("inputarea");
			itemListPanel.addMouseListener(new MouseListener()
			{

				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						new UI_UnitItemManage_Modify(
								Global.mainFrame, tree,
								itemListPanel, false, module_id, cmbxstatus);
					}
				}

				public void mouseEntered(MouseEvent e)
				{
				}

				public void mouseExited(MouseEvent e)
				{
				}

				public void mousePressed(MouseEvent e)
				{
				}

				public void mouseReleased(MouseEvent e)
				{
				}
			});
			
			// 为按钮注册鼠标事件
			List btn = UITools.getControlByType(this, "button");
			for (int i = 0; i < btn.size(); i++)
			{
				((FButton) btn.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}

			mpanel.addControl(itemListPanel);
			createToolBar();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}

	}

	private void initTree()
	{
		try
		{
			// If loading fails the tree stays empty, but the mouse listener below is still
			// attached.
			tree.setData(op.getAllBinessUnits(), "执收单位");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		tree.addMouseListener(new RefMouseAdapter(this));
	}

	public void mouseClicked(MouseEvent e) throws Exception
	{
		String id = "";
		// A click with any button other than the left one leaves id empty and matches no branch.
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			try
			{
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			}
			catch (Exception e1)
			{
				LogClient.error(e1.getMessage());
				return;
			}
		}

		if (id.equalsIgnoreCase("tree1"))
		{
			doTreeSelect(e);
			// Runs on every left click on the tree, including the second click of a double click,
			// which does not reload the list.
			inputArea.setValue("");
		}
		
		if (id.equalsIgnoreCase("input_btn"))
		{
			// The row count is taken before the save and used later to test whether a next row
			// exists.
			int size = itemListPanel.getData().size();
			List itemlst = itemListPanel.getSelectedData();
			XMLData ienlst = tree.getSelectedData();
			// Exactly one list row and a tree node must be selected; otherwise only a message is
			// shown.
			if (null==itemlst || null==ienlst || 1 != itemlst.size())
			{
				new MessageBox("请检查设置的单位项目", 2, 1).show();
			}
			else
			{
				XMLData itmdata = (XMLData)itemlst.get(0);
				String unititemid = (String)itmdata.get("chr_id"); 
				// Whatever is in inputArea is saved as is, including an empty value.
				String code = (String) inputArea.getValue();
				op.inputChargeCode(unititemid,code);
				int a = itemListPanel.getSelectedRowModelIndex();
				new MessageBox("插入的编码为:"+code + ",完成！", 2, 1).show();
				itemListPanel.getCurrentRowIndex();
				itemListPanel.setCellBackgroup(Color.ORANGE,a);
				// After the save the row is marked orange. With 5 rows and row 2 saved, the
				// selection moves to row 3 and its incode is loaded. Saving row 4, the last row,
				// leaves the selection and the typed code in place.
				if(a<size-1)
				{
					itemListPanel.setRowSelectionInterval(a+1,a+1);
					List lst = itemListPanel.getSelectedData();
					String inputCode = "";
					if( null!=lst && lst.size()>0)
					{
						// The item's stored incode is looked up by its item_id and ien_id.
						String ienID = (String)((XMLData)lst.get(0)).get("ien_id");
						String itemID = (String)((XMLData)lst.get(0)).get("item_id");
						XMLData data = op.getBasicInfoBy2Id(itemID,ienID);
						inputCode = (String)data.get("incode");
					}
					inputArea.setValue(inputCode);
				}
			}
		}

		if (id.equalsIgnoreCase("itemlist"))
		{
			List lst = itemListPanel.getSelectedData();
			String inputCode = "";
			// With no selected row the input box is cleared.
			if( null!=lst && lst.size()>0)
			{
				String ienID = (String)((XMLData)lst.get(0)).get("ien_id");
				String itemID = (String)((XMLData)lst.get(0)).get("item_id");
				XMLData data = op.getBasicInfoBy2Id(itemID,ienID);
				inputCode = (String)data.get("incode");
			}
			inputArea.setValue(inputCode);
		}
	}

	/**
	 * 设置数据显示的区域
	 * 
	 * @param selectData
	 */
	private void setDataDisplayTable(XMLData selectData)
	{
		// With a node, items are fetched by its chr_id alone with page arguments 0, 0, and a null
		// result shows an empty list. Without a node, every item of the module is fetched.
		if (null != selectData)
		{
			try
			{
				XMLData temp1 = new XMLData();
				temp1.put("chr_id", selectData.get("chr_id").toString());
				XMLData data = op.getItemsByIen(0, 0, temp1);
				if (null != data)
					itemListPanel.setData(data);
				else
					itemListPanel.setData(new XMLData());

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// -- 得到该模块下所有业务，按照条件来查询
			XMLData temp1 = new XMLData();
			temp1.put("module_id", this.getModuleID());
			temp1.put("chr_id", null);
			try
			{
				XMLData data = op.getItems(0, 0, temp1);
				itemListPanel.setData(data);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

		}
	}

	/**
	 * 树节点选择事件
	 */
	private void doTreeSelect(MouseEvent e)
	{
		if (e.getClickCount() == 1)
		{
			setDataDisplayTable(tree.getSelectedData());
			// Clears the orange marks left from the previous list.
			itemListPanel.clearCellAttribute();
		}
	}
	
	/**
	 * Reloads the list for the selected node using module_id and chr_id, then updates the task
	 * label when the task parameter is "1". Unlike jump, it adds no status condition and passes
	 * page arguments 0, 0.
	 */
	public void doRefresh(){
		try{
			XMLData xmldata = tree.getSelectedData();
			XMLData xmlCondition = new XMLData();
			if (null != xmldata)
			{
				xmlCondition.put("module_id", this.getModuleID());
				xmlCondition.put("chr_id", xmldata.get("chr_id").toString());
				XMLData data = op.getItems(0, 0, xmlCondition);

				data = op.getItemsByIen(0, 0, xmlCondition);
				// A null result clears the list instead of showing stale rows.
				if (data == null)
					itemListPanel.removeData();
				else
					itemListPanel.setData(data);
				if (Util.getTaskParm().equals("1"))
				{
					setTask(xmlCondition);
				}
			}
			else
			{
				// -- 得到该模块下所有业务，按照条件来查询
				XMLData temp1 = new XMLData();
				temp1.put("module_id", this.getModuleID());
				temp1.put("chr_id", null);
				try
				{
					XMLData data = op.getItems(0, 0, temp1);
					itemListPanel.setData(data);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 下拉框值改变时的动作
	 */
	public void valueChanged(ValueChangeEvent e)
	{
		// The event's own value is not read; any change just triggers a full refresh.
		doRefresh();
	}
	
	/**
	 * 批量修改要素后刷新列表
	 */
	public void doBatchUpdateElement()
	{
		new UI_BatchUpdateElement(Global.mainFrame,module_id);
		doRefresh();
	}

	/**
	 * 翻页：按页码和每页行数重新加载列表，返回总行数
	 */
	public int jump(int pageIndex, int pageRows)
	{
		// Stores the requested page so later calls and the public pageIndex reflect it.
		this.pageIndex = pageIndex;
		this.pageRows = pageRows;

		XMLData xmldata = tree.getSelectedData();
		XMLData data = null;
		XMLData xmlCondition = new XMLData();
		xmlCondition.put("module_id", this.getModuleID());
		if (null != cmbxstatus)
		{
			xmlCondition.put("status", cmbxstatus.getValue());// 添加到查询条件里面
		}
		else
		{
			// With no status combo box the query uses status 001.
			xmlCondition.put("status", "001");
		}
		if (null != xmldata)
		{// 判断执收单位选中
			xmlCondition.put("chr_id", xmldata.get("chr_id").toString());
		}
		else
		{
			xmlCondition.put("chr_id", null);
		}
		try
		{
			data = op.getItemsByIen(this.pageIndex, this.pageRows
					= pageRows, xmlCondition);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
			// On failure the pager is left unchanged and the previous total is returned.
			return totalRows;
		}
		// The total comes from the total_count sub-object. For example "37" gives 37, and a
		// missing value or a null result gives 0.
		String total_count = data != null ? (String) data.getSubObject("total_count") : null;
		int total = Integer.parseInt(total_count != null ? total_count : "0");
		pageRoller.setTotalRows(total);
		totalRows = total;

		if (Util.getTaskParm().equals("1"))
		{
			setTask(xmlCondition);
		}

		// An empty record list clears the table rather than setting empty data.
		if (data == null || data.getRecordList().size() == 0)
		{
			itemListPanel.removeData();
		}
		else
		{
			itemListPanel.setData(data);
		}
		return total;
	}

	
	/**
	 * Builds the task label with one entry per status from findModuleStatus, looking up each
	 * status_code in getTask's result. For example, codes 001 and 002 with a result of only {001:
	 * 3} give "T1: 3条    T2: 0条    ". If getTask throws, only the titles built so far are shown.
	 */
	public void setTask(XMLData xmlCondition)
	{
		List statusModule = findModuleStatus();
		String all_status[] = new String[statusModule.size()];
		String status_name[] = new String[statusModule.size()];
		for (int i = 0; i < statusModule.size(); i++)
		{
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
					.toString();
			if (i >= 0)
			{
				status_name[i] = ((XMLData) statusModule.get(i)).get(
						"display_title").toString()
						+ ": ";
			}

		}
		StringBuffer sb = new StringBuffer();
		try
		{
			XMLData data = op.getTask(xmlCondition.get("module_id").toString());
			for (int i = 0; i < status_name.length; i++)
			{
				sb.append(status_name[i]);
				if (null != data && data.get(all_status[i]) != null)
				{
					sb.append(data.get(all_status[i]).toString() + "条    ");
				}
				else
				{
					sb.append("0条    ");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		lblTask.setTitle(sb.toString());
	}
	
}
