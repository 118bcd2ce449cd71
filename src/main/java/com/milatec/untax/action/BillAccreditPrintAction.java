/*
 * Sends list-panel commands for bill accredit-print records to add, modify, delete, query, audit,
 * un-audit, back and print handlers. actionPerformed must run first, since it sets DoMethod and
 * parentMain. Most handlers read the checkbox-selected rows of parentMain.lTable and check each
 * row's chr_id with the IBS_BillPubManage service (judgeBillIsLive, judgeBillIsEnd). The checks
 * use the table name plus the panel's module ID and status fields. Each row then gets a ModuleID
 * entry and goes to the matching IBS_BillAccreditPrint call, after which the panel reloads through
 * refreshDb and a count message is shown. Un-audit and back first refuse if any detail range is
 * reported as used, then give the detail rows back to the area table before changing status.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAccreditPrint;
import com.milatec.untax.billprintmanage.ui.UI_BillAccreditPrint_Edit;
import com.milatec.untax.billprintmanage.ui.UI_BillAccreditPrint_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class BillAccreditPrintAction extends CommonAction
{

    public BillAccreditPrintAction()
    {
        // Both fields stay null until actionPerformed fills them, so handlers called directly
        // before that would dereference null.
        DoMethod = null;
        parentMain = null;
    }

    public void actionPerformed(ActionEvent e)
    {
        DoMethod = getParameter("DoMethod").toString();
        parentMain = (UI_BillAccreditPrint_Main)getModulePanel();
        // "Audited1" goes to Audited too, and Audited then reads DoMethod again to pick its
        // confirmation branch.
        if(DoMethod.equals("Add"))
            Add();
        else
        if(DoMethod.equals("Mod"))
            Mod();
        else
        if(DoMethod.equals("Del"))
            Del();
        else
        if(DoMethod.equals("Qry"))
            Qry();
        else
        if(DoMethod.equals("Audited"))
            Audited();
        else
        if(DoMethod.equals("Back"))
            Back();
        else
        if(DoMethod.equals("unAudited"))
            unAudited();
        else
        if(DoMethod.equals("Audited1"))
            Audited();
        else
        if(DoMethod.equals("print"))
        {
            try
            {
                // Printing uses every checked row; with none checked, only a message box is shown.
                List list = parentMain.lTable.getSelectedDataByCheckBox();
                if(list.size() > 0)
                {
                    XMLData yldata = new XMLData();
                    yldata.put("user", Global.getUserName());
                    // main_id is built by Util.generatePrintData from the chr_id values of the
                    // checked rows, and the report receives it together with the current user
                    // name.
                    yldata.put("main_id", Util.generatePrintData(list, "chr_id"));
                    Util.printReportFrom(Global.mainFrame, yldata, "401q18", false, "\u7968\u636E\u6388\u6743\u5370\u5236\u7533\u8BF7");
                } else
                {
                    (new MessageBox("\u8BF7\u9009\u62E9\u4E00\u6761\u6570\u636E\uFF01", 2, 1)).show();
                }
            }
            catch(Exception e1)
            {
                // Print failures are only printed to the console; nothing is shown to the user.
                e1.printStackTrace();
            }
        }
    }
    /**
	 * 添加
	 */
    public void Add()
    {
        // The inputType parameter and the "Add" mode are passed to the edit dialog, which does the
        // rest of the work.
        String sInputType = getParameter("inputType").toString();
        try
        {
            new UI_BillAccreditPrint_Edit(parentMain,sInputType,"Add");
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        
    }
    /**
	 * 修改
	 */
    public void Mod()
    {
        String sInputType = getParameter("inputType").toString();
        // Exactly one checked row is required: checking zero or two rows gets the same rejection.
        if(parentMain.lTable.getSelectedDataByCheckBox().size() != 1)
        {
            (new MessageBox("\u8BF7\u9009\u62E9\u4E00\u6761\u8BB0\u5F55\uFF01", 2, 1)).show();

            return;
        }
        try
        {
            List billData = parentMain.lTable.getSelectedDataByCheckBox();
            XMLData xmlTemp = (XMLData)billData.get(0);
            // judgeBillIsLive returning true stops the edit. The message is built with row number
            // 1 because only one row can be checked here.
            if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString(), parentMain.getModuleID(), parentMain.status, parentMain.all_status))
            {
                (new MessageBox("\u7B2C" + (1) + "\u884C\u6570\u636E\u4E0D\u5B58\u5728\uFF0C\u8BF7\u5237\u65B0\uFF01", 2, 1)).show();
                return;
            }
            // A row that judgeBillIsEnd reports as ended cannot be modified, so the dialog is
            // never opened for it.
            if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString()))
            {
                (new MessageBox("\u7B2C" + (1) + "\u884C\u6570\u636E\u5DF2\u7ECF\u7EC8\u5BA1\uFF0C\u4E0D\u80FD\u4FEE\u6539\uFF01", 2, 1)).show();
                return;
            }
        }
        catch(Exception err)
        {
            // Any exception during these checks aborts the method, so the edit dialog opens only
            // after both checks pass cleanly.
            err.printStackTrace();
            return;
        }
        try
        {
            new UI_BillAccreditPrint_Edit(parentMain,sInputType,"Mod");
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        
    }
    /**
	 * 删除
	 */
    public void Del()
    {
        if(parentMain.lTable.getSelectedDataByCheckBox().size() <= 0)
        {
            (new MessageBox("\u8BF7\u9009\u62E9\u4E00\u6761\u8BB0\u5F55\uFF01", 2, 1)).show();

            return;
        }
        // The confirmation text embeds getDisplay_title(), so the same dialog serves whatever
        // title this action is configured with.
        MessageBox msg = new MessageBox("\u786E\u5B9A\u8981\u3010" + getDisplay_title() + "\u3011\u5417\uFF1F", 2, 3);
        msg.setVisible(true);
        if(msg.result != 1)
            return;
        // selectedData and billData come from the same table call; the first is used for deleting
        // and counting, the second for validating.
        List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
        try
        {
            List billData = parentMain.lTable.getSelectedDataByCheckBox();
            // Every row is validated before any is deleted. If the third checked row fails, the
            // message shows 3 and no row is deleted.
            for(int i = 0; i < billData.size(); i++)
            {
                XMLData xmlTemp = (XMLData)billData.get(i);
                if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString(), parentMain.getModuleID(), parentMain.status, parentMain.all_status))
                {
                    (new MessageBox("\u7B2C" + (i + 1) + "\u884C\u6570\u636E\u4E0D\u5B58\u5728\uFF0C\u8BF7\u5237\u65B0\uFF01", 2, 1)).show();
                    return;
                }
                if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString()))
                {
                    (new MessageBox("\u7B2C" + (i + 1) + "\u884C\u6570\u636E\u5DF2\u7ECF\u7EC8\u5BA1\uFF0C\u4E0D\u80FD\u4FEE\u6539\uFF01", 2, 1)).show();
                    return;
                }
            }

            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml");
            IBS_BillAccreditPrint beanBillAccreditPrint = (IBS_BillAccreditPrint)factory.getBean("UnTax.BillAccreditPrint_Service");
            for(int i = 0; i < selectedData.size(); i++)
            {
                XMLData xmlTemp = (XMLData)selectedData.get(i);
                // ModuleID is written into each row's own map before the service sees it, so the
                // service gets the module context with the row data.
                xmlTemp.put("ModuleID", parentMain.getModuleID());
                beanBillAccreditPrint.Del(xmlTemp);
            }

            // The table is reloaded only after all rows are processed; an exception skips both the
            // reload and the count message.
            parentMain.refreshDb();
        }
        catch(Exception err)
        {
            err.printStackTrace();
            return;
        }
        (new MessageBox("\u5DF2\u7ECF\u6709" + selectedData.size() + "\u6761\u6570\u636E" + getDisplay_title() + "\uFF01", 2, 1)).show();
    }
    /**
	 * 审核
	 */
    public void Audited()
    {
        if(parentMain.lTable.getSelectedDataByCheckBox().size() <= 0)
        {
            (new MessageBox("\u8BF7\u9009\u62E9\u4E00\u6761\u8BB0\u5F55\uFF01", 2, 1)).show();

            return;
        }
        // Both branches show the same confirmation and go on only when getResult() returns 1.
        if(DoMethod.equals("Audited"))
        {
            MessageBox msg = new MessageBox("\u786E\u5B9A\u8981\u3010" + getDisplay_title() + "\u3011\u5417\uFF1F", 2, 3);
            msg.show();
            if(msg.getResult() != 1)
                return;
        } else
        {
            MessageBox msg = new MessageBox("\u786E\u5B9A\u8981\u3010" + getDisplay_title() + "\u3011\u5417\uFF1F", 2, 3);
            msg.show();
            if(msg.getResult() != 1)
                return;
        }
        List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
        try
        {
            List billData = parentMain.lTable.getSelectedDataByCheckBox();
            // Audit checks only that each row is still live; unlike delete and modify, it does not
            // check the ended status.
            for(int i = 0; i < billData.size(); i++)
            {
                XMLData xmlTemp = (XMLData)billData.get(i);
                if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString(), parentMain.getModuleID(), parentMain.status, parentMain.all_status))
                {
                    (new MessageBox("\u7B2C" + (i + 1) + "\u884C\u6570\u636E\u4E0D\u5B58\u5728\uFF0C\u8BF7\u5237\u65B0\uFF01", 2, 1)).show();
                    return;
                }
            }

        }
        catch(Exception err)
        {
            err.printStackTrace();
            return;
        }
        try
        {
            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml");
            IBS_BillAccreditPrint beanBillAccreditPrint = (IBS_BillAccreditPrint)factory.getBean("UnTax.BillAccreditPrint_Service");
            // Rows are audited one by one in checked order, each carrying the panel's module ID.
            for(int i = 0; i < selectedData.size(); i++)
            {
                XMLData xmlTemp = (XMLData)selectedData.get(i);
                xmlTemp.put("ModuleID", parentMain.getModuleID());
                beanBillAccreditPrint.Audited(xmlTemp);
            }

            parentMain.refreshDb();
        }
        catch(Exception err)
        {
            err.printStackTrace();
            return;
        }
        (new MessageBox("\u5DF2\u7ECF\u6709" + selectedData.size() + "\u6761\u6570\u636E" + getDisplay_title() + "\uFF01", 2, 1)).show();
    }
    /**
	 * 弃审
	 */
    public void unAudited()
    {
        if(parentMain.lTable.getSelectedDataByCheckBox().size() <= 0)
        {
            (new MessageBox("\u8BF7\u9009\u62E9\u4E00\u6761\u8BB0\u5F55\uFF01", 2, 1)).show();

            return;
        }
        MessageBox msg = new MessageBox("\u786E\u5B9A\u8981\u3010" + getDisplay_title() + "\u3011\u5417\uFF1F", 2, 3);
        msg.show();
        if(msg.getResult() != 1)
            return;
        // This list is reused by all three passes below, so the rows checked, given back and
        // un-audited are the same set.
        List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
        try
        {
            List billData = parentMain.lTable.getSelectedDataByCheckBox();
            for(int i = 0; i < billData.size(); i++)
            {
                XMLData xmlTemp = (XMLData)billData.get(i);
                if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString(), parentMain.getModuleID(), parentMain.status, parentMain.all_status))
                {
                    (new MessageBox("\u7B2C" + (i + 1) + "\u884C\u6570\u636E\u4E0D\u5B58\u5728\uFF0C\u8BF7\u5237\u65B0\uFF01", 2, 1)).show();
                    return;
                }
            }

        }
        catch(Exception err)
        {
            err.printStackTrace();
            return;
        }
        try
        {
            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml");
            IBS_BillAccreditPrint beanBillAccreditPrint = (IBS_BillAccreditPrint)factory.getBean("UnTax.BillAccreditPrint_Service");

            // The first pass looks at every detail row of every selected bill, matched on main_id
            // = chr_id. If any bill type and number range is reported used, the method stops
            // before anything changes.
            for(int i = 0; i < selectedData.size(); i++)
            {
                XMLData xmldata = (XMLData)selectedData.get(i);
                // chr_id goes through sqlLiteral before it is put inside the quoted SQL literal.
                List checkList = (List)beanBillAccreditPrint.findDataListByWhere("select * from untax_billaccreditprint_detail where main_id ='" + sqlLiteral(xmldata.get("chr_id").toString()) + "'", false);
                for(int j = 0; j < checkList.size(); j++)
                {
                    XMLData mxdata = (XMLData)checkList.get(j);
                    if(beanBillAccreditPrint.verdictcheckAreaIsUsed(mxdata.get("billtype_id").toString(), mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString()))
                    {
                        (new MessageBox("\u7968\u636E\u533A\u95F4\u5DF2\u7ECF\u88AB\u4F7F\u7528\uFF01", 2, 1)).show();
                        return;
                    }
                }

            }

            // The second pass gives each bill's detail rows back to the area table, and skips
            // bills that have no detail rows.
            for(int i = 0; i < selectedData.size(); i++)
            {
                XMLData xmldata = (XMLData)selectedData.get(i);
                List checkList = (List)beanBillAccreditPrint.findDataListByWhere("select * from untax_billaccreditprint_detail where main_id ='" + sqlLiteral(xmldata.get("chr_id").toString()) + "'", false);
                if(checkList.size() > 0)
                    beanBillAccreditPrint.gobackDataThis("untax_billaccreditprint_AREA", checkList);
            }

            // Status changes only after every range has been given back, which keeps the order:
            // check all, give back all, then un-audit.
            for(int i = 0; i < selectedData.size(); i++)
            {
                XMLData xmlTemp = (XMLData)selectedData.get(i);
                xmlTemp.put("ModuleID", parentMain.getModuleID());
                beanBillAccreditPrint.unAudited(xmlTemp);
            }

            parentMain.refreshDb();
        }
        catch(Exception err)
        {
            err.printStackTrace();
            return;
        }
        (new MessageBox("\u5DF2\u7ECF\u6709" + selectedData.size() + "\u6761\u6570\u636E" + getDisplay_title() + "\uFF01", 2, 1)).show();
    }
    /**
	 * 返回
	 */
    public void Back()
    {
        if(parentMain.lTable.getSelectedDataByCheckBox().size() <= 0)
        {
            (new MessageBox("\u8BF7\u9009\u62E9\u4E00\u6761\u8BB0\u5F55\uFF01", 2, 1)).show();

            return;
        }
        MessageBox msg = new MessageBox("\u786E\u5B9A\u8981\u3010" + getDisplay_title() + "\u3011\u5417\uFF1F", 2, 3);
        msg.setVisible(true);
        if(msg.result != 1)
            return;
        List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
        try
        {
            // The service bean is fetched before the checks because the later passes need it for
            // range lookups and status changes.
            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillAccreditPrint_Conf.xml");
            IBS_BillAccreditPrint beanBillAccreditPrint = (IBS_BillAccreditPrint)factory.getBean("UnTax.BillAccreditPrint_Service");
            try
            {
                List billData = parentMain.lTable.getSelectedDataByCheckBox();
                for(int i = 0; i < billData.size(); i++)
                {
                    XMLData xmlTemp = (XMLData)billData.get(i);
                    // A row that judgeBillIsLive reports as true stops the whole action, and the
                    // message shows that row's 1-based position.
                    if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive("UNTAX_BILLACCREDITPRINT", xmlTemp.get("chr_id").toString(), parentMain.getModuleID(), parentMain.status, parentMain.all_status))
                    {
                        (new MessageBox("\u7B2C" + (i + 1) + "\u884C\u6570\u636E\u4E0D\u5B58\u5728\uFF0C\u8BF7\u5237\u65B0\uFF01", 2, 1)).show();
                        return;
                    }
                }

            }
            catch(Exception err)
            {
                err.printStackTrace();
                return;
            }
            // The ranges of the ended bills are given back before their status changes, as in
            // unAudited.
            for(int i = 0; i < selectedData.size(); i++)
            {
                XMLData xmldata = (XMLData)selectedData.get(i);
                // Only rows that judgeBillIsEnd reports as ended have their detail ranges checked;
                // rows not yet ended skip this check.
                if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd("untax_billaccreditprint", xmldata.get("chr_id").toString()))
                {
                    List checkList = (List)beanBillAccreditPrint.findDataListByWhere("select * from untax_billaccreditprint_detail where main_id ='" + sqlLiteral(xmldata.get("chr_id").toString()) + "'", false);
                    for(int j = 0; j < checkList.size(); j++)
                    {
                        XMLData mxdata = (XMLData)checkList.get(j);
                        if(beanBillAccreditPrint.verdictcheckAreaIsUsed(mxdata.get("billtype_id").toString(), mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString()))
                        {
                            (new MessageBox("\u7968\u636E\u533A\u95F4\u5DF2\u7ECF\u88AB\u4F7F\u7528\uFF01", 2, 1)).show();
                            return;
                        }
                    }

                }
            }

            for(int i = 0; i < selectedData.size(); i++)
            {
                XMLData xmldata = (XMLData)selectedData.get(i);
                // The give-back pass uses the same ended test as the check pass, so only ranges
                // that were checked are given back.
                if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd("untax_billaccreditprint", xmldata.get("chr_id").toString()))
                {
                    List checkList = (List)beanBillAccreditPrint.findDataListByWhere("select * from untax_billaccreditprint_detail where main_id ='" + sqlLiteral(xmldata.get("chr_id").toString()) + "'", false);
                    if(checkList.size() > 0)
                        beanBillAccreditPrint.gobackDataThis("untax_billaccreditprint_AREA", checkList);
                }
            }

            for(int i = 0; i < selectedData.size(); i++)
            {
                XMLData xmlTemp = (XMLData)selectedData.get(i);
                xmlTemp.put("ModuleID", parentMain.getModuleID());
                // Ended rows are un-audited and all others are sent back. With two rows, the first
                // ended and the second not, the first goes to unAudited and the second to Back.
                if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd("untax_billaccreditprint", xmlTemp.get("chr_id").toString()))
                    beanBillAccreditPrint.unAudited(xmlTemp);
                else
                    beanBillAccreditPrint.Back(xmlTemp);
            }

            parentMain.refreshDb();
        }
        catch(Exception err)
        {
            err.printStackTrace();
            return;
        }
        (new MessageBox("\u5DF2\u7ECF\u6709" + selectedData.size() + "\u6761\u6570\u636E" + getDisplay_title() + "\uFF01", 2, 1)).show();
    }
    /**
	 * 查询
	 */
    public void Qry()
    {
        // The query needs no input from the selection; it only reloads the panel's data.
        parentMain.refreshDb();
    }

    /**
     * Doubles each single quote so the value stays inside a quoted SQL literal. For example, a'b
     * becomes a''b. A null value throws, but callers pass the result of toString().
     */
    private static String sqlLiteral(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * Holds the current command; it is package-private and overwritten by each actionPerformed
     * call.
     */
    String DoMethod;
    private UI_BillAccreditPrint_Main parentMain;
}
