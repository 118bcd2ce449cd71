/*
 * Shows collection records in a split pane of two lists: a paged detail list and a summary list. A
 * query panel, a status combo box and a user checkbox filter both lists. initize builds the
 * controls from XML layouts and takes the gather service either from a local Spring bean factory
 * or from an off-server session bean, then loads the first page through refreshDb. The status
 * listener rearranges the split pane: "001" and "000" show only the detail list, while "002" puts
 * summary rows above it and loads details for the chosen summary row. Both refresh methods build
 * the same filter, read the total from the first result row and pass it to the page roller, which
 * holds this panel as its Rollable so that jump reloads the requested page.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FSplitPane;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Rollable for the page roller; mouseClicked tells the two lists apart by the ids given
 * in initize.
 */
public class UI_BuildCollect extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;

	private FQueryPanel qTable;

	/**
	 * Detail list with id mainTable, the id mouseClicked matches.
	 */
	public FListPanel lTable;

	/**
	 * Counts refresh calls starting from 1; jump reloads only when this is above 1, which first
	 * holds after the initial refreshDb.
	 */
	public int iTimes = 1;

	/**
	 * Summary list with id listTable, visible only while status 002 places it in the top half of
	 * the split pane.
	 */
	public FListPanel rTable;

	/**
	 * Read from the receiveType module parameter in initize; "1" switches the titles and
	 * suppresses the task summary.
	 */
	private String ReceiveType;

	/**
	 * Left null until initCollectionBO runs on the first lTable selection that needs it.
	 */
	private IBS_Collection iBS_Collection;

	private FLabel titleLabel;
	
	private FTreeAssistInput inputername;

	/**
	 * Page index from the latest jump, sent as pageIndex in every query.
	 */
	public int iPageIndex;

	public FPageRoller fprRoller;

	/**
	 * Overwritten by the roller's own page size in initize, so 2 only matters before that.
	 */
	public int iPageRows = 2;

	private FTimeChooser time_BgnDate;
	private FTimeChooser time_EndDate;

	private IBS_CollectGather beanCollectGather;

	private FLabel lblTask;

	private FTextField txt_BgnBillNo;
	private FTextField txt_EndBillNo;
	
	public FComboBox cbxStatus;
	public FCheckBox chk_userid;

	private FPanel panel = null;
	private FSplitPane splitpanel = null;
	/**
	 * Keeps the rTable selection listener to one instance; without it each return to status 002
	 * would add another, and each selection would query and reload lTable once per listener.
	 */
	private boolean rTableListenerAdded = false;

	/**
	 * Layouts for the read-only windows opened by double-clicks on lTable and rTable.
	 */
	private String XMLEditPath_Gather = "com/milatec/untax/collectdeal/xml/CollectGather_Edit.xml";
	private String XMLEditPath_Total = "com/milatec/untax/collectdeal/xml/CollectIn_Edit.xml";

	/**
	 * Order matters here: the status listener, refreshDb and jump read controls set up earlier, so
	 * refreshDb runs only after the date and bill-number fields are found. Any exception skips the
	 * remaining steps, prints the trace and shows the message.
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/collectdeal/xml/BuildCollect.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			/* CollectGather */
			BeanFactory beanfactory = null;
			// Login mode 0 loads the service from a local Spring configuration; any other mode
			// fetches a server bean through the session.
			if (Global.loginmode == 0) {
				beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
				beanCollectGather = (IBS_CollectGather) beanfactory
						.getBean("UnTax.CollectGather_Service");
			} else {
				beanCollectGather = (IBS_CollectGather) SessionUtil
						.getOffServerBean("UnTax.Off_CollectGather_Service");
			}

			/* 创建分页控制 */
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The page size is taken from the roller so queries request as many rows as it shows.
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);

			lblTask = (FLabel) panel.getSubControl("task");
			lblTask.setForeground(new Color(255, 100, 1));
			titleLabel = (FLabel) panel.getSubControl("bill");

			
			//查询面板
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("collectgather",
					"build_search"));
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			//列表面板
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("collectgather",
					"build_list"));
			lTable.setId("mainTable");
			// Single selection keeps getCurrentRow to one record for the listener below; clicking
			// a row does not toggle its checkbox.
			lTable.getRightActiveTable().setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
			lTable.setIsCheckBoxAffectedByClickRow(false);
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			rTable = new FListPanel();
			rTable.create(ConfigUtil.getStrViewObject("collectgather",
					"total_list"));
			rTable.setId("listTable");
			panelOutTable = (FPanel) panel.getSubControl("rTable");
			panelOutTable.add(rTable);

			splitpanel = (FSplitPane) panel.getSubControl("split");
		   
			// Weight 1 gives all extra space to the top, and with no bottom component only lTable
			// is visible until status 002 rearranges the pane.
			splitpanel.setResizeWeight(1);
			splitpanel.setTopComponent(lTable);
			splitpanel.setBottomComponent(null);

			lTable.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Reacts once per finished selection change, skipping intermediate adjusting
					// events.
					if (!e.getValueIsAdjusting()) {
						XMLData currentData = lTable.getCurrentRow();
						// rTable is cleared unless the row has a non-blank collect_id and a
						// collectflag equal to true, ignoring case and spaces; " TRUE " passes,
						// while "1" or a missing value clears it.
						if (currentData == null
								|| currentData.get("collect_id") == null
								|| currentData.get("collect_id").toString()
										.trim().length() <= 0
								|| currentData.get("collectflag") == null
								|| !currentData.get("collectflag").toString().trim().equalsIgnoreCase("true")) {
                            rTable.deleteAllRows();
						} else {
							String collectId = currentData.get("collect_id")
									.toString().trim();
							
							// The collection service is created only on first use.
							if (iBS_Collection == null) {
								initCollectionBO();
							}
							
							List collectInfoData = iBS_Collection.queryCollectInfoById(collectId);
							
						    // Rewrites each of the four flag columns from "1" to "true" in place
						    // and leaves other values alone, so payflag "1" with lateflag "0" ends
						    // as payflag "true" and lateflag "0".
						    if (collectInfoData != null && collectInfoData.size() > 0) {
						    	for (int i = 0; i < collectInfoData.size(); i++) {
						    		XMLData tempData = (XMLData)collectInfoData.get(i);
						    		if (tempData != null) {
						    	        if (tempData.get("payflag") != null
                                                &&tempData.get("payflag").toString().trim().equals("1")) {
                                            tempData.put("payflag","true");
                                        }
                                        if (tempData.get("checkearne") != null
                                                && tempData.get("checkearne").toString().trim().equals("1")) {
                                            tempData.put("checkearne","true");
                                        }
                                        if (tempData.get("eraseflag") != null
                                                && tempData.get("eraseflag").toString().trim().equals("1")) {
                                            tempData.put("eraseflag","true");
                                        }
                                        if (tempData.get("lateflag") != null
                                                && tempData.get("lateflag").toString().trim().equals("1")) {
                                            tempData.put("lateflag","true");
                                        }
						    		}
						    	}
						    }						   

							// The list goes in as returned, so a null or empty result reaches
							// setData directly.
							rTable.setData(collectInfoData);
						}
					}
				}
			});

			//流程面板
			cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
			chk_userid = (FCheckBox) panel.getSubControl("user_id");
			chk_userid.setValue("false");
			setStatusCbx(cbxStatus);

			// Only 001 and 002 reload data; 000 only restores the single-list layout and keeps the
			// current rows.
			cbxStatus.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent arg0) {
					try {
						// The value is compared with equals on the returned object, so a null
						// status throws and the catch below shows the message.
						if (cbxStatus.getValue().equals("001")) {
							splitpanel.setTopComponent(lTable);
                            splitpanel.setResizeWeight(1);
							splitpanel.setBottomComponent(null);
							splitpanel.setEnabled(false);
							refreshDb();
						} else if (cbxStatus.getValue().equals("002")) {
							FLabel bill = (FLabel) panel
									.getSubControl("bill");
							bill.setText("已生成直接解缴书");
							splitpanel.setEnabled(true);
							splitpanel.setTopComponent(rTable);
							splitpanel.setResizeWeight(0.5);
							splitpanel.setBottomComponent(lTable);
							// lTable is emptied because its rows will now belong to whichever
							// summary row gets selected in rTable.
							lTable.removeData();

						    // Builds the same filter refreshDb002 uses, with the current page
						    // index and size, and asks getCollect for summary rows.
						    XMLData xmlQuery = qTable.getData();
							XMLData xmlWhere = new XMLData();
							xmlWhere.putAll(xmlQuery);
							xmlWhere.put("pageIndex", iPageIndex + "");
							xmlWhere.put("pageRows", iPageRows + "");
							xmlWhere.put("ModuleID", getModuleID());
							xmlWhere.put("Status", cbxStatus.getValue());
							
						    if (chk_userid.getValue() != null) {
						        xmlWhere.put("user_id",((Boolean)chk_userid.getValue()).booleanValue()?"1":"0");
                            }
							xmlWhere.put("receiveType", ReceiveType);
							if (time_BgnDate != null && time_EndDate != null) {
								xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
								xmlWhere.put("enddate", time_EndDate.getValue().toString());
							}
							if (txt_BgnBillNo != null&& txt_EndBillNo != null)
							{
								String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
								String end_sno = txt_EndBillNo.getValue().toString().trim();
								// Bill numbers go out only when at least one is non-blank; with
								// only one filled, the other is sent empty, e.g. bgnbillno "100"
								// and endbillno "".
								if(bgn_sno.equals("") && end_sno.equals(""))
								{
								}else
								{
									xmlWhere.put("bgnbillno", bgn_sno);
									xmlWhere.put("endbillno", end_sno);
								}
							}
							
							List lstData = beanCollectGather.getCollect(xmlWhere);
							if(lstData!=null&&lstData.size()>0){
								for(int i=0;i<lstData.size();i++)
								{
									XMLData tempData=(XMLData)lstData.get(i);
									if(tempData!=null){
										// Same in-place conversion of "1" flags to "true" as in
										// the lTable listener.
										if(tempData.get("payflag")!=null&&tempData.get("payflag").toString().trim().equals("1"))
											tempData.put("payflag", "true");
										if(tempData.get("checkearne")!=null&&tempData.get("checkearne").toString().trim().equals("1"))
											tempData.put("checkearne", "true");
										if(tempData.get("eraseflag")!=null&&tempData.get("eraseflag").toString().trim().equals("1"))
											tempData.put("eraseflag", "true");
										if(tempData.get("lateflag")!=null&&tempData.get("lateflag").toString().trim().equals("1"))
											tempData.put("lateflag", "true");
									}
								}
							}
							rTable.setData(lstData);
							
							if (!rTableListenerAdded) {
							rTableListenerAdded = true;
							// Loads lTable with the details belonging to the selected summary row,
							// keyed by its chr_id as total_id; a missing or empty chr_id leaves
							// lTable as it is. receiveType here comes from the module parameter,
							// not the ReceiveType field.
							rTable.addListSelectionListener(new ListSelectionListener() {
								public void valueChanged(ListSelectionEvent e) {
									try {
										if (!e.getValueIsAdjusting()) {
											XMLData currentData = rTable.getCurrentRow();
											if(currentData == null || currentData.get("chr_id") == null
							                        || currentData.get("chr_id").equals("")) {
												
							                }
							                else {
							                	String sCollID = currentData.get("chr_id").toString();

							                	XMLData xmlTmp = new XMLData();
							                	xmlTmp.put("total_id", sCollID);
							                	xmlTmp.put("Status", cbxStatus.getValue());
							                	xmlTmp.put("receiveType", getParameter("receiveType"));

												List lstGatherDet = beanCollectGather.getCanSumList(xmlTmp);
												lTable.setData(lstGatherDet);
											}
										}
									} catch (Exception exp) {
										// Clearing lTable on failure stops it showing details of a
										// previously selected summary row.
										lTable.removeData();
										new MessageBox(exp.getMessage(), 1, 1).show();
									}
								}

							});
							}
							// The total comes from countnum in the first row, as in refreshDb; an
							// empty result sets zero.
							fprRoller.setTotalRows(lstData != null && lstData.size() > 0
									? Integer.parseInt(((XMLData) lstData.get(0)).get("countnum").toString()) : 0);
						} else if (cbxStatus.getValue().equals("000")) {
							FLabel bill = (FLabel) panel
									.getSubControl("bill");
							bill.setText("待生成直接解缴书");
							splitpanel.setTopComponent(lTable);
							splitpanel.setResizeWeight(1);
							splitpanel.setBottomComponent(null);
							splitpanel.setEnabled(false);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						new MessageBox(ex.getMessage(), 1, 1).show();
					}
				}
			});

			/* 设置标题 */
			if (getParameter("receiveType") != null) {
				ReceiveType = getParameter("receiveType").toString();
			}

            // ReceiveType must be set here; without a receiveType parameter it stays null, equals
            // throws, and the final catch reports it and skips the remaining setup.
            if (ReceiveType.equals("1")) {
                titleLabel.setText("待转汇缴明细：");
                FLabel lblbuttom = (FLabel) panel
                        .getSubControl("billbuttom");
                lblbuttom.setText("已生成对应直接解缴书：");
            }

            inputername = (FTreeAssistInput) qTable.getSubControl("inputername");
            // Limits the name lookup to users who share an ien_id with the logged-in user;
            // doubling single quotes keeps a quote in the id from ending the string literal.
            inputername.setSearchCondition(" and chr_id in(select t.user_id from untax_ienusermanage t where t.ien_id in(select t.ien_id from untax_ienusermanage t where t.user_id='"
                                           + String.valueOf(Global.getUserId()).replace("'", "''") + "'))");

			Control ctl1 = qTable.getSubControl("bgndate");
			Control ctl2 = qTable.getSubControl("enddate");
			// Date filters are used only when both controls exist and their class name is exactly
			// FTimeChooser, so a subclass would not match; both start at the current time.
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")
					&& ctl2 != null
					&& ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")) 
			{
				time_BgnDate = (FTimeChooser)ctl1;
				time_EndDate = (FTimeChooser)ctl2;
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}
			
			ctl1 = qTable.getSubControl("bgnbillno");
			ctl2 = qTable.getSubControl("endbillno");
			// Same exact class check for the bill-number range; if it fails the fields stay null
			// and no bill range is sent.
			if (ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField")
					&& ctl2 != null
					&& ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField")) 
			{
				txt_BgnBillNo = (FTextField)ctl1;
				txt_EndBillNo = (FTextField)ctl2;
			}

			/* 屏幕数据更新 */
			refreshDb();

			lTable.addMouseListener(new RefMouseAdapter(this));
			rTable.addMouseListener(new RefMouseAdapter(this));

			add(panel);

			createToolBar();

			// Sizes the panel to the full screen before showing it.
			setSize(Toolkit.getDefaultToolkit().getScreenSize());

			setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			err.printStackTrace();
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 刷新数据库
	 */
	public int refreshDb() {
		// Loads one page of uncollected detail rows into lTable and returns the total count, or 0
		// for an empty result; incrementing iTimes first is what lets later jump calls reload.
		iTimes++;

		XMLData xmlQuery = qTable.getData();
		XMLData xmlWhere = new XMLData();

		xmlWhere.putAll(xmlQuery);
		xmlWhere.put("pageIndex", iPageIndex + "");
		xmlWhere.put("pageRows", iPageRows + "");
		xmlWhere.put("ModuleID", getModuleID());
		xmlWhere.put("Status", cbxStatus.getValue());
		xmlWhere.put("receiveType", ReceiveType);
		// user_id is sent as "1" when the checkbox is ticked and "0" otherwise, and is left out
		// while the box has no value.
		if (chk_userid.getValue() != null) {
                		        xmlWhere.put("user_id",((Boolean)chk_userid.getValue()).booleanValue()?"1":"0");
                		}

		int iCount = 0;

		// The wait cursor is reset in finally, so an exception never leaves it showing.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// A null chooser value makes toString throw inside the try, where the catch reports
			// it.
			if (time_BgnDate != null && time_EndDate != null) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			if (txt_BgnBillNo != null && txt_EndBillNo != null) {
				String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				String end_sno = txt_EndBillNo.getValue().toString().trim();
				if (bgn_sno.equals("") && end_sno.equals("")) {
				} else {
					xmlWhere.put("bgnbillno", bgn_sno);
					xmlWhere.put("endbillno", end_sno);
					}
			}

			List lstData = beanCollectGather.getCanSumListForUncollect(xmlWhere);
			if (lstData == null || lstData.size() < 1) {
				lTable.removeData();
				iCount = 0;
            } else {
				// The first row's countnum holds the total number of matching rows across all
				// pages. For example, "37" gives setTotalRows(37) even though this page holds
				// fewer rows. A missing or non-numeric countnum throws here; the error is printed
				// and shown, and the old total is kept.
				XMLData xmlTmp = (XMLData) lstData.get(0);
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());

			}

			// setData gets the list even when it is empty; the branch above has already cleared
			// lTable.
			lTable.setData(lstData);

			fprRoller.setTotalRows(iCount);

			// The task summary runs with the same filter only when the task parameter is "1" and
			// ReceiveType is not "1".
			if (Util.getTaskParm().equals("1") && !ReceiveType.equals("1")) {
				setTask(xmlWhere);
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return iCount;
	}

	/**
	 * 刷新数据库
	 */
	public int refreshDb002() {
		// Status 002 counterpart of refreshDb: loads summary rows through getCollect into rTable
		// and returns their total; jump calls it while the combo holds 002.
		iTimes++;

		XMLData xmlQuery = qTable.getData();
		XMLData xmlWhere = new XMLData();

		xmlWhere.putAll(xmlQuery);
		xmlWhere.put("pageIndex", iPageIndex+ "");
		xmlWhere.put("pageRows", iPageRows+ "");
		xmlWhere.put("ModuleID", getModuleID());
		xmlWhere.put("Status", cbxStatus.getValue());
		xmlWhere.put("receiveType", ReceiveType);
		if (chk_userid.getValue() != null) {
			xmlWhere.put("user_id",((Boolean)chk_userid.getValue()).booleanValue()?"1":"0");
		}

		int iCount = 0;

		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {

			if (time_BgnDate != null && time_EndDate != null) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			if (txt_BgnBillNo != null && txt_EndBillNo != null) {
				String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				String end_sno = txt_EndBillNo.getValue().toString().trim();
				if (bgn_sno.equals("") && end_sno.equals("")) {
				} else {
					xmlWhere.put("bgnbillno", bgn_sno);
					xmlWhere.put("endbillno", end_sno);
				}
			}

			List lstData = beanCollectGather.getCollect(xmlWhere);
			if (lstData == null || lstData.size() < 1) {
				rTable.removeData();
				iCount = 0;

			} else {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
				// Converts the four flag columns from "1" to "true", as in the status listener.
				if(lstData!=null&&lstData.size()>0){
					for(int i=0;i<lstData.size();i++)
					{
						XMLData tempData=(XMLData)lstData.get(i);
						if(tempData!=null){
							if(tempData.get("payflag")!=null&&tempData.get("payflag").toString().trim().equals("1"))
								tempData.put("payflag", "true");
							if(tempData.get("checkearne")!=null&&tempData.get("checkearne").toString().trim().equals("1"))
								tempData.put("checkearne", "true");
							if(tempData.get("eraseflag")!=null&&tempData.get("eraseflag").toString().trim().equals("1"))
								tempData.put("eraseflag", "true");
							if(tempData.get("lateflag")!=null&&tempData.get("lateflag").toString().trim().equals("1"))
								tempData.put("lateflag", "true");
						}
					}
				}
			}

			rTable.setData(lstData);

			// lTable is cleared because its rows belonged to a summary row on the previous page.
			lTable.removeData();

			fprRoller.setTotalRows(iCount);

			if (Util.getTaskParm().equals("1") && !ReceiveType.equals("1")) {
				setTask(xmlWhere);
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return iCount;
	}

	
	//按所选状态设置标题并刷新
	public void valueChanged(ValueChangeEvent e) {
		// Chooses the title for the selected status, with receiveType "1" using its own pair of
		// labels, then always reloads through refreshDb whatever the status; a null or unknown
		// status leaves the title unchanged.
		String notCollectStates = "001";
		String notCollectStatesLabel = "";
		String alreadyCollectStates = "002";
		String alreadyCollectStatesLabel = "";
		
		String allCollectStates = "000";
		String allCollectStatesLabel ="全部汇缴明细：";
		
		if (ReceiveType.equals("1")) {
			notCollectStatesLabel = "待转汇缴明细：";
			alreadyCollectStatesLabel =  "已转汇缴明细：";
		} else {
			notCollectStatesLabel = "待生成直接解缴书：";
			alreadyCollectStatesLabel = "已生成直接解缴书：";
		}
				
		Object statesVal = cbxStatus.getValue();
		if(statesVal != null ) { 
			if(statesVal.toString().equals(notCollectStates)) {
				titleLabel.setText(notCollectStatesLabel);
			} else if(statesVal.toString().equals(alreadyCollectStates)) {
				titleLabel.setText(alreadyCollectStatesLabel);
			}else if(statesVal.toString().equals(allCollectStates)) {
				titleLabel.setText(allCollectStatesLabel);
			}
		}
		
		refreshDb();
	}
	
	/**
	 * Builds the task line from the module's statuses, skipping the first and showing each later
	 * one with its title and the count getTask returns under its status_code, or 0. For statuses
	 * A, B, C with counts {B: 5}, the text is B's title and 5条, then C's title and 0条. An empty
	 * status list throws when sizing status_name, before the try, so the caller's catch handles
	 * it.
	 */
	public void setTask(XMLData xmlCondition) {
		List statusModule = findModuleStatus();
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size() - 1];

		for (int i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
					.toString();
			if (i > 0) {
				status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
						"display_title").toString()
						+ ": ";
			}
		}

		StringBuffer sb = new StringBuffer();
		try {
			XMLData data = beanCollectGather.getTask(xmlCondition);

			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null) {
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				} else {
					sb.append("0条    ");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If getTask fails, the label still receives the text built so far, possibly empty.
		lblTask.setTitle(sb.toString());
	}

	/**
	 * Records the requested page and reloads the list for the current status, returning the new
	 * total, or -1 before the first refresh or on any error such as a null status.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes > 1) {
				if(cbxStatus.getValue().equals("002")){
					rtn = refreshDb002();
				}else{
					rtn = refreshDb();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rtn;
	}

	/**
	 * Same login-mode switch as the gather service in initize, applied to the collection service.
	 */
	private void initCollectionBO() {
		if (Global.loginmode == 0) {
			BeanFactory beanFac = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
			iBS_Collection = (IBS_Collection) beanFac
					.getBean("UnTax.Collection_Service");
		} else {
			iBS_Collection = (IBS_Collection) SessionUtil
					.getOffServerBean("UnTax.Off_Collection_Service");
		}
	}

	/**
	 * Reads the source's id through reflection; a source without getId is logged and ignored.
	 * mainTable is lTable and listTable is rTable.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("mainTable")) {
			// 右键点击
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
				if (lTable.getCurrentRow() != null) {
				}
			}

			// 左键双击
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
					&& lTable.getCurrentRow() != null) {

				// A left double-click opens the current row read-only.
				new UI_CollectGather_Edit(null, XMLEditPath_Gather, "browse",
						(String) lTable.getCurrentRow().get("chr_id"), "3", "汇缴明细");
			}
		} else if (id.equalsIgnoreCase("listTable")) {
			// 右键点击
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
				if (rTable.getCurrentRow() != null) {
				}
			}

			// 左键双击
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
					&& rTable.getCurrentRow() != null) {

				// A left double-click on a summary row opens it read-only in the collect-in window
				// by its chr_id.
				new UI_CollectIn_Edit(null, XMLEditPath_Total, "browse",
						(String) rTable.getCurrentRow().get("chr_id"), "2", "集中汇缴");
			}
		}
	}
}
