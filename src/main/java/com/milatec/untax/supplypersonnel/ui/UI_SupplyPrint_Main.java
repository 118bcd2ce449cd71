/*
 * Builds a screen that lists supply-personnel payment records one page at a time and prints,
 * reprints, or voids and reprints their payment bills. The records are filtered by a query panel,
 * a date range and a printed/unprinted combo box. initize lays out the controls from an XML
 * layout, registers this frame as the page roller's Rollable and runs a first query. After that,
 * jump reloads the list whenever the roller moves to another page. iPageIndex and iPageRows are
 * shared between the roller callbacks and refreshDb, which sends them with the filters to the
 * operation object. The combo box value decides which toolbar print buttons are visible.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.List;

import org.springframework.beans.BeansException;

public class UI_SupplyPrint_Main extends UI_CollectionFrame implements Rollable {
	private static final long serialVersionUID = -2319706623606307719L;
	private FQueryPanel qTable;
	public FListPanel lTable;
	private FTimeChooser time_BgnDate;

	private FTimeChooser time_EndDate;
	public FComboBox isPrint;
	/**
	 * Counts refreshDb calls starting from 1. jump only queries once this exceeds 1, so page moves
	 * made before initize's first refreshDb do nothing.
	 */
	public int iTimes = 1;
	public int iPageIndex;
	public FPageRoller fprRoller;
	/**
	 * Default page size; initize overwrites it with the roller's own page rows.
	 */
	public int iPageRows = 2;
	private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();

    private FLabel lblTask;
    /**
     * Toolbar button codes; setButtonVisable resolves each one to a button ID for the current
     * module.
     */
    private static final String BUTTON_PRINT = "400003108003002";
	private static final String BUTTON_REPRINT = "400003108003003";
	private static final String BUTTON_ERASEPRINT = "400003108003004";
	public UI_SupplyPrint_Main() {

	}

	/**
	 * Setup stops at the first exception, which is printed and shown. The remaining steps,
	 * including showing the frame, are then skipped.
	 */
	@SuppressWarnings("deprecation")
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/supplypersonnel/xml/UI_SupplyPrint_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			// Registering before refreshDb lets later roller moves call jump on this frame.
			fprRoller.setRollable(this);
			lblTask = (FLabel) panel.getSubControl("task");
		    lblTask.setForeground(new Color(255, 100, 1));
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "print_search"));
			qTable.setId("queryTable");
			FPanel p = (FPanel) panel.getSubControl("qTable");
			p.add(qTable);
			isPrint=(FComboBox) panel.getSubControl("printflag");
	        setStatusCbx(isPrint);
			// Combo box changes are routed to valueChanged, which switches the print buttons and
			// returns to the first page.
			isPrint.addValueChangeListener(new RefValueChange(this));
			// 主体区域
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "print_main"));
			lTable.setId("mainTable");
			p = (FPanel) panel.getSubControl("lTable");
            p.add(lTable);
			 Control bgn = qTable.getSubControl("bgndate");
		     Control end = qTable.getSubControl("enddate");
		        // The date choosers are wired only when both sub-controls exist and their class
		        // name equals FTimeChooser, ignoring case. Otherwise refreshDb adds no date range
		        // of its own.
		        if(bgn != null && 
		           bgn.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser") && 
		           end != null &&
		           end.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")){
			       this.time_BgnDate = (FTimeChooser)bgn;
			       this.time_EndDate = (FTimeChooser)end;
				   this.time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				   this.time_EndDate.setValue(DateTimeUtils.getNowStrTime());
				   }
				// This first query also raises iTimes to 2, which lets jump run queries from now
				// on.
				refreshDb();//刷新数据库，并且从数据库获取记录数
				qTable.addMouseListener(new RefMouseAdapter(this));
				lTable.addMouseListener(new RefMouseAdapter(this));
				// 最后一个才排
				add(panel);	
	            this.createToolBar() ;
	            this.setSize(Toolkit.getDefaultToolkit().getScreenSize());	
	            // Starts with only the print button shown, the same state valueChanged sets for
	            // the value "0".
	            setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT, false) ;
	    		setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT, false) ;
	            this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			(new MessageBox(err.toString(), 1, 1)).show();
		}		
	}
	
	/**
	 * Queries one page and returns the total row count. Errors are printed and shown, and
	 * whatever count was read so far is returned.
	 */
	public int refreshDb() {
		// Raising the count marks that a query has run, which jump checks before querying.
		iTimes++;
		XMLData xmlQuery = qTable.getData();
		XMLData xmlWhere = new XMLData();
		// The filters are merged with the page position so the operation returns just one page.
		xmlWhere.putAll(xmlQuery);
        xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
        xmlWhere.put("pageRows", String.valueOf(iPageRows));

		int iCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {	
			if(this.time_BgnDate != null && this.time_EndDate != null) {
				// The chooser values replace any bgndate and enddate taken from the query panel.
				xmlWhere.put("bgndate",this.time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", this.time_EndDate.getValue().toString());
				}
			List<XMLData> lstData = op.getSupplyPrintList(xmlWhere);
			
			if ((lstData == null) || (lstData.size() < 1)) {
				lTable.removeData();
				iCount = 0;				
			} else {				
				XMLData xmlTmp = lstData.get(0);
				// The total comes from the countnum of the first row only. For example, a 2-row
				// page whose first row carries countnum 45 gives the roller 45 rows in total.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			}
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);			
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			(new MessageBox(e.getMessage(), 1, 1)).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			(new MessageBox(e.getMessage(), 1, 1)).show();
		} finally {			
			// Runs on every exit, so the wait cursor is cleared after errors too.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}
	public void valueChanged(ValueChangeEvent e) {
		// The value "0" shows only the print button; any other value hides print and shows reprint
		// and erase-print.
		if(this.isPrint.getValue().equals("0")){
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_PRINT, true) ;
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT, false) ;
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT, false) ;
		}
		else{
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_PRINT, false) ;
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT, true) ;
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT, true) ;
		}
		// A changed filter starts again from the first page.
		fprRoller.onFirst();
	}

	public void mouseClicked(MouseEvent e) {
		 
	}

	

	/**
	 * Stores the requested page and then reloads. The page size sent is iPageRows, not the
	 * pageRows argument. Returns the total row count, or -1 when no query has run yet or an
	 * exception escaped.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
            this.iPageIndex = pageIndex;
			if (iTimes > 1) {
				rtn = this.refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	/**
	 * Looks up the module-specific button ID for a code, then shows or hides that toolbar button.
	 * A missing ID or button only prints a message and leaves the toolbar unchanged.
	 */
	public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,
			String sBtnCode, boolean isShow) {
		String buttonId = op.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
		if (buttonId == null) {
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}
		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
		if (setButton == null) {
			System.out.println("=========================取得按钮失败==========================");
			return;
		}
		setButton.setVisible(isShow);
	}
	/**
	 * Reprints each selected row under its existing bill number. The collection info gives the
	 * bill type, record ID and bill number, and the bill type gives the report used to print. The
	 * loop sits inside the try, so an error on one row shows a message and skips the rows after
	 * it.
	 */
	@Override
	public void RePrintCollect(List lstSel){
		  
		 
		  Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	        try { 
	    		 
	    		// 重打印缴款书
	    	      for(int i=0;i<lstSel.size();i++){
	    		     XMLData xmlRow = (XMLData)lstSel.get(i);
	                 XMLData getData = op.getCollectioninfo(xmlRow );
	                 String billtype_id = getData.get("billtype_id").toString();
	                 String main_id = getData.get("chr_id").toString();
	                 String bill_no =(String) getData.get("bill_no");

					 XMLData xmlBillType = getBillType_Info(billtype_id);
					 String report_id = (String) xmlBillType.get("report_id");
					 
	                // 弹出打印界面
	                printCollectData(main_id, bill_no, report_id);
	    		}
	        }
	        catch(BeansException e)
	        {
	            System.out.println((new StringBuilder()).append("err : ").append(e.toString()).toString());
	            (new MessageBox(e.getMessage(), 1, 1)).show();
	        }
	        catch(Exception e)
	        {
	            System.out.println((new StringBuilder()).append("err : ").append(e.toString()).toString());
	            (new MessageBox(e.getMessage(), 1, 1)).show();
	        }
	        finally
	        {
	            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        }
	   }
	/**
	 * Voids a bill and prints it again under a new number. A payflag of "1" stops this with a
	 * message that the bank has already confirmed receipt.
	 */
	@Override
	public void ErasePrintCollect(XMLData xmlRow) throws Exception{
		  Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
          try { 
                  // 作废重打印
                  XMLData getData = op.getCollectioninfo(xmlRow );
                  String billtype_id = getData.get("billtype_id").toString();
                  String main_id = getData.get("chr_id").toString();
                  String sIEn_id = getData.get("en_id").toString();
                  if(getData.get("payflag").toString().equals("1")){
                	  MessageBox msg = new MessageBox("该缴款书已经银行收款确认，不可以作废重打印！", 2, 1);
                      msg.setVisible(true);
                      return;
                  }
                  // 弹出打印界面
                  XMLData xmlBillType = getBillType_Info(billtype_id);
                  int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
                  int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
                  String bill_no = getData.get("bill_no").toString();
				  // The suggested number comes from the bill type's default numbering for this
				  // unit and these lengths, not from the stored bill_no.
				  bill_no = getDefaultBillno(billtype_id,sIEn_id,billno_len,billno_verify_len);

                  UI_CollectionPrint diag_Print = new UI_CollectionPrint(bill_no);

                  // When the dialog yields no number, the method returns before anything is
                  // voided.
                  if (diag_Print == null || diag_Print.getS_Bill_no() == null)
					  return;

                  bill_no = diag_Print.getS_Bill_no();

                  // A number that fails verifyBillNO also stops the method before any change is
                  // made.
                  if (verifyBillNO(sIEn_id, billtype_id, bill_no, billno_len,billno_verify_len) == false){
						return;
					}
                  // 调用收款类保存收款,打印数据
                  XMLData xmlFlag = new XMLData();
                  xmlFlag.put("main_id", main_id);
                  xmlFlag.put("billtype_id", billtype_id);
                  xmlFlag.put("ModuleID", this.getModuleID());
                  xmlFlag.put("en_id", sIEn_id);
                  // The third argument is the number without its check digits. For example, a
                  // total length of 12 and a verify length of 2 pass the first 10 characters, so
                  // bill_no must be at least that long.
                  String newCollect_Id = beanCollection.ErasePrintCollect(xmlFlag,bill_no,bill_no.substring(0, billno_len - billno_verify_len));

                  
                  String report_id = (String) xmlBillType.get("report_id");
                // 弹出打印界面
                  printCollectData(newCollect_Id, bill_no, report_id);
                  MessageBox msg = new MessageBox("选择的缴款书作废打印处理成功！", 3, 1);
                  msg.show();
                  
          }
          catch(BeansException e)
          {
              System.out.println((new StringBuilder()).append("err : ").append(e.toString()).toString());
              (new MessageBox(e.getMessage(), 1, 1)).show();
              throw e;
          }
          catch(Exception e)
          {
              System.out.println((new StringBuilder()).append("err : ").append(e.toString()).toString());
              (new MessageBox(e.getMessage(), 1, 1)).show();
              // Errors are shown and then rethrown to the caller.
              throw e;
          }
          finally
          {
              // Runs on every exit, including the early returns above, so the wait cursor is
              // always reset.
              Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          }
	}

}
