/*
 * Shows a modal dialog for adding, editing or viewing one bill style, built from an XML layout and
 * saved through an IBS_BillName service bean taken from a Spring configuration. The constructor
 * gets the controls, sets limits and listeners, and in "updata" or "manage" mode fills the form
 * from the row checked in the main screen's table. In "manage" mode the fields are also locked.
 * click reads the pressed control's id, checks the inputs and starts a worker thread named "save"
 * or "yulan", and run picks its job by that thread name. A save packs the controls into an XMLData
 * and hands it to saveorUpdateKindData with the mode. It then either replaces the edited row in
 * the main table or reloads the table's current page. The fields method, guid, row and parentTable
 * are set while loading and read later by click and run.
 */
package com.milatec.untax.billbaseinfo.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FIntegerField;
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
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.reportcy.report.op.ReportCore;
import com.milatec.pf.reportcy.report.ui.ReportDisplayPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillName;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.ShowMessage;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so this one instance is the target of both worker threads; run tells the
 * save job from the preview job by the current thread's name.
 */
public class UI_BillName_Edit extends JDialog implements Runnable {
    private FPanel panel;
    private FTextField name_num;
    private FTextField name_name;
    private FTreeAssistInput name_kind;
    private FTextField prickle;
    private FIntegerField name_unit_number;
    private FIntegerField name_unit_couplet;
    private FComboBox name_direct;
    private FComboBox name_usage_way;
    private FDecimalField name_bill_value;
    private FIntegerField name_bill_length;
    private FIntegerField name_verify_length;
    private FIntegerField name_stock_upper;
    private FIntegerField name_stock_lower;
    private FIntegerField inforows;
    private FTextArea name_remak;
    private FCheckBox enabled;
    private FCheckBox strict;
    private FCheckBox ration;
    private FTextField track;
    private FTextField reportid;
    private FTimeChooser end_date;
    private FTreeAssistInput printery_id;
    private FTreeAssistInput print_price_id;
    private FTreeAssistInput finance_price_id;
    private FTreeAssistInput dispatch_price_id;
    private FTreeAssistInput instore_price_id;
    private FTreeAssistInput receive_price_id;
    private FTreeAssistInput putsale_price_id;
    private FTreeAssistInput distribute_price_id;
    private FIntegerField packnum;
    private FIntegerField canusemonths;
    private FTreeAssistInput name_parent_id;
    private FTextField name_parent_value;
    private FTextField billspec;
    private FCheckBox isnotice;
    private FCheckBox ismanage;
    private FTreeAssistInput incitemid;
    /**
     * Main screen that opened the dialog; its lTable supplies the row being edited and receives
     * the saved row, and its paging fields drive the reload after an add.
     */
    private UI_BillName_Main bgMain;
    /**
     * Mode string passed to the constructor: "add", "updata" or "manage". It is compared with
     * equals in the constructor, click and run, and is also passed to the service and to
     * ShowMessage on a successful save.
     */
    private String method;
    /**
     * Id of the record being edited, copied from the loaded row's "cchrid". Only updateData and
     * unUpdateData set it, so in add mode it stays null when it is put under "guid".
     */
    private String guid;
    /**
     * Index in parentTable of the row being edited; after an update save, the row at this index is
     * deleted and the saved data is inserted at the same place.
     */
    int row = 0;
    private String parent_id;
    private FListPanel listPanel;
    private IBS_BillName billNameBean;
/**
 * Main screen's table, assigned from bgMain.lTable only by the two load methods, so in add mode it
 * stays null; the add branches in click and run do not read it.
 */
public FListPanel parentTable; 
    

    
    /**
     * Method is the mode string. Everything here runs inside one try, so a failure in any step is
     * printed and the dialog is never shown.
     */
    public UI_BillName_Edit(UI_BillName_Main bgMain, String Method) {
        super(Global.mainFrame, "票据样式录入界面", true);
        try {
            // Controls are created from the XML layout, and each getSubControl id below must exist
            // there under that name.
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billbaseinfo/xml/BillName_Edit.xml");
            panel = (FPanel) factory.createControlById("panel_main");    
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billbaseinfo/conf/BillName_Conf.xml");
            billNameBean = (IBS_BillName)factoryBean.getBean("UnTax.BillName_Service");
            
            this.getContentPane().add(panel);
            // Each control of type "button" gets a RefAdapter on this dialog as its action
            // listener; the loop guard skips a null list.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; (list != null) && (i < list.size()); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }
            //将主背景及新增方式的传参送入
            this.bgMain = bgMain;
            this.method = Method;
         
            //获得控件
            name_num = (FTextField) panel.getSubControl("chr_code");
            name_name = (FTextField) panel.getSubControl("chr_name");
            name_kind = (FTreeAssistInput) panel.getSubControl("billkind");
            
            prickle = (FTextField) panel.getSubControl("prickle");
            // prickle and unit_number are hidden; the save still sends prickle's value but always
            // sends unit_number as "0".
            prickle.setVisible(false);
            name_unit_number = (FIntegerField) panel.getSubControl("unit_number");
            name_unit_number.setMaxValue(Long.valueOf("1000000000"));
            name_unit_number.setVisible(false);
            
            name_unit_couplet = (FIntegerField) panel.getSubControl("unit_couplet");
            name_unit_couplet.setMaxValue(Long.valueOf("1000000000"));
            
            name_direct = (FComboBox) panel.getSubControl("direct");
            name_usage_way = (FComboBox) panel.getSubControl("usage_way");
            
            name_bill_value = (FDecimalField) panel.getSubControl("bill_value");
            name_bill_value.setDoubleBuffered(true);
            name_bill_value.setFormat(FormatManager.getDecimalNumberFormat());
            name_bill_value.setMaxValue(Long.valueOf("1000000000"));
            // The face value starts read-only and only becomes editable while the ration box is
            // checked.
            name_bill_value.setEditable(false);
            name_bill_value.getEditor().addFocusListener(new FocusListener(){

				public void focusGained(FocusEvent e) {
				}

				// On focus loss the value is set back through setValue, so the editor shows what
				// the control holds rather than the raw typed text.
				public void focusLost(FocusEvent e) {
					name_bill_value.setValue(name_bill_value.getValue());
				}
            	
            });
            
            ration=(FCheckBox)panel.getSubControl("ration");
            // Checking ration unlocks the face value. Unchecking it resets the value to "0.00" and
            // locks it again, so a style without ration is saved with a zero face value.
            ration.addValueChangeListener(new ValueChangeListener(){
	            public void valueChanged(ValueChangeEvent e){
	                try{
	                    if((Boolean)ration.getValue()){
	                        name_bill_value.setEditable(true);
	                    }
	                    else{
	                        name_bill_value.setValue("0.00");
	                        name_bill_value.setEditable(false);
	                    }    
	                }catch(Exception ex){
	                    ex.printStackTrace();
	                }
	            }
            });
            name_bill_length = (FIntegerField) panel.getSubControl("bill_length");
            // Bill number length may not exceed 51, while most other counts here are capped at
            // 1000000000.
            name_bill_length.setMaxValue(Long.valueOf("51"));
            name_verify_length = (FIntegerField) panel.getSubControl("verify_length");
            name_verify_length.setMaxValue(Long.valueOf("1000000000"));

            name_stock_upper = (FIntegerField) panel.getSubControl("stock_upper");
            name_stock_upper.setMaxValue(Long.valueOf("1000000000"));
            name_stock_lower = (FIntegerField) panel.getSubControl("stock_lower");
            name_stock_lower.setMaxValue(Long.valueOf("1000000000"));

            name_remak = (FTextArea) panel.getSubControl("remark");
            enabled = (FCheckBox)panel.getSubControl("enabled");
            strict = (FCheckBox)panel.getSubControl("strict");
            
            inforows = (FIntegerField)panel.getSubControl("inforows");
            // Detail row count is capped at 1000.
            inforows.setMaxValue(Long.valueOf("1000"));
            
            ration = (FCheckBox)panel.getSubControl("ration");
            
            track = (FTextField)panel.getSubControl("track");
            
            reportid = (FTextField) panel.getSubControl("report_id");
            end_date = (FTimeChooser)panel.getSubControl("end_date");
            
            packnum = (FIntegerField)panel.getSubControl("packnum");
            // Copies per book default to 1; the save rejects a missing value and any value of 0 or
            // less.
            packnum.setValue(1);
            
            billspec = (FTextField)panel.getSubControl("billspec");
            incitemid = (FTreeAssistInput)panel.getSubControl("incitemid");
            incitemid.setIsSetValueByExistingData(false);
            // Limits the income item lookup to entries whose is_deleted is 0.
            incitemid.setSearchCondition(" and is_deleted = 0");
            
            canusemonths = (FIntegerField)panel.getSubControl("canusemonths");
            
            //定价单位设置
            printery_id = (FTreeAssistInput)panel.getSubControl("printery_id");
            // Each pricing unit lookup is configured the same way, with
            // setIsSetValueByExistingData(false).
            printery_id.setIsSetValueByExistingData(false);
            
            print_price_id = (FTreeAssistInput)panel.getSubControl("print_price_id");
            print_price_id.setIsSetValueByExistingData(false);
            
            finance_price_id = (FTreeAssistInput)panel.getSubControl("finance_price_id");
            finance_price_id.setIsSetValueByExistingData(false);
            
            dispatch_price_id = (FTreeAssistInput)panel.getSubControl("dispatch_price_id");
            dispatch_price_id.setIsSetValueByExistingData(false);
            
            instore_price_id = (FTreeAssistInput)panel.getSubControl("instore_price_id");
            instore_price_id.setIsSetValueByExistingData(false);
            
            receive_price_id = (FTreeAssistInput)panel.getSubControl("receive_price_id");
            receive_price_id.setIsSetValueByExistingData(false);
            
            putsale_price_id = (FTreeAssistInput)panel.getSubControl("putsale_price_id");
            putsale_price_id.setIsSetValueByExistingData(false);
            
            distribute_price_id = (FTreeAssistInput)panel.getSubControl("distribute_price_id");
            distribute_price_id.setIsSetValueByExistingData(false);
            
            name_parent_id = (FTreeAssistInput) panel.getSubControl("parent_id");
            name_parent_value = (FTextField) panel.getSubControl("name_parent_value");
            
            isnotice = (FCheckBox)panel.getSubControl("isnotice");
            ismanage = (FCheckBox)panel.getSubControl("ismanage");
            
            //设置参照下拉
            name_kind.setSource("BILLKIND");
            name_kind.setIsSetValueByExistingData(false);
            
            name_parent_id.setSource("UNTAX_BILLTYPE");
            name_parent_id.setIsSetValueByExistingData(false);
            name_parent_value.setVisible(false);
            // Keeps parent_id in step with the parent lookup; an exception from reading the value,
            // such as a null value, is swallowed.
            name_parent_id.addValueChangeListener(new ValueChangeListener(){
                public void valueChanged(ValueChangeEvent e){
                    try{
                      parent_id=name_parent_id.getValue().toString();
                    }catch(Exception ex){
                        
                    }
      
                }
            });
            
            // Loading has to come before setVisible, because making a modal dialog visible blocks
            // until it is closed. For "add" neither branch runs and the form keeps its defaults.
            if(Method.equals("updata")){
                updateData();
            } 
            if(Method.equals("manage")){
                unUpdateData();
            }
            // Centres the dialog. For example, on a 1920x1080 screen it is placed at
            // x=(1920-780)/2=570 and y=(1080-548)/2=266.
            Dimension d = new Dimension(780,548);
            this.setSize(d);
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width)/ 2, (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            // Because the dialog is modal, the constructor returns only after the dialog is
            // disposed.
            this.setVisible(true);
        } catch (Exception err) {
        		err.printStackTrace();
        }
    }

    /**
     * 单击事件
     * @param e
     */
    public void click(ActionEvent e) {
        // The id comes from a reflective getId call, so any source control with that method works.
        // If the lookup fails, the error is logged and the click is ignored.
        String id = "";
        try  {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        /**
         * 保存
         */
        if (id.equalsIgnoreCase("btn_save")) {
            try  {
            	// In manage mode a save only shows a message and changes nothing.
            	if(method.equals("manage")){
            		MessageBox msg = new MessageBox("当前票据样式不能修改！",2,1);
            		msg.setVisible(true);
            	}else {
                	// Missing code or name shows a configured message and returns; the checks
                	// after these throw, and the catch below shows the exception's text in a
                	// MessageBox.
                	if (this.name_num.getValue().toString()==null || this.name_num.getValue().toString().equals("") ) {
                		ShowMessage.showMessageBox("billname","chrid");
                    	return ;
                	}
                	if (this.name_name.getValue().toString()==null || this.name_name.getValue().toString().equals("")) {
                    	ShowMessage.showMessageBox("billname","chrname");
                    	return ;
                	}
                	if (this.name_kind.getValue()==null) {
                        throw new Exception("票据种类不能为空!");
                    }
                	if (this.name_unit_couplet.getValue()==null || this.name_unit_couplet.getValue().toString().equals("")) {
                        throw new Exception("单位联数不能为空!");
                    }
                	if (this.name_stock_upper.getValue()==null || this.name_stock_upper.getValue().toString().equals("")) {
                        throw new Exception("库存上限不能为空!");
                    }
                	if (this.name_stock_lower.getValue()==null || this.name_stock_lower.getValue().toString().equals("")) {
                        throw new Exception("库存下限不能为空!");
                    }
                	if (inforows.getValue()==null || inforows.getValue().toString().equals("")) {
                        throw new Exception("明细行数不能为空!");
                    }
                	if (name_bill_length.getValue()==null || name_bill_length.getValue().toString().equals("")) {
                        throw new Exception("票号长度不能为空!");
                    }
                	if (name_verify_length.getValue()==null || name_verify_length.getValue().toString().equals("")) {
                        throw new Exception("验证码长度不能为空!");
                    }
                	// With ration checked, the face value must be non-null and its string form
                	// must not be "0.0"; with ration unchecked, this check is skipped.
                	if ((Boolean)ration.getValue() && ( this.name_bill_value.getValue()==null || this.name_bill_value.getValue().toString().equals("0.0")) ) {
                        throw new Exception("票据面额不能为0!");
                    }
                	if (this.packnum.getValue() == null || this.packnum.getValue().equals("")) {
                		throw new Exception("每本份数不能为空！");
                	}
                	// The value is parsed from its string, so "0" is rejected here and text that
                	// is not a number throws NumberFormatException, which the catch displays.
                	if (Integer.parseInt(this.packnum.getValue().toString()) <=  0) {
                		throw new Exception("每本份数必须大于0");
                	}
                	//判断编码是否重复
                	if (method.equals("add")) {
                		if (billNameBean.findDataById(this.name_num.getValue().toString(),null)){
                    		ShowMessage.showMessageBox("billname","chrid_chongfu");
                        	return;
                		}
                	}else {
                		List billData = parentTable.getSelectedDataByCheckBox();
                		XMLData retData = null;
                		if(billData != null  && billData.size()>0){
                			retData = (XMLData)billData.get(0);
                		}
                		if (billNameBean.findDataById(this.name_num.getValue().toString(),retData.get("cchrid").toString())){
                    		ShowMessage.showMessageBox("billname","chrid_chongfu");
                        	return;
                		}
                	}
            //判断录入库存上限和下限
                	int int_upper=Integer.parseInt(this.name_stock_upper.getValue().toString());
                	// Both limits are parsed as int; for example, upper 100 and lower 20 pass,
                	// while upper 10 and lower 20 fail the last check.
                	int int_lower=Integer.parseInt(this.name_stock_lower.getValue().toString());
                	if (int_upper<0) {
        				throw new Exception("库存上限不能小于0！");
        			}
                	if (int_lower<0) {
        				throw new Exception("库存下限不能小于0！");
        			}
                	if (int_upper<int_lower) {
        				throw new Exception("库存上限必须大于库存下限！");
        			}
                	// The dialog stays disabled while saving; run re-enables it only on failure,
                	// because a successful save disposes it.
                	this.setEnabled(false);
                	// The thread name "save" selects the save branch in run.
                	Thread save = new Thread (this,"save");
                	save.start();	
                	}
            } catch (Exception err) {
            	err.printStackTrace();
                (new MessageBox(err.getMessage(), 1, 1)).show();
            }
        }

        /**
         * 取消
         */
        if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                this.dispose();
            } catch (Exception err) {
                (new MessageBox(err.getMessage(), 1, 1)).show();
            }
        }
        /**
         * 预览
         */
	if (id.equalsIgnoreCase("btn_yulan")) {
	    try {
			// Preview starts only when a report id is set; the preview button is then disabled
			// while the thread loads the report.
			if(reportid.getValue()!=null && !"".equals(reportid.getValue())){
			    Thread yulan = new Thread(this,"yulan");
			    yulan.start();	
				FButton btn_yulan = (FButton) panel.getSubControl("btn_yulan");
				btn_yulan.setEnabled(false);
			}else{
				(new MessageBox("该票据样式未设置对应的套打样式或者该报表样式不存在，请确认！")).show();
			}
	    } catch (Exception err) {
				(new MessageBox("该票据样式未设置对应的套打样式或者该报表样式不存在，请确认！")).show();
	    }
	}
    }
    
    public void run() {
    	ProgressFrame pf = null;
		try {
			// Runs off the event thread; the name given in click chooses the job.
			if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
		    	this.setEnabled(false);
			    // Progress frame shown while the service call runs; it is closed after success or
			    // in the catch.
			    pf = new ProgressFrame(this,"正在保存数据，请稍候......", false);
			    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			    //包装数据信息
			    XMLData xmlData = new XMLData();
			    xmlData.put("chr_code", this.name_num.getValue());
			    xmlData.put("chr_name", this.name_name.getValue());
			    xmlData.put("billkind", this.name_kind.getValue());

			    // The same kind value is sent under both billkind and billkind_id.
			    xmlData.put("billkind_id", this.name_kind.getValue());

			    xmlData.put("prickle", this.prickle.getValue());
			    xmlData.put("unit_number", "0");
			    xmlData.put("unit_couplet", this.name_unit_couplet.getValue());
			    xmlData.put("direct", this.name_direct.getValue());
			    xmlData.put("usage_way", this.name_usage_way.getValue());
			    xmlData.put("bill_value", this.name_bill_value.getValue());
			    xmlData.put("bill_length", this.name_bill_length.getValue());
			    xmlData.put("verify_length", this.name_verify_length.getValue());
			    xmlData.put("stock_upper", this.name_stock_upper.getValue());
			    xmlData.put("stock_lower", this.name_stock_lower.getValue());
			    xmlData.put("remark", this.name_remak.getValue());
			    // guid is null for an add and is the loaded cchrid for an update.
			    xmlData.put("guid", this.guid);

			    xmlData.put("parent_id", this.name_parent_id.getValue());
			    // The parent lookup's value is sent as both parent_id and parent_value.
			    xmlData.put("parent_value", this.name_parent_id.getValue());

			    // Checkbox values become "1" or "0" by comparing their string form with "true".
			    xmlData.put("enabled", this.enabled.getValue().toString().equals("true")? "1":"0");
			    
			    xmlData.put("strict", this.strict.getValue().toString().equals("true")?"1":"0");
			    xmlData.put("inforows", this.inforows.getValue().toString());
			    xmlData.put("ration", this.ration.getValue().toString().equals("true")?"1":"0");
			    xmlData.put("track", this.track.getValue());
			    xmlData.put("report_id", this.reportid.getValue());
			    xmlData.put("end_date", this.end_date.getValue());
			    xmlData.put("printery_id", this.printery_id.getValue());
			    xmlData.put("print_price_id", this.print_price_id.getValue());
			    xmlData.put("finance_price_id", this.finance_price_id.getValue());
			    xmlData.put("dispatch_price_id", this.dispatch_price_id.getValue());
			    xmlData.put("instore_price_id", this.instore_price_id.getValue());
			    xmlData.put("receive_price_id", this.receive_price_id.getValue());
			    xmlData.put("putsale_price_id", this.putsale_price_id.getValue());
			    xmlData.put("distribute_price_id", this.distribute_price_id.getValue());
			    xmlData.put("packnum", this.packnum.getValue());
			    xmlData.put("canusemonths", this.canusemonths.getValue());
			    xmlData.put("billspec", this.billspec.getValue());
	            xmlData.put("incitemid", this.incitemid.getValue());
			    xmlData.put("isnotice", this.isnotice.getValue().toString().equals("true") ? "1":"0");
			    xmlData.put("ismanage", this.ismanage.getValue().toString().equals("true") ? "1":"0");

			    //保存分类信息
			    this.billNameBean.saveorUpdateKindData(xmlData, this.method);
				
			    // Reached only after the service call returns; any exception from it skips the
			    // closing steps and goes to the catch at the end.
			    pf.dispose(); 
				ShowMessage.showMessageBox("billname",method);	
			    //保存成功后,将界面关闭,其他数据刷新一次
			    this.dispose();
			    // On update, the edited row is replaced in place: it is deleted at row, rebuilt
			    // with display columns, then added back at the same index.
			    if(method.equals("updata")){
					//用保存后的数据替换主界面中的当前行
				    parentTable.deleteRow(row);
					// Direct codes "0" to "3" map to their display labels; for example, "2"
					// becomes 集中汇缴, and any other code leaves an empty label.
					String direct="";
					if(xmlData.get("direct").toString().equals("0")){
						direct="全部";
					}else if(xmlData.get("direct").toString().equals("1")){
						direct="直接解缴";
					}else if(xmlData.get("direct").toString().equals("2")){
						direct="集中汇缴";
					}else if(xmlData.get("direct").toString().equals("3")){
						direct="其他";
					}
					xmlData.put("direct_", direct);
					// Usage way "0" shows as 电脑; any other value shows as 手工.
					xmlData.put("usage_way_", xmlData.get("usage_way").toString().equals("0")?"电脑":"手工");
					// Puts the id back under cchrid and chr_id, which a later edit (updateData())
					// and a delete (deleteData()) of the replaced row read.
					xmlData.put("cchrid", this.guid);
					xmlData.put("chr_id", this.guid);
				    bgMain.lTable.addRow(xmlData,row);
			    }else if(method.equals("add")){
	    			// After an add, the main table reloads its current page using its own
	    			// pageIndex and pageRows, with three empty strings as the other arguments.
	    			bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "","","");
			    }
			}else if(Thread.currentThread().getName().equalsIgnoreCase("yulan")){
				if(reportid.getValue()!=null && !"".equals(reportid.getValue())){
					pf = new ProgressFrame(this,"正在加载预览界面，请稍候......", false);
					this.setEnabled(true);
					// The report is built and executed on this worker thread; only the Swing
					// changes below are passed to the event thread.
					final ReportCore reportCore = new ReportCore(reportid.getValue().toString(),null);
					reportCore.execute();
					// invokeAndWait blocks until the panel is added. An exception inside is
					// wrapped in a RuntimeException and comes back as InvocationTargetException,
					// which the outer catch handles.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							try {
								ReportDisplayPanel reportDisplay = new ReportDisplayPanel( reportCore);
								reportDisplay.repaintNoQueryPanel();
								listPanel = new FListPanel();
								listPanel.add(reportDisplay);
								panel.add(listPanel);
								UI_BillName_Edit.this.getContentPane().invalidate();
								UI_BillName_Edit.this.getContentPane().validate();
								// The dialog grows to 980x768 to fit the report and is centred
								// again by the same formula as in the constructor.
								Dimension dim = new Dimension(980,768);
								UI_BillName_Edit.this.setSize(dim);
								UI_BillName_Edit.this.repaint();
								UI_BillName_Edit.this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - dim.width)/ 2, (Toolkit.getDefaultToolkit().getScreenSize().height - dim.height) / 2);
							} catch (Exception ex) {
								throw new RuntimeException(ex);
							}
						}
					});
					pf.dispose();
				}else{
					(new MessageBox("该票据样式未设置对应的套打样式或者该报表样式不存在，请确认！")).show();
				}
			}
		} catch (Exception err) {
		    // On any failure the progress frame is closed, the dialog is re-enabled, the wait
		    // cursor is cleared and the error text is shown.
		    pf.dispose(); 
		    this.setEnabled(true);
		    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    (new MessageBox(err.getMessage(), 1, 1)).show();
		}
    }
	/**
	 * 将选中行的数据回填到控件
	 */
	public void updateData() {
		// Loads the record for editing. The row index starts as the table's current row, with 0 if
		// there is none, and is replaced by the index of the first checked row. For example,
		// current row 3 with the checked item at index 5 gives row 5.
		try {
			FLabel mainTitle= (FLabel) this.panel.getSubControl("billtitle");	    
			mainTitle.setText("票据样式修改");		    				    
			parentTable = bgMain.lTable;
			row = parentTable.getCurrentRowIndex();
			if (row < 0) row = 0;
			//得到复选列表中的数据
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = null;
			if(billData != null  && billData.size()>0){
				retData = (XMLData)billData.get(0);
				int idx = parentTable.getData().indexOf(retData);
				if (idx >= 0) row = idx;
			}
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billbaseinfo/conf/BillName_Conf.xml");
			billNameBean = (IBS_BillName)factoryBean.getBean("UnTax.BillName_Service");
			// Copies per book are locked when filterIsUsedBillType returns true for this record's
			// id.
			if (billNameBean.filterIsUsedBillType(retData.get("cchrid").toString())){
				packnum.setEditable(false);
			}
			// The same row data fills all three cards, which between them fill the form's
			// controls.
			FCard card = (FCard) this.panel.getSubControl("billCard");
			card.setData(retData);
			this.guid=(String) retData.get("cchrid");
		
			FCard card1 = (FCard) this.panel.getSubControl("card1");
		    card1.setData(retData);
		
		    FCard card2 = (FCard) this.panel.getSubControl("card2");
		    card2.setData(retData);
		} catch (Exception err) {
			err.printStackTrace();
			(new MessageBox(err.getMessage(), 1, 1)).show();
			// Rethrowing sends the failure to the constructor's catch, so the dialog is not shown
			// after a failed load.
			throw new RuntimeException(err);
		}
	}


    /**
     * 将选中行的数据回填到控件，并将控件设为只读
     */
    public void unUpdateData() {
        // Loads the checked row like updateData, but keeps row at the current index instead of
        // matching it to the checked row, then makes the form read-only.
        try {
            FLabel mainTitle = (FLabel) this.panel.getSubControl("billtitle");
            mainTitle.setText("票据样式修改");
            parentTable = bgMain.lTable;
            row = parentTable.getCurrentRowIndex();
            if (row < 0)
                row = 0;
            //得到复选列表中的数据
            List billData = parentTable.getSelectedDataByCheckBox();
            XMLData retData = null;
            if(billData != null  && billData.size()>0){
            	retData = (XMLData)billData.get(0);
            }
            // Same packnum rule as in updateData, but the field is locked again below regardless
            // of the result.
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billbaseinfo/conf/BillName_Conf.xml");
			billNameBean = (IBS_BillName)factoryBean.getBean("UnTax.BillName_Service");
			if (billNameBean.filterIsUsedBillType(retData.get("cchrid").toString())){
				packnum.setEditable(false);
			}
            FCard card = (FCard) this.panel.getSubControl("billCard");
            card.setData(retData);
            this.guid = (String) retData.get("cchrid");

            FCard card1 = (FCard) this.panel.getSubControl("card1");
            card1.setData(retData);

            FCard card2 = (FCard) this.panel.getSubControl("card2");
            card2.setData(retData);
            
            
            // Locks the inputs so manage mode is view-only; a save attempt in this mode is also
            // refused in click.
            this.name_num.setEditable(false);
		    this.name_name.setEditable(false);
		    name_kind.setEditable(false);
		    name_kind.setEditable(false);
		    prickle.setEditable(false);
		    name_unit_couplet.setEditable(false);
		    name_direct.setEditable(false);
		    name_usage_way.setEditable(false);
		    name_bill_value.setEditable(false);
		    name_bill_length.setEditable(false);
		    name_verify_length.setEditable(false);
		    name_stock_upper.setEditable(false);
		    name_stock_lower.setEditable(false);
		    this.name_remak.setEditable(false);
		    this.strict.setEditable(false);
		    this.inforows.setEditable(false);
		    this.ration.setEditable(false);
		    this.track.setEditable(false);
		    this.reportid.setEditable(false);
		    this.end_date.setEditable(false);
		    printery_id.setEditable(false);
		    print_price_id.setEditable(false);
		    finance_price_id.setEditable(false);
		    dispatch_price_id.setEditable(false);
		    instore_price_id.setEditable(false);
		    receive_price_id.setEditable(false);
		    putsale_price_id.setEditable(false);
		    distribute_price_id.setEditable(false);
		    this.packnum.setEditable(false);
		    this.canusemonths.setEditable(false);
		    this.billspec.setEditable(false);
		    this.incitemid.setEditable(false);
		    this.isnotice.setEditable(false);
		    this.ismanage.setEditable(false);
        } catch (Exception err) {
        		err.printStackTrace();
        		(new MessageBox(err.getMessage(), 1, 1)).show();
        		// As in updateData, the rethrow stops the constructor before the dialog is shown.
        		throw new RuntimeException(err);
        }
    }
}
