/*
 * Shows a modal dialog with a tree of the executing units returned by the main panel's service,
 * and on OK appends the chosen units to the main panel's table. The constructor runs jbInit, which
 * builds the panel from an XML layout, fills the tree, wires the buttons and then shows the
 * dialog. Because the dialog is modal, that call blocks until OK or Cancel disposes it.
 * mouseClicked tells the buttons apart by the id that reflection reads through each source's
 * getId.
 */
package com.milatec.untax.basedata.userienmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.ienusermanage.ibs.IBS_IenUserManage;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * @Title:            		界面实现类--用户执行单位添加树
 * @Description:                        用户执行单位添加树
 * 
 */

public class UI_IenTreeDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/** 树组件 */
	private FPanel UserTreePanel = null;

	/** 树控件 */
	private FTree UserTree = null;

	/** 树选定的执行单位 */
	@SuppressWarnings("unchecked")
	private List selectedDatas = null;

	/** 用户执行单位控制层类 */
	private UI_UserIenManage_Main parentView = null;
	
	public IBS_IenUserManage IenUserManageBean; 
	
	@SuppressWarnings("unchecked")
	public UI_IenTreeDialog(JFrame frame, UI_UserIenManage_Main parentView)
	{
		// 设置dialog的标题、样式
		super(frame, "执行单位", true);  
		
		this.parentView = parentView;

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void jbInit()
	{
		try
		{
			// 生成组件
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/userienmanage/xml/IenTreeDialog.xml");
			UserTreePanel = (FPanel) factory.createControlById("user_panel");
			getContentPane().add(UserTreePanel);

			// 根据xml文件获取树对象
			UserTree = (FTree) UserTreePanel.getSubControl("ien_tree");
			// Reads the service bean that the main panel set in its initize method, so the dialog
			// works only after that panel has been initialised. A null result leaves the tree
			// empty.
			List sysUsersList = parentView.UserIenManageBean.qryIendata();
			
			// 生成树
			if( null != sysUsersList )
			{
				UserTree.setData(sysUsersList, "执行单位");
			}

			// 对界面上的按钮添加点击事件
			List btn = UITools.getControlByType(this, "button");
			for(int i = 0; i < btn.size(); i++)
			{
				(((FButton) btn.get(i))).addMouseListener(new RefMouseAdapter(this));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// 设置dialog属性
		this.setResizable(false);
		this.setSize(400, 480);
		this.setLocation(100, 100);
		// Because the dialog is modal, setVisible(true) does not return until dispose runs, so the
		// constructor and the code that created the dialog both wait here.
		this.setVisible(true);
	}
	
	@SuppressWarnings("unchecked")
	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		// Any other mouse button leaves id empty, so neither branch below matches and the click is
		// ignored.
		if(e.getButton() == MouseEvent.BUTTON1)
		{
			try
			{
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
				return;
			}
		}

		if(id.equalsIgnoreCase("btn_ok"))
		{
			// 获取选定的执行单位数据
			selectedDatas = UserTree.getAllSelectedDatas();
			
			// 把选定的执行单位加入到主界面表格中
			List newUsers = parentView.getUsersTableData();
			
			if( newUsers == null )
			{
				newUsers = new ArrayList();
			}
			
			// Rows are appended after the current table rows without any comparison, so picking a
			// unit that is already listed gives two rows for it. For example, choosing unit A
			// while the table holds A leaves A, A.
			for(int i = 0; selectedDatas != null && i < selectedDatas.size(); i++)
			{
				XMLData newData = (XMLData)selectedDatas.get(i);
				newUsers.add(newData);
			}
			parentView.setUsersTableData(newUsers);
			this.dispose();
		}
		else if(id.equalsIgnoreCase("btn_cancel"))
		{
			this.dispose();
		}
	}

	/**
	 * 获取树选中的数据
	 * 
	 * @return 返回树选中的数据
	 */
	@SuppressWarnings("unchecked")
	public List getSelectedDatas()
	{
		return selectedDatas;
	}
}
