/*
 * Shows a modal tree of collecting banks, loaded through UnitItemManage_Operation, and on confirm
 * merges the checked banks into the bank table of the dialog that opened it. The constructor
 * builds and shows the dialog in jbInit. Because the dialog is modal, showing it blocks until one
 * of the buttons disposes it. Button clicks reach mouseClicked, which reads the clicked control's
 * id by reflection and then either merges and closes or just closes. The isnew flag decides which
 * parent type the table is read from and written back to.
 */
package com.milatec.untax.basedata.unititemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.income.ui.UI_Income_Approve;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * UI_BankTree 征收银行
 */
public class UI_BankTreeDialog extends JDialog {
	private FPanel bankTreePanel = null;

	private FTree bankTree = null;

	private List selectedDatas = null;

	private JDialog parentView = null;

	/**
	 * When true, parentView must be a UI_UnitItemManage_Modify, and when false a
	 * UI_Income_Approve; any other parent fails the cast when OK is pressed.
	 */
	boolean isnew;
	private UnitItemManage_Operation op = new UnitItemManage_Operation();

	public UI_BankTreeDialog(JFrame frame, JDialog parentView, boolean isnew) {
		super(frame, "征收银行", true);
		this.parentView = parentView;
		this.isnew = isnew;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jbInit() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/unititemmanage/xml/UI_BankTreeDialog.xml");
			bankTreePanel = (FPanel) factory.createControlById("bank_panel");
			this.getContentPane().add(bankTreePanel);

			bankTree = (FTree) bankTreePanel.getSubControl("bank_tree");
			// Every bank from getAllbank is shown, with chr_code as the node code and chr_name as
			// the label, under the given root text.
			bankTree.setDataBySpecCode(op.getAllbank(), "chr_code", "chr_name",
					"征收银行");

			List btn = null;
			btn = UITools.getControlByType(this, "button");
			for (int i = 0; i < btn.size(); i++) {
				((FButton) btn.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}
		} catch (Exception e) {
			// When loading fails, the dialog is disposed and the method returns early, so it is
			// never sized or shown.
			e.printStackTrace();
			new MessageBox("征收银行加载失败", 2, 1).show();
			dispose();
			return;
		}
		this.setResizable(false);
		this.setSize(400, 480);
		this.setLocation(150, 150);
		this.setVisible(true);
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		// Only a left click sets id; any other button leaves it empty, so it matches neither
		// branch and the click does nothing.
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {

				e1.printStackTrace();
				return;
			}
		}

		if (id.equalsIgnoreCase("btn_ok")) {
			selectedDatas = this.bankTree.getAllSelectedDatas();
		
			List newbanks=null;
			if(isnew){
				newbanks = ((UI_UnitItemManage_Modify) parentView)
					.getBankinfosTableData();
			}
			else{
				newbanks = ((UI_Income_Approve) parentView)
					.getBankinfosTableData();
			}
			if(newbanks==null)
				newbanks = new ArrayList();
		
			// Each checked bank is added unless a row with the same chr_id, compared
			// case-insensitively, is already in the table; for example, rows {A1} plus checked
			// {a1, B2} give {A1, B2}. Banks added earlier in this loop count as existing, so a
			// repeated selection is added once.
			for (int i = 0; selectedDatas != null && i < selectedDatas.size(); i++) {
				XMLData newData = (XMLData) selectedDatas.get(i);
				String chr_id = newData.get("chr_id").toString();
				// 判断数据是否已经存在
				Boolean isExis = false;
				for (int j = 0; j < newbanks.size(); j++) {
					if (chr_id.equalsIgnoreCase(((XMLData) newbanks.get(j))
							.get("chr_id").toString())) {
						isExis = true;
						break;
					}
				}
				if (!isExis) {
					newbanks.add(newData);
				}
			}
			if(isnew){
				((UI_UnitItemManage_Modify) parentView).setBankinfosTableData(newbanks);
			}
			else{
				((UI_Income_Approve) parentView).setBankinfosTableData(newbanks);
			}
			this.dispose();
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			/* 取消 */
			this.dispose();
		}
	}

	public List getSelectedDatas() {
		return selectedDatas;
	}
}
