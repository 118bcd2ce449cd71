package com.milatec.pf.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Stand-in for the platform's text field: a titled JTextField whose value is its text. Subclasses
 * narrow what may be typed through accepts.
 */
public class FTextField extends AbstractDataField {

	protected JTextField field;

	public FTextField() {
		this(new JTextField(12));
	}

	protected FTextField(JTextField field) {
		this.field = field;
		((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
					throws BadLocationException {
				replace(fb, offset, 0, text, attr);
			}

			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				replace(fb, offset, length, "", null);
			}

			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr)
					throws BadLocationException {
				String old = fb.getDocument().getText(0, fb.getDocument().getLength());
				String now = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
				if (accepts(now)) {
					fb.replace(offset, length, text, attr);
				}
			}
		});
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valueEdited();
			}
		});
		setEditorComponent(field, field);
	}

	/** Whether the field may hold this text; any text here. */
	protected boolean accepts(String text) {
		return true;
	}

	public Object getValue() {
		return field.getText();
	}

	public void setValue(Object value) {
		field.setText(value == null ? "" : value.toString());
		valueEdited();
	}
}
