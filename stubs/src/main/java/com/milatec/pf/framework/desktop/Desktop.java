package com.milatec.pf.framework.desktop;

import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.Global;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Stand-in for the platform's desktop (the program's start): the main frame lists the groups and
 * modules of the menu file on the left; opening a module (double-click or Enter) creates its
 * class, hands it its module id, title, parameters and menu entry, calls initize() and shows it
 * with its tool bar in a tab on the right.
 */
public class Desktop extends JFrame {

	private static final long serialVersionUID = 1L;

	private JTree tree;
	private JTabbedPane tabs = new JTabbedPane();
	// module id -> the tab's content
	private Map openTabs = new HashMap();
	// the tab's content -> its module panel
	private Map tabModules = new LinkedHashMap();

	public Desktop() {
		super("非税收入管理系统");
		Global.mainFrame = this;
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		MenuFile.Group menu = MenuFile.getMenu();
		tree = new JTree(buildNode(menu));
		tree.setRootVisible(false);
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (path != null)
						openNode(path);
				}
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && tree.getSelectionPath() != null)
					openNode(tree.getSelectionPath());
			}
		});

		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				FModulePanel panel = (FModulePanel) tabModules.get(tabs.getSelectedComponent());
				if (panel != null)
					panel.modulePanelActived();
			}
		});

		JScrollPane treeScroll = new JScrollPane(tree);
		treeScroll.setPreferredSize(new Dimension(220, 600));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, tabs);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(1280, 800);
		setLocationRelativeTo(null);
	}

	private DefaultMutableTreeNode buildNode(MenuFile.Group group) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
		for (int i = 0; i < group.groups.size(); i++)
			node.add(buildNode((MenuFile.Group) group.groups.get(i)));
		for (int i = 0; i < group.modules.size(); i++)
			node.add(new DefaultMutableTreeNode(group.modules.get(i), false));
		return node;
	}

	private void openNode(TreePath path) {
		Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (o instanceof MenuFile.Module)
			openModule((MenuFile.Module) o);
	}

	/**
	 * Opens a module of the menu, or shows its tab when it is open already.
	 */
	public void openModule(MenuFile.Module m) {
		Component open = (Component) openTabs.get(m.id);
		if (open != null) {
			tabs.setSelectedComponent(open);
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Object module = Class.forName(m.className).getDeclaredConstructor().newInstance();
			if (module instanceof FModulePanel) {
				FModulePanel panel = (FModulePanel) module;
				panel.setModuleID(m.id);
				panel.setTitle(m.title);
				panel.setParameters(new HashMap(m.params));
				panel.setMenuModule(m);
				panel.initize();
				JPanel content = new JPanel(new BorderLayout());
				content.add(panel.getToolbarPanel(), BorderLayout.NORTH);
				content.add(panel, BorderLayout.CENTER);
				openTabs.put(m.id, content);
				tabModules.put(content, panel);
				tabs.addTab(m.title, content);
				tabs.setTabComponentAt(tabs.indexOfComponent(content), tabTitle(m.id, m.title, content));
				tabs.setSelectedComponent(content);
			} else if (module instanceof Window) {
				((Window) module).setVisible(true);
			} else {
				throw new IllegalArgumentException(m.className + " is not a module panel");
			}
		} catch (Throwable t) {
			if (t instanceof InvocationTargetException)
				t = ((InvocationTargetException) t).getTargetException();
			t.printStackTrace();
			JOptionPane.showMessageDialog(this, "打开模块失败：" + m.title + "\n" + t, getTitle(),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private Component tabTitle(final String moduleId, String title, final Component content) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		p.setOpaque(false);
		p.add(new JLabel(title));
		JButton close = new JButton("×");
		close.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		close.setContentAreaFilled(false);
		close.setToolTipText("关闭");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabs.remove(content);
				openTabs.remove(moduleId);
				tabModules.remove(content);
			}
		});
		p.add(close);
		return p;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new Desktop().setVisible(true);
			}
		});
	}
}
