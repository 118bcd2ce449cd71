/*
 * Edits one staff record in a dialog: a new one, or, when the passed status is "modify", an
 * existing one loaded by the chr_id that also comes in controlStatus. initize gets the staff
 * service bean from a Spring bean factory, builds the form from an XML description, fills the
 * organisation tree from the service and, in modify mode, fills the fields from the stored record,
 * then shows the dialog. On save, mouseClicked gathers the form with getRecord, validates it with
 * check and hands it to the service together with the status. Cancel just disposes the dialog.
 */
package com.milatec.untax.basedata.staffinfo.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDialog;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.staffinfo.ibs.IBS_StaffInfo;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;

import org.springframework.beans.factory.BeanFactory;

public class UI_StaffInfo_Edit extends FDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Carries the caller's "status" and, in modify mode, the "chr_id" of the record to edit.
	 */
	XMLData controlStatus;
    IBS_StaffInfo staffInfoOp;
    UI_StaffInfo_Main parentView;
    UIControlFactory uiFactory;
    FTextField chr_code;
    FTextField chr_name;
    FTextField IDCard_No;
    FComboBox gender;
    FTextField payer;
    FTextField payeraccount;
    FTextField payerbank;
    FTreeAssistInput organizationTree;
    FTextField remark;
    String module_id;
    FButton btn_Save;
    FButton btn_Cancel;
    /**
     * Read once in the constructor; getRecord relies on it to decide whether to send the chr_id.
     */
    String status;
	private FPanel panel;
    public UI_StaffInfo_Edit(JFrame frame, UI_StaffInfo_Main parentView,
            XMLData controlStatus) {
        super(frame, "人员信息管理", true);
        this.parentView = parentView;
        this.controlStatus = controlStatus;
        status =  (String)controlStatus.get("status");
        try {
            initize();
        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1)
                    .show();
        }
    }

    public void initize() {
    	try{
		    BeanFactory staffInfoFactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/staffinfo/conf/StaffInfo_Conf.xml");
		    staffInfoOp = (IBS_StaffInfo) staffInfoFactory.getBean("UnTax.StaffInfo_Service");
		    uiFactory = new UIControlFactory("com/milatec/untax/basedata/staffinfo/xml/Untax_StaffInfo_Edit.xml");
		
		    panel = (FPanel)uiFactory.createControlById("panel");
		    chr_code = (FTextField)panel.getSubControl("chr_code");		
		    chr_name = (FTextField)panel.getSubControl("chr_name");	
		    IDCard_No = (FTextField)panel.getSubControl("idcard_no");
		    gender = (FComboBox)panel.getSubControl("gender");
		    payer = (FTextField)panel.getSubControl("payer");
		    payeraccount = (FTextField)panel.getSubControl("payeraccount");
		    organizationTree = (FTreeAssistInput)panel.getSubControl("orgtree");
		    organizationTree.setData(staffInfoOp.getStaffOrinazation());
		    organizationTree.setOnlyLeafCanBeSelected(true);
		    payerbank = (FTextField)panel.getSubControl("payerbank");
		    remark = (FTextField)panel.getSubControl("remark");		    
		    // A local status shadows the field here, read from the same controlStatus entry. If
		    // the entry is missing, toString throws, and the catch below reports it.
		    String status = controlStatus.get("status").toString();
		    if(status.equals("modify")){
		    	panel.setTitle("修改人员信息");
		    	String chr_id = (String)controlStatus.get("chr_id");
		    	XMLData data = staffInfoOp.getSingRecordByKey(chr_id);
		    	chr_code.setValue(data.get("chr_code"));
		    	IDCard_No.setValue(data.get("idcard_no"));
		    	// Gender is stored as a number that becomes the combo box index, so "1" selects
		    	// the second entry. A null or empty value leaves the default. A non-numeric value
		    	// throws, and the catch below then skips everything after this point, including
		    	// adding the panel and showing the dialog.
		    	String gender = data.get("gender") == null ? null : data.get("gender").toString();
		    	if(gender!=null&&!gender.equals("")){
		    	int gendetItem = Integer.parseInt(gender) ;
		    	
		    	this.gender.setSelectedIndex(gendetItem);
		    	}
		    	chr_name.setValue(data.get("chr_name"));
		    	payer.setValue(data.get("payer"));
		    	payeraccount.setValue(data.get("payeraccount"));
		    	payerbank.setValue(data.get("payerbank"));
		    	organizationTree.setValue(data.get("organization_id"));
		    	remark.setValue(data.get("remark"));
        }  
        // These steps run in both modes: the buttons are looked up, the panel is added, and each
        // button gets a RefMouseAdapter bound to this dialog.
        btn_Save = (FButton) panel.getSubControl("btn_save");
        btn_Cancel = (FButton) panel.getSubControl("btn_cancel");
        getContentPane().add(panel);  
	    List btn = UITools.getControlByType(panel,"button");
	    for(int i=0;i<btn.size();i++){
	    	((FButton)btn.get(i)).addMouseListener(new RefMouseAdapter(this));
	    }
	    Dimension d = new Dimension(400,360);
	    this.setSize(d);
	    // Centred on the screen: on a 1920x1080 screen the 400x360 dialog's corner sits at (760,
	    // 360).
	    this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2, (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
	    this.setVisible(true);
		} 
	    catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
    }

    public void mouseClicked(MouseEvent e) {
        String id = "";
        // Only a left click reads the source id. For any other button, id stays empty and neither
        // branch below matches.
        if (e.getButton() == MouseEvent.BUTTON1) {
            try {
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
            	e1.printStackTrace();
            	return;
            }
        }
        if (id.equalsIgnoreCase("btn_save")) {
            try {
                XMLData bookData = this.getRecord();
                // When check fails it has already shown its own message, and the dialog stays
                // open. An exception while saving shows its message and also leaves the dialog
                // open.
                if (check(bookData)) {
                    staffInfoOp.saveRecord(bookData, this.controlStatus.get(
                            "status").toString());
                    // The success message names the saved record's chr_code and chr_name before
                    // the dialog is disposed.
                    String tempInfo = "编号为" + bookData.get("chr_code").toString()
                    + " ";
                    tempInfo = tempInfo + "姓名为"
                    + bookData.get("chr_name") + "的记录 ";
                    new MessageBox(tempInfo + "保存成功！", 3,
                            1).show();
                    
                    this.dispose();
                }
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1,
                        1).show();
            }
        }
        if (id.equalsIgnoreCase("btn_cancel")) {
            try {
            	this.dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1,
                        1).show();
            }
        }
    }

    /**
     * Builds the record passed to check and saveRecord. Each value is read from its control,
     * organization_id is "" unless a tree node is selected, chr_id is "" unless status is
     * "modify", and ien_id is always "".
     */
    private XMLData getRecord(){
        XMLData record = new XMLData();
        String chr_id = "";
        String chr_code ="";
        String chr_name ="";
        String idcard_no ="";
        String gender = "";
        String payer ="";
        String payeraccount ="";
        String payerbank="";
        String ien_id = "";
        String organization_id ="";
        String remark = "";
        XMLData oraginzationData = organizationTree.getSelectedData();
        if(null != oraginzationData){
        	organization_id = (String)oraginzationData.get("chr_id");
        }
        
        if (status.equals("modify")) {
        	chr_id = controlStatus.get("chr_id").toString();
        }
        chr_code = (String) this.chr_code.getValue();
        chr_name = (String) this.chr_name.getValue();
        idcard_no = (String) IDCard_No.getValue();
        gender = (String) this.gender.getValue();
        payerbank = (String) this.payerbank.getValue();
        payer = (String) this.payer.getValue();
        payeraccount = (String) this.payeraccount.getValue();
        remark = (String) this.remark.getValue();
        record.put("chr_id", chr_id);
        record.put("chr_code", chr_code);
        record.put("chr_name", chr_name);
        record.put("gender", gender);
        record.put("idcard_no", idcard_no);
        record.put("ien_id", ien_id);
        record.put("payer", payer);
        record.put("payerbank", payerbank);
        record.put("payeraccount", payeraccount);
        record.put("organization_id", organization_id);
        record.put("remark", remark);
        
       return record;
    }

    /**
     * Checks fields in a fixed order and stops at the first empty one, showing its message and
     * returning false. Gender, payer, payerbank and remark are not checked. A null value makes
     * equals throw, and mouseClicked catches that and reports it.
     */
    boolean check(XMLData recode) throws Exception {
        if (recode.get("chr_code").equals("")) {
            new MessageBox("对不起,人员编号不能为空！", 2,
                    1).show();
            return false;
        }
        if (recode.get("chr_name").equals("")) {
            new MessageBox("对不起,姓名不能为空！", 2,
                    1).show();
            return false;
        }
        if (recode.get("idcard_no").equals("")) {
            new MessageBox("对不起,身份证号不能为空！", 2,
                    1).show();
            return false;
        }
        if (recode.get("payeraccount").equals("")) {
            new MessageBox("对不起,付款账户不能为空！", 2,
                    1).show();
            return false;
        }
        // organization_id is "" whenever no tree node is selected, so this rejects a record
        // without an organisation.
        if (recode.get("organization_id").equals("")) {
            new MessageBox("对不起,分组信息不能为空！", 2,
                    1).show();
            return false;
        }
        return true;
    }
    
    /**
     * Empties seven of the inputs; gender and remark keep their values.
     */
    public void clearValue(){
    	 chr_code.setValue(null);
	     chr_name.setValue(null);
	     IDCard_No.setValue(null);
	     organizationTree.setValue(null);
	     payer.setValue(null);
	     payeraccount.setValue(null);
	     payerbank.setValue(null);
    }
    
}
