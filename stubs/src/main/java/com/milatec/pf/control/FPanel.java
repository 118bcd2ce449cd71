package com.milatec.pf.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Stand-in for the platform's panel: a JPanel (one child under another unless a layout is set)
 * that holds controls, finds them again by id and can carry a title and extra insets.
 */
public class FPanel extends JPanel implements Control {

	/** Client property where the layout file's place (north, south, ...) of a child is kept. */
	public static final String PLACE = "place";

	private String id;

	private String title;

	private Insets extra = new Insets(0, 0, 0, 0);

	public FPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		setBorder(title == null || title.length() == 0 ? null : BorderFactory.createTitledBorder(title));
	}

	/** Adds a control; in a border layout at the place the layout file gave it (center if none). */
	public void addControl(Control control) {
		Component comp = (Component) control;
		if (getLayout() instanceof BorderLayout) {
			Object place = comp instanceof JComponent ? ((JComponent) comp).getClientProperty(PLACE) : null;
			String p = place == null ? "center" : place.toString().toLowerCase();
			add(comp, Character.toUpperCase(p.charAt(0)) + p.substring(1));
		} else {
			if (getLayout() instanceof BoxLayout && comp instanceof JComponent) {
				((JComponent) comp).setAlignmentX(0f);
			}
			add(comp);
		}
	}

	public void addControl(Component comp, Object constraints) {
		add(comp, constraints);
	}

	public Control getSubControl(String id) {
		return UITools.getFirstControlById(this, id);
	}

	/** The controls directly inside this panel. */
	public List getSubControls() {
		List controls = new ArrayList();
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Control) {
				controls.add(comps[i]);
			}
		}
		return controls;
	}

	public void setLeftInset(int left) {
		extra.left = left;
		revalidate();
	}

	public void setTopInset(int top) {
		extra.top = top;
		revalidate();
	}

	public void setRightInset(int right) {
		extra.right = right;
		revalidate();
	}

	public void setBottomInset(int bottom) {
		extra.bottom = bottom;
		revalidate();
	}

	public Insets getInsets() {
		Insets in = super.getInsets();
		if (extra == null) {
			return in;
		}
		return new Insets(in.top + extra.top, in.left + extra.left, in.bottom + extra.bottom, in.right + extra.right);
	}
}
