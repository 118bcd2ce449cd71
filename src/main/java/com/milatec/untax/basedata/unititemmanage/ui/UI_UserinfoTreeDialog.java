/*
 * Shows a modal picker tree of the operator users returned for one ien_id and merges the users the
 * user ticks into the user table of the dialog that opened it. As with the unit picker,
 * construction builds and shows the modal dialog, so the caller resumes only after it closes. On
 * OK the parent's current rows are read, each selected user whose user_code is not yet present
 * (ignoring case) is appended, and the merged list is written back before disposing. The isnew
 * flag chooses whether parentView is treated as a UI_UnitItemManage_Modify or a UI_Income_Approve.
 */
package com.milatec.untax.basedata.unititemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.income.ui.UI_Income_Approve;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class UI_UserinfoTreeDialog extends JDialog {
    private FPanel userinfoTreePanel = null;
    private FTree userinfoTree = null;
    private List selectedDatas = null;
    private JDialog parentView = null;
    UnitItemManage_Operation op = new UnitItemManage_Operation();
    /**
     * Passed to getUserInfoByIen_id to choose which users the tree offers; set before jbInit runs
     * from the constructor.
     */
    String ien_id=null;
    private boolean isnew ;
    
    

    public UI_UserinfoTreeDialog(JFrame frame, JDialog parentView,String ien_id,boolean isnew) {
        super(frame, "操作用户", true);
        this.parentView=parentView ;
        this.ien_id=ien_id ;
        this.isnew=isnew;
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void jbInit() {
        try {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/unititemmanage/xml/UI_UserinfoTreeDialog.xml");
            userinfoTreePanel = (FPanel ) factory.createControlById("userinfo_panel");
            getContentPane().add(userinfoTreePanel);
            userinfoTree = (FTree) userinfoTreePanel.getSubControl("userinfo_tree");
            List sysUsersList = op.getUserInfoByIen_id(ien_id);
            // A null user list leaves the tree without data rather than raising, so the dialog
            // still opens.
            if (null != sysUsersList) {
            	userinfoTree.setDataBySpecCode(sysUsersList,"user_code", "user_name","操作用户");
			}
           
            // Every button gets a RefMouseAdapter bound to this dialog so its clicks are delivered
            // to mouseClicked.
            List btn = UITools.getControlByType(this, "button");
            for(int i = 0; i < btn.size(); i++) {
                ((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));
            }
           
        }
        catch(Exception e) {
            e.printStackTrace();
            // Any failure while building or loading disposes the dialog unshown.
            new MessageBox("操作用户加载失败", 2, 1).show();
            dispose();
            return;
        }
        setResizable(false);
        setSize(400,480);
        setLocation(100,100);
        setVisible(true);
    }
    
    public void mouseClicked(MouseEvent e) {
        //点击鼠标左键
        String id = "";
        // Non-left clicks keep id empty and fall through both branches without effect.
        if (e.getButton() == MouseEvent.BUTTON1) {
            try {
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            }
            catch(Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        if (id.equalsIgnoreCase("btn_ok")) {   
            selectedDatas = userinfoTree.getAllSelectedDatas();
            List newuserinfos=null ;
            if(isnew){
                // Reads the parent's current rows so the selection is added to them rather than
                // replacing them.
                newuserinfos = ((UI_UnitItemManage_Modify)parentView).getUserinfosTableData();
            }else{
            	newuserinfos = ((UI_Income_Approve)parentView).getUserinfosTableData();
                
            }
           
            // A null result is treated as an empty table.
            if(newuserinfos ==null){
                newuserinfos = new ArrayList();
            }
            
			// For each ticked user the parent rows are scanned linearly; "U01" and "u01" count as
			// the same user, so a second add of either is skipped.
			for (int i = 0; selectedDatas != null && i < selectedDatas.size(); i++) {
				XMLData newData = (XMLData) selectedDatas.get(i);
				// The local variable is named chr_code but holds the user's user_code value.
				String chr_code = newData.get("user_code").toString();
				Boolean isExis = Boolean.FALSE;
				for (int j = 0; j < newuserinfos.size(); j++) {
					if (chr_code.equalsIgnoreCase((((XMLData) newuserinfos.get(j))
							.get("user_code").toString()))) {
						isExis = Boolean.TRUE;
						break;
					}
				}
				if (!isExis) {
					newuserinfos.add(newData);
				}
			}
			// The whole merged list is handed back, so the parent table ends up with its old rows
			// plus only the new users.
			if (isnew) {
				((UI_UnitItemManage_Modify) parentView).setUserinfosTableData(newuserinfos);
			} else {
				((UI_Income_Approve) parentView).setUserinfosTableData(newuserinfos);
			}
			this.dispose();
           
        } else if (id.equalsIgnoreCase("btn_cancel")) {
        	this.dispose();
        }         
    }
    
    /**
     * Holds the last OK selection before merging; null if OK was never pressed.
     */
    public List getSelectedDatas(){
        return selectedDatas;
    }
}
