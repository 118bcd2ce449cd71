/*
 * Provides the modal dialog for adding or changing one bill price. The constructor builds the form
 * from the given layout file and, when the mode is not Add, fills it from the row currently
 * selected in the parent screen's list. Button actions reach click, which reads the source
 * control's id to choose between saving and closing. saveDb checks the fields and sends them to
 * the bill price service as an add or a modification. It then refreshes the parent list and
 * closes.
 */
package com.milatec.untax.billbaseinfo.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrice;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillPrice_Edit extends InputFrame {
	private FPanel panel;

	/**
	 * Mode string: "Add" in any case creates a record, and any other value edits the selected one.
	 */
	private String DoMethod;

	/**
	 * Identifier of the edited record; null in Add mode.
	 */
	private String chr_id;

	private FTextField ftext_Name = null;

	private FTextArea ftext_Remark = null;

	private FTextField fi_Id = null;

	private FDecimalField fd_Billprice = null;

	private UI_BillPrice_Main parentMain = null;

	/**
	 * 初始化
	 * 
	 * @param bgMain
	 *            UI_BillPrice_Main 绑定操作界面
	 * @param billType
	 *            String 界面配置文件
	 * @param sDoMethod
	 *            String 状态
	 */
	public UI_BillPrice_Edit(UI_BillPrice_Main bgMain, String billType,
			String sDoMethod) {
		super(Global.mainFrame, "票据单价维护", true);
		parentMain = bgMain;
		DoMethod = sDoMethod;
		XMLData xmlTmp = null;
		if (DoMethod.equalsIgnoreCase("Add")) {
			chr_id = null;
		} else {
			// Outside Add mode a row must be selected in the parent list, because its chr_id is
			// read here before the dialog is built.
			xmlTmp = bgMain.lTable.getCurrentRow();
			chr_id = xmlTmp.get("chr_id").toString();
		}

		try {
			UIControlFactory factory = new UIControlFactory(billType);
			panel = (FPanel) factory.createControlById("panel_main");
			getContentPane().add(panel);
			
			List list = UITools.getControlByType(this, "button");

			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			Dimension d = new Dimension(700, 350);

			setSize(d);
			// The 700 by 350 dialog is centred on the screen; on a 1920 by 1080 screen it lands at
			// (610, 365).
			setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			ftext_Name = (FTextField) panel.getSubControl("name");

			fi_Id = (FTextField) panel.getSubControl("id");
			
			fd_Billprice = (FDecimalField) panel.getSubControl("billprice");
		
			
			ftext_Remark = (FTextArea) panel.getSubControl("remark");
			
			
			// Copies name, code, price and remark from the selected row into the form.
			if (!DoMethod.equalsIgnoreCase("Add")) {
				ftext_Name.setValue(xmlTmp.get("chr_name"));
				fi_Id.setValue(xmlTmp.get("chr_code"));
				fd_Billprice.setValue(xmlTmp.get("price"));
				ftext_Remark.setValue(xmlTmp.get("remark"));

			}
			setVisible(true);
		} catch (Exception err) {
			// Build failures are only printed, and setVisible is skipped when the exception comes
			// before it.
			System.out.println("票据单价维护:" + err.toString());
		}

	}

	/**
	 * 确定或者取消
	 * 
	 * @param e
	 *            ActionEvent 事件源
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The source's id is read by reflection, so any control with a public getId method
			// works; if that lookup fails, the event is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btnOk")) {
			saveDb();
		} else if (id.equalsIgnoreCase("btnCancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * 检查输入并保存票据单价
	 */
	public void saveDb() {

		XMLData BillPriceData = new XMLData();
		try {
			
			String s_name = null;
			String s_id = null;
			// The price defaults to 0.00 when the decimal field is empty.
			String s_price = "0.00";
			String s_remark = null;
			
			if (ftext_Name.getValue() == null || ftext_Name.getValue().equals("")) {
				new MessageBox("必须填写助记名称！", 2, 1).show();
				return;
			} else {
				s_name = ftext_Name.getValue().toString();
			}
			
			if (fi_Id.getValue() == null
					|| fi_Id.getValue().toString().equals("")) {
				new MessageBox("必须填写编号！", 2, 1).show();
				return;
			} else {
				s_id = fi_Id.getValue().toString();
			}
			
			if (fd_Billprice.getValue() != null) {
				s_price = fd_Billprice.getValue().toString();
			}

			// Double.parseDouble throws on text that is not a number, which ends in the generic
			// error box below.
			double int_price = Double.parseDouble(s_price);
			if(int_price<0){
				new MessageBox("票据单价不能小于0！", 2, 1).show();
				return;
			}
				
			s_remark = ftext_Remark.getValue().toString();

			BillPriceData.put("DoMethod", DoMethod);
			BillPriceData.put("chr_id", chr_id);
			BillPriceData.put("id", s_id);
			BillPriceData.put("name", s_name);
			BillPriceData.put("price", s_price);
			BillPriceData.put("remark", s_remark);

			
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillPrice_Conf.xml");
			IBS_BillPrice beanBillPrice = (IBS_BillPrice) factory
					.getBean("UnTax.BillPrice_Service");
			if (DoMethod.equalsIgnoreCase("Add")) {
				beanBillPrice.Add(BillPriceData);
			} else {
				beanBillPrice.Mod(BillPriceData);
			}
			// The parent list is refreshed only after the service call returns, so a failing save
			// keeps the dialog open with its input.
			parentMain.refreshDb();
			if (DoMethod.equalsIgnoreCase("Add"))

				new MessageBox("该票据样式的单价增加成功！", 2, 1).show();
			else
				new MessageBox("该票据样式的单价修改成功！", 2, 1).show();
			dispose();

		} catch (Exception err) {
			// Any failure, including one in the service call, shows the exception message and
			// leaves the dialog open.
			new MessageBox(err.getMessage(), 1, 1).show();
		}

	}

}
