/*
 * Dispatches a toolbar command, named by the "DoMethod" parameter, to a handler that works on the
 * up/down divide main panel. The add and modify handlers open an upper-level or lower-level editor
 * dialog. The delete, audit, unaudit and back handlers take the current table row and add the
 * panel's module ID to it. They then pass it to a service bean looked up from the Spring
 * configuration and reload the panel's current page. actionPerformed sets bgMain and DoMethod
 * before dispatching, and every handler reads them.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.updowndivide.ibs.IBS_UpDownDivide;
import com.milatec.untax.updowndivide.ui.UI_UpDownDivide_DownEdit;
import com.milatec.untax.updowndivide.ui.UI_UpDownDivide_Main;
import com.milatec.untax.updowndivide.ui.UI_UpDownDivide_UpEdit;

import java.awt.event.ActionEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * UpDownDivide
 */
public class UpDownDivideAction extends CommonAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the command of the latest event; the editor dialogs also receive it, so they can tell
	 * an add from a modify.
	 */
	private String DoMethod;
	public UI_UpDownDivide_Main bgMain;

	/**
	 * The command must match one of the literals exactly, including case; any other value does
	 * nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		DoMethod = this.getParameter("DoMethod").toString();
		bgMain = (UI_UpDownDivide_Main) this.getModulePanel();

		if (DoMethod.equals("upAdd")) {
			UpAdd();
		} else if (DoMethod.equals("downAdd")) {
			DownAdd();
		} else if (DoMethod.equals("mod")) {
			Mod();
		} else if (DoMethod.equals("del")) {
			Del();
		} else if (DoMethod.equals("qry")) {
			// A query only reloads the panel with its current page index and row count, with no
			// service call here.
			bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
		} else if (DoMethod.equals("audit")) {
			this.Audited();
		} else if (DoMethod.equals("back")) {
			this.Back();
		} else if (DoMethod.equals("unAudited")) {
			this.unAudited();
		}
	}

	// 上级财政增加
	private void UpAdd() {
		try {
			// The dialog does the whole edit itself and receives "upAdd" as its method.
			new UI_UpDownDivide_UpEdit(bgMain, DoMethod);
		} catch (Exception err) {
			System.out.println("上级财政增加:" + err.toString());
		}
	}

	// 下级财政增加
	private void DownAdd() {
		try {
			new UI_UpDownDivide_DownEdit(bgMain, DoMethod);
		} catch (Exception err) {
			System.out.println("下级财政增加:" + err.toString());
		}
	}

	// 分成修改
	private void Mod() {
		try {
			// A negative current row index means no row is selected, so the user only gets a
			// prompt.
			if (bgMain.lTable.getCurrentRowIndex() >= 0) {
				// 获得选中数据集合
				XMLData xmlDb = (XMLData) bgMain.lTable.getSelectedData().get(0);

				// A divideflag of "0" opens the upper-level editor; any other value opens the
				// lower-level one, and both receive "mod".
				if (xmlDb.get("divideflag").toString().equals("0")) {
					new UI_UpDownDivide_UpEdit(bgMain, DoMethod);
				} else {
					new UI_UpDownDivide_DownEdit(bgMain, DoMethod);
				}
			} else {
				new MessageBox("请选择要修改的单据！", 2, 1).show();
			}
		} catch (Exception err) {
			System.out.println("分层修改:" + err.toString());
		}
	}

	// 单据删除
	private void Del() {
		try {
			if (bgMain.lTable.getCurrentRowIndex() >= 0) {
				// The service bean is looked up from the configuration file on every call, the
				// same way the audit, unaudit and back handlers do.
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml");
				IBS_UpDownDivide beanUpDownDivide = 
							(IBS_UpDownDivide)factory.getBean("UnTax.UpDownDivide_Service");

				MessageBox msg = new MessageBox("您确定删除该单据吗？", 2, 3);
				msg.setVisible(true);
				// Only a confirmation result of 1 continues; any other answer returns before the
				// row is changed or sent.
				if (msg.result != 1) {
					return;
				}

				XMLData xmlTmp = bgMain.lTable.getCurrentRow();
				// The module ID is put into the current-row map itself, and the service receives
				// that map.
				xmlTmp.put("ModuleID", bgMain.getModuleID());

				beanUpDownDivide.Del(xmlTmp);

				new MessageBox("单据删除成功！", 2, 1).show();

				// The reload comes after the success message, so the table shows the row removed.
				bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
			} else {
				new MessageBox("请选择要删除的单据！", 2, 1).show();
			}
		} catch (Exception err) {
			// A service failure is both printed and shown with the exception message, and the
			// table is not reloaded.
			System.out.println("单据删除:" + err.toString());
			new MessageBox("单据删除失败：" + err.getMessage(), 2, 1).show();
		}
	}

	/**
	 * 审核函数
	 */
	public void Audited() {
		// Like unAudited and Back, this returns early with a prompt when no row is selected,
		// before any service lookup.
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			new MessageBox("请选择一条分成记录进行审核！", 2, 1)
					.show();

			return;
		}
		XMLData xmlTmp = bgMain.lTable.getCurrentRow();

		// 加入模块ID 参数
		xmlTmp.put("ModuleID", bgMain.getModuleID());

		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml");
			IBS_UpDownDivide beanUpDownDivide = 
				(IBS_UpDownDivide)factory.getBean("UnTax.UpDownDivide_Service");
			beanUpDownDivide.Audited(xmlTmp);

			// Reloading the same page makes the changed audit state visible in the table.
			bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("审核失败：" + err.getMessage(), 2, 1).show();
		}
	}

	/**
	 * 反审核函数
	 */
	public void unAudited() {
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			new MessageBox("请选择一条分成记录进行反审核！", 2, 1)
					.show();

			return;
		}

		XMLData xmlTmp = bgMain.lTable.getCurrentRow();

		// 加入模块ID 参数
		xmlTmp.put("ModuleID", bgMain.getModuleID());

		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml");
			IBS_UpDownDivide beanUpDownDivide = 
					(IBS_UpDownDivide)factory.getBean("UnTax.UpDownDivide_Service");
			beanUpDownDivide.unAudited(xmlTmp);

			bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("反审核失败：" + err.getMessage(), 2, 1).show();
		}
	}

	/**
	 * 退回函数
	 */
	public void Back() {
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			new MessageBox("请选择一条分成进行退回！", 2, 1).show();

			return;
		}

		XMLData xmlTmp = bgMain.lTable.getCurrentRow();

		// 加入模块ID 参数
		xmlTmp.put("ModuleID", bgMain.getModuleID());

		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml");
			IBS_UpDownDivide beanUpDownDivide = 
				(IBS_UpDownDivide)factory.getBean("UnTax.UpDownDivide_Service");
			beanUpDownDivide.Back(xmlTmp);
			bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("退回失败：" + err.getMessage(), 2, 1).show();
		}
	}
}
