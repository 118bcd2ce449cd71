/*
 * Edits one superior/subordinate object record (code, name, payee, payee account, payee bank) in a
 * modeless window over Global.mainFrame. Each constructor runs jbInit, which builds the form from
 * an XML layout, reads the node selected in the parent's tree and, when status is "modify", fills
 * the fields from that node's stored record. The OK button turns the fields into a record with
 * getRecord and passes it to TopdownObject_Operation as a create ("add") or an update ("modify").
 * After a successful save the parent tree is reloaded and the window is disposed.
 */
package com.milatec.untax.basedata.hiberarchyobject.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.hiberarchyobject.operation.TopdownObject_Operation;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * 上下级对象新增/修改对话框
 */
public class UI_TopdownObject_Modify extends JDialog{

	private static final long serialVersionUID = 1L;
	private FTree tree;
	private XMLData oldXmlData;
	private XMLData newXmlData;
	private FPanel panel_itemsortedit;
	private FCard card_edit;
	private UI_TopdownObject_Main parentPanel;
	private FTreeAssistInput parentid = null;
	private TopdownObject_Operation itop;
	public FTextField objectcode = null;
	public FTextField objectname = null;
	public FTextField receiver = null;
	public FTextField receiveraccount = null;
	public FTextField receiverbank = null;
	/**
	 * Starts empty, and the one-argument constructor leaves it so; then neither the load step in
	 * jbInit nor either save branch in mouseClicked runs.
	 */
	private String status = "";

	public UI_TopdownObject_Modify(UI_TopdownObject_Main parentPanel) {
		super(Global.mainFrame, "上下级对象修改", false);
		this.tree = parentPanel.hieratchyTree;
		this.oldXmlData = null;
		this.newXmlData = null;
		this.panel_itemsortedit = null;
		this.parentPanel = parentPanel;
		this.card_edit = null;
		itop = new TopdownObject_Operation();
		try {
			jbInit();
		} catch(Exception e) {
			LogClient.error(e.getMessage());
		}
	}
	public UI_TopdownObject_Modify(javax.swing.JFrame frame,
			UI_TopdownObject_Main parentPanel,String status) {
		super(Global.mainFrame, "上下级对象管理", false);
		this.tree = parentPanel.hieratchyTree;
		this.oldXmlData = null;
		this.newXmlData = null;
		this.panel_itemsortedit = null;
		this.parentPanel = parentPanel;
		this.card_edit = null;
		// Must be set before jbInit, because jbInit decides from status whether to load the
		// existing record.
		this.status = status;
		itop = new TopdownObject_Operation();
		try {
			// jbInit also sizes the window and makes it visible, so building the object shows it.
			jbInit();
		} catch(Exception e) {
			LogClient.error(e.getMessage());
		}
	}

	/**
	 * jbInit:(界面布局) void
	 * @exception Exception
	 */
	public void jbInit() throws Exception {

		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/hiberarchyobject/xml/UI_TopdownObject_Edit.xml");

			panel_itemsortedit=(FPanel)factory.createControlById("panel_itemsortedit");
			this.getContentPane().add(panel_itemsortedit);
			objectcode = (FTextField)panel_itemsortedit.getSubControl("objectcode");//上级对象编码
			objectname = (FTextField)panel_itemsortedit.getSubControl("objectname");//上级对象名称
			receiver = (FTextField)panel_itemsortedit.getSubControl("receiver");//收款人
			receiveraccount = (FTextField)panel_itemsortedit.getSubControl("receiveraccount");//收款账号
			receiverbank = (FTextField)panel_itemsortedit.getSubControl("receiverbank");//收款银行
			// In "modify" status this selection must not be null; a null here, or an empty result
			// from the lookup below, throws inside the try and is only logged, and the window
			// still opens with blank fields.
			oldXmlData = tree.getSelectedData();
			if(status.equals("modify")){									
				//取收款单位等信息
				List data = itop.findTopdownAllotByChrId((String)oldXmlData.get("chr_id"));
				// Only the first row returned for the chr_id is shown in the form.
				setOLData2Contorl((XMLData) data.get(0));
			}
			if(null!=parentid&&null!=oldXmlData&&oldXmlData.containsKey("parent_id")&&null!=oldXmlData.get("parent_id")){
				parentid.setValue(oldXmlData.get("parent_id").toString());
			}

	    	// Every button control in the window gets a RefMouseAdapter holding this window;
	    	// mouseClicked then tells the buttons apart by their id.
	    	List btn = UITools.getControlByType(this, "button");
	    	for(int i = 0;i < btn.size();i ++)
	    		((FButton)btn.get(i)).addMouseListener(new RefMouseAdapter(this));
	    	FButton btn_ok = (FButton)panel_itemsortedit.getSubControl("btn_ok");
		} catch(Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}


		this.setResizable(false);
		// On a 1920 by 1080 screen this gives x = (1920 - 485) / 2 = 717 and y = (1080 - 350) / 2
		// = 365.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centred on the screen for the dialog size of 485 by 350.
		this.setBounds((screenSize.width - 485) / 2,
				(screenSize.height - 350) / 2, 485, 350);
		this.setVisible(true);
	}

	/** 将旧的内容加入到控件中 */
	private void setOLData2Contorl(XMLData oldXmlData2) {
		// Copies five keys of the stored record into the matching text fields; chr_code and
		// chr_name feed the code and name fields.
		objectcode.setValue(oldXmlData2.get("chr_code"));
		objectname.setValue(oldXmlData2.get("chr_name"));
		receiver.setValue(oldXmlData2.get("receiver"));
		receiveraccount.setValue(oldXmlData2.get("receiveraccount"));
		receiverbank.setValue(oldXmlData2.get("receiverbank"));
	}

	public void mouseClicked(MouseEvent e) {
		// The id is read only for a left-button click; any other button leaves it empty, so
		// neither branch below matches and the click is ignored.
		String id = "";
		if(e.getButton() == MouseEvent.BUTTON1) {
			try {
				// Finds and calls getId on the control that raised the event; if that fails, the
				// trace is printed and the click is dropped.
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch(Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		if(id.equalsIgnoreCase("btn_ok")) {
			try{
				if(status=="add"){
					XMLData data = getRecord();
					// The window closes only when the service returns true; on false it stays open
					// and shows no message.
					boolean isCurrent = itop.createTopdownAllot(data);
					if(isCurrent){
						new MessageBox("上下级对象保存成功！",3,1).show();
						parentPanel.initTree();
						this.dispose();
					}
				}
				if(status=="modify"){
					XMLData data = getRecord();
					String chr_idtemp = (String) oldXmlData.get("chr_id");
					// getRecord does not carry the key, so the chr_id of the node selected when
					// the window opened is added here to mark the row to update.
					data.put("chr_id", chr_idtemp);
					boolean isCurrent = itop.updateTopdownAllot(data);
					if(isCurrent){
						new MessageBox("上下级对象修改成功！",3,1).show();
						parentPanel.initTree();
						this.dispose();
					}
				}
			}catch (Exception err) {
				// A failure from getRecord or the service is shown in a message box, and the
				// window stays open so the input can be corrected.
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}else if(id.equalsIgnoreCase("btn_cancel")) {
			try{
			this.dispose();
			}catch (Exception err) {
				new MessageBox(err.getMessage(), 1,
						1).show();
			}
		}

	}
	/**
	 * 从控件中取出录入的内容
	 * @return 录入的记录
	 */
	public XMLData getRecord() {
		// Every one of the five keys always holds a String, because a null field value is replaced
		// by an empty string; chr_id is never set here.
		XMLData record = new XMLData();
		String chr_code = "";
		String chr_name = "";
		String receiver = "";
		String receiveraccount = "";
		String receiverbank = "";
		  
		String chr_codetemp = (String) objectcode.getValue();
		String chr_nametemp = (String) objectname.getValue();
		String receivertemp = (String) this.receiver.getValue();
		String receiveraccounttemp = (String) this.receiveraccount.getValue();
		String receiverbanktemp = (String) this.receiverbank.getValue();
		if(null!=chr_codetemp)
			chr_code = chr_codetemp;
		if(null!=chr_nametemp)
			chr_name = chr_nametemp;
		if(null!=receivertemp)
			receiver = receivertemp;
		if(null!=receiveraccounttemp)
			receiveraccount = receiveraccounttemp;
		if(null!=receiverbanktemp)
			receiverbank = receiverbanktemp;

		record.put("chr_code", chr_code);
		record.put("chr_name", chr_name);
		record.put("receiver", receiver);
		record.put("receiveraccount", receiveraccount);
		record.put("receiverbank", receiverbank);
		return record;		
	}
}
