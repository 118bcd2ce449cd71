/*
 * Modal form for entering a new payer account, opened from the lookup dialog's add button. OK
 * builds a record with a fresh chr_id, saves it through the collect-account service and, when a
 * parent lookup dialog was given, appends the record to that dialog's table. The saved flag links
 * doSave to the OK handler, which disposes the form only after a successful save. Cancel and the
 * close button dispose the form without saving.
 */
package com.milatec.untax.collection.ui;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_CollectAccount;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.springframework.beans.factory.BeanFactory;

public class UI_CollectAccount_Edit extends JDialog implements Rollable {

	private static final long serialVersionUID = 1L;

	private JPanel pnlMain = new JPanel();

	private JLabel lblPayName = new JLabel();

	private JLabel lblPayAccount = new JLabel();

	private JLabel lblBankName = new JLabel();

	private JTextField txtPayName = new JTextField();

	private JTextField txtPayAccount = new JTextField();

	private JTextField txtBankName = new JTextField();
	
	private JButton btn_OK = new JButton();

	private JButton btn_Cancel = new JButton();

	private String ien_id;

	/**
	 * Lookup dialog whose selectTable receives each saved record.
	 */
	private UI_AccountTableAssistDialog atad;

	/**
	 * Becomes true only after AddPayAccount returns without an exception.
	 */
	private boolean saved = false;

	/**
	 * UI_CollectAccount_Edit的构造函数
	 */
	public UI_CollectAccount_Edit(String ien_id) {
		super(Global.mainFrame, "添加缴款人信息", true);
		this.ien_id = ien_id;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UI_CollectAccount_Edit(String ien_id,UI_AccountTableAssistDialog atad) {
		super(Global.mainFrame, "添加缴款人信息", true);
		this.ien_id = ien_id;
		this.atad = atad;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void jbInit() {
		pnlMain.setLayout(null);
		pnlMain.setBounds(new Rectangle(20, 50, 320, 210));
		getContentPane().add(pnlMain, null);
		lblPayName.setText("缴款人名称:");
		lblPayName.setBounds(new Rectangle(29, 30, 82, 25));
		txtPayName.setBounds(new Rectangle(131, 30, 207, 25));
		lblPayAccount.setText("缴款人账号:");
		lblPayAccount.setBounds(new Rectangle(29, 70, 82, 25));
		txtPayAccount.setBounds(new Rectangle(131, 70, 207, 25));
		lblBankName.setText("开户银行:");
		lblBankName.setBounds(new Rectangle(29, 110, 82, 25));
		txtBankName.setBounds(new Rectangle(131, 110, 207, 25));
		btn_OK.setBounds(new Rectangle(100, 160, 70, 25));
		btn_OK.setText("确定");
		btn_OK.addActionListener(new collectAccount_btn_OK_actionAdapter(this));
		btn_Cancel.setBounds(new Rectangle(210, 160, 70, 25));
		btn_Cancel.setText("取消");
		btn_Cancel.addActionListener(new collectAccount_btn_Cancel_actionAdapter(
						this));
		pnlMain.add(lblPayName, null);
		pnlMain.add(txtPayName, null);
		pnlMain.add(lblPayAccount, null);
		pnlMain.add(txtPayAccount, null);
		pnlMain.add(lblBankName, null);
		pnlMain.add(txtBankName, null);
		pnlMain.add(btn_OK, null);
		pnlMain.add(btn_Cancel, null);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window discards the input without saving.
				dispose();
			}
		});
	}

	/**
	 * doSave catches service errors itself; the dialog closes after OK only when the save succeeded.
	 */
	public void btn_OK_actionPerformed(ActionEvent e) {
		doSave();
		if (saved) {
			dispose();
		}
	}

	public void doSave() {
		XMLData xmlPayData = new XMLData();
		String chr_name = txtPayName.getText();
		String account_no = txtPayAccount.getText();
		String bank_name = txtBankName.getText();
		// A new random id is generated on each save, so pressing OK again after a failure sends a
		// different chr_id.
		String chr_id = UUIDRandom.generate();
		xmlPayData.put("chr_id", chr_id);
		xmlPayData.put("ien_id", ien_id);
		xmlPayData.put("chr_name", chr_name);
		xmlPayData.put("account_no", account_no);
		xmlPayData.put("bank_name", bank_name);
		
		// The name is stored again under account_name. That key, along with account_no, bank_name
		// and chr_id, matches the lookup table's column ids, so the appended row shows its values
		// in the right columns.
		xmlPayData.put("account_name", chr_name);
		

		IBS_CollectAccount beanCollectAccount = null;
		// The service is looked up again on every save, chosen by Global.loginmode as in the
		// lookup dialog.
		if (Global.loginmode == 0) {
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collection/conf/CollectAccount_Conf.xml");
			beanCollectAccount = (IBS_CollectAccount) beanfactory
					.getBean("UnTax.CollectAccount_Service");
		} else {

			beanCollectAccount = (IBS_CollectAccount) SessionUtil
					.getOffServerBean("UnTax.Off_CollectAccount_Service");
		}

		try {

			beanCollectAccount.AddPayAccount(xmlPayData);
			saved = true;

		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox("保存失败: " + e.getMessage(), 1, 1).show();
			// Returning early skips adding the row, and saved stays false, so the form stays open
			// for another try.
			return;
		}
		// the single-argument constructor leaves no parent table to refresh
		if (atad != null) {
			atad.selectTable.addRow(xmlPayData);
		}
	}

	public void btn_Cancel_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Satisfies Rollable; this form has no paging and always returns 0.
	 */
	public int jump(int pageIndex, int pageRows) {
		return 0;
	}

}
