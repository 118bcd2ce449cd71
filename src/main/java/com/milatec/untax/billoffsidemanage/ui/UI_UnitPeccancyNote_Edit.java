/*
 * A modal dialog that lists the violation notes of one record, lets the user add and delete rows
 * in the table, and saves the whole list through the IBS_BillEndReport service. initize builds the
 * panel from an XML layout, gets the service from a Spring bean factory, registers a RefAdapter
 * bound to this dialog on every button, and then shows the dialog. Because the dialog is modal,
 * that setVisible call blocks inside the constructor until the dialog closes. The page roller
 * drives jump, which loads a page through setTableData. Save runs on a thread named "save" whose
 * run method checks the rows, calls addPeccancyNot and closes the dialog.
 */
package com.milatec.untax.billoffsidemanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillEndReport;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_UnitPeccancyNote_Edit extends JDialog implements Rollable, Runnable{
	/**
	 * Static, so the value that initize assigns is shared by every instance of this dialog.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;
	private static String UNTAX_BILLPLANL_SEACH_ID;
	private static String UNTAX_BILLPLANLIST_TABLE_ID;
	public FListPanel lTable,mxTable;
	private FPanel qTable;
	public IBS_BillEndReport BillEndReportBean;
	/**
	 * Current page and page size, overwritten by jump each time a page is loaded.
	 */
	public int pageIndex = 1;
	public FPageRoller pageRoller;
	public int pageRows = 10;
	private DefaultValue defaultValue;
	public String status;
	public String moduleID;
	public UI_BillEndReport_Main main;
	private String method;
	/**
	 * Record id sent to both findPeccancyNot and addPeccancyNot; it stays null when the
	 * one-argument constructor is used.
	 */
	private String bgTableGetRowChrID;

	/**
	 * Leaves bgTableGetRowChrID null, so queries and saves pass null as the record id; the blank
	 * title is replaced by setTitle in initize.
	 */
	public UI_UnitPeccancyNote_Edit(UI_BillEndReport_Main main) {
		super(Global.mainFrame, " ", true);
		this.main = main;
		initize();
	}
	
	public UI_UnitPeccancyNote_Edit(UI_BillEndReport_Main main, String bgTableGetRowChrID) {
		super(Global.mainFrame, "单位违规信息", true);
		this.main = main;
		this.bgTableGetRowChrID = bgTableGetRowChrID;
		initize();
	}
	
	/**
	 * Any exception is only printed, and setVisible comes last, so a failure partway leaves a
	 * partly built dialog that is never shown.
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/billoffsidemanage/xml/UnitPeccancyNote_Edit.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			// 根据从配置文件中得到名称，构造一个BeanFactory 实现类。
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml");
			BillEndReportBean = (IBS_BillEndReport) factoryBean.getBean("UnTax.BillEndReport_Service");
			// Must be set before lTable.create reads it a few lines below.
			UNTAX_BILLPLANL_TABLE_ID = "400005003013";
			defaultValue = new DefaultValue(this);
			qTable = (FPanel) panel.getSubControl("qTable");
			// 创建结果列表
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			FPanel panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			lTable.stopEditing();
			// 给查询栏中的按钮添加按钮事件响应
			List qlist = UITools.getControlByType((FPanel) panel.getSubControl("qTable"), "button");
			// The null check in the loop condition covers getControlByType returning null, in
			// which case no listeners are added.
			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			}

			// 给按钮栏中的按钮添加按钮事件响应
			List list = UITools.getControlByType((FPanel) panel.getSubControl("bpanel"), "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			System.out.println("bgTableGetRowChrID : " + bgTableGetRowChrID);

			// 获取分页组件，如果不分页，可略过这步
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// pageRows is reset to 10 before this dialog is registered as the Rollable whose jump
			// method the roller calls.
			pageRows = 10;
			pageRoller.setRollable(this);
			// 给列表添加鼠标事件响应
			lTable.addMouseListener(new RefMouseAdapter(this));

			// 设置界面大小并在屏幕中间显示
			this.setTitle("单位违规信息");
			this.getContentPane().add(panel);
			Dimension d = new Dimension(700, 400);
			this.setSize(d);
			// Centres the 700x400 window; on a 1920x1080 screen the location is ((1920-700)/2,
			// (1080-400)/2) = (610, 340).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit
					.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// 设置可见
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}
	
	/**
	 * 跳转到指定页并加载数据
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			// Stored before loading, so the fields hold the requested page even if the load fails.
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			ret = this.setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 显示当前页数据，返回总记录数
	 */
	public int setTableData(int pageIndex, int pageRows) {
		// Clearing first means a failed query leaves the table empty rather than showing the
		// previous page.
		int retCount = 0;
		lTable.removeData();
		try { 
			// The service must return a list whose element 1 is the page's rows and whose element
			// 0 is the total row count, read through its string form.
			List temList = BillEndReportBean.findPeccancyNot(pageIndex, pageRows, this.bgTableGetRowChrID);
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// An empty or null page forces the count to 0. For example, a total of 25 with an
			// empty page 4 of 10 rows reports 0, not 25.
			if (result == null || result.size() < 1){
				lTable.removeData();
				retCount = 0;
			}
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (Exception err) {
			// If get(1) or the parse fails, 0 is returned. If setData fails after the parse, the
			// parsed count is returned but the roller is not updated.
			System.out.println("查询并显示数据 : " + err.toString());
		}
		return retCount;
	}

	
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The id is read by reflection, so any source with a public getId works. A source
			// without one is logged and the event is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if(id.equalsIgnoreCase("add_row")){
			try {
				// The comment string is split on ";", giving mostly_problem and transact_idea; for
				// example "A;B" gives A and B. Without a ";", arry[1] throws, the error is printed
				// and no row is added.
				String errMsg = BillEndReportBean.getUntaxPeccancyComment();
				String[] arry = errMsg.split(";");
				String chr_id = UUIDRandom.generate();
				// Cloning gives each new row its own copy and leaves the default template
				// unchanged.
				XMLData defxmlData = (XMLData) defaultValue.row_data.clone();
				defxmlData.put("chr_id", chr_id);
				defxmlData.put("handler", Global.getUserName());
				defxmlData.put("mostly_problem",arry[0]);
				defxmlData.put("transact_idea",arry[1]);

				defxmlData.put("en_id",main.en_idstr);

				// The row only goes into the table; nothing reaches the service until btn_save.
				lTable.addRow(defxmlData);
				
				
				System.out.println("defxmlData.toString() : " + defxmlData.toString());
			} catch (Exception err) {
				System.out.println("add_row : " + err.toString());
			}
		}
		if (id.equalsIgnoreCase("del_row")) {
			if (lTable.getSelectedData() == null||lTable.getSelectedData().size() < 1) {
				new MessageBox("请选择要删除的记录！", 2, 1).show();
			} else {
				lTable.deleteSelectedRows();
			}
		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				// The thread name "save" is what run checks to choose its save branch.
				Thread save = new Thread(this, "save");
				save.start();
			} catch (Exception err) {
				System.out.println("票据结报申请 录入界面>保存:" + err.toString());
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
	
	public void run() {
		// Any other thread name makes run do nothing.
		if(Thread.currentThread().getName().equalsIgnoreCase("save")){
			try {
				List selectList = lTable.getData();
				// A null list or any null row stops the save before the dialog is disabled; an
				// empty list passes and is sent to the service.
				if(selectList == null)throw new Exception("明细数据不能为空！");
				for(int i = 0;i < selectList.size();i++){
					XMLData selectXMLData = (XMLData) selectList.get(i);
					if(selectXMLData == null)throw new Exception("明细数据不能为空！");
				}
				this.setEnabled(false);
				ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
				this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				try {
					BillEndReportBean.addPeccancyNot(selectList, this.bgTableGetRowChrID);
				} finally {
					pf.dispose();
				}
				new MessageBox("信息保存成功!", 2, 1).show();
				this.dispose();
			} catch (Exception err) {
				// On failure the dialog is re-enabled and the cursor restored so the user can
				// retry. The message shows the exception text.
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
	
	public void valueChanged(ValueChangeEvent e){
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Only the pjly_zt combo box is tracked; its value is kept in status.
		if(id.equalsIgnoreCase("pjly_zt")){
			status = (String) ((FComboBox)qTable.getSubControl("pjly_zt")).getValue();
		}
	}
}
