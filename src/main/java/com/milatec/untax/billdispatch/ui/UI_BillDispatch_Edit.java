/*
 * Runs a modal dialog that records or edits one bill dispatch application. The dialog has a header
 * card (application number, applicant unit, receiver, remark) and a grid of bill ranges with these
 * columns: bill style, start and end number, quantity, book count, price and money. Cell-editor
 * listeners recompute the dependent columns after each committed edit. click handles the buttons;
 * saving runs on a thread named "save" that validates the header and every row, hands everything
 * to the dispatch service, then refreshes the parent window's list. In "update" mode updateData
 * fills the dialog from the parent's first ticked row before it is shown, and list_del collects
 * deleted grid rows for the save.
 */
package com.milatec.untax.billdispatch.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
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
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatch;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.InputOperation;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * 票据调拨申请
 */
public class UI_BillDispatch_Edit extends InputFrame implements Runnable {

	/* 界面变量 */
	private FPanel panel; //		公共基础界面
	/**
	 * Container the detail grid is added to; it stays null if the layout has no "panel_02".
	 */
	private FPanel panelOutTable; //	HEAD下面表	
	/**
	 * Holds the row_data template that is cloned for every new grid row, both at startup and on
	 * "add_row".
	 */
	private DefaultValue defaultValue;

	/* 业务逻辑对象 */
	public IBS_BillDispatch BillDispatchBean;

	/* 父窗体 */
	private UI_BillDispatch_Main bgMain;

	/**
	 * Either "add" or "update". It decides whether the duplicate-number check runs, which mode is
	 * passed to the save, and how the parent list is refreshed afterwards.
	 */
	private String method; //update,add
	/**
	 * chr_id of the record being edited. Only updateData assigns it, so in add mode it stays null
	 * when passed to the service lookups and the save.
	 */
	private String guid; //	id

	/**
	 * Index in the parent list of the row that is replaced after an update save.
	 */
	int row = 0; //	选中行

	/**
	 * Row that checkArea was comparing when it found an overlap.
	 */
	private int areaRow = -1;

	/* 主信息头 */
	private FTextField billserial_no; //	申请单号
	
	/**
	 * Copied from the edited parent row and put back into the refreshed parent row, because the
	 * card data does not carry them.
	 */
	private String create_date; //		创建日期
	private String create_user; //	创建人

	/**
	 * Its value narrows the receiver choices to entries whose rg_code_id contains it.
	 */
	private FTreeAssistInput editor_id; //	申请单位
	private FTreeAssistInput receiver; //	接收人
	private FTextArea remark; //	备注

	private FLabel make_shan_ren; //制单人:
	private FLabel make_shan_date; //制单日期:

	public FListPanel parentTable; // 主表
	/**
	 * Rows removed with "del_row". They pile up over the dialog's life and are passed to the save
	 * together with the remaining grid rows.
	 */
	private List list_del; // 明细表删除的行

	private XMLData xMLData_tempInfo_up;// 更新用临时表
	/**
	 * Detail rows currently stored for guid. They are reloaded before each range check and before
	 * the save, and are also handed to the range-picking dialog.
	 */
	private List list_tempInfo_down; // 临时表(下载)
	
	/**
	 * Entry unit and auto-entry checkbox are hidden, but valueChanged still enables, disables and
	 * resets them.
	 */
	private FTreeAssistInput tree_IEN_Id; //调拨附属信息入账单位
	private FCheckBox chk_Is_AutoInStore; //明细自动入帐

	/**
	 * 构造方法
	 */
	public UI_BillDispatch_Edit(UI_BillDispatch_Main bgMain, String Method) {
		super(Global.mainFrame, "票据调拨申请登记", true);
		try {

			// The layout comes from an XML description; every control below is fetched from panel
			// by its id, so ids must match that file.
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/billdispatch/xml/BillDispatch_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			// The service bean is taken from a Spring bean factory, and every lookup and the save
			// go through it.
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdispatch/conf/BillDispatch_Conf.xml");
			BillDispatchBean = (IBS_BillDispatch) factoryBean.getBean("UnTax.BillDispatch_Service");

			this.getContentPane().add(panel);

			defaultValue = new DefaultValue(this);
			method = Method;
			this.bgMain = bgMain;
			list_del = new ArrayList();

			/* 添加BUTTON事件响应 */
			List list = UITools.getControlByType(this, "button");
			// Each button gets a RefAdapter bound to this dialog; click tells the buttons apart by
			// the id read from the event source.
			for (int i = 0; list != null && i < list.size(); i++)
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));

			/** 初始化录入窗口 **/
			billserial_no = (FTextField) panel.getSubControl("billserial_no"); //申请单号
			// A fresh application number for code "401204" is requested on every opening. In add
			// mode this is the number that the duplicate check at save time tests.
			billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401204", null)); //生成票号
			make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren"); //制单人
			make_shan_date = (FLabel) panel.getSubControl("make_shan_date"); //制单日期

			editor_id = (FTreeAssistInput) panel.getSubControl("editor_id"); //申请单位
			editor_id.setIsSetValueByExistingData(false); //不按已有数据设置值
			// Offers only undeleted applicants whose code starts with the current region code
			// after every "00" is removed. For example, a region code "110000" becomes the prefix
			// "11".
			editor_id.setSearchCondition(" and is_deleted=0" + " and chr_code like " + " replace('" + Global.getCurrRegion() + "','00','')||'%' "); //当前区划体系
			
			receiver = (FTreeAssistInput) panel.getSubControl("receiver"); //接收单位
			receiver.setIsSetValueByExistingData(false); //不按已有数据设置值
			
			tree_IEN_Id = (FTreeAssistInput) panel.getSubControl("ien_id"); //入账单位
			tree_IEN_Id.setIsSetValueByExistingData(false); //不按已有数据设置值
			
			chk_Is_AutoInStore = (FCheckBox) panel.getSubControl("is_autoinstore");  //是否自动入帐 
			chk_Is_AutoInStore.setValue("0");
			chk_Is_AutoInStore.setVisible(false);
			
			// The receiver list is filtered by applicant; with no applicant yet it uses the fixed
			// '1' condition.
			if (editor_id.getValue() != null) {
				receiver.setSearchCondition(" and rg_code_id like " + "'%" + editor_id.getValue().toString() + "%' "); //由具体的值确定
			} else {
				receiver.setSearchCondition(" and rg_code_id ='1' "); //由具体的值确定
			}
			// Keeps the receiver filter in step with the applicant. Clearing the applicant (null
			// value) leaves the last filter in place.
			this.editor_id.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent e) {
					try {
						if (UI_BillDispatch_Edit.this.editor_id.getValue() != null) {
							receiver.setSearchCondition(" and rg_code_id like " + "'%" + UI_BillDispatch_Edit.this.editor_id.getValue().toString() + "%' ");
						}
					} catch (Exception ex) {
						System.out.println("辅助录入树设置valueChange事件:" + ex.toString());
					} 
				} 
			});

			remark = (FTextArea) panel.getSubControl("remark"); // 备注

			//DataGrid			
			try {
				// A failed lookup is printed and leaves panelOutTable null, so the add below then
				// fails and is only printed.
				panelOutTable = (FPanel) panel.getSubControl("panel_02"); // 表格.
			} catch (RuntimeException e) {
				panelOutTable = null;
				e.printStackTrace();
			}

			try {				
				fTable = new FListPanel();
				// Grid columns come from the "BillDispatch"/"edit_list" view configuration.
				fTable.create(ConfigUtil.getStrViewObject("BillDispatch", "edit_list")); // 动态创建表
			} catch (RuntimeException e) {
				fTable = null;
				e.printStackTrace();
			} // 动态创建表

			try {
				panelOutTable.add(fTable);
			} catch (RuntimeException e)
			{
				e.printStackTrace();
			}

			// Each column listener runs on editingStopped only, so cancelled edits change nothing.
			// Choosing a bill style pulls its length, strict flag, price id, measure, muls and
			// price into the row.
			fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
				  public void editingCanceled(ChangeEvent e) {}
  				
				  public void editingStopped(ChangeEvent e) {
				  								
					  billTypeEditingEvent(); 
					  } });
			 
			// Editing the start number rebuilds the end number, quantity and money from the book
			// count.
			fTable.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {}

				public void editingStopped(ChangeEvent e) {
					numEditingEvent();
				}
			});

			fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {}

				public void editingStopped(ChangeEvent e) {
					// An edited end number is pushed on only when Util.putRangeNum accepts the
					// row. store_numEvent then rebuilds the end number and book count from the
					// row's quantity.
					if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
						store_numEvent();
					}
				}
			});
			fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {}

				public void editingStopped(ChangeEvent e) {
					
					priceEditingEvent();
				}
			});

			// Editing the quantity recomputes end number, book count and money.
			fTable.getColumnById("store_num").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {}

				public void editingStopped(ChangeEvent e) {
					store_numEvent();
				}
			});
			
			// Editing the book count recomputes end number, quantity and money.
			fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {}

				public void editingStopped(ChangeEvent e) {
					pack_numEvent();

				}
			});

			//票据样式列使用辅助录入树
			FBaseTableColumn myColumn11 = fTable.getColumnById("untax_billname_id");
			// The bill style cell is edited through an assist tree over UNTAX_BILLTYPE, filtered
			// by the parent window's selecttreesql.
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);		
			myColumn11.addControl(treeAssisModlID);

			make_shan_ren.setTitle("制单人:" + Global.getUserName()); //制单人
			make_shan_ren.setForeground(Color.blue);
			make_shan_date.setTitle("制单日期:" + new InputOperation().getDate("yyyy-MM-dd")); //制单日期
			make_shan_date.setForeground(Color.blue);

			// Starts with one blank row cloned from the template, so edits go into the copy and
			// not into row_data itself. In update mode updateData replaces the grid content.
			fTable.addRow((XMLData) defaultValue.row_data.clone());
			if (Method.equals("update")) {
				updateData();
			}

			// These listeners are added only after loading. valueChanged also returns early while
			// the dialog is not yet visible.
			editor_id.addValueChangeListener(new RefValueChange(this));
			tree_IEN_Id.addValueChangeListener(new RefValueChange(this));
			
			tree_IEN_Id.setVisible(false);
			
			fTable.addMouseListener(new RefMouseAdapter(this));

			Dimension d = new Dimension(950, 600);
			this.setSize(d);
			
			// Centres the 950x600 dialog on the screen.
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				 (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2); 
			
			this.setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
			// Any setup failure is printed and shown in a message box.
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	public void priceEditingEvent() {
		// Runs after the price column is edited. With no price id it returns at once. Otherwise it
		// loads that price record and, when both numbers are present and neither is "0", sets the
		// inclusive count as store_num and money as price*booknum/getPriceBook(). For example,
		// price 2.5 and 4 books give 10 before that division. Price, measure and muls are copied
		// in every case that reaches the lookup.
		try {
			XMLData retData = fTable.getCurrentRow();
			if (retData.get("untax_billprice_id") == null) return;
			XMLData finData = BillDispatchBean.findDataListByPrice(retData.get("untax_billprice_id").toString());
			if (retData.get("bgn_bill_no") != null && retData.get("end_bill_no") != null) {
				String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get("bgn_bill_no").toString();
				String end = retData.get("end_bill_no") == null ? "0" : retData.get("end_bill_no").toString();
				String prc = finData.get("price") == null ? "0" : finData.get("price").toString();
				// Inclusive count: start 1001 and end 1100 give 100.
				String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE) + "";
				
				// A missing or unreadable book count counts as 0, which gives money 0.
				int booknum = Util.ObjToInt(retData.get("booknum"), 0);
				String money = Double.parseDouble(prc) * booknum / Util.getPriceBook() + "";
				if (!bgn.equals("0") && !end.equals("0")) { 
					fTable.getCurrentRow().put("store_num", count);
					fTable.getCurrentRow().put("money", money);					
				}
			}
			fTable.getCurrentRow().put("price", finData.get("price"));
			fTable.getCurrentRow().put("measure", finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));

		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	//按钮事件响应
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The button id is read with reflection through getId. If the source has no such
			// method, the error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// A source whose id is empty prints the "401PJ9" report.
		if (id.equalsIgnoreCase("")) {
			try {
				Util.printReportFrom(this, null, "401PJ9", true, "票据计划表");
			} catch (Exception e1) {			

				e1.printStackTrace();
			}
		}
		
		if (id.equalsIgnoreCase("btn_cancel")) //取消
		{
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		if (id.equalsIgnoreCase("add_row")) //添加行
		{
			try {
				fTable.addRow((XMLData) defaultValue.row_data.clone());

			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		if (id.equalsIgnoreCase("del_row")) //删除行
		{
			// Ticked rows are copied to list_del before they leave the grid, so the save can
			// remove their stored copies. With nothing ticked the user is warned instead.
			if (fTable.getSelectedDataByCheckBox() != null && fTable.getSelectedDataByCheckBox().size() > 0) {
				if (fTable.getSelectedDataByCheckBox() != null && fTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++) {
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();
			} else {
				new MessageBox("请选择要删除的数据！", 2, 1).show();
			}
		}
		if (id.equalsIgnoreCase("btn_save")) //保存
		{
			try {
				if (method.equals("add")) {
				}

				// Saving runs off the event thread. run() recognises this work only by the thread
				// name "save", so the name must stay as it is.
				Thread save = new Thread(this, "save");
				save.start();
			} catch (Exception err) {
				err.printStackTrace();
				new MessageBox(err.getMessage(), 1, 1).show();
			}		
		}

		if (id.equalsIgnoreCase("select_area")) //选取
		{
			try { 
				String printWhere = "";
				// Lists unused, undeleted printing areas with their count end-bgn+1, price id,
				// length and names. The text ends at "t.billType_id", so the search dialog it is
				// handed to must finish the condition.
				String sqlWhere = "select t.billType_id as untax_billname_id, "
					+ "(select dispatch_price_id from untax_billname " +
					"\twhere chr_id = billType_id) as untax_billprice_id, " +
					" bgn_bill_no ,end_bill_no " +
					",\t( end_bill_no-bgn_bill_no+1) as  store_num, " +
					"\t(select bill_length from untax_billname " +
					"\twhere chr_id = billType_id) as bill_length," +
					"\tt.rg_code,t.canusedate " +
					",(select chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname , " +
					" t.printery_id,is_province " +
					",decode( is_province,0,'印制','省领' )as is_province_chr" +
					",(select chr_code||' '||chr_name from UNTAX_BILLPRINTERY where chr_id = t.printery_id)" +
					"as printery_id_chr " +
					"\tfrom untax_billaccreditprint_area t,untax_billname ss" +
					"\twhere  t.is_used=0 and t.is_deleted=0 and t.billtype_id=ss.chr_id " +
					"\tand  " +
					"\t t.billType_id ";
				// Stored details of this record go with the query, so the picking dialog can take
				// them into account.
				list_tempInfo_down = BillDispatchBean.findDataListByName(guid);
				new UI_SearchCheckBill_Edit(this, "选取调拨额度", sqlWhere, list_tempInfo_down, null, "dispatch_price_id");
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	public void run() {
		// Runs only on the thread named "save"; any other caller of run does nothing.
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			// Blocks input and shows progress. Only the failure path undoes this, because success
			// disposes the dialog.
			this.setEnabled(false); //设置不可编辑
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				XMLData xmlData = new XMLData();

				// Header values come from the card, and guid is added so the service can tell an
				// update from a new record.
				FCard card = (FCard) this.panel.getSubControl("billCard");
				xmlData = card.getData();
				xmlData.put("guid", guid);

				//主表验证				
				if (billserial_no.getValue() == null || billserial_no.getValue().toString().equals("") ) {
					throw new Exception("申请单号输入不正确！");
				}
				
				// The duplicate-number check applies only in add mode, so an update may keep its
				// own number.
				if (BillDispatchBean.findDataById(billserial_no.getValue().toString()) && method.equals("add")) { //重复检测 
					throw new Exception("申请单号重复！");
				}
				
				if (editor_id.getValue() == null || editor_id.getValue().toString().equals("")) {
					throw new Exception("区划名称输入不正确！");
				}
				if (receiver.getValue() == null || receiver.getValue().toString().equals("")) {
					throw new Exception("接收人名称输入不正确！");
				}
								
				//明细表验证//	
				if (fTable.getData() == null || fTable.getData().size() <= 0) { //不能为空的字段
					throw new Exception("明细数据不能为空! ");
				}

				// Rows are checked in order and the first failure throws, so nothing is saved and
				// the message names the 1-based row. Each row needs a style, start and end, a
				// numeric bill_length, numbers that parse as integers, and numbers no longer than
				// bill_length.
				for (int i = 0; i < fTable.getData().size(); i++) {
					Map data = fTable.getDataByIndex(i);
					//名称
					if (data.get("untax_billname_id") == null || data.get("untax_billname_id").toString().trim().equals("")) {
						throw new Exception("票据样式不能为空！");
					}
					//起始号码
					if (data.get("bgn_bill_no") == null || data.get("bgn_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
					}
					//终止号码
					if (data.get("end_bill_no") == null || data.get("end_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
					}
					//号码长度					  
					int bill_length = Integer.parseInt(data.get("bill_length").toString());
					// These fallbacks cannot apply here, because empty numbers have already been
					// rejected above.
					String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
					String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();
					try {
						new BigInteger(bgn);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
					}
					try {
						new BigInteger(end);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
					}

					// Length is measured on the text as stored, padding included; for example,
					// "00001001" is 8 long.
					if (bgn.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！" + "正确号码长度为" + bill_length + "位");
					}
					if (end.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！" + "正确号码长度为" + bill_length + "位");
					}
					//行数据内部重复验证
					if (this.checkArea() != -1) {
						// checkArea compares every pair of rows, so an overlap anywhere in the
						// grid stops the save at the first row. areaRow is the row it was scanning
						// from and the return value is the other row.
						throw new Exception("当前明细数据重复！详细：第" + (areaRow + 1) + "行和第" + (this.checkArea() + 1) + "行票据样式区间重复! ");
					}

					//校验调拨 票据区间
					String strict = data.get("strict") == null ? null : data.get("strict").toString();

					//如果没有strict从票据分类表中获取
					if (data.get("strict") == null) {
						// A row whose style was never edited has no cached strict flag, so the
						// flag is read from the bill type record.
						XMLData finData = BillDispatchBean.findDataListByBillLength(data.get("untax_billname_id").toString());
						strict = finData.get("strict").toString();
					}

					list_tempInfo_down = BillDispatchBean.findDataListByName(guid);
					// When strict is "1" the range must pass judgeAreaInfo against the authorised
					// print areas for the row's style and canusedate. Otherwise it must not
					// overlap a range already in use, excluding this record's own guid.
					if (strict.equals("1")) { //单行是否可以调拨
						if (!BillDispatchBean.judgeAreaInfo("", Util.UIValueToDBValue(data.get("untax_billname_id"), ""), 
								"untax_billaccreditprint_Area", bgn,
								end, list_tempInfo_down, Util.UIValueToDBValue(data.get("canusedate"), ""))) {
							throw new Exception("第" + (i + 1) + "行票据样式区间不能调拨！");
						}
					} else { //行区间是否重复
						if (BillDispatchBean.verdictAreaIsUsed(bgn, end, xmlData.get("guid") == null ? null : xmlData.get("guid").toString(),
								data.get("untax_billname_id").toString())) {
							throw new Exception("第" + (i + 1) + "行票据样式与已经使用的票据样式重复！");
						}
					}

					//数量
					if (data.get("store_num") == null || data.get("store_num").toString().trim().equals("")) {
						throw new Exception("第" + (i + 1) + "行数量不能为空！");
					}
					// The quantity must be strictly positive; a non-numeric value throws from
					// BigInteger and its message is shown.
					if (new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == -1//负数
							|| new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == 0) //零
					{
						throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
					}
					
					list_tempInfo_down = BillDispatchBean.findDataListByName(guid);
				}

				list_tempInfo_down = BillDispatchBean.findDataListByName(guid);
				// Passes the header, mode, every grid row, the deleted rows, the parent's module
				// id and the stored details. Any failure lands in the catch below and leaves the
				// dialog open.
				BillDispatchBean.saveorUpdateKindData(xmlData, method, fTable.getData(), list_del, bgMain.moduleID, list_tempInfo_down);
				
				/*
				 * 提交后刷新主表
				 */
				if (method.equals("update")) {
					// After an update the parent row at index row is swapped for the saved header,
					// with the id and creation fields put back. After an add the parent's current
					// page is reloaded.
					xmlData.put("chr_id", guid);
					xmlData.put("create_date", create_date);
					xmlData.put("create_user", create_user);					
					 
					bgMain.lTable.deleteRow(row);
					bgMain.lTable.addRow(xmlData, row);

				} else if (method.equals("add")) {					
							
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				}
 
				pf.dispose();
				ShowMessage.showMessageBox("billdispatch", method);
			    this.dispose();

			} catch (Exception err) {
				// On failure the progress window is closed, the dialog and cursor are restored,
				// and the message is shown, so the user can correct the input and save again.
				err.printStackTrace();
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

				new MessageBox(err.getMessage(), 1, 1).show();

			}
		}
	}

	/**
	 *  修改中载入数据
	 * 
	 **/
	public void updateData() {
		// Loads the record to edit from the parent window. It expects at least one ticked row in
		// the parent list and uses the first one.
		try {
			FLabel mainTitle = (FLabel) this.panel.getSubControl("billtitle"); //标题
			mainTitle.setText("票据调拨申请单修改");
			this.setTitle("票据调拨申请单修改");

			parentTable = bgMain.lTable; // 主表
			// The current row index is only a starting value; a ticked row found in the list
			// overrides it below, so the later replace hits the edited record.
			row = parentTable.getCurrentRowIndex(); // 获得当前选中行的序号
			if (row < 0) row = 0;

			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				retData = (XMLData) billData.get(0);
				int idx = parentTable.getData().indexOf(retData);
				if (idx >= 0) row = idx;
			}
			guid = retData.get("chr_id") == null ? "" : retData.get("chr_id").toString();
			create_date = retData.get("create_date") == null ? "" : retData.get("create_date").toString();
			create_user = retData.get("create_user") == null ? "" : retData.get("create_user").toString();
			String receiver_user = retData.get("receiver") == null ? "" : retData.get("receiver").toString();
			FCard card = (FCard) this.panel.getSubControl("billCard");
			// The card is filled from the parent row before the receiver filter is rebuilt, so the
			// filter follows the loaded applicant.
			card.setData(retData);

			if (editor_id.getValue() != null) {
				receiver.setSearchCondition(" and rg_code_id like " + "'%" + editor_id.getValue().toString() + "%' "); //由具体的值确定
			} else {
				receiver.setSearchCondition(" and rg_code_id ='1' "); //由具体的值确定
			}
			// In update mode the applicant control carries this listener as well as the one added
			// in the constructor; both set the same filter.
			this.editor_id.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent e) {
					try {
						if (UI_BillDispatch_Edit.this.editor_id.getValue() != null) {
							receiver.setSearchCondition(" and rg_code_id like " + "'%" + UI_BillDispatch_Edit.this.editor_id.getValue().toString() + "%' ");
						}
					} catch (Exception ex) {
						System.out.println("辅助录入树设置valueChange事件:" + ex.toString());
					}
				}
			});

			// The receiver is set after its filter, so the saved receiver is offered in the list.
			receiver.setValue(receiver_user);

			make_shan_ren.setTitle("制单人:" + retData.get("create_user")); // 制单人

			// Replaces the constructor's blank row with the stored details of this record.
			fTable.setData(BillDispatchBean.findDataListByName(guid));
			this.xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard")).getData();
			xMLData_tempInfo_up.put("guid", guid);
			list_tempInfo_down = BillDispatchBean.findDataListByName(guid);

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 票据类型编辑事件
	 *
	 */
	public void billTypeEditingEvent() {
		// Runs after the bill style column is edited. It caches the style's length and strict flag
		// on the row for the save checks, and takes the price id from the looked-up record's
		// chr_id.
		try {
			XMLData retData = fTable.getCurrentRow();

			XMLData finData = BillDispatchBean.findDataListByBillLength(retData.get("untax_billname_id").toString());			
			fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
			fTable.getCurrentRow().put("strict", finData.get("strict"));
			fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));
			fTable.getCurrentRow().put("measure", finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));
			fTable.getCurrentRow().put("price", finData.get("price"));

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 号码编辑事件
	 *
	 */
	public void numEditingEvent() {
		try {
			XMLData retData = fTable.getCurrentRow();
			// Returns without changes until both a style and a start number are present.
			if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals("")) return;
			if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals("")) return;
			String bgn = "0";
			String end = "0";
			int bill_length;
			if (retData.get("bgn_bill_no") != null && !retData.get("bgn_bill_no").equals("")) bgn = retData.get("bgn_bill_no").toString();
			// The end number is rebuilt from the start number as start + packnum*booknum - 1.
			// For example, start 1001, packnum 50 and booknum 2 give 100 numbers and end 1100.
			// With booknum 0 an end already on the row is kept and the count and booknum follow
			// from it; with no end the end becomes start - 1.
			BigInteger packnum = new BigInteger(BillDispatchBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
			//套数
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);
			BigInteger count = packnum.multiply(new BigInteger(booknum + ""));

			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));
			// Worked case for the booknum 0 path: start 1001, end 1120 and packnum 50 give count
			// 120 and booknum 2, because integer division drops the remainder.
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(BigInteger.ONE);
				booknum = count.divide(packnum).intValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			end = big_end + "";
			// The bill length is fetched once and cached on the row when the style listener has
			// not set it.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillDispatchBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length", bill_length + "");
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			}

			// Left-pads with zeros to bill_length, so "1001" with length 8 becomes "00001001".
			// Numbers already at least that long stay as they are, and "0" is never written.
			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				for (int i = 0; i < bill_length - bgn.length(); i++) {
					x_bgn = "0" + x_bgn;
				}
				fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}

			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			// Quantity and money are written even when booknum is 0, which gives quantity 0 and
			// money 0 when no end number was present.
			fTable.getCurrentRow().put("store_num", count + "");
			double price = Util.ObjToFloat(retData.get("price"), 0);
			double money = price * booknum / Util.getPriceBook();//套数*单价
			fTable.getCurrentRow().put("money", money + "");
			

			// The usable date is looked up from the start number as entered, before padding.
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 数量编辑事件
	 *
	 */
	public void store_numEvent() {
		try {
			// Runs after a quantity or accepted end-number edit. The end number is start +
			// quantity - 1; for example, start 1001 with quantity 100 gives end 1100. A missing
			// quantity throws and is only printed, leaving the row as it was.
			XMLData retData = fTable.getCurrentRow();
			if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals("")) return;
			if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").equals("")) return;
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			String store_num = retData.get("store_num").toString();
			int bill_length;

			BigInteger big_bgn = new BigInteger(bgn);
			//终止号码 = 起始号码 + 数量 - 1
			BigInteger big_end = big_bgn.add(new BigInteger(store_num)).subtract(new BigInteger("1"));
			end = big_end + "";

			// Uses the cached bill length when present; otherwise it fetches the length and caches
			// it on the row.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillDispatchBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length", bill_length + "");
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			}

			// The end number is padded to bill_length exactly as in numEditingEvent.
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			//自动改变金额
			if (store_num != null && !store_num.equals("")) {
				String prc = Util.UIValueToDBValue(retData.get("price"), "0");
				Util.UIValueToDBValue(retData.get("muls"), "0");
				// Money here is price * booknum / getPriceBook(), as on the other paths, with booknum
				// taken from the quantity (store_num / packnum).
				BigInteger booknum = new BigInteger(store_num).divide(new BigInteger(BillDispatchBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString()));
				// Worked case: quantity 120 and packnum 50 give booknum 2, and the 20 left over is
				// not counted in money.
				fTable.getCurrentRow().put("booknum", booknum.toString());
				String money = Double.parseDouble(prc) * booknum.intValue() / Util.getPriceBook() + "";
				fTable.getCurrentRow().put("money", money);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	//	套数编辑事件
	private void pack_numEvent() {
		// Runs after the book count is edited. It returns with the row unchanged when there is no
		// style, the book count is 0, or the start number is 0 or missing. Otherwise it sets
		// quantity = packnum*booknum, end = start + quantity - 1 and money =
		// price*booknum/getPriceBook().
		try {
			XMLData retData = fTable.getCurrentRow();
			if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "").equals("")) return;
			XMLData billTypeSX = BillDispatchBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
			//票据长度
			int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);
			//盒数
			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"), "0"));
			//套数
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"), "0"));
			//单价
			double price = Util.ObjToFloat(retData.get("price"), 0);
			
			//如果套数为零
			if (booknum.compareTo(new BigInteger("0")) == 0) return;
			//起始号码
			BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0"));
			// The placeholder 0 is always replaced before use, because the early return below
			// skips all rows with no start number.
			BigInteger big_end = new BigInteger("0");

			//如果起始号码不存在则退出此次数据设置
			if (Util.ObjToLong(retData.get("bgn_bill_no"), 0) == 0) return;
			//当前数量 = 盒数*套数
			BigInteger this_num = packnum.multiply(booknum);

			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));

			// 终止号码左补零到票据长度
			String x_end = big_end.toString();
			// Pads from the current length up to bill_length; for example, end 1100 with length 6
			// becomes "001100".
			for (int i = x_end.length(); i < bill_length; i++) {
				x_end = "0" + x_end;
			}
			double money = price * booknum.intValue() / Util.getPriceBook();//套数*单价
			fTable.getCurrentRow().put("end_bill_no", x_end);
			fTable.getCurrentRow().put("store_num", this_num.toString());
			fTable.getCurrentRow().put("money", String.valueOf(money));

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Finds two rows of the same bill style whose ranges overlap. It returns the index of the
	 * second row and leaves the first in areaRow, or returns -1 when none overlap. Every ordered
	 * pair is tested, so a range that lies inside another is caught from the other direction. For
	 * example, rows 1001-1100 and 1050-1200 of one style return 1 with areaRow 0. An exception
	 * while reading rows is printed and reported as -1.
	 */
	public int checkArea() {
		try {
			List list = fTable.getData();
			if (list == null || list.size() <= 0) return -1;
			for (int i = 0; i < list.size(); i++) {
				XMLData datai = (XMLData) list.get(i);
				// areaRow is set even when nothing is found, so callers read it only after a
				// result other than -1.
				areaRow = i;
				String untax_billname_id_i;
				BigInteger bgn_bill_no_i;
				BigInteger end_bill_no_i;
				for (int j = 0; j < list.size(); j++) {
					if (i == j) continue;
					XMLData dataj = (XMLData) list.get(j);
					String untax_billname_id_j;
					BigInteger bgn_bill_no_j;
					BigInteger end_bill_no_j;

					untax_billname_id_i = datai.get("untax_billname_id").toString();
					untax_billname_id_j = dataj.get("untax_billname_id").toString();
					bgn_bill_no_i = new BigInteger(datai.get("bgn_bill_no").toString());
					bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());
					end_bill_no_i = new BigInteger(datai.get("end_bill_no").toString());
					end_bill_no_j = new BigInteger(dataj.get("end_bill_no").toString());

					//同一票据不能有重复区间
					if (untax_billname_id_i.equals(untax_billname_id_j)) {
						//起始号码落在区间内
						if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0)
								&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0)) {
							// Row j starts inside row i's range, both ends inclusive.
							return j;
						}
						//终止号码落在区间内
						else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0)
								&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0)) {
							// Row j ends inside row i's range, both ends inclusive.
							return j;
						}
					}
				}
			}
			return -1;

		} catch (Exception err) {
			err.printStackTrace();
			return -1;
		}
	}

	/**
	 * Same inclusive overlap test as checkArea, but for a single given range against every entry
	 * of list, with no style comparison. It returns the first index that overlaps, or -1. For
	 * example, 1001-1100 against entries 900-950 and 1090-1300 returns 1.
	 */
	public int checkCongFu(String bgn, String end, List list) {
		for (int j = 0; j < list.size(); j++) {
			XMLData dataj = (XMLData) list.get(j);
			BigInteger bgn_bill_no_i;
			BigInteger bgn_bill_no_j;
			BigInteger end_bill_no_i;
			BigInteger end_bill_no_j;
			bgn_bill_no_i = new BigInteger(bgn);
			bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());
			end_bill_no_i = new BigInteger(end);
			end_bill_no_j = new BigInteger(dataj.get("end_bill_no").toString());
			//起始号码落在区间内
			if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0)
					&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0)) {
				return j;
			}
			//终止号码落在区间内
			else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0)
					&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0)) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * 设置可使用日期
	 * @param bgn_bill_no 起始号码
	 * @param billType    票据类型
	 * 
	 */
	private void setCanUseDate(String bgn_bill_no, String billType) {
		// The service is fetched on every call. Its usable date for this start number and style is
		// written into the row's canusedate, which the save later passes to the range check. A
		// failure is only printed.
		try {
			IBS_BillPubManage BillPubManage_Bean = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service"); //读取配置文件
			String canuseDate = BillPubManage_Bean.getCanUseDateByBgn(bgn_bill_no, billType);
			fTable.getCurrentRow().put("canusedate", canuseDate);
		} catch (Exception err) {
			err.printStackTrace();
		} 
	}

	public void valueChanged(ValueChangeEvent e) {
		// Changes made while the dialog is hidden are ignored, which covers the loading done
		// before it is shown.
		if (!this.isVisible()) {
			return;
		}
		String id = "";
		try {
			// The source control is identified by its id through reflection, as in click.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// A new applicant always clears and locks the entry unit. Both it and the auto-entry
		// checkbox are enabled again only when the chosen applicant's chr_code equals the current
		// region; otherwise the checkbox is unchecked and locked.
		if (id.equalsIgnoreCase("editor_id")) {
			tree_IEN_Id.setValue(null);
			tree_IEN_Id.setEnabled(false);
			
			if (editor_id.getSelectedData() != null && editor_id.getSelectedData().get("chr_code") != null
					&& editor_id.getSelectedData().get("chr_code").equals(Global.getCurrRegion())){
				tree_IEN_Id.setEnabled(true);
				chk_Is_AutoInStore.setEnabled(true);
			}else{
				chk_Is_AutoInStore.setValue("false");
				chk_Is_AutoInStore.setEnabled(false);
			}			
			setTabColVisible();
		}

		if (id.equalsIgnoreCase("ien_id")) {
			// The auto-entry checkbox may be used only while no entry unit is chosen; choosing one
			// unchecks and locks it.
			if (tree_IEN_Id.getValue()==null) chk_Is_AutoInStore.setEnabled(true); 
			else {
				chk_Is_AutoInStore.setValue("false");
				chk_Is_AutoInStore.setEnabled(false);
			}
			setTabColVisible();
		}
		
	}

	private void setTabColVisible(){		
	}
}
