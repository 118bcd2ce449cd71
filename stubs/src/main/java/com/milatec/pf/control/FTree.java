package com.milatec.pf.control;

import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Stand-in for the platform's tree control: a Swing JTree built from a list of records (XMLData).
 * A record hangs under the record whose chr_id is its parent_id, else under the record whose code
 * is the longest leading part of its code, else under the root. Each node's user object is a
 * PfTreeNode ("code name", the code, the record). With setIsCheck(true) the nodes carry check
 * boxes; checking a node checks the nodes below it.
 */
public class FTree extends JTree implements Control {

	private static final long serialVersionUID = 1L;

	private String id;

	private List data = new ArrayList();

	private String rootTitle = "全部";

	private String codeField = "chr_code";

	private String nameField = "chr_name";

	private boolean isCheck;

	private boolean onlyCheckBoxAffectedByClick;

	private boolean leafSetColor;

	public FTree() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
		setCellRenderer(new NodeRenderer());
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				toggleByClick(e);
			}
		});
		rebuild();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// ---- data

	public void setRoot(String rootTitle) {
		this.rootTitle = rootTitle;
		PfTreeNode content = (PfTreeNode) getRoot().getUserObject();
		content.setShowContent(rootTitle);
		((DefaultTreeModel) getModel()).nodeChanged(getRoot());
	}

	public DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode) getModel().getRoot();
	}

	public void setData(List list) {
		data = list == null ? new ArrayList() : new ArrayList(list);
		rebuild();
	}

	public void setData(List list, String rootTitle) {
		this.rootTitle = rootTitle;
		setData(list);
	}

	/** Builds from the records under "row" of the given data, else from its record list. */
	public void setData(XMLData xml) {
		if (xml == null)
			setData((List) null);
		else if (xml.get("row") instanceof List)
			setData((List) xml.get("row"));
		else
			setData(xml.getRecordList());
	}

	public void setDataBySpecCode(List list, String codeField, String nameField, String rootTitle) {
		this.codeField = codeField;
		this.nameField = nameField;
		setData(list, rootTitle);
	}

	public List getData() {
		return new ArrayList(data);
	}

	public void removeData() {
		setData((List) null);
	}

	/** Adds a record to the data of the tree (the caller places its node). */
	public void addData(XMLData record) {
		data.add(record);
	}

	/** Replaces the record of the selected node. */
	public void updateSelectedData(XMLData record) {
		DefaultMutableTreeNode node = getSelectedNode();
		if (node == null || node.isRoot())
			return;
		PfTreeNode content = (PfTreeNode) node.getUserObject();
		int at = indexOf(content.getCustomerObject());
		if (at >= 0)
			data.set(at, record);
		else
			data.add(record);
		content.setCustomerObject(record);
		((DefaultTreeModel) getModel()).nodeChanged(node);
	}

	/** Removes the selected node, with the nodes below it and their records. */
	public void deleteSelectedData() {
		DefaultMutableTreeNode node = getSelectedNode();
		if (node == null || node.isRoot())
			return;
		Enumeration en = node.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			Object record = ((PfTreeNode) ((DefaultMutableTreeNode) en.nextElement()).getUserObject())
					.getCustomerObject();
			int at = indexOf(record);
			if (at >= 0)
				data.remove(at);
		}
		((DefaultTreeModel) getModel()).removeNodeFromParent(node);
	}

	private int indexOf(Object record) {
		for (int i = 0; i < data.size(); i++)
			if (data.get(i) == record)
				return i;
		return -1;
	}

	private String field(Map record, String key) {
		Object v = record.get(key);
		return v == null ? "" : v.toString();
	}

	private void rebuild() {
		PfTreeNode rootContent = new PfTreeNode();
		rootContent.setShowContent(rootTitle);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootContent);
		List sorted = new ArrayList(data);
		Collections.sort(sorted, new Comparator() {
			public int compare(Object a, Object b) {
				return field((Map) a, codeField).compareTo(field((Map) b, codeField));
			}
		});
		Map byId = new HashMap();
		Map byCode = new HashMap();
		List nodes = new ArrayList();
		for (int i = 0; i < sorted.size(); i++) {
			Map record = (Map) sorted.get(i);
			PfTreeNode content = new PfTreeNode();
			String code = field(record, codeField);
			content.setValue(code);
			content.setShowContent((code + " " + field(record, nameField)).trim());
			content.setCustomerObject(record);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(content);
			nodes.add(node);
			if (record.get("chr_id") != null)
				byId.put(record.get("chr_id").toString(), node);
			byCode.put(code, node);
		}
		for (int i = 0; i < nodes.size(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(i);
			Map record = (Map) ((PfTreeNode) node.getUserObject()).getCustomerObject();
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) byId.get(field(record, "parent_id"));
			if (parent == null || parent == node || node.isNodeDescendant(parent)) {
				parent = null;
				String code = field(record, codeField);
				for (int len = code.length() - 1; len > 0 && parent == null; len--)
					parent = (DefaultMutableTreeNode) byCode.get(code.substring(0, len));
			}
			if (parent == null || node.isNodeDescendant(parent))
				parent = root;
			parent.add(node);
		}
		setModel(new DefaultTreeModel(root));
		expandRow(0);
	}

	/** The node under which a record with this code belongs: the longest leading code match. */
	public DefaultMutableTreeNode getParentNodeByChildCode(String code) {
		DefaultMutableTreeNode best = null;
		int bestLength = 0;
		Enumeration en = getRoot().breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			String value = ((PfTreeNode) node.getUserObject()).getValue();
			if (node.isRoot() || value == null || value.length() == 0)
				continue;
			if (code.startsWith(value) && value.length() < code.length() && value.length() > bestLength) {
				best = node;
				bestLength = value.length();
			}
		}
		return best;
	}

	// ---- selection

	private DefaultMutableTreeNode getSelectedNode() {
		Object node = getLastSelectedPathComponent();
		return node instanceof DefaultMutableTreeNode ? (DefaultMutableTreeNode) node : null;
	}

	public PfTreeNode getSelectedPfTreeNode() {
		DefaultMutableTreeNode node = getSelectedNode();
		return node == null ? null : (PfTreeNode) node.getUserObject();
	}

	public XMLData getSelectedData() {
		PfTreeNode content = getSelectedPfTreeNode();
		return content == null ? null : (XMLData) content.getCustomerObject();
	}

	/** The records of the checked nodes (of the selected nodes when the tree has no check boxes). */
	public List getAllSelectedDatas() {
		return collect(false);
	}

	/** As getAllSelectedDatas, leaves only. */
	public List getAllLeafSelectedDatas() {
		return collect(true);
	}

	private List collect(boolean leavesOnly) {
		List list = new ArrayList();
		if (isCheck) {
			Enumeration en = getRoot().preorderEnumeration();
			while (en.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
				PfTreeNode content = (PfTreeNode) node.getUserObject();
				if (!node.isRoot() && content.getIsSelect() && (!leavesOnly || node.isLeaf())
						&& content.getCustomerObject() != null)
					list.add(content.getCustomerObject());
			}
		} else {
			TreePath[] paths = getSelectionPaths();
			for (int i = 0; paths != null && i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				Object record = ((PfTreeNode) node.getUserObject()).getCustomerObject();
				if (record != null && (!leavesOnly || node.isLeaf()))
					list.add(record);
			}
		}
		return list;
	}

	public void clearAllSelectionMark() {
		Enumeration en = getRoot().preorderEnumeration();
		while (en.hasMoreElements())
			((PfTreeNode) ((DefaultMutableTreeNode) en.nextElement()).getUserObject()).setIsSelect(false);
		repaint();
	}

	/** Checks (without check boxes: selects) the nodes whose record has this field value. */
	public void markSelectionBySpecFieldValue(String field, String value) {
		Enumeration en = getRoot().preorderEnumeration();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			Object record = ((PfTreeNode) node.getUserObject()).getCustomerObject();
			if (record == null || value == null || !value.equals(field((Map) record, field)))
				continue;
			TreePath path = new TreePath(node.getPath());
			if (isCheck) {
				setChecked(node, true);
				makeVisible(path);
			} else {
				setSelectionPath(path);
				scrollPathToVisible(path);
			}
		}
		repaint();
	}

	private void setChecked(DefaultMutableTreeNode node, boolean checked) {
		Enumeration en = node.preorderEnumeration();
		while (en.hasMoreElements())
			((PfTreeNode) ((DefaultMutableTreeNode) en.nextElement()).getUserObject()).setIsSelect(checked);
	}

	private void toggleByClick(MouseEvent e) {
		if (!isCheck || !isEnabled())
			return;
		int row = getRowForLocation(e.getX(), e.getY());
		if (row < 0)
			return;
		Rectangle bounds = getRowBounds(row);
		boolean onBox = e.getX() < bounds.x + new JCheckBox().getPreferredSize().width;
		if (onlyCheckBoxAffectedByClick && !onBox)
			return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getPathForRow(row).getLastPathComponent();
		setChecked(node, !((PfTreeNode) node.getUserObject()).getIsSelect());
		repaint();
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
		repaint();
	}

	public void setIsCheckBoxEnabled(boolean enabled) {
		setIsCheck(enabled);
	}

	public void setIsOnlyCheckBoxAffectedByClick(boolean only) {
		this.onlyCheckBoxAffectedByClick = only;
	}

	/** Draws the leaves in another colour. */
	public void setLeafSetColor(boolean leafSetColor) {
		this.leafSetColor = leafSetColor;
		repaint();
	}

	private class NodeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		private final JCheckBox box = new JCheckBox();

		private final JPanel panel = new JPanel(new BorderLayout());

		NodeRenderer() {
			box.setOpaque(false);
			panel.setOpaque(false);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (leafSetColor && leaf && !selected)
				setForeground(Color.BLUE);
			if (!isCheck)
				return this;
			Object content = ((DefaultMutableTreeNode) value).getUserObject();
			box.setSelected(content instanceof PfTreeNode && ((PfTreeNode) content).getIsSelect());
			box.setEnabled(tree.isEnabled());
			panel.removeAll();
			panel.add(box, BorderLayout.WEST);
			panel.add(this, BorderLayout.CENTER);
			return panel;
		}
	}
}
