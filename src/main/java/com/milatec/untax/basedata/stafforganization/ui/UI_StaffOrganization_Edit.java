/*
 * A dialog that adds or edits one staff group record. The constructor reads the mode from the
 * caller's control data. It then calls initize, which gets the service bean and builds the panel
 * layout. initize also fills the unit and parent pickers, loads the stored record in modify mode,
 * attaches a mouse adapter to each button and finally shows the dialog. When save is clicked,
 * getRecord builds a record, check validates it and saveRecord stores it in the current mode. The
 * dialog closes only after that save succeeds.
 */
package com.milatec.untax.basedata.stafforganization.ui;

import com.milatec.pf.control.FButton;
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
import com.milatec.untax.basedata.stafforganization.ibs.IBS_StaffOrganization;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;

import org.springframework.beans.factory.BeanFactory;

public class UI_StaffOrganization_Edit extends FDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds what the caller passes in. "status" is "add" or "modify", and in modify mode "chr_id"
	 * is the key of the record being edited.
	 */
	XMLData controlStatus;

	IBS_StaffOrganization StaffOrganizationOp;

	UI_StaffOrganization_Main parentView;

	UIControlFactory uiFactory;

	FTextField chr_code;

	FTextField chr_name;
	FTreeAssistInput ienTree;

	String module_id;

	FButton btn_Save;

	FButton btn_Cancel;

	/**
	 * Copy of controlStatus "status", taken in the constructor. getRecord uses it to decide
	 * whether chr_id is carried into the saved record.
	 */
	String status;

	private FPanel panel;
	private FTreeAssistInput parent_id = null;

	public UI_StaffOrganization_Edit(JFrame frame,
			UI_StaffOrganization_Main parentView, XMLData controlStatus) {
		super(frame, "人员分组管理", true);

		this.parentView = parentView;
		this.controlStatus = controlStatus;
		status = (String) controlStatus.get("status");
		try {
			this.initize();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	public void initize() {
		try {
			// 取得Conf文件中的实例化工厂实例，用于取得接口实现类的实例化对象
			BeanFactory staffInfoFactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/stafforganization/conf/StaffOrganization_Conf.xml");
			this.StaffOrganizationOp = (IBS_StaffOrganization) staffInfoFactory
					.getBean("UnTax.StaffOrganization_Service");

			uiFactory = new UIControlFactory(
					"com/milatec/untax/basedata/stafforganization/xml/Untax_StaffOrganization_Edit.xml");

			panel = (FPanel) uiFactory.createControlById("panel");

			chr_code = (FTextField) panel.getSubControl("chr_code");
			chr_name = (FTextField) panel.getSubControl("chr_name");

			ienTree = (FTreeAssistInput) panel.getSubControl("ienTree");
			
			// 设置帮助查询的SQL语句，并只允许选择叶子节点
			StaffOrganizationOp.getEnterpriseSql(false);

			// Limits the unit picker's search to the SQL that getEnterpriseSql(false) returns, and
			// allows only leaf units to be selected.
			ienTree.setSearchCondition(this.StaffOrganizationOp
					.getEnterpriseSql(false));
			ienTree.setOnlyLeafCanBeSelected(true);
			
			// Sets the unit picker to the first unit returned for the user, or clears it when none
			// is returned. In modify mode the record's own unit replaces this value below.
			List ienLst = StaffOrganizationOp.getEnterpriseByUser();
			XMLData ienData;
			if (ienLst != null && ienLst.size() != 0) {
				ienData = (XMLData) ienLst.get(0);
				ienTree.setValue(ienData.get("ien_id").toString());
			} else {
				ienTree.setValue("");
			}		

			parent_id = (FTreeAssistInput) panel.getSubControl("parent_id");
			parent_id.setData(this.StaffOrganizationOp
					.getStaffOrganizationByIen());

			// In modify mode the form is filled from the stored record. If any call here throws,
			// for example when data.get("ien") is null, control jumps to the catch. The error is
			// then shown as a message and setVisible is never reached.
			String status = controlStatus.get("status").toString();
			if (status.equals("modify")) {
				panel.setTitle("修改人员分组信息");
				String chr_id = (String) controlStatus.get("chr_id");
				XMLData data = StaffOrganizationOp.getSingRecordByKey(chr_id);
				chr_code.setValue(data.get("chr_code"));
				chr_name.setValue(data.get("chr_name"));
				ienTree.setValue(data.get("ien").toString());
				parent_id.setValue(data.get("parent_id"));
			}

			btn_Save = (FButton) panel.getSubControl("btn_save");
			btn_Cancel = (FButton) panel.getSubControl("btn_cancel");

			this.getContentPane().add(panel);
			// Each button-type control gets an adapter built with this dialog, and mouseClicked
			// below tells the buttons apart by id.
			List btn = UITools.getControlByType(panel, "button");
			for (int i = 0; i < btn.size(); i++) {
				(((FButton) btn.get(i)))
						.addMouseListener(new RefMouseAdapter(this));
			}

			Dimension d = new Dimension(400, 360);
			this.setSize(d);

			// Centres the dialog on the screen. On a 1920x1080 screen, the 400x360 window is
			// placed at (760, 360).
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			// Shown last, so every field is already filled when the user sees it.
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	/**
	 * Gets the clicked control's id by calling its getId method through reflection. For any button
	 * other than the left one, id stays empty and neither branch below runs.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1) // 表示鼠标的左键被点击
		{
			try {
				Method m;
				m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {

				e1.printStackTrace();
				// If the source has no getId method, or the call fails, the click is ignored.
				return;
			}
		}

		if (id.equalsIgnoreCase("btn_save")) {
			try {
				XMLData bookData = this.getRecord();
				// If check fails, the dialog stays open with its message. If saveRecord throws,
				// the error is shown and the dialog also stays open for the user to correct the
				// form.
				if (this.check(bookData)) {
					StaffOrganizationOp.saveRecord(bookData, controlStatus.get(
							"status").toString());

					String tempInfo = "编号为" + bookData.get("chr_code").toString()
							+ " ";
					tempInfo += "名称为" + bookData.get("chr_name") + "的记录 ";

					new MessageBox(tempInfo + "保存成功！", 3, 1).show();

					this.dispose();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * Builds the record for check and saveRecord. The unit and parent ids come from the "chr_id"
	 * of each picker's selected data and stay empty when nothing is selected. chr_id stays empty
	 * in add mode.
	 */
	private XMLData getRecord() {
		XMLData record = new XMLData();

		try {

			String chr_id = "";
			String chr_code = "";
			String chr_name = "";
			String ien_id = "";
			String parent_id = "";
			XMLData ienData = (XMLData) ienTree.getSelectedData();
			XMLData parentData = (XMLData) this.parent_id.getSelectedData();
			if (null != ienData) {
				ien_id = (String) ienData.get("chr_id");
			}
			if (null != parentData) {
				parent_id = (String) parentData.get("chr_id");
			}
			if (status.equals("modify")) {
				chr_id = controlStatus.get("chr_id").toString();
			}
			chr_code = (String) this.chr_code.getValue();
			chr_name = (String) this.chr_name.getValue();

			record.put("chr_id", chr_id);
			record.put("chr_code", chr_code);
			record.put("chr_name", chr_name);
			record.put("ien_id", ien_id);
			record.put("parent_id", parent_id);
			if (parent_id == null || parent_id.equals("")) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return record;
	}

	/**
	 * Tests the rules in order: code, name, unit, then parent not equal to self. It shows a
	 * message for the first rule broken and returns false. true means the save may go ahead.
	 */
	boolean check(XMLData recode) throws Exception {
		if (recode.get("chr_code").equals("")) {
			new MessageBox("对不起,编号不能为空！", 2, 1).show();
			return false;
		}
	
		if (recode.get("chr_name").equals("")) {
			new MessageBox("对不起,名称不能为空！", 2, 1).show();
			return false;
		}
		
		if (recode.get("ien_id").equals("")) {
			new MessageBox("对不起,所属执收单位不能为空！", 2, 1).show();
			return false;
		}
		
		// Rejects a record whose parent is itself, for example chr_id "12" with parent_id "12".
		// Because chr_id is empty in add mode, a match can only occur when modifying.
		String chr_id = recode.get("chr_id").toString();
		String parent_id = recode.get("parent_id").toString();
		if (parent_id != "" && chr_id.equals(parent_id)) {
			new MessageBox(this, "不允许将父级指向自身！", 2, 1).show();
			return false;
		}
		return true;
	}

	/**
	 * Resets the code, name, unit and parent inputs to null.
	 */
	public void clearValue() {
		chr_code.setValue(null);
		chr_name.setValue(null);
		ienTree.setValue(null);
		parent_id.setValue(null);
	}

}
