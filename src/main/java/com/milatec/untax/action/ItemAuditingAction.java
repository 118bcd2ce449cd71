/*
 * Reads the operation parameter and, for five names matched without regard to case, only prints a
 * marker line to standard output; nothing else changes.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

public class ItemAuditingAction extends CommonAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		String operation=this.getParameter("operation").toString();
		
		if(operation.equalsIgnoreCase("auditing")){
			log("+++++++++++auditing++++++++++++");
		}
		
		if(operation.equalsIgnoreCase("select")){
			log("+++++++++++select++++++++++++");
		}
		
		if(operation.equalsIgnoreCase("unAuditing")){
			log("+++++++++++unAuditing++++++++++++");
		}
		
		if(operation.equalsIgnoreCase("back")){
			log("+++++++++++back++++++++++++");
		}
		
		if(operation.equalsIgnoreCase("unback")){
			log("+++++++++++unback++++++++++++");
		}
	}
	
	/**
	 * Writes the argument's toString to System.out; every call here passes a string literal.
	 */
	private void log(Object o){
		System.out.println(o.toString());
	}

}
