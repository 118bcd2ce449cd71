/*
 * Shows a modal dialog for picking one income item to change. The constructor builds the window
 * from an XML layout plus a query panel and a list panel taken from view configuration, presets
 * the unit filter to the logged-in user's default unit, then shows the dialog. Button clicks reach
 * mouseClicked, which acts on the control id: search, confirm or close. Searching reloads the list
 * with the chosen unit's items. Confirming hands the list panel and module id to the change-input
 * screen and closes this dialog.
 */
package com.milatec.untax.basedata.income.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.income.operation.Income_Operation;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * 用于项目变更的，选择要变更的收入项目
 */
public class UI_Inome_Setect extends JDialog {
    // 查询面板
    private FQueryPanel qTable;
    // 数据列表
    private FListPanel mTable;
    // 功能模块id
    private String module_id;

    FTreeAssistInput ien_id = new FTreeAssistInput();

    //收入项目操作
    private Income_Operation op = new Income_Operation();

    public UI_Inome_Setect(JFrame frame,String module_id) {
        super(frame, "收入项目变更申请", true);
        this.module_id = module_id;
        try {
            // jbInit ends by showing this modal dialog, so the constructor does not return until
            // the dialog is closed; any exception is only printed.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jbInit() throws Exception {
        try {
            // load the form UI
            UIControlFactory Factory = new UIControlFactory(
                    "com/milatec/untax/basedata/income/xml/UI_Inome_Setect.xml");

            FPanel panel = (FPanel) Factory.createControlById("panel");
            getContentPane().add(panel);

            qTable = new FQueryPanel();
            qTable.create(ConfigUtil.getStrViewObject(
                    "incitem",
                    "incitemselect_id"));

            //查询面板
            FPanel select_panel = (FPanel) panel
                    .getSubControl("select_panel");
            select_panel.add(qTable);

            mTable = new FListPanel();
            mTable.create(ConfigUtil.getStrViewObject(
                    "incitem",
                    "incitemselectlist_id"));
            //列表面板
            FPanel mtable = (FPanel) panel
                    .getSubControl("mtable");
            mtable.addControl(mTable);


            //执收单位参照放置
            ien_id = (FTreeAssistInput) qTable.getSubControl("ien_id");
                // Limits the unit reference to units linked to the logged-in user's code through
                // untax_ienusermanage, so only those units can be chosen.
                ien_id.setSearchCondition(" and chr_id in " +
                        "(select i.ien_id " +
                        " from untax_ienusermanage  i ,sys_user u where i.user_id=u.user_id and u.user_code='" +
                        Global.user_code+"') ");
            // 收入维护模块默认当前登录用户所属的执收单位
            ien_id.setValue(op.getDefaultUserEnterprise().get("ien_id").toString());


            mTable.setVisible(true);
            mTable.setTableRowVisible(true);


            // 按钮监听设置
            List btn = UITools.getControlByType(this, "button");
            // Every control of type button gets a RefMouseAdapter holding this dialog. If any
            // earlier step threw, this wiring is skipped, but the dialog is still sized and shown
            // below.
            for (int i = 0; i < btn.size(); i++) {
                ((FButton) btn.get(i))
                        .addMouseListener(new RefMouseAdapter(this));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Dimension d = new Dimension(800, 600);
        setSize(d);
        // Centres the 800x600 window and then shifts it 60 px right and 60 px up; on a 1920x1080
        // screen it lands at (620, 180).
        setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2 + 60,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2 - 60);
        setVisible(true);
    }

    /**
     * 执收单位改变后在列表中替换执收单位的数据
     */
    public void setTableData(String ien_id) {
        // Old rows are cleared before the query, so if getENItems throws or returns null the list
        // is left empty.
        mTable.removeData();
        try {

            List list = op.getENItems(ien_id);
            if (null != list && list.size() >= 0) {
                mTable.setData(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 手动查找
    public void find() {
        try {
            // Reads the unit from the query panel's control on each call rather than from the
            // ien_id field; a null value shows a prompt instead of running the query.
            if (((FTreeAssistInput) qTable.getSubControl("ien_id")).
                    getValue() != null) {
                setTableData(((FTreeAssistInput) qTable.
                        getSubControl("ien_id")).getValue().toString());
            } else {
                MessageBox msg = new MessageBox("请首先选择执收单位进行收入项目数据的查询",
                        2, 1);
                msg.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mouseClicked(MouseEvent e) {
        String id = "";

        // Only left-button clicks are handled; other mouse buttons do nothing.
        if (e.getButton() == MouseEvent.BUTTON1) {
            try {
                // The id comes from a public no-argument getId on the click source, called by
                // reflection; a source without it is logged and the click is ignored.
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
                LogClient.error(e1.getMessage());
                return;
            }

            if (id.equalsIgnoreCase("btn_select")) { //查询
                find();
            } else if (id.equalsIgnoreCase("btn_ok")) { //确认
                // Confirm needs both a selected row and a non-negative model index. The list panel
                // itself, not a copied row, is passed to UI_Income_Change_Input before this dialog
                // is disposed.
                if (mTable.getSelectedData() != null &&
                        mTable.getSelectedRowModelIndex() >= 0) {

                    new UI_Income_Change_Input(mTable,module_id);
                    dispose();
                } else {
                    MessageBox msg = new MessageBox("请选择所要进行变更的收入项目数据",
                                                    2,
                                                    1);

                    msg.setVisible(true);
                }
            } else if (id.equalsIgnoreCase("btn_cancel")) { //取消

                dispose();
            }
        }
    }
}
