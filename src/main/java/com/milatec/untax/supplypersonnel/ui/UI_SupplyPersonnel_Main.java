/*
 * Builds a screen that lists withholding personnel records, page by page, and runs the toolbar
 * actions on them. initize lays out the panel from an XML layout and wires a query panel, the
 * list, a page roller and several filter controls, then does the first refresh. Each action reads
 * the list's checkbox selection, asks for confirmation where needed, calls the shared
 * SupplyPersonnel_Operation instance and then reloads the list through refreshDb. refreshDb turns
 * the paging fields and filter values into one condition record, fetches one page and passes the
 * total count to the roller. The roller calls back through jump, which only reloads once refreshDb
 * has run at least once.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.desktop.Desktop;
import com.milatec.pf.framework.desktop.MenuFile;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.List;

public class UI_SupplyPersonnel_Main extends FModulePanel implements Rollable {

    private static final long serialVersionUID = 1L;

    /**
     * Query panel built from the "main_qry" view setting and placed in the "qTable" sub-panel.
     */
    private FQueryPanel qTable;

    /**
     * Result list; its checkbox selection is the input to modify, delete, audit, back, unaudit and
     * print.
     */
    public FListPanel lTable;

    //单据状态
    public FComboBox cmbxstatus;

    //是否登记
    public FComboBox registerflag;

    //是否打印
    public FComboBox printflag;
    
    /**
     * Set in initize from getModuleID; passed to the edit dialogs and to every operation call.
     */
    String module_id;

    public FPageRoller fprRoller; //分页控件


    /**
     * Rows per page; refreshDb re-reads it from the roller before each query, so the value jump
     * stores is overwritten.
     */
    public int iPageRows = 0; //每页显示的记录条数


    public int iPageIndex = 1; //当前页号

    /**
     * Counts refreshDb calls, starting at 1; jump reloads only when it is above 1.
     */
    public int iTimes = 1;

    private FTextField chr_name;

    /**
     * Stays null until initize runs, which is why refreshDb checks it before reading it.
     */
    private FTreeAssistInput ien_id = null;

    private FTreeAssistInput item_id = null;

    /**
     * Button code for print; setButtonVisable maps it to the toolbar button id for this module.
     */
    private static final String BUTTON_PRINT = "400003108001009";

  //取代扣人员资料

  private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();

    /**
     * Does nothing; initize must run before any other method, since the controls and the roller
     * are still null until then.
     */
    public UI_SupplyPersonnel_Main() {
    }

  /**
   * 初始化
   */
  public void initize() {
    try {
        // Loads the control layout from the classpath; every sub-control below is looked up by id
        // in this layout.
        UIControlFactory factory = new UIControlFactory(
                "com/milatec/untax/supplypersonnel/xml/UI_SupplyPersonnel_Main.xml");
      
      FPanel panel = (FPanel)factory.createControlById("panel_main");

        module_id = getModuleID();

        fprRoller = (FPageRoller)panel.getSubControl("page_detail");
        // The page size is read before this panel is registered as the roller's Rollable, so it is
        // set before any jump callback arrives.
        iPageRows = fprRoller.getPageRows();
        fprRoller.setRollable(this);
        
        qTable = new FQueryPanel();
        qTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "main_qry")); 
        FPanel panelOutTable = (FPanel)panel.getSubControl("qTable");
        panelOutTable.add(qTable);
        

        lTable = new FListPanel();
        lTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "main")); 
        FPanel panelTable = (FPanel)panel.getSubControl("main");
        panelTable.add(lTable);
        
        cmbxstatus = (FComboBox)panel.getSubControl("cmbxstatus");

        
        registerflag = (FComboBox) panel.getSubControl("register_flag");
        // Each filter combo gets a RefValueChange bound to this panel, the same listener type used
        // for cmbxstatus below.
        registerflag.addValueChangeListener(new RefValueChange(this));
        
        printflag = (FComboBox) panel.getSubControl("printflag");
        printflag.addValueChangeListener(new RefValueChange(this));

        ien_id = (FTreeAssistInput) panel.getSubControl("ien_id");

        item_id = (FTreeAssistInput) panel.getSubControl("item_id");

        chr_name = (FTextField) panel.getSubControl("chr_name");
        

        // Collects the status codes into all_status and the titles of every status after the first
        // into status_name. With three statuses, for example, that gives 3 codes and 2 titles. An
        // empty list makes the second array size -1, and the catch below ends setup before the
        // panel is added.
        List statusModule = findModuleStatus();
        String[] all_status = new String[statusModule.size()];
        String[] status_name = new String[statusModule.size() - 1];
        for (int i = 0; i < statusModule.size(); i++) {
          all_status[i] = ( (XMLData) statusModule.get(i)).get("status_code").
              toString();
          if (i > 0) {
            status_name[i - 1] = ( (XMLData) statusModule.get(i)).get("display_title").
                toString() + ": ";
          }
        }
        // The combo is filled first so that the first status code can then be chosen as the
        // default value.
        setStatusCbx(cmbxstatus);
        cmbxstatus.setValue(all_status[0]);
        cmbxstatus.addValueChangeListener(new RefValueChange(this));
        add(panel);
        
        createToolBar();
        
        // Sizes the module to the full screen before it is shown and first loaded.
        setSize(Toolkit.getDefaultToolkit().getScreenSize());
        setVisible(true);
        //初始刷新
        refreshDb();
        
    } catch (Exception e) {
        // Any setup failure is only printed, so the module can be left partly built.
        e.printStackTrace();
    }
  }

  /**
   * Finds the clicked control's id by calling a no-argument getId on the event source through
   * reflection. If the source has no such method, the error is logged and the method returns. The
   * finally block restores the cursor on both paths.
   */
  public void mouseClicked(MouseEvent e) {
    String id = "";
    try {
      //更改光标为"忙"状态
      Global.mainFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
      java.lang.reflect.Method m = e.getSource().getClass().getMethod("getId",
          null);

      id = (String)m.invoke(e.getSource(), null);
    } catch (Exception e1) {
      LogClient.error(e1.getMessage());
      return;
    } finally {
      //更改光标为"正常"状态
      Global.mainFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }
    // The id is only printed; no action is taken for it.
    System.out.println(" mouseclicked -> " + id);
  }

  /**
   * doSearch 查询
   */
  public void doSearch() {

    refreshDb();

  }

  /**
   * doAdd 增加
   */
  public void doAdd() {
      // The add dialog gets the list, the module id and true; the list is reloaded right after the
      // call.
      new UI_SupplyPersonnel_Edit(this,lTable,module_id,true);
      refreshDb();
  }

  /**
   * doModify 修改
   */
  public void doModify() {
      //修改只能是单选
      if(lTable.getSelectedDataByCheckBox() != null && (lTable.getSelectedDataByCheckBox().size() == 1)) {
          //判断该代扣人员是否已经进行扣款,register_flag字段
          XMLData temp = (XMLData)lTable.getSelectedDataByCheckBox().get(0);
          // Only records whose register_flag is "0" may be edited; any other value stops here with
          // a message.
          if(!temp.get("register_flag").equals("0")) {
              MessageBox  msg = new MessageBox("该代扣人员信息已经进行扣款，不允许修改！",
                      2,1);
                      msg.setVisible(true);
              return;
          }
          // Opens the modify dialog with false; unlike doAdd, no refresh follows here.
          new UI_SupplyPersonnel_Mod(this,lTable,module_id,false);
      }
      else if(lTable.getSelectedDataByCheckBox() != null && (lTable.getSelectedDataByCheckBox().size() > 1)) {
          MessageBox  msg = new MessageBox("每次只能修改一条代扣人员数据！",
                  2,1);
                  msg.setVisible(true);
      }
      else {
          // Reached when the selection is null or empty.
          MessageBox  msg = new MessageBox("请选择所要修改的代扣人员数据！",
                  2,1);
                  msg.setVisible(true);
      }
  }

  /**
   * doDel 删除
   */
  public void doDel() {
      //可以删除多条数据
      if(lTable.getSelectedDataByCheckBox() != null && (lTable.getSelectedDataByCheckBox().size() > 0)) {
          MessageBox msg = new MessageBox("确定删除所选代扣人员数据？",
                  2,3);
          msg.setVisible(true);
          // The delete runs only when the confirmation box returns 1; any other result does
          // nothing.
          if(msg.result == 1) {
              try{
                  //删除操作
                  List supplyData = lTable.getSelectedDataByCheckBox();
                  // Deletes the records one at a time, each tagged with ModuleID. The first
                  // exception ends the loop, so the records before it have already been sent for
                  // deletion, the success message is not shown and the list is not reloaded.
                  for(int i=0;i<supplyData.size();i++){
                      XMLData temp = (XMLData)lTable.getSelectedDataByCheckBox().get(i);
                      temp.put("ModuleID",module_id);
                      op.deleteSupplyPersonnel(temp);
                  }
                  new MessageBox("您选择的代扣人员数据删除成功！",
                          2,1).show();
                  refreshDb();
              }
              catch (Exception e1) {
                  e1.printStackTrace();
                  new MessageBox(e1.getMessage(),
                          2,1).show();
              }
          }
      }
      else {
          MessageBox  msg = new MessageBox("请选择所要删除的代扣人员数据！",
                  2,1);
                  msg.setVisible(true);
      }
  }

  /**
   * doAudit 审核
   */
  public void doAudit() {
      //可以同时审核多条数据
      if(lTable.getSelectedDataByCheckBox() != null && (lTable.getSelectedDataByCheckBox().size() > 0)) {
          MessageBox msg = new MessageBox("确定操作此代扣人员数据?",
                  2,3);
         msg.setVisible(true);
          if(msg.result == 1) {
              try{
                  //审核操作
                  List list = lTable.getSelectedDataByCheckBox();
                  // The whole selection goes to the operation in one call together with the module
                  // id; the list is reloaded only if the call does not throw.
                  op.audit(list, module_id);
                  new MessageBox("成功操作所选择的批量代扣人员信息！",
                          3,1).show();
                  refreshDb();
              }
              catch(Exception e1) {
                  e1.printStackTrace();
                  new MessageBox(e1.getMessage(),
                          2,1).show();
              }
          }
      }
      else {
          MessageBox  msg = new MessageBox("请选择所要操作的代扣人员数据！",
                  2,1);
                  msg.setVisible(true);
      }
  }

  /**
    * doBack 退回
    */
   public void doBack() {
       //可以同时操作多条数据
       if(lTable.getSelectedDataByCheckBox() != null && (lTable.getSelectedDataByCheckBox().size() > 0)) {
           MessageBox msg = new MessageBox("确定退回所选择的代扣人员数据",
                   2,3);
          msg.setVisible(true);
           if(msg.result == 1) {
               try{
                   //退回操作
                   List list = lTable.getSelectedDataByCheckBox();
                   // Same flow as doAudit: confirm, pass the whole selection in one call, then
                   // reload.
                   op.back(list, module_id);
                   new MessageBox("成功操作所选择的批量代扣人员信息！",
                           3,1).show();
                   refreshDb();
               }
               catch(Exception e1) {
                   e1.printStackTrace();
                   new MessageBox(e1.getMessage(),
                           2,1).show();
               }
           }
       }
       else {
           MessageBox  msg = new MessageBox("请选择所要退回的代扣人员数据！",
                   2,1);
                   msg.setVisible(true);
       }
   }

   /**
    * doUnAudit 反审核
    */
   public void doUnAudit() {
       //可以同时操作多条数据
       if(lTable.getSelectedDataByCheckBox() != null && (lTable.getSelectedDataByCheckBox().size() > 0)) {
           MessageBox msg = new MessageBox("确定撤销所选择的代扣人员数据",
                   2,3);
           msg.setVisible(true);
           if(msg.result == 1) {
               try{
                   //取消审核
                   List list = lTable.getSelectedDataByCheckBox();
                   // Same flow again, with the unaudit operation.
                   op.unaudit(list, module_id);
                   new MessageBox("成功操作所选择的批量代扣人员信息！",
                           3,1).show();
                   refreshDb();
               }
               catch(Exception e1) {
                   e1.printStackTrace();
                   new MessageBox(e1.getMessage(),
                           2,1).show();
               }
           }
       }
       else {
           MessageBox  msg = new MessageBox("请选择所要撤销的代扣人员数据！",
                   2,1);
                   msg.setVisible(true);
       }
   }

  /**
   * Opens another module whose id comes from this menu entry's templetModule parameter.
   */
  public void doSupplytemplet() {
      // 打开代扣模板功能（菜单参数 templetModule 为其功能号）
      ((Desktop) Global.mainFrame).openModule(MenuFile.findModule(getParameter("templetModule")));
  }

  /**
   * jump 方法 跳转页号时调用，返回刷新后的记录总数
   */
  public int jump(int pageIndex, int pageRows) {
    // Returns 1 when no reload happens. For example, a jump that arrives before the first
    // refreshDb only stores the page index and the row count.
    int rtn = 1;
    try {
      iPageIndex = pageIndex;
      iPageRows = pageRows;
      if (iTimes > 1) {
        rtn = refreshDb();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return rtn;
  }

  /**
   * 本类实现ValueChangeListener类后实现的方法，可作为实下拉框变化的触发
   */
  public void valueChanged(ValueChangeEvent e) {
      // The print button is shown only in status "002" when printflag is "0" and registerflag is
      // "1", and hidden otherwise. In other statuses its visibility is left unchanged. Every
      // change ends in a reload.
      if(cmbxstatus.getValue().equals("002")) {
          if(printflag.getValue().equals("0")&&registerflag.getValue().equals("1")) {
              this.setButtonVisable(this
                      .getModuleID(), this.getToolbarPanel(),BUTTON_PRINT,true);
          }
          else {
              this.setButtonVisable(this
                      .getModuleID(), this.getToolbarPanel(),BUTTON_PRINT,false);
          }
      }
    refreshDb();
  }

  /**
   * 列表刷新
   */
  public int refreshDb() {
   
    // Incrementing here is what lets jump reload from now on.
    iTimes++;
    XMLData xmlCondition = new XMLData();

    // Reloads the page size from the roller, so the roller stays the source of the page size.
    iPageRows = fprRoller.getPageRows();
    
    xmlCondition.put("pageindex", String.valueOf(iPageIndex));
    xmlCondition.put("pagerows", String.valueOf(iPageRows));
    xmlCondition.put("module_id", this.getModuleID());
    xmlCondition.put("status", cmbxstatus.getValue());
    xmlCondition.put("user_id",Global.getUserId());
    
    xmlCondition.put("registerflag", registerflag.getValue());
    xmlCondition.put("printflag", printflag.getValue());

    // The optional filters are added only when they hold a value, so empty filters do not narrow
    // the query.
    if (ien_id != null && ien_id.getValue() != null) {
      xmlCondition.put("ien_id", ien_id.getValue());
    }
    if (item_id != null && item_id.getValue() != null) {
      xmlCondition.put("item_id", item_id.getValue());
    }
    if (chr_name != null && chr_name.getValue() != null) {
      xmlCondition.put("chr_name", chr_name.getValue());
    }

    int iCount = 0;
    try {
    //更改光标为"忙"状态
        Global.mainFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
      List lstData = op.getSupplyPersonnelList(xmlCondition);
      if (lstData != null && lstData.size() > 0) {
        XMLData xmlTmp = (XMLData) lstData.get(0);
        // Each row returned carries the total in countnum, so the first row is enough. For
        // example, 45 matches at 20 rows per page give the roller 45. A value that is not a number
        // throws, and the count stays 0.
        iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
      } else {
        // With no rows, the old list is cleared and the roller is given 0.
        lTable.removeData();
        iCount = 0;

      }
      lTable.setData(lstData);
      fprRoller.setTotalRows(iCount);

      // The task summary is built only when the task parameter is "1".
      if (Util.getTaskParm().equals("1")) {
         setTask(xmlCondition);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally { 
  //更改光标为"正常"状态
        Global.mainFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }                                                                                                                        
    
    return iCount;

  }

  /**
   * 设置待办事宜
   * @param xmlCondition XMLData
   */
  public void setTask(XMLData xmlCondition) {

    // Unlike initize, this keeps a title for every status, including the first; the i >= 0 test is
    // always true.
    List statusModule = this.findModuleStatus();
    String[] all_status = new String[statusModule.size()];
    String[] status_name = new String[statusModule.size()];
    for (int i = 0; i < statusModule.size(); i++) {
      all_status[i] = ( (XMLData) statusModule.get(i)).get("status_code").
          toString();
      if (i >= 0) {
        status_name[i] = ( (XMLData) statusModule.get(i)).get("display_title").
            toString() + ": ";
      }
    }
    StringBuffer sb = new StringBuffer();
    try {
      // Counts come back keyed by status code; a missing code counts as 0. For statuses 001 and
      // 002 with only 001 holding 3, this gives "title1: 3条    title2: 0条    ".
      XMLData data = op.getTask(xmlCondition.
                                get("module_id").toString());
      for (int i = 0; i < status_name.length; i++) {
        sb.append(status_name[i]);
        if (data.get(all_status[i]) != null) {
          sb.append(data.get(all_status[i]).toString() + "条    ");
        }
        else {
          sb.append("0条    ");
        }
      }
    }
    catch (Exception e) {
      // A failed lookup is only printed, and the summary built so far is dropped.
      e.printStackTrace();
    }
  }

  //打印
  public void Print() {
      
      // Any non-empty selection opens the print dialog with all of the selected rows.
      List selectData = lTable.getSelectedDataByCheckBox();
          //可以选择打印多条数据
          if(selectData != null && selectData.size() >= 1) {
              new UI_CollectionPrint_Edit(this,selectData,module_id);
          }
          else if(lTable.getSelectedDataByCheckBox() != null && (lTable.getSelectedDataByCheckBox().size() > 1)) {
              MessageBox  msg = new MessageBox("每次只能打印一条代扣人员数据！",
                      2,1);
                      msg.setVisible(true);
          }
          else {
              // Reached when the selection is null or empty.
              MessageBox  msg = new MessageBox("请选择所要打印的代扣人员数据！",
                      2,1);
                      msg.setVisible(true);
          }
  }
  //重新赋予按钮的权限
  public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,
                                String sBtnCode, boolean isShow) {

        // Maps the button code and module id to the toolbar's control id. If either lookup fails,
        // a line is printed and the button is left as it was.
        String buttonId = op.getButtonIDByCodeAndMID(sBtnCode,sModuleID);

        if (buttonId == null) {
          System.out.println(
                             "=========================取得按钮的ID失败======================");
          return;
        }
        FButton setButton = (FButton)pnlBtn.getSubControl(buttonId);

        if (setButton == null) {
          System.out.println(
                             "=========================取得按钮失败==========================");
          return;
        }
        setButton.setVisible(isShow);
  }
}
