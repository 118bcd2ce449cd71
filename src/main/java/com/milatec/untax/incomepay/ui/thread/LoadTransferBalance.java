/*
 * Loads transfer balance collections on a background thread into a SingleListOprPanel's table. It
 * picks a per-detail or a grouped query by is_collect and sets the panel's page roller total from
 * the first row's countnum. run needs findSql, pageSet, is_collect and the display panel, and only
 * the six-argument constructor sets all of them.
 */
package com.milatec.untax.incomepay.ui.thread;

import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.ui.SingleListOprPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

public class LoadTransferBalance extends Thread{
	/**
	 * Any constructor that takes a panel replaces this default panel.
	 */
	private SingleListOprPanel panel = new SingleListOprPanel();
	private IPayIncomeBusiness payIncomeBusiness;
	private DisplayPanel disPanel;
	private String book_set;
	private String accountant_sub;
	private WhereObject where;
	private CurrentUser user;
	private String bill_type;
	private String gl_type;
	private int isSearchAll;
	private String findSql;
	/**
	 * pageSet is public, so callers can read or replace the paging settings before run passes them
	 * to the query.
	 */
	public FPaginationDTO pageSet;
	private String is_collect;
	
	
	
	
	public LoadTransferBalance() {
		super();
	}
	public LoadTransferBalance(DisplayPanel disPanel,String book_set,String accountant_sub) {
		super();
		this.disPanel = disPanel;
		this.book_set = book_set;
		this.accountant_sub = accountant_sub;
	}
	public LoadTransferBalance(SingleListOprPanel panel,WhereObject where, IPayIncomeBusiness payIncomeBusiness) {
		super();
		this.panel = panel;
		this.where = where;
		this.payIncomeBusiness = payIncomeBusiness;
	}

	public LoadTransferBalance(SingleListOprPanel panel,DisplayPanel dpanel,String findSql, IPayIncomeBusiness payIncomeBusiness , String is_collect, FPaginationDTO pageSet) {
		super();
		this.panel = panel;
		this.disPanel = dpanel;
		this.is_collect = is_collect;
		this.payIncomeBusiness = payIncomeBusiness;
		this.findSql = findSql;
		this.pageSet = pageSet;
	}
	@SuppressWarnings("unchecked")
	public void run() {
		int iCount = 0;
		panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		List list = new ArrayList();
		FTable table = panel.getTable();
		table.setData((List)null);
		Component c = PlatformTools.replaceTableAsDoing(table);
		// The user is copied from the display panel on each run, so disPanel must be set before
		// the thread starts.
		setUser(getDisPanel().getUser());
		// "0" selects the per-detail query and any other value selects the grouped one; calling
		// equals on is_collect means it must not be null.
		if(is_collect.equals("0")){
			list = payIncomeBusiness.getCollectionbyDetail(findSql,pageSet);
		}else{
			list = payIncomeBusiness.getCollectionbyGroup(findSql,pageSet);
		}
		PlatformTools.replaceTableAsDone(c, table);
		// A null or empty result sets the total to zero; otherwise the first row's countnum gives
		// the total, e.g. "57" sets 57 rows.
		if(list!=null&&list.size()>=1)
		{
			XMLData xmlTmp=(XMLData) list.get(0);
			iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
		}
		else
		{
			iCount =0;
		}
		table.setData(list);
		panel.getPageRoller().setTotalRows(iCount);
		panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	public String getAccountant_sub() {
		return accountant_sub;
	}
	public void setAccountant_sub(String accountant_sub) {
		this.accountant_sub = accountant_sub;
	}
	public String getBook_set() {
		return book_set;
	}
	public void setBook_set(String book_set) {
		this.book_set = book_set;
	}
	public DisplayPanel getDisPanel() {
		return disPanel;
	}
	public void setDisPanel(DisplayPanel disPanel) {
		this.disPanel = disPanel;
	}
	public String getBill_type() {
		return bill_type;
	}
	public void setBill_type(String bill_type) {
		this.bill_type = bill_type;
	}
	public CurrentUser getUser() {
		return user;
	}
	public void setUser(CurrentUser user) {
		this.user = user;
	}
	public int getIsSearchAll() {
		return isSearchAll;
	}
	public void setIsSearchAll(int isSearchAll) {
		this.isSearchAll = isSearchAll;
	}
	
	
}
