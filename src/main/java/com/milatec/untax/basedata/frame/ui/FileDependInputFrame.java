/*
 * Hosts a caller-supplied input card in a modeless dialog built from an XML layout. The
 * constructor stores card and table and calls init. init wires every button to a RefAdapter on
 * this dialog, places the card in the panel_card scroll pane with small insets, and sizes and
 * centres the dialog but leaves it hidden, so the caller must show it. click dispatches on the
 * source control's getId value.
 */
package com.milatec.untax.basedata.frame.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

/**
 * 文件依据录入
 * 
 */
public class FileDependInputFrame extends JDialog {
	private static final long serialVersionUID = 1L;
	private FInputPanel card;
	private List list = null;
	private FListPanel table;

	public FileDependInputFrame(JDialog log, FInputPanel card, FListPanel table) {
		super(log, "文件依据录入", false);
		this.card = card;
		this.table = table;
		init();
	}

	private void init() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/frame/xml/FileDependInputFrame.xml");
			getContentPane().add((FPanel) factory.createControlById("panel"));

			// This local list shadows the field, so init never changes what getData returns.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i))
						.addActionListener(new RefAdapter(this));
			}
			List list_panel = UITools.getControlById(this, "panel_card");
			FScrollPane panel = (FScrollPane) list_panel.get(0);
			panel.addControl(card);
			card.setLeftInset(6);
			card.setRightInset(6);
			card.setTopInset(4);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
			// A layout failure returns before sizing, so the dialog keeps its default size.
			return;
		}
		Dimension d = new Dimension(350, 320);
		setSize(d);
		setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		setVisible(false);
	}

	public void setData() {
		list = null;
	}

	public void setData(XMLData data) {
		card.setData(data);
	}

	public List getData() {
		return list;
	}

	public void click(ActionEvent e) throws Exception {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			// Unlike the other handlers, a failed lookup here is only logged; id stays empty and
			// no branch matches.
			LogClient.error(e1.getMessage());
		}
		// btn_ok and btn_clear only pass their id to log, which prints it to standard output;
		// btn_cancel closes the dialog.
		if (id.equalsIgnoreCase("btn_ok")) {
			log("btn_ok");
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			this.dispose();
		} else if (id.equalsIgnoreCase("btn_clear")) {
			log("btn_clear");
		} 
	}

	private void log(Object o) {
		System.out.println(o.toString());
	}
}
