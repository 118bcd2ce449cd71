/*
 * Shows a modal dialog for finding earning records that can still be adjusted. Matches are listed
 * page by page in an upper table, and the details of a clicked record appear in a lower one. The
 * constructor copies context from the main window and calls initize, which builds the controls
 * from an XML layout, gets the service bean from a Spring factory and wires the buttons, the page
 * roller and the mouse listener back to this object. Searches run from the filter controls through
 * setTableData into the service and back into the upper table and page roller, started either by
 * jump or by the find button. Choosing one row and pressing adjust first checks the record's
 * pending state with the service, then opens the adjustment editor.
 */
package com.milatec.untax.newearningadjust.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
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
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.newearningadjust.ibs.IBS_NewEarningAdjust;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_NewSearchStraightdeal_Edit extends JDialog implements Rollable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set from configuration on every initize call; as static fields they are shared by all
	 * instances, so the latest dialog's values are the ones kept.
	 */
	private static String UNTAX_NEWEAR_QRY_TABLE_ID;

	private static String UNTAX_NEWEAR_QRY_TABLELIST_ID;

	/**
	 * Passed unchanged as the second argument of findCollectListData whenever a row's details are
	 * loaded.
	 */
	private static String QRYFLAG = "0"; // 查询新收入记录来源

	public FPanel qTable;

	public FListPanel lTable; // 提供查询的List

	public FListPanel mxTable; // 提供查询新收入明细的List

	public IBS_NewEarningAdjust newEarningAdjustBean; // 业务对象

	/**
	 * Holds the page last requested through jump, or 1 after a find; it is a page number, not a
	 * page count.
	 */
	public int pageIndex = 1; // 每页查询时显示的页数

	/**
	 * Replaced in initize by the page roller's own row setting, so 20 only lasts until setup runs.
	 */
	public int pageRows = 20; // 每页查询时显示的行数

	public int main_pageIndex = 1;

	public int main_pageRows = 20;

	public FPageRoller pageRoller; // 翻页器

	private FTimeChooser time_BgnDate; // 起始时间

	private FTimeChooser time_EndDate; // 结束时间

	public FTreeAssistInput tree_Ien_Id; // 纳税人识别号

	public FTextField text_BillNo; // 退付票号/入库单号

	public FTextField text_Payer; // 入账部门

	/**
	 * Compared with "add" in jump and emptied there after the first call, so adjust dialogs opened
	 * after any page change receive an empty string.
	 */
	private String DoMethod;

	public String status;

	public String moduleID;

	public UI_NewEarningAdjust_Main bgMain;

	/**
	 * 收入调整-列表调整-查询新收入记录(编辑状态时)
	 * 
	 * @param bgMain
	 * @param DoMethod
	 */
	public UI_NewSearchStraightdeal_Edit(UI_NewEarningAdjust_Main bgMain, String DoMethod) {
		super(Global.mainFrame, "收入调整", true);
		this.moduleID = bgMain.getModuleID();
		this.main_pageIndex = bgMain.pageIndex;
		this.main_pageRows = bgMain.pageRows;
		this.DoMethod = DoMethod;
		this.bgMain = bgMain;
		// initize ends by showing this modal dialog, so the constructor does not return until the
		// dialog is closed.
		initize();
	}

	/**
	 * 窗体初始数据化
	 */
	public void initize() {
		try {
			UIControlFactory controlFactory = new UIControlFactory(
					"com/milatec/untax/newearningadjust/xml/NewSearchStraightdeal_Edit.xml");
			FPanel panel_Main = (FPanel) controlFactory.createControlById("panel_main");

			// 实例化业务对象
			BeanFactory beanFactory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/newearningadjust/conf/NewEarningAdjust_conf.xml");
			newEarningAdjustBean = (IBS_NewEarningAdjust) beanFactory.getBean("UnTax.NewEarningAdjust_Service");

			UNTAX_NEWEAR_QRY_TABLE_ID = ConfigUtil.getStrViewObject("newearningmanage", "table_id");
			// Both ids must be read before the list panels below are created from them.
			UNTAX_NEWEAR_QRY_TABLELIST_ID = ConfigUtil.getStrViewObject("newearningmanage", "tableList_id");

			qTable = (FPanel) panel_Main.getSubControl("qTable");

			// 查询新收入记录List
			lTable = new FListPanel();
			lTable.create(UNTAX_NEWEAR_QRY_TABLE_ID);
			lTable.setId("up_table");
			FPanel panelOutTable = (FPanel) panel_Main.getSubControl("up");
			panelOutTable.add(lTable);

			// 查询新收入明细记录List
			mxTable = new FListPanel();
			mxTable.create(this.UNTAX_NEWEAR_QRY_TABLELIST_ID);
			panelOutTable = (FPanel) panel_Main.getSubControl("down");
			panelOutTable.add(mxTable);

			time_BgnDate = (FTimeChooser) panel_Main.getSubControl("bgndate");
			time_EndDate = (FTimeChooser) panel_Main.getSubControl("enddate");
			tree_Ien_Id = (FTreeAssistInput) panel_Main.getSubControl("en_id");
			text_Payer = (FTextField) panel_Main.getSubControl("payer");
			text_BillNo = (FTextField) panel_Main.getSubControl("bill_no");

			// button注册方法
			List qlist = UITools.getControlByType((FPanel) panel_Main.getSubControl("qTable"), "button");
			// Every button in the query panel and in the bottom panel gets its own RefAdapter on
			// this dialog; the null check skips a panel that has no buttons.
			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			}

			List list = UITools.getControlByType((FPanel) panel_Main.getSubControl("bpanel"), "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			// 注册翻页器
			pageRoller = (FPageRoller) panel_Main.getSubControl("page_detail");
			// The roller's row setting is read before the roller is bound to this dialog, so pages
			// requested through jump and through the find button use the same size.
			this.pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);

			// 注册1个鼠标监听器
			lTable.addMouseListener(new RefMouseAdapter(this));

			this.getContentPane().add(panel_Main);
			// Centres a fixed 900 by 550 dialog: on a 1920 by 1080 screen it is placed at x =
			// (1920 - 900) / 2 = 510 and y = (1080 - 550) / 2 = 265.
			Dimension dim = new Dimension(900, 550);
			this.setSize(dim);
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - dim.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - dim.height) / 2);
			// Must come last, because a modal dialog blocks here until it is disposed.
			this.setVisible(true);
		} catch (Exception err) {
			// Any setup failure is printed and shown in a message box, and the dialog may never appear.
			new MessageBox(err.getMessage(), 1, 1).show();
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * 翻页器,新增时不查询
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			// In add mode only the first call skips the query; DoMethod is then emptied, so every
			// following page change queries.
			if (!DoMethod.equals("add"))
				ret = setTableData(pageIndex, pageRows);// 查询新收入数据
			DoMethod = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays 0 when the query is skipped.
		return ret;
	}

	/**
	 * 查询新收入数据
	 * 
	 * @param pageIndex
	 * @param pageRows
	 * @return
	 */
	public int setTableData(int pageIndex, int pageRows) {
		int retCount = 0;
		// Clears the upper list before querying, so a failed query leaves it empty rather than
		// showing old rows.
		lTable.removeData();
		try {
			XMLData xmlQuery = new XMLData();
			xmlQuery.put("pageindex", String.valueOf(pageIndex));
			xmlQuery.put("pagerows", String.valueOf(pageRows));
			xmlQuery.put("bgndate", this.time_BgnDate.getValue()); // 起始时间
			xmlQuery.put("enddate", this.time_EndDate.getValue()); // 结束时间
			xmlQuery.put("ien_id", this.tree_Ien_Id.getValue()); // 纳税人识别号
			xmlQuery.put("payer", this.text_Payer.getValue()); // 入账部门
			xmlQuery.put("billno", this.text_BillNo.getValue()); // 退付票号/入款单号

			// 根据查询条件到查询主List
			List temList = this.newEarningAdjustBean.findCanEarAdjustData(xmlQuery);
			// The service result is read as [total count, row list]. A shorter list throws and is
			// printed and shown in a message box.
			List result = (List) temList.get(1);// 存取主List中的数据
			retCount = Integer.parseInt(temList.get(0).toString());// 总记录数
			// An empty or missing row list also clears the detail list and forces the total to 0,
			// whatever count the service returned.
			if (result == null || result.size() < 1) {
				lTable.removeData(); // 主List没有记录时,清空主List
				mxTable.removeData(); // 明细List也清空
				retCount = 0;
			}
			// Runs even when the result is empty or null, after the lists were cleared above.
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
			System.out.println("查询并显示数据 : " + err.toString());
		}
		// If an error occurs after the count was parsed, that count is still returned.
		return retCount;
	}

	/**
	 * 各种按钮Button注册方法
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			// Buttons are told apart by calling getId on the event source through reflection; a
			// source without that method is logged and ignored.
			Method md = e.getSource().getClass().getMethod("getId", null);
			id = (String) md.invoke(e.getSource(), null);
		} catch (Exception enon) {
			LogClient.error(enon.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_find")) // 查询
		{
			try {
				// A new search always restarts at page one, keeping the page size taken from the
				// roller.
				this.pageIndex = 1; // 从第一页查询记录
				setTableData(this.pageIndex, this.pageRows);
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
				System.out.println("find err :" + err.toString());
			}
		}

		if (id.equalsIgnoreCase("btn_adjust")) // 调整
		{
			try {
				List slist = lTable.getSelectedData(); // 获取查询新收入List中，选中的新收入记录
				// Exactly one selected row is required; selecting none or several shows the same
				// prompt.
				if (slist.size() <= 0) {
					new MessageBox("请选择一条数据！", 1, 1).show();
					return;
				} else {
					if (slist.size() > 1) {
						new MessageBox("请选择一条数据！", 1, 1).show();
						return;
					}
				}
				XMLData xmlData = (XMLData) slist.get(0); // 新收入退付票
				String sColect_Id = xmlData.get("chr_id").toString(); // 新收入退付票记录的ID号
				// The returned flag decides the outcome: "-1" means an adjustment on this record
				// awaits final approval, "-2" means a refund does, and any other value lets the
				// adjustment go ahead.
				String sFlag = this.newEarningAdjustBean.getIsEarUnAuditData(sColect_Id); // 判断退付票上是否有正在审批的退付

				if (sFlag.equals("-1")) {
					new MessageBox("对不起,该缴款书存在已调整但未终审的数据,不允许调整！", 1, 1).show();
					return;
				}
				if (sFlag.equals("-2")) {
					new MessageBox("对不起,该缴款书存在已退付但未终审的数据,不允许调整！", 1, 1).show();
					return;
				}

				// Opens the adjustment editor with this dialog as its context, passing the current
				// DoMethod.
				new UI_NewListAdjust_Edit(this, DoMethod); // 收入调整-列表调整-退付调整(列表选择方式)(编辑状态时)
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
				System.out.println("btn_adjust err : " + err.toString());
			}
		}

		if (id.equalsIgnoreCase("btn_cancel")) // 取消
		{
			try {
				this.dispose(); // 关闭当前界面
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * 鼠标单击事件
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method md = e.getSource().getClass().getMethod("getId", null);
			id = (String) md.invoke(e.getSource(), null);
		} catch (Exception enon) {
			System.out.println(enon.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("up_table")) // 查询主List
		{
			// Only a single left click loads details; a double click or another mouse button does
			// nothing here.
			if ((e.getButton() == MouseEvent.BUTTON1) && e.getClickCount() == 1) {
				try {
					// Reads the clicked row of the upper list and uses its chr_id with QRYFLAG to
					// fetch the detail rows, which replace the lower list's contents.
					int row = lTable.getCurrentRowIndex(); // 获取当前行Index
					XMLData billData = (XMLData) (lTable.getDataByIndex(row)); // 根据Index获得XML数据

					// 新收入缴款书/入库单/手工录入明细
					mxTable.setData(this.newEarningAdjustBean.findCollectListData(billData.get("chr_id").toString(), QRYFLAG));
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}
	}
}
