/*
 * Builds a dialog that assigns a bill type and bill number to a withheld person's payment slip,
 * then prints it. Choosing the bill type from the title label queries the bill types allowed for
 * the first selected row's unit and template items, sets the number lengths from the chosen type,
 * and pre-fills the next usable number. Pressing print splits the entered number into flow part
 * and check code, checks it against the bill service, updates the collection record and prints it
 * with the type's report. chooseBillType must have run before Print, since it sets both
 * xmlBillType and infodata.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.UnTaxPrint;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_CollectionPrint_Edit extends JDialog {
    private FPanel panel;
    /**
     * Total bill number length, check code included. It stays at 10 until a bill type is chosen,
     * then takes that type's bill_totallen.
     */
    protected int BILL_NO_LENGTH = 10;
    /**
     * Number of trailing check-code characters; the flow part is BILL_NO_LENGTH minus this.
     */
    protected int BILL_NO_CHKLEN = 1;
    private UI_SupplyPersonnel_Main parentPanel;
    private boolean isnew;
    private FCard card_01;
    private FTable table;
    private String module_id;
    private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();
    private String supplytemplet_id;
    protected FLabel lblBillTypeTitle;
    protected FTextField txt_Bill_NO;
    protected XMLData xmlBillType = null;
    protected List selectData = null;
    private String en_id;
    private String chr_id;
    /**
     * First row of selectData, set by chooseBillType; Print writes the bill and collection fields
     * into it before saving.
     */
    protected XMLData infodata;


    public UI_CollectionPrint_Edit(UI_SupplyPersonnel_Main main,List selectData,
                                  String module_id) {
        super(Global.mainFrame, "缴款书打印");
        this.parentPanel = main;
        this.selectData = selectData;
        this.module_id = module_id;
        try {
            jbInit();
        } catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    /**
     * The panel and controls are built from the XML layout; any failure is only logged, and sizing
     * and showing still run afterwards.
     */
    public void jbInit() throws Exception {
        try {
        	UIControlFactory factory = new UIControlFactory("com/milatec/untax/supplypersonnel/xml/UI_CollectionPrint_Edit.xml");
            this.getContentPane().add((FPanel) factory.createControlById("panel_edit"));
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            panel = (FPanel) factory.createControlById("panel_edit");
            lblBillTypeTitle = (FLabel) panel.getSubControl("billtitle");
            lblBillTypeTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            lblBillTypeTitle.setText("<html><u>请选择缴款书样式</u></html>");
            lblBillTypeTitle.addMouseListener(new RefMouseAdapter(this));
            txt_Bill_NO = (FTextField) panel.getSubControl("bill_no");
            this.card_01 = (FCard)UITools.getFirstControlById(this,"card_01");
            FButton btn_print = (FButton) panel.getSubControl("btn_print");
            btn_print.addMouseListener(new RefMouseAdapter(this));
        } catch (Exception e) {
        	e.printStackTrace();
            Log.error(e.getMessage());
        }

        this.getContentPane().add(panel);
        Dimension d = new Dimension(530, 280);
        this.setSize(d);
        // Centres the 530x280 dialog on screen, then shifts it 60 pixels right and 60 up.
        this.setLocation(((java.awt.Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2+60),(java.awt.Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2-60);
        this.setVisible(true);
    }
    
    /**
     * Reads the clicked control's id through its reflective getId method. This happens only for
     * the left button, so any other button leaves id empty and nothing runs.
     */
    public void mouseClicked(MouseEvent e) {
        Method m;
        String id = "";
        if (e.getButton() == MouseEvent.BUTTON1) {
            try {
                m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
            	new MessageBox(e1.getMessage(), 2, 1).show();
            	return;
            }
        }

        if (id.equalsIgnoreCase("billtitle")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                chooseBillType(selectData);
            }
        } else if(id.equalsIgnoreCase("btn_print")){
            Print();
        }
    }
    
    /**
     * Only the first selected row supplies ien_id and the template used to filter bill types.
     */
    private void chooseBillType(List selectdata) {
        try {
        	infodata = (XMLData) selectdata.get(0);
        	en_id = infodata.get("ien_id").toString();
        	String sWhere = "and is_deleted=0";
        	sWhere = sWhere + getBillTypeWhere(selectdata);
        	// bill_totallen adds the flow and check lengths; for example, 9 + 1 gives a
        	// 10-character number.
        	String sql = "select t.*,t.bill_length+t.verify_length bill_totallen from untax_billname t where 1=1 " + sWhere + " order by chr_code";
        	List lstTree = op.getSqlValue(sql);

            XMLData xmlTree = new XMLData();
            xmlTree.put("row", lstTree);

            XMLData selData = Util.TreeChooseDialog(this, "票据样式选择", xmlTree,true);
            if (selData != null) {
                lblBillTypeTitle.setText("<html><u>" + selData.get("chr_name") + "</u></html>");
                xmlBillType = selData;
                // A missing or unparsable length becomes 0.
                BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
                BILL_NO_CHKLEN = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
                txt_Bill_NO.setValue(getDefaultBillno((String) xmlBillType.get("chr_id"),en_id));
            }
        } catch (Exception e1) {
            new MessageBox(e1.getMessage(), 2, 1).show();
        }
    }
    /**
     * Builds an "and chr_id in (...)" filter from the template's detail rows. The first row gives
     * the base subquery, and each further row adds an INTERSECT, so only bill types linked to
     * every item qualify. For example, three detail rows give one select followed by two
     * intersects.
     */
    public String getBillTypeWhere(List selectdata){
        try {
        	//取缴款书模板
        	String supplytemplet_id = infodata.get("supplytemplet_id").toString();
        	//查询模板对应的基层单位数据
        	List SupplyTempletDetail = op.getSupplyTempletDetail(supplytemplet_id);

        	String sqlwhere = "";

        	// Starts at 1 because row 0 supplies the base subquery below.
        	for(int i = 1;i < SupplyTempletDetail.size() && SupplyTempletDetail.size() > 1;i++){
        		XMLData detailData = (XMLData) SupplyTempletDetail.get(i);
        		sqlwhere = sqlwhere + " intersect select bf.billtype_id from untax_unititem_billform bf,untax_unit_item ui \n" 
       		 						+ " where bf.main_id=ui.chr_id and ien_id='"+quoteLiteral(en_id)+"' and ui.chr_id='"+quoteLiteral(detailData.get("unititem_id").toString())+"'\n" 
       		 						+ " and ui.isend=1 and ui.is_deleted=0 and ui.enabled=1";
        	}
        	// With no detail rows this get throws, and the catch returns an empty filter, so bill
        	// types are then not filtered by item.
        	XMLData detailData = (XMLData) SupplyTempletDetail.get(0);
        	sqlwhere = " and chr_id in (\n" 
        			+ "select bf.billtype_id from untax_unititem_billform bf,untax_unit_item ui \n" 
		 					+ " where bf.main_id=ui.chr_id and ien_id='"+quoteLiteral(en_id)+"' and ui.chr_id='"+quoteLiteral(detailData.get("unititem_id").toString())+"'\n" 
		 					+ " and ui.isend=1 and ui.is_deleted=0 and ui.enabled=1"+sqlwhere +")";
        	return sqlwhere;
        } catch (Exception e) {
            return "";
        }
    }

    private static String quoteLiteral(String value) {
        // Doubles single quotes so a value cannot end the SQL string literal it is placed in.
        return value.replaceAll("'", "''");
    }
    
    /**
     * Returns an empty string when either id is empty, the service returns no numbers, or any call
     * fails. Otherwise it takes the first usable number and zero-pads it to the flow length. For
     * example, "123" with lengths 10 and 1 gives "000000123" plus its check code.
     */
    public String getDefaultBillno(String As_Billtype_id, String As_IEN_ID) {
        IBS_BillPubManage beanBillIO = null;
        try {
            if (As_IEN_ID.equals("") || As_Billtype_id.equals("")) {
                return "";
            }
            // loginmode 0 loads the service from the local Spring configuration; any other mode
            // asks the session for the offline server bean.
            if(Global.loginmode == 0){
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
	        	beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
            }
			else{				
				beanBillIO = (IBS_BillPubManage)SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
            }
            List lstNos = beanBillIO.getCanUseBillNo(As_Billtype_id, As_IEN_ID, Global.getUserId(), 1);
            System.out.println(lstNos.toString());
            if (lstNos == null) {
                return "";
            } else {
                if (lstNos.size() <= 0) {
                    return "";
                }
            }
            String s_Flow_bill_no = StringUtil.lPad((String) lstNos.get(0), "0", BILL_NO_LENGTH - BILL_NO_CHKLEN);
            String s_Verify_bill_no = CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN);
            return s_Flow_bill_no + s_Verify_bill_no;
        } catch (Exception Err) {
            Err.printStackTrace();
            return "";
        }
    }
    
    /**
     * Checks the card's payer fields in a fixed order and shows a message for the first one that
     * is blank, then returns false.
     */
    private boolean datavalidate() {
    	MessageBox msg = null;
    	XMLData data = card_01.getData();
    	String chr_code =(String) data.get("chr_code");
    	if(chr_code == null || chr_code.trim().equalsIgnoreCase("")){
    		msg = new MessageBox(this,"缴款人编号不能为空",2,1);
    		msg.setVisible(true);
    		return false;
    	}
    	String chr_name = (String) data.get("chr_name");
    	if(chr_name == null || chr_name.trim().equalsIgnoreCase("")){
    		msg = new MessageBox(this,"缴款人姓名不能为空",2,1);
    		msg.setVisible(true);
    		return false;
    	}
    	String account_name = (String) data.get("account_name");
    	if(account_name == null || account_name.trim().equalsIgnoreCase("")){
    		msg = new MessageBox(this,"缴款人开户名称不能为空",2,1);
    		msg.setVisible(true);
    		return false;
    	}
    	String payeraccount = String.valueOf(data.get("payeraccount"));
    	if(payeraccount == null || payeraccount.trim().equalsIgnoreCase("")){
    		msg = new MessageBox(this,"缴款人账号不能为空",2,1);
    		msg.setVisible(true);
    		return false;
    	}
    	String pay_bank_id =(String) data.get("pay_bank_id");
    	if(pay_bank_id == null || pay_bank_id.trim().equalsIgnoreCase("")){
    		msg = new MessageBox(this,"开户银行不能为空",2,1);
    		msg.setVisible(true);
    		return false;
    	}
    	return true;
    }
    
    /**
     * Gives the i-th bill number to the i-th selected row, with the same padding and check code as
     * getDefaultBillno, and saves each row. When there are fewer numbers than rows it only warns
     * and carries on.
     */
    public boolean printCollectionData(List lstNos,List selectdata) {
        try {
            // Fails with a message when no bill type is chosen or its chr_id is empty.
            if (xmlBillType == null || Util.UIValueToDBValue(xmlBillType.get("chr_id"),"").equals("")) {
                new MessageBox("请选择票据样式！", 2, 1).show();
                return false;
            }
            String billtype_id = xmlBillType.get("chr_id").toString();
            if(lstNos.size() < selectdata.size()){
            	new MessageBox("没有足够票号可供使用！", 2, 1).show();
            }
            for(int i = 0; i < lstNos.size() && lstNos.size() > 0;i++){
            	String s_Flow_bill_no = StringUtil.lPad((String) lstNos.get(i), "0", BILL_NO_LENGTH - BILL_NO_CHKLEN);
                String s_Verify_bill_no = CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN);
                String bill_no = s_Flow_bill_no + s_Verify_bill_no;
                XMLData infodata = (XMLData) selectdata.get(i);
                infodata.put("bill_no", bill_no);
                infodata.put("billtype_id", billtype_id);
                infodata.put("flow_bill_no", s_Flow_bill_no);
                infodata.put("verify_bill_no", s_Verify_bill_no);
                op.updateCollection(infodata);
            }
            return true;
        } catch (Exception Err) {
            Err.printStackTrace();
            return false;
        }
    }
    
    /**
     * Saves and prints the current slip. The dialog is disabled under a wait cursor, and the
     * finally block restores both on every exit, including a failed verification.
     */
    private void Print() {
    	if (xmlBillType == null) {
            new MessageBox("没有任何票据样式信息，请确认！", 3, 1).show();
            return;
        }
        setEnabled(false);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	try {
    		String billtype_id = (String) xmlBillType.get("chr_id");
    		String report_id = (String) xmlBillType.get("report_id");
    		String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
    		int flowLen = BILL_NO_LENGTH - BILL_NO_CHKLEN;
    		// When the entered number is longer than the flow length, its first flowLen characters
    		// are used; otherwise it is left-padded with zeros. For example, with flowLen 9,
    		// "12345" becomes "000012345".
    		String s_Flow_bill_no = (flowLen >= 0 && s_Bill_no.length() > flowLen) ? s_Bill_no.substring(0, flowLen) : StringUtil.lPad(s_Bill_no, "0", flowLen);
    		String s_Verify_bill_no = CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN);
    		//更新该笔缴款书信息
    		infodata.put("bill_no", s_Bill_no);
    		infodata.put("billtype_id", billtype_id);
    		infodata.put("flow_bill_no", s_Flow_bill_no);
    		infodata.put("verify_bill_no", s_Verify_bill_no);
    		// 该代扣人员的缴款书
    		XMLData bill = (XMLData) op.getCollectionList(infodata.get("chr_id").toString()).get(0);
    		infodata.put("collection_id", bill.get("chr_id"));
    		infodata.put("inputname", Global.getUserName());
    		infodata.put("pm_id", bill.get("pm_id"));
    		infodata.put("cheque_no", Util.UIValueToDBValue(bill.get("cheque_no"), ""));
    			//验证
    			if (!verifyBillNO(en_id, billtype_id, s_Bill_no)) {
    	            txt_Bill_NO.setFocus();
    	            return;
    	        }
    			//更新缴款书
    			op.updateCollection(infodata);
    	        //打印缴款书
    	        printCollectData(infodata.get("collection_id").toString(),s_Bill_no,report_id);
	            new MessageBox("当前缴款书打印完毕！",3,1).show();
	            // The dialog closes before the parent table reloads, and only after the print call
	            // returned without error.
	            this.dispose();
	            if(parentPanel != null){
	            	parentPanel.refreshDb();
	            }
    	} catch (BeansException e) {
            System.out.println("err : " + e.toString());
            return;
        } catch (Exception e) {
        	System.out.println("err : " + e.toString());
        	new MessageBox(e.getMessage(), 1, 1).show();
            return;
        } finally {
            setEnabled(true);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Checks the configured lengths, the exact length of the number, the check code, and then
     * availability through the bill service, showing a message and returning false at the first
     * failure. For example, with lengths 10 and 1, "0000123457" splits into flow "000012345" and
     * check "7".
     */
    public boolean verifyBillNO(String As_IEN_ID, String As_Billtype_id, String As_Bill_no) throws Exception {
        IBS_BillPubManage beanBillIO = null;
        if (BILL_NO_LENGTH <= 0 || BILL_NO_LENGTH <= BILL_NO_CHKLEN) {
            new MessageBox("票号宽度设置有问题，请与管理员联系！", 3, 1).show();
            return false;
        } else {
        	if(Global.loginmode == 0){
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
	        	beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
			}
            else{				
				beanBillIO = (IBS_BillPubManage)SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
            }
            if(As_Bill_no.length() != BILL_NO_LENGTH) {
                new MessageBox("票据编号宽度不够(" + String.valueOf(BILL_NO_LENGTH) + "位)！", 2, 1).show();
                return false;
            }
            String s_Flow_bill_no = As_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN);
            // With no check characters configured, only the length and availability checks apply.
            if (BILL_NO_CHKLEN != 0) {
                String s_Verify_bill_no = As_Bill_no.substring(BILL_NO_LENGTH - BILL_NO_CHKLEN, BILL_NO_LENGTH);
                if(!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no,BILL_NO_CHKLEN))) {
                    new MessageBox("票据检验码错，请确认票号输入正确！", 3, 1).show();
                    return false;
                }
            }
            if(!beanBillIO.checkBillCanUsed(As_Billtype_id, As_IEN_ID, Global.getUserId(), s_Flow_bill_no)) {
                new MessageBox("票据号码不可用，请确认！", 3, 1).show();
                return false;
            }
            return true;
        }
    }
    
    /**
     * Requires a report id; otherwise it throws with a message asking to set the print style and
     * reprint. The collection id and bill number are passed to the report under the keys chrid and
     * inputParam.
     */
    public void printCollectData(String chr_id,String print_no,String report_id) throws Exception{
    	if(report_id == null || report_id.equals("")){
    		throw new Exception("缴款书没有设置打印样式，请设置好打印样式后在已打印状态下重打印！");
    	}
    	Map xmlPrint = new HashMap();
    	xmlPrint.put("chrid", chr_id);
    	xmlPrint.put("inputParam", print_no);
        UnTaxPrint.print(report_id, xmlPrint);
    }
        
}
