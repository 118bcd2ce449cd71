/*
 * A modal Swing dialog for entering a new refund against a collection record, or for changing an
 * existing refund. The constructor sets the mode, and inits builds the layout from an XML
 * descriptor, gets the service bean from a Spring config and wires the controls. It then calls
 * init, which loads header fields and detail rows for the first checked row in the calling
 * screen's table. The Save button starts a thread named "save" whose run method validates the
 * fields, calls the add or update service method and refreshes the caller's tables. field_EN_Id is
 * shared by init, the income-item cell listener and both account pickers, and can be swapped for
 * the consign unit id.
 */
package com.milatec.untax.newunearningmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.operation.Account_tableModel;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.collection.ui.UI_UntaxCollection_View;
import com.milatec.untax.newunearningmanage.ibs.IBS_NewUnEarningManage;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.NoCode_AssistComboxModel;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * 
* <p>Title: UI_NewUnEarningManage_Edit_Untrea</p>
* <p>Description:收入退付编辑主界面</p>
 */
@SuppressWarnings("unchecked")
public class UI_NewUnEarningManage_Edit_Untrea extends JDialog implements Runnable{
	private static final long serialVersionUID = 919699818180573049L;
	/**
	 * Service bean looked up from the Spring config in inits; every data load and save goes
	 * through it.
	 */
	private IBS_NewUnEarningManage NewUnEarningManageBean;
	/**
	 * Set only by the edit-screen constructor, so it is null in update mode, where Main is used
	 * instead.
	 */
	private UI_NewUnEarningManage_Edit par_Main;
	/**
	 * Detail rows of the refund; its data list is what save validates and sends to the service.
	 */
	protected FListPanel lTable;
	private FPanel panel;
	private FTextField txt_Bill_NO;
	private FLabel lbl_ReceiveType;
	private FTextField txt_Cheque_NO;
	protected FAssistComboBox cbx_PM_Name;
	private FTimeChooser time_MakeDate;
	/**
	* 汇款/缴款 单位标识
	*/
	private String	field_EN_Id = "";
	/**
	* 调用BS时 单位Id 缓存
	*/
	private String s_Consignee_en_id = "";
	/**
	* 汇款/缴款 单位 Control
	*/
	private FTreeAssistInput tree_EN_Name;
	/**
	* 委托单位 CheckBox
	*/
	private FCheckBox chk_IsConsign;
	/**
	* 汇款/缴款 单位标识码 
	*/
	private FLabel lbl_EN_Code;
	private FTextField txt_ReceiverID;
	private FTextField txt_Receiver;
	private FTextField txt_PayerID;
	private FTextField txt_Payer;
	private FTextField txt_PayerAccount;
	private FTextField txt_PayerBank;
	private FTextField txt_ReceiverAccount;
	private FTextField txt_ReceiverBank;
	private FTextField txt_Remark;
	private FLabel lbl_Rg_Code;
	private FLabel lbl_consign_en;
	/**
	* 获取列表ID
	*/
	private static String COLLECTION_LIST_TABLE_ID = "400003104004";
	private FLabel lbl_SumMoney;
	private FLabel lbl_ratingctrl;
	private FLabel lbl_CapsMoney;
	/**
	* 缴款主表主键
	*/
	private String main_id;
	/**
	* 缴款明细主键
	*/
	private String ear_id;
	private String unititem_id;
	/**
	* 调用来源
	*/
	private UI_NewUnEarningManage_Main Main;
	/**
	* 调用标识:update=>修改；空=>新增
	*/
	private String method;

	/**
	* 状态标识
	*/
	private String falg = "";

	/**
	 * Last save thread started by click, kept so a second Save press is ignored while it is still
	 * running.
	 */
	private Thread saveThread;

	protected JButton btnPay = null;

	protected JButton btnRec = null;

	/**
	* 收付款账户信息
	*/
	private FCard accountCard;
	/**
	* 委托单位标识
	*/
	protected String field_Consign_EN_Id;
	/**
	* 委托单位代码
	*/
	protected String field_Consign_EN_Code;
	/**
	* 委托单位名称
	*/
	protected String field_Consign_EN_Name;
	
	
	
	/**
	 * 收入项目/医疗收费项目
	 * */
    protected FTreeAssistInput tab_tree_ItemId = null ;
    
    /**
     * 退付编辑界面
     * */
    public UI_NewUnEarningManage_Edit_Untrea(UI_NewUnEarningManage_Edit bgMain) {
        // New-refund mode: method stays null, so init reads the checked rows from par_Main's table
        // and modifyflag keeps its initial "0".
        super(bgMain, "退付编辑", true);
        this.par_Main = bgMain;
        inits();
    }
    
    /**
     * 退付修改界面 
     * @param Main
     * @param method
     * */
    public UI_NewUnEarningManage_Edit_Untrea(UI_NewUnEarningManage_Main Main,String method){
    	// Update mode: method is expected to be "update", and every later branch then uses Main
    	// rather than par_Main.
    	super(Global.mainFrame, "退付修改", true);
		this.Main = Main;
		this.method = method;
		// Field initializers run before this constructor body, so the value stored here is not
		// reset to "0" afterwards. It must be set before inits, which reads it to lock the payer
		// fields.
		if(Main.getParameter("modifyflag")!=null && !Main.getParameter("modifyflag").equals("")){
			modifyflag = Main.getParameter("modifyflag").toString();
		}
		inits();
    }
    /**
     * 接收数据标识
     * */
    public String	collection_id	=	"";
    
    /**
     * 是否为修改状态
     * */
    public String modifyflag = "0";
    
	 /**
	 * 退付编辑主界面
	 * 
	 * */
	public void inits() {
		// Any exception while building the dialog is only printed, and the dialog is then not
		// shown.
		try {
			// 加载XML ：set界面 布局
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/newunearningmanage/xml/NewUnEarningManage_Edit_Untrea.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			
			@SuppressWarnings("static-access")
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/newunearningmanage/conf/NewUnEarningManage_Conf.xml");
			// 生成实例化变量
			NewUnEarningManageBean = (IBS_NewUnEarningManage) factoryBean
					.getBean("UnTax.NewUnEarningManage_Service");
			// 绑定 表格
			lTable = new FListPanel();
			// Columns and editors of the detail table come from this list definition id.
			lTable.create(COLLECTION_LIST_TABLE_ID);
			((FPanel) panel.getSubControl("lTable")).add(lTable);
			// 收费单据号
			txt_Bill_NO = (FTextField) panel.getSubControl("bill_no");
			// 红色粗体显示
			txt_Bill_NO.getEditor().setForeground(
					Color.red);
			Font f = txt_Bill_NO.getFont();
			// OR sets the bold bit, so the base font is always shown bold.
			txt_Bill_NO.getEditor().setFont(new Font(f.getName(), f.getStyle() | Font.BOLD, 14));

			// Clicks on the bill number reach mouseClicked, which opens the collection viewer when
			// the source id is bill_no.
			txt_Bill_NO.addMouseListener(new RefMouseAdapter(this));
			txt_Bill_NO.setTitleColor("#ff0000");
			txt_Bill_NO.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
			// 收息方式对象
			lbl_ReceiveType = (FLabel) panel.getSubControl("receivetype");
			// 票据号
			txt_Cheque_NO = (FTextField) panel.getSubControl("cheque_no");
			txt_Cheque_NO.setForeground(Color.red);

			// 付款方式
			cbx_PM_Name = (FAssistComboBox) panel.getSubControl("pm_name");
			cbx_PM_Name.setRefModel(new NoCode_AssistComboxModel(
					"UNTAX_PAYMODE", StringUtil.split("chr_name,is_cash")));
			// Preselects the first pay mode's chr_id. Any failure here, for example an empty model
			// list, is silently ignored. init later overwrites the value with the record's pm_id.
			try {
				cbx_PM_Name.setValue(((XMLData) ((NoCode_AssistComboxModel) (Object) cbx_PM_Name.getRefModel())
						.getData().get(0)).get("chr_id"));
			} catch (Exception e) {
			}
			cbx_PM_Name.setEnabled(false);
			// 登录日期
			time_MakeDate = (FTimeChooser) panel.getSubControl("makedate");
			time_MakeDate.setEnabled(true);

			// 汇款/缴款 单位
			tree_EN_Name = (FTreeAssistInput) panel.getSubControl("en_name");
			// The payer unit comes only from the loaded record and cannot be changed here.
			tree_EN_Name.setEnabled(false);
			tree_EN_Name.setIsSetValueByExistingData(false);
			// 汇款/缴款 单位标识码
			lbl_EN_Code = (FLabel) panel.getSubControl("en_code");
			// 委托单位标识
			chk_IsConsign = (FCheckBox) panel.getSubControl("isconsign");

			// 汇款/缴款 ID
			txt_PayerID = (FTextField) panel.getSubControl("payerid");
			// 汇款/缴款 接口人
			txt_Payer = (FTextField) panel.getSubControl("payer");
			// 汇款/缴款 帐号
			txt_PayerAccount = (FTextField) panel.getSubControl("payeraccount");
			// 汇款/缴款 银行
			txt_PayerBank = (FTextField) panel.getSubControl("payerbank");
			// 收款人 ID
			txt_ReceiverID = (FTextField) panel.getSubControl("receiverid");
			// 收款人 接口人
			txt_Receiver = (FTextField) panel.getSubControl("receiver");
			// 收款人 帐号
			txt_ReceiverAccount = (FTextField) panel
					.getSubControl("receiveraccount");
			// 收款人 银行
			txt_ReceiverBank = (FTextField) panel.getSubControl("receiverbank");

			// 区划代码
			lbl_Rg_Code = (FLabel) panel.getSubControl("rg_code");

			// 委托单位信息
			lbl_consign_en = (FLabel) panel.getSubControl("consign_en");

			lbl_CapsMoney = (FLabel) panel.getSubControl("capsmoney");

			lbl_SumMoney = (FLabel) panel.getSubControl("summoney");
			// 备注
			txt_Remark = (FTextField) panel.getSubControl("remark");

			// 收费机构
			lbl_ratingctrl = (FLabel) panel.getSubControl("ratingctrl");

			// 银行信息透视
			accountCard = (FCard) panel.getSubControl("accountcard");

			// Shared preferred size (10 by 20) for the two small "…" picker buttons.
			Dimension tableSelecte = new Dimension(10, 20);

			FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
			btnPay = new JButton();
			btnPay.setText("…");
			btnPay.setPreferredSize(tableSelecte);
			paychoose.add(btnPay);
			// payerClick is named as the handler for this button.
			btnPay.addActionListener(new RefAdapter(this, "payerClick"));
			// Only the update constructor can set modifyflag to "1". In that case the payer name,
			// account and bank are read-only and their picker is hidden.
			if(modifyflag.equals("1")){
				txt_Payer.setEditable(false);
				txt_PayerAccount.setEditable(false);
				txt_PayerBank.setEditable(false);
				btnPay.setVisible(false);
			}
			
			FPanel recchoose = (FPanel) panel.getSubControl("recchoose");
			btnRec = new JButton();
			btnRec.setText("…");
			btnRec.setPreferredSize(tableSelecte);
			recchoose.add(btnRec);
			btnRec.addActionListener(new RefAdapter(this, "receiverClick"));

			// Every button inside panel_button gets the same adapter; click then tells Save and
			// Cancel apart by the control id.
			List list = UITools.getControlByType((FPanel) panel
					.getSubControl("panel_button"), "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			// Must run after all controls above are fetched, because init writes into them and
			// reads the pay-mode selection.
			this.init();

			// Total and amount-in-words labels are recomputed from the loaded rows' returnmoney.
			// These replace the header summoney that init may have shown.
			double db_Money = getListSumMoney(lTable.getData(), "returnmoney");
			lbl_SumMoney.setTitle(MathTool.convert(db_Money, 2, true)); // 小写
			lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(db_Money)); // 大写

			getContentPane().add(panel);
			// Centers a 920 by 620 dialog; on a 1920 by 1080 screen it is placed at (500, 230).
			Dimension d = new Dimension(920, 620);

			setSize(d);

			setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width)
							/ 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height)
							/ 2);

			String sWhere = " ";
				String field_IncItemName = "incitemid";
				// Editor control of the income-item column; the cell listener below reads the
				// chosen item from it.
				tab_tree_ItemId = (FTreeAssistInput) lTable
						.getSubControl(field_IncItemName + "_sub");

				if (chk_IsConsign.getValue().equals(Boolean.FALSE)) {
					sWhere = " select main_id from untax_unititem_userinfo  where user_id='"
							+ Global.getUserId() + "' ";
				} else {
					sWhere = " select main_id from untax_unititem_accredit  where unit_id='"
							+ field_EN_Id + "' ";
					// For a consigned record, field_EN_Id now holds the consign unit id. The
					// accredit query text above was built before this swap, with the payer unit
					// id. The income-item lookup and the account pickers use the swapped id.
					field_EN_Id = field_Consign_EN_Id;
				}


			// When an income-item cell edit ends, the current row is filled from the item's
			// measure info for unit field_EN_Id.
			lTable.getColumnById("incitemid").getCellEditor().addCellEditorListener(new CellEditorListener() {
				// 编辑取消
				public void editingCanceled(ChangeEvent e) {
				}	
				//编辑停止事件处理事件
				public void editingStopped(ChangeEvent e) {
					try {
						XMLData xmlRow = lTable.getCurrentRow();
						if (xmlRow.get("chargenum") == null
								|| xmlRow.get("chargenum").equals("")) {
							// A row with no quantity defaults to 1.
							xmlRow.put("chargenum", new BigDecimal(1.00));
						}

						// If the column has no item editor, the lookup is skipped and only the
						// default quantity is set.
						if (tab_tree_ItemId != null) {
							XMLData xmlTemp = NewUnEarningManageBean
									.getMeasureInfo(field_EN_Id,
											(String) tab_tree_ItemId.getValue());
							if (xmlTemp != null) {
								xmlRow.put("unititem_id", xmlTemp
										.get("unititem_id"));
								xmlRow.put("measure", xmlTemp.get("measure"));
								// A range standard is shown only for fee type 1 with an upper
								// limit above zero. For example, lowlimit 10 and uplimit 50 give
								// "10—50", while uplimit 0 gives an empty string.
								if (Util.ObjToInt(xmlTemp.get("feestandardtype"),0) == 1
										&& MathTool.parse((String) xmlTemp.get("uplimit")) > 0) {
									xmlRow
											.put(
													"chargestandard",
													Util.UIValueToDBValue(xmlTemp.get("lowlimit"),"") + "—"
															+ Util.UIValueToDBValue(xmlTemp.get("uplimit"),""));
								} else {
									xmlRow.put("chargestandard", "");
								}
							}
						}
						lTable.repaint();
					} catch (Exception err) {
						System.out.println("非税征收解缴录入（收入项目选择）:"
								+ err.toString());
						new MessageBox("收入项目信息获取失败：" + err.toString(), 1, 1).show();
					}
				}
			});

			// Each finished edit of a refund amount refreshes both total labels from all rows.
			lTable.getColumnById("returnmoney").getCellEditor().addCellEditorListener(new CellEditorListener() {
				
				public void editingCanceled(ChangeEvent e) {

				}

				public void editingStopped(ChangeEvent e) {
					double db_Money = getListSumMoney(lTable.getData(),"returnmoney");
					lbl_SumMoney.setTitle(MathTool.convert(db_Money, 2, true)); // 小写
					lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(db_Money)); // 大写
				}
			});
			
			// The dialog is modal, so this call blocks until the dialog is disposed. The listeners
			// therefore have to be attached before it.
			this.setVisible(true);
		} catch (Exception err) {
			System.out.println("UI_ListAdjust_Edit : " + err.toString());
		}
	}

	/**
	* 初始加载数据
	*/
	public void init() {
		try {
			List parList	=	null;		//  列表选择数据
			XMLData findData = null;			// 根据条件查询数据
			String parChr_id	=	""	;		//	主表Id
			String unChr_id = "";			//上个界面传过来得id,用于修改
			String parCollect_Id	=	""	;		//	 父表Id
			
			// Only the first checked row of the caller's table is used; any further checked rows
			// are ignored.
			if(method!=null && method.equals("update") ){
				parList	=	Main.lTable.getSelectedDataByCheckBox();	
			}else{
				parList	=	par_Main.lTable.getSelectedDataByCheckBox();	
			}
			// With no checked row, nothing is loaded and every field keeps its default.
			if (parList!= null&&parList.size()>0){
				XMLData parXMLData = (XMLData)parList.get(0);

				if(method!= null && method.equals("update")){			
					// In update mode, chr_id identifies the refund record and collection
					// identifies the source collection. A new refund uses the row's collect_id for
					// both roles. collection_id is what the bill-number viewer opens.
					unChr_id = parXMLData.get("chr_id").toString();	
					parCollect_Id=parXMLData.get("collection").toString() ;
					collection_id	=	parCollect_Id	;	
				}else{//新增时取收费记录的collect_id
					parChr_id = parXMLData.get("collect_id").toString();
					collection_id	=	parChr_id	;
				}
				

			
			//接收列表上选过来的标示
			if(method==null){
				// New mode takes the state marker from the checked row. In update mode it is later
				// taken from the record's stateflag.
				falg = parXMLData.get("falg").toString();
			}
			if (method!=null && method.equals("update")) {
				findData = NewUnEarningManageBean
						.getEditCollectionList(unChr_id);
			}else{
				findData = NewUnEarningManageBean
				.getCollectionList(parChr_id, null);
			}
			FCard card = (FCard) panel.getSubControl("card");
			// 单据号
			this.txt_Bill_NO.setValue((findData.get("bill_no") == null) ? ""
					: findData.get("bill_no").toString());
			// 缴款单位
			this.tree_EN_Name.setValue((findData.get("consignee_en_id") == null) ? ""
					: findData.get("consignee_en_id").toString());
			// 费用支付方式
			this.cbx_PM_Name.setValue((findData.get("pm_id") == null) ? ""
					: findData.get("pm_id").toString());
			this.chk_IsConsign.setValue((findData.get("isconsign") == null) ? ""
					: findData.get("isconsign").toString());
			// 缴款单位标识
			field_EN_Id = ((findData.get("consignee_en_id") == null) ? ""
					: findData.get("consignee_en_id").toString());
			// Keeps the record's own consignee id even after field_EN_Id is swapped for the
			// consign unit. Save sends it as consignee_en_id.
			s_Consignee_en_id  = field_EN_Id;
			this.txt_Cheque_NO.setValue((findData.get("cheque_no") == null) ? ""
					: findData.get("cheque_no").toString());
			this.time_MakeDate.setValue((findData.get("makedate") == null) ? ""
					: findData.get("makedate").toString());
			
			// Payer details are loaded only when editing an existing refund.
			if(method!= null && method.equals("update")){
				// 汇款人单位
				this.txt_Payer.setValue((findData.get("payer") == null) ? ""
						: findData.get("payer").toString());
				// 汇款人帐户
				this.txt_PayerAccount.setValue((findData.get("payeraccount") == null) ? ""
						: findData.get("payeraccount").toString());
				// 汇款人开户行
				this.txt_PayerBank.setValue((findData.get("payerbank") == null) ? ""
						: findData.get("payerbank").toString());
			}
			String rectype = "";//收息方式
			String titlename = "";
			rectype = findData.get("receivetype") == null ? "" : findData.get(
					"receivetype").toString();
			
			// Receive-type codes 1, 2 and 3 map to their titles; any other value, including a
			// missing one, shows "其它".
			if(rectype.equalsIgnoreCase("1")){
				titlename =	"直接解缴";	
			} else if (rectype.equalsIgnoreCase("2")){
				titlename	=	"集中汇缴";
			} else  if (rectype.equalsIgnoreCase("3")){
				titlename	=	"汇缴明细";
			} else{
				titlename	=	"其它";	
			}
			this.lbl_ReceiveType.setTitle(titlename);
			//如果委托单位打钩		
			if(this.chk_IsConsign.getValue().toString().equals("true")){
					//获得委托单位id
					field_Consign_EN_Id = (String) findData.get("consign_en_id");
					//根据委托单位id，获得委托单位／收款（费）单位信息
					XMLData xmlConsignEN =  NewUnEarningManageBean.getEnterPriseInfo(this.field_Consign_EN_Id);
					// Name and code of the consign unit are read from getEnterPriseInfo's result.
					// The label shows the name.
					field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
					field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");
					//拼接文本框
					this.lbl_consign_en.setText("委 托 单 位： "+field_Consign_EN_Name);
			}
			
			if(method!= null && method.equals("update")){
				// 收款人单位
				this.txt_ReceiverID.setValue((findData.get("receiverid") == null) ? ""
						: findData.get("receiverid").toString());
				// 收款单位
				this.txt_Receiver.setValue((findData.get("receiver") == null) ? ""
						: findData.get("receiver").toString());
				// 收款帐户
				this.txt_ReceiverAccount.setValue((findData.get("receiveraccount") == null) ? ""
						: findData.get("receiveraccount").toString());
				// 收款开户行
				this.txt_ReceiverBank.setValue((findData.get("receiverbank") == null) ? ""
						: findData.get("receiverbank").toString());
			}else{
				// A new refund pre-fills the account card from the first leaf account of model
				// type 4. For each index i, the value under getColumnId()[i] is copied into the
				// card under getNameField()[i].
				String condition = "and is_leaf=1";//收款默认值
				Account_tableModel model = new Account_tableModel(4);
				model.setSearchCondition(condition);
				model.excuteQuery(1, 2, "");
				if (model.data.size() > 0) {
					XMLData data = (XMLData) model.data.get(0);
					XMLData cardData = accountCard.getData();
					for (int i = 0; i < model.getColumnId().length && data != null; i++) {
						cardData.put(model.getNameField()[i], data.get((String) model.getColumnId()[i]));
					}
					accountCard.setData(cardData);
				}
			}
			
			// 区划代码
			this.lbl_Rg_Code.setTitle((findData.get("rg_code") == null) ? ""
					: findData.get("rg_code").toString());

			// main_id is the collection header key and ear_id the record's own key. Save sends
			// ear_id in update mode and main_id otherwise.
			main_id = (findData.get("collect_id") == null) ? ""
					: findData.get("collect_id").toString();// 缴款主表主键id
			
			ear_id	=	(findData.get("chr_id") == null) ? ""
					: findData.get("chr_id").toString();							// 缴款明细主键id

			if (method!=null){
				falg = (findData.get("stateflag") == null) ? ""
						: findData.get("stateflag").toString();
			}

			
			// A missing summoney counts as 0.00. A non-numeric value throws, and the outer catch
			// then reports a load failure.
			double summoney = 0.00;
			summoney = Double
					.parseDouble((findData.get("summoney") == null) ? "0.00"
							: findData.get("summoney").toString());
			lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
			lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));

		
			// Update mode loads the rows already stored for this refund; new mode loads the
			// collection's detail rows by header id.
			if (method!=null && method.equals("update") ){
				lTable.setData(NewUnEarningManageBean
						.findNewEarningUpdateList(parCollect_Id,unChr_id,
								null));
			}else{
				lTable.setData(NewUnEarningManageBean
						.findNewEarningList(parChr_id, null));//主表Id
			}
			// 退付原由（备注信息）
			this.txt_Remark.setValue((findData.get("remark") == null) ? ""
					: findData.get("remark").toString());
			// 对付款方式进行判定，当is_cash=0时显示票据号
			if ("0".equals(this.cbx_PM_Name.getSelectedData().get("is_cash"))) {
				this.txt_Cheque_NO.setVisible(true);
				this.txt_Cheque_NO.setEditable(false);//票据号只显示，不可编辑
			} else {
				this.txt_Cheque_NO.setVisible(false);
			}
			
			// Totals are recomputed from the loaded rows' returnmoney, replacing the header
			// summoney shown just above.
			double db_Money = getListSumMoney(lTable.getData(), "returnmoney");
			this.lbl_SumMoney.setTitle(MathTool.convert(db_Money, 2, true)); // 小写
			this.lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(db_Money)); // 大写
			}
		} catch (Exception err) {
			System.out.println("init err : " + err.toString());
			new MessageBox("数据加载失败：" + err.toString(), 1, 1).show();
		}
	}

	/**
	 * Runs only on the thread named "save" that click starts; on any other thread it does nothing.
	 * Checks run in order: payer name, remark, receiver fields (only when modifyflag is "1"), then
	 * each detail row. The first failure shows a message and stops.
	 */
	public void run() {
		// 保存
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			//判断收款人数据是否合理

			if (this.txt_Payer.getValue() == null|| this.txt_Payer.getValue().toString().equals("")) {
				new MessageBox("对不起，收款人全称不能为空，请检查！", 2, 1).show();
				return;
			}
			//判断有没有填写原由（备注信息）
            if(	this.txt_Remark.getValue() == null || this.txt_Remark.getValue().toString().equals("")){
            	new MessageBox("退付原因（备注信息）不可为空,请检查！", 2, 1).show();
				return ; 
			}
            //判断修改时退付方信息数据是否合理
            if(modifyflag.equals("1")){
				
				if(	this.txt_Receiver.getValue() == null || this.txt_Receiver.getValue().equals("")){
					new MessageBox("退付方全称不可为空！", 2, 1).show();
					return ; 
				}
				if(	this.txt_ReceiverAccount.getValue() == null || this.txt_ReceiverAccount.getValue().equals("")){
					new MessageBox("退付方帐号不可为空！", 2, 1).show();
					return ; 
				}
				if(	this.txt_ReceiverBank.getValue() == null || this.txt_ReceiverBank.getValue().equals("")){
					new MessageBox("退付方开户银行不可为空！", 2, 1).show();
					return ; 
				}
			}
			// Only a null list stops here. An empty list passes, but its sum stays 0 and the
			// zero-total check below rejects it.
			if(this.lTable.getData()!=null){
			}else{
				new MessageBox("对不起，没有可以退付的明细项！", 2, 1).show();
				return;
			}
			//检查收取明细项及其金额是否合理
			double dbSumMoney= 0.00;
			for(int i = 0; i < lTable.getData().size(); i++){
				XMLData lData	=	(XMLData)this.lTable.getData().get(i);
				//退付金额不能为空
				if("".equals(lData.get("returnmoney")) || null == lData.get("returnmoney")){
					new MessageBox("退付金额不能为空！", 2, 1).show();
					return ;
				  }
				double dbMoney =	Double.parseDouble(lData.get("returnmoney").toString());
				//退付金额不能为负数
				if(dbMoney  < 0){
					new MessageBox("退付金额不能小于零！", 2, 1).show();
					return ;
				}
				// chargemoney is the refundable ceiling; when it is missing the ceiling is 0, so
				// any positive refund is rejected.
				double dbBalanceMoney = 0.00;
				if(null != lData.get("chargemoney"))
				{dbBalanceMoney = Double.parseDouble(lData.get("chargemoney").toString());}
				//退付金额不能大于可退金额
				if(dbMoney-dbBalanceMoney>0.0001){
					new MessageBox("退付金额不能大于可退金额！", 2, 1).show();
					return ;
				}
				dbSumMoney = dbSumMoney + dbMoney;
			}
			// Rows may be zero individually, but at least one must carry a positive amount.
			if(dbSumMoney == 0.00){
				new MessageBox("退付金额不能都为零！", 2, 1).show();
				return ;
			}

			// The dialog is disabled with a wait cursor while the service call runs. Only the
			// failure path restores them; success disposes the dialog.
			this.setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			try {
				XMLData xmlMain = new XMLData();
				// After a consign swap this is the consign unit id, while consignee_en_id keeps
				// the record's own unit.
				xmlMain.put("en_id", this.field_EN_Id);
				xmlMain.put("consignee_en_id", this.s_Consignee_en_id);

				xmlMain.put("receiverid", this.txt_ReceiverID.getValue());
				xmlMain.put("receiver", this.txt_Receiver.getValue());
			
				xmlMain.put("receiveraccount", this.txt_ReceiverAccount.getValue());
				xmlMain.put("receiverbank", this.txt_ReceiverBank.getValue());
				
				xmlMain.put("payer", this.txt_Payer.getValue());
				xmlMain.put("payeraccount", this.txt_PayerAccount.getValue().toString());
				xmlMain.put("payerbank", this.txt_PayerBank.getValue().toString());
				
				xmlMain.put("bill_no", this.txt_Bill_NO.getValue().toString());
				//修改时传缴款明细主键id
               if (method!=null && method.equals("update")){
				xmlMain.put("main_id", ear_id);
               }else{
   				xmlMain.put("main_id", main_id);
               }
				// stateflag is sent only for "0" or "1"; any other marker leaves the key out.
				if (falg.equals("0")){
					xmlMain.put("stateflag", "0");
				} else if (falg.equals("1")){
					xmlMain.put("stateflag", "1");
			    }
			
			// ModuleID comes from whichever screen opened the dialog.
			if (method!=null && method.equals("update") ){
				xmlMain.put("ModuleID", Main.moduleID);
			}else{
				xmlMain.put("ModuleID", par_Main.moduleID);
			}
			
			String remark = "";
			 //退付原由（备注信息）
			if (txt_Remark.getValue() != null) {
				remark = txt_Remark.getValue().toString();
			}
			xmlMain.put("remark", remark);
	
				System.out.println("xmlMain.toString() -> "+xmlMain.toString());
			
				// After an update, Main's current page is reloaded. After an add, both par_Main's
				// parent screen and par_Main are reloaded at their current pages.
				if (method!=null && method.equals("update")) {
					 NewUnEarningManageBean
					.updateCollectionData(xmlMain, lTable.getData());
					 Main.setTableData(Main.pageIndex, Main.pageRows);
				} else {
					NewUnEarningManageBean.addNewCollectionData(xmlMain,
							lTable.getData(), par_Main.moduleID);
					par_Main.main.setTableData(
							par_Main.ipageIndex,
							par_Main.ipageRows);
					par_Main.setTableData(par_Main.pageIndex,
							par_Main.pageRows); // 刷新
				}
				pf.dispose();
				this.dispose();
			} catch (Exception err) {
				System.out.println("票据入库申请录入界面... run:" + err.toString());
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
	/**
	 * 按钮点击事件
	 * */
	@SuppressWarnings("deprecation")
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The control id is read reflectively through getId. A source without that method is
			// logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				// A Save press while the previous save thread is alive is dropped, so only one
				// save runs at a time.
				if (saveThread != null && saveThread.isAlive()) {
					return;
				}
				// The thread name "save" is what run checks before doing any work.
				Thread save = new Thread(this, "save");
				saveThread = save;
				save.start();
			} catch (Exception err) {
				System.out.println("save : " + err.toString());
			}
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * A single left click on the control with id bill_no opens the collection viewer for
	 * collection_id; other clicks do nothing.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("bill_no")) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
				new UI_UntaxCollection_View(this.collection_id);
			}
		}
	}
	/**
	 * 收款人选择按钮点击事件
	 * 
	 * @param e
	 */
	public void payerClick(ActionEvent e)

	{
		try {
			String condition = "";
			//点击的时候需要判断委托标志为true/false收款单位，以领取人在哪个单位填哪个单位的银行
			if(this.chk_IsConsign.getValue().equals(Boolean.TRUE)){
				field_EN_Id = this.field_Consign_EN_Id;
			}
			if(field_EN_Id==null){
				new MessageBox("请先选择执收单位！", 2,
				1).show();
				return;
			}
			// Payer accounts are limited to the chosen unit's accounts through ien_id, using
			// account type 1.
			condition = " and ien_id='"+field_EN_Id+"'";
			
			final UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
					accountCard, "内容选择",condition,field_EN_Id,1) ;

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// 窗体大小
			selectTree.setSize(520, 380);

			// 获取窗体大小
			Dimension frameSize = selectTree.getSize();
			// The size is clamped to the screen before centering. For example, 520 by 380 on a
			// 1024 by 768 screen is placed at (252, 194).
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			// 设置弹出选择窗口的位置
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			// 设置可见
			selectTree.setVisible(true);
			XMLData data = selectTree.getSelectedData();

			
			 // The selected row replaces the whole account card's data.
			 accountCard.setData(data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	/**
	 * 退付方选择按钮点击事件
	 * 
	 * @param e
	 */
	public void receiverClick(ActionEvent e)

	{
		try {
			String condition = "";
			//点击的时候需要判断委托标志为true/false收款单位，以领取人在哪个单位填哪个单位的银行
			if(this.chk_IsConsign.getValue().equals(Boolean.TRUE)){
				field_EN_Id = this.field_Consign_EN_Id;
			}
			if(field_EN_Id==null){
				new MessageBox("请先选择执收单位！", 2,
				1).show();
				return;
			}
			// Receiver accounts use the same leaf-account filter and type 4 model as the default
			// that init loads for a new refund.
			condition = "and is_leaf=1";
			
			final UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
					accountCard, "内容选择",condition,field_EN_Id,4) ;

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// 窗体大小
			selectTree.setSize(520, 380);

			// 获取窗体大小
			Dimension frameSize = selectTree.getSize();
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			// 设置弹出选择窗口的位置
			selectTree.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			// 设置可见
			selectTree.setVisible(true);
			XMLData data = selectTree.getSelectedData();

			
			 accountCard.setData(data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	//计算列表中指定金额列的合计
	public double getListSumMoney(List lstDb,String field_Money){
		double db_Money = 0.00;
	    for(int i	=	0; lstDb!=null&&i < lstDb.size(); i++){
	    	XMLData xmlRow = (XMLData) lstDb.get(i);
	    	if(xmlRow.get(field_Money)!=null){
	    		db_Money = MathTool.add(db_Money, MathTool.parse(xmlRow.get(field_Money).toString()));
	    	}
	    }
	    return db_Money;
	}
}
