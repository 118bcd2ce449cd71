/*
 * Shows a given list of import error records in a modal table dialog, which closes on a left click
 * of the control whose id is btn_ok. jbInit builds the layout from an XML definition, embeds a
 * list panel configured by the "err_info" view, hands it the list and attaches a RefMouseAdapter
 * for this dialog to each button. mouseClicked then handles the click by the control's id.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

/**
 * <p>Title:导入错误信息</p>
 */
public class UI_InPutInfo extends JDialog {

  private static final long serialVersionUID = 1L;

  private FListPanel mTable;// 表格

  public UI_InPutInfo(List infodata) {
    // Modal, so the constructor does not return until the dialog is disposed.
    super(Global.mainFrame, "导入失败原因", true);
    try {
      jbInit(infodata);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void jbInit(List infodata) throws Exception {
    try {
      UIControlFactory factory = new UIControlFactory("com/milatec/untax/collectdeal/xml/UI_InPutInfo.xml");
      FPanel panel = (FPanel) factory.createControlById("panel");
      this.getContentPane().add(panel);
      mTable = new FListPanel();
      mTable.create(ConfigUtil.getStrViewObject("collectgather", "err_info"));
      mTable.setId("mainTable");
      FPanel mtable = (FPanel) panel.getSubControl("mtable");
      mtable.addControl(mTable);
      mTable.setVisible(true);
      mTable.setTableRowVisible(true);
      mTable.setData(infodata);
      List btn = UITools.getControlByType(this, "button");
      // A null button list throws here. The catch prints it, and the sizing and showing below
      // still run because they sit outside the try.
      for (int i = 0; i < btn.size(); i++)
         {
          ((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));
         }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Dimension d = new Dimension(710, 600);
    this.setSize(d);
    // Centred, then shifted 60 pixels right and 60 up. On a 1920x1080 screen, x = (1920-710)/2+60
    // = 665 and y = (1080-600)/2-60 = 180.
    this.setLocation( (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) /
                    2 + 60,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) /
                    2 - 60);
    this.setVisible(true);
  }

   public void mouseClicked(MouseEvent e) {
       String id = "";
       // Only the left button counts. The source's id is read through its getId method; if that
       // lookup fails, the error is shown and the click is ignored.
       if (e.getButton() == MouseEvent.BUTTON1) {
           try {
               Method m = e.getSource().getClass().getMethod("getId",
                       null);
               id = (String) m.invoke(e.getSource(), null);
           } catch (Exception e1) {
              new MessageBox(e1.getMessage(), 2, 1).show();
               return;
           }
           if (id.equalsIgnoreCase("btn_ok")){
              dispose();
           }
       }

   }
}
