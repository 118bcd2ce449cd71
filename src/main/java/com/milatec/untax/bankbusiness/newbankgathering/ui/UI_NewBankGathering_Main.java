/*
 * Builds the main bank-gathering window from an XML layout and view configs: a query panel, a
 * paged list of payment notices and a detail list for the selected notice. initize wires up the
 * service bean, the bill-number length and the page roller, then calls refreshDb. refreshDb turns
 * the query controls plus page index and size into an XMLData filter, loads the notice list and
 * sets the total row count. A single click on a notice loads its details, and a double click opens
 * UI_NewBankGathering_Edit in browse mode. Changing the status combo returns to page one,
 * refreshes, and shows or hides toolbar buttons by status code.
 */
package com.milatec.untax.bankbusiness.newbankgathering.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.newbankgathering.ibs.IBS_NewBankGathering;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_NewBankGathering_Main extends UI_CollectionFrame implements Rollable {
	private static final long serialVersionUID = 1L;
	
	//查询面板
	public FQueryPanel qTable;
	//缴款书列表
	public FListPanel lTable;
	//缴款书明细
	public FListPanel dTable;
	
	//票据长度（不含校验位）
	public static int BILL_NO_LENGTH;
	
	/**
	 * These date and bill-number fields stay null when the query panel lacks matching controls,
	 * and refreshDb then leaves out that filter.
	 */
	public FTimeChooser time_BgnDate;
	public FTimeChooser time_EndDate;
	public FTextField txt_BgnBillNo;
	public FTextField txt_EndBillNo;
	public FTreeAssistInput tree_en_id;  
	//缴款书状态
	public FComboBox cbx_incomestatus;
	
	/**  开启窗口后的第几次刷新 */
	public int iTimes = 1; 
	/** 查询结果页码 */
	public int iPageIndex = 1;
	/** 滚动条控件翻屏器 */
	public FPageRoller fprRoller;
	/** 每页显示记录数 */
	public int iPageRows = 0; 
	
	public FLabel lbl_socketinfo;
	/** 编辑界面的XML文件 */
	public String XMLEditPath = "com/milatec/untax/bankbusiness/newbankgathering/xml/NewBankGathering_Edit.xml";
	public IBS_NewBankGathering beanNewBankGathering;
	/**是否启用确认功能*/
	public String gatherconfirm;
	/** 按钮 */
	//查询
	private final static String BUTTON_QRY = "400003202001";
	//支票登记
	private final static String BUTTON_ZPDJ = "400003202002";
	//实收
	private final static String BUTTON_SHISHOU = "400003202003";
	//确认
	private final static String BUTTON_CONFIRM = "400003202004";
	
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/bankbusiness/" +
			"newbankgathering/xml/NewBankGathering_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			//初始化函数接口
			BeanFactory beanfactory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankbusiness/newbankgathering/" +
							"conf/NewBankGathering_Conf.xml");
			beanNewBankGathering = (IBS_NewBankGathering) beanfactory
					.getBean("UnTax.NewBankGathering_Service");
			
			//参数配置中的设置当前模块的按钮是否显示
			if (getParameter("gatherconfirm") != null
					&& !getParameter("gatherconfirm").equals("")) {
				gatherconfirm = getParameter("gatherconfirm").toString();
			}
			
			// Bill length without check digits is the total length minus the verify length, e.g.
			// bill_totallen 12 and verify_length 2 give 10; with no rows it keeps its default of
			// 0.
			List list=beanNewBankGathering.getBillLength();
			if(list.size()>0){
				BILL_NO_LENGTH=Integer.parseInt(((XMLData)list.get(0)).get("bill_totallen").toString())-
					Integer.parseInt(((XMLData)list.get(0)).get("verify_length").toString());
			}

			// iPageRows is read from the roller before the first refreshDb, so the first query
			// already uses the roller's page size.
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);

			lbl_socketinfo = (FLabel) panel.getSubControl("socketinfo");

			qTable = new FQueryPanel();
			
			qTable.create(ConfigUtil.getStrViewObject("NewBankGathering", "main_search"));
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("NewBankGathering", "main_top"));
			lTable.setId("mainTable");
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			
			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("NewBankGathering", "main_bottom"));
			dTable.setId("listTable");
			panelOutTable = (FPanel) panel.getSubControl("dTable");
			panelOutTable.add(dTable);
			
			Control ctl1 = qTable.getSubControl("bgn_date");
			Control ctl2 = qTable.getSubControl("end_date");
			// The exact class-name check excludes subclasses; if either control is missing or of
			// another type, the date filter stays off.
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")
					&& ctl2 != null
					&& ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")) {
				time_BgnDate = (FTimeChooser) ctl1;
				time_EndDate = (FTimeChooser) ctl2;
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}
			
			ctl1 = qTable.getSubControl("bgn_bill_no");
			ctl2 = qTable.getSubControl("end_bill_no");
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField")
					&& ctl2 != null
					&& ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField")) {
				txt_BgnBillNo = (FTextField) ctl1;
				txt_EndBillNo = (FTextField) ctl2;
			}
			//查询 - 缴款单位
			tree_en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			//查询 - 缴款书状态
			cbx_incomestatus = (FComboBox)panel.getSubControl("incomestatus");
			//启用确认功能时，“已确认”状态紧接着“未确认”状态
			if("1".equals(gatherconfirm)){
				cbx_incomestatus.setRefModel("3#未确认+4#已确认");
			}else{
				cbx_incomestatus.setRefModel("0#应收+1#支票登记+2#实收+4#已确认");
			}
			//初始化刷新
			refreshDb();
			lTable.addMouseListener(new RefMouseAdapter(this));
			dTable.addMouseListener(new RefMouseAdapter(this));
			//查询 - 缴款书状态
			cbx_incomestatus.addValueChangeListener(new RefValueChange(this));
			add(panel);
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			//查询
			if("0".equals(gatherconfirm)){
			setButtonVisable(getModuleID(), getToolbarPanel(),BUTTON_QRY, true);
			//支票登记
			setButtonVisable(getModuleID(), getToolbarPanel(),BUTTON_ZPDJ,true);
			//实收
			setButtonVisable(getModuleID(), getToolbarPanel(),BUTTON_SHISHOU,true);
			}
			setVisible(true);
		} catch (Exception err) {
			// Setup errors are only printed, so the window may stay partly built and hidden.
			System.out.println("err : " + err.toString());
		}
	}
	/**
	 * 描述: 根据查询的条件刷新数据
	 * @return int 总条数
	 */
	public int refreshDb() {
		iTimes++;
		XMLData xmlWhere = new XMLData();
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		xmlWhere.put("pageRows", String.valueOf(iPageRows));

		List lstData;
		int iCount = 0;
		// The wait cursor is always restored in the finally block, including on error returns.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			//查询 - 缴款日期
			if (time_BgnDate != null && time_EndDate != null) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			
			//查询 - 缴款书票号
			if (txt_BgnBillNo != null && txt_EndBillNo != null) {
				//从输入的票号中去掉校验位
				String sno = txt_BgnBillNo.getValue().toString().trim();
				// The input is trimmed and cut to BILL_NO_LENGTH to drop the check digits, e.g.
				// length 10 turns "123456789012" into "1234567890". Blank inputs become wide open
				// bounds. Input shorter than BILL_NO_LENGTH throws, and the catch below shows it
				// in a message box.
				xmlWhere.put("bgnbillno",sno.equals("") ? "000000000":sno.substring(0, BILL_NO_LENGTH));
				sno = txt_EndBillNo.getValue().toString().trim();
				xmlWhere.put("endbillno",sno.equals("") ? "9999999999":sno.substring(0, BILL_NO_LENGTH));
				
			}
			//查询 - 缴款书状态
			if(cbx_incomestatus.getValue() != null ){		
				xmlWhere.put("incomestatus",cbx_incomestatus.getValue().toString());
			}
			
			//查询 - 缴款单位
			if(tree_en_id.getValue() != null){
				xmlWhere.put("en_id", tree_en_id.getValue().toString());
			}
			
			lstData = beanNewBankGathering.getCollectionList(xmlWhere);
			if (lstData != null && lstData.size() >= 1) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				// countnum on the first row carries the total count over all pages, which the
				// roller needs; only the current page's rows are in the list.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			} else {
				// With no results, both lists are cleared so no stale details remain from a
				// previous query.
				lTable.removeData();
				dTable.removeData();
				iCount = 0;
			}
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 2, 1).show();
			return iCount;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 2, 1).show();
			return iCount;
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		//得到Panel中该控件的ID
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("mainTable")) {
			// A double click also delivers a single click first, so the details are loaded before
			// the edit dialog opens.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
				//显示明细
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			} else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {//对单据进行查看
				new UI_NewBankGathering_Edit(this,XMLEditPath,"browse");
			}
		}else if (id.equalsIgnoreCase("listTable")) {
			// A right click on a selected detail row currently does nothing.
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
				if (dTable.getCurrentRow() != null) {
					//前台需要做的校验
				}
			} else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {//对单据进行查看
					// The edit dialog reads the main list's current row, so a double click here
					// opens the notice selected above, not the detail row.
					new UI_NewBankGathering_Edit(this,XMLEditPath,"browse");
			}
		}else if (id.equalsIgnoreCase("btn_search")) {//查询按钮
				// Re-runs the query on the current page; only valueChanged resets the page to 1.
				refreshDb();
		}
	}

	/**
	 * With no selected notice the detail list is left unchanged. Failures clear it and are
	 * rethrown, and mouseClicked shows them in a message box.
	 */
	private void showDetail() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			//获取选定行的主键
			if (lTable.getCurrentRow() != null) {
				String main_id = lTable.getCurrentRow().get("chr_id").toString();
				List lstData = beanNewBankGathering.getDetailList(main_id);
				dTable.setData(lstData);
			}

		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			dTable.removeData();
			throw e;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			dTable.removeData();
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return;
	}
	/**
	 * 描述: 翻页时更改页码并刷新数据
	 * @param pageIndex 页码
	 * @param pageRows 每页记录数
	 * @return 总条数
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

	// 处理查询条件中缴款书状态下拉框的正常刷新
	public void valueChanged(ValueChangeEvent e) {
		// The page is reset before the query so the new status filter starts on the first page.
		iPageIndex = 1;
		refreshDb();
		// Status 0 shows query, cheque registration and gathering; 1 hides cheque registration; 2
		// also hides gathering; 3 shows confirm; any other value, such as 4, hides confirm, cheque
		// registration and gathering.
		if (this.cbx_incomestatus.getValue().equals("0")) {
			//查询
			setButtonVisable(this.getModuleID(), getToolbarPanel(),BUTTON_QRY, true);
			//支票登记
			setButtonVisable(this.getModuleID(), getToolbarPanel(),	BUTTON_ZPDJ,true);
			//实收
			setButtonVisable(this.getModuleID(), getToolbarPanel(),BUTTON_SHISHOU,true);
		} else if (this.cbx_incomestatus.getValue().equals("1")) {
			setButtonVisable(this.getModuleID(), getToolbarPanel(),	BUTTON_QRY, true);
			setButtonVisable(this.getModuleID(), getToolbarPanel(),	BUTTON_ZPDJ, false);
			setButtonVisable(this.getModuleID(), getToolbarPanel(),BUTTON_SHISHOU,true);

		} else if (this.cbx_incomestatus.getValue().equals("2")) {
			setButtonVisable(this.getModuleID(), getToolbarPanel(),	BUTTON_QRY, true);
			setButtonVisable(this.getModuleID(), getToolbarPanel(),	BUTTON_ZPDJ, false);
			setButtonVisable(this.getModuleID(), getToolbarPanel(),BUTTON_SHISHOU,false);
		     
		}else if(cbx_incomestatus.getValue().equals("3")) {//未确认
			//如果是未确认，则显示“确认”按钮
		    
			setButtonVisable(this.getModuleID(), getToolbarPanel(), BUTTON_CONFIRM,true);
		}else 
		{//除了未确认、其它时候都要把“确认”按钮隐藏
	       
			setButtonVisable(this.getModuleID(), getToolbarPanel(), BUTTON_CONFIRM,false);
			setButtonVisable(this.getModuleID(), getToolbarPanel(),	BUTTON_ZPDJ, false);
			setButtonVisable(this.getModuleID(), getToolbarPanel(),BUTTON_SHISHOU,false);
		} 
	}

	/**
	 * Maps a button code plus module id to a toolbar control id through the service. If either the
	 * id or the control is not found, a line is printed and nothing changes.
	 */
	public void setButtonVisable(String sModuleID, 
			FToolBarPanel pnlBtn, 
			String sBtnCode, 
			boolean isShow) {
		String buttonId = beanNewBankGathering.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
		if (buttonId == null) {
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}
		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
		if (setButton == null) {
			System.out.println("=========================取得按钮失败==========================");
			return;
		}
		setButton.setVisible(isShow);
	}
}
