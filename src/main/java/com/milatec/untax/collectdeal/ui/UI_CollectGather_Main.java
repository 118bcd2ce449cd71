/*
 * Shows collected-payment records in a paged master list with a detail list below, and prints,
 * reprints and imports them. initize builds the window from an XML layout, picks the service bean
 * and loads the first page. refreshDb sends the query-panel values, status, date and bill-number
 * ranges, paging values and flags to getCollectionList as one XMLData filter, and empties the
 * detail list each time. Clicking a master row fills the detail list, and the print methods take
 * checked master rows. doPutin loads an .xls sheet through the service and writes an error
 * workbook when rows fail.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.UnTaxPrint;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_CollectGather_Main extends UI_CollectionFrame implements Rollable
{
    private static final long serialVersionUID = -2319706623606307719L;

	/**
	 * Fixed to "3" in initize and sent as the receivetype filter in every refreshDb query.
	 */
	public String ReceiveType;// 收入类型

	public String ReceiveTypeName;// 汇缴类型

    /**
     * Query panel built from the "main_search" view; its getData() map is the base of every
     * refreshDb filter.
     */
    private FQueryPanel qTable;

    /**
     * Master list; its id "mainTable" is what mouseClicked matches to route clicks on it.
     */
    public FListPanel lTable;

    /**
     * Detail list with id "listTable"; filled by showDetail for the current master row and emptied
     * by each refreshDb.
     */
    private FListPanel dTable;

    /**
     * Set only when the query panel's "bgndate" and "enddate" controls are both FTimeChooser;
     * while null, refreshDb adds no date range.
     */
    private FTimeChooser time_BgnDate;

    private FTimeChooser time_EndDate;

    /**
     * Set only when "bgnbillno" and "endbillno" are both FTextField; while null, refreshDb adds no
     * bill-number range.
     */
    private FTextField txt_BgnBillNo;

    private FTextField txt_EndBillNo;

    /**
     * Service behind every query, print, task count and import; initize obtains it, so no other
     * method may run before initize.
     */
    private IBS_CollectGather beanCollectGather;

    /**
     * Its value is sent as "Status" on each query, and a change to it triggers refreshDb through
     * valueChanged.
     */
    public FComboBox cbxStatus;

    /**
     * Starts at 1 and is raised by each refreshDb call, so jump only queries once at least one
     * refresh has run (1 becomes 2 after the first one).
     */
    public int iTimes = 1;

    /**
     * Zero-based by default; jump overwrites it and refreshDb sends it as "pageIndex".
     */
    public int iPageIndex;

    public FPageRoller fprRoller;

    /**
     * Initial page size sent as "pageRows"; the page roller replaces it through jump.
     */
    public int iPageRows = 2;

    private FLabel lblTask;

    /**
     * Layout given to every UI_CollectGather_Edit dialog that mouseClicked opens in "browse" mode.
     */
    private String XMLEditPath = "com/milatec/untax/collectdeal/xml/CollectGather_Edit.xml";

    /**
     * Taken from the "flowstatus" parameter when it is non-empty; sent with each query and passed
     * to doInPut and CheckDealRelation.
     */
    public String flowstatus = "";

    /**
     * Written only by doPutinTest; doPutin uses its own locals with the same names and leaves
     * these fields unchanged.
     */
    public String fileName = "";

    public String outfilePath = "";

    /**
     * Defaults to "0" unless a non-empty "supplyflag" parameter overrides it in initize; sent with
     * every query.
     */
    public String supplyflag = "0";
    
    

    /**
     * Builds the window in a fixed order: the service bean and all controls must exist before
     * refreshDb runs, because refreshDb reads qTable, cbxStatus, lTable, dTable and fprRoller. Any
     * failure is printed and shown in a message box, and the window is then not sized or shown.
     */
    public void initize()
    {
        try
        {
            if (getParameter("flowstatus") != null
                    && !getParameter("flowstatus").equals(""))
            {
                flowstatus = getParameter("flowstatus").toString();
            }
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/untax/collectdeal/xml/CollectGather_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");
            // When Global.loginmode is 0 the service comes from a Spring bean factory built from a
            // config file; otherwise it is fetched by name through SessionUtil.
            if (Global.loginmode == 0)
            {
                BeanFactory beanfactory = BeanFactoryUtil
                        .getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
                beanCollectGather = (IBS_CollectGather) beanfactory
                        .getBean("UnTax.CollectGather_Service");
            }
            else
            {
                beanCollectGather = (IBS_CollectGather) SessionUtil
                        .getOffServerBean("UnTax.Off_CollectGather_Service");
            }
            ReceiveType = "3";
            ReceiveTypeName = "汇缴明细";
            if (getParameter("supplyflag") != null
                    && !getParameter("supplyflag").equals(""))
            {
                supplyflag = getParameter("supplyflag").toString();
            }
            fprRoller = (FPageRoller) panel.getSubControl("page_detail");
            // Registers this class as the roller's Rollable, so page changes arrive through jump.
            fprRoller.setRollable(this);
            lblTask = (FLabel) panel.getSubControl("task");
            lblTask.setForeground(new Color(255, 100, 1));
            qTable = new FQueryPanel();
            qTable.create(ConfigUtil.getStrViewObject("collectgather",
                    "main_search"));
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);
            cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
            setStatusCbx(cbxStatus);
            cbxStatus.addValueChangeListener(new RefValueChange(this));
            lTable = new FListPanel();
            lTable.create(ConfigUtil.getStrViewObject("collectgather",
                    "main_top"));
            lTable.setId("mainTable");
            panelOutTable = (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);
            dTable = new FListPanel();
            dTable.create(ConfigUtil.getStrViewObject("collectgather",
                    "main_bottom"));
            dTable.setId("listTable");
            panelOutTable = (FPanel) panel.getSubControl("dTable");
            panelOutTable.add(dTable);
            Control ctl1 = qTable.getSubControl("bgndate");
            Control ctl2 = qTable.getSubControl("enddate");

            // 查询条件中特殊的控件增加以下代码
            if (ctl1 != null
                    && ctl1.getClass().getName().equalsIgnoreCase(
                            "com.milatec.pf.control.FTimeChooser"))
            {
                if (ctl2 != null
                        && ctl2.getClass().getName().equalsIgnoreCase(
                                "com.milatec.pf.control.FTimeChooser"))
                {
                    time_BgnDate = (FTimeChooser) ctl1;
                    time_EndDate = (FTimeChooser) ctl2;
                    time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
                    time_EndDate.setValue(DateTimeUtils.getNowStrTime());
                }
            }
            ctl1 = qTable.getSubControl("bgnbillno");
            ctl2 = qTable.getSubControl("endbillno");
            // 查询条件中特殊的控件增加以下代码
            if (ctl1 != null
                    && ctl1.getClass().getName().equalsIgnoreCase(
                            "com.milatec.pf.control.FTextField"))
            {
                if (ctl2 != null
                        && ctl2.getClass().getName().equalsIgnoreCase(
                                "com.milatec.pf.control.FTextField"))
                {
                    txt_BgnBillNo = (FTextField) ctl1;
                    txt_EndBillNo = (FTextField) ctl2;
                }
            }
            // Loads the first page; this also raises iTimes so later jump calls are allowed to
            // refresh.
            refreshDb();
            lTable.addMouseListener(new RefMouseAdapter(this));
            dTable.addMouseListener(new RefMouseAdapter(this));
            this.add(panel);
            this.createToolBar();
            this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
            this.setVisible(true);
        }
        catch (Exception err)
        {
            System.out.println("err : " + err.toString());
            (new MessageBox(err.getMessage(), 1, 1)).show();
        }
    }

    /**
     * Copies the query-panel data into a new map and adds paging, module, status and flag entries,
     * plus date and bill-number bounds when those controls exist. It returns the total row count,
     * which is read from "countnum" on the first returned row. The wait cursor is always reset in
     * finally. After a failure the method returns 0 unless the count had already been parsed.
     */
    public int refreshDb()
    {
        iTimes++;
        XMLData xmlQuery = this.qTable.getData();
        XMLData xmlWhere = new XMLData();
        xmlWhere.putAll(xmlQuery);
        xmlWhere.put("pageIndex", String.valueOf(this.iPageIndex));
        xmlWhere.put("pageRows", String.valueOf(this.iPageRows));
        xmlWhere.put("ModuleID", this.getModuleID());
        xmlWhere.put("Status", this.cbxStatus.getValue());
        xmlWhere.put("supplyflag", this.supplyflag);
        int iCount = 0;
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            if (this.time_BgnDate != null && this.time_EndDate != null)
            {
                xmlWhere.put("bgndate", this.time_BgnDate.getValue().toString());// 开始日期
                xmlWhere.put("enddate", this.time_EndDate.getValue().toString());// 结束日期
            }
            if (txt_BgnBillNo != null && txt_EndBillNo != null)
            {
                String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
                String end_sno = txt_EndBillNo.getValue().toString().trim();
                // The bill-number bounds are skipped only when both are blank; if just one is
                // filled, both are sent and the empty one goes as "".
                if (bgn_sno.equals("") && end_sno.equals(""))
                {
                    // 未输入票据号码时，查询条件中不加票据号码字段
                }
                else
                {
                    xmlWhere.put("bgnbillno", bgn_sno);
                    xmlWhere.put("endbillno", end_sno);
                }
            }
            xmlWhere.put("receivetype", this.ReceiveType);
            xmlWhere.put("flowstatus", flowstatus);
            List lstData = beanCollectGather.getCollectionList(xmlWhere);
            // Only the first row's "countnum" is read, so the service must put the total on it;
            // e.g. 37 matching records with 2 rows per page gives setTotalRows(37).
            if (lstData != null && lstData.size() >= 1)
            {
                XMLData xmlTmp = (XMLData) (lstData.get(0));
                iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
            }
            else
            {
                lTable.removeData();
                iCount = 0;
            }
            // Called even when lstData is null or empty, after removeData has emptied the table.
            lTable.setData(lstData);
            fprRoller.setTotalRows(iCount);
            // The detail rows belonged to the old master selection, so they are dropped on every
            // refresh.
            dTable.deleteAllRows();
        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 1, 1)).show();
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        return iCount;
    }

    /**
     * Fired by the status combo through RefValueChange; any status change re-runs the query.
     */
    public void valueChanged(ValueChangeEvent e)
    {
        this.refreshDb();
    }

    /**
     * Reads the event source's id by reflection. A source without a public no-argument getId makes
     * the lookup throw, which is logged, and the click is ignored.
     */
    public void mouseClicked(MouseEvent e)
    {
        String id = "";
        try
        {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception e1)
        {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("mainTable"))
        {
            // A single left click on the master list loads that row's details; a double left click
            // opens the browse dialog, but only when a current row exists.
            if (e.getButton() == MouseEvent.BUTTON1
                    && e.getClickCount() == 1)
            {
                try
                {
                    this.showDetail();
                }
                catch (Exception e1)
                {
                    (new MessageBox(e1.getMessage(), 2, 1)).show();
                }
            }
            else if (e.getButton() == MouseEvent.BUTTON1
                    && e.getClickCount() == 2)
            {
                if (this.lTable.getCurrentRow() != null)
                {
                    UI_CollectGather_Edit dialog = new UI_CollectGather_Edit(
                            this, XMLEditPath, "browse");
                }
            }
        }
        else if (id.equalsIgnoreCase("listTable"))
        {
            if (e.getButton() == MouseEvent.BUTTON3
                    && e.getClickCount() == 1)
            {
                if (this.dTable.getCurrentRow() != null)
                {
                }
            }
            else if (e.getButton() == MouseEvent.BUTTON1
                    && e.getClickCount() == 2)
            {
                // On the detail list a double left click opens the same browse dialog, without
                // checking for a current row.
                UI_CollectGather_Edit dialog = new UI_CollectGather_Edit(this,
                        XMLEditPath, "browse");
            }
        }
        else if (id.equalsIgnoreCase("btn_search"))
        {
            this.refreshDb();
        }
    }

    /**
     * Loads detail rows for the master row's "chr_id" into dTable; with no current row the detail
     * list is left as it was.
     */
    private void showDetail()
    {
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            if (lTable.getCurrentRow() != null)
            {
                String main_id = lTable.getCurrentRow().get("chr_id")
                        .toString();
                List lstData = beanCollectGather.getCollectDetailList(main_id);
                dTable.setData(lstData);
            }
        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 2, 1)).show();
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Called by the page roller. It stores the new page index and size, and before the first
     * refreshDb (iTimes still 1) it returns -1 without querying. Otherwise it returns the total
     * count from refreshDb.
     */
    public int jump(int pageIndex, int pageRows)
    {
        int intRtn = -1;
        try
        {
            iPageIndex = pageIndex;
            iPageRows = pageRows;
            if (iTimes > 1)
                intRtn = refreshDb();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return intRtn;
    }

    /**
     * Prints the first checked master row. The default bill number is offered in
     * UI_CollectionPrint and a null result there means the user cancelled. The confirmed number is
     * checked with verifyBillNO, then PrintCollect records the print before printGather sends the
     * job, and the list is refreshed. With nothing checked, get(0) throws and the catch below
     * shows the error.
     */
    public void Print()
    {
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            XMLData xmlRow = (XMLData) lTable.getSelectedDataByCheckBox().get(
                    0);
            String billtype_id = xmlRow.get("billtype_id").toString();
            String main_id = xmlRow.get("chr_id").toString();
            // 交款单位ID
            String sIEn_id = xmlRow.get("en_id").toString();
            // 取得票据类型信息
            XMLData xmlBillType = super.getBillType_Info(billtype_id);
            // 票据号码长度
            int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
            int billno_verify_len = Util.ObjToInt(xmlBillType
                    .get("verify_length"), 0);
            // Replaced on the next statement by the default number for this bill type and paying
            // unit.
            String bill_no = (String) xmlRow.get("bill_no");
            
            // 取默认票据号码
            bill_no = this.getDefaultBillno(billtype_id, sIEn_id, billno_len,
                    billno_verify_len);
            UI_CollectionPrint diag_Print = new UI_CollectionPrint(bill_no);
            if (diag_Print == null || diag_Print.getS_Bill_no() == null)
                return; // 未按确认退出
            bill_no = diag_Print.getS_Bill_no();
            
            //验证券号是否合法正确
            if(!super.verifyBillNO(sIEn_id, billtype_id, bill_no, billno_len, billno_verify_len))
        		return;
            
            XMLData xmlFlag = new XMLData();
            xmlFlag.put("main_id", main_id);
            xmlFlag.put("billtype_id", billtype_id);
            xmlFlag.put("bill_no", bill_no);
            // Removes the verify digits from the end: with bill_totallen 10 and verify_length 2,
            // "0012345678" gives flow_bill_no "00123456". bill_no must hold at least billno_len -
            // billno_verify_len characters or substring throws.
            xmlFlag.put("flow_bill_no", bill_no.substring(0, billno_len
                    - billno_verify_len));
            xmlFlag.put("ModuleID", this.getModuleID());// 模块ID

            xmlFlag.put("en_id", sIEn_id);
            // The print is recorded on the service before printGather runs, so a later printGather
            // failure leaves the record in place; the message says to reprint from the printed
            // state.
            beanCollectGather.PrintCollect(xmlFlag);
            String report_id = (String) xmlBillType.get("report_id");
            // 调用基础平台进行打印
            this.printGather(main_id, bill_no, report_id);
            (new MessageBox("选择的缴款书已送到后台打印！",
                    3, 1)).show();
            refreshDb();
        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 1, 1)).show();
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 1,
                    1)).show();
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * 缴款书打印
     * @param chr_id
     * @param print_no
     * @param report_id
     * @throws Exception
     */
    public void printGather(String chr_id, String print_no, String report_id)
            throws Exception 
    {
        if 	(	report_id == null 
        		|| report_id.equals(""))
        {        	
        	throw new Exception("缴款书没有设置打印样式，请设置好打印样式后在已打印状态下重打印！");        	
        }
        if (!beanCollection.CheckReportExists(report_id))
        {
        	throw new Exception("缴款书设置的打印样式未加载，请加载打印样式后在已打印状态下重打印！");        	
        }
	    Map xmlPrint = new HashMap();
	    xmlPrint.put("chrid", chr_id);
	    xmlPrint.put("inputParam", print_no);
	    xmlPrint.put("receivetype", "3");
	    System.out.println("缴款书打印：" + chr_id + "----" + print_no);
	    UnTaxPrint.print(report_id, xmlPrint);
    }
    /**
     * 缴款书重打印
     * 
     * @param lstSel
     */
    public void RePrintGather(List lstSel)
    {
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
        	for (int i = 0; i < lstSel.size(); i++) 
        	{
	            XMLData xmlRow = (XMLData) lstSel.get(i);
	            String billtype_id = xmlRow.get("billtype_id").toString();
	            String main_id = xmlRow.get("chr_id").toString();
	            // 取得票据类型信息
	            XMLData xmlBillType = getBillType_Info(billtype_id);
	            // 取打印流水号
	            String bill_no = (String) xmlRow.get("bill_no");
	            String report_id = (String) xmlBillType.get("report_id");
	            this.printGather(main_id, bill_no, report_id);
        	}
        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 1, 1)).show();
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 1,
                    1)).show();
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Builds the task label from the module's status list. Entry 0 is left out, and each later
     * entry i is shown as its display title and the count stored under its status code in
     * getTask's result. Example: statuses [S0, S1, S2] produce "title1: n1条    title2: n2条    ". A
     * missing count is shown as 0. If getTask fails, the label still gets whatever text was built.
     */
    public void setTask(XMLData xmlCondition)
    {
        List statusModule = this.findModuleStatus();
        String[] all_status = new String[statusModule.size()];
        String[] status_name = new String[statusModule.size() - 1];
        for (int i = 0; i < statusModule.size(); i++)
        {
            all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
                    .toString();
            if (i > 0)
            {
                status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
                        "display_title").toString()
                        + ": ";
            }
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            XMLData data = beanCollectGather.getTask(xmlCondition);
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
        this.lblTask.setTitle(sb.toString());
    }

    /**
     * @REM 导入外部数据
     */
    public void doPutin()
    {
        List lstReceiveData = new ArrayList();
        JFileChooser jFileChooser = new JFileChooser(System
                .getProperty("user.dir"));
        XMLData rowdata = new XMLData();
        Workbook book = null;
        WritableWorkbook workbook = null;
        try
        {
            jFileChooser.setFileFilter(new FileFilter()
            {
                public boolean accept(File file)
                {
                    String name = file.getName().toLowerCase();
                    return name.endsWith(".xls") || file.isDirectory();
                }

                public String getDescription()
                {
                    return "EXCEL文件(.xls)";
                }
            });
            int result = jFileChooser.showOpenDialog(this); // 以模式对话框打开的文件选择框
            File selectedFile = null;
            if (result == JFileChooser.APPROVE_OPTION)
            {
                selectedFile = jFileChooser.getSelectedFile();// 获得选择的文件
            }
            if (selectedFile == null)
            {
                // A cancelled dialog returns null here and the import stops without touching the
                // service.
                return;
            }
            String filePath = "";
            String fileName = "";
            String outfilePath = "";
            filePath = jFileChooser.getSelectedFile().getPath();
            fileName = jFileChooser.getSelectedFile().getName();
            outfilePath = jFileChooser.getSelectedFile().getParent();
            book = Workbook.getWorkbook(new File(filePath));
            // 获得第一个工作表对象
            Sheet sheet = book.getSheet(0);
            int row = sheet.getRows(); // 得到所有的行
            String[] columname = { "BILLTYPE_CODE", "BILL_NO", "MAKEDATE",
                    "RG_CODE", "PM_CODE", "CHEQUE_NO", "IEN_CODE",
                    "CONSIGN_IEN_ID", "RECEIVER", "RECEIVERBANK",
                    "RECEIVERACCOUNT", "PAYER", "PAYERBANK", "PAYERACCOUNT",
                    "IS_CONSIGN", "INPUTERNAME", "REMARK", "INCITEMCODE1",
                    "CHARGEMONEY1", "INCITEMCODE2", "CHARGEMONEY2",
                    "INCITEMCODE3", "CHARGEMONEY3", "INCITEMCODE4",
                    "CHARGEMONEY4", "INCITEMCODE5", "CHARGEMONEY5",
                    "INCITEMCODE6", "CHARGEMONEY6", "INCITEMCODE7",
                    "CHARGEMONEY7", "INCITEMCODE8", "CHARGEMONEY8" };
            List emptydata = new ArrayList();
            for (int i = 0; i < row; i++)
            {
                int rowlength = sheet.getRow(i).length;
                if (rowlength > 17)// 正常数据，需要录入
                {
                    // A row may have more cells than there are column names; the second bound
                    // drops the extra cells. A row with 20 cells fills the first 20 keys, up to
                    // "INCITEMCODE2".
                    for (int j = 0; j < rowlength && j < columname.length; j++)
                    {
                        rowdata.put(columname[j], sheet.getCell(j, i)
                                .getContents());
                    }
                    rowdata.put("rowno", new Integer(i + 1));
                    // rowdata is reused for every row, so a clone is stored before clear() empties
                    // it; storing rowdata itself would leave every list entry as the same cleared
                    // map.
                    lstReceiveData.add(rowdata.clone());
                    rowdata.clear();
                }
                else
                // 必要字段缺失，直接在Excel 中产生提示记录
                {
                    // rowno is 1-based to match what a user sees in Excel: sheet row 0 is reported
                    // as row 1.
                    rowdata.put("rowno", new Integer(i + 1));
                    rowdata.put("billno", "");
                    rowdata.put("errinfo", "导入的收入数据不完整且不存在明细信息！");
                    emptydata.add(rowdata.clone());
                    rowdata.clear();
                }
            }
            // 导入数据
            beanCollectGather.doInPut(lstReceiveData, flowstatus);
            // 执行业务关系检查
            List returndata = beanCollectGather.CheckDealRelation(flowstatus);
            if ((returndata != null && returndata.size() > 0)
                    || (emptydata != null && emptydata.size() > 0))
            {
                // 生成Excel 出错的信息
                String fileAdjust = "\\"
                        + fileName.substring(0, fileName.length() - 4);
                fileAdjust += "err"; // 原文件名加上err后缀
                fileName = fileAdjust + ".xls";

                workbook = Workbook.createWorkbook(new File(outfilePath
                        + fileName));
                WritableSheet sheetout = workbook.createSheet("EXCEL导入失败原因",
                        0);

                Label label = new Label(0, 0, "EXCEL行数定位");
                sheetout.addCell(label);
                Label labelbiino = new Label(1, 0, "票据号码");
                sheetout.addCell(labelbiino);
                Label labelien = new Label(2, 0, "导入失败原因");
                sheetout.addCell(labelien);

                XMLData xmlTemp = new XMLData();
                if (returndata == null)
                {
                    returndata = new ArrayList();
                }
                // 空数据
                if (emptydata != null || emptydata.size() > 0)
                {
                    for (int i = 0; i < emptydata.size(); i++)
                    {
                        xmlTemp = (XMLData) emptydata.get(i);
                        // The clone is added before clear() empties the original entry in
                        // emptydata, so the added copy keeps its values.
                        returndata.add(xmlTemp.clone());
                        xmlTemp.clear();
                    }
                }
                // Each error entry needs "rowno", "billno" and "errinfo", because toString() is
                // called on all three; sheet row i + 1 keeps row 0 for the header.
                for (int i = 0; i < returndata.size(); i++)
                {
                    xmlTemp = (XMLData) returndata.get(i);
                    label = new Label(0, i + 1, xmlTemp.get("rowno")
                            .toString());
                    sheetout.addCell(label);
                    labelbiino = new Label(1, i + 1, xmlTemp.get("billno")
                            .toString());
                    sheetout.addCell(labelbiino);
                    labelien = new Label(2, i + 1, xmlTemp.get("errinfo")
                            .toString());
                    sheetout.addCell(labelien);
                }
                // write() sends the cells to the file; the workbook is closed in finally.
                workbook.write();
                UI_InPutInfo diag_InPutInfo = new UI_InPutInfo(returndata);
            }
            else
            {
                // 执行关系生成关系
                beanCollectGather.insertData();
                (new MessageBox("已成功将所选择的文件导入！",
                        3, 1)).show();
                refreshDb();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            (new MessageBox(e.getMessage(), 1,
                    1)).show();
        }
        finally
        {
            // Both workbooks are closed whether or not the import succeeded, and errors from
            // closing are ignored so they cannot hide the first error.
            if (book != null)
            {
                try
                {
                    book.close();
                }
                catch (Exception e)
                {

                }
            }
            if (workbook != null)
            {
                try
                {
                    workbook.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * 继续打印
     */
    public void ContinuePrint()
    {
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            /*
             * 判断要打印的记录的正确性
             */
            List data = lTable.getSelectedDataByCheckBox();
            //取得选择的记录数
            int num = data.size();
            if(!PrintDataCheck(data))
            	return;
                
            XMLData xmlRow = (XMLData) lTable.getSelectedDataByCheckBox().get(
                    0);
            String billtype_id = xmlRow.get("billtype_id").toString();
            // 交款单位ID
            String sIEn_id = xmlRow.get("en_id").toString();
            // 取得票据类型信息
            XMLData xmlBillType = super.getBillType_Info(billtype_id);
            // 票据号码长度
            int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
            int billno_verify_len = Util.ObjToInt(xmlBillType
                    .get("verify_length"), 0);
            List bill_nos = this.getDefaultBillnos(billtype_id, sIEn_id, billno_len, billno_verify_len,num);
            UI_CollectionPrint diag_Print = new UI_CollectionPrint(
            		this,data,xmlRow,xmlBillType,bill_nos,3);
            if (diag_Print == null || diag_Print.getS_Bill_no() == null)
                return; // 未按确认退出
            refreshDb();
        }
        catch (BeansException e)
        {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 1, 1)).show();
        }
        catch (Exception e)
        {
            System.out.println("err : " + e.toString());
            (new MessageBox(e.getMessage(), 1,
                    1)).show();
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /**
     * Reads a shorter column layout from the first sheet, skipping sheet row 0 and giving each
     * later row rowno equal to its sheet index. Unlike doPutin it stores the chosen file's name
     * and folder in the fileName and outfilePath fields. The collected rows are not sent to the
     * service.
     */
    public void doPutinTest()
    {
        List lstReceiveData = new ArrayList();
        JFileChooser jFileChooser = new JFileChooser(System
                .getProperty("user.dir"));
        XMLData rowdata = new XMLData();
        Workbook book = null;
        WritableWorkbook workbook = null;
        try
        {
            jFileChooser.setFileFilter(new FileFilter()
            {
                public boolean accept(File file)
                {
                    String name = file.getName().toLowerCase();
                    return name.endsWith(".xls") || file.isDirectory();
                }

                public String getDescription()
                {
                    return "EXCEL文件(.xls)";
                }
            });
            int result = jFileChooser.showOpenDialog(this); // 以模式对话框打开的文件选择框
            File selectedFile = null;
            if (result == JFileChooser.APPROVE_OPTION)
            {
                selectedFile = jFileChooser.getSelectedFile();// 获得选择的文件
            }
            if (selectedFile == null)
            {
                return;
            }
            String filePath = "";
            filePath = jFileChooser.getSelectedFile().getPath();
            this.fileName = jFileChooser.getSelectedFile().getName();
            this.outfilePath = jFileChooser.getSelectedFile().getParent();
            book = Workbook.getWorkbook(new File(filePath));
            // 获得第一个工作表对象
            Sheet sheet = book.getSheet(0);
            int row = sheet.getRows(); // 得到所有的行

            String[] columname = { "BILL_NO", "MAKEDATE", "PAYER",
                    "PAYERBANK", "PAYERACCOUNT", "INPUTERNAME", "REMARK",
                    "INCITEMCODE1", "CHARGEMONEY1", "INCITEMCODE2",
                    "CHARGEMONEY2", "INCITEMCODE3", "CHARGEMONEY3",
                    "INCITEMCODE4", "CHARGEMONEY4", "INCITEMCODE5",
                    "CHARGEMONEY5", "INCITEMCODE6", "CHARGEMONEY6",
                    "INCITEMCODE7", "CHARGEMONEY7", "INCITEMCODE8",
                    "CHARGEMONEY8" };
            for (int i = 1; i < row; i++)
            {
                int rowlength = sheet.getRow(i).length;
                // Cells are mapped by position onto columname with no cap on the row length, so a
                // sheet row must have no more cells than there are names.
                for (int j = 0; j < rowlength; j++)
                {
                    rowdata.put(columname[j], sheet.getCell(j, i).getContents());

                }
                rowdata.put("rowno", new Integer(i));
                lstReceiveData.add(rowdata.clone());
                rowdata.clear();
            }
            // The book is also closed in finally.
            book.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (book != null)
            {
                try
                {
                    book.close();
                }
                catch (Exception e)
                {
                }
            }
            if (workbook != null)
            {
                try
                {
                    workbook.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

}
