/*
 * Bank reconciliation screen with two tabs, each holding a master list and a detail list, plus a
 * query panel whose begin-date chooser drives every query. initize builds the controls and the
 * service bean, then calls refreshDb, which loads one page of master rows for the selected tab and
 * updates a label saying whether that date's reconciliation succeeded. mouseClicked routes clicks
 * by the source control's id: tab switches reset paging and toggle the witness and cancel-witness
 * buttons, and master-row clicks load details. The page roller calls jump, and getData fetches the
 * day's data from the bank host before reloading. iPageIndex, iPageRows and iTimes are shared
 * between these paths.
 */
package com.milatec.untax.bankbusiness.bankcheckaccount.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.bankcheckaccount.ibs.IBS_BankCheckAccount;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BankCheckAccount_Main extends FModulePanel implements Rollable{

	private static final long serialVersionUID = 1L;
	public FQueryPanel qTable;//查询面板
	public FListPanel lTable;//采集结算主表
	public FListPanel dTable;//采集结算明细表
	public FListPanel lTable1;//采集结算主表
	public FListPanel dTable1;//采集结算明细表
	public FLabel lbl_Remark;
	public static int BILL_NO_LENGTH = 0;
	public FTimeChooser time_BgnDate;
	public IBS_BankCheckAccount bankcheckaccount; //采集结算bean
	/**
	 * Counts refreshDb calls from a start of 1. jump reloads only once this is above 1, so roller
	 * callbacks that arrive before the first load in initize run no query.
	 */
	public int iTimes=1;
	public int iPageIndex=1;//页号
	public FPageRoller fprRoller;
	/**
	 * Stays 0 until initize copies the roller's default page size into it.
	 */
	public int iPageRows=0;
	private FTabbedPane tabbedpane;//页


	/**
	 * These are business codes, not control ids; setButtonVisable resolves them to toolbar ids
	 * through the service.
	 */
	private static final String BUTTON_GATHER = "400003205002";//"见证"
	private static final String BUTTON_ERASE = "400003205003";//"取消见证"
	/**
	 * Order matters here: the service bean and the roller's page size must be set before refreshDb
	 * runs. Mouse listeners are attached only after that first load. Any exception is printed and
	 * the panel may be left partly built.
	 */
	public void initize() {
		
		try {
			UIControlFactory f = new UIControlFactory("com/milatec/untax/bankbusiness/bankcheckaccount/xml/BankCheckAccount_Main.xml");
			FPanel panel = (FPanel) f.createControlById("panel_main");
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/bankcheckaccount/conf/BankCheckAccount_Conf.xml");
			bankcheckaccount = (IBS_BankCheckAccount)beanfactory.getBean("UnTax.BankCheckAccount_Service");
			//生成fproller		
			fprRoller = (FPageRoller)panel.getSubControl("page_detail");
			//将每页的行数赋值成fproller默认的每页的行数
			this.iPageRows = fprRoller.getPageRows();
			//翻页时回调jump
			fprRoller.setRollable(this);
			
			// Clicks on the tabs reach mouseClicked with the id "tabbedpane".
			this.tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane");
			this.tabbedpane.addMouseListener(new RefMouseAdapter(this));
			this.tabbedpane.setSelectedIndex(0);
		
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("bankcheck", "search_id"));
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("bankcheck", "main_top"));
			// These ids are what mouseClicked matches to tell which table was clicked.
			lTable.setId("mainTable");
			panelOutTable = (FPanel) panel.getSubControl("lTable1");
			panelOutTable.add(lTable);

			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("bankcheck", "main_bottom"));
			dTable.setId("listTable");
			panelOutTable = (FPanel) panel.getSubControl("dTable1");
			panelOutTable.add(dTable);
			
			// The second tab reuses the same view definitions as the first, so both tabs show the
			// same columns.
			lTable1 = new FListPanel();
			lTable1.create(ConfigUtil.getStrViewObject("bankcheck", "main_top"));
			lTable1.setId("mainTable1");
			panelOutTable = (FPanel) panel.getSubControl("lTable2");
			panelOutTable.add(lTable1);

			dTable1 = new FListPanel();
			dTable1.create(ConfigUtil.getStrViewObject("bankcheck", "main_bottom"));
			dTable1.setId("listTable1");
			panelOutTable = (FPanel) panel.getSubControl("dTable2");
			panelOutTable.add(dTable1);
			
			
			Control ctl1 = qTable.getSubControl("bgndate");
			
			Control ctl2 = qTable.getSubControl("enddate");

			// The begin date is kept only when both bgndate and enddate are time choosers.
			// Otherwise time_BgnDate stays null, refreshDb sends no date and leaves the remark
			// label unchanged, and getData cannot run.
			if (ctl1!=null&&ctl1.getClass().getName().equalsIgnoreCase(
					"com.milatec.pf.control.FTimeChooser")) {
				if (ctl2!=null&&ctl2.getClass().getName().equalsIgnoreCase(
						"com.milatec.pf.control.FTimeChooser")) {
					this.time_BgnDate = (FTimeChooser) ctl1;
					this.time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				}				
			}
			//当天对账标志
			this.lbl_Remark = (FLabel)panel.getSubControl("remark");
			// The tab index was set to 0 above, so the first load fills the first tab.
			refreshDb();
			//主表界面增加鼠标监听，对鼠标点击事件在mouseClicked进行处理
			lTable.addMouseListener(new RefMouseAdapter(this));
			//明细表界面增加鼠标监听，对鼠标点击事件在mouseClicked进行处理
			dTable.addMouseListener(new RefMouseAdapter(this));
			lTable1.addMouseListener(new RefMouseAdapter(this));
			//明细表界面增加鼠标监听，对鼠标点击事件在mouseClicked进行处理
			dTable1.addMouseListener(new RefMouseAdapter(this));
			add(panel);
			createToolBar();
			//设置模块窗口大小
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			//设置当前窗口可见
			setVisible(true);
			

		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}
	/**
	 * Returns the total row count for the selected tab. It returns 0 on an empty result, and the
	 * count as it stood when any exception is caught.
	 */
	public int refreshDb() {
		iTimes++;
		XMLData xmlWhere = new XMLData();
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		xmlWhere.put("pageRows", String.valueOf(iPageRows));
		int iCount = 0;
		// The wait cursor is always restored in the finally block, even on early return.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));				
		try {
			
			if (this.time_BgnDate != null) {
				xmlWhere.put("bgndate", this.time_BgnDate.getValue()
						.toString());

			}
			// If ischeckok throws, the catch below returns 0 and the list is not reloaded at all.
			if(this.time_BgnDate != null && !bankcheckaccount.ischeckok(this.time_BgnDate.getValue().toString())){
				this.lbl_Remark.setTitle("   当天对账没有成功，请核查！");
			}
			else if (this.time_BgnDate != null)
			{
				this.lbl_Remark.setTitle("   当天对账已经成功！");
			}
			List lstData = null;
			
			// Tab 0 asks for checkflag "2" and tab 1 for "3". Any other index leaves lstData null,
			// which falls into the clearing branch.
			switch (this.tabbedpane.getSelectedIndex()) {
			case 0:
				xmlWhere.put("checkflag", "2");
				lstData = this.bankcheckaccount.getCollectionList(xmlWhere);
				break;
			case 1:
				xmlWhere.put("checkflag", "3");
				lstData = this.bankcheckaccount.getCollectionList(xmlWhere);
				break;
			}
			if (lstData != null && lstData.size() >= 1) {

				XMLData xmlTmp = (XMLData) lstData.get(0);
				// The total comes from the first row's countnum. For example, countnum "45" with
				// 20 rows per page sets the roller to 45 rows, which is three pages.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			
			} else {
				switch (this.tabbedpane.getSelectedIndex()) {

				case 0:
					// Both tables of the tab are cleared so details from an earlier query do not
					// remain beside an empty master list.
					lTable.removeData();
					dTable.removeData();
					break;
				case 1:
					lTable1.removeData();
					dTable1.removeData();
					break;					
				}
				iCount = 0;
			}
			switch (this.tabbedpane.getSelectedIndex()) {
			case 0:
				// On an empty result lstData may be null here. The roller total is reset to 0 in
				// that case.
				lTable.setData(lstData);
				fprRoller.setTotalRows(iCount);
				break;
			case 1:
				lTable1.setData(lstData);
				fprRoller.setTotalRows(iCount);
				break;			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			return iCount;
		} catch (Exception e){			
			System.out.println("err : " + e.toString());
			return iCount;			
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}
	/**
	 * The source's id is read reflectively through getId. A source without that method is logged
	 * and the click is ignored.
	 */
	public void mouseClicked(MouseEvent e) {
		// 响应查询主表的请求
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		//点击TAB重新刷新数据
		if (id.equalsIgnoreCase("tabbedpane")) {
			// Switching tabs restarts paging at page 1.
			this.iPageIndex=1;
			this.refreshDb();
		}
		// 单击主表
		if (id.equalsIgnoreCase("mainTable")) {
			// Only a single left click loads details. Exceptions rethrown by showDetail are shown
			// in a message box.
			if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}
		// 右击明细表(右击工具栏)
		else if (id.equalsIgnoreCase("listTable")) {
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1
					&& dTable.getCurrentRow() != null) {
			}
		}
		else if (id.equalsIgnoreCase("btn_search")){
			this.refreshDb();
		}
		// 单击主表
		if (id.equalsIgnoreCase("mainTable1")) {
			if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}
		else if (id.equalsIgnoreCase("tabbedpane")){
			// Tab 0 shows the witness button and hides cancel-witness; tab 1 does the reverse.
			switch (tabbedpane.getSelectedIndex()){
			case 0:
				this.setButtonVisable(this.getModuleID(),this.getToolbarPanel(), BUTTON_GATHER,true);
				this.setButtonVisable(this.getModuleID(),this.getToolbarPanel(), BUTTON_ERASE,false);
				break;
			case 1:
				this.setButtonVisable(this.getModuleID(),this.getToolbarPanel(), BUTTON_GATHER,false);
				this.setButtonVisable(this.getModuleID(),this.getToolbarPanel(), BUTTON_ERASE,true);
				break;
			}
			this.refreshDb();
		}
	}
	
	/**
	 * 设置按钮是否需要显示
	 */
	public void setButtonVisable(String sModuleID,FToolBarPanel pnlBtn,String sBtnCode,boolean isShow){
		String buttonId = bankcheckaccount.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
		if(buttonId == null){
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}
		
		FButton setButton=(FButton) pnlBtn.getSubControl(buttonId);
		if(setButton == null){
			System.out.println("=========================取得按钮失败==========================");
			return;
		}
		setButton.setVisible(isShow);
	}
	
	/**
	 * Loads details for the selected master row's chr_id on the current tab. With no row selected,
	 * setData receives null. BeansException is only printed. Other exceptions are wrapped in a
	 * RuntimeException, which mouseClicked shows to the user.
	 */
	private void showDetail() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			List lstData = null;
			switch(tabbedpane.getSelectedIndex()){
			case 0:			
				if(lTable.getCurrentRow()!=null){
					String main_id = this.lTable.getCurrentRow()
					.get("chr_id").toString();
					lstData = this.bankcheckaccount.getDetailList(main_id);
				}			
				dTable.setData(lstData);
				break;
			case 1:			
				if(lTable1.getCurrentRow()!=null){
					String main_id = this.lTable1.getCurrentRow()
					.get("chr_id").toString();
					lstData = this.bankcheckaccount.getDetailList(main_id);
				}			
				dTable1.setData(lstData);
				break;
			}
			
			
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e){			
			System.out.println("err : " + e.toString());
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	/**
	 * Called by the page roller with the new page and page size, which it stores before reloading.
	 * It returns -1 when no load ran or the load threw.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			this.iPageIndex=pageIndex;
			this.iPageRows=pageRows;
			if (this.iTimes > 1) {
				rtn = this.refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	public void doSelect() {
		refreshDb();
	}
	/**
	 * Reads the date before asking the user, so a null time_BgnDate fails here before any dialog
	 * appears.
	 */
	public void getData() throws Exception {
		String date = this.time_BgnDate.getValue().toString();
		
		MessageBox msg = new MessageBox("确定从银行主机获取'" + date + "'的对账数据？",
				2, 3);
		msg.setVisible(true);
		// The fetch runs only when the dialog's result is 1.
		if (msg.result == 1) {
			try {
				
				IBS_SocketInterface beanSocket = null;
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
				beanSocket = (IBS_SocketInterface) beanfactory.getBean("UnTax.SocketInterface_Service");

				// A socket mode other than "1" skips the host fetch, yet the success message still
				// shows and the list is reloaded.
				if(beanSocket.getsocketMode().equals("1")){
					//从银行主机获取对账数据
					beanSocket.checkAccount(date);
				}

				new MessageBox("获取对账数据成功!", 2, 1).show();
				this.refreshDb();
			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox(e1.getMessage(), 2, 1).show();
			}		
		}	
		
	}
	
	
}
