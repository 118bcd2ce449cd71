/*
 * A modal picker that lists the bill forms in a tree and merges the checked ones into the bill
 * form table of the dialog that opened it. On OK, the parent is cast according to isnew to either
 * UI_UnitItemManage_Modify or UI_Income_Approve, and its current list is read. Checked forms whose
 * chr_code is not already present are appended, and the list is written back before the dialog
 * closes. Cancel closes the dialog without changes.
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
import com.milatec.untax.billbaseinfo.operation.Billform_Operation;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class UI_BillformTreeDialog extends JDialog{
	private FPanel billformTreePanel = null;
	private FTree billformsTree = null;
	private List selectedDatas = null;//所选择的数据
	/**
	 * Must be of the type that isnew selects, since mouseClicked casts it without checking.
	 */
	private JDialog parentView = null;//调用本ui的父层界面
	/**
	 * true selects UI_UnitItemManage_Modify as the parent type, false selects UI_Income_Approve.
	 */
	private boolean isnew;
	//操作对象
	private Billform_Operation op = new Billform_Operation();
	
	/**
	 * jbInit shows the modal dialog, so construction returns only after it closes; load failures
	 * are reported inside jbInit.
	 */
	public UI_BillformTreeDialog(JFrame frame,JDialog parentView,boolean isnew){
		super(frame,"票据样式",true);
		this.parentView = parentView;
		this.isnew = isnew;
		try{
			this.jbInit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void jbInit(){
		try{
			//创建界面工厂对象
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/unititemmanage/xml/UI_BillformTreeDialog.xml");
			//通过界面工厂创建Panel
			this.billformTreePanel = (FPanel)factory.createControlById("billform_panel");
			this.getContentPane().add(billformTreePanel);
			//从Panel中获取所需的子界面元素
			this.billformsTree = (FTree)billformTreePanel.getSubControl("billform_tree");
			//为树赋值
			this.billformsTree.setDataBySpecCode(op.findAllBillforms(),"chr_code","chr_name","票据样式");
			//界面上获取所有按钮，为其注册事件监听
			List btn = UITools.getControlByType(this,"button");
			for(int i=0;i<btn.size();i++){
				FButton button = (FButton)btn.get(i);
				button.addMouseListener(new RefMouseAdapter(this));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			new MessageBox("票据样式加载失败", 2, 1).show();
			this.dispose();
			return;
		}
		
		this.setResizable(false);
		this.setSize(400,480);
		this.setLocation(150,150);
		// On a modal dialog this blocks until dispose is called. If the factory failed, an error
		// is shown and the dialog does not open.
		this.setVisible(true);
		
		
	}
	
	//事件映射[自动事件映射]
	public void mouseClicked(MouseEvent e) {
		// Clicks with other mouse buttons leave id empty, so neither branch below runs.
		String id = "";
		//只处理鼠标左键
		if(e.getButton()==MouseEvent.BUTTON1){
			//获得事件控件ID
			try{
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String)m.invoke(e.getSource(), null);
			}catch(Exception ex){
				ex.printStackTrace();
				return;
			}
			
		}
		if(id.equalsIgnoreCase("btn_ok")){
			this.selectedDatas = billformsTree.getAllSelectedDatas();
			List newbillforms=null;
			
			if(isnew){
				newbillforms = ((UI_UnitItemManage_Modify)parentView).getBillformsTableData();
			}
			else{
				newbillforms = ((UI_Income_Approve)parentView).getBillformsTableData();
			}
			// A parent with no rows yet yields null; a new list is used so the merge still works.
			if(newbillforms ==null){
				newbillforms =new ArrayList();
			}
            for(int i=0;selectedDatas!=null&&i<selectedDatas.size();i++){
            	XMLData newData = (XMLData)selectedDatas.get(i);
            	String chr_code = newData.get("chr_code").toString();
            	Boolean isExis = false;
            	// The chr_code match ignores case. Forms appended earlier in this loop are also
            	// checked, so each code is added at most once. Example: the table holds A01 and
            	// the tree has a01 and B02 checked; only B02 is added.
            	for(int j=0;j<newbillforms.size();j++){
            		if(chr_code .equalsIgnoreCase(((XMLData)newbillforms.get(j)).get("chr_code").toString() )){
            			isExis = true;
            			break;
            		}
            	}
            	if(!isExis){
            		newbillforms.add(newData);
            	}
            }
            // The merged list goes back to the same parent type it was read from.
            if(isnew){
            	((UI_UnitItemManage_Modify)parentView).setBillformsTableData(newbillforms); 
			}
			else{
				((UI_Income_Approve)parentView).setBillformsTableData(newbillforms); 
			} 
            this.dispose();
		}else if(id.equalsIgnoreCase("btn_cancel")){
			this.dispose();
		}
	}
	/**
	 * Holds the nodes checked at the last OK click, or null if OK was never pressed.
	 */
	public List getSelectedDatas() {
		return selectedDatas;
	}

}
