/*
 * A modal dialog for adding or changing one bill print plan: a header card (serial number,
 * enterprise, remark, maker and date labels) above a detail table whose rows hold twelve monthly
 * quantities. The constructor builds the controls from a UI definition for the given bill type and
 * wires the buttons. It then either adds one default row (for "Add") or loads the parent's
 * selected record and detail rows through InitData. Finishing an edit in any month cell reruns
 * refreshSum for the current row. OK runs saveDb, which checks the rows, packs the header into an
 * XMLData, hands it with the detail list to the service's Add or Mod, refreshes the parent and
 * closes.
 */
package com.milatec.untax.billprintmanage.ui;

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
import com.milatec.untax.billprintmanage.ibs.IBS_BillPrintPlan;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillPrintPlanApply_Edit extends InputFrame
{
    private FPanel panel;
    /**
     * "Add" means a new plan; the constructor calls InitData for any other value, and saveDb then
     * calls the service's Mod.
     */
    private String DoMethod;
    
    private String ModuleID;
    private String chr_id;
    
   private FTextField ftxt_BILLSERIAL_NO;
   private FTextField ftxt_chr_id;
   private FTreeAssistInput ftree_EN_ID ;
   private FTextArea ftxtarea_remark;
   
   private FLabel ftxt_ORDER_NUM;
   private FLabel ftxt_CREATE_USER;
   private FLabel ftxt_CREATE_DATE;
   
   /**
    * Static, so it is shared by all instances; each constructor overwrites it with the detail view
    * configuration before building the table.
    */
   private static String VI_BILLPRINTPLAN;
    private FListPanel lsttbl_Detail;    
    private FPanel panelOutTable;

    
    /**
     * Its row_data is the template for new detail rows; it is cloned for each row, never added
     * itself.
     */
    private DefaultValue  defaultValue;
    
    /**
     * Supplies the module id, the "all" permission flag, the bill type filter, the selected header
     * (lTable) and detail rows (mxTable), and refreshDb after a save.
     */
    private UI_BillPrintPlanApply_Main parentMain=null;
    
    /**
     * Maps a bill type id to its bill length as a String; it lives only as long as this dialog.
     */
    private java.util.Map billLengthCache = new java.util.HashMap();
    
    private FTreeAssistInput treeAssisModlID;    
    
    public UI_BillPrintPlanApply_Edit(UI_BillPrintPlanApply_Main bMain,String billType,String sDoMethod)
    {
       super(Global.mainFrame,"票据印制计划维护",true);
       
        this.parentMain = bMain;
        DoMethod = sDoMethod;
        // bMain is used before the try block, so a null parent throws out of the constructor
        // instead of showing a message box.
        this.ModuleID = bMain.getModuleID();        
        try
        {            
        		UIControlFactory factory = new UIControlFactory(billType);   		
				panel = (FPanel) factory.createControlById("panel_main");
				this.getContentPane().add(panel);	
				
				//注册按扭监听
                java.util.List list = UITools.getControlByType(this,"button");
                for(int i=0;list!=null && i<list.size();i++)
                    ((FButton)list.get(i)).addActionListener(new RefAdapter(this));
                
                //1.表格对象
                try{
    	        	panelOutTable = (FPanel)panel.getSubControl("panel_detail");
    	         }catch (RuntimeException e){panelOutTable=null;}
    	        
    	        try{
    	        	UI_BillPrintPlanApply_Edit.VI_BILLPRINTPLAN = ConfigUtil.getStrViewObject("BillPrintPlan","edit_detail");        	
    	        	lsttbl_Detail = new FListPanel();
                    lsttbl_Detail.create(UI_BillPrintPlanApply_Edit.VI_BILLPRINTPLAN);            
    	         }catch (RuntimeException e){lsttbl_Detail=null;}
    	        
    	        try{
    	        	panelOutTable.add(lsttbl_Detail);
    	         }catch (RuntimeException e){}
               
                //2.页面对象                                             
                  
                   ftxt_chr_id = (FTextField)panel.getSubControl("chr_id");
                   // Hidden; saveDb sends its value as chr_id, emptied to "" when blank.
                   ftxt_chr_id.setVisible(false);                  
                 
                ftxt_BILLSERIAL_NO = (FTextField)panel.getSubControl("billserial_no");
                // The serial number is fetched with a fixed code and set before InitData runs, in
                // both modes.
                ftxt_BILLSERIAL_NO.setValue(ServiceFactory.getBillTypeServices().getBillNo("401212", null));
                
                ftree_EN_ID = (FTreeAssistInput)panel.getSubControl("en_id");
                ftree_EN_ID.setIsSetValueByExistingData(false);           
                BeanFactory factory1 = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");
               	IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan)factory1.getBean("UnTax.BillPrintPlan_Service");
                //增加过滤条件，权限控制
                if(parentMain.all ==null || !parentMain.all.equals("all")){
                	ftree_EN_ID.setSearchCondition(" and chr_id in (select ien_id from untax_ienusermanage where user_id='"+beanBillPrintPlan.getUserID()+"' )");
                }
                   
                
                ftxtarea_remark = (FTextArea)panel.getSubControl("remark");
         
                ftxt_ORDER_NUM = (FLabel)panel.getSubControl("order_num");
                ftxt_ORDER_NUM.setVisible(false);
                ftxt_CREATE_USER = (FLabel)panel.getSubControl("maker_name");
                ftxt_CREATE_USER.setTitle("制单人:"+Global.user_code+" "+Global.getUserName());                
                ftxt_CREATE_USER.setForeground(Color.blue);
                
                ftxt_CREATE_DATE =(FLabel)panel.getSubControl("latest_op_date");               
                ftxt_CREATE_DATE.setTitle("制单日期:" + DateTimeUtils.getNowStrTime());
                ftxt_CREATE_DATE.setForeground(Color.blue);              
                
                //3赋缺省值   
                defaultValue = new DefaultValue(this);
                
                // This test is case-sensitive, while saveDb compares DoMethod ignoring case.
                if(DoMethod.equals("Add"))
                {                    
                    //从表              
                  
                    XMLData defxmlData = (XMLData)defaultValue.row_data.clone();                    
                    lsttbl_Detail.addRow(defxmlData);                   
                    
                }
                else
                {
                	// InitData throws a RuntimeException on failure, which lands in the catch
                	// below.
                	InitData();
                }     
                
                //票据类型放大镜
                FBaseTableColumn myColumn11 = lsttbl_Detail.getColumnById("billtype_id");
                this.treeAssisModlID = new FTreeAssistInput();  
                this.treeAssisModlID.setSource("UNTAX_BILLTYPE");  
                this.treeAssisModlID.setSearchCondition(parentMain.selecttreesql);  
                this.treeAssisModlID.setIsSetValueByExistingData(false);             
                myColumn11.addControl(this.treeAssisModlID); 
                
                //计算明细金额事件 监听 表格事件监听
                String sMonth = null;
                // Builds the column ids month1 to month12. A finished edit recomputes the row
                // total; a cancelled edit leaves the total unchanged.
                for(int i=1;i<=12;i++)
                {
                	 sMonth = "month"+String.valueOf(i);
                     lsttbl_Detail.getColumnById(sMonth).getCellEditor().addCellEditorListener(new CellEditorListener(){
   						public void editingCanceled(ChangeEvent e) {}
   						public void editingStopped(ChangeEvent e) {refreshSum();}
   						});
                	 
                }
           
                // Centres the 800x500 dialog: on a 1920x1080 screen it is placed at (560, 290).
                Dimension d = new Dimension(800,500);
                this.setSize(d);
                this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2, (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);            
                this.setVisible(true); 
        }
        catch(Exception err)
        {
            // Any setup failure is printed and shown; if it happens before this point, setVisible
            // is never reached.
            System.out.println("票据印制计划申请:"+err.toString());
            new MessageBox(err.getMessage(),1,1).show();
           
        }        

     }
    
    /**
     * Adds month1 to month12 of the current row as ints, passing "0" as the default to
     * UIValueToDBValue for each cell, and stores the total as a String in monthsum. For example,
     * month1=100 and month3=50 with the rest blank gives "150". A non-numeric cell throws
     * NumberFormatException, which is not caught here.
     */
    public void refreshSum() 
	{
		XMLData xmlRow = lsttbl_Detail.getCurrentRow();
		
		//重新计算 		
		int iCurMonValue = new Integer(Util.UIValueToDBValue(xmlRow.get("month1"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month2"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month3"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month4"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month5"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month6"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month7"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month8"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month9"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month10"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month11"), "0")).intValue();
		iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month12"), "0")).intValue();
		lsttbl_Detail.getCurrentRow().put("monthsum", String.valueOf(iCurMonValue));
	}
    
    
    /**
     * Only the first checked header row of the parent is used; with none checked, the card is
     * given null. Detail rows are taken from the parent's mxTable as they are.
     */
    public void InitData()
    {
        try
        {        	
        	FLabel mainTitle = (FLabel)panel.getSubControl("billtitle");
        	mainTitle.setText("票据印制计划修改");
        	
            java.util.List BillPrintMainData = parentMain.lTable.getSelectedDataByCheckBox();            
            XMLData retData = null;
            
            if(BillPrintMainData!=null && BillPrintMainData.size()>0)
            {
                //主表记录信息                
            	retData = (XMLData) BillPrintMainData.get(0);
            }
           
            FCard card = (FCard)panel.getSubControl("billCard");            
            card.setData(retData);

            lsttbl_Detail.setData(parentMain.mxTable.getData());
           
        }
        catch(Exception err)
        {
            System.out.println("updataData - err: "+err.toString());
            throw new RuntimeException(err.toString(), err);
        }
    }  
    
    public void click(ActionEvent e)
    {
        String id = "";
        try
        {
            // The id is read by reflection, so any event source with a public no-argument getId
            // works. If the call fails, the error is logged and the press is ignored.
            Method m = e.getSource().getClass().getMethod("getId",null);
            id = (String)m.invoke(e.getSource(),null);
        }
        catch (Exception e1)
        {
            LogClient.error(e1.getMessage());
            return;
        }
        // Ids are compared ignoring case; an id that matches none of the four does nothing.
        if(id.equalsIgnoreCase("btn_Ok"))
        {           
            saveDb();
        }
        else if(id.equalsIgnoreCase("btn_Cancel"))
        {
            try
            {
                dispose();
            }
            catch(Exception err)
            {
                new MessageBox(err.getMessage(),1,1).show();
            }            
        }
        else if(id.equalsIgnoreCase("btn_Add"))
        {
            try
            {
                // Same default-row step as the constructor's Add branch.
                XMLData defxmlData = (XMLData)defaultValue.row_data.clone();                    
                lsttbl_Detail.addRow(defxmlData);            
            }
            catch(Exception err)
            {
                System.out.println("btn_Add : "+err.toString());
            } 
            
        }
        else if(id.equalsIgnoreCase("btn_Del"))        	
        {
            // Deletion acts only on checkbox-selected rows; with none checked, the user gets a
            // warning and nothing changes.
            if(lsttbl_Detail.getSelectedDataByCheckBox()!=null && lsttbl_Detail.getSelectedDataByCheckBox().size()>0)
            {
            	lsttbl_Detail.deleteSelectedRows();            	
            }
            else
            {
            	new MessageBox("请选择要删除的记录！",2,1).show();
            }
        }
    }
    
    
    /**
     * Checks run in order and stop at the first failure, so nothing reaches the service. The table
     * must not be empty, and every row needs billtype_id and adjusted. On success, the parent is
     * refreshed, a message is shown and the dialog closes; any exception keeps the dialog open and
     * shows its message.
     */
    public void saveDb()
    {    	
     
         XMLData BillPrintMainData = new XMLData();
     	    	
         try
         {
         	if(lsttbl_Detail.getRowCount()==0)
        	{
         		new MessageBox("必须填写申报明细！",2,1).show();
                return; 
        	}	      		
         	
         	
         	  //必输项检查
             XMLData xmlTmp = null;
             
             // Row numbers in the messages are 1-based: a third row missing its bill type is
             // reported with 3.
             for(int i=0;i<lsttbl_Detail.getData().size();i++){
            	 xmlTmp = (XMLData)lsttbl_Detail.getData().get(i);
            	 if(xmlTmp.get("billtype_id")==null || xmlTmp.get("billtype_id").equals(""))
            	 {
            		 new MessageBox("第"+String.valueOf(i+1)+"行没有选择票据样式，必须选择票据样式！",2,1).show();
            		 return; 
            	 } 
            	 // adjusted counts as missing when UIValueToDBValue with the default "" gives "".
            	 if(Util.UIValueToDBValue(xmlTmp.get("adjusted"),"").equals(""))
            	 {
            		 new MessageBox("第"+String.valueOf(i+1)+"行没有选择申请类型，必须选择申请类型！",2,1).show();
            		 return; 
            		 
            	 }
             }
             
             
            //主表
            BillPrintMainData.put("DoMethod", DoMethod);
            BillPrintMainData.put("ModuleID", ModuleID);          
            
            BillPrintMainData.put("chr_id", Util.UIValueToDBValue(ftxt_chr_id.getValue(),""));
            BillPrintMainData.put("billserial_no", Util.UIValueToDBValue(ftxt_BILLSERIAL_NO.getValue(),""));
            // en_id is passed as the picker returns it, with no conversion to "".
            BillPrintMainData.put("en_id", this.ftree_EN_ID.getValue());
            BillPrintMainData.put("is_deleted", "0");
            BillPrintMainData.put("remark", Util.UIValueToDBValue(ftxtarea_remark.getValue(),""));
            
    
    		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");
			IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan)factory.getBean("UnTax.BillPrintPlan_Service");
			
	        // Case-insensitive here, unlike the constructor's check.
	        if(DoMethod.equalsIgnoreCase("Add"))
	        	beanBillPrintPlan.Add(BillPrintMainData, lsttbl_Detail.getData());	                
	        else      
	    		beanBillPrintPlan.Mod(BillPrintMainData, lsttbl_Detail.getData());          
	        // Runs only after Add or Mod returns without an exception; the success message and
	        // dispose follow.
	        parentMain.refreshDb();
	        
	        if(DoMethod.equalsIgnoreCase("Add"))
	        	new MessageBox("本次票据印制计划增加成功！",2,1).show();
	        else      
	        	new MessageBox("本次票据印制计划修改成功！",2,1).show();
	        
            dispose();
            return;	  
	        
	        	           
         }
         catch(Exception err)
         {
             new MessageBox(err.getMessage(),1,1).show();
         }
    }

    
    /**
     * Works on the current row keyed by untax_billtype_id and returns at once when that value is
     * empty. Blank start and end numbers default to "0". A non-numeric value throws while building
     * the BigInteger, before any cell is changed, and the message is shown.
     */
    public void numEditingEvent(){
    	try{
    		XMLData retData = lsttbl_Detail.getCurrentRow();
    		if(retData.get("untax_billtype_id")==null || retData.get("untax_billtype_id").toString().equals("")) return;
    		String bgn = Util.UIValueToDBValue(retData.get("bgn_bill_no"),"0");
    		String end = Util.UIValueToDBValue(retData.get("end_bill_no"),"0");
    		BigInteger big_bgn = new BigInteger(bgn);
    		BigInteger big_end = new BigInteger(end);
    		// count is end minus begin plus one: begin 123 and end 200 give 78.
    		BigInteger count = big_end.subtract(big_bgn).add(new BigInteger("1"));
    		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");
			IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan)factory.getBean("UnTax.BillPrintPlan_Service");
			// The length is fetched once per bill type from the service and kept, so later edits
			// skip the lookup. It is also written to the row.
			int bill_length = 0;
			String billTypeId = retData.get("untax_billtype_id").toString();
			if(billLengthCache.get(billTypeId)==null){
			      // On a cache miss, the service result's bill_length is parsed to an int and
			      // stored as a String, so the else branch parses it back.
			      bill_length = Integer.parseInt(beanBillPrintPlan.findDataListByBillLength(billTypeId).get("bill_length").toString());
				  billLengthCache.put(billTypeId, String.valueOf(bill_length));
			}else{
				bill_length = Integer.parseInt(billLengthCache.get(billTypeId).toString());
			}
			// bill_length is written to the row on every call, whether it came from the cache or
			// the service.
			lsttbl_Detail.getCurrentRow().put("bill_length", String.valueOf(bill_length));
			// Left-pads the raw number with zeros to bill_length. With length 8, "123" becomes
			// "00000123"; a number already that long or longer is left unchanged. The "0" test
			// uses the unpadded value.
			if(!bgn.equals("0")){
				String x_bgn=bgn;
				for(int i=0;i<(bill_length-bgn.length());i++){
					x_bgn="0"+x_bgn;
				}
				lsttbl_Detail.getCurrentRow().put("bgn_bill_no", x_bgn);
			}
			if(!end.equals("0")){
				String x_end=end;
				for(int i=0;i<(bill_length-end.length());i++){
					x_end="0"+x_end;
				}
				lsttbl_Detail.getCurrentRow().put("end_bill_no", x_end);
			}
			// store_num is "0" when either end is blank or the range is reversed (count below
			// zero); otherwise it is the count, for example "78".
			if(bgn.equals("0") || end.equals("0") || count.longValue()<0){
				lsttbl_Detail.getCurrentRow().put("store_num","0");
			}else{
				lsttbl_Detail.getCurrentRow().put("store_num",count.toString());
			}
    		
    	}catch(Exception err){
    		new MessageBox(err.getMessage(),1,1).show();
    		
    	}
    }
   
}
