/*
 * A modal dialog for creating, editing or redistributing a bill distribution record. The record
 * has a header card (issuing unit, receiving unit, date, remark) and a detail table of bill number
 * ranges by bill type. Both constructors build the controls from an XML layout and get the
 * distribution service from a Spring bean factory. They attach cell-editor listeners so that
 * editing a row's type, start number, end number, price, count or booknum recomputes that row's
 * other columns, then load data according to the method string. Button clicks are routed by
 * control id through click(); saving runs on a thread named "save", where run() validates the
 * header and rows, checks ranges for overlap with checkArea and calls saveOrUpdateDisToEn. The
 * fields method, guid, last_en and list_redistribute carry state from loading and click() into
 * run().
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillDistributeToEn;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.BillCalcAreaView;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.InputOperation;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Runnable so the save can run away from the event thread; run() acts only when the
 * current thread is named "save", which is the name click() gives the thread it starts.
 */
public class UI_BillDisEn_Edit extends InputFrame implements Runnable{
  private FPanel panel;
  /**
   * Written by checkArea as it loops; when checkArea finds an overlap, this holds the index of the
   * first row of the overlapping pair, and run() uses it in its error message.
   */
  private int areaRow = -1;
  /**
   * Static, so every new dialog overwrites it before creating its table; it is the layout id
   * passed to FListPanel.create.
   */
  private static String DEPART_BUDGET_TABLE_ID;
  private FPanel panelOutTable;
  private DefaultValue defaultValue;
  public IBS_BillDistributeToEn BillDistributeBean;
  /**
   * The main list frame: it supplies lTable for the selected record, moduleID for the save, and
   * pageIndex and pageRows for the refresh after a successful save.
   */
  private UI_BillDistribute_Main bgMain;
  /**
   * Compared against "add", "update" and "redistribute"; passed to saveOrUpdateDisToEn and
   * ShowMessage, and replaced by "add" in click() once a redistribution passes its checks.
   */
  private String method;
  /**
   * chr_id of the record ticked in the main list, set only by updateData or reDistribute; used to
   * load the details and passed to the usage checks during redistribution.
   */
  private String guid;
  private String user_type;
  int row = 0;
  private FTextField billserial_no;
  private String create_date;
  private String create_user;
  private FTreeAssistInput en_id;
  private FTreeAssistInput rec_en_id;

  private FTextArea remark;
  private FLabel make_shan_ren;
  private FLabel make_shan_date;


  private FButton add;
  private FButton del ;
  private FButton area_sel;
  public FListPanel parentTable;
  /**
   * Collects the table rows removed with the del_row button.
   */
  private List list_del;
  /**
   * Usage results for original details that have a used part, built in click() during
   * redistribution and applied by run() only after the new distribution is saved; null until a
   * redistribution save is tried.
   */
  private List list_redistribute;
  private XMLData xMLData_tempInfo_up;
  /**
   * Set only by updateData; otherwise null when handed to the range search dialog.
   */
  private List list_tempInfo_down;
  /**
   * Unit of the record loaded by updateData; stays empty for new and redistributed records and is
   * put into the saved header as last_en.
   */
  private String last_en = "";
  /**
   * Set only by the second constructor.
   */
  private FTimeChooser ftc;
  //构造函数
  public UI_BillDisEn_Edit(UI_BillDistribute_Main bgMain, String Method){
    // The steps below must keep their order: the table has to exist before listeners are attached
    // to its columns and before updateData or reDistribute call setData on it.
    super(Global.mainFrame, "", true);
    try{
      UIControlFactory factory = new UIControlFactory("com/milatec/untax/billdisbetweenen/xml/BillDistribute_Edit.xml");
      this.panel = (FPanel)factory.createControlById("panel_main");
      BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillDistribute_Conf.xml");
      this.BillDistributeBean = (IBS_BillDistributeToEn)factoryBean.getBean("UnTax.BillDistributeToEn_Service");
      this.getContentPane().add(this.panel);
      // Redistribution uses a fixed layout id; every other mode reads the id from the
      // configuration entry billdistribute_en / tableListEdit_id.
      if (Method.equals("redistribute")){
        DEPART_BUDGET_TABLE_ID = "400005002034";
      }
      else{
        DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billdistribute_en", "tableListEdit_id");
      }
      this.defaultValue = new DefaultValue(this);
      this.method = Method;
      this.bgMain = bgMain;
      this.list_del = new ArrayList();
      // A RefAdapter bound to this dialog is added to every button control found on it.
      List list = UITools.getControlByType(this, "button");
      for (int i = 0; list != null && i < list.size(); i++) {
        ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
      }
      //票据流水号
      this.billserial_no = (FTextField)this.panel.getSubControl("billserial_no");
      // A fresh serial number is requested from the bill type service each time this constructor
      // runs, whatever the method.
      this.billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo("401208", null));

      //按钮
      this.add = (FButton)this.panel.getSubControl("add_row");//添加
      this.del = (FButton)this.panel.getSubControl("del_row");
      this.area_sel = (FButton)this.panel.getSubControl("select_area");//发售额度录入

//      制单人,制单日期
      this.make_shan_ren = (FLabel)this.panel.getSubControl("make_shan_ren");
      this.make_shan_date = (FLabel)this.panel.getSubControl("make_shan_date");

      //表单录入
      this.en_id = (FTreeAssistInput)this.panel.getSubControl("en_id"); //单位名称
      this.en_id.setIsSetValueByExistingData(false);
      this.rec_en_id = (FTreeAssistInput)this.panel.getSubControl("rec_en_id"); //接收单位
      this.rec_en_id.setIsSetValueByExistingData(false);
      // The issuing unit tree is limited to units linked to the current user's id, and the
      // receiving unit tree to enterprises of level 1 or 2.
      this.en_id.setSearchCondition("and chr_id in (select ien_id from untax_ienusermanage where user_id='" + this.BillDistributeBean.getUserID()+"' )");
      this.rec_en_id.setSearchCondition("and chr_id in (select chr_id from ele_income_enterprise where level_num ='1' or level_num ='2' )");
      this.user_type = this.BillDistributeBean.getUserType();
      // Only leaf nodes can be picked in either tree.
      this.en_id.setOnlyLeafCanBeSelected(true);
      this.rec_en_id.setOnlyLeafCanBeSelected(true);
      this.remark = (FTextArea)this.panel.getSubControl("remark");//备注
      // endsWith, so any method string ending in "add" presets the date chooser to today.
      if (Method.endsWith("add")) {
        FTimeChooser fd = (FTimeChooser)UITools.
            getFirstControlById(this,
                                "distribute_date");
        fd.timeSelect(new Date());
      }
      // Each step is guarded on its own: a missing panel or a failed table creation sets the field
      // to null, and the add into the panel swallows its exception. A null table then throws at
      // stopEditing, the outer catch prints it, and the dialog is never shown.
      try {
        this.panelOutTable = (FPanel)this.panel.getSubControl("panel_02");
      }
      catch (RuntimeException e) {
        this.panelOutTable = null;
      }
      try {
        this.fTable = new FListPanel();
        this.fTable.create(DEPART_BUDGET_TABLE_ID);
      }
      catch(RuntimeException e) {
        this.fTable = null;
      }
      try{
        this.panelOutTable.add(this.fTable);
      }
      catch(RuntimeException e) {}
      this.fTable.stopEditing();
      //取消编辑状态
      this.fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new

          CellEditorListener() {
        public void editingCanceled(ChangeEvent e) {
        }

        public void editingStopped(ChangeEvent e) {
          billTypeEditingEvent(); //样式名称编辑后触发
        }
      });
      this.fTable.getColumnById("bgn_bill_no").getCellEditor().
          addCellEditorListener(new CellEditorListener() {
        public void editingCanceled(ChangeEvent e) {
        }

        public void editingStopped(ChangeEvent e) {
          numEditingEvent(); //起始号码编辑后触发
        }
      });
      this.fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new

          CellEditorListener() {
        public void editingCanceled(ChangeEvent e) {
        }

        public void editingStopped(ChangeEvent e) {
          // store_numEvent runs only when Util.putRangeNum returns true for the current row.
          if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) { //终止号码编辑后触发
            store_numEvent();
          }
        }
      });
      this.fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(new

          CellEditorListener() {
        public void editingCanceled(ChangeEvent e) {
        }

        public void editingStopped(ChangeEvent e) {
          priceEditingEvent(); //实用额度编辑后触发
        }
      });
      this.fTable.getColumnById("store_num").getCellEditor().addCellEditorListener(new

          CellEditorListener() {
        public void editingCanceled(ChangeEvent e) {
        }

        public void editingStopped(ChangeEvent e) {
          store_numEvent(); //发售额度编辑后触发
        }
      });
      this.fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(new

          CellEditorListener() {
        public void editingCanceled(ChangeEvent e) {
        }

        public void editingStopped(ChangeEvent e) {
          pack_numEvent(); //本数编辑后触发
        }
      });
      this.make_shan_ren.setTitle("制单人:" + Global.getUserName());
      make_shan_ren.setForeground(java.awt.Color.blue);
      make_shan_date.setTitle("制单日期:" + new InputOperation().getDate("yyyy-MM-dd"));
      make_shan_date.setForeground(java.awt.Color.blue);
      // The table starts with one blank row cloned from the default row data, so each added row
      // gets a separate map; updateData and reDistribute then call setData on the table.
      this.fTable.addRow((XMLData)this.defaultValue.row_data.clone());
      if (Method.equals("update")) {
        updateData();
      }
      if (Method.equals("redistribute")){
        reDistribute();
      }
      this.setTitle("票据分配");
      // The 850x550 dialog is centred: on a 1920x1080 screen its top-left corner lands at (535,
      // 265).
      Dimension d = new Dimension(850, 550);
      this.setSize(d);
      this.setLocation( (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                       (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
      this.setVisible(true);

    }
    catch (Exception err) {
      // Any failure while building is only printed; if it happens before setVisible, the dialog
      // stays hidden.
      err.printStackTrace();
    }
  }
  //构造函数，以传入的主单和明细数据打开
  public UI_BillDisEn_Edit(UI_BillDistribute_Main bgMain, String Method,List fromlist,List detailList){
    super(Global.mainFrame, "", true);
    try{
    	
      XMLData tempXml =(XMLData) fromlist.get(0);
      UIControlFactory factory = new UIControlFactory("com/milatec/untax/billdisbetweenen/xml/BillDisEdit_Edit.xml");
      this.panel = (FPanel)factory.createControlById("panel_main");
      BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillDistribute_Conf.xml");
      this.BillDistributeBean = (IBS_BillDistributeToEn)factoryBean.getBean("UnTax.BillDistributeToEn_Service");
      this.getContentPane().add(this.panel);
      DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billdistribute_en", "tableListEdit_id");
      this.defaultValue = new DefaultValue(this);
      this.method = Method;
      this.bgMain = bgMain;
      this.list_del = new ArrayList();
      List list = UITools.getControlByType(this, "button");
      for (int i = 0; list != null && i < list.size(); i++) {
        ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
      }
      //票据流水号
     this.billserial_no = (FTextField)this.panel.getSubControl("billserial_no");
     // The serial number comes from the supplied header rather than from the bill type service,
     // and cannot be edited.
     this.billserial_no.setValue(tempXml.get("billserial_no"));
      this.billserial_no.setEditable(false);
//      制单人,制单日期
      this.make_shan_ren = (FLabel)this.panel.getSubControl("make_shan_ren");
      this.make_shan_date = (FLabel)this.panel.getSubControl("make_shan_date");

      //表单录入
      this.en_id = (FTreeAssistInput)this.panel.getSubControl("en_id"); //单位名称
      this.en_id.setIsSetValueByExistingData(false);
      this.en_id.setSearchCondition("and chr_id in (select ien_id from untax_ienusermanage where user_id='" + this.BillDistributeBean.getUserID()+"' )");
      this.en_id.setValue(String.valueOf(tempXml.get("en_id")));
      this.en_id.setEditable(false);
      this.rec_en_id = (FTreeAssistInput)this.panel.getSubControl("rec_en_id"); //接收单位
      this.rec_en_id.setIsSetValueByExistingData(false);
      this.rec_en_id.setSearchCondition("and chr_id in (select chr_id from ele_income_enterprise where level_num ='1' or level_num ='2' )");
      // The receiving unit is read from the header key fromen.
      this.rec_en_id.setValue(String.valueOf(tempXml.get("fromen")));
      this.rec_en_id.setEditable(false);
      this.user_type = this.BillDistributeBean.getUserType();
      this.remark = (FTextArea)this.panel.getSubControl("remark");
      if(tempXml.get("remark") != null)
        this.remark.setValue(String.valueOf(tempXml.get("remark")));//备注
      this.remark.setEditable(false);
      SimpleDateFormat   sdf=new   SimpleDateFormat("yyyy-MM-dd");
      // Strict parsing: with lenient off, a value such as a 13th month throws ParseException,
      // which the outer catch prints before the dialog is shown.
      sdf.setLenient(false);
      
       // A missing or empty create_date falls back to the current time.
       String timeStr = tempXml.get("create_date") == null ? "" : String.valueOf(tempXml.get("create_date"));
       Date date;
		if(timeStr == null || "".equals(timeStr)){
			date = new Date();
		}else{
			date = sdf.parse(timeStr);
		}
        this.ftc = (FTimeChooser)UITools.
            getFirstControlById(this,
                                "distribute_date");
        this.ftc.setValue(date);
        this.ftc.setEditable(false); 
        try {
          this.panelOutTable = (FPanel)this.panel.getSubControl("panel_02");
        }
        catch (RuntimeException e) {
          this.panelOutTable = null;
        }
        try {
          this.fTable = new FListPanel();
          this.fTable.create(DEPART_BUDGET_TABLE_ID);
        }
        catch(RuntimeException e) {
          this.fTable = null;
        }
        try{
          this.panelOutTable.add(this.fTable);
        }
        catch(RuntimeException e) {}
        this.fTable.stopEditing();
        //取消编辑状态
        this.fTable.setData(detailList);
        this.fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new

            CellEditorListener() {
          public void editingCanceled(ChangeEvent e) {
          }

          public void editingStopped(ChangeEvent e) {
            billTypeEditingEvent(); //样式名称编辑后触发
          }
        });
        this.fTable.getColumnById("bgn_bill_no").getCellEditor().
            addCellEditorListener(new CellEditorListener() {
          public void editingCanceled(ChangeEvent e) {
          }

          public void editingStopped(ChangeEvent e) {
            numEditingEvent(); //起始号码编辑后触发
          }
        });
        this.fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new

            CellEditorListener() {
          public void editingCanceled(ChangeEvent e) {
          }

          public void editingStopped(ChangeEvent e) {
            if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) { //终止号码编辑后触发
              store_numEvent();
            }
          }
        });
        this.fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(new

            CellEditorListener() {
          public void editingCanceled(ChangeEvent e) {
          }

          public void editingStopped(ChangeEvent e) {
            priceEditingEvent(); //实用额度编辑后触发
          }
        });
        this.fTable.getColumnById("store_num").getCellEditor().addCellEditorListener(new

            CellEditorListener() {
          public void editingCanceled(ChangeEvent e) {
          }

          public void editingStopped(ChangeEvent e) {
            store_numEvent(); //发售额度编辑后触发
          }
        });
        this.fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(new

            CellEditorListener() {
          public void editingCanceled(ChangeEvent e) {
          }

          public void editingStopped(ChangeEvent e) {
            pack_numEvent(); //本数编辑后触发
          }
        });
        this.make_shan_ren.setTitle("制单人:" + Global.getUserName());
        make_shan_ren.setForeground(java.awt.Color.blue);
        make_shan_date.setTitle("制单日期:" + new InputOperation().getDate("yyyy-MM-dd"));
        make_shan_date.setForeground(java.awt.Color.blue);
        this.fTable.addRow((XMLData)this.defaultValue.row_data.clone());
        if (Method.equals("update")) {
          updateData();
        }
        if (Method.equals("redistribute")){
          reDistribute();
        }
        this.setTitle("票据分配");
        Dimension d = new Dimension(850, 550);
        this.setSize(d);
        this.setLocation( (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                         (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
        this.setVisible(true);

      }catch (Exception err) {
        err.printStackTrace();
      }
  }
  /**
   * Finds the control id by calling getId through reflection on the event source, so any control
   * class with that method works; a source without it is logged and the click is ignored. The id
   * tests that follow are separate ifs, all compared case-insensitively.
   */
  public void click(ActionEvent e){
    String id = "";
    try {
      Method m = e.getSource().getClass().getMethod("getId", null);
      id = (String) m.invoke(e.getSource(), null);
    }
    catch (Exception e1) {
      LogClient.error(e1.getMessage());
      return;
    }
    if (id.equalsIgnoreCase("btn_cancel")){
      try {
        this.dispose();
      }
      catch (Exception err) {
        new MessageBox(err.getMessage(), 1,
                       1).show();
      }
    }
    if (id.equalsIgnoreCase("add_row")) {
        try{
          this.fTable.addRow((XMLData) this.defaultValue.row_data.clone());
        }
        catch (Exception err) {
          err.printStackTrace();
        }
      }
      // Every ticked row is copied into list_del before the ticked rows are removed; with nothing
      // ticked, a warning box is shown.
      if (id.equalsIgnoreCase("del_row")) {
        if((this.fTable.getSelectedDataByCheckBox() != null) &&
            (this.fTable.getSelectedDataByCheckBox().size() > 0)){
          if((this.fTable.getSelectedDataByCheckBox() != null) && (this.fTable.getSelectedDataByCheckBox().size() > 0)){
            for(int i = 0;i < this.fTable.getSelectedDataByCheckBox().size();i++){
              this.list_del.add(this.fTable.getSelectedDataByCheckBox().get(i));
            }
          }
          this.fTable.deleteSelectedRows();
        }
        else {
           new MessageBox("请选择要删除的数据！", 2, 1).show();
         }
      }

      if (id.equalsIgnoreCase("btn_save")) {
        try {
        	
          if (this.method.equals("add")) {
          }

          // In redistribution, each stored detail of the original record is checked against every
          // row in the table. Any row whose range getBillTypeNumIsUsed refuses stops the save, and
          // the message gives its row number. When the usage check reports a used part (isnull
          // other than "1"), the original record's numbers are kept for run() to update once the
          // new distribution is saved.
          if (this.method.equals("redistribute")){
            List checkList = BillDistributeBean.findDataListByName(this.guid);
            list_redistribute = new ArrayList();
            for (int j = 0; j < checkList.size(); j++){
              XMLData mxdata = (XMLData)checkList.get(j);
              // The inner loop runs over all table rows for every original detail, so 3 original
              // details and 4 table rows make 12 getBillTypeNumIsUsed calls.
              XMLData temp = BillDistributeBean.verdictcheckAreaIsUsed1(mxdata.get("untax_billname_id").toString(),mxdata.get("bgn_bill_no").toString(),mxdata.get("end_bill_no").toString(),mxdata.get("en_id").toString(),mxdata.get("chr_id").toString());
              for (int i = 0; i < this.fTable.getData().size(); i++) {
                  Map data = this.fTable.getDataByIndex(i);
                  String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
                  String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();

                  // Each call gets the row's bill type, its range, the unit chosen in the dialog
                  // and the original guid; a missing start or end is sent as "0".
                  if (!BillDistributeBean.getBillTypeNumIsUsed(Util.UIValueToDBValue(data.get("untax_billname_id"),
                      ""),
                      bgn, end, this.en_id.getValue().toString(), this.guid)) {
                    throw new Exception("第" + (i + 1) + "行票据样式区间不能分配! ");
                  }
               }
              if(temp.get("isnull").toString().equals("1")){
              }
              else{
                list_redistribute.add(temp);
              }
            }
            // From now on the record is saved as a new distribution. This stays true even if the
            // save later fails; the kept updates then wait for a save that succeeds.
            this.method = "add";
          }
          // Row validation errors raised in run() are shown there; this catch only reports
          // failures from the redistribution checks above.
          Thread save = new Thread(this, "save");
          save.start();

        }
        catch (Exception err) {
          new MessageBox(err.getMessage(), 1,
                         1).show();
        }
      }
//发售额度录入
      if (id.equalsIgnoreCase("select_area"))
      {
        try
        {
          // A unit must be chosen first, even though the range lookup below ignores it when
          // second-level units are permitted.
          if (Util.UIValueToDBValue(this.en_id.getValue(), "").
              equalsIgnoreCase(""))
          {
            throw new Exception("请选择单位！");
          }

          String sTable = null;
          // When Util.getPermitSecondEN() returns "1", the available ranges are looked up by the
          // current user id; otherwise they are looked up by the chosen unit.
          if ("1".equals(Util.getPermitSecondEN()))
          {
          	 sTable = BillCalcAreaView.findCanDistributeAreaByPara(null, Global.getUserId());
          }
          else
          {
          	 sTable = BillCalcAreaView.findCanDistributeAreaByPara(Util.UIValueToDBValue(this.en_id.
              getValue(), ""), null);
          }


  // Selects from the range view sTable, computing store_num as the inclusive count (start 1 to end
  // 50 gives 50) and looking up bill length and the code-plus-name label from untax_billname; the
  // text ends after billType_id.
  String sqlWhere = "select chr_id  " +
                    ",main_id " +
                    ", billType_id as untax_billname_id" + //票据种类
                    ",bgn_bill_no " +

                    ",end_bill_no " +

                    ",\t( end_bill_no-bgn_bill_no+1) as  store_num, " +

                    "\t(select bill_length from untax_billname " +
                    "\twhere chr_id = billType_id) as bill_length " +
                    ",\trg_code " +
                    ",en_id " +
                    ",canusedate " +
                   ",(select  chr_code||' '||chr_name from untax_billname " +
                   "where chr_id = billType_id)" +
                   " as untax_billname " +

                    "\tfrom (" + sTable + ")r " +
                    "\twhere  1=1 " +
                    "\tand  " +
                    "\t billType_id "
                    ;

          // The search dialog gets this dialog, the query text, list_tempInfo_down and the key
          // distribute_price_id.
          new UI_SearchCheckBill_Edit(this,
                                       "选取发售额度",
                                       sqlWhere,
                                       list_tempInfo_down,null,"distribute_price_id");
        }
        catch (Exception err)
        {
          new MessageBox(err.getMessage(), 1,
                         1).show();
        }
      }
  }

  /**
   * Disables the dialog, shows a progress frame and checks the header and every row, stopping at
   * the first error. It then saves, applies the kept redistribution updates, refreshes the main
   * list page, shows the success message and closes. On any exception the dialog is enabled again
   * and the cursor restored.
   */
  public void run() {
    if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
      this.setEnabled(false);
      ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
      this.setCursor(new java.awt.Cursor(Cursor.WAIT_CURSOR));
      try {
        XMLData xmlData = new XMLData();
        // The header card's data becomes the header map sent to the save.
        FCard card = (FCard) this.panel.getSubControl("billCard");


        //获取表单数据
        xmlData = card.getData();

        //判断
       if (this.en_id.getValue() == null || this.en_id.getValue().toString().equals("")) {
         throw new Exception("单位名称输入不正确！");
        }
        if (this.rec_en_id.getValue() == null || this.rec_en_id.getValue().toString().equals("")) {
          throw new Exception("接收单位输入不正确！");
        }
        if ( (this.fTable.getData() == null) || (this.fTable.getData().size() <= 0)) {
                   throw new Exception("明细数据不能为空! ");
        }
        //表体列的数据
        for (int i = 0; i < this.fTable.getData().size(); i++) {

          Map data = this.fTable.getDataByIndex(i);

          if (data.get("untax_billname_id") == null ||
              data.get("untax_billname_id").toString().trim().equals(
                  "")) {
            throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
          }
          if (data.get("bgn_bill_no") == null ||
              data.get("bgn_bill_no").equals("")) {
            throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
          }
          if (data.get("end_bill_no") == null ||
              data.get("end_bill_no").equals("")) {
            throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
          }
          // bill_length must already be on the row, set by billTypeEditingEvent or the number
          // events; without it toString throws, and the catch shows err.toString() because such an
          // exception has no message.
          int bill_length = Integer.parseInt(data.get("bill_length").toString());
          String bgn = data.get("bgn_bill_no") == null ? "0" : data.get(
              "bgn_bill_no").toString();
          String end = data.get("end_bill_no") == null ? "0" : data.get(
              "end_bill_no").toString();
          // Lengths must match exactly: with bill_length 8, "101" is refused and "00000101"
          // passes; the zero padding comes from the edit events.
          if (bgn.length() != bill_length) {
            throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
          }
          if (end.length() != bill_length) {
            throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
          }
          // These parses only check that the numbers are numeric; the values themselves are not
          // kept.
          try {
            BigInteger a_bgn = new BigInteger(bgn);
          }
          catch (Exception err) {
            throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
          }
          try {
            BigInteger a_end = new BigInteger(end);
          }
          catch (Exception err) {
            throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
          }

          // checkArea compares all rows with each other regardless of i, and it returns -1 if any
          // row, including one not yet validated, fails to parse.
          int dup = checkArea();
          if (dup != -1) {
            throw new Exception("当前明细数据区间重复！详细：第" + (areaRow + 1) + "行和第" + (dup + 1) +
                                "行票据样式区间重复! ");
           }
          // An end smaller than the start is refused; an equal start and end, a single bill,
          // passes.
          if ( (new java.math.BigInteger(end).longValue() -
                new java.math.BigInteger(bgn).longValue()) < 0) {
            throw new Exception("第" + (i + 1) + "行票终止号码必须大于起始号码! ");
          }
          if (data.get("store_num") == null ||
              data.get("store_num").toString().trim().equals("")) {
            throw new Exception("第" + (i + 1) + "行数量不能为空！");
          }
          else {
            // store_num must be a positive integer; 0 or a negative value is refused, and
            // non-numeric text throws from BigInteger with its own message.
            if(new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0"))==-1||
               new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0"))==0){
                 throw new Exception("第"+(i+1)+"行数量不能为零和负数！");
            }
          }
        }
        xmlData.put("last_en",last_en);
        // Sends the header, the method, the whole table data and the main frame's moduleID in one
        // call; the redistribution updates below run only if this call returns normally.
        this.BillDistributeBean.saveOrUpdateDisToEn(xmlData, this.method,
            this.fTable.getData(), null, this.bgMain.moduleID,
            null);
        // A redistribution cuts the original record's numbers down to their used part only now.
        for (int j = 0; list_redistribute != null && j < list_redistribute.size(); j++) {
          XMLData temp = (XMLData)list_redistribute.get(j);
          BillDistributeBean.updateRedistributeBillno(temp.get("chr_id").toString(),temp.get("used_bgn_no").toString(),temp.get("used_end_no").toString(),temp.get("old_benshu").toString(),temp.get("old_fenshu").toString());
        }
        // Reloads the main list at its current page index and page size.
        this.bgMain.setTableData(this.bgMain.pageIndex, this.bgMain.pageRows);
        pf.dispose();
        ShowMessage.showMessageBox("billdistribute_en" ,this.method );
        this.dispose();
      }
      catch (Exception err) {
        err.printStackTrace();
        pf.dispose();
        this.setEnabled(true);
        this.setCursor(new java.awt.Cursor(Cursor.DEFAULT_CURSOR));
        // An exception whose message is exactly "new" closes the progress frame and re-enables the
        // dialog without showing any box.
        if(!("new".equals(err.getMessage()))){
          new MessageBox(err.getMessage() == null ? err.toString() : err.getMessage(), 1,
                       1).show();
        }
      }
    }
  }
  /**
   * Fills the dialog from the first ticked row of the main list. If nothing is ticked, retData
   * stays null, the first get throws, and the catch prints it, leaving the blank row and the fresh
   * serial number in place.
   */
  public void updateData() {
    try {
      FLabel mainTitle = (FLabel) this.panel.getSubControl("billtitle");
      mainTitle.setText("票据分配申请单修改");
      this.parentTable = this.bgMain.lTable;
      this.row = this.parentTable.getCurrentRowIndex();
      if (this.row < 0) {
        this.row = 0;
      }
      List billData = this.parentTable.getSelectedDataByCheckBox();
      XMLData retData = null;
      if ( (billData != null) && (billData.size() > 0)) {
        retData = (XMLData) billData.get(0);
      }
      this.guid = retData.get("chr_id") == null ? "" : retData.get("chr_id").
          toString();
      this.create_date = retData.get("create_date") == null ? "" : retData.get(
          "create_date").toString();
      this.create_user = retData.get("create_user") == null ? "" : retData.
          get("create_user").toString();
      FCard card = (FCard) this.panel.getSubControl("billCard");
      card.setData(retData);
      // Kept so run() can send the unit the record had when it was loaded.
      last_en = Util.UIValueToDBValue(retData.get("en_id"),"");
      this.make_shan_ren.setTitle("制单人:" + retData.get("create_user"));
      // The record's details replace the blank row; the same service call is made again below for
      // list_tempInfo_down.
      this.fTable.setData(this.BillDistributeBean.findDataListByName(this.guid));
      this.xMLData_tempInfo_up = ( (FCard)this.panel.
                                  getSubControl("billCard")).getData();
      this.xMLData_tempInfo_up.put("guid",this.guid);
      this.list_tempInfo_down = this.BillDistributeBean.findDataListByName(this.guid);
    }
    catch (Exception err) {
      err.printStackTrace();
    }
  }

  /**
   * Prepares a redistribution of the ticked record: the date is set to today, the add, delete and
   * range buttons are hidden, and the table is filled with only the part of each original detail
   * that the usage check reports back. Like updateData, it needs a ticked row; otherwise the null
   * retData throws and the catch prints it.
   */
  public void reDistribute(){
  try{
    FLabel mainTitle = (FLabel)this.panel.getSubControl("billtitle");
    mainTitle.setText("票据再分配申请");
    FTimeChooser fd = (FTimeChooser)UITools.
                      getFirstControlById(this,
                                          "distribute_date");
    fd.timeSelect(new Date());
    this.add.setVisible(false);
    this.del.setVisible(false);
    this.area_sel.setVisible(false);
    this.parentTable =this.bgMain.lTable;
    this.row = this.parentTable.getCurrentRowIndex();
    if(this.row < 0){
      this.row = 0;
    }
    List billData = this.parentTable.getSelectedDataByCheckBox();
    XMLData retData = null;
    if ( (billData != null) && (billData.size() > 0)) {
      retData = (XMLData) billData.get(0);
    }
    this.guid = retData.get("chr_id") == null ? "" : retData.get("chr_id").
                toString();
    this.create_date = retData.get("create_date") == null ? "" : retData.get(
                       "create_date").toString();
    this.create_user = retData.get("create_user") == null ? "" : retData.
                       get("create_user").toString();
    List ftableList = this.BillDistributeBean.findDataListByName(this.guid);
    List ftableList1 =new ArrayList();
    for (int i = 0; i < ftableList.size(); i++){
      XMLData ftableXml = (XMLData)ftableList.get(i);
      XMLData temp = BillDistributeBean.verdictcheckAreaIsUsed1(ftableXml.get("untax_billname_id").toString(),ftableXml.get("bgn_bill_no").toString(),ftableXml.get("end_bill_no").toString(),ftableXml.get("en_id").toString(),ftableXml.get("chr_id").toString());
      // Details whose check reports isnull "1" are left out; the others take now_bgn_no,
      // now_end_no, now_benshu and now_fenshu as their start, end, booknum and store_num.
      if (temp.get("isnull").toString().equals("1")){
        continue;
      }
      else{
          ftableXml.put("bgn_bill_no",temp.get("now_bgn_no"));
          ftableXml.put("end_bill_no",temp.get("now_end_no"));
          ftableXml.put("booknum",temp.get("now_benshu"));
          ftableXml.put("store_num",temp.get("now_fenshu"));
          ftableList1.add(ftableXml);
      }

    }
    this.fTable.setData(ftableList1);
  }
  catch(Exception err){
    err.printStackTrace();
  }
}
  /**
   * Runs after booknum is edited: end = start + packnum * booknum - 1, padded with zeros to
   * bill_length, and store_num and money follow. With packnum 50, booknum 2 and start 00000101,
   * the count is 100, the end is 200 padded to 00000200, and money is price * 2 /
   * Util.getPriceBook(). It returns early when there is no type, when booknum is 0 or when the
   * start is 0.
   */
  public void pack_numEvent() {
    try {
      XMLData retData = this.fTable.getCurrentRow();
//联动
      if (Util.UIValueToDBValue(retData.get("untax_billname_id"), "").equals("")) {
        return;
      }
      XMLData billTypeSX = BillDistributeBean.findDataListByBillLength(retData.
          get("untax_billname_id").toString());
      int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"),
                                          0);
      java.math.BigInteger packnum = new java.math.BigInteger(Util.
          UIValueToDBValue(billTypeSX.get("packnum"), "0"));
      java.math.BigInteger booknum = new java.math.BigInteger(Util.
          UIValueToDBValue(retData.get("booknum"), "0"));
      double price = Util.ObjToFloat(retData.get("price"),0);
      if (booknum.compareTo(new BigInteger("0"))==0) {
        return;
      }
      java.math.BigInteger big_bgn = new java.math.BigInteger(Util.
          UIValueToDBValue(retData.get("bgn_bill_no"), "0"));
      java.math.BigInteger big_end = new java.math.BigInteger("0");
      if (Util.ObjToLong(retData.get("bgn_bill_no"), 0) == 0){
        return;
      }
      java.math.BigInteger this_num = packnum.multiply(booknum);
      big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
      String x_end = big_end.toString();
     // Left-pads with zeros up to bill_length; a value already that long or longer is kept as it
     // is.
     for (int i = x_end.length(); i < bill_length; i++) {
       x_end = "0" + x_end;
     }
     double money = ((price * booknum.intValue()) /
                     Util.getPriceBook());
     this.fTable.getCurrentRow().put("end_bill_no", x_end);
     this.fTable.getCurrentRow().put("store_num", this_num.toString());
     this.fTable.getCurrentRow().put("money", String.valueOf(money));
    }
    catch (Exception err) {
      err.printStackTrace();
    }
  }
    /**
     * Runs after the price item is chosen: it loads that item's price, measure and muls onto the
     * row. When both start and end are present, store_num becomes the inclusive count and money
     * becomes price * booknum / Util.getPriceBook(), using the booknum already on the row.
     */
    public void priceEditingEvent() {
      try {
        XMLData retData = this.fTable.getCurrentRow();
        if (retData.get("untax_billprice_id") == null) {
          return;
        }
        XMLData finData = BillDistributeBean.findDataListByPrice(retData.get(
            "untax_billprice_id").toString());
        if ( (retData.get("bgn_bill_no") != null) &&
            (retData.get("end_bill_no") != null)) {
          String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get(
             "bgn_bill_no").toString();
          String end = retData.get("end_bill_no") == null ? "0" : retData.get(
             "end_bill_no").toString();
          String prc = (finData.get("price") == null) ? "0" : finData.get(
             "price").toString(); //实用额度(单价)
          // The inclusive count. For example, 00000101 to 00000200 gives 100.
          String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE) +
             "";//发售额度(数量=end-bgn+1)
          int booknum = Util.ObjToInt(retData.get("booknum"),
                                            0);
          String money =(Double.parseDouble(prc)*booknum/Util.getPriceBook()) + "";
          // A start or end of exactly "0" leaves store_num and money untouched, while price,
          // measure and muls are still set below.
          if ( (!bgn.equals("0")) && (!end.equals("0"))) {
            this.fTable.getCurrentRow().put("store_num", count);
            this.fTable.getCurrentRow().put("money", money);
          }
        }
       this.fTable.getCurrentRow().put("price", finData.get("price"));
       this.fTable.getCurrentRow().put("measure", finData.get("measure"));
       this.fTable.getCurrentRow().put("muls", finData.get("muls"));
    }
    catch (Exception err) {
      err.printStackTrace();
    }
  }
  /**
   * Runs after the start number is edited. The end is recomputed from the start and booknum; a
   * typed end number sets store_num and goes through store_numEvent instead. With booknum empty or
   * 0 an end already on the row is kept and the count and booknum follow from it; with no end
   * either, the count is 0 and the end becomes start - 1, which run() rejects.
   */
  public void numEditingEvent(){
    try{
      XMLData retData = this.fTable.getCurrentRow();
      if ((retData.get("untax_billname_id") == null) || (retData.get("untax_billname_id").toString().equals(""))) {
        return;
      }
      if ((retData.get("bgn_bill_no") == null) || (retData.get("bgn_bill_no").toString().equals(""))) {
        return;
      }
      String bgn = "0";
      String end = "0";
      if (retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").equals("")) {
        return;
      } else {
        bgn = retData.get("bgn_bill_no").toString();
      }
      // packnum is the number of bills per book for the type; with packnum 25, booknum 4 and start
      // 1001, the count is 100 and the end is 1100.
      java.math.BigInteger packnum = new java.math.BigInteger(BillDistributeBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
      int booknum = Util.ObjToInt(retData.get("booknum"),0);

      java.math.BigInteger count = packnum.multiply(new java.math.BigInteger("" + booknum));
      java.math.BigInteger big_bgn = new java.math.BigInteger(bgn);
      java.math.BigInteger big_end = big_bgn.add(count).subtract(new java.math.BigInteger("1"));
      // booknum is rounded down here: an end of 1060 from start 1001 with packnum 25 gives a count
      // of 60 and a booknum of 2.
      if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
        big_end = new java.math.BigInteger(retData.get("end_bill_no").toString());
        count = big_end.subtract(big_bgn).add(java.math.BigInteger.ONE);
        booknum = count.divide(packnum).intValue();
        this.fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
      }
      end = String.valueOf(big_end);
      int bill_length = 0;
      // bill_length is looked up once and then cached on the row for later events and for run().
      if (retData.get("bill_length") == null) {
        bill_length = Integer.parseInt(BillDistributeBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
        this.fTable.getCurrentRow().put("bill_length",String.valueOf(bill_length));
      } else {
        bill_length = Integer.parseInt(retData.get("bill_length").toString());
      }
      // Numbers longer than bill_length are written back unpadded.
      if (!bgn.equals("0")) {
        String x_bgn = bgn;
        for (int i = 0; i < (bill_length - bgn.length()); i++) {
          x_bgn = "0" + x_bgn;
        }
          this.fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
      }
      if (!end.equals("0")) {
       String x_end = end;
        for (int i = 0; i < (bill_length - end.length()); i++) {
          x_end = "0" + x_end;
        }
        this.fTable.getCurrentRow().put("end_bill_no", x_end);
      }
      this.fTable.getCurrentRow().put("store_num",count.toString());
      double price = Util.ObjToFloat(retData.get("price"),0);
      double money = ((price * booknum) / Util.getPriceBook());
      this.fTable.getCurrentRow().put("money",money+"");
      // The usable date is looked up with the start as it was typed, before padding.
      setCanUseDate(bgn, retData.get("untax_billname_id").toString());
    }
    catch(Exception err){
      err.printStackTrace();
    }
  }
  /**
   * Runs after the bill type is chosen: it copies the type's length, strictness, price item id,
   * measure, face value and price onto the row, so price is set without going through
   * priceEditingEvent. Start, end, count and money are not recomputed here. A row with no type
   * makes toString throw, and the catch prints it.
   */
  public void billTypeEditingEvent(){
    try {
      XMLData retData = this.fTable.getCurrentRow();
      XMLData finData = this.BillDistributeBean.
                        findDataListByBillLength(retData.get(
          "untax_billname_id").
                                                 toString());
      this.fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
      this.fTable.getCurrentRow().put("strict", finData.get("strict"));
      this.fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));//实用额度
      this.fTable.getCurrentRow().put("measure", finData.get("measure"));//票据规格
      this.fTable.getCurrentRow().put("muls", finData.get("muls"));//每张面额
      this.fTable.getCurrentRow().put("price", finData.get("price"));//实用额度的价格
    }
    catch (Exception err) {
      err.printStackTrace();
    }
  }
  /**
   * Runs after store_num is edited, or from the end-number listener: end = start + store_num - 1,
   * padded to bill_length, and booknum = store_num / packnum, rounded down, with money derived
   * from booknum. With start 0101, store_num 120, packnum 50 and bill_length 4, the end is 0220
   * and booknum is 2. A missing store_num makes toString throw, and the catch prints it.
   */
  public void store_numEvent(){
    try{
      XMLData retData = this.fTable.getCurrentRow();
      if ((retData.get("untax_billname_id") == null) || (retData.get("untax_billname_id").toString().equals(""))) {
        return;
      }
      if ((retData.get("bgn_bill_no") == null) || (retData.get("bgn_bill_no").toString().equals(""))) {
        return;
      }
      String bgn ,end;
      bgn = retData.get("bgn_bill_no").toString();
      end = "";
      String store_num = retData.get("store_num").toString();
      java.math.BigInteger big_bgn = new java.math.BigInteger(bgn);
      java.math.BigInteger big_end = big_bgn.add(new java.math.BigInteger(store_num)).subtract(new java.math.BigInteger("1"));
      end = big_end.toString();

      int bill_length = 0;
      if (retData.get("bill_length") == null) {
        bill_length = Integer.parseInt(BillDistributeBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
        this.fTable.getCurrentRow().put("bill_length",String.valueOf(bill_length));
      } else {
        bill_length = Integer.parseInt(retData.get("bill_length").toString());
      }
      // The end comes out as "0" only when start + store_num equals 1, for example start 1 and
      // store_num 0; end_bill_no is then left unchanged.
      if (!end.equals("0")) {
        String x_end = end;
        for (int i = 0; i < (bill_length - end.length()); i++) {
          x_end = "0" + x_end;
        }
        this.fTable.getCurrentRow().put("end_bill_no", x_end);
      }
      java.math.BigInteger packnum = new java.math.BigInteger(BillDistributeBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
      java.math.BigInteger booknum = new java.math.BigInteger(store_num).divide(packnum);
      this.fTable.getCurrentRow().put("booknum",booknum.toString());
      double price = Util.ObjToFloat(retData.get("price"),0);
      double money = ((price * booknum.intValue()) / Util.getPriceBook());
      this.fTable.getCurrentRow().put("money",money+"");
    }
    catch(Exception err){
      err.printStackTrace();
    }
  }
  /**
 * 根据起始号，查找票据的可使用日期
 * @param bgn_bill_no
 * @param billType
 */
private void setCanUseDate(String bgn_bill_no, String billType) {
        try {
            IBS_BillPubManage ibs = (IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").
                                getBean("UnTax.BillPubManage_Service");
            String canuseDate = ibs.getCanUseDateByBgn(bgn_bill_no, billType);
            fTable.getCurrentRow().put("canusedate", canuseDate);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
    /**
     * For every ordered pair of rows with the same bill type, returns j as soon as row j's start
     * or end falls inside row i's inclusive range, and -1 otherwise. Rows 100-199 and 199-300
     * clash because they share 199. A row j that wholly contains row i is caught when the roles
     * swap, since i's start then lies inside j. A row without numbers makes the parse throw, which
     * is printed and gives -1.
     */
    public int checkArea(){
      try{
        List list = this.fTable.getData();
        if (list != null && list.size() > 0) {
          for (int i = 0; i < list.size(); i++) {
            XMLData datai = (XMLData) list.get(i);
            areaRow = i;
            for (int j = 0; j < list.size(); j++) {
              if (i != j) {
                XMLData dataj = (XMLData) list.get(j);
                String untax_billname_id_i = datai.get("untax_billname_id").
                    toString();
                String untax_billname_id_j = dataj.get("untax_billname_id").
                    toString();
                java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(datai.
                    get("bgn_bill_no").toString());
                java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(dataj.
                    get("bgn_bill_no").toString());
                java.math.BigInteger end_bill_no_i = new java.math.BigInteger(datai.
                    get("end_bill_no").toString());
                java.math.BigInteger end_bill_no_j = new java.math.BigInteger(dataj.
                    get("end_bill_no").toString());

                if (untax_billname_id_i.equals(untax_billname_id_j)) {
                if ( (bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0) &&
                    (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j.
                     compareTo(end_bill_no_i) == 0)) {
                  return j;
                }
                if (end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0) {
                  if (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0) {
                    return j;
                  }
                }
              }
            }
          }
        }
      }
        return -1;
      }
    catch(Exception err){err.printStackTrace();}
      return -1;
  }
    /**
     * Same overlap test as checkArea, but for the single range bgn-end against every entry,
     * ignoring bill type; returns the first overlapping index or -1. There is no catch here, so an
     * entry without numbers throws to the caller.
     */
    public int checkCongFu(String bgn,String end,List list){
      for (int i = 0; i < list.size(); i++) {
          XMLData dataj = (XMLData) list.get(i);
          java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(bgn);
          java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(dataj.get("bgn_bill_no").toString());
          java.math.BigInteger end_bill_no_j = new java.math.BigInteger(end);
          java.math.BigInteger end_bill_no_i = new java.math.BigInteger(dataj.get("end_bill_no").toString());

          if ( (bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0) &&
             (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j.compareTo(end_bill_no_i) == 0)) {
           return i;
         }
         if (end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j.compareTo(bgn_bill_no_i) == 0) {
           if (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j.compareTo(end_bill_no_i) == 0) {
             return i;
           }
         }
      }
      return -1;
    }
}
