/*
 * Routes the DoMethod command to the matching method of the UI_Item_Main panel, comparing names
 * without regard to case.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.basedata.itemmanage.ui.UI_Item_Main;

import java.awt.event.ActionEvent;

public class ItemAction extends CommonAction{
	
	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		String operation=this.getParameter("DoMethod").toString();
		
		if(operation.equalsIgnoreCase("input")){
			((UI_Item_Main)this.getModulePanel()).doNew();
		}
				
		if(operation.equalsIgnoreCase("delete")){
			((UI_Item_Main)this.getModulePanel()).doDelete();
		}
		
		if(operation.equalsIgnoreCase("change")){
			((UI_Item_Main)this.getModulePanel()).doModify();
		}
		
		// The checks are separate ifs, not else-if, but since the names differ at most one
		// matches; stop and start match and do nothing.
		if(operation.equalsIgnoreCase("stop")){
						
		}
		
		if(operation.equalsIgnoreCase("start")){

		}
		
		if(operation.equalsIgnoreCase("select")){
			((UI_Item_Main)this.getModulePanel()).doSearch();
		}
		
		if(operation.equalsIgnoreCase("output")){
			((UI_Item_Main)this.getModulePanel()).doOutput();
		}
		
		if(operation.equalsIgnoreCase("putin")){
			((UI_Item_Main)this.getModulePanel()).doPutin();
		}		
	}

	
}
