/*
 * Edits the item category selected in the main panel's tree inside a modeless dialog. Construction
 * runs jbInit, which builds the form from UI_ItemSort_Edit.xml, fills it with the selected record,
 * loads the parent picker with all tree rows, wires the buttons and shows the dialog. On OK, click
 * calls modifyItemSort, which validates the input, sends the update through ItemSort_Operation and
 * replaces the tree row. Codes are built from three-character segments, and the parent's code is
 * the code minus its last segment; when that segment changes, the node is moved to its new parent
 * in the tree.
 */
package com.milatec.untax.basedata.itemsort.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.Checker;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.itemsort.operation.ItemSort_Operation;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 描述: 修改项目类别定义
 */
public class UI_ItemSort_Modify extends JDialog {
    private static final long serialVersionUID = 1L;
    private FTree tree;
    /**
     * The tree record selected when the dialog opened; its chr_code is compared with the edited
     * code to detect a parent change and to allow saving an unchanged code.
     */
    private XMLData oldXmlData;
    /**
     * Set only after a successful save; click reads it to relabel and move the tree node and to
     * refresh the main card.
     */
    private XMLData newXmlData;

    private FPanel panel_itemsortedit;
    private FCard card_edit;

    private UI_ItemSort_Main parentPanel;

    /**
     * Parent picker, filled in jbInit with every row of the tree.
     */
    private FTreeAssistInput parentid = null;

    private ItemSort_Operation itop;


    /**
     * Builds and shows the dialog immediately through jbInit, so constructing it is enough to open
     * it; setup errors are only logged.
     */
    public UI_ItemSort_Modify(UI_ItemSort_Main parentPanel) {
        super(Global.mainFrame, "项目类别修改", false);
        this.tree = parentPanel.itemSortTree;
        this.oldXmlData = null;
        this.newXmlData = null;
        this.panel_itemsortedit = null;
        this.parentPanel = parentPanel;
        this.card_edit = null;
        itop = new ItemSort_Operation();
        try {
            jbInit();
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }

    /**
     * Same setup as the single-argument constructor, taking the tree from parentPanel.
     */
    public UI_ItemSort_Modify(JFrame frame, UI_ItemSort_Main parentPanel, FTree tree) {
        super(Global.mainFrame, "项目类别修改", false);
        this.tree = parentPanel.itemSortTree;
        this.oldXmlData = null;
        this.newXmlData = null;
        this.panel_itemsortedit = null;
        this.parentPanel = parentPanel;
        this.card_edit = null;
        itop = new ItemSort_Operation();
        try {
            jbInit();
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }


    /**
     * 功能：进行控件的初始化和填值
     */
    public void jbInit() throws Exception {
        try {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/itemsort/xml/UI_ItemSort_Edit.xml");
            panel_itemsortedit = (FPanel) factory.createControlById("panel_itemsortedit");
            this.getContentPane().add(panel_itemsortedit);
            oldXmlData = tree.getSelectedData();

            card_edit = (FCard) panel_itemsortedit.getSubControl("card_edit");

            card_edit.setData(oldXmlData);

            parentid = (FTreeAssistInput) UITools.getFirstControlById(this,"parentid");
            parentid.setIsSetValueByExistingData(false);
            XMLData data = new XMLData();

            // The picker's data is wrapped under the key row, holding all the tree's loaded rows,
            // so any loaded category can be chosen as parent.
            data.put("row",tree.getData());
            parentid.setData(data);

            // The current parent is preselected only when the record exists and has a non-null
            // parent_id.
            if ( null!=oldXmlData &&  oldXmlData.containsKey("parent_id") && null != oldXmlData.get("parent_id")){
                parentid.setValue(oldXmlData.get("parent_id").toString());
            }



            // Each button found on the dialog gets a RefAdapter bound to this dialog; a null list
            // leaves buttons unwired.
            List list = UITools.getControlByType(this,"button");
            for(int i = 0;list != null && i< list.size();i ++)
            {
            	System.out.println(i + ":" + list.get(i).toString());
            	((FButton)list.get(i)).addActionListener(new RefAdapter(this));
            }

            FButton btn_ok = (FButton) panel_itemsortedit.getSubControl("btn_ok");
            // Enter pressed anywhere in the focused dialog is also bound through RefActionListener
            // to this dialog.
            btn_ok.registerKeyboardAction(new RefActionListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
        } catch (Exception e) {
            e.printStackTrace();
            LogClient.error(e.getMessage());
        }

        this.setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The y offset uses 250 while the height is 350, so on a 1920×1080 screen the dialog lands
        // at x 717, y 415, which is 50 pixels below the centred 365.
        this.setBounds((screenSize.width - 485) / 2, (screenSize.height - 250) / 2, 485, 350);
        this.setVisible(true);
    }


    /**
     * Dispatches on the source's id, read through getId; a source without it is logged and
     * ignored. On btn_ok the dialog closes only if modifyItemSort returns true; on btn_cancel it
     * closes without saving.
     */
    public void click(ActionEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("btn_ok")) {
            //判断是否修改成功，如果修改成功，则关闭对话框，否则继续停留在对话框内
            try {
                if (modifyItemSort()) {
                    String newchrcode = (String) newXmlData.get("chr_code");
                    String oldchrcode = (String) oldXmlData.get("chr_code");
                    // Drops the last three-character segment: 001002003 gives 001002, and a
                    // three-character code gives an empty string, which marks the top level.
                    // Validation guarantees a non-empty length that is a multiple of three.
                    String newParentCode = newchrcode.substring(0, newchrcode.length() - 3);
                    String oldParentCode = oldchrcode.substring(0, oldchrcode.length() - 3);
                    String newchrname = (String) newXmlData.get("chr_name");
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                    PfTreeNode newPfNode = (PfTreeNode) node.getUserObject();
                    newPfNode.setShowContent(newchrcode + " " + newchrname);
                    newPfNode.setValue(newchrcode);
                    // Only when the parent segment changed is the node detached and added under
                    // the node found for the new code, or under the root if none is found;
                    // DefaultMutableTreeNode moves the node together with its children.
                    if (!newParentCode.equals(oldParentCode)) {
                        node.removeFromParent();
                        DefaultMutableTreeNode newParentNode = tree.getParentNodeByChildCode(newchrcode);
                        if (newParentNode == null) {
                            newParentNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
                        }
                        newParentNode.add(node);
                    }
                    // Reselects the moved or relabelled node and scrolls to it, so the main card
                    // can show the saved record.
                    tree.scrollPathToVisible(new TreePath(node.getPath()));
                    tree.setSelectionPath(new TreePath(node.getPath()));
                    tree.updateUI();
                    parentPanel.setData4DispCard(newXmlData);
                    dispose();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MessageBox msg = new MessageBox("创建数据失败，请检查!", 2, 1);
                msg.setVisible(true);
            }
        } else if (id.equalsIgnoreCase("btn_cancel")) {
            dispose();
        }

    }

    /**
     * Validates the card data, then adds newParentCode and oldParentCode before sending it to the
     * service. The tree row is replaced only after the update returns, and newXmlData is set last,
     * so click sees it only after a successful save.
     */
    public boolean modifyItemSort() throws Exception {

        XMLData newCardData = card_edit.getData();

        //输入验证
        if (!inputValidated(newCardData)) {
            return false;
        }
        String newchrcode = (String) newCardData.get("chr_code");
        String oldchrcode = (String) oldXmlData.get("chr_code");
        String newParentCode = newchrcode.substring(0, newchrcode.length() - 3);
        String oldParentCode = oldchrcode.substring(0, oldchrcode.length() - 3);
        newCardData.put("newParentCode", newParentCode);
        newCardData.put("oldParentCode", oldParentCode);
        //更新进数据库,同时也更新本地数据
        itop.updateUntaxItemSort(newCardData);
        tree.updateSelectedData(newCardData);
        newXmlData = newCardData;
        return true;
    }

    /**
     * 编辑信息校验，如果符合规则，则返回true
     */
    private boolean inputValidated(XMLData newCardData) {
        // Checks run in order, and the first failure shows a message, focuses the field and
        // returns false: code present, allowed characters, length a multiple of three, parent
        // lookup succeeding, code not used by another category, name not empty, parent not the
        // record itself, and code prefix matching the chosen parent's code.
        String chr_code = (String) newCardData.get("chr_code");
        if (chr_code != null && !chr_code.equals("")) {
            if (!Checker.isLogicalBusinessCode(chr_code)) {
                MessageBox msg = new MessageBox("项目类别编号只允许字母、数字、中横杠-以及下横杠_!", 2, 1);
                msg.setVisible(true);
                ((FTextField) panel_itemsortedit.getSubControl("chr_code")).setFocus();
                return false;
            }else if(chr_code.length()%3!=0){
                MessageBox msg = new MessageBox("项目类别编号不规范,请按照三位一节输入项目类别编号!", 2, 1);
                msg.setVisible(true);
                ((FTextField) panel_itemsortedit.getSubControl("chr_code")).setFocus();
                return false;
            }

            String chr_name =(String)newCardData.get("chr_name");

            //对父子级别的维护
            String parentCode = chr_code.substring(0, chr_code.length() - 3);
            String tempParentCode = null;

            // Example: code 001002003 requires a parent coded 001002. If the lookup finds
            // nothing, tempParentCode stays null and the prefix check is skipped; if it throws,
            // the save stops.
            String sparentid = (String) newCardData.get("parentid");
            List list;
            try {
                // The chosen parent's id may be null or empty when no parent is picked; only a
                // non-empty result list sets tempParentCode.
                list = itop.findItemSortByChrId(sparentid);

                if (list.size() > 0) {
                    tempParentCode = ((XMLData)list.get(0)).get("chr_code").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageBox msg = new MessageBox(this, "上级类别查询失败！", 2, 1);
                msg.setVisible(true);
                return false;
            }
            // An equal code, ignoring case, to the record's original code is allowed, so saving
            // without changing the code is not treated as a duplicate.
            if (parentPanel.isItemSortCodeExist(chr_code) && !(chr_code).equalsIgnoreCase((oldXmlData.get("chr_code")).toString())) {
                MessageBox msg = new MessageBox("项目类别已经存在相同的编号！", 2, 1);
                msg.setVisible(true);
                ((FTextField) panel_itemsortedit.getSubControl("chr_code")).setFocus();
                return false;
            } else if(chr_name == null || chr_name.equals("")){
                MessageBox msg = new MessageBox("项目类别名称不能为空！", 2, 1);
                msg.setVisible(true);
                ((FTextField) panel_itemsortedit.getSubControl("chr_name")).setFocus();
                return false;
            }  else if (sparentid != null && !sparentid.equalsIgnoreCase("") && sparentid.equalsIgnoreCase((String)newCardData.get("chr_id"))) {
                MessageBox msg = new MessageBox(this, "不允许将要素的父级指向自身", 2, 1);
                msg.setVisible(true);
                ((FTreeAssistInput) UITools.getFirstControlById(this,"parentid")).setFocus();
                return false;
            }  else if (tempParentCode != null && !parentCode.equals(tempParentCode)) {
                MessageBox msg = new MessageBox(this, "不允许要素的前缀与父级编号不一致", 2, 1);
                msg.setVisible(true);
                ((FTreeAssistInput) UITools.getFirstControlById(this,"parentid")).setFocus();
                return false;
            }

            return true;
        } else {
            // Reached when chr_code is null or empty.
            MessageBox msg = new MessageBox("项目类别编号不能为空！", 2, 1);
            msg.setVisible(true);
            ((FTextField) panel_itemsortedit.getSubControl("chr_code")).setFocus();
            return false;
        }
    }

}
