/*
 * Modal dialog for adding or editing a user. It loads a service bean, builds an input form from an
 * XML layout, and fills a role combo and a checkable unit tree, both filtered by the parent's
 * bankflag. On save it validates the form and sends the user data plus the selected tree nodes to
 * the service. The static doStates value sets the mode and is read both while the form is built
 * and when saving, so callers set it through setDoStates before constructing the dialog.
 * Validation also rewrites password1 in the collected data, so checkInput must run after
 * userInfoPanel.getData().
 */
package com.milatec.untax.basedata.orguser.ui;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FPasswordField;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.EncryptUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.orguser.ibs.IBS_OrgUser;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import org.springframework.beans.factory.BeanFactory;

/**
 * The whole UI is built once, during construction. A save counts as done only when the service
 * returns a positive code, and then the dialog disposes itself.
 */
public class UserInfoDlg extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 业务控制层
	 */
	public IBS_OrgUser orgUser;
	
	/**
	 * 单位树
	 */
	private FTree orgTree;
	
	/**
	 * 用户信息录入面板
	 */
	public FInputPanel userInfoPanel;
	/**
	 * 角色Combo
	 */
	private FComboBox roleComboBox;
	/**
	 * 用于记录用户信息的动态数据
	 */
	private XMLData userInfo;
	
	/**
	 * 父级别面板
	 */
	private UI_OrgUser_Main praMain;
	
	/**
	 * 记录银行标志
	 */
	private String bankflag;
	/**
	 * 构造方法
	 * @param main
	 */
	public UserInfoDlg(UI_OrgUser_Main main){
		super(Global.mainFrame, true);
		praMain = main;

		this.setTitle("用户信息");
		// initBO must run before initial, because initial calls orgUser to load roles, units and,
		// in Add mode, the next user code.
		initBO();
		initial();
	}
	
	/**
	 * 初始化录入界面的内容
	 */
	private void initial(){
		try{
			//创建主界面面板
			FPanel mainPanel = new FPanel();
			mainPanel.setLayout(new BorderLayout());
			
			// bankflag comes from the parent screen. It filters roles and units, locks the user
			// code field when it is "0", and is written into every saved record.
			bankflag = praMain.bankflag;
			
			userInfoPanel = new FInputPanel();
			
			//利用XML配置文件配置界面
			try{
				UIControlFactory controlFactory = new UIControlFactory("com/milatec/untax/basedata/orguser/xml/UserInfoDlg.xml");
				// If the XML layout throws a ControlException, the error is only printed. The
				// empty FInputPanel created above then stays in use, and later getSubControl
				// lookups depend on it.
				userInfoPanel = (FInputPanel)controlFactory.createControlById("orgUserInfo");
				//bankflag为0时用户编码不可编辑
				FTextField editStatus = (FTextField) userInfoPanel.getSubControl("user_code");
	        	if (editStatus != null && bankflag.equals("0")) editStatus.setEditable(false);
	        	if (editStatus != null && bankflag.equals("0")) editStatus.setEnabled(false);
			}
			catch(ControlException ce){
				ce.printStackTrace();
				System.out.println("=============异常=============");
			}
			
			//初始化角色ComboBox 
			roleComboBox=(FComboBox)userInfoPanel.getSubControl("role");
			//角色数据形式：ID_CODE#ID_NAME+ID_CODE#ID_NAME+……+ID_CODE#ID_NAME
			String role = getRoleStr();
			roleComboBox.setRefModel(role);
			
			//加载机构树面板
			JScrollPane orgPanel = new JScrollPane();
			List orgList = orgUser.queryOrgItemList(bankflag);
			orgTree=new FTree();
			orgTree.setDataBySpecCode(orgList, "chr_code", "chr_name", "单位");
			orgTree.setIsCheck(true);
			orgPanel.getViewport().add(orgTree);
			
			String user_code = null;
			// Only Add mode asks the service for the next user code and shows it in the form;
			// other modes leave the field as it is here.
			if(doStates.equals(IS_ADD)){
				user_code = orgUser.getNextUserCode();
				FTextField userCodeField = (FTextField) userInfoPanel.getSubControl("user_code");
				userCodeField.setValue(user_code);
			}
			//创建底部按钮
			FPanel buttonPanel =new FPanel();
			FButton okButton = new FButton("okButton","保 存");
			okButton.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e) {
					// The handler reacts only to an event whose click count is 1. A confirmation
					// result of 1 is taken as the user agreeing to save.
					if(e.getClickCount()==1){
						final MessageBox confirm=new MessageBox("确实要保存当前数据吗 ？ ",2,3);
						confirm.setVisible(true);
						if(confirm.result==1){
							// The form data must be collected before checkInput, because
							// checkInput stores the processed password back into userInfo.
							userInfo = userInfoPanel.getData();
							boolean isLeagle=checkInput();
							if (!isLeagle) return;
							//如果业务层没有初始化，则先初始化业务层
							if(orgUser == null)	initBO();
							// Saving sends every selected node, while checkInput only requires at
							// least one selected leaf.
							List orgItemList =  orgTree.getAllSelectedDatas();							
							//保存用户信息
							if(doStates.equals(IS_ADD)){
								try{
									/*************  用户表中记录银行标志bankflag  ***********/
									userInfo.put("bankflag", bankflag);
									
									// Any positive return code counts as success. Zero or a
									// negative code shows a failure message and keeps the dialog
									// open.
									int retCode=orgUser.saveUserInfo(userInfo, orgItemList);
									//处理保存返回结果
									if(retCode>0){
										new MessageBox("保存成功!",2,1).setVisible(true);
										dispose();
									}	else {
										new MessageBox("保存失败!",2,1).setVisible(true);
									}
								}catch(Exception ex){
									ex.printStackTrace();
									System.out.println("=============保存用户数据发生异常=============");
									new MessageBox("保存发生异常，请联系管理员!",2,1).setVisible(true);
								}									
							}else if (doStates.equals(IS_EDIT)){
								Object id = userInfo.get("user_id");
								// Editing needs a non-blank user_id to identify the record;
								// without it nothing is sent to the service.
								if (id == null || id.toString().trim().length() == 0) {
									new MessageBox("保存发生异常，请联系管理员!",2,1).setVisible(true);
									return;
								}
								try{
									Object objPassword1 = userInfo.get("password1");
									if (objPassword1 != null){
										// Trims the value checkInput left in password1, whether it
										// was passed through or encrypted.
										String strPasswrod1 = objPassword1.toString().trim();
										userInfo.put("password1", strPasswrod1);
									}
									/*************  用户表中记录银行标志bankflag  ***********/
									userInfo.put("bankflag", bankflag);
									int retCode = orgUser.updateUserInfo(userInfo, orgItemList);
									//处理保存返回结果
									if(retCode>0){
										new MessageBox("保存成功!",2,1).setVisible(true);
										dispose();
									}else{
										new MessageBox("保存失败!",2,1).setVisible(true);
									}
								}
								catch(Exception ex){
									ex.printStackTrace();
									System.out.println("=============保存用户数据发生异常=============");
									new MessageBox("保存发生异常，请联系管理员!",2,1).setVisible(true);
								}
							}
						}
					}
				}
			});
			FButton cancelButton = new FButton("cencelButton","取 消");
			cancelButton.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e) {
					dispose();
				}
			});
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			//将各个面板分别添加到mainPanel中
			mainPanel.add(userInfoPanel,BorderLayout.NORTH);
			mainPanel.add(orgPanel,BorderLayout.CENTER);
			mainPanel.add(buttonPanel,BorderLayout.SOUTH);
			//将主面板显示到窗体上
			this.getContentPane().add(mainPanel);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox("初始化用户信息界面发生异常：" + e.getMessage(), 0, 1)
			.show();
		}
	}
	//定义面板内容处理状态(添加Add、修改Edit或查看View)
	private static String doStates="Add";
	/**
	 * doStates is static, so every instance of this dialog shares the mode, and it persists
	 * between openings until set again.
	 */
	public static String getDoStates() {
		return doStates;
	}
	public static void setDoStates(String states) {
		doStates = states;
	}
	
	//初始化业务控制层
	private void initBO(){
		// Loads the Spring bean factory from the module's config file and looks up the service by
		// bean name. The save handler calls this again if orgUser is null.
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/orguser/conf/OrgUser_Conf.xml");
		orgUser = (IBS_OrgUser)factory.getBean("UnTax.OrgUser_Service");
	}
	
	/**
	 * 验证输入信息的正确性
	 * @return isLegal：记录验证结果
	 */
	private boolean checkInput(){
		// Checks run in a fixed order and stop at the first failure with one message: name,
		// password, confirmation (depending on mode), role, then unit selection.
		if (userInfoPanel != null) {
			//判断用户名称
			Object user_name = ((FTextField)userInfoPanel.getSubControl("user_name")).getValue();
			if(user_name==null || user_name.toString().trim().length()==0){
				new MessageBox("请输入\"用户名称\" ! ",2,1).setVisible(true);
				return false;
			}
			//判断密码
			Object newPassword = ((FPasswordField)userInfoPanel.getSubControl("password1")).getValue();
			if (newPassword == null || newPassword.toString().trim().length() == 0){
				new MessageBox("请输入\"密码\" ! ",2,1).setVisible(true);
				return false;
			}
			Object oldPassword = ((FTextField)userInfoPanel.getSubControl("password_hidden")).getValue();
			if (doStates.equals(IS_ADD)){
				Object confirPassword = ((FPasswordField)userInfoPanel.getSubControl("password2")).getValue();
				if (confirPassword == null || confirPassword.toString().trim().length() == 0){
					new MessageBox("请输入\"确认密码\" ! ",2,1).setVisible(true);
					return false;
				}
				// The comparison uses trimmed text, but the untrimmed field text is what gets
				// encrypted. So "abc " and "abc" pass as matching, and "abc " is encrypted.
				if (newPassword != null && confirPassword != null){
				    if (!newPassword.toString().trim().equals(confirPassword.toString().trim())){
					new MessageBox("\"密码\"和\"确认密码\"不相同，请检查 ! ",2,1).setVisible(true);
					return false;
				    }
				}
				
				userInfo.put("password1", EncryptUtil.EncryptString( newPassword != null ? newPassword.toString() : ""));
			}
			if (doStates.equals(IS_EDIT)){
				// If the password field still equals the hidden original value, it is stored as
				// is, with no confirmation and no encryption. Any other value must be confirmed
				// and is encrypted as in Add mode.
				if (oldPassword.toString().trim().equals(newPassword)){
					userInfo.put("password1", newPassword.toString());
				} else{
					Object confirPassword = ((FPasswordField)userInfoPanel.getSubControl("password2")).getValue();
					if (confirPassword == null || confirPassword.toString().trim().length() == 0){
						new MessageBox("请输入\"确认密码\" ! ",2,1).setVisible(true);
						return false;
					}
					if (newPassword != null && confirPassword != null){
					    if (!newPassword.toString().trim().equals(confirPassword.toString().trim())){
						new MessageBox("\"密码\"和\"确认密码\"不相同，请检查 ! ",2,1).setVisible(true);
						return false;
					    }
					}
					
					userInfo.put("password1", EncryptUtil.EncryptString( newPassword != null ? newPassword.toString() : ""));
					
				}
			}
			Object user_role = ((FComboBox)userInfoPanel.getSubControl("role")).getValue();
			if (user_role == null || user_role.toString().trim().length() == 0){
				new MessageBox("请选择\"角色\" ! ",2,1).setVisible(true);
				return false;
			}			
			//判断是否选择单位
			List selectOrgList = orgTree.getAllLeafSelectedDatas();
			// A null or empty list of selected leaf nodes blocks the save.
			if(selectOrgList == null || selectOrgList.size() == 0){
				new MessageBox("请输入至少选择一个对应的单位 ! ",2,1).setVisible(true);
				return false;
			}		
			return true;			
		} else {
			new MessageBox("输入用户信息错误，请检查!",2,1).setVisible(true);
			return false;
		}
	}
	/**
	 * 获得用户信息录入面板
	 * @return userInfoPanel:用户信息录入面板
	 */
	public FInputPanel getUserInfoPanel() {
		// Returns the form instance built in initial, or the empty fallback panel if the XML
		// layout failed.
		return userInfoPanel;
	}
	
	/**
	 * 获得单位树
	 * @return orgTree:单位树
	 */
	public FTree getOrgTree() {
		return orgTree;
	}
	
	/**
	 * 获得角色字符串
	 * @return role:角色字符串(role_code#role_name+role_code#role_name+..+role_code#role_name)
	 */
	private String getRoleStr(){
		
		String role = "";
		List roleList = orgUser.querRoleList(bankflag);
		// Builds code#name pairs joined by "+". For roles 01/Admin and 02/Clerk the loop yields
		// "01#Admin+02#Clerk+", and the trailing "+" is cut to give "01#Admin+02#Clerk". With no
		// roles the string stays empty and is returned as is.
		for (int i = 0; i < roleList.size(); i++) {
			XMLData tempData = (XMLData) roleList.get(i);
			role += tempData.get("role_code").toString().trim() +
					"#" + tempData.get("role_name").toString().trim() + "+";
		}
		if (role.length() > 1)
			role = role.substring(0, role.length() - 1);
		return role;
		
	}
	/**
	 * 记录窗体id的常量
	 */
	//用户信息的面板定义
	public static final String USR_INFO_PANEL_ID = "400001018001";
	//查看用户的面板定义
	public static final String USR_INFO_VIEW_PANEL_ID =  "400001018002";
	
	//操作类型常量
	public static final String IS_ADD = "Add";
	/**
	 * These are the values doStates is compared against. The save handler tests only Add and Edit,
	 * so in View mode the OK button confirms and validates but sends nothing.
	 */
	public static final String IS_VIEW = "View";
	public static final String IS_EDIT = "Edit";
}
