/*
 * Modal dialog for entering or modifying an adjustment of income quota for one unit and fund type.
 * It is built like the transfer dialog: an XML layout, the IBS_AnomalyIncome service from the
 * Spring bean factory, and in "mod" mode the first checked row of the parent's table loaded into
 * the inputs. setLbMoney fetches the chosen unit's sum from the service into the adjusted-amount
 * label. click routes the save and cancel buttons, and SaveDb validates the inputs, calls
 * Add_Adjust or Mod_Adjust, refreshes the parent's current page and closes the dialog.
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

public class UI_AnomalyIncomeTz_Edit extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	private FPanel panel;

	public String chr_id = null;

	public FTreeAssistInput eid;

	public FTreeAssistInput mid;

	public FDecimalField money;

	private FTextArea remark;

	private FTextField billserial_no;

	private FLabel lbl_adjustmoney;

	/**
	 * Mode from the caller: "tz" for a new entry; SaveDb treats any other value as a modification.
	 */
	private String method;

	protected JButton btnPay = null;

	protected JButton btnRec = null;

	private UI_AnomalyIncome_Main par_Main;

	private IBS_AnomalyIncome beanAnomalyIncome;
	
	private String ModuleID;

	public List returnList = new ArrayList();

	@SuppressWarnings("unchecked")
	public UI_AnomalyIncomeTz_Edit(UI_AnomalyIncome_Main bgMain,
			String doMethod) {
		// Modal: the setVisible(true) at the end of the constructor blocks until the dialog is
		// disposed.
		super(Global.mainFrame, "收入额度调整编辑", true);

		ModuleID = bgMain.getModuleID();
		
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/anomalyincome/xml/AnomalyIncomeTz_Edit.xml");

			panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
			beanAnomalyIncome = (IBS_AnomalyIncome) beanfactory
					.getBean("UnTax.AnomalyIncome_Service");

			method = doMethod;

			billserial_no = (FTextField) panel.getSubControl("billserial_no");

			// 增加
			if (method.equals("tz")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入额度调整录入");

				// New entries get a bill number from the bill-type service, with the same type
				// code as the transfer dialog.
				billserial_no.setValue(ServiceFactory.getBillTypeServices()
						.getBillNo("401300", null));
			}
			// 修改
			else if (method.equals("mod")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入额度调整修改");
			}

			par_Main = bgMain;

			// 资金性质
			mid = (FTreeAssistInput) panel.getSubControl("mid");
			mid.setIsSetValueByExistingData(false);
			// 预算单位
			eid = (FTreeAssistInput) panel.getSubControl("eid");
			eid.setIsSetValueByExistingData(false);
			// Only eid gets a RefValueChange listener bound to this dialog; the label depends on
			// eid alone.
			eid.addValueChangeListener(new RefValueChange(this));

			// 调整金额
			money = (FDecimalField) panel.getSubControl("money");
			// 备注
			remark = (FTextArea) panel.getSubControl("remark");
			// 调整后金额
			lbl_adjustmoney = (FLabel) panel.getSubControl("adjustmoney");

			// 修改回填
			if (method.equals("mod")) {
				// "mod" needs at least one selected row, and only the first is used. With no
				// selection the catch below reports the error, and the dialog is not shown.
				XMLData xmlDb = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(
						0);

				chr_id = xmlDb.get("chr_id").toString();

				eid.setValue(xmlDb.get("eid"));
				mid.setValue(xmlDb.get("mid"));
				money.setValue(xmlDb.get("money"));
				remark.setValue(xmlDb.get("remark"));
				billserial_no.setValue(xmlDb.get("billserial_no"));

				// Called directly so the label reflects the loaded unit; unlike the transfer
				// dialog, no input is disabled here.
				setLbMoney();
			}
			this.getContentPane().add(panel);
			// 为所有按钮添加事件监听过程
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i))
						.addActionListener(new RefAdapter(this));
			}
			Dimension d = new Dimension(600, 350);
			this.setSize(d);
			// Centered as in the transfer dialog but 100 pixels shorter: on a 1920x1080 screen it
			// is placed at (660, 365).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			this.money.setFormat(FormatManager.getDecimalNumberFormat());
			this.money
					.getEditor()
					.addFocusListener(new java.awt.event.FocusListener() {
						public void focusGained(java.awt.event.FocusEvent e) {
						}

						public void focusLost(java.awt.event.FocusEvent e) {
							// Writes the edited value back through setValue on focus loss, using
							// the decimal format set just above.
							UI_AnomalyIncomeTz_Edit.this.money
									.setValue(UI_AnomalyIncomeTz_Edit.this.money
											.getValue());
						}
					});
			this.setVisible(true);

		} catch (Exception err) {
			// Setup failures are printed and shown; since setVisible comes last, the dialog is not
			// shown.
			System.out.println("资金调拨:" + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}

	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			// Reflection lets any source with a public no-argument getId drive this handler;
			// otherwise the error is logged and the click ignored.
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

		// Independent of the save check; ids compare ignoring case and an unknown id does nothing.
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
	 * Asks the service for the chosen unit's sum, passing the literal "1" as the second argument,
	 * and shows it in the label. Skipped while eid is null or empty; a service or parse failure is
	 * only printed, and the label keeps its previous text.
	 */
	public void setLbMoney() {
		double db_adjustmoney = 0;
		try {
			if (eid.getValue() != null && !eid.getValue().equals("")) {
				String s_adjustmoney = beanAnomalyIncome.getSumMoney(eid
						.getValue().toString(), "1");

				db_adjustmoney = Double.parseDouble(s_adjustmoney);

				lbl_adjustmoney.setText(MathTool.convert(db_adjustmoney, 2,
						true));
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Same validate-then-save order as the transfer dialog, stopping at the first failing check
	 * with a message. Unlike transfers, any nonzero money passes, so a negative adjustment such as
	 * -300 is accepted; only exactly 0 is rejected, and text that does not parse throws into the
	 * catch.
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

			if (eid.getValue() == null || eid.getValue().equals("")) {
				new MessageBox("对不起，请选择预算单位！", 2, 1).show();
				return;
			}

			if (mid.getValue() == null || mid.getValue().equals("")) {
				new MessageBox("对不起，请选择资金性质！", 2, 1).show();
				return;
			}

			if (money.getValue() == null || money.getValue().equals("")) {
				new MessageBox("对不起，金额不能为空！", 2, 1).show();
				return;
			}

			if (Double.parseDouble(money.getValue().toString()) == 0) {
				new MessageBox("对不起，金额不能等于零！", 2, 1).show();
				return;
			}

			// 赋值

			String s_eid = eid.getValue().toString();

			String s_mid = mid.getValue().toString();

			String s_money = money.getValue().toString();

			String s_remark = remark.getValue().toString();

			String s_billserial_no = billserial_no.getValue().toString();

			AnomalyIncome.put("chr_id", chr_id);
			AnomalyIncome.put("eid", s_eid);
			AnomalyIncome.put("mid", s_mid);

			AnomalyIncome.put("money", s_money);
			AnomalyIncome.put("remark", s_remark);
			AnomalyIncome.put("billserial_no", s_billserial_no);
			// Adjustments carry fund type "1"; transfers carry "2".
			AnomalyIncome.put("fundtype", "1");
			
			AnomalyIncome.put("ModuleID", ModuleID);

			// 保存数据
			if (method.equalsIgnoreCase("tz")) {
				beanAnomalyIncome.Add_Adjust(AnomalyIncome);

				new MessageBox("该收入额度增加成功！", 2, 1).show();
			} else {
				beanAnomalyIncome.Mod_Adjust(AnomalyIncome);

				new MessageBox("该收入额度修改成功！", 2, 1).show();
			}

			// 刷新
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);

			// Reached only after the service call and the parent refresh succeed; an exception
			// keeps the dialog open.
			this.dispose();

		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

}
