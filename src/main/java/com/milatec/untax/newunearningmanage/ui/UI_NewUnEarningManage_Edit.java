/*
 * Shows a modal dialog in which the user searches bills, views a bill's detail rows and starts a
 * refund for one bill. The constructor copies paging and module values from the main frame, then
 * builds the layout; the dialog is modal, so setVisible(true) at the end of initize does not
 * return until the dialog closes. The query fields feed setTableData (paged through jump) and the
 * btn_find branch of click. Both fill the upper table and the page roller, and a single click on
 * the upper table fills the lower one. The btn_adjust branch checks the selected bill with
 * getIsUnEarUnAuditData before it opens UI_NewUnEarningManage_Edit_Untrea.
 */
package com.milatec.untax.newunearningmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.newunearningmanage.ibs.IBS_NewUnEarningManage;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

@SuppressWarnings("rawtypes")
public class UI_NewUnEarningManage_Edit extends JDialog implements
		com.milatec.pf.control.Rollable {
	private static final long serialVersionUID = 1L;
	/**
	 * Control ids for the list and search panels, assigned inside initize rather than at
	 * declaration.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;
	private static String UNTAX_BILLPLANL_SEACH_ID;
	private static String UNTAX_BILLPLANLIST_TABLE_ID;

	public FListPanel lTable;// 上面table
	public FListPanel mxTable;// 下面table
	private FPanel qTable;// 查询panel

	public IBS_NewUnEarningManage NewUnEarningManageBean;

	public int pageIndex = 1;// 页数
	public FPageRoller pageRoller;
	public int pageRows = 20;// 行数
	/**
	 * ipageIndex and ipageRows keep the main frame's paging values taken in the constructor;
	 * pageIndex and pageRows are this dialog's own.
	 */
	public int ipageIndex = 1;// 页数
	public int ipageRows = 20;// 行数
 
	/**
	 * Mode given by the opener; jump reads it once and then clears it.
	 */
	private String DoMethod;
	public String date1 = "";
	public String date2 = "";
	public String en = "";
	public String payer = "";
	private UI_NewUnEarningManage_Edit listAdjust_Edit;
	private String[] status_name;
	private String[] all_status;
	/**
	 * Status filter sent with each query; it starts null and is set from the pjly_zt combo in
	 * valueChanged.
	 */
	public String status;
	public String moduleID;
	public UI_NewUnEarningManage_Main main;

	public UI_NewUnEarningManage_Edit(UI_NewUnEarningManage_Main main,
			String DoMethod) {
		super(Global.mainFrame, "收入退付", true);

		// These assignments must come before initize, because the modal setVisible(true) at its
		// end does not return until the dialog is closed.
		this.moduleID = main.getModuleID();
		this.ipageIndex = main.pageIndex;
		this.ipageRows = main.pageRows;
		this.DoMethod = DoMethod;
		this.main = main;
		initize();
	}

	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/newunearningmanage/xml/NewUnEarningManage_Edit.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/newunearningmanage/conf/NewUnEarningManage_Conf.xml");
			// 获得IBS_NewUnEarningManage的spring实例
			NewUnEarningManageBean = (IBS_NewUnEarningManage) factoryBean
					.getBean("UnTax.NewUnEarningManage_Service");
			UNTAX_BILLPLANL_TABLE_ID = "400003104002";
			UNTAX_BILLPLANL_SEACH_ID = "400003104001";
			UNTAX_BILLPLANLIST_TABLE_ID = "400003104003";

			// =================增加listpanel==================================
			// 查询
			qTable = (FPanel) panel.getSubControl("qTable");
			// 上
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			FPanel panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			// 下
			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);
			
			// Each button in the query panel and in bpanel gets a RefAdapter on this dialog; click
			// branches on the ids btn_find, btn_adjust and btn_cancel.
			List qlist = com.milatec.pf.control.UITools
			.getControlByType(
					(FPanel) panel.getSubControl("qTable"),
					"button");
			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			}
			// 按钮事件
			List list = com.milatec.pf.control.UITools
					.getControlByType(
							(FPanel) panel.getSubControl("bpanel"),
							"button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			// 设置翻页条监听器
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The roller's row count replaces the field default of 20, and this dialog becomes the
			// roller's Rollable, whose jump loads a page.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			// 增加单击
			lTable.addMouseListener(new RefMouseAdapter(this));
			this.getContentPane().add(panel);
			Dimension d = new Dimension(900, 550);
			this.setSize(d);
			// Centres the 900 x 550 dialog; on a 1920 x 1080 screen its corner lands at (510,
			// 265).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height-d.height) / 2);
			this.setVisible(true);

		} catch (Exception err) {
			// Any failure while building, including the bean lookup, is only printed to standard
			// output, and the constructor returns normally.
			System.out.println("err : " + err.toString());
		}
	}

	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			// When the dialog is opened with DoMethod "seachStraight", the first jump records the
			// page but loads nothing. DoMethod is then cleared, so each later jump loads.
			if (!DoMethod.equals("seachStraight"))
			{
				ret = setTableData(pageIndex, pageRows);
			}
			DoMethod = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 查询表体
	public int setTableData(int pageIndex, int pageRows) {
		int retCount = 0;
		// The upper table is emptied before the query, so a failed query leaves it empty.
		lTable.removeData();
		try {
			// An empty query control becomes an empty string, so a null getValue never reaches the
			// service.
			String time_bgn = ((FTimeChooser) qTable
				    .getSubControl("bgndate")).getValue() == null ? "": (((FTimeChooser) qTable.getSubControl("bgndate")).getValue()
				    .toString());    
			String time_end=((FTimeChooser) qTable
				    .getSubControl("enddate")).getValue() == null ? "": (((FTimeChooser) qTable.getSubControl("enddate")).getValue()
				    .toString());   
			// This local payer hides the field of the same name; the value sent is the text
			// field's.
			String payer = ((FTextField) qTable
					.getSubControl("payer")).getValue() == null ? ""
					: ((FTextField) qTable.getSubControl("payer"))
					.getValue().toString();
			
			String billno = ((FTextField) qTable
					.getSubControl("billno")).getValue() == null ? ""
					: ((FTextField) qTable.getSubControl("billno"))
							.getValue().toString();
			String en_id = ((FTreeAssistInput) qTable
					.getSubControl("en_name")).getValue() == null ? ""
							: ((FTreeAssistInput) qTable.getSubControl("en_name"))
							.getValue().toString();
			
			 // Bill number and unit go in the XMLData, while the dates and payer are separate
			 // arguments.
			 XMLData xmlQuery = new XMLData();
			 xmlQuery.put("bill_no",billno);
			 xmlQuery.put("en_id", en_id);
			
			// Passes no module id and "1" as the last argument, where the main frame passes its
			// module id and "0". Element 0 of the answer is the total row count and element 1 is
			// the page of rows: an answer of ["45", 20 rows] shows those rows and tells the roller
			// that 45 exist.
			List temList = NewUnEarningManageBean.findDataByName(pageIndex,
					pageRows, time_bgn, time_end, en, payer, xmlQuery, null, status, all_status,"1");
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// With no rows, both tables are cleared and the count is forced to 0, whatever element
			// 0 said.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				mxTable.removeData();
				retCount = 0;
			}
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (Exception err) {
			// A failure resets the roller to 0 rows and shows the message; the upper table stays
			// empty from the clear above.
			System.out.println("查询并显示数据 : " + err.toString());
			retCount = 0;
			pageRoller.setTotalRows(retCount);
			new MessageBox("查询并显示数据 : " + err.getMessage(), 1, 1).show();
		}
		return retCount;
	}

	/**
	 * Reads the source's id by reflection, so any control with a public getId can drive this
	 * method; a source without one is logged and ignored. Ids compare ignoring case.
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
		// This runs the same query as setTableData from page 1, but the upper table is not
		// cleared first, so the old rows stay if the call fails.
		if (id.equalsIgnoreCase("btn_find")) {
			try {
				String time_bgn = ((FTimeChooser) qTable
					    .getSubControl("bgndate")).getValue() == null ? "": (((FTimeChooser) qTable.getSubControl("bgndate")).getValue()
					    .toString());   
				String time_end = ((FTimeChooser) qTable
					    .getSubControl("enddate")).getValue() == null ? "": (((FTimeChooser) qTable.getSubControl("enddate")).getValue()
					    .toString());   
				String payer = ((FTextField) qTable
						.getSubControl("payer")).getValue() == null ? ""
						: ((FTextField) qTable.getSubControl("payer"))
						.getValue().toString();
				
				String billno = ((FTextField) qTable
						.getSubControl("billno")).getValue() == null ? ""
						: ((FTextField) qTable.getSubControl("billno"))
								.getValue().toString();
				String en_id = ((FTreeAssistInput) qTable
						.getSubControl("en_name")).getValue() == null ? ""
								: ((FTreeAssistInput) qTable.getSubControl("en_name"))
								.getValue().toString();
				
				 XMLData xmlQuery = new XMLData();
				 xmlQuery.put("bill_no",billno);
				 xmlQuery.put("en_id", en_id);
				
				// Only pageIndex is reset; pageRows keeps the roller's value.
				pageIndex = 1;
				List temList = NewUnEarningManageBean.findDataByName(pageIndex,
						pageRows, time_bgn, time_end, en, payer, xmlQuery, null, status, all_status,"1");
				List result = (List) temList.get(1);
				int retCount = Integer.parseInt(temList.get(0).toString());
				if (result == null || result.size() < 1) {
					lTable.removeData();
					mxTable.removeData();
					retCount = 0;
				}
				lTable.setData(result);
				pageRoller.setTotalRows(retCount);
			} catch (Exception err) {
				System.out.println("find err :" + err.toString());
			}
			
			
		}
	
		if (id.equalsIgnoreCase("btn_adjust"))
		{
			try {
				List slist = lTable.getSelectedData();
				// The empty case and the multi-row case show the same prompt; exactly one selected
				// row is required.
				if (slist.size() <= 0) {
					new MessageBox("请选择一条数据！", 1, 1).show();
					return;
				}
				if (slist.size() > 1) {
					new MessageBox("请选择一条数据！", 1, 1).show();
					return;
				} 
				
				
				XMLData xmlData = (XMLData)slist.get(0);
				// collect_id must be present, otherwise toString throws and the catch only prints.
				String  sColect_Id = xmlData.get("collect_id").toString();
		        // Only the flags "-1" and "-2" block the refund; any other value opens the refund
		        // window with this dialog as its owner.
		        String sFlag = NewUnEarningManageBean.getIsUnEarUnAuditData(sColect_Id);
		        if(sFlag.equals("-1")){ //调整未终审
		        	new MessageBox("对不起,该缴款书存在已调整但未终审的数据,不允许退付！", 1, 1).show();
		        	return;
		        }
		        if(sFlag.equals("-2")){ //退付未终审
		        	new MessageBox("对不起,该缴款书存在已退付但未终审的数据,不允许退付！", 1, 1).show();
		        	return;
		        }
		        new UI_NewUnEarningManage_Edit_Untrea(this);
			} 
			
			
			catch (Exception err) {
				System.out.println("add_row err : " + err.toString());
			}
		}
		if (id.equalsIgnoreCase("btn_cancel"))// 取消
		{
			try {
				// dispose closes this modal dialog, which lets setVisible, and so the opener's
				// constructor call, return.
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * Only a single click does anything: the current upper row's chr_id goes to
	 * findDataListByName, and the result replaces the lower table. Errors are printed, and the
	 * lower table keeps its earlier rows.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
			if (e.getClickCount() == 1) {
				int row = lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) lTable.getDataByIndex(row);
				mxTable.setData(NewUnEarningManageBean
                        .findDataListByName(billData.get("chr_id")
                                .toString(), null,null));
				return;
			}
		} catch (Exception e1) {
			System.out.println("mouseClicked e1 : " + e1.toString());
			return;
		}

	}

	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Choosing a status in pjly_zt reloads the current page with it, without resetting
		// pageIndex.
		if (id.equalsIgnoreCase("pjly_zt")) {
			status = (String) ((FComboBox) qTable
					.getSubControl("pjly_zt")).getValue();
			setTableData(pageIndex, pageRows);
		}

	}
}
