/*
 * Sends DoMethod "search" to the panel's doSelect and "send" to its doSend, ignoring case; any
 * other value does nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.bankinterface.untaxputcollectdata.ui.UI_UntaxPutCollectData;

import java.awt.event.ActionEvent;

/*
 * 直接解缴数据传送
 */

public class UnitPutCollectionDataAction extends CommonAction {
	public void actionPerformed(ActionEvent e) {
		// There is no null check here, so a missing DoMethod parameter throws
		// NullPointerException.
		String operation =this.getParameter("DoMethod").toString();
		if(operation.equalsIgnoreCase("search")){
			((UI_UntaxPutCollectData)this.getModulePanel()).doSelect();
		}
		if (operation.equalsIgnoreCase("send")) {
			((UI_UntaxPutCollectData)this.getModulePanel()).doSend();
		}
	}
}
