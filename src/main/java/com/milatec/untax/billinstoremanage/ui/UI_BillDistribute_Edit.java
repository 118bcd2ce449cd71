/*
 * Edits one bill distribution in a modal dialog. The header is a card holding the unit, the
 * receiver, a remark and dates, and the detail table holds bill-style number ranges. The
 * constructor builds the controls from an XML layout and gets the distribution service from
 * Spring. It then attaches cell-editor listeners that recompute end number, quantity, book count
 * and money whenever a cell is edited, and finally loads data for update or redistribute mode.
 * Button clicks arrive in click by control id. Saving starts a thread named "save" whose run
 * validates every row, calls saveorUpdateKindData and refreshes the main list. The method field,
 * guid, list_del and list_redistribute carry state from the dialog's opening and its clicks into
 * that save.
 */
package com.milatec.untax.billinstoremanage.ui;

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
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillDistribute;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so the save work runs on its own thread; run tells that work apart by the
 * thread's name.
 */
public class UI_BillDistribute_Edit extends InputFrame implements Runnable {
	private FPanel panel;
	/**
	 * Written by checkArea as the outer row index of the pair being compared; run reads it after
	 * an overlap to name the first of the two rows.
	 */
	private int areaRow = -1;
	/**
	 * 明细表格的视图ID
	 */
	private static String DEPART_BUDGET_TABLE_ID;

	/**
	 * Holds the detail table; set to null when the layout has no panel_02.
	 */
	private FPanel panelOutTable;
	private DefaultValue defaultValue;
	public IBS_BillDistribute BillDistributeBean;
	private UI_BillDistribute_Main bgMain;
	/**
	 * Mode string: "add", "update" or "redistribute". In redistribute mode, click switches it to
	 * "add" just before the save thread starts, so run and ShowMessage see "add".
	 */
	private String method;
	/**
	 * chr_id of the bill loaded by updateData or reDistribute; stays null in add mode and is put
	 * into the saved card data as "guid".
	 */
	private String guid;
	private String user_type;
	int row = 0;
	private FTextField billserial_no;
	private String create_date;
	private String create_user;
	private FTreeAssistInput en_id;
	private FTreeAssistInput billdistributer;
	private FTextArea remark;
	private FLabel make_shan_ren;
	private FLabel make_shan_date;
	private FButton add;
	private FButton del;
	private FButton area_sel;
	public FListPanel parentTable;
	/**
	 * Rows removed with del_row. They build up across clicks and are passed to
	 * saveorUpdateKindData together with the remaining table data.
	 */
	private List list_del;
	/**
	 * Filled in click, in redistribute mode only, with the verdictcheckAreaIsUsed1 results whose
	 * isnull is not "1". It stays null in other modes, and run then skips its cut loop.
	 */
	private List list_redistribute;
	
	/**
	 * Card data with guid, captured after updateData has filled the card.
	 */
	private XMLData xMLData_tempInfo_up;
	/**
	 * Stored detail rows of the bill, from findDataListByName(guid); it is reloaded right before
	 * saving and passed as the last argument of saveorUpdateKindData.
	 */
	private List   list_tempInfo_down;
	/**
	 * en_id of the stored bill as loaded by updateData; empty in other modes. It is saved under
	 * "last_en".
	 */
	private String last_en = "";
	
	
	
	/**
	 * Order matters here. DEPART_BUDGET_TABLE_ID must be set before fTable.create. The table must
	 * exist before its column editors get listeners. updateData and reDistribute run last so they
	 * can fill controls that already exist. Because the dialog is modal, setVisible(true) blocks
	 * until it is disposed. Any exception is printed, and the dialog is then not shown.
	 */
	public UI_BillDistribute_Edit(UI_BillDistribute_Main bgMain, String Method) {
		super(Global.mainFrame, "", true);
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billinstoremanage/xml/BillDistribute_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillDistribute_Conf.xml");
			BillDistributeBean = (IBS_BillDistribute) factoryBean
					.getBean("UnTax.BillDistribute_Service");
			this.getContentPane().add(panel);
			// Redistribute mode uses a fixed view id for the detail table; the other modes read it
			// from the billdistribute configuration.
			if (Method.equals("redistribute"))
				DEPART_BUDGET_TABLE_ID = "400005002034";
			else
				DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject(
						"billdistribute", "tableListEdit_id");
			this.defaultValue = new DefaultValue(this);
			this.method = Method;
			this.bgMain = bgMain;
			list_del = new ArrayList();
			/**
			 * 获取当前窗口所有按钮 并挂接串行响应事件
			 */
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			// A fresh bill number is requested from the bill type service each time the dialog
			// opens.
			billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo(
					"401208", null));
			add = (FButton) panel.getSubControl("add_row");
			del = (FButton) panel.getSubControl("del_row");
			area_sel = (FButton) panel.getSubControl("select_area");
			make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
			make_shan_date = (FLabel) panel.getSubControl("make_shan_date");
			en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			en_id.setIsSetValueByExistingData(false);
			billdistributer = (FTreeAssistInput) panel
					.getSubControl("billdistributer");
			billdistributer.setIsSetValueByExistingData(false);
			
			/* 单位 与 接收者 数据过滤 */
			en_id.setSearchCondition("and chr_id in (select ien_id from untax_ienusermanage where user_id='"
									+ BillDistributeBean.getUserID()
									+ "' )");
			// user_type decides which linked users may be receivers, with the same rule as
			// setDistributerCondition. Until en_id has a value, the receiver list gets a fixed
			// chr_id condition instead.
			user_type = BillDistributeBean.getUserType();
			if (user_type.equals("3")) {
				if(en_id.getValue() != null)
					billdistributer
						.setSearchCondition("and chr_id in (select user_id from untax_ienusermanage where ien_id='"
										+ en_id.getValue().toString()
										+ "')");
				else
					billdistributer
					.setSearchCondition("and chr_id='1'");
			}else{
				if(en_id.getValue() != null)
					billdistributer
						.setSearchCondition(
								"and chr_id in (" +
								"select user_id from sys_usermanage " +
								"where user_id in (select user_id from untax_ienusermanage where ien_id='" +
								en_id.getValue().toString() +
								"')" +
								"and user_type <> 3)");
					
				else
					billdistributer
					.setSearchCondition("and chr_id='1'");
			}

			// Only leaf units can be chosen.
			en_id.setOnlyLeafCanBeSelected(true);
			// When the unit changes, the receiver filter is rebuilt for a nonempty unit. The
			// receiver is cleared in every case, so a receiver of the previous unit cannot stay
			// selected.
			en_id.addValueChangeListener(new ValueChangeListener(){

				public void valueChanged(ValueChangeEvent e) {
					try{
						if(en_id.getValue() != null && !en_id.getValue().toString().equals("") )
							setDistributerCondition();
						billdistributer.setValue("");
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
			});
			remark = (FTextArea) panel.getSubControl("remark");

			// In add mode the distribution date defaults to today.
			if (Method.endsWith("add")) {
				FTimeChooser mfc = (FTimeChooser) UITools
						.getFirstControlById(this, "distribute_date");
				mfc.timeSelect(new Date());
			}
			/**
			 * 通过FPanel的方式实现table 创建和加入
			 */
			try {
				panelOutTable = (FPanel) (panel.getSubControl("panel_02"));
			} catch (RuntimeException e) {
				panelOutTable = null;
			}

			try {
				this.fTable = new FListPanel();
				this.fTable.create(DEPART_BUDGET_TABLE_ID);
			} catch (RuntimeException e1) {
				this.fTable = null;

			}
			try {
				panelOutTable.add(this.fTable);
			} catch (RuntimeException e) {
			}
			this.fTable.stopEditing();

			// Choosing a bill style copies its length, price and measure data onto the row; the
			// number handlers below read bill_length from the row.
			this.fTable.getColumnById("untax_billname_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							billTypeEditingEvent();
						}
					});

			// Editing the start number recomputes the end number, quantity, money and usable date
			// through numEditingEvent.
			this.fTable.getColumnById("bgn_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							numEditingEvent();
						}
					});

			this.fTable.getColumnById("end_bill_no").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							// store_numEvent only runs when Util.putRangeNum returns true for the
							// current row.
							if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
								store_numEvent();
							}
						}
					});

			this.fTable.getColumnById("untax_billprice_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							priceEditingEvent();

						}
					});

			// Editing the quantity derives the end number and book count from it.
			this.fTable.getColumnById("store_num").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {

						public void editingCanceled(ChangeEvent e) {

						}

						public void editingStopped(ChangeEvent e) {
							store_numEvent();

						}
					});
			
			// Editing the book count derives the end number and quantity through pack_numEvent.
			this.fTable.getColumnById("booknum").getCellEditor()
				.addCellEditorListener(new CellEditorListener() {

					public void editingCanceled(ChangeEvent e) {

					}

					public void editingStopped(ChangeEvent e) {
						pack_numEvent();

					}
				});
			
			make_shan_ren.setTitle("制单人:" + Global.getUserName());
			make_shan_ren.setForeground(Color.blue);
			make_shan_date.setTitle("制单日期:"
					+ new InputOperation().getDate("yyyy-MM-dd"));
			make_shan_date.setForeground(Color.blue);
			// The table opens with one row built from a clone of defaultValue.row_data.
			fTable.addRow((XMLData) defaultValue.row_data.clone());
			// Mode-specific loading happens only after the listeners and the initial row are in
			// place.
			if (Method.equals("update")) {
				updateData();
			}
			
			if (Method.equals("redistribute")) {
				reDistribute();
			}
			
			this.setTitle("票据分配");
			// The dialog is 850 by 550 pixels and centered on the screen.
			Dimension d = new Dimension(850, 550);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Finds the clicked control's id by calling its getId method through reflection. A source
	 * without getId is logged and ignored. Each id test is a separate if, so exactly one branch
	 * acts for a given id.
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

		// Rows checked in the table are added to list_del before deleteSelectedRows removes them,
		// so the save still knows which rows were deleted.
		if (id.equalsIgnoreCase("del_row")) {
			if (fTable.getSelectedDataByCheckBox() == null
					|| fTable.getSelectedDataByCheckBox().size() <= 0) {
				new MessageBox("请选择要删除的数据！", 2, 1)
						.show();
			} else {
				if (fTable.getSelectedDataByCheckBox() != null
						&& fTable.getSelectedDataByCheckBox().size() > 0) {

					for (int i = 0; i < fTable.getSelectedDataByCheckBox()
							.size(); i++) {
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();
			}
		}

		// Validation and saving happen in run. The dialog is disabled here and re-enabled by run
		// only when the save fails.
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				if (method.equals("add")) {
				}
				// Before the save thread starts, each stored row of this bill is rechecked, and
				// where verdictcheckAreaIsUsed1 reports a used part its used range and counts are
				// kept for run() to pass to updateRedistributeBillno once the rows are validated.
				if (method.equals("redistribute")) {	
					List checkList = BillDistributeBean.findDataListByName(guid);				
					list_redistribute = new ArrayList();
					for(int j=0;j<checkList.size();j++) {
						XMLData mxdata = (XMLData)checkList.get(j);
						XMLData temp = BillDistributeBean.verdictcheckAreaIsUsed1(mxdata.get("untax_billname_id").toString(),mxdata.get("bgn_bill_no").toString(),mxdata.get("end_bill_no").toString(),mxdata.get("en_id").toString(),mxdata.get("chr_id").toString());
						// For every stored row, each table row is rechecked with
						// getBillTypeNumIsUsed, excluding this bill's guid. The first row that
						// fails aborts the save before the thread starts, and the message shows
						// its 1-based row number.
						for(int i=0;i<fTable.getData().size();i++){
							Map data = fTable.getDataByIndex(i);
							
							String bgn = data.get("bgn_bill_no") == null ? "0"
									: data.get("bgn_bill_no")
											.toString();
							String end = data.get("end_bill_no") == null ? "0"
									: data.get("end_bill_no").toString();
							
							if (!BillDistributeBean
									.getBillTypeNumIsUsed(Util
													.UIValueToDBValue(
															data
																	.get("untax_billname_id"),
															""), bgn,
											end, en_id.getValue()
													.toString(),guid)) {
								throw new Exception("第" + (i+1)
										+ "行票据样式区间不能分配! ");
							}
						}
						if(!temp.get("isnull").toString().equals("1")) {
							list_redistribute.add(temp);
						}
					}
					// The redistribution is saved in add mode; the kept adjustments wait in
					// list_redistribute for a save whose rows pass validation.
					method = "add";
				}
				// The thread must be named "save", because run only acts when the current thread
				// has that name.
				Thread save = new Thread(this, "save");
				this.setEnabled(false);
				save.start();
				
				
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}
		// Opens the range picker. A unit must be chosen first.
		if (id.equalsIgnoreCase("select_area")) {
			try {
				if(Util.UIValueToDBValue(en_id.getValue(), "").equalsIgnoreCase("")){
					throw new Exception("请选择单位！");
				}
				
				String sTable = null;
				// When Util.getPermitSecondEN returns "1", the available ranges are queried by the
				// current user id; otherwise they are queried by the chosen unit.
				if("1".equals(Util.getPermitSecondEN())){
					sTable = BillCalcAreaView.findCanDistributeAreaByPara(null, Global.getUserId());
				}else{
					sTable = BillCalcAreaView.findCanDistributeAreaByPara(Util.UIValueToDBValue(en_id.getValue(), ""),null);
				}
				
				// The query computes store_num as end - bgn + 1; for example, 1001 to 1100 gives
				// 100. It also looks up bill_length and a code-plus-name label from
				// untax_billname.
				String sqlWhere = "select billType_id as untax_billname_id,"
						+ "bgn_bill_no ,"
						+ "end_bill_no ,"
						+ "\t( end_bill_no-bgn_bill_no+1) as  store_num, \t(select bill_length from untax_billname \t"
						+ "where chr_id = billType_id) as bill_length ,\trg_code ,"
						+ "en_id ,canusedate "
						+ ",(select  chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname \t"
						+ "from (" + sTable + ")r "
						+ "\twhere  1=1 "
						+ "\tand  \t billType_id ";
					
				
				// The stored detail rows of this bill are reloaded and handed to the picker.
				list_tempInfo_down = BillDistributeBean
				.findDataListByName(guid);
				
				new UI_SearchCheckBill_Edit(this, "选取发售额度", sqlWhere, list_tempInfo_down,
						null, "distribute_price_id");
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}

	}

	// 在线程中对保存数据进行操作
	public void run() {
		// Validation stops at the first failure, in this order: bill number, duplicate number in
		// add mode, unit, receiver, non-empty table, then per-row checks. Any exception closes the
		// progress frame, re-enables the dialog and shows its message, or err.toString() when the
		// message is null.
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			this.setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			String temp = "";
			try {
				XMLData xmlData = new XMLData();
				XMLData data = new XMLData();
				

				FCard card = (FCard) panel.getSubControl("billCard");
				// The card's data becomes the header record, and guid is added so the service can
				// tell an update from a new bill.
				xmlData = (XMLData) card.getData();
				xmlData.put("guid", guid);
				
				if (billserial_no.getValue() == null|| billserial_no.getValue().toString().equals("")) {
					throw new Exception("申请编号输入不正确！");
				} 
				// A duplicate bill number is rejected only in add mode; this includes
				// redistribute, which click has already switched to "add".
				if (BillDistributeBean.findDataById(billserial_no.getValue().toString())&& method.equals("add")) {
					throw new Exception("申请单号重复！");
				}
				if (en_id.getValue() == null || en_id.getValue().toString().equals("")) {
					throw new Exception("单位名称输入不正确！");
				}
				if (billdistributer.getValue() == null|| billdistributer.getValue().toString().equals("")) {
					throw new Exception("接收人输入不正确！");
				}

				if (fTable.getData() == null || fTable.getData().size() <= 0) {
					throw new Exception("明细数据不能为空! ");
				} else {
					for (int i = 0; i < fTable.getData().size(); i++) {
						Map data_one = fTable.getDataByIndex(i);

						if (data_one.get("untax_billname_id") == null
								|| data_one.get("untax_billname_id")
										.toString().trim().equals("")) {
							throw new Exception("第" + (i + 1)
									+ "行票据样式不能为空！");
						}
						if (data_one.get("bgn_bill_no") == null
								|| data_one.get("bgn_bill_no")
										.equals("")) {
							throw new Exception("第" + (i + 1)
									+ "行起始号码不能为空！");
						}
						if (data_one.get("end_bill_no") == null
								|| data_one.get("end_bill_no")
										.equals("")) {
							throw new Exception("第" + (i + 1)
									+ "行终止号码不能为空！");
						}
						// bill_length must be on the row; it is set by billTypeEditingEvent,
						// numEditingEvent or store_numEvent. A missing or non-numeric value ends
						// the save through the catch.
						int bill_length = Integer.parseInt(data_one
								.get("bill_length").toString());
						String bgn = data_one.get("bgn_bill_no") == null ? "0"
								: data_one.get("bgn_bill_no")
										.toString();
						String end = data_one.get("end_bill_no") == null ? "0"
								: data_one.get("end_bill_no").toString();
						// Both numbers must have exactly bill_length characters; with length 8, a
						// start of 500 has to be stored as "00000500".
						if (bgn.length() != bill_length) {
							throw new Exception("第" + (i + 1)
									+ "行起始号码长度不正确！");
						}
						if (end.length() != bill_length) {
							throw new Exception("第" + (i + 1)
									+ "行终止号码长度不正确！");
						}
						// BigInteger is parsed here only to reject non-numeric text; the parsed
						// values are discarded.
						try {
							BigInteger bigBgn = new BigInteger(bgn);
						} catch (Exception err) {
							throw new Exception("第" + (i + 1)
									+ "行起始号码格式不正确！");
						}
						try {
							BigInteger bigEnd = new BigInteger(end);
						} catch (Exception err) {
							throw new Exception("第" + (i + 1)
									+ "行终止号码格式不正确！");
						}
						// checkArea scans the whole table on each pass of this loop. The first
						// overlapping pair it finds is reported by its two 1-based row numbers.
						int overlapRow = checkArea();
						if (overlapRow != -1) {
							throw new Exception("当前明细数据区间重复！详细：第"
									+ (areaRow + 1) + "行和第"
									+ (overlapRow + 1) + "行票据样式区间重复! ");
						}
						// An end equal to the start passes, since the difference is 0; only a
						// negative difference is rejected.
						if ((new BigInteger(end).longValue() - new BigInteger(
								bgn).longValue()) < 0) {
							throw new Exception("第" + (i + 1)
									+ "行票终止号码必须大于起始号码! ");
						}
						if (data_one.get("store_num") == null
								|| data_one.get("store_num")
										.toString().trim().equals("")) {
							throw new Exception("第" + (i + 1)
									+ "行数量不能为空！");
						} else {
							// The quantity must be strictly greater than zero.
							if (new BigInteger(
									data_one.get("store_num")
											.toString())
									.compareTo(new BigInteger("0")) == -1
									|| new BigInteger(data_one.get(
											"store_num").toString())
											.compareTo(new BigInteger(
													"0")) == 0) {
								throw new Exception("第" + (i + 1)
										+ "行数量不能为零和负数！");
							}
						}
						// Checks the range against ranges already recorded for this bill style.
						// guid is null in add mode.
						if (BillDistributeBean.verdictAreaIsUsed(bgn,
								end, xmlData.get("guid") == null ? null
										: xmlData.get("guid")
												.toString(), data_one
										.get("untax_billname_id")
										.toString())) {
							throw new Exception("第" + (i + 1)
									+ "行票据样式与已经使用的票据样式重复！");
						}
						
						list_tempInfo_down = BillDistributeBean.findDataListByName(guid);
						if (!BillDistributeBean
								.getBillTypeNumIsUsed(Util
										.UIValueToDBValue(
												data_one
														.get("untax_billname_id"),
												""), bgn, end, en_id
										.getValue().toString(),guid)) {
							throw new Exception("第" + (i + 1)
									+ "行票据样式区间不能分配! ");
						}
						
					}

				}
				// A redistribution cuts the original bill's rows down to their used part only now,
				// before they are read for the save below.
				for (int j = 0; list_redistribute != null && j < list_redistribute.size(); j++) {
					XMLData cut = (XMLData) list_redistribute.get(j);
					BillDistributeBean.updateRedistributeBillno(cut.get("chr_id").toString(),cut.get("used_bgn_no").toString(),cut.get("used_end_no").toString(),cut.get("old_benshu").toString(),cut.get("old_fenshu").toString());
				}
				xmlData.put("last_en", last_en);				
				list_tempInfo_down = BillDistributeBean.findDataListByName(guid);
				
				System.out.println("------------------------------------------------");
				/**
				 * 将card上数据和表格中的数据保存到数据库中
				 */
				BillDistributeBean.saveorUpdateKindData(xmlData,
						method, fTable.getData(), list_del,
						bgMain.moduleID,list_tempInfo_down);
				
				System.out.println("================================================");
				// Refreshes the main list at its current page and page size before the dialog
				// closes.
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				pf.dispose();
				// The success message is chosen by mode; after a redistribute that mode is "add".
				ShowMessage.showMessageBox("billdistribute", method);
				this.dispose();
			} catch (Exception err) {
				err.printStackTrace();
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				// An exception whose message is exactly "new" closes the progress frame without
				// showing a message box.
				if(!"new".equals(err.getMessage()))
					 new MessageBox(err.getMessage() == null ? err.toString() : err.getMessage(),
							1, 1).show();
			}
		}

	}

	/**
	 * Loads the first checked row of the main list into the card and the detail table. It expects
	 * at least one checked row. guid, create_date and create_user come from that row.
	 */
	public void updateData() {
		try {
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据分配申请单修改");
			parentTable = bgMain.lTable;
			// 主表当前行索引
			row = parentTable.getCurrentRowIndex();
			if (row < 0)
				row = 0;
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				retData = (XMLData) billData.get(0);
			}
			guid = retData.get("chr_id") == null ? "" : retData.get("chr_id")
					.toString();
			create_date = retData.get("create_date") == null ? "" : retData
					.get("create_date").toString();
			create_user = retData.get("create_user") == null ? "" : retData
					.get("create_user").toString();

			/**
			 * 利用获得主界面中card控件调用card界面赋值方法
			 */
			FCard card = (FCard) panel.getSubControl("billCard");
			card.setData(retData);
			// The receiver filter is rebuilt for the loaded unit, because the constructor set it
			// while en_id was still empty.
			if(en_id.getValue() != null)
				setDistributerCondition();
			last_en =  Util.UIValueToDBValue(retData.get("en_id"), "");	
			make_shan_ren.setTitle("制单人:" + retData.get("create_user"));
			// The detail table is replaced with the stored rows of this bill.
			fTable.setData(BillDistributeBean.findDataListByName(guid));
			
			// Snapshots of the loaded header and details.
			xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard")).getData();
			xMLData_tempInfo_up.put("guid", guid);
			list_tempInfo_down = BillDistributeBean.findDataListByName(guid);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * 接收者只列出所选单位的用户：用户类型为3时可选全部关联用户，其余只可选类型不为3的关联用户。
	 */
	private void setDistributerCondition() {
		if (user_type.equals("3")) {
			billdistributer
				.setSearchCondition("and chr_id in (select user_id from untax_ienusermanage where ien_id='"
								+ en_id.getValue().toString()
								+ "')");
		}else{
			billdistributer
				.setSearchCondition("and chr_id in (select user_id from sys_usermanage where user_id in (select user_id from untax_ienusermanage where ien_id='"
								+ en_id.getValue().toString()
								+ "') and user_type <> 3)");
		}
	}

	/**
	 * Prepares a redistribution of the first checked bill. The date is set to today, and the add,
	 * delete and range buttons are hidden, so only the loaded rows can be edited.
	 */
	public void reDistribute() {
		try {
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据再分配申请");
			FTimeChooser mfc = (FTimeChooser) UITools
					.getFirstControlById(this, "distribute_date");
			mfc.timeSelect(new Date());
			add.setVisible(false);
			del.setVisible(false);
			area_sel.setVisible(false);
			parentTable = bgMain.lTable;
			// 主表当前行索引
			row = parentTable.getCurrentRowIndex();
			if (row < 0)
				row = 0;
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				retData = (XMLData) billData.get(0);
			}
			guid = retData.get("chr_id") == null ? "" : retData.get("chr_id")
					.toString();
			create_date = retData.get("create_date") == null ? "" : retData
					.get("create_date").toString();
			create_user = retData.get("create_user") == null ? "" : retData
					.get("create_user").toString();
			List ftableList = BillDistributeBean.findDataListByName(guid);
			List ftableList1 = new ArrayList();
			for(int i=0;i<ftableList.size();i++){
				XMLData ftableXml = (XMLData)ftableList.get(i);
				XMLData temp = BillDistributeBean.verdictcheckAreaIsUsed1(ftableXml.get("untax_billname_id").toString(),ftableXml.get("bgn_bill_no").toString(),ftableXml.get("end_bill_no").toString(),ftableXml.get("en_id").toString(),ftableXml.get("chr_id").toString());
				// Rows whose check returns isnull "1" are dropped. The others keep their identity
				// but show the now_ range and counts in place of the stored ones.
				if(!temp.get("isnull").toString().equals("1")){
					
					ftableXml.put("bgn_bill_no", temp.get("now_bgn_no"));
					ftableXml.put("end_bill_no", temp.get("now_end_no"));
					ftableXml.put("booknum", temp.get("now_benshu"));
					ftableXml.put("store_num", temp.get("now_fenshu"));
					ftableList1.add(ftableXml);
				}
			}
			fTable.setData(ftableList1);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 填写领售本数，生成终止号
	 */
	public void pack_numEvent(){
		try {
			XMLData retData = fTable.getCurrentRow();
			
			// Nothing is derived until a bill style is chosen.
			if(Util.UIValueToDBValue(retData.get("untax_billname_id"),"").equals(""))
				return;
			XMLData billTypeSX = BillDistributeBean
					.findDataListByBillLength(retData.get("untax_billname_id")
							.toString());
			
			// bill_length defaults to 0 when the bill style has none, and then no padding is
			// added.
			int bill_length =  Util.ObjToInt(billTypeSX.get("bill_length"),0);
			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"),"0"));
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"),"0"));
			double price = Util.ObjToFloat( retData.get("price"),0.0d);	
			// A book count of zero leaves the row unchanged.
			if(booknum.compareTo(new BigInteger("0"))==0)
				return ;
			BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData
					.get("bgn_bill_no"),"0"));
			BigInteger big_end = new BigInteger("0");
			// A missing or zero start number also leaves the row unchanged.
			if(Util.ObjToLong( retData.get("bgn_bill_no"),0L)==0L) return;
			
			// Example: start 00001001, packnum 25 and booknum 4 give quantity 100 and end 1100,
			// padded to "00001100" for length 8.
			BigInteger this_num = packnum.multiply(booknum);
			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
			String x_end = big_end.toString();
			for (int i = x_end.length(); i < bill_length; i++) {
				x_end = "0" + x_end;
			}
			// Money is price times books divided by Util.getPriceBook().
			double money = price * booknum.intValue() / Util.getPriceBook();
			
			fTable.getCurrentRow().put("end_bill_no",
					x_end);
			fTable.getCurrentRow().put("store_num",
					this_num.toString());
			fTable.getCurrentRow().put("money",
					String.valueOf(money));
		} catch (Exception err) {
			err.printStackTrace();
		}		
	}
	
	
	/**
	 * Runs after a price is chosen. It does nothing while no price is set.
	 */
	public void priceEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if (retData.get("untax_billprice_id") == null) {
				return;
			}
			XMLData finData = BillDistributeBean.findDataListByPrice(retData.get("untax_billprice_id").toString());
			// The quantity and money are recomputed only when both numbers are present and neither
			// is the literal "0". For example, 1001 to 1100 gives quantity 100.
			if (retData.get("bgn_bill_no")==null || retData.get("end_bill_no")==null){
			} else {
				String bgn = retData.get("bgn_bill_no") == null?"0":retData.get("bgn_bill_no").toString();
				String end = retData.get("end_bill_no") == null?"0":retData.get("end_bill_no").toString();
				String prc = finData.get("price") == null?"0":finData.get("price").toString();
				String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE).toString();			

				int booknum = Util.ObjToInt(retData.get("booknum"),0);
				String money = (Double.parseDouble(prc)*booknum/Util.getPriceBook())+"";
				
				if (bgn.equals("0") || end.equals("0")) {
				}else{
					fTable.getCurrentRow().put("store_num", count);
					fTable.getCurrentRow().put("money", money);
				}
			}
			
			// Price, measure and muls from the price record are copied onto the row whether or not
			// the numbers were recomputed.
			fTable.getCurrentRow().put("price", finData.get("price"));
			fTable.getCurrentRow().put("measure", finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Derives the end number as start + packnum*booknum - 1, pads both numbers to bill_length, and
	 * sets quantity, money and the usable date. Example: start 500, packnum 50, booknum 3 gives
	 * quantity 150 and end 649. With booknum 0 an end already on the row is kept, and the
	 * quantity and booknum follow from it.
	 */
	public void numEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			
			if(retData.get("untax_billname_id") == null||retData.get("untax_billname_id").toString().equals(""))
				return ;
			if(retData.get("bgn_bill_no")==null||retData.get("bgn_bill_no").toString().equals(""))
				return ;
			
			String bgn = "0";
			String end = "0";
			
			
			if(retData.get("bgn_bill_no")!=null&&!retData.get("bgn_bill_no").equals(""))
				bgn = retData.get("bgn_bill_no").toString();
			
	
			// packnum is read from the bill style record and must be present and numeric.
			BigInteger packnum = new BigInteger(BillDistributeBean
					.findDataListByBillLength(
							retData.get("untax_billname_id").toString()).get(
							"packnum").toString());
			int booknum = Util.ObjToInt(retData.get("booknum"),0);

			BigInteger count = packnum.multiply(new BigInteger(booknum+""));
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(count)
					.subtract(new BigInteger("1"));
			// Division drops remainders: start 500, end 660 and packnum 50 give quantity 161 but
			// booknum 3, and money is based on 3.
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(BigInteger.ONE);
				booknum = count.divide(packnum).intValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			
			end = String.valueOf(big_end);
			int bill_length = 0;
			// bill_length is fetched once and cached on the row, so later edits read it from
			// there.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillDistributeBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			}
			//号码左侧补0至票据长度
			if(!bgn.equals("0")){
				String x_bgn = bgn;
				for (int i = 0; i < (bill_length - bgn.length()); i++) {
					x_bgn = "0" + x_bgn;
				}
				fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}
			if(!end.equals("0")){
				String x_end = end;
				for (int i = 0; i < (bill_length - end.length()); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			
			fTable.getCurrentRow().put("store_num", count.toString());
			
			//计算金额
			double price = Util.ObjToFloat(retData.get("price"),0.0d);
			// Money uses the book count, not the quantity.
			double money = price*booknum/Util.getPriceBook();

			fTable.getCurrentRow().put("money", money+"");
			// The usable date is looked up with the start number as entered, before padding.
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Copies bill_length, strict, measure, muls and price from the bill style record onto the
	 * current row. The record's chr_id is stored as untax_billprice_id.
	 */
	public void billTypeEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			XMLData finData = BillDistributeBean
					.findDataListByBillLength(retData.get("untax_billname_id").toString());
			fTable.getCurrentRow().put("bill_length",
					finData.get("bill_length"));
			fTable.getCurrentRow().put("strict",
					finData.get("strict"));
			
			fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));
			// measure 单位   price 单价  muls 倍数
			fTable.getCurrentRow().put("measure", finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));
			fTable.getCurrentRow().put("price", finData.get("price"));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Derives the end number and book count from the entered quantity, using end = start +
	 * quantity - 1. Example: start 1001 and quantity 120 give end 1120. With packnum 50, booknum
	 * is 2 because the division truncates.
	 */
	public void store_numEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			
			if(retData.get("untax_billname_id") == null||retData.get("untax_billname_id").toString().equals(""))
				return ;
			if(retData.get("bgn_bill_no")==null||retData.get("bgn_bill_no").toString().equals(""))
				return ;
			
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			String store_num = retData.get("store_num").toString();
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = big_bgn.add(new BigInteger(store_num))
					.subtract(new BigInteger("1"));
			end = big_end.toString();
			int bill_length = 0;
			// As in numEditingEvent, bill_length is cached on the row on first use.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillDistributeBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			}
			//号码左侧补0至票据长度
			
			
			if(!end.equals("0")){
				String x_end = end;
				for (int i = 0; i < (bill_length - end.length()); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			BigInteger packnum = new BigInteger(BillDistributeBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
			BigInteger booknum = new BigInteger(store_num).divide(packnum);
			fTable.getCurrentRow().put("booknum", booknum.toString());

		
			//计算金额
			double price = Util.ObjToFloat(retData.get("price"),0.0d);
			// Money is based on the truncated book count, so in the example above it is priced for
			// 2 books.
			double money = price*booknum.intValue()/Util.getPriceBook();
			
			fTable.getCurrentRow().put("money", money+"");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Fetches the bill publishing service on each call and writes the usable date for the given
	 * start number onto the current row. Failures are printed, and canusedate keeps its previous
	 * value.
	 */
	private void setCanUseDate(String bgn_bill_no, String billType) {
		try {
			IBS_BillPubManage obj = (IBS_BillPubManage) BeanFactoryUtil
					.getBeanFactory(
							"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
					.getBean("UnTax.BillPubManage_Service");

			String canuseDate = obj.getCanUseDateByBgn(bgn_bill_no, billType);
			fTable.getCurrentRow().put("canusedate", canuseDate);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	
	/**
	 * Compares every ordered pair of rows with the same bill style. A pair overlaps when row j's
	 * start or end falls inside row i's inclusive range. The method returns j and leaves areaRow
	 * at i, or returns -1 when no pair overlaps.
	 */
	public int checkArea() {
		try {
			List list = fTable.getData();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData datai = (XMLData) list.get(i);
					areaRow = i;
					for (int j = 0; j < list.size(); j++) {
						if (i == j)
							continue;
						XMLData dataj = (XMLData) list.get(j);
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
						// Example: row 0 covers 100 to 199 and row 1 covers 150 to 250. Start 150
						// lies inside 100 to 199, so the method returns 1 with areaRow 0. A range
						// that fully contains another is found when the two rows swap roles.
						if (untax_billname_id_i.equals(untax_billname_id_j)) {
							if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)
									&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
											.compareTo(end_bill_no_i) == 0)) {
								return j;
							} else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)
									&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
											.compareTo(end_bill_no_i) == 0)) {
								return j;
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
	 * Returns the index of the first list entry whose inclusive range contains the given start or
	 * end, or -1. The bill style is not compared. Example: 150 to 160 against an entry of 100 to
	 * 199 returns that entry's index.
	 */
	public int checkCongFu(String bgn, String end, List list) {
		for (int i = 0; i < list.size(); i++) {
			XMLData dataj = (XMLData) list.get(i);
			java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(bgn);
			java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(
					dataj.get("bgn_bill_no").toString());
			java.math.BigInteger end_bill_no_j = new java.math.BigInteger(end);
			java.math.BigInteger end_bill_no_i = new java.math.BigInteger(
					dataj.get("end_bill_no").toString());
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
}
