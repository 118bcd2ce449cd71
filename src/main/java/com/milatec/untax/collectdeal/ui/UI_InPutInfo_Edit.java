/*
 * Imports payment rows from an .xls sheet into an editable table and sends them, with header
 * details picked in the dialog, to the collect-gather service for checking and import. The user
 * first picks a collecting unit, and optionally a consigning unit; field_EN_Id and
 * field_Consign_EN_Id hold these, and every query for bill types and receiver accounts is keyed on
 * field_Consign_EN_Id. Picking a unit clears the bill type and receiver, then
 * AfterClickUnitDefault fills defaults. The import button starts a thread that runs dataVerify.
 * Failed rows are marked orange, get their error text, and are written to an error workbook beside
 * the last chosen file. On success the table is emptied and the parent window is refreshed.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.collection.operation.Account_tableModel;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.NoCode_AssistComboxModel;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so the import can run on a separate thread; run only acts when that thread
 * is named "save".
 */
public class UI_InPutInfo_Edit extends JDialog implements Runnable {

	private static final long serialVersionUID = 1L;
	protected FLabel lblConsign_EN;
	protected FLabel lblBillTypeTitle;
	protected FTreeAssistInput tree_EN_Name;
	protected FTextField txt_Cheque_NO;
	protected FAssistComboBox cbx_PM_Name;
	protected FTextField txt_ReceiverID;
	
	protected FCheckBox chk_IsConsign;
	protected FCheckBox chk_IsRemark;
	protected FTextField txt_Remark;
	protected FTextField txt_Receiver;
	protected FTextField txt_ReceiverAccount;
	protected FTextField txt_ReceiverBank;
	
	protected JButton btnRec = null;	
	
	/**
	 * chr_id of the chosen collecting unit; it stays an empty string until the tree fires en_name,
	 * and chooseConsignEN refuses to open while it is empty.
	 */
	protected String field_EN_Id = "";
	/**
	 * Unit whose bill types and receiver accounts are queried; it equals field_EN_Id when the
	 * consign box is unchecked and is set from the consign dialog otherwise; an empty string means
	 * no unit is chosen yet.
	 */
	public String field_Consign_EN_Id="";
	
	protected String  field_Consign_EN_Code,field_Consign_EN_Name;
	private IBS_CollectGather  beanCollectGather;
	private FCard accountCard;

	/**
	 * Selected bill style row; ClearValue sets it back to null, and DataCheck rejects null or a
	 * blank chr_id.
	 */
	protected XMLData xmlBillType = null;
	
	private FListPanel mTable; // 主表
	/**
	 * Name and parent directory of the file last loaded by doPutinTest; dataVerify builds the
	 * error workbook path from both.
	 */
	private String fileName = "";
	private String outfilePath = "";
    private UI_CollectGather_Main praMain;
	/**
	 * Copied from the parent at construction and passed to both service calls in dataVerify.
	 */
	private String flowstatus = "";
	/**
	 * Modal over Global.mainFrame; because jbInit ends with setVisible(true) on a modal dialog,
	 * the constructor does not return until the dialog is closed.
	 */
	public UI_InPutInfo_Edit(UI_CollectGather_Main main) {
		super(Global.mainFrame,"单位数据导入",true);
		try {
			 praMain=main; 
			 flowstatus=praMain.flowstatus;
			jbInit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jbInit() throws Exception {
		try {
			// 1.创建UI，填充窗口
	    	UIControlFactory factory = new UIControlFactory("com/milatec/untax/collectdeal/xml/UI_InPutInfo_Edit.xml");	    	
	    	FPanel panel = (FPanel) factory.createControlById("panel_main");		
			getContentPane().add(panel);
			
			// 3.初始化BS
			BeanFactory beanFactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
			beanCollectGather = (IBS_CollectGather) beanFactory
					.getBean("UnTax.CollectGather_Service");	
				

			// 4.单据样式单击事件
			lblBillTypeTitle = (FLabel)panel.getSubControl("billtitle");
			lblBillTypeTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			lblBillTypeTitle.setText("<html><u>"+ "请选择缴款书样式" + "</u></html>");
			lblBillTypeTitle.addMouseListener(new RefMouseAdapter(this));			
			
			// 5.支票号
			txt_Cheque_NO = (FTextField)panel.getSubControl("cheque_no");
			txt_Cheque_NO.setForeground(Color.red);
			txt_Cheque_NO.setVisible(false);
			
			// 6.缴款方式
		
			cbx_PM_Name = (FAssistComboBox)panel.getSubControl("pm_name");
			cbx_PM_Name.setRefModel(new NoCode_AssistComboxModel("UNTAX_PAYMODE", StringUtil.split("chr_name,is_cash")));
			try {
				// Preselects the first pay mode; any exception, such as an empty list, is
				// swallowed and leaves the box unset.
				cbx_PM_Name.setValue(((XMLData)((NoCode_AssistComboxModel)cbx_PM_Name.getRefModel()).getData().get(0)).get("chr_id"));
			} catch (Exception e) {
			}
			
			// 7.执收单位默认值
			 tree_EN_Name = (FTreeAssistInput)panel.getSubControl("en_name");
			 tree_EN_Name.setEditable(false);
			 // Starts with the condition for the unchecked consign state; valueChanged swaps it
			 // whenever the consign box toggles.
			 tree_EN_Name.setSearchCondition(beanCollectGather.getCollectEnterpriseSql(false));
			 tree_EN_Name.setOnlyLeafCanBeSelected(true);
			 tree_EN_Name.setIsSetActualValue(true);
		
			 
			 // 8. 其他默认值
			chk_IsConsign = (FCheckBox)panel.getSubControl("isconsign");
			chk_IsRemark = (FCheckBox)panel.getSubControl("isremark");
			txt_Remark = (FTextField)panel.getSubControl("remark");
			txt_Remark.setVisible(false);
			
			accountCard = (FCard)panel.getSubControl("card");
			
			 // 9.委托单位默认值
			 lblConsign_EN = (FLabel)panel.getSubControl("consign_en");
			 // The layout may lack this label, so most uses of it are null-checked.
			 if(lblConsign_EN != null)
			 {
				lblConsign_EN.setVisible(false);	// 初始只显示执收单位	
				lblConsign_EN.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				lblConsign_EN.setText("<html><u>"+ "请选择委托单位" + "</u></html>");
				lblConsign_EN.addMouseListener(new RefMouseAdapter(this));					
			 }		
			 
			 txt_ReceiverID = (FTextField)panel.getSubControl("receiverid");
			 txt_Receiver = (FTextField)panel.getSubControl("receiver");
			 txt_ReceiverAccount = (FTextField)panel.getSubControl("receiveraccount");
			 txt_ReceiverBank = (FTextField)panel.getSubControl("receiverbank");
			 
			//10.0  EXCEL表格			  
			mTable = new FListPanel();
			// Columns come from the config view collectgather/excel_data and must include the ids
			// used by add_row, doPutinTest and WRONG_INFO.
			mTable.create(ConfigUtil.getStrViewObject("collectgather","excel_data"));
			mTable.setId("mainTable");
			FPanel mtable=(FPanel) panel.getSubControl("lTable");
			mtable.addControl(mTable);
			mTable.setVisible(true);
			mTable.setTableRowVisible(true);	
			
			// 10.1 选择
			Dimension tableSelecte = new Dimension(10,20);
			 FPanel recchoose = (FPanel)panel.getSubControl("recchoose"); 				 
			 btnRec = new JButton();				 	
			 btnRec.setText("…");
			 btnRec.setPreferredSize(tableSelecte);
			 recchoose.add(btnRec);
			 // The adapter is given the method name receiverClick rather than the generic click
			 // handler.
			 btnRec.addActionListener(new RefAdapter(this,"receiverClick"));				
			 
			//10.2 自定义窗体大小
			 Dimension d = new Dimension(980, 600);
			 setSize(d);
			 setLocationRelativeTo(null);//屏幕居中
			
			 // 11事件监听
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; (list != null) && (i < list.size()); i++) {
			    System.out.println(i+":"+list.get(i).toString());
				((FButton) list.get(i))
				.addActionListener(new RefAdapter(this));
			}
			
			cbx_PM_Name.addValueChangeListener(new RefValueChange(this));	// 缴款方式
			chk_IsConsign.addValueChangeListener(new RefValueChange(this)); // 被委托标记
			tree_EN_Name.addValueChangeListener(new RefValueChange(this));		// 执收单位
			chk_IsRemark.addValueChangeListener(new RefValueChange(this)); // 备注标记
			// Listeners are attached before showing; because the dialog is modal, this call blocks
			// until it closes.
			setVisible(true);		
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sources are different control types, so the id is read through a reflective getId call; only
	 * a single left click on billtitle or consign_en does anything.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass()
						.getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception ex) {
				new MessageBox(ex.getMessage(), 2, 1).show();
				return;
			}

			if (id
					.equalsIgnoreCase("billtitle")
					&& e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1) {
				chooseBillType();
			}
			
			if (id
					.equalsIgnoreCase("consign_en")
					&& e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1) {
				chooseConsignEN();
			}			
		}
	}
	/**
	 * Events that arrive while the dialog is hidden are ignored. The handler then reads the
	 * control id reflectively and branches on it.
	 */
	public void valueChanged(ValueChangeEvent e) {
		if (!isVisible()) {
			return;
		}
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception ex) {
			LogClient.error(ex.getMessage());
			return;
		}
		
		
		if(id.equalsIgnoreCase("pm_name")) // 缴款方式变化
		{
			// The cheque number field shows only when the selected pay mode has is_cash equal to
			// "0".
			txt_Cheque_NO.setVisible("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));
		}
		else if(id.equalsIgnoreCase("isremark"))	// 备注标记
		{
			txt_Remark.setVisible((Boolean)chk_IsRemark.getValue());
		}
		else if(id.equalsIgnoreCase("isconsign"))		// 被委托标记
		{
			if(lblConsign_EN != null)
			{
				lblConsign_EN.setVisible((Boolean)chk_IsConsign.getValue());
				lblConsign_EN.setText("<html><u>"+ "请选择委托单位" + "</u></html>");
			}
			// Reloads the unit tree with the condition for the new consign state.
			String s_En_Condition = beanCollectGather.getCollectEnterpriseSql((Boolean)chk_IsConsign.getValue());
			tree_EN_Name.setSearchCondition(s_En_Condition);
			
			
			// Unchecking reverts the consign unit to the collecting unit and looks up its code and
			// name, then reloads defaults. Checking blanks the consign unit, so the user must pick
			// one through the label.
			if(chk_IsConsign.getValue().equals(Boolean.FALSE))
			{

				XMLData xmlConsignEN = beanCollectGather.getEnterPriseInfo(field_EN_Id);
				field_Consign_EN_Id = field_EN_Id;
				field_Consign_EN_Code = (String)xmlConsignEN.get("chr_code");
				field_Consign_EN_Name = (String)xmlConsignEN.get("chr_name");
				ClearValue();
				AfterClickUnitDefault();
			}
			else
			{
				field_Consign_EN_Id="";
				field_Consign_EN_Code = "";
				field_Consign_EN_Name = "";
				ClearValue();
			}			
		}else if (id.equalsIgnoreCase("en_name")) {
			// Records the unit id and shows its name. While not consigned, the same row also
			// becomes the consign unit.
			XMLData xmlEN = tree_EN_Name.getSelectedData();
			field_EN_Id = xmlEN.get("chr_id").toString();
			tree_EN_Name.setValue(xmlEN.get("chr_name"));
			if(chk_IsConsign.getValue().equals(Boolean.FALSE))
			{
				field_Consign_EN_Id = field_EN_Id;
				field_Consign_EN_Code = (String)xmlEN.get("chr_code");
				field_Consign_EN_Name = (String)xmlEN.get("chr_name");
			}
			else
			{
				field_Consign_EN_Id = "";
				field_Consign_EN_Code = "";
				field_Consign_EN_Name = "";
				if(lblConsign_EN != null)
				 {
					lblConsign_EN.setText("<html><u>"+ "请选择委托单位" + "</u></html>");	
				 }				
			}	
			// Any unit change drops the bill type and receiver, then AfterClickUnitDefault refills
			// them for the new consign unit.
			ClearValue();
			AfterClickUnitDefault();	
			}
	}
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass()
				.getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
			
		} catch (Exception ex) {
			LogClient.error(ex.getMessage());
			return;
		}

		/*
		 * 确定接收并返回
		 */
		if (id.equalsIgnoreCase("btn_input")) {
			ProgressFrame pf = null; //进度条对话框
			try {
				// The thread name "save" is what run checks, so it must stay in step with run.
				Thread save = new Thread(this, "save");
				save.start();

			} catch (Exception e2) {
				e2.printStackTrace();
				new MessageBox(e2.getMessage(), 1, 1).show();
				pf.dispose();//进度条对话框
				setEnabled(true); // 主面板可用
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		else if(id.equalsIgnoreCase("btn_cancel"))
		{
			try
			{
				this.dispose();
			}
			catch(Exception err)
			{
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		else if(id.equalsIgnoreCase("add_row")) // 添加行
		{
			try
			{
		     	// Commits any cell edit in progress before the new row is added.
		     	mTable.stopEditing();		        
		        XMLData xmlRow = new XMLData();
		        xmlRow.put("rowno", String.valueOf(mTable.getCurrentRowIndex()));
		        // Same column order as in doPutinTest, so hand-added rows match imported ones.
		        String[] columname={"BILL_NO","MAKEDATE","PAYER","PAYERBANK","PAYERACCOUNT","INPUTERNAME","REMARK","INCITEMCODE1","CHARGEMONEY1",
		        		"INCITEMCODE2","CHARGEMONEY2","INCITEMCODE3","CHARGEMONEY3","INCITEMCODE4","CHARGEMONEY4","INCITEMCODE5","CHARGEMONEY5",
		        		"INCITEMCODE6","CHARGEMONEY6","INCITEMCODE7","CHARGEMONEY7","INCITEMCODE8","CHARGEMONEY8"};
		        for(int  i=0;i<columname.length;i++)
		        {
		        	xmlRow.put(columname[i], "");
		        }
		        mTable.addRow(xmlRow);
			}
			catch(Exception ex)
			{
				new MessageBox(ex.getMessage(), 1, 1).show();
				
			}
		}
		else if(id.equalsIgnoreCase("del_row")) // 删除行
		{
			// Deletes only the current row and warns when none is selected.
			if (mTable.getCurrentRow() != null) {
				mTable.deleteRow(mTable.getCurrentRowIndex());
			} else {
				new MessageBox("请选择要删除的行！", 2,
						1).show();
			}
			
		}
		else if(id.equalsIgnoreCase("select_file")) // 选择文件
		{
			doPutinTest();
		}
		
		
	}
	private void chooseBillType() {
		try {
			// Base filter; getBillTypeWhere narrows it to the consign unit's bill types.
			String sWhere = "and is_deleted=0 and isnotice=0";
			// A bill type cannot be chosen without a consign unit; the message names the
			// collecting or consigning unit according to the checkbox.
			if (field_Consign_EN_Id.equals("")) {
				if (chk_IsConsign.getValue().equals(Boolean.FALSE)) {
					new MessageBox("请先选择执收单位!", 2, 1)
							.show();
				} else {
					new MessageBox("请先选择委托单位!", 2, 1)
							.show();
				}
				return;
			}

			sWhere += getBillTypeWhere();

			// bill_totallen adds the two lengths, for example 8 plus 2 gives 10.
			String sql = "select t.*,t.bill_length+t.verify_length bill_totallen from untax_billname t"
					+
					" where 1=1 " + sWhere + " order by chr_code";
			List lstTree = beanCollectGather.getSqlValue(sql);
			XMLData xmlTree = new XMLData();
			xmlTree.put("row", lstTree);

			XMLData selData = null;
			// Returns null on cancel, which leaves the previous bill type in place.
			selData = Util.TreeChooseDialog(this, "票据样式选择", xmlTree, true);
			if (selData != null) {

				lblBillTypeTitle.setText("<html><u>"+ selData.get("chr_name") + "</u></html>");
				xmlBillType = selData;
			}
		} catch (Exception ex) {
			new MessageBox(ex.getMessage(), 2, 1)
					.show();
		}
	}

	private void chooseConsignEN() {
		try {
			if (field_EN_Id.equals("")) {
				new MessageBox("请先选择执收单位!", 2, 1)
						.show();
				return;
			}

			String str_Condition = beanCollectGather
					.getCollectConsignEnterpriseSql(field_EN_Id);
			// Opens a tree over IEN, limited by the condition the service builds for the
			// collecting unit.
			XMLData selData = Util.TreeChooseDialog(this, "委托单位选择", "IEN",
					str_Condition, true);
			if (selData != null) {
				field_Consign_EN_Id = (String) selData.get("chr_id");
				field_Consign_EN_Code = (String) selData.get("chr_code");
				field_Consign_EN_Name = (String) selData.get("chr_name");
				
				lblConsign_EN.setText("<html><u>"
						+ field_Consign_EN_Name + "</u></html>");
				// A new consign unit invalidates the bill type and receiver, so both are cleared
				// and defaults reloaded.
				ClearValue();
				AfterClickUnitDefault();
			}
		} catch (Exception ex) {
			new MessageBox(ex.getMessage(), 2, 1)
					.show();
		}

	}

	/**
	 * Fragment appended after an existing WHERE. It keeps bill types with direct 0 or 2 that are
	 * linked, through item bill forms, to end-level, enabled, non-deleted items of the consign
	 * unit, whose id is placed inside the quoted literal.
	 */
	public String getBillTypeWhere() {
		String sWhere = "  and direct in (0,2) and chr_id in (\n"
				+ "select bf.billtype_id from untax_unititem_billform bf,untax_unit_item ui\n"
				+ " where bf.main_id=ui.chr_id and ien_id='"
				+ field_Consign_EN_Id + "'\n"
				+ " and ui.isend=1 and ui.is_deleted=0 and ui.enabled=1)";
		return sWhere;
	}
	/**
	 * Limits accounts to those bound, through the item-bank table, to end-level, enabled,
	 * non-deleted items of the consign unit.
	 */
	private String getReceiverWhere() {
			String sWhere = "";			
					sWhere = " and (chr_id) in \n (select b.account_id from untax_unit_item a,untax_unititem_bank b \n" +
							 " where a.chr_id=b.main_id and a.ien_id='"+field_Consign_EN_Id+"'\n" +
							 " and a.isend=1 and a.is_deleted=0 and a.enabled=1)";
			return sWhere;
	}
	/**
	 * Opens the account chooser for the consign unit, then copies the four receiver fields from
	 * its selected data into the text fields.
	 */
	public void receiverClick(ActionEvent e)
	{
		try {
			
			String condition = "";	
			
			if(field_Consign_EN_Id.equals(""))
			{
				if(chk_IsConsign.getValue().equals(Boolean.FALSE))
					new MessageBox("请先选择执收单位!",2,1).show();
				else
					new MessageBox("请先选择委托单位!",2,1).show();
					
				return;
			}
			condition = getReceiverWhere();
			 UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard,"内容选择",
			 condition,field_Consign_EN_Id,2);
			 // Caps the 520x380 size at the screen size and centres it; on a 1024x768 screen the
			 // origin is (252, 194).
			 Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); 		
			 selectTree.setSize(520,380);
			 Dimension frameSize = selectTree.getSize(); 
			 if (frameSize.height > screenSize.height) { 
			 frameSize.height = screenSize.height; 
			  } 
			 if (frameSize.width > screenSize.width) { 
			 frameSize.width = screenSize.width; 
			  } 
			 selectTree.setLocation((screenSize.width - frameSize.width) / 2,
			 (screenSize.height - frameSize.height) / 2); 
			  selectTree.setVisible(true);		
			XMLData data = selectTree.getSelectedData();
			txt_ReceiverID.setValue(data.get("receiverid"));
			txt_Receiver.setValue(data.get("receiver"));
			txt_ReceiverAccount.setValue(data.get("receiveraccount"));
			txt_ReceiverBank.setValue(data.get("receiverbank"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	/**
	 * Runs on the save thread. DataCheck must pass first; the header map and all table rows go to
	 * doInPutVerify, whose session id newCheckDealRelation then uses to return the rows that could
	 * not be imported.
	 */
	private void dataVerify() throws Exception {		
		if (!DataCheck())
			return;
		//传入不含表头的xmldata、list
		//如果数据校验没问题，继续执行
		XMLData xmlMain = new XMLData();
		xmlMain.put("en_id", field_EN_Id); 
		xmlMain.put("consign_en_id", field_Consign_EN_Id); 
		xmlMain.put("pm_id", cbx_PM_Name.getValue()); 
		xmlMain.put("cheque_no", txt_Cheque_NO.getValue().toString().trim()); 
		xmlMain.put("receiverid", txt_ReceiverID.getValue());
		xmlMain.put("receiver", txt_Receiver.getValue()); 
		xmlMain.put("receiveraccount", txt_ReceiverAccount.getValue());
		xmlMain.put("receiverbank", txt_ReceiverBank.getValue());
		// Checkbox states are sent as "1" or "0".
		xmlMain.put("isconsign",((Boolean)chk_IsConsign.getValue()).booleanValue()? "1":"0");
		xmlMain.put("isremark",((Boolean)chk_IsRemark.getValue()).booleanValue()? "1":"0");
		xmlMain.put("remark", txt_Remark.getValue()); 
		xmlMain.put("billtype_id", xmlBillType.get("chr_id"));
		List lstReceiveData = mTable.getData();
		
		String SessionGuid=beanCollectGather.doInPutVerify(xmlMain,lstReceiveData,flowstatus);
		
		WritableWorkbook workbook = null;
		//校验导入数据，返回所有不能导入的数据
		List returndata = beanCollectGather.newCheckDealRelation(SessionGuid, flowstatus);
 		// A non-empty result means at least one row failed; a null or empty result counts as full
 		// success.
 		if (returndata != null && returndata.size() > 0) {
			
			mTable.clearCellAttribute();
			// Drops a four-character extension and appends "err", so "data.xls" becomes
			// "\dataerr.xls" under outfilePath.
			String fileAdjust = "\\"+fileName.substring(0, fileName.length() - 4) + "err";
			String fileXLS = fileAdjust + ".xls";

			workbook = Workbook.createWorkbook(new File(outfilePath+fileXLS));
			// Row 0 holds three headings, and failure number i goes to sheet row i + 1.
			WritableSheet sheetout = workbook.createSheet("EXCEL导入失败原因", 0);
			Label label0 = new Label(0, 0, "EXCEL行数定位");
			sheetout.addCell(label0);
			Label label1 = new Label(1, 0, "票据号码");
			sheetout.addCell(label1);
			Label label2 = new Label(2, 0, "导入失败原因");					
			sheetout.addCell(label2);		
							
			XMLData xmlTemp = new XMLData();
			for (int i = 0; i < returndata.size(); i++) {
				xmlTemp=(XMLData)returndata.get(i);
				// rowno is the sheet row of an imported line, and data starts at sheet row 1, so
				// subtracting 1 gives the table index; sheet row 1 maps to table row 0.
				mTable.setCellBackgroup(Color.ORANGE,Integer.parseInt(xmlTemp.get("rowno").toString())-1);
			    Label labelCFC = new Label(0, i + 1, xmlTemp.get("rowno").toString());		    
				sheetout.addCell(labelCFC);
				Label labelbiino = new Label(1, i + 1, xmlTemp.get("billno").toString());		    
				sheetout.addCell(labelbiino);
				Label labelien = new Label(2, i + 1, xmlTemp.get("errinfo").toString());		    
				sheetout.addCell(labelien);
				mTable.setValueAt(xmlTemp.get("errinfo").toString(), Integer.parseInt(xmlTemp.get("rowno").toString())-1, "WRONG_INFO");
			}
				// The sheet reaches the file only on write, and close then finishes it.
				workbook.write();
				workbook.close();
		    //向页面传入导入失败的数据
				new UI_InPutInfo(returndata);
		} 
 		else {
			new MessageBox("已成功将所选择的文件导入！",
					3, 1).show();
			// On success the imported rows are removed from the table and the parent reloads its
			// data.
			mTable.removeData();
			praMain.refreshDb(); // 成功之后，刷新数据
		}
	}

	/**
	 * 数据校验
	 */
	public boolean DataCheck() throws Exception {
		  if(field_Consign_EN_Id.equals("")){
		  if(chk_IsConsign.getValue().equals(Boolean.FALSE))
		  	  new MessageBox("执收单位不可为空！", 2, 1).show();
		  else
			  new MessageBox("委托单位不可为空！", 2, 1).show();
		  return false; 
		  }
		  if(xmlBillType == null || Util.UIValueToDBValue(xmlBillType.get("chr_id"),
		  "").equals("")){ 
			  new MessageBox("请选择票据样式！", 2,1).show(); 
			return false;
		  } 
		  
		  // A receiver id must have come from the account chooser or from AfterClickUnitDefault.
		  if(txt_ReceiverID.getValue().equals("")){ 
		  new MessageBox("请选择收款人！", 2, 1).show(); 
		  return  false; 
		  }  
		  if((Boolean)chk_IsRemark.getValue() && txt_Remark.getValue().equals("")){ 
			  new MessageBox("请填写备注信息！", 2, 1).show();
		  return false; 
		  } 
		  if(mTable.getData()==null||mTable.getData().equals("")){
			  	 new MessageBox("请选择要导入的文件！", 2,
						1).show(); 
		  	 return false;
		}
		  
		return true;
	}
	/**
	    * 选择文件
	    */
			public void doPutinTest() {
				List lstReceiveData = new ArrayList();
				JFileChooser jFileChooser = new JFileChooser(System.getProperty("user.dir"));
			    XMLData rowdata=new XMLData();
			    Workbook book = null;
			    WritableWorkbook workbook = null;			    
			    
				try {		 		

			 		jFileChooser.setFileFilter(new FileFilter() {
						public boolean accept(File file) {
							String filename = file.getName().toLowerCase();
							// 仅仅显示目录和EXCEL文件
							return filename.endsWith(".xls") || file.isDirectory();
						}

						public String getDescription() {
							return "EXCEL文件(.xls)";
						}
					});
					
					int result = jFileChooser.showOpenDialog(this);
					File selectedFile = null;
					if (result == JFileChooser.APPROVE_OPTION) {
						selectedFile = jFileChooser.getSelectedFile();
					}
					// On cancel, selectedFile stays null, so the table, fileName and outfilePath
					// keep their previous values.
					if(selectedFile!=null){				
						
			    	mTable.clearCellAttribute();
					String filePath = "";
					filePath = jFileChooser.getSelectedFile().getPath();
					fileName = jFileChooser.getSelectedFile().getName();
					// The parent directory is where dataVerify writes the error workbook.
					outfilePath = jFileChooser.getSelectedFile().getParent();
			         book = Workbook.getWorkbook(new File(filePath));//建立Excel的文件
			         // Only the first sheet is read, and row 0 is skipped as a header.
			         Sheet sheet=book.getSheet(0);
			         int row = sheet.getRows(); 
			         String [] columname={"BILL_NO","MAKEDATE","PAYER","PAYERBANK","PAYERACCOUNT","INPUTERNAME","REMARK","INCITEMCODE1","CHARGEMONEY1",
 		        		"INCITEMCODE2","CHARGEMONEY2","INCITEMCODE3","CHARGEMONEY3","INCITEMCODE4","CHARGEMONEY4","INCITEMCODE5","CHARGEMONEY5",
 		        		"INCITEMCODE6","CHARGEMONEY6","INCITEMCODE7","CHARGEMONEY7","INCITEMCODE8","CHARGEMONEY8"};
			         // Cell j of a row goes to columname[j], so columns must follow that order; a
			         // row wider than the 23 names throws, and the exception is caught below with
			         // the table left unchanged.
			         for (int i=1; i<row; i++) {
			        	int rowlength=sheet.getRow(i).length;
			        	
			          for(int j=0;j<rowlength;j++){
			        	  Cell cell=sheet.getCell(j,i);
			        	 
			        	  // Numbers are stored as String.valueOf of the double, so 12 becomes
			        	  // "12.0".
			        	  if(cell.getType()==(CellType.NUMBER)||cell.getType()==(CellType.NUMBER_FORMULA)){ 
			        		  double d_Value = ((NumberCell)cell).getValue();
			        	      rowdata.put(columname[j],String.valueOf(d_Value));
			        		  }
			        	   else if(cell.getType()==(CellType.DATE)||cell.getType()==(CellType.DATE_FORMULA)){
			        		 
			        		   Date  d_Value=((DateCell)cell).getDate();	        		  
			        		  
			          		   // Date cells are formatted with DateTimeUtils and its Java date
			          		   // pattern; other cell types keep their trimmed text.
			          		   rowdata.put(columname[j], DateTimeUtils.DateToString(d_Value,DateTimeUtils.JAVA_DATE_FORMATTER));
			        	   }
			        	   else {
			        		    rowdata.put(columname[j], cell.getContents().trim());
			        	   }
			          }
			          
			          // rowno keeps the sheet row index for error mapping, and WRONG_INFO starts
			          // blank so dataVerify can fill it.
			          rowdata.put("rowno",new Integer(i));
			          rowdata.put("WRONG_INFO","");
			          // One map is reused for every row, so a clone is stored and the map is
			          // cleared for the next row.
			          lstReceiveData.add(rowdata.clone());
			          rowdata.clear();
			         }
	
						// Replaces the whole table contents with the rows just read.
						mTable.setData(lstReceiveData);
			     
				}
			}
				 catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						// The read workbook is closed in finally whether or not parsing failed;
						// close errors are ignored.
						if (book != null) {
							try {
								book.close();
							} catch (Exception e) {
							}							
						}
						if (workbook != null) {
							try {
								workbook.close();
							} catch (Exception e2) {
							}							
						}
					}
	    }


	 /**
	  * Resets the bill type, receiver, cheque number and remark, but keeps both units and the
	  * table rows.
	  */
	 public void ClearValue()
	{

		lblBillTypeTitle.setText("<html><u>"
					+ "请选择缴款书样式" + "</u></html>");
		
		xmlBillType = null;
		txt_ReceiverID.setValue("");
		txt_Receiver.setValue("");
		txt_ReceiverAccount.setValue("");		
		txt_ReceiverBank.setValue("");
		txt_Cheque_NO.setValue("");
		txt_Remark.setValue("");
	}

	/**
	 * With a consign unit set, takes the default bill type from the same bill type query. It then
	 * searches receiver accounts and fills the account card only when exactly one account matches.
	 * With no consign unit it returns at once.
	 */
	public void AfterClickUnitDefault() {
		
		
		String sWhere="";
		
		 try {
			 if (field_Consign_EN_Id.equals(""))
	    		{
	    			return;
	    		}			  
				
	    		sWhere = "select t.*,t.bill_length+t.verify_length bill_totallen from untax_billname t where is_deleted=0";
	    		sWhere += getBillTypeWhere();
	    		sWhere += " order by t.chr_code";
				
	    		
		    	XMLData selData = beanCollectGather.getDefaultSqlValue(sWhere);
		    	
		        if(selData != null)
		    	{		
		        	lblBillTypeTitle.setText("<html><u>"+ selData.get("chr_name") + "</u></html>");
		    		xmlBillType = selData;
		    	}
    	
		        String condition = getReceiverWhere();
		    	Account_tableModel model = new Account_tableModel(2);
				model.setSearchCondition(condition);
				model.excuteQuery(1, 2, "");
				if(model.getData().size() == 1)
				{

				 XMLData data = (XMLData) model.getData().get(0);
		    	XMLData cardData = (XMLData) accountCard.getData();
		    	// Copies each query column into the card field named at the same index.
		    	for (int i = 0; i < model.getColumnId().length && data != null; i++)
					cardData.put(model.getNameField()[i], data.get(
							model.getColumnId()[i]));
		    	accountCard.setData(cardData);
				}

		 }catch(Exception e) {
	        	e.printStackTrace();
	        	return;
	        }

	}

	/**
	 * Only the save thread does anything. It disables the dialog, shows the progress frame and a
	 * wait cursor, runs dataVerify, then restores the dialog; on an exception it shows the message
	 * and restores it the same way.
	 */
	public void run() {
		ProgressFrame pf=null;
		try {
			if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
				setEnabled(false);
				pf = new ProgressFrame(this, "正在导入数据，请稍候......", false);
				// 锁定主面板
				// 等待光标
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				dataVerify();
				pf.dispose();
				setEnabled(true); // 主面板可用
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			new MessageBox(e.getMessage(), 1, 1).show();
			pf.dispose();
			setEnabled(true); // 主面板可用
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

	}

}
