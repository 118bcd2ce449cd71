/*
 * Handles add, change and delete commands for payment modes shown as a tree in the main panel.
 * actionPerformed reads DoMethod, stores the module panel in parentMain and dispatches. Add and
 * change open the edit dialog in the matching mode. Delete checks the tree selection, refuses
 * nodes with children, asks for confirmation and then calls the payment-mode service from a Spring
 * bean factory. A DoMethod matching no branch does nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.paymode.ibs.IBS_PayMode;
import com.milatec.untax.basedata.paymode.ui.UI_PayMode_Edit;
import com.milatec.untax.basedata.paymode.ui.UI_PayMode_Main;

import java.awt.event.ActionEvent;

import javax.swing.tree.DefaultMutableTreeNode;

import org.springframework.beans.factory.BeanFactory;

/**
 * 支付方式操作类。
 */ 
public class PayModeAction extends CommonAction
{
	private static final long serialVersionUID = 1L;
    /**
     * Set on each actionPerformed before dispatch, so Add, Mod and Del depend on that call having
     * run first.
     */
    public UI_PayMode_Main parentMain = null;
    private FTree tree;
 
    
    public PayModeAction()
	{
		
	}
    
	public void actionPerformed(ActionEvent e)
	{
		String DoMethod = getParameter("DoMethod").toString();
        System.out.println("DoMethod :" + DoMethod);
        parentMain = (UI_PayMode_Main) getModulePanel();
        if (DoMethod.equals("add"))
		{
        	Add(); 
		}
        else if (DoMethod.equals("change"))
		{
			Mod();
		}
        else if (DoMethod.equals("del"))
		{
			Del();
		}
	}
            
    public void Add()
    {
    	try
	    {  
            // Add opens the dialog without looking at the tree selection; errors while building it
            // are only printed.
            UI_PayMode_Edit oUI = new UI_PayMode_Edit(parentMain,"add");
	    }
	    catch (Exception err)
	    {
	    	System.out.println("1:   " + err.toString());
	    }
    }
    
    public void Mod()
    {
    	tree = parentMain.payModeTree;
    	XMLData copyData = tree.getSelectedData();
    	// A null selected record stops the change before the dialog is created.
    	if(copyData == null)
    	{
    		MessageBox msgBox = new MessageBox("请选择一条记录进行修改！",2,1);
			msgBox.show();
			return ;
    	}
		try
	    {
	    	UI_PayMode_Edit oUI = new UI_PayMode_Edit(parentMain,"change");
	    }	
	    catch (Exception err)
	    {
	    	System.out.println("2:" + err.toString());
	    }
    }

    public void Del()
    {
    	tree = parentMain.payModeTree;
    	XMLData copyData = tree.getSelectedData();
    	if(copyData == null)
    	{
    		MessageBox msgBox = new MessageBox("请选择一条记录进行删除！",2,1);
			msgBox.show();
			return ;
    	}
    	// Only leaf nodes may be deleted: a node with any children is rejected here, so a parent
    	// can go only after all of its children.
    	if(tree.getSelectionCount() > 0)
		{
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)(
					tree.getLastSelectedPathComponent());
			if (selectedNode.getChildCount() > 0)
			{
				MessageBox mg = new MessageBox("存在子节点，请先删除子节点再删除父节点!",2,1);
				mg.setVisible(true);
				return ;
			}
		}
		// This confirmation's result is read; anything other than 1 cancels without touching the
		// service.
		MessageBox msg = new MessageBox("确定删除" + copyData.get("chr_name") + "吗？",2,3);
		msg.setVisible(true);
		if (msg.result != 1)
		{
			return ;
		}
		
    	try
	    {  
    		// The service is looked up on each delete from the payment-mode configuration and
    		// receives the selected record's data.
    		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/paymode/conf/PayMode_Conf.xml");
    		IBS_PayMode beanPayMode = (IBS_PayMode)factory.getBean("UnTax.PayMode_Service");
    		beanPayMode.Del(copyData);
    		// The tree is rebuilt only after Del returns. On an exception the error is printed, shown and
    		// the tree is left as it was.
    		parentMain.intiTree();
	    }
	    catch (Exception err)
	    {
	    	System.out.println("3:" + err.toString());
	    	MessageBox errMsg = new MessageBox("删除失败：" + err.getMessage(),2,1);
	    	errMsg.setVisible(true);
	    }
    }

}
