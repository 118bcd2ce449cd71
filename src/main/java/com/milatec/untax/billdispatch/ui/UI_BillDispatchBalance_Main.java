/*
 * A module panel that lists bill settlement rows one page at a time and saves settlement edits row
 * by row through the IBS_BillDispatchBalance service bean. initize must run first, because it
 * builds the query panel, the list table and the page roller and fetches the bean from Spring. A
 * change to the status or province combo box updates the shared filter fields, which setTableData
 * sends to findDataByName. An edit to the "allbalance" column fills or clears the settlement
 * fields of the current row. An edit to "s_benshu" or "s_bgn_bill_no" runs pack_numEvent, which
 * works out the settlement range and money, checks them against the issued range and saves. Each
 * path then reloads the current page from the service.
 */
package com.milatec.untax.billdispatch.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatchBalance;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.beans.factory.BeanFactory;

/**
 * Paged balancing list; FPageRoller calls jump, each edit reloads the current page and a filter
 * change the first.
 */
public class UI_BillDispatchBalance_Main extends FModulePanel implements Rollable{

    //创建查询FQueryPanel
    public FQueryPanel qTable;
    /**
     * The main settlement list, whose cell editors drive saving; its rows are XMLData maps keyed
     * by column id.
     */
    public FListPanel lTable;
    /**
     * Detail table that mouseClicked fills with the detail rows of the clicked row.
     */
    public FListPanel mxTable;
    
    //入账单接口：添加/修改入账单，获取入账单子表的详细信息
    public IBS_BillDispatchBalance BillDispatchBean;

    /**
     * Page number passed to findDataByName; it is reset to 1 when a filter changes and updated by
     * jump.
     */
    public int pageIndex = 1;
    public FPageRoller pageRoller;
    /**
     * Rows per page, first read from the page roller in initize and later replaced by each jump
     * call.
     */
    public int pageRows = 0;
    //起始日期
    public String date1 = "";
    //截止日期
    public String date2 = "";
    //经办人
    public String en = "";
    //复核人
    public String audit = "";
    
    public String moduleID;
    
    /**
     * Holds one entry fewer than all_status, because status 0 has no title; entry i is the display
     * title of status i+1 followed by ": ".
     */
    private String[] status_name;
    
    //所有状态编码
    public String[] all_status;
    
    //当前入账单状态
    private String status = "001";
    
    //省级标识
    private String province = "0";
    
    /**
     * Filled from the module parameter "selectsql" during initize.
     */
    public String selecttreesql ="";

    public void initize() {
        try
        {
            UIControlFactory factory = new UIControlFactory(
                      "com/milatec/untax/billdispatch/xml/BillDispatchBalance_Main.xml");
            FPanel panel = (FPanel) factory
                    .createControlById("panel_main");
            BeanFactory beanFactory = BeanFactoryUtil
                    .getSpringBeanFactory("com/milatec/untax/billdispatch/conf/BillDispatchBalance_Conf.xml");
            BillDispatchBean =
                (IBS_BillDispatchBalance)beanFactory.getBean("UnTax.BillDispatchBalance_Service");

            //初始化查询条件面板
            qTable = new FQueryPanel();
            qTable.create("400005001003007");
            FPanel panelOutTable = (FPanel)panel.getSubControl("qTable");
            panelOutTable.add(qTable);
            //获取树的sql语句，便于查询
            selecttreesql = getParameter("selectsql");
            
            // With no status definitions the exception jumps to the outer catch, so the panel is
            // never added or shown.
            List statusModule = findModuleStatus();
            if (statusModule == null || statusModule.size() == 0) {
                throw new Exception("获取当前功能界面状态失败！");
            }
            // With three status rows, all_status gets 3 codes and status_name gets the 2 titles of
            // rows 1 and 2.
            all_status = new String[statusModule.size()];
            status_name = new String[statusModule.size() - 1];
            for (int i = 0; i < statusModule.size(); i++) {
	            all_status[i] = ((XMLData) statusModule.get(i)).get("status_code").toString();
	            if (i > 0) {
	                status_name[i - 1] = ((XMLData) statusModule.get(i)).get("display_title").toString() + ": ";
	            }
	        }
	        
            if (statusModule == null || statusModule.size() == 0) {
                throw new Exception("获取当前功能界面状态失败！");
            }
	        
            FComboBox fc_status = (FComboBox) qTable.getSubControl("pjly_zt");
            setStatusCbx(fc_status);
            fc_status.addValueChangeListener(new RefValueChange(this));

            FComboBox lx_status = (FComboBox) qTable.getSubControl("pjly_lx");
            // The province combo is made read-only, so its values can only come from its own list.
            lx_status.setEditable(false);
            lx_status.addValueChangeListener(new RefValueChange(this));
            
            //初始化表格
            lTable = new FListPanel();
            lTable.create("400005001003008");

            lTable.setId("up_table");
            panelOutTable = (FPanel)panel.getSubControl("up");
            panelOutTable.add(lTable);
            
            // Fires when the "allbalance" editor stops. A "true" value copies the issued start,
            // end, count and money into the settlement fields; anything else clears them. Either
            // way the row is saved and the page is reloaded.
            lTable.getColumnById("allbalance").getCellEditor().addCellEditorListener(new CellEditorListener(){
            	
            	public void editingCanceled(ChangeEvent e){
            	}
            	
            	public void editingStopped(ChangeEvent e){
                    try
                    {
                    	XMLData list = lTable.getCurrentRow();
                        // A missing "allbalance" value throws here and ends in the failure message
                        // and reload below.
                        String is_balance = list.get("allbalance").toString();
                    	//结清
                        if (is_balance.equalsIgnoreCase("true")) {
                        	//取得页面上起始号
                            String x_bgn = Util.UIValueToDBValue(list.get("bgn_bill_no"),"0");
                            String x_end = Util.UIValueToDBValue(list.get("end_bill_no"),"0");
                            //取得页面上本数
                            String benshu = Util.UIValueToDBValue(list.get("benshu"),"0");
                            //取得页面上金额
                            String money = Util.UIValueToDBValue(list.get("money"),"0");
                            
                            //设置当前行的结算结束号
                            lTable.getCurrentRow().put("s_end_bill_no",x_end);
                            //设置当前行的结算起始号
                            lTable.getCurrentRow().put("s_bgn_bill_no",x_bgn);
                            //设置当前行的结算本数
                            lTable.getCurrentRow().put("s_benshu",benshu);
                            //设置当前行的结算金额
                            //如果是正带票
                            if(lTable.getCurrentRow().get("uv").toString().equalsIgnoreCase("1")){
                            	lTable.getCurrentRow().put("s_money",money);
                            //如果是逆带票,加负
                            }else{
                            	// The money is negated by prefixing "-" to its text: money "30"
                            	// with uv "2" is stored as "-30".
                            	lTable.getCurrentRow().put("s_money","-"+money);
                            }
                            //设置当前行的省级标识
                            lTable.getCurrentRow().put("province",province);
                        } else {
                            //设置当前行的结算结束号
                            lTable.getCurrentRow().put("s_end_bill_no","");
                            //设置当前行的结算起始号
                            lTable.getCurrentRow().put("s_bgn_bill_no","");
                            //设置当前行的结算本数
                            lTable.getCurrentRow().put("s_benshu","0");
                            //设置当前行的结算金额
                            lTable.getCurrentRow().put("s_money","0");
                            //设置当前行的省级标识
                            lTable.getCurrentRow().put("province",province);
                        }
                        //保存当前行
                        BillDispatchBean.saveorUpdateKindData(list);
                        //页面刷新再计算该页的起始号、结束号、金额
                        setTableData(pageIndex,pageRows);
                    }
                    catch (Exception err)
                    {
                        System.out.println("editing : " + err.toString());
                        // After a failed save the page is reloaded, which throws away the unsaved
                        // edits in the row.
                        new com.milatec.pf.control.MessageBox("保存失败！", 1, 1).show();
                        //页面刷新，恢复为已保存的数据
                        setTableData(pageIndex,pageRows);
                    }
                }
            });
            
            // Changing the settlement book count recomputes the settlement range and money for the
            // current row.
            lTable.getColumnById("s_benshu").getCellEditor().addCellEditorListener(new CellEditorListener(){
            	public void editingCanceled(ChangeEvent e){
            	}
            	
            	public void editingStopped(ChangeEvent e){
                    // pack_numEvent catches its own exceptions, so this catch only sees errors
                    // thrown outside it.
                    try {
                        //自动计算结算起始号码、结束号码和金额
                        pack_numEvent("s");
                    }
                    catch ( Exception err ) {
                        System.out.println("editing : " + err.toString());
                    }
            	}
            });
            // Changing the settlement start number triggers the same recalculation as changing the
            // count.
            lTable.getColumnById("s_bgn_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener(){
            	public void editingCanceled(ChangeEvent e){
            	}
            	
            	public void editingStopped(ChangeEvent e){
                    try {
                        //自动计算结算起始号码、结束号码和金额
                        pack_numEvent("s");
                    }
                    catch ( Exception err ) {
                        System.out.println("editing : " + err.toString());
                    }
            	}
            });
            //结算分页控件
            pageRoller = (FPageRoller)panel.getSubControl("page_detail");
            pageRows = pageRoller.getPageRows();

            //绑定翻页动作
            pageRoller.setRollable(this);
            
            lTable.getColumnById("allbalance").getEditDataField().setBackground(Color.RED);
            
            //设置单元格颜色
            setCellColor();

            // Filled from getModuleID; no shown code here reads it.
            moduleID = getModuleID();

            add(panel);
            createToolBar();
            // The panel is sized to the whole screen.
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            setVisible(true);

        }
        catch (Exception err) {
            err.printStackTrace();
        } 
    }
    
    /**
     * 自动计算新起始号码、结束号码和金额
     */
	private void pack_numEvent(String ST) {
        try{
        // Works out the settlement end number and money for the current row from its settlement
        // start, the book count and the bill type's copies per book and price. ST is the key
        // prefix, so "s" uses keys such as "s_bgn_bill_no". Rows without a bill name id are
        // skipped.
        XMLData retData = lTable.getCurrentRow(); // get current row
        if (retData == null)
            return;
        if (Util.UIValueToDBValue(retData.get("untax_billname_id"),
                "").equals(""))
            return;
        
        //如果是第一次
        if(Util.UIValueToDBValue(retData.get(ST+"_bgn_bill_no"),"0").equals("0")&&
           Util.UIValueToDBValue(retData.get(ST+"packnum"),"0").equals("0")){
        	lTable.getCurrentRow().put(ST+"_bgn_bill_no",retData.get("bgn_bill_no"));
        }
        
        //取得票证属性数据
        XMLData billTypeSX = BillDispatchBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
        
        //票证号码长度
        int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"),0);
        //每本印刷份数
        BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"),"0"));
        //本数
        BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get(ST+"_benshu"),"0"));
        //票证售价
        double price = Util.ObjToFloat(billTypeSX.get("price"),0.00);
        // A book count of zero returns without saving; any start default set above stays only in
        // the row on screen.
        if(booknum.compareTo(new BigInteger("0")) == 0)
        	return;
        //取得结算起始号
        BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get(ST+"_bgn_bill_no"),"0"));
        //定义结束号
        BigInteger big_end = new BigInteger("0");
        
        // A start that still reads as 0, for example when the issued start is empty as well, also
        // stops here.
        if(Util.ObjToLong(retData.get(ST+"_bgn_bill_no"),0) == 0)
        	return;
        //本数*每本份数
        BigInteger this_num = packnum.multiply(booknum);
        //起始号+本数*每本份数-1,得到结算结束号
        big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
        //取得结算截止号（string型）
        String x_end = big_end.toString();
        //不足票证号码长度时前补0
        for(int i=x_end.length(); i<bill_length; i++) {
        	// The number is left-padded to the bill number length, so 199 with bill_length 7
        	// becomes "0000199"; longer numbers are left unchanged.
        	x_end = "0" + x_end;
        }
        //取得当前行的起始号（string型）
        String x_bgn = big_bgn.toString();
        //不足票证号码长度时前补0
        for(int i=x_bgn.length(); i<bill_length; i++) {
        	x_bgn = "0" + x_bgn;
        }
        //起始记录号
        BigInteger q_big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"),"0"));
        //结束记录号
        BigInteger q_big_end = new BigInteger(Util.UIValueToDBValue(retData.get("end_bill_no"),"0"));
        System.out.println(q_big_bgn + "," + q_big_end + "\n" + big_bgn + "," + big_end);
        // The settlement range must lie inside the issued range: a start below bgn_bill_no or an
        // end above end_bill_no gets a warning and the page is reloaded, with nothing saved.
        if(big_bgn.compareTo(q_big_bgn) == -1 || big_end.compareTo(q_big_end) == 1) {
        	new com.milatec.pf.control.MessageBox("结算额度不正确!", 1, 1).show();
        	//页面刷新再计算该页的起始号、结束号、金额
            setTableData(pageIndex,pageRows);
        	return;
        }
        //计算结算金额
        double money = price * booknum.intValue() / Util.getPriceBook();
        //页面上本数
        String s = Util.UIValueToDBValue(retData.get("benshu"),"");
        //页面上结算本数
        String e = Util.UIValueToDBValue(retData.get("s_benshu"),"");
        
        //判断发售本数和结算本数相等
        if(s.equalsIgnoreCase(e)){
        	lTable.getCurrentRow().put("allbalance","true");
        }else{
        	lTable.getCurrentRow().put("allbalance","false");
        }
        //设置页面上结算截止号
        lTable.getCurrentRow().put(ST+"_end_bill_no",x_end);
        //设置页面上结算起始号
        lTable.getCurrentRow().put(ST+"_bgn_bill_no",x_bgn);
        //设置页面上结算金额
        //如果是正带票
        if(lTable.getCurrentRow().get("uv").toString().equalsIgnoreCase("1")){
        	lTable.getCurrentRow().put(ST+"_money",String.valueOf(money));
        //如果是逆带票,加负
        }else{
        	lTable.getCurrentRow().put(ST+"_money","-"+String.valueOf(money));
        }
        //设置省级标识
        lTable.getCurrentRow().put("province",province);
        //保存当前行
        BillDispatchBean.saveorUpdateKindData(lTable.getCurrentRow());
        //页面刷新再计算该页的起始号、结束号、金额
        setTableData(pageIndex,pageRows);
        }catch(Exception err){
        	err.printStackTrace();
        	// Any failure, including a non-numeric bill number that BigInteger cannot parse, shows
        	// this message and reloads the saved data.
        	new com.milatec.pf.control.MessageBox("结算数据计算或保存失败！", 1, 1).show();
        	//页面刷新，恢复为已保存的数据
            setTableData(pageIndex,pageRows);
        }
	}
    
	/**
	 * 实现翻页
	 * @param pageIndex
	 * @param pageRows
	 */
    public int jump(int pageIndex, int pageRows)
    {
        // Stores the requested page and page size so later edits and reloads use them, then
        // returns the total row count, or 0 on failure.
        int ret = 0;
        try
        {
            this.pageIndex = pageIndex;
            this.pageRows = pageRows;

            ret = setTableData(pageIndex, pageRows);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * 从后台获取数据 ，并显示到结算表格中
     */
    public int setTableData(int pageIndex,int pageRows)
    {
      int retCount = 0;
      // The table is emptied before the query, so it stays empty when the query fails.
      lTable.removeData();
      try
      {
        // The filters sent are the handler and reviewer names, the province flag and the status.
        List temList = BillDispatchBean.findDataByName(pageIndex,
                                                     pageRows,
                                                     null,
                                                     null,
                                                     en,
                                                     audit,
                                                     province,
                                                     status,null);
        // Element 0 of the reply holds the total row count across all pages, and element 1 holds
        // the rows of this page.
        List result = (List)temList.get(1);
        retCount = Integer.parseInt(temList.get(0).toString());
        if( result == null || result.size() < 1 )
        {
          lTable.removeData();
          // When this page has no rows the total is reported as 0, so the roller shows no rows
          // either.
          retCount = 0;
        }
        lTable.setData( result);
        pageRoller.setTotalRows(retCount);
        return retCount;
      }
      catch( Exception err )
      {
        err.printStackTrace();
        // On failure this returns the count parsed so far, which is 0 if the service call itself
        // failed.
        return retCount;
      }
    }
    
    /**
     * 表格的点击事件，加载当前行的明细数据
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
            // Only single clicks load details, using the clicked row's "chr_id"; double clicks do
            // nothing here.
            if (e.getClickCount() == 1) {
                //选中入账单的列表的当前行
                int row = lTable.getCurrentRowIndex();
                //获取当前行的数据
                XMLData billData = (XMLData) lTable.getDataByIndex(row);
                //向mxTable插入入账单子表的数据
                mxTable.setData(BillDispatchBean.findDataListByName(billData.get("chr_id").toString()));
            }
        } catch (Exception e1) {
            // Errors are only logged, so the detail table keeps its previous contents.
            LogClient.error(e1.getMessage());
            return;
        }
    }
    
    /**
     * 查询条件变化时刷新表格：状态和省级标识
     */
    public void valueChanged(ValueChangeEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        // A status or province change reloads from the first page.
        if (id.equalsIgnoreCase("pjly_zt")) {//状态
            // The combo value becomes the status filter, and the list goes back to page 1 because
            // the old page number may not exist under the new filter.
            status = (String)((FComboBox)qTable.getSubControl("pjly_zt")).getValue();
            pageIndex = 1;
            setTableData(pageIndex,pageRows);
        }
        if(id.equalsIgnoreCase("pjly_lx")){//省级标识
            // The province value is used by the filter and is also written into each row that is
            // saved.
            province = (String)((FComboBox)qTable.getSubControl("pjly_lx")).getValue();
            pageIndex = 1;
            setTableData(pageIndex,pageRows);
        }
    }
    
    /**
     * 创建单元格渲染器
     * @throws Exception
     */
    protected void setCellColor() throws Exception{
        // One renderer instance is shared by all matching cells, so each call sets both background
        // and foreground again. Otherwise colours from the last cell drawn would carry over.
        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
                // The view row index is used directly as an index into the data list, so rows must
                // be shown in data-list order.
                List list = lTable.getData();
               //在list中，每行记录作为一个数据项
               if(list != null){
                try{
                XMLData data = (XMLData)list.get(row);
                
                // Columns 11 to 14 are green, or cyan when the issued and settlement counts match.
                // Columns below 11 are white.
                if(column>=11){
                    setBackground(Color.green);
                    String s = Util.UIValueToDBValue(data.get("benshu"),"");
                    String e = Util.UIValueToDBValue(data.get("s_benshu"),"");
                    if(s.equalsIgnoreCase(e)){
                        setBackground(Color.cyan);
                    }
                }else{
                    setBackground(Color.white);
                }
                if(column>14){
                    // Columns after 14 are yellow, or cyan when the counts match. For example,
                    // with benshu "3" and s_benshu "1", column 12 is green and column 15 is
                    // yellow.
                    setBackground(Color.YELLOW);
                    String s = Util.UIValueToDBValue(data.get("benshu"),"");
                    String e = Util.UIValueToDBValue(data.get("s_benshu"),"");
	                if(s.equalsIgnoreCase(e)){
	                    setBackground(Color.cyan);
	                }
                }
                String uv = Util.UIValueToDBValue(data.get("uv"), "");
                //如果是逆带票则将该张发票显示为红色
                
                if (uv.equalsIgnoreCase("2")) {
                    // Rows with uv "2" are drawn in red text, and all other rows in black.
                    setForeground(Color.RED);
                }else{
                	setForeground(Color.BLACK);
                }
                }catch(Exception err){
                }
                }

                // When the row is not selected, DefaultTableCellRenderer uses the background set
                // above; selected cells take the table's selection colours instead.
                return super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
            }
        };



        for(int j=0;j<lTable.getColumnCount();j++){
            // The renderer goes only on column 0 and on columns 11 and up; j<=0 matches only index
            // 0.
            if(j>=11||j<=0){
               lTable.getColumnModel().getColumn(j).setCellRenderer(tcr);
            }
        }
    }
}
