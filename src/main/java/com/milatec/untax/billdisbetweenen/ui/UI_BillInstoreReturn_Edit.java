/*
 * Provides a modal form for entering or changing a bill stock-return record: a header card plus a
 * detail table of bill-number ranges, one row per bill type and range. The constructor builds the
 * controls from an XML layout, fetches the service bean and attaches cell-editor listeners that
 * recompute end number, count, book count and money as the user edits. In update mode it also
 * loads the row checked in the parent list. Button clicks reach click, and saving runs on a thread
 * named "save" whose run method validates every row, checks overlaps inside the table and against
 * stored ranges, then saves and refreshes the parent list. The methods share fTable, guid, method,
 * list_del and list_tempInfo_down.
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
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInstoreReturn;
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
 * Implements Runnable only so the save work can run off the event thread; run is started by click
 * and tells the job apart by the thread name.
 */
public class UI_BillInstoreReturn_Edit extends InputFrame implements
		Runnable {
	private FPanel panel;
	/**
	 * Written by checkArea as it walks the outer rows, so after an overlap is found it holds the
	 * first row of the pair; it stays at -1 until checkArea first runs.
	 */
	private int areaRow = -1;

	private FInputPanel iTable;

	/**
	 * Static, yet reassigned from ConfigUtil in every constructor call before the detail table is
	 * created from it.
	 */
	private static String DEPART_BUDGET_TABLE_ID; // 列表模块ID号

	private XMLData wfData;

	private FPanel panelOutTable;

	private DefaultValue defaultValue;

	public IBS_BillInstoreReturn billInstoreReturnBean;

	/**
	 * Owning list window; supplies the tree filter SQL, the parent list, the module ID passed on
	 * save and the paging values used to reload after saving.
	 */
	private UI_BillInstoreReturn_Main bgMain;

	/**
	 * Mode string from the caller; saving and the duplicate-number check compare it to "add",
	 * while the constructor tests endsWith("add") for the date and equals("update") for loading.
	 */
	private String method;

	/**
	 * Null in add mode; in update mode it is the chr_id of the chosen parent row and keys every
	 * findDataListByName lookup and the saved header.
	 */
	private String guid; // 单据编码
	/**
	 * Only set in updateData, from the parent's current row index, with negative values clamped to
	 * 0.
	 */
	int row = 0; // 当前行
	private FTextField billserial_no;// 单据号
	/**
	 * Captured in updateData from the selected record, as "" when the field is absent.
	 */
	private String create_date, create_user;
	private FTreeAssistInput untax_puttype_id;

	/** 供票点ID **/
	private FTreeAssistInput untax_source_id; // 供票点
	// 送货单号
	private FTextField deliver_no;
	
	private FTextArea remark;

	// 制单人
	private FLabel make_shan_ren;

	// 制单日期
	private FLabel make_shan_date;

	public FListPanel parentTable; // 父表：UI_BillInstoreReturn_Main类中的 lTable

	/**
	 * Collects every row removed with del_row; it is handed to saveorUpdateKindData together with
	 * the remaining rows.
	 */
	private List list_del;
	
	private String bill_status = "1";
	
	/**
	 * Snapshot of the header card plus guid taken in updateData after the card is filled.
	 */
	private XMLData xMLData_tempInfo_up;
	
	/**
	 * Stored detail rows for guid, reloaded before the range picker opens, before each strict-type
	 * check and just before the save call, so each use sees current service data.
	 */
	private List list_tempInfo_down;
	
	private String untax_billputtype_id; // 入库类型ID
	
	/**
	 * Setup order matters: the service bean and defaultValue must exist before any row is added,
	 * fTable must exist before its column editors get listeners, and the blank starting row is
	 * added before updateData, which replaces the table data with the stored rows.
	 */
	public UI_BillInstoreReturn_Edit( 
			UI_BillInstoreReturn_Main bgMain, String Method) {
		super(Global.mainFrame, "票据入库返库", true);
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billdisbetweenen/xml/BillInstoreReturn_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillInstoreReturn_Conf.xml");
			billInstoreReturnBean = (IBS_BillInstoreReturn) factoryBean
					.getBean("UnTax.BillInstoreReturn_Service");
			// 将控件放置到窗体上
			this.getContentPane().add(panel);
			DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billinstore",
					"tableListEdit_id");
			defaultValue = new DefaultValue(this);
			method = Method;
			this.bgMain = bgMain; 
			list_del = new ArrayList();
			// 添加所有按钮的 ActionListener
			List list = UITools.getControlByType(this, "button");
			// Every button found in the dialog gets a RefAdapter bound to this form, so all button
			// actions end up at the same handler object.
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401216",null));
			make_shan_ren = (FLabel) panel
					.getSubControl("make_shan_ren");
			make_shan_date = (FLabel) panel
			.getSubControl("make_shan_date");
			deliver_no = (FTextField) panel.getSubControl("deliver_no");
			remark = (FTextArea) panel.getSubControl("remark");
			// A missing panel_02 leaves panelOutTable null; the later add then throws and is
			// swallowed, so the form still opens without the table placed.
			try {
				panelOutTable = (FPanel) panel.getSubControl("panel_02");
			} catch (RuntimeException rtexc) {
				panelOutTable = null;
			}
			try {
				fTable = new FListPanel();
				// 创建FTable
				fTable.create(DEPART_BUDGET_TABLE_ID);
			} catch (RuntimeException rtexc) {
				fTable = null;
			}
			try {
				panelOutTable.add(fTable);
			} catch (RuntimeException rtexc) {
			}
			fTable.stopEditing();
			// The listeners below recompute the current row when a cell edit ends: bill type fills
			// the type's attributes, start number derives the end from book count, end number and
			// count derive the end from the count, price refreshes price data, and book count
			// derives end and count.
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
							// The end-number edit only triggers the count-driven recompute when
							// Util.putRangeNum returns true for the current row.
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
	        // The bill-type column's editor gets a tree input over UNTAX_BILLTYPE, limited by the
	        // parent window's selecttreesql.
	        FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
	        FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
	        treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);
	        myColumn1.addControl(treeAssisModlID); 
	        
			make_shan_ren.setTitle("制单人:"+Global.getUserName());
			make_shan_ren.setForeground(Color.blue);
			
			make_shan_date.setTitle("制单日期:"+new InputOperation().getDate("yyyy-MM-dd"));
			make_shan_date.setForeground(Color.blue);
			//添加一行
			fTable.addRow((XMLData) defaultValue.row_data.clone());
			if (method.endsWith("add"))
				((FTimeChooser)UITools.getFirstControlById(this,"instore_date")).timeSelect(new Date());
			if (Method.equals("update")) {
				updateData();
			}
			// Centers the fixed 850 x 550 window; on a 1920 x 1080 screen the origin is
			// ((1920-850)/2, (1080-550)/2) = (535, 265).
			Dimension d = new Dimension(850, 550);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
			(new MessageBox(err.getMessage(), 1, 1))
					.show();
		}
	}

	public void click(ActionEvent e) {
		String id = "";
		// The control ID is read through reflection; if the source has no getId method the error
		// is logged and the click is ignored.
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception exp) {
			LogClient.error(exp.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_cancel")) {// 窗体取消事件
			try {
				this.dispose();
			} catch (Exception err) {
				(new MessageBox(err.getMessage(), 1, 1))
						.show();
			}
		}
		if (id.equalsIgnoreCase("add_row")) {// 添加行事件
			try {
				fTable.addRow((XMLData) defaultValue.row_data.clone());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		if (id.equalsIgnoreCase("del_row")) {// 删除行事件
			// The checked rows are copied into list_del before deleteSelectedRows removes them
			// from the table, so the save can still pass them to the service; with nothing checked
			// only a warning is shown.
			if (fTable.getSelectedDataByCheckBox() != null
					&& fTable.getSelectedDataByCheckBox().size() > 0) {
				if (fTable.getSelectedDataByCheckBox() != null
						&& fTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i = 0; i < fTable.getSelectedDataByCheckBox()
							.size(); i++) {
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();
			} else {
				(new MessageBox("请选择要删除的数据！",
						2, 1)).show();
			}
		}
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				if (method.equals("add")) {
				}
				// The thread name must stay "save", because run ignores threads with any other
				// name.
				Thread save = new Thread(this, "save");
				save.start();
			} catch (Exception err) {
				(new MessageBox(err.getMessage(), 1, 1))
						.show();
			}
		}
		if (id.equalsIgnoreCase("select_area")) {
			try {
				// Lists unused, undeleted ranges with their count as end-start+1 (start 1001, end
				// 1100 gives 100) and the bill type's length and name; the text ends at
				// billType_id and is handed to the search dialog to complete.
				String sqlWhere="select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no , " +
				"\t( end_bill_no-bgn_bill_no+1) as  store_num, " +
				"\t(select bill_length from untax_billname " +
				"\twhere chr_id = billType_id) as bill_length, " +
				"\trg_code,canusedate " +
				"  ,(select   chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname " +
				"\tfrom untax_billinstore_area " +
				"\twhere  is_used=0 and is_deleted=0 " +
				"\tand  " +
				"\t billType_id ";
				 
				// The picker gets the currently stored detail rows for guid and the column name
				// instore_price_id.
				list_tempInfo_down = billInstoreReturnBean.findDataListByName(guid); 
				new UI_SearchCheckBill_Edit( this, "选取已入库额度",sqlWhere, list_tempInfo_down, null,"instore_price_id");
			} catch (Exception err) {
				(new MessageBox(err.getMessage(), 1, 1))
						.show();
			}
		}
	}

	public void run() {
		// The form is disabled with a progress window and wait cursor during the save; any failed
		// check throws, and the catch closes the progress window, re-enables the form, resets the
		// cursor and shows the message.
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",
					false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				// The header to save is the card's data with guid added, which is null in add
				// mode.
				XMLData xmlData = new XMLData();
				new XMLData();
				FCard card = (FCard) panel.getSubControl("billCard");
				xmlData = (XMLData) card.getData();
				xmlData.put("guid", guid);
				// The serial number must be non-empty, and only in add mode does an existing
				// number in the service reject the save.
				if (billserial_no.getValue() == null || billserial_no.getValue().toString().equals("")) {
					throw new Exception("申请单号输入不正确！");
				} else if (billInstoreReturnBean.findDataById(billserial_no
						.getValue().toString())
						&& method.equals("add")) {
					throw new Exception("申请单号重复！");
				}
				if (deliver_no.getValue() == null || deliver_no.getValue().toString().equals(
				"")) {
				throw new Exception("送货单号输入不正确！");
				}
				
				// At least one detail row is required; rows are then checked in table order and
				// the first failure stops the save.
				if (fTable.getData() == null || fTable.getData().size() <= 0) {
					throw new Exception("明细数据不能为空! ");
				}
				for (int i = 0; i < fTable.getData().size(); i++) {
					Map data = (Map) fTable.getDataByIndex(i);
					if (data.get("untax_billname_id") == null
							|| data.get("untax_billname_id").toString().trim().equals(""))
						throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
					if (data.get("bgn_bill_no") == null
							|| data.get("bgn_bill_no").equals(""))
						throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
					if (data.get("end_bill_no") == null
							|| data.get("end_bill_no").equals(""))
						throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
					// bill_length comes from the row itself, filled by billTypeEditingEvent,
					// numEditingEvent or store_numEvent.
					int bill_length = Integer.parseInt(data.get("bill_length")
							.toString());
					String bgn = data.get("bgn_bill_no") == null ? "0" : data
							.get("bgn_bill_no").toString();
					String end = data.get("end_bill_no") == null ? "0" : data
							.get("end_bill_no").toString();

					// Numbers must have exactly bill_length characters: with length 8, "00001001"
					// passes and "1001" fails.
					if (bgn.length() != bill_length)
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
					if (end.length() != bill_length)
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
					// Parsing as BigInteger rejects non-numeric text while allowing numbers longer
					// than a long.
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
					if (bgn.length() > bill_length)
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为" + bill_length + "位");
					if (end.length() > bill_length)
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为" + bill_length + "位");
					// checkArea scans the whole table, not row i. The message names the pair it found:
					// areaRow and the row it returns.
					if (checkArea() != -1) {
						throw new Exception("当前明细数据区间重复！详细：第" + (areaRow + 1) + "行"
								+ "和第" + (checkArea() + 1) + "行"
								+ "票据样式区间重复! ");
					}
					
					// Start and end may be equal, so a single-bill range such as 00001001 to
					// 00001001 passes.
					if((new BigInteger(end)).longValue()-(new BigInteger(bgn)).longValue()<0){
						throw new Exception("第" + (i + 1) + "行"
								+ "票终止号码必须大于起始号码! ");
					}
					// The count must be present and strictly positive; zero and negative values
					// both fail.
					if (data.get("store_num") == null
							|| data.get("store_num").toString().trim().equals(""))
						throw new Exception("第" + (i + 1) + "行数量不能为空！");
					if ((new BigInteger(data.get("store_num").toString())).compareTo(new BigInteger("0")) ==-1 
							|| (new BigInteger(data.get("store_num").toString())).compareTo(new BigInteger("0")) == 0)
						throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
				
					// When the row has no strict flag it is read from the bill-type lookup keyed
					// by the row's type.
					String strict = data.get("strict") == null ? null
							: data.get("strict").toString();
					if (data.get("strict") == null) {
						XMLData finData = billInstoreReturnBean
								.findDataListByBillLength(data.get(
										"untax_billname_id").toString());
						strict = finData.get("strict").toString();
					}
				
					list_tempInfo_down = billInstoreReturnBean
							.findDataListByName(guid);
					// For strict types ("1") judgeAreaInfo must accept the range against
					// untax_billinstore_area, the stored rows and the row's valid-from date; for
					// other types verdictAreaIsUsed must report no clash with ranges already used,
					// excluding this record's guid.
					if (strict.equals("1")) {
						if (!billInstoreReturnBean.judgeAreaInfo(
								"", Util.UIValueToDBValue(data.get("untax_billname_id"),
										""), "untax_billinstore_area", bgn,
								end, list_tempInfo_down,Util.UIValueToDBValue(data.get("canusedate"), "")))
							throw new Exception("第" + (i + 1) + "行票据样式区间不能入库返库！");
					} else {
						if (billInstoreReturnBean.verdictAreaIsUsed(bgn,
								end, xmlData.get("guid") == null ? null : xmlData
										.get("guid").toString(), data
									.get("untax_billname_id").toString()))
							throw new Exception("第" + (i + 1) + "行票据样式与已经使用的票据样式重复！");
					}
				}
				list_tempInfo_down = billInstoreReturnBean
				.findDataListByName(guid);
				// Saves the header, all table rows, the deleted rows and the stored rows in one
				// call, then reloads the parent's current page before closing the form.
				billInstoreReturnBean.saveorUpdateKindData(xmlData, method, fTable.getData(),
							list_del, bgMain.moduleID, list_tempInfo_down);
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "","");
				pf.dispose();
				if (method.equals("add")) {
					new MessageBox("入库返库添加成功!", 3, 1)
							.show();
				} else {
					new MessageBox("入库返库修改成功!", 3, 1)
							.show();
				}
				this.dispose();
			} catch (Exception err) {
				err.printStackTrace();
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				(new MessageBox(err.getMessage(), 1, 1))
						.show();
			}

		}
	}

	public void updateData() {
		try {
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("入库返库修改");
			// The record to edit is the first checked row of the parent list; the parent's current
			// row index is only kept in row.
			parentTable = bgMain.lTable;
			row = parentTable.getCurrentRowIndex();
			if (row < 0) {
				row = 0;
			}
			// 获取选择的数据
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				retData = (XMLData) billData.get(0);
			}
			guid = retData.get("chr_id").toString();
			create_date = retData.get("create_date") == null?"":retData.get("create_date").toString();
			create_user = retData.get("create_user") == null?"":retData.get("create_user").toString();
			FCard card = (FCard) panel.getSubControl("billCard");
			card.setData(retData);
			make_shan_ren.setTitle("制单人:"+retData.get("create_user"));

			// fTable赋值
			fTable
					.setData(billInstoreReturnBean
							.findDataListByName(guid));
			((FTextField) panel.getSubControl("create_user")).setValue(retData
					.get("user_name"));
			
			// The card is read back after setData so the snapshot has the card's own field set,
			// then guid is added to match what run saves.
			xMLData_tempInfo_up = (XMLData) ((FCard) panel.getSubControl("billCard")).getData();
			xMLData_tempInfo_up.put("guid", guid);
			list_tempInfo_down = new ArrayList();
			list_tempInfo_down = billInstoreReturnBean
					.findDataListByName(guid);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Runs when book count is edited: end = start + packnum * booknum - 1, left-padded with zeros
	 * to bill_length. With packnum 25, booknum 4 and start 00001001 (length 8), count is 100 and
	 * end 00001100.
	 */
	public void pack_numEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			// Nothing is computed without a bill type, with booknum 0, or with a start that is
			// absent or reads as 0.
			if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "").equals(""))
				return;
			XMLData billTypeSX = billInstoreReturnBean
					.findDataListByBillLength(retData.get("untax_billname_id").toString());
			int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);
			
			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"), "0"));
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"), "0"));
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			if (booknum.compareTo(new BigInteger("0"))==0)
				return;
			
			BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0"));

			
			BigInteger big_end = new BigInteger("0");

			if (Util.ObjToLong(retData.get("bgn_bill_no"), 0) == 0)
				return;
			
			BigInteger this_num = packnum.multiply(booknum);
			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));

			String x_end = big_end.toString();
			for (int i = x_end.length(); i < bill_length; i++) {
				x_end = "0" + x_end;
			}
			
			// Money uses the book count, not the bill count: price * booknum /
			// Util.getPriceBook().
			double money = price * booknum.intValue()/Util.getPriceBook();
			fTable.getCurrentRow().put("end_bill_no",x_end);
			fTable.getCurrentRow().put("store_num",this_num.toString());
			fTable.getCurrentRow().put("money",String.valueOf(money));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Runs when the price is chosen: the price record's price, measure and muls are copied onto
	 * the row, and count and money are refreshed when both numbers are present.
	 */
	public void priceEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if(retData.get("untax_billprice_id") == null){
				return;
			}
			XMLData finData = billInstoreReturnBean
					.findDataListByPrice(retData.get("untax_billprice_id").toString());
			// Count here is end - start + 1 from the row (1001 to 1100 gives 100), while money is
			// still based on booknum; both are written only when neither number is "0".
			if(retData.get("bgn_bill_no") != null && retData.get("end_bill_no") != null)
			{
				String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get("bgn_bill_no").toString();
				String end = retData.get("end_bill_no") == null ? "0" : retData.get("end_bill_no").toString();
				String prc = finData.get("price") == null? "0" : finData.get("price").toString();
				// The count is computed with BigInteger, so long bill numbers are supported.
				String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE) + "";
				int booknum = Util.ObjToInt(retData.get("booknum"), 0);
				String money = (Double.parseDouble(prc) * booknum/Util.getPriceBook()) + "";
				if(!bgn.equals("0") && !end.equals("0")){
					fTable.getCurrentRow().put("store_num", count);
					fTable.getCurrentRow().put("money",money);
				}
			}
			fTable.getCurrentRow().put("price",finData.get("price"));
			fTable.getCurrentRow().put("measure",finData.get("measure"));
			fTable.getCurrentRow().put("muls",finData.get("muls"));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Runs when the start number is edited and needs the bill type and a start on the row.
	 */
	public void numEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
				return;
			if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals(""))
				return;
			String bgn="0",end="0";
			if(retData.get("bgn_bill_no") != null && !retData.get("bgn_bill_no").equals("")){
				bgn = retData.get("bgn_bill_no").toString();
			}
			// packnum is the type's bills per book; count = packnum * booknum, so 25 per book and
			// 4 books give 100 bills.
			BigInteger packnum = new BigInteger(billInstoreReturnBean
					.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);
			BigInteger count = packnum.multiply(new BigInteger(""+booknum));

			BigInteger big_bgn = new BigInteger(bgn);

			// Same range rule as pack_numEvent. Unlike that handler, the start number is also
			// zero-padded here, and the valid-from date is refreshed for the new start. With
			// booknum 0 an end already on the row is kept, and the count and booknum follow from it.
			BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));
			// With start 1001, an existing end 1100 and packnum 25, count becomes 100 and booknum
			// 100 / 25 = 4.
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(BigInteger.ONE);
				booknum = count.divide(packnum).intValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			
			end = String.valueOf(big_end);
			int bill_length = 0;
			// bill_length is looked up once and cached on the row, so later handlers and the save
			// check can read it from there.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(billInstoreReturnBean
						.findDataListByBillLength(retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			// Padding runs bill_length minus the text length times: "1001" with length 8 gets four
			// zeros to become "00001001"; text already that long or longer is left as is.
			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				for (int i = 0; i < bill_length - bgn.length(); i++)
					x_bgn = "0" + x_bgn;
				fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++)
					x_end = "0" + x_end;
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			fTable.getCurrentRow().put("store_num", count.toString());
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			double money = price * booknum/Util.getPriceBook();
			fTable.getCurrentRow().put("money",money+"");
			
			// The valid-from date is looked up for the new start and stored on the row, where the
			// strict-type save check reads it.
			setCanUseDate(bgn,retData.get("untax_billname_id").toString());
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Copies the chosen type's bill_length, strict flag, price ID (its chr_id), measure, muls and
	 * price onto the current row; the save loop and the other handlers read these row values.
	 */
	public void billTypeEditingEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			XMLData finData = billInstoreReturnBean
					.findDataListByBillLength(retData.get("untax_billname_id")
							.toString());
			fTable.getCurrentRow().put("bill_length",
					finData.get("bill_length"));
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
	 * Runs when the count is edited or, when Util.putRangeNum allows, the end: end = start + count
	 * - 1, and booknum is count / packnum.
	 */
	public void store_numEvent() {
		try {
			XMLData retData = (XMLData) fTable.getCurrentRow();
			if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
				return;
			if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").equals(""))
				return;
			
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			int store_num = Util.ObjToInt(retData.get("store_num"), 0);
			BigInteger big_bgn = new BigInteger(bgn);

			// Start 00001001 with count 100 gives end 1100, padded to 00001100 for length 8; with
			// start 1 and count 0 the end is "0" and is not written.
			BigInteger big_end = big_bgn.add(new BigInteger(""+store_num)).subtract(new BigInteger("1"));

			end = big_end.toString();

			int bill_length = 0;
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(billInstoreReturnBean
						.findDataListByBillLength(retData.get("untax_billname_id").toString())
						.get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			}
			else 
				bill_length = Integer.parseInt(retData.get("bill_length").toString());

			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++)
					x_end = "0" + x_end;
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			
			BigInteger packnum = new BigInteger(billInstoreReturnBean
					.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
			// Integer division drops a partial book: count 110 with packnum 25 gives booknum 4.
			BigInteger booknum = new BigInteger(""+store_num).divide(packnum);
			
			fTable.getCurrentRow().put("booknum", booknum.toString());
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			// This money is price * booknum / Util.getPriceBook(), as in the other handlers.
			double money = price * booknum.intValue()/Util.getPriceBook();
			fTable.getCurrentRow().put("money",money+"");

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	
	
	// 返回与其他行同票据样式且区间重叠的行号，无重叠时返回 -1
	public int checkArea() {
		// Compares every ordered pair of distinct rows with the same bill type; the overlap test
		// asks whether row j's start or end lies inside row i's inclusive range.
		try {
			List list = fTable.getData();

			if (list == null || list.size() <= 0)
				return -1;
			// Because each pair is tried in both orders, a range wholly enclosing another is also
			// found. Example: row 0 is 1001-1100 and row 1 is 1050-1200; with i = 0, row 1's start
			// 1050 lies inside, so it returns 1 and areaRow is 0.
			for (int i = 0; i < list.size(); i++) {
				XMLData datai = (XMLData) list.get(i);
				areaRow = i;
				for (int j = 0; j < list.size(); j++) {
					if (i != j) {
						XMLData dataj = (XMLData) list.get(j);
						String untax_billname_id_i = datai.get("untax_billname_id")
								.toString();
						String untax_billname_id_j = dataj.get("untax_billname_id")
								.toString();
						BigInteger bgn_bill_no_i = new BigInteger(datai
								.get("bgn_bill_no").toString());
						BigInteger bgn_bill_no_j = new BigInteger(dataj
								.get("bgn_bill_no").toString());
						BigInteger end_bill_no_i = new BigInteger(datai
								.get("end_bill_no").toString());
						BigInteger end_bill_no_j = new BigInteger(dataj
								.get("end_bill_no").toString());

						// Rows of different bill types never count as overlapping, even when their
						// number ranges are the same.
						if (untax_billname_id_i.equals(untax_billname_id_j)) {
							if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)
									&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
											.compareTo(end_bill_no_i) == 0))
								return j;
							if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)
									&& (end_bill_no_j
											.compareTo(end_bill_no_i) == -1 || end_bill_no_j
											.compareTo(end_bill_no_i) == 0))
								return j;
						}
					}
				}
			}
		} catch (Exception err) {
			// Any failure while reading rows, such as a blank number, is printed and reported as
			// -1, meaning no overlap.
			System.out.println("checkArea : " + err.toString());
		}
		return -1;
	}

	/**
	 * Fills the current row's valid-from date for a start number and bill type; failures are only
	 * printed and leave the row unchanged.
	 */
	private void setCanUseDate(String bgn_bill_no,String billType){
		try{
		
			// The bean comes from the bill public management configuration, a different file from
			// the one used in the constructor.
			IBS_BillPubManage billPubManageBean = (IBS_BillPubManage) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
			.getBean("UnTax.BillPubManage_Service");
			String canuseDate = billPubManageBean.getCanUseDateByBgn(bgn_bill_no, billType);
			fTable.getCurrentRow().put("canusedate",canuseDate);
		}catch (Exception err) {
			err.printStackTrace();
		}
	}

	// 返回与给定区间重叠的列表行号，无重叠时返回 -10
	public int checkCongFu(String bgn, String end,List list) {
		
		// The given range is tested against each list row in order with the inclusive start-or-end
		// rule used by checkArea, without comparing bill types. Example: a given range 1050-1200
		// and list row 0 of 1001-1100 return 0.
		for (int i = 0; i < list.size(); i++) {
			
				XMLData dataj = (XMLData) list.get(i);
				BigInteger bgn_bill_no_j = new BigInteger(bgn);
				BigInteger bgn_bill_no_i = new BigInteger(dataj
						.get("bgn_bill_no").toString());
				BigInteger end_bill_no_j = new BigInteger(end);
				BigInteger end_bill_no_i = new BigInteger(dataj
						.get("end_bill_no").toString());

				if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
						.compareTo(bgn_bill_no_i) == 0)
						&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
								.compareTo(end_bill_no_i) == 0))
					return i;
				if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
						.compareTo(bgn_bill_no_i) == 0)
						&& (end_bill_no_j
								.compareTo(end_bill_no_i) == -1 || end_bill_no_j
								.compareTo(end_bill_no_i) == 0))
					return i;
					
				 
		} 
		// -10 is this method's "no overlap" result, unlike checkArea's -1.
		return -10;
	}
	
	 
}
