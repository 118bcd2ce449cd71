package com.milatec.pf.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Stand-in for the platform's titled data field: a title label with an editor component beside
 * it. Subclasses choose the editor and how a value is shown and read back; this class lays the
 * two out, keeps the listeners and tells them when the value changes.
 */
public class AbstractDataField extends JPanel implements Control {

	private static final int GAP = 4;

	private String id;

	protected JLabel titleLabel = new JLabel();

	protected JComponent editor;

	/** What is laid out beside the title: the editor or the scroll pane around it. */
	private JComponent view;

	/** Share of the width the title takes; 0 lets the title take the width of its text. */
	private float proportion;

	private boolean editable = true;

	private Object value;

	private Object lastValue;

	private List listeners = new ArrayList();
	private boolean silent;

	public AbstractDataField() {
		setLayout(null);
		add(titleLabel);
	}

	/** Puts the editor in place; subclasses call it once their editor is ready. */
	protected void setEditorComponent(JComponent editor, JComponent view) {
		this.editor = editor;
		this.view = view;
		add(view);
		editor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				valueEdited();
			}
		});
		lastValue = getValue();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		valueEdited();
	}

	public String getTitle() {
		return titleLabel.getText();
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
		revalidate();
	}

	public void setTitleVisible(boolean visible) {
		titleLabel.setVisible(visible);
		revalidate();
	}

	public void setTitleColor(String color) {
		titleLabel.setForeground(Color.decode(color));
	}

	public void setTitleAdapting(boolean adapting) {
		if (adapting) {
			setProportion(0f);
		}
	}

	public void setFontSize(int size) {
		titleLabel.setFont(titleLabel.getFont().deriveFont((float) size));
		if (editor != null) {
			editor.setFont(editor.getFont().deriveFont((float) size));
		}
		revalidate();
	}

	public float getProportion() {
		return proportion;
	}

	public void setProportion(float proportion) {
		this.proportion = proportion;
		revalidate();
	}

	public JComponent getEditor() {
		return editor;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (editor instanceof JTextComponent) {
			((JTextComponent) editor).setEditable(editable);
		} else if (editor != null) {
			editor.setEnabled(editable);
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		titleLabel.setEnabled(enabled);
		if (editor != null) {
			editor.setEnabled(enabled);
		}
	}

	public void setFocus() {
		if (editor != null) {
			editor.requestFocusInWindow();
		}
	}

	public void addValueChangeListener(ValueChangeListener listener) {
		listeners.add(listener);
	}

	/** Shows a stored value without telling the listeners (a table cell starts editing). */
	public void loadValue(Object v) {
		silent = true;
		try {
			setValue(v);
		} finally {
			silent = false;
		}
	}

	protected void fireValueChange(Object old, Object now) {
		if (silent)
			return;
		ValueChangeEvent event = new ValueChangeEvent(this, old, now);
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			try {
				((ValueChangeListener) all[i]).valueChanged(event);
			} catch (RuntimeException e) {
				// as for a user's edit: a listener's fault is printed, the value stays set
				e.printStackTrace();
			}
		}
	}

	/** Tells the listeners when the value differs from the one they last heard of. */
	protected void valueEdited() {
		Object now = getValue();
		if (now == null ? lastValue != null : !now.equals(lastValue)) {
			Object old = lastValue;
			lastValue = now;
			fireValueChange(old, now);
		}
	}

	private int titleWidth(int width) {
		if (!titleLabel.isVisible() || titleLabel.getText() == null || titleLabel.getText().length() == 0) {
			return 0;
		}
		if (proportion > 0f) {
			return (int) (width * proportion);
		}
		return titleLabel.getPreferredSize().width + GAP;
	}

	public void doLayout() {
		Insets in = getInsets();
		int w = getWidth() - in.left - in.right;
		int h = getHeight() - in.top - in.bottom;
		int tw = titleWidth(w);
		titleLabel.setBounds(in.left, in.top, tw, h);
		if (view != null) {
			view.setBounds(in.left + tw, in.top, Math.max(0, w - tw), h);
		}
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		Insets in = getInsets();
		Dimension t = titleLabel.getPreferredSize();
		Dimension e = view != null ? view.getPreferredSize() : new Dimension(0, 0);
		int tw = titleWidth(0) == 0 ? 0 : t.width + GAP;
		int w = proportion > 0f && proportion < 1f ? (int) Math.max(tw / proportion, e.width / (1f - proportion)) : tw + e.width;
		return new Dimension(in.left + in.right + w, in.top + in.bottom + Math.max(t.height, e.height));
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}
}
