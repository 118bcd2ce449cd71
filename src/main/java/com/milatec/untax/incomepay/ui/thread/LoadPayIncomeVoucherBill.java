/*
 * Loads pay-income voucher bills on a background thread, using the query panel's current condition
 * with the user, state and page setting. It then fills the first operation table, sets the page
 * roller's total from the first row's countnum, and clears the second operation table.
 */
package com.milatec.untax.incomepay.ui.thread;

import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.exception.PlatformException;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

public class LoadPayIncomeVoucherBill extends Thread{

	private DisplayPanel panel;
	private IPayIncomeBusiness payIncomeBusiness;
	private FQueryPanel queryPanel = null;
	
	
	
	public LoadPayIncomeVoucherBill(DisplayPanel panel,
			IPayIncomeBusiness payIncomeBusiness,String xmlwhere) {
		super();
		this.panel = panel;
		this.payIncomeBusiness = payIncomeBusiness;
	}


	public void run() {
		FTable table = null;
		Component c = null;
		try
		{
			int iCount = 0;
			panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			List list = new ArrayList();
			table = panel.getOperationTable()[0];
			table.setData((List)null);
			c = PlatformTools.replaceTableAsDoing(table);
			queryPanel = panel.getQueryPanel();
			String findsql=queryPanel.getCondition();
			list = payIncomeBusiness.loadPayIncomeVoucherBill(panel.getUser(),findsql,panel.getCurrentState(),panel.getPageSet());
			
			PlatformTools.replaceTableAsDone(c, table);
			// Nulling c marks the placeholder as already restored, so the catch block does not
			// restore it a second time.
			c = null;
			
			if(list!=null&&list.size()>=1)
			{
				XMLData xmlTmp=(XMLData) list.get(0);
				// The total row count is read from the first row's countnum, e.g. a countnum of
				// 240 sets 240 total rows even when the current page holds fewer.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			}
			else
			{
				iCount =0;
			}
			table.setData(list);
			panel.getPageRoller().setTotalRows(iCount);
			panel.getOperationTable()[1].setData((List)null);
			panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	    catch (Exception ex)
		{
		  if(c!=null)
		  {
			  PlatformTools.replaceTableAsDone(c, table);
		  }
		  panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		  // Failures are rethrown wrapped in PlatformException after the cursor is reset.
		  throw new PlatformException(ex.getMessage(),ex);
		}
	}

}
