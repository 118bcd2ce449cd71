/*
 * Provides shared collection-screen logic: it checks bill numbers, proposes the next usable
 * numbers, prints, reprints or voids-and-reprints collection records, and forwards one record to a
 * bank interface service. Service beans come from a local Spring bean factory when
 * Global.loginmode is 0 and from SessionUtil's off-server beans otherwise. The collection service
 * is looked up once in the constructor and held in beanCollection, while the bill-management
 * service is looked up again on each call that needs it. Validation and number-lookup methods show
 * a MessageBox and return false, null or an empty string instead of throwing. The print paths
 * throw exceptions to their callers.
 */
package com.milatec.untax.collection.ui;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.frame.UT_UntaxFrame;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.UnTaxPrint;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;

/**
 * Abstract, so a concrete screen must subclass it; ErasePrintCollect also relies on the inherited
 * getModuleID to tag the void request.
 */
public abstract class UI_CollectionFrame extends UT_UntaxFrame {
    private static final long serialVersionUID = -406417660046508190L;
    /**
     * Set once by the constructor and used by the bill-type, report-check, void and batch-print
     * calls below.
     */
    protected IBS_Collection beanCollection = null;
    /**
     * Picks the collection service by login mode; the local branch loads Collection_Conf.xml
     * through BeanFactoryUtil each time a frame is built.
     */
    public UI_CollectionFrame() {
        IBS_Collection temp = null;
        if (Global.loginmode == 0) {
            BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
            temp = (IBS_Collection) beanFac.getBean("UnTax.Collection_Service");
        } else {
            temp = (IBS_Collection) SessionUtil.getOffServerBean("UnTax.Off_Collection_Service");
        }
        beanCollection = temp;
    }

    /**
     * Rules: billno_len must be positive and greater than billno_verify_len, and the number must
     * be exactly billno_len characters. The leading part is the flow number and the trailing
     * billno_verify_len characters are its check code. Example with length 10 and check length 2:
     * "1234567890" splits into flow "12345678" and code "90". The code must match
     * CollectVerify.getBillVerifyCode for the flow part, and the service must then confirm that
     * this user may use the flow number. Each failure shows a message and returns false.
     */
    public boolean verifyBillNO(String As_IEN_ID, String As_Billtype_id, String As_Bill_no,
                                int billno_len, int billno_verify_len)
            throws Exception {
        IBS_BillPubManage beanBillIO = null;
        // A check length equal to or longer than the total would leave no flow digits, so such a
        // setting is rejected as a configuration error.
        if (billno_len > 0 && billno_len > billno_verify_len) {
            if (Global.loginmode == 0) {
                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
                beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
            } else {
                beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
            }
            if (As_Bill_no.length() != billno_len) {
                new MessageBox("票据编号宽度不够(" + String.valueOf(billno_len) + "位)！",
                        2, 1)
                        .show();
                return false;
            }
            String s_Flow_bill_no = As_Bill_no.substring(0, billno_len - billno_verify_len);
            // With a check length of 0 the whole number is the flow part and the check-code test
            // is skipped.
            if (billno_verify_len != 0) {
                String s_Verify_bill_no = As_Bill_no.substring(billno_len - billno_verify_len, billno_len);
                if (!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no, billno_verify_len))) {
                    new MessageBox("票据检验码错，请确认票号输入正确！",
                            3, 1)
                            .show();
                    return false;
                }
            }
            // Availability is checked on the flow part only, for this bill type, unit and current
            // user.
            if (!beanBillIO.checkBillCanUsed(As_Billtype_id, As_IEN_ID, Global.getUserId(), s_Flow_bill_no)) {
                new MessageBox("票据号码不可用，请确认！",
                        3, 1).show();
                return false;
            }
        } else {
            new MessageBox("票号宽度设置有问题，请与管理员联系！",
                    3, 1).show();
            return false;
        }
        return true;
    }

    /**
     * Applies the same width and check-code rules as verifyBillNO but never asks the service
     * whether the number is available.
     */
    public boolean verifyNoticeBillNO(String As_IEN_ID, String As_Billtype_id, String As_Bill_no, int billno_len, int billno_verify_len)
            throws Exception {
        if (billno_len > 0 && billno_len > billno_verify_len) {
            if (As_Bill_no.length() != billno_len) {
                new MessageBox("票据编号宽度不够(" + String.valueOf(billno_len) + "位)！",
                        2, 1)
                        .show();
                return false;
            }
            String s_Flow_bill_no = As_Bill_no.substring(0, billno_len - billno_verify_len);
            if (billno_verify_len != 0) {
                String s_Verify_bill_no = As_Bill_no.substring(billno_len - billno_verify_len, billno_len);
                if (!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no, billno_verify_len))) {
                    new MessageBox("票据检验码错，请确认票号输入正确！",
                            3, 1)
                            .show();
                    return false;
                }
            }
        } else {
            new MessageBox("票号宽度设置有问题，请与管理员联系！",
                    3, 1).show();
            return false;
        }
        return true;
    }

    /**
     * Delegates to the collection service; callers read bill_totallen, verify_length and report_id
     * from the returned record.
     */
    public XMLData getBillType_Info(String guid) {
        return beanCollection.getBillTypeInfo(guid);
    }

    /**
     * Both guards throw with a message asking the user to reprint from the printed state. Only
     * after both pass is the report run, with the record id under "chrid" and the bill number
     * under "inputParam".
     */
    public void printCollectData(String chr_id, String print_no,
                                 String report_id) throws Exception {
        if (report_id == null || report_id.equals("")) {
            throw new Exception("没有设置打印样式，请设置好打印样式后在已打印状态下重打印！");
        }
        if (!beanCollection.CheckReportExists(report_id)) {
            throw new Exception(
                    "设置的打印样式未加载，请加载打印样式后在已打印状态下重打印！");
        }

        // 设置打印参数
        Map xmlPrint = new HashMap();
        xmlPrint.put("chrid", chr_id);
        xmlPrint.put("inputParam", print_no);
        System.out.println("缴款书打印：" + chr_id + "----" + print_no);
        UnTaxPrint.print(report_id, xmlPrint);
    }

    /**
     * Always uses the local BankInterface_Conf.xml bean factory, whatever the login mode. Any
     * failure from the send is printed and replaced by a user-facing exception saying the data can
     * be sent again by hand, so the original cause is lost to callers.
     */
    public void putCollectDataToBank(String chr_id) throws Exception {
        BeanFactory beanFac = BeanFactoryUtil
                .getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
        IBS_BankInterface beanBank = (IBS_BankInterface) beanFac
                .getBean("UnTax.BankInterface_Service");
        try {
            beanBank.UntaxSendToBank_One("820101", chr_id);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("该缴款书向交换中心传送数据没有成功，请检查网络连接，"
                    + "您可以通过手工方式再次发送！");
        }
    }

    /**
     * Void-and-reprint flow: it reads the row's ids, takes the number lengths from its bill type
     * and proposes a fresh number. The user confirms or edits it in UI_CollectionPrint, and the
     * confirmed number is verified. The service then returns a new record id, which is printed
     * with the confirmed number. A null number from the dialog or a failed check ends the method
     * quietly after any message. Other errors are logged and rethrown, and the cursor is reset in
     * finally.
     */
    public void ErasePrintCollect(XMLData xmlRow) throws Exception {
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            String billtype_id = xmlRow.get("billtype_id").toString();
            String main_id = xmlRow.get("chr_id").toString();
            String sIEn_id = xmlRow.get("en_id").toString();
            XMLData xmlBillType = getBillType_Info(billtype_id);
            // A missing bill_totallen gives the fallback 0 passed here, which makes verifyBillNO
            // reject any number as a width setting problem.
            int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
            int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
            String bill_no = (String) xmlRow.get("bill_no");
            bill_no = getDefaultBillno(billtype_id, sIEn_id, billno_len, billno_verify_len);
            UI_CollectionPrint diag_Print = new UI_CollectionPrint(bill_no);
            if (diag_Print == null || diag_Print.getS_Bill_no() == null)
                return;
            bill_no = diag_Print.getS_Bill_no();
            if (!verifyBillNO(sIEn_id, billtype_id, bill_no, billno_len, billno_verify_len))
                return;
            XMLData xmlFlag = new XMLData();
            xmlFlag.put("main_id", main_id);
            xmlFlag.put("billtype_id", billtype_id);
            xmlFlag.put("ModuleID", getModuleID());
            xmlFlag.put("en_id", sIEn_id);
            // The service receives both the full bill number and its flow part, cut with the same
            // width arithmetic as verifyBillNO.
            String newCollect_Id = beanCollection.ErasePrintCollect(xmlFlag, bill_no, bill_no.substring(0, billno_len - billno_verify_len));
            String report_id = (String) xmlBillType.get("report_id");
            printCollectData(newCollect_Id, bill_no, report_id);
            new MessageBox("选择的缴款书作废打印处理成功！",
                    3, 1)
                    .show();
        } catch (org.springframework.beans.BeansException e) {
            System.out.println("err : " + e.toString());
            throw e;
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
            throw e;
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * 获取出票的默认号码
     */
    public String getDefaultBillno(String As_Billtype_id, String As_IEN_ID, int billno_len, int billno_verify_len)
    {
        // Returns "" for empty ids, for a null or empty service list and for any exception,
        // including a null id. It asks for one usable flow number and left-pads it with zeros to
        // the flow width. Then it appends its check code. Example: flow "123" with total 10 and
        // check 2 is padded to "00000123", and then the two-character code is added.
        try
        {
            if (As_IEN_ID.equals("") || As_Billtype_id.equals(""))
                return "";
            IBS_BillPubManage beanBillIO = null;
            if (Global.loginmode == 0) {
                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
                beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
            } else {
                beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
            }
            List lstNos = beanBillIO.getCanUseBillNo(As_Billtype_id, As_IEN_ID,Global.getUserId(), 1);
            if (lstNos == null)
                return "";
            if (lstNos.size() <= 0)
                return "";
            String s_Flow_bill_no = (String)lstNos.get(0);
            s_Flow_bill_no = StringUtil.lPad(s_Flow_bill_no, "0", billno_len - billno_verify_len);
            s_Flow_bill_no = s_Flow_bill_no + CollectVerify.getBillVerifyCode(s_Flow_bill_no, billno_verify_len);
            return s_Flow_bill_no;
        } catch (Exception Err)
        {
            Err.printStackTrace();
            return "";
        }
    }

    /**
     * Reprints each selected row with its stored bill number and its bill type's report, and
     * creates no new record. The first failure stops the loop and shows its message, so rows
     * before it have already been printed.
     */
    public void RePrintCollect(List lstSel) {
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            for (int i = 0; i < lstSel.size(); i++) {
                XMLData xmlRow = (XMLData) lstSel.get(i);
                String billtype_id = xmlRow.get("billtype_id").toString();
                String main_id = xmlRow.get("chr_id").toString();
                XMLData xmlBillType = getBillType_Info(billtype_id);
                String bill_no = (String) xmlRow.get("bill_no");
                String report_id = (String) xmlBillType.get("report_id");
                printCollectData(main_id, bill_no, report_id);
            }
        } catch (org.springframework.beans.BeansException e) {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 1, 1).show();
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 1, 1).show();
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }   
    }
    /**
     * 获取出票的默认号码
     */
    public List getDefaultBillnos(String As_Billtype_id, String As_IEN_ID, int billno_len, int billno_verify_len,int num)
    {
        // Asks for num usable flow numbers and formats each as getDefaultBillno does. Each
        // formatted number then goes through verifyBillNO, so one bad number makes the whole call
        // return null after that method's own message. Fewer than num numbers gives a warning and
        // null, and an empty list gives a different warning. A null list or an exception returns
        // null with no message.
        try
        {
            if (As_IEN_ID.equals("") || As_Billtype_id.equals(""))
                return null;
            IBS_BillPubManage beanBillIO = null;
            if (Global.loginmode == 0) {
                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
                beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
            } else {
                beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
            }
            List lstNos = beanBillIO.getCanUseBillNo(As_Billtype_id, As_IEN_ID,Global.getUserId(), num);
            List bill_nos = new ArrayList<>();
            if (lstNos == null)
                return null;
            if (lstNos.size() > 0){
                for (int i = 0; i< lstNos.size(); i++) {
                    String s_Flow_bill_no = (String)lstNos.get(i);
                    s_Flow_bill_no = StringUtil.lPad(s_Flow_bill_no, "0", billno_len - billno_verify_len);
                    s_Flow_bill_no = s_Flow_bill_no + CollectVerify.getBillVerifyCode(s_Flow_bill_no, billno_verify_len);
                    bill_nos.add(s_Flow_bill_no);
                }
                // Verification includes the server availability check for every formatted number,
                // one call per number.
                if (bill_nos != null && bill_nos.size() > 0) {
                    for (int i = 0; i< bill_nos.size(); i++) {
                        if (!verifyBillNO(As_IEN_ID, As_Billtype_id, bill_nos.get(i).toString(),billno_len, billno_verify_len))
                            return null;
                    }
                }else {
                    return null;
                }
                // This count check runs only after every returned number has passed verification.
                if (bill_nos.size() < num) {
                    new MessageBox("没有可用的连续票号，请选择合适的开始票号进行打印！",
                            3, 1).show();
                    return null;
                }
                return bill_nos;
            }else {
                new MessageBox("目前没有可用票号，请检查开始票号！",
                        2, 1).show();
                return null;
            }
        } catch (Exception Err)
        {
            Err.printStackTrace();
            return null;
        }

    }

    
    /**
     * 获取连续的票据号
     *
     * @param num 票号数量
     */
    public List getBillnos(String As_Billtype_id, String As_IEN_ID, int billno_len,
                           int billno_verify_len, String bgn_no, int num)
    {
        // Works like getDefaultBillnos but starts from a user-supplied bgn_no. That number must be
        // the full width, and its check code is dropped so the service searches from the flow
        // part. Here a null list also shows the no-numbers warning.
        try {
            if (As_IEN_ID.equals("") || As_Billtype_id.equals(""))
                return null;
            if (bgn_no.length() != billno_len) {
                new MessageBox ("开始票据号码宽度不够("
                        + String.valueOf(billno_len) + "位)！",2, 1).show();
                return null;
            }
            String flow_bill_no = bgn_no.substring(0, billno_len - billno_verify_len);
            IBS_BillPubManage beanBillIO = null;
            if (Global.loginmode == 0) {
                BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
                beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
            } else {
                beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
            }
            // The service is given the flow part of the start number and the requested count num.
            List lstNos = beanBillIO.getCanUseBillNo_byBgn(As_Billtype_id, As_IEN_ID,Global.getUserId(), flow_bill_no,num);
            List bill_nos = new ArrayList<>();
            if (lstNos == null) {
                new MessageBox ("目前没有可用票号，请检查开始票号！",
                        2, 1).show();
                return null;
            }
            if (lstNos.size() > 0) {
                for (int i = 0; i < lstNos.size(); i++) {
                    String s_Flow_bill_no = (String) lstNos.get(i);
                    s_Flow_bill_no = StringUtil.lPad(s_Flow_bill_no, "0", billno_len - billno_verify_len);
                    s_Flow_bill_no = s_Flow_bill_no + CollectVerify.getBillVerifyCode(s_Flow_bill_no, billno_verify_len);
                    bill_nos.add(s_Flow_bill_no);
                }
                if (bill_nos != null && bill_nos.size() > 0) {
                    for (int i = 0; i < bill_nos.size(); i++) {
                        if (!verifyBillNO(As_IEN_ID, As_Billtype_id, bill_nos.get(i).toString(), billno_len, billno_verify_len))
                            return null;
                    }
                } else {
                    return null;
                }
                if (bill_nos.size() < num) {
                    new MessageBox("没有可用的连续票号，请选择合适的开始票号进行打印！",
                            3, 1).show();
                    return null;
                }
                return bill_nos;
            } else {
                new MessageBox("目前没有可用票号，请检查开始票号！",
                        2, 1).show();
                return null;
            }
        } catch (Exception Err)
        {
            Err.printStackTrace();
            return null;
        }
    }


    /**
     * Compares every pair of rows, so n rows take about n*n/2 comparisons. Any row whose
     * billtype_id or en_id differs from another shows the same-unit, same-style warning and
     * returns false. An empty or single-row list returns true.
     */
    public boolean PrintDataCheck(List selectdata)
    {
        XMLData xmlTmp = null;

        for (int i = 0; i < selectdata.size(); i++) {
            xmlTmp = (XMLData) selectdata.get(i);
            for (int j = i + 1; j < selectdata.size(); j++) {
                XMLData xmlTmp_compare = (XMLData) selectdata.get(j);
                if (!xmlTmp_compare.get("billtype_id").equals(xmlTmp.get("billtype_id"))) {
                    new MessageBox("请选择同一单位的同一种票据样式进行打印！", 2, 1).show();
                    return false;
                }
                if (!xmlTmp_compare.get("en_id").equals(xmlTmp.get("en_id"))) {
                    new MessageBox("请选择同一单位的同一种票据样式进行打印！", 2, 1).show();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Same report guards as printCollectData, but the caller builds the parameter map and the
     * error messages do not mention reprinting.
     */
    public void PrintData(String report_id, Map map) throws Exception
    {
        if (report_id == null || report_id.equals( "")){
            throw new Exception("没有设置打印样式，请设置好打印样式后再进行打印！");
        }

        if (!beanCollection.CheckReportExists(report_id)){
            throw new Exception("设置的打印样式未加载，请加载打印样式后再进行打印！");
        }

        UnTaxPrint.print(report_id, map);
    }


    /**
     * 批量缴款书打印
     */
    public void doPrint(List data, List bill_nos, XMLData xmlBillType, int recevietype)
    {
        // The wait cursor is always reset in finally; errors are shown in a MessageBox and not
        // rethrown.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            String report_id = (String) xmlBillType.get("report_id");
            // Joins the chr_id of every row with commas and no trailing comma, e.g. rows A, B and
            // C give "A,B,C". An empty list gives "".
            StringBuffer stringbuffer = new StringBuffer();
            for (int i = 0; i < data.size(); i++) {
                Map mpdata = (Map) data.get(i);
                if (i == data.size() - 1) {
                    stringbuffer.append(mpdata.get("chr_id").toString());
                } else {
                    stringbuffer.append(mpdata.get("chr_id").toString()).append(",");
                }
            }
            Map map = new HashMap();
            map.put("chrid", stringbuffer.toString());
            map.put("receivetype", String.valueOf(recevietype));
            // The order matters: the service first takes in the rows and numbers, then the report
            // is printed, then the numbers are closed. If printing throws, CloseBillno is not
            // reached and only the error message is shown.
            beanCollection.ContinuePrintCollect(data, bill_nos, xmlBillType, recevietype);
            PrintData(report_id, map);
            beanCollection.CloseBillno(data, bill_nos, xmlBillType, recevietype);
            new MessageBox("选择的缴款书已送到后台打印！",
                    3, 1)
                    .show();
        } catch (org.springframework.beans.BeansException e) {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 1, 1).show();
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 1, 1).show();
        } finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
