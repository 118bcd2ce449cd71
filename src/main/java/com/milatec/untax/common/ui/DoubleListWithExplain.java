/*
 * Builds a screen with two stacked list panels beside a right-hand explanation area: a horizontal
 * split whose left side holds a vertical split of an upper and a lower SingleListOprPanel. Either
 * constructor runs init once to wire this layout and cache each list panel's table. init also
 * gives both title bars a double-click handler that calls change() on the owning FramePanel and
 * flips the maximize or minimize hint on both titles together. The remaining methods forward
 * titles, query components, buttons and page rollers to the upper or lower list panel, or show and
 * hide parts by toggling visibility and divider size.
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

/**
 * 
 * 双表列表底版界面
 *
 */
public class DoubleListWithExplain extends OperationPanel {

	private static final long serialVersionUID = 3911365105119796857L;
    // 第二个splitPane
	private JSplitPane splitPane2 = new JSplitPane();
    // 两个单独的对象
    final SingleListOprPanel singleListHigh = new SingleListOprPanel();
    final SingleListOprPanel singleListLow = new SingleListOprPanel();
	// 第一个splitPane
	final JSplitPane splitPane = new JSplitPane();

	// 说明面板(窗口右部)
	private JPanel explainPanel = new JPanel();

	// 表格
	private FListPanel highTable;
	/**
	 * Filled from each list panel's getTable() during init; the setters replace only these
	 * references, not the table shown inside the list panel.
	 */
	private FListPanel lowTable;
	
	public DoubleListWithExplain() {
		super();
		init();
	}

	/**
	 * Hands the owning FramePanel up to OperationPanel; the title double-click handlers call
	 * change() on whatever getFramePanel() returns, and do nothing while it is null.
	 */
	public DoubleListWithExplain(FramePanel framePanel) {
		super(framePanel);
		init();
	}

	private void init() {
		this.setLayout(new BorderLayout());
		this.explainPanel.setLayout(new BorderLayout());

		// 窗口的右部--说明区域
		this.splitPane.setResizeWeight(0.85);
		// A default JSplitPane splits horizontally, so the explanation panel sits on the right;
		// with resize weight 0.85, growing the window by 100 pixels gives 85 to the lists and 15
		// to the explanation area.
		this.add(this.splitPane);
		this.splitPane.setRightComponent(getExplainPanel());

		JPanel panelData = new JPanel();
		splitPane.setLeftComponent(panelData);
		panelData.setLayout(new BorderLayout());
		
		// 上下两个表格
		panelData.add(splitPane2);
		splitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);// 上下结构
		// Weight 0.5 shares extra height evenly, so the upper plan list and the lower available
		// indicator list grow together.
		splitPane2.setResizeWeight(0.5);
		singleListHigh.setTitle("计划列表：");
		splitPane2.setLeftComponent(singleListHigh);
		splitPane2.setRightComponent(singleListLow);
		singleListLow.setTitle("可用指标列表：");
		// Only the preferred width matters here; the split stretches its right component to its
		// own height, so the 0 height has no effect.
		this.setExplainPanelWidth(100);
		
		highTable = singleListHigh.getTable();
		lowTable = singleListLow.getTable();

	    // Double-clicking either title bar asks the owning FramePanel to change(); in
	    // FramePanelWithQuery that toggles the query area, giving the lists more or less room.
	    singleListHigh.getTitlePanel().addMouseListener(new MouseAdapter()
	    {
	      public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
				{
					if (DoubleListWithExplain.this.getFramePanel() != null)
					{
						DoubleListWithExplain.this.getFramePanel().change();
						// Compares this title's own hint, which starts as the
						// double-click-to-maximize text set at the end of init, and rewrites both
						// tooltips so the two titles always show the same hint.
						if ("双击最大化本窗体".equalsIgnoreCase(singleListHigh.getTitlePanel().getToolTipText()))
						{
							singleListHigh.getTitlePanel().setToolTipText("双击最小化本窗体");
							singleListLow.getTitlePanel().setToolTipText("双击最小化本窗体");
						}
						else
						{
							singleListHigh.getTitlePanel().setToolTipText("双击最大化本窗体");
							singleListLow.getTitlePanel().setToolTipText("双击最大化本窗体");
						}
					}
				}
	        }
	      });
	    singleListLow.getTitlePanel().addMouseListener(new MouseAdapter()
	    {
	      public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
				{
					if (DoubleListWithExplain.this.getFramePanel() != null)
					{
						DoubleListWithExplain.this.getFramePanel().change();
						// Same toggle as the upper handler, keyed on the lower title's hint;
						// because each handler writes both titles, either one reads the current
						// state.
						if ("双击最大化本窗体".equalsIgnoreCase(singleListLow.getTitlePanel().getToolTipText()))
						{
							singleListHigh.getTitlePanel().setToolTipText("双击最小化本窗体");
							singleListLow.getTitlePanel().setToolTipText("双击最小化本窗体");
						}
						else
						{	
							singleListLow.getTitlePanel().setToolTipText("双击最大化本窗体");
							singleListHigh.getTitlePanel().setToolTipText("双击最大化本窗体");
						}
					}
				}
	        }
	      });
	    
	    // Set after the listeners so the first double-click finds the maximize hint and switches
	    // both titles to the minimize hint.
	    singleListHigh.getTitlePanel().setToolTipText("双击最大化本窗体");
	    singleListLow.getTitlePanel().setToolTipText("双击最大化本窗体");
	}

	/**
	 * 在explainPanel中添加相应的组件
	 * 如果需要自己按照按钮，或者其他方式，继承此类，并做响应处理
	 * @param component
	 */
	public void addExplainPanel(Component component) {
		// explainPanel uses BorderLayout, so a later call puts its component into the center slot
		// in place of the earlier one.
		this.explainPanel.add(component, BorderLayout.CENTER);
	}
	
	/**
	 * 设置上部列表的标题
	 * @param title
	 */
	public void setHighTitle(String title) {
		singleListHigh.setTitle(title);
	}

	/**
	 * 设置下部列表的标题
	 * @param title
	 */
	public void setLowTitle(String title) {
		singleListLow.setTitle(title);
	}
	
	/**
	 * 添加查询组件到上部面板中
	 * @param component
	 */
	public void addQueryComponentToHigh(Component component) {
		singleListHigh.addQueryComponent(component);
	}
	
	/**
	 * 从上部面板中删除查询组件
	 * @param component
	 */
	public void removeQueryComponentFromHigh(Component component) {
		singleListHigh.removeQueryComponent(component);
	}
	
	/**
	 * 添加查询按钮到上部面板中
	 * @param component
	 */
	public void addBudgetQueryButtonToHigh(Component component) {
		singleListHigh.addBudgetQueryButton(component);
	}

	
	/**
	 * 从上部面板中删除查询按钮
	 * @param component
	 */
	public void removeBudgetQueryButtonFromHigh(Component component) {
		singleListHigh.removeBudgetQueryButton(component);
	}

	/**
	 * 添加查询组件到下部面板中
	 * @param component
	 */
	public void addQueryComponentToLow(Component component) {
		singleListLow.addQueryComponent(component);
	}
	
	/**
	 * 从下部面板中删除查询组件
	 * @param component
	 */
	public void removeQueryComponentFromLow(Component component) {
		singleListLow.removeQueryComponent(component);
	}
	
	/**
	 * 添加查询按钮到下部面板中
	 * @param component
	 */
	public void addBudgetQueryButtonToLow(Component component) {
		singleListLow.addBudgetQueryButton(component);
	}
	
	/**
	 * 从下部面板中删除查询按钮
	 * @param component
	 */
	public void removeBudgetQueryButtonFromLow(Component component) {
		singleListLow.removeBudgetQueryButton(component);
	}

	/**
	 * 隐藏窗口的右部
	 * 对于一些不需要右部说明区的界面是有用的
	 * 
	 * @param hide
	 */
	public void hideExplainArea(boolean hide) {
		// A divider size of 0 removes the drag bar while the explanation panel is hidden, letting
		// the lists take the width; 5 restores it.
		this.getExplainPanel().setVisible(!hide);
		if (hide){
			this.splitPane.setDividerSize(0);
		} else {
			this.splitPane.setDividerSize(5);
		}
	}

	/**
	 * 设置窗体右部宽度，单位为像素
	 * @param width 宽度，单位为像素
	 */
	public void setExplainPanelWidth(int width) {
		this.getExplainPanel().setPreferredSize(new Dimension(width, 0));
	}
	
	/**
	 * @param highTable highTable 要设置的 highTable。
	 */
	public void setHighTable(FListPanel highTable) {
		this.highTable = highTable;
	}

	/**
	 * @return Returns the highTable。
	 */
	public FListPanel getHighTable() {
		return highTable;
	}

	/**
	 * @param lowTable lowTable 要设置的 lowTable。
	 */
	public void setLowTable(FListPanel lowTable) {
		this.lowTable = lowTable;
	}

	/**
	 * @return Returns the lowTable。
	 */
	public FListPanel getLowTable() {
		return lowTable;
	}

	/**
	 * @return Returns the explainPanel。
	 */
	public JPanel getExplainPanel() {
		return explainPanel;
	}

	/**
	 * @param explainPanel explainPanel 要设置的 explainPanel。
	 */
	public void setExplainPanel(JPanel explainPanel) {
		// Replaces only the field: the panel already placed in splitPane stays on screen, while
		// addExplainPanel, hideExplainArea and setExplainPanelWidth then act on the new one.
		this.explainPanel = explainPanel;
	}

    /**
     * @return Returns the singleListHigh.
     */
    public SingleListOprPanel getSingleListHigh() {
        return singleListHigh;
    }
    
    /**
     * @return Returns the singleListLow.
     */
    public SingleListOprPanel getSingleListLow() {
        return singleListLow;
    }

    /**
     * 设置下部列表是否显示。
     * @param visible 下部列表显示状态。
     */
    public void setLowListVisible(boolean visible) {
        // Showing restores the 5-pixel divider and recentres it with the proportional
        // setDividerLocation(0.5), so a 400-pixel-high split puts the divider at 200.
        if(visible){
            splitPane2.setDividerSize(5);
            singleListLow.setVisible(visible);
            splitPane2.setDividerLocation(0.5);
        }
        else{
            splitPane2.setDividerSize(0);
            singleListLow.setVisible(visible);
        }
    }
    
    /**
     * 隐藏下部列表。
     */
    public void hideLowList(){
        // Toggles rather than only hides: a second call shows the lower list again and recentres
        // the divider.
        if(singleListLow.isVisible()) {
            splitPane2.setDividerSize(0);
            singleListLow.setVisible(false);
        }
        else{
            splitPane2.setDividerSize(5);
            singleListLow.setVisible(true);
            splitPane2.setDividerLocation(0.5);
        }
    }
    
    /**
     * 隐藏上部列表。
     */
    public void hideHighList(){
        // Mirrors hideLowList for the upper list; both lists share splitPane2's single divider, so
        // hiding either one zeroes its size.
        if(singleListHigh.isVisible()) {
            splitPane2.setDividerSize(0);
            singleListHigh.setVisible(false);
        }
        else{
            splitPane2.setDividerSize(5);
            singleListHigh.setVisible(true);
            splitPane2.setDividerLocation(0.5);
        }
    }
    
    /**
     * 设置下部列表翻页按钮是否显示。
     * @param visible 是否显示。
     */
    public void setLowPageRollerVisible(boolean visible) {
        singleListLow.getPageRoller().setVisible(visible);
    }
    
    /**
     * 设置上部列表翻页按钮是否显示。
     * @param visible 是否显示。
     */
    public void setHighPageRollerVisible(boolean visible) {
        singleListHigh.getPageRoller().setVisible(visible);
    }

    /**
     * @return Returns the splitPane.
     */
    public JSplitPane getSplitPane() {
        return splitPane;
    }
    
    /**
     * @return Returns the splitPane2.
     */
    public JSplitPane getSplitPane2() {
        return splitPane2;
    }

    /**
     * @param splitPane2 The splitPane2 to set.
     */
    public void setSplitPane2(JSplitPane splitPane2) {
        // Replaces only the field; the split built in init stays on screen, while the show and
        // hide methods then change the divider of the new one.
        this.splitPane2 = splitPane2;
    }
    
    /**
     * 获取上部的翻页按钮领域对象。
     * @return FPageRoller对象。
     */
    public FPageRoller getPageRollerHigh(){
        return this.singleListHigh.getPageRoller();
    }
    
    /**
     * 获取下部的翻页按钮领域对象。
     * @return FPageRoller对象。
     */
    public FPageRoller getPageRollerLow(){
        return this.singleListLow.getPageRoller();
    }

    /**
     * 设置上部的翻页按钮领域对象。
     * @param page 上半部的翻页控件。
     */
    public void setPageRollerHigh(FPageRoller page) {
        singleListHigh.setPageRoller(page);
    }

    /**
     * 设置下半部的翻页控制对象。
     * @param page 下半部的翻页控件。
     */
    public void setPageRollerLow(FPageRoller page) {
        singleListLow.setPageRoller(page);
    }
}
