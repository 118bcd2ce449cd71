/*
 * A modal dialog that creates or edits a receive certificate. It builds its panels from an XML
 * layout and configured view ids, then fills them either from the selected tree node (new) or from
 * the first checked table row (edit), and it hosts an editable grid of bill-type and item rows.
 * Button clicks reach click, which reads each source's id by reflection. Saving runs on a thread
 * named "untax_unititemsave", whose run calls doSaveAll; that method merges the book number into
 * the basic info, validates it, then in edit mode calls doModify before it saves the basic form
 * and the grid rows. tempdata, captured in initize, supplies the chr_id for edit saves.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

// 领购证的新增与修改对话框。

public class UI_BillReciveCetificate_Modify extends JDialog implements Runnable {

	/**
	 * Mode flag fixed at construction. When true, data comes from the tree node, the book number
	 * is looked up by enterprise id, and doModify is skipped on save.
	 */
	private boolean isNew = false;
	private FTree tree;
	private FTable table;
	// 修改或新增详细信息的主panel
	private FPanel panel = null;
	private FInputPanel itemselectPanel = null;
	private FInputPanel bascinfoinputPanel = new FInputPanel();
	private FListPanel billformlistPanel = new FListPanel();

	/**
	 * All lookups and saves go through this operation object.
	 */
	private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();
	// 参照树
	FTreeAssistInput item_id = new FTreeAssistInput();
	String module_id;
	/**
	 * Set in initize from the checked row's en_id (edit) or the tree node's chr_id (new); only
	 * used to narrow the item lookup when the system parameter is "1".
	 */
	String en_id;
	public FComboBox cmbxstatus;

	protected FTreeAssistInput tree_ItemId = null;
	/**
	 * chr_id of the certificate being edited; used to load its stored project rows.
	 */
	String schr_id = null;

	private FTextField book_no = null;
	/**
	 * The row checked (edit) or tree node selected (new) when the dialog opened. Saves read chr_id
	 * from it instead of the table's current selection.
	 */
	private XMLData tempdata = null;
	/**
	 * Its row_data is cloned as the template for each row added to the grid.
	 */
	private DefaultValue defaultValue;
	/**
	 * The project grid. validate and checkArea read its untax_billname_id, in_bis_id,
	 * income_standard and fileproof_id columns.
	 */
	private FListPanel fTable;

	/**
	 * Collects the rows removed with the delete button, taken before they leave the grid.
	 */
	private List list_del;
	/**
	 * Written by checkArea with the first index of a duplicate pair, so validate can name both
	 * rows. Example: rows 0 and 2 match, so areaRow becomes 0, checkArea returns 2 and the message
	 * reads rows 1 and 3.
	 */
	private int areaRow = -1;

	public UI_BillReciveCetificate_Modify(JFrame frame, FTree tree,
			FTable table, boolean isNew, String module_id, FComboBox cmbxstatus) {
		// Title depends on the mode; the true argument makes the dialog modal.
		super(frame, isNew ? "领购证新增" : "领购证修改", true);
		this.tree = tree;
		this.isNew = isNew;
		this.table = table;
		this.module_id = module_id;
		this.cmbxstatus = cmbxstatus;
		// initize reports its own errors in a message box, so construction does not throw.
		try {
			initize();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	public void initize() throws Exception {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billreceivebookmanage/xml/UI_BillReciveCetificate_Edit.xml");
			// 获取建立窗口的表格
			panel = (FPanel) factory.createControlById("panel");

			getContentPane().add(panel);

			// View-object ids are read from configuration under "receivebook"; create builds the
			// panel's fields from them.
			String sbaicinfo = ConfigUtil.getStrViewObject("receivebook",
					"basic_id");
			// 建立基本信息窗口
			bascinfoinputPanel.create(sbaicinfo);
			FPanel baicinfopanel = (FPanel) panel
					.getSubControl("baicinfopanel");
			bascinfoinputPanel.setRightInset(10);
			bascinfoinputPanel.setLeftInset(10);

			bascinfoinputPanel.setTitle("基本信息");

			bascinfoinputPanel.setFontSize(18);

			baicinfopanel.addControl(bascinfoinputPanel);
			// 添加领购证号部分
			String stemp = ConfigUtil.getStrViewObject("receivebook",
					"bookno_id");
			itemselectPanel = new FInputPanel();

			FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
			itemselectPanel.create(stemp);
			itemselectPanel.setFontSize(18);

			mpanel.addControl(itemselectPanel);

			FTreeAssistInput ien_id = null;
			// The enterprise and book number are display-only: new mode fills them through op,
			// edit mode from the checked row.
			ien_id = (FTreeAssistInput) itemselectPanel.getSubControl("ien_id");
			ien_id.setEnabled(false);

			book_no = (FTextField) itemselectPanel.getSubControl("book_no");
			book_no.setEditable(false);

			defaultValue = new DefaultValue(this);
			// 添加一个billform面板
			FPanel billformpanel = (FPanel) panel
					.getSubControl("billformpanel");

			try {
				fTable = new FListPanel();
				fTable.create(ConfigUtil.getStrViewObject("receivebook", "project_id"));

			} catch (RuntimeException e) {
				fTable = null;

			}
			try {
				billformpanel.add(fTable);
			} catch (RuntimeException e) {
				fTable = null;
			}

			list_del = new ArrayList();
			// 设置项目列表各列的编辑器
			fTable.getColumnById("untax_billname_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
							// nothing
						}

						public void editingStopped(ChangeEvent e) {
							// nothing
						}
					});

			FBaseTableColumn myColumn1 = fTable
					.getColumnById("untax_billname_id");

			// The bill-type column edits through a tree lookup over the UNTAX_BILLTYPE source.
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();

			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setIsSetValueByExistingData(false);

			myColumn1.addControl(treeAssisModlID);

			fTable.getColumnById("in_bis_id").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {
							// nothing
						}

						// When editing of the item column stops, the row's fileproof_id is
						// refilled from the chosen item.
						public void editingStopped(ChangeEvent e) {
							billTypeEditingEvent();
						}
					});

			FBaseTableColumn myColumn2 = fTable.getColumnById("in_bis_id");

			FTreeAssistInput treeAssisModlID1 = new FTreeAssistInput();

			treeAssisModlID1.setSource("IN_BIS");
			treeAssisModlID1.setIsSetValueByExistingData(true);

			myColumn2.addControl(treeAssisModlID1);

			// Edit mode needs a checked row; with none, a message is shown and initize returns
			// before sizing and setVisible, so the dialog is never shown.
			if (isNew == false) {

				List lst = table.getSelectedDataByCheckBox();
				if (lst.size() <= 0) {
					new MessageBox("请选择一条数据再双击修改!",
							2, 1)
							.show();
					return;
				}
				// Only the first checked row is edited.
				tempdata = (XMLData) lst.get(0);
				en_id = tempdata.get("en_id").toString();
			} else {
				// In new mode the tree's selected node is the enterprise, and its chr_id is the
				// enterprise id.
				tempdata = (XMLData) tree.getSelectedData();
				en_id = tempdata.get("chr_id").toString();
			}

			if (isNew) {
				XMLData xmldata = new XMLData();

				// The new certificate gets the enterprise id and a book number from op, and the
				// basic info is prefilled for that enterprise.
				if (null != tempdata && tempdata.containsKey("chr_id")) {
					xmldata.put("ien_id", tempdata.get("chr_id"));
					xmldata.put("book_no", op.getBookNoByEnID(tempdata.get(
							"chr_id").toString()));
				}
				if (null != xmldata) {
					itemselectPanel.setData(xmldata);
					bascinfoinputPanel.setData(op
							.getCetificateNewBasicInfoByEnId(xmldata.get(
									"ien_id").toString()));
				}

			} else {
				itemselectPanel.setEditable(false);
				itemselectPanel.setEnabled(false);

				XMLData temp = null;
				List lst = table.getSelectedDataByCheckBox();
				temp = (XMLData) lst.get(0);
				// Copies chr_code to code and en_id to ien_id so the number panel's fields find
				// them under the keys they use.
				temp.put("code", temp.get("chr_code"));
				temp.put("ien_id", temp.get("en_id"));
				if (null != temp) {
					itemselectPanel.setData(temp);
					schr_id = temp.get("chr_id").toString();

					bascinfoinputPanel.setData(temp);

					// stored rows hold the item as income_id, the item column and the save read in_bis_id
					fTable.setData(Util.XMLDataKeyToOtherKey(op.findBillReceiveProjectByCetificateID(schr_id), "income_id", "in_bis_id"));

				}

			}

			// 找出通用参数
			if ("1".equals(op.getSysPara())) {

				// With the system parameter "1", item lookup is limited to end-level, enabled,
				// not-deleted items registered for this enterprise.
				String searchCondition = " and is_deleted=0 and chr_id in (select item_id from untax_unit_item where ien_id='"
						+ en_id + "' and isend=1 and is_deleted=0 and enabled=1" + ")";
				treeAssisModlID1.setSearchCondition(searchCondition);
			}

			List list = UITools
					.getControlByType(this, "button");

			// Each button found gets a RefAdapter bound to this dialog; its index and text are
			// printed to standard output.
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));

			}
			// 设置一个默认的大小
			Dimension d = new Dimension(800, 600);
			// setVisible comes last because on a modal dialog it blocks until the dialog closes.
			setSize(d);
			setLocation(100, 100);
			this.setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	/**
	 * run acts only on the thread name "untax_unititemsave", so a thread named "select" ends at
	 * once.
	 */
	private void doSelect() {
		Thread save = new Thread(this, "select");
		save.start();
	}

	/**
	 * A source with no public getId method is logged and the click is ignored.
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
		if (id.equalsIgnoreCase("btn_item_read")) {

			// Replaces the whole grid with the enterprise's unit items; if the lookup fails, the
			// grid stays as it was.
			XMLData tempinfo = itemselectPanel.getData();
			String ien_id = tempinfo.get("ien_id").toString();
			List unitList = new ArrayList();
			try {
				unitList = op.getUnitItemList(ien_id);
			} catch (Exception ee) {
				ee.printStackTrace();
				new MessageBox(ee.getMessage(), 2, 1).show();
				return;
			}

			fTable.setData(unitList);

		}

		if (id.equalsIgnoreCase("btn_save")) {
			// The save runs on its own thread while the dialog is disposed here; run may show it
			// again depending on the result.
			Thread save = new Thread(this, "untax_unititemsave");
			save.start();
			dispose();
		} else if (id.equalsIgnoreCase("btn_cancel1")
				|| id.equalsIgnoreCase("btn_cancel")) {
			dispose();
		}

		if (id.equalsIgnoreCase("btn_billform_increase")) {
			try {
				// Each new row is a clone of the template, so rows do not share one map.
				fTable.addRow((XMLData) defaultValue.row_data.clone());
			} catch (Exception err) {
				err.printStackTrace();
			}
		} else if (id.equalsIgnoreCase("btn_billform_delete")) {

			if (fTable.getSelectedDataByCheckBox() == null
					|| fTable.getSelectedDataByCheckBox().size() <= 0) {
				new MessageBox("请选择要删除的数据！",
						2, 1)
						.show();
			} else {
				if (fTable.getSelectedDataByCheckBox() != null
						&& fTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i = 0; i < fTable.getSelectedDataByCheckBox()
							.size(); i++) {
						// Checked rows are copied to list_del before deleteSelectedRows removes
						// them from the grid.
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();
			}
		} else if(id.equalsIgnoreCase("btn_billform_save")){
			// Same thread name as btn_save, so the same full save runs, but the dialog is not
			// disposed here.
			Thread save = new Thread(this, "untax_unititemsave");
			save.start();
		}

	}

	/**
	 * Marks the certificate from tempdata with the new id through op. Failures become a
	 * RuntimeException that passes through doSaveAll to run's catch.
	 */
	private void doModify(String id) {
		List lst = table.getSelectedDataByCheckBox();
		XMLData tmpData = tempdata; // the row checked when the dialog opened (the list is refreshed meanwhile)
		try {
			op.ReceiveCetificateModifyByCetificateID(tmpData.get("chr_id")
					.toString(), id);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns false when validation or the page check fails. Exceptions from the three save steps
	 * propagate to run.
	 */
	private boolean doSaveAll() {
		boolean b = false;

		if (isNew) {
			XMLData tempinfo = itemselectPanel.getData();

			XMLData baicinfo = bascinfoinputPanel.getData();
		
			// The fresh id goes under "id"; doSaveProject uses it for the page check and the
			// project rows.
			String id = UUIDRandom.generate();

			if (null != tempinfo) {
				// Book number and enterprise from the number panel override any values of the same
				// keys in the basic info.
				if (tempinfo.containsKey("book_no")) {
					baicinfo.put("book_no", tempinfo.get("book_no"));
				}
				if (tempinfo.containsKey("ien_id")) {
					baicinfo.put("ien_id", tempinfo.get("ien_id"));
				}

			}

			baicinfo.put("id", id);

			b = validate(baicinfo);
			if (b) {
				doSaveBasicForm(baicinfo);
				b = doSaveProject(baicinfo);
				if (b) {
					MessageBox mesg = new MessageBox("操作成功",
							2, 1);
					mesg.setVisible(true);
				}
			}

			return b;

		} else {

			XMLData baicinfo = bascinfoinputPanel.getData();

			XMLData tempinfo = itemselectPanel.getData();

			// chr_id is always taken from the row checked when the dialog opened, never from the
			// input panel.
			if (baicinfo.containsKey("chr_id")) {
				// The panel's chr_id is dropped and replaced with the one from tempdata.
				baicinfo.remove("chr_id");
			}

			String id = UUIDRandom.generate();
			List lst = table.getSelectedDataByCheckBox();
			XMLData tmp = tempdata; // the row checked when the dialog opened (the list is refreshed meanwhile)

			baicinfo.put("chr_id", tmp.get("chr_id").toString());

			if (null != tempinfo) {
				if (tempinfo.containsKey("book_no")) {
					baicinfo.put("book_no", tempinfo.get("book_no"));
				}
				if (tempinfo.containsKey("ien_id")) {
					baicinfo.put("ien_id", tempinfo.get("ien_id"));
				}

			}

			baicinfo.put("id", id);

			b = validate(baicinfo);

			if (b) {
				// Edit order is doModify, then the basic form, then the project rows, all with the
				// same generated id.
				doModify(id);
				doSaveBasicForm(baicinfo);
				b = doSaveProject(baicinfo);
				if (b) {
					MessageBox mesg = new MessageBox("操作成功",
							2, 1);
					mesg.setVisible(true);
				}
			}
			return b;
		}

	}

	private void doSaveBasicForm(Map data) {
		try {
			// Failures are printed and passed on, so doSaveAll does not report success.
			op.doSaveBasicForm(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Asks op whether the certificate's pages can hold the grid's row count (for example 5 rows
	 * passes 5). is_full "-1" means no page info and "1" means full; both stop with a message. Any
	 * other value lets createProjectInfo write the rows.
	 */
	private boolean doSaveProject(Map data) {
		MessageBox msg = null;
		// 获取列表数据
		List lstTmp = fTable.getData();
		XMLData fullData = new XMLData();
		try {
			fullData = op.getPageRow(data.get("id").toString(),"untax_billreceiveproject","project",lstTmp.size());
			if (fullData.get("is_full").toString().equals("-1")) {
				msg = new MessageBox("未设置领购证页面信息，不能进行保存操作！",
						2, 1);
				msg.show();
				return false;
			}else if(fullData.get("is_full").toString().equals("1")){
				msg = new MessageBox("领购证页面已满，请更换领购证后再进行操作！",
						2, 1);
				msg.show();
				return false;
			}
			op.createProjectInfo(data, lstTmp);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		return true;
	}

	/*
	 * 函数说明：验证输入信息是否完整
	 */
	private boolean validate(Map data) {
		// Checks run in order, and the first failure shows its message and returns false. book_no
		// only has to be present and non-null, while the other basic fields must also be
		// non-empty. A null grid fails, but an empty list passes.
		MessageBox msg = null;

		if (data.containsKey("book_no") && data.get("book_no") != null) {

		} else {
			msg = new MessageBox(this, "领购证号不能为空", 2,
					1);
			msg.setVisible(true);
			return false;
		}

		if (data.containsKey("en_kind_id") && null != data.get("en_kind_id")
				&& !data.get("en_kind_id").toString().equals("")) {
		} else {
			msg = new MessageBox(this, "单位性质不能为空",
					2, 1);
			msg.setVisible(true);
			return false;
		}
		if (data.containsKey("charge_department")
				&& null != data.get("charge_department")
				&& !data.get("charge_department").toString().equals("")) {
		} else {
			msg = new MessageBox(this, "主管部门不能为空",
					2, 1);
			msg.setVisible(true);
			return false;
		}
		if (data.containsKey("ceo_name") && null != data.get("ceo_name")
				&& !data.get("ceo_name").toString().equals("")) {
		} else {
			msg = new MessageBox(this, "单位负责人不能为空",
					2, 1);
			msg.setVisible(true);
			return false;
		}
		if (data.containsKey("cfo_name") && null != data.get("cfo_name")
				&& !data.get("cfo_name").toString().equals("")) {
		} else {
			msg = new MessageBox(this, "财务负责人不能为空",
					2, 1);
			msg.setVisible(true);
			return false;
		}
		if (data.containsKey("cbo_name") && null != data.get("cbo_name")
				&& !data.get("cbo_name").toString().equals("")) {
		} else {
			msg = new MessageBox(this, "票据经管人不能为空",
					2, 1);
			msg.setVisible(true);
			return false;
		}

		List tempList = fTable.getData();

		if (null != tempList) {
			for (int i = 0; i < tempList.size(); i++) {
				XMLData tempData = (XMLData) tempList.get(i);

				// Grid rows need a non-null bill type and item; empty strings are not rejected
				// here.
				if (tempData.containsKey("untax_billname_id")
						&& null != tempData.get("untax_billname_id")) {

				} else {
					msg = new MessageBox(this, "票据种类不能为空",
							2, 1);
					msg.setVisible(true);
					return false;
				}

				if (tempData.containsKey("in_bis_id")
						&& null != tempData.get("in_bis_id")) {

				} else {
					msg = new MessageBox(this, "收费或罚没项目不能为空",
							2, 1);
					msg.setVisible(true);
					return false;
				}

				// checkArea scans the whole grid, so the same first duplicate pair is reported
				// whichever row the loop is on.
				int dup = checkArea();
				if (dup != -1) {
					msg = new MessageBox(this, "当前收入或罚没项目数据区间重复！详细：第" + (areaRow+1) + "行和第"
							+ (dup+1) + "行区间重复! ", 2,
							1);
					msg.setVisible(true);
					return false;
				}
			}
		} else {
			msg = new MessageBox(this, "请输入项目信息",
					2, 1);
			msg.setVisible(true);
			return false;
		}

		return true;
	}

	/**
	 * 查找与另一行票据种类、收入或罚没项目、收费标准及文件依据都相同的行，
	 * 返回该行下标，没有时返回-1
	 */
	public int checkArea() {
		// Compares every ordered pair of rows on bill type, item, standard and file proof as
		// strings. Any of these keys missing from a row causes an exception, which is printed, and
		// -1 is returned. Example: rows [A,X,10,F], [B,X,10,F] and [A,X,10,F] match at i=0, j=2.
		try {

			List list = fTable.getData();
			if (list == null || list.size() <= 0)
				return -1;

			XMLData datai, dataj;
			for (int i = 0; i < list.size(); i++) {
				datai = (XMLData) list.get(i);
				for (int j = 0; j < list.size(); j++) {
					if (i == j)
						continue;
					dataj = (XMLData) list.get(j);
					String untax_billname_id_i = datai
							.get("untax_billname_id").toString();
					String untax_billname_id_j = dataj
							.get("untax_billname_id").toString();
					String income_id_i = datai.get("in_bis_id").toString();
					String income_id_j = dataj.get("in_bis_id").toString();
					String income_standard_i = datai.get("income_standard")
							.toString();
					String income_standard_j = dataj.get("income_standard")
							.toString();
					String fileproof_id_i = datai.get("fileproof_id")
							.toString();
					String fileproof_id_j = dataj.get("fileproof_id")
							.toString();

					if (untax_billname_id_i.equals(untax_billname_id_j)
							&& income_id_i.equals(income_id_j)
							&& income_standard_i.equals(income_standard_j)
							&& fileproof_id_i.equals(fileproof_id_j)) {
						areaRow = i;
						return j;
					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads and writes billformlistPanel, a list panel separate from the fTable grid.
	 */
	protected List getBillformsTableData() {
		return billformlistPanel.getData();
	}

	protected void setBillformsTableData(List billforms) {
		billformlistPanel.setData(billforms);
	}

	/**
	 * Sets the current row's fileproof_id to the file number of its in_bis_id item, or to an empty
	 * string when no item is set; errors are only printed.
	 */
	public void billTypeEditingEvent() {
		try {
			// 取当前行
			XMLData retData = fTable.getCurrentRow();
			// 按收费或罚没项目取文件依据
			String finData = "";
			if (retData.get("in_bis_id") != null) {
				finData = op.getFileNoByItemId(retData.get("in_bis_id")
						.toString());
			}
			fTable.getCurrentRow().put("fileproof_id", finData);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Disables the dialog and shows a progress frame and a wait cursor while doSaveAll runs, then
	 * restores both before reacting to the result.
	 */
	public void run() {
		if (Thread.currentThread().getName().equalsIgnoreCase(
				"untax_unititemsave")) {
			setEnabled(false);

			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",
					false);
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			try {
				boolean b = doSaveAll();

				pf.dispose();
				setEnabled(true);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

				if (b) {
					if (isNew) {
						this.show();
					} else {
						dispose();
					}

				} else {
					this.show();
				}

				dispose();
			} catch (Exception err) {
				// Exceptions from the save steps land here: the progress frame closes, the dialog
				// is re-enabled, and the message is shown.
				System.out.println("保存... run:" + err.toString());

				pf.dispose();

				setEnabled(true);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}
	}
}
