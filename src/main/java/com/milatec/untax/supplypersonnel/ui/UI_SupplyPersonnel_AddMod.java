/*
 * Modal dialog for adding or editing one payer record of a withholding template, laid out from an
 * XML form whose card_01 holds the fields. jbInit fills the card (a fresh record in add mode, the
 * first checked row of the given table in edit mode), hooks the buttons and shows the dialog.
 * mouseClicked sends btn_ok to doAdd or doModify, and both run datavalidate first. On success the
 * parent's list is reloaded through setTable and the dialog closes.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.service.Log;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class UI_SupplyPersonnel_AddMod extends JDialog{
	
	private FPanel panel;
	
	/**
	 * Owner dialog; its setTable is called after a successful add or modify so its list shows the
	 * change.
	 */
	private UI_SupplyPersonnel_Edit parentPanel;  
	
	/**
	 * Set once in the constructor; it picks the title, how the card is filled and whether btn_ok
	 * adds or modifies.
	 */
	private boolean isnew ;
	
	private FCard card_01;
	
	private FTable table;
	
	private String module_id;
	
	private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();
	
	private String supplytemplet_id;
	
	public UI_SupplyPersonnel_AddMod(UI_SupplyPersonnel_Edit main, FTable table,String module_id, String supplytemplet_id, boolean isnew) {
		super(Global.mainFrame,isnew?"缴款人信息添加":"缴款人信息修改",true);
		parentPanel = main;
		this.isnew = isnew;
		this.table = table;
		this.module_id = module_id;
		this.supplytemplet_id = supplytemplet_id;
		try {
			jbInit();
		} catch (Exception e) {
			Log.error(e.getMessage());

		}
	}

	public void jbInit() throws Exception {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/supplypersonnel/xml/UI_SupplyPersonnel_AddMod.xml");
			getContentPane().add((FPanel) factory.createControlById("panel_edit"));
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			panel = (FPanel) factory.createControlById("panel_edit");
			card_01 = (FCard)UITools.getFirstControlById(this,"card_01");
			XMLData temp = new XMLData();
			// Edit mode works on the first checked row of table, and ModuleID is put onto that row
			// object itself. With no checked row, get(0) throws, the catch below logs it and the
			// card is left unfilled.
			if(!isnew)
			{
				 temp = (XMLData)table.getSelectedDataByCheckBox().get(0);
				 temp.put("ModuleID", module_id);
				 if(null != temp)
						card_01.setData(temp);
			}
			else
			{
				 // A new record starts with only ModuleID and the template id, which ties the
				 // saved payer to the template chosen in the parent.
				 temp.put("ModuleID", module_id);
				 temp.put("supplytemplet_id", supplytemplet_id);
				 card_01.setData(temp);
			}
			List btn = UITools.getControlByType(this,"button");
			for(int i=0;i<btn.size();i++)
				((FButton)btn.get(i)).addMouseListener(new RefMouseAdapter(this));
			FButton btn_ok = (FButton)panel.getSubControl("btn_ok");
			// Enter pressed anywhere in the focused window fires btn_ok through a
			// RefActionListener bound to this dialog.
			btn_ok.registerKeyboardAction(new RefActionListener(this),KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),JComponent.WHEN_IN_FOCUSED_WINDOW);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
		}
		// These lines run even when building the form failed. The dialog is centred and then moved
		// 60 px right and 60 px up. On a 1920x1080 screen x = (1920-530)/2+60 = 755 and y =
		// (1080-340)/2-60 = 310. Because the dialog is modal, setVisible(true) returns only after
		// it closes.
		Dimension d=new Dimension(530,340);
		this.setSize(d);
		this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2+60,(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2-60);
		this.setVisible(true);
	}
	/**
	 * The button id comes from a public getId method on the event source, called by reflection.
	 * Only a left click sets it, so other mouse buttons leave id empty and nothing matches.
	 */
	public void mouseClicked(MouseEvent e){
		String id ="";
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod(
						"getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 2, 1).show();
				return;
			}
		}
		if(id.equalsIgnoreCase("btn_ok")){
			if(isnew)doAdd();
			else doModify();
		}else if(id.equalsIgnoreCase("btn_quit")){
			this.dispose();
		}
	}

	/**
	 * On any failure the error is shown and the dialog stays open with its input, and the parent
	 * list is not reloaded.
	 */
	private void doAdd(){
		if(datavalidate()){
			try {
				op.saveSupplyPersonnel(card_01.getData());
				new MessageBox("代扣人员信息添加成功！", 2, 1).show();
				parentPanel.setTable();
				this.dispose();
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox(e.getMessage(),2, 1).show();
			}	
		}
	}	
	private void doModify(){
		if(datavalidate()){
			try {
				new MessageBox("代扣人员信息修改成功！", 2, 1).show();
				parentPanel.setTable();
				this.dispose();
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox(e.getMessage(),2, 1).show();
			}	
		}
	}
	
	/**
	 * Checks the required fields in a fixed order: code, name, account name (key payer), account
	 * number, bank. Blank means null or only whitespace. It stops at the first failure with one
	 * message and returns false.
	 */
	private boolean  datavalidate(){
		
		MessageBox msg  = null;
		XMLData data = card_01.getData();
		String chr_code = (String)data.get("chr_code");
		if(chr_code==null||chr_code.trim().equalsIgnoreCase("")){
			msg = new MessageBox(this, "缴款人编号不能为空",2,1 );
			msg.setVisible(true);
			return false;
		}
		
		String chr_name = (String)data.get("chr_name");
		if(chr_name==null||chr_name.trim().equalsIgnoreCase("")){
			msg = new MessageBox(this, "缴款人姓名不能为空",2,1 );
			msg.setVisible(true);
			return false;
		}
		String account_name = (String)data.get("payer");
		if(account_name==null||account_name.trim().equalsIgnoreCase("")){
			msg = new MessageBox(this, "缴款人开户名称不能为空",2,1 );
			msg.setVisible(true);
			return false;
		}
		// payeraccount is turned into text with String.valueOf instead of a cast, so a non-string
		// value such as a number passes this check.
		String payeraccount = data.get("payeraccount") == null ? null : String.valueOf(data.get("payeraccount"));
		if(payeraccount==null||payeraccount.trim().equalsIgnoreCase("")){
			msg = new MessageBox(this, "缴款人账号不能为空",2,1 );
			msg.setVisible(true);
			return false;
		}
		String pay_bank_id = (String)data.get("payerbank");
		if(pay_bank_id==null||pay_bank_id.trim().equalsIgnoreCase("")){
			msg = new MessageBox(this, "开户银行不能为空",2,1 );
			msg.setVisible(true);
			return false;
		}
		
		//代扣金额不能为负数或零
		double money_supply = Util.ObjToFloat(data.get("supply_money"),0.00);
		if(MathTool.sub(0.0, money_supply) > 0.001){
			msg = new MessageBox("代扣金额不能为负数，请修改！",2, 1 );
			msg.setVisible(true);
			return false;
		}else if(MathTool.sub(0.0, money_supply) == 0)
		{
			msg = new MessageBox("代扣金额不能为零，请修改！",2, 1 );
			msg.setVisible(true);
			return false;
		}
		return true;
	}
}
