/*
 * Builds and shows a modal dialog for adding or editing one upper/lower-level fiscal division
 * record. The constructor builds the form from an XML layout and gets the IBS_UpDownDivide service
 * from a Spring bean factory. In "mod" mode it fills the form from the main list's selected row,
 * wires the buttons, and blocks in setVisible until the dialog closes. Button clicks reach click,
 * which dispatches by the source's id to SaveDb, dispose, or the count checks and ShowCount.
 * SaveDb validates the fields in a fixed order, packs them into an XMLData and calls Add or Mod,
 * then refreshes the parent's current page and closes.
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
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.updowndivide.ibs.IBS_UpDownDivide;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;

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

public class UI_UpDownDivide_UpEdit extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;
	private FPanel panel;
	/**
	 * Key of the edited record. It stays null in add mode and is sent as "chr_id" on every save.
	 */
	public String chr_id = null;
	private FTextField no;
	private FTimeChooser divide_date;
	private FTextField payerid;
	private FTextField payer;
	private FTextField payeraccount;
	private FTextField payerbank;
	private FTextField receiverid;
	private FTextField receiver;
	private FTextField receiveraccount;
	private FTextField receiverbank;
	public FDecimalField countmoney;
	/**
	 * Bound to the layout control "adjustmoney" but saved under the key "dividemoney".
	 */
	public FDecimalField dividemoney;
	public FTreeAssistInput mid;
	private FTextArea remark;
	/**
	 * Holds the mode, "upAdd" or "mod". Any other value keeps the layout's default title and is
	 * saved through Mod, since SaveDb picks Add only for "upAdd" (ignoring case).
	 */
	private String method;
	protected JButton btnPay = null;
	protected JButton btnRec = null;
	/**
	 * Both "…" pickers, PayClick and receiverClick, write their selection into this one card.
	 */
	private FCard accountCard;
	private UI_UpDownDivide_Main par_Main;
	private IBS_UpDownDivide beanUpDownDivide;
	private String ModuleID;
	private FTextField billserial_no;// 申请单号
	protected FButton btnCount = null;
	/**
	 * The same list is handed to every Add or Mod call and is never cleared in this class.
	 */
	public List returnList = new ArrayList();
	public FTreeAssistInput allotobj;// 分成对象

	public UI_UpDownDivide_UpEdit(UI_UpDownDivide_Main bgMain, String doMethod) {
		// The dialog is modal with Global.mainFrame as owner, so setVisible(true) at the end of
		// the constructor does not return until the dialog is closed.
		super(Global.mainFrame, "上下级财政分成", true);

		// This runs before the try, so a null bgMain throws out of the constructor instead of
		// reaching the error MessageBox.
		ModuleID = bgMain.getModuleID();

		try {
			// 新建xml解析工具
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/updowndivide/xml/UpDownDivide_UpEdit.xml");

			panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory beanfactory;
			beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml");
			beanUpDownDivide = (IBS_UpDownDivide) beanfactory
					.getBean("UnTax.UpDownDivide_Service");
			method = doMethod;
			if (method.equals("upAdd")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("上下级财政分成添加");

			} else if (method.equals("mod")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("上下级财政分成修改");
			}
			par_Main = bgMain;

			// 获取管理控件
			no = (FTextField) panel.getSubControl("no");
			no.getEditor().setForeground(Color.red);
			java.awt.Font f = no.getFont();
			// XOR toggles the bold bit: a plain font (style 0) becomes bold (1), and a font that
			// is already bold becomes plain. The size is fixed at 14.
			no.getEditor().setFont(new Font(f.getName(), f.getStyle() ^ Font.BOLD, 14));
			divide_date = (FTimeChooser) panel.getSubControl("divide_date");
			// Defaults to the current time. In mod mode the stored date overwrites it.
			divide_date.setValue(DateTimeUtils.getNowStrTime());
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
			countmoney = (FDecimalField) panel.getSubControl("countmoney");
			dividemoney = (FDecimalField) panel.getSubControl("adjustmoney");
			remark = (FTextArea) panel.getSubControl("remark");
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			allotobj = (FTreeAssistInput) panel.getSubControl("allotobj");
			allotobj.setIsSetValueByExistingData(false);
			// 用来缓冲查找带回的数据
			accountCard = (FCard) panel.getSubControl("accountcard");

			// Preferred 10x20 size shared by all three "…" buttons.
			Dimension tableSelecte = new Dimension(10, 20);
			FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
			btnPay = new JButton();
			btnPay.setText("…");
			btnPay.setPreferredSize(tableSelecte);
			paychoose.add(btnPay);
			// The string names the handler method PayClick below. Keep the two in step when
			// renaming either.
			btnPay.addActionListener(new RefAdapter(this, "PayClick"));
			FPanel recchoose = (FPanel) panel.getSubControl("recchoose");
			btnRec = new JButton();
			btnRec.setText("…");
			btnRec.setPreferredSize(tableSelecte);
			recchoose.add(btnRec);
			btnRec.addActionListener(new RefAdapter(this, "receiverClick"));
			// 测算上下级财政分成金额
			FPanel countupdown = (FPanel) panel.getSubControl("countupdown");
			btnCount = new FButton();
			btnCount.setText("…");
			// No listener is attached here. The id "count" is what click matches, and it then
			// checks the inputs and opens the count dialog.
			btnCount.setId("count");
			btnCount.setPreferredSize(tableSelecte);
			countupdown.add(btnCount);
			// Mod mode loads the first selected row of the main list. With no row selected, get(0)
			// throws, the catch below reports the error, and the dialog is never shown. chr_id
			// is set only here, so in upAdd mode it is saved as null.
			if (method.equals("mod")) {

				XMLData xmlDb = (XMLData) par_Main.lTable.getSelectedData().get(
						0);
				chr_id = xmlDb.get("chr_id").toString();
				no.setValue(xmlDb.get("no"));
				divide_date.setValue(xmlDb.get("divide_date"));
				payer.setValue(xmlDb.get("payer"));
				payeraccount.setValue(xmlDb.get("payeraccount"));
				payerbank.setValue(xmlDb.get("payerbank"));
				receiver.setValue(xmlDb.get("receiver"));
				receiveraccount.setValue(xmlDb.get("receiveraccount"));
				receiverbank.setValue(xmlDb.get("receiverbank"));
				mid.setValue(xmlDb.get("mid"));
				countmoney.setValue(xmlDb.get("countmoney"));
				dividemoney.setValue(xmlDb.get("dividemoney"));
				remark.setValue(xmlDb.get("remark"));
				billserial_no.setValue(xmlDb.get("billserial_no"));
				allotobj.setValue(xmlDb.get("allotobj"));
			}
			getContentPane().add(panel);

			// The buttons found here get a RefAdapter with no method name. click below tells them
			// apart by id (btn_save, btn_cancel, count).
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			Dimension d = new Dimension(720, 395);
			setSize(d);

			// Centers the 720x395 dialog on screen. On a 1920x1080 screen: x = (1920-720)/2 = 600,
			// y = (1080-395)/2 = 342 by integer division.
			setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			countmoney.setFormat(FormatManager.getDecimalNumberFormat());
			countmoney.getEditor().addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					System.out.println("+");
				}

				public void focusLost(FocusEvent e) {
					// Writes the current value back through setValue when focus leaves the editor,
					// after the decimal format above has been set.
					countmoney.setValue(countmoney.getValue());
				}
			});
			dividemoney.setFormat(FormatManager.getDecimalNumberFormat());
			dividemoney.getEditor().addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					System.out.println("+");
				}

				public void focusLost(FocusEvent e) {
					dividemoney.setValue(dividemoney.getValue());
				}
			});
			// The listener is added after the mod-mode prefill at allotobj.setValue. Loading a
			// record therefore does not clear the stored amounts, but any later change of division
			// target does (see valueChanged).
			allotobj.addValueChangeListener(new RefValueChange(this));
			// Blocks here until the modal dialog is disposed.
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("上成财政分成:" + err.toString());
			new MessageBox("上成财政分成:" + err.toString(), 1, 1).show();
		}
	}

	/**
	 * Runs when the division target changes. It blanks both the counted and the divided amount, so
	 * amounts for the previous target are not kept.
	 */
	public void valueChanged(ValueChangeEvent e) {
		countmoney.setValue("");
		dividemoney.setValue("");

	}

	public void click(java.awt.event.ActionEvent e) {
		String id = "";
		try {
			// Takes the id from any source with a public no-arg getId. A source without one fails
			// here, is logged, and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_save")) {
			SaveDb();
		}
		// The ids are distinct, so at most one of these branches runs per click.
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		// The target is checked before the fund nature. Only the first missing one is reported,
		// and ShowCount runs only when both are set.
		if (id.equalsIgnoreCase("count")) {
			if (allotobj.getValue() == null
					|| allotobj.getValue().toString().equals("")) {
				new MessageBox("请选择分成对象！", 2, 1).show();
				return;
			}
			if (mid.getValue() == null || mid.getValue().toString().equals("")) {
				new MessageBox("请选择资金性质！", 2, 1).show();
				return;
			}
			ShowCount();
		}
	}

	/**
	 * Each check below shows its own warning and returns at the first empty field, so the service
	 * is called only when every required field is filled. Remark is the only optional field.
	 */
	private void SaveDb() {
		XMLData UpDownDivideData = new XMLData();
		try {
			if (billserial_no.getValue() == null
					|| billserial_no.getValue().equals("")) {
				new MessageBox("必须填写申请单号！", 2, 1).show();
				return;
			}
			if (payer.getValue() == null || payer.getValue().equals("")) {
				new MessageBox("缴款人全称不可为空！", 2, 1).show();
				return;
			}
			if (payeraccount.getValue() == null
					|| payeraccount.getValue().equals("")) {
				new MessageBox("缴款人帐号不可为空！", 2, 1).show();
				return;
			}
			if (payerbank.getValue() == null || payerbank.getValue().equals("")) {
				new MessageBox("缴款人开户银行不可为空！", 2, 1).show();
				return;
			}
			if (receiver.getValue() == null || receiver.getValue().equals("")) {
				new MessageBox("收款人全称不可为空！", 2, 1).show();
				return;
			}
			if (receiveraccount.getValue() == null
					|| receiveraccount.getValue().equals("")) {
				new MessageBox("收款人帐号不可为空！", 2, 1).show();
				return;
			}
			if (receiverbank.getValue() == null
					|| receiverbank.getValue().equals("")) {
				new MessageBox("收款人开户银行不可为空！", 2, 1).show();
				return;
			}
			if (mid.getValue() == null || mid.getValue().equals("")) {
				new MessageBox("请选择资金性质！", 2, 1).show();
				return;
			}
			if (divide_date.getValue() == null
					|| divide_date.getValue().equals("")) {
				new MessageBox("请选择分成日期！", 2, 1).show();
				return;
			}
			if (allotobj.getValue() == null
					|| allotobj.getValue().toString().equals("")) {
				new MessageBox("请选择分成对象！", 2, 1).show();
				return;
			}
			if (countmoney.getValue() == null
					|| countmoney.getValue().equals("")) {
				new MessageBox("测算金额不能为空！", 2, 1).show();
				return;
			}
			if (dividemoney.getValue() == null
					|| dividemoney.getValue().equals("")) {
				new MessageBox("分成金额不能为空！", 2, 1).show();
				return;
			}

			// 准备存入的字段信息
			String s_divide_date = divide_date.getValue().toString();
			String s_payer = payer.getValue().toString();
			String s_payeraccount = payeraccount.getValue().toString();
			String s_payerbank = payerbank.getValue().toString();
			String s_receiver = receiver.getValue().toString();
			String s_receiveraccount = receiveraccount.getValue().toString();
			String s_receiverbank = receiverbank.getValue().toString();
			String s_mid = mid.getValue().toString();
			String s_countmoney = countmoney.getValue().toString();
			String s_adjustmoney = dividemoney.getValue().toString();
			String s_remark = remark.getValue() == null ? "" : remark.getValue().toString();
			String s_billserial_no = billserial_no.getValue().toString();
			String s_allotobj = allotobj.getValue().toString();

			UpDownDivideData.put("chr_id", chr_id);
			UpDownDivideData.put("divide_date", s_divide_date);
			UpDownDivideData.put("payer", s_payer);
			UpDownDivideData.put("payeraccount", s_payeraccount);
			UpDownDivideData.put("payerbank", s_payerbank);
			UpDownDivideData.put("receiver", s_receiver);
			UpDownDivideData.put("receiveraccount", s_receiveraccount);
			UpDownDivideData.put("receiverbank", s_receiverbank);
			UpDownDivideData.put("mid", s_mid);
			UpDownDivideData.put("countmoney", s_countmoney);
			UpDownDivideData.put("dividemoney", s_adjustmoney);
			UpDownDivideData.put("remark", s_remark);
			// The flag is always "0", on add and on modify alike.
			UpDownDivideData.put("divideflag", "0");
			UpDownDivideData.put("ModuleID", ModuleID);
			UpDownDivideData.put("billserial_no", s_billserial_no);
			UpDownDivideData.put("allotobj", s_allotobj);

			// Compared ignoring case, while the constructor's title choice is case-sensitive.
			if (method.equalsIgnoreCase("upAdd")) {
				beanUpDownDivide.Add(UpDownDivideData, returnList);
				new MessageBox("该上级财政分成增加成功！", 2, 1).show();
			} else {
				beanUpDownDivide.Mod(UpDownDivideData, returnList);
				new MessageBox("该上级财政分成修改成功！", 2, 1).show();
			}

			// Reloads the parent on its current page and page size. This line is reached only when
			// Add or Mod did not throw. On an exception the message is shown and the dialog stays
			// open with its input.
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
			dispose();
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * Opens the account picker with an empty condition and mode 2 (PayClick uses mode 3). The
	 * selection is read after setVisible returns and stored into accountCard.
	 */
	public void receiverClick(java.awt.event.ActionEvent e) {
		try {
			String condition = "";
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
					this.accountCard, "内容选择", condition, 2);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			selectTree.setSize(520, 380);
			Dimension frameSize = selectTree.getSize();
			// The clamp changes only the copy returned by getSize, so it affects the centering
			// position, not the dialog's size. For example, on a screen 360 pixels high the height
			// counts as 360 and y becomes 0.
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			selectTree.setVisible(true);
			XMLData data = selectTree.getSelectedData();

			accountCard.setData(data);
		} catch (Exception e1) {
			// Errors are only printed to the console. The user sees no message.
			e1.printStackTrace();
		}
	}

	public void PayClick(java.awt.event.ActionEvent e) {
		try {
			String condition = "";
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
					this.accountCard, "内容选择", condition, 3);
			// Same screen-clamped centering as in receiverClick.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			selectTree.setSize(520, 380);
			Dimension frameSize = selectTree.getSize();
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			selectTree.setVisible(true);
			XMLData data = selectTree.getSelectedData();

			// Overwrites whatever receiverClick last stored in the shared card.
			accountCard.setData(data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Opens the count dialog with this dialog as its argument. Construction errors go only to the
	 * console.
	 */
	private void ShowCount() {

		try {
			UI_UpDownDivide_Edit_Count thisCount = new UI_UpDownDivide_Edit_Count(
					this);
		} catch (Exception err) {
			System.out.println("资金调拨测算金额:" + err.toString());
		}
	}
}
