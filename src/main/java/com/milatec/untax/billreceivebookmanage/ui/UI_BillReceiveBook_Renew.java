/*
 * A dialog for reissuing a purchase certificate. It fetches the service bean from a Spring XML
 * config. It builds its panel from an XML layout only when controlStatus has opstatus "renew", and
 * fills the old-record fields from getSingleData(chr_id). Every button is wired to click through a
 * RefAdapter. On save, click checks the new number and the new date, gathers the record with
 * getRecord, passes it to renewBookData, and then closes the dialog.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveBook;
import com.milatec.untax.frame.UT_UntaxDialog;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillReceiveBook_Renew extends UT_UntaxDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Carries opstatus and the chr_id of the record being reissued; the load step, click and
	 * getRecord all read it.
	 */
	XMLData controlStatus;
	IBS_BillReceiveBook receivBookOp;
	UI_BillReceiveBook_Main parentView;

	UIControlFactory uiFactory;

	FTreeAssistInput book_id;
	FTextField bookNo;
	FTextField newBookNo;

	FTreeAssistInput billTypeTree;
	FTreeAssistInput ienTree;

	FTimeChooser apply_date;
	String module_id;

	FButton btn_Save;
	FButton btn_Cancel;
	private FTimeChooser newApply_date;
	private FTextField remark;
	private FTextField newRemark;

	public UI_BillReceiveBook_Renew(JFrame frame,
			UI_BillReceiveBook_Main parentView, XMLData controlStatus) {
		super(" 领购证补办");
		this.parentView = parentView;
		this.controlStatus = controlStatus;
		// Both fields must be assigned before this call, because initize reads controlStatus
		// through initByControlStatus.
		initize();
	}

	public void initize() {
		try {
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billreceivebookmanage/conf/BillReceiveBook_Conf.xml");
			this.receivBookOp = (IBS_BillReceiveBook) beanfactory
					.getBean("UnTax.BillReceiveBook_Service");
			
			// receivBookOp must already be set here, because the XMLData overload calls
			// getSingleData on it to load the old record.
			initByControlStatus(this.controlStatus);
			
			Dimension d = new Dimension(400, 490);
			setSize(d);

			// Centers the dialog: on a 1920x1080 screen the position is ((1920-400)/2,
			// (1080-490)/2) = (760, 295).
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();

			MessageBox message = new MessageBox(e.getMessage(), 2, 1);
			message.show();
		}

	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			// The button id is read reflectively through getId; if the source has no such method,
			// the error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				// For any other opstatus nothing is saved, and the dialog is just closed by the
				// dispose below.
				if (controlStatus.get("opstatus").equals("renew")) {
					
					// A null value and an empty string are both rejected here.
					if (newBookNo.getValue() == null || "".equals(newBookNo.getValue())) {
						new MessageBox("领购证编号不允许为空！", 0, 1).show();
						return;
					}

					// Only null is rejected for the date; unlike the number check above, an empty
					// value is not tested.
					if (newApply_date.getValue() == null) {
						new MessageBox("领购时间不允许为空！", 0, 1).show();
						return;
					}
					
					XMLData bookData = getRecord();
					bookData.put("chr_id",
							(String) this.controlStatus.get("chr_id"));
					receivBookOp.renewBookData(bookData);
					new MessageBox("领购证补办成功！", 3, 1).show();
				}
				// Reached only when renewBookData returns normally; if it throws, the dialog stays
				// open and shows the error.
				dispose();
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1).show();
			}
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * Reads every input control into a new XMLData under lower-case keys; only the new remark is
	 * included, not the old one.
	 */
	private XMLData getRecord() {
		XMLData record = new XMLData();

		String book_id = (String) this.book_id.getSelectedData().get("chr_id");

		String bookNo = (String) this.bookNo.getValue();
		String newBookNo = (String) this.newBookNo.getValue();

		String BILLNAME_ID = (String) billTypeTree.getSelectedData().get(
				"chr_id");
		String ienId = (String) ienTree.getSelectedData().get("chr_id");

		String apply_date = (String) this.apply_date.getValue();
		String newApply_date = (String) this.newApply_date.getValue();//领购日期
		String newRemark = (String) this.newRemark.getValue();//备注

		record.put("book_id", book_id);
		record.put("book_no", bookNo);
		record.put("newbook_no", newBookNo);

		record.put("billname_id", BILLNAME_ID);
		record.put("en_id", ienId);

		record.put("apply_date", apply_date);
		
		record.put("newapply_date", newApply_date);
		record.put("newremark", newRemark);
		
		record.put("chr_id", (String) this.controlStatus.get("chr_id"));

		return record;
	}

	/**
	 * Looks up the controls by their XML ids and defaults the new purchase date to the current
	 * time. Every button found gets a RefAdapter built on this dialog.
	 */
	private void initByControlStatus(FPanel panelOut) {
		book_id = (FTreeAssistInput) panelOut.getSubControl("book_id");
		bookNo = (FTextField) panelOut.getSubControl("bookno");
		newBookNo = (FTextField) panelOut.getSubControl("newbookno");

		billTypeTree = (FTreeAssistInput) panelOut.getSubControl("billtypetree");
		ienTree = (FTreeAssistInput) panelOut.getSubControl("ientree");
		
		apply_date = (FTimeChooser) panelOut.getSubControl("apply_date");
		
		newApply_date = (FTimeChooser) panelOut.getSubControl("newapply_date");
		newApply_date.setValue(DateTimeUtils.getNowStrTime());
		
		remark = (FTextField) panelOut.getSubControl("remark");
		newRemark = (FTextField) panelOut.getSubControl("newremark");

		btn_Save = (FButton) panelOut.getSubControl("btn_save");
		btn_Cancel = (FButton) panelOut.getSubControl("btn_cancel");
		
		List btn = UITools.getControlByType(panelOut, "button");
		for (int i = 0; (btn != null) && (i < btn.size()); i++) {
			System.out.println(i + ":" + btn.get(i).toString());
			((FButton) btn.get(i)).addActionListener(new RefAdapter(this));
		}
	}

	/**
	 * Runs only for opstatus "renew"; otherwise no panel is added. The first row from
	 * getSingleData seeds the read-only old fields. An empty result throws here, and because that
	 * is not a ControlException it passes straight up to initize.
	 */
	private void initByControlStatus(XMLData controlStatus) throws Exception {
		if ("renew".equals(controlStatus.get("opstatus"))) {
			try {
				UIControlFactory factory = new UIControlFactory(
						"com/milatec/untax/billreceivebookmanage/xml/Untax_BillReceiveBook_Renew.xml");
				FPanel panel = (FPanel) factory
						.createControlById("panel");

				initByControlStatus(panel);

				String chr_id = (String) this.controlStatus.get("chr_id");// 当前记录的chr_id
				XMLData oldData = (XMLData) receivBookOp.getSingleData(chr_id)
						.get(0);// 旧行信息

				book_id.setValue((String) oldData.get("book_id"));
				bookNo.setValue((String) oldData.get("book_no"));

				ienTree.setValue((String) oldData.get("en_id"));
				billTypeTree.setValue((String) oldData.get("billname_id"));

				apply_date.setValue(oldData.get("apply_date"));
				remark.setValue(oldData.get("remark"));
				
				// The panel is added only after all old values are set.
				getContentPane().add(panel);
			} catch (ControlException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
}
