/*
 * Builds the item-category management panel: a tree of categories loaded through
 * ItemSort_Operation and a card that shows the selected record. initize must run first, since it
 * creates the panel from UI_ItemSort_Main.xml, fills the tree and fetches the card. Mouse and
 * arrow-key handlers then keep the card in step with the tree selection, and a double click or
 * doModify opens UI_ItemSort_Modify, which calls back into setData4DispCard and
 * isItemSortCodeExist. doDelete removes a childless node through the service and then from the
 * tree.
 */
package com.milatec.untax.basedata.itemsort.ui;

import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.itemsort.operation.ItemSort_Operation;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class UI_ItemSort_Main extends FModulePanel {

    private static final long serialVersionUID = 1L;

    private FPanel itemSortPanel = null;

    public FTree itemSortTree = null;

    public FCard itemSortCard = null;

    /**
     * Created as a field initializer, so the Spring service lookup runs when the panel is
     * constructed, before initize.
     */
    private ItemSort_Operation isop = new ItemSort_Operation();


    public void initize() {

        try {

            UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/itemsort/xml/UI_ItemSort_Main.xml");
            itemSortPanel = (FPanel) factory.createControl();
            add(itemSortPanel);

            createToolBar(); // 生成工具栏


            // 初始化项目类别
            itemSortTree = (FTree) itemSortPanel.getSubControl("tree_itemsort");
            initTree();
            itemSortCard = (FCard) itemSortPanel.getSubControl("card_displayed");


        } catch (Exception e) {
            // Any exception from building the panel or the tree skips the remaining setup steps;
            // it is printed and logged, and the panel is still sized and shown.
            e.printStackTrace();
            LogClient.error(e.getMessage());
        }

        // Sized to the full screen size reported by the default toolkit.
        this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        this.setVisible(true);
    }

    /**
     * Reads the source control's id reflectively through a getId method. For any button other than
     * the left one, id stays empty and nothing happens; a source without getId is logged and the
     * click ignored.
     */
    public void mouseClicked(MouseEvent e) {
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}

		// Only clicks on the category tree are dispatched; other controls are ignored.
		if (id.equalsIgnoreCase("tree_itemsort")) {
			doTreeSelect(e);
		}
	}
    /**
     * Loads every category and hands the list to the tree with the chr_code and chr_name field
     * names and the root caption. A null list from a failed lookup is passed on unchanged.
     */
    private void initTree() throws Exception {
        List unTaxItemSortList = isop.findAllUnTaxItemSorts();
        itemSortTree.setDataBySpecCode(unTaxItemSortList, "chr_code", "chr_name", "项目类别管理");

        itemSortTree.addMouseListener(new RefMouseAdapter(this));
        //用上下键切换节点时，同步右侧卡片的数据
        itemSortTree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Handled on key release, after the tree has already moved its selection, so
                // getSelectedData returns the newly selected row.
                if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
                    setData4DispCard(itemSortTree.getSelectedData());
                }
            }
        });
    }

    /**
     * A null record clears the card; otherwise the card shows the given record.
     */
    public void setData4DispCard(XMLData seletedStatusData) {
        if (seletedStatusData != null) {
            itemSortCard.setData(seletedStatusData);
        } else {
            itemSortCard.setData(null);
        }
    }

    /**
     * Scans every row the tree was loaded with for a case-sensitive chr_code match, and each row
     * must hold a chr_code since its equals is called. For example, with rows 001 and 001001,
     * 001001 returns true and 001002 false. The record being edited is also found, so callers must
     * exclude its own code.
     */
    protected boolean isItemSortCodeExist(String newchrCode) {
        for (int i = 0; i < itemSortTree.getData().size(); i++) {
            HashMap m = (HashMap) itemSortTree.getData().get(i);
            String chr_code = (String) m.get("chr_code");
            if (chr_code.equals(newchrCode)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Deletes only after the user confirms (result 1) and only when the selected node has no
     * children. The service delete runs first, so the tree and card are changed only after it
     * succeeds; any failure shows a generic error dialog.
     */
    public void doDelete() {

        if (itemSortTree.getSelectionCount() > 0) {
            try {
                MessageBox msg = new MessageBox("确定删除此数据状态？", 2, 1);
                msg.setVisible(true);
                if (msg.result != 1) {
                    return;
                }

                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) itemSortTree.getLastSelectedPathComponent();
                if (selectedNode.getChildCount() <= 0) {
                    XMLData seletedData = itemSortTree.getSelectedData();
                    isop.deleteUnTaxItemSort(seletedData);
                    itemSortTree.deleteSelectedData();
                    itemSortCard.setData(null);
                    itemSortTree.updateUI();
                    MessageBox.msgBox(Global.mainFrame, "数据状态信息删除成功！", 2);
                } else {
                    MessageBox mg = new MessageBox("存在子节点，请先删除子节点再删除父节点!", 2, 1);
                    mg.setVisible(true);
                }

            } catch (Exception ex) {
                MessageBox msg = new MessageBox("删除数据失败，请检查!", 2, 1);
                msg.setVisible(true);
            }
        } else {
            MessageBox msg = new MessageBox("请选择您要删除的数据！", 2, 1);
            msg.setVisible(true);
        }
    }


    /**
     * Opens the edit dialog only when a node with data is selected; the dialog reads the selection
     * from the tree itself.
     */
    public void doModify() {

        if (itemSortTree.getSelectionCount() > 0 && itemSortTree.getSelectedData() != null) {
            new UI_ItemSort_Modify(Global.mainFrame,this,itemSortTree);
        } else {
            MessageBox msg = new MessageBox("请选择您要修改的数据！", 2, 1);
            msg.setVisible(true);
        }
    }

    /**
     * A single click shows the selection on the card. A double click opens the edit dialog only if
     * it landed on a row (getRowForLocation is not -1) and a node with data is selected. Click
     * counts above two do nothing.
     */
    private void doTreeSelect(MouseEvent e) {
        if (e.getClickCount() == 1) {
            setData4DispCard(itemSortTree.getSelectedData());
        } else if (e.getClickCount() == 2) {
            if (itemSortTree.getRowForLocation(e.getX(), e.getY()) != -1 && itemSortTree.getSelectionCount() > 0 && itemSortTree.getSelectedData() != null) {
                new UI_ItemSort_Modify(Global.mainFrame,this,itemSortTree);
            }
        }
    }
}
