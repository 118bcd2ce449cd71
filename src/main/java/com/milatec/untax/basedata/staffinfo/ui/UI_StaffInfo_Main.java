/*
 * Manages withholding staff records in a Swing module panel, backed by the IBS_StaffInfo service
 * bean. The panel loads an organization tree from that service and shows a paged staff list in an
 * FListPanel, with add, modify, delete and Excel import actions. A tree click or a page change
 * reaches jump, which stores the page position and calls doRefresh to query the service with the
 * selected tree node. The iTimes counter gates those queries, because jump only refreshes once the
 * counter has risen above 1. Import reads the first sheet of an .xls file and checks rows through
 * the service against conditionLst. Rejected rows are written to a companion workbook whose name
 * ends in "err.xls".
 */
package com.milatec.untax.basedata.staffinfo.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.staffinfo.ibs.IBS_StaffInfo;
import com.milatec.untax.util.ConfigUtil;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Implements Rollable so that the page roller, which is handed this panel in initize, can call
 * jump when the user pages.
 */
public class UI_StaffInfo_Main extends FModulePanel implements Rollable {

	private FPanel panel;

	private FTree tree;

	/**
	 * Created here but only filled in initize, which calls create with a configured view id before
	 * adding it to the "mpanel" container.
	 */
	private FListPanel itemListPanel = new FListPanel(); // just for list and
															// titile as normal

	String module_id;

	private FPageRoller pageRoller;

	/**
	 * The default of 20 is replaced by the roller's page size in initize and again on every jump.
	 */
	private int pageRows = 20;

	private IBS_StaffInfo staffInfoOp;

	/**
	 * Column j of the import sheet is stored under columname[j]. The sheet must therefore list
	 * code, name, gender, id card, payer, account, bank and remark in that order, and any columns
	 * past the eighth are not read.
	 */
	String[] columname = new String[] { "chr_code", "chr_name", "gender",
			"idcard_no", "payer", "payeraccount", "payerbank", "remark" };

	String path = "staffinfobean2.xml";

	private int pageIndex;

	/**
	 * Starts at 1 and goes up by one on each doRefresh and each left click on the tree. jump
	 * queries only when it is above 1, so a jump that comes before either of these returns -1
	 * without calling the service.
	 */
	int iTimes = 1;

	/**
	 * Rebuilt by setConditionLst at the start of each import and passed to both service checks.
	 */
	List conditionLst;

	/**
	 * The order matters: the panel is built from its XML layout, then the service bean is fetched,
	 * and only then is the tree filled, because initTree reads from staffInfoOp. Any exception
	 * skips the remaining steps and shows its message in a box.
	 */
	public void initize() {
		try {
			// 创建界面实例
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/staffinfo/xml/UI_StaffInfo_Main.xml");
			add((FPanel) factory.createControlById("panel"));

			// 使用界面实例获取相关组件
			List list_panel = UITools
					.getControlById(this, "panel");
			BeanFactory staffInfoFactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/staffinfo/conf/StaffInfo_Conf.xml");
			// Must be set before initTree runs, since the tree data comes from this service.
			staffInfoOp = (IBS_StaffInfo) staffInfoFactory
					.getBean("UnTax.StaffInfo_Service");
			// 获得面板类的引用
			panel = (FPanel) list_panel.get(0);
			module_id = getModuleID();
			tree = (FTree) panel.getSubControl("tree1");
			initTree();
			// 获得翻页控件
			pageRoller = (FPageRoller) UITools.getFirstControlById(this,
					"pageroller");
			// The roller's page size overrides the field default before the first query.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			pageRoller.addRollable(this);
			FPanel mpanel = (FPanel) panel.getSubControl("mpanel");

			// The view id read from the "staffinfo" configuration decides how the staff list is
			// laid out.
			String stable1 = ConfigUtil.getStrViewObject("staffinfo",
					"staffdetail_id");
			itemListPanel.create(stable1); // 加入第一个列表
			mpanel.addControl(itemListPanel);
			/******************** * 初始化界面相关操作 ********************/
			tree.addMouseListener(new RefMouseAdapter(this));

			createToolBar();

		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1)
					.show();
		}
	}

	/**
	 * Failures are only printed, so the module still opens with an empty tree when the
	 * organization query throws.
	 */
	private void initTree() {
		// 初始化组织结构树
		try {
			tree.setData(staffInfoOp.getStaffOrinazation());
			tree.addMouseListener(new RefMouseAdapter(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the edit dialog with status "add" and refreshes the list once the dialog's constructor
	 * returns.
	 */
	public void doAdd() {
		XMLData controlData = new XMLData();
		controlData.put("status", "add"); // status为状态
		new UI_StaffInfo_Edit(Global.mainFrame, this, controlData);
		setDataDisplayTable((XMLData) tree.getSelectedData());
	}

	/**
	 * Imports staff from Excel into the selected organization. Exactly one tree node must be
	 * selected and its is_leaf must be "1"; that node's chr_id becomes the organization_id of
	 * every imported row.
	 */
	public void doImport() {
		String organization_id = null;
		if (tree.getSelectedData() == null
				|| tree.getSelectionRows().length != 1) {
			new MessageBox("请选择左边的1条分组记录！", 2, 1).show();
			return;
		}
		if (tree.getSelectionRows().length == 1) {

			XMLData tmpData = (XMLData) tree.getSelectedData();

			String is_leaf = tmpData.get("is_leaf").toString();

			organization_id = tmpData.get("chr_id").toString();

			if (!is_leaf.equals("1")) {
				new MessageBox("请选择一条末级节点！", 2, 1)
						.show();
				return;
			}
		}

		List lstReceiveData = new ArrayList();

		JFileChooser jFileChooser = new JFileChooser(System
				.getProperty("user.dir"));
		Workbook book = null;
		WritableWorkbook workbook = null;

		// Conditions are rebuilt before the file is read, so every row is checked against the same
		// eight rules.
		setConditionLst();
		try {
			jFileChooser.setFileFilter(new FileFilter() {
				public boolean accept(File file) {
					String name = file.getName().toLowerCase();
					return name.endsWith(".xls") || file.isDirectory();
				}

				public String getDescription() {
					return "EXCEL文件(.xls)";
				}
			});

			int result = jFileChooser.showOpenDialog(this);
			File selectedFile = null;

			if (result == JFileChooser.APPROVE_OPTION) {
				selectedFile = jFileChooser.getSelectedFile();
			}

			String filePath = "";
			String fileName = "";
			String outfilePath = "";
			// When the chooser is cancelled, selectedFile stays null and the else branch near the
			// end asks for a valid file.
			if (selectedFile != null) {
				filePath = jFileChooser.getSelectedFile().getPath();
				fileName = jFileChooser.getSelectedFile().getName();
				outfilePath = jFileChooser.getSelectedFile().getParent();
			}

			if (selectedFile != null) {
				book = Workbook.getWorkbook(new File(filePath));
				Sheet sheet = book.getSheet(0);

				// getRows counts the header at row 0, so the loop starts at 1. rowno is i + 1, the
				// row number as shown in the spreadsheet; for example, i = 1 gives row 2.
				int row = sheet.getRows();
				int error = 0;
				List emptydata = new ArrayList();
				List errorLst = new ArrayList();

				for (int i = 1; i < row; i++) {
					// The width is taken from the header row, so all data rows are judged by it.
					// With fewer than 6 header columns, every row is put in emptydata and none are
					// checked.
					int rowlength = sheet.getRow(0).length;
					XMLData rowdata = new XMLData();
					if (rowlength > 5) {
						// The loop is bounded by both widths: a 10-column header still reads only
						// the 8 named columns.
						for (int j = 0; j < rowlength && j < this.columname.length; j = j + 1) {
							rowdata
									.put(this.columname[j], sheet.getCell(j, i)
											.getContents());
							rowdata.put("organization_id", organization_id);
						}

						List currentLst = new ArrayList();
						currentLst.add(rowdata);

						// Each row is checked on its own as a one-element list. The result "ok"
						// accepts the row; any other string is treated as its error text.
						String isCurrent = staffInfoOp.checkExcelDataIsError(
								currentLst, this.conditionLst);
						if (isCurrent.equals("ok")) {
							rowdata.put("rowno", new Integer(i + 1));
							// The row is cloned before it is cleared so that the stored copy keeps
							// its values. The error branch stores the object itself and does not
							// clear it.
							lstReceiveData.add(rowdata.clone());
							rowdata.clear();
						} else {
							rowdata.put("rowno", new Integer(i + 1));
							rowdata.put("error", isCurrent);
							errorLst.add(rowdata);
						}
					} else {
						rowdata.put("rowno", new Integer(i + 1));
						rowdata.put("billno", "");
						rowdata.put("errinfo", "导入的收入数据不完整且不存在明细信息！");
						emptydata.add(rowdata.clone());
						rowdata.clear();
					}
				}

				// If any row fails the check, nothing is imported and only the error workbook is
				// written. The service import runs only when errorLst is empty.
				if (errorLst.size() > 0) {
					// 将错误信息导出到excel
					String fileAdjust = File.separator
							+ fileName.substring(0, fileName.length() - 4)
							+ "err";
					String fileXLS = fileAdjust + ".xls";
					MessageBox msg = new MessageBox("将错误信息导出到excel！",
							2, 1);
					msg.setVisible(true);
					workbook = Workbook.createWorkbook(new File(outfilePath
							+ fileXLS));
					WritableSheet sheetout = workbook.createSheet(
							"EXCEL导入失败原因", 0);

					// 写入表头行
					Label label0 = new Label(0, 0, "EXCEL行数定位");
					sheetout.addCell(label0);
					Label label1 = new Label(1, 0, "编号");
					sheetout.addCell(label1);
					Label label2 = new Label(2, 0, "姓名");
					sheetout.addCell(label2);
					Label label3 = new Label(3, 0, "性别");
					sheetout.addCell(label3);
					Label label4 = new Label(4, 0, "证件号码");
					sheetout.addCell(label4);
					Label label5 = new Label(5, 0, "开户名");
					sheetout.addCell(label5);
					Label label6 = new Label(6, 0, "开户帐号");
					sheetout.addCell(label6);
					Label label7 = new Label(7, 0, "开户银行");
					sheetout.addCell(label7);
					Label label8 = new Label(8, 0, "备注");
					sheetout.addCell(label8);
					Label label9 = new Label(9, 0, "错误类型");
					sheetout.addCell(label9);
					XMLData xmlTemp;
					// Error row i goes to sheet row i + 1, below the header. Bank and remark are
					// written as empty text when they are missing from the row.
					for (int i = 0; i < errorLst.size(); i++) {
						xmlTemp = (XMLData) errorLst.get(i);

						Label labelCFC = new Label(0, i + 1, xmlTemp.get(
								"rowno").toString());
						sheetout.addCell(labelCFC);

						Label labelcode = new Label(1, (i + 1), xmlTemp.get(
								"chr_code").toString());
						sheetout.addCell(labelcode);

						Label labelname = new Label(2, i + 1, xmlTemp.get(
								"chr_name").toString());
						sheetout.addCell(labelname);

						Label labelgender = new Label(3, i + 1, xmlTemp.get(
								"gender").toString());
						sheetout.addCell(labelgender);

						Label labelidno = new Label(4, i + 1, xmlTemp.get(
								"idcard_no").toString());
						sheetout.addCell(labelidno);

						Label labelpayer = new Label(5, i + 1, xmlTemp.get(
								"payer").toString());
						sheetout.addCell(labelpayer);

						Label labelbankaccount = new Label(6, i + 1, xmlTemp
								.get("payeraccount").toString());
						sheetout.addCell(labelbankaccount);

						Label labelbank = new Label(7, i + 1, xmlTemp.get(
								"payerbank") == null ? "" : xmlTemp.get(
								"payerbank").toString());
						sheetout.addCell(labelbank);

						Label labelremark = new Label(8, i + 1, xmlTemp.get(
								"remark") == null ? "" : xmlTemp.get(
								"remark").toString());
						sheetout.addCell(labelremark);

						String errorType = xmlTemp.get("error")
								.toString();

						// Each code is replaced only at its first occurrence, so a message such as
						// "err1" becomes readable text for that one code.
						errorType = errorType.replaceFirst("err0", "存在重复记录");

						errorType = errorType.replaceFirst("err1", "缺少数据");
						errorType = errorType.replaceFirst("err2", "没法对应基础表");

						Label labelEorr = new Label(9, i + 1, errorType);
						sheetout.addCell(labelEorr);
					}
					// The workbook is written, closed and set to null, so the finally block does
					// not close it a second time.
					workbook.write();
					workbook.close();
					workbook = null;
					new MessageBox("错误数据已经导出在" + outfilePath + fileXLS
							+ "!", 3, 1).show();

				} else {
					// Element 1 of the service result holds the rows that were not imported. They
					// are written with a fixed message instead of an error code.
					List bothLst = staffInfoOp.imprtExcel(lstReceiveData,
							this.conditionLst);
					List wrongLst = (List) bothLst.get(1);

					if (wrongLst.size() > 0) {
						// 将错误信息导出到excel
						String fileAdjust = File.separator
								+ fileName
										.substring(0, fileName.length() - 4)
								+ "err";
						String fileXLS = fileAdjust + ".xls";
						MessageBox msg = new MessageBox("将错误信息导出到excel！",
								2, 1);
						msg.setVisible(true);
						workbook = Workbook.createWorkbook(new File(
								outfilePath + fileXLS));
						WritableSheet sheetout = workbook.createSheet(
								"EXCEL导入失败原因", 0);

						// 写入表头行
						Label label0 = new Label(0, 0, "EXCEL行数定位");
						sheetout.addCell(label0);
						Label label1 = new Label(1, 0, "编号");
						sheetout.addCell(label1);
						Label label2 = new Label(2, 0, "姓名");
						sheetout.addCell(label2);
						Label label3 = new Label(3, 0, "性别");
						sheetout.addCell(label3);
						Label label4 = new Label(4, 0, "证件号码");
						sheetout.addCell(label4);
						Label label5 = new Label(5, 0, "开户名");
						sheetout.addCell(label5);
						Label label6 = new Label(6, 0, "开户帐号");
						sheetout.addCell(label6);
						Label label7 = new Label(7, 0, "开户银行");
						sheetout.addCell(label7);
						Label label8 = new Label(8, 0, "备注");
						sheetout.addCell(label8);
						Label label9 = new Label(9, 0, "错误类型");
						sheetout.addCell(label9);
						XMLData xmlTemp;
						for (int i = 0; i < wrongLst.size(); i++) {
							xmlTemp = (XMLData) wrongLst.get(i);

							Label labelCFC = new Label(0, i + 1, xmlTemp.get(
									"rowno").toString());
							sheetout.addCell(labelCFC);

							Label labelcode = new Label(1, (i + 1), xmlTemp
									.get("chr_code").toString());
							sheetout.addCell(labelcode);

							Label labelname = new Label(2, i + 1, xmlTemp.get(
									"chr_name").toString());
							sheetout.addCell(labelname);

							Label labelgender = new Label(3, i + 1, xmlTemp
									.get("gender").toString());
							sheetout.addCell(labelgender);

							Label labelidno = new Label(4, i + 1, xmlTemp.get(
									"idcard_no").toString());
							sheetout.addCell(labelidno);

							Label labelpayer = new Label(5, i + 1, xmlTemp.get(
									"payer").toString());
							sheetout.addCell(labelpayer);

							Label labelbankaccount = new Label(6, i + 1,
									xmlTemp.get("payeraccount").toString());
							sheetout.addCell(labelbankaccount);

							Label labelbank = new Label(7, i + 1, xmlTemp.get(
									"payerbank") == null ? "" : xmlTemp.get(
									"payerbank").toString());
							sheetout.addCell(labelbank);

							Label labelremark = new Label(8, i + 1, xmlTemp
									.get("remark") == null ? "" : xmlTemp
									.get("remark").toString());
							sheetout.addCell(labelremark);

							String errorType = "以没有导入的记录，需检查";

							Label labelEorr = new Label(9, i + 1, errorType);
							sheetout.addCell(labelEorr);
						}
						workbook.write();
						workbook.close();
						workbook = null;
						new MessageBox("错误数据已经导出在" + outfilePath + fileXLS
								+ "!", 3, 1).show();
					}
				}

			} else { // 用户没选择文件
				MessageBox msg = new MessageBox("请选择一个正确的excel文件！",
						2, 1);
				msg.setVisible(true);
			}

		} catch (Exception e) { // 异常捕获
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		} finally {
			// Closes the reader, and any writer still open after an exception; a failure while
			// closing the writer is only printed.
			if (book != null) {
				book.close();
			}
			if (workbook != null) {
				try {
					workbook.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The list is refreshed after every import attempt, including early failures that reach
		// the catch block.
		this.setDataDisplayTable((XMLData) tree.getSelectedData());

	}

	/**
	 * Exactly one row must be checked. The full record is reloaded by its chr_id, marked "modify"
	 * and passed to the edit dialog, and the list is refreshed after the dialog returns.
	 */
	public void doModify() {

		if (itemListPanel.getSelectedDataByCheckBox().size() == 1) {
			try {
				itemListPanel.getSelectedDataByCheckBox();
				List lst = itemListPanel.getSelectedDataByCheckBox();
				XMLData dataSelect = (XMLData) lst.get(0);
				String chr_id = dataSelect.get("chr_id").toString();
				XMLData controlData = staffInfoOp.getSingRecordByKey(chr_id);
				controlData.put("status", "modify");
				controlData.put("chr_id", chr_id);
				new UI_StaffInfo_Edit(Global.mainFrame, this, controlData);
				doRefresh();
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox(e.getMessage(), 2, 1).show();
			}
		} else if (itemListPanel.getSelectedDataByCheckBox().size() > 1) {
			MessageBox msg = new MessageBox("一次只能修改一条人员信息！",
					2, 1);
			msg.setVisible(true);
		} else {
			MessageBox msg = new MessageBox("请选择所要修改的人员信息！",
					2, 1);
			msg.setVisible(true);
		}
	}

	/**
	 * After a confirmation box whose result is 1, all checked rows are removed in one service
	 * call. A service exception is only printed, but the list is refreshed either way.
	 */
	public void doDelete() {
		if (itemListPanel.getSelectedDataByCheckBox().size() >= 1) {

			MessageBox msg = new MessageBox("确定删除此代扣人员数据?",
					2, 3);

			msg.setVisible(true);

			if (msg.result == 1) {
				try {
					MessageBox mesg;
					List list = itemListPanel.getSelectedDataByCheckBox();
					if (list.size() > 0) {
						staffInfoOp.deleteRecords(list);
						mesg = new MessageBox("操作成功!", 2, 1);
						mesg.setVisible(true);
					} else {
						mesg = new MessageBox("请选择相关记录!", 2, 3);
						mesg.setVisible(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				doRefresh();
			}

		} else {
			MessageBox msg = new MessageBox("请选择所要删除的代扣人员！",
					2, 1);
			msg.setVisible(true);
		}
	}

	/**
	 * The source's id is read by reflection through a getId method, and only for the left button.
	 * If that call fails, the error is logged and the click is ignored.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}
		// For other buttons the id stays "", so only left clicks on "tree1" count. Such a click
		// raises iTimes, so the next jump may query, and asks the roller for its first page.
		if (id.equalsIgnoreCase("tree1")) {
			iTimes = iTimes + 1;
			pageRoller.onFirst();
		}
	}

	/**
	 * Refreshes the staff list; selectData is not used
	 * 
	 * @param selectData
	 */
	private void setDataDisplayTable(XMLData selectData) {
		try {
			doRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the current page for the selected tree node and replaces the list contents with it.
	 * The returned total is the "countnum" value of the first row; it is 0 when the page is empty
	 * or an exception occurs.
	 */
	public int doRefresh() {
		iTimes = iTimes + 1;
		int i_count = 0;
		try {
			XMLData xmldata = (XMLData) tree.getSelectedData();
			// No node or the root chosen (no record) means "all", which the service reads.
			if (null == xmldata) {
				xmldata = new XMLData();
				xmldata.put("chr_id", "all");
			}
			// pageIndex and pageRows are the values stored by the last jump, or the initial ones
			// before any jump.
			List data = staffInfoOp.getStaffInfo(pageIndex, pageRows, xmldata);

			if (data.size() > 0) {
				XMLData dataCount = (XMLData) data.get(0);
				String tempCount = dataCount.get("countnum").toString();
				i_count = Integer.parseInt(tempCount);
			}

			itemListPanel.removeData();
			itemListPanel.setData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i_count;
	}

	public void valueChanged(ValueChangeEvent e) {
		doRefresh();
	}

	/**
	 * 翻页功能实现
	 * 
	 * @param pageIndex
	 * @param pageRows
	 * @return
	 */
	public int jump(int pageIndex, int pageRows) {
		// -1 means no query was made, either because iTimes is still 1 or because an exception was
		// caught.
		int ret = -1;
		try {
			this.pageIndex = pageIndex;
			// The page size is taken from the roller itself, not from the pageRows argument.
			this.pageRows = pageRoller.getPageRows();
			if (iTimes > 1) {
				ret = doRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A Spring context is loaded from the file path on each call. Each field name must name a
	 * StaffConditionBean, whose base table and nullability are stored under "filedname",
	 * "basetablename" and "is_nullable", in the same order as fieldArray.
	 */
	List getFieldCondition(String[] fieldArray, String path) {
		List lst = new ArrayList();
		int size = fieldArray.length;

		BeanFactory factory = new FileSystemXmlApplicationContext(path);

		for (int i = 0; i < size; i++) {
			String tmpfield = fieldArray[i];
			XMLData tempxml = new XMLData();
			String baseTableName = "notable";
			String is_Nullable = "yes";
			StaffConditionBean test = (StaffConditionBean) factory
					.getBean(tmpfield);
			baseTableName = test.getBaseTableName();
			is_Nullable = test.getIs_nullable();
			tempxml.put("filedname", tmpfield);
			tempxml.put("basetablename", baseTableName);
			tempxml.put("is_nullable", is_Nullable);
			lst.add(i, tempxml);
		}

		return lst;
	}

	/**
	 * Builds eight rules, all with basetablename "notable"; every field is required ("no") except
	 * remark. One XMLData is reused: each entry is cloned into the list and then cleared before
	 * the next field is set.
	 */
	void setConditionLst() {
		List lst = new ArrayList();
		XMLData tempxml1 = new XMLData();

		tempxml1.put("fieldname", "chr_code");
		tempxml1.put("basetablename", "notable");
		tempxml1.put("is_nullable", "no");
		lst.add(tempxml1.clone());
		tempxml1.clear();

		tempxml1.put("fieldname", "chr_name");
		tempxml1.put("basetablename", "notable");
		tempxml1.put("is_nullable", "no");
		lst.add(tempxml1.clone());
		tempxml1.clear();

		tempxml1.put("fieldname", "idcard_no");
		tempxml1.put("basetablename", "notable");
		tempxml1.put("is_nullable", "no");
		lst.add(tempxml1.clone());
		tempxml1.clear();

		tempxml1.put("fieldname", "payer");
		tempxml1.put("basetablename", "notable");
		tempxml1.put("is_nullable", "no");
		lst.add(tempxml1.clone());
		tempxml1.clear();

		tempxml1.put("fieldname", "payeraccount");
		tempxml1.put("basetablename", "notable");
		tempxml1.put("is_nullable", "no");
		lst.add(tempxml1.clone());
		tempxml1.clear();

		tempxml1.put("fieldname", "payerbank");
		tempxml1.put("basetablename", "notable");
		tempxml1.put("is_nullable", "no");
		lst.add(tempxml1.clone());
		tempxml1.clear();

		tempxml1.put("fieldname", "gender");
		tempxml1.put("basetablename", "notable");
		tempxml1.put("is_nullable", "no");
		lst.add(tempxml1.clone());
		tempxml1.clear();

		tempxml1.put("fieldname", "remark");
		tempxml1.put("basetablename", "notable");
		tempxml1.put("is_nullable", "yes");
		lst.add(tempxml1.clone());
		tempxml1.clear();

		conditionLst = lst;
	}
}
