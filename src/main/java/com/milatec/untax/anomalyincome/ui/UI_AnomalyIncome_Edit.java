/*
 * Runs a modal dialog that adds or changes one income quota record for the main list panel. The
 * constructor builds the form from an XML layout, gets the service bean, and in "mod" mode fills
 * the fields from the list's first selected row. It wires every button to click and then shows the
 * dialog. click sends "btn_save" to SaveDb, which checks the fields, sends them to Add_Adjust or
 * Mod_Adjust, reloads the main list's current page and closes the dialog. Failures are shown in a
 * message box.
 */
package com.milatec.untax.anomalyincome.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FormatManager;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.anomalyincome.ibs.IBS_AnomalyIncome;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_AnomalyIncome_Edit extends JDialog {

	private static final long serialVersionUID = 1L;
	private FPanel panel;

	/**
	 * Stays null in "add" mode and holds the selected row's id in "mod" mode; SaveDb sends it as
	 * "chr_id" either way.
	 */
	public String chr_id = null;
	public FTreeAssistInput eid;
	public FTreeAssistInput mid;
	public FDecimalField money;
	public FComboBox fundtype;
	private FTextArea remark;
	/**
	 * Holds "add" or "mod". Any other value leaves the title unchanged, and SaveDb then goes
	 * through Mod_Adjust because only "add" is tested there.
	 */
	private String method;

	protected JButton btnPay = null;
	protected JButton btnRec = null;
	
	private UI_AnomalyIncome_Main par_Main;// 主界面
	private IBS_AnomalyIncome beanAnomalyIncome;// 本功能的业务层bean
	private String ModuleID;//当前所在功能界面上的模块ID

	public List returnList = new ArrayList();

	/**
	 * Each button's RefAdapter calls this method. The source's id is read through a reflective
	 * call to a public no-argument getId, so a source without one is logged and ignored. Ids are
	 * compared ignoring case, and ids other than the two below do nothing.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_save"))// 保存
		{
			SaveDb();
		}
		
	
		
		if (id.equalsIgnoreCase("btn_cancel"))// 关闭窗口
		{
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();				
			}
		}
	}
	
	/**
	 * 收入额度编辑界面
	 */
	public UI_AnomalyIncome_Edit(final UI_AnomalyIncome_Main bgMain,
			String doMethod) {
		// The dialog is modal and owned by Global.mainFrame, so the main window stays blocked
		// until this dialog is disposed.
		super(Global.mainFrame, "收入额度编辑", true);
		ModuleID = bgMain.getModuleID();
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/anomalyincome/xml/AnomalyIncome_Edit.xml");
			this.panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/anomalyincome/conf/AnomalyIncome_Conf.xml");
			beanAnomalyIncome = (IBS_AnomalyIncome) beanfactory
					.getBean("UnTax.AnomalyIncome_Service");
	
			method = doMethod;
			// doMethod must not be null; a null value throws here, the catch at the end reports
			// it, and the dialog never opens.
			if (method.equals("add")) {
				FLabel lbl_Title = (FLabel) this.panel.getSubControl("billtitle");
				lbl_Title.setTitle("收入额度录入");
			} 
			else if (method.equals("mod")) {
				FLabel lbl_Title = (FLabel) this.panel
						.getSubControl("billtitle");
				lbl_Title.setTitle("收入额度修改");
			} 

			par_Main = bgMain;
			mid = (FTreeAssistInput) this.panel.getSubControl("mid");
		    mid.setIsSetValueByExistingData(false);
			eid = (FTreeAssistInput) this.panel.getSubControl("eid");
			eid.setIsSetValueByExistingData(false);
			money = (FDecimalField) this.panel.getSubControl("money");
			fundtype = (FComboBox) this.panel.getSubControl("fundtype");
			remark = (FTextArea) this.panel.getSubControl("remark");
			if (method.equals("mod")) {
				// "mod" edits the first selected row. With no selection, get(0) throws, the catch
				// below reports it, and the dialog is never shown.
				XMLData xmlDb = (XMLData) par_Main.lTable.getSelectedData().get(
						0);
				chr_id = xmlDb.get("chr_id").toString();
				eid.setValue(xmlDb.get("eid"));
				mid.setValue(xmlDb.get("mid"));
				money.setValue(xmlDb.get("money"));
				fundtype.setValue(xmlDb.get("fundtype"));
				remark.setValue(xmlDb.get("remark"));
			}

			// 获取界面布局
			this.getContentPane().add(panel);
			// 绑定按钮事件
			List list = UITools.getControlByType(this, "button");
			// Every control of type "button" in the dialog gets an action listener that leads back
			// to click.
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			// 设定初始大小和位置
			Dimension d = new Dimension(560, 290);
			this.setSize(d);
			// Centres the dialog on screen; for example, a 1920x1080 screen gives (1920-560)/2 =
			// 680 and (1080-290)/2 = 395.
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, 
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			
			// 设定金额格式，失去焦点时按格式重新设值
			money.setFormat(FormatManager.getDecimalNumberFormat());	
			money.getEditor().addFocusListener(new FocusListener() {
				   public void focusGained(FocusEvent e) {
				    System.out.println("+");
				   } 
				   public void focusLost(FocusEvent e) {
					money.setValue(money.getValue());
				   } 
				  });	
			
			// Because the dialog is modal, this call blocks until the dialog is disposed, so the
			// constructor returns only after save or cancel.
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("资金调拨:" + err.toString());
			new MessageBox(err.getMessage(), 1, 1).show();
		}

	}

	private void SaveDb() {
		XMLData AnomalyIncome = new XMLData();
		try {
			
		
			// The checks run in this order: unit, fund nature, empty amount, zero amount. The
			// first that fails shows a warning and returns, and the dialog stays open with its
			// input kept.
			if (eid.getValue() == null || eid.getValue().equals("")) {
				new MessageBox("对不起，请选择执收单位！", 2, 1).show();
				return;
			}
			if (mid.getValue() == null || mid.getValue().equals("")) {
				new MessageBox("对不起，请选择资金性质！", 2, 1).show();
				return;
			}
			if (money.getValue() == null || money.getValue().equals("")) {
				new MessageBox("对不起，金额不能为空！", 2, 1).show();
				return;
			}
			// Non-numeric text throws NumberFormatException, which the outer catch reports. "0.00"
			// parses to 0 and is rejected, while a negative amount such as "-5" passes.
			if ((Double.parseDouble(money.getValue().toString()))== 0) {
				new MessageBox("对不起，金额不能等于零！", 2, 1).show();
				return;
			}else {
				String s_eid = eid.getValue().toString();
				String s_mid = mid.getValue().toString();
				String s_money = money.getValue().toString();
				// fundtype and remark are not checked above; a null value from either makes
				// toString throw, the catch reports it, and nothing is saved.
				String s_fundtype = fundtype.getValue().toString();
				String s_remark = remark.getValue().toString();
				// 构造收入额度数据对象
		
				AnomalyIncome.put("chr_id", chr_id);
				AnomalyIncome.put("eid", s_eid);
				AnomalyIncome.put("mid", s_mid);
				AnomalyIncome.put("money", s_money);
				AnomalyIncome.put("fundtype", s_fundtype);
				AnomalyIncome.put("remark", s_remark);
				AnomalyIncome.put("ModuleID", ModuleID);
				if (method.equalsIgnoreCase("add")) {
					// This form has no bill number field; the service reads one.
					AnomalyIncome.put("billserial_no", "");
					beanAnomalyIncome.Add_Adjust(AnomalyIncome);
					new MessageBox("该收入额度增加成功！", 2, 1).show();
				} else {
					beanAnomalyIncome.Mod_Adjust(AnomalyIncome);
					new MessageBox("该收入额度修改成功！", 2, 1).show();
				}
				// 刷新主界面
				par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
				this.dispose(); // 关闭窗口

			}

			
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show(); // 报错
		}
	}

}
