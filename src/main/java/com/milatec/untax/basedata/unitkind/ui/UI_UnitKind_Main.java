/*
 * Module panel that shows unit kinds as a tree beside a paged table, with add, modify and delete
 * driven from the module toolbar. initize builds the layout, links the page roller back to jump,
 * and loads the tree; the tree's selection then decides the table contents: with no selection the
 * table shows the current page, with a node selected it shows just that record. The editor reads
 * tree, pageIndex and pageRows directly and calls initTree and refreshDb after each save, and
 * doDelete calls initTree after each delete. The unit-kind service bean is fetched from the Spring
 * configuration on every call.
 */
package com.milatec.untax.basedata.unitkind.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.unitkind.ibs.IBS_UnitKind;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_UnitKind_Main extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;
	private FPanel panel = null;
	public FTree tree = null;
	public FListPanel unitkind_table;
	public FPageRoller pageRoller = null;
	/**
	 * One-based page shown in the table; jump updates it so later refreshes stay on that page.
	 */
	public int pageIndex = 1;
	/**
	 * Page size taken from the roller in initize; it stays 0 until then.
	 */
	public int pageRows = 0;
	/**
	 * initTree runs again after every save and delete, so this flag keeps the tree listeners from
	 * being added more than once.
	 */
	private boolean treeListenersAdded = false;

    public void initize() {
        try {
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/basedata/unitkind/xml/UI_UnitKind_Main.xml");
            panel = (FPanel) factory.createControl();
            tree = (FTree) panel.getSubControl("tree_unitkind");
            unitkind_table = new FListPanel();
            unitkind_table.create(ConfigUtil
                    .getStrViewObject("UnitKind", "list_id"));
            unitkind_table.setId("mainTable");
            FPanel panelOutTable = (FPanel) panel
                    .getSubControl("unitkind_table");
            panelOutTable.addControl(unitkind_table);
            pageRoller = (FPageRoller) panel.getSubControl("pageroller");
            pageRows = pageRoller.getPageRows();
            // The roller calls jump on this panel when the user changes page.
            pageRoller.setRollable(this);
            // Table clicks reach mouseClicked through RefMouseAdapter; only the tree's id is acted
            // on there.
            unitkind_table.addMouseListener(new RefMouseAdapter(this));
            this.add(panel);
            createToolBar();
            initTree();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化树形列表
     *
     */
    public void initTree() {
        try {
            BeanFactory factory = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/basedata/unitkind/conf/UnitKind_Conf.xml");
            IBS_UnitKind beanUnitKind = (IBS_UnitKind) factory
                    .getBean("UnTax.UnitKind_Service");
            List lstData = beanUnitKind.qrydata();
            tree.setData(lstData, "所有单位性质信息");
            // The table is refreshed right after the tree reload so it matches the new tree
            // selection.
            this.setDataDispTable();
            // Without this guard each reload would stack another mouse and key listener, so one
            // click would refresh the table several times.
            if (!treeListenersAdded) {
            treeListenersAdded = true;
            tree.addMouseListener(new RefMouseAdapter(this));
            // Arrow keys move the selection without a mouse click, so releasing up or down
            // refreshes the table as well.
            tree.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_UP
                            || e.getKeyCode() == KeyEvent.VK_DOWN)
                        UI_UnitKind_Main.this.setDataDispTable();
                }
            });
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("err : " + e.toString());
            return;
        } finally {
            // The default cursor is restored whether loading succeeded or failed.
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * 刷新表体数据
     */

    public int refreshDb(int pageIndex, int pageRows) {

        int retCount = 0;
        // The wait cursor stays until the finally block resets it.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            BeanFactory beanfactory = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/basedata/unitkind/conf/UnitKind_Conf.xml");
            IBS_UnitKind beanUnitKind = (IBS_UnitKind) beanfactory
                    .getBean("UnTax.UnitKind_Service");

			XMLData xmlCondition = new XMLData();
			xmlCondition.put("pageIndex", String.valueOf(pageIndex));
			xmlCondition.put("pageRows", String.valueOf(pageRows));

            // The service returns a two-item list: index 0 is the total row count, index 1 is this
            // page's rows; for example ["37", ten rows] with pageRows 10 gives the roller 37 rows.
            List lstData = beanUnitKind.getResultSet(xmlCondition);

            List result = (List) lstData.get(1);
			retCount = Integer.parseInt(lstData.get(0).toString());

			// An empty or null page clears the table and reports 0 total rows, whatever index 0
			// said.
			if (result == null || result.size() < 1) {
				this.unitkind_table.removeData();
				retCount = 0;
			}

			this.unitkind_table.setData(result);

			this.pageRoller.setTotalRows(retCount);

		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			// On failure the count parsed so far is returned, 0 if the error came before parsing.
			return retCount;
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return retCount;
	}

    /**
     * 刷新表体显示
     */
    private void setDataDispTable() {
        try {
            BeanFactory beanfactory = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/basedata/unitkind/conf/UnitKind_Conf.xml");
            IBS_UnitKind beanUnitKind = (IBS_UnitKind) beanfactory
                    .getBean("UnTax.UnitKind_Service");
            XMLData xmlData = tree.getSelectedData();
            // Without a selection the current page is shown; with one, only that node's record is
            // loaded and the roller is left as it was.
            if (xmlData == null) {
				this.refreshDb(this.pageIndex, this.pageRows);
			} else {
				String sChr_id = xmlData.get("chr_id").toString();
				List lstData = beanUnitKind.getSingleRecord(sChr_id);
                this.unitkind_table.setData(lstData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 跳转
     */
    public int jump(int pageIndex, int pageCount) {
        int ret = 0;
        try {
            // Stored before the refresh so later calls to setDataDispTable and the editor's
            // refreshDb reuse this page.
            this.pageIndex = pageIndex;
            ret = this.refreshDb(pageIndex, this.pageRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void mouseClicked(MouseEvent e) {
        //点击鼠标左键
        String id = "";
        // Only left clicks resolve an id; other buttons leave it empty and nothing happens.
        if (e.getButton() == MouseEvent.BUTTON1) {
            try {
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
                LogClient.error(e1.getMessage());
                return;
            }
        }
        if (id.equalsIgnoreCase("tree_unitkind")) {
            doTreeSelect(e);
        }
    }

    /**
     * 选行改变，改变页面数据显示
     * @param e
     */
    private void doTreeSelect(MouseEvent e) {

        // A double click delivers a first event with count 1, so it still refreshes the table
        // once.
        if (e.getClickCount() == 1) {
            this.setDataDispTable();
        }
    }

    /**
     * Scans every tree row with exact-case comparison; used by the editor only in add mode.
     */
    protected boolean isCodeExist(String newchrCode){
        System.out.println(tree.getData().size());
        for(int i = 0; i < tree.getData().size(); i++){
            HashMap m = (HashMap)tree.getData().get(i);
            String chr_code = (String)m.get("chr_code");
            if(chr_code.equals(newchrCode)){
                return true;
            }
        }
        return false;
    }

    /**
     * 增加、修改、删除（模块的工具条按钮）：增加和修改打开编辑窗口，删除需先选中树节点并确认
     */
    public void doAdd() {
        // The editor builds and shows itself modally, so this returns after it closes.
        new UI_UnitKind_Edit(this, "add");
    }

    public void doModify() {
        // Modify needs a selected node because the editor prefills from it.
        if (tree.getSelectedData() == null) {
            new MessageBox("请选择一条记录进行修改！", 2, 1).show();
            return;
        }
        new UI_UnitKind_Edit(this, "change");
    }

    public void doDelete() throws Exception {
        XMLData copyData = tree.getSelectedData();
        if (copyData == null) {
            new MessageBox("请选择一条记录进行删除！", 2, 1).show();
            return;
        }
        // Asks for confirmation; only a result of 1 goes on to delete.
        MessageBox msg = new MessageBox("确定删除" + copyData.get("chr_name") + "吗？", 2, 3);
        msg.setVisible(true);
        if (msg.result != 1)
            return;
        ((IBS_UnitKind) BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/unitkind/conf/UnitKind_Conf.xml")
                .getBean("UnTax.UnitKind_Service")).Del(copyData);
        // Reloading the tree also refreshes the table through setDataDispTable.
        initTree();
    }
}
