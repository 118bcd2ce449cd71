/*
 * Shows a modal dialog for picking bill print plan rows and copying them into the parent
 * InputFrame's fTable. initize builds the layout from an XML file, gets the IBS_BillAllowPrint
 * service from a Spring bean factory, sets default filters, wires the listeners and then shows the
 * dialog. Searches from btn_find and page jumps from the page roller each build a query string,
 * either sqlWhere plus filter conditions or, in merge mode, a full grouped SELECT. The service
 * returns a row count and a row list, which fill lTable and the roller. Rows chosen by double
 * click or by checkbox plus btn_adjust are enriched, appended to the parent table, and the dialog
 * is disposed.
 */
package com.milatec.untax.billprintmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAllowPrint;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Rollable so that pageRoller can call jump whenever the user changes page.
 */
public class BillPlanCollect_Edit extends JDialog implements Rollable {
	/**
	 * Static, so it is shared by every instance; initize sets it before lTable.create uses it as
	 * the table definition id.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;

	/**
	 * Upper list of candidate plan rows; its id "up_table" is what mouseClicked checks to react to
	 * double clicks.
	 */
	public FListPanel lTable;

	public FListPanel mxTable;

	private FPanel qTable;

	public IBS_BillAllowPrint billprintBean;

	// 设置当前页初始值
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	// 设置页数 10
	public int pageRows = 10;

	private FTreeAssistInput billType;

	private FTimeChooser bgn_date;

	private FTimeChooser end_date;

	private FTreeAssistInput en_id;

	private FCheckBox union_data;

	private FCheckBox isAll;

	public String status;

	// 调用当前模式的MOUDLE_ID
	public String moduleID;

	public InputFrame main;

	public String title;

	/**
	 * Base query for unmerged searches; filter conditions are appended as " and ...", so it must
	 * already end inside a where clause. Merge mode ignores it and builds its own statement.
	 */
	public String sqlWhere;

	private List list;

	private String extra;

	private String price_id;

	/**
	 * Each constructor stores its arguments before calling initize, because initize shows a modal
	 * dialog and does not return until the dialog closes; title must already be set when the label
	 * text is filled in.
	 */
	public BillPlanCollect_Edit(InputFrame frame) {
		super(Global.mainFrame, "票据维护界面", true);
		this.main = frame;
		initize();
	}

	public BillPlanCollect_Edit(InputFrame frame, String title) {
		super(Global.mainFrame, title, true);
		this.main = frame;
		this.title = title;
		initize();
	}

	public BillPlanCollect_Edit(InputFrame frame, String title, String sqlWhere) {
		super(Global.mainFrame, title, true);
		this.main = frame;
		this.title = title;
		this.sqlWhere = sqlWhere;
		initize();
	}

	public BillPlanCollect_Edit(InputFrame frame, String title,
			String sqlWhere, List list) {
		super(Global.mainFrame, title, true);
		this.main = frame;
		this.title = title;
		this.sqlWhere = sqlWhere;
		this.list = list;
		initize();
	}

	public BillPlanCollect_Edit(InputFrame frame, String title,
			String sqlWhere, List list, String extra) {
		super(Global.mainFrame, title, true);
		this.main = frame;
		this.title = title;
		this.sqlWhere = sqlWhere;
		this.list = list;
		this.extra = extra;
		initize();
	}

	public BillPlanCollect_Edit(InputFrame frame, String title,
			String sqlWhere, List list, String extra, String price_id) {
		super(Global.mainFrame, title, true);
		this.main = frame;
		this.title = title;
		this.sqlWhere = sqlWhere;
		this.list = list;
		this.extra = extra;
		this.price_id = price_id;
		initize();
	}

	/**
	 * Order matters: the service and the controls are assigned before the defaults and listeners
	 * that use them, and setVisible comes last because the modal show blocks. Any exception is
	 * only printed, so the dialog may not appear.
	 */
	public void initize() {
		try {
			UIControlFactory contrlFactory = new UIControlFactory(
					"com/milatec/untax/billprintmanage/xml/BillPlanCollect_Edit.xml");
			// 创建主面版
			FPanel panel_main = (FPanel) contrlFactory
					.createControlById("panel_main");

			// 创建 Bean 工厂
			BeanFactory beanfactory = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
			this.billprintBean = (IBS_BillAllowPrint) beanfactory
					.getBean("UnTax.BillAllowPrint_Service");
			UNTAX_BILLPLANL_TABLE_ID = "400005001002005";
			this.qTable = (FPanel) panel_main.getSubControl("qTable");
			// 创建上列表
			this.lTable = new FListPanel();
			// The table columns come from the definition whose id is held in
			// UNTAX_BILLPLANL_TABLE_ID.
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");

			FPanel panelOutTable = (FPanel) panel_main.getSubControl("up");
			panelOutTable.add(lTable);
			FLabel billtitle = (FLabel) panel_main.getSubControl("billtitle");
			billtitle.setText(this.title);
			// 获查询面板中的所有按钮
			List qlist = UITools.getControlByType((FPanel) panel_main
					.getSubControl("qTable"), "button");
			// Every button in the query panel and in the bottom panel gets an adapter bound to
			// this dialog; their clicks end up in click, which switches on the button id.
			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			}
			List list = UITools.getControlByType((FPanel) panel_main
					.getSubControl("bpanel"), "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			this.billType = (FTreeAssistInput) panel_main
					.getSubControl("billtype");
			this.bgn_date = (FTimeChooser) panel_main
					.getSubControl("bgn_date");
			this.end_date = (FTimeChooser) panel_main
					.getSubControl("end_date");
			// The default range runs from one calendar month before today up to today, so the
			// first search already applies a date filter.
			bgn_date.setValue(DateTimeUtils.addCalendar(
					DateTimeUtils.getNowDate(), Calendar.MONTH, -1));
			end_date.setValue(DateTimeUtils.getNowStrDate());
			this.en_id = (FTreeAssistInput) panel_main
					.getSubControl("en_id");
			// The enterprise picker only offers enterprises linked to the logged-in user in
			// untax_ienusermanage.
			this.en_id.setIsSetValueByExistingData(false);
			this.en_id.setSearchCondition(" and chr_id in (select ien_id from untax_ienusermanage where user_id='"
					+ Global.getUserId() + "' )");

			this.union_data = (FCheckBox) panel_main
					.getSubControl("union_data");
			this.isAll = (FCheckBox) panel_main.getSubControl("isAll");

			this.pageRoller = (FPageRoller) panel_main
					.getSubControl("page_detail");
			this.pageRows = 10;
			// From here on, each page change calls jump with the new page index and page size.
			this.pageRoller.setRollable(this);

			lTable.addMouseListener(new RefMouseAdapter(this));

			getContentPane().add(panel_main);
			Dimension d = new Dimension(745, 450);
			setSize(d);
			// Centres the dialog. For example, on a 1920 by 1080 screen the 745 by 450 window is
			// placed at (587, 315).
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			
			this.setVisible(true);

		} catch (Exception err) {
			err.printStackTrace();
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * Stores the requested page and reloads it. The row count and any errors are handled inside
	 * setTableData, and this method returns 0.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 合并数据时，把每种票据的计划chr_id（以','连接）放到结果行上
	 */
	private void setUnionChrIds(List result) throws Exception {
		List dataList = new ArrayList();
		XMLData queryConditionData = new XMLData();
		List tempList = this.billprintBean
				.queryChrIdBillTypeDataList(queryConditionData);

		// An empty list builds no groups and leaves the result rows unchanged.
		if (tempList.size() > 0) {
			String billType = ((XMLData) tempList.get(0)).get(
					"billtype").toString();
			// Each id is followed by the separator "','". For example, (T1,a), (T1,b), (T2,c)
			// gives "a','b" for T1 and "c" for T2, which becomes a quoted list once wrapped in
			// single quotes.
			String chrIds = ((XMLData) tempList.get(0)).get(
					"chr_id")
					+ "','";
			for (int i = 1; i < tempList.size(); i++) {
				XMLData tempData = (XMLData) tempList.get(i);
				if (billType.equals(tempData.get("billtype"))) {
					chrIds += tempData.get("chr_id").toString()
							+ "','";
				} else {
					XMLData data = new XMLData();
					data.put("billtype", billType);
					data
							.put("chr_id", chrIds.subSequence(0,
									chrIds.length() - 3));
					dataList.add(data);
					billType = ((XMLData) tempList.get(i)).get(
							"billtype").toString();
					chrIds = ((XMLData) tempList.get(i))
							.get("chr_id") + "','";
				}
			}
			// The loop only stores a group when the bill type changes, so the last group is stored
			// here.
			XMLData data = new XMLData();
			data.put("billtype", billType);
			data.put("chr_id", chrIds.subSequence(0, chrIds
					.length() - 3));
			dataList.add(data);
		}
		// Each result row whose billtype equals a group's trimmed type gets that group's joined
		// ids in chr_id. Rows with no matching group keep their own chr_id.
		for (int i = 0; i < dataList.size(); i++) {
			XMLData tempData = (XMLData) dataList.get(i);
			String tempBillTypeStr = tempData.get("billtype")
					.toString().trim();
			for (int j = 0; j < result.size(); j++) {
				if (tempBillTypeStr.equals(((XMLData) result
						.get(j)).get("billtype").toString())) {
					((XMLData) result.get(j)).put("chr_id",
							tempData.get("chr_id").toString());
				}
			}
		}
	}

	/**
	 * Clears the table, builds the query, and fetches one page. findCheckData returns a list whose
	 * element 0 is the total row count and element 1 is the page's rows. Returns that count, or 0
	 * when the page is empty.
	 */
	public int setTableData(int pageIndex, int pageRows) {
		int retCount = 0;
		lTable.removeData();
		try {
			String sqlWhere_ = sqlWhere;
			// In merge mode the whole statement is replaced: plan amounts are summed over month1
			// to month12 per bill type, restricted to the current region, and the bill type,
			// enterprise and date filters are not applied.
			if (union_data.getValue().toString().equals("true")) {
				sqlWhere_ = " select b.billtype_id as billtype,        sum(b.month1 + b.month2 + b.month3 + b.month4 + b.month5 +\n"
						+ "           b.month6 + b.month7 + b.month8 + b.month9 + b.month10 +\n"
						+ "           b.month11 + b.month12) num\n"
						+ "  from untax_billprintplan a, untax_billprintplan_detail b,untax_billname c,ele_billkind k\n"
						+ " where a.is_deleted = 0\n"
						+ "   and b.is_deleted = 0 and c.chr_id = b.billtype_id and k.chr_id = c.billkind\n"
						+ "   and a.chr_id = b.main_id and k.chr_code not like '003%'\n"
						+ "   and rg_code = '" + Global.getCurrRegion() + "' \n";
				// While isAll is unchecked, only rows with isused = '0' are listed; this applies
				// in both modes.
				if (isAll.getValue().toString().equals("false")) {
					sqlWhere_ += " and isused ='0' ";
				}
				sqlWhere_ += " group by billtype_id ";
			} else {
				if (this.billType.getValue() != null
						&& !this.billType.getValue().equals("")) {
					sqlWhere_ += " and b.billtype_id = '"
							+ this.billType.getValue() + "' ";
				}
				if (en_id.getValue() != null
						&& !en_id.getValue().equals(""))
					sqlWhere_ += " and a.en_id ='" + en_id.getValue() + "'";
				// The date filter applies only when both dates are set. It compares the first ten
				// characters of create_date as text with BETWEEN, which includes both ends.
				if (bgn_date.getValue() != null
						&& !bgn_date.getValue().equals("")
						&& end_date.getValue() != null
						&& !end_date.getValue().equals("")) {
					sqlWhere_ = sqlWhere_
							+ " and  substr  (a.create_date,0,10)  between '"
							+ bgn_date.getValue() + "' and " + "'"
							+ end_date.getValue() + "'";
				}
				if (isAll.getValue().toString().equals("false")) {
					sqlWhere_ += " and isused ='0' ";
				}
			}

			System.out.println("选取计划sql : " + sqlWhere);
			List temList = this.billprintBean.findCheckData(pageIndex, pageRows,
					sqlWhere_);
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// An empty or null page forces the count to 0, so the roller shows no pages.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			if (union_data.getValue().toString().equals("true")
					&& result != null) {
				// Merge rows hold only billtype and num, so the plan ids behind each type are
				// attached here.
				setUnionChrIds(result);
			}
			this.lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return retCount;
	}

	/**
	 * The source's id is read by calling its getId through reflection; if that fails, the error is
	 * logged and the event is ignored. Only a double click on up_table that has a current row does
	 * anything.
	 */
	public void mouseClicked(MouseEvent e) {
		// 获取当前点击按钮的ID
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// 根据ID设置相应事件
		if (id.equalsIgnoreCase("up_table")) {
			if (e.getClickCount() == 2 && lTable.getCurrentRow() != null) {
				try {
					FListPanel pTable = main.fTable;
					List PTableData = pTable.getData();
					// If the parent table's first row has an empty billtype_id, the whole parent
					// table is cleared before the new row is added.
					if (PTableData != null && PTableData.size() > 0) {
						XMLData tempXml = (XMLData) PTableData.get(0);
						if (Util.UIValueToDBValue(tempXml.get("billtype_id"),
								"").equals("")
								&& Util.UIValueToDBValue(tempXml
										.get("billtype_id"), "").equals("")) {
							pTable.removeData();
						}
					}
					if (this.billprintBean == null) {
						initBO();
					}
					XMLData mxlData = lTable.getCurrentRow();
					Object billTypeIdObj = mxlData.get("billtype");
					Object printNumOBj = mxlData.get("num");
					// fenshu is num multiplied by the type's pack number, for example 5 × 100 =
					// 500. A pack number that is not numeric makes BigInteger throw, and the catch
					// below then skips adding the row.
					if (billTypeIdObj != null && printNumOBj != null) {

						// 创建Bean 工厂
						BeanFactory beanfactory = BeanFactoryUtil
								.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
						IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) beanfactory
								.getBean("UnTax.BillAllowPrint_Service");
						BigInteger print_num = new BigInteger(printNumOBj
								.toString());
						mxlData
								.put("fenshu", print_num
										.multiply(new BigInteger(
												beanBillAllowPrint
														.getPackNumByBillType(billTypeIdObj
																.toString()))));

					}
					// Looks up the printery for the trimmed bill type id.
					if (billTypeIdObj != null) {
						// 印刷厂编号
						mxlData
								.put("printery_id", this.billprintBean
										.queryPrinterByBIllType(billTypeIdObj
												.toString().trim()));
					}
					mxlData.put("billtype_id", billTypeIdObj);
					mxlData.put("print_num", printNumOBj);
					// The plan's chr_id is overwritten with a fresh UUID, so the row added to the
					// parent gets a new key.
					mxlData.put("chr_id", UUIDRandom.generate());
					pTable.addRow(mxlData);
					valueChanged();
					this.dispose();
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispatches on the clicked control's id, read the same way as in mouseClicked. Only the
	 * branch with a matching id runs.
	 */
	public void click(ActionEvent e) {
		// 获取当前点击按钮的ID
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// 根据ID定义执行事件
		if (id.equalsIgnoreCase("btn_find")) {
			// 查询面板的查询按钮
			try {
				String sqlWhere_ = sqlWhere;
				String rg_code = Global.getCurrRegion();
				if (union_data.getValue().toString().equals("true")) {
					sqlWhere_ = " select b.billtype_id billtype, \n"
							+ "       sum(b.month1 + b.month2 + b.month3 + b.month4 + b.month5 +\n"
							+ "           b.month6 + b.month7 + b.month8 + b.month9 + b.month10 +\n"
							+ "           b.month11 + b.month12) num\n"
							+ "  from untax_billprintplan a, untax_billprintplan_detail b,untax_billname c, ele_billkind k\n"
							+ " where a.is_deleted = 0\n"
							+ "   and b.is_deleted = 0\n"
							+ "   and a.chr_id = b.main_id and c.chr_id=b.billtype_id and k.chr_id = c.billkind\n"
							+ "   and a.rg_code = '"
							+ rg_code
							+ "'  and k.chr_code not like '003%'\n";

					if (isAll.getValue().toString().equals("false")) {
						sqlWhere_ += " and isused ='0' ";
					}
					sqlWhere_ += " group by billtype_id";
				} else {

					if (this.billType.getValue() != null
							&& !this.billType.getValue().equals("")) {
						sqlWhere_ += " and b.billtype_id = '"
								+ this.billType.getValue() + "' ";
					}
					if (en_id.getValue() != null
							&& !en_id.getValue().equals(""))
						sqlWhere_ += " and a.en_id ='" + en_id.getValue() + "'";

					if (bgn_date.getValue() != null
							&& !bgn_date.getValue().equals("")
							&& end_date.getValue() != null
							&& !end_date.getValue().equals("")) {
						sqlWhere_ = sqlWhere_
								+ " and   substr  (a.create_date,0,10)  between '"
								+ bgn_date.getValue() + "' and " + "'"
								+ end_date.getValue() + "'";
					}
					if (isAll.getValue().toString().equals("false")) {
						sqlWhere_ += " and isused ='0' ";
					}
				}

				System.out.println("plan_sql : " + sqlWhere);
				
				this.pageIndex = 1;
				// Uses the page index just reset to 1 together with pageRows.
				List temList = this.billprintBean.findCheckData(pageIndex, pageRows, sqlWhere_);
				List result = (List) temList.get(1);

				if (result == null || result.size() < 1) {
					lTable.removeData();
				}
				if (union_data.getValue().toString().equals("true")) {
					setUnionChrIds(result);
				}
				this.lTable.setData(result);
				// The total is 0 for an empty page; otherwise it is the count from element 0.
				pageRoller.setTotalRows(result == null || result.size() < 1 ? 0
						: Integer.parseInt(temList.get(0).toString()));
			} catch (Exception err) {
				err.printStackTrace();
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			// 关闭按钮
			try {
				// Disposing ends the modal show, so initize and the constructor that called it
				// return.
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		// Copies every checkbox-selected row into the parent table.
		if (id.equalsIgnoreCase("btn_adjust")) {
			// 取选按钮
			try {
				FListPanel pTable = main.fTable;
				List PTableData = pTable.getData();
				// Same rule as for a double click: an empty placeholder row at the top of the
				// parent table is cleared before rows are added.
				if (PTableData != null && PTableData.size() > 0) {
					XMLData tempXml = (XMLData) PTableData.get(0);
					if (Util.UIValueToDBValue(tempXml.get("billtype_id"), "")
							.equals("")
							&& Util.UIValueToDBValue(
									tempXml.get("billtype_id"), "").equals("")) {
						pTable.removeData();
					}
				}
				List selectDataList = lTable.getSelectedDataByCheckBox();
				if (selectDataList != null && selectDataList.size() > 0) {
					for (int i = 0; i < selectDataList.size(); i++) {
						XMLData mxlData = (XMLData) selectDataList.get(i);
						Object billTypeIdObj = mxlData.get("billtype");
						mxlData.put("billtype_id", billTypeIdObj);
						mxlData.put("print_num", mxlData.get("num"));
						// Unlike the double-click path, the plan's own chr_id is kept in chr_id1
						// before a new UUID replaces it.
						mxlData.put("chr_id1", mxlData.get("chr_id"));
						mxlData.put("chr_id", UUIDRandom.generate());

						BigInteger num = new BigInteger(mxlData.get("num")
								.toString());
						// Same fenshu rule, num times pack number, fetched through
						// getPackNumByBillType.
						mxlData.put("fenshu", num.multiply(new BigInteger(this
								.getPackNumByBillType(mxlData.get("billtype")
										.toString()))));
						if (billTypeIdObj != null) {
							mxlData
									.put("printery_id", this.billprintBean
											.queryPrinterByBIllType(billTypeIdObj
													.toString().trim()));
						}
						pTable.addRow(mxlData);
						System.out.println("mxlData.toString() : "
								+ mxlData.toString());
						// valueChanged runs once for each added row. If a later row throws, the
						// rows already added stay in the parent table.
						valueChanged();
					}
					// The dialog closes only when at least one row was selected; with none it
					// stays open.
					this.dispose();
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	/**
	 * Creates the service first if it is still null, so this works even when initize failed before
	 * assigning it.
	 */
	public String getPackNumByBillType(String billType) {
		if (this.billprintBean == null) {
			initBO();
		}
		return this.billprintBean.getPackNumByBillType(billType);
	}

	/**
	 * Fills billprintBean from the same configuration file and bean name that initize uses.
	 */
	private void initBO() {
		// 创建Bean 工厂
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
		billprintBean = (IBS_BillAllowPrint) factory
				.getBean("UnTax.BillAllowPrint_Service");
	}

	/**
	 * Empty here; it is called after each row is added to the parent table, so a subclass can
	 * override it to react at that point.
	 */
	public void valueChanged() {

	}

}
