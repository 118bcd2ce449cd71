/*
 * A modal dialog in which the user picks the function module for a year-end workflow node and then
 * starts the bill year-end run. Construction builds the panel, fills the module table from
 * tmp_node_info and shows the dialog. The Add button opens UISysModuleTreeDialog, which writes its
 * choice straight into tmp_node_info, and setModuleTable then redraws the table. On OK the first
 * module row's ID goes to the main frame's billInfoBalance on a worker thread while a progress bar
 * is shown.
 */
package com.milatec.untax.endyear.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.workflow.systemmanager.dto.DTOModuleNode;
import com.milatec.pf.workflow.systemmanager.dto.DTORoleNode;
import com.milatec.pf.workflow.systemmanager.dto.DTOWfNode;
import com.milatec.pf.workflow.systemmanager.operation.UIWorkFlowDesignOperation;
import com.milatec.untax.endyear.ibs.IBS_EndYear;
import com.milatec.untax.incomeregulate.progressbar.ProgressBar;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UINodeNew extends JDialog implements ActionListener
{

	private static final long serialVersionUID = -6551830594381013332L;
	private UIWorkFlowDesignOperation smop = new UIWorkFlowDesignOperation();
	
	  
	//结点编辑界面
	private FPanel panel_Nodeedit = null;
	
	private FTable sysModuleTable;//功能权限
	private FTable sysRoleTable =null;//角色权限
	List wf_table_list = new ArrayList();//单据表
	
	/**
	 * Shared with UISysModuleTreeDialog, which reads its NODE_ID and replaces its module list
	 * directly; this dialog only renders that list.
	 */
	public DTOWfNode tmp_node_info = new DTOWfNode();
	private FButton btn_ok = null;
	private FButton btn_cancel = null;
	
	private FButton btn_add_module = null;
	private FButton btn_delete_module = null;
	private FButton btn_add_role = null;
	private FButton btn_delete_role = null;
	
	private IBS_EndYear endYearBean = null;
	private UI_EndYear_Main mainFrame = null;//主界面
	
	public String moduleId;
	public String workflowNum;//流程号


	/**
	 * 初始化
	 * @param bgMain UI_EndYear_Main
	 */
	public UINodeNew(UI_EndYear_Main bgMain,String wfnum) {
		// The dialog is modal and jbInit makes it visible, so the constructor does not return
		// until the dialog is disposed.
		super(Global.mainFrame, "结余工作流设置",true);
		mainFrame = bgMain;
		// Stored before jbInit so it is in place once the buttons are live; the Add button passes
		// it to the module tree dialog.
		this.workflowNum=wfnum;
		try  {
			jbInit();
		}
		catch (Exception e)
		{
			LogClient.error(e.getMessage());
		}
	}
	
	public void jbInit()
	{
		try  {
			// 生成主界面panel
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/endyear/xml/UINodeEdit.xml", true);
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/endyear/conf/EndYear_Conf.xml");
			this.endYearBean = (IBS_EndYear)factoryBean.getBean("UnTax.EndYear_Service");
			panel_Nodeedit = (FPanel) factory.createControlById("panel_Nodeedit");

			getContentPane().add(panel_Nodeedit);
			
			btn_ok = (FButton)panel_Nodeedit.getSubControl("btn_ok");//确认
			btn_ok.setMnemonic(KeyEvent.VK_O);
			btn_cancel = (FButton)panel_Nodeedit.getSubControl("btn_cancel");//取消
			btn_cancel.setMnemonic(KeyEvent.VK_C);
			btn_add_module = (FButton)panel_Nodeedit.getSubControl("btn_add_module");//添加功能权限
			btn_add_module.setMnemonic(KeyEvent.VK_A);
			btn_delete_module = (FButton)panel_Nodeedit.getSubControl("btn_delete_module");//删除功能权限
			btn_delete_module.setMnemonic(KeyEvent.VK_R);
			panel_Nodeedit.getSubControl("btn_add_module");
			
		
			wf_table_list = smop.getTables();//单据表
//			 构造Module数据
			String wf_table_model = "#";
			// Builds a "#"-prefixed string with one "+code#code name" segment per bill table;
			// tables T1 "Bills" and T2 "Notes" give "#+T1#T1 Bills+T2#T2 Notes". A null code or
			// name throws and lands in the catch below.
			for (int i = 0; i < wf_table_list.size() ; i++){
				wf_table_model = wf_table_model + "+"+ ((HashMap)wf_table_list.get(i)).get("table_code").toString() + "#"+ ((HashMap) wf_table_list.get(i)).get("table_code").toString() +
								" " + ((HashMap) wf_table_list.get(i)).get("table_name").toString();
			}
			
			// A node ID is drawn from the sequence when absent, because the module tree dialog
			// copies NODE_ID into each module it adds and calls toString on it.
			if(tmp_node_info.getNODE_ID()==null
					||
					tmp_node_info.getNODE_ID().toString().equals("")){
				tmp_node_info.setNODE_ID(UUIDRandom.generateNumberBySeq("SEQ_SYS_WF_ID"));//结点号
				
			}
		
			sysModuleTable=(FTable)panel_Nodeedit.getSubControl("module_table");//功能权限表
			setModuleTable();//权限列表

			
			// Every button found on the dialog gets this listener, so actionPerformed dispatches
			// on the button's ID rather than on the field reference.
			List btn = UITools.getControlByType(this,"button");
			for(int i=0;i<btn.size();i++){
				((FButton)btn.get(i)).addActionListener(this);
			}
		
			
		}
		catch (Exception e)  {
			e.printStackTrace();
		}
		this.setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a fixed 480x400 window; on a 1920x1080 screen the origin is ((1920-480)/2,
		// (1080-400)/2) = (720, 340).
		this.setBounds((screenSize.width-480)/2, (screenSize.height-400)/2, 480, 400);
		this.setVisible(true);
	}
	
	/**
	 * 各按钮事件处理
	 */
	public void actionPerformed(ActionEvent e){
		String id = "";
		id = ((FButton)e.getSource()).getId();
		if (id.equalsIgnoreCase("btn_ok"))  //确认
		{
			try{
				// At least one module row is required, and only the first row's MODULE_ID is used
				// even if more rows are listed.
				if (sysModuleTable.getData() == null || sysModuleTable.getData().size() == 0)
				{
					new MessageBox("没有设置功能ID，请先设置！").show();
					return;
				}else{
					moduleId=((XMLData) sysModuleTable.getData().get(0)).get("MODULE_ID").toString();//功能ID
				}
				
				this.setVisible(false);

				ProgressBar pgbar = ProgressBar.createRefreshing("正在进行票据年结，请稍后······");
 				// billInfoBalance runs off the event thread. The finally block disposes the
 				// progress bar whether the run succeeds or throws, and errors are only printed,
 				// never shown to the user.
 				new Thread(){
					public void run(){
						try{
							mainFrame.billInfoBalance(moduleId);//根据功能ID取年结表及年结类型
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							pgbar.dispose();
						}
					}
				}.start();
				pgbar.show();
			}catch(Exception e1){
				e1.printStackTrace();
			}
			this.dispose();		
			return;
		}
		else if (id.equalsIgnoreCase("btn_cancel")) //取消
		{
			this.dispose();
		}
		
		else if (id.equalsIgnoreCase("btn_add_module")) //添加权限
		{			
			// The tree dialog is modal and shows itself in its constructor, so setModuleTable runs
			// only after the user closes it and picks up whatever it wrote into tmp_node_info.
			new UISysModuleTreeDialog(Global.mainFrame,this,this.workflowNum);//工作流编号
			setModuleTable();//设置功能权限表
		}
		
		else if (id.equalsIgnoreCase("btn_add_role")) //添加权限
		{			
			new UISysRoleTreeDialog(Global.mainFrame,this);
			setRoleTable();
		}
		else if (id.equalsIgnoreCase("btn_add_tolly")) //票据统计
		{
		}
		else if (id.equalsIgnoreCase("btn_delete_module")) //删除
		{
			// Compares the first selected row's MODULE_ID with each of the node's modules and
			// removes the matching entries, then redraws the table from what remains.
			for( int j = 0; j < tmp_node_info.getModule_list().size(); j++ ){
				if(((XMLData)sysModuleTable.getSelectedData().get(0)).get("MODULE_ID").toString().equals(((DTOModuleNode)tmp_node_info.getModule_list().get(j)).getMODULE_ID().toString())){
					tmp_node_info.getModule_list().remove(j);
				}
			}		
			this.setModuleTable();
		}
		else if (id.equalsIgnoreCase("btn_delete_role")) //删除
		{
			for( int j = 0; j < tmp_node_info.getRole_list().size(); j++ ){
				if(((XMLData)sysRoleTable.getSelectedData().get(0)).get("ROLE_ID").toString().equals(((DTORoleNode)tmp_node_info.getRole_list().get(j)).getROLE_ID().toString())){
					tmp_node_info.getRole_list().remove(j);
				}
			}		
			this.setRoleTable();//权限表
		}
	}
	
	/**
	 * Rebuilds the table from tmp_node_info. Each module is looked up by ID, or by code when the
	 * ID finds nothing, and only modules that are found are shown, with their code and name
	 * refreshed from the lookup. An entry whose lookup throws is logged and left out of the table
	 * but stays in the node's list.
	 */
	public void setModuleTable(){//设置权限表
		List tmp_module_list = new ArrayList();
		
		for( int j = 0;j < tmp_node_info.getModule_list().size(); j++ ){
			//查询功能表
			try{	
				DTOModuleNode dg = (DTOModuleNode)tmp_node_info.getModule_list().get(j);//当前节点的所有功能
				Map module_map = null; 
				List list =  smop.getModuleInfo(dg.getMODULE_ID());//权限ID取权限信息
				//判断节点所设置的功能权限是否还存在，如果不存在，则不加入权限表
					if(list.size()<=0){
						list=smop.getModuleInfo(dg.getMODULE_CODE());
					}
				if(list.size()>0){
					module_map = (Map)list.get(0);
					dg.setMODULE_CODE(module_map.get("module_code").toString());
					dg.setMODULE_NAME(module_map.get("module_name").toString());		
					tmp_module_list.add(dg.toXMLData());//权限表
				}	
			}catch(Exception e){
			LogClient.error(e.getMessage());
			}
		}
		 
		sysModuleTable.setData(tmp_module_list);
	}
	public void setRoleTable(){
		List tmp_role_list = new ArrayList();
		// Same pattern for roles, but with no fallback lookup; a null result counts as empty, and
		// a failing lookup is printed and that role skipped.
		for( int j = 0;j<tmp_node_info.getRole_list().size(); j++ ){			
			try{	
				DTORoleNode dg = (DTORoleNode)tmp_node_info.getRole_list().get(j);
				Map role_map = null;
				List role_list  = smop.getRoleInfo(dg.getROLE_ID());
				//判断节点所设置的角色权限是否还存在，如果不存在，则不加入角色表
				if(role_list!=null){
					if(role_list.size()>0){
						role_map = (Map)role_list.get(0);
						dg.setROLE_CODE(role_map.get("role_code").toString());
						dg.setROLE_NAME(role_map.get("role_name").toString());
						tmp_role_list.add(((DTORoleNode)tmp_node_info.getRole_list().get(j)).toXMLData());
					}
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		sysRoleTable.setData(tmp_role_list);
	}
}
