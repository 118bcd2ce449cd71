/*
 * Income-plan management screen: it builds a query panel, a master list, a detail list, a status
 * combo box, a pending-task label and a page roller, using view ids read from configuration.
 * refreshDb is the central reload. It sends the page index, page rows, module id and selected
 * status to the operation object, fills the master list, sets the roller's total, clears the
 * details and can refresh the task counts. Status changes, page jumps, deletes, audits, un-audits,
 * returns and queries all end in refreshDb. A single click on the master list loads the detail
 * rows for the first checked row. Toolbar actions work on the checked rows, one operation call per
 * row.
 */
package com.milatec.untax.incomeplanmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.incomeplanmanage.operation.IncomePlanManage_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;

public class UI_IncomePlanManage_Main extends FModulePanel implements Rollable 
{
    /**
     * View ids are static, so every instance shares them and each initize call overwrites them.
     */
    private static String incomeplanApply_top;
    private static String incomeplanApply_down;
    private static String incomeplanApply_qry;
    private FQueryPanel qTable;
    
    public FListPanel lTable;
    public FListPanel mxTable;
    public FComboBox cmbxstatus;
    
    /**
     * Starts at 1 and refreshDb adds one on each call, so a value above 1 tells jump that at least
     * one refresh has already run.
     */
    public int iTimes = 1;
    /**
     * Sent as pageIndex. It starts at 0 and valueChanged resets it to 1.
     */
    public int iPageIndex = 0;
    public FPageRoller fprRoller;
    /**
     * Read once from the roller in initize. jump does not change it.
     */
    public int iPageRows = 0;
    public String sSeach = "";
    private FLabel lblTask;
    
    private IncomePlanManage_Operation op = new IncomePlanManage_Operation();

    /**
     * Order matters: the combo box and roller must be set up before refreshDb, because it reads
     * cmbxstatus and writes fprRoller. Any exception is only printed, so the panel can be left
     * partly built.
     */
    public void initize() {
        try 
        {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/incomeplanmanage/xml/UI_IncomePlanManage_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            
            //获取主界面所有的view_id
            incomeplanApply_top = ConfigUtil.getStrViewObject("incomeplan", "main_top");
            incomeplanApply_down = ConfigUtil.getStrViewObject("incomeplan", "main_down");
            incomeplanApply_qry = ConfigUtil.getStrViewObject("incomeplan", "main_qry");
            
            //查询Panel
            qTable = new FQueryPanel();
            qTable.create(incomeplanApply_qry);
            FPanel panelOutTable = (FPanel)panel.getSubControl("qTable");
            panelOutTable.add(qTable);
            
            //收入计划主表Panel
            lTable = new FListPanel();
            lTable.create(incomeplanApply_top);
            panelOutTable = (FPanel)panel.getSubControl("up");
            panelOutTable.add(lTable);
            
            //收入计划明细Panel
            mxTable = new FListPanel();
            mxTable.create(incomeplanApply_down);
            panelOutTable = (FPanel)panel.getSubControl("down");
            panelOutTable.add(mxTable);    
            
            //状态
            cmbxstatus = (FComboBox)panel.getSubControl("cmbxstatus");
            // With an empty status list, the size-minus-one array length is negative and throws,
            // and the outer catch prints it.
            List statusModule = findModuleStatus();
			String[] all_status = new String[statusModule.size()];
			String[] status_name = new String[statusModule.size() - 1];
			
			for (int i = 0; i < statusModule.size(); i++)
			{
				// Example: status codes A, B, C give all_status {A, B, C}, and status_name takes
				// titles only from entries 1 and 2. Entry 0 is the default combo value.
				all_status[i] =	((XMLData)statusModule.get(i)).get("status_code").toString();
				if(i > 0)
				{
					status_name[i - 1] = ((XMLData)statusModule.get(i)).get("display_title").toString() + ": ";
				}
			}
			setStatusCbx(cmbxstatus);
			cmbxstatus.setValue(all_status[0]);
			// The listener is handed this panel, which exposes valueChanged.
			cmbxstatus.addValueChangeListener(new RefValueChange(this));
			
			//待办任务
            lblTask =(FLabel)panel.getSubControl("task");
            lblTask.setForeground(new Color(255,100,01));
			
			//翻页控件
            fprRoller = (FPageRoller)panel.getSubControl("page_detail");
            // Page size comes from the roller control, not from the query.
            iPageRows = fprRoller.getPageRows();
            // Registering before the first refreshDb is why jump checks iTimes: a jump arriving
            // now only stores the page index.
            fprRoller.setRollable(this);
            add(panel);
            createToolBar();                     

            // Fills the screen size before the first load.
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            refreshDb();
            lTable.addMouseListener(new RefMouseAdapter(this));
            setVisible(true);
            System.out.println(getModuleID());
        } 
        catch (Exception err) 
        {
            System.out.println("err : " +  err.toString());
        }
    }
    
    /**
     * A new status filter starts again from page 1.
     */
    public void valueChanged(ValueChangeEvent e)
	{
		iPageIndex = 1;
		refreshDb();
	}

    /**
     * 让数据库中的数据重新在UI上显示
     */
    public int refreshDb() 
    {
        iTimes ++;

        XMLData xmlCondition = new XMLData();                       // 查询条件集
        xmlCondition.put("pageIndex", String.valueOf(iPageIndex));  // 当前页
        xmlCondition.put("pageRows", String.valueOf(iPageRows));    // 页面显示行数
        xmlCondition.put("ModuleID", getModuleID());                // 模块ID  
        xmlCondition.put("Status", cmbxstatus.getValue());          // 模块状态    
        
        int iCount = 0;
        try
        {
        	Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));         
            List lstData = op.getIncomePlanList(xmlCondition);
            // The total comes only from the countnum field of the first returned row. If that
            // field is missing, toString throws, the catch returns 0 and the list is not updated.
            if (lstData != null && lstData.size() >= 1) 
            {
                XMLData xmlTmp = (XMLData) lstData.get(0);
                iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
            }
            else
            {
                // Clears the old rows explicitly, then setData below still receives the null or
                // empty list.
                lTable.removeData();
                iCount=0;
            }        	
        
            lTable.setData(lstData);
            fprRoller.setTotalRows(iCount);
            // Detail rows belong to the previous master selection, so they are cleared on every
            // successful reload.
            mxTable.removeData();
            //获取待办任务数
            if(Util.getTaskParm().equals("1"))
            {
            	setTask(xmlCondition);
            }
            
        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
            return iCount;  
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            return iCount;            
        }
        finally
        {
        	// The wait cursor is restored on every path, including the early returns in the catch
        	// blocks.
        	Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }    
        return iCount;
    }

    
    /**
     * Builds one "title: N条" segment for each status after the first, looking up the count by that
     * status code. Example: codes {A, B, C} and counts {B: 5} give "B-title: 5条    C-title: 0条
     * ". If getTask throws, the label still gets whatever text was built so far.
     */
    public void setTask(XMLData xmlCondition) {
    	List statusModule = findModuleStatus();
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size() - 1];
		
		for (int i = 0; i < statusModule.size(); i++)
		{
			all_status[i] =	((XMLData)statusModule.get(i)).get("status_code").toString();
			if(i > 0)
			{
				status_name[i - 1] = ((XMLData)statusModule.get(i)).get("display_title").toString() + ": ";
			}
		}
		StringBuffer sb = new StringBuffer();
		
		try
        {
        	XMLData data = op.getTask(xmlCondition);
			for (int i = 0; i < status_name.length; i++)
			{
				sb.append(status_name[i]);
				// all_status is offset by one because status_name skips entry 0.
				if(data.get(all_status[i+1]) != null)
				{
					sb.append(data.get(all_status[i+1]).toString() + "条    ");				
				}
				else
				{
					sb.append("0条    ");	
				}				
			}
        }
		catch (Exception e)
        {
			e.printStackTrace();     
        }

		lblTask.setTitle(sb.toString());	
	}
    
    /**
     * Returns -1 when no refresh has run yet or when an exception occurs; otherwise it returns
     * refreshDb's count. The pageRows argument is ignored because iPageRows stays fixed.
     */
    public int jump(int pageIndex, int pageRows) {
        int rtn = -1;
        try {
            iPageIndex = pageIndex;
            if (iTimes > 1) {
                rtn = refreshDb();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    public void export() 
    {
        // Export is driven by the roller and the master list together.
        new FTableExcelExport(fprRoller, lTable).ftableExportWithView();
    }

    public void mouseClicked(MouseEvent e) 
    {
        String id = "";        
        try 
        {
        	Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Calls getId reflectively on the event source. A source without getId throws, and the
            // error is logged.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
            // Only single clicks load details. The row used is the first checked row, not
            // necessarily the clicked one.
            if (e.getClickCount() == 1) 
            {               
               // 取主表中选中的行
                List lstMainData = lTable.getSelectedDataByCheckBox();                
                XMLData retData = null;
                if (lstMainData != null && lstMainData.size() > 0) 
                {
                    retData = (XMLData) lstMainData.get(0);
                }
                if (retData == null)
                {
                    // Returning here skips the println below, but finally still restores the
                    // cursor.
                    return;
                }
                XMLData xmlCondition = new XMLData();                       // 查询条件集
                // The master row's chr_id is sent as the detail query condition.
                xmlCondition.put("Condition", retData.get("chr_id").toString());
                List lstData = op.getIncomePlanDetailList(xmlCondition);
                mxTable.setData(lstData);
            }
        } 
        catch (Exception e1) 
        {
            LogClient.error(e1.getMessage());
            return;
        }
        finally
        {
        	Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        System.out.println(" mouseclicked -> " + id);
        
    }

    public void Add() 
    {  	
        try 
        {            
            // The edit dialog is opened with this panel as its owner and the mode string "Add".
            new UI_IncomePlanManage_Edit(this, "com/milatec/untax/incomeplanmanage/xml/UI_IncomePlanManage_Edit.xml","Add");
        } catch (Exception err) {
            System.out.println("2:" + err.toString());
        }
    }

    public void Mod() 
    {
        // Modify checks the list's current row index, while the other actions check the checked
        // rows.
        if (lTable.getCurrentRowIndex() < 0) 
        {
            new MessageBox("请选择一条记录进行修改！", 2, 1).show();
            return;
        }
        try 
        {
            new UI_IncomePlanManage_Edit(this, "com/milatec/untax/incomeplanmanage/xml/UI_IncomePlanManage_Edit.xml","Mod");
        } 
        catch (Exception err) 
        {
            System.out.println("2:" + err.toString());
        }
    }

    public void Del(){
        if (lTable.getSelectedDataByCheckBox().size() <= 0) 
        {
            new MessageBox("请选择一条记录进行删除！", 2, 1).show();
            return;
        }
        // The confirm dialog's result must equal 1 to proceed; any other result cancels.
        MessageBox msg = new MessageBox("确定删？", 2, 3);
        msg.setVisible(true);
        if (msg.result != 1)
        {
            return;
        }
        List selectedData = lTable.getSelectedDataByCheckBox();
        try 
        {
            // Rows are sent one at a time. An exception on one row stops the loop, keeps earlier
            // rows processed and still reloads the list.
            for(int i=0;i<selectedData.size();i++)
            {
                XMLData xmlTemp = (XMLData)selectedData.get(i);
                xmlTemp.put("ModuleID", getModuleID());
                // Each row has ModuleID put into it before being sent.
                op.Del(xmlTemp);
            }
            refreshDb();
        } 
        catch (Exception err) 
        {
            System.out.println("2:" + err.toString());
            // The list is reloaded even on failure, so rows deleted before the exception disappear
            // from the view.
            refreshDb();
            new MessageBox("删除失败！", 2, 1).show();
        }
    }

    public void Audited() 
    {
        if (lTable.getSelectedDataByCheckBox().size() <= 0) 
        {
            new MessageBox("请选择一条记录进行审核！", 2, 1).show();
            return;
        }
        // This method uses show and getResult, while the other confirmations use setVisible and
        // the result field.
        MessageBox msg = new MessageBox("确认操作该收入计划数据?", 2, 3);
        msg.show();
        if (msg.getResult() != 1)
        {
            return;
        }
        List selectedData = lTable.getSelectedDataByCheckBox();
        try
        {
            for(int i=0;i<selectedData.size();i++){
                XMLData xmlTemp = (XMLData)selectedData.get(i);                
                xmlTemp.put("ModuleID", getModuleID());
                // On an exception the loop stops, the error is only printed and the list is not
                // reloaded.
                op.Audited(xmlTemp);
            }
            refreshDb();
        } 
        catch (Exception err) 
        {
            System.out.println("2:" + err.toString());
        }
    }

    /**
     * Same flow as Audited: confirm, send each checked row with ModuleID, then reload. Failures
     * are only printed.
     */
    public void unAudited() 
    {
        if (lTable.getSelectedDataByCheckBox().size() <= 0) 
        {
            new MessageBox("请选择一条记录进行审核！", 2, 1).show();
            return;
        }
        MessageBox msg = new MessageBox("确定撤销审核？", 2, 3);
        msg.setVisible(true);
        if (msg.result != 1)
        {
            return;
        }
        List selectedData = lTable.getSelectedDataByCheckBox();
        try 
        {
            for(int i=0;i<selectedData.size();i++){
                XMLData xmlTemp = (XMLData)selectedData.get(i);
                xmlTemp.put("ModuleID", getModuleID());                
                 op.unAudited(xmlTemp);
            }
            refreshDb();
        } 
        catch (Exception err) 
        {
            System.out.println("2:" + err.toString());
        }
    }

    /**
     * Sends each checked row to the return operation after confirmation. The loop stops on the
     * first exception, with no reload.
     */
    public void Back() 
    {
        if (lTable.getSelectedDataByCheckBox().size() <= 0) 
        {
            new MessageBox("请选择一条记录进行退回操作！", 2, 1).show();
            return;
        }
        MessageBox msg = new MessageBox("确定退回？", 2, 3);
        msg.setVisible(true);
        if (msg.result != 1)
        {
            return;
        }
        List selectedData = lTable.getSelectedDataByCheckBox();
        try 
        {
            for(int i=0;i<selectedData.size();i++){
                XMLData xmlTemp = (XMLData)selectedData.get(i);                
                xmlTemp.put("ModuleID", getModuleID());
                op.Back(xmlTemp);
            }
            refreshDb();
        } 
        catch (Exception err) 
        {
            System.out.println("2:" + err.toString());
        }
    }
    /**
     * Reloads with the current page index and status. The conditions sent are only those that
     * refreshDb builds.
     */
    public void Qry() 
    {
        refreshDb();
    }
}
