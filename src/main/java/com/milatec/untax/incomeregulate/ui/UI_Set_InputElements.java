/*
 * Edits the input elements of one business category in a modal dialog whose behaviour is set by
 * DoMethod. In "add" mode it starts empty, in "mod" mode it prefills from the parent's selected
 * busitype row, and in "view" mode it prefills and then locks every control. Table rows carry
 * ele_source and is_main_element values, and the top and down buttons reorder them in place.
 * Saving first runs checkInputElements, then, after confirmation, either creates the category
 * (refusing a name that getBusiType already returns) or updates it by the parent's chr_id.
 * Disposing the dialog returns control to the parent, which reloads its list.
 */
package com.milatec.untax.incomeregulate.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTableColumnItem;
import com.milatec.pf.control.table.FTableModel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.incomeregulate.ibs.IBS_IncomeRegulate;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_Set_InputElements extends JDialog {
    private static final long serialVersionUID = 1L;
    private static String BUSI_TYPE_SELECT_LIST_TABLE_ID;
    public FListPanel lTable;
    public XMLData busitype;

    private String DoMethod;            //当前操作 新增add 修改mod 查看view
    public IBS_IncomeRegulate incomeregulate;
    public UI_Set_Busi_Type_And_InputElements main;
    /**
     * Holds one "name(code)" string per system element, filled by addSysElements.
     */
    public Vector vetSysEle;

    public FTextField ftf_busi_type;
    public FComboBox fcb_sort;

    public UI_Set_InputElements(UI_Set_Busi_Type_And_InputElements main, String DoMethod, String title) {
        // Modal, and initize shows the dialog, so the caller's constructor call blocks until this
        // dialog is disposed.
        super(Global.mainFrame, title, true);
        this.DoMethod = DoMethod;
        this.main = main;
        initize();
    }

    public void initize() {
        try {

            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/incomeregulate/xml/Set_InputElements.xml");
            //生成主控件
            FPanel panel = (FPanel) factory.createControlById("panel_main");


            // 获取业务服务
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/incomeregulate/conf/IncomeRegulate_conf.xml");
            incomeregulate = (IBS_IncomeRegulate) factoryBean.getBean("UnTax.IncomeRegulate_Service");

            BUSI_TYPE_SELECT_LIST_TABLE_ID = "400003302005";
            //初始化Table
            lTable = new FListPanel();
            lTable.create(BUSI_TYPE_SELECT_LIST_TABLE_ID);

            // 初始化Table
            FPanel panelOutTable = (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);

            ftf_busi_type = (FTextField) panel.getSubControl("busi_type");
            // Combobox for the "调整" / "调剂" choice. Its items come from the layout XML, and
            // loadModInputElements removes one of them by index.
            fcb_sort = (FComboBox) panel.getSubControl("busi_sort");


            //获取ui中的控件实例
            FButton fbtAdd = (FButton) panel.getSubControl("btn_add");
            FButton fbtDel = (FButton) panel.getSubControl("btn_del");
            FButton fbtTop = (FButton) panel.getSubControl("btn_top");
            FButton fbtDown = (FButton) panel.getSubControl("btn_down");
            FButton fbtSave = (FButton) panel.getSubControl("btn_save");
            FButton fbtExit = (FButton) panel.getSubControl("btn_exit");


            fbtAdd.addMouseListener(new RefMouseAdapter(this));
            fbtDel.addMouseListener(new RefMouseAdapter(this));
            fbtTop.addMouseListener(new RefMouseAdapter(this));
            fbtDown.addMouseListener(new RefMouseAdapter(this));
            fbtSave.addMouseListener(new RefMouseAdapter(this));
            fbtExit.addMouseListener(new RefMouseAdapter(this));

            //获取要素名称 带代码的 形如 "客户资料(0006)"
            addSysElements();
            FBaseTableColumn ftcIME = lTable.getColumnById("is_main_element"); //主辅要素列添加下拉框
            FComboBox fcbIME = new FComboBox();
            // Offers the two labels that loadModInputElements writes into is_main_element and that
            // checkInputElements requires to be non-empty.
            fcbIME.setRefModel("主控要素#主控要素+辅助要素#辅助要素");
            ftcIME.addControl(fcbIME);

            // Any other DoMethod, such as "add", leaves the table without rows and the fields
            // blank.
            if (DoMethod.equals("mod")) {
                loadModInputElements();
            }
            if (DoMethod.equals("view")) {
                loadModInputElements();
                fbtAdd.setVisible(false);
                fbtDel.setVisible(false);
                fbtTop.setVisible(false);
                fbtDown.setVisible(false);
                fbtSave.setVisible(false);
                fbtExit.setVisible(true);
                ftf_busi_type.setEditable(false);
                fcb_sort.setEditable(false);
                fcb_sort.setEnabled(false);

                // Turning off editing on every column item makes all loaded cells read-only in
                // view mode.
                FTableModel infoModel = (FTableModel) lTable.getModel();
                for (int i = 0; i < infoModel.getColumnCount(); i++) {
                    ((FTableColumnItem) infoModel.getColumnList().get(i)).setEditable(false);
                }
            }

            getContentPane().add(panel);

            Dimension d = new Dimension(392, 400);
            setResizable(false);
            setSize(d);
            setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            setVisible(true);

        } catch (Exception err) {
            LogClient.error(err.toString());
            new MessageBox(err.toString(), 1, 1).show();
        }
    }

    /**
     * Uses the same dispatch scheme as the parent dialog: the id comes from a reflective getId,
     * and only single left-button clicks act.
     */
    public void mouseClicked(MouseEvent e) {

        String id = "";
        try {
            //获取当前执行对象的id
            Method m = e.getSource().getClass().getMethod("getId", (java.lang.Class[]) null);
            id = (String) m.invoke(e.getSource(), (java.lang.Object[]) null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        if (id.equalsIgnoreCase("btn_add")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    lTable.addBlankRow();
                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        } else if (id.equalsIgnoreCase("btn_del")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    // Removes the selected row with no confirmation; nothing reaches the service
                    // until btn_save.
                    int indexTable = lTable.getSelectedRowModelIndex();

                    lTable.deleteRow(indexTable);

                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        } else if (id.equalsIgnoreCase("btn_top")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    int indexTable = lTable.getSelectedRowModelIndex();
                    // Row 0 cannot move up. For index 2, the row is captured, removed, reinserted
                    // at index 1 and reselected there, so repeated clicks keep moving the same
                    // row.
                    if (indexTable > 0) {
                        // Captured before deleteRow, which removes the row this data comes from.
                        XMLData xmdTemp = (XMLData) lTable.getSelectedData().get(0);

                        lTable.deleteRow(indexTable);
                        lTable.addRow(xmdTemp, indexTable - 1);
                        lTable.setRowSelectionInterval(indexTable - 1, indexTable - 1);
                    }

                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        } else if (id.equalsIgnoreCase("btn_down")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    int indexTable = lTable.getSelectedRowModelIndex();
                    // The last row stays where it is: with 3 rows and index 2, the test 3 < 3
                    // fails.
                    if (indexTable + 1 < lTable.getRowCount()) {
                        XMLData xmdTemp = (XMLData) lTable.getSelectedData().get(0);

                        lTable.deleteRow(indexTable);
                        lTable.addRow(xmdTemp, indexTable + 1);
                        lTable.setRowSelectionInterval(indexTable + 1, indexTable + 1);
                    }

                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        } else if (id.equalsIgnoreCase("btn_save")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    // Nothing is written unless every check passes; a failed check has already
                    // shown its own message.
                    boolean flag = checkInputElements();
                    if (flag) {
                        saveBusi_typeAndInputElements();
                    }
                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        }

        if (id.equalsIgnoreCase("btn_exit")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    dispose();
                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        }
    }

    /**
     * Joins each element's ele_name and ele_code as name(code). If an error occurs, vetSysEle
     * keeps the entries added so far and the error message is shown.
     */
    public void addSysElements() {
        vetSysEle = new Vector();

        try {

            List sys_elements = incomeregulate.getSysElementsData();
            for (int i = 0; i < sys_elements.size(); i++) {
                XMLData xmdTemp = (XMLData) sys_elements.get(i);
                vetSysEle.add(xmdTemp.get("ele_name").toString() + "(" + xmdTemp.get("ele_code").toString() + ")");
            }

        } catch (Exception err) {
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }

    public void loadModInputElements() {
        try {
            // Reads the parent's busitype row, so the parent must set it before constructing this
            // dialog in mod or view mode.
            ftf_busi_type.setValue(main.busitype.get("busi_type").toString());
            // Index 0 is dropped for "调整" and index 1 otherwise; which label sits at each index
            // depends on the item order in the layout XML.
            if (main.busitype.get("is_change").toString().equals("调整")) {
                fcb_sort.removeItemAt(0);
            } else {
                fcb_sort.removeItemAt(1);
            }
            fcb_sort.setValue(main.busitype.get("is_change").toString());
            //加载要素数据
            List listTemp = incomeregulate.getBusiRegulateEle(main.busitype.get("chr_id").toString());

            for (int i = 0; i < listTemp.size(); i++) {
                XMLData xmdTemp = (XMLData) listTemp.get(i);
                XMLData xmdTemp2 = new XMLData();
                xmdTemp2.put("ele_source", xmdTemp.get("data_source").toString());
                // An ele_type of "1" shows as 主控要素, and any other value shows as 辅助要素.
                xmdTemp2.put("is_main_element", (xmdTemp.get("ele_type").toString().equals("1") ? "主控要素" : "辅助要素"));
                // Inserting at position i keeps the order in which the service returned the
                // elements.
                lTable.addRow(xmdTemp2, i);
            }

        } catch (Exception err) {
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }

    // 检查要素是否符合要求
    public boolean checkInputElements() {
        try {
            // 检查合法性
            if ("".equals(ftf_busi_type.getValue().toString().trim())) {
                new MessageBox("业务类别名称不能为空！").show();
                return false;
            }

            // table 不能为空
            lTable.setFocusable(true);

            if (lTable.getData() != null) {
                // lineNum is 1-based for the prompt, so the row at index 2 is reported as row 3. A
                // null ele_source or is_main_element throws and ends in the catch, which returns
                // false.
                for (int i = 0; i < lTable.getData().size(); i++) {
                    XMLData xmdTemp = (XMLData) lTable.getData().get(i);
                    int lineNum = i + 1;
                    if ("".equals(xmdTemp.get("ele_source").toString().trim())) {
                        new MessageBox("第" + lineNum + "行要素名称不能为空！").show();
                        return false;
                    }

                    if ("".equals(xmdTemp.get("is_main_element").toString().trim())) {
                        new MessageBox("第" + lineNum + "行主辅要素类别不能为空！").show();
                        return false;
                    }
                }
                // A non-null empty list skips the loop and reaches this line, so only a null from
                // getData triggers the no-elements prompt below.
                return true;
            } else {
                new MessageBox("没有设置要素名称和类别！").show();
                return false;
            }
        } catch (Exception err) {
            new MessageBox(err.getMessage(), 1, 1).show();
            return false;
        }
    }

    public void saveBusi_typeAndInputElements() {
        try {
            String busi_type = ftf_busi_type.getValue().toString().trim();
            // True for "调整" or "0" and false for anything else; for example, "调剂" saves false.
            boolean is_change = fcb_sort.getValue().equals("调整") || fcb_sort.getValue().equals("0");
            // Neither branch matches "view", so saving does nothing in that mode.
            if (DoMethod.equals("add")) {

                MessageBox msg = new MessageBox("确定保存此项业务类别吗？", 2, 3);
                msg.setVisible(true);
                // The name check runs only after confirmation and compares the trimmed name
                // exactly against every category the service returns. A clash leaves the dialog
                // open for renaming.
                if (msg.result == 1) {//点击确定
                    //判断是否已存在相同业务类别名称
                    List ls = incomeregulate.getBusiType("");
                    for (int i = 0; i < ls.size(); i++) {
                        XMLData xd = (XMLData) ls.get(i);
                        if (xd.get("chr_name").toString().equals(busi_type)) {
                            new MessageBox("已有相同业务类别名称,请重命名!").show();
                            return;
                        }
                    }
                    incomeregulate.saveBusi_typeAndInputElements(busi_type, is_change, lTable.getData());
                    new MessageBox("保存成功!").show();
                    // Closing returns control to the parent's constructor call, which then reloads
                    // its list.
                    dispose();
                }
            } else if (DoMethod.equals("mod")) {
                MessageBox msg = new MessageBox("确定更新此项业务类别吗？", 2, 3);
                msg.setVisible(true);
                if (msg.result == 1) {//点击确定
                    // Mod mode has no duplicate-name check; the update is keyed by the chr_id of
                    // the parent's selected row.
                    incomeregulate.updateBusi_typeAndInputElements(main.busitype.get("chr_id").toString(), busi_type, is_change, lTable.getData());
                    new MessageBox("更新成功!").show();
                    dispose();
                }

            }

        } catch (Exception err) {
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }

}
