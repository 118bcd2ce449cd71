/*
 * Renders each list entry with the default label text and selection colours from
 * DefaultListCellRenderer, then sets the look-and-feel's generic file icon on it.
 */
package com.milatec.untax.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * 原件列表项：文件图标加文件名
 */
public class MyCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setIcon(UIManager.getIcon("FileView.fileIcon"));
		return this;
	}
}
