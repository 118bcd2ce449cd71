/*
 * Handles add, edit and delete commands for organisation users, chosen by the doMethod parameter.
 * Each event looks up the user service bean from a Spring XML configuration and works on the node
 * selected in the panel's user tree. The tree is then rebuilt whatever the command was. Add and
 * edit open a user dialog whose mode is set through a static setter before the dialog is created,
 * while delete asks for confirmation and then calls the service.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.orguser.ibs.IBS_OrgUser;
import com.milatec.untax.basedata.orguser.ui.UI_OrgUser_Main;
import com.milatec.untax.basedata.orguser.ui.UserInfoDlg;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class OrgUserAction extends CommonAction {
	private static final long serialVersionUID = 1L;

	public static final String CONF_URL = "com/milatec/untax/basedata/orguser/conf/OrgUser_Conf.xml";
	public static final String SERVER_NAME = "UnTax.OrgUser_Service";

	/**
	 * 单位用户bo
	 */
	public IBS_OrgUser orgUser;

	private UI_OrgUser_Main parentUI;

	/**
	 * 保存状态1：新增
	 */
	private static final String addAction = "doAdd";
	/**
	 * 保存状态2：修改
	 */
	private static final String editAction = "doEdit";

	/**
	 * 删除操作
	 */
	private static final String delAction = "doDel";

	public OrgUserAction() {
		super();
	}

	public void actionPerformed(ActionEvent e) {
		parentUI = (UI_OrgUser_Main) getModulePanel();

		// The doMethod parameter must be present, since calling toString on a null result throws
		// before any branch runs.
		String method = getParameter("doMethod").toString();

		// The bean is fetched again on every event, so orgUser is only usable after this call.
		initBO();
		if (method.equals(addAction)) {
			// The dialog opens only when the service returns a non-empty next user code. Any
			// exception from this check or from opening the dialog is reported as the user code
			// not ending in a digit.
			try {
				if (orgUser.getNextUserCode() == null
						|| orgUser.getNextUserCode().equals("")) {
					;
				} else {
					doAdd();
				}
			} catch (Exception e1) {
				new MessageBox("用户编码末位必须是数字",0,1).show();
			}
		} else if (method.equals(delAction)) {
			doDel();
		} else if (method.equals(editAction)) {
			doEdit();
		} else {
			System.out.println("==============单位用户处理异常=================");
		}

		// This runs after every branch, including the unknown-command one, so the tree is rebuilt
		// even when nothing changed.
		parentUI.initUserTree();
	}

	private void initBO() {
		BeanFactory factory = BeanFactoryUtil.getBeanFactory(CONF_URL);
		orgUser = (IBS_OrgUser) factory.getBean(SERVER_NAME);
	}

	private void doAdd() {
		FTree utserTree = parentUI.getUserTree();
		utserTree.getSelectedData();
		
		// The mode is static state on UserInfoDlg, so it is set here before the dialog is created.
		UserInfoDlg.setDoStates(UserInfoDlg.IS_ADD);
		
		UserInfoDlg userInfo = new UserInfoDlg(parentUI);
		setSizeAndLocation(userInfo);
		
		userInfo.setVisible(true);
	}

	private void doDel() {
		FTree utserTree = parentUI.getUserTree();
		XMLData deleteData = utserTree.getSelectedData();

		if (deleteData == null || deleteData.get("user_name") == null) {
			new MessageBox("请先选择要删除的用户 ！",2, 1).setVisible(true);
			return;
		}
		
		Object  userNameObj = deleteData.get("user_name");
		if(userNameObj != null){
			String userName = userNameObj.toString().trim();
			MessageBox confirm = new MessageBox("确实要删除\""+userName+"\"用户吗 ？",2,3);
			confirm.setVisible(true);
			// Only a result of 1 from the confirmation box goes on to deletion; any other result
			// returns without deleting.
			if(confirm.result != 1){
				return;
			}
		}else{
			System.out.println("=============取得要删除用户的名字出错=============");
		}

		// If user_id is missing or blank, the method ends silently after the user has confirmed.
		if(deleteData.get("user_id") != null && deleteData.get("user_id").toString().trim().length() > 0){
			String userId = deleteData.get("user_id").toString().trim();

			try {
				int retCode = orgUser.deleteUserByUserId(userId);
				// A return code of zero or above counts as success; a negative code or an
				// exception shows the failure message.
				if (retCode >= 0) {
					new MessageBox("删除成功 ！",2, 1).setVisible(true);
				} else {
					new MessageBox("删除失败 ！",2, 1).setVisible(true);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				System.out.println("=============删除用户发生异常=============");
				new MessageBox("删除失败 ！",2, 1).setVisible(true);
			}
		}
	}

	private void doEdit() {
		FTree userTree = parentUI.getUserTree();
		XMLData selectData = userTree.getSelectedData();
		
		if (selectData == null) {
			new MessageBox("请先选择要修改的用户！",2,1).setVisible(true);
			return;
		}
		
		// The stored password is copied under two extra keys so that the dialog's password fields
		// start filled.
		selectData.put("password1",selectData.get("password"));
		selectData.put("password_hidden",selectData.get("password"));
		
		UserInfoDlg.setDoStates(UserInfoDlg.IS_EDIT);
		
		UserInfoDlg userInfo = new UserInfoDlg(parentUI);
		
		if(selectData.get("user_id") != null){
			String role = orgUser.getUserRole(selectData.get("user_id").toString().trim());
			selectData.put("role",role);
		}
		
		// Without a user_id an empty list is used, so no organisation nodes are marked; otherwise
		// each row with a non-empty chr_code marks the matching node in the dialog's organisation
		// tree.
		List orgList = selectData.get("user_id") == null ? new ArrayList()
				: orgUser.queryOrgItemListByUserId(selectData.get("user_id").toString().trim());
		FTree orgTree = userInfo.getOrgTree();

		for (int i = 0; i < orgList.size(); i++) {
			XMLData tempData = (XMLData) orgList.get(i);
			Object codeObject = tempData.get("chr_code");
			
			// A code made only of spaces passes this check and is looked up as the empty string
			// after trimming.
			if (codeObject != null && codeObject.toString().length() > 0){
				orgTree.markSelectionBySpecFieldValue("chr_code", codeObject.toString().trim());
			}
		}
		
		setSizeAndLocation(userInfo);
		// The data is loaded after the role and the organisation marks are set, so the form shows
		// the full selection.
		userInfo.getUserInfoPanel().setData(selectData);
		userInfo.setVisible(true);
	}
	
	private void setSizeAndLocation(UserInfoDlg userInfo){
		// The dialog always gets a fixed size of 550×650 and sits at screen position (400, 40),
		// whatever the size of the parent.
		Dimension userInfoSize = new Dimension(550, 650);
		userInfo.setSize(userInfoSize);//设置对话框的大小
		userInfo.setLocation(400, 40);
	}
}
