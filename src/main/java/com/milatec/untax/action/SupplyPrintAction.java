/*
 * Dispatches the print module's commands by the "DoMethod" parameter compared without regard to
 * case. "query" refreshes the panel, "print" opens an edit window for one checked row, "RePrint"
 * passes all checked rows to the panel, and "ErasePrint" erases and reprints one row after
 * confirmation. Every handler works on the lTable of the panel stored in par_Main at the start of
 * each event.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.supplypersonnel.ui.UI_SupplyPrint_Edit;
import com.milatec.untax.supplypersonnel.ui.UI_SupplyPrint_Main;

import java.awt.event.ActionEvent;

public class SupplyPrintAction extends CommonAction {
	private static final long serialVersionUID = -6472498982264651333L;

	public UI_SupplyPrint_Main par_Main = null;
	String DoMethod = null;

	public void actionPerformed(ActionEvent e) {
		DoMethod = getParameter("DoMethod").toString();
		par_Main = (UI_SupplyPrint_Main) this.getModulePanel();
		System.out.println("DoMethod :" + DoMethod);
		if (DoMethod.equalsIgnoreCase("query")) {
			SearchDb();
		} else if (DoMethod.equalsIgnoreCase("print")) {
			Print();
		} else if (DoMethod.equalsIgnoreCase("RePrint")) {
			RePrint();
		} else if (DoMethod.equalsIgnoreCase("ErasePrint")) {
			ErasePrint();
		}
	}

	private void Print() {
		try {
			if (null != par_Main.lTable.getSelectedDataByCheckBox()
					&& par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
				// Creating UI_SupplyPrint_Edit with the panel and the one-row selection list is
				// the whole print step; nothing else follows in this method.
				UI_SupplyPrint_Edit regEdit = new UI_SupplyPrint_Edit(
						par_Main, par_Main.lTable.getSelectedDataByCheckBox());
			} else if (par_Main.lTable.getSelectedDataByCheckBox().size() > 1) {
				MessageBox msg = new MessageBox("一次只能选择一条要打印的数据！",
						2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("请选择所要打印的数据！",
						2, 1);
				msg.setVisible(true);
			}
		} catch (Exception err) {
			// Exceptions are only printed to stdout, and the user sees no message.
			System.out.println("批量代扣模版增加:" + err.toString());

		}
	}

	private void SearchDb() {
		par_Main.refreshDb();
	}

	private void RePrint() {
		if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择要打印的缴款书！", 2,
					1).show();
		} else {
			par_Main.RePrintCollect(par_Main.lTable.getSelectedDataByCheckBox());
			// The success message appears whenever RePrintCollect returns without throwing.
			new MessageBox("选择的缴款书重打印成功！", 2,
					1).show();
		}
	}
	
	private void ErasePrint() {
        try {
            // Unlike the summary module, no flag of the row is checked before confirmation, so the
            // row goes straight to ErasePrintCollect and the table is then refreshed.
            if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
                XMLData xmlRow = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
                MessageBox msg = new MessageBox("确定要将该缴款书作废并重新打印吗？", 2, 3);
                msg.setVisible(true);
                if (msg.result != 1) {
                    return;
                }

                par_Main.ErasePrintCollect(xmlRow);
                par_Main.refreshDb();
            } else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
                new MessageBox("请选择要作废重打印的直接缴款单据！", 2, 1).show();
            } else {
                new MessageBox("对不起，系统只允许选择一条单据作废！", 3, 1).show();
            }
        } catch (Exception err) {
            System.out.println("批量代扣作废重打印维护:" + err.toString());
            new MessageBox("作废失败:" + err.toString(), 3, 1).show();
        }

    }

}
