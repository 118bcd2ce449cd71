/*
 * Turns one bill-sale record, identified by an info table name and a sale id, into a non-tax
 * collection bill through a dialog. The constructor builds the form from an XML layout and fetches
 * the collection and switch service beans. It then loads the sale amount and defaults the
 * collecting unit, bill type, bill number and, when there is only one, the receiver account.
 * Choosing a bill type or receiver account calls resetItemCondition, which narrows the income-item
 * tree. The fields xmlBillType, BILL_NO_LENGTH and BILL_NO_CHKLEN are state shared by bill-number
 * generation and checking. Pressing the switch button runs SaveDb, which calls DataCheck and
 * verifyBillNO, builds a one-row detail list, calls BillSwitchCollect, then prints and closes.
 */
package com.milatec.untax.collection.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.collection.ibs.IBS_SwitchToCollection;
import com.milatec.untax.collection.operation.Account_tableModel;
import com.milatec.untax.frame.UT_UntaxDialog;
import com.milatec.untax.frame.UT_UntaxFrame;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.NoCode_AssistComboxModel;
import com.milatec.untax.util.RefAdapter;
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
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;

import org.springframework.beans.factory.BeanFactory;

/**
 *
 * <p>标题：票据发售收入转入非税收入UI
 */

public class UI_SwitchToCollection extends UT_UntaxDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Owning frame. It supplies getModuleID for the saved record and receives the new collection
	 * id in untax_Collect_ID after a save.
	 */
	private UT_UntaxFrame par_Main;

    /**
     * Written unchanged into the saved record as receivetype. It is protected, so subclasses can
     * assign another value.
     */
    protected String field_ReceiveType = "1";

    private FPanel panel;

    /**
     * Total bill-number length, including the check characters. It starts at 10 and is replaced by
     * bill_totallen whenever a bill type is picked, so every length check uses the active type.
     */
    protected int BILL_NO_LENGTH = 10;
    /**
     * Number of trailing check characters. The flow part is the first BILL_NO_LENGTH -
     * BILL_NO_CHKLEN characters, so 10 and 1 leave a 9-character flow number.
     */
    protected int BILL_NO_CHKLEN = 1;

    private FTextField txt_Bill_NO;

    private FTextField txt_Cheque_NO;
    private FAssistComboBox cbx_PM_ID;
    private FTimeChooser time_MakeDate;
    private IBS_Collection beanCollection;
    private IBS_SwitchToCollection beanSwitch;

    private FTextField txt_ReceiverID;
    private FTextField txt_Receiver;
    private FTextField txt_PayerID;
    private FTextField txt_Payer;
    private FTextField txt_PayerAccount;
    private FTextField txt_PayerBank;
    private FTextField txt_ReceiverAccount;
    private FTextField txt_ReceiverBank;

    private FTextField txt_Remark;

    private String field_UserName = "";
    /**
     * Null until the first successful save. It is sent as main_id and then overwritten with the id
     * the switch service returns.
     */
    private String field_Main_Id;
    private FLabel lblTitle;
    private FTreeAssistInput tree_IEN;

    private FTreeAssistInput tree_Item;
    private FCard accountCard;


    private JButton btnPay = null;
    private JButton btnRec = null;
    private FDecimalField df_Money;

    /**
     * Selected bill-type row, read for chr_id, chr_name, bill_totallen, verify_length and
     * report_id. While it is null the item tree stays empty and DataCheck refuses to save.
     */
    protected XMLData xmlBillType = null;

    //销售票据参数
    private String infoTable;
    /**
     * Together with infoTable, identifies the bill-sale record; both are passed unchanged to
     * getBillSaleMoney and BillSwitchCollect.
     */
    private String billSale_id;

    public UI_SwitchToCollection(UT_UntaxFrame parMain,String infotable,String billsale_id)
    {
        super( "票据发售收入转非税收入");
        par_Main = parMain;

        //set bill sale parameter
        this.infoTable=infotable;
        this.billSale_id=billsale_id;
        try
        {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/collection/xml/SwitchToCollection.xml");
            panel = (FPanel) factory.createControlById("panel_main");

            BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
            beanCollection = (IBS_Collection) beanFac.getBean("UnTax.Collection_Service");


            BeanFactory beanFac1 = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/SwitchToCollection_Conf.xml");
            beanSwitch = (IBS_SwitchToCollection) beanFac1.getBean("UnTax.SwitchToCollection_Service");


            // init must run first because it assigns every control field used below. The sale
            // amount is only loaded into the money field after that.
            init();
            df_Money.setValue(beanSwitch.getBillSaleMoney(this.infoTable,this.billSale_id));
            // Removes only the first key listener registered on the bill-number editor, if there
            // is one; any later listeners stay attached.
            if(txt_Bill_NO.getEditor().getKeyListeners().length>0)
            {
                txt_Bill_NO.getEditor().removeKeyListener(txt_Bill_NO.getEditor().getKeyListeners()[0]);
            }

            // Fixes the unit to the finance unit the collection service returns. The search
            // condition limits the tree to that one id, and init made the tree read-only.
            String IEN_ID = beanCollection.getFinanceUnit();
            tree_IEN.setSearchCondition( " and chr_id='" + IEN_ID + "'");
            tree_IEN.setOnlyLeafCanBeSelected(true);
            tree_IEN.setValue(IEN_ID);

            // Runs while the dialog is still hidden, so valueChanged drops any change events
            // raised here and does not clear these defaults.
            AfterClickUnitDefault();

            field_UserName = Global.getUserName();

            time_MakeDate.setValue(DateTimeUtils.getNowStrTime());

            tree_Item.setOnlyLeafCanBeSelected(true);
            tree_Item.setVerifyInputWhenFocusTarget(true);

            getContentPane().add(panel);

            // Each control of type button in the dialog is cast to FButton and given a RefAdapter
            // bound to this dialog. Its index and description are printed to standard output.
            List list = UITools.getControlByType(this, "button");


            for (int i = 0; list != null && i < list.size(); i++)
            {
                System.out.println(i + ":" + list.get(i).toString());
                ( (FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            // Fixed 700 by 400 size, centered on the screen: on a 1920 by 1080 screen the origin
            // is (610, 340).
            Dimension d = new Dimension(700, 400);
            setSize(d);
            setLocation( (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) /
                        2,
                        (Toolkit.getDefaultToolkit().getScreenSize().height -
                         d.height) / 2);

            setVisible(true);

        }
        catch (Exception err)
        {
            // A failure at any setup step skips the steps after it, including setVisible, and its
            // message is shown in a message box.
            err.printStackTrace();
            new MessageBox(err.getMessage(), 1, 1).
                    show();
        }

    }


    /**
     * Looks up each control by its layout id and stores it in a field. The bill title becomes an
     * underlined link with a hand cursor and a RefMouseAdapter bound to this dialog.
     */
    public void init() throws Exception
    {
        lblTitle = (FLabel)panel.getSubControl("billtitle");
        lblTitle.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblTitle.setText("<html><u>请选择缴款书样式</u></html>");
        lblTitle.addMouseListener(new RefMouseAdapter(this));

        txt_Bill_NO = (FTextField) panel.getSubControl("bill_no");
        txt_Bill_NO.getEditor().setForeground(Color.red);
        Font f = txt_Bill_NO.getFont();
        // The XOR flips the bold bit of the current style and fixes the size at 14. A plain font
        // becomes bold, and an already bold one becomes plain.
        txt_Bill_NO.getEditor().setFont(new Font(f.getName(), f.getStyle() ^ Font.BOLD, 14));

        txt_Cheque_NO = (FTextField) panel.getSubControl("cheque_no");
        txt_Cheque_NO.setForeground(Color.red);
        cbx_PM_ID = (FAssistComboBox) panel.getSubControl("pm_id");
        cbx_PM_ID.setRefModel(new NoCode_AssistComboxModel("UNTAX_PAYMODE"));
        // Preselects the first pay mode in the model's data. Any failure, such as an empty list,
        // is swallowed and leaves the box unset.
        try {
            cbx_PM_ID.setValue(((XMLData)((NoCode_AssistComboxModel) cbx_PM_ID.getRefModel()).getData().get(0)).get("chr_id"));
        } catch (Exception e) {
        }
        time_MakeDate = (FTimeChooser) panel.getSubControl("makedate");
        tree_IEN = (FTreeAssistInput) panel.getSubControl("ien_id");
        tree_IEN.setEditable(false);
        
        txt_PayerID = (FTextField) panel.getSubControl("payerid");
        txt_Payer = (FTextField) panel.getSubControl("payer");
        txt_PayerAccount = (FTextField) panel.getSubControl("payeraccount");
        txt_PayerBank = (FTextField) panel.getSubControl("payerbank");
        txt_ReceiverID = (FTextField) panel.getSubControl("receiverid");
        txt_Receiver = (FTextField) panel.getSubControl("receiver");
        txt_ReceiverAccount = (FTextField) panel.getSubControl("receiveraccount");
        txt_ReceiverBank = (FTextField) panel.getSubControl("receiverbank");

        accountCard = (FCard) panel.getSubControl("accountcard");
        // Both "…" picker buttons share this 10 by 20 preferred size. RefAdapter routes the payer
        // button to payerClick and the receiver button to receiverClick.
        Dimension tableSelecte = new Dimension(10, 20);
        FPanel paychoose = (FPanel) panel.getSubControl("paychoose");
        btnPay = new JButton();
        btnPay.setText("…");
        btnPay.setPreferredSize(tableSelecte);
        paychoose.add(btnPay);
        btnPay.addActionListener(new RefAdapter(this, "payerClick"));

        FPanel recchoose = (FPanel) panel.getSubControl("recchoose");
        btnRec = new JButton();
        btnRec.setText("…");
        btnRec.setPreferredSize(tableSelecte);
        recchoose.add(btnRec);
        btnRec.addActionListener(new RefAdapter(this, "receiverClick"));


        tree_Item = (FTreeAssistInput) panel.getSubControl("item_id");

        df_Money =  (FDecimalField) panel.getSubControl("switch_money");

        txt_Remark = (FTextField) panel.getSubControl("remark");

    }

    /**
     * Loads defaults for the current unit. The first bill type linked to the unit fills the title,
     * the length fields and a suggested bill number. A receiver account is copied into the card
     * only when it is the only one.
     */
    private void AfterClickUnitDefault()
    {
        try
        {

            // With no unit nothing is loaded. The finally block still runs resetItemCondition,
            // which then empties the item tree.
            if (tree_IEN.getValue() == null || tree_IEN.getValue().equals(""))
                return ;

            // bill_totallen is computed in SQL as bill_length plus verify_length, so 8 + 2 gives
            // 10. A null result from getDefaultSqlValue keeps the previous bill type.
            String sWhere="select t.*,t.bill_length+t.verify_length bill_totallen from untax_billname t where is_deleted=0";
            sWhere=sWhere+getBillTypeWhere();

            XMLData selData=beanCollection.getDefaultSqlValue(sWhere);
            if(selData!=null)
            {
                lblTitle.setText("<html><u>" + selData.get("chr_name") + "</u></html>");
                xmlBillType=selData;
                BILL_NO_LENGTH=Util.ObjToInt(xmlBillType.get("bill_totallen"),0);
                BILL_NO_CHKLEN=Util.ObjToInt(xmlBillType.get("verify_length"),0);
                // Must follow the two length assignments, because getDefaultBillno pads and checks
                // with BILL_NO_LENGTH and BILL_NO_CHKLEN.
                txt_Bill_NO.setValue(getDefaultBillno((String)xmlBillType.get("chr_id"),(String)tree_IEN.getValue()));
            }

            String condition=getReceiverWhere();
            // Mode 2 queries receiver accounts under getReceiverWhere. With zero or several
            // matching accounts the card is left as it was.
            Account_tableModel  model=new Account_tableModel(2);
            model.setSearchCondition(condition);
            model.excuteQuery(1,2,"");
            if(model.getData().size()==1)
            {
                XMLData data = (XMLData)(model.getData().get(0));
                XMLData cardData = accountCard.getData();
                // Pairs getColumnId()[i] with getNameField()[i], copying each column value into
                // the card under its name field.
                for (int i = 0; i < model.getColumnId().length && data != null; i++)
                    cardData.put(model.getNameField()[i], data.get(model.getColumnId()[i]));
                accountCard.setData(cardData);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every exit path, including the early return and exceptions, so the item tree
            // always follows the latest unit, bill type and receiver.
            resetItemCondition();
        }
    }

    /**
     * Builds the item tree's search condition. Any missing prerequisite (unit, bill type or
     * receiver account) sets " and 1=0 ", which matches no rows and empties the tree.
     */
    private void resetItemCondition()
    {
        String sWhere="";
        String sIntersect="\n intersect \n";

        if (tree_IEN.getValue() == null || tree_IEN.getValue().equals(""))
        {
            tree_Item.setSearchCondition(" and 1=0 ");
            return ;
        }
        //权限过滤
        sWhere="select main_id from untax_unititem_userinfo where user_id='"+Global.getUserId()+"'";

        //票据样式过滤
        if(xmlBillType==null ||"".equals(Util.UIValueToDBValue(xmlBillType.get("chr_id"),"")))
        {
            tree_Item.setSearchCondition(" and 1=0 ");
            return ;
        }
        // Each intersect narrows the main_id set. The result keeps only unit items the user has
        // rights to, that allow the chosen bill type, and that are linked to the chosen receiver
        // account.
        sWhere=sWhere+sIntersect+"select main_id from untax_unititem_billform where billtype_id='"+
                    Util.UIValueToDBValue(xmlBillType.get("chr_id"), "")+"'";

        //收款账户
        if(txt_ReceiverID==null || txt_ReceiverID.getValue().equals(""))
        {
            tree_Item.setSearchCondition(" and 1=0 ");
            return ;
        }

        sWhere=sWhere+sIntersect+
               "select main_id from untax_unititem_bank \n" +
               " where account_id='"+txt_ReceiverID.getValue()+"'";


        // Starts from the unit's enabled leaf items whose begin_time to end_time span covers the
        // current time. It walks parent links upward with connect by prior, so the tree shows
        // those leaves plus all their ancestor nodes.
        String sCondition=" connect by chr_id=prior parent_id \n"+
                          " start with chr_id in (select item_id from untax_unit_item where ien_id='"+tree_IEN.getValue()+"'" +
                              " and ('"+DateTimeUtils.getNowStrTime()+"' between begin_time and end_time)\n"+
                              " and isend=1 and is_deleted=0 and enabled=1 and chr_id in ("+sWhere+"))";
        tree_Item.setSearchCondition(sCondition);
    }

    /**
     * Restricts accounts to those linked to any enabled, non-deleted leaf item of the current
     * unit. Both the default lookup and the receiver picker use it.
     */
    private String getReceiverWhere()
    {
        return " and (chr_id) in \n (select b.account_id from untax_unit_item a,untax_unititem_bank b \n"+
               " where a.chr_id=b.main_id and a.ien_id='"+tree_IEN.getValue()+"'\n"+
               " and a.isend=1 and a.is_deleted=0 and a.enabled=1)";
    }

    /**
     * Restricts bill types to those linked through the bill form table to the unit's enabled leaf
     * items. Both the default lookup and chooseBillType use it.
     */
    private String getBillTypeWhere()
    {
       return " and chr_id in (\nselect bf.billtype_id from untax_unititem_billform bf,untax_unit_item ui \n" +
                " where bf.main_id=ui.chr_id and ien_id='"+ tree_IEN.getValue()+ "'\n" +
                " and ui.isend=1 and ui.is_deleted=0 and ui.enabled=1)";
    }

    /**
     * Reads the source's id with a reflective getId call; a source without that method is logged
     * and ignored. Only a single left click on the bill title opens chooseBillType.
     */
    public void mouseClicked(MouseEvent e)
    {
        String id = "";
        try
        {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception ex)
        {
            LogClient.error(ex.getMessage());
            return;
        }

        if (id.equalsIgnoreCase("billtitle"))
            if (e.getButton() == MouseEvent.BUTTON1 &&
                e.getClickCount() == 1)
                chooseBillType();
    }


    public void valueChanged(ValueChangeEvent e)
    {
        // Drops events raised while the dialog is hidden, including those caused by the
        // constructor's setup.
        if (!this.isVisible())
            return;
        String id = "";
        try
        {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception ex)
        {
            LogClient.error(ex.getMessage());
            return;
        }
        // Of all ids, only "en_name" passes this test. That control clears the form and reloads
        // the unit defaults.
        if (!id.equalsIgnoreCase("pm_id") && id.equalsIgnoreCase("en_name"))
        {
            ClearValue();
            AfterClickUnitDefault();
        }
    }

    /**
     * Resets the bill type to none and empties the payer, receiver, cheque and remark fields; the
     * bill number and money are kept. If the layout has an add_row button, it is clicked from
     * code.
     */
    private void ClearValue()
    {
        lblTitle.setText("<html><u>请选择缴款书样式</u></html>");
        xmlBillType=null;
        txt_PayerID.setValue("");
        txt_ReceiverID.setValue("");
        txt_Payer.setValue("");
        txt_Receiver.setValue("");
        txt_PayerAccount.setValue("");
        txt_ReceiverAccount.setValue("");
        txt_PayerBank.setValue("");
        txt_ReceiverBank.setValue("");
        txt_Cheque_NO.setValue("");
        txt_Remark.setValue("");
        FButton btn_Addrow = (FButton)panel.getSubControl("add_row");
        if(btn_Addrow!=null)
        {
            btn_Addrow.doClick();
        }
    }

    private void chooseBillType()
    {
        try
        {
        	String sWhere = "and is_deleted=0";
        	// Bill types depend on the unit, so without one the user is told to choose a
        	// collecting unit and nothing opens.
        	if(tree_IEN.getValue()==null || tree_IEN.getValue().equals(""))
    	    {
        	    new MessageBox("请先选择执收单位!",2,1).show();
        	    return ;
    	    }
        	
        	sWhere+=getBillTypeWhere();
        	
        	// Rows are ordered by chr_code and wrapped under the key "row" for TreeChooseDialog. A
        	// null selection, as on cancel, keeps the previous type and bill number.
        	String sql="select t.*,t.bill_length+t.verify_length bill_totallen from untax_billname t where 1=1 "+sWhere+" order by chr_code";
        	List lstTree=beanCollection.getSqlValue(sql);
        	XMLData xmlTree=new XMLData();
            xmlTree.put("row", lstTree);
            
            XMLData selData = Util.TreeChooseDialog(this, "票据样式选择", xmlTree, true);
            if (selData != null) {
            	lblTitle.setText("<html><u>" + selData.get("chr_name") + "</u></html>");
                xmlBillType = selData;
                BILL_NO_LENGTH=Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
                BILL_NO_CHKLEN=Util.ObjToInt(xmlBillType.get("verify_length"),0);
                txt_Bill_NO.setValue(getDefaultBillno((String)xmlBillType.get("chr_id"),(String)tree_IEN.getValue()));
            }

            // Runs even after a cancel, because the item tree depends on the bill type.
            resetItemCondition();

        }
        catch (Exception e1)
        {
            new MessageBox(e1.getMessage(), 2, 1).show();
        }	
    }


	/**
	 * Opens the account picker in mode 2 with the receiver condition and writes its selection into
	 * the account card. The item condition is then reset, because the receiver account is one of
	 * its filters.
	 */
	public void receiverClick(ActionEvent e)
    {
        try
        {
            String condition = "";
            if(tree_IEN.getValue()==null || tree_IEN.getValue().equals(""))
            {
                new MessageBox("请先选择执收单位!",2,1).show();
                return ;
            }
            condition=getReceiverWhere();
            UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard,
                    "内容选择", condition, Util.UIValueToDBValue(tree_IEN.getValue(),""),2);

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            selectTree.setSize(520, 380);
            Dimension frameSize = selectTree.getSize();
            // The clamped size only serves to center the picker; the size set above is not
            // changed.
            if (frameSize.height > screenSize.height)
            {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width)
            {
                frameSize.width = screenSize.width;
            }
            selectTree.setLocation( (screenSize.width - frameSize.width) / 2,
                                    (screenSize.height - frameSize.height) / 2);
            selectTree.setVisible(true);
            // The selection is read after setVisible returns and written into the card as it is.
            XMLData data = selectTree.getSelectedData();
            accountCard.setData(data);

            resetItemCondition();

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Opens the account picker in mode 1, filtered only by the unit, and fills the card from its
     * selection. The item condition is not reset, since no payer field enters it.
     */
    public void payerClick(ActionEvent e)
    {
        try
        {
            String condition = "";
            if(tree_IEN.getValue()==null || tree_IEN.getValue().equals(""))
            {
                new MessageBox("请先选择执收单位!",2,1).show();
                return ;
            }
            condition=" and ien_id='"+tree_IEN.getValue()+"'";
            UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(accountCard,
                    "内容选择", condition, Util.UIValueToDBValue(tree_IEN.getValue(), ""),1);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            selectTree.setSize(520, 380);
            Dimension frameSize = selectTree.getSize();
            if (frameSize.height > screenSize.height)
            {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width)
            {
                frameSize.width = screenSize.width;
            }
            selectTree.setLocation( (screenSize.width - frameSize.width) / 2,
                                    (screenSize.height - frameSize.height) / 2);
            selectTree.setVisible(true);
            XMLData data = selectTree.getSelectedData();
            accountCard.setData(data);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }


    /**
     * Checks run in a fixed order: unit, bill type, payer name, receiver, income item, amount,
     * then the unit-item relation. The first failure shows a message and returns false, so later
     * checks are skipped.
     */
    public boolean DataCheck() throws Exception
    {
    	if(tree_IEN.getValue()==null || tree_IEN.getValue().equals(""))
    	{
    		new MessageBox("执收单位不可为空！", 2, 1).show();
    		return false;
    	}
    	
    	if(xmlBillType==null || Util.UIValueToDBValue(xmlBillType.get("chr_id"), "").equals(""))
    	{
    		new MessageBox("请选择票据样式！", 2, 1).show();
    		return false;
    	}
    	
    	if (txt_Payer.getValue().equals(""))
        {
            new MessageBox("缴款人全称不可为空！", 2, 1).show();
            return false;
        }
        if (txt_ReceiverID.getValue().equals(""))
        {
            new MessageBox("请选择收款人！", 2, 1).show();
            return false;
        }


        if (tree_Item.getValue()==null || tree_Item.getValue().equals(""))
        {
            new MessageBox("收入项目不可为空！", 2, 1).show();
            return false;
        }



        // Null, or any amount below 0.001 including negatives, counts as zero. The value is cast
        // to Double, so the field must hold a Double.
        if (df_Money.getValue() == null || ((Double) df_Money.getValue() < 0.001))
        {
            new MessageBox("收入金额不可以为零！", 2, 1).show();

            return false;
        }

        String[] ss_ItemId=new String[1];
        ss_ItemId[0]=Util.UIValueToDBValue(tree_Item.getValue(),"");
        if(!CheckUnitItemRelation(ss_ItemId))
            return false;

        return true;
    }

    /**
     * The service signals a broken relation by throwing, and its message is then shown with false
     * returned. The unit id fills both unit arguments.
     */
    private boolean CheckUnitItemRelation(String []ss_ItemId)
    {
        try
        {
            String str_IEN_ID=Util.UIValueToDBValue(tree_IEN.getValue(),"");
            beanCollection.CheckDealRelation(Global.getUserId(), str_IEN_ID, str_IEN_ID,
                                                     Util.UIValueToDBValue(xmlBillType.get("chr_id"), ""),
                                                     (String) txt_ReceiverID.getValue(), ss_ItemId);
            return true;
        }
        catch(Exception e)
        {
            new MessageBox(e.getMessage(),2,1).show();
            return false;
        }
    }


    /**
     * Validates a typed bill number in four steps. It checks the length configuration, then the
     * exact length, then the check characters over the flow part, then asks the bill service
     * whether the flow number is still usable.
     */
    public boolean verifyBillNO(String As_IEN_ID,String As_Billtype_id,String As_Bill_no) throws Exception
    {
        // Rejects a configuration that leaves no flow part: a length of 2 with 2 check characters
        // fails here.
        if(BILL_NO_LENGTH<=0 || BILL_NO_LENGTH<=BILL_NO_CHKLEN)
        {
            new MessageBox("票号宽度设置有问题，请与管理员联系！",3,1).show();
            return false;
        }


        IBS_BillPubManage beanBillIO = null;
        // A nonzero loginmode takes the off-server bean from SessionUtil; zero loads it from the
        // Spring config. getDefaultBillno chooses the service the same way.
        if(Global.loginmode != 0)
            beanBillIO = (IBS_BillPubManage)
                                     SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
        else
        {
            BeanFactory beanfactory = BeanFactoryUtil.
                                      getBeanFactory(
                    "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
            beanBillIO = (IBS_BillPubManage) beanfactory.getBean(
                    "UnTax.BillPubManage_Service");
        }

        // The length must match exactly: with 10, both "123456789" and "12345678901" are rejected.
        if (As_Bill_no.length()!=BILL_NO_LENGTH)
        {
            new MessageBox("票据编号宽度不够(" + String.valueOf(BILL_NO_LENGTH) +
                                             "位)！", 2,
                               1).show();
               return false;
        }


        // For "1234567890" with 2 check characters, the flow part is "12345678" and the check part
        // "90". The check part must equal getBillVerifyCode("12345678", 2), and the test is
        // skipped when BILL_NO_CHKLEN is 0.
        String s_Flow_bill_no = As_Bill_no.substring(0,BILL_NO_LENGTH-BILL_NO_CHKLEN);
        if(BILL_NO_CHKLEN != 0)
        {
            String s_Verify_bill_no = As_Bill_no.substring(BILL_NO_LENGTH -
                                              BILL_NO_CHKLEN,
                                              BILL_NO_LENGTH);
            if (!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN)))
            {
                new MessageBox("票据检验码错，请确认票号输入正确！",
                                             3,
                                             1).show();
                return false;
            }
        }

        // Availability is checked with the flow number only, not the full number.
        if(!beanBillIO.checkBillCanUsed(As_Billtype_id,As_IEN_ID,Global.getUserId(),s_Flow_bill_no))
        {
            new MessageBox("票据号码不可用，请确认！",3,1).show();
            return false;
        }

        return true;
    }

    /**
     * Saves the switch and prints the resulting bill.
     */
    private void SaveDb()
    {

        // The dialog is disabled under a wait cursor while saving. The finally block restores both
        // on every exit, including after dispose.
        this.setEnabled(false);
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
        	
        	if (!DataCheck()) {
        		return ;
        	}


            String str_IEN_ID = Util.UIValueToDBValue(tree_IEN.getValue(),
                    "");

            String billtype_id = (xmlBillType == null) ? "" : (String)xmlBillType.get("chr_id");
            String s_Bill_no = txt_Bill_NO.getValue().toString().trim();

            XMLData xmlMain = new XMLData();
            xmlMain.put("savetype","switch");
            xmlMain.put("main_id", field_Main_Id);

            xmlMain.put("billtype_id", xmlBillType.get("chr_id"));
            xmlMain.put("bill_no", s_Bill_no);
            // The empty flow_bill_no is replaced only after verifyBillNO passes. By then the
            // length has been checked, so the substring cannot fail.
            xmlMain.put("flow_bill_no", "");
            if(!verifyBillNO(str_IEN_ID,billtype_id,s_Bill_no))
            {
                txt_Bill_NO.setFocus();
                return ;
            }
            xmlMain.put("flow_bill_no", s_Bill_no.substring(0,BILL_NO_LENGTH-BILL_NO_CHKLEN));

            // Fixed values for this kind of save: verify_no "-1", isconsign "0", and consign_en_id
            // equal to en_id.
            xmlMain.put("verify_no", "-1");


            xmlMain.put("en_id", str_IEN_ID);
            xmlMain.put("consign_en_id", str_IEN_ID);
            xmlMain.put("pm_id", cbx_PM_ID.getValue());

            xmlMain.put("cheque_no", txt_Cheque_NO.getValue().toString().trim());
            xmlMain.put("makedate", time_MakeDate.getValue().toString());
            xmlMain.put("payerid", txt_PayerID.getValue());
            xmlMain.put("payer", txt_Payer.getValue());
            xmlMain.put("payeraccount", txt_PayerAccount.getValue().toString());
            xmlMain.put("payerbank", txt_PayerBank.getValue().toString());
            xmlMain.put("receiverid", txt_ReceiverID.getValue());
            xmlMain.put("receiver", txt_Receiver.getValue());
            xmlMain.put("receiveraccount", txt_ReceiverAccount.getValue());
            xmlMain.put("receiverbank", txt_ReceiverBank.getValue());

            xmlMain.put("isconsign", "0");

            xmlMain.put("receivetype", field_ReceiveType);
            xmlMain.put("inputername", this.field_UserName);
            xmlMain.put("remark", txt_Remark.getValue().toString().trim());
            xmlMain.put("ModuleID", par_Main.getModuleID());


            List lstInfo = ConstructInfoData();

            // The returned id of the new collection record is kept for a repeated save and passed
            // on to printing.
            field_Main_Id = beanSwitch.
                                      BillSwitchCollect(xmlMain, lstInfo, this.infoTable, this.billSale_id);

            // The switch button is disabled before printing. If printing throws, the dialog stays
            // open with the button still disabled.
            if(panel.getSubControl("btn_switch")!=null)
            {
                FButton btn_Switch = (FButton)panel.getSubControl("btn_switch");
                btn_Switch.setEnabled(false);
            }

            par_Main.untax_Collect_ID = field_Main_Id != null ? field_Main_Id : "";

            String report_id = Util.UIValueToDBValue(xmlBillType.get("report_id"), "");
            // Prints with the bill number as shown in the field, untrimmed, while the saved
            // bill_no was trimmed.
            printCollectData(par_Main.untax_Collect_ID,(String)txt_Bill_NO.getValue(),report_id);
            this.dispose();
        }
        catch (Exception err)
        {
            new MessageBox(err.getMessage(), 1, 1).
                    show();
            return ;
        }
        finally
        {
            this.setEnabled(true);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Builds the single detail row with the chosen item, a quantity of 1 and the money field's
     * amount. Unit item id, measure and a fee range come from the item's info when the service
     * finds it.
     */
    private List ConstructInfoData() throws Exception
    {
        XMLData xmlRow = new XMLData();
        xmlRow.put("incitemid", Util.UIValueToDBValue(tree_Item.getValue(),""));
        xmlRow.put("chargenum", new BigDecimal(1));
        XMLData xmlTemp = beanCollection.getIncItemInfo( (String) tree_IEN.getValue(), (String) tree_Item.getValue());
        if (xmlTemp != null)
        {
            xmlRow.put("unititem_id", xmlTemp.get("unititem_id"));
            xmlRow.put("measure", xmlTemp.get("measure"));

            // Only for feestandardtype 1 with an uplimit above zero: limits "10" and "50" give
            // "10.00—50.00", with ".00" appended as text.
            if (Util.ObjToInt(xmlTemp.get("feestandardtype"),0) == 1)
            {
                if (MathTool.parse( (String)xmlTemp.get("uplimit") ) > 0)
                    xmlRow.put("chargestandard",
                                Util.UIValueToDBValue(xmlTemp.get("lowlimit"), "") + ".00—" +
                                Util.UIValueToDBValue(xmlTemp.get("uplimit"), "") + ".00");
            }

        }

        xmlRow.put("chargemoney", df_Money.getValue());

        List lstInfo = new ArrayList();
        lstInfo.add(xmlRow);
        return lstInfo;

    }



    /**
     * Routes button presses by the source's reflective getId. btn_switch saves, btn_cancel closes,
     * and any other id does nothing.
     */
    public void click(ActionEvent e)
    {

        String id = "";
        try
        {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception ex)
        {
            LogClient.error(ex.getMessage());
            return;
        }

        if (id.equalsIgnoreCase("btn_switch"))
        {
            SaveDb();
        }
        else if (id.equalsIgnoreCase("btn_cancel"))
        {
            try
            {
                this.dispose();
            }
            catch (Exception err)
            {
                new MessageBox(err.getMessage(), 1, 1).
                        show();
            }

        }

    }

    /**
     * Prints the collection bill with the given report style.
     *
     * @param chr_id String
     * @param print_no String
     * @param report_id String
     * @throws Exception when the report style is missing
     */
    public void printCollectData(String chr_id,String print_no,
                                 String report_id)throws Exception
    {

        // An empty report id, or one that CheckReportExists rejects, aborts before anything is
        // printed. The print map passes the record id as chrid and the bill number as inputParam.
        if (report_id.equals(""))
            throw new Exception("缴款书没有设置打印样式，请检查！");

        if (!beanCollection.CheckReportExists(report_id))
            throw new Exception("缴款书设置的打印样式不存在，请检查！");

        Map xmlPrint = new HashMap();


        xmlPrint.put("chrid", chr_id);
        xmlPrint.put("inputParam", print_no);

        UnTaxPrint.print(report_id, xmlPrint);

    }


    /**
     * Suggests the next bill number for a type and unit. It returns "" when either id is empty,
     * when no number is usable, or on any exception.
     */
    private String getDefaultBillno(String As_Billtype_id,String As_IEN_ID)
    {
        try
        {
            if(As_IEN_ID.equals("")||As_Billtype_id.equals(""))
                return "";

            IBS_BillPubManage beanBillIO=null;
            if(Global.loginmode != 0)
            {
                beanBillIO = (IBS_BillPubManage)
                   SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
            }
            else
            {
                BeanFactory beanfactory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
                beanBillIO=(IBS_BillPubManage)beanfactory.getBean("UnTax.BillPubManage_Service");
            }

            // Asks for a single usable number for this bill type, unit and user.
            List lstNos = beanBillIO.getCanUseBillNo(As_Billtype_id,As_IEN_ID,Global.getUserId(), 1);
            System.out.println(lstNos.toString());

            if (lstNos == null)
                return "";
            if (lstNos.size() <= 0)
                return "";

            // The first number goes to StringUtil.lPad with "0" and the flow length, which is 9
            // for lengths 10 and 1. The check code computed over that flow part is then appended.
            String s_Flow_bill_no = StringUtil.lPad( (String) lstNos.get(0), "0", BILL_NO_LENGTH - BILL_NO_CHKLEN);

            String s_Verify_bill_no = CollectVerify.getBillVerifyCode(s_Flow_bill_no,BILL_NO_CHKLEN);


            return s_Flow_bill_no+s_Verify_bill_no;


        }
        catch(Exception Err)
        {
            Err.printStackTrace();
        }
        return "";
    }
    
    
    /**
     * Sends the collection bill to the bank exchange center.
     *
     * @param chr_id String 
     * @throws Exception when sending fails
     */
    public void putCollectDataToBank(String chr_id)throws Exception
    {
        // Loads the bank service from its config on each call. Any send failure is printed, then
        // replaced by an exception with a fixed message, without the original exception attached.
        BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
        IBS_BankInterface beanBank =(IBS_BankInterface)beanFac.getBean("UnTax.BankInterface_Service");
        try
        {
            beanBank.UntaxSendToBank_One("820101",chr_id);
        }
        catch(Exception e){
        	e.printStackTrace();
        	throw new Exception("该缴款书向交换中心传送数据没有成功，请检查网络连接，您可以通过手工方式再次发送！");
        }
    }


}
