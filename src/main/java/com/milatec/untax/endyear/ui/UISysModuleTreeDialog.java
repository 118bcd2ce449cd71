/*
 * A modal tree dialog for choosing one function module for the node being edited in UINodeNew. It
 * loads the given workflow's modules from the year-end service into a tree and marks the modules
 * the node already holds. On OK it replaces the node's module list with the single selected tree
 * node. The constructor stores the workflow number before jbInit because the module query uses it,
 * and since jbInit shows the modal dialog, the caller resumes only after OK or Cancel disposes it.
 */
package com.milatec.untax.endyear.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.workflow.systemmanager.dto.DTOModuleNode;
import com.milatec.pf.workflow.systemmanager.operation.UIWorkFlowDesignOperation;
import com.milatec.untax.endyear.ibs.IBS_EndYear;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.springframework.beans.factory.BeanFactory;

public class UISysModuleTreeDialog extends JDialog implements ActionListener{

	private static final long serialVersionUID = -8419973690589379165L;

	private FPanel treePanel      = null;
	private FButton btn_ok        = null;
	private FButton btn_cancel    = null;
	private IBS_EndYear endYearBean = null;
	private FTree sysTree = null;
	private List selectedDatas = null;
	private XMLData selectedData = null;
	/**
	 * Its tmp_node_info is read to mark the current choices and is overwritten on OK; this dialog
	 * keeps no module list of its own.
	 */
	private UINodeNew parentPanel = null;
	private UIWorkFlowDesignOperation operation = new UIWorkFlowDesignOperation();

	public String workflowNum;
	
	public UISysModuleTreeDialog(JFrame frame,UINodeNew parentPanel,String wfnum)
	{ 
		super(frame, "功能节点授权 ", true);
		this.parentPanel = parentPanel;
		this.workflowNum=wfnum;
		try{
			// 生成主界面panel
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/endyear/conf/EndYear_Conf.xml");
			this.endYearBean = (IBS_EndYear)factoryBean.getBean("UnTax.EndYear_Service");
			jbInit();
	    }
		catch (Exception e)  
		{
			LogClient.error(e.getMessage());
		}
	}

	public void jbInit(){
		try  {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/endyear/xml/SysModule.xml", true);
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/endyear/conf/EndYear_Conf.xml");
			this.endYearBean = (IBS_EndYear)factoryBean.getBean("UnTax.EndYear_Service");
			treePanel = (FPanel) factory.createControlById("panel_module_tree");
			this.getContentPane().add(treePanel);
			sysTree = (FTree)treePanel.getSubControl("tree_module");
			List module_list = endYearBean.getAllModules(workflowNum);
			sysTree.setDataBySpecCode(module_list, "module_code", "module_name", "功能");
			sysTree.setLeafSetColor(true);
			
			// Only module IDs are collected, because setUserGrantedData matches tree nodes on
			// their "module_id" field.
			List selectList = parentPanel.tmp_node_info.getModule_list();//流程节点权限
			Iterator tempSelect = selectList.iterator();//功能权限
			List newSelect = new ArrayList();
			DTOModuleNode xmlData = null;
			while(tempSelect.hasNext()){
				xmlData = (DTOModuleNode)tempSelect.next();	
				newSelect.add(xmlData.getMODULE_ID());//功能权限
			}
			
			this.setUserGrantedData(newSelect);//给树加载选择的节点
			
			
			btn_ok = (FButton)treePanel.getSubControl("btn_ok");
			// Enter pressed anywhere in the focused window is routed to a RefActionListener built
			// on this dialog, alongside the O mnemonic.
			btn_ok.registerKeyboardAction(new RefActionListener(this), KeyStroke
	                .getKeyStroke(KeyEvent.VK_ENTER, 0, false),
	                JComponent.WHEN_IN_FOCUSED_WINDOW);
			btn_ok.setMnemonic(KeyEvent.VK_O);
			btn_ok.addActionListener(this);
			btn_cancel = (FButton)treePanel.getSubControl("btn_cancel");
			btn_cancel.setMnemonic(KeyEvent.VK_C);
			btn_cancel.addActionListener(this);
		}
		catch (Exception e)  {
		e.printStackTrace();
		}
	    this.setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a fixed 400x480 window; on a 1920x1080 screen its origin is ((1920-400)/2,
		// (1080-480)/2) = (760, 300).
		this.setBounds((screenSize.width-400)/2, (screenSize.height-480)/2, 400, 480);
		this.setVisible(true);
	}

	/**
	 * Clears every mark first, then asks the tree to mark nodes whose module_id equals each given
	 * ID as a string; a null or empty list leaves the tree unmarked. For IDs [12, 15], nodes 12
	 * and 15 end up marked and all others are cleared.
	 */
	public void setUserGrantedData(List seletedUserData)
	{
		if (seletedUserData != null){
			//清空之前的功能授权情况
			sysTree.clearAllSelectionMark();
			if( seletedUserData != null && seletedUserData.size()>0  ){
				String module_id = null;
				for(int i=0; seletedUserData !=null && i < seletedUserData.size(); i++){
					module_id = seletedUserData.get(i).toString();					
					sysTree.markSelectionBySpecFieldValue("module_id", module_id);//功能权限
				}
			}
			else{
				sysTree.clearAllSelectionMark();
			}
			sysTree.repaint();
		}
		else{
			sysTree.clearAllSelectionMark();
		}
	}

	public void actionPerformed(ActionEvent e) {
	    String id = "";
	    try {
			// The ID is read by reflection so any source exposing getId works; if that fails the
			// error is logged and the event is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
	    }
		catch (Exception e1)  {
		LogClient.error(e1.getMessage());
		return;
	    }
		//确认
	    if (id.equalsIgnoreCase("btn_ok")) 
		{
	    	selectedData = sysTree.getSelectedData();
	    	// With nothing selected the dialog stays open and the node's modules are left
	    	// untouched.
	    	if (selectedData == null) {
	    		return;
	    	}
	    	// The old list is cleared and exactly one module is added, so after OK the node holds
	    	// a single module. NODE_ID must already be set, which UINodeNew does in jbInit, and
	    	// the selected node must carry module_id, module_code and module_name or toString
	    	// throws.
	    	parentPanel.tmp_node_info.getModule_list().clear(); //清空原先列表

	    	XMLData tempData = selectedData;//功能权限
	    	DTOModuleNode moduleNode = new DTOModuleNode();
	    	moduleNode.setNODE_ID(parentPanel.tmp_node_info.getNODE_ID().toString());//节点ID
	    	moduleNode.setMODULE_ID(tempData.get("module_id").toString());//功能ID
	    	moduleNode.setMODULE_CODE(tempData.get("module_code").toString());
	    	moduleNode.setMODULE_NAME(tempData.get("module_name").toString());
	    	parentPanel.tmp_node_info.getModule_list().add(moduleNode);
			dispose();
		}
		//取消
	    else if (id.equalsIgnoreCase("btn_cancel"))
		{
	    	// Cancel closes the dialog without changing the node's module list.
	    	this.dispose();
		}
	}
}
