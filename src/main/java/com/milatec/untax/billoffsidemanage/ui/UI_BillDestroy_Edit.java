/*
 * Runs a dialog for entering or editing a bill destruction request. The request has a header card
 * and a detail table of bill-number ranges, where each row holds a bill style id, a start number,
 * an end number, a padded length and a count. The constructor builds the controls from an XML
 * layout, registers a RefAdapter on each button and hooks cell editors so that editing a style or
 * number cell calls billTypeEditingEvent or numEditingEvent. In mod mode updateData loads the
 * record checked in the main window's list; otherwise one default row is added. Saving runs run on
 * a thread named save, which checks every row, calls the service and refreshes the main window.
 */
package com.milatec.untax.billoffsidemanage.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillDestroy;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so that saving runs off the event thread; run does nothing unless the
 * current thread is named save, as started by click.
 */
public class UI_BillDestroy_Edit extends InputFrame implements Runnable {

	private static final long serialVersionUID = 1L;

	private FPanel panel;
    
    /**
     * Static, so it is shared by every instance and overwritten from the billdestroy/detail_table
     * config entry each time a dialog is constructed.
     */
    static private String DEPART_BUDGET_TABLE_ID; 
    private FListPanel fTable;
    private FPanel panelOutTable;

    private DefaultValue defaultValue;

    /**
     * Service taken from the Spring config; used to look up bill lengths, check ranges against
     * stored data, load detail rows and save.
     */
    public IBS_BillDestroy BillDestroyBean;
    /**
     * Main window: supplies the style filter SQL, the checked list row, the module id and paging
     * state, and is reloaded after a successful save.
     */
    private UI_BillDestroy_Main bgMain;
    /**
     * Either "add" or "mod"; it decides how the header labels are filled, whether updateData runs,
     * which tables are refreshed and which success message is shown.
     */
    private String method;
    /**
     * The chr_id of the edited record, set only by updateData; in add mode it stays null, is saved
     * as null and is passed as null to verdictAreaIsUsed.
     */
    private String guid;
    
    /**
     * Set by updateData to the main list's current row index, with a negative index raised to 0.
     */
    int row = 0;

    private FTextField billserial_no;
    private FLabel create_user;
    private FLabel create_date;
    private FTreeAssistInput en_id;
    private FLabel order_num;
    private FTextArea remark;
        
    private FTextField consign_ename;
    private FTextField consign_elead;
    private FTextField consign_ecall;
    private FTextField monitorman;
    
    public FListPanel  parentTable;
    /**
     * Rows removed by del_row, collected across deletes and handed to saveorUpdateKindData
     * together with the rows still in the table.
     */
    private List ListDelRow;

    /**
     * All setup sits in one try, so a failure at any step is only printed and leaves the dialog
     * partly built. The sub-control lookups need panel, and the cell listeners need fTable, so
     * their order matters. setVisible comes last, after the data is loaded.
     */
    public UI_BillDestroy_Edit(UI_BillDestroy_Main bgMain, String Method){
        super(Global.mainFrame, "", true);
        try{
        	UIControlFactory factory = new UIControlFactory("com/milatec/untax/billoffsidemanage/xml/BillDestroy_Edit.xml");
        	panel = (FPanel) factory.createControlById("panel_main");
        	BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillDestroy_Conf.xml");
            BillDestroyBean = (IBS_BillDestroy)factoryBean.getBean("UnTax.BillDestroy_Service");
            DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billdestroy", "detail_table");
            getContentPane().add(panel);
            defaultValue = new DefaultValue(this);
            method = Method;
            this.bgMain = bgMain;
            ListDelRow = new ArrayList();
            
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                FButton control = (FButton) list.get(i);
                control.addActionListener(new RefAdapter(this));                
            }
            
            billserial_no = (FTextField)panel.getSubControl("billserial_no");
            // A new bill number is requested on every open, including mod mode, before updateData
            // fills the card.
            billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401211",null));
            create_user = (FLabel)panel.getSubControl("create_username");
            create_date = (FLabel)panel.getSubControl("create_date");
            order_num = (FLabel)panel.getSubControl("order_num");
            en_id = (FTreeAssistInput)panel.getSubControl("en_id");
            en_id.setIsSetValueByExistingData(false);
            remark = (FTextArea)panel.getSubControl("remark");
            consign_ename = (FTextField)panel.getSubControl("consign_ename");
            consign_elead = (FTextField)panel.getSubControl("consign_elead");
            consign_ecall = (FTextField)panel.getSubControl("consign_ecall");
            monitorman = (FTextField)panel.getSubControl("monitorman");
            
            // In add mode the creator and date labels show the current user and time; in mod mode
            // updateData fills them from the stored record instead.
            if(Method.equals("add"))
            {
            	create_user.setTitle("制单人：" + Global.user_code + " " + Global.getUserName());
                create_date.setTitle("制单日期：" + DateTimeUtils.getNowStrTime());
            }

            //关联信息
            try {
                // If this lookup throws, panelOutTable is null, and the add below raises a
                // NullPointerException that its own catch prints.
                panelOutTable = (FPanel) panel.getSubControl("panel_02");
            } catch (RuntimeException e) {
            	panelOutTable = null;
                e.printStackTrace();
            }

            //创建明细表
            try {
                fTable = new FListPanel();
                fTable.create(DEPART_BUDGET_TABLE_ID);
            } catch (RuntimeException e) {
                fTable = null;
                e.printStackTrace();
            }
            try {
                panelOutTable.add(fTable);
            } catch (RuntimeException e) {
            	e.printStackTrace();
            }
            
            // When editing of a style cell stops, the row's bill_length is looked up for the
            // chosen style, so the number cells can be padded to that length.
            fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e) {
				}
				
				public void editingStopped(ChangeEvent e) {
					billTypeEditingEvent();
				}
            });
            
            // Both the start and end cells call numEditingEvent, so the padding and count are
            // recomputed whichever end of the range changes.
            fTable.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e) {
				}
				
				public void editingStopped(ChangeEvent e) {
					numEditingEvent();
				}
            });
            
            fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e) {
				}
				
				public void editingStopped(ChangeEvent e) {
					numEditingEvent();
				}
            });
                        
            FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id"); 
            // The style column edits through a tree input over UNTAX_BILLTYPE, limited by the main
            // window's selecttreesql.
            FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
            treeAssisModlID.setSource("UNTAX_BILLTYPE");
            treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
            treeAssisModlID.setIsSetValueByExistingData(false);    
            myColumn1.addControl(treeAssisModlID);
            
            if(Method.equals("mod"))
    		{
            	updateData();
    		}
            else
            {
            	// Cloning keeps the defaults template itself out of the table, so each added row
            	// can be edited on its own.
            	fTable.addRow((XMLData)defaultValue.row_data.clone());
            }
            
                        
            Dimension d = new Dimension(850, 550);
            this.setSize(d);
            // Centres the window; on a 1920x1080 screen this gives x=(1920-850)/2=535 and
            // y=(1080-550)/2=265.
            setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            setVisible(true);
            

        }catch (Exception err)
        {
            err.printStackTrace();
        }
    }
    
    
    /*
     * 功能：通用（响应按钮触发的事件）
     */

    public void click(ActionEvent e)
    {
        String id = "";

        try
        {
            // The button id is read by calling getId reflectively on the event source, so any
            // control with that method works. If the call fails, the error is logged and nothing
            // else happens.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception e1)
        {
            LogClient.error(e1.getMessage());
            return;
        }

        // Ids are compared ignoring case, and each id has its own if, so exactly one branch
        // matches a known id.
        if (id.equalsIgnoreCase("btn_cancel"))
        {
            try
            {
                this.dispose();
            } catch (Exception err)
            {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }

        if (id.equalsIgnoreCase("add_row"))
        {
            try
            {
                   fTable.addRow((XMLData)defaultValue.row_data.clone());
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
        }

        if (id.equalsIgnoreCase("del_row"))
        {
            // Deleting works only on rows ticked by check box, not on the highlighted row.
            if(fTable.getSelectedDataByCheckBox()==null || fTable.getSelectedDataByCheckBox().size()<=0)
            {
                    new MessageBox("请选择要删除的记录！",2,1).show();
            }
            else
            {
                for(int i=0;i<fTable.getSelectedDataByCheckBox().size();i++)
                {
                    // Inserting at index i puts newly deleted rows ahead of earlier ones: deleting
                    // a and b, then c, leaves [c, a, b].
                    ListDelRow.add(i,fTable.getSelectedDataByCheckBox().get(i));
                }    
                fTable.deleteSelectedRows();                
            }
        }
       
        
        if (id.equalsIgnoreCase("btn_save"))
        {
            try
            {
            	if(method.equals("add")){}
                
                // The thread name is what makes run do the save. Disabling the dialog first blocks
                // further clicks; run re-enables it only on failure and disposes it on success.
                Thread save = new Thread(this, "save");
                setEnabled(false);
                save.start();
            }
            catch(Exception err)
            {
            	err.printStackTrace();
            	new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    
    /**
     * Each row is checked in turn: style, start, end, bill length, numeric format, length, overlap
     * within the table, count, overlap with stored ranges, and whether it may be destroyed. The
     * first failing check throws an Exception whose message the catch shows in a box.
     */
    public void run() {
        ProgressFrame pf = null;
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {          
            try {               	
                XMLData xmlData = new XMLData();
                FCard card = (FCard) panel.getSubControl("billCard");
                xmlData = card.getData();       
                // Drops the five-character label prefix that updateData writes before the number,
                // so a title of "单据编号：D0012" saves "D0012".
                xmlData.put("order_num", order_num.getTitle().substring(5,order_num.getTitle().length()));
                xmlData.put("guid", guid);
                xmlData.put("ModuleID", bgMain.getModuleID());
                //判断
                 if (billserial_no.getValue() == null || billserial_no.getValue().toString().equals(""))
                {
                	throw new Exception("申请单号输入不正确！");
                }
                
                if (fTable.getData() == null || fTable.getData().size() <= 0)
                {
                	throw new Exception("明细数据不能为空! ");
                }

                for (int i = 0; i < fTable.getData().size(); i++) {
                    Map data = (Map)fTable.getDataByIndex(i);
                    
                    if(data.get("untax_billname_id") == null || data.get("untax_billname_id").toString().trim().equals(""))
                    {
                    	throw new Exception("票据样式不能为空！");
                    }
                    
                    if(data.get("bgn_bill_no") == null || data.get("bgn_bill_no").equals("")){
                        throw new Exception("第" + (i+1) + "行起始号码不能为空！");
                    }
                    if(data.get("end_bill_no") == null || data.get("end_bill_no").equals("")){
                        throw new Exception("第" + (i+1) + "行终止号码不能为空！");
                    }
                    
                    int bill_length = 0;

                    // The bill length is cached in the row as a string. When it is missing, it is
                    // fetched from the service for the row's style and stored for later reads.
                    if(data.get("bill_length") == null)
                    {
                    	bill_length =  Integer.parseInt(BillDestroyBean.findDataListByBillLength(data.get("untax_billname_id").toString()).get("bill_length").toString());
                        data.put("bill_length", String.valueOf(bill_length));
                    }
                    else
                    {
                    	bill_length = Integer.parseInt(data.get("bill_length").toString());
                    }

                    String bgn = data.get("bgn_bill_no") == null?"0":data.get("bgn_bill_no").toString();
                    String end = data.get("end_bill_no") == null?"0":data.get("end_bill_no").toString();

                    try
                    {
                    	// The parsed value is discarded; the parse only rejects text such as
                    	// "12a", which is reported as a bad start number.
                    	new java.math.BigInteger(bgn);
                    } catch (Exception err)
                    {
                    	throw new Exception("第" + (i+1) + "行起始号码格式不正确！");
                    }

                    try
                    {
                    	new java.math.BigInteger(end);
                    } catch (Exception err)
                    {
                    	throw new Exception("第" + (i+1) + "行终止号码格式不正确！");
                    }

                    // Only numbers longer than the style's length are rejected. With a length of
                    // 8, "123" passes because numEditingEvent pads it, while "123456789" fails.
                    if(bgn.length()>bill_length){
                        throw new Exception("第" + (i+1) + "行起始号码长度不正确！正确号码长度为" + bill_length + "位");
                    }
                    if(end.length()>bill_length){
                        throw new Exception("第" + (i+1) + "行终止号码长度不正确！正确号码长度为" + bill_length + "位");
                    }

                    //判断明细数据是否存在重复区间,票据样式相同且起止号码区间重叠
                    if (checkArea() != -1)
                    {
                    	// checkArea scans the whole table, not just row i. The row reported is the
                    	// index it returns plus one, so it is called a second time to build the
                    	// message.
                    	throw new Exception("当前明细数据区间重复！"
                                + "详细：" + "第" + (checkArea() + 1) + "行" + "票据样式区间重复! ");
                    }
                    
                    //判断数量是否为空
                    if(data.get("store_num") == null ||data.get("store_num").toString().trim().equals(""))
                    {
                    	throw new Exception("第" + (i+1) + "行数量不能为空！");
                    }
                    
                    //判断区间数量是否为正数
                    if (data.get("store_num") == null || data.get("store_num").equals(""))
                    {
                        throw new Exception("第" + (i+1) + "行数量不能空！");
                    } 
                    else if (new java.math.BigInteger(data.get("store_num").toString()).compareTo(new java.math.BigInteger("0")) == -1
                    		|| (new java.math.BigInteger(data.get("store_num").toString())).compareTo(new java.math.BigInteger("0"))==0)
                    {
                        // The count must be above zero, so "0" and "-3" are both rejected.
                        throw new Exception("第" + (i+1) + "行数量不能为零和负数！");
                    }
                    
                    
                    // Asks the service whether this range is already recorded for the style,
                    // passing the record's guid, which is null in add mode.
                    if(BillDestroyBean.verdictAreaIsUsed(bgn, end, xmlData.get("guid")==null? null:xmlData.get("guid").toString(), data.get("untax_billname_id").toString())){
                    	throw new Exception(" 数据库已经存在相应的区间: 第" + (i+1) + "行区间数据数据重复！");
                    }
                    
                    // The service is given the style, the raw start and end, and the selected
                    // unit; a false result stops the save for that row.
                    boolean bol = BillDestroyBean.getBillTypeNumIsUsed(
                    		data.get("untax_billname_id").toString(), data.get("bgn_bill_no").toString(), 
                    		data.get("end_bill_no").toString(), en_id.getValue().toString());
                    
                    if(!bol){
                    	throw new Exception("第" + (i+1) + "行票据样式数量区间不能销毁！");
                    }

                }

                // The dialog, disabled by click, stays so, and the wait cursor is shown only once
                // every row has passed. The catch block undoes both if the save throws.
                setEnabled(false);                
                pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
                setCursor(new Cursor(Cursor.WAIT_CURSOR));                
                // The header data, the mode, all current detail rows and the collected deleted
                // rows go to the service in one call.
                BillDestroyBean.saveorUpdateKindData(xmlData, method, fTable.getData(), ListDelRow);

                if (method.equals("mod"))
                {
                	// After a save the main list reloads at its current page and page size; in mod
                	// mode its mxTable detail is also cleared.
                	bgMain.setTableData(bgMain.pageIndex,bgMain.pageRows);
                	bgMain.mxTable.removeData();
                }
                else if(method.equals("add"))
                {
                	bgMain.setTableData(bgMain.pageIndex,bgMain.pageRows);
                }
                // The progress frame and this dialog are closed before the success message is
                // shown.
                pf.dispose();
                dispose();
                if (method.equals("mod")) {
                    new MessageBox("数据更新成功 ！", 2, 1).show();
                } else {
                    new MessageBox("数据添加成功 ！", 2, 1).show();
                }
            } catch (Exception err) {
            	err.printStackTrace();
                setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                if (pf != null) pf.dispose();
                // An exception whose message is exactly "new" restores the dialog without showing
                // a box.
                if (!"new".equals(err.getMessage())) {
                    new MessageBox(err.getMessage(), 1, 1).show();
                }
            }            
        }        
    }

   

    //修改数据
    public void updateData()
    {
        try
        {
            FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
            mainTitle.setText("票据销毁申请单修改");
            // The record comes from the first row ticked in the main list, not from the current
            // row index kept in row.
            parentTable = bgMain.lTable;
            row = parentTable.getCurrentRowIndex();

            if (row < 0) row = 0;

            List billData = parentTable.getSelectedDataByCheckBox();
            XMLData retData = null;

            if (billData != null && billData.size() > 0) {
                retData = (XMLData) billData.get(0);
            }
            
            // chr_id becomes guid, which is then used both to load this record's detail rows and,
            // on save, to identify the record.
            guid = retData.get("chr_id").toString();
            FCard card = (FCard) panel.getSubControl("billCard");
            card.setData(retData);
            create_user.setTitle("制单人：" + retData.get("create_username"));
            create_date.setTitle("制单日期：" + retData.get("create_date"));
            order_num.setTitle("单据编号：" + retData.get("order_num"));
            
            fTable.setData(BillDestroyBean.findDataListByName(guid));                        
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
    
    /*
     * 刷新合计
     */
    public void refreshSum(){
        // Computes count = end + 1 - start in int, so start "100" and end "149" give 50. Missing
        // numbers count as 0, and values outside int range throw NumberFormatException to the
        // caller. The row is deleted and re-added at the same index so the table shows the new
        // value.
        int thisrow = fTable.getCurrentRowIndex();
        XMLData retData = fTable.getCurrentRow();
        String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get("bgn_bill_no").toString();
        String end = retData.get("end_bill_no") == null ? "0" : retData.get("end_bill_no").toString();
        String count = Integer.parseInt(end)  + 1 - Integer.parseInt(bgn)+ "";
        retData.put("store_num",count);
        fTable.deleteRow(thisrow);
        fTable.addRow(retData,thisrow);
    }
    
	public boolean checknum() throws Exception{
		for(int k=0;k<fTable.getData().size(); k++) {
			XMLData lData = (XMLData)fTable.getData().get(k)	;
			String bgn = lData.get("bgn_bill_no").toString();
			String end = lData.get("end_bill_no").toString();
			String billname = lData.get("untax_billname_id").toString();
			// For each row, the received ranges of the same style are fetched. Element 0 of the
			// result is a status and element 3 is the list of matching received ranges.
			List fList = BillDestroyBean.getAllAreaInfo("",billname,"untax_billreceive_area",bgn,end);
            String status = fList.get(0).toString();
			String mes = "该票据样式区间号有："; 
			List qList = (List)fList.get(3);
			// An empty range list means the style has not been received; the method shows a
			// message and returns false at the first such row.
			if(qList.size()<=0){
				new MessageBox("对不起,该票据样式尚未领用！",1).show();
				return false;
			}
	        // Builds the message text as "{start - end},  " for each received range, for example
	        // "{00000001 - 00000100},  ".
	        for(int i = 0; i<qList.size(); i++){
	            XMLData xdata = (XMLData)qList.get(i);
	            mes += "{";
	            mes += xdata.get("bgn_bill_no").toString();
	            mes += " - ";
	            mes += xdata.get("end_bill_no").toString();
	            mes += "},  ";
	        }
			// A status of "0" rejects the row and shows the received ranges. true is returned only
			// after every row passes both checks.
			if(status.equals("0")){
				new MessageBox("对不起,该票据样式号码段有误！" + mes,1,1).show();
				return false;
			}
		}
		return true;
	}
    
	//下面添加当用户选择票据样式时发生的事件
    public void billTypeEditingEvent() {
    	
    	try 
        {
    		XMLData retData = fTable.getCurrentRow();
    		XMLData finData = null;
    		try
    		{
    			// If the lookup throws, finData stays null. The put below then fails inside its
    			// own catch, so the row's bill_length is left unchanged.
    			finData = BillDestroyBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
    		}
    		catch(RuntimeException e)
    		{
    			e.printStackTrace();
    		}
    		
    		try
    		{
    			fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
    		}
    		catch(RuntimeException e)
    		{
    			e.printStackTrace();
    		}

        }  catch (Exception err) {
            err.printStackTrace();
        }
    }
    
    /*
     * 下面是计算数量额事件
     */
    
    public void numEditingEvent() {
        try{
            XMLData retData = fTable.getCurrentRow();

            // Rows without a chosen style are left untouched, because the padding length depends
            // on the style.
            if(retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
            {
            	return;
            }
            
            String bgn = retData.get("bgn_bill_no") == null?"0":retData.get("bgn_bill_no").toString();
            String end = retData.get("end_bill_no") == null?"0":retData.get("end_bill_no").toString();

            java.math.BigInteger big_bgn = new java.math.BigInteger(bgn);
            java.math.BigInteger big_end = new java.math.BigInteger(end);
            // The count is end - start + 1, computed in BigInteger from the unpadded text; padding
            // does not change the value.
            java.math.BigInteger count = big_end.subtract(big_bgn).add(new java.math.BigInteger("1"));
            int bill_length = 0;
            
            // Same lazy bill_length lookup as in run, storing the fetched length in the row.
            if(retData.get("bill_length") == null)
            {
            	bill_length =  Integer.parseInt(BillDestroyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
            	fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
            }
            else
            {
            	bill_length = Integer.parseInt(retData.get("bill_length").toString());
            }
            
            if(!bgn.equals("0"))
            {
	            String x_bgn = bgn;
	            
	            // Left-pads with zeros to bill_length; with a length of 8, "123" becomes
	            // "00000123", and a value already at or over the length is unchanged.
	            for(int i = 0;i <  bill_length - bgn.length();i++)
	            {
	            	x_bgn = "0" + x_bgn;
	            }
	            
	            fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
            }
            
            if(!end.equals("0"))
            {
	            String x_end = end;
	            
	            for(int i = 0;i <  bill_length - end.length();i++)
	            {
	            	x_end = "0" + x_end;
	            }
	            
	            fTable.getCurrentRow().put("end_bill_no", x_end);
            }
            
            // A missing end counts as "0", which skips padding that end and sets the count to "0".
            // A reversed range gets "0" too: start 200 and end 100 give -99. Any exception, such
            // as non-numeric text, is swallowed and the row keeps whatever was already written.
            if(!bgn.equals("0") && !end.equals("0") && count.longValue() >= 0){
            	fTable.getCurrentRow().put("store_num", count.toString());
            }
            else{
            	fTable.getCurrentRow().put("store_num", "0");
        	}
            
        }  catch (Exception err){  }
    }
    
    /**
     * Compares every ordered pair of distinct rows with the same style, and returns j when row j's
     * start or end lies within row i's inclusive range. For example, rows 100-200 and 150-300
     * return 1. It returns -1 for an empty table, for no overlap, or after printing any exception,
     * such as a row with a missing number.
     */
    public int checkArea()
    {
    	try 
        {
    		List list = fTable.getData();
    		
    		if(list != null && list.size()>0)
    		{
    			for(int i = 0 ;i < list.size();i++)
    			{
    				XMLData datai = (XMLData)list.get(i);
    				
    				for(int j = 0;j < list.size();j++)
    				{
    					if(i!=j)
    					{
    						XMLData dataj = (XMLData)list.get(j);
    						
    						String untax_billtype_id_i =  datai.get("untax_billname_id").toString();
    						String untax_billtype_id_j =  dataj.get("untax_billname_id").toString();
    						
    						java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(datai.get("bgn_bill_no").toString());
    						java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(dataj.get("bgn_bill_no").toString());
    						
    						java.math.BigInteger end_bill_no_i = new java.math.BigInteger(datai.get("end_bill_no").toString());
    						java.math.BigInteger end_bill_no_j = new java.math.BigInteger(dataj.get("end_bill_no").toString());
    						
    						if(untax_billtype_id_i.equals(untax_billtype_id_j))
    						{
    							if(((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1) || (bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0))
    		                    		&& ((bgn_bill_no_j.compareTo(end_bill_no_i) == -1) || (bgn_bill_no_j.compareTo(end_bill_no_i) == 0)))
    		                    {
    								return j;
    		                    }
    		                    else if(((end_bill_no_j.compareTo(bgn_bill_no_i) == 1) || (end_bill_no_j.compareTo(bgn_bill_no_i) == 0))
    		                    		&& ((end_bill_no_j.compareTo(end_bill_no_i) == -1) || (end_bill_no_j.compareTo(end_bill_no_i) == 0)))
    		                    {
    		                    	return j;
    		                    }
    						}
    					}
    				}
    			}
    		}
    		return -1;
        }
    	catch (Exception err) 
        {
    		err.printStackTrace();
    	}
    	return -1;
    }
    
    /**
     * 查找列表中起止号码与给定区间相交的第一条记录
     * 
     * @param bgn
     * @param end
     * @param list
     * @return 相交记录的下标，无交集返回-1
     */
    public int checkCongFu(String bgn, String end, java.util.List list) {
    	// Returns the first index whose inclusive range contains the given start or end; given
    	// 150-250, a row 100-200 matches because 150 falls inside it. The given numbers are parsed
    	// on each pass, and non-numeric input throws NumberFormatException to the caller.
    	for(int i = 0;i < list.size();i++) {
    		XMLData dataj = (XMLData)list.get(i);
    		java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(bgn);
    		java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(dataj.get("bgn_bill_no").toString());
    		java.math.BigInteger end_bill_no_j = new java.math.BigInteger(end);
    		java.math.BigInteger end_bill_no_i = new java.math.BigInteger(dataj.get("end_bill_no").toString());
    		if(((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1) || (bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0))
                    && ((bgn_bill_no_j.compareTo(end_bill_no_i) == -1) || (bgn_bill_no_j.compareTo(end_bill_no_i) == 0))) {
				return i;
			} else if(((end_bill_no_j.compareTo(bgn_bill_no_i) == 1) || (end_bill_no_j.compareTo(bgn_bill_no_i) == 0))
                    && ((end_bill_no_j.compareTo(end_bill_no_i) == -1) || (end_bill_no_j.compareTo(end_bill_no_i) == 0))) {
            	return i;
            }
    	}
		return -1;
    }
    
}
