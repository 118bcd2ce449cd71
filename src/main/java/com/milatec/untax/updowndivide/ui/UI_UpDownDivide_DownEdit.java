/*
 * Modal dialog for adding or changing one lower-level fiscal divide record. The constructor builds
 * the form from an XML layout, gets the divide service from a Spring bean factory, and wires the
 * buttons. In "mod" mode it also fills the fields from the first row selected in the parent
 * window's table. Save checks the required fields and copies them into an XMLData. It then sends
 * that data to the service's Add or Mod, refreshes the parent's current page and closes. Because
 * setVisible is the constructor's last step, the constructor returns only after the dialog has
 * been closed.
 */
package com.milatec.untax.updowndivide.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FormatManager;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.operation.Account_tableactionAdapter;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.updowndivide.ibs.IBS_UpDownDivide;
import com.milatec.untax.util.RefAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_UpDownDivide_DownEdit extends JDialog {

	private static final long serialVersionUID = 1L;
	private FPanel panel ;
	/**
	 * Stays null when adding. In "mod" mode it is taken from the selected row and sent as "chr_id"
	 * so the service can tell which record to change.
	 */
	private String chr_id=null;//申请单主键
	private FTextField no;//分成合同号
	private FTimeChooser divide_date;//分成日期
	private FTextField payerid;//缴款人ID
	private FTextField payer;//缴款人全称
	private FTextField payeraccount;//缴款人帐号
	private FTextField payerbank;//缴款人银行
	private FTextField receiverid;//收款人ID
	private FTextField receiver;//收款人全称
	private FTextField receiveraccount;//收款人帐号
	private FTextField receiverbank;//收款人银行
	private FDecimalField countmoney;//测算金额
	private FDecimalField dividemoney;//分成金额
	private FTreeAssistInput mid;//资金性质
	private FTextArea remark;//备注
	/**
	 * Only "downAdd" makes save call Add; any other value, including "mod", makes it call Mod.
	 * Only "mod" fills the fields from the parent's selected row.
	 */
	private String method;//参数传递,用来区分方法

	protected JButton btnPay = null;
	protected JButton btnRec = null;
	private FCard accountCard;
	private UI_UpDownDivide_Main par_Main;
	private IBS_UpDownDivide beanUpDownDivide;
	private String ModuleID;        //模块ID
	private FTextField billserial_no; //申请单号

	/**
	 * In "mod" mode this expects at least one selected row in the parent's table. Any exception
	 * thrown while building the dialog is printed and shown in a message box, and the dialog is
	 * then never made visible.
	 */
	public UI_UpDownDivide_DownEdit(UI_UpDownDivide_Main bgMain,String doMethod) {
		super(Global.mainFrame, "下级财政分成", true);
		this.ModuleID = bgMain.getModuleID();
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/updowndivide/xml/UpDownDivide_DownEdit.xml");
			this.panel=(FPanel)factory.createControlById("panel_main");	
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml");
			this.beanUpDownDivide = (IBS_UpDownDivide) beanfactory.getBean("UnTax.UpDownDivide_Service");
			this.method = doMethod;
			if(method.equals("downAdd")){
				FLabel lbl_Title = (FLabel)panel.getSubControl("billtitle");
				lbl_Title.setTitle("下级财政分成添加");
			}else if(method.equals("mod")){
				FLabel lbl_Title = (FLabel)panel.getSubControl("billtitle");
				lbl_Title.setTitle("下级财政分成修改");
			}
			this.par_Main=bgMain;
			this.no=(FTextField)panel.getSubControl("no");
			this.no.getEditor().setForeground(Color.red);
			Font f = this.no.getFont();
			// XOR with BOLD flips bold rather than forcing it. A plain base font becomes bold,
			// while an already bold one becomes plain. Either way the size is 14.
			this.no.getEditor().setFont(new java.awt.Font(f.getName(),(f.getStyle()^(Font.BOLD)),14));
			this.divide_date=(FTimeChooser)panel.getSubControl("divide_date");
			this.payerid=(FTextField)panel.getSubControl("payerid");
			this.payer=(FTextField)panel.getSubControl("payer");
			this.payeraccount=(FTextField)panel.getSubControl("payeraccount");
			this.payerbank=(FTextField)panel.getSubControl("payerbank");
			this.receiverid=(FTextField)panel.getSubControl("receiverid");
			this.receiver=(FTextField)panel.getSubControl("receiver");
			this.receiveraccount=(FTextField)panel.getSubControl("receiveraccount");
			this.receiverbank=(FTextField)panel.getSubControl("receiverbank");
			this.mid=(FTreeAssistInput)panel.getSubControl("mid");
			this.mid.setEditable(false);
			this.mid.setIsSetValueByExistingData(false);
			this.countmoney=(FDecimalField)panel.getSubControl("countmoney");
			// The divide amount field is bound to the layout control whose id is "adjustmoney".
			this.dividemoney=(FDecimalField)panel.getSubControl("adjustmoney");
			this.remark=(FTextArea)panel.getSubControl("remark");
			this.billserial_no=(FTextField)panel.getSubControl("billserial_no");
			this.accountCard = (FCard) panel.getSubControl("accountcard");
			// One 10x20 preferred size is shared by both "…" picker buttons.
			Dimension tableSelecte = new Dimension(10, 20);
			FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
			btnPay = new javax.swing.JButton();
			btnPay.setText("…");
			btnPay.setPreferredSize(tableSelecte);
			paychoose.add(btnPay);
			// The payer picker goes through Account_tableactionAdapter with the account card and
			// 1. The receiver picker instead calls receiverClick, which opens the assist dialog
			// with mode 2.
			btnPay.addActionListener(new Account_tableactionAdapter(accountCard,1));
			// 收款人（单位）
			FPanel recchoose = (FPanel) panel.getSubControl("recchoose");
			btnRec = new javax.swing.JButton();
			btnRec.setText("…");
			btnRec.setPreferredSize(tableSelecte);
			recchoose.add(btnRec);
			btnRec.addActionListener(new RefAdapter(this,"receiverClick"));			
			if(method.equals("mod")){
				// Each field is copied from the row key of the same name. The key "chr_id" must be
				// present, or toString throws and the error path runs.
				XMLData xmlDb = (XMLData)par_Main.lTable.getSelectedData().get(0);
				this.chr_id=xmlDb.get("chr_id").toString();
				this.no.setValue(xmlDb.get("no"));
				this.divide_date.setValue(xmlDb.get("divide_date"));
				this.payer.setValue(xmlDb.get("payer"));
				this.payeraccount.setValue(xmlDb.get("payeraccount"));
				this.payerbank.setValue(xmlDb.get("payerbank"));
				this.receiver.setValue(xmlDb.get("receiver"));
				this.receiveraccount.setValue(xmlDb.get("receiveraccount"));
				this.receiverbank.setValue(xmlDb.get("receiverbank"));
				this.mid.setValue(xmlDb.get("mid"));
				this.countmoney.setValue(xmlDb.get("countmoney"));
				this.dividemoney.setValue(xmlDb.get("dividemoney"));
				this.remark.setValue(xmlDb.get("remark"));
				this.billserial_no.setValue(xmlDb.get("billserial_no"));
			}
			this.getContentPane().add(this.panel);
//		增加按钮监听事件
			List list = UITools.getControlByType(this, "button");
			for(int i=0;list!=null&&i<list.size();i++){
				System.out.println(i+":"+list.get(i).toString());
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
			}
			Dimension d = new Dimension(700,368);
			this.setSize(d);
			// Centers the dialog on the screen. For example, on a 1920x1080 screen the 700x368
			// dialog is placed at (610, 356).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width -d.width)/2,(Toolkit.getDefaultToolkit().getScreenSize().height -d.height)/2);
			countmoney.setFormat(FormatManager.getDecimalNumberFormat());
			// When focus leaves the field, its value is set back into it so that the decimal
			// format set above is applied to what was typed. The same is done for the divide
			// amount.
			countmoney.getEditor().addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {
					System.out.println("+");
				}
				public void focusLost(FocusEvent e) {
					countmoney.setValue(countmoney.getValue());
				}				
			});
			dividemoney.setFormat(FormatManager.getDecimalNumberFormat());
			dividemoney.getEditor().addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {
					System.out.println("+");
				}
				public void focusLost(FocusEvent e) {
					dividemoney.setValue(dividemoney.getValue());
				}				
			});
			// Must stay last: a modal dialog blocks here until disposed, so all wiring has to be
			// done first. Any earlier exception skips this line and is reported in a message box.
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("上成财政分成:"+err.toString());
			new MessageBox(err.toString(),1,1).show();
		} 

	}

	/**
	 * Reads the id by calling getId reflectively on the event source. If the source has no such
	 * method, the error is logged and nothing happens. The ids are compared case-insensitively,
	 * and any id other than btn_save or btn_cancel is ignored.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_save")) {
			SaveDb();
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();

			} catch (Exception err) {
				new MessageBox(err.getMessage(),1,1).show();
			}
		}
	}
	/**
	 * Checks the fields in a fixed order and stops at the first one that is null or empty. That
	 * field's warning is shown and nothing is sent. Every field except the remark must be filled
	 * in. If the service call fails, its message is shown and the dialog stays open with the
	 * user's input intact.
	 */
	private void SaveDb()
	{
		XMLData UpDownDivideData = new XMLData();
		try{
			if(billserial_no.getValue()==null||billserial_no.getValue().equals("")){
				new MessageBox("必须填写申请单号！",2,1).show();
				return;
			}
			if(payer.getValue()==null||payer.getValue().equals("")){
				new MessageBox("缴款人全称不可为空！",2,1).show();
				return;
			}
			if(payeraccount.getValue()==null||payeraccount.getValue().equals("")){
				new MessageBox("缴款人帐号不可为空！",2,1).show();
				return;
			}if(payerbank.getValue()==null||payerbank.getValue().equals("")){
				new MessageBox("缴款人开户银行不可为空！",2,1).show();
				return;
			}if(receiver.getValue()==null||receiver.getValue().equals("")){
				new MessageBox("收款人全称不可为空！",2,1).show();
				return;
			}if(receiveraccount.getValue()==null||receiveraccount.getValue().equals("")){
				new MessageBox("收款人帐号不可为空！",2,1).show();
				return;
			}if(receiverbank.getValue()==null||receiverbank.getValue().equals("")){
				new MessageBox("收款人开户银行不可为空！",2,1).show();
				return;
			}if(mid.getValue()==null||mid.getValue().equals("")){
				new MessageBox("请选择资金性质！",2,1).show();
				return;
			}if(divide_date.getValue()==null||divide_date.getValue().equals("")){
				new MessageBox("请选择分成日期！",2,1).show();
				return;
			}
			if(countmoney.getValue()==null||countmoney.getValue().equals("")){
				new MessageBox("测算金额不能为空！",2,1).show();
				return;
			}if(dividemoney.getValue()==null||dividemoney.getValue().equals("")){
				new MessageBox("分成金额不能为空！",2,1).show();
				return;
			}
			String s_divide_date=divide_date.getValue().toString();
			String s_payer=payer.getValue().toString();
			String s_payeraccount=payeraccount.getValue().toString();
			String s_payerbank=payerbank.getValue().toString();
			String s_receiver=receiver.getValue().toString();
			String s_receiveraccount=receiveraccount.getValue().toString();
			String s_receiverbank=receiverbank.getValue().toString();
			String s_mid=mid.getValue().toString();
			String s_countmoney=countmoney.getValue().toString();
			String s_dividemoney=dividemoney.getValue().toString();
			// The remark is optional, and an empty remark is sent as an empty string.
			String s_remark=remark.getValue()==null?"":remark.getValue().toString();
			String s_billserial_no=billserial_no.getValue().toString();
			
			UpDownDivideData.put("chr_id",chr_id);//主键
			UpDownDivideData.put("divide_date", s_divide_date);
			UpDownDivideData.put("payer",s_payer);
			UpDownDivideData.put("payeraccount",s_payeraccount);
			UpDownDivideData.put("payerbank",s_payerbank);
			UpDownDivideData.put("receiver",s_receiver);
			UpDownDivideData.put("receiveraccount",s_receiveraccount);
			UpDownDivideData.put("receiverbank",s_receiverbank);
			UpDownDivideData.put("mid",s_mid);
			UpDownDivideData.put("countmoney",s_countmoney);
			UpDownDivideData.put("dividemoney",s_dividemoney);
			UpDownDivideData.put("remark",s_remark);
			// Every record saved here carries divideflag "1", an empty allotobj and the parent's
			// module id.
			UpDownDivideData.put("divideflag","1");
			UpDownDivideData.put("ModuleID",ModuleID);
			UpDownDivideData.put("billserial_no",s_billserial_no);
			UpDownDivideData.put("allotobj","");
				// The method is compared without regard to case, so "DOWNADD" also adds. Both
				// calls pass an empty list as the second argument.
				if(method.equalsIgnoreCase("downAdd")){
					beanUpDownDivide.Add(UpDownDivideData, new java.util.ArrayList());
					new MessageBox("该下级财政分成增加成功！",3,1).show();
				}else{
					beanUpDownDivide.Mod(UpDownDivideData, new java.util.ArrayList());
					new MessageBox("该下级财政分成修改成功！",3,1).show();
				}
				// Reloads the parent at the page index and row count it is already showing before
				// this dialog closes. Because this runs after the success message, the user sees
				// the message first.
				par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
				this.dispose();
		}catch(Exception err){
			new MessageBox(err.getMessage(),1,1).show();
		}
		
	}
	/**
	 * Opens the account assist dialog with an empty condition, sized 520x380, and centers it on
	 * the screen. Once setVisible returns, the dialog's selected data is written into the account
	 * card.
	 */
	public void receiverClick(ActionEvent e) {

		try {
			String condition = "";
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard, "内容选择", condition, 2);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			selectTree.setSize(520, 380);
			Dimension frameSize = selectTree.getSize();
			// Clamping changes only the copy used to work out the position, not the dialog's size.
			// For example, on a screen 300 pixels tall the height becomes 300, so the top edge
			// lands at y = 0.
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			selectTree.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
			
			selectTree.setVisible(true);

			XMLData data = selectTree.getSelectedData();

			accountCard.setData(data);

		} catch (Exception e1) {

			// A failure here is only printed, so the user sees no message and the account card
			// keeps its earlier data.
			e1.printStackTrace();

		}
	}
}
