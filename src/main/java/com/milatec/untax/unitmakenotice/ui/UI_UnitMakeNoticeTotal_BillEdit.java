/*
 * Modal dialog that collects one bill range (type, start and end number, amount) into the XMLData
 * the caller passes in. The constructor builds the controls from an XML layout, filters bill types
 * with the caller's SQL condition, wires the buttons to click and shows itself. On OK, saveDb
 * validates the input and fills xmlPar, asking BillLengthManage for the chosen type's number
 * width.
 */
package com.milatec.untax.unitmakenotice.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_UnitMakeNoticeTotal_BillEdit extends JDialog {

	/**
	 * Owned by the caller and filled in place; after the dialog closes, the caller reads
	 * billtype_id, billtype_name, bg_bill_no, en_bill_no and bill_money from it.
	 */
	private XMLData xmlPar;

	private FPanel panel;

	private FAssistComboBox cbx_billType_Id;

	private FTextField txt_bg_Bill_NO;

	private FTextField txt_en_Bill_NO;

	private FDecimalField dec_Bill_Money;

	private static final long serialVersionUID = 1L;

	public UI_UnitMakeNoticeTotal_BillEdit(XMLData xmlPar, String sqlCondition) {
		// Modal, so the setVisible call at the end of the constructor blocks until the dialog is
		// disposed.
		super(Global.mainFrame, "集中汇缴_汇缴票据增加", true);

		setXmlPar(xmlPar);

		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/unitmakenotice/xml/UnitMakeNoticeTotal_BillEdit.xml");
			panel = (FPanel) factory.createControlById("panel_main");

			cbx_billType_Id = (FAssistComboBox) panel
					.getSubControl("billtype_id");
			cbx_billType_Id.setSearchCondition(sqlCondition);
			cbx_billType_Id.setSource("UNTAX_BILLTYPE");

			txt_bg_Bill_NO = (FTextField) panel.getSubControl("bg_bill_no");
			txt_en_Bill_NO = (FTextField) panel.getSubControl("en_bill_no");

			dec_Bill_Money = (FDecimalField) panel.getSubControl("bill_money");

			this.getContentPane().add(panel);

			// Each button gets a RefAdapter bound to this dialog; click tells the buttons apart by
			// id.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			Dimension d = new Dimension(350, 200);
			this.setSize(d);
			// Centres the 350x200 window: on a 1920x1080 screen it lands at (785, 440).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setVisible(true);
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1,
					1).show();
		}
	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			// The id is read through a reflective getId call; if the source has none, the error is
			// logged and the event is ignored. Ids other than btn_ok and btn_cancel do nothing.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_ok")) {
			try {
				saveDb();

				this.dispose();
			} catch (Exception err) {
				// Discards the entries this dialog writes into xmlPar. The dialog stays open for
				// correction.
				xmlPar.remove("billtype_id");
				xmlPar.remove("billtype_name");
				xmlPar.remove("bg_bill_no");
				xmlPar.remove("en_bill_no");
				xmlPar.remove("bill_money");
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure, writing keys into xmlPar as they pass.
	 * billtype_id must be stored before BillLengthManage runs, because that method reads it back
	 * from xmlPar.
	 */
	private void saveDb() throws Exception {
		// 判断是否已选择票据样式
		if (cbx_billType_Id.getSelectedData().get("chr_id").equals("")) {
			throw new Exception("请选择票据样式！");
		}

		// 填入对应数据
		xmlPar
				.put("billtype_id", cbx_billType_Id.getSelectedData().get(
						"chr_id"));
		xmlPar.put("billtype_name", cbx_billType_Id.getSelectedData().get(
		"chr_name"));

		if (txt_bg_Bill_NO.getValue().equals("")) {
			throw new Exception("请填写票据起始号码！");
		}
		xmlPar.put("bg_bill_no", txt_bg_Bill_NO.getValue());

		if (txt_en_Bill_NO.getValue().equals("")) {
			throw new Exception("请填写票据终止号码！");
		}

		// 检测输入的票据号码是否超出定义的宽度范围
		int billno_flowlen = BillLengthManage();
		if (((String) txt_bg_Bill_NO.getValue()).length() > billno_flowlen) {
			throw new Exception("您输入的票据起始号码已超出该票据样式定义的宽度["
					+ String.valueOf(billno_flowlen) + "位]！");
		}

		if (((String) txt_en_Bill_NO.getValue()).length() > billno_flowlen) {
			throw new Exception("您输入的票据终止号码已超出该票据样式定义的宽度["
					+ String.valueOf(billno_flowlen) + "位]！");
		}

		// Both numbers are padded on the left with "0" to the same width, replacing the raw start
		// number stored above. Equal width makes the string comparison below follow numeric order,
		// whereas unpadded "9" would sort after "10".
		xmlPar.put("bg_bill_no", StringUtil.lPad((String) txt_bg_Bill_NO.getValue(),
				"0", billno_flowlen));
		xmlPar.put("en_bill_no", StringUtil.lPad((String) txt_en_Bill_NO.getValue(),
				"0", billno_flowlen));
		// A start equal to the end passes, so a single-bill range is accepted.
		if(((String) xmlPar.get("bg_bill_no")).compareTo((String) xmlPar.get("en_bill_no")) > 0) 
		{
			throw new Exception("您输入的票据起始号码与终止号码的顺序颠倒，请重新填写！");
		}
		// An empty amount becomes "0"; anything at or below 0.001 is rejected, so 0.001 fails
		// while 0.01 passes.
		if (MathTool.parse(Util.UIValueToDBValue(dec_Bill_Money.getValue(), "0")) <= 1e-3) {
			throw new Exception("金额栏不可填入小于等于零的数值！");
		}
		// Stores the field value as entered, not the parsed number.
		xmlPar.put("bill_money", dec_Bill_Money.getValue());
	}

	public void setXmlPar(XMLData xmlPar) {
		this.xmlPar = xmlPar;
	}

	/**
	 * 获得该票据样式的票据号码所占宽度
	 */
	private int BillLengthManage() throws Exception {
		// Login mode 0 takes the collection service from a Spring bean factory built from its
		// config file; any other mode asks the session for the off-server bean.
		IBS_Collection beanCollection = null;
		if (Global.loginmode == 0) {
			BeanFactory beanFac = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
			beanCollection = (IBS_Collection) beanFac
					.getBean("UnTax.Collection_Service");
		} else {
			beanCollection = (IBS_Collection) SessionUtil
					.getOffServerBean("UnTax.Off_Collection_Service");
		}

		XMLData xmlBillType = beanCollection.getBillTypeInfo((String) xmlPar
				.get("billtype_id"));
		
		// Example: a total length of 10 with a verify length of 2 gives a width of 8. A total of
		// 0, or one not above the verify length, is rejected.
		int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
		int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);

		if (billno_len <= 0 || billno_len <= billno_verify_len)
			throw new Exception("票号宽度设置有问题，请与管理员联系！");
		return billno_len - billno_verify_len;
	}
}
