/*
 * Lays out a toolbar above a list area with BorderLayout, and is the container an OperationPanel
 * reports to. The OperationPanel constructor registers this frame with the given panel before
 * init, so the panel's later getFramePanel().change() calls reach it. init then places whatever
 * listArea and toolBar hold at that moment. change() does nothing here and is overridden by
 * subclasses.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FToolBar;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.untax.common.action.CommonAction;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * <pre>
 * 基础界面的父类，由工具条和列表区组成。
 * </pre>
 *
 */
public class FramePanel extends JPanel {
	private OperationPanel listArea = new OperationPanel();

	// 工具条
	private FToolBar toolBar = new FToolBar();

	/**
	 * @return Returns the toolBar。
	 */
	public FToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * @param toolBar toolBar 要设置的 toolBar。
	 */
	public void setToolBar(FToolBar toolBar) {
		// Only the field changes; the bar on screen is not replaced, unlike in addToolBarPanel.
		this.toolBar = toolBar;
	}

	public FramePanel() {
		init();
	}
	
	/**
	 * The old bar is removed before the field changes, so the new bar takes the north slot and
	 * later addToolsButton calls go to it.
	 */
	public void addToolBarPanel(FToolBarPanel toolBar){
		this.remove(this.toolBar);
		this.toolBar = toolBar ;
		this.toolBar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED)));
		this.add(this.toolBar,BorderLayout.NORTH);
		this.updateUI();
	}

	public FramePanel(OperationPanel panel) {
		// 将此FramePanel对象传给OperationPanel
		// 用于OperationPanel和FramePanel之间传递信息，在界面最大最小化改变时用到
		panel.setFramePanel(this);
		// Must come before init, which adds getListArea() to the center.
		this.setListArea(panel);
		init();
	}

	private void init() {
		this.setLayout(new BorderLayout());
		this.add(toolBar, BorderLayout.NORTH);
		this.add(getListArea(), BorderLayout.CENTER);
	}

	public void removeToolBar() {
		this.remove(this.toolBar);
	}

	/**
	 * 添加一个按钮
	 * 
	 * @param button
	 *            按钮
	 */
	public void addToolsButton(FButton button) {
		this.toolBar.addControl(button);
	}

	/**
	 * 添加一个按钮
	 * 
	 * @param button
	 *            按钮
	 * @param action
	 *            按钮的action
	 */
	public void addToolsButton(FButton button, CommonAction action) {
		this.toolBar.addControl(button);
		button.addActionListener(action);
	}

	/**
	 * 添加一个分割
	 */
	public void addSeparator() {
		this.toolBar.addControl(new FToolBar.FToolBarSeparator());
	}

	/**
	 * 添加页面列表
	 * 
	 * @param component
	 */
	public void addListArea(Component component) {
		this.getListArea().setLayout(new BorderLayout());
		this.getListArea().add(component, BorderLayout.CENTER);
	}

	/**
	 * @param listArea listArea 要设置的 listArea。
	 */
	public void setListArea(OperationPanel listArea) {
		this.listArea = listArea;
	}

	/**
	 * @return Returns the listArea。
	 */
	public OperationPanel getListArea() {
		return listArea;
	}

	public void change() {

	}
}
