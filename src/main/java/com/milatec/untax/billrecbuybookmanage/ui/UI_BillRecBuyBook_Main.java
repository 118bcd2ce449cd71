/*
 * List screen for bill purchase book records. initize builds the layout and embeds a query panel
 * and a list panel whose view ids come from configuration. It then picks up the unit and status
 * filters and the page roller, and loads the first page. refreshDb sends the filters and paging to
 * the service and shows one page plus the total count. jump records the new page before reloading.
 */
package com.milatec.untax.billrecbuybookmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billrecbuybookmanage.ibs.IBS_BillRecBuyBook;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BillRecBuyBook_Main extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;

	private FQueryPanel qTable;

	/**
	 * Public because the edit dialog reads its selected row in mod mode.
	 */
	public FListPanel lTable;

	// 查询区ID
	private static String UNTAX_BILLPLANL_SEACH_ID;

	// 列表区ID
	private static String UNTAX_BILLPLANL_TABLE_ID;

	// 当前页
	public int pageIndex = 1;

	// 页面滚动条
	public FPageRoller pageRoller;

	// 页面最大显示条数
	public int pageRows = 0;

	public FTreeAssistInput en_id;

	// 状态
	public FComboBox status;

	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/billrecbuybookmanage/xml/BillRecBuyBook_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"billrecbuybook", "search_id");
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"billrecbuybook", "table_id");

			qTable = new FQueryPanel();

			// Both panels are created from view ids read from the billrecbuybook section of the
			// configuration just above.
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);

			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			lTable = new FListPanel();

			lTable.create(UNTAX_BILLPLANL_TABLE_ID);

			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			// 搜索条件
			// 执收单位
			en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			status = (FComboBox) panel.getSubControl("status");

			// 查询页数
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// Page size comes from the roller, and this screen registers itself with the roller as
			// its Rollable.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);

			// Must run after en_id and status are assigned, since refreshDb reads both as filters.
			refreshDb(pageIndex, pageRows);

			add(panel);

			this.createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}

	public int refreshDb(int pageIndex, int pageRows) {
		int retCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billrecbuybookmanage/conf/BillRecBuyBook_Conf.xml");

			IBS_BillRecBuyBook beanBillRecBuyBook = (IBS_BillRecBuyBook) beanfactory
					.getBean("UnTax.BillRecBuyBook_Service");

			XMLData xmlCondition = new XMLData();

			// Only the unit and status controls feed the condition; the query panel is not read
			// here.
			xmlCondition.put("pageIndex", String.valueOf(pageIndex));
			xmlCondition.put("pageRows", String.valueOf(pageRows));
			// 执收单位
			xmlCondition.put("en_id", en_id.getValue());
			// 状态
			xmlCondition.put("status", status.getValue());

			List lstData = beanBillRecBuyBook
					.getBillRecBuyBookList(xmlCondition);
			// The service result is positional: element 0 holds the total matching count and
			// element 1 the rows of the requested page. For example, ["25", 10 rows] shows 10 rows
			// and tells the roller there are 25.
			List result = (List) lstData.get(1);
			retCount = Integer.parseInt(lstData.get(0).toString());

			// An empty page forces the total to 0 whatever element 0 said, and clears the table
			// before setData.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			return retCount;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			return retCount;
		} finally {
			// Restores the wait cursor set above on every path, including failures.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return retCount;
	}

	/*
	 * 跳转，翻页用
	 */
	public int jump(int pageIndex, int pageRows) {

		int ret = 0;
		try {

			// Stored first so the edit dialog's refresh after a save reuses this page.
			this.pageIndex = pageIndex;
			ret = refreshDb(pageIndex, pageRows);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
