/*
 * Swing module panel that queries records, shows them in a paged list, and shows the files of a
 * checked record as a strip of icons that can be opened. initize builds the controls from an XML
 * layout and two view definitions read through ConfigUtil, then fills the list once through
 * initlTable. Page changes arrive through the Rollable jump callback. jump calls refreshDb, which
 * gathers the filter fields into an XMLData condition and asks the IBS_FileByManageQry service,
 * obtained from Spring, for one page. Clicks on the record list and on the file strip both reach
 * mouseClicked. It loads a record's files through the shared InputOb_Operation and opens a file on
 * double-click or from a popup menu.
 */
package com.milatec.untax.querystat.filebymanageqry.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.TableConstraints;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.filebymanage.operation.InputOb_Operation;
import com.milatec.untax.querystat.filebymanageqry.ibs.IBS_FileByManageQry;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MyCellRenderer;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

import org.springframework.beans.factory.BeanFactory;

public class UI_FileByManageQry_Main extends FModulePanel
   implements Rollable
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Condition panel built from the view definition read under the key main_top and placed in the
    * qTable sub-panel.
    */
   private FQueryPanel qTable;
   /**
    * Record list built from the main_detail view definition; its id "list" is how mouseClicked
    * recognises clicks on it, and refreshDb and initlTable replace its data.
    */
   public FListPanel lTable;
   /**
    * Filter inputs are looked up by id in initize, and refreshDb copies each non-null value into
    * the query condition.
    */
   public FTextField ftxtChr_code;

   public FComboBox fcmbChr_type;
   public FTreeAssistInput ftreeChr_name;
   public FTextField ftxtChr_key;
   /**
    * Start and end of the first date range; refreshDb sends the range as Sh_date and Sh_enddate
    * only when both are set.
    */
   public FTimeChooser ftimeSh_date;
   public FTimeChooser ftimeSh_enddate;
   
   /**
    * Second date range, sent as Si_date and Si_enddate under the same both-ends rule.
    */
   public FTimeChooser ftimeSi_date;
   public FTimeChooser ftimeSi_enddate;
   
   /**
    * Updated by jump before each refresh; refreshDb itself takes the page number as an argument.
    */
   public int iPageIndex = 1;
   public FPageRoller pageRoller;
   /**
    * Rows per page as configured on pageRoller, read in initize; it stays 0 until then.
    */
   public int iPageRows = 0;
   
   /**
    * Strip of file names for the checked record; refreshDb empties it at the end of every call and
    * listClicked refills it.
    */
   private FList file_list = null;
   
   public FLabel flblTitle;
   
   /**
    * Shared file helper: listClicked loads a record's files through it, and mouseClicked opens the
    * chosen file name with it.
    */
   public InputOb_Operation op = new InputOb_Operation();
   
   /**
    * View definition strings read from ConfigUtil in initize; because they are static, each new
    * panel overwrites them for all instances.
    */
   private static String FileByManageMain_top = null;
   private static String FileByManageMain_qry = null;

   public UI_FileByManageQry_Main()
   {
      super();
   }

   public void initize()
   {
      try
      {
         UIControlFactory f = new UIControlFactory("com/milatec/untax/querystat/filebymanageqry/xml/UI_FileByManageQry_Main.xml");
         FPanel panel_main = (FPanel)f.createControlById("panel_main");

         //创建上查询表
         FileByManageMain_qry = ConfigUtil.getStrViewObject("FileByManageQry","main_top");
         
         //创建下查询表
         FileByManageMain_top = ConfigUtil.getStrViewObject("FileByManageQry","main_detail");
         
         qTable = new FQueryPanel();
         qTable.create(FileByManageMain_qry);
         FPanel p1 = (FPanel)panel_main.getSubControl("qTable");
         p1.add(qTable);
         
         lTable = new FListPanel();
         lTable.create(FileByManageMain_top);
         p1 = (FPanel)panel_main.getSubControl("up");
         p1.add(lTable);
         // mouseClicked matches the id "list" to send a left click to listClicked.
         lTable.setId("list");
          
         ftxtChr_code = (FTextField)panel_main.getSubControl("chr_code");
         fcmbChr_type = (FComboBox)panel_main.getSubControl("chr_type");
         ftxtChr_key = (FTextField)panel_main.getSubControl("chr_key");
         ftreeChr_name = (FTreeAssistInput)panel_main.getSubControl("chr_name");
         ftimeSh_date = (FTimeChooser)panel_main.getSubControl("bgn_date");
         ftimeSh_enddate = (FTimeChooser)panel_main.getSubControl("end_date");
          
         ftimeSi_date = (FTimeChooser)panel_main.getSubControl("sbgn_date");
         ftimeSi_enddate = (FTimeChooser)panel_main.getSubControl("send_date");
         flblTitle = (FLabel)panel_main.getSubControl("title");
         
         // Both lTable and file_list get a RefMouseAdapter on this panel, and mouseClicked tells
         // their clicks apart by the ids "list" and "filelist".
         this.lTable.addMouseListener(new RefMouseAdapter(this));
         
         FPanel fp2 = (FPanel)panel_main.getSubControl("down");
         file_list = new FList();
         
         // VERTICAL_WRAP together with setVisibleRowCount(1) below lays the files out in one
         // horizontal row, one 120-by-80 cell per file; the popup position in mouseClicked depends
         // on that fixed cell width.
         file_list.setLayoutOrientation(FList.VERTICAL_WRAP);
         FScrollPane faitem = new FScrollPane(file_list);
         fp2.addControl(faitem, new TableConstraints(1, 3, true));
         
         //为file_list设置图标
         MyCellRenderer mm = new MyCellRenderer();
         file_list.setFixedCellHeight(80);
         file_list.setFixedCellWidth(120);
         // With these settings each cell shows its icon centred and the file name beneath it.
         mm.setVerticalTextPosition(SwingConstants.BOTTOM);
         mm.setHorizontalTextPosition(SwingConstants.CENTER);
         mm.setHorizontalAlignment(SwingConstants.CENTER);
         mm.setVerticalAlignment(SwingConstants.CENTER);
         
         file_list.setAutoscrolls(true);
         // Dragging is enabled through a property-based TransferHandler for the property ss.
         file_list.setTransferHandler(new TransferHandler("ss"));
         file_list.setDragEnabled(true);
         file_list.setCellRenderer(mm);
         file_list.addMouseListener(new RefMouseAdapter(this));
         file_list.setId("filelist");
         file_list.setVisibleRowCount(1);
          
         pageRoller = (FPageRoller) panel_main.getSubControl("page_detail");
         // The page size comes from the roller's configuration, and registering this panel as
         // Rollable makes the roller call jump when the page changes.
         iPageRows = pageRoller.getPageRows();
         pageRoller.setRollable(this);
          
         //初始化列表
         initlTable();
         
         this.add(panel_main);
         createToolBar();
          
         // The panel is sized to the whole screen.
         this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
         this.setVisible(true);           
      }
      catch (Exception e)
      {
      }
   }
   
   
   /**
    * Handles clicks from both lTable and file_list. The source id is read through a reflective
    * call to its public getId method, and only for left clicks, so for any other button id stays
    * empty. If the source has no getId, the error is logged and the click is ignored.
    */
   public void mouseClicked(MouseEvent e)
   {
      String id = "";
      if (e.getButton() == MouseEvent.BUTTON1)
      {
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
      }
      
      // A left click on the record list reloads the files of the first checked row.
      if (id.equalsIgnoreCase("list") && (e.getButton() == MouseEvent.BUTTON1))
      {
         listClicked();
      }
      
      // A double left click on a selected file opens it by its displayed name.
      if(id.equalsIgnoreCase("filelist") && e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1
         && file_list.getSelectedValue() != null)
      {
         String fileName = file_list.getSelectedValue().toString();
         op.openFile(fileName);
      }
      
      // This branch does not check the source id, so the menu appears whenever file_list has a
      // selection, even for a right click on lTable.
      if (file_list.getSelectedValue() != null && e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3)
      {
         JPopupMenu popupmenu = new JPopupMenu();
         JMenuItem menuItem = new JMenuItem("打开");
         popupmenu.add(menuItem);
         int i = file_list.getSelectedIndex();
         if(i >= 0)
         {
            // The menu goes at the right edge of the selected cell: for index 2 with 120-pixel
            // cells, x is 120*3 = 360, and y is 20.
            popupmenu.show(file_list, file_list.getFixedCellWidth()*(i+1), 20);
         }
         
         //菜单项的相应
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               String fileName = file_list.getSelectedValue().toString();
               op.openFile(fileName);
            }
         });
      }
   }
   
   /**
    * Uses only the first checked row, and with none checked nothing changes. For that row it calls
    * op.deleteAllFile, then getOBByFileId with the row's chr_id, then puts op.getTempFile() into
    * file_list.
    */
   public void listClicked()
   {
      List lstMainData = this.lTable.getSelectedDataByCheckBox();
      XMLData retData = null;
      if ((lstMainData == null) || (lstMainData.size() <= 0))
      {
      }
      else
      {
         retData = ((XMLData)lstMainData.get(0));
         op.deleteAllFile();
         op.getOBByFileId(retData.get("chr_id").toString());
         file_list.setListData(op.getTempFile());
      }
      
   }
   
   /**
    * 初始化列表数据
    */
   public void initlTable()
   {
      // Loads the unfiltered list through getFileDataList, and a null or empty result leaves
      // lTable as it was. The factory comes from getSpringBeanFactory, while refreshDb uses
      // getBeanFactory on the same configuration file.
      try
      {
         BeanFactory factoryBean = 
            BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/querystat/filebymanageqry/conf/FileByManageQry_Conf.xml");
          
         IBS_FileByManageQry fileByManageQryBean = 
            (IBS_FileByManageQry) factoryBean.getBean("UnTax.FileByManageQry_Service");
         java.util.List lstDb = fileByManageQryBean.getFileDataList();
         if ((lstDb == null) || (lstDb.size() <= 0)){
         }else{
            lTable.setData(lstDb);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Callback from pageRoller: it records the page, reruns the query and returns refreshDb's total
    * row count for the roller to show.
    */
   public int jump(int pageIndex, int pageRows)
   {
      int ret = 0;
      try
      {
         this.iPageIndex = pageIndex;
         ret = refreshDb(pageIndex, pageRows);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return ret;
   }

   /**
    * Runs one paged query from the current filter values and returns the total row count, not the
    * page size. The wait cursor is set on the main frame for the call and restored in finally,
    * even on failure.
    */
   public int refreshDb(int pageIndex, int pageRows)
   {
      int retCount = 0;

      Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try
      {
         XMLData xmlCondition = new XMLData();
         // With only a start date chosen, neither Sh key is added.
         if(this.ftimeSh_date.getValue()!=null && this.ftimeSh_enddate.getValue()!=null)
         {
            xmlCondition.put("Sh_date", this.ftimeSh_date.getValue().toString());
            xmlCondition.put("Sh_enddate", this.ftimeSh_enddate.getValue().toString());
         }
         
         if(this.ftimeSi_date.getValue()!=null && this.ftimeSi_enddate.getValue()!=null)
         {
            xmlCondition.put("Si_date", this.ftimeSi_date.getValue().toString());
            xmlCondition.put("Si_enddate", this.ftimeSi_enddate.getValue().toString());
         }
         
         if (this.ftxtChr_code.getValue() != null)
         {
            xmlCondition.put("chr_code", this.ftxtChr_code.getValue());
         }
         if (this.fcmbChr_type.getValue() != null)
         {
            xmlCondition.put("chr_type", this.fcmbChr_type.getValue());
         }
         if (this.ftxtChr_key.getValue() != null)
         {
            xmlCondition.put("chr_key", this.ftxtChr_key.getValue());
         }
         if (this.ftreeChr_name.getValue() != null)
         {
            xmlCondition.put("chr_name", this.ftreeChr_name.getValue().toString());
         }
         
         // The service bean is looked up again on every refresh.
         BeanFactory beanFactory = 
                     BeanFactoryUtil.getBeanFactory(
          "com/milatec/untax/querystat/filebymanageqry/conf/FileByManageQry_Conf.xml");
         IBS_FileByManageQry beanFileByManageQry = (IBS_FileByManageQry) beanFactory
            .getBean("UnTax.FileByManageQry_Service");
         // Paging values go as strings; for example, page 2 of 20 rows becomes pageIndex "2" and
         // pageRows "20".
         xmlCondition.put("pageIndex", String.valueOf(pageIndex));
         xmlCondition.put("pageRows", String.valueOf(pageRows));
         // The service returns a two-element list: index 0 holds the total count and index 1 the
         // rows of the requested page.
         List lstData = beanFileByManageQry.getFileByManageQryList(xmlCondition);
         List result = null;
         if (lstData != null)
         {
            result = (List)lstData.get(1);
         }

         retCount = Integer.parseInt(lstData.get(0).toString());
         // An empty page forces the count to 0 even if index 0 reported more, so the roller shows
         // no rows.
         if ((result == null) || (result.size() < 1))
         {
            this.lTable.removeData();
            retCount = 0;
         }
         this.lTable.setData(result);
         this.pageRoller.setTotalRows(retCount);
      }
      catch (Exception e)
      {
         System.out.println("err : " + e.toString());
         e.printStackTrace();
      }
      finally
      {
         Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
      // The file strip is emptied after every refresh, successful or not, and stays empty until a
      // record is clicked again.
      file_list.setListData(new String[] { });
      return retCount;
   }
}
