/*
 * Runs on its own thread to fill the panel's first operation table with income balances chosen by
 * the given filter and flag, showing a busy cursor and a busy table placeholder while the query
 * runs, then restoring both and showing the results.
 */
package com.milatec.untax.incomepay.ui.thread;

import com.milatec.pf.control.table.FTable;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.Component;
import java.awt.Cursor;
import java.util.List;

@SuppressWarnings("unchecked")
public class LoadPAIncomeBalThread extends Thread{

	private DisplayPanel panel;
	private IPayIncomeBusiness business;
	private WhereObject where;
	private int flag;
	private FTable table;
	
	public LoadPAIncomeBalThread(){}
	
	public LoadPAIncomeBalThread(DisplayPanel panel, IPayIncomeBusiness business,WhereObject where, int flag) {
		super();
		this.panel = panel;
		this.business = business;
		this.where = where;
		this.flag = flag;
	}

	public void run() {
		panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		table = panel.getOperationTable()[0];
		table.setData((List)null);
		Component c = PlatformTools.replaceTableAsDoing(table);
		// The second argument is passed as null; the flag given to the constructor selects which
		// balances are loaded.
		List xmlList = business.loadPAIncomeBalanceByFlag(where,null,flag);
		PlatformTools.replaceTableAsDone(c, table);
		table.setData(xmlList);
		panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
}
