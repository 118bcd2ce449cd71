/*
 * Base Swing action that wraps each subclass's realActionPerform. It can run a license check
 * first, records the action type and operation name on the panel's user, and turns any exception
 * into an error dialog. panel is re-read from the module panel on every event, so the value a
 * constructor stores is replaced before use.
 */
package com.milatec.untax.common.action;

import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.Global;
import com.milatec.untax.common.exception.BaseException;
import com.milatec.untax.common.exception.ExceptionHandler;
import com.milatec.untax.common.ibs.IBaseBusiness;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.conf.BusinessFactory;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public abstract class CommonAction extends com.milatec.pf.framework.systemmanager.CommonAction {

	private DisplayPanel panel;

	public CommonAction() {
	}

	public CommonAction(String title, Icon icon) {
		super(title, icon);
	}

	public CommonAction(FModulePanel modulePanel) {
		super(modulePanel);
		// The module panel must be a DisplayPanel, or the cast throws ClassCastException.
		panel = (DisplayPanel) modulePanel;
	}

	public CommonAction(DisplayPanel displayPanel) {
		panel = displayPanel;
	}

	public CommonAction(FModulePanel modulePanel, String title) {
		super(modulePanel, title);
		panel = (DisplayPanel) modulePanel;
	}

	public CommonAction(FModulePanel modulePanel, String title, Icon icon) {
		super(modulePanel, title, icon);
		panel = (DisplayPanel) modulePanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(null);
		panel = (DisplayPanel) this.getModulePanel();
		// 获得配置文件中license的参数，如果这个参数存在，并且等于"true"则执行下面授权模块操作
		if (this.getParameter("license") != null && this.getParameter("license").equals("true") && license()) {
			return;
		}
		// With no panel, both user updates are skipped and the action still runs.
		if (this.getActionType() != null && panel != null) {
			panel.getUser().setActionType(this.getActionType());
		}
		if ((String) this.getValue(NAME) != null && panel != null) {
			panel.getUser().setOperationName((String) this.getValue(NAME));
		}
		try {
			System.out.println("当前使用的action是：" + this.getClass());
			realActionPerform(e);
		} catch (BaseException pe) {
			ExceptionHandler.showErrorDialog(pe);
		} catch (Exception ex) {
			// Other exceptions are wrapped in a BaseException so that one error dialog path
			// handles every failure.
			ExceptionHandler.showErrorDialog(new BaseException(ex));
		}
	}

	/**
	 * 业务处理抽象方法，在具体的action中实现该方法来进行具体的业务操作
	 * 
	 * @param e
	 *            ActionEvent 事件
	 */
	public abstract void realActionPerform(ActionEvent e);

	/**
	 * Returns true to block the action. A fetch error shows a fail dialog and blocks. A null or
	 * empty license lets the action run. Otherwise the text needs at least four characters and an
	 * <html>…</html> section. If the text ends in "undo", that HTML is shown every time, and the
	 * action runs only if the text starts with "test". For example, "test<html>x</html>undo" shows
	 * <html>x</html> and then proceeds.
	 */
	private boolean license() {
		IBaseBusiness bus = BusinessFactory.getBaseBusiness();
		String license = null;
		try {
			license = bus.getLicense();
		} catch (BaseException e) {
			PlatformTools.showFailDialog(e.getMessage());
			return true;
		}
		if (license == null || license.equals("")) {
			return false;
		} else {
			String test = license.substring(0, 4);
			String undo = license.substring(license.length() - 4, license.length());
			license = license.substring(license.indexOf("<html>"), license.indexOf("</html>")) + "</html>";
			if ("undo".equals(undo)) {
				JOptionPane.showMessageDialog(null, license, "授权许可提示", JOptionPane.PLAIN_MESSAGE);
				if ("test".equals(test)) {
					return false;
				} else {
					return true;
				}
			}
			String userid = panel.getUser().getUserId();
			// The message is shown only while this user's attribute is an empty string; setting
			// the attribute makes later calls skip it.
			if ("".equals(Global.clientContext.getAttribute(userid))) {
				Global.clientContext.setAttribute(userid, "licenese");
				JOptionPane.showMessageDialog(null, license, "授权许可提示", JOptionPane.PLAIN_MESSAGE);
			}
			return false;
		}
	}

	/**
	 * @return panel
	 */
	public DisplayPanel getPanel() {
		return panel;
	}

	/**
	 * 设置 panel 参数的值
	 * 
	 * @param modulePanel
	 *            要设置的 panel
	 */
	public void setPanel(DisplayPanel modulePanel) {
		panel = modulePanel;
	}
}
