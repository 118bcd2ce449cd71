/*
 * A modal dialog for entering or editing one special-account allocation (专户调拨) record. The
 * constructor builds the panel from an XML layout, gets the service bean from a Spring config,
 * wires every button to a reflective handler, then either fills the fields from the main list's
 * checked row (mod) or shows an empty form (add). The payer and receiver "…" buttons open an
 * account picker and keep the chosen rows in payerId and receiverId. Saving checks the fields,
 * builds an XMLData and passes it to SaveDb with the mode and the record key, then reloads the
 * owning list's current page.
 */
package com.milatec.untax.accountallocation.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.accountallocation.ibs.IBS_AccountAllocation;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_AccountAllocation_Edit extends JDialog{

	
	private static final long serialVersionUID = 1L;
	
	private FPanel panel;
	protected JButton btnRec = null;//收款人选择按钮
	protected JButton btnRec1 = null;//付款人选择按钮
	private FCard accountCard;//帐套选择卡片
	protected FTextField txt_payerID;	
	private FTextField payer;			//付款人
	private FTextField payer_bank;		//付款行
	private FTextField payer_account;	//付款账号
	protected  FTextField txt_ReceiverID;//收款人ID
	protected  FTextField txt_Receiver;	//收款人
	private FTextField receiver_bank;		//收款行
	private FTextField receiver_account;	//收款账号
	protected FTreeAssistInput cbx_mk_Name;	//资金性质链接
	private FTextField check_money;			//金额
	private FTextField remark;				//备注
	private FTextField billserial_no;		//申请单号
	
	protected FLabel pm_name;			//现金--选择

	protected XMLData payMode = null;	//现金、转账--数据
	protected XMLData payerId= null;	//付款人账户信息
	protected XMLData receiverId = null;//收款人账户信息
	String pm_Id = null;		//现金、转账--选择

	/**
	 * Owning list window; it supplies the module ID, the list table read by updateData, the paging
	 * values and the setTableData refresh used after a save.
	 */
	private UI_AccountAllocation_Main bgMain;
	
	private String ModuleID;	//专户调拨--模块ID
	private String method;//新增、修改标志
	/**
	 * Set only by updateData from the row's chr_id, so it is null in add mode when passed to
	 * SaveDb.
	 */
	private String guid;		//专户调拨--chr_id
	/**
	 * Row taken from the main list in mod mode; save falls back to its receiver and receiverid
	 * when no new receiver was picked.
	 */
	private XMLData retData = new XMLData();
	
	/**
	 * Current row index of the parent table, clamped to at least 0; it is only stored.
	 */
	int row = 0;
	/**
	 * Created in the constructor from the Spring bean "UnTax.AccountAllocation_Service"; every
	 * save and query goes through it.
	 */
	private IBS_AccountAllocation AccountAllocationBean;

	public FListPanel parentTable;

	/**
	 * Method must be "add" or "mod"; any other value builds the form but never shows it.
	 */
	public UI_AccountAllocation_Edit(UI_AccountAllocation_Main bgMain,
			String Method) {
		// Modal over the main frame, so each setVisible(true) below blocks until the dialog is
		// closed.
		super(Global.mainFrame, "专户调拨界面", true);

		try {
			String spanel = "com/milatec/untax/accountallocation/xml/AccountAllocation_Edit.xml";
			UIControlFactory factory = new UIControlFactory(spanel);
			panel = (FPanel) factory.createControlById("panel_main");
			 BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/accountallocation/conf/AccountAllocation_Conf.xml");
			 AccountAllocationBean = (IBS_AccountAllocation) factoryBean.getBean("UnTax.AccountAllocation_Service");
		
			getContentPane().add(panel);
			
						// 设定所有按钮的事件
			List list = UITools.getControlByType(this, "button");
			// Every button declared in the XML layout gets a RefAdapter on this dialog; click then
			// dispatches on the button's getId value.
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
			} 
			
			//绑定数据
			this.bgMain=bgMain;
			
			ModuleID = bgMain.getModuleID();
			method = Method;
			
			txt_payerID			= (FTextField) panel.getSubControl("payerid"); //付款人ID
			payer				= (FTextField) panel.getSubControl("payer"); //付款人
			payer_bank			= (FTextField) panel.getSubControl("payerbank"); //付款行
			payer_account 		= (FTextField) panel.getSubControl("payeraccount"); //付款账号
			txt_ReceiverID 		= (FTextField) panel.getSubControl("receiverid"); //收款人ID
			txt_Receiver 		= (FTextField) panel.getSubControl("receiver"); //收款人
			receiver_account 	= (FTextField) panel.getSubControl("receiveraccount"); //收款账户
			receiver_bank		= (FTextField) panel.getSubControl("receiverbank");//收款行
			payer_bank			= (FTextField) panel.getSubControl("payerbank"); //付款行
			check_money			= (FTextField) panel.getSubControl("checkmoney"); //拨款金额
			remark 				= (FTextField) panel.getSubControl("remark"); //备注
			cbx_mk_Name			= (FTreeAssistInput) panel.getSubControl("mk_id"); //资金性质
			
			// A new bill number is generated for bill type "401300" even in mod mode, where
			// updateData then overwrites it with the stored number.
			billserial_no		= (FTextField)panel.getSubControl("billserial_no");
			//自动生成申请单号
			billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401300", null));
			
			// Only leaf nodes of the fund-nature tree may be chosen.
			cbx_mk_Name.setOnlyLeafCanBeSelected(true);
			accountCard			= (FCard) panel.getSubControl("accountcard"); //帐套选择卡片
			//付款人、收款人按钮尺寸
			Dimension tableSelecte1 = new Dimension(10, 20);
			Dimension tableSelecte = new Dimension(10, 20);
			FPanel    paychoose = (FPanel)panel.getSubControl("payerchoose");
			
			//付款人按钮 
			btnRec1 = new JButton();
			btnRec1.setText("…");
			btnRec1.setPreferredSize(tableSelecte1);
			paychoose.add(btnRec1);
			// The named RefAdapter routes this button to payerClick; the receiver button below
			// goes to receiverClick.
			btnRec1.addActionListener(new RefAdapter(this, "payerClick"));
		
			//收款人按钮
			FPanel    recchoose = (FPanel)panel.getSubControl("recchoose");
			btnRec = new JButton();
			btnRec.setText("…");
			btnRec.setPreferredSize(tableSelecte);
			recchoose.add(btnRec);
			btnRec.addActionListener(new RefAdapter(this, "receiverClick"));
			
			//设定资金性质参照的ValueChange事件
			cbx_mk_Name.addValueChangeListener(new RefValueChange(this));

			try {

				// updateData fills the fields and shows the dialog itself, so each branch ends in
				// a blocking show and the constructor returns only after the dialog closes.
				if (Method.equals("mod")) {
					updateData();
				}
				if (Method.equals("add")) {
					FLabel mainTitle = (FLabel) panel
							.getSubControl("billtitle");
					mainTitle.setText("专户调拨增加");
					
					Dimension d =new Dimension(380, 495);
					this.setSize(d);
					this.setLocation(
								(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
								(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
					
					this.setVisible(true);
				}

			} catch (Exception err) {
				// Errors while filling or showing the form are shown to the user; layout or bean
				// failures reach the outer catch and are only printed.
				err.printStackTrace();
				new MessageBox(err.getMessage(), 1, 1).show();
			}

		} catch (Exception err) {
			err.printStackTrace();
		}
	}


	/**
	 * Only a single left click on the control whose id is "pm_title" opens the payment-mode
	 * chooser; a source without a getId method is logged and ignored.
	 */
	public void mouseClicked(MouseEvent e) {
		
		String id = "";
		try {
			
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {

			LogClient.error(e1.getMessage());
			return;
		}
		
		if (id.equalsIgnoreCase("pm_title")) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
				choosePmMode();
			}
		}
	}

	/**
	 * Handles the form buttons by case-insensitive id: btn_save validates and saves, btn_cancel
	 * closes, other ids do nothing.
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
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				// Checks run in field order and the first empty field throws; its message is shown
				// by the outer catch, so nothing is saved.
				if(billserial_no.getValue()==null||billserial_no.getValue().equals(""))
				{
					throw new Exception("对不起，申请单号不能为空!");
				}
				if(payer.getValue() == null || payer.getValue().toString().equals(""))
				{
					throw new Exception("付款人全称不能为空!");
				}
				if(payer_bank.getValue() == null || payer_bank.getValue().toString().equals(""))
				{
					throw new Exception("付款人开户行不能为空!");
				}
				if(payer_account.getValue()==null||payer_account.getValue().equals(""))
				{
					throw new Exception("付款账号不能为空!");
				}
				if(txt_Receiver.getValue() == null || txt_Receiver.getValue().toString().equals(""))
				{
					throw new Exception("收款人全称不能为空!");
				}
				if(receiver_bank.getValue() == null || receiver_bank.getValue().toString().equals(""))
				{
					throw new Exception("收款人开户行不能为空!");
				}
				if(receiver_account.getValue() == null || receiver_account.getValue().equals(""))
				{
					throw new Exception("收款账号不能为空!");
				}
				if(cbx_mk_Name.getValue() == null || cbx_mk_Name.getValue().toString().equals(""))
				{
					throw new Exception("资金性质不能为空!");
				}
				if(check_money.getValue() == null || check_money.getValue().toString().equals(""))
				{
					throw new Exception("金额不能为空!");
				}
				
				
				double money = Util.ObjToFloat(check_money.getValue(), 0.00);
				// 0 minus the amount above 0.001 means a negative amount, e.g. -5 gives 5 and is
				// rejected.
				if(MathTool.sub(0.00, money) > 0.001)
				{
					throw new Exception("金额不能为负数!");
				}
				// An amount of exactly 0 gives 0.00 here and is rejected.
				if(MathTool.sub(0.00, money)==0.00)
				{
					throw new Exception("金额不能为零!");
				}
				
			XMLData xmlData = new XMLData();
			// This inner catch also restores the enabled state and default cursor before showing
			// the error.
			try {
				xmlData.put("ModuleID", this.ModuleID);
					if (method.equals("add")) {
						xmlData.put("billserial_no", billserial_no.getValue().toString());
						xmlData.put("payer", payer.getValue());
						xmlData.put("payerbank", payer_bank.getValue());
						xmlData.put("payeraccount", payer_account.getValue());
						xmlData.put("receiver", txt_Receiver.getValue());
						// In add mode the receiver id comes only from receiverId, which is filled
						// by receiverClick, so a receiver must be picked with the button before
						// saving.
						xmlData.put("receiverid", receiverId.get("receiverid"));
						xmlData.put("receiverbank", receiver_bank.getValue());
						xmlData.put("receiveraccount", receiver_account.getValue());
						xmlData.put("mk_id", cbx_mk_Name.getValue());
						xmlData.put("checkmoney", check_money.getValue());
						xmlData.put("remark", remark.getValue());
					}					
					else if (method.equals("mod")) {
						xmlData.put("billserial_no", billserial_no.getValue().toString());
						xmlData.put("payer", payer.getValue());
						xmlData.put("payerbank", payer_bank.getValue());
						xmlData.put("payeraccount", payer_account.getValue());
						// If no new receiver was picked in mod mode, the original receiver name
						// and id from retData are saved and the receiver text field is ignored.
						if(receiverId!=null)
						{
							xmlData.put("receiverid",receiverId.get("receiverid"));
							xmlData.put("receiver",txt_Receiver.getValue());
						}else
						{
							xmlData.put("receiver", retData.get("receiver"));
							xmlData.put("receiverid",retData.get("receiverid"));
						}
						xmlData.put("receiverbank", receiver_bank.getValue());
						xmlData.put("receiveraccount", receiver_account.getValue());
						xmlData.put("mk_id", cbx_mk_Name.getValue());
						xmlData.put("checkmoney", check_money.getValue());
						xmlData.put("remark", remark.getValue());
						
					}
					// SaveDb gets the mode string ("add" or "mod") and guid, which holds the
					// edited row's chr_id in mod mode.
					AccountAllocationBean.SaveDb(xmlData, method, guid);

					MessageBox msg = new MessageBox("数据保存成功！",
							2, 1);
					msg.setVisible(true);
					// The dialog closes only when the message box returns 1, but the list page is
					// reloaded either way.
					if (msg.result == 1) {
						this.dispose();
					}
					bgMain.setTableData(bgMain.iPageIndex, bgMain.iPageRows);

				} catch (Exception err) {
					this.setEnabled(true);
					this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					err.printStackTrace();
					new MessageBox(err.getMessage(), 1, 1).show();
				}
				
			} catch (Exception err) {
				err.printStackTrace();
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		} 
	}
	
	
	/*
	 * 付款人选择方法
	 */
	public void payerClick(ActionEvent e)
	{
		UI_AccountTableAssistDialog selectTree = null;
		try {
			String condition = "";
			
			condition = getPayerWhere();
			selectTree = new UI_AccountTableAssistDialog(accountCard,"内容选择", condition,5);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			selectTree.setSize(520, 380);
			Dimension frameSize =selectTree.getSize();
	        if(frameSize.height > screenSize.height) {frameSize.height = screenSize.height;}
	        if(frameSize.width > screenSize.width) {frameSize.width = screenSize.width;}

	        // Centers the picker after clamping its size to the screen, e.g. on a 1024x768 screen
	        // the 520x380 picker goes to (252, 194).
	        selectTree.setLocation((screenSize.width - frameSize.width)/2,(screenSize.height - frameSize.height)/2);
	        selectTree.setVisible(true);
	        
	        // The picker is shown before this line, so the selection is read after it closes; if
	        // the read throws, the exception is only printed.
	        payerId = selectTree.getSelectedData();
			
			accountCard.setData(payerId);
			
		}catch (Exception e1) {
			e1.printStackTrace();
		}
	}	
	/*
	 * 收款人选择方法
	 */
	public void receiverClick(ActionEvent e)
	{
		UI_AccountTableAssistDialog selectTree = null;
		try {
			String condition = "";
			
			condition = getReceiverWhere();
			selectTree = new UI_AccountTableAssistDialog(accountCard,"内容选择", condition,2);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			selectTree.setSize(520, 380);
			Dimension frameSize =selectTree.getSize();
	        if(frameSize.height > screenSize.height) {frameSize.height = screenSize.height;}
	        if(frameSize.width > screenSize.width) {frameSize.width = screenSize.width;}

	        selectTree.setLocation((screenSize.width - frameSize.width)/2,(screenSize.height - frameSize.height)/2);
	        selectTree.setVisible(true);
	        
	        receiverId = selectTree.getSelectedData(); 
			
			accountCard.setData(receiverId);
			
		}catch (Exception e1) {
			e1.printStackTrace();
		}
	}	
	
	/*
	 * 修改方法，填充数据
	 */
	public void updateData() {
		try {
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("专户调拨修改");

			this.parentTable = bgMain.lTable;
			// A negative index (no current row) is clamped to 0.
			row = this.parentTable.getCurrentRowIndex();
			if (row < 0)
				row = 0;

			// If no row is checked, retData stays the empty XMLData created with the dialog.
			List billData = this.parentTable.getSelectedDataByCheckBox();
			if (billData != null && billData.size() > 0)
				retData = (XMLData) billData.get(0);

			
			Dimension d =new Dimension(380, 495);
			this.setSize(d);
			this.setLocation(
						(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
						(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// chr_id of the checked row becomes the key passed to SaveDb in mod mode.
			guid = (String) retData.get("chr_id");
	
			billserial_no.setValue(retData.get("billserial_no"));
			payer.setValue(retData.get("payer"));
			payer_bank.setValue(retData.get("payerbank"));
			payer_account.setValue(retData.get("payeraccount"));
			txt_Receiver.setValue(retData.get("receiver"));
			receiver_bank.setValue(retData.get("receiverbank"));
			receiver_account.setValue(retData.get("receiveraccount"));
			cbx_mk_Name.setValue(retData.get("mk_id").toString());
			check_money.setValue(retData.get("checkmoney"));
			remark.setValue(retData.get("remark"));
			
			setVisible(true);

		} catch (Exception err) {
			err.printStackTrace();
		}
	}	
	
	/**
	 * Both conditions begin with " and", so they must be appended to a WHERE clause that already
	 * exists; they limit the picker to receiver or payer accounts.
	 */
	private String getReceiverWhere()
	{
		return " and (chr_id) in \n (select chr_id from untax_bk_receiveraccount)";
	}
	private String getPayerWhere()
	{
		return " and (chr_id) in \n (select chr_id from vw_untax_payaccount)";
	}
	/**
	 * Lists the pay modes with is_deleted=0 ordered by chr_code, wraps them under the "row" key
	 * for the tree chooser, and keeps a non-null choice in payMode while showing its chr_name
	 * underlined; a null result leaves the earlier choice unchanged, and query errors are shown in
	 * a message box.
	 */
	private void choosePmMode() {
		String sql = "";
		try {
			String sWhere = "and is_deleted=0";
			sql = "select * from untax_bk_pay_mode where 1=1 " + sWhere + " order by chr_code";
			List lstTree = AccountAllocationBean.getSqlValue(sql);
			XMLData xmlTree = new XMLData();
			xmlTree.put("row", lstTree);

			XMLData selData = Util.TreeChooseDialog(this, "缴款方式选择",
					xmlTree, true);
			if (selData != null) {
				payMode = selData;
				pm_name.setText("<html><u>" + selData.get("chr_name")
						+ "</u></html>");
			}
		} catch (Exception e) {
			new MessageBox(e.getMessage(), 2,
					1).show();
		}
	}
}
