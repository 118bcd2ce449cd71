/*
 * Shows a modal dialog that lists withholding template records from the backend, filtered by the
 * date range and unit in its query panel. Single-clicking a record loads that record's detail
 * rows, and choosing a record passes it back to whichever of the two parent screens opened the
 * dialog. Construction builds the layout from an XML definition, attaches RefMouseAdapter
 * listeners bound to this dialog, loads the first query result and then shows the dialog.
 * mouseClicked dispatches clicks by the clicked control's id. Before handing a record to the
 * parent's setSupplyTemple, selection copies its chr_id into supplytemplet_id.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;

@SuppressWarnings("serial")
public class UI_Supplytemplet_Select extends JDialog implements Rollable {
    /**
     * Master list of templates. Its checkboxes drive the select button, and its current row
     * supplies chr_id for the detail lookup.
     */
    private FListPanel mTable;
    /**
     * Detail list for the master row that was last single-clicked. It is cleared on every new
     * query and whenever a detail load fails.
     */
    private FListPanel dTable;
    /**
     * Query panel holding the bgndate, enddate and en_name controls that setTableData reads.
     */
    private FPanel qTable;
    public int iTimes = 1;
    public int iPageIndex;
    public FPageRoller fprRoller;
    /**
     * The default of 2 is replaced in jbInit by the page roller's own row count.
     */
    public int iPageRows = 2;
    // 主表界面调用
    private UI_SupplyPersonnel_Edit parent_panel = null;
    // 变动代扣界面用
    private UI_SupplyPersonnel_Mod parent_panel0 = null;
    // 实例化BS服务
    private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();

    /**
     * 构造器带入参—变动代扣界面调用
     *
     * @param main
     *            父Panel,变动代扣界面
     */
    
    public UI_Supplytemplet_Select(UI_SupplyPersonnel_Mod main) {
        // Modal and owned by the application's main frame. Only one of parent_panel or
        // parent_panel0 is set, and the selection handlers try parent_panel first.
        super(Global.mainFrame, "代扣模版选择", true);
        this.parent_panel0 = main;
        try {
            // jbInit ends with setVisible(true), which blocks for a modal dialog, so this
            // constructor returns only after the dialog is disposed.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造器带入参—代扣信息调用调用
     *
     * @param main
     *            父Panel,代扣信息界面调用
     */
    public UI_Supplytemplet_Select(UI_SupplyPersonnel_Edit main) {
        super(Global.mainFrame, "代扣模版选择", true);
        this.parent_panel = main;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions while building the controls are printed and swallowed, so the sizing and showing
     * below still run even if the panel is only partly built.
     */
    public void jbInit() throws Exception {

        try {

            // 设置主面板
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/supplypersonnel/xml/UI_Supplytemplet_Select.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            getContentPane().add(panel);

            // 设置翻页及行数
            fprRoller = (FPageRoller) panel.getSubControl("page_detail");
            this.iPageRows = fprRoller.getPageRows();
            // Registers this dialog as the roller's paging target.
            fprRoller.setRollable(this);

            // 查询面板
            qTable = (FPanel) panel.getSubControl("qTable");

            // 主表
            mTable = new FListPanel();
            // Columns come from the supplypersonnel config view templet_list. The id mainTable set
            // next is the value that mouseClicked matches.
            mTable.create(ConfigUtil
                    .getStrViewObject("supplypersonnel", "templet_list"));
            mTable.setId("mainTable");
            FPanel mtable = (FPanel) panel.getSubControl("mtable");
            mtable.addControl(mTable);
            mTable.setVisible(true);// 使设置生效
            mTable.setTableRowVisible(true);
            // Only the master table gets a mouse listener, so the detail table is display-only.
            mTable.addMouseListener(new RefMouseAdapter(this));

            // 明细表
            dTable = new FListPanel();
            dTable.create(ConfigUtil.getStrViewObject("supplypersonnel",
                    "templet_dlist"));
            FPanel dtable = (FPanel) panel.getSubControl("dtable");
            dtable.addControl(dTable);
            dTable.setVisible(true);// 使设置生效
            dTable.setTableRowVisible(true);

            // 按钮添加事件
            List btn = UITools.getControlByType(this, "button");
            for (int i = 0; i < btn.size(); i++) {
                ((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(
                        this));
            }

            // The first load runs with whatever values the query controls hold at creation.
            setTableData();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Centred with an offset. On a 1920x1080 screen, x = (1920-1065)/2+60 = 487 and y =
        // (1080-700)/2-60 = 130.
        Dimension d = new Dimension(1065, 700);
        this.setSize(d);
        this.setLocation(
                (Toolkit.getDefaultToolkit().getScreenSize().width - d.width)
                        / 2 + 60,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height)
                        / 2 - 60);
        this.setVisible(true);

    }

    /**
     * 窗体事件
     *
     * @param event
     *            MouseEvent
     */
    public void mouseClicked(MouseEvent event) {
        // The id stays empty for any click other than the left button, so none of the id branches
        // below match for those clicks.
        String id = "";
        if (event.getButton() == MouseEvent.BUTTON1) {
            try {
                // The id is read by reflection, so any source with a no-argument getId works. If
                // the lookup fails, the message is printed and handling stops.
                Method m = event.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(event.getSource(), null);
            } catch (Exception e1) {
                System.out.println(e1.getMessage());
                return;
            }
        }

        // 选取模版
        if (id.equalsIgnoreCase("btn_slected")) {
            XMLData temp;
            // Exactly one checked row is required. The checkbox selection is separate from the
            // highlighted current row that double-click uses.
            if (this.mTable.getSelectedDataByCheckBox().size() == 1) {
                temp = (XMLData) this.mTable.getSelectedDataByCheckBox().get(0);
                // chr_id is copied into supplytemplet_id on the same record object before it is
                // handed to the parent screen.
                temp.put("supplytemplet_id", temp.get("chr_id"));
                if (parent_panel != null) {
                    parent_panel.setSupplyTemple(temp);
                } else {
                    parent_panel0.setSupplyTemple(temp);
                }
                this.dispose();
            } else if (this.mTable.getSelectedDataByCheckBox().size() > 1) {
                MessageBox msg = new MessageBox("一次只能选择一条代扣模版！",
                        2, 1);
                msg.setVisible(true);
            } else {
                MessageBox msg = new MessageBox("请选择一条代扣模版！",
                        2, 1);
                msg.setVisible(true);
            }

        }

        // 主表单击显示明细，双击选取模版
        if (id.equalsIgnoreCase("mainTable")) {
            // A double click also delivers a first event with a click count of 1, so the detail is
            // loaded just before the template is selected.
            if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 1) {
                try {
                    showDetail();
                } catch (Exception e) {
                    new MessageBox(e.getMessage(), 2,
                            1).show();
                    return;
                }
            } else if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
                try {
                    // Double-click uses the current row, not the checkbox selection.
                    XMLData temp = this.mTable.getCurrentRow();
                    temp.put("supplytemplet_id", temp.get("chr_id"));

                    if (parent_panel != null) {
                        parent_panel.setSupplyTemple(temp);
                    } else {
                        parent_panel0.setSupplyTemple(temp);
                    }
                    this.dispose();
                } catch (Exception e) {
                    new MessageBox(e.getMessage(), 2,
                            1).show();
                    return;
                }
            }
        }

        // 关闭
        if (id.equalsIgnoreCase("btn_close")) {
            this.dispose();
        }
        // 查询
        if (id.equalsIgnoreCase("btn_find")) {
            setTableData();
        }

    }

    /**
     * 为代扣模版选择界面设置表格内容
     */
    public void setTableData() {
        // Both tables are emptied first, so a failed query leaves them blank instead of showing
        // stale rows.
        this.mTable.removeData();
        this.dTable.removeData();
        try {
            // 获得查询控件里的信息
            String time_bgn = (((FTimeChooser) this.qTable
                    .getSubControl("bgndate")).getValue() == null) ? ""
                    : ((FTimeChooser) this.qTable.getSubControl("bgndate"))
                            .getValue().toString();
            String time_end = (((FTimeChooser) this.qTable
                    .getSubControl("enddate")).getValue() == null) ? ""
                    : ((FTimeChooser) this.qTable.getSubControl("enddate"))
                            .getValue().toString();
            String en_id = (((FTreeAssistInput) this.qTable
                    .getSubControl("en_name")).getValue() == null) ? ""
                    : ((FTreeAssistInput) this.qTable.getSubControl("en_name"))
                            .getValue().toString();
            XMLData xmlWhere = new XMLData();
            xmlWhere.put("bgndate", time_bgn);
            xmlWhere.put("enddate", time_end);
            xmlWhere.put("ien_id", en_id);
            // Both collection flags are fixed at "0" for every query made from this dialog.
            xmlWhere.put("is_collect", "0");
            xmlWhere.put("can_collect", "0");

            // 从后台查询数据
            List list = op.getAllSupplyTempletbyUserID(xmlWhere);

            // 判断返回的list是有数据 ，把数据放到表格里
            if (null != list && list.size() >= 0) {
                this.mTable.setData(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }
    }

    /**
     * 当选中一行在代扣模板选择界面中显示它Detail
     */
    private void showDetail() {
        List lstData;
        // The wait cursor is set on the main frame, not on this dialog. The finally block restores
        // the default cursor even when the load fails.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // With no current row nothing is loaded, and the detail table keeps its existing
            // contents.
            if (this.mTable.getCurrentRow() != null) {
                String main_id = this.mTable.getCurrentRow().get("chr_id")
                        .toString();
                // 得到明细表数据
                lstData = op.getSupplyTempletDetail(main_id);
                this.dTable.setData(lstData);
            }
        } catch (BeansException e) {
            System.out.println("err : " + e.toString());
            // On a failed lookup the detail table is cleared, so it never shows rows that belong
            // to another template.
            this.dTable.removeData();
            new MessageBox(e.getMessage(), 2, 1).show();
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
            this.dTable.removeData();
            new MessageBox(e.getMessage(), 2, 1).show();
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }

    public int jump(int first, int second) {
        return 0;
    }

}
