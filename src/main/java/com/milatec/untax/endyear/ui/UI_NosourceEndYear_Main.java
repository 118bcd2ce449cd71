/*
 * Builds a full-screen window for the year-end handling of pending-check income: one tab lists
 * those income records, and another lists payment slips with their detail rows and linked income
 * records. initize lays out the controls from an XML layout, gets the service bean from a Spring
 * configuration and runs a first refreshDb. After that, the page roller, the search button and
 * clicks on the slip table lead back to refreshDb or showDetail. refreshDb keeps its query
 * conditions in xmlWhere and uses the selected tab to pick which service call and table to fill.
 * Print and carryOverNoSourceDataToNextYear call the service directly and report through message
 * boxes.
 */
package com.milatec.untax.endyear.ui;

import com.milatec.pf.control.Control;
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
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.endyear.ibs.IBS_NosourceEndYear;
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

public class UI_NosourceEndYear_Main extends UI_CollectionFrame implements
		Rollable {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the search controls; refreshDb reads the dates, payer and receiver from it.
	 */
	public FQueryPanel qTable;

	public FListPanel lTable;

	/**
	 * Lists payment slips on the second tab; its id "mainTable1" is what mouseClicked matches, and
	 * Print reads its checked rows.
	 */
	public FListPanel mTable;

	/**
	 * lTable1 shows the detail rows of the slip clicked in mTable and dTable1 its linked income
	 * records; showDetail fills both, and each second-tab refresh clears them.
	 */
	public FListPanel lTable1;

	public FListPanel dTable1;

	public FTimeChooser time_BgnDate;

	public FTimeChooser time_EndDate;

	private FTextField payer;

	private FTreeAssistInput receiverid;

	public FComboBox isPrint;

	/**
	 * Every data query, print flag and carry-over goes through this service bean.
	 */
	public IBS_NosourceEndYear nosourcemanage;

	/**
	 * Starts at 1 and each refreshDb raises it, so jump only queries once the first refresh has
	 * run.
	 */
	public int iTimes = 1; // 刷新数据次数

	/**
	 * Page number sent as pageIndex; jump updates it.
	 */
	public int iPageIndex = 1;

	public FPageRoller fprRoller;

	/**
	 * Rows per page, first taken from the roller in initize and later set by jump.
	 */
	public int iPageRows = 0;

	private FTabbedPane tabbedpane;

	private FComboBox is_balance;

	/**
	 * Conditions of the latest refreshDb; each call builds a new one.
	 */
	public XMLData xmlWhere = null;

	/**
	 * Creates all controls and the service, runs the first query, then shows the frame at screen
	 * size; any failure is printed and shown in a message box.
	 */
	public void initize() {

		
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/endyear/xml/Nosource_EndYear_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factory1 = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/endyear/conf/NosourceEndYear_Conf.xml");
			nosourcemanage = (IBS_NosourceEndYear) factory1
					.getBean("UnTax.NosourceEndYear_Service");
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
 
			// The page size is read before the first query, so that query already uses the
			// roller's row count.
			iPageRows = fprRoller.getPageRows();
			// Page changes on the roller reach this frame through jump.
			fprRoller.setRollable(this); 
			
			tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane");
			tabbedpane.addMouseListener(new RefMouseAdapter(this));
			tabbedpane.setSelectedIndex(0);
			
			// 查询表
			qTable = new FQueryPanel();
			qTable.create("400009029001");
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			// 待查收入
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("nosource",
					"nosource_data"));
			// mouseClicked compares these ids; "mainTable" has no branch there, so clicks on
			// lTable do nothing.
			lTable.setId("mainTable");
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			// 缴款书：主表、明细、对应待查收入
			mTable = new FListPanel();
			mTable.create(ConfigUtil.getStrViewObject("nosource", "collect_id"));
			mTable.setId("mainTable1");
			((FPanel) panel.getSubControl("mTable1")).add(mTable);
			lTable1 = new FListPanel();
			lTable1.create(ConfigUtil.getStrViewObject("nosource", "collectinfo_id"));
			((FPanel) panel.getSubControl("lTable1")).add(lTable1);
			dTable1 = new FListPanel();
			dTable1.create(ConfigUtil.getStrViewObject("nosource", "nosource_data"));
			((FPanel) panel.getSubControl("dTable1")).add(dTable1);
			
			isPrint = (FComboBox)panel.getSubControl("isprint");
			// Hidden, but its value is still sent to the service as the isPrint condition.
			isPrint.setVisible(false);

			is_balance = (FComboBox)panel.getSubControl("status");

			Control ctl1 = qTable.getSubControl("bgndate");
			Control ctl2 = qTable.getSubControl("enddate");
			// Both controls are matched by exact class name; if either is missing or of another
			// type, both date fields stay null and refreshDb sends no date range.
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")
					&& ctl2 != null
					&& ctl2.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")) {
				time_BgnDate = (FTimeChooser) ctl1;
				time_EndDate = (FTimeChooser) ctl2;
				// Both dates start at the value DateTimeUtils.getNowStrTime returns.
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}

			ctl1 = qTable.getSubControl("payer");
			ctl2 = qTable.getSubControl("receiverid");
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTextField"))
				payer = (FTextField) ctl1;
			if (ctl2 != null
					&& ctl2.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.dictionary.control.FTreeAssistInput"))
				receiverid = (FTreeAssistInput) ctl2;
				
			
			// 执行数据刷新
			refreshDb();

			//处理事件
			lTable.addMouseListener(new RefMouseAdapter(this));
			mTable.addMouseListener(new RefMouseAdapter(this));
			isPrint.addValueChangeListener(new RefValueChange(this));
			
			//显示主窗口，准备开始工作
			add(panel);
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
			
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 刷新界面数据
	 * 
	 */
	public int refreshDb() {

		iTimes++;
		xmlWhere = new XMLData();
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		xmlWhere.put("pageRows", String.valueOf(iPageRows));
		xmlWhere.put("isPrint",isPrint.getValue().toString());
		xmlWhere.put("is_balance",is_balance.getValue().toString());
		int iCount = 0;
		// 设置处理动画：显示等待的动态光标
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// 获得主表单条件
			if (null != time_BgnDate && null != time_EndDate) {

				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			if (null != payer) {
				xmlWhere.put("payer", payer.getValue().toString());
			}
			if (null != receiverid) {
				xmlWhere.put("receiverid", receiverid.getValue());
			}

			List lstData = null;
			List lstData1 = null;
			// 调取远程服务，获取数据
			if (tabbedpane.getSelectedIndex() == 0) {
				lstData = nosourcemanage.getNosourceList(xmlWhere);
			} else if (tabbedpane.getSelectedIndex() == 1) {
				lstData1 = nosourcemanage.getCollectionList(xmlWhere);
			}

			// 对显示的表格进行数据刷新
			if (tabbedpane.getSelectedIndex() == 0) {
				// The service puts the overall match count in the first row's countnum, e.g. 57
				// matches at 20 rows per page returns 20 rows whose first says 57, and the roller
				// is told 57.
				if (null != lstData && lstData.size() >= 1) {
					XMLData xmlTmp = (XMLData) lstData.get(0);
					iCount = (Integer.parseInt((xmlTmp.get("countnum").toString())));
				} else {
					// A null or empty result clears the table and gives the roller zero rows.
					lTable.removeData();
					iCount = 0;
				}
				lTable.setData(lstData);
				
				fprRoller.setTotalRows(iCount);
				
			} else if (tabbedpane.getSelectedIndex() == 1) {
				//刷新数据前清空表头、表体
				lTable1.removeData();
				dTable1.removeData();
				if (null != lstData1 && lstData1.size() >= 1) {
					XMLData xmlTmp = (XMLData) lstData1.get(0);
					iCount = (Integer.parseInt((xmlTmp.get("countnum")
							.toString())));
				} else {
					mTable.removeData();
					iCount = 0;
				}
				mTable.setData(lstData1);
				fprRoller.setTotalRows(iCount);
			}
		} catch (BeansException e) {
			e.printStackTrace();
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			// 1、恢复默认的处理动画：恢复正常光标
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		// The total count returned here is what jump passes back to the roller.
		return iCount;
	}

	/**
	 * 鼠标按键事件
	 * 
	 * @param e
	 *            鼠标事件
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// Any source with a getId method is accepted; a source without one is logged and the
			// click ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("mainTable1")) {
			// 左键单击，显示对应表单信息
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
				try {
					// A single left click on a slip row loads that slip's details.
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
				if(mTable.getCurrentRow()!=null){
				}
		}else if(id.equalsIgnoreCase("btn_search")){
			// The search button simply reruns the query with the current conditions and page.
			refreshDb();
		}
	}

	/**
	 * 显示当前的句柄对应的数据行内容
	 * 
	 */
	private void showDetail() {

		// 设置处理动画：显示等待的动态光标
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			List mlstData = null;
			List dlstData = null;
			// Details exist only for the slip tab, so on other tabs nothing is loaded.
			if (tabbedpane.getSelectedIndex() == 1) {
				if (mTable.getCurrentRow() != null) {

					String chr_id = mTable.getCurrentRow().get("chr_id").toString();
					// 优先使用 nosource_ids，没有时使用 nosource_id
					String nosource_id = null;
					Object tempCheck=mTable.getCurrentRow().get("nosource_ids");
					if(tempCheck==null)
						nosource_id =mTable.getCurrentRow().get("nosource_id").toString();
					else
						nosource_id =mTable.getCurrentRow().get("nosource_ids")
							.toString();
					// The chosen id string is passed as-is to fetch the linked income records.
					mlstData = nosourcemanage.getDealNosourceList(nosource_id);
					// Detail rows are looked up by the slip's chr_id.
					dlstData = nosourcemanage.getDetailList(chr_id);
				}
				// With no current row, both lists stay null and both tables get null data.
				lTable1.setData(dlstData);
				dTable1.setData(mlstData);
			}
		} catch (BeansException e) {
			// Errors here are only printed, with no message to the user.
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			// 1、恢复默认的处理动画：恢复正常光标
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 分页的处理
	 * 
	 * @param pageIndex
	 *            当前页
	 * @param pageRows
	 *            本页行数
	 * @return int 查询总行数
	 */
	public int jump(int pageIndex, int pageRows) {

		int rtn = -1;
		try {
			this.iPageIndex = pageIndex;
			this.iPageRows = pageRows;

			if (iTimes > 1) {
				rtn = refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	
	
	/**
	 * Prints the first checked slip: it reloads the slip, proposes a bill number, lets the user
	 * confirm it, checks it, flags the slip as printed, sends it to the report printer and
	 * refreshes.
	 */
	public void Print() {
		
		// 设置处理动画：显示等待的动态光标
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			String sIEn_id;
			String bill_no ;
			String main_id;
			int billno_len, billno_verify_len;
			
			// Only the first checked row is used; with none checked, get(0) throws and the catch
			// below shows the error.
			XMLData xmlRow = (XMLData)mTable.getSelectedDataByCheckBox().get(0);
		
			main_id =xmlRow.get("chr_id").toString() ;
			
			// The row itself, with main_id added, serves as the query conditions to reload this
			// slip from the service.
			xmlRow.put("main_id", main_id);
			
			List collectionData= nosourcemanage.getCollectionList(xmlRow);
			xmlRow = (XMLData)collectionData.get(0); //当前选中的  billtype_id
			String billtype_id = xmlRow.get("billtype_id").toString();
			
			sIEn_id = xmlRow.get("en_id").toString(); //当前使用的帐套
			
			
			XMLData xmlBillType = super.getBillType_Info(billtype_id); //得到单据类型信息
			// Both lengths fall back to 0 when the bill type gives no usable value.
			billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);//单据号总位数
			billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0); //校验位数
			bill_no = (String)xmlRow.get("bill_no"); //当前的单据号
			// The proposed number comes from the bill type and account set and is offered in the
			// print dialog.
			bill_no = getDefaultBillno(billtype_id, sIEn_id, billno_len, billno_verify_len);
			//获取单据号
			
			UI_CollectionPrint diag_Print = new UI_CollectionPrint(bill_no);
			// A null bill number from the dialog ends printing with nothing flagged or printed.
			if ( null == diag_Print || null == diag_Print.getS_Bill_no())
				return;
			
			bill_no = diag_Print.getS_Bill_no();
			
			
			//单据号位数验证
			if(!super.verifyBillNO(sIEn_id, billtype_id, bill_no, billno_len, billno_verify_len))
			{
				return;
			}
			
			XMLData xmlFlag = new XMLData(); 
			xmlFlag.put("main_id", main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", bill_no);
			// The flow number is the bill number without its check digits, e.g. total length 10
			// with 2 check digits keeps the first 8 characters.
			xmlFlag.put("flow_bill_no",bill_no.substring(0, (billno_len-billno_verify_len)));
			xmlFlag.put("ModuleID", getModuleID());
			xmlFlag.put("en_id", sIEn_id);
			// The slip is flagged before the print job is sent, so a failure in printCollectData
			// leaves it flagged.
			nosourcemanage.PrintCollect(xmlFlag);
			
			String report_id=(String) xmlBillType.get("report_id");
			super.printCollectData(main_id, bill_no, report_id);
		
			new MessageBox("选择的缴款书已送到后台打印！", 3, 1).show();
			
			// Refreshing shows the slip's new print state in the list.
			refreshDb();
			
					
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			// 1、恢复默认的处理动画：恢复正常光标
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Carries the pending-check income over to the next year once, showing a message either way.
	 */
	public void carryOverNoSourceDataToNextYear(){
		try {
			// This check stops a second carry-over, and the user is told it is already done.
			if(nosourcemanage.isNoSourceDataCarryOver())
			{
				new MessageBox("待查收入已年结完毕").show();
				return;
			}
			nosourcemanage.carryOverNoSourceData();
			new MessageBox("待查收入已成功年结").show();
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}
	
	
	

}
