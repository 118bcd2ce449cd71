/*
 * Shows a modal dialog for requesting a change to an income item: the selected row of the caller's
 * list is copied into a locked panel of old values and an editable panel of new values, and
 * confirming saves the new values with action "add" as a record linked to the old one. jbInit
 * builds both panels from configured view objects and wires the buttons and the enable_usedate
 * check box; click handles confirm and cancel, running validate before saving through
 * Income_Operation. The enable_usedate field carries the check box state between jbInit, doUsedate
 * and the save, and decides whether the validity times are typed in or filled in on save.
 */
package com.milatec.untax.basedata.income.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.income.operation.Income_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

/**
 * 收入项目变更录入界面
 */
public class UI_Income_Change_Input extends JDialog {

	/**
	 * main panel
	 */
	private FPanel panel_main = new FPanel();
	
	// 原收入项目信息面板
	private FInputPanel incitemoldPanel = new FInputPanel();
	//新收入项目信息面板
	private FInputPanel incitemnewPanel = new FInputPanel();
  
	/**
	 * Replaced in the constructor by the caller's list panel, whose current row seeds both panels;
	 * a null argument leaves both panels without data.
	 */
	private FListPanel table = new FListPanel();
	
	/**
	 * Passed unchanged to saveorUpdateIncomeData as its module id.
	 */
	private String module_id = null;
	
	/**
	 * Created by a field initializer, so its bean lookup runs before the constructor body and
	 * before jbInit.
	 */
	private Income_Operation op = new Income_Operation();
	/**
	 * Time choosers of the new panel; jbInit locks them when the row already uses the validity
	 * period and doUsedate toggles them afterwards.
	 */
	private FTimeChooser start_time;
	private FTimeChooser end_time;
	
	private FTextField old_start_time;
	private FTextField old_end_time;
	
	private FCheckBox fcusedate = new FCheckBox();
	
	/**
	 * Stays empty until a row or the check box reports "1"; only "1", compared without case,
	 * switches the dialog to automatic times.
	 */
	private String enable_usedate = "";	
	
	public UI_Income_Change_Input(FListPanel table,String module_id) {

		// Modal and owned by the main frame, so setVisible(true) at the end of jbInit blocks this
		// constructor until the dialog is disposed.
		super(Global.mainFrame, "收入项目变更申请", true);
		this.table = table;
		
		this.module_id = module_id;		
		
		try {
			// jbInit catches its own build errors and still sizes and shows the dialog; anything
			// else escaping it is only printed here.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jbInit() throws Exception {
	    UIControlFactory uicf;
	     
	    try {
	    	uicf=new UIControlFactory("com/milatec/untax/basedata/income/xml/UI_Income_Change_Input.xml");
	    	
	    	//取得主面板
	    	FPanel panel_main = (FPanel)uicf.createControlById("panel_main");
	    	
	    	//将主面板加入至对话框
	    	getContentPane().add(panel_main);
	        
	        //创建原收入项目信息面板
			incitemoldPanel.create(ConfigUtil.getStrViewObject("incitem", "inciteminputold_id"));
			// Old-panel controls are looked up by their configured ids and locked so that only the
			// new panel can be edited.
			FPanel pan_old = (FPanel) panel_main.getSubControl("panel_old");
			pan_old.addControl(incitemoldPanel); 
			
			//原执行单位
			FTreeAssistInput old_ien_id = new FTreeAssistInput();
			old_ien_id = (FTreeAssistInput) incitemoldPanel.getSubControl("ien_id");
	    	old_ien_id.setEditable(false);
	    	old_ien_id.setEnabled(false);
	    			
	    			
	    	//收费标准类型
			FComboBox feestandardtype = new FComboBox();
			feestandardtype = (FComboBox)incitemoldPanel.getSubControl("feestandardtype");
			feestandardtype.setEditable(false);
			feestandardtype.setEnabled(false);
			
			FTreeAssistInput old_itemsort_id = new FTreeAssistInput();
			old_itemsort_id = (FTreeAssistInput) incitemoldPanel.getSubControl("itemsort_id");
	    	old_itemsort_id.setEditable(false);
	    	old_itemsort_id.setEnabled(false);
	    	
	    	FTreeAssistInput old_file_id = new FTreeAssistInput();
			old_file_id = (FTreeAssistInput) incitemoldPanel.getSubControl("file_id");
	    	old_file_id.setEditable(false);
	    	old_file_id.setEnabled(false);
	    	
	    	FTreeAssistInput old_parent_id = new FTreeAssistInput();
			old_parent_id = (FTreeAssistInput) incitemoldPanel.getSubControl("parent_id");
	    	old_parent_id.setEditable(false);
	    	old_parent_id.setEnabled(false);
	    	
	    	FTreeAssistInput old_chargekind_id = new FTreeAssistInput();
	    	old_chargekind_id = (FTreeAssistInput) incitemoldPanel.getSubControl("chargekind_id");
	    	old_chargekind_id.setEditable(false);
	    	old_chargekind_id.setEnabled(false);
	    	
	    	FTreeAssistInput old_bs_id = new FTreeAssistInput();
	    	old_bs_id = (FTreeAssistInput) incitemoldPanel.getSubControl("bs_id");
	    	old_bs_id.setEditable(false);
	    	old_bs_id.setEnabled(false);
			
	    	//起用时间
	    	old_start_time = (FTextField) incitemoldPanel.getSubControl("begin_time");
	       	//终止时间
	    	old_end_time = (FTextField) incitemoldPanel.getSubControl("end_time");	
			
			
			// The new panel uses its own view object but the same control ids, so one row fills
			// both panels.
			incitemnewPanel.create(ConfigUtil.getStrViewObject("incitem", "inciteminputnew_id"));
			FPanel pan_new = (FPanel) panel_main.getSubControl("panel_new");
			pan_new.addControl(incitemnewPanel); 
			
			FTreeAssistInput new_ien_id = new FTreeAssistInput();
			new_ien_id = (FTreeAssistInput) incitemnewPanel.getSubControl("ien_id");
	    	new_ien_id.setEditable(false);
	    	new_ien_id.setEnabled(false);
	    	
	    	//起用时间
	    	start_time = (FTimeChooser) incitemnewPanel.getSubControl("begin_time");
	       	//终止时间
	    	end_time = (FTimeChooser) incitemnewPanel.getSubControl("end_time");
	    	
	    	fcusedate = (FCheckBox)incitemnewPanel.getSubControl("enable_usedate");
			// The listener is built on this dialog; valueChanged is the public handler that
			// re-applies the time-control state.
			fcusedate.addValueChangeListener(new RefValueChange(this));
			
			FTextField chr_code =
			    new FTextField();
			// The code is carried over from the old item and cannot be edited in the new panel.
			chr_code = (FTextField)incitemnewPanel.getSubControl("chr_code");
			//置为不可编辑状态
			chr_code.setEnabled(false);
			chr_code.setEditable(false);
			
			FTreeAssistInput parent_id = new FTreeAssistInput();
			parent_id = (FTreeAssistInput) incitemnewPanel.getSubControl("parent_id");
	    	parent_id.setEditable(false);
	    	parent_id.setEnabled(false);
			
			XMLData data = new XMLData();
			if(table != null)
			{
				// Both panels receive the same row, so the new panel starts as a copy of the old
				// values.
				data = table.getCurrentRow(); 
				
				incitemoldPanel.setData(data);
				incitemnewPanel.setData(data);
				// Only a non-null value equal to "1" turns the mode on; any other value leaves
				// enable_usedate empty.
				if (null != data.get("enable_usedate") && "1".equalsIgnoreCase(data.get("enable_usedate").toString())) {
					enable_usedate = "1";
				}
				// In this mode the times are filled in on save, so the choosers are locked and the
				// old panel's dates are blanked.
				if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1")) {
					this.fcusedate.setValue(Boolean.TRUE);
					
					//启用时间置灰
					this.start_time.setEditable(false);
					this.start_time.setEnabled(false);
					//终止时间置灰
					this.end_time.setEditable(false);
					this.end_time.setEnabled(false);
					
					old_start_time.setValue(null);
					old_end_time.setValue(null);
					
				}
			}
			
			// Every control of type "button" under this dialog gets an adapter bound to this
			// dialog; click below tells the buttons apart by id.
			List list = UITools.getControlByType(this,"button");
			for(int i=0; list!=null && i<list.size(); i++)
			{
				// Prints each button's index and text form to standard output.
				System.out.println(i+":"+list.get(i).toString());
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
			}
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    
	      Dimension d = new Dimension(800, 550);
		  setSize(d);
		  // Centers the 800 by 550 dialog, then moves it 60 pixels right and 60 up; on a 1920 by
		  // 1080 screen x is (1920-800)/2+60 = 620 and y is (1080-550)/2-60 = 205.
		  setLocation((Toolkit.getDefaultToolkit().getScreenSize().width
		                          - d.width) / 2+60,
		                          (Toolkit.getDefaultToolkit().getScreenSize().height
	            - d.height) / 2-60 );
		  // Blocks here until the modal dialog is disposed by click.
		  setVisible(true);
	    
	}

	public void click(ActionEvent e) {
	   String id = "";
	   try {
	   	// The id is read by reflection, so any source with a public no-argument getId returning a
	   	// String works; if the lookup or call fails, the error is logged and the event is ignored.
	   	Method m = e.getSource().getClass().getMethod("getId",null);
	        id = (String)m.invoke(e.getSource(),null);
	   }
	   catch (Exception e1) {
	        LogClient.error(e1.getMessage());
	        return;
	   }
	  
	   // Ids are compared without case; any id other than btn_ok and btn_cancel does nothing.
	   if(id.equalsIgnoreCase("btn_ok"))
	   {
//		确定按钮
		    
		    XMLData info = incitemnewPanel.getData(); 
		    
		    /** 数据校验 **/
		    if(!validate(info)){
	        	return;
			}
			       	
			try{
				// The edited values are saved as an added record: chr_id moves to old_chr_id, and
				// an empty ancestor_id takes the old id, so chr_id A1 with empty ancestor_id gives
				// old_chr_id A1 and ancestor_id A1, while an existing ancestor_id A0 is kept. A
				// missing chr_id throws here and ends in the failure message below.
				String old_chr_id = info.get("chr_id").toString();
				
				info.remove("chr_id");	
				info.put("old_chr_id", old_chr_id);
				if(info.get("ancestor_id")==null ||"".equalsIgnoreCase(info.get("ancestor_id").toString()))
				{
					info.remove("ancestor_id");
					info.put("ancestor_id",info.get("old_chr_id").toString());
				}
				// Every record saved from this dialog carries is_new "0".
				info.put("is_new", "0");
				// In validity-period mode both times are replaced: begin_time with the current
				// date string, and end_time with the date DateTimeUtils.getDate builds from the
				// login year plus the configured time/year offset, month 0 and day 1. A login year
				// or offset that is not an integer throws and shows the failure message.
				if ("1".equalsIgnoreCase(info.get("enable_usedate").toString())) {
					info.remove("begin_time");	
					info.put("begin_time", DateTimeUtils.getNowStrDate());
				
					info.remove("end_time");	
					info.put("end_time", DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(
		                    Global.loginYear) + Integer.parseInt(ConfigUtil.getStrViewObject("time","year")), 0, 1),DateTimeUtils.JAVA_DATE_FORMATTER));
				}
				
				// The returned flag is not checked, so the success message appears whenever no
				// exception is thrown. If an exception occurs, the dialog stays open and an
				// error message is shown.
				op.saveorUpdateIncomeData(info,"add", module_id);
				MessageBox mesg = new MessageBox("变更申请保存成功", 2, 1);
				mesg.setVisible(true);
				// The dialog closes only after a save that did not throw.
				this.dispose();
				
			}catch (Exception e1) {
		       
		       	e1.printStackTrace();
		       	MessageBox errMsg = new MessageBox(this, "变更申请保存失败", 2, 1);
		       	errMsg.setVisible(true);
		    }
	   }else if(id.equalsIgnoreCase("btn_cancel")){
		   // Cancel closes the dialog without saving anything.
		   this.dispose();
	   }
	}
	
	 
	   /** 
	   　 * 数据有效行验证方法。
	   　 * 
	   　 * 判断当前的数据是否合法有效，对数据进行验证。
	   　 * <br>如果数据合法, 立即返回true。如果数据有异常，则立即提示，并且返回false。
	   　 *   
	   　 * @return boolean
	   　 * 
	   　 */
		@SuppressWarnings("unchecked")
		private boolean validate(Map data) {
	    	
	    	  // Checks run in a fixed order and stop at the first failure, each with its own
	    	  // message; a value of only spaces counts as empty.
	    	  MessageBox msg = null;
	    	  
	    	  String ien_id = (String)data.get("ien_id");
	    	  if (ien_id == null || ien_id.trim().equalsIgnoreCase("")) {
	    		  msg = new MessageBox(this, "执收单位不能为空", 2, 1);
	              msg.setVisible(true);
	              return false;
	    	  }
	    	  
	    	  String chr_name = (String)data.get("chr_name");
	    	  if (chr_name == null || chr_name.trim().equalsIgnoreCase("")) {
	    		  msg = new MessageBox(this, "收入项目名称不能为空", 2, 1);
	              msg.setVisible(true);
	              return false;
	    	  }
	    	  
	    	  String itemsort_id = (String)data.get("itemsort_id");
	    	  if (itemsort_id == null || itemsort_id.trim().equalsIgnoreCase("")) {
	    		  msg = new MessageBox(this, "项目类别不能为空", 2, 1);
	              msg.setVisible(true);
	              return false;
	    	  }
	    	  
	    	  String chargekind_id = (String)data.get("chargekind_id");
	    	  if (chargekind_id == null || chargekind_id.trim().equalsIgnoreCase("")) {
	    		  msg = new MessageBox(this, "收费性质不能为空", 2, 1);
	              msg.setVisible(true);
	              return false;
	    	  }
	    	  
	    	  String bs_id = (String)data.get("bs_id");
	    	  if (bs_id == null || bs_id.trim().equalsIgnoreCase("")) {
	    		  msg = new MessageBox(this, "功能分类不能为空", 2, 1);
	              msg.setVisible(true);
	              return false;
	    	  }
	    	  

	  		// Times are required only when enable_usedate is not "1", since in that mode click
	  		// fills them in. Both strings are parsed with the default locale's date format; if
	  		// either fails to parse, the error is printed and the order check is skipped rather
	  		// than failed.
	  		if (!"1".equalsIgnoreCase(data.get("enable_usedate").toString())) {
		    	  String bg_time = (String)data.get("begin_time");
		    	  if (bg_time == null || bg_time.trim().equalsIgnoreCase("")) {
		    		  msg = new MessageBox(this, "启用时间不能为空", 2, 1);
		              msg.setVisible(true);
		              return false;
		    	  }
		    	  
		    	  String ed_time = (String)data.get("end_time");
		    	  if (ed_time == null || ed_time.trim().equalsIgnoreCase("")) {
		    		  msg = new MessageBox(this, "终止时间不能为空", 2, 1);
		              msg.setVisible(true);
		              return false;
		    	  }
		    	  
		    	  try {
		    		  Date end_time = DateFormat.getDateInstance().parse(ed_time);
		    		  Date begin_time = DateFormat.getDateInstance().parse(bg_time);
		    		  // Equal dates pass; only an end time earlier than the start time fails.
		    		  if (end_time.compareTo(begin_time) < 0) {
			    		  msg = new MessageBox(this, "终止时间不能小于启用时间", 2, 1);
			              msg.setVisible(true);
			              return false;
			    	  }
		    	  } catch (Exception e) {
					e.printStackTrace();
				}
		      }
	    	  
	    	  String feestandardtype = (String)data.get("feestandardtype");
	    	  if (feestandardtype == null || feestandardtype.trim().equalsIgnoreCase("")) {
	    		  msg = new MessageBox(this, "收费标准类型不能为空", 2, 1);
	              msg.setVisible(true);
	              return false;
	    	  }
	    	  
            //检查下限不能大于上限
	    	  try {
					// A missing or null limit passes. For example, uplimit 100 and lowlimit 50
					// pass, equal limits pass, and uplimit 50 with lowlimit 100 fails; a value
					// Double.valueOf cannot parse, such as an empty string, lands in the catch and
					// passes.
					if(!data.containsKey("uplimit")||!data.containsKey("lowlimit"))return true;
					if(null==data.get("uplimit")||null==data.get("lowlimit"))
						return true;
					Double duplimit = Double.valueOf(data.get("uplimit").toString());
					Double dlowlimit = Double.valueOf(data.get("lowlimit").toString());
					if(duplimit.compareTo(dlowlimit) >= 0){
						return true;
					}else{
						msg = new MessageBox(this, "下限不能大于上限", 2, 1);
			            msg.setVisible(true);
			            return false; 
						
					}
					
				} catch (Exception e) {
					 e.printStackTrace();
		    		 return true; 
				}
	      }


	public void valueChanged(ValueChangeEvent e) {
		// Every event re-reads the new panel's data rather than the event's value.
		this.doUsedate();
	}
	/**
	 * 根据是否启用生效期间切换生效/失效时间控件状态
	 */
	private void doUsedate() {
		// enable_usedate keeps its last value when the panel data has no such key.
		XMLData tmp = incitemnewPanel.getData();
		if (null != tmp.get("enable_usedate")) {
			enable_usedate = tmp.get("enable_usedate").toString();
		}
		if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1")) {
			
			//启用时间置灰
			this.start_time.setTitle("生效时间");
			this.start_time.setEditable(false);
			this.start_time.setEnabled(false);
			// Values are cleared because click fills both times on save in this mode.
			this.start_time.setValue(null);
			
			this.end_time.setTitle("失效时间");
			this.end_time.setEditable(false);
			this.end_time.setEnabled(false);
			this.end_time.setValue(null);
			
		} else {
			
			// Leaving the mode preselects the current date as the start time while the end time
			// keeps what it held; the starred titles match validate, which requires both times in
			// this state.
			this.start_time.timeSelect(new Date());
			
			this.start_time.setTitle("生效时间*");
			this.start_time.setEditable(true);
			this.start_time.setEnabled(true);
			
			this.end_time.setTitle("失效时间*");
			this.end_time.setEditable(true);
			this.end_time.setEnabled(true);
			
		}
		
	}
}
