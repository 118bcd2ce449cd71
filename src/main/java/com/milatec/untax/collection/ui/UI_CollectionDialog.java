/*
 * Drives a Swing dialog for entering, revising, browsing and printing a non-tax payment bill. The
 * header holds a collecting unit, an optional consigning unit, a bill style and number, a payment
 * mode and payer and receiver accounts; a detail table lists income items with quantity, standard
 * and amount. The constructors store mode flags and call newDialog, which builds the controls from
 * a layout definition, picks the service bean by login mode, presets the unit and a default bill
 * style, and wires cell-editor listeners that refill rows and recompute totals. Each change of
 * unit, consign flag, bill style or receiver rebuilds the income-item SQL filter through
 * resetItemCondition. Saving and printing first run DataCheck and verifyBillNO, then hand a header
 * map and the table rows to the direct-entry service, while setAfterClickSaveEnabled and
 * setAfterClickNextEnabled switch the form between locked and editable.
 */
package com.milatec.untax.collection.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FFlowLayoutPanel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTableColumnItem;
import com.milatec.pf.control.table.FTableModel;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.collection.ibs.IBS_CollectAccount;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.collection.operation.Account_tableModel;
import com.milatec.untax.frame.UT_UntaxDialog;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.NoCode_AssistComboxModel;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.UnTaxPrint;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * 非税征收缴款书录入对话框
 */

public class UI_CollectionDialog extends UT_UntaxDialog 
{
	private static final long serialVersionUID = -6401996564565417961L;
	/**
	 * Total bill number width, check characters included. It is overwritten from the chosen
	 * style's bill_totallen, which the style queries compute as bill_length plus verify_length.
	 * The default of 10 applies only until a style is chosen.
	 */
	protected int BILL_NO_LENGTH = 10;
	/**
	 * Count of trailing check characters in a bill number. The flow number is the first
	 * BILL_NO_LENGTH - BILL_NO_CHKLEN characters, so with the defaults 10 and 1 it is 9 characters
	 * long and the last one is the check code.
	 */
	protected int BILL_NO_CHKLEN = 1;
	
	/**
	 * Editor control of the table's "measure" column, looked up as "measure_sub". It is null when
	 * the table layout lacks it, and then the whole measure dropdown wiring in newDialog is
	 * skipped.
	 */
	private Control tab_col_Measure;
	/**
	 * Choice list shared by the measure editor and the measure column's render model. A unit the
	 * user types that is not yet listed is inserted at index 1, so both models are rebuilt from
	 * this same Vector.
	 */
	private Vector ref_Measure;
	private String field_Measuer;	//列表面板计量单位字段
	
	protected FPanel panel;
	protected FPanel panelOutTable;
	protected FCard cardList;
	/**
	 * Mode string, compared case-insensitively: add, renew, mod, switch, paytobank, browse,
	 * lateadd and latemod appear in this class. It decides which controls are enabled, which
	 * filters apply and whether bill numbers are checked on save.
	 */
	protected String sSaveType;
	/**
	 * Rows from getData are XMLData maps keyed by column id; this class reads and writes
	 * incitemid, chargenum, chargemoney, chargestandard, measure and unititem_id.
	 */
	protected FListPanel lTable;  //columnID必须为incitemid
	protected FTextField txt_Bill_NO;
	protected FLabel lbl_ReceiveType;
	protected FTextField txt_Cheque_NO;
	protected FAssistComboBox cbx_PM_Name;
	protected FTimeChooser time_MakeDate;
	/**
	 * Stays "" until a unit is chosen; getDefaultBillno returns "" for an empty unit id, and
	 * chooseConsignEN refuses to open while it is empty.
	 */
	protected String field_EN_Id = "";  //执收单位ID
	protected FTreeAssistInput tree_EN_Name;	//执收单位
	protected FLabel lbl_EN_Code;				//执收单位编码
	protected FCheckBox chk_IsConsign;
	/**
	 * Unit the bill is issued for: the collecting unit itself when the consign box is unchecked,
	 * the chosen consigning unit when checked, and "" while none is chosen. Pickers, filters and
	 * checks refuse to proceed or return an empty filter while it is "".
	 */
	public String field_Consign_EN_Id = "";
	protected String field_Consign_EN_Code;
	protected String field_Consign_EN_Name;
	/**
	 * Set to 1 by the five-argument constructor to switch to notice styles: label texts change,
	 * style queries filter on isnotice, and getDefaultBillnoAll numbers by incrementing the
	 * current number.
	 */
	private int IsNotice = 0;
	protected FTextField txt_ReceiverID;
	protected FTextField txt_Receiver;
	protected FTextField txt_PayerID;
	protected FTextField txt_Payer;
	protected FTextField txt_PayerAccount;
	protected FTextField txt_PayerBank;
	protected FTextField txt_ReceiverAccount;
	protected FTextField txt_ReceiverBank;
	protected FAssistComboBox tab_cbx_Measure;
	protected FTreeAssistInput tab_tree_ItemId = null;
	protected FTextField txt_Remark;	
	protected String field_UserName = "";	//用户名称
	protected FLabel lbl_Rg_Code;			//行政区划
	/**
	 * Id of the saved bill. "-1" marks an unsaved bill for Print; SaveDb replaces it with the id
	 * the service returns.
	 */
	protected String field_Main_Id;
	/**
	 * "3" limits selectable styles to direct 0 or 2, any other value (including null) to direct 0
	 * or 1. It is also saved as receivetype.
	 */
	protected String field_ReceiveType;
	protected IBS_Collection beanCollection;

	protected FLabel lbl_SumMoney;   	//合计金额
	protected FLabel lbl_CapsMoney;  	//合计大写
	protected JButton btnPay = null;
	protected JButton btnRec = null;
	private FCard accountCard;
	protected FLabel lblConsign_EN;		//委托单位Label
	protected FLabel lblBillTypeTitle;		//票据样式Label
	private FCheckBox chbIsAutoSavePayer = null;	//是否保留已填写的明细
	/**
	 * When false and the consign box is unchecked, getBillTypeWhere and getReceiverWhere return "
	 * and 1=0" so no style or account matches, and AfterClickUnitDefault stops early. Bank mode
	 * and late entry force it to true.
	 */
	protected boolean bEnHasUnitItemUserPurview = false;		//执收单位是否有单位项目授权
	/**
	 * Row of untax_billname plus bill_totallen; null means no style is chosen. DataCheck,
	 * resetItemCondition, CheckDetailInput, Print and the next-bill reset read it.
	 */
	protected XMLData xmlBillType = null;	//当前缴款书选择的票据样式
	/**
	 * "true" marks a bill that was already printed: in mod mode setListEnable hides the print
	 * button, and SaveDb then re-verifies a changed number or style.
	 */
	public String sPrintFlag="false";
	/**
	 * Together with sOldBillNo, the pair SaveDb compares against the current style and number; an
	 * unchanged pair skips verifyBillNO.
	 */
	public String sOldBillType="";//原有的单据类型
	public String sOldBillNo="";//原有的票据号码
	protected FLabel reqBillTypeTitle;		//通知单号码前面的文字
	protected FTextField txt_Req_NO;   //通知单号码
	protected FLabel lbl_verifyid;
	protected XMLData reqBillType = null;
	
	protected FLabel file_title;
	protected FCheckBox is_Notice;
	
	//所在单位选择方式，1时按银行方式选择单位
	private int bankflag = 0;

	/**
	 * "1" (the default) keeps only items whose item sort has agentflag 0, "2" keeps agentflag 1;
	 * any other value adds no such filter in resetItemCondition.
	 */
	private String supplyflag = "1";
	//附属表格显示Id
	private static String COLLECTION_LIST_TABLE_ID;

	/**
	 * Compared with the centralized-remittance entry title in the cell listeners to choose between
	 * pricing rules.
	 */
	private String title = "";

	public UI_CollectionDialog(String sTitle, String urlType, String saveType,String listTableID,int isNotice) 
	{
		super(sTitle);
		// Must be set before newDialog, because init already picks the style label text from it.
		IsNotice = isNotice;
		newDialog(sTitle, urlType, saveType, listTableID);
	}

	public UI_CollectionDialog(int bankflag, String sTitle, String urlType, String saveType,String listTableID) 
	{
		super(sTitle);
		// Read in newDialog to choose the bank unit search condition, so it is set first.
		this.bankflag = bankflag;
		newDialog(sTitle, urlType, saveType, listTableID);
	}

	public UI_CollectionDialog(String sTitle, String urlType, String saveType,String listTableID) 
	{
		super(sTitle);
		newDialog(sTitle, urlType, saveType, listTableID);
	}

	/**
	 * @param sTitle
	 * @param urlType
	 * @param saveType
	 * @param receiveType 收款方式
	 * @param supplyflag 1、2时按项目分类的代收标志过滤收入项目
	 */
	public UI_CollectionDialog(String sTitle, String urlType, String saveType, String receiveType, String supplyflag, String listTableID) 
	{
		super(sTitle);
		// Both values are read later: supplyflag by resetItemCondition, field_ReceiveType by
		// getBillTypeWhere and SaveDb.
		this.supplyflag = supplyflag;
		this.field_ReceiveType = receiveType;
		newDialog(sTitle, urlType, saveType,listTableID);
	}
	
	public void newDialog(String sTitle, String urlType, String saveType,String listTableID) 
	{
		// Any exception during setup is printed and shown in a message box, and the dialog stays
		// partly built.
		try 
		{
			// The layout named by urlType is loaded; every other header control is looked up by id
			// below the "panel_main" root.
			UIControlFactory factory = new UIControlFactory(urlType);
			panel = (FPanel) factory.createControlById("panel_main");
			sSaveType = saveType; // add|mod 填写缴款书|修改缴款书
			this.title = sTitle;
			// Assigned before init, which creates the detail table from this id.
			COLLECTION_LIST_TABLE_ID = listTableID;
			// 加载操作接口业务BEAN
			if (Global.loginmode == 0){
				// Login mode 0 loads the service from the local Spring configuration; any other
				// mode fetches the off-server bean through the session.
				BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
				beanCollection = (IBS_Collection) beanFac.getBean("UnTax.Collection_Service");
			} else 
				beanCollection = (IBS_Collection) SessionUtil.getOffServerBean("UnTax.Off_Collection_Service");
			// 初始化控件
			init();

			// 初始化执收单位相关事宜.
			if (sSaveType.equalsIgnoreCase("add") || sSaveType.equalsIgnoreCase("renew"))
			{
				// In add and renew modes the user's default unit is preselected; a null result
				// leaves the unit empty and the user must pick one.
				XMLData xml_Ien = beanCollection.getDefaultUserEnterprise();
				if (xml_Ien != null) {
					// Having a default unit counts as holding unit-item rights, so the style and
					// account filters do not collapse to " and 1=0".
					bEnHasUnitItemUserPurview = true;

					field_Consign_EN_Id = (String) xml_Ien.get("chr_id");
					field_Consign_EN_Code = (String) xml_Ien.get("chr_code");
					field_Consign_EN_Name = (String) xml_Ien.get("chr_name");
					// The form starts unconsigned, so the collecting unit and the unit the bill is
					// for are the same.
					field_EN_Id = field_Consign_EN_Id;
					lbl_EN_Code.setTitle(field_Consign_EN_Code);
					tree_EN_Name.setValue(field_Consign_EN_Name);
					
					// Picks the default bill style, fills the account card when exactly one
					// receiver account matches, and then rebuilds the item filter.
					AfterClickUnitDefault();
				}
			}  

			//集中汇缴数据转入
			if (sSaveType.equalsIgnoreCase("switch"))
			{
				// In switch mode the unit comes from getFinanceUnitList and the unit tree is
				// disabled so it cannot be changed.
				tree_EN_Name.setEnabled(false);

				XMLData xml_Ien = beanCollection.getFinanceUnitList();
				if(xml_Ien != null)
				{
					bEnHasUnitItemUserPurview = true;

					field_Consign_EN_Id   = (String) xml_Ien.get("chr_id");
					field_Consign_EN_Code = (String) xml_Ien.get("chr_code"); 
					field_Consign_EN_Name = (String) xml_Ien.get("chr_name");
					field_EN_Id = field_Consign_EN_Id;

					lbl_EN_Code.setTitle(field_Consign_EN_Code);
					tree_EN_Name.setValue(field_Consign_EN_Name);

					AfterClickUnitDefault();
				}
			}
			
			//设置用户所属行政区划
			lbl_Rg_Code.setTitle(beanCollection.getRgcodeByUserID(Global.getUserId()));

			// Only the first key listener registered on the bill-number editor is removed; any
			// further listeners stay.
			if (txt_Bill_NO.getEditor().getKeyListeners().length > 0) {
				txt_Bill_NO.getEditor().removeKeyListener(txt_Bill_NO.getEditor().getKeyListeners()[0]);
			}
			// Bank mode and late entry search units through getBankEnterpriseSql and grant
			// unit-item rights unconditionally; other modes use the collect-enterprise condition
			// for an unconsigned unit.
			if(bankflag==1 || sSaveType.equalsIgnoreCase("lateadd") || sSaveType.equalsIgnoreCase("latemod")) {
				tree_EN_Name.setSearchCondition(beanCollection.getBankEnterpriseSql());
				bEnHasUnitItemUserPurview=true;				
			}
			else {
				tree_EN_Name.setSearchCondition(beanCollection.getCollectEnterpriseSql(false));
			}
			// Only leaf units can be picked, so a parent node never becomes field_EN_Id.
			tree_EN_Name.setOnlyLeafCanBeSelected(true);
			field_UserName = Global.getUserName();
			
			// The make date defaults to the service's current date rather than the client clock.
			String nowDate = beanCollection.getNowDate();
			time_MakeDate.setValue(nowDate);
			
			//默认隐藏支票号
			txt_Cheque_NO.setVisible(false);
			
			// The table layout must define incitemid_sub, since tab_tree_ItemId is used here
			// without a null check.
			tab_tree_ItemId.setOnlyLeafCanBeSelected(true);
			tab_tree_ItemId.setVerifyInputWhenFocusTarget(true);

				//列表中增加计量单位下拉控件
				field_Measuer = "measure";
				tab_col_Measure=lTable.getSubControl(field_Measuer+"_sub");
				if(tab_col_Measure!=null)
				{
					// When the service returns null, a one-element list holding null is used,
					// which keeps a blank entry at index 0 below the insert position used for
					// typed units.
					ref_Measure = beanCollection.getMeasure();
					if(ref_Measure==null)
					{
						ref_Measure = new Vector();
						ref_Measure.add(0,null);
					}
					
					((FComboBox)tab_col_Measure).setRefModel(ref_Measure);
					// The column renders with the editor's own model, so displayed values match
					// the choices offered.
					FBaseTableColumn col_Measure = (FBaseTableColumn)lTable.getSubControl(field_Measuer);
					col_Measure.setRefModel(((FComboBox)tab_col_Measure).getRefModel());
					
					lTable.getColumnById(field_Measuer).getCellEditor().addCellEditorListener(new CellEditorListener(){
						
						public void editingCanceled(ChangeEvent e) {
						}

						// Adds a typed unit that is not yet in the list. Example: with the list
						// [null, "kg"], typing "t" gives [null, "t", "kg"], both models are
						// rebuilt and index 1 ("t") is selected. Blank or null text is ignored.
						public void editingStopped(ChangeEvent e) {
							// 输入了下拉列表中没有的计量单位时，加入列表
							if (!ref_Measure.contains(((FComboBox)tab_col_Measure).getText()) 
									&& ((FComboBox)tab_col_Measure).getText()!=null
									&& !((FComboBox)tab_col_Measure).getText().toString().trim().equalsIgnoreCase("")) 
							{
								String value = ((FComboBox)tab_col_Measure).getText();
								// Inserting at index 1 leaves index 0 in place, and the
								// setSelectedIndex(1) below relies on the new unit sitting exactly
								// there.
								ref_Measure.add(1,value);
								
								((FComboBox)tab_col_Measure).setRefModel(ref_Measure);
								FBaseTableColumn column = (FBaseTableColumn) lTable.getSubControl(field_Measuer);
								column.setRefModel(((FComboBox)tab_col_Measure).getRefModel());
								
								((FComboBox)tab_col_Measure).setValue(value);
								((FComboBox)tab_col_Measure).setSelectedIndex(1);
							}
							
						}
						
					});
				}
			
			//根据收入项目选择更新计量单位
			lTable.getColumnById("incitemid").getCellEditor().addCellEditorListener(new CellEditorListener(){
				
				public void editingCanceled(ChangeEvent e) {
				}

				// After an income item is chosen, the row is refilled from the unit-item
				// definition of the consigning unit, then the table is repainted and the totals
				// are recomputed.
				public void editingStopped(ChangeEvent e) {
					try
					{
						XMLData xmlRow = lTable.getCurrentRow();
						// Under the centralized-remittance title with charge standard setting "1",
						// only unititem_id is copied; quantity, measure, standard and amount are
						// left as entered.
						if (title.equals("集中汇缴录入") && Util.getChargeStand().equals("1")) //按单位项目定义标准
						{
							if (tab_tree_ItemId!=null)
							{
								XMLData xmlTemp = beanCollection.getIncItemInfo(field_Consign_EN_Id,(String)xmlRow.get("incitemid"));
								if (xmlTemp != null) {
									xmlRow.put("unititem_id", xmlTemp.get("unititem_id"));
								}
							}
						} else //按征收管理定义标准
						{
							// An empty quantity defaults to 1, so a fixed price computed below
							// equals the single price.
							if (xmlRow.get("chargenum")==null || xmlRow.get("chargenum").equals(""))
							{
								xmlRow.put("chargenum", new BigDecimal(1.00));
							}
							if (tab_tree_ItemId!=null)
							{
								XMLData xmlTemp = beanCollection.getIncItemInfo(field_Consign_EN_Id,(String)xmlRow.get("incitemid"));
								if (xmlTemp != null)
								{
									xmlRow.put("unititem_id", xmlTemp.get("unititem_id"));
									xmlRow.put("measure",xmlTemp.get("measure"));
									
									// Only fee standard type 1 with a positive upper limit writes
									// chargestandard; rows of other types keep whatever the user
									// entered.
									if (Util.ObjToInt(xmlTemp.get("feestandardtype"),0)==1 && MathTool.parse((String)xmlTemp.get("uplimit")) > 0)
									{
										// Limits more than 0.001 apart are stored as the range
										// "low—high", which CheckDetailInput later splits on "—";
										// equal limits are treated as a fixed price and the amount
										// is computed.
										if(Math.abs(MathTool.parse((String)xmlTemp.get("uplimit"))-MathTool.parse((String)xmlTemp.get("lowlimit"))) > 0.001)
											xmlRow.put("chargestandard",
												Util.UIValueToDBValue(xmlTemp.get("lowlimit"),"")
												+ "—"
												+ Util.UIValueToDBValue(xmlTemp.get("uplimit"),""));
										else
										{
											xmlRow.put("chargestandard",
												Util.UIValueToDBValue(xmlTemp.get("lowlimit"),""));									
										
											// Example: chargenum 3 and lowlimit 2.50 give 7.50,
											// stored as the string "7.5".
											BigDecimal num = new BigDecimal(xmlRow.get("chargenum").toString());
											BigDecimal money = new BigDecimal(xmlTemp.get("lowlimit").toString());
											money = money.multiply(num);								
											
											xmlRow.put("chargemoney", String.valueOf(money.doubleValue()));	
										}												
									}
								}
							}
						}
						
						// Values are written straight into the row map, so the table is repainted
						// to show them.
						lTable.repaint();
						// The total is recomputed over all rows, shown with 2 decimals and as the
						// Chinese capital amount.
						double db_Sum = getListSumMoney(lTable.getData(),"chargemoney");
						lbl_SumMoney.setTitle(MathTool.convert(db_Sum, 2, true));
						lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(db_Sum));
					} catch(Exception err)
					{
						// Errors are only printed; the row may already be partly updated.
						System.out.println("非税征收解缴录入（收入项目选择）:"+err.toString());
					}
				}
				
			});
			
			
			//录入数量离开焦点时处理计算金额
			lTable.getColumnById("chargenum").getCellEditor().addCellEditorListener(new CellEditorListener(){
				
				public void editingCanceled(ChangeEvent e) {
				}

				// Repeats the income-item refresh on quantity edits, so a fixed-price amount
				// follows the new quantity: quantity 2 with a fixed 15 gives chargemoney "30.0".
				public void editingStopped(ChangeEvent e) {
					try
					{
						XMLData xmlRow = lTable.getCurrentRow();
						
						if (title.equals("集中汇缴录入") &&  Util.getChargeStand().equals("1")) //按单位项目定义标准
						{
							if (tab_tree_ItemId!=null)
							{
								XMLData xmlTemp = beanCollection.getIncItemInfo(field_Consign_EN_Id,(String)xmlRow.get("incitemid"));
								if (xmlTemp != null)
								{
									xmlRow.put("unititem_id", xmlTemp.get("unititem_id"));
								}
							}
						}
						else //按征收管理定义标准
						{
							if (xmlRow.get("chargenum")==null || xmlRow.get("chargenum").equals(""))
							{
								xmlRow.put("chargenum", new BigDecimal(1.00));
							}
							if (tab_tree_ItemId!=null)
							{
								XMLData xmlTemp = beanCollection.getIncItemInfo(field_Consign_EN_Id,(String)xmlRow.get("incitemid"));
								if (xmlTemp != null)
								{
									xmlRow.put("unititem_id", xmlTemp.get("unititem_id"));
									xmlRow.put("measure",xmlTemp.get("measure"));
									
									if (Util.ObjToInt(xmlTemp.get("feestandardtype"),0)==1 && MathTool.parse((String)xmlTemp.get("uplimit")) > 0)
									{
										if(Math.abs(MathTool.parse((String)xmlTemp.get("uplimit"))-MathTool.parse((String)xmlTemp.get("lowlimit"))) > 0.001)
											xmlRow.put("chargestandard",
												Util.UIValueToDBValue(xmlTemp.get("lowlimit"),"")
												+ "—"
												+ Util.UIValueToDBValue(xmlTemp.get("uplimit"),""));
										else
										{
											xmlRow.put("chargestandard",
												Util.UIValueToDBValue(xmlTemp.get("lowlimit"),""));									
										
											// Quantity is read back as a string, so a value the
											// user typed and the default BigDecimal both convert.
											BigDecimal num = new BigDecimal(xmlRow.get("chargenum").toString());
											BigDecimal money = new BigDecimal(xmlTemp.get("lowlimit").toString());
											money = money.multiply(num);								
											
											xmlRow.put("chargemoney", String.valueOf(money.doubleValue()));	
										}												
									}
								}
							}
						}
						
						lTable.repaint();
						double db_Sum = getListSumMoney(lTable.getData(),"chargemoney");
						lbl_SumMoney.setTitle(MathTool.convert(db_Sum, 2, true));
						lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(db_Sum));
					} catch(Exception err)
					{
						System.out.println("非税征收解缴录入（收入项目选择）:"+err.toString());
					}
				}
				
			});
						
			
			lTable.getColumnById("chargemoney").getCellEditor().addCellEditorListener(new CellEditorListener(){
				
				public void editingCanceled(ChangeEvent e) {
				}

				// Amount edits only re-total; the amount is not checked against the standard until
				// CheckDetailInput.
				public void editingStopped(ChangeEvent e) {
					double db_Money = getListSumMoney(lTable.getData(),"chargemoney");
					lbl_SumMoney.setTitle(MathTool.convert(db_Money, 2, true));
					lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(db_Money));
				}
				
			});
			
			getContentPane().add(panel);
			// Fixed size of 920 by 620, centred on the screen.
			Dimension d = new Dimension(920, 620);
			setSize(d);
			setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width)
							/ 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height)
							/ 2);
			
			// Each button control found in the dialog gets a RefAdapter that dispatches its action
			// to this dialog; the loop also prints every control it finds.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":" + list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			
			// These listeners route to valueChanged and are registered after the initial unit,
			// date and payment-mode values are set above.
			cbx_PM_Name.addValueChangeListener( new RefValueChange( this ) );
			chk_IsConsign.addValueChangeListener(new RefValueChange(this));
			tree_EN_Name.addValueChangeListener(new RefValueChange(this));

		} catch (Exception err) 
		{
			err.printStackTrace();
			System.out.println("非税征收解缴录入:"+err.toString());
			new MessageBox("非税征收解缴录入:" + err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 初始化各控件
	 */
	public void init() throws Exception 
	{
		// The style title acts as a link: a click reaches mouseClicked, which opens
		// chooseBillType.
		lblBillTypeTitle = (FLabel) panel.getSubControl("billtitle");
		lblBillTypeTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (IsNotice == 1) {
			lblBillTypeTitle.setText("<html><u>" + "请选择通知单样式" + "</u></html>");
		} else {
			lblBillTypeTitle.setText("<html><u>" + "请选择缴款书样式" + "</u></html>");
		}
		// setListEnable and setAfterClickSaveEnabled remove the first mouse listener to turn the
		// link off; setAfterClickNextEnabled adds one back only when none is left.
		lblBillTypeTitle.addMouseListener(new RefMouseAdapter(this));

		cardList = (FCard) panel.getSubControl("card");
		lbl_Rg_Code = (FLabel) panel.getSubControl("rg_code");
		lbl_Rg_Code.setTitle(Global.getCurrRegion());
		txt_Bill_NO = (FTextField) panel.getSubControl("bill_no");
		txt_Bill_NO.getEditor().setForeground(Color.red);
		Font f = txt_Bill_NO.getFont();
		// XOR with BOLD toggles boldness: a plain font becomes bold and a bold one becomes plain,
		// both at size 14.
		txt_Bill_NO.getEditor().setFont(new Font( f.getName(), f.getStyle() ^ Font.BOLD, 14 ) );
		lbl_ReceiveType = (FLabel) panel.getSubControl("receivetype");
		txt_Cheque_NO = (FTextField) panel.getSubControl("cheque_no");
		txt_Cheque_NO.setForeground(Color.red);
		cbx_PM_Name = (FAssistComboBox) panel.getSubControl("pm_name");
		// Payment modes come from UNTAX_PAYMODE with chr_name and is_cash; is_cash "0" later shows
		// the cheque number and enables the enrol button.
		cbx_PM_Name.setRefModel( new NoCode_AssistComboxModel( "UNTAX_PAYMODE",
			StringUtil.split( "chr_name,is_cash" ) ) );
		
		try {
			// The first mode is preselected; if the list is empty or the lookup fails, the
			// exception is swallowed and nothing is selected.
			cbx_PM_Name.setValue(((XMLData)((NoCode_AssistComboxModel)cbx_PM_Name.getRefModel()).getData().get(0)).get("chr_id"));
		} catch (Exception e) {
		}
		time_MakeDate = (FTimeChooser) panel.getSubControl("makedate");
		tree_EN_Name = (FTreeAssistInput) panel.getSubControl("en_name");
		// The unit name cannot be typed; it changes only through a tree selection or the code in
		// newDialog and valueChanged.
		tree_EN_Name.setEditable(false);
		tree_EN_Name.setIsSetActualValue((true));
		lbl_EN_Code = (FLabel) panel.getSubControl("en_code");
		chk_IsConsign = (FCheckBox) panel.getSubControl("isconsign");
		
		// 存在该控件的判断
		lblConsign_EN = (FLabel) panel.getSubControl("consign_en");
		// The consign label is optional in the layout and stays hidden until the consign box is
		// checked.
		if (lblConsign_EN != null)
		{
			lblConsign_EN.setVisible(false);
			lblConsign_EN.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			lblConsign_EN.setText("<html><u>" + "请选择委托单位" + "</u></html>");
			lblConsign_EN.addMouseListener(new RefMouseAdapter(this));
		}

		txt_PayerID = (FTextField) panel.getSubControl("payerid");
		txt_Payer = (FTextField) panel.getSubControl("payer");
		txt_PayerAccount = (FTextField) panel.getSubControl("payeraccount");
		txt_PayerBank = (FTextField) panel.getSubControl("payerbank");
		txt_ReceiverID = (FTextField) panel.getSubControl("receiverid");      
		txt_Receiver = (FTextField) panel.getSubControl("receiver");
		txt_ReceiverAccount = (FTextField) panel.getSubControl("receiveraccount");
		txt_ReceiverBank = (FTextField) panel.getSubControl("receiverbank");
		
		// The account card carries the payer and receiver fields; the assist dialogs and
		// AfterClickUnitDefault write into it with setData.
		accountCard = (FCard) panel.getSubControl("accountcard");
		
		// Preferred size shared by the two "…" picker buttons.
		Dimension tableSelecte = new Dimension(10, 20);
		
		FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
		btnPay = new JButton();
		btnPay.setText("…");
		btnPay.setPreferredSize(tableSelecte);
		paychoose.add(btnPay);
		// The adapter is given a method name, so a click calls payerClick; the receiver button
		// below calls receiverClick.
		btnPay.addActionListener(new RefAdapter(this, "payerClick"));
		
		FPanel recchoose = (FPanel) panel.getSubControl("recchoose");
		btnRec = new JButton();
		btnRec.setText("…");
		btnRec.setPreferredSize(tableSelecte);
		recchoose.add(btnRec);
		btnRec.addActionListener(new RefAdapter(this, "receiverClick"));

		lbl_CapsMoney = (FLabel) panel.getSubControl("capsmoney");
		lbl_SumMoney = (FLabel) panel.getSubControl("summoney");
		txt_Remark = (FTextField) panel.getSubControl("remark");
		// Built from the static table id, which newDialog sets before calling init.
		lTable = new FListPanel();
		lTable.create(COLLECTION_LIST_TABLE_ID);
		
		String field_IncItemName = "incitemid";
		// When the layout has no incitemid_sub, tab_tree_ItemId stays null; the cell listeners
		// check for that, while newDialog and resetItemCondition use it directly.
		if (lTable.getSubControl(field_IncItemName + "_sub")!=null) 
			tab_tree_ItemId = (FTreeAssistInput) lTable.getSubControl(field_IncItemName + "_sub");
		
		panelOutTable = (FPanel) panel.getSubControl("lTable");
		panelOutTable.add(lTable);
		
		// 该控件可能不存在
		if( panel.getSubControl("isautomemory") != null )
			chbIsAutoSavePayer = (FCheckBox)panel.getSubControl("isautomemory");
	}

	/**
	 * 监听处理控件值变化
	 * 
	 * @param e ValueChangeEvent
	 */
	public void valueChanged(ValueChangeEvent e) 
	{
		// Events are ignored while the dialog is hidden, so values set during construction cause
		// no side effects here.
		if (!this.isVisible())
			return;
		// 取得触发控件的ID
		String id = "";
		try {
			// The id is read through a reflective getId call; if the source has none, the error is
			// logged and the event is dropped.
			java.lang.reflect.Method m = e.getSource().getClass().getMethod(
					"getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// is_cash "0" shows the cheque number field and enables btn_enrol; any other value hides
		// and disables them.
		if (id.equalsIgnoreCase("pm_name")) 
		{ 
			// 结算方式控件，根据结算方式显示或者隐藏支票号
			txt_Cheque_NO.setVisible("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));

			Control ct_Panel = panel.getSubControl("panel_button");
			if(ct_Panel != null)
			{
				FFlowLayoutPanel flpanel = (FFlowLayoutPanel)ct_Panel;
				if(flpanel.getSubControl("btn_enrol")!=null){
					((JComponent)flpanel.getSubControl("btn_enrol")).setEnabled("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));
					
				}
				
			}
		} 
		else if (id.equalsIgnoreCase("isconsign")) 
		{
			// In paytobank and browse modes the consign flag cannot change anything.
			if (sSaveType.equalsIgnoreCase("paytobank") || sSaveType.equalsIgnoreCase("browse"))
			{
				return;
			}

			if(lblConsign_EN != null)
			{
				// The consign label is visible exactly while the box is checked, and its text
				// resets to the prompt.
				lblConsign_EN.setVisible((Boolean)chk_IsConsign.getValue());
				lblConsign_EN.setText("<html><u>" + "请选择委托单位" + "</u></html>");
			}
			String s_En_Condition;
			// The unit tree is refiltered by the consign flag; bank mode replaces the filter with
			// a fixed condition that lists the ancestors of units owning enabled leaf unit items.
			s_En_Condition = beanCollection.getCollectEnterpriseSql((Boolean) chk_IsConsign.getValue());
			if(bankflag==1)
			{
				s_En_Condition="and is_deleted=0 connect by chr_id=prior parent_id \n start with chr_id in (select ien_id from untax_unit_item \n where isend=1 and is_deleted=0 and enabled=1 )";
			}
			tree_EN_Name.setSearchCondition(s_En_Condition);

			// 非委托收款
			if (chk_IsConsign.getValue().equals(Boolean.FALSE)) {
				XMLData xmlConsignEN = beanCollection.getEnterPriseInfo(field_EN_Id);
				field_Consign_EN_Id = field_EN_Id;
				field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");
				field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");

				ClearValue();
				// 如果单位用户具有任一单位项目授权
				// 那么缺省该人所属的单位票据样式
				AfterClickUnitDefault();
			} else {
				field_Consign_EN_Id = "";
				field_Consign_EN_Code = "";
				field_Consign_EN_Name = "";

				ClearValue();
			}
		} 
		else if (id.equalsIgnoreCase("en_name"))
		{
			// The chosen unit's id, code and name come from the selected tree row; rights are
			// rechecked through the service and forced to true in bank mode and late entry.
			XMLData xmlEN = tree_EN_Name.getSelectedData();
			field_EN_Id = xmlEN.get("chr_id").toString();
			lbl_EN_Code.setTitle(xmlEN.get("chr_code").toString());
			tree_EN_Name.setValue(xmlEN.get("chr_name"));
			bEnHasUnitItemUserPurview = beanCollection.CheckEnIsUnitItemUserEn(field_EN_Id);
			if(bankflag==1 || sSaveType.equalsIgnoreCase("lateadd") || sSaveType.equalsIgnoreCase("latemod")) {
				bEnHasUnitItemUserPurview=true;				
			}

			// 非委托收款
			if (chk_IsConsign.getValue().equals(Boolean.FALSE))
			{
				field_Consign_EN_Id = field_EN_Id;
				field_Consign_EN_Code = (String) xmlEN.get("chr_code");
				field_Consign_EN_Name = (String) xmlEN.get("chr_name");
			}
			else
			{
				field_Consign_EN_Id = "";
				field_Consign_EN_Code = "";
				field_Consign_EN_Name = "";
				if(lblConsign_EN != null)
					lblConsign_EN.setText("<html><u>" + "请选择委托单位" + "</u></html>");
			}

			// Any unit change clears the form, detail rows included, before the default style is
			// picked.
			ClearValue();
			// 如果单位用户具有任一单位项目授权
			// 那么缺省该人所属的单位票据样式
			AfterClickUnitDefault();
		}else if(id.equalsIgnoreCase("isnotice")){
			// The notice box toggles the visibility of the notice-number prompt and field
			// together.
			if(this.is_Notice.getValue().equals(Boolean.FALSE)) {
				//没有通知单就不显示通知单文字
				reqBillTypeTitle.setVisible(false);
				txt_Req_NO.setVisible(false);
			}else{
				reqBillTypeTitle.setVisible(true);
				txt_Req_NO.setVisible(true);
			}
		}
	}
	
	/**
	 * 鼠标点击监听事件
	 * @param e MouseEvent
	 */
	public void mouseClicked(MouseEvent e) 
	{
		// 取得触发控件ID
		String id = "";
		try {
			java.lang.reflect.Method m = e.getSource().getClass().getMethod(
					"getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Only a single left click opens a picker.
		if (id.equalsIgnoreCase("billtitle") && e.getButton() == e.BUTTON1
				&& e.getClickCount() == 1) 
		{
			chooseBillType();
		}
		
		if (id.equalsIgnoreCase("consign_en") && e.getButton()==e.BUTTON1 && e.getClickCount()==1)
		{
			chooseConsignEN();
		}
	}

	/**
	 * 选择票据样式
	 */
	private void chooseBillType() 
	{
		try
		{
			// Styles must be undeleted and match the notice flag; except in paytobank mode, a unit
			// must be chosen first and the unit-item filter from getBillTypeWhere is appended.
			String sWhere = "and is_deleted=0";
			//通知单标识
			sWhere+=" and isnotice=" + String.valueOf(IsNotice);
			//如果是普通的缴款书，需要自己的单位项目
			if(!sSaveType.equalsIgnoreCase("paytobank"))
			{
				// An empty bill unit gets a message naming the collecting or the consigning unit,
				// depending on the consign box.
				if (field_Consign_EN_Id.equals(""))
				{
					if (chk_IsConsign.getValue().equals(Boolean.FALSE))
						new MessageBox("请先选择执收单位!", 2, 1).show();
					else
						new MessageBox("请先选择委托单位!", 2, 1).show();
					return;
				}
				sWhere += getBillTypeWhere();
			}
			
			// bill_totallen is computed in the query as bill_length plus verify_length and read
			// below into BILL_NO_LENGTH.
			String sql = "select t.*,t.bill_length+t.verify_length bill_totallen from untax_billname t where 1=1 "+sWhere+" order by chr_code";
			System.out.println("选择票据名称ＳＱＬ： " + sql);
			List lstTree = beanCollection.getSqlValue(sql);
				
			XMLData xmlTree = new XMLData();
			xmlTree.put("row", lstTree);
				
			XMLData selData = null;
			if (IsNotice == 1) {
				selData = Util.TreeChooseDialog(this, "通知单样式选择", xmlTree,true);
			}else{
				selData = Util.TreeChooseDialog(this, "票据样式选择", xmlTree,true);
			}
			// Cancelling leaves the previous style; the item filter is still rebuilt afterwards.
			if (selData != null) 
			{
				lblBillTypeTitle.setText("<html><u>" + selData.get("chr_name")+ "</u></html>");
				xmlBillType = selData;

				//取票据长度
				BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"),0);
				BILL_NO_CHKLEN = Util.ObjToInt(xmlBillType.get("verify_length"),0);
				
				//取当前默认票号
				if(bankflag==1) {
					txt_Bill_NO.setValue(getDefaultBillno(
						(String) xmlBillType.get("chr_id"), beanCollection.getEnId()));
				}
				else {
					txt_Bill_NO.setValue(getDefaultBillno(
						(String) xmlBillType.get("chr_id"), field_EN_Id));
					System.out.println("当前票号是：" + txt_Bill_NO.getValue());
				}	
			}

			if(!sSaveType.equalsIgnoreCase("paytobank"))
				resetItemCondition();
		} catch (Exception e1) 
		{
			new MessageBox(e1.getMessage(), 2, 1).show();
		}
	}
	
	/**
	 * 选择委托单位
	 */
	private void chooseConsignEN() 
	{
		try
		{
			// A collecting unit is required, because the consigning candidates come from
			// getCollectConsignEnterpriseSql for that unit.
			if (this.field_EN_Id.equals(""))
			{
				new MessageBox("请先选择执收单位!", 2, 1).show();
				return;
			}

			String str_Condition = beanCollection.getCollectConsignEnterpriseSql(this.field_EN_Id);

			XMLData selData = Util.TreeChooseDialog(this, "委托单位选择", "IEN", str_Condition, true);
			if (selData != null) 
			{
				field_Consign_EN_Id   = (String)selData.get("chr_id");
				field_Consign_EN_Code = (String)selData.get("chr_code");
				field_Consign_EN_Name = (String)selData.get("chr_name");
				lblConsign_EN.setText("<html><u>" + field_Consign_EN_Name + "</u></html>");
				
				// 如果单位用户具有该委托单位任一单位项目授权
				// 那么缺省该人所属的单位票据样式
				ClearValue();
				AfterClickUnitDefault();
			}
		} catch (Exception e1) 
		{
			new MessageBox(e1.getMessage(), 2, 1).show();
			return;
		}
	}
	
	/**
	 * 设置明细可写性
	 * @throws Exception
	 */
	protected void setListEnable() throws Exception 
	{
		// Nothing happens when the layout has no panel_button.
		Control ct_Panel = panel.getSubControl("panel_button");
		if(ct_Panel != null)
		{
			FFlowLayoutPanel flpanel = (FFlowLayoutPanel)ct_Panel;
			// paytobank and browse lock the header and the table; browse additionally turns off
			// the style link, disables the bill number and hides the pay button, which paytobank
			// leaves visible.
			if (sSaveType.equalsIgnoreCase("paytobank")
					|| sSaveType.equalsIgnoreCase("browse")) 
			{
				// 向银行缴款或是浏览，所有弹出选择都没有权限了
				if (sSaveType.equalsIgnoreCase("browse"))
				{
					if(lblBillTypeTitle.getMouseListeners().length > 0)
					{
						lblBillTypeTitle.removeMouseListener(lblBillTypeTitle.getMouseListeners()[0]);
						lblBillTypeTitle.setCursor(Cursor.getDefaultCursor());
					}
					txt_Bill_NO.getEditor().setEnabled(false);
					
					if(flpanel.getSubControl("btn_pay") != null)
						((JComponent)flpanel.getSubControl("btn_pay")).setVisible(false);
				}

				if(lblConsign_EN != null)
					if(lblConsign_EN.getMouseListeners().length > 0)
					{
						lblConsign_EN.removeMouseListener(lblConsign_EN.getMouseListeners()[0]);
						lblConsign_EN.setCursor(Cursor.getDefaultCursor());
					}
				tree_EN_Name.setEnabled(false);
				cbx_PM_Name.setEnabled(false);
				// Cheque number visibility still follows the payment mode in the read-only state.
				txt_Cheque_NO.setVisible("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));
				txt_Cheque_NO.setEnabled(false); 
				txt_Cheque_NO.setEditable(false);
				chk_IsConsign.setEnabled(false);
				time_MakeDate.setEnabled(false);
				txt_Payer.setEnabled(false);
				txt_Payer.setEditable(false);
				txt_PayerAccount.setEnabled(false);
				txt_PayerAccount.setEditable(false);
				txt_PayerBank.setEnabled(false);
				txt_PayerBank.setEditable(false);
				btnPay.setEnabled(false);
				btnRec.setEnabled(false);
				txt_Receiver.setEnabled(false);
				txt_ReceiverAccount.setEnabled(false);
				txt_ReceiverBank.setEnabled(false);

				// Every table column becomes non-editable.
				FTableModel infoModel = (FTableModel) lTable.getModel();
				for (int i = 0; i < infoModel.getColumnCount(); i++) 
				{
					((FTableColumnItem) infoModel.getColumnList().get(i)).setEditable(false);
				}

				txt_Remark.setEnabled(false);
				txt_Remark.setEditable(false);
				if(flpanel.getSubControl("isautomemory") != null)
					((JComponent)flpanel.getSubControl("isautomemory")).setVisible(false);
				if(flpanel.getSubControl("btn_next") != null)
					((JComponent)flpanel.getSubControl("btn_next")).setVisible(false);
				if(flpanel.getSubControl("add_row") != null)
					((JComponent)flpanel.getSubControl("add_row")).setVisible(false);
				if(flpanel.getSubControl("del_row") != null)
					((JComponent)flpanel.getSubControl("del_row")).setVisible(false);
				if(flpanel.getSubControl("btn_save") != null)
					((JComponent)flpanel.getSubControl("btn_save")).setVisible(false);
				if(flpanel.getSubControl("btn_print") != null)
					((JComponent)flpanel.getSubControl("btn_print")).setVisible(false);

				// These two buttons are looked up on the main panel, not on the button panel.
				if(this.panel.getSubControl("add_gatherinfo") != null)
					((JComponent)this.panel.getSubControl("add_gatherinfo")).setVisible(false);
				if(this.panel.getSubControl("del_gatherinfo") != null)
					((JComponent)this.panel.getSubControl("del_gatherinfo")).setVisible(false);
			} 
			else if (sSaveType.equalsIgnoreCase("add") || sSaveType.equalsIgnoreCase("mod") || sSaveType.equalsIgnoreCase("renew"))
			{ 
				// 填制缴款书或修改缴款书,都不需要直接向银行缴款的功能了
				if(flpanel.getSubControl("btn_pay") != null)
					((JComponent)flpanel.getSubControl("btn_pay")).setVisible(false);

				if (sSaveType.equalsIgnoreCase("mod"))
				{
					// 修改缴款书时，不用“下一张”按钮
					if(flpanel.getSubControl("btn_next") != null)
						((JComponent)flpanel.getSubControl("btn_next")).setVisible(false);
					
					// A printed bill opened in mod mode hides the print button.
					if(sPrintFlag.equals("true"))
					{
						if(flpanel.getSubControl("btn_print") != null)
							((JComponent)flpanel.getSubControl("btn_print")).setVisible(false);
					}
					
				}
				if (sSaveType.equalsIgnoreCase("renew")) {
						//不需要打印
					if(flpanel.getSubControl("btn_print") != null)
							((JComponent)flpanel.getSubControl("btn_print")).setVisible(false);
				}
			}else if(sSaveType.equalsIgnoreCase("switch")){
				FTableModel infoModel = (FTableModel) lTable.getModel();
				for (int i = 0; i < infoModel.getColumnCount(); i++) 
				{
					//不可编辑
					((FTableColumnItem) infoModel.getColumnList().get(i)).setEditable(false);
				}
			}
		}
		
	}

	/**
	 * 调用本窗口时，确定票据类型
	 * 
	 * 把不能通过界面选择的票据类型，直接显示出来
	 * @param billtypeid String
	 */
	public void setBillTypeData(String billtypeid) 
	{
		// Reads the style row for an id that the picker cannot offer. Add and renew fetch a
		// default number for the selected unit; in bank mode the number is fetched again under
		// getEnId() and the later value wins.
		XMLData selData = getBillType_Info(billtypeid);
		if (selData != null) 
		{
			lblBillTypeTitle.setText("<html><u>" + selData.get("chr_name")
					+ "</u></html>");
			xmlBillType = selData;

			try {
				BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
				BILL_NO_CHKLEN = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 取当前默认票号
			if(sSaveType.equalsIgnoreCase("add") ||sSaveType.equalsIgnoreCase("renew") ) {
				txt_Bill_NO.setValue(getDefaultBillno((String) xmlBillType
					.get("chr_id"), field_EN_Id));
			}
			
			if(bankflag==1) {
				txt_Bill_NO.setValue(getDefaultBillno((String) xmlBillType
					.get("chr_id"), beanCollection.getEnId()));
			}
			
		}
	}

	/**
	 * 清空表单内容
	 */
	public void ClearValue() 
	{
		// Resets the style label and drops xmlBillType, clears payer, receiver, cheque number and
		// remark, zeroes the totals and removes all rows; the bill number field keeps its value.
		if (IsNotice == 1) {
			lblBillTypeTitle.setText("<html><u>" + "请选择通知单样式" + "</u></html>");
		}else{
			lblBillTypeTitle.setText("<html><u>" + "请选择缴款书样式" + "</u></html>");
		}
		xmlBillType = null;

		txt_PayerID.setValue("");
		txt_ReceiverID.setValue("");
		txt_Payer.setValue("");
		txt_Receiver.setValue("");
		txt_PayerAccount.setValue("");
		txt_ReceiverAccount.setValue("");
		txt_PayerBank.setValue("");
		txt_ReceiverBank.setValue("");
		txt_Cheque_NO.setValue("");
		double summoney = 0.00;
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		txt_Remark.setValue("");

		lTable.deleteAllRows();

		// When add_row is found from the main panel, clicking it leaves one blank row.
		FButton btn_Addrow = (FButton) this.panel.getSubControl("add_row");
		if (btn_Addrow != null)
			btn_Addrow.doClick();
	}
	
	/**
	 * 收款人弹出窗口接口
	 * @param e ActionEvent
	 */
	public void receiverClick(ActionEvent e) 
	{
		try {
			String condition = "";
			// A bill unit is required, because accounts are filtered by it.
			if (this.field_Consign_EN_Id.equals(""))
			{
				if (chk_IsConsign.getValue().equals(Boolean.FALSE))
					new MessageBox("请先选择执收单位!", 2, 1).show();
				else
					new MessageBox("请先选择委托单位!", 2, 1).show();
				return;
				
			}
				
			// The account list is limited by getReceiverWhere, which is empty without unit-item
			// rights.
			condition = getReceiverWhere();

			// The last argument is 2 here and 1 in payerClick.
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
					accountCard, "内容选择", condition, this.field_Consign_EN_Id, 2);
			
			// 窗口居中显示
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
			// The picker is clipped to the screen size and centred.
			selectTree.setSize(520, 380);
			Dimension frameSize = selectTree.getSize();
			if (frameSize.height > screenSize.height) 
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width) 
				frameSize.width = screenSize.width;
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			
			selectTree.setVisible(true);
			XMLData data = selectTree.getSelectedData();
			// The selection is copied into the account card, then the item filter is rebuilt
			// because the receiver account id takes part in it.
			accountCard.setData(data);
			
			resetItemCondition();
		} catch (Exception e1) 
		{
			e1.printStackTrace();
		}
	}

	/**
	 * 缴款人弹出窗口接口
	 * @param e ActionEvent
	 */
	public void payerClick(ActionEvent e) 
	{
		try {
			String condition = "";
			if (this.field_Consign_EN_Id.equals(""))
			{
				if (chk_IsConsign.getValue().equals(Boolean.FALSE))
					new MessageBox("请先选择执收单位!", 2, 1).show();
				else
					new MessageBox("请先选择委托单位!", 2, 1).show();
				return;
			}
			// Payer accounts are limited to those stored for the bill's unit.
			condition = " and ien_id='"+field_Consign_EN_Id+"'";
			
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard, "内容选择", condition, this.field_Consign_EN_Id, 1);
			
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			selectTree.setSize(520, 380);
			Dimension frameSize = selectTree.getSize();
			if (frameSize.height > screenSize.height) 
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width) 
				frameSize.width = screenSize.width;
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			
			selectTree.setVisible(true);
			XMLData data = selectTree.getSelectedData();
			
			// No item refilter is needed, as the payer takes no part in the item filter.
			accountCard.setData(data);
		} catch (Exception e1) 
		{
			e1.printStackTrace();
		}
	}
	
	/**
	 * 设定收入项目的选择条件
	 */
	public void resetItemCondition() 
	{
		// 集中汇缴数据转入,不需要选择收款单位、来款信息和项目信息
		if (sSaveType.equalsIgnoreCase("switch"))
		{
			return;
		}
		
		String sWhere = "";
		String sCondition = "";
		
		String sIntersect = "";
		// Mode 0 joins the id sets with intersect, so an item must meet every piece; other modes
		// use UNION, so meeting any piece is enough.
		if (Global.loginmode == 0)
		{
			sIntersect = "\n intersect \n";
		}
		else
		{
			sIntersect = "\n UNION \n";
		}
		
		if (!field_Consign_EN_Id.equals("")) 
		{
			// Base set: unconsigned uses items assigned to the current user, consigned uses items
			// accredited to the collecting unit, and bank mode or late entry uses all unit items
			// of the bill's unit.
			if (chk_IsConsign.getValue().equals(Boolean.FALSE)) 
			{
				sWhere = "select main_id from untax_unititem_userinfo where user_id='"+Global.getUserId()+"'";
			} 
			else 
			{
				sWhere = "select main_id from untax_unititem_accredit where unit_id='"+field_EN_Id+"'";
			}
			if(bankflag==1 || sSaveType.equalsIgnoreCase("lateadd") || sSaveType.equalsIgnoreCase("latemod"))
			{
				sWhere = "select chr_id from untax_unit_item where ien_id='"+field_Consign_EN_Id+"'";
			}
			
			// Without a style the tree gets " and 1=0" and shows nothing.
			if (this.xmlBillType == null
					|| "".equals( Util.UIValueToDBValue(xmlBillType.get("chr_id"),"") ))
			{
				this.tab_tree_ItemId.setSearchCondition(" and 1=0 ");
				
				return;
			} 
			else 
			{
				sWhere += sIntersect + "select main_id from untax_unititem_billform where billtype_id='"+Util.UIValueToDBValue(xmlBillType.get("chr_id"),"")+"'";
			}
			
			// Without a receiver account the tree also shows nothing; the account id links items
			// through untax_unititem_bank.
			if ((this.txt_ReceiverID == null) || 
					(this.txt_ReceiverID.getValue().equals("")))
			{
				this.tab_tree_ItemId.setSearchCondition(" and 1=0 ");
				return;
			} 
			else 
			{
				sWhere += sIntersect + "select main_id from untax_unititem_bank \n" +
				         " where account_id='" + this.txt_ReceiverID.getValue() + "'";
			}

			// supplyflag为2时只取代收标志为1的项目分类
			if(this.supplyflag.equals("2"))
			{
				sWhere += sIntersect + 
							"select u.chr_id from " +
							"untax_unit_item u,ele_income_item i,untax_itemsort s " +
							"where i.itemsort_id=s.chr_id and u.item_id=i.chr_id and  s.agentflag=1";
			}
			// supplyflag为1时只取代收标志为0的项目分类
			else if(this.supplyflag.equals("1"))
			{
				sWhere += sIntersect + 
				"select u.chr_id from " +
				"untax_unit_item u,ele_income_item i,untax_itemsort s " +
				"where i.itemsort_id=s.chr_id and u.item_id=i.chr_id and  s.agentflag=0";
			}
			
			// Mode 0 walks from the qualifying leaf items up to all their ancestors so the tree
			// shows full branches; other modes add only the direct parent of each item.
			if (Global.loginmode == 0)
			{
				sCondition = " and is_deleted=0 connect by chr_id=prior parent_id start with \n"+
								 "chr_id in (select item_id from untax_unit_item where ien_id='"+field_Consign_EN_Id+"' and ('"+ DateTimeUtils.getNowStrTime() + "' between begin_time and end_time)\n" +
								 " and isend=1 and is_deleted=0 and enabled=1 and chr_id in ("+sWhere+"))";
			}
			else
			{
				sCondition = " and is_deleted=0 and chr_id in (select item_id from untax_unit_item where ien_id='"+field_Consign_EN_Id+"' and ('"+ DateTimeUtils.getNowStrTime() + "' between begin_time and end_time)\n" +
					     		 " and isend=1 and is_deleted=0 and enabled=1 and chr_id in ("+sWhere+") union  \n"+
					     		 "select parent_id from ele_income_item where is_deleted=0 and chr_id in "+
					     		 "(select item_id from untax_unit_item where ien_id='"+field_Consign_EN_Id+"' and ('"+ DateTimeUtils.getNowStrTime() + "' between begin_time and end_time)\n" +
							     " and isend=1 and is_deleted=0 and enabled=1 and chr_id in ("+sWhere+")))";
			}

			tab_tree_ItemId.setSearchCondition(sCondition);
		} 
		else
		{
			// Without a bill unit the tree shows nothing.
			tab_tree_ItemId.setSearchCondition(" and 1=0 ");
		}
	}
	
	/**
	 * 验证单位项目定义、项目挂接、票据使用样式挂接、银行收款帐号挂接关系
	 * @param ss_ItemId String[]
	 * @return boolean
	 */
	public boolean CheckUnitItemRelation(String ss_ItemId[])
	{
		try
		{
			// The service throws when a link among unit item, user, style and account is missing;
			// the message is shown and false is returned. xmlBillType must be set, which DataCheck
			// ensures first.
			beanCollection.CheckDealRelation(
					Global.getUserId(), this.field_EN_Id, 
					this.field_Consign_EN_Id, 
					Util.UIValueToDBValue(xmlBillType.get("chr_id"), ""), 
					(String) this.txt_ReceiverID.getValue(), ss_ItemId);
		} catch(Exception e)
		{
			new MessageBox(e.getMessage(), 2, 1).show();
			return false;
		}
			
		return true;
	}

	/**
	 * 点击保存后，按钮使能情况设置成不可再次保存,可打印
	 */
	public void setAfterClickSaveEnabled()
	{
		//执收单位不能再改
		tree_EN_Name.setEnabled(false);
		
		//结算方式不能再改
		cbx_PM_Name.setEnabled(false);
		// Locks the header and the table after a save and turns the buttons into their after-save
		// state.
		txt_Cheque_NO.setEnabled(false); 
		txt_Cheque_NO.setEditable(false);
		//不能改是否委托
		chk_IsConsign.setEnabled(false);
		time_MakeDate.setEnabled(false);
	
		txt_Payer.setEnabled(false);//缴款人名称
		txt_Payer.setEditable(false);
		txt_PayerAccount.setEnabled(false);//缴款人账号
		txt_PayerAccount.setEditable(false);
		txt_PayerBank.setEnabled(false);//缴款人开户行
		txt_PayerBank.setEditable(false);
		
		//保存后收款人不能再变
		btnPay.setEnabled(false);
		btnRec.setEnabled(false);
		txt_Receiver.setEnabled(false);//收款人全称
		txt_ReceiverAccount.setEnabled(false);//收款人账号
		txt_ReceiverBank.setEnabled(false);//收款人开户行
		
		FTableModel infoModel = (FTableModel) lTable.getModel();
		for (int i = 0; i < infoModel.getColumnCount(); i++) 
		{
			((FTableColumnItem) infoModel.getColumnList().get(i)).setEditable(false);
		}
		
		txt_Remark.setEnabled(false);//摘要信息
		txt_Remark.setEditable(false);
		
		// Removing the link listener stops the style from being chosen again for a saved bill.
		if(lblBillTypeTitle.getMouseListeners().length > 0)
		{
			lblBillTypeTitle.removeMouseListener(lblBillTypeTitle.getMouseListeners()[0]);
			lblBillTypeTitle.setCursor(Cursor.getDefaultCursor());
		}
		
		// panel_button is used without a null check here, so the layout must provide it.
		FFlowLayoutPanel flpanel = (FFlowLayoutPanel)this.panel.getSubControl("panel_button");
		// After a save, next and print are enabled while add, delete and save are disabled.
		if(flpanel.getSubControl("btn_next") != null)
			((JComponent)flpanel.getSubControl("btn_next")).setEnabled(true);
		if(flpanel.getSubControl("add_row") != null)
			((JComponent)flpanel.getSubControl("add_row")).setEnabled(false);
		if(flpanel.getSubControl("del_row") != null)
			((JComponent)flpanel.getSubControl("del_row")).setEnabled(false);
		if(flpanel.getSubControl("btn_save") != null)
			((JComponent)flpanel.getSubControl("btn_save")).setEnabled(false);
		//保存后可以打印
		if(flpanel.getSubControl("btn_print") != null)
			((JComponent)flpanel.getSubControl("btn_print")).setEnabled(true);
	}
	
	/**
	 * 保存后，点击下一张，自动恢复初始状态
	 */
	public void setAfterClickNextEnabled()
	{
		// Marks the form as unsaved, so Print refuses until the next save.
		field_Main_Id = "-1";

		tree_EN_Name.setEnabled(true);
		cbx_PM_Name.setEnabled(true);
		txt_Cheque_NO.setEnabled(true);
		txt_Cheque_NO.setEditable(true);
		
		txt_Cheque_NO.setValue("");     //支票号
		chk_IsConsign.setEnabled(true);
		time_MakeDate.setEnabled(true);
		
		txt_PayerID.setValue("");
		txt_Payer.setEnabled(true);
		txt_Payer.setEditable(true);
		
		txt_Payer.setValue("");
		txt_PayerAccount.setEnabled(true);
		txt_PayerAccount.setEditable(true);
		txt_PayerAccount.setValue("");
		txt_PayerBank.setEnabled(true);
		txt_PayerBank.setEditable(true);
		
		txt_PayerBank.setValue("");
		btnPay.setEnabled(true);
		btnRec.setEnabled(true);    
		
		// Receiver fields stay disabled and keep their values; only the picker button changes
		// them.
		txt_Receiver.setEnabled(false);
		txt_ReceiverAccount.setEnabled(false);
		txt_ReceiverBank.setEnabled(false);
		txt_Remark.setEnabled(true);
		txt_Remark.setEditable(true);
		
		
		txt_Remark.setValue("");
		
		// A listener is added only when none is left, so one click cannot open the picker twice.
		if(lblBillTypeTitle.getMouseListeners().length == 0)
		{
			lblBillTypeTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			lblBillTypeTitle.addMouseListener(new RefMouseAdapter(this));
		}
		
		FFlowLayoutPanel flpanel = (FFlowLayoutPanel)this.panel.getSubControl("panel_button");
		if(flpanel.getSubControl("btn_next") != null)
			((JComponent)flpanel.getSubControl("btn_next")).setEnabled(false);
		if(flpanel.getSubControl("add_row") != null)
			((JComponent)flpanel.getSubControl("add_row")).setEnabled(true);
		if(flpanel.getSubControl("del_row") != null)
			((JComponent)flpanel.getSubControl("del_row")).setEnabled(true);
		if(flpanel.getSubControl("btn_save") != null)
			((JComponent)flpanel.getSubControl("btn_save")).setEnabled(true);
		//下一张时打印按钮不可用
		if(flpanel.getSubControl("btn_print") != null)
			((JComponent)flpanel.getSubControl("btn_print")).setEnabled(false);

		try
		{
			FTableModel infoModel = (FTableModel) lTable.getModel();
			for (int i = 0; i < infoModel.getColumnCount(); i++) 
			{
				// Only the item, quantity and amount columns become editable again; the others
				// stay locked.
				FTableColumnItem tci_Temp = (FTableColumnItem) infoModel.getColumnList().get(i);
				if (tci_Temp.getId().equalsIgnoreCase("incitemid") || 
						tci_Temp.getId().equalsIgnoreCase("chargenum") || 
						tci_Temp.getId().equalsIgnoreCase("chargemoney") )
					tci_Temp.setEditable(true);
			}
		}catch(Exception e) { e.printStackTrace(); }
		
		// 如果这个没选中
		// 那么就删除已经填写的明细
		if(chbIsAutoSavePayer == null || (!(Boolean)chbIsAutoSavePayer.getValue()))
		{
			lTable.deleteAllRows();
			lTable.addBlankRow();
	
			//合计金额
			lbl_SumMoney.setTitle(MathTool.convert(0.00,2,true));
			lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(0.00));
		}
		
		// A fresh default number is fetched for the same style, which must still be set here.
		if(bankflag==1) {
			txt_Bill_NO.setValue(getDefaultBillno(
				(String) xmlBillType.get("chr_id"), beanCollection.getEnId()));
		}
		else {
			txt_Bill_NO.setValue(getDefaultBillno(
				(String) xmlBillType.get("chr_id"), field_EN_Id));
		}
	}
	
	/**
	 * 校验票据长度，规则，是否有效等
	 * @param As_IEN_ID String
	 * @param As_Billtype_id String
	 * @param As_Bill_no String
	 * @return boolean
	 * @throws Exception
	 */
	public boolean verifyBillNO(String As_IEN_ID, String As_Billtype_id, String As_Bill_no)
		throws Exception 
	{
		// Rejects a width setting that leaves no flow digits: length 10 with 10 check characters
		// fails, as does length 0.
		if (BILL_NO_LENGTH <= 0	|| BILL_NO_LENGTH <= BILL_NO_CHKLEN) 
		{
			new MessageBox("票号宽度设置有问题，请与管理员联系！", 3, 1).show();
			return false;
		}

		//取批量票号分配服务
		IBS_BillPubManage beanBillIO = null;
		if(Global.loginmode == 0){
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
		}else{
			beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
		}
		
		// The length must match exactly: a 9-character number against a width of 10 is rejected.
		if (As_Bill_no.length() != BILL_NO_LENGTH) 
		{
			new MessageBox("票据编号宽度不够("+String.valueOf(BILL_NO_LENGTH)+"位)！",2,1).show();
			return false;
		}
	
		String s_Flow_bill_no = As_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN);

		//检查验证位编号是否对
		if (BILL_NO_CHKLEN != 0)
		{
			String s_Verify_bill_no = As_Bill_no.substring(BILL_NO_LENGTH - BILL_NO_CHKLEN, BILL_NO_LENGTH);
			if (!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN)))
			{
				new MessageBox("票据检验码错，请确认票号输入正确！", 3, 1).show();
				return false;
			}
		}

		//检查票号是否可用，补录时不按人员限制
		String userid = Global.getUserId();
		if (sSaveType.equalsIgnoreCase("lateadd") || sSaveType.equalsIgnoreCase("latemod")) 
		{
			userid = null;
		}
		
		// Availability is checked on the flow part only, for the given style and unit.
		if (!beanBillIO.checkBillCanUsed(As_Billtype_id, As_IEN_ID, userid, s_Flow_bill_no))
		{
			new MessageBox("票据号码不可用，请确认！", 3, 1).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 按单位项目取票据样式的过滤条件
	 * @return String
	 */
	public String getBillTypeWhere() 
	{
		// 判断是否是单位用户或有单位项目授权的用户
		if (this.chk_IsConsign.getValue().equals(Boolean.FALSE)
				&& !bEnHasUnitItemUserPurview) 
		{
			return " and 1=0";
		}

		String whereTemp = "";
		// 按收款方式限制票据方向
		if (field_ReceiveType != null
				&& field_ReceiveType.equals("3")) 
		{
			whereTemp = " and direct in (0,2)";
		} else 
		{
			whereTemp = " and direct in (0,1)";
		}
		
		// The result starts with " and" because it is appended to a where clause; it keeps styles
		// linked to enabled leaf unit items of the bill's unit.
		return whereTemp+" and chr_id in (\n"+
					 "select bf.billtype_id from untax_unititem_billform bf,untax_unit_item ui\n"+
					 " where bf.main_id=ui.chr_id and ien_id='"+field_Consign_EN_Id+"'\n"+
					 " and ui.isend=1 and ui.is_deleted=0 and ui.enabled=1)";
	}
	
	/**
	 * 根据选定的单位获取挂接的银行帐号的过滤条件
	 * 
	 * @return String
	 */
	private String getReceiverWhere() 
	{
		// 判断是否是单位用户或有单位项目授权的用户
		if (this.chk_IsConsign.getValue().equals(Boolean.FALSE)
				&& !bEnHasUnitItemUserPurview) 
		{
			return " and 1=0";
		}
		String whereTemp ="";
		//银行版
		if(bankflag==1 || sSaveType.equalsIgnoreCase("lateadd") || sSaveType.equalsIgnoreCase("latemod")) {
			whereTemp = " and (chr_id) in \n"+
				    " (select b.account_id from untax_unit_item a,untax_unititem_bank b ,vw_untax_receiveraccount c\n"+
		  			" where a.chr_id=b.main_id and b.account_id=c.CHR_ID and a.ien_id='"+field_Consign_EN_Id+"'\n" +
		  			" and a.isend=1 and a.is_deleted=0 and a.enabled=1 and exists (select null from vw_untax_exc_banktoien e " +
		  			" where c.excbank_code=e.bank_code and e.ien_id='"+beanCollection.getEnId()+"'))";
		}
		else {
			whereTemp = " and (chr_id) in \n"+
			    " (select b.account_id from untax_unit_item a,untax_unititem_bank b \n"+
	  			" where a.chr_id=b.main_id and a.ien_id='"+field_Consign_EN_Id+"'\n" +
	  			" and a.isend=1 and a.is_deleted=0 and a.enabled=1)";
		}
		
		return whereTemp;
	}
	
	/**
	 * 设置票据样式缺省值
	 */
	public void AfterClickUnitDefault() 
	{
		try
		{
			// The finally block still rebuilds the item filter after either early return.
			if(field_Consign_EN_Id.equals("")) return;
	
			if (chk_IsConsign.getValue().equals(Boolean.FALSE) && !bEnHasUnitItemUserPurview)
			{
				return;
			}
			String sWhere = "select t.*,t.bill_length+t.verify_length bill_totallen from untax_billname t where is_deleted=0";
			//通知单标识
			sWhere+=" and isnotice=" + String.valueOf(IsNotice);
			if(!sSaveType.equalsIgnoreCase("paytobank"))
			{
				sWhere += getBillTypeWhere();
			}

			sWhere += " order by chr_code";
			// A null result leaves the style unchanged; a non-null row becomes the style, and its
			// lengths and a default number are loaded.
			XMLData selData = beanCollection.getDefaultSqlValue(sWhere);			
			if (selData != null) 
			{
				lblBillTypeTitle.setText("<html><u>" + selData.get("chr_name")
						+ "</u></html>");
				xmlBillType = selData;
				
				BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
				BILL_NO_CHKLEN = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
				
				//取当前默认票号
				if(bankflag==1) {
					txt_Bill_NO.setValue(getDefaultBillno((String) xmlBillType.get("chr_id"), beanCollection.getEnId()));
				}
				else {
					txt_Bill_NO.setValue(getDefaultBillno((String) xmlBillType.get("chr_id"), field_EN_Id));
				}						
			}
			
			String condition = getReceiverWhere();
			// Receiver accounts matching getReceiverWhere are queried to test whether the choice
			// is unambiguous.
			Account_tableModel model = new Account_tableModel(2);
			model.setSearchCondition(condition);
			model.excuteQuery(1, 2, "");
			
			// Only a single matching account fills the card; zero or several leave the choice to
			// the user.
			if(model.data.size()==1)
			{
				XMLData data = (XMLData)model.data.get(0);
				XMLData cardData=accountCard.getData();
				// getColumnId and getNameField are read as parallel arrays: each value from the
				// row is written into the card under the name at the same index.
				for(int i=0;i<model.getColumnId().length;i++)
				{
					if (data!=null)
					cardData.put(model.getNameField()[i], data.get(model
							.getColumnId()[i]));
				}
				this.accountCard.setData(cardData);
			}
		} catch(Exception e)
		{
			// Exceptions are only printed.
			e.printStackTrace();
		} finally
		{
			resetItemCondition();
		}
	}
	
	/**
	 * 检查录入的缴款明细
	 * 
	 * @return boolean
	 */
	public boolean CheckDetailInput() throws Exception 
	{
			int i = 0;
			XMLData xmlTmp = null;
			String state = "0";		//票据类型状态，标志免税时可以负数
			// xmlBillType must be set; DataCheck checks it before calling this method.
			String billtye_code = (String) xmlBillType.get("chr_code");
			// Holds one item id per row and is passed to CheckUnitItemRelation.
			String ss_ItemId[] = new String[lTable.getData().size()];
	
			for (i = 0; i < lTable.getData().size(); i++) 
			{
				xmlTmp = (XMLData) lTable.getData().get(i);
				if (xmlTmp.get("incitemid") == null
						|| xmlTmp.get("incitemid").equals("")) 
				{
					new MessageBox("第" + String.valueOf(i + 1)+ "行没有选择收费项目，请选择！", 2, 1).show();
					return false;
				} 
				else 
				{
					// 取本行和下行一直到最后一行比较
					for (int j = i + 1; j < lTable.getData().size(); j++) 
					{
						XMLData xmlTmp_compare = (XMLData) lTable.getData().get(j);
						if (xmlTmp_compare.get("incitemid") == null
								|| xmlTmp_compare.get("incitemid").equals("")) 
						{
							new MessageBox("第" + String.valueOf((j + 1))
									+ "行没有选择收费项目，请选择！", 2, 1).show();
							return false;
						} else
						{
							if (xmlTmp_compare.get("incitemid").equals(
									xmlTmp.get("incitemid")))
							{
								new MessageBox("第" + (String.valueOf(i + 1))
										+ "行收费项目重复，请检查！", 2, 1).show();
								return false;
							}
						}
					}
	
					// unititem_id is filled by the income-item listener; a missing value means no
					// unit-item definition was found.
					if (xmlTmp.get("unititem_id") == null
							|| xmlTmp.get("unititem_id").equals("")) 
					{
						new MessageBox("第" + (String.valueOf(i + 1))
								+ "行收费项目信息不全，请检查单位项目设置！", 2, 1).show();
						return false;
					}
	
					ss_ItemId[i] = (String) xmlTmp.get("incitemid");
					if (xmlTmp.get("chargemoney") == null
							|| xmlTmp.get("chargemoney").equals("")) 
					{
						new MessageBox("第" + (String.valueOf(i + 1))
								+ "行没有金额，请确认！", 2, 1).show();
						return false;
					}
	
					//金额与收费标准的判断
					double num = Util.ObjToFloat(xmlTmp.get("chargenum"), 1.00);
					double money = Util.ObjToFloat(xmlTmp.get("chargemoney"), 0);
					String standard = Util.UIValueToDBValue(xmlTmp.get("chargestandard"), "");
					// A range standard splits into two parts; a fixed or empty standard gives one
					// part and skips the range check.
					String[] st_Limit = standard.split("—");
						
					//标志免税时可以负数
                	List billtypeState = getbilltypeState();
					// The last entry whose code equals the style code sets the state; without a
					// match it stays "0".
					if (billtypeState != null && billtypeState.size()>0){
						for(int k = 0;k<billtypeState.size();k++){
							XMLData xmlbillInfo = (XMLData) billtypeState.get(k);
							if(xmlbillInfo.get("billtype_code").toString().equals(billtye_code)){
								state =  xmlbillInfo.get("billtype_state").toString();
							}
						}
					}
						
					// State "0" rejects amounts below -0.001 and exactly zero; any other state
					// allows negative and zero amounts.
					if(state.equals("0"))	//非免税类型
					{
						//金额不能为负数
						if(MathTool.sub(0.00, money) > 0.001)
						{
							new MessageBox("第" + (String.valueOf(i + 1))
								+ "行金额为负数，请修改！", 2, 1).show();
									return false;
						}
						if(MathTool.sub(0.00, money) == 0)
						{
							new MessageBox("第" + (String.valueOf(i + 1))
								+ "行金额为零，请修改！", 2, 1).show();
									return false;	
						}
					}
						
					// Example: standard "10—20" with quantity 2 allows 20 to 40 with a 0.001
					// tolerance, so 45 is rejected.
					if (st_Limit.length == 2) 
					{
						double lowmoney = Util.ObjToFloat(st_Limit[0].trim(), 0)* num;
						double highmoney = Util.ObjToFloat(st_Limit[1]
								.trim(), 0)
								* num;
						if (MathTool.sub(lowmoney, money) > 0.001
								|| MathTool.sub(money, highmoney) > 0.001) 
						{
							new MessageBox("第" + (String.valueOf(i + 1))
									+ "行金额不符合收费标准，请确认！", 2, 1).show();
	
							return false;
						}
					}
				}
			}
			
			//银行方式及补录时不检查挂接关系
			if (bankflag==1 || sSaveType.equalsIgnoreCase("lateadd") || sSaveType.equalsIgnoreCase("latemod"))
			{
				return true;
			}

			if (!CheckUnitItemRelation(ss_ItemId)) {
				return false;
			}
		return true;
	}

	/**
	 * 数据检验
	 * @return boolean
	 */
	public boolean DataCheck() throws Exception 
	{
			//判断执收单位是否选择
			if (this.field_Consign_EN_Id.equals("")) 
			{
				if (chk_IsConsign.getValue().equals(Boolean.FALSE))
					new MessageBox("执收单位不可为空！", 2, 1).show();
				else
					new MessageBox("委托单位不可为空！", 2, 1).show();
				return false;
			}
			
			//判断票据样式是否选择
			if (xmlBillType == null|| Util.UIValueToDBValue(this.xmlBillType.get("chr_id"), "").equals("")) 
			{
				if(IsNotice == 1) {	
					new MessageBox("请选择通知单样式！", 2, 1).show();
				}else{
					new MessageBox("请选择票据样式！", 2, 1).show();
				}
				
				return false;
			}

			// 判断缴款人
			if (txt_Payer.getValue().equals("")) 
			{
				new MessageBox("缴款人全称不可为空！", 2, 1).show();
				return false;
			}
			
			cbx_PM_Name.getSelectedData().get("is_cash");
						
			if (txt_ReceiverID.getValue().equals("")) 
			{
				new MessageBox("请选择收款人！", 2, 1).show();
				return false;
			}
			
			// A null or empty detail list is refused before the row checks.
			if (lTable.getData() == null || lTable.getData().size() == 0) 
			{
				new MessageBox("必须填写缴款明细！", 2, 1).show();
				return false;
			}
			
			if(!CheckDetailInput()) return false;
				
			return true;
	}
		
	/**
	 * 读取单个票据样式明细
	 * @param guid String
	 * @return XMLData
	 */
	public XMLData getBillType_Info(String guid) 
	{
		return beanCollection.getBillTypeInfo(guid);
	}
	
	/**
	 * Null values are skipped and a null list gives 0: amounts "7.5", null and "2.5" sum to 10.0.
	 */
	public double getListSumMoney(List lstDb, String field_Money) 
	{
		int i = 0;
		double db_Money = 0.00;

		for (i = 0; lstDb != null && i < lstDb.size(); i++) 
		{
			XMLData xmlRow = (XMLData) lstDb.get(i);
			if (xmlRow.get(field_Money) == null)
				continue;

			db_Money = MathTool.add(db_Money, MathTool.parse(xmlRow.get(
					field_Money).toString()));
		}
		return db_Money;
	}
	
	
	public void printCollectData( String chr_id, String print_no ,String report_id ) throws Exception {
		// A report id is required and must already be loaded; the bill id and bill number go to
		// the report as chrid and inputParam.
		if ( report_id == null || report_id.equals( "" ) ){
			throw new Exception("缴款书没有设置打印样式，请设置好打印样式后在已打印状态下重打印！");
		}
		if (!beanCollection.CheckReportExists(report_id)){
			throw new Exception("缴款书设置的打印样式未加载，请加载打印样式后在已打印状态下重打印！");
		}
		Map  xmlPrint  = new HashMap();
		xmlPrint.put("chrid",chr_id);
		xmlPrint.put("inputParam", print_no );
		UnTaxPrint.print(report_id, xmlPrint);
	}
	
	/**
	 * 向银行缴款（发送到交换中心）
	 * 表单名称一定要对应
	 * 业务编号一定要对应
	 * @param chr_id String
	 * @throws Exception
	 */
	public void putCollectDataToBank(String chr_id) throws Exception
	{
		// The bank service is always taken from the local Spring configuration, whatever the login
		// mode.
		BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
		IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");

		try
		{
			// Any failure is printed and replaced by a message that the data can be sent again by
			// hand.
			beanBank.UntaxSendToBank_One("820101", chr_id);
		} catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("该缴款书向交换中心传送数据没有成功，请检查网络连接，您可以通过手工方式再次发送！");
		}
	}
	
	/**
	 * 银行来款时向交换中心传送数据
	 * @param chr_id
	 * @throws Exception
	 */
	public void putCollectDataToUntax(String chr_id) throws Exception
	{
		// Same lookup and failure handling as putCollectDataToBank, using the service's other send
		// method.
		BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
		IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");

		try
		{
			beanBank.BankSendToUntax_One("820201", chr_id);
		} catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("该数据向交换中心传送数据没有成功，请检查网络连接，您可以通过手工方式再次发送！");
		}
	}

	/**
	 * 更新执收单位的委托标志等界面默认信息
	 */
	public void updateConsignInfo()
	{			
		// Rights and the unit filter are refreshed from the current unit and consign flag.
		bEnHasUnitItemUserPurview = beanCollection.CheckEnIsUnitItemUserEn(field_EN_Id);

		tree_EN_Name.setSearchCondition(beanCollection
					.getCollectEnterpriseSql((Boolean) chk_IsConsign.getValue()));
		// Bank mode and latemod replace the filter with the fixed ancestors-of-unit-items
		// condition and grant rights.
		if(bankflag==1 || sSaveType.equalsIgnoreCase("latemod"))
		{
			String s_En_Condition="and is_deleted=0 connect by chr_id=prior parent_id \n start with chr_id in (select ien_id from untax_unit_item \n where isend=1 and is_deleted=0 and enabled=1 )";
			tree_EN_Name.setSearchCondition(s_En_Condition);
			bEnHasUnitItemUserPurview=true;
		}
		
		// Without the consign label there is nothing more to update.
		if(lblConsign_EN== null)
			return;
		
		if (chk_IsConsign.getValue().equals(Boolean.FALSE))
		{
			lblConsign_EN.setVisible(false);
			lblConsign_EN.setText("<html><u>" + "请选择委托单位"+ "</u></html>");
		}
		else
		{
			lblConsign_EN.setVisible(true);
			lblConsign_EN.setText("<html><u>" + field_Consign_EN_Name+ "</u></html>");
		}
	}
	
	/**
	 * 通过票据样式ID,执收单位取得可使用票号
	 * @param As_Billtype_id String
	 * @param As_IEN_ID String
	 * @return String
	 */
	public String getDefaultBillnoAll(String As_Billtype_id, String As_IEN_ID)
	{
		try
		{
			// Notice styles number by incrementing: width 6 with 1 check character turns current
			// "001234" into flow "00123", then 124, padded to "00124", plus a new check code. An
			// empty current number returns "".
			if( IsNotice == 1) {
				//通知单按当前票号递加生成，不用批量管理
				//1.取当前票号
				if(this.txt_Bill_NO.getValue().equals(""))
					return "";
			
				String s_Cur_bill_no = Util.UIValueToDBValue(this.txt_Bill_NO.getValue(), "");
				// Math.max keeps the substring end from going negative when the current number is
				// shorter than the check part.
				String s_Flow_bill_no = StringUtil.lPad(s_Cur_bill_no.substring(0, Math.max(0, s_Cur_bill_no.length() - BILL_NO_CHKLEN)),"0",BILL_NO_LENGTH - BILL_NO_CHKLEN);
	
				//2.票号递加
				long nextBillNo = Util.ObjToLong(s_Flow_bill_no, 0) + 1;
				s_Flow_bill_no = StringUtil.lPad(String.valueOf(nextBillNo), "0", BILL_NO_LENGTH - BILL_NO_CHKLEN);
	
				//3.生成验证位
				String s_Verify_bill_no = CollectVerify.getBillVerifyCode(s_Flow_bill_no ,BILL_NO_CHKLEN);

				return (s_Flow_bill_no + s_Verify_bill_no);
			}else {
				return getDefaultBillno(As_Billtype_id, As_IEN_ID);		
			}
		} catch(Exception Err)
		{
			// Any failure yields "", which leaves the bill number field empty.
			Err.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 取默认可以使用的票据号码
	 * @param As_Billtype_id String
	 * @param As_IEN_ID String
	 * @return String
	 */
	public String getDefaultBillno(String As_Billtype_id, String As_IEN_ID)
	{
		try
		{
			// An empty style or unit id returns "" without calling the service.
			if (As_IEN_ID.equals("") || As_Billtype_id.equals("")) return "";

			//取批量票号分配服务
			IBS_BillPubManage beanBillIO = null;
			if(Global.loginmode == 0){
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
			}else{
				beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
			}

			// Asks for one available number for this style, unit and user; null or empty results
			// give "".
			List lstNos = beanBillIO.getCanUseBillNo(As_Billtype_id, As_IEN_ID, Global.getUserId(),1);
			System.out.println(lstNos);
			if ( lstNos == null  )//取号出错
				return "";
			if (lstNos.size() <= 0)	 //已无可用票号了
				return "";			

			// The flow number is padded to the current width: "57" with width 10 and 2 check
			// characters becomes "00000057" plus the check code, so the lengths must be loaded
			// before this call.
			String s_Flow_bill_no = StringUtil.lPad((String) lstNos.get(0),"0",BILL_NO_LENGTH - BILL_NO_CHKLEN);

			//生成验证位
			String s_Verify_bill_no = CollectVerify.getBillVerifyCode(s_Flow_bill_no , BILL_NO_CHKLEN);

			return (s_Flow_bill_no + s_Verify_bill_no);

		}catch(Exception Err)
		{
			Err.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 检查明细行数是否超过票据样式设定的最大行数
	 * @return boolean
	 */
	public boolean CheckBillTypeInfoRows() 
	{
		// An empty table passes even without a style.
		if(lTable.getRowCount() == 0)
			return true;
		
		if (this.xmlBillType == null) 
		{
			new MessageBox("请先选择票据样式!", 2, 1).show();
			return false;
		}

		// The row count must stay below inforows: with inforows 5, 4 rows pass and 5 rows fail.
		if (lTable.getRowCount() < Integer.parseInt(xmlBillType.get("inforows")	.toString())) 
		{
			return true;
		} 
		else
		{
			new MessageBox("项目明细不能超过票据样式中设定的最大行数！", 2, 1)
					.show();
			return false;
		}
	}
	
	/**
	 * 保存缴款人信息
	 */
	public void savePayerInfo()
	{
		// 已选择缴款人则不保存
		if(!txt_PayerID.getValue().equals(""))
			return;
		// 如果有一个为空，说明不能存盘缴款信息
		if (txt_Payer.getValue().equals("")
				|| txt_PayerAccount.getValue().equals("")
				|| txt_PayerBank.getValue().equals(""))
			return;
		
		IBS_CollectAccount beanCollectAccount = null;
		if(Global.loginmode == 0){
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/CollectAccount_Conf.xml");
			beanCollectAccount = (IBS_CollectAccount) beanfactory.getBean("UnTax.CollectAccount_Service");
		}else{
			beanCollectAccount = (IBS_CollectAccount) SessionUtil.getOffServerBean("UnTax.Off_CollectAccount_Service");
		}
		try
		{
			XMLData xmlPayData = new XMLData();
			Object chr_name = txt_Payer.getValue();		//缴款人名称
			Object account_no = txt_PayerAccount.getValue();		//缴款人账号
			Object bank_name = txt_PayerBank.getValue();			//缴款人开户行
			// Each stored payer gets a new random id, linked to the bill's unit.
			String chr_id = UUIDRandom.generate();		//来款登记ID
			xmlPayData.put("chr_id", chr_id);
			xmlPayData.put("ien_id", field_Consign_EN_Id);
			xmlPayData.put("chr_name", chr_name);
			xmlPayData.put("account_no", account_no);
			xmlPayData.put("bank_name", bank_name);
			
			// Failures are only printed, so SaveDb still reports success.
			beanCollectAccount.AddPayAccount(xmlPayData);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the user parameter "code,state|code,state": "A01,1|B02,0" gives two entries. Each
	 * token is split at its first comma, and an empty parameter gives an empty list.
	 */
	public static List getbilltypeState(){
		String verify_state = Util.getUserPara("billtype_state", "");
		List listdata = new ArrayList();
		if(!verify_state.equals("") && verify_state!=null){
			StringTokenizer sParam = new StringTokenizer(verify_state, "|");
			int length = sParam.countTokens();
			for(int i = 0;i<length;i++){
				XMLData bankdata = new XMLData();
				String elem = sParam.nextToken();
				String billtype_code= elem.substring(0, elem.indexOf(","));
				String state = elem.substring(elem.indexOf(",")+1, elem.length());
				bankdata.put("billtype_code", billtype_code);
				bankdata.put("billtype_state", state);
				listdata.add(bankdata);
			}
			return listdata;
			
		}else{
			return listdata;
		}
	}
	
	/**
	 * Refreshes the screen this dialog was opened from after a save or print; false when there is
	 * none. The direct-entry dialogs override it.
	 */
	protected boolean refreshParent() {
		// The base returns false, so Print here does not move on to the next bill; subclasses
		// returning true enable that step.
		return false;
	}

	/**
	 * Prints a saved direct-entry bill (收款书) through the direct-entry service.
	 */
	protected void Print(IBS_ImmeIn beanStraightDeal) {
		// 判断字段为 -1 说明没有保存
		if ("-1".equals(field_Main_Id)) {
			new MessageBox("没有任何缴款书信息，请确认！", 3, 1).show();
			return;
		} else if (xmlBillType == null) {
			new MessageBox("没有任何票据样式信息，请确认！", 3, 1).show();
			return;
		}
		// The window is locked while printing. The finally block unlocks it on every path,
		// including the early return after a failed number check.
		setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			String billtype_id = (String) xmlBillType.get("chr_id");
			String report_id = (String) xmlBillType.get("report_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();

			// 校验票据号码
			if (!verifyBillNO(field_EN_Id, billtype_id, s_Bill_no)) {
				txt_Bill_NO.setFocus();
				return;
			}
			String main_id = field_Main_Id;
			String sIen_id = field_EN_Id;


			XMLData xmlFlag = new XMLData();
			xmlFlag.put("main_id", main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", s_Bill_no);

			// The flow bill number is the first BILL_NO_LENGTH - BILL_NO_CHKLEN characters of the
			// bill number. For example, with length 10 and check length 2, the first 8 are kept. A
			// shorter bill number throws StringIndexOutOfBoundsException.
			xmlFlag.put("flow_bill_no", s_Bill_no
					.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));
			xmlFlag.put("ModuleID", getModuleID());
			xmlFlag.put("en_id", sIen_id);
			// The print flag is recorded on the server before the report is produced. If
			// printCollectData then fails, the bill is already marked printed.
			beanStraightDeal.PrintCollect(xmlFlag);

			// The report receives the main id and the bill number as typed.
			printCollectData(main_id, s_Bill_no, report_id);
			new MessageBox("当前缴款书打印完毕！", 3, 1).show();

			// 重新刷新父窗口
			if (refreshParent()) {
				// Only a newly added bill enables moving on to the next one after printing.
				if (sSaveType.equalsIgnoreCase("add")) {
					setAfterClickNextEnabled();
				}
			}
		} catch (BeansException e) {
			// Bean errors and other errors are handled the same way: printed and shown.
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			// 恢复窗口状态
			setEnabled(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		}
	}

	/**
	 * Saves the bill through the direct-entry service with the dialog's save type (add, renew, mod).
	 */
	protected void SaveDb(IBS_ImmeIn beanStraightDeal) {
		// The window stays locked until the finally block, which also runs after a failed check
		// returns early.
		setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			try {
				// Commits any open cell edit so that lTable.getData includes it.
				lTable.stopEditing();

			} catch (Exception err) {
				System.out.println("lTable.stopEditing -> "
						+ err.getMessage());
			}

			// 首先进行数据有效性的检查
			if (!DataCheck()) {
				return;
			}

			// DataCheck has already refused a missing style, so billtype_id normally holds its
			// chr_id.
			String billtype_id = xmlBillType == null ? "" : (String) xmlBillType
					.get("chr_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();

			XMLData xmlMain = new XMLData();
			xmlMain.put("savetype", sSaveType);
			xmlMain.put("main_id",  field_Main_Id);
			xmlMain.put("billtype_id", xmlBillType.get("chr_id"));
			xmlMain.put("bill_no", s_Bill_no);

			// 流向票据号默认为空
			xmlMain.put("flow_bill_no", "");

			// 判断票据号码是否是在补录或者已打印状态下修改的
			if (sSaveType.equalsIgnoreCase("renew")
					|| sPrintFlag.equals("true")) {
				// In renew mode or for a printed bill, only a changed number or style is
				// re-verified; either way flow_bill_no gets the first BILL_NO_LENGTH -
				// BILL_NO_CHKLEN characters, e.g. 8 of 10.
				if (!(sOldBillNo.equals(s_Bill_no) && sOldBillType
						.equals(billtype_id))) {
					if (!verifyBillNO(field_EN_Id, billtype_id,
							s_Bill_no)) {
						txt_Bill_NO.setFocus();
						return;
					}
				}
				xmlMain.put("flow_bill_no", s_Bill_no
						.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));
			}

			// verify_no is always sent as "-1".
			xmlMain.put("verify_no", "-1");

			// 缴款单位
			xmlMain.put("en_id", field_EN_Id);
			xmlMain.put("consign_en_id", field_Consign_EN_Id);

			// 支付方式
			xmlMain.put("pm_id", cbx_PM_Name.getValue());
			// The cheque number and remark are trimmed; the other texts are sent as entered.
			xmlMain.put("cheque_no", txt_Cheque_NO.getValue().toString().trim());
			// 日期
			xmlMain.put("makedate", time_MakeDate.getValue().toString());

			// 缴款人信息
			xmlMain.put("payerid", txt_PayerID.getValue());
			xmlMain.put("payer", txt_Payer.getValue());
			xmlMain.put("payeraccount", txt_PayerAccount.getValue().toString());
			xmlMain.put("payerbank", txt_PayerBank.getValue().toString());
			xmlMain.put("receiverid", txt_ReceiverID.getValue());
			xmlMain.put("receiver", txt_Receiver.getValue());
			xmlMain.put("receiveraccount", txt_ReceiverAccount.getValue());
			xmlMain.put("receiverbank", txt_ReceiverBank.getValue());
			// isconsign is stored as "1" or "0".
			xmlMain.put("isconsign",
					((Boolean) this.chk_IsConsign.getValue()).booleanValue() ? "1"
							: "0");

			// 业务类型
			xmlMain.put("receivetype", field_ReceiveType);
			xmlMain.put("inputername", field_UserName);

			// 备注
			xmlMain.put("remark", txt_Remark.getValue().toString().trim());

			// 模块ID
			xmlMain.put("ModuleID", getModuleID());

			// The service returns the main id, which replaces "-1". A later Print then works on
			// the saved bill.
			field_Main_Id = beanStraightDeal.SaveDb(xmlMain, lTable.getData());
			// 保存缴款人的信息
			this.savePayerInfo();

			// Mode names are compared ignoring case. Any mode other than add or renew reports a
			// modification.
			if (sSaveType.equalsIgnoreCase("Add")) {
				new MessageBox("该缴款单据增加成功！", 3, 1).show();

			} else if (sSaveType.equalsIgnoreCase("Renew")) {
				new MessageBox("该缴款单据补录成功！", 3, 1).show();

			} else {
				new MessageBox("该缴款单据修改成功！", 3, 1).show();

			}
			// Locks the form and enables print and next for the saved bill.
			setAfterClickSaveEnabled();
			// 重新刷新父窗口
			refreshParent();
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		} finally {
			// 恢复窗口状态
			setEnabled(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		}
	}
}
