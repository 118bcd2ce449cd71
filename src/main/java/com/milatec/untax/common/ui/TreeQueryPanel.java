/*
 * Shows a tree of units under a quick-find text field and loads the tree's data on a background
 * thread. Building the panel lays out the field and tree, then calls refresh, which starts a
 * GetTree thread that reads the unit list from UICache.en_list or the dictionary service and hands
 * it to the tree. Enter or F3 in the field runs findTextQuick, which searches nodes in depth-first
 * order for display text containing the keyword, expands the match's ancestors and selects it.
 * Selecting a tree node calls the owning DisplayPanel's onFirst, and previousQuickFindString,
 * shared with the key handler, decides whether Enter starts over or continues.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.UICache;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * <br>
 * 标题：单位树查询控件类
 * <br>
 * 功能描述：显示界面左边树形节点，可进行快速查询功能
 */
public class TreeQueryPanel extends JPanel {
    private static final long serialVersionUID = -2197987470346635581L;

    private JTextField textField;

    private JLabel label;

    /**
     * Its id is "EN" by default; the two-argument constructor replaces it with param[0].
     */
    protected FTree navigateTree = new FTree();

    private Object[] param;

    private JPanel treePanel = new JPanel();

    private JPanel queryPanel = new JPanel();

    private JScrollPane jScrollPane1 = new JScrollPane();

    /**
     * Source of the user, role and "is_reform" argument used when loading, and target of onFirst
     * on every selection change.
     */
    private DisplayPanel panel;

    // 上一次快速定位的关键词
    private String previousQuickFindString = "";

    /**
     * 构造函数
     */
    public TreeQueryPanel(DisplayPanel panel) {
        setLayout(new BorderLayout());
        // 树上部表头查询面板
        treePanel.setLayout(new BorderLayout());
        // A preferred height of 0 lets BorderLayout stretch the tree panel vertically while
        // keeping it 170 pixels wide.
        treePanel.setPreferredSize(new Dimension(170, 0));
        // 树面板
        navigateTree.setIsCheck(false);
        navigateTree.setId("EN");
        queryPanel.setPreferredSize(new Dimension(0, 20));
        treePanel.add(queryPanel, BorderLayout.NORTH);

        jScrollPane1.getViewport().add(navigateTree, null);
        // With no layout manager, the label and field appear only through the fixed bounds set in
        // getLabel and getTextField, which fit this 20-pixel-high strip.
        queryPanel.setLayout(null);
        queryPanel.add(getLabel());
        queryPanel.add(getTextField());
        this.panel = panel;
        treePanel.add(jScrollPane1, BorderLayout.CENTER);
        add(treePanel);
        // The tree is loaded asynchronously, so this returns before any data is present and before
        // the listeners below are attached.
        this.refresh();

        // 进行快速键盘定位
        this.getTextField().addKeyListener(new KeyListener() {

            @SuppressWarnings("unchecked")
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {// 回车进行定位
                    String findValue = getTextField().getText().trim();
                    // With an unchanged keyword, type 2 continues after the selected node; with no
                    // selection thisNode is null, nothing can match, and findTextQuick falls
                    // through to refresh instead of searching.
                    if (findValue.equals(previousQuickFindString)) {
                        // 关键词未变，从当前选中节点继续向下查找
                        TreePath selectedPath = navigateTree.getSelectionPath();
                        findTextQuick(findValue, 2,
                                selectedPath != null ? (DefaultMutableTreeNode) selectedPath
                                        .getLastPathComponent() : null);
                    } else {
                        // A new keyword is remembered so the next Enter with the same text
                        // continues rather than restarting from the first node.
                        previousQuickFindString = findValue;
                        findTextQuick(findValue, 0, null);
                    }
                    // Focus goes back to the field because a successful search moves focus to the
                    // tree.
                    getTextField().requestFocus();
                }
                // F3 neither reads nor updates previousQuickFindString and does nothing without a
                // selection.
                if (e.getKeyCode() == KeyEvent.VK_F3) {// F3继续向下定位
                    TreePath path = navigateTree.getSelectionPath();
                    if (path != null) {
                        DefaultMutableTreeNode nodetree = (DefaultMutableTreeNode) path.getLastPathComponent();

                        findTextQuick(getTextField().getText().trim(), 2, nodetree);
                    }
                }
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyTyped(KeyEvent e) {
            }
        });

        // 单位联动
        navigateTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {

                // This also fires for selections made by findTextQuick, so each successful search
                // triggers onFirst.
                TreeQueryPanel.this.panel.onFirst();
            }
        });
    }

    /**
     * 带参构造函数
     */
    public TreeQueryPanel(DisplayPanel panel, Object[] param) {
        this(panel);
        this.param = param;
        // param must be non-null and its first element a String, or this throws.
        this.navigateTree.setId((String) param[0]);
    }

    /**
     * type 0 searches from the first node, type 2 searches after thisNode, and any other value
     * searches backward before thisNode; each node's user object must be a PfTreeNode, and a match
     * means its show content contains value.
     */
    @SuppressWarnings("unchecked")
    public void findTextQuick(String value, int type, DefaultMutableTreeNode thisNode) {
        // 定位匹配的节点
        boolean isfind = false;
        DefaultMutableTreeNode root = ((DefaultMutableTreeNode) this.navigateTree.getModel()
                .getRoot());

        // The enumeration is postorder, children before parents and the root last: for root R with
        // children A (holding a1) and B, the order is a1, A, B, R.
        Enumeration nodeEnum = root.depthFirstEnumeration();
        Vector nodes = new Vector();
        while (nodeEnum.hasMoreElements()) {

            nodes.add(nodeEnum.nextElement());
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode();
        DefaultMutableTreeNode nodethis = new DefaultMutableTreeNode();
        int thisIndex = -1;
        if (type != 1) {
            for (int z = 0; z < nodes.size(); z++) {
                if (type == 2 && thisNode != null) {
                    node = (DefaultMutableTreeNode) nodes.get(z);
                    // thisIndex is set only on reaching the current node, so a match must come
                    // strictly after it and the current node itself is skipped; an empty keyword
                    // never matches.
                    if (node.equals(thisNode))
                        thisIndex = z;
                    if (!value.equals("") && ((PfTreeNode) node.getUserObject()).getShowContent().indexOf(value) >= 0
                            && z > thisIndex && thisIndex > -1) {
                        isfind = true;
                        break;
                    }
                }
                if (type == 0) {
                    node = (DefaultMutableTreeNode) nodes.get(z);
                    if (!value.equals("") && ((PfTreeNode) node.getUserObject()).getShowContent().indexOf(value) >= 0) {
                        isfind = true;
                        break;
                    }
                }
            }
        } else {// 向上定位
            // Walking from the end, thisIndex is set at the current node and only earlier nodes
            // can match; this branch does not test for an empty keyword, and indexOf("") returns 0
            // for every earlier node.
            for (int z = nodes.size() - 1; z >= 0; z--) {
                if (thisNode != null) {
                    node = (DefaultMutableTreeNode) nodes.get(z);
                    if (node.equals(thisNode))
                        thisIndex = z;
                    if (((PfTreeNode) node.getUserObject()).getShowContent().indexOf(value) >= 0 && z < thisIndex
                            && thisIndex > -1) {
                        isfind = true;
                        break;
                    }
                }
            }

        }
        // The match is kept here because node is reused below to climb ancestors; with no match
        // node holds the last examined node.
        nodethis = node;
        Vector partentNodes = new Vector();
        int rows = navigateTree.getRowCount();
        // For each visible row, node climbs through its parents until it reaches that row's node,
        // collecting each parent; a chain that ends at null skips the row.
        for (int i = 0; i < rows; i++) {
            TreePath path = navigateTree.getPathForRow(i);
            DefaultMutableTreeNode nodetree = (DefaultMutableTreeNode) path.getLastPathComponent();
            while (node != null && !node.equals(nodetree)) {
                DefaultMutableTreeNode nodetrees = (DefaultMutableTreeNode) node.getParent();
                node = nodetrees;
                partentNodes.add(nodetrees);
            }
            if (node == null)
                continue;
            navigateTree.expandRow(i);
            // Ancestors are expanded from the top down, and the rows are rescanned for each one
            // because every expansion shifts the row indexes below it.
            for (int k = partentNodes.size() - 1; k >= 0; k--) {
                int rowcount = navigateTree.getRowCount();

                for (int j = 0; j < rowcount; j++) {
                    TreePath pathtemp = navigateTree.getPathForRow(j);
                    DefaultMutableTreeNode nodetreetemp = (DefaultMutableTreeNode) pathtemp
                            .getLastPathComponent();
                    if (nodetreetemp.equals(partentNodes.get(k))) {
                        navigateTree.expandRow(j);
                        navigateTree.repaint();
                        break;
                    }
                }
            }
            break;
        }

        // Re-read because the expansions above added rows.
        rows = navigateTree.getRowCount();
        if (isfind) {
            for (int selectedRow = 0; selectedRow < rows; selectedRow++) {
                TreePath path = navigateTree.getPathForRow(selectedRow);
                node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node.equals(nodethis)) {
                    navigateTree.setSelectionRow(selectedRow);
                    navigateTree.expandRow(selectedRow);
                    navigateTree.requestFocus(true);
                    // 设置树拉动条位置
                    Rectangle rect = navigateTree
                            .getPathBounds(navigateTree.getPathForRow(selectedRow));
                    navigateTree.repaint();
                    // Only rows past index 13 scroll the view, placing it 20 pixels above the
                    // node: a node at y=320 gives a view y of 300.
                    if (selectedRow > 13) {
                        jScrollPane1.getViewport().setViewPosition(new Point(0, rect.y - 20));
                        jScrollPane1.repaint();
                    }
                    break;
                }
            }

        }
        if (!isfind) {
            // If nothing matched and the search began elsewhere, it retries once from the first
            // enumerated node with the same type, wrapping around; type 2 from that node skips the
            // node itself.
            if (thisNode != null && !thisNode.equals(nodes.get(0))) {
                findTextQuick(value, type, (DefaultMutableTreeNode) nodes.get(0));
            } else {

                // When the wrap-around also fails, or there was no starting node, the tree is
                // reloaded instead.
                this.refresh();
            }
        }

    }

    /**
     * 树面板刷新(方法)
     */
    @SuppressWarnings("static-access")
    public void refresh() {
        // Every call starts a new thread without waiting for earlier ones, so several loads can
        // overlap.
        GetTree get = new GetTree();
        get.start();

    }

    protected JLabel getLabel() {
        if (label == null) {
            label = new JLabel();
            label.setText("快速定位：");
            label.setBounds(2, 0, 61, 20);
        }

        return label;
    }

    protected JTextField getTextField() {
        if (textField == null) {
            textField = new JTextField();
            textField.setBounds(57, 2, 81, 17);
        }
        return textField;
    }

    public FTree getNavigateTree() {
        return navigateTree;
    }

    /**
     * Only the field is replaced; the tree placed in the scroll pane and the listeners added in
     * the constructor stay on the previous instance.
     */
    public void setNavigateTree(FTree navigateTree) {
        this.navigateTree = navigateTree;
    }

    /**
     * Loads the unit list for the panel's user and role, caching it per variant so later refreshes
     * skip the dictionary query.
     */
    public class GetTree extends Thread {
        @Override
        @SuppressWarnings("static-access")
        public void run() {
            List en_list = null;
            navigateTree.setData((List) null);
            // The returned component is held until replaceTableAsDone is called with it after
            // loading.
            Component c = PlatformTools.replaceTableAsDoing(navigateTree);
            String role_id = panel.getUser().getRoleId();
            String user_id = panel.getUser().getUserId();
            String is_reform = panel.getArg("is_reform");
            String sql = "";
            boolean needLoad = false;
            // "1" uses the key prefix "en_list", "0" uses "en_list1", and any other value uses
            // "en_list2", each followed by the user and role: user u1, role r2 and "1" give
            // "en_list|u1|r2".
            if (is_reform != null && !is_reform.equals("")) {// 存在特殊参数
                if (is_reform.equalsIgnoreCase("1")) {
                    // 只有改制财务 单位树显示缓存
                    needLoad = !UICache.en_list.containsKey("en_list" + "|" + user_id + "|"
                            + role_id)
                            || UICache.en_list.get("en_list" + "|" + user_id + "|" + role_id) == null;
                } else if (is_reform.equalsIgnoreCase("0")) {
                    // 只有预算财务 预算树显示缓存
                    needLoad = !UICache.en_list.containsKey("en_list1" + "|" + user_id + "|"
                            + role_id)
                            || UICache.en_list.get("en_list1" + "|" + user_id + "|" + role_id) == null;
                } else {
                    // 改制和预算 混合树显示缓存
                    needLoad = !UICache.en_list.containsKey("en_list2" + "|" + user_id + "|"
                            + role_id)
                            || UICache.en_list.get("en_list2" + "|" + user_id + "|" + role_id) == null;
                }

            } else {// 不存在特殊参数
                // Set to an empty string so the later equalsIgnoreCase calls have a non-null
                // receiver and select the mixed "en_list2" key.
                is_reform = "";
                needLoad = !UICache.en_list.containsKey("en_list2" + "|" + user_id + "|" + role_id)
                        || UICache.en_list.get("en_list2" + "|" + user_id + "|" + role_id) == null;
            }

            // A load happens only when the key is missing or maps to null; otherwise the cached
            // list is reused.
            if (needLoad) {
                IDictionary dic = ServiceFactory.getDictionary();

                try {
                    // The load waits one second first; an interrupt is only printed and loading
                    // continues.
                    this.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (is_reform.equalsIgnoreCase("1")) {
                    sql = "and is_reform=1 order by chr_code";
                } else if (is_reform.equalsIgnoreCase("0")) {
                    sql = "and is_reform=0 order by chr_code";
                } else {
                    sql = "order by chr_code";
                }
                // For "1" this produces " and enabled=1 and is_reform=1 order by chr_code".
                sql = " and enabled=1 " + sql;
                en_list = dic.findEleValues("EN", null, null, true, null, null, sql);

                // The result is stored under the same key that was checked, so the read below
                // finds it.
                if (is_reform.equalsIgnoreCase("1")) {
                    // 只有改制财务 单位树显示缓存
                    UICache.en_list.put("en_list" + "|" + user_id + "|" + role_id, en_list);
                } else if (is_reform.equalsIgnoreCase("0")) {
                    // 只有预算财务 预算树显示缓存
                    UICache.en_list.put("en_list1" + "|" + user_id + "|" + role_id, en_list);
                } else {
                    // 改制和预算 混合树显示缓存
                    UICache.en_list.put("en_list2" + "|" + user_id + "|" + role_id, en_list);
                }

            }
            // The tree is restored before its data is set from the cache, whether the list was
            // just loaded or already cached.
            PlatformTools.replaceTableAsDone(c, navigateTree);
            if (is_reform.equalsIgnoreCase("1")) {
                // 只有改制财务 单位树显示缓存
                navigateTree.setData(
                        (List) UICache.en_list.get("en_list" + "|" + user_id + "|" + role_id), "预算单位");
            } else if (is_reform.equalsIgnoreCase("0")) {
                // 只有预算财务 预算树显示缓存
                navigateTree.setData(
                        (List) UICache.en_list.get("en_list1" + "|" + user_id + "|" + role_id), "预算单位");
            } else {
                // 改制和预算 混合树显示缓存
                navigateTree.setData(
                        (List) UICache.en_list.get("en_list2" + "|" + user_id + "|" + role_id), "预算单位");
            }
        }

    }
}
