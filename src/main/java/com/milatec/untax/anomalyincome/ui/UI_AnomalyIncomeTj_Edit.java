/*
 * Modal dialog for entering or modifying a transfer of income quota from an out-side unit and fund
 * type to an in-side one. The constructor builds the form from an XML layout and gets the
 * IBS_AnomalyIncome service from a Spring bean factory. In "mod" mode it also loads the first
 * checked row of the parent's table into the inputs. setLbMoney asks the service for the out
 * side's total and available amounts and shows them in two labels. Button presses go through
 * click, which either saves through SaveDb or closes the dialog; a successful save writes through
 * the service, refreshes the parent's current page and disposes the dialog.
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.springframework.beans.factory.BeanFactory;

public class UI_AnomalyIncomeTj_Edit extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	private FPanel panel;

	/**
	 * Key of the record being edited; stays null for a new entry and is sent as "chr_id" in both
	 * cases.
	 */
	public String chr_id = null;

	public FTreeAssistInput out_eid;

	public FTreeAssistInput out_mid;

	public FTreeAssistInput out_did;

	public FTreeAssistInput in_eid;

	public FTreeAssistInput in_mid;

	public FTreeAssistInput in_did;

	public FDecimalField money;

	private FTextArea remark;

	private FTextField billserial_no;

	private FLabel lbl_suminmoney;
	private FLabel lbl_reliefmoney;

	/**
	 * Mode passed by the caller: "tj" means a new entry, and SaveDb treats any other value as a
	 * modification.
	 */
	private String method;

	protected JButton btnPay = null;

	protected JButton btnRec = null;

	private UI_AnomalyIncome_Main par_Main;

	private IBS_AnomalyIncome beanAnomalyIncome;
	
	private String ModuleID;

	public List returnList = new ArrayList();

	@SuppressWarnings("unchecked")
	public UI_AnomalyIncomeTj_Edit(UI_AnomalyIncome_Main bgMain,
			String doMethod) {
		// Modal, so the setVisible(true) at the end of the constructor blocks until the dialog is
		// disposed; everything the dialog needs must be set up before that call.
		super(Global.mainFrame, "收入额度调剂编辑", true);

		// Read outside the try, so a failure here propagates to the caller instead of being shown
		// in a message box.
		ModuleID = bgMain.getModuleID();
		
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/anomalyincome/xml/AnomalyIncomeTj_Edit.xml");

			panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
			beanAnomalyIncome = (IBS_AnomalyIncome) beanfactory
					.getBean("UnTax.AnomalyIncome_Service");

			method = doMethod;

			billserial_no = (FTextField) panel.getSubControl("billserial_no");

			// 增加
			if (method.equals("tj")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入额度调剂录入");

				// A new entry gets a fresh bill number from the bill-type service; the adjustment
				// dialog asks with the same type code.
				billserial_no.setValue(ServiceFactory.getBillTypeServices()
						.getBillNo("401300", null));
			}
			// 修改
			else if (method.equals("mod")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入额度调剂修改");
			}

			par_Main = bgMain;

			// 调出方
			out_eid = (FTreeAssistInput) panel.getSubControl("out_eid");
			out_eid.setIsSetValueByExistingData(false);
			// Only out_eid and out_mid get a RefValueChange listener bound to this dialog; no
			// in-side input gets one.
			out_eid.addValueChangeListener(new RefValueChange(this));
			out_mid = (FTreeAssistInput) panel.getSubControl("out_mid");
			out_mid.setIsSetValueByExistingData(false);
			out_mid.addValueChangeListener(new RefValueChange(this));
			out_did = (FTreeAssistInput) panel.getSubControl("out_did");
			out_did.setIsSetValueByExistingData(false);

			// 调入方
			in_eid = (FTreeAssistInput) panel.getSubControl("in_eid");
			in_eid.setIsSetValueByExistingData(false);
			in_mid = (FTreeAssistInput) panel.getSubControl("in_mid");
			in_mid.setIsSetValueByExistingData(false);
			in_did = (FTreeAssistInput) panel.getSubControl("in_did");
			in_did.setIsSetValueByExistingData(false);

			// 调剂金额
			money = (FDecimalField) panel.getSubControl("money");
			// 备注
			remark = (FTextArea) panel.getSubControl("remark");
			// 收入金额
			lbl_suminmoney = (FLabel) panel.getSubControl("suminmoney");
			// 调剂后金额
			lbl_reliefmoney = (FLabel) panel.getSubControl("adjustmoney");

			// Starting values; setLbMoney overwrites both labels only once both out-side inputs
			// hold values.
			lbl_suminmoney.setText("0");
			lbl_reliefmoney.setText("0");

			// 修改回填
			if (method.equals("mod")) {
				// Only the first checked row is read; if nothing is checked, the exception goes to
				// the catch below before setVisible, so the dialog never appears.
				XMLData xmlDb = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(
						0);

				chr_id = xmlDb.get("chr_id").toString();

				out_eid.setValue(xmlDb.get("out_eid"));
				out_mid.setValue(xmlDb.get("out_mid"));
				out_did.setValue(xmlDb.get("out_did"));
				// The row stores the in side under "eid", "mid" and "did", while SaveDb sends it
				// as "in_eid", "in_mid" and "in_did".
				in_eid.setValue(xmlDb.get("eid"));
				in_mid.setValue(xmlDb.get("mid"));
				in_did.setValue(xmlDb.get("did"));
				money.setValue(xmlDb.get("money"));
				remark.setValue(xmlDb.get("remark"));
				billserial_no.setValue(xmlDb.get("billserial_no"));

				// 以下字段不可修改
				out_eid.setEnabled(false);
				out_mid.setEnabled(false);

				// Called directly so the labels reflect the loaded row, with that row's money
				// added back to the available amount in this mode.
				setLbMoney();
			}

			this.getContentPane().add(panel);
			// 为所有按钮添加事件监听过程
			List list = UITools.getControlByType(this, "button");
			// Every button found in the dialog gets a RefAdapter bound to this dialog; the null
			// check lets a layout with no buttons pass.
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i))
						.addActionListener(new RefAdapter(this));
			}
			Dimension d = new Dimension(600, 450);
			this.setSize(d);
			// Centers the dialog: on a 1920x1080 screen it is placed at ((1920-600)/2,
			// (1080-450)/2) = (660, 315).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			this.money.setFormat(FormatManager.getDecimalNumberFormat());
			this.money.getEditor().addFocusListener(new java.awt.event.FocusListener() {
				public void focusGained(java.awt.event.FocusEvent e) {
				}

				public void focusLost(java.awt.event.FocusEvent e) {
					// Writes the edited value back through setValue when the editor loses focus,
					// so it goes through the field with the decimal format set above.
					UI_AnomalyIncomeTj_Edit.this.money.setValue(UI_AnomalyIncomeTj_Edit.this.money.getValue());
				}
			});
			this.setVisible(true);

		} catch (Exception err) {
			// Any setup failure lands here before setVisible, so the dialog is not shown.
			System.out.println("收入调剂:" + err.toString());
			new MessageBox("收入调剂:" + err.getMessage(), 1, 1).show();
		}

	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			// The id is read by reflection, so any source class with a public no-argument getId
			// works; a source without one is logged and the click ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {

			LogClient.error(e1.getMessage());
			return;
		}

		// btnSave
		if (id.equalsIgnoreCase("btn_save")) {
			// 数据校验并保存
			SaveDb();
		}

		// Checked separately from the save id; matching ignores case, and an id matching neither
		// does nothing.
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

	}

	// 值变化事件过程
	public void valueChanged(ValueChangeEvent e) {

		setLbMoney();
	}

	/**
	 * Fetches the out side's amounts from the service and fills both labels, but only when both
	 * out-side values are non-null. For a new entry the second label shows "ratingmoney" as
	 * returned; when modifying, the record's own money is added back, so ratingmoney 500 with
	 * money 200 shows 700 after MathTool.convert. Any service, parse or null-value exception is
	 * shown in a message box and the labels keep their last text.
	 */
	public void setLbMoney() {

		XMLData xmlRtn = null;
		// 当前明细科目总金额 和 上级的确定调剂额度可用金额
		double db_suminmoney = 0, db_reliefmoney = 0;

		try {

			if ((out_eid.getValue() != null) && (out_mid.getValue() != null)) {
				xmlRtn = beanAnomalyIncome.getTjRatingMoney(out_eid.getValue()
						.toString(), out_mid.getValue().toString());

				db_suminmoney = Double.parseDouble(xmlRtn.get("summoney")
						.toString());

				db_reliefmoney = Double.parseDouble(xmlRtn.get("ratingmoney")
						.toString());

				lbl_suminmoney.setText(MathTool.convert(db_suminmoney, 2, true));

				if (method.equals("mod")) {
					double sMoney = Double
							.parseDouble(money.getValue().toString());

					double db_tmpMoney = MathTool.add(db_reliefmoney, sMoney);

					lbl_reliefmoney.setText(MathTool.convert(db_tmpMoney, 2,
							true));
				} else {
					lbl_reliefmoney.setText(MathTool.convert(db_reliefmoney, 2,
							true));
				}
			}

		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * Checks the inputs in a fixed order and stops at the first failure with a message, saving
	 * nothing. Money must parse as a number above zero; text that does not parse throws into the
	 * catch and the dialog stays open. The two detail inputs are optional and sent as empty
	 * strings when null.
	 */
	private void SaveDb() {
		// 回传参数
		XMLData AnomalyIncome = new XMLData();

		try {

			// 数据校验
			if (billserial_no.getValue() == null
					|| billserial_no.getValue().equals("")) {
				new MessageBox("对不起，申请单号不能为空！", 2, 1).show();
				return;
			}

			if (out_eid.getValue() == null || out_eid.getValue().equals("")) {
				new MessageBox("对不起，请选择调出方预算单位！", 2, 1).show();
				return;
			}

			if (out_mid.getValue() == null || out_mid.getValue().equals("")) {
				new MessageBox("对不起，请选择调出方资金性质！", 2, 1).show();
				return;
			}

			if (in_eid.getValue() == null || in_eid.getValue().equals("")) {
				new MessageBox("对不起，请选择调入方预算单位！", 2, 1).show();
				return;
			}

			if (in_mid.getValue() == null || in_mid.getValue().equals("")) {
				new MessageBox("对不起，请选择调入方资金性质！", 2, 1).show();
				return;
			}

			if (money.getValue() == null || money.getValue().equals("")) {
				new MessageBox("对不起，金额不能为空！", 2, 1).show();
				return;
			}

			if (Double.parseDouble(money.getValue().toString()) <= 0) {
				new MessageBox("对不起，金额不能小于或等于零！", 2, 1).show();
				return;
			}

			// 赋值

			String s_outeid = out_eid.getValue().toString();

			String s_outmid = out_mid.getValue().toString();

			String s_outdid = "";
			if (out_did.getValue() != null) {
				s_outdid = out_did.getValue().toString();
			}

			String s_ineid = in_eid.getValue().toString();

			String s_inmid = in_mid.getValue().toString();

			String s_indid = "";
			if (in_did.getValue() != null) {
				s_indid = in_did.getValue().toString();
			}

			String s_money = money.getValue().toString();

			String s_remark = remark.getValue().toString();

			String s_billserial_no = billserial_no.getValue().toString();

			AnomalyIncome.put("chr_id", chr_id);
			AnomalyIncome.put("out_eid", s_outeid);
			AnomalyIncome.put("out_mid", s_outmid);
			AnomalyIncome.put("out_did", s_outdid);

			AnomalyIncome.put("in_eid", s_ineid);
			AnomalyIncome.put("in_mid", s_inmid);
			AnomalyIncome.put("in_did", s_indid);

			AnomalyIncome.put("money", s_money);
			AnomalyIncome.put("remark", s_remark);
			AnomalyIncome.put("billserial_no", s_billserial_no);
			// Transfers are sent with fund type "2"; the adjustment dialog sends "1".
			AnomalyIncome.put("fundtype", "2");
			AnomalyIncome.put("ModuleID", ModuleID);

			// 保存数据
			if (method.equalsIgnoreCase("tj")) {
				beanAnomalyIncome.Add_Relief(AnomalyIncome);

				new MessageBox("该收入额度增加成功！", 2, 1).show();
			} else {
				beanAnomalyIncome.Mod_Relief(AnomalyIncome);

				new MessageBox("该收入额度修改成功！", 2, 1).show();
			}

			// 刷新
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);

			// Disposed only after the service call and refresh succeed; on an exception the dialog
			// stays open with the entered values.
			this.dispose();

		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

}
