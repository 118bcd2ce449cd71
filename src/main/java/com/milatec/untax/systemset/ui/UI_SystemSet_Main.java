/*
 * Fetches the settings record for the year chosen in cmb_year through the IBS_SystemSet service
 * and shows its connect type and two flags in the panel's controls. initize builds the panel from
 * XML, binds the year combo, loads once, then attaches a listener so that later year changes go
 * through valueChanged into refreshDb. UI_SystemSet_Edit reads the public controls to prefill an
 * update and calls refreshDb after saving, so the same load also runs from that dialog.
 */
package com.milatec.untax.systemset.ui;

import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.systemset.ibs.IBS_SystemSet;
import com.milatec.untax.util.RefValueChange;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Module screen showing the settings of the year chosen in cmb_year. It reloads whenever that year
 * changes.
 */
public class UI_SystemSet_Main extends FModulePanel implements Rollable {

    private static final long serialVersionUID = 1L;
    /**
     * Public so UI_SystemSet_Edit can read the shown year, connect type and flags when it opens
     * for update.
     */
    public FPanel Panel = null;
    public FComboBox cmb_year;
    /**
     * cmb_contype and the two check boxes are looked up from the panel only inside refreshDb when
     * a record comes back, so they stay null until the first non-empty load.
     */
    public FComboBox cmb_contype;
    public FCheckBox chk_autosend;
    public FCheckBox chk_autoReceive;
    
    UI_SystemSet_Edit editpanel;

    public void initize() {
        try {

            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/systemset/xml/SystemSet_Main.xml");
            this.Panel = (FPanel) factory.createControlById("panel_main");

            // Must be bound before refreshDb runs, because its value filters the query.
            cmb_year = (FComboBox) this.Panel.getSubControl("set_year");

            // The first load runs before the change listener is attached.
            refreshDb();
            // RefValueChange is given this panel, and valueChanged is the handler for year
            // changes.
            cmb_year.addValueChangeListener(new RefValueChange(this));
            this.add(Panel);
            this.createToolBar();

            // The module panel takes the full screen size.
            this.setSize(Toolkit.getDefaultToolkit().getScreenSize());

            this.setVisible(true);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 年度下拉框值发生改变时的响应代码
     */
    public void valueChanged(ValueChangeEvent event) {
        
        // Each change re-queries with the newly chosen year and overwrites the shown values.
        refreshDb();
        
    }

    @Override
    public int jump(int first, int second) {
        // Required by Rollable; it returns 0 and does nothing else.
        return 0;
    }

    public void refreshDb() {

        XMLData SystemSetData = new XMLData();

        List lstData = null;

        // The wait cursor is set on the main frame, not on this panel.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {

            BeanFactory beanfactory = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/systemset/conf/SystemSet_Conf.xml");
            IBS_SystemSet beanSystemSet = (IBS_SystemSet) beanfactory
                    .getBean("UnTax.SystemSet_Service");

            // 条件部分
            if (cmb_year != null && cmb_year.getValue() != null && !" ".equals(cmb_year.getValue())) {
                // The year filter is added only when the combo exists and holds a value other than
                // a single space. For a value of " ", the query runs with no set_year and the
                // first record returned is shown.
                SystemSetData.put("set_year", cmb_year.getValue().toString());
            }

            // 得到表数据
            lstData = beanSystemSet.getSystemSetList(SystemSetData);
            // A null or empty list skips the display step and leaves every control as it was.
            if (lstData != null && lstData.size() > 0) {
            	String bank_autosend=null;
                String bank_autoreceive=null;
            	String conntype=null;
            	
                // Only the first returned record is displayed.
                SystemSetData = (XMLData) lstData.get(0);
                
                chk_autosend = (FCheckBox) this.Panel.getSubControl("bank_autosend");
                chk_autoReceive = (FCheckBox) this.Panel
                        .getSubControl("bank_autoreceive");
                cmb_contype = (FComboBox)this.Panel
                        .getSubControl("bank_connecttype");
                
                //年度
                if(null != SystemSetData.get("set_year") && null != SystemSetData.get("set_year").toString())
                {
	                cmb_year = (FComboBox)this.Panel
	                        .getSubControl("set_year");
                }
                //接入方式
                if(null != SystemSetData.get("bank_connecttype") && null!=SystemSetData.get("bank_connecttype").toString())
                {
                	// If the record has no bank_connecttype, conntype stays null and the combo is
                	// later set to "0".
                	cmb_contype = (FComboBox)this.Panel
                        .getSubControl("bank_connecttype");
                    conntype =SystemSetData.get("bank_connecttype").toString();
                }
                //是否自动发送
                if(null != SystemSetData.get("bank_autosend") && null!=SystemSetData.get("bank_autosend").toString())
                {
                	// The flag is kept as its string form. For example, a stored "1" ticks the
                	// box, while "0", any other text or a missing key unticks it.
                	bank_autosend=SystemSetData.get("bank_autosend").toString();
                }
                //是否定时接受
                if(null != SystemSetData.get("bank_autoreceive") && null!=SystemSetData.get("bank_autoreceive").toString())
                {
                	bank_autoreceive=SystemSetData.get("bank_autoreceive").toString();
                }
                // Any connect type other than "1" is shown as "0". Likewise, only "1" ticks a flag
                // check box.
                if("1".equals(conntype))
                {
                	cmb_contype.setValue("1");
                }
                else
                {
                	cmb_contype.setValue("0");
                }
                if("1".equals(bank_autosend))
                {
                	chk_autosend.setValue(Boolean.TRUE);;
                }
                else
                {
                	chk_autosend.setValue(Boolean.FALSE);
                }
                if("1".equals(bank_autoreceive))
                {
                	chk_autoReceive.setValue(Boolean.TRUE);
                }
                else
                {
                	chk_autoReceive.setValue(Boolean.FALSE);
                }
            } else {
                // An empty list shows the not-yet-set message, while a null list shows nothing. In
                // both cases the controls keep their previous values.
                if(lstData != null)
                {
                    // The year stays selected with the previous record's values still on screen.
                    new MessageBox("您还未对该年度进行设置！", 3, 1).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("err : " + e.toString());
            // A failure anywhere in the load, including the service lookup, only prints the error
            // and shows a message box. Whatever controls were set before the failure keep their
            // new values.
            new MessageBox(e.getMessage(), 1, 1).show();
        } finally {
            // Restored in finally so a failed load does not leave the wait cursor.
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
