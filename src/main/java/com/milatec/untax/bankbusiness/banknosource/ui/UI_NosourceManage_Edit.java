/*
 * A modal dialog for adding or modifying one pending income record. The constructor builds its
 * controls from an XML layout, gets the BankNosource service bean and attaches the listeners. In
 * mode "mod" it fills the fields from the main window's first checked row; in mode "add" it sets
 * the title and the current time. In both modes it then shows itself. On save, click checks the
 * required fields, copies them into an XMLData keyed by column name and passes it to SaveDb with
 * the mode and the row's nosource_id, then asks the main window to reload. receiverClick sets
 * receiverId from an account picker, and the save path reads it.
 */
package com.milatec.untax.bankbusiness.banknosource.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.banknosource.ibs.IBS_BankNosource;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.NoCode_AssistComboxModel;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_NosourceManage_Edit extends JDialog
{
	private static final long serialVersionUID = 1L;
	private FPanel panel;
	protected JButton btnRec = null; //选账户按钮
	// 控件声明
	private FCard accountCard;
	private FTextField payer, payer_bank, payer_account;
	protected FTextField txt_ReceiverID;
	protected FTextField txt_Receiver;

	private FTextField receiver_bank, receiver_account;
	protected FAssistComboBox cbx_PM_Name;
	private FTimeChooser event_time;
	private FTextField event_address, check_money, remark;
	protected FLabel pm_name;

	// 缴款方式
	protected XMLData payMode = null;

	/**
	 * Stays null until receiverClick sets it. Add mode refuses to save while it is null, and mod
	 * mode falls back to retData's receiver fields.
	 */
	protected XMLData receiverId = null; // 收款人账号
	
	String pm_Id = null;

	/**
	 * The main window: its lTable supplies the row to modify, and its refreshDb runs after each
	 * save.
	 */
	private UI_NosourceManage_Main bgMain;
	/**
	 * Only "add" and "mod" are acted on by the constructor and the save path.
	 */
	private String method;
	/**
	 * The nosource_id of the row being modified. It stays null in add mode and is passed to SaveDb
	 * in both modes.
	 */
	private String guid;
	/**
	 * Starts as an empty XMLData, so the lookups in updateData and the mod save path work on an
	 * empty record when no row was loaded.
	 */
	private XMLData retData = new XMLData(); // 主表信息
	// 业务
	int row = 0;
	private IBS_BankNosource NosourceManageBean;
	public FListPanel parentTable;

	public UI_NosourceManage_Edit(UI_NosourceManage_Main bgMain, String Method)
	{
		// The dialog is modal and owned by the application's main frame, so showing it blocks the
		// caller until it closes.
		super(Global.mainFrame,"待查收入界面", true);
		try
		{
			UIControlFactory fac = new UIControlFactory(
					"com/milatec/untax/bankbusiness/banknosource/xml/UI_NosourceManage_Edit.xml");
			panel = (FPanel) fac.createControlById("panel_main");

			BeanFactory factory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/bankbusiness/banknosource/conf/BankNosource_Conf.xml");
	        Object obj = factory.getBean("UnTax.BankNosource_Service");
			NosourceManageBean=(IBS_BankNosource)obj;
			getContentPane().add(panel);

			// Each layout control of type "button" gets a RefAdapter on this dialog; click then
			// tells btn_save from btn_cancel by their ids.
			@SuppressWarnings("rawtypes")
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++)
			{
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			this.bgMain = bgMain;
			this.method = Method;

			// 初始FTextField
			payer = (FTextField) panel.getSubControl("payer");
			payer_bank = (FTextField) panel.getSubControl("payerbank");
			payer_account = (FTextField) panel.getSubControl("payeraccount");

			txt_ReceiverID = (FTextField) panel.getSubControl("receiverid");
			txt_Receiver = (FTextField) panel.getSubControl("receiver");

			receiver_account = (FTextField) panel.getSubControl("receiveraccount");
			receiver_bank = (FTextField) panel.getSubControl("receiverbank");
			payer_bank = (FTextField) panel.getSubControl("payerbank");

			event_time = (FTimeChooser) panel.getSubControl("eventtime");

			event_address = (FTextField) panel.getSubControl("eventaddress");
			check_money = (FTextField) panel.getSubControl("checkmoney");
			remark = (FTextField) panel.getSubControl("remark");

			cbx_PM_Name = (FAssistComboBox) panel.getSubControl("pm_name");
			// The pay-mode combo is filled from UNTAX_PAYMODE and shows the chr_name and is_cash
			// columns.
			cbx_PM_Name.setRefModel(new NoCode_AssistComboxModel("UNTAX_PAYMODE", 
					StringUtil.split("chr_name,is_cash")));
			// The combo defaults to the chr_id of the model's first row. If the model has no rows,
			// the exception is swallowed and the combo stays empty.
			try
			{
				// 缺省值
				cbx_PM_Name.setValue(((XMLData) ((NoCode_AssistComboxModel) cbx_PM_Name.getRefModel())
						.getData().get(0)).get("chr_id"));
			}
			catch (Exception e)
			{
			}
			accountCard = (FCard) panel.getSubControl("accountcard");

			Dimension dBtn = new Dimension(10, 20);
			FPanel recchoose = (FPanel) panel.getSubControl("recchoose");
			btnRec = new JButton();
			btnRec.setText("…");
			btnRec.setPreferredSize(dBtn);
			recchoose.add(btnRec);
			// Unlike the layout buttons, btnRec names its handler, receiverClick, explicitly.
			btnRec.addActionListener(new RefAdapter(this, "receiverClick"));
			cbx_PM_Name.addValueChangeListener(new RefValueChange(this));
			event_time.addMouseListener(new RefMouseAdapter(this));
			try
			{
				// 根据传入的参数值，区分增加和修改
				if (Method.equals("mod"))
				{
					// updateData fills the fields and shows the modal dialog, so the constructor
					// does not return until the dialog closes.
					updateData();
				}
				if (Method.equals("add"))
				{
					FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
					mainTitle.setText("待查收入增加");
					event_time
							.setValue(DateTimeUtils.getNowStrTime());

					// Centres the dialog on screen. For example, a 1920x1080 screen gives
					// (1920-380)/2 = 770 and (1080-495)/2 = 292.
					java.awt.Dimension d = new java.awt.Dimension(380, 495);
					setSize(d);
					setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
							(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
					setVisible(true);
				}
			}
			catch (Exception err)
			{
				err.printStackTrace();
				new MessageBox(err.getMessage(), 1, 1).show();
			}

		}
		catch (Exception err)
		{
			// Errors while building controls are only printed, and the dialog is not shown.
			err.printStackTrace();
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		try
		{
			Method m;
			m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		// Only a single left click on the control with id pm_title opens the pay-mode chooser.
		if (id.equalsIgnoreCase("pm_title"))
		{
			int button = e.getButton();
			if (button == MouseEvent.BUTTON1) // 左击
			{
				if (e.getClickCount() == 1)
				{
					choosePmMode();
				}
			}

		}
	}

	public void click(ActionEvent e)
	{
		String id = "";
		try
		{
			Method m;
			m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_save"))
		{
			try
			{
				// 添加判断
				if (txt_Receiver.getValue() == null || txt_Receiver.getValue().toString().equals(""))
					throw new Exception("收款人全称不能为空!");
				if (receiver_bank.getValue() == null || receiver_bank.getValue().toString().equals(""))
					throw new Exception("收款人开户行不能为空!");
				if (receiver_account.getValue() == null || receiver_account.getValue().equals(""))
					throw new Exception("收款账号不能为空!");
				if (event_time.getValue() == null || event_time.getValue().toString().equals(""))
					throw new Exception("交易时间不能为空!");
				if (check_money.getValue() == null || check_money.getValue().toString().equals(""))
					throw new Exception("金额不能为空!");
				
				
				
				XMLData xmlData = new XMLData();
				if (method.equals("add"))
				{					
						// A new record needs a receiver picked through receiverClick. Typing in
						// the receiver field alone is not enough.
						if (receiverId == null)
							throw new Exception("请选择收款人!");
						xmlData.put("payer", payer.getValue());
						xmlData.put("payerbank", payer_bank.getValue());
						xmlData.put("payeraccount", payer_account.getValue());
						xmlData.put("receiver", txt_Receiver.getValue());				
						xmlData.put("receiverid", receiverId.get("receiverid"));
						xmlData.put("receiverbank", receiver_bank.getValue());
						xmlData.put("receiveraccount", receiver_account.getValue());
						xmlData.put("pm_id", cbx_PM_Name.getValue());
						xmlData.put("eventtime", event_time.getValue());
						xmlData.put("eventaddress", event_address.getValue());
						xmlData.put("checkmoney", check_money.getValue());
						xmlData.put("remark", remark.getValue());
				}
				else if (method.equals("mod"))
				{
					xmlData.put("payer", payer.getValue());
					xmlData.put("payerbank", payer_bank.getValue());
					xmlData.put("payeraccount", payer_account.getValue());
					// If the user picked a new receiver account, its id and the current name field
					// are saved. Otherwise the loaded row's receiver name and id are kept
					// unchanged.
					if (receiverId != null) // 修改收款人账户
					{
						xmlData.put("receiverid", receiverId.get("receiverid")); // 收款人账号
						xmlData.put("receiver", txt_Receiver.getValue()); // 收款人全称
					}
					else
					{
						xmlData.put("receiver", retData.get("receiver"));
						xmlData.put("receiverid", retData.get("receiverid"));
					}
					xmlData.put("receiverbank", receiver_bank.getValue());
					xmlData.put("receiveraccount", receiver_account.getValue());
					xmlData.put("pm_id", cbx_PM_Name.getValue());
					xmlData.put("eventtime", event_time.getValue());
					xmlData.put("eventaddress", event_address.getValue());
					xmlData.put("checkmoney", check_money.getValue());
					xmlData.put("remark", remark.getValue());
				}				
				// In add mode guid is null. In mod mode it identifies the row to update.
				NosourceManageBean.SaveDb(xmlData, method,guid);
				MessageBox msg = new MessageBox("数据保存成功！", 2, 1);
				msg.setVisible(true);
				// The dialog closes only when the confirmation returns 1, but the main list is
				// reloaded in either case.
				if (msg.result == 1)
				{
					this.dispose();
				}
				bgMain.refreshDb();
			}
			catch (Exception err)
			{
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		else if (id.equalsIgnoreCase("btn_cancel"))
		{
			try
			{
				this.dispose();
			}
			catch (Exception err)
			{
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	// 收款人全称选择
	public void receiverClick(ActionEvent e)
	{
		try
		{
			String condition = "";
			// The condition limits the picker to accounts linked to the service's getEnId value.
			condition = getReceiverWhere();

			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(this.accountCard,
					"内容选择", condition, 2);

		
			Dimension dlgSize = null;
			Dimension deskSize = Toolkit.getDefaultToolkit().getScreenSize();
			// The picker is sized 520x380 and then clamped to the screen size before it is
			// centred.
			selectTree.setSize(520,380);
			dlgSize = selectTree.getSize();
			if (dlgSize.height > deskSize.height)
				dlgSize.height = deskSize.height;
			if (dlgSize.width > deskSize.width)
				dlgSize.width = deskSize.width;
			selectTree.setLocation((deskSize.width - dlgSize.width) / 2, (deskSize.height - dlgSize.height) / 2);
			// The picker is shown before its selection is read on the next line.
			selectTree.setVisible(true);
			// receiverId is replaced by whatever the picker returns, even when nothing was chosen.
			// After a null result, add mode again refuses to save.
			receiverId = selectTree.getSelectedData();
			accountCard.setData(receiverId);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}		
	}

	/**
	 * 修改待查清单的信息
	 */
	@SuppressWarnings("unchecked")
	public void updateData()
	{
		try
		{
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("待查收入修改");

			parentTable = bgMain.lTable; // 主表
			row = parentTable.getCurrentRowIndex();
			if (row < 0)
			{
				row = 0;
			}
			// 调用方法，得到选中数据
			List billData = null;
			// The record comes from the first checkbox-selected row, not from the current row.
			// With nothing checked, retData stays empty and guid ends up null.
			billData = parentTable.getSelectedDataByCheckBox();
			// 将选中的数据放入XMLData
			if (billData != null && billData.size() > 0)
			{
				retData = (XMLData) billData.get(0);
			}
			java.awt.Dimension d = new java.awt.Dimension(380, 495);
			setSize(d);
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// Kept so the save path can pass the row's id to SaveDb.
			guid = (String) retData.get("nosource_id");
			
			payer.setValue(retData.get("payer"));
			payer_bank.setValue(retData.get("payerbank"));
			payer_account.setValue(retData.get("payeraccount"));
			txt_Receiver.setValue(retData.get("receiver"));			
			receiver_bank.setValue(retData.get("receiverbank"));
			receiver_account.setValue(retData.get("receiveraccount"));
			cbx_PM_Name.setValue(retData.get("pm_id"));
			event_time.setValue(retData.get("eventtime"));
			event_address.setValue(retData.get("eventaddress"));
			check_money.setValue(retData.get("checkmoney"));
			remark.setValue(retData.get("remark"));

			setVisible(true);
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}
	
	
	private String getReceiverWhere()
	{
		// The SQL fragment keeps leaf accounts whose id is in untax_unititem_bank, and whose
		// exchange bank is mapped in vw_untax_exc_banktoien to the service's getEnId value.
		return " and is_leaf=1 and (chr_id) in \n (select b.account_id from untax_unititem_bank b ,vw_untax_receiveraccount c where b.account_id=c.chr_id and exists (select null from vw_untax_exc_banktoien e  where c.excbank_code=e.bank_code and e.ien_id='"+NosourceManageBean.getEnId()+"'))";
	}
	

	/**
	 * 选择缴款方式
	 */
	private void choosePmMode()
	{
		try
		{
			String sWhere = "and is_deleted=0";
			// Loads the pay modes that are not deleted, sorted by chr_code, for the tree chooser.
			String sql = "select * from untax_bk_pay_mode where 1=1 " + sWhere + " order by chr_code";
			@SuppressWarnings("unchecked")
			List lstTree = NosourceManageBean.getSqlValue(sql);
			XMLData xmlTree = new XMLData();
			// The chooser reads its rows from the "row" key of the XMLData.
			xmlTree.put("row", lstTree);

			XMLData selData = Util.TreeChooseDialog(this, "缴款方式选择", xmlTree, true);

			// When the chooser returns null, payMode and the label stay as they were.
			if (selData != null)
			{
				payMode = selData;
				pm_name.setText("<html><u>" + selData.get("chr_name") + "</u></html>");
			}
		}
		catch (Exception e1)
		{

			new MessageBox(e1.getMessage(), 2, 1).show();

		}
	}

	private void setPmMode(XMLData pm)
	{
		// A pay mode with an empty chr_name leaves both the label and payMode unchanged.
		if (!pm.get("chr_name").equals(""))
		{
			pm_name.setText("<html><u>" + pm.get("chr_name") + "</u></html>");
			payMode = pm;
		}
	}

}
