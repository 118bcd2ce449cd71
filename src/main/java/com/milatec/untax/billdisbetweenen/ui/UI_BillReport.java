/*
 * Shows a report for the logged-in user in a new dialog as soon as the panel is constructed. It
 * looks up the entity ids linked to the user through the in-store service and passes them as en_id
 * to a fixed report id. It then runs the report and adds its display panel. Errors are only
 * printed.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.reportcy.report.op.ReportCore;
import com.milatec.pf.reportcy.report.ui.ReportDisplayPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStoreApply;
import com.milatec.untax.util.Util;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillReport extends FModulePanel {

	public UI_BillReport() {
		this.initize();
	}

	public void initize() {
		try {
			System.out.println("++++++++++++++++++++++");
			BeanFactory factory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillInDepotApply_Conf.xml");
			IBS_BillInStoreApply storeBean = (IBS_BillInStoreApply)factory.getBean("UnTax.BillInStoreApply_Service");
			// 转义单引号，防止SQL注入
			String userId = String.valueOf(Global.getUserId()).replace("'", "''");
			List f_entity_list = storeBean.findSelectWhere(" select ien_id from untax_ienusermanage where user_id ='"+userId+"'");
			// The ien_id column of the query result is collapsed into the single en_id string that
			// the report receives.
			String en_id = Util.generatePrintData(f_entity_list, "ien_id");
			XMLData yldata = new XMLData();
			yldata.put("en_id",en_id);
			ReportCore reportCore = new ReportCore("401PJ9",yldata);
			reportCore.execute();
			ReportDisplayPanel report = new ReportDisplayPanel(reportCore);
			report.repaintWithQueryPanel();
			this.add(report);
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
			JDialog yulan = new JDialog();
			yulan.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// The panel itself becomes the dialog's content, and DISPOSE_ON_CLOSE releases the
			// dialog when the user closes it.
			yulan.getContentPane().add(this);
			yulan.show();
		} catch (Exception err) {

			System.out.println("-----------"+err.toString());
		}

	}

}
