/*
 * Reads the "operation" parameter and, for "add", "delete" or "change" in any case, prints a
 * marker line to standard output; nothing else is done.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

public class FileProofAction extends CommonAction
{

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e)
	{
		// A missing "operation" parameter throws a NullPointerException here.
		String operation = this.getParameter("operation").toString();
		if (operation.equalsIgnoreCase("add"))
		{
			log("+++++++++++add++++++++++++");
		}
		if (operation.equalsIgnoreCase("delete"))
		{
			log("+++++++++++delete++++++++++++");
		}
		if (operation.equalsIgnoreCase("change"))
		{
			log("+++++++++++change++++++++++++");
		}
		
	}
	
	private void log(Object o)
	{
		System.out.println(o.toString());
	}
}
