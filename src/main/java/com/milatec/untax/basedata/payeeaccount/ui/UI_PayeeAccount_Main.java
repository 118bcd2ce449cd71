/*
 * Hosts the payee-account module: a tree of all accounts on the left and a paged list on the
 * right, both built from an XML layout. The tree is filled from the service's qrydata. Selecting a
 * node by left click or by the up and down keys shows that node's record via getSingleRecord,
 * while no selection falls back to the paged query. The page roller calls jump through Rollable,
 * which stores the page index and calls refreshDb. The edit dialog reuses isCodeExist, intiTree
 * and refreshDb and reads the public tree and paging fields.
 */
package com.milatec.untax.basedata.payeeaccount.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.payeeaccount.ibs.IBS_PayeeAccount;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_PayeeAccount_Main extends FModulePanel implements Rollable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Guards intiTree so the tree listeners are attached only once, because the edit dialog calls
	 * intiTree again after each save; without it every save would add another set of listeners.
	 */
	private boolean treeListenersAdded = false;

	/**
	 * Builds the panel in order: layout, tree, list with id mainTable, then page roller and page
	 * size, toolbar, tree load. pageRows must be read before intiTree, which may call refreshDb
	 * with it.
	 */
	public void initize()
	{
		try
		{
			// 加载xml配置文件
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/payeeaccount/xml/UI_PayeeAccount_Main.xml");
			payeeAccountPanel = (FPanel) factory.createControl();

			payeeAccountTree = (FTree) payeeAccountPanel.getSubControl("tree_payeeaccount");

			pay_table = new FListPanel();
			pay_table.create(ConfigUtil.getStrViewObject("PayeeAccount", "list_id"));
			pay_table.setId("mainTable");			
			FPanel panelOutTable = (FPanel) payeeAccountPanel.getSubControl("panel_table");			
			panelOutTable.addControl(pay_table);
			pageRoller = (FPageRoller) payeeAccountPanel.getSubControl("pageroller");
    		pageRows = pageRoller.getPageRows();
	        pageRoller.setRollable(this);
			pay_table.addMouseListener(new RefMouseAdapter(this));
			this.add(payeeAccountPanel);

			// 生成工具栏按钮
			this.createToolBar();

			// 初始化树结构
			intiTree();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Sized to the full screen and shown even if setup failed.
		setSize(Toolkit.getDefaultToolkit().getScreenSize());
		this.setVisible(true);
	}

	/**
	 * 生成树结构
	 * 
	 */
	public void intiTree()
	{
        try 
        {
        	// Reloads every account into the tree under a root labelled as all accounts, then
        	// refreshes the list for the current selection; errors are printed and the cursor is
        	// reset to an arrow either way.
        	BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/payeeaccount/conf/PayeeAccount_Conf.xml");
        	IBS_PayeeAccount beanPayeeAccount = (IBS_PayeeAccount)factory.getBean("UnTax.PayeeAccount_Service");
        	List	lstData = beanPayeeAccount.qrydata();
			payeeAccountTree.setData(lstData, "所有账户信息");
			setDataDispTable();
			// 树点击事件
			if (!treeListenersAdded) {
			treeListenersAdded = true;
			payeeAccountTree.addMouseListener(new RefMouseAdapter(this));
			// Keyboard moves change the selection without a click, so up and down key releases
			// refresh the list too.
			payeeAccountTree.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e)
				{					
					if (e.getKeyCode() == KeyEvent.VK_UP
							|| e.getKeyCode() == KeyEvent.VK_DOWN)
						setDataDispTable();
				}
			});
			}
		}
		catch (Exception e)
		{
			System.out.println("err : " + e.toString());
		}
		finally
		{
			// 设定光标样式为箭头形状
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 鼠标响应事件
	 * 
	 * @param e
	 *            MouseEvent: 鼠标事件
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Only a left click resolves the source id; other buttons leave it empty, so nothing
		// further happens.
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			try
			{
				Method m = e.getSource()
						.getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			}
			catch (Exception e1)
			{
				LogClient.error(e1.getMessage());
				return;
			}
		}
		if (id.equalsIgnoreCase("tree_payeeaccount"))
		{
			doTreeSelect(e);
		}
	}

	/**
	 * 单击左树，修改相应右边区域数据
	 * 
	 * @param e
	 *            MouseEvent: 鼠标事件
	 */
	private void doTreeSelect(MouseEvent e) {
		// Double clicks are ignored here; only a single click refreshes the list.
		if (e.getClickCount() == 1) {
			setDataDispTable(); 
		}
	}

	/**
	 * 检验编码是否存在
	 * 
	 * 如果存在，返回true，反之false
	 */
	protected boolean isCodeExist(String newFieldNo) {
		// Linear scan of the tree's rows, each cast to HashMap; returns true on the first row
		// whose chr_code equals the given code exactly, which is case-sensitive.
		HashMap m;	    		
		for (int i=0;i<payeeAccountTree.getData().size();i++){
			m = (HashMap)payeeAccountTree.getData().get(i);
			String chr_code = (String)m.get("chr_code");
			if (chr_code.equals(newFieldNo))
			return true;
		}
		return false;
	}
	
	public void setDataDispTable() {	   
		try {
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/payeeaccount/conf/PayeeAccount_Conf.xml");
			IBS_PayeeAccount beanPayeeAccount = (IBS_PayeeAccount) beanfactory
					.getBean("UnTax.PayeeAccount_Service");
			// With no node selected the list shows the paged set of all accounts; otherwise it
			// shows only the selected node's record.
			XMLData xmlData = payeeAccountTree.getSelectedData();
			if (xmlData == null) {
				refreshDb(pageIndex, pageRows);
			} else {
				String sChr_id = xmlData.get("chr_id").toString();
	        	List	lstData = beanPayeeAccount.getSingleRecord(sChr_id);				
				pay_table.setData(lstData);
			}				
	    }
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Called by the page roller. It remembers the requested page so later refreshes stay on it,
	 * and returns the total row count from refreshDb, or 0 on error.
	 */
	public int jump(int pageIndex, int pageCount) {
		
		int ret = 0;
		try
		{
			this.pageIndex = pageIndex;
			ret = this.refreshDb(pageIndex, pageRows);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Sends page index and page size as strings to getResultSet, whose reply holds the total row
	 * count at index 0 and the page's rows at index 1. A null or empty page clears the table and
	 * reports 0 rows to the roller. The wait cursor is reset in finally, and 0 is returned on
	 * error.
	 */
	public int refreshDb(int pageIndex, int pageRows)
    {
		int retCount = 0;
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));        
        try
        {
        	BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/payeeaccount/conf/PayeeAccount_Conf.xml");
    		IBS_PayeeAccount beanPayeeAccount = (IBS_PayeeAccount)beanfactory.getBean("UnTax.PayeeAccount_Service");

        	XMLData xmlCondition = new XMLData();
        	xmlCondition.put("pageIndex", String.valueOf(pageIndex));
        	xmlCondition.put("pageRows", String.valueOf(pageRows));
        	
        	List lstData = beanPayeeAccount.getResultSet(xmlCondition);
        	List result = (List) lstData.get(1);
        	retCount = Integer.parseInt(lstData.get(0).toString());
    		if (result == null || result.size() < 1)
    		{
    			pay_table.removeData();
    			retCount = 0;
    		}
    		pay_table.setData(result);
    		pageRoller.setTotalRows(retCount);
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
        }
        finally
        {
            // 设定光标样式为箭头形状
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        return retCount;
	}
	
	

	private FPanel payeeAccountPanel = null;	
	public FTree payeeAccountTree = null;// 收款账户树
	public FListPanel pay_table;// 列表
	public FPageRoller pageRoller = null;
	/**
	 * Current page, starting at 1; updated by jump and reused by refreshes from setDataDispTable
	 * and the edit dialog.
	 */
	public int pageIndex = 1;
	/**
	 * Page size, read from the page roller in initize.
	 */
	public int pageRows = 0;
	
}
