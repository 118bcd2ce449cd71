/*
 * Shows a dialog for adding or editing one payee account, opened from the main panel with a mode
 * string where "add" means insert and any other value means modify. The constructor builds the
 * form from an XML layout and reads the tree node selected in the main panel. In add mode it
 * generates a new chr_id; otherwise it fills the fields from that node and keeps its chr_id.
 * Buttons route to click, which either saves or closes. saveDb checks each required field in turn,
 * runs inputValidated, sends the record to the Spring-provided service, then makes the main panel
 * reload its tree and current page before closing.
 */
package com.milatec.untax.basedata.payeeaccount.ui;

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
import com.milatec.untax.basedata.payeeaccount.ibs.IBS_PayeeAccount;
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

public class UI_PayeeAccount_Edit extends InputFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Key of the record being saved: a new UUID in add mode, the selected node's chr_id otherwise;
	 * saveDb sends it as chr_id.
	 */
	String chr_id = null;
	private FPanel panel = null;
	private FTextField ftxtChr_code = null;
	private FTextField ftxtAccount_name = null;
	private FTextField ftxtAccount_no = null;
	/**
	 * Main panel that opened the dialog; supplies the tree, the duplicate-code check and the
	 * refresh calls after a save.
	 */
	private UI_PayeeAccount_Main pnlMain;
	/**
	 * Mode string compared case-insensitively to "add" and, in inputValidated, to "change"; saveDb
	 * sends any value other than "add" through Mod.
	 */
	private String DoMethod;
	private FTree tree=null;
	private FCard card_edit = null;
	/**
	 * Bank picker; its selected row supplies bank_id, bank_code and bank_name on save.
	 */
	private FTreeAssistInput ftrai=null;
	private FTreeAssistInput fparentid=null;	

	public UI_PayeeAccount_Edit(UI_PayeeAccount_Main main, String sDoMethod) {
		super(Global.mainFrame, "", true);
		pnlMain = main;
		card_edit = null;
		DoMethod = sDoMethod;
		tree = main.payeeAccountTree;
	    
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/payeeaccount/xml/UI_PayeeAccount_Edit.xml");
			panel = (FPanel) factory.createControl();
			getContentPane().add(panel);
			// Selected tree node of the main panel, used as starting data in add mode and as the
			// record being edited otherwise.
			XMLData copyData = tree.getSelectedData();			

			card_edit = (FCard) panel.getSubControl("card_edit");			
			ftxtChr_code = (FTextField) panel.getSubControl("chr_code");
			ftxtAccount_name = (FTextField) panel.getSubControl("account_name");
			ftxtAccount_no = (FTextField) panel.getSubControl("account_no");
			ftrai=(FTreeAssistInput)panel.getSubControl("bank_name");
			ftrai.setIsSetValueByExistingData(false);	
			fparentid =(FTreeAssistInput)panel.getSubControl("parentid");
			fparentid.setIsSetValueByExistingData(false);
    		// The parent picker only offers rows matching is_deleted=0 through this extra search
    		// condition.
    		fparentid.setSearchCondition(" and is_deleted=0");			

			if((DoMethod.equalsIgnoreCase("add") && copyData != null)) {
				card_edit.setData(copyData);
			}			
			
			if (DoMethod.equalsIgnoreCase("add")) {				
				chr_id = UUIDRandom.generate();
				card_edit.setData(copyData);
				this.setTitle("添加收款账户");
			} else {
				chr_id = copyData.get("chr_id").toString();
				this.setTitle("修改收款账户");
			}
			
			// Every button in the dialog gets a RefAdapter bound to this dialog; click then tells
			// them apart by their getId value.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			FButton btn_ok = (FButton) panel.getSubControl("btnOk");
			// Enter, pressed anywhere in the focused dialog window, is bound to the OK button
			// through a RefActionListener.
			btn_ok.registerKeyboardAction(new RefActionListener(this),
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			// Fixed 400x250 size centred on screen; on a 1920x1080 screen the top-left corner
			// lands at (760, 415).
			Dimension d = new Dimension(400, 250);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			// Edit mode copies the node's fields into the form; the node's chr_name fills the
			// account name field, and parent_id is set only when present.
			if(!DoMethod.equalsIgnoreCase("add")) {
				chr_id = (String)copyData.get("chr_id");				
				ftxtChr_code.setValue(copyData.get("chr_code"));
				ftxtAccount_name.setValue(copyData.get("chr_name"));
				ftxtAccount_no.setValue(copyData.get("account_no"));							
				ftrai.setValue(copyData.get("bank_id"));
				if(copyData.get("parent_id")!=null)
				{
					fparentid.setValue(copyData.get("parent_id"));
				}							
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shown even when setup threw, since the exception is only printed.
		this.setVisible(true);
	}

	// 按钮事件响应
	public void click(ActionEvent e) {
		// Gets the source component's id by calling its getId method reflectively. If that lookup
		// fails, the error is logged and the event dropped. Ids other than btnOk and btnCancel are
		// ignored.
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String) m.invoke(e.getSource(),null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		System.out.println("id -> " + id);
		if (id.equalsIgnoreCase("btnOk")) {
			saveDb();			
		} else if (id.equalsIgnoreCase("btnCancel")) {
			dispose();
		}
	}

	/**
	 * Every failed check shows a message and returns with the dialog still open, so only a
	 * successful Add or Mod reaches the refresh and dispose at the end.
	 */
	private void saveDb() {
		XMLData xmlPayeeAccoutData = new XMLData();
		String chr_code = null;
		String account_name = null;		
		String account_no = null;
		String bank_id = null;
		String bank_code = null;
		String bank_name = null;
		// Bank picker's selected row, read once here and used below for bank_name, bank_id and
		// bank_code.
		XMLData xmlFtraiData = ftrai.getSelectedData();
		String s_parentid = null;
		
		// Required fields are checked in the order code, name, number, bank; the first null or
		// empty one stops the save.
		if (ftxtChr_code.getValue() == null
				|| ftxtChr_code.getValue().equals(""))  {
			new MessageBox("必须填写账户编号！", 2, 1).show();
			return;
		} else {
			chr_code = ftxtChr_code.getValue().toString();
		}

		if (ftxtAccount_name.getValue() == null
				|| ftxtAccount_name.getValue().equals(""))  {
			new MessageBox("必须填写账户名称！", 2, 1).show();
			return;
		} else {
			account_name = ftxtAccount_name.getValue().toString();
		}
		
		if (ftxtAccount_no.getValue() == null
				|| ftxtAccount_no.getValue().equals(""))  {
			new MessageBox("必须填写账号！", 2, 1).show();
			return;
		} else {
			account_no = ftxtAccount_no.getValue().toString();
		}
		
		if (ftrai.getValue() == null
				|| ftrai.getValue().equals(""))  {
			new MessageBox("必须选择开户银行！", 2, 1).show();
			return;
		} else {
			bank_name = xmlFtraiData.get("chr_name").toString();
		}
		
		// Card data is what inputValidated checks for duplicate codes and for parent loops.
		XMLData newCardData = card_edit.getData();
	   	if (!inputValidated(newCardData)) {
			return;
		}
	   	
	   	// No selected parent is stored as an empty string rather than null.
	   	if (fparentid.getValue() != null) {
			s_parentid = fparentid.getValue().toString();
		} else {
			s_parentid = "";
		}
		
		bank_id = xmlFtraiData.get("chr_id").toString();
		bank_code = xmlFtraiData.get("chr_code").toString();
	   	
		xmlPayeeAccoutData.put("chr_id", chr_id);
		xmlPayeeAccoutData.put("chr_code", chr_code);
		xmlPayeeAccoutData.put("account_name", account_name);		
		xmlPayeeAccoutData.put("account_no", account_no);
		xmlPayeeAccoutData.put("parentid", s_parentid);		
		xmlPayeeAccoutData.put("bank_id", bank_id);
		xmlPayeeAccoutData.put("bank_code", bank_code);
		xmlPayeeAccoutData.put("bank_name", bank_name);
		

		// The service bean is looked up from the Spring config on every save, as the main panel
		// does.
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/basedata/payeeaccount/conf/PayeeAccount_Conf.xml");
		IBS_PayeeAccount beanPayeeAccount = (IBS_PayeeAccount) factory
				.getBean("UnTax.PayeeAccount_Service");
		if (DoMethod.equalsIgnoreCase("add")) {
			try {
				beanPayeeAccount.Add(xmlPayeeAccoutData);
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox("该收款人信息增加失败！", 2, 1).show();
				return;
			}
		} else {
			try {
				beanPayeeAccount.Mod(xmlPayeeAccoutData);
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox("该收款人信息修改失败！", 2, 1).show();
				return;
			}
		}

		if (DoMethod.equalsIgnoreCase("add")) {
			new MessageBox("该收款人信息增加成功！", 2, 1)
					.show();
		} else {
			new MessageBox("该收款人信息修改成功！", 2, 1)
					.show();
		}		

		// 刷新左树并刷新列表信息
		pnlMain.intiTree();
		// Reloads the list at the main panel's current page and page size after the tree rebuild
		// above.
		pnlMain.refreshDb(pnlMain.pageIndex, pnlMain.pageRows);

		dispose();
	}
	
	/**
	 * In add mode a chr_code already present in the main tree's rows is rejected. In change mode
	 * the parent is rejected if its id equals this record's chr_id, or if the chosen parent's own
	 * parent_id equals the selected tree node's chr_id or any of its chr_id1 to chr_id5 values.
	 * For example, choosing a node whose parent_id is the edited record's chr_id fails. Focus
	 * moves to the offending field before false is returned.
	 */
	private boolean inputValidated(XMLData newCardData) {	    		
		String chr_code = (String)newCardData.get("chr_code");
		//判断编码是否重复
		if(DoMethod.equalsIgnoreCase("add") && pnlMain.isCodeExist(chr_code)){			
				MessageBox msg = new MessageBox("已经存在相同的数据状态编号！",2,1);
				msg.setVisible(true);
				((FTextField)this.panel.getSubControl("chr_code")).setFocus();
				return false;			
		}
		String parentid = (String)newCardData.get("parentid");
		if (DoMethod.equalsIgnoreCase("change") && 
				((parentid != null && !parentid.equalsIgnoreCase("") && parentid.equalsIgnoreCase(chr_id))||
				(fparentid.getSelectedData() != null && fparentid.getSelectedData().get("parent_id") != null && ((fparentid.getSelectedData().get("parent_id").equals(tree.getSelectedData().get("chr_id")))||
				(fparentid.getSelectedData().get("parent_id").equals(tree.getSelectedData().get("chr_id1")))||
				(fparentid.getSelectedData().get("parent_id").equals(tree.getSelectedData().get("chr_id2")))||
				(fparentid.getSelectedData().get("parent_id").equals(tree.getSelectedData().get("chr_id3")))||
				(fparentid.getSelectedData().get("parent_id").equals(tree.getSelectedData().get("chr_id4")))||
				(fparentid.getSelectedData().get("parent_id").equals(tree.getSelectedData().get("chr_id5"))))))
			)		{
			MessageBox msg = new MessageBox(this, "不允许将要素的父级指向自身或其子节点",2,1);
			msg.setVisible(true);
			((FTreeAssistInput)UITools.getFirstControlById(this,"parentid")).setFocus();
			return false;
		}
		
		return true;
	}

}
