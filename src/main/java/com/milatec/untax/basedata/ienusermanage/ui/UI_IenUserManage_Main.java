/*
 * Screen that links collecting units to reporting users: a tree of units and a table of the users
 * linked to the selected unit. initize reads the table view id from config, builds the layout,
 * loads the tree and the service bean in intiTree, and wires button and mouse listeners. A single
 * left click on a tree node loads that unit's users into the table. The add, delete and save
 * buttons then edit the table; changes reach the server only when save sends the whole table.
 * Paging through Rollable stores the requested page, but setTableData loads no rows.
 */
package com.milatec.untax.basedata.ienusermanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.ienusermanage.ibs.IBS_IenUserManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * 执收单位上报用户管理界面类
 */
public class UI_IenUserManage_Main extends FModulePanel implements Rollable{
	private static final long serialVersionUID = 1L;
	/* FListPanel使用的表格视图ID，从配置中读取 */
	private static String UNTAX_BILLPLANL_TABLE_ID ;
	private FTree tree;
	public FListPanel fTable;
	private FPanel panelTable;
	public IBS_IenUserManage IenUserManageBean;
	public int pageIndex = 1;
	public FPageRoller pageRoller;
	public int pageRows = 0;
	private DefaultValue defaultValue;
	private List ListDelRow;
	private String chr_id;
	
	/**
	 * 初始化模板
	 */
	public void initize() {
		try {
			FPanel panel;
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/ienusermanage/xml/IenUserManage_Main.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			
			// Read before the table is created, because fTable.create needs this view id.
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("ienusermanage","table_id");
			
			createToolBar();
			tree = (FTree) panel.getSubControl("tree");
			// intiTree also fetches IenUserManageBean, which the tree-click and save handlers call
			// later.
			intiTree();	
			//create a FListPanel
			ListDelRow = new ArrayList();
			// Each build step has its own catch, so one failure does not stop the rest; if
			// panelTable or fTable stays null, the add below fails and is only printed.
			try{
				panelTable = (FPanel) panel.getSubControl("lTable");	
			}catch(RuntimeException e){
				panelTable=null;
				System.out.println("1:"+e.toString());
			}
			try{
				fTable = new FListPanel();
				fTable.create(UNTAX_BILLPLANL_TABLE_ID);
			}catch(RuntimeException e){
				fTable=null;
				System.out.println("2:"+e.toString());
			}
			try{
				panelTable.add(fTable);	
			}catch(RuntimeException e){
				System.out.println("3:"+e.toString());
			}
			
			this.add(panel);
			createToolBar();
			
			
			List list = UITools.getControlByType(this, "button");	
			for(int i = 0; list != null && i < list.size(); i++){
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
			}
			fTable.addMouseListener(new RefMouseAdapter(this));
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}	
	}
	/**
	 * Always returns 0 and loads nothing; the table is filled only by selecting a tree node.
	 */
	public int setTableData(int pageIndex,int pageRows){
		return 0;
	}
	/** 
	 * intiTree:(加载执收单位信息并填充树)
	 * void
	 */
	public void intiTree() {
		try {
			BeanFactory factoryBean = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/ienusermanage/conf/IenUserManage_Conf.xml");
			// The service bean is fetched here, so a failure leaves IenUserManageBean null and is
			// only printed.
			IenUserManageBean = (IBS_IenUserManage) factoryBean.getBean("UnTax.IenUserManage_Service");
			List lstData = IenUserManageBean.qryIendata();
			tree.setData(lstData, "执收单位信息");
			// A new listener is added every time this runs.
			tree.addMouseListener(new RefMouseAdapter(this));
		} catch (BeansException beanErr) {
			System.out.println("err : " + beanErr.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			// Resets the main frame cursor whether or not loading succeeded.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	public int jump(int pageNo, int rowCount){
		int ret = 0;
		try {			
			// The page number is stored; the result is whatever setTableData returns, which is 0.
			this.pageIndex = pageNo;
			ret = setTableData(pageIndex, this.pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	// Rollable的方法 结束
	/**
	 * mouseClicked:(鼠标单击事件) void
	 *
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception ex) {
				LogClient.error(ex.getMessage());
				return;
			}
		}
		if(id.equalsIgnoreCase("tree")){
			this.doTreeSelect(e);
		}
	}
	/** 
	 * doTreeSelect:(树上的的单击事件) 
	 * @param e
	 * void
	 */
	private void doTreeSelect(MouseEvent e){
		// Only single clicks reload the table; double clicks are ignored.
		if (e.getClickCount() == 1) {		
			setDataDisplayTable(tree.getSelectedData());
		}
	}
	/** 
	 * setDataDisplayTable:(选树上节点的时候所要显示的数据) 
	 * @param selectData void
	 */
	private void setDataDisplayTable(XMLData selectData) {
		if(null!=selectData){
			try{
				// Users are looked up by the node's chr_code, while a save uses its chr_id; a node
				// without chr_code throws here and the table is cleared.
				String id = selectData.get("chr_code").toString();
		        List lstData = IenUserManageBean.qryIenToUserManage(id);
		        // A null result leaves the previous rows in place.
		        if(null != lstData){
		        	fTable.setData(lstData);
		        }
			}catch(Exception e){
				e.printStackTrace();
				fTable.setData(new ArrayList());
			}
		}
	}
	/** 
	 * click:按钮的单击事件代理方法
	 * @param e
	 * @throws Exception
	 * void
	 */
	public void click(ActionEvent e)throws Exception {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception ex) {
			LogClient.error(ex.getMessage());
			return;
		}
		// Every button first needs a selected unit; with none, a warning is shown and no button
		// action runs.
		if(tree.getSelectionCount()<=0||tree.getSelectedData()==null){
			new MessageBox("请选择执收单位后再进行操作！",2,1).show();
		}else{
			String ien_id =  tree.getSelectedData().get("chr_id").toString();
			if(id.equalsIgnoreCase("add_row")){
				// The modal picker blocks here and adds the chosen users to fTable through
				// setUsersTableData before it returns.
				new UI_IenTreeDialog(Global.mainFrame,this);
			}else if(id.equalsIgnoreCase("del_row")){
				if(fTable.getSelectedData()==null||fTable.getSelectedData().size()<=0){
					new MessageBox("请选择要删除的记录！",2,1).show();
				}else{
					// Rows are removed only from the table; the server changes on the next save,
					// which sends the rows that remain.
					fTable.deleteSelectedRows();
				}		
			}else if(id.equalsIgnoreCase("btn_save")){
				XMLData xmlData = new XMLData();
				xmlData.put("ien_id", ien_id);
				// The full current table is sent with the unit's chr_id as ien_id. On true the
				// table is reloaded from the server; an exception passes out of click.
				if(IenUserManageBean.SaveData(xmlData,fTable.getData())){
					setDataDisplayTable(tree.getSelectedData());
					new MessageBox("恭喜您，数据保存成功！",2,1).show();
				}
			}
		}
	}
	/**
	 * Called by UI_IenTreeDialog to read the current rows before it adds the picked users.
	 */
	protected List getUsersTableData(){
		return fTable.getData();
	}
	protected void setUsersTableData(List Units){
		fTable.setData(Units);
	}
}
