package com.milatec.pf.control;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Stand-in for the platform's message box: show() opens a modal Swing dialog with the message and
 * waits; result is then 1 for OK/Yes and 0 for No or a closed box.
 * The kind (2nd number): 0 plain, 1 error, 2 warning, 3 information. The buttons (3rd number):
 * 1 OK, 3 Yes and No. Where there is no display the box shows nothing and does not wait: the
 * message goes to the console and result is the int in system property untax.messagebox.answer
 * (default 1).
 * It is built only when shown, so it can be made where there is no display.
 */
public class MessageBox {

	public int result;

	private Component owner;

	private String message;

	private int kind;

	private int buttons;

	public MessageBox(String message) {
		this(null, message, 0, 1);
	}

	public MessageBox(String message, int kind) {
		this(null, message, kind, 1);
	}

	public MessageBox(String message, int kind, int buttons) {
		this(null, message, kind, buttons);
	}

	/** A message with a detail (help) text shown under it. */
	public MessageBox(Component owner, String message, String detail, int kind, int buttons) {
		this(owner, detail == null || detail.length() == 0 || detail.equals(message) ? message : message + "\n\n" + detail,
				kind, buttons);
	}

	public MessageBox(Component owner, String message, int kind, int buttons) {
		this.owner = owner;
		this.message = message;
		this.kind = kind;
		this.buttons = buttons;
	}

	public static int msgBox(Component owner, String message, int kind) {
		MessageBox box = new MessageBox(owner, message, kind, 1);
		box.show();
		return box.getResult();
	}

	public int getResult() {
		return result;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			show();
		}
	}

	public void show() {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("MessageBox: " + message);
			result = Integer.getInteger("untax.messagebox.answer", 1).intValue();
			return;
		}
		if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
			// a worker thread (the modules save in threads) waits while the event thread shows the box
			try {
				javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						show();
					}
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return;
		}
		int type = kind == 1 ? JOptionPane.ERROR_MESSAGE : kind == 2 ? JOptionPane.WARNING_MESSAGE
				: kind == 3 ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.PLAIN_MESSAGE;
		JOptionPane pane = new JOptionPane(message, buttons == 3 ? JOptionPane.QUESTION_MESSAGE : type,
				buttons == 3 ? JOptionPane.YES_NO_OPTION : JOptionPane.DEFAULT_OPTION);
		Component parent = owner != null ? owner : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		JDialog dialog = pane.createDialog(parent, "提示");
		dialog.setVisible(true);
		dialog.dispose();
		Object answer = pane.getValue();
		result = answer instanceof Integer && ((Integer) answer).intValue() == JOptionPane.YES_OPTION ? 1 : 0;
	}
}
