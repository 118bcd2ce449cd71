/*
 * Dialog for entering or changing an income plan, made of a main card (unit, serial number,
 * remark) and a detail table holding month1..month12 and estimate_year per item. The constructor
 * builds the controls from a UI definition, attaches listeners to the buttons and the unit field,
 * and then either adds one blank row or loads the parent screen's selection through InitData.
 * Ending an edit of any month or estimate_year cell calls refreshSum, which recomputes monthsum
 * for the current row. Choosing a unit narrows the item picker through setItemCondition. The OK
 * button runs saveDb, which checks the input, sends main and detail data through
 * IncomePlanManage_Operation, refreshes the parent and closes.
 */
package com.milatec.untax.incomeplanmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.incomeplanmanage.operation.IncomePlanManage_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class UI_IncomePlanManage_Edit extends InputFrame
{
  private FPanel panel;
  /**
   * The value "Add" in any case selects the add path, and any other value selects the modify path,
   * both in the constructor and in saveDb.
   */
  private String DoMethod;
  private String ModuleID;
  private FTextField ftxt_SERIAL_NO;
  private FTextField ftxt_chr_id;
  private FTreeAssistInput ftree_EN_ID;
  private FTextArea ftxtarea_remark;
  private FTextField ftxt_ORDER_NUM;
  private FTextField ftxt_CREATE_USER;
  private FTextField ftxt_CREATE_DATE;
  /**
   * Static, so every dialog that is constructed overwrites the same view definition string.
   */
  private static String VI_INCOMEPLAN = null;
  private FListPanel lsttbl_Detail;
  private FPanel panelOutTable;
  private FTreeAssistInput treeAssisModlID;
  /**
   * Created by a field initializer, which runs before the constructor's try block, so a failure to
   * get the service escapes the constructor.
   */
  private IncomePlanManage_Operation op = new IncomePlanManage_Operation();

  /**
   * Supplies the module id and the data for InitData, and is refreshed after a successful save.
   */
  private UI_IncomePlanManage_Main parentMain = null;

  public UI_IncomePlanManage_Edit(UI_IncomePlanManage_Main bMain, String billType, String sDoMethod)
  {
    // Only sDoMethod equal to "add", in any case, gets the add title; every other value gets the
    // modify title.
    super(Global.mainFrame, "add".equalsIgnoreCase(sDoMethod) ? "收入计划编报新增" : "收入计划编报修改", true);

    this.parentMain = bMain;
    this.DoMethod = sDoMethod;

    this.ModuleID = bMain.getModuleID();
    try
    {
      UIControlFactory factory = new UIControlFactory(billType);
      this.panel = ((FPanel)factory.createControlById("panel_main"));
      getContentPane().add(this.panel);

      List list = UITools.getControlByType(this, "button");
      // Each button found in the built dialog gets its own listener bound to this dialog.
      for (int i = 0; (list != null) && (i < list.size()); i++) {
        ((FButton)list.get(i)).addActionListener(new RefAdapter(this));
      }

      try
      {
        this.panelOutTable = ((FPanel)this.panel.getSubControl("panel_detail"));
      } catch (RuntimeException e) {
        // A missing detail panel leaves this null, so the add at 195 fails and is only printed.
        this.panelOutTable = null;
        System.out.println("1:" + e.toString());
      }

      try {
        VI_INCOMEPLAN = ConfigUtil.getStrViewObject("incomeplan", "edit_detail");

        this.lsttbl_Detail = new FListPanel();
        this.lsttbl_Detail.create(VI_INCOMEPLAN);
      }
      catch (RuntimeException e)
      {
        // If the table view can't be built, the field stays null and the next table call in this
        // constructor throws, so the outer catch ends construction before the dialog is shown.
        this.lsttbl_Detail = null;
        new MessageBox(e.toString(), 1, 1).show();
      }

      try
      {
        this.panelOutTable.add(this.lsttbl_Detail);
      } catch (RuntimeException e) {
        System.out.println("3:" + e.toString());
      }

      this.ftxt_chr_id = ((FTextField)this.panel.getSubControl("chr_id"));
      // Kept hidden; it carries the record id into saveDb.
      this.ftxt_chr_id.setVisible(false);
      this.ftxt_SERIAL_NO = ((FTextField)this.panel.getSubControl("serial_no"));
      this.ftree_EN_ID = ((FTreeAssistInput)this.panel.getSubControl("en_id"));
      this.ftree_EN_ID.setIsSetValueByExistingData(false);
      // Limits the units offered to those linked to the current user; quotes are doubled so the id
      // stays inside the SQL literal, e.g. O'Neil becomes O''Neil.
      this.ftree_EN_ID.setSearchCondition(" and chr_id in (select ien_id from untax_ienusermanage where user_id='" + String.valueOf(this.op.getUserID()).replace("'", "''") + "' )");
      this.ftree_EN_ID.addValueChangeListener(new RefValueChange(this));

      this.ftxtarea_remark = ((FTextArea)this.panel.getSubControl("remark"));
      this.ftxt_ORDER_NUM = ((FTextField)this.panel.getSubControl("order_num"));
      this.ftxt_CREATE_USER = ((FTextField)this.panel.getSubControl("maker_name"));
      this.ftxt_CREATE_DATE = ((FTextField)this.panel.getSubControl("latest_op_date"));
      // Display only: saveDb does not read the date or user fields.
      this.ftxt_CREATE_DATE.setValue(DateTimeUtils.getNowStrTime());
      this.ftxt_CREATE_USER.setValue(Global.user_code + " " + Global.getUserName());

      // Modify mode loads the card and detail rows from the parent before the listeners below are
      // attached.
      if (this.DoMethod.equalsIgnoreCase("Add")) {
        this.lsttbl_Detail.addBlankRow();
      }
      else {
        InitData();
      }
      String sMonth = null;
      // Each of month1..month12 recomputes the sum when an edit ends; a cancelled edit leaves
      // monthsum as it was.
      for (int i = 1; i <= 12; i++) {
        sMonth = "month" + String.valueOf(i);
        this.lsttbl_Detail.getColumnById(sMonth).getCellEditor().addCellEditorListener(new CellEditorListener()
        {
          public void editingCanceled(ChangeEvent e)
          {
          }

          public void editingStopped(ChangeEvent e) {
            UI_IncomePlanManage_Edit.this.refreshSum();
          }
        });
      }
      // estimate_year also triggers refreshSum, because for adjusted rows its sign is flipped
      // there too.
      this.lsttbl_Detail.getColumnById("estimate_year").getCellEditor().addCellEditorListener(new CellEditorListener()
      {
        public void editingCanceled(ChangeEvent e)
        {
        }

        public void editingStopped(ChangeEvent e) {
          UI_IncomePlanManage_Edit.this.refreshSum();
        }
      });
      FBaseTableColumn myColumn1 = this.lsttbl_Detail.getColumnById("item_id");
      this.treeAssisModlID = new FTreeAssistInput();

      this.treeAssisModlID.setSource("IN_BIS");
      // The condition " and 1=0" matches nothing, so the item picker stays empty until a unit is
      // known.
      this.treeAssisModlID.setSearchCondition(" and 1=0");
      // In modify mode InitData has already filled the unit, and valueChanged ignores events while
      // the dialog is hidden, so the condition is set here directly.
      if (null != this.ftree_EN_ID.getValue()) {
        setItemCondition();
      }
      this.treeAssisModlID.setIsSetValueByExistingData(false);
      myColumn1.addControl(this.treeAssisModlID);

      // Centres a 900x500 window; on a 1920x1080 screen the location is (510, 290).
      Dimension d = new Dimension(900, 500);
      setSize(d);
      setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, 
        (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
      setVisible(true);
    } catch (Exception err) {
      // Any failure during setup is only printed.
      System.out.println("收入计划计划申请:" + err.toString());
    }
  }

  /**
   * Sums month1..month12 of the current row and writes the result as monthsum into the
   * current row. Empty cells count as 0, and estimate_year is not part of the sum. Example: twelve
   * months of 100 give "1200". A non-integer cell throws; the trace is printed and monthsum keeps
   * its old value.
   */
  public void refreshSum()
  {
    try {
      if (this.lsttbl_Detail.getCurrentRow() != null) {
        XMLData xmlRow = (XMLData)this.lsttbl_Detail.getCurrentRow();

        // A missing adjusted value counts as 0, so the sign flip below is skipped.
        int adjusted = new Integer(Util.UIValueToDBValue(xmlRow.get("adjusted"), "0")).intValue();

        // rows with adjusted == 2 hold negative amounts: flip positive entries
        if (adjusted == 2) {
          String sMonth = null; int temp = 0;
          for (int i = 1; i <= 12; i++) {
            sMonth = "month" + String.valueOf(i);
            temp = new Integer(Util.UIValueToDBValue(xmlRow.get(sMonth), "0")).intValue();

            // Zero and negative entries are left alone, so calling this again does not flip them
            // back: 50 becomes -50 and then stays -50.
            if (temp > 0) {
              xmlRow.remove(sMonth);
              xmlRow.put(sMonth, new Integer(-temp));
            }
          }
          int estimate_year = new Integer(Util.UIValueToDBValue(xmlRow.get("estimate_year"), "0")).intValue();

          if (estimate_year > 0) {
            xmlRow.remove("estimate_year");
            xmlRow.put("estimate_year", new Integer(-estimate_year));
          }
        }

        // The sum uses the values after the flip, e.g. an adjusted-2 row with month1 30 and month2
        // 20 gives monthsum "-50".
        int iCurMonValue = new Integer(Util.UIValueToDBValue(xmlRow.get("month1"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month2"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month3"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month4"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month5"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month6"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month7"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month8"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month9"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month10"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month11"), "0")).intValue();
        iCurMonValue += new Integer(Util.UIValueToDBValue(xmlRow.get("month12"), "0")).intValue();
        this.lsttbl_Detail.getCurrentRow().put("monthsum", String.valueOf(iCurMonValue));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Fills the card from the first checked row in the parent's main list, or with null when none is
   * checked, and fills the detail table with the full contents of the parent's detail table.
   */
  public void InitData()
  {
    try
    {
      FLabel mainTitle = (FLabel)this.panel.getSubControl("billtitle");
      mainTitle.setText("收入计划编报修改");

      List BillPrintMainData = this.parentMain.lTable.getSelectedDataByCheckBox();
      XMLData retData = null;
      if ((BillPrintMainData != null) && (BillPrintMainData.size() > 0)) {
        retData = (XMLData)BillPrintMainData.get(0);
      }
      FCard card = (FCard)this.panel.getSubControl("billCard");
      card.setData(retData);

      this.lsttbl_Detail.setData(this.parentMain.mxTable.getData());
    }
    catch (Exception err) {
      System.out.println("updataData - err: " + err.toString());
    }
  }

  /**
   * Reads the source's id through a public getId method found by reflection; a source without one
   * is logged and the click is ignored.
   */
  public void click(ActionEvent e)
  {
    String id = "";
    try {
      Method m = e.getSource().getClass().getMethod("getId", null);
      id = (String)m.invoke(e.getSource(), null);
      System.out.println("BEGIN:===============" + id);
    } catch (Exception e1) {
      LogClient.error(e1.getMessage());
      return;
    }
    // Ids are compared ignoring case.
    if (id.equalsIgnoreCase("btn_Ok"))
      saveDb();
    else if (id.equalsIgnoreCase("btn_Cancel"))
    {
      try {
        dispose();
      } catch (Exception err) {
        new MessageBox(err.getMessage(), 1, 1).show();
      }
    } else if (id.equalsIgnoreCase("btn_add"))
    {
      try {
        this.lsttbl_Detail.addBlankRow();
      }
      catch (Exception err) {
        System.out.println("btn_Add : " + err.toString());
      }
    }
    else if (id.equalsIgnoreCase("btn_del"))
    {
      // Deletes only checked rows; with none checked the user gets a warning and the table is
      // unchanged.
      if ((this.lsttbl_Detail.getSelectedDataByCheckBox() != null) && (this.lsttbl_Detail.getSelectedDataByCheckBox().size() > 0)) {
        log("+++++++++del++++++++++");
        this.lsttbl_Detail.deleteSelectedRows();
      } else {
        new MessageBox("请选择要删除的记录！", 2, 1).show();
      }
    }
  }

  /**
   * Stops with a warning when no unit is chosen or the table has no rows; otherwise it sends the
   * main record and all detail rows.
   */
  public void saveDb()
  {
    XMLData mainData = new XMLData();
    try {
      if (this.ftree_EN_ID.getValue() == null) {
        new MessageBox("必须选择单位！", 2, 1).show();
        return;
      }
      if (this.lsttbl_Detail.getRowCount() == 0) {
        new MessageBox("必须填写编报明细！", 2, 1).show();
        return;
      }

      // DoMethod and ModuleID travel inside the main record alongside the data fields.
      mainData.put("DoMethod", this.DoMethod);
      mainData.put("ModuleID", this.ModuleID);

      // Blank fields are sent as empty strings, so on Add chr_id and serial_no are usually "".
      mainData.put("chr_id", Util.UIValueToDBValue(this.ftxt_chr_id.getValue(), ""));

      mainData.put("serial_no", Util.UIValueToDBValue(this.ftxt_SERIAL_NO.getValue(), ""));

      mainData.put("en_id", this.ftree_EN_ID.getValue());

      // Every saved record is sent with is_deleted "0".
      mainData.put("is_deleted", "0");

      mainData.put("remark", Util.UIValueToDBValue(this.ftxtarea_remark.getValue(), ""));

      if (this.DoMethod.equalsIgnoreCase("Add")) {
        this.op.Add(mainData, this.lsttbl_Detail.getData());
      }
      else {
        this.op.Mod(mainData, this.lsttbl_Detail.getData());
      }
      // The parent reloads before the success message, and the dialog closes only after both
      // succeed.
      this.parentMain.refreshDb();

      if (this.DoMethod.equalsIgnoreCase("Add"))
        new MessageBox("本次收入计划编报增加成功！", 2, 1).show();
      else {
        new MessageBox("本次收入计划编报修改成功！", 2, 1).show();
      }

      dispose();
    }
    catch (Exception err) {
      // On failure the message is shown and the dialog stays open with the input kept, so the user
      // can retry.
      new MessageBox(err.getMessage(), 1, 1).show();
    }
  }

  public void valueChanged(ValueChangeEvent e)
  {
    // Ignores events until the dialog is shown, which covers changes made during construction; the
    // constructor sets the item condition itself.
    if (!isVisible()) {
      return;
    }

    String id = "";
    try
    {
      Method m = e.getSource().getClass().getMethod("getId", null);
      id = (String)m.invoke(e.getSource(), null);
    } catch (Exception e1) {
      LogClient.error(e1.getMessage());
      return;
    }
    // Clearing the unit keeps the previous item condition, because only a non-null unit value
    // updates it.
    if ((id.equalsIgnoreCase("en_id")) && (null != this.ftree_EN_ID.getValue())) {
      setItemCondition();
    }
  }

  /**
   * Builds an Oracle CONNECT BY query that starts at the unit's leaf items that are active at the
   * current time and not deleted, then walks up parent_id, so the picker shows those items and all
   * their ancestors.
   */
  private void setItemCondition()
  {
    // The current time is inserted as a string literal and compared with begin_time and end_time;
    // the unit id has its quotes doubled.
    String sCondition = " connect by chr_id=prior parent_id \n start with chr_id in (select item_id from untax_unit_item where ien_id='" + this.ftree_EN_ID.getValue().toString().replace("'", "''") + "'" + " and ('" + DateTimeUtils.getNowStrTime() + "' between begin_time and end_time)\n" + " and isend=1 and is_deleted=0 and enabled=1 )";

    this.treeAssisModlID.setSearchCondition(sCondition);
  }

  /**
   * Writes to standard output, not to LogClient.
   */
  private void log(Object o)
  {
    System.out.println(o.toString());
  }
}
