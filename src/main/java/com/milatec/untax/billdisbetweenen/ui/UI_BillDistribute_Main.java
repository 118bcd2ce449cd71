/*
 * Builds a full-screen master–detail panel from an XML layout, with services from Spring
 * configuration files and list ids from the "billdistribute_en" config entry. setTableData fills
 * the paged master list through billInStoreBean, filtered by the query panel's dates and unit, the
 * current status and mainsql. It is reached from jump (the page roller) and from valueChanged when
 * the status combo changes, which first resets to page 1. A single click on a master row loads its
 * detail rows through BillDistributeBean. initize must run first, because every other method uses
 * the tables, beans and status arrays it sets up.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillDistributeToEn;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStoreApply;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.BillCalcAreaView;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillDistribute_Main extends FModulePanel implements Rollable {

	/**
	 * These ids are static, so each initize call overwrites them for every instance with the
	 * config values, before the panels are created from them.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID = "400005002018";
	private static String UNTAX_BILLPLANL_SEACH_ID = "";
	private static String UNTAX_BILLPLANLIST_TABLE_ID = "";

	public FQueryPanel qTable; // 查询条件面板
	public FListPanel lTable; // 列表面板
	public FListPanel mxTable; // 发放明细面板
	private String en_id;// 领票单位服务条件
	private String ien_id;// 虚拟企业
 	public IBS_BillInStoreApply billInStoreBean;
	/**
	 * checkData splices this value into its price query as a column of untax_billname joined to
	 * untax_billprice.chr_id; while it is null, that query is passed on as null.
	 */
	private String price_id;//发放控制所用到的字段
 	public IBS_BillDistributeToEn BillDistributeBean;
	/**
	 * The page position is kept here so that a status change or a roller jump reloads with the
	 * same page size.
	 */
	public int pageIndex = 1;
	public FPageRoller pageRoller;
	public int pageRows = 0;
	public String date1 = "";
	public String date2 = "";
	public String en = ""; // 单位
	public String audit = ""; // 审核标志

	private FLabel task; // 任务
	/**
	 * status_name has one entry fewer than all_status: status_name[k] labels all_status[k+1], and
	 * all_status[0] is only the initial status.
	 */
	private String status_name[]; // 各状态显示名称
	public String all_status[]; // 模块全部状态
	public String status; // 模块当前状态
	public String moduleID; // 模块id
	
	/**
	 * Extra condition passed to the list query; initize sets it to a condition that is always
	 * true.
	 */
	private String mainsql;

	// 初始化，画出界面及相应的按钮
	public void initize() {
		// Any failure in the build is printed and shown in a message box, and the panel is left
		// partly built.
		try {

			// 创建界面并设定事件
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billdisbetweenen/xml/BillDistribute_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillDistribute_Conf.xml");
			// BillDistributeBean serves the detail rows and task counts, and billInStoreBean
			// serves the master list.
			this.BillDistributeBean = (IBS_BillDistributeToEn) factoryBean
					.getBean("UnTax.BillDistributeToEn_Service");
			BeanFactory factoryBeans = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillInDepotApply_Conf.xml");
			this.billInStoreBean = (IBS_BillInStoreApply) factoryBeans
					.getBean("UnTax.BillDisEn_Service");
 			
			// The view ids must be read before the query panel and both lists are created with
			// them.
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"billdistribute_en", "table_id");
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"billdistribute_en", "search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject(
					"billdistribute_en", "tabledetail_id");

			mainsql = "and 1=1";

			qTable = new FQueryPanel();
			this.qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(this.qTable);

			// With statuses A, B, C, all_status becomes [A, B, C] and status_name holds the
			// display titles of B and C, each followed by ": ". With a single status, status_name
			// is empty.
			List statusModule = findModuleStatus();
			if ((statusModule == null) || (statusModule.size() == 0)) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();
				if (i > 0) {
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
							"display_title").toString()
							+ ": ";
				}
			}
			status = all_status[0];

			FComboBox fc_status = (FComboBox) qTable
					.getSubControl("pjly_zt");
			this.setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this));
			fc_status.setValue(status);

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);

			// Buttons and the master list get RefMouseAdapter instances bound to this panel.
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; (list1 != null) && (i < list1.size()); ++i) {
				((FButton) list1.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}

			task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));

			// pageRows starts from the roller's own setting, and setRollable hands this panel to
			// the roller as its Rollable.
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			// 列表及明细表的事件处理
			lTable.addMouseListener(new RefMouseAdapter(this));

			moduleID = getModuleID();

			// 将各功能块添加入模块集合
			add(panel);

			// 创建工具条
			createToolBar();

			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);

		} catch (Exception err) {
			err.printStackTrace();
			new MessageBox("初始化失败：" + err.getMessage(), 2, 1).show();
		}
	}

  

	// 滚动到第几页
	public int jump(int pageIndex, int pageRows) {
		// Stores the requested page, then reloads. It returns the total row count, or 0 if the
		// load throws.
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			ret = setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 设置列表内容
	public int setTableData(int pageIndex, int pageRows) {
	 	int retCount = 0;
		// The list is cleared before the query, so a failed query leaves it empty.
		lTable.removeData();
 		try {
 
			// An unset date or unit goes to the query as "".
			String time_bgn=((FTimeChooser)this.qTable.getSubControl("pjly_rq1")).getValue()==null?"":((FTimeChooser)this.qTable.getSubControl("pjly_rq1")).getValue().toString();  
			String time_end=((FTimeChooser)this.qTable.getSubControl("pjly_rq2")).getValue()==null?"":((FTimeChooser)this.qTable.getSubControl("pjly_rq2")).getValue().toString(); 
			String en = ((FTreeAssistInput)this.qTable.getSubControl("en_id")).getValue()==null?"":((FTreeAssistInput)this.qTable.getSubControl("en_id")).getValue().toString(); 
 			  
			// The service result holds the total row count at index 0 and the rows of this page at
			// index 1.
			List temList = billInStoreBean.findDataByName( pageIndex, pageRows,
					time_bgn, time_end, en, audit, getModuleID(), status,
					all_status,mainsql);
	 		List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// An empty page forces the count to 0, so the roller shows no rows.
			if ((result == null) || (result.size() < 1)) {
				lTable.removeData();
				retCount = 0;
			}
			// The detail is cleared because no master row is selected after a reload.
			mxTable.removeData();
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
			// Task counts are refreshed only when Util.getTaskParm() returns "1".
			if (Util.getTaskParm().equals("1")) {
				this.setTask();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return retCount;
 	}

	public int setTableData_bak(int pageIndex, int pageRows) {
		int retCount = 0;
		String sTable = null;
		// The area source comes from findAreaDisEn for en_id and the current user. store_num is
		// derived as end − start + 1; for example 00000101 to 00000200 gives 100.
		sTable = BillCalcAreaView.findAreaDisEn(en_id, Global
					.getUserId(), "2");
		String sqlWhere_ = "select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ,"	+						"\t( end_bill_no-bgn_bill_no+1) as  store_num, "
					+ "\t(select bill_length from untax_billname "
					+ "\twhere chr_id = billType_id) as bill_length ,"
					+ "\trg_code ,en_id ,canusedate ,"
					+ "(select  chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname "
					+ "\tfrom ("+sTable+")r "
					+ "\twhere  1=1 "
					;  
	  
	 	lTable.removeData();
		try {
			// When ien_id is set, only bill types linked to that unit through untax_unit_item and
			// untax_unititem_billform are listed.
			if(!(ien_id==null||ien_id.equals("")) ){
				sqlWhere_+=" and billtype_id in (select b.billtype_id from untax_unit_item a,untax_unititem_billform b  where a.chr_id=b.main_id and a.ien_id='"+ien_id+"') ";
			}
  
			List temList = billInStoreBean.findCheckData(pageIndex, pageRows,
					sqlWhere_);
	 
			List result = (List) temList.get(1);
			 
			retCount = Integer.parseInt(temList.get(0).toString());
			  
			if ((result == null) || (result.size() < 1)) {
				lTable.removeData();
				retCount = 0;
			}
			
    	    // Util.setBillLength and checkData are called while the rows carry the key
    	    // billtype_id, and the rows are given to the list through the call that maps the key
    	    // back to untax_billname_id.
    	    Util.XMLDataKeyToOtherKey(result, "untax_billname_id","billtype_id");
    	    Util.setBillLength(result);
    	    this.checkData(result);
			lTable.setData(Util.XMLDataKeyToOtherKey(result, "billtype_id","untax_billname_id"));
			pageRoller.setTotalRows(retCount);

		} catch (Exception err) {
			err.printStackTrace();
		}
		return retCount;
	}

	// 设置列表内容
	public int setTableDataOld(int pageIndex, int pageRows) {
		int retCount = 0;

		lTable.removeData();
		try {
			String time_bgn=((FTimeChooser)this.qTable.getSubControl("pjly_rq1")).getValue()==null?"":((FTimeChooser)this.qTable.getSubControl("pjly_rq1")).getValue().toString();  
			String time_end=((FTimeChooser)this.qTable.getSubControl("pjly_rq2")).getValue()==null?"":((FTimeChooser)this.qTable.getSubControl("pjly_rq2")).getValue().toString(); 

 			List temList = BillDistributeBean.findDataByName(pageIndex,
					pageRows, time_bgn, time_end, en, audit, getModuleID(),
					status, all_status);
	 
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			if ((result == null) || (result.size() < 1)) {
				lTable.removeData();
				retCount = 0;
			}
			mxTable.removeData();
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
			if (Util.getTaskParm().equals("1")) {
				this.setTask();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return retCount;
	}

	// 处理鼠标单击事件
	public void mouseClicked(MouseEvent e) {
		try {
			// Only single clicks load detail. The detail is looked up by the current master row's
			// chr_id, and failures are logged.
			if (e.getClickCount() == 1) {
				int row = lTable.getCurrentRowIndex();
				if (row >= 0) {
					XMLData billData = (XMLData) lTable.getDataByIndex(row);
					mxTable.setData(BillDistributeBean.findDataListByName(
								billData.get("chr_id").toString(),""));
				}
			}

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());

		}

	}

	// 处理状态值变化事件
	public void valueChanged(ValueChangeEvent e) {
		String id = "";

		try {
			// The source control's id is read through reflection, and a source without getId is
			// logged and ignored.
			Method m = e.getSource().getClass().getMethod(
					"getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Only the status combo reacts: its value becomes the status, and the list reloads from
		// page 1 with the current page size.
		if (id.equalsIgnoreCase("pjly_zt")) {
			status = (String) ((FComboBox) this.qTable.getSubControl("pjly_zt"))
					.getValue();
			pageIndex = 1;
			this.setTableData(pageIndex, pageRows);
		}
	}

	/**
	 * 设置任务
	 */
	public void setTask() {

		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = BillDistributeBean.getTask(getModuleID());
			// Counts are looked up by status code, one position ahead of the title. Example:
			// titles "X: " and "Y: " with counts {all_status[1]: 3} give "X: 3条    Y: 0条    ".
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null) {
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				} else {
					sb.append("0条    ");
				}
			}
			task.setTitle(sb.toString());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * For each row, the price, measure and muls of its bill type are looked up, and quantity, book
	 * count and money are derived. Rows with no lookup match are left unchanged.
	 */
	public void checkData(List list){
  	  try{
    	  if(list!=null&&list.size()>0){
  		    for(int i=0;i<list.size();i++){
  		    	XMLData tempData = (XMLData) list.get(i);
  		    	String billType = Util.UIValueToDBValue(tempData.get("billtype_id"),"");
  		    	String whereSql = "";
  		    	 
  		    		if(price_id!=null){
  		    		   whereSql = "select untax_billprice.chr_id as price_id " +
						",untax_billprice.price,untax_billprice.muls,untax_billprice.measure,untax_billname.packnum from untax_billname ,untax_billprice " +
						"where untax_billname."+price_id+" = untax_billprice.chr_id(+) and untax_billname.chr_id = '"+billType+"'";
  		    		} else {
  		    			whereSql = null;
  		    		}
  		    		// The service bean is fetched again for each row.
  		    		BeanFactory factory = 
  		    		 BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
  		    		 IBS_BillPubManage billPM = (IBS_BillPubManage)factory.getBean("UnTax.BillPubManage_Service");
           			 List findList = billPM.getListByWhereSql(whereSql);
           			 if(findList!=null&&findList.size()>0){
	           			 try {
	           				XMLData findData = (XMLData)findList.get(0);
		           			 if(findData!=null){
		           				 // A missing packnum counts as 1, a missing price as 0 and a
		           				 // missing muls as 0.
		           				 int packnum = Util.ObjToInt(findData.get("packnum"), 1);
		           				 double price = Util.ObjToFloat(findData.get("price"), 0.0);
		           				 int muls = Util.ObjToInt(findData.get("muls"), 0);
		           				 String measure = Util.UIValueToDBValue(findData.get("measure"),"");
		           				 // Example: 00000101 to 00000350 with packnum 100 and price 5
		           				 // gives store_num 250, booknum 2 (the remainder is dropped) and
		           				 // money 10 / Util.getPriceBook().
		           				 long store_num = new BigInteger(Util.UIValueToDBValue(tempData.get("end_bill_no"),"0")).subtract(new BigInteger(Util.UIValueToDBValue(tempData.get("bgn_bill_no"),"0"))).longValue()+1;
		           				 long booknum = store_num / packnum;
		           				 double money = (price * booknum) / Util.getPriceBook();
		           				 tempData.put("untax_billprice_id", Util.UIValueToDBValue(findData.get("price_id"),""));
		           				 tempData.put("price", String.valueOf(price));
		           				 tempData.put("measure", measure);
		           				 tempData.put("store_num", String.valueOf(store_num));
		           				 tempData.put("booknum", String.valueOf(booknum));
		           				 tempData.put("money", String.valueOf(money));
		           				 tempData.put("muls", String.valueOf(muls));
		           			 }else{
		           				// This branch runs only when the first result entry is null, and
		           				// it then sets only the quantity.
		           				long store_num = Util.ObjToLong(tempData.get("end_bill_no"),0L)-Util.ObjToLong(tempData.get("bgn_bill_no"),0L)+1;
		           				tempData.put("store_num", String.valueOf(store_num));
		           			 }
	           			 } catch (RuntimeException e) {
	           				 e.printStackTrace();
	           			 }
           			 }
  		    }
    	  }
  	  }catch(Exception err){
  	  	err.printStackTrace();
  	  }
  	
  }



}
