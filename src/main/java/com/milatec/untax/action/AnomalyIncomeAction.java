/*
 * Handles the toolbar commands of the income quota module. actionPerformed stores the DoMethod
 * parameter and the module panel, then calls one handler per command; a command that matches no
 * branch does nothing. The three add commands and mod open one of three editor dialogs. Delete,
 * audit, return and revoke fetch the IBS_AnomalyIncome service from the module's Spring
 * configuration, pass it the checked rows and the module id, and then reload the table at the
 * panel's current page. Each handler catches its own exceptions, prints them and shows the
 * exception message in a message box.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.anomalyincome.ibs.IBS_AnomalyIncome;
import com.milatec.untax.anomalyincome.ui.UI_AnomalyIncomeQc_Edit;
import com.milatec.untax.anomalyincome.ui.UI_AnomalyIncomeTj_Edit;
import com.milatec.untax.anomalyincome.ui.UI_AnomalyIncomeTz_Edit;
import com.milatec.untax.anomalyincome.ui.UI_AnomalyIncome_Main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 收入额度维护，增加、修改、删除、查询、审核、退回、撤销
 */
public class AnomalyIncomeAction extends CommonAction {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Overwritten on every event and passed to the editor constructors, so each editor receives
	 * qc, tz, tj or mod as its mode.
	 */
	private String DoMethod;
	
	/**
	 * Set from the module panel on each event. Every handler reads the table selection and the
	 * paging values through this field.
	 */
	public UI_AnomalyIncome_Main bgMain;
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		DoMethod = this.getParameter("DoMethod").toString();
		bgMain = (UI_AnomalyIncome_Main)getModulePanel();
		
		// All commands are matched case-sensitively, so unAudited must keep its capital A.
		if (DoMethod.equals("qc")) { // 期初增加
			this.AddQc();
		}
		else if (DoMethod.equals("tz")) { // 调整增加
			this.AddTz();
		}
		else if (DoMethod.equals("tj")) { // 调剂增加
			this.AddTj();
		}
		else if (DoMethod.equals("mod")) { // 修改
			this.Mod();
		}
		else if (DoMethod.equals("del")){  //删除
			this.Del();
		}
		else if (DoMethod.equals("qry")){  //查询
			// Query has no handler of its own and reloads directly at the current page index and
			// page size.
			bgMain.refreshDb(bgMain.pageIndex,bgMain.pageRows);
		}
		else if (DoMethod.equals("audit")) {  //审核
			this.Audited();
		}
		else if (DoMethod.equals("back")) {  //退回
			this.Back();
		}
		else if (DoMethod.equals("unAudited")) {  //撤消
			this.unAudited();
		}
		else if (DoMethod.equals("wflog")) { //流程日志
			this.ShowWfLog();
		}
	}

	/**
	 * 收入额度期初增加
	 */
	private void AddQc(){
		try {
			 // The editor receives bgMain and qc as its mode. If construction fails, the message
			 // box shows the exception message.
			 new UI_AnomalyIncomeQc_Edit(bgMain,DoMethod);
		}
		catch(Exception err) {
			
			System.out.println("收入额度期初增加:" + err.toString());
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	
	/**
	 * 收入额度调整增加
	 */
	private void AddTz(){
		try {
			 new UI_AnomalyIncomeTz_Edit(bgMain,DoMethod);
		}
		catch(Exception err) {
			System.out.println("收入额度调整增加:" + err.toString());
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	
	/**
	 * 收入额度调剂增加
	 */
	private void AddTj(){
		try {
			 new UI_AnomalyIncomeTj_Edit(bgMain,DoMethod);
		}
		catch(Exception err) {
			System.out.println("收入额度调剂增加:" + err.toString());
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	
	/**
	 * 收入额度修改
	 */
	private void Mod(){
		try {
			// Exactly one checked row is required, and zero or several rows both get the same
			// message.
			if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
				// The editor is chosen from the checked row.
				// fundtype "0" opens opening balance, "1" adjustment and "2" reallocation; any
				// other value opens nothing.
				XMLData xmlRtn = (XMLData)bgMain.lTable.getSelectedDataByCheckBox().get(0);
				String fundtype = xmlRtn.get("fundtype").toString();
				// 期初
				if (fundtype.equals("0")) 
					new UI_AnomalyIncomeQc_Edit(bgMain,DoMethod);
				// 调整
				else if(fundtype.equals("1")) 
					 new UI_AnomalyIncomeTz_Edit(bgMain,DoMethod);
				// 调剂	
				else if(fundtype.equals("2")) 
					 new UI_AnomalyIncomeTj_Edit(bgMain,DoMethod);
			}
			else {
				new MessageBox("请选择要修改的收入额度！",2,1).show();
			}
		}
		catch(Exception err) {
			System.out.println("收入额度修改:" + err.toString());
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	
	/**
	 * 收入额度删除
	 */
	private void Del(){
		try {
			// Any number of checked rows is deleted in one service call.
			if (bgMain.lTable.getSelectedDataByCheckBox().size()>0){
					// Bean工厂
					BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
					// The service is looked up before the user confirms, so a lookup failure is
					// reported without asking.
					IBS_AnomalyIncome beanAnomalyIncome = (IBS_AnomalyIncome)factory.getBean("UnTax.AnomalyIncome_Service");
				
					// 确认是否要删除操作
					MessageBox msg = new MessageBox("您确定删除该收入额度吗？",2,3);
					msg.setVisible(true);
					// Only a result of 1 from the confirmation box continues. Any other answer
					// returns with nothing deleted.
					if (msg.result != 1) {
						return;
					}
					
					// 执行删除动作的操作
					List list = bgMain.lTable.getSelectedDataByCheckBox();
					// The whole checked XMLData rows are passed, not their chr_id values. If the
					// call throws, the success message and the refresh are skipped and the catch
					// shows the error.
					beanAnomalyIncome.Del(list,bgMain.getModuleID());
					
					new MessageBox("收入额度删除成功！",2,1).show();
					
					// 刷新数据表格
					bgMain.refreshDb(bgMain.pageIndex,bgMain.pageRows);
			}
			else {
				new MessageBox("请选择要删除的收入额度！",2,1).show();
			}
		}
		catch(Exception err) {
			System.out.println("收入额度删除:" + err.toString());
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	
	/**
     * 审核
     *
     */
    public void Audited(){
    	// Returns before any service lookup when no row is checked. One or more checked rows go to
    	// the service together.
    	if (bgMain.lTable.getSelectedDataByCheckBox().size()<=0) {
			new MessageBox("请选择一条收入额度记录进行审核！",2,1).show();
			return;
		}
    	
    	List list = bgMain.lTable.getSelectedDataByCheckBox();
    	
    	try {
    		// Bean工厂
    		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
    		IBS_AnomalyIncome beanAnomalyIncome = (IBS_AnomalyIncome)factory.getBean("UnTax.AnomalyIncome_Service");
    		
    		// The table is refreshed only when the service call returns without throwing.
    		beanAnomalyIncome.Audited(list,bgMain.getModuleID());
    				
    		bgMain.refreshDb(bgMain.pageIndex,bgMain.pageRows);
    	}
    	catch(Exception err){ 
    		System.out.println("2:"+err.toString());
    		new MessageBox(err.getMessage(),1,1).show();
    	}
    }
    
    /**
     * 反审核
     *
     */
    public void unAudited(){
    	if (bgMain.lTable.getSelectedDataByCheckBox().size()<=0) {
			new MessageBox("请选择一条收入额度记录进行反审核！",2,1).show();
			return;
		}
    	
    	List list = bgMain.lTable.getSelectedDataByCheckBox();
    	
    	try {
    		// Bean工厂
    		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
    		IBS_AnomalyIncome beanAnomalyIncome = (IBS_AnomalyIncome)factory.getBean("UnTax.AnomalyIncome_Service");
    		
    		// Follows the same flow as Audited, using the service's unAudited call.
    		beanAnomalyIncome.unAudited(list,bgMain.getModuleID());
    				
    		bgMain.refreshDb(bgMain.pageIndex,bgMain.pageRows);
    	}
    	catch(Exception err){ 
    		System.out.println("2:"+err.toString());
    		new MessageBox(err.getMessage(),1,1).show();
    	}
    }
    
    /**
     * 退回
     *
     */
    public void Back(){
    	if (bgMain.lTable.getSelectedDataByCheckBox().size()<=0) {
			new MessageBox("请选择一条收入额度记录进行退回！",2,1).show();
			return;
		}
    	
    	List list = bgMain.lTable.getSelectedDataByCheckBox();
    	
    	try {
    		// Bean工厂
    		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
    		IBS_AnomalyIncome beanAnomalyIncome = (IBS_AnomalyIncome)factory.getBean("UnTax.AnomalyIncome_Service");
			
    		// Follows the same flow as Audited, using the service's Back call. When the call
    		// fails, the table is not refreshed.
    		beanAnomalyIncome.Back(list,bgMain.getModuleID());
    		
    		bgMain.refreshDb(bgMain.pageIndex,bgMain.pageRows);
    	}
    	catch(Exception err){ 
    		System.out.println("2:"+err.toString());
    		new MessageBox(err.getMessage(),1,1).show();
    	}
    }
    
    /**
	 * 流程日志
	 */
	private void ShowWfLog() {
		//鼠标设置为忙
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		//获得选中的业务数据
		List lSelectData = bgMain.lTable.getSelectedDataByCheckBox();
		// Works like the allocation module's log view. Exactly one checked row opens the workflow
		// log dialog for its chr_id in UNTAX_ANOMALYINCOME; otherwise a message explains the
		// selection.
		if (lSelectData.size()==1){
			//当前业务数据主键
			XMLData data = (XMLData)lSelectData.get(0);
			String entityId = data.get("chr_id").toString();
			//数据级别的表名，此列表数据实际对应的数据表名
			String table_name ="UNTAX_ANOMALYINCOME";
			//流程日志窗口
			new UIVisualDataFlowDialog(entityId,table_name);
		}
		else if (lSelectData.size()==0){
			new MessageBox("请选择要查看的业务数据！",2,1).show();
		}
		else{
			new MessageBox("对不起，系统只能选择一条业务数据进行查看！",3,1).show();
		}
		//鼠标设置为默认
		Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
}
