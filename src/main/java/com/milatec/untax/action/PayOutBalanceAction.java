/*
 * Runs query, settle and unsettle commands on payout records listed in the main panel's table.
 * actionPerformed stores the module panel in parentMain and dispatches on DoMethod. Settle and
 * unsettle both need at least one selected row and a confirmation. They then call the
 * payout-balance service once per selected row, with that row's chr_id as the condition.
 * Afterwards they reload the table, whether or not a call failed.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_PayOutBalance;
import com.milatec.untax.billprintmanage.ui.UI_PayOutBalance_Main;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/*
 * 账务处理业务操作类
 */
public class PayOutBalanceAction extends CommonAction
{
	/**
	 * Package-private and overwritten by each event.
	 */
	String    DoMethod      = null;
	private UI_PayOutBalance_Main parentMain = null;
	
	public PayOutBalanceAction()
	{
		
	}
	
	public void actionPerformed(ActionEvent e)
	{ 
		DoMethod = getParameter("DoMethod").toString();
        System.out.println("DoMethod :" + DoMethod); 
        parentMain = (UI_PayOutBalance_Main) getModulePanel();
        if (DoMethod.equals("Qry"))
		{
        	Qry(); 
		} 
        else if (DoMethod.equals("Balance"))
		{ 
        	Balance();
		} 
        else if (DoMethod.equals("UnBalance"))
		{ 
        	UnBalance();
		} 
	}
	//反结算操作 
	private void UnBalance() 
	{ 
		// An empty selection list stops here, before any service lookup.
		if (parentMain.lTable.getSelectedData().size()<=0)
		{
			MessageBox tmpMsgBox = new MessageBox("请选择一条记录！",2,1);
			tmpMsgBox.show();
			return ;
     	}
		MessageBox msg = new MessageBox("        确认撤销结算?",2,3);
		msg.show();
		// Result 1 means the user confirmed; any other answer leaves the records as they are.
		if (msg.getResult() != 1)
			return;
		try
		{
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/PayOutBalance_Conf.xml");
			IBS_PayOutBalance beanPayOutBalance = (IBS_PayOutBalance) beanfactory.getBean("UnTax.PayOutBalance_Service"); 
			
			List selectedData = parentMain.lTable.getSelectedData(); 
	
			// One condition object is shared by the whole loop. Each pass sets Condition to the
			// current row's chr_id before calling the service, so with rows A and B the service
			// sees A's id and then B's.
			XMLData xmlCondition = new XMLData();

	        for (int i = 0;i<selectedData.size();i++)
	        {
	        	 XMLData xmlTemp = (XMLData) selectedData.get(i);
	        	 
	        	 xmlCondition.put("Condition",xmlTemp.get("chr_id").toString());
	        	   
	 	    	 beanPayOutBalance.getUnBalance(xmlCondition); 
	        }
			// The refresh runs after the loop. An exception part way through keeps the rows
			// already processed, tells the user and then refreshes the view.
			parentMain.refreshDb();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// The message shows the exception text; the refresh below keeps the table in step with
			// whatever rows were already unsettled.
			MessageBox errMsgBox = new MessageBox("撤销结算失败：" + e.getMessage(),2,1);
			errMsgBox.show();
			parentMain.refreshDb();
		} 
	} 

	//结算操作
	private void Balance() 
	{  
		if (parentMain.lTable.getSelectedData().size()<=0)
		{
			MessageBox tmpMsgBox = new MessageBox("请选择一条记录！",2,1);
			tmpMsgBox.show();
			return ;
     	}
		MessageBox msg = new MessageBox("        确认结算?",2,3);
		msg.show();
		if (msg.getResult() != 1)
			return;
		try
		{
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/PayOutBalance_Conf.xml");
			IBS_PayOutBalance beanPayOutBalance = (IBS_PayOutBalance) beanfactory.getBean("UnTax.PayOutBalance_Service"); 
			
			// The selection is read again after the confirmation, so every row selected at that
			// point is settled, with one service call each.
			List selectedData = parentMain.lTable.getSelectedData(); 
	
			XMLData xmlCondition = new XMLData();

	        for (int i = 0;i<selectedData.size();i++)
	        {
	        	 XMLData xmlTemp = (XMLData) selectedData.get(i); 
	        	 
	        	 xmlCondition.put("Condition",xmlTemp.get("chr_id").toString());
	        	   
	 	    	 beanPayOutBalance.getBalance(xmlCondition); 
	        }
			// As with unsettling, rows settled before a failure stay settled; the catch below
			// reports the error and still refreshes.
			parentMain.refreshDb();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox errMsgBox = new MessageBox("结算失败：" + e.getMessage(),2,1);
			errMsgBox.show();
			parentMain.refreshDb();
		} 
	} 
	
	//查找数据
	private void Qry()
	{
		// Querying is only a reload of the panel through refreshDb.
		UI_PayOutBalance_Main par_Main = (UI_PayOutBalance_Main) getModulePanel();
		par_Main.refreshDb();
	}
}
