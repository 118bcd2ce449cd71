/*
 * Dispatches the toolbar commands of the bill depositary apply module, chosen by the DoMethod
 * parameter, to methods that work on the rows checked in the main panel's lTable. Each command
 * gets its services from Spring bean factories built from XML configuration. It checks every
 * selected row through the bill publishing service before changing anything, then calls the apply
 * service once per row with ModuleID added, refreshes the panel and reports the row count.
 * actionPerformed must run first, since it sets DoMethod and parentMain, which the other methods
 * read. Reverse audit and return hand back the bill number ranges of final-audited rows before
 * changing their state.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillDepositaryApply;
import com.milatec.untax.billprintmanage.ui.UI_BillDepositaryApply_Edit;
import com.milatec.untax.billprintmanage.ui.UI_BillDepositaryApply_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.Util;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class BillDepositaryApplyAction extends CommonAction {

	/**
	 * Set on each event and read again by Audited and unAudited when they build their confirmation
	 * dialog.
	 */
	String DoMethod = null;

	/**
	 * Module panel, cast on each event. Its lTable selection, its status and all_status fields and
	 * its refreshDb are the state that every command shares.
	 */
	private UI_BillDepositaryApply_Main parentMain = null;

	public BillDepositaryApplyAction() {
	}

	public void actionPerformed(ActionEvent e) {

		// If getParameter yields null, toString throws here before any command runs.
		DoMethod = this.getParameter("DoMethod").toString();
		parentMain = (UI_BillDepositaryApply_Main) this.getModulePanel();

		// A DoMethod value that matches no branch does nothing. Audited1 reaches Audited without
		// the detail range checks of the Audited branch.
		if (DoMethod.equals("Add"))
			this.Add();
		else if (DoMethod.equals("Mod"))
			this.Mod();
		else if (DoMethod.equals("Mod1"))
			this.Mod1();
		else if (DoMethod.equals("Del"))
			this.Del();
		else if (DoMethod.equals("Qry"))
			this.Qry();
		else if (DoMethod.equals("Audited")) {
			// Before auditing, every detail line of every selected row must have both bill numbers
			// and a range not already stored. The first failure shows a message and ends the
			// action, so no row is audited.
			BeanFactory factory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
			IBS_BillDepositaryApply beanBillDepositaryApply = (IBS_BillDepositaryApply) factory.getBean("UnTax.BillDepositaryApply_Service");
			List billData = parentMain.lTable.getSelectedDataByCheckBox();
			for (int i=0;i<billData.size();i++){
				XMLData xmlTemp = (XMLData) billData.get(i);
				try {
					XMLData newTemp = new XMLData();
					// The condition is this row's chr_id, bound as main_id.
					newTemp.put("Condition", xmlTemp.get("chr_id").toString());
					
					// Each detail row supplies bgn_bill_no, end_bill_no, main_id and billtype_id
					// for the three checks below. A null main_id or billtype_id makes toString
					// throw, and that is handled by the catch below.
					List findList=beanBillDepositaryApply.getBillDepositaryApplyDetail(newTemp);
					for(int n=0;n<findList.size();n++){
						XMLData ptData = (XMLData) findList.get(n);
						// i+1 is the 1-based position in the selection, not the detail line
						// number; a null or empty bgn_bill_no or end_bill_no stops the whole action.
						if(null==ptData.get("bgn_bill_no")|| ptData.get("bgn_bill_no").equals("")){
							new MessageBox("第"+(i+1)+"行请输入起始号码！",2, 1).show();
							return;
						}
						if(null==ptData.get("end_bill_no")|| ptData.get("end_bill_no").equals("")){
							new MessageBox("第"+(i+1)+"行请输入终止号码！",2, 1).show();
							return;
						}
						// A true result means the range clashes with one already held for that
						// bill type.
						if(beanBillDepositaryApply.verdictAreaIsUsed(ptData.get("bgn_bill_no").toString(),ptData.get("end_bill_no").toString(),ptData.get("main_id").toString(),ptData.get("billtype_id").toString())){
							new MessageBox("第"+(i+1)+"行数据库已经存在相应票据区间！",2, 1).show();
							return;
						}
					}
				} catch (HeadlessException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 1, 1).show();
					return;
				}
			}
			// Reached only when every detail line has passed. Audited then asks for confirmation
			// and runs its own liveness checks.
			this.Audited();
			
		}
		else if (DoMethod.equals("Back"))
			this.Back();
		else if (DoMethod.equals("unAudited"))
			this.unAudited();
		else if (DoMethod.equals("Audited1"))
			this.Audited();
		else if (DoMethod.equals("print")) {
			try {
				List list = parentMain.lTable.getSelectedDataByCheckBox();
				// Exactly one checked row passes. For example, with 0, 2 or more rows checked the
				// prompt is shown instead.
				if (list.size() > 0 && list.size() <= 1) {
					XMLData selectData = (XMLData) list.get(0);
					XMLData yldata = new XMLData();

					// The report receives only the selected row's chr_id, converted by
					// UIValueToDBValue with an empty default.
					yldata.put("chr_id", Util.UIValueToDBValue(selectData
							.get("chr_id"), ""));
					Util.printReportFrom(Global.mainFrame, yldata, "401P55",
							false, "票据用量计划表");
				} else {
					new MessageBox("请选择一条数据！", 2,
							1).show();
					return;
				}

			} catch (Exception eer) {
				// A print failure is only printed as a stack trace, and the user sees no message.
				eer.printStackTrace();
			}

		}

	}

	/**
	 * Opens the edit dialog in Add mode only when getFirstPrintery returns at least one printery.
	 * A null or empty list shows a prompt instead. Service errors are printed, and no dialog
	 * opens.
	 */
	public void Add() {
		String sInputType = this.getParameter("inputType").toString();
		try {
			BeanFactory factory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
			IBS_BillDepositaryApply beanBillDepositaryApply = (IBS_BillDepositaryApply) factory.getBean("UnTax.BillDepositaryApply_Service");
			List lstDb = beanBillDepositaryApply.getFirstPrintery();
			if (lstDb != null && lstDb.size() > 0) {
				new UI_BillDepositaryApply_Edit(parentMain, sInputType, "Add");
			} else {
				new MessageBox("请在印刷厂维护里面至少添加一个印刷厂!",2, 1).show();
				return;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Opens the edit dialog in Mod mode for exactly one checked row. A true result from
	 * judgeBillIsLive, for the panel's module and status, means the row is gone. A true result
	 * from judgeBillIsEnd means the row is final-audited. Either result stops here. If these
	 * checks throw, the error is printed and the dialog still opens, because the second try runs
	 * regardless.
	 */
	public void Mod() {
		String sInputType = this.getParameter("inputType").toString();
		System.out.println("inputType :" + sInputType);
		if (parentMain.lTable.getSelectedDataByCheckBox().size() != 1) {
			new MessageBox("请选择一条记录！", 2, 1)
					.show();
			return;
		}
		
		try {
			List billData = parentMain.lTable.getSelectedDataByCheckBox();
			XMLData xmlTemp = (XMLData) billData.get(0);
			IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
			if(billPubManage.judgeBillIsLive("UNTAX_BILLACCREDITPRINT",xmlTemp.get("chr_id").toString(),
					parentMain.getModuleID(), parentMain.status,parentMain.all_status)){
				new MessageBox("第1行数据不存在，请刷新！",2, 1).show();
				return;
			}
			if(billPubManage.judgeBillIsEnd("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString())){
				new MessageBox("第1行数据已经终审，不能修改！",2, 1).show();
				return;	
			}
			
		}catch (Exception err) {
			err.printStackTrace();
		}
		try {
			new UI_BillDepositaryApply_Edit(parentMain, sInputType, "Mod");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Same single-row checks as Mod, including the dialog still opening when a check throws, but
	 * the dialog opens in Mod1 mode.
	 */
	public void Mod1() {
		String sInputType = this.getParameter("inputType").toString();
		System.out.println("inputType :" + sInputType);
		if (parentMain.lTable.getSelectedDataByCheckBox().size() != 1) {
			new MessageBox("请选择一条记录！", 2, 1).show();
			return;
		}
		
		try {
			List billData = parentMain.lTable.getSelectedDataByCheckBox();
			XMLData xmlTemp = (XMLData) billData.get(0);
			IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
			if(billPubManage.judgeBillIsLive("UNTAX_BILLACCREDITPRINT",xmlTemp.get("chr_id").toString(),
					parentMain.getModuleID(), parentMain.status,parentMain.all_status)){
				new MessageBox("第1行数据不存在，请刷新！",2, 1).show();
				return;
			}
			if(billPubManage.judgeBillIsEnd("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString())){
				new MessageBox("第1行数据已经终审，不能修改！",2, 1).show();
				return;	
			}
			
		}catch (Exception err) {
			err.printStackTrace();
		}
		try {
			new UI_BillDepositaryApply_Edit(parentMain, sInputType, "Mod1");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Deletes every checked row after a confirmation in which a result of 1 means yes. All rows
	 * are checked first, and the first missing or final-audited row ends the delete before any row
	 * is removed. An exception during these checks also ends it.
	 */
	public void Del() {
		if (parentMain.lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录！", 2, 1)
					.show();
			return;
		}

		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
				+ "】吗？", 2, 3);
		msg.setVisible(true);
		if (msg.result != 1)
			return;
		List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
		try {
			//选定某一条数据后要判断是否已删除
			BeanFactory factory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
			IBS_BillDepositaryApply beanBillDepositaryApply = (IBS_BillDepositaryApply) factory.getBean("UnTax.BillDepositaryApply_Service");
			try {
				List billData = parentMain.lTable.getSelectedDataByCheckBox();
				for (int i=0;i<billData.size();i++){
					XMLData xmlTemp = (XMLData) billData.get(i);
					IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
					if(billPubManage.judgeBillIsLive("UNTAX_BILLACCREDITPRINT",xmlTemp.get("chr_id").toString(),
							parentMain.getModuleID(), parentMain.status,parentMain.all_status)){
						new MessageBox("第"+(i+1)+"行数据不存在，请刷新！",2, 1).show();
						return;
					}
					if(billPubManage.judgeBillIsEnd("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString())){
						new MessageBox("第"+(i+1)+"行数据已经终审，不能修改！",2, 1).show();
						return;	
					}
				}
			}catch (Exception err) {
				err.printStackTrace();
				return;
			}
			// Deletion starts only after every row has passed. ModuleID is written into each
			// selected row's XMLData before the row goes to the service. The count message below
			// is shown even if this loop throws partway.
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				beanBillDepositaryApply.Del(xmlTemp);
			}
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
		}
		new MessageBox("已经有" + selectedData.size() + "条数据"
				+ this.getDisplay_title() + "！", 2,
				1).show();
	}
	
	//审核
	public void  Audited() {
		// Audits every checked row after confirmation. A row that judgeBillIsLive reports as
		// missing stops the audit, but final-audited rows are not rejected here. An exception in
		// the liveness loop is only printed, and the audit goes on.
		if (parentMain.lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录！", 2, 1).show();
			return;
		}
		MessageBox msg;
		if(DoMethod.equals("Audited")){
			msg = new MessageBox("确定要【" + this.getDisplay_title()+ "】吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1)
				return;
		}else{
			msg = new MessageBox("确定要【" + this.getDisplay_title()	+ "】吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1)
				return;
		}
		// The selection is read again after the dialog and is used for the service calls.
		List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
		try {
			//选定数据后先判断是否已经被其他用户删除、审核、终审
			List billData = parentMain.lTable.getSelectedDataByCheckBox();
			for (int i=0;i<billData.size();i++){
				XMLData xmlTemp = (XMLData) billData.get(i);
				IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
				if(billPubManage.judgeBillIsLive("UNTAX_BILLACCREDITPRINT",xmlTemp.get("chr_id").toString(),
						parentMain.getModuleID(), parentMain.status,parentMain.all_status)){
					new MessageBox("第"+(i+1)+"行数据不存在，请刷新！",2, 1).show();
					return;
				}
			}
		}catch (Exception err) {
			err.printStackTrace();
		}
		try {
			BeanFactory factory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
			IBS_BillDepositaryApply beanDepositaryApply = (IBS_BillDepositaryApply) factory.getBean("UnTax.BillDepositaryApply_Service");
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				// Rows are audited one by one, so a failure partway leaves the earlier rows
				// audited before refreshDb is skipped.
				beanDepositaryApply.Audited(xmlTemp);
			}
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
		}
		new MessageBox("已经有" + selectedData.size() + "条数据"+ this.getDisplay_title() + "！", 2,	1).show();
	}
	
	//反审核
	public void  unAudited() {
		// Reverses the audit of every checked row after the same confirmation and liveness checks
		// as Audited. Final-audited rows first have their detail ranges handed back, but only if
		// none of those ranges is in use.
		if (parentMain.lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录！", 2, 1).show();
			return;
		}
		MessageBox msg;
		if(DoMethod.equals("Audited")){
			msg = new MessageBox("确定要【" + this.getDisplay_title()+ "】吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1)
				return;
		}else{
			msg = new MessageBox("确定要【" + this.getDisplay_title()	+ "】吗？", 2, 3);
			msg.show();
			if (msg.getResult() != 1)
				return;
		}
		List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
		try {
			//选定数据后先判断是否已经被其他用户删除、审核、终审
			List billData = parentMain.lTable.getSelectedDataByCheckBox();
			for (int i=0;i<billData.size();i++){
				XMLData xmlTemp = (XMLData) billData.get(i);
				IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
				if(billPubManage.judgeBillIsLive("UNTAX_BILLACCREDITPRINT",xmlTemp.get("chr_id").toString(),
						parentMain.getModuleID(), parentMain.status,parentMain.all_status)){
					new MessageBox("第"+(i+1)+"行数据不存在，请刷新！",2, 1).show();
					return;
				}
			}
		}catch (Exception err) {
			err.printStackTrace();
		}
		try {
			BeanFactory factory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
			IBS_BillDepositaryApply beanDepositaryApply = (IBS_BillDepositaryApply) factory.getBean("UnTax.BillDepositaryApply_Service");
			for(int i=0;i<selectedData.size();i++){
				XMLData xmldata=(XMLData) selectedData.get(i);
				// The detail lines are read with main_id quoted and any single quote doubled, so
				// the SQL text stays well formed.
				List checkList = (List) beanDepositaryApply.findDataListByWhere("select * from untax_billaccreditprint_detail where main_id ='"
						+ xmldata.get("chr_id").toString().replace("'", "''") + "'", false);
				//先进行终审判断并回滚
				IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
				// For a final-audited row, every detail range must be unused. The first used range
				// ends the whole reverse audit. Earlier rows whose ranges were already handed back
				// stay that way, and no state changes.
				if(billPubManage.judgeBillIsEnd("UNTAX_BILLACCREDITPRINT", xmldata.get("chr_id").toString())){
						for (int j = 0; j < checkList.size(); j++) {
							XMLData mxdata = (XMLData) checkList.get(j);
							if (!beanDepositaryApply.verdictcheckAreaIsUsed(mxdata.get("billtype_id").toString(), mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString())) {
							} else {
								new MessageBox("票据区间已经被使用！", 2, 1).show();
								return;
							}
						}
						// Hands this row's detail ranges back to the area table before the state
						// change below.
						beanDepositaryApply.gobackDataThis("untax_billaccreditprint_AREA", checkList);
					
				}
			}
			// State changes begin only after the ranges of every final-audited row have been
			// handed back.
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				beanDepositaryApply.unAudited(xmlTemp);
			}
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
		}
		new MessageBox("已经有" + selectedData.size() + "条数据"+ this.getDisplay_title() + "！", 2,	1).show();
	}
	
	//复核退回或终审弃审
	public  void Back( ) {
		// Returns the checked rows. Unlike Del and Audited, the liveness check here runs before
		// the confirmation dialog. An exception in that check is only printed, and the action goes
		// on.
		if (parentMain.lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录！", 2, 1)
					.show();
			return;
		}
		try {
			List billData = parentMain.lTable.getSelectedDataByCheckBox();
			for (int i=0;i<billData.size();i++){
				XMLData xmlTemp = (XMLData) billData.get(i);
				IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
				if(billPubManage.judgeBillIsLive("UNTAX_BILLACCREDITPRINT",xmlTemp.get("chr_id").toString(),
						parentMain.getModuleID(), parentMain.status,parentMain.all_status)){
					new MessageBox("第"+(i+1)+"行数据不存在，请刷新！",2, 1).show();
					return;
				}
			}
		}catch (Exception err) {
			err.printStackTrace();
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
				+ "】吗？", 2, 3);
		msg.setVisible(true);
		if (msg.result != 1)
			return;
		List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
		try {
			BeanFactory factory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillDepositaryApply_Conf.xml");
			IBS_BillDepositaryApply beanBillDepositaryApply = (IBS_BillDepositaryApply) factory.getBean("UnTax.BillDepositaryApply_Service");

			// The ranges of the final-audited rows are given back before their state changes, as in 反审.
			for(int i=0;i<selectedData.size();i++){
				XMLData xmldata=(XMLData) selectedData.get(i);
				IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
				if(billPubManage.judgeBillIsEnd("untax_billaccreditprint", xmldata.get("chr_id").toString())){
					List checkList = (List) beanBillDepositaryApply.findDataListByWhere("select * from untax_billaccreditprint_detail where main_id ='"
							+ xmldata.get("chr_id").toString().replace("'", "''") + "'", false);
					for (int j = 0; j < checkList.size(); j++) {
						XMLData mxdata = (XMLData) checkList.get(j);
						// The first range already in use shows a message and ends the return.
						// Ranges already handed back for earlier rows stay that way.
						if (!beanBillDepositaryApply.verdictcheckAreaIsUsed(mxdata.get("billtype_id").toString(), mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString())) {
						} else {
							new MessageBox("票据区间已经被使用！", 2, 1).show();
							return;
						}
					}
					beanBillDepositaryApply.gobackDataThis("untax_billaccreditprint_AREA", checkList);
				}
			}
			// Each row is checked again here. A final-audited row goes through unAudited, and any
			// other row goes through Back.
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				
				IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service");
				if(billPubManage.judgeBillIsEnd("untax_billaccreditprint", xmlTemp.get("chr_id").toString())){
					beanBillDepositaryApply.unAudited(xmlTemp); 
				}else{
					beanBillDepositaryApply.Back(xmlTemp);
				}
			}
			
			// The panel is reloaded only when every row went through without an exception.
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
		}
		new MessageBox("已经有" + selectedData.size() + "条数据"
				+ this.getDisplay_title() + "！", 2,
				1).show();
	}

	/**
	 * Query only reloads the panel's data through refreshDb.
	 */
	public void Qry() {
		parentMain.refreshDb();
	}

}
