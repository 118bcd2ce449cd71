/*
 * Shows the system's users in a tree on the left, and on the right shows the clicked user's
 * details read-only above a checkbox tree of the organizations that user is authorized for.
 * initize fetches the IBS_OrgUser service from a Spring configuration, loads the user tree, reads
 * the bankflag parameter, and builds the panels. bankflag is set before the role list is queried
 * and is passed on each later organization query. Each click on the user tree reloads the role
 * value and the full organization list from the service, then checks the user's own organizations.
 */
package com.milatec.untax.basedata.orguser.ui;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FRadioGroup;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.orguser.ibs.IBS_OrgUser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.springframework.beans.factory.BeanFactory;

/**
 * @description 用户管理主界面
 */

public class UI_OrgUser_Main extends FModulePanel {
	
	private static final long serialVersionUID = 1L;
	
    /**
     * 与外部通信的接口
     */
    public IBS_OrgUser orgUser;

    /**
     * 单位人员
     */
    private FTree userTree;
    /**
     * 权限树
     */
    private FTree orgTree;
    /**
     * 用户基本信息对应的附加面板
     */
    private FInputPanel userInfoPanel;

    /**
     * 角色下拉框
     */
    private FComboBox roleComboBox;

    /**
     * 性别下拉列表内容
     */
    public static final String GENDER_STRING = "1#男+2#女";

    /**
     * Stays "" unless the module parameter bankflag is non-empty; it is passed to the role and
     * organization queries.
     */
    public String bankflag = "";
    /* (非 Javadoc)
    * <p>Title: initize</p>
    * @see com.milatec.pf.framework.systemmanager.FModulePanel#initize()
    */
    public void initize() {

        //init bo
        this.initBO();

        //create userTree
        this.initUserTree();

        // for UI
        JSplitPane mainSplitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Puts the split divider 250 pixels from the left edge, which gives the user tree that
        // width.
        mainSplitPanel.setDividerLocation(250); //设置分隔条所在位置

        /* 左边树面板 */
        JScrollPane treePane = new JScrollPane();
        treePane.getViewport().add(userTree);

        FPanel rigthPanel = new FPanel();
        rigthPanel.setLayout(new BorderLayout());
        
        userInfoPanel = new FInputPanel();
        try {
        	if(getParameter("bankflag")!=null && !getParameter("bankflag").equals(""))
        		bankflag = getParameter("bankflag").toString();
        	userInfoPanel.create(UserInfoDlg.USR_INFO_VIEW_PANEL_ID);

        	userInfoPanel.setEditable(false);
        	/******************性别字段********************/
        	FRadioGroup gender = (FRadioGroup)userInfoPanel.getSubControl("gender");
        	// The radio choices use the "code#label" entries joined by "+" format, the same format
        	// getRoleString builds for roles.
        	gender.setRefModel(GENDER_STRING);
        	/********************************************/
        	FTimeChooser birthday = (FTimeChooser)userInfoPanel.getSubControl("birthday");
        	if(birthday!=null)
        		birthday.setEnabled(false);
        } catch (ControlException e1) {
            e1.printStackTrace();
            System.out.println("=============生成面板异常=============");
        }
        
        roleComboBox = (FComboBox)userInfoPanel.getSubControl("role");
        // Runs after bankflag is read above, so the role list is filtered by the module parameter.
        String role = getRoleString();
        roleComboBox.setRefModel(role);
        // Clearing the value means no role shows until a user is clicked.
        roleComboBox.setValue("");
        roleComboBox.setEnabled(false);
        JScrollPane orgPanel = new JScrollPane();
        List orgList = new ArrayList();
        //用户授权树
        orgPanel.setPreferredSize(new Dimension(0, 280));
        orgTree = new FTree();
        // The organization tree starts with an empty list and is filled only when a user is
        // clicked.
        orgTree.setDataBySpecCode(orgList,"chr_code","chr_name","单位");
        orgTree.setIsCheck(true);
        orgPanel.getViewport().add(orgTree);

        //监听左边树的事件
        userTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            	PfTreeNode treeNode = userTree.getSelectedPfTreeNode();
                if(treeNode != null){
                	XMLData selectData = userTree.getSelectedData();
                	if(selectData != null){
                		// password1 is overwritten with asterisks before the row reaches the
                		// panel, so the real value is never shown.
                		selectData.put("password1", "**************");//密码不显示
                		userInfoPanel.setData(selectData);
                		Object userIdObj = selectData.get("user_id");
                		if(userIdObj != null){
                			String userId = userIdObj.toString().trim();
                			//设置角色
                			String userRole = orgUser.getUserRole(userId);
                			roleComboBox.setValue(userRole);
                		}
                		// The full organization list is loaded first, because the user's
                		// organizations can only be checked once the tree holds them.
                		List allOrgList = orgUser.queryOrgItemList(bankflag);
                		orgTree.setDataBySpecCode(allOrgList,"chr_code","chr_name","单位");
                		if(userIdObj != null)
                			queryAndSetUserOrgItem(userIdObj.toString().trim());

                		//不可以修改用户的机构授权内容
                		orgTree.setEnabled(false);

                	}
                }
            }
        });

        /*右边用户管理面板 */
        rigthPanel.add(userInfoPanel,BorderLayout.CENTER);
        rigthPanel.add(orgPanel, BorderLayout.SOUTH);
        rigthPanel.setTopInset(10);
        rigthPanel.setLeftInset(10);
        rigthPanel.setRightInset(100);

        mainSplitPanel.add(treePane);
        mainSplitPanel.add(rigthPanel);

        this.add(mainSplitPanel);
        try {
            createToolBar();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("=============生成ToolBar时发生异常=============");
        }
    }
    /**
     * 获得单位人员树
     */
    public FTree getUserTree() {
        return userTree;
    }

    /**
     * 查询指定用户的机构授权信息，并在授权树中勾选
     * @param userId
     */
    private void queryAndSetUserOrgItem(String userId){
    	List orgList = orgUser.queryOrgItemListByUserId(userId);
    	// Checks each organization whose chr_code is non-empty, matching on the trimmed code.
    	for(int i=0; i<orgList.size(); i++){
    		XMLData tempData = (XMLData)orgList.get(i);
    		Object codeObject = tempData.get("chr_code");
    		if(codeObject != null && codeObject.toString().length() > 0)
    			orgTree.markSelectionBySpecFieldValue("chr_code", codeObject.toString().trim());
    	}
    }
    /**
     * 清除用户信息面板
     */
    private void clearUserInfoPanel(){
    	// Both null checks are needed because initUserTree, which calls this method, runs in
    	// initize before userInfoPanel and orgTree are created.
    	if(userInfoPanel != null)
    		userInfoPanel.setData(null);
    	if(orgTree != null){
    		List orgList = new ArrayList();
    		orgTree.setDataBySpecCode(orgList,"chr_code","chr_name","单位");
    	}
    }
    /**
     * 获得可选角色下拉框
     */
    private String getRoleString(){
    	// Builds "code#name" pairs joined by "+". For example, roles 01/A and 02/B give
    	// "01#A+02#B+", and the trailing "+" is then cut to leave "01#A+02#B". An empty list gives
    	// "".
    	String role = "";
    	List roleList = orgUser.querRoleList(bankflag);
    	for(int i=0; i<roleList.size(); i++){
    		XMLData tempData = (XMLData)roleList.get(i);
    		role += tempData.get("role_code").toString().trim() + "#" + tempData.get("role_name").toString().trim() + "+";
    	}
    	if(role.length() > 1)
    		role = role.substring(0, role.length()-1);
    	return role;
    }
    /**
     * 初始化
     */
    private void initBO(){
       // The service comes from the bean "UnTax.OrgUser_Service" in a classpath Spring XML file.
       BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/orguser/conf/OrgUser_Conf.xml");
       orgUser = (IBS_OrgUser)factory.getBean("UnTax.OrgUser_Service");
    }
    /**
     * 初始化用户树
     */
    public void initUserTree(){
        if(orgUser == null){
        	this.initBO();
        }
        if(userTree == null)
        	userTree = new FTree();
        List userList = orgUser.queryUser();
        for(int i=0; i<userList.size(); i++){
        	XMLData tempData = (XMLData)userList.get(i);
        	// The tree is keyed on chr_code and chr_name, so each user's code and name are copied
        	// into those fields before loading.
        	tempData.put("chr_code", tempData.get("user_code"));
        	tempData.put("chr_name", tempData.get("user_name"));
        }

        userTree.setDataBySpecCode(userList,"chr_code","chr_name","单位人员");//初始化用户树
        clearUserInfoPanel();
    }
}
