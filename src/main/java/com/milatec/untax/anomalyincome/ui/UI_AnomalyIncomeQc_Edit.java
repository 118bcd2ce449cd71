/*
 * Modal dialog that enters a new opening income-limit record (method "qc") or modifies a selected
 * one (method "mod"). The constructor builds the form from an XML layout and looks up the
 * anomaly-income service. In "qc" mode it requests a new bill number; in "mod" mode it fills the
 * fields from the first checked row of the main table. Buttons get a RefAdapter and the
 * budget-unit field gets a RefValueChange, both built on this dialog. Its click and valueChanged
 * methods handle the save/cancel ids and refresh the adjustment-base label. Saving validates the
 * fields, sends them as an adjustment with fund type "0", reloads the main table and closes.
 */
package com.milatec.untax.anomalyincome.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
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
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.anomalyincome.ibs.IBS_AnomalyIncome;
import com.milatec.untax.util.MathTool;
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

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_AnomalyIncomeQc_Edit extends JDialog {
	private static final long serialVersionUID = 1L;
	private FPanel panel;
	/**
	 * Stays null for a new record; in "mod" mode it takes the selected row's chr_id, and SaveDb
	 * sends it either way.
	 */
	public String chr_id = null;

	public FTreeAssistInput eid;

	public FTreeAssistInput mid;

	public FDecimalField money;

	private FTextArea remark;
	
	private FTextField billserial_no;

	// 调整基数
	private FLabel lbl_adjustmoney;

	/**
	 * Either "qc" or "mod"; SaveDb treats any value other than "qc" (ignoring case) as a modify.
	 */
	private String method;

	protected JButton btnPay = null;

	protected JButton btnRec = null;
	
	private UI_AnomalyIncome_Main par_Main;
	
	private IBS_AnomalyIncome beanAnomalyIncome;

	private String ModuleID;

	public List returnList = new ArrayList();
	
	@SuppressWarnings("unchecked")
	public UI_AnomalyIncomeQc_Edit(UI_AnomalyIncome_Main bgMain, String doMethod) {
		// The dialog is modal with the main frame as owner, so setVisible(true) at the end of the
		// constructor blocks until the dialog is disposed.
		super(Global.mainFrame, "收入额度期初编辑", true);

		ModuleID = bgMain.getModuleID();

		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/anomalyincome/xml/AnomalyIncomeQc_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			
			BeanFactory beanfactory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
			beanAnomalyIncome = (IBS_AnomalyIncome)beanfactory
			.getBean("UnTax.AnomalyIncome_Service");

			method = doMethod;
			
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			
			// Only an add requests a fresh bill number; a modify keeps the stored one loaded
			// below.
			if (method.equals("qc")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入额度期初录入");
				
				// 获取新的申请单号
				billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401300",null));
			}else if (method.equals("mod")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入额度期初修改");
			}

			par_Main = bgMain;
			
			mid = (FTreeAssistInput) panel.getSubControl("mid");
			mid.setIsSetValueByExistingData(false);

			// 预算单位编码
			eid = (FTreeAssistInput) panel.getSubControl("eid");
			eid.setIsSetValueByExistingData(false);
			eid.addValueChangeListener(new RefValueChange(this));

			money = (FDecimalField) panel.getSubControl("money");

			remark = (FTextArea) panel.getSubControl("remark");

			lbl_adjustmoney = (FLabel)panel.getSubControl("adjustmoney");
			// The label shows "0" until a budget unit with a value is chosen or loaded.
			lbl_adjustmoney.setText("0");
			
			if (method.equals("mod")) {
				// 获得选中数据集合
				XMLData xmlDb = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);

				chr_id = xmlDb.get("chr_id").toString();
				
				eid.setValue(xmlDb.get("eid"));
				mid.setValue(xmlDb.get("mid"));
				money.setValue(xmlDb.get("money"));
				remark.setValue(xmlDb.get("remark"));
				billserial_no.setValue(xmlDb.get("billserial_no"));
				
				// Fills the adjustment-base label for the loaded budget unit, since setting values
				// here may not go through the change listener.
				setLbMoney();
			}

			this.getContentPane().add(panel);

			List list = UITools.getControlByType(this, "button");

			// The null check lets a layout without buttons skip the loop.
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			Dimension d = new Dimension(600, 350);
			this.setSize(d);
			// Centers the dialog; on a 1920×1080 screen the top-left corner is ((1920-600)/2,
			// (1080-350)/2) = (660, 365).
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			
			money.setFormat(FormatManager.getDecimalNumberFormat());
			
			money.getEditor().addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					money.setValue(money.getValue());
				}
			});
			
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("收入额度期初:" + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}
	
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The button id is read by reflection through a getId method; a source without one is
			// logged and the event is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null); //$NON-NLS-1$
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Ids are compared ignoring case, and any id other than save or cancel does nothing.
		if (id.equalsIgnoreCase("btn_save")) {
			this.SaveDb();
		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
	
	public void valueChanged(ValueChangeEvent e) {
		this.setLbMoney();
	}	
	
	public void setLbMoney() {
		double db_adjustmoney = 0;
		try {
			// A null or empty budget unit leaves the label's text unchanged rather than resetting
			// it to "0".
			if (eid.getValue() != null && !eid.getValue().equals("")) {
				// Fund type "0" matches the fundtype that SaveDb stores, so the label shows the
				// sum for the same kind of record.
				String s_adjustmoney = beanAnomalyIncome.getSumMoney(eid.getValue().toString(), "0");
				
				db_adjustmoney = Double.parseDouble(s_adjustmoney);
				
				lbl_adjustmoney.setText(MathTool.convert(db_adjustmoney, 2, true));
			}
		} catch (Exception e) {
			// A service error or a non-numeric sum is only printed, and the label keeps its
			// previous text.
			e.printStackTrace();
		}
		
	}
	
	private void SaveDb() {
		XMLData AnomalyIncome= new XMLData();

		try {
			// 保存之前判断各个参数是否合法．
			if ((billserial_no.getValue() == null)
		     || (billserial_no.getValue().equals(""))) {
				new MessageBox("对不起，申请单号不能为空！", 2, 1)
						.show();

				return;
			}
			if ((eid.getValue() == null) || (eid.getValue().equals(""))) {
				new MessageBox("对不起，请选择预算单位！", 2, 1).show();

				return;
			}
			if ((mid.getValue() == null) || (mid.getValue().equals(""))) {
				new MessageBox("对不起，请选择资金性质！", 2, 1).show();

				return;
			}
			if ((money.getValue() == null) || (money.getValue().equals(""))) {
				new MessageBox("对不起，金额不能为空！", 2, 1).show();

				return;
			}
			// Any text that parses to zero, such as "0.00", is rejected; text that is not numeric
			// throws and is reported by the catch below.
			if (Double.parseDouble(money.getValue().toString()) == 0) {
				new MessageBox("对不起，金额不能等于零！", 2, 1).show();

				return;
			}

			// 获得参数的值
			String s_eid = eid.getValue().toString();
			String s_mid = mid.getValue().toString();
			String s_money = money.getValue().toString();
			String s_remark = remark.getValue().toString();
			String s_billserial_no = billserial_no.getValue().toString();

			// 设置交易参数
			AnomalyIncome.put("chr_id", chr_id);
			AnomalyIncome.put("eid", s_eid);
			AnomalyIncome.put("mid", s_mid);
			AnomalyIncome.put("money", s_money);
			AnomalyIncome.put("remark", s_remark);
			AnomalyIncome.put("billserial_no", s_billserial_no);
			AnomalyIncome.put("fundtype", "0");
			AnomalyIncome.put("ModuleID", ModuleID);

			// Because case is ignored, "QC" also adds; every other method value modifies.
			if (method.equalsIgnoreCase("qc")) {
				beanAnomalyIncome.Add_Adjust(AnomalyIncome);

				new MessageBox("该收入额度增加成功！", 2, 1).show();
			} else {
				beanAnomalyIncome.Mod_Adjust(AnomalyIncome);

				new MessageBox("该收入额度修改成功！", 2, 1).show();
			}

			// The main table reloads with its own current page index and row count before the
			// dialog closes.
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);

			dispose();
		} catch (Exception err) {
			// A failure shows the exception message without disposing, so the user can correct the
			// input and save again.
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}	

}
