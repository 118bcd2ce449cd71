/*
 * Runs a Swing dialog for entering, viewing, printing and settling payment notices, built on a
 * shared collection dialog whose fields, detail table and checks it fills and reads. init()
 * branches on the save type ("add", "renew", "mod", "browse" or "paytobank"). It either loads a
 * stored notice through getListInfo(), seeds one blank detail row, or makes Enter in the
 * bill-number field look up a notice for bank payment. click() routes buttons by control id to
 * SaveDb(), PrintNotice() and PayToBank(), which call the service bean and, when a main window is
 * given, ask it to refresh. field_Main_Id carries the current notice's id between these steps.
 */
package com.milatec.untax.unitmakenotice.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNotice;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_UnitMakeNotice_Edit extends UI_CollectionDialog implements
		IModule {
	private static final long serialVersionUID = 919699818180573049L;

	/* 定义常用变量 */
	private IBS_UnitMakeNotice beanUnitMakeNotice;

	/**
	 * 主窗体
	 */
	private UI_UnitMakeNotice_Main par_Main;

	/**
	 * 缴款标志
	 */
	private FLabel lbl_FlagDisplay;

	/**
	 * 构造函数 - 指定主键和接收类型
	 */
	public UI_UnitMakeNotice_Edit(UI_UnitMakeNotice_Main bgMain,
			String urlType, String saveType, String field_Main_id,
			String ReceiveType, String ReceiveTypeName) {
		// The constructor stores the main id and receive type before init(), but init() replaces
		// both with "1" and "-1" whenever bgMain is non-null, so these values only last when the
		// dialog is opened without a main window.
		super("缴款通知单", urlType, saveType, ConfigUtil
				.getStrViewObject("unitmakenotice",
						"detail_table"), 1);
		field_Main_Id = field_Main_id;
		field_ReceiveType = ReceiveType;
		lbl_ReceiveType.setTitle(ReceiveTypeName);
		init(bgMain, urlType, saveType);
	}

	/**
	 * 构造函数
	 */
	public UI_UnitMakeNotice_Edit(UI_UnitMakeNotice_Main bgMain,
			String urlType, String saveType) {
		super("缴款通知单", urlType, saveType, ConfigUtil
				.getStrViewObject("unitmakenotice",
						"detail_table"), 1);
		// The constructor leaves field_Main_Id and field_ReceiveType as the superclass set them;
		// init() then sets them only when bgMain is non-null.
		init(bgMain, urlType, saveType);
	}

	/**
	 * 初始化
	 */
	public void init(UI_UnitMakeNotice_Main bgMain, String urlType,
			String saveType) {
		// sSaveType is matched without regard to case here and throughout, so "Renew" and "renew"
		// behave alike.
		if (sSaveType.equalsIgnoreCase("renew"))
			this.setTitle("直接解缴补录");
		if (sSaveType.equalsIgnoreCase("paytobank"))
			this.setTitle("银行收款");

		par_Main = bgMain;
		// 设置模块功能号
		if (par_Main != null)
			this.setModuleID(par_Main.getModuleID());

		XMLData UnitMakeNoticeData = new XMLData();
		try {
			// A non-zero login mode makes init() return before the service bean is fetched and
			// before setVisible, so the dialog stays hidden and beanUnitMakeNotice stays null.
			if (Global.loginmode != 0)
				return;

			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNotice_conf.xml");
			beanUnitMakeNotice = (IBS_UnitMakeNotice) factory
					.getBean("UnTax.UnitMakeNotice_Service");

			// This label doubles as the paid marker: getListInfo() and PayToBank() set it to
			// "已缴款", and PayToBank() refuses to run while its title is non-empty.
			lbl_FlagDisplay = (FLabel) panel.getSubControl("flagdisplay");

			// 由主窗体打开时设为直接解缴
			if (par_Main != null) {
				// Opening from the main window means direct remittance. The id "-1" stands for
				// "not saved yet", which PrintNotice() rejects. For mod and browse, getListInfo()
				// then overwrites it with the selected row's id.
				field_ReceiveType = "1";
				lbl_ReceiveType.setTitle("直接解缴");
				field_Main_Id = "-1";
			}

			if (sSaveType.equalsIgnoreCase("mod")
					|| sSaveType.equalsIgnoreCase("browse")) {
				// 从数据库获得控件和表格内容
				this.getListInfo();
				// Only mod resets the item conditions, and it does so after the stored data is
				// loaded so the reset sees those values.
				if (sSaveType.equalsIgnoreCase("mod"))
					super.resetItemCondition();
			}

			// 设置列表的可输入性
			this.setListEnable();

			// In paytobank mode, releasing Enter in the bill-number editor reloads the notice. On
			// success the pay button is enabled; any lookup failure disables it and shows the
			// message, so payment can't proceed on stale data.
			if (sSaveType.equalsIgnoreCase("paytobank")) {
				txt_Bill_NO.getEditor().addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							try {
								getListInfo();
								((JComponent) panel.getSubControl("btn_pay"))
										.setEnabled(true);
							} catch (Exception err) {
								((JComponent) panel.getSubControl("btn_pay"))
										.setEnabled(false);
								new MessageBox(err.getMessage(),
										1, 1).show();
							}
						}
					}
				});
			}
			if (sSaveType.equalsIgnoreCase("add")
					|| sSaveType.equalsIgnoreCase("renew")) {
				// New and back-filled notices start with one empty detail row to type into.
				lTable.addRow(UnitMakeNoticeData);
			}
			this.setVisible(true);
		} catch (Exception err) {
			// Any failure during setup is shown in a message box; if it happens before setVisible,
			// the dialog is never shown.
			new MessageBox(err.getMessage(), 1, 1)
					.show();
		}
	}

	/**
	 * 从数据库获得控件和表格内容
	 */
	private void getListInfo() throws Exception {
		// The query depends on the save type. mod always takes the id from the main window's
		// selected row, so it needs par_Main. browse does so only when par_Main exists and
		// otherwise keeps the id given to the constructor. paytobank queries by bill number and
		// receive type instead.
		XMLData xmlDb = new XMLData();

		if (sSaveType.equalsIgnoreCase("mod")) {
			field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id")
					.toString();
			xmlDb.put("main_id", field_Main_Id);
		} else if (sSaveType.equalsIgnoreCase("browse")) {
			if (par_Main != null)
				field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id")
						.toString();
			xmlDb.put("main_id", field_Main_Id);
		} else if (sSaveType.equalsIgnoreCase("paytobank")) {
			// Every field tied to the previous notice is cleared before the lookup, so a failed
			// search leaves no leftover enterprise, amounts or paid marker on screen.
			field_EN_Id = "";
			tree_EN_Name.setValue("");
			lbl_EN_Code.setTitle("");
			field_Consign_EN_Id = "";
			field_Consign_EN_Code = "";
			field_Consign_EN_Name = "";
			cardList.setData(null);
			field_Main_Id = "";
			lbl_Rg_Code.setTitle("");
			lbl_FlagDisplay.setTitle("");
			super.ClearValue();

			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			// A blank bill number moves focus back to the field and throws; the key listener
			// catches this and disables the pay button.
			if (s_Bill_no.length() == 0) {
				txt_Bill_NO.setFocus();
				throw new Exception("请输入票据号码！");
			}

			xmlDb.put("bill_no", s_Bill_no);
			xmlDb.put("receivetype", field_ReceiveType);
		}

		// Only the first matching notice is used; no match raises an exception that every caller
		// shows as a message.
		List lstCurr = beanUnitMakeNotice.getCollectionList(xmlDb);
		if (lstCurr.size() == 0) {
			throw new Exception("未找到指定的缴款书！");
		}
		xmlDb = (XMLData) lstCurr.get(0);

		// 检查缴款信息
		if (sSaveType.equalsIgnoreCase("paytobank")) {
			// 检查是否打印过
			if (xmlDb.get("printflag").toString().equals("false")
					&& xmlDb.get("lateflag").toString().equals("false"))
				throw new Exception("您输入的缴款单据还没有打印，不能调入该单据信息！");
			// For bank payment, a notice whose printflag and lateflag are both "false" was refused
			// above. A payflag of "true" marks the label red, which later blocks a second payment.
			if (xmlDb.get("payflag").toString().equals("true")) {
				lbl_FlagDisplay.setForeground(Color.red);
				lbl_FlagDisplay.setTitle("已缴款");
			}
		}
		// 设置票据类型信息
		super.setBillTypeData((String) xmlDb.get("billtype_id"));

		// The print flag and the original bill type and number are kept so that SaveDb() can
		// decide whether a changed bill number must be verified again. A null bill_no is stored as
		// "" so the string comparison there cannot fail on null.
		super.sPrintFlag = xmlDb.get("printflag").toString();

		super.sOldBillType = xmlDb.get("billtype_id").toString();
		if (xmlDb.get("bill_no") == null)
			super.sOldBillNo = "";
		else
			super.sOldBillNo = xmlDb.get("bill_no").toString();

		cardList.setData(xmlDb);
		field_Main_Id = (String) xmlDb.get("chr_id");
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
		field_EN_Id = xmlDb.get("en_id").toString();
		// Enterprise name and code are not in the notice record; they are fetched by en_id through
		// the superclass's collection bean, as are the consignor's below.
		XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle((String) xmlEN.get("chr_code"));

		field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = beanCollection
				.getEnterPriseInfo(field_Consign_EN_Id);
		field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
		field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");

		txt_PayerID.setValue(xmlDb.get("payerid"));
		txt_ReceiverID.setValue(xmlDb.get("receiverid"));
		txt_Payer.setValue(xmlDb.get("payer"));
		txt_Receiver.setValue(xmlDb.get("receiver"));
		txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
		txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
		txt_PayerBank.setValue(xmlDb.get("payerbank"));
		txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));
		chk_IsConsign.setValue(xmlDb.get("isconsign"));
		// Consign details are refreshed only after the checkbox is set, so they follow the loaded
		// flag.
		super.updateConsignInfo();
		time_MakeDate.setValue(xmlDb.get("makedate"));
		cbx_PM_Name.setValue(xmlDb.get("pm_id"));
		txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
		// summoney arrives as a string. It is parsed once and shown both with two decimals and as
		// the Chinese capital amount.
		double summoney = MathTool.parse((String) xmlDb.get("summoney"));
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		txt_Remark.setValue(xmlDb.get("remark"));

		// Detail rows are fetched with the id read from the found record, which in paytobank mode
		// is the only source of that id.
		List lstData = beanUnitMakeNotice.getDetailList(field_Main_Id);
		lTable.setData(lstData);
	}

	/**
	 * Click事件
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The button id is read by calling getId() reflectively on the event source. A source
			// without that method is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_save")) {
			SaveDb();

		} else if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1)
						.show();
			}

		} else if (id.equalsIgnoreCase("add_row")) {
			try {
				// A row is added only when CheckBillTypeInfoRows() allows it. Editing is stopped
				// first so the cell being typed in is committed; a failure there is only printed.
				if (CheckBillTypeInfoRows()) {
					try {
						lTable.stopEditing();
					} catch (Exception err) {
						System.out.println("lTable.stopEditing -> "
								+ err.getMessage());
					}
					XMLData xmlRow = new XMLData();
					lTable.addRow(xmlRow);
				}
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1)
						.show();
			}
		} else if (id.equalsIgnoreCase("del_row")) {
			// Deleting needs a selected row; otherwise the user is warned and nothing changes.
			if (lTable.getCurrentRow() != null) {
				lTable.deleteRow(lTable.getCurrentRowIndex());
			} else {
				new MessageBox("请选择要删除的行！", 2, 1)
						.show();
			}

			/* 通知单 - 缴款 */
		} else if (id.equalsIgnoreCase("btn_pay")) {
			PayToBank();

			/* 通知单 - 打印 */
		} else if (id.equalsIgnoreCase("btn_print")) {
			PrintNotice();

			/* 卡片组 - 下一张 */
		} else if (id.equalsIgnoreCase("btn_next")) {
			super.setAfterClickNextEnabled();
		}
	}

	/**
	 * 打印 - 通知单
	 */
	private void PrintNotice() {

		// "-1" is the id of a notice opened from the main window that has not been saved, so there
		// is nothing to print.
		if ("-1".equals(field_Main_Id)) {
			new MessageBox("没有任何通知单信息，请确认！", 3,
					1).show();
			return;
		}

		// xmlBillType is set by the superclass from the chosen bill type; without it there is no
		// report id to print with.
		if (xmlBillType == null) {
			new MessageBox("没有任何通知单样式信息，请确认！", 3,
					1).show();
			return;
		}

		// 禁止操作对象
		this.setEnabled(false);
		// 设置光标为沙漏状
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The finally block re-enables the dialog and restores the cursor on every exit, including
		// the early return after a failed bill-number check.
		try {
			String billtype_id = (String) xmlBillType.get("chr_id");
			String report_id = (String) xmlBillType.get("report_id");

			// 验证通知单
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			// Notices use this class's own number check rather than the superclass's verifyBillNO.
			if (verifyNoticeBillNO(field_EN_Id, billtype_id, s_Bill_no) == false) {
				txt_Bill_NO.setFocus();
				return;
			}

			// 实现打印逻辑
			String main_id = field_Main_Id;
			String sIen_id = field_EN_Id;

			XMLData xmlFlag = new XMLData();
			xmlFlag.put("main_id", main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", s_Bill_no);
			// The flow number is the bill number without its trailing check digits; with length 10
			// and 2 check digits, "1234567890" gives "12345678". The check above has already made
			// the length exactly BILL_NO_LENGTH, so the substring is in range.
			xmlFlag.put("flow_bill_no", s_Bill_no.substring(0,
					BILL_NO_LENGTH - BILL_NO_CHKLEN));
			xmlFlag.put("ModuleID", this.getModuleID());
			xmlFlag.put("en_id", sIen_id);
			// The print is first recorded through the service, and only then is the voucher
			// printed with the bill type's report id.
			beanUnitMakeNotice.PrintCollect(xmlFlag);
			// 打印凭证
			super.printCollectData(main_id, s_Bill_no, report_id);

			new MessageBox("当前缴款书打印完毕！", 3, 1)
					.show();

			// After printing, the main window is refreshed; a new notice also moves the dialog to
			// its "next" button state.
			if (par_Main != null) {
				par_Main.refreshDb();

				if (sSaveType.equalsIgnoreCase("add"))
					super.setAfterClickNextEnabled();
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1)
					.show();
			return;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1)
					.show();
			return;
		} finally {
			this.setEnabled(true);
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 验证通知单编号
	 * 
	 * @param As_IEN_ID
	 *            企业ID
	 * @param As_Billtype_id
	 *            票据ID
	 * @param As_Bill_no
	 *            票据输入编号
	 * @return true : OK, false : Error
	 */
	public boolean verifyNoticeBillNO(String As_IEN_ID, String As_Billtype_id,
			String As_Bill_no) throws Exception {
		// Both widths must be usable: a positive total length and fewer check digits than total
		// digits. Otherwise the split below could not be made.
		if (!(BILL_NO_LENGTH > 0 && BILL_NO_LENGTH > BILL_NO_CHKLEN)) {
			new MessageBox("票号宽度设置有问题，请与管理员联系！", 3,
					1).show();
			return false;
		}

		if (As_Bill_no.length() != BILL_NO_LENGTH) {
			new MessageBox("票据编号宽度不够(" + String.valueOf(BILL_NO_LENGTH)
					+ "位)！", 2, 1).show();
			return false;
		}

		String s_Flow_bill_no = As_Bill_no.substring(0, BILL_NO_LENGTH
				- BILL_NO_CHKLEN);

		// With check digits configured, the tail must equal the code that CollectVerify derives
		// from the flow part. For "1234567890" with 2 check digits, "90" must match
		// getBillVerifyCode("12345678", 2); zero check digits skips this step.
		if (BILL_NO_CHKLEN != 0) {
			String s_Verify_bill_no = As_Bill_no.substring(BILL_NO_LENGTH
					- BILL_NO_CHKLEN, BILL_NO_LENGTH);
			if (s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(
					s_Flow_bill_no, BILL_NO_CHKLEN)) == false) {
				new MessageBox("票据检验码错，请确认票号输入正确！", 3,
						1).show();
				return false;
			}
		}
		return true;
	}

	/************************************************************************************************/
	/* 打印 - 缴款 */
	private void Print() {
		// Same steps as PrintNotice(), except that the bill number is checked by the superclass's
		// verifyBillNO and the module id comes from the main window.
		if ("-1".equals(field_Main_Id)) {
			new MessageBox("没有任何缴款书信息，请确认！", 3,
					1).show();
			return;
		}

		if (xmlBillType == null) {
			new MessageBox("没有任何票据样式信息，请确认！", 3,
					1).show();
			return;
		}

		// 禁止操作对象
		this.setEnabled(false);
		// 设置光标为沙漏状
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			String billtype_id = (String) xmlBillType.get("chr_id");
			String report_id = (String) xmlBillType.get("report_id");

			// 验证票据
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			if (super.verifyBillNO(field_EN_Id, billtype_id, s_Bill_no) == false) {
				txt_Bill_NO.setFocus();
				return;
			}

			// 实现打印逻辑
			String main_id = field_Main_Id;
			String sIen_id = field_EN_Id;

			XMLData xmlFlag = new XMLData();
			xmlFlag.put("main_id", main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", s_Bill_no);
			xmlFlag.put("flow_bill_no", s_Bill_no.substring(0,
					BILL_NO_LENGTH - BILL_NO_CHKLEN));
			// Reading the module id here requires par_Main to be set.
			xmlFlag.put("ModuleID", par_Main.getModuleID());
			xmlFlag.put("en_id", sIen_id);
			beanUnitMakeNotice.PrintCollect(xmlFlag);
			// 打印凭证
			super.printCollectData(main_id, s_Bill_no, report_id);

			new MessageBox("当前缴款书打印完毕！", 3, 1)
					.show();

			if (par_Main != null) {
				par_Main.refreshDb();
				if (sSaveType.equalsIgnoreCase("add"))
					super.setAfterClickNextEnabled();
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());

			return;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1)
					.show();
			return;
		} finally {
			this.setEnabled(true);
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 缴款
	 */
	private void PayToBank() {
		// 禁止操作对象
		this.setEnabled(false);
		// 设置光标为沙漏状
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// A non-empty paid label means the notice was already paid, whether it was loaded that
			// way or paid earlier in this dialog.
			if (lbl_FlagDisplay.getTitle().length() != 0) {
				new MessageBox("当前缴款书已经缴款，您不需要再次执行缴款功能！", 2,
						1).show();
				return;
			}

			// 实现缴款逻辑
			XMLData xmlFlag = new XMLData();
			// The service is asked to set the flag field payflag to "1" and stamp paydate for this
			// notice id and enterprise.
			xmlFlag.put("flagfield", "payflag");
			xmlFlag.put("flagfielddate", "paydate");
			xmlFlag.put("flagvalue", "1");
			xmlFlag.put("main_id", field_Main_Id);
			xmlFlag.put("ModuleID", this.getModuleID());
			xmlFlag.put("en_id", field_EN_Id);
			beanUnitMakeNotice.setCollectionFlag(xmlFlag);
			// The label is updated only after the service call returns, so a failed payment leaves
			// it empty and allows a retry.
			lbl_FlagDisplay.setForeground(Color.red);
			lbl_FlagDisplay.setTitle("已缴款");

			new MessageBox("当前缴款书缴款成功！", 3, 1)
					.show();

			if (par_Main != null)
				par_Main.refreshDb();
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1)
					.show();
			return;
		} finally {
			// 恢复当前对象
			this.setEnabled(true);
			// 设置光标为正常状态
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 保存数据库
	 */
	private void SaveDb() {
		// 禁止操作对象
		this.setEnabled(false);
		// 设置光标为沙漏状
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			try {
				// Ending the edit first puts the last typed cell into lTable.getData() before
				// saving.
				lTable.stopEditing();
			} catch (Exception err) {
				System.out.println("lTable.stopEditing -> " + err.getMessage());
			}

			// If DataCheck() fails, the method returns and the finally block restores the dialog.
			if (super.DataCheck() == false)
				return;

			String billtype_id = xmlBillType == null ? ""
					: (String) xmlBillType.get("chr_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();

			XMLData xmlMain = new XMLData();
			xmlMain.put("savetype", sSaveType);
			xmlMain.put("main_id", field_Main_Id);
			xmlMain.put("billtype_id", billtype_id);
			xmlMain.put("bill_no", s_Bill_no);
			xmlMain.put("flow_bill_no", "");
			// Back-filled or already printed notices carry a real bill number. It is verified
			// again only when the number or bill type differs from the loaded values, and in
			// either case the flow number is sent; other saves send "".
			if (sSaveType.equalsIgnoreCase("renew") || sPrintFlag.equals("true")) {
				if (sOldBillNo.equals(s_Bill_no) == false
						|| sOldBillType.equals(billtype_id) == false) {
					if (super.verifyBillNO(field_EN_Id, billtype_id,
							s_Bill_no) == false) {
						txt_Bill_NO.setFocus();
						return;
					}
				}
				xmlMain.put("flow_bill_no", s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));
			}
			xmlMain.put("verify_no", "-1");
			xmlMain.put("en_id", field_EN_Id);
			xmlMain.put("consign_en_id", field_Consign_EN_Id);
			xmlMain.put("pm_id", cbx_PM_Name.getValue());
			xmlMain.put("cheque_no",
					txt_Cheque_NO.getValue().toString().trim());
			xmlMain.put("makedate", time_MakeDate.getValue().toString());

			xmlMain.put("payerid", txt_PayerID.getValue());
			xmlMain.put("payer", txt_Payer.getValue());
			xmlMain.put("payeraccount", txt_PayerAccount.getValue().toString());
			xmlMain.put("payerbank", txt_PayerBank.getValue().toString());

			xmlMain.put("receiverid", txt_ReceiverID.getValue());
			xmlMain.put("receiver", txt_Receiver.getValue());
			xmlMain.put("receiveraccount", txt_ReceiverAccount.getValue());
			xmlMain.put("receiverbank", txt_ReceiverBank.getValue());

			// The checkbox value is sent as "1" or "0".
			xmlMain.put("isconsign", ((Boolean) chk_IsConsign.getValue())
					.booleanValue() ? "1" : "0");

			xmlMain.put("receivetype", field_ReceiveType);
			xmlMain.put("inputername", field_UserName);
			xmlMain.put("remark", txt_Remark.getValue().toString().trim());

			xmlMain.put("ModuleID", getModuleID());

			// The service returns the saved notice's id. Storing it replaces "-1" for new notices,
			// so later print and pay actions target the saved record.
			field_Main_Id = beanUnitMakeNotice.SaveDb(xmlMain, lTable
					.getData());

			this.savePayerInfo();

			// Save types other than add and renew, such as mod, get the "modified" message.
			if (sSaveType.equalsIgnoreCase("Add"))
				new MessageBox("该缴款单据增加成功！", 3, 1)
						.show();
			else if (sSaveType.equalsIgnoreCase("Renew"))
				new MessageBox("该缴款单据补录成功！", 3, 1)
						.show();
			else
				new MessageBox("该缴款单据修改成功！", 3, 1)
						.show();

			super.setAfterClickSaveEnabled();

			if (par_Main != null)
				par_Main.refreshDb();
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1)
					.show();
			return;
		} finally {
			// 恢复当前对象
			this.setEnabled(true);
			// 设置光标为正常状态
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 按键事件
	 */
	public void keyPressed(KeyEvent e) {
		String id = "";
		try {
			// Key events use the same reflective id lookup, and the id is only printed.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		System.out.println("id -> " + id);
	}
}
