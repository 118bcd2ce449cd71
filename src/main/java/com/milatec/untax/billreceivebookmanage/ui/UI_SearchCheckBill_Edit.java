/*
 * Modal dialog for searching bill number ranges and copying the chosen rows into a parent list
 * panel. The constructor builds the layout from an XML description and wires the buttons and the
 * result list back to this object. It then blocks in setVisible until the dialog closes. Searches
 * run through setTableData, which the find button and the page roller's jump both call, and each
 * loads one page filtered by bill type and by begin and end numbers. A double-click on one result,
 * or the adjust button for the checked rows, gives each row a type id, a new chr_id and a book
 * count from checkData, then adds it to the parent list.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStoreApply;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_SearchCheckBill_Edit extends JDialog implements Rollable {
	/**
	 * Static, so every new dialog overwrites it for all instances; it names the list layout and
	 * also decides whether setTableData appends grouping.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;
	public FListPanel lTable;
	public FListPanel mxTable;
	private FPanel qTable;
	

	public IBS_BillInStoreApply billInStoreBean;
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	public int pageRows = 10;

	private FTreeAssistInput billType;
	private FTextField bgnBill;
	private FTextField endBill;

	public String status;

	public String moduleID;

	public FListPanel main;

	public String title;

	public String sqlWhere;

	private List two;

	private String three;

	private String price_id;
	private String ien_id;

	public int iTimes = 1;
	
	private XMLData xmldata = null;

	/**
	 * sqlWhere is the caller's base condition, and the search filters are appended to it unchanged
	 * on every search.
	 */
	public UI_SearchCheckBill_Edit(FListPanel main, String title, String sqlWhere, XMLData xmldata,String table_id) {
		super(Global.mainFrame, title, true);
		this.main = main;
		this.title = title;
		this.sqlWhere = sqlWhere;
		this.xmldata = xmldata;
		UNTAX_BILLPLANL_TABLE_ID = table_id;
		initize();
	}


   public void initize(){
   	try{
   		// Controls are then looked up by their ids in this layout, such as qTable, up, bpanel,
   		// billtype and page_detail.
   		UIControlFactory factory = new UIControlFactory ("com/milatec/untax/billreceivebookmanage/xml/SearchCheckBill_Edit.xml");
		FPanel panel = (FPanel) factory.createControlById("panel_main");
		//-----读入ibs和设置标题---------------------------------------------------------------------------------------
		BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInDepotApply_Conf.xml");
		billInStoreBean = (IBS_BillInStoreApply) factoryBean.getBean("UnTax.BillInStoreApply_Service");		
		//--------------------list--------------------------------------------------------------------------------------------
		qTable = (FPanel)panel.getSubControl("qTable");
    	lTable = new FListPanel();
		lTable.create(UNTAX_BILLPLANL_TABLE_ID);
		lTable.setId("up_table");
		FPanel panelOutTable = (FPanel) panel.getSubControl("up");
		panelOutTable.add(lTable);
		FLabel billtitle = (FLabel)panel.getSubControl("billtitle");
		billtitle.setText(title);
	    //--------------------button--------------------------------------------------------------------------------------
	    List qlist = UITools.getControlByType((FPanel)panel.getSubControl("qTable"), "button");
		// Buttons from both the query panel and bpanel get an adapter bound to this dialog, and
		// click tells them apart by their getId value.
		for (int i = 0; qlist != null && i < qlist.size(); i++) {
			((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
		}
		
		List list = UITools.getControlByType( (FPanel)panel.getSubControl("bpanel"), "button");
		for (int i = 0; list != null && i < list.size(); i++) {
			((FButton) list.get(i)).addActionListener(new RefAdapter(this));
		}
	    //-------------------------------查询区域---------------------------------------------------------
		billType = (FTreeAssistInput)panel.getSubControl("billtype");
		bgnBill = (FTextField)panel.getSubControl("bgnbill");
		endBill = (FTextField)panel.getSubControl("endbill");
		pageRoller = (FPageRoller) panel.getSubControl("page_detail");
		pageRows = 10;
		pageRoller.setRollable(this);
    	// Clicks on the result list reach mouseClicked, which acts only on double-clicks.
    	lTable.addMouseListener(new RefMouseAdapter(this));
    	getContentPane().add(panel);
		Dimension d = new Dimension(850, 550);
		this.setSize(d);
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		// The dialog is modal, so this call returns only after dispose, and the constructor does
		// not return until the user closes the dialog.
		this.setVisible(true);    	
    	
   	}catch(Exception err){
   		// Any setup failure is printed, shown in a message box, and closes the dialog.
   		System.out.println("err : " + err.toString());
   		new MessageBox(err.getMessage(), 1, 1).show();
   		dispose();
   	}
   	
   }

	/**
	 * Called by the page roller with the page the user chose. The return value is the total row
	 * count, or 0 after a failure.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			// iTimes starts at 1 and setTableData only raises it, so in this code the check passes
			// on every call.
			if (iTimes>=1){
				ret = setTableData(pageIndex, pageRows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int setTableData(int pageIndex, int pageRows) {
		iTimes ++;
		int retCount = 0;
		// The table is cleared first, so a failed query leaves it empty rather than showing the
		// previous page.
		this.lTable.removeData();
		try {
			String validatawhere = "";
			String sqlWhere_=this.sqlWhere ;
			// 输入值中的单引号需转义
			sqlWhere_ += "  like '%"+Util.UIValueToDBValue(billType.getValue(),"").replace("'", "''")+"%' ";
			sqlWhere_ += " and  \t bgn_bill_no  like '%"+Util.UIValueToDBValue(bgnBill.getValue(),"").replace("'", "''")+"%' ";
			sqlWhere_ += " and  \t end_bill_no  like '%"+Util.UIValueToDBValue(endBill.getValue(),"").replace("'", "''")+"%' ";
			// Only this table id gets the group by and ordering, which then applies to the whole
			// appended where text.
			if(UNTAX_BILLPLANL_TABLE_ID.equals("400002006016")){
				sqlWhere_ +=" group by a.en_id, "
						  +"        a.untax_billname_id, "
						  +"        a.bgn_bill_no, "
						  +"        a.end_bill_no,"
						  +"        a.amount "
						  +"      order by a.bgn_bill_no ";
			}

			validatawhere = sqlWhere_;
			List temList = billInStoreBean.findCheckData(pageIndex, pageRows, validatawhere);
			// findCheckData returns the total count at index 0 and the page rows at index 1.
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// An empty page forces the total to 0, so the roller shows no pages.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			// The key is renamed to billtype_id while setBillLength runs and is then renamed back
			// before the rows reach the table.
			Util.XMLDataKeyToOtherKey(result,"untax_billname_id","billtype_id");
			
			Util.setBillLength(result);
			lTable.setData(Util.XMLDataKeyToOtherKey(result,"billtype_id","untax_billname_id"));
			
			pageRoller.setTotalRows(retCount);

		} catch (Exception err) {
			err.printStackTrace();
			new MessageBox(err.getMessage(), 1, 1).show();
		}
		return retCount;
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Only the result list reacts. A double-click with no current row does nothing.
		if (id.equalsIgnoreCase("up_table")) {
			if (e.getClickCount() == 2 && this.lTable.getCurrentRow() != null){
				try {
					FListPanel pTable = this.main;
					List PTableData = pTable.getData();
					if (PTableData != null && PTableData.size() > 0) {
		                XMLData tempXml = (XMLData) PTableData.get(0);
		                // If the parent's first row has neither id filled in, all of the parent's
		                // rows are cleared before the new one is added.
		                if (Util.UIValueToDBValue(tempXml.get("untax_billname_id"), "").equals("") &&
		                		Util.UIValueToDBValue(tempXml.get("untax_billtype_id"), "").equals("")) {
		                	pTable.removeData();
		                }
		            }
					XMLData mxlData = this.lTable.getCurrentRow();
					// The parent reads the type from untax_billtype_id, so it is copied from
					// untax_billname_id, and each added row gets a new chr_id.
					mxlData.put("untax_billtype_id", mxlData.get("untax_billname_id"));
					mxlData.put("chr_id",  UUIDRandom.generate());
					mxlData.put("amount",  checkData(mxlData));
					pTable.addRow(mxlData);
					this.dispose();
				}catch (Exception err) {
					err.printStackTrace();
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
		}
	}
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		//-----------------------查找--------------------------------------------------------------------
		if (id.equalsIgnoreCase("btn_find")) {
			try {
				// A new search always restarts at page 1 with the current page size, and errors
				// are ignored here.
				setTableData(1, pageRows);
			}catch (Exception err) {

			}
		}else if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			}catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}else if (id.equalsIgnoreCase("btn_adjust")) {
			try {
				FListPanel pTable = this.main;
				List PTableData = pTable.getData();
				if (PTableData != null && PTableData.size() > 0) {
	                XMLData tempXml = (XMLData) PTableData.get(0);
	                // Unlike the double-click path, this test checks only untax_billname_id, and
	                // it clears the parent only when at least one row is checked.
	                if (Util.UIValueToDBValue(tempXml.get("untax_billname_id"), "").equals("") 
	                	&& this.lTable.getSelectedDataByCheckBox().size() > 0) {
	                	pTable.removeData();
	                }
	            }
			
				if (this.lTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i=0; i < this.lTable.getSelectedDataByCheckBox().size(); i++) {
						XMLData mxlData = (XMLData) this.lTable.getSelectedDataByCheckBox().get(i);
						mxlData.put("untax_billtype_id", mxlData.get("untax_billname_id"));
						mxlData.put("chr_id",  UUIDRandom.generate());
						mxlData.put("amount",  checkData(mxlData));
						pTable.addRow(mxlData);
					}
				}
				// The dialog closes even when no row was checked.
				this.dispose();
			}catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}
	}
	/**
	 * Returns the number of books in a row's bill range as text, or "" when the bill type has no
	 * untax_billname row.
	 */
	public String checkData(XMLData tempData){
		String benshu = "";
		try{
		
			String billType = Util.UIValueToDBValue(tempData.get("untax_billname_id"),"").replace("'", "''");
			//查询票据每本张数的SQL
		    
		    String whereSql = "";	
			// The bill type id is placed inside the quoted literal with its single quotes doubled.
			whereSql = "select untax_billname.packnum from untax_billname where 1=1 and untax_billname.chr_id = '"+billType+"'";
			
			IBS_BillPubManage bean = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
			.getBean("UnTax.BillPubManage_Service");
			List findList = bean.getListByWhereSql(whereSql);
			if (findList != null && findList.size() > 0){
				try{
					
					XMLData findData = (XMLData)findList.get(0);
					if (findData != null){
						// A missing packnum counts as 1, so the book count then equals the number
						// of bills.
						int packnum = Util.ObjToInt(findData.get("packnum"),1);
						// BigInteger lets long numeric bill numbers be subtracted, and only the
						// difference is narrowed to long. For example, 1001 to 1100 gives 100
						// bills, and with packnum 50 that is 2 books.
						long store_num = new java.math.BigInteger(Util.UIValueToDBValue(tempData.get("end_bill_no"),"0")).subtract(new java.math.BigInteger(Util.UIValueToDBValue(tempData.get("bgn_bill_no"),"0"))).longValue() + 1;
						long booknum = store_num / packnum;
						// A range shorter than one pack, such as 30 bills with packnum 50, gives 0
						// by integer division and is counted as 1.
						if (booknum == 0){
							booknum = 1;
						}
						benshu = String.valueOf(booknum);
					}
					else{
						// With a null first row, the bill count itself is returned.
						long store_num = Util.ObjToLong(tempData.get("end_bill_no"),0) - Util.ObjToLong(tempData.get("bgn_bill_no"),0) + 1;
						benshu = String.valueOf(store_num);
					}
					
				}catch(RuntimeException e){
					throw e;
				}
			}
		}catch(Exception err){
			// Every failure, including the rethrown runtime one, leaves wrapped in a
			// RuntimeException, which the callers show in a message box.
			throw new RuntimeException(err);
		}
		return benshu;
	}
	
}
