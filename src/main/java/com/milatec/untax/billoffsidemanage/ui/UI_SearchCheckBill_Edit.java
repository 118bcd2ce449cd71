/*
 * Modal dialog owned by the main frame that searches check data by date range and bank through the
 * IBS_BillEndReport service, shows it in a paged list, and passes the selected rows to a
 * UI_BillEndReport_Edit for the same main panel. The constructor calls initize, which loads the
 * layout and bean, builds the list, wires buttons and the roller, and finally shows the dialog;
 * because the dialog is modal, that call blocks until the dialog is disposed. Roller jumps go
 * through setTableData, while the find button runs its own validated query. Both paths read the
 * filters from the qTable sub-controls and expect the total count at index 0 of the result and the
 * rows at index 1.
 */
package com.milatec.untax.billoffsidemanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillEndReport;
import com.milatec.untax.earningadjust.ui.UI_ListAdjust_Edit;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_SearchCheckBill_Edit extends JDialog implements Rollable {

	private static String UNTAX_BILLPLANL_TABLE_ID;

	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANLIST_TABLE_ID;

	public FListPanel lTable;

	public FListPanel mxTable;

	private FPanel qTable;

	public IBS_BillEndReport BillEndReportBean;

	public int pageIndex = 1;

	public FPageRoller pageRoller;

	/**
	 * Defaults to 10, is set to 10 again in initize, and after that takes whatever size the roller
	 * passes to jump.
	 */
	public int pageRows = 10;

	public String date1 = "";

	public String date2 = "";

	public String en = "";

	public String audit = "";

	private UI_ListAdjust_Edit listAdjust_Edit;

	/**
	 * Updated by valueChanged when the source control's id is pjly_zt.
	 */
	public String status;

	public String moduleID;

	/**
	 * Handed on to UI_BillEndReport_Edit when rows are adjusted.
	 */
	public UI_BillEndReport_Main main;

	public UI_SearchCheckBill_Edit(UI_BillEndReport_Main main) {
		super(Global.mainFrame, "票据装载维护界面", true);
		this.main = main;
		initize();
	}

	public void initize() {
		try {

			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/paymentbillmanage/xml/SearchCheckBill_Edit.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/paymentbillmanage/conf/BillEndReport_Conf.xml");
			BillEndReportBean = (IBS_BillEndReport) factoryBean
					.getBean("UnTax.BillEndReport_Service");
			// The list view id is fixed here, not read from config.
			UNTAX_BILLPLANL_TABLE_ID = "400007001001";

			qTable = (FPanel) panel.getSubControl("qTable");

			// list panel
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			FPanel panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			// button panel
			List qlist = UITools.getControlByType((FPanel) panel
					.getSubControl("qTable"), "button");

			// Buttons in both the query panel and bpanel get a RefAdapter built on this dialog;
			// click picks the action by the source button's id.
			for (int i = 0; (qlist != null) && (i < qlist.size()); i++) {

				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));

			}

			List list = UITools.getControlByType((FPanel) panel
					.getSubControl("bpanel"), "button");

			for (int i = 0; (list != null) && (i < list.size()); i++) {

				((FButton) list.get(i)).addActionListener(new RefAdapter(this));

			}
						
			FTreeAssistInput en_id = (FTreeAssistInput) panel
					.getSubControl("bank_id");
			
			en_id.setIsSetValueByExistingData(false);
			
			// Restricts the bank lookup to entries with level_num = 1.
			en_id.setSearchCondition(" and level_num = 1");			
			
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			pageRows = 10;
			pageRoller.setRollable(this);

			lTable.addMouseListener(new RefMouseAdapter(this));

			this.getContentPane().add(panel);

			// 设置对话框大小及位置
			Dimension d = new Dimension(900, 550);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// Modal: this call does not return until dispose is called, so the constructor
			// finishes only when the dialog closes.
			this.setVisible(true);

		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}

	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			ret = setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Null filter values become empty strings. Unlike btn_find, this path does not require dates
	 * or a bank before querying. An empty row list sets the count to 0; on failure the error is
	 * only printed.
	 */
	public int setTableData(int pageIndex, int pageRows) {
		int retCount = 0;
		this.lTable.removeData();
		try {
			String time_bgn = (((FTimeChooser) qTable
					.getSubControl("bgndate")).getValue() == null ? ""
					: ((FTimeChooser) qTable.getSubControl("bgndate"))
							.getValue().toString());
			String time_end = (((FTimeChooser) qTable
					.getSubControl("enddate")).getValue() == null ? ""
					: ((FTimeChooser) qTable.getSubControl("enddate"))
							.getValue().toString());
			String bank_id = (((FTreeAssistInput) qTable
					.getSubControl("bank_id")).getValue() == null ? "":
							((FTreeAssistInput) qTable
									.getSubControl("bank_id")).getValue().toString());

			List temList = BillEndReportBean.findCheckData(pageIndex, pageRows,
					time_bgn, time_end, bank_id);

			List result = (List) temList.get(1);

			retCount = Integer.parseInt(temList.get(0).toString());
			if (null == result || result.size() < 1) {
				this.lTable.removeData();
				retCount = 0;
			}

			this.lTable.setData(result);

			this.pageRoller.setTotalRows(retCount);

		} catch (Exception err) {
			System.out.println("查询并显示数据 : " + err.toString());

		}
		return retCount;
	}

	public void click(ActionEvent e) {
		String id = "";

		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Search requires both dates and a bank. It starts again from the first page with the
		// stored page size and refills the list and the roller total.
		if (id.equalsIgnoreCase("btn_find")) {
			try {
				String time_bgn = (((FTimeChooser) qTable
						.getSubControl("bgndate")).getValue() == null ? ""
						: ((FTimeChooser) qTable.getSubControl("bgndate"))
								.getValue().toString());
				String time_end = (((FTimeChooser) qTable
						.getSubControl("enddate")).getValue() == null ? ""
						: ((FTimeChooser) qTable.getSubControl("enddate"))
								.getValue().toString());
				String bank_id = (((FTreeAssistInput) qTable
						.getSubControl("bank_id")).getValue() == null ? "":
								((FTreeAssistInput) qTable
										.getSubControl("bank_id")).getValue().toString());

				if (time_bgn == null || time_bgn.equals("") || time_end == null
						|| time_end.equals("")) {
					new MessageBox("请选择时间！", 1, 1).show();
					return;
				}

				if (bank_id == null || bank_id.equals("")) {
					new MessageBox("请选择银行！", 1, 1).show();
					return;
				}

				pageIndex = 1;
				List temList = BillEndReportBean.findCheckData(pageIndex,
						pageRows, time_bgn, time_end, bank_id);

				List result = (List) temList.get(1);
				int retCount = Integer.parseInt(temList.get(0).toString());

				if (null == result || result.size() < 1) {
					this.lTable.removeData();
					retCount = 0;
				}

				this.lTable.setData(result);

				this.pageRoller.setTotalRows(retCount);

			} catch (Exception err) {
				System.out.println("find err :" + err.toString());
			}
		}

		// Requires at least one selected row. The bank value is read before dispose, and then the
		// edit dialog opens in "add" mode with the selected rows and the bank id, or "" when no
		// bank is chosen.
		if (id.equalsIgnoreCase("btn_adjust")) {
			try {
				List slist = this.lTable.getSelectedData();

				if (slist.size() <= 0) {
					new MessageBox("请选择一条数据！", 1, 1).show();
					return;
				}

				Object bankValue = ((FTreeAssistInput) qTable
						.getSubControl("bank_id")).getValue();

				// Closing this dialog first means only the edit dialog stays on screen.
				this.dispose();

				new UI_BillEndReport_Edit(main,
						"add", this.lTable.getSelectedData(), bankValue == null ? "" : bankValue.toString());

			} catch (Exception err) {
				System.out.println("add_row err : " + err.toString());
			}
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1)
						.show();
			}
		}

	}

	/**
	 * Only a change from the pjly_zt combo is acted on; changes from other sources leave status
	 * untouched.
	 */
	public void valueChanged(ValueChangeEvent e) {
		String id = "";

		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("pjly_zt")) {
			status = (String) ((FComboBox) this.qTable.getSubControl("pjly_zt")).getValue();
		}

	}

}
