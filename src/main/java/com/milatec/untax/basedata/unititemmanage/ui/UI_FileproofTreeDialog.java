/*
 * A modal picker that lists the file references in a tree and merges the checked ones into the
 * file reference table of the dialog that opened it. On OK, isnew decides whether the parent is
 * treated as UI_UnitItemManage_Modify or UI_Income_Approve, and the parent's current list is read.
 * Checked entries whose chr_code is not yet in that list are appended, and the result is written
 * back before the dialog closes. isfileproofExist lets callers test a code against the data loaded
 * into the tree.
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
import com.milatec.untax.basedata.filebymanage.operation.FileByManage_Operation;
import com.milatec.untax.basedata.income.ui.UI_Income_Approve;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class UI_FileproofTreeDialog extends JDialog{
	private FPanel fileproofTreePanel = null;
	private FTree fileproofTree = null;
	private List selectedDatas = null;//所选择的数据
	private JDialog parentView = null;//调用本ui的父层界面
	/**
	 * true selects UI_UnitItemManage_Modify as the parent type, false selects UI_Income_Approve;
	 * parentView must match, because the casts are unchecked.
	 */
	private boolean isnew;
	//操作对象
	private FileByManage_Operation op = new FileByManage_Operation();
	
	/**
	 * jbInit shows the modal dialog, so the constructor returns only after the dialog has closed
	 * or failed to load.
	 */
	public UI_FileproofTreeDialog(JFrame frame,JDialog parentView,boolean isnew){
		super(frame,"文件依据",true);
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
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/unititemmanage/xml/UI_FileproofTreeDialog.xml");
			//通过界面工厂创建Panel
			this.fileproofTreePanel = (FPanel)factory.createControlById("fileproof_panel");
			this.getContentPane().add(fileproofTreePanel);
			//从Panel中获取所需的子界面元素
			this.fileproofTree = (FTree)fileproofTreePanel.getSubControl("fileproof_tree");
			//为树赋值
			this.fileproofTree.setDataBySpecCode(op.findAllFlieproofs(), "chr_code", "chr_name", "文件依据");
			//界面上获取所有按钮，为其注册事件监听
			List btn = UITools.getControlByType(this, "button");
			for(int i=0;i<btn.size();i++){
				FButton button = (FButton)btn.get(i);
				button.addMouseListener(new RefMouseAdapter(this));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			new MessageBox("文件依据加载失败", 2, 1).show();
			dispose();
			return;
		}
		
		this.setResizable(false);
		this.setSize(400,480);
		this.setLocation(100,100);
		// Blocks until the dialog is disposed. If the factory failed, an error is shown and the
		// dialog does not open.
		this.setVisible(true);
		
		
	}
	
	//事件映射[自动事件映射]
	public void mouseClicked(MouseEvent e) {
		// Clicks with other mouse buttons leave id empty, so neither the OK nor the cancel branch
		// runs.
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
			this.selectedDatas = fileproofTree.getAllSelectedDatas();
			List newfileproofs = null;
			if(isnew){
				newfileproofs = ((UI_UnitItemManage_Modify)parentView).getFileproofsTableData();
			}
			else{
				newfileproofs = ((UI_Income_Approve)parentView).getFileproofsTableData();
			}
			// A parent with no rows yet returns null, so an empty list is started for the merge.
			if(newfileproofs ==null){
				newfileproofs =new ArrayList();
			}
            for(int i=0;selectedDatas!=null&&i<selectedDatas.size();i++){
            	XMLData newData = (XMLData)selectedDatas.get(i);
            	String chr_code = newData.get("chr_code").toString();
            	Boolean isExis = false;
            	// The comparison ignores case and also sees entries added earlier in this loop, so
            	// each code is appended at most once. Example: the table holds F01 and the tree
            	// has f01 and F02 checked; only F02 is appended.
            	for(int j=0;j<newfileproofs.size();j++){
            		if(chr_code .equalsIgnoreCase(((XMLData)newfileproofs.get(j)).get("chr_code").toString() )){
            			isExis = true;
            			break;
            		}
            	}
            	if(!isExis){
            		newfileproofs.add(newData);
            	}
            }
            // Writes back to the same parent type the list was read from.
            if(isnew){
            ((UI_UnitItemManage_Modify)parentView).setFileproofsTableData(newfileproofs);
			}
			else{
				((UI_Income_Approve)parentView).setFileproofsTableData(newfileproofs);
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
	
	/**
	 * 判断文件依据编码是否已存在于树的数据中
	 */
	public boolean isfileproofExist(String newFileproofCode){
		boolean isExist = false;
		// Each tree entry is read as a HashMap and needs a non-null chr_code. The comparison is
		// case-sensitive, unlike the OK handler, and an empty tree gives false. Example: with C01
		// loaded, C01 returns true and c01 returns false.
		for(int i=0;i<fileproofTree.getData().size();i++){
			HashMap m = (HashMap)fileproofTree.getData().get(i);
			String fileproofCode = (String)m.get("chr_code");
			if(fileproofCode.equals(newFileproofCode)){//文件依据已存在
				isExist = true;
				break;
			}
		}
		return isExist;
	}

}
