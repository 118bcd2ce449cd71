/*
 * A four-tab screen where each tab pairs a master list with a detail list of collection records,
 * loaded page by page from a service bean obtained from a Spring bean factory. initize must run
 * first: it builds every control, reads the bill-number length and does the first load, and until
 * then the fields stay null. The selected tab index decides which service query, which table pair
 * and which type code every later method uses. The one page roller is shared by all tabs and calls
 * back into jump. doSend forwards the chr_id of each checked master row to a bank interface
 * service with the selected tab's type code.
 */
package com.milatec.untax.bankinterface.bankputcollectdata.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankinterface.bankputcollectdata.ibs.IBS_BankPutCollectionData;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * <p>Title: 银行界面接口-票款数据入账</p>
 */
public class UI_BankPutCollectionData extends UI_CollectionFrame implements Rollable {

	private static final long serialVersionUID = 1L;

	// 缴据登记
	public static String bankDataType = "820201";
	// 票款结报
	public static String bankDataType1 = "820221";
	// 票款入损
	public static String bankDataType2 = "820222";
	// 票款销毁
	public static String bankDataType3 = "820223";

	/** 主查询界面 */
	public FQueryPanel qTable;

	/** 主表界面 */
	public FListPanel lTable;

	/** 明细表界面 */
	public FListPanel dTable;
	
	/**
	 * Each numbered pair is the master and detail list of the tab with that index: suffix 1 serves
	 * tab 1, 2 serves tab 2, 3 serves tab 3, and the unsuffixed pair serves tab 0.
	 */
	public FListPanel lTable1;
	public FListPanel dTable1;
	
	public FListPanel lTable2;
	public FListPanel dTable2;
	
	public FListPanel lTable3;
	public FListPanel dTable3;

	/** 票据号长度（总长度减去校验位长度）*/
	public static int BILL_NO_LENGTH = 0;

	/** 开始日期和结束日期*/
	public FTimeChooser time_BgnDate, time_EndDate;

	/** 票据种类*/
	public FComboBox cbx_ReceiveType,cbx_checkearne;

	/** 票据录入接口*/
	public IBS_BankPutCollectionData beanFactAcceptDataAdmin;

	/**
	 * iTimes starts at 1 and grows on every refreshDb call, so jump treats a value above 1 as
	 * proof that a first load has happened. iPageIndex is the 1-based page sent to the service.
	 */
	public int iTimes=1,iPageIndex=1;
	/**
	 * One roller serves all four tabs, so each refresh overwrites its total row count with the
	 * count of whichever tab is selected.
	 */
	public FPageRoller fprRoller;
	/**
	 * Stays 0 until initize copies the roller's page size, so any query made before that asks for
	 * zero rows per page.
	 */
	public int iPageRows=0;
	/**
	 * Its selected index is read by refreshDb, showDetail and doSend to pick the query, the tables
	 * and the type code.
	 */
	private FTabbedPane tabbedpane;

	/**
	 * 初始化界面
	 */
	public void initize() {

		// The order of steps matters: the service bean, roller, tab pane and combo boxes must all
		// be assigned before refreshDb runs, because refreshDb dereferences each of them. Any
		// exception is only printed, which leaves the screen partly built.
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/bankinterface/bankputcollectdata/xml/BankPutCollectionData.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			// 初始化businessFactory
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankinterface/bankputcollectdata/conf/BankPutCollectionData_Conf.xml");
			beanFactAcceptDataAdmin = (IBS_BankPutCollectionData) beanfactory.getBean("UnTax.BPCD_Service");
			
			// The first row's total length minus its check-digit length gives the stored length,
			// e.g. bill_totallen 12 and verify_length 2 give 10. An empty list leaves the static
			// value at 0 for every instance.
			java.util.List list = beanFactAcceptDataAdmin.getBillLength();
			if(list.size() >0){
				// A non-numeric field makes parseInt throw, which ends initialisation through the
				// outer catch.
				BILL_NO_LENGTH = Integer.parseInt(((XMLData)list.get(0)).get("bill_totallen").toString()) - Integer.parseInt(((XMLData)list.get(0)).get("verify_length").toString());
			}	
			
			// 初始化翻页总线
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows=fprRoller.getPageRows();
			// Registering this object as the Rollable means the roller calls jump whenever the
			// user changes page.
			fprRoller.setRollable(this);
			
			tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane");
			// Clicks on the tab headers reach mouseClicked, which reloads page 1 of the newly
			// selected tab.
			tabbedpane.addMouseListener(new RefMouseAdapter(this));	
			// Tab 0 is forced so the first refreshDb queries the first dataset.
			tabbedpane.setSelectedIndex(0);

			// 生成查询
			qTable = new FQueryPanel();
			// The query panel is built from one config view id, and its date controls are looked
			// up by id further down.
			qTable.create(ConfigUtil.getStrViewObject("tobank", "search_id"));
			FPanel panel_outTable = (FPanel) panel.getSubControl("qTable");
			panel_outTable.add(qTable);

			// 缴库管理主界面
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("tobank", "main_top"));
			// These ids are what mouseClicked matches when it reads the clicked control's id
			// through reflection, so renaming one here silently disables its click handling.
			lTable.setId("mainTable");
			panel_outTable=(FPanel)panel.getSubControl("lTable");
			panel_outTable.add( lTable);

			// 缴库管理次界面
			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("tobank", "main_bottom"));
			dTable.setId("listTable");
			panel_outTable=(FPanel)panel.getSubControl("dTable");
			panel_outTable.add( dTable);
			
			//票款结报
			lTable1 = new FListPanel();
			lTable1.create(ConfigUtil.getStrViewObject("tountax", "main_top1"));
			lTable1.setId("mainTable1");
			panel_outTable=(FPanel)panel.getSubControl("lTable1");
			panel_outTable.add( lTable1);

			//票款结报
			dTable1 = new FListPanel();
			dTable1.create(ConfigUtil.getStrViewObject("tountax", "main_bottom1"));
			dTable1.setId("listTable1");
			panel_outTable=(FPanel)panel.getSubControl("dTable1");
			panel_outTable.add( dTable1);
			
			//票款入损
			lTable2 = new FListPanel();
			lTable2.create(ConfigUtil.getStrViewObject("tountax", "main_top2"));
			lTable2.setId("mainTable2");
			panel_outTable=(FPanel)panel.getSubControl("lTable2");
			panel_outTable.add( lTable2);

			//票款入损
			dTable2 = new FListPanel();
			dTable2.create(ConfigUtil.getStrViewObject("tountax", "main_bottom2"));
			dTable2.setId("listTable2");
			panel_outTable=(FPanel)panel.getSubControl("dTable2");
			panel_outTable.add( dTable2);
			

			//票款销毁
			lTable3 = new FListPanel();
			lTable3.create(ConfigUtil.getStrViewObject("tountax", "main_top3"));
			lTable3.setId("mainTable3");
			panel_outTable=(FPanel)panel.getSubControl("lTable3");
			panel_outTable.add( lTable3);

			//票款销毁
			dTable3 = new FListPanel();
			dTable3.create(ConfigUtil.getStrViewObject("tountax", "main_bottom3"));
			dTable3.setId("listTable3");
			panel_outTable=(FPanel)panel.getSubControl("dTable3");
			panel_outTable.add( dTable3);

			// 界面搜索赋值
			Control ctl_BgnDate = qTable.getSubControl("bgndate");
			Control ctl_EndDate = qTable.getSubControl("enddate");

			if (ctl_BgnDate != null && ctl_BgnDate.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")
					&& ctl_EndDate != null && ctl_EndDate.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")) {
				this.time_BgnDate = (FTimeChooser) ctl_BgnDate;
				this.time_EndDate = (FTimeChooser) ctl_EndDate;
				this.time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				this.time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}

			// refreshDb calls getValue on both combos without a null check, so the main panel
			// layout must contain both ids.
			this.cbx_ReceiveType = (FComboBox) panel.getSubControl("receive_type");
			this.cbx_checkearne = (FComboBox) panel.getSubControl("checkearne");			
			
			
			// This first load raises iTimes from 1 to 2, which is what later allows jump to query.
			refreshDb();

			// Listeners are attached only after the first load, so clicks cannot trigger a refresh
			// while initialisation is still running.
			lTable.addMouseListener(new RefMouseAdapter(this));
			dTable.addMouseListener(new RefMouseAdapter(this));
			
			lTable1.addMouseListener(new RefMouseAdapter(this));
			dTable1.addMouseListener(new RefMouseAdapter(this));
			
			lTable2.addMouseListener(new RefMouseAdapter(this));
			dTable2.addMouseListener(new RefMouseAdapter(this));
			
			lTable3.addMouseListener(new RefMouseAdapter(this));
			dTable3.addMouseListener(new RefMouseAdapter(this));
			
			add(panel);

			createToolBar();
			// The window is sized to the whole screen before it is shown.
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);

		} catch (Exception err) {
			// Failures are only printed to standard output, and no message box is shown.
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * 刷新界面的主要表的数据
	 */
	@SuppressWarnings("unused")
	public int refreshDb() {
		// jump relies on this counter: any value above 1 means refreshDb has run at least once.
		iTimes++;
		XMLData xmlWhere=new XMLData();
		// Paging is passed as strings, e.g. page 3 with a 20-row page sends pageIndex "3" and
		// pageRows "20".
		xmlWhere.put("pageIndex",String.valueOf(iPageIndex));
		xmlWhere.put("pageRows",String.valueOf(iPageRows));
		int iCount=0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The date range is sent only when initize wired both choosers.
			if (time_BgnDate != null && time_EndDate != null) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			// A combo with no value adds no key, so the service receives no filter for it.
			if (cbx_ReceiveType.getValue() != null) {
				xmlWhere.put("receivetype", cbx_ReceiveType.getValue().toString());
			}
			if (cbx_checkearne.getValue() != null) {
				xmlWhere.put("checkearne", cbx_checkearne.getValue().toString());
			}
			
			java.util.List lstData=null;
			// A tab index outside 0 to 3 leaves lstData null. That path then clears nothing, sets
			// no data and returns 0.
			switch(tabbedpane.getSelectedIndex())//选择需要操作的Tab
			{
				case 0:
					lstData = beanFactAcceptDataAdmin.getCollectionList(xmlWhere);//缴据登记主数据
					break;
				case 1:
					lstData = beanFactAcceptDataAdmin.getbillendreport(xmlWhere);//结报主数据
					break;
				case 2:
					lstData = beanFactAcceptDataAdmin.getbillinloss(xmlWhere);//票款入损
					break;
				case 3:
					lstData = beanFactAcceptDataAdmin.getbilldestroy(xmlWhere);//票款销毁
					break;
			}
			// The total the roller needs comes from the countnum field of the first returned row,
			// not from the list size, so paging can reach rows beyond the current page.
			if(lstData!=null && lstData.size()>=1)
			{
				XMLData xmlTmp =(XMLData) lstData.get(0);
				iCount=Integer.parseInt(xmlTmp.get("countnum").toString());
			}
			else
			{
				// An empty or null result clears both the master and the detail table of the
				// selected tab, so detail rows from an earlier master selection do not linger.
				switch(tabbedpane.getSelectedIndex())//选择需要操作的Tab
				{
					case 0:
						lTable.removeData();
						dTable.removeData();
						break;
					case 1:
						lTable1.removeData();
						dTable1.removeData();
						break;
					case 2:
						lTable2.removeData();
						dTable2.removeData();
						break;
					case 3:
						lTable3.removeData();
						dTable3.removeData();
						break;
				}
				iCount=0;
			}
			// Only the master table and the roller are updated here; the detail table is filled
			// later by showDetail when a master row is clicked.
			switch(tabbedpane.getSelectedIndex())//选择需要操作的Tab
			{
				case 0:
					lTable.setData(lstData);
					fprRoller.setTotalRows(iCount);
					break;
				case 1:
					lTable1.setData(lstData);
					fprRoller.setTotalRows(iCount);
					break;
				case 2:
					lTable2.setData(lstData);
					fprRoller.setTotalRows(iCount);
					break;
				case 3:
					lTable3.setData(lstData);
					fprRoller.setTotalRows(iCount);
					break;
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			// The wait cursor is reset on every path, including failures, which are reported in a
			// message box and return the count reached so far.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		// When an exception is caught, iCount still holds whatever it had reached, usually 0, and
		// that is what jump passes to the roller.
		return iCount;
	}

	/**
	 * 单击事件的处理方法
	 * @param e MouseEvent
	 */
	public void mouseClicked(java.awt.event.MouseEvent e) {
		// 确认当前点击在什么控件上
		String id = "";
		// The clicked control's id is read by reflection; a source without a getId method is
		// logged and the click is ignored.
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Switching tabs restarts at page 1, because the roller's page index belonged to the
		// previous tab's data.
		if (id.equalsIgnoreCase("tabbedpane")) {
			iPageIndex=1;
			refreshDb();
		}

		// 如果单击了主数据控件
		if (id.equalsIgnoreCase("mainTable")) {
			// Only a single left click loads details, and any failure from showDetail is shown in
			// a message box.
			if (e.getButton()== MouseEvent.BUTTON1 && e.getClickCount()==1) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}else if (id.equalsIgnoreCase("listTable")) {
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1 && dTable.getCurrentRow() != null) {
			}
		}
		// A search button click resets to page 1 and reloads with the current filter values.
		if(id.equalsIgnoreCase("btn_search")){
			iPageIndex=1;
			refreshDb();
		}
		
		//票据结报
		else if (id.equalsIgnoreCase("mainTable1")) {
			// showDetail picks its tables from the selected tab, not from the table clicked, so
			// this works because a master table can be clicked only while its own tab is showing.
			if (e.getButton()== MouseEvent.BUTTON1 && e.getClickCount()==1) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}
		
		// 票据入损
		else if (id.equalsIgnoreCase("mainTable2")) {
			if (e.getButton()== MouseEvent.BUTTON1 && e.getClickCount()==1) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}
		
		// 票据销毁
		else if (id.equalsIgnoreCase("mainTable3")) {
			if (e.getButton()== MouseEvent.BUTTON1 && e.getClickCount()==1) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}

	}

	/**
	 * 显示详细数据
	 */
	@SuppressWarnings("unused")
	private void showDetail() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		java.util.List lstData=null;
		try {
			// For the selected tab, the chr_id of the current master row is used to fetch its
			// detail rows. With no current row, null is passed to the detail table.
			switch (tabbedpane.getSelectedIndex()) {
			case 0:			
				if (lTable.getCurrentRow() != null) {
					String main_id = lTable.getCurrentRow().get("chr_id").toString();
					lstData = beanFactAcceptDataAdmin.getDetailList(main_id);
					}
				dTable.setData(lstData);
				break;
			case 1:			
				if (lTable1.getCurrentRow() != null) {
					String main_id = lTable1.getCurrentRow().get("chr_id").toString();
					lstData = beanFactAcceptDataAdmin.getEndReportList(main_id);
			
					}
				dTable1.setData(lstData);
				break;
			case 2:			
				if (lTable2.getCurrentRow() != null) {
					String main_id = lTable2.getCurrentRow().get("chr_id").toString();
					lstData = beanFactAcceptDataAdmin.getInLossList(main_id);
					}
				dTable2.setData(lstData);
				break;
			case 3:			
				if (lTable3.getCurrentRow() != null) {
					String main_id = lTable3.getCurrentRow().get("chr_id").toString();
					lstData = beanFactAcceptDataAdmin.getDestroyList(main_id);
					}
				dTable3.setData(lstData);
				break;
			}
		} catch (BeansException e) {
			// Every failure is rethrown unchecked, so mouseClicked's catch can show it, and the
			// finally block still restores the cursor.
			System.out.println("err : " + e.toString());
			throw new RuntimeException(e.getMessage(), e);
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}


	//*******************************实现Rollable接口 *************************************************//
	/**
	 * 跳页时触发此方法
	 * @param pageIndex 第几页
	 * @param pageRows  每页记录条数
	 * @return 总记录数，若传回-1表示系统自动处理总记录数。
	 */
	public int jump(int pageIndex, int pageRows) {
		// 系统自动处理总记录数请传回 -1。
		int rtn = -1;

		try {
			// The page index is stored first because refreshDb reads it from the field rather than
			// from a parameter.
			iPageIndex=pageIndex;
			// Before the first load iTimes is 1, so the method returns -1 and lets the roller
			// manage the total itself. After initize's refreshDb has raised iTimes to 2, every
			// jump queries again.
			if(iTimes>1) {
				rtn=refreshDb();
			}
		} catch (Exception e) {
			// refreshDb catches its own exceptions, so this catch mainly covers unexpected runtime
			// errors, which leave -1 as the result.
			e.printStackTrace();
		}
		return rtn;
	}
	
	// 按条件刷选*****************************************//
	public void doSelect() {
		// Filtering always restarts at the first page so the new result set is not viewed mid-way.
		iPageIndex=1;
		this.refreshDb();

	}
	
	public void doSend() {
		// Every case follows the same steps: take the checked master rows of the selected tab, ask
		// for confirmation, send their chr_id values with that tab's type code, then reload.
		switch (tabbedpane.getSelectedIndex()) {
		case 0:
			// With a valid tab but nothing checked, the select-data prompt is shown.
			if (lTable.getSelectedDataByCheckBox().size()> 0) {
				MessageBox msg = new MessageBox("确定发送所选业务数据？", 2, 3);
				// msg.result is read after setVisible returns, and only a value of 1 counts as
				// confirmation.
				msg.setVisible(true);
				
				// The bank interface service is fetched on every send, before the confirmation
				// result is checked.
				BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
				IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");
				
				
				if (msg.result == 1) {
					try {
						List lstSelect = lTable.getSelectedDataByCheckBox();
						// Each checked row contributes its chr_id, so three checked rows produce a
						// three-element id list sent under bankDataType.
						List lstIds = new ArrayList<String>();
						for(int i=0;i<lstSelect.size();i++){
							lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
						}
						beanBank.BankSendToUntax_Single(bankDataType,lstIds);
						
						new MessageBox("数据发送成功！", 3, 1).show();
						// After a successful send the list is reloaded on the current page so it
						// shows the updated records.
						refreshDb();
						
					} catch (Exception e) {
						// On failure the exception message is shown and no reload happens, so the
						// checked rows stay as they were.
						e.printStackTrace();
						new MessageBox(e.getMessage(), 1, 1).show();
					}
				}
			} else {
				new MessageBox("请选择所要发送的数据！", 2, 1).setVisible(true);
			}
			break;
		//票款结报
		case 1:
			if (lTable1.getSelectedDataByCheckBox().size()> 0) {
				MessageBox msg = new MessageBox("确定发送所选业务数据？", 2, 3);
				msg.setVisible(true);
				
				BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
				IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");
				
				
				if (msg.result == 1) {
					try {
						List lstSelect = lTable1.getSelectedDataByCheckBox();
						List lstIds = new ArrayList<String>();
						for(int i=0;i<lstSelect.size();i++){
							lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
						}
						// Tab 1 uses bankDataType1, and the other cases follow the same pattern
						// with suffixes 2 and 3.
						beanBank.BankSendToUntax_Single(bankDataType1,lstIds);
						
						new MessageBox("数据发送成功！", 3, 1).show();
						refreshDb();
						
					} catch (Exception e) {
						e.printStackTrace();
						new MessageBox(e.getMessage(), 1, 1).show();
					}
				}
			} else {
				new MessageBox("请选择所要发送的数据！", 2, 1).setVisible(true);
			}
			break;
			
		//票款入损
		case 2:
			if (lTable2.getSelectedDataByCheckBox().size()> 0) {
				MessageBox msg = new MessageBox("确定发送所选业务数据？", 2, 3);
				msg.setVisible(true);
				
				BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
				IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");
				
				
				if (msg.result == 1) {
					try {
						List lstSelect = lTable2.getSelectedDataByCheckBox();
						List lstIds = new ArrayList<String>();
						for(int i=0;i<lstSelect.size();i++){
							lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
						}
						beanBank.BankSendToUntax_Single(bankDataType2,lstIds);
						
						new MessageBox("数据发送成功！", 3, 1).show();
						refreshDb();
						
					} catch (Exception e) {
						e.printStackTrace();
						new MessageBox(e.getMessage(), 1, 1).show();
					}
				}
			} else {
				new MessageBox("请选择所要发送的数据！", 2, 1).setVisible(true);
			}
		break;
		
		//票款销毁
		case 3:
			if (lTable3.getSelectedDataByCheckBox().size()> 0) {
				MessageBox msg = new MessageBox("确定发送所选业务数据？", 2, 3);
				msg.setVisible(true);
				
				BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
				IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");
				
				
				if (msg.result == 1) {
					try {
						List lstSelect = lTable3.getSelectedDataByCheckBox();
						List lstIds = new ArrayList<String>();
						for(int i=0;i<lstSelect.size();i++){
							lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
						}
						beanBank.BankSendToUntax_Single(bankDataType3,lstIds);
						
						new MessageBox("数据发送成功！", 3, 1).show();
						refreshDb();
						
					} catch (Exception e) {
						e.printStackTrace();
						new MessageBox(e.getMessage(), 1, 1).show();
					}
				}
			} else {
				new MessageBox("请选择所要发送的数据！", 2, 1).setVisible(true);
			}
		break;
			
		// Any index outside 0 to 3 shows the same select-data prompt as an empty selection.
		default:
			MessageBox msg = new MessageBox("请选择所要发送的数据！", 2, 1);
			msg.setVisible(true);
			break;
		}

	}

}
