/*
 * Shows a report, in a dialog, for the enterprises linked to the current user. Constructing the
 * panel runs initize, which fetches the user's ien_id rows through the IBS_BillInStoreApply
 * service, joins them with Util.generatePrintData and passes the result as en_id to report 401PJ9.
 */
package com.milatec.untax.billinstoremanage.ui;

import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.reportcy.report.op.ReportCore;
import com.milatec.pf.reportcy.report.ui.ReportDisplayPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStoreApply;
import com.milatec.untax.util.Util;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillReport extends FModulePanel {

	/**
	 * Construction does all the work, including opening the dialog.
	 */
	public UI_BillReport() {
		this.initize();
	}

	public void initize() {
		try {
			System.out.println("++++++++++++++++++++++");
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInDepotApply_Conf.xml");
			IBS_BillInStoreApply billInStoreBean = (IBS_BillInStoreApply) factoryBean
					.getBean("UnTax.BillInStoreApply_Service");

			// 转义用户标识中的单引号，避免拼接SQL时被注入
			String userId = String.valueOf(Global.getUserId()).replace("'", "''");
			List list = billInStoreBean
					.findSelectWhere(" select ien_id from untax_ienusermanage where user_id ='"
							+ userId + "'");
			String str = Util.generatePrintData(list, "ien_id");

			XMLData yldata = new XMLData();
			yldata.put("en_id", str);

			// The report is executed before the display panel is built around it.
			ReportCore reportCore = new ReportCore("401PJ9", yldata);
			reportCore.execute();
			ReportDisplayPanel reportDisplay = new ReportDisplayPanel(
					reportCore);
			reportDisplay.repaintWithQueryPanel();
			add(reportDisplay);

			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
			// This panel is placed in a new JDialog and shown; an exception before this point is
			// printed and no dialog is created.
			JDialog yulan = new JDialog();
			yulan.getContentPane().add(this);

			yulan.show();

		} catch (Exception err) {

			System.out.println("-----------" + err.toString());
			return;
		}

	}
}
