/*
 * Shows a modal, indeterminate progress dialog while background work runs: the calling thread
 * blocks in show() until another thread calls dispose(). Both methods share the dialog and
 * disposed fields under the object's lock, so a dispose() that arrives before show() makes show()
 * return at once without a window, as it also does in a headless environment.
 */
package com.milatec.untax.incomeregulate.progressbar;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * 模态进度条：show()显示并等待，后台线程处理完后调用dispose()关闭；先dispose后show则不再显示
 */
public class ProgressBar {
	private String message;

	private JDialog dialog = null;

	private boolean disposed = false;

	private ProgressBar(String message) {
		this.message = message;
	}

	public static ProgressBar createRefreshing() {
		return createRefreshing("正在刷新数据，请稍后······");
	}

	public static ProgressBar createRefreshing(String message) {
		return new ProgressBar(message);
	}

	/**
	 * 显示进度条，直到dispose()
	 */
	public void show() {
		JDialog d;
		synchronized (this) {
			if (disposed || GraphicsEnvironment.isHeadless())
				return;
			dialog = new JDialog((Frame) null, message, true);
			JPanel panel = new JPanel(new BorderLayout(0, 8));
			panel.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
			panel.add(new JLabel(message), BorderLayout.NORTH);
			JProgressBar bar = new JProgressBar();
			bar.setIndeterminate(true);
			panel.add(bar, BorderLayout.CENTER);
			dialog.getContentPane().add(panel);
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			d = dialog;
		}
		// A modal dialog's setVisible(true) blocks until the dialog is disposed, so it runs
		// outside the lock; otherwise dispose() could never take the lock to close it.
		d.setVisible(true);
	}

	/**
	 * 关闭进度条
	 */
	public void dispose() {
		final JDialog d;
		synchronized (this) {
			disposed = true;
			d = dialog;
		}
		if (d != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		}
	}
}
