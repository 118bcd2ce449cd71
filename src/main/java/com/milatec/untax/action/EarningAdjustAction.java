/*
 * Dispatches toolbar clicks for the earning-adjust panel. actionPerformed reads the "DoMethod" key
 * and, through one if/else chain, takes one of several paths: it opens an edit dialog, deletes one
 * selected row through a service loaded from a Spring XML config, or passes the selection to the
 * panel's earningadjustBean.audit with a direction of "NEXT", "BACK" or "RECALL". After a change
 * it reloads the panel's current page through setTableData. Exceptions that a branch does not
 * catch itself reach the outer catch, which prints them and shows their message in a MessageBox.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.earningadjust.ibs.IBS_EarningAdjust;
import com.milatec.untax.earningadjust.ui.UI_EarningAdjust_Main;
import com.milatec.untax.earningadjust.ui.UI_ListAdjust_Edit;
import com.milatec.untax.earningadjust.ui.UI_SearchStraightdeal_Edit;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class EarningAdjustAction extends CommonAction {


	private static final long serialVersionUID = 1L;

	/**
	 * Holds the action key of the latest event; it is overwritten at the start of every click.
	 */
	private String DoMethod;
	
	/**
	 * Reassigned on each actionPerformed, so the branches and ShowWfLog work on the panel that is
	 * current when the click happens.
	 */
	private UI_EarningAdjust_Main bgMain = (UI_EarningAdjust_Main) this
			.getModulePanel();

	
	 
	public void actionPerformed(ActionEvent e) {
		// The "DoMethod" parameter must be present; if it is missing, the NullPointerException is
		// thrown here, before the try block, so no message box appears.
		DoMethod = this.getParameter("DoMethod").toString();
		bgMain = (UI_EarningAdjust_Main) this.getModulePanel();
		System.out.println("DoMethod -> " + DoMethod);
		
		try {

			// Keys are compared case-sensitively, and a key that matches no branch does nothing.
			if (DoMethod.equals("seachStraight")) {

			
				new UI_SearchStraightdeal_Edit(bgMain, DoMethod);

			} else if (DoMethod.equals("del")) {
				// Delete needs exactly one selected row: with zero or with more than one, a
				// message is shown and nothing is deleted.
				if (bgMain.lTable.getSelectedData().size() <= 0) {
					new MessageBox("请选择需要删除的调整记录！", 2, 1)
							.show();
					return;
				}
				if (bgMain.lTable.getSelectedData().size() > 1) {
					new MessageBox("对不起，系统只允许选择一条单据删除！",
							2, 1).show();
					return;
				}

				XMLData xmlTmp = (XMLData) bgMain.lTable.getSelectedData()
						.get(0);
				// The row is tagged with the module ID before it is handed to delCollectionData.
				xmlTmp.put("ModuleID", bgMain.getModuleID());

				MessageBox msg = new MessageBox("您确定要删除改调整记录吗?",
						2, 3);
				msg.show();

				// Only a result of 1 from the confirmation box goes on to delete; any other result
				// leaves the data as it is.
				if (msg.getResult() == 1) {

					try {
						// The service is looked up by bean name from the module's XML config each
						// time a delete runs.
						BeanFactory factory = BeanFactoryUtil
								.getBeanFactory("com/milatec/untax/earningadjust/conf/EarningAdjust_conf.xml");
						IBS_EarningAdjust beanearningadjust = (IBS_EarningAdjust) factory
								.getBean("UnTax.EarningAdjust_Service");
						beanearningadjust.delCollectionData(xmlTmp);
						// The reload keeps pageIndex and pageRows, so after the delete the user
						// stays on the same page.
						bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
					} catch (Exception err) {
						System.out.println("2:" + err.toString());
						new MessageBox("删除失败:" + err.getMessage(),
								3, 1).show();
						return;
					}

				}

			} else if (DoMethod.equals("find")) {
				// A new search goes back to page 1, so a smaller result set is never asked for a
				// page past its end.
				bgMain.pageIndex = 1;
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
			} else if (DoMethod.equals("update")) {
				List tList = bgMain.lTable.getSelectedData();
				if (tList.size() <= 0) {
					// Both checks throw the same message, which the outer catch shows, so update
					// goes on only with exactly one row.
					throw new Exception("请选择一条数据！");
				}
				if (tList.size() > 1) {
					throw new Exception("请选择一条数据！");
				}
				new UI_ListAdjust_Edit((UI_EarningAdjust_Main) this.getModulePanel(),
						"update");
			} 
			else if (DoMethod.equals("songshen")) {
				List list = bgMain.lTable.getSelectedData();
				if (list.size() <= 0) {
					new MessageBox("请选择要一条数据！", 2,
							1).show();
					return;
				}

				// Of the audit branches, only this one asks for confirmation; the others call
				// audit at once.
				MessageBox msg = new MessageBox("        确认送审!",
						2, 3);
				msg.show();
				if (msg.getResult() != 1) {
					return;
				}
				// The whole selection goes in one audit call, and the message counts list.size();
				// for example, three selected rows report 3.
				bgMain.earningadjustBean.audit(list, bgMain.moduleID, "NEXT", "送审",
						"UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST");
				new MessageBox("已经有" + list.size() + "条数据成功送审！",
						2, 1).show();
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
			}  else if (DoMethod.equals("shenhe")) {
				List list = bgMain.lTable.getSelectedData();
				if (list.size() <= 0) {
					new MessageBox("请选择要一条数据！", 2,
							1).show();
					return;
				}
				// Here audit failures are caught locally and shown with their own prefix; in the
				// other audit branches they fall through to the outer catch.
				try {

					bgMain.earningadjustBean.audit(list, bgMain.moduleID, "NEXT", "审核",
							"UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST");
					new MessageBox("已经有" + list.size() + "条数据审核通过！",
							2, 1).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} catch (Exception err) {
					System.out.println("2:" + err.toString());
					new MessageBox("审核失败:" + err.getMessage(),
							3, 1).show();
					return;
				}

			} else if (DoMethod.equals("tuihui")) {
				List list = bgMain.lTable.getSelectedData();
				if (list.size() <= 0) {
					new MessageBox("请选择要一条数据！", 2,
							1).show();
					return;
				}
				bgMain.earningadjustBean.audit(list, bgMain.moduleID, "BACK", "退回",
						"UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST");
				new MessageBox("已经有" + list.size() + "条数据退回！",
						2, 1).show();
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);

			}
			
			else if (DoMethod.equals("unAudited")) {

			List list = bgMain.lTable.getSelectedData();
			if (list.size() <= 0) {
				new MessageBox("请选择要一条数据！", 2,
						1).show();
				return;
			}
			// Every selected row is checked with qryCheckTally first, and if any one of them
			// returns true, no row is recalled.
			for (int i = 0; i < list.size(); i++) {

				XMLData xmlTmp = (XMLData) list.get(i);

				if (bgMain.earningadjustBean.qryCheckTally(xmlTmp)) {

					new MessageBox("对不起,您选择的记录中已存在记账数据，不能撤消审核！",
							2, 1).show();
					return;
				}

			}

			bgMain.earningadjustBean.audit(list, bgMain.moduleID, "RECALL", "反审核",
					"UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST");
			new MessageBox("已经有" + list.size() + "条数据反审核通过！",
					2, 1).show();
			bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);

		} else if (DoMethod.equals("print")) {

			// Print errors go to the console and are shown to the user.
			try {
				print();
			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox("打印失败:" + e1.getMessage(),
						3, 1).show();
			}

			
		} else if (DoMethod.equals("wflog")) { 
			   ShowWfLog();
			} 
						
		} catch (Exception err) {
			System.out.println("工具条按钮事件:" + err.toString());
			new MessageBox(err.getMessage(), 1, 1)
					.show();
			return;

		}
	}
	
	/**
	 * 打印
	 * @throws Exception 
	 */
	private void print() throws Exception {
		UI_EarningAdjust_Main par_Main = (UI_EarningAdjust_Main) this.getModulePanel();
		// Print reads the checkbox selection (getSelectedDataByCheckBox), not getSelectedData as
		// the branches above do, and prints only when exactly one row is checked.
		if(par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
			
			        XMLData xmlwhere = new XMLData();
			        // Only the row's chr_id is sent as the report filter; a row without chr_id
			        // throws from toString, and print's caller shows that error.
			        xmlwhere.put("chr_id", ((XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0)).get("chr_id").toString());
				Util.printReportFrom(Global.mainFrame, xmlwhere,
						"401504", false, "调整打印");
		}
		else if(par_Main.lTable.getSelectedDataByCheckBox().size() == 0){			
			new MessageBox("请选择需要打印的收入调整单据！", 2, 1).show();
			
		}
		else{
			new MessageBox("对不起，系统只允许选择一条单据打印！", 2, 1).show();
		}
	}
	
	private void ShowWfLog() {
	    // The wait cursor covers the selection check and the dialog, and it is set back to the
	    // default after whichever branch runs.
	    Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    List lSelectData = this.bgMain.lTable.getSelectedDataByCheckBox();
	    if (lSelectData.size() == 1)
	    {
	      XMLData data = (XMLData)lSelectData.get(0);

	      String entityId = data.get("chr_id").toString();
	      String table_name = "UNTAX_EARNINGADJUST";

	      // Opens the data-flow dialog for the row's chr_id, against the same table name that the
	      // audit calls use.
	      new UIVisualDataFlowDialog(entityId, table_name);
	    } else if (lSelectData.size() == 0) {
	      new MessageBox("请选择要查看的业务数据！", 2, 1).show();
	    } else {
	      new MessageBox("对不起，系统只能选择一条业务数据进行查看！", 3, 1).show();
	    }
	    Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	  }

}
