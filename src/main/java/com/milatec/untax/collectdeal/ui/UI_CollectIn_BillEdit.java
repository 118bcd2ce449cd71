/*
 * Modal dialog that collects one bill range (bill type, start number, end number, amount) and
 * writes the checked values into the XMLData the caller passes in. The constructor builds the
 * layout from an XML file and picks the collection service by login mode. It routes value-change,
 * mouse and button events to this dialog, then shows it; setVisible on a modal JDialog blocks
 * until dispose. While the numbers are typed, valueChanged works out a fixed-price amount when the
 * bill type has a configured price. On OK, saveDb checks and pads the numbers into xmlPar; cancel
 * or any failure clears xmlPar, so the caller gets an empty result.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

/**
 *
 * 功能: <br>
 *  用来实现票据的输入
 */
public class UI_CollectIn_BillEdit extends JDialog {
    /**
     * Result holder shared with the caller: saveDb and click fill it, and cancel or a failed save
     * clears it.
     */
    private XMLData xmlPar;
    private FPanel panel;     //定义面板
    protected FTreeAssistInput billType_Name;
    private FTextField txt_bg_Bill_NO; //票据起始号码
    private FTextField txt_en_Bill_NO; //票据终止号码
    private FDecimalField dec_Bill_Money; //票据相应的金额
    private static final long serialVersionUID = 1L;
    /**
     * 系统配置的票据花样扩展值，依据：票据花样id－价格
     */
    public XMLData xdBillValue;
    /**
     * 是否按票据花样的固定单价计算金额
     */
    public boolean blfixmoney = false;
    /**
     * 根据票据花样类型计算出票据的初始金额
     */
    public double _bill_money = 0.0f;
    /**
     * 委托单位ID
     */
    private String field_Consign_EN_id;
    /**
     * Resolved once in the constructor and used for the price map and setDefaultBilltype;
     * BillLengthManage looks up its own instance.
     */
    private IBS_Collection beanCollection = null;

    public UI_CollectIn_BillEdit(XMLData xmlPar, String Consign_EN_Id) {
        super(Global.mainFrame, "集中汇缴_汇缴票据增加", true);
        setXmlPar(xmlPar);
        //通过配置文件XML来产生布局
        try {
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/collectdeal/xml/CollectIn_BillEdit.xml");
            //同过布局文件的id来取得对应的控件
            panel = (FPanel) factory.createControlById("panel_main");

            // Login mode 0 loads the service from a local Spring bean factory config; any other
            // mode gets an off-server bean through SessionUtil. BillLengthManage and
            // getDefaultBillno choose the same way.
            if (Global.loginmode == 0) {
                BeanFactory beanFac = BeanFactoryUtil
                        .getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
                beanCollection = (IBS_Collection) beanFac
                        .getBean("UnTax.Collection_Service");
            } else {
                beanCollection = (IBS_Collection) SessionUtil
                        .getOffServerBean("UnTax.Off_Collection_Service");
            }

            // Must be set before getBillTypeWhere runs a few lines below, because the filter
            // embeds this id; if the field were still null, concatenation would put the text
            // "null" into the condition.
            field_Consign_EN_id = Consign_EN_Id;
            //取得控件对象
            billType_Name = (FTreeAssistInput) panel
                    .getSubControl("bill_name");
            //票据花样引用的过滤条件
            billType_Name.setSearchCondition(getBillTypeWhere());
            billType_Name.setSource("UNTAX_BILLTYPE");
            //为控件设定值改变事件
            billType_Name.addValueChangeListener(new RefValueChange(this));

            txt_bg_Bill_NO = (FTextField) panel
                    .getSubControl("bg_bill_no");
            txt_bg_Bill_NO.addValueChangeListener(new RefValueChange(this));

            txt_en_Bill_NO = (FTextField) panel
                    .getSubControl("en_bill_no");
            txt_en_Bill_NO.addValueChangeListener(new RefValueChange(this));

            dec_Bill_Money = (FDecimalField) panel
                    .getSubControl("bill_money");

            // Maps a bill type chr_id to its unit price; a type that has an entry switches the
            // amount to fixed-price mode.
            xdBillValue = beanCollection.getBillTypeBillValueInfo();

            dec_Bill_Money.getEditor().addMouseListener(
                    new RefMouseAdapter(this));
            // Focus starts on the start number, which the amount calculation needs first.
            txt_bg_Bill_NO.setFocus();
            getContentPane().add(panel);
            //设置按钮
            List list = UITools.getControlByType(this, "button");
            FButton tmpButton = null;
            // Each control of type "button" gets a RefAdapter bound to this dialog; click tells
            // the buttons apart by their getId value.
            for (int i = 0; list != null && i < list.size(); i++) {
                System.out.println(i + ":" + list.get(i).toString());
                tmpButton = (FButton) list.get(i);
                tmpButton.addActionListener(new RefAdapter(this));
            }
            // Centers the 350x200 dialog: on a 1920x1080 screen it lands at (785, 440).
            Dimension d = new Dimension(350, 200);
            this.setSize(d);
            this.setLocation(
                    ((Toolkit.getDefaultToolkit().getScreenSize()).width - d.width) / 2,
                    ((Toolkit.getDefaultToolkit().getScreenSize()).height - d.height) / 2);
            // Because the dialog is modal, this call returns only after dispose, so the caller can
            // read xmlPar as soon as the constructor returns.
            setVisible(true);

        } catch (Exception err) {
            // Any setup error is shown in a message box; the dialog may then never have been made
            // visible.
            new MessageBox(err.getMessage(), 1, 1).show();
        }

    }

    //按钮事件
    public void click(ActionEvent e) {
        String id = "";
        // The id comes from a public no-arg getId found by reflection, so any control class with
        // that method works; if the lookup fails, the error is logged and the click is ignored.
        try {
            //利用类反射用得对象得到对象
            java.lang.reflect.Method m = e.getSource().getClass().getMethod(
                    "getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        //判断是哪个按钮被按
        if (id.equalsIgnoreCase("btn_ok")) {
            try {
                // Runs first so that any validation error stops the OK path; it also recomputes
                // _bill_money and may set blfixmoney, which the check below reads.
                saveDb();
                double user_bill_money = 0.0;
                // A cleared amount field is rejected with the same message used for non-positive
                // amounts.
                if (dec_Bill_Money.getValue() == null) {
                    throw new Exception("金额栏不可填入小于等于零的数值！");
                } else {
                    user_bill_money = (Double) dec_Bill_Money.getValue();
                }
                // Asks only in fixed-price mode. Example: price 2.0 and range 101..110 give 20.0,
                // so a typed 18 triggers the question. Result 1 keeps the typed value; any other
                // answer puts back the computed one.
                if ((_bill_money != user_bill_money) && blfixmoney) {
                    MessageBox msg = new MessageBox(
                            "您输入的金额和系统自动计算的金额不一致,\n您想保留自己输入的值吗？",
                            2, 3);
                    msg.setVisible(true);
                    if (msg.result == 1) {
                        dec_Bill_Money.setValue(dec_Bill_Money.getValue());
                    } else {
                        dec_Bill_Money.setValue(String.valueOf(_bill_money));
                    }
                    // Overwrites the bill_money that saveDb already stored, because the question
                    // may have changed the field.
                    xmlPar.put("bill_money", dec_Bill_Money.getValue());
                }
                dispose();
            } catch (Exception err) {
                // The dialog stays open for correction, but the partly filled data is dropped.
                xmlPar.clear();
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        } else if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                // Clearing the data tells the caller that nothing was entered.
                xmlPar.clear();
                dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    private void saveDb() throws Exception {
        // This code is matched against the billtype_state entries further down.
        String billtye_code = billType_Name.getSelectedData()
                .get("chr_code").toString();
        // Default state "0" requires a positive amount unless the user parameter gives this bill
        // type another state.
        String state = "0";
        //判断是否选择了票据样式
        if (billType_Name.getSelectedData().get("chr_id").equals(""))
            throw new Exception("请选择票据样式！");
        // billtype_id must be in xmlPar before BillLengthManage runs, because that method reads it
        // from there.
        xmlPar.put("billtype_id", billType_Name.getSelectedData()
                .get("chr_id"));
        xmlPar.put("billtype_name", billType_Name.getSelectedData()
                .get("chr_name"));
        if ((txt_bg_Bill_NO.getValue()).equals("")) {
            throw new Exception("请填写票据起始号码！");
        }
        // Stored raw for now; after the width checks it is replaced by the padded value.
        xmlPar.put("bg_bill_no", txt_bg_Bill_NO.getValue());


        if ((txt_en_Bill_NO.getValue()).equals("")) {
            throw new Exception("请填写票据终止号码！");
        }
        int billno_flowlen = 0;

        // Allowed serial width, which is the total bill number length minus the check-digit
        // length.
        billno_flowlen = BillLengthManage();
        if (((String) txt_bg_Bill_NO.getValue()).length() > billno_flowlen) {
            throw new Exception("您输入的票据起始号码已超出该票据样式定义的宽度["
                    + String.valueOf(billno_flowlen) + "位]！");
        }
        if (((String) txt_en_Bill_NO.getValue()).length() > billno_flowlen) {
            throw new Exception("您输入的票据终止号码已超出该票据样式定义的宽度["
                    + String.valueOf(billno_flowlen) + "位]！");
        }
        //如果票据位数小于票据定义的位数，则左补0
        xmlPar.put("bg_bill_no", StringUtil.lPad((String) txt_bg_Bill_NO.getValue(), "0", billno_flowlen));
        xmlPar.put("en_bill_no", StringUtil.lPad((String) txt_en_Bill_NO.getValue(), "0", billno_flowlen));

        // Padding both numbers to the same width makes string order match numeric order. With
        // width 6, "99" and "100" become "000099" and "000100", which compare correctly; unpadded,
        // "99" would sort after "100".
        if (((String) xmlPar.get("bg_bill_no")).compareTo((String) xmlPar.get("en_bill_no")) > 0) {
            throw new Exception("您输入的票据起始号码与终止号码的顺序颠倒，请重新填写！");
        }

        // If the same code appears more than once, the last matching entry wins.
        List billtypeState = getbilltypeState();
        if (billtypeState != null && billtypeState.size() > 0) {
            for (int i = 0; i < billtypeState.size(); i++) {
                XMLData xmlbillInfo = (XMLData) billtypeState.get(i);
                if (xmlbillInfo.get("billtype_code").toString()
                        .equals(billtye_code)) {
                    state = xmlbillInfo.get("billtype_state").toString();
                }
            }
        }

        String billtype_chr_id = billType_Name.getSelectedData()
                .get("chr_id").toString();

        // The fixed price is recomputed from the padded numbers: price 0.5 with range
        // 000101..000120 gives 0.5 * 20 = 10.0.
        if (xdBillValue != null && xdBillValue.get(billtype_chr_id) != null) {
            blfixmoney = true;
            int bg = Util.ObjToInt(xmlPar.get("bg_bill_no"), 0);
            int en = Util.ObjToInt(xmlPar.get("en_bill_no"), 0);
            _bill_money = Util.ObjToFloat(xdBillValue.get(billtype_chr_id), 0) * (en - bg + 1);
        }

        // The positive-amount check (more than 0.001) applies only to state "0" types without a
        // fixed price; for example, state "1" accepts a zero amount.
        if (state.equals("0") && !blfixmoney
                && MathTool.parse(Util.UIValueToDBValue(dec_Bill_Money.getValue(), "0")) <= 0.001) {
            throw new Exception("金额栏不可填入小于等于零的数值！");
        }

        // Stores the field as it stands now; click may replace it after the mismatch question.
        xmlPar.put("bill_money", dec_Bill_Money.getValue());

    }

    public void setXmlPar(XMLData xmlPar) {
        this.xmlPar = xmlPar;
    }

    //获取票据长度的设置
    private int BillLengthManage() throws Exception {
        // Resolves the service again here, independent of the beanCollection field.
        IBS_Collection beanCollection = null;
        if (Global.loginmode == 0) {
            BeanFactory beanFac = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
            beanCollection = (IBS_Collection) beanFac
                    .getBean("UnTax.Collection_Service");
        } else {
            beanCollection = (IBS_Collection) SessionUtil
                    .getOffServerBean("UnTax.Off_Collection_Service");
        }
        //取得所选票据样式的定义，流水号宽度 = 总宽度 - 校验位宽度
        XMLData xmlBillType = beanCollection.getBillTypeInfo((String) xmlPar.get("billtype_id"));

        int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
        int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
        // Rejects a non-positive total length or one not larger than the check-digit length; for
        // example, total 10 with check length 2 allows 8 digits.
        if (billno_len <= 0 || billno_len <= billno_verify_len) {
            throw new Exception("票号宽度设置有问题，请与管理员联系！");
        } else {
            return (billno_len - billno_verify_len);
        }
    }

    /**
     * 功能:<br>
     * 从用户参数 billtype_state 中解析各票据花样的状态，格式为 code,state|code,state
     * 返回值：XMLData 列表，含 billtype_code 与 billtype_state
     */
    public static List getbilltypeState() {
        // Parameter format is "code,state|code,state"; for example, "A01,1|B02,0" yields two
        // entries.
        String verify_state = Util.getUserPara("billtype_state", "");
        List listdata = new ArrayList();
        // An empty parameter yields an empty list, so every bill type keeps the default state "0".
        if (verify_state.equals("") || verify_state == null) {
            return listdata;
        } else {
            StringTokenizer sParam = new StringTokenizer(verify_state, "|");
            // The token count is fixed before the loop, so each token is read exactly once;
            // StringTokenizer skips empty pieces such as those between "||".
            int length = sParam.countTokens();
            for (int i = 0; i < length; i++) {
                XMLData bankdata = new XMLData();
                String billtype_code = "";
                String state = "0";
                String elem = sParam.nextToken();
                // Each token must contain a comma; without one, indexOf returns -1 and substring
                // throws.
                billtype_code = elem.substring(0, elem.indexOf(","));
                state = elem.substring(elem.indexOf(",") + 1, elem
                        .length());
                bankdata.put("billtype_code", billtype_code);
                bankdata.put("billtype_state", state);
                listdata.add(bankdata);
            }
            return listdata;
        }
    }

    /**
     * Registered for the bill type and both number fields, so the amount follows every change to
     * any of them.
     */
    public void valueChanged(ValueChangeEvent e) {
        try {
            // Nothing is recalculated until both numbers are filled in.
            if (txt_bg_Bill_NO.getValue().equals("")
                    || txt_en_Bill_NO.getValue().equals("")) return;

            // Uses the picker's value as the price-map key and the unpadded numbers, unlike
            // saveDb.
            String billtype_chr_id = (String) billType_Name.getValue();
            if (xdBillValue != null && xdBillValue.get(billtype_chr_id) != null) {
                blfixmoney = true;
                int bg = Util.ObjToInt(txt_bg_Bill_NO.getValue(), 0);
                int en = Util.ObjToInt(txt_en_Bill_NO.getValue(), 0);
                _bill_money = Util.ObjToFloat(xdBillValue.get(billtype_chr_id), 0) * (en - bg + 1);
                dec_Bill_Money.setValue(new Double(_bill_money));
            } else {
                // For a type without a fixed price, the amount is reset to "0" and the user must
                // enter it.
                blfixmoney = false;
                dec_Bill_Money.setValue("0");
            }
        } catch (Exception err) {
            // Errors here are only printed, so a failed recalculation leaves the previous amount
            // in place.
            err.printStackTrace();
        }
    }

    /**
     * 设置票据花样的默认值
     */
    public void setDefaultBilltype() throws Exception {
        // Uses the same filter as the bill type picker, ordered by chr_code.
        String sql = "select chr_id from untax_billname where 1=1 " + getBillTypeWhere() + " order by chr_code";
        XMLData xmlBilltype = beanCollection.getDefaultSqlValue(sql);
        String bill_Id = (String) xmlBilltype.get("chr_id");
    }

    /**
     * 说明:<br>
     * 获取集中汇缴支持的票据条件过滤
     */
    public String getBillTypeWhere() {
        // 单引号转义，避免拼接进 SQL 时破坏语句
        String consignEnId = field_Consign_EN_id == null ? null : field_Consign_EN_id.replace("'", "''");
        // The condition starts with " and ", so it must follow an existing where clause such as
        // "where 1=1". It keeps bill types whose direct is 0 or 2 and that are linked through
        // untax_unititem_billform to enabled, non-deleted leaf items (isend=1) of the consigning
        // unit; the quotes in the id are doubled above.
        return " and direct in (0,2) and chr_id in (\n" +
                "select bf.billtype_id from untax_unititem_billform bf,untax_unit_item ui\n" +
                " where bf.main_id=ui.chr_id and ien_id='" + consignEnId + "'\n" +
                " and ui.isend=1 and ui.is_deleted=0 and ui.enabled=1)";
    }


    /*
     * Function:----------------------获得默认的开始票号-------
     * Input:           需要获取开始票号的花样ID   需要获取开始票号的单位ID
     * Output:开始票号
     */

    public String getDefaultBillno(String As_Billtype_id, String As_IEN_ID) {
        try {

            // Empty ids return "" without calling the service; a null id throws here, and the
            // catch below also turns that into "".
            if (As_IEN_ID.equals("") || As_Billtype_id.equals("")) return "";
            IBS_BillPubManage beanBillIO = null;
            if (Global.loginmode == 0) {
                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
                beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
            } else {
                beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
            }
            // Requests usable numbers for the type, the unit and the current user with count 1,
            // and returns the first one.
            List lstNos = beanBillIO.getCanUseBillNo(As_Billtype_id, As_IEN_ID, Global.getUserId(), 1);
            System.out.println(lstNos);
            // A null result, an empty list and any exception all yield "", which means no default
            // start number.
            if (lstNos == null) return "";
            if (lstNos.size() <= 0) return "";
            return (String) lstNos.get(0);

        } catch (Exception Err) {
            Err.printStackTrace();
            return "";
        }
    }


}
