/*
 * Shows a modal dialog that lists the business categories returned by the IBS_IncomeRegulate
 * service and lets the user add, modify, delete or view one. Each service row is rebuilt into an
 * XMLData with busi_type, chr_id and is_change keys. The row chosen for modify or view is stored
 * in busitype, which UI_Set_InputElements reads through its main reference. That child dialog is
 * also modal, so its constructor returns only after it closes, and loadBusi_type then refreshes
 * the table from the service. Modify and delete are refused when the service reports the category
 * as already in use.
 */
package com.milatec.untax.incomeregulate.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_Set_Busi_Type_And_InputElements extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Static, but initize reassigns it with the same literal on every call; it names the list
     * layout passed to lTable.create.
     */
    private static String BUSI_TYPE_SELECT_LIST_TABLE_ID;
    //收入调整计划--业务类别表
    public FListPanel lTable;
    /**
     * Holds the row last picked for modify, delete or view. It must be set before
     * UI_Set_InputElements is built in mod or view mode, because that dialog reads busi_type,
     * is_change and chr_id from it. Add mode neither sets nor reads it.
     */
    public XMLData busitype;

    private String DoMethod;            //当前操作
    public IBS_IncomeRegulate incomeregulate;
    public UI_IncomeRegulate_Main main;

    public UI_Set_Busi_Type_And_InputElements(UI_IncomeRegulate_Main main, String DoMethod) {
        // The true flag makes the dialog modal, and initize ends by showing it, so this
        // constructor blocks until the dialog is disposed.
        super(Global.mainFrame, "业务配置", true);
        this.DoMethod = DoMethod;
        this.main = main;
        initize();
    }

    public void initize() {
        try {

            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/incomeregulate/xml/Set_Busi_Type_And_InputElements.xml");
            //生成主控件
            FPanel panel = (FPanel) factory.createControlById("panel_main");


            // 获取业务服务
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/incomeregulate/conf/IncomeRegulate_conf.xml");
            incomeregulate = (IBS_IncomeRegulate) factoryBean.getBean("UnTax.IncomeRegulate_Service");

            BUSI_TYPE_SELECT_LIST_TABLE_ID = "400003302004";
            //初始化Table
            lTable = new FListPanel();
            lTable.create(BUSI_TYPE_SELECT_LIST_TABLE_ID);

            // 初始化Table
            FPanel panelOutTable = (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);

            // An empty filter string is passed to getBusiType. loadBusi_type repeats this same row
            // conversion, so a change to the row keys must be made in both places.
            List busitype = incomeregulate.getBusiType("");
            List ls = new ArrayList<>();
            for (int i = 0; i < busitype.size(); i++) {
                XMLData bt = (XMLData) busitype.get(i);
                XMLData xd = new XMLData();
                xd.put("busi_type", bt.get("chr_name"));
                xd.put("chr_id", bt.get("chr_id"));
                // Only the string "1" maps to "调整"; any other value, for example "0", shows "调剂".
                // A null is_change throws here and drops to the catch, which aborts setup and
                // shows a message box.
                xd.put("is_change", bt.get("is_change").toString().equals("1") ? "调整" : "调剂");
                ls.add(xd);
            }


            //获取ui中的控件实例
            FButton fbtAdd = (FButton) panel.getSubControl("btn_add");
            fbtAdd.addMouseListener(new RefMouseAdapter(this));

            FButton fbtMod = (FButton) panel.getSubControl("btn_mod");
            fbtMod.addMouseListener(new RefMouseAdapter(this));

            FButton fbtDel = (FButton) panel.getSubControl("btn_del");
            fbtDel.addMouseListener(new RefMouseAdapter(this));

            FButton fbtView = (FButton) panel.getSubControl("btn_view");
            fbtView.addMouseListener(new RefMouseAdapter(this));

            FButton fbtExit = (FButton) panel.getSubControl("btn_exit");
            fbtExit.addMouseListener(new RefMouseAdapter(this));


            lTable.setData(ls);

            lTable.addMouseListener(new RefMouseAdapter(this));
            getContentPane().add(panel);

            Dimension d = new Dimension(378, 350);
            setResizable(false);
            setSize(d);
            // Centres the dialog on the screen. For example, on a 1920x1080 screen this gives x =
            // (1920-378)/2 = 771 and y = (1080-350)/2 = 365.
            setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            // Blocks here because the dialog is modal, so any setup placed after this line would
            // run only once the dialog closes.
            setVisible(true);

        } catch (Exception err) {
            System.out.println("err : " + err.toString());
            LogClient.error(err.getMessage());
            new MessageBox("业务配置界面初始化失败：" + err.getMessage()).show();
        }
    }

    /**
     * Dispatches on the source's id, which is read reflectively through a no-argument getId; a
     * source without one is logged and ignored. Each action responds only to a single left-button
     * click.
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
                    // The constructor returns only after the modal child closes, so the reload
                    // that follows picks up whatever the child saved.
                    new UI_Set_InputElements(this, "add", "增加输入要素");
                    //重新加载
                    loadBusi_type();

                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        } else if (id.equalsIgnoreCase("btn_mod")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    List ls = lTable.getSelectedDataByCheckBox();
                    // Exactly one checkbox-ticked row is required; zero rows, or two or more, show
                    // a prompt and stop.
                    if (ls.size() != 1) {
                        new MessageBox("请选择一个业务类别进行修改！").show();
                        return;
                    }
                    // Stored before the child opens so that loadModInputElements in the child can
                    // prefill from it.
                    busitype = (XMLData) ls.get(0);
                    //判断业务类别是否存在业务数据 存在不让修改
                    if (incomeregulate.isUseBusi_type(busitype.get("chr_id").toString())) {
                        new MessageBox("已存在这个业务类别数据不能进行修改！").show();
                        return;
                    }

                    new UI_Set_InputElements(this, "mod", "修改输入要素");
                    //重新加载
                    loadBusi_type();

                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        } else if (id.equalsIgnoreCase("btn_del")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    List ls = lTable.getSelectedDataByCheckBox();
                    if (ls.size() != 1) {
                        new MessageBox("请选择一个业务类别进行删除！").show();
                        return;
                    }
                    busitype = (XMLData) ls.get(0);

                    //判断业务类别是否存在业务数据 存在不让删除
                    if (incomeregulate.isUseBusi_type(busitype.get("chr_id").toString())) {
                        new MessageBox("已存在这个业务类别数据不能删除！").show();
                        return;
                    }

                    MessageBox msg = new MessageBox("确定删除此项业务类别吗？", 2, 3);
                    msg.setVisible(true);
                    // The service delete runs only when result is 1; any other choice leaves both
                    // the category and the table unchanged.
                    if (msg.result == 1) {//点击确定
                        //删除业务类别及其要素对应关系
                        incomeregulate.deleteBusi_typeAndInputElements(busitype.get("chr_id").toString());
                        new MessageBox("删除成功!").show();
                        //重新加载
                        loadBusi_type();
                    }
                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        } else if (id.equalsIgnoreCase("btn_view")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    List ls = lTable.getSelectedDataByCheckBox();
                    if (ls.size() != 1) {
                        new MessageBox("请选择一个业务类别进行查看！").show();
                        return;
                    }
                    busitype = (XMLData) ls.get(0);
                    // View mode also reloads afterwards, even though its child hides the save
                    // button.
                    new UI_Set_InputElements(this, "view", "查看输入要素");
                    //重新加载
                    loadBusi_type();

                } catch (Exception e1) {
                    LogClient.error(e1.getMessage());
                    return;
                }
            }
        }
        // This is a separate if rather than another else-if, but none of the ids above can equal
        // btn_exit, so only this branch runs for it.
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


    public void loadBusi_type() {
        try {
            lTable.deleteAllRows();//先清空再加载

            // If getBusiType or any row conversion throws, the table stays empty as cleared above
            // and a message box reports the error.
            List busitype = incomeregulate.getBusiType("");
            List ls = new ArrayList<>();
            for (int i = 0; i < busitype.size(); i++) {
                XMLData bt = (XMLData) busitype.get(i);
                XMLData xd = new XMLData();
                xd.put("busi_type", bt.get("chr_name"));
                xd.put("chr_id", bt.get("chr_id"));
                xd.put("is_change", bt.get("is_change").toString().equals("1") ? "调整" : "调剂");
                ls.add(xd);
            }
            lTable.setData(ls);

        } catch (Exception err) {
            System.out.println("err : " + err.toString());
            LogClient.error(err.getMessage());
            new MessageBox("业务类别加载失败：" + err.getMessage()).show();
        }

    }


}
