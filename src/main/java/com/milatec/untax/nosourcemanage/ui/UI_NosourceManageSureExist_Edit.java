/*
 * A modal dialog that lets the user pick exactly one 缴款书 from a paged list and bind it to the
 * records described by the passed-in data. init builds the layout from an XML definition, gets the
 * service bean from a Spring bean factory, attaches adapters to the buttons and the list, then
 * shows the dialog. click dispatches on the source control's id: find loads page 1, ok checks that
 * one row is ticked, sends it to the service and refreshes the main panel, and cancel closes. The
 * page roller calls jump, which stores the page settings and reloads through setTableData.
 */
package com.milatec.untax.nosourcemanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.nosourcemanage.ibs.IBS_NosourceManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_NosourceManageSureExist_Edit extends JDialog implements Rollable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Caller's values; checkmoney, nosource_id and nosource_ids are read from it.
	 */
	public XMLData data;
	
	private FPanel panel;
	
	public FPanel qTable;

	public FListPanel lTable = null;

	public String sqlWhere;

	public FPageRoller pageRoller;

	public FTextField txt_payer;

	public FTreeAssistInput ien;

	/**
	 * Page number sent with each query; jump overwrites it and pageRows.
	 */
	public int pageIndex = 1;

	public int pageRows = 20;

	public IBS_NosourceManage nosourceBean;
	
	public UI_NosourceManage_Main mainPanel;
	
	/**
	 * Static, so shared by all instances; reassigned from config on each init.
	 */
	private static String RESULT_VIE_ID;

	public static String XMLPATH = "com/milatec/untax/nosourcemanage/xml/NosourceManageSureExist.xml";
	
	public UI_NosourceManageSureExist_Edit() {
       super(Global.mainFrame,"绑定缴款书",true);
       init();
	}
	
	public UI_NosourceManageSureExist_Edit(UI_NosourceManage_Main mainPanel,XMLData data) {
		super(Global.mainFrame,"绑定缴款书",true);
		this.data=data;
		this.mainPanel=mainPanel;
	    // init ends with setVisible(true) on a modal dialog, which blocks until dispose, so data
	    // and mainPanel must be assigned before it.
	    init();
	}
	
	private void init() {
	    try {
			UIControlFactory factory = new UIControlFactory(XMLPATH);
			panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/nosourcemanage/conf/NosourceManage_Conf.xml");
			nosourceBean = (IBS_NosourceManage) factoryBean.getBean("UnTax.NosourceManage_Service");
			qTable = (FPanel) panel.getSubControl("qTable");
			
			//得到待核缴款书列表
			RESULT_VIE_ID =  ConfigUtil.getStrViewObject("straightdeal", "main_top");
			lTable = new FListPanel();
			lTable.create(RESULT_VIE_ID);
			// mouseClicked matches on this id to react to clicks on the list.
			lTable.setId("up_table");
			FPanel panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			
	        txt_payer = (FTextField) panel.getSubControl("payer");
			ien = (FTreeAssistInput) panel.getSubControl("tree_ien");
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// Registers this dialog so the roller's page changes arrive through jump.
			pageRoller.setRollable(this);
			List qlist = UITools.getControlByType((FPanel) panel
					.getSubControl("qTable"), "button");
			// Each query button gets an adapter bound to this dialog; the bottom panel's buttons
			// get the same below.
			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			} List list = UITools.getControlByType((FPanel) panel.getSubControl("bpanel"),
					"button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			lTable.addMouseListener(new RefMouseAdapter(this));
			getContentPane().add(panel);	
			
			Dimension d = new Dimension(800, 480);
			setSize(d);
			// Centres the 800x480 window; on a 1920x1080 screen it lands at (560, 300).
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height)/2);
			setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// Different control classes fire events, so the id is read reflectively; if that fails
			// the event is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equals("up_table") && e.getButton() == MouseEvent.BUTTON1) {
			// Only a left double click on the list opens the browse dialog, which is given this
			// dialog as its owner.
			if (e.getClickCount() == 2) {
				UI_NosourceManageExistEdit_Browse editdialog = new UI_NosourceManageExistEdit_Browse(
						this,"com/milatec/untax/nosourcemanage/xml/Nosource_Edit.xml","browse");
			}
		}
	}
	
	public void click(ActionEvent event) {
		String id = "";
		try {
			Method m = event.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(event.getSource(), null);
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_find")) { 
			try {
				XMLData sqlData = new XMLData();
				sqlData.put("pageIndex", new Integer(pageIndex));
				sqlData.put("pageRows", new Integer(pageRows));
				sqlData.put("checkmoney", data.get("checkmoney"));
				// This unfiltered result is replaced at once by setTableData, which clears the
				// table and queries page 1 again with any payer or ien filter.
				List temList = nosourceBean.getCanList(sqlData);  
				if (temList == null || temList.size() < 1)
					lTable.removeData();
				lTable.setData(temList); 
				setTableData(1, pageRows); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (id.equalsIgnoreCase("btn_ok")) {
			try { 
				// No ticked row shows the "select one" warning; two or more, e.g. three, skip the
				// inner branch and show the "only one" message.
				if(lTable.getSelectedDataByCheckBox()==null||lTable.getSelectedDataByCheckBox().size()!=1){
					if(lTable.getSelectedDataByCheckBox()==null||lTable.getSelectedDataByCheckBox().size()<1){
					  new MessageBox("请选择要绑定的缴款书！",2,1).show();
					  return; 
					}
					new MessageBox("对不起，系统只允许绑定一张缴款书！",3,1).show();
					return;
				}
				String chr_id=((XMLData)lTable.getSelectedDataByCheckBox().get(0)).get("chr_id").toString();
				// nosource_id is optional and passed as null when absent; nosource_ids is always
				// read.
				if(data.containsKey("nosource_id")){
					nosourceBean.sendRemoveRecordAndUpdateFlag(chr_id, data.get("nosource_id").toString(), data.get("nosource_ids").toString());
				}else{
					nosourceBean.sendRemoveRecordAndUpdateFlag(chr_id, null, data.get("nosource_ids").toString());
				}
				// Refresh the main panel before closing so it shows the new binding.
				mainPanel.refreshDb();
				dispose();
			} catch (Exception err) {
				err.printStackTrace();
				new MessageBox(err.getMessage(),1,1).show();
			}
		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				 dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(),1,1).show();
			}
		} 
	}

	/**
	 * Always returns 0; errors are only printed.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setTableData(int pageIndex, int pageRows) {
		lTable.removeData();
		XMLData sqlData = new XMLData();
		sqlData.put("pageIndex", new Integer(pageIndex));
		sqlData.put("pageRows", new Integer(pageRows));
		sqlData.put("checkmoney", data.get("checkmoney"));
		try {
			// The payer filter takes precedence: with payer "A" and an ien chosen, only payer is
			// sent.
			if (txt_payer.getValue() != null && !"".equals(txt_payer.getValue())) {
				sqlData.put("payer", txt_payer.getValue().toString());
			} else if (ien.getValue() != null && !"".equals(ien.getValue()))
				sqlData.put("ien", ien.getValue());
			List temList = nosourceBean.getCanList(sqlData);
			// An empty or null result clears the table again before setData.
			if (temList == null || temList.size() < 1)
				lTable.removeData();
			lTable.setData(temList);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(),1,1).show();
		}
	}
}
