/*
 * A modal-style edit dialog for one refund application: a header form, plus a detail table of
 * income items and refund amounts that is checked and then sent to a backend service as a new or
 * changed record. The constructor builds the controls from an XML layout and fetches the service
 * from a Spring config. It wires buttons and cell editors to the handlers below, and in "mod" mode
 * it fills the form from the row checked in the parent window. Picking a collecting unit fires
 * valueChanged, which clears the payer, receiver and detail data and narrows the income-item
 * lookup; picking a receiver account narrows it again. Saving checks every field and row in a
 * fixed order, calls Add or Mod, reloads the parent's current page and closes.
 */
package com.milatec.untax.unearningmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModuleDialog;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.unearningmanage.ibs.IBS_UnEarningManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.NoCode_AssistComboxModel;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

public class UI_UnEarningManage_Edit extends FModuleDialog {
	private static final long serialVersionUID = 919699818180573049L;
	/**
	 * Detail table of income items; each row's map carries iid, money, balancemoney, countmoney
	 * and cancelmoney, and lTable.getData() is what SaveDb sends to the backend.
	 */
	protected FListPanel lTable;
	private FPanel panel;
	// 申请单号
	private FTextField txt_NO;
	// 结算方式
	protected FAssistComboBox cbx_PM_Id;
	// 创建日期
	private FTimeChooser time_Return_date;
	// 执收单位
	private FTreeAssistInput tree_EN_Id;
	// 收款人ID
	private FTextField txt_ReceiverID;
	// 收款人全称
	private FTextField txt_Receiver;
	// 缴款人ID
	private FTextField txt_PayerID;
	// 缴款人全称
	private FTextField txt_Payer;
	// 缴款人帐号
	private FTextField txt_PayerAccount;
	// 缴款人开户银行
	private FTextField txt_PayerBank;
	// 收款人帐号
	private FTextField txt_ReceiverAccount;
	// 收款人开户银行
	private FTextField txt_ReceiverBank;
	// 备注
	private FTextField txt_Remark;
	// 区划代码
	private FLabel lbl_Rg_Code;
	// 合计
	private FLabel lbl_SumMoney;
	// 大写金额

	private FLabel lbl_CapsMoney;

	/**
	 * Owning main window; supplies the module id, the selected row for "mod" mode, and the page
	 * reload after a save.
	 */
	private UI_UnEarningManage_Main par_Main;
	// 详细
	private static String COLLECTION_LIST_TABLE_ID;
	// 后台Bean
	private IBS_UnEarningManage unearningManageBean;

	/**
	 * Set only in updateData, to the main window's table, so it stays null in "add" mode.
	 */
	public FListPanel parentTable;
	// 默认值
	private DefaultValue defaultValue;
	// 初始化行号
	int row = 0;
	// 需要物理删除的明细数据列表

	@SuppressWarnings("rawtypes")
	private List ListDelRow;
	// 操作名称
	private String method;
	// 主键id
	private String chr_id;

	/**
	 * Copied from the main window at construction and sent with the saved header as "ModuleID".
	 */
	private String ModuleID;

	/**
	 * Payer pick button; it sits in the "paychoose" panel and opens the account chooser in
	 * payerClick.
	 */
	protected JButton btnPay = null;
	protected JButton btnRec = null;

	/**
	 * Receives the account record chosen in payerClick or receiverClick through setData.
	 */
	private FCard accountCard;

	/**
	 * Application serial number, the first field SaveDb requires.
	 */
	private FTextField billserial_no;

	// 构造方法
	public UI_UnEarningManage_Edit(UI_UnEarningManage_Main bgMain, String Method) {
		// The title string and the flag go to FModuleDialog, with Global.mainFrame as the owner;
		// any exception below drops to the final catch, which prints it and shows its message.
		super(Global.mainFrame, "收入退付维护", true);
		par_Main = bgMain;
		method = Method;
		ModuleID = bgMain.getModuleID();
		ListDelRow = new ArrayList();
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/unearningmanage/xml/UnEarningManage_Edit.xml"); // XML文件
			panel = (FPanel) factory.createControlById("panel_main");
			// 配置文件CFG
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/unearningmanage/conf/UnEarningManage_Conf.xml");
			unearningManageBean = (IBS_UnEarningManage) factoryBean
					.getBean("UnTax.UnEarningManage_Service");
			// 获取明细id
			COLLECTION_LIST_TABLE_ID = ConfigUtil.getStrViewObject(
					"UnEarningManage", "detail_table");
			// Only "add" and "mod" change the title label; SaveDb also treats any value other than
			// "add" as a modification.
			if (method.equals("add")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入退付添加");
			} else if (method.equals("mod")) {
				FLabel lbl_Title = (FLabel) panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入退付修改");
			}
			this.getContentPane().add(panel);
			defaultValue = new DefaultValue(this);
			// 创建明细复式表
			lTable = new FListPanel();
			lTable.create(COLLECTION_LIST_TABLE_ID);
			FPanel panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			// 申请单号
			txt_NO = (FTextField) panel.getSubControl("no");
			txt_NO.getEditor().setForeground(Color.red);
			Font f = txt_NO.getFont();
			// XOR with BOLD flips the bold bit, so a plain font becomes bold and a bold one
			// becomes plain, always at size 14.
			txt_NO.getEditor().setFont(new Font(f.getName(), f.getStyle() ^ f.BOLD, 14));
			// 结算方式
			cbx_PM_Id = (FAssistComboBox) panel.getSubControl("pm_id");
			cbx_PM_Id.setRefModel(new NoCode_AssistComboxModel("UNTAX_PAYMODE",
					StringUtil.split("chr_name,is_cash")));
			try {
				// Preselects the first pay-mode row's chr_id; an empty list or a missing value
				// throws and is ignored, leaving the combo unset, and the combo is then disabled
				// either way.
				cbx_PM_Id.setValue(((XMLData) ((NoCode_AssistComboxModel) cbx_PM_Id
						.getRefModel()).getData().get(0)).get("chr_id"));
			} catch (Exception e) {
			}
			// 结算方式设置为不可改
			cbx_PM_Id.setEnabled(false);
			// 日期
			time_Return_date = (FTimeChooser) panel.getSubControl("return_date");
			time_Return_date.timeSelect(new Date());
			// 执收单位
			tree_EN_Id = (FTreeAssistInput) panel.getSubControl("ien_id");
			// Limits the unit tree to units the service user is assigned to; sqlLiteral doubles
			// any single quote in the user id so it stays inside the SQL string literal.
			tree_EN_Id
					.setSearchCondition(" and chr_id in (select ien_id from untax_ienusermanage where user_id='"
							+ sqlLiteral(unearningManageBean.getUserID()) + "' )");
			tree_EN_Id.setIsSetValueByExistingData(false);
			// 缴款人ID
			txt_PayerID = (FTextField) panel.getSubControl("payerid");
			// 缴款人
			txt_Payer = (FTextField) panel.getSubControl("payer");
			// 缴款人帐号
			txt_PayerAccount = (FTextField) panel.getSubControl("payeraccount");
			// 缴款人开户银行
			txt_PayerBank = (FTextField) panel.getSubControl("payerbank");
			// 收款人ID
			txt_ReceiverID = (FTextField) panel.getSubControl("receiverid");
			// 收款人
			txt_Receiver = (FTextField) panel.getSubControl("receiver");
			// 收款人帐号
			txt_ReceiverAccount = (FTextField) panel
					.getSubControl("receiveraccount");

			// 收款人开户银行
			txt_ReceiverBank = (FTextField) panel
					.getSubControl("receiverbank");
			// 区划代码
			lbl_Rg_Code = (FLabel) panel.getSubControl("rg_code");

			accountCard = (FCard) panel.getSubControl("accountcard");
			// 缴款人、收款人选择按钮初始化
			Dimension tableSelecte = new Dimension(10, 20);
			FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
			btnPay = new JButton();
			btnPay.setText("…");
			btnPay.setPreferredSize(tableSelecte);
			paychoose.add(btnPay);
			// The adapter is given the method name payerClick, which has the matching
			// (ActionEvent) signature, and receiverClick is wired the same way below.
			btnPay.addActionListener(new RefAdapter(this, "payerClick") );
			
			FPanel recchoose = (FPanel) panel.getSubControl("recchoose");
			
			btnRec = new JButton();
			btnRec.setText("…");
			btnRec.setPreferredSize(tableSelecte);
			recchoose.add(btnRec);
			btnRec.addActionListener(new RefAdapter(this, "receiverClick"));
			
			// 大写金额
			lbl_CapsMoney = (FLabel) panel.getSubControl("capsmoney");
			// 合计
			lbl_SumMoney = (FLabel) panel.getSubControl("summoney");
			// 备注
			txt_Remark = (FTextField) panel.getSubControl("admin_remark");
			// 申请单号
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			par_Main = bgMain;

			List list = UITools.getControlByType(
					(FPanel) panel.getSubControl("panel_button"), "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			// Centers the fixed 920x620 dialog; on a 1920x1080 screen the origin is ((1920-920)/2,
			// (1080-620)/2) = (500, 230).
			Dimension d = new Dimension(920, 620);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			// 执行金额编辑事件
			lTable.getColumnById("money").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						// 金额事件
						public void editingCanceled(ChangeEvent e) {}

						// Once a money cell edit finishes, the total and its Chinese-capital form
						// are recomputed.
						public void editingStopped(ChangeEvent e) {
							UI_UnEarningManage_Edit.this.refreshMoney();

						}
					});
			// 执行收入项目编辑事件
			lTable.getColumnById("iid").getCellEditor()
					.addCellEditorListener(new CellEditorListener() {
						public void editingCanceled(ChangeEvent e) {}

						// Once an income item is chosen in a row, CountMoney fetches that row's
						// amounts; CountMoney has already shown its own message before rethrowing,
						// so only the stack trace is printed here.
						public void editingStopped(ChangeEvent e) {
							try {
								UI_UnEarningManage_Edit.this.CountMoney();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});
			// 判断操作，如果是修改就自动载入界面
			if (method.equals("mod")) {
				// 调用界面微处理
				updateData();
			}
			// 区划代码获取
			String sRg_code = "";
			// The dialog is shown only when a region row exists; without one, the item condition
			// and the unit-change listener are never set up, and setVisible is never called.
			List temList = unearningManageBean.findRgCode();
			if (temList != null && temList.size() > 0) {
				sRg_code = ((XMLData) temList.get(0)).get("chr_code").toString();
				lbl_Rg_Code.setTitle(sRg_code);
				/* 设置其条件 */
				resetItemCondition();
				/**
				 * 添加执收单位变化事件，执收单位变化时清空收款信息并重新设置收入项目条件
				 */
				tree_EN_Id.addValueChangeListener(new RefValueChange(this));
				setVisible(true);
			} else {
				// 区划代码不存在
				new MessageBox("对不起，请先设置该用户所对应的区划！", 2,
						1).show();
			}

		} catch (Exception err) {
			// Any failure during construction is printed and shown to the user. If it happens
			// before setVisible, the dialog never appears.
			System.out.println("UI_UnEarningManage_Edit : " + err.toString());
			new MessageBox(err.getMessage(), 1, 1)
					.show();
		}
	}

	/**
	 * 执收单位发生变化时，清空界面数据并重新设置收入项目的查询条件
	 */
	public void valueChanged(ValueChangeEvent e) {
		// 清空
		ClearValue();
		// 设置其条件
		resetItemCondition();

	}

	// 有编辑界面时的微处理方法
	public void updateData() {
		try {
			// 获取选中的记录
			parentTable = par_Main.lTable;
			// A negative current index is clamped to 0; the record actually loaded is the first
			// check-box-selected row, not this index.
			row = parentTable.getCurrentRowIndex();
			if (row < 0) {
				row = 0;
			}
			List billData = parentTable.getSelectedDataByCheckBox();
			XMLData retData = new XMLData();
			if (billData != null && billData.size() > 0) {
				// With no checked row, retData stays empty, so reading chr_id below throws, and
				// the catch only prints it, leaving the form blank.
				retData = (XMLData) billData.get(0);
			}
			// 获取记录的chr_id
			chr_id = retData.get("chr_id").toString();
			System.out.println("retData _>" + retData);
			/**
			 * 获取区划代码
			 */
			List temList = unearningManageBean.findRgCode();
			// Repeats the constructor's region lookup; an empty list throws here and ends the load
			// early.
			String sRg_code = ((XMLData) temList.get(0)).get("chr_code")
					.toString();
			lbl_Rg_Code.setTitle(sRg_code);
			// 界面赋值

			txt_NO.setValue(retData.get("no"));

			// Setting the unit here happens before the constructor adds its change listener, so
			// loading a record does not trigger ClearValue.
			tree_EN_Id.setValue(retData.get("ien_id"));
			cbx_PM_Id.setValue(retData.get("pm_id"));

			time_Return_date.setValue(retData.get("return_date"));

			txt_Payer.setValue(retData.get("payer"));
			txt_PayerAccount.setValue(retData.get("payeraccount"));
			txt_PayerBank.setValue(retData.get("payerbank"));
			txt_Receiver.setValue(retData.get("receiver"));
			txt_ReceiverAccount.setValue(retData.get("receiveraccount"));
			txt_ReceiverBank.setValue(retData.get("receiverbank"));
			txt_ReceiverID.setValue(retData.get("receiverid"));
			txt_Remark.setValue(retData.get("remark"));
			billserial_no.setValue(retData.get("billserial_no"));

			// 设置合计和大写合计
			temList = unearningManageBean.findSumMoney(chr_id);
			// The backend total for this bill; for example "1234.5" parses to 1234.5, which is
			// shown as "1234.5" and in Chinese capitals.
			String Money = ((XMLData) temList.get(0)).get("money").toString();
			double summoney = 0.00;
			summoney = Double.parseDouble(Money == null ? "0.00" : Money);
			lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
			lbl_SumMoney.setTitle(String.valueOf(summoney));

			lTable.setData(unearningManageBean.findUpdateDataList(chr_id));
			// 锁定列
			lTable.getColumnEditor("balancemoney").setEditable(false);

		} catch (Exception err) {
			System.out.println("updataData - err: " + err.toString());
		}
	}

	/**
	 * 方法摘要: 按钮的单击事件
	 * 
	 * @param e
	 *            ActionEvent类型
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			// Reads the id through reflection so any source control with a getId method works; a
			// source without it is logged, and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// These id checks are separate ifs, not else-ifs, but the ids are distinct, so at most one
		// branch runs.
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1)
						.show();
			}
		}

		if (id.equalsIgnoreCase("add_row")) {
			try {

				// A unit must be chosen first, since a row's income-item lookup and CountMoney
				// both depend on it.
				if (tree_EN_Id.getValue() == null
						|| tree_EN_Id.getValue().equals("")) {
					new MessageBox("对不起,请选择执收单位！", 2, 1)
							.show();
					return;
				}
				// Adds a clone, so the new row does not share the default row_data map itself.
				lTable.addRow((XMLData) defaultValue.row_data.clone());
				lTable.getColumnEditor("balancemoney").setEditable(false);
			} catch (Exception err) {
				System.out.println("add_row : " + err.toString());

			}
		}
		if (id.equalsIgnoreCase("del_row")) {
			// 一定要判断选中的记录

			if (lTable.getSelectedDataByCheckBox() == null
					|| lTable.getSelectedDataByCheckBox().size() <= 0) {
				new MessageBox("请选择要删除的记录！", 2, 1)
						.show();
				return;
			}

			// 把删除的放到删除列表里
			for (int i = 0; i < lTable.getSelectedDataByCheckBox().size(); i++) {
				// Checked rows are copied into ListDelRow before deleteSelectedRows removes them
				// from the table.
				ListDelRow.add(i, lTable.getSelectedDataByCheckBox().get(i));
			}
			lTable.deleteSelectedRows();

		}
		// 保存数据的操作
		if (id.equalsIgnoreCase("btn_save")) {
			// 界面数据及明细数据合理性验证
			try {
				// 保存数据
				SaveDb();
			} catch (Exception err) {
				System.out.println("票据销毁申请 录入界面>保存:" + err.toString());
				new MessageBox(err.getMessage(), 1, 1)
						.show();
			}
		}
	}

	/**
	 * 方法摘要: 保存数据
	 */
	private void SaveDb() {
		// 创建XML
		XMLData UnEarningData = new XMLData();
		// Checks run in a fixed order and stop at the first failure with a message box, so nothing
		// is saved until every check passes.
		try {
			if (billserial_no.getValue() == null
					|| billserial_no.getValue().equals("")) {
				new MessageBox("收入退付申请，必须填写申请单号！", 2, 1)
						.show();
				return;
			} else if (tree_EN_Id.getValue() == null
					|| tree_EN_Id.getValue().equals("")) {
				new MessageBox("收入退付申请，必须选择执收单位！", 2, 1)
						.show();
				return;

			} else if (time_Return_date.getValue() == null
					|| time_Return_date.getValue().equals("")) {
				new MessageBox("收入退付申请，必须选择创建日期！", 2, 1)
						.show();
				return;
			} else if (txt_Payer.getValue() == null
					|| txt_Payer.getValue().equals("")) {
				new MessageBox("收入退付申请，缴款人全称不可为空！", 2, 1)
						.show();
				return;
				// 结算方式验证
			} else if (!cbx_PM_Id.getValue().toString().equals("0")) {
				// 缴款人帐户
				if (txt_PayerAccount.getValue() == null
						|| txt_PayerAccount.getValue().equals("")) {
					new MessageBox("收入退付申请，缴款人帐号不可为空！", 2,
							1).show();
					return;
				}
				// 缴款人开户银行
				else if (txt_PayerBank.getValue() == null
						|| txt_PayerBank.getValue().equals("")) {
					new MessageBox("收入退付申请，缴款人开户银行不可为空！", 2,
							1).show();
					return;
				}
			}
			if (txt_Receiver.getValue() == null
					|| txt_Receiver.getValue().equals("")) {
				new MessageBox("收入退付申请，收款人全称不可为空！", 2, 1)
						.show();
				return;
			} else if (txt_ReceiverAccount.getValue() == null
					|| txt_ReceiverAccount.getValue().equals("")) {
				new MessageBox("收入退付申请，收款人帐号不可为空！", 2, 1)
						.show();
				return;
			} else if (txt_ReceiverBank.getValue() == null
					|| txt_ReceiverBank.getValue().equals("")) {
				new MessageBox("收入退付申请，收款人开户银行不可为空！", 2, 1)
						.show();
				return;
			}
			// 验证不能为空
			if (lTable.getRowCount() == 0) {
				new MessageBox("收入退付申请，必须填写申报明细！", 2, 1)
						.show();
				return;
			}

			// 已出现的收入项目
			Set<String> usedIids = new HashSet<String>();

			for (int i = 0; i < lTable.getData().size(); i++) {
				XMLData lData = (XMLData) lTable.getData().get(i);
				if (lData.get("iid") == null || lData.get("iid").equals("")) {
					new MessageBox("收入项目不能为空！", 2, 1)
							.show();
					return;
				}
				if (lData.get("money") == null || lData.get("money").equals("")) {
					new MessageBox("退付金额不能为空！", 2, 1)
							.show();
					return;
				}

				double dbMoney = Double.parseDouble(lData.get("money")
						.toString());
				// Anything below 0.001 counts as zero or less, so 0.0005 is rejected while 0.001
				// passes.
				if (dbMoney < 0.001) {
					new MessageBox("退付金额不能小于等于零！", 2, 1)
							.show();
					return;
				}

				lTable.getColumnEditor("balancemoney").setEditable(true);

				double dbBalanceMoney = 0.00;
				// A missing balancemoney counts as 0, so any positive refund on that row fails the
				// next check; for example money 50 against balance 30 is also rejected.
				if (lData.get("balancemoney") != null) {
					dbBalanceMoney = Double.parseDouble(lData.get("balancemoney")
							.toString());
				}
				lTable.getColumnEditor("balancemoney").setEditable(false);

				if (dbMoney > dbBalanceMoney) {
					new MessageBox("退付金额不能大于可退金额！", 2, 1)
							.show();
					return;
				}

				// HashSet.add returns false for an iid already seen in an earlier row, which is
				// how a duplicate item is caught.
				if (!usedIids.add(lData.get("iid").toString())) {
					new MessageBox("明细数据中不允许出现重复项目！", 2,
							1).show();
					return;
				}
			}
			/*
			 * 以下是界面信息赋值
			 */
			String s_tree_EN_Id = tree_EN_Id.getValue().toString();
			String s_txt_Rgcode = lbl_Rg_Code.getTitle();

			String s_cbx_PM_Id = cbx_PM_Id.getValue().toString();

			String s_time_Return_date = time_Return_date.getValue().toString();
			String s_txt_Payer = txt_Payer.getValue().toString();
			String s_txt_PayerAccount = txt_PayerAccount.getValue().toString();
			String s_txt_PayerBank = txt_PayerBank.getValue().toString();

			// The receiver id, remark and other values are read with toString without a null check
			// of their own.
			String s_txt_receiverid = txt_ReceiverID.getValue().toString();

			String s_txt_Receiver = txt_Receiver.getValue().toString();
			String s_txt_ReceiverAccount = txt_ReceiverAccount.getValue()
					.toString();
			String s_txt_ReceiverBank = txt_ReceiverBank.getValue().toString();

			String s_txt_Remark = txt_Remark.getValue().toString();
			String s_txt_billserial_no = billserial_no.getValue().toString();
			// 赋值到XML

			UnEarningData.put("chr_id", chr_id);
			UnEarningData.put("tree_EN_Id", s_tree_EN_Id);
			UnEarningData.put("cbx_PM_Id", s_cbx_PM_Id);

			UnEarningData.put("time_Return_date", s_time_Return_date);

			UnEarningData.put("txt_Payer", s_txt_Payer);
			UnEarningData.put("txt_PayerAccount", s_txt_PayerAccount);
			UnEarningData.put("txt_PayerBank", s_txt_PayerBank);
			UnEarningData.put("txt_Receiver", s_txt_Receiver);
			UnEarningData.put("txt_ReceiverAccount", s_txt_ReceiverAccount);
			UnEarningData.put("txt_ReceiverBank", s_txt_ReceiverBank);
			UnEarningData.put("txt_Remark", s_txt_Remark);
			UnEarningData.put("txt_Rgcode", s_txt_Rgcode);
			UnEarningData.put("txt_receiverid", s_txt_receiverid);
			UnEarningData.put("ModuleID", ModuleID);
			UnEarningData.put("txt_billserial_no", s_txt_billserial_no);

			// Only a successful Add or Mod reaches the parent reload and dispose; if the service
			// throws, the message is shown and the dialog stays open with its data.
			if (method.equalsIgnoreCase("add")) {
				unearningManageBean.Add(UnEarningData, lTable.getData());
				new MessageBox("收入退付增加成功！", 2, 1)
						.show();
			} else {
				unearningManageBean.Mod(UnEarningData, lTable.getData());
				new MessageBox("收入退付修改成功！", 2, 1)
						.show();
			}
			// 设置界面数据
			par_Main.setTableData(par_Main.pageIndex, par_Main.pageRows);
			// 退出界面
			this.dispose();

		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1)
					.show();
		}
	}

	// 重新计算合计和大写的合计
	public void refreshMoney() {
		try {
			// The editor's value stands in for the current row's money, and every other row adds
			// its stored money; for example, rows of 100 and 50, with row 1 edited to 80, give 80
			// + 100 = 180.
			if (lTable.getColumnEditor("money").getValue() == null)
				return;
			else {
				String Money = lTable.getColumnEditor("money").getValue()
						.toString();
				double summoney = 0.00;
				summoney = Double.parseDouble(Money == null ? "0.00" : Money);
				// 加上其他明细行的金额
				int cur = lTable.getCurrentRowIndex();
				List data = lTable.getData();
				for (int i = 0; data != null && i < data.size(); i++) {
					Object m = ((XMLData) data.get(i)).get("money");
					// Skipping index cur keeps the current row from being counted twice, once from
					// the editor and once from its stored value; blank or missing amounts are
					// skipped.
					if (i != cur && m != null && !m.toString().equals("")) {
						summoney += Double.parseDouble(m.toString());
					}
				}
				lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
				lbl_SumMoney.setTitle(String.valueOf(summoney));
			}
		} catch (Exception err) {

			new MessageBox(err.getMessage(), 1, 1)
					.show();
		}
	}

	/**
	 * 查询收款人帐号
	 */
	public void receiverClick(ActionEvent e) {
		try {
			String condition = "";
			// Only a null unit is rejected; an empty-string value passes and is used in the
			// condition.
			if (tree_EN_Id.getValue() == null) {
				new MessageBox("请先选择执收单位！",2,1).show();
				return;
			}else{
				// Offers only accounts linked through bank rows to end-level, enabled, non-deleted
				// unit items of the chosen unit.
				condition = " and (chr_id) in "+
							" (select b.account_id from untax_unit_item a,untax_unititem_bank b "+
							" where a.chr_id=b.main_id and a.ien_id='"+sqlLiteral(tree_EN_Id.getValue().toString())+"' "+
							" and a.isend=1 and a.is_deleted=0 and a.enabled=1)";
			}
			
			// The last argument is 2 for the receiver lookup and 1 for the payer lookup in
			// payerClick.
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
					accountCard, "内容选择", condition, tree_EN_Id.getValue()
							.toString(),2);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			selectTree.setSize(520, 380);
			Dimension frameSize = selectTree.getSize();
			// The 520x380 size is clamped to the screen before the dialog is centered on it.
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			selectTree.setVisible(true);
			// The selection is read after setVisible(true) returns.
			XMLData data = selectTree.getSelectedData();
			accountCard.setData(data);
			// 重新设置条件
			resetItemCondition();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 查询缴款人帐号
	 */
	public void payerClick(ActionEvent e) {
		try {
			String condition = "";
			if (tree_EN_Id.getValue() == null) {
				new MessageBox("请先选择执收单位！",2,1).show();
				return;
			}else{
				// Payer accounts are filtered only by the chosen unit's id.
				condition = " and ien_id='"+sqlLiteral(tree_EN_Id.getValue().toString())+"'";
			}
			
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
					accountCard, "内容选择", condition, tree_EN_Id.getValue()
							.toString(),1);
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
			accountCard.setData(data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 给收入项目设置查询条件值
	 */
	public void resetItemCondition() {
		// Builds the filter for the detail table's iid_sub item lookup; with no unit or no
		// receiver account, " and 1=0" makes the lookup return nothing.
		String sCondition = " ";
		FTreeAssistInput incitemid = (FTreeAssistInput) lTable.getSubControl("iid_sub");
		if (tree_EN_Id.getValue() != null && !tree_EN_Id.getValue().toString().equals("")) {

			if (txt_ReceiverAccount.getValue() == null
					|| txt_ReceiverAccount.getValue().toString().equals("")) {
				// 为了使执行单位没有收入项目，则将其条件设置为假，使后面没有收入项目可选
				sCondition = " and 1=0";
			}else{
				
				// Starts from items of this unit that are valid at the current time, end-level,
				// enabled and not deleted, and that are both assigned to the current user and
				// linked to the receiver id; connect by prior parent_id then adds their ancestors
				// so the tree can show them.
				sCondition = " connect by chr_id=prior parent_id "+
								" start with chr_id in (select item_id from untax_unit_item "+
								" where ien_id='"+ sqlLiteral(tree_EN_Id.getValue())+"' "+
								" and ('"+DateTimeUtils.getNowStrTime()+"' between begin_time and end_time)"+
								" and isend=1 and is_deleted=0 and enabled=1 "+
								" and chr_id in ( "+
								 " select main_id from untax_unititem_userinfo "+
								 " where user_id='"+sqlLiteral(Global.getUserId())+"' "+								
								 " intersect "+
								 " select main_id from untax_unititem_bank "+
								 " where account_id='"+sqlLiteral(txt_ReceiverID.getValue())+"')) ";
			}
			
		} else {
			// 为了使执行单位没有收入项目，则将其条件设置为假，使后面没有收入项目可选
			sCondition = " and 1=0";
		}
		incitemid.setSearchCondition(sCondition);
	}

	/**
	 * 将值转为SQL字符串常量内容（单引号加倍）
	 */
	private static String sqlLiteral(Object value) {
		// String.valueOf turns null into "null"; for example O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * @描述 清空
	 */
	public void ClearValue() {
		// Serial numbers, date and pay mode are kept; payer and receiver data, totals and remark
		// are cleared.
		txt_PayerID.setValue("");
		txt_ReceiverID.setValue("");
		txt_Payer.setValue("");
		txt_Receiver.setValue("");
		txt_PayerAccount.setValue("");
		txt_ReceiverAccount.setValue("");
		txt_PayerBank.setValue("");
		txt_ReceiverBank.setValue("");
		double summoney = 0.00;
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		txt_Remark.setValue("");
		// 明细重置
		lTable.deleteAllRows();
		lTable.addRow((XMLData) defaultValue.row_data.clone());
	}

	/**
	 * Fills the current row's countmoney, balancemoney and cancelmoney for its income item from
	 * the service; an empty result writes "0.0" to all three, and any error is shown and then
	 * rethrown to the caller.
	 */
	public void CountMoney() throws Exception {
		try {
			if (lTable.getColumnEditor("iid").getValue() == null)
				return;
			else {
				lTable.getColumnEditor("iid").getValue().toString();
				XMLData CountXML = new XMLData();
				// The request carries the item, unit, mode and chr_id, which is null in "add"
				// mode; a null unit value throws here.
				CountXML.put("iid", lTable.getColumnEditor("iid").getValue()
						.toString());
				CountXML.put("eid", tree_EN_Id.getValue().toString());

				// 操作标志
				CountXML.put("method", method);
				CountXML.put("chr_id", chr_id);
				double countmoney = 0.00;
				double balancemoney = 0.00;
				double cancelmoney = 0.00;
				List list = unearningManageBean.BoCountMoney(CountXML);
				if (list != null && list.size() > 0) {
					XMLData TmpXml = (XMLData) list.get(0);
					// Only the first returned row is used; each field is parsed as a double, so a
					// missing or non-numeric value throws.
					countmoney = Double.parseDouble(TmpXml.get("countmoney")
							.toString());
					balancemoney = Double.parseDouble(TmpXml.get("balancemoney")
							.toString());
					cancelmoney = Double.parseDouble(TmpXml.get("cancelmoney")
							.toString());
				}
				lTable.getCurrentRow()
						.put("countmoney", String.valueOf(countmoney));
				lTable.getCurrentRow().put("balancemoney",
						String.valueOf(balancemoney));
				lTable.getCurrentRow()
						.put("cancelmoney", String.valueOf(cancelmoney));
			}
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1)
					.show();
			throw err;
		}
	}
}
