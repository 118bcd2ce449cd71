/*
 * Modal dialog that lists bill number ranges of a bill type that are still free, adds price and
 * quantity data to each row, and copies the rows the user picks into the parent InputFrame's
 * fTable. The constructors store the table names, where fragments and target column names, then
 * call initize, which builds the controls and shows the dialog; because it is modal, the
 * constructor returns only after the dialog closes. btn_find and the page roller's jump both send
 * a filter to the search service's getBillAreaBalance and pass the rows through checkData before
 * showing them. btn_adjust copies the checked rows and a double click copies the current row; both
 * use the field_* names as the parent's keys and then dispose the dialog.
 */
package com.milatec.untax.billpubmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.billpubmanage.ibs.IBS_SearchCheckBill;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_SearchCheckBill_Edit extends JDialog implements Rollable 
{
    /**
     * Static, so every instance shares it; initize sets it before the list is created from it.
     */
    private static String UNTAX_BILLPLANL_TABLE_ID;
	
    public FListPanel lTable;  //创建FListPanel对象
    public FListPanel mxTable;
    private FPanel qTable ;
    public int pageIndex  = 1;
    public FPageRoller pageRoller;                    //页面控件
    public int pageRows = 10;                         //每页显示行数

    private FTreeAssistInput billType;				//票种名称
    private FTextField bgnBill;					//组织-卷子起始号码
    private FTextField endBill;					//组织-卷子结束号码

    public String status;
    public String moduleID;
    public InputFrame main;
    public String title;
    
    /**
     * Sent to the service unchanged under the key sqlwhere; only the last two constructors set it,
     * so it is otherwise null.
     */
    public String sqlWhere;  //只显示的区间信息
    /**
     * Sent to the service unchanged under the key currwhere; null unless one of the last two
     * constructors sets it.
     */
    public String currsqlWhere; //能够显示的
    private IBS_SearchCheckBill billSearch;
    /**
     * Sent as pre_table and currTable as curr_table; the first two constructors leave both null.
     */
    private String preTable;  //历史遗留
    private String currTable; //领入
    //字段名 
    private String field_BillType = "untax_billname_id";
    private String field_BgnNO	= "bgn_bill_no";
    private String field_EndNO	= "end_bill_no";
    private String field_BillNum = "store_num";
    private String field_BillLen = "bill_length";
    
    /**
     * The title field stays null here, so initize sets the billtitle label to null while the
     * window caption is fixed.
     */
    public UI_SearchCheckBill_Edit(InputFrame main)
    {
        super(Global.mainFrame, "票据装载维护界面", true);
        this.main = main;
        initize();

    }
    public UI_SearchCheckBill_Edit(InputFrame main,String title)
    {
        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        initize();
    }
    /**
     * Every field is assigned before initize because initize blocks until the modal dialog closes,
     * and the search handlers read these fields while it is open.
     */
    public UI_SearchCheckBill_Edit(InputFrame main,String title,String sPreTable,String sCurrTable,String sqlWhere,String currsqlWhere )
    {
        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        this.preTable = sPreTable;
        this.currTable = sCurrTable;
        this.sqlWhere = sqlWhere;
        this.currsqlWhere = currsqlWhere;
        initize();
    }
    /**
     * setFieldName must run before initize, since the copy handlers only run while initize is
     * still blocked showing the dialog.
     */
    public UI_SearchCheckBill_Edit(InputFrame main,String title,String sPreTable,String sCurrTable,String sqlWhere,String currsqlWhere,
            String field_BillType,String field_BgnNO,String field_EndNO,String field_BillNum,String field_BillLen)
    {
        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        this.preTable = sPreTable;
        this.currTable = sCurrTable;
        this.sqlWhere = sqlWhere;
        this.currsqlWhere = currsqlWhere;
        setFieldName(field_BillType,field_BgnNO,field_EndNO,field_BillNum,field_BillLen);
        initize();
    }
    //初始化界面并显示对话框
    public void initize(){
        try 
        {
        	UIControlFactory factory = new UIControlFactory("com/milatec/untax/billpubmanage/xml/SearchCheckBill_Edit.xml");
        	FPanel panel = (FPanel) factory.createControlById("panel_main");
			//获取IOC实例对象
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billpubmanage/conf/SearchCheckBill_Conf.xml");
			billSearch = (IBS_SearchCheckBill)factoryBean.getBean("UnTax.SearchCheckBill_Service");
			
			// The list layout id is fixed in code and is the same for every caller.
			UNTAX_BILLPLANL_TABLE_ID = "400005100";
            qTable = (FPanel)panel.getSubControl("qTable");
            lTable = new FListPanel ();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID); //填入表名
            lTable.setId("up_table");
            FPanel panelOutTable = (FPanel)panel.getSubControl("up");
            panelOutTable.add(lTable);
            
            FLabel billtitle = (FLabel)panel.getSubControl("billtitle");
            // The caller's title is also shown as the in-panel heading.
            billtitle.setText(title);
            
            //给查询快捷区域添加事件监听
            List qlist = UITools.getControlByType((FPanel)panel.getSubControl("qTable"),"button");
            // Each button is wired with RefAdapter(this); click() then tells them apart by calling
            // getId on the event source reflectively.
            for(int i=0;qlist!=null && i<qlist.size();i++){
                ((FButton)qlist.get(i)).addActionListener(new RefAdapter(this));
            }
            //给按钮区域添加事件监听
            List list = UITools.getControlByType((FPanel)panel.getSubControl("bpanel"),"button");
            for(int i=0;list!=null && i<list.size();i++){
                ((FButton)list.get(i)).addActionListener(new RefAdapter(this));
            }
            
            
            //获取查询窗口的元素
            this.billType = (FTreeAssistInput)panel.getSubControl("billtype");//票种名称
            this.bgnBill = (FTextField)panel.getSubControl("bgnbill");//组织-卷子起始号码
            this.endBill = (FTextField)panel.getSubControl("endbill");//组织-卷子结束号码
            
           
            this.pageRoller = (FPageRoller)panel.getSubControl("page_detail");
            // Paging always starts at 10 rows, whatever the roller control was configured with.
            this.pageRows = 10;  //每页显示行数
            //给pageRoller设置对应的表格
            this.pageRoller.setRollable(this);
            // List mouse events go to a RefMouseAdapter bound to this dialog; mouseClicked below
            // handles double clicks on the list.
            lTable.addMouseListener(new RefMouseAdapter(this));
            this.getContentPane().add(panel);  //把panle添加到对话框里
            Dimension d = new Dimension(850,550);
            this.setSize(d);  //设置对话框的大小
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width)/2, 
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height)/2);   //设置在屏幕中间
            // The modal dialog blocks here until it is disposed, so any code after the constructor
            // runs only once the user has closed it.
            this.setVisible(true);  //显示对话框
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			// Setup failures are printed and also shown to the user; the dialog is then not shown.
			new MessageBox(err.getMessage(),1,1).show();
		}
    }

    /**
     * Only replaces the target key names; the key names read from search rows stay fixed.
     */
    public void setFieldName(String field_BillType,String field_BgnNO,String field_EndNO,String field_BillNum,String field_BillLen)
    {
        this.field_BillType = field_BillType;
        this.field_BgnNO = field_BgnNO;
        this.field_EndNO = field_EndNO;
        this.field_BillNum = field_BillNum;
        this.field_BillLen = field_BillLen;
    }
    //分页跳转
    public int jump(int pageIndex,int pageRows){
        int ret=0;
        try {
            this.pageIndex = pageIndex;
            this.pageRows = pageRows;
            setTableData(pageIndex,pageRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    //设置分页查询XMLData的数据
    public int setTableData(int pageIndex,int pageRows){
        int retCount = 0;
        lTable.removeData();
        try {
            XMLData xmlFilter = new XMLData();
            xmlFilter.put("pre_table", preTable);
            xmlFilter.put("curr_table", currTable);
            xmlFilter.put("billtype_id", this.billType.getValue());
            xmlFilter.put("bgn_bill_no", this.bgnBill.getValue());
            xmlFilter.put("end_bill_no", this.endBill.getValue());
            xmlFilter.put("sqlwhere", sqlWhere);
            xmlFilter.put("currwhere", currsqlWhere);

            // A null or empty result clears the list and reports 0 rows; the code still goes on to
            // checkData and setData.
            List result = billSearch.getBillAreaBalance(xmlFilter);
            if (result!=null && result.size()>=1){
                retCount = result.size();
            }else{
                lTable.removeData();
                retCount = 0;
            }
            
            // checkData changes the row objects in place, so the price and quantity fields are
            // present before the list is handed to XMLDataKeyToOtherKey and shown.
            checkData(result);
            
            result = Util.XMLDataKeyToOtherKey(result,"untax_billname_id","billtype_id");
            
            lTable.setData(result);
            this.pageRoller.setTotalRows(retCount);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return retCount;
    }
    //按钮点击事件处理
    public void click(ActionEvent e){
        String id="";
        try {
            java.lang.reflect.Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String)m.invoke(e.getSource(),null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        //点击查询按钮时，会根据查询快捷区域中的数据进行查询
        if(id.equalsIgnoreCase("btn_find")){
            try {
                XMLData xmlFilter = new XMLData();
                xmlFilter.put("pre_table", preTable);
                xmlFilter.put("curr_table", currTable);
                xmlFilter.put("billtype_id", this.billType.getValue());
                xmlFilter.put("bgn_bill_no", this.bgnBill.getValue());
                xmlFilter.put("end_bill_no", this.endBill.getValue());
                xmlFilter.put("sqlwhere", sqlWhere);
                xmlFilter.put("currwhere", currsqlWhere);

                List result = billSearch.getBillAreaBalance(xmlFilter);
                if (result==null || result.size()<1)
                {
                    lTable.removeData();
                }
                Util.setBillLength(result);      
                checkData(result);
                result = Util.XMLDataKeyToOtherKey(result,"untax_billname_id","billtype_id");
                lTable.setData(result);
                
            } catch (Exception err) {
                // Any failure empties the list and shows the exception message.
                lTable.removeData();
                new MessageBox(err.getMessage(),1,1).show();
            }
        }
        
        //单击取消按钮时销毁这个对话框
        if(id.equalsIgnoreCase("btn_cancel")){
            try {
                this.dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(),1,1).show();
            }
        }
        //点击调整按钮将选中的数据获取并添加到主界面的数据集中
        if(id.equalsIgnoreCase("btn_adjust")){
            try {
                // Rows are written straight into the parent frame's list, which the caller must
                // have set before opening this dialog.
                FListPanel pTable = main.fTable;  //调用父界面的FListPanel对象
                //清空不相关的记录
                List PTableData = pTable.getData();  //取得数据
                if (PTableData!=null && PTableData.size()>0)
                {
                    XMLData tempXml = (XMLData)PTableData.get(0);
                    System.out.println("tempXml.toString() : "+tempXml.toString());
                    // UIValueToDBValue with default "" turns a null bill type into "", so a first
                    // parent row with a missing or empty billtype_id counts as empty. The whole
                    // parent list is then cleared, but only if at least one row here is checked.
                    if(Util.UIValueToDBValue(tempXml.get("billtype_id"),"").equals("") )
                    {//如果第一行没有票种类型名称，表示都要删除
                        if (lTable.getSelectedDataByCheckBox().size()>0 )
                        {
                            pTable.removeData();
                        }
                    }
                }
                
                //获取用户选中的数据
                List lstSelect = lTable.getSelectedDataByCheckBox();
                if (lstSelect.size()>0){
                    for (int i=0;i<lstSelect.size();i++){
                        //如果选中数据不为空，创建相应的XMLData
                        XMLData xmlSelect = (XMLData)lstSelect.get(i);
                        // A fresh row is built for each selection. Values are read by fixed source
                        // keys and stored under the configured target names, and make_date is set
                        // to the current date.
                        XMLData xmlRow=new XMLData();
                        xmlRow.put(field_BillType,   xmlSelect.get("untax_billname_id"));
                        xmlRow.put(field_BgnNO,		 xmlSelect.get("bgn_bill_no"));
                        xmlRow.put(field_EndNO, 	 xmlSelect.get("end_bill_no"));
                        xmlRow.put(field_BillNum,	 xmlSelect.get("store_num"));
                        xmlRow.put(field_BillLen,	 xmlSelect.get("bill_length"));
                        xmlRow.put("make_date",		 DateTimeUtils.getNowStrDate());
                        xmlRow.put("booknum",		 xmlSelect.get("booknum"));
                        xmlRow.put("money",			 xmlSelect.get("money"));
                        xmlRow.put("price",			 xmlSelect.get("price"));
                        xmlRow.put("untax_billprice_id",xmlSelect.get("untax_billprice_id"));
                        xmlRow.put("billterm",		 xmlSelect.get("billterm"));
                        pTable.addRow(xmlRow); //添加到FListPanel对象中
                    }
                }
                // The dialog closes even when nothing was checked, in which case the parent list
                // is left unchanged.
                this.dispose(); //销毁当前窗口
            } catch (Exception err) {
                new MessageBox(err.getMessage(),1,1).show();
            }
        }
        
    
    }
    
    //双击鼠标想相应事件，调整快捷区域的单据信息
    public void mouseClicked(MouseEvent e){
        String id="";
        try {
            java.lang.reflect.Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String)m.invoke(e.getSource(),null);
            //双击鼠标左键
            if (e.getClickCount()==2 && lTable.getCurrentRow()!=null)
            {
                FListPanel pTable = main.fTable;  //调用父界面的FListPanel对象
                //清空不相关的记录
                List PTableData = pTable.getData();  //取得数据
                if (PTableData!=null && PTableData.size()>0)
                {
                    XMLData tempXml = (XMLData)PTableData.get(0);
                    System.out.println("tempXml.toString() : "+tempXml.toString());
                    if(Util.UIValueToDBValue(tempXml.get("billtype_id"),"").equals("") )
                    {//如果第一行没有票种类型名称，表示都要删除
                        pTable.removeData();
                    }
                }
                // The current row of the list is the one copied; when there is none, the double
                // click does nothing.
                XMLData xmlSelect = lTable.getCurrentRow();
                XMLData xmlRow=new XMLData();
                xmlRow.put(field_BillType,   xmlSelect.get("untax_billname_id"));
                xmlRow.put(field_BgnNO,		 xmlSelect.get("bgn_bill_no"));
                xmlRow.put(field_EndNO, 	 xmlSelect.get("end_bill_no"));
                xmlRow.put(field_BillNum,	 xmlSelect.get("store_num"));
                xmlRow.put(field_BillLen,	 xmlSelect.get("bill_length"));
                xmlRow.put("make_date",		 DateTimeUtils.getNowStrDate());
                xmlRow.put("booknum",		 xmlSelect.get("booknum"));
                xmlRow.put("money",			 xmlSelect.get("money"));
                xmlRow.put("price",			 xmlSelect.get("price"));
                xmlRow.put("untax_billprice_id",xmlSelect.get("untax_billprice_id"));
                xmlRow.put("billterm",		 xmlSelect.get("billterm"));
                pTable.addRow(xmlRow);
                // Closing the dialog after one copy means each double click adds at most one row
                // to the parent.
                this.dispose();
            }
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
        }
    }
    
    //值改变操作时采取相应的操作
    public void valueChanged(ValueChangeEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String)m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        // Only the pjly_zt combo is handled; its value is kept in status, and events from other
        // controls are ignored.
        if (id.equalsIgnoreCase("pjly_zt")) {
            status = (String)((FComboBox) qTable.getSubControl("pjly_zt")).getValue();
        }
    }
    /*
    * 按票种补充单价、数量、本数、金额及票据期限
    */
    public void checkData(List list) {
       try {
           if(list != null && list.size() > 0)
           {
               for(int i=0; i<list.size(); i++)
               {
                   XMLData tempData = (XMLData)list.get(i);
                   String billType = Util.UIValueToDBValue(tempData.get("untax_billname_id"),"");
                   String whereSql = "";
                   // The (+) is Oracle outer-join syntax, so a bill name without a print price
                   // still returns one row with null price columns. Single quotes in the id are
                   // doubled before it is placed in the literal.
                   whereSql = "select untax_billprice.chr_id as price_id ,untax_billprice.price,untax_billprice.muls,untax_billprice.measure,untax_billname.packnum from untax_billname ,untax_billprice where untax_billname.print_price_id = untax_billprice.chr_id(+) and untax_billname.chr_id = '"+billType.replace("'", "''")+"'";                
                   
                   // The service bean is looked up again for every row of the list.
                   IBS_BillPubManage billmanage =(IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");  

                   List findList = billmanage.getListByWhereSql(whereSql);
                   if(findList != null && findList.size() > 0){
                       try {
                           XMLData findData = (XMLData)findList.get(0);
                           if(findData != null){                                
                               // A missing pack size counts as 1, a missing price as 0.00 and a
                               // missing muls as 0.
                               int packnum = Util.ObjToInt(findData.get("packnum"), 1);
                               double price= Util.ObjToFloat(findData.get("price"), 0.00);
                               int muls = Util.ObjToInt(findData.get("muls"), 0);
                               String measure = Util.UIValueToDBValue(findData.get("measure"),"");
                               // The count includes both end numbers; for example 1001 to 1500
                               // gives 500, and with packnum 50 booknum is 10. Integer division
                               // drops a partial book, so 520 bills also give 10 books. A packnum
                               // of 0 throws ArithmeticException, which the inner catch prints,
                               // and the row then gets none of these fields.
                               long store_num = Util.ObjToLong(tempData.get("end_bill_no"), 0)-Util.ObjToLong(tempData.get("bgn_bill_no"), 0)+1;
                               long booknum   = store_num/packnum;                               
                               // money is price times whole books divided by Util.getPriceBook();
                               // with price 2.5 and 10 books the numerator is 25.
                               double money   = price*booknum/(double)Util.getPriceBook();
                               tempData.put("untax_billprice_id", Util.UIValueToDBValue(findData.get("price_id"),""));                               
                               tempData.put("price", String.valueOf(price));
                               tempData.put("measure", measure);
                               tempData.put("store_num", String.valueOf(store_num));
                               tempData.put("booknum", String.valueOf(booknum));
                               tempData.put("money", String.valueOf(money));
                               tempData.put("muls", String.valueOf(muls));

                           }else{
                   				// Without a price row only store_num is set, but billterm is still
                   				// computed below.
                   				long store_num = Util.ObjToLong(tempData.get("end_bill_no"), 0)-Util.ObjToLong(tempData.get("bgn_bill_no"), 0)+1;
                                tempData.put("store_num", String.valueOf(store_num));                          	
                           }                      
                           // The term is based on the current date plus 24 months. The substrings
                           // assume getNowStrDate returns a year-month-day string with the year in
                           // positions 0 to 3, the month in 5 to 6 and the day in 8 to 9.
                           int month = 24;
                           String pt = DateTimeUtils.getNowStrDate();
                           Calendar cal = new GregorianCalendar(Util.ObjToInt(pt.substring(0,4),0), Util.ObjToInt(pt.substring(5,7),0)-1, Util.ObjToInt(pt.substring(8,10),0));
       					   Date thisDate = cal.getTime();
       					   // shijiDate holds only the year of the shifted date, and xinzaDate
       					   // holds the full shifted date.
       					   String shijiDate = DateTimeUtils.addCalendar(thisDate, Calendar.MONTH,month).substring(0,4);
       					   String xinzaDate = DateTimeUtils.addCalendar(thisDate, Calendar.MONTH,month);
       					   // The shifted date is compared with June 30 of its own year. A result
       					   // of 1 gives June 30 of that year, -1 gives December 31, and 0 gives
       					   // the shifted date itself; any other result sets no billterm.
       					   if( DateTimeUtils.compareTwoDate(shijiDate +"-06-30",xinzaDate) == 1){
       						   tempData.put("billterm",shijiDate.substring(0,4)+"-06-30");												  
       					   }
       					   else if( DateTimeUtils.compareTwoDate(shijiDate+"-06-30",xinzaDate) == -1 ){
       						   tempData.put("billterm",shijiDate.substring(0,4)+"-12-31");
       					   }
       					   else if( DateTimeUtils.compareTwoDate(shijiDate+"-06-30",xinzaDate) == 0 ){
       						   tempData.put("billterm",xinzaDate);
       					   }
                          
                           
                            
                       } catch (RuntimeException e) {
                           e.printStackTrace();
                       }
                   }
               }
           }
       } catch (Exception err) {
           err.printStackTrace();
       }       
    }
}
