/*
 * Handles the button actions of the no-source income panel. It reads DoMethod and urlType from the
 * request parameters and runs one handler, which works on the rows ticked in the panel's tables.
 * Add and sureExist work on income rows in lTable; the other handlers work on payment slips in
 * mTable. Edit and bind open dialogs with the selection. Delete and void get the service bean from
 * the Spring configuration, call it, and then reload the panel. Print, reprint and void-reprint
 * are passed to the panel itself.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.nosourcemanage.ibs.IBS_NosourceManage;
import com.milatec.untax.nosourcemanage.ui.UI_NosourceManageSureExist_Edit;
import com.milatec.untax.nosourcemanage.ui.UI_NosourceManage_Edit;
import com.milatec.untax.nosourcemanage.ui.UI_NosourceManage_Main;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Dispatches no-source income actions. The upper table lTable holds the income rows; the lower
 * table mTable holds the payment slips.
 */
public class NosourceManageAction extends CommonAction {
	private static final long serialVersionUID = 5422011129393406835L;
	/**
	 * Starts empty, so until a DoMethod parameter arrives no branch below matches and an action
	 * does nothing.
	 */
	private String DoMethod = "";
	/**
	 * Kept across calls like DoMethod. In this class it is only printed to the console.
	 */
	private String urlType = "";

	public NosourceManageAction() {
	}

	public void actionPerformed(ActionEvent e) {
		// DoMethod lives in a field, so a call without the parameter repeats the previous action.
		// Matching ignores case.
		if (getParameter("DoMethod") != null)
			this.DoMethod = getParameter("DoMethod").toString();
		if (getParameter("urlType") != null)
			this.urlType = getParameter("urlType").toString();
		System.out.println("urlType :" + this.urlType);
		// A DoMethod value that matches no name in this chain falls through silently, with no
		// message.
		if (this.DoMethod.equalsIgnoreCase("Add")) {
			Add();
		} else if (this.DoMethod.equalsIgnoreCase("Mod")) {
			Mod();
		} else if (this.DoMethod.equalsIgnoreCase("Del")) {
			Del();
		} else if (this.DoMethod.equalsIgnoreCase("SearchDb")) {
			SearchDb();
		} else if (this.DoMethod.equalsIgnoreCase("Print")) {
			Print();
		} else if (this.DoMethod.equalsIgnoreCase("RePrint")) {
			RePrint();
		} else if (this.DoMethod.equalsIgnoreCase("Erase")) {
			Erase();
		} else if (this.DoMethod.equalsIgnoreCase("ErasePrint")) {
			ErasePrint();
		} else if (this.DoMethod.equalsIgnoreCase("sureExist")) {
			sureExist();
		}
	}

	/**
	 * Binds one or more ticked income rows to a payment slip through the SureExist dialog.
	 */
	private void sureExist() {
		// The module panel must be a UI_NosourceManage_Main. This handler has no try block, so a
		// failed cast or lookup is not caught here.
		UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
		// Stays an empty XMLData unless the single-row branch replaces it with the ticked row.
		XMLData dataPara = new XMLData();
		// No return here. With nothing ticked, none of the size checks below match, so only the
		// message appears.
		if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择需要绑定缴款书的待查收入！",
					2, 1)
					.show();
		}
		if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
			// The row object returned by the selection is used directly, and nosource_ids is added
			// to it before it goes to the dialog.
			dataPara = (XMLData) par_Main.lTable.getSelectedDataByCheckBox()
					.get(0);
			// A single row passes its own id as nosource_ids, the same key the merged case fills.
			dataPara.put("nosource_ids", dataPara.get("nosource_id"));
			new UI_NosourceManageSureExist_Edit(par_Main, dataPara);
		}
		// 合并开票
		if (par_Main.lTable.getSelectedDataByCheckBox().size() > 1) {
			// 判断系统参数, 是否允许生成合并缴款书
			if ("0".equals(Util.getNosourceFlag())) {
				// A system flag of "0" turns off merged binding, so two or more ticked rows are
				// refused outright.
				new MessageBox("对不起，系统只允许一次绑定一条待查收入！",
						2, 1)
						.show();
				return;
			}
			// 判断选择的待查收入的收款账户 receiverid 是否一致
			List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
			// The first row's receiverid is the reference. A later row whose receiverid differs or
			// is missing makes equals false and stops the bind.
			String receiverid = ((XMLData) lstTmp.get(0)).get("receiverid")
					.toString();
			for (int i = 0; i < lstTmp.size(); i++) {
				XMLData xmlTmp = (XMLData) lstTmp.get(i);
				if (!receiverid.equals(xmlTmp.get("receiverid"))) {
					new MessageBox("对不起，您所选择的待查收入收款账户不一致，请确认！")
							.show();
					return;
				}
			}
			// For example, rows 11 and 12 with checkmoney 100.5 and 200 give checkmoney "300.5"
			// and nosource_ids "11,12".
			BigDecimal summoney = BigDecimal.ZERO;
			StringBuffer nosource_ids = new StringBuffer();
			for (int i = 0; i < lstTmp.size(); i++) {
				// Each checkmoney is parsed as a BigDecimal, so the sum has no binary rounding. A
				// value that is not a decimal string throws NumberFormatException.
				summoney = summoney.add(new BigDecimal(((XMLData) lstTmp.get(i)).get(
						"checkmoney").toString()));
				nosource_ids
						.append(((XMLData) lstTmp.get(i)).get("nosource_id")
								.toString());
				// A comma is added only between ids, so there is never a trailing comma.
				if(i != lstTmp.size()-1 ){
					nosource_ids.append(",");
				}
			}
			// Here dataPara is a fresh XMLData holding only the summed amount and the joined ids.
			dataPara.put("checkmoney", summoney.toPlainString());
			// The StringBuffer itself is stored, not its String form.
			dataPara.put("nosource_ids", nosource_ids);
			new UI_NosourceManageSureExist_Edit(par_Main, dataPara);
		}
	}
	/**
	 * 作废
	 */
	private void Erase() {
		try {
			UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
			// Voiding needs exactly one ticked slip. Zero and more than one each get their own
			// message.
			if (par_Main.mTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlTmp = (XMLData) par_Main.mTable
						.getSelectedDataByCheckBox().get(0);
				// A payflag of "true" means the bank has already received the money, and such
				// slips cannot be voided. The value is read with toString, so the row must carry
				// payflag.
				if (xmlTmp.get("payflag").toString().equals("true")) {
					new MessageBox("您选择的单据银行已经收款,不可以作废！",
							2,
							1).show();
					return;
				}
				// Any result other than 1 leaves the slip untouched.
				MessageBox msg = new MessageBox("确定要将单号为"
						+ xmlTmp.get("bill_no") + "的缴款书作废吗？",
						2,
						3);
				msg.setVisible(true);
				if (msg.result != 1)
					return;
				// The bean factory and service are looked up again on each call, from the same
				// configuration path that Del uses.
				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/nosourcemanage/conf/NosourceManage_Conf.xml");
				IBS_NosourceManage nosourcemanage = (IBS_NosourceManage) beanfactory
						.getBean("UnTax.NosourceManage_Service");
				XMLData xmlDb = new XMLData();
				// The slip's chr_id is sent to the service as main_id.
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				// The slip's nosource_ids go to the service with it, so the linked income rows are
				// handled in the same call.
				xmlDb.put("nosource_ids", xmlTmp.get("nosource_ids"));
				nosourcemanage.EraseList(xmlDb);
				new MessageBox("您选择的缴款书作废成功！",
						3, 1)
						.show();
				// The panel is reloaded only after a successful void. On failure, the catch shows
				// the exception text.
				par_Main.refreshDb();
			} else if (par_Main.mTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要作废的缴款书！",
						2, 1)
						.show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据作废！",
						3, 1)
						.show();
			}
		} catch (Exception err) {
			// The error is logged to the console, and the same exception text is shown to the
			// user.
			System.out.println("待查收入维护:" + err.toString());
			new MessageBox("作废失败:" + err.toString(),
					3, 1)
					.show();
		}
	}
	/**
	 * 作废重打印
	 */
	private void ErasePrint() {
		try {
			UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
			// Uses the same checks as Erase: exactly one slip, not yet paid, and confirmed by the
			// user.
			if (par_Main.mTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlRow = (XMLData) par_Main.mTable
						.getSelectedDataByCheckBox().get(0);
				if (xmlRow.get("payflag").toString().equals("true")) {
					new MessageBox("您选择的单据银行已经收款,不可以作废！",
							2,
							1).show();
					return;
				}
				MessageBox msg = new MessageBox("确定要将单号为"
						+ xmlRow.get("bill_no") + "的缴款书作废并重新打印吗？",
						2,
						3);
				msg.setVisible(true);
				if (msg.result != 1)
					return;
				// The panel, not the service, does the void and reprint. The reload below runs
				// only if this call returns without throwing.
				par_Main.ErasePrintCollect(xmlRow);
				par_Main.refreshDb();
			} else if (par_Main.mTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要作废重打印的缴款书！",
						2, 1)
						.show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据作废！",
						3, 1)
						.show();
			}
		} catch (Exception err) {
			System.out.println("待查收入维护:" + err.toString());
			new MessageBox("作废失败:" + err.toString(),
					3, 1)
					.show();
		}
	}
	/**
	 * 打印
	 */
	private void Print() {
		UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
		// The panel's Print runs only when exactly one slip is ticked.
		if (par_Main.mTable.getSelectedDataByCheckBox().size() == 1) {
			par_Main.Print();
		} else if (par_Main.mTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择要打印的缴款书！",
					2, 1)
					.show();
		} else {
			new MessageBox("对不起，系统只允许选择一条单据打印！",
					3, 1)
					.show();
		}
	}
	/**
	 * 重打印
	 */
	private void RePrint() {
		UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
		// The order of checks is zero, then one, then more than one. Only the one-slip case
		// reaches the panel.
		if (par_Main.mTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择要重打印的缴款书！",
					2, 1)
					.show();
		} else if (par_Main.mTable.getSelectedDataByCheckBox().size() == 1) {
			// Passes the whole one-element selection list, not the row.
			par_Main.RePrintCollect(par_Main.mTable
					.getSelectedDataByCheckBox());
		} else {
			new MessageBox("对不起，系统只允许选择一条单据重打印！",
					3, 1)
					.show();
		}
	}
	/**
	 * 刷新
	 */
	private void SearchDb() {
		UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
		// The page index is reset to 1 before reloading, so each search starts from the first
		// page.
		par_Main.iPageIndex = 1;
		par_Main.refreshDb();
	}
	/**
	 * 删除
	 */
	private void Del() {
		try {
			UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
			if (par_Main.mTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlTmp = (XMLData) par_Main.mTable
						.getSelectedDataByCheckBox().get(0);
				MessageBox msg = new MessageBox("确定删除该缴款书吗？",
						2,
						3);
				msg.setVisible(true);
				if (msg.result != 1)
					return;
				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/nosourcemanage/conf/NosourceManage_Conf.xml");
				IBS_NosourceManage nosourcemanage = (IBS_NosourceManage) beanfactory
						.getBean("UnTax.NosourceManage_Service");
				XMLData xmlDb = new XMLData();
				// Deletion goes through SaveDb with savetype "del" and a null second argument. The
				// slip's chr_id is the key.
				xmlDb.put("savetype", "del");
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				nosourcemanage.SaveDb(xmlDb, null);
				new MessageBox("您选择的缴款书删除成功！",
						3, 1)
						.show();
				par_Main.refreshDb();
			} else if (par_Main.mTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要删除的缴款书！",
						2, 1)
						.show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据删除！",
						3, 1)
						.show();
			}
		} catch (Exception err) {
			// Unlike Erase, the user sees a fixed message asking them to refresh, and the
			// exception text goes only to the console.
			System.out.println("直接解缴维护删除:" + err.toString());
			new MessageBox("删除失败,请刷新数据后再操作!",
					3, 1)
					.show();
		}
	}
	/**
	 * 修改
	 */
	private void Mod() {
		try {
			UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
			// Edit uses the same exactly-one rule. The dialog gets the selection list, not a
			// single row.
			if (par_Main.mTable.getSelectedDataByCheckBox().size() == 1) {
				// DoMethod tells the shared edit dialog which mode it is in.
				new UI_NosourceManage_Edit(par_Main, par_Main.mTable
						.getSelectedDataByCheckBox(), this.DoMethod);
			} else if (par_Main.mTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要修改的缴款书！",
						2, 1)
						.show();
			} else {
				new MessageBox("对不起，系统只允许选择一条收入数据！",
						3, 1)
						.show();
			}
		} catch (Exception err) {
			System.out.println("标识待查收入数据:" + err.toString());
			new MessageBox("修改失败!", 3,
					1).show();
		}
	}
	/**
	 * 添加
	 */
	private void Add() {
		try {
			UI_NosourceManage_Main par_Main = (UI_NosourceManage_Main) getModulePanel();
			// A single row goes straight to the edit dialog. The merge flag and the receiver
			// checks apply only to two or more rows.
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				new UI_NosourceManage_Edit(par_Main, par_Main.lTable
						.getSelectedDataByCheckBox(), this.DoMethod);
				return;
			}
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要生成缴款书的待查收入数据！",
						2, 1)
						.show();
				return;
			}
			// 合并开票
			if (par_Main.lTable.getSelectedDataByCheckBox().size() > 1) {
				// 判断系统参数, 是否允许生成合并缴款书
				if ("0".equals(Util.getNosourceFlag())) {
					// With the flag at "0", each income row can produce only its own slip, so a
					// multi-row add stops here.
					new MessageBox("对不起，系统只允许一条待查收入生成一张缴款书！",
							2,
							1).show();
					return;
				}
				// 判断选择的待查收入的收款账户 receiverid 是否一致
				List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
				// Same receiverid rule as in sureExist. Unlike sureExist, the rows are passed on
				// as they are, with no summed amount or joined ids.
				String receiverid = ((XMLData) lstTmp.get(0)).get("receiverid")
						.toString();
				for (int i = 0; i < lstTmp.size(); i++) {
					XMLData xmlTmp = (XMLData) lstTmp.get(i);
					if (!receiverid.equals(xmlTmp.get("receiverid"))) {
						new MessageBox("对不起，您所选择的待查收入收款账户不一致，请确认！")
								.show();
						return;
					}
				}
				// All checks passed, so the full selection goes to one dialog.
				new UI_NosourceManage_Edit(par_Main, lstTmp, this.DoMethod);
			}
		} catch (Exception err) {
			// Add uses the same log label and failure message as Mod.
			System.out.println("标识待查收入数据:" + err.toString());
			new MessageBox("修改失败!", 3,
					1).show();
		}
	}
}
