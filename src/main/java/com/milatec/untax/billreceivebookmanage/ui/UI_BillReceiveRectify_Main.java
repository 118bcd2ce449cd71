/*
 * Lists units filtered by a status combo box and moves checked rows between status "0" and "1".
 * initize builds the screen from an XML layout, adding a query panel and a list panel. It wires
 * the combo box so each change runs valueChanged, which swaps toolbar buttons through
 * toolBarChange and reloads the list through refreshDb. doMod and doUnMod send one status write
 * per row, keyed by "chr_id", through the shared operation object and then reload. Buttons are
 * looked up in the toolbar by code and module id, so createToolBar must run before any
 * toolBarChange.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;

public class UI_BillReceiveRectify_Main extends FModulePanel {
	private FQueryPanel qTable;
	public FListPanel lTable;
	public String sSeach = "";
	public FComboBox cmbxstatus;
	/**
	 * Static, so every instance shares the view ids read in initize, and each new build overwrites
	 * them.
	 */
	private static String Billrectify_top;
	private static String Billrectify_qry;

	/**
	 * These are button codes, not control ids; setButtonVisable maps each one to a toolbar control
	 * id for this module.
	 */
	private static final String BUTTON_SEARCH = "400005005006001";

	private static final String BUTTON_MOD = "400005005006002";
	private static final String BUTTON_UNMOD = "400005005006003";

	private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();

	public UI_BillReceiveRectify_Main() {

	}

	/**
	 * Builds the screen; any exception is printed and shown, and leaves the panel partly built.
	 */
	public void initize() {

		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billreceivebookmanage/xml/UI_BillReceiveRectify_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			Billrectify_top = ConfigUtil.getStrViewObject("receivebook",
					"rectify_id");

			Billrectify_qry = ConfigUtil.getStrViewObject("receivebook",
					"rectifyqry_id");

			qTable = new FQueryPanel();
			qTable.create(Billrectify_qry);
			FPanel panelQTable = (FPanel) panel.getSubControl("qTable");
			panelQTable.add(qTable);

			// The combo box is looked up in the query area only after the query panel has been
			// added. Its value drives both the list filter and the toolbar state, so it must exist
			// before refreshDb runs.
			cmbxstatus = (FComboBox) panelQTable.getSubControl("cmbxstatus");
			cmbxstatus.addValueChangeListener(new RefValueChange(this));
			lTable = new FListPanel();
			lTable.create(Billrectify_top);
			FPanel panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			add(panel);

			// The toolbar must exist before toolBarChange looks up buttons in it. Buttons then
			// start in the status "0" layout, whatever the combo box shows.
			createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());

			refreshDb();

			toolBarChange("0");

			lTable.addMouseListener(new RefMouseAdapter(this));

			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
			new MessageBox("界面初始化失败:" + err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * Status is read before the source is identified, so a null combo value throws here first. The
	 * source id is fetched by reflection; if that fails, the error is logged and no refresh
	 * happens. Only a change from cmbxstatus swaps the buttons, but a change from any other source
	 * still reloads the list.
	 */
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		String status = "";
		status = cmbxstatus.getValue().toString();
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		try {
			if (id.equalsIgnoreCase("cmbxstatus")) {
				toolBarChange(status);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		refreshDb();
	}

	public void refreshDb() {
		try {
			// A null or empty "ien_id" query field becomes "" before it is passed on. Any failure,
			// such as a null combo value, is only printed, and the finally block still restores
			// the cursor.
			XMLData xmlQuery = qTable.getData();
			Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			String tree = "";
			if (xmlQuery.get("ien_id") != null
					&& !xmlQuery.get("ien_id").toString().equals("")) {
				tree = xmlQuery.get("ien_id").toString();
			}

			List lstData = op.findBillReceiveRectifyByStatus(
					cmbxstatus.getValue().toString(), tree);

			// A null or empty result clears the rows first; setData is still called with that same
			// list.
			if (lstData == null || lstData.size() < 1) {
				lTable.removeData();
			}
			lTable.setData(lstData);
		} catch (BeansException e) {

			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Sets every checked row to status "1", one call per row. A failure stops the loop, earlier
	 * rows stay changed, its error is shown instead of the success message, and the refresh still
	 * follows.
	 */
	public void doMod() {

		if (lTable.getSelectedDataByCheckBox().size() > 0) {
			try {
				List list = null;
				list = lTable.getSelectedDataByCheckBox();
				XMLData temp = null;

				for (int i = 0; i < list.size(); i++) {
					temp = (XMLData) list.get(i);
					op.Rectify(temp.get("chr_id").toString(), "1");
				}
				MessageBox mesg = new MessageBox("操作成功", 2, 1);
				mesg.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox(e.getMessage(), 2, 1).show();
			}

			refreshDb();
		} else {
			MessageBox msg = new MessageBox("请选择单位项目！", 2, 1);
			msg.setVisible(true);
		}
	}

	/**
	 * Undo accepts exactly one checked row. On failure only the stack trace is printed: no message
	 * is shown and the list is not reloaded, unlike doMod.
	 */
	public void doUnMod() {
		if (lTable.getSelectedDataByCheckBox().size() == 1) {
			XMLData temp = null;
			temp = (XMLData) lTable.getSelectedDataByCheckBox().get(0);
			try {
				op.Rectify(temp.get("chr_id").toString(), "0");
				MessageBox mesg = new MessageBox("操作成功", 2, 1);
				mesg.setVisible(true);
				refreshDb();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (lTable.getSelectedDataByCheckBox().size() > 1) {
			MessageBox msg = new MessageBox("一次只能撤销一个单位！", 2, 1);
			msg.setVisible(true);
		} else {
			MessageBox msg = new MessageBox("请选择单位！", 2, 1);
			msg.setVisible(true);
		}
	}

	/**
	 * Any status other than "0" or "1" leaves every button as it is. Example: status "1" shows
	 * search and undo and hides the mark button.
	 */
	public void toolBarChange(String status) throws Exception {
		// 0未整改
		// 1已整改

		if (status.equals("0")) {
			setButtonVisable(getModuleID(), this.getToolbarPanel(),
					UI_BillReceiveRectify_Main.BUTTON_SEARCH, true);
			setButtonVisable(getModuleID(), this.getToolbarPanel(),
					UI_BillReceiveRectify_Main.BUTTON_UNMOD, false);
			setButtonVisable(getModuleID(), this.getToolbarPanel(),
					UI_BillReceiveRectify_Main.BUTTON_MOD, true);

		}
		if (status.equals("1")) {
			setButtonVisable(getModuleID(), this.getToolbarPanel(),
					UI_BillReceiveRectify_Main.BUTTON_SEARCH, true);
			setButtonVisable(getModuleID(), this.getToolbarPanel(),
					UI_BillReceiveRectify_Main.BUTTON_UNMOD, true);
			setButtonVisable(getModuleID(), this.getToolbarPanel(),
					UI_BillReceiveRectify_Main.BUTTON_MOD, false);
		}
	}

	/**
	 * If the code has no button id for this module, or the toolbar has no control with that id,
	 * the code is printed and visibility stays unchanged. Exceptions from the lookup pass to the
	 * caller.
	 */
	public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,
			String sBtnCode, boolean isShow) throws Exception {
		String buttonId = op.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
		if (buttonId == null) {
			System.out.println(sBtnCode);
			return;
		}
		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
		if (setButton == null) {
			System.out.println(sBtnCode);
			return;
		}
		setButton.setVisible(isShow);
	}
}
