package com.milatec.untax.common.ui;

import com.milatec.pf.control.FPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * <pre>
 * 带查询区的基础业务界面面板。
 * 查询区由主查询区和固定查询区组成，change()用于关闭或开启查询区。
 * </pre>
 * 
 */
public class FramePanelWithQuery extends FramePanel {
	/**
	 * This is separate from FramePanel's listArea. The inherited list area becomes the outer
	 * container, holding this panel in CENTER and the query areas in NORTH.
	 */
	private OperationPanel listArea = new OperationPanel();

	// 为了可以一起放入折叠、展开控制，放到一个panel中
	private JPanel queryAllArea = new JPanel();
	
	// 主查询区域
	private JPanel mainQueryArea = new JPanel();

	// 固定查询区域
	private JPanel staticQueryArea = new JPanel();
	private FlowLayout staticQueryAreaLayout = new FlowLayout();

	public FramePanelWithQuery() {
		init();
	}

	/**
	 * The implicit FramePanel() has already built the toolbar and the inherited list area. Here
	 * the given panel becomes the inner list, and its frame panel is this, so its title
	 * double-click reaches change() below.
	 */
	public FramePanelWithQuery(OperationPanel panel) {
		// 将此FramePanel对象传给OperationPanel
		// 用于OperationPanel和FramePanel之间传递信息，在界面最大最小化改变时用到
		panel.setFramePanel(this);
		this.listArea = panel;
		init();
	}

	private void init() {
		super.getListArea().setLayout(new BorderLayout());
		super.getListArea().add(listArea, BorderLayout.CENTER);
		super.getListArea().add(getQueryAllArea(), BorderLayout.NORTH);

		mainQueryArea.setLayout(new BorderLayout());

		staticQueryAreaLayout.setAlignment(FlowLayout.LEFT);
		staticQueryArea.setLayout(staticQueryAreaLayout);

		queryAllArea.setLayout(new BorderLayout());
		queryAllArea.add(mainQueryArea, BorderLayout.CENTER);
		queryAllArea.add(staticQueryArea, BorderLayout.SOUTH);

        // The static area starts 2 px high, so it is nearly collapsed until a caller sets a larger
        // height. The 0 width has no effect because the SOUTH edge is stretched across the panel.
        setStaticQueryAreaHeight(2);
	}

	/**
	 * 设置固定查询区的FlowLayout的hgap。
	 * @param hgap
	 *            控制栏以内的面板之间，以及对象与容器边缘之间的间隔，以像素为单位
	 */
	public void setStaticQueryAreaLayoutHgap(int hgap) {
		staticQueryAreaLayout.setHgap(hgap);
	}

	/**
	 * 添加到固定查询区(Static Query Area)页面的放置Component
	 * @param component
	 *            固定查询区(Query Area)页面的放置Component
	 */
	public void addStaticQuery(Component component) {
		this.staticQueryArea.add(component);
	}

	/**
	 * 设置固定查询区(Static Query Area)的默认标题。
	 * @param title
	 *            标题内容。
	 */
	public void setStaticQueryTitle(String title) {
		this.staticQueryArea.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), title));
	}

	/**
	 * 设置基础业务框架中主查询区(Main Query Area)的默认标题。
	 * @param title
	 *            标题内容。
	 */
	public void setMainQueryTitle(String title) {
		this.mainQueryArea.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), title));
	}

	/**
	 * 添加页面列表。
	 * @param component
	 *            页面列表，一般为JScrollPane
	 */
	public void addListArea(Component component) {
		listArea.setLayout(new BorderLayout());
		listArea.add(component, BorderLayout.CENTER);
	}

	/**
	 * 添加主查询Component<br>
	 * @param component
	 * 
	 */
	public void addMainQueryArea(Component component) {
		// Each call installs a fresh BorderLayout, so after repeated calls only the newest
		// component is shown in the centre.
		this.mainQueryArea.setLayout(new BorderLayout());
		this.mainQueryArea.add(component,BorderLayout.CENTER);
	}

	/**
	 * 隐藏或显示查询区(Query Area)
	 * @param hide 是否隐藏
	 */
	public void hideQueryArea(boolean hide) {
		queryAllArea.setVisible(!hide);
		this.repaint();
	}

	/**
	 * 隐藏或显示基础业务框架中主查询区(Main Query Area)
	 * @param hide 是否隐藏
	 */
	public void hideMainQueryArea(boolean hide) {
		mainQueryArea.setVisible(!hide);
		this.repaint();
	}

	/**
	 * 隐藏或显示基础业务框架中固定放置查询区的(Static Query Area)
	 * 
	 * @param hide 是否隐藏
	 */
	public void hideStaticQueryArea(boolean hide) {
		staticQueryArea.setVisible(!hide);
		this.repaint();
	}

	/**
	 * 设置基础业务框架中查询区(Query Area)的高度
	 * @param height
	 *            单位像素。
	 */
	public void setQueryAllAreaHeight(int height) {
		this.getQueryAllArea().setPreferredSize(new Dimension(0, height));
	}

	/**
	 * 设置基础业务框架中主查询区(Main Query Area)的高度
	 * @param height
	 *            单位像素。
	 */
	public void setMainQueryAreaHeight(int height) {
		this.mainQueryArea.setPreferredSize(new Dimension(0, height));
	}
	
	/**
	 * 设置基础业务框架中"固定放置查询"(Static Query Area)的区域的高度 ，参数单位为像素。
	 * @param height
	 *            单位像素。
	 */
	public void setStaticQueryAreaHeight(int height) {
		this.staticQueryArea.setPreferredSize(new Dimension(0, height));
	}

	/**
	 * 关闭或开启查询。
	 */
	public void change() {
		// Each call flips the whole query area, main and static parts together.
		if (this.getQueryAllArea().isVisible()) {
			this.hideQueryArea(true);
		} else {
			this.hideQueryArea(false);
		}
	}

	/**
	 * @param queryArea queryArea 要设置的 queryArea。
	 */
	public void setQueryAllArea(JPanel queryArea) {
		// This replaces the field only. The panel added in init stays on screen, while change()
		// and hideQueryArea then act on the new one.
		this.queryAllArea = queryArea;
	}

	/**
	 * @return Returns the queryArea。
	 */
	public JPanel getQueryAllArea() {
		return queryAllArea;
	}

	/**
	 * @param mainQueryArea 要添加到主查询区的 mainQueryArea。
	 */
	public void setMainQueryArea(FPanel mainQueryArea) {
		// This adds into the existing area rather than replacing it. With BorderLayout an
		// unconstrained add goes to CENTER, and only the newest component there is laid out.
		this.mainQueryArea.add(mainQueryArea);
	}

	/**
	 * @return Returns the mainQueryArea。
	 */
	public JPanel getMainQueryArea() {
		return mainQueryArea;
	}

	/**
	 * @param staticQueryArea 要添加到固定查询区的 staticQueryArea。
	 */
	public void setStaticQueryArea(JPanel staticQueryArea) {
        // After this the FlowLayout is no longer installed, so setStaticQueryAreaLayoutHgap has no
        // visible effect.
        this.staticQueryArea.setLayout(new BorderLayout());
		this.staticQueryArea.add(staticQueryArea,BorderLayout.CENTER);
	}

	/**
	 * @return Returns the staticQueryArea。
	 */
	public JPanel getStaticQueryArea() {
		return staticQueryArea;
	}
}
