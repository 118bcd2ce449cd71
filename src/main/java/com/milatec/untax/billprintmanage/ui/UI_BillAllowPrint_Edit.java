/*
 * A modal dialog for creating or editing a bill print-permit record (票据准印单) made of a header and a
 * grid of detail rows; each row holds a bill type, start and end bill numbers, a book count
 * (print_num) and a copy count (fenshu). The constructor builds the layout from a UI
 * configuration, registers a RefAdapter on each button, and hooks cell-editor listeners so that
 * finishing an edit recomputes the row through billtype_idEvent, numEditingEvent or
 * store_numEvent. The service bean in beanBillAllowPrint is loaded by initBO and used by those
 * handlers and by saveDb. saveDb validates each row, checks ranges against each other and against
 * the database, then calls Add or Mod and refreshes the parent list.
 */
package com.milatec.untax.billprintmanage.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FFlowLayoutPanel;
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
import com.milatec.untax.billprintmanage.ibs.IBS_BillAllowPrint;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * <p>
 * Description: 票据准印单编辑界面
 * </p>
 */

public class UI_BillAllowPrint_Edit extends InputFrame {
	private FPanel panel;
	/**
	 * DoMethod picks the save path in saveDb: "Add" inserts, "Mod1" updates directly, and any
	 * other value updates only after per-row range checks.
	 */
	private String DoMethod, ModuleID, chr_id;
	private FTextField ftxt_BILLSERIAL_NO, ftxt_chr_id, ftxt_applyunit, ftxt_checkunit;

	private FTextArea ftxtarea_remark;

	private FTextField ftxt_ORDER_NUM;

	private FLabel ftxt_CREATE_USER;

	private FLabel ftxt_CREATE_DATE;

	/**
	 * Static, so it is shared by every instance of the dialog; it holds the view configuration
	 * that the constructor reads for the detail grid.
	 */
	private static String V_BillAllowPrint;

	/**
	 * The constructor also assigns this grid to the inherited fTable, so lsttbl_Detail and fTable
	 * name the same table and the handlers use either name.
	 */
	public FListPanel lsttbl_Detail;
	private FPanel panelOutTable;
	/**
	 * Supplies Type, the module id, the checked rows of its list (lTable) and the bill-type tree
	 * condition. Type "2" or "3" switches the titles to the fiscal bill-use plan wording.
	 */
	private UI_BillAllowPrint_Main parentMain = null;
	/**
	 * chr_id of the record being edited. It stays empty in Add mode and is passed to
	 * verdictAreaIsUsed together with each row's number range.
	 */
	private String guid = "";
	/**
	 * Created by initBO in the constructor; several methods call initBO again whenever this field
	 * is null.
	 */
	private IBS_BillAllowPrint beanBillAllowPrint;

	/**
	 * 构造函数
	 * 
	 * @param bMain
	 *            父窗口
	 * @param billType
	 *            界面配置标识
	 * @param sDoMethod
	 *            操作类型 Add:增加; 其他:修改
	 */
	public UI_BillAllowPrint_Edit(UI_BillAllowPrint_Main bMain, String billType, String sDoMethod) {
		// The third argument true opens the dialog as modal over Global.mainFrame.
		super(Global.mainFrame, "票据准印单", true);

		parentMain = bMain;
		this.DoMethod = sDoMethod;
		this.ModuleID = bMain.getModuleID();
		if (parentMain.Type.equals("2") || parentMain.Type.equals("3"))
			this.setTitle("财政用票计划");

		// The bean must exist before the controls are built, because InitData runs later in this
		// constructor when modifying.
		initBO();

		try {
			// billType chooses the UI configuration from which panel_main and all named
			// sub-controls are created.
			UIControlFactory factory = new UIControlFactory(billType);

			panel = (FPanel) factory.createControlById("panel_main");

			this.getContentPane().add(panel);
			// 订阅button事件
			List list = UITools.getControlByType(this, "button");
			// Every button found in the dialog gets a RefAdapter bound to this dialog; click then
			// tells buttons apart by their id.
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			// Centers an 800x500 window on the screen. For example, a 1920x1080 screen gives the
			// location (560, 290).
			Dimension d = new Dimension(800, 500);
			setSize(d);
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit.getDefaultToolkit()
					.getScreenSize().height - d.height) / 2);

			// Each of these three steps is caught on its own and only printed, so a failure in one
			// does not stop the rest of the constructor.
			try {
				panelOutTable = (FPanel) panel.getSubControl("panel_detail");
			} catch (RuntimeException e) {
				panelOutTable = null;
				System.out.println("1:" + e.toString());
			}

			try {
				// 初始化View文件
				V_BillAllowPrint = ConfigUtil.getStrViewObject("BillAllowPrint", "edit_detail");
				lsttbl_Detail = new FListPanel();
				lsttbl_Detail.create(V_BillAllowPrint);
			} catch (RuntimeException e) {
				lsttbl_Detail = null;
				System.out.println("2:" + e.toString());
			}
			// From here on fTable and lsttbl_Detail refer to the same grid.
			this.fTable = lsttbl_Detail;
			try {
				panelOutTable.add(lsttbl_Detail);
			} catch (RuntimeException e) {
				System.out.println("3:" + e.toString());
			}
			ftxt_chr_id = (FTextField) panel.getSubControl("chr_id");
			ftxt_BILLSERIAL_NO = (FTextField) panel.getSubControl("billserial_no");
			// A fresh serial number is produced each time the dialog opens, before InitData loads
			// an existing record.
			ftxt_BILLSERIAL_NO.setValue(ServiceFactory.getBillTypeServices().getBillNo("401213", null)); // 产生票据流水号
			ftxt_applyunit = (FTextField) panel.getSubControl("applyunit");
			ftxt_checkunit = (FTextField) panel.getSubControl("checkunit");
			ftxtarea_remark = (FTextArea) panel.getSubControl("remark");
			ftxt_ORDER_NUM = (FTextField) panel.getSubControl("order_num");
			// order_num is built from the configuration but kept hidden.
			ftxt_ORDER_NUM.setVisible(false);
			ftxt_CREATE_USER = (FLabel) panel.getSubControl("maker_name");
			ftxt_CREATE_USER.setTitle("制单人:" + Global.user_code + " " + Global.getUserName());
			ftxt_CREATE_USER.setForeground(Color.blue);
			ftxt_CREATE_DATE = (FLabel) panel.getSubControl("latest_op_date");
			ftxt_CREATE_DATE.setTitle("制单日期:" + DateTimeUtils.getNowStrTime());
			ftxt_CREATE_DATE.setForeground(Color.blue);

			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");

			if (parentMain.Type.equals("2"))
				mainTitle.setText("财政用票计划申请");

			// For Type 2 or 3 the select_plan button, when the configuration contains it, is
			// disabled.
			if (parentMain.Type.equals("2") || parentMain.Type.equals("3")) {
				FFlowLayoutPanel flpanel = (FFlowLayoutPanel) panel.getSubControl("panel_button");
				if (flpanel.getSubControl("select_plan") != null)
					((JComponent) flpanel.getSubControl("select_plan")).setEnabled(false);
			}

			// Add mode starts with one blank detail row; every other mode loads the record checked
			// in the parent list.
			if (DoMethod.equals("Add"))
				lsttbl_Detail.addBlankRow();
			else
				this.InitData();

			// Only editingStopped triggers a recompute; a cancelled edit leaves the row unchanged.
			fTable.getColumnById("billtype_id").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					billtype_idEvent();
				}
			});

			// The start and end number columns share numEditingEvent, so editing either one
			// re-pads and recomputes the range.
			lsttbl_Detail.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					numEditingEvent();
				}
			});

			lsttbl_Detail.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					numEditingEvent();
				}
			});

			fTable.getColumnById("print_num").getCellEditor().addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					store_numEvent();
				}
			});

			// The bill type column gets a tree picker over UNTAX_BILLTYPE, filtered by the
			// parent's selecttreesql condition.
			FBaseTableColumn myColumn11 = fTable.getColumnById("billtype_id");
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(parentMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn11.addControl(treeAssisModlID);

			this.setVisible(true);

		} catch (Exception err) {
			// Any construction error is printed and shown in a message box.
			System.out.println("票据印制计划申请:" + err.toString());
			(new MessageBox(err.getMessage(), 1, 1)).show();
		}
	}

	/**
	 * Sets the current row's print_num to end − start + 1. For example, start 0001001 and end
	 * 0001100 give 100. If the conversion throws, the value stays 0. The row is then deleted and
	 * re-added at the same index so that the grid shows the new value.
	 */
	public void refreshSum() {
		XMLData xmlRow = lsttbl_Detail.getCurrentRow();

		// 合计
		long iCurMonValue = 0;
		try {
			iCurMonValue = Util.ObjToLong(xmlRow.get("end_bill_no"), 0);
			iCurMonValue = iCurMonValue - Util.ObjToLong(xmlRow.get("bgn_bill_no"), 0) + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		xmlRow.put("print_num", String.valueOf(iCurMonValue));
		int thisrow = lsttbl_Detail.getCurrentRowIndex();
		lsttbl_Detail.deleteRow(thisrow);
		lsttbl_Detail.addRow(xmlRow, thisrow);
	}

	/**
	 * 按选中的主单从数据库读取明细数据，填写到明细表格中
	 */
	public void InitData() {
		try {
			// Sets the title to the modify wording; the fiscal-plan wording replaces it for Type 2
			// or 3.
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据准印单修改");
			if (parentMain.Type.equals("2") || parentMain.Type.equals("3"))
				mainTitle.setText("财政用票计划修改");

			// The first checked row of the parent list is the record to edit.
			List BillAllowPrintMainData = parentMain.lTable.getSelectedDataByCheckBox();

			XMLData retData = null;
			if (BillAllowPrintMainData != null && BillAllowPrintMainData.size() > 0) {
				retData = (XMLData) BillAllowPrintMainData.get(0);
			}
			// Stored so that saveDb can pass this record's id to verdictAreaIsUsed.
			guid = (retData.get("chr_id") == null ? "" : retData.get("chr_id").toString());

			// The card control fills the header fields from the selected main record.
			FCard card = (FCard) panel.getSubControl("billCard");
			card.setData(retData);

			// 设置UIDetail
			XMLData xmlCondition = new XMLData();

			xmlCondition.put("Condition", retData.get("chr_id").toString());
			// Detail rows are fetched by the main record's chr_id and passed to Util.setBillLength
			// before they are shown.
			List lstData = beanBillAllowPrint.getBillAllowPrintDetail(xmlCondition);

			Util.setBillLength(lstData);
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
			// This local bean shadows the field; it comes from the same configuration file and
			// bean name.
			IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) beanfactory.getBean("UnTax.BillAllowPrint_Service");

			// fenshu = print_num × the bill type's pack number. For example, 5 books with a pack
			// of 50 give 250. Rows missing either value get no fenshu.
			for (int i = 0; i < lstData.size(); i++) {
				XMLData tempData = (XMLData) lstData.get(i);
				if (tempData.get("billtype_id") == null || tempData.get("print_num") == null)
					continue;

				String packNum = beanBillAllowPrint.getPackNumByBillType(tempData.get("billtype_id").toString());
				BigInteger num = new BigInteger(tempData.get("print_num") == null ? "0" : tempData.get("print_num").toString());
				((XMLData) lstData.get(i)).put("fenshu", num.multiply(new BigInteger(packNum)));
			}
			lsttbl_Detail.setData(lstData);

		} catch (Exception err) {
			System.out.println("updataData - err: " + err.toString());
			// Any failure is rethrown with a fixed message; the constructor's catch shows it in a
			// message box.
			throw new RuntimeException("读取票据准印单数据失败！");
		}
	}

	/**
	 * Button的事件绑定
	 */
	public void click(java.awt.event.ActionEvent e) {
		String id = "";
		try {
			// The button id is read reflectively through getId on the event source. If that fails,
			// the error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Ids are compared ignoring case.
		if (id.equalsIgnoreCase("btn_Ok")) {
			this.saveDb();
		} else if (id.equalsIgnoreCase("btn_Cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				(new MessageBox(err.getMessage(), 1, 1)).show();
			}
		} else if (id.equalsIgnoreCase("btn_Add")) {
			try {
				lsttbl_Detail.addBlankRow();
			} catch (Exception err) {
				System.out.println("btn_Add : " + err.toString());
			}
		} else if (id.equalsIgnoreCase("btn_Del")) {
			// Only rows ticked in the grid's checkboxes are deleted; with none ticked the user is
			// prompted.
			if (lsttbl_Detail.getSelectedDataByCheckBox() != null && lsttbl_Detail.getSelectedDataByCheckBox().size() > 0)
				lsttbl_Detail.deleteSelectedRows();
			else
				(new MessageBox("请选择要删除的记录！", 2, 1)).show();

		} else if (id.equalsIgnoreCase("select_plan")) {
			try {
				// Builds a query over finished (isend='1'), non-deleted plan detail rows in the
				// current region. It sums the twelve month columns as num and skips bill kinds
				// whose code starts with 003. BillPlanCollect_Edit receives the query with this
				// dialog as its owner.
				String sqlWhere = "select b.chr_id chr_id,b.billtype_id as  billtype,\n"
						+ "  a.en_id unit,\n"
						+ "       a.create_date createdate,\n"
						+ "       (b.month1 + b.month2 + b.month3 + b.month4 + b.month5 + b.month6 +\n"
						+ "           b.month7 + b.month8 + b.month9 + b.month10 + b.month11 +\n"
						+ "           b.month12) num\n"
						+ "  from untax_billprintplan a, untax_billprintplan_detail b,untax_billname c ,ele_billkind k  "
						+ "  where  a.is_deleted=0 and b.is_deleted=0 and a.chr_id=b.main_id and a.rg_code = '"
						+

						Global.getCurrRegion()
						+ "' and isend='1'"
						+ " and c.chr_id=b.billtype_id"
						+ " and k.chr_id=c.billkind"
						+ " and k.chr_code not like '003%' ";
				new BillPlanCollect_Edit(UI_BillAllowPrint_Edit.this, "选取计划", sqlWhere);
			} catch (Exception err) {
				(new MessageBox(err.getMessage(), 1, 1)).show();
			}
		}
	}

	/**
	 * 数据保存到数据库,提交保存时执行 <br>
	 * 1 校验界面明细数据 <br>
	 * 2 按操作类型增加或修改 <br>
	 * 3 错误处理和刷新 List 显示界面 <br>
	 */

	public void saveDb() {
		XMLData BillAllowPrintMainData = new XMLData();
		try {
			// An empty grid is rejected before any service call.
			if (lsttbl_Detail.getRowCount() == 0) {
				new MessageBox("必须填写明细！", 2, 1).show();
				return;
			}

			XMLData xmlTmp = null;
			// Checks each row in order; the first failing row stops the save and is reported with
			// a 1-based row number.
			for (int i = 0; i < lsttbl_Detail.getData().size(); i++) {
				xmlTmp = (XMLData) lsttbl_Detail.getData().get(i);
				if (xmlTmp.get("billtype_id") == null || xmlTmp.get("billtype_id").equals("")) {
					new MessageBox("第" + String.valueOf(i + 1) + "行没有选择票据样式，必须选择票据样式！", 2, 1)
							.show();
					return;
				}

				int bill_length;

				// The allowed number length for the row's bill type is looked up from the service.
				bill_length = Integer.parseInt((beanBillAllowPrint.findDataListByBillLength(xmlTmp.get("billtype_id").toString())
						.get("bill_length")).toString());

				String bgn = (xmlTmp.get("bgn_bill_no") == null) ? "0" : xmlTmp.get("bgn_bill_no").toString();
				String end = (xmlTmp.get("end_bill_no") == null) ? "0" : xmlTmp.get("end_bill_no").toString();

				// Blank numbers count as 0. End is compared with start numerically, so start 100
				// and end 99 are rejected.
				BigInteger bbng = new BigInteger(Util.UIValueToDBValue(xmlTmp.get("bgn_bill_no"), "0"));
				BigInteger bend = new BigInteger(Util.UIValueToDBValue(xmlTmp.get("end_bill_no"), "0"));
				if (bend.compareTo(bbng) == -1)
					throw new Exception("第" + (i + 1) + "行起始号码应该小于终止号码!");

				// The length is checked on the raw string, leading zeros included. For example,
				// "00012345" (8 characters) fails when bill_length is 7.
				if (bgn.length() > bill_length)
					throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为" + bill_length + "位");

				if (end.length() > bill_length)
					throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为" + bill_length + "位");

				// The book count must be present, non-blank and not "0"; printery_id below follows
				// the same rule.
				if (xmlTmp.get("print_num") == null || xmlTmp.get("print_num").toString().trim().equals("")
						|| xmlTmp.get("print_num").toString().trim().equals("0")) {
					new MessageBox("第" + String.valueOf(i + 1) + "行没有输入本数！", 2, 1).show();
					return;
				}

				if (xmlTmp.get("printery_id") == null || xmlTmp.get("printery_id").toString().trim().equals("")
						|| xmlTmp.get("printery_id").toString().trim().equals("0")) {
					new MessageBox("第" + String.valueOf(i + 1) + "行没有输入印刷厂！", 2, 1).show();
					return;
				}
			}

			// Header fields sent to the service; type carries the parent's Type.
			BillAllowPrintMainData.put("DoMethod", DoMethod);
			BillAllowPrintMainData.put("ModuleID", ModuleID);

			BillAllowPrintMainData.put("chr_id", Util.UIValueToDBValue(ftxt_chr_id.getValue(), ""));
			BillAllowPrintMainData.put("billserial_no", Util.UIValueToDBValue(ftxt_BILLSERIAL_NO.getValue(), ""));
			BillAllowPrintMainData.put("applyunit", Util.UIValueToDBValue(ftxt_applyunit.getValue(), ""));
			BillAllowPrintMainData.put("checkunit", Util.UIValueToDBValue(ftxt_checkunit.getValue(), ""));
			BillAllowPrintMainData.put("is_deleted", "0");
			BillAllowPrintMainData.put("remark", Util.UIValueToDBValue(ftxtarea_remark.getValue(), ""));
			BillAllowPrintMainData.put("type", parentMain.Type);

			if (beanBillAllowPrint == null) {
				this.initBO();
			}
			List dataList = fTable.getData();

			// Compares every pair of rows with the same bill type. If row 1 is 100–199, a row 2 of
			// 150–250 matches because its start lies inside; 50–120 matches because its end ≥ 100
			// and its start ≤ 199; 200–300 matches neither.
			for (int i = 0; i < dataList.size(); i++) {
				XMLData data1 = (XMLData) dataList.get(i);
				String billtype_id = (String) data1.get("billtype_id");
				long bgn_bill_no = Util.ObjToLong(Util.UIValueToDBValue(data1.get("bgn_bill_no"), "0"), 0);
				long end_bill_no = Util.ObjToLong(Util.UIValueToDBValue(data1.get("end_bill_no"), "0"), 0);

				for (int j = i + 1; j < dataList.size(); j++) {
					XMLData data2 = (XMLData) dataList.get(j);
					String billtype_id2 = (String) data2.get("billtype_id");
					long bgn_bill_no2 = Util.ObjToLong(Util.UIValueToDBValue(data2.get("bgn_bill_no"), "0"), 0);
					long end_bill_no2 = Util.ObjToLong(Util.UIValueToDBValue(data2.get("end_bill_no"), "0"), 0);

					if (billtype_id.equals(billtype_id2)
							&& ((bgn_bill_no2 >= bgn_bill_no && bgn_bill_no2 <= end_bill_no) || (end_bill_no2 >= bgn_bill_no && bgn_bill_no2 <= end_bill_no))) {
						new MessageBox("第 " + (i + 1) + " 行和第 " + (j + 1) + " 行的票据号码重复！", 2,
								1).show();
						return;
					}
				}
			}

			// The derived copy count is removed from every row before the rows go to the service.
			for (int i = 0; i < dataList.size(); i++) {
				((XMLData) dataList.get(i)).remove("fenshu");
			}

			XMLData tmpData = new XMLData();
			tmpData.put("type", parentMain.Type);

			// The second argument is false in Add mode and true otherwise. A positive result is
			// shown to the user as the row number whose range already exists.
			int errorDataIndex = 1;
			if (DoMethod.equalsIgnoreCase("Add")) {
				errorDataIndex = beanBillAllowPrint.checkNumIsUsedList(dataList, false, tmpData);
			} else {
				errorDataIndex = beanBillAllowPrint.checkNumIsUsedList(dataList, true, tmpData);

			}
			if (errorDataIndex > 0) {
				new MessageBox("第 " + errorDataIndex + " 行的票据号码已存在！", 2, 1).show();
				return;
			}

			// Raises an error for a row only when the parent's current record exists,
			// judgeBillIsEnd reports it for UNTAX_BILLALLOWPRINT, and verdictAreaIsUsed finds the
			// row's range with guid. The exception is caught at the end and shown.
			for (int i = 0; i < dataList.size(); i++) {
				xmlTmp = (XMLData) dataList.get(i);
				if ((parentMain.lTable.getCurrentRow() != null)
						&& ((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory(
								"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean(
								"UnTax.BillPubManage_Service")).judgeBillIsEnd("UNTAX_BILLALLOWPRINT", Util.UIValueToDBValue(
								parentMain.lTable.getCurrentRow().get("chr_id"), ""))
						&& beanBillAllowPrint.verdictAreaIsUsed(xmlTmp.get("bgn_bill_no") == null ? "" : xmlTmp.get("bgn_bill_no")
								.toString(), xmlTmp.get("end_bill_no") == null ? "" : xmlTmp.get("end_bill_no").toString(), guid,
								xmlTmp.get("billtype_id").toString())) {
					throw new Exception("第" + (i + 1) + "行数据库已经存在相应票据区间！");
				}
			}

			// tempList and tempList1 end up holding the same row objects, changed in place. Each
			// row's chr_id is removed and then set to its chr_id1, so both Add/Mod and the flag
			// update receive that value.
			List tempList = lsttbl_Detail.getData();
			List tempList1 = new ArrayList();
			for (int i = 0; i < tempList.size(); i++) {
				((XMLData) tempList.get(i)).remove("fenshu");
				((XMLData) tempList.get(i)).remove("chr_id");

				XMLData temp = (XMLData) tempList.get(i);

				// 将chr_id1作为chr_id，用于更新上一级计划的使用标志
				temp.put("chr_id", temp.get("chr_id1"));
				tempList1.add(temp);

			}

			// Add and Mod1 save directly. Other modes first require a start number on each row
			// (unless Type is "2") and a free range per row, and any exception inside that loop
			// aborts the whole save.
			if (DoMethod.equalsIgnoreCase("Add")) {
				beanBillAllowPrint.Add(BillAllowPrintMainData, tempList);
			} else if (DoMethod.equalsIgnoreCase("Mod1")) {
				beanBillAllowPrint.Mod(BillAllowPrintMainData, tempList);
			} else {
				List billData = fTable.getData();
				XMLData ptData;
				for (int i = 0; i < billData.size(); i++) {
					try {
						ptData = (XMLData) billData.get(i);

						if ((!parentMain.Type.equals("2"))
								&& ((null == ptData.get("bgn_bill_no")) || ptData.get("bgn_bill_no").equals("0") || ptData.get(
										"bgn_bill_no").equals(""))) {
							(new MessageBox("第" + (i + 1) + "行请输入起始号码！", 2, 1)).show();
							return;
						}

						// A row added while editing has no main_id yet; it belongs to this record.
						if (beanBillAllowPrint.verdictAreaIsUsed(Util.UIValueToDBValue(ptData.get("bgn_bill_no"), ""), Util.UIValueToDBValue(
								ptData.get("end_bill_no"), ""), Util.UIValueToDBValue(ptData.get("main_id"), guid), ptData.get("billtype_id").toString())) {
							(new MessageBox("第" + (i + 1) + "行数据库已经存在相应票据区间！", 2, 1)).show();
							return;
						}

					} catch (Exception e1) {
						e1.printStackTrace();
						(new MessageBox("第" + (i + 1) + "行数据有误，修改未保存！", 1, 1)).show();
						return;
					}
				}
				beanBillAllowPrint.Mod(BillAllowPrintMainData, tempList);
			}
			// The upper-level plan rows are flagged as used after Add or Mod runs.
			beanBillAllowPrint.updatePrintPlanListIsUsedFlag(tempList1, "1");
			// 调用父窗口的刷新方法
			parentMain.refreshDb();

			if (DoMethod.equalsIgnoreCase("Add"))
				(new MessageBox("本次票据准印单增加成功！", 2, 1)).show();
			else
				(new MessageBox("本次票据准印单修改成功！", 2, 1)).show();
			this.dispose();
		} catch (Exception err) {
			(new MessageBox(err.getMessage(), 1, 1)).show();
		}
	}

	/**
	 * 选择票据样式事件：计算份数并带出印刷厂
	 */
	public void billtype_idEvent() {
		// Runs after a bill type cell edit. It recomputes fenshu (print_num 10 with a pack of 100
		// gives 1000) and fills printery_id from the service.
		XMLData currData = lsttbl_Detail.getCurrentRow();
		if (currData != null) {
			// bill_length is cleared so that the number handlers look up the length for the new
			// type instead of reusing the cached one.
			currData.remove("bill_length"); // the length of the new bill type is looked up again
			Object billTypeId = currData.get("billtype_id");
			Object print_no = currData.get("print_num");
			if (billTypeId != null && print_no != null && print_no.toString().trim().length() > 0) {
				BigInteger num = new BigInteger(print_no.toString());
				currData.put("fenshu", num.multiply(new BigInteger(getPackNumByBillType(billTypeId.toString()))));
			}

			if (beanBillAllowPrint == null) {
				this.initBO();
			}

			if (billTypeId != null) {
				// printery_id is replaced whenever a bill type is present, overwriting any earlier
				// value.
				currData.put("printery_id", beanBillAllowPrint.queryPrinterByBIllType(billTypeId.toString().trim()));
			}
		}
	}

	/**
	 * 改变起止票号事件
	 */
	public void numEditingEvent() {
		try {
			// Does nothing until a bill type is chosen, because the number length depends on it.
			XMLData retData = lsttbl_Detail.getCurrentRow();
			if (retData.get("billtype_id") == null || retData.get("billtype_id").toString().equals("")) {
				return;
			}
			// A blank number becomes "0", which the steps below treat as not entered.
			String bgn = (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals("")) ? "0" : retData
					.get("bgn_bill_no").toString();
			String end = (retData.get("end_bill_no") == null || retData.get("end_bill_no").toString().equals("")) ? "0" : retData
					.get("end_bill_no").toString();

			Object storeNum = retData.get("fenshu");

			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = new BigInteger(end);
			// count is end − start + 1; a negative count is sent to store_numEvent.
			BigInteger count = big_end.subtract(big_bgn).add(new BigInteger("1"));

			// Local bean from the same configuration, independent of the field.
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
			IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) factory.getBean("UnTax.BillAllowPrint_Service");
			int bill_length = 0;
			// The length is cached in the row as bill_length, so later edits skip the service
			// lookup until billtype_idEvent clears it.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt((beanBillAllowPrint.findDataListByBillLength(retData.get("billtype_id")
						.toString())).get("bill_length").toString());
				lsttbl_Detail.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt((retData.get("bill_length")).toString());
			}

			// Left-pads with zeros up to bill_length. For example, "123" with length 7 becomes
			// "0000123"; a longer value is left as it is because the loop runs zero times.
			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				for (int i = 0; i < bill_length - bgn.length(); i++) {
					x_bgn = "0" + x_bgn;
				}
				lsttbl_Detail.getCurrentRow().put("bgn_bill_no", x_bgn);
			}

			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				lsttbl_Detail.getCurrentRow().put("end_bill_no", x_end);

			}
			// 起始或结束号码未输入，或者区间为负时，按本数重新计算结束号码
			if ((bgn.equals("0") || end.equals("0")) || count.longValue() < 0) {
				store_numEvent();
				return;
			}

			// Without a copy count the typed end number is kept.
			if (storeNum == null || storeNum.toString().trim().length() <= 0)
				return;

			// The end is recomputed from the start as start + fenshu − 1, replacing the typed end.
			// For example, start 101 and fenshu 500 give 600, written as "0000600" for length 7.
			BigInteger big_endNew = big_bgn.add(new BigInteger(storeNum.toString().trim())).subtract(new BigInteger("1"));

			int bill_length2 = 0;
			if (retData.get("bill_length") == null) {
				bill_length2 = Integer.parseInt((beanBillAllowPrint.findDataListByBillLength(retData.get("billtype_id")
						.toString().trim())).get("bill_length").toString());
				this.fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length2));
			} else {
				bill_length2 = Integer.parseInt((retData.get("bill_length")).toString());
			}

			// A zero result is not written back, so the padded end from above remains.
			if (big_endNew.signum() != 0) {
				String x_end = big_endNew.toString();
				for (int i = 0; i < bill_length2 - big_endNew.toString().trim().length(); i++) {
					x_end = "0" + x_end;
				}
				lsttbl_Detail.getCurrentRow().put("end_bill_no", x_end);
			}

		} catch (Exception err) {
		}
	}

	/**
	 * 改变印制份数改变本数事件
	 */
	public void store_numEvent() {
		try {
			// fTable is the same grid as lsttbl_Detail, so this reads the row being edited.
			XMLData retData = this.fTable.getCurrentRow();
			Object billTypeObject = retData.get("billtype_id");
			if (billTypeObject == null || billTypeObject.toString().equals("")) {
				return;
			}
			String billTypeId = billTypeObject.toString().trim();

			Object printNumObj = retData.get("print_num");

			// Clearing the book count resets fenshu to "0" and leaves the numbers alone.
			if (printNumObj == null || printNumObj.toString().equals("")) {
				this.fTable.getCurrentRow().put("fenshu", "0");
				return;
			}

			String store_num = retData.get("print_num").toString();

			BigInteger storeNum = new BigInteger(store_num);
			String packNum = this.getPackNumByBillType(billTypeId);

			// fenshu = print_num × the pack number; for example, 4 books with a pack of 250 give
			// 1000.
			this.fTable.getCurrentRow().put("fenshu", storeNum.multiply(new BigInteger(packNum)));

			// 代表起始号码还未输入，现在不处理。
			if ((retData.get("bgn_bill_no") == null) || retData.get("bgn_bill_no").toString().equals("")) {
				return;
			}

			BigInteger big_bgn = new BigInteger(retData.get("bgn_bill_no").toString());
			String end = "";
			BigInteger big_end;
			// end = start + fenshu − 1. For example, start 1 with fenshu 1000 gives 1000, padded
			// to "00001000" for length 8.
			big_end = big_bgn.add(new BigInteger(retData.get("fenshu").toString().trim())).subtract(new BigInteger("1"));
			end = big_end.toString();

			if (beanBillAllowPrint == null) {
				this.initBO();
			}

			int bill_length = 0;
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt((beanBillAllowPrint.findDataListByBillLength(billTypeId)).get("bill_length")
						.toString());
				this.fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt((retData.get("bill_length")).toString());
			}

			// An end of 0 is not written back.
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				this.fTable.getCurrentRow().put("end_bill_no", x_end);
			}

			// 获取金额

			String prc = Util.UIValueToDBValue(retData.get("price"), "0");
			// money = price × book count (not fenshu), computed as a double, so price 2.5 with 4
			// books stores "10.0"; a missing price counts as 0.
			String money = Double.parseDouble(prc) * Integer.parseInt(store_num) + "";
			this.fTable.getCurrentRow().put("money", money);
		} catch (Exception err) {
			// Errors here are only printed, so the row keeps whatever fields were already updated.
			System.out.println("store_numEvent : " + err.toString());
		}
	}

	/**
	 * 根据票据样式id取得包装数
	 */
	public String getPackNumByBillType(String billType) {
		// Creates the bean on first use; callers parse the returned string as a BigInteger
		// multiplier.
		if (beanBillAllowPrint == null) {
			this.initBO();
		}

		return beanBillAllowPrint.getPackNumByBillType(billType);
	}

	/**
	 * Loads the bill print-permit service from its Spring configuration file by bean name and
	 * stores it in beanBillAllowPrint for all methods.
	 */
	private void initBO() {
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
		beanBillAllowPrint = (IBS_BillAllowPrint) factory.getBean("UnTax.BillAllowPrint_Service");
	}
}
