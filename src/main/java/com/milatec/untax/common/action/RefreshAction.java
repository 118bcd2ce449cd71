/*
 * Refreshes the pay-income voucher view by starting a LoadPayIncomeVoucherBill thread on the
 * current panel. A wait cursor covers only the start of that thread.
 */
package com.milatec.untax.common.action;

import com.milatec.pf.util.Global;
import com.milatec.untax.common.exception.ViewException;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.thread.LoadPayIncomeVoucherBill;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

public class RefreshAction extends CommonAction {

	private static final long serialVersionUID = 1L;
	IPayIncomeBusiness payIncomeBusiness;
    @Override
    public void realActionPerform(ActionEvent e) {
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The business object is fetched once, then reused on later refreshes.
        if( payIncomeBusiness == null ) {
            payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();
        }
        
        try {
            // The load runs on its own thread, so the finally block restores the cursor right
            // after start, not when loading ends.
            new LoadPayIncomeVoucherBill(this.getPanel(),payIncomeBusiness,null).start();
        } catch (Exception ex) {
           ex.printStackTrace();
           // This is caught in CommonAction.actionPerformed and shown as an error dialog.
           throw new ViewException("初始化录入界面错误");
        }finally{
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }   
    }
}
