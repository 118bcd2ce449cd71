/*
 * Shows income units in a tree beside a paged list, with the layout built from an XML control
 * description and data fetched from a service bean. A single click on a node stores it in
 * CurrentDate and rebuilds the shared condition string before asking the page roller for the first
 * page. refreshDb then sends the page index, the page size and either the name filter or condition
 * to the service, and fills the table and the row total from the reply. Double clicks open the
 * edit dialog, in add mode from the tree and in modify mode from the list. initize must run first,
 * because every other method uses the controls it creates and the bean that intiTree loads.
 */
package com.milatec.untax.basedata.incomeunitmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.incomeunitmanage.ibs.IBS_IncomeUnitManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_IncomeUnitManage_Main extends FModulePanel implements
		Rollable {
	private static final long serialVersionUID = 1L;

	/**
	 * Read from configuration at the start of initize and static, so every instance shares the
	 * last values read.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;
	private static String UNTAX_UNITEMANAGE_SEARCH;


	public FTree tree;
	public FListPanel fTable;
	private FPanel panelTable;

	public IBS_IncomeUnitManage beanIncomeUnitManage;

	public int pageIndex = 1;

	public FPageRoller pageRoller;

	/**
	 * Page size, copied once from pageRoller in initize.
	 */
	public int pageRows = 0;
	
	private FQueryPanel qTable;

	public FTextField ftxtchr_name;


	/**
	 * Node picked by the last single click, null until then; getBranchNO uses it to choose which
	 * tree row to expand.
	 */
	public XMLData CurrentDate = null;
	
	/**
	 * Query fragment passed to the service when the name field is empty; setDataDisplayTable
	 * replaces it on every selection.
	 */
	public String condition = "  order by chr_code";//查询语句

	private FPanel panel;

	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/incomeunitmanage/xml/IncomeUnitManage_Main.xml");
			panel = (FPanel) factory.createControlById("panel_main");

			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("incomeunitmanage", "table_id");
			UNTAX_UNITEMANAGE_SEARCH = ConfigUtil.getStrViewObject("incomeunitmanage", "search_id");
			
			qTable =new FQueryPanel();

			// Needs the search id read just above, so the configuration reads must come first.
			qTable.create(UNTAX_UNITEMANAGE_SEARCH);

			FPanel panelOutTable = (FPanel) panel
					.getSubControl("qTable");
			pageRoller = (FPageRoller) panel.getSubControl("pageroller");
			pageRoller.addRollable(this);
			pageRows = pageRoller.getPageRows();

			panelOutTable.add(qTable);

			ftxtchr_name = (FTextField) panel.getSubControl("chr_name");

			createToolBar();
			tree = (FTree) panel
					.getSubControl("tree");
			tree.setId("unittree");

			// If lTable is missing, panelTable stays null and the add below fails inside its own
			// catch, which prints the "3:" message.
			try {
				panelTable = (FPanel) panel.getSubControl("lTable");
			} catch (RuntimeException e) {
				panelTable = null;
				System.out.println("1:" + e.toString());
			}
			try {
			fTable = new FListPanel();

            fTable.create(UNTAX_BILLPLANL_TABLE_ID);

			// A double click on a list row opens the edit dialog in "mod" mode and passes fTable
			// to it.
			fTable.addMouseListener( new MouseListener(){
				public void mouseClicked(MouseEvent e) {
			     if(e.getClickCount()==2){
                     new UI_IncomeUnitManage_Edit(UI_IncomeUnitManage_Main.this,
                          "com/milatec/untax/basedata/incomeunitmanage/xml/IncomeUnitManage_Edit.xml",
                          "mod",
                          fTable,
                          false);
  				  }
			    }
				public void mouseEntered(MouseEvent e) {	}
				public void mouseExited(MouseEvent e) {	}
				public void mousePressed(MouseEvent e) {}
				public void mouseReleased(MouseEvent e) {	}
	
			});

			} catch (RuntimeException e) {
				System.out.println("2:"+e.toString());
			}
			try {
			panelTable.add(fTable);
			} catch (RuntimeException e) {
				System.out.println("3:"+e.toString());
			}
            
           
			// Must come after fTable and pageRoller are set up, because it clears the table and
			// resets paging through setDataDisplayTable(null).
			intiTree();
			
			tree.addMouseListener(new MouseListener(){
		    	 public void mouseClicked(MouseEvent e) {
		    		 System.out.println("clickCount : "+e.getClickCount());
		    		 //双击增加
		   			 if (tree.getSelectedData() != null && e.getClickCount()==2 ) {
						new UI_IncomeUnitManage_Edit(UI_IncomeUnitManage_Main.this,
								 "com/milatec/untax/basedata/incomeunitmanage/xml/IncomeUnitManage_Edit.xml",
								 "add");
			         }else{
			        	 doTreeSelect(e);
			         }
		          }
					public void mouseEntered(MouseEvent e) {	}
					public void mouseExited(MouseEvent e) {	}
					public void mousePressed(MouseEvent e) {}
					public void mouseReleased(MouseEvent e) {	}
					
		    });			
            //按钮增加
			this.add(panel);
			this.createToolBar();
			
			// Every button found under this panel gets a RefAdapter bound to this panel as its
			// action listener.
			List list = UITools.getControlByType(this, "button");
			for (int i=0;list != null && i < list.size();i++) 
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));				
			//设置窗体自适应大小
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);		
		} catch (Exception err) {
			System.out.println("err : "+err.toString());
		}
	}

	/**
	 * Rollable callback: records the requested page and reloads it, returning 0 if the reload
	 * throws.
	 */
	public int jump(int pageIndex, int pagecount) {
		int ret = 0;
		try{
			this.pageIndex= pageIndex;
			ret = this.refreshDb(pageIndex,pagecount);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Always returns 0; the real loading happens in refreshDb.
	 */
	public int setTableData(int pageIndex, int pageRows) {
		return 0;
	}

	/**
	 * Loads the service bean into the field that getBranchNO relies on, replaces the tree data
	 * under the root label, and resets the table to the unfiltered query. The finally block
	 * restores the default cursor even when loading fails.
	 */
	public void intiTree() {
		try {
			BeanFactory factoryBean = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/incomeunitmanage/conf/IncomeUnitManage_Conf.xml");	
			beanIncomeUnitManage = (IBS_IncomeUnitManage)factoryBean.getBean("UnTax.IncomeUnitManage_Service");
			
			List lstData = beanIncomeUnitManage.qryUnitTreedata();
			// 清空原有数据
			tree.removeData();
			tree.setData(lstData, "执收单位");		
			setDataDisplayTable(null);
			// 展开当前节点
			tree.expandRow(this.getBranchNO());
		}catch (BeansException e) {
			System.out.println("err : "+e.toString());
			return;
		}catch (Exception e) {
			System.out.println("err : "+e.toString());
			return;
		}
		finally {
			// 改变鼠标样式
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * On a left click, calls getId on the event source by reflection; if that fails, it logs the
	 * message and returns.
	 */
	public void mouseClicked(MouseEvent e)  {
	 	String id = "";
		// 单击左键
		if(e.getButton()==MouseEvent.BUTTON1){
			try{
		   		// 获得控件id
		   		Method m = e.getSource().getClass().getMethod("getId",null);
		   		id = (String)m.invoke(e.getSource(),null);
			}catch(Exception e1){
				LogClient.error(e1.getMessage());
				return ;
			}	  	
		}
	}
	
	/**
	 * 
	 * <p>描述:树节点选择
	 * <p>方法名称:doTreeSelect
	 * <p>参数名称: 
	 */
	private void doTreeSelect(MouseEvent e ){	
		if(e.getClickCount()==1){
			//设置全局变量
			CurrentDate =  tree.getSelectedData(); 
			setDataDisplayTable(tree.getSelectedData());	
		}
	}
	
	/**
	 * 
	 * <p>描述:定义当前选中节点的INT型值
	 * <p>方法名称:getBranchNO
	 * <p>参数名称: 
	 */
	private int getBranchNO(){
		// Returns 1 when nothing is selected; otherwise the service row number for the node's
		// chr_code, so "5" gives 5. A parse or service failure leaves it at 0.
		int Branch_NO = 0;
		
		String chr_code = null;
		if(CurrentDate != null)
		{
			chr_code = CurrentDate.get("chr_code").toString();
			try {
				Branch_NO = Integer.parseInt(beanIncomeUnitManage.getRowNo(chr_code));
				
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return Branch_NO;
		}
		
		  return 1; 
		
	}
	
	/**
	 * 
	 * <p>描述:树节点默认选择
	 * 根据树节点构造查询语句
	 * 如果选择根，显示所有的数据
	 * 

	 * 参数名称: 
	 */
	private void setDataDisplayTable(XMLData selectData){
	
		try {
			// The table first shows the node's own row, then the condition matches rows whose
			// chr_id, parent_id or chr_id2 to chr_id5 equals the node id. For id A1 this gives "
			// and (chr_id='A1' or parent_id='A1' ...) order by chr_code".
			if( null!= selectData){			
				fTable.removeData();
				fTable.addRow(selectData);
				//得到当前选择节点的chr_id
				String chr_id = selectData.get("chr_id").toString();
				//查询语句
				condition = " and (chr_id='"+ chr_id+"' or parent_id='"+chr_id+"' " + " or chr_id2='"+ chr_id+"' or chr_id3='"+ chr_id+"' or chr_id4='"+ chr_id+"' or chr_id5='"+ chr_id+"')" + " " +
                 " order by chr_code "; 
				pageRoller.onFirst();
			}
			else {
			    // Guards against fTable being null when its creation failed in initize.
			    if(null!=fTable){
				fTable.removeData();
			    }
				//如果是根，则按照默认的方式
				condition =" order by chr_code ";
				pageRoller.onFirst();
			    }
		} catch (Exception e) {
			System.out.println("err : "+e.toString());
		}
	}
	
	/**
	 * Linear scan over the tree rows, cast to HashMap, returning true on the first equal chr_code.
	 * A row with no chr_code throws NullPointerException.
	 */
	public boolean isIncomeUnitManageCodeExist(String newchrCode){
		for(int i = 0 ;i < tree.getData().size();i++){
		  HashMap m = (HashMap)tree.getData().get(i);
 		  String chr_code = (String)m.get("chr_code");
 		  if(chr_code.equals(newchrCode)){
 		     return true;
 		  }
		}
		return false;  
	}
	
	public int refreshDb(int pageIndex, int pageRows) {
		int retCount = 0;

		// 改变鼠标样式
	    Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// 取业务类
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/incomeunitmanage/conf/IncomeUnitManage_Conf.xml");
			// Fetches its own bean instance, which hides the field of the same name.
			IBS_IncomeUnitManage beanIncomeUnitManage = (IBS_IncomeUnitManage) beanfactory
			        .getBean("UnTax.IncomeUnitManage_Service");
			// 设置参数：

			XMLData xmlCondition = new XMLData();
			xmlCondition.put("pageIndex", String.valueOf(pageIndex));
			xmlCondition.put("pageRows", String.valueOf(pageRows));
			
			// A non-empty name filter takes precedence over condition. Quotes are doubled, so
			// O'Neil becomes " and  chr_name like '%O''Neil%' order by chr_code  ".
			if(!(ftxtchr_name.getValue().equals(""))){
				// 转义单引号，防止拼接的查询语句被破坏
				String chrName = ftxtchr_name.getValue().toString().replace("'", "''");
			    xmlCondition.put("chr_name", " and  chr_name like " + "'%"+chrName+"%'" + " order by chr_code  ");
			}
			else
			xmlCondition.put("chr_name", condition);
			
			// 查询：
			List lstData =beanIncomeUnitManage.getResultSet(xmlCondition);

			// The service reply holds the total row count at index 0 and the page rows at index 1.
			List result = (List) lstData.get(1);
			retCount = Integer.parseInt(lstData.get(0).toString());
			// An empty or missing page clears the table and forces the total to 0, so the roller
			// shows no pages.
			if (result == null || result.size() < 1) {
				fTable.removeData();
				
				retCount =0;
			}

			fTable.setData(result);

			pageRoller.setTotalRows(retCount); // 刷新页数、总页数的显示,以及数据显示
			
		} catch (Exception e) {
			System.out.println("err : "+e.toString());
			// On failure, returns whatever count was parsed before the error, or 0 if none was.
			return retCount;
		} finally {
			// 改变鼠标样式
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return retCount;
	}

}
