/*
 * Shows a lower list of bill projects for the row selected in itemListPanel and keeps the toolbar
 * in step with a status combo. getQtable builds the query panel, creates the toolbar, registers a
 * RefValueChange listener built on this screen and applies the toolbar layout for the combo's
 * starting value. valueChanged later resets button visibility when the event comes from the combo
 * and calls doRefresh with the combo's status. Row selection runs through doTableSelect to
 * setDataDisplayInfo, which loads projects by the row's chr_id. toolBarChange maps status codes 0
 * to 3 to a fixed set of visible buttons, and each change goes through setButtonVisable.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 领购证对应票据项目界面
 */
public class BillReceiveProject extends UI_BillReciveCetificate_Main {
	//按钮
	 private  static final String BUTTON_SEARCH = "400005005003001";// 查询button

	 private  static final String BUTTON_ADD = "400005005003002";// 单张申购button

	 private  static final String BUTTON_MOD = "400005005003003";// 修改button

	 private  static final String BUTTON_DEL = "400005005003004";// 删除button

	 private  static final String BUTTON_AUDIT = "400005005003005";// 审核button

	 private  static final String BUTTON_UNAUDIT = "400005005003006";// 反审核button

	 private  static final String BUTTON_LOSS = "400005005003008";// 挂失button

	 private  static final String BUTTON_UNLOSS = "400005005003009";// 解挂失button

	 private  static final String BUTTON_CANCEL = "400005005003010";// 作废button

	 private  static final String BUTTON_UNCANCEL = "400005005003011";// 解作废button

	 private  static final String BUTTON_PRINT = "400005005003007";// 打印button

	 private  static final String BUTTON_REPRINT = "400005005003012";// 重打button

	 private  static final String BUTTON_ADJUESTPRINT = "400005005003013";// 调整打印button
	/**
	 * Only getQtable sets this, so it is null until getQtable has run; valueChanged reads its
	 * value on every event and needs it set first.
	 */
	private FComboBox statusBox;
    /**
     * Used by setDataDisplayInfo for the project lookup and by setButtonVisable to map button
     * codes to toolbar control ids.
     */
    private BillReciveCetificate_Operation op =new BillReciveCetificate_Operation();	

	@Override
	public String getInitSwingXml() {
		return "com/milatec/untax/billreceivebookmanage/xml/UI_BillReceiveProject_main.xml";
	}

	
	@Override
	public void setDownTable() {
		try {
			// The lower list's columns come from the receivebook view entry comoku_id, and the
			// list is then placed in the billformpanel1 sub-panel; any failure is printed and
			// shown in a message box, and the screen carries on.
			billformlistPanel.create(ConfigUtil.getStrViewObject("receivebook", "comoku_id"));
			FPanel billformpanel = (FPanel) panel
					.getSubControl("billformpanel1");
			billformpanel.addControl(billformlistPanel);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1)
			.show();
		}
	}

	@Override
	public FComboBox getQtable()  {
		FComboBox status1 = null;
		try {
		// Order matters: the combo is fetched only after qTable is created, and createToolBar runs
		// before toolBarChange so the buttons it shows or hides can be found in the toolbar panel.
		qTable.create(ConfigUtil.getStrViewObject("receivebook", "select_id"));
		FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
		panelOutTable.add(qTable);
		statusBox = (FComboBox) qTable.getSubControl("cmbxstatus");
		statusBox.setEditable(false);
		createToolBar();
		// toolBarChange is called directly with the combo's starting value so the toolbar matches
		// it before any change happens.
		statusBox.addValueChangeListener(new RefValueChange(this));

	    String status = (String) statusBox.getValue();
	    toolBarChange(status);
	    // Set only when every step succeeds; on any exception the message is shown and the method
	    // returns null.
	    status1=statusBox;
		}catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1)
					.show();
		}
		return status1;
	}

	@Override
	public void doTableSelect(MouseEvent e) {
		// With no current row, the lower list is given a null List; with a row, loading goes
		// through setDataDisplayInfo.
		XMLData temp = itemListPanel.getCurrentRow();

		if (null != temp) {
			setDataDisplayInfo(temp);
		} else {
			List temp1=null;
			billformlistPanel.setData(temp1);
		}
	}
 
	@Override
	public void setDataDisplayInfo(XMLData selectData) {
		if (null != selectData) {
			try {
				// Both a chr_id key and a non-null value are needed; otherwise removeAll is called
				// on the lower list instead of loading data.
				if (selectData.containsKey("chr_id") && null != selectData.get("chr_id")) {
						// chr_id is read as text and used as the certificate key for the project
						// lookup.
						String schr_id = selectData.get("chr_id").toString();

						billformlistPanel
								.setData(op
										.findUntaxBillProjectByCetificateID(schr_id));
				}else{	
						billformlistPanel
						.removeAll();
				}
			} catch (Exception e) {
				// Errors are printed and the lower list is emptied.
				e.printStackTrace();
				billformlistPanel.setData((List) null);
			}
	    } 
	}

	@Override
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		// The status is read before the source is identified, so any event, not only one from the
		// combo, ends in a refresh with the combo's current value.
		String status=(String) statusBox.getValue();
		try {
			// The source's id is found reflectively through a public no-argument getId; if the
			// source has none or the call fails, the error is logged and the method returns
			// without refreshing.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		try{
		  // Only an event from the status combo resets the toolbar; a failure there is printed,
		  // and the refresh below still runs.
		  if(id.equalsIgnoreCase("cmbxstatus")){
				toolBarChange(status);	
		    }}catch (Exception e2){
				e2.printStackTrace();
			} 
		doRefresh(status);
	}

	/**
	 * 工具栏的反映
	 * @throws Exception 
	 * */ 
	 public void toolBarChange(String status) throws Exception {
		    // Each branch sets all thirteen button codes, so the result does not depend on the
		    // previous layout. status must be non-null; a value other than 0 to 3 matches no
		    // branch and leaves the toolbar as it was. BUTTON_SEARCH is hidden in all four
		    // branches. Example: status 2 leaves only BUTTON_UNLOSS visible and hides the other
		    // twelve.
		    if (status.equals("0"))
            {
            	// Status 0 shows only BUTTON_ADD, BUTTON_MOD, BUTTON_DEL and BUTTON_AUDIT.
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, false );
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, true) ; 
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, true) ;
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, true) ;   
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, true) ; 
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, false) ;
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_LOSS, false) ; 
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNLOSS,false ) ;
                setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CANCEL,false ) ; 
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNCANCEL, false) ;  
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT,false ) ;
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false) ; 
            	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUESTPRINT,false ) ;
            }

   	 // Status 1 shows six codes: BUTTON_UNAUDIT, BUTTON_LOSS, BUTTON_CANCEL, BUTTON_PRINT,
   	 // BUTTON_REPRINT and BUTTON_ADJUESTPRINT.
   	 if(status.equals("1")){
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, false );
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false) ;   
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, true) ;
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_LOSS, true) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNLOSS,false ) ;
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CANCEL,true ) ; 
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNCANCEL, false) ;  
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT,true ) ;
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, true) ; 
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUESTPRINT,true ) ;
   	 }
   	 // Status 2 shows only BUTTON_UNLOSS.
   	 if(status.equals("2")){
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, false );
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false) ;
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false) ;   
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, false);
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_LOSS,false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNLOSS,true ) ;
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CANCEL,false ) ; 
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNCANCEL, false) ;  
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT,false ) ;
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false) ; 
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUESTPRINT,false ) ;
   	 }
   	 // Status 3 shows only BUTTON_UNCANCEL.
   	 if(status.equals("3")){
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SEARCH, false );
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false) ;   
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_AUDIT, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNAUDIT, false) ;
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_LOSS, false) ; 
    	setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNLOSS,false ) ;
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_CANCEL,false ) ; 
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNCANCEL, true) ;  
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT,false ) ;
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false) ; 
        setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADJUESTPRINT,false ) ;
   	 }
	}
	 /**
     * 设置按钮隐藏
     * 
     * @param sBtnCode
     * @param isShow
     */
    public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,
            String sBtnCode, boolean isShow) throws Exception{
		// The code is resolved to a control id for this module through the operation class. A
		// missing mapping or a missing control prints the code to standard output and returns, so
		// one absent button does not stop the remaining calls in toolBarChange. Exceptions from
		// the lookup are not caught here and reach the caller.
		String buttonId = op.getButtonIDByCodeAndMID(sBtnCode,
                sModuleID);
        if (buttonId == null) {
            System.out.println(sBtnCode);
            return;
        }
        // The id names a sub-control of the toolbar panel, which is cast to FButton.
        FButton setButton = ((FButton) pnlBtn
                .getSubControl(buttonId));

        if (setButton == null) {
        	System.out.println(sBtnCode);
            return;
        }
       
        setButton.setVisible( isShow);
    }
}
