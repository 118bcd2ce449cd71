/*
 * Runs a collection-in list window. initize builds the layout from XML, gets the collect service,
 * fills the query panel, status box, pager and three list panels, then calls refreshDb. refreshDb
 * sends the query, paging and status conditions to the service, fills the main list and clears
 * both detail lists. Clicks on the main list load its body and bill-allotment details or open
 * UI_CollectIn_Edit in browse mode. Print checks and prints the first checked row. initize must
 * run first, because refreshDb, jump and Print rely on the controls and the service it sets up.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collectdeal.ibs.IBS_CollectIn;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Rollable so the pager set up in initize can call jump when the user changes page.
 */
public class UI_CollectIn_Main extends UI_CollectionFrame implements Rollable
{
	private static final long serialVersionUID = -2319706623606307719L;
	
	/**
	 * Taken from the receiveType parameter and sent as receivetype in every refreshDb query. Only
	 * "1", "2" and "3" get a ReceiveTypeName; any other value shows a warning but is still kept
	 * and sent.
	 */
	public String ReceiveType;
	//当前功能点名称
	public String ReceiveTypeName;	

	private FQueryPanel qTable;	//查询面板		

	public FListPanel lTable;   //单据主表明细表
	private FListPanel dTable;	//单据表体明细表
	private FListPanel bTable;	//单据票据明细表
	private FTimeChooser time_BgnDate;//缴库开始时间
	private FTimeChooser time_EndDate;//缴库结束时间

	private FTextField   txt_BgnBillNo; //票据开始号码
	private FTextField   txt_EndBillNo; //票据结束号码

	private IBS_CollectIn beanCollectIn;
	
	public FComboBox     cbxStatus;
	


	/**
	 * Starts at 1 and refreshDb adds one on each call, so jump reloads only after refreshDb has
	 * run at least once.
	 */
	public int  iTimes = 1;
	public int	iPageIndex;
	public FPageRoller fprRoller;
	/**
	 * Holds 2 only until initize copies the pager's configured page size into it.
	 */
	public int iPageRows = 2;
	private FLabel lblTask;
	
	//edit界面的xml配置文件
	private String XMLEditPath="com/milatec/untax/collectdeal/xml/CollectIn_Edit.xml";
	
	/**
	 * Stays empty unless a non-empty flowstatus parameter is given; refreshDb always sends it with
	 * the query.
	 */
	private String flowstatus="";
	/**
	 * Defaults to "1"; initize replaces it only with a non-empty supplyflag parameter.
	 */
	public String supplyflag = "1";

	

	/**
	 * Any exception stops the remaining setup steps. It is printed and then shown in a message
	 * box, so the window may never be added or made visible.
	 */
	public void initize() {

		try{
			if (getParameter("flowstatus")!=null&&!getParameter("flowstatus").equals("")){
				flowstatus = getParameter("flowstatus").toString();
			}
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/collectdeal/xml/CollectIn_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			//使用session 进行服务
			if (Global.loginmode == 0){
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectIn_conf.xml");
				beanCollectIn = (IBS_CollectIn) beanfactory.getBean("UnTax.CollectDeal_Service");
			}else{
				beanCollectIn = (IBS_CollectIn) SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
			}
			
			if (getParameter("supplyflag")!=null&&!getParameter("supplyflag").equals("")){
				supplyflag = getParameter("supplyflag").toString();
			}
			//查看当前模块用的是哪个功能点
			if(getParameter("receiveType")!=null){
				ReceiveType=getParameter("receiveType").toString();
				if(ReceiveType.equals("2")||ReceiveType.equals("3")){
					ReceiveTypeName=(ReceiveType.equals("2")?"集中汇缴":"汇缴明细");
				} else if (ReceiveType.equals("1")){
					ReceiveTypeName="集中汇缴转直接解缴";
				} else {
					new MessageBox("没有正确配置功能参数[receiveType]！",3,1).show();
				}				
			}
			// The pager must exist before refreshDb, which calls setTotalRows on it.
			fprRoller = (FPageRoller)panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);
			lblTask=(FLabel)panel.getSubControl("task");
			lblTask.setForeground(new Color(255,100,1));
			//查询区面板
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("collectdeal","main_search"));
			FPanel panelOutTable =(FPanel)panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			
			cbxStatus = (FComboBox)panel.getSubControl("flowstatus");
			setStatusCbx(cbxStatus);
			cbxStatus.addValueChangeListener(new RefValueChange(this));

			//缴款书主表
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("collectdeal","main_top"));
			// These ids are the values that mouseClicked reads back through getId to tell which
			// list was clicked.
			lTable.setId("mainTable");
			panelOutTable =(FPanel)panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			//单据表体明细
			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("collectdeal","main_bottom"));
			dTable.setId("listTable");
			panelOutTable =(FPanel)panel.getSubControl("dTable");
			panelOutTable.add(dTable);

			//单据票据明细
			bTable = new FListPanel();
			bTable.create(ConfigUtil.getStrViewObject("collectdeal","main_billtable"));
			bTable.setId("billlistTable");
			panelOutTable =(FPanel)panel.getSubControl("bTable");
			panelOutTable.add(bTable);

			Control ctl1 = qTable.getSubControl("bgndate");
			Control ctl2 = qTable.getSubControl("enddate");
			// The exact class name is compared, case-insensitively. If either control is missing
			// or of another class, both date fields stay null and refreshDb sends no date range.
			if ((ctl1 != null && ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser"))
					&& (ctl2 != null) && ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")){
				time_BgnDate = (FTimeChooser)ctl1;
				time_EndDate = (FTimeChooser)ctl2;
				//用当前日期
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}
			
			//票据起止号
			ctl1 = qTable.getSubControl("bgnbillno");
			ctl2 = qTable.getSubControl("endbillno");
			if ((ctl1 != null && ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField"))
					&& (ctl2 != null) && ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField")){
				txt_BgnBillNo = (FTextField)ctl1;
				txt_EndBillNo = (FTextField)ctl2;
			}

			// Runs before the mouse listeners are added, so the first load cannot trigger
			// showDetail.
			refreshDb();
			//添加鼠标事件监听器
			lTable.addMouseListener(new RefMouseAdapter(this));
			dTable.addMouseListener(new RefMouseAdapter(this));
			bTable.addMouseListener(new RefMouseAdapter(this));
			
			
			this.add(panel);
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
		}catch (Exception err){
			System.out.println("err : "+err.toString());
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	/**
	 * 按查询条件刷新主表，返回总记录数
	 */
	public int refreshDb(){
		iTimes++;
		XMLData xmlQuery = (XMLData)qTable.getData();
		XMLData xmlWhere = new XMLData();
		// The query values are copied into a new XMLData, so the paging, module and status keys
		// are added only to the conditions sent to the service.
		xmlWhere.putAll(xmlQuery);
		xmlWhere.put("pageIndex",String.valueOf(iPageIndex));
		xmlWhere.put("pageRows",String.valueOf(iPageRows));
		xmlWhere.put("ModuleID",this.getModuleID());
		xmlWhere.put("Status",cbxStatus.getValue());

		int iCount=0;

		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			if (time_BgnDate != null && time_EndDate != null){
				xmlWhere.put("bgndate",time_BgnDate.getValue().toString());
				xmlWhere.put("enddate",time_EndDate.getValue().toString());
			}

			if(txt_BgnBillNo != null && txt_EndBillNo != null){
				String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				String end_sno = txt_EndBillNo.getValue().toString().trim();
				// Two blank numbers send no range. If only one is filled, both are still sent and
				// the blank one goes as an empty string.
				if (bgn_sno.equals("") && end_sno.equals("")){
					//空
				}else{
					xmlWhere.put("bgnbillno",bgn_sno);
					xmlWhere.put("endbillno",end_sno);
				}
			}
			xmlWhere.put("receivetype",ReceiveType);
			xmlWhere.put("flowstatus",flowstatus);
			List lstData = beanCollectIn.getCollectionList(xmlWhere);
			if (lstData == null || lstData.size()<1){
				lTable.removeData();
				iCount = 0;
			}else{
				XMLData xmlTmp = (XMLData)lstData.get(0);
				// The total row count comes from countnum on the first returned row. For example,
				// a countnum of "45" tells the pager there are 45 rows. A non-numeric value
				// throws, and the generic handler shows the error.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			}
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);
			//清空明细表
			dTable.deleteAllRows();
			bTable.deleteAllRows();
		}catch(org.springframework.beans.BeansException e){
			System.out.println("err : "+e.toString());
			return iCount;
		}catch (Exception err){
			System.out.println("err : "+err.toString());
			new MessageBox(err.getMessage(),1,1).show();
			return iCount;
		}finally{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}

	/**
	 * Every value-change event reloads the list from page state and query conditions as they
	 * stand.
	 */
	public void valueChanged(ValueChangeEvent e){
		refreshDb();
	}


	public void mouseClicked(MouseEvent e) {
		String id = "";
		try{
			// The source id is read reflectively. A source with no getId method logs the error and
			// the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String)m.invoke(e.getSource(),null);
		}	catch (Exception e1){
			LogClient.error(e1.getMessage());
			return;
		}
		if(id.equalsIgnoreCase("mainTable")) {
			// AWT delivers a click count of 1 before the count of 2 in a double click, so details
			// load before the browse editor opens.
			if(e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1){
				try{
					showDetail();
				}	catch (Exception e1){
					new MessageBox(e1.getMessage(),2,1).show();
				}
			}else if(e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
				if(lTable.getCurrentRow() != null){
					new UI_CollectIn_Edit(this,XMLEditPath,"browse");
				}
			}
		}else if(id.equalsIgnoreCase("listTable")) {
			if(e.getButton() == MouseEvent.BUTTON3
					&& e.getClickCount() == 1) {
				if(dTable.getCurrentRow() != null) {
				}
			}else if(e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
				new UI_CollectIn_Edit(this,XMLEditPath,"browse");
			}
		}else if(id.equalsIgnoreCase("billlistTable")) {
			if(e.getButton() == MouseEvent.BUTTON3
					&& e.getClickCount() == 1) {
				if(bTable.getCurrentRow() != null) {
				}
			}else if(e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
				new UI_CollectIn_Edit(this,XMLEditPath,"browse");
			}
		}else if(id.equalsIgnoreCase("btn_search")){
			refreshDb();
		}
	}

	/**
	 * The selected main row's chr_id drives two service calls, one for the body rows and one for
	 * the bill-allotment rows. With no current row, both lists are left as they were.
	 */
	private void showDetail(){
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			//显示单据表体明细
			if(lTable.getCurrentRow() != null) {
				String main_id = lTable.getCurrentRow().get("chr_id").toString();
				List lstData = beanCollectIn.getCollectDetailList(main_id);
				dTable.setData(lstData);
				//显示单据票据分配明细
				List lstBillData = beanCollectIn.getCollectBillAllotListforShow(main_id);
				bTable.setData(lstBillData);
			}
		}catch(org.springframework.beans.BeansException e){
			System.out.println("err : "+e.toString());
			return;
		}catch (Exception err){
			System.out.println("err : "+err.toString());
			new MessageBox(err.getMessage(),2,1).show();
			return ;
		}finally{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/*
	 * 送后台打印所选缴款书
	 */
	public void Print() {
		// Prints the first checked main row: propose a bill number, let the user edit it, verify
		// it, check the detail bill ranges, record the print through the service, send the report,
		// then reload. With nothing checked, get(0) throws and the catch shows the error.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			XMLData xmlRow = (XMLData)lTable.getSelectedDataByCheckBox().get(0);
			String billtype_id = xmlRow.get("billtype_id").toString();
			String main_id = xmlRow.get("chr_id").toString();
			String sIEn_id = xmlRow.get("en_id").toString();
			XMLData xmlBillType = super.getBillType_Info(billtype_id);
			int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
			int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
			String bill_no = (String)xmlRow.get("bill_no");
			//取得默认票号
			bill_no = this.getDefaultBillno(billtype_id, sIEn_id, billno_len, billno_verify_len);
			
			UI_CollectionPrint diag_Print = new UI_CollectionPrint(bill_no);
			//点击取消则退出
			if(null==diag_Print||null==diag_Print.getS_Bill_no()){
				return;
			}
			bill_no = diag_Print.getS_Bill_no();
			
			//调用父类方法校验票号
			if(!super.verifyBillNO(sIEn_id,billtype_id, bill_no, billno_len, billno_verify_len))
				return;
			//检查明细汇缴票号区间是否可用及是否与汇总票号重复
			String s_Flow_bill_no=bill_no.substring(0,(billno_len-billno_verify_len));
			if(!CheckBillDetailIsUsed(sIEn_id,main_id,billtype_id,s_Flow_bill_no))
				return;
			//组装打印参数
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("main_id", main_id);//缴款书ID
			xmlFlag.put("billtype_id",billtype_id);
			xmlFlag.put("bill_no", bill_no);
			xmlFlag.put("flow_bill_no", s_Flow_bill_no);
			xmlFlag.put("ModuleID", this.getModuleID());
			xmlFlag.put("en_id", sIEn_id);
			
			// The service call comes before the report is sent, and refreshDb runs last so the
			// list shows the new state.
			beanCollectIn.PrintCollect(xmlFlag);
			String report_id=(String)xmlBillType.get("report_id");
			super.printCollectData(main_id,bill_no,report_id);
			new MessageBox("选择的缴款书已送到后台打印！",3,1).show();
			refreshDb();
		}catch(org.springframework.beans.BeansException e){
			System.out.println("err : "+e.toString());
			new MessageBox(e.getMessage(),1,1).show();
			return ;
		}catch (Exception err){
			System.out.println("err : "+err.toString());
			new MessageBox(err.getMessage(),1,1).show();
			return;
		}finally{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

	}

	//判断明细汇缴的票号区间是否可用，且不与汇总缴款书票号重复
	private boolean CheckBillDetailIsUsed(String ien_id,String main_id,String main_billtype_id,String main_flowbillno) throws Exception{
		//判断明细票据在汇缴里有没有重复的
		XMLData xmlTmp = null;
		// The bill-management service is obtained the same way initize obtains the collect
		// service, depending on the login mode.
		IBS_BillPubManage beanBillIO=null;
		if (Global.loginmode == 0){
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
		}else{
			beanBillIO = (IBS_BillPubManage)SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
		}
		List lstBillAllot=beanCollectIn.getCollectBillAllotList(main_id);
		// Rows are checked in order and the first failing row stops the check with its 1-based
		// position shown. An empty allotment list returns true.
		for(int i=0;i<lstBillAllot.size();i++){
			xmlTmp=(XMLData)lstBillAllot.get(i);
			String s_billtype_id=(String)xmlTmp.get("billtype_id");
			String s_bgn_no=(String)xmlTmp.get("bg_bill_no");
			String s_end_no=(String)xmlTmp.get("en_bill_no");
			if(!beanBillIO.checkBillAreaCanUsed(s_billtype_id,ien_id,Global.getUserId(), s_bgn_no,s_end_no)){
				new MessageBox("明细汇缴票据第"+String.valueOf(i+1)+"行票号区间不可用，请检查！",3,1).show();
				return false;
			}
			// The check fails when the bill types match and the flow number lies inside the row's
			// range, ends included. For example, a flow number of 1050 against a range of 1000 to
			// 1099 fails. Numbers that are not numeric throw and reach Print's catch.
			if(main_billtype_id.equals(s_billtype_id)&&!(Long.parseLong(main_flowbillno)-Long.parseLong(s_bgn_no)<0)&&!(Long.parseLong(main_flowbillno)-Long.parseLong(s_end_no)>0)){
				new MessageBox("明细汇缴票据第"+String.valueOf(i+1)+"行票号区间与汇总缴款书票号重复，请检查！",3,1).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns -1 when no reload happens, either before the first refreshDb or on an exception;
	 * otherwise it returns refreshDb's total.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes>1) {
				rtn = refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	public void setTask(XMLData xmlCondition){
		// The status list needs at least one entry, since the first entry gets no label and the
		// label array is one shorter than the list.
		List statusModule=findModuleStatus();
		String[] all_status=new String[statusModule.size()];
		String[] status_name=new String[statusModule.size()-1];
		for(int i=0;i<statusModule.size();i++){
			all_status[i]=((XMLData)statusModule.get(i)).get("status_code").toString();
			if(i>0){
				status_name[i-1]=((XMLData)statusModule.get(i)).get("display_title").toString()+": ";
			}
		}
		StringBuffer sb=new StringBuffer();
		try{
			XMLData data=beanCollectIn.getTask(xmlCondition);
			// Label i pairs with status code i+1. For statuses [x, A "Pending", B "Done"] and task
			// data {A: 3}, the label reads "Pending: 3条    Done: 0条    ".
			for(int i=0;i<status_name.length;i++){
				sb.append(status_name[i]);
				if(data.get(all_status[i+1])!=null){
					sb.append(data.get(all_status[i+1]).toString()+"条    ");
				}else
					sb.append("0条    ");
			}
		}catch(Exception e){
			// A service error is only printed, and the label still gets whatever text was built
			// before the error.
			e.printStackTrace();
		}
		lblTask.setTitle(sb.toString());

	}

}
