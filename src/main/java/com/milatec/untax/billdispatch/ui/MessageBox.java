/*
 * A dialog that lays itself out from an XML description and shows the given rows in a list panel
 * inside the "panel_02" sub-panel. The dialog starts at 650x400, centred on screen. Each button
 * found under "bpanel" gets a RefAdapter built around this dialog. click expects action events
 * whose source exposes a getId method: "que_row" closes the dialog, and "list_row" switches the
 * table area between shown and hidden, resizing the dialog to match.
 */
package com.milatec.untax.billdispatch.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

public class MessageBox extends JDialog{

	private InputFrame main;

	private List listData;

	FPanel panelOutTable;

	public MessageBox(List listData, InputFrame main){
		super(main);
		// Assigned before initize runs, because the constructor calls initize and initize passes
		// listData straight to the table.
		this.listData = listData;
		setTitle("消息");
		this.main = main;
		initize();
	}

	public void initize() {

		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billdispatch/xml/MessageBox.xml");
			FPanel panel = (FPanel) factory
					.createControlById("panel_main");
			BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/earningadjust/conf/EarningAdjust_conf.xml");

			FListPanel mxTable = new FListPanel();
			mxTable.create("400005001003004");
			panelOutTable = (FPanel) panel.getSubControl("panel_02");

			panelOutTable.add(mxTable);

			mxTable.setData(listData);



			getContentPane().add(panel);
			List list = UITools.getControlByType((FPanel) panel.getSubControl("bpanel"), "button");
            // The null check guards against getControlByType returning no list; without it the
            // loop would throw.
            for (int i = 0; list != null && i < list.size(); i++) {
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
            }
            
            ((FPanel) panel.getSubControl("panel_01")).setSize(650,200);
            
			Dimension d = new Dimension(650,400);
			setSize(d);
			// Centres the dialog: on a 1920x1080 screen this gives x=(1920-650)/2=635 and
			// y=(1080-400)/2=340.
			setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
				(Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
			setVisible(true);
		}
		catch (Exception err) {
            // Any failure during setup is only printed, so the dialog may stay unshown or half
            // built.
            System.out.println(err.toString());
		}
	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			// The id is read by reflection, so any source without a public no-argument getId is
			// logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("que_row")) {//关闭
			try{
			dispose();
			}
			catch(Exception err){
			}
		}
		if (id.equalsIgnoreCase("list_row")) {//列表
			try{
		    // A table that is shown gets hidden, with the dialog at 400x200. A hidden table is
		    // restored to 400x300, with the dialog at 400x400.
		    if(panelOutTable.isVisible()){
	            panelOutTable.setVisible(false);
	            panelOutTable.setSize(0,0);
				Dimension d = new Dimension(400,200);
				setSize(d);
				setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
					(Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
				setVisible(true);
		    }else{
	            panelOutTable.setVisible(true);
	            panelOutTable.setSize(400,300);
	            Dimension d = new Dimension(400,400);
				setSize(d);
				setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
					(Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
				setVisible(true);				
		    }
		}catch(Exception err){
		}
		}
	}	
	
}
