/*
 * Runs a window that lists unit notice records page by page, shows the detail rows of the record
 * the user clicks, and prints or previews the checked record. The window is set up once, and every
 * later query goes through refreshDb. refreshDb merges the query panel's fields with the paging
 * values, the status combo value, the date range, the bill-number range, the receive type and the
 * flow status, then fills the top list and the page roller from the service bean. A status change,
 * the search control and the page roller all re-enter refreshDb. A single click on the top list
 * loads its detail rows into the bottom list, and a double click opens the edit window in browse
 * mode.
 */
package com.milatec.untax.unitmakenotice.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNotice;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxPrint;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * Serves as the page roller's Rollable, so jump receives page changes, and as the target of the
 * mouse and value-change adapters registered in initize.
 */
public class UI_UnitMakeNotice_Main extends UI_CollectionFrame implements Rollable
{

    private static final long serialVersionUID = -2319706623606307719L;
    /**
     * Sent unchanged as the receivetype condition on every list query.
     */
    private String ReceiveType = "1";

    private FQueryPanel qTable;

    public FListPanel lTable;

    private FListPanel dTable;

    private FTimeChooser time_BgnDate, time_EndDate;

    private FTextField txt_BgnBillNo, txt_EndBillNo;

    private IBS_UnitMakeNotice beanUnitMakeNotice;

    public FComboBox cbxStatus;

    /**
     * Counts calls to refreshDb, starting at 1. jump only queries once this has gone above 1, that
     * is after the first refreshDb in initize.
     */
    public int iTimes = 1;

    public int iPageIndex;

    public FPageRoller fprRoller;

    /**
     * Replaced by the roller's own page size during initize, so this starting value only matters
     * before then.
     */
    public int iPageRows = 2;

    private FLabel lblTask;

    private String XMLEditPath = "com/milatec/untax/unitmakenotice/xml/UnitMakeNotice_Edit.xml";

    /**
     * Stays empty unless the flowstatus parameter is given, and is sent as the flowstatus
     * condition on every query.
     */
    private String flowstatus = "";

    public void initize ()
    {
        // With isDirect equal to 1, the edit window opens in paytobank mode and returns at once.
        // None of the lists, the roller or the bean are built in that case, so the other methods
        // of this window cannot be used.
        try
        {
            //isDirect为1时直接以"paytobank"方式打开编辑界面
            if (getParameter("isDirect") != null
                    && getParameter("isDirect").equals("1"))
            {
                new UI_UnitMakeNotice_Edit(this, XMLEditPath, "paytobank");
                return;
            }

            // 从参数flowstatus读取流程状态
            if (getParameter("flowstatus") != null
                    && !getParameter("flowstatus").equals(""))
            {
                flowstatus = getParameter("flowstatus").toString();
            }

            //create the view
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/unitmakenotice/xml/UnitMakeNotice_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            // When the login mode is not 0, this returns after building the panel but before it is
            // added or shown, so the window stays empty and invisible.
            if (Global.loginmode != 0)
            {
                // 界面没有权限
                return;
            }

            //得到该组件的实例
            BeanFactory beanfactory = BeanFactoryUtil
                    .getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNotice_conf.xml");
            beanUnitMakeNotice = (IBS_UnitMakeNotice) beanfactory
                    .getBean("UnTax.UnitMakeNotice_Service");

            fprRoller = (com.milatec.pf.control.FPageRoller) panel
                    .getSubControl("page_detail");
            // The page size is taken from the roller's layout before the roller gets this window
            // as its Rollable, so the later jump calls and the first query use the same page size.
            iPageRows = fprRoller.getPageRows();
            fprRoller.setRollable(this);
            lblTask = (FLabel) panel.getSubControl("task");
            lblTask.setForeground(new Color(0XFF, 0X64, 0X01));

            //查询栏构建
            qTable = new FQueryPanel();
            qTable.create(ConfigUtil.getStrViewObject("unitmakenotice",
                    "main_search"));
            qTable.setId("queryTable");
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            //select the flowstatus
            cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
            // The combo has to be filled here because refreshDb reads cbxStatus.getValue() for the
            // Status condition, and refreshDb runs further down in this method.
            setStatusCbx(cbxStatus);
            cbxStatus
                    .addValueChangeListener(new com.milatec.untax.util.RefValueChange(
                            this));

            //上部列表构建(上中下布局)
            lTable = new com.milatec.pf.gl.viewer.FListPanel();
            lTable.create(ConfigUtil.getStrViewObject("unitmakenotice",
                    "main_top"));
            lTable.setId("mainTable");
            panelOutTable = (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);

            //下部列表构建(上中下布局)
            dTable = new com.milatec.pf.gl.viewer.FListPanel();
            dTable.create(ConfigUtil.getStrViewObject("unitmakenotice",
                    "main_bottom"));
            dTable.setId("listTable");
            panelOutTable = (FPanel) panel.getSubControl("dTable");
            panelOutTable.add(dTable);

            //设置日期默认值
            Control ctl1 = qTable.getSubControl("bgndate");
            Control ctl2 = qTable.getSubControl("enddate");
            // The date controls are only used when both exist and their class name matches
            // FTimeChooser exactly, ignoring case. A subclass or a missing control leaves both
            // fields null, and refreshDb then sends no date range.
            if (ctl1 != null
                    && ctl1.getClass().getName()
                            .equalsIgnoreCase(
                                    "com.milatec.pf.control.FTimeChooser")
                    && ctl2 != null
                    && ctl2.getClass().getName()
                            .equalsIgnoreCase(
                                    "com.milatec.pf.control.FTimeChooser"))
            {
                time_BgnDate = (FTimeChooser) ctl1;
                time_EndDate = (FTimeChooser) ctl2;
                // Both ends of the date range start at the current time, so the first query is
                // limited to the current date.
                time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
                time_EndDate.setValue(DateTimeUtils.getNowStrTime());
            }

            //设置通知书号默认值
            ctl1 = qTable.getSubControl("bgnbillno");
            ctl2 = qTable.getSubControl("endbillno");
            // The bill-number fields follow the same rule as the date fields: both must exist with
            // class name FTextField, or the range filter is skipped.
            if (ctl1 != null
                    && ctl1.getClass().getName()
                            .equalsIgnoreCase(
                                    "com.milatec.pf.control.FTextField")
                    && ctl2 != null
                    && ctl2.getClass().getName()
                            .equalsIgnoreCase(
                                    "com.milatec.pf.control.FTextField"))
            {
                txt_BgnBillNo = (FTextField) ctl1;
                txt_EndBillNo = (FTextField) ctl2;
            }

            //查询一次数据
            refreshDb();

            //设置鼠标单击事件
            qTable
                    .addMouseListener(new com.milatec.pf.control.RefMouseAdapter(
                            this));
            lTable
                    .addMouseListener(new com.milatec.pf.control.RefMouseAdapter(
                            this));
            dTable
                    .addMouseListener(new com.milatec.pf.control.RefMouseAdapter(
                            this));

            //显示
            add(panel);
            this.createToolBar();
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            setVisible(true);
        }
        catch (Exception err)
        {
            System.out.println("err : " + err.toString());
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }

    /**
     * Builds the query conditions, fetches one page, fills the top list, sets the roller total,
     * and clears the detail list. It returns the total row count, or the count reached so far if
     * an exception occurs.
     */
    public int refreshDb ()
    {
        iTimes++;
        //添加查询条件
        XMLData xmlQuery = qTable.getData();
        XMLData xmlWhere = new XMLData();
        xmlWhere.putAll(xmlQuery);
        xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
        xmlWhere.put("pageRows", String.valueOf(iPageRows));
        xmlWhere.put("ModuleID", getModuleID());
        // pageIndex and pageRows come from the last jump call. A status change therefore queries
        // the same page index with the new status.
        xmlWhere.put("Status", cbxStatus.getValue());

        int iCount = 0;
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            //添加查询日期条件
            if (time_BgnDate != null && time_EndDate != null)
            {
                xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
                xmlWhere.put("enddate", time_EndDate.getValue().toString());
            }

            //添加通知书号条件
            if (txt_BgnBillNo != null && txt_EndBillNo != null)
            {
                String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
                String end_sno = txt_EndBillNo.getValue().toString().trim();
                // The range goes in only when at least one end is non-empty. For example, a begin
                // value of "100" with an empty end sends bgnbillno "100" and endbillno ""
                // together, while two empty values send neither key.
                if (!(bgn_sno.equals("") && end_sno.equals("")))
                {
                    xmlWhere.put("bgnbillno", bgn_sno);
                    xmlWhere.put("endbillno", end_sno);
                }

            }

            xmlWhere.put("receivetype", ReceiveType);
            xmlWhere.put("flowstatus", flowstatus);

            //卡片数据
            List lstData = beanUnitMakeNotice.getCollectionList(xmlWhere);
            if ((lstData == null) || (lstData.size() < 1))
            {
                //clear the data
                lTable.removeData();
                iCount = 0;
            }
            else
            {
                XMLData xmlTmp = (XMLData) lstData.get(0);
                // The total across all pages is read from the countnum field of the first returned
                // row, and the roller uses it to work out the page count. For example, with
                // countnum 7 and 2 rows per page, the roller has 7 rows to spread over its pages.
                iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
            }
            lTable.setData(lstData);
            fprRoller.setTotalRows(iCount);
            /*************************************************************************
             *  以下设置节点信息
             *************************************************************************/
            if (Global.loginmode == 0
                    && Util.getTaskParm()
                            .equals("1"))
            {
                setTask(xmlWhere);
            }

            //clean the data    
            dTable.deleteAllRows();

        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
            clearQueryResult();
            new MessageBox(e.getMessage(), 1, 1).show();
            return iCount;
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            clearQueryResult();
            new MessageBox(e.getMessage(), 1, 1).show();
            return iCount;
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // On any failure the lists are cleared, the error is shown and the count computed so far
        // is returned, which is 0 if the query itself failed.
        return iCount;
    }

    /**
     * Empties both lists and sets the roller total to 0, so that after a failed query the roller
     * does not offer pages of stale data.
     */
    private void clearQueryResult ()
    {
        lTable.removeData();
        fprRoller.setTotalRows(0);
        dTable.deleteAllRows();
    }

    /********************************************************************
     * 状态改变事件
     * @param e
     *******************************************************************/
    public void valueChanged (ValueChangeEvent e)
    {
        // Called when the status combo changes, and repeats the query with the current paging and
        // the new status.
        refreshDb();
    }

    /*****************************************************************************
     * 鼠标动作
     ***************************************************************************/
    public void mouseClicked (java.awt.event.MouseEvent e)
    {
        String id = "";
        try
        {
            // The control id is read through reflection from a public getId method with no
            // arguments on the event source. If the source has no such method, the click is
            // ignored.
            java.lang.reflect.Method m = e.getSource().getClass().getMethod(
                    "getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception e1)
        {
            System.out.println(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("mainTable"))
        {
            // AWT sends a click-count-1 event before a click-count-2 event, so a double click
            // loads the detail rows first and then opens the edit window.
            if (e.getButton() == java.awt.event.MouseEvent.BUTTON1 && e.getClickCount() == 1)
            {
                //单击动作
                try
                {
                    //显示明细
                    showDetail();
                }
                catch (Exception e1)
                {
                    new MessageBox(e1.getMessage(), 2, 1).show();
                }
            }
            else if (e.getButton() == java.awt.event.MouseEvent.BUTTON1 && e.getClickCount() == 2
                    && lTable.getCurrentRow() != null)
            {
                //编辑、浏览
                new UI_UnitMakeNotice_Edit(this, XMLEditPath,
                        "browse");
            }

        }
        else if (id.equalsIgnoreCase("listTable"))
        {
            if (e.getButton() == java.awt.event.MouseEvent.BUTTON3 && e.getClickCount() == 1)
            {
                if (dTable.getCurrentRow() != null)
                {
                }
            }
            else if (e.getButton() == java.awt.event.MouseEvent.BUTTON1 && e.getClickCount() == 2)
            {
                //编辑、浏览
                new UI_UnitMakeNotice_Edit(this, XMLEditPath,
                        "browse");
            }
        }
        else if (id.equalsIgnoreCase("queryTable"))
        {
            // Double-clicking the query panel while at least one top row is checked prints, to the
            // console, the two values that the inherited collection bean gives for the first
            // checked row's chr_id.
            if (e.getButton() == java.awt.event.MouseEvent.BUTTON1 && e.getClickCount() == 2
                    && lTable.getSelectedDataByCheckBox().size() > 0)
            {
                XMLData xmlSel = (XMLData) lTable.getSelectedDataByCheckBox()
                        .get(0);

                //全票面--->得到全票面的传入参数段
                System.out.println("全票面传入参数："
                        + beanCollection
                                .getFullCheckCodePara((String) xmlSel
                                        .get("chr_id")));

                //全票面--->得到全票面校验码
                System.out.println("全票面校验码："
                        + beanCollection.getFullCheckCode((String) xmlSel
                                .get("chr_id")));

            }

        }
        else if (id.equalsIgnoreCase("btn_search"))
        {
            //查询按钮
            refreshDb();
        }
    }

    /*********************************************************************
     * 显示明细
     ********************************************************************/
    private void showDetail ()
    {
        // Loads the detail rows of the top list's current row, keyed by its chr_id. With no
        // current row, the detail list is left as it is.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            if (lTable.getCurrentRow() != null)
            {
                String main_id = lTable.getCurrentRow().get("chr_id")
                        .toString();
                //明细数据
                List lstData = beanUnitMakeNotice.getDetailList(main_id);

                dTable.setData(lstData);

            }
        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
            // On failure the detail list is cleared, so it never shows the rows of a different
            // record than the one selected.
            dTable.deleteAllRows();
            new MessageBox(e.getMessage(), 1, 1).show();
            return;
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            dTable.deleteAllRows();
            new MessageBox(e.getMessage(), 1, 1).show();
            return;
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Called by the page roller with the new page index and size, which are stored for refreshDb.
     * It returns the count from refreshDb, or -1 if no query ran, either because refreshDb has not
     * run yet or because an exception was caught.
     */
    public int jump (int pageIndex, int pageRows)
    {
        int rtn = -1;
        try
        {
            iPageIndex = pageIndex;
            iPageRows = pageRows;
            if (iTimes > 1)
            {
                rtn = refreshDb();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rtn;
    }

    /*********************************************************************
     * 打印
     ********************************************************************/
    public void Print ()
    {
        // Prints the first checked row of the top list. It asks for the bill number, checks its
        // format, records the print through the service, sends the report and then repeats the
        // query. With no checked row, get(0) throws, and the general handler shows the message.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            XMLData xmlRow = (XMLData) lTable.getSelectedDataByCheckBox()
                    .get(0);
            String billtype_id = xmlRow.get("billtype_id").toString();
            String main_id = xmlRow.get("chr_id").toString();
            String sIEn_id = xmlRow.get("en_id").toString();

            // 得到通知类型信息
            XMLData xmlBillType = super.getBillType_Info(billtype_id);
            // Both lengths fall back to 0 when the bill type has no usable value. They set how
            // much of the bill number counts as the serial part that is stored as flow_bill_no.
            int billno_len = Util.ObjToInt(
                    xmlBillType.get("bill_totallen"), 0);
            int billno_verify_len = Util.ObjToInt(xmlBillType
                    .get("verify_length"), 0);
            String bill_no = (String) xmlRow.get("bill_no");
            UI_CollectionPrint diag_Print = new UI_CollectionPrint("请输入通知单号码:",
                    bill_no);
            // A null bill number from the dialog ends printing with no print record and no report.
            if (diag_Print == null || diag_Print.getS_Bill_no() == null)
                return;
            bill_no = diag_Print.getS_Bill_no();

            //判断单号格式是否正确

            if (!verifyNoticeBillNO(sIEn_id, billtype_id, bill_no, billno_len,
                    billno_verify_len))
                return;

            //打印标志
            XMLData xmlFlag = new XMLData();
            xmlFlag.put("main_id", main_id);
            xmlFlag.put("billtype_id", billtype_id);
            xmlFlag.put("bill_no", bill_no);
            // The check digits are removed from the end. For example, with bill_totallen 10 and
            // verify_length 2, a bill number of 10 characters keeps its first 8 as the serial
            // part.
            xmlFlag.put("flow_bill_no", bill_no.substring(0, billno_len
                    - billno_verify_len));
            xmlFlag.put("ModuleID", getModuleID());
            xmlFlag.put("en_id", sIEn_id);

            //打印标志
            beanUnitMakeNotice.PrintCollect(xmlFlag);

            //打印单据
            String report_id = (String) xmlBillType.get("report_id");
            super.printCollectData(main_id, bill_no, report_id);

            new MessageBox("选择的缴款书已送到后台打印！", 3, 1).show();
            //刷新
            refreshDb();
        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
            return;
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 1, 1).show();
            return;
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /*********************************************************************
     * 设置节点状态
     * @param xmlCondition
     *******************************************************************/
    public void setTask (XMLData xmlCondition)
    {
        //根据模块得到流程
        List statusModule = findModuleStatus();

        // Requires at least one status from findModuleStatus, because the label array is one
        // shorter than the status array. The first status gets no label.
        String[] all_status = new String[statusModule.size()];
        String[] status_name = new String[statusModule.size() - 1];
        for (int i = 0; i < statusModule.size(); i++)
        {
            all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
                    .toString();
            if (i > 0)
                status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
                        "display_title").toString()
                        + ": ";
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            XMLData data = beanUnitMakeNotice.getTask(xmlCondition);
            // Label i is paired with status code i+1. For example, statuses with codes 0, 1 and 2
            // give the text "<title of 1>: n条    <title of 2>: m条    ". A code that is missing
            // from the task data shows as 0条.
            for (int i = 0; i < status_name.length; i++)
            {
                sb.append(status_name[i]);
                if (data.get(all_status[i + 1]) != null)
                    sb.append(data.get(all_status[i + 1]).toString() + "条    ");
                else
                    sb.append("0条    ");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The label is set even when getTask fails, and then shows only the part of the text built
        // before the failure.
        lblTask.setTitle(sb.toString());
    }

    /*********************************************************************
     * 打印设置
     ********************************************************************/
    public void PrintSet ()
    {
        // Previews the report of the first checked row's bill type, passing its chr_id under the
        // key chrid. Unlike Print, it does not ask for a bill number, record a print or refresh
        // the list.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            XMLData xmlRow = (XMLData) lTable.getSelectedDataByCheckBox()
                    .get(0);
            String billtype_id = xmlRow.get("billtype_id").toString();
            String main_id = xmlRow.get("chr_id").toString();

            // 得到通知类型信息
            XMLData xmlBillType = super.getBillType_Info(billtype_id);

            //打印单据
            String report_id = (String) xmlBillType.get("report_id");
            Map map = new HashMap();
            map.put("chrid", main_id);
            UnTaxPrint.preview(report_id, map);

        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
            return;
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 1, 1).show();
            return;
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }

}
