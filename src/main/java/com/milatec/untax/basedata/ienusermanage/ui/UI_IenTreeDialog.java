/*
 * Modal picker that shows every system user in a tree and adds the chosen users to the table of
 * the calling UI_IenUserManage_Main. jbInit loads the users from the sys.sysUserService bean,
 * fills the tree and shows the window. Because the window is modal, the constructor does not
 * return until the window is disposed. On OK, each selected tree node is added to the parent
 * table's list and the whole list is written back; Cancel only closes the window.
 */
package com.milatec.untax.basedata.ienusermanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.sysuser.ibs.ISysUser;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.ienusermanage.ibs.IBS_IenUserManage;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.springframework.beans.factory.BeanFactory;

/**
 * 添加上报用户信息的弹出框
 */
public class UI_IenTreeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private FPanel UserTreePanel = null;
	private FTree UserTree = null;
	/**
	 * Set only when OK is pressed, so getSelectedDatas returns null before that or after Cancel.
	 */
	private List selectedDatas = null;
	private UI_IenUserManage_Main parentView = null;
	public IBS_IenUserManage IenUserManageBean;
	/**
	 * 新建执收单位上报用户对象，系统用户树
	 * @param frame，父窗体
	 * @param parentView，父窗体的UI_IenUserManage_Main对象
	 */
	public UI_IenTreeDialog(JFrame frame,UI_IenUserManage_Main parentView) {
		// The third argument makes the window modal, which blocks the caller of the constructor
		// until it closes.
		super(frame, "操作用户",true);
		this.parentView = parentView;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void jbInit(){
		try{

			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/ienusermanage/xml/IenTreeDialog.xml");
			UserTreePanel = (FPanel) factory.createControlById("user_panel");
			this.getContentPane().add(UserTreePanel);

			UserTree = (FTree) UserTreePanel.getSubControl("user_tree");
			BeanFactory userFactory = BeanFactoryUtil.getBeanFactory("com/milatec/pf/framework/systemmanager/sysuser/conf/sysUserconf.xml");
			ISysUser sysUserService = (ISysUser)userFactory.getBean("sys.sysUserService");
			List sysUsersList = sysUserService.getAllSysUsers();		
			if(null != sysUsersList){
				// Nodes are keyed by user_code and labelled by user_name under a root labelled
				// "操作用户"; a null list leaves the tree empty.
				UserTree.setDataBySpecCode(sysUsersList, "user_code", "user_name", "操作用户");
			}
			List btn = UITools.getControlByType(this, "button");
			for(int i = 0; i < btn.size(); i++){
				((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		this.setResizable(false);
		// The fixed 400 by 480 size and the (100,100) position are set before setVisible, so the
		// window opens that way.
		this.setSize(400,480);
		this.setLocation(100,100);
		this.setVisible(true);

	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		}
		if (id.equalsIgnoreCase("btn_ok")) {
			selectedDatas = UserTree.getAllSelectedDatas();
			// Adds to the parent's current rows rather than replacing them; a null list is
			// replaced by a new empty one.
			List newUsers = parentView.getUsersTableData();
			if(newUsers==null){
				newUsers=new ArrayList();
			}
			// Rows are not checked against those already in the table, so a user picked twice
			// shows up twice; a null selection adds nothing.
			for(int i=0;selectedDatas!=null&&i<selectedDatas.size();i++){
				XMLData newData = (XMLData)selectedDatas.get(i);
				newUsers.add(newData);
			}
			// The combined list replaces the table contents in one call.
			parentView.setUsersTableData(newUsers);
			this.dispose();
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			this.dispose();
		}
	}
	public List getSelectedDatas() {
		return selectedDatas;
	}

}
