/*
 * A modal dialog that lists bills returned by billInStoreBean.findCheckData and lets the user copy
 * chosen rows into the owner's main.fTable. initize builds the panel from an XML layout, wires its
 * buttons and the list's mouse to this object and shows the dialog. Paging calls jump, which calls
 * setTableData to query, merge in the extraList and extraWhere rows, fill counts and prices
 * through checkData and color rows through setCellColor. A double-click on a row, or btn_adjust
 * with checked rows, appends the rows to main.fTable, calls valueChanged and disposes. sqlWhere
 * must end where a "like" pattern can follow, because the bill-type filter is appended to it
 * directly.
 */
package com.milatec.untax.billdispatch.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStoreApply;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.beans.factory.BeanFactory;

 public class UI_SearchCheckBill_Edit extends JDialog implements Rollable
 {


   /**
    * Static, so it is shared by every instance; initize assigns it before lTable.create reads it.
    */
   private static String UNTAX_BILLPLANL_TABLE_ID;
   /**
    * 页面主从表
    */
   public FListPanel lTable;       // 主表

   public FListPanel mxTable;      // 子表

   /**
    * Holds the query controls; its buttons are wired to click in initize.
    */
   private FPanel qTable;

   /**
    * 业务实现的对象
    */
   public IBS_BillInStoreApply billInStoreBean;

   /**
    * 分页
    */
   public int pageIndex = 1;
   /**
    * Registered in initize with this dialog as its Rollable, so a page change arrives at jump.
    */
   public FPageRoller pageRoller;
   public int pageRows = 10;

   private FTreeAssistInput billType;

   private FComboBox is_province;

   public String status;

   public String moduleID;

   public InputFrame main;

   public  String title;

   public String sqlWhere;


   /**
    * Rows merged into every result in setTableData; their untax_billname_id key is renamed to
    * billtype_id for the merge.
    */
   private List extraList;
   
   
   /**
    * When not null or empty, a second findCheckData query runs with this clause and its rows are
    * merged in.
    */
   private String extraWhere; 
   /**
    * Inserted into checkData's SQL as a column name of untax_billname; when null, checkData builds
    * no price query.
    */
   private String price_id;
    

   /**
    * Every constructor stores its arguments before calling initize, because initize shows this
    * modal dialog and blocks until it closes. A field assigned after that call is not seen while
    * the dialog is open.
    */
   public UI_SearchCheckBill_Edit(InputFrame main){
	  
	  // This form leaves title null, so the title label gets null text.
	  super(Global.mainFrame,"票据维护界面",true);
	  this.main = main;
	  initize();
	
   }
   public UI_SearchCheckBill_Edit(InputFrame main,String title){
		  
		  super(Global.mainFrame,title,true);
		  this.main = main;
		  this.title = title;
		 
		  initize();
		
	   }
   
   public UI_SearchCheckBill_Edit(InputFrame main,String title,String sqlWhere){
		  
		  super(Global.mainFrame,title,true);
		  this.main = main;
		  this.title = title;
		  this.sqlWhere = sqlWhere;
		  
		  initize();
		
	   }

   public UI_SearchCheckBill_Edit(InputFrame main, String title, String sqlWhere, List extraList)
   {

     super(Global.mainFrame, title, true);
     this.main = main;
     this.title = title;
     this.sqlWhere = sqlWhere;
     this.extraList = extraList;

     initize();

   }

   public UI_SearchCheckBill_Edit(InputFrame main, String title, String sqlWhere, List extraList, String extraWhere)
   {

	     super(Global.mainFrame, title, true);
	     this.main = main;
	     this.title = title;
	     this.sqlWhere = sqlWhere;
	     this.extraList = extraList;
	     this.extraWhere = extraWhere; 
	     initize();

	   }
   
   
   public UI_SearchCheckBill_Edit(InputFrame main, String title, String sqlWhere, List extraList, String extraWhere,String price_id)
   {

	     super(Global.mainFrame, title, true);
	     this.main = main;
	     this.title = title;
	     this.sqlWhere = sqlWhere;
	     this.extraList = extraList;
	     this.extraWhere = extraWhere; 
	     this.price_id = price_id;
	     initize();

	   }
   
   /**
    * Any exception here is printed and shown in a MessageBox, and the steps after the failure,
    * setVisible included, are skipped.
    */
   public void initize(){
	   try{
		   UIControlFactory factory = new UIControlFactory(
			    		"com/milatec/untax/billdispatch/xml/SearchCheckBill_Edit.xml");
		   // 主面板
		   FPanel panel = (FPanel) factory.createControlById("panel_main");
		  
		   // The bill-store service is read from a Spring bean factory; setTableData, click and
		   // checkData all use it.
		   BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInDepotApply_Conf.xml");
		   billInStoreBean = (IBS_BillInStoreApply) factoryBean.getBean("UnTax.BillInStoreApply_Service");
		   UNTAX_BILLPLANL_TABLE_ID = "400005101";
		   
		   //查询条板
		  
		   qTable = (FPanel)panel.getSubControl("qTable");
		   
		   // 上部主表
		   lTable = new FListPanel();
		   lTable.create(UNTAX_BILLPLANL_TABLE_ID);
		   // mouseClicked matches this id to tell a click on the list apart from other sources.
		   lTable.setId("up_table");
		   FPanel panelOutTable = (FPanel) panel.getSubControl("up");
		   panelOutTable.add(lTable);
		   
		   FLabel billtitle = (FLabel) panel.getSubControl("billtitle");
		   billtitle.setText(title);
		   
		   List qlist = UITools.getControlByType((FPanel) panel.getSubControl("qTable"), "button");
		    // The null check sits in the loop condition, so a panel without buttons just skips the
		    // wiring.
		    for (int i = 0; qlist != null && i < qlist.size(); i++) {
		      ((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
		    }
		    List list = UITools.getControlByType((FPanel) panel.getSubControl("bpanel"), "button");
		    for (int i = 0; list != null && i < list.size(); i++) {
		      ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
		    }
		    billType = (FTreeAssistInput)panel.getSubControl("billtype");
		    is_province = (FComboBox)panel.getSubControl("is_province");
		    // 分页
		    pageRoller = (FPageRoller) panel.getSubControl("page_detail");
		    // Resets the page size to 10 whichever constructor ran.
		    pageRows = 10;
		    pageRoller.setRollable(this);
		    lTable.addMouseListener(new RefMouseAdapter(this));
		    getContentPane().add(panel);
		    // Centers the dialog, for example at (535, 265) on a 1920x1080 screen.
		    Dimension d = new Dimension(850, 550);
		   
		    this.setSize(d); 
		    this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
		        (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		    // Must stay last, since it blocks until dispose is called in click or mouseClicked.
		    setVisible(true);
	   }catch(Exception err)
	   {
		   System.out.println("err : "+err.toString());
		   new MessageBox(err.getMessage(), 1, 1).show();
	   }   
       
	  
   }
   
   /**
    * Stores the page position so later btn_find searches reuse pageRows, and returns the total row
    * count from setTableData; an exception is printed and gives 0.
    */
   public int jump(int pageIndex, int pageRows) {
	    int ret = 0;

	    try {
	      this.pageIndex = pageIndex;
	      this.pageRows = pageRows;
	      // 设置主表分页
	      ret = setTableData(pageIndex, pageRows);
	      
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    return ret;
	  }
   
   // 转义单引号，防止拼接SQL时被截断或注入
   private static String escapeSql(String value) {
	    // Doubles single quotes, so O'Brien becomes O''Brien; null stays null.
	    return value == null ? null : value.replace("'", "''");
	  }
   
   /**
    * Clears lTable first, then rebuilds it; any exception is printed and the count so far is
    * returned.
    */
   public int setTableData(int pageIndex, int pageRows){
	    int retCount = 0;
	    lTable.removeData();
	    try {

	      // Appending to a copy leaves the sqlWhere field unchanged, so every page starts from the
	      // same base clause.
	      String sqlWhere_ = sqlWhere;

	      sqlWhere_ += "  like '%"+escapeSql(Util.UIValueToDBValue(billType.getValue(),"")) +"%' ";
	      
	     
	      // The province filter is added only when a value is chosen and it is not "3".
	      if ((is_province.getValue() != null) && !"3".equals(is_province.getValue())) {
		        sqlWhere_ += " and  \t is_province  = '"+escapeSql(Util.UIValueToDBValue(is_province.getValue(),"")) +"' ";
		    }

	      sqlWhere_ += " order by ss.chr_code ";
	      
	      //查询主表数据源
	      List temList = billInStoreBean.findCheckData(pageIndex, pageRows,sqlWhere_);
	      // Element 0 of the result is the total count and element 1 holds the page rows.
	      List result = (List) temList.get(1);
	      retCount = Integer.parseInt(temList.get(0).toString());
	    
	      // An empty page zeroes the count, but the extraList and extraWhere rows can still be
	      // shown below.
	      if ((result == null) || (result.size() < 1)) {
	    	  lTable.removeData();
	    	  retCount = 0;
	      }
	      
	      if(extraList !=null)
	          System.out.println("two    : "+extraList.toString());
	      // 合并查询结果与传入的数据
	      List unieList = Util.unieInterzone(Util.XMLDataKeyToOtherKey(result,
	          "untax_billname_id", "billtype_id"), Util.XMLDataKeyToOtherKey(extraList, "untax_billname_id", "billtype_id"));
	      
	      
	    
	      // The extra query uses the same page index and size, and its rows do not add to
	      // retCount.
	      if (extraWhere!= null && !extraWhere.equalsIgnoreCase("") ) {
	    	  System.out.println("B:  "+extraWhere.toString());
			   
	    	  unieList = Util.unieInterzone(unieList, (List)billInStoreBean.findCheckData(pageIndex, pageRows,extraWhere).get(1));
	    	  unieList = Util.XMLDataKeyToOtherKey(unieList,"untax_billname_id", "billtype_id");
		     }
	     
	      // store_num is end minus begin plus one, computed in BigInteger so long bill numbers
	      // cannot overflow: begin 1001 and end 1100 give 100.
	      if (unieList != null) {
	        for (int i = 0; i < unieList.size(); i++) {
	          XMLData rowData = (XMLData) unieList.get(i);
	          BigInteger bgn = new BigInteger(Util.UIValueToDBValue(rowData.get("bgn_bill_no"), "0"));
	          BigInteger end = new BigInteger(Util.UIValueToDBValue(rowData.get("end_bill_no"), "0"));
	          BigInteger store_num = end.subtract(bgn).add(new BigInteger("1"));
	          rowData.put("store_num", store_num.toString());
	        }
	      }
	      
	      System.out.println(" result.toString : "+result.toString());
	      // Filtering runs after the merge, so extra rows must also match the chosen bill type.
	      unieList = Util.filterListByBillType(unieList,Util.UIValueToDBValue(billType.getValue(),""));
	      Util.setBillLength(unieList);
	      // checkData can replace store_num with its own long-based result and adds price, booknum
	      // and money.
	      checkData(unieList);
	      lTable.setData(Util.XMLDataKeyToOtherKey(unieList,"billtype_id","untax_billname_id"));
	      // The pager total comes only from the main query.
	      pageRoller.setTotalRows(retCount);

	      // Renderers are installed again after each load.
	      setCellColor();
	    }
	    catch (Exception err) {
	    	err.printStackTrace();
	    }
	    return retCount;
	  }
    /**
     * The source's id is read through reflection; a source without getId is logged and ignored.
     */
    public void mouseClicked(MouseEvent e)
    {
      String id = "";

      try
      {
        Method m = e.getSource().getClass().getMethod("getId", null);
        id = (String) m.invoke(e.getSource(), null);
      }
      catch (Exception e1)
      {
    	LogClient.error(e1.getMessage());
        return;
      }

      if (id.equalsIgnoreCase("up_table"))
      {
        if (e.getClickCount() == 2)
        {
          try {
        	  
        	FListPanel pTable = main.fTable;
            List PTableData = pTable.getData();
            // When the first row of main.fTable has neither untax_billname_id nor
            // untax_billtype_id, main.fTable is cleared before rows are added.
            if(PTableData !=null && PTableData.size() >0){
            	XMLData tempXml = (XMLData)PTableData.get(0);
            	if(Util.UIValueToDBValue(tempXml.get("untax_billname_id"), "").equals("")  && 
            			Util.UIValueToDBValue(tempXml.get("untax_billtype_id"), "").equals("") )
            		pTable.removeData();
            }
            XMLData mxlData = lTable.getCurrentRow();
            // The row from the list is changed in place: untax_billtype_id gets the bill name id
            // and chr_id gets a new UUID before it is appended.
            mxlData.put("untax_billtype_id", mxlData.get("untax_billname_id")); // 子表
            mxlData.put("chr_id", UUIDRandom.generate());
            pTable.addRow(mxlData); // 增加一行
            System.out.println("mxlData.toString() : "+mxlData.toString());
            // Runs before dispose, so a subclass override sees main.fTable with the new row.
            valueChanged();
            dispose();
          }
          catch (Exception err)
          {
        	  err.printStackTrace();
          }
        }
      }
    	
    }

   

     /**
      * Actions are told apart by the id of the source control, read through reflection as in
      * mouseClicked.
      */
     public void click(ActionEvent e)
     {
       String id = "";

       try
       {
         Method m = e.getSource().getClass().getMethod("getId", null);
         id = (String) m.invoke(e.getSource(), null);
       }
       catch (Exception e1)
       {
    	 LogClient.error(e1.getMessage());
         return;
       }

       if (id.equalsIgnoreCase("btn_find"))
       {
         try
         {
        	 // The search uses the stored pageIndex and leaves out the order by. setTableData then
        	 // clears lTable and reloads from page 1 with merging, pricing and coloring.
        	 String sqlWhere_ = sqlWhere;

       	      sqlWhere_ += "  like '%"+escapeSql(Util.UIValueToDBValue(billType.getValue(),"")) +"%' ";
       	      
       	     
       	      if ((is_province.getValue() != null) && !"3".equals(is_province.getValue())) {
       		        sqlWhere_ += " and  \t is_province  = '"+escapeSql(Util.UIValueToDBValue(is_province.getValue(),"")) +"' ";
       		    }
       	    

       	      //查询主表数据源
       	      List temList = billInStoreBean.findCheckData(pageIndex, pageRows,sqlWhere_);
       	      List result = (List) temList.get(1);

       	      if ((result == null) || (result.size() < 1)) {
       	    	  lTable.removeData();
       	      }
             
       	      Util.setBillLength(result);
       	      lTable.setData(result);
       	      
       	      
                setTableData(1, pageRows);
           
         }
         catch (Exception err)
         {
           new MessageBox(err.getMessage(), 1, 1).show();
         }
       }

       // Closing ends the blocking setVisible call made in initize.
       if (id.equalsIgnoreCase("btn_cancel"))
       {
         try
         {
           dispose();
         }
         catch (Exception err)
         {
           new MessageBox(err.getMessage(), 1, 1).show();
         }
       }


       if (id.equalsIgnoreCase("btn_adjust"))
       {
         try
         {
        	  FListPanel pTable = main.fTable;
               List PTableData = pTable.getData();
               if(PTableData !=null && PTableData.size() >0){
               	XMLData tempXml = (XMLData)PTableData.get(0);
               	// Unlike a double-click, this checks only untax_billname_id, and clears
               	// main.fTable only when at least one row is checked.
               	if(Util.UIValueToDBValue(tempXml.get("untax_billname_id"), "").equals("")  && lTable.getSelectedDataByCheckBox().size()>0 )
               		pTable.removeData();
               }
           
          // Each checked row is changed in place, appended, and followed by its own valueChanged
          // call; the dialog disposes even when nothing is checked.
          if(lTable.getSelectedDataByCheckBox().size()>0){
        	for(int i = 0;i<lTable.getSelectedDataByCheckBox().size();i++){
        		
                 XMLData mxlData = (XMLData)lTable.getSelectedDataByCheckBox().get(i);
                 mxlData.put("untax_billtype_id", mxlData.get("untax_billname_id")); // 子表
            mxlData.put("chr_id", UUIDRandom.generate());
            pTable.addRow(mxlData); // 增加一行
            valueChanged();
        	}
          }
            dispose();
         }
         catch (Exception err)
         {
           new MessageBox(err.getMessage(), 1, 1).show();
         }
       }
     }


    /**
     * An empty hook called after each row is added to main.fTable; subclasses can override it.
     */
    public void valueChanged(){
    	
    }
    
    /**
     * Fills price fields for each row by looking up its bill type; exceptions outside the inner
     * catch are printed and stop the remaining rows.
     */
    public void checkData(List list) {
        try {

          if((list!=null && list.size() > 0 )){
        	for (int i = 0; i < list.size(); i++) {
              XMLData tempData = (XMLData) list.get(i);
              String billType = Util.UIValueToDBValue(tempData.get("billtype_id"), "");
              String whereSql = "";
                
              // The bill type id is escaped, while price_id is written into the SQL as a column
              // name.
              if(price_id!=null)
            	  whereSql = "select untax_billprice.chr_id as price_id ,untax_billprice.price,untax_billprice.muls,untax_billprice.measure," +
            	  		"untax_billname.packnum from untax_billname ,untax_billprice where untax_billname."+price_id+" = untax_billprice.chr_id(+) and untax_billname.chr_id = '" + escapeSql(billType) + "'";
              else
            	  whereSql = null;
              
              // The bill-pub service is looked up again for each row.
              List findList = ((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory(
                  "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                  .getBean("UnTax.BillPubManage_Service")).getListByWhereSql(whereSql);

              
              // A row whose lookup returns nothing keeps the store_num set in setTableData.
              if (findList != null && findList.size() > 0) {
            	try{  
                  XMLData findData = (XMLData) findList.get(0);
                  if(findData != null){
                	// booknum is store_num divided by packnum, with the remainder dropped: 110
                	// bills with packnum 25 give 4. A packnum of 0 throws ArithmeticException,
                	// which the inner catch prints, so that row is left unchanged.
                	int packnum = Util.ObjToInt(findData.get("packnum"), 1);
                    double price = Util.ObjToFloat(findData.get("price"), 0.0);
                    int muls = Util.ObjToInt(findData.get("muls"), 0);
                    String measure = Util.UIValueToDBValue(findData.get("measure"), "");
                    long store_num = Util.ObjToLong(tempData.get("end_bill_no"), 0L) - Util.ObjToLong(tempData.get("bgn_bill_no"), 0L) + 1;
                    long booknum = store_num / packnum;
                    
                    // money is price times booknum divided by Util.getPriceBook(); price 5.0 and
                    // booknum 4 give 20.0 before that division.
                    double money = (price * booknum) /Util.getPriceBook();
                    
                    tempData.put("untax_billprice_id", Util.UIValueToDBValue(findData.get("price_id"), ""));
                    tempData.put("price", String.valueOf(price));
                    tempData.put("measure", measure);
                   
                    tempData.put("store_num", String.valueOf(store_num));
                    tempData.put("booknum", String.valueOf(booknum));
                    tempData.put("money",String.valueOf(money));
                    tempData.put("muls",String.valueOf(muls));
                    
                  }else{
                	  long store_num = Util.ObjToLong(tempData.get("end_bill_no"), 0L) - Util.ObjToLong(tempData.get("bgn_bill_no"), 0L) + 1;
                	  tempData.put("store_num", String.valueOf(store_num));
                  }
            	}catch(RuntimeException e){
            		e.printStackTrace();
            	}
              }
              
              
            }
          }
        }
        catch (Exception err) {
        	err.printStackTrace();
        }


    }

    /**
     * Colors each row by canusedate. It is red when the first comparison against canusedate itself
     * returns 1, yellow when the comparison against a date three months earlier returns 1, and
     * white otherwise or when there is no date.
     */
    protected void setCellColor() throws Exception
     {
       DefaultTableCellRenderer tcr = new DefaultTableCellRenderer(){
         public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected,  boolean hasFocus, int row, int column ){
            List list = lTable.getData();

             if(list!=null)
               {
                 // Reads lTable's data by the view row index, so data order must match display
                 // order.
                 XMLData data =(XMLData)list.get(row);

                 if(!Util.UIValueToDBValue(data.get("canusedate"), "").trim().equalsIgnoreCase("")){
                	 String canuseDate = data.get("canusedate").toString();
                	 String thisDate = DateTimeUtils.getNowStrDate();
                	 
                	  // Expects canusedate laid out as yyyy-MM-dd at character positions 0-4, 5-7
                	  // and 8-10.
                	  String year = canuseDate.substring(0, 4);
                	  String month = canuseDate.substring(5, 7);
                	  String day = canuseDate.substring(8, 10);
                		  
                	  // Month 02 minus three gives -1, which becomes 11 of the previous year, with
                	  // the same day.
                	  int monthValue = Integer.parseInt(month)-3;
                	  // 跨年时回退到上一年
                	  if(monthValue < 1){
                		  monthValue += 12;
                		  year = String.valueOf(Integer.parseInt(year)-1);
                	  }
                	  String months = String.valueOf(monthValue);
                		  
                	  // Pads to two digits so the date string keeps the same layout as canusedate.
                	  if(months.length()==1)
                		months = "0"+months;
                	 
                	  String useDate = year+"-"+months+"-"+day;
                	  //过期了
         	          if(DateTimeUtils.compareTwoDate(thisDate,canuseDate)==1){
        	             setBackground(Color.RED);
         	           //在三个月内  即倒数第二个月
         	          }
         	          else if(DateTimeUtils.compareTwoDate(thisDate,useDate)==1){
      		           setBackground(Color.YELLOW);
         	          }else {
         	             setBackground(Color.WHITE);
         	          }
       
                 }else{
                	 setBackground(Color.WHITE);
                 }
             }
           // The background is set before the super call; on a selected row the super call applies
           // the selection color instead.
           return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);


        }

       }
       ;

       // Column 0 is skipped and keeps its own renderer.
       for(int j=0;j<lTable.getColumnCount();j++){
          if(j!=0)
           lTable.getColumnModel().getColumn(j).setCellRenderer(tcr);
         }
   }


}
