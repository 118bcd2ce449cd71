/*
 * Shows a modal dialog for registering a return of dispatched bills to store, with a header card
 * and a grid of detail rows, each row being one bill type with a number range. The constructor
 * builds the controls and looks up the service bean. It routes every button to click() and
 * attaches cell-editor listeners that recompute the current row's start, end, count, book count
 * and money whenever one of them is edited. Saving runs on a thread named "save", whose run()
 * validates the header and every row, hands card data, grid rows and deleted rows to
 * saveorUpdateKindData, then refreshes the main window's list. In "update" mode, updateData loads
 * the selected record, and its chr_id (guid) keys every later detail lookup.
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
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.backgroundutil.ibs.IBS_BackgroundUtil;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatchReturn;
import com.milatec.untax.billinstoremanage.ui.UI_SearchCheckBill_Edit;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.InputOperation;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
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
 * 票据调拨返库登记
 */
public class UI_BillDispatchReturn_Edit extends InputFrame implements Runnable {

	/**
	 * Root panel of the dialog; all other controls are fetched from it by id.
	 */
	private FPanel panel;
	/**
	 * Container for the detail grid; stays null if the "panel_02" lookup throws.
	 */
	private FPanel panelOutTable;
	/**
	 * Supplies row_data; each new grid row gets a clone of it rather than the template itself.
	 */
	private DefaultValue defaultValue;
	public IBS_BillDispatchReturn BillDispatchReturnBean;
	/**
	 * Main window that opened this dialog; provides selecttreesql, lTable, moduleID and the paging
	 * values used after saving.
	 */
	private UI_BillDispatchReturn_Main bgMain;
	/**
	 * Either "add" or "update"; selects the duplicate-serial check, the title and the refresh done
	 * after saving.
	 */
	private String method;
	/**
	 * chr_id of the record being edited; only updateData sets it, so in add mode it is null when
	 * passed to the service.
	 */
	private String guid;
	/**
	 * Index in the main list of the record being edited; that entry is replaced after an update
	 * save.
	 */
	int row = 0;
	/**
	 * Written by checkArea with the outer row of an overlapping pair; run() reads it to build the
	 * error text.
	 */
	private int areaRow = -1;
	private FTextField billserial_no;
	/**
	 * Creation date and user taken from the selected record and put back into the refreshed
	 * main-list row after an update.
	 */
	private String create_date;
	private String create_user;

	private FTreeAssistInput editor_id;
	private FTextArea remark;
	private FLabel make_shan_ren; // 制单人
	private FLabel make_shan_date; // 返库日期
	public FListPanel parentTable; // 主界面列表
	/**
	 * Rows removed with del_row, collected so the save call can delete them from storage too.
	 */
	private List list_del;

	/**
	 * Card data plus guid, captured when an existing record is loaded.
	 */
	private XMLData xMLData_tempInfo_up; // 主表数据
	/**
	 * Detail rows stored for guid; re-read before area selection, before each row's range check
	 * and right before saving.
	 */
	private List list_tempInfo_down; // 明细数据
 
	private FTreeAssistInput tree_IEN_Id; // 调入机构
	private FCheckBox chk_Is_AutoInStore;// 是否自动入库

	/**
	 * Method is expected to be "add" or "update"; any exception during construction is printed and
	 * shown in a message box.
	 */
	public UI_BillDispatchReturn_Edit(UI_BillDispatchReturn_Main bgMain,
			String Method) {

		// Modal dialog owned by the application's main frame.
		super(Global.mainFrame, "票据调拨返库登记", true);
		try {
			UIControlFactory uif = new UIControlFactory(
					"com/milatec/untax/billdispatch/xml/BillDispatchReturn_Edit.xml");
			panel = (FPanel) uif.createControlById("panel_main");

			// Service bean resolved from a Spring configuration; all data lookups and the save go
			// through it.
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdispatch/conf/BillDispatchReturn_Conf.xml");
			BillDispatchReturnBean = (IBS_BillDispatchReturn) factoryBean.getBean("UnTax.BillDispatchReturn_Service");

			getContentPane().add(panel);
			defaultValue = new DefaultValue(this);

			this.method = Method;
			this.bgMain = bgMain;
			list_del = new ArrayList();

			// 绑按钮
			List list = UITools.getControlByType(this, "button");
			// Every button in the dialog gets a RefAdapter, so each press lands in click(), which
			// dispatches on the control id.
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			

			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			
			// Header serial number is filled from the bill type services when the dialog opens,
			// also in update mode until the card data overwrites it.
			billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401215", null));

			make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
			make_shan_date = (FLabel) panel.getSubControl("make_shan_date");

			editor_id = (FTreeAssistInput) panel.getSubControl("editor_id");
			
			editor_id.setIsSetValueByExistingData(false);
			// Region defaults to the service's current region id, or is left empty when the
			// service has none.
			if (this.BillDispatchReturnBean.getCurrentRgChr_ID() != null) {
				editor_id.setValue(this.BillDispatchReturnBean
						.getCurrentRgChr_ID());
			} else {
				editor_id.setValue(null);
			}
            
			tree_IEN_Id = (FTreeAssistInput) panel.getSubControl("ien_id");
			tree_IEN_Id.setIsSetValueByExistingData(false);
			chk_Is_AutoInStore = (FCheckBox) panel
					.getSubControl("is_autoinstore");
			// Auto-in-store flag starts as "0" and is hidden; valueChanged still enables, disables
			// or resets it.
			chk_Is_AutoInStore.setValue("0");
			// 不显示自动入库
			chk_Is_AutoInStore.setVisible(false);
			
			remark = (FTextArea) panel.getSubControl("remark");
			// Each of these lookups is wrapped on its own, so a failure is printed and
			// construction continues with the field left null.
			try {
				panelOutTable = (FPanel) panel.getSubControl("panel_02");
			} catch (RuntimeException err) {
				panelOutTable = null;
				err.printStackTrace();
			}
			try {
				fTable = new FListPanel();
				fTable.create(ConfigUtil.getStrViewObject("BillDispatch",
						"edit_list"));
			} catch (RuntimeException err) {
				fTable = null;
				err.printStackTrace();
			}
			try {
				panelOutTable.add(fTable);
			} catch (RuntimeException err) {
				err.printStackTrace();
			}

			// Grid recalculation is driven by cell editors: finishing an edit in one of these
			// columns runs a handler for the current row, and cancelling an edit does nothing.
			fTable.getColumnById("untax_billname_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							// Changing the bill type copies its length, strictness, price and
							// units into the row.
							billTypeEditingEvent();
						}
					});

			fTable.getColumnById("bgn_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							// Finishing the start number recomputes the end number, count and
							// money from the book count.
							numEditingEvent();
						}
					});

			fTable.getColumnById("end_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							// Finishing the end number recomputes the row via store_numEvent only
							// when Util.putRangeNum returns true for the current row.
							if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
								store_numEvent();
							}
						}
					});

			fTable.getColumnById("untax_billprice_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							priceEditingEvent();
						}
					});

			// Finishing the quantity derives the end number and the book count from it.
			fTable.getColumnById("store_num").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							store_numEvent();
						}
					});

			// Finishing the book count derives the end number and quantity as packnum times book
			// count.
			fTable.getColumnById("booknum").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							pack_numEvent();
						}
					});

			// Bill type column is edited through a tree assist input over UNTAX_BILLTYPE, limited
			// by the main window's selecttreesql.
			FBaseTableColumn myColumn_11 = (FBaseTableColumn) fTable
					.getColumnById("untax_billname_id");
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn_11.addControl(treeAssisModlID);

			make_shan_ren.setTitle("制单人:" + Global.getUserName());
			make_shan_ren.setForeground(Color.blue);

			InputOperation iop = new InputOperation();
			make_shan_date.setTitle("返库日期:" + iop.getDate("yyyy-MM-dd"));
			make_shan_date.setForeground(Color.blue);

			// One blank row is added up front; in update mode updateData then loads the stored
			// rows through setData.
			fTable.addRow((XMLData) defaultValue.row_data.clone());
			if (Method.equals("update")) {
				updateData();
			}
			// 添加值变化监听
			editor_id.addValueChangeListener(new RefValueChange(this));
			tree_IEN_Id.addValueChangeListener(new RefValueChange(this));
            
			// 隐藏调入机构
			tree_IEN_Id.setVisible(false);
			
			fTable.addMouseListener(new RefMouseAdapter(this));
			
			// Fixed 950x600 size, centred on the screen before the dialog is shown.
			Dimension d = new Dimension(950, 600);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
			        (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * Runs after the price column is edited: it loads the price record and copies price, measure
	 * and muls into the row. When both numbers are present and neither is "0", it also sets
	 * store_num to end - start + 1 and money to price * booknum / Util.getPriceBook(). Example:
	 * start 100, end 199, price 50, booknum 2 gives store_num 100 and money 100 / getPriceBook().
	 */
	public void priceEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if (retData.get("untax_billprice_id") == null) {
				return;
			}

			XMLData finData = BillDispatchReturnBean
					.findDataListByPrice(retData.get("untax_billprice_id")
							.toString());

			// Both numbers are non-null inside this branch, so the "0" fallbacks below only matter
			// when a cell literally holds "0".
			if ((retData.get("bgn_bill_no") != null)
					&& (retData.get("end_bill_no") != null)) {

				String bgn = (retData.get("bgn_bill_no") == null) ? "0"
						: retData.get("bgn_bill_no").toString();
				String end = (retData.get("end_bill_no") == null) ? "0"
						: retData.get("end_bill_no").toString();

				String prc = (finData.get("price") == null) ? "0" : finData
						.get("price").toString();

				String count = (new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE))
						+ "";
				int booknum = Util.ObjToInt(retData.get("booknum"), 0);
				String money = ((Double.parseDouble(prc)) * (double) booknum / (double) Util
						.getPriceBook())
						+ "";

				if ((bgn.equals("0") == false) && (end.equals("0") == false)) {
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

	/**
	 * Handles every button press. The control id is read by calling getId reflectively, because
	 * the sources are different control classes; if that fails the error is logged and the press
	 * is ignored. The ids are then compared case-insensitively in a row of independent ifs.
	 */
	public void click(ActionEvent e) {

		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception err) {
			LogClient.error(err.getMessage());
			return;
		}
		// A control with an empty id prints a report.
		if (id.equalsIgnoreCase("")) {
			try {
				Util.printReportFrom(this, null, "401PJ9", true, "票据计划表");
			} catch (Exception err) {
				err.printStackTrace();
			}

		}

		if (id.equalsIgnoreCase("btn_cancel")) {

			try {

				this.dispose();

			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		if (id.equalsIgnoreCase("add_row")) {
			try {

				fTable.addRow((XMLData) this.defaultValue.row_data.clone());

			} catch (Exception err) {
				err.printStackTrace();
			}
		}

		// Checked rows are copied into list_del before deleteSelectedRows removes them from the
		// grid, so the save can still delete their stored copies; with nothing checked, a warning
		// is shown and nothing changes.
		if (id.equalsIgnoreCase("del_row")) {
			if ((fTable.getSelectedDataByCheckBox() == null)
					|| (fTable.getSelectedDataByCheckBox().size() <= 0)) {
				new MessageBox("请选择要删除的数据！", 2, 1).show();
				return;
			}

			if ((fTable.getSelectedDataByCheckBox() != null)
					&& (fTable.getSelectedDataByCheckBox().size() > 0)) {
				for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++) {
					list_del.add(fTable.getSelectedDataByCheckBox().get(i));
				}
			}
			fTable.deleteSelectedRows();// 删除数据
		}

		if (id.equalsIgnoreCase("btn_save")) { // 保存
			try {
				if (method.equals("add")) {
				}
				// Saving is delegated to a new thread whose name must be "save", because run()
				// only acts on that name.
				Thread save = new Thread(this, "save");
				save.start();

			} catch (Exception err) {
				err.printStackTrace();
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		// Opens a picker of dispatched ranges for the chosen region, which must be set first. The
		// query uses the view instead of the table when the user parameter untax_uniformmanage is
		// "1". It lists unused, undeleted ranges for the region code, with store_num computed as
		// end - start + 1. The condition string ends with billType_id and is passed as-is,
		// together with the stored detail rows.
		if (id.equalsIgnoreCase("select_area")) { // 选取已调拨额度
			try {

				if (editor_id.getSelectedData() != null) {

					BeanFactory factoryBeanP = BeanFactoryUtil
							.getSpringBeanFactory("com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml");
					IBS_BackgroundUtil beanBackP = (IBS_BackgroundUtil) factoryBeanP
							.getBean("UnTax.BackgroundUtil_Service");
					String sAreaTable = "untax_billdispatch_area";
					if (beanBackP.getUserPara("untax_uniformmanage").equals(
							"1")) {
						sAreaTable = "vw_untax_billdispatch_area";
					}
					String sqlWhere = "select billType_id as untax_billname_id,"
							+ "bgn_bill_no ,"
							+ "end_bill_no ,"
							+ "	( end_bill_no-bgn_bill_no+1) as  store_num,"
							+ " 	(select bill_length from untax_billname"
							+ " 	where chr_id = billType_id) as bill_length, "
							+ "	rg_code,canusedate   ,(select   chr_code||' '||chr_name from untax_billname"
							+ " where chr_id = billType_id) as untax_billname "
							+ "	from " + sAreaTable
							+ "	where  is_used=0 and is_deleted=0 " + " and rg_code = '"
							+ editor_id.getSelectedData().get("chr_code") + "'"
							+ "	and " + " 	 billType_id ";

					this.list_tempInfo_down = this.BillDispatchReturnBean.findDataListByName(this.guid);
					new UI_SearchCheckBill_Edit(this, "选取已调拨额度", sqlWhere, this.list_tempInfo_down, null, "dispatch_price_id");

				} else {
					new MessageBox("区划名称不能为空！", 1, 1).show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * Saves on the background thread. The dialog is disabled and a progress window and wait cursor
	 * are shown. Any thrown exception stops the save, closes the progress window, re-enables the
	 * dialog, restores the cursor and shows the message, so the user can correct the data and
	 * retry. Success closes the dialog.
	 */
	public void run() {
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {

			this.setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",
					false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				XMLData xmlData = new XMLData();
				// Header values come from the billCard control; guid is null in add mode.
				FCard card = (FCard) panel.getSubControl("billCard");
				xmlData = (XMLData) card.getData();
				xmlData.put("guid", this.guid);

				// 检查主表

				if ((billserial_no.getValue() == null)
						|| billserial_no.getValue().toString().equals("")) {
					throw new Exception("申请单号输入不正确！");
				}
				// A duplicate serial number is rejected only in add mode, because in update mode
				// the record's own serial already exists.
				if (BillDispatchReturnBean.findDataById(
						billserial_no.getValue().toString()) == true
						&& method.equals("add")) {
					throw new Exception("申请单号重复！");
				}

				if ((editor_id.getValue() == null) || editor_id.getValue().toString().equals("")) {
					throw new Exception("区划名称输入不正确！");
				}

				// 检查明细表的数据有效性
				if ((fTable.getData() == null)
						|| (fTable.getData().size() <= 0)) {
					throw new Exception("明细数据不能为空! ");
				} else {
					for (int i = 0; i < fTable.getData().size(); i++) {
						Map data = (Map) fTable.getDataByIndex(i);

						if ((data.get("untax_billname_id") == null)
								|| data.get("untax_billname_id").toString().trim().equals("")) {
							throw new Exception("票据样式不能为空！");
						}
						if ((data.get("bgn_bill_no") == null)
								|| data.get("bgn_bill_no").equals("")) {
							throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
						}
						if ((data.get("end_bill_no") == null)
								|| data.get("end_bill_no").equals("")) {
							throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
						}

						// bill_length must already be on the row; billTypeEditingEvent,
						// numEditingEvent and store_numEvent put it there.
						int bill_length = Integer.parseInt(data
								.get("bill_length").toString());
						String bgn = (data.get("bgn_bill_no") == null) ? "0"
								: data.get("bgn_bill_no").toString();
						String end = (data.get("end_bill_no") == null) ? "0"
								: data.get("end_bill_no").toString();

						// These parses only validate the format; the values are not kept.
						try {
							BigInteger big_bgn = new BigInteger(bgn);
						} catch (Exception err) {
							throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
						}
						try {
							BigInteger big_end = new BigInteger(end);
						} catch (Exception err) {
							throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
						}

						// Numbers longer than bill_length are rejected, while shorter ones pass
						// because the editing handlers pad them with leading zeros.
						if (bgn.length() > bill_length) {
							throw new Exception("第" + (i + 1) + "行起始号码长度不正确！"
									+ "正确号码长度为" + bill_length + "位");
						}
						if (end.length() > bill_length) {
							throw new Exception("第" + (i + 1) + "行终止号码长度不正确！"
									+ "正确号码长度为" + bill_length + "位");
						}

						// checkArea scans the whole grid, not just row i; areaRow holds the first
						// row of the overlapping pair and the returned index is the second.
						if (checkArea() != -1) {
							throw new Exception("当前明细数据重复！详细：第" + (areaRow + 1) + "行和第"
									+ (checkArea() + 1) + "行票据样式区间重复! ");
						}

						// The strict flag comes from the row, or from a bill-type lookup when
						// billTypeEditingEvent has not set it.
						String strict = data.get("strict") == null ? null : data
								.get("strict").toString();
						if (data.get("strict") == null) {
							XMLData finData = BillDispatchReturnBean
									.findDataListByBillLength(data.get(
											"untax_billname_id").toString());
							strict = finData.get("strict").toString();
						}

						this.list_tempInfo_down = this.BillDispatchReturnBean
								.findDataListByName(this.guid);
						// For strict ("1") bill types, judgeAreaInfo checks the range against the
						// region code, bill type, canusedate, the area table or view and the
						// stored rows; other types go through verdictAreaIsUsed with the record's
						// guid.
						if (strict.equals("1")) {// 严格管理

							BeanFactory factoryBeanP = BeanFactoryUtil
									.getSpringBeanFactory("com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml");

							IBS_BackgroundUtil beanBackP = (IBS_BackgroundUtil) factoryBeanP
									.getBean("UnTax.BackgroundUtil_Service");
                          
							String sAreaTable = "untax_billdispatch_area";
							if (beanBackP.getUserPara("untax_uniformmanage")
									.equals("1")) {
								sAreaTable = "vw_untax_billdispatch_area";
							}

							if (!BillDispatchReturnBean.judgeAreaInfo(editor_id.getSelectedData()
									.get("chr_code").toString(), Util.UIValueToDBValue(data.get("untax_billname_id"),""),sAreaTable, bgn, end,
											this.list_tempInfo_down, Util.UIValueToDBValue(data.get("canusedate"),""))) {
								throw new Exception("第" + (i + 1) + "行票据样式区间不能调拨！");
							}

						} else {// 不严格管理
							if (BillDispatchReturnBean.verdictAreaIsUsed(bgn, end, xmlData
											.get("guid") == null ? null : xmlData.get("guid").toString(),
											data.get("untax_billname_id").toString())) {
								throw new Exception("第" + (i + 1) + "行票据样式与已经使用的票据样式重复！");
							}

						}

						if ((data.get("store_num") == null)
								|| data.get("store_num").toString().trim().equals("")) {
							throw new Exception("第" + (i + 1) + "行数量不能为空！");
						}

						else {

							// Quantity must be strictly positive, so "0" or "-5" are rejected; a
							// non-numeric value throws, and the exception's message is shown.
							if (new BigInteger(data.get("store_num").toString())
									.compareTo(new BigInteger("0")) == -1
									|| new BigInteger(data.get("store_num").toString())
											.compareTo(new BigInteger("0")) == 0) {
								throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
							}
						}

					}

				}

				this.list_tempInfo_down = this.BillDispatchReturnBean
						.findDataListByName(this.guid);

				// Header data, current grid rows, deleted rows, the main window's moduleID and the
				// freshly read stored rows all go to one service call.
				BillDispatchReturnBean.saveorUpdateKindData(xmlData, this.method,
								fTable.getData(), list_del, bgMain.moduleID,
								this.list_tempInfo_down);
				// After an update, the row at this.row in the main list is replaced by the header
				// data, with chr_id and the original creation fields restored; after an add, the
				// current page of the main list is reloaded.
				if (method.equals("update")) {
					xmlData.put("chr_id", this.guid);
					xmlData.put("create_date", create_date);
					xmlData.put("create_user", create_user);
					bgMain.lTable.deleteRow(this.row);
					bgMain.lTable.addRow(xmlData, this.row);

				} else if (this.method.equals("add")) {
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				}
				pf.dispose();

				if (method.equalsIgnoreCase("add")) {
					new MessageBox("票据调拨返库申请添加成功！", 3, 1).show();
				} else {
					new MessageBox("票据调拨返库申请修改成功！", 3, 1).show();

				}

				this.dispose();

			} catch (Exception err) {
				err.printStackTrace();
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * Loads an existing record for editing. The record row is the main list's current row, clamped
	 * to 0, unless a checked row exists, in which case the first checked row and its index are
	 * used. Its chr_id becomes guid, which keys the detail rows loaded into the grid and the
	 * stored-row snapshot.
	 */
	public void updateData() {
		try {

			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据调拨返库修改");
			parentTable = bgMain.lTable;
			this.row = parentTable.getCurrentRowIndex();
			if (this.row < 0) {
				this.row = 0;
			}
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if ((billData != null) && (billData.size() > 0)) {
				retData = (XMLData) billData.get(0);
				int idx = parentTable.getData().indexOf(retData);
				if (idx >= 0) this.row = idx;
			}

			this.guid = (retData.get("chr_id") == null) ? ""
					: retData.get("chr_id").toString();
			create_date = (retData.get("create_date") == null) ? "" : retData
					.get("create_date").toString();
			create_user = (retData.get("create_user") == null) ? "" : retData
					.get("create_user").toString();

			FCard card = (FCard) panel.getSubControl("billCard");
			card.setData(retData);
			make_shan_ren.setTitle("制单人:" + retData.get("create_user"));
			fTable.setData(this.BillDispatchReturnBean.findDataListByName(this.guid));

			this.xMLData_tempInfo_up = (XMLData) ((FCard) panel.getSubControl("billCard")).getData();
			this.xMLData_tempInfo_up.put("guid", this.guid);
			this.list_tempInfo_down = this.BillDispatchReturnBean.findDataListByName(this.guid);

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Copies the chosen bill type's bill_length, strict, price id, measure, muls and price into
	 * the current row, so later handlers and the save can read them from the row.
	 */
	public void billTypeEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();

			XMLData finData = BillDispatchReturnBean
					.findDataListByBillLength(retData.get("untax_billname_id")
							.toString());

			fTable.getCurrentRow().put("bill_length",
					finData.get("bill_length"));
			fTable.getCurrentRow().put("strict", finData.get("strict"));
			fTable.getCurrentRow().put("untax_billprice_id",
					finData.get("chr_id"));
			fTable.getCurrentRow().put("measure", finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));
			fTable.getCurrentRow().put("price", finData.get("price"));

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Recomputes the row after its start number changes; it needs a bill type and a start number.
	 * End = start + packnum * booknum - 1, so packnum 25, booknum 4 and start 1001 give count 100
	 * and end 1100. When booknum is 0 but an end above 0 exists, count becomes end - start + 1 and
	 * booknum becomes count / packnum, truncated: start 1, end 60, packnum 25 gives count 60 and
	 * booknum 2.
	 */
	public void numEditingEvent() {

		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if ((retData.get("untax_billname_id") == null)
					|| retData.get("untax_billname_id").toString().equals("")) {
				return;
			}
			if ((retData.get("bgn_bill_no") == null)
					|| retData.get("bgn_bill_no").toString().equals("")) {
				return;
			}
			String bgn = "0";
			String end = "0";

			if ((retData.get("bgn_bill_no") == null)
					|| retData.get("bgn_bill_no").equals("")) {
			} else {
				bgn = retData.get("bgn_bill_no").toString();
			}

			BigInteger packnum = new BigInteger(BillDispatchReturnBean
					.findDataListByBillLength(retData.get("untax_billname_id")
							.toString()).get("packnum").toString());
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);
			BigInteger count = packnum.multiply(new BigInteger("" + booknum));

			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(count).subtract(
					new BigInteger("1"));
			// With booknum 0 and no end number, count stays 0, so end works out to start - 1.
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(BigInteger.ONE);
				booknum = count.divide(packnum).intValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			end = String.valueOf(big_end);

			int bill_length = 0;

			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillDispatchReturnBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());
			}

			// 起始号码补零
			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				for (int i = 0; i < bill_length - bgn.length(); i++) {
					x_bgn = "0" + x_bgn;
				}
				fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}

			// 终止号码补零
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}

			fTable.getCurrentRow().put("store_num", count.toString());

			// Money is based on the book count, not the quantity: price * booknum /
			// Util.getPriceBook().
			double price = Util.ObjToFloat(retData.get("price"), 0);
			double money = (price * (double) booknum / (double) Util
					.getPriceBook());
			fTable.getCurrentRow().put("money", money + "");

			// The row's canusedate is looked up from the start number and bill type.
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Recomputes the row after a quantity edit. End = start + store_num - 1, padded to
	 * bill_length, so start "0001" with quantity 50 and length 4 gives "0050". booknum = store_num
	 * / packnum, truncated (60 / 25 gives 2), and money is price * booknum / Util.getPriceBook().
	 */
	public void store_numEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if ((retData.get("untax_billname_id") == null)
					|| retData.get("untax_billname_id").toString().equals("")) {
				return;
			}
			if ((retData.get("bgn_bill_no") == null)
					|| retData.get("bgn_bill_no").equals("")) {
				return;
			}

			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			String store_num = retData.get("store_num").toString();
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(new BigInteger(store_num))
					.subtract(new BigInteger("1"));
			end = big_end.toString();

			int bill_length = 0;

			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillDispatchReturnBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());
			}

			// 终止号码补零
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}

			if (store_num == null || store_num.equals("")) {

			} else {
				String prc = Util.UIValueToDBValue(retData.get("price"), "0");
				String muls = Util.UIValueToDBValue(retData.get("muls"), "0");
				BigInteger booknum = new BigInteger(store_num).divide(new BigInteger(BillDispatchReturnBean
						.findDataListByBillLength(retData.get("untax_billname_id").toString())
						.get("packnum").toString()));
				fTable.getCurrentRow().put("booknum", booknum.toString());
				String money = ((Double.parseDouble(prc)) * booknum.intValue() / Util.getPriceBook()) + "";
				fTable.getCurrentRow().put("money", money);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Recomputes the row after a book-count edit. It returns without changes if the bill type is
	 * missing, the book count is 0, or the start number is missing or 0. Otherwise quantity =
	 * packnum * booknum and end = start + quantity - 1, padded to bill_length: packnum 100,
	 * booknum 3, start 500 give quantity 300 and end 799.
	 */
	private void pack_numEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "")
					.equals("")) {
				return;
			}
			XMLData billTypeSX = BillDispatchReturnBean
					.findDataListByBillLength(retData.get("untax_billname_id")
							.toString());

			int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);

			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX
					.get("packnum"), "0"));
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData
					.get("booknum"), "0"));
			double price = Util.ObjToFloat(retData.get("price"), 0);

			if (booknum.compareTo(new BigInteger("0")) == 0) {
				return;
			}

			BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData
					.get("bgn_bill_no"), "0"));
			BigInteger big_end = new BigInteger("0");
			if (Util.ObjToLong(retData.get("bgn_bill_no"), 0) == 0) {
				return;
			}
			BigInteger this_num = packnum.multiply(booknum);

			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));

			String x_end = big_end.toString();
			for (int i = x_end.length(); i < bill_length; i++) {
				x_end = "0" + x_end;
			}

			double money = (price * (double) booknum.intValue() / (double) Util
					.getPriceBook());

			fTable.getCurrentRow().put("end_bill_no", x_end);
			fTable.getCurrentRow().put("store_num", this_num.toString());
			fTable.getCurrentRow().put("money", String.valueOf(money));

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Returns the index j of a row that overlaps another row i of the same bill type, or -1 when
	 * no row does or when a row lacks a parseable number. A pair counts when j's start or end
	 * falls within i's range, inclusive: i 100–199 and j 150–250 match on 150. Because every
	 * ordered pair is tested, a row j that wholly contains row i is caught when the two swap
	 * roles.
	 */
	public int checkArea() {

		try {
			List list = (List) fTable.getData();
			if (!(list == null || (list.size() <= 0))) {
				for (int i = 0; i < list.size(); i++) {

					XMLData datai = (XMLData) list.get(i);
					// Set at the top of each outer pass, so when a match is returned areaRow
					// equals i.
					areaRow = i;

					for (int j = 0; j < list.size(); j++) {

						if (i != j) {
							XMLData dataj = (XMLData) list.get(j);

							String untax_billname_id_i = datai.get(
									"untax_billname_id").toString();
							String untax_billname_id_j = dataj.get(
									"untax_billname_id").toString();

							BigInteger bgn_bill_no_i = new BigInteger(datai
									.get("bgn_bill_no").toString());
							BigInteger bgn_bill_no_j = new BigInteger(dataj
									.get("bgn_bill_no").toString());

							BigInteger end_bill_no_i = new BigInteger(datai
									.get("end_bill_no").toString());
							BigInteger end_bill_no_j = new BigInteger(dataj
									.get("end_bill_no").toString());

							if (untax_billname_id_i
									.equals(untax_billname_id_j) == true) {

								if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
										.compareTo(bgn_bill_no_i) == 0)
										&& (bgn_bill_no_j
												.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
												.compareTo(end_bill_no_i) == 0)) {
									return j;
								} else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
										.compareTo(bgn_bill_no_i) == 0)
										&& (end_bill_no_j
												.compareTo(end_bill_no_i) == -1 || end_bill_no_j
												.compareTo(end_bill_no_i) == 0)) {
									return j;
								}
							}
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
	 * Returns the index of the first list entry whose start or end lies inclusively within
	 * bgn..end, or -1, which is also the result for an empty list. Bill types are not compared.
	 * Only the entry's endpoints are tested, so an entry spanning 50–300 is not reported against
	 * 100–199.
	 */
	public int checkCongFu(String bgn, String end, List list) {

		for (int i = 0; i < list.size(); i++) {
			XMLData dataj = (XMLData) list.get(i);
			BigInteger bgn_bill_no_i = new BigInteger(bgn);
			BigInteger bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no")
					.toString());

			BigInteger end_bill_no_i = new BigInteger(end);
			BigInteger end_bill_no_j = new BigInteger(dataj.get("end_bill_no")
					.toString());

			if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				return i;
			} else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fetches the bill publishing service on each call and stores the usable date for the start
	 * number and bill type in the current row; errors are only printed.
	 */
	private void setCanUseDate(String bgn_bill_no, String billType) {
		try {
			IBS_BillPubManage beanBillPubManage = (IBS_BillPubManage) BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
					.getBean("UnTax.BillPubManage_Service");
			String canuseDate = beanBillPubManage.getCanUseDateByBgn(
					bgn_bill_no, billType);
			fTable.getCurrentRow().put("canusedate", canuseDate);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Reacts to region and receiving-organisation changes, but only while the dialog is visible. A
	 * region change clears and disables the receiving organisation, then re-enables it and the
	 * auto-in-store flag only when the region code equals Global.getCurrRegion(); otherwise the
	 * flag is set to "false" and disabled. The flag is enabled only while no receiving
	 * organisation is chosen.
	 */
	public void valueChanged(ValueChangeEvent e) {
		if(this.isVisible() == false){
			return;
		}
		
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception err) {
			LogClient.error(err.getMessage());
			return;
		}
	    
		if(id.equalsIgnoreCase("editor_id")){
			tree_IEN_Id.setValue(null);
			tree_IEN_Id.setEnabled(false);
			if(editor_id.getSelectedData() != null && editor_id.getSelectedData().get("chr_code") != null
					&& editor_id.getSelectedData().get("chr_code").equals(Global.getCurrRegion()) == true){
				tree_IEN_Id.setEnabled(true);
				// 启用自动入库
				chk_Is_AutoInStore.setEnabled(true);
			}else{
				chk_Is_AutoInStore.setValue("false");
				chk_Is_AutoInStore.setEnabled(false);
			}
			setTabColVisible();
		}
		if(id.equalsIgnoreCase("ien_id")){
			if(tree_IEN_Id.getValue() == null){
				// 启用自动入库
				chk_Is_AutoInStore.setEnabled(true);
			}else{
				chk_Is_AutoInStore.setValue("false");
				chk_Is_AutoInStore.setEnabled(false);
			}
			setTabColVisible();
		}
	}
	
	private void setTabColVisible(){
	}
}
