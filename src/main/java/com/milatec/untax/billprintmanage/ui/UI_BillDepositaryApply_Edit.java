/*
 * Shows a modal dialog to create or modify a bill depositary application: a header (printery,
 * serial number, remark) plus an editable detail table of bill ranges. The constructor builds the
 * form from an XML layout. It then fills the form with defaults in Add mode, or with the row
 * checked in the parent list through InitData otherwise. Cell-editor listeners recompute the
 * current row's dependent cells from untax_billname and untax_billprice lookups. Clicking OK
 * starts a thread named save, whose run() validates every row, sends the header and rows to the
 * service's Add or Mod, refreshes the parent and closes.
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
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billprintmanage.ibs.IBS_BillDepositaryApply;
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
import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so the save work in run() can execute on a separate thread started from
 * click(), rather than on the event-dispatch thread.
 */
public class UI_BillDepositaryApply_Edit extends InputFrame implements Runnable {

	private FPanel panel;
	/**
	 * Selects the save path in run(): "Add" calls the service's Add, "Mod" checks each row for
	 * overlapping ranges before calling Mod, and "Mod1" calls Mod without that check.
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
	 * Static, so the view definition loaded for the detail table is shared by every instance of
	 * this dialog and overwritten each time one is constructed.
	 */
	private static String V_BillDepositaryApply = null;
	private FPanel panelOutTable;
	public IBS_BillDepositaryApply beanBillDepositaryApply;
	private UI_BillDepositaryApply_Main parentMain = null;
	/**
	 * Holds the chr_id of the main record being modified; run() passes it to verdictAreaIsUsed
	 * when a detail row carries no main_id of its own. It stays empty in Add mode.
	 */
	private String guid = "";


	public UI_BillDepositaryApply_Edit(UI_BillDepositaryApply_Main bMain,
			String XmlFile, String sDoMethod) {
		// Passes true to the InputFrame constructor together with the application's main frame.
		super(Global.mainFrame, "", true);
		parentMain = bMain;
		DoMethod = sDoMethod;
		ModuleID = bMain.getModuleID();
		try {
			// 取得业务对象
			BeanFactory beanFactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
			// The service bean is looked up from the Spring bean factory for this module's
			// configuration, and all later queries and saves go through it.
			beanBillDepositaryApply = (IBS_BillDepositaryApply) beanFactory
					.getBean("UnTax.BillDepositaryApply_Service");
			UIControlFactory factory = new UIControlFactory(XmlFile);
			panel = (FPanel) factory.createControlById("panel_main");
			getContentPane().add(panel);
			// Every button found in the layout gets a RefAdapter wrapping this frame;
			// click(ActionEvent) identifies each button by its id.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i))
						.addActionListener(new RefAdapter(this));
			}
			// 设置窗口大小并居中
			Dimension d = new Dimension(850, 500);
			setSize(d);
			// Centres the fixed 850x500 window; on a 1920x1080 screen it is placed at
			// ((1920-850)/2, (1080-500)/2) = (535, 290).
			setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			// Each of the three steps that attach the detail table has its own try block, so a
			// RuntimeException in one is printed with its step number (1, 2 or 3) and the
			// constructor carries on.
			try {
				panelOutTable = (FPanel) panel.getSubControl("panel_detail");
			} catch (RuntimeException e) {
				panelOutTable = null;
				System.out.println("1:" + e.toString());
			}
			try {
				// The detail table's columns come from the "edit_detail" view of the
				// BillDepositaryApply configuration, so column ids such as bgn_bill_no, booknum
				// and print_num used below must exist in that view.
				V_BillDepositaryApply = ConfigUtil.getStrViewObject(
						"BillDepositaryApply", "edit_detail");
				fTable = new FListPanel();
				fTable.create(V_BillDepositaryApply);
			} catch (RuntimeException e) {
				fTable = null;
				System.out.println("2:" + e.toString());
			}
			try {
				panelOutTable.add(fTable);
			} catch (RuntimeException e) {
				System.out.println("3:" + e.toString());
			}

			ftxt_chr_id = (FTextField) panel.getSubControl("chr_id");
			ftxt_BILLSERIAL_NO = (FTextField) panel
					.getSubControl("billserial_no");

			// A new serial number is fetched for the fixed bill type code on every open, including
			// modify mode, before InitData fills the card.
			ftxt_BILLSERIAL_NO.setValue(ServiceFactory.getBillTypeServices()
					.getBillNo("401203", null));
			ftxtarea_remark = (FTextArea) panel.getSubControl("remark");
			ftree_printery_id = (FTreeAssistInput) panel
					.getSubControl("printery_id");
			// Passing false here and on the bill-type column editor below tells the tree input not
			// to take its value from existing data.
			ftree_printery_id.setIsSetValueByExistingData(false);

			ftxt_ORDER_NUM = (FLabel) panel.getSubControl("order_num");
			
			ftxt_ORDER_NUM.setVisible(false);
			ftxt_CREATE_USER = (FLabel) panel.getSubControl("maker_name");
			
			ftxt_CREATE_USER.setForeground(Color.blue);
			ftxt_CREATE_USER.setTitle("制单人:" + Global.user_code + " "
					+ Global.getUserName());
			ftxt_CREATE_DATE = (FLabel) panel.getSubControl("latest_op_date");
			
			ftxt_CREATE_DATE.setForeground(Color.BLUE);
			ftxt_CREATE_DATE.setTitle("制单日期:" + DateTimeUtils.getNowStrTime());

			// DoMethod="Add"新增，"Mod"修改
			if (DoMethod.equals("Add")) {
				
				this.setTitle("财政票据增加");
				XMLData xmlDb = (XMLData)beanBillDepositaryApply.getFirstPrintery().get(0);
				ftree_printery_id.setValue(xmlDb.get("chr_id"));
				
				XMLData tempData = new XMLData();
				tempData.put("make_date", DateTimeUtils.getNowStrDate()
						);
				fTable.addRow(tempData);
			} else {
				this.setTitle("财政票据修改");
				this.InitData();
			}
			
			// Attaches an extra text field to the print_num column, initialised with the current
			// time and styled with red background, green text and font size 50.
			FBaseTableColumn myColumn1 = fTable.getColumnById("print_num");
			FTextField treeAssisProv = new FTextField();
			treeAssisProv.setId("print_num_sub");
			treeAssisProv.setValue(DateTimeUtils.getNowStrTime());
			treeAssisProv.setBackground(Color.RED);
			treeAssisProv.setForeground(Color.GREEN);
			treeAssisProv.setFontSize(50);
			treeAssisProv.setVisible(true);
			myColumn1.addControl(treeAssisProv);
			myColumn1.setVisible(true);
			
			
			// The bill-type column's tree input is limited by the parent's selecttreesql
			// condition, so only the bill types the main list allows can be picked.
			FBaseTableColumn myColumn11 = fTable.getColumnById("billtype_id");
			treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(parentMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn11.addControl(treeAssisModlID);
			System.out.println("this.bgMain.selecttreesql : "+parentMain.selecttreesql);		
			
			 
			// 把各个域事件注册
			fTable.stopEditing(); 
			fTable.getColumnById("bgn_bill_no").getEditDataField().setForeground(Color.RED);
			
			fTable.getColumnById("bgn_bill_no").getEditDataField().setForeground(Color.green);
			// The listeners below chain the row calculations: start number runs numEditingEvent,
			// end number runs store_numEvent when Util.putRangeNum accepts the row, bill type runs
			// billTypeEditingEvent, price runs priceEditingEvent, quantity runs store_numEvent,
			// make date runs setSaleDate and book count runs pack_numEvent. Cancelled edits
			// trigger nothing.
			fTable.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(
					new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							numEditingEvent();
						}
					});
			fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(
					new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							if (Util.putRangeNum(fTable.getCurrentRow(), "print_num")) {
								store_numEvent();
							}
						}
					});
			fTable.getColumnById("billtype_id").getCellEditor().addCellEditorListener(
					new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							billTypeEditingEvent();
						}
					});
			fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(
					new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							priceEditingEvent();
						}
					});
			fTable.getColumnById("print_num").getCellEditor().addCellEditorListener(
					new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							store_numEvent();
						}
					});
			fTable.getColumnById("make_date").getCellEditor().addCellEditorListener(
					new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							setSaleDate();
						}
					});
			
			fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(
					new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							pack_numEvent();
						}
					});
			
			// Fetches the renderer of cell (1,1) of the right-hand table, casts it to
			// DefaultTableCellRenderer and sets its background to blue.
			DefaultTableCellRenderer pt = (DefaultTableCellRenderer)fTable.getRightActiveTable().getCellRenderer(1, 1);
			pt.setBackground(Color.BLUE);
			fTable.getRightActiveTable().getCellRenderer(1, 1);
			
			
			
			this.setVisible(true);
		} catch (Exception err) {
			// Any checked exception raised during construction is reported in a message box
			// instead of being thrown to the caller.
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}
	
	/**
	 * Sets print_num to the inclusive size of the current row's range, end minus start plus one.
	 * For example, start 100 and end 199 give 100. The row is then deleted and re-added at the
	 * same index so the table shows the new value. If parsing fails, the stack trace is printed
	 * and whatever value had been computed so far is written.
	 */
	public void refreshSum()
	{
		XMLData xmlRow = (XMLData)fTable.getCurrentRow();
		long iCurMonValue = 0;
		try {
			iCurMonValue = Util.ObjToLong(xmlRow.get("end_bill_no"), 0L);
			iCurMonValue = iCurMonValue-Util.ObjToLong(xmlRow.get("bgn_bill_no"), 0L)+1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		xmlRow.put("print_num",String.valueOf(iCurMonValue));
		int thisrow =fTable.getCurrentRowIndex(); 
		fTable.deleteRow(thisrow);
		fTable.addRow(xmlRow,thisrow);
	}

	
	/**
	 * Loads modify mode: it takes the first checked row of the parent list, records its chr_id in
	 * guid, and shows it in the billCard card. It then fetches that record's detail rows through
	 * getBillDepositaryApplyDetail, using the chr_id as Condition. Errors are only printed,
	 * leaving the form partly filled.
	 */
	public void InitData() {
		try {
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("财政票据修改");
			List BillDepositaryApplyMainData = (parentMain.lTable
					.getSelectedDataByCheckBox());
			XMLData retData = null;
			if (BillDepositaryApplyMainData != null
					&& BillDepositaryApplyMainData.size() > 0) {
				retData = (XMLData) BillDepositaryApplyMainData.get(0);
			}
			// guid存主单chr_id
			guid = retData.get("chr_id") == null ? ""
					: retData.get("chr_id").toString();

			FCard card = (FCard) panel.getSubControl("billCard");
			card.setData(retData);
			XMLData xmlCondition = new XMLData();
			xmlCondition.put("Condition", retData.get("chr_id").toString());
			
			// 取得业务对象
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
			// A second service instance is obtained locally from the same configuration; the field
			// of the same name is not used in this method.
			IBS_BillDepositaryApply beanBillDepositaryApply = (IBS_BillDepositaryApply) beanfactory
					.getBean("UnTax.BillDepositaryApply_Service");

			List lstData = (beanBillDepositaryApply
					.getBillDepositaryApplyDetail(xmlCondition));

			fTable.setData(lstData);
		} catch (Exception err) {
			System.out.println("updataData - err: " + err.toString());
		}
	}

	// 按钮事件处理
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_Ok")) {
			// The thread name "save" is what run() checks, so renaming it here without changing
			// run() would make the OK button do nothing.
			Thread save = new Thread(this, "save");
			save.start();			
			
			
		} else if (id.equalsIgnoreCase("btn_Cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		} else if (id.equalsIgnoreCase("btn_Add")) { // 增加明细
			
			try {
				XMLData tempData = new XMLData();
				tempData.put("make_date", DateTimeUtils.getNowStrDate()
						);
				// Each added detail row starts with only make_date set to today; the other cells
				// are filled by the editing events.
				fTable.addRow(tempData);
			} catch (Exception err) {
				System.out.println("btn_Add : " + err.toString());
			}
		} else if (id.equalsIgnoreCase("btn_Del")) { // 删除明细

			// Deletion requires at least one row checked by checkbox; otherwise the user is told
			// to select records and nothing changes.
			if ((fTable.getSelectedDataByCheckBox() == null)
					|| fTable.getSelectedDataByCheckBox().size() <= 0) {
				new MessageBox("请选择要删除的记录！", 2, 1).show();
				return;
			}

			fTable.deleteSelectedRows();
		
		} else if (id.equalsIgnoreCase("select_area")) { // 选取调拨额度
			
			
			try {
				// Restricts the search to allow-print detail rows whose main untax_billallowprint
				// record has isend=1. UI_SearchCheckBill_Edit receives the source and target table
				// names and the column ids it maps into this dialog.
				String str_Where =" and exists(select null from untax_billallowprint  where chr_id=pre.main_id and isend=1)";
				new UI_SearchCheckBill_Edit(
						this, "选取调拨额度", 
						"untax_billallowprint_detail",
						"untax_billaccreditprint_detail",
						str_Where,
						"",
						"billtype_id",
						"bgn_bill_no",
						"end_bill_no",
						"print_num",
						"bill_length"
						);				
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			
		}
	}

	// 线程处理
	private FTreeAssistInput treeAssisModlID;
	/**
	 * Runs only on the thread named "save". It disables the dialog and shows a progress frame and
	 * wait cursor. Then it validates, saves, refreshes the parent, reports success and disposes.
	 * Any exception, including the validation messages, undoes the disabling and is shown in a
	 * message box, so the dialog stays open for correction.
	 */
	public void run() {
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			this.setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",false);
			
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			XMLData BillAllowPrintMainData = new XMLData();
			try {
				// 检查输入
				if (ftree_printery_id.getValue() == null) {
					throw new Exception("必须选择印刷厂！");
				}
				if(fTable.getRowCount()==0){
					throw new Exception("必须填写明细！");
				}
				
				XMLData xmlTmp = null;
				// Per row, in order: the bill type must be set, booknum must be non-zero, and
				// make_date must be present. The start and end numbers must not be longer than the
				// bill_length from untax_billname. make_date must not be before today. The first
				// failing row stops the save, and its 1-based number appears in the message.
				for(int i = 0;i<fTable.getData().size();i++)
				{
					xmlTmp = (XMLData)fTable.getData().get(i);
					if(xmlTmp.get("billtype_id") == null || xmlTmp.get("billtype_id").equals(""))
					{
						throw new Exception("第"+String.valueOf(i+1)+"行没有选择票据样式，必须选择票据样式！");	
					}
					
					if(xmlTmp.get("booknum") == null || Util.ObjToInt(xmlTmp.get("booknum"),0) ==0)
					{
						throw new Exception("第"+String.valueOf(i+1)+"行没有输入本数！");
					}
					if(xmlTmp.get("make_date") == null || xmlTmp.get("make_date").equals(""))
					{
						throw new Exception("第"+String.valueOf(i+1)+"行没有选择入库时间！");
					}
					
					XMLData finData = (XMLData)beanBillDepositaryApply.findDataListByWhere("select * from untax_billname " +
							"    where chr_id ='"+quoteSqlText(xmlTmp.get("billtype_id").toString())+"' ", true);
					// bill_length is parsed from the lookup result, so a bill type with no
					// untax_billname row or a null length aborts the save with an exception.
					int bill_length = Integer.parseInt(finData.get("bill_length").toString());
					String bgn = xmlTmp.get("bgn_bill_no") == null ? "0" : xmlTmp.get("bgn_bill_no").toString();
					String end = xmlTmp.get("end_bill_no") == null ? "0" : xmlTmp.get("end_bill_no").toString();
					if (bgn.length()>bill_length)
					{
						throw new Exception("第"+(i+1)+"行起始号码长度不正确！正确号码长度为"+bill_length+"位");
					}
					if (end.length()>bill_length)
					{
						throw new Exception("第"+(i+1)+"行终止号码长度不正确！正确号码长度为"+bill_length+"位");
					}
					
					
					
					String makeDate = xmlTmp.get("make_date").toString().trim();                 //入库时间
					// Both dates go through the same yyyy-MM-dd format, so the comparison is at
					// day precision and a make_date equal to today passes.
					String thisDate = new Date(System.currentTimeMillis()).toString();  //当前日期
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					
					if (df.parse(makeDate).before(df.parse(thisDate)))
						throw new Exception("入库时间应该大于当前时间！");  
					
					
					 
				}
				
				BillAllowPrintMainData.put("DoMethod", DoMethod);
				BillAllowPrintMainData.put("ModuleID", ModuleID);
				// Text fields pass through UIValueToDBValue with an empty-string default, while
				// the printery value is stored as returned by the tree input.
				BillAllowPrintMainData.put("chr_id", Util.UIValueToDBValue(ftxt_chr_id.getValue(), ""));
				BillAllowPrintMainData.put("billserial_no", Util.UIValueToDBValue(ftxt_BILLSERIAL_NO.getValue(), ""));
				BillAllowPrintMainData.put("printery_id", ftree_printery_id.getValue());
				BillAllowPrintMainData.put("is_deleted", "0");
				BillAllowPrintMainData.put("remark", Util.UIValueToDBValue(ftxtarea_remark.getValue(), ""));
				if (DoMethod.equalsIgnoreCase("Add")) {
					beanBillDepositaryApply.Add(BillAllowPrintMainData, fTable
							.getData());
				} else if (DoMethod.equalsIgnoreCase("Mod")) {
					// Only in Mod mode, every row must have a start number, and verdictAreaIsUsed
					// must report no existing range for its start, end, main id (falling back to
					// guid) and bill type. Otherwise the save stops naming that row.
					List billData = this.fTable.getData();
					for ( int  i=0;i<billData.size();i++){
						XMLData ptData = (XMLData)billData.get(i);
						if(null==ptData.get("bgn_bill_no")||ptData.get("bgn_bill_no").equals(""))
						{
							throw new Exception("第"+(i+1)+"行请输入起始号码！");
						}
						if (beanBillDepositaryApply.verdictAreaIsUsed(ptData.get("bgn_bill_no").toString(),
								Util.UIValueToDBValue(ptData.get("end_bill_no"), ""),Util.UIValueToDBValue(ptData.get("main_id"), guid),ptData.get("billtype_id").toString()))
						{
							throw new Exception("第"+(i+1)+"行数据库已经存在相应票据区间！");
							
						}						
					}
					
					beanBillDepositaryApply.Mod(BillAllowPrintMainData, fTable
							.getData());
					
				} else if (DoMethod.equalsIgnoreCase("Mod1")) {
					
					beanBillDepositaryApply.Mod(BillAllowPrintMainData, fTable
							.getData());
				}
				
				// The parent list is refreshed before the success message, so the main list
				// already shows the saved data when the user closes it.
				parentMain.refreshDb();
				pf.dispose();
				if (DoMethod.equalsIgnoreCase("Add")) {
					new MessageBox("增加成功！", 2, 1).show();
				} else {
					new MessageBox("修改成功！", 2, 1).show();
				}
				this.dispose();
			} catch (Exception err) {
				pf.dispose();
			
				this.setEnabled(true);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	// 票据种类选择事件,通过票据种类选好依据主键取相应的价格和有效期限
	public void billTypeEditingEvent() {
		try {
			XMLData finData = (XMLData)beanBillDepositaryApply.findDataListByWhere("select a.canusemonths,a.printery_id, a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price " +
								" from untax_billname a, untax_billprice b where a.FINANCE_PRICE_ID = b.chr_id(+)     and a.chr_id ='"+quoteSqlText(fTable.getCurrentRow().get("billtype_id").toString())+"' ", true);
			fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
			fTable.getCurrentRow().put("billterm", finData.get("end_date"));
			fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));
			fTable.getCurrentRow().put("measure", finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));
			fTable.getCurrentRow().put("price", finData.get("price"));
			fTable.getCurrentRow().put("canusemonths", finData.get("canusemonths"));
			setSaleDate();																				
		} catch (Exception err) {
			System.out.println("billTypeEditingEvent :  "+err.toString());
		}
	}

	// 填本数事件,通过本数，起始号码和价格算出印制数量、金额和终止号码
	public void pack_numEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if (Util.UIValueToDBValue(retData.get("billtype_id"), "").equals(""))
				return;
			XMLData billTypeSX = (XMLData) beanBillDepositaryApply.findDataListByWhere(
					"select a.canusemonths, a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price ,a.packnum from untax_billname a, untax_billprice b where a.print_price_id = b.chr_id (+)    and a.chr_id ='"+quoteSqlText(fTable.
					getCurrentRow().get("billtype_id").toString())+"' ", true);
			
			int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"),0);
			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"),"0"));
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue( retData.get("booknum"), "0"));
			// Uses the price already stored in the row by an earlier bill-type or price event, not
			// the price from this query.
			double price = Util.ObjToFloat(retData.get("price"),0.0);
				BigInteger this_num = packnum.multiply(booknum);
				fTable.getCurrentRow().put("print_num", this_num.toString());
				// 根据本数求出总金额
				double money = price *(booknum.intValue())/Util.getPriceBook();
				fTable.getCurrentRow().put("money", String.valueOf(money));
				if (booknum.compareTo(new BigInteger("0"))==0)
					return;
				//获取起始号码
				BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"),"0"));
				BigInteger big_end = new BigInteger("0");
				if (Util.ObjToLong(retData.get("bgn_bill_no"),0L)==0)
					return;
				//起始号码加数量加-1
				big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
				String  x_end = big_end.toString();
				for ( int i=x_end.length(); i<bill_length; i++)
			{
				x_end= "0"+x_end;
			}				
				fTable.getCurrentRow().put("end_bill_no", x_end);
				
		
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	
	//输入本数，起始号码事件，求出金额,有效日期
	public void numEditingEvent() {
		
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if (Util.UIValueToDBValue(retData.get("billtype_id"), "").equals(""))
				return;
			if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals(""))
				return;
			String bgn = "0";
			String end = "0";
			if(retData.get("bgn_bill_no") != null && !retData.get("bgn_bill_no").equals(""))
			{
				bgn = retData.get("bgn_bill_no").toString();
			
			}
			
			
			//取包内数量
			BigInteger packnum = new BigInteger(( (XMLData) 
					beanBillDepositaryApply.findDataListByWhere("select a.canusemonths, a.bill_length,a.end_date,a.packnum, b.chr_id,b.measure,b.muls,b.price " +
					" from untax_billname a, untax_billprice b where a.print_price_id = b.chr_id (+)    and a.chr_id ='"+quoteSqlText(fTable.getCurrentRow().get("billtype_id").toString())+"' ", true)).get("packnum")
					.toString());
			//取本数
			long booknum = Util.ObjToLong( retData.get("booknum"), 0L);
			//以本数*包内数量
			BigInteger count = packnum.multiply(new BigInteger(""+booknum));
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));//起始停止号 -> 2903600
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(BigInteger.ONE);
				booknum = count.divide(packnum).longValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			end = String.valueOf(big_end);
			int bill_length = 0;
			// bill_length is cached in the row after the first lookup, so later events skip the
			// query.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt( ((XMLData) beanBillDepositaryApply.findDataListByWhere("select * from untax_billname " +
								"   where chr_id ='"+quoteSqlText(retData.get("billtype_id").toString())+"' ", true)).get("bill_length").toString());
					fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			}
			if(!bgn.equals("0"))
			{
				String x_bgn = bgn;
				// Pads with leading zeros until the string reaches bill_length; "1001" with length
				// 8 becomes "00001001". A value already that long or longer is left unchanged.
				for ( int i=0; i<bill_length-bgn.length(); i++)
			 {
					x_bgn= "0"+x_bgn;
			 }				
				fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}
			if(!end.equals("0"))
			{
				String x_end = end;
				for ( int i=0; i<bill_length-end.length(); i++)
			 {
					x_end= "0"+x_end;
			 }				
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			//以本数*包内数量
			fTable.getCurrentRow().put("print_num", count.toString());
			double price = Util.ObjToFloat( retData.get("price"), 0.0);
			double money = price*booknum/Util.getPriceBook();
			fTable.getCurrentRow().put("money", money+"");
			
			// The unpadded start number is passed on, even though the row now holds the padded
			// form.
			setCanUseDate(bgn,retData.get("billtype_id").toString());
		
		} catch (Exception err) {
			System.out.println("numEditingEvent : " + err.toString());
		}
	}
	
	//根据起始号码取出可以使用时间,有效日期
	private void setCanUseDate(String bgn_bill_no,String billType)
	{	
		try {
			 BeanFactory beanFactory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			IBS_BillPubManage	 beanAllowPrintTable = (IBS_BillPubManage) beanFactory
					.getBean("UnTax.BillPubManage_Service");
			String canuseDate = beanAllowPrintTable.getCanUseDateByBgn(bgn_bill_no,billType);
			fTable.getCurrentRow().put("canusedate", canuseDate);
		} catch (Exception err) {
			err.printStackTrace();  
		}
	}

	//库存量输入事件，求出本数和金额
	public void store_numEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if (retData.get("billtype_id")==null||retData.get("billtype_id").toString().equals(""))
				return;
			if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals(""))
				return;
			//取起始号码
			
			
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			//取出库存量
			String store_num = Util.UIValueToDBValue(retData.get("print_num"), "0");
			BigInteger big_bgn = new BigInteger(bgn);
			//计算-> 2903600+20000-1  停止号码
			BigInteger big_end = big_bgn.add(new BigInteger(store_num)).subtract(new BigInteger("1"));
			end = big_end.toString();
			int bill_length = 0;
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt( ((XMLData) beanBillDepositaryApply.findDataListByWhere(
								"select bill_length from untax_billname  where chr_id ='"+quoteSqlText(retData.get("billtype_id").toString())+"' ", true))
								.get("bill_length").toString());
					fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			}
			if(!end.equals("0"))
			{
				String x_end = end;
				for ( int i=0; i<bill_length-end.length(); i++)
		{
					x_end= "0"+x_end;
		}				
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			
			//取包内数量
			BigInteger packnum = new BigInteger(( (XMLData) 
						beanBillDepositaryApply.findDataListByWhere("select a.canusemonths, a.bill_length,a.end_date,a.packnum, b.chr_id,b.measure,b.muls,b.price " +
						" from untax_billname a, untax_billprice b where a.print_price_id = b.chr_id(+)     and a.chr_id ='"+quoteSqlText(fTable.getCurrentRow().get("billtype_id").toString())+"' ", true)).get("packnum")
						.toString());
			//以库存量(80000)/包内数量(2400)
			BigInteger booknum = new BigInteger(store_num).divide(packnum);
			//得出本数
			fTable.getCurrentRow().put("booknum", booknum.toString());
			double price = Util.ObjToFloat( retData.get("price"), 0.0);
			double money = price *booknum.intValue()/Util.getPriceBook();
			fTable.getCurrentRow().put("money", money+"");
		} catch (Exception err) {
			System.out.println("store_numEvent : " + err.toString());
		}
	}
	
	//票价选择事件，取出价格、计量单位和倍数，并按起止号码求出印制数量
	public void priceEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			XMLData finData = (XMLData)beanBillDepositaryApply.findDataListByWhere("select price as price,measure,muls  from UNTAX_BILLPRICE " +
					"where chr_id ='"+quoteSqlText(Util.UIValueToDBValue(retData.get("untax_billprice_id"),""))+"' ", true);
			if(retData.get("bgn_bill_no") != null && retData.get("end_bill_no") !=null)
			{
				String bgn = Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0");
				String end = Util.UIValueToDBValue(retData.get("end_bill_no"), "0");
				String count ="";
						// BigInteger takes bill numbers of any length.
						count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE).toString();
				if(!bgn.equals("0")&& !end.equals("0"))
				{
					fTable.getCurrentRow().put("print_num",count);
				}
			}
			fTable.getCurrentRow().put("price", finData.get("price"));
			fTable.getCurrentRow().put("measure",finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));
		} catch (Exception err) {
			System.out.println("priceEditingEvent : " + err.toString());
		}
	}
	
	//将值转为SQL字符串常量内容（单引号加倍）
	private static String quoteSqlText(String value)
	{
		return value.replaceAll("'", "''");
	}
	
	//根据入库时间，有效期月份算出有效日期
	private void setSaleDate()
	{
		try {
			int month = Util.ObjToInt(fTable.getCurrentRow().get("canusemonths"),0);
			System.out.println("month : "+month);
			String pt = Util.UIValueToDBValue(fTable.getCurrentRow().get("make_date"),"");
			int nowMonth = Util.ObjToInt(Integer.valueOf(pt.substring(5,7)),0)-1;
			java.util.Date thisDate = null;
			Calendar cal = new GregorianCalendar(Util.ObjToInt(pt.substring(0,4),0),
													Util.ObjToInt(new Integer(nowMonth),0),
													Util.ObjToInt(pt.substring(8,10),0));
			thisDate = cal.getTime();
			// shijiDate keeps only the four-digit year of the shifted date, so the June 30 and
			// December 31 terms are always in the year the validity period ends.
			String shijiDate = DateTimeUtils.addCalendar(thisDate, Calendar.MONTH, month).substring(0,4);
			String xinzaDate = DateTimeUtils.addCalendar(thisDate, Calendar.MONTH, month);
			if(DateTimeUtils.compareTwoDate(shijiDate+"-06-30",xinzaDate) == 1)
			{
				fTable.getCurrentRow().put("billterm", shijiDate.substring(0,4)+"-06-30");
			}else if(DateTimeUtils.compareTwoDate(shijiDate+"-06-30",xinzaDate) == -1)
			{				
				fTable.getCurrentRow().put("billterm", shijiDate.substring(0,4)+"-12-31");
			}else if(DateTimeUtils.compareTwoDate(shijiDate+"-06-30",xinzaDate) == 0)
			{
				fTable.getCurrentRow().put("billterm", xinzaDate);
			}
			
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

}
