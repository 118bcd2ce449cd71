/*
 * Shows a small titled dialog with the message and an indeterminate progress bar while other work
 * runs, and closes it when dispose() is called. Showing and closing are both queued on the Swing
 * event thread, in call order.
 */
package com.milatec.untax.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * 进度提示框：后台线程处理时显示提示文字和滚动的进度条，处理完后由调用者dispose()关闭
 */
public class ProgressFrame {
	private JDialog dialog = null;

	/**
	 * 创建并显示进度提示框
	 * 
	 * @param owner
	 *            所属界面
	 * @param message
	 *            提示文字
	 * @param modal
	 *            是否模态
	 */
	public ProgressFrame(final Component owner, final String message, final boolean modal) {
		if (GraphicsEnvironment.isHeadless())
			return;
		final Window window = owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		dialog = new JDialog(window, message, modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		panel.add(new JLabel(message), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.CENTER);
		dialog.getContentPane().add(panel);
		// The window's close button is ignored; only dispose() removes the dialog.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.pack();
		// placed on the event thread, where the owner is either still showing or already disposed
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setLocationRelativeTo(window);
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * 关闭进度提示框
	 */
	public void dispose() {
		if (dialog == null)
			return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}
}
