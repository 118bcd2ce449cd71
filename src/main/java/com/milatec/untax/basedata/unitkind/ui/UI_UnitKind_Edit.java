/*
 * Modal editor for one unit-kind record, opened by UI_UnitKind_Main either to add a record or to
 * change the tree's selected node. The constructor builds the form from its XML layout, prefills
 * it from the main panel's tree selection, sizes and centres it, then shows it and blocks. OK, by
 * click or the Enter key, runs saveDb: it checks the required fields, runs inputValidated, sends
 * chr_id, chr_code, chr_name and parentid to the service's Add or Mod, and on success reloads the
 * main panel's tree and table before closing.
 */
package com.milatec.untax.basedata.unitkind.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.unitkind.ibs.IBS_UnitKind;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.springframework.beans.factory.BeanFactory;

public class UI_UnitKind_Edit extends InputFrame {
    private FPanel panel = null;
    private FTree tree;
    private FCard card_edit;
    private FTextField ftxtChr_code = null;
    private FTextField ftxtChr_name = null;
    private FTreeAssistInput fparentid = null;
    /**
     * Mode string from the main panel: "add" creates a record, any other value edits the selected
     * node; the self-parent check in inputValidated fires only for "change".
     */
    private String DoMethod;
    private UI_UnitKind_Main pnlMain;

    /**
     * Id sent with Add or Mod: a fresh UUID in add mode, the selected node's chr_id otherwise.
     */
    String chr_id = null;
    private static final long serialVersionUID = 1L;

    public UI_UnitKind_Edit(UI_UnitKind_Main main, String sDoMethod) {
        super(Global.mainFrame, "", true);
        pnlMain = main;
        card_edit = null;
        DoMethod = sDoMethod;
        // Shares the main panel's tree so its current selection drives prefilling.
        tree = main.tree;
        try {
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/basedata/unitkind/xml/UI_UnitKind_Edit.xml");
            panel = (FPanel) factory.createControl();
            getContentPane().add(panel);
            XMLData copyData = tree.getSelectedData();
            card_edit = (FCard) panel.getSubControl("card_edit");
            ftxtChr_code = (FTextField) panel.getSubControl("chr_code");
            ftxtChr_name = (FTextField) panel.getSubControl("chr_name");
            fparentid = (FTreeAssistInput) panel.getSubControl("parentid");
            // The parent picker gets an extra search condition so it only offers rows with
            // is_deleted equal to 0.
            fparentid.setIsSetValueByExistingData(false);
            fparentid.setSearchCondition(" and is_deleted=0");
            // In add mode the card is filled from the selected node, if any, so a new record can
            // start from an existing one; the fresh chr_id keeps it a separate record.
            if (DoMethod.equalsIgnoreCase("add") && copyData != null) {
                card_edit.setData(copyData);
            }
            if (DoMethod.equalsIgnoreCase("add")) {
                chr_id = UUIDRandom.generate();
                card_edit.setData(copyData);
                this.setTitle("添加单位性质信息");
            } else {
                this.setTitle("修改单位性质信息");
            }
            java.util.List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                System.out.println(i + ":" + list.get(i).toString());
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }
            // Enter anywhere in the focused window reaches the OK path through RefActionListener,
            // just as a click on btnOk does.
            FButton btn_ok = (FButton) panel.getSubControl("btnOk");
            btn_ok
                    .registerKeyboardAction(new RefActionListener(this),
                            KeyStroke
                                    .getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                            JComponent.WHEN_IN_FOCUSED_WINDOW);
            Dimension d = new Dimension(380, 180);
            this.setSize(d);
            // Centres the dialog: on a 1920x1080 screen the 380x180 window is placed at (770,
            // 450).
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
            		(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            // Edit mode copies id, code and name from the selected node, and the parent only when
            // the node has one.
            if (!DoMethod.equalsIgnoreCase("add")) {
                chr_id = (String) copyData.get("chr_id");
                ftxtChr_code.setValue(copyData.get("chr_code"));
                ftxtChr_name.setValue(copyData.get("chr_name"));
                if (copyData.get("parent_id") != null) {
                    fparentid.setValue(copyData.get("parent_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Modal display blocks here until saveDb or Cancel disposes the dialog.
        this.setVisible(true);
    }

    public void click(ActionEvent e) {
        //事件处理
        String id = "";
        try {
            // The source's id comes from a reflective getId call; a failure is logged and the
            // action ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        System.out.println("id -> " + id);

        if (id.equalsIgnoreCase("btnOk")) {
            this.saveDb();
        } else if (id.equalsIgnoreCase("btnCancel")) {
            this.dispose();
        }
    }

    /**
     * 获取编辑界面数据，校验后传入持久类进行保存，并刷新主窗体
     */

    private void saveDb() {
        XMLData xmlUnitKind = new XMLData();
        String chr_code = null;
        String chr_name = null;
        // Code and name must both be non-null and non-empty; either failure shows a message and
        // leaves the dialog open for correction.
        if (ftxtChr_code.getValue() == null || ftxtChr_code.getValue().equals("")) {
            new MessageBox("必须填写单位性质编号！", 2, 1).show();
            return;
        }
        chr_code = ftxtChr_code.getValue().toString();
        if (ftxtChr_name.getValue() == null || ftxtChr_name.getValue().equals("")) {
            new MessageBox("必须填写单位性质名称！", 2, 1).show();
            return;
        }
        chr_name = ftxtChr_name.getValue().toString();
        // The duplicate and self-parent checks read the card's own data, not the text values read
        // above.
        XMLData newCardData = card_edit.getData();
        // 检查编号是否已经存在、父级是否指向自身
        if (!inputValidated(newCardData))
            return;
        String s_parentid;
        // With no parent chosen an empty string is sent as parentid.
        if (fparentid.getValue() != null) {
            s_parentid = fparentid.getValue().toString();
        } else {
            s_parentid = "";
        }

        xmlUnitKind.put("chr_id", chr_id);
        xmlUnitKind.put("chr_code", chr_code);
        xmlUnitKind.put("chr_name", chr_name);
        xmlUnitKind.put("parentid", s_parentid);
        // The service bean is looked up from the Spring configuration on each save.
        BeanFactory factory = BeanFactoryUtil
                .getBeanFactory("com/milatec/untax/basedata/unitkind/conf/UnitKind_Conf.xml");
        IBS_UnitKind beanUnitKind = (IBS_UnitKind) factory
                .getBean("UnTax.UnitKind_Service");

        // If Add/Mod throws, the error is shown and the dialog stays open without a refresh.
        if (DoMethod.equalsIgnoreCase("add")) {
            try {
                beanUnitKind.Add(xmlUnitKind);
            } catch (Exception e) {
                e.printStackTrace();
                new MessageBox("该单位性质信息增加失败！", 2, 1).show();
                return;
            }
        } else {
            try {
                beanUnitKind.Mod(xmlUnitKind);
            } catch (Exception e) {
                e.printStackTrace();
                new MessageBox("该单位性质信息修改失败！", 2, 1).show();
                return;
            }
        }
        // The success message appears only after Add or Mod has returned normally.
        if (DoMethod.equalsIgnoreCase("add")) {
            new MessageBox("该单位性质信息增加成功！", 2, 1)
                    .show();
        } else {
            new MessageBox("该单位性质信息修改成功！", 2, 1)
                    .show();
        }

        // The tree reloads first so isCodeExist sees the new code on the next add; the table then
        // reloads the page the main panel was on.
        pnlMain.initTree();
        pnlMain.refreshDb(pnlMain.pageIndex, pnlMain.pageRows);

        this.dispose();
    }

    /**
     * Runs two checks and returns false after the first failure, leaving focus on the offending
     * field.
     */
    private boolean inputValidated(XMLData newCardData) {
        {
            String chr_code = (String) newCardData.get("chr_code");
            // Only new records are checked for a duplicate code; isCodeExist compares exact case,
            // so "A1" blocks "A1" but not "a1".
            if (DoMethod.equalsIgnoreCase("add") && pnlMain.isCodeExist(chr_code)) {
                MessageBox msg = new MessageBox("已经存在相同的数据状态编号！",
                        2, 1);
                msg.setVisible(true);

                ((FTextField) panel.getSubControl("chr_code")).setFocus();
                return false;
            }
        }

        {
            String parentid = (String) newCardData.get("parentid");
            // In change mode a parent equal to the record's own chr_id, compared ignoring case, is
            // rejected so a node cannot be its own parent.
            if (DoMethod.equalsIgnoreCase("change") && parentid != null
                    && !parentid.equalsIgnoreCase("")
                    && parentid.equalsIgnoreCase(chr_id)) {

                MessageBox msg = new MessageBox(this, "不允许将要素的父级指向自身",
                        2, 1);
                msg.setVisible(true);

                ((FTreeAssistInput) UITools.getFirstControlById(this,
                        "parentid")).setFocus();
                return false;
            }
        }
        return true;
    }

}
