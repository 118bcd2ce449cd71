/*
 * Module panel that lists file-basis records in a tree, shows the selected record in a display
 * card and lists that record's attachments. initize builds the layout from XML, mounts a
 * configured query panel, loads the tree through intiTree and sets up the attachment list.
 * Selecting a node with the mouse or the up/down keys fills the card and reloads the attachments
 * through the shared InputOb_Operation. The edit dialog uses fileProofTree, fileProofCard,
 * intiTree, showFile and isFileByManageCodeExist to read the selection, check codes and refresh
 * the view after a save.
 */
package com.milatec.untax.basedata.filebymanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.TableConstraints;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManage;
import com.milatec.untax.basedata.filebymanage.operation.InputOb_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MyCellRenderer;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_FileByManage_Main extends FModulePanel {


	private static final long serialVersionUID = 1L;
	/**
	 * Lets intiTree attach the tree listeners only once, even though the tree is reloaded after
	 * every save.
	 */
	private boolean treeListenersAdded = false;

	public FPanel fileProofPanel = null;

	public FQueryPanel qTable = null;
	
	public FTree fileProofTree = null;

	public FCard fileProofCard = null;

	public FTextField chr_code = null;
	 
	public FTextField chr_id = null;
	 
	/**
	 * Static, so a single attachment list is shared by every instance of this panel and is
	 * replaced by each initize call.
	 */
	public static FList  oblist=null;
	 
	public FTextField file_name=null;
	 
	public FTextArea file_data=null;
	 
	/**
	 * Holds the attachment files of the record currently shown; showFile clears and refills it.
	 */
	public InputOb_Operation op=new InputOb_Operation();
	
	/**
	 * Name of the query view read from configuration, used to create the query panel.
	 */
	private static String FileByManage;
	
	public void initize() 
	{
		try 
		{
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/filebymanage/xml/UI_FileByManage_Main.xml");
			fileProofPanel = (FPanel) factory.createControlById("panel_fileproof");
			FileByManage = ConfigUtil.getStrViewObject("FileByManage","main_qry");
			qTable = new FQueryPanel();
			qTable.create(FileByManage);
			
		
		    FPanel panelOutTable = (FPanel) fileProofPanel.getSubControl("qTable");
		    panelOutTable.add(qTable);
		    
		    file_name=(FTextField) fileProofPanel.getSubControl("filename");
		   
			fileProofTree = (FTree) fileProofPanel.getSubControl("tree_fileproof");
			intiTree();
			
			fileProofCard = (FCard) fileProofPanel
					.getSubControl("card_displayed");
			
			chr_id = (FTextField) fileProofPanel
			.getSubControl("chr_code");
			
			
			FPanel listPanel = (FPanel) fileProofPanel
			.getSubControl("list");
			 oblist = new FList();					
			 oblist.setLayoutOrientation(JList.VERTICAL_WRAP);
			FScrollPane spanel = new FScrollPane(oblist);
			listPanel.addControl(spanel, new TableConstraints(1, 3, true));
			MyCellRenderer cell = new MyCellRenderer();							//新建一个自定义列表项
			// Fixed 52-pixel rows and a renderer that places text below its icon and centres it.
			// With VERTICAL_WRAP and 4 visible rows, items fill columns of four.
			oblist.setFixedCellHeight(52); // 列表的行高
			cell.setVerticalTextPosition(SwingConstants.BOTTOM);
			cell.setHorizontalTextPosition(SwingConstants.CENTER);
			cell.setHorizontalAlignment(SwingConstants.CENTER);
			cell.setVerticalAlignment(SwingConstants.CENTER);
			
			// Dragging uses a property-based TransferHandler on property "ss". The list's id "ob"
			// is the id mouseClicked checks before opening a file.
			oblist.setTransferHandler(new TransferHandler("ss"));	//启动文件拉拽的功能
			oblist.setDragEnabled(true);			
			oblist.setCellRenderer(cell);
			oblist.addMouseListener(new RefMouseAdapter(this));
			oblist.setId("ob");
			oblist.setVisibleRowCount(4);
			
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			add(fileProofPanel);
			
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
		    setVisible(true);
		    
		} catch (Exception e) 
		{
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
		 
	}
	public void resetTree(){
		try 
		{
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManage_Conf.xml");
			IBS_FileByManage beanFileByManage = (IBS_FileByManage)factory.getBean("UnTax.FileByManage_Service");

			// Filters the tree by the text in the file name field. A null result leaves the
			// current tree unchanged.
			String condition = file_name.getValue().toString();

			List lstData = beanFileByManage.findDatabyInsert(condition);
			if (lstData != null) {
				fileProofTree.setData(lstData, "文件依据管理");
			}
		}catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
	
	
	public void showFile(){
		
		try{
		 XMLData data= fileProofTree.getSelectedData();
		 if(data == null){
			 return;
		 }
		 // Clears the previous record's files, then loads the files linked to the selected
		 // record's chr_id. With no selection, nothing changes.
		 op.deleteAllFile();    //打开另外一个数据状态，删除列表数据
		 op.getOBByFileId(data.get("chr_id").toString());
				
		 oblist.setListData(op.getTempFile());

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	 }
	
	public void mouseClicked(MouseEvent e) {//附件列表和树的点击事件
		String id = "";
		// The id is resolved only for left clicks, so after any other button id stays empty and
		// neither branch below runs. A left double-click on a selected attachment opens it.
		if (e.getButton() == MouseEvent.BUTTON1) { // 左键
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
			 if(id.equalsIgnoreCase("ob")){
				 if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1
						 && oblist.getSelectedValue() != null) {
					 op.openFile(oblist.getSelectedValue().toString());
			 }
		}
		}
		if (id.equalsIgnoreCase("tree_fileproof"))
			doTreeSelect(e);
		 
	}
	public void setData4DispCard(XMLData seletedStatusData) {
		if (seletedStatusData != null) {
			fileProofCard.setData(seletedStatusData);
		}
	 }
	private void doTreeSelect(MouseEvent e) {//添加一个选择树的事件
		 // A single click fills the display card and reloads the attachments.
		 if (e.getClickCount() == 1) {// 單擊，顯示詳細信息
				setData4DispCard(fileProofTree.getSelectedData());
				showFile(); 
		} else if (e.getClickCount() == 2) {
			if (fileProofTree.getRowForLocation(e.getX(), e.getY()) != -1) // 如果點在節點上
			{
				if ((fileProofTree.getSelectionCount() > 0)
						&& (fileProofTree.getSelectedData() != null)) {
				}
			}
		}
	 }
	
	/**
	 * Reloads every record from the service into the tree. Listeners are added on the first call
	 * only, so repeated reloads do not make one click act several times. Errors are printed, and
	 * the main frame's cursor is reset to the default in every case.
	 */
	public void intiTree() {
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManage_Conf.xml");
			IBS_FileByManage beanFileByManage = (IBS_FileByManage)factory.getBean("UnTax.FileByManage_Service");
			List lstData = beanFileByManage.qrydata();
			fileProofTree = (FTree) fileProofPanel
						.getSubControl("tree_fileproof");
				fileProofTree.setData(lstData, "文件依据管理");
				if (!treeListenersAdded) {
				treeListenersAdded = true;
				fileProofTree.addMouseListener(new RefMouseAdapter(this));
				fileProofTree.addKeyListener(new KeyAdapter() {
							public void keyReleased(KeyEvent e) {
								// Up and down keys move the tree selection, so the card and the
								// attachments follow it as they do on a click.
								if (e.getKeyCode() == KeyEvent.VK_UP
										|| e.getKeyCode() == KeyEvent.VK_DOWN) {
									setData4DispCard(fileProofTree.getSelectedData());
								    showFile();
								}
							}
				});
				}
		} catch (BeansException e) { 
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	/**
	 * Compares the given code exactly and case-sensitively with the chr_code of each row loaded in
	 * the tree.
	 */
	protected boolean isFileByManageCodeExist(String newchrCode) {
		for (int i = 0; i < fileProofTree.getData().size(); i++) {
			HashMap m = (HashMap) fileProofTree.getData().get(i);
			String chr_code = (String) m.get("chr_code");
			if (chr_code.equals(newchrCode)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolves the button id the same way mouseClicked does and prints it; no button id triggers
	 * an action here.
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
		System.out.println("id -> " + id);

		 
	}

}
