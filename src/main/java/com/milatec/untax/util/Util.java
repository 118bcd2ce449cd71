/*
 * Static helpers for the bill-management client, reached only through the class name since the
 * constructor is private. They turn loosely typed values into strings and numbers with defaults,
 * and work on bill-number ranges held in XMLData rows: padding, counting, merging adjacent ranges,
 * checking coverage and expanding a range into single numbers. They also open tree-selection and
 * report-preview dialogs centred on the screen, and read system parameters from an
 * IBS_BackgroundUtil bean. Each parameter getter looks that bean up again on every call, from a
 * Spring factory or from the session's server bean depending on SessionUtil.isServerLog(). The
 * remaining helpers parse four-character pack lengths, format hex strings and dates, replace
 * substrings, and append lines to bank log files.
 */
package com.milatec.untax.util;

import com.milatec.pf.control.FButton;
import com.milatec.pf.dictionary.control.DefaultTreeAssistRefModel;
import com.milatec.pf.dictionary.control.TreeAssistDialog;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.reportcy.report.op.ReportCore;
import com.milatec.pf.reportcy.report.ui.ClientReport;
import com.milatec.pf.reportcy.report.ui.ReportDisplayPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.backgroundutil.ibs.IBS_BackgroundUtil;
import com.milatec.untax.collection.ibs.IBS_Collection;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.springframework.beans.factory.BeanFactory;

/**
 * <p>Title: 通用类</p>
 * <p>Description: 主要是用于票据管理的类</p>
 */
public class Util {
  
    // 后台服务Bean
    private static IBS_BackgroundUtil backGroundUtilBean;
    
    /**
     * Classpath location of the Spring XML that the parameter getters load when
     * SessionUtil.isServerLog() is false.
     */
    private static final String BEAN_CONF_URL = "com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml";
    /**
     * Bean name used in both lookup paths: fetched from the factory built from BEAN_CONF_URL, or
     * passed to SessionUtil.getServerBean when running on the server side.
     */
    private static final String BEAN_SERVER_URL = "UnTax.BackgroundUtil_Service";
    
    /**
     * The only constructor is private, so outside code cannot create instances and can only reach
     * the static helpers.
     */
    private Util() {
    }
    
    /**
     * Reads the whole file into a byte array. The buffer is sized from available(), and the loop
     * then fills it. If opening fails, the trace is printed and null is returned. If a read fails
     * partway, the array is returned with whatever bytes were read so far.
     */
    public byte[] FileName2Byte(String filename){
        File file = new File(filename);
        byte[] blobByte = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // For a FileInputStream, available() estimates the bytes left to read from the current
            // position, which at open is the start of the file.
            blobByte = new byte[is.available()];
            int offset = 0;
            int count;
            // One read call may return fewer bytes than asked for, so offset advances by each
            // count until the buffer is full or read returns -1 at end of stream.
            while (offset < blobByte.length
                    && (count = is.read(blobByte, offset, blobByte.length - offset)) > 0) {
                offset += count;
            }
        } catch(FileNotFoundException e){
            // Both catch blocks only print the trace, so control reaches the return with blobByte
            // still null or partly filled.
            e.printStackTrace();
        } catch(IOException e){
            e.printStackTrace();
        } finally{
            // A failure while closing is swallowed so the bytes already read are still returned.
            try{
                if(is != null){
                    is.close();
                }
            } catch(Exception e){
            }
        }
        return blobByte;
    }

    /**
     * 将对象转换为字符串,如果为空,返回Default的值
     *
     * @param obj :来源
     * @param Default :默认
     * @return String :返回
     */
    public static String UIValueToDBValue(Object obj, String Default) {
        // Examples: null gives Default, an empty string gives Default, and Integer 5 gives "5". A
        // string of spaces is not equal to "", so it is returned as it is and not replaced.
        String sRtn = Default;
        if (obj == null) {
            return sRtn;
        }
        // Any object is accepted; its toString() result is the value compared and returned.
        sRtn = obj.toString();
        if ( sRtn.equals( "")){
            sRtn = Default;
        }
        return sRtn;
    }
    
    /**
     * 提取Source中的整数值,如果不是整数,返回Default的值
     *
     * @param obj :来源
     * @param Default :默认
     * @return int :返回
     */
    public static int ObjToInt(Object obj, int Default) {
        // Examples: "42" gives 42. "4.2", " 42" (parseInt does not trim) and "3000000000" (above
        // int range) all throw NumberFormatException, which the catch turns into Default.
        int itTmp = Default;
        try{
            if (obj == null) {
                return itTmp;
            }
            // Empty text returns early with the default instead of relying on parseInt throwing.
            if ( obj.toString().equals("")){
              return itTmp;
            }
            itTmp = Integer.parseInt(obj.toString());
        }
        catch( Exception err){
            return Default;
        }
        return itTmp;
    }

    /**
     * 提取Source中的整数值,如果不是整数,返回Default的值
     *
     * @param obj :来源
     * @param Default :默认
     * @return long :返回
     */
    public static long ObjToLong(Object obj, long Default) {
        // Same rules as ObjToInt but parsed as a long, so "3000000000" parses to 3000000000.
        // Values past the long range, decimals and blanks give Default.
        long itTmp = Default;
        try{
            if (obj == null) {
                return itTmp;
            }
            if ( obj.toString().equals("")){
              return itTmp;
            }
            itTmp = Long.parseLong(obj.toString());
        }
        catch( Exception err){
            return Default;
        }
        return itTmp;
    }

    /**
     * 终止号码编辑后：行上有起始与终止号码时，数量列取终止 - 起始 + 1，返回 true，
     * 由调用者按数量重算本数与金额
     *
     * @param row :明细行
     * @param numField :数量列
     * @return boolean :是否已设置数量
     */
    public static boolean putRangeNum(XMLData row, String numField) {
        // Missing, blank or non-numeric numbers become 0 through ObjToLong, and the check below
        // then returns false without touching the row.
        long bgn = ObjToLong(row.get("bgn_bill_no"), 0);
        long end = ObjToLong(row.get("end_bill_no"), 0);
        if (bgn <= 0 || end <= 0) {
            return false;
        }
        // The count is inclusive of both ends and is stored as a string: bgn 101 and end 150 give
        // "50". The order of the two numbers is not checked, so end below bgn stores zero or a
        // negative count and still returns true.
        row.put(numField, String.valueOf(end - bgn + 1));
        return true;
    }

    /**
     * 提取Source中的浮点值,如果不是浮点数,返回Default的值
     *
     * @param obj :来源
     * @param Default :默认
     * @return double :返回
     */
    public static double ObjToFloat(Object obj, double Default) {
        // Parses with Double.parseDouble, so "12.50" gives 12.5 and "1e3" gives 1000.0. Null,
        // empty or unparsable text gives Default.
        double itTmp = Default;
        try{
            if (obj == null) {
                return itTmp;
            }
            if ( obj.toString().equals("")){
              return itTmp;
            }
            itTmp = Double.parseDouble(obj.toString());
        }
        catch( Exception err){
            return Default;
        }
        return itTmp;
    }


    /**
     * 查询List中是否包含某一字段为某一值的元素
     *
     * @param lstData List:列表信息
     * @param sFieldName String:字段名
     * @param sFieldValue String:字段值
     * @return boolean:是否存在
     */
    private boolean HasElementByList(List lstData, String sFieldName, String sFieldValue) {
        try{
            for (int i = 0; i < lstData.size(); i++) {
                XMLData xmlData = (XMLData) lstData.get(i);
                if ( sFieldValue.equals( UIValueToDBValue( xmlData.get(sFieldName), ""))){
                    return true;
                }
            }
        }
        catch( Exception e){
            System.out.println( "HasElementByList --> " + e.getMessage());
        }
        return false;
    }
    
    /**
     * 树形选择窗口
     * @param dialog JDialog 窗口
     * @param title 标题
     * @param source 来源
     * @param condition 查询条件
     * @param isOnlyLeaf 是否只有叶节点
     * @return XMLData
     */
    public static XMLData TreeChooseDialog(JDialog dialog,
                                           String title,
                                           String source,
                                           String condition,
                                           boolean isOnlyLeaf) {
        // The tree model is built from the source name, and the search condition is set on it
        // before the dialog is built around the model.
        DefaultTreeAssistRefModel model_Tree = new DefaultTreeAssistRefModel(source);
        model_Tree.setSearchCondition(condition);
        // isOnlyLeaf goes into the dialog constructor and is then also set through
        // setOnlyLeafCanBeSelected on the next line.
        TreeAssistDialog selectTree = new TreeAssistDialog(dialog,
                                                         title,
                                                         model_Tree,
                                                         "",
                                                         false,
                                                         isOnlyLeaf);
        selectTree.setOnlyLeafCanBeSelected(isOnlyLeaf);
        // Centring: the dialog is sized 400x400, and its size is clamped to the screen for the
        // position calculation. On a 1024x768 screen the dialog is placed at (312, 184).
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        selectTree.setSize(400, 400);
        // Component.getSize returns a separate Dimension, so the clamping below changes only the
        // numbers used for centring, not the dialog's size.
        java.awt.Dimension frameSize = selectTree.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        selectTree.setLocation( (screenSize.width - frameSize.width) / 2,
                               (screenSize.height - frameSize.height) / 2);
        // The selection is read right after setVisible returns, so the result is whatever the
        // dialog holds at that moment; null may come back if nothing was chosen.
        selectTree.setVisible(true);
        return selectTree.getSelectedData();
    }
    
    /**
     * 树形选择窗口
     * @param dialog JDialog 窗口
     * @param title 标题
     * @param xmlTree 来源 
     * @param isOnlyLeaf 是否只有叶节点
     * @return XMLData
     */
    public static XMLData TreeChooseDialog(JDialog dialog,
                                           String title,
                                           XMLData xmlTree,
                                           boolean isOnlyLeaf) {
        // Same flow as the overload above, except the model is built from an already loaded
        // XMLData tree and no search condition is applied.
        DefaultTreeAssistRefModel model_Tree = new DefaultTreeAssistRefModel(xmlTree);
        TreeAssistDialog selectTree = new TreeAssistDialog(dialog,
                                                         title,
                                                         model_Tree,
                                                         "",
                                                         false,
                                                         isOnlyLeaf);
        selectTree.setOnlyLeafCanBeSelected(isOnlyLeaf);
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        selectTree.setSize(400, 400);
        java.awt.Dimension frameSize = selectTree.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        selectTree.setLocation( (screenSize.width - frameSize.width) / 2,
                               (screenSize.height - frameSize.height) / 2);
        selectTree.setVisible(true);
        return selectTree.getSelectedData();
    }
    
    /**
     * 根据票据码的有效长度重新设置票据的起始号码和结束号码
     *
     * @param billList List :待处理的票据信息列表
     */
    public static void setBillLength(List billList) throws Exception{
        // Pads each row's bgn_bill_no and end_bill_no with leading zeros up to the row's
        // bill_length. The rows are changed in place, so the caller's list holds the padded values
        // afterwards. A null or empty list is left untouched.
        if ( billList != null && billList.size() > 0){
            for( int i=0; i<billList.size(); i++){
                XMLData temp = (XMLData) billList.get(i);
                String bgn = temp.get("bgn_bill_no").toString();
                String end = temp.get("end_bill_no").toString();
                
                // A missing or non-numeric bill_length becomes 0, so the loops below run zero
                // times and the numbers stay as they are.
                int length = ObjToInt(temp.get("bill_length"), 0);
                
                String x_bgn = bgn;
                // The value "0" means no number and is cleared to an empty string instead of being
                // padded.
                if ( bgn.equalsIgnoreCase( "0")){
                    x_bgn = "";
                }
                else{
                    // The bound uses the unpadded bgn.length() because x_bgn grows inside the
                    // loop. Example: bgn "123" with length 8 runs five times and gives "00000123".
                    // A number already at or above the length is not changed.
                    for( int j=0; j<length-bgn.length(); j++){
                        x_bgn = "0" + x_bgn;
                    }
                }
                
                String x_end = end;
                if ( end.equalsIgnoreCase( "0")){
                    x_end = "";
                }
                else{
                    // Same padding for the end number. Example: end "9" with length 4 gives
                    // "0009".
                    for( int j=0; j<length-end.length(); j++){
                        x_end = "0" + x_end;
                    }
                }
                
                // Both padded values are written back into the same row object, replacing the
                // original strings.
                temp.put( "bgn_bill_no", x_bgn);
                temp.put( "end_bill_no", x_end);
            }
        }
    }
    
    /** 报表处理打印
     * frame,参考对象，一般为this.getTopLevelAncestor()
     * map, 报表参数
     * reportcode ,报表打印资源代码, 
     * withQuery  是否有查询面板
     * printTitle ,报表打印后的标题
     */
    public static void printReportFrom(Object frame,
            Map map,
            String reportCode,
            boolean withQuery, String printTitle)throws Exception{
        
        try{
            // The report is built from its code and the parameter map and executed before the
            // display panel is created, so the panel starts with the executed results.
            ReportCore reportCore = new ReportCore(reportCode,map);
            reportCore.execute();
            ReportDisplayPanel reportDisplay = new ReportDisplayPanel(reportCore);
            // withQuery decides whether the panel is drawn with or without its query panel.
            if(withQuery){
                reportDisplay.repaintWithQueryPanel();
            }else{
                reportDisplay.repaintNoQueryPanel();
            }
            // The preview dialog is owned by the given JDialog or JFrame. For any other object,
            // including null, the report still executes but nothing is shown.
            if(frame instanceof JDialog){
                JDialog yulan = new JDialog((JDialog)frame);
                yulan.setTitle(printTitle);
                // The preview is a fixed 900x650 and is centred on the screen without clamping. On
                // 1024x768 it lands at (62, 59); on a smaller screen the offsets become negative.
                Dimension d = new Dimension(900,650);
                yulan.setSize(d);
                yulan.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                                  (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
                yulan.getContentPane().add(reportDisplay);
                yulan.show();
            }else if(frame instanceof JFrame){
                JDialog yulan = new JDialog((JFrame)frame);
                yulan.setTitle(printTitle);
                Dimension d = new Dimension(900,650);
                yulan.setSize(d);
                yulan.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                                  (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
                yulan.getContentPane().add(reportDisplay);
                yulan.show();
            }
        }catch(Exception err){
            // The exception is rethrown unchanged, so callers see the report engine's own
            // exception.
            throw err;
        }
        
        
    }
    
    
    
    
    /** 报表处理打印
     * frame,参考对象，一般为this.getTopLevelAncestor()
     * reportcode ,报表打印资源代码, 
     * withQuery  是否有查询面板
     * printTitle ,报表打印后的标题
     * outsql, 报表外部SQL
     */
    public static void printReportFromWithOutSql(Object frame,
            String reportCode,
            boolean withQuery, String printTitle,String outsql)throws Exception{
        
        try{
            // This variant takes no parameter map. The report is built from the code alone, and
            // the outer SQL is attached before execute().
            ReportCore reportCore = new ReportCore(reportCode);
            // setOuterSql must come before execute() for the SQL to take part in the run that the
            // panel then displays.
            reportCore.setOuterSql(outsql);
            reportCore.execute();
            ReportDisplayPanel reportDisplay = new ReportDisplayPanel(reportCore);
            if(withQuery){
                reportDisplay.repaintWithQueryPanel();
            }else{
                reportDisplay.repaintNoQueryPanel();
            }
            if(frame instanceof JDialog){
                JDialog yulan = new JDialog((JDialog)frame);
                yulan.setTitle(printTitle);
                Dimension d = new Dimension(900,650);
                yulan.setSize(d);
                yulan.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                                  (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
                yulan.getContentPane().add(reportDisplay);
                yulan.show();
            }else if(frame instanceof JFrame){
                JDialog yulan = new JDialog((JFrame)frame);
                yulan.setTitle(printTitle);
                Dimension d = new Dimension(900,650);
                yulan.setSize(d);
                yulan.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                                  (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
                yulan.getContentPane().add(reportDisplay);
                yulan.show();
            }
        }catch(Exception err){
            throw err;
        }
        
        
    }
    
    
    
    
    /** 报表处理打印
     * frame,参考对象，一般为this.getTopLevelAncestor()
     * reportcode ,报表打印资源代码, 
     * withQuery  是否有查询面板
     * printTitle ,报表打印后的标题
     * sqlString, 报表外部SQL
     */
    public static void printReportFrom(Object frame,
            String reportCode,
            boolean withQuery, String printTitle,String sqlString)throws Exception{
        
        try{
            // This overload is told apart from the map-based printReportFrom by its parameter
            // list. The trailing String is the outer SQL, and the flow matches
            // printReportFromWithOutSql.
            ReportCore reportCore = new ReportCore(reportCode);
            reportCore.setOuterSql(sqlString);
            reportCore.execute();
            ReportDisplayPanel reportDisplay = new ReportDisplayPanel(reportCore);
            if(withQuery){
                reportDisplay.repaintWithQueryPanel();
            }else{
                reportDisplay.repaintNoQueryPanel();
            }
            if(frame instanceof JDialog){
                JDialog yulan = new JDialog((JDialog)frame);
                yulan.setTitle(printTitle);
                Dimension d = new Dimension(900,650);
                yulan.setSize(d);
                yulan.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                                  (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
                yulan.getContentPane().add(reportDisplay);
                yulan.show();
            }else if(frame instanceof JFrame){
                JDialog yulan = new JDialog((JFrame)frame);
                yulan.setTitle(printTitle);
                Dimension d = new Dimension(900,650);
                yulan.setSize(d);
                yulan.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                                  (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
                yulan.getContentPane().add(reportDisplay);
                yulan.show();
            }
        }catch(Exception err){
            throw err;
        }
        
        
    }
    
    
    
    
    
    
    /** 报表处理打印
     * frame,参考对象，一般为this.getTopLevelAncestor()
     * reportcode ,报表打印资源代码, 
     * printTitle ,报表打印后的标题
     */
    public static void printDetailReportFrom(Object frame,
            String reportCode,
            String printTitle)throws Exception{
        
        try{
            // The detail report is a ClientReport component. Its id is set and initize() is called
            // before it is added, and no separate execute or query-panel step is done here.
            ClientReport report = new ClientReport();
            
            report.setReportId(reportCode);
            report.initize();
            // As in the other print helpers, only a JDialog or JFrame owner leads to a visible
            // preview.
            if(frame instanceof JDialog){
                JDialog yulan = new JDialog((JDialog)frame);
                yulan.setTitle(printTitle);
                Dimension d = new Dimension(900,650);
                yulan.setSize(d);
                yulan.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                                  (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
                yulan.getContentPane().add(report);
                yulan.show();
            }else if(frame instanceof JFrame){
                JDialog yulan = new JDialog((JFrame)frame);
                yulan.setTitle(printTitle);
                Dimension d = new Dimension(900,650);
                yulan.setSize(d);
                yulan.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                                  (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
                yulan.getContentPane().add(report);
                yulan.show();
            }
        }catch(Exception err){
            throw err;
        }
        
        
    }
    
    
    
    /**
     * @param list : the data you want
     * @param key : get value by key
     * @param fou ： if you want change the format of the text, use true to change
     * @return the values joined with commas
     */
    public static String generatePrintData(List list, String key, boolean fou) {
        // Joins the key's value from every row with commas, with quotes added when fou is true.
        // Example: rows with key values A, B and C give "'A','B','C'" when fou is true and "A,B,C"
        // when false. A null or empty list gives "".
        if (null == list || list.size() == 0) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            String value = "";
            for (int i = 0; i < list.size(); i++) {
                XMLData temData = (XMLData) list.get(i);
                value = temData.get(key).toString();
                if (fou) {
                    // The quotes are added around the toString() form of the value as it stands.
                    value = "'" + value + "'";
                }
                // No comma is appended after the last element, so the result never ends with a
                // separator.
                if (i == list.size() - 1) {
                    buffer.append(value);
                } else {
                    buffer.append(value);
                    buffer.append(",");
                }
            }
            return buffer.toString();
        }
    }

    /**
     * Copies each row's oldKey value into newKey, but only where newKey is currently null, so
     * existing newKey values are kept. The same list is returned with its rows changed. A null or
     * empty list gives null, not an empty list.
     */
    public static List XMLDataKeyToOtherKey(List list, String oldKey, String newKey) {
        if(list == null || list.size() == 0){
            return null;
        }else{
            for(int i=0; i<list.size(); i++){
                XMLData tempXmlData = (XMLData) list.get(i);
                if(tempXmlData.get(newKey) == null){
                    tempXmlData.put(newKey, tempXmlData.get(oldKey));
                }
            }
            return list;
        }
    }
    

    
    /**
     * 合并两个区间列表，并将首尾相接的票据段合并为一段
     * @param one : 第一个区间包含的点
     * @param two : 第二个区间包含的点
     * @return ： 合并后的区间
     */
    public static List unieInterzone(List one, List two){
        
        // Both inputs are printed to standard output before merging; the result is printed at the
        // end.
        if(one != null){
            System.out.println("FIRST : " + one);
        }
        if(two != null){
            System.out.println("SECOND : " + two);
        }
        
        // When both lists exist, the rows of two are appended to one, so the caller's first list
        // is the one changed and returned. If only two exists it is used in place of one. If only
        // one exists it is used alone. If both are null the result is null.
        if(two != null && one != null){
            for(int i=0; i<two.size(); i++){
                one.add(two.get(i));
            }
        }else if(two != null || one == null){
            if(two != null && one == null){
                one = two;
            }else if(two == null && one == null){
                return null;
            }
        }
        
        // 两两比较，合并首尾相接的票据段
        for(int i=0; i<one.size(); i++){
            for(int j=0; j<one.size(); j++){
                if(true){
                    XMLData XMLData_point1 =  (XMLData) one.get(i);
                    XMLData XMLData_point2 =  (XMLData) one.get(j);
                    
                    // Null entries are the placeholders added after each merge, and comparing a
                    // row with itself is skipped.
                    if(XMLData_point1 == null || XMLData_point2 == null || i==j){
                        continue;
                    }
                    
                    // Bill numbers are parsed as BigInteger so values beyond the long range still
                    // work. Leading zeros are dropped by the parse, so "00000123" compares as 123.
                    // Non-numeric text throws NumberFormatException out of the method.
                    BigInteger int_point1_bgn = new BigInteger(XMLData_point1.get("bgn_bill_no").toString());
                    BigInteger int_point1_end = new BigInteger(XMLData_point1.get("end_bill_no").toString());

                    BigInteger int_point2_bgn = new BigInteger(XMLData_point2.get("bgn_bill_no").toString());
                    BigInteger int_point2_end = new BigInteger(XMLData_point2.get("end_bill_no").toString());

                    // The new row is filled only if one of the two adjacency cases below matches.
                    XMLData XMLData_newPoint = new XMLData();
                    // 1、系列维护 ， 票据名称是否有必要一致
                    // 2、发生在哪些注册类型下比较
                    // 3、是否有使用期间需要考虑

                    // 相接情况一：第一段的结束号紧接第二段的起始号
                    if( int_point1_end.add( new BigInteger("1")).equals(int_point2_bgn) &&
                            UIValueToDBValue(XMLData_point1.get("rg_code"),"").equals(UIValueToDBValue(XMLData_point2.get("rg_code"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("billtype_id"),"").equals(UIValueToDBValue(XMLData_point2.get("billtype_id"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("en_id"),"").equals(UIValueToDBValue(XMLData_point2.get("en_id"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("canusedate"),"").equals(UIValueToDBValue(XMLData_point2.get("canusedate"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("is_province"),"").equals(UIValueToDBValue(XMLData_point2.get("is_province"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("printery_id"),"").equals(UIValueToDBValue(XMLData_point2.get("printery_id"),"")) ){

                        // Case one matched: point1's end plus one equals point2's begin, and
                        // rg_code, billtype_id, en_id, canusedate, is_province and printery_id are
                        // equal as strings, with null read as empty. Example: 1–100 followed by
                        // 101–200 becomes one row 1–200.
                        XMLData_newPoint.put( "chr_id", XMLData_point1.get("chr_id"));
                        XMLData_newPoint.put( "rg_code", XMLData_point1.get("rg_code"));
                        XMLData_newPoint.put( "billtype_id", XMLData_point1.get("billtype_id"));
                        XMLData_newPoint.put( "main_id", XMLData_point1.get("main_id"));
                        XMLData_newPoint.put( "is_used", XMLData_point1.get("is_used"));
                        XMLData_newPoint.put( "is_deleted", XMLData_point1.get("is_deleted"));
                        // The merged range takes its begin from point1 and its end from point2.
                        // The other fields, store_num included, are copied from point1 as they are
                        // and not recalculated.
                        XMLData_newPoint.put( "bgn_bill_no", XMLData_point1.get("bgn_bill_no"));
                        XMLData_newPoint.put( "end_bill_no", XMLData_point2.get("end_bill_no"));
                        XMLData_newPoint.put( "store_num", XMLData_point1.get("store_num"));
                        XMLData_newPoint.put( "bill_length", XMLData_point1.get("bill_length"));
                        XMLData_newPoint.put( "en_id", XMLData_point1.get("en_id"));
                        XMLData_newPoint.put( "canusedate", XMLData_point1.get("canusedate"));
                        XMLData_newPoint.put( "untax_billname", XMLData_point1.get("untax_billname"));
                        XMLData_newPoint.put( "is_province_chr", XMLData_point1.get("is_province_chr"));
                        XMLData_newPoint.put( "printery_id_chr", XMLData_point1.get("printery_id_chr"));
                        XMLData_newPoint.put( "is_province", XMLData_point1.get("is_province"));
                        XMLData_newPoint.put( "printery_id", XMLData_point1.get("printery_id"));

                        // The higher index is removed first so that the lower index still points
                        // at the intended element. For i=5 and j=2, remove(5) runs and then
                        // remove(2).
                        if(i>j){
                            // Each removal is in its own try, so a failure prints its trace and
                            // the other removal is still tried.
                            try{
                                one.remove(i);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }
                            try{
                                one.remove(j);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }
                        }else{
                            try{
                                one.remove(j);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }
                            try{
                                one.remove(i);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }
                        }
                        // The merged row and a null placeholder are appended. With two rows
                        // removed and two elements added, the list size stays the same for the
                        // running loops; the nulls are cleared at the end.
                        one.add(XMLData_newPoint);
                        one.add(null);
                    }
                    // 相接情况二：第二段的结束号紧接第一段的起始号
                    if( int_point2_end.add( new BigInteger("1")).equals(int_point1_bgn) &&
                            UIValueToDBValue(XMLData_point1.get("en_id"),"").equals(UIValueToDBValue(XMLData_point2.get("en_id"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("billtype_id"),"").equals(UIValueToDBValue(XMLData_point2.get("billtype_id"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("rg_code"),"").equals(UIValueToDBValue(XMLData_point2.get("rg_code"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("canusedate"),"").equals(UIValueToDBValue(XMLData_point2.get("canusedate"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("is_province"),"").equals(UIValueToDBValue(XMLData_point2.get("is_province"),"")) &&
                            UIValueToDBValue(XMLData_point1.get("printery_id"),"").equals(UIValueToDBValue(XMLData_point2.get("printery_id"),"")) ){

                        // Case two is the mirror of case one: point2's end plus one equals
                        // point1's begin, with the same six attributes compared. Example: point1
                        // 301–400 and point2 201–300 become 201–400.
                        XMLData_newPoint.put( "chr_id", XMLData_point1.get("chr_id"));
                        XMLData_newPoint.put( "rg_code", XMLData_point1.get("rg_code"));
                        XMLData_newPoint.put( "billtype_id", XMLData_point1.get("billtype_id"));
                        XMLData_newPoint.put( "main_id", XMLData_point1.get("main_id"));
                        XMLData_newPoint.put( "is_used", XMLData_point1.get("is_used"));
                        XMLData_newPoint.put( "is_deleted", XMLData_point1.get("is_deleted"));
                        // Here the begin comes from point2 and the end from point1, so the merged
                        // row still runs from low to high.
                        XMLData_newPoint.put( "bgn_bill_no", XMLData_point2.get("bgn_bill_no"));
                        XMLData_newPoint.put( "end_bill_no", XMLData_point1.get("end_bill_no"));
                        XMLData_newPoint.put( "store_num", XMLData_point1.get("store_num"));
                        XMLData_newPoint.put( "bill_length", XMLData_point1.get("bill_length"));
                        XMLData_newPoint.put( "en_id", XMLData_point1.get("en_id"));
                        XMLData_newPoint.put( "canusedate", XMLData_point1.get("canusedate"));
                        XMLData_newPoint.put( "untax_billname", XMLData_point1.get("untax_billname"));
                        XMLData_newPoint.put( "is_province_chr", XMLData_point1.get("is_province_chr"));
                        XMLData_newPoint.put( "printery_id_chr", XMLData_point1.get("printery_id_chr"));
                        XMLData_newPoint.put( "is_province", XMLData_point1.get("is_province"));
                        XMLData_newPoint.put( "printery_id", XMLData_point1.get("printery_id"));

                        // Removal order and placeholder handling are the same as in case one.
                        if(i>j){
                            try{
                                one.remove(i);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }
                            try{
                                one.remove(j);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }
                        }else{
                            try{
                                one.remove(j);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }
                            try{
                                one.remove(i);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }
                        }
                        // The merged row goes to the end of the list, so later passes of the loops
                        // can merge it again with further adjacent rows.
                        one.add(XMLData_newPoint);
                        one.add(null);
                    }

                }// 相接情况结束
            }
        }
        // 去掉占位的null元素
        for(int i = one.size()-1; i>=0; i--){
            if(one.get(i) == null){
                one.remove(i);
            }
        }
        System.out.println("three : " + one);
        
        return one;
    }
    
    /**
     * Returns true only if every bill_no in two lies inside some inclusive bgn_bill_no–end_bill_no
     * range of one. If one is null the result is false; if two is empty it is true. Example: one
     * 100–199 with bill numbers 150 and 200 in two gives false, because 200 is not covered.
     */
    public static boolean judgeTwoAreaSameness(List one, List two){
        try{
            if(one == null) return false;

            for(int i=0; i<two.size(); i++){

                XMLData temp = (XMLData)two.get(i);
                // A blank bill_no becomes "" and fails to parse; the RuntimeException catch below
                // turns that into false.
                BigInteger bill_no = new BigInteger(UIValueToDBValue(temp.get("bill_no"), ""));
                boolean inRange = false;
                for(int j=0; j<one.size(); j++){
                    XMLData oneTemp = (XMLData) one.get(j);
                    BigInteger bgn_bill_no = new BigInteger(UIValueToDBValue(oneTemp.get("bgn_bill_no"), ""));
                    BigInteger end_bill_no = new BigInteger(UIValueToDBValue(oneTemp.get("end_bill_no"), ""));
                    // BigInteger.compareTo returns -1, 0 or 1, so these tests mean bgn <= bill_no
                    // <= end.
                    if( (bill_no.compareTo(bgn_bill_no) == 0 || bill_no.compareTo(bgn_bill_no) == 1 ) && 
                        ( bill_no.compareTo(end_bill_no) == 0 || bill_no.compareTo(end_bill_no) == -1) ){
                        inRange = true;
                        break;
                    }
                }
                // The first number that no range covers stops the check with false.
                if(!inRange){
                    return false;
                }
            }
            return true;
        }catch(java.lang.RuntimeException e){
            System.out.println("judgeTwoAreaSameness : " + e.toString());
            // Any runtime failure, such as an unparsable bill number or a null two, makes the
            // result false.
            return false;
        }
    }
    /**
     * Walks every number from bgn to end and requires each to fall inside some range of one.
     * Example: ranges 1–50 and 51–80 with bgn 40 and end 60 give true. When bgn is greater than
     * end the loop does not run and the result is true.
     */
    public static boolean judgeTwoAreaSamenessByArea(List one,String bgn, String end){
        try{
            if(one == null) return false;
            BigInteger big_bgn = new BigInteger(bgn);
            BigInteger big_end = new BigInteger(end);
            
            
            // The work grows with the length of the range times the number of rows in one, because
            // each number is tested against every row.
            while(big_bgn.compareTo(big_end) != 1 ){
                BigInteger bill_no = big_bgn;
                boolean inRange = false;
                for(int j=0; j<one.size(); j++){
                    XMLData oneTemp = (XMLData) one.get(j);
                    BigInteger bgn_bill_no = new BigInteger(UIValueToDBValue(oneTemp.get("bgn_bill_no"), ""));
                    BigInteger end_bill_no = new BigInteger(UIValueToDBValue(oneTemp.get("end_bill_no"), ""));
                    if( (bill_no.compareTo(bgn_bill_no) == 0 || bill_no.compareTo(bgn_bill_no) == 1 ) && 
                        ( bill_no.compareTo(end_bill_no) == 0 || bill_no.compareTo(end_bill_no) == -1) ){
                        inRange = true;
                        break;
                    }
                }
                // The counter advances before the inRange test; when inRange is false the method
                // returns on the next line anyway.
                big_bgn = big_bgn.add(new BigInteger("1"));
                if(!inRange){
                    return false;
                }
            }
            
            return true;
        }catch(java.lang.RuntimeException e){
            System.out.println("judgeTwoAreaSameness : " + e.toString());
            // As above, any runtime failure here, including an unparsable bgn or end, gives false.
            return false;
        }
    }
    
    /**
     * Same join as the three-argument generatePrintData with fou false, so values are joined with
     * commas and not quoted.
     */
    public static String generatePrintData(List list, String key) {
        if (null == list || list.size() == 0) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            String value = "";
            for (int i = 0; i < list.size(); i++) {
                XMLData temData = (XMLData) list.get(i);
                value = temData.get(key).toString();
                
                if (i == list.size() - 1) {
                    buffer.append(value);
                } else {
                    buffer.append(value);
                    buffer.append(",");
                }
            }
            return buffer.toString();
        }
    }
    
    /**
     * 是将区间进行转化为list中
     * @param bgn
     * @param end
     * @return
     */
    public static List AreaToList(String bgn, String end){
        // Expands an inclusive range into one row per number under bill_no. Example: "0098" to
        // "0100" gives "98", "99" and "100", since BigInteger drops leading zeros. When bgn is
        // greater than end, the list is empty.
        List list = new ArrayList();
        
        try{
            BigInteger big_bgn = new BigInteger(bgn);
            BigInteger big_end = new BigInteger(end);
                        
            while(big_bgn.compareTo(big_end) != 1 ){
                XMLData temp = new XMLData();
                temp.put("bill_no", big_bgn.toString());
                list.add(temp);
                big_bgn = big_bgn.add(new BigInteger("1"));
            }
        }catch(java.lang.RuntimeException e){
            // A bgn or end that cannot be parsed fails before the loop, so the failure is printed
            // and the list returned is empty.
            System.out.println("areatolist : " + e.toString());
        }
        return list;
    }
    
    /**
     * 根据票据种类过滤列表数据
     * @param list
     * @param billType
     * @return
     */
    public static List filterListByBillType(List list, String billType){
        // A null or empty billType returns the input list itself without filtering.
        if(billType == null || billType.equalsIgnoreCase("")){
            return list;
        }else if( list!=null && list.size()>0 ){
            // Otherwise a new list holds the rows whose billtype_id matches billType ignoring
            // case. The rows are the same objects as in the input, not copies.
            List newList = new ArrayList();
            for( int i=0; i<list.size(); i++){
                XMLData tempData = (XMLData)list.get(i);
                String newBillType = UIValueToDBValue(tempData.get( "billtype_id"), "");
                if(newBillType.equalsIgnoreCase(billType)){
                    newList.add(tempData);
                }
            }
            return newList;
        }else{
            // A null or empty input list is returned as it is.
            return list;
        }
    }
    
    public static void operateBillQuotient(String tableName, String rg_code, 
            String en_id, String twobgn, String twoend, GeneralDAO dao) throws Exception{
    }
    
    /**
     * 取得售价簿最大打印行数
     * @return 最大打印行数
     */
    public static int getPriceBook(){
        return 100;
    }
    
    /**
     * 根据模块和按钮代码设置按钮是否可见
     * @param moduleID String
     * @param barPanel FToolBarPanel
     * @param buttonCode String
     * @param visiable boolean
     */
    public static void setButtonVisiable(String moduleID, FToolBarPanel barPanel, String buttonCode, boolean visiable){
        
        //先从配置文件中取得IBS_Collection的BEAN
        BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
        // The collection service bean comes from its own configuration file on every call, without
        // the server-log branch that the parameter getters use.
        IBS_Collection beanCollection = (IBS_Collection)beanFac.getBean("UnTax.Collection_Service");
        
        //再根据按钮代码和模块ID取得按钮ID
        String buttonId = beanCollection.getButtonIDByCodeAndMID(buttonCode, moduleID);
        // If no button id is found for the code and module, a message is printed and the toolbar
        // is left unchanged.
        if( buttonId == null){
            System.out.println("=========================取得按钮的ID失败=========================");
            return;
        }
        
        // The button is found on the toolbar panel by that id. If it is missing, a message is
        // printed and the method returns without changing anything.
        FButton setButton =  (FButton)barPanel.getSubControl(buttonId);
        if( setButton == null){
            System.out.println("=========================取得按钮失败=========================");
            return;
        }
        setButton.setVisible(visiable);
    }
    
    /**
     * Description:根据票据类型id取得领用码的位数
     * @param billTypeId 票据类型id
     * @return 领用码的位数
     */
    public static String getPackNumByBillTypeId(String billTypeId){
        // A null or empty bill type returns "0" without looking up the backend bean.
        if(billTypeId==null||billTypeId.equals("")){
            return "0";
        }
        IBS_BackgroundUtil bean = null;
		// Bean lookup shared by all parameter getters: outside server-log mode the Spring factory
		// from BEAN_CONF_URL supplies the bean; otherwise SessionUtil returns the server bean
		// under the same name. Nothing is cached, so every call repeats the lookup.
		if( !SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL) ;
			bean = (IBS_BackgroundUtil)factory.getBean(BEAN_SERVER_URL) ;
		}else {
			bean = (IBS_BackgroundUtil)SessionUtil.getServerBean(BEAN_SERVER_URL) ;
		}    	
        return bean.getPackNumByBillType(billTypeId);
    }
    
    private void initBO(){
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			backGroundUtilBean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			backGroundUtilBean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
    }
    
    /**
     * 取得后提任务FLAG
     * @return String 1:后提
     */
    public static String getTaskParm(){
		// Uses the same two-way bean lookup and returns the task flag string exactly as the bean
		// gives it.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
        return bean.getTaskFlag();
    }     
    //取得系统参数 untax_receive_param_ 经办人收取票据
    public static String getUntaxReceiveParm(){
		// Same lookup; returns the receive-by-handler flag as the bean reports it.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
        return bean.getUntaxReceiveFlag();
    }
    //取得系统参数 untax_billverify_flag_作废审核
    public static String getUntaxBillVerify(){
		// Same lookup; returns the void-verification flag from the bean.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
        return bean.getUntaxBillVerify();
    }
        
    
    //取得系统参数 untax_samemoneyflag票据、现金同号
    public static String getUntaxSameMoneyFlag(){
		// Same lookup; returns the bill-and-cash same-number flag from the bean.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
        return bean.getUntaxSameMoneyFlag();
    }
    
    //无票填开仍能领购
    public static String getNosourceFlag(){
		// Same lookup; returns the flag for whether purchase is still allowed without issued
		// bills.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
        return bean.getNosourceFlag();
    }
    
    //付款单位与收款单位不能相同
    public static String  getuntax_sameofEn(){
		// Same lookup; returns the flag for whether payer and payee may be the same unit.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
        return bean.getuntax_sameofEn();
    }    
    
    /**
     * Description:银行采集入库后自动打印领用单
     * @return 表示是否自动打印领用单.可供选择如下:Y-自动打印领用单 N-不自动打印领用单
     */
    public static String  getuntax_bankcollectinputprintflag(){
		// Same lookup; returns the Y or N auto-print flag described above, exactly as stored.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
        return bean.getuntax_bankcollectinputprintflag();
    }
        
    /**
     * Description:修改银行修改征收率的时间，0-打印票据前；1-出入库后
     * @return 0-打印票据前；1-出入库后
     */
    public static String  getuntax_bankgatherchangetime(){
		// Same lookup; returns the timing value "0" or "1" described above, exactly as stored.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}
        return bean.getuntax_bankgatherchangetime();
    }
    
    /**
     * Description:根据长度字符取得分包长度
     * @param len char[] 四位长度字符
     * @param format 进制，"10"为十进制，否则按十六进制
     * @return 分包长度
     */
    public static int getPackLength(char[] len, String format){
        // Only len[0] to len[3] are read, most significant first. Example: "00FF" with a format
        // other than "10" gives 15 + 15*16 = 255, and "0123" with "10" gives 123. A null format
        // also selects base 16. An array shorter than four characters throws
        // ArrayIndexOutOfBoundsException.
        int length = 0;
        if(format != null&&format.equals("10")){
            length = charToInt(len[3])+
            		 charToInt(len[2])*10+
            		 charToInt(len[1])*10*10+
                     charToInt(len[0])*10*10*10;
        }else{
            // Each position is weighted by a power of 16, so the largest four-character value is
            // "FFFF", which is 65535.
            length = charToInt(len[3])+
            		 charToInt(len[2])*16+
            		 charToInt(len[1])*16*16+
                     charToInt(len[0])*16*16*16;
        }
        return length;
    }
    
    /**
     * The letters A–F in either case map to 10–15. Any other character is parsed as a single
     * digit, so '0'–'9' give their value and anything else throws NumberFormatException. Letters
     * are accepted in decimal mode too: "00A0" with "10" gives 10*10 = 100.
     */
    private static int charToInt(char c){
		int i;
		switch (c) {
			case 'A':
			case 'a':
				i = 10;
				break;
			case 'B':
			case 'b':
				i = 11;
				break;
			case 'C':
			case 'c':
				i = 12;
				break;
			case 'D':
			case 'd':
				i = 13;
				break;
			case 'E':
			case 'e':
				i = 14;
				break;
			case 'F':
			case 'f':
				i = 15;
				break;
			default :
				i = Integer.parseInt(String.valueOf(c));
			break;
		}
                return i;
        }
    
    /**
     * Appends the characters in array order, giving the same text as new String(c).
     */
    public static String  charToString(char[] c){
        StringBuffer buffer = new StringBuffer();
        for(int i =0;i<c.length;i++){
            buffer.append(c[i]);
        }
        return buffer.toString();
    }
    
    /**
     * Description:将i+4转换为前面补0的大写十六进制字符串
     *
     * @param i int
     * @return String
     */
    public static String intToHexString(int i){
        // Adds 4 before converting. Example: 252 gives 256, then "100", then "0100"; 12 gives 16,
        // then "10", then "0010". Results above four hex digits are not cut, and a negative sum
        // such as i = -5 gives "FFFFFFFF".
        StringBuffer hex = new StringBuffer();
        hex.append(Integer.toHexString(i+4));
        // Zeros are inserted at the front until the length reaches four; text already that long is
        // left unchanged.
        for(int j =hex.length();j<4;j++){
            hex.insert(0,"0");
        }
        return hex.toString().toUpperCase();
    }
    
    public static String replace(String originString, String oldString, String newString)
    
    {
         
         // Works on a copy of the reference, and each replacement builds a new string.
         String getstr=originString;
         
         int index=getstr.indexOf(oldString);
         
         while(index>-1)
         
         {
             
             // Example: replace("a.b.c", ".", "/") finds index 1 and gives "a/b.c". The search
             // resumes at 2, finds index 3 and gives "a/b/c", and then finds nothing.
             getstr=getstr.substring(0,index)+
             
                    newString+getstr.substring(index+oldString.length(),getstr.length());
             
             // 从替换内容之后继续查找，避免newString中包含oldString时反复替换
             index=getstr.indexOf(oldString,index+newString.length());
             
         }
         
         return getstr;
        
    }
    
    /**
     * Formats the current time with the given SimpleDateFormat pattern. For example, "yyyy-MM-dd"
     * gives the current date, and a malformed pattern makes the SimpleDateFormat constructor throw
     * IllegalArgumentException.
     */
    public static String getDate(String dateformat){
        Date myDate=new Date(System.currentTimeMillis());
        SimpleDateFormat sDateformat = new SimpleDateFormat(dateformat);
        return sDateformat.format(myDate).toString();
    }
    
    public static void writeLog(String writestr,String bank_code){
        StringBuffer strBufErr=new StringBuffer();
        // The timestamp is followed by the text with no separator, and the line ends with CR LF.
        strBufErr.append(getDate("yyyy/MM/dd HH:mm:ss"));
        strBufErr.append(writestr);
        strBufErr.append("\r\n");
        try{
            // Appends to banklog/<bank_code>socketlog.txt relative to the working directory, for
            // example banklog/01socketlog.txt for bank code "01". FileWriter does not create the
            // banklog directory, so if it is missing the write fails inside writeFile.
            Util.writeFile("banklog/"+bank_code+"socketlog.txt",strBufErr.toString());
        }catch(IOException ioe){
            System.out.print("写日志异常！");
            ioe.printStackTrace();
        }
     }
     
    /**
     * Opens the file in append mode, writes the text and returns true. On an IOException it prints
     * a message to standard error and returns false instead of throwing.
     */
    public static boolean writeFile(String filename,String inputText) throws IOException {
        FileWriter fw = null;
        try {
            fw = new FileWriter(filename,true);
            fw.write(inputText);
            fw.close();
            return true;
        } catch (IOException e) {
            System.err.println("文件打开失败");
            return false;
        } finally {
            // The finally block closes the writer again if it was opened, so a failed write still
            // releases the file; close errors here are ignored.
            if (fw != null)
                try {
                    fw.close();
                } catch (IOException e) {
                }
        }
    }
    
    /**
     * Same bean lookup; returns the backend's setting for permitting a second unit.
     */
    public static String getPermitSecondEN(){
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}   	
        return bean.getPermitSecondEN();
    }
    
    /**
     * Same bean lookup; returns the charge-standard setting from the backend.
     */
    public static String getChargeStand(){
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}  
        return bean.getChargeStand();
    }
    
    /**
     * Same bean lookup; returns the item-cost setting from the backend.
     */
    public static String getItemCost(){
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}  
        return bean.getItemCost();
    }
    
    public static String getUserPara(String sKey, String sDefaultValue){
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}  
		
		String sPara = bean.getUserPara(sKey);
		// An empty string from the bean means the key has no value, and then sDefaultValue is
		// returned; any non-empty value is returned as it is.
		return sPara.equals("") ? sDefaultValue : sPara;
    }
    
    //获取数据库时间
    public static String getDataBaseTime(){
		// Same bean lookup; the time string and its format come from the backend, not from the
		// local clock that getDate uses.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}  
		return bean.getDataBaseTime();
    }
    
    //获取数据库日期
    public static String getDataBaseDate(){
		// Same bean lookup; returns the database date string as the backend formats it.
		IBS_BackgroundUtil bean = null;
		if (!SessionUtil.isServerLog()) {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(BEAN_CONF_URL);
			bean = (IBS_BackgroundUtil) factory.getBean(BEAN_SERVER_URL);
		} else {
			bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(BEAN_SERVER_URL);
		}  
		return bean.getDataBaseDate();
    }
    
}
