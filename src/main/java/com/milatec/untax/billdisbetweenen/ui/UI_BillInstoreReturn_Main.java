/*
 * Shows a paged list of bill records with a detail grid under it, built from an XML layout and
 * backed by a bill service bean loaded from a Spring config file. initize wires everything
 * together: a query panel with a status combo box and date and type filters, a header list, a
 * detail list, a page roller and a task label. Data flows in one direction. The filters and the
 * shared status field feed setTableData. Its page fills the header list, and a single click on a
 * header row loads that row's detail lines. Changing the status, or paging through the roller,
 * both go back through setTableData.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInstoreReturn;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillInstoreReturn_Main extends FModulePanel implements Rollable {
    /**
     * These view ids are static, so they are shared by every instance; each call to initize
     * overwrites them from the "billinstore" config section.
     */
    private static String UNTAX_BILLPLANL_TABLE_ID;
    private static String UNTAX_BILLPLANL_SEACH_ID;
    private static String UNTAX_BILLPLANLIST_TABLE_ID;
    public FQueryPanel qTable;
    public FListPanel lTable;
    public FListPanel mxTable;
    public String selecttreesql = "";
    public IBS_BillInstoreReturn billInstoreReturnBean;
    public int pageIndex = 1;
    public FPageRoller pageRoller;
    public int pageRows = 20;
    /**
     * date1, date2, inType and audit are passed through jump and valueChanged into setTableData.
     * setTableData reads dates and bill type from the query controls instead, so only audit
     * reaches the service from these fields.
     */
    public String date1 = "";
    public String date2 = "";
    public String inType = "";
    public String audit = "";
    private FLabel task;
    /**
     * Holds one fewer entry than all_status: entry i labels all_status[i + 1], so the first status
     * code never gets a label in the task text.
     */
    private String[] status_name;
    public String[] all_status;
    public String status;
    public String moduleID;

    public void initize() {
        try {
            UIControlFactory factory = new com.milatec.pf.control.UIControlFactory("com/milatec/untax/billdisbetweenen/xml/BillInstoreReturn_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");

            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillInstoreReturn_Conf.xml");
            billInstoreReturnBean = (IBS_BillInstoreReturn) factoryBean.getBean("UnTax.BillInstoreReturn_Service");

            UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("billinstore", "table_id");

            UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("billinstore", "search_id");

            UNTAX_BILLPLANLIST_TABLE_ID=ConfigUtil.getStrViewObject("billinstore", "tableList_id");

            selecttreesql = this.getParameter("selectsql");
            //查询数据
            qTable = new FQueryPanel();
            qTable.create(UNTAX_BILLPLANL_SEACH_ID);

            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            //表头数据
            List statusModule = this.findModuleStatus();		//当前功能的状态信息
            // A null or empty status list aborts setup by throwing; the catch at the end only logs
            // the message, so the panel is never added.
            if (statusModule == null || statusModule.size() == 0) {
                throw new Exception("获取当前功能界面状态失败！");
            }

            // Example: status codes s0, s1, s2 give all_status = {s0, s1, s2} and status_name =
            // {title1 + ": ", title2 + ": "}.
            all_status = new String[statusModule.size()];
            status_name = new String[statusModule.size() - 1];
            for(int i = 0; i < statusModule.size(); i++){
                all_status[i] = ((XMLData)statusModule.get(i)).get("status_code").toString();
                if(i > 0)
                    this.status_name[i - 1] = ((XMLData)statusModule.get(i)).get("display_title").toString() + ": ";
            }
            // The first status code is the initial filter and is also shown in the combo below.
            status = all_status[0];

            //状态
            FComboBox fc_status = (FComboBox)qTable.getSubControl("pjrk_zt");
            setStatusCbx(fc_status);

            // RefValueChange forwards combo changes to valueChanged, which reloads page 1 with the
            // new status.
            fc_status.addValueChangeListener(new RefValueChange(this));

            fc_status.setValue(status);


            //票据信息表格ID
            lTable = new FListPanel();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID);
            lTable.setId("up_table");
            panelOutTable = (FPanel) panel.getSubControl("up");
            panelOutTable.add(lTable);



            //票据交易流水数据
            mxTable = new FListPanel();
            mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
            panelOutTable = (FPanel) panel.getSubControl("down");
            panelOutTable.add(mxTable);

            //注册事件
            List list1 = UITools.getControlByType(this, "button");
            // Every button found under this panel forwards clicks to mouseClicked; a null list
            // simply skips registration.
            for(int i = 0; list1 != null && i < list1.size(); i++){
                ((FButton)list1.get(i)).addMouseListener(new RefMouseAdapter(this));
            }

            this.task = (FLabel)panel.getSubControl("task");
            this.task.setForeground(new Color(255 , 100, 1) );		//设置颜色

            //翻页
            this.pageRoller = (FPageRoller) panel.getSubControl("page_detail");
            // The roller's page size replaces the default of 20 and is what valueChanged later
            // reloads with.
            this.pageRows = pageRoller.getPageRows();
            pageRoller.setRollable(this);

            // Clicks on the header list reach mouseClicked, which fills the detail list.
            lTable.addMouseListener(new RefMouseAdapter(this));

            moduleID = this.getModuleID();

            add(panel);
            createToolBar();
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            this.setSize(dim);
            setVisible(true);
        } catch (Exception err) {
            LogClient.error(err.getMessage());
        }
    }

    /**
     * Called by the page roller through Rollable. It records the page index but not the page size,
     * then returns the total row count from setTableData, or 0 on failure.
     */
    public int jump(int pageIndex, int pageRows) {
        int ret = 0;
        try {
        	this.pageIndex = pageIndex;
            ret = setTableData(pageIndex, pageRows,date1,date2,inType,audit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public int setTableData(int pageIndex,int pageRows,String date1,String date2,String billType,String audit) {
    	int retCount = 0;
        // Cleared before the try so a failed query leaves the header list empty rather than stale.
        this.lTable.removeData();
        try {
            // A null control value becomes an empty string, which is sent to the service as an
            // unset bound.
            String time_bgn = ((FTimeChooser)qTable.getSubControl("pjrk_rq1")).getValue() == null ? "" : ((FTimeChooser)qTable.getSubControl("pjrk_rq1")).getValue().toString();
            String time_end = ((FTimeChooser)qTable.getSubControl("pjrk_rq2")).getValue() == null ? "" : ((FTimeChooser)qTable.getSubControl("pjrk_rq2")).getValue().toString();
            String billtype = ((FTreeAssistInput)qTable.getSubControl("pjrk_lx")).getValue() == null ? "" : ((FTreeAssistInput)qTable.getSubControl("pjrk_lx")).getValue().toString();

            // The service returns a two-element list: index 0 is the total row count across all
            // pages, index 1 is the rows of the requested page. The current status and all status
            // codes are sent with each query.
            List temList = billInstoreReturnBean.findDataByName(pageIndex, pageRows, time_bgn, time_end, billtype, audit, getModuleID(), status, all_status, new XMLData());
            List result = (List)temList.get(1);
            retCount = Integer.parseInt(temList.get(0).toString());
            // An empty or null page forces the count to 0, so the roller shows no pages even if
            // index 0 reported more.
            if (result == null || result.size() < 1) {
                this.lTable.removeData();
                retCount = 0;
            }
            // The detail list is cleared because the new header page has no selected row yet.
            this.mxTable.removeData();
            lTable.setData(result);   // 添加相应的基本信息
            pageRoller.setTotalRows(retCount); //设置基本信息总数

            // The task label is refreshed only when the task parameter is exactly "1".
            if(Util.getTaskParm().equals("1"))
            	setTask();
            
        } catch (Exception err) {
        		err.printStackTrace();
        }
        return retCount;
    }



    /**
     * On a single click it loads the detail lines of the header row currently selected, keyed by
     * that row's chr_id. Any exception, such as a row without chr_id, is logged and the click
     * ignored.
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            // The source must expose a public no-argument getId, otherwise the exception path ends
            // the handler.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String)m.invoke(e.getSource(), null);
            if (e.getClickCount() == 1) {
                // 单击事件
                int row = lTable.getCurrentRowIndex();
                XMLData billData = (XMLData)lTable.getDataByIndex(row);
                mxTable.setData(billInstoreReturnBean.findDataListByName(billData.get("chr_id").toString()));
            }


        }
        catch (Exception e1) {
            com.milatec.pf.util.interfaces.LogClient.error(e1.getMessage());
            return;
        }
    }

    /**
     * Builds one line of per-status counts. Example: titles "A: ", "B: " with data {s1: 5} give
     * "A: 5条    B: 0条    ".
     */
    public void setTask(){
        try{
            StringBuffer sb = new StringBuffer();
            XMLData data = billInstoreReturnBean.getTask(this.getModuleID());
            for(int i = 0; i < status_name.length; i ++){
                sb.append(status_name[i]);
                // A status with no entry in the task data is shown as 0.
                if(data.get(all_status[i + 1]) != null)
                    sb.append(data.get(all_status[i + 1]).toString() + "条    ");
                else
                    sb.append("0条    ");
            }
            this.task.setTitle(sb.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Only the status combo triggers a reload; a source without getId is logged and ignored.
     */
    public void valueChanged(ValueChangeEvent e) {
        String id = "";

        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String)m.invoke(e.getSource(), null);
        }
        catch (Exception e1) {
            com.milatec.pf.util.interfaces.LogClient.error(e1.getMessage());
            return;
        }
        // The id match ignores case.
        if (id.equalsIgnoreCase("pjrk_zt")) {
            this.status = (String)((FComboBox)qTable.getSubControl("pjrk_zt")).getValue();
            this.pageIndex = 1;
            this.setTableData(this.pageIndex, this.pageRows, this.date1, this.date2, this.inType, this.audit);
        }
    }
    
    /**
     * Exports the detail list, not the header list.
     */
    public void export(){
		new FTableExcelExport(null, mxTable).ftableExportWithView();
	}
}
