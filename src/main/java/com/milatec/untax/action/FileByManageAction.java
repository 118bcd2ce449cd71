/*
 * Handles the add, modify, delete and query buttons of the file-proof tree panel. Add and Mod open
 * UI_FileByManage_Edit with the "inputType" parameter and a mode string. Del removes the selected
 * tree node through the IBS_FileByManage service and then rebuilds the tree; Qry resets the tree,
 * and both clear the card and the list afterwards. parentMain is set in actionPerformed before any
 * branch runs, so the public methods depend on being called through it.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManage;
import com.milatec.untax.basedata.filebymanage.ui.UI_FileByManage_Edit;
import com.milatec.untax.basedata.filebymanage.ui.UI_FileByManage_Main;

import java.awt.event.ActionEvent;

import javax.swing.tree.DefaultMutableTreeNode;

import org.springframework.beans.factory.BeanFactory;

/**
 * 归档证明动作
 * 
 */
public class FileByManageAction extends CommonAction
{

	String DoMethod = null;

	private UI_FileByManage_Main parentMain = null;

	private FTree tree;

	public void actionPerformed(ActionEvent e)
	{
		// 得到调用参数的模块对应的动作标志
		DoMethod = this.getParameter("DoMethod").toString();
		System.out.println("DoMethod :" + DoMethod);
		// 得到调用参数的模块对应的模块界面

		parentMain = (UI_FileByManage_Main) this.getModulePanel();

		// Keys are matched case-sensitively, and unknown keys do nothing.
		if (DoMethod.equals("Add"))// 增加信息
		{
			Add();
		}
		else if (DoMethod.equals("Mod"))// 修改信息
		{
			Mod();
		}
		else if (DoMethod.equals("Del"))// 删除信息
		{
			Del();
		}
		else if (DoMethod.equals("Qry"))// 查询信息
		{
			Qry();
		}
	}

	public void Add()
	{

		// "inputType" must be present; if it is missing, the exception is thrown before the try
		// block.
		String sInputType = this.getParameter("inputType").toString();
		System.out.println("inputType :" + sInputType);
		try
		{
			// An exception from the dialog is only printed, so the user sees no message.
			new UI_FileByManage_Edit(parentMain, sInputType, "Add");
		}
		catch (Exception err)
		{
			System.out.println("2:" + err.toString());

		}

	}

	public void Mod()
	{

		String sInputType = this.getParameter("inputType").toString();
		System.out.println("inputType :" + sInputType);
		tree = parentMain.fileProofTree;

		// A tree selection is what makes Mod and Del proceed.
		XMLData copyData = tree.getSelectedData();

		if (copyData == null)
		{
			new MessageBox("请选择一条记录进行修改！", 2, 1).show();
			return;
		}

		try
		{
			new UI_FileByManage_Edit(parentMain, sInputType, "Mod");

		}
		catch (Exception err)
		{
			System.out.println("2:" + err.toString());

		}

	}

	public void Del()
	{
		tree = this.parentMain.fileProofTree;
		XMLData copyData = tree.getSelectedData();

		if (copyData == null)
		{
			new MessageBox("请选择一条记录进行删除！", 2, 1).show();
			return;

		}
		// A node that has children is refused, so a branch has to be deleted from its leaves
		// upward.
		if (tree.getSelectionCount()>0)
		{
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			if(selectedNode.getChildCount()>0)
			{
				MessageBox mg = new MessageBox("存在子节点，请先删除子节点再删除父节点!", 2, 1);
				mg.setVisible(true);
				return;
			}
		}
		MessageBox msg = new MessageBox("确定删除" + copyData.get("chr_name")
				+ "吗？", 2, 3);
		msg.setVisible(true);
		// Only a result of 1 goes on to delete; this reads the public result field rather than
		// calling getResult.
		if (msg.result != 1)
		{
			return;
		}
		try
		{
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManage_Conf.xml");
			IBS_FileByManage beanFileByManage = (IBS_FileByManage) factory
					.getBean("UnTax.FileByManage_Service");
			beanFileByManage.Del(copyData);

			// After a delete, the tree is rebuilt with intiTree, and the detail card and list are
			// emptied so that none of them still shows the removed record.
			this.parentMain.intiTree();
			this.parentMain.fileProofCard.setData(null);
			parentMain.oblist.setListData(new String[] {});

		}
		catch (Exception err)
		{
			System.out.println("2:" + err.toString());

		}

	}

	public void Qry()
	{
		// The query path only resets the tree and empties the card and list; this class makes no
		// service call for it.
		this.parentMain.resetTree();
		this.parentMain.fileProofCard.setData(null);
		parentMain.oblist.setListData(new String[] {});

	}

}
