/*
 * Swing module panel that manages 领购证 records: selecting a 执收单位 in the tree loads its certificates
 * into itemListPanel, and a single click on a certificate row fills billformlistPanel with that
 * certificate's sub-forms. initize builds the layout from an XML descriptor, then the query panel,
 * the tree and both lists, and finishes with doRefresh("1"); that order matters because doRefresh
 * reads the tree selection and clears the sub-form list. The state-changing actions read the
 * checkbox selection of itemListPanel, call BillReciveCetificate_Operation for each row and
 * usually reload the list through doRefresh with a status code. jump serves the page roller with
 * the same conditions, and setTask writes per-status counts into the task label when
 * Util.getTaskParm() returns "1".
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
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
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.Util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.List;

public class UI_BillReciveCetificate_Main extends FModulePanel implements
		Rollable {
	public FPanel panel;
	public FTree tree;
	private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();
	// 领购证列表
	public FListPanel itemListPanel = new FListPanel();
	// 领购证基本信息
	private FInputPanel bascinfoinputPanel = new FInputPanel();
	private FListPanel fileprooflistPanel = new FListPanel();
	// 领购证子表单
	public FListPanel billformlistPanel = new FListPanel();
	String module_id;
	private FLabel lblTask;
	FQueryPanel qTable = new FQueryPanel();
	/**
	 * Assigned from the query panel's "cmbxstatus" control each time doRefresh runs, so it is only
	 * usable after the first doRefresh at the end of initize.
	 */
	public FComboBox statusBox;
	private String chr_id;
	/**
	 * Assigned only in setPageRoll; jump uses it without a null check, so setPageRoll must run
	 * before the roller calls jump.
	 */
	private FPageRoller pageRoller;

	/**
	 * Any exception in setup stops the remaining steps and is shown in a message box, leaving the
	 * panel partly built.
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(getInitSwingXml());
			add((FPanel) factory.createControlById("panel"));

			// Re-reads the panel just added to this component so later lookups go through the
			// mounted control tree.
			List list_panel = UITools.getControlById(this, "panel");
			panel = (FPanel) list_panel.get(0);
			module_id = getModuleID();
			lblTask = (FLabel) panel.getSubControl("task");
			// Needs panel to be assigned already, since it mounts the query panel into the
			// "qTable" sub-control of panel.
			statusBox = this.getQtable();
			
			// 执收单位树
			tree = (FTree) panel.getSubControl("tree1");
			// Must come before doRefresh, which calls tree.getSelectedData().
			initTree();

			// 领购证列表所在面板
			FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
			//领购证列表
			String stable1 = ConfigUtil.getStrViewObject(
					"receivebook", "cetificate_id");
			itemListPanel.create(stable1);
			itemListPanel.setId("itemlist");
			itemListPanel.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					// A double click is ignored here; every other click count loads the clicked
					// row's sub-forms.
					if (e.getClickCount() != 2)
						doTableSelect(e);
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}
			});
			mpanel.addControl(itemListPanel);

			//领购证子表单
			setDownTable();
			// The sub-form list has to exist before this call because doRefresh clears it.
			doRefresh("1");
		} catch (Exception e) {
			e.printStackTrace();
			(new MessageBox(e.getMessage(),
					2, 1)).show();
		}
	}

	public String getInitSwingXml() {
		return "com/milatec/untax/billreceivebookmanage/xml/UI_BillReciveCetificate_Main.xml";
	}

	/**
	 * Builds the query panel from the "select_id" view and mounts it; the combo box it returns is
	 * the local status1, which this method never assigns, while statusBox gets its control in
	 * doRefresh.
	 */
	public FComboBox getQtable() {
		FComboBox status1 = null;
		try {
			// 创建查询面板
			qTable.create(ConfigUtil.getStrViewObject(
					"receivebook", "select_id"));
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
		} catch (Exception e) {
			e.printStackTrace();
			(new MessageBox(e.getMessage(),
					2, 1)).show();
		}
		return status1;
	}
	/**
	 * Creates the sub-form list from the "comoku_id" view and places it in the "billformpanel"
	 * sub-control.
	 */
	public void setDownTable(){
		try {
			billformlistPanel.create(ConfigUtil.getStrViewObject(
							"receivebook",
							"comoku_id"));
			FPanel billformpanel = (FPanel)panel.getSubControl("billformpanel");
			billformpanel.addControl(billformlistPanel);
		} catch (Exception e) {
			e.printStackTrace();
			(new MessageBox(e.getMessage(),
					2, 1)).show();
		}
	}
	public void setPageRoll() {
		pageRoller = (FPageRoller) UITools.getFirstControlById(this,
				"pageroller");
		pageRoller.addRollable(this);
	}

	/**
	 * If loading the units fails, the error is only printed and the tree keeps whatever data it
	 * had, but the mouse adapter is still attached.
	 */
	private void initTree() {
		//加载执收单位树
		try {
			this.tree.setData(op.getAllBinessUnits(), "执收单位");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.tree.addMouseListener(new RefMouseAdapter(this));
	}

	/**
	 * A unit must be selected in the tree; both a zero selection count and a null selected data
	 * count as no selection.
	 */
	public void doAdd() {
		if (tree.getSelectionCount() <= 0 || tree.getSelectedData() == null) {
			MessageBox msg = new MessageBox("请选择所要新增领购证的执收单位！",2,1);
			msg.setVisible(true);
		} else {
			// The dialog receives the tree, the list and the status box; the refresh with status
			// "0" runs once the constructor returns.
			new UI_BillReciveCetificate_Modify(Global.mainFrame, tree, itemListPanel,
					true, module_id ,statusBox);
			
			doRefresh("0");
		}
		
	}

	// 修改领购证
	public void doModify() {
		// Exactly one checked row opens the modify dialog (false marks modify instead of add);
		// more than one or none each get their own message.
		if (itemListPanel.getSelectedDataByCheckBox().size()==1) {
			new UI_BillReciveCetificate_Modify(Global.mainFrame, tree, itemListPanel,
					false, module_id ,statusBox);
			
			doRefresh("0");
		} else if(itemListPanel.getSelectedDataByCheckBox().size()>1){
			MessageBox msg = new MessageBox("一次只能修改一条领购证信息！",2,1);
			msg.setVisible(true);
		}else {
			MessageBox msg = new MessageBox("请选择所要修改的领购证！",2,1);
			msg.setVisible(true);
		}
		
	}

	// 条据打印位置调整
	public void doAdjustPostion(String table){
		try{
			// Exactly one checked row is required; any exception from the adjustment window is
			// only written to standard output.
			if(itemListPanel.getSelectedDataByCheckBox().size()<=0){
				(new MessageBox("请选择需要调整打印位置的领购证！",
						2, 1)).show();
			}else if(itemListPanel.getSelectedDataByCheckBox().size() >1){
				MessageBox msg = new MessageBox("一次只能调整一个领购证的打印位置！",2,1);
				msg.setVisible(true);
			}else{
				new UI_BillReceiveBook_AdjustPostion(this.itemListPanel, table);
			}
		} catch (Exception err) {
			System.out.println("领购证打印位置调整:" + err.toString());
		}
	}
	
	
	// 删除领购证信息
	public void doDelete() {
		// The confirmation box uses type 3, and deletion proceeds only when its result is 1.
		if (itemListPanel.getSelectedDataByCheckBox().size() >=1) {
			MessageBox msg = new MessageBox("确定删除此单位项目数据", 2,
					3);
			msg.setVisible(true);
			if (msg.result == 1) {
				try {
					List list1 = null;//选中行数据
					list1 = itemListPanel.getSelectedDataByCheckBox();

					for (int i = 0; i < list1.size(); i++) {
					XMLData temp = (XMLData) list1.get(i);
						try {
							//删除单个领购证信息
							op.deleteCetificate(temp.get("chr_id")
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
							// Rethrowing ends the loop at the first failing row, so later rows are
							// not deleted and the outer catch shows the error instead of "操作成功".
							throw e;
						}
					}
					MessageBox mesg = new MessageBox("操作成功", 2,
							1);
					mesg.setVisible(true);


				} catch (Exception e) {
					e.printStackTrace();
					(new MessageBox(e.getMessage(),
							2, 1)).show();
				}
				// Runs after a confirmed delete whether it succeeded or failed, reloading with
				// status "0".
				doRefresh("0");
			}
		}else {
			MessageBox msg = new MessageBox("请选择所要删除的执收单位的单位项目！",2,1);
			msg.setVisible(true);
		}
	}

	/**
	 * Only left-button clicks read the source's id, which is done reflectively through a
	 * no-argument getId; for any other button id stays empty and nothing happens, and a source
	 * without getId is logged and ignored.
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
		}
		// Only the control with id "tree1" is handled, case-insensitively.
		if (id.equalsIgnoreCase("tree1")) {
			doTreeSelect(e);
		} 
	}


	/**
	 * Loads the certificate list for the given unit row, or for all units when it is null, and
	 * clears the sub-form list when a unit row is given.
	 */
	public void setDataDisplayTable(XMLData selectData) {
		if (null != selectData) {
			try {
				XMLData temp1 = new XMLData();
				// The status condition is added only when the combo box holds a non-empty value;
				// otherwise the query carries no status key.
				if (statusBox.getValue() != null
						&& !statusBox.getValue().equals("")) {
					temp1.put("status", statusBox.getValue());
				}
				temp1.put("module_id", getModuleID());
				//执收单位id
				temp1.put("chr_id", selectData.get("chr_id").toString());
				//领购证列表数据
				XMLData data = op.getCetificatewithsub(temp1);
				if (null != data) {
					itemListPanel.setData(data);
					List templ = null;
					billformlistPanel.setData(templ);
				} else {
					itemListPanel.setData(new XMLData());
					List templ = null;
					billformlistPanel.setData(templ);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			XMLData temp1 = new XMLData();
			temp1.put("status", statusBox.getValue());
			temp1.put("module_id", getModuleID());
			//执收单位id为空
			temp1.put("chr_id", null);
			try {
				//没有执收单位id的话则显示全部领购证数据
				XMLData data = op.getCetificatewithsub(temp1);
				itemListPanel.setData(data);
				bascinfoinputPanel.setData(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nothing happens for a null row; a row without a non-null chr_id clears the detail widgets
	 * instead of loading sub-forms.
	 */
	public void setDataDisplayInfo(XMLData selectData) {
		if (null != selectData) {
			try {
				if (selectData.containsKey("chr_id")
						&& null != selectData.get("chr_id")) {
					//主表单id
					String schr_id = selectData.get("chr_id").toString();
					System.out.println(schr_id);
					//主表单id找出领购证子表单数据
					billformlistPanel.setData(this.op.findUntaxBillformByUnititemID(schr_id));
				} else {
					bascinfoinputPanel.setData(null);
					fileprooflistPanel.removeAll();
					List templ = null;
					billformlistPanel.setData(templ);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	/**
	 * Only a single click reloads; the sub-form lists are cleared first so rows from the previous
	 * unit do not stay visible.
	 */
	public void doTreeSelect(MouseEvent e) {
		if (e.getClickCount() == 1) {
			List templ = null;
			fileprooflistPanel.setData(templ);
			billformlistPanel.setData(templ);
			setDataDisplayTable(tree.getSelectedData());
		}
	}//TREE节点选择selectdata为选中TREE数据

	/**
	 * A click that leaves no current row clears the detail widgets and the sub-form list.
	 */
	public void doTableSelect(MouseEvent e) {
		System.out.println("这里运行了么？");
		XMLData temp = itemListPanel.getCurrentRow();
		if (null != temp) {
			setDataDisplayInfo(temp);
		} else {
			bascinfoinputPanel.removeAll();
			fileprooflistPanel.removeAll();
			List templ = null;
			billformlistPanel.setData(templ);
		}
	}

	// 审核
	public void doAudit() {
		// Rows are checked and audited one at a time, with isend fixed to "1"; each blocked row
		// gets its own message numbered from 1, so the third checked row reports "第3行".
		if (itemListPanel.getSelectedDataByCheckBox().size()>0) {
			String isend = "1";
			List list = null;
			list = itemListPanel.getSelectedDataByCheckBox();
			XMLData temp = null;
			for (int i = 0; i < list.size(); i++) {
				temp = (XMLData) list.get(i);
				//判断领购证是否被整改或者年审
				boolean jb =false;
				// If canDoManage throws, jb stays false and the row is not processed.
				try{
					jb = op.canDoManage(temp.get("en_id").toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(jb){
					try {
					// isAudit is asked with the row's en_id, and a true result blocks only this
					// row while the loop continues with the next.
					if (op.isAudit(temp.get("en_id")
							.toString())) {
						MessageBox mesg = new MessageBox("第"
								+ String.valueOf(i + 1) + "行已经有一本正在使用的领购证，不能审核",
								2, 1);
						mesg.setVisible(true);
					} else {
					//审核领购证
					op.auditCetificate(temp.get("chr_id").toString(), isend);
					MessageBox mesg = new MessageBox("操作成功", 2,
							1);
					mesg.setVisible(true);
					// The list is reloaded after each audited row, not once at the end, and one
					// success box appears per audited row.
					doRefresh("0");			
					}
				} catch (Exception e) {
					e.printStackTrace();
			}
			}else{
				MessageBox mesg = new MessageBox("第" + String.valueOf(i + 1) +"行领购证已被整改或年审不能进行此操作",
							2, 1);
					mesg.setVisible(true);
			}
			}
		} else {
			MessageBox msg = new MessageBox("请选择领购证！", 2,
					1);
			msg.setVisible(true);
		}
	}

	// 退回
	public void doBack() {
		// Status "1" is used for the reload here, which happens after success and after failure
		// alike.
		if (itemListPanel.getSelectedDataByCheckBox().size()>0) {
			try {
				List list = null;
				list = itemListPanel.getSelectedDataByCheckBox();
				XMLData temp = null;
				for (int i = 0; i < list.size(); i++) {
					temp = (XMLData) list.get(i);
					temp.put("module_id", module_id);
					// module_id is written into the selected row objects themselves. The first
					// failing row stops the loop, and an error box is shown instead of the success box.
					op.back(temp);
				}
				MessageBox mesg = new MessageBox("操作成功", 2,
						1);
				mesg.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
				(new MessageBox(e.getMessage(),
						2, 1)).show();
			}
			doRefresh("1");
		} else {
			MessageBox msg = new MessageBox("请选择单位项目！", 2,
					1);
			msg.setVisible(true);
		}
	}

	// 撤销审核
	public void doUnAudit() {
		// Reverses an audit by calling auditCetificate with "0"; only a single checked row is
		// allowed.
		if (itemListPanel.getSelectedDataByCheckBox().size()==1) {
			XMLData temp = null;
			temp = (XMLData) itemListPanel.getSelectedDataByCheckBox().get(0);
			// module_id is written into the selected row object, although only en_id and chr_id
			// are read afterwards.
			temp.put("module_id", module_id);
			//判断领购证是否被整改或者年审
			boolean jb =false;
			try{
				jb = op.canDoManage(temp.get("en_id").toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(jb){
				try {
					// The list reloads only when the reversal succeeds; a failure is printed and
					// no message box is shown.
					op.auditCetificate(temp.get("chr_id").toString(), "0");
					doRefresh("1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				MessageBox mesg = new MessageBox(
						"领购证已被整改或年审不能进行此操作",2, 1);
				mesg.setVisible(true);
			}
		} else if (itemListPanel.getSelectedDataByCheckBox().size()>1) {
			MessageBox msg = new MessageBox("一次只能撤销一条领购证！", 2,
					1);
			msg.setVisible(true);
		}else {
			MessageBox msg = new MessageBox("请选择领购证！", 2,
					1);
			msg.setVisible(true);
		}
		
	}

	// 挂失
	public void doLoss() {
		// Each row passes canDoManage before lossCetificate is called with "1"; rows that fail
		// that check get a numbered message and are skipped.
		if (itemListPanel.getSelectedDataByCheckBox().size()>0) {
			String loss = "1";
			boolean failed = false;
			List list = null;
			list = itemListPanel.getSelectedDataByCheckBox();
			XMLData temp = null;
			for (int i = 0; i < list.size(); i++) {
				temp = (XMLData) list.get(i);
				//判断领购证是否被整改或者年审
				boolean jb =false;
				try{
					jb = op.canDoManage(temp.get("en_id").toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(jb){
					try {
						// A failure on one row is printed and the loop continues; afterwards an
						// error box is shown instead of "操作成功".
						op.lossCetificate(temp.get("chr_id").toString(), loss);
					} catch (Exception e) {
						e.printStackTrace();
						failed = true;
				}
				}else{
					MessageBox mesg = new MessageBox("第" + String.valueOf(i + 1) +"行领购证已被整改或年审不能进行此操作",2, 1);
					mesg.setVisible(true);
				}
			}
			// failed is set only by exceptions from lossCetificate, so rows refused by canDoManage
			// still allow "操作成功" to appear.
			if (failed) {
				(new MessageBox("操作失败", 2, 1)).show();
			} else {
				MessageBox mesg = new MessageBox("操作成功", 2,
						1);
				mesg.setVisible(true);
			}
			doRefresh("1");
		} else {
			MessageBox msg = new MessageBox("请选择领购证！", 2,
					1);
			msg.setVisible(true);
		}
		
	}

	// 取消挂失
	public void doUnLoss() {
		// Clears the loss mark by passing "0" to lossCetificate, for exactly one checked row.
		if (itemListPanel.getSelectedDataByCheckBox().size()==1) {
			XMLData temp = null;
			temp = (XMLData) itemListPanel.getSelectedDataByCheckBox().get(0);
			temp.put("module_id", module_id);
			//判断领购证是否被整改或者年审
			boolean jb =false;
			try{
				jb = op.canDoManage(temp.get("en_id").toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(jb){
				try {
					op.lossCetificate(temp.get("chr_id").toString(), "0");
					// Reloads with status "2" only after the call succeeds.
					doRefresh("2");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				MessageBox mesg = new MessageBox(
						"领购证已被整改或年审不能进行此操作",2, 1);
				mesg.setVisible(true);
			}
		} else if (itemListPanel.getSelectedDataByCheckBox().size()>1) {
			MessageBox msg = new MessageBox("一次只能取消挂失一条领购证！", 2,
					1);
			msg.setVisible(true);
		}else {
			MessageBox msg = new MessageBox("请选择领购证！", 2,
					1);
			msg.setVisible(true);
		}
		
	}

	// 作废
	public void doCancel() {
		// Same per-row pattern as doLoss, calling cancelCetificate with "1" for each row that
		// passes canDoManage.
		if (itemListPanel.getSelectedDataByCheckBox().size()>0) {
			String cancel = "1";
			// Set only when cancelCetificate throws; rows refused by canDoManage get their own
			// message and do not count as failures.
			boolean failed = false;
			List list = null;
			list = itemListPanel.getSelectedDataByCheckBox();
			XMLData temp = null;
			for (int i = 0; i < list.size(); i++) {
				temp = (XMLData) list.get(i);
				//判断领购证是否被整改或者年审
				boolean jb =false;
				try{
					jb = op.canDoManage(temp.get("en_id").toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(jb){
					try {
						op.cancelCetificate(temp.get("chr_id").toString(),cancel);

					} catch (Exception e) {
						e.printStackTrace();
						failed = true;
					}
				}else{
					MessageBox mesg = new MessageBox("第" + String.valueOf(i + 1) +"行领购证已被整改或年审不能进行此操作",
							2, 1);
					mesg.setVisible(true);	
				}
			}
			if (failed) {
				(new MessageBox("操作失败", 2, 1)).show();
			} else {
				MessageBox mesg = new MessageBox("操作成功", 2,
						1);
				mesg.setVisible(true);
			}
			doRefresh("1");
		} else {
			MessageBox msg = new MessageBox("请选择领购证！", 2,
					1);
			msg.setVisible(true);
		}
		
	}

	// 取消作废
	public void doUnCancel() {
		// Reverses a cancel by passing "0" to cancelCetificate, for exactly one checked row.
		if (itemListPanel.getSelectedDataByCheckBox().size()==1) {
			XMLData temp = null;
			temp = (XMLData) itemListPanel.getSelectedDataByCheckBox().get(0);
			temp.put("module_id", module_id);
			//判断领购证是否被整改或者年审
			boolean jb =false;
			try{
				jb = op.canDoManage(temp.get("en_id").toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(jb){
				try {
					op.cancelCetificate(temp.get("chr_id").toString(),"0");				
					// Reloads with status "3" only after the call succeeds.
					doRefresh("3");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				MessageBox mesg = new MessageBox(
						"领购证已被整改或年审不能进行此操作",2, 1);
				mesg.setVisible(true);
			}
		} else if (itemListPanel.getSelectedDataByCheckBox().size()>1) {
			MessageBox msg = new MessageBox("一次只能取消作废一条领购证！", 2,
					1);
			msg.setVisible(true);
		}else {
			MessageBox msg = new MessageBox("请选择领购证！", 2,
					1);
			msg.setVisible(true);
		}
	}

	/**
	 * Reloads itemListPanel with the given status string as the query status, limited to the
	 * selected unit or covering all units when none is selected, and always clears the sub-form
	 * list.
	 */
	public void doRefresh(String status) {

		try {
			// Looked up again on every refresh; this is where statusBox gets its control.
			statusBox = (FComboBox) qTable.getSubControl("cmbxstatus");
			
			XMLData xmldata = tree.getSelectedData();
			XMLData xmlCondition = new XMLData();
			List emptyList = null;
			// A selected unit narrows the query by its chr_id; a null result empties the list
			// through removeData rather than setting empty data.
			if (null != xmldata) {
				xmlCondition.put("module_id", this.getModuleID());
				xmlCondition.put("status", status);
				xmlCondition.put("chr_id", xmldata.get("chr_id").toString());
				XMLData data = this.op
						.getCetificatewithsub(xmlCondition);
				if (data == null) {
					this.itemListPanel.removeData();
					this.billformlistPanel.setData(emptyList);
				} else {
					this.itemListPanel.setData(data);
					this.billformlistPanel.setData(emptyList);	
				}
				// The task label is updated only on this branch, and only when the task parameter
				// is "1".
				if (Util.getTaskParm().equals("1")) {
					setTask(xmlCondition);
				}
			} else {
				// With no unit selected, chr_id is set to null so the query returns certificates
				// of all units.
				XMLData temp1 = new XMLData();
				temp1.put("module_id", getModuleID());
				//执收单位id为空
				temp1.put("chr_id", null);
				temp1.put("status", status);
				try {
					//没有执收单位id的话则显示全部领购证数据
					XMLData data = op.getCetificatewithsub(temp1);
					itemListPanel.setData(data);
					List templ = null;
					bascinfoinputPanel.setData(null);
					billformlistPanel.setData(emptyList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void valueChanged(ValueChangeEvent e) {
	}

	/**
	 * Returns the total row count for the page roller; the status comes from statusBox, or "001"
	 * when statusBox is still null.
	 */
	public int jump(int pageIndex, int pageRows) {
		XMLData xmldata = this.tree.getSelectedData();
		XMLData data = null;
		XMLData xmlCondition = new XMLData();
		xmlCondition.put("module_id", this.getModuleID());
		if (null != statusBox)
			xmlCondition.put("status", statusBox.getValue());
		else
			xmlCondition.put("status", "001");
		if (null != xmldata)
			xmlCondition.put("chr_id", xmldata.get("chr_id").toString());
		else
			xmlCondition.put("chr_id", null);
		try {
			data = this.op.getItems(pageIndex, pageRows, xmlCondition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// total_count is read as a string sub-object; a null result or a missing count gives 0,
		// while "37" gives 37 rows to the roller and a return value of 37.
		String total_count = (data != null) ? (String) data
				.getSubObject("total_count") : null;
		int total = Integer.parseInt((total_count != null) ? total_count : "0");
		pageRoller.setTotalRows(total);

		if (Util.getTaskParm().equals("1")) {
			setTask(xmlCondition);
		}
		// An empty record list clears the list panel instead of showing the empty result.
		if (null == data || data.getRecordList().size() == 0) {
			itemListPanel.removeData();
		} else
			itemListPanel.setData(data);
		return total;
	}

	/**
	 * Builds one "title: N条" entry per module status, matching each status_code against the keys
	 * of the getTask result for the module.
	 */
	public void setTask(XMLData xmlCondition) {
		List statusModule = this.findModuleStatus();
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size()];
		for (int i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
					.toString();
			if (i >= 0)
				status_name[i] = ((XMLData) statusModule.get(i)).get(
						"display_title").toString()
						+ ": ";
		}
		// For two statuses with codes c1 and c2 and a task result holding only c1 → 5, the label
		// reads "<title1>: 5条    <title2>: 0条    ".
		StringBuffer sb = new StringBuffer();
		try {
			XMLData data = op.getTask(xmlCondition.get("module_id").toString());
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (null != data && data.get(all_status[i]) != null)
					sb.append(data.get(all_status[i]).toString() + "条    ");
				else
					sb.append("0条    ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If getTask throws, the label still gets the text built so far, which can be empty.
		lblTask.setTitle(sb.toString());
	}
}
