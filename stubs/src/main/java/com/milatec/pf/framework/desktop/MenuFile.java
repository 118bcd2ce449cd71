package com.milatec.pf.framework.desktop;

import com.milatec.pf.util.XMLData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the platform's menu configuration: reads the project's menu file (classpath
 * com/milatec/untax/menu.xml) into groups, modules and buttons.
 *
 * <pre>
 * &lt;menu&gt;
 *   &lt;group title=".."&gt;                                   (groups may nest)
 *     &lt;module id=".." title=".." class=".." steps=".."&gt;   steps: forward steps (NEXT) to the end of its workflow, 1 unless given
 *                                                     flow: the module whose workflow records it lists and moves, its own id unless given
 *       &lt;param name=".." value=".."/&gt;                    FModulePanel.getParameter
 *       &lt;status code=".." title=".."/&gt;                   findModuleStatus: status_code, display_title
 *       &lt;view type="002" order="1" id=".."/&gt;             getUiID(type, order)
 *       &lt;button id=".." title=".." action=".." actionType=".."&gt;   action: a CommonAction class
 *         &lt;param name=".." value=".."/&gt;                  CommonAction.getParameter
 *       &lt;/button&gt;
 *       &lt;button title=".." method=".."/&gt;                 calls that public no-arg method of the module
 *     &lt;/module&gt;
 *   &lt;/group&gt;
 * &lt;/menu&gt;
 * </pre>
 */
public class MenuFile {

	public static final String PATH = "com/milatec/untax/menu.xml";

	private static Group root;

	/** A group of the menu: its title, its sub-groups and its modules, in file order. */
	public static class Group {
		public String title;
		public List groups = new ArrayList();
		public List modules = new ArrayList();

		public String toString() {
			return title;
		}
	}

	/** One module entry. */
	public static class Module {
		public String id;
		public String title;
		public String className;
		public int steps;
		public String flow;
		public Map params = new LinkedHashMap();
		public List statuses = new ArrayList();
		public Map views = new LinkedHashMap();
		public List buttons = new ArrayList();

		public String toString() {
			return title;
		}
	}

	/** One tool bar button of a module. */
	public static class Button {
		public String id;
		public String title;
		public String action;
		public String method;
		public String actionType;
		public Map params = new LinkedHashMap();
	}

	/**
	 * The whole menu as one root group (read once).
	 */
	public static synchronized Group getMenu() {
		if (root == null) {
			root = read(PATH);
		}
		return root;
	}

	/**
	 * The module entry with this id, or null.
	 */
	public static Module findModule(String id) {
		return id == null ? null : findModule(getMenu(), id);
	}

	private static Module findModule(Group group, String id) {
		for (int i = 0; i < group.modules.size(); i++) {
			Module m = (Module) group.modules.get(i);
			if (id.equals(m.id))
				return m;
		}
		for (int i = 0; i < group.groups.size(); i++) {
			Module m = findModule((Group) group.groups.get(i), id);
			if (m != null)
				return m;
		}
		return null;
	}

	public static Group read(String path) {
		InputStream in = MenuFile.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
			throw new IllegalStateException("menu file not found on the classpath: " + path);
		try {
			Document doc = new SAXReader().read(in);
			Group g = readGroup(doc.getRootElement());
			g.title = doc.getRootElement().attributeValue("title", "菜单");
			return g;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read menu file " + path + ": " + e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	private static Group readGroup(Element e) {
		Group g = new Group();
		g.title = e.attributeValue("title");
		for (Iterator it = e.elementIterator(); it.hasNext();) {
			Element c = (Element) it.next();
			if (c.getName().equals("group"))
				g.groups.add(readGroup(c));
			else if (c.getName().equals("module"))
				g.modules.add(readModule(c));
		}
		return g;
	}

	private static Module readModule(Element e) {
		Module m = new Module();
		m.id = e.attributeValue("id");
		m.title = e.attributeValue("title");
		m.className = e.attributeValue("class");
		m.steps = Integer.parseInt(e.attributeValue("steps", "1"));
		m.flow = e.attributeValue("flow", m.id);
		readParams(e, m.params);
		for (Iterator it = e.elementIterator("status"); it.hasNext();) {
			Element s = (Element) it.next();
			XMLData status = new XMLData();
			status.put("status_code", s.attributeValue("code"));
			status.put("display_title", s.attributeValue("title"));
			m.statuses.add(status);
		}
		for (Iterator it = e.elementIterator("view"); it.hasNext();) {
			Element v = (Element) it.next();
			m.views.put(v.attributeValue("type") + "/" + v.attributeValue("order", "1"), v.attributeValue("id"));
		}
		for (Iterator it = e.elementIterator("button"); it.hasNext();) {
			Element b = (Element) it.next();
			Button button = new Button();
			button.id = b.attributeValue("id");
			button.title = b.attributeValue("title");
			button.action = b.attributeValue("action");
			button.method = b.attributeValue("method");
			button.actionType = b.attributeValue("actionType");
			readParams(b, button.params);
			m.buttons.add(button);
		}
		return m;
	}

	private static void readParams(Element e, Map params) {
		for (Iterator it = e.elementIterator("param"); it.hasNext();) {
			Element p = (Element) it.next();
			params.put(p.attributeValue("name"), p.attributeValue("value"));
		}
	}
}
