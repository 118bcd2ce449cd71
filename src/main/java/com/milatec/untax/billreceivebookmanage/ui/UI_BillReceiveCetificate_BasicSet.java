/*
 * A modal dialog for editing the certificate's basic settings: the issuing authority, the maximum
 * pages and rows for the project, bill and check sections, and report IDs. jbInit builds the panel
 * from an XML layout, loads op.getBasicSet into three cards, and looks up thirteen text fields. It
 * attaches a RefMouseAdapter to each FButton. Clicks reach myAction by control id, from
 * mouseClicked for buttons or actionPerformed for menu items. Save runs validateCard before
 * saveReceiveBasicinfo, and cancel disposes the dialog.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

public class UI_BillReceiveCetificate_BasicSet extends JDialog implements
		ActionListener {
	private FPanel panel;// 显示面板
	private FTextField organ_name;// 发证机关字段
	private FTextField project_page;// 项目登记最大页
	private FTextField project_row;// 项目登记最大行
	private FTextField bill_page;// 领购票据最大页
	private FTextField bill_row;// 领购票据最大行
	private FTextField check_page;// 财政核查最大页
	private FTextField check_row;// 财政核查最大行
	private FTextField main_report_id;// 首页报表ID
	private FTextField en_report_id;// 单位信息页报表ID
	private FTextField project_report_id;// 项目登记页报表ID
	private FTextField bill_report_id;// 领购票据页报表ID
	private FTextField check_report_id;// 财政核查页报表ID
	private FTextField yearcheck_report_id;// 年检登记页报表ID

	/**
	 * This is created when the field is initialised, before the constructor body runs, so jbInit
	 * can use it straight away.
	 */
	private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();// Operation服务业务

	/**
	 * setModal comes before jbInit because jbInit ends with setVisible(true). For a modal JDialog
	 * that call blocks until the dialog closes, so the constructor returns only after dispose.
	 */
	public UI_BillReceiveCetificate_BasicSet() {
		try {
			setModal(true);
			// 初始化界面
			jbInit();
		} catch (Exception e) {
			// jbInit catches its own exceptions, so this only logs failures raised outside its try
			// block.
			LogClient.error(e.getMessage());
		}
	}

	public void jbInit() throws Exception {
		try {
			// 构建可视界面
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billreceivebookmanage/xml/UI_BillReceiveCetificate_BasicSet.xml",
					true);
			panel = (FPanel) factory.createControlById("panel_main");
			this.getContentPane().add(panel);
			// 获得基本设置信息
			XMLData basicData = op.getBasicSet();
			// 获得卡片信息
			FCard card1 = (FCard) panel.getSubControl("card1");
			// The same basicData map is given to all three cards.
			card1.setData(basicData);
			FCard card2 = (FCard) panel.getSubControl("card2");
			card2.setData(basicData);
			FCard card3 = (FCard) panel.getSubControl("card3");
			card3.setData(basicData);
			// 获得基本信息文本框
			organ_name = (FTextField) panel.getSubControl("organ_name");
			project_page = (FTextField) panel.getSubControl("project_page");
			project_row = (FTextField) panel.getSubControl("project_row");
			bill_page = (FTextField) panel.getSubControl("bill_page");
			bill_row = (FTextField) panel.getSubControl("bill_row");
			check_page = (FTextField) panel.getSubControl("check_page");
			check_row = (FTextField) panel.getSubControl("check_row");
			main_report_id = (FTextField) panel.getSubControl("main_report_id");
			en_report_id = (FTextField) panel.getSubControl("en_report_id");
			project_report_id = (FTextField) panel
					.getSubControl("project_report_id");
			bill_report_id = (FTextField) panel.getSubControl("bill_report_id");
			check_report_id = (FTextField) panel
					.getSubControl("check_report_id");
			yearcheck_report_id = (FTextField) panel
					.getSubControl("yearcheck_report_id");
			// 设置事件相应
			List list = UITools.getControlType(this, "button");
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				// The exact class name is compared, so controls of an FButton subclass get no
				// listener.
				if (list.get(i).getClass().getName().equalsIgnoreCase(
						"com.milatec.pf.control.FButton")) {
					((FButton) list.get(i))
							.addMouseListener(new RefMouseAdapter(this));
				}
			}
			// A fixed size at a fixed position. setVisible comes last so that every field above is
			// assigned before the modal dialog blocks.
			Dimension d = new Dimension(700, 500);
			this.setSize(d);
			this.setLocation(100, 100);
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
			new MessageBox(e.getMessage(), 1, 1).show();
		}
	}

	// 实现鼠标事件监听方法
	public void mouseClicked(MouseEvent e) {
		String id = "";
		// BUTTON1 and BUTTON3 are the left and right buttons. Any other button leaves id empty, and
		// myAction then matches neither action.
		if (e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3) {

			try {
				// A reflective getId lookup; if the source lacks it, the error is logged and no
				// action runs.
				Method m = e.getSource().getClass().getMethod("getId", null);

				id = (String) m.invoke(e.getSource(), null);

			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}
		this.myAction(id);
	}

	// 实现ActionEvent事件监听方法
	public void actionPerformed(ActionEvent e) {
		// Menu items are identified by getName, not getId; any source that is not a JMenuItem
		// fails the cast.
		String id = ((JMenuItem) e.getSource()).getName();
		this.myAction(id);
	}

	public void myAction(String id) {
		// Ids are compared ignoring case, so "BTN_SAVE" also saves; the two checks are separate
		// ifs, but one id cannot match both.
		if (id.equalsIgnoreCase("btn_save")) {
			// validateCard guarantees that every getValue below is non-null, so the toString calls
			// cannot hit null.
			boolean vali = validateCard();
			if(vali){
				XMLData basicCard = new XMLData();
				basicCard.put("organ_name", organ_name.getValue()
						.toString());
				basicCard.put("project_page", project_page.getValue()
						.toString());
				basicCard.put("project_row", project_row.getValue()
						.toString());
				basicCard.put("bill_page", bill_page.getValue()
						.toString());
				basicCard
						.put("bill_row", bill_row.getValue().toString());
				basicCard.put("check_page", check_page.getValue()
						.toString());
				basicCard
						.put("check_row", check_row.getValue().toString());
				basicCard.put("main_report_id", main_report_id
						.getValue().toString());
				basicCard.put("en_report_id", en_report_id.getValue()
						.toString());
				basicCard.put("project_report_id", project_report_id
						.getValue().toString());
				basicCard.put("bill_report_id", bill_report_id.getValue()
						.toString());
				basicCard.put("check_report_id", check_report_id
						.getValue().toString());
				basicCard.put("yearcheck_report_id", yearcheck_report_id
						.getValue().toString());
				try {
					// All thirteen values are sent as strings in one XMLData; on failure the error
					// is shown and the dialog stays open.
					op.saveReceiveBasicinfo(basicCard);
					MessageBox msg = new MessageBox("操作成功！", 2, 1);
					msg.setVisible(true);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			
		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
	/*
	 * 验证输入信息
	 */
	public boolean validateCard(){
		// The fields are checked in a fixed order, and checking stops at the first null or empty
		// one, which gets a message and the focus. For example, if organ_name and project_page are
		// filled but project_row is empty, the project_row message shows and false is returned.
		// Only emptiness is tested; numeric content is not.
		if (organ_name.getValue() == null || organ_name.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("发证机关不能为空！",2,1);
			msg.setVisible(true);
			organ_name.setFocus();
			return false;
		}else if (project_page.getValue() == null || project_page.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("项目登记最大页不能为空！",2,1);
			msg.setVisible(true);
			project_page.setFocus();
			return false;
		}else if (project_row.getValue() == null || project_row.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("项目登记最大行不能为空！",2,1);
			msg.setVisible(true);
			project_row.setFocus();
			return false;
		}else if (bill_page.getValue() == null || bill_page.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("领购票据最大页不能为空！",2,1);
			msg.setVisible(true);
			bill_page.setFocus();
			return false;
		}else if (bill_row.getValue() == null || bill_row.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("领购票据最大行不能为空！",2,1);
			msg.setVisible(true);
			bill_row.setFocus();
			return false;
		}else if (check_page.getValue() == null || check_page.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("财政核查最大页不能为空！",2,1);
			msg.setVisible(true);
			check_page.setFocus();
			return false;
		}else if (check_row.getValue() == null || check_row.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("财政核查最大行不能为空！",2,1);
			msg.setVisible(true);
			check_row.setFocus();
			return false;
		}else if (main_report_id.getValue() == null || main_report_id.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("首页报表ID不能为空！",2,1);
			msg.setVisible(true);
			main_report_id.setFocus();
			return false;
		}else if (en_report_id.getValue() == null || en_report_id.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("单位信息页报表ID不能为空！",2,1);
			msg.setVisible(true);
			en_report_id.setFocus();
			return false;
		}else if (project_report_id.getValue() == null || project_report_id.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("项目登记页报表ID不能为空！",2,1);
			msg.setVisible(true);
			project_report_id.setFocus();
			return false;
		}else if (bill_report_id.getValue() == null || bill_report_id.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("领购票据页报表ID不能为空！",2,1);
			msg.setVisible(true);
			bill_report_id.setFocus();
			return false;
		}else if (check_report_id.getValue() == null || check_report_id.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("财政核查页报表ID不能为空！",2,1);
			msg.setVisible(true);
			check_report_id.setFocus();
			return false;
		}else if (yearcheck_report_id.getValue() == null || yearcheck_report_id.getValue().toString().equals("")) {
			MessageBox msg = new MessageBox("年检登记页报表ID不能为空！",2,1);
			msg.setVisible(true);
			yearcheck_report_id.setFocus();
			return false;
		}else{
			return true;
		}
	}
}
