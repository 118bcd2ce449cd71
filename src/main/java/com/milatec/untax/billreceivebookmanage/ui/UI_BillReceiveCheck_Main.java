/*
 * Certificate check screen, built on the UI_BillReciveCetificate_Main base class: the upper list
 * holds certificates with status "1", and the lower table holds the check records of the selected
 * row. Choosing a tree node or list row sends a chr_id to BillReciveCetificate_Operation, and the
 * results fill itemListPanel and billformlistPanel, which come from the superclass. Add and modify
 * first need exactly one checked row whose en_id passes canDoManage. They then open
 * UI_BillReciveCheck_Modify and reload the list.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.util.ConfigUtil;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

public class UI_BillReceiveCheck_Main extends UI_BillReciveCetificate_Main {
    /**
     * This private field is not assigned anywhere in this class, so it stays null. valueChanged
     * therefore falls back to status "1", and the dialogs receive null.
     */
    private FComboBox statusBox;
    private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();

    @Override
    public String getInitSwingXml() {
        return "com/milatec/untax/billreceivebookmanage/xml/UI_BillReceiveCheck_Main.xml";
    }

    @Override
    public void setDownTable() {
        try {
            // The lower table's columns come from the config view "receivebook" / "check_id". The
            // table is then placed into the billformpanel1 sub-control of panel.
            billformlistPanel.create(ConfigUtil.getStrViewObject("receivebook",
                    "check_id"));
            FPanel billformpanel = (FPanel) panel
                    .getSubControl("billformpanel1");
            billformpanel.addControl(billformlistPanel);
        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }
    }

    @Override
    public FComboBox getQtable() {
        // This method builds the toolbar and always returns null, since status1 is never set.
        FComboBox status1 = null;
        try {
            createToolBar();
        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }
        return status1;
    }

    @Override
    public void doTableSelect(MouseEvent e) {
        // With no current row the lower check table is cleared.
        XMLData temp = itemListPanel.getCurrentRow();
        if (null != temp) {
            setDataDisplayInfo(temp);
        } else {
            List templ = null;
            billformlistPanel.setData(templ);
        }
    }

    @Override
    public void setDataDisplayInfo(XMLData selectData) {
        // A null selection does nothing, so the lower table keeps whatever rows it had.
        if (null != selectData) {
            try {
                if (selectData.containsKey("chr_id")
                        && null != selectData.get("chr_id")) {
                    String schr_id = selectData.get("chr_id").toString();
                    billformlistPanel.setData(op
                            .findCetificateCheckByCetificateID(schr_id));
                } else {
                    List templ = null;
                    billformlistPanel.setData(templ);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void valueChanged(ValueChangeEvent e) {

        // id is only used to check that the source has a getId method. If that reflective call
        // fails, the error is logged and the refresh is skipped.
        String id = "";
        // No status combo on this screen: it lists the audited certificates, status "1".
        String status = (null != statusBox) ? (String) statusBox.getValue() : "1";
        // 先得到事件发出者的id
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        // 执行其它操作
        doRefresh(status);
    }

    @Override
    public void doAdd() {
        // Exactly one checked row is needed; zero and several rows each get their own message.
        if (itemListPanel.getSelectedDataByCheckBox().size() == 1) {
            // getSelectedDataByCheckBox is called again for each check and read, so all of them
            // see the same checked rows only while the selection does not change.
            XMLData temp = null;
            temp = (XMLData) itemListPanel.getSelectedDataByCheckBox().get(0);
            boolean jb = false;
            try {
                // If canDoManage throws, jb stays false and the dialog does not open.
                jb = op.canDoManage(temp.get("en_id").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jb) {
                // true is passed here and false in doModify; apart from that, and the messages,
                // the two paths are the same.
                new UI_BillReciveCheck_Modify(Global.mainFrame,
                        this.tree, this.itemListPanel, true, this.module_id,
                        this.statusBox);
                // Reloads with status "1" once the dialog constructor returns.
                doRefresh("1");
            } else {
                MessageBox mesg = new MessageBox("领购证已被整改或年审不能进行此操作",
                        2, 1);
                mesg.setVisible(true);
            }
        } else if (itemListPanel.getSelectedDataByCheckBox().size() > 1) {
            MessageBox msg = new MessageBox("一次只能新增一条领购证信息！", 2, 1);
            msg.setVisible(true);
        } else {
            MessageBox msg = new MessageBox("请选择所要新增核查的领购证！", 2, 1);
            msg.setVisible(true);
        }

    }

    @Override
    public void doModify() {
        if (itemListPanel.getSelectedDataByCheckBox().size() == 1) {

            XMLData temp = null;
            temp = (XMLData) itemListPanel.getSelectedDataByCheckBox().get(0);
            boolean jb = false;
            try {
                jb = op.canDoManage(temp.get("en_id").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This uses the same canDoManage rule as doAdd. An exception leaves jb false, so the
            // refusal message is shown.
            if (jb) {
                new UI_BillReciveCheck_Modify(Global.mainFrame,
                        this.tree, this.itemListPanel, false, this.module_id,
                        this.statusBox);
                doRefresh("1");
            } else {
                MessageBox mesg = new MessageBox("领购证已被整改或年审不能进行此操作",
                        2, 1);
                mesg.setVisible(true);
            }
        } else if (itemListPanel.getSelectedDataByCheckBox().size() > 1) {
            MessageBox msg = new MessageBox("一次只能修改一条领购证信息！", 2, 1);
            msg.setVisible(true);
        } else {
            MessageBox msg = new MessageBox("请选择所要修改的领购证！", 2, 1);
            msg.setVisible(true);
        }
    }

    @Override
    public void setDataDisplayTable(XMLData selectData) {
        if (null != selectData) {
            try {
                XMLData temp1 = new XMLData();

                // The query uses status "1", this screen's module id, and the node's chr_id. The
                // result replaces the upper list.
                temp1.put("status", "1");
                temp1.put("module_id", this.getModuleID());
                // A selection with a null chr_id throws here. The catch only prints the error, so
                // both tables keep their current rows.
                temp1.put("chr_id", selectData.get("chr_id").toString());

                XMLData data = op.getCetificatewithsub(temp1);
                if (null != data) {
                    this.itemListPanel.setData(data);
                    List templ = null;
                    // The lower table is cleared because no certificate row is selected after a
                    // reload.
                    billformlistPanel.setData(templ);
                } else {
                    // A null result becomes an empty list instead of keeping the old rows.
                    this.itemListPanel.setData(new XMLData());
                    List templ = null;
                    billformlistPanel.setData(templ);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no tree selection the query runs with chr_id null.
            XMLData temp1 = new XMLData();
            // Status and module id match the branch above, so only the chr_id filter differs.
            temp1.put("status", "1");
            temp1.put("module_id", this.getModuleID());
            temp1.put("chr_id",null);
            try {
                XMLData data = op.getCetificatewithsub(temp1);
                // Unlike the branch above, a null result here is passed straight to setData
                // instead of being replaced with an empty XMLData.
                this.itemListPanel.setData(data);
                List templ = null;
                billformlistPanel.setData(templ);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
