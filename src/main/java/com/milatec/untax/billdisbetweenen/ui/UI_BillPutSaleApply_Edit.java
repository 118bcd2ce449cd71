/*
 * Builds a modal dialog that creates or edits a bill sale application. It has a header card
 * (application number, unit, handler, sale date, remark) and a detail table in which each row
 * holds a bill type and a start and end number range. Cell-editor listeners recompute a row's
 * quantity, package count, end number, money and can-use date whenever its type, numbers, price,
 * quantity or package count is edited. Saving and the unit violation lookup run on background
 * threads that both enter run(), which branches on the thread name "save" or "pecc". Save checks
 * every row, including overlaps inside the table through checkArea and range checks through the
 * service, before passing header, rows and deleted rows to saveorUpdateKindData. When sFlag is
 * "1", the bill type choices are narrowed to those linked to the chosen unit.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDateTimeChooser;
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
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillPutSaleApply;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillEndReport;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
 * @description：<b> 票据发售申请单编辑类</b >
 */
public class UI_BillPutSaleApply_Edit extends InputFrame implements Runnable {
	/**
	 * Root panel built from the XML layout; the card, labels, inputs and panel_02 are all looked
	 * up through it by id.
	 */
	private FPanel panel;
	/**
	 * Static, so each new dialog overwrites the value shared by all instances; it is read from
	 * config before fTable.create uses it.
	 */
	private static String DEPART_BUDGET_TABLE_ID;// 表格ID
	private FPanel panelOutTable;
	private DefaultValue defaultValue;
	/**
	 * Service bean taken from the Spring config in the constructor; every lookup, check and save
	 * in this dialog goes through it.
	 */
	public IBS_BillPutSaleApply billPutSaleApplyBean;
	/**
	 * Owning main window; supplies area, selecttreesql, moduleID, lTable and the paging values,
	 * and its list is refreshed after a successful save.
	 */
	private UI_BillPutSaleApply_Main bgMain;
	/**
	 * Compared with "add", "update" and "adjust"; only "add" turns on the duplicate application
	 * number check during save.
	 */
	private String method;// 操作方法
	/**
	 * Set only in updateData from the selected row's chr_id, so it stays null in add mode; save
	 * puts it into the card data as "guid".
	 */
	private String guid;// 申请单ID
	/**
	 * Current row index of the main list, set in updateData and clamped to 0 when nothing is
	 * current.
	 */
	int row = 0;// 主表当前行号
	private FTextField billserial_no;// 申请单号
	private String create_date;
	private String create_user;
	private FTreeAssistInput en_id;// 单位
	private FTreeAssistInput receiver; // 经办人
	private FTextArea remark;
	private FLabel make_shan_ren;
	private FLabel make_shan_date;
	private FDateTimeChooser putsale_date;
	public FListPanel parentTable;
	/**
	 * Collects every row removed with del_row for the life of the dialog; the whole list is handed
	 * to saveorUpdateKindData.
	 */
	private List list_del;
	private XMLData xMLData_tempInfo_up;
	/**
	 * Stored rows for guid and bgMain.area; refetched before the selection dialog opens, for each
	 * row during save, and once more just before saving.
	 */
	private List list_tempInfo_down;
	/**
	 * Written by checkArea together with its return value, so it only means something right after
	 * a call that returned an index other than -1.
	 */
	private int areaRow = -1;// 与重复行区间重叠的另一行
	
	/**
	 * Filled from qryIenItm_Billtype late in the constructor; listeners that fire before then
	 * compare "" with "1" and skip the narrowing.
	 */
	private String sFlag = "";//是否启动强控参数   1：启动 0：不启动
	
	/**
	 * @param bgMain
	 *            票据发售申请主界面
	 * @param Method
	 *            方法
	 */
	public UI_BillPutSaleApply_Edit(UI_BillPutSaleApply_Main bgMain, String Method) {
		// Modal dialog owned by Global.mainFrame.
		super(Global.mainFrame, "票据发售", true);
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billdisbetweenen/xml/BillPutSaleApply_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillPutSaleApply_Conf.xml");
			billPutSaleApplyBean = (IBS_BillPutSaleApply) factoryBean.getBean("UnTax.BillPutSaleApply_Service");
			getContentPane().add(panel);
			// Must be read before fTable.create below, which builds the detail table from this id.
			DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billputSale","tableListEdit_id"); 
			defaultValue = new DefaultValue(this);
			method = Method;
			this.bgMain = bgMain;
			list_del = new ArrayList();
			// 完成按钮事件的挂接
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			// 根据参数设置界面
			if (bgMain.area != null && bgMain.area.equalsIgnoreCase("sheng")) {
				FButton select_area = (FButton) panel.getSubControl("select_area");
				select_area.setVisible(false);// 如果是省领用，去掉“选取领用额度”按钮
			}
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			// A new number is requested on each open, in update and adjust mode too, before
			// updateData fills the card.
			billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401207", null));
			make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
			make_shan_date = (FLabel) panel.getSubControl("make_shan_date");
			en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			en_id.setIsSetValueByExistingData(false);
			receiver = (FTreeAssistInput) panel.getSubControl("receiver");
			// Limits the handler choices to users linked to the unit; the unit id goes through
			// quoteLiteral so a quote in it stays inside the SQL literal.
			if (en_id.getValue() != null) {
				receiver
						.setSearchCondition("and chr_id in (select user_id from untax_ienusermanage where ien_id='"
								+ quoteLiteral(en_id.getValue().toString()) + "')");
			}

			// 增加handle关注单位的更改
			en_id.setOnlyLeafCanBeSelected(true);
			// First unit listener: narrows the handler list, rebuilds the bill type choices when
			// sFlag is "1", and clears the handler because the previous one may not belong to the
			// new unit.
			en_id.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent e) {
					try {
						if (en_id.getValue() != null && !en_id.getValue().toString().equals("")) {
							receiver
									.setSearchCondition("and chr_id in (select user_id from untax_ienusermanage where ien_id='"
											+ quoteLiteral(en_id.getValue().toString()) + "')");
						}
						// 根据单位选择改变票据种类
						if(sFlag.equals("1")){
							changeBilltype();
							// Ends any cell edit in progress after the bill type column has been
							// given its new control.
							fTable.stopEditing();
						}
						
						receiver.setValue("");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			
			// 单位改变时在后台线程中查询违规记录
			en_id.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent e) {
					Thread pecc = new Thread(UI_BillPutSaleApply_Edit.this, "pecc");
					pecc.start();
				}
			});
			// 回车时同样查询违规记录
			en_id.getEditor().addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if(e.getKeyCode() == KeyEvent.VK_ENTER){
						Thread pecc = new Thread(UI_BillPutSaleApply_Edit.this, "pecc");
						pecc.start();
					}
				}
			});
			
			receiver.setIsSetValueByExistingData(false);
			remark = (FTextArea) panel.getSubControl("remark");
			// New applications get the current time as their sale date.
			if (method.endsWith("add")) {
				((FTimeChooser) UITools.getFirstControlById(this, "putsale_date")).timeSelect(new Date());
			}
			// If panel_02 cannot be found, the lookup throws a RuntimeException and panelOutTable
			// is left null.
			try {
				panelOutTable = (FPanel) panel.getSubControl("panel_02");
			} catch (RuntimeException e) {// 获取不到控件的时候，抛出运行时异常
				panelOutTable = null;
			}
			try {
				fTable = new FListPanel();
				fTable.create(DEPART_BUDGET_TABLE_ID);
			} catch (RuntimeException e) {
				fTable = null;
			}
			try {
				panelOutTable.add(fTable);
			} catch (RuntimeException e) {

			}
			// Each listener below reacts only to editingStopped on one column's cell editor and
			// rewrites cells of fTable.getCurrentRow(); cancelled edits change nothing.
			fTable.stopEditing();
			// A finished bill type edit copies length, strict flag, price id, measure, muls and
			// price from the type record onto the row.
			fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					billTypeEditingEvent();
				}
			});
			fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					billTypeEditingEvent();
				}
			});
			// A finished start number edit pads the numbers and derives end number, quantity,
			// package count, money and can-use date.
			fTable.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					numEditingEvent();
				}
			});
			// After an end number edit, the quantity handler runs only when Util.putRangeNum
			// returns true for the current row and "store_num".
			fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
						store_numEvent();
					}
				}
			});
			fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					priceEditingEvent();
				}
			});
			// 数量编辑结束
			fTable.getColumnById("store_num").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					store_numEvent();
				}
			});
			// 包装数编辑结束
			fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					pack_numEvent();
				}
			});

			// The bill type column gets a tree input over UNTAX_BILLTYPE filtered by
			// bgMain.selecttreesql; changeBilltype replaces it with a narrower one when the
			// control flag is on.
			FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn1.addControl(treeAssisModlID);
			make_shan_ren.setTitle("制单人:" + Global.getUserName());
			make_shan_ren.setForeground(Color.blue);
			make_shan_date.setTitle("制单日期:" + new InputOperation().getDate("yyyy-MM-dd"));
			make_shan_date.setForeground(Color.blue);
			// Starts the table with one row cloned from defaultValue.row_data instead of the
			// template object itself; add_row does the same.
			fTable.addRow((XMLData) defaultValue.row_data.clone());
            /*********************增加强控******************/
            sFlag = billPutSaleApplyBean.qryIenItm_Billtype();
            if(sFlag.equals("1")){
            	changeBilltype();
            }
            /*********************强控结束******************/
			if (Method.equals("update") || Method.equals("adjust")) {
				updateData();
			}
			if (bgMain.area != null && bgMain.area.equalsIgnoreCase("sheng")) {
				setTitle("省领票据入库");
				FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
				mainTitle.setText("省领票据入库");
			}

			// Centres the 850x550 dialog; on a 1920x1080 screen it is placed at (535, 265).
			Dimension d = new Dimension(850, 550);
			setSize(d);
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 完成按钮事件的挂接
	 * 
	 * @param e
	 *            ActionEvent 承载事件参数
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			// Reads the source's id through a reflective getId call; if that fails the error is
			// logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		
		// Cancel closes the dialog; table edits and rows collected in list_del are not saved.
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		if (id.equalsIgnoreCase("add_row")) {
			try {
				fTable.addRow((XMLData) defaultValue.row_data.clone());
			} catch (Exception err) {
				System.out.println("add_row : " + err.toString());
			}
		}
		// Each checked row is copied into list_del before it is removed from the table, so save
		// can also remove its stored record.
		if (id.equalsIgnoreCase("del_row")) {// 删除复选框选中的行，并记录到待删除列表

			if (fTable.getSelectedDataByCheckBox() != null && fTable.getSelectedDataByCheckBox().size() > 0) {// 如果删除的数据不为空

				if (fTable.getSelectedDataByCheckBox() != null && fTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++) {
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();// 删除选中的数据
			} else {
				new MessageBox("请选择要删除的数据！", 2, 1).show();
			}
		}
		// Saving runs on a thread named "save", which run() handles while the dialog is disabled.
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				if (method.equals("add")) {
				}
				Thread save = new Thread(this, "save");
				save.start();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		if (id.equalsIgnoreCase("select_area")) {
			try {
				// Lists unused, undeleted receive-area records with their type, range, quantity
				// (end - bgn + 1), bill length, can-use date and type code and name.
				String sqlWhere = "select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ,"
                        + "\t( end_bill_no-bgn_bill_no+1) as  store_num, "
                        +"\t(select bill_length from untax_billname "
                        +"\twhere chr_id = billType_id) as bill_length ,"
                        +"\trg_code,canusedate   ,"
                        +"(select   chr_code||' '||chr_name from untax_billname "
                        +"where chr_id = billType_id) as untax_billname "					
						+ "\tfrom untax_billreceive_area "
						+ "\twhere  is_used=0 and is_deleted=0 ";
				// With the user parameter untax_receiveflag at "1", which is also its default,
				// only records of the current user are listed.
				if (Util.getUserPara("untax_receiveflag", "1").equals("1")){ // 启用开关，按用户控制
					sqlWhere += "   and user_id ='" + Global.getUserId() + "'  ";
				}
					
				
				sqlWhere += "\tand  " + "\t billType_id ";

				
				// Passes the rows already stored for this application to the selection dialog.
				list_tempInfo_down = billPutSaleApplyBean.findDataListByName(guid, bgMain.area);// 容纳 data信息
				
				// 判断强控参数是否启用
				if(!sFlag.equals("1"))
				{
					new UI_SearchCheckBill_Edit(
							this,
							"选取领用额度",
							sqlWhere,
							list_tempInfo_down, null,
							"putsale_price_id");
				}
				else
				{
					//判断参数启用项的时候是否选择单位
					if (en_id.getValue() != null && !en_id.getValue().toString().equals("")) {
						new UI_SearchCheckBill_Edit(
								this,
								"选取领用额度",
								sqlWhere,
								list_tempInfo_down, null,
								"putsale_price_id",
								en_id.getValue().toString());
						return;
					}
					
					new MessageBox("对不起,请选择单位！", 2, 1).show();
					return;
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * 数据库操作线程
	 */
	public void run() {
		// Both background jobs share this method; the thread's name chooses the branch.
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {

			// The dialog stays disabled with a wait cursor until it either closes after saving or
			// the catch below restores it.
			setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				XMLData xmlData = new XMLData();

				// Header values come from the card; guid is added so the service gets the
				// application id, which is null in add mode.
				FCard card = (FCard) panel.getSubControl("billCard");
				xmlData = card.getData();
				xmlData.put("guid", guid);

				// Header checks come before any row check; the first failed check stops the save
				// and its message is shown.
				if (billserial_no.getValue() == null || billserial_no.getValue().toString().equals("")) {
					throw new Exception(("申请单号输入不正确！"));
				}
				if (en_id.getValue() == null || en_id.getValue().toString().equals("")) {
					throw new Exception(("单位名称输入不正确！"));
				}

				if (fTable.getData() == null || fTable.getData().size() <= 0) {
					throw new Exception(("明细数据不能为空! "));
				}
				// 保存时判断表体，每行必须选择票据样式
				for (int i = 0; i < fTable.getData().size(); i++) {
					Map data = fTable.getDataByIndex(i);
					if (data.get("untax_billname_id") == null || data.get("untax_billname_id").toString().trim().equals("")) {
						throw new Exception(("第" + (i + 1) + "行票据样式不能为空！"));
					}
					if (data.get("bgn_bill_no") == null || data.get("bgn_bill_no").equals("")) {
						throw new Exception(("第" + (i + 1) + "行起始号码不能为空！"));
					}
					if (data.get("end_bill_no") == null || data.get("end_bill_no").equals("")) {
						throw new Exception(("第" + (i + 1) + "行终止号码不能为空！"));
					}
					// 启用强控参数时，校验票据样式与单位是否对应
					if(sFlag.equals("1")){
						XMLData xmltmp = new XMLData();
						xmltmp.put("ien_id", en_id.getValue());
						xmltmp.put("untax_billname_id", data.get("untax_billname_id"));
						xmltmp.put("where", bgMain.selecttreesql);
						if(!billPutSaleApplyBean.QryCheckTally(xmltmp)){
							throw new Exception(("第" + (i + 1) + "行票据样式所对应的单位不正确！"));	
						}
					}
					
					// bill_length must already be on the row, put there by the type, number or
					// quantity handlers or by the loaded data.
					int bill_length = Integer.parseInt(data.get("bill_length").toString());
					String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
					String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();

					// Lengths must match exactly; with bill_length 8, "00000101" passes and "101"
					// fails.
					if (bgn.length() != bill_length) {
						throw new Exception(("第" + (i + 1) + "行起始号码长度不正确！"));
					}
					// The application number check runs only in add mode and is repeated once for
					// each row.
					if(billPutSaleApplyBean.findDataById(billserial_no.getValue().toString()) && method.equals("add")){
						throw new Exception(("申请单号重复！"));
					}
					if (end.length() != bill_length) {
						throw new Exception(("第" + (i + 1) + "行终止号码长度不正确！"));
					}

					// Both numbers must parse as integers; leading zeros are accepted.
					try {
						new BigInteger(bgn);
					} catch (Exception err) {
						throw new Exception(("第" + (i + 1) + "行起始号码格式不正确！"));
					}
					try {
						new BigInteger(end);
					} catch (Exception err) {
						throw new Exception(("第" + (i + 1) + "行终止号码格式不正确！"));
					}

					if (bgn.length() > bill_length) {
						throw new Exception(("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为" + bill_length + "位"));
					}
					if (end.length() > bill_length) {
						throw new Exception(("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为" + bill_length + "位"));
					}
					// 表格中重复数据校验

					int areaIdx = checkArea();
					if (areaIdx != -1) {
						throw new Exception(("当前明细数据区间重复！详细：第" + (areaRow + 1) + "行和第" + (areaIdx + 1)
								+ "行票据样式区间重复! "));
					} 

					// An end below the start is rejected; equal values are allowed and mean a
					// single bill.
					if ((new BigInteger(end)).longValue() - (new BigInteger(bgn)).longValue() < 0) {
						throw new Exception(("第" + (i + 1) + "行票终止号码必须大于起始号码! "));
					}

					// The quantity must be present and greater than zero.
					if (data.get("store_num") == null || data.get("store_num").toString().trim().equals("")) {
						throw new Exception(("第" + (i + 1) + "行数量不能为空！"));
					}
					if (new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == -1
							|| new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == 0) {
						throw new Exception(("第" + (i + 1) + "行数量不能为零和负数！"));
					}

					// 检查选择的票据样式和起止编号，是否已经有使用的票据样式
					if (billPutSaleApplyBean.verdictAreaIsUsed(bgn, end, xmlData.get("guid") == null ? null :xmlData.get("guid").toString(),
							data.get("untax_billname_id").toString())) {
						throw new Exception(("第" + (i + 1) + "行票据样式与已经使用的票据样式重复！"));
					}

					// 判断是否是空白票
					String strict = data.get("strict") == null ? null : data.get("strict").toString();
					if(data.get("strict") == null)
					{
						XMLData finData = billPutSaleApplyBean.findDataListByBillLength(data
								.get("untax_billname_id").toString());
						strict = finData.get("strict").toString();
					}
					list_tempInfo_down = billPutSaleApplyBean.findDataListByName(guid, bgMain.area);// 容纳
																									// data信息
					// strict=1 不是空白票 判断是否在领用范围内
					boolean bol = billPutSaleApplyBean.findBillKindByID(data.get("untax_billname_id").toString());

					if ((strict.equals("1") || (!bol))
							&& !billPutSaleApplyBean.judgeAreaInfos(
									"",
									Util.UIValueToDBValue(data.get("untax_billname_id"), ""),
									bgn,
									end,
									list_tempInfo_down,
									Util.UIValueToDBValue(data.get("canusedate"), "")))
					{
						throw new Exception(("第" + (i + 1) + "行票据区间不能发售！"));
					}
				}
				// Rows are refetched just before saving so the service gets the latest stored set
				// along with the table rows and deletions.
				list_tempInfo_down = billPutSaleApplyBean.findDataListByName(guid, bgMain.area);
				billPutSaleApplyBean.saveorUpdateKindData(xmlData, method, fTable.getData(), list_del,
						bgMain.moduleID, list_tempInfo_down);
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				pf.dispose();

				ShowMessage.showMessageBox("billputsale", method);
				dispose();
			} catch (Exception err) {
				pf.dispose();
				setEnabled(true);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				// An exception whose message is exactly "new" closes the progress frame without
				// showing a message box.
				if (!"new".equals(err.getMessage())) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}

			}
		}
		// Violation lookup for the current unit through the BillEndReport service; it only reports
		// a count when there is at least one record.
		if (Thread.currentThread().getName().equalsIgnoreCase("pecc")) {
			try {
		    	BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml");
		        IBS_BillEndReport BillEndReportBean = (IBS_BillEndReport) factoryBean.getBean("UnTax.BillEndReport_Service");
				List listPecc=BillEndReportBean.getPeccancyNot(Util.UIValueToDBValue(en_id.getValue(), ""));
				if(listPecc.size()>0)
					new MessageBox("该单位有" + listPecc.size()+ "条违规记录 ！", 2, 1).show();			
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	/**
	 * 填充修改数据
	 * 
	 * @throws Exception
	 *             抛出异常
	 */
	public void updateData() throws Exception {// 填充表格和面板数据
		try {
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据发售申请单修改");
			if (bgMain.area != null && bgMain.area.equalsIgnoreCase("sheng")) {
				setTitle("省领票据入库");
				FLabel mainTitle1 = (FLabel) panel.getSubControl("billtitle");
				mainTitle1.setText("省领票据入库");
			}
			// Loads the first checked row of the main list, not the current one; with nothing
			// checked retData stays null and the failure is rethrown as an Exception.
			parentTable = bgMain.lTable;
			row = parentTable.getCurrentRowIndex();

			if (row < 0) {
				row = 0;
			}

			List billData = parentTable.getSelectedDataByCheckBox();// 获取到了主表的数据
			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				retData = (XMLData) billData.get(0);
			}
			receiver.setValue(retData.get("receiver"));

			// Missing ids, dates and users become empty strings.
			guid = (retData.get("chr_id") == null) ? "" : retData.get("chr_id").toString();
			create_date = (retData.get("create_date") == null) ? "" : retData.get("create_date").toString();
			create_user = (retData.get("create_user") == null) ? "" : retData.get("create_user").toString();

			FCard card = (FCard) panel.getSubControl("billCard");
			// Filling the card sets the unit, and the handler search condition is then narrowed to
			// that unit.
			card.setData(retData);
			make_shan_ren.setTitle("制单人:" + retData.get("create_user"));
			if (en_id.getValue() != null) {
				receiver
						.setSearchCondition("and chr_id in (select user_id from untax_ienusermanage where ien_id='"
								+ quoteLiteral(en_id.getValue().toString()) + "')");
			}
			// Detail rows are loaded from the service by guid and area, and the same list is kept
			// in list_tempInfo_down.
			fTable.setData(billPutSaleApplyBean.findDataListByName(guid, bgMain.area));// 根据id填充票据样式表
			xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard")).getData();
			xMLData_tempInfo_up.put("guid", guid);
			list_tempInfo_down = billPutSaleApplyBean.findDataListByName(guid, bgMain.area);
		} catch (Exception err) {
			// Rewraps the error with only its toString text, so the original stack trace is not
			// kept.
			throw new Exception(err.toString());
		}
	}

	/**
	 * 输入数量时，终止号码、包装数和金额随之改变
	 * */
	public void store_numEvent() {
		try {

			// Does nothing until the row has a bill type, a start number and a price.
			XMLData retData = fTable.getCurrentRow();
			if (retData == null)
				return;
			if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
				return;
			if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals(""))
				return;
			if (retData.get("price") == null || retData.get("price").toString().equals(""))
				return;
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			String store_num = retData.get("store_num").toString();
			BigInteger big_bgn = new BigInteger(bgn);
			// Example: start 00000101 and quantity 50 give end 150, which is padded to 00000150
			// when bill_length is 8.
			BigInteger big_end = big_bgn.add((new BigInteger(store_num))).subtract(new BigInteger("1"));
			end = big_end.toString();
			int bill_length = 0;
			// A bill length looked up here is stored on the row so later handlers and save can
			// read it.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(billPutSaleApplyBean.findDataListByBillLength(
						retData.get("untax_billname_id").toString()).get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			} else
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			// An end of "0" leaves the end cell as it was.
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < (bill_length - end.length()); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			// packnum is looked up on each call; a zero value makes the division throw, and
			// booknum and money are then left as they were.
			BigInteger packnum = new BigInteger(billPutSaleApplyBean.findDataListByBillLength(
					retData.get("untax_billname_id").toString()).get("packnum").toString());
			// Integer division, so any remainder is dropped. For example, 250 with packnum 100
			// gives booknum 2, and money here is price * 2 / Util.getPriceBook().
			BigInteger booknum = (new BigInteger(store_num)).divide(packnum);
			fTable.getCurrentRow().put("booknum", booknum.toString()); // 包装数
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			double money = (price * booknum.intValue()) / Util.getPriceBook(); // 金额
			fTable.getCurrentRow().put("money", money + "");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 输入包装数时，数量、终止号码随之改变
	 * */
	public void pack_numEvent() {
		try {
			XMLData retData = fTable.getCurrentRow();
			if (retData == null)
				return;
			if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "").equals(""))
				return;

			// Length and package size are read from the bill type record; a missing packnum counts
			// as 0.
			XMLData billTypeSX = billPutSaleApplyBean.findDataListByBillLength(retData.get("untax_billname_id")
					.toString());
			int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);// 长度

			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"), "0"));
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"), "0"));
			double price = Util.ObjToFloat(retData.get("price"), 0.0);

			// A package count of 0 leaves every cell unchanged.
			if (booknum.compareTo(new BigInteger("0")) == 0)
				return;
			// 计算并赋值
			BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0"));
			BigInteger big_end = new BigInteger("0");
			// A missing or zero start number also stops the handler.
			if (Util.ObjToLong(retData.get("bgn_bill_no"), 0) == 0)
				return;
			// Example: packnum 100, booknum 3 and start 00000101 give quantity 300 and end 400,
			// padded to 00000400.
			BigInteger this_num = packnum.multiply(booknum);

			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
			String x_end = big_end.toString();
			for (int i = x_end.length(); i < bill_length; i++) {
				x_end = "0" + x_end;
			}
			double money = (price * booknum.intValue()) / Util.getPriceBook();

			fTable.getCurrentRow().put("end_bill_no", x_end);
			fTable.getCurrentRow().put("store_num", this_num.toString());
			fTable.getCurrentRow().put("money", String.valueOf(money));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 价格编辑时触发事件
	 * */
	public void priceEditingEvent() {
		try {
			XMLData retData = fTable.getCurrentRow();
			if (retData == null)
				return;
			if (retData.get("untax_billprice_id") == null)
				return;
			// 查询XMLData 并赋值
			XMLData finData = billPutSaleApplyBean.findDataListByPrice(retData.get("untax_billprice_id").toString());
			if ((retData.get("bgn_bill_no") != null) && (retData.get("end_bill_no") != null)) {
				String bgn = (retData.get("bgn_bill_no") == null) ? "0" : retData.get("bgn_bill_no").toString();
				String end = (retData.get("end_bill_no") == null) ? "0" : retData.get("end_bill_no").toString();
				String prc = (finData.get("price") == null) ? "0" : finData.get("price").toString();
				// The quantity is end - bgn + 1. For example, 0101 to 0150 gives 50. Numbers that
				// are not whole numbers end the handler in the catch, so price, measure and muls are
				// not set either.
				String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE) + "";
				// 添加包装数和金额更新
				int booknum = Util.ObjToInt(retData.get("booknum"), 0);
				String money = ((Double.parseDouble(prc) * booknum) / Util.getPriceBook()) + "";
				// Quantity and money are written only when both numbers are set and not "0"; money
				// uses the row's existing package count, not the new quantity.
				if (!bgn.equals("0") && !end.equals("0")) {
					fTable.getCurrentRow().put("store_num", count); /* 数量 */
					fTable.getCurrentRow().put("money", money); /* 金额 */
				}
			}
			// Price, measure and muls are copied even when the row has no numbers yet.
			fTable.getCurrentRow().put("price", finData.get("price")); /* 单价 */
			fTable.getCurrentRow().put("measure", finData.get("measure")); /* 单位 */
			fTable.getCurrentRow().put("muls", finData.get("muls")); /* 倍率 */
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// 设置canusedate的值为bgn_bill_no对应的可用日期
	private void setCanUseDate(String bgn_bill_no, String billType) {
		try {
			// Fetches the BillPubManage service on each call; the can-use date it returns for the
			// start number is later given to judgeAreaInfos during save.
			IBS_BillPubManage pubManageBean = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory(
					"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean(
					"UnTax.BillPubManage_Service");
			String canuseDate = pubManageBean.getCanUseDateByBgn(bgn_bill_no, billType);
			fTable.getCurrentRow().put("canusedate", canuseDate);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// 号码编辑时触发事件
	public void numEditingEvent() {
		try {
			XMLData retData = fTable.getCurrentRow();
			if (retData == null)
				return;
			// Returns without changes until the row has a bill type and a start number.
			if (retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
				return;
			if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals(""))
				return;
			String bgn = "0";
			String end = "0";
			if ((retData.get("bgn_bill_no") != null) && (!retData.get("bgn_bill_no").equals(""))) {
				bgn = retData.get("bgn_bill_no").toString();
			}
			// 辅助获得包装数
			BigInteger packnum = new BigInteger(billPutSaleApplyBean.findDataListByBillLength(
					retData.get("untax_billname_id").toString()).get("packnum").toString());
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);// 包装数
			// The quantity comes from booknum * packnum, so the end becomes bgn + quantity - 1.
			// With booknum blank or 0, an end already on the row is kept and the quantity and
			// booknum follow from it; with no end, the quantity is 0 and the end becomes bgn - 1.
			BigInteger count = packnum.multiply(new BigInteger(booknum + ""));// 数量
			// 终止号码由起始号码和数量计算获得

			BigInteger big_bgn = new BigInteger(bgn);

			BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));// 计算得到了
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(BigInteger.ONE);
				// Package count is the quantity divided by packnum, rounded down: 00000101 to
				// 00000350 gives 250, so with packnum 100 the count is 2.
				booknum = count.divide(packnum).intValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}

			end = big_end.toString();

			int bill_length = 0;
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(billPutSaleApplyBean.findDataListByBillLength(
						retData.get("untax_billname_id").toString()).get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			} else
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			// A start typed short is padded too: "101" with bill_length 8 becomes "00000101".
			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				for (int i = 0; i < (bill_length - bgn.length()); i++) {
					x_bgn = "0" + x_bgn;
				}
				fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < (bill_length - end.length()); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
			// The quantity is written even when it comes out as 0.
			fTable.getCurrentRow().put("store_num", count.toString());// 数量
			// 添加包装数和金额更新
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			double money = (price * booknum) / Util.getPriceBook(); // 金额
			fTable.getCurrentRow().put("money", money + "");// 金额
			
			// 根据bgn_bill_no来设置canusedate的值
			setCanUseDate(bgn, retData.get("untax_billname_id").toString());
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 票据种类编辑结束事件
	 * */
	public void billTypeEditingEvent() {
		try {
			// Sets the row's price id from the bill type record's chr_id, so price, measure and
			// muls follow the chosen type; any error, such as a row with no type, is ignored.
			XMLData retData = fTable.getCurrentRow();
			XMLData finData = billPutSaleApplyBean.findDataListByBillLength(retData.get("untax_billname_id")
					.toString());
			fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
			fTable.getCurrentRow().put("strict", finData.get("strict"));
			fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));
			// 辅助添加 单位，倍率，单价
			fTable.getCurrentRow().put("measure", finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));
			fTable.getCurrentRow().put("price", finData.get("price"));
		} catch (Exception err) {
		}
	}

	/**
	 * 判断表格中的重复项目。
	 * 
	 * 存在区间重叠时返回重复行索引，否则返回 -1
	 * */
	public int checkArea() {
		try {
			List list = fTable.getData();
			if (list != null && list.size() > 0) {
				// Compares every ordered pair of distinct rows with the same bill type; checking
				// both orders also finds a row that wholly contains another.
				for (int i = 0; i < list.size(); i++) {
					XMLData datai = (XMLData) list.get(i);
					for (int j = 0; j < list.size(); j++) {
						if (i != j) {
							XMLData dataj = (XMLData) list.get(j);
							String untax_billname_id_i = datai.get("untax_billname_id").toString();
							String untax_billname_id_j = dataj.get("untax_billname_id").toString();
							BigInteger bgn_bill_no_i = new BigInteger(datai.get("bgn_bill_no").toString());
							BigInteger bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());
							BigInteger end_bill_no_i = new BigInteger(datai.get("end_bill_no").toString());
							BigInteger end_bill_no_j = new BigInteger(dataj.get("end_bill_no").toString());

							if (untax_billname_id_i.equals(untax_billname_id_j)) {
								// 区间判断
								if (((bgn_bill_no_j.compareTo(bgn_bill_no_i)) == 1 || (bgn_bill_no_j
										.compareTo(bgn_bill_no_i)) == 0)
										&& ((bgn_bill_no_j.compareTo(end_bill_no_i)) == -1 || (bgn_bill_no_j
												.compareTo(end_bill_no_i)) == 0)) {
									areaRow = i;
									return j;
								} else if (((end_bill_no_j.compareTo(bgn_bill_no_i)) == 1 || (end_bill_no_j
										.compareTo(bgn_bill_no_i)) == 0)
										&& ((end_bill_no_j.compareTo(end_bill_no_i)) == -1 || (end_bill_no_j
												.compareTo(end_bill_no_i)) == 0)) {
									areaRow = i;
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
	 * 判断是否存在多张相同的票据发售信息
	 * 
	 * @parameter bgn 起始号码 end 终止号码 list 票据列表 <p>
	 *            存在多张相同票据信息 返回 重复行索引 <p>
	 *            不存在多张相同票据信息 返回 -1 <p>
	 * */
	public int checkCongFu(String bgn, String end, List list) {
		// Unlike checkArea, this ignores bill type and returns the first row for which bgn or end
		// lies inside that row's inclusive range; for example, 120–130 matches a row 101–150.
		for (int i = 0; i < list.size(); i++) {
			XMLData dataj = (XMLData) list.get(i);
			BigInteger bgn_bill_no_j = new BigInteger(bgn);
			BigInteger bgn_bill_no_i = new BigInteger(dataj.get("bgn_bill_no").toString());
			BigInteger end_bill_no_j = new BigInteger(end);
			BigInteger end_bill_no_i = new BigInteger(dataj.get("end_bill_no").toString());

			// 区间判断
			if (((bgn_bill_no_j.compareTo(bgn_bill_no_i)) == 1 || (bgn_bill_no_j.compareTo(bgn_bill_no_i)) == 0)
					&& ((bgn_bill_no_j.compareTo(end_bill_no_i)) == -1 || (bgn_bill_no_j.compareTo(end_bill_no_i)) == 0)) {
				return i;
			} else if (((end_bill_no_j.compareTo(bgn_bill_no_i)) == 1 || (end_bill_no_j.compareTo(bgn_bill_no_i)) == 0)
					&& ((end_bill_no_j.compareTo(end_bill_no_i)) == -1 || (end_bill_no_j.compareTo(end_bill_no_i)) == 0)) {
				return i;
			}
		}
		return -1;
	}

	// 将值转为SQL字符串字面量内容（单引号加倍）
	private static String quoteLiteral(String value) {
		// Doubles each single quote, so a'b becomes a''b; null becomes an empty string.
		return value == null ? "" : value.replaceAll("'", "''");
	}

	// 按所选单位限制票据种类的可选范围
	public void changeBilltype(){
		// Called from the constructor and on unit change when sFlag is "1"; each call puts a new
		// tree input on the bill type column.
		try{

			FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			String sIen_id ="";
			if (en_id.getValue() != null){
				sIen_id = en_id.getValue().toString();
			}
			// Keeps only bill types linked through untax_unititem_billform to unit items of the
			// chosen unit, on top of bgMain.selecttreesql.
			String sWhere = " and chr_id in (select b.billtype_id from untax_unit_item a,untax_unititem_billform b " +
					" where a.chr_id=b.main_id and a.ien_id='" +quoteLiteral(sIen_id) + "')";
			treeAssisModlID.setSearchCondition(bgMain.selecttreesql+sWhere);
			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn1.addControl(treeAssisModlID);
			
		}catch(Exception err){
			err.printStackTrace();
		}
	}
}
