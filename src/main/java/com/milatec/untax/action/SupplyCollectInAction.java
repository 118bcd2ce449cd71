/*
 * Routes the toolbar commands of the batch-withholding summary panel to handlers, choosing the
 * handler by the "DoMethod" parameter compared without regard to case, so "Search" and "search"
 * both search, and an unknown value does nothing. Each event first stores the current module panel
 * in par_Main, and every handler reads its checkbox selection from that panel: the template table
 * lTable when building a summary, and the payment-book table coTable for the other commands.
 * Handlers that change data ask for confirmation through a MessageBox, call the operation object
 * or the panel, and then call refreshDb so the tables show the new state.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.supplypersonnel.ui.UI_SupplyCollectIn_Main;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

public class SupplyCollectInAction extends CommonAction {
	private static final long serialVersionUID = -6472498982264651333L;

	/**
	 * Reassigned at the start of every actionPerformed, so the handlers work only after it has
	 * been set there.
	 */
	public UI_SupplyCollectIn_Main par_Main = null;
	String DoMethod = null;
	/**
	 * One operation object is created per action instance and reused for every command.
	 */
	private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();

	public void actionPerformed(ActionEvent e) {
		// If getParameter returns null, toString throws a NullPointerException before any handler
		// runs.
		DoMethod = getParameter("DoMethod").toString();
		par_Main = (UI_SupplyCollectIn_Main) this.getModulePanel();

		if (DoMethod.equalsIgnoreCase("search")) {
			SearchDb();
		} else if (DoMethod.equalsIgnoreCase("collect")) {
			BuildCollect();
		} else if (DoMethod.equalsIgnoreCase("print")) {
			Print();
		} else if (DoMethod.equalsIgnoreCase("reprint")) {
			RePrint();
		} else if (DoMethod.equalsIgnoreCase("erase")) {
			Erase();
		} else if (DoMethod.equalsIgnoreCase("undo")) {
			unDoCollect();
		} else if (DoMethod.equalsIgnoreCase("eraseprint")) {
			ErasePrint();
		}
	}

	private void Print() {
		// Exactly one checked row is needed: one row prints, zero rows asks for a selection, and
		// two or more rows are refused.
		if (par_Main.coTable.getSelectedDataByCheckBox().size() == 1) {
			par_Main.Print();
		} else if (par_Main.coTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择要打印的缴款书！",
					2, 1).show();
		} else {
			new MessageBox(
					"对不起，系统只允许选择一条单据打印！",
					3, 1).show();
		}
	}

	private void SearchDb() {
		par_Main.refreshDb();
	}

	private void BuildCollect() {
		try {
			// Exactly one checked template is needed, and its chr_id identifies it both for the
			// completeness check and for the summary request.
			if (null != par_Main.lTable.getSelectedDataByCheckBox()
					&& par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				// 选中一条，判断此代扣模板当前代扣是否全部完成，如全部完成弹出票据种类选择窗口，生成汇总缴款
				String supplytemplet_id = ((XMLData) par_Main.lTable
						.getSelectedDataByCheckBox().get(0)).get("chr_id")
						.toString();
				// The summary is refused while canBuildCollect returns false for this template.
				if (!op.canBuildCollect(supplytemplet_id)) {
					// 有未扣款人员，提示
					MessageBox msg = new MessageBox("扣款截止时间前还有未扣款的代扣人员，不能进行汇总，请检查！",
							2, 1);
					msg.setVisible(true);
				} else {
					// 全部已代扣，生成汇总缴款书
					MessageBox msg = new MessageBox("确认根据所选择批量代扣模板生成汇总缴款书吗?",
							2, 3);
					msg.setVisible(true);
					// A result of 1 is the only answer that continues; any other answer ends the
					// method without changes.
					if (msg.result == 1) {
						// The bill type is asked for only after confirmation; a null return means
						// the choice was cancelled and the user was already told, so nothing is
						// built.
						String billTypeId = selectBillTypeId();
						if (billTypeId == null) {
							return;
						}
						XMLData data  = new XMLData();
						// The template id and the chosen bill type go together in one XMLData
						// passed to BuildTotalCollect.
						data.put("supplytemplet_id", supplytemplet_id);
						data.put("billtye_id", billTypeId);
						op.BuildTotalCollect(data);
						new MessageBox("成功将选择的代扣模板对应的明细信息汇总成 1 张缴款书！",
								3, 1).show();
						par_Main.refreshDb();
					}
				}
			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() > 1) {
				MessageBox msg = new MessageBox("一次只能选择一条代扣模版！",
						2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("请选择所要汇总的代扣模版！",
						2, 1);
				msg.setVisible(true);
			}
		} catch (Exception err) {
			System.out.println("批量代扣生成汇总缴款书:" + err.toString());
			new MessageBox("汇总缴款书失败:" + err.toString(),
					3, 1).show();
		}
	}
	
	/**
	 * Opens a tree chooser over the source "UNTAX_BILLTYPE" with an empty condition and returns
	 * the chosen node's chr_id. It returns null after a cancellation message when nothing is
	 * chosen or when chr_id is null or an empty string, so both cases are treated alike.
	 */
	private String selectBillTypeId() {
		// 选择票据ID
		JDialog dialog =  new JDialog();
		String title = "报表样式";
		String source = "UNTAX_BILLTYPE";
		String condition = "";
		XMLData selectData = Util.TreeChooseDialog(dialog,title,source,condition,true);
		if (selectData == null) {
			new MessageBox("您没有选择票据样式，汇总被取消！", 2, 1).setVisible(true);
			return null;
		}
		Object billTypeIdObj = selectData.get("chr_id");
		if (billTypeIdObj != null && billTypeIdObj.toString().length() > 0) {
			return billTypeIdObj.toString();
		}
		else
		{
			new MessageBox("您没有选择票据样式，汇总被取消！", 2, 1).setVisible(true);
			return null;
		}
		
	}
	
	private void RePrint() {
		// Unlike Print, any number of checked rows above zero is accepted, and the whole list goes
		// to RePrintCollect.
		if (par_Main.coTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择要打印的缴款书！", 2,
					1).show();
			return;
		}
		par_Main.RePrintCollect(par_Main.coTable.getSelectedDataByCheckBox());
	}

	private void Erase() {
		try {
			if (par_Main.coTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlTmp = (XMLData) par_Main.coTable
						.getSelectedDataByCheckBox().get(0);
				// Checks run in this order: already erased, never printed, already paid by the
				// bank, and the first match stops with its message. The flags are compared as the
				// strings "true" and "false", so a missing flag throws here and ends in the catch
				// below.
				if (xmlTmp.get("eraseflag").toString().equals("true")) {
					new MessageBox("您选择的单据已经作废,请确认！",
							2, 1).show();
					return;
				}
				if (xmlTmp.get("printflag").toString().equals("false")) {
					new MessageBox("您选择的单据没有打印过,不需作废,请确认！",
							2, 1).show();
					return;
				}
				if (xmlTmp.get("payflag").toString().equals("true")) {
					new MessageBox("您选择的单据银行已经收款,不可以作废！",
							2, 1).show();
					return;
				}
				MessageBox msg = new MessageBox("确定要将单号为"
						+ xmlTmp.get("bill_no") + "的缴款书作废吗？",
						2, 3);
				msg.setVisible(true);
				if (msg.result == 1) {
					XMLData xmlDb = new XMLData();
					// Only the row's chr_id is sent, under the key "main_id", to EraseCollectList.
					xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
					op.EraseCollectList(xmlDb);
					new MessageBox("您选择的汇总缴款书作废成功！",
							3, 1).show();
					par_Main.refreshDb();
				}
			} else if (par_Main.coTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要作废的集中解缴单据！",
						2, 1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据作废！",
						3, 1).show();
				return;
			}
		} catch (Exception err) {
			System.out.println("集中解缴维护:" + err.toString());
			new MessageBox("作废失败:" + err.toString(),
					3, 1).show();
		}

	}

	private void unDoCollect() {
		try {
			// One confirmation covers all checked rows, and the whole list is passed to
			// unDoCollect at once.
			if (par_Main.coTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要撤销的缴款书！", 2,
						1).show();
				return;
			}
			MessageBox msg = new MessageBox("确认撤销您所选择的汇总缴款书吗?",
					2, 3);
			msg.setVisible(true);
			if (msg.result == 1) {
				op.unDoCollect(par_Main.coTable.getSelectedDataByCheckBox());
				new MessageBox("您选择的汇总缴款书撤销成功！",
						3, 1).show();
				par_Main.refreshDb();
			}
		} catch (Exception err) {
			// On failure the error is shown and the tables are not refreshed.
			new MessageBox("撤销失败:" + err.toString(),
					3, 1).show();
		}

	}
	
	private void ErasePrint() {
        try {
            // Unlike Erase, only the paid flag is checked here, so a row that is unprinted or
            // already erased still reaches ErasePrintCollect after confirmation.
            if (par_Main.coTable.getSelectedDataByCheckBox().size() == 1) {
                XMLData xmlRow = (XMLData) par_Main.coTable.getSelectedDataByCheckBox().get(0);
                if (xmlRow.get("payflag").toString().equals("true")) {
                    new MessageBox("您选择的单据银行已经收款,不可以作废！", 2, 1).show();
                    return;
                }
                MessageBox msg = new MessageBox("确定要将单号为" + xmlRow.get("bill_no") + "的缴款书作废并重新打印吗？", 2, 3);
                msg.setVisible(true);
                if (msg.result != 1) {
                    return;
                }
                par_Main.ErasePrintCollect(xmlRow);
                par_Main.refreshDb();
            } else if (par_Main.coTable.getSelectedDataByCheckBox().size() == 0) {
                new MessageBox("请选择要作废重打印的汇总缴款单据！", 2, 1).show();
            } else {
                new MessageBox("对不起，系统只允许选择一条单据作废！", 3, 1).show();
            }
        } catch (Exception err) {
            // Only getMessage is shown, without the exception class and without output to stdout.
            new MessageBox(err.getMessage(), 1, 1).show();
        }

    }


}
