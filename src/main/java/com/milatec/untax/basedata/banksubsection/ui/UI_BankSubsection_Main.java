/*
 * Module panel that lists bank branches as a tree beside a paged table, both loaded from the same
 * Spring-provided service. initize builds the layout from XML, links the page roller back to this
 * panel through Rollable, and then loads the tree. Selecting a tree node shows that record's
 * result in the table, and having no selection shows the current page of all records. The edit
 * dialog uses the public tree, pageIndex and pageRows to seed its form and to refresh this panel
 * after saving.
 */
package com.milatec.untax.basedata.banksubsection.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.banksubsection.ibs.IBS_BankSubsection;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BankSubsection_Main extends FModulePanel implements Rollable {
	private static final long serialVersionUID = 1L;

	private FPanel bankPanel = null;
	public FTree tree = null;
	
	public FListPanel pay_table;
	public FPageRoller pageRoller = null;
	public int pageIndex = 1;
	/**
	 * Stays 0 until initize copies the roller's page size.
	 */
	public int pageRows = 0;
	/**
	 * initTree is called again after every save, so this flag keeps the tree listeners from being
	 * added more than once.
	 */
	private boolean treeListenersAdded = false;

	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/banksubsection/xml/UI_BankSubsection_Main.xml");
			bankPanel = (FPanel) factory.createControl();
			tree = (FTree) bankPanel.getSubControl("tree_banksubsection");

			pay_table = new FListPanel();
			// The table's columns come from the BankSubsection list_id view configuration.
			pay_table.create(ConfigUtil.getStrViewObject("BankSubsection", "list_id"));
			pay_table.setId("mainTable");
			FPanel panelOutTable = (FPanel) bankPanel.getSubControl("panel_table");
			panelOutTable.addControl(pay_table);
			
			pageRoller = (FPageRoller) bankPanel.getSubControl("pageroller");
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			
			pay_table.addMouseListener(new RefMouseAdapter(this));

			this.add(bankPanel);
			createToolBar();

			// 初始化网点树
			initTree();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getResultSet returns a two-element list: element 0 is the total row count and element 1 the
	 * rows of the requested page. For example, ["57", rows] sets the roller to 57. An empty page
	 * forces the count to 0. On any error, the table and roller are cleared and a message is
	 * shown. The wait cursor is always reset in finally.
	 */
	public int refreshDb(int pageIndex, int pageRows) {
		int retCount = 0;
		List<?> result = null;

        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
            BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/banksubsection/conf/BankSubsection_Conf.xml");
            IBS_BankSubsection beanBankSubsection = (IBS_BankSubsection) beanfactory.getBean("UnTax.BankSubsection_Service");
    		
    		XMLData xmlCondition = new XMLData();
    		xmlCondition.put("pageIndex", String.valueOf(pageIndex));
    		xmlCondition.put("pageRows", String.valueOf(pageRows));
    		List<?> lstData = beanBankSubsection.getResultSet(xmlCondition);

    		result = (List<?>) lstData.get(1);

            retCount = Integer.parseInt(lstData.get(0).toString());
            
    	
    		if (result == null || result.size() < 1) {
    			pay_table.removeData();
    			retCount = 0;
    		}
    		
    		pay_table.setData(result);
    		
    		pageRoller.setTotalRows(retCount);
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			retCount = 0;
			pay_table.removeData();
			pageRoller.setTotalRows(0);
			new MessageBox("查询数据失败：" + e.getMessage(), 2, 1).show();
		} finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
		}
		
		return retCount;
	}

	

	public void initTree() {

		try{
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/banksubsection/conf/BankSubsection_Conf.xml");
            IBS_BankSubsection beanBankSubsection = (IBS_BankSubsection) factory.getBean("UnTax.BankSubsection_Service");
			List<?> lstData =  beanBankSubsection.qrydata();
	    	
	    	// The tree holds every record returned by qrydata under one root labelled with all
	    	// branch information.
	    	tree.setData(lstData, "所有网点信息");
	    	
	    	// After a reload, the table follows the tree's current selection, or shows the paged
	    	// list if nothing is selected.
	    	setDataDispTable() ;
	    	
	    	if (!treeListenersAdded) {
	    	treeListenersAdded = true;
	    	tree.addMouseListener(new RefMouseAdapter(this));
	    	//增加键盘事件
			tree.addKeyListener(new KeyAdapter() {
				// Arrow keys move the selection without a mouse click, so the table is refreshed
				// on key release too.
				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
						setDataDispTable();
					}
				}
			});
	    	}

		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
		}
		
	}

	/**
	 * Page-roller callback. Storing pageIndex keeps later refreshes, such as those after a save,
	 * on the page the user is viewing.
	 */
	public int jump(int pageIndex, int pageCount) {
		int ret  = 0;
		
		try {
			this.pageIndex = pageIndex;
			ret = refreshDb(pageIndex, pageRows);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		// Only left clicks read the source id. Any other button leaves id empty, so nothing is
		// dispatched.
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}

		if (id.equalsIgnoreCase("tree_banksubsection")) {
			doTreeSelect(e);
		}
		
	}

	private void doTreeSelect(MouseEvent e) {

		// Only a click count of 1 refreshes the table. The first click of a double click also
		// arrives with a count of 1.
		if(e.getClickCount() == 1) //单击
		{
			setDataDispTable();
		}

	}
	
	private void setDataDispTable() {
		try {
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/banksubsection/conf/BankSubsection_Conf.xml");
			IBS_BankSubsection beanBankSubsection = (IBS_BankSubsection) beanfactory.getBean("UnTax.BankSubsection_Service");

	    	XMLData xmlData = tree.getSelectedData();
	    	// With no node selected, the table shows the paged list at the current page.
	    	// Otherwise, it shows the single-record result for the node's chr_id, and the page
	    	// roller is left unchanged.
	    	if(xmlData == null )
	    	{
	    		refreshDb(pageIndex, pageRows);
	    	}else{
		    	String sChr_id = xmlData.get("chr_id").toString();
		    	
		    	List<?> lstData =  beanBankSubsection.getSingleRecord(sChr_id);
		    	
	    		pay_table.setData(lstData);
	    		
	    	}
		}catch (Exception e) {
		 
			e.printStackTrace();
		}
	}
	
	//判断编码是否存在的方案
	protected boolean isCodeExist(String newchrCode){
		System.out.println(tree.getData().size());
		for(int i=0;i<tree.getData().size();i++) {
			HashMap m = (HashMap) tree.getData().get(i);
			String chr_code = (String)m.get("chr_code");
			if (chr_code.equals(newchrCode)) {
				return true;
			}
		}
		
		return false;
	}
}
