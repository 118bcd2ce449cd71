/*
 * Module panel that lists printing houses and filters them by one selected printing-house id.
 * initize loads the XML layout, creates a query panel and a list panel from view ids in
 * ConfigUtil, and places them in the qTable and lTable sub-panels before the first refreshDb.
 * refreshDb turns the query panel's printery_id value into a whereSql fragment, asks the
 * IBS_BillPrintery service for matching rows and puts them into lTable. UI_BillPrintery_Edit reads
 * lTable's selection and calls refreshDb after a save.
 */
package com.milatec.untax.billbaseinfo.ui;

import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrintery;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BillPrintery_Main extends FModulePanel  {
    private FQueryPanel qTable ;
    /**
     * Public because the edit dialog reads getSelectedData() from it to pre-fill Mod mode.
     */
    public FListPanel lTable;
    private String urlType;

    public void initize()
    {
        try
        {
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/billbaseinfo/xml/BillPrintery_Main.xml");
            FPanel panel = (FPanel)factory.createControlById("panel_main");

            qTable = new FQueryPanel();
            qTable.create(ConfigUtil.getStrViewObject("billprintery","search_id"));
            FPanel panelOutTable= (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            lTable = new FListPanel();
            lTable.create(ConfigUtil.getStrViewObject("billprintery","table_id"));
            panelOutTable= (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);

            // Must follow the creation of qTable, since refreshDb reads its printery_id control;
            // the panel is added and sized only after the first load.
            refreshDb();
            this.add(panel);
            this.createToolBar();
            this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
            this.setVisible(true);
        }
        catch (Exception err)
        {
            System.out.println("err : "+err.toString());
        }

    }
    public void refreshDb()
    {
        // The main frame shows a wait cursor during the load; the finally block restores it on
        // success and on either failure path.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillPrintery_Conf.xml");
            IBS_BillPrintery beanBillPrintery = (IBS_BillPrintery)beanfactory.getBean("UnTax.BillPrintery_Service");
            String whereSql="";
            // No filter is applied when the converted printery_id value is an empty string, and
            // whereSql stays "".
            if (!Util.UIValueToDBValue(((FTreeAssistInput) qTable.getSubControl("printery_id")).getValue(),"").equalsIgnoreCase(""))
            {
                // Single quotes are doubled before the value is embedded, so a value a'b yields "
                // and chr_id = 'a''b'".
                whereSql=" and chr_id = '"+ Util.UIValueToDBValue(((FTreeAssistInput) qTable.getSubControl("printery_id")).getValue(),"").replace("'", "''")+"'";
            }
            XMLData tempData=new XMLData();
            tempData.put("whereSql",whereSql);

            List lstData=beanBillPrintery.getBillPrinteryList(tempData);
            // The list is replaced only when the service call succeeds; on failure the previous
            // rows stay and an error box is shown.
            lTable.setData(lstData);
        }

        catch (org.springframework.beans.BeansException e)
        {
            System.out.println("err : "+e.toString());
            new MessageBox("刷新数据失败：" + e.getMessage(), 1, 1).show();
        }
        catch (Exception e)
        {
            System.out.println("err : "+e.toString());
            new MessageBox("刷新数据失败：" + e.getMessage(), 1, 1).show();
        }
        finally
        {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

}
