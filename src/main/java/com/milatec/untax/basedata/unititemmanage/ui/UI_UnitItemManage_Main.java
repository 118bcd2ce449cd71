/*
 * Runs a management screen for unit items: a tree of collecting units, a paged list of the items
 * under the selected unit filtered by a status combo box, and a set of tabs showing the details of
 * the clicked item. initize must run first. It builds the layout from an XML description, fills
 * the tree and creates each list or input panel from a view id read through ConfigUtil. A tree
 * click loads the list through op.getItems, and a row click loads every tab through its own op
 * lookup. Toolbar actions act on the checked rows through op and then call doRefresh, while the
 * page roller drives jump for paging.
 */
package com.milatec.untax.basedata.unititemmanage.ui;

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
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Rollable so it can be registered with the page roller in initize; jump is the paging
 * callback it supplies.
 */
public class UI_UnitItemManage_Main extends FModulePanel implements Rollable
{
	private FPanel panel;
	private FTree tree;			//	单位树
	/**
	 * One operation object shared by every load and every action on this screen; all reads and
	 * writes go through it.
	 */
	private UnitItemManage_Operation op = new UnitItemManage_Operation();
	private FListPanel itemListPanel = new FListPanel();				//	单位项目列表
    private FInputPanel bascinfoinputPanel = new FInputPanel();			//  基本情况页签
    private FListPanel fileprooflistPanel = new FListPanel();			//	依据文件页签
    private FListPanel billformlistPanel = new FListPanel();			//	票据格式页签
    private FListPanel userinfolistPanel = new FListPanel();			//	用户信息页签
    private FListPanel bankinfolistPanel = new FListPanel();			//	银行信息页签
    private FListPanel accreditlistPanel = new FListPanel();			//	授权委托人信息页签
    private FInputPanel tdlevelinputPanel = new FInputPanel();			//	分级权限分配信息页签
    private FListPanel tdlevellistpanel = new FListPanel();				//	分级权限分配列表
    private FListPanel wholeallotlistpanel = new FListPanel();			//	权限整体分配列表
    /**
     * Read once in initize and handed to the dialogs, delete, audit and back, while the list
     * queries call getModuleID() directly.
     */
    String module_id;
    private FLabel lblTask;
    
    FQueryPanel qTable = new FQueryPanel();
    /**
     * Status filter whose value goes into every list query as "status"; it is only assigned late
     * in initize, so jump falls back to "001" while it is still null.
     */
    public FComboBox  cmbxstatus; 
    private String chr_id;
    private FPageRoller pageRoller;
    
	public UI_UnitItemManage_Main() {
	}

	/**
	 * Order matters: panel must be found before any getSubControl call, and cmbxstatus must be
	 * assigned before doRefresh, which reads its value. Any exception stops the remaining setup
	 * and is shown in a message box.
	 */
	public void initize() {
		try {
			
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/unititemmanage/xml/UI_UnitItem_Main.xml");
			add((FPanel) factory.createControlById("panel"));

			// The panel just added is looked up again by its id among this component's controls,
			// and later sub-controls are taken from that instance.
			List list_panel = UITools.getControlById(this, "panel");
			panel = (FPanel) list_panel.get(0);
			
			//得到模块id			
			module_id = getModuleID();
			lblTask = (FLabel) panel.getSubControl("task");
	        qTable.create(ConfigUtil.getStrViewObject("unititem", "select_id"));
	        FPanel panelOutTable = (FPanel)panel.getSubControl("qTable"); 
	        panelOutTable.add(qTable);
			
	        //树
			tree = (FTree) panel.getSubControl("tree1");
			// The roller is registered before the tree is filled, so paging calls can arrive once
			// data exists.
			pageRoller = (FPageRoller) UITools.getFirstControlById(this, "pageroller");
	        pageRoller.addRollable(this);
			initTree();
			
		    //列表
			FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
			String stable1 = ConfigUtil.getStrViewObject("unititem", "table1_id");
			itemListPanel.create(stable1);
			itemListPanel.setId("itemlist");
			//双击列表时显示单条记录的维护界面
			itemListPanel.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent e) {
					if(e.getClickCount() == 2){
					new UI_UnitItemManage_Modify(Global.mainFrame,tree,itemListPanel,
							false,module_id,cmbxstatus);
				    }
					else {
						doTableSelect(e);
					}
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
    	   
			

			//基本情况
    	   String sbaicinfo = ConfigUtil.getStrViewObject("unititem","basiclist_id");
    	   bascinfoinputPanel.create(sbaicinfo);
    	   FPanel baicinfopanel = (FPanel) panel.getSubControl("baicinfopanel");
    	   baicinfopanel.addControl(bascinfoinputPanel);   
    	   // The basic-info tab is display only: each reference field below is made non-editable
    	   // and disabled, and feestandardtype is only disabled.
    	   FTreeAssistInput in_bs_id = null;
    	   in_bs_id = (FTreeAssistInput) bascinfoinputPanel.getSubControl("in_bs_id");
    	   in_bs_id.setEditable(false);
    	   in_bs_id.setEnabled(false);
    	
    	   FComboBox feestandardtype = null;
    	   feestandardtype = (FComboBox)bascinfoinputPanel.getSubControl("feestandardtype");
    	   feestandardtype.setEnabled(false);
    	   
    	   FTreeAssistInput mk_id = null;
    	   mk_id = (FTreeAssistInput) bascinfoinputPanel.getSubControl("mk_id");
    	   mk_id.setEditable(false);
    	   mk_id.setEnabled(false);
    	   
    	   FTreeAssistInput account_id = null;
    	   account_id = (FTreeAssistInput) bascinfoinputPanel.getSubControl("account_id");
    	   account_id.setEditable(false);
    	   account_id.setEnabled(false);
    	  
    	   FTreeAssistInput chargekind_id = null;
    	   chargekind_id = (FTreeAssistInput) bascinfoinputPanel.getSubControl("chargekind_id");
    	   chargekind_id.setEditable(false);
    	   chargekind_id.setEnabled(false);
    	  
    	   FComboBox accflag = null;
    	   accflag = (FComboBox)bascinfoinputPanel.getSubControl("accflag");
    	   accflag.setEditable(false);
    	   accflag.setEnabled(false);
    	   
    	   FTreeAssistInput in_ad_id = null;
    	   in_ad_id = (FTreeAssistInput) bascinfoinputPanel.getSubControl("in_ad_id");
    	   in_ad_id.setEditable(false);
    	   in_ad_id.setEnabled(false);
    	   
    	   //依据文件
    	   fileprooflistPanel.create(ConfigUtil.getStrViewObject("unititem","filelist_id"));
    	   FPanel filedependpanel = (FPanel) panel.getSubControl("filedependpanel");
    	   filedependpanel.addControl(fileprooflistPanel);
    	   
    	   //票据格式
    	   billformlistPanel.create(ConfigUtil.getStrViewObject("billname", "table_id"));
    	   FPanel billformpanel = (FPanel) panel.getSubControl("billformpanel");
    	   billformpanel.addControl(billformlistPanel);
    	  
    	   //用户信息
    	   userinfolistPanel.create(ConfigUtil.getStrViewObject("unititem","userinfo_id"));
    	   FPanel men_infopanel = (FPanel) panel.getSubControl("men_infopanel");
    	   men_infopanel.addControl(userinfolistPanel);
    	   
    	   // 银行信息
    	   bankinfolistPanel.create(ConfigUtil.getStrViewObject("unititem","bank_id"));
    	   FPanel bankpanel = (FPanel) panel.getSubControl("bankpanel");
    	   // Turns the check setting off for the bank list only; the other lists keep their
    	   // default.
    	   bankinfolistPanel.setIsCheck(false);
    	   bankpanel.addControl(bankinfolistPanel);
    	  
    	   // 授权委托人
    	   accreditlistPanel.create(ConfigUtil.getStrViewObject("unititem", "accredit_id"));
    	   FPanel accreditpanel = (FPanel) panel.getSubControl("accreditpanel");
    	   accreditpanel.addControl(accreditlistPanel);
    	  
    	   // 分级权限分配信息
    	   tdlevelinputPanel.create(ConfigUtil.getStrViewObject("unititem","tdlevelsee_id"));
    	   FPanel tdlevelpanel = (FPanel) panel.getSubControl("tdlevelpanel");
    	   tdlevelpanel.addControl(tdlevelinputPanel);
    	   
    	   // 分级权限明细列表
    	   tdlevellistpanel.create(ConfigUtil.getStrViewObject("unititem","tdlevellist_id"));
    	   FPanel detailpanel = (FPanel) panel.getSubControl("detailpanel");
    	   detailpanel.addControl(tdlevellistpanel);
    	   
    	   // 权限整体分配
    	   wholeallotlistpanel.create(ConfigUtil.getStrViewObject("unititem", "wholeallotlist_id"));
    	   FPanel whole_allotpanel = (FPanel) panel.getSubControl("whole_allotpanel");
    	   whole_allotpanel.addControl(wholeallotlistpanel);
    	  
    	   //初始化状态过滤
    	   cmbxstatus = (FComboBox) panel.getSubControl("cmbxstatus");
    	   setStatusCbx(cmbxstatus);
    	   cmbxstatus.addValueChangeListener(new RefValueChange(this));
    	   
    	   // No tree node is selected yet, so this first load takes the branch that queries with a
    	   // null chr_id.
    	   doRefresh();
    	   createToolBar();
    	   
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(),2,1).show();
		}
	}
	/**
	 * 初始化树
	 */
	private void  initTree(){
		try {
			tree.setData(op.getAllBinessUnits(),"执收单位");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tree.addMouseListener(new RefMouseAdapter(this));
	}
	
	public void doAdd() {
		// Needs a selected tree node that carries data; the dialog opens in add mode (true) for
		// that node, then the list is reloaded.
		if(tree.getSelectionCount()>0 && tree.getSelectedData()!= null){
			// 新增时，初始化树节点选定的数据
			new UI_UnitItemManage_Modify(Global.mainFrame,tree,itemListPanel,
					true,module_id,cmbxstatus);
			doRefresh();
		}else{
			MessageBox msg = new MessageBox("请选择所要新增的单位项目的执收单位！",2,1);
			msg.setVisible(true);
		}
	}
	/**
	 * 修改
	 */
	public void doModify() {
		// Counts checked rows, not the highlighted one; exactly one is required, and the dialog is
		// given the list panel and the tree rather than the row.
		if(itemListPanel.getSelectedDataByCheckBox().size()==1){
			new UI_UnitItemManage_Modify(Global.mainFrame,tree,itemListPanel,
					false,module_id,cmbxstatus);
			doRefresh();
		}else if(itemListPanel.getSelectedDataByCheckBox().size() > 1){
			MessageBox msg = new MessageBox("一次只能修改一条执收单位的单位项目！",2,1);
			msg.setVisible(true);
		}else{
			MessageBox msg = new MessageBox("请选择所要修改的执收单位的单位项目！",2,1);
			msg.setVisible(true);
		}
	}
	/**
	 * 删除
	 */
	public void doDelete() {
		if(itemListPanel.getSelectedDataByCheckBox().size() >= 1){
			// Only a result of 1 from the confirmation box deletes anything; any other answer
			// leaves the data and the list untouched.
			MessageBox msg = new MessageBox("确定删除此单位项目数据",2,3);
 			msg.setVisible(true);
 			if(msg.result == 1){
 				try{
 					List list = null;
 					XMLData temp = null;
 					list = itemListPanel.getSelectedDataByCheckBox();
 					// Rows are deleted one by one inside a single try, so the first failure skips
 					// the remaining rows and shows its message; the refresh still follows.
 					for(int i = 0; i < list.size(); i++){
				    	temp = (XMLData) list.get(i);
				    	String ien_id = temp.get("ien_id").toString();
				    	op.deleteUnitItem(temp,module_id);
				    }
 					MessageBox mesg = new MessageBox("操作成功",2,1);
 					mesg.setVisible(true);
 				}catch(Exception e){
 					e.printStackTrace();
 					new MessageBox(e.getMessage(),2,1).show();
 				}
				doRefresh();
 			}
		}else{
			MessageBox msg = new MessageBox("请选择所要删除的执收单位的单位项目！",2,1);
			msg.setVisible(true);
		}
	}
	
	/**
	 * 鼠标点击事件处理
	 */
	public void mouseClicked(MouseEvent e) {
			// The id stays empty for buttons other than the left one, so those clicks fall through
			// and do nothing.
			String id = "";
	    	if (e.getButton() == MouseEvent.BUTTON1) {//如果鼠标左键单击
		    	try{
		    		// getId is looked up by reflection, so any source with a public no-argument
		    		// getId works; a source without one is logged and the click is dropped.
		    		Method m = e.getSource().getClass().getMethod("getId",null);
		    		id = (String) m.invoke(e.getSource(),null);
		    	}
		    	catch(Exception e1){
		    		LogClient.error(e1.getMessage());
		    		
		    		return;
		    	}
		    }
	    	// Only a click on the control with id "tree1" (compared ignoring case) is handled.
	    	if (id.equalsIgnoreCase("tree1")) {//树节点
	    		doTreeSelect(e);
	    	}
	}
	
	//设置单位项目列表的显示
	private void setDataDisplayTable(XMLData selectData) {
		
		// With a node, the list is queried for its chr_id and an empty XMLData replaces a null
		// result; without one, chr_id is null. Both pass 0 and 0 as page index and size, unlike
		// jump, and both clear the basic-info tab. Failures are only printed.
		if( null != selectData){
			try{
			
				XMLData temp1 = new XMLData();
				temp1.put("status", cmbxstatus.getValue());
				temp1.put("module_id", getModuleID());
				temp1.put("chr_id", selectData.get("chr_id").toString());
		        XMLData data;
				data = op.getItems(0, 0, temp1);
			
				if( null != data){
					itemListPanel.setData(data);	
					//基本信息清除
					bascinfoinputPanel.setData(null);
				}else{
					itemListPanel.setData(new XMLData());
					bascinfoinputPanel.setData(null);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
				XMLData temp1 = new XMLData();
				temp1.put("status", cmbxstatus.getValue());
				temp1.put("module_id", getModuleID());
				temp1.put("chr_id", null);
		        XMLData data;
				try {
					data = op.getItems(0, 0, temp1);
			    	itemListPanel.setData(data);
			    	bascinfoinputPanel.setData(null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		        
		}
	}
	
	//设置细节内容的显示
	private void setDataDisplayInfo(XMLData selectData) {
		
		// A null row changes nothing. A row carrying chr_id loads each tab by a separate op call
		// in the order below, so an exception stops the later tabs while the earlier ones keep
		// their new data. A row without chr_id clears every tab.
		if( null != selectData){
			try{
		  if(selectData.containsKey("chr_id") && null != selectData.get("chr_id")){
		    String schr_id = selectData.get("chr_id").toString();
   		    //基本情况页签显示
	        bascinfoinputPanel.setData(op.getBasicInfoByUnititemID(schr_id));
		    //依据文件 页签显示
		    fileprooflistPanel.setData(op.findUntaxFileproofsByUnititemID(schr_id));
		    	
		    //票据格式页签显示
		    billformlistPanel.setData(op.findUntaxBillformByUnititemID(schr_id));
		    	
		    //用户信息 页签显示
		    userinfolistPanel.setData(op.findUntaxUserInfoByUnititemID(schr_id));
		    	
			//银行信息页签显示
		    bankinfolistPanel.setData(op.findUntaxBankInfoByUnititemID(schr_id));
		    	
			//授权委托人信息页签显示
		    accreditlistPanel.setData(op.findUntaxAccreditInfoByUnititemID(schr_id));
		    	
			//分级权限分配页签显示
		    tdlevelinputPanel.setData(op.findUntaxTopdownAllotByUnititemID(schr_id));
		    	
		    //分级权限相关下级信息列表显示
		    tdlevellistpanel.setData(op.findUntaxTopdownAllotDetailInfoByUnititemID(schr_id));
		    	
		    //权限整体分配
		    List lit = wholeallotlistpanel.getSubControls();    
		    // The column ids of the whole-allotment list, minus lowlimit and uplimit, form the
		    // field list for its query; columns [a, lowlimit, b, uplimit] give [a, b].
		    FBaseTableColumn ft ;
		    List strlist = new ArrayList();
		    for(int i=0;i<lit.size();i++)
		    { 
		        ft=(FBaseTableColumn)lit.get(i);
		        if(!ft.getId().equals("lowlimit")&&!ft.getId().equals("uplimit"))
		        	strlist.add(ft.getId());
		    }
		    wholeallotlistpanel.setData(op.findUntaxWholeAllotsByUnititemID(schr_id,strlist));
		   }else{
			  //清空各页签数据
			   
			  bascinfoinputPanel.removeAll();
			  fileprooflistPanel.removeAll();
	      	  billformlistPanel.removeAll();
	          userinfolistPanel.removeAll();
	          bankinfolistPanel.removeAll();
	          accreditlistPanel.removeAll();
	      	  tdlevelinputPanel.removeAll();
	      	  tdlevellistpanel.removeAll();
	      	  wholeallotlistpanel.removeAll();
		   }
	      	  
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * 元素树选择处理
	 * @param e
	 */
	private void doTreeSelect(MouseEvent e) {
		// Only single clicks load the list; the second event of a double click is ignored, but its
		// first event already loaded it.
		if (e.getClickCount() == 1) {
			setDataDisplayTable(tree.getSelectedData());
		}
	}
	
	private void doTableSelect(MouseEvent e) {
		// Uses the highlighted row, independent of the checkboxes, and clears every tab when no
		// row is current.
		XMLData temp = itemListPanel.getCurrentRow();
		if(null != temp){
			setDataDisplayInfo(temp);
			
		}else {
			//清空各页签数据
			  bascinfoinputPanel.removeAll();
			  fileprooflistPanel.removeAll();
	      	  billformlistPanel.removeAll();
	          userinfolistPanel.removeAll();
	          bankinfolistPanel.removeAll();
	          accreditlistPanel.removeAll();
	      	  tdlevelinputPanel.removeAll();
	      	  tdlevellistpanel.removeAll();
	      	  wholeallotlistpanel.removeAll();
		}
	}
	/**
	 *审核
	 */
	public void doAudit() {
		if(itemListPanel.getSelectedDataByCheckBox().size()>0){
			 List list = null;
	 	     XMLData temp = null;
	 	     list = itemListPanel.getSelectedDataByCheckBox();
	 	     // Keeps only the last failure's message: if rows 1 and 3 fail, row 3's message is
	 	     // shown.
	 	     String err = null;
				// Each row is audited on its own. A failure is printed and the loop goes on, and
				// the refresh follows in every case; a failure is shown in place of the success message.
				for(int i = 0; i < list.size(); i++){
			    	temp = (XMLData) list.get(i);
			    	// module_id is written into each selected row's own data before it is passed
			    	// to audit.
			    	temp.put("module_id", module_id);
			    	try {
						op.audit(temp);
					} catch (Exception e) {
						e.printStackTrace();
						err = String.valueOf(e.getMessage());
					}
			    
			     }
			MessageBox mesg = new MessageBox(err != null ? err : "操作成功",2,1);
			mesg.setVisible(true);
			doRefresh();
		}else{
			MessageBox msg = new MessageBox("请选择单位项目！", 2,1);
			msg.setVisible(true);
		}
	}
	
	/**
	 * 退回
	 */
	public void doBack() {
		if(itemListPanel.getSelectedDataByCheckBox().size()>0){
			try{
				List list = null;
				list = itemListPanel.getSelectedDataByCheckBox();
				 XMLData temp = null;
				// A single try around the loop means the first failing return stops the remaining
				// rows and shows the error in place of the success message. The refresh still follows.
				for(int i = 0; i < list.size(); i++){
			    	temp = (XMLData) list.get(i);
			    	// As in doAudit, module_id is added to the row's data before the call.
			    	temp.put("module_id", module_id);
					op.back(temp);
			     }
				MessageBox mesg = new MessageBox("操作成功",2,1);
				mesg.setVisible(true);
			}catch(Exception e){
				e.printStackTrace();
				new MessageBox(e.getMessage(),2,1).show();
			}
			doRefresh();
		}else{
			MessageBox msg = new MessageBox("请选择单位项目！", 2,1);
			msg.setVisible(true);
		}
	}
	/**
	 * 撤销
	 */
	public void doUnAudit() {
		// Exactly one checked row is required. A true result shows success and reloads; false
		// reports the item as finally audited and does not reload; an exception is shown without a
		// reload.
		if(itemListPanel.getSelectedDataByCheckBox().size() == 1){
			XMLData temp = null;
			 temp = (XMLData) itemListPanel.getSelectedDataByCheckBox().get(0);
			 temp.put("module_id", module_id);
			try {
				if (op.unAudited(temp))	{
					MessageBox mesg = new MessageBox("撤销操作成功",2,1);
					mesg.setVisible(true);
					doRefresh();
				} else {
					MessageBox mesg = new MessageBox("数据已通过终审，禁止撤销",2,1);
					mesg.setVisible(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox(e.getMessage(),2,1).show();
			}
		}else if(itemListPanel.getSelectedDataByCheckBox().size() > 1){
			MessageBox msg = new MessageBox("一次只能撤销一条执收单位的单位项目数据！",2,1);
			msg.setVisible(true);
		}else{
			MessageBox msg = new MessageBox("请选择单位项目！",2,1);
			msg.setVisible(true);
		}
	}
	/**
	 * 刷新数据
	 *
	 */
	public void doRefresh() {
		try {
			// With a node, the list is replaced by its items, and a null result clears it with
			// removeData. The task label is updated only here and only when the task parameter is
			// "1". Without a node, the list is loaded with a null chr_id and the basic-info tab is
			// cleared. Unlike jump, the roller's total is not touched.
			XMLData xmldata = tree.getSelectedData();
			XMLData data = null;
			XMLData xmlCondition = new XMLData();
			
			if(null != xmldata){
				xmlCondition.put("module_id", getModuleID());
				xmlCondition.put("status", cmbxstatus.getValue());
				xmlCondition.put("chr_id", xmldata.get("chr_id").toString());
				data = op.getItems(0, 0, xmlCondition);
				if( data == null){
					itemListPanel.removeData();
				}else{				
					itemListPanel.setData(data);
				}
				
				
				if( Util.getTaskParm().equals("1") ){
					setTask(xmlCondition);
				}
			}
			else
			{
				XMLData temp1 = new XMLData();
				temp1.put("status", cmbxstatus.getValue());
				temp1.put("module_id", getModuleID());
				temp1.put("chr_id", null);
			    XMLData data1;
				try {
					data1 = op.getItems(0, 0, temp1);
			    	itemListPanel.setData(data1);
			    	bascinfoinputPanel.setData(null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any change reported to this panel, such as the status combo, reloads the list.
	 */
	public void valueChanged(ValueChangeEvent e) {
			doRefresh();
	}
	
	/**
	 * 批量设置
	 */
	public void doBatchSet() {
		// Each batch dialog gets only module_id; the list is reloaded after it is created.
		new UI_BatchSetDialog(Global.mainFrame,module_id);
		doRefresh();

	}
	
	/**
	 * 批量要素赋值
	 */
	public void doBatchUpdateElement() {
		new UI_BatchUpdateElement(Global.mainFrame,module_id);
		doRefresh();

	}
	
	/**
	 * 批量设置其它
	 */
	public void doBatchSetOthers() {
		new UI_BatchSetOthers(Global.mainFrame,module_id);
		doRefresh();

	}
	/**
	 * 页面跳转
	 * 
	 * @param pageIndex
	 *            页号
	 * @param pageRows
	 *            页的大小
	 */
	public int jump(int pageIndex, int pageRows) {
		// 查找
		XMLData xmldata = tree.getSelectedData();
		// Builds the same condition as doRefresh but tolerates a null combo box and a null tree
		// node. The total row count is read from the result's "total_count" sub-object, given to
		// the roller and returned; a missing value or a failed query counts as 0, and "37" gives
		// 37.
		XMLData data = null;
		XMLData xmlCondition = new XMLData();
		xmlCondition.put("module_id", getModuleID());
		
		if (null != cmbxstatus)
		{
		    xmlCondition.put("status", cmbxstatus.getValue());
		}
		else
		{
			xmlCondition.put("status", "001");
		}
		if (null != xmldata)
		{
		    xmlCondition.put("chr_id", xmldata.get("chr_id").toString());
		}
		else
		{
			xmlCondition.put("chr_id",null);
		}
		
        try {
			data = op.getItems(pageIndex, pageRows, xmlCondition);
		} catch (Exception e) {
			e.printStackTrace();
		}
        String total_count = data != null ? (String) data.getSubObject("total_count") : null; 
        
        int total =Integer.parseInt(total_count!=null?total_count:"0");
        	pageRoller.setTotalRows( total );
        	
        if( Util.getTaskParm().equals("1") ){
        	setTask(xmlCondition);
        }
        // An empty record list also clears the list, the same as a null result.
        if( data == null  ||  data.getRecordList().size() == 0 ){
        	itemListPanel.removeData();
        }else{
        	itemListPanel.setData(data);
        }
        return total;
        
	}
	
	
	/**
	 * 默认显示待处理任务
	 */
	public void setTask(XMLData xmlCondition){
		// Two arrays are filled in parallel from the module's statuses: the status code and its
		// display title followed by ": ". The label then shows each title with that code's count
		// from getTask, or 0 when absent. For titles A and B with only A counted as 5, it reads
		// "A: 5条    B: 0条    ".
		List statusModule = findModuleStatus();
		String []all_status = new String[statusModule.size()];
		String []status_name = new String[statusModule.size()];
		for (int i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData)statusModule.get(i)).get("status_code").toString();
			if(i>=0)
				status_name[i] = ((XMLData)statusModule.get(i)).get("display_title").toString() + ": ";
		}
		StringBuffer sb = new StringBuffer();
		XMLData data;
		try {
			// Counts are looked up by status code; if getTask throws, the label still receives
			// whatever text was built before the failure.
			data = op.getTask(xmlCondition.get("module_id").toString());
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if(null != data && data.get(all_status[i]) != null)
					sb.append(data.get(all_status[i]).toString()+"条    ");
				else sb.append("0条    ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		lblTask.setTitle(sb.toString());
	}
	
	/**
	 * 作废
	 */
	public void doDestroy() {
		if(itemListPanel.getSelectedDataByCheckBox().size()>0){
			 List list = null;
	 	     XMLData temp = null;
	 	     list = itemListPanel.getSelectedDataByCheckBox();
	 	     String err = null;
				// Works like doAudit: every row is attempted, the last failure's message replaces
				// the success text, and the refresh always follows. Here module_id is not added to
				// the rows.
				for(int i = 0; i < list.size(); i++){
			    	temp = (XMLData) list.get(i);
			    	try {
						op.destroy(temp);
					} catch (Exception e) {
						e.printStackTrace();
						err = String.valueOf(e.getMessage());
					}
			     }
			MessageBox mesg = new MessageBox(err != null ? err : "操作成功",2,1);
			mesg.setVisible(true);
			doRefresh();
		}else{
			MessageBox msg = new MessageBox("请选择单位项目！", 2,1);
			msg.setVisible(true);
		}		
	}
}
