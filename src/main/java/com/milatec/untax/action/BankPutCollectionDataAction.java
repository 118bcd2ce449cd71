/*
 * Forwards the DoMethod parameter to the collection-data panel: "search" calls doSelect and "send"
 * calls doSend, ignoring case. Any other value does nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.bankinterface.bankputcollectdata.ui.UI_BankPutCollectionData;

import java.awt.event.ActionEvent;

public class BankPutCollectionDataAction extends CommonAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		String operation=getParameter("DoMethod").toString();
		if(operation.equalsIgnoreCase("search"))
		{
			UI_BankPutCollectionData jpanel_main=(UI_BankPutCollectionData)this.getModulePanel();
			jpanel_main.doSelect();
		}
		//发送
		if(operation.equalsIgnoreCase("send"))
		{
			UI_BankPutCollectionData jpanel_main=(UI_BankPutCollectionData)this.getModulePanel();
			jpanel_main.doSend();
		}
		
	}

}
