/*
 * Modal dialog that adds or edits one pay mode record, based on the node selected in the main
 * panel's tree. The constructor builds the form from an XML layout. In add mode it assigns a fresh
 * UUID and copies the selected record into the card; in any other mode it keeps the selected
 * record's id and fills the fields. Each button gets a RefAdapter bound to this dialog, and click
 * handles button events by their id. On OK, saveDb checks the fields, calls Add or Mod, then
 * reloads the main panel's tree and current page and closes the dialog.
 */
package com.milatec.untax.basedata.paymode.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.paymode.ibs.IBS_PayMode;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.springframework.beans.factory.BeanFactory;

public class UI_PayMode_Edit  extends InputFrame{
	private static final long serialVersionUID = 1L;
	/**
	 * Id written on save: a new UUID in add mode, otherwise the selected record's id.
	 */
	String chr_id = null;
	private FPanel panel = null;
	private FTextField ftxtChr_code = null;
	private FTextField ftxtChr_name = null;
	private FComboBox cmbIs_cash = null;
	private UI_PayMode_Main pnlMain;
	/**
	 * Only "add" (any case) selects insert; every other value is treated as modify.
	 */
	private String DoMethod;
	private FTree tree = null;
	private FCard card_edit = null;
	private FTreeAssistInput parentid = null;
	public UI_PayMode_Edit(UI_PayMode_Main main,String sDoMethod) {
		super(Global.mainFrame,"", true);
		pnlMain = main;
		card_edit = null;
		DoMethod = sDoMethod;
		// The tree is the main panel's own instance, so its current selection is the source record
		// for both modes.
		tree = main.payModeTree;
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/paymode/xml/UI_PayMode_Edit.xml");
			panel = (FPanel) factory.createControl();
			this.getContentPane().add(panel);
			// May be null when no node is selected; add mode accepts that, while edit mode needs a
			// selected record.
			XMLData copyData = tree.getSelectedData();

			card_edit =  (FCard) panel.getSubControl("card_edit");
			ftxtChr_code =  (FTextField) panel.getSubControl("chr_code");
			ftxtChr_name =  (FTextField) panel.getSubControl("chr_name");
			cmbIs_cash  = (FComboBox)panel.getSubControl("is_cash");
			parentid = (FTreeAssistInput) panel
					.getSubControl("parentid");
			parentid.setIsSetValueByExistingData(false);
			// Passes the extra filter fragment is_deleted=0 to the parent picker's search.
			parentid.setSearchCondition(" and is_deleted=0");
			if(DoMethod.equalsIgnoreCase("add")&&copyData!=null){
				card_edit.setData(copyData);
			}

		// 初始化界面数据（新建还是修改）
		if (DoMethod.equalsIgnoreCase("add")) {
			// A new id is generated here, so even a record copied from the selection is saved
			// under its own id.
			chr_id = UUIDRandom.generate();
			card_edit.setData(copyData);
			setTitle("添加缴款方式");
		} else {
			chr_id = copyData.get("chr_id").toString();
			setTitle("修改缴款方式");
		}

		// Every button found in the dialog gets the same listener, so click must tell them apart
		// by id.
		List list = UITools.getControlByType(this, "button");
		for (int i = 0; list != null && i < list.size(); i++) {
			System.out.println(i + ":" + list.get(i).toString());
			((FButton) list.get(i)).addActionListener(new RefAdapter(this));
		}
		// 注册回车事件，保证回车==Ok的点击事件
		FButton btn_ok = (FButton) panel.getSubControl("btnOk");
		// Bound to the whole focused window, so pressing Enter in any field acts like pressing OK.
		btn_ok.registerKeyboardAction(new RefActionListener(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// 分别设置界面高度宽度和界面要显示的位置
		Dimension d = new Dimension(360, 220);
		this.setSize(d);
		// Centres the dialog; on a 1920x1080 screen it lands at ((1920-360)/2, (1080-220)/2) =
		// (780, 430).
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		if (!DoMethod.equalsIgnoreCase("add")) {
			chr_id = (String) copyData.get("chr_id");
			ftxtChr_code.setValue(copyData.get("chr_code"));
			ftxtChr_name.setValue(copyData.get("chr_name"));
			cmbIs_cash.setValue(copyData.get("is_cash"));
			// The parent is set only when present, so a top-level record leaves the picker empty.
			if (copyData.get("parent_id") != null) {
				parentid.setValue(copyData.get("parent_id"));
			}
		}
	} catch (Exception e) {
		// Any setup failure is only printed; the dialog is still shown below.
		e.printStackTrace();
	}
 setVisible(true);
   }
	//	按钮点击事件的统一处理入口
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The id is read by reflection, so any event source with a public getId works; if the
			// lookup fails, the event is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		System.out.println("id -> " + id);
		// 按按钮id分别处理：确定保存，取消关闭
		if (id.equalsIgnoreCase("btnOk")) {
			saveDb();
		} else if (id.equalsIgnoreCase("btnCancel")) {
			dispose();
		}
	}
	//	添加保存到数据库逻辑
	private void saveDb() {
		// Code, name and cash type are checked in that order. The first one that is null or empty
		// shows a message and aborts without saving.
		XMLData xmlPayModeData = new XMLData();
		String chr_code = null;
		String chr_name = null;
		String is_cash = null;
		String s_parentid = null;
		if (ftxtChr_code.getValue() == null||ftxtChr_code.getValue().equals("")) {
			new MessageBox("必须填写编号！", 2, 1)
					.show();
			return;
		} else{
			chr_code = ftxtChr_code.getValue().toString();
		}
		if (ftxtChr_name.getValue() == null||ftxtChr_name.getValue().equals("")) {
			new MessageBox("必须填写名称！", 2, 1)
					.show();
			return;
		} else{
			chr_name = ftxtChr_name.getValue().toString();
		}
		if (cmbIs_cash.getValue() == null||cmbIs_cash.getValue().equals("")) {
			new MessageBox("请选择缴款方式！", 2, 1)
					.show();
			return;
		} else{
			is_cash = cmbIs_cash.getValue().toString();
		}
		// Validation reads the card's data map, not the field values captured above.
		XMLData newCardData =card_edit.getData();
		if (!inputValidated(newCardData)) {
			return;
		}
		// The parent is optional; an unset picker is sent as an empty string.
		if(parentid.getValue()!=null){
			s_parentid = parentid.getValue().toString();
		}else{
			s_parentid="";
		}
		xmlPayModeData.put("chr_id", chr_id);
		xmlPayModeData.put("chr_code", chr_code);
		xmlPayModeData.put("chr_name", chr_name);
		xmlPayModeData.put("is_cash", is_cash);
		xmlPayModeData.put("parentid", s_parentid);
		BeanFactory factory = BeanFactoryUtil
		.getBeanFactory("com/milatec/untax/basedata/paymode/conf/PayMode_Conf.xml");
		IBS_PayMode beanPayMode = (IBS_PayMode) factory
		.getBean("UnTax.PayMode_Service");
		// 数据提交到数据层
	if (DoMethod.equalsIgnoreCase("add")) {
			try {
				beanPayMode.Add(xmlPayModeData);
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox("增加失败！" + e.getMessage(), 2, 1).show();
				return;
			}
		} else {
			try {
				beanPayMode.Mod(xmlPayModeData);
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox("修改失败！" + e.getMessage(), 2, 1).show();
				return;
			}
		}
		if (DoMethod.equalsIgnoreCase("add")) {
			new MessageBox("增加成功！", 2, 1).show();
		} else {
			new MessageBox("修改成功！", 2, 1).show();
		}
		// Only after a successful save: the tree is reloaded, the current page is re-queried, and
		// then the dialog closes.
		pnlMain.intiTree();
		pnlMain.refreshDb(pnlMain.pageIndex, pnlMain.pageRows);
		dispose();
	}
	/**
	 * The duplicate-code check runs only in add mode, against the codes loaded in the main tree.
	 * The self-parent check runs only when DoMethod is "change", so other non-add modes skip it.
	 */
	private boolean inputValidated(XMLData newCardData) {
		String chr_code = (String) newCardData.get("chr_code");
		if (DoMethod.equalsIgnoreCase("add")&&pnlMain.isCodeExist(chr_code)) {
			MessageBox msg = new MessageBox("已经存在相同的数据状态编号！",
					2, 1);
			msg.setVisible(true);
			((FTextField) panel.getSubControl("chr_code")).setFocus();
			return false;
		}
		//判断父级是否指向本身
		String parentid = (String) newCardData.get("parentid");

		// For example, editing record A with parentid also set to A is rejected, and focus moves
		// to the parent picker.
		if (DoMethod.equalsIgnoreCase("change")&&parentid != null && !parentid.equalsIgnoreCase("") && parentid.equalsIgnoreCase(chr_id)){
			MessageBox msg = new MessageBox(this,
					"不允许将要素的父级指向自身", 2,
					1);
			msg.setVisible(true);
			((FTreeAssistInput) UITools.getFirstControlById(this, "parentid")).setFocus();
			return false;
		}
		return true;
	}
}
