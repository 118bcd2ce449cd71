/*
 * A modal dialog that searches bill records by bill type and start and end bill number, shows one
 * page of results in an upper table, and copies chosen rows into the calling InputFrame's fTable.
 * initize builds the panel from XML, fetches the IBS_BillInStoreApply service bean, wires the
 * buttons and page roller, then shows the dialog. Because the dialog is modal, the constructor
 * does not return until it is disposed. Each search goes through setTableData, which adds the
 * three inputs to sqlWhere, fetches one page, adds price and quantity figures in checkData and
 * recolors cells by expiry date.
 */
package com.milatec.untax.billinstoremanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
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
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStoreApply;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.beans.factory.BeanFactory;

/**
 * 入库申请(查询发票对话框)
 * 
 */
public class UI_SearchCheckBill_Edit extends JDialog implements Rollable {
	/**
	 * Static, so it is shared by every instance; initize assigns it just before lTable.create uses
	 * it as the table definition id.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;
	public FListPanel lTable; // 上部表格
	public FListPanel mxTable;
	private FPanel qTable; // 搜索条件表格
	public IBS_BillInStoreApply billInStoreBean;

	/**
	 * jump overwrites these from the page roller; the find button reuses pageRows but restarts at
	 * page 1.
	 */
	public int pageIndex = 1; // 当前页码
	public FPageRoller pageRoller;
	public int pageRows = 10; // 每页的行数
	// 条件查询
	private FTreeAssistInput billType;
	private FTextField bgnBill;
	private FTextField endBill;
	public String status;
	public String moduleID;

	/**
	 * Rows picked in this dialog are added to main.fTable.
	 */
	public InputFrame main;

	public String title;
	public String sqlWhere;
	private List two;
	private String three;
	/**
	 * Column name of untax_billname that is spliced into checkData's price query; when null, that
	 * query string is left null.
	 */
	private String price_id;
	/**
	 * When non-empty, setTableData keeps only bill types linked to this value in untax_unit_item.
	 */
	private String ien_id;
	/**
	 * Starts at 1 and is increased by each setTableData call; jump queries only while it is at
	 * least 1.
	 */
	public int iTimes = 1;

	// 构造函数!
	public UI_SearchCheckBill_Edit(InputFrame main) {
		super(Global.mainFrame, "票据维护界面", true);
		this.main = main;
		// Fields must be set before initize, because it reads title and only returns after the
		// modal dialog closes.
		initize();
	}

	// 构造函数!
	public UI_SearchCheckBill_Edit(InputFrame main, String title) {
		super(Global.mainFrame, title, true);
		this.main = main;
		this.title = title;
		initize();
	}

	public UI_SearchCheckBill_Edit(InputFrame main, String title,
			String sqlWhere) {
		super(Global.mainFrame, title, true);
		this.main = main;
		this.title = title;
		this.sqlWhere = sqlWhere;
		initize();
	}

	public UI_SearchCheckBill_Edit(InputFrame main, String title,
			String sqlWhere, List two) {
		super(Global.mainFrame, title, true);
		this.main = main;
		this.title = title;
		this.sqlWhere = sqlWhere;
		this.two = two;
		initize();
	}

	public UI_SearchCheckBill_Edit(InputFrame main, String title,
			String sqlWhere, List two, String three) {
		super(Global.mainFrame, title, true);
		this.main = main;
		this.title = title;
		this.sqlWhere = sqlWhere;
		this.two = two;
		this.three = three;
		initize();
	}

	public UI_SearchCheckBill_Edit(InputFrame main, String title,
			String sqlWhere, List two, String three, String price_id) {
		super(Global.mainFrame, title, true);
		this.main = main;
		this.title = title;
		this.sqlWhere = sqlWhere;
		this.two = two;
		this.three = three;
		this.price_id = price_id;
		initize();
	}

	// 构造函数
	public UI_SearchCheckBill_Edit(InputFrame main, String title,
			String sqlWhere, List two, String three, String price_id,
			String ien_id) {
		super(Global.mainFrame, title, true);
		this.main = main;
		this.title = title;
		this.sqlWhere = sqlWhere;
		this.two = two;
		this.three = three;
		this.price_id = price_id;
		this.ien_id = ien_id;
		initize();
	}

	public void initize() {
		try {

			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billinstoremanage/xml/SearchCheckBill_Edit.xml");

			// 加载XML界面

			FPanel panel = (FPanel) factory
					.createControlById("panel_main");
			// 发布BEAN
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInDepotApply_Conf.xml");
			billInStoreBean = (IBS_BillInStoreApply) factoryBean
					.getBean("UnTax.BillInStoreApply_Service");
			// 取得TABLE_ID
			UNTAX_BILLPLANL_TABLE_ID = "400005002013";

			qTable = (FPanel) panel.getSubControl("qTable");

			// 建立上面TABLE
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			FPanel panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(this.lTable);

			FLabel billtitle = (FLabel) panel.getSubControl("billtitle");
			billtitle.setText(title);
			// 取得所有BUTTON 按钮
			List qlist = UITools.getControlByType(
					(FPanel) panel.getSubControl("qTable"), "button");

			// 对所有BUTTON进行监控
			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			}

			// 取得所有BUTTON 按钮
			List list = UITools.getControlByType(
					(FPanel) panel.getSubControl("bpanel"), "button");

			// 对所有BUTTON进行监控
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			// These three inputs supply the filters that setTableData adds.
			billType = (FTreeAssistInput) panel.getSubControl("billtype");
			bgnBill = (FTextField) panel.getSubControl("bgnbill");
			endBill = (FTextField) panel.getSubControl("endbill");

			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			pageRows = 10;
			// Registers this dialog as the roller's Rollable, so paging goes through jump.
			pageRoller.setRollable(this);

			// mouseClicked below checks the source id, so only double-clicks on up_table act.
			lTable.addMouseListener(new RefMouseAdapter(this));

			getContentPane().add(panel);
			// Centred on screen: on a 1920-pixel-wide screen, x = (1920 - 850) / 2 = 535.
			Dimension d = new Dimension(850, 550);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// Blocks here until dispose is called, because the dialog is modal.
			this.setVisible(true);

		} catch (Exception err) {
			// Any setup failure is printed and swallowed, and the dialog is not shown.
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * Returns the total row count from setTableData, or 0 if an exception is thrown.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			// 本页码
			this.pageIndex = pageIndex;
			// 每页行数
			this.pageRows = pageRows;
			if (iTimes >= 1) {
				ret = setTableData(pageIndex, pageRows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each quote so the value stays inside a SQL literal, e.g. O'Hare becomes O''Hare;
		// null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * function:填充上部表格数据 表格名:up_table
	 */
	public int setTableData(int pageIndex, int pageRows) {
		iTimes++;
		int retCount = 0;
		// Cleared first so the table is empty if the query fails.
		lTable.removeData();

		try {
			String sqlWhere_ = this.sqlWhere;
			// sqlWhere must end with a column expression, because the bill type pattern is
			// appended directly: "x" plus type 01 gives "x like '%01%'". Empty input matches any
			// non-null value.
			sqlWhere_ = sqlWhere_
					+ "  like '%"
					+ escapeSql(Util.UIValueToDBValue(billType.getValue(), ""))
					+ "%' ";
			// Start and end numbers are substring matches, not range checks.
			sqlWhere_ = sqlWhere_
					+ " and  \t bgn_bill_no  like '%"
					+ escapeSql(Util.UIValueToDBValue(bgnBill.getValue(), "")) + "%' ";
			sqlWhere_ = sqlWhere_
					+ " and  \t end_bill_no  like '%"
					+ escapeSql(Util.UIValueToDBValue(endBill.getValue(), "")) + "%' ";
			if (ien_id != null && !ien_id.equals("")) {
				sqlWhere_ = sqlWhere_
						+ " and billtype_id "
						+ "in (select b.billtype_id from untax_unit_item a,untax_unititem_billform b  where a.chr_id=b.main_id and a.ien_id='"
						+ escapeSql(ien_id) + "') ";
			}

			// The service returns a two-element list: index 0 is the total count, index 1 holds
			// the rows of this page.
			List temList = billInStoreBean.findCheckData(pageIndex, pageRows,
					sqlWhere_);
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// An empty page forces the reported total to 0.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			if (two != null) {
				System.out.println("two    : " + two.toString());
			}

			Util
					.XMLDataKeyToOtherKey(result, "untax_billname_id",
							"billtype_id");
			Util.setBillLength(result);

			checkData(result);
			lTable.setData(Util.XMLDataKeyToOtherKey(result, "billtype_id",
					"untax_billname_id"));

			// The roller receives the total across all pages, not the size of this page.
			pageRoller.setTotalRows(retCount);

			// 设置颜色
			setCellColor();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return retCount;
	}

	/**
	 * 监控的响应函数
	 * 
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
		// The source id is read by reflection; a source without getId is logged and ignored.
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("up_table") && e.getClickCount() == 2) {

			try {

				// If the parent's first row has neither a name id nor a type id, it is treated as
				// an empty placeholder and cleared before the new row is added.
				FListPanel pTable = main.fTable;
				List PTableData = pTable.getData();
				if (PTableData != null && PTableData.size() > 0) {
					XMLData tempXml = (XMLData) PTableData.get(0);
					if (Util.UIValueToDBValue(tempXml.get("untax_billname_id"),
							"").equals("")
							&& Util.UIValueToDBValue(tempXml
									.get("untax_billtype_id"), "").equals("")) {
						pTable.removeData();
					}
				}
				XMLData mxlData = lTable.getCurrentRow();
				// The parent table expects the bill id under untax_billtype_id.
				mxlData.put("untax_billtype_id", mxlData
						.get("untax_billname_id"));
				// A fresh chr_id gives each added row its own key, even if the same bill is picked
				// twice.
				mxlData.put("chr_id", UUIDRandom.generate());
				pTable.addRow(mxlData);
				System.out.println("mxlData.toString() : "
						+ mxlData.toString());
				valueChanged();
				// Closing the dialog lets the blocked constructor return to the caller.
				dispose();
			} catch (Exception err) {
				err.printStackTrace();
			}

		}
	}

	/**
	 * 监控的响应函数
	 * 
	 * @param e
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

		if (id.equalsIgnoreCase("btn_find")) {

			try {
				// A new search always starts from page 1.
				setTableData(1, this.pageRows);
			} catch (Exception err) {
			}

		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		// 调整
		if (id.equalsIgnoreCase("btn_adjust")) {

			try {

				FListPanel pTable = main.fTable;
				List PTableData = pTable.getData();
				if (PTableData != null && PTableData.size() > 0) {
					XMLData tempXml = (XMLData) PTableData.get(0);
					// Unlike a double-click, the placeholder check here looks only at
					// untax_billname_id, and clears only when at least one row is checked.
					if (Util.UIValueToDBValue(tempXml.get("untax_billname_id"),
							"").equals("")
							&& lTable.getSelectedDataByCheckBox().size() > 0) {
						pTable.removeData();
					}
				}
				if (lTable.getSelectedDataByCheckBox().size() > 0) {
					for (int i = 0; i < lTable.getSelectedDataByCheckBox()
							.size(); i++) {
						XMLData mxlData = (XMLData) lTable
								.getSelectedDataByCheckBox().get(i);

						mxlData.put("untax_billtype_id", mxlData
								.get("untax_billname_id"));

						mxlData.put("chr_id", UUIDRandom.generate());
						pTable.addRow(mxlData);

						// Called once for each added row, not once per click.
						valueChanged();
					}
				}
				// Closes even when no row was checked.
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

	}

	/**
	 * Empty hook, called after each row is added to the parent table.
	 */
	public void valueChanged() {
	}

	/**
	 * Adds price figures to each row in place. Example: bills 1001 to 1100 give store_num 100;
	 * packnum 25 gives booknum 4; price 2.5 gives money 10 / Util.getPriceBook().
	 */
	public void checkData(List list) {

		try {
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData tempData = (XMLData) list.get(i);
					String billType = Util.UIValueToDBValue(tempData
							.get("billtype_id"), "");
					String whereSql = "";
					if (price_id != null) {
						whereSql = "select untax_billprice.chr_id as price_id ,untax_billprice.price,untax_billprice.muls,untax_billprice.measure,untax_billname.packnum from untax_billname ,untax_billprice where untax_billname."
								+ price_id
								+ " = untax_billprice.chr_id(+) and untax_billname.chr_id = '"
								+ escapeSql(billType) + "'";
					} else {
						whereSql = null;
					}

					// The bean factory and service are looked up again for every row.
					List findList = ((IBS_BillPubManage) BeanFactoryUtil
							.getBeanFactory(
									"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
							.getBean("UnTax.BillPubManage_Service"))
							.getListByWhereSql(whereSql);
					if (findList != null && findList.size() > 0) {
						try {
							XMLData findData = (XMLData) findList.get(0);
							if (findData != null) {
								// packnum defaults to 1 and price to 0.0 when missing.
								int packnum = Util.ObjToInt(findData
										.get("packnum"), 1);
								double price = Util.ObjToFloat(findData
										.get("price"), 0.0);
								int muls = Util.ObjToInt(findData.get("muls"),
										0);
								String measure = Util.UIValueToDBValue(findData
										.get("measure"), "");
								// The subtraction uses BigInteger so numbers too long for a long
								// still subtract exactly; only the difference is narrowed. A
								// non-numeric value throws, is caught at 482, and leaves the row
								// unchanged.
								long store_num = (new BigInteger(Util
										.UIValueToDBValue(tempData
												.get("end_bill_no"), "0"))
										.subtract(new BigInteger(Util
												.UIValueToDBValue(tempData
														.get("bgn_bill_no"), "0"))))
										.longValue() + 1;
								// Integer division drops a partial pack: 110 bills / 25 = 4.
								long booknum = store_num / packnum;
								double money = (price * booknum)
										/ Util.getPriceBook();

								tempData.put("untax_billprice_id", Util
										.UIValueToDBValue(findData
												.get("price_id"), ""));
								tempData.put("price", String.valueOf(price));
								tempData.put("measure", measure);
								tempData
										.put("store_num", String
												.valueOf(store_num));
								tempData.put("booknum", String.valueOf(booknum));
								tempData.put("money", String.valueOf(money));
								tempData.put("muls", String.valueOf(muls));
							} else {
								// Used when the lookup's first element is null: only the count is
								// set, using long arithmetic.
								long store_num = Util.ObjToLong(tempData
										.get("end_bill_no"), 0L)
										- Util.ObjToLong(tempData
												.get("bgn_bill_no"), 0L) + 1;
								tempData.put("store_num", String
										.valueOf(store_num));
							}

						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/*
	 * 按有效期设置单元格颜色：已过期为红色，三个月内到期为黄色
	 */
	protected void setCellColor() throws Exception {

		// Every column but the first shares one renderer instance, so the background must be set
		// on every call.
		DefaultTableCellRenderer tcr = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				// The view row index is used directly as an index into the table data.
				List list = lTable.getData();
				// Reset to white first, because the renderer component is reused for every cell.
				super.setBackground(Color.WHITE);

				if (list != null) {
					XMLData data = (XMLData) list.get(row);

					// Expects yyyy-MM-dd at the start: the year is read from positions 0-4, the
					// month from 5-7 and the day from 8-10.
					if (Util.UIValueToDBValue(data.get("canusedate"), "")
							.trim().length() >= 10) {
						String canuseDate = data.get("canusedate").toString();
						String thisDate = DateTimeUtils.getNowStrDate();
						String year = canuseDate.substring(0, 4);
						String month = canuseDate.substring(5, 7);
						String day = canuseDate.substring(8, 10);
						// Moves the date three months earlier: month 02 gives -1, which becomes
						// month 11 of the previous year; the day is kept.
						int monthValue = Integer.parseInt(month) - 3;
						// 跨年时回退到上一年
						if (monthValue < 1) {
							monthValue += 12;
							year = String.valueOf(Integer.parseInt(year) - 1);
						}
						String months = String.valueOf(monthValue);
						if (months.length() == 1) {
							months = "0" + months;
						}
						String useDate = year + "-" + months + "-" + day;

						// Red when compareTwoDate ranks today after canusedate; yellow when today
						// is after the date three months earlier.
						if (DateTimeUtils.compareTwoDate(thisDate, canuseDate) == 1) {
							super.setBackground(Color.RED);
						} else if (DateTimeUtils.compareTwoDate(thisDate,
								useDate) == 1) {
							super.setBackground(Color.YELLOW);
						} else {
							super.setBackground(Color.WHITE);

						}
					}

				}
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
			}
		};
		for (int j = 0; j < lTable.getColumnCount(); j++) {

			// Column 0 keeps its existing renderer.
			if (j != 0) {
				lTable.getColumnModel().getColumn(j).setCellRenderer(tcr);
			}

		}

	}

}
