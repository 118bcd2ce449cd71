/*
 * Modal dialog for adding or modifying one bank branch record, built from an XML layout and opened
 * from UI_BankSubsection_Main. The constructor reads the main panel's tree selection: in add mode
 * it seeds the card with that data and creates a new id, and in modify mode it fills the fields
 * and keeps the record's own id. Button clicks and the Enter key reach click, which dispatches on
 * the source control's id. saveDb checks the input, builds the record, calls Add or Mod, and then
 * makes the main panel reload its tree and current page before the dialog closes.
 */
package com.milatec.untax.basedata.banksubsection.ui;

import com.milatec.pf.control.FButton;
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
import com.milatec.untax.basedata.banksubsection.ibs.IBS_BankSubsection;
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

public class UI_BankSubsection_Edit extends InputFrame {
	private static final long serialVersionUID = 1L;
	
	private FPanel panel = null;
	private FTree tree;
	
	private FCard card_edit ;

	private FTextField ftxtChr_code = null;
	private FTextField ftxtChr_name = null;
	private FTreeAssistInput fbank_name = null;
	private FTreeAssistInput fparentid = null;
	private FTextField ftxtExchange_code=null;
	private FTextField ftxtrelation_tel = null;
	private FTextField ftxtAddress = null;
	private FTextField ftxtRemark = null;

	/**
	 * Compared case-insensitively with "add" to choose add behaviour; any other value is handled
	 * as a modification, except in inputValidated, which tests for "change".
	 */
	private String DoMethod ;

    private UI_BankSubsection_Main pnlMain ;
    /**
     * Id sent to the service: a freshly generated UUID when adding, or the selected node's chr_id
     * when modifying.
     */
    String chr_id = null;
	
	public UI_BankSubsection_Edit(UI_BankSubsection_Main main, String sDoMethod) {
		super(Global.mainFrame, "", true);

		pnlMain = main;
		
		card_edit = null;

		DoMethod = sDoMethod;
		tree = pnlMain.tree;
		try {
		    UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/banksubsection/xml/UI_BankSubsection_Edit.xml");
			panel = (FPanel) factory.createControl();
			getContentPane().add(panel);
			
	
			XMLData copyData = tree.getSelectedData();

			card_edit = (FCard) panel.getSubControl("card_edit");
			
			ftxtChr_code = (FTextField)panel.getSubControl("chr_code");
			ftxtChr_name = (FTextField)panel.getSubControl("chr_name");
			fbank_name = (FTreeAssistInput)panel.getSubControl("bank_name");
			// Both assist inputs get their values set explicitly from the selected record in
			// modify mode, not taken from existing card data.
			fbank_name.setIsSetValueByExistingData(false);
			fparentid = (FTreeAssistInput)panel.getSubControl("parentid");
			fparentid.setIsSetValueByExistingData(false);
			// Limits the parent lookup to rows with is_deleted=0.
			fparentid.setSearchCondition(" and is_deleted=0");
			ftxtExchange_code =(FTextField)panel.getSubControl("exchange_code");
			ftxtAddress = (FTextField)panel.getSubControl("address");
			ftxtrelation_tel = (FTextField)panel.getSubControl("relation_tel");
			ftxtRemark =(FTextField)panel.getSubControl("remark");
		

			// 增加按钮和修改按钮的情况,新增本级科目的话默认id
			if (DoMethod.equalsIgnoreCase("add") && copyData != null)
				card_edit.setData(copyData);
			// In add mode the card starts from the selected node's data, but the record gets a
			// brand-new chr_id, so saving creates a separate row.
			if (DoMethod.equalsIgnoreCase("add")) {
				chr_id = UUIDRandom.generate();
				card_edit.setData(copyData);
				setTitle("添加网点信息");
			} else {
				setTitle("修改网点信息");
			}

			// Each button control found in the dialog gets a RefAdapter bound to this dialog;
			// click then tells OK and Cancel apart by their ids.
			List ls = UITools.getControlByType(this, "button");
			for (int i = 0; ls != null && i < ls.size(); i++) {
				System.out.println(i + ":" + ls.get(i).toString());
				((FButton) ls.get(i)).addActionListener(new RefAdapter(this));
			}

			FButton btn_ok = (FButton) panel.getSubControl("btnOk");
			// WHEN_IN_FOCUSED_WINDOW lets Enter trigger OK from any field in the dialog, not only
			// when the button has focus.
			btn_ok.registerKeyboardAction(new RefActionListener(this),KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false),JComponent.WHEN_IN_FOCUSED_WINDOW);

			// 窗口显示到　屏幕的中间
			Dimension d = new Dimension(420, 290);
			this.setSize(d);
			// Centers the 420x290 dialog. For example, on a 1920x1080 screen it is placed at
			// ((1920-420)/2, (1080-290)/2) = (750, 395).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			// 显示数据
			if (!DoMethod.equalsIgnoreCase("add")){
				// Modify mode takes chr_id from the selected node, so Mod targets that record. The
				// parent field is filled only when the node has a parent_id.
				chr_id =(String) copyData.get("chr_id");
				ftxtChr_code.setValue(copyData.get("chr_code")) ;
				ftxtChr_name.setValue(copyData.get("chr_name")) ;
				fbank_name.setValue(copyData.get("bank_id"));
				ftxtExchange_code.setValue(copyData.get("exchange_code")) ;
				ftxtrelation_tel.setValue(copyData.get("relation_tel")) ;
				ftxtRemark.setValue(copyData.get("remark"));
				ftxtAddress.setValue(copyData.get("address")) ;
				if(copyData.get("parent_id")!=null)
					fparentid.setValue(copyData.get("parent_id"));
			}
		} catch (Exception e) {
			// Any failure while building or filling the form is only printed, and the dialog is
			// still shown below.
			e.printStackTrace();
		}

		// 显示
		this.setVisible(true);
	}

	/**
	 * The source control's id is read through reflection on a getId method, so any control class
	 * that has one can be dispatched. If the lookup fails, the error is logged and the click is
	 * ignored. Ids other than btnOk and btnCancel do nothing.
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
		
		if (id.equalsIgnoreCase("btnOk")) 
			saveDb();
		else if (id.equalsIgnoreCase("btnCancel")) 
			this.dispose();
	}

	/**
	 * Code, name and bank are required. Each missing one shows a message and returns before any
	 * service call, leaving the dialog open. The optional fields are stored as empty strings
	 * rather than null.
	 */
	private void saveDb() {
		XMLData xmlBankSubsection = new XMLData();
		String chr_code =null;
		String chr_name = null;
		String bank_id = null;
		String exchange_code = null;
		String address = null;
		String relation_tel = null;
		String remark = null;
		XMLData xmlFtraiData = fbank_name.getSelectedData();
		if (ftxtChr_code.getValue() == null || ftxtChr_code.getValue().equals("")){
			new MessageBox("必须填写银行编号！", 2, 1).show();
			return;
		}else{
			chr_code = ftxtChr_code.getValue().toString();
		}
		if (ftxtChr_name.getValue() == null || ftxtChr_name.getValue().equals("")){
			new MessageBox("必须填写银行网点名称！", 2, 1).show();
			return;
		}else{
			chr_name = ftxtChr_name.getValue().toString();
		}
		if (fbank_name.getValue() == null || fbank_name.getValue().equals("")){
			new MessageBox("必须选择银行！", 2, 1).show();
			return;
		}else{
			// The bank id comes from the chr_id of the record selected in the assist input, not
			// from its displayed value.
			bank_id = xmlFtraiData.get("chr_id").toString();
		}
		if (ftxtRemark.getValue() == null || ftxtRemark.getValue().equals(""))
			remark = "";
		else remark = ftxtRemark.getValue().toString();
		
		if (ftxtExchange_code.getValue() == null || ftxtChr_name.getValue().equals(""))
			exchange_code = "";
		else exchange_code = ftxtExchange_code.getValue().toString();

		if (ftxtrelation_tel.getValue() == null || ftxtrelation_tel.getValue().equals(""))
			relation_tel = "";
		else relation_tel = ftxtrelation_tel.getValue().toString();

		if (ftxtAddress.getValue() == null || ftxtAddress.getValue().equals(""))
			address = "";
		else address = ftxtAddress.getValue().toString();

		// 判断编号是否存在的
		XMLData newCardData = card_edit.getData();

		// 判断输入是否有效
		if (!inputValidated(newCardData))
			return;

		// 获取上级科目的编号
		String s_parentid = null;
		// When no parent is chosen, an empty string is stored.
		if (fparentid.getValue() == null)
			s_parentid = "";
		else
			s_parentid = fparentid.getValue().toString();

	    xmlBankSubsection.put("chr_id", chr_id);
		xmlBankSubsection.put("chr_code", chr_code);
		xmlBankSubsection.put("chr_name", chr_name);
		xmlBankSubsection.put("bank_id", bank_id);
		xmlBankSubsection.put("exchange_code", exchange_code);
		xmlBankSubsection.put("address", address);
		// The parent is stored under the key parentid, while the constructor reads parent_id from
		// the tree data.
		xmlBankSubsection.put("parentid", s_parentid);
		xmlBankSubsection.put("relation_tel", relation_tel);
		xmlBankSubsection.put("remark", remark);

		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/banksubsection/conf/BankSubsection_Conf.xml");
	    // The service is looked up from the Spring configuration on every save.
	    IBS_BankSubsection beanBankSubsection = (IBS_BankSubsection) factory.getBean("UnTax.BankSubsection_Service");

		// 判断新增还是修改
		if (DoMethod.equalsIgnoreCase("add")) {
			try {
				// On failure, the stack trace is printed, a message is shown and the method
				// returns. The dialog stays open with its input, so the user can try again.
				beanBankSubsection.Add(xmlBankSubsection);
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox("该银行网点信息增加失败！", 2, 1).show();
				return;
			}
		} else {
			try {
				beanBankSubsection.Mod(xmlBankSubsection);
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox("该银行网点信息修改失败！", 2, 1).show();
				return;
			}
		}

		// 显示提示信息
		if (DoMethod.equalsIgnoreCase("add"))
            new MessageBox("该银行网点信息增加成功！", 2, 1).show();
		else
            new MessageBox("该银行网点信息修改成功！", 2, 1).show();

		// The tree is reloaded first, so the saved record appears there. The table is then
		// re-queried at the main panel's current page and page size.
		pnlMain.initTree();

		pnlMain.refreshDb(pnlMain.pageIndex, pnlMain.pageRows);

		// 关闭窗口
		this.dispose();
	}

	/**
	 * In add mode, a chr_code already present in the tree's loaded data is rejected. In "change"
	 * mode, a parentid equal to this record's own chr_id is rejected. That comparison is only
	 * against the record itself, not its descendants. On rejection, focus moves to the offending
	 * field and false stops saveDb.
	 */
	private boolean inputValidated(XMLData newCardData) {
		String chr_code = (String) newCardData.get("chr_code");
		// 判断编码是否重复
		if (DoMethod.equalsIgnoreCase("add") && (pnlMain.isCodeExist(chr_code))) {
			MessageBox msg = new MessageBox("已经存在相同的数据状态编号！",2, 1);
			msg.setVisible(true);
			((FTextField) panel.getSubControl("chr_code")).setFocus();
			return false;
		}

		// 验证父级是否指向自己
		String parentid = (String) newCardData.get("parentid");
		if (DoMethod.equalsIgnoreCase("change") && parentid != null && !parentid.equalsIgnoreCase("") && parentid.equalsIgnoreCase(this.chr_id)) {
			MessageBox msg = new MessageBox(this,"不允许将要素的父级指向自身或子节点", 2, 1);
			msg.setVisible(true);
			((FTreeAssistInput) UITools.getFirstControlById(this,"parentid")).setFocus();
			return false;
		}

		return true;
	}
}
