/*
 * Links income items to an executing unit in batch, inside a modal dialog with a unit tree, a
 * checkable item tree, a bank-account input panel and a list of item links. Selecting a unit loads
 * its existing links through setDataDisplayTable. Checking items and pressing add appends new rows
 * marked with statue "1" and stamped with the bank settings and a verify code. Save requires at
 * least one "1" row and then runs op.batchSetBasicInfo on a background thread; on success every
 * row becomes statue "0". The statue flag ties the flow together: delete refuses "0" rows, and
 * switching units offers to save while "1" rows remain.
 */
package com.milatec.untax.basedata.unititemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.ProgressFrame;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 批量设置单位项目
 */
public class UI_BatchSetDialog extends JDialog implements Runnable {
	/**
	 * Passed unchanged to batchSetBasicInfo when saving.
	 */
	String module_id;

	private FPanel panel = null;

	private FTree tree = null;

	private UnitItemManage_Operation op = new UnitItemManage_Operation();

	private FTree itemtree; // 收入项目树

	private FInputPanel bankinfoinputPanel = new FInputPanel(); // 收款帐号

	private FListPanel itemListPanel = new FListPanel(); // 收入项目关联列表

	/**
	 * Row of the unit tree whose links are currently loaded; restored when the user chooses to
	 * save pending rows instead of switching units.
	 */
	private int SelectRow = 0;

	public UI_BatchSetDialog(JFrame frame, String module_id) {
		super(frame, "批量添加单位项目", true);
		this.module_id = module_id;
		try {
			initize();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1)
					.show();
		}
	}

	/**
	 * 初始化
	 */
	public void initize() throws Exception {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/unititemmanage/xml/UI_Batchset.xml");
			panel = (FPanel) factory.createControlById("panel");
			getContentPane().add(panel);

			tree = (FTree) panel.getSubControl("tree1");
			// A failure to load units is reported, but the rest of the dialog is still built.
			try {
				tree.setData(op.getAllBinessUnits(), "执收单位");
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox(e.getMessage(), 2, 1)
						.show();
			}
			tree.addMouseListener(new RefMouseAdapter(this));

			itemtree = (FTree) panel.getSubControl("tree2");
			try {
				itemtree.setRoot("所有收入项目信息");
				itemtree.setData(op.getAllItems());
				itemtree.setIsCheck(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			itemtree.addMouseListener(new RefMouseAdapter(this));

			List btn = null;
			btn = UITools.getControlByType(this, "button");
			for (int i = 0; i < btn.size(); i++) {
				((FButton) btn.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}

			// The config view ids decide which fields the bank input panel and the link list
			// contain.
			String sbaicinfo = ConfigUtil.getStrViewObject("unititem", "batch_bankinfo_id");
			bankinfoinputPanel.create(sbaicinfo);
			bankinfoinputPanel.setTopInset(40);
			bankinfoinputPanel.setRightInset(5);
			bankinfoinputPanel.setLeftInset(5);
			FPanel bank_panel = (FPanel) panel.getSubControl("bank_panel");
			bank_panel.addControl(bankinfoinputPanel);

			FPanel panel02 = (FPanel) panel.getSubControl("panel02");
			String sitemList =  ConfigUtil.getStrViewObject("unititem", "batch_itemlist_id");
			itemListPanel.create(sitemList);
			itemListPanel.setId("itemlist");
			panel02.addControl(itemListPanel);
			// 默认值
			if (bankinfoinputPanel.getSubControl("accflag") != null) {
				((FComboBox) bankinfoinputPanel.getSubControl("accflag"))
						.setValue(new Integer(1));
			}
			// 界面设定方法
			Dimension d = new Dimension(1010, 600);
			this.setSize(d);
			this.setLocation(50, 50);
			// The dialog is modal, so this call blocks until the dialog is closed; the finally
			// block then disposes it, and it also disposes it when building fails.
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1)
					.show();
		} finally {
			dispose();
		}
	}

	/**
	 * Handles clicks from the buttons and both trees, keyed on the id read by reflection from the
	 * source's getId. Only left clicks are handled, and a reflection failure is logged and
	 * ignored.
	 */
	public void mouseClicked(MouseEvent e) {

		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
			if (id.equalsIgnoreCase("btn_save")) {
				// 保存批量设置
				try {
					doBatchSave();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (id.equalsIgnoreCase("btn_cancel")) {
				bankinfoinputPanel = null;
				itemListPanel = null;
				itemtree = null;
				op = null;
				panel = null;
				tree = null;
				this.dispose();
			} else if (id.equalsIgnoreCase("btn_add")) {
				/* 增加项目关联 */
				doAdd();
			} else if (id.equalsIgnoreCase("btn_delete")) {
				/* 删除项目关联 */
				doDelete();
			}
			// This is a separate test rather than part of the chain above, but the ids cannot
			// overlap, so at most one action runs per click.
			if (id.equalsIgnoreCase("tree1")) {
				/* 选择执收单位机构树 */
				doTreeSelect(e);
			}
		}
	}

	/**
	 * 批量执行动作
	 * 
	 * void
	 */
	private void doBatchSave() {
		if (doSaveCheck()) {
			// The thread name is what run checks before doing any work, so run only saves when
			// started from here.
			Thread save = new Thread(this, "untax_batchsetsave");
			save.start();
		}
	}

	/**
	 * 添加事件 void
	 */
	private void doAdd() {
		if (doAddCheck()) {
			// The new rows are tied to the unit currently selected in tree1, which doAddCheck has
			// just verified.
			String ien_id = tree.getSelectedData().get("chr_id").toString();
			XMLData bankinfo = bankinfoinputPanel.getData();
			List list = new ArrayList();
			// Walks the item tree breadth-first and keeps only checked leaves other than the root.
			// Each one is re-read through getItemById by its chr_id, so the rows added are fresh
			// item records rather than the tree's node data.
			Enumeration df = itemtree.getRoot().breadthFirstEnumeration();
			DefaultMutableTreeNode node = null;
			PfTreeNode pfNode = null;
			Object obj = null;
			while (df.hasMoreElements()) // 向量list 存取选择的 列
			{
				node = (DefaultMutableTreeNode) df.nextElement();
				pfNode = (PfTreeNode) node.getUserObject();
				if (node.isLeaf() && pfNode.getIsSelect()) {
					if (!node.isRoot()) {
						obj = pfNode.getCustomerObject();
						if (obj != null) {
							XMLData xmlObj = op
									.getItemById(((XMLData) obj).get(
											"chr_id").toString());
							list.add(xmlObj);
						}
					}
				}
			}
			df = null;
			if (list.isEmpty()) {
				MessageBox msg = new MessageBox("请先选择所要设置的收入项目", 2, 1);
				msg.setVisible(true);
			} else {
				// 判断收入项目是否在已设置的项目中重复
				List newItemList = new ArrayList();
				List oldItemList = itemListPanel.getData();
				if (null != oldItemList && oldItemList.size() > 0) {
					for (int j = 0; j < oldItemList.size(); j++) {
						newItemList.add(oldItemList.get(j));
					}
					for (int i = 0; i < list.size(); i++) {
						boolean isfound = false;
						for (int j = 0; j < oldItemList.size(); j++) {
							if (isfound)
								break;
							String newItemId = ((XMLData) list.get(i)).get(
									"chr_id").toString();
							String oldItemId;
							if (((XMLData) oldItemList.get(j))
									.containsKey("item_id")
									&& null != ((XMLData) oldItemList.get(j))
											.get("item_id")) {
								oldItemId = ((XMLData) oldItemList.get(j))
										.get("item_id").toString();
							} else {
								oldItemId = ((XMLData) oldItemList.get(j))
										.get("chr_id").toString();
							}
							if (newItemId.equals(oldItemId)) {
								isfound = true;
							}
						}
						// Each new row takes the bank settings entered at the moment of this
						// click, so later edits to the input panel do not change rows added
						// earlier. verify_no is derived from the unit's chr_code and the item's
						// chr_code.
						if (!isfound) {
							((XMLData) list.get(i)).put("statue", "1");
							// 获取执收单位id
							((XMLData) list.get(i)).put("ien_id", ien_id);
							((XMLData) list.get(i)).put("account_id", bankinfo
									.get("account_id"));
							((XMLData) list.get(i)).put("mk_id", bankinfo
									.get("mk_id"));
							((XMLData) list.get(i)).put("accflag", bankinfo
									.get("accflag"));
							((XMLData) list.get(i)).put("in_ad_id", bankinfo
									.get("in_ad_id"));

							XMLData data = new XMLData();
							data.put("en_code", tree.getSelectedData().get(
									"chr_code").toString());
							data.put("it_code", ((XMLData) list.get(i))
									.get("chr_code").toString());
							((XMLData) list.get(i)).put("verify_no",
									CollectVerify.getUnitItemVerifyCode(data));
							newItemList.add(list.get(i));
						}
					}
				} else {
					// With no existing rows there is nothing to compare, so every checked item is
					// stamped the same way and becomes the whole list.
					for (int i = 0; i < list.size(); i++) {
						((XMLData) list.get(i)).put("statue", "1");
						// 获取执收单位id
						((XMLData) list.get(i)).put("ien_id", ien_id);
						((XMLData) list.get(i)).put("account_id", bankinfo
								.get("account_id"));
						((XMLData) list.get(i)).put("mk_id", bankinfo
								.get("mk_id"));
						((XMLData) list.get(i)).put("accflag", bankinfo
								.get("accflag"));
						((XMLData) list.get(i)).put("in_ad_id", bankinfo
								.get("in_ad_id"));

						XMLData data = new XMLData();
						data.put("en_code", tree.getSelectedData().get(
								"chr_code").toString());
						data
								.put("it_code", ((XMLData) list.get(i)).get(
										"chr_code").toString());
						((XMLData) list.get(i)).put("verify_no", CollectVerify
								.getUnitItemVerifyCode(data));
					}
					newItemList = list;
				}
				list = null;
				itemListPanel.setData(newItemList);
			}
		}
	}

	/**
	 * 删除事件 void
	 */
	private void doDelete() {
		// Deletion needs a selection and a confirmation, with result 1 meaning yes. It is then
		// allowed only when doDelCheck finds no saved row among the selected ones, and it removes
		// rows only from the on-screen list.
		if (this.itemListPanel.getSelectedData().size() > 0) {
			// 删除前提示，必须是本次能删除的
			MessageBox msg_del = new MessageBox(
					"确定删除所选择的收入项目的关联?", 2, 3);
			msg_del.setVisible(true);
			if (msg_del.result == 1) {
				List temp = null;
				temp = itemListPanel.getSelectedData();
				if (doDelCheck(temp)) {
					itemListPanel.deleteSelectedRows(); // 简单删除

				} else {
					MessageBox msg2 = new MessageBox(
							"删除失败，所选择的收入项目关联中包含了非本次能删除的数据，请检查！", 2, 1);
					msg2.setVisible(true);
				}
			}
		} else {
			MessageBox msg = new MessageBox("请选择所要删除的收入项目关联！", 2, 1);
			msg.setVisible(true);
		}
	}

	/**
	 * 选择树事件 void
	 * 
	 * @param e
	 */
	private void doTreeSelect(MouseEvent e) {
		// Only single clicks switch units. If any row is still marked "1", the user is asked
		// first.
		if (e.getClickCount() == 1) {
			List temp = itemListPanel.getData();
			if (null != temp && temp.size() > 0) {
				boolean ischange = false;
				for (int i = 0; i < temp.size(); i++) {
					if (((XMLData) temp.get(i)).containsKey("statue")
							&& "1"
									.equalsIgnoreCase(((XMLData) temp.get(i))
											.get("statue").toString())) {
						ischange = true;
						break;
					}
				}
				if (ischange) {
					MessageBox msg_change = new MessageBox(
							"设置信息已改动，是否保存？", 2, 3);
					msg_change.setVisible(true);
					// Saving re-selects the previously loaded unit so the pending rows are saved
					// under it; the newly clicked unit is not loaded. The save itself runs
					// asynchronously.
					if (msg_change.result == 1) {
						tree.setSelectionRow(SelectRow);
						try {
							doBatchSave();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						// Declining discards the pending rows by loading the newly clicked unit.
						// getSelectionRows is null when nothing is selected, so SelectRow keeps
						// its old value.
						if (null != tree.getSelectionRows()) {
							SelectRow = tree.getSelectionRows()[0];
						}

						setDataDisplayTable(tree.getSelectedData());
					}
				} else {
					if (null != tree.getSelectionRows()) {
						SelectRow = tree.getSelectionRows()[0];
					}
					setDataDisplayTable(tree.getSelectedData());
				}
			} else {
				if (null != tree.getSelectionRows()) { // 可能尚无选中行
					SelectRow = tree.getSelectionRows()[0];
				}
				setDataDisplayTable(tree.getSelectedData());
			}
		}
	}

	/**
	 * Reloads the link list for one unit. A null selection leaves everything unchanged.
	 */
	private void setDataDisplayTable(XMLData selectData) {
		if (null != selectData) {
			try {
				XMLData temp1 = new XMLData();
				temp1.put("chr_id", selectData.get("chr_id").toString());
				List list = op.getAllItemWithoutState(temp1); // 获取关联项和执收单位匹配的所有收入项目，过滤已删除
				// 状态的项目关联
				itemListPanel.removeData();
				bankinfoinputPanel.setData(null);
				itemtree.clearAllSelectionMark();
				if (null != list && list.size() > 0) {
					itemListPanel.setData(list);
				}
				if (bankinfoinputPanel.getSubControl("accflag") != null) {
					FComboBox cbxAccflag = (FComboBox) bankinfoinputPanel
							.getSubControl("accflag");
					// After clearing, the receipt-type combo falls back to value 1 when it has no
					// value or selection.
					if (cbxAccflag.getValue() == null
							|| cbxAccflag.getSelectedIndex() == -1) {
						cbxAccflag.setValue(new Integer(1));
					}
				}// 收款类型默认值
			} catch (Exception e) {
				// On failure the list is left empty rather than partly filled.
				e.printStackTrace();
				itemListPanel.removeData();
				new MessageBox(e.getMessage(), 2, 1)
						.show();
			}
		}
	}

	/**
	 * Returns false as soon as any row has statue "0". Rows without a statue key, and a null or
	 * empty list, pass.
	 */
	private boolean doDelCheck(List list) {
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (((XMLData) list.get(i)).containsKey("statue")
						&& "0".equalsIgnoreCase(((XMLData) list.get(i)).get(
								"statue").toString())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 增加检查 boolean
	 */
	private boolean doAddCheck() {
		MessageBox msg = null;
		// Adding needs a selected unit that carries a chr_id; otherwise a message is shown and
		// false is returned.
		if (null == tree.getSelectedData()
				|| null == tree.getSelectedData().get("chr_id")) {
			msg = new MessageBox(this, "执收单位不能为空", 2, 1);
			msg.setVisible(true);
			return false;
		} else {
			bankinfoinputPanel.getData();
			return true;
		}
	}

	/**
	 * 保存检查 boolean
	 */
	private boolean doSaveCheck() {
		MessageBox msg = null;
		List temp = null;
		temp = itemListPanel.getData();
		// A null list goes to the else branch. For any other list, save is allowed only when at
		// least one row has statue "1"; String.valueOf turns a missing statue into "null", which
		// does not match.
		if (null != temp && temp.size() >= 0) {
			boolean isadd = false;
			for (int i = 0; i < temp.size(); i++) {
				if ("1".equalsIgnoreCase(String.valueOf(((XMLData) temp.get(i))
						.get("statue")))) {
					isadd = true;
					break;
				}
			}
			if (!isadd) {
				msg = new MessageBox(this, "新增的收入项目关联不能为空", 2, 1);
				msg.setVisible(true);
				return false;
			}
			return true;
		} else {
			msg = new MessageBox(this, "新增的收入项目关联不能为空", 2, 1);
			msg.setVisible(true);
			return false;
		}
	}

	/**
	 * run 批量保存项目
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs only on the thread started by doBatchSave. The dialog is disabled and a progress
		// frame and wait cursor are shown while the whole list, saved rows included, is sent with
		// module_id.
		if (Thread.currentThread().getName().equalsIgnoreCase(
				"untax_batchsetsave")) {
			this.setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",
					false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			List all = null;
			all = itemListPanel.getData();
			try {
				boolean isok = op.batchSetBasicInfo(all, module_id);
				pf.dispose();
				if (isok) {
					List temp = null;
					temp = itemListPanel.getData();
					// After a successful save every row is marked "0", so switching units no
					// longer prompts and these rows can no longer be deleted here.
					for (int i = 0; i < temp.size(); i++) {
						((XMLData) temp.get(i)).put("statue", "0");
					}
					itemListPanel.setData(temp);
					MessageBox msg2 = new MessageBox(
							"已经关联成功,请设置其它关联信息！", 2, 1);
					msg2.setVisible(true);
				} else {
					MessageBox msg = new MessageBox("批量设置失败！", 2, 1);
					msg.setVisible(true);
				}
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} catch (Exception err) {
				System.out.println("批量设置... run:" + err.toString());
				// Whether the save fails or throws, the progress frame is closed and the dialog is
				// re-enabled, so the user can retry.
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}// if
	}
}
