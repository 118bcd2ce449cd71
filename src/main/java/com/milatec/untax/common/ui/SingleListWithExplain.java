/*
 * Places a SingleListOprPanel and an explain area side by side in a horizontal split pane, with
 * the list on the left. It exposes the inner panel's table, title, query components and page
 * roller, and lets callers fill, size or hide the explain area. Double-clicking the inner title
 * bar calls change() on this panel's FramePanel when one is set.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.gl.viewer.FListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SingleListWithExplain extends OperationPanel {

	/**
	 * 列表面板
	 */
	private FListPanel table;

	/**
	 * 说明栏面板
	 */
	private JPanel explainArea = new JPanel();

	private JSplitPane splitPane;

	private SingleListOprPanel singleListOprPanel;

	/**
	 * 构造函数
	 */
	public SingleListWithExplain() {
		super();
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param framePanel
	 */
	public SingleListWithExplain(FramePanel framePanel) {
		super(framePanel);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.setLayout(new BorderLayout());
		this.explainArea.setLayout(new BorderLayout());
		this.setSplitPane(new JSplitPane());
		// The list gets 75% of any extra width when the pane is resized: 400 extra pixels give 300
		// to the list and 100 to the explain area.
		this.getSplitPane().setResizeWeight(0.75);
		// HORIZONTAL_SPLIT places the two panels side by side.
		this.getSplitPane().setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		this.add(this.getSplitPane(), BorderLayout.CENTER);
		this.setSingleListOprPanel(new SingleListOprPanel());
		this.getSplitPane().setLeftComponent(
				this.getSingleListOprPanel());
		// Must come after setSingleListOprPanel, because it reads the table from the inner panel.
		this.setTable(this.getSingleListOprPanel().getTable());
		this.getSplitPane().setRightComponent(this.getExplainArea());
		// Added alongside the inner panel's own title listener, which uses the inner panel's
		// FramePanel.
		singleListOprPanel.getTitlePanel().addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2
						&& SingleListWithExplain.this.getFramePanel() != null) {
					SingleListWithExplain.this.getFramePanel().change();
				}
			}

		});
		singleListOprPanel.getTitlePanel().setToolTipText("双击最大化本窗体");
	}

	/**
	 * 设置table的值
	 * 
	 * @param table
	 *            The table to set.
	 */
	public void setTable(FListPanel table) {
		this.table = table;
	}

	/**
	 * 获得额table的值
	 * 
	 * @return Returns the table
	 */
	public FListPanel getTable() {
		return table;
	}

	/**
	 * 设置说明栏
	 * 
	 * @param explainArea
	 */
	public void setExplainArea(JPanel explainArea) {
		// Replaces the reference only. The split pane keeps the panel added in init, while later
		// addExplainPanel calls go to the new panel.
		this.explainArea = explainArea;
	}

	/**
	 * 获得说明栏
	 * 
	 * @return
	 */
	public JPanel getExplainArea() {
		return explainArea;
	}

	/**
	 * 添加说明面板
	 * 
	 * @param com
	 */
	public void addExplainPanel(Component com) {
		// BorderLayout lays out one component per region, so a later call takes over the center
		// slot from the previous component.
		explainArea.add(com, BorderLayout.CENTER);
	}

	/**
	 * 设置说明栏的宽度
	 * 
	 * @param width
	 */
	public void setExplainPanelWidth(int width) {
		// Only the width is set here, as a preferred size for the right side of the split.
		this.getExplainArea().setPreferredSize(new Dimension(width, 0));
	}

	/**
	 * 隐藏说明栏
	 * 
	 * @param b
	 */
	public void hideExplainArea(boolean b) {
		// Hiding also sets the divider width to 0 so no drag handle remains, and showing restores
		// a 5-pixel divider.
		this.getExplainArea().setVisible(!b);
		if (b) {
			splitPane.setDividerSize(0);
		} else {
			splitPane.setDividerSize(5);
		}
	}

	/**
	 * 设置分割面板
	 * 
	 * @param splitPane
	 */
	public void setSplitPane(JSplitPane splitPane) {
		// Replaces the reference only. The pane added in init stays in the layout, and
		// hideExplainArea then acts on the new pane.
		this.splitPane = splitPane;
	}

	/**
	 * 获得分割面板
	 * 
	 * @return
	 */
	public JSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * 设置列表操作面板
	 * 
	 * @param singleListOprPanel
	 */
	public void setSingleListOprPanel(
			SingleListOprPanel singleListOprPanel) {
		this.singleListOprPanel = singleListOprPanel;
	}

	/**
	 * 获得列表操作面板
	 * 
	 * @return
	 */
	public SingleListOprPanel getSingleListOprPanel() {
		return singleListOprPanel;
	}

	public Component getTitlePanel() {
		return this.singleListOprPanel.getTitlePanel();
	}
	
	public void setTitle(String title) {
		this.singleListOprPanel.setTitle(title);
	}
	
	public void addQueryComponent(Component cmdState) {
		this.singleListOprPanel.addQueryComponent(cmdState);
	}
	
	public FPageRoller getPageRoller() {
		return singleListOprPanel.getPageRoller();
	}

	public void setPageRoller(FPageRoller pageSet) {
		this.singleListOprPanel.setPageRoller(pageSet);
	}
}
