/*
 * Builds a two-tab query screen from an XML layout, fetches paged lists from the service bean
 * configured in NosourceManage_Conf.xml, and shows or hides toolbar buttons by tab and print
 * status. initize creates the controls, registers this frame as the listener for the tab pane,
 * both list tables, the print-status combo and the page roller, then runs the first refreshDb.
 * Later queries come from mouseClicked (tab change, search button, master-row click), jump
 * (paging) and valueChanged (combo). They all go through refreshDb, which reads the shared page
 * index, page size and filter controls. Print runs the bill-number and print flow for the first
 * checked master row, then refreshes.
 */
package com.milatec.untax.nosourcemanage.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTabbedPane;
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
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.nosourcemanage.ibs.IBS_NosourceManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_NosourceManage_Main extends UI_CollectionFrame implements Rollable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Search-condition panel; its bgndate, enddate, payer and receiverid subcontrols feed the
	 * filters in refreshDb.
	 */
	public FQueryPanel qTable;
	/**
	 * Tab 0 list, filled by refreshDb from getNosourceList.
	 */
	public FListPanel lTable;
	/**
	 * Tab 1 master list, filled by refreshDb from getCollectionList; clicking a row fills lTable1
	 * and dTable1 through showDetail.
	 */
	public FListPanel mTable;
	public FListPanel lTable1;
	public FListPanel dTable1;
	
	public FTimeChooser time_BgnDate;
	public FTimeChooser time_EndDate;
	private FTextField payer;
	private FTreeAssistInput receiverid;
	public FComboBox isPrint;
	public IBS_NosourceManage nosourcemanage;

	/**
	 * Incremented by every refreshDb call; jump does nothing until refreshDb has run at least
	 * once, because the start value 1 fails its iTimes > 1 test.
	 */
	public int iTimes = 1;
	/**
	 * 1-based page index sent to the service; every new search, tab change or combo change sets it
	 * back to 1 so the result starts on the first page.
	 */
	public int iPageIndex = 1;
	public FPageRoller fprRoller;
	/**
	 * Page size taken from the roller at startup and updated by jump.
	 */
	public int iPageRows = 0;
	
	private FTabbedPane tabbedpane;
	
	private static final String BUTTON_ADD = "400003110002";
	private static final String BUTTON_MOD = "400003110003";
	private static final String BUTTON_DEL = "400003110004";
	
	private static final String BUTTON_PRINT = "400003110005";
	private static final String BUTTON_ERASE = "400003110006";
	private static final String BUTTON_ERASEPRINT = "400003110007";
	private static final String BUTTON_REPRINT = "400003110008";
	private static final String BUTTON_EXISTS = "400003110009";
	
	private String XMLEditPath = "com/milatec/untax/nosourcemanage/xml/Nosource_Edit.xml";
	/**
	 * Filter map from the latest refreshDb; it is rebuilt on every call, so values from an earlier
	 * query never carry over.
	 */
	public XMLData xmlWhere = null;

	public void initize()
	{
		try
		{
			// The order below matters: the service and isPrint must be set before refreshDb, and
			// the toolbar must exist before setButtonVisable can find buttons in it.
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/nosourcemanage/xml/Nosource_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/nosourcemanage/conf/NosourceManage_Conf.xml");
			this.nosourcemanage = (IBS_NosourceManage)(beanfactory.getBean("UnTax.NosourceManage_Service"));

			//获取分页控件
			this.fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			//注册翻页事件
			this.fprRoller.setRollable(this);

			//获取tabbedpane检索控件，设置选中
			tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane");
			tabbedpane.addMouseListener(new RefMouseAdapter(this));
			// Selecting tab 0 here makes the first refreshDb query the tab 0 list.
			tabbedpane.setSelectedIndex(0);

			//检索表格
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("nosource", "search_id"));
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			//未处理
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("nosource", "nosource_data"));
			lTable.setId("mainTable");
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			
			//已处理主
			mTable = new FListPanel();
			mTable.create(ConfigUtil.getStrViewObject("nosource", "collect_id"));
			mTable.setId("mainTable1");
			panelOutTable = (FPanel) panel.getSubControl("mTable1");
			panelOutTable.add(mTable);
			
			//已处理子
			lTable1 = new FListPanel();
			lTable1.create(ConfigUtil.getStrViewObject("nosource", "collectinfo_id"));
			lTable1.setId("mainTable2");
			panelOutTable = (FPanel) panel.getSubControl("lTable1");
			panelOutTable.add(lTable1);
			
			//从表查询
			dTable1 = new FListPanel();
			dTable1.create(ConfigUtil.getStrViewObject("nosource", "nosource_data"));
			dTable1.setId("listTable1");
			panelOutTable = (FPanel) panel.getSubControl("dTable1");
			panelOutTable.add(dTable1);
			
			isPrint = (FComboBox) panel.getSubControl("isprint");
			// The print-status combo only applies to tab 1, so it stays hidden until that tab is
			// chosen.
			isPrint.setVisible(false);

			// 检索条件控件先按类名确认类型再转换
			Control Time_begin = qTable.getSubControl("bgndate");
			Control Time_endsy = qTable.getSubControl("enddate");
			// The exact class name is compared, so a subclass of FTimeChooser fails the test, the
			// fields stay null, and refreshDb then sends no date filter. Both dates default to the
			// current time.
			if (Time_begin != null
					&& ((Object) Time_begin).getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")
					&& Time_endsy != null
					&& ((Object) Time_endsy).getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser"))
			{
				time_BgnDate = (FTimeChooser) Time_begin;
				time_EndDate = (FTimeChooser) Time_endsy;
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}
			
			
			Control payer2 = qTable.getSubControl("payer");
			Control receiverid2 = qTable.getSubControl("receiverid");
			if (payer2 != null
					&& ((Object) payer2).getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField"))
			{
				payer = (FTextField) payer2;
			}
			
			if (receiverid2 != null
					&& ((Object) receiverid2).getClass().getName().equalsIgnoreCase("com.milatec.pf.dictionary.control.FTreeAssistInput"))
			{
				receiverid = (FTreeAssistInput) receiverid2;
			}

			// The first query runs before the table listeners are added, so loading data raises no
			// click handling.
			refreshDb();

			lTable.addMouseListener(new RefMouseAdapter(this));
			mTable.addMouseListener(new RefMouseAdapter(this));
			isPrint.addValueChangeListener(new RefValueChange(this));
			
			// 将主要面板添加到窗体
			add(panel);
			// 创建工具栏
			createToolBar();

			//设置窗体大小，及工具栏的按纽状态
			setSize(Toolkit.getDefaultToolkit().getScreenSize());

			// The starting button state matches tab 0: only add and query are shown, the same set
			// mouseClicked applies for case 0.
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ADD,true);//添加
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_EXISTS,true);//查询
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_MOD,false);//编辑
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_DEL,false);//删除
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_PRINT,false);//打印
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,false);//冲销
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT,false);//冲销打印
			setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT,false);//重打

			setVisible(true);
		}
		catch (Exception err)
		{
			// On any setup failure the error is shown and setVisible is skipped, so the frame is
			// never displayed.
			System.out.println("err : " + err.toString());
			(new MessageBox(err.getMessage(),1,1)).show();
		}
	}
	
	/*
	 * 刷新数据
	 */
	public int refreshDb()
	{
		// Counting calls here is what lets jump tell whether the first load has run.
		iTimes++;

		xmlWhere = new XMLData();
		// With page 3 and 20 rows per page, the map holds pageIndex "3" and pageRows "20", and the
		// service pages from these strings.
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		xmlWhere.put("pageRows", String.valueOf(iPageRows));
		// This line is outside the try, so isPrint must already be assigned or the failure reaches
		// the caller instead of being logged.
		xmlWhere.put("isPrint", this.isPrint.getValue().toString());

		int iCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			// Each filter is sent only if its control passed the type check in initize.
			if (time_BgnDate != null && time_EndDate != null)
			{
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			
			if (payer != null)
			{
				xmlWhere.put("payer", payer.getValue().toString());
			}
			
			if (receiverid != null)
			{
				xmlWhere.put("receiverid", receiverid.getValue());
			}

			List lstData = null;
			List lstData1 = null;
			
			// Only tabs 0 and 1 are queried; for any other index nothing is loaded and 0 is
			// returned.
			if(this.tabbedpane.getSelectedIndex() == 0)
			{
				lstData = nosourcemanage.getNosourceList(xmlWhere);
			}
			else if(this.tabbedpane.getSelectedIndex() == 1)
			{
				lstData1 = nosourcemanage.getCollectionList(xmlWhere);
			}
			
			if(this.tabbedpane.getSelectedIndex() == 0)
			{
				if (lstData != null && lstData.size() >= 1)
				{
					XMLData xmlTmp = (XMLData) lstData.get(0);
					// The total row count for the roller comes from the countnum column of the
					// first returned row, not from the list size, because the list holds only one
					// page.
					iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				}
				else
				{
					// An empty or null result clears the table and sets the roller total to 0.
					lTable.removeData();
					iCount = 0;
				}
				
				lTable.setData(lstData);
				fprRoller.setTotalRows(iCount);
			}
			else if(this.tabbedpane.getSelectedIndex() == 1)
			{
				// The detail tables of tab 1 are cleared on every reload, so they never show a row
				// that is no longer selected.
				lTable1.removeData();
				dTable1.removeData();
				
				if (lstData1 != null && lstData1.size() >= 1)
				{
					XMLData xmlTmp = (XMLData) lstData1.get(0);
					iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				}
				else
				{
					mTable.removeData();
					iCount = 0;
				}
				
				mTable.setData(lstData1);
				fprRoller.setTotalRows(iCount);
			}
		}
		catch (BeansException e)
		{
			// Errors are printed and swallowed, so the method returns whatever count was set
			// before the failure, often 0. The finally block always restores the cursor.
			e.printStackTrace();
			System.out.println("err : " + e.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("err : " + e.toString());
		}
		finally
		{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		
		// Returned to the page roller through jump as the total row count.
		return iCount;
	}

	/**
	 * 
	 * @param sBtnCode
	 * @param isShow
	 * @功能说明：根据编码取得按钮并设置是否可见
	 */
	public void setButtonVisable(String sModuleID,FToolBarPanel pnlBtn,String sBtnCode, boolean isShow)
	{
		// The service maps the button code and module id to the toolbar control id. If either
		// lookup fails, a message is printed and the button is left as it was.
		String buttonId = nosourcemanage.getButtonIDByCodeAndMID(sBtnCode,sModuleID);
		if(buttonId == null)
		{
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}
		
		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
		if (setButton == null){
			System.out.println("=========================取得按钮失败==========================");
			return;
		}

		setButton.setVisible(isShow);
	}

	/*
	 * 自定义函数，实现虚函数，处理事件
	 */
	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		try
		{
			// The source id is read by reflection so one handler can serve the tab pane and tables
			// of different types; a source without getId is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}

		// Changing tabs swaps the button set and reloads from page 1.
		if (id.equalsIgnoreCase("tabbedpane"))
		{
			switch (tabbedpane.getSelectedIndex())
			{
				case 0://登记
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ADD,true);//添加
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_EXISTS,true);//查询
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_MOD,false);//编辑
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_DEL,false);//删除
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_PRINT,false);//打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,false);//冲销
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT,false);//冲销打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT,false);//重打
					this.isPrint.setVisible(false);
					iPageIndex = 1;
					refreshDb();
					break;
				case 1:// 设置按扭可运行状态
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ADD,false);//添加
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_EXISTS,false);//查询
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_MOD,true);//编辑
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_DEL,true);//删除
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_PRINT,true);//打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,false);//冲销
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT,false);//冲销打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT,false);//重打
					this.isPrint.setVisible(true);
					// Entering tab 1 always resets the combo to "0", which matches the buttons
					// just shown (edit, delete, print).
					this.isPrint.setValue("0");
					iPageIndex = 1;
					refreshDb();
					break;
			}
		}
		else if(id.equalsIgnoreCase("mainTable1"))
		{
			// A single left click loads the details of the master row; a double click with a
			// current row opens the edit dialog in browse mode with this frame as parent.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
			{
				try
				{
					showDetail();	
				}
				catch (Exception e1)
				{
					new MessageBox(e1.getMessage(), 2, 1).show();
					return;
				}
			}
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && this.mTable.getCurrentRow()!=null)
			{
				new UI_NosourceManage_Edit(this,XMLEditPath,"browse");
			}
		}
		else if (id.equalsIgnoreCase("btn_search"))
		{
			iPageIndex = 1;
			refreshDb();
		}
	}
    
	/**
	 * showDetail
	 * Summary：显示明细
	 */
	private void showDetail()
	{
		// Details are loaded only while tab 1 is active.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			List mlstData = null;
			List dlstData = null;
            
			if(this.tabbedpane.getSelectedIndex() == 1)
			{
				if(this.mTable.getCurrentRow() != null)
				{
					String chr_id = this.mTable.getCurrentRow().get("chr_id").toString();
					
					String nosource_id = null;
					
					// A row that has nosource_ids uses that value; otherwise nosource_id is used.
					// The chosen value feeds getDealNosourceList, and chr_id feeds getDetailList.
					Object tempCheck = this.mTable.getCurrentRow().get("nosource_ids");
					
					if(tempCheck == null)
					{
						nosource_id = this.mTable.getCurrentRow().get("nosource_id").toString();
					}
					else
					{
						nosource_id = this.mTable.getCurrentRow().get("nosource_ids").toString();
					}
				
					mlstData = nosourcemanage.getDealNosourceList(nosource_id);
					dlstData = nosourcemanage.getDetailList(chr_id);
				}
				// Without a current row both lists stay null and are passed to setData as they
				// are.
				lTable1.setData(dlstData);
				
				dTable1.setData(mlstData);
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

	/*
	 * 自定义实现翻页
	 */
	public int jump(int pageIndex, int pageRows)
	{
		// Called by the page roller with the requested page and size. It stores both, then reloads
		// and returns the new total, or -1 when no load has run yet or the reload throws.
		int rtn = -1;
		try
		{
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes <= 1)
			{
				return rtn;
			}

			rtn = refreshDb();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * 打印
	 */
	public void Print(){
		// The wait cursor is reset in finally, so it is restored on the early returns below too.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			//取得主表选中记录
			XMLData xmlRow = (XMLData) mTable.getSelectedDataByCheckBox().get(0);
			String main_id = xmlRow.get("chr_id").toString();
			
			xmlRow.put("main_id", main_id);
			// The master id is added to the row map, and the collection is queried again to read
			// billtype_id and en_id from the first returned record.
			List collectionData = nosourcemanage.getCollectionList(xmlRow);

			xmlRow = (XMLData) collectionData.get(0);
			String billtype_id = xmlRow.get("billtype_id").toString();
			String sIEn_id = xmlRow.get("en_id").toString();
			
            XMLData xmlBillType= super.getBillType_Info(billtype_id);
            // Bill number lengths from the bill type; a missing value becomes 0 through ObjToInt.
            int billno_len=Util.ObjToInt(xmlBillType.get("bill_totallen"),0);
            int billno_verify_len=Util.ObjToInt(xmlBillType.get("verify_length"),0);
			
			//显示单据号录入界面
			String bill_no = (String)xmlRow.get("bill_no");
			bill_no=getDefaultBillno(billtype_id,sIEn_id,billno_len,billno_verify_len);
			
			// The dialog prefills the default bill number; a null result from getS_Bill_no ends
			// printing with nothing saved.
			UI_CollectionPrint diag_Print=new UI_CollectionPrint(bill_no);
            if(diag_Print==null || diag_Print.getS_Bill_no()==null)
            {
            	return;
            }
			bill_no = diag_Print.getS_Bill_no();
           
			// If the entered number fails the check, printing stops before any service call.
			if(!super.verifyBillNO(sIEn_id,billtype_id,bill_no,billno_len,billno_verify_len))
				{
				return;
			}
           
			//生成凭证数据
			XMLData xmlFlag =new XMLData();
			xmlFlag.put("main_id", main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", bill_no);
			// The flow number drops the trailing check digits; with total length 12 and check
			// length 2 it keeps the first 10 characters of the bill number.
			xmlFlag.put("flow_bill_no", bill_no.substring(0,billno_len-billno_verify_len));
			xmlFlag.put("ModuleID", this.getModuleID());
			xmlFlag.put("en_id", sIEn_id);
            
            // The voucher data is saved before the report is sent to print, so printCollectData
            // uses a bill number that is already recorded.
            nosourcemanage.PrintCollect(xmlFlag);                   			
			//打印调用
			String report_id = (String)xmlBillType.get("report_id");
			super.printCollectData(main_id, bill_no, report_id);

			(new MessageBox("选择的缴款书已送到后台打印！",3,1)).show();
            
			// Reloading moves the printed row out of the list when the current status filter
			// excludes it.
			this.refreshDb();
		}
		catch (BeansException e)
		{
			System.out.println("err : " + e.toString());
			(new MessageBox(e.getMessage(),1,1)).show();
		}
		catch (Exception e)
		{
			System.out.println("err : " + e.toString());
			(new MessageBox(e.getMessage(),1,1)).show();
		}
		finally
		{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public void valueChanged(ValueChangeEvent e){
		// Any combo change reloads from page 1 before the buttons are updated.
		iPageIndex = 1;
		this.refreshDb();
		
		switch (tabbedpane.getSelectedIndex())
		{
			case 0:
				break;
			case 1:// 设置按扭可运行状态
				// The combo value is compared as a string: "0" enables edit, delete and print, "1"
				// enables the erase, erase-print and reprint buttons, and any other value hides
				// all six. Tab 0 is left unchanged.
				if(this.isPrint.getValue().equals("0"))//选中了登记
				{
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_MOD,true);//编辑
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_DEL,true);//删除
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_PRINT,true);//打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,false);//冲销
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT,false);//冲销打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT,false);//重打
				}
				else if(this.isPrint.getValue().equals("1")){//选中了已打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_MOD,false);//编辑
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_DEL,false);//删除
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_PRINT,false);//打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,true);//冲销
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT,true);//冲销打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT,true);//重打
				}else{
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_MOD,false);//编辑
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_DEL,false);//删除
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_PRINT,false);//打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASE,false);//冲销
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_ERASEPRINT,false);//冲销打印
					setButtonVisable(this.getModuleID(), this.getToolbarPanel(), BUTTON_REPRINT,false);//重打
				}
				break;
		}
	}
}
