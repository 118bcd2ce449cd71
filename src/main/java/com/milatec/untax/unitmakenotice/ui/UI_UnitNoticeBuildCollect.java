/*
 * Builds a module panel that lists collection records on the left, filtered by a query form, a
 * status combo box and page controls, and shows the detail rows of the selected record on the
 * right. initize builds the controls from an XML layout, gets the notice service bean, wires the
 * listeners and runs the first query through refreshDb. refreshDb merges the form values, the
 * current page and the chosen status into one condition map, loads the left list and its total
 * count, and fills a task summary label when the task parameter is on. Status changes and page
 * jumps call refreshDb again, row selection fills the right list, and double clicks open a browse
 * window for the clicked row.
 */
package com.milatec.untax.unitmakenotice.ui;

import com.milatec.pf.control.Control;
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
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ui.UI_CollectGather_Edit;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNoticeTotal;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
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

public class UI_UnitNoticeBuildCollect extends FModulePanel implements Rollable {
	
	private static final long serialVersionUID = 1L;

	private FQueryPanel qTable;

	public FListPanel lTable;
	
	/**
	 * Counts refreshDb calls; it starts at 1, so jump runs a query only after refreshDb has run at
	 * least once.
	 */
	public int iTimes = 1;

    public FListPanel rTable;
    
    /**
     * Read from the receiveType module parameter; the value "1" switches the titles and the task
     * summary behaviour.
     */
    private String ReceiveType;
    
    private IBS_Collection iBS_Collection;
    
    private FLabel titleLabel;
    
    public int iPageIndex;

    public FPageRoller fprRoller;

    /**
     * The starting value is replaced by the page roller's own row count in initize.
     */
    public int iPageRows = 2;
    
    private FTimeChooser time_BgnDate;	//开始时间
	private FTimeChooser time_EndDate;	//结束时间

	private IBS_UnitMakeNoticeTotal beanBuildNotice;
	private FLabel lblTask;
	
	//票据起号，票据止号 
	private FTextField txt_BgnBillNo;	//票据起号
	private FTextField txt_EndBillNo;	//票据止号
	private FComboBox cbxStatus;
	
	private String XMLEditPath_Gather = "com/milatec/untax/collectdeal/xml/CollectGather_Edit.xml";
	private String XMLEditPath_Total = "com/milatec/untax/unitmakenotice/xml/UnitMakeNoticeTotal_Edit.xml";
   
    /**
     * 初始化
     */
	@SuppressWarnings("serial")	
	public void initize() {		
		try {
			UIControlFactory factory = new UIControlFactory(
							"com/milatec/untax/unitmakenotice/xml/UnitNoticeBuildCollect.xml");

			FPanel panel = (FPanel) factory.createControlById("panel_main");
			
			// When loginmode is nonzero the method returns here, so no service bean is fetched, no
			// listeners are wired and the panel is never added.
			if (Global.loginmode != 0) {
				return;
			}
			
			BeanFactory beanfactory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNoticeTotal_conf.xml");
			
			beanBuildNotice = (IBS_UnitMakeNoticeTotal) beanfactory.getBean("UnTax.UnitMakeNoticeTotal_Service");

			// 逻辑初始化
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			// Registering the roller before refreshDb has run means any early jump call is
			// skipped, because iTimes is still 1.
			fprRoller.setRollable(this);			
			
			lblTask = (FLabel) panel.getSubControl("task");	
			lblTask.setForeground(new Color(255, 100, 1));
			
			titleLabel = (FLabel) panel.getSubControl("bill");
			
						
			qTable = new FQueryPanel();
			//查询
			qTable.create(ConfigUtil.getStrViewObject("collectgather",
				"build_search"));
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);	
			
			//左列表
			lTable = new FListPanel();
			lTable	.create(ConfigUtil
					.getStrViewObject("collectgather", "build_list"));
			lTable.setId("mainTable");
			lTable.getRightActiveTable().setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
			lTable.setIsCheckBoxAffectedByClickRow(false);
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
		
			
			//右列表
			rTable = new FListPanel();
			rTable.create(ConfigUtil.getStrViewObject("unitmakebuildnotice", "noticetotal_list"));
			rTable.setId("listTable");
			panelOutTable = (FPanel) panel.getSubControl("rTable");
			panelOutTable.add(rTable);
			
			lTable.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Acts only once the selection has settled. The right list is filled only when
					// the current row has a non-blank collect_id and a collectflag equal to "true"
					// in any case; otherwise the right list is emptied.
					if (!e.getValueIsAdjusting()) {
						XMLData currentData = UI_UnitNoticeBuildCollect.this.lTable.getCurrentRow();
						if(currentData != null
								&& currentData.get("collect_id") != null && currentData.get("collect_id").toString().trim().length() > 0
								&& currentData.get("collectflag") != null && currentData.get("collectflag").toString().trim()
										.equalsIgnoreCase("true")){
							String collectId = currentData.get("collect_id").toString().trim();
							// The collection service is created lazily on the first qualifying
							// selection and then reused.
							if(iBS_Collection == null) {
								initCollectionBO();
							}
							List collectInfoData = iBS_Collection.queryCollectInfoById(collectId);	 
							if(collectInfoData!=null&&collectInfoData.size()>0){
								for(int i=0;i<collectInfoData.size();i++){
									XMLData tempData = (XMLData)collectInfoData.get(i);
									if(tempData!=null){
										// Each flag whose value is "1" is rewritten as the string
										// "true", the same form collectflag is tested against
										// above; other values are left untouched.
										if(tempData.get("payflag")!=null&&tempData.get("payflag").toString().trim().equals("1")){
											tempData.put("payflag", "true");
										}
										if(tempData.get("checkearne")!=null&&tempData.get("checkearne").toString().trim().equals("1")){
											tempData.put("checkearne", "true");
										}
										if(tempData.get("eraseflag")!=null&&tempData.get("eraseflag").toString().trim().equals("1")){
											tempData.put("eraseflag", "true");
										}
										if(tempData.get("lateflag")!=null&&tempData.get("lateflag").toString().trim().equals("1")){
											tempData.put("lateflag", "true");
										}
									}
								}
							}
							UI_UnitNoticeBuildCollect.this.rTable.setData(collectInfoData);
						}else{
							UI_UnitNoticeBuildCollect.this.rTable.deleteAllRows();
						}
					}									
				}
			});
			
			//票据状态
			cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
			setStatusCbx(cbxStatus);	//状态初始化
			cbxStatus.addValueChangeListener(new RefValueChange(this));
			
			if(getParameter("receiveType") != null){
				ReceiveType = getParameter("receiveType").toString();
			}
			
			if("1".equals(ReceiveType)){
				titleLabel.setText("待转汇缴明细：");
				FLabel lblbuttom = (FLabel) panel.getSubControl("billbuttom");
				lblbuttom.setText("已生成对应直接解缴书：");
			}
		
			Control ctl1 = qTable.getSubControl("bgndate");	//开始时间
			Control ctl2 = qTable.getSubControl("enddate");	//结束时间
					
			// Both controls must have exactly the FTimeChooser class name; otherwise the fields
			// stay null and refreshDb sends no date range. When they match, both default to the
			// current time.
			if (ctl1 != null&&ctl1.getClass()
					.getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")&&
					ctl2 != null&&ctl2.getClass()
					.getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")) {
				time_BgnDate = (FTimeChooser) ctl1;
				time_EndDate = (FTimeChooser) ctl2;
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}
			
			//票据起号，票据截止
			ctl1 = qTable.getSubControl("bgnbillno");
			ctl2 = qTable.getSubControl("endbillno");
			// The same exact-class check applies here; if either control is not an FTextField,
			// refreshDb sends no bill number range.
			if(ctl1 != null && ctl1.getClass().getName()
					.equalsIgnoreCase("com.milatec.pf.control.FTextField")
					&&ctl2 != null && ctl2.getClass().getName()
					.equalsIgnoreCase("com.milatec.pf.control.FTextField")) {
				txt_BgnBillNo = (FTextField)ctl1;
				txt_EndBillNo = (FTextField)ctl2;
			}
			
			// This is the first query, and it raises iTimes to 2 so later page jumps are honoured.
			refreshDb();
			
			lTable.addMouseListener(new RefMouseAdapter(this));
			rTable.addMouseListener(new RefMouseAdapter(this));
			
			add(panel);
			
			this.createToolBar();
			
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}
    
	/**
	 * 刷新
	 * 
	 */
	public int refreshDb() {
		// The query form's values are copied into a new map, so the paging, module, status and
		// receive type keys added here do not alter the form's own data.
		iTimes++;

		//查询条件
		XMLData xmlQuery = qTable.getData();
		XMLData xmlWhere = new XMLData();
		xmlWhere.putAll(xmlQuery);
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
       	xmlWhere.put("pageRows", String.valueOf(iPageRows));
       	xmlWhere.put("ModuleID", this.getModuleID());
       	xmlWhere.put("Status",cbxStatus.getValue());
       	xmlWhere.put("receiveType",ReceiveType);
       	
       	int iCount = 0;

		// 设置光标为HourGlass状态
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try{
			 /** 开始时间 */
			if(time_BgnDate != null && time_EndDate != null){
				 xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				 xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			
			/** 票据批号 */
			if(txt_BgnBillNo != null && txt_EndBillNo != null){
				String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				String end_sno = txt_EndBillNo.getValue().toString().trim();
				// Both ends are sent together when at least one is filled. For example, a start of
				// "100" and an empty end put bgnbillno "100" and endbillno "" into the condition.
				if(!bgn_sno.equals("") || !end_sno.equals("")){
					xmlWhere.put("bgnbillno", bgn_sno);
					xmlWhere.put("endbillno", end_sno);
				}
			}
						
			// 取左边列表记录数
			List lstData = beanBuildNotice.getCanSumList(xmlWhere);
			// The total count for the pager is read from the countnum column of the first returned
			// row, not from the list size. An empty or null result gives a count of 0.
			if (lstData != null && lstData.size() >= 1) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());			
			} else {
				lTable.removeData();
				iCount = 0;
			}
					
			// 填充主表
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);	//设置总记录数			
					
			//刷新任务信息
			if(Util.getTaskParm().equals("1") && !"1".equals(ReceiveType)){
				setTask(xmlWhere);
			}

		} catch (BeansException e) {
			// On any failure the left list is cleared and the pager is reset to zero rows before
			// the message is shown; the cursor is restored in finally either way.
			System.out.println("err : " + e.toString());
			lTable.removeData();
			fprRoller.setTotalRows(0);
			new MessageBox(e.getMessage(), 1, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			lTable.removeData();
			fprRoller.setTotalRows(0);
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			// 操作完成后，设置光标为Default状态
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		
		return iCount;
	}
	
	/**
	 * Status codes "001", "002" and "000" select the list title, whose wording depends on whether
	 * ReceiveType is "1". Any other value, or null, leaves the title as it was. The list is
	 * reloaded in every case.
	 */
	public void valueChanged(ValueChangeEvent e) {
		//设置table标题
		String notCollectStates = "001";
		String notCollectStatesLabel="";
		String alreadyCollectStates = "002";
		String alreadyCollectStatesLabel="";
		String allCollectStates = "000";
		String allCollectStatesLabel="全部汇缴明细：";
		if("1".equals(ReceiveType)){
			notCollectStatesLabel="待转汇缴明细：";
			alreadyCollectStatesLabel="已转汇缴明细：";
		}else{
			notCollectStatesLabel="待生成直接解缴书：";
			alreadyCollectStatesLabel="已生成直接解缴书：";
		}
		Object statesVal = cbxStatus.getValue();
		if (statesVal != null) {			
			if (statesVal.toString().equals(notCollectStates)) {
				titleLabel.setText(notCollectStatesLabel);
			} else if (statesVal.toString().equals(alreadyCollectStates)) {
				titleLabel.setText(alreadyCollectStatesLabel);
			}else if (statesVal.toString().equals(allCollectStates)) {
				titleLabel.setText(allCollectStatesLabel);
			}
		}
		refreshDb();
	}
	
	/**
	 * 设置任务信息
	 */
	public void setTask(XMLData xmlCondition) {
		// The first status entry is left out of the summary, so status_name[i] pairs with
		// all_status[i + 1]. With statuses A, B and C, the label reads B's title and count, then
		// C's, and a code missing from the task data shows as 0. If getTask throws, the text built
		// so far is still set on the label.
		List statusModule = this.findModuleStatus();
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size() - 1];
		for (int i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
					.toString();
			if (i > 0)
				status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
						"display_title").toString()
						+ ": ";
		}
		StringBuffer sb = new StringBuffer();
		try {
			XMLData data = beanBuildNotice.getTask(xmlCondition);
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null)
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				else
					sb.append("0条    ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		lblTask.setTitle(sb.toString());
	}

	/**
	 * Stores the requested page and page size so the next refreshDb uses them, and returns that
	 * query's row count, or -1 when no query ran.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if(iTimes > 1){	
				rtn = this.refreshDb();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	private void initCollectionBO() {
		// Login mode 0 builds the service from the local Spring configuration; any other mode gets
		// the off-server bean from the session.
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
	
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// The source's id is read through a getId method found by reflection. A source without
			// that method is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("mainTable")) {
			// 右键
			if (e.getButton() == MouseEvent.BUTTON3
					&& e.getClickCount() == MouseEvent.BUTTON1) {
				if(this.lTable.getCurrentRow() != null){
					
				}
				
			} 
			// 双击
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
					&& this.lTable.getCurrentRow() != null) {
				new UI_CollectGather_Edit(null,this.XMLEditPath_Gather, "browse",(String)this.lTable
						.getCurrentRow().get("chr_id"),"3","汇缴明细");
			}
		}else if (id.equalsIgnoreCase("listTable")) {
			// 右键
			if (e.getButton() == MouseEvent.BUTTON3
					&& e.getClickCount() == MouseEvent.BUTTON1) {
				if(this.rTable.getCurrentRow() != null){
					
				}
				
			} 
			// 双击
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
					&& this.rTable.getCurrentRow() != null) {
				new UI_UnitMakeNoticeTotal_Edit(null,this.XMLEditPath_Total, "browse",(String)this.rTable
						.getCurrentRow().get("chr_id"),"2","汇总缴款通知单");
			}
		}

		
	}
	

				
}
