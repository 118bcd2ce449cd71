/*
 * Lists the status 1 rows in itemListPanel and shows the bills of the selected row in a lower
 * list; bills are added or modified for exactly one checked row at a time. There is no query
 * panel: getQtable only builds the toolbar, and statusBox is never assigned here, so refreshes and
 * the query in setDataDisplayTable use status 1. doAdd and doModify check the row's en_id through
 * canDoManage before opening UI_BillReciveBill_Modify and then refresh.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.util.ConfigUtil;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

/**
 * (一)	领购登记-单张申购1-(领购证明详细信息）
 */
public class UI_BillReceiveBill_Main extends UI_BillReciveCetificate_Main{
	
	private FComboBox statusBox;
	private BillReciveCetificate_Operation op =new BillReciveCetificate_Operation();
	@Override
	public String getInitSwingXml() {
		return "com/milatec/untax/billreceivebookmanage/xml/UI_BillReceiveBill_Main.xml";
	}

	@Override
	public void setDownTable() {
		try {
			// Same steps as the project screen's setDownTable, but the lower list uses the
			// receivebook view entry bill_id.
			billformlistPanel.create(ConfigUtil.getStrViewObject("receivebook", "bill_id"));
			FPanel billformpanel = (FPanel) panel
					.getSubControl("billformpanel1");
			billformpanel.addControl(billformlistPanel);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1)
			.show();
		}
	}

	@Override
	public FComboBox getQtable() {
		FComboBox status1 = null;
		try {
			// Only the toolbar is created; the method always returns null because status1 is never
			// reassigned.
			createToolBar();
			} catch (Exception e) {
				e.printStackTrace();
				new MessageBox(e.getMessage(), 2, 1)
						.show();
			}
		return status1;
	}

	@Override
	public void doTableSelect(MouseEvent e) {
		XMLData temp = itemListPanel.getCurrentRow();

		if (null != temp) {
			setDataDisplayInfo(temp);
		} else {
			List templ=null;
			billformlistPanel.setData(templ);
		}
	}

	@Override
	public void setDataDisplayInfo(XMLData selectData) {
		if (null != selectData) {
			try {
				if (selectData.containsKey("chr_id") && null != selectData.get("chr_id")) {
						String schr_id = selectData.get("chr_id").toString();

						billformlistPanel.setData(op
								.findCetificateBillByCetificateID(schr_id));
				}else{
						// Without a chr_id, the lower list is set to a null List; an exception
						// from the lookup is only printed, and the list stays as it was.
						List templ=null;
						billformlistPanel.setData(templ);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    } 
	}
	
	@Override
	public void valueChanged(ValueChangeEvent e) {
		String id="";
		// No status combo on this screen: it lists the audited certificates, status "1".
		String status=(null != statusBox) ? (String) statusBox.getValue() : "1";
		try{
			// A source without a public no-argument getId, or a call that fails, is logged and
			// ends the method before doRefresh.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}catch (Exception e1){
			LogClient.error(e1.getMessage());
			return;
		} 
	    doRefresh(status);
	}
	@Override
	public void doAdd() {
		// Exactly one checked row is required; more than one, or none, shows a message instead.
		// canDoManage is asked with the row's en_id, and the dialog opens with the flag true only
		// when it returns true; doRefresh("1") then reloads the status 1 rows.
		if (itemListPanel.getSelectedDataByCheckBox().size() == 1) {
			XMLData temp=null;
			temp=(XMLData)itemListPanel.getSelectedDataByCheckBox().get(0);
			boolean jb=false;
			// If the check throws, for example when en_id is null, jb stays false and
			// the dialog does not open.
			try {
				 jb=op.canDoManage(temp.get("en_id").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(jb){
			new UI_BillReciveBill_Modify(Global.mainFrame,tree,itemListPanel,true,module_id,statusBox);
			doRefresh("1");
		   }else{
			MessageBox mesg=new MessageBox("领购证已被整改或年审不能进行此操作",2,1);
			mesg.setVisible(true);
		    }
		} else if (itemListPanel.getSelectedDataByCheckBox().size() > 1) {
			MessageBox msg=new MessageBox("一次只能新增一条领购证信息！",2,
					1);
			msg.setVisible(true);
		} else {
			MessageBox msg=new MessageBox("请选择所要新增票据的领购证！",2,
					1);
			msg.setVisible(true);
		}
	}
	@Override
	public void doModify() {
		   if (itemListPanel.getSelectedDataByCheckBox().size() == 1) {
			XMLData temp=null;
			temp=(XMLData)itemListPanel.getSelectedDataByCheckBox().get(0);
			boolean jb=false;
			try {
				 jb=op.canDoManage(temp.get("en_id").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(jb){	
			// Same checks and refresh as doAdd, but the dialog is opened with false where doAdd
			// passes true.
			new UI_BillReciveBill_Modify(Global.mainFrame,tree,itemListPanel,false,module_id,statusBox);	
			doRefresh("1");
		   }else{
			MessageBox mesg=new MessageBox("领购证已被整改或年审不能进行此操作",2,1);
			mesg.setVisible(true);
		    }
		} else if (itemListPanel.getSelectedDataByCheckBox().size() > 1) {
			MessageBox msg=new MessageBox("一次只能修改一条领购证信息！",2,
					1);
			msg.setVisible(true);
		} else {
			MessageBox msg=new MessageBox("请选择所要修改的领购证！",2,
					1);
			msg.setVisible(true);
		}
	}
	@Override
	public void setDataDisplayTable(XMLData selectData) {
		if(null!=selectData){
	      try {
			 XMLData temp1 = new XMLData();
			 // The query always asks for status 1 within this module, keyed by the selected row's
			 // chr_id. A missing chr_id throws inside the try; the exception is printed and both
			 // lists are left unchanged. A null result shows an empty XMLData, and the lower list
			 // is cleared in both cases.
			 temp1.put("status", "1");
			 temp1.put("module_id", getModuleID());
			 temp1.put("chr_id", selectData.get("chr_id").toString());

			 XMLData data = op.getCetificatewithsub(temp1);
			 if (null != data) {
				itemListPanel.setData(data);
				List templ=null;
				billformlistPanel.setData(templ);
			 }else{
				itemListPanel.setData(new XMLData());
				List templ=null;
				billformlistPanel.setData(templ);
			 }
		  } catch (Exception e) {
			e.printStackTrace();
		  }
	    } else {
			// With no selection, the same query runs with a null chr_id, and its result is shown
			// as returned.
			XMLData temp1 = new XMLData();
			temp1.put("status", "1");
			temp1.put("module_id", getModuleID());
			temp1.put("chr_id", null);
			
			try {
				XMLData data = op.getCetificatewithsub(temp1);
				itemListPanel.setData(data);
				List templ=null;
				billformlistPanel.setData(templ);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

}
