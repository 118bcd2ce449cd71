package com.milatec.pf.framework.systemmanager;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.desktop.MenuFile;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Stand-in for the platform's module screen. The desktop creates the module class named in the
 * menu file, hands it its module id, title, parameters and menu entry, and calls initize(). The
 * module builds its tool bar from its menu entry with createToolBar(); the desktop shows the tool
 * bar above the module.
 */
public class FModulePanel extends JPanel implements IModule {

	private static final long serialVersionUID = 1L;

	private String moduleID;
	private String title;
	private Map parameters = new HashMap();
	private MenuFile.Module menuModule;
	private FToolBarPanel toolbarPanel = new FToolBarPanel();

	public FModulePanel() {
		setLayout(new BorderLayout());
	}

	/** Builds the module's screen; the modules override it. */
	public void initize() {
	}

	/** Called by the desktop each time the module becomes the shown one. */
	public void modulePanelActived() {
	}

	/** The handler that RefMouseAdapter calls by name; the modules override it. */
	public void mouseClicked(MouseEvent e) throws Exception {
	}

	/** The handler that RefValueChange calls by name; the modules override it. */
	public void valueChanged(ValueChangeEvent e) throws Exception {
	}

	public String getModuleID() {
		return moduleID;
	}

	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setParameters(Map parameters) {
		this.parameters = parameters == null ? new HashMap() : parameters;
	}

	/** A parameter of the module (menu file: the module's param), or null. */
	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public void setMenuModule(MenuFile.Module menuModule) {
		this.menuModule = menuModule;
	}

	/**
	 * The module's menu entry: the one the desktop handed over, else the menu file's entry with
	 * this module id.
	 */
	public MenuFile.Module getMenuModule() {
		if (menuModule == null)
			menuModule = MenuFile.findModule(moduleID);
		return menuModule;
	}

	public FToolBarPanel getToolbarPanel() {
		return toolbarPanel;
	}

	/**
	 * Puts one FButton per button of the module's menu entry into the tool bar. A click creates
	 * the button's action anew, hands it this panel, the button's title and parameters, and runs
	 * it; a button with a method calls that method of this panel instead.
	 */
	public void createToolBar() {
		toolbarPanel.removeAll();
		MenuFile.Module m = getMenuModule();
		if (m != null) {
			for (int i = 0; i < m.buttons.size(); i++) {
				final MenuFile.Button b = (MenuFile.Button) m.buttons.get(i);
				String id = b.id != null ? b.id : m.id + "_" + (i + 1);
				final FButton button = new FButton(id, b.title);
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						runButton(b, button);
					}
				});
				toolbarPanel.add(button);
			}
		}
		toolbarPanel.revalidate();
		toolbarPanel.repaint();
	}

	private void runButton(MenuFile.Button b, FButton button) {
		try {
			if (b.action != null) {
				CommonAction action = CommonAction.newAction(Class.forName(b.action), this, b.title, b.params,
						b.actionType);
				action.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, b.title));
			} else if (b.method != null) {
				getClass().getMethod(b.method).invoke(this);
			}
		} catch (Throwable t) {
			if (t instanceof InvocationTargetException)
				t = ((InvocationTargetException) t).getTargetException();
			t.printStackTrace();
			new MessageBox(b.title + ": " + t, 1, 1).show();
		}
	}

	/**
	 * Gives the module a right-click menu with one entry per tool bar button.
	 */
	public void createPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		for (int i = 0; i < toolbarPanel.getComponentCount(); i++) {
			if (toolbarPanel.getComponent(i) instanceof FButton) {
				final FButton button = (FButton) toolbarPanel.getComponent(i);
				JMenuItem item = new JMenuItem(button.getText());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						button.doClick();
					}
				});
				popup.add(item);
			}
		}
		setComponentPopupMenu(popup);
	}

	/**
	 * The statuses of a workflow module (menu file: status), each an XMLData with status_code and
	 * display_title.
	 */
	public List findModuleStatus() {
		MenuFile.Module m = getMenuModule();
		List list = new ArrayList();
		if (m != null) {
			for (int i = 0; i < m.statuses.size(); i++) {
				XMLData status = new XMLData();
				status.putAll((XMLData) m.statuses.get(i));
				list.add(status);
			}
		}
		return list;
	}

	public List getLstStatus() {
		return findModuleStatus();
	}

	/**
	 * Fills the combo box with the module's statuses (value status_code, text display_title).
	 */
	public void setStatusCbx(FComboBox cbx) {
		List list = findModuleStatus();
		StringBuffer model = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			XMLData s = (XMLData) list.get(i);
			if (i > 0)
				model.append("+");
			model.append(s.get("status_code")).append("#").append(s.get("display_title"));
		}
		cbx.setRefModel(model.toString());
	}

	/**
	 * The view id of this module for a view type (001 input/tree, 002 list, 003 query) and its
	 * order (menu file: view).
	 */
	public String getUiID(String viewType, int disp_order) {
		MenuFile.Module m = getMenuModule();
		return m == null ? null : (String) m.views.get(viewType + "/" + disp_order);
	}
}
