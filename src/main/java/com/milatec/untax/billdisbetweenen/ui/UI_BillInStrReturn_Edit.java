/*
 * Modal dialog for entering or editing a bill receive and return-to-store application: a header
 * card plus a detail table of bill ranges, where each row holds a bill style, start and end
 * numbers, count, pack count and money. The constructor builds the form from an XML layout, gets
 * the service bean from a Spring config, and adds cell-editor listeners that recompute dependent
 * columns when a cell is committed. In update mode it loads the selected record from the main
 * window. Button clicks arrive through click, which hands saving to a background thread named
 * "save". run validates every row, checks ranges through the service, saves, and refreshes the
 * main window; guid, list_del and list_tempInfo_down carry state between loading, deleting and
 * saving.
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
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStrReturn;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.InputOperation;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Runnable is implemented so that saving runs on a separate thread, and run picks its branch by
 * that thread's name.
 */
public class UI_BillInStrReturn_Edit extends InputFrame implements Runnable {

	private FPanel panel;
	/**
	 * Outer row index last visited by checkArea. After checkArea reports an overlap, run reads it
	 * to name the first of the two clashing rows. It starts at -1 and is overwritten on every
	 * checkArea call.
	 */
	private int areaRow = -1;
	/**
	 * Table definition id read from configuration in the constructor and used to create the detail
	 * table. Because it is static, every dialog instance shares and rewrites it.
	 */
	private static String DEPART_BUDGET_TABLE_ID;
	/**
	 * Panel that hosts the detail table; it is set to null if the layout lookup throws.
	 */
	private FPanel panelOutTable;
	/**
	 * Supplies the blank row template row_data, which is cloned for each new detail row so the
	 * template itself is never edited.
	 */
	private DefaultValue defaultValue;
	// ----------试单证管理业务类-------------//
	public IBS_BillInStrReturn billInDepotApplyBean;
	/**
	 * Owning main window: source of the tree filter SQL, the ticked record, the module id and the
	 * paging values. It is refreshed after a successful save.
	 */
	private UI_BillInStrReturn_Main bgMain;
	// 按钮方法标志，用来区分是增加还是修改
	private String method;
	// 申请单主键
	private String guid;

	/**
	 * Index of the current row in the main window's table, clamped to 0 when no row is current;
	 * set by updateData.
	 */
	int row = 0;
	private FTextField billserial_no;
	// 所选单据的创建时间、创建人保存下来，在修改功能时带入
	private String create_date;
	private String create_user;
	private FTextArea remark;
	private FLabel make_shan_ren;
	private FLabel make_shan_date;
	/**
	 * Main window table, assigned in updateData so the ticked record can be read from it.
	 */
	public FListPanel parentTable;

	// 要删除的行
	private List list_del;
	// 票据管理状态（默认1）
	private String bill_status = "1";
	// 主录
	private XMLData xMLData_tempInfo_up;
	// 从录
	private List list_tempInfo_down;

	/**
	 * Builds the whole dialog and shows it before returning. Method selects the mode: a value
	 * ending in "add" presets the store date, and exactly "update" loads the ticked record through
	 * updateData. Any exception is printed rather than rethrown.
	 */
	public UI_BillInStrReturn_Edit(UI_BillInStrReturn_Main bgMain, String Method) {
		super(Global.mainFrame, "票据领用返库", true);
		try {
			// 加载XML文件：
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billdisbetweenen/xml/BillInStrReturn_Edit.xml");
			// 创建管理类：
			panel = (FPanel) factory.createControlById("panel_main");
			// The Spring context file supplies the service implementation under the name
			// UnTax.BillInStrReturn_Service; every lookup and the final save go through it.
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillInStrReturn_Conf.xml");
			billInDepotApplyBean = (IBS_BillInStrReturn) factoryBean
					.getBean("UnTax.BillInStrReturn_Service");
			getContentPane().add(panel);
			// The table definition id must be read before the table is created below, because
			// create uses it.
			DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billinstore",
					"tableListEdit_id");
			defaultValue = new DefaultValue(this);

			// method is compared with "add" later, both for the duplicate-number check and for the
			// success message.
			method = Method;
			this.bgMain = bgMain;
			// 2--以下是初始化数据：
			// 初始化删除列表：
			list_del = new ArrayList();
			// 给按钮加监听：
			List list = UITools.getControlByType(this, "button");
			// Each button found by type gets a RefAdapter bound to this frame; the null check
			// allows a layout with no buttons.
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			// 将控件们都分别的取出来：
			// 单证编号：
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			// 按这个编号自动生成单号：
			billserial_no
					.setValue(ServiceFactory.getBillTypeServices().getBillNo(
							"401214", null));
			// 制单人：
			make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
			// 制单日期：
			make_shan_date = (FLabel) panel.getSubControl("make_shan_date");
			// 备注
			remark = (FTextArea) panel.getSubControl("remark");
			// ///////////////////////////表格//////////////////////
			// 取得表格所在的面板：
			try {
				// A failed lookup leaves panelOutTable null instead of aborting the constructor.
				panelOutTable = (FPanel) panel.getSubControl("panel_02");
			} catch (RuntimeException e) {
				panelOutTable = null;
			}
			// 构造表格：
			try {
				fTable = new FListPanel();
				// The detail table is created from the configured definition id; if creation
				// throws, fTable becomes null.
				fTable.create(DEPART_BUDGET_TABLE_ID);
			} catch (RuntimeException e) {
				fTable = null;
			}
			// 将构造好的表格，塞入所在的面板
			try {
				// An exception while adding the table is swallowed, so the rest of the constructor
				// still runs.
				panelOutTable.add(fTable);
			} catch (RuntimeException e) {

			}
			// 停止编辑，以使行选择监听起作用：
			fTable.stopEditing();
			// 给需要监听的表格增加监听：
			fTable.getColumnById("untax_billname_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						// Cancelled edits leave the row as it was; only committed edits trigger a
						// recalculation.
						public void editingCanceled(ChangeEvent e) {
						}

						// Committing a bill style fills bill_length, strict, price id, measure,
						// muls and price from the style record.
						public void editingStopped(ChangeEvent e) {
							// 当票据样式编辑结束后，触发该事件
							billTypeEditingEvent();
						}
					});

			// 起始号码：
			fTable.getColumnById("bgn_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						// After a start number is committed, numEditingEvent derives the end
						// number, count and money from the pack count.
						public void editingStopped(ChangeEvent e) {
							// 领购数量自动计算：
							numEditingEvent();

						}
					});
			// 终止号码：
			fTable.getColumnById("end_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						public void editingStopped(ChangeEvent e) {
							// 领购数量自动计算：
							if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
								store_numEvent();
							}
						}
					});
			// 票据价格：
			fTable.getColumnById("untax_billprice_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						// A committed price choice copies price data into the row and may
						// recompute count and money.
						public void editingStopped(ChangeEvent e) {
							// 领购数量自动计算：
							priceEditingEvent();
						}
					});
			// 数量：
			fTable.getColumnById("store_num").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						// A committed count recomputes the end number, the pack count and the
						// money through store_numEvent.
						public void editingStopped(ChangeEvent e) {
							// 领购数量自动计算：
							store_numEvent();
						}
					});
			// 包数：
			fTable.getColumnById("booknum").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
						}

						// A committed pack count recomputes the end number, count and money
						// through pack_numEvent.
						public void editingStopped(ChangeEvent e) {
							// 领购数量自动计算：
							pack_numEvent();
						}
					});
			// 给票据名称做成树形辅助输入
			FBaseTableColumn myColumn1 = fTable
					.getColumnById("untax_billname_id");
			// Bill names are chosen from a tree over the UNTAX_BILLTYPE source, filtered by the
			// main window's selecttreesql condition.
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID
					.setSearchCondition(this.bgMain.selecttreesql); // 引用票据名称的条件
			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn1.addControl(treeAssisModlID);

			// The header labels show the logged-in user and today's date as yyyy-MM-dd; in update
			// mode, updateData replaces the user with the record's creator.
			make_shan_ren.setTitle("制单人:" + Global.getUserName());
			make_shan_ren.setForeground(Color.blue);

			make_shan_date.setTitle("制单日期:"
					+ new InputOperation().getDate("yyyy-MM-dd"));
			make_shan_date.setForeground(Color.blue);
			// ///////////////往表格中填充一行空数据/////////////////
			fTable.addRow((XMLData) defaultValue.row_data.clone());
			// A mode ending in "add" presets the instore_date chooser to the current time; this
			// happens after a blank row has already been added to the table.
			if (method.endsWith("add")) {
				((FTimeChooser) UITools.getFirstControlById(this,
						"instore_date")).timeSelect(new Date());
			}
			// Update mode runs after the blank row is added; updateData then loads the stored
			// record into the card and the detail table.
			if (Method.equals("update")) {
				updateData();
			}
			// ///////////////以下内容是处理窗口大小的//////////////////////////////
			Dimension d = new Dimension(850, 550); // 创建窗口大小对象：
			setSize(d); // 设置窗口大小：
			// Centres the 850 by 550 window on the screen; for example, on a 1920 by 1080 screen
			// the origin is (535, 265).
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width)
					/ 2, (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2); // 设置窗口位置：
			setVisible(true); // 显示窗口：
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Dispatches button clicks by the source's id, which is read reflectively through a public
	 * no-argument getId method. If the source has no such method, the error is logged and the
	 * click is ignored. Ids are compared case-insensitively, and each branch is tested
	 * independently.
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
		// 以下是点击取消按钮的事件处理：
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				// Cancel closes the dialog and discards any unsaved edits.
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		// 以下是增加一行的处理：
		if (id.equalsIgnoreCase("add_row")) {
			try {
				// Add row appends a fresh clone of the template row.
				fTable.addRow((XMLData) defaultValue.row_data.clone());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		// 以下是删除一行的处理：
		if (id.equalsIgnoreCase("del_row")) {
			// 非空判断：
			if (fTable.getSelectedDataByCheckBox() == null
					|| fTable.getSelectedDataByCheckBox().size() <= 0) {
				// Deletion needs at least one ticked checkbox; with none, a warning is shown and
				// nothing changes.
				new MessageBox("请选择要删除的数据！", 2, 1).show();
			} else {
				if (fTable.getSelectedDataByCheckBox() != null
						&& fTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i = 0; i < fTable.getSelectedDataByCheckBox()
							.size(); i++) {
						// Ticked rows are remembered in list_del before they are removed, so the
						// save can pass them to the service alongside the remaining rows. Entries
						// accumulate across deletes for the life of the dialog.
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();
			}
		}
		// 以下是保存的处理：
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				if (method.equals("add")) {
				}
				// 将要做的事交给线程去做：
				Thread save = new Thread(this, "save");
				// Saving runs on a thread named "save", and run checks that name, so the two must
				// match. click returns at once; run disables the window itself while it works.
				save.start();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		// 以下是选择符合条件的未领用的票据的处理：
		if (id.equalsIgnoreCase("select_area")) {
			try {

				// Query text for available ranges: unused, undeleted rows of
				// untax_billreceive_area. store_num is computed as end minus start plus one, so
				// 1001 to 1050 gives 50, and the bill length and the code-plus-name are looked up
				// from untax_billname. The text ends with billType_id and is passed to
				// UI_SearchCheckBill_Edit as is.
				String sqlWhere = " select"
						+ " billType_id as untax_billname_id,"
						+ "bgn_bill_no ," + "end_bill_no ,"
						+ "\t( end_bill_no-bgn_bill_no+1) as  store_num, " // 所属区间票据份数
						+ "\t(select bill_length " + "from untax_billname "
						+ "\twhere chr_id = billType_id) " // 票据规格
						+ "as bill_length ," + "\trg_code," // 票据区域id
						+ "canusedate   " // 有效日期
						+ ",(select   chr_code||' '||chr_name "// 票据名称
						+ "from untax_billname "
						+ "where chr_id = billType_id)"
						+ " as untax_billname " + "\tfrom untax_billreceive_area "
						+ "\twhere " + " is_used=0 "
						+ "and is_deleted=0  " + "\tand " + " \t billType_id ";

				// The stored detail rows of this application are fetched by guid and handed to the
				// picker together with the query; guid is only set by updateData, so it is null
				// when adding.
				list_tempInfo_down = billInDepotApplyBean
						.findDataListByName(guid);
				// 新建一个显示已经领用额度的窗口：
				new UI_SearchCheckBill_Edit(this, "选取已经领用额度", sqlWhere,
						list_tempInfo_down, null, "instore_price_id");
			} catch (Exception err) {
				// Any failure while opening the picker is shown in a message box.
				new MessageBox(err.getMessage(), 1, 1).show();

			}
		}
	}

	/** 多线程中要作的事输入到下面的方法中 */
	public void run() {
		// 以下是处理保存的线程：
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			// 设置窗口可用状态：
			setEnabled(false);
			// 创建一个进度条窗口：
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",
					false);

			// 创建一个代表沙漏状态的光标：
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Every failure inside this block, whether from validation or from the service, lands
			// in the catch below. The catch closes the progress window, re-enables the dialog and
			// shows the message, so a validation error is reported simply by throwing.
			try {
				// 得到主表的数据：
				XMLData xmlData = new XMLData();
				FCard card = (FCard) panel.getSubControl("billCard");
				// Header values come from the billCard form, and guid is added to that header map;
				// guid is null when adding.
				xmlData = card.getData();
				xmlData.put("guid", guid);
				// 以下是数据验证处理，依次进行：
				// 单证申请单号验证：
				if (billserial_no.getValue() == null
						|| billserial_no.getValue().toString().equals("")) {
					// An empty application number stops the save.
					throw new Exception("申请单号输入不正确！");
				}
				// 是否重复：
				if (billInDepotApplyBean.findDataById(billserial_no.getValue()
						.toString())
						&& method.equals("add")) {
					// The duplicate-number lookup applies only when adding, so an edited record
					// can keep its own number.
					throw new Exception("申请单号重复！");
				}

				if (fTable.getData() == null
						|| fTable.getData().size() <= 0) {

					// At least one detail row is required.
					throw new Exception("明细数据不能为空! ");
				}

				// 以下是对每一个条目的验证处理：
				for (int i = 0; i < fTable.getData().size(); i++) {
					// The per-row checks run in order, and the first failure aborts the whole save
					// with a 1-based row number in the message.
					Map data = fTable.getDataByIndex(i);
					// 领购票据ID：
					if (data.get("untax_billname_id") == null
							|| data.get("untax_billname_id").toString().trim()
									.equals("")) {
						
						// A row's bill style must be non-blank after trimming.
						throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
					}
					// 领购的起始号码：
					if (data.get("bgn_bill_no") == null
							|| data.get("bgn_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
					}
					// 领购的终止号码：
					if (data.get("end_bill_no") == null
							|| data.get("end_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
					}
					// 定义几个变量保存下来：
					// 票据长度：
					int bill_length = Integer.parseInt(data
							.get("bill_length").toString());
					String bgn = (data.get("bgn_bill_no") == null) ? "0" : data
							.get("bgn_bill_no").toString();
					String end = (data.get("end_bill_no") == null) ? "0" : data
							.get("end_bill_no").toString();
					// 领购起始号码的长度是否正确：
					if (bgn.length() != bill_length) {
						// Start and end numbers must be exactly bill_length characters long; with
						// a length of 8, "00001001" passes and "1001" fails.
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
					}
					// 领购的终止号码长度是否正确：
					if (end.length() != bill_length) {
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
					}
					// Parsing as BigInteger rejects text that is not a number, and the two parses
					// give separate messages for start and end.
					try {
						// 领购的起始号码格式是否正确：
						BigInteger big_bgn = new BigInteger(bgn);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
					}
					try {
						// 领购的终止号码格式是否正确：
						BigInteger big_end = new BigInteger(end);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
					}
					if (bgn.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！"
								+ "正确号码长度为" + bill_length + "位");
					}
					if (end.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！"
								+ "正确号码长度为" + bill_length + "位");
					}
					// 当前表格中，是不能出现票据与票据区间重复的行；
					if (checkArea() != -1) {
						// checkArea scans the whole table, not just row i. areaRow then holds the
						// outer index where the overlap was found, and checkArea is called a
						// second time to get the other row.
						throw new Exception("当前明细数据区间重复！" + "详细：" + "第"
								+ (areaRow + 1) + "行和第" + (checkArea() + 1) + "行票据样式"
								+ "区间重复! ");
					}
					// 以下是号码逻辑上的验证：
					// 起始与终止号码验证：逻辑上是正确的，即终止号码肯定"大于或等于"起始号码：
					BigInteger big_bgn = new BigInteger(bgn);
					BigInteger big_end = new BigInteger(end);
					// An end below the start is rejected; an end equal to the start is a range of
					// one bill.
					if ((big_end.longValue() - big_bgn.longValue()) < 0) {
						throw new Exception("第" + (i + 1) + "行"
								+ "票终止号码必须大于起始号码! ");
					}
					// 以下是数量：
					if (data.get("store_num") == null
							|| data.get("store_num").toString().trim()
									.equals("")) {
						throw new Exception("第" + (i + 1) + "行" + "数量不能为空！");
					}
					// The count must be positive: 0 and negative values fail, while 1 passes.
					if ((new BigInteger(data.get("store_num").toString())
							.compareTo(new BigInteger("0")) == -1)
							|| (new BigInteger(data.get("store_num").toString())
									.compareTo(new BigInteger("0")) == 0)) {
						throw new Exception("第" + (i + 1) + "行" + "数量不能为零和负数！");
					}
					// 票据样式是否严格要求区间：
					String strict = (data.get("strict") == null) ? null : data
							.get("strict").toString();
					// strict is normally set on the row by billTypeEditingEvent; when the row
					// lacks it, the value comes from the bill style lookup.
					if (data.get("strict") == null) {
						XMLData finData = billInDepotApplyBean
								.findDataListByBillLength(data.get(
										"untax_billname_id").toString());
						strict = finData.get("strict").toString();
					}
					// 子表的领用数据：
					list_tempInfo_down = billInDepotApplyBean
							.findDataListByName(guid);

					// Strict styles ("1") must pass judgeAreaInfo against untax_billreceive_area
					// and the stored detail rows. Other styles only fail when verdictAreaIsUsed
					// reports the range as already used, checked with this application's guid and
					// style.
					if (strict.equals("1")) {
						// 判断该区间是否在票据领用的额度内：
						if (!billInDepotApplyBean.judgeAreaInfo(""
								, Util.UIValueToDBValue(
										data.get("untax_billname_id"), ""),
								"untax_billreceive_area", bgn, end,
								list_tempInfo_down // 当前领用界面上子表
						)) {
							throw new Exception("第" + (i + 1) + "行"
									+ "票据样式区间不能领用返库！");
						}
					} else {
						if (billInDepotApplyBean.verdictAreaIsUsed(bgn, end,
								xmlData.get("guid") == null ? null : xmlData
										.get("guid").toString(), data.get(
										"untax_billname_id").toString())) {
							throw new Exception("第" + (i + 1) + "行" + "票据样式"
									+ "与已经使用的票据样式重复！");
						}
					}
				}

				// 数据传给管理层的Bean去管理：
				// 得到子表的数据：
				list_tempInfo_down = billInDepotApplyBean
						.findDataListByName(guid);
				// Header, current rows, deleted rows, module id and stored rows are saved in one
				// call, with method passed along as the mode.
				billInDepotApplyBean.saveorUpdateKindData(xmlData, method,
						// 新的领用区间、申请数量
						fTable.getData(), list_del, bgMain.moduleID,
						list_tempInfo_down
				);
				// 重新刷出主表的数据：
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "",
						"", "", "");
				// 成功之后关闭进度条窗口
				pf.dispose();
				// The success message wording depends on the mode; afterwards the dialog is
				// disposed.
				if (method.equalsIgnoreCase("add")) {
					new MessageBox("票据领用返库申请添加成功！", 3, 1).show();
				} else {
					new MessageBox("票据领用返库申请修改成功！", 3, 1).show();
				}
				// 成功之后在有提示后把这个界面关闭
				dispose();
			} catch (Exception err) {
				// On failure, the dialog stays open with the user's input intact so it can be
				// corrected and saved again.
				err.printStackTrace();
				// 未成功之后关闭进度条窗口
				pf.dispose();
				// 设置窗口状态为可用
				setEnabled(true);
				// 设置窗口光标状态为默认状态
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				new MessageBox(err.getMessage(), 1, 1).show();

			}
		}
	}

	/**
	 * 显示修改对应的行对应的数据
	 */
	public void updateData() {
		// Loads the first row ticked in the main window's table; row is taken from the current row
		// index but is not used to pick the record. If nothing is ticked, retData stays null and
		// the resulting exception is only printed.
		try {
			// 设置标题
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据领用返库申请单" + "修改");

			parentTable = this.bgMain.lTable;
			row = parentTable.getCurrentRowIndex();
			// A negative index, meaning no current row, is clamped to 0.
			if (row < 0) {
				row = 0;
			}
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;

			if (billData != null && billData.size() > 0) {
				retData = (XMLData) billData.get(0);
			}

			// 将所选行的数据取出来：
			// 所选单据的主键：
			guid = retData.get("chr_id").toString();
			// 创建时间：fcard需要
			create_date = retData.get("create_date") == null ? "" : retData
					.get("create_date").toString();
			// 由谁创建：fcard需求
			create_user = retData.get("create_user") == null ? "" : retData
					.get("create_user").toString();

			FCard card = (FCard) panel.getSubControl("billCard");
			// The card is filled straight from the main table's row map, and the creator's name
			// replaces the logged-in user in the header.
			card.setData(retData);

			make_shan_ren.setTitle("制单人:" + retData.get("create_user"));

			// Detail rows are fetched from the service by the record's guid.
			fTable.setData(billInDepotApplyBean.findDataListByName(guid));

			((FTextField) panel.getSubControl("create_user")).setValue(retData
					.get("user_name"));
			// ////////////////////保存原始主表数据和子表数据，用来作比较：
			xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard"))
					.getData();
			// 将申请单主键放入主表中
			xMLData_tempInfo_up.put("guid", guid);

			// list_tempInfo_down keeps the stored detail rows as loaded; run and the range picker
			// fetch them again before use.
			list_tempInfo_down = new ArrayList();
			// 取出子表数据放入原始备份中
			list_tempInfo_down = billInDepotApplyBean
					.findDataListByName(guid);

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * @todo 领购包数编辑事件
	 */
	public void pack_numEvent() {
		// Derives the end number, count and money from a pack count, where end = start + packnum ×
		// booknum − 1, padded to bill_length. For example, start 00001001, packnum 25 and booknum
		// 2 give a count of 50 and an end of 00001050 for a length of 8.
		try {
			// 当前编辑行数据：
			XMLData retData = fTable.getCurrentRow();
			// Without a bill style, nothing is computed.
			if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "")
					.equals("")) {
				return;
			}

			XMLData billTypeSX = billInDepotApplyBean
					.findDataListByBillLength(retData.get("untax_billname_id")
							.toString());
			int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);
			// 每包本数：
			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(
							billTypeSX.get("packnum"),"0"));
			// 包数：
			BigInteger booknum = new BigInteger(
							Util.UIValueToDBValue(retData.get("booknum"),"0"));
			// 票据价格：
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			// A zero or blank pack count leaves the row untouched.
			if (booknum.compareTo(new BigInteger("0")) == 0) {
				return;// 包数是空，什么也不做
			}

			BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(
					retData.get("bgn_bill_no"),"0"));
			BigInteger big_end = new BigInteger("0");
			// A blank or zero start number also stops here, because ObjToLong defaults to 0.
			if (Util.ObjToLong(retData.get("bgn_bill_no"), 0l)==0) {
				return;// 开始号码是0不做任何事情
			}

			BigInteger this_num = packnum.multiply(booknum);
			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
			String x_end = big_end.toString();

			// 终止号码按照票据长度补足位数：
			for (int i = x_end.length(); i < bill_length; i++) {
				// Left-pads with zeros up to bill_length; a value that is already long enough is
				// left as is.
				x_end = "0" + x_end;
			}
			// 自动算出该行的金额：
			double money = (price * booknum.intValue()) / Util.getPriceBook();
			// Money is price × pack count / Util.getPriceBook(); with a divisor d, a price of 10
			// and 2 packs give 20/d.
			fTable.getCurrentRow().put("end_bill_no", x_end);
			fTable.getCurrentRow().put("store_num", this_num.toString());
			fTable.getCurrentRow().put("money", String.valueOf(money));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * @todo 票据价格增加或修改事件
	 */
	public void priceEditingEvent() {
		// Copies price, measure and muls from the chosen price record. When both numbers are
		// present and neither is "0", it also sets count = end − start + 1 and the money from the
		// pack count.
		try {
			// 当前编辑行数据：
			XMLData retData = fTable.getCurrentRow();
			// Without a price id, nothing is done.
			if (retData.get("untax_billprice_id") == null) {
				return;
			}
			// 通过票据价格id获得相应的数据：
			XMLData finData = billInDepotApplyBean
					.findDataListByPrice(retData.get("untax_billprice_id")
							.toString());
			// 起始、终止号码都有时才计算数量和金额：
			if (retData.get("bgn_bill_no") != null
					&& retData.get("end_bill_no") != null) {
				String bgn = (retData.get("bgn_bill_no") == null) ? "0" : retData
						.get("bgn_bill_no").toString();
				String end = (retData.get("end_bill_no") == null) ? "0" : retData
						.get("end_bill_no").toString();
				String prc = (finData.get("price") == null) ? "0" : finData.get(
						"price").toString();
				// 号码数量：
				String count = new BigInteger(end).subtract(new BigInteger(bgn))
						.add(BigInteger.ONE) + "";
				int booknum = Util.ObjToInt(retData.get("booknum"), 0);
				// 金额：
				String money = (Double.parseDouble(prc) * (booknum)
						/ Util.getPriceBook())
						+ "";
				// Count and money are written only when both numbers are non-"0" strings; 00001001
				// to 00001050 gives a count of 50.
				if ((bgn != null && !bgn.equals("0"))
						&& (end != null && !end.equals("0"))) {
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
	 * 设置有效日期
	 * 
	 * @param bgn_bill_no
	 *            开始票据号码
	 * @param billType
	 *            领用票据样式
	 */
	private void setCanUseDate(String bgn_bill_no, String billType) {
		// Gets the expiry date for the start number and style from a separate bill publishing
		// service, which is looked up from its own config on each call, and stores it in
		// canusedate. On failure the error is printed and the column is left unchanged.
		try {
			// 获得有效日期
			String canuseDate = ((IBS_BillPubManage) BeanFactoryUtil
					.getBeanFactory(
							"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
					.getBean("UnTax.BillPubManage_Service")).getCanUseDateByBgn(
					bgn_bill_no, billType);
			// 设置有效日期
			fTable.getCurrentRow().put("canusedate", canuseDate);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * @todo 领购数量编辑事件
	 */
	public void numEditingEvent() {
		// Runs after a start number is committed. With a pack count, it sets end = start + packnum
		// × booknum − 1. With a pack count of 0 and an existing end, it keeps that end and derives
		// the count and whole packs; for example, start 1001, end 1050 and packnum 25 give a count
		// of 50 and booknum 2.
		try {
			// 当前编辑行数据：
			XMLData retData = fTable.getCurrentRow();
			// 领购的票据样式：
			if (retData.get("untax_billname_id") == null
					|| retData.get("untax_billname_id").toString().equals("")) {
				return;
			}

			// 领购的起始号码：
			if (retData.get("bgn_bill_no") == null
					|| retData.get("bgn_bill_no").toString().equals("")) {
				return;
			}
			String bgn = "0";
			String end = "0";

			bgn = (retData.get("bgn_bill_no") == null || retData
					.get("bgn_bill_no").equals("")) ? "0" : retData.get(
					"bgn_bill_no").toString();

			// 得到每包多少本：
			BigInteger packnum = new BigInteger(billInDepotApplyBean
					.findDataListByBillLength(
							retData.get("untax_billname_id").toString()).get(
							"packnum").toString());
			// 得到该行的包数：
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);
			// 计算该行的票据领用数量：
			BigInteger count = packnum.multiply(new BigInteger(""+booknum));
			// 自动算出终止号码:
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(count).subtract(
					new BigInteger("1"));
			// The pack count is derived by truncating division: 60 bills with a packnum of 25 give
			// 2 packs.
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(BigInteger.ONE);
				booknum = count.divide(packnum).intValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			end = String.valueOf(big_end);
			int bill_length = 0;
			// bill_length is cached on the row after the first lookup, so later edits skip the
			// service call.
			if (retData.get("bill_length") == null) {

				// 自动获得票据长度：
				bill_length = Integer.parseInt(billInDepotApplyBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());
			}
			// 起始号码和终止号码按照票据长度补足位数：

			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				// Pads by bill_length minus the original length, so "1001" with a length of 8
				// becomes "00001001"; "0" is treated as absent and is not written.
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
			// 该行的票据数量
			fTable.getCurrentRow().put("store_num", count.toString());

			// Money uses the pack count, which may have just been derived above.
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			// 自动算出该行的金额：
			double money = (price * booknum) / Util.getPriceBook();
			fTable.getCurrentRow().put("money", money + "");
			// 设置有效日期
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * @todo 票据样式编辑事件
	 */
	public void billTypeEditingEvent() {
		// Copies the style's attributes into the current row. The style's own chr_id becomes the
		// row's untax_billprice_id, so choosing a style also presets the price column. An empty
		// style cell makes toString throw, and the exception is only printed.
		try {
			// 当前编辑行数据：
			XMLData retData = fTable.getCurrentRow();

			XMLData finData = billInDepotApplyBean
					.findDataListByBillLength(retData.get(
							"untax_billname_id").toString());
			// 票据长度：
			fTable.getCurrentRow().put("bill_length",
					(finData.get("bill_length")));
			// 是否严格要求：
			fTable.getCurrentRow().put("strict", (finData.get("strict")));
			// 票据价格：
			fTable.getCurrentRow().put("untax_billprice_id",
					(finData.get("chr_id")));
			// 单位：
			fTable.getCurrentRow().put("measure", (finData.get("measure")));
			// 每包本数：
			fTable.getCurrentRow().put("muls", (finData.get("muls")));
			// 票据价格：
			fTable.getCurrentRow().put("price", (finData.get("price")));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * @todo 领购票数编辑事件
	 */
	public void store_numEvent() {
		// Works from the count: end = start + store_num − 1, then booknum = store_num ÷ packnum
		// truncated, then money from that pack count. For example, start 00001001, store_num 60
		// and packnum 25 give an end of 00001060 and booknum 2.
		try {
			// 当前编辑行数据：
			XMLData retData = fTable.getCurrentRow();

			// 领购的票据样式：
			if (retData.get("untax_billname_id") == null
					|| retData.get("untax_billname_id").toString().equals("")) {
				return;
			}

			// 领购的起始号码：
			if (retData.get("bgn_bill_no") == null
					|| retData.get("bgn_bill_no").equals("")) {
				return;
			}
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			// 得到领购票数：
			String store_num = retData.get("store_num").toString();
			// 自动算出终止号码:
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(new BigInteger(store_num))
					.subtract(new BigInteger("1"));
			end = big_end.toString();
			int bill_length = 0;
			if (retData.get("bill_length") == null) {
				// 自动获得票据长度：
				bill_length = Integer.parseInt(billInDepotApplyBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());
			}
			// 终止号码按照票据长度补足位数：

			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}

			// 得到每包多少本：
			BigInteger packnum = new BigInteger(billInDepotApplyBean
					.findDataListByBillLength(
							retData.get("untax_billname_id").toString()).get(
							"packnum").toString());
			// 自动算出该行的包数：
			BigInteger booknum = new BigInteger(store_num).divide(packnum);
			fTable.getCurrentRow().put("booknum", booknum.toString());

			// 自动算出该行的金额：
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			// Money here is price × whole packs, divided by Util.getPriceBook() as in the other
			// handlers.
			double money = (price * booknum.intValue()) / Util.getPriceBook();
			fTable.getCurrentRow().put("money", money + "");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * <br>
	 * <b>函数名称:</b> 判重规则：<br>
	 * <b>功能描述:</b> 明细数据重复规则： <br>
	 * 
	 * @return int 行数，返回当前重复的行；没有重复返回-1
	 */
	public int checkArea() {
		// Pairwise test over all rows that share a bill style: row j overlaps row i when j's start
		// or j's end lies within i's range, bounds included. Returns the first such j and leaves
		// areaRow at i; with rows 1001–1050 and 1040–1080 of one style, i=0 gives j=1. Parse
		// errors are printed and -1 is returned.
		try {
			// 得到数据
			List list = fTable.getData();
			if (list == null || list.size() <= 0) {
				return -1;
			}
			/**
			 * 校验规则：
			 * 当前表格中，是不能出现票据与票据区间重复的行；
			 */
			int i = 0;
			int j = 0;
			for (i = 0; i < list.size(); i++) {
				XMLData datai = (XMLData) list.get(i);
				// areaRow is set before the inner loop so that run can report it after a hit.
				areaRow = i;
				for (j = 0; j < list.size(); j++) {
					// A row is never compared with itself, and both orders of each pair are tried,
					// so a range inside another is caught when the roles swap.
					if (i != j) {
						XMLData dataj = (XMLData) list.get(j);
						String untax_billname_id_i = datai.get(
								"untax_billname_id").toString();
						String untax_billname_id_j = dataj.get(
								"untax_billname_id").toString();
						BigInteger bgn_bill_no_i = new BigInteger(datai.get(
								"bgn_bill_no").toString());
						BigInteger bgn_bill_no_j = new BigInteger(dataj.get(
								"bgn_bill_no").toString());
						BigInteger end_bill_no_i = new BigInteger(datai.get(
								"end_bill_no").toString());
						BigInteger end_bill_no_j = new BigInteger(dataj.get(
								"end_bill_no").toString());

						if (untax_billname_id_i.equals(untax_billname_id_j)) {
							if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)
									&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
											.compareTo(end_bill_no_i) == 0)) {
								// 区间内有新的起始号码都是重复的。
								return j;
							} else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)
									&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
											.compareTo(end_bill_no_i) == 0)) {
								// 区间内有新的终止号码也是重复的；
								return j;
							}
						}
					}
				}
			}
			return -1;
		} catch (Exception err) {
			System.out.println("checkArea : " + err.toString());
			return -1;
		}
	}

	/**
	 * 校验提交数据是否存在区间重复和首尾重复 <br>
	 * <br>
	 * 
	 * @param bgn
	 *            起始号码
	 * @param end
	 *            终止号码
	 * @param list
	 *            已经存在的数据
	 * @return 校验结果，如果不存在区间重复, 则返回-10；
	 *         如果存在区间内重复, 则返回重复数据的下标
	 */
	public int checkCongFu(String bgn, String end, List list) {
		// Tests one candidate range bgn..end against each row of list: there is an overlap when
		// the candidate's start or end lies within a row's range, bounds included. Returns the
		// first matching index, or -10 when there is none, including for an empty list.
		int j = -1;
		for (j = 0; j < list.size(); j++) {
			XMLData dataj = (XMLData) list.get(j);
			BigInteger bgn_bill_no_j = new BigInteger(bgn);
			BigInteger bgn_bill_no_i = new BigInteger(dataj.get("bgn_bill_no")
					.toString());
			BigInteger end_bill_no_j = new BigInteger(end);
			BigInteger end_bill_no_i = new BigInteger(dataj.get("end_bill_no")
					.toString());
			if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				// 区间内有新的起始号码都是重复的。
				return j;
			} else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				// 有重复:只要出现重复,就不用再比较了.
				return j;
			}
		}
		return -10;// 没重复

	}

}
