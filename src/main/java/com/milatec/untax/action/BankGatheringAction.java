/*
 * Routes a command, read from the "DoMethod" parameter, to one of eight private handlers that act
 * on the module panel, which is cast to UI_BankGathering_Main. Add, PayToBank, Renew and Mod open
 * UI_BankGathering_Edit with the panel, urlType and the command name. Del, Erase and Gathering
 * read the checkbox-selected rows of the panel's table, ask for confirmation in a dialog, call a
 * service fetched from a Spring bean factory, and then refresh the panel. SearchDb only refreshes.
 * DoMethod and urlType stay in fields between events, so each handler sees the values set by the
 * latest actionPerformed.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.bankgathering.ibs.IBS_BankGathering;
import com.milatec.untax.bankbusiness.bankgathering.ui.UI_BankGathering_Edit;
import com.milatec.untax.bankbusiness.bankgathering.ui.UI_BankGathering_Main;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;

import java.awt.event.ActionEvent;

public class BankGatheringAction extends CommonAction {
	private static final long serialVersionUID = 5422011129393406835L;

	/**
	 * Keeps its last value when an event carries no DoMethod parameter, so such an event repeats
	 * the previous command.
	 */
	private String DoMethod = "";
	private String urlType = "";

	/**
	 * 方法说明：重载方法，根据出发按钮的方法，调用相应的方法
	 * */
	public void actionPerformed(ActionEvent e) {
		if (getParameter("DoMethod") != null)
			DoMethod = getParameter("DoMethod").toString();

		if (getParameter("urlType") != null) {
			urlType = getParameter("urlType").toString();
		}

		System.out.println("urlType :" + urlType);

		// Matching ignores case, so "add" or "ADD" both reach Add. An unknown or empty command
		// falls through and does nothing.
		if (DoMethod.equalsIgnoreCase("Add")) {
			// 调用 Add 方法
			Add();
		} else if (DoMethod.equalsIgnoreCase("Mod")) {
			// 调用 Mod 方法
			Mod();
		} else if (DoMethod.equalsIgnoreCase("Del")) {
			// 调用 Del 方法
			Del();
		} else if (DoMethod.equalsIgnoreCase("SearchDb")) {
			// 调用 SearchDb 方法
			SearchDb();
		} else if (DoMethod.equalsIgnoreCase("PayToBank")) {
			// 调用 PayToBank 方法
			PayToBank();
		} else if (DoMethod.equalsIgnoreCase("Renew")) {
			// 调用 Renew 方法
			Renew();
		}
		else if (DoMethod.equalsIgnoreCase("Erase")) {
			// 调用 Erase 方法
			Erase();
		}
		else if (DoMethod.equalsIgnoreCase("shishou")) {
			// 调用 Gathering 实收方法
			Gathering();
		}
	}

	/**
	 * 方法说明：调用父面板的 刷新按钮的方法
	 * */
	private void SearchDb() {
		UI_BankGathering_Main par_Main = (UI_BankGathering_Main) this
				.getModulePanel();
		par_Main.refreshDb();
	}

	/**
	 * 方法说明：执行删除操作
	 * */
	private void Del() {

		try {
			UI_BankGathering_Main par_Main = (UI_BankGathering_Main) this
					.getModulePanel();
			// Exactly one checked row is required. With zero or several checked rows, a message is
			// shown and no data changes.
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlTmp = (XMLData) par_Main.lTable
						.getSelectedDataByCheckBox().get(0);

				MessageBox msg = new MessageBox("确定删除该缴款书吗？",
						2, 3);
				msg.setVisible(true);
				// Any dialog result other than 1 leaves before building the request, so nothing is
				// sent.
				if (msg.result != 1) {
					return;
				}
				// The delete goes through the ImmeIn service's SaveDb with savetype "del", and the
				// row's chr_id is sent as main_id.
				XMLData xmlDb = new XMLData();
				xmlDb.put("savetype", "del");
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				((IBS_ImmeIn) BeanFactoryUtil.getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml")
						.getBean("UnTax.StraightDeal_Service")).SaveDb(xmlDb, null);
				new MessageBox("您选择的直接缴款单据删除成功！",
						3, 1)
						.show();

				// The panel is refreshed only after a successful delete. On failure, the catch
				// shows the error and the table is not reloaded.
				par_Main.refreshDb();

			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要删除的直接缴款单据！", 2,
						1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据删除！",
						3, 1)
						.show();
			}
		} catch (Exception err) {
			System.out.println("银行维护修改:" + err.toString());
			new MessageBox("删除失败:" + err.toString(),
					3, 1).show();
		}

	}

	/**
	 * 方法说明：执行修改的方法
	 * */
	private void Mod() {
		try {
			UI_BankGathering_Main par_Main = (UI_BankGathering_Main) this
					.getModulePanel();
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				// This is the same constructor that Add, PayToBank and Renew use; only the
				// DoMethod value passed to it differs.
				new UI_BankGathering_Edit(par_Main, urlType, DoMethod);
			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要修改的直接缴款单据！", 2,
						1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据修改！",
						3, 1)
						.show();
			}
		} catch (Exception err) {
			// Errors here are only printed to the console. No dialog is shown, unlike in Del and
			// Erase.
			System.out.println("银行维护修改:" + err.toString());
		}
	}

	/**
	 * 方法说明：增加一个银行分录
	 * */
	private void Add() {
		try {
			new UI_BankGathering_Edit((UI_BankGathering_Main) this
					.getModulePanel(), urlType, DoMethod);
		} catch (Exception err) {
			System.out.println("银行录入增加:" + err.toString());
		}
	}

	/**
	 * 方法说明：银行缴款
	 * */
	private void PayToBank() {
		try {
			new UI_BankGathering_Edit((UI_BankGathering_Main) this
					.getModulePanel(), urlType, DoMethod);
		} catch (Exception err) {
			System.out.println("银行录入缴款:" + err.toString());
		}
	}

	/**
	 * 方法说明：补录
	 * */
	private void Renew() {
		try {
			new UI_BankGathering_Edit((UI_BankGathering_Main) this
					.getModulePanel(), urlType, DoMethod);
		} catch (Exception err) {
			System.out.println("银行录入补录:" + err.toString());
		}
	}

	/**
	 * 方法说明：收款撤销
	 * */
	private void Erase() {
		try {
			UI_BankGathering_Main par_Main = (UI_BankGathering_Main) this
					.getModulePanel();
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlTmp = (XMLData) par_Main.lTable
						.getSelectedDataByCheckBox().get(0);

				// 判断是否已经核收,如果已经核收，则不允许撤销收款：
				String sCheckearneflag = xmlTmp.get("checkearne").toString();
				// A row whose checkearne is "1" is refused. Any other value goes on to the
				// confirmation step.
				if (sCheckearneflag.equals("1")) {
					new MessageBox("您选择的缴款书已经核收，不允许撤销收款！",
							3, 1)
							.show();
					return;
				}

				else {

					MessageBox msg = new MessageBox("确定要将单号为"
							+ xmlTmp.get("bill_no") + "的缴款书撤销收款吗？",
							2, 3);
					msg.setVisible(true);
					if (msg.result != 1) {
						return;
					}

					org.springframework.beans.factory.BeanFactory factory = BeanFactoryUtil
							.getBeanFactory("com/milatec/untax/bankbusiness/bankgathering/conf/BankGathering_conf.xml");
					IBS_BankGathering beanBankGathering = (IBS_BankGathering) factory
							.getBean("UnTax.BankGathering_Service");
					// The whole selected row is passed to eraseCollectionFlag, not just its id.
					beanBankGathering.eraseCollectionFlag(xmlTmp);
					new MessageBox("您选择的缴款书撤销收款成功！",
							3,
							1).show();

					par_Main.refreshDb();
				}
			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要撤销的缴款书！", 2,
						1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据撤销！",
						3, 1)
						.show();
			}
		} catch (Exception err) {
			System.out.println("银行收款撤销:" + err.toString());
			new MessageBox("银行收款撤销失败:" + err.toString(),
					3, 1).show();
		}
	}

	/**
	 * 方法说明：对所选缴款书进行实收
	 * */
	private void Gathering() {
		UI_BankGathering_Main par_Main = (UI_BankGathering_Main) this
				.getModulePanel();
		java.util.List list = par_Main.lTable.getSelectedDataByCheckBox();
		// This check sits outside the try, so a null or empty selection returns before any dialog
		// or service lookup.
		if (list == null || list.size() <= 0) {
			new MessageBox("请选择一条应收数据进行实收！", 2,
					1).show();
			return;
		}
		try {

			MessageBox msg = new MessageBox("确定要将所选择的缴款书进行收款吗？",
					2, 3);
			msg.setVisible(true);
			if (msg.result != 1) {
				return;
			}

			org.springframework.beans.factory.BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/bankbusiness/bankgathering/conf/BankGathering_conf.xml");
			IBS_BankGathering beanBankGathering = (IBS_BankGathering) factory
					.getBean("UnTax.BankGathering_Service");
			XMLData xmlTmp = null;
			// The selection is read again here instead of reusing list, and every checked row is
			// processed in table order.
			java.util.List listTmp = par_Main.lTable
					.getSelectedDataByCheckBox();
			for (int i = 0; i < listTmp.size(); i++) {
				xmlTmp = (XMLData) listTmp.get(i);

				// Each row is tagged with the panel's gatherflag and then sent by itself. If one
				// row fails, the rows before it are already gathered, the success message is
				// skipped, and a failure message is shown before the refresh.
				xmlTmp.put("gatherflag", par_Main.gatherflag);
				beanBankGathering.addGathering(xmlTmp);
			}

			new MessageBox("支票登记数据实收成功！", 2,
					1).show();
			par_Main.refreshDb();

		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("实收失败:" + err.toString(),
					3, 1).show();
			// The panel is refreshed on failure too, so rows gathered before the error appear in
			// the reloaded table.
			par_Main.refreshDb();
		}

	}

}
