/*
 * Modal edit dialog for one fund transfer record, opened from UI_FundAdjust_Main in either "add"
 * or "mod" mode. The constructor builds the form from an XML layout and looks up the
 * IBS_FundAdjust service bean. It then wires the buttons, preloads the main table's selected row
 * in mod mode, and finally shows the dialog. Button clicks reach click(), which sends save to
 * SaveDb, cancel to dispose and the count button to ShowCount. SaveDb validates the fields in a
 * fixed order and passes them to the service's Add or Mod, then refreshes the main list and
 * closes.
 */
package com.milatec.untax.fundadjust.ui;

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
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.fundadjust.ibs.IBS_FundAdjust;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_FundAdjust_Edit extends JDialog
{
	private static final long serialVersionUID = 1L;
	private FPanel panel;
	/**
	 * Key of the record being edited; stays null in add mode, is set from the selected row in mod
	 * mode, and is sent as chr_id on save.
	 */
	public String chr_id = null;// 主键
	private FTextField no;// 编号
	private FTimeChooser adjust_date;// 调拨日期
	private FTextField payerid;// 编码
	private FTextField payer;// 付款人全称
	private FTextField payeraccount;// 账号
	private FTextField payerbank;// 开户银行
	private FTextField receiverid;// 编码
	private FTextField receiver;// 收款人全称
	private FTextField receiveraccount;// 账号
	private FTextField receiverbank;// 开户银行
	public FDecimalField countmoney;// 测算金额
	public FDecimalField adjustmoney;// 调拨金额
	public FTreeAssistInput eid;
	private FTreeAssistInput itemtype;
	public FTreeAssistInput mid;
	private FTextArea remark;// 备注
	/**
	 * The constructor compares this case-sensitively with "add" and "mod" for the title and
	 * preload, while SaveDb compares it case-insensitively with "add" and treats anything else as
	 * a modify.
	 */
	private String method;// 添加（修改）
	
	protected JButton btnPay = null;// 付款人
	
	protected JButton btnRec = null;// 收款人
	
	/**
	 * Card that receives the account picked in PayClick or receiverClick; both handlers write to
	 * this same card.
	 */
	private FCard accountCard;
	
	private UI_FundAdjust_Main par_Main;
	private IBS_FundAdjust beanFundAdjust;
	
	/**
	 * Copied from the main panel at construction and sent with every save.
	 */
	private String ModuleID;
	private FTextField billserial_no;//申请单号
	
	protected FButton btnCount = null;// 测算
	
	/**
	 * Passed to the service's Add or Mod call on each save.
	 */
	public List returnList = new ArrayList();
	
	@SuppressWarnings("unchecked")
	public UI_FundAdjust_Edit(UI_FundAdjust_Main bgMain, String doMethod)
	{
		// JDialog owned by the main frame with modal set to true, so the setVisible(true) at the
		// end of this constructor blocks until the dialog is disposed.
		super(Global.mainFrame, "资金调拨", true);
		ModuleID = bgMain.getModuleID();
		try
		{
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/fundadjust/xml/FundAdjust_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/fundadjust/conf/FundAdjust_Conf.xml");
			// SaveDb uses this service; if the bean name is missing from the Spring config loaded
			// above, the exception lands in the catch below and the dialog is never shown.
			beanFundAdjust = (IBS_FundAdjust)beanfactory.getBean("UnTax.FundAdjust_Service");
			method = doMethod;
			// A mode other than "add" or "mod" leaves the title from the layout unchanged.
			if (method.equals("add"))
			{
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("资金调拨添加");
			} else if (method.equals("mod"))
			{
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("资金调拨修改");
			}

			par_Main = bgMain;
			no = (FTextField) panel.getSubControl("no");
			no.getEditor().setForeground(Color.red);
			Font f = no.getFont();
			// XOR toggles the bold bit: a plain font becomes bold 14 pt, but an already bold font
			// would turn plain.
			no.getEditor().setFont(new Font(f.getName(), f.getStyle() ^ Font.BOLD, 14));
			adjust_date = (FTimeChooser) panel.getSubControl("adjust_date");
			// Defaults to the current time; in mod mode the stored date overwrites it below.
			adjust_date.setValue(DateTimeUtils.getNowStrTime());
			payerid = (FTextField) panel.getSubControl("payerid");
			payer = (FTextField) panel.getSubControl("payer");
			payeraccount = (FTextField) panel.getSubControl("payeraccount");
			payerbank = (FTextField) panel.getSubControl("payerbank");
			receiverid = (FTextField) panel.getSubControl("receiverid");
			receiver = (FTextField) panel.getSubControl("receiver");
			receiveraccount = (FTextField) panel.getSubControl("receiveraccount");
			receiverbank = (FTextField) panel.getSubControl("receiverbank");
			mid = (FTreeAssistInput) panel.getSubControl("mid");
			mid.setIsSetValueByExistingData(false);
			eid = (FTreeAssistInput) panel.getSubControl("eid");
			eid.setIsSetValueByExistingData(false);
			itemtype=(FTreeAssistInput) panel.getSubControl("itemtype");
			itemtype.setIsSetValueByExistingData(false);
			countmoney = (FDecimalField) panel.getSubControl("countmoney");
			adjustmoney = (FDecimalField) panel.getSubControl("adjustmoney");
			remark = (FTextArea) panel.getSubControl("remark");
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			accountCard = (FCard) panel.getSubControl("accountcard");
			// Shared preferred size for the three small "…" picker buttons.
			Dimension tableSelecte = new Dimension(10, 20);
			FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
			btnPay = new JButton();
			btnPay.setText("…");
			btnPay.setPreferredSize(tableSelecte);
			paychoose.add(btnPay);
			// The string names the handler method; it must match PayClick below, just as the next
			// button's string must match receiverClick.
			btnPay.addActionListener(new RefAdapter(this, "PayClick"));
			
			FPanel recchoose = (FPanel) panel.getSubControl("recchoose");
			btnRec = new JButton();
			btnRec.setText("…");
			btnRec.setPreferredSize(tableSelecte);
			recchoose.add(btnRec);
			btnRec.addActionListener(new RefAdapter(this, "receiverClick"));
			
			FPanel countpan = (FPanel) panel.getSubControl("countpan");
			btnCount = new FButton();
			btnCount.setText("…");
			// click() matches this id as "count" to start the calculation.
			btnCount.setId("count");    //设置该组件的Id
			btnCount.setPreferredSize(tableSelecte);
			countpan.add(btnCount);
			
			if (method.equals("mod")) // 修改要重新装载数据
			{
				// Uses the first selected row of the main table, so the main panel needs a
				// selection before opening in mod mode; without one, get(0) fails and the catch
				// below reports it.
				XMLData xmlDb = (XMLData)par_Main.lTable.getSelectedData().get(0);
				chr_id = xmlDb.get("chr_id").toString();
				no.setValue(xmlDb.get("no"));
				adjust_date.setValue(xmlDb.get("adjust_date")); 
				payer.setValue(xmlDb.get("payer"));
				payeraccount.setValue(xmlDb.get("payeraccount"));
				payerbank.setValue(xmlDb.get("payerbank"));   
				receiver.setValue(xmlDb.get("receiver"));
				receiveraccount.setValue(xmlDb.get("receiveraccount"));
				receiverbank.setValue(xmlDb.get("receiverbank"));
				mid.setValue(xmlDb.get("mid"));
				countmoney.setValue(xmlDb.get("countmoney"));
				adjustmoney.setValue(xmlDb.get("adjustmoney"));
				remark.setValue(xmlDb.get("remark"));
				billserial_no.setValue(xmlDb.get("billserial_no"));
			}
			getContentPane().add(panel);
			// The button scan starts from this dialog, so it must run after the panel is in the
			// content pane.
			List list = UITools.getControlByType(this, "button");

			for (int i = 0; list != null && i < list.size(); i++)
			{
				System.out.println(i+":"+list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			
			// 改变了对话框大小
			Dimension d = new Dimension(720, 395);
			setSize(d);
			// Centers the 720x395 dialog: on a 1920x1080 screen the top-left corner lands at (600,
			// 342) after integer division.
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			
			// 添加失去焦点事件
			countmoney.setFormat(FormatManager.getDecimalNumberFormat());
			// On focus loss the current value is written back through setValue, so edited text is
			// shown again in the decimal format set just above.
			countmoney.getEditor().addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {System.out.println("+");}public void focusLost(FocusEvent e){countmoney.setValue(countmoney.getValue());}
			});
			adjustmoney.setFormat(FormatManager.getDecimalNumberFormat());
			adjustmoney.getEditor().addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {System.out.println("+");}public void focusLost(FocusEvent e){adjustmoney.setValue(adjustmoney.getValue());}
			});
			// Modal, so this call returns only after a save or cancel disposes the dialog.
			setVisible(true);
		} catch (Exception err)
		{
			// Setup errors are printed and shown to the user, and the dialog may not appear at all.
			System.out.println("资金调拨:" + err.toString());
			new MessageBox("资金调拨:" + err.toString(), 1, 1).show();
		}
	}

	/**
	 * Reads the source's id by reflection, so any control with a getId method can be routed; a
	 * source without one is logged and ignored. The id checks are separate ifs, but the three ids
	 * differ, so at most one branch runs.
	 */
	public void click(ActionEvent e)
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if(id.equalsIgnoreCase("btn_save"))
			SaveDb();
		if(id.equalsIgnoreCase("btn_cancel"))
			try
			{
				dispose();
			} catch (Exception err)
			{
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		if (id.equalsIgnoreCase("count"))
		{
			// The calculation needs a fund nature first; an empty or null mid stops here with a
			// warning.
			if(mid.getValue()==null||mid.getValue().toString().equals(""))
			{
				new MessageBox("请选择资金性质！", 2, 1).show();
				return;
			}
			// 测算
			ShowCount();
		}
	}

	//保存数据
	private void SaveDb()
	{
		// 包含要保存的内置数据和Money数据
		XMLData FundAdjustData = new XMLData();
		// Checks run in a fixed order, and the first failure shows its message and returns,
		// leaving the dialog open with the user's input.
		try
		{
			if(this.billserial_no.getValue()==null||this.billserial_no.getValue().equals(""))
			{
				new MessageBox("必须填写申请单号！", 2, 1).show();
				return;
			}
			if(this.mid.getValue()==null||this.mid.getValue().equals(""))
			{
				new MessageBox("请选择资金性质！", 2, 1).show();
				return;
			}
			
			if (this.adjust_date.getValue() == null || this.adjust_date.getValue().equals(""))
			{
				new MessageBox("请选择调拨日期！", 2, 1).show();
				return;
			}
				
			if (this.payer.getValue() == null || this.payer.getValue().equals(""))
			{
				new MessageBox("付款人全称不可为空！", 2, 1).show();
				return;
			}
			if (this.payeraccount.getValue() == null || this.payeraccount.getValue().equals(""))
			{
				new MessageBox("付款人帐号不可为空！", 2, 1).show();
				return;
			}
			if (this.payerbank.getValue() == null || this.payerbank.getValue().equals(""))
			{
				new MessageBox("付款人开户银行不可为空！", 2, 1).show();
				return;
			}
			if (this.receiver.getValue() == null || this.receiver.getValue().equals(""))
			{
				new MessageBox("收款人全称不可为空！", 2, 1).show();
				return;
			}
			if (this.receiveraccount.getValue() == null || this.receiveraccount.getValue().equals(""))
			{
				new MessageBox("收款人帐号不可为空！", 2, 1).show();
				return;
			}
			if (this.receiverbank.getValue() == null || this.receiverbank.getValue().equals(""))
			{
				new MessageBox("收款人开户银行不可为空！", 2, 1).show();
				return;
			}
			if (this.countmoney.getValue() == null || this.countmoney.getValue().equals(""))
			{
				new MessageBox("测算金额不能为空！", 2, 1).show();
				return;
			}
			if (this.adjustmoney.getValue() == null || this.adjustmoney.getValue().equals(""))
			{
				new MessageBox("调拨金额不能为空！", 2, 1).show();
				return;
			}
			// Amounts are parsed as doubles, and anything below 0.0001 is rejected: 0.00005 fails,
			// 0.0001 passes. Text that does not parse throws, and the catch at the end shows the
			// exception message.
			if (Double.parseDouble(this.adjustmoney.getValue().toString())<0.0001)
			{
				new MessageBox("调拨金额不能小于等于零！", 2, 1).show();
				return;
			}
			// The transfer may equal but not exceed the calculated amount: with countmoney 100, a
			// transfer of 100 passes and 100.01 is rejected.
			if (Double.parseDouble(this.adjustmoney.getValue().toString())>Double.parseDouble(this.countmoney.getValue().toString()))
			{
				new MessageBox("调拨金额不能大于测算金额！", 2, 1).show();
				return;
			}
			
			
			String s_adjust_date = this.adjust_date.getValue().toString();
			String s_payer = this.payer.getValue().toString();
			String s_payeraccount = this.payeraccount.getValue().toString();
			String s_payerbank = this.payerbank.getValue().toString();
			String s_receiver = this.receiver.getValue().toString();
			String s_receiveraccount = this.receiveraccount.getValue().toString();
			String s_receiverbank = this.receiverbank.getValue().toString();
			String s_mid = this.mid.getValue().toString();
			String s_countmoney = this.countmoney.getValue().toString();
			String s_adjustmoney = this.adjustmoney.getValue().toString();
			String s_remark = this.remark.getValue().toString();
			String s_billserial_no=this.billserial_no.getValue().toString();
			
			// Null for a new record; carries the loaded key in mod mode.
			FundAdjustData.put("chr_id", chr_id);
			FundAdjustData.put("adjust_date",s_adjust_date);
			FundAdjustData.put("payer",s_payer);
			FundAdjustData.put("payeraccount",s_payeraccount);
			FundAdjustData.put("payerbank",s_payerbank);
			FundAdjustData.put("receiver",s_receiver);
			FundAdjustData.put("receiveraccount",s_receiveraccount);
			FundAdjustData.put("receiverbank",s_receiverbank);
			FundAdjustData.put("mid",s_mid);
			FundAdjustData.put("countmoney",s_countmoney);
			FundAdjustData.put("adjustmoney",s_adjustmoney);
			FundAdjustData.put("remark",s_remark);
			FundAdjustData.put("ModuleID",ModuleID);
			FundAdjustData.put("billserial_no", s_billserial_no);
			
			// Only "add", in any case, creates a record; every other mode modifies.
			if (method.equalsIgnoreCase("add"))
			{
				beanFundAdjust.Add(FundAdjustData,returnList);
				new MessageBox("该资金调拨增加成功！", 2, 1).show();
			} else
			{
				beanFundAdjust.Mod(FundAdjustData,returnList);
				new MessageBox("该资金调拨修改成功！", 2, 1).show();
			}
			// 重载数据
			par_Main.refreshDb(par_Main.pageIndex,par_Main.pageRows);
			dispose();
		} catch (Exception err)
		{
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}
	//收款人事件
	public void receiverClick(ActionEvent e){
		try 
		{
			String condition="";
			// Opens the account picker on accountCard with an empty condition and 2 as the last
			// argument; PayClick does the same with 3.
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard,"内容选择",condition,2);
		    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		    selectTree.setSize(520,380);
		    // getSize returns a copy, so clamping it to the screen changes only the centering
		    // math, not the picker's size; on a 1920x1080 screen the picker lands at (700, 350).
		    Dimension frameSize = selectTree.getSize();
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
			selectTree.setVisible(true);
			// The selection is read once setVisible returns and is written into the account card
			// shared with PayClick.
			XMLData data =selectTree.getSelectedData();
			accountCard.setData(data);
		} catch (Exception e1)
		{
			// Picker failures are only printed to the console.
			e1.printStackTrace();
		}
	}
	
	//付款人事件
	public void PayClick(ActionEvent e){
		try 
		{
			String condition="";
			// Same flow as receiverClick, but passes 3 as the last argument.
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard,"内容选择",condition,3);
		    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		    selectTree.setSize(520,380);
		    Dimension frameSize = selectTree.getSize();
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
			selectTree.setVisible(true);
			XMLData data =selectTree.getSelectedData();
			accountCard.setData(data);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	
	// 打开测算金额对话框
	private void ShowCount()
	{
		try
		{
			// Hands this dialog to the calculation dialog; failures are only printed to the
			// console.
			new UI_FundAdjust_Edit_Count(this);
		} catch (Exception err)
		{
			System.out.println("资金调拨测算金额:" + err.toString());
		}
	}
}
