/*
 * Modal dialog that lists every system user in a tree, loaded from a Spring user service. The
 * constructor runs jbInit, which builds the dialog and shows it. Because the dialog is modal, the
 * constructor returns only after it is disposed. On OK, every selected node's record is appended
 * to the parent panel's list. Cancel just closes the dialog.
 */
package com.milatec.untax.basedata.rgcodeunitmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.sysuser.ibs.ISysUser;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.rgcodeunitmanage.ibs.IBS_RgcodeUnitManage;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.springframework.beans.factory.BeanFactory;

public class UI_UnitTreeDialog  extends JDialog
{
	private static final long serialVersionUID = 1L;
	private FPanel UnitTreePanel =null;
	private FTree UnitTree =null;
	private List selectedDatas =null;
	private UI_RgcodeUnitManage_Main parentView = null;
	public IBS_RgcodeUnitManage RgcodeUnitManageBean;
	public UI_UnitTreeDialog(JFrame frame,UI_RgcodeUnitManage_Main parentView)
	{
		// The modal flag makes setVisible in jbInit block until dispose is called.
		super(frame,"操作用户",true);
		this.parentView=parentView;
		try
		{
			jbInit();
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}


	}
	public void jbInit()
	{

		try
		{
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/rgcodeunitmanage/xml/UnitTreeDialog.xml");
			UnitTreePanel = (FPanel) factory.createControlById("unit_panel");
			getContentPane().add(UnitTreePanel);
			UnitTree = (FTree)UnitTreePanel.getSubControl("unit_tree");
			BeanFactory userFactory = BeanFactoryUtil.getBeanFactory( "com/milatec/pf/framework/systemmanager/sysuser/conf/sysUserconf.xml");
			ISysUser sysUserService = (ISysUser) userFactory.getBean( "sys.sysUserService");
			List sysUsersList=sysUserService.getAllSysUsers();
			if(null!=sysUsersList)
			{
				// The node code comes from user_code and the label from user_name. A null user
				// list leaves the tree empty.
				UnitTree.setDataBySpecCode(sysUsersList,"user_code","user_name","操作用户");
			}
			List btn=UITools.getControlByType(this, "button");
			for (int i = 0; i < btn.size(); i++) {
				((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));
			}

		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// These calls sit outside the try, so the dialog still opens, empty, if loading failed.
		this.setResizable(false);
		this.setSize(400,480);
		this.setLocation(100,100);
		this.setVisible(true);
	}
	public void mouseClicked(MouseEvent e) {
		String id = "";
		//单击事件
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				e1.printStackTrace();
				return ;
			}
		}
		if(id.equalsIgnoreCase("btn_ok"))
		{
			selectedDatas = UnitTree.getAllSelectedDatas();
			//父页面数据获取
			List newUnits = parentView.getUnitTableData();
			// With no existing rows the parent list is null, so a fresh list is made before
			// appending.
			if(newUnits ==null)
			{
				newUnits = new ArrayList();
			}
			XMLData newData ;
			// Records are appended without checking for duplicates, so a user already in the list
			// gets a second row.
			for(int i = 0 ; selectedDatas!=null && i < selectedDatas.size() ; i++)
			{
				newData = (XMLData)selectedDatas.get(i);
				newUnits.add(newData);
			}
			//父页面数据设置
			parentView.setUnitsTableData(newUnits);
			this.dispose();
		}
		else if(id.equalsIgnoreCase("btn_cancel"))
		{
			this.dispose();
		}

	}
	//得到用户在树中选择的数据
	public List getSelectedDatas()
	{
		return selectedDatas;
	}
}
