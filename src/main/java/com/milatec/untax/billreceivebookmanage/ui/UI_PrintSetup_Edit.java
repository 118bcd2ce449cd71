/*
 * Provides a dialog for editing the print setup of one book record: its first print line, total
 * lines, excluded lines, print style and use type. initize loads the book service from a Spring
 * bean file, builds the panel from an XML layout and wires listeners that are given this dialog.
 * Picking a book runs valueChanged and then setControlValue, which fills the fields from the
 * service. Save runs getRecord, then check, then savePrintSetup, and closes the dialog only when
 * all of these succeed.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDialog;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveBook;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.StringUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;

import org.springframework.beans.factory.BeanFactory;

public class UI_PrintSetup_Edit extends FDialog {
	private static final long serialVersionUID = 1L;
	XMLData controlStatus;
	IBS_BillReceiveBook receivBookOp;
	UI_BillReceiveBook_Main parentView;
	UIControlFactory uiFactory;
	FTreeAssistInput book_id;
	FTextField printStart;
	FTextField printTotal;
	FTextField printEject;
	FTextField printStyle;
	FComboBox useStyle;
	String module_id;
	FButton btn_Save;
	FButton btn_Cancel;
	private FPanel panel;

	/**
	 * Errors from initize are caught and shown inside initize itself, so the catch here only sees
	 * errors raised before or around that call.
	 */
	public UI_PrintSetup_Edit(JFrame frame, UI_BillReceiveBook_Main parentView, XMLData controlStatus) {
		super(frame, " 领购证信息", true);
		this.parentView = parentView;
		this.controlStatus = controlStatus;
		try {
			initize();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	/**
	 * The service bean must be fetched before the book listener is added, because a book change
	 * calls setControlValue, which needs receivBookOp.
	 */
	public void initize() {
		try {
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billreceivebookmanage/conf/BillReceiveBook_Conf.xml");
			// 取得receivBookOp对象
			receivBookOp = (IBS_BillReceiveBook) beanfactory
					.getBean("UnTax.BillReceiveBook_Service");
			// 创建uiFactory及panel
			uiFactory = new UIControlFactory(
					"com/milatec/untax/billreceivebookmanage/xml/printSetup_Edit.xml");
			panel = (FPanel) uiFactory.createControlById("panel");
			// 得到book_id控件
			book_id = (FTreeAssistInput) panel.getSubControl("book_id");
			// 获得printstart ,printtotal,printstyle,printeject控件
			printStart = (FTextField) panel.getSubControl("printstart");
			printTotal = (FTextField) panel.getSubControl("printtotal");
			printStyle = (FTextField) panel.getSubControl("printstyle");
			printEject = (FTextField) panel.getSubControl("printeject");
			useStyle = (FComboBox)panel.getSubControl("usestyle");
			// The model lists entry 0 as blank, entry 1 as for sale and entry 2 as for settlement,
			// so getRecord can store the selected index directly as use_type.
			useStyle.setRefModel("0# +1#发售用+2#结报用");

			String status = (String) controlStatus.get("status");
			// 取得保存,取消按钮
			btn_Save = (FButton) panel.getSubControl("btn_save");
			btn_Cancel = (FButton) panel.getSubControl("btn_cancel");
			// 增加监听器
			List btn = UITools.getControlByType(panel, "button");
			// Every button found in the panel gets the listener, not only save and cancel;
			// mouseClicked tells them apart by id.
			for (int i = 0; i < btn.size(); i++) {
				((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));
			}
			book_id.addValueChangeListener(new RefValueChange(this));
			getContentPane().add(panel);
			Dimension d = new Dimension(400, 360);
			setSize(d);
			// Centres the 400x360 dialog; on a 1920x1080 screen it is placed at (760, 360).
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}
	//控件事件触发
	public void mouseClicked(MouseEvent e) throws Exception {
		String id = "";
		// For any button other than the left one, id stays empty and neither branch below runs.
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		}
		// 保存
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				XMLData bookStyle = getRecord();
				if (check(bookStyle)) {
					receivBookOp.savePrintSetup(bookStyle);
					new MessageBox("领购证保存成功！", 3, 1).show();
					this.dispose();

				}
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1).show();
			}
		}
		//退出
		else if (id.equalsIgnoreCase("btn_cancel")) {
			try {	
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * 字段变化引起触发
	 */
	public void valueChanged(ValueChangeEvent e) throws Exception {
		String id = "";
		try {
			// The source's id is read by reflection, so a source with no public getId is only
			// logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// 当领购证发生变化时
		if (id.equalsIgnoreCase("book_id")) {
			// The new book id is passed on so its stored settings replace whatever the fields
			// currently show.
			String chr_id = book_id.getValue().toString();
			setControlValue(chr_id);
		}
	}

	/**
	 * 界面上的值生成XMLData
	 * @return 得到的XMLData
	 */
	private XMLData getRecord() {
		// Every key is always written, and missing values become empty strings, so check can
		// compare with "" without a null test.
		XMLData record = new XMLData();
		String book_id = "", print_start = "", print_total = "", print_style = "", print_eject = "",
			use_type = "";
		if (null != this.book_id.getSelectedData()) {
			book_id = (String) this.book_id.getSelectedData().get("chr_id");//领购证编号
		}
		if (null != printStart.getValue()) {
			print_start = (String) printStart.getValue();//起始行
		}
		if (null != printTotal.getValue()) {
			print_total = (String) printTotal.getValue();//终止行
		}
		
		if (null != printEject.getValue()) {
			print_eject = (String) printEject.getValue();//排除行
		}

		if (null != printStyle.getValue()) {
			print_style = (String)printStyle.getValue();//打印样式
		}
		
		// Index 0 is the blank entry and is saved as ""; choosing the settlement entry at index 2
		// saves use_type "2".
		if(0 != useStyle.getSelectedIndex()){
			use_type = String.valueOf(useStyle.getSelectedIndex());
		}
		record.put("chr_id", book_id);
		record.put("print_start", print_start);
		record.put("print_total", print_total);
		record.put("print_eject", print_eject);
		record.put("print_style",print_style);
		record.put("use_type",use_type);
		return record;
	}

	/**
	 * The line fields are read again through getRecord, and only chr_id comes from recode. The
	 * rules are: each excluded line is numeric, start is at most total, and each excluded line
	 * lies between start and total. For example, start 3, total 20 and excluded "9,10" pass, while
	 * excluded "2" fails as below the start. A non-numeric start or total makes parseInt throw,
	 * and mouseClicked shows that error.
	 */
	boolean check(XMLData recode) throws Exception {
		getRecord();
		String print_start = (String) getRecord().get("print_start");
		String print_total = (String) getRecord().get("print_total");
		String print_eject = (String) getRecord().get("print_eject");
		String[] print_EjectArray = StringUtil.split(print_eject);
		// The numeric test runs before any parseInt on the excluded lines, so the range loops
		// below only see numeric entries.
		if (!print_eject.equals("")) {
			for (int i = 0; i < print_EjectArray.length; i++) {
				if (!StringUtil.isNumeric(print_EjectArray[i])) {
					new MessageBox("请输入正确的格式如: 9,10",
							2, 1).show();
					return false;
				}
			}
		}
		if (!print_start.equals("") && !print_total.equals("")
				&& Integer.parseInt(print_total) < Integer.parseInt(print_start)) {
			new MessageBox("起始行应小于总行数",
					2, 1).show();
			return false;
		}
		if (!print_start.equals("") && !print_eject.equals("")) {
			for (int i = 0; i < print_EjectArray.length; i++) {
				if (Integer.parseInt(print_start) > Integer
						.parseInt(print_EjectArray[i])) {
					new MessageBox("排除行应大于起始行",
							2, 1).show();
					return false;
				}
			}
		}
		if (!print_total.equals("") && !print_eject.equals("")) {
			for (int i = 0; i < print_EjectArray.length; i++) {
				if (Integer.parseInt(print_total) < Integer.parseInt(print_EjectArray[i])) {
					new MessageBox("排除行应小于终止行",
							2, 1).show();
					return false;
				}
			}
		}
		// The book check comes last, so line format errors are reported before a missing book.
		if (recode.get("chr_id").equals("")) {
			new MessageBox("领购证样式不能为空",
					2, 1).show();
			return false;
		}
		return true;
	}

	/**
	 * Returns true whenever the lookup succeeds; an exception from getUntaxBook propagates to the
	 * caller and leaves the fields as they were.
	 */
	public boolean setControlValue(String chr_id) throws Exception {
		boolean is_current = false;

		XMLData data = receivBookOp.getUntaxBook(chr_id);
		String startNumber = (String) data.get("print_start");
		String totalNumber = (String) data.get("print_total");
		String printEject = (String) data.get("print_eject");
		String reportID = (String) data.get("print_style");
		String userType = (String) data.get("use_type");
		book_id.setValue(chr_id);
		printStart.setValue(startNumber);
		printTotal.setValue(totalNumber);
		printStyle.setValue(reportID);
		this.printEject.setValue(printEject);
		// use_type is passed back as the combo value, the same index form that getRecord saves.
		useStyle.setValue(userType);
		is_current = true;
		return is_current;
	}
}
