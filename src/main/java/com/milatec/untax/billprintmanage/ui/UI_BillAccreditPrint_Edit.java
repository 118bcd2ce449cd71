/*
 * A dialog for entering or editing a print authorization: a header with serial number, printery
 * and remark, and a grid of bill-number ranges. The constructor builds the form from an XML layout
 * and fills the grid. It also hooks cell editors so that editing a row's bill type, begin or end
 * number, booknum, print_num, price or make_date recalculates that row's other columns. DoMethod
 * "Add" starts with one blank row; any other value loads the record checked in the parent list
 * through InitData. The OK button starts a thread named "save". Its run() checks every row and
 * looks for overlapping ranges in the grid and in the database. It then calls Add or Mod and
 * refreshes the parent list.
 */
package com.milatec.untax.billprintmanage.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAccreditPrint;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.billpubmanage.ui.UI_SearchCheckBill_Edit;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so that saving can run on its own thread; run() acts only when the current
 * thread is named "save".
 */
public class UI_BillAccreditPrint_Edit extends InputFrame implements Runnable
{
	private FPanel panel;
	/**
	 * "Add" selects the insert path; run() treats any other value as a modification and calls Mod.
	 */
	private String DoMethod;
	private String ModuleID;

	private FTextField ftxt_BILLSERIAL_NO;
	private FTextField ftxt_chr_id;
	private FTreeAssistInput ftree_printery_id;
	private FTextArea ftxtarea_remark;
	private FLabel ftxt_ORDER_NUM;
	private FLabel ftxt_CREATE_USER;
	private FLabel ftxt_CREATE_DATE;
	/**
	 * Static, so every dialog instance shares this view definition and each construction
	 * overwrites it with the config lookup.
	 */
	private static String V_BillAccreditPrint;
	private FPanel panelOutTable;
	/**
	 * Service used for lookups, range checks and the final Add or Mod call.
	 */
	public IBS_BillAccreditPrint beanBillAccreditPrint;
	private UI_BillAccreditPrint_Main parentMain = null;
	/**
	 * chr_id of the record being edited, filled by InitData; stays empty in add mode and is passed
	 * to verdictAreaIsUsed during the save checks.
	 */
	private String guid = "";
	/**
	 * Bill-type selector placed in the billtype_id column; its search condition is narrowed
	 * whenever the printery changes.
	 */
	private FTreeAssistInput treeAssisModlID;

	public UI_BillAccreditPrint_Edit(UI_BillAccreditPrint_Main bMain, String XmlFile, String sDoMethod)
	{
		super(Global.mainFrame, "", true);
		parentMain = bMain;
		DoMethod = sDoMethod;
		ModuleID = bMain.getModuleID();
		try
		{
			// Resolves the service from its Spring configuration before any control is built,
			// because the grid listeners and the save path depend on it.
			BeanFactory beanFactory =
				BeanFactoryUtil.getBeanFactory(
					"com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml");
			beanBillAccreditPrint =
				(IBS_BillAccreditPrint) beanFactory.getBean(
					"UnTax.BillAccreditPrint_Service");
			UIControlFactory factory = new UIControlFactory(XmlFile);
			panel = (FPanel) factory.createControlById("panel_main");
			getContentPane().add(panel);

			//设置按钮监听
			List list = UITools.getControlByType(this, "button");
			// The null check in the loop condition means a layout with no buttons simply registers
			// nothing.
			for (int i = 0; list != null && i < list.size(); i++)
			{
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			this.setTitle("票据授权印刷");
			Dimension d = new Dimension(850, 500);
			this.setSize(d);
			// Centres the dialog on screen; on a 1920x1080 screen the top-left corner lands at
			// ((1920-850)/2, (1080-500)/2) = (535, 290).
			this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			// A missing detail panel leaves panelOutTable null. The add further down then throws a
			// RuntimeException, which is swallowed, so the rest of the form still builds.
			try
			{
				panelOutTable = (FPanel) panel.getSubControl("panel_detail");
			}
			catch (RuntimeException e)
			{
				panelOutTable = null;
			}
			// If the view definition cannot be loaded or the grid cannot be created, fTable
			// becomes null and the later column lookups fail into the outer catch.
			try
			{
				V_BillAccreditPrint = ConfigUtil.getStrViewObject(
						"BillAccreditPrint",
						"edit_detail");
				fTable =new FListPanel();
				fTable.create(V_BillAccreditPrint);
			}
			catch (RuntimeException e)
			{
				fTable = null;
			}
			try
			{
				panelOutTable.add(fTable);
			}
			catch (RuntimeException e)
			{
			}
			
			ftxt_chr_id = (FTextField) panel.getSubControl("chr_id");

			ftxt_BILLSERIAL_NO = (FTextField) panel.getSubControl("billserial_no");
			// Pre-fills the serial number from the bill-number service for this bill code.
			ftxt_BILLSERIAL_NO.setValue(
				ServiceFactory.getBillTypeServices().getBillNo(
					"401202",
					null));

			ftree_printery_id = (FTreeAssistInput) panel.getSubControl("printery_id");
			ftree_printery_id.setIsSetValueByExistingData(false);
			ftxtarea_remark = (FTextArea) panel.getSubControl("remark");

			ftxt_ORDER_NUM = (FLabel) panel.getSubControl("order_num");
			// The order number label exists in the layout but is kept hidden.
			ftxt_ORDER_NUM.setVisible(false);

			ftxt_CREATE_USER = (FLabel) panel.getSubControl("maker_name");
			ftxt_CREATE_USER.setForeground(Color.blue);
			// The maker and date labels are display-only and show the logged-in user and the
			// current time when the dialog opens.
			ftxt_CREATE_USER.setTitle(
				"制单人:" + Global.user_code + " " + Global.getUserName());

			ftxt_CREATE_DATE =
				(FLabel) panel.getSubControl("latest_op_date");
			ftxt_CREATE_DATE.setForeground(Color.BLUE);
			ftxt_CREATE_DATE.setTitle("制单日期:" + DateTimeUtils.getNowStrTime());
			// Add mode starts the grid with one row whose make_date is today, so the user has a
			// row to edit straight away.
			if (DoMethod.equals("Add"))
			{
				XMLData tempData = new XMLData();
				tempData.put("make_date", DateTimeUtils.getNowStrDate());
				fTable.addRow(tempData);
			}
			else
			{
               InitData();
			}
     
			// Attaches an extra text field to the print_num column, preset to the current time
			// string.
			FBaseTableColumn myColumn1 = (fTable)
				.getColumnById("print_num");
			FTextField treeAssisProv = new FTextField();
			treeAssisProv.setId("print_num_sub");
			treeAssisProv.setValue(DateTimeUtils.getNowStrTime());
			treeAssisProv.setBackground(Color.RED);
			treeAssisProv.setForeground(Color.green);
			treeAssisProv.setFontSize(50);

			treeAssisProv.setVisible(true);
			myColumn1.addControl(treeAssisProv);
			myColumn1.setVisible(true);

			(fTable).stopEditing();
			(fTable).getColumnById("bgn_bill_no").getEditDataField().setForeground(Color.
				red);
			(fTable).getColumnById("bgn_bill_no").getEditDataField().setForeground(Color.
				green);
			((FBaseTableColumn) (fTable).getColumnById("bgn_bill_no")).getCellEditor()
				.addCellEditorListener(new CellEditorListener()
			{
				public void editingCanceled(ChangeEvent e)
				{
				}

				// Editing the begin number recomputes end number, print_num and money from booknum
				// and packnum.
				public void editingStopped(ChangeEvent e)
				{
					//打印份数/包数
					numEditingEvent();
				}
			});
			((FBaseTableColumn) (fTable).getColumnById("end_bill_no")).getCellEditor().
				addCellEditorListener(new CellEditorListener()
			{
				public void editingCanceled(ChangeEvent e)
				{
				}

				public void editingStopped(ChangeEvent e)
				{
					numEditingEvent();
				}
			});
			((FBaseTableColumn) (fTable).getColumnById("billtype_id")).getCellEditor().
				addCellEditorListener(new CellEditorListener()
			{
				public void editingCanceled(ChangeEvent e)
				{

				}

				// Choosing a bill type pulls its length, price data and usable months into the row
				// and recomputes billterm.
				public void editingStopped(ChangeEvent e)
				{
					//启用期
					billTypeEditingEvent();
				}
			});
			((FBaseTableColumn) (fTable).getColumnById("untax_billprice_id")).getCellEditor().
				addCellEditorListener(new CellEditorListener()
			{
				public void editingCanceled(ChangeEvent e)
				{
				}

				// Changing the price item reloads price, measure and muls and recomputes money.
				public void editingStopped(ChangeEvent e)
				{
					//设置金额
					priceEditingEvent();
				}
			});
			((FBaseTableColumn) (fTable).getColumnById("print_num")).getCellEditor().
				addCellEditorListener(new CellEditorListener()
			{
				public void editingCanceled(ChangeEvent e)
				{
				}

				// Editing print_num derives the end number and booknum from the begin number.
				public void editingStopped(ChangeEvent e)
				{
					store_numEvent();
				}
			});
			((FBaseTableColumn) (fTable).getColumnById("make_date")).getCellEditor().
			addCellEditorListener(new CellEditorListener()
		{
			
			public void editingCanceled(ChangeEvent e) {
				
			}

			public void editingStopped(ChangeEvent e) {
				// Editing make_date recomputes billterm from canusemonths.
				setSaleDate();
				
			}
		});
			((FBaseTableColumn) (fTable).getColumnById("booknum")).getCellEditor().
				addCellEditorListener(new CellEditorListener()
			{
				public void editingCanceled(ChangeEvent e)
				{
				}

				public void editingStopped(ChangeEvent e)
				{
					// Editing booknum derives the end number, print_num and money.
					pack_numEvent();
					//打印份数/包数
				}
			});

			FBaseTableColumn myColumn11 = (fTable)
				.getColumnById("billtype_id");
			treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			// The selector starts with the parent's base bill-type condition and is narrowed later
			// by the printery listener.
			treeAssisModlID.setSearchCondition(bMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn11.addControl(treeAssisModlID);

			System.out.println("1this.bgMain.selecttreesql : " + bMain.selecttreesql);
			// When the printery changes, the bill types allowed for it (non-deleted rows of
			// untax_billallowprint_detail) become an IN list on the selector. The condition is
			// rebuilt from parent.selecttreesql each time, so repeated changes replace the filter
			// rather than stacking it.
			ftree_printery_id.addValueChangeListener(new ValueChangeListener()
			{
				public void valueChanged(ValueChangeEvent e)
				{
					try
					{
						// A cleared printery makes getValue() null; the resulting exception is
						// caught below and only printed.
						String print_id = ftree_printery_id.getValue().toString();
						List printList = ((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).getListByWhereSql(
							"select billtype_id from untax_billallowprint_detail where printery_id = '" + print_id
							+ "' and is_deleted=0");
						// Builds the value list for the IN clause from the billtype_id column of
						// the query result.
						String print_where = Util.generatePrintData(printList, "billtype_id", true);

						treeAssisModlID.setSearchCondition(parentMain.selecttreesql +
							" and chr_id in (" + print_where + ")");

					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}

			});

			// Shown only after every control and listener is wired.
			setVisible(true);
		}
		catch (Exception err)
		{
			// Any failure during construction is shown in a message box; setVisible may then never
			// have been reached.
			System.out.println("票据授权印制申请:" + err.toString());
			(new MessageBox("票据授权印制申请:" + err.toString(), 1, 1)).show();
		}
	}
	/**
	 * 重新计算合计
	 * */
	public void refreshSum(){
		  // Sets print_num to end minus begin plus one, for example begin 1001 and end 1100 give
		  // 100. The row is then deleted and re-added at the same index so the grid shows the new
		  // value.
		  XMLData xmlRow = fTable.getCurrentRow();
		  long iCurMonValue=0;
		  try{
			  iCurMonValue = Util.ObjToLong(xmlRow.get("end_bill_no"), 0);
			  iCurMonValue = iCurMonValue
			  -Util.ObjToLong(xmlRow.get("bgn_bill_no"), 0)
			  +1; 
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		  xmlRow.put("print_num",String.valueOf(iCurMonValue));
		  
		  int thisrow = fTable.getCurrentRowIndex();
		  fTable.deleteRow(thisrow);
		  fTable.addRow(xmlRow,thisrow);
	}
	  
	/**
	 * Fills the form from the first row checked in the parent list and loads that record's detail
	 * rows.
	 */
	public void InitData(){
		//初始化界面值，显示该用户下的相应数据
		try{
			FLabel mainTitle = (FLabel)panel.getSubControl("billtitle");
			mainTitle.setText("票据授权印制修改");
			List BillAccreditPrintMainData = this.parentMain.lTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			// If nothing is checked, retData stays null and the next line throws. The catch only
			// prints, so the dialog opens with an empty grid.
			if (BillAccreditPrintMainData != null && BillAccreditPrintMainData.size()>0)
				retData = (XMLData) BillAccreditPrintMainData.get(0);
			
			this.guid = retData.get("chr_id") == null ? "" : retData.get("chr_id").toString();
			FCard card =(FCard)panel.getSubControl("billCard");
			// In edit mode the printery is locked, so the bill-type filter tied to it stays as it
			// was when the record was saved.
			ftree_printery_id.setEditable(false);
			ftree_printery_id.setEnabled(false);
			ftree_printery_id.setValue(retData.get("printery_id"));
			// The card binds the header fields from the selected row by their ids.
			card.setData(retData);
			XMLData xmlCondition = new XMLData();
			// The detail query is keyed by the main record's chr_id under "Condition".
			xmlCondition.put("Condition",retData.get("chr_id").toString());
			BeanFactory  beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml");
            // This local variable shadows the field but resolves the same bean name from the same
            // configuration.
            IBS_BillAccreditPrint beanBillAccreditPrint = (IBS_BillAccreditPrint) beanfactory.getBean("UnTax.BillAccreditPrint_Service");
			
            List lstData = beanBillAccreditPrint.getBillAccreditPrintDetail(xmlCondition);
			fTable.setData(lstData);
		}catch(Exception err){
			System.out.println("updataData - err: " + err.toString());
		}
	}
	
	/**
	 * Dispatches button presses by the source's id, read reflectively through getId. A source
	 * without that method is logged and the click is ignored.
	 */
	public void click(ActionEvent e)
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_Ok"))
		{
			// Saving runs off the event thread under the name "save", which run() checks before
			// doing anything.
			Thread save = new Thread(this, "save");
			save.start();
		}
		//取消
		else if (id.equalsIgnoreCase("btn_Cancel"))
		{
			try
			{
				dispose();
			}
			catch (Exception err)
			{
				(new MessageBox(err.getMessage(), 1, 1)).show();
			}
		}
		else if (id.equalsIgnoreCase("btn_Add"))
		{
			try
			{
				    XMLData tempData = new XMLData();
				    tempData.put("make_date", DateTimeUtils.getNowStrDate());
					fTable.addRow(tempData);

			}
			catch (Exception err)
			{
				System.out.println("btn_Add : " + err.toString());
			}
		}
		else if (id.equalsIgnoreCase("btn_Del"))
		{
			// Deleting requires at least one row checked in the grid.
			if(fTable.getSelectedDataByCheckBox()==null ||fTable.getSelectedDataByCheckBox().size()<=0)
			{
				new MessageBox("请选择要删除的记录！", 2, 1).show();
			}
			else
			{
				fTable.deleteSelectedRows();
			}
		}
		else if (id.equalsIgnoreCase("select_area"))
		{
			try
			{
				// The grid is cleared before the printery check, so a missing printery still
				// leaves the grid empty.
				this.fTable.removeData();
				String wheresql = "";
				if(this.ftree_printery_id.getValue()==null)
					throw new Exception("请选择印刷厂!");
				String print_id = this.ftree_printery_id.getValue().toString();
				wheresql = " and pre.printery_id = '"+print_id+"'";
				String str_Where ="";
				// In both cases only finished allowance records (isend=1) with a non-zero end
				// number for the chosen printery qualify. When the uniform flag is "1" they must
				// also have carryflag=0.
				if(beanBillAccreditPrint.getUniformFlag().equals("1"))
				{
					str_Where =" and exists(select null from untax_billallowprint  where chr_id=pre.main_id and isend=1 and carryflag=0) and pre.end_bill_no<>\'0\' "+wheresql;
				}
				else
				{
					str_Where =" and exists(select null from untax_billallowprint  where chr_id=pre.main_id and isend=1 ) and pre.end_bill_no<>\'0\' "+wheresql;					
				}			
				// Limits existing authorization details to those whose main record has
				// is_balance=0.
				String str_CurrWhere = " and exists(select null from untax_billaccreditprint  where is_balance=0 and untax_billaccreditprint_detail.main_id=chr_id) ";
				// Opens the picker over the allowance details, passing the source and target
				// tables, both filters and the column names for type, range, count and length.
				new UI_SearchCheckBill_Edit(this,
					"选取授权印刷额度",
					"untax_billallowprint_detail", "untax_billaccreditprint_detail",
					str_Where, str_CurrWhere,
					"billtype_id", "bgn_bill_no", "end_bill_no", "print_num","bill_length");

			}
			catch (Exception err)
			{
				(new MessageBox(err.getMessage(), 1, 1)).show();
			}
		}
	  
	}
	/**
	 * Runs only on the thread named "save". It disables the dialog and shows a progress frame,
	 * then validates. Every failed check throws an Exception whose message is shown by the catch
	 * at the end.
	 */
	public void run(){
		//检查需录入数据填写
		
	   
		if (Thread.currentThread().getName().equalsIgnoreCase("save"))
		{
			//设置按钮状态

			setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);

			//显示系统缺省的等待光标
			setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));

			XMLData BillAllowPrintMainData = new XMLData();
			try{
				if(this.ftree_printery_id.getValue()==null)
					throw new Exception("必须选择承印的印刷厂！");
				if(fTable.getRowCount()==0){
					throw new Exception("必须填写授权印制明细！");
				}
				XMLData xmlTmp = null;
				// For each row, in order: bill type, make_date, begin number and end number must
				// be present. Then come range order, length, date, duplicate checks inside the
				// grid and a database check. The first failure stops the save.
				for (int i = 0; i < fTable.getData().size(); i++)
				{
					xmlTmp = (XMLData)(fTable.getData()).get(i);
					if (xmlTmp.get("billtype_id") == null || (xmlTmp.get(
						"billtype_id")).equals(""))
					{
						throw new Exception("第" + String.valueOf(i + 1) +
							"行没有选择票据样式，必须选择票据样式！");
					}
					if (xmlTmp.get("make_date") == null || (xmlTmp.get(
						"make_date")).equals(""))
					{
						throw new Exception("第" + String.valueOf(i + 1) +
							"行没有选择交付时间！");
					}
					if (xmlTmp.get("bgn_bill_no") == null || (xmlTmp.get(
						"bgn_bill_no")).equals(""))
					{
						throw new Exception("第" + String.valueOf(i + 1) +
							"行起始号码不能为空！");
					}
					if (xmlTmp.get("end_bill_no") == null || (xmlTmp.get(
						"end_bill_no")).equals(""))
					{
						throw new Exception("第" + String.valueOf(i + 1) +
							"行终止号码不能为空！");
					}
					// A bill type without a row or without bill_length makes the parse below
					// throw, which aborts the save through the same catch.
					XMLData finData = (XMLData)(beanBillAccreditPrint.
									   findDataListByWhere(
										   "select * from untax_billname     where chr_id ='" +
										   (
											   xmlTmp.get("billtype_id").toString()) +
										   "' ", true));
					int bill_length = Integer.parseInt((finData.get("bill_length")).toString());
					
					
					String bgn = xmlTmp.get("bgn_bill_no")==null?"0":xmlTmp.get("bgn_bill_no").toString() ;
					String end = xmlTmp.get("end_bill_no")==null?"0":xmlTmp.get("end_bill_no").toString() ;

					// Compared as BigInteger because the numbers are zero-padded strings that can
					// exceed long range; "00000099" is less than "00000123".
					BigInteger bbng = new BigInteger(Util.
						UIValueToDBValue(xmlTmp.get("bgn_bill_no"), "0"));
					BigInteger bend =new BigInteger( Util.
						UIValueToDBValue(xmlTmp.get("end_bill_no"), "0"));
					

					// Only end below begin is rejected, so a single-bill range (begin equals end)
					// is accepted.
					if (bend.compareTo(bbng) == -1)
					{
						throw new Exception("第" + (i + 1) +
							"行起始号码应该小于终止号码!");
					}
					// Compares raw string length, so leading zeros count: with bill_length 8, a
					// nine-character "000012345" is rejected even though its value fits.
					if(bgn.length()>bill_length){
						throw new Exception("第" + (i + 1) +
						"行起始号码长度不正确！正确号码长度为"+bill_length+"位");
					}
					if(end.length()>bill_length){
						throw new Exception("第" + (i + 1) +
						"行终止号码长度不正确！正确号码长度为"+bill_length+"位");
					}
					String makeDate = xmlTmp.get("make_date").toString().trim();
					
					// Today's date as yyyy-MM-dd from java.sql.Date. Only dates strictly before
					// today fail, so a make_date of today passes.
					String thisDate = new java.sql.Date(System.currentTimeMillis()).toString();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					if(df.parse(makeDate).before(df.parse(thisDate))){
						throw new Exception("交付时间应该大于当前时间！");
					}
					
					// checkArea scans the whole grid, not just row i, so a duplicate anywhere
					// fails the save. It is called a second time to number the row in the message.
					if ( this.checkArea()!=-1)
					{
						throw new Exception("当前明细数据重复！详细：第" +
						(this.checkArea()+1)+ "行票据样式区间重复! ");
					}	
					System.out.println("guid : "+this.guid);
					// guid is the edited record's id, or empty in add mode; the service checks the
					// range against stored data for the same bill type.
					if (beanBillAccreditPrint.verdictAreaIsUsed(xmlTmp.get("bgn_bill_no").toString(), xmlTmp.get("end_bill_no").toString(), guid, xmlTmp.get("billtype_id").toString()))
					{
						throw new Exception("第" + (i + 1) +
						"行数据库已经存在相应票据区间！");
					}
				
				}
				BillAllowPrintMainData.put("DoMethod", DoMethod);
				BillAllowPrintMainData.put("ModuleID", ModuleID);
				// chr_id comes from the hidden field, and an empty value becomes an empty string.
				BillAllowPrintMainData.put("chr_id"
										 , Util.UIValueToDBValue(this.ftxt_chr_id.getValue(), ""));
				BillAllowPrintMainData.put("billserial_no"
										 , Util.
										 UIValueToDBValue(ftxt_BILLSERIAL_NO.getValue(), ""));
				
				BillAllowPrintMainData.put("printery_id"
										 , this.ftree_printery_id
										 .getValue());
				BillAllowPrintMainData.put("is_deleted","0");
				BillAllowPrintMainData.put("remark"
										 , Util.UIValueToDBValue(
										 this.ftxtarea_remark
										 .getValue(), ""));
				
				// The same header and the full grid go to either Add or Mod; the choice uses the
				// same DoMethod test as the success message below.
				if (DoMethod.equalsIgnoreCase("Add"))
				{
					beanBillAccreditPrint.Add(BillAllowPrintMainData,
											  this.fTable.getData());
					
				}
				else
				{
					beanBillAccreditPrint.Mod(BillAllowPrintMainData,
											  this.fTable.getData());
				}

				// The parent list is refreshed before the dialog closes so that it shows the saved
				// record.
				parentMain.refreshDb();
				pf.dispose();
				if (DoMethod.equalsIgnoreCase("Add")){
					new MessageBox("本次授权印制增加成功！", 2, 1).show();
				}
				else
				{
					new MessageBox("本次授权印制修改成功！", 2, 1).show();
				}
				dispose();
			}
			catch(Exception err)
			{
				// Restores the dialog so the user can correct the input and press OK again.
				pf.dispose();
				setEnabled(true);
				setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
				( new MessageBox(err.
								 getMessage()
								 , 1, 1)).show();
			}
		}
	}
	/**
	 * One query joins the bill type to its price with an Oracle outer join (+), so a type without
	 * a price still returns, with null price columns. billterm is first set from end_date, then
	 * recomputed by setSaleDate; if setSaleDate fails it keeps end_date.
	 */
	public void billTypeEditingEvent()
	{
		try
		{
			XMLData finData = (XMLData)(this.beanBillAccreditPrint.
				findDataListByWhere(
					"select a.canusemonths,a.printery_id, a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price  from untax_billname a, untax_billprice b where a.print_price_id = b.chr_id(+) "+
					"    and a.chr_id ='"+(fTable.getCurrentRow().get("billtype_id").toString())+"' ", true));
			fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
			fTable.getCurrentRow().put("billterm",finData.get("end_date"));
	        fTable.getCurrentRow().put("untax_billprice_id",finData.get("chr_id"));
	        fTable.getCurrentRow().put("measure",finData.get("measure"));
	        fTable.getCurrentRow().put("muls",finData.get("muls"));
	        fTable.getCurrentRow().put("price",finData.get("price"));
	        fTable.getCurrentRow().put("canusemonths",finData.get("canusemonths"));
	        setSaleDate();
		}
		catch (Exception err)
		{
			System.out.println("billTypeEditingEvent :  " + err.toString());
		}
	}
	/**
	 * Derives the range from booknum: end = begin + packnum * booknum - 1, left-padded to
	 * bill_length. For example, packnum 50, booknum 4, begin "00001001" and length 8 give
	 * print_num 200 and end "00001200".
	 */
	public void pack_numEvent(){
		try{
			XMLData retData = (XMLData)this.fTable.getCurrentRow();

			// Returns without changes when there is no bill type, booknum is 0, or the begin
			// number parses to 0, so a half-filled row is left alone.
			if (Util.UIValueToDBValue(retData.get("billtype_id"),"").equals(""))
			{
				return;
			}
			//取出包/册数, bill_length
			XMLData billTypeSX = (XMLData)(
				this.beanBillAccreditPrint.
				findDataListByWhere(
					"select a.canusemonths, a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price ,a.packnum from untax_billname a, untax_billprice b where a.print_price_id = b.chr_id (+)   "+
					" and a.chr_id ='"+(fTable.getCurrentRow().get("billtype_id").toString())+"' ", true));

			int bill_length = (Util.ObjToInt(billTypeSX.get("bill_length"), 0));
			
			BigInteger packnum = new BigInteger( Util.UIValueToDBValue(billTypeSX.get("packnum"), "0")  );
			//包/册数
			BigInteger booknum = new BigInteger( Util.UIValueToDBValue(retData.get("booknum"), "0")  );
			//价格
			double price = Util.ObjToFloat(retData.get("price"), 0);


			if (booknum.compareTo( new BigInteger("0"))==0)
			{
			   return;
			}
			
			BigInteger big_bgn = new BigInteger( Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0")  );
			BigInteger big_end = new BigInteger("0");
			if (Util.ObjToLong(retData.get("bgn_bill_no"), 0)==0)
			{
			   return;
			}

			BigInteger this_num = packnum.multiply(booknum);
			
			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
			
			String x_end = big_end.toString();
			for (int i = x_end.length(); i < bill_length; i++) {
				x_end = "0" + x_end;
			}
			
			
			// money is price times booknum divided by the price-per-book factor from Util.
			double money = price * booknum.intValue() / Util.getPriceBook();
			
			this.fTable.getCurrentRow().put("end_bill_no",x_end);
			this.fTable.getCurrentRow().put("print_num",this_num.toString());
			this.fTable.getCurrentRow().put("money",String.valueOf(money));			
			
		}catch(Exception err){
			err.printStackTrace();
		}
	}

	/**
	 * Runs after the begin or end number is edited. If booknum is non-zero, the end number is
	 * derived from it. If booknum is 0 and an end number exists, the count is derived from that
	 * end number instead.
	 */
	public void numEditingEvent()
	{
		try
		{
			XMLData retData = (XMLData)this.fTable.getCurrentRow();

			if (Util.UIValueToDBValue(retData.get("billtype_id"),"").equals(""))
			{
				return;
			}

			if (retData.get("bgn_bill_no") == null ||retData.get("bgn_bill_no").toString().equals(""))
			{
				return;
			}
			String bgn = "0";
			String end = "0";
			if (retData.get("bgn_bill_no") == null ||retData.get("bgn_bill_no").equals(""))
			{
				bgn = "0";
			}else{
			    bgn = retData.get("bgn_bill_no").toString();
			}	

			//取出包/册数
			XMLData billTypeSX = (XMLData)(
				this.beanBillAccreditPrint.
				findDataListByWhere(
					"select a.canusemonths, a.bill_length,a.end_date,a.packnum, b.chr_id,b.measure,b.muls,b.price  from untax_billname a, untax_billprice b where a.print_price_id = b.chr_id (+)   "+
					" and a.chr_id ='"+(fTable.getCurrentRow().get("billtype_id").toString())+"' ", true));
			
			// A bill type with no packnum makes this throw; the catch only prints, and the row
			// keeps its old values.
			BigInteger packnum = new BigInteger((billTypeSX.get("packnum")).toString());
			
			//包/册数
			int booknum = Util.ObjToInt(retData.get("booknum"),0);

			BigInteger count = packnum.multiply(new BigInteger(""+booknum));
			
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));
			end = String.valueOf(big_end);
			if (booknum == 0 && !Util.UIValueToDBValue(retData.get("end_bill_no"),"").equals(""))
			{
				end = retData.get("end_bill_no").toString();
				// With booknum 0, begin 1001 and end 1100, count becomes 1100 - 1001 + 1 = 100.
				count = new BigInteger(end).subtract(big_bgn).add(new BigInteger("1"));
			}
			
			int bill_length =0 ;
			// bill_length is looked up and cached in the row when missing, so later edits skip the
			// query.
			if (retData.get("bill_length")== null)
			{
				XMLData finData = (XMLData)(
					this.beanBillAccreditPrint.
					findDataListByWhere(
						"select * from untax_billname    where chr_id ='"+(retData.get("billtype_id").toString())+"' ", true));
				 bill_length = Integer.parseInt((finData.get("bill_length")).toString());
				this.fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			}
			else
			{
				bill_length = Integer.parseInt((retData.get("bill_length")).toString());
			}
			// Pads to bill_length with leading zeros, for example "1001" with length 8 becomes
			// "00001001"; the literal "0" is left unpadded.
			if(!bgn.equals("0")){
				String x_bgn = bgn;
				for(int i=0;i<bill_length-bgn.length();i++){
					x_bgn="0"+x_bgn;
				}
				this.fTable.getCurrentRow().put("bgn_bill_no",x_bgn);
			}
			if(!end.equals("0")){
				String x_end = end;
				for(int i=0;i<bill_length-end.length();i++){
					x_end="0"+x_end;
				}
				this.fTable.getCurrentRow().put("end_bill_no",x_end);
			}

			this.fTable.getCurrentRow().put("print_num",count.toString());
			
			
			//单价
			double price = Util.ObjToFloat(retData.get("price"), 0);
			
			// Based on booknum, not the count, so a range typed through the end number with
			// booknum 0 gives money 0.
			double money = price * booknum / Util.getPriceBook();
			this.fTable.getCurrentRow().put("money", money+"");
			
			// Receives the begin number as typed, before padding.
			setCanUseDate(bgn,retData.get("billtype_id").toString());
			
		}
		catch (Exception err)
		{
			System.out.println("numEditingEvent : " + err.toString());
		}
	}
	
	/**
	 * Asks the pub-manage service for the usable date of a begin number and bill type and stores
	 * it in canusedate. Failures are only printed.
	 */
	private void setCanUseDate(String bgn_bill_no,String billType){
		try{
			String canuseDate = ((IBS_BillPubManage)BeanFactoryUtil
	              .getBeanFactory(
	            		 "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
	              .getBean("UnTax.BillPubManage_Service")).getCanUseDateByBgn(bgn_bill_no, billType);
			
			fTable.getCurrentRow().put("canusedate", canuseDate);
			
		}catch(Exception err){
			err.printStackTrace();
		}
	}

	/**
	 * Runs after print_num is edited: end = begin + print_num - 1, padded to bill_length. booknum
	 * is then print_num divided by packnum, truncated, so 230 with packnum 50 gives 4.
	 */
	public void store_numEvent()
	{
		try
		{
			XMLData retData = (XMLData)this.fTable.getCurrentRow();
			if (retData.get("billtype_id")==null ||retData.get("billtype_id").toString().equals(""))
			{
				return;
			}
			if (retData.get("bgn_bill_no")==null ||retData.get("bgn_bill_no").toString().equals(""))
			{
				return;
			}
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";			
			
			//授权印刷本数
			String store_num = Util.UIValueToDBValue(retData.get("print_num"),"0");
			                       
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(new BigInteger(store_num)).subtract(new BigInteger("1"));
			end = big_end.toString();
			
			int bill_length = 0;
			if (retData.get("bill_length")==null)
			{
				XMLData finData = (XMLData)(
					this.beanBillAccreditPrint.
					findDataListByWhere(
						"select bill_length from untax_billname  where chr_id ='"+(retData.get("billtype_id").toString())+"' ", true));
				bill_length = Integer.parseInt((finData.get("bill_length")).toString());
				this.fTable.getCurrentRow().put("bill_length",String.valueOf(bill_length));
			}
			else
			{
				bill_length = Integer.parseInt((retData.get("bill_length")).toString());
			}
			// An end of exactly "0" (begin 1 and print_num 0) is not written.
			if(!end.equals("0")){
				String x_end = end;
				for(int i=0;i<bill_length-end.length();i++){
					x_end="0"+x_end;
				}
				this.fTable.getCurrentRow().put("end_bill_no",x_end);
			}		
			
			//取出包/册数
			XMLData billTypeSX = (XMLData)(
				this.beanBillAccreditPrint.
				findDataListByWhere(
					"select a.canusemonths, a.bill_length,a.end_date,a.packnum, b.chr_id,b.measure,b.muls,b.price  from untax_billname a, untax_billprice b where a.print_price_id = b.chr_id(+)    "+
					" and a.chr_id ='"+(fTable.getCurrentRow().get("billtype_id").toString())+"' ", true));
			
			BigInteger packnum = new BigInteger((billTypeSX.get("packnum")).toString());
			
			// A packnum of 0 throws here, after end_bill_no has already been updated, so booknum
			// and money keep their old values.
			BigInteger booknum = new BigInteger(store_num).divide(packnum);
			this.fTable.getCurrentRow().put("booknum",booknum.toString());
			
			//金额
			double price = Util.ObjToFloat(retData.get("price"), 0);
			double money = price * booknum.intValue() / Util.getPriceBook();
			this.fTable.getCurrentRow().put("money", money+"");
		}
		catch (Exception err)
		{
			System.out.println("store_numEvent : " + err.toString());
		}
	}
	
	/**
	 * Runs after the price item is chosen. When both numbers are non-zero, print_num becomes end -
	 * begin + 1 and money becomes price times count. The row then takes the new price, measure and
	 * muls, and money is recomputed as price times booknum over the price factor, which replaces
	 * the first money value.
	 */
	public void priceEditingEvent()
	{
		try
		{
			XMLData retData = (XMLData)fTable.getCurrentRow();

			XMLData finData = (XMLData)(
				this.beanBillAccreditPrint.
				findDataListByWhere(
					"select price as price,measure,muls  from UNTAX_BILLPRICE where chr_id ='"+(Util.UIValueToDBValue(retData.get("untax_billprice_id"),""))+"' ", true));

			if (!(retData.get("bgn_bill_no") == null || retData.get(
																	"end_bill_no") == null))
		    {
				 String bgn = Util.
					 UIValueToDBValue(
					 retData.get("bgn_bill_no"), "0");
				 String end = Util.
					 UIValueToDBValue(
					 retData.get("end_bill_no"), "0");
				 String prc = Util.UIValueToDBValue(finData.get("price"), "0");
				 String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(new BigInteger("1"))
				 	+ "";

				 // A count beyond int range makes parseInt throw, and then the price columns below
				 // are not updated either.
				 String money = (Double.parseDouble(prc) * Integer.parseInt(count)) +
								"";

				 if ( !(bgn.equals("0") || end.equals("0")))
				 {
					 this.fTable.getCurrentRow().put("print_num", count);
					 this.fTable.getCurrentRow().put("money", money);
				 }

			 }
			 this.fTable.getCurrentRow().put("price", finData.get("price"));
			 this.fTable.getCurrentRow().put("measure", finData.get("measure"));
			 this.fTable.getCurrentRow().put("muls", finData.get("muls"));
			 
			 // booknum defaults to 1 here, unlike the other handlers, so a row without booknum is
			 // priced as one book.
			 int booknum = Util.ObjToInt(retData.get("booknum"), 1);
			 
			 String prc = Util.UIValueToDBValue(retData.get("price"), "0");
			 String muls = Util.UIValueToDBValue(retData.get("muls"), "0");
			 
			 String money = (Double.parseDouble(prc) * booknum / Util.getPriceBook()) + "";
			 this.fTable.getCurrentRow().put("money", money);
		}
		catch (Exception err)
		{
			System.out.println("priceEditingEvent : " + err.toString());
		}
	}

	/*
	 * 判断明细数据中同一票据的号码区间是否重复，返回重复行的下标，无重复返回-1
	 */
	public int checkArea()
	{
		try
		{
			List list = this.fTable.getData();
			if(list != null && list.size()>0)
			{
				for(int i=0;i<list.size();i++)
				{
					XMLData datai = (XMLData)list.get(i);
					for(int j=0;j<list.size();j++)
					{
						if(i!=j)
						{
							XMLData dataj = (XMLData)list.get(j);
							String untax_billname_id_i = datai.get("billtype_id").toString();
							String untax_billname_id_j = dataj.get("billtype_id").toString();
							//起始号码
							BigInteger bgn_bill_no_i = new BigInteger(datai.get("bgn_bill_no").toString());
							BigInteger bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());
							//终止号码
							BigInteger end_bill_no_i =new BigInteger( datai.get("end_bill_no").toString());
							BigInteger end_bill_no_j =new BigInteger( dataj.get("end_bill_no").toString());
							if (untax_billname_id_i.equals(untax_billname_id_j))
							{
								if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.
									 compareTo(
									 bgn_bill_no_i) == 0)
									&&
									(bgn_bill_no_j.compareTo(end_bill_no_i) ==
									 - 1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0))
								{
									return j;
								}
								else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 ||
										  end_bill_no_j.compareTo(bgn_bill_no_i) == 0)
										 &&
										 (end_bill_no_j.compareTo(end_bill_no_i) == -1 ||
										  end_bill_no_j.compareTo(end_bill_no_i) == 0))
								{
									return j;
								}
							}
						}
					}
				}
			}
			return -1;
		}
		catch (Exception err)
		{
			err.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns the index of the first list row whose begin or end lies inside [bgn, end], ignoring
	 * bill type, or -1 for an empty list. Only this direction is tested, so a list row that
	 * strictly encloses the given range is not matched.
	 */
	public int checkCongFu(String bgn,String end,List list)
	{
		for(int i=0;i<list.size();i++)
		{
			XMLData dataj = (XMLData)list.get(i);
			BigInteger bgn_bill_no_i = new BigInteger(bgn);
			BigInteger bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());
			BigInteger end_bill_no_i = new BigInteger(end);
			BigInteger end_bill_no_j = new BigInteger( dataj.get("end_bill_no").toString());
			
			if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.
				 compareTo(
				 bgn_bill_no_i) == 0)
				&&
				(bgn_bill_no_j.compareTo(end_bill_no_i) ==
				 - 1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0))
			{
				return i;
			}
			else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 ||
					  end_bill_no_j.compareTo(bgn_bill_no_i) == 0)
					 &&
					 (end_bill_no_j.compareTo(end_bill_no_i) == -1 ||
					  end_bill_no_j.compareTo(end_bill_no_i) == 0))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Computes billterm from make_date plus canusemonths. make_date must be at least ten
	 * characters with year, month and day at yyyy-MM-dd positions; shorter input throws and is
	 * only printed.
	 */
	private void setSaleDate()
	{
		try
		{
            int month = Util.ObjToInt(fTable.getCurrentRow().get("canusemonths"),0);
            String pt = Util.UIValueToDBValue(fTable.getCurrentRow().get("make_date"),"");
            // The month is reduced by one because Calendar months start at 0, so "03" becomes 2.
            Calendar cal =new GregorianCalendar(Util.ObjToInt(pt.substring(0,4),0),Util.ObjToInt(pt.substring(5,7),0)-1,Util.ObjToInt(pt.substring(8,10),0));
            java.util.Date thisDate = cal.getTime();
            
            
            // shijiDate holds only the year of the shifted date, and xinzaDate holds the full
            // shifted date.
            String shijiDate = DateTimeUtils.addCalendar(
            		thisDate,Calendar.MONTH, month).substring(0, 4);
            String xinzaDate = DateTimeUtils.addCalendar(
            		thisDate,Calendar.MONTH, month);
            // Compares June 30 of that year with the shifted date. A result of 1 sets billterm to
            // June 30, -1 sets it to December 31 of the same year, and 0 keeps the shifted date.
            if(DateTimeUtils.compareTwoDate(shijiDate+"-06-30",xinzaDate)==1){
            	fTable.getCurrentRow().put("billterm", shijiDate.substring(0, 4)+"-06-30");
            }else if(DateTimeUtils.compareTwoDate(shijiDate+"-06-30",xinzaDate)==-1){
            	fTable.getCurrentRow().put("billterm", shijiDate.substring(0, 4)+"-12-31");
            }else if(DateTimeUtils.compareTwoDate(shijiDate+"-06-30",xinzaDate)==0){
            	fTable.getCurrentRow().put("billterm", xinzaDate);
            }
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}
}
