package com.milatec.pf.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the platform's control factory: builds controls from a layout file on the
 * classpath (see README, "Layouts"). Each control element names its type (a simple class name in
 * the platform's control packages, or a full class name) and id; layout, cols and place arrange
 * the children, and every other attribute goes to the control's setter of that name (String,
 * int, boolean or double). Children are added with the parent's addControl when it has one.
 */
public class UIControlFactory {

	private static final String[] PACKAGES = { "com.milatec.pf.control.", "com.milatec.pf.control.table.",
			"com.milatec.pf.dictionary.control.", "com.milatec.pf.gl.viewer.", "" };

	private String path;

	public UIControlFactory(String path) {
		this.path = path.startsWith("/") ? path.substring(1) : path;
	}

	/** The layout is read from the classpath either way; the flag is kept for its callers. */
	public UIControlFactory(String path, boolean flag) {
		this(path);
	}

	/** Builds the first control of the layout file. */
	public Control createControl() throws ControlException {
		Element first = find(read().getRootElement(), null);
		if (first == null) {
			throw new ControlException("no control in " + path);
		}
		return build(first);
	}

	/** Builds the control with this id, with everything inside it. */
	public Control createControlById(String id) throws ControlException {
		Element e = find(read().getRootElement(), id);
		if (e == null) {
			throw new ControlException("no control " + id + " in " + path);
		}
		return build(e);
	}

	private Document read() throws ControlException {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		if (in == null) {
			in = UIControlFactory.class.getClassLoader().getResourceAsStream(path);
		}
		if (in == null) {
			throw new ControlException("layout not found on the classpath: " + path);
		}
		try {
			try {
				return new SAXReader().read(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new ControlException("cannot read layout " + path + ": " + e.getMessage());
		}
	}

	/** The first control element (with this id, when one is given) at or below e. */
	private static Element find(Element e, String id) {
		if (e.getName().equals("control") && (id == null || id.equals(e.attributeValue("id")))) {
			return e;
		}
		for (Iterator it = e.elementIterator(); it.hasNext();) {
			Element found = find((Element) it.next(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Control build(Element e) throws ControlException {
		try {
			return createFromElement(e);
		} catch (RuntimeException ex) {
			throw new ControlException(ex.getMessage());
		}
	}

	/** Builds one control element with its children. */
	public static Control createFromElement(Element e) {
		String type = e.attributeValue("type");
		Control control = (Control) newInstance(type);
		if (e.attributeValue("id") != null) {
			control.setId(e.attributeValue("id"));
		}
		if (e.attributeValue("layout") != null && control instanceof Container) {
			setLayout((Container) control, e.attributeValue("layout"), e.attributeValue("cols"));
		}
		if (e.attributeValue("place") != null && control instanceof JComponent) {
			((JComponent) control).putClientProperty(FPanel.PLACE, e.attributeValue("place"));
		}
		for (Iterator it = e.attributeIterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			String name = a.getName();
			if (!name.equals("type") && !name.equals("id") && !name.equals("layout") && !name.equals("cols")
					&& !name.equals("place")) {
				setProperty(control, name, a.getValue());
			}
		}
		for (Iterator it = e.elementIterator("control"); it.hasNext();) {
			addChild(control, createFromElement((Element) it.next()));
		}
		return control;
	}

	private static Object newInstance(String type) {
		for (int i = 0; i < PACKAGES.length; i++) {
			Class c;
			try {
				c = Class.forName(PACKAGES[i] + type);
			} catch (ClassNotFoundException ex) {
				continue;
			}
			try {
				return c.getDeclaredConstructor().newInstance();
			} catch (Exception ex) {
				throw new IllegalStateException("cannot create control " + type + ": " + ex, ex);
			}
		}
		throw new IllegalArgumentException("unknown control type " + type);
	}

	private static void setLayout(Container c, String layout, String cols) {
		if (layout.equalsIgnoreCase("border")) {
			c.setLayout(new BorderLayout(4, 4));
		} else if (layout.equalsIgnoreCase("grid")) {
			c.setLayout(new GridLayout(0, cols == null ? 1 : Integer.parseInt(cols.trim()), 8, 4));
		} else if (layout.equalsIgnoreCase("flow")) {
			c.setLayout(new FlowLayout(FlowLayout.LEFT));
		} else if (layout.equalsIgnoreCase("box")) {
			c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
		} else {
			throw new IllegalArgumentException("unknown layout " + layout);
		}
	}

	/** Hands the text to the setter of that name, converted to the setter's parameter type. */
	private static void setProperty(Object control, String name, String value) {
		Class[] types = { String.class, int.class, boolean.class, double.class, Object.class };
		Method[] methods = control.getClass().getMethods();
		for (int t = 0; t < types.length; t++) {
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterTypes().length == 1
						&& m.getParameterTypes()[0] == types[t]) {
					Object arg = convert(value, types[t]);
					if (arg == null) {
						continue;
					}
					try {
						m.invoke(control, new Object[] { arg });
						return;
					} catch (Exception ex) {
						throw new IllegalStateException("cannot set " + name + " of " + control.getClass().getName() + ": " + ex, ex);
					}
				}
			}
		}
		System.err.println("UIControlFactory: " + control.getClass().getName() + " has no setter for " + name);
	}

	private static Object convert(String value, Class type) {
		try {
			if (type == int.class) {
				return Integer.valueOf(value.trim());
			}
			if (type == double.class) {
				return Double.valueOf(value.trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		if (type == boolean.class) {
			return value.equalsIgnoreCase("true") ? Boolean.TRUE : value.equalsIgnoreCase("false") ? Boolean.FALSE : null;
		}
		return value;
	}

	/** Adds the child with the parent's (most specific) addControl, else as a Swing child. */
	private static void addChild(Control parent, Control child) {
		Method best = null;
		Method[] methods = parent.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (m.getName().equals("addControl") && m.getParameterTypes().length == 1
					&& m.getParameterTypes()[0].isInstance(child)
					&& (best == null || best.getParameterTypes()[0].isAssignableFrom(m.getParameterTypes()[0]))) {
				best = m;
			}
		}
		if (best != null) {
			try {
				best.invoke(parent, new Object[] { child });
			} catch (Exception ex) {
				throw new IllegalStateException("cannot add " + child.getId() + " to " + parent.getId() + ": " + ex, ex);
			}
		} else if (parent instanceof Container && child instanceof Component) {
			((Container) parent).add((Component) child);
		} else {
			throw new IllegalArgumentException("cannot add " + child.getId() + " to " + parent.getId());
		}
	}
}
