/*
 * Builds a modal dialog for adding or editing a unit income item, laying it out from an XML
 * description and embedding a configured input panel that holds the item fields. The isNew flag
 * picks the mode: edit mode fills the panel from the table's current row, add mode presets the
 * unit and turns on automatic usage dates. The shared enable_usedate field and the date choosers
 * are kept in step by doUsedate when the checkbox changes. On the confirm button, doAdd or
 * doModify copies the panel data into a new record, checks it with validate, and hands it to
 * Income_Operation with "add" or "mod".
 */
package com.milatec.untax.basedata.income.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FormatManager;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.income.operation.Income_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class UI_Income_Modify extends JDialog{

	private static final long serialVersionUID = 1L;
	private FPanel panel;
	/**
	 * Holds all item fields; getData here is the single source for saving and validating, and
	 * setData the single way rows are loaded.
	 */
	private FInputPanel inciteminputPanel = new FInputPanel();
	private boolean isNew;
    /**
     * Passed unchanged to every save call so the operation layer knows which module issued it.
     */
    private String module_id = null;
	/**
	 * Used only in edit mode: its current row supplies the initial values and the chr_id that
	 * identifies the record to update.
	 */
	private FTable table;
	private Income_Operation op = new Income_Operation();
	public UI_Income_Modify(JFrame frame, String module_id, FTable table,
			boolean isNew) {
		// The dialog is modal, and initize ends with setVisible(true), so this constructor does
		// not return until the dialog is disposed; failures during setup are only printed.
		super(frame, (isNew?"单位项目申报":"单位项目申报修改"), true);
		this.isNew = isNew;
		this.table = table;
        this.module_id = module_id;
		try {
			initize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Placeholders; initize replaces ien_id, uplimit and lowlimit with the controls found in the
	 * input panel, so listeners must be attached after those lookups.
	 */
	FTreeAssistInput ien_id = new FTreeAssistInput();
	FDecimalField uplimit= new FDecimalField();
	FDecimalField lowlimit = new FDecimalField();
	private FTimeChooser start_time;
    private FTimeChooser end_time;
    /**
     * Replaced in initize by the "enable_usedate" checkbox from the XML layout, whose changes
     * reach valueChanged through RefValueChange.
     */
    private FCheckBox fcusedate = new FCheckBox();
    private FCheckBox feelicencecode_ismod;
    private FTextArea file_no;
    private FTextField feelicencecode;
	public void initize() throws Exception {
	    try {
	        UIControlFactory factory = new UIControlFactory(
	            "com/milatec/untax/basedata/income/xml/UI_Income_Edit.xml");
	        panel = (FPanel) factory.createControlById("panel");
	        this.getContentPane().add(panel);
                FLabel title = (FLabel)UITools.getFirstControlById(this, "incomelabel");
	        title.setTitle("单位项目申报");
	        // The panel's layout id comes from configuration, so the sub-controls looked up below
	        // ("ien_id", "uplimit", "lowlimit") must exist in that configured view.
	        inciteminputPanel.create(ConfigUtil.getStrViewObject("incitem", "inciteminput_id"));
	        FPanel incomepanel = (FPanel)panel.getSubControl("incomepanel");
	        inciteminputPanel.setLeftInset(50);
	        inciteminputPanel.setRightInset(50);
	        incomepanel.addControl(inciteminputPanel);
	        start_time = (FTimeChooser)UITools.getFirstControlById(this,"begin_time");
            end_time = (FTimeChooser)UITools.getFirstControlById(this,"end_time");
            fcusedate = (FCheckBox)UITools.getFirstControlById(this,"enable_usedate");
            fcusedate.addValueChangeListener(new RefValueChange(this));
            feelicencecode_ismod = (FCheckBox) UITools.getFirstControlById(this, "feelicencecode_ismod");
            feelicencecode = (FTextField) UITools.getFirstControlById(this, "feelicencecode");
            file_no = (FTextArea) UITools.getFirstControlById(this, "file_no");
	        ien_id = (FTreeAssistInput) inciteminputPanel.getSubControl("ien_id");
	        // Limits the unit tree to units linked to the logged-in user's code through the
	        // user-management table.
	        ien_id.setSearchCondition(" and chr_id in (select i.ien_id " +
		            " from untax_ienusermanage  i ,sys_user u where i.user_id=u.user_id and u.user_code='"+Global.user_code+"') ");	       
	        if (!isNew) {
                XMLData temp = this.table.getCurrentRow();
                if(null != temp){
                    this.inciteminputPanel.setData(temp);
                }
                // In edit mode a stored flag of "1" sets the shared enable_usedate field, which
                // the block below then uses to lock the date choosers.
                if(null != temp.get("enable_usedate") && "1".equalsIgnoreCase(temp.get("enable_usedate").toString())){
                    enable_usedate = "1";
                }
                // Any stored value other than "1", including a missing one, leaves the
                // licence-code flag unticked.
                if(null != temp.get("feelicencecode_ismod") && "1".equals(temp.get("feelicencecode_ismod").toString())){
                    feelicencecode_ismod.setValue(Boolean.TRUE);
                }else{
                    feelicencecode_ismod.setValue(Boolean.FALSE);
                }
                if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1")){
                    fcusedate.setValue(Boolean.TRUE);
                    this.start_time.setEditable(false);
                    this.start_time.setEnabled(false);
                    this.end_time.setEditable(false);
                    this.end_time.setEnabled(false);
                }
            }else{//新增
            	// New items start with the user's default unit, with the licence flag ticked and
            	// usage dates automatic, so both date choosers stay locked until the checkbox is
            	// cleared.
            	ien_id.setValue(op.getDefaultUserEnterprise().get("ien_id").toString());
                fcusedate.setValue(Boolean.TRUE);
                feelicencecode_ismod.setValue(Boolean.TRUE);
                enable_usedate = "1";
                this.start_time.setEditable(false);
                this.start_time.setEnabled(false);
                this.end_time.setEditable(false);
                this.end_time.setEnabled(false);
            }
	        uplimit = (FDecimalField)inciteminputPanel.getSubControl("uplimit");    	    
	        uplimit.setFormat(FormatManager.getDecimalNumberFormat());
	        // On focus loss the field's value is written back into it, which runs it through the
	        // decimal format set just above.
	        uplimit.getEditor().addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					System.out.println("+");
				}
				public void focusLost(FocusEvent e) {
					uplimit.setValue(uplimit.getValue());
					
				}
			});
	        lowlimit = (FDecimalField)inciteminputPanel.getSubControl("lowlimit");    	    
	        lowlimit.setFormat(FormatManager.getDecimalNumberFormat());
	        lowlimit.getEditor().addFocusListener(new FocusListener() {
				
				public void focusGained(FocusEvent e) {
					System.out.println("+");
				}
				
				public void focusLost(FocusEvent e) {
					lowlimit.setValue(lowlimit.getValue());
				}
			});
			// Every button found in the dialog gets the same RefAdapter, so click must tell the
			// buttons apart by id.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));

			}
	        Dimension d = new Dimension(530, 580);
	        this.setSize(d);
	        // Centres the dialog and then shifts it 60 pixels right and 60 up; on a 1920x1080
	        // screen x is (1920-530)/2+60 = 755 and y is (1080-580)/2-60 = 190.
	        this.setLocation(
	            (
	                java.awt.Toolkit.getDefaultToolkit().getScreenSize().width
	                    - d.width)
	                / 2 + 60,
	            (
	                java.awt.Toolkit.getDefaultToolkit().getScreenSize().height
	                    - d.height)
	                / 2 - 60);
	        this.setVisible(true);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	public void click(java.awt.event.ActionEvent e) {
		String id = "";
		try {
			// The event source type is not fixed, so getId is called by reflection; if the source
			// has no such method the error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			// 异常
			LogClient.error(e1.getMessage());
			return;
		}
		// Ids are compared ignoring case; any id other than these two does nothing.
		if (id.equalsIgnoreCase("btn_ok")) {
	        if(isNew){
	            doAdd();
	        }else{
	            doModify();
	        }
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			this.dispose();
		}
	}
	/**
	 * Validates the raw panel data first and only then builds the record, so a failed check shows
	 * its message and leaves the dialog open.
	 */
	private void doAdd(){
	    try{
	        XMLData info = inciteminputPanel.getData();
	        if(validate(info)){
	            XMLData temp = new XMLData();
	            // Reads enable_usedate with toString, so a missing value throws and is caught
	            // below without saving. With "1", begin_time becomes today's date and end_time a
	            // date built from the login year plus the configured "time"/"year" offset, with
	            // month 0 and day 1; a non-numeric year or offset also ends in the catch.
	            if("1".equalsIgnoreCase(info.get("enable_usedate").toString())){
	                info.remove("begin_time");
                    info.put("begin_time",DateTimeUtils.getNowStrDate());
	                info.remove("end_time");
	                info.put("end_time",DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(Global.loginYear)+Integer.parseInt(ConfigUtil.getStrViewObject("time", "year")), 0, 1),DateTimeUtils.JAVA_DATE_FORMATTER));
	            }
	            // Only known keys are copied into the new record; the date, limit and text fields
	            // are skipped when null, so absent values are not sent.
	            if(info.containsKey("ien_id")){
	                temp.put("ien_id",info.get("ien_id"));
	            }
	            // 行政征管费规范标识和发文字号
	            if(info.containsKey("feelicencecode_ismod")){
	                temp.put("feelicencecode_ismod", info.get("feelicencecode_ismod"));
	            }
	            if(info.containsKey("feelicencecode")){
	                temp.put("feelicencecode", info.get("feelicencecode"));
	            }
	            if(info.containsKey("file_no")){
	                temp.put("file_no", info.get("file_no"));
	            }
	            if(info.containsKey("chr_name")){
	                temp.put("chr_name",info.get("chr_name"));
	            }
	            if(info.containsKey("itemsort_id")){
	                temp.put("itemsort_id",info.get("itemsort_id"));
	            }
	            if(info.containsKey("chargekind_id")){
	                temp.put("chargekind_id",info.get("chargekind_id"));
	            }
	            if(info.containsKey("begin_time") && null != info.get("begin_time")){
	                temp.put("begin_time",info.get("begin_time"));
	            }
	            if(info.containsKey("end_time") && null != info.get("end_time")){
	                temp.put("end_time",info.get("end_time"));
	            }
	            if(info.containsKey("remark") && null != info.get("remark")){
	                temp.put("remark",info.get("remark"));
	            }
	            if(info.containsKey("keyword") && null != info.get("keyword")){
	                temp.put("keyword",info.get("keyword"));
	            }
	            if(info.containsKey("uplimit") && null != info.get("uplimit")){
	                temp.put("uplimit",info.get("uplimit"));
	            }
	            if(info.containsKey("lowlimit") && null != info.get("lowlimit")){
	                temp.put("lowlimit",info.get("lowlimit"));
	            }
	            if(info.containsKey("measure") && null != info.get("measure")){
	                temp.put("measure",info.get("measure"));
	            }
	            if(info.containsKey("feestandardtype") && null != info.get("feestandardtype")){
	                temp.put("feestandardtype",info.get("feestandardtype"));
	            }
	            if(info.containsKey("file_id") && null != info.get("file_id")){
	                temp.put("file_id",info.get("file_id"));
	            }
	            if(info.containsKey("enable_usedate") && null != info.get("enable_usedate")){
	                temp.put("enable_usedate",info.get("enable_usedate"));
	            }
                if(info.containsKey("bs_id") && null != info.get("bs_id")){
                    temp.put("bs_id",info.get("bs_id"));
                }
	            // Marks the record as new for the save call together with the "add" operation.
	            temp.put("is_new", "1");
	            op.saveorUpdateIncomeData(temp, "add", module_id);
	            // The success box is shown before dispose, so the message appears while the dialog
	            // is still open.
	            MessageBox mesg = new MessageBox("该单位项目申报成功!", 2, 1);
	            mesg.setVisible(true);                
	            dispose();    
	        }
	    }catch(Exception ez){
	        ez.printStackTrace();
	    }
	}

	/**
	 * Unlike doAdd, this builds the record and replaces the dates before validating, so validate
	 * sees the substituted dates.
	 */
	private void doModify(){
	    try {
            XMLData info = inciteminputPanel.getData();
            XMLData temp = new XMLData();
            // The record id comes from the table's selected row, not from the panel, so the row
            // must still be selected when confirm is pressed.
            temp.put("chr_id", this.table.getCurrentRow().get("chr_id").toString());
            if(info.containsKey("ien_id")){
                temp.put("ien_id",info.get("ien_id"));
            }
            // 行政征管费规范标识和发文字号
            if(info.containsKey("feelicencecode_ismod")){
                temp.put("feelicencecode_ismod", info.get("feelicencecode_ismod"));
            }
            if(info.containsKey("feelicencecode")){
                temp.put("feelicencecode", info.get("feelicencecode"));
            }
            if(info.containsKey("file_no")){
                temp.put("file_no", info.get("file_no"));
            }
            if(info.containsKey("chr_name")){
                temp.put("chr_name",info.get("chr_name"));
            }
            if(info.containsKey("itemsort_id")){
                temp.put("itemsort_id",info.get("itemsort_id"));
            }
            if(info.containsKey("chargekind_id")){
                temp.put("chargekind_id",info.get("chargekind_id"));
            }
            // Here begin_time and end_time are copied even when null, unlike in doAdd.
            if(info.containsKey("begin_time")){
                temp.put("begin_time",info.get("begin_time"));
            }
            if(info.containsKey("end_time")){
                temp.put("end_time",info.get("end_time"));
            }
            if(info.containsKey("remark") && null != info.get("remark")){
                temp.put("remark",info.get("remark"));
            }
            if(info.containsKey("keyword") && null != info.get("keyword")){
                temp.put("keyword",info.get("keyword"));
            }
            if(info.containsKey("file_id") && null != info.get("file_id")){
                temp.put("file_id",info.get("file_id"));
            }
            if(info.containsKey("uplimit") && null != info.get("uplimit")){
                temp.put("uplimit",info.get("uplimit"));
            }
            if(info.containsKey("lowlimit") && null != info.get("lowlimit")){
                temp.put("lowlimit",info.get("lowlimit"));
            }
            if(info.containsKey("measure") && null != info.get("measure")){
                temp.put("measure",info.get("measure"));
            }
            if(info.containsKey("feestandardtype") && null != info.get("feestandardtype")){
                temp.put("feestandardtype",info.get("feestandardtype"));
            }
            if(info.containsKey("enable_usedate") && null != info.get("enable_usedate")){
                temp.put("enable_usedate",info.get("enable_usedate"));
            }
            if(info.containsKey("bs_id") && null != info.get("bs_id")){
                temp.put("bs_id",info.get("bs_id"));
            }
            // With automatic dates, the freshly computed today and end dates overwrite whatever
            // was copied above into both info and the record.
            if("1".equalsIgnoreCase(info.get("enable_usedate").toString())){
                info.remove("begin_time");
                info.put("begin_time",DateTimeUtils.getNowStrDate());
                info.remove("end_time");
                info.put("end_time",DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(Global.loginYear)+Integer.parseInt(ConfigUtil.getStrViewObject("time", "year")), 0, 1),DateTimeUtils.JAVA_DATE_FORMATTER));
                temp.put("begin_time",info.get("begin_time"));
                temp.put("end_time",info.get("end_time"));
            }
            // On failure validate has already shown its message; nothing is saved and the dialog
            // stays open.
            if(validate(info)){
                op.saveorUpdateIncomeData(temp, "mod", module_id);
                MessageBox mesg = new MessageBox("该单位项目修改成功!", 2, 1);
                mesg.setVisible(true);                
                dispose();    
            }
        } catch (Exception ez) {
            ez.printStackTrace();
        }
	}
	/**
	 * Checks run in a fixed order and stop at the first failure, showing one message box and
	 * returning false. Values are cast straight to String, so a non-string value throws to the
	 * caller's catch.
	 */
	private boolean validate(Map data) {
	    MessageBox msg = null;
	    //一级验证
	    String ien_id = (String) data.get("ien_id");
	    // Blank means null or only whitespace; "  " fails the same way as a missing unit.
	    if (ien_id == null || ien_id.trim().equalsIgnoreCase("")) {
	        msg =
	            new MessageBox(this, "执收单位不能为空", 2, 1);
	        msg.setVisible(true);
	        ((FTextField) UITools.getFirstControlById(this, "ien_id")).setFocus();
	        return false;
	    }
	    String chr_name = (String) data.get("chr_name");
	    if (chr_name == null || chr_name.trim().equalsIgnoreCase("")) {
	        msg =
	            new MessageBox(this, "收入项目名称不能为空", 2, 1);
	        msg.setVisible(true);
	        return false;
	    }
    // Begin and end times are required and compared only when usage dates are not automatic;
    // enable_usedate must be present or toString throws.
    if (!"1".equalsIgnoreCase(data.get("enable_usedate").toString())) {
        String bg_time = (String) data.get("begin_time");
        if (bg_time == null || bg_time.trim().equalsIgnoreCase("")) {
            msg =
                new MessageBox(this, "启用时间不能为空", 2, 1);
            msg.setVisible(true);
            ((FTimeChooser) UITools.getFirstControlById(this, "begin_time")).setFocus();
            return false;
        }
        String ed_time = (String) data.get("end_time");
        if (ed_time == null || ed_time.trim().equalsIgnoreCase("")) {
            msg =
                new MessageBox(this, "终止时间不能为空", 2, 1);
            msg.setVisible(true);
            ((FTimeChooser) UITools.getFirstControlById(this, "end_time")).setFocus();
            return false;
        }
        try {
            // Both strings are parsed with the default-locale date format; if either cannot be
            // parsed the exception is printed and the order check is skipped, so the data still
            // passes.
            Date end_time = DateFormat.getDateInstance().parse(ed_time);
            Date begin_time = DateFormat.getDateInstance().parse(bg_time);
            // Equal dates are accepted; only an end strictly earlier than the start is rejected.
            if(end_time.compareTo(begin_time)<0){
                msg =
                    new MessageBox(this, "终止时间不能小于启用时间", 2, 1);
                  msg.setVisible(true);
                  return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	    String feestandardtype = (String) data.get("feestandardtype");
	    if (feestandardtype == null || feestandardtype.trim().equalsIgnoreCase("")) {
	        msg =
	            new MessageBox(this, "收费标准类型不能为空", 2, 1);
	        msg.setVisible(true);
	        ((FTimeChooser) UITools.getFirstControlById(this, "feestandardtype")).setFocus();
	        return false;
	    }
	    // The limits are compared only when both are present and non-null, so one limit alone
	    // always passes.
	    if(data.containsKey("uplimit") && data.containsKey("lowlimit") && null!=data.get("uplimit") && null!=data.get("lowlimit")){
	            Double duplimit =Double.valueOf(data.get("uplimit").toString());
	            Double dlowlimit = Double.valueOf(data.get("lowlimit").toString());
	            // Rejects when the upper limit is below the lower; for example upper 100 and lower
	            // 200 gives a negative compareTo and fails, while equal limits pass.
	            if (duplimit.compareTo(dlowlimit)<0) {
	                msg = new MessageBox(this, "下限不能大于上限", 2, 1);
	                msg.setVisible(true);
	                return false;    
	            }   
	    }
	     
      return true;
	}
	//获取收入项目的信息
	protected XMLData getinciteminfo(){
		return inciteminputPanel.getData();
	}
	//给录入框设置值
	protected void setinciteminfo(XMLData xmldata){
		inciteminputPanel.setData(xmldata);
	}
	/**
	 * Shared by initize and doUsedate; "1" means the usage dates are set automatically. Its
	 * initializer runs before the constructor body, so it is "" when initize starts.
	 */
	private String enable_usedate = "";
	/**
	 * Any value change on the usage-date checkbox re-applies the date chooser state.
	 */
	public void valueChanged(ValueChangeEvent e) {
        doUsedate();
    }
    private void doUsedate(){
        XMLData tmp = inciteminputPanel.getData();
        // If the panel has no enable_usedate value, the last known value is kept rather than
        // cleared.
        if(null!=tmp.get("enable_usedate")){
            enable_usedate = tmp.get("enable_usedate").toString();
        }
        // Automatic dates lock and empty both choosers, since doAdd and doModify supply the dates
        // at save time.
        if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1")){
            this.start_time.setTitle("生效时间");
            this.start_time.setEditable(false);
            this.start_time.setEnabled(false);
            this.start_time.setValue(null);
            this.end_time.setTitle("失效时间");
            this.end_time.setEditable(false);
            this.end_time.setEnabled(false);
            this.end_time.setValue(null);
        }else{
            // Manual dates unlock both choosers, prefill the start with the current time, and add
            // an asterisk to the titles, matching the required-date check in validate.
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
