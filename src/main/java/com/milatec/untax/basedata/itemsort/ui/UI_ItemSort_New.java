/*
 * Runs a non-modal dialog that creates one item category and adds it to the category tree shared
 * with the main item-category panel. The constructor calls jbInit, which builds the form from an
 * XML layout, prefills it from the tree's selected node, fills the parent picker with the tree's
 * rows and then shows the dialog. Button presses and the Enter key go to click, which calls
 * createItemSort, and that calls inputValidated before anything is saved. On success the new row
 * is saved through ItemSort_Operation, added to the tree's data and to its node model, selected,
 * and passed back to the main panel for display.
 */
package com.milatec.untax.basedata.itemsort.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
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
import com.milatec.pf.util.UUIDRandom;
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
 * <p>Title:项目类别新增</p>
 */
public class UI_ItemSort_New extends JDialog {
    private static final long serialVersionUID = 1L;

    private FTree tree; //项目类别树状结构
    private FPanel panel_itemsort; //面板
    private FCard card_edit; //管理各个控件
    private XMLData xmlData; //新增的项目类别数据
    private UI_ItemSort_Main parentPanel;//项目类别主界面

    private FTreeAssistInput parentid = null;
    private FCheckBox fcbox= new FCheckBox();

    private ItemSort_Operation itop;

    public UI_ItemSort_New(JFrame frame, UI_ItemSort_Main parentPanel, FTree tree) {
    }

    public UI_ItemSort_New(UI_ItemSort_Main parentPanel) {
        // The owner is the application's main frame and the modal flag is false, so the main
        // window stays usable while the dialog is open.
        super(Global.mainFrame, "项目类别新增", false);

        this.tree = parentPanel.itemSortTree;
        panel_itemsort = null;
        this.parentPanel = parentPanel;
        card_edit = null; //管理各个控件
        xmlData = null;

        itop = new ItemSort_Operation();

        // jbInit catches its own setup errors, so this handler only sees exceptions from the
        // sizing and display steps at its end.
        try {
            jbInit();
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }

    public void jbInit() throws Exception {
        try {

            UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/itemsort/xml/UI_ItemSort_Edit.xml");
            panel_itemsort = (FPanel) factory.createControlById("panel_itemsortedit");
            getContentPane().add(panel_itemsort);
            card_edit = (FCard) panel_itemsort.getSubControl("card_edit");

            // Starts from the selected node's data so the form opens with that category's fields
            // filled in, with the enabled flag forced to 1; with no selection only the enabled
            // flag is set.
            XMLData copyData = new XMLData();
            if (null != tree.getSelectedData()) { //当前选中结点有数据
                copyData = tree.getSelectedData();
                copyData.remove("enabled");
                copyData.put("enabled", "1");  /*启用*/
            } else {
                copyData.put("enabled", "1");
            }

            card_edit.setData(copyData);
            
            parentid = (FTreeAssistInput)UITools.getFirstControlById(this, "parentid");
            parentid.setIsSetValueByExistingData(false);
            XMLData data = new XMLData();
            // The whole tree data is wrapped under the key "row", so the parent picker offers the
            // same categories the tree shows.
            data.put("row", tree.getData());
            parentid.setData(data);

            if(null != copyData){
            	try{
            		// Preselects the parent picker with the prefilled row's parent_id when that
            		// key is present and not null.
            		if(null != copyData && copyData.containsKey("parent_id") && null != copyData.get("parent_id")){
            			parentid.setValue(copyData.get("parent_id").toString());
            		}
            	}catch(NullPointerException e){
            		e.printStackTrace();
            	}
            }
            
            fcbox = (FCheckBox) UITools.getFirstControlById(this, "enabled");

            // Every control of type "button" gets a RefAdapter bound to this dialog; click then
            // tells buttons apart by the id read from the event source.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
            	System.out.println(i + ":" + list.get(i).toString());
            	((FButton)list.get(i)).addActionListener(new RefAdapter(this));
            }

            // 为确定按钮设置快捷键
            FButton btn_ok = (FButton) panel_itemsort.getSubControl("btn_ok");
            // WHEN_IN_FOCUSED_WINDOW makes Enter work wherever focus is inside the dialog, not
            // only when the OK button itself has focus.
            btn_ok.registerKeyboardAction(new RefActionListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

        } catch (Exception e) {
        	e.printStackTrace();
            LogClient.error(e.getMessage());
        }
        this.setResizable(false);
        //设置对话框居中显示
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Centers the dialog from the screen size and fixes its size at 485 by 350 pixels.
        setBounds((screenSize.width - 485) / 2, (screenSize.height - 250) / 2, 485, 350);
        // Showing the dialog here means that constructing it also displays it, and because it is
        // non-modal the constructor returns at once.
        setVisible(true);
    }

    public void click(ActionEvent e) {
    	String id = "";
        try {
            // The source's getId method is found by reflection; a source without it is logged and
            // the click is ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("btn_ok")) {
        	try{
        		// The tree is changed only after createItemSort returns true, meaning the input
        		// passed validation and the save succeeded; false leaves the dialog open with the
        		// validation message already shown.
        		if (createItemSort()) {
	                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) (tree.getModel().getRoot());
	                String schr_Code = (String) xmlData.get("chr_code");
	                String schr_Name = (String) xmlData.get("chr_name");
	                PfTreeNode pfNode = new PfTreeNode();
	                pfNode.setShowContent(schr_Code + " " + schr_Name);
	                pfNode.setValue(schr_Code);
	                pfNode.setCustomerObject(xmlData);
	
	                DefaultMutableTreeNode newStatusNode = new DefaultMutableTreeNode(pfNode);
	                // The new node goes under the node the tree finds for the new code, or under
	                // the root when none is found.
	                DefaultMutableTreeNode parentNode = tree.getParentNodeByChildCode(schr_Code);
	                if (parentNode == null)
	                    parentNode = rootNode;
	     
	                parentNode.add(newStatusNode);
	                tree.updateUI();
	                //选中节点
	                tree.scrollPathToVisible(new TreePath(newStatusNode.getPath()));
	                tree.setSelectionPath(new TreePath(newStatusNode.getPath()));
	                parentPanel.setData4DispCard(xmlData);

        			parentid.setSource("UNTAX_ITEMSORT");
	                dispose();
        		}
        	}catch(Exception e1){
        		// Any exception here is logged and reported, and the dialog stays open.
        		LogClient.error(e1.getMessage());
        		MessageBox msg = new MessageBox(this, "项目类别保存失败！", 2, 1);
        		msg.setVisible(true);
        		return;
        	}
        } else if (id.equalsIgnoreCase("btn_cancel")) {
            dispose();
        }
    }

    public boolean createItemSort() throws Exception {
        // A failed validation returns false before any id is generated or any data is saved.
        XMLData newCardData = card_edit.getData();
        if (!inputValidated(newCardData))
            return false;
        // Any chr_id copied from the prefilled node is replaced with a fresh UUID, so the new row
        // never reuses the selected category's id.
        newCardData.remove("chr_id");
        newCardData.put("chr_id", UUIDRandom.generate());
        String code = newCardData.get("chr_code").toString();

        // The parent code is the code minus its last three characters. For example, "001002" gives
        // "001" and "001" gives "". inputValidated has already ensured a non-empty length that is
        // a multiple of three.
        newCardData.put("ParentCode", code.substring(0, code.length() - 3));
        // The save happens before xmlData and the tree data are updated, so a throwing save leaves
        // both unchanged and the exception goes to click's handler.
        itop.createUntaxItemSort(newCardData);
        xmlData = newCardData;
        tree.addData(newCardData);

        return true;
    }

    /**
     * Checks run in order and stop at the first failure. Each failure shows a message, puts focus
     * on the field at fault where one is named, and returns false.
     */
    private boolean inputValidated(XMLData newCardData) {
        String chr_code = (String) newCardData.get("chr_code");
        if (chr_code == null || chr_code.equals("")) {
            MessageBox msg = new MessageBox("项目类别编号不能为空！", 2, 1);
            msg.setVisible(true);
            ((FTextField) panel_itemsort.getSubControl("chr_code")).setFocus();            
            return false;
        }

        if (!Checker.isLogicalBusinessCode(chr_code)) {
            MessageBox msg = new MessageBox("项目类别编号只允许字母、数字、中横杠-以及下横杠_!", 2, 1);
            msg.setVisible(true);
            ((FTextField) panel_itemsort.getSubControl("chr_code")).setFocus();            
            return false;
        }
        // Codes are built from three-character segments. For example, "0010" (length 4) is
        // rejected and "001002" passes.
        if (chr_code.length() % 3 != 0) {
            MessageBox msg = new MessageBox("项目类别编号不规范,请按照三位一节输入项目类别编号!", 2, 1);
            msg.setVisible(true);
            ((FTextField) panel_itemsort.getSubControl("chr_code")).setFocus();            
            return false;
        }
        // Code uniqueness is checked by the main panel, against the categories it already knows.
        if (parentPanel.isItemSortCodeExist(chr_code)) {
            MessageBox msg = new MessageBox("项目类别已经存在相同的编号！", 2, 1);
            msg.setVisible(true);
            ((FTextField) panel_itemsort.getSubControl("chr_code")).setFocus();            
            return false;
        }
        String chr_name = (String)newCardData.get("chr_name");
        if(chr_name == null || chr_name.equals("")){
        	MessageBox msg = new MessageBox("项目类别名称不能为空！", 2, 1);
            msg.setVisible(true);
            ((FTextField) panel_itemsort.getSubControl("chr_name")).setFocus();            
            return false;
        }
        //校验上级类别有效性是否正确
        String parentid = (String)newCardData.get("parentid");
        // For example, code "001002" has the expected parent code "001". If the chosen parent's
        // chr_code is "002", the prefix check below rejects it.
        String parentCode = chr_code.substring(0,chr_code.length()-3);
        String tempParentCode = null;
        try{
        	// Only the first row returned for the chosen parent's chr_id is used as the parent's
        	// code.
        	List list = itop.findItemSortByChrId(parentid);
            if(list.size() > 0){
            	tempParentCode = ((XMLData)list.get(0)).get("chr_code").toString();
            }
        }catch(Exception e){
        	e.printStackTrace();
        	MessageBox msg = new MessageBox(this, "上级类别查询失败！", 2, 1);
        	msg.setVisible(true);
        	return false;
        }
        // The prefix check applies only when the lookup returned a row. An empty result skips
        // it; a failed lookup stops the save.
        if(tempParentCode != null){
        	if(!parentCode.equals(tempParentCode)){
        		MessageBox msg = new MessageBox(this, "不允许要素的前缀与父级编号不一致", 2, 1);
                msg.setVisible(true);
    	        ((FTreeAssistInput)UITools.getFirstControlById(this, "parentid")).setFocus();
                return false;
        	}
        }
        return true;
    }

}
