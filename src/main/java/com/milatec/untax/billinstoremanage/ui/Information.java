/*
 * Shows a message dialog with a detail table built from the components in Information.xml. The
 * three constructors store their arguments and all end in initize, so constructing the dialog also
 * displays it. initize fills the table, optionally zero-padding bill numbers, and binds every
 * button in "bpanel" to a RefAdapter on this dialog. click handles those buttons: it closes the
 * dialog or shows and hides the table.
 */
package com.milatec.untax.billinstoremanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

public class Information extends JDialog {

	private InputFrame main = null;

	private List listData = null;

	private String mess;

	/**
	 * Target width for bill numbers; 0 or less leaves the rows unchanged.
	 */
	private int billLength = 0;

	/**
	 * When non-null, written into each row as untax_billname_id, but only while billLength is
	 * positive.
	 */
	private String billType = null;

	// 明细表
	FPanel panelOutTable;

	public Information(List listData, InputFrame main, String mess) {
		super(main);
		this.listData = listData;
		this.setTitle("消息");
		this.main = main;
		this.mess = mess;
		initize();
	}

	public Information(List listData, InputFrame main, String mess,
			int billLength) {
		super(main);
		this.listData = listData;
		this.setTitle("消息");
		this.main = main;
		this.mess = mess;
		this.billLength = billLength;
		initize();
	}

	public Information(List listData, InputFrame main, String mess,
			int billLength, String billType) {
		super(main);
		this.listData = listData;
		this.setTitle("消息");
		this.main = main;
		this.mess = mess;
		this.billLength = billLength;
		this.billType = billType;
		initize();
	}

	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billinstoremanage/xml/Information.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			// -- 明细表
			FListPanel mxTable = new FListPanel();
			mxTable.create("400005001003004");
			panelOutTable = (FPanel) panel.getSubControl("panel_02");
			panelOutTable.add(mxTable);
			// The rows are modified in place, so the caller's XMLData objects also end up holding
			// the padded values.
			if (billLength > 0) {
				List newListData = new ArrayList();
				if (listData != null) {
					for (int i = 0; i < listData.size(); i++) {
						XMLData newXmlData = (XMLData) listData.get(i);
						System.out.println("newXmlData.toString() : "
								+ newXmlData.toString());
						// A row without bgn_bill_no or end_bill_no throws NullPointerException
						// here, which the outer catch prints, and the dialog is never shown.
						String bgn = newXmlData.get("bgn_bill_no").toString();
						String end = newXmlData.get("end_bill_no").toString();
						String x_end = end;
						// Left-pads with zeros: with billLength 8 and end "123", the loop runs 5
						// times and gives "00000123". A number already longer than billLength is
						// kept as it is.
						for (int j = 0; j < (billLength - end.length()); j++) {
							x_end = "0" + x_end;
						}
						newXmlData.put("end_bill_no", x_end);
						String x_bgn = bgn;
						for (int j = 0; j < (billLength - bgn.length()); j++) {
							x_bgn = "0" + x_bgn;
						}
						newXmlData.put("bgn_bill_no", x_bgn);
						if (billType != null) {
							newXmlData.put("untax_billname_id", billType);
						}
						newListData.add(newXmlData);
					}
				}
				mxTable.setData(newListData);
			} else {
				mxTable.setData(listData);
			}

			// 调整加入的组件.
			this.getContentPane().add(panel);
			// 设置点击监听事件
			List list = UITools.getControlByType((FPanel) panel
					.getSubControl("bpanel"), "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			((FLabel) panel.getSubControl("billtitle")).setTitle(this.mess);
			((FPanel) panel.getSubControl("panel_01")).setSize(650, 200);
			Dimension d = new Dimension(650, 400);
			this.setSize(d);
			// Centers the dialog on screen: with a 1920-pixel-wide screen, x = (1920 - 650) / 2 =
			// 635.
			this.setLocation((java.awt.Toolkit.getDefaultToolkit()
					.getScreenSize().width - d.width) / 2,
					(java.awt.Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setVisible(true);
		} catch (Exception err) {
			// Any failure while building the dialog is only printed, leaving it unsized and
			// invisible.
			System.out.println(err.toString());
		}
	}

	/**
	 * Reads the source control's id through a reflective getId call, so any button without that
	 * method is logged and ignored.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			// 取得id
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// 关闭
		if (id.equalsIgnoreCase("que_row")) {
			try {
				this.dispose();
			} catch (Exception err) {
			}
		}

		// Toggles the detail table, shrinking the dialog to 400x200 when the table is hidden and
		// growing it to 400x400 when it is shown, re-centering it each time.
		if (id.equalsIgnoreCase("list_row")) {
			try {
				if (panelOutTable.isVisible()) {
					panelOutTable.setVisible(false);
					panelOutTable.setSize(0, 0);
					Dimension d = new Dimension(400, 200);
					this.setSize(d);
					this.setLocation((java.awt.Toolkit.getDefaultToolkit()
							.getScreenSize().width - d.width) / 2,
							(java.awt.Toolkit.getDefaultToolkit()
									.getScreenSize().height - d.height) / 2);
					this.setVisible(true);
				} else {
					panelOutTable.setVisible(true);
					panelOutTable.setSize(400, 300);
					Dimension d = new Dimension(400, 400);
					this.setSize(d);
					this.setLocation((java.awt.Toolkit.getDefaultToolkit()
							.getScreenSize().width - d.width) / 2,
							(java.awt.Toolkit.getDefaultToolkit()
									.getScreenSize().height - d.height) / 2);
					this.setVisible(true);
				}
			} catch (Exception err) {
			}
		}

	}
}
