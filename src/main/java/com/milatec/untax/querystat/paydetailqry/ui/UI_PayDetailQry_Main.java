/*
 * Builds and runs a pay-detail query screen with a filter panel, a master list, a detail list and
 * a page roller. initize loads the layout from XML, fetches the query service bean, binds the
 * filter controls and runs a first query. refreshDb turns every filled filter and the current page
 * into one XMLData request and fills the master list. Clicking a master row loads its detail rows,
 * and double-clicks open the browse editor. The page roller calls back into jump, which queries
 * again only after the first query has run.
 */
package com.milatec.untax.querystat.paydetailqry.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FormatManager;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.querystat.paydetailqry.ibs.IBS_PayDetailQry;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.NoCode_AssistComboxModel;
import com.milatec.untax.util.StringUtil;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_PayDetailQry_Main extends UI_CollectionFrame implements Rollable {
	private static final long serialVersionUID = 1L;
	public FQueryPanel qTable;
	public FListPanel lTable; // 主表
	public FListPanel dTable; // 子表

	/**
	 * Set once in initize as bill_totallen minus verify_length from the first row the service
	 * returns; for example 12 and 2 give 10. It stays 0 when the service returns no rows.
	 */
	public static int BILL_NO_LENGTH = 0;
	public FTimeChooser time_BgnDate;
	public FTimeChooser time_EndDate;
	public FTextField txt_BgnBillNo;
	public FTextField txt_EndBillNo;
	public FComboBox cbx_ReceiveType;//收据类别
	public FComboBox cbx_Bill_Name;
	public FComboBox cbx_checkearne;
	public FTreeAssistInput tree_ien_id;
	public FComboBox cbx_printflag;
	public FTreeAssistInput tree_billtype_id; //票据代码
	public FDecimalField bgnmoney;//票据金额起始范围
	public FDecimalField endmoney;
	public FTreeAssistInput tree_incitemid;//收入项目
	protected FAssistComboBox cbx_pm_id;   	//支付方式
	public FTextField txt_payer;
	public FTextField txt_receiver;
	public IBS_PayDetailQry beanPayDetailQry;
	
	public int iTimes = 1; // 用来记查询次数，首次之后分页控件的翻页才触发查询
	
	/**
	 * One-based page number sent to the service; jump overwrites it when the roller moves.
	 */
	public int iPageIndex = 1;
	public FPageRoller fprRoller;
	/**
	 * Only a starting value, replaced in initize by the page size configured on the roller.
	 */
	public int iPageRows = 10;

	/**
	 * Layout handed to UI_PayDetailQry_Edit whenever a browse window is opened from this screen.
	 */
	public String XMLEditPath = "com/milatec/untax/querystat/paydetailqry/xml/PayDetailQry_Edit.xml";
	
	
	public void initize() {
		try {
			// With isDirect equal to "1" only the browse editor opens, and the method returns
			// before any of this screen is built.
			if(this.getParameter("isDirect") != null
					&& this.getParameter("isDirect").equals("1")){
				new UI_PayDetailQry_Edit(this,XMLEditPath,
						"browse");
				return;
			}
			
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/querystat/paydetailqry/xml/PayDetailQry_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/querystat/paydetailqry/conf/PayDetailQry_Conf.xml");
			beanPayDetailQry = (IBS_PayDetailQry) beanfactory.getBean("UnTax.PayDetailQry_Service");
			
			//获取票据编号的有效位数（总长度减去校验位长度）
			List list = beanPayDetailQry.getBillLength();
			if(list.size() > 0){
				// The first row's total length minus its check-digit length gives the usable digit
				// count.
				BILL_NO_LENGTH = Integer.parseInt(((XMLData) list.get(0)).get("bill_totallen").toString()) - Integer.parseInt(((XMLData) list.get(0)).get("verify_length").toString());
			}
			
			// 分页控件
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");

			iPageRows = fprRoller.getPageRows();
			// Registers this screen as the roller's Rollable, so later page changes reach jump.
			fprRoller.setRollable(this);

			FPanel panelOutTable;
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("PayDetailQry",
					"main_search"));
			
			panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("PayDetailQry",
					"main_top"));
			// mouseClicked tells the two lists apart by this id and by "listTable" below.
			lTable.setId("mainTable");
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("PayDetailQry",
					"main_bottom"));
			dTable.setId("listTable");
			panelOutTable = (FPanel) panel.getSubControl("dTable");
			panelOutTable.add(dTable);

			// 下面是根据 FQueryPanel 中定义的 id 获取其中的输入控件
			Control ctl1;
			Control ctl2;

			// 起止日期
			ctl1 = qTable.getSubControl("bgndate");
			ctl2 = qTable.getSubControl("enddate");
			// The exact class-name test leaves the date fields null if the controls are any other
			// type, and refreshDb then sends no date range. When they match, both dates start at
			// the current time.
			if (null != ctl1
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")
					&& null != ctl2
					&& ctl2.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")) {
				time_BgnDate = (FTimeChooser) ctl1;
				time_EndDate = (FTimeChooser) ctl2;
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}

			// 支付票据编号
			ctl1 = qTable.getSubControl("bgnbillno");
			ctl2 = qTable.getSubControl("endbillno");
			if (null != ctl1
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTextField")
					&& null != ctl2
					&& ctl2.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTextField")) {
				txt_BgnBillNo = (FTextField) ctl1;
				txt_EndBillNo = (FTextField) ctl2;
			}

			// 收据类别
			cbx_ReceiveType = (FComboBox)panel.getSubControl("receivetype");
			
			
			//是否打印
			cbx_printflag = (FComboBox)panel.getSubControl("printflag");
			
			//校验标志
			cbx_checkearne = (FComboBox)panel.getSubControl("checkearne");

			// 票据代码
			tree_billtype_id = (FTreeAssistInput)panel.getSubControl("billtype_id");
			
			//票据金额
			bgnmoney = (FDecimalField)panel.getSubControl("bgnmoney");
			endmoney = (FDecimalField)panel.getSubControl("endmoney");
			
			// 征收机关
			tree_ien_id = (FTreeAssistInput)panel.getSubControl("en_id");
			
			// 收入项目
			tree_incitemid = (FTreeAssistInput)panel.getSubControl("incitemid");
			
			// 支付方式
			cbx_pm_id=(FAssistComboBox)panel.getSubControl("pm_id");
			cbx_pm_id.setRefModel(new NoCode_AssistComboxModel(
					"UNTAX_PAYMODE", StringUtil.split("chr_name,is_cash")));
			
			try {
				// Defaults the payment mode to the chr_id of the first UNTAX_PAYMODE entry; any
				// failure, such as an empty list, leaves the combo unchanged.
				cbx_pm_id.setValue(((XMLData)((NoCode_AssistComboxModel)cbx_pm_id.getRefModel()).getData().get(0)).get("chr_id"));
			} catch (Exception e) {}
			
			// These are the last filters refreshDb reads; the default query below has to run after
			// all of them are assigned, because refreshDb dereferences them without null checks.
			txt_payer = (FTextField)panel.getSubControl("payer");
			txt_receiver = (FTextField)panel.getSubControl("receiver");
			// 显示默认查询结果
			refreshDb(iPageIndex, iPageRows);

			// 给两个 list 添加鼠标监听器
			lTable.addMouseListener(new RefMouseAdapter(this));
			// Both listeners route clicks to mouseClicked on this screen.
			dTable.addMouseListener(new RefMouseAdapter(this));

			this.add(panel);
			this.createToolBar();

			// The window takes the full screen size.
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			bgnmoney.setFormat(FormatManager.getDecimalNumberFormat());
			bgnmoney.getEditor().addFocusListener(new java.awt.event.FocusListener() {
	            @Override
	            public void focusGained(FocusEvent e) {  
	            	System.out.println("+");
	            }

	            @Override
	            public void focusLost(FocusEvent e) {
	            	// Writes the field's own value back into it when the editor loses focus, so
	            	// the text is shown again through the decimal format set above.
	            	bgnmoney.setValue(bgnmoney.getValue());
	            }
	        });
			
			endmoney.setFormat(FormatManager.getDecimalNumberFormat());
			endmoney.getEditor().addFocusListener(new java.awt.event.FocusListener() {
	            @Override
	            public void focusGained(FocusEvent e) {  
	            	System.out.println("+");
	            }

	            @Override
	            public void focusLost(FocusEvent e) {
	            	endmoney.setValue(endmoney.getValue());
	            }
	        });
			this.setVisible(true);
		} catch (Exception err) {
			// A failure anywhere in setup is only printed, so the window may never be shown.
			System.out.println("err : " + err.toString());
		}
	}

	

	// 查询数据库，返回值为符合条件的记录总的行数
	public int refreshDb(int pageIndex, int pageRows) {
		// The first call raises iTimes to 2, and from then on jump is allowed to query.
		iTimes++;
		XMLData xmlWhere;
		xmlWhere = new XMLData();
		// 分页包括两方面：iPageIndex：第几页、iPageRows：一页包括多少条记录
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		// The page values come from the fields iPageIndex and iPageRows, which jump updates before
		// it calls here.
		xmlWhere.put("pageRows", String.valueOf(iPageRows));

		// 以下把控件中的查询条件放入 XMLData，一并传递到后台
		xmlWhere.put("ModuleID", getModuleID()); // 一定要在这个地方把 模块ID 放进去
		// Every request carries the fixed status "000" together with the module id.
		xmlWhere.put("Status", "000");

		int iCount = 0;
		// The wait cursor is set back to the default in the finally block, whether the query
		// succeeds or fails.
		Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			// 起止日期
			if (time_BgnDate != null && time_EndDate != null) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			// Bill numbers are trimmed; the range is sent only when both text fields were found in
			// initize.
			if (txt_BgnBillNo != null && txt_EndBillNo != null) {
				String sno = txt_BgnBillNo.getValue().toString().trim();
				xmlWhere.put("bgnbillno", sno);
				sno = txt_EndBillNo.getValue().toString().trim();
				xmlWhere.put("endbillno", sno);
			}

			// A filter is added only when its control holds a value, so an empty control drops
			// that condition from the request.
			if(cbx_ReceiveType.getValue() != null){
				xmlWhere.put("receivetype", cbx_ReceiveType.getValue().toString());
			}
			if(cbx_printflag.getValue() != null){
				xmlWhere.put("printflag", cbx_printflag.getValue().toString());
			}
			if(cbx_checkearne.getValue() != null){
				xmlWhere.put("checkearne", cbx_checkearne.getValue().toString());
			}

			if(tree_billtype_id.getValue() != null){
				xmlWhere.put("billtype_id", tree_billtype_id.getValue().toString());
			}
			
			if(bgnmoney.getValue() != null){
				xmlWhere.put("bgnmoney", bgnmoney.getValue().toString());
			}
			if(endmoney.getValue() != null){
				xmlWhere.put("endmoney", endmoney.getValue().toString());
			}

			if(tree_ien_id.getValue() != null){
				xmlWhere.put("ien_id", tree_ien_id.getValue().toString());
			}
			if(tree_incitemid.getValue() != null){
				xmlWhere.put("incitemid", tree_incitemid.getValue().toString());
			}
			if(cbx_pm_id.getValue() != null){
				xmlWhere.put("pm_id", cbx_pm_id.getValue().toString());
			}
			if(txt_payer.getValue() != null){
				xmlWhere.put("payer", txt_payer.getValue().toString());
			}
			if(txt_receiver.getValue() != null){
				xmlWhere.put("receiver", txt_receiver.getValue().toString());
			}
			
			List lstData;
			lstData = beanPayDetailQry.getCollectionList(xmlWhere);

			// With no rows, both lists are cleared and the roller total drops to zero.
			if (lstData == null || lstData.size() < 1) { // 没有查询结果，置相关控件空
				lTable.removeData();
				dTable.removeData();
				iCount = 0;
			} else {
				// A new result set invalidates the old selection, so the detail list is emptied
				// until a master row is clicked.
				dTable.removeData();
				XMLData xmlTmp = (XMLData) lstData.get(0);
				// The service puts the total number of matching rows in countnum of the first row;
				// this is the count across all pages, not the number of rows on this page.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			} // 设置主显示容器中的内容
			lTable.setData(lstData);
			// 设置分页控件的总行数
			fprRoller.setTotalRows(iCount);
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			// Errors are shown in a message box; the count returned is 0 unless the failure came
			// after it was set.
			new MessageBox(e.toString(), 2, 1).show();
			return iCount;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.toString(), 2, 1).show();
			return iCount;
		} finally {
			Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}

		return iCount;
	}

	
	/**
	 * Handles clicks on the two lists and on the search button, and finds which control was
	 * clicked by calling getId on the event source.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// The source's getId is called through reflection; if it is missing or fails, the
			// error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Swing reports a double click as a one-click event followed by a two-click event, so the
		// detail rows load before the browse editor opens.
		if (id.equalsIgnoreCase("mainTable")) {
			// 记录集表单单击显示明细，双击打开浏览页面
			if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2,
							1).show();
				}
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
				
				// 显示浏览页面
				new UI_PayDetailQry_Edit(this,XMLEditPath,
						"browse");
			}
		} else if (id.equalsIgnoreCase("listTable")) {
			// 记录集表单右击
			if (e.getButton() == MouseEvent.BUTTON3
					&& e.getClickCount() == 1) {
				if(dTable.getCurrentRow() != null){
					
				}
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
				// 显示浏览页面
				new UI_PayDetailQry_Edit(this,XMLEditPath,
						"browse");				
			}
		} else if (id.equalsIgnoreCase("btn_search")) {
			refreshDb(iPageIndex, iPageRows);
		}

	}

// 根据主行，刷新从表
	private void showDetail() {
		Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
		try {

			if (null != lTable.getCurrentRow()) {
				String main_id = lTable.getCurrentRow().get("chr_id").toString();
				List lstData = beanPayDetailQry.getDetailList(main_id);
				// 设置子显示容器中的内容
				dTable.setData(lstData);
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			return;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			return;
		} finally {
			Global.mainFrame.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Called by the page roller. It stores the new page first so that refreshDb reads it, and
	 * returns -1 when no query runs, either before the first query or after an exception.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes > 1) {
				rtn = refreshDb(pageIndex, pageRows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

}
