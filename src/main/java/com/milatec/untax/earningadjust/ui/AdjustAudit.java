/*
 * Builds the full-screen audit panel with a query area above a list, laid out from the audit view
 * XML. It follows the same steps as the apply panel but uses its own two view IDs. Both panels are
 * placed in the sub-panels "qTable" and "lTable", and the list gets one fixed sample row. The
 * toolbar is then created and the panel is sized to the screen and shown. No listeners are
 * attached, so nothing reloads the list after start-up.
 */
package com.milatec.untax.earningadjust.ui;

import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.XMLData;

import java.awt.Toolkit;

public class AdjustAudit extends FModulePanel {
    private static String DEPART_BUDGET_TABLE_ID = "401003004004";  //是查询的列表数据
    private static String DEPART_BUDGET_SEACH_ID = "401003004003";//查询视图
    private FQueryPanel qTable;
    private FListPanel lTable;

    public AdjustAudit() {
        super();
    }

    public void initize() {
        try {
            ///////////////////////////// 创建 组件 ////////////////////////////////////////////////
            UIControlFactory control = new UIControlFactory("com/milatec/untax/earningadjust/xml/AdjustAuditView.xml");
            FPanel fpan = (FPanel) control.createControlById("panel_main");

            //创建查询表
            qTable = new FQueryPanel();
            qTable.create(DEPART_BUDGET_SEACH_ID);
            FPanel pan = (FPanel) fpan.getSubControl("qTable");
            pan.add(qTable);

            //创建列表
            lTable = new FListPanel();
            lTable.create(DEPART_BUDGET_TABLE_ID);
            pan = (FPanel) fpan.getSubControl("lTable");
            pan.add(lTable);

            /////////////////////////////////// 初始化表格数据  ////////////////////////////////////
            XMLData data = new XMLData();
            // The row is built from fixed text, not loaded from a service, so the same single row
            // appears on every start.
            data.put("a", "5000015");
            data.put("b", "0000156014 ");
            data.put("c", "示例收费单位");
            data.put("d", "2006-10-12");
            data.put("e", "未审核");
            data.put("f", "张三");
            data.put("g", "2006-10-12");

            lTable.addRow(data);
            // The main panel is added before createToolBar runs, and sizing and showing happen
            // only when every earlier step succeeded.
            add(fpan);

            createToolBar();
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            setVisible(true);

        } catch (Exception err) {
            // Any failure during setup is printed and passed on to the caller, since the panel
            // may then be left partly built, without a toolbar and not shown.
            System.out.println("err : " + err.toString());
            throw new RuntimeException(err);
        }
    }
}
