/*
 * Edits one bill distribution record in a dialog. The header sits in a card named billCard, and
 * the bill-number ranges sit in a detail table; all data is read and saved through a service bean
 * taken from a Spring bean factory. The constructor fills the header from the first element of
 * fromlist, loads the details and attaches a listener to each editable column. For the mode
 * "update" or "redistribute" it then reloads the header and details from the row checked in the
 * main window's list. Each committed cell edit runs one of the *Event methods, which recompute end
 * number, count (store_num), book count (booknum) and money from each other. Saving checks the
 * data in click, then starts a thread named "save" whose run checks every row, saves, applies
 * pending redistribute updates and refreshes the main window.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillDistributeToEn;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.BillCalcAreaView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * 票据分配调整的编辑窗口
 * 
 */
public class UI_BillDisEdit_Edit extends InputFrame implements Runnable {

	private FPanel panel;
	/**
	 * Set by checkArea to the outer row it was comparing; run reads it after a clash to name the
	 * first of the two rows.
	 */
	private int areaRow = -1;

	/**
	 * Static, so it is shared by every instance; each constructor call reads it from config again
	 * before building its table.
	 */
	private static String DEPART_BUDGET_TABLE_ID;

	private FPanel panelOutTable;

	/**
	 * Built on this frame; add_row clones its row_data for each new row so rows never share one
	 * map.
	 */
	private DefaultValue defaultValue;

	// 业务数据Bean
	public IBS_BillDistributeToEn BillDistributeBean;

	// 收支单位分配对象
	private UI_BillDistribute_Main bgMain;

	// 保存方式
	private String method;

	// GUID
	private String guid;

	// 用户类别
	private String user_type;

	/**
	 * Index of the current row in the main list, clamped to 0 when no row is current; set by
	 * updateData and reDistribute.
	 */
	int row = 0;

	// --------------声明控件------------
	// 申请单号编号
	private FTextField billserial_no;

	// 申请日期
	private String create_date;

	// 申请人
	private String create_user;

	// 申请单位
	private FTreeAssistInput en_id;

	// 接收单位
	private FTreeAssistInput rec_en_id;

	// 备注
	private FTextArea remark;

	// 制单人
	private FLabel make_shan_ren;

	// 制单日期
	private FLabel make_shan_date;

	// 增加按钮
	private FButton add;

	// 删除按钮
	private FButton del;

	// 选择区间
	private FButton area_sel;

	/**
	 * The main window's list (bgMain.lTable), set in the update and redistribute modes; the record
	 * is taken from its first checked row, not from its current row.
	 */
	public FListPanel parentTable;

	// 删除的list集合
	private List list_del;

	// 重新分配时待更新的原明细
	private List list_redistribute;

	/**
	 * Snapshot of the header card after an update load, with the record's guid added under "guid".
	 */
	private XMLData xMLData_tempInfo_up;

	// 向下展开的数据表Temp中导出的数据
	private List list_tempInfo_down;

	// 上一次的所属单位
	private String last_en = "";

	// 分配日期
	private FTimeChooser ftc;

	/**
	 * 构造方法 Method: add ; update ; redistribute
	 */
	public UI_BillDisEdit_Edit(UI_BillDistribute_Main bgMain, String Method,
			List fromlist, List detailList) {
		// Dialog owned by Global.mainFrame with an empty title; the title is set once the layout
		// is built.
		super(Global.mainFrame, "", true);
		// All construction runs in one try; any failure prints the stack trace, and because
		// setVisible is the last step the dialog is then never shown.
		try {
			// 1、同过xml实例化panel面板对象
			XMLData tempXml = (XMLData) fromlist.get(0);
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billdisbetweenen/xml/BillDisEdit_Edit.xml");

			// panel_main is the root of the XML layout; every sub-control looked up below lives
			// inside it.
			panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillDistribute_Conf.xml");
			// This bean handles every load, usage check and save in the dialog.
			BillDistributeBean = (IBS_BillDistributeToEn) factoryBean
					.getBean("UnTax.BillDistributeToEn_Service");

			getContentPane().add(panel);

			// View id used below to create the detail table's columns.
			DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject(
					"billdistribute_en", "tableListEdit_id");

			defaultValue = new DefaultValue(this);
			method = Method;

			// 2、将现有数据表UI_BillDistribute_Main实例化
			this.bgMain = bgMain;

			// 3、实例化删除集合
			this.list_del = new ArrayList();

			// 4、获取所有的按钮控件，并将按钮加上监听器
			List list = UITools.getControlByType(this, "button");
			// Each button gets a RefAdapter bound to this frame; click dispatches on the id of the
			// event source.
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i))
						.addActionListener(new RefAdapter(this));
			}

			// --------------------声明变量--------------------
			// 申请单号
			billserial_no = (FTextField) panel
					.getSubControl("billserial_no");
			// 将单据编号的值设置为发票控领单中选择的值
			billserial_no.setValue(tempXml.get("billserial_no"));
			// The header fields come from the source record and cannot be edited here.
			billserial_no.setEditable(false);
			// 制单人
			make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");

			// 制单日期
			make_shan_date = (FLabel) panel.getSubControl("make_shan_date");

			// 申请单位
			en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			// The unit lookup is limited to units tied to the current user id in
			// untax_ienusermanage.
			en_id.setIsSetValueByExistingData(false);
			en_id
					.setSearchCondition("and chr_id in (select ien_id from untax_ienusermanage where user_id='"
							+ BillDistributeBean.getUserID() + "' )");
			// 将收支单位输入框的值设置为发票控领单中的值-这里的逻辑应该从发票控领单中取值
			en_id.setValue(String.valueOf(tempXml.get("en_id")));
			en_id.setEditable(false);

			// 接收单位
			rec_en_id = (FTreeAssistInput) panel.getSubControl("rec_en_id");
			rec_en_id.setIsSetValueByExistingData(false);
			// Receiving units are limited to enterprises of level 1 or 2.
			rec_en_id
					.setSearchCondition("and chr_id in (select chr_id from ele_income_enterprise where level_num ='1' or level_num ='2' )");
			// 将接收单位输入框的值设置为发票控领单中的值
			rec_en_id.setValue(String.valueOf(tempXml.get("fromen")));
			rec_en_id.setEditable(false);

			// 用户类别
			user_type = BillDistributeBean.getUserType();

			// 备注
			remark = (FTextArea) panel.getSubControl("remark");

			// 将传递过来的的列表中的数值设置为相应的面板字段
			if(tempXml.get("remark") != null){
				// Left at the layout default when the source record has no remark.
				remark.setValue(String.valueOf(tempXml.get("remark")));
			}
			
			// Non-lenient parsing makes an out-of-range month or day throw a ParseException, which
			// ends the constructor through the outer catch.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setLenient(false);
			// A missing create_date becomes an empty string, and that selects today's date below.
			String timeStr = tempXml.get("create_date") == null ? "" : String.valueOf(tempXml.get("create_date"));
			Date date;
			if (timeStr == null || "".equals(timeStr)) {
				date = new Date();
			} else {
				date = sdf.parse(timeStr);
			}
			ftc = (FTimeChooser) UITools.getFirstControlById(this,
					"distribute_date");
			// The distribution date is shown read-only; reDistribute later sets it to today.
			ftc.setValue(date);
			ftc.setEditable(false);

			// 增加、删除、选择区间按钮
			add = (FButton) UITools.getFirstControlById(this, "add_row");
			del = (FButton) UITools.getFirstControlById(this, "del_row");
			area_sel = (FButton) UITools.getFirstControlById(this,
					"select_area");

			// panel_02 holds the detail table; a RuntimeException during lookup leaves it null.
			try {
				panelOutTable = (FPanel) panel.getSubControl("panel_02");
			} catch (RuntimeException e) {
				panelOutTable = null;
			}
			try {
				// The table's columns come from the configured view id.
				fTable = new FListPanel();
				fTable.create(DEPART_BUDGET_TABLE_ID);
			} catch (RuntimeException e) {
				fTable = null;
			}

			// A RuntimeException while adding the table to its panel is ignored.
			try {
				panelOutTable.add(fTable);
			} catch (RuntimeException e) {

			}
			// Stops any open cell edit before the rows are replaced.
			fTable.stopEditing();

			// Initial details come from the two-argument lookup keyed by the source record's
			// chr_id; the update and redistribute loads replace them with the one-argument lookup
			// by guid.
			fTable.setData(BillDistributeBean.findDataListByName(tempXml.get("chr_id").toString(), ""));

			// -----------------------声明表格的监听器---------------------
			// 为明细表格字段添加事件监听

			// 票据样式
			fTable.getColumnById("untax_billname_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						// A cancelled edit leaves the row unchanged, so nothing is recomputed; the
						// same holds for every column listener below.
						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							// A new bill style refills length, strictness, category and price
							// fields on the current row.
							billTypeEditingEvent();
						}
					});
			// 起始号码
			fTable.getColumnById("bgn_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							// A committed begin number rebuilds the end number, count and money
							// from the book count.
							numEditingEvent();
						}
					});
			// 终止号码
			fTable.getColumnById("end_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							// store_numEvent runs only when Util.putRangeNum returns true for the
							// current row and the store_num key.
							if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
								store_numEvent();
							}
						}
					});
			// 门类
			fTable.getColumnById("untax_billprice_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							// A new category refreshes price, measure and muls and may recompute
							// count and money.
							priceEditingEvent();
						}
					});
			// 数量
			fTable.getColumnById("store_num").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							// A typed count sets the end number and book count from the begin
							// number.
							store_numEvent();
						}
					});

			// 本数
			fTable.getColumnById("booknum").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							// A typed book count sets the end number, count and money.
							pack_numEvent();
						}
					});

			// Shows the logged-in user; updateData replaces it with the record's create_user.
			make_shan_ren.setTitle("制单人:" + Global.getUserName());
			make_shan_ren.setForeground(Color.blue);
			// 定义一个格式来规范日期数据 制单日期的取值不取传递过来的值
			make_shan_date.setTitle("制单日期:"
					+ new InputOperation().getDate("yyyy-MM-dd"));
			// The make date is always today's date, not the record's date.
			make_shan_date.setForeground(Color.blue);

			// The mode "add" takes neither branch; both branches run after the listeners exist, so
			// their setData calls replace the initial detail rows.
			if (Method.equals("update")) {
				updateData();
			}
			if (Method.equals("redistribute")) {
				reDistribute();
			}

			setTitle("票据分配");
			// Centred on screen: x is (screen width − 850) / 2, so a 1920-pixel screen gives 535.
			Dimension d = new Dimension(850, 550);
			setSize(d);
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit.getDefaultToolkit()
					.getScreenSize().height - d.height) / 2);
			setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 按钮点击事件 click
	 * 
	 */
	public void click(ActionEvent e) {
		// The button id is read by reflection through getId on the event source; a source without
		// that method is logged and the click ignored.
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Ids are compared ignoring case; the branches are separate ifs, but the ids differ, so
		// one click matches one branch at most.
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				// Closing without saving discards any rows collected in list_del.
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		if (id.equalsIgnoreCase("add_row")) {// 增加一行
			try {
				// Each new row is a clone of the default row, so edits never change the template.
				fTable.addRow((XMLData) defaultValue.row_data.clone());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		if (id.equalsIgnoreCase("del_row")) {// 删除所选行
			// Deletion acts on checkbox-selected rows, not on the focused row.
			if (fTable.getSelectedDataByCheckBox() != null
					&& fTable.getSelectedDataByCheckBox().size() > 0) {
				// 先做好从数据正式库删除的准备
				if (fTable.getSelectedDataByCheckBox() != null
						&& fTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i = 0; i < fTable.getSelectedDataByCheckBox()
							.size(); i++) {
						// Each checked row is kept in list_del before it is removed from the
						// table.
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();
			} else {
				new MessageBox("请选择要删除的数据！", 2, 1).show();
			}
		}
		// Redistribute checks run here on the event thread; an exception shows a message box, and
		// then the save thread never starts.
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				// 判断当前的 动作是 增加 还是 修改

				if (method.equals("add")) {

				}
				// Redistribute save: every stored detail of guid is checked for use, and every
				// table row must pass getBillTypeNumIsUsed. The row check does not depend on j, so
				// a failing row throws on the first pass, before any detail is kept for
				// updateRedistributeBillno. With an empty checkList, no row is checked.
				if (method.equals("redistribute")) {
					// 根据主表chr_id 查出 所有宾分明细
					List checkList = BillDistributeBean
							.findDataListByName(guid);
					// Rebuilt on each redistribute save attempt; in the other modes it stays null,
					// so run skips its update loop.
					list_redistribute = new ArrayList();
					for (int j = 0; j < checkList.size(); j++) {
						// 得到真正的明细
						XMLData mxdata = (XMLData) checkList.get(j);
						// 根据 当前明细中的 票据样式 Id ，bgn_bill_no , end_bill_no 来锁定 使用区间
						XMLData temp = BillDistributeBean
								.verdictcheckAreaIsUsed1(mxdata.get(
										"untax_billname_id").toString(), mxdata
										.get("bgn_bill_no").toString(), mxdata
										.get("end_bill_no").toString(), mxdata
										.get("en_id").toString(), mxdata.get(
										"chr_id").toString());
						// 判断 重新分配后的数据的合法性
						for (int i = 0; i < fTable.getData().size(); i++) {

							Map data = fTable.getDataByIndex(i);
							// A missing begin or end number is sent to the usage check as "0".
							String bgn = data.get("bgn_bill_no") == null ? "0": data.get("bgn_bill_no").toString();
							String end = data.get("end_bill_no") == null ? "0": data.get("end_bill_no").toString();
							if (!BillDistributeBean
									.getBillTypeNumIsUsed(Util.UIValueToDBValue(data.get("untax_billname_id"),""), bgn, end, en_id.getValue().toString(), guid)) {
								throw new Exception("第" + (i + 1)
										+ "行票据样式区间不能分配! ");
							}
						}
						// Only results whose isnull is not "1" are kept, the same test
						// reDistribute uses when loading.
						if (!temp.get("isnull").toString().equals("1")) {
							// 相应的明细留待保存成功后更新
							list_redistribute.add(temp);

						}
					}

					// Switching to "add" means the message shown after saving, and any later save
					// from this window, are treated as a plain add; the kept details wait for a
					// save that succeeds.
					method = "add";
				}
				// run checks the thread name, so this name must stay "save" or nothing will be
				// saved.
				Thread save = new Thread(this, "save");

				save.start();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		if (id.equalsIgnoreCase("select_area")) { // 选择区间
			try {
				// An area search needs a unit first.
				if (Util.UIValueToDBValue(en_id.getValue(), "").equalsIgnoreCase(
						"")) {
					throw new Exception("请选择单位！");
				}
				// 调用存储过程获取相关可以分配的数据集
				String sTable = null;
				// When Util.getPermitSecondEN() returns "1", the areas are looked up by user id,
				// without a unit.
				if ("1".equals(Util.getPermitSecondEN())) {
					// 如果允许跨单位票管，就不用传单位参数
					sTable = BillCalcAreaView.findCanDistributeAreaByPara(null,
							Global.getUserId());
				} else {
					sTable = BillCalcAreaView.findCanDistributeAreaByPara(Util.UIValueToDBValue(
							en_id.getValue(), ""), null);
				}
				// 对查询结果进行二次处理。。。。
				String sqlWhere = "select chr_id  ,main_id , billType_id as untax_billname_id"
						+ ",bgn_bill_no ,end_bill_no "
						+ ",\t( end_bill_no-bgn_bill_no+1) as  store_num"
						+ ", \t(select bill_length from untax_billname "
						+ "\twhere chr_id = billType_id) as bill_length "
						+ ",\trg_code ,en_id ,canusedate "
						+ ",(select  chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname "
						+ "\tfrom ("
						+ sTable
						+ ")r "
						+ "\twhere  1=1 "
						+ "\tand  \t billType_id ";

				// 调用
				UI_SearchCheckBill_Edit search = new UI_SearchCheckBill_Edit(
						this, "选取发售额度", sqlWhere, list_tempInfo_down, null,
						"distribute_price_id");

			} catch (Exception err) {
				// Covers the missing-unit case and any failure of the area query.
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

	}
	/**
	 * Body of the save thread started from click.
	 */
	public void run() {
		// Only the thread named "save" does work; any other thread returns at once.
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			// The frame is disabled with a progress window and wait cursor; success disposes the
			// frame, failure restores frame and cursor.
			this.setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存已修改的数据，请稍候......",
					false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				XMLData xmlData = new XMLData();
				// Header values come from billCard, replacing the empty XMLData made above.
				FCard card = (FCard) panel.getSubControl("billCard");
				xmlData = card.getData();
				// 数据合法性验证
				if (en_id.getValue() == null
						|| en_id.getValue().toString().equals("")) {
					throw new Exception("单位名称输入不正确！");
				}
				if (rec_en_id.getValue() == null
						|| rec_en_id.getValue().toString().equals("")) {
					throw new Exception("接收单位输入不正确！");
				}
				// At least one detail row is required.
				if (fTable.getData() == null || fTable.getData().size() <= 0) {
					throw new Exception("明细数据不能为空! ");
				}

				// Rows are checked in order; the first failure throws with a 1-based row number in
				// its message.
				for (int i = 0; i < fTable.getData().size(); i++) {
					Map data = fTable.getDataByIndex(i);
					// 首先判断票据样式是否已经存在。
					if (data.get("untax_billname_id") == null
							|| data.get("untax_billname_id").toString().trim()
									.equals("")) {
						throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
					}
					// These tests compare the stored object with an empty string, so a missing or
					// empty number stops here.
					if (data.get("bgn_bill_no") == null
							|| data.get("bgn_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
					}
					if (data.get("end_bill_no") == null
							|| data.get("end_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
					}
					// 验证号码的长度是否合法
					int bill_length = Integer.parseInt((data.get("bill_length")
							.toString()));
					// bill_length must be on the row; numEditingEvent and store_numEvent store it
					// when absent.
					String bgn = data.get("bgn_bill_no") == null ? "0" : data
							.get("bgn_bill_no").toString();
					String end = data.get("end_bill_no") == null ? "0" : data
							.get("end_bill_no").toString();
					// Numbers must match the bill length exactly: with length 8, "1001" fails and
					// "00001001" passes, which is why the edit events pad with zeros.
					if (bgn.length() != bill_length) {
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
					}
					if (end.length() != bill_length) {
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
					}

					// 验证号码是否存在非法字符
					try {
						// BigInteger parsing rejects any non-digit text, apart from a leading
						// sign.
						new java.math.BigInteger(bgn);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
					}
					try {
						new java.math.BigInteger(end);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
					}

					// checkArea scans the whole table and returns the index of a clashing row, or
					// -1; areaRow is then the row it was compared with.
					int clashRow = checkArea();
					// checkArea checks the whole table, so it gives the same result on each pass
					// of this loop.
					if (clashRow != -1) {
						throw new Exception("当前明细数据区间重复！详细：第" + (areaRow + 1)
								+ "行和第" + (clashRow + 1) + "行票据样式区间重复! ");
					}
					// 验证终止号码必须大于等于起始号码
					if (new java.math.BigInteger(end).longValue()
							- new java.math.BigInteger(bgn).longValue() < 0) {
						// Equal numbers pass: a one-number range has end − begin = 0.
						throw new Exception("第" + (i + 1) + "行票终止号码必须大于起始号码! ");
					}
					// 验证数量是否有效
					if (data.get("store_num") == null
							|| data.get("store_num").toString().trim()
									.equals("")) {
						throw new Exception("第" + (i + 1) + "行数量不能为空！");
					}
					// store_num must parse as an integer and be greater than zero.
					if (new java.math.BigInteger(data.get("store_num")
							.toString()).compareTo(new java.math.BigInteger(
							"0")) == -1
							|| new java.math.BigInteger(data.get("store_num")
									.toString()).compareTo(new java.math.BigInteger(
									"0")) == 0) {
						throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
					}
				}

				// last_en is the record's unit after an update load and empty otherwise.
				xmlData.put("last_en", last_en);

				// The header and every table row are saved in one call; an exception here skips
				// the redistribute updates and the refresh.
				BillDistributeBean.saveOrUpdateDisToEn(xmlData, "distoenedit",
						fTable.getData(), null, bgMain.moduleID, null);
				// 重新分配：保存成功后才更新原明细的号码
				for (int j = 0; list_redistribute != null && j < list_redistribute.size(); j++) {
					// Pending redistributed details get their used numbers and old book and piece
					// counts written only after the main save returns.
					XMLData temp = (XMLData) list_redistribute.get(j);
					BillDistributeBean.updateRedistributeBillno(temp
							.get("chr_id").toString(), temp.get(
							"used_bgn_no").toString(),
							temp.get("used_end_no").toString(), temp
									.get("old_benshu").toString(), temp
									.get("old_fenshu").toString());
				}
				// 更新界面的状态
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				// The progress window closes before the message so the message is not hidden
				// behind it.
				pf.dispose();
				// 这里保留一个提示框，确保用户按了OK之后就关闭窗口
				ShowMessage.showMessageBox("billdistribute_en", method);
				// Dispose runs only after the message box, which confirms the save.
				dispose();
			} catch (Exception err) {
				// Restores the frame so the user can correct the data and save again.
				err.printStackTrace();
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				// An exception whose message is exactly "new" is not shown to the user.
				if(!"new".equals(err.getMessage()))
				new MessageBox(err.getMessage() == null ? err.toString() : err.getMessage(), 1, 1).show();
			}
		}
	}

	// 1、当前为update
	public void updateData() {
		// Loads the record from the first checked row of the main list; with nothing checked, the
		// reads below throw and the catch only prints, leaving the constructor's data in place.
		try {
			// 设置标题
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据分配申请单修改");

			// The main list is taken from the parent window at load time.
			parentTable = bgMain.lTable;
			// 获取当前选择行的行号
			row = parentTable.getCurrentRowIndex();
			if (row < 0) {
				row = 0;
			}
			// 得到选中的数据
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				retData = (XMLData) billData.get(0);
			}
			// guid is the record's chr_id; it keys the detail lookup here and the usage checks on
			// a redistribute save.
			guid = retData.get("chr_id") == null ? "" : retData.get("chr_id")
					.toString();
			create_date = retData.get("create_date") == null ? "" : retData
					.get("create_date").toString();
			create_user = retData.get("create_user") == null ? "" : retData
					.get("create_user").toString();

			FCard card = (FCard) panel.getSubControl("billCard");
			// Fills every header field bound in billCard from the record.
			card.setData(retData);
			// 得到当前主表所属的 单位
			last_en = Util.UIValueToDBValue(retData.get("en_id"), "");
			make_shan_ren.setTitle("制单人:" + retData.get("create_user"));

			// 得到明细
			fTable.setData(BillDistributeBean.findDataListByName(guid));

			xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard"))
					.getData();// 向上展开Card
			xMLData_tempInfo_up.put("guid", guid);
			// The same detail list is passed to the area search dialog as its reference data.
			list_tempInfo_down = BillDistributeBean.findDataListByName(guid);// 向下展开table

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 票据再分配：只加载仍可重新分配的明细区间
	 */
	public void reDistribute() {
		// Loads only the stored details that still have a range left to redistribute.
		try {
			// 设置标题
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据再分配申请");
			// 设置分配日期默认值为今天
			((FTimeChooser) UITools.getFirstControlById(this,
					"distribute_date")).timeSelect(new Date());

			// 不能增加和删除行
			add.setVisible(false);
			// Hiding these buttons limits editing to the loaded ranges.
			del.setVisible(false);
			area_sel.setVisible(false);

			parentTable = bgMain.lTable;
			// 获取当前选择行的行号
			row = parentTable.getCurrentRowIndex();
			if (row < 0) {
				row = 0;
			}
			// 得到选中的数据
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				retData = (XMLData) billData.get(0);
			}
			// guid keys the detail lookup here and the usage checks on save.
			guid = retData.get("chr_id") == null ? "" : retData.get("chr_id")
					.toString();
			create_date = retData.get("create_date") == null ? "" : retData
					.get("create_date").toString();
			create_user = retData.get("create_user") == null ? "" : retData
					.get("create_user").toString();

			// 得到明细
			List ftableList = BillDistributeBean.findDataListByName(guid);
			List ftableList1 = new ArrayList();
			// 进行匹配
			for (int i = 0; i < ftableList.size(); i++) {
				// For each detail, verdictcheckAreaIsUsed1 reports its usage; kept details get
				// their range replaced by now_bgn_no to now_end_no and their counts by now_benshu
				// and now_fenshu.
				XMLData ftableXml = (XMLData) ftableList.get(i);
				// 进行使用情况匹配
				XMLData temp = BillDistributeBean
						.verdictcheckAreaIsUsed1(ftableXml.get(
								"untax_billname_id").toString(), ftableXml.get(
								"bgn_bill_no").toString(), ftableXml.get(
								"end_bill_no").toString(), ftableXml.get(
								"en_id").toString(), ftableXml.get("chr_id")
								.toString());
				// 判断是否需要重新分配
				if (!temp.get("isnull").toString().equals("1")) {

					ftableXml.put("bgn_bill_no", temp.get("now_bgn_no"));
					ftableXml.put("end_bill_no", temp.get("now_end_no"));
					ftableXml.put("booknum", temp.get("now_benshu"));
					ftableXml.put("store_num", temp.get("now_fenshu"));
					ftableList1.add(ftableXml);

				}
			}
			// The table shows only the details that still have a range to redistribute.
			fTable.setData(ftableList1);
		} catch (Exception err) {

			err.printStackTrace();
		}
	}

	// 本数改变后触发的方法
	public void pack_numEvent() {
		// End = begin + packnum × booknum − 1; for example packnum 25, booknum 4 and begin
		// 00001001 give count 100 and end 1100, padded to 00001100 for length 8.
		try {
			XMLData retData = fTable.getCurrentRow();
			
			// Nothing is computed until a bill style is chosen.
			if (Util.UIValueToDBValue(retData.get("untax_billname_id"),"").equals("")) {
				return;
			}
			
	        // bill_length and packnum come from the bill style lookup, not from the row.
	        XMLData billTypeSX = BillDistributeBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
	        int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);


			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"),"0"));
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"),"0"));
			double price = Util.ObjToFloat(retData.get("price"),0.0);

			// A book count of zero leaves the row unchanged.
			if (booknum.compareTo(new java.math.BigInteger("0")) == 0) {
				return;
			}

			BigInteger big_bgn = new java.math.BigInteger(Util.UIValueToDBValue(
					retData.get("bgn_bill_no"), "0"));
			java.math.BigInteger big_end =  new BigInteger("0");
			// Stops when Util.ObjToLong gives 0 for the begin number, so a missing or zero begin
			// changes nothing.
			if(Util.ObjToLong(retData.get("bgn_bill_no"), 0L) == 0L)
				return;

			java.math.BigInteger this_num =  packnum.multiply(booknum);
			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));

			String x_end = big_end.toString();
			// Left-pads with zeros up to bill_length; a longer number is left as it is.
			for (int i = x_end.length(); i < bill_length; i++) {
				x_end = "0" + x_end;
			}
			// 计算金额
			double money = price*booknum.intValue()/Util.getPriceBook();
			
			// 设置终止号码
			fTable.getCurrentRow().put("end_bill_no", x_end);
			// Count is packnum × booknum, the same product used for the end number.
			fTable.getCurrentRow().put("store_num", this_num.toString());
			// Money is price × books / Util.getPriceBook(); price 2.0, 4 books and 1 per book give
			// 8.0.
			fTable.getCurrentRow().put("money", String.valueOf(money));
			
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// 当门类修改之后
	public void priceEditingEvent() {
		try {
			// A row with no category is left as it is.
			XMLData retData = fTable.getCurrentRow();
			if (retData.get("untax_billprice_id") == null)
				return;
			// price, measure and muls for the category come from this lookup.
			XMLData finData = BillDistributeBean
					.findDataListByPrice((retData.get("untax_billprice_id")
							.toString()));
			
			// Count and money are recomputed only when both numbers are present.
			if(retData.get("bgn_bill_no")!= null && retData.get("end_bill_no")!= null)
			{
				String bgn = retData.get("bgn_bill_no") == null ? "0" : retData
						.get("bgn_bill_no").toString();
				String end = retData.get("end_bill_no") == null ? "0" : retData
						.get("end_bill_no").toString();
				String prc = finData.get("price") == null ? "0" : finData.get("price").toString();
				// Inclusive count. Example: 1001 to 1100 gives 100. A non-numeric number throws,
				// and the catch then skips the price, measure and muls updates below.
				String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE)
						+ "";
				
		        // A missing book count counts as 0, giving money 0.
		        int booknum = Util.ObjToInt(retData.get("booknum"),0);
		      
		        String money = ((Double.parseDouble(prc))*booknum/Util.getPriceBook()) + "";

				// The recomputed count and money are stored only when neither number is "0".
				if (!bgn.equals("0") && !end.equals("0")) {
					fTable.getCurrentRow().put("store_num", count);
					fTable.getCurrentRow().put("money", money);
				}
			}
			// Price, measure and muls are copied even when no range is set.
			fTable.getCurrentRow().put("price", finData.get("price"));
			fTable.getCurrentRow().put("measure", finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));

			
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// 号码区间输入完毕之后触发的事件
	public void numEditingEvent() {
		try {
			// Runs after a begin-number edit; needs a bill style and a begin number on the row.
			XMLData retData = fTable.getCurrentRow();
			// 首先判断票据样式是否已经存在。
			if (retData.get("untax_billname_id") == null
					|| retData.get("untax_billname_id").toString().equals(""))
				return;
			if (retData.get("bgn_bill_no") == null
					|| retData.get("bgn_bill_no").toString().equals(""))
				return;
			String bgn = "0";
			String end = "0";
			if (retData.get("bgn_bill_no") != null
					&& !retData.get("bgn_bill_no").equals("")) {
				bgn = retData.get("bgn_bill_no").toString();
			}
			// A missing packnum for the style throws, and the catch leaves the row unchanged.
			java.math.BigInteger packnum = new java.math.BigInteger(
					(BillDistributeBean.findDataListByBillLength(
							retData.get("untax_billname_id").toString())
							.get("packnum").toString()));
			// 终止号码 = 起始号码 + 每本份数 * 本数 - 1
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);

			
			// The end is rebuilt from begin, packnum and booknum, so the begin and book count
			// decide the range (a typed end goes through store_numEvent instead). With booknum 0
			// an end already on the row is kept, and the count and booknum follow from it.
			java.math.BigInteger count = packnum
						.multiply(new java.math.BigInteger(""+booknum));

			java.math.BigInteger big_bgn = new java.math.BigInteger(bgn);
			java.math.BigInteger big_end = big_bgn.add(count)
					.subtract(new java.math.BigInteger("1"));
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new java.math.BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(java.math.BigInteger.ONE);
				// Integer division drops a partial book: begin 1001, end 1130 and packnum 25 give
				// count 130 and booknum 5.
				booknum = count.divide(packnum).intValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			end = String.valueOf(big_end);
			int bill_length = 0;
			// bill_length is fetched once and cached on the row.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillDistributeBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt((retData.get("bill_length")
						.toString()));
			}
			// 按票据长度补0
			if (!bgn.equals("0")) {
				// Pads the begin number to the bill length: "1001" with length 8 becomes
				// "00001001".
				String x_bgn = bgn;
				for (int i = 0; i < (bill_length - bgn.length()); i++) {
					x_bgn = "0" + x_bgn;
				}
				fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}
			// With booknum 0 and no end on the row, count is 0 and the end becomes begin − 1.
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < (bill_length - end.length()); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			// store_num always follows the computed count, even when the end was not padded.
			fTable.getCurrentRow().put("store_num", count.toString());
			
			double price = Util.ObjToFloat(retData.get("price"),0.0);
			// Money uses the book count, which may have been derived from the kept end above.
			double money = price*booknum/Util.getPriceBook();
			
			fTable.getCurrentRow().put("money", money+"");

			// The usable date is looked up from the unpadded begin number and the bill style.
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// 当票据样式修改之后
	public void billTypeEditingEvent() {
		try {
			// The new style's length, strictness, category (its chr_id), measure, muls and price
			// overwrite the row's values.
			XMLData retData = fTable.getCurrentRow();
			XMLData finData = BillDistributeBean
					.findDataListByBillLength((retData.get("untax_billname_id")
							.toString()));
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
	 * End = begin + store_num − 1 and booknum = store_num / packnum; begin 1001, count 60 and
	 * packnum 25 give end 1060 and booknum 2.
	 */
	public void store_numEvent() {
		try {
			XMLData retData = fTable.getCurrentRow();
			// 首先判断票据样式是否已经存在。
			if (retData.get("untax_billname_id") == null
					|| retData.get("untax_billname_id").toString().equals(""))
				return;
			if (retData.get("bgn_bill_no") == null
					|| retData.get("bgn_bill_no").toString().equals(""))
				return;
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			// A missing store_num throws here, and the catch leaves the row unchanged.
			String store_num = retData.get("store_num").toString();
			java.math.BigInteger big_bgn = new java.math.BigInteger(bgn);
			java.math.BigInteger big_end = big_bgn.add(
					new java.math.BigInteger(store_num)).subtract(
					new java.math.BigInteger("1"));
			end = big_end.toString();
			int bill_length = 0;
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillDistributeBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt((retData.get("bill_length")
						.toString()));
			}
			// 按票据长度补0
			if (!end.equals("0")) {
				// Pads the end number with zeros up to bill_length, as numEditingEvent does.
				String x_end = end;
				for (int i = 0; i < (bill_length - end.length()); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			java.math.BigInteger packnum = new java.math.BigInteger(
					(BillDistributeBean.findDataListByBillLength(
							retData.get("untax_billname_id").toString())
							.get("packnum").toString()));
			// Integer division, so a count that is not a whole number of packs drops the
			// remainder.
			java.math.BigInteger booknum = new java.math.BigInteger(store_num)
					.divide(packnum);
			fTable.getCurrentRow().put("booknum", booknum.toString());
			
			double price = Util.ObjToFloat(retData.get("price"),0.0);
			double money = price*booknum.intValue()/Util.getPriceBook();
		       
			// Money is recomputed from the truncated book count.
			fTable.getCurrentRow().put("money", money+"");

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// 设置有效期
	private void setCanUseDate(String bgn_bill_no, String billType) {
		// Any failure is only printed, and canusedate keeps its previous value.
		try {
			// 调用后台计算有效期
				IBS_BillPubManage billPubManageBean = (IBS_BillPubManage) BeanFactoryUtil
						.getBeanFactory(
								"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
						.getBean("UnTax.BillPubManage_Service");

				// The usable date is stored on the current row as canusedate.
				String canuseDate = billPubManageBean.getCanUseDateByBgn(
						bgn_bill_no, billType);
				fTable.getCurrentRow().put("canusedate", canuseDate);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Compares every ordered pair of rows with the same bill style; a clash is j's begin or end
	 * lying within i's range, inclusive. For i 1001–1100 and j 1050–1200, j's begin is inside, so
	 * j is returned. A j that fully contains i is caught when the roles swap.
	 */
	public int checkArea() {
		try {
			List list = fTable.getData();

			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData datai = (XMLData) list.get(i);
					// Recorded before the inner loop so the caller can name both rows of a clash.
					areaRow = i;
					for (int j = 0; j < list.size(); j++) {
						if (i == j) {
							continue;
						}
						XMLData dataj = (XMLData) list.get(j);

						// Every pair is parsed again; a missing or non-numeric value throws, and
						// the catch then returns -1.
						String untax_billname_id_i = datai.get(
								"untax_billname_id").toString();
						String untax_billname_id_j = dataj.get(
								"untax_billname_id").toString();
						java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(
								datai.get("bgn_bill_no").toString());
						java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(
								dataj.get("bgn_bill_no").toString());
						java.math.BigInteger end_bill_no_i = new java.math.BigInteger(
								datai.get("end_bill_no").toString());
						java.math.BigInteger end_bill_no_j = new java.math.BigInteger(
								dataj.get("end_bill_no").toString());

						if (untax_billname_id_i.equals(untax_billname_id_j)) {
							if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)

									&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
											.compareTo(end_bill_no_i) == 0)) {
								return j;
							}

							if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)

									&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
											.compareTo(end_bill_no_i) == 0)) {
								return j;
							}
						}
					}
				}
			}
			// No clash, or an empty table.
			return -1;
		} catch (java.lang.Exception err) {
			err.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns the index of the first row whose range contains the given begin or end, inclusive,
	 * or -1; bill styles are not compared here.
	 */
	public int checkCongFu(String bgn, String end, List list) {
		for (int i = 0; i < list.size(); i++) {
			XMLData dataj = (XMLData) list.get(i);
			java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(bgn);
			java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(dataj
					.get("bgn_bill_no").toString());
			java.math.BigInteger end_bill_no_j = new java.math.BigInteger(end);
			java.math.BigInteger end_bill_no_i = new java.math.BigInteger(dataj
					.get("end_bill_no").toString());
			if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				return i;
			}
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
