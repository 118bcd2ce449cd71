/*
 * Implements a modal dialog for adjusting the income items of one payment document picked by the
 * user in one of two parent screens. The constructor calls inits, which builds the controls from
 * an XML layout, calls init to load the document header and item rows through the earning-adjust
 * service, and limits the item picker. It then shows the dialog, and because the dialog is modal
 * that call blocks until the dialog closes. init copies each loaded row into findList and the
 * payer fields into old_xmlMain; run later checks against these copies. The save button starts run
 * on a thread named "save", which validates the rows and then either updates the document or
 * records a new adjustment. field_EN_Id is shared by init, the item lookup and payerClick, and can
 * be switched to the consigning unit's id.
 */
package com.milatec.untax.earningadjust.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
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
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;
import com.milatec.untax.earningadjust.ibs.IBS_EarningAdjust;
import com.milatec.untax.util.DateTimeUtils;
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
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * 收入项目调整
 *
 */
public class UI_ListAdjust_Edit extends JDialog implements Runnable {
    /**
     * Passed to lTable.create to pick the column layout of the item list.
     */
    private static final long serialVersionUID = 919699818180573049L;
    private IBS_EarningAdjust earningadjustBean;
    private UI_SearchStraightdeal_Edit par_Main;
    /**
     * Rows of this table are what run validates and sends to the service; findList holds clones of
     * the rows as first loaded.
     */
    protected FListPanel lTable;  // 收费项目列表

    // 弹出窗体中自己的一些控件
    private FPanel panel; //Bean Panel
    private FTextField txt_Bill_NO;   //票据号码
    private FLabel lbl_ReceiveType;  //汇缴类型
    private FTextField txt_Cheque_NO;  //汇票等号码
    protected FAssistComboBox cbx_PM_Name;  //支付方式
    private FTimeChooser time_MakeDate; //开票日期

    /**
     * Filled by init from the document's consignee unit, then replaced by field_Consign_EN_Id in
     * inits when the consign box is not false and in payerClick when it is true; used for measure
     * lookups, the item condition and the account filter.
     */
    private String field_EN_Id = "";    //执收单位主键Id
    /**
     * Keeps the consignee id loaded by init even after field_EN_Id is switched, so run always
     * saves the original consignee.
     */
    private String s_Consignee_en_id = ""; //缴款单位主键Id  isconsignee
    private FTreeAssistInput tree_EN_Name;//缴款单位全称
    private FCheckBox chk_IsConsign;   //委托执缴按钮
    private FLabel lbl_EN_Code;  //执收单位编码
    private FTextField txt_ReceiverID;  //收款人编码
    private FTextField txt_Receiver;  //收款人名称
    private FTextField txt_PayerID;  //缴款人编码
    private FTextField txt_Payer;  //缴款人名称
    private FTextField txt_PayerAccount;  //缴款人账号
    private FTextField txt_PayerBank;  //缴款人开户银行
    private FTextField txt_ReceiverAccount;  //收款人账号
    private FTextField txt_ReceiverBank;  //收款人开户行
    private FTextField txt_Remark;  //备注
    private String field_UserName = "";
    private FLabel lbl_Rg_Code;
    private FLabel lbl_consign_en;  //非税收入执收单位
    private static String COLLECTION_LIST_TABLE_ID = "400003004006";
    //缴款书合计 收入项目合计
    private FLabel lbl_SumMoney;
    private FLabel lbl_CapsMoney;
    /**
     * Set by init from the loaded document's chr_id and sent to the service as main_id when
     * saving.
     */
    private String main_id;    //主表ID  缴款书ID
    private String unititem_id;
    private UI_EarningAdjust_Main Main;
    /**
     * Only the value "update" selects the edit path in init and run; any other value, including
     * null, uses par_Main.
     */
    private String method;
    /**
     * Filled by init with a clone of every loaded row; run uses it to check the original items for
     * refunds and to see whether item ids changed.
     */
    private List findList;
    /**
     * Snapshot of payer, payer account, payer bank and bill number taken in init; the add path in
     * run compares the first three against the edited values.
     */
    public XMLData old_xmlMain = new XMLData();
    /**
     * Set by init when loading throws, so inits disposes the dialog instead of showing it.
     */
    private boolean loadFailed = false;
    /**
     * The last save thread started; click uses it to ignore save clicks while a save is still
     * running.
     */
    private Thread saveThread;
    protected JButton btnPay = null;
    private FCard accountCard;
    // 执收单位ID
    protected String field_Consign_EN_Id;	
	// 执收单位code
	protected String field_Consign_EN_Code;
    // 执收单位Name
	protected String field_Consign_EN_Name;
	// 收入项目
	protected FTreeAssistInput tab_tree_ItemId = null;

    /**
     * Opened from the search screen with par_Main as owner; method stays null, so init reads the
     * selection from par_Main and run takes the add-new-adjustment path.
     */
    public UI_ListAdjust_Edit(UI_SearchStraightdeal_Edit bgMain) {
        super(bgMain, "调整编辑", true);
        this.par_Main = bgMain;
        inits();
    }

    /**
     * Opened from the main adjustment screen with the application frame as owner; with method
     * "update", init reads Main's selection and run updates the existing document.
     */
    public UI_ListAdjust_Edit(UI_EarningAdjust_Main Main, String method) {
        super(Global.mainFrame, "调整修改", true);
        this.Main = Main;
        this.method = method;
        inits();
    }

    /**
     * The order matters: controls must be looked up before init fills them, and the item search
     * condition is built after init because it reads field_EN_Id, chk_IsConsign and the receiver
     * id that init loads.
     */
    public void inits() {
        XMLData parXMLData = new XMLData();

        try {
            findList = new ArrayList();
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/earningadjust/xml/ListAdjust_Edit.xml");
            panel = (FPanel) factory.createControlById("panel_main");
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/earningadjust/conf/EarningAdjust_conf.xml");
            earningadjustBean = (IBS_EarningAdjust) factoryBean.getBean("UnTax.EarningAdjust_Service");
            //收费项目列表
            lTable = new FListPanel();
            lTable.create(COLLECTION_LIST_TABLE_ID);
            ((FPanel) panel.getSubControl("lTable")).add(lTable);
            txt_Bill_NO = (FTextField) panel.getSubControl("bill_no");
            txt_Bill_NO.getEditor().setForeground(Color.red);
            Font f = txt_Bill_NO.getFont();
            // XOR toggles the bold bit of the existing style, so a plain font becomes bold (and a
            // bold one plain), while the size is forced to 14.
            txt_Bill_NO.getEditor().setFont(new Font(f.getName(),
                    f.getStyle() ^ Font.BOLD,
                    14));
            lbl_ReceiveType = (FLabel) panel.getSubControl("receivetype");
            txt_Cheque_NO = (FTextField) panel.getSubControl("cheque_no");
            txt_Cheque_NO.setForeground(Color.red);
            cbx_PM_Name = (FAssistComboBox) panel.getSubControl("pm_name");
            cbx_PM_Name.setRefModel(new NoCode_AssistComboxModel("UNTAX_PAYMODE",
                    StringUtil.split("chr_name,is_cash")));
            // Preselects the first payment mode row's chr_id; any exception is swallowed, so the
            // combo just has no default, and init later overwrites the value from the document
            // anyway.
            try {
                cbx_PM_Name.setValue(((XMLData) ((NoCode_AssistComboxModel) cbx_PM_Name.
                        getRefModel()).getData().get(0)).get("chr_id"));
            } catch (Exception e) {
            }
            cbx_PM_Name.setEnabled(false);
            time_MakeDate = (FTimeChooser) panel.getSubControl("makedate");
            time_MakeDate.setEnabled(false);
            tree_EN_Name = (FTreeAssistInput) panel.getSubControl("en_name");
            tree_EN_Name.setEnabled(false);  // 设置缴款单位为不可改
            tree_EN_Name.setIsSetValueByExistingData(false);
            lbl_EN_Code = (FLabel) panel.getSubControl("en_code");
            chk_IsConsign = (FCheckBox) panel.getSubControl("isconsign");
            txt_PayerID = (FTextField) panel.getSubControl("payerid");
            txt_Payer = (FTextField) panel.getSubControl("payer");
            txt_PayerAccount = (FTextField) panel.getSubControl("payeraccount");
            txt_PayerBank = (FTextField) panel.getSubControl("payerbank");
            txt_ReceiverID = (FTextField) panel.getSubControl("receiverid");
            txt_Receiver = (FTextField) panel.getSubControl("receiver");
            txt_ReceiverAccount = (FTextField) panel.getSubControl("receiveraccount");
            txt_ReceiverBank = (FTextField) panel.getSubControl("receiverbank");
            lbl_Rg_Code = (FLabel) panel.getSubControl("rg_code");
            lbl_consign_en = (FLabel) panel.getSubControl("consign_en");
            lbl_CapsMoney = (FLabel) panel.getSubControl("capsmoney");
            lbl_SumMoney = (FLabel) panel.getSubControl("summoney");
            txt_Remark = (FTextField) panel.getSubControl("remark");
            accountCard = (FCard)panel.getSubControl("accountcard");
            // A 10x20 preferred size keeps the account chooser button small beside its field.
            Dimension tableSelecte = new Dimension(10, 20);
            FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
            btnPay = new JButton();
			btnPay.setText("…");
			btnPay.setPreferredSize(tableSelecte);
			paychoose.add(btnPay);
			// RefAdapter with a method name routes the button's action to payerClick.
			btnPay.addActionListener(new RefAdapter(this, "payerClick"));
            //button
            List list = UITools.getControlByType((FPanel) panel.getSubControl(
                    "panel_button"),
                    "button");
            // Every button in the button panel goes to click, which tells them apart by control
            // id.
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            init();
            this.getContentPane().add(panel);

            // Centers a 920x620 dialog; on a 1920x1080 screen the location is ((1920-920)/2,
            // (1080-620)/2) = (500, 230).
            Dimension d = new Dimension(920, 620);
            this.setSize(d);
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width -
                    d.width) / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height -
                            d.height) / 2);
		// 设置收入项目信息
       String sWhere=" ";
       String field_IncItemName = "incitemid";
       // 取得收费项目的单元格
       tab_tree_ItemId = (FTreeAssistInput) lTable.getSubControl(field_IncItemName + "_sub");
       // Without consignment the allowed items come from the current user's item list; otherwise
       // from the items accredited to the unit held in field_EN_Id, which then switches to the
       // consigning unit for the rest of the condition.
       if (chk_IsConsign.getValue().equals(Boolean.FALSE)) {
    	   sWhere=" select main_id from untax_unititem_userinfo  where user_id='" + quoteLiteral(Global.getUserId())+"' ";
		} else  {
			sWhere=" select main_id from untax_unititem_accredit  where unit_id='" + quoteLiteral(field_EN_Id)+"' ";
			field_EN_Id=field_Consign_EN_Id;
		}		
		// Hierarchical clause: it starts from leaf items (isend=1) of the unit that are valid at
		// the current time, not deleted, enabled, in the allowed set and also bound to the
		// receiver account, then climbs through parent_id so their ancestor nodes appear in the
		// tree.
		String sCondition = " connect by chr_id=prior parent_id "
				+ " start with chr_id in (select item_id from untax_unit_item "
				+ " where ien_id='" + quoteLiteral(field_EN_Id) + "' "  
				+ " and ('"+DateTimeUtils.getNowStrTime() + "' between begin_time and end_time)"				
				+" and isend=1 and is_deleted=0 and enabled=1 "
			    + " and chr_id in ( "+sWhere+" "
		        + " intersect "
		        + " select main_id from untax_unititem_bank "
		        + " where account_id='"+ quoteLiteral(txt_ReceiverID.getValue())+"')) ";
		tab_tree_ItemId.setSearchCondition(sCondition);
		
            lTable.getColumnById("incitemid").getCellEditor().addCellEditorListener(
                    new CellEditorListener() {

                        public void editingCanceled(ChangeEvent e) {

                        }

                        // Runs after an item is picked in a row: it fills in the measure data for
                        // that item under field_EN_Id.
                        public void editingStopped(ChangeEvent e) {
                            try {
                                FListPanel fTable = lTable;
                                XMLData xmlRow = fTable.getCurrentRow();
                                // A missing or empty quantity defaults to 1 so a new row has a
                                // usable charge count.
                                if (xmlRow.get("chargenum") == null ||
                                        xmlRow.get("chargenum").equals(""))
                                    xmlRow.put("chargenum", new BigDecimal(1));
                                if (tab_tree_ItemId != null) {                      
                                    
                                    XMLData xmlTemp = earningadjustBean.getMeasureInfo(field_EN_Id,
                                            (String) tab_tree_ItemId.
                                            getValue());
                                
                                if (xmlTemp != null) {
                                	// 计费单位
                                	xmlRow.put("unititem_id", xmlTemp.get("unititem_id"));
                                	xmlRow.put("measure", xmlTemp.get("measure"));
                                	// A charge range is shown only for fee standard type 1 with an
                                	// upper limit above zero, as lower and upper limit joined by a
                                	// dash; any other combination clears the column.
                                	if (Util.ObjToInt(xmlTemp.get("feestandardtype"), 0) == 1 && MathTool.parse( (String) xmlTemp.get("uplimit")) > 0) {
                                		xmlRow.put("chargestandard",  Util.UIValueToDBValue(xmlTemp.get("lowlimit"), "") + "—" + Util.UIValueToDBValue(xmlTemp.get("uplimit"), ""));
                                	} else {
                                		xmlRow.put("chargestandard", "");
                                	}                    			
                        	} 
                                }

                                // Repaint so the values written into the row model show at once.
                                fTable.repaint();

                            } catch (Exception err) {
                                // On failure the row's measure values are cleared and the user is
                                // told.
                                System.out.println("非税征收解缴录入（收入项目选择）:" + err.toString());
                                XMLData xmlRow = lTable.getCurrentRow();
                                if (xmlRow != null) {
                                    xmlRow.put("unititem_id", "");
                                    xmlRow.put("measure", "");
                                    xmlRow.put("chargestandard", "");
                                }
                                lTable.repaint();
                                new MessageBox("取得计费单位失败：" + err.getMessage(), 1, 1).show();
                            }
                        }
                    });

            // init already showed its own error, so the dialog is discarded without being
            // displayed.
            if (loadFailed) {
                dispose();
                return;
            }
            // For this modal dialog the call blocks until the dialog is disposed by save, cancel
            // or close.
            this.setVisible(true);

        } catch (Exception err) {
            System.out.println("UI_ListAdjust_Edit : " + err.toString());
            new MessageBox("界面初始化失败：" + err.getMessage(), 1, 1).show();
        }

    }


    /**
     * Loads only the first checked row of the parent table; if nothing is checked, every field
     * stays empty and findList stays empty.
     */
    public void init() {
        try {
            List parList = null;
            // Main is used only in update mode, otherwise par_Main; the constructor used decides
            // which one is set.
            if (method != null && method.equals("update")) {
                parList = Main.lTable.getSelectedDataByCheckBox();
            } else {
                parList = par_Main.lTable.getSelectedDataByCheckBox();
            }


            if (parList != null && parList.size() > 0) {
                XMLData parXMLData = (XMLData) parList.get(0);
                String parChr_id = parXMLData.get("chr_id").toString();
                String parCollectionid = "";
                if (parXMLData.get("collection") != null) {
                    parCollectionid = parXMLData.get("collection").toString();
                }
                XMLData findData;
                // The document is fetched by the row's collection id when present, otherwise by
                // its own chr_id.
                if (parCollectionid.equals("")) {
                    findData = earningadjustBean.getCollectionList(parChr_id);
                } else {
                    findData =  earningadjustBean.getCollectionList(parCollectionid);
                }

                // In update mode the fetch above is replaced by the editable version of the same
                // row's document.
                if (this.method != null && this.method.equals("update")) {
                    findData = earningadjustBean.getEditCollectionList(parChr_id);
                }

                txt_Bill_NO.setValue(findData.get("bill_no")==null?"":findData.get("bill_no").toString());
                tree_EN_Name.setValue(findData.get("consignee_en_id")==null?"":findData.get("consignee_en_id").toString());
                cbx_PM_Name.setValue(findData.get("pm_id")==null?"":findData.get("pm_id").toString());
                chk_IsConsign.setValue(findData.get("isconsign") ==null?"":findData.get("isconsign").toString());
                field_EN_Id = findData.get("consignee_en_id") ==null?"":findData.get("consignee_en_id").toString();
                s_Consignee_en_id = field_EN_Id;
                txt_Cheque_NO.setValue(findData.get("cheque_no")==null?"":findData.get("cheque_no").toString());
                time_MakeDate.setValue(findData.get("makedate")==null?"":findData.get("makedate").toString());
                txt_Payer.setValue(findData.get("payer") ==null?"":findData.get("payer").toString());
                txt_PayerAccount.setValue(findData.get("payeraccount") ==null?"":findData.get("payeraccount").toString());
                txt_PayerBank.setValue(findData.get("payerbank")==null?"":findData.get("payerbank").toString());

                String rectype = "";
                String titlename = "";
                rectype = findData.get("receivetype") ==null?"":findData.get("receivetype").toString();
                // Receive type "1" and "2" pick their own titles; any other value, including
                // empty, shows the third title.
                if (rectype.equalsIgnoreCase("1")) {
                    titlename = "直接解缴";
                } else if (rectype.equalsIgnoreCase("2")) {
                    titlename = "集中汇缴";
                } else {
                    titlename = "汇缴明细";
                }
                lbl_ReceiveType.setTitle(titlename);
                // With consignment, the consigning unit's id, name and code are kept for the item
                // lookup and payerClick, and its name is shown.
                if (chk_IsConsign.getValue().toString().equals("true")) {
                	field_Consign_EN_Id = (String) findData.get("consign_en_id");
						// 执收单位名称和编码
						XMLData xmlConsignEN = earningadjustBean.getEnterPriseInfo(field_Consign_EN_Id);
						field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
						field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");						
                    lbl_consign_en.setText(field_Consign_EN_Name);
                }
                // Snapshot is taken after the fields are filled, so it matches what the user first
                // sees.
                old_xmlMain.put("payer", txt_Payer.getValue());
                old_xmlMain.put("payeraccount", txt_PayerAccount.getValue().toString());
                old_xmlMain.put("payerbank", txt_PayerBank.getValue().toString());
                old_xmlMain.put("bill_no", txt_Bill_NO.getValue().toString());

                txt_ReceiverID.setValue(findData.get("receiverid")==null?"":findData.get("receiverid").toString());
                txt_Receiver.setValue(findData.get("receiver")==null?"":findData.get("receiver").toString());
                txt_ReceiverAccount.setValue(findData.get("receiveraccount")==null?"":findData.get("receiveraccount").toString());
                txt_ReceiverBank.setValue(findData.get("receiverbank")==null?"":findData.get("receiverbank").toString());
                lbl_Rg_Code.setTitle(findData.get("rg_code")==null?"":findData.get("rg_code").toString());

                main_id = findData.get("chr_id")==null?"":findData.get("chr_id").toString();
                double summoney = 0.00;
                // A missing sum counts as 0.00; a non-numeric sum throws, which the catch turns
                // into loadFailed.
                summoney = Double.parseDouble(findData.get("summoney")==null?"0.00":findData.get("summoney").toString());
                lbl_CapsMoney.setTitle(MathTool.
                            convertMoneyToChinese(summoney));
                lbl_SumMoney.setTitle(MathTool.
                            convert(summoney, 2, true));
                // Item rows are fetched by the selected row's chr_id and the method, so update
                // mode can load different rows than the add path.
                lTable.setData(earningadjustBean.findDataListByName(parChr_id,method));
                txt_Remark.setValue(findData.get("remark")==null?"":findData.get("remark").toString());
                // The cheque number is shown read-only only when the payment mode's is_cash is
                // "0"; otherwise it is hidden.
                if ("0".equals(cbx_PM_Name.getSelectedData().get("is_cash"))) {
                    txt_Cheque_NO.setVisible(true);
                    txt_Cheque_NO.setEditable(false);
                } else {
                    txt_Cheque_NO.setVisible(false);
                }


                if(lTable.getData()!=null)
                {
                    for(int i=0;i<lTable.getData().size();i++)
                    {
                        // Clones are stored so later edits to the table rows do not change this
                        // baseline.
                        findList.add(((XMLData)lTable.getData().get(i)).clone());
                    }
                }
            }

        } catch (Exception err) {
            System.out.println("init err : " + err.toString());
            loadFailed = true;
            new MessageBox("数据加载失败：" + err.getMessage(), 1, 1).show();
        }
    }


    /**
     * Only the thread that click names "save" does any work; a call from another thread returns at
     * once.
     */
    public void run() {
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
            if ((txt_Payer.getValue() != null) &&
                !(txt_Payer.getValue().toString().equals(""))) {


                //检验数据 

                if (lTable.getData() == null) {
                    new MessageBox("对不起，没有找到需要调整的收入项目！",
                                   2,
                                   1).show();
                    return;
                }
                //缴款书中已有退付的收入项目时不予调整
                for(int i=0;i<findList.size() && findList.size()>0;i++)
                {
                    XMLData xmlData = (XMLData) findList.get(i);
                    if( earningadjustBean.checkUnEarningData(
                        xmlData.get("chr_id").toString()).equals("1"))
                    {
                        new MessageBox("对不起，该缴款书已有收入项目进行了退付，不能调整！",
                                   2,
                                   1).show();
                        return;
                    }
                }
                

                // Pairwise check of item ids: rows A, B, A fail at i=0, j=2; an id repeated in any
                // two rows is rejected before saving.
                for (int i = 0; i < lTable.getData().size(); i++) {       
                    XMLData xmlData = (XMLData) lTable.getData().get(i);
                    for (int j = i + 1; j < lTable.getData().size(); j++) {
                        XMLData xmlTmp_compare = (XMLData) lTable.getData().get(j);
                        if (xmlTmp_compare.get("incitemid").equals( xmlData.get("incitemid"))) {
                            new MessageBox("对不起,存在收费项目重复，请检查！", 2, 1).show();
                            return;
                        }
                    }
                 }
                // The dialog is disabled and a progress window shown during the service call;
                // success disposes both, and only the error path enables the dialog again.
                setEnabled(false);
                ProgressFrame pf = new ProgressFrame(this,"正在保存数据，请稍候......",false);
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                try {
                	XMLData xmlMain = new XMLData();	
                	xmlMain.put("en_id", field_EN_Id);
                	xmlMain.put("consignee_en_id", s_Consignee_en_id);
                	xmlMain.put("payer", txt_Payer.getValue());
                	xmlMain.put("payeraccount", txt_PayerAccount.getValue().
                			toString());
                	xmlMain.put("payerbank", txt_PayerBank.getValue().toString());
                	xmlMain.put("bill_no", txt_Bill_NO.getValue().toString());
                	xmlMain.put("main_id", main_id);
                	// The module id comes from whichever parent screen opened the dialog.
                	if (method != null && method.equals("update")) {
                		xmlMain.put("ModuleID", Main.moduleID);
                	} else {
                		xmlMain.put("ModuleID", par_Main.moduleID);
                	}
                	System.out.println("xmlMain.toString() -> " + xmlMain.toString());
                	if(method!=null && method.equals("update"))
                	{
                        // After an update the main screen reloads its current page so the change
                        // shows up.
                        earningadjustBean.updateCollectionData(xmlMain, lTable.getData());
                        Main.setTableData(Main.pageIndex,Main.pageRows);
                	}
                	else
                	{
                        //检查数据是否进行了调整，此处与进入界面的缴款信息进行比较。
                        boolean flag = false;
                        // Change detection on the add path: if payer, account and bank match the
                        // snapshot, item ids are compared position by position, but only for
                        // positions that exist in findList. Original [A,B] edited to [A,C] counts
                        // as changed; [A,B,C] does not, because the third row has no old row to
                        // compare. The bill number is not compared.
                        if(xmlMain.get("payer").equals(old_xmlMain.get("payer"))
                           &&xmlMain.get("payeraccount").equals(old_xmlMain.get("payeraccount"))
                           &&xmlMain.get("payerbank").equals(old_xmlMain.get("payerbank")))
                        {
                            for(int i=0;i<lTable.getData().size()&&lTable.getData().size()>0;i++)
                            {
                                int j=i;
                                if(j<findList.size()&&findList.size()>0)
                                {
                                    XMLData infodata = (XMLData) lTable.getData().get(i);
                                    XMLData oldinfodata = (XMLData) findList.get(j);
                                    if(!infodata.get("incitemid").equals(oldinfodata.get("incitemid")))
                                    {
                                        flag = true;

                                    }

                                }

                            }

                        }
                        else
                            flag = true;
                        if(!flag)
                        {
                            // Nothing changed, so the dialog closes without calling the service.
                            new MessageBox("对不起，界面信息未做任何调整，不能保存！", 2, 1).show();
                            pf.dispose();
                            dispose();
                            return;
                        }
                    // The service gets the new header and rows together with the snapshot header
                    // and original rows, so it can record both sides of the adjustment.
                    earningadjustBean.addNewCollectionData(xmlMain,lTable.getData(),old_xmlMain,findList,par_Main.moduleID);
                    // Both the search screen's owner list and the search screen itself reload
                    // their current pages.
                    par_Main.main.setTableData(par_Main.ipageIndex,par_Main.ipageRows);
                    par_Main.setTableData(par_Main.pageIndex,par_Main.pageRows);
                	}
                	pf.dispose();
                    dispose();

                } catch (Exception err) {
                    System.out.println("票据入库申请录入界面... run:" + err.toString());
                    pf.dispose();
                    this.setEnabled(true);
                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    new MessageBox(err.getMessage(), 1, 1).
                            show();
                }
              }else {
                new MessageBox("对不起，缴款人全称不能为空！", 2,
                               1).show();
            }
        }
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes
     * a''b; null turns into the text "null".
     */
    private static String quoteLiteral(Object value) {
        return String.valueOf(value).replaceAll("'", "''");
    }

    /**
     * The clicked control's id is read by reflection through a getId method; a source without one
     * is logged and ignored.
     */
    public void click(ActionEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId",
                    null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("btn_save")) {
            try {

                // A save still running blocks a second one, so repeated clicks cannot submit
                // twice.
                if (saveThread != null && saveThread.isAlive()) {
                    return;
                }
                Thread save = new Thread(this, "save");
                saveThread = save;
                save.start();
            } catch (Exception err) {
                System.out.println("save : " + err.toString());
            }
        }

        // Checked on its own, not as an else, though one id can match only one of the two.
        if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                this.dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).
                        show();
            }
        }

    }
//缴款账户选择按钮
    public void payerClick(ActionEvent e) {
        try {        	
        	String condition = "";
        	//检查是否选中委托执行
        	if (chk_IsConsign.getValue().equals(Boolean.TRUE)) {
        		field_EN_Id = field_Consign_EN_Id;
        	}
        	if (field_EN_Id == null) {
        		new MessageBox("请先选择执收单位！", 2, 1).show();
				return;
			}
			// Limits the account list to the unit's accounts.
			condition = " and ien_id='" + quoteLiteral(field_EN_Id) + "'";
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard, "内容选择", condition, field_EN_Id, 1);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            selectTree.setSize(520, 380);
            Dimension frameSize = selectTree.getSize();
            // The 520x380 size is clamped to the screen so centering never yields a negative
            // position.
            if (frameSize.height > screenSize.height) {
		frameSize.height = screenSize.height;
	    }
	    if (frameSize.width > screenSize.width) {
	    	frameSize.width = screenSize.width;
	    }
	    selectTree.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
		selectTree.setVisible(true);
		// The selection is read as soon as setVisible returns and copied into the account card.
		XMLData data = selectTree.getSelectedData();
		accountCard.setData(data);
				
        } catch(Exception e1){
            e1.printStackTrace();
        }
    }
}
