/*
 * List panel with a title bar above a dynamic list. The bar holds a title label and query
 * components on the left, a right-aligned strip for budget query buttons in the middle, and a page
 * roller set to 20 rows per page on the right. Double-clicking the bar calls change() on the
 * owning FramePanel when one is set. Table properties can be read and written by name through
 * BeanUtils.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.common.exception.BaseException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.beanutils.BeanUtils;

public class SingleListOprPanel extends OperationPanel {

	private static final long serialVersionUID = -8825550123437011966L;

	/**
	 * 动态列表显示面板
	 */
	private FListPanel table = new FListPanel();

	private FPageRoller pageRoller = new FPageRoller();

	JPanel titlePanel = new JPanel();

	JPanel leftPanel = new JPanel();

	JPanel rightPanel = new JPanel();

	JLabel titleLable = new JLabel();

	/**
	 * 构造函数
	 */
	public SingleListOprPanel() {
		super();
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param framePanel
	 */
	public SingleListOprPanel(FramePanel framePanel) {
		super(framePanel);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.setLayout(new BorderLayout());
		this.add(titlePanel, BorderLayout.NORTH);
		titlePanel.setPreferredSize(new Dimension(0, 30));
		// The table is added through getTable, so an override of getTable supplies the component
		// placed here.
		this.add(getTable(), BorderLayout.CENTER);
		pageRoller.setPreferredSize(new Dimension(470, 28));
		pageRoller.setPageRows(20);
		titlePanel.setLayout(new BorderLayout());
		titlePanel.add(pageRoller, BorderLayout.EAST);
		// The left panel takes its preferred width in WEST, and the right strip fills the
		// remaining CENTER space, aligned right so its buttons sit next to the page roller.
		titlePanel.add(leftPanel, BorderLayout.WEST);
		titlePanel.add(rightPanel, BorderLayout.CENTER);

		FlowLayout layout = new FlowLayout();
		layout.setHgap(2);
		layout.setAlignment(FlowLayout.LEFT);
		leftPanel.setLayout(layout);
		leftPanel.add(titleLable);

		FlowLayout layout2 = new FlowLayout();
		layout2.setHgap(2);
		layout2.setAlignment(FlowLayout.RIGHT);
		layout2.setVgap(2);
		rightPanel.setLayout(layout2);

		titlePanel.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2
						&& SingleListOprPanel.this.getFramePanel() != null) {
					SingleListOprPanel.this.getFramePanel().change();
				}
			}

		});
		titlePanel.setToolTipText("双击最大化本窗体");
	}

	/**
	 * 隐藏翻页
	 * 
	 * @param b
	 */
	public void hidePageRoller(boolean b) {
		// true hides the page roller and false shows it.
		pageRoller.setVisible(!b);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.titleLable.setText(title);
	}

	/**
	 * 在标题栏左边加入查询组件
	 * 
	 * @param com
	 */
	public void addQueryComponent(Component com) {
		// Components are appended after the title label in the left flow, in call order.
		leftPanel.add(com);
	}

	/**
	 * 在标题栏左边删除查询组件
	 * 
	 * @param com
	 */
	public void removeQueryComponent(Component com) {
		leftPanel.remove(com);
	}

	/**
	 * 获得查询的panel
	 * 
	 * @return
	 */
	public JPanel getQueryComponent() {
		return leftPanel;
	}

	/**
	 * 加入预算查询
	 * 
	 * @param com
	 */
	public void addBudgetQueryButton(Component com) {
		// Components are added to the right-aligned middle strip, in call order.
		rightPanel.add(com);
	}

	/**
	 * 删除预算查询
	 * 
	 * @param com
	 */
	public void removeBudgetQueryButton(Component com) {
		rightPanel.remove(com);
	}

	/**
	 * 获得预算查询panel
	 * 
	 * @return
	 */
	public JPanel getBudgetQueryButton() {
		return rightPanel;
	}

	/**
	 * 设置table属性
	 * 
	 * @param property
	 * @param value
	 */
	public void setTableProperty(String property, Object value) {
		// The property name follows bean naming: "showRowNumber" calls setShowRowNumber. Access
		// and invocation failures are only logged, so the caller gets no signal.
		try {
			BeanUtils.setProperty(this.getTable(), property, value);
		} catch (IllegalAccessException e) {
			LogClient.error(e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			LogClient.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 获得table属性
	 * 
	 * @param property
	 * @return
	 */
	public Object getTableProperty(String property) {
		try {
			// BeanUtils returns the value converted to a String, not the raw object. Failures are
			// rethrown as BaseException wrapping the cause of the reflective exception.
			return BeanUtils.getProperty(this.getTable(), property);
		} catch (IllegalAccessException e) {
			LogClient.error(e.getMessage());
			throw new BaseException(e.getCause());
		} catch (InvocationTargetException e) {
			LogClient.error(e.getMessage());
			throw new BaseException(e.getCause());
		} catch (NoSuchMethodException e) {
			LogClient.error(e.getMessage());
			throw new BaseException(e.getCause());
		}
	}

	/**
	 * 设置table的值
	 * 
	 * @param table
	 */
	public void setTable(FListPanel table) {
		// Replaces the reference only; the table added to the layout in init stays on screen.
		this.table = table;
	}

	/**
	 * 得到table的值
	 * 
	 * @return
	 */
	public FListPanel getTable() {
		return table;
	}

	public JPanel getTitlePanel() {
		return titlePanel;
	}

	public void setTitlePanel(JPanel titlePanel) {
		this.titlePanel = titlePanel;
	}

	public void change() {
	}

	public FPageRoller getPageRoller() {
		return pageRoller;
	}

	/**
	 * Replaces the reference only; the roller added to the title bar in init stays there.
	 */
	public void setPageRoller(FPageRoller pageRoller) {
		this.pageRoller = pageRoller;
	}

}
