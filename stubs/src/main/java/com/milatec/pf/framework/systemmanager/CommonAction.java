package com.milatec.pf.framework.systemmanager;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Stand-in for the platform's tool bar action: the base of every module action. A tool bar
 * button creates its action class with the no-arg constructor through newAction(), which hands
 * it the module panel, the button's title, parameters and workflow action type before the
 * subclass's own field initializers run, so they may already call getModulePanel().
 */
public class CommonAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	// What the next no-arg construction picks up (set only inside newAction).
	private static FModulePanel nextPanel;
	private static String nextTitle;
	private static Map nextParameters;
	private static String nextActionType;

	private FModulePanel modulePanel;
	private String display_title;
	private Map parameters = new HashMap();
	private String actionType;

	public CommonAction() {
		this.modulePanel = nextPanel;
		this.display_title = nextTitle;
		this.actionType = nextActionType;
		if (nextParameters != null)
			this.parameters = nextParameters;
		if (nextTitle != null)
			putValue(NAME, nextTitle);
	}

	public CommonAction(String title, Icon icon) {
		super(title, icon);
		this.display_title = title;
	}

	public CommonAction(FModulePanel modulePanel) {
		this.modulePanel = modulePanel;
	}

	public CommonAction(FModulePanel modulePanel, String title) {
		super(title);
		this.modulePanel = modulePanel;
		this.display_title = title;
	}

	public CommonAction(FModulePanel modulePanel, String title, Icon icon) {
		super(title, icon);
		this.modulePanel = modulePanel;
		this.display_title = title;
	}

	/**
	 * Creates actionClass (a CommonAction with a no-arg constructor) for a button of the module.
	 */
	static CommonAction newAction(Class actionClass, FModulePanel panel, String title, Map parameters,
			String actionType) throws Exception {
		synchronized (CommonAction.class) {
			nextPanel = panel;
			nextTitle = title;
			nextParameters = parameters == null ? new HashMap() : new HashMap(parameters);
			nextActionType = actionType;
			try {
				return (CommonAction) actionClass.getDeclaredConstructor().newInstance();
			} finally {
				nextPanel = null;
				nextTitle = null;
				nextParameters = null;
				nextActionType = null;
			}
		}
	}

	/**
	 * The base action does nothing; the module's actions override it.
	 */
	public void actionPerformed(ActionEvent e) {
	}

	public FModulePanel getModulePanel() {
		return modulePanel;
	}

	public String getModuleID() {
		return modulePanel == null ? null : modulePanel.getModuleID();
	}

	/** The title of the button that started this action. */
	public String getDisplay_title() {
		return display_title;
	}

	/** A parameter of the button (menu file: the button's param), or null. */
	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	/** The workflow action type of the button (menu file: actionType, e.g. NEXT), or null. */
	public String getActionType() {
		return actionType;
	}
}
