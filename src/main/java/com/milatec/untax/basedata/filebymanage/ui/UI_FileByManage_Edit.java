/*
 * Modal dialog that adds or edits one file-basis record chosen in the main panel's tree. The
 * constructor builds the form from the bill-type layout and reads the tree's selected record. In
 * Add mode it gets a new chr_id from the service; in any other mode it reuses the record's chr_id
 * and copies the record's values into the fields. click routes button ids to saveDb, to the
 * attachment view or to closing the dialog. saveDb checks the required fields, runs
 * inputValidated, sends one XMLData to the service's Add or Mod, and has the parent panel reload
 * its tree and attachment list before the dialog closes.
 */
package com.milatec.untax.basedata.filebymanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Checker;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManage;
import com.milatec.untax.basedata.filebymanage.operation.FileByManageOb_Operation;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_FileByManage_Edit extends InputFrame {

	private static final long serialVersionUID = 1L;
	private FPanel panel;
	/**
	 * Mode string compared case-insensitively with "Add". saveDb treats any other value as an
	 * edit, while the self-parent check in inputValidated runs only for "Mod".
	 */
	private String DoMethod;
	/**
	 * Key of the record being edited: a fresh GUID in Add mode, the selected node's chr_id
	 * otherwise. It is sent with the save and passed to the attachment view.
	 */
	private String chr_id;
	private FTextField id =null;
	private FTextField file_id =null;
	private FTextField file_no = null;
	private FTextField file_title = null;
	private FComboBox file_type =null;
	private FTextField file_key = null;
	private FTextField remark=null;
	private FTreeAssistInput parentid =null;
	private FTimeChooser fw_date=null;
	private FTimeChooser sh_date=null;
	private FTimeChooser si_date=null;
	public File file=null;
	String fileid="";
	
	private FTree tree;

	private FCard card_edit;
	/**
	 * Attachment card handed to the attachment operation when btn_ob is pressed.
	 */
	private FCard card_fujian;
	private UI_FileByManage_Main parentPanel;

	public UI_FileByManage_Edit(UI_FileByManage_Main bgMain, String billType,
			String sDoMethod) {
		super(Global.mainFrame, "文件依据维护", true);
		tree = bgMain.fileProofTree;
		card_edit = null;
		parentPanel = bgMain;
        DoMethod = sDoMethod;
		try {
			UIControlFactory factory = new UIControlFactory(billType);
			panel = (FPanel) factory.createControlById("panel_fileproof");
			
			getContentPane().add(panel);
			// Selected node of the main tree. In Add mode its values prefill the card, so a new
			// record starts as a copy of the selected one; edit mode reads its fields from it
			// directly.
			XMLData copyData = tree.getSelectedData();
			card_edit = (FCard) panel.getSubControl("card_edit");
			
			card_fujian = (FCard) panel.getSubControl("card_01");

			if (DoMethod.equalsIgnoreCase("Add")) {
				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManage_Conf.xml");
				IBS_FileByManage beanFileByManage = (IBS_FileByManage) beanfactory
						.getBean("UnTax.FileByManage_Service");

				// The key is generated up front, so btn_ob can pass it to the attachment view
				// before the record has been saved.
				chr_id = beanFileByManage.getRandomGuid();
				card_edit.setData(copyData);
				setTitle("文件依据新增");
			} else {
				chr_id = (String) copyData.get("chr_id");
				setTitle("文件依据修改");
			}
			// Each button of the dialog gets a RefAdapter bound to this dialog; click below
			// dispatches on the button's id.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			} 
			Dimension d = new Dimension(500,500);//设置对话框的大小
			this.setSize(d);
			// Centres the 500x500 dialog on screen. On a 1920x1080 screen it lands at (710, 290).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			file_id = (FTextField) panel.getSubControl("chr_code");
			file_no=(FTextField) panel.getSubControl("file_name");
			file_title=(FTextField) panel.getSubControl("file_title");
			file_type=(FComboBox) panel.getSubControl("file_type");
			file_key=(FTextField) panel.getSubControl("file_key");
			remark=(FTextField) panel.getSubControl("remark1");
			parentid=(FTreeAssistInput) panel.getSubControl("parentid");
            parentid.setIsSetValueByExistingData(false);
			id=(FTextField) panel.getSubControl("id");
			if(DoMethod.equalsIgnoreCase("Add") && copyData!=null)
			    card_edit.setData(copyData);
			fw_date=(FTimeChooser) panel.getSubControl("fw_date1");
			sh_date=(FTimeChooser) panel.getSubControl("sh_date1");
			si_date=(FTimeChooser) panel.getSubControl("si_date1");
 
			// Edit mode maps stored column names onto the form controls: chr_code goes to the
			// control held in file_id, chr_name to file_no, chr_title to file_title, chr_type to
			// file_type and chr_key to file_key.
			if (!DoMethod.equalsIgnoreCase("Add")) {
			chr_id =(String) copyData.get("chr_id");		
			file_id.setValue(copyData.get("chr_code"));			
			file_no.setValue(copyData.get("chr_name"));
			file_title.setValue(copyData.get("chr_title"));
			file_type.setValue(copyData.get("chr_type"));
			file_key.setValue(copyData.get("chr_key"));
			remark.setValue(copyData.get("remark"));
			if(copyData != null)
				parentid.setValue(copyData.get("parent_id"));
			fw_date.setValue(copyData.get("fw_date"));
			sh_date.setValue(copyData.get("sh_date"));
			si_date.setValue(copyData.get("si_date"));
			}
			this.setVisible(true);
		} catch (Exception err) {
			// Any failure while building the form is printed and shown in a message box instead of
			// being thrown from the constructor.
			System.out.println("文件依据维护:" + err.toString());
			err.printStackTrace();
			new MessageBox("文件依据维护:" + err.toString(), 1, 1).show();
		}

	}

	/**
	 * Finds the source control's id by calling its getId method reflectively, so any control that
	 * exposes getId is handled. If the lookup fails, the error is logged and the event is ignored.
	 * btnOk saves, btn_ob opens the attachment view for this record's chr_id, and btnCancel closes
	 * without saving; other ids do nothing.
	 */
	public void click(ActionEvent e) {
		String id = "";

		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		System.out.println("id -> " + id);

		if (id.equalsIgnoreCase("btnOk")) {
			saveDb();	
		}
		else if(id.equalsIgnoreCase("btn_ob")){
			FileByManageOb_Operation fbop = new FileByManageOb_Operation();
			
			try {
				// Errors from the attachment view are shown in a message box and leave the dialog
				// open.
				fbop.showOB(card_fujian,fileid,chr_id);

			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox(e1.toString(), 1, 1).show();
			}
		}
		else if (id.equalsIgnoreCase("btnCancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * Collects the form into one XMLData and saves it through the service, stopping at the first
	 * failed check. Required fields are checked in a fixed order (number, document number, title,
	 * type), each with its own message; inputValidated then checks the card's data. Any exception
	 * is shown in a message box and the dialog stays open, so the user can correct the input and
	 * retry.
	 */
	public void saveDb() {
		// 构造要保存的数据
		XMLData FileByManageData = new XMLData();
		try {
			// 得到输入框的值
			String s_id=null;
			String s_no=null;
			String s_title =null;
			String s_type =null;
			String s_key=null;
			String s_remark=null;
			String s_parentid=null;
			String s_fwdate=null;
			String s_shdate=null;
			String s_sidate=null;
			
			if(file_id.getValue() == null || file_id.getValue().equals(""))
			{
				new MessageBox("必须填写文件编号！", 2, 1).show();
				return;
			}
			else 
			{
				s_id=file_id.getValue().toString();
			}
			
			if(file_no.getValue() == null || file_no.getValue().equals(""))
			{
				new MessageBox("必须填写文件文号！", 2, 1).show();
				return;
			}
			else 
			{
				s_no=file_no.getValue().toString();
			}
			
			if(file_title.getValue() == null || file_title.getValue().equals(""))
			{
				new MessageBox("必须填写文件标题！", 2, 1).show();
				return;
			}
			else 
			{
				s_title=file_title.getValue().toString();
			}
			
			if(file_type.getValue() == null || file_type.getValue().equals(""))
			{
				new MessageBox("必须选择文件类型！", 2, 1).show();
				return;
			}
			else 
			{
				s_type=file_type.getValue().toString();
			}
			XMLData newCardData = card_edit.getData();
			if (!inputValidated(newCardData))
				return;
			
			{
				s_remark=remark.getValue().toString();
			}
			
				s_key=file_key.getValue().toString();
			
			// An unset date or an unset parent is sent as an empty string rather than left out of
			// the map.
			if(fw_date.getValue() != null)
			{
				s_fwdate=fw_date.getValue().toString();
			}
			else s_fwdate="";
			
			
			if(sh_date.getValue() != null)
			{
				s_shdate=sh_date.getValue().toString();
			}
			else s_shdate="";
			
			if(si_date.getValue() != null)
			{
				s_sidate=si_date.getValue().toString();
			}
			else s_sidate="";
			
			
			if(parentid.getValue() != null)
			{
			s_parentid=parentid.getValue().toString();
			}
			else s_parentid="";
			
			// Values are stored twice, under the form's file_* names and under the stored chr_*
			// names. This lets the same map serve the service call and, in edit mode, the main
			// display card.
			FileByManageData.put("DoMethod", DoMethod);
			FileByManageData.put("chr_id", chr_id);

			FileByManageData.put("file_id", s_id);
			FileByManageData.put("file_no", s_no);
			FileByManageData.put("file_title", s_title);
			FileByManageData.put("file_type", s_type);
			FileByManageData.put("file_key", s_key);
			FileByManageData.put("remark", s_remark);
			FileByManageData.put("parentid", s_parentid);
			FileByManageData.put("fw_date",s_fwdate);
			FileByManageData.put("sh_date",s_shdate);
			FileByManageData.put("si_date",s_sidate);
			FileByManageData.put("chr_code", s_id);
			FileByManageData.put("chr_name", s_no);
			FileByManageData.put("chr_title", s_title);
			FileByManageData.put("chr_type", s_type);
			FileByManageData.put("chr_key",s_key);

			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManage_Conf.xml");
			IBS_FileByManage beanFileByManage = (IBS_FileByManage)factory.getBean("UnTax.FileByManage_Service");
			// Add inserts the record; every other mode calls Mod.
			if (DoMethod.equalsIgnoreCase("Add")) {
				beanFileByManage.Add(FileByManageData);
			} else {
				beanFileByManage.Mod(FileByManageData);
			}
			// The parent tree is reloaded first so the new or changed node appears. showFile then
			// refreshes the attachment list for whichever node is selected after the reload.
			parentPanel.intiTree();
			if (DoMethod.equalsIgnoreCase("Add")) {
				new MessageBox("该文件依据增加成功！", 2, 1).show();
				parentPanel.showFile();
			} else {
				new MessageBox("该文件依据修改成功！", 2, 1).show();
				parentPanel.showFile();
				// Only in edit mode is the display card refreshed directly from the saved values.
				parentPanel.fileProofCard.setData(FileByManageData);
			}
			this.dispose();		 
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 输入合法性校验
	 * 
	 * @param newCardData
	 * @return
	 */
	private boolean inputValidated(XMLData newCardData) {
		// 校验数据状态是否合法
		String chr_code = (String)newCardData.get("chr_code");
		// Rules run in order and stop at the first failure, each one showing a message. The three
		// code rules also put focus back on the code field. This first rule leaves the allowed
		// characters to Checker.
		if(!Checker.isLogicalBusinessCode(chr_code)){
			MessageBox msg = new MessageBox("文件编号只允许字母、数字、中横杠-以及下横杠_!",
					2, 1);
			msg.setVisible(true);
			((FTextField) panel.getSubControl("chr_code")).setFocus();
			return false;
		} 
		// Codes are made of three-character sections: "001002" (length 6) passes, while "0010"
		// (length 4) is refused.
		if(chr_code.length() % 3 != 0){
			MessageBox msg = new MessageBox("数据状态编号不规范,请按照三位一节输入数据状态编号!",
					2, 1);
			msg.setVisible(true);
			((FTextField) panel.getSubControl("chr_code")).setFocus();
			return false;
		} 
		// Only new records are checked for a duplicate code, by scanning the codes already loaded
		// in the parent tree.
		if (DoMethod.equalsIgnoreCase("Add")) {
			if (parentPanel.isFileByManageCodeExist((String) newCardData
					.get("chr_code"))) {
				MessageBox msg = new MessageBox("已经存在相同的数据状态编号！",
						2, 1);
				msg.setVisible(true);
				((FTextField) panel.getSubControl("chr_code")).setFocus();
				return false;
			}
		}
        try{
        	String siDate = null;
        	String shDate = null;
        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        	// Dates are compared only when both are filled. They are parsed as yyyy-MM-dd, and the
        	// expiry date (si_date) may equal but not precede the effective date (sh_date). A
        	// value that does not parse ends validation with false and shows no message.
        	if(si_date.getValue() != null && !si_date.getValue().equals("") && sh_date.getValue() != null && !sh_date.getValue().equals("")){
        		siDate = (si_date.getValue()).toString().trim();
        		shDate = (sh_date.getValue()).toString().trim();
        		if(df.parse(siDate).before(df.parse(shDate))){
        			MessageBox msg = new MessageBox("失效时间应该大于生效时间！",
        					2, 1);
        			msg.setVisible(true);
        			return false;
        		}
        	}
        }catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		String parentid = (String)newCardData.get("parentid");
		// The expected parent code is the code without its last section: "001002" gives "001".
		String parentCode = chr_code.substring(0,chr_code.length()-3);
		String tempParentCode = null;
		try {
			BeanFactory factory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManage_Conf.xml");
			IBS_FileByManage beanFileByManage = (IBS_FileByManage)factory.getBean("UnTax.FileByManage_Service");
			// Looks up the chosen parent by chr_id. If the lookup fails or finds nothing,
			// tempParentCode stays null and the prefix check further down is skipped.
			List list = beanFileByManage.QryFileByManageByChrId(parentid);
			if(list.size() > 0){
				tempParentCode = ((XMLData)list.get(0)).get("chr_code").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// In Mod mode a record may not name itself as its own parent.
		if (DoMethod.equalsIgnoreCase("Mod")) {
			if (parentid != null && !parentid.equalsIgnoreCase("")) {
				if(parentid.equalsIgnoreCase(chr_id)){
					MessageBox msg = new MessageBox(this, "不允许将要素的父级指向自身",
							2, 1);
					msg.setVisible(true);
					((FTreeAssistInput) UITools.getFirstControlById(this, "parentid"))
					.setFocus();
					return false;
				}
			}
		}
		// The code must extend the parent's code: under a parent coded "001", a code such as
		// "001005" passes, while "002005" is refused.
		if(tempParentCode != null && !parentCode.equals(tempParentCode)){
			MessageBox msg = new MessageBox(this, "不允许要素的前缀与父级编号不一致",
					2, 1);
			msg.setVisible(true);
			((FTreeAssistInput) UITools.getFirstControlById(this, "parentid"))
			.setFocus();
			return false;
		} 
		return true;
	}
  
}
