/*
 * Handles the toolbar commands of the bill distribution screen. On each event, actionPerformed
 * reads the DoMethod parameter and dispatches to one of these: opening the edit window, deleting,
 * reloading, moving records through audit steps, voiding, collecting print data, or splitting a
 * distribution's remaining ranges. Most commands act on the rows ticked in the main panel's
 * lTable, and before changing anything they call checkThisLive to confirm each row is still
 * current. Several commands also refuse rows for which judgeBillIsEnd reports the final state.
 * After a change, the current page is reloaded and a count message is shown. Creating a record may
 * first need a license check, in which checkSalarySysCanUse and checkMAC share the rm field.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.license.License;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.salary.util.ReturnMessage;
import com.milatec.untax.billinstoremanage.ui.UI_BillDistribute_Edit;
import com.milatec.untax.billinstoremanage.ui.UI_BillDistribute_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class BillDistributeAction extends CommonAction {
	/**
	 * Command name from the action's DoMethod parameter, refreshed on every event; it is also
	 * passed to UI_BillDistribute_Edit so the edit window receives the command that opened it.
	 */
	private String DoMethod;//当前窗口传来的参数

	private FListPanel parentTable;//父窗体传来的表
	
	private UI_BillDistribute_Main bgMain;
	
	/**
	 * Result shared by checkSalarySysCanUse and checkMAC: the first sets its flag, the second only
	 * checks the MAC while that flag is true, and both return this same field.
	 */
	private ReturnMessage rm = new ReturnMessage();
	
	/**
	 * Assigned in the add branch just before checkSalarySysCanUse, which reads from it; it stays
	 * null until then.
	 */
	private License license;
	
	/**
	 * Keys read from the license file: MAC_NAME for the permitted MAC value, SYS_ID_NAME for the
	 * list of subsystem codes.
	 */
	private static String MAC_NAME = "MAC号";

	private static String SYS_ID_NAME = "子系统编码列表";
	
	
	public void actionPerformed(ActionEvent e) {
		// toString throws if the parameter is missing, and this happens before the try block, so
		// it is not turned into a message box.
		DoMethod = this.getParameter("DoMethod").toString();
		bgMain = (UI_BillDistribute_Main) this.getModulePanel();
		parentTable = ((UI_BillDistribute_Main) this.getModulePanel()).lTable;

		try {

			if (DoMethod.equals("add")) {//DoMethod  用来判断是否是新建OK
				
				//加载非税许可文件signature
				IBS_BillPubManage bsPB = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
				// Only the exact string "1" turns on the license check; any other value opens the
				// edit window directly.
				if (bsPB.isUseLicense().equals("1")) {
					String licenseZipFile = null;
					try {
						
						licenseZipFile = super.getClass().getResource(
								"/license/license.zip").getFile();
					} catch (Exception ex) {
						new Exception("WEB-INF/classes/license/license.zip文件不存在");
					}

					// license must be assigned before checkSalarySysCanUse runs, because that
					// method reads this.license.
					this.license = new License("License.key", "License.txt");
					// The edit window opens only when both the subsystem and MAC checks pass;
					// otherwise a fixed message is shown and the command stops.
					this.rm = this.checkSalarySysCanUse();
					if (this.rm.isTrue()) {
						new UI_BillDistribute_Edit((UI_BillDistribute_Main) this
								.getModulePanel(), DoMethod);//DoMethod  用来判断是否是新建OK
					} else {
						new MessageBox("非税系统不被许可使用，请申请正确的许可文件！",
								2,
								1).show();
						return;
					}
					
					
				}else {
					new UI_BillDistribute_Edit( 
							(UI_BillDistribute_Main) this.getModulePanel(),DoMethod);//DoMethod  用来判断是否是新建OK
				}
				
				

			} else if (DoMethod.equals("del")) {

				this.deleteData();

			} else if (DoMethod.equals("find")) {

				((UI_BillDistribute_Main) this
						.getModulePanel())
						.setTableData(1,
								((UI_BillDistribute_Main) this
										.getModulePanel()).pageRows);

			} else if (DoMethod.equals("update")) {

				this.updataData();

			} else if (DoMethod.equals("songshen")) {

				List list;
				// Pattern shared by the audit commands: require a ticked row, confirm (any result
				// other than 1 cancels), stop if checkThisLive reports a stale row, call audit
				// with a direction, report the count and reload the current page.
				list = bgMain.lTable.getSelectedDataByCheckBox();

				if ((list) != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【"
							+ this.getDisplay_title() + "】吗？",
							2,
							3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					if (checkThisLive()) {
						return;
					}
					// audit receives all ticked rows in one call, here with direction NEXT.
					bgMain.BillDistributeBean.audit(list,
							bgMain.moduleID, "NEXT", "送审",
							"UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
					new MessageBox("已经有" + list.size() + "条数据"
									+ this.getDisplay_title() + "！",
							2,
							1).show();

					bgMain.setTableData(
							bgMain.pageIndex,
							bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！",
							2,
							1).show();
				}

			} else if (DoMethod.equals("shenhe")) {

				List list;
				list = bgMain.lTable.getSelectedDataByCheckBox();

				if ((list) != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【"
							+ this.getDisplay_title() + "】吗？",
							2,
							3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					if (checkThisLive()) {
						return;
					}
					bgMain.BillDistributeBean.audit(list,
							bgMain.moduleID, "NEXT", "审核",
							"UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
					new MessageBox("已经有" + list.size() + "条数据"
							+ this.getDisplay_title() + "！",
							2,
							1).show();

					bgMain.setTableData(bgMain.pageIndex,
							bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！",
							2,
							1).show();
				}

			} else if (DoMethod.equals("tuihui")) {

				List list;
				list = bgMain.lTable.getSelectedDataByCheckBox();

				if ((list) != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【"
							+ this.getDisplay_title() + "】吗？",
							2,
							3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					if (checkThisLive()) {
						return;
					}
					// Same steps as the branches above, but audit is called with BACK.
					bgMain.BillDistributeBean.audit(list,
							bgMain.moduleID, "BACK", "退回",
							"UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
					new MessageBox("已经有" + list.size() + "条数据"
							+ this.getDisplay_title() + "！",
							2,
							1).show();

					bgMain.setTableData(
							bgMain.pageIndex,
							bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！",
							2,
							1).show();
				}
				
			} else if (DoMethod.equals("queren")) {

				List list;
				list = bgMain.lTable.getSelectedDataByCheckBox();

				// Unlike the other audit commands, this one asks for no confirmation before
				// checkThisLive and audit.
				if ((list) != null && list.size() > 0) {
					if (checkThisLive()) {
						return;
					}
					bgMain.BillDistributeBean.audit(list,
							bgMain.moduleID, "NEXT", "确认",
							"UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
					new MessageBox("已经有" + list.size() + "条数据"
									+ this.getDisplay_title() + "！",
							2,
							1).show();

					bgMain.setTableData(
							bgMain.pageIndex,
							bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！",
							2,
							1).show();
				}

			} else if (DoMethod.equals("discard")) {

				List list;
				list = bgMain.lTable.getSelectedDataByCheckBox();

				if ((list) != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【"
							+ this.getDisplay_title() + "】吗？",
							2,
							3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					if (checkThisLive()) {
						return;
					}
					
					// 如果已经被使用;那么可以被作废
					for (int i = 0; i < list.size(); i++) {
						XMLData xmldata = (XMLData) list.get(i);
						List checkList = bgMain.BillDistributeBean
								.findDataListByName(xmldata.get("chr_id")
										.toString());

						for (int j = 0; j < checkList.size(); j++) {
							XMLData mxdata = (XMLData) checkList.get(j);
							if (bgMain.BillDistributeBean
									.verdictcheckAreaIsUsed(
											mxdata.get("untax_billname_id")
													.toString(),
											mxdata.get("bgn_bill_no")
													.toString(),
											mxdata.get("end_bill_no")
													.toString(), mxdata.get(
													"en_id").toString())) {
								new MessageBox("票据区间已经被使用！",
										2,
										1).show();
							}
						}
						// 退还作废区间 ,en_id ;
						bgMain.BillDistributeBean.gobackDataThis(
								"UNTAX_0_BILLDISTRIBUTE_area", checkList,
								xmldata.get("en_id").toString());

					}

					// Runs after the ranges of all rows have been handed back;
					// comebackBillStateList then rolls back the state of the whole list in one
					// call.
					bgMain.BillDistributeBean.audit(list,
							bgMain.moduleID, "RECALL", "作废",
							"UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
					// 票据状态回退
					bgMain.BillDistributeBean.comebackBillStateList(list);
					new MessageBox("已经有" + list.size() + "条数据"
							+ this.getDisplay_title() + "！",
							2,
							1).show();

					bgMain.setTableData(bgMain.pageIndex,
							bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！",
							2,
							1).show();
				}
				
             //非税作废到作废待审
			} else if (DoMethod.equals("discard_songshen")) {

				List list;
				list = bgMain.lTable.getSelectedDataByCheckBox();

				if ((list) != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【"
							+ this.getDisplay_title() + "】吗？",
							2,
							3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					if (checkThisLive()) {
						return;
					}

					// endList and endChecks are parallel: index i in both refers to the same row
					// and its range list, so the second loop can pair them without another lookup.
					List endList = new ArrayList();
					List endChecks = new ArrayList();
					for (int i = 0; i < list.size(); i++) {
						XMLData xmldata = (XMLData) list.get(i);
						
						//判断是否是终审状态;如果是终审才能进行作废!
						IBS_BillPubManage bsPB = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
						// Rows that judgeBillIsEnd rejects are skipped here and in the return
						// pass, yet still go to audit and the count below. For example, with three
						// ticked rows of which rows 1 and 3 are final, two rows have their ranges
						// returned while audit and the message cover all three.
						if (bsPB.judgeBillIsEnd("UNTAX_0_BILLDISTRIBUTE", xmldata.get("chr_id").toString())) {						
							
							List checkList = bgMain.BillDistributeBean
									.findDataListByName(xmldata.get("chr_id")
											.toString());

							for (int j = 0; j < checkList.size(); j++) {
								XMLData mxdata = (XMLData) checkList.get(j);
								if (bgMain.BillDistributeBean
										.verdictcheckAreaIsUsed(
												mxdata
														.get("untax_billname_id")
														.toString(),
												mxdata.get("bgn_bill_no")
														.toString(),
												mxdata.get("end_bill_no")
														.toString(),
												mxdata.get("en_id").toString())) {
									// Every record is checked before any range is returned, so
									// returning here leaves the whole batch unchanged.
									new MessageBox(
											"第" + (i+1) + "行票据区间已经被使用！",
											2,
											1)
											.show();
									return;
								}

								
							}
							endList.add(xmldata);
							endChecks.add(checkList);
						}
					}
					// Second pass, reached only when no range of any collected row was in use;
					// each row's ranges are returned and its state rolled back one row at a time.
					for (int i = 0; i < endList.size(); i++) {
						XMLData xmldata = (XMLData) endList.get(i);
						// 退还作废区间 ,en_id ;
						bgMain.BillDistributeBean.gobackDataThis(
								"UNTAX_0_BILLDISTRIBUTE_Area", (List) endChecks.get(i),
								xmldata.get("en_id").toString());
						// 作废后票据状态回退
						List temList = new ArrayList();
						temList.add(xmldata);
						bgMain.BillDistributeBean
								.comebackBillStateList(temList);
					}

					
					bgMain.BillDistributeBean.audit(list,
							bgMain.moduleID, "RECALL", "作废",
							"UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");

					new MessageBox("已经有" + list.size() + "条数据"
							+ this.getDisplay_title() + "！",
							2,
							1).show();

					bgMain.setTableData(bgMain.pageIndex,
							bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！",
							2,
							1).show();
				}

			}

			else if (DoMethod.equals("yulan")) {// 打印按钮是否点击
				// UI_BillDistribute_Main.java 框中选择所要选择的一行数据
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list.size() <= 0) {
					new MessageBox("请选择一条数据！",
							2,
							1).show();
					return;
				}

				// Collects the user name and a value that Util.generatePrintData builds from the
				// ticked rows' chr_id fields.
				XMLData yldata = new XMLData();

				yldata.put("user", Global.getUserName());

				yldata.put("main_id", Util.generatePrintData(list, "chr_id"));
			}
			else if (DoMethod.equals("redistribute")) {// 判断是否点击票据拆分按钮
				// 验证必须选择一条数据
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list.size() <= 0) {
					new MessageBox("请选择一条数据！",
							2,
							1).show();
					return;
				}
				// 不能多条数据同时进行票据拆分
				if (list.size() > 1) {
					new MessageBox("只能选择一条数据！",
							2,
							1).show();
					return;
				}

				// The size checks above leave exactly one row, so this loop body runs once.
				for (int i = 0; i < list.size(); i++) {
					XMLData xmldata = (XMLData) list.get(i);
					// 必须是终状态才能进行票据拆分
					IBS_BillPubManage bsPB = (IBS_BillPubManage) BeanFactoryUtil
							.getBeanFactory(
									"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
							.getBean("UnTax.BillPubManage_Service");
					// If the row is not in its final state, nothing further happens and no message
					// is shown.
					if (bsPB.judgeBillIsEnd("UNTAX_0_BILLDISTRIBUTE", xmldata
							.get("chr_id").toString())) {

						// 验证所选择的区间是否都是新区间,都是原区间,有些是新建和有些为原区间
						List checkList = bgMain.BillDistributeBean
								.findDataListByName(xmldata.get("chr_id")
										.toString());
						// 已使用的区间数
						int usedFlag = 0;
						// 未使用的区间数
						int newFlag = 0;
						// 可以拆分的区间数
						int okFlag = 0;
						for (int j = 0; j < checkList.size(); j++) {
							XMLData mxdata = (XMLData) checkList.get(j);
							// Each range's isnull flag is counted: "1" as used, "2" as new, "0" as
							// splittable; any other value is counted nowhere.
							XMLData temp = bgMain.BillDistributeBean
									.verdictcheckAreaIsUsed1(
											mxdata.get("untax_billname_id")
													.toString(), mxdata.get(
													"bgn_bill_no").toString(),
											mxdata.get("end_bill_no")
													.toString(), mxdata.get(
													"en_id").toString(),
											mxdata.get("chr_id").toString());
							// 如果被使用了;则++
							if (temp.get("isnull").toString().equals("1")) {
								usedFlag++;
							} else if (temp.get("isnull").toString()
									.equals("2")) {
								newFlag++;
							}
							// 可以拆分的
							if (temp.get("isnull").toString().equals("0")) {
								okFlag++;
							}
						}
						// 如果全部被使用了提示
						if (usedFlag == checkList.size()) {
							new MessageBox("票据区间已经全部被使用，不可拆分！",
									2,
									1).show();
							return;
						}
						// 如果停留在初始状态(区间都没有被使用过)
						if (newFlag == checkList.size()) {
							new MessageBox("票据区间还未被使用，不需要拆分！",
									2,
									1).show();
							return;
						}

						// 如果仅存在某些区间可以拆分
						if (okFlag > 0) {
							MessageBox msg1 = new MessageBox("确定进行票据剩余拆分么？",
									2,
									3);
							msg1.show();
							if (msg1.getResult() == 1) {
								new UI_BillDistribute_Edit(
										(UI_BillDistribute_Main) this
												.getModulePanel(), DoMethod);
							} else {
								return;
							}

						}
						// 部分区间已使用、部分区间未使用时也进行拆分
						else if (okFlag == 0 && usedFlag > 0 && newFlag > 0) {
							MessageBox msg1 = new MessageBox("确定进行票据剩余拆分么？",
									2,
									3);
							msg1.show();
							if (msg1.getResult() == 1) {
								// 执行拆分功能
								new UI_BillDistribute_Edit(
										(UI_BillDistribute_Main) this
												.getModulePanel(), DoMethod);
							} else {
								return;
							}

						}
					}
				}
			}
		} catch (Exception err) {
			// Any exception from the branches above, including those rethrown by updataData, is
			// shown as its toString text.
			new MessageBox(err.toString(), 2,
					1).show();

		}

	}

	/**
	 * Only a single ticked row can be edited; zero or several rows show the shared choose message.
	 */
	public void updataData() throws Exception {

		if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
			try {
				List billData = bgMain.lTable.getSelectedDataByCheckBox();
				XMLData xmlTemp = (XMLData) billData.get(0);
				IBS_BillPubManage bsPB = (IBS_BillPubManage) BeanFactoryUtil
						.getBeanFactory(
								"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
						.getBean("UnTax.BillPubManage_Service");
				// A final-state row cannot be edited; an exception from this check is printed and
				// rethrown to actionPerformed.
				if (bsPB.judgeBillIsEnd("UNTAX_0_BILLDISTRIBUTE", xmlTemp.get(
						"chr_id").toString())) {
					new MessageBox("第1行数据已经终审，不能修改！",
							2,
							1).show();
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// Runs after the final-state check, so a row that is both final and stale gets the
			// final-state message.
			if (checkThisLive()) {
				return;
			}
			new UI_BillDistribute_Edit((UI_BillDistribute_Main) this
					.getModulePanel(), DoMethod);
		} else {
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	public void deleteData() {
		try {
			
			parentTable = ((UI_BillDistribute_Main) this.getModulePanel()).lTable;
			
			if ((parentTable.getSelectedDataByCheckBox()).size() <= 0) {
				ShowMessage.showMessageBox("public", "chose");
				return;
			} else {
				// Any result other than 1 from the delete confirmation cancels.
				int bg = ShowMessage.showMessageBoxCanel("billreceive", "del");
				if (bg != 1) {
					return;
				}
			}
			
			if (checkThisLive()) {
				return;
			}

			// 查找所选择的行数,来循环验证是否可以删除
			try {
				List billData = bgMain.lTable.getSelectedDataByCheckBox();
				// All rows are validated before any is deleted, so one final-state row, reported
				// as row i+1, aborts the whole batch.
				for (int i = 0; i < billData.size(); i++) {
					XMLData xmlTemp = (XMLData) billData.get(i);
					// 校验票据分配是否是终审状态 用于校验传递进来的票据主表编码chr_id
					IBS_BillPubManage bsPB = (IBS_BillPubManage) BeanFactoryUtil
							.getBeanFactory(
									"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
							.getBean("UnTax.BillPubManage_Service");
					if (bsPB.judgeBillIsEnd("UNTAX_0_BILLDISTRIBUTE", xmlTemp
							.get("chr_id").toString())) {
						new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！",
								2,
								1).show();
						return;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

				List billData = bgMain.lTable.getSelectedDataByCheckBox();
				XMLData retData = null;
				// 循环删除所选择的数据
				if (billData != null && billData.size() > 0) {

					// Each ticked row is deleted by its own deleteByName call; an exception stops
					// the loop and is reported by the outer catch with getMessage.
					for (int i = 0; i < billData.size(); i++) {
						retData = (XMLData) billData.get(i);
						// 根据主表中的主键进行级联删除(明细表)
						bgMain.BillDistributeBean.deleteByName(retData);
					}
				}

			
			bgMain.setTableData(bgMain.pageIndex,
					bgMain.pageRows);
			// billData still holds the selection read before the reload, so the count is the
			// number of ticked rows.
			new MessageBox("已经有" + billData.size() + "条数据"
					+ this.getDisplay_title() + "！",
					2,
					1).show();
		} catch (Exception err) {

			new MessageBox(err.getMessage(),
					2,
					1).show();
			err.printStackTrace();
		}

	}

	
	/**
	 * Returns true, after naming the first such row, when judgeBillIsLive reports true for any
	 * ticked row; callers treat true as a reason to stop. An exception during the check is printed
	 * and gives false, so callers carry on.
	 */
	private boolean checkThisLive() throws Exception {
		try {
			List billData = bgMain.lTable.getSelectedDataByCheckBox();
			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);
				IBS_BillPubManage bsPB = (IBS_BillPubManage) BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
				if (bsPB.judgeBillIsLive("UNTAX_0_BILLDISTRIBUTE", xmlTemp.get("chr_id").toString(),bgMain.moduleID,
						bgMain.status,bgMain.all_status)) {
					new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！",
							2,
							1).show();
					return true;
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
		return false;
	}
	
	public ReturnMessage checkSalarySysCanUse() {
		// indexOf matches the text "400" anywhere in the subsystem list string.
		String sysIds = this.license.read(SYS_ID_NAME);

		if (sysIds.indexOf("400") >= 0) {
			 // The flag must be set to true before checkMAC, which skips its check when the flag
			 // is false.
			 this.rm.setTrue(true);
	            //校验MAC：
	           this.rm = checkMAC();
	        }else{
	        	this.rm.setTrue(false);
	           this.rm.setMessage("非税系统不被许可使用，请申请正确的许可文件！");
	        }	
		     return this.rm;

	}

	/**
	 * checkMAC
	 * 
	 * @return ReturnMessage
	 */
	public ReturnMessage checkMAC() {
		// When the flag is already false, the result is returned unchanged.
		if (this.rm.isTrue()) {
			// Only a result equal to "yes", in any letter case, counts as a match.
			String result = this.license.check(MAC_NAME, "");
			System.out.println("许可的MAC:" + this.license.read(MAC_NAME));
			if (result.equalsIgnoreCase("yes")) {
				this.rm.setTrue(true);
			} else {
				this.rm.setTrue(false);
				this.rm.setMessage("同许可文件中许可的MAC不一致，请申请正确的许可文件！");
			}
		}
		return this.rm;
	}

}
