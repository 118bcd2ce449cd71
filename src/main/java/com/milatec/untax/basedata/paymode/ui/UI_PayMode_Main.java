/*
 * Module panel that lists pay mode records as a tree beside a paged table. initize builds the
 * layout from XML, registers this panel as the page roller's Rollable, and loads the tree last.
 * When no node is selected, the table shows the current page from getResultSet; selecting a node
 * by left click or the up/down keys shows only that record via getSingleRecord. The tree,
 * pageIndex and pageRows are public because the edit dialog reads them and calls intiTree and
 * refreshDb after a save.
 */
package com.milatec.untax.basedata.paymode.ui;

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
import com.milatec.untax.basedata.paymode.ibs.IBS_PayMode;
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

public class UI_PayMode_Main extends FModulePanel implements Rollable {
	private static final long serialVersionUID = 1L;
	private FPanel payModePanel = null;
	public FTree payModeTree = null;
	public FListPanel pay_table;	
	public FPageRoller pageRoller = null;
	/**
	 * Current page, starting at 1 and updated by jump.
	 */
	public int pageIndex = 1;
	/**
	 * Stays 0 until initize copies the page size from the roller.
	 */
	public int pageRows = 0;
	/**
	 * intiTree runs again after every save, and this flag keeps listeners from being added twice,
	 * which would refresh the table once per duplicate.
	 */
	private boolean treeListenersAdded = false;
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/paymode/xml/UI_PayMode_Main.xml");
			payModePanel = (FPanel) factory.createControl();
			payModeTree = (FTree)payModePanel.getSubControl("tree_paymode");
			//创建列表面板
		pay_table = new FListPanel();
			//取配置文件初始化
		pay_table.create(ConfigUtil.getStrViewObject("PayMode", "list_id"));
			//设置Id
		pay_table.setId("mainTable");
			//面板外容器
		FPanel panelOutTable = (FPanel)payModePanel.getSubControl("panel_table");
			//将tablePanel加入到容器
		panelOutTable.addControl(pay_table);
			// 分页组件
		pageRoller = (FPageRoller) payModePanel.getSubControl("pageroller");
		// Rows per page come from the roller's own setting.
		pageRows = pageRoller.getPageRows();
			// 设置分页回调组件
		pageRoller.setRollable(this);
			//注册事件监听
		pay_table.addMouseListener(new RefMouseAdapter(this));
		this.add(payModePanel);
		createToolBar();
		// The tree is loaded last because setDataDispTable needs pay_table and pageRoller to exist
		// already.
		intiTree();
		}catch(Exception e){
			e.printStackTrace();
		}	
		this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		setVisible(true);
	}

	//初始化树
	public void intiTree() {
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/paymode/conf/PayMode_Conf.xml");
			IBS_PayMode beanpayMode = (IBS_PayMode) factory
					.getBean("UnTax.PayMode_Service");
			// The full record list feeds the tree, under a root labelled "所有缴款方式".
			List lstData = beanpayMode.qrydata();
			payModeTree.setData(lstData, "所有缴款方式");
			// Keeps the table in step with the reloaded tree's selection.
			setDataDispTable(); 
			if (!treeListenersAdded) {
			treeListenersAdded = true;
			payModeTree.addMouseListener(new RefMouseAdapter(this));
			// 上下方向键切换选中节点时刷新表格
			payModeTree.addKeyListener(new KeyAdapter() {  				
			public void keyReleased(KeyEvent e) {					
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN ) {
					setDataDispTable();
				}
			}		}  );
			}
		} catch (Exception e) {	
			System.out.println("err : "+e.toString());
			LogClient.error(e.toString());
			new MessageBox("缴款方式加载失败：" + e.getMessage(), 2, 1).show();
		}finally{
			// The default cursor is restored even on failure, undoing the wait cursor that
			// refreshDb sets.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	} 
	//树事件监听
	public void mouseClicked(MouseEvent e) {
		String id = "";
		// For any button other than the left one, id stays empty and nothing happens.
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod(
						"getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}
		// The case-insensitive comparison matches the tree's id "tree_paymode" used in initize.
		if (id.equalsIgnoreCase("tree_payMode")) {
			doTreeSelect(e); 
		}
	}
	//  树选中时候事件处理
	private void doTreeSelect(MouseEvent e) {
		// Only the first click of a double click has count 1, so the table refreshes once.
		if (e.getClickCount()==1) { 
			setDataDispTable();
		}}
		//	增加检查（已经存在相同的编号），返回true 说明已经存在，false是不存在
		protected boolean isCodeExist(String newchrCode) {
		// Linear, case-sensitive scan of the records last loaded into the tree; it returns true on
		// the first exact match.
		for (int i = 0; i < payModeTree.getData().size(); i++) {
			HashMap m = (HashMap) payModeTree.getData().get(i);
			String chr_code = (String) m.get("chr_code");
			if (chr_code.equals(newchrCode)) {
				return true;
			}
		}
		return false;
	}
		//根据树的选中情况，显示表体内容
	public void setDataDispTable() {
		try {
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/paymode/conf/PayMode_Conf.xml");
			IBS_PayMode beanpayMode = (IBS_PayMode) beanfactory.getBean("UnTax.PayMode_Service");
			XMLData xmlData = payModeTree.getSelectedData();
			// With no selection, the table shows the current page; otherwise it shows just the
			// selected record.
			if (xmlData == null) {
				refreshDb(pageIndex, pageRows);
			}else {
				String sChr_id = xmlData.get("chr_id").toString();
				List lstData = beanpayMode.getSingleRecord(sChr_id);
				pay_table.setData(lstData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		//	分页事件
	public int jump(int pageIndex, int pageCount) {
		// Stores the new page and returns the total row count from refreshDb, or 0 if that throws.
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			ret = refreshDb(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	} 
		//	刷新操作
	public int refreshDb(int pageIndex, int pageRows) {
		int retCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/paymode/conf/PayMode_Conf.xml");
			IBS_PayMode beanPayMode = (IBS_PayMode) beanfactory.getBean("UnTax.PayMode_Service");
			XMLData xmlCondition = new XMLData();
			// Page number and size are passed to the service as strings.
			xmlCondition.put("pageIndex", String.valueOf(pageIndex));
			xmlCondition.put("pageRows", String.valueOf(pageRows));
			List lstData = beanPayMode.getResultSet(xmlCondition);
			// 第一项为总行数，第二项为当前页数据
			List result = (List) lstData.get(1);
			// Item 0 is the total row count and item 1 is the current page's rows.
			retCount = Integer.parseInt(lstData.get(0).toString());
			// An empty or null page clears the table and reports 0 total rows to the roller.
			if (result == null || result.size() < 1) {
				pay_table.removeData();
				retCount = 0;
			} 
			pay_table.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (Exception e) {
			System.out.println("err : "+e.toString());
			// On error, returns whatever count was read so far (0 if the failure came before
			// parsing), and the finally block still resets the cursor.
			return retCount;
		}finally{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return retCount;
	}
}
