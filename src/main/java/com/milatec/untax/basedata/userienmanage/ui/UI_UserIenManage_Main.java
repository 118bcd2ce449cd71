/*
 * Builds the module panel that assigns executing units to system users. A checkbox tree lists
 * every system user, and a single left click on a user loads that user's units from the service
 * into the table. Each toolbar button needs a selected user: one opens UI_IenTreeDialog to append
 * units, one removes highlighted rows from the table, and one sends the whole table with the
 * user's id to SaveData and then reloads it. initize must run first, since it creates the tree,
 * the table and the service bean that the handlers use.
 */
package com.milatec.untax.basedata.userienmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.framework.systemmanager.sysuser.ibs.ISysUser;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.userienmanage.ibs.IBS_UserIenManage;
import com.milatec.untax.util.ConfigUtil;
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
 * @Title:                   		  界面实现类--用户执行单位管理
 * @Description:                      用户执行单位管理
 * 
 */

public class UI_UserIenManage_Main extends FModulePanel{
	private static final long serialVersionUID = 1L;

	/** 用户执行单位主界面表ID */
	private static String UNTAX_BILLPLANL_TABLE_ID;

	/** 用户执行单位树 */
	private FTree tree;	

	/** 用户执行单位信息表 */
	public FListPanel fTable;

	/** 用户执行单位信息表所在的容器 */
	private FPanel panelTable;

	/** 用户执行单位初始化bean */
	public IBS_UserIenManage UserIenManageBean;
	
	/** 用户执行单位每页显示信息条数 */
	public int pageRows = 0;
	
	@SuppressWarnings("unchecked")
	private List ListDelRow;

	/**
	 * 初始化方法
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/userienmanage/xml/UserIenManage_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			
			//用户执行单位主界面表ID,在配置文件中获取表ID
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("ienusermanage", "table_idnew");
			
			// 初始化用户执行单位管理类
			BeanFactory factoryBean = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/userienmanage/conf/UserIenManage_Conf.xml");
			// This service fills the table in setDataDisplayTable, handles the save button and
			// supplies the unit list in UI_IenTreeDialog. The tree uses a separate user service.
			UserIenManageBean = (IBS_UserIenManage) factoryBean.getBean("UnTax.UserIenManage_Service");
			
			// 生成工具条
			createToolBar();
			
			// 根据ID得到界面树
			tree = (FTree) panel.getSubControl("tree");
			// 初始化树
			intiTree();
			// 存放删除的行
			ListDelRow = new ArrayList();
			
			// 根据ID获取界面信息表
			try { 				
				// Each lookup is guarded on its own, so a failure sets the field to null, prints a
				// numbered message and lets the rest of the setup go on. A null panelTable makes
				// the add below throw and print message 3.
				panelTable = (FPanel) panel.getSubControl("lTable");
			} catch(RuntimeException e) {
				panelTable = null;
				System.out.println("1:" + e.toString());
			}
			
			// 获取用户执行单位树的信息表
			try {
				fTable = new FListPanel();	
				fTable.create(UNTAX_BILLPLANL_TABLE_ID);
			} catch(RuntimeException e) {
				fTable = null;
				System.out.println("2:" + e.toString());
			}
			try {				
				panelTable.add(fTable);
			} catch(RuntimeException e) {
				System.out.println("3:" + e.toString());
			}
			
			// 向界面中添加组件
			add(panel);

			// 生成工具条
			createToolBar();
			
			//为界面上 的按钮添加事件
			List list = UITools.getControlByType(this, "button");
			for( int i = 0; list != null && i < list.size(); i++ ) {
				FButton btn = (FButton) list.get(i);
				btn.addActionListener(new RefAdapter(this));
			}
			
			// If fTable was left null above, this throws and the outer catch skips the sizing and
			// showing steps.
			fTable.addMouseListener(new RefMouseAdapter(this));
			
			// 设置界面位置信息
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			// 设置界面可见
			this.setVisible(true);
		} catch(Exception err) {
			System.out.println("err : " + err.toString());
		}
	}
	
	/**
	 * 分页设置表数据，未实现，始终返回0
	 */
	public int setTableData(int pageIndex, int pageRows) {
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	public void intiTree() {
		try {
			BeanFactory userFactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/pf/framework/systemmanager/sysuser/conf/sysUserconf.xml");
			ISysUser sysUserService = (ISysUser) userFactory
					.getBean("sys.sysUserService");
			// The tree shows each user by user_code and user_name. The user_id of the chosen node
			// is what table loading and saving use later.
			List sysUsersList = sysUserService.getAllSysUsers();
			/** 设置树的显示数据CODE和NAME */
			tree.setDataBySpecCode(sysUsersList,
					"user_code", "user_name", "操作用户信息");
			tree.setIsCheckBoxEnabled(true);
			tree.addMouseListener(new RefMouseAdapter(this));
		} catch(BeansException e) {
			System.out.println("err : " + e.toString());
		} catch(Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			// This runs whether loading succeeded or not, so the main frame's cursor is reset to
			// the default either way.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * 对点击界面上树时触发的事件
	 * 
	 * @param e 点击时的mouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";

		if(e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass()
						.getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch(Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}
		
		//设置树图选择
		if(id.equalsIgnoreCase("tree")) {
			doTreeSelect(e);
		}
	}
	
	/**
	 * 树图选择事件
	 * @Description:树图选择事件
	 */
	@SuppressWarnings("unchecked")
	private void doTreeSelect(MouseEvent e) {
		// A double click reports a count of 2 and does not reload, so the table changes only on
		// single clicks.
		if(e.getClickCount() == 1) {
			setDataDisplayTable(tree.getSelectedData());
		}
	}
	
	/**
	 * 根据树的选择设置信息表
	 * @Description:给信息表赋值
	 * @param selectData  树的当前选择节点
	 */
	@SuppressWarnings("unchecked")
	private void setDataDisplayTable(XMLData selectData) {
		if (null != selectData) {
			// Any failure here is printed, and the table is cleared.
			try {
				String id = selectData.get("user_id").toString();
				// A null result leaves the rows of the previously shown user in the table. A
				// missing user_id makes toString throw, which clears the table.
				List lstData = UserIenManageBean.qryIenByUserId(id);
				if (null != lstData) {
					fTable.setData(lstData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != fTable) {
					fTable.setData(new ArrayList());
				}
			}
			
		}
	}
	
	@SuppressWarnings("unchecked")
	public void click(ActionEvent e) throws Exception 
	{
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch(Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// The check runs before the button id is examined, so add, delete and save all need a
		// selected user.
		if (tree.getSelectionCount() <= 0 || tree.getSelectedData() == null) {
			new MessageBox("请选择用户后再进行操作！", 2, 1)
					.show();
		} else {

			// ien_id holds the selected node's user_id, the value that SaveData receives as its
			// first argument.
			String ien_id = tree.getSelectedData().get("user_id").toString();

			if(id.equalsIgnoreCase("add_row")) {
				//添加行，打开修改选择框
				new UI_IenTreeDialog(Global.mainFrame, this);
			}
			else if(id.equalsIgnoreCase("del_row")) {
				// 删除高亮选中的行
				if(fTable.getSelectedData() != null	&& fTable.getSelectedData().size() > 0) {
					// Only the table is changed here and no service call is made. The remaining
					// rows reach the service when btn_save passes fTable.getData().
					fTable.deleteHighLightRows();
				} else {
					new MessageBox("请选择要删除的记录！",
							2, 1).show();
				}
			}
			else if(id.equalsIgnoreCase("btn_save")) {
				// When SaveData returns false, no message appears and the table is not reloaded.
				// On true, the table is refilled from the service for the same user.
				if( UserIenManageBean.SaveData( ien_id, fTable.getData() ))
				{
					setDataDisplayTable(tree.getSelectedData());
					new MessageBox("恭喜您，数据保存成功！",
							2, 1).show();
				}
			}
		}
	}
	
	/**
	 * @Description:获取用户执行单位表数据
	 * @return - 主界面表的数据
	 */
	@SuppressWarnings("unchecked")
	protected List getUsersTableData() {
		// UI_IenTreeDialog calls this and setUsersTableData to append its chosen units to the rows
		// already shown.
		return fTable.getData();
	}
	
	/**
	 * @Description:设置用户执行单位表数据
	 */
	@SuppressWarnings("unchecked")
	protected void setUsersTableData(List Units) {
		fTable.setData(Units);
	}
}
