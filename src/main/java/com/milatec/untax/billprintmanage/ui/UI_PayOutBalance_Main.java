/*
 * Builds a payout voucher stock screen that lists balances filtered by status, date range and
 * region, with inbound detail rows for a selected balance. `initize` lays out the panels and picks
 * up the filter controls, then loads the first page. `refreshDb` runs again whenever the status
 * changes or the roller pages. Each run sets toolbar button visibility by status, queries
 * `PayOutBalance_Service` with only the filters that have values, fills the list and clears the
 * details. A single click on a list row loads its details by `chr_id`.
 */
package com.milatec.untax.billprintmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billprintmanage.ibs.IBS_PayOutBalance;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.event.MouseEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_PayOutBalance_Main extends FModulePanel implements Rollable {
	private static String PayOutBillBalance_top;
	private static String PayOutBillBalance_down;
	private static String PayOutBillBalance_qry;
	private FQueryPanel qTable;
	public FListPanel lTable;
	public FListPanel mxTable;

	/**
	 * Unlike most handlers here, a setup failure is rethrown as a `RuntimeException` after being
	 * printed.
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billprintmanage/xml/UI_PayOutBalance_Main.xml");

			FPanel panel = (FPanel) factory.createControlById("panel_main");

			PayOutBillBalance_top = ConfigUtil.getStrViewObject(
					"PayOutBalance", "main_top");
			PayOutBillBalance_down = ConfigUtil.getStrViewObject(
					"PayOutBalance", "main_down");
			PayOutBillBalance_qry = ConfigUtil.getStrViewObject(
					"PayOutBalance", "main_qry");

			/** 支出凭证库存查询面板 */
			qTable = new FQueryPanel();
			qTable.create(PayOutBillBalance_qry);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			cmbxstatus = (FComboBox) panel.getSubControl("cmbxstatus");
			cmbxstatus.addValueChangeListener(new RefValueChange(this));
			
			// The date choosers and region input are read only inside `refreshDb`, so changing
			// them alone does not reload the list.
			bgn_date = (FTimeChooser) panel.getSubControl("bgn_date");
			end_date = (FTimeChooser) panel.getSubControl("end_date");
			rg_code = (FTreeAssistInput) panel.getSubControl("rg_code");

			/** 单据库存查询结果面版 */
			lTable = new FListPanel();
			lTable.create(PayOutBillBalance_top);
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			/** 入库单据面版 */
			mxTable = new FListPanel();
			mxTable.create(PayOutBillBalance_down);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);
			
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);
			add(panel);
			createToolBar();
			
			this.setSize(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
			refreshDb() ;
			lTable.addMouseListener(new RefMouseAdapter(this));
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			throw new RuntimeException(err);
		}
	}

	public void valueChanged(ValueChangeEvent e) {
		this.refreshDb();
	}

	/**
	 * Reloads the current page and returns the page count, rounded up from the total rows. With 45
	 * rows and 20 per page, 45 % 20 = 5, so the result is 45 / 20 + 1 = 3. The division sits
	 * outside the try block, so `iPageRows` must be nonzero.
	 */
	public int refreshDb() {
		iTimes++;
		int iCount = 0;
		
		Global.mainFrame.setCursor(new java.awt.Cursor(
				java.awt.Cursor.WAIT_CURSOR));
		try {
			// Status "0" and "1" each show one of two toolbar buttons and hide the other. Any
			// other value, null included, shows all three buttons.
			if ("0".equals(cmbxstatus.getValue())) {
				Util.setButtonVisiable(this.getModuleID(),
						this.getToolbarPanel(), "400005001002007002",true);
				Util.setButtonVisiable(this.getModuleID(),
						this.getToolbarPanel(), "400005001002007003",false);
			} else if ("1".equals(cmbxstatus.getValue())) {
				Util.setButtonVisiable(this.getModuleID(),
		                 this.getToolbarPanel(), "400005001002007003",true);
		        Util.setButtonVisiable(this.getModuleID(),
		                 this.getToolbarPanel(), "400005001002007002",false);
			}else{
				Util.setButtonVisiable(this.getModuleID(),
		                 this.getToolbarPanel(), "400005001002007001",true);
		        Util.setButtonVisiable(this.getModuleID(),
		                 this.getToolbarPanel(), "400005001002007002",true);
		        Util.setButtonVisiable(this.getModuleID(),
		                 this.getToolbarPanel(), "400005001002007003",true);
			}
			
			XMLData xmlCondition = new XMLData();

			// 设置条件
			if (cmbxstatus.getValue() != null) {
				xmlCondition.put("cmbxstatus", cmbxstatus.getValue().toString());
			}
			if (bgn_date.getValue() != null) {
				xmlCondition.put("bgn_date", bgn_date.getValue());
			}
			if (end_date.getValue() != null) {
				xmlCondition.put("end_date", end_date.getValue());
			}
			if (rg_code.getValue() != null) {
				xmlCondition.put("rg_code", rg_code.getValue());
			}
			xmlCondition.put("pageIndex", String.valueOf(iPageIndex));
			xmlCondition.put("pageRows", String.valueOf(iPageRows));

			BeanFactory beanfactory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/billprintmanage/conf/PayOutBalance_Conf.xml");

			IBS_PayOutBalance beanPayOutBalance = (IBS_PayOutBalance) beanfactory
					.getBean("UnTax.PayOutBalance_Service");

			List lstData = beanPayOutBalance.getPayOutBalanceList(xmlCondition);
			List result = null;

			if (lstData != null) {
				// The service returns a two-element list: element 0 is the total row count,
				// element 1 is the rows of the current page.
				result = (List) lstData.get(1);
				iCount = Integer.parseInt(lstData.get(0).toString());
			}

			// An empty page forces the count to zero, so the roller and the returned page count
			// both show nothing.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				iCount = 0;
			}

			lTable.setData(result);
			fprRoller.setTotalRows(iCount);
			mxTable.removeData();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		}finally { 
			Global.mainFrame.setCursor(new java.awt.Cursor(
					java.awt.Cursor.DEFAULT_CURSOR));
		}

		if (iCount % iPageRows == 0) {
			return iCount / iPageRows;
		} else {
			return iCount / iPageRows + 1;
		}

	}
	/**
	 * Called by the page roller. It returns -1 until the `refreshDb` in `initize` has raised
	 * `iTimes` above 1.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes > 1) {
				rtn = refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public void mouseClicked(MouseEvent e) {
		try {
			Global.mainFrame.setCursor(new java.awt.Cursor(
					java.awt.Cursor.WAIT_CURSOR));
			
			// A single click shows the selected balance's details, queried by its `chr_id`.
			// Failures are only logged, and the cursor is reset in the finally block.
			if (e.getClickCount() == 1) {
				XMLData retData = (XMLData) this.lTable.getCurrentRow();

				XMLData xmlCondition = new XMLData();

				// 设置条件
				xmlCondition.put("Condition", retData.get("chr_id").toString());

				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billprintmanage/conf/PayOutBalance_Conf.xml");

				IBS_PayOutBalance beanPayOutBalance = (IBS_PayOutBalance) beanfactory.getBean("UnTax.PayOutBalance_Service");

				List lstData = beanPayOutBalance
						.getPayOutBalanceDetail(xmlCondition);

				this.mxTable.setData(lstData);

			}
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
		} finally {
			Global.mainFrame.setCursor(new java.awt.Cursor(
					java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	public int iTimes = 1;

	/**
	 * The page index starts at 1 and is replaced by whatever page the roller passes to `jump`.
	 */
	public int iPageIndex = 1;

	public FPageRoller fprRoller;

	public int iPageRows = 0;

	public String sSeach = "";
	
	public FComboBox cmbxstatus = null;
	
	public FTimeChooser bgn_date = null;
	
	public FTimeChooser end_date = null;
	
	public FTreeAssistInput rg_code = null;

}
