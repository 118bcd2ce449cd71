/*
 * A module panel that lists staff groups for the unit chosen in a tree, one page at a time, and
 * opens the edit dialog to add or modify a group. initize builds the layout, gets the service
 * bean, fills the tree, binds the page roller and the list view, and creates the toolbar. A tree
 * click or a refresh requests the page at pageIndex and pageRows for the selected node, using
 * chr_id "all" when no node is selected, and replaces the list contents. The page roller calls
 * jump, which records the page and reloads only after a refresh has already happened.
 */
package com.milatec.untax.basedata.stafforganization.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.stafforganization.ibs.IBS_StaffOrganization;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_StaffOrganization_Main extends FModulePanel implements Rollable {

	private FPanel panel;

	private FTree tree;

	/**
	 * List view that shows the current page and supplies the checked rows for modify and delete.
	 */
	private FListPanel itemListPanel = new FListPanel();

	String module_id;

	private FPageRoller pageRoller;
	/**
	 * Default page size. It is replaced by the roller's value in initize and again on every jump.
	 */
	private int pageRows = 20;

	private IBS_StaffOrganization StaffOrganizationOp;

	/**
	 * Passed to itemListPanel.create to build the list view.
	 */
	private String ViewCode = "400001019001";
	private int pageIndex;
	/**
	 * Counts calls to doRefresh, starting at 1. jump reloads only when the count is above 1, so
	 * earlier roller calls only store the page.
	 */
	int iTimes = 1;

	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/stafforganization/xml/UI_StaffOrganization_Main.xml");
			this.add((FPanel) factory.createControlById("panel"));
			// Looks up the panel that was just added. The first match becomes this.panel below.
			List list_panel = UITools.getControlById(this, "panel");

			// 取得Conf文件中的实例化工厂实例，用于取得接口实现类的实例化对象
			BeanFactory staffInfoFactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/stafforganization/conf/StaffOrganization_Conf.xml");
			this.StaffOrganizationOp = (IBS_StaffOrganization) staffInfoFactory
					.getBean("UnTax.StaffOrganization_Service");

			this.panel = (FPanel) list_panel.get(0);
			module_id = this.getModuleID();

			tree = (FTree) panel.getSubControl("tree1");
			this.initTree();

			pageRoller = (FPageRoller) UITools.getFirstControlById(this,
					"pageroller");
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			pageRoller.addRollable(this);

			FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
			itemListPanel.create(ViewCode);

			mpanel.addControl(itemListPanel);

			tree.addMouseListener(new RefMouseAdapter(this));

			this.createToolBar();

		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	private void initTree() {
		try {
			tree.setData(this.StaffOrganizationOp.getIenInfo());
			tree.addMouseListener(new RefMouseAdapter(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the edit dialog in add mode, then reloads the list for the current tree selection.
	 */
	public void doAdd() {
		XMLData controlData = new XMLData();
		controlData.put("status", "add");

		new UI_StaffOrganization_Edit(Global.mainFrame, this, controlData);

		setDataDisplayTable(tree.getSelectedData());
	}

	public void doModify() {
		// Only a single checked row can be modified. More than one, or none, shows a message
		// instead.
		if (itemListPanel.getSelectedDataByCheckBox().size() == 1) {
			try {
				itemListPanel.getSelectedDataByCheckBox();
				List lst = itemListPanel.getSelectedDataByCheckBox();
				XMLData dataSelect = (XMLData) lst.get(0);
				String chr_id = dataSelect.get("chr_id").toString();

				XMLData controlData = StaffOrganizationOp
						.getSingRecordByKey(chr_id);
				// The dialog reads "status" and "chr_id" from this data, so both must be set
				// before the dialog is constructed.
				controlData.put("status", "modify");
				controlData.put("chr_id", chr_id);

				new UI_StaffOrganization_Edit(Global.mainFrame, this, controlData);

				this.doRefresh();
			} catch (Exception e) {
				e.printStackTrace();
				MessageBox mesg = new MessageBox(e.getMessage(), 2, 1);
				mesg.setVisible(true);
			}
		} else if (itemListPanel.getSelectedDataByCheckBox().size() > 1) {
			MessageBox msg = new MessageBox("一次只能修改一条人员分组信息！",
					2, 1);
			msg.setVisible(true);
		} else {
			MessageBox msg = new MessageBox("请选择所要修改的人员分组信息！",
					2, 1);
			msg.setVisible(true);
		}
	}

	/**
	 * Asks for confirmation, where result 1 means confirmed. A delete happens only when exactly
	 * one row is checked. After any confirmed attempt, even a failed one, the list is refreshed.
	 */
	public void doDelete() {
		if (this.itemListPanel.getSelectedDataByCheckBox().size() >= 1) {
			MessageBox msg = new MessageBox("确定删除此代扣人员分组信息",
					2, 3);
			msg.setVisible(true);
			if (msg.result == 1) {
				try {
					List list = itemListPanel.getSelectedDataByCheckBox();
					if (list.size() == 1) {

						XMLData tempData = (XMLData) list.get(0);
						this.StaffOrganizationOp.deleteRecord(tempData);
						MessageBox mesg = new MessageBox("操作成功", 2, 1);
						mesg.setVisible(true);
					} else {
						MessageBox mesg = new MessageBox("一次只能删除一条记录",
								2, 3);
						mesg.setVisible(true);
					}

				} catch (Exception e) {
					MessageBox mesg = new MessageBox(e.getMessage(),
							2, 3);
					mesg.setVisible(true);
				}
				this.doRefresh();
			}
		} else {
			MessageBox msg = new MessageBox("请选择所要删除的代扣人员分组信息！",
					2, 1);
			msg.setVisible(true);
		}
	}

	/**
	 * Gets the source id through reflection, as the edit dialog does. Only a left click on the
	 * control with id "tree1" reloads the data.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1) // 表示鼠标的左键被点击
		{
			try {
				Method m;
				m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}
		if (id.equalsIgnoreCase("tree1")) {
			this.doTreeSelect(e);
		}

	}

	/**
	 * Loads the page at the current pageIndex and pageRows for the given node and swaps it into
	 * the list. A null node becomes a record with chr_id "all". Unlike doRefresh, it returns no
	 * count and does not change iTimes.
	 */
	private void setDataDisplayTable(XMLData selectData) {
		try {
			if (null == selectData) {
				selectData = new XMLData();
				selectData.put("chr_id", "all");
			}
			List data = StaffOrganizationOp.getOrganizationInfo(pageIndex,
					pageRows, selectData);
			itemListPanel.removeData();
			itemListPanel.setData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doTreeSelect(MouseEvent e) {
		if (e.getClickCount() == 1) {
			setDataDisplayTable(tree.getSelectedData());
			// After the list is loaded for the new node, the roller is sent back to its first
			// page.
			pageRoller.onFirst();
		}
	}

	/**
	 * Each call increments iTimes. The total comes from "countnum" on the first row, so a first
	 * row with countnum "45" returns 45. An empty page returns 0, as does a failure before the
	 * count is parsed.
	 */
	public int doRefresh() {
		iTimes += 1;
		int i_count = 0;
		try {

			// No node or the root chosen (no record) means "all", as in setDataDisplayTable.
			XMLData xmldata = (XMLData) tree.getSelectedData();
			if (null == xmldata) {
				xmldata = new XMLData();
				xmldata.put("chr_id", "all");
			}

			List data = StaffOrganizationOp.getOrganizationInfo(pageIndex,
					pageRows, xmldata);
			XMLData dataCount;
			// 获得xml数据中的总记录数
			String tempCount;
			if (data.size() > 0) {
				dataCount = (XMLData) data.get(0);
				tempCount = dataCount.get("countnum").toString();
				i_count = Integer.parseInt(tempCount);
			}
			itemListPanel.removeData();
			itemListPanel.setData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i_count;
	}

	/**
	 * Any value change reloads the current page.
	 */
	public void valueChanged(ValueChangeEvent e) {
		doRefresh();
	}

	/**
	 * Stores the requested page and takes the page size from the roller, not from the pageRows
	 * argument. Returns doRefresh's total, or -1 while iTimes is still 1 and nothing was loaded.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = -1;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRoller.getPageRows();
			if (iTimes > 1) {
				ret = this.doRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
