/*
 * Shows a modal dialog listing the attached files of one record and lets the user open, add or
 * delete them. The constructor clears op's temporary store, builds the layout from XML, then fills
 * the list either from the records stored under file_guid or from op's temporary list. click and
 * mouseClicked choose an action by the source control's getId value, and add and delete are handed
 * to ftop together with this dialog. Closing by button or by window copies the temporary list into
 * main's list, but only the close button saves first.
 */
package com.milatec.untax.basedata.filebymanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.TableConstraints;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.filebymanage.operation.FileByManageOb_Operation;
import com.milatec.untax.basedata.filebymanage.operation.InputOb_Operation;
import com.milatec.untax.util.MyCellRenderer;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

public class UI_InputOB extends JDialog {
	private static final long serialVersionUID = 2326279792014457315L;
	/**
	 * Source of the temporary file list that the constructor shows and that both close paths copy
	 * into main.
	 */
	private InputOb_Operation op = new InputOb_Operation();
	public FList oblist;
	public MyCellRenderer cell;
	private FileByManageOb_Operation ftop;
	private String file_guid;
	/**
	 * A main-window instance created with each dialog; only its oblist is touched here, refreshed
	 * on close and cleared before a delete.
	 */
	UI_FileByManage_Main main = new UI_FileByManage_Main();

	public UI_InputOB(String file_id, boolean isChange, String file_guid) {
		super(Global.mainFrame, "添加原件", true);
		this.file_guid = file_guid;
		try {
			// Runs first inside the try, so if it fails nothing is built and only the message box
			// appears before the empty dialog is shown.
			op.deleteAllFile();
			ftop = new FileByManageOb_Operation();
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/filebymanage/xml/UI_InputOb.xml");
			getContentPane().add((FPanel) factory.createControlById("panel"));
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; list1 != null && i < list1.size(); i++) {
				((FButton) list1.get(i)).addActionListener(new RefAdapter(this));
			}
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) list_panel.get(0);
			FPanel list = (FPanel) panel.getSubControl("list");
			oblist = new FList();
			oblist.setLayoutOrientation(JList.VERTICAL_WRAP);
			FScrollPane spanel = new FScrollPane(oblist);
			list.addControl(spanel, new TableConstraints(1, 3, true));
			cell = new MyCellRenderer();
			// Fixed 52-pixel cells with vertical wrap and four visible rows lay the items out
			// column by column, and the renderer puts each item's text below its icon, centred.
			oblist.setFixedCellHeight(52);
			cell.setVerticalTextPosition(SwingConstants.BOTTOM);
			cell.setHorizontalTextPosition(SwingConstants.CENTER);
			cell.setHorizontalAlignment(SwingConstants.CENTER);
			cell.setVerticalAlignment(SwingConstants.CENTER);
			oblist.setTransferHandler(new TransferHandler("ss"));
			oblist.setDragEnabled(true);
			oblist.setCellRenderer(cell);
			oblist.addMouseListener(new RefMouseAdapter(this));
			oblist.setId("ob");
			oblist.setVisibleRowCount(4);
			String[] str = new String[0];
			// A null file_id throws here and ends in the message box. For a blank id, the lookup's
			// return value is ignored and the temporary list is shown. Otherwise, when isChange is
			// true the store is cleared again and reloaded from file_guid, and the list stays
			// empty if nothing is found; when it is false the temporary list is shown.
			if (file_id.trim().equals("")) {
				op.getOBByFileId(file_guid);
				oblist.setListData(op.getTempFile());
			} else {
				if (isChange) {
					op.deleteAllFile();
					str = op.getOBByFileId(file_guid);
					if (str != null && str.length > 0) {
						oblist.setListData(str);
					}
				} else {
					oblist.setListData(op.getTempFile());
				}

			}
			
			this.addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent e){
					main.oblist.setListData(op.getTempFile());
					UI_InputOB.this.dispose();
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
		// Sizing and showing happen even after a failure above. The dialog is centred, so on a
		// 1920x1080 screen it lands at (760, 350). Because the dialog is modal, setVisible(true)
		// blocks the constructor until the dialog is disposed.
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Dimension d = new Dimension(400, 380);
		setSize(d);
		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit.getDefaultToolkit()
				.getScreenSize().height - d.height) / 2);
		setVisible(true);
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("ob")) {
			// Only a left double-click with an item selected opens it, passing the item's text to
			// op.openFile; a failed getId lookup above is logged and ends the handler.
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && oblist.getSelectedValue() != null) {
				op.openFile(oblist.getSelectedValue().toString());
			}
		}
	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Unknown ids fall through silently. Close saves first and then refreshes main from the
		// temporary list; delete empties main's list before ftop removes anything.
		if (id.equalsIgnoreCase("btn_close")) {
			doSave();

			main.oblist.setListData(op.getTempFile());
			dispose();
		} else if (id.equalsIgnoreCase("btn_add")) {
			try {
				ftop.addob(this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (id.equalsIgnoreCase("btn_delete")) {
			try {
				main.oblist.setListData(new String[0]);
				ftop.deleteob(this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Saves under file_guid with a new operation object; a failure is printed and shown.
	 */
	public void doSave() {
		String file_id = file_guid;
		// Because ftop is replaced here, later add and delete clicks use this new instance.
		ftop=new FileByManageOb_Operation();
		try {
			ftop.saveOB(file_id);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

}
