/*
 * Dispatches a button action on the bank collection input screen to one handler, chosen by the
 * DoMethod parameter, and each handler acts on the rows ticked in the main panel's table. Handlers
 * cast getModulePanel to UI_BankCollectInput_Main, check how many rows are ticked and often ask
 * for confirmation. They then open the edit window, call the panel's print methods, or call the
 * IBS_BankCollectInput service looked up from a Spring bean factory config file. After a service
 * write, the panel's refreshDb reloads the table. The DoMethod and urlType fields hold the last
 * values read and are passed on to the edit window.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.bankcollectinput.ibs.IBS_BankCollectInput;
import com.milatec.untax.bankbusiness.bankcollectinput.ui.UI_BankCollectInput_Edit;
import com.milatec.untax.bankbusiness.bankcollectinput.ui.UI_BankCollectInput_Main;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class BankCollectInputAction extends CommonAction {
	private static final long serialVersionUID = 5422011129393406835L;
	/**
	 * DoMethod and urlType keep their values between events, so a missing parameter leaves the
	 * previous value in place.
	 */
	private String DoMethod = "";
	private String urlType = "";

	@Override
	public void actionPerformed(ActionEvent e) {

		if (getParameter("DoMethod") != null) {
			this.DoMethod = getParameter("DoMethod").toString();
		}
		if (getParameter("urlType") != null) {
			this.urlType = getParameter("urlType").toString();
		}

		// Matching ignores case, so "REQMOD" also selects Mod, and an unknown or empty DoMethod
		// runs no handler.
		if (this.DoMethod.equalsIgnoreCase("reqMod")) {
			Mod();
		} else if (this.DoMethod.equalsIgnoreCase("Del")) {
			Del();
		} else if (this.DoMethod.equalsIgnoreCase("SearchDb")) {
			SearchDb();
		} else if (this.DoMethod.equalsIgnoreCase("reqSub")) {
			Sub();
		} else if (this.DoMethod.equalsIgnoreCase("reprint")) {
			RePrint();
		} else if (this.DoMethod.equalsIgnoreCase("print")) {
			Print();
		} else if (this.DoMethod.equalsIgnoreCase("ErasePrint")) {
			ErasePrint();
		} else if (this.DoMethod.equalsIgnoreCase("Erase")) {
			Erase();
		} else if (this.DoMethod.equalsIgnoreCase("shishou")) {
			Gathering();
		} else if (this.DoMethod.equalsIgnoreCase("ErasePrint")) {
			ErasePrint();
		}

	}

	/**
	 * Reloads the table without looking at the selection.
	 */
	private void SearchDb() {
		UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
		par_Main.refreshDb();
	}

	private void Del() {
		try {
			UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
			// Exactly one ticked row is required, and zero rows or several rows each get their own
			// message.
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlTmp = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
				MessageBox msg = new MessageBox("确定删除该缴款书吗？", 2, 3);
				msg.setVisible(true);
				// Any dialog result other than 1 cancels before the service is looked up.
				if (msg.result != 1) {
					return;
				}
				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/bankbusiness/bankcollectinput/conf/BankCollectInput_conf.xml");
				IBS_BankCollectInput beanBankCollectInput = (IBS_BankCollectInput) beanfactory
						.getBean("UnTax.BankCollectInput_Service");
				XMLData xmlDb = new XMLData();
				xmlDb.put("savetype", "del");
				// The delete request carries savetype "del" and main_id from the row's chr_id, and
				// a row without chr_id throws a NullPointerException that the catch below reports.
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				// When the print-flag setting from Util is anything but "0", only rows with
				// printflag "0" are deleted. A printed row (printflag "1") with lateflag "false"
				// is refused, and any other combination does nothing and shows no message. With
				// the setting "0", the row is deleted whatever its print state.
				if (!"0".equals(Util.getuntax_bankcollectinputprintflag())) {
					if (xmlTmp.get("printflag").toString().equals("0")) {
						beanBankCollectInput.SaveDb(xmlDb, null);
						new MessageBox("您选择的代收数据删除成功！", 3, 1).show();
						par_Main.refreshDb();
					} else if (xmlTmp.get("printflag").toString().equals("1")) {
						if (xmlTmp.get("lateflag").toString().equals("false")) {
							new MessageBox("对不起，当前缴款单据已经打印，您不可以删除！", 3, 1)
									.show();
						}
					}
				} else {
					beanBankCollectInput.SaveDb(xmlDb, null);
					new MessageBox("您选择的代收数据删除成功！", 3, 1).show();
					par_Main.refreshDb();
				}
			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要删除的单位开单代收单据！", 2, 1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据删除！", 3, 1).show();
			}
		} catch (Exception err) {
			// The error goes to standard output and a dialog, and the table is not refreshed.
			System.out.println("银行维护修改:" + err.toString());
			new MessageBox("删除失败:" + err.toString(), 3, 1).show();
		}
	}

	private void Mod() {
		try {
			UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlTmp = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
				// Uses the same print-flag gate as Del, but a permitted row opens the edit window
				// instead of being deleted.
				if (!"0".equals(Util.getuntax_bankcollectinputprintflag())) {
					if (xmlTmp.get("printflag").toString().equals("0")) {
						// The edit window gets the panel and the current urlType and DoMethod, not
						// the selected row.
						new UI_BankCollectInput_Edit(par_Main, this.urlType, this.DoMethod);
					} else if (xmlTmp.get("printflag").toString().equals("1")) {
						if (xmlTmp.get("lateflag").toString().equals("false")) {
							new MessageBox("对不起，当前缴款单据已经打印，您不可以修改！", 3, 1)
									.show();
						}
					}
				} else {
					new UI_BankCollectInput_Edit(par_Main, this.urlType, this.DoMethod);
				}
			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要修改的缴款单据！", 2, 1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据修改！", 3, 1).show();
			}
		} catch (Exception err) {
			System.out.println("银行维护修改:" + err.toString());
			new MessageBox("修改失败:" + err.toString(), 3, 1).show();
		}

	}

	private void Sub() {
		try {
			UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
			// Opens the edit window without checking the selection, and a failure is only printed,
			// with no dialog.
			new UI_BankCollectInput_Edit(par_Main, this.urlType, this.DoMethod);
		} catch (Exception err) {
			System.out.println("批量代扣代收:" + err.toString());
		}
	}

	private void RePrint() {
		UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
		// Accepts any number of ticked rows and passes the whole list to RePrintCollect. The
		// success message shows whenever that call returns, and exceptions are not caught here.
		if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择要打印的缴款书！", 2, 1).show();
		} else {
			par_Main.RePrintCollect(par_Main.lTable.getSelectedDataByCheckBox());
			new MessageBox("选择的缴款书重打印成功！", 2, 1).show();
		}
	}

	private void Print() {
		UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
		if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
			// Print takes no argument, so the panel works from its own state once this check
			// confirms exactly one ticked row.
			par_Main.Print();
		} else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择要打印的缴款书！", 2, 1).show();
		} else {
			new MessageBox("对不起，系统只允许选择一条单据打印！", 3, 1).show();
		}
	}

	private void ErasePrint() {
		UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
		// flagStr is never changed, so it adds nothing to the messages below.
		String flagStr = "";
		try {
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlRow = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);

				// A row with checkearne "1" is refused before any confirmation, and a row without
				// checkearne throws into the catch.
				String sCheckearneflag = xmlRow.get("checkearne").toString();
				if (sCheckearneflag.equals("1")) {
					new MessageBox("您选择的缴款书已经核收，不允许作废！", 3, 1).show();
					return;
				}

				MessageBox msg = new MessageBox("确定要将单号为" + xmlRow.get("bill_no") + "的缴款书" + flagStr
						+ "作废并重新打印吗？", 2, 3);
				msg.setVisible(true);
				if (msg.result != 1) {
					return;
				}

				// type "0" is put on the row object taken from the selection before it goes to
				// ErasePrintCollect, and the table is reloaded only after that call returns.
				xmlRow.put("type", "0");
				par_Main.ErasePrintCollect(xmlRow);
				par_Main.refreshDb();
			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要" + flagStr + "作废重打印的单据！", 2, 1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据" + flagStr + "作废！", 3, 1).show();
			}
		} catch (Exception err) {
			System.out.println("单位开单银行代收维护:" + err.toString());

			new MessageBox("" + flagStr + "作废失败:" + err.toString(), 3, 1).show();
		}
	}

	private void Gathering() {
		UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
		// Accepts one or more rows, and unlike the other handlers it also guards against a null
		// list.
		List list = par_Main.lTable.getSelectedDataByCheckBox();

		if (list == null || list.size() <= 0) {
			new MessageBox("请选择一条应收数据进行实收！", 2, 1).show();
			return;
		}

		try {
			MessageBox msg = new MessageBox("确定要将所选择的缴款书进行收款吗？", 2, 3);
			msg.setVisible(true);
			if (msg.result != 1) {
				return;
			}

			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/bankbusiness/bankcollectinput/conf/BankCollectInput_conf.xml");
			IBS_BankCollectInput beanBankCollectInput = (IBS_BankCollectInput) beanfactory
					.getBean("UnTax.BankCollectInput_Service");

			XMLData xmlTmp = null;

			// The selection is read again after the confirmation dialog. Rows go to addGathering
			// one at a time. If one fails, the rows before it are already sent, the table is
			// refreshed and the error is shown.
			List listTmp = par_Main.lTable.getSelectedDataByCheckBox();

			for (int i = 0; i < listTmp.size(); i++) {
				xmlTmp = (XMLData) listTmp.get(i);
				beanBankCollectInput.addGathering(xmlTmp);
			}
			// The success message and refresh come only after the loop has sent every row.
			new MessageBox("支票登记数据实收成功！", 2, 1).show();
			par_Main.refreshDb();
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("实收失败:" + err.toString(), 3, 1).show();
			// Unlike the other handlers' catch blocks, this one reloads the table after reporting
			// the error.
			par_Main.refreshDb();
		}
	}

	private void Erase() {
		try {
			UI_BankCollectInput_Main par_Main = (UI_BankCollectInput_Main) getModulePanel();
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlTmp = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);

				// Follows the same checkearne rule as ErasePrint, but the row goes to the
				// service's EraseList rather than to the panel, and no type field is set.
				String sCheckearneflag = xmlTmp.get("checkearne").toString();
				if (sCheckearneflag.equals("1")) {
					new MessageBox("您选择的缴款书已经核收，不允许作废！", 3, 1).show();
					return;
				}

				MessageBox msg = new MessageBox(
						"确定要将单号为" + xmlTmp.get("bill_no") + "的缴款书作废吗？", 2,
						3);
				msg.setVisible(true);
				if (msg.result != 1) {
					return;
				}

				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/bankbusiness/bankcollectinput/conf/BankCollectInput_conf.xml");
				IBS_BankCollectInput beanBankCollectInput = (IBS_BankCollectInput) beanfactory
						.getBean("UnTax.BankCollectInput_Service");
				// The service is looked up only after the confirmation, and a failure in the
				// lookup or in EraseList is reported by the catch without refreshing the table.
				beanBankCollectInput.EraseList(xmlTmp);
				new MessageBox("您选择的缴款书作废成功！", 3, 1).show();
				par_Main.refreshDb();
			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要作废的缴款书！", 2, 1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据作废！", 3, 1).show();
			}
		} catch (Exception err) {
			System.out.println("银行收款作废:" + err.toString());
			new MessageBox("银行收款作废失败:" + err.toString(), 3, 1).show();
		}
	}
}
