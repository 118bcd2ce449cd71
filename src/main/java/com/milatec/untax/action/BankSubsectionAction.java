/*
 * Sends a command, read from the "DoMethod" parameter, to the add, change or delete handler for
 * the tree in a UI_BankSubsection_Main panel. actionPerformed must run first, because it stores
 * the panel in parentMain and every handler reads it. Change and delete need a record selected in
 * the tree. Delete also refuses a node that has children and asks for confirmation. It then passes
 * the selected data to the service bean's Del and rebuilds the tree with initTree.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.banksubsection.ibs.IBS_BankSubsection;
import com.milatec.untax.basedata.banksubsection.ui.UI_BankSubsection_Edit;
import com.milatec.untax.basedata.banksubsection.ui.UI_BankSubsection_Main;

import java.awt.event.ActionEvent;

import javax.swing.tree.DefaultMutableTreeNode;

import org.springframework.beans.factory.BeanFactory;

public class BankSubsectionAction extends CommonAction
{

    public BankSubsectionAction()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        // The match is case-sensitive, and any value other than add, change or del makes the
        // action do nothing.
        String DoMethod = getParameter("DoMethod").toString();
        System.out.println("DoMethod :" + DoMethod);
        // This is set before dispatch because Add, Mod and Del all reach the panel and its tree
        // through parentMain.
        parentMain = (UI_BankSubsection_Main)getModulePanel();
        if(DoMethod.equals("add"))
            Add();
        else
        if(DoMethod.equals("change"))
            Mod();
        else
        if(DoMethod.equals("del"))
            Del();
    }
    /**
	 * 添加
	 */
    public void Add()
    {
        try
        {
            new UI_BankSubsection_Edit(parentMain,"add");
        }
        catch(Exception err)
        {
            System.out.println("1:   " + err.toString());
        }
    }
    /**
	 * 修改
	 */
    public void Mod()
    {
        // The tree field is refreshed from the panel on each call, so it always matches the panel
        // set by the latest actionPerformed.
        tree = parentMain.tree;
        XMLData copyData = tree.getSelectedData();
        if(copyData == null)
        {
            (new MessageBox("\u8BF7\u9009\u62E9\u4E00\u6761\u8BB0\u5F55\u8FDB\u884C\u4FEE\u6539\uFF01", 2, 1)).show();

            return;
        }
        try
        {
            new UI_BankSubsection_Edit(parentMain,"change");
        }
        catch(Exception err)
        {
            System.out.println("2:" + err.toString());
        }
    }
    /**
	 * 删除
	 */
    public void Del()
    {
        tree = parentMain.tree;
        XMLData copyData = tree.getSelectedData();
        if(copyData == null)
        {
            (new MessageBox("\u8BF7\u9009\u62E9\u4E00\u6761\u8BB0\u5F55\u8FDB\u884C\u5220\u9664\uff01", 2, 1)).show();

            return;
        }
        // The child check runs only when the tree reports a selection, and it uses the last
        // selected path component as the node.
        if(tree.getSelectionCount() > 0)
        {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
            // A parent node with children is blocked, so children must be deleted first, one level
            // at a time.
            if(selectedNode.getChildCount() > 0)
            {
                MessageBox mg = new MessageBox("\u5B58\u5728\u5B50\u8282\u70B9\uFF0C\u8BF7\u5148\u5220\u9664\u5B50\u8282\u70B9\u518D\u5220\u9664\u7236\u8282\u70B9!", 2, 1);
                mg.setVisible(true);

                return;
            }
        }
        MessageBox msg = new MessageBox("\u786E\u5B9A\u5220\u9664" + copyData.get("chr_name") + "\u5417\uFF1F", 2, 3);
        msg.setVisible(true);
        // Only a result of 1 goes on to delete; any other answer leaves the data untouched.
        if(msg.result != 1)
            return;
        try
        {
            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/banksubsection/conf/BankSubsection_Conf.xml");
            IBS_BankSubsection beanBankSubsection = (IBS_BankSubsection)factory.getBean("UnTax.BankSubsection_Service");
            beanBankSubsection.Del(copyData);
            // The tree is rebuilt after the service call so the removed node disappears; on an
            // exception it is not rebuilt.
            parentMain.initTree();
        }
        catch(Exception err)
        {
            System.out.println("3:" + err.toString());
            (new MessageBox("\u5220\u9664\u5931\u8D25\uFF1A" + err.toString(), 2, 1)).show();
        }
    }

    public UI_BankSubsection_Main parentMain;
    private static final long serialVersionUID = 1L;
    private FTree tree;
}
