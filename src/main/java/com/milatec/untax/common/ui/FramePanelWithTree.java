/*
 * Puts a tree query panel and a data list side by side in a horizontal split inside the list area
 * of FramePanelWithQuery. The constructors that take panels build the TreeQueryPanel from the
 * DisplayPanel and link the data list back to this frame. They then call init, which needs
 * dataList and treePanel already set. hideTree and change toggle the tree and the query area
 * together.
 */
package com.milatec.untax.common.ui;

import com.milatec.untax.common.action.CommonAction;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * 树型过滤的基础框架界面
 *
 */
public class FramePanelWithTree extends FramePanelWithQuery {
    private TreeQueryPanel treePanel;
    
    private OperationPanel dataList = new SingleListOprPanel();
    
    private DisplayPanel disPanel;
    
	private JPanel sheet = new JPanel();
	
	//分割窗口
	private JSplitPane splitPane;

   
	public FramePanelWithTree(){
		super();
		init();
	}
	
	public FramePanelWithTree(OperationPanel panel,DisplayPanel disPanel){
		super();
		panel.setFramePanel(this);
		this.dataList = panel;		
        this.disPanel = disPanel;
        treePanel = new TreeQueryPanel(disPanel);
		init();		
	}
	public FramePanelWithTree(OperationPanel panel,DisplayPanel disPanel,Object[] param){
		super();
		panel.setFramePanel(this);
		this.dataList = panel;		
        this.disPanel = disPanel;
        treePanel = new TreeQueryPanel(disPanel,param);
		init();		
	}
	
	private void init(){
		sheet.setLayout(new BorderLayout());
		addListArea(sheet);
		//设置分割面板
		splitPane = new JSplitPane() ;
		// Tree on the left, data list on the right; hideTree later puts the divider at 0.17, so a
		// 1000-pixel-wide split gives the tree 170 pixels.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,treePanel,dataList);
		sheet.add(splitPane);
	}
	
	/**
	 * 隐藏或显示树和查询条件
	 */
	public void hideTree(){
		if(!treePanel.isVisible()){
		    splitPane.setDividerLocation(0.17);
		    splitPane.setDividerSize(5);
            treePanel.setVisible(true);
			this.hideQueryArea(false);
		} else {			
            treePanel.setVisible(false);
		    splitPane.setDividerSize(-1);			
			this.hideQueryArea(true);
		}
	}
	
	/**
	 * 设置split面板重定义的百分比
	 */
	public void setSplitResize(double percent){
		splitPane.setResizeWeight(percent);
		this.repaint();
	}
	
	/**
	 * 设置统一处理
	 * 
	 * @param action
	 *            统一监听信息
	 */
	public void addActionListener(CommonAction action, String toolname) {
		dataList.addActionListener(action, toolname);
	}
	
	class MiniMouseAdapter extends MouseAdapter {
	}

	
	public OperationPanel getDataList() {
		return dataList;
	}
	
	public void setDataList(OperationPanel dataList) {
		this.dataList = dataList;
	}

	public TreeQueryPanel getTreePanel() {
		return treePanel;
	}
	
	public void setTreePanel(TreeQueryPanel treePanel) {
		this.treePanel = treePanel;
	}
	
	public JSplitPane getSplitPane() {
		return splitPane;
	}
	
	public void setSplitPane(JSplitPane splitPane) {
		this.splitPane = splitPane;
	}
	
	public void change() {
	    // super.change() flips the query area, then hideTree sets it to match the tree's new
	    // state, so both end up shown or hidden together; starting with both visible, one call
	    // hides both.
	    super.change();
		this.hideTree();
	}
}
