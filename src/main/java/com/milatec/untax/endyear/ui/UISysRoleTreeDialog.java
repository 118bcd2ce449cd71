/*
 * A modal dialog that shows all roles from the workflow operation as a tree and pre-marks the
 * roles already in the parent panel's tmp_node_info role list. On OK it replaces that list with
 * the one role taken from the tree's selected data. The constructor looks up the service bean and
 * then calls jbInit, which builds the panel from its XML layout, loads and marks the tree, wires
 * the buttons to this dialog and shows it. Because the dialog is modal, that last setVisible call
 * blocks the constructor until dispose.
 */
package com.milatec.untax.endyear.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.workflow.systemmanager.dto.DTORoleNode;
import com.milatec.pf.workflow.systemmanager.operation.UIWorkFlowDesignOperation;
import com.milatec.untax.endyear.ibs.IBS_EndYear;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.springframework.beans.factory.BeanFactory;

/**
 * <pre>
 * 标题：角色节点授权对话框
 * 功能描述:以角色树选择节点授权的角色
 * </pre>
 */
public class UISysRoleTreeDialog extends JDialog
{

	private static final long serialVersionUID = -312983583336847911L;

	private FPanel treePanel = null;

	private FButton btn_ok = null;

	private FButton btn_cancel = null;

	private UIWorkFlowDesignOperation operation = new UIWorkFlowDesignOperation();

	private FTree sysTree = null;

	private List selectedDatas = null;

	private XMLData selectedData = null;

	private UINodeNew parentPanel = null;

	private IBS_EndYear endYearBean = null;

	/**
	 * <pre>
	 * 标题：构造函数
	 * 功能：取得结转服务对象并初始化角色树对话框
	 * 参数:frame – 父窗口
	 * 参数:parentPanel – 节点面板
	 * </pre>
	 */
	public UISysRoleTreeDialog(JFrame frame, UINodeNew parentPanel)
	{

		// Modal, so the setVisible call at the end of jbInit does not return until mouseClicked
		// disposes the dialog.
		super(frame, "角色节点授权", true);
		this.parentPanel = parentPanel;

		try
		{

			// If the bean lookup throws, jbInit never runs: the dialog is not built or shown, and
			// the error is only logged.
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/endyear/conf/EndYear_Conf.xml");
			endYearBean = (IBS_EndYear) factoryBean.getBean("UnTax.EndYear_Service");

			jbInit();

		}
		catch (Exception e)
		{
			LogClient.error(e.getMessage());
		}

	}

	/**
	 * <pre>
	 * 标题：初始化
	 * 功能：初始化角色树面板布局
	 * </pre>
	 */
	public void jbInit()
	{

		try
		{

			UIControlFactory tree_factory = new UIControlFactory("com/milatec/untax/endyear/xml/SysRole.xml", true);

			treePanel = (FPanel) tree_factory.createControlById("panel_role_tree");
			this.getContentPane().add(treePanel);

			sysTree = (FTree) treePanel.getSubControl("tree_role");
			sysTree.setLeafSetColor(true);

			// 1、取可选数据源
			List module_list = operation.getAllRoles();

			// 2、取已选数据源
			List selectList = parentPanel.tmp_node_info.getRole_list();
			// Reduces the parent's DTORoleNode entries to their ROLE_ID values, because
			// setUserGrantedData matches tree nodes on the role_id field; a null role list throws
			// here, and the catch below skips all remaining setup.
			Iterator tempSelect = selectList.iterator();
			List newSelect = new ArrayList();
			DTORoleNode xmlData = null;
			while (tempSelect.hasNext())
			{
				xmlData = (DTORoleNode) tempSelect.next();
				newSelect.add(xmlData.getROLE_ID());
			}

			// Tree data is loaded before setUserGrantedData runs, so the marking pass works over
			// these roles.
			sysTree.setDataBySpecCode(module_list, "role_code", "role_name", "角色");

			this.setUserGrantedData(newSelect);

			// 3、设置相应按钮
			btn_ok = (FButton) treePanel.getSubControl("btn_ok");
			// Enter pressed anywhere in the focused window goes to this dialog through
			// RefActionListener; cancel has no key binding.
			btn_ok.registerKeyboardAction(new RefActionListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
			btn_ok.addMouseListener(new RefMouseAdapter(this));

			btn_cancel = (FButton) treePanel.getSubControl("btn_cancel");
			btn_cancel.addMouseListener(new RefMouseAdapter(this));

		}
		catch (Exception e)
		{

			e.printStackTrace();

		}

		this.setResizable(false);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Centers a fixed 400×480 window, e.g. on a 1920×1080 screen x=(1920-400)/2=760 and
		// y=(1080-480)/2=300.
		this.setBounds((screenSize.width - 400) / 2, (screenSize.height - 480) / 2, 400, 480);

		this.setVisible(true);

	}

	/**
	 * <pre>
	 * 标题： 调入已选数据
	 * 功能： 调入已选数据,将已授权的角色在树上标记为选中。
	 * 注意事项：参数类型为List 
	 * 参数:List - 原已选数据
	 * </pre>
	 */
	public void setUserGrantedData(List seletedUserData)
	{

		// 1、确认原已选数据,设置选中标志
		if (seletedUserData != null)
		{

			// Clears old marks first, so only ids in the given list stay marked; a null or empty
			// list leaves no role marked.
			sysTree.clearAllSelectionMark();
			// 清空选择

			if (seletedUserData != null && seletedUserData.size() > 0)
			{

				String userRole = null;
				for (int i = 0; seletedUserData != null && i < seletedUserData.size(); i++)
				{

					userRole = seletedUserData.get(i).toString();
					// Each entry is matched by its toString value against the node's role_id
					// field.
					sysTree.markSelectionBySpecFieldValue("role_id", userRole);

				}
			}
			else
			{
				sysTree.clearAllSelectionMark();
			}
			sysTree.repaint();

		}
		else
		{
			sysTree.clearAllSelectionMark();
		}
	}

	/**
	 * <pre>
	 * 标题： 鼠标响应事件　
	 * 功能： 确定、取消按钮的响应
	 * 注意事项：  
	 * 参数:e源对象事件
	 * </pre>
	 */
	public void mouseClicked(MouseEvent e)
	{

		String id = "";

		// For any button other than the left one, id stays "" and neither branch below matches, so
		// the click is ignored.
		if (e.getButton() == e.BUTTON1)
		{
			try
			{

				// The source is identified by calling its getId method reflectively; a source
				// without one is logged and ignored.
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);

			}
			catch (Exception e1)
			{
				LogClient.error(e1.getMessage());
				return;
			}
		}

		if (id.equalsIgnoreCase("btn_ok"))
		{

			// Only the single selected node is used; with nothing selected the dialog stays open
			// and the role list is unchanged.
			this.selectedData = sysTree.getSelectedData();
			if (this.selectedData == null)
			{
				return;
			}

			// Clearing before the add means that after OK the parent's list holds exactly one
			// role.
			parentPanel.tmp_node_info.getRole_list().clear();

			XMLData tempData = selectedData;

			// 数据传递
			DTORoleNode roleNode = new DTORoleNode();
			roleNode.setNODE_ID(parentPanel.tmp_node_info.getNODE_ID().toString());

			roleNode.setROLE_ID(tempData.get("role_id").toString());

			roleNode.setROLE_CODE(tempData.get("role_code").toString());
			roleNode.setROLE_NAME(tempData.get("role_name").toString());

			parentPanel.tmp_node_info.getRole_list().add(roleNode);
			// Disposing ends the modal wait, so the constructor call that opened the dialog
			// returns.
			this.dispose();
		}
		else if (id.equalsIgnoreCase("btn_cancel"))
		{

			this.dispose();
		}
	}
}
