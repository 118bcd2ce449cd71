/*
 * Shows a modal picker tree of business units and merges the units the user ticks into the unit
 * table of the dialog that opened it. The constructor builds and shows the dialog at once through
 * jbInit, so a caller's constructor call returns only after a button has closed it. On OK the
 * parent's current rows are read, each selected unit whose chr_code is not already there (ignoring
 * case) is appended, and the merged list is written back. The isnew flag picks which parent type
 * parentView is cast to for that read and write.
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

public class UI_UnitTreeDialog extends JDialog {
    private FPanel accreditTreePanel = null;
    private FTree accreditTree = null;
    private List selectedDatas = null;
    private JDialog parentView = null;
    private UnitItemManage_Operation op = new UnitItemManage_Operation(); 
    /**
     * True means parentView must be a UI_UnitItemManage_Modify, false a UI_Income_Approve; a
     * parent of any other type fails the cast on OK.
     */
    private boolean isnew ;

    public UI_UnitTreeDialog(JFrame frame, JDialog parentView,boolean isnew) {
        super(frame, "执收单位", true);
        this.parentView=parentView ;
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
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/unititemmanage/xml/UI_UnitTreeDialog.xml");
            accreditTreePanel = (FPanel ) factory.createControlById("accredit_panel");
            getContentPane().add(accreditTreePanel);
            accreditTree = (FTree) accreditTreePanel.getSubControl("accredit_tree");
           
            accreditTree.setDataBySpecCode(op.getAllBinessUnits(),"chr_code", "chr_name","执收单位");
            // Each button from the layout gets a RefMouseAdapter bound to this dialog, which is
            // how its clicks reach mouseClicked below.
            List btn = UITools.getControlByType(this, "button");
            for(int i = 0; i < btn.size(); i++) {
                ((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));
            }
           
        }
        catch(Exception e) {
            e.printStackTrace();
            // A load failure disposes the dialog before it is ever shown, so the caller gets no
            // selection and the parent table is untouched.
            new MessageBox("执收单位加载失败", 2, 1).show();
            dispose();
            return;
        }
        setResizable(false);
        setSize(400,480);
        setLocation(150,150);
        setVisible(true);
    }

    public void mouseClicked(MouseEvent e) {
        //点击鼠标左键
        String id = "";
        // Only left clicks resolve a source id; any other button leaves id empty, so neither
        // branch below runs.
        if (e.getButton() == MouseEvent.BUTTON1) {
            try {
                // The id comes from a reflective getId call, so any control exposing a public
                // no-argument getId works; a source without one is logged and the click ignored.
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            }
            catch(Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        if (id.equalsIgnoreCase("btn_ok")) {   
            selectedDatas = accreditTree.getAllSelectedDatas();
            List newunits=null ;
            if(isnew){
                 newunits = ((UI_UnitItemManage_Modify)parentView).getAccreditinfosTableData();
            }else{
                 newunits = ((UI_Income_Approve)parentView).getAccreditinfosTableData();
            }
            
            // A parent with no rows yet may return null, so the merge starts from an empty list
            // instead.
            if(newunits ==null){
                newunits = new ArrayList();
            }
            
			// Example: the parent holds "A01" and the user ticks "a01" and "B02"; "a01" matches
			// case-insensitively and is skipped, so only "B02" is appended. Units appended earlier
			// in this loop also count for later ones.
			for (int i = 0; selectedDatas != null && i < selectedDatas.size(); i++) {
				XMLData newData = (XMLData) selectedDatas.get(i);
				String chr_code = newData.get("chr_code").toString();
				Boolean isExis = Boolean.FALSE;
				for (int j = 0; j < newunits.size(); j++) {
					if (chr_code.equalsIgnoreCase((((XMLData) newunits.get(j))
							.get("chr_code").toString()))) {
						isExis = Boolean.TRUE;
						break;
					}
				}
				if (!isExis) {
					newunits.add(newData);
				}
			}
			if(isnew){
			    ((UI_UnitItemManage_Modify)parentView).setAccreditinfosTableData(newunits);
			}else{
			    ((UI_Income_Approve)parentView).setAccreditinfosTableData(newunits);
		    }
            this.dispose();
           
        } else if (id.equalsIgnoreCase("btn_cancel")) {
            this.dispose();
        }         
    }

    /**
     * 获取被选值
     * @return
     */
    public List getSelectedDatas(){
        return selectedDatas;
    }
}
