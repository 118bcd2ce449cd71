/*
 * Edits one system-settings record in a modal dialog opened from the settings main screen: the
 * year, the bank connection type, and the auto-send and auto-receive flags. In "update" mode the
 * constructor copies the current values from the main screen's own controls and disables the year.
 * In "add" mode these controls are not prefilled. Saving builds an XMLData with the flags encoded
 * as "1" or "0" and sends it through the IBS_SystemSet service obtained from a Spring bean
 * factory. It then has the main screen reload and closes the dialog. Buttons reach click through
 * RefAdapter and are dispatched by control id.
 */
package com.milatec.untax.systemset.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.systemset.ibs.IBS_SystemSet;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_SystemSet_Edit extends JDialog {

    private static final long serialVersionUID = 1L;
    public FPanel panel;
    /**
     * Replaced in the constructor by the bgMain argument. SaveDb calls refreshDb on it after a
     * successful save.
     */
    private UI_SystemSet_Main sysMain = new UI_SystemSet_Main();

    /**
     * Expected values are "add" or "update". The constructor compares it case-sensitively, while
     * SaveDb sends any value other than "add" (ignoring case) to modify.
     */
    private String sSaveType;

    public IBS_SystemSet SystemSetBean;

    /**
     * These fields point at this dialog's controls. In update mode their values are copied from
     * the same-named fields of sysMain.
     */
    public FComboBox cmb_year;
    public FComboBox cmb_contype;
    public FCheckBox chk_autosend;
    public FCheckBox chk_autoReceive;

    /**
     * 界面初始化
     * 
     * @param bgMain
     *            主界面UI_SystemSet_Main
     * @param urlType
     *            定义界面的xml路径
     * @param saveType
     *            记录保存类型，增加、修改
     */

    public UI_SystemSet_Edit(FModulePanel bgMain, String urlType, String saveType) {
        // Modal and owned by the main frame. The setVisible(true) at the end blocks, so the
        // constructor returns only after the dialog closes.
        super(Global.mainFrame, "系统设置", true);
        try {

            // 设置界面属性
            UIControlFactory factory = new UIControlFactory(urlType);
            panel = (FPanel) factory.createControlById("panel_main");
            sSaveType = saveType;
            if (sSaveType.equals("add")) {
                FLabel lbl_Title = (FLabel) panel
                        .getSubControl("billtitle");
                lbl_Title.setTitle("增加");
            } else {
                if (sSaveType.equals("update")) {
                    FLabel lbl_Title = (FLabel) panel
                            .getSubControl("billtitle");
                    // In update mode the year combo is fetched here so it can be disabled, which
                    // keeps the year from changing while a record is edited.
                    cmb_year = (FComboBox) panel.getSubControl("set_year");
                    lbl_Title.setTitle("修改");
                    cmb_year.setEnabled(false);
                }
            }
            
            // bgMain must be a UI_SystemSet_Main. Any other type throws ClassCastException, which
            // the catch below prints, and the dialog is not shown.
            sysMain = (UI_SystemSet_Main) bgMain;
            cmb_year = (FComboBox) panel.getSubControl("set_year");
            cmb_contype = (FComboBox) panel
                    .getSubControl("bank_connecttype");
            chk_autosend = (FCheckBox) panel.getSubControl("bank_autosend");
            chk_autoReceive = (FCheckBox) panel
                    .getSubControl("bank_autoreceive");

            if (sSaveType.equals("update")) {
                // 年度下拉框值赋值
                String year = (String) sysMain.cmb_year.getValue();
                // A year of "0" on the main screen means no record was chosen. Returning here
                // happens before the panel is added and before setVisible, so the dialog is never
                // displayed.
                if (year.equals("0")) {
                    new MessageBox("请选择您要修改的纪录！", 0,
                            1).show();
                    return;
                }
                cmb_year.setValue(year);

                // 连接方式
                String connecttype = (String) sysMain.cmb_contype.getValue();
                // The connection type is copied only when it is non-empty; otherwise the combo
                // keeps its own initial value.
                if (null!=connecttype && !"".equals(connecttype))
                {
                    cmb_contype.setValue(connecttype);
                }
                
                // 是否自动发送
                Boolean autosend = (Boolean) sysMain.chk_autosend.getValue();
                chk_autosend.setValue(autosend);
                // 是否定时接收
                Boolean autoreceive = (Boolean) sysMain.chk_autoReceive
                        .getValue();
                chk_autoReceive.setValue(autoreceive);
            }

            getContentPane().add(panel);

            // 添加事件
            List list = UITools.getControlByType(this, "button");
            // The null check stops the loop from failing if no button list comes back.
            for (int i = 0; list != null && i < list.size(); i++)
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));

            // 窗体属性
            Dimension d = new Dimension(650, 350);
            setSize(d);
            setLocation(
                    (Toolkit.getDefaultToolkit().getScreenSize().width - d.width)
                            / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height)
                            / 2);
            setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件处理
     * 
     * @param event
     */
    public void click(ActionEvent event) {
        String id = "";
        try {
            // The source control's id is read by reflection. If that fails, the error is logged
            // and the event is ignored.
            Method m = event.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(event.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        // 保存面版里各字段的信息
        if (id.equalsIgnoreCase("btn_save"))
            SaveDb();

        // 取消
        if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1,
                        1).show();
            }
        }
    }

    /**
     * 保存
     */
    private void SaveDb() {
    	// Checkbox states are stored as strings: "1" when ticked and "0" otherwise, with "0" as
    	// the default.
    	String isautosend="0";
    	String isautoreceive="0";
        XMLData SystemSetData = new XMLData();
        
        try {
        	
            // The service is looked up on every save, by the name UnTax.SystemSet_Service, from
            // the SystemSet_conf bean definitions.
            BeanFactory factory = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/systemset/conf/SystemSet_conf.xml");
            IBS_SystemSet beanSystemSet = (IBS_SystemSet) factory
                    .getBean("UnTax.SystemSet_Service");

            // A null year or connection type throws here and lands in the catch, which shows the
            // message and keeps the dialog open.
            String set_year = cmb_year.getValue().toString();
            String bank_connecttype =cmb_contype.getValue().toString();

            Boolean bank_autosend=null;
            Boolean bank_autoreceive=null;
            // A missing checkbox control or a null value counts as unchecked, so the Boolean
            // unboxing in the if tests below never meets null.
            if (null==chk_autosend || null==chk_autosend.getValue())
            {
            	bank_autosend=Boolean.FALSE;
            }
            else
            {
            	bank_autosend=(Boolean)chk_autosend.getValue();
            }
            if (null==chk_autoReceive || null==chk_autoReceive.getValue())
            {
            	bank_autoreceive=Boolean.FALSE;
            }
            else
            {
            	bank_autoreceive=(Boolean)chk_autoReceive.getValue();
            }
            if(bank_autosend)
            {
            	isautosend="1";
            }
            if(bank_autoreceive)
            {
            	isautoreceive="1";
            }
            
            SystemSetData.put("set_year", set_year);
            SystemSetData.put("bank_connecttype", bank_connecttype);
            SystemSetData.put("bank_autosend", isautosend);
            SystemSetData.put("bank_autoreceive", isautoreceive);

            // 保存到后台
            if (sSaveType.equalsIgnoreCase("add")) {
                beanSystemSet.Add(SystemSetData);
                new MessageBox("增加成功！", 3,
                        1).show();
                sysMain.refreshDb();
            } else {
                beanSystemSet.modify(SystemSetData);
                new MessageBox("修改成功！", 3,
                        1).show();
                sysMain.refreshDb();
            }
            dispose();
        } catch (Exception e) {
            new MessageBox(e.getMessage(), 1,
                    1).show();
            e.printStackTrace();
        }
    }

}
