/*
 * Builds a full-screen module panel that lists bill-in-loss records page by page, filtered by
 * workflow status, a date range and an en_id selection, and shows detail rows for the record
 * clicked in the upper list. initize must run first: it loads the XML layout, the Spring service
 * bean, the SQL parameters and the view ids, then creates the query, list and detail panels and
 * wires listeners, and every callback reads these fields. Status combo changes and page-roller
 * jumps both end in setTableData, which sends one XMLData condition to the service and expects
 * back a list holding the total count and then the rows. The status codes from findModuleStatus
 * give the combo its default (the first code), and the codes after it feed the task counter label.
 */
package com.milatec.untax.billoffsidemanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillInLossApply;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillInLossApply_Main extends FModulePanel implements Rollable {

    private static final long serialVersionUID = 1L;

    /**
     * These three ids are static but are assigned in each initize from the "billinloss" config
     * entries, so every instance shares the values the last initize read.
     */
    private static String UNTAX_BILLPLANL_SEACH_ID;

    private static String UNTAX_BILLPLANL_TABLE_ID;

    private static String UNTAX_BILLPLANLIST_TABLE_ID;
    
    public FQueryPanel qTable;
    
    public FListPanel lTable;
    
    public FListPanel mxTable;
    
    public IBS_BillInLossApply billInLossApplyBean;
    
    /**
     * Page last passed in by the roller, reset to 1 on every filter change.
     */
    public int pageIndex = 1;
    
    public FPageRoller pageRoller;
    
    /**
     * Starts at 0 and is replaced by the roller's configured page size during initize, before any
     * query runs.
     */
    public int pageRows = 0;
    
	public FTimeChooser time_BgnDate;

	public FTimeChooser time_EndDate;

	public FTreeAssistInput en_id;
	
	public FComboBox audited_type;

	private FLabel task;
	
	/**
	 * status_name[i] is the display title plus ": " for all_status[i+1]; the first status has no
	 * title entry.
	 */
	private String[] status_name;
	
	public String[] all_status;
    
	/**
	 * Read once from the module parameter "mainsql" and passed unchanged in every query condition.
	 */
	private String mainsql = "";

	public String selecttreesql = "";
	
    public void initize() {
        try {
        	
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billoffsidemanage/xml/BillInLossApply_Main.xml");            
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillInLossApply_Conf.xml");
            billInLossApplyBean = (IBS_BillInLossApply) factoryBean.getBean("UnTax.BillInLossApply_Service");
            mainsql = getParameter("mainsql");
            selecttreesql = getParameter("selectsql");
            UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("billinloss", "search_id");
            UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("billinloss", "table_id");
            UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject("billinloss", "tableList_id");
            
            //query panel
            qTable = new FQueryPanel();
            qTable.create(UNTAX_BILLPLANL_SEACH_ID);
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            
        	//向导
			List statusModule = findModuleStatus();
			// Checked before the arrays are sized, because the size minus one must not be negative
			// and the combo needs a first code as its default.
			if(statusModule == null || statusModule.size() == 0)
				throw new Exception("获取当前功能界面状态失败！");
			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size() - 1];
			// Example: entries (A, "tA"), (B, "tB"), (C, "tC") give all_status = [A, B, C] and
			// status_name = ["tB: ", "tC: "].
			for(int i=0; i<statusModule.size(); i++){
				all_status[i] = ((XMLData)statusModule.get(i)).get("status_code").toString();
				if(i > 0){
					status_name[i-1] = ((XMLData)statusModule.get(i)).get("display_title").toString() + ": ";
				}
			}
            
            //list panel
            lTable = new FListPanel();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID);
            lTable.setId("up_table");
            panelOutTable = (FPanel) panel.getSubControl("up");
            panelOutTable.add(lTable);
            
            //list panel
            mxTable = new FListPanel();
            mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
            panelOutTable = (FPanel) panel.getSubControl("down");
            panelOutTable.add(mxTable);
            
            //button panel
            List list1 = UITools.getControlByType(this, "button");
            // Registers a RefMouseAdapter built on this panel on each button found; a null list
            // skips the loop.
            for(int i=0;(list1!=null)&&(i<list1.size());i++){
            	System.out.println(i+" "+list1.get(i).toString());
            	((FButton)list1.get(i)).addMouseListener(new RefMouseAdapter(this));	   
            }

            audited_type = (FComboBox) panel.getSubControl("audited_type");			
            setStatusCbx(audited_type);
			audited_type.addValueChangeListener(new RefValueChange(this));
			// The filter starts on the first status code returned by findModuleStatus.
			audited_type.setValue(all_status[0]);

			time_BgnDate = (FTimeChooser) panel.getSubControl("bgndate");			
			time_EndDate = (FTimeChooser) panel.getSubControl("enddate");
			
			en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			
			task = ((FLabel) panel.getSubControl("task"));
			task.setForeground(new Color(255, 100, 1));
            
            pageRoller = (FPageRoller) panel.getSubControl("page_detail");
            // Taken from the roller so the first query uses the roller's own page size rather than
            // 0.
            pageRows = pageRoller.getPageRows();
            pageRoller.setRollable(this);
            
            // Clicks on the upper list reach mouseClicked, which loads that row's detail lines.
            lTable.addMouseListener(new RefMouseAdapter(this));
                    
            this.add(panel);
            
            createToolBar();

            setSize(Toolkit.getDefaultToolkit().getScreenSize());

            setVisible(true);
            
        } catch (Exception err) {
            System.out.println("err : " + err.toString());
            new MessageBox("初始化失败：" + err.getMessage(), 1, 1).show();
        }
    }

	/**
	 * Rollable callback. It stores the page index and size so a later filter change keeps the
	 * page size. Returns the total row count, or 0 if the query fails.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			ret = setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
    

	/**
	 * Any filter change reloads from the first page, with the stored page size.
	 */
	public void valueChanged(ValueChangeEvent e){
		pageIndex = 1;
		setTableData(pageIndex, pageRows);
	}
    
    /**
     * Clears both tables, then queries with every current filter. The service result must hold the
     * total count at index 0 and the row list at index 1. A null or empty row list forces the
     * count to 0, so the roller shows no pages. Returns the count, or 0 if the call fails before
     * the count is parsed.
     */
    public int setTableData(int pageIndex, int pageRows) {
        int retCount = 0;
        this.mxTable.removeData();
        this.lTable.removeData();
        try {
        	XMLData xmlCondition = new XMLData();
        	xmlCondition.put("pageIndex", String.valueOf(pageIndex));
        	xmlCondition.put("pageRows", String.valueOf(pageRows));
        	xmlCondition.put("ModuleID", getModuleID());
        	xmlCondition.put("Status", audited_type.getValue());
        	xmlCondition.put("bgndate", time_BgnDate.getValue());
            xmlCondition.put("enddate", time_EndDate.getValue());
            xmlCondition.put("en_id", en_id.getValue());
            xmlCondition.put("mainsql", mainsql);
            
            List temList = billInLossApplyBean.findDataByName(xmlCondition);
            List result = (List) temList.get(1);
            // Example: a result of ["25", ten rows] with a page size of 10 shows those ten rows
            // and sets the roller total to 25, so the roller has three pages.
            retCount = Integer.parseInt(temList.get(0).toString());
            if (null == result || result.size() < 1) {
                this.lTable.removeData();
                retCount = 0;
            }

            // setData is still called when the result is null or empty, after the list was
            // cleared.
            this.lTable.setData(result);

            this.pageRoller.setTotalRows(retCount);
            
            // Task counters are refreshed only when the task parameter equals "1".
            if(Util.getTaskParm().equals("1"))
            	setTask();

        } catch (Exception err) {
            System.out.println("查询并显示数据 : " + err.toString());
            new MessageBox("查询数据失败：" + err.getMessage(), 1, 1).show();
        }
        return retCount;
    }
        
    
    /**
     * The source id is read reflectively only for the trace line. A single click loads the detail
     * list from the service, keyed by the chr_id of lTable's current row whatever the source;
     * other click counts leave the details unchanged.
     */
    public void mouseClicked(MouseEvent e) {
    	String id = "";
    	try{
    		Method m = e.getSource().getClass().getMethod("getId",null);
    		id = (String)m.invoke(e.getSource(),null);
    		if(e.getClickCount() == 1){   			
    			XMLData retData = this.lTable.getCurrentRow();
    			this.mxTable.setData(this.billInLossApplyBean.findDataListByName(retData.get("chr_id").toString()));
    		}
    		
    	}catch(Exception e1){
    		LogClient.error(e1.getMessage());
    		return;
    	}
    	System.out.println(" mouseclicked -> " + id);
    }
    
	/**
	 * Rebuilds the status arrays in locals that hide the fields, then asks the service for
	 * per-status counts keyed by status code. Each status after the first adds its title and count
	 * to the label. Example: titles ["tB: "] with data {B: 3} give "tB: 3条    "; a missing code
	 * shows 0. If getTask fails, the label gets whatever text was built before the failure.
	 */
	public void setTask(){
		
		List statusModule = findModuleStatus();
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size() - 1];
		for(int i=0; i<statusModule.size(); i++){
			all_status[i] = ((XMLData)statusModule.get(i)).get("status_code").toString();
			if(i > 0){
				status_name[i-1] = ((XMLData)statusModule.get(i)).get("display_title").toString() + ": ";
			}
		}
		
    	StringBuffer sb = new StringBuffer();
    	try {		
    		XMLData data = this.billInLossApplyBean.getTask(getModuleID());
    		for(int i=0; i<status_name.length; i++){
    			sb.append(status_name[i]);
    			if(data.get(all_status[i+1]) != null){
    				sb.append(data.get(all_status[i+1]).toString() + "条    ");
    			} else {
    				sb.append("0条    ");
    			}
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	task.setTitle(sb.toString());
	}
    
}
