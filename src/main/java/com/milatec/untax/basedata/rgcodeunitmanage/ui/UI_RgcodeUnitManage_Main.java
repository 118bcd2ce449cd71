/*
 * Module panel that lays out its controls from an XML descriptor, fills a left tree with region
 * data from a Spring-loaded service, and shows the selected region's rows in a list. A single
 * left-click on the tree queries rows by the node's chr_code and loads them into the list. Toolbar
 * buttons are dispatched by control id through click. Add opens UI_UnitTreeDialog, which appends
 * the picked records through getUnitTableData and setUnitsTableData. Delete removes rows only in
 * the list. Save sends the whole list, then reloads it. RgcodeUnitManageBean is set in intiTree,
 * so intiTree must run before any click.
 */
package com.milatec.untax.basedata.rgcodeunitmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.rgcodeunitmanage.ibs.IBS_RgcodeUnitManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_RgcodeUnitManage_Main  extends FModulePanel implements Rollable{
	private static final long serialVersionUID = 1L;
	/**
	 * Read in initize from the "table_id" entry of the "rgcodeunitmanage" config. The field is
	 * static, so every instance shares the value last loaded.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;
	private FTree tree;
	//列表
	public FListPanel fTable;
	//列表所在panel
	private FPanel panelTable;
	/**
	 * Assigned in intiTree; if the bean lookup fails it stays null, and later queries or saves
	 * throw.
	 */
	public IBS_RgcodeUnitManage RgcodeUnitManageBean;
	//分页时用
	public int pageIndex = 1;
	public FPageRoller pageRoller;
	/**
	 * Never changed in the shown code, so jump always passes 0 rows per page to setTableData.
	 */
	public int pageRows = 0;

	private DefaultValue defaultValue ;
	private List ListDelRow;
	private  String chr_id;

	/**
	 * 初始化界面
	 */
	public void  initize() {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/rgcodeunitmanage/xml/RgcodeUnitManage_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			UNTAX_BILLPLANL_TABLE_ID=ConfigUtil.getStrViewObject("rgcodeunitmanage", "table_id");
			createToolBar();
			// The tree has to be fetched before intiTree runs, because intiTree calls
			// tree.setData.
			tree = ((FTree) panel.getSubControl("tree"));
			//初始化Tree
			this.intiTree();
			ListDelRow = new ArrayList();
			// Each sub-step has its own try, so a missing control or table definition leaves that
			// field null while the rest of the setup still runs.
			try{
				panelTable = ((FPanel) panel.getSubControl("lTable"));
			}catch (RuntimeException e) {
				panelTable = null;
				System.out.println("1:"+e.toString());
			}
			//初始化fTable
			try{
				fTable = new FListPanel();
				fTable.create(UNTAX_BILLPLANL_TABLE_ID);;
			}catch (RuntimeException e) {
				fTable = null;
				System.out.println("2:"+e.toString());
			}
			try{
				panelTable.add(fTable);
			}catch (RuntimeException e) {
				System.out.println("3:"+e.toString());
			}
			this.add(panel);
			//顶部工具条
			createToolBar();
			// Buttons are collected after the panel is added. RefAdapter routes each button's
			// action to click.
			List list=UITools.getControlByType(this, "button");
			for (int i = 0; list!= null && i < list.size(); i++)
			{
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			//表格单元格监听
			fTable.addMouseListener(new RefMouseAdapter(this));

			// 设置最大化显示
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : "+err.toString());
		}

	}
	/**
	 * 跳转动作(供FPageRoll调用)
	 * @return
	 */
	public int jump(int index,int rows){
		int ret = 0;
		try{
			// Only the page number is kept from the caller; the row count passed on is the
			// pageRows field.
			pageIndex = index;
			//数据获取
			ret = this.setTableData(pageIndex,pageRows);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	/*
	 * 分页取数（暂无实现，始终返回0）
	 * @param pageIndex 页码
	 * @param pageRows 每页行数
	 * */
	public int setTableData(int pageIndex, int pageRows){
		return 0;
	}
	/**
	 * 初始化Tree（Bean初始化、显示区划表数据）
	 */
	public void intiTree(){
		try {
			BeanFactory factoryBean = BeanFactoryUtil.getBeanFactory( "com/milatec/untax/basedata/rgcodeunitmanage/conf/RgcodeUnitManage_Conf.xml");
			RgcodeUnitManageBean = (IBS_RgcodeUnitManage)factoryBean.getBean( "UnTax.RgcodeUnitManage_Service");
			//查询处数据
			List lstData = RgcodeUnitManageBean.qryRgcodedata();
			//设置数据
			tree.setData(lstData,"区划信息");
			tree.addMouseListener(new RefMouseAdapter(this));
		} catch (BeansException e) {
			System.out.println("err : "+e.toString());
		} catch (Exception e) {
			System.out.println("err : "+e.toString());
		}finally
		{
			// Runs on success and on failure, so the main frame never keeps a busy cursor.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	/**
	 * 鼠标单击事件(供RefMouseAdapter调用或者直接)
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		//单击事件
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				// Reads the source control's id reflectively. A source without getId logs the
				// error and ignores the click.
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return ;
			}

		}
		if(id.equalsIgnoreCase("tree")){
			doTreeSelect(e);
		}
	}
	/**
	 * 树形图鼠标监听事件
	 * @param MouseEvent e
	 */
	private void doTreeSelect(MouseEvent e){
		// Only single clicks load data, so a double-click does not send a second query.
		if (e.getClickCount() == 1) {
			this.setDataDisplayTable(tree.getSelectedData());
		}
	}
	/**
	 * 按选中的区划查询数据并显示到列表
	 */
	@SuppressWarnings("unchecked")
	private void setDataDisplayTable(XMLData selectData) {
	     //判断选中树节点是否为空
		if(null != selectData){
			try {
				// The list is queried by the node's chr_code, while save in click uses its chr_id.
				String id = selectData.get("chr_code").toString();
				List lstData = RgcodeUnitManageBean.qryRgcodeToUnitManage(id);
				//用查询处的数据展示table
				if(null != lstData)
				{
					fTable.setData(lstData);
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取列表数据
	 */
	protected List getUnitTableData()
	{
		return fTable.getData();
	}
	protected void setUnitsTableData(List Units)
	{
		fTable.setData(Units);
	}
	public void click(ActionEvent e) throws Exception {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Every button needs a selected region node; otherwise a message is shown and nothing else
		// happens.
		if (tree.getSelectionCount() > 0 && tree.getSelectedData() != null) {
			String rg_code = tree.getSelectedData().get("chr_id").toString();
			if (id.equalsIgnoreCase("add_row")) {
				// 增行按钮
				new UI_UnitTreeDialog(Global.mainFrame,this);
			} else if (id.equalsIgnoreCase("del_row")) {
				// 删除按钮
				if (fTable.getSelectedData()!= null && fTable.getSelectedData().size() > 0)
				{
					// The rows leave only the list. They reach the service on the next save, since
					// SaveData gets the whole list.
					fTable.deleteSelectedRows();
				}
				else
				{
					new MessageBox("请选择要删除的记录！",2,1).show();
				}
			}
			else if (id.equalsIgnoreCase("btn_save"))
			{
				XMLData xmlData = new XMLData();
				xmlData.put("rg_code",rg_code);
				// If the service returns false, no message is shown and the list is not reloaded.
				// Exceptions from SaveData propagate out of click.
				if(RgcodeUnitManageBean.SaveData(xmlData,fTable.getData()))
				{
					// Re-queries the region so the list shows the rows as stored.
					this.setDataDisplayTable(tree.getSelectedData());
					new MessageBox("恭喜您，数据保存成功！",2,1).show();
				}
			}
		} else {
			new MessageBox("请选择区划后再进行操作！",2,1).show();
		}

	}
}
