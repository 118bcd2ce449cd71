/*
 * Shows a modal dialog where the user searches a paged list of records by date range and payer,
 * selects rows, and pushes the sum of their countmoney values back into the parent edit window.
 * The constructor takes the unit key, allotobj and record id from the parent, builds the layout
 * from XML, gets the service bean from a Spring bean factory, and routes every button to click
 * through RefAdapter. The page roller calls jump, which calls refreshDb to load one page and set
 * the total row count. btn_count runs CountData, which copies the selection and its sum into the
 * parent and closes the dialog.
 */
package com.milatec.untax.updowndivide.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.updowndivide.ibs.IBS_UpDownDivide;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_UpDownDivide_Edit_Count extends JDialog implements Rollable {
	private static final long serialVersionUID = 1L;

	/** 挂帐信息编辑窗口所在面板对象 */
	private FPanel qTable;

	/** 挂帐信息列表面板对象 */
	public FListPanel lTable;

	/** 当前编辑的记录主键 */
	public String main_id;

	/** 挂帐信息查询列表ＩＤ */
	private static String UNTAX_BILLPLANL_SEACH_ID;

	/** 挂帐信息内容列表ＩＤ */
	private static String UNTAX_BILLPLANL_TABLE_ID;

	/** 缴款书信息编辑界面对象 */
	private UI_UpDownDivide_UpEdit par_Main;

	/** 缺省值对象 */
	private DefaultValue defaultValue;

	/** 单位主键 */
	private String mk_id;

	/** 编码对象 */
	private String allotobj;

	/** 缴款测算字段值 */
	private String countmoney;

	/** 提示信息面板对象 */
	private FLabel info;

	/**
	 * 公共方法控制包
	 */
	public IBS_UpDownDivide beanUpDownDivide;

	/**
	 * 当前页号
	 */
	public int pageIndex = 1;

	/**
	 * 翻页器对象
	 */
	public FPageRoller pageRoller;

	/**
	 * 每页显示的记录条数
	 */
	public int pageRows = 0;

	/**
	 * 模块号
	 */
	private String ModuleID;

	/**
	 * 返回数据集合列表
	 */
	private List list;

	/**
	 * 创建金额测算对话框
	 * 
	 * @param bgMain
	 */

	public UI_UpDownDivide_Edit_Count(UI_UpDownDivide_UpEdit bgMain) {
		// The dialog is modal and owned by the main frame, so the caller's constructor call does
		// not return until the dialog is disposed.
		super(Global.mainFrame, "金额测算", true);

		this.par_Main = bgMain;

		// These reads happen before the try block, so a null mid or allotobj value throws
		// NullPointerException and the dialog is never built.
		this.mk_id = bgMain.mid.getValue().toString();

		this.allotobj = bgMain.allotobj.getValue().toString();

		this.main_id = bgMain.chr_id;

		try {

			// ******************************************************
			// 创建用户界面
			// ******************************************************
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/updowndivide/xml/UpDownDivide_Edit_Count.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			// ******************************************************
			// 创建系统服务类
			// ******************************************************
			BeanFactory factoryBean = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml");
			this.beanUpDownDivide = (IBS_UpDownDivide) factoryBean
					.getBean("UnTax.UpDownDivide_Service");

			// ******************************************************
			// 创建列表控件
			// ******************************************************
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"updowndivide", "detail_table");

			getContentPane().add(panel);

			this.lTable = new FListPanel();

			// The list layout comes from the "detail_table" entry of the "updowndivide" view
			// configuration.
			this.lTable.create(UNTAX_BILLPLANL_TABLE_ID);

			FPanel panelOutTable = (FPanel) panel.getSubControl("lTable");

			panelOutTable.add(this.lTable);

			// ******************************************************
			// 0、挂帐信息列表
			// ******************************************************

			this.qTable = (FPanel) panel.getSubControl("qTable");

			this.pageRoller = (FPageRoller) panel.getSubControl("page_detail");

			// This holds the roller's own page size; the roller later passes a page size into jump
			// on each page change.
			this.pageRows = pageRoller.getPageRows();

			// Registering this dialog as the Rollable makes each page move on the roller call
			// jump, and from there refreshDb.
			pageRoller.setRollable(this);

			// ******************************************************
			// 创建按钮并定义按钮事件
			// ******************************************************
			List qlist = UITools.getControlByType(
					(FPanel) panel.getSubControl("qTable"), "button");

			// Every button in the query area and in the bottom panel gets a RefAdapter, and click
			// then tells them apart by control id.
			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				FButton item = (FButton) qlist.get(i);
				item.addActionListener(new RefAdapter(this));
			}

			List list = UITools.getControlByType(
					(FPanel) panel.getSubControl("bpanel"), "button");

			for (int i = 0; list != null && i < list.size(); i++) {
				FButton item = (FButton) list.get(i);
				item.addActionListener(new RefAdapter(this));
			}

			Dimension d = new Dimension(800, 550);
			this.setSize(d);

			// This centres the 800 x 550 dialog on the screen.
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// Showing a modal dialog blocks here until it closes, so every listener and control
			// must be wired before this line.
			this.setVisible(true);
		} catch (Exception err) {
			// Setup errors are only printed, so the dialog may be missing its list or buttons.
			System.out.println("金额测算:" + err.toString());
		}

	}

	/**
	 * 响应按钮事件
	 * 
	 * @param e
	 */

	public void click(ActionEvent e) {
		String id = "";

		// ******************************************************
		// 从事件对象获取按钮编号
		// ******************************************************
		try {
			// The id is read by reflection, so any event source with a public no-argument getId
			// works; if the call fails, the error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);

			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// ******************************************************
		// 根据按钮编号响应按钮事件
		// ******************************************************

		if (id.equalsIgnoreCase("btn_find")) {
			try {
				// Each new search starts again from the first page.
				this.pageRoller.onFirst();
			} catch (Exception err) {
				System.out.println("find err :" + err.toString());
			}

		}

		if (id.equalsIgnoreCase("btn_count")) {

			try {
				// There are two guards: the first stops when the list holds no rows at all, and
				// the second stops when rows exist but none is selected.
				if (this.lTable.getData() == null
						|| this.lTable.getData().size() <= 0) {
					(new MessageBox("对不起，没有发现可以测算的缴款单!", 1,
							1)).show();
					return;
				}

				// 测算金额赋值
				List slist = lTable.getSelectedData();

				if (slist == null || slist.size() <= 0) {
					(new MessageBox("请选择要需要进行测算的记录！", 1,
							1)).show();
					return;
				}
				
				// CountData shows its own message box and then rethrows the error, and the catch
				// below only prints it.
				CountData();

			} catch (Exception err) {
				System.out.println("add_row err : " + err.toString());
			}
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				// Cancel closes the dialog and leaves the parent's fields and returnList
				// untouched.
				this.dispose();

			} catch (Exception err) {
				(new MessageBox(err.getMessage(), 1,
						1)).show();

			}
		}

	}

	/**
	 * 根据查询条件查询记录并显示数据，同时设置总记录数
	 * 
	 * @param pageIndex
	 *            页码
	 */
	public int refreshDb(int pageIndex, int pageRows) {

		int retCount = 0;

		// The wait cursor goes on the main frame and is reset in the finally block on every path,
		// early returns included.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// ******************************************************
			// 读取查询条件
			// ******************************************************
			String time_bgn = ((FTimeChooser) this.qTable
					.getSubControl("bgndate")).getValue() == null ? ""
					: ((FTimeChooser) this.qTable.getSubControl("bgndate"))
							.getValue().toString();

			String time_end = ((FTimeChooser) this.qTable
					.getSubControl("enddate")).getValue() == null ? ""
					: ((FTimeChooser) this.qTable.getSubControl("enddate"))
							.getValue().toString();

			String payer = ((FTextField) this.qTable.getSubControl("payer"))
					.getValue() == null ? "" : ((FTextField) this.qTable
					.getSubControl("payer")).getValue().toString();

			// ******************************************************
			// 组织参数：分页页号，每页记录个数，以及查询条件
			// ******************************************************
			XMLData UpDownDivideXml = new XMLData();
			// The page number and size are sent as strings together with the filters and the three
			// keys taken from the parent window.
			UpDownDivideXml.put("pageIndex", String.valueOf(pageIndex));
			UpDownDivideXml.put("pageRows", String.valueOf(pageRows));
			UpDownDivideXml.put("time_bgn", time_bgn);
			UpDownDivideXml.put("time_end", time_end);
			UpDownDivideXml.put("payer", payer);
			UpDownDivideXml.put("mk_id", mk_id);
			UpDownDivideXml.put("main_id", main_id);
			UpDownDivideXml.put("allotobj", allotobj);

			// ******************************************************
			// 查询出选择的挂帐单信息列表
			// ******************************************************
			List lstData = beanUpDownDivide.findUpDownDivideData(UpDownDivideXml);

			// ******************************************************
			// 从集合中获取第一组数据（记录总数），第二组数据（记录集合）
			// ******************************************************
			List result = (List) lstData.get(1);
			// The service reply holds the total count at index 0 and the rows of this page at
			// index 1; for example, a reply of "42" with 10 rows sets a total of 42.
			retCount = Integer.parseInt(lstData.get(0).toString());

			// An empty page forces the total to 0, whatever count the service reported, so the
			// roller shows no pages.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}

			// ******************************************************
			// 显示数据，同时设置翻页器对象的总记录数
			// ******************************************************
			this.lTable.setData(result);
			this.pageRoller.setTotalRows(retCount);
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			// On error the method returns the count parsed so far, which is 0 if the failure came
			// before parsing.
			return retCount;

		} catch (java.lang.Exception e) {
			System.out.println("err : " + e.toString());
			return retCount;
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return retCount;

	}

	/**
	 * @see com.milatec.pf.control.Rollable#jump(int, int)
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			// The page number is stored before the refresh, so it changes even when the refresh
			// fails.
			this.pageIndex = pageIndex;
			ret = this.refreshDb(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	/** 缴款测算，并将选择的数据缴款累加后显示在父窗口中 */
	private void CountData( ) throws Exception {

		try {

			// 获取选择的缴款日期和测算字段的ArrayList
			List listdata = lTable.getSelectedData();
			// 将选择的集合赋值于调用的窗口
			par_Main.returnList = lTable.getSelectedData(); 
			
			// The sum starts at zero, so an empty selection would produce "0".
			BigDecimal dbMoney = BigDecimal.ZERO;
			for (int i = 0; i < listdata.size(); i++) {
				
				// 循环累加选择的数据
				XMLData TmpXml = (XMLData) listdata.get(i);
				// A row with no countmoney throws NullPointerException, and a non-numeric value
				// throws NumberFormatException. For example, rows with 100.5 and 200.25 sum to
				// 300.75. The sum is kept as an exact decimal.
				dbMoney = dbMoney.add(new BigDecimal(TmpXml.get("countmoney").toString().trim()));
			}

			// 将所有已选择数据的合计显示在父窗口中
			this.par_Main.countmoney.setValue(dbMoney.toPlainString());

			// The same total goes into both countmoney and dividemoney, and toPlainString keeps it
			// out of exponent form, so 1000 shows as "1000" and not "1E+3".
			this.par_Main.dividemoney.setValue(dbMoney.toPlainString());

			// The dialog closes only after a successful sum; on error it stays open once the
			// message box is dismissed.
			this.dispose();

		} catch (Exception err) {

			(new MessageBox(err.getMessage(), 1,
					1)).show();

			// The error is rethrown so that click's handler also sees the failure.
			throw (err);
		}

	}

}
