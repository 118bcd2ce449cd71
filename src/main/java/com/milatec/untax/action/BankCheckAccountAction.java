/*
 * Runs the commands of the bank check-account screen, chosen by the DoMethod parameter. "query"
 * reloads the screen. "lategathering" marks the receivable rows ticked in the first table as
 * collected. "eraseData" undoes collection for rows ticked in the second table. "getData" asks the
 * screen to fetch the bank's check-account file. Row updates go one row per call through a service
 * bean taken from a Spring XML config, and the screen is refreshed afterwards whether the updates
 * succeed or fail.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.bankcheckaccount.ibs.IBS_BankCheckAccount;
import com.milatec.untax.bankbusiness.bankcheckaccount.ui.UI_BankCheckAccount_Main;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class BankCheckAccountAction extends CommonAction
{
    private static final long serialVersionUID = 1L;
    /**
     * Command name, read again from the DoMethod parameter on every action event.
     */
    private String DoMethod;
    /**
     * Screen that owns this action; it is reassigned at the start of every event, before any
     * handler uses it.
     */
    private UI_BankCheckAccount_Main par_Main;

    public BankCheckAccountAction()
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // DoMethod must be present. "query" and "lategathering" need an exact match, "getData" and
        // "eraseData" match in any letter case, and any other name does nothing.
        DoMethod = getParameter("DoMethod").toString();
        par_Main = (UI_BankCheckAccount_Main) this.getModulePanel();
        if (DoMethod.equals("query")){
            SearchDb();
        }
        else if (DoMethod.equals("lategathering")){
            PayToBank();
        }
        else if (DoMethod.equalsIgnoreCase("getData"))
        {
            getData();
        }
        else if (DoMethod.equalsIgnoreCase("eraseData"))
        {
            eraseData();
        }
    }

    private void SearchDb()
    {
        par_Main.refreshDb();
    }

    /**
     * 将所选应收数据设为实收
     */
    private void PayToBank() {
        // Rows ticked in the receivable table lTable; a null or empty selection shows a prompt
        // instead of calling the service.
        List list = par_Main.lTable.getSelectedDataByCheckBox();
        if(list != null && list.size() > 0){
            try {
            	
            	// Type 3 box asks for confirmation; any answer other than 1 returns without
            	// touching data or refreshing.
            	MessageBox msg = new MessageBox("确定要将所选择的缴款书进行收款吗？", 2, 3);
            	msg.setVisible(true);
            	if (msg.result != 1) {
            		return;
            	}


                // The service bean is fetched by name from the bank check-account Spring config
                // each time this runs.
                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/bankcheckaccount/conf/BankCheckAccount_Conf.xml");
                IBS_BankCheckAccount bankcheckaccount = (IBS_BankCheckAccount)beanfactory.getBean("UnTax.BankCheckAccount_Service");
                XMLData xmlTmp = null;
                List listTmp = par_Main.lTable.getSelectedDataByCheckBox();
                for (int i=0; i< listTmp.size();i++)
                {
                    xmlTmp = (XMLData)listTmp.get(i);
                    // Each row is sent separately. An exception ends the loop, skips the success
                    // box, and is reported to the user before the list is refreshed.
                    bankcheckaccount.setCollectionFlag(xmlTmp);
                }
                new MessageBox("应收数据实收成功！",2,1).show();
                par_Main.refreshDb();
                }catch (Exception err){
                    System.out.println("补实收数据:"+err.toString());
                    new MessageBox("应收数据实收失败，部分数据可能已处理："+err.toString(),2,1).show();
                    // Refreshing after a failure lets the user see which rows the loop had already
                    // changed before the exception.
                    par_Main.refreshDb();
                }
        }else{
            new MessageBox("请选择一条应收数据进行实收！",2,1).show();
        }
    }
    /**
     * 撤销所选实收数据
     */
    private void eraseData() {
        // Undo reads the second table lTable1 and follows the same confirm, per-row loop and
        // refresh-on-failure steps as PayToBank.
        List list = par_Main.lTable1.getSelectedDataByCheckBox();
        if(list != null && list.size() > 0){
            try {
            	
            	MessageBox msg = new MessageBox("确定要将所选择的缴款书进行撤销吗？", 2, 3);
            	msg.setVisible(true);
            	if (msg.result != 1) {
            		return;
            	}
            	
                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/bankcheckaccount/conf/BankCheckAccount_Conf.xml");
                IBS_BankCheckAccount bankcheckaccount = (IBS_BankCheckAccount)beanfactory.getBean("UnTax.BankCheckAccount_Service");
                XMLData xmlTmp = null;
                List listTmp = par_Main.lTable1.getSelectedDataByCheckBox();
                for (int i=0; i< listTmp.size();i++)
                {
                    xmlTmp = (XMLData)listTmp.get(i);
                    // One service call per row; an exception stops at that row, and rows before it
                    // stay undone.
                    bankcheckaccount.eraseCollectionFlag(xmlTmp);
                }
                new MessageBox("应收数据撤销成功！",2,1).show();
                par_Main.refreshDb();
                }catch (Exception err){
                    System.out.println("撤销:"+err.toString());
                    new MessageBox("应收数据撤销失败，部分数据可能已处理："+err.toString(),2,1).show();
                    par_Main.refreshDb();
                }
        }else{
            new MessageBox("请选择一条实收收数据进行撤销！",2,1).show();
        }
    }
    /** 获取银行对账文件 */
    private void getData() 
    {
    	try {
			// Failures are only printed to standard output; the user sees no message box.
			par_Main.getData();
		} catch (Exception err) {
			System.out.println("获取银行主机对账文件:" + err.toString());
		}
	}
   
}
