/*
 * Builds a modal dialog from an XML layout for entering one fee settlement, and gets its service
 * from a Spring bean factory. Button actions go to click; changes to eid, iid and baltype go to
 * valueChanged. The dialog looks up mid once both eid and iid are set, narrows iid's choices by
 * eid, and resets the amount when baltype changes. The "…" button opens the amount calculation
 * dialog. Save validates the form, calls Add in add mode, refreshes the main screen's current page
 * and closes. The constructor shows the dialog, and because it is modal, the call blocks until the
 * dialog closes.
 */
package com.milatec.untax.poundagebalance.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FormatManager;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.poundagebalance.ibs.IBS_PoundageBalance;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_PoundageBalance_Edit extends JDialog {
	private static final long serialVersionUID = 1L;

	private FPanel panel;

	private String sSaveType;

	private UI_PoundageBalance_Main par_Main;

	private String chr_id = null;

	public FTreeAssistInput banktype;

	public FComboBox baltype;

	public FTreeAssistInput eid;

	private FTreeAssistInput iid, mid; // mid 为机构ID

	public FDecimalField countmoney;

	private FTextArea remark; // 摘要

	public IBS_PoundageBalance beanPoundageBalance; // Bean的远程调用

	/** 手续费计算 * */
	protected FButton btnCount = null;

	private String ModuleID; // 当前模块id
	
	private FTextField billserial_no;

	// 前台交互数据
	public List returnList = new ArrayList();

	public UI_PoundageBalance_Edit(FModulePanel bgMain, String saveType) {
		super(Global.mainFrame, "手续费结算编辑", true);
		// Set before the try block, so the module ID is known even if building the layout fails.
		ModuleID = bgMain.getModuleID();

		try 
		{
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/poundagebalance/xml/PoundageBalance_Edit.xml");

			BeanFactory factoryBean = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/poundagebalance/conf/PoundageBalance_Conf.xml");

			beanPoundageBalance = (IBS_PoundageBalance) factoryBean
					.getBean("UnTax.PoundageBalance_Service");

			panel = (FPanel) factory.createControlById("panel_main");
			// bgMain must be a UI_PoundageBalance_Main; otherwise the cast throws, the exception
			// is printed, and the dialog is never shown.
			par_Main = (UI_PoundageBalance_Main) bgMain;
			sSaveType = saveType;
			// The title label changes only in add mode; a null saveType throws here and ends the
			// constructor.
			if (sSaveType.equals("add"))
			{
				FLabel lbl_Title = (FLabel) panel.getSubControl("poundagetitle");
				lbl_Title.setTitle("手续费结算");
			}
			
			banktype = (FTreeAssistInput) panel.getSubControl("banktype");
			banktype.setIsSetValueByExistingData(false);
			baltype = (FComboBox) panel.getSubControl("baltype");
			eid = (FTreeAssistInput) panel.getSubControl("eid");
			iid = (FTreeAssistInput) panel.getSubControl("iid");
			mid = (FTreeAssistInput) panel.getSubControl("mid");
			mid.setIsSetValueByExistingData(false);
			countmoney = (FDecimalField) panel.getSubControl("countmoney");
			remark = (FTextArea) panel.getSubControl("remark"); // 摘要
			billserial_no=(FTextField) panel.getSubControl("billserial_no");

			Dimension tableSelecte = new Dimension(10, 20);
			FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
			// The count button is built in code with id "count", which click matches. It is added
			// to the panel before the listener loop below, so the loop finds it and wires it too.
			btnCount = new FButton();
			btnCount.setText("…");
			btnCount.setId("count");
			btnCount.setPreferredSize(tableSelecte);
			paychoose.add(btnCount);

			getContentPane().add(panel);

			// This loop must follow adding the panel to the content pane; it only finds buttons
			// already inside this dialog.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i))
						.addActionListener(new RefAdapter(this));
			}
			// 添加eid,iid组合控件的事件监听器
			eid.addValueChangeListener(new RefValueChange(this));
			iid.addValueChangeListener(new RefValueChange(this));
			baltype.addValueChangeListener(new RefValueChange(this));

			Dimension d = new Dimension(650, 315);
			this.setSize(d);
			// Centers the dialog. On a 1920x1080 screen, x = (1920-650)/2 = 635 and y =
			// (1080-315)/2 = 382.
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			// 将金额小数给格式化
			countmoney.setFormat(FormatManager.getDecimalNumberFormat());
			countmoney.getEditor().addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					System.out.println("+");
				}

				public void focusLost(FocusEvent e) {
					// Setting the field's own value again when focus leaves makes the typed amount
					// show through the decimal format set above.
					countmoney.setValue(countmoney.getValue());
				}
			});
			// setVisible on a modal JDialog blocks here until the dialog is disposed.
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("手续费结算:" + err.toString());
		}

	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// The id checks are independent ifs, not else-ifs; since each id matches at most one of
		// them, only one branch runs.
		if (id.equalsIgnoreCase("btn_save")) {
			SaveDb();
		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
                this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		if (id.equalsIgnoreCase("count"))
		{
			// The same bank and settlement type checks as in SaveDb, so no calculation can start
			// without both.
			if (banktype.getValue()==null||banktype.getValue().toString().equals(""))
			{
				new MessageBox("请选择银行类别！", 2, 1).show();
				return ;
			}
			if (baltype.getValue()==null||baltype.getValue().toString().equals(""))
			{
				new MessageBox("请选择结算类型！", 2, 1).show();
				return ;
			}
			ShowCount();
		}
	}

	public void valueChanged(ValueChangeEvent e) throws Exception {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Both values must be non-null whichever control fired, so mid is looked up only once eid
		// and iid are both filled.
		if ((id.equalsIgnoreCase("eid") && iid.getValue()!=null && eid.getValue()!=null)
				|| (id.equalsIgnoreCase("iid") && eid.getValue()!=null && iid.getValue()!=null)) {
			mid.setValue(beanPoundageBalance.QryMk_id(eid.getValue().toString(), iid.getValue().toString()));
		}
		if (id.equals("baltype"))
		{
			// A new settlement type clears the amount. SaveDb then rejects 0, which forces a
			// recalculation. This check is case-sensitive, unlike the eid/iid checks.
			countmoney.setValue("0.00");
		}
		
		if (eid.getValue()!=null)
		{
			// Runs on every change event while eid is set. Single quotes are doubled for the SQL
			// literal, so O'Neil becomes O''Neil.
			iid.setSearchCondition(" and chr_id in (select ITEM_ID from untax_unit_item where IEN_ID='" + eid.getValue().toString().replace("'", "''") + "' )");
		}
		
	}

	private void SaveDb() {
		XMLData PoundageBalanceData = new XMLData(); // 保存到数据库的XML类
		
		try 
		{
			// The checks run in order: bill number, bank type, settlement type, then a non-zero
			// amount. The first failure shows a message and stops the save.
			if (billserial_no.getValue() == null || billserial_no.getValue().equals(""))
			{
				new MessageBox("必须填写申请单号！", 2, 1).show();
				return; 
			}
			
			if (banktype.getValue()==null||banktype.getValue().toString().equals(""))
			{
				new MessageBox("请选择银行类别！", 2, 1).show();
				return ;
			}
			if (baltype.getValue()==null||baltype.getValue().toString().equals(""))
			{
				new MessageBox("请选择结算类型！", 2, 1).show();
				return ;
			}
			// A non-numeric amount makes parseDouble throw, which the catch below shows as a
			// message box.
			if (countmoney.getValue()==null||countmoney.getValue().toString().equals("")||Double.parseDouble(countmoney.getValue().toString())==0)
			{
				new MessageBox("请计算该手续费结算的金额！", 2, 1).show();
				return ;
			}
			
			PoundageBalanceData.put("chr_id", chr_id);
	        PoundageBalanceData.put("banktype", banktype.getValue());
			PoundageBalanceData.put("baltype", baltype.getValue());
			
			PoundageBalanceData.put("eid", eid.getValue());
			PoundageBalanceData.put("iid", iid.getValue());
			PoundageBalanceData.put("mid", mid.getValue());
			PoundageBalanceData.put("countmoney", countmoney.getValue());
			PoundageBalanceData.put("remark", remark.getValue());
			String s_billserial_no = billserial_no.getValue().toString();
			PoundageBalanceData.put("billserial_no", s_billserial_no);
			
			PoundageBalanceData.put("ModuleID", ModuleID);
			
			// Only "add" calls the service. Any other save type skips straight to the refresh and
			// closing.
			if (sSaveType.equalsIgnoreCase("add"))
			{
				beanPoundageBalance.Add(PoundageBalanceData, returnList);
				new MessageBox("该笔手续费结算成功！", 2, 1).show();
			}
			// Reloads the main screen at its current page and row count, so the user stays on the
			// same page.
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
			this.dispose();
		} catch (Exception err) {
			// Any failure, including one from Add, is shown, and the dialog stays open for
			// correction.
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	private void ShowCount() 
	{
		try 
		{
			// The calculation dialog receives this dialog, giving it access to this dialog's
			// public fields.
			new UI_PoundageBalance_Edit_Count(this);
		} catch (Exception err) {
			System.out.println("手续费测算金额:" + err.toString());
		}
	}
}
