/*
 * A modal dialog that applies one chosen value to the checked nodes of a tree in a single batch
 * call. The dialog has two modes held in is_change: 0 lists income items and 1 lists collecting
 * units. Clicking the title control flips the mode, and showUI then reloads the tree and the input
 * sources. An element_btnN click reads the checked tree data and the value chosen in the matching
 * input, and passes both, with the current mode, to batchElementN, which forwards them to
 * UnitItemManage_Operation. setTree and the element setters configure their controls according to
 * is_change, so the mode must be set before they run.
 */
package com.milatec.untax.basedata.unititemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.tree.DefaultTreeCellRenderer;

public class UI_BatchUpdateElement extends JDialog {

	/**
	 * Built from the layout XML in initize; the controls below are looked up from the panels it
	 * creates.
	 */
	UIControlFactory factory = null;

	String module_id;

	private FPanel panel = null;

	/**
	 * Mode flag read by setTree, the element setters, setButton and the batch calls: 0 for items,
	 * 1 for units. It starts at 0, so the first load uses the items setup.
	 */
	private int is_change = 0;
	private FTree tree;
	private UnitItemManage_Operation op =new UnitItemManage_Operation();
	/**
	 * Option list given to element_tree5 as its reference model in mode 0; element_btn5 later
	 * parses the chosen value with Integer.parseInt.
	 */
	private String checkType = "1#按单位+2#按项目+3#两者都要+4#无";

	private FPanel operationPanel = null;
	private FTreeAssistInput element_tree1 = null;

	private FTreeAssistInput element_tree2 = null;

	private FTreeAssistInput element_tree3 = null;

	private FTreeAssistInput element_tree4 = null;
	private FComboBox element_tree5 = null;

	private FButton batch_mk_btn = null;

	private FButton batch_bs_btn = null;

	/**
	 * The dialog is modal, so the constructor does not return until initize has shown the window
	 * and it has been closed; errors there are printed and shown in a message box.
	 */
	public UI_BatchUpdateElement(JFrame frame, String module_id) {
		super(frame, "批量更新基础信息", true);
		this.module_id = module_id;
		try {
			this.initize();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}

	}

	/**
	 * Builds the controls, shows the dialog and disposes it once setVisible returns.
	 */
	public void initize() throws Exception {
		try {
			setFactory(new UIControlFactory("com/milatec/untax/basedata/unititemmanage/xml/UI_BatchSetElementByItem.xml"));

			// 加载Panel
			panel = (FPanel) factory.createControlById("panel");
			this.getContentPane().add(panel);

			
			// operationPanel is set first because the inputs below are found through it.
			this.setOperationPanel((FPanel) panel.getSubControl("panel01"));
			
			this.operationPanel.addMouseListener(new RefMouseAdapter(this));
			this.setTree((FTree) panel.getSubControl("tree1"));
			tree.setIsCheckBoxEnabled(true);
			int height = tree.getHeight();
			tree.addMouseListener(new RefMouseAdapter(this));
			this.setElement_tree1((FTreeAssistInput) this.operationPanel.getSubControl("element_tree1"));
			element_tree1.addMouseListener(new RefMouseAdapter(this));
			int i = element_tree1.getSize().width;
			element_tree1.setSize(600, 40000);
			this.setELement_tree2((FTreeAssistInput) this.operationPanel.getSubControl("element_tree2"));
			element_tree2.addMouseListener(new RefMouseAdapter(this));
			this.setElement_tree3((FTreeAssistInput) this.operationPanel.getSubControl("element_tree3"));
			element_tree3.addMouseListener(new RefMouseAdapter(this));
			this.setElement_tree4((FTreeAssistInput) this.operationPanel.getSubControl("element_tree4"));
			element_tree4.addMouseListener(new RefMouseAdapter(this));
			this.setElement_tree5((FComboBox) this.operationPanel.getSubControl("element_tree5"));
			element_tree5.addMouseListener(new RefMouseAdapter(this));
			// Every button found on the dialog gets the same kind of listener, so the id dispatch
			// in mouseClicked decides what each one does.
			List btn = UITools.getControlByType(this, "button");
			for (i = 0; i < btn.size(); i++) {
				FButton button = (FButton) btn.get(i);
				button.addMouseListener(new RefMouseAdapter(this));
			}

			// 本窗口页面的描述
			Dimension d = new Dimension(800, 500);
			this.setSize(d);
			this.setLocation(100, 100);
			// Blocks here while the modal dialog is open; the finally block then disposes it, and
			// it also runs after an exception.
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		} finally {
			this.dispose();
		}

	}

	// 事件映射
	public void mouseClicked(MouseEvent e) {

		// If the id cannot be read, the method logs the error and returns before reaching any
		// branch.
		String id = "";

		// 获得事件控件ID
		try {
			// Reflection is used because the event sources are of different control types that
			// each expose getId.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("title")) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
				// Passing the current value makes setIs_change flip it: 0 becomes 1 and 1 becomes
				// 0. Each left single click on title therefore toggles between items and units
				// before showUI reloads.
				setIs_change(is_change);
				try {
					showUI();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else if (id.equalsIgnoreCase("element_btn1")) {
			// Unlike the other buttons, this one shows the completion box whenever no exception is
			// thrown, because batchElement1 checks the list only for null and not for emptiness.
			if (null != element_tree1.getSelectedData() && null != tree.getAllSelectedDatas()) {
				try {
					List lst = tree.getAllSelectedDatas();
					// Only the chr_id of the chosen node is sent, and the same id is applied to
					// every checked tree node.
					batchElement1(lst, (String) element_tree1.getSelectedData().get("chr_id"), is_change);
					new MessageBox("批量更新完成", 2, 1).show();
				} catch (Exception e1) {
					// Failures are printed and shown in an error box. The completion message is
					// skipped.
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			} else
				new MessageBox("请选择批量设置的要素", 2, 1).show();

		}

		// 二级科目
		if (id.equalsIgnoreCase("element_btn2")) {
			if (null != element_tree2.getSelectedData() && null != tree.getAllSelectedDatas()) {
				try {
					List lst = tree.getAllSelectedDatas();
					batchElement2(lst, (String) element_tree2.getSelectedData().get("chr_id"),
							is_change);
					// The completion box is skipped for an empty selection because batchElement2
					// has already shown its own prompt in that case.
					if (0 != lst.size())
						new MessageBox("批量更新完成", 2, 1).show();
				} catch (Exception e1) {
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			} else
				new MessageBox("请选择批量设置的要素", 2, 1).show();

			// 本息
		} else if (id.equalsIgnoreCase("element_btn3")) {
			if (null != element_tree3.getSelectedData() && null != tree.getAllSelectedDatas()) {
				try {
					batchElement3(tree.getAllSelectedDatas(), (String) element_tree3.getSelectedData().get("chr_id"),
							is_change);
					// getAllSelectedDatas is read again here rather than kept from the call above.
					if (0 != tree.getAllSelectedDatas().size())
						new MessageBox("批量更新完成", 2, 1).show();
				} catch (Exception e1) {
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
				// Runs after the try block, so the chosen chr_id is printed even when the update
				// failed.
				System.out.println("选中的chr_id is " + element_tree3.getSelectedData().get("chr_id"));
			} else
				new MessageBox("请选择批量设置的要素", 2, 1).show();

			// 收费种类
		} else if (id.equalsIgnoreCase("element_btn4")) {
			if (null != element_tree4.getSelectedData() && null != tree.getAllSelectedDatas()) {
				try {
					batchElement4(tree.getAllSelectedDatas(), (String) element_tree4.getSelectedData().get("chr_id"),
							is_change);
					if (0 != tree.getAllSelectedDatas().size())
						new MessageBox("批量更新完成", 2, 1).show();
				} catch (Exception e1) {
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			} else
				new MessageBox("请选择批量设置的要素", 2, 1).show();

			// 核算归集方式
		} else if (id.equalsIgnoreCase("element_btn5")) {
			// Like the other buttons, this one tests the chosen combo value and the tree's checked
			// list.
			if (null != element_tree5.getValue() && null != tree.getAllSelectedDatas()) {
				try {
					int[] checkrows = tree.getSelectionRows();
					((DefaultTreeCellRenderer) tree.getCellRenderer()).setTextSelectionColor(Color.ORANGE);
					// The combo value must be a numeric string. Anything else makes parseInt throw
					// NumberFormatException, which the catch below reports.
					String selectData = (String) element_tree5.getValue();
					batchElement5(tree.getAllSelectedDatas(), Integer.parseInt(selectData), is_change);
					if (0 != tree.getAllSelectedDatas().size())
						new MessageBox("批量更新完成", 2, 1).show();
				} catch (Exception e1) {
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			} else
				new MessageBox("请选择批量设置的要素", 2, 1).show();

			// 取消
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			// Closing the dialog lets setVisible in initize return.
			this.dispose();
		}
	}
    /**
     * 基本显示操作
     * @throws Exception
     */
	private void showUI() throws Exception {
		// setTree reloads tree1 from panel with items or units according to is_change.
		this.setTree((FTree) panel.getSubControl("tree1"));
		this.setOperationPanel(operationPanel);
		// A value other than 0 or 1 leaves the inputs as they are.
		switch (is_change) {
		case 0:
			this.setElement_tree1((FTreeAssistInput) panel.getSubControl("element_tree1"));
			this.setELement_tree2((FTreeAssistInput) panel.getSubControl("element_tree2"));
			this.setElement_tree3((FTreeAssistInput) panel.getSubControl("element_tree3"));
			this.setElement_tree4((FTreeAssistInput) panel.getSubControl("element_tree4"));
			this.setElement_tree5((FComboBox) panel.getSubControl("element_tree5"));
			break;
		case 1:
			this.setElement_tree1((FTreeAssistInput) panel.getSubControl("element_tree1"));
			// In mode 1 only element_tree1 stays in use, rebound to the receiving account source.
			// element_tree2 is retitled and then, like the other three inputs, cleared from its
			// field.
			element_tree2.setTitle("收入账户");
			this.element_tree2 = null;
			this.element_tree3 = null;
			this.element_tree4 = null;
			this.element_tree5 = null;
			break;
		}
		this.setButton();
	}
   /**
    * 设置按钮，如果是设置收入账户，将设置按钮名称改为"收入账户"
    */
	private void setButton() {
		// Only mode 1 renames the two buttons; switching back to mode 0 leaves their titles
		// unchanged.
		if (1 == is_change) {
			this.batch_bs_btn.setTitle("切换");
			this.batch_mk_btn.setTitle("收入账户");
		}
	}

	/**
	 * A null list shows a prompt and nothing is sent; an empty non-null list is passed to the
	 * operation as it is.
	 */
	private void batchElement1(List pri_element, String element_id,int changeStatus) throws Exception {


		String strtemp = new String();
		if (null == pri_element) {
			strtemp = "请选择相关联的项目";
			new MessageBox(strtemp, 2, 1).show();// 弄得界面提示
		} else {// 批量更新
			op.bacthElement1ByItem(pri_element, element_id,changeStatus);
		}

	}

	// 按项目批量设置银行科目
	private void batchElement2(List pri_element, String element_id,int changeStatus) throws Exception {
		// An empty selection gets a prompt instead of an update; mouseClicked has already ruled
		// out a null list.
		String strtemp = new String();
		if (0 == pri_element.size()) {
			strtemp = "请选择相关联的项目";
			new MessageBox(strtemp, 2, 1).show();// 弄得界面提示
		} else {
			// 批量更新
			op.bacthElement2ByItem(pri_element, element_id,changeStatus);
		}
	}

	// 按项目批量设置本息
	private void batchElement3(List pri_element, String element_id,int changeStatus) throws Exception {
		String strtemp = new String();
		if (0 == pri_element.size()) {
			strtemp = "请选择相关联的项目";
			new MessageBox(strtemp, 2, 1).show();// 弄得界面提示
		} else {
			op.bacthElement3ByItem(pri_element, element_id,changeStatus);
		}
	}

	// 按项目批量设置收费种类
	private void batchElement4(List pri_element, String element_id,int changeStatus) throws Exception {
		String strtemp = new String();
		if (0 == pri_element.size()) {
			strtemp = "请选择相关联的项目";
			new MessageBox(strtemp, 2, 1).show();// 弄得界面提示
		} else {
			op.bacthElement4ByItem(pri_element, element_id,changeStatus);
		}
	}

	// 按项目批量设置核算归集方式
	private void batchElement5(List pri_element, int element_id,int changeStatus) throws Exception {
		// Same guard as batchElement2, but element_id here is the integer parsed from the combo
		// value, not a chr_id.
		String strtemp = new String();
		if (0 == pri_element.size()) {
			strtemp = "请选择相关联的项目";
			new MessageBox(strtemp, 2, 1).show();// 弄得界面提示
		} else {
			op.bacthElement5ByItem(pri_element, element_id,changeStatus);
		}
	}

	public UIControlFactory getFactory() {
		return factory;
	}

	public void setFactory(UIControlFactory factory) {
		this.factory = factory;
	}

	public int getIs_change() {
		return is_change;
	}

	public void setIs_change(int is_change) {
		// Toggles rather than stores 0 and 1: setIs_change(0) leaves is_change at 1 and
		// setIs_change(1) leaves it at 0. Any other value, for example 3, is stored as given.
		switch (is_change) {
		case 0:
			this.is_change = 1;
			break;
		case 1:
			this.is_change = 0;
			break;
		default:
			this.is_change = is_change;
		}
	}

	public FTree getTree() {
		return tree;
	}

	public void setTree(FTree tree) throws Exception {
		try {
			// The tree argument is not read; both branches take tree1 from panel. For a mode
			// outside 0 and 1 nothing is reloaded.
			switch (is_change) {
			case 0:
				this.tree = (FTree) panel.getSubControl("tree1");
				this.tree.setIsCheck(true);
				this.tree.setRoot("所有收入项目信息");
				this.tree.setData(op.getAllItems());
				
				break;
			case 1:
				this.tree = (FTree) panel.getSubControl("tree1");
				this.tree.setRoot("所有执收单位信息");
				this.tree.setData(op.getAllBinessUnits());
				this.tree.setIsCheck(true);
				break;
			}
		} catch (Exception e) {
			// Failures are logged and rethrown so that initize and showUI receive them.
			Log.error(e.getMessage());
			throw e;
		}
	}

	public FTreeAssistInput getElement_tree1() {
		return element_tree1;
	}

	public void setElement_tree1(FTreeAssistInput ele_tree1) {
		// The data source depends on the mode: IN_AD for items and UNTAX_RECACCOUNT for units. For
		// any other mode the field keeps its previous control.
		switch (is_change) {
		case 0:
			this.element_tree1 = ele_tree1;
			this.element_tree1.setSource("IN_AD");
			break;
		case 1:
			this.element_tree1 = ele_tree1;
			this.element_tree1.setSource("UNTAX_RECACCOUNT");
			break;
		}
	}

	public FTreeAssistInput getElement_tree2() {
		return element_tree2;
	}

	public void setELement_tree2(FTreeAssistInput ele_tree2) {
		// In mode 1 the control is stored without changing its source.
		switch (is_change) {
		case 0:
			this.element_tree2 = ele_tree2;
			this.element_tree2.setSource("MK");
			break;
		case 1:
			this.element_tree2 = ele_tree2;
			break;
		}
	}

	public FTreeAssistInput getElement_tree3() {
		return element_tree3;

	}

	public void setElement_tree3(FTreeAssistInput ele_tree1) {
		switch (is_change) {
		case 0:
			this.element_tree3 = ele_tree1;
			this.element_tree3.setSource("IN_BS");
			break;
		case 1:
			this.element_tree3 = ele_tree1;
			break;
		}
	}

	public FTreeAssistInput getElement_tree4() {
		return element_tree4;
	}

	public void setElement_tree4(FTreeAssistInput ele_tree4) {
		switch (is_change) {
		case 0:
			this.element_tree4 = ele_tree4;
			this.element_tree4.setSource("UNTAX_CHARGEKIND");
			break;
		case 1:
			this.element_tree4 = ele_tree4;
			break;
		}
	}

	public FComboBox getElement_tree5() {
		return element_tree5;
	}

	public void setElement_tree5(FComboBox tree5) {
		// Mode 0 loads checkType as the option list; mode 1 sets the value directly instead.
		switch (is_change) {
		case 0:
			this.element_tree5 = tree5;
			this.element_tree5.setRefModel(checkType);
			this.element_tree5.getValue();
			this.element_tree5.getRefModel();
			break;
		case 1:
			this.element_tree5 = tree5;
			this.element_tree5.setValue("马上");
			break;
		}
	}

	public FPanel getOperationPanel() {
		return operationPanel;
	}

	public void setOperationPanel(FPanel operationPanel) {
		this.operationPanel = operationPanel;
	}

}
