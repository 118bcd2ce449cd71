/*
 * Handles add, change and delete commands for payee accounts shown as a tree. After storing the
 * module panel in parentMain, actionPerformed dispatches on DoMethod. Add and change open the edit
 * dialog in that mode. Delete validates the selected tree node, asks for confirmation and calls
 * the payee-account service from a Spring bean factory.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.payeeaccount.ibs.IBS_PayeeAccount;
import com.milatec.untax.basedata.payeeaccount.ui.UI_PayeeAccount_Edit;
import com.milatec.untax.basedata.payeeaccount.ui.UI_PayeeAccount_Main;

import java.awt.event.ActionEvent;

import javax.swing.tree.DefaultMutableTreeNode;

import org.springframework.beans.factory.BeanFactory;

/**
 * 收款账户操作类。
 */
public class PayeeAccountAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned on each event before dispatch; the other methods read it.
	 */
	public UI_PayeeAccount_Main parentMain = null;
	private FTree tree;

	public PayeeAccountAction() {

	}

	public void actionPerformed(ActionEvent e) {
		String DoMethod = getParameter("DoMethod").toString();
		System.out.println("DoMethod :" + DoMethod);
		parentMain = (UI_PayeeAccount_Main) getModulePanel();
		if (DoMethod.equals("add")) {
			Add();
		} else if (DoMethod.equals("change")) {
			Mod();
		} else if (DoMethod.equals("del")) {
			Del();
		}
	}

	/**
	 * 增加
	 */
	public void Add() {
		try {
			UI_PayeeAccount_Edit oUI = new UI_PayeeAccount_Edit(parentMain,
					"add");
		} catch (Exception err) {
			System.out.println("1:   " + err.toString());
		}
	}

	/**
	 * 修改
	 */
	public void Mod() {
		// Unlike delete, change opens the dialog here without checking the tree selection.
		try {
			UI_PayeeAccount_Edit oUI = new UI_PayeeAccount_Edit(parentMain,
					"change");
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	/**
	 * 删除
	 */
	public void Del() {
		tree = parentMain.payeeAccountTree;
		XMLData copyData = tree.getSelectedData();
		// Without a selected record there is nothing to name in the confirmation or pass to the
		// service, so the method stops.
		if (copyData == null) {
			MessageBox msgBox = new MessageBox("请选择一条记录进行删除！",
					2, 1);
			msgBox.show();
			return;
		}
		if (tree.getSelectionCount() > 0) {
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) (tree
					.getLastSelectedPathComponent());
			// A node with child nodes is refused; its children have to be deleted first.
			if (selectedNode.getChildCount() > 0) {
				MessageBox mg = new MessageBox("存在子节点，请先删除子节点再删除父节点!",
						2, 1);
				mg.setVisible(true);
				return;
			}
		}
		MessageBox msg = new MessageBox("确定删除" + copyData.get("chr_name") + "吗？",
				2, 3);
		msg.setVisible(true);
		// Only a result of 1 from the confirmation goes on to the service call.
		if (msg.result != 1) {
			return;
		}

		try {
			// The bean factory is built from the payee-account configuration, and the service is
			// fetched by name on every delete.
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/payeeaccount/conf/PayeeAccount_Conf.xml");
					IBS_PayeeAccount beanPayeeAccount =  (IBS_PayeeAccount) factory
					.getBean("UnTax.PayeeAccount_Service");
					beanPayeeAccount.Del(copyData);
			// The tree is rebuilt only when Del returns normally; on an exception the error
			// is printed and shown to the user.
			parentMain.intiTree();
		} catch (Exception err) {
			System.out.println("3:" + err.toString());
			MessageBox errBox = new MessageBox("删除失败！" + err.getMessage(),
					2, 1);
			errBox.setVisible(true);
		}
	}

}
