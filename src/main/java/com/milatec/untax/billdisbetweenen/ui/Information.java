/*
 * Shows a dialog with a message title and a table of bill ranges, built from an XML layout. When a
 * positive bill length is given, each row's begin and end bill numbers are left-padded with zeros
 * to that length before the table receives them. If a bill type is also given, it is stamped on
 * each row. Buttons in the "bpanel" area are wired to this dialog, and click either closes it or
 * toggles the table on and off, resizing and recentring the window.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

public class Information extends JDialog {
    private InputFrame main;
	private List listData ;
	private String mess;
	/**
	 * Zero or less means the rows go to the table unchanged, with no padding and no bill type.
	 */
	private int billLength=0;
	/**
	 * Null leaves each row's untax_billname_id as it came in.
	 */
	private String billType = null;
    /**
     * Kept as a field so click can hide and show the table after initize built it.
     */
    FPanel panelOutTable; 
	public Information(List listData,InputFrame main,String mess){
		super(main);
		this.listData = listData;
		this.setTitle("消息");
		this.main = main;
		this.mess = mess;
		this.initize();
	}
	public Information(List listData,InputFrame main,String mess,int billLength){
		super(main);
		this.listData = listData;
		this.setTitle("消息");
		this.main = main;
		this.mess = mess;
		this.billLength = billLength;
		this.initize();
	}
	public Information(List listData,InputFrame main,String mess,int billLength,String billType){
		super(main);
		this.listData = listData;
		this.setTitle("消息");
		this.main = main;
		this.mess = mess;
		this.billLength = billLength;
		this.billType = billType;
		this.initize();
	}
	
   /**
    * Called by every constructor, and it ends by showing the dialog. Any exception is only
    * printed, which can leave the dialog partly built and never shown.
    */
   public void initize(){
       try{
		    UIControlFactory factory=new UIControlFactory("com/milatec/untax/billdisbetweenen/xml/Information.xml"); 
		    FPanel panel = (FPanel)factory.createControlById("panel_main");
		    FListPanel mxTable = new FListPanel();
	        mxTable.create("400005001003004");
	        panelOutTable = (FPanel) panel.getSubControl("panel_02");
	        panelOutTable.add(mxTable);
           if(billLength>0){
        	   // 票号左侧补零至票据长度
        	   List newListData = new ArrayList();
        	   if(listData!=null){
	        	   for(int i=0;i<listData.size();i++){
	        		   // The cast keeps the caller's own row object, so the padded values are
	        		   // written into the rows the caller passed in.
	        		   XMLData newXmlData = (XMLData)listData.get(i);
	        		   System.out.println("newXmlData.toString() : "+newXmlData.toString());
	        		   String bgn = newXmlData.get("bgn_bill_no").toString();
	        		   String end = newXmlData.get("end_bill_no").toString();
	        		   String x_end = end;
	        		   // With billLength 8 and end "1234", the loop runs 4 times and gives
	        		   // "00001234". A value already longer than billLength makes the count
	        		   // negative, so nothing is added and nothing is cut.
	        		   for(int j=0;j<billLength-end.length();j++){
	        			   x_end = "0"+x_end;
	        		   }
	        		   newXmlData.put("end_bill_no", x_end);
	        		   String x_bgn = bgn;
	        		   for(int j=0;j<billLength-bgn.length();j++){
	        			   x_bgn = "0"+x_bgn;
	        		   }
	        		   newXmlData.put("bgn_bill_no", x_bgn);
	        		   if(billType!=null){
	        			   newXmlData.put("untax_billname_id", billType);
	        		   }
	        		   newListData.add(newXmlData);
	        	   }
	           }
	    	   mxTable.setData(newListData);
           }else{
        	      mxTable.setData(listData);
           }
           getContentPane().add(panel);
	       // Every "button" control under bpanel gets a RefAdapter bound to this dialog.
	       List list = UITools.getControlByType((FPanel)panel.getSubControl("bpanel"), "button");
   	       for( int i = 0; (list != null) && (i < list.size()); ++i ) {
   		      ((FButton)list.get(i)).addActionListener(new RefAdapter(this));
   	        }
   	    ((FLabel)panel.getSubControl("billtitle")).setTitle(mess);
           ((FPanel)panel.getSubControl("panel_01")).setSize(650,200);
   	    Dimension d = new Dimension(650,400);
   	    this.setSize(d);  
   	    // Centres the window: on a 1920-wide screen, x = (1920-650)/2 = 635.
   	    this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width) / 2,(Toolkit.getDefaultToolkit().getScreenSize().height-d.height) / 2);  
   	    this.setVisible(true);
       }catch(Exception err){
   	    System.out.println(err.toString());
   	  }
   }
   
   /**
    * Reads the source's id through a public no-argument getId found by reflection, so any control
    * class exposing it works. If the lookup fails, the error is logged and the event is ignored.
    */
   public void click(ActionEvent e) {
      String id = "";
      try{
        Method m = e.getSource().getClass().getMethod("getId", null);
        id = (String)m.invoke(e.getSource(), null);
      } catch(Exception e1) {
        LogClient.error(e1.getMessage());
        return;
      }
    
      if (id.equalsIgnoreCase("que_row")) {
    	  try{
    	  	this.dispose();
    	  }catch(Exception err){
    	  	
    	  }
      }
      if (id.equalsIgnoreCase("list_row")) {
    	  try{
    		  // The first press hides the table and shrinks the window from its initial 650x400 to
    		  // 400x200. The next press shows the table at 400x300 in a 400x400 window.
    		  if(panelOutTable.isVisible()){
            	   panelOutTable.setVisible(false);
            	   panelOutTable.setSize(0,0);
            	   Dimension d = new Dimension(400,200);
            	   this.setSize(d);  
            	   this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width) / 2,(Toolkit.getDefaultToolkit().getScreenSize().height-d.height) / 2);  
            	   this.setVisible(true);
                }else{
                	panelOutTable.setVisible(true);
                	panelOutTable.setSize(400,300);
                	Dimension d = new Dimension(400,400);
                    this.setSize(d);  
                    this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width) / 2,(Toolkit.getDefaultToolkit().getScreenSize().height-d.height) / 2);  
                    this.setVisible(true);
    
                }
    	  	
    	  }catch(Exception err){
    	  	
    	  }
    	  
      }
      
   }
   
}
