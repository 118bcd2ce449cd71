/*
 * Shows a paged list of fee-collection settings. initize builds the layout from an XML file,
 * creates the query and list views from view ids in config, registers this panel as the page
 * roller's Rollable and loads page 1. refreshDb queries the service with page index, page size and
 * the bank type and pay method filters, fills lTable and sets the roller's total; jump stores a
 * new page index and reloads. lTable, pageIndex and pageRows are public because the edit dialog
 * reads the selected row and reloads the same page after saving.
 */
package com.milatec.untax.basedata.poundageset.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.poundageset.ibs.IBS_PoundageSet;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_PoundageSet_Main extends FModulePanel implements Rollable {
    private static final long serialVersionUID = 1L;
    private FQueryPanel qTable;      //查询Panel
    public FListPanel lTable;        //查询列表Panel
    //以下是查询与列表视图的id值
    private static String UNTAX_BILLPLANL_SEACH_ID ;
    /**
     * Static, so each initize overwrites both ids for every instance; both are read from the
     * "PoundageSet" config entry.
     */
    private static String UNTAX_BILLPLANL_TABLE_ID ;

    /**
     * 1-based; starts at 1 and is changed only by jump.
     */
    public int pageIndex = 1;       //当前页
    public FPageRoller pageRoller;  //分页Panel
    /**
     * Stays 0 until initize reads it from the page roller.
     */
    public int pageRows = 0;        //页大小
    public FTreeAssistInput banktype;  //银行档案类别
    public FComboBox paytype;     //支付方式

    /**
    * 本主类初始化主方法
    * */
    public void initize(){
        try{
            //获得代收手续费设置Panel的Xml配置
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/poundageset/xml/PoundageSet_Main.xml");
            //获取主Panel
            FPanel panel = (FPanel)factory.createControlById("panel_main");
            //以下代码通过配置文件生成查询列表界面
            UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("PoundageSet", "search_id");
            UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("PoundageSet", "table_id");
            qTable = new FQueryPanel() ;
            qTable.create(UNTAX_BILLPLANL_SEACH_ID);
            FPanel panelOutTable = (FPanel)panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            lTable = new FListPanel();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID);
            panelOutTable = (FPanel)panel.getSubControl("lTable");
            panelOutTable.add(lTable);
            //组件赋值
            banktype = (FTreeAssistInput) panel.getSubControl("banktype");
            paytype = (FComboBox) panel.getSubControl("paytype");

            //以下代码实现数据分页显示
            pageRoller = (FPageRoller) panel.getSubControl("page_detail");
            pageRows = pageRoller.getPageRows();  //从配置文件中获取页大小
            pageRoller.setRollable(this);
            // The first load runs before the panel is added and the toolbar built; an exception
            // anywhere in initize is only printed, leaving the rest undone.
            refreshDb(pageIndex, pageRows);
            add(panel);
            //工具栏加载
            createToolBar();

            //设置界面大小，并设为可见
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            setVisible(true);
        }catch(Exception err){
            System.out.println("err : " + err.toString());
        }
    }
    /**
    *从数据库中取数据,更新列表
    * @param pageIndex 页索引
    * @param pageRows 页大小
    * @return 返回总记录数
    * */
    public int refreshDb(int pageIndex, int pageRows) {
        int retCount = 0;
        // The wait cursor is reset in the finally block on every path, including the early
        // returns.
        Global.mainFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR));
        try {
            BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/poundageset/conf/PoundageSet_Conf.xml");
            IBS_PoundageSet beanPoundageSet = (IBS_PoundageSet) beanfactory.getBean("UnTax.PoundageSet_Service");
            XMLData xmlCondition = new XMLData();
            xmlCondition.put("pageIndex", String.valueOf(pageIndex));
            xmlCondition.put("pageRows", String.valueOf(pageRows));
            // Filters are passed as the controls' raw values, which may be null when nothing is
            // chosen.
            xmlCondition.put("banktype",this.banktype.getValue());
            xmlCondition.put("paytype", this.paytype.getValue());

            List lstData = beanPoundageSet.getPoundageSet(xmlCondition);

            List result = (List) lstData.get(1);    //后台返回的第二个参数为数据

            // Element 0 is the total row count, parsed from its string form; a non-numeric value
            // throws into the generic catch, which clears the list.
            retCount = Integer.parseInt(lstData.get(0).toString());     //后台通过接口返回的第一个参数为记录总数Retcount
            //结果为空时清空当前列表
            if (result == null || result.size() < 1) {
               lTable.removeData();
               retCount = 0;
            }

           //将查询结果显示到列表
            lTable.setData(result);
            pageRoller.setTotalRows(retCount);    //将FPageRoller控件的roller值设为总记录数
        } catch (BeansException e) {
            System.out.println("err : " + e.toString());
            return retCount;
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
            lTable.removeData();
            new MessageBox("查询数据失败：" + e.getMessage(), 2, 1).show();
            return retCount;
        }
        finally {
            Global.mainFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
        }
        return retCount;
    }
    /**
    切换页索引所触发事件  <p>FPageRoller</p>
    * */
    public int jump(int pageIndex, int pageRows) {
        int ret = 0;
        try {
            // The index is stored before reloading so a later refresh from the edit dialog stays
            // on this page; the return value is the total from refreshDb.
            this.pageIndex = pageIndex;
            ret = refreshDb(pageIndex, pageRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
