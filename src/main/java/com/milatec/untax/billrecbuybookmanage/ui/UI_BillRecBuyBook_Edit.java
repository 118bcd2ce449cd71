/*
 * Modal dialog for adding or editing one bill purchase book record. The constructor builds the
 * form from a layout description, fills it from the list screen's first selected row when editing,
 * wires its buttons and shows itself. click finds which button fired through its getId method,
 * then either runs SaveDb or closes the dialog. SaveDb checks the required fields and packs every
 * field into an XMLData. It calls Add or Mod on the service bean from the Spring configuration,
 * then has the owning list screen reload its current page.
 */
package com.milatec.untax.billrecbuybookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billrecbuybookmanage.ibs.IBS_BillRecBuyBook;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillRecBuyBook_Edit extends JDialog {
	private static final long serialVersionUID = 1L;

	private FPanel panel;

	/**
	 * Holds "add" or "mod". The constructor compares it case-sensitively for the title and the
	 * form fill, while SaveDb treats any value other than "add" (ignoring case) as a modification.
	 */
	private String sSaveType;

	/**
	 * List screen that opened the dialog; its selection supplies the record in mod mode, and its
	 * refreshDb runs after a successful save.
	 */
	private UI_BillRecBuyBook_Main par_Main;

	/**
	 * Primary key of the record being edited; it stays null in add mode, so SaveDb sends a null
	 * chr_id for new records.
	 */
	private String chr_id = null;

	private FTextField ftxt_no;

	private FTimeChooser ftime_apply_date;

	private FTreeAssistInput ftree_en_id;

	private FTextField ftxt_en_principal;

	private FTextField ftxt_en_address;

	private FTextField ftxt_postalcode;

	private FTextField ftxt_bill_manage;

	private FTextField ftxt_phone;

	private FTextArea fta_remark;

	public UI_BillRecBuyBook_Edit(FModulePanel bgMain, String urlType, String saveType) {
		// Modal over the application's main frame, so setVisible(true) at the end of this
		// constructor blocks until the dialog is disposed.
		super(Global.mainFrame, "票据领购簿维护", true);
		try {
			UIControlFactory factory = new UIControlFactory(urlType);
			panel = (FPanel) factory.createControlById("panel_main");
			// 得到传来的保存参数，是添加还是修改
			sSaveType = saveType;
			// 设置UI标题
			if (sSaveType.equals("add")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("票据领购簿添加");
			} else if (sSaveType.equals("mod")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("票据领购簿修改");
			}
			// 数据是列表主界面传来的
			par_Main = (UI_BillRecBuyBook_Main) bgMain;
			// 得到各ui控件
			ftxt_no = (FTextField) panel.getSubControl("no");
			ftime_apply_date = (FTimeChooser) panel.getSubControl("apply_date");
			// Defaults to the current time; in mod mode the stored date below overwrites it.
			ftime_apply_date.setValue(DateTimeUtils.getNowStrTime());
			ftree_en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			ftree_en_id.setIsSetValueByExistingData(false);
			ftxt_en_principal = (FTextField) panel.getSubControl("en_principal");
			ftxt_en_address = (FTextField) panel.getSubControl("en_address");
			ftxt_postalcode = (FTextField) panel.getSubControl("postalcode");
			ftxt_bill_manage = (FTextField) panel.getSubControl("bill_manage");
			ftxt_phone = (FTextField) panel.getSubControl("phone");
			fta_remark = (FTextArea) panel.getSubControl("remark");

			// 修改时得到所选数据的信息
			if (sSaveType.equals("mod")) {
				// 所选数据
				XMLData xmlDb = (XMLData) par_Main.lTable.getSelectedData().get(0);

				// Only the first selected row is used even when several are selected; its chr_id
				// is kept for SaveDb.
				chr_id = xmlDb.get("chr_id").toString();
				ftxt_no.setValue(xmlDb.get("no"));
				ftime_apply_date.setValue(xmlDb.get("apply_date"));
				ftree_en_id.setValue(xmlDb.get("en_id"));
				ftxt_en_principal.setValue(xmlDb.get("en_principal"));
				ftxt_en_address.setValue(xmlDb.get("en_address"));
				ftxt_postalcode.setValue(xmlDb.get("postalcode"));
				ftxt_bill_manage.setValue(xmlDb.get("bill_manage"));
				ftxt_phone.setValue(xmlDb.get("phone"));
				fta_remark.setValue(xmlDb.get("remark"));
			}

			getContentPane().add(panel);

			// 设置按钮响应函数
			List list = UITools.getControlByType(this, "button");
			// Each button found on the dialog gets an adapter built on this dialog; the null check
			// covers a lookup that finds no buttons.
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			// 设置UI位置和大小
			Dimension d = new Dimension(650, 350);
			setSize(d);
			// Centres the 650x350 dialog; on a 1920x1080 screen it lands at (635, 365).
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// 显示
			setVisible(true);
		} catch (Exception err) {
			// Setup failures are only printed; if one happens before setVisible, the dialog is
			// never shown.
			System.out.println("票据领购簿维护:" + err.toString());
		}
	}

	/**
	* 响应保存，取消事件
	*/
	public void click(ActionEvent e) {
		String id = "";
		try {
			// getId is looked up reflectively on whatever fired the event; a source without it is
			// logged and the handler returns.
			Method m = e.getSource().getClass().getMethod("getId", null);
			// 调用方法，获得响应事件控件ID
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Ids match ignoring case; an id matching neither button does nothing.
		if (id.equalsIgnoreCase("btn_save")) {
			SaveDb();
		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}
	}

	/**
	 * 保存信息到库里
	 */
	private void SaveDb() {
		// 保存数据
		XMLData BillRecBuyBookData = new XMLData();
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billrecbuybookmanage/conf/BillRecBuyBook_Conf.xml");
			IBS_BillRecBuyBook beanBillRecBuyBook = (IBS_BillRecBuyBook) factory.getBean("UnTax.BillRecBuyBook_Service");
			// 判断数据是否有效
			// 编号
			String s_code = ftxt_no.getValue().toString();
			// Validation stops at the first missing required field (number, then apply date, then
			// collecting unit), shows a warning and leaves the dialog open.
			if (s_code.equals("")) {
				new MessageBox("您必须填写票据领购簿编号！", 2,
						1).show();
				return;
			}
			// 申请日期
			if (ftime_apply_date.getValue() == null|| ftime_apply_date.getValue().equals("")) {
				new MessageBox("请选择申请日期！", 2,
						1).show();
				return;
			}
			// 执收单位
			if (ftree_en_id.getValue() == null|| ftree_en_id.getValue().equals("")) {
				new MessageBox("请选择执收单位！", 2,
						1).show();
				return;
			}

			// 获取数据
			// 申请日期
			String s_apply_date ="";
			// 编号
			String s_no = ftxt_no.getValue().toString();
			// These null checks repeat the validation above, so both values are non-empty strings
			// here.
			if (ftime_apply_date.getValue() != null) {
				s_apply_date = ftime_apply_date.getValue().toString();
			}
			// 执收单位
			String s_en_id = "";
			if (ftree_en_id.getValue() != null) {
				s_en_id = ftree_en_id.getValue().toString();
			}
			String s_en_principal = ftxt_en_principal.getValue().toString();
			String s_en_address = ftxt_en_address.getValue().toString();
			String s_postalcode = ftxt_postalcode.getValue().toString();
			String s_bill_manage = ftxt_bill_manage.getValue().toString();
			String s_phone = ftxt_phone.getValue().toString();
			String s_remark = fta_remark.getValue().toString();
			
			// Keys match the names read from the list row in the constructor, so an edit sends
			// back the same fields it loaded.
			BillRecBuyBookData.put("chr_id", chr_id);
			BillRecBuyBookData.put("no", s_no);
			BillRecBuyBookData.put("apply_date", s_apply_date);
			BillRecBuyBookData.put("en_id", s_en_id);
			BillRecBuyBookData.put("en_principal", s_en_principal);
			BillRecBuyBookData.put("en_address", s_en_address);
			BillRecBuyBookData.put("postalcode", s_postalcode);
			BillRecBuyBookData.put("bill_manage", s_bill_manage);
			BillRecBuyBookData.put("phone", s_phone);
			BillRecBuyBookData.put("remark", s_remark);
			// 是否添加
			if (sSaveType.equalsIgnoreCase("add")) {
				beanBillRecBuyBook.Add(BillRecBuyBookData);
				new MessageBox("该票据领购簿增加成功！", 3,
						1).show();
			} else {
				beanBillRecBuyBook.Mod(BillRecBuyBookData);
				new MessageBox("该票据领购簿修改成功！", 3,
						1).show();
			}
			// Reloads the list with the main screen's current page and page size, so the user
			// stays on the same page; the dialog closes only after the service call succeeds.
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
			dispose();
		} catch (Exception err) {
			// Service errors are shown as a message and the dialog stays open for correction.
			new MessageBox(err.getMessage(), 1,
					1).show();
		}
	}

}
