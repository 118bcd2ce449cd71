package com.milatec.pf.control;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's control finder: searches a window or panel, depth first, for the
 * controls with an id or of a type. Besides Swing children it follows the sub-controls of
 * controls that are no components (table columns and their editors).
 */
public class UITools {

	/** Controls of a type: "button" finds FButtons, "textfield" FTextFields (name without the F). */
	public static List getControlByType(Container root, String type) {
		List found = new ArrayList();
		search(root, null, type, found, false);
		return found;
	}

	public static List getControlType(Container root, String type) {
		return getControlByType(root, type);
	}

	public static List getControlById(Container root, String id) {
		List found = new ArrayList();
		search(root, id, null, found, false);
		return found;
	}

	public static Control getFirstControlById(Container root, String id) {
		List found = new ArrayList();
		search(root, id, null, found, true);
		return found.isEmpty() ? null : (Control) found.get(0);
	}

	private static boolean search(Object node, String id, String type, List found, boolean firstOnly) {
		List children = new ArrayList();
		if (node instanceof Container) {
			Component[] comps = ((Container) node).getComponents();
			for (int i = 0; i < comps.length; i++) {
				children.add(comps[i]);
			}
		}
		List subs = subControls(node);
		for (int i = 0; i < subs.size(); i++) {
			if (!(subs.get(i) instanceof Component)) {
				children.add(subs.get(i));
			}
		}
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof Control && matches((Control) child, id, type)) {
				found.add(child);
				if (firstOnly) {
					return true;
				}
			}
			if (search(child, id, type, found, firstOnly)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(Control control, String id, String type) {
		if (id != null) {
			return id.equals(control.getId());
		}
		for (Class c = control.getClass(); c != null; c = c.getSuperclass()) {
			String name = c.getSimpleName();
			if (name.startsWith("F") && name.substring(1).equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/** What a control's getSubControls() gives, for controls that have one. */
	private static List subControls(Object node) {
		if (!(node instanceof Control)) {
			return new ArrayList();
		}
		try {
			Method m = node.getClass().getMethod("getSubControls");
			Object subs = m.invoke(node);
			return subs instanceof List ? (List) subs : new ArrayList();
		} catch (NoSuchMethodException e) {
			return new ArrayList();
		} catch (Exception e) {
			throw new IllegalStateException("getSubControls of " + node.getClass().getName(), e);
		}
	}
}
