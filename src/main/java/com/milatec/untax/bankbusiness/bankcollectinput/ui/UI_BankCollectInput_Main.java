/*
 * Runs the bank payment-notice screen: a query panel, a paged master list of notices, and a detail
 * list for the selected notice. Printing can first confirm the notice with the bank host through a
 * socket service. initize builds the screen from XML layouts and a Spring-configured service bean.
 * Every list query then goes through refreshDb, which merges the query panel, the paging state and
 * the two combo filters into one condition and reloads the master table. The combo boxes, page
 * roller and mouse adapter all call back into this frame, so valueChanged, jump and mouseClicked
 * share the paging fields and table state. Print sends the first checked notice's bill number to
 * the service's print step and then refreshes.
 */
package com.milatec.untax.bankbusiness.bankcollectinput.ui;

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
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.bankcollectinput.ibs.IBS_BankCollectInput;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * <p>银行缴款书主界面 </p>
 * */
public class UI_BankCollectInput_Main extends UI_CollectionFrame implements Rollable {

	private static final long serialVersionUID = -2319706623606307719L;

	/**
	 * Sent unchanged as "receivetype" in every list query built by refreshDb.
	 */
	private String ReceiveType = "1";
	private FQueryPanel qTable;			//查询面板
	public FListPanel lTable;			//上部表格面板
	private FListPanel dTable;			//下部表格面板
	private FTimeChooser time_BgnDate;
	private FTimeChooser time_EndDate;
	private FTextField txt_BgnBillNo;
	private FTextField txt_EndBillNo;
	private IBS_BankCollectInput beanBankCollectInput;
	public FComboBox cbxStatus;
	public FComboBox isPrint;
	/**
	 * Incremented at the start of each refreshDb. Because it starts at 1, jump ignores page
	 * changes until the first refresh has run.
	 */
	public int iTimes = 1;
	/**
	 * Current page index, copied into "pageIndex" of each query; jump overwrites it from the page
	 * roller.
	 */
	public int iPageIndex=0; 
	public FPageRoller fprRoller;
	/**
	 * 2 is only a default: initize replaces it with the roller's own page size before the first
	 * query.
	 */
	public int iPageRows=2;
	private FLabel lblTask;			//显示当前任务
	private FLabel lbl_socketinfo;

	/**
	 * Layout used for every edit dialog this frame opens, whether direct, browse or from the
	 * detail list.
	 */
	private String XMLEditPath = "com/milatec/untax/bankbusiness/bankcollectinput/xml/BankCollectInput_Edit.xml";

	//按钮编码	
	private static final String BUTTON_ADD			= "400003203002";//新增按钮
	/**
	 * Like the other codes here, this is not a control id: setButtonVisable asks the service for
	 * the toolbar button id matching the code in the current module.
	 */
	private static final String BUTTON_MOD			= "400003203003";//修改按钮
	private static final String BUTTON_DEL			= "400003203004";//删除按钮
	private static final String BUTTON_REPRINT		= "400003203005";//重打印按钮
	private static final String BUTTON_PRINT		= "400003203006";//选择打印按钮
	private static final String BUTTON_SHISHOU		= "400003203007";//	实收按钮
	private static final String BUTTON_ERASE        = "400003203008";//作废凭证
	private static final String BUTTON_ERASEPRINT	= "400003203009";//作废打印

	/**初始化*/
	public void initize()
	{
		try
		{
			// With isDirect=1, only the edit dialog opens in "paytobank" mode. The main panel,
			// service bean and tables are never built, so those fields stay null.
			if (getParameter("isDirect") != null && getParameter("isDirect").equals("1"))
			{	/*	直接打开编辑界面*/			
				new UI_BankCollectInput_Edit(this, XMLEditPath, "paytobank");
				return;
			}			
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/bankbusiness/bankcollectinput/xml/BankCollectInput_Main.xml");
			FPanel panel = (FPanel)factory.createControlById("panel_main");
			
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/bankcollectinput/conf/BankCollectInput_conf.xml");
			// This bean serves all list queries, detail loads, button lookups, task counts and
			// print flags, so it must be set before refreshDb or setButtonVisable run.
			beanBankCollectInput = (IBS_BankCollectInput)beanfactory.getBean("UnTax.BankCollectInput_Service");
			
			// (*_*)获取翻页控件
			fprRoller = (FPageRoller)panel.getSubControl("page_detail");
			// The page size comes from the roller's configuration. setRollable registers this
			// frame as the roller's Rollable target, so page changes arrive through jump.
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);
			
			//通讯连通时显示的信息
			lbl_socketinfo = (FLabel)panel.getSubControl("socketinfo");
			
			// (*_*)获取任务标签
			lblTask = (FLabel)panel.getSubControl("task");		
			// Orange text for the task summary that setTask writes.
			lblTask.setForeground(new Color(255, 100, 1));
			
			// (*_*)获取"条件查询"面板:qTable
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("bankCollectInput","main_search"));
			FPanel panelOutTable=(FPanel)panel.getSubControl("qTable");
			panelOutTable.add(qTable);			
			
			// (*_*)状态选择
			cbxStatus = (FComboBox)panel.getSubControl("flowstatus");
			// "5" and "3" are the codes valueChanged tests; the ref model pairs each code with its
			// display text.
			cbxStatus.setRefModel("5#实收+3#支票登记+");
			cbxStatus.addValueChangeListener(new RefValueChange(this));
	
			isPrint = (FComboBox)panel.getSubControl("isprint");
			// By their display text, "0" is unprinted, "1" printed and "2" voided; valueChanged
			// chooses its button layout from these codes.
			isPrint.setRefModel("0#未打印+1#已打印+2#已作废");		
			isPrint.addValueChangeListener(new RefValueChange(this));
	
			// 上部表格面板-主表:lTable
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("bankCollectInput","main_top"));
			// The ids "mainTable" and "listTable" are how mouseClicked tells the two tables apart,
			// so they must match the strings tested there.
			lTable.setId("mainTable");
			panelOutTable=(FPanel)panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			
			// 下部表格面板-从表:dTable
			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("bankCollectInput","main_bottom"));
			dTable.setId("listTable");
			panelOutTable=(FPanel)panel.getSubControl("dTable");
			panelOutTable.add(dTable);
			
			// 开始日期,结束日期;开始票据号,结束票据号;与"条件查询"中的控件关联
			Control ctl1=qTable.getSubControl("bgndate");
			Control ctl2=qTable.getSubControl("enddate");
			// The fields are linked only when both controls exist and their class name matches
			// exactly. Otherwise they stay null and refreshDb leaves that range out of the query.
			if(ctl1 != null && ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser") &&
					ctl2 != null && ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser"))
			{
				time_BgnDate = (FTimeChooser)ctl1;
				time_EndDate = (FTimeChooser)ctl2;
				// Both bounds start at the current time, so the first query is sent with begin and
				// end equal.
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			};
			
			ctl1=qTable.getSubControl("bgnbillno");
			ctl2=qTable.getSubControl("endbillno");
			if(ctl1 != null && ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField") &&
					ctl2 != null && ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField"))
			{
				txt_BgnBillNo = (FTextField)ctl1;
				txt_EndBillNo = (FTextField)ctl2;
			};
	
			// (*_*)刷新--查询
			refreshDb();		

			// (*_*)添加鼠标监听:参见 mouseClicked 方法
			lTable.addMouseListener(new RefMouseAdapter(this));
			dTable.addMouseListener(new RefMouseAdapter(this));			
			add(panel);
			// The toolbar must exist before setButtonVisable can find buttons. The four buttons
			// hidden below match the set valueChanged hides for the unprinted case.
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);//重打印隐藏
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SHISHOU, false);//隐藏实收按钮
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, false);//隐藏作废按钮
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);//隐藏作废打印按钮
			
			setVisible(true);
		}
		catch(Exception err)
		{
			// Any setup failure is shown in a message box, and setVisible is skipped.
			System.out.println("err : " + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}
	/**刷新数据库*/
	public int refreshDb()
	{
		// Counts refreshes; jump checks this before querying.
		iTimes ++;		
		XMLData xmlQuery = qTable.getData();
		XMLData xmlWhere = new XMLData();
		// The paging, status and range keys are added to this copy, not to the object returned by
		// the query panel.
		xmlWhere.putAll(xmlQuery);
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		xmlWhere.put("pageRows", String.valueOf(iPageRows));
		xmlWhere.put("ModuleID",this.getModuleID());
		// Tells the service which column carries the status and which value to match; StatusIssend
		// carries the print-state combo value.
		xmlWhere.put("StatusField","payflag");
		xmlWhere.put("StatusValue",this.cbxStatus.getValue());		
		xmlWhere.put("StatusIssend",this.isPrint.getValue());
		
		int iCount = 0;
		// The wait cursor is reset in the finally block, even when the query fails.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));			
		try
		{			
			if ((time_BgnDate != null) && (time_EndDate != null))
			{
				xmlWhere.put("bgndate",time_BgnDate.getValue().toString());
				xmlWhere.put("enddate",time_EndDate.getValue().toString());
			}
			if ((txt_BgnBillNo != null) && (txt_EndBillNo != null))
			{
				String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				String end_sno = txt_EndBillNo.getValue().toString().trim();
				// The bill-number range is sent when at least one bound is non-blank. For example,
				// begin "100" with an empty end sends both keys, the end as ""; if both are blank,
				// neither is sent.
				if (!(bgn_sno.equals("")) || !(end_sno.equals("")))
				{
					xmlWhere.put("bgnbillno",bgn_sno);
					xmlWhere.put("endbillno",end_sno);
				}
			}			
			xmlWhere.put("receivetype", this.ReceiveType);
			//清除从表
			dTable.removeData();
			//获取主表
			List lstData = beanBankCollectInput.getCollectionList(xmlWhere);
			//获取总记录数
			if (lstData != null && lstData.size() >= 1)
			{
				XMLData xmlTmp = (XMLData)lstData.get(0);
				// The roller total comes from the "countnum" column of the first row, not the list
				// size; a 2-row page can report a total of 57. Non-numeric text throws and is
				// caught below.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());										
			}
			else
			{
				// A null or empty result clears the master table and reports 0 rows.
				lTable.removeData();
				iCount = 0;
			}
			//填充主表数据
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);
			
			// The task summary is rebuilt with the same condition only when the task parameter is
			// "1".
			if(Util.getTaskParm().equals("1")){
				setTask(xmlWhere);
			}	
		}
		catch (BeansException e)
		{
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		}
		catch (Exception e)
		{
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		}
		finally
		{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		// Returns the total row count; if an exception hits before it is set, the result stays 0.
		return iCount;
	}
	
	/**选择框状态切换时,发生ValueChangeEvent事件,重新显示现在所对应状态的单据*/
	public void valueChanged(ValueChangeEvent e)
	{
		//重新刷新数据库
		refreshDb(); 
		
		//根据所选状态的不同,控制按钮的隐藏和显示
		if (this.isPrint.getValue().equals("1") && this.cbxStatus.getValue().equals("5")) 
		{
			// Printed with status 5: add and select-print are hidden, reprint and both void
			// buttons are shown, and the receive button stays hidden.
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
			//根据是否允许修改删除 来控制 按钮状态
			if("1".equals(com.milatec.untax.util.Util.getuntax_bankcollectinputprintflag())){
				// A flag of "1" locks printed notices against modify and delete; any other value
				// keeps both buttons.
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);//已打印 从实收 再不能 修改和删除
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
			}else{
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, true);
			}
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SHISHOU, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, true);
		}
		else if(this.isPrint.getValue().equals("1") && this.cbxStatus.getValue().equals("3")) 
		{
			// Same as printed status 5, except the receive button is shown, so only printed
			// status-3 notices offer it.
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
			//根据是否允许修改删除 来控制 按钮状态
			if("1".equals(com.milatec.untax.util.Util.getuntax_bankcollectinputprintflag())){
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
			}else{
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, true);
			}
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SHISHOU, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, true);
		}
		else if (this.isPrint.getValue().equals("2"))
		{
			// Voided notices get no toolbar actions at all.
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SHISHOU, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
		}
		else
		{
			// Every other combination, including unprinted, shows add, modify, delete and
			// select-print and hides the rest, as in initize.
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ADD, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_MOD, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_DEL, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_SHISHOU, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
		}
		
	}
	
	/**FRefMouseAdapter对象中 "mouseClicked" 方法中调用*/
	public void mouseClicked(final MouseEvent e)
	{
		String id = "";
		try
		{
			// The source id is read by reflection, so any component with a public getId works; if
			// that fails, the click is logged and ignored.
			final Method m = e.getSource().getClass()
					.getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (final Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		//  主表
		if (id.equalsIgnoreCase("mainTable"))
		{
			//  左键 - 鼠标单击
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1){
				try
				{
					// AWT delivers a click count of 1 before 2 on a double click, so the detail
					// list loads before the edit dialog opens.
					this.showDetail();
				}
				catch (final Exception e1)
				{
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
			//  左键 - 鼠标双击 - 弹出编辑界面
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
			{
				// The browse dialog opens only when a master row is selected.
				if (lTable.getCurrentRow() != null) {
					new UI_BankCollectInput_Edit(this,
							XMLEditPath, "browse");
				}
			}
		}
		//  细表
		else if (id.equalsIgnoreCase("listTable")) {
			//  右键 - 鼠标单击
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
				if (dTable.getCurrentRow() != null) 
				{}
			}
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
			{
				// A double click on the detail list opens the same browse dialog without checking
				// for a current row.
				new UI_BankCollectInput_Edit(this,
						XMLEditPath, "browse");
			}
		}
		else if (id.equalsIgnoreCase("btn_search"))
		{
			// A search button routed through the same adapter reruns the query with the current
			// filters.
			refreshDb();
		}
	}
	
	/**非编辑状态选择某一单据时,显示该单据的相关信息*/
	private void showDetail()
	{
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			if(lTable.getCurrentRow()!=null){
				// The selected master row's "chr_id" is the key for its detail rows. Failures are
				// only printed, and the detail table is left as it was.
				String main_id = lTable.getCurrentRow().get("chr_id").toString();
				List lstData = beanBankCollectInput.getDetailList(main_id);
				dTable.setData(lstData);
			}
		}
		catch (BeansException e)
		{
			System.out.println("err : " + e.toString());
		}
		catch (Exception e)
		{
			System.out.println("err : " + e.toString());
		}
		finally
		{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public int jump(int pageIndex, int pageRows){
		int rtn = -1;
		try
		{
			this.iPageIndex=pageIndex;
			this.iPageRows=pageRows;
			// Page changes before the first refreshDb only store the index and size; the returned
			// -1 signals that no query ran.
			if(iTimes > 1){
				rtn = refreshDb();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns the total count from refreshDb, or -1 when the query was skipped or threw.
		return rtn;
	}
	
	/**显示当前任务*/
	public void setTask(XMLData xmlCondition){
				
		// The first status entry is skipped: all_status holds every code and status_name the
		// titles of entries 1 to n-1, so status_name[i] pairs with all_status[i+1]. With codes c0,
		// c1, c2 and a count of 4 under c1 only, the label reads "t1: 4条    t2: 0条    ".
		List statusModule = findModuleStatus(); 
		String[] all_status=new String[statusModule.size()];		//xml文件中的状态列对应值
		String[] status_name=new String[statusModule.size()-1];		//xml文件下拉框中对应的值
		for(int i=0;i<statusModule.size();i++){
			all_status[i]=((XMLData)statusModule.get(i)).get("status_code").toString();
			if(i>0)
				status_name[i-1]=((XMLData)statusModule.get(i)).get("display_title").toString()+": ";
		}
		StringBuffer sb = new StringBuffer();
		try{
			XMLData data = beanBankCollectInput.getTask(xmlCondition);
			for(int i=0;i<status_name.length;i++){							//首先取得不同状态的条数,然后显示在任务上
				sb.append(status_name[i]);
				if(data.get(all_status[i+1])!=null)		//status_name 跳过了第一个状态,所以对应 all_status 的下标应该加1
					sb.append(data.get(all_status[i+1]).toString()+"条    ");
				else 
					sb.append("0条    ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The label is set even when getTask throws, showing whatever text was built before the
		// failure.
		lblTask.setTitle(sb.toString());
	}
	
	//自动取得按钮,并实现隐藏或现实
	public void setButtonVisable(String sModuleID,FToolBarPanel pnlBtn,String sBtnCode,boolean isShow){
		
		// The code alone does not identify a control; the service maps the code and module id to
		// the button's id inside this toolbar.
		String buttonId = beanBankCollectInput.getButtonIDByCodeAndMID(sBtnCode, sModuleID);	//取得相对应编码的按钮ID
		// An unknown code or missing button is only logged, so the call changes nothing.
		if(buttonId == null){
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}
		FButton setButton = (FButton)pnlBtn.getSubControl(buttonId);						//取得相对应编码的按钮
		if(setButton == null){
			System.out.println("=========================取得按钮失败==========================");
			return;
		}
		setButton.setVisible(isShow);										//根据参数设定隐藏或显示功能
	}
	
	/** (*_*)打印单据*/
	public void Print() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// Only the first checked row is printed; any other checked rows are ignored.
			XMLData xmlRow =(XMLData)(lTable.getSelectedDataByCheckBox()).get(0);			
			String billtype_id = xmlRow.get("billtype_id").toString();
			String main_id =  xmlRow.get("chr_id").toString();
			String sIEn_id = beanBankCollectInput.getEnId();
		
			// 取得界面显示的票据单据
			XMLData xmlBillType = super.getBillType_Info(billtype_id);
			// Missing lengths count as 0, which makes the flow number below empty.
			int billno_len=Util.ObjToInt(xmlBillType.get("bill_totallen"),0);
			int billno_verify_len=Util.ObjToInt(xmlBillType.get("verify_length"),0);
			
			String bill_no = (String)xmlRow.get("bill_no");
			//默认的BILL_NO
			bill_no=super.getDefaultBillno(billtype_id,sIEn_id,billno_len,billno_verify_len);

			UI_CollectionPrint diag_Print = new UI_CollectionPrint(bill_no);
			// If the dialog yields no bill number, the method stops before any service call.
			if(diag_Print==null || diag_Print.getS_Bill_no()==null) return;
			bill_no=diag_Print.getS_Bill_no();

			// If verification fails, the method returns here without a message.
			if(!super.verifyBillNO(sIEn_id,billtype_id,bill_no,billno_len,billno_verify_len))
				return;			
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("main_id",main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", bill_no);
			// The check digits are dropped: with a total length of 12 and 2 verify digits, the
			// first 10 characters become flow_bill_no.
			xmlFlag.put("flow_bill_no", bill_no.substring(0,billno_len-billno_verify_len));
			xmlFlag.put("ModuleID", getModuleID());
			xmlFlag.put("en_id", sIEn_id);
			
			IBS_SocketInterface beanSocket = null;
			BeanFactory beanfactory = 
					BeanFactoryUtil.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
			beanSocket = (IBS_SocketInterface)beanfactory.getBean("UnTax.SocketInterface_Service");
			
			//通过socket与银行接
			if(beanSocket.getsocketMode().equals("1")){//通过参数socket.flag控制是否使用Socket进行传输数据
				xmlFlag.put("enrol", "");
				String sResult = beanSocket.endCollection(main_id,xmlFlag);
				
				if(beanSocket.getsocketDebug().equals("1"))
					lbl_socketinfo.setText(sResult);
				
				// Any text after the last "|" is dropped, so the reply always ends with a
				// separator.
				if(!sResult.endsWith("|"))
					sResult=sResult.substring(0, sResult.lastIndexOf("|")+1);
				// The first field of the reply is the trade result code.
				String trade_id = sResult.substring(0,sResult.indexOf("|"));
				Map map = new HashMap();
				// Applied twice because a single pass does not handle overlapping matches: "a|||b"
				// becomes "a|null||b", then "a|null|null|b". This keeps empty fields, which
				// StringTokenizer would otherwise skip.
				sResult = Util.replace(sResult, "||", "|null|");
				sResult = Util.replace(sResult, "||", "|null|");
				StringTokenizer sParam = new StringTokenizer(sResult,"|");
				int length = sParam.countTokens();
				for (int i = 0; i < length; i++) {
					String elem = sParam.nextToken();
					// Placeholder tokens, both the inserted "null" and quoted empties, become
					// empty strings.
					if(elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''"))
						elem="";
					map.put(String.valueOf(i), elem);
				}
				
				// The reply must have exactly five fields: 0 is the trade code, 1 the transaction
				// type, 4 the message. "0000|201001|x||OK|" qualifies.
				if(map.size() != 5) 
					throw new Exception("银行主机返回信息字段值不对，请检查！");
				
				// Code "0001" with type 201001 is a rejection; the bank's own message from field 4
				// is shown.
				if(trade_id.equals("0001") && map.get(String.valueOf(1)).toString().equals("201001")){ 
					throw new Exception(map.get(String.valueOf(4)).toString()+"请检查！");
				}
				if(!(map.get(String.valueOf(1)).toString().equals("201001"))) 
					throw new Exception("银行主机返回交易类型错误，请检查！");
				// Success needs code "0000" and message "ok" in any case. Every failure throws
				// before PrintCollect, so a rejected notice keeps its print state.
				if(!(trade_id.equals("0000"))||!(map.get(String.valueOf(4)).toString().equalsIgnoreCase("ok")))
					throw new Exception("银行主机返回异常信息，请检查！");
			}
			//后台缴款书打印标志
			beanBankCollectInput.PrintCollect(xmlFlag);
			
			/** 打印回写底层事项处理器返回数据 */
			String report_id = (String) xmlBillType.get("report_id");
			// The print report is chosen by the bill type's "report_id".
			super.printCollectData(main_id, bill_no, report_id);		
			/** 打印回写底层事项处理器返回数据End */			
			
			new MessageBox("选择的缴款书已送到后台打印！", 3, 1)
			.show();
			// Reloads the list so it reflects the new print state.
			refreshDb();
		}
		catch (BeansException e)
		{
			// Spring bean errors are only printed; no message box is shown for them.
			System.out.println("err : " + e.toString());
		}
		catch (Exception e)
		{
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		}
		finally
		{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

	}

}
