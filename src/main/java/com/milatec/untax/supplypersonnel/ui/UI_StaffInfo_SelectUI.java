/*
 * Lets the user pick staff to add to a supply template: an organization tree on the left and a
 * paged, checkable staff list on the right. The staff list holds only staff that are not already
 * in the template, loaded by the staff service for the selected tree node. The page roller calls
 * jump, which reloads the list through doRefresh once the tree has been clicked. Save inserts the
 * checked rows for the template and module, reloads the parent's table and closes the dialog.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDialog;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.staffinfo.ibs.IBS_StaffInfo;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_StaffInfo_SelectUI extends FDialog implements Rollable{
	private FTree tree;
	private FListPanel itemListPanel = new FListPanel();
	String module_id;
	private FPageRoller pageRoller;
	private int pageIndex;
	private int pageRows = 20;
	private IBS_StaffInfo staffInfoOp;
	/**
	 * Starts at 1 so that jump calls made by the page roller before any tree click run no query. A
	 * tree click or a refresh raises it.
	 */
	int iTimes = 1;
	UI_SupplyPersonnel_Edit parent_panel = null;
	String supplytemplet_id;
	FButton saveBtn;
	FButton cancelBtn;

	public UI_StaffInfo_SelectUI(UI_SupplyPersonnel_Edit main,String supplytemplet_id) {
        super(Global.mainFrame, "代扣人员选择模板", true);
        this.parent_panel = main;
        this.supplytemplet_id = supplytemplet_id;
        this.module_id = main.module_id;
        try {
            initize();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	/**
	 * The staff service is loaded from the local Spring configuration before initTree, which needs
	 * it to fill the tree.
	 */
	public void initize(){
        try {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/supplypersonnel/xml/UI_StaffInfo_Select.xml");
            FPanel panel = (FPanel) factory.createControlById("panel");
            this.getContentPane().add(panel);
            
            BeanFactory staffInfoFactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/staffinfo/conf/StaffInfo_Conf.xml");
	        staffInfoOp = (IBS_StaffInfo) staffInfoFactory.getBean("UnTax.StaffInfo_Service");
	        tree = (FTree) panel.getSubControl("tree1");
	        //树节点信息
	        initTree();
	        tree.addMouseListener(new RefMouseAdapter(this));
            //按钮注册
            this.saveBtn = (FButton)panel.getSubControl("btn_save");
            this.cancelBtn = (FButton)panel.getSubControl("btn_cancel");
            this.saveBtn.addMouseListener(new RefMouseAdapter(this));
            this.cancelBtn.addMouseListener(new RefMouseAdapter(this));
            
            pageRoller = (FPageRoller) panel.getSubControl("pageroller");
            // The dialog is both the roller's rollable and one of its listeners, so page moves
            // come back to jump.
            pageRoller.setRollable(this);
            pageRoller.addRollable(this);
            FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
            // The list columns come from the configured view for staff details.
            String stable1 = ConfigUtil.getStrViewObject("staffinfo", "staffdetail_id");
            itemListPanel.create(stable1);
            mpanel.addControl(itemListPanel);
            
            Dimension d = new Dimension(800,520);
            this.setSize(d);
            this.setLocation(((java.awt.Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2),(java.awt.Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
            this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}
	
	private void initTree(){
		try {
			tree.setData(staffInfoOp.getStaffOrinazation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the source's id by reflection on left clicks only; other buttons leave id empty and
	 * match none of the branches.
	 */
	public void mouseClicked(MouseEvent e) {
        Method m;
        String id = "";
        if (e.getButton() == MouseEvent.BUTTON1) {
            try {
                m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
                LogClient.error(e1.getMessage());
                return;
            }
        }
        if (id.equalsIgnoreCase("tree1")){
        	// Raising iTimes above 1 lets onFirst's page jump actually query for the newly
        	// selected node.
        	iTimes ++;
        	pageRoller.onFirst();
        }
        // Inserts the checked rows, reloads the parent table and closes the dialog. On failure the
        // dialog stays open and the error is shown in a message box.
        if (id.equalsIgnoreCase("btn_save")){//保存,数据新增进对应表中
        	//新增数据
        	List saveList = itemListPanel.getSelectedDataByCheckBox();
        	try {
				this.staffInfoOp.insertIntoSupplyPersonnel(saveList, supplytemplet_id,module_id);
				parent_panel.setTable();
				this.dispose();
			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
        }
        if (id.equalsIgnoreCase("btn_cancel")){
        	this.dispose();
        }
	}

	/**
	 * Loads one page for the selected tree node and returns the total row count, read from the
	 * countnum field of the first row. It returns 0 when the page is empty or the load fails.
	 */
	public int doRefresh() {
		iTimes++;
        int i_count = 0;
		try {
			XMLData xmldata = tree.getSelectedData();
			List data = staffInfoOp.getStaffInfoExceptInsertData(pageIndex, pageRows,xmldata,supplytemplet_id);
			if (data.size() > 0) {
                XMLData dataCount = (XMLData) data.get(0);
                String tempCount = dataCount.get("countnum").toString();
                i_count = Integer.parseInt(tempCount);
            }
			// The old rows are cleared before the new page is set, so the list shows only the
			// current page.
			itemListPanel.removeData();
			itemListPanel.setData(data);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return i_count;
	}

	public void valueChanged(ValueChangeEvent e) {
		doRefresh();
		
	}
	 /**
	  * Stores the requested page index but takes the page size from the roller, not from the
	  * argument. It returns -1 when no refresh ran yet.
	  */
	 public int jump(int pageIndex, int pageRows) {
        int ret = -1;
        try {
            this.pageIndex = pageIndex;
            this.pageRows = this.pageRoller.getPageRows();
            if(iTimes>1)
            	ret = doRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
	
}
