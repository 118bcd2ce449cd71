/*
 * A modal dialog for batch-setting relationships (bill forms, collection banks, entrusted units,
 * upper/lower-level splits, overall splits, operating users and file bases) on many collection
 * units or income items in one step. The main tree has two modes, switched by the title link. With
 * ischange false it lists units and shows six tabs; with ischange true it lists income items and
 * shows three. On save, the tab index stored in SelectIndex picks a check and save pair. The save
 * method builds an XMLData with an "isen" flag ("1" for units, "0" for items), the selected
 * targets and the chosen relations, then passes it to op.batchSetOthers and shows whether it
 * worked.
 */
package com.milatec.untax.basedata.unititemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FRadioGroup;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTitledPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.filebymanage.operation.FileByManage_Operation;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;
import com.milatec.untax.billbaseinfo.operation.Billform_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 批量添加单位项目
 * 
 */
public class UI_BatchSetOthers extends JDialog {

	/**
	 * Set by the constructor; nothing else in this class reads it.
	 */
	String module_id;

	private FPanel panel = null;
	private FLabel lTitle;
	private FLabel lTitle1;

	/**
	 * Mode flag. When false, the main tree shows collection units and save uses the six-tab unit
	 * switch. When true, it shows income items and save uses the three-tab item switch.
	 */
	private boolean ischange = false;

	/**
	 * Main target tree, shown with checkboxes. Its selected leaves are the units or items that
	 * every save applies to.
	 */
	private FTree tree;

	// 单位项目管理的操作类
	private UnitItemManage_Operation op = new UnitItemManage_Operation();
	// 文件依据管理 的操作类
	private FileByManage_Operation fbop = new FileByManage_Operation();
	// 票据样式维护 的操作类
	private Billform_Operation bfop = new Billform_Operation();

	private FListPanel bankinfolistPanel = new FListPanel();

	private FInputPanel tdlevelinputPanel = new FInputPanel();

	private FListPanel tdlevellistpanel = new FListPanel();

	private FListPanel wholeallotlistpanel = new FListPanel();

	private FTabbedPane tabbedpane1;

	private FTitledPanel filedepend;
	private FTitledPanel bill_form;
	private FTitledPanel collection_bank;
	private FTitledPanel accredit;
	private FTitledPanel tdlevel;
	private FTitledPanel whole_allot;
	private FTitledPanel men_info;

	private FTree fileproofTree;
	private FTree billformsTree;
	// 委托关系设置的树
	private FTree accreditTree;
	// 操作用户的
	private FTree userinfoTree = null;

	/**
	 * String passed to bankinfolistPanel.create to build the bank list columns.
	 */
	String s_batchBankList = "400001007064";

	/**
	 * Index of the last tab clicked with a single click. Save re-selects this tab before switching
	 * on it, and chooseType resets it to 0.
	 */
	private int SelectIndex = 0;

	/**
	 * Set once in initize from the uniform switch and flag. Kept so showIEN can disable the
	 * upper/lower-level split tab again after it rebuilds the tabs.
	 */
	private boolean tdlevelLocked = false;

	/**
	 * Id of the ratio column whose cell editor stopped last. numEditingEvent reads it to decide
	 * which of the two complementary values to keep.
	 */
	private String editedRatioColumn = "";

	/**
	 * 执收单位id
	 */
	private String ien_id = "";
	
	private DefaultValue defaultValue;

	/**
	 * Builds the whole dialog inside initize. An exception that escapes initize is printed and
	 * also shown in a message box.
	 */
	public UI_BatchSetOthers(JFrame frame, String module_id) {
		super(frame, "批量添加单位项目_关系设置", true);
		this.module_id = module_id;
		try {
			initize();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	/**
	 * Builds the controls from the XML layout, loads the trees and lists, and wires every
	 * clickable control to this dialog. The dialog is modal (the super call passes true), so
	 * setVisible(true) near the end blocks until the dialog closes. After that, the finally block
	 * disposes it.
	 */
	public void initize() throws Exception {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/unititemmanage/xml/UI_BatchSetOthers.xml");
			panel = (FPanel) factory.createControlById("panel");
			getContentPane().add(panel);

			lTitle1 = (FLabel) panel.getSubControl("title1");
			lTitle1.setText("─→ 切换到");
			lTitle = (FLabel) panel.getSubControl("title");
			lTitle.setCursor(new Cursor(Cursor.HAND_CURSOR));
			lTitle.setText("<html><u>收入项目</u></html>");
			lTitle.addMouseListener(new RefMouseAdapter(this));

			// Errors while loading tree data are only printed, and setup continues with the
			// remaining controls.
			try {
				tree = (FTree) panel.getSubControl("tree1");
				tree.setData(op.getAllBinessUnits(), "执收单位");
				tree.setIsCheck(true);

				//加载所有files树
				fileproofTree = (FTree) panel.getSubControl("fileproof_tree");
				fileproofTree.setDataBySpecCode(fbop.findAllFlieproofs(), "chr_code", "chr_name", "所有文件依据信息");
				//加载所有billforms树
				billformsTree = (FTree) panel.getSubControl("billform_tree");
				billformsTree.setDataBySpecCode(bfop.findAllBillforms(), "chr_code", "chr_name", "所有票据样式信息");
				
				//加载所有受委托单位树
				accreditTree=(FTree)panel.getSubControl("accredit_tree");
				accreditTree.setDataBySpecCode(op.getAllBinessUnits(), "chr_code", "chr_name", "所有受委托单位");
				
				userinfoTree=(FTree)panel.getSubControl("userinfo_tree");
				// ien_id is still "" at this point. The first user list is therefore requested
				// with an empty id, and it is reloaded when a unit is clicked in tree1.
				List sysUsersList=op.getUserInfoByIen_id(ien_id);
				if(null!=sysUsersList){
					userinfoTree.setDataBySpecCode(sysUsersList, "user_code", "user_name", "所有操作用户");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each tree, the tab pane and each button gets a RefMouseAdapter bound to this dialog.
			// mouseClicked then tells the sources apart by their getId value.
			tree.addMouseListener(new RefMouseAdapter(this));
			fileproofTree.addMouseListener(new RefMouseAdapter(this));
			billformsTree.addMouseListener(new RefMouseAdapter(this));
			accreditTree.addMouseListener(new RefMouseAdapter(this));
			userinfoTree.addMouseListener(new RefMouseAdapter(this));

			// The bank list is filled with every bank from op.getAllbank. Save later reads only
			// the rows whose checkbox is ticked.
			bankinfolistPanel.create(s_batchBankList);
			FPanel bankpanel = (FPanel) panel.getSubControl("bankpanel");
			bankpanel.addControl(bankinfolistPanel);
			bankinfolistPanel.setData(op.getAllbank());

			tdlevelinputPanel.create(ConfigUtil.getStrViewObject("unititem", "tdlevel_id"));
			FPanel tdlevelpanel = (FPanel) panel.getSubControl("tdlevelpanel");
			tdlevelpanel.addControl(tdlevelinputPanel);

			FRadioGroup div_mode = (FRadioGroup) panel.getSubControl("div_mode");
			// If the split-mode radio group starts empty, it defaults to "1". dochecktdlevel
			// treats "1" as the ratio mode, where the values must sum to 1.
			if (div_mode.getValue() == null || div_mode.getValue().equals("")) {
				div_mode.setValue("1");
			}

			tdlevellistpanel.create(ConfigUtil.getStrViewObject("unititem", "tdlevellist_id"));
			FPanel detailpanel = (FPanel) panel.getSubControl("detailpanel");
			detailpanel.addControl(tdlevellistpanel);

			wholeallotlistpanel.create(ConfigUtil.getStrViewObject("unititem", "wholeallot_id"));
			FPanel whole_allotpanel = (FPanel) panel.getSubControl("whole_allotpanel");
			whole_allotpanel.addControl(wholeallotlistpanel);
			
			defaultValue=new DefaultValue(this);
			
			// Both ratio columns of the overall-split table record which column was edited before
			// they call numEditingEvent. That call keeps the two ratios in a row summing to 1.
			wholeallotlistpanel.getColumnById("a001001").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e) {					
				}
				public void editingStopped(ChangeEvent e) {
					editedRatioColumn = "a001001";
					numEditingEvent();
				}
			});
			wholeallotlistpanel.getColumnById("a001002").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e){
				}
				public void editingStopped(ChangeEvent e){
					editedRatioColumn = "a001002";
					numEditingEvent();
				}
			});
			
			// The titled panels are kept in fields so showIEN and showItem can remove and re-add
			// them when the mode changes.
			tabbedpane1 = (FTabbedPane) panel.getSubControl("tabbedpane1");
			tabbedpane1.addMouseListener(new RefMouseAdapter(this));
			filedepend = (FTitledPanel) panel.getSubControl("filedepend");
			bill_form = (FTitledPanel) panel.getSubControl("bill_form");
			collection_bank = (FTitledPanel) panel.getSubControl("collection_bank");
			accredit = (FTitledPanel) panel.getSubControl("accredit");
			tdlevel = (FTitledPanel) panel.getSubControl("tdlevel");
			whole_allot = (FTitledPanel) panel.getSubControl("whole_allot");
			men_info = (FTitledPanel) panel.getSubControl("men_info");

			// The dialog opens in unit mode (ischange false), and the file-basis tab belongs only
			// to item mode, so it is removed here.
			tabbedpane1.remove(filedepend);
			try{
				// 读取统一开关
				String sSwitch = op.getUniformSwitch();
				// When the uniform switch is "1" and the flag is anything other than "0", the tab
				// at index 3 is disabled, here and again whenever showIEN rebuilds the tabs.
				if(sSwitch.equals("1")){//启用
					
					//标志不为0时禁用索引为3的页签
					String sFlag = op.getUniformFlag();					
					if(!sFlag.equals("0")){
						tabbedpane1.setEnabledAt(3, false);
						tdlevelLocked = true;
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}

			// Every button control in the dialog gets the shared listener. Buttons are then told
			// apart only by their id in mouseClicked.
			List btn = UITools.getControlByType(this, "button");
			for (int i = 0; i < btn.size(); i++)
				((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));

			Dimension d = new Dimension(860, 600);

			this.setSize(d);
			this.setLocation(100, 100);
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		} finally {
			// Runs after the modal dialog closes, and also after a setup failure, so the window is
			// always released.
			this.dispose();
		}
	}

	/**
	 * Central click handler. It finds the control's id by calling its getId method through
	 * reflection. If that lookup fails, the error is logged and the click is ignored.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// The title link reacts only to a single left click. chooseType then switches between unit
		// mode and item mode.
		if (id.equalsIgnoreCase("title")) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
				chooseType();
			}
		} else if (id.equalsIgnoreCase("btn_tdlevel_increase")) {
			// The tree dialog receives this dialog as its owner-side reference. It can feed rows
			// back through setTdlevelinfosTableData and getTdlevelinfosTableData.
			@SuppressWarnings("unused")
			UI_TdLevelTreeDialog tdleveltreedialog = new UI_TdLevelTreeDialog(Global.mainFrame, this, true, true);

		} else if (id.equalsIgnoreCase("btn_tdlevel_delete")) {
			// Deleting needs a selected row. Rows are removed only when the confirmation box
			// returns a result of 1.
			if (tdlevellistpanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的分成财政数据", 2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该分成财政数据", 2, 3);
				msg.setVisible(true);
				if (msg.result == 1) {
					tdlevellistpanel.deleteSelectedRows();
				}
			}

		} else if (id.equalsIgnoreCase("btn_whole_allot_increase")) {
			// A new overall-split row starts where the highest existing upper limit ends. For
			// example, rows with uplimit 100 and 250 give a new row with lowlimit "250" and a
			// blank uplimit. An empty table gives "0".
			try {
				BigDecimal max_uplimit = new BigDecimal("0");
				List list = wholeallotlistpanel.getData();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Object up = ((XMLData) list.get(i)).get("uplimit");

						// Blank or missing upper limits are skipped. The running maximum starts at
						// 0, so only positive limits can raise it.
						if (up != null && !"".equalsIgnoreCase(up.toString()) && max_uplimit.compareTo(new BigDecimal(up.toString())) < 0) {
							max_uplimit = new BigDecimal(up.toString());
						}
					}
				}

				// The new row starts from the DefaultValue template row, then gets its limits
				// overwritten before it is added.
				XMLData temp = (XMLData)defaultValue.row_data.clone();
				temp.put("lowlimit", max_uplimit.toString());
				temp.put("uplimit", "");

				wholeallotlistpanel.addRow(temp);
			} catch (Exception e1) {
				System.out.println("   addrow err +" + e1.toString());
			}

		} else if (id.equalsIgnoreCase("btn_whole_allot_delete")) {
			// Same rule as the split-table delete: a row must be selected, and rows are removed
			// only when the box returns 1.
			if (wholeallotlistpanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的统筹分成数据", 2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该统筹分成数据", 2, 1);
				msg.setVisible(true);
				if (msg.result == 1) {
					wholeallotlistpanel.deleteSelectedRows();
				}
			}
		} else if (id.equalsIgnoreCase("btn_save")) {
			// Unit mode. The tab at SelectIndex is re-selected, and its index picks the check and
			// save pair in the order showIEN adds the tabs: bill form, bank, entrustment, level
			// split, overall split, users.
			if(!ischange){
				tabbedpane1.setSelectedIndex(SelectIndex);
				switch(tabbedpane1.getSelectedIndex()){
				case 0:
					if(docheckbillform()){
						dosavebillform();
					}
					break;
				case 1:
					if(docheckbankinfo()){
						dosavebankinfo();
					}
					break;
				case 2:
					if(docheckaccredit()){
						dosaveaccredit();
					}					
					break;
				case 3:
					if(dochecktdlevel()){
						dosavetdlevel();
					}
					break;
				case 4:
					if(docheckwholeallot()){
						dosavewholeallot();
					}
					break;
				case 5:
					if(docheckuserinfo()){
						dosaveuserinfo();
					}
					break;
				}
			}else{
				// Item mode. The cases follow the order showItem adds the tabs: file basis, bill
				// form, bank.
				tabbedpane1.setSelectedIndex(SelectIndex);
				switch (tabbedpane1.getSelectedIndex()) {
				case 0:
					if(docheckfileproof()){
						dosavefileproof();
					}
					break;
				case 1:
					if(docheckbillform()){
						dosavebillform();
					}
					break;
				case 2:
					if(docheckbankinfo()){
						dosavebankinfo();
					}
					break;
				}
			}
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			// Cancel closes the dialog. Nothing is saved unless save was pressed earlier.
			this.dispose();
		} else if (id.equalsIgnoreCase("tabbedpane1")) {
			doSelectTabledPanel(e);
		} else if (id.equalsIgnoreCase("tree1")) {
			// Only in unit mode does a single click on tree1 make the clicked unit the current
			// ien_id and reload that unit's operating users. If no row is selected, the previous
			// ien_id is kept.
			if(e.getClickCount()== 1 && !ischange){
				if(null!=tree.getSelectedData()){
					ien_id=tree.getSelectedData().get("chr_id").toString();
				}
				try {
					List sysUsersList=op.getUserInfoByIen_id(ien_id);
					if(null!=sysUsersList){
						userinfoTree.setDataBySpecCode(sysUsersList, "user_code", "user_name", "所有操作用户");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records the tab index on a single click, so that save later acts on this tab.
	 */
	private void doSelectTabledPanel(MouseEvent e) {
		if (e.getClickCount() == 1) {
			SelectIndex = tabbedpane1.getSelectedIndex();
		}
	}

	/**
	 * Flips the mode and rebuilds the tree and tabs for it. SelectIndex is set back to 0, so an
	 * immediate save targets the first tab of the new mode.
	 */
	private void chooseType() {
		SelectIndex = 0;
		if (ischange) {
			showIEN();
			ischange = false;
		} else {
			showItem();
			ischange = true;
		}
	}

	/**
	 * Switches the tree back to collection units and restores the six unit-mode tabs. The title
	 * link then offers the other mode, income items.
	 */
	private void showIEN() {
		try {
			tree.setRoot("执收单位");
			tree.setData(op.getAllBinessUnits());
		} catch (Exception e) {
			e.printStackTrace();
		}
		lTitle.setText("收入项目");
		tabbedpane1.removeAll();
		tabbedpane1.add("票据样式", bill_form);
		tabbedpane1.add("征收账户", collection_bank);
		tabbedpane1.add("委托关系", accredit);
		tabbedpane1.add("上下级分成", tdlevel);
		tabbedpane1.add("统筹分成", whole_allot);
		tabbedpane1.add("操作人员", men_info);
		// Removing all tabs and adding them again re-enables every tab, so the lock must be
		// applied again here.
		if (tdlevelLocked)
			tabbedpane1.setEnabledAt(3, false);
	}

	/**
	 * 显示所有收入项目数据
	 */
	private void showItem() {
		// Switches the tree to income items and shows only the three item-mode tabs. The title
		// then offers a switch back to units.
		try {
			tree.setRoot("所有收入项目信息");
			//加载所有收入项目
			tree.setData(op.getAllItems());
			
			tabbedpane1.removeAll();
			tabbedpane1.add("文件依据", filedepend);
			tabbedpane1.add("票据样式", bill_form);
			tabbedpane1.add("征收银行", collection_bank);
			lTitle.setText("执收单位");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得分成财政数据
	 * 
	 * @return
	 */
	protected List getTdlevelinfosTableData() {
		// Accessor used by the split tree dialog to read the current split rows.
		return tdlevellistpanel.getData();
	}

	/**
	 * 设置分成信息数据
	 * 
	 * @param accreditinfos
	 */
	protected void setTdlevelinfosTableData(List accreditinfos) {
		tdlevellistpanel.setData(accreditinfos);
	}
	
	/**
	 * 执行过滤
	 */
	//过滤节点(树)
	private List doFiltrate1(FTree tree1){
		// Walks the tree breadth-first and collects the data of every checked node except the
		// root, whether it is a branch or a leaf. Nodes without a customer object are skipped.
		List list = new ArrayList();
		Enumeration df = ((DefaultMutableTreeNode) tree1.getRoot()).breadthFirstEnumeration();
    	while(df.hasMoreElements())
    	{
    		DefaultMutableTreeNode node = (DefaultMutableTreeNode) df.nextElement();
    		PfTreeNode pfNode = (PfTreeNode)node.getUserObject();
    		if(pfNode.getIsSelect() && !node.isRoot()){
    			Object obj = pfNode.getCustomerObject();
    			if(obj!=null)
    				list.add((XMLData) obj);
    		}
    	}
    	
    	// An empty selection returns null instead of an empty list. Callers put the result into
    	// the request map as it is.
    	if(list.isEmpty())
    		return null;    	
		return list;
	}
	//过滤叶子节点(树)
	private List doFiltrate(FTree tree1) {
    	// Same breadth-first walk as doFiltrate1, but it keeps only checked leaf nodes. For
    	// example, a checked branch whose two leaves are checked adds just the two leaves.
    	List list = new ArrayList();
    	//遍历树
    	Enumeration df = ((DefaultMutableTreeNode)tree1.getRoot() ).breadthFirstEnumeration();
    	while( df.hasMoreElements() ){
    		DefaultMutableTreeNode node = (DefaultMutableTreeNode) df.nextElement();
    		PfTreeNode pfNode = (PfTreeNode)node.getUserObject();
    		if(node.isLeaf() && pfNode.getIsSelect() && !node.isRoot()){
    			Object obj = pfNode.getCustomerObject();
    			if(obj != null){
    				list.add((XMLData) obj);
    			}
    		}
    	}
    	
    	// An empty selection returns null here too.
    	if(list.isEmpty())
    		return null;
    	return list; 
    }
	/**
	 * 判断
	 * 
	 */
	private boolean doCheck() {
		// Requires at least one checked leaf in the main tree. The warning names units or items
		// depending on the mode.
		MessageBox msg = null;
		if (null == tree.getAllLeafSelectedDatas() || tree.getAllLeafSelectedDatas().size() <= 0) {
			msg = new MessageBox(this, !ischange ? "执收单位未选择！设置失败！" : "收入项目未选择！设置失败！", 2, 1);
			msg.setVisible(true);
		} else {
			return true;
		}
		return false;
	}	
	/**
	 * 文件依据保存
	 * 
	 */
	private void dosavefileproof() {
		// Runs only from item mode's first tab. It sends "isen" "0", the checked item leaves and,
		// if any were chosen, the checked file-basis leaves.
		try {
			if (doCheck()) {
				XMLData temp=new XMLData();

				// 按钮为保存收入项目分支
				if (ischange) {
					temp.put("isen", "0");
					temp.put("itemlist", doFiltrate(tree));

					//判断fileproofTree是否有没选的
					if (null != fileproofTree.getAllSelectedDatas() && fileproofTree.getAllSelectedDatas().size() > 0 ) {
						temp.put("filePoof", doFiltrate(fileproofTree));
					}
				}				
				// The result of batchSetOthers decides which message is shown. An exception shows
				// the same failure message.
				if(op.batchSetOthers(temp)){
					MessageBox msg1 = new MessageBox("批量设置成功！", 2, 1);
					msg1.setVisible(true);
				}
				else {
					MessageBox msg2 = new MessageBox("批量设置失败！", 2, 1);
					msg2.setVisible(true);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			new MessageBox("批量设置失败！", 2, 1).setVisible(true);
		}
	}
	
	/**
	 * 票据样式保存
	 * 
	 */
	private void dosavebillform() {
		// Bill forms work in both modes. Unit mode sends the bill-form leaf selection from
		// getAllLeafSelectedDatas. Item mode sends doFiltrate1's result, which also includes
		// checked branch nodes.
		try {
			if (doCheck()) {
				XMLData temp=new XMLData();
				
				// 按钮为保存执收单位分支
				if (!ischange) {
					// Unit mode puts the targets under "ienlist"; item mode puts them under
					// "itemlist". The "isen" flag tells the two apart.
					temp.put("isen", "1");
					temp.put("ienlist", doFiltrate(tree));
					//判断billformsTree是否有没选的
					if (null != billformsTree.getAllSelectedDatas() && billformsTree.getAllSelectedDatas().size() > 0) {						
						temp.put("billform", billformsTree.getAllLeafSelectedDatas());
					}					
				}
				// 按钮为保存收入项目分支
				else {
					temp.put("isen", "0");
					temp.put("itemlist", doFiltrate(tree));
					
					//判断billformsTree是否有没选的
					if (null != billformsTree.getAllSelectedDatas() && billformsTree.getAllSelectedDatas().size() > 0 ) {						
						temp.put("billform", doFiltrate1(billformsTree));
					}
				}
				
				if(op.batchSetOthers(temp)){
					MessageBox msg1 = new MessageBox("票据样式批量设置成功！", 2, 1);
					msg1.setVisible(true);
				}
				else {
					MessageBox msg2 = new MessageBox("票据样式批量设置失败！", 2, 1);
					msg2.setVisible(true);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			new MessageBox("票据样式批量设置失败！", 2, 1).setVisible(true);
		}

	}
	/**
	 * 征收银行保存
	 * 
	 */
	private void dosavebankinfo() {
		// Both modes send the rows whose checkbox is ticked in the bank list. Only the "isen" flag
		// and the target list key differ.
		try {
			if (doCheck()) {
				XMLData temp=new XMLData();

				// 按钮为保存收入项目分支
				if (ischange) {
					temp.put("isen", "0");
					temp.put("itemlist", doFiltrate(tree));
					if(null != bankinfolistPanel.getSelectedDataByCheckBox() && bankinfolistPanel.getSelectedDataByCheckBox().size() > 0){
						temp.put("bankinfo", bankinfolistPanel.getSelectedDataByCheckBox());	
					}
					if(op.batchSetOthers(temp)){
						MessageBox msg1 = new MessageBox("征收银行批量设置成功！", 2, 1);
						msg1.setVisible(true);
					}
					else {
						MessageBox msg2 = new MessageBox("征收银行批量设置失败！", 2, 1);
						msg2.setVisible(true);
					}
				}
				// 按钮为保存执收单位分支
				else {
					temp.put("isen", "1");
					temp.put("ienlist", doFiltrate(tree));
					if(null != bankinfolistPanel.getSelectedDataByCheckBox() && bankinfolistPanel.getSelectedDataByCheckBox().size() > 0){
						temp.put("bankinfo", bankinfolistPanel.getSelectedDataByCheckBox());	
					}
					if(op.batchSetOthers(temp)){
						MessageBox msg1 = new MessageBox("征收银行批量设置成功！", 2, 1);
						msg1.setVisible(true);
					}
					else {
						MessageBox msg2 = new MessageBox("征收银行批量设置失败！", 2, 1);
						msg2.setVisible(true);
					}
				}				
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			new MessageBox("征收银行批量设置失败！", 2, 1).setVisible(true);
		}

	}
	
	/**
	 * 操作用户保存
	 * 
	 */
	private void dosaveuserinfo() {
		// Operating users are set for one unit at a time. If more than one unit leaf is checked,
		// the method refuses before it builds anything.
		try {
			if (doCheck()) {
				XMLData temp=new XMLData();
				if(tree.getAllLeafSelectedDatas().size()>1){
					MessageBox msg1 = new MessageBox("操作用户设置失败！\n操作用户必须按各个执收单位来设置，请逐个选择执收单位进行设置", 2, 1);
					msg1.setVisible(true);
				}else{
					//设置用户
					if(!ischange){
						// Only unit mode sends a request. In item mode, nothing is submitted and
						// no message appears.
						temp.put("isen", "1");
						temp.put("ienlist", doFiltrate(tree));
						if(null != userinfoTree.getAllLeafSelectedDatas() && userinfoTree.getAllLeafSelectedDatas().size() > 0){
							temp.put("user_list",userinfoTree.getAllLeafSelectedDatas());
						}
						if(op.batchSetOthers(temp)){
							MessageBox msg1 = new MessageBox("操作用户设置成功！", 2, 1);
							msg1.setVisible(true);
						}else {
							MessageBox msg2 = new MessageBox("操作用户设置失败！", 2, 1);
							msg2.setVisible(true);
						}	
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			new MessageBox("操作用户设置失败！", 2, 1).setVisible(true);
		}
	}
	/**
	 * 委托关系保存
	 * 
	 */
	private void dosaveaccredit(){
		// Entrustment is sent only in unit mode: the checked unit leaves plus the checked leaves
		// of the entrusted-unit tree.
		try {
			if (doCheck()) {
				XMLData temp=new XMLData();
				if(!ischange){
					temp.put("isen", "1");
					temp.put("ienlist", doFiltrate(tree));
					if(null != accreditTree.getAllLeafSelectedDatas() && accreditTree.getAllLeafSelectedDatas().size() > 0){
						temp.put("accredit", accreditTree.getAllLeafSelectedDatas());	
					}
					if(op.batchSetOthers(temp)){
						MessageBox msg1 = new MessageBox("委托关系批量设置成功！", 2, 1);
						msg1.setVisible(true);
					}
					else {
						MessageBox msg2 = new MessageBox("委托关系批量设置失败！", 2, 1);
						msg2.setVisible(true);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			new MessageBox("委托关系批量设置失败！", 2, 1).setVisible(true);
		}
	}
	/**
	 * 上下级分成
	 */
	private void dosavetdlevel(){
		// Copies each split row into a new record holding only "value" and "td_allot_id". The
		// split flags is_auto and div_mode come from the input panel.
		try {
			if (doCheck()) {
				XMLData temp=new XMLData();

				if (!ischange) {
					temp.put("isen", "1");
					temp.put("ienlist", doFiltrate(tree));
					List list = new ArrayList();
					
					if (null != tdlevellistpanel.getData()){
						for (int i = 0;i <tdlevellistpanel.getData().size();i++){
							XMLData temp2=(XMLData)tdlevellistpanel.getData().get(i);
							XMLData newtemp = new XMLData();
							if (temp2.containsKey("value")&& null != temp2.get("value")) {
								newtemp.put("value", temp2.get("value"));
							}
							// Rows that already carry td_allot_id keep it as a string. Other rows
							// use their chr_id instead. For example, {chr_id:"A", value:"0.4"}
							// becomes {td_allot_id:"A", value:"0.4"}.
							if (temp2.containsKey("td_allot_id")&& null != temp2.get("td_allot_id")) {
									newtemp.put("td_allot_id", temp2.get("td_allot_id").toString());
							}else{
								newtemp.put("td_allot_id", temp2.get("chr_id"));
							} 
							list.add(newtemp);
						}
						
						temp.put("level_list", list);
					}
					
					XMLData tempData = tdlevelinputPanel.getData();
					temp.put("is_auto", tempData.get("is_auto"));
					temp.put("div_mode", tempData.get("div_mode"));
				}
				if(op.batchSetOthers(temp)){
					MessageBox msg1 = new MessageBox("上下级分成批量设置成功！", 2, 1);
					msg1.setVisible(true);
				}else {
					MessageBox msg2 = new MessageBox("上下级分成批量设置失败！", 2, 1);
					msg2.setVisible(true);
				}	
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			new MessageBox("上下级分成批量设置失败！", 2, 1).setVisible(true);
		}
	}
	/**
	 * 统筹分成
	 */
	private void dosavewholeallot(){
		// Flattens the overall-split table into one record per row and ratio column. Only unit
		// mode submits it.
		try {
			if (doCheck()) {
				XMLData temp=new XMLData();
				if (!ischange) {
					temp.put("isen", "1");
					temp.put("ienlist", doFiltrate(tree));
					
					if(null != wholeallotlistpanel.getData() && wholeallotlistpanel.getData().size() > 0) {
						wholeallotlistpanel.getSubControl("whole_allot");
						List lit = wholeallotlistpanel.getSubControls();
						// Ratio columns are all columns except lowlimit and uplimit. The same
						// filter appears in docheckwholeallot, so both walk the same columns in
						// the same order.
						List guidlist = new ArrayList();
						for (int i = 0; i < lit.size(); i++) {
							FBaseTableColumn ft = (FBaseTableColumn) lit.get(i);
							if (!ft.getId().equals("lowlimit") && !ft.getId().equals("uplimit")) {
								guidlist.add(lit.get(i));
							}
						}
						List list = new ArrayList();
						// For example, 2 rows and 2 ratio columns give 4 records. row_num runs 0
						// to 1 and col_num runs 0 to 1, and each record repeats its row's limits.
						for (int i = 0; i < wholeallotlistpanel.getData().size(); i++) {
							XMLData temp11 = (XMLData) wholeallotlistpanel.getData().get(i);
							for (int j = 0; j < guidlist.size(); j++) {
								XMLData newtemp = new XMLData();
								newtemp.put("row_num", String.valueOf(i));// 行号
								newtemp.put("col_num", String.valueOf(j));// 列号
								newtemp.put("uplimit", temp11.get("uplimit"));
								newtemp.put("lowlimit", temp11.get("lowlimit"));
								FBaseTableColumn ft = (FBaseTableColumn) guidlist.get(j);
								// The allot code is the column id without its first character. For
								// example, column "a001001" gives "001001". The cell under that
								// column becomes scale_value.
								newtemp.put("wl_allot_code", ft.getId().substring(1));
								newtemp.put("scale_value", temp11.get(ft.getId()));
								list.add(newtemp);
							}
						}

						temp.put("wholeAllot_list", list);
					}
					if(op.batchSetOthers(temp)){
						MessageBox msg1 = new MessageBox("统筹分成批量设置成功！", 2, 1);
						msg1.setVisible(true);
					}else {
						MessageBox msg2 = new MessageBox("统筹分成批量设置失败！", 2, 1);
						msg2.setVisible(true);
					}	
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			new MessageBox("统筹分成批量设置失败！", 2, 1).setVisible(true);
		}
	}
	
	/**
	 * 判断文件依据
	 * @return
	 */
	private boolean docheckfileproof() {
		MessageBox msg = null;
		if (null == fileproofTree.getAllSelectedDatas()
				|| fileproofTree.getAllSelectedDatas().size() < 0) {
			msg = new MessageBox(this, "文件依据未选择！保存失败！", 
					2, 1);
			msg.setVisible(true);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断票据样式
	 * @return
	 */
	private boolean docheckbillform(){
		MessageBox msg = null;
		if (null == billformsTree.getAllSelectedDatas()
				|| billformsTree.getAllSelectedDatas().size() < 0) {
			msg = new MessageBox(this, "票据样式未选择！保存失败！", 2, 1);
			msg.setVisible(true);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断征收银行
	 * @return
	 */
	private boolean docheckbankinfo(){
		MessageBox msg = null;
		if (null == bankinfolistPanel.getSelectedDataByCheckBox() || bankinfolistPanel.getSelectedDataByCheckBox().size() < 0) {
			msg = new MessageBox(this, "文件依据未选择！保存失败！", 2, 1);
			msg.setVisible(true);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断委托关系
	 * @return
	 */
	private boolean docheckaccredit() {
		MessageBox msg = null;
		if (null == accreditTree.getAllSelectedDatas()
				|| accreditTree.getAllSelectedDatas().size() < 0) {
			msg = new MessageBox(this, "受委托单位未选择！保存失败！",
					2, 1);
			msg.setVisible(true);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断上下级分成
	 */
	private boolean dochecktdlevel(){
		MessageBox msg=null;
	    // The split mode must be set before anything else is checked. Later the check branches on
	    // this value.
	    String div_mode = (String)tdlevelinputPanel.getData().get("div_mode");
	    if(div_mode == null || div_mode.trim().equalsIgnoreCase("")) {
	    	msg = new MessageBox(this, "上下级分成中分成方式不能为空", 2, 1);
			msg.setVisible(true);
			return false;
	    }
		// If the table has no data, only the mode is checked and validation passes.
		if(null != tdlevellistpanel.getData()) {
			// In ratio mode, every value must be present and numeric, and the values must sum to 1
			// within 1e-9. For example, 0.3 and 0.7 pass, but 0.3 and 0.6 fail.
			if(div_mode.equalsIgnoreCase("1")) {		
				double sum = 0;
				for(int i = 0; i < tdlevellistpanel.getData().size(); i++) {
					Object value = ((XMLData)tdlevellistpanel.getData().get(i)).get("value");
					if(value == null || value.toString().trim().equals("")) {
						msg = new MessageBox(this, "上下级分成,分成值不能为空", 2, 1);
						msg.setVisible(true);
						return false;
					}
					sum+= Double.parseDouble(((XMLData)tdlevellistpanel.getData().get(i)).get("value").toString());	
				}
				// 浮点累加有舍入误差，按容差比较
				if(Math.abs(sum - 1) > 1e-9) {
					msg = new MessageBox(this, "上下级分成,比例情况下总和要保持为1", 2, 1);
					msg.setVisible(true);
					return false;
				}	
			}else {
				// In the other mode, every value must still be present, and exactly one row must
				// hold "x" (any case) as the balance. For example, 100 and x pass; 100 and 200
				// fail; x and X fail.
				int num=0;
				for(int i = 0; i < tdlevellistpanel.getData().size(); i++) {
					Object value = ((XMLData)tdlevellistpanel.getData().get(i)).get("value");
					if(value == null || value.toString().trim().equals("")) {
						msg = new MessageBox(this, "上下级分成,分成值不能为空", 2, 1);
						msg.setVisible(true);
						return false;
					}
					String temp = value.toString();
					if("x".equalsIgnoreCase(temp))
						num++;
				}
				if(num != 1){
					msg = new MessageBox(this, 
					"上下级分成,定额情况下必须要有个一且只有一个余额，余额要用 'x'表示！ ", 2, 1);
				    msg.setVisible(true);
					return false;	
				}
			}
		}
		return true;
	}	
	/**
	 * 判断统筹分成
	 * @return
	 */
	private boolean docheckwholeallot() {
		MessageBox msg1 = null;
		
		// An empty overall-split table fails at once.
		if (null == wholeallotlistpanel.getData()
				|| wholeallotlistpanel.getData().size() <= 0) {
			msg1 = new MessageBox( "统筹分成数据未填写！保存失败！", 2, 1);
			msg1.setVisible(true);
			return false;
		} 
		
		//判断下界和系数
		List lit = wholeallotlistpanel.getSubControls();
		// Collects the ratio columns with the same filter dosavewholeallot uses.
		List guidlist = new ArrayList();
		for (int i = 0; i < lit.size(); i++) {
			FBaseTableColumn ft = (FBaseTableColumn) lit.get(i);
			if (!ft.getId().equals("lowlimit") && !ft.getId().equals("uplimit")) {
				guidlist.add(lit.get(i));
			}
		}

		// A row without both limits stops the loop. The incompleteness message appears only after
		// the loop, and rows before it have already passed the ratio checks.
		Boolean isAllInput = true;
		for(int i=0; i<wholeallotlistpanel.getData().size(); i++){
			XMLData temp = (XMLData) wholeallotlistpanel.getData().get(i);
			if(null == temp.get("lowlimit") || "".equalsIgnoreCase(temp.get("lowlimit").toString())
					|| null == temp.get("uplimit") || "".equalsIgnoreCase(temp.get("uplimit").toString())){
				isAllInput = false;
				break;
			}
			double sum = 0.0;
			for(int j=0; j<guidlist.size(); j++) {
				FBaseTableColumn ft = (FBaseTableColumn) guidlist.get(j);
				if(null == temp.get(ft.getId()) || "".equals(temp.get(ft.getId()).toString().trim())){
					msg1 = new MessageBox(
	         				"数据保存操作不成功，请输入>0 and <=1 范围内的统筹分成比例。", 2, 1);
				    msg1.setVisible(true);
					return false;
				}else{
					// Each ratio must lie between 0 and 1 inclusive, and the ratios in a row must
					// sum to 1. For example, 0.6 and 0.4 pass, but 0.6 and 0.5 fail on the sum.
					double number = Double.parseDouble(temp.get(ft.getId()).toString());
					if (number < 0 || number > 1) {
						msg1 = new MessageBox(
		         				"数据保存操作不成功，请输入>0 and <=1 范围内的统筹分成比例。", 2, 1);
					    msg1.setVisible(true);
						return false;
					}
					sum += number;
				}
			}
			// 浮点累加有舍入误差，按容差比较
			if (Math.abs(sum - 1) > 1e-9) {
				msg1 = new MessageBox(
         				"数据保存操作不成功，请输入总和为1的统筹分成比例。", 2, 1);
			    msg1.setVisible(true);
				return false;
			}
		}
		// Reported only when no ratio or sum error came first. Any such error returns earlier.
		if(!isAllInput){
			MessageBox msg2 = new MessageBox(
     				"数据保存操作不成功，请输入完整的统筹分成数据。", 2, 1);
		    msg2.setVisible(true);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 判断操作用户
	 * @return
	 */
	private boolean docheckuserinfo(){
		MessageBox msg = null;
		if (null == userinfoTree.getAllSelectedDatas() || userinfoTree.getAllSelectedDatas().size() < 0) {
			msg = new MessageBox(this, "受操作用户未选择！保存失败！", 2, 1);
			msg.setVisible(true);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断文件依据是否选择记录
	 * @return
	 */
	private boolean hasfileproof(){
		if(null != fileproofTree.getAllSelectedDatas() && fileproofTree.getAllSelectedDatas().size() >= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断票据样式是否选择记录
	 * @return
	 */
	private boolean hasbillform(){
		if(null != billformsTree.getAllSelectedDatas() && billformsTree.getAllSelectedDatas().size() >= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断征收银行是否选择记录
	 * @return
	 */
	private boolean hasbankinfo(){
		if(null != bankinfolistPanel.getSelectedDataByCheckBox() && bankinfolistPanel.getSelectedDataByCheckBox().size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断委托关系是否选择记录
	 * @return
	 */
	private boolean hasaccredit(){
		if(null != accreditTree.getAllSelectedDatas() && accreditTree.getAllSelectedDatas().size() >= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断上下级分成是否选择记录
	 * @return
	 */
	private boolean hastdlevel(){
		if(null != tdlevelinputPanel.getData() && null != tdlevellistpanel.getData()){
			return true;
		}
		return false;
	}
	/**
	 * 判断统筹分成是否选择记录
	 * @return
	 */
	private boolean haswholeallot(){
		if(null != wholeallotlistpanel.getData() && wholeallotlistpanel.getData().size() >= 0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 统筹分成两列比例互补，使总和为1
	 */
	public void numEditingEvent(){
		try{
			// Reads the current row of the overall-split table. A blank or missing ratio counts as
			// "0".
			XMLData retData=wholeallotlistpanel.getCurrentRow();
			
			String a001001="0";
			String a001002="0";
			
			if(retData.get("a001002")!=null && !retData.get("a001002").equals("")) {	
				a001002=retData.get("a001002").toString();
			}
			
			if(retData.get("a001001")!=null && !retData.get("a001001").equals("")) {	
				a001001=retData.get("a001001").toString();
			}
			BigDecimal big_a001001=new BigDecimal(a001001);
			BigDecimal big_a001002=new BigDecimal(a001002);
			
			// Both branches compute from the values read before any change. If a001001 is not "0",
			// a001002 first becomes 1.0 minus a001001. For example, 0.3 gives 0.7.
			if(!a001001.equals("0")){
				String x_bgn=a001001;
				wholeallotlistpanel.getCurrentRow().put("a001001",x_bgn);
				wholeallotlistpanel.getCurrentRow().put("a001002",new BigDecimal("1.0").subtract(big_a001001).toString());
			}
			// This branch overrides the first when a001002 was edited, or when a001001 is "0". For
			// example, editing a001002 to 0.25 with a001001 at 0.6 first sets a001002 to 0.4, then
			// sets a001001 to 0.75 and a001002 back to 0.25.
			if(!a001002.equals("0") && (!"a001001".equals(editedRatioColumn) || a001001.equals("0"))){
				String x_end=a001002;
				wholeallotlistpanel.getCurrentRow().put("a001001",new BigDecimal("1.0").subtract(big_a001002).toString());
				wholeallotlistpanel.getCurrentRow().put("a001002",x_end);
			}
			
		}catch(Exception err){
			System.out.println("numEditingEvent : "+err.toString());
		}
	}
}
