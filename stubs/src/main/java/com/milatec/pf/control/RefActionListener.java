package com.milatec.pf.control;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Stand-in for the platform's action adapter (the callers register it for the Enter key on their
 * OK button): hands the action to the target's click handler, as a click on the event's source
 * (the button). The handler is click(ActionEvent), else actionPerformed(ActionEvent), else
 * mouseClicked(MouseEvent), whichever the target has.
 */
public class RefActionListener implements ActionListener {

	private Object target;

	public RefActionListener(Object target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent e) {
		if (RefMouseAdapter.call(target, "click", ActionEvent.class, e)
				|| RefMouseAdapter.call(target, "actionPerformed", ActionEvent.class, e)
				|| !(e.getSource() instanceof Component)) {
			return;
		}
		MouseEvent click = new MouseEvent((Component) e.getSource(), MouseEvent.MOUSE_CLICKED, e.getWhen(),
				e.getModifiers(), 0, 0, 1, false, MouseEvent.BUTTON1);
		RefMouseAdapter.call(target, "mouseClicked", MouseEvent.class, click);
	}
}
