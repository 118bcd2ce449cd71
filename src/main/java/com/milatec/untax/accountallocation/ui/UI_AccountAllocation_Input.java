/*
 * Shows a modal dialog that lists allocation records waiting to be received, filtered by the
 * module and bill number fields and paged through an FPageRoller. The page roller calls jump,
 * which stores the page settings and reloads through setTableData, so that method is the single
 * path that queries the service bean and fills lTable. A double-click on the table or the adjust
 * button sends each checked row to inputAllocation under ModuleID. It then closes the dialog and
 * reloads the owning main window at that window's own page.
 */
package com.milatec.untax.accountallocation.ui;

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
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.accountallocation.ibs.IBS_AccountAllocation;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Rollable so the page roller can call jump back when the user changes page or page
 * size.
 */
public class UI_AccountAllocation_Input extends JDialog implements Rollable {
	private static String UNTAX_InputAllocation_ID;
	public FListPanel lTable;
	public FListPanel mxTable;
	private FPanel qTable;
	private IBS_AccountAllocation AccountAllocationBean;
	public int pageIndex = 1;

	public FPageRoller pageRoller;
	public int pageRows = 10;
	private FTreeAssistInput mk_id;
	private FTextField Bill_no;
	public String status;
	public String ModuleID;
	public UI_AccountAllocation_Main main;
	public String title;
	public String sqlWhere = "1=1";
	private List two;
	/**
	 * Starts at 1 and grows by one on each setTableData call, so the check in jump passes.
	 */
	public int iTimes = 1;

	/**
	 * Because the dialog is modal and initize ends with setVisible(true), the constructor does not
	 * return until the dialog is closed.
	 */
	public UI_AccountAllocation_Input(UI_AccountAllocation_Main main,String title) {
		super(Global.mainFrame, title, true);
		this.main=main;
		this.title=title;
		initize();
	}

	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/accountallocation/xml/AccountAllocation_Input.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/accountallocation/conf/AccountAllocation_Conf.xml");
			AccountAllocationBean = (IBS_AccountAllocation) factoryBean
					.getBean("UnTax.AccountAllocation_Service");
			UNTAX_InputAllocation_ID="400003401003";
			qTable = (FPanel) panel.getSubControl("qTable");
			lTable = new FListPanel();
			// The id "up_table" is how mouseClicked recognises events coming from this table.
			lTable.create(UNTAX_InputAllocation_ID);
			lTable.setId("up_table");

			FPanel panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			FLabel billtitle = (FLabel) panel.getSubControl("billtitle");
			billtitle.setText(title);
			List qlist = UITools.getControlByType((FPanel) panel
					.getSubControl("qTable"), "button");

			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			}
			List list = UITools.getControlByType((FPanel) panel
					.getSubControl("bpanel"), "button");

			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			Bill_no=(FTextField)panel.getSubControl("bill_no");
			mk_id=(FTreeAssistInput)panel.getSubControl("mk_id");
			pageRoller = (FPageRoller) panel
					.getSubControl("page_detail");
			pageRows = 10;
			pageRoller.setRollable(this);
			// Mouse events on the table are routed to this dialog, where mouseClicked filters them
			// by the source's id.
			lTable.addMouseListener(new RefMouseAdapter(this));
			// ModuleID must be read before setVisible blocks, because both receive paths pass it
			// to inputAllocation.
			ModuleID=main.getModuleID();
			getContentPane().add(panel);
			Dimension d = new Dimension(850, 550);
			setSize(d);
			// Centres the dialog on screen; for example, a 1920x1080 screen gives a position of
			// (535, 265).
			setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// Kept last because the modal call blocks here; any failure before it is only printed,
			// and the dialog is not shown.
			setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * Returns the total row count for the roller, or 0 if loading throws.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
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
	 * Builds the filter on top of sqlWhere. A bill value of A1 becomes "1=1 and allocation_bill_no
	 * like '%A1%'".
	 */
	public int setTableData(int pageIndex, int pageRows) {
		iTimes++;
		int retCount = 0;
		// Clearing first means that a failed query leaves the table empty instead of showing the
		// old rows.
		lTable.removeData();
		try {
			String sqlWhere_=sqlWhere;
			if(mk_id.getValue() != null){
				sqlWhere_= sqlWhere_ + " and  \t allocation_mk_id = '"+escapeLiteral(Util.UIValueToDBValue(mk_id.getValue(),""))+"' ";
			}
			if(Bill_no.getValue() != null && !Bill_no.getValue().equals("")){
				sqlWhere_= sqlWhere_ + " and  \t allocation_bill_no  like '%"+escapeLiteral(Util.UIValueToDBValue(Bill_no.getValue(),""))+"%' ";
			}
			List temList = AccountAllocationBean.findInputData(pageIndex, pageRows,sqlWhere_);
			// The service reply holds the total count at index 0 and the page rows at index 1.
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			if (result == null || result.size() < 1) {
				lTable.removeData();
				// An empty page is reported as zero rows, so the roller shows no pages.
				retCount = 0;
			}
			if (result != null) {
				lTable.setData(result);
			}
			pageRoller.setTotalRows(retCount);
		} catch (Exception err) {
			err.printStackTrace();

		}
		return retCount;
	}

	private static String escapeLiteral(Object value) {
		// Doubles single quotes so a value can sit inside a SQL literal; O'Neil becomes O''Neil.
		return String.valueOf(value).replaceAll("'", "''");
	}

	/**
	 * 鼠标双击事件
	 */
	public void mouseClicked(MouseEvent e) {
		// The id is read through a reflective getId call; if the source has no such method, the
		// error is logged and the click is ignored.
		String id = "";

		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("up_table")) {
			if (e.getClickCount() == 2) {
				try {
					FListPanel pTable =  lTable;
					List PTableData = pTable
							.getSelectedDataByCheckBox();
					if (PTableData == null || PTableData.size() == 0) {
						new MessageBox("请选择接收调拨数据!", 2,
								1).show();
					} else if (PTableData != null && PTableData.size() > 0) {
						// Rows are sent one at a time. If one throws, the rows before it have
						// already been received, and the error box is shown instead of the success
						// message.
						for (int i = 0; i < PTableData.size(); i++) {
							XMLData tempXml = (XMLData) PTableData.get(i);
							if (lTable.getSelectedDataByCheckBox()
									.size() > 0) {
								AccountAllocationBean.inputAllocation(
										ModuleID, tempXml);
							}
								}
						new MessageBox("数据接收成功!", 2,
								1).show();
						this.dispose();
						// Reloads the main window at its saved page so the received rows show up
						// there.
						main.setTableData(main.iPageIndex, main.iPageRows);
							}
				} catch (Exception err) {
					err.printStackTrace();
					new MessageBox(err.getMessage(), 1,
							1).show();
				}
			}
		}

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

		if (id.equalsIgnoreCase("btn_find")) {
			try {
				// A new search always starts again at page 1 but keeps the last page size.
				setTableData(1, this.pageRows);
			} catch (Exception err) {

			}
		}
		if (id.equalsIgnoreCase("btn_cancel"))// 取消按钮
		{
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
				1).show();
			}
		}
 
		// Does the same as a double-click on the table: it receives every checked row, then closes
		// the dialog and reloads the main window.
		if(id.equalsIgnoreCase("btn_adjust"))// 调拨
		{
			try {
				FListPanel pTable =  lTable;
				List PTableData = pTable
						.getSelectedDataByCheckBox();
				if (PTableData == null || PTableData.size() == 0) {
					new MessageBox("请选择接收调拨数据!", 2,
							1).show();
				} else if (PTableData != null && PTableData.size() > 0) {
					for (int i = 0; i < PTableData.size(); i++) {
						XMLData tempXml = (XMLData) PTableData.get(i);
						if (lTable.getSelectedDataByCheckBox()
								.size() > 0) {
							AccountAllocationBean.inputAllocation(
									ModuleID, tempXml);
						}
							}
					new MessageBox("数据接收成功!", 2,
							1).show();
					this.dispose();
					main.setTableData(main.iPageIndex, main.iPageRows);
						}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}
 
	
	}

	/**
	 * Left empty, so the list reloads only when Find is pressed or the page changes.
	 */
	public void valueChanged() {
	}
}
