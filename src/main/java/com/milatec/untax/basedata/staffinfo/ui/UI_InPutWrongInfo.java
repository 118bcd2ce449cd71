/*
 * Shows a modal dialog that lists the failed-import records the caller passes in. The constructor
 * builds the layout from an XML control description, fills a list panel with that list and shows
 * the dialog. Because the dialog is modal, the constructor returns only after the dialog is
 * closed, which mouseClicked does for the btn_ok button.
 */
package com.milatec.untax.basedata.staffinfo.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

public class UI_InPutWrongInfo extends JDialog {
	private static final long serialVersionUID = 1L;
	private FListPanel mTable;

    /**
     * Passed to FListPanel.create when the list panel is built.
     */
    String viewCode="400001019003";

    public UI_InPutWrongInfo(List wrongLst) {
        super(Global.mainFrame, "导入失败原因", true);

        try {
            jbInit(wrongLst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jbInit(List infodata) throws Exception {
        try {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/collectdeal/xml/UI_InPutInfo.xml");
            FPanel panel = (FPanel) factory.createControlById("panel");
            getContentPane().add(panel);

        	mTable = new FListPanel();
        	mTable.create(viewCode);
            mTable.setId("mainTable");
            FPanel mtable = (FPanel) panel.getSubControl("mtable");
            mtable.addControl(mTable);
            mTable.setVisible(true);
            mTable.setTableRowVisible(true);
            mTable.setData(infodata);

            // Each control of type "button" gets a RefMouseAdapter bound to this dialog, and
            // mouseClicked tells the buttons apart by their id.
            List btn = UITools.getControlByType(this, "button");
            for (int i = 0; i < btn.size(); i++) {
            	 ((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The size is fixed at 710x600, placed 60 pixels right of and 60 pixels above the screen
        // centre. On a 1920x1080 screen the top-left corner lands at (665, 180).
        Dimension d = new Dimension(710, 600);
        this.setSize(d);
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2+60, (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2-60);
        this.setVisible(true);
    }

    public void mouseClicked(MouseEvent e) {
        String id = "";
        if (e.getButton() == MouseEvent.BUTTON1) {
            try {
                // The source's id is read through a reflective getId call, so any control with
                // that method works. If the lookup fails, the error message is shown and the click
                // is ignored.
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
                new MessageBox(e1.getMessage(), 2, 1)
                        .show();
                return;
            }
            if (id.equalsIgnoreCase("btn_ok")) {
                dispose();
            }
        }
    }

}
