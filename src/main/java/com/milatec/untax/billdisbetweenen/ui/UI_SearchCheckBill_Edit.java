/*
 * A modal picker dialog that searches bill-number ranges and copies the chosen rows into the
 * parent InputFrame's fTable. A search appends three LIKE filters to the caller's sqlWhere and
 * fetches one page through the bean. It then fills each row with price and quantity figures in
 * checkData, shows the rows and colours them by canusedate. The page roller pages through jump,
 * which reloads via setTableData. A double-click copies one row and btn_adjust copies every
 * checked row, each first clearing a blank first row of the parent table and then disposing the
 * dialog.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStoreApply;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.beans.factory.BeanFactory;

public class UI_SearchCheckBill_Edit extends JDialog implements Rollable {

    /**
     * Static, so all instances share it; initize sets it to a fixed table id rather than reading
     * it from configuration.
     */
    private static String UNTAX_BILLPLANL_TABLE_ID;
    public FListPanel lTable;
    public FListPanel mxTable;
    private FPanel qTable;
    public IBS_BillInStoreApply billInStoreBean;
    public int pageIndex = 1;
    public FPageRoller pageRoller;
    /**
     * Page size used by btn_find and jump; initize sets it to 10 again before the roller is
     * connected.
     */
    public int pageRows = 10;
    private FTreeAssistInput billType;
    private FTextField bgnBill;
    private FTextField endBill;

    public String status;
    public String moduleID;
    /**
     * Parent window whose fTable receives the rows picked here.
     */
    public InputFrame main;
    public String title;
    /**
     * Leading part of the WHERE clause; setTableData appends " like ..." straight after it, so it
     * must end with the expression the bill type filter is matched against.
     */
    public String sqlWhere;
    /**
     * Only printed in setTableData; no other shown code reads it.
     */
    private List extraList;
    private String extraText;
    /**
     * Column name of untax_billname spliced into the price lookup in checkData; when null, no
     * price lookup SQL is built.
     */
    private String price_id;
    private String ien_id;
    /**
     * Starts at 1 and is raised by each setTableData call; jump loads only while it is at least 1.
     */
    public int iTimes = 1;

    /**
     * Every constructor stores its arguments before calling initize last. initize makes this modal
     * dialog visible, and Swing blocks that call until the dialog is hidden, so fields set
     * afterwards would be unseen while it is open. This constructor leaves title null, so the
     * billtitle label gets null text.
     */
    public UI_SearchCheckBill_Edit(InputFrame main) {

        super(Global.mainFrame, "票据维护界面", true);
        this.main = main;
        initize();
    }

    public UI_SearchCheckBill_Edit(InputFrame main, String title) {

        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        initize();
    }

    public UI_SearchCheckBill_Edit(InputFrame main, String title, String sqlWhere) {

        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        this.sqlWhere = sqlWhere;
        initize();
    }

    public UI_SearchCheckBill_Edit(InputFrame main, String title, String sqlWhere,
                                   List extraList) {

        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        this.sqlWhere = sqlWhere;
        this.extraList = extraList;
        initize();
    }

    public UI_SearchCheckBill_Edit(InputFrame main, String title, String sqlWhere,
                                   List extraList, String extraText) {

        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        this.sqlWhere = sqlWhere;
        this.extraList = extraList;
        this.extraText = extraText;
        initize();
    }

    public UI_SearchCheckBill_Edit(InputFrame main, String title, String sqlWhere,
                                   List extraList, String extraText, String price_id) {

        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        this.sqlWhere = sqlWhere;
        this.extraList = extraList;
        this.extraText = extraText;
        this.price_id = price_id;
        initize();
    }

    public UI_SearchCheckBill_Edit(InputFrame main, String title, String sqlWhere,
                                   List extraList, String extraText, String price_id, String ien_id) {

        super(Global.mainFrame, title, true);
        this.main = main;
        this.title = title;
        this.sqlWhere = sqlWhere;
        this.extraList = extraList;
        this.extraText = extraText;
        this.price_id = price_id;
        this.ien_id = ien_id;
        initize();
    }


    /**
     * Builds the dialog from its XML layout, looks up the service bean, and wires every button in
     * qTable and bpanel to click through RefAdapter. It also connects the head table to
     * mouseClicked and the page roller to jump. The table starts empty until btn_find or the
     * roller asks for data.
     */
    public void initize() {
        try {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billdisbetweenen/xml/SearchCheckBill_Edit.xml");
            FPanel panel=(FPanel)factory.createControlById("panel_main");

            BeanFactory factoryBean = BeanFactoryUtil.
                    getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillInDepotApply_Conf.xml");
            this.billInStoreBean = (IBS_BillInStoreApply) factoryBean.getBean("UnTax.BillDisEn_Service");
            UNTAX_BILLPLANL_TABLE_ID = "400005002013";
            qTable = (FPanel)panel.getSubControl("qTable");

            lTable = new FListPanel();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID);
            lTable.setId("up_table");
            FPanel panelOutTable = (FPanel)panel.getSubControl("up");
            panelOutTable.add(lTable);
            FLabel billtitle =(FLabel)panel.getSubControl("billtitle");
            billtitle.setText(this.title);
            // Buttons are collected per sub-panel, qTable for the search and bpanel for the
            // actions, and each gets its own adapter.
            List qlist = UITools.getControlByType((FPanel)panel.getSubControl("qTable"), "button");
            for (int i = 0; (qlist != null) && (i < qlist.size()); i++) {
                ((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
            }
            List list = UITools.getControlByType((FPanel)panel.getSubControl("bpanel"), "button");
            for (int i = 0; (list != null) && (i < list.size()); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }
            this.billType =(FTreeAssistInput)panel.getSubControl("billtype");
            this.bgnBill =(FTextField)panel.getSubControl("bgnbill");
            this.endBill =(FTextField)panel.getSubControl("endbill");
            this.pageRoller = (FPageRoller) panel.getSubControl("page_detail");
            this.pageRows = 10;
            this.pageRoller.setRollable(this);
            this.lTable.addMouseListener(new RefMouseAdapter(this));
            this.getContentPane().add(panel);

            // Centres an 850x550 dialog; on a 1920x1080 screen the location is (535, 265).
            Dimension d = new Dimension(850, 550);
            this.setSize(d);
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            // The dialog is modal, so this call does not return until dispose or hide; the
            // constructor ends only then.
            this.setVisible(true);

        } catch (Exception err) {
            // On any setup failure the message is shown and the half-built dialog is discarded.
            System.out.println("err : " + err.toString());
            new MessageBox(err.getMessage(), 1, 1).show();
            dispose();
        }
    }

    //翻页
    public int jump(int pageIndex, int pageRows) {
        // Returns the total row count reported by setTableData, or 0 when nothing was loaded or an
        // exception was thrown.
        int ret = 0;
        try {
            this.pageIndex = pageIndex;
            this.pageRows = pageRows;
            if (this.iTimes >= 1) {
                ret = setTableData(pageIndex, pageRows);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the total row count for the roller, or 0 when the page has no rows. Any exception is
     * shown in a message box and leaves the count as read so far.
     */
    public int setTableData(int pageIndex, int pageRows) {

        this.iTimes++;
        int retCount = 0;
        // Cleared first so a failed query leaves an empty table rather than the previous page.
        this.lTable.removeData();
        try {
            String sqlWhere_ = this.sqlWhere;
            // quotes in user input are doubled so they stay inside the SQL literal
            sqlWhere_ += "  like '%" + Util.UIValueToDBValue(this.billType.getValue(), "").replace("'", "''") + "%' ";
            // An empty field gives '%%', which puts no restriction on the text; the three filters
            // are combined with and.
            sqlWhere_ +=" and  \t bgn_bill_no  like '%"+Util.UIValueToDBValue(this.bgnBill.getValue(), "").replace("'", "''")+"%' ";
            sqlWhere_ +=" and  \t end_bill_no  like '%"+Util.UIValueToDBValue(this.endBill.getValue(), "").replace("'", "''")+"%' ";
            // The reply carries the total count at index 0 and the page's rows at index 1.
            List temList = this.billInStoreBean.findCheckData(pageIndex, pageRows, sqlWhere_);

            List result = (List) temList.get(1);
            retCount = Integer.parseInt(temList.get(0).toString());
            if (result == null || result.size() < 1) {
                this.lTable.removeData();
                // No rows forces the total to 0, so the roller shows no pages whatever count came
                // back.
                retCount = 0;
            }

            if (this.extraList != null) {
                System.out.println("two    : " + this.extraList.toString());
            }
            // checkData reads the bill type under the key billtype_id; the rows are shown again
            // with untax_billname_id.
            Util.XMLDataKeyToOtherKey(result, "untax_billname_id", "billtype_id");

            Util.setBillLength(result); // 保证票据号码长度不丢失
            checkData(result);
            this.lTable.setData(Util.XMLDataKeyToOtherKey(result, "billtype_id", "untax_billname_id"));
            this.pageRoller.setTotalRows(retCount);
            // Renderers are set again after every load, so colours follow the new rows.
            setCellColor();

        } catch (Exception err) {
            err.printStackTrace();
            new MessageBox(err.getMessage(), 1, 1).show();
        }

        return retCount;
    }


    /**
     * Only a double-click on up_table does anything; other sources and single clicks are ignored.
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
        if (id.equalsIgnoreCase("up_table")) {
            if (e.getClickCount() == 2) {
                try {
                    FListPanel pTable = this.main.fTable;
                    List PTableData = pTable.getData();
                    // A first parent row with neither untax_billname_id nor untax_billtype_id is
                    // treated as a blank row, and the whole parent table is cleared before the
                    // pick is added.
                    if (PTableData != null && PTableData.size() > 0) {
                        XMLData tempXml = (XMLData) PTableData.get(0);
                        if (Util.UIValueToDBValue(tempXml.get("untax_billname_id"), "").equals("")
                            && Util.UIValueToDBValue(tempXml.get("untax_billtype_id"), "").equals("")) {
                            pTable.removeData();
                        }
                    }
                    XMLData mxlData = this.lTable.getCurrentRow();
                    // The copy gets untax_billtype_id from untax_billname_id and a new chr_id, so
                    // it does not keep the source row's id.
                    mxlData.put("untax_billtype_id", mxlData.get("untax_billname_id"));
                    mxlData.put("chr_id", UUIDRandom.generate());

                    pTable.addRow(mxlData);

                    System.out.println("mxlData.toString() : " + mxlData.toString());
                    // Hook run after a row is added; then the dialog closes after this single row.
                    this.valueChanged();
                    this.dispose();

                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

        }
    }


    /**
     * Dispatches button actions by the source control's id; an id that cannot be read is logged
     * and ignored.
     */
    public void click(ActionEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);

        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        if (id.equalsIgnoreCase("btn_find")) {
            try {
                // Searches from page 1 with the current page size; the pageIndex field is not
                // reset here.
                this.setTableData(1, pageRows);

            } catch (Exception err) {
            }

        }
        if (id.equalsIgnoreCase("btn_cancel")) {
            try {


                this.dispose();

            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
        if (id.equalsIgnoreCase("btn_adjust")) {
            try {
                FListPanel pTable = this.main.fTable;
                List PTableData = pTable.getData();

                if (PTableData != null && PTableData.size() > 0) {
                    XMLData tempXml = (XMLData) PTableData.get(0);
                    // Unlike the double-click path, the parent is cleared only when its first row
                    // lacks untax_billname_id and at least one row is checked.
                    if (Util.UIValueToDBValue(tempXml.get("untax_billname_id"), "").equals("")
                        && this.lTable.getSelectedDataByCheckBox().size() > 0) {
                        pTable.removeData();
                    }
                }
                if (this.lTable.getSelectedDataByCheckBox().size() > 0) {
                    // Checked rows are copied with untax_billtype_id set but keep their own
                    // chr_id; valueChanged runs once per row.
                    for (int i = 0; i < this.lTable.getSelectedDataByCheckBox().size(); i++) {
                        XMLData mxlData = (XMLData) this.lTable.getSelectedDataByCheckBox().get(i);
                        mxlData.put("untax_billtype_id", mxlData.get("untax_billname_id"));
                        pTable.addRow(mxlData);
                        this.valueChanged();
                    }
                }
                // Closes the dialog even when no row was checked.
                this.dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
    }

    /**
     * Does nothing here; it is the hook called after each row is added to the parent table.
     */
    public void valueChanged() {
    }

    /**
     * Adds untax_billprice_id, price, measure, store_num, booknum, money and muls to each row, in
     * place. Only the first lookup row is used for each bill type. A row whose figures throw a
     * RuntimeException is left unchanged, and the loop goes on with the next row.
     */
    public void checkData(List arg) {

        try {
            if (arg != null && arg.size() > 0) {
                for (int i = 0; i < arg.size(); i++) {
                    XMLData tempData = (XMLData) arg.get(i);

                    String billType = Util.UIValueToDBValue(tempData.get("billtype_id"), "");
                    String whereSql = "";
                    if (this.price_id != null) {
                        // Outer-joins untax_billname to untax_billprice on the column named by
                        // price_id, so a bill type with no price row still returns null price
                        // fields. The bill type is quoted with doubled quotes.
                        whereSql = "select untax_billprice.chr_id as price_id ,untax_billprice.price,untax_billprice.muls,untax_billprice.measure,untax_billname.packnum from untax_billname ,untax_billprice where untax_billname." + this.price_id + " = untax_billprice.chr_id(+) and untax_billname.chr_id = '" + billType.replace("'", "''") + "'";
                    } else {
                        whereSql = null;
                    }
                    // The service bean is looked up again for every row.
                    List findList = ((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").
                                     getBean("UnTax.BillPubManage_Service")).getListByWhereSql(whereSql);
                    if (findList != null && findList.size() > 0) {
                        try {
                            XMLData findData = (XMLData) findList.get(0);
                            if (findData != null) {
                                // Missing values fall back to packnum 1, price 0.00 and muls 0.
                                int packnum = Util.ObjToInt(findData.get("packnum"), 1);
                                double price = Util.ObjToFloat(findData.get("price"), 0.00);
                                int muls = Util.ObjToInt(findData.get("muls"), 0);
                                String measure = Util.UIValueToDBValue(findData.get("measure"), "");
                                // Range size is end minus begin plus one; BigInteger parses long
                                // bill numbers before the difference is narrowed to long. For
                                // begin 1001 and end 1100 this gives 100, and text that is not a
                                // number throws NumberFormatException.
                                long store_num = (new BigInteger(Util.UIValueToDBValue(tempData.get("end_bill_no"), "0"))).subtract(new BigInteger(Util.UIValueToDBValue(tempData.get("bgn_bill_no"), "0"))).longValue() + 1;
                                // Integer division drops a partial pack: 100 bills with packnum 25
                                // gives 4, and 110 also gives 4. A packnum of 0 throws
                                // ArithmeticException before any put, so the row keeps its old
                                // values.
                                long booknum = store_num / packnum;
                                // With price 2.5 and booknum 4 this is 10 divided by
                                // Util.getPriceBook().
                                double money = price * booknum / Util.getPriceBook();
                                tempData.put("untax_billprice_id", Util.UIValueToDBValue(findData.get("price_id"), ""));
                                tempData.put("price", String.valueOf(price));
                                tempData.put("measure", measure);
                                tempData.put("store_num", String.valueOf(store_num));
                                tempData.put("booknum", String.valueOf(booknum));
                                tempData.put("money", String.valueOf(money));
                                tempData.put("muls", String.valueOf(muls));
                            } else {
                                // A null first lookup row sets only store_num, using the same end
                                // minus begin plus one rule.
                                long store_num = (Util.ObjToLong(tempData.get("end_bill_no"),0) - Util.ObjToLong(tempData.get("bgn_bill_no"), 0)) + 1;
                                tempData.put("store_num", String.valueOf(store_num));
                            }
                        }catch(RuntimeException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Installs one shared renderer on every column except column 0, which keeps its own renderer.
     * The renderer colours a whole row by its canusedate: red after that date, yellow within the
     * three months before it, white otherwise.
     */
    protected void setCellColor() throws Exception {
        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

                // The renderer object is reused for every cell, so the background is reset to
                // white for rows without a usable date.
                this.setBackground(Color.WHITE);
                List list = UI_SearchCheckBill_Edit.this.lTable.getData();
                if (list != null) {
                    XMLData data = (XMLData) list.get(row);
                    // Dates shorter than 10 characters are skipped; longer ones are read by
                    // position as year 0-4, month 5-7 and day 8-10.
                    if (Util.UIValueToDBValue(data.get("canusedate"), "").trim().length() >= 10) {
                        String canuseDate = data.get("canusedate").toString();
                        String ThisDate= DateTimeUtils.getNowStrDate();

                        String year = canuseDate.substring(0, 4);
                        String month = canuseDate.substring(5, 7);
                        String day = canuseDate.substring(8, 10);
                        int monthNum = Integer.parseInt(month) - 3;
                        // Going back three months from month 01, 02 or 03 gives 0, -1 or -2, which
                        // wrap to 12, 11 or 10 of the previous year; for month 02 the warning
                        // month is 11.
                        if (monthNum < 1) {
                            monthNum += 12;
                            year = String.valueOf(Integer.parseInt(year) - 1);
                        }
                        String months = String.valueOf(monthNum);
                        if (months.length() == 1) {
                            months = "0" + months;
                        }
                        //此处将时间前推3个月
                        String useDate=year+"-"+months+"-"+day;


                        // compareTwoDate returning 1 is taken to mean the first date is later; the
                        // expiry test runs first, so an expired row is red, not yellow.
                        if (DateTimeUtils.compareTwoDate(ThisDate,canuseDate)==1) { //当前时间大于有效期
                            this.setBackground(Color.RED);
                        }else if(DateTimeUtils.compareTwoDate(ThisDate,useDate)==1){ //当前时间大于提示日期 且小于有效期 那么就有些可以使用期已不多
                            this.setBackground(Color.YELLOW);
                        }else{
                           this.setBackground(Color.WHITE);
                        }
                    }
                }
                return super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            }
        };

        // Index 0 is skipped; every other column of lTable gets the same renderer instance.
        for (int j = 0; j < lTable.getColumnCount(); j++) {
            if (j != 0) {
                lTable.getColumnModel().getColumn(j).setCellRenderer(tcr);
            }
        }


    }


}
