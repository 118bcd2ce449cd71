/*
 * Handles the bill allow-print module's toolbar commands: actionPerformed reads the DoMethod
 * parameter, stores it and the module panel in fields, and dispatches to a handler. Add and the
 * two edit commands open an edit dialog. Delete, audit, un-audit and return loop over the rows
 * checked in the panel's table, pass each row to the service bean from the module's Spring config,
 * then refresh the panel. The Audited command first validates or fills each row's detail bill
 * ranges, and only then runs the shared audit handler; print sends the checked row ids to a
 * report.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAllowPrint;
import com.milatec.untax.billprintmanage.ui.UI_BillAllowPrint_Edit;
import com.milatec.untax.billprintmanage.ui.UI_BillAllowPrint_Main;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 票据名称:票据允领 方法处理类
 */
public class BillAllowPrintAction extends CommonAction {

	/**
	 * Set from the DoMethod parameter on every event before dispatch; the Audited handler reads it
	 * again, so handlers depend on actionPerformed having assigned it first.
	 */
	String DoMethod = null;
	/**
	 * Module panel cast on every event; every handler reads its table selection or refreshes it
	 * through this field.
	 */
	private UI_BillAllowPrint_Main parentMain = null;

	/**
	 * 构造方法
	 */
	public BillAllowPrintAction() {
	}

	/**
	 * 按 DoMethod 参数调用本类中对应方法,并进行简单处理.
	 * 
	 * @param e
	 *            ActionEvent 事件对象
	 */
	public void actionPerformed(ActionEvent e) {
		// Matching is exact and case-sensitive for every command except print, which ignores case;
		// an unrecognised command does nothing.
		this.DoMethod = getParameter("DoMethod").toString();
		this.parentMain = (UI_BillAllowPrint_Main) this.getModulePanel();
		if (DoMethod.equals("Add")) {
			this.Add();
		} else if (DoMethod.equals("Mod")) {
			this.Mod();
		} else if (DoMethod.equals("Mod1")) {
			this.Mod1();
		} else if (DoMethod.equals("Del")) {
			this.Del();
		} else if (DoMethod.equals("Qry")) {
			this.Qry();

		} else if (DoMethod.equals("Audited")) {

			/**
			 * 审核逻辑
			 * 
			 * 审核前检查每条记录的票据区间：未填起始号码时可由系统生成，
			 * 否则检查区间是否已被使用。
			 */
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
			// The service bean is looked up anew for each command; every handler uses the same
			// config path and bean name.
			IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) factory
					.getBean("UnTax.BillAllowPrint_Service");

			List billData = parentMain.lTable
					.getSelectedDataByCheckBox();

			// Each checked main row is validated in turn. A row that fails, is declined or throws
			// returns from the method, so the audit handler is not reached for any row, and
			// updateBillNo calls already made for earlier rows are not undone here.
			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);
				try {
					XMLData newTemp = new XMLData();

					// The condition is this main row's chr_id, bound as main_id. It fetches the
					// detail lines of this main row.
					newTemp.put("Condition", xmlTemp.get("chr_id").toString());
					List findList = beanBillAllowPrint
							.getBillAllowPrintDetail(newTemp);

					// Counts detail lines whose start number is null, "0" or empty; one such line
					// is enough to send the whole row down the generate path.
					int flag = 0;
					for (int n = 0; n < findList.size(); n++) {
						XMLData ptData = (XMLData) findList.get(n);
						if (null == ptData.get("bgn_bill_no")
								|| ptData.get("bgn_bill_no").equals("0")
								|| ptData.get("bgn_bill_no").equals("")) {
							flag++;
						}
					}
					if (flag > 0) {
						MessageBox msg = new MessageBox("第" + (i + 1)
								+ "行请输入起始号码,是否由系统自动生成？",
								2, 3);
						msg.setVisible(true);
						// Only a result of 1 continues; any other answer shows a reminder to enter
						// start numbers and stops the whole audit.
						if (msg.result != 1) {
							new MessageBox("第" + (i + 1) + "行请输入起始号码！",
									2, 1)
									.show();
							return;
						} else {
							// Generation rewrites the range of every detail line of the row,
							// including lines that already had a start number.
							for (int n = 0; n < findList.size(); n++) {
								XMLData ptData = (XMLData) findList.get(n);
								Object billTypeIdObj = ptData.get("billtype_id");
								Object printNumOBj = ptData.get("print_num");
								// fenshu is recomputed as print_num times the pack count for the
								// bill type, e.g. 5 times 100 gives 500; if either input is null,
								// the line's existing fenshu is used below.
								if (null != billTypeIdObj
										&& null != printNumOBj) {
									BigInteger print_num = new BigInteger(
											printNumOBj.toString());
									ptData
											.put(
													"fenshu",
													print_num
															.multiply(new BigInteger(
													beanBillAllowPrint
													.getPackNumByBillType(billTypeIdObj.toString()))));
								}

								// The start comes from getBillMaxNum for the bill type, and the
								// end is start plus fenshu minus 1, e.g. start 1001 with fenshu
								// 500 gives end 1500.
								String bgn_bill_no = beanBillAllowPrint
										.getBillMaxNum(ptData.get("billtype_id")
												.toString());
								String end_bill_no = "";

								BigInteger big_bgn = new BigInteger(
										bgn_bill_no.toString());
								end_bill_no = ((big_bgn.add(new BigInteger(
										ptData.get("fenshu").toString().trim())))
										.subtract(new BigInteger("1")))
										.toString();

								// Both numbers are left-padded with zeros to the bill type's
								// bill_length, e.g. length 8 turns 1001 into 00001001; a value
								// already that long or longer is kept as is, and "0" is not
								// padded.
								int bill_length = 0;
								bill_length = Integer.parseInt(beanBillAllowPrint
										.findDataListByBillLength(ptData.get("billtype_id")
												.toString()).get("bill_length").toString());
								if(!bgn_bill_no.equals("0") ){
									String x_bgn = bgn_bill_no.toString();
									for(int k = 0 ;k < bill_length-bgn_bill_no.length();k++)
										x_bgn = "0"+x_bgn;
									bgn_bill_no = x_bgn;
								}
								if(!end_bill_no.equals("0") ){
									String x_end = end_bill_no.toString();
									for(int k = 0 ;k < bill_length-end_bill_no.length();k++)
										x_end = "0"+x_end;
									end_bill_no = x_end;
								}
								// The padded range is stored on the detail line identified by its
								// own chr_id.
								beanBillAllowPrint.updateBillNo(ptData
										.get("chr_id").toString(), bgn_bill_no, end_bill_no);
							}
						}
					// 检查明细中的 bgn_bill_no,end_bill_no 区间是否已被使用
					} else {
						// Rows whose lines all have start numbers are checked line by line with
						// verdictAreaIsUsed, passing the range, main id and bill type; the first
						// clash stops the audit.
						for (int n = 0; n < findList.size(); n++) {
							XMLData ptData = (XMLData) findList.get(n);
							if (beanBillAllowPrint.verdictAreaIsUsed(ptData
									.get("bgn_bill_no").toString(), ptData.get(
									"end_bill_no").toString(), ptData.get(
									"main_id").toString(), ptData.get(
									"billtype_id").toString())) {

								new MessageBox("第" + (i + 1)
										+ "行数据库已经存在相应票据区间！",
										2, 1)
										.show();
								return;
							}
						}
					}

				} catch (Exception e1) {
					// Any failure while loading, generating or checking details ends the command
					// with only a stack trace.
					e1.printStackTrace();
					return;
				}
			}
			// Reached only after every checked row passed; the audit handler still asks for its
			// own confirmation.
			this.Audited();
		} else if (DoMethod.equals("Back")) {
			this.Back();
		} else if (DoMethod.equals("unAudited")) {
			this.unAudited();
		} else if (DoMethod.equals("Audited1")) {
			// Audited1 calls the audit handler directly, skipping the range generation and checks
			// above.
			this.Audited();
		} else if (DoMethod.equalsIgnoreCase("print")) {
            try {
                List list = parentMain.lTable.getSelectedDataByCheckBox();
                if (list.size() > 0) {
                    XMLData yldata = new XMLData();
                    yldata.put("user", Global.getUserName());
                    // Util.generatePrintData combines the checked rows' chr_id values into the
                    // main_id report parameter, which is sent alongside the current user name.
                    yldata.put("main_id", Util.generatePrintData(list,
                            "chr_id"));
                    Util.printReportFrom(Global.mainFrame, yldata,
                            "401q11", false, "票据印制申请");

                } else {
                    new MessageBox("请选择一条数据！", 2,
                            1).show();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }


		}

	}

	/**
	 * 增加
	 */
	public void Add() {
		// The inputType parameter is passed to the edit dialog, opened in Add mode with the panel
		// as its parent.
		String sInputType = getParameter("inputType").toString();
		try {
			new UI_BillAllowPrint_Edit(parentMain, sInputType, "Add");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 修改
	 */
	public void Mod() {
		String sInputType = getParameter("inputType").toString();
		// Editing needs exactly one checked row; zero or several show a prompt and return.
		if (parentMain.lTable
				.getSelectedDataByCheckBox().size() != 1) {
			new MessageBox("请选择一条记录！", 2,
					1).show();
			return;
		}
		try {
			new UI_BillAllowPrint_Edit(parentMain, sInputType, "Mod");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 修改1
	 */
	public void Mod1() {
		String sInputType = getParameter("inputType").toString();
		// Same single-row rule as Mod; the dialog opens in Mod1 mode instead.
		if (parentMain.lTable
				.getSelectedDataByCheckBox().size() != 1) {
			new MessageBox("请选择一条记录！", 2,
					1).show();
			return;
		}
		try {
			new UI_BillAllowPrint_Edit(parentMain, sInputType, "Mod1");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 功能:删除
	 */
	public void Del() {

		// Deletion accepts one or more checked rows and proceeds only when the confirmation result
		// is 1.
		if (parentMain.lTable
				.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录！", 2,
					1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
				+ "】吗？", 2, 3);
		msg.setVisible(true);
		if (msg.result != 1) {
			return;
		}

		List selectedData = parentMain.lTable
				.getSelectedDataByCheckBox();

		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
			IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) factory
					.getBean("UnTax.BillAllowPrint_Service");

			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				// The module id is written into each row's data before the service call; an
				// exception stops the remaining rows and skips the refresh.
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				beanBillAllowPrint.Del(xmlTemp);
			}
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 功能:审核
	 */
	public void Audited() {

		if (parentMain.lTable
				.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录！", 2,
					1).show();
			return;
		}
		// Both branches show the same confirmation, so Audited and Audited1 confirm identically.
		if (this.DoMethod.equals("Audited")) {
			MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
					+ "】吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1)
				return;
		} else {
			MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
					+ "】吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1)
				return;
		}

		List selectedData = parentMain.lTable
				.getSelectedDataByCheckBox();

		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
			IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) factory
					.getBean("UnTax.BillAllowPrint_Service");

			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				// Each row carries the module id and the panel's Type to the service.
				xmlTemp.put("type", parentMain.Type);
				beanBillAllowPrint.Audited(xmlTemp);
			}
			// Success is reported only after every row was audited; an exception skips both this
			// message and the refresh.
			new MessageBox("【" + this.getDisplay_title() + "】成功！",
					2, 1).show();
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 反审
	 */
	public void unAudited() {
		if (parentMain.lTable
				.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录！", 2,
					1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (msg.getResult() != 1)
			return;

		List selectedData = parentMain.lTable
				.getSelectedDataByCheckBox();

		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
			IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) factory
					.getBean("UnTax.BillAllowPrint_Service");
			// When the panel's Type is "2", the whole selection is checked once with
			// getCheckModData; a false result rejects all rows before any is un-audited.
			if (parentMain.Type.equals("2")) {
				if (beanBillAllowPrint.getCheckModData(selectedData) == false) {
					new MessageBox("对不起,您选择的反终审数据中，存在上级财政已经修改的数据，不能反终审",
							2, 1).show();
					return;
				}
			}

			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				xmlTemp.put("type", parentMain.Type);
				beanBillAllowPrint.unAudited(xmlTemp);
			}
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	/**
	 * 退回
	 */
	public void Back() {
		if (parentMain.lTable
				.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录！", 2,
					1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？",
				2, 3);
		msg.setVisible(true);
		if (msg.result != 1) {
			return;
		}

		List selectedData = parentMain.lTable
				.getSelectedDataByCheckBox();

		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAllowPrint_Conf.xml");
			IBS_BillAllowPrint beanBillAllowPrint = (IBS_BillAllowPrint) factory
					.getBean("UnTax.BillAllowPrint_Service");

			// Return passes only the module id with each row, without the Type that audit and
			// un-audit add.
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				beanBillAllowPrint.Back(xmlTemp);
			}
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 查询
	 */
	public void Qry() {
		// Query only reloads the panel's data.
		this.parentMain.refreshDb();
	}

}
