/*
 * Shows collected records on three tabs: element data with a master and detail list,
 * element-person data with a master and detail list, and supply personnel with a single list. It
 * queries these records through a service bean using date, status, bill-number and consignee
 * filters, and pages them with a page roller. It also sends checked master rows to a bank
 * interface service, using a data type code chosen by the tab. initize builds every control and
 * field that refreshDb, mouseClicked, jump and doSend use, so it must run first. Clicks on the tab
 * strip, the search control or a master row lead to refreshDb or showDetail, and the roller calls
 * jump to change pages.
 */
package com.milatec.untax.bankinterface.untaxputcollectdata.ui;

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
import com.milatec.untax.bankinterface.untaxputcollectdata.ibs.IBS_UntaxPutCollectData;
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

public class UI_UntaxPutCollectData extends UI_CollectionFrame implements Rollable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Data type code sent to the bank interface for rows checked on the first tab; the third tab
	 * passes its own literal code instead.
	 */
	public static String bankDataType = "820101";
	
	/**
	 * Data type code sent for rows checked on the second tab.
	 */
	public static String bankDataType1 = "820121";

	public FQueryPanel qTable;

	// 要素信息
	public FListPanel lTable;// 上
	public FListPanel dTable;// 下

	public FListPanel lTable1;

	public FListPanel dTable1;

	// 供应人员信息
	public FListPanel lTable2;// 上

	/**
	 * Set in initize from bill_totallen minus verify_length of the first row from getBillLength,
	 * so 20 and 4 give 16; stays 0 when that list is empty. Static, so the value from the latest
	 * initize applies to every instance.
	 */
	public static int BILL_NO_LENGTH = 0;// 核定号截取位数

	public FTimeChooser time_BgnDate;// 开始时间

	public FTimeChooser time_EndDate;// 终止时间

	public FComboBox cbx_ReceiveType;// 接收状态

	public FComboBox cbx_checkearne;// 核定结果状态

	public IBS_UntaxPutCollectData beanFactAcceptDataAdmin;// 业务实现类

	/**
	 * Each refreshDb call increments this counter, so it exceeds 1 only after the first query;
	 * jump ignores page changes until then.
	 */
	public int iTimes = 1;// 刷新次数

	/**
	 * 1-based page number sent as pageIndex; searches and tab switches reset it to 1.
	 */
	public int iPageIndex = 1;

	public FPageRoller fprRoller;// 分页控件

	/**
	 * Rows per page, read from the roller in initize and replaced by each jump call.
	 */
	public int iPageRows = 0;

	private FTabbedPane tabbedpane;

	public void initize()
	{
		try
		{
			com.milatec.pf.control.UIControlFactory ctrlFactory = new UIControlFactory("com/milatec/untax/bankinterface/untaxputcollectdata/xml/UntaxPutCollectData.xml");

			FPanel panel = (FPanel) ctrlFactory.createControlById("panel_main");

			// 读取数据接口实现类
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankinterface/untaxputcollectdata/conf/UntaxPutCollectData_Conf.xml");
			// Every query and detail lookup in this class goes through this service bean.
			beanFactAcceptDataAdmin = (IBS_UntaxPutCollectData) beanfactory.getBean("UnTax.UPCD_Service");
			// 读取核定号位数
			List list = beanFactAcceptDataAdmin.getBillLength();
			if (list.size() > 0)
			{
				// Both columns are parsed as integers, so a missing or non-numeric value throws
				// and skips the rest of initize.
				BILL_NO_LENGTH = Integer.parseInt(((XMLData) list.get(0)).get("bill_totallen").toString()) - Integer.parseInt(((XMLData) list.get(0)).get("verify_length").toString());

			}

			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			// Registers this frame so the roller calls jump when the page or page size changes.
			fprRoller.setRollable(this);

			tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane");
			// RefMouseAdapter passes clicks to mouseClicked; the tab-switch branch there needs
			// this pane's getId to return "tabbedpane".
			tabbedpane.addMouseListener(new RefMouseAdapter(this));
			tabbedpane.setSelectedIndex(0);
			// --------------------查询头部---------------------
			qTable = new FQueryPanel();

			qTable.create(ConfigUtil.getStrViewObject("tobank", "search_id"));

			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");

			panelOutTable.add(qTable);

			// --------------------要素信息--------------------
			// 要素信息上半部分
			lTable = new FListPanel();

			lTable.create(ConfigUtil.getStrViewObject("tobank", "main_top"));

			// These ids are what mouseClicked compares to tell a master-row click from other
			// clicks, so renaming one breaks its branch.
			lTable.setId("mainTable");

			panelOutTable = (FPanel) panel.getSubControl("lTable");

			panelOutTable.add(lTable);

			// 要素信息下半部分
			dTable = new FListPanel();

			dTable.create(ConfigUtil.getStrViewObject("tobank", "main_bottom"));

			dTable.setId("listTable");

			panelOutTable = (FPanel) panel.getSubControl("dTable");

			panelOutTable.add(dTable);

			// --------------------要素人信息----------------------
			// 要素人信息上半部分
			lTable1 = new FListPanel();

			lTable1.create(ConfigUtil.getStrViewObject("tobank", "main_top1"));

			lTable1.setId("mainTable1");

			panelOutTable = (FPanel) panel.getSubControl("lTable1");

			panelOutTable.add(lTable1);

			// 要素人信息下半部分
			dTable1 = new FListPanel();

			dTable1.create(ConfigUtil.getStrViewObject("tobank", "main_bottom1"));

			dTable1.setId("listTable1");

			panelOutTable = (FPanel) panel.getSubControl("dTable1");

			panelOutTable.add(dTable1);

			// --------------------供应人员------------------------
			// 供应人员信息上半部分
			lTable2 = new FListPanel();

			lTable2.create(ConfigUtil.getStrViewObject("supplypersonnel", "main"));

			lTable2.setId("mainTable2");

			panelOutTable = (FPanel) panel.getSubControl("lTable2");

			panelOutTable.add(lTable2);

			// ----------------------控件赋值---------------
			Control ctl1 = qTable.getSubControl("bgndate");

			Control ctl2 = qTable.getSubControl("enddate");
			// The class-name checks make the casts safe; if either control is absent or of another
			// type, both date fields stay null and refreshDb sends no date filter.
			if (ctl1 != null && ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser") && ctl2 != null && ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser"))
			{
				time_BgnDate = (FTimeChooser) ctl1;

				time_EndDate = (FTimeChooser) ctl2;

				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());

				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}

			// refreshDb calls getValue on both combos without a null check, so the layout must
			// define both.
			cbx_ReceiveType = (FComboBox) panel.getSubControl("receive_type");
			cbx_checkearne = (FComboBox) panel.getSubControl("checkearne");

			// The first load runs before the mouse listeners and the panel are added; because
			// index 0 was selected above, it fills the element tab.
			refreshDb();
			lTable.addMouseListener(new RefMouseAdapter(this));

			dTable.addMouseListener(new RefMouseAdapter(this));

			lTable1.addMouseListener(new RefMouseAdapter(this));

			dTable1.addMouseListener(new RefMouseAdapter(this));

			add(panel);
			this.createToolBar();

			setSize(Toolkit.getDefaultToolkit().getScreenSize());

			setVisible(true);
		}
		catch (Exception err)
		{
			// Any failure ends setup here, leaving later fields unset; methods that use them will
			// then fail.
			System.out.println("err : " + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @return 查询总行数
	 */
	public int refreshDb()
	{
		// Counting calls here lets jump start querying once this first load has run.
		iTimes++;

		XMLData xmlWhere = new XMLData();

		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));

		xmlWhere.put("pageRows", String.valueOf(iPageRows));

		int iCount = 0;

		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			if (time_BgnDate != null && time_EndDate != null)
			{
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());

				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}

			//接收状态
			if (cbx_ReceiveType.getValue() != null)
			{
				xmlWhere.put("receivetype", cbx_ReceiveType.getValue().toString());
			}
			
			//核定结果状态
			if (cbx_checkearne.getValue() != null)
			{
				xmlWhere.put("checkearne", cbx_checkearne.getValue().toString());
			}

			XMLData xmlQuery = qTable.getData();
			
			//票据号
			if (xmlQuery != null && xmlQuery.get("bill_no") != null && !xmlQuery.get("bill_no").equals(""))
			{
				xmlWhere.put("bill_no", xmlQuery.get("bill_no").toString());
			}
			
			//收货单位ID
			if (xmlQuery != null &&xmlQuery.get("consignee_en_id") != null)
			{
				xmlWhere.put("consignee_en_id", xmlQuery.get("consignee_en_id").toString());
			}
			
			List lstData = null;
			List lstData1 = null;
			List lstData2 = null;

			// Only the selected tab is queried; the other two lists stay null and their tables
			// keep their old rows.
			if(tabbedpane.getSelectedIndex()==0)
			{
				lstData = beanFactAcceptDataAdmin.getCollectionList(xmlWhere);
			}
			else if(tabbedpane.getSelectedIndex()==1)
			{
				lstData1 = beanFactAcceptDataAdmin.getBilluser(xmlWhere);
			}
			else if(tabbedpane.getSelectedIndex()==2)
			{
				lstData2 = beanFactAcceptDataAdmin.getSupplyPersonnelList(xmlWhere);
			}
			

			if(tabbedpane.getSelectedIndex()==0)
			{
				if (lstData != null && lstData.size() >= 1)
				{
					XMLData xmlTmp = (XMLData) lstData.get(0);

					// The total comes from the countnum column of the first row, so the service
					// must put the full match count on each page's rows, not the page size.
					iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				}
				else
				{
					// With no rows, the detail table is cleared as well so it does not show
					// children of a master row that is gone.
					lTable.removeData();
					dTable.removeData();
					iCount = 0;
				}

				lTable.setData(lstData);

				// The one roller is shared by all tabs, so its total always reflects the tab
				// queried last.
				fprRoller.setTotalRows(iCount);
			}
			else if(tabbedpane.getSelectedIndex()==1)
			{
				if (lstData1 != null && lstData1.size() >= 1)
				{
					XMLData xmlTmp = (XMLData) lstData1.get(0);

					iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				}
				else
				{
					lTable1.removeData();
					dTable1.removeData();
					iCount = 0;
					
				}

				lTable1.setData(lstData1);

				fprRoller.setTotalRows(iCount);
			}
			else if(tabbedpane.getSelectedIndex()==2)
			{
				if (lstData2 != null && lstData2.size() >= 1)
				{
					XMLData xmlTmp = (XMLData) lstData2.get(0);

					iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				}
				else
				{
					lTable2.removeData();
					iCount = 0;
					
				}

				// The supply personnel tab has no detail table, so only its list is cleared.
				lTable2.setData(lstData2);

				fprRoller.setTotalRows(iCount);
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
			// Runs on every path, so the wait cursor set above never stays after an error.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return iCount;
	}

	/**
	 * 鼠标点击事件处理
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		try
		{
			// Reads the id by reflection so any source with a public getId() works; for a source
			// without one, the error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);

			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}

		// Plain if rather than else-if, so a tab click also runs the checks below, which do not
		// match "tabbedpane".
		if(id.equalsIgnoreCase("tabbedpane"))
		{
			// A tab switch starts again at page 1 and loads only the tab now selected.
			iPageIndex = 1;
			refreshDb();			
		}
		if (id.equalsIgnoreCase("mainTable"))
		{
			// Only a single left click loads the details; double and right clicks are ignored.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
			{
				try
				{

					showDetail();// 显示详细信息

				}
				catch (Exception e1)
				{
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}
		else if (id.equalsIgnoreCase("listTable"))
		{
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1)
			{
				if (dTable.getCurrentRow() == null)
				{
					return;
				}
			}
		}
		else if (id.equalsIgnoreCase("btn_search"))
		{
			// A new search starts at page 1 so the filters are not applied to a page beyond the
			// new total.
			iPageIndex = 1;
			refreshDb();
		}
		else if (id.equalsIgnoreCase("mainTable1"))
		{
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
			{
				try
				{

					// showDetail picks the table pair by selected tab, not by which table was
					// clicked.
					showDetail();// 显示详细信息

				}
				catch (Exception e1)
				{
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			}
		}
	}

	/**
	 * 显示当前行的明细
	 */
	private void showDetail()
	{

		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			List lstData = null;

			String main_id;

			// The supply personnel tab has no details, so nothing is loaded for index 2.
			if(tabbedpane.getSelectedIndex()==0)
			{
				if (lTable.getCurrentRow() != null)
				{

					// The current row's chr_id is the key the service uses to fetch its child
					// rows.
					main_id = lTable.getCurrentRow().get("chr_id").toString();

					lstData = beanFactAcceptDataAdmin.getDetailList(main_id);
				}
				// With no current row, null is passed to the detail table.
				dTable.setData(lstData);

			}
			else if(tabbedpane.getSelectedIndex()==1)
			{
				if (lTable1.getCurrentRow() != null)
				{
					main_id = lTable1.getCurrentRow().get("chr_id").toString();

					lstData = beanFactAcceptDataAdmin.getBilluserList(main_id);
				}
				dTable1.setData(lstData);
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

	public int jump(int pageIndex, int pageRows)
	{
		int rtn = -1;
		try
		{
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			// Page changes before the first refreshDb only update the paging fields.
			if (iTimes > 1)
			{
				rtn = refreshDb();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// -1 means no query ran or an exception occurred; otherwise the total from refreshDb.
		return rtn;
	}

	/**
	 * Reloads the selected tab from page 1 using the current filters.
	 */
	public void doSelect()
	{
		iPageIndex = 1;
		refreshDb();
	}
	
	/**
	 * The flow is the same on each tab: confirm, collect the chr_id of each checked row, send them
	 * with the tab's data type code, then reload the current page.
	 */
	public void doSend()
	{
		//要素数据发送(820101)
		if(tabbedpane.getSelectedIndex()==0)
		{
			// With nothing checked the method returns silently, without a prompt.
			if(lTable.getSelectedDataByCheckBox().size() > 0)
			{
				
				MessageBox msg = new MessageBox("确定发送所选业务数据？", 2, 3);
				
				// msg.result is read right after setVisible, and 1 is taken as confirmation.
				msg.setVisible(true);
				
				// The bank service is loaded before the answer is checked, so a failure to load it
				// throws out of doSend even if the user cancels.
				BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
				IBS_BankInterface beanBank = (IBS_BankInterface)beanFac.getBean("UnTax.BankInterface_Service");
				if(msg.result == 1)
				{
					try
					{
						List lstSelect = lTable.getSelectedDataByCheckBox();
						
						List lstIds = new ArrayList();
						for(int i=0;i<lstSelect.size();i++)
						{
							lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
						}
						
						// The refresh runs only after the send returns, so on failure the list and
						// its check marks stay as they were.
						beanBank.UntaxSendToBank_Single(bankDataType, lstIds);
						new MessageBox("数据发送成功！", 3, 1).show();
						refreshDb();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						new MessageBox(e.getMessage(), 1, 1).show();
					}
				}
			}
			
		}
		//要素人数据发送(820121)
		else if(tabbedpane.getSelectedIndex()==1)
		{
			if(lTable1.getSelectedDataByCheckBox().size() > 0)
			{
				
				MessageBox msg = new MessageBox("确定发送所选业务数据？", 2, 3);
				
				msg.setVisible(true);
				
				BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
				IBS_BankInterface beanBank = (IBS_BankInterface)beanFac.getBean("UnTax.BankInterface_Service");
				if(msg.result == 1)
				{
					try
					{
						List lstSelect = lTable1.getSelectedDataByCheckBox();
						
						List lstIds = new ArrayList();
						for(int i=0;i<lstSelect.size();i++)
						{
							lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
						}
						
						// Same sequence as the first tab, but with the second data type code.
						beanBank.UntaxSendToBank_Single(bankDataType1, lstIds);
						new MessageBox("数据发送成功！", 3, 1).show();
						refreshDb();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						new MessageBox(e.getMessage(), 1, 1).show();
					}
				}
			}
		}
		//供应人员数据发送(820102)
		else if(tabbedpane.getSelectedIndex()==2)
		{
			if(lTable2.getSelectedDataByCheckBox().size() > 0)
			{
				
				MessageBox msg = new MessageBox("确定发送所选业务数据？", 2, 3);
				
				msg.setVisible(true);
				
				BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
				IBS_BankInterface beanBank = (IBS_BankInterface)beanFac.getBean("UnTax.BankInterface_Service");
				if(msg.result == 1)
				{
					try
					{
						List lstSelect = lTable2.getSelectedDataByCheckBox();
						
						List lstIds = new ArrayList();
						for(int i=0;i<lstSelect.size();i++)
						{
							lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
						}
						
						// This tab passes its code as a literal rather than through a field.
						beanBank.UntaxSendToBank_Single("820102", lstIds);
						new MessageBox("数据发送成功！", 3, 1).show();
						refreshDb();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						new MessageBox(e.getMessage(), 1, 1).show();
					}
				}
			}
		}
	}
}
