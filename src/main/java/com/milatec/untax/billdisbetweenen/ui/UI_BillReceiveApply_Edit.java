/*
 * Shows a dialog for entering or editing one bill-receive application: a card of header fields and
 * a table of bill-number ranges, one row per bill type. The constructor builds the controls from
 * an XML layout, gets the service bean from a Spring config, and hooks cell-editor listeners so
 * that editing a row's type, start or end number, price, quantity or book count recalculates the
 * other columns of that row through the service. Buttons are handled by RefAdapter instances built
 * on this dialog, and click dispatches on the control's id. Saving runs on a thread named "save":
 * run validates every row, then calls saveorUpdateKindData and refreshes the main screen's list.
 * In "update" mode, updateData loads the checked parent row and its detail rows and sets guid,
 * which save and the area search both use.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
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
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillReceiveApply;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.InputOperation;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so that run can do the save work on a separate thread started from click.
 */
public class UI_BillReceiveApply_Edit extends InputFrame implements
		Runnable {

	private FPanel panel;

	/**
	 * Static, so every instance shares it; each constructor overwrites it from ConfigUtil before
	 * fTable is created with it.
	 */
	private static String DEPART_BUDGET_TABLE_ID;

	private FPanel panelOutTable;

	private DefaultValue defaultValue;

	// 业务方法类
	public IBS_BillReceiveApply billReceiveApplyBean;

	// 主画面句柄
	private UI_BillReceiveApply_Main bgMain;

	// 操作方法类型
	private String method;

	/**
	 * The application's id (chr_id of the parent row); set only by updateData, so in add mode it
	 * stays null when passed to the service and put into the card data.
	 */
	private String guid;

	/**
	 * Set in updateData from the parent list's current row index, clamped to 0 when the list has
	 * no current row.
	 */
	int row = 0;

	private FTextField billserial_no;

	// 制单日期
	private String create_date;

	// 制单人
	private String create_user;

	// 领用人
	private FTreeAssistInput receiver;

	private FTextArea remark;

	private FLabel make_shan_ren; // 制单人

	private FLabel make_shan_date; // 制单日期

	// 父窗体的列表对象
	public FListPanel parentTable;

	// 作用：保存当保存数据删除数据的GUID
	private List list_del;

	private String bill_status = "1";

	/**
	 * Volatile because click sets it on the event thread and run resets it on the save thread; it
	 * blocks a second save thread while one is running and is cleared only when the save fails,
	 * because a successful save disposes the dialog.
	 */
	private volatile boolean saving = false;

//	 卡片通用类
	private XMLData xMLData_tempInfo_up;

	/**
	 * Detail rows already stored for guid; re-fetched from the service before each strict-range
	 * check and again before saving, and handed to both the service and the area-selection dialog.
	 */
	private List list_tempInfo_down;

	/**
	 * Method is the mode string; "add" is detected with endsWith but "update" needs an exact
	 * match. All setup is inside one try, so any failure shows a message box instead of the
	 * dialog.
	 */
	public UI_BillReceiveApply_Edit(UI_BillReceiveApply_Main bgMain,
			String Method) {
		super(Global.mainFrame, "", true);
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/billdisbetweenen/xml/BillReceiveApply_Edit.xml");
			
			panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factoryBean =  BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillReceiveApply_Conf.xml");
			billReceiveApplyBean = (IBS_BillReceiveApply) factoryBean
					.getBean("UnTax.BillReceiveApply_Service");
			DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject(
					"billreceive", "tableListEdit_id");
			getContentPane().add(panel);
			defaultValue = new DefaultValue(this);
			method = Method;
			this.bgMain = bgMain;
			list_del = new ArrayList();
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			// A new application number is fetched every time the dialog opens, in either mode.
			billserial_no.setValue(ServiceFactory.getBillTypeServices()
					.getBillNo("401206", null));
			// 制单人
			make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
			// 制单日期
			make_shan_date = (FLabel) panel.getSubControl("make_shan_date");
			receiver = (FTreeAssistInput) panel.getSubControl("receiver");
			receiver.setIsSetValueByExistingData(false);
			// For a new application the receiver defaults to the logged-in user and the receive
			// date to today.
			if (method.endsWith("add")) {// 新增
				receiver.setValue(Global.getUserId());
				FTimeChooser receive_date = (FTimeChooser) UITools
						.getFirstControlById(this, "receive_date");
				receive_date.timeSelect(new Date());
			}
			remark = (FTextArea) panel.getSubControl("remark");
			// If panel_02 or the table cannot be built, the field becomes null. The next unguarded
			// use of fTable then throws, and the outer catch prints and reports it, so the dialog
			// is not shown.
			try {
				panelOutTable = (FPanel) panel.getSubControl("panel_02");
			} catch (RuntimeException e) {
				panelOutTable = null;
			}
			try {
				fTable = new FListPanel();
				fTable.create(DEPART_BUDGET_TABLE_ID);
			} catch (RuntimeException e) {
				fTable = null;
			}
			// Adding a null table, or adding to a null panel, is swallowed here, so the failure
			// shows up only at the next use of fTable.
			try {
				panelOutTable.add(fTable);
			} catch (RuntimeException e) {

			}

			// 当表格控制停止编辑时，要对其所在的行列进行处理
			fTable.stopEditing(); // 停止table编辑
			// Six columns get editor listeners; when editing stops, each one recomputes the
			// dependent columns of fTable's current row, and cancelled edits do nothing.
			fTable.getColumnById("untax_billname_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							billTypeEditingEvent();
						}
					});

			fTable.getColumnById("bgn_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							numEditingEvent();
						}
					});

			fTable.getColumnById("end_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							// store_numEvent reruns to derive the end number and book count from
							// the quantity only when Util.putRangeNum returns true for the current
							// row and "store_num".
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

			fTable.getColumnById("store_num").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							store_numEvent();
						}
					});

			fTable.getColumnById("booknum").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							pack_numEvent();
						}
					});

			// The bill-type column edits through a tree dropdown over UNTAX_BILLTYPE, limited by
			// the main screen's selecttreesql condition.
			FBaseTableColumn myColumn1 = fTable
					.getColumnById("untax_billname_id");
			// 票据样式列的下拉树控件
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();

			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(bgMain.selecttreesql);

			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn1.addControl(treeAssisModlID);

			// 制单人
			make_shan_ren.setTitle("制单人:" + Global.getUserName());
			make_shan_ren.setForeground(Color.blue);
			// 制单日期
			make_shan_date.setTitle("制单日期:" + new InputOperation().getDate("yyyy-MM-dd"));
			make_shan_date.setForeground(Color.blue);
			// 添加一行数据
			fTable.addRow((XMLData) defaultValue.row_data.clone());
			if (Method.equals("update")) {
				updateData();
			}
			this.setTitle("票据领用");
			// Centred on the screen; on a 1920×1080 screen the origin is ((1920−850)/2,
			// (1080−550)/2) = (535, 265).
			Dimension d = new Dimension(850, 550);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setVisible(true);
		} catch (Exception err) {
			// Shows the exception text, or toString when the message is null, so the user sees an
			// error such as a NullPointerException rather than an empty box.
			err.printStackTrace();
			new MessageBox(err.getMessage() == null ? err.toString() : err
					.getMessage(), 1, 1).show();
		}

	}

	/**
	 * The button id is read by reflection through a public getId; a source without one is logged
	 * and ignored. The id checks are separate ifs, but each compares against a different id, so at
	 * most one branch runs.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				// 退出
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		if (id.equalsIgnoreCase("add_row")) {
			try {
				fTable.addRow((XMLData) defaultValue.row_data.clone());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		if (id.equalsIgnoreCase("del_row")) {
			// Checked rows are copied into list_del before they leave the table, so the save call
			// can pass the removed rows to the service; with nothing checked, a warning is shown.
			if (fTable.getSelectedDataByCheckBox() != null &&
					fTable.getSelectedDataByCheckBox().size() > 0){
				if (fTable.getSelectedDataByCheckBox() != null
						&& fTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i = 0; i < fTable.getSelectedDataByCheckBox()
							.size(); i++) {
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();
			} else {
				new MessageBox("请选择要删除的数据！", 2, 1).show();
			}
		}

		if (id.equalsIgnoreCase("btn_save")) { // 保存主体信息时，先提示正在保存数据
			try {
				if (method.equals("add")) {
				}
				// A double click while a save is running is dropped here; the thread name "save"
				// is what run checks before doing any work.
				if (saving) {
					return;
				}
				saving = true;
				Thread t = new Thread(this, "save");
				t.start();

			} catch (Exception err) {
				saving = false;
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		if (id.equalsIgnoreCase("select_area")) {
			try {
				// The query text ends at "billType_id" and is passed, with the stored detail rows,
				// to UI_SearchCheckBill_Edit; its store_num is end − start + 1 computed in SQL.
				String sqlWhere = "select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ,"
						+ "\t( end_bill_no-bgn_bill_no+1) as  store_num,"
						+ " \t(select bill_length from untax_billname "
						+ "\twhere chr_id = billType_id) as bill_length "
						+ ",\trg_code,canusedate   "
						+ ",(select   chr_code||' '||chr_name from untax_billname "
						+ "where chr_id = billType_id) as untax_billname "
						+ "\tfrom untax_billinstore_area "
						+ "\twhere  is_used=0 and is_deleted=0  "
						+ "\tand  " + "\t billType_id ";

				list_tempInfo_down = billReceiveApplyBean
						.findDataListByName(guid);
				new UI_SearchCheckBill_Edit(this, "选取入库额度",
						sqlWhere, list_tempInfo_down, null,"receive_price_id");
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

	}

	public void run() {
		// Does nothing on any thread not named "save". While it works, the dialog is disabled with
		// a wait cursor and a progress window.
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			this.setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this,
					"正在保存数据，请稍候......", false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				XMLData xmlData = new XMLData();
				FCard card = (FCard) panel.getSubControl("billCard");
				// Header values come from the card, with guid added so the service can tell which
				// application is being saved.
				xmlData = card.getData();
				xmlData.put("guid", guid);

				if (billserial_no.getValue() == null
						|| billserial_no.getValue().toString().equals("")) {
					throw new Exception("申请单号输入不正确！");
				}
				// 新增时判断申请单号是否已经存在，重复则退出
				if (billReceiveApplyBean.findDataById(billserial_no.getValue()
						.toString())) {
					if (method.equals("add")) {
						throw new Exception("申请单号重复！");
					}
				}

				if (fTable.getData() == null || fTable.getData().size() <= 0) {
					throw new Exception("明细数据不能为空! ");
				}
				// 对fTable里面的明细列数据进行空格检查
				for (int i = 0; i < fTable.getData().size(); i++) {
					Map data = fTable.getDataByIndex(i);
					if (data.get("untax_billname_id") == null
							|| data.get("untax_billname_id").toString().trim()
									.equals("")) {
						throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
					}
					if (data.get("bgn_bill_no") == null
							|| data.get("bgn_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
					}
					if (data.get("end_bill_no") == null
							|| data.get("end_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
					}
					// bill_length has to be in the row already, filled by billTypeEditingEvent,
					// numEditingEvent or store_numEvent; if it is absent, the resulting
					// exception's text is what the user sees.
					int bill_length = Integer.parseInt(data
							.get("bill_length").toString());
					String bgn = data.get("bgn_bill_no") == null ? "0" : data
							.get("bgn_bill_no").toString();
					String end = data.get("end_bill_no") == null ? "0" : data
							.get("end_bill_no").toString();

					// 票据长度的检查
					if (bgn.length() != bill_length) {
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
					}
					if (end.length() != bill_length) {
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
					}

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

					if (bgn.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为"
								+ bill_length + "位");
					}
					if (end.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为"
								+ bill_length + "位");
					}

					// 检查区间是否重复
					if (checkArea() != -1) {
						throw new Exception("当前明细数据区间重复！详细：第"
								+ (checkArea() + 1) + "行票据样式区间重复! ");
					}

					// 终止号码不能小于起始号码
					if ((new BigInteger(end).longValue() - new BigInteger(bgn)
							.longValue()) < 0) {
						throw new Exception("第" + (i + 1)
								+ "行票终止号码必须大于起始号码! ");
					}

					// 判断数量不能为 0
					if (data.get("store_num") == null
							|| data.get("store_num").toString().trim().equals(
									"")) {
						throw new Exception("第" + (i + 1) + "行数量不能为空！");
					}
					// compareTo returns −1 or 0 for negative or zero, so only a quantity of at
					// least 1 passes.
					if (new BigInteger(data.get("store_num").toString())
							.compareTo(new BigInteger("0")) == -1
							|| new BigInteger(data.get("store_num").toString())
									.compareTo(new BigInteger("0")) == 0) {
						throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
					}

					// 判断规则是否严格
					String strict = (data.get("strict") == null ? null : data
							.get("strict").toString());
					if (data.get("strict") == null) {
						XMLData finData = billReceiveApplyBean
								.findDataListByBillLength(data.get(
										"untax_billname_id").toString());
						strict = finData.get("strict").toString();
					}

					list_tempInfo_down = billReceiveApplyBean
							.findDataListByName(guid);// 查询下表
					// For strict types (strict "1"), the range must be allowed by judgeAreaInfo
					// against untax_billinstore_area, the stored rows and the row's canusedate;
					// for other types, verdictAreaIsUsed checks it against other applications,
					// given this guid.
					if (strict.equals("1")) {
						// 判断区间是否允许领用;
						if (!billReceiveApplyBean.judgeAreaInfo("",
								Util.UIValueToDBValue(data
										.get("untax_billname_id"), ""),
								"untax_billinstore_area", bgn, end,
								list_tempInfo_down, Util.UIValueToDBValue(data
										.get("canusedate"), ""))) {
							throw new Exception("第" + (i + 1) + "行票据区间不能领用！");
						}
					} else {
						// 判断区间是否在另一张申请单中已经存在
						if (billReceiveApplyBean.verdictAreaIsUsed(
								bgn,
								end,
								xmlData.get("guid") == null ? null : xmlData
										.get("guid").toString(),
								data.get("untax_billname_id").toString())) {
							throw new Exception("第" + (i + 1)
									+ "行票据样式与已经使用的票据样式重复！");
						}
					}
				}
				list_tempInfo_down = billReceiveApplyBean
						.findDataListByName(guid);
				billReceiveApplyBean.saveorUpdateKindData(xmlData, method,
						fTable.getData(), list_del, bgMain.moduleID,
						list_tempInfo_down);
				// The main screen's list is reloaded with its current page index and page size
				// before this dialog closes.
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				pf.dispose();
				// 在实际种使用fTable时都需要进行保存的提示
				ShowMessage.showMessageBox("billreceive", method);
				this.dispose();
			} catch (Exception err) {
				err.printStackTrace();
				pf.dispose();
				this.setEnabled(true);
				saving = false;
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				// An exception whose message is exactly "new" is not shown; any other failure is
				// reported. The dialog is re-enabled and saving is cleared so the user can fix the
				// data and save again.
				if (!"new".equals(err.getMessage())) {
					new MessageBox(err.getMessage() == null ? err.toString()
							: err.getMessage(), 1, 1).show();
				}
			}
		}
	}

	/**
	 * 编辑界面初始加载 数据
	 */
	public void updateData() throws Exception {
		// If no row is checked in the parent list, retData stays null and the next line throws;
		// the exception is rethrown with the "updataData - err:" prefix and reaches the
		// constructor's catch, so the dialog is not shown.
		try {
			// 主体部分
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据领用申请单修改");
			parentTable = bgMain.lTable; // 不需要根据选择分录的行，去取数据，直接去XMLData数据就可以。
			// getCurrentRowIndex gives a negative value when nothing is current, so it is clamped
			// to 0.
			row = parentTable.getCurrentRowIndex();
			// 空列表时行号修正
			if (row < 0) {
				row = 0;
			}
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if (billData != null && billData.size() > 0)
				retData = (XMLData) billData.get(0);

			guid = (retData.get("chr_id") == null ? "" : retData.get("chr_id")
					.toString());
			create_date = (retData.get("create_date") == null ? "" : retData
					.get("create_date").toString());
			create_user = (retData.get("create_user") == null ? "" : retData
					.get("create_user").toString());
			FCard card = (FCard) panel.getSubControl("billCard");
			card.setData(retData);
			// In edit mode the label shows the stored creator instead of the logged-in user set by
			// the constructor.
			make_shan_ren.setTitle("制单人:" + retData.get("create_user"));
			// 初始加载环节要根据主体 guid进行查找
			fTable.setData(billReceiveApplyBean.findDataListByName(guid));
			/** 初始加载卡片和表格信息 */
			xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard"))
					.getData();
			xMLData_tempInfo_up.put("guid", guid);
			list_tempInfo_down = billReceiveApplyBean.findDataListByName(guid);

		} catch (Exception err) {
			throw new Exception("updataData - err: " + err.toString());
		}
	}

	/**
	 * 计算包数事件编辑器
	 */
	public void pack_numEvent() {
		try {
			// Runs when booknum is edited: end = start + packnum × booknum − 1. With packnum 50,
			// booknum 2 and start 00001001 at length 8, the count is 100 and end 1100 is padded to
			// "00001100".
			XMLData retData = fTable.getCurrentRow();
			if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "")
					.equals("")) {
				return;
			}
			XMLData billTypeSX = billReceiveApplyBean
					.findDataListByBillLength(retData.get("untax_billname_id")
							.toString());
			int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);
			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX
					.get("packnum"), "0"));
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData
					.get("booknum"), "0"));
			double price = Util.ObjToFloat(retData.get("price"), 0.0);

			// Nothing changes when the book count is 0 or the start number is empty or 0.
			if (booknum.compareTo(new BigInteger("0")) == 0) {
				return;
			}

			BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData
					.get("bgn_bill_no"), "0"));
			BigInteger big_end = new BigInteger("0");
			if (Util.ObjToLong(retData.get("bgn_bill_no"), 0L) == 0L) {
				return;
			}
			BigInteger this_num = packnum.multiply(booknum);
			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
			String x_end = big_end.toString();
			// Left-pads with zeros up to bill_length; a result that is already longer is kept as
			// is.
			for (int i = x_end.length(); i < bill_length; i++) {
				x_end = "0" + x_end;
			}
			// money = price × booknum / Util.getPriceBook(), so price is per the unit that
			// getPriceBook returns, not per bill.
			double money = price * booknum.intValue() / Util.getPriceBook();
			this.fTable.getCurrentRow().put("end_bill_no", x_end);
			this.fTable.getCurrentRow().put("store_num", this_num.toString());
			this.fTable.getCurrentRow().put("money", String.valueOf(money));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 计算价格类型事件编辑器
	 */
	public void priceEditingEvent() {
		try {
			XMLData retData = fTable.getCurrentRow();
			// Runs when a price is chosen: the price record's price, measure and muls are copied
			// into the row; quantity and money are refreshed only when both numbers are present
			// and neither is "0".
			if (retData.get("untax_billprice_id") == null) {
				return;
			}
			XMLData finData = billReceiveApplyBean
					.findDataListByPrice(retData
							.get("untax_billprice_id").toString());
			// 价格发生变化时重新计算数量和金额
			if (retData.get("bgn_bill_no") != null
					&& retData.get("end_bill_no") != null) {
				String bgn = retData.get("bgn_bill_no") == null ? "0" : retData
						.get("bgn_bill_no").toString();
				String end = retData.get("end_bill_no") == null ? "0" : retData
						.get("end_bill_no").toString();
				String prc = finData.get("price") == null ? "0" : finData.get(
						"price").toString();
				// The count is computed with BigInteger, so numbers beyond int range are accepted.
				// Example: 1001 to 1100 gives a count of 100.
				String count = new BigInteger(end).subtract(new BigInteger(bgn))
						.add(BigInteger.ONE) + "";
				int booknum = Util.ObjToInt(retData.get("booknum"), 0);
				// Money uses the row's book count, not the count computed above.
				String money = Double.parseDouble(prc) * booknum
						/ Util.getPriceBook() + "";
				if (!bgn.equals("0") && !end.equals("0")) {
					this.fTable.getCurrentRow().put("store_num", count);
					this.fTable.getCurrentRow().put("money", money);
				}
			}
			this.fTable.getCurrentRow().put("price", finData.get("price"));
			this.fTable.getCurrentRow().put("measure", finData.get("measure"));
			this.fTable.getCurrentRow().put("muls", finData.get("muls"));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 带入可用日期，直接调用取可用日期方法
	 * 
	 * @param bgn_bill_no
	 * @param billType
	 */
	private void setCanUseDate(String bgn_bill_no, String billType) {
		try {
			// The public bill service is fetched from its own Spring config on each call; the
			// result is stored in the row's canusedate, and failures are only printed.
			IBS_BillPubManage billPublic = (IBS_BillPubManage) BeanFactoryUtil
					.getBeanFactory(
							"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
					.getBean("UnTax.BillPubManage_Service");
			String canuseDate = billPublic.getCanUseDateByBgn(bgn_bill_no,
					billType);
			this.fTable.getCurrentRow().put("canusedate", canuseDate);

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 可用日期，起止号编辑事件
	 */
	public void numEditingEvent() {
		try {
			// Runs when the start number is edited, and only when the row has a bill type and a
			// start number. With a non-zero book count, end = start + packnum × booknum − 1.
			XMLData retData = fTable.getCurrentRow();
			if (retData.get("untax_billname_id") == null
					|| retData.get("untax_billname_id").toString().equals("")) {
				return;
			}
			if (retData.get("bgn_bill_no") == null
					|| retData.get("bgn_bill_no").toString().equals("")) {
				return;
			}
			String bgn = "0";
			String end = "0";
			if (retData.get("bgn_bill_no") != null
					&& !retData.get("bgn_bill_no").equals("")) {
				bgn = retData.get("bgn_bill_no").toString();
			}
			BigInteger packnum = new BigInteger(billReceiveApplyBean
					.findDataListByBillLength(
							retData.get("untax_billname_id").toString()).get(
							"packnum").toString());
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);
			BigInteger count = packnum.multiply(new BigInteger("" + booknum));
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(count).subtract(
					new BigInteger("1"));
			// With no book count but an end already entered, the end is kept and booknum = (end −
			// start + 1) / packnum with integer division; start 1001, end 1120 and packnum 50 give
			// count 120 and booknum 2.
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(BigInteger.ONE);
				booknum = count.divide(packnum).intValue();
				this.fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			end = String.valueOf(big_end);

			int bill_length = 0;
			// bill_length is cached in the row on first use so later edits and the save validation
			// need no lookup.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(billReceiveApplyBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				this.fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());
			}

			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				// Pads to bill_length, e.g. "1001" at length 8 becomes "00001001"; the loop bound
				// uses the unpadded length, so it adds exactly the missing zeros.
				for (int i = 0; i < bill_length - bgn.length(); i++)
					x_bgn = "0" + x_bgn;
				this.fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++)
					x_end = "0" + x_end;
				this.fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			this.fTable.getCurrentRow().put("store_num", count.toString());
			double price = Util.ObjToFloat(retData.get("price"), 0.0);

			double money = price * booknum / Util.getPriceBook();
			this.fTable.getCurrentRow().put("money", money + "");

			// 取票据可用日期
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 计算票据样式事件编辑器
	 */
	public void billTypeEditingEvent() {
		try {
			// Runs when the bill type changes: the type record's length, strict flag, price id
			// (its chr_id), measure, muls and price overwrite the row's values. With no type in
			// the row, the lookup throws and the row is left unchanged.
			XMLData retData = fTable.getCurrentRow();
			XMLData finData = billReceiveApplyBean
					.findDataListByBillLength(retData.get("untax_billname_id")
							.toString());

			this.fTable.getCurrentRow().put("bill_length",
					finData.get("bill_length"));
			this.fTable.getCurrentRow().put("strict", finData.get("strict"));

			this.fTable.getCurrentRow().put("untax_billprice_id",
					finData.get("chr_id"));
			this.fTable.getCurrentRow().put("measure", finData.get("measure"));
			this.fTable.getCurrentRow().put("muls", finData.get("muls"));
			this.fTable.getCurrentRow().put("price", finData.get("price"));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 票据样式，数量事件编辑器
	 */
	public void store_numEvent() {
		try {
			// Runs when quantity is edited: end = start + store_num − 1, and booknum = store_num /
			// packnum with integer division. Start 00001001, quantity 100 and packnum 50 give end
			// "00001100" and booknum 2; a quantity of 120 still gives booknum 2.
			XMLData retData = fTable.getCurrentRow();
			if (retData.get("untax_billname_id") == null
					|| retData.get("untax_billname_id").toString().equals("")) {
				return;
			}
			if (retData.get("bgn_bill_no") == null
					|| retData.get("bgn_bill_no").toString().equals("")) {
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
				bill_length = Integer.parseInt(billReceiveApplyBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				this.fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());
			}

			// Only the end is padded here; the start keeps the form the user typed.
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++)
					x_end = "0" + x_end;
				this.fTable.getCurrentRow().put("end_bill_no", x_end);
			}

			// 计算包数
			BigInteger packnum = new BigInteger(billReceiveApplyBean
					.findDataListByBillLength(
							retData.get("untax_billname_id").toString()).get(
							"packnum").toString());
			BigInteger booknum = new BigInteger(store_num).divide(packnum);
			this.fTable.getCurrentRow().put("booknum", booknum.toString());

			double price = Util.ObjToFloat(retData.get("price"), 0.0);

			// Money is computed from the book count, so quantity beyond whole books does not
			// change it.
			double money = price * booknum.intValue() / Util.getPriceBook();
			this.fTable.getCurrentRow().put("money", money + "");

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 检查区间是否用交叉
	 */
	public int checkArea() {
		try {
			// Returns the index of the first row found to overlap another row of the same bill
			// type, or −1. Row i overlaps row j when i's start or end falls inside j's inclusive
			// range. Both orders of every pair are tried, so a range lying inside another is
			// caught when the inner row is j. Example: row 0 holds 1001–1100 and row 1 holds
			// 1050–1150; row 0's end 1100 lies inside row 1's range, so it returns 1. Any
			// exception also returns −1.
			List list = fTable.getData();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData datai = (XMLData) list.get(i);
					for (int j = 0; j < list.size(); j++) {
						if (i != j) {
							XMLData dataj = (XMLData) list.get(j);
							if (datai.get("bgn_bill_no") == null
									|| dataj.get("bgn_bill_no") == null) {
								return -1;
							}
							if (datai.get("end_bill_no") == null
									|| dataj.get("end_bill_no") == null) {
								return -1;
							}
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
									.equals(untax_billname_id_j)) {
								// 判断起始号码
								if ((bgn_bill_no_i.compareTo(bgn_bill_no_j) == 1 || bgn_bill_no_i
										.compareTo(bgn_bill_no_j) == 0)
										&& (bgn_bill_no_i.compareTo(end_bill_no_j) == -1 || bgn_bill_no_i
												.compareTo(end_bill_no_j) == 0)) {
									return j;
								}
								// 判断终止号码
								if ((end_bill_no_i.compareTo(bgn_bill_no_j) == 1 || end_bill_no_i
										.compareTo(bgn_bill_no_j) == 0)
										&& (end_bill_no_i.compareTo(end_bill_no_j) == -1 || end_bill_no_i
												.compareTo(end_bill_no_j) == 0)) {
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
	 * 检查区间是否与列表中的区间重复，返回重复行的下标，无重复返回-1
	 */
	public int checkCongFu(String bgn,String end,List list) {
		// Same inclusive overlap test as checkArea, between the range given as bgn and end and
		// each listed row, returning the first matching index; e.g. 1050–1060 against a list whose
		// row 0 holds 1001–1100 returns 0. A null list or a row without start or end throws,
		// because nothing here catches it.
		for (int i = 0; i < list.size(); i++) {

			XMLData dataj = (XMLData) list.get(i);

			BigInteger bgn_bill_no_j = new BigInteger(bgn);
			BigInteger bgn_bill_no_i = new BigInteger(dataj.get(
					"bgn_bill_no").toString());
			BigInteger end_bill_no_j = new BigInteger(end);
			BigInteger end_bill_no_i = new BigInteger(dataj.get(
					"end_bill_no").toString());
			// 判断起始号码
			if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				return i;
			}
			// 判断终止号码
			if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				return i;
			}
		}
		return -1;

	}

}
