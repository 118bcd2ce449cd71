/*
 * A modal dialog for creating or editing one bill-receive application: a header card plus a detail
 * table of bill number ranges (bill type, start, end, count, books, price, money). Cell-editor
 * listeners on the detail table call the *Event methods, which look up bill-type attributes
 * through the IBS_BillReceiveApply service and rewrite the dependent cells of the current row.
 * Saving runs on a separate thread named "save" that validates every row, checks ranges for
 * overlap within the table and against stored data, and then hands the header, rows and deleted
 * rows to the service in one call. In update mode, updateData fills the card and table from the
 * row checked in the main window's list before the dialog is shown.
 */
package com.milatec.untax.billinstoremanage.ui;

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
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillReceiveApply;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.InputOperation;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillReceiveApply_Edit extends InputFrame implements Runnable
{
	private FPanel panel;
	/**
	 * Table definition id read from the "billreceive" configuration in the constructor and passed
	 * to fTable.create; it is static, so every instance overwrites the same value.
	 */
	private static String DEPART_BUDGET_TABLE_ID ;
	private FPanel panelOutTable;
	private DefaultValue defaultValue;
	public IBS_BillReceiveApply billReceiveApplyBean;
	private UI_BillReceiveApply_Main bgMain;
	/**
	 * Mode string passed by the caller: "add" fills the receiver and date defaults and enables the
	 * duplicate-number check on save; "update" triggers updateData and is passed on to the
	 * service.
	 */
	private String method;
	/**
	 * Id (chr_id) of the record being edited, set only by updateData; in add mode it stays null,
	 * and that null is what is put into the saved header and passed to findDataListByName.
	 */
	private String guid;
	int row = 0;
	private FTextField billserial_no;
	private String create_date;
	private String create_user;
	private FTreeAssistInput receiver;
	private FTextArea remark;
	private FLabel make_shan_ren;
	private FLabel make_shan_date;
	public FListPanel parentTable;
	/**
	 * Rows removed with the del_row button, collected before they leave the table so the save call
	 * can receive them alongside the remaining rows.
	 */
	private List list_del;
	private String bill_status = "1";
	/**
	 * Header card data as loaded in updateData, with guid added.
	 */
	private XMLData xMLData_tempInfo_up;
	/**
	 * Detail rows currently stored for guid; it is reloaded from the service before each range
	 * check and before the save, so its value is the stored state, not the table's.
	 */
	private List list_tempInfo_down;

	/**
	 * Builds the dialog from the XML layout, resolves the service bean, wires buttons and cell
	 * listeners, adds one blank detail row, and in update mode loads the selected record; any
	 * exception is only printed, and setVisible is not reached.
	 */
	public UI_BillReceiveApply_Edit(UI_BillReceiveApply_Main bgMain, String Method)
	{
		super(Global.mainFrame, "", true);
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/billinstoremanage/xml/BillReceiveApply_Edit.xml");
			this.panel = ((FPanel)factory.createControlById("panel_main"));
			// The service bean is taken from a separate Spring configuration file; all lookups and
			// the final save go through billReceiveApplyBean.
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillReceiveApply_Conf.xml");
			this.billReceiveApplyBean = (IBS_BillReceiveApply)factoryBean.getBean("UnTax.BillReceiveApply_Service");
			DEPART_BUDGET_TABLE_ID=ConfigUtil.getStrViewObject("billreceive", "tableListEdit_id");
			getContentPane().add(this.panel);
			this.defaultValue = new DefaultValue(this);
			this.method = Method;
			this.bgMain = bgMain;
			this.list_del = new ArrayList();

			// Every control of type "button" gets a RefAdapter bound to this frame; click then
			// tells the buttons apart by their getId value.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
			}
			//获得申请单号
			this.billserial_no = ((FTextField)panel.getSubControl("billserial_no"));
			// The application number is requested from the bill-type service for a fixed type code
			// on every open, including update, where the card data loaded by updateData then
			// applies.
			this.billserial_no.setValue(ServiceFactory.getBillTypeServices()
					.getBillNo("401206", null));
			this.make_shan_ren = ((FLabel)panel.getSubControl("make_shan_ren"));
			this.make_shan_date = ((FLabel)panel.getSubControl("make_shan_date"));
			this.receiver = ((FTreeAssistInput)panel.getSubControl("receiver"));
			this.receiver.setIsSetValueByExistingData(false);
			// endsWith rather than equals, so any mode ending in "add" gets the current user as
			// receiver and today's receive date.
			if (Method.endsWith("add")) {
				this.receiver.setValue(Global.getUserId());
				((FTimeChooser)UITools.getFirstControlById(this, "receive_date")).timeSelect(new Date());
			}
			this.remark = ((FTextArea)panel.getSubControl("remark"));
				// The panel lookup and the add below each swallow RuntimeException, so a layout
				// without panel_02 leaves the table unattached instead of aborting the
				// constructor.
				try {
					panelOutTable = (FPanel)panel.getSubControl("panel_02");
				} catch (RuntimeException e) {
					panelOutTable = null;
				}
			//创建数据表格
			try{
				fTable= new FListPanel();
				this.fTable.create(DEPART_BUDGET_TABLE_ID);
			}catch(RuntimeException e){
				fTable = null;
			}
				try {
					panelOutTable.add(fTable);
				} catch (RuntimeException e) {
					;
				}
	        /**
	         * 明细表格中每列值改变的监听
	         */
			fTable.stopEditing();
	        // Each editingStopped recalculates dependent cells of the current row; a cancelled
	        // edit changes nothing. A typed end sets store_num.
	        FBaseTableColumn  column_billtype = fTable.getColumnById("untax_billname_id");
	        column_billtype.getCellEditor().addCellEditorListener(new CellEditorListener(){
	            public void editingCanceled(ChangeEvent e){
	            	
	            }
	            public void editingStopped(ChangeEvent e){
	            	billTypeEditingEvent();
	            }
	        });
	        
	        FBaseTableColumn  column_num_bgn = fTable.getColumnById("bgn_bill_no");
	        column_num_bgn.getCellEditor().addCellEditorListener(new CellEditorListener(){
	            public void editingCanceled(ChangeEvent e){
	            	
	            }
	            public void editingStopped(ChangeEvent e){
	            	numEditingEvent();
	            }
	        });
	        
	        FBaseTableColumn  column_num_end = fTable.getColumnById("end_bill_no");
	        column_num_end.getCellEditor().addCellEditorListener(new CellEditorListener(){
	            public void editingCanceled(ChangeEvent e){
	            	
	            }
	            public void editingStopped(ChangeEvent e){
	            	// putRangeNum decides whether store_num was set from the typed range; only
	            	// then does store_numEvent rebuild the end from start + store_num - 1 with
	            	// padding and refresh booknum and money.
	            	if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
	            		store_numEvent();
	            	}
	            }
	        });
	        
	        FBaseTableColumn  column_price = fTable.getColumnById("untax_billprice_id");
	        column_price.getCellEditor().addCellEditorListener(new CellEditorListener(){
	            public void editingCanceled(ChangeEvent e){
	            	
	            }
	            public void editingStopped(ChangeEvent e){
	            	priceEditingEvent();
	            }
	        });
	        
	        FBaseTableColumn  column_num = fTable.getColumnById("store_num");
	        column_num.getCellEditor().addCellEditorListener(new CellEditorListener(){
	            public void editingCanceled(ChangeEvent e){
	            	
	            }
	            public void editingStopped(ChangeEvent e){
	            	store_numEvent();
	            }
	        });
	        
	        FBaseTableColumn  column_booknum = fTable.getColumnById("booknum");
	        column_booknum.getCellEditor().addCellEditorListener(new CellEditorListener(){
	            public void editingCanceled(ChangeEvent e){
	            	
	            }
	            public void editingStopped(ChangeEvent e){
	            	pack_numEvent();
	            }
	        });
        	
	        //票据样式的取景参照
			FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
			// Lookup control for the bill-type column, limited by the main window's selecttreesql
			// condition; setIsSetValueByExistingData(false) is set as for the header receiver.
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(this.bgMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);
			myColumn1.addControl(treeAssisModlID);
			
			this.make_shan_ren.setTitle("制单人:" + Global.getUserName());
			this.make_shan_ren.setForeground(Color.blue);
			this.make_shan_date.setTitle("制单日期:" + new InputOperation().getDate("yyyy-MM-dd"));
			this.make_shan_date.setForeground(Color.blue);
			
			// A clone of the default row template starts the table with one row; in update mode,
			// updateData then replaces the whole table content with the stored rows.
			fTable.addRow((XMLData)this.defaultValue.row_data.clone());
			if (Method.equals("update")) {
				updateData();
			}

			setTitle("票据领用");
		Dimension d = new Dimension(850, 550);

		setSize(d);
		// Centres the fixed 850x550 dialog on the screen; for a 1920x1080 screen the origin is
		// (535, 265).
		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, 
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 
					2);
		setVisible(true);
	}catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	
	/**
	 * Button dispatcher: the ids are tested in separate if statements, not else-if, so at most the
	 * matching branch acts since one source has one id.
	 */
	public void click(ActionEvent e)
    {
    String id = "";
    try
    {
      // The id is read reflectively because the source may be any control type with a getId
      // method; if the call fails, the error is logged and the click is ignored.
      Method m = e.getSource().getClass().getMethod("getId", null);
      id = (String)m.invoke(e.getSource(), null);
    }
    catch (Exception e1)
    {
      LogClient.error(e1.getMessage());
      return;
    }
    if (id.equalsIgnoreCase("btn_cancel")) {
      try {
        dispose();
	} catch (Exception err) {
		new MessageBox(err.getMessage(), 1, 1).show();
	}
    }
    if (id.equalsIgnoreCase("add_row")) {
	      try {
	        this.fTable.addRow((XMLData)this.defaultValue.row_data.clone());
		} catch (Exception err) {
			err.printStackTrace();
		}
    }	    
    // With no checked rows a warning is shown; otherwise each checked row is appended to list_del
    // before deleteSelectedRows removes it, so the save can delete those records.
    if (id.equalsIgnoreCase("del_row")) {
		if ((fTable.getSelectedDataByCheckBox() == null) || 
			 (fTable.getSelectedDataByCheckBox().size() <= 0)) {
				new MessageBox("请选择要删除的数据！", 
							   2, 
							   1).show();
		}else if ((this.fTable.getSelectedDataByCheckBox() != null) && 
					 (this.fTable.getSelectedDataByCheckBox().size() > 0)) {
					for (int i = 0; i < this.fTable.getSelectedDataByCheckBox().size(); i++) {
			            list_del.add(this.fTable.getSelectedDataByCheckBox().get(i));
		            }
		            this.fTable.deleteSelectedRows();
		}
		}
    // The frame is disabled before the thread starts so no second save can be clicked; run
    // recognises the work by the thread name "save".
    if (id.equalsIgnoreCase("btn_save")) {
      try {
		if(this.method.equals("add")){
		}
        Thread save = new Thread(this, "save");
        setEnabled(false);
        save.start();
      } catch (Exception err) {
        new MessageBox(err.getMessage(), 1, 1).show();
      }
    }
    if (id.equalsIgnoreCase("select_area")) {
	    try {
	        // Query text for unused, undeleted stocked ranges with count end - start + 1 and the
	        // bill length and "code name" of each type; it ends on billType_id and is handed to
	        // UI_SearchCheckBill_Edit as is.
	        String sqlWhere = "select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ,"+ 
							"\t( end_bill_no-bgn_bill_no+1) as  store_num, "+ 
							"\t(select bill_length from untax_billname \twhere chr_id = billType_id) as bill_length ," +
							"\trg_code,canusedate   ,(select   chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname " +
							"\tfrom untax_billinstore_area \twhere  is_used=0 and is_deleted=0  " +
							"\tand  " +
							"\t billType_id ";
	        // The stored detail rows for this record are passed along with the query to the picker
	        // dialog, with "receive_price_id" as its last argument.
	        list_tempInfo_down = billReceiveApplyBean.findDataListByName(guid);
	        new UI_SearchCheckBill_Edit(this,"选取入库额度",sqlWhere,list_tempInfo_down,null,"receive_price_id");
		} catch (Exception err) {
			
			new MessageBox(err.getMessage(), 1, 1).show();
		}
   }
    
  }

	/**
	 * Save worker: validation errors are thrown as Exceptions whose message is shown, so the first
	 * failing rule stops the save and reports it with a 1-based row number.
	 */
	public void run()
	  {
	    if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
	      setEnabled(false);
	      ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
	      setCursor(new Cursor(Cursor.WAIT_CURSOR));
	      try
	      {
	        XMLData xmlData = new XMLData();
	        FCard card = (FCard)this.panel.getSubControl("billCard");
	        xmlData = card.getData();

            // guid is null in add mode and the record id in update mode; it also selects the
            // record for verdictAreaIsUsed below.
            xmlData.put("guid", this.guid);
            if ((this.billserial_no.getValue() == null) 
				|| (this.billserial_no.getValue().toString().equals(""))) {
			  throw new Exception("申请单号输入不正确！");
			}
            // A number already known to the service blocks only new applications; in update mode
            // the record's own number is expected to exist.
            if (this.billReceiveApplyBean.findDataById(this.billserial_no.getValue().toString())&&this.method.equals("add")) {
		      throw new Exception("申请单号重复！");
	        }
	        if ((this.fTable.getData() == null) || (this.fTable.getData().size() <= 0)) {
		         throw new Exception("明细数据不能为空! ");
	        }
	        XMLData finData;
    		String strict;
	        for (int i = 0; i < this.fTable.getData().size(); i++) {
	          Map data = this.fTable.getDataByIndex(i);
	          if((data.get("untax_billname_id")==null)||(data.get("untax_billname_id").toString().trim().equals(""))){
		          throw new Exception("第"+(i+1)+"行票据样式不能为空！");
	          }
		      if ((data.get("bgn_bill_no") == null) || (data.get("bgn_bill_no").equals(""))) {
		          throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
		      }
	          if ((data.get("end_bill_no") == null) || (data.get("end_bill_no").equals(""))) {
		        throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
	          }
	          
	          // bill_length must already be on the row (set by billTypeEditingEvent,
	          // numEditingEvent or store_numEvent); a missing value ends the save with the parse
	          // or null error text.
	          int bill_length = Integer.parseInt(data.get("bill_length").toString());
	          String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
	          String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();
	          
	          // Numbers must have exactly the type's length, e.g. length 8 accepts "00001001" but
	          // not "1001", so leading zeros are required.
	          if (bgn.length() != bill_length) {
		        throw new Exception("第" + (i + 1) + "行起始号码长度不正确！");
	          }
	          if (end.length() != bill_length) {
		        throw new Exception("第" + (i + 1) + "行终止号码长度不正确！");
	          }
	          try{
	        	  new BigInteger(bgn);//起始票号
	          }catch(Exception err){
	        	  throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
	          }
	          try{
	        	  new BigInteger(end);//终止票号
	          }catch(Exception err){
	        	  throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
	          }
	          if (bgn.length() > bill_length) {
		        throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为"+bill_length+"位");
	          }
	          if (end.length() > bill_length) {
		        throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为"+bill_length+"位");
	          }
	          // checkArea scans the whole table, so it is repeated for every row; its result is an
	          // index into the table, shown as areaRow + 1.
	          int areaRow = this.checkArea();
	          if(areaRow != -1){
		    		throw new Exception("当前明细数据区间重复！详细：第"+(areaRow+1)+"行票据样式区间重复! ");
	          }
	          // The end may equal the start (one bill); an end below the start is refused.
	          if (new BigInteger(end).longValue() - new BigInteger(bgn).longValue() < 0L) {
					throw new Exception("第" + (i + 1) + "行票终止号码必须大于起始号码! ");
	          }
	          if ((data.get("store_num") == null) || (data.get("store_num").toString().trim().equals(""))){
		        throw new Exception("第" + (i + 1) + "行数量不能为空！");
	          }
	          if (new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == -1
			  || new BigInteger(data.get("store_num").toString()).compareTo(new BigInteger("0")) == 0) {
	        	throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
		  	  }
	  	      // strict comes from the row if billTypeEditingEvent stored it, otherwise from the
	  	      // bill-type lookup.
	  	      strict = data.get("strict") == null ? null : data.get("strict").toString();
	  	      if (data.get("strict") == null) {
	  	      	//如果在strict 字段没有找到，则数据库查询一遍
	  	    	finData = billReceiveApplyBean.findDataListByBillLength(data.get("untax_billname_id").toString());
		  		strict = finData.get("strict").toString();
	  	      }
	      	  list_tempInfo_down = billReceiveApplyBean.findDataListByName(guid);
	      	  // Strict types ("1") must lie in a stocked range that judgeAreaInfo accepts for the
	      	  // type, stored rows and can-use date; other types are only checked against ranges
	      	  // already used by other records.
	      	  if(strict.equals("1")){
	  	      	if(!billReceiveApplyBean.judgeAreaInfo("",
	  	      										Util.UIValueToDBValue(data.get("untax_billname_id"),""),
																		"untax_billinstore_area", bgn, end, list_tempInfo_down,
																		Util.UIValueToDBValue(data.get("canusedate"), "")))
																		throw new Exception("第"+(i+1)+"行票据区间不能领用！");
	  	      }else{
	  	    	if(billReceiveApplyBean.verdictAreaIsUsed(bgn,end,xmlData.get("guid")==null?null:xmlData.get("guid").toString(),data.get("untax_billname_id").toString())){
					throw new Exception("第"+(i+1)+"行票据样式与已经使用的票据样式重复！");
				}
	  	      }
	        }
	        // Stored rows are reloaded so the service receives the state from before this save
	        // together with the edited rows and list_del.
	        list_tempInfo_down = billReceiveApplyBean.findDataListByName(guid);
	        this.billReceiveApplyBean.saveorUpdateKindData(xmlData, this.method, this.fTable.getData(), this.list_del, this.bgMain.moduleID,list_tempInfo_down);
	        // Refreshes the main list at its current page and page size before the dialog closes.
	        this.bgMain.setTableData(this.bgMain.pageIndex, this.bgMain.pageRows);
	        pf.dispose();
	        ShowMessage.showMessageBox("billreceive", this.method);
	        dispose();
	      } catch (Exception err) {
	        err.printStackTrace();
    	  pf.dispose();
          setEnabled(true);
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        // An exception with the message "new" ends the save without a message box; the frame
	        // is re-enabled in every failure case.
	        if(!"new".equals(err.getMessage())){
	        	new MessageBox(err.getMessage(), 
						1, 
						1).show();
	        }
	      }	      
	    }
	  }
	  
	/**
	 * Loads the record checked in the main list: header into the card, creator into the label,
	 * stored detail rows into the table, and snapshots of both into the tempInfo fields.
	 */
	public void updateData() throws Exception
	    {
	      try {
	           /*
	            * 1.获取选择行数据
	            * 2.获取该行数据的子表数据
	            * 3.设置到主表单与子表表格
	            */
	           FLabel mainTitle = (FLabel)this.panel.getSubControl("billtitle");
	           mainTitle.setText("票据领用申请单修改");
	           this.parentTable = this.bgMain.lTable;
	           // A negative current-row index (no focused row) is clamped to 0.
	           this.row = this.parentTable.getCurrentRowIndex();
	           this.row = ((this.row < 0) ? 0 : this.row);
	
	           List billData = parentTable.getSelectedDataByCheckBox();
	           XMLData retData = null;
	           
	           //主表数据内容设置
	           if(billData!= null && billData.size() >0){
	        	   // Only the first checked row is used; with none checked retData stays null, and
	        	   // the exception from the next line is rethrown with the "updataData - err:"
	        	   // prefix.
	        	   retData = (XMLData)billData.get(0);
	           }
	           this.guid = retData.get("chr_id") == null ? "" : retData.get("chr_id").toString();
	           this.create_date = retData.get("create_date") == null ? "" : retData.get("create_date").toString();
	           this.create_user = retData.get("create_user") == null ? "" : retData.get("create_user").toString();
	           FCard card = (FCard)this.panel.getSubControl("billCard");
	           card.setData(retData);
	           this.make_shan_ren.setTitle("制单人:" + retData.get("create_user"));
	           
	           //子表数据内容设置
	           this.fTable.setData(billReceiveApplyBean.findDataListByName(guid));
	           
	           // The header snapshot is taken after card.setData, so it holds the card's view of
	           // the loaded record plus guid.
	           this.xMLData_tempInfo_up = ((FCard)this.panel.getSubControl("billCard")).getData();
	           this.xMLData_tempInfo_up.put("guid", this.guid);
	           this.list_tempInfo_down = billReceiveApplyBean.findDataListByName(guid);
		} catch (Exception err) {
			throw new Exception("updataData - err: " + err.toString());
		}
	      }
	
	/*
	 * 检查数据区间有无重复
	 * 无重复则返回-1
	 * 有重复则返回该条数据的下标
	 */
	public int  checkArea(){
		// Compares every ordered pair of rows (i, j), so each pair is seen in both directions; any
		// exception, such as an unparsable number or a null bill type, makes the result -1.
		try {
			List list = fTable.getData();
			if(list != null && list.size()>0){
				for(int i=0;i<list.size();i++){
					XMLData datai = (XMLData)list.get(i);
					for(int j=0;j<list.size();j++){
						if(i!=j){
							XMLData dataj = (XMLData)list.get(j);
							//无效数据不进行比较
							if((datai.get("bgn_bill_no") == null)||(dataj.get("bgn_bill_no") == null)){
								return -1;
							}
							if((datai.get("end_bill_no") == null)||(dataj.get("end_bill_no") == null)){
								return -1;
							}

							String untax_billname_id_i = datai.get("untax_billname_id").toString();
							String untax_billname_id_j = dataj.get("untax_billname_id").toString();
							
							BigInteger bgn_bill_no_i = new BigInteger(datai.get("bgn_bill_no").toString());
							BigInteger bgn_bill_no_j = new BigInteger(dataj.get("bgn_bill_no").toString());
							BigInteger end_bill_no_i = new BigInteger(datai.get("end_bill_no").toString());
							BigInteger end_bill_no_j = new BigInteger(dataj.get("end_bill_no").toString());
							//票据样式相同且区间有重复则认为票据区间重复
							if(untax_billname_id_i.equals(untax_billname_id_j)){
								// Rows of the same type collide when i's start or end falls inside
								// [start j, end j]; e.g. i 100-199 and j 150-250 give 199 in
								// range, returning j. A range enclosing another is caught when the
								// roles swap.
								if((bgn_bill_no_i.compareTo(bgn_bill_no_j) == 1||bgn_bill_no_i.compareTo(bgn_bill_no_j) == 0)
										&&(bgn_bill_no_i.compareTo(end_bill_no_j) == -1||bgn_bill_no_i.compareTo(end_bill_no_j) == 0)){//(bgn_bill_no<=MinNum)&&(MinNum<=end_bill_no)
									return j;
								}else if((end_bill_no_i.compareTo(bgn_bill_no_j) == 1||end_bill_no_i.compareTo(bgn_bill_no_j) == 0)
										&&(end_bill_no_i.compareTo(end_bill_no_j) == -1||end_bill_no_i.compareTo(end_bill_no_j) == 0)){//(bgn_bill_no<=MaxNum)&&(MaxNum<=end_bill_no)
									return j;
								}
							}
						}
					}
				}
			}
			
			return -1;
		} catch (Exception err) {
			err.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 添数量(份数)后得到连续起始号和结束号
	 */
	public void pack_numEvent(){
		// Called after booknum is edited: end = start + packnum * booknum - 1 with packnum and
		// bill_length from the bill-type lookup; nothing changes without a bill type, with booknum
		// 0 or with a start of 0 or missing.
		try {
			XMLData retData = fTable.getCurrentRow();//当前行数据
			if(Util.UIValueToDBValue(retData.get("untax_billname_id"),"").equals("")){
				return ;
			}
			XMLData billTypeSX = billReceiveApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
			int bill_length = Util.ObjToInt(billTypeSX.get("bill_length"), 0);
			BigInteger packnum = new BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"), "0"));
			BigInteger booknum = new BigInteger(Util.UIValueToDBValue(retData.get("booknum"), "0"));
			double price = Util.ObjToFloat(retData.get("price"), 0.0);
			if(booknum.compareTo(new BigInteger("0")) == 0){
				return ;
			}
			BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"), "0"));
			BigInteger big_end = new BigInteger("0");
			// ObjToLong returns 0 for a missing start, which is treated like a zero start.
			if(Util.ObjToLong(retData.get("bgn_bill_no"), 0L) == 0L){
				return ;
			}
			BigInteger this_num = packnum.multiply(booknum);
			// E.g. start 501, packnum 50 and booknum 2 give 100 bills and end 600, padded to
			// "00000600" for length 8; the start itself is not padded here.
			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));
			String x_end = big_end.toString();
			//终止号校正--------------开始           
			for(int i=x_end.length();i< bill_length;i++){
				x_end = "0"+x_end;
			}
			//终止号校正--------------结束
			double money = price*booknum.intValue()/Util.getPriceBook();
			// money = price * booknum / Util.getPriceBook(), so it depends on the book count, not
			// the bill count.
			fTable.getCurrentRow().put("end_bill_no", x_end);
			fTable.getCurrentRow().put("store_num", this_num.toString());
			fTable.getCurrentRow().put("money", String.valueOf(money));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * 得到票据信息的各种属性
	 */
	public void priceEditingEvent(){
	    // Called after the price item is edited: looks up the price record and copies price,
	    // measure and muls into the row; store_num and money are recomputed only when start and
	    // end are both present.
	    try {
	    	
	    	XMLData retData = fTable.getCurrentRow();
	    	if(retData.get("untax_billprice_id") == null){
	    		return ;
	    	}
	      	XMLData finData = billReceiveApplyBean.findDataListByPrice(retData.get("untax_billprice_id").toString());
	      	
	      	if((retData.get("bgn_bill_no")!=null)&&(retData.get("end_bill_no") != null)){
	      		String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get("bgn_bill_no").toString();
	      		String end = retData.get("end_bill_no") == null ? "0" : retData.get("end_bill_no").toString();
	      		String prc = finData.get("price") == null ? "0" : finData.get("price").toString();
	      		// count = end - start + 1, e.g. 00001001 to 00001100 gives 100; money uses the
	      		// lookup price and the row's booknum.
	      		String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE).toString();
				int booknum = Util.ObjToInt(retData.get("booknum"), 0);
	      		String money = Double.parseDouble(prc)*booknum/Util.getPriceBook()+"";
	      		// A start or end of "0" leaves store_num and money unchanged.
	      		if(!bgn.equals("0")&&!end.equals("0")){
	      			fTable.getCurrentRow().put("store_num", count);
		      		fTable.getCurrentRow().put("money", money);
	      		}
	      	}
	      	
	      	// Copied even when the range is incomplete, so a later booknum or number edit uses the
	      	// new price.
	      	fTable.getCurrentRow().put("price", finData.get("price"));
	      	fTable.getCurrentRow().put("measure", finData.get("measure"));
	      	fTable.getCurrentRow().put("muls", finData.get("muls"));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * 设置可领用日期
	 */
	private void setCanUseDate(String bgn_bill_no,String billType){
		// Asks the bill publishing service for the can-use date of the range beginning at
		// bgn_bill_no for the given type and stores it in canusedate, which the strict check in
		// run passes to judgeAreaInfo; errors are only printed.
		try {
			String canuseDate = ((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
							.getBean("UnTax.BillPubManage_Service")).getCanUseDateByBgn(bgn_bill_no, billType);
			fTable.getCurrentRow().put("canusedate", canuseDate);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * 设置明细数据行中其他属性值(数量、金额等)
	 */
	public void numEditingEvent(){
	    // Called after the start number is edited. The end is recomputed as bgn +
	    // packnum * booknum - 1. E.g. bgn 1001, packnum 25,
	    // booknum 4, bill_length 8 give 00001001, 00001100 and store_num 100. With booknum 0 an
	    // end already on the row is kept and store_num and booknum follow from it; with no end
	    // the end becomes bgn - 1 and store_num 0.
	    try {
	    	XMLData retData = fTable.getCurrentRow();
	    	
	    	if(retData.get("untax_billname_id") == null||retData.get("untax_billname_id").toString().equals("")){
	    		return ;
	    	}
	    	if((retData.get("bgn_bill_no")==null)||(retData.get("bgn_bill_no").toString().equals(""))){
	    		return ;
	    	}
	    	
	    	String bgn = "0";
	    	String end = "0";
	    	
	    	if(retData.get("bgn_bill_no")!= null&&!(retData.get("bgn_bill_no").equals(""))){
	    		bgn = retData.get("bgn_bill_no").toString();
	    	}
	    	
	      	// packnum comes from the bill-type lookup on every start edit; a zero packnum makes
	      	// the division in the booknum 0 branch throw, which is caught below.
	      	BigInteger packnum = new BigInteger(billReceiveApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);
			BigInteger count = packnum.multiply(new BigInteger(booknum+""));
	      	BigInteger big_bgn = new BigInteger(bgn);
	      	BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));
	      	// Integer division drops any remainder: start 1001, end 1130 and packnum 25 give count
	      	// 130 and booknum 5, and money is computed from 5.
	      	if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
	      		big_end = new BigInteger(retData.get("end_bill_no").toString());
	      		count = big_end.subtract(big_bgn).add(BigInteger.ONE);
	      		booknum = count.divide(packnum).intValue();
	      		fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
	      	}
	      	end = String.valueOf(big_end);
	      	
	      	int bill_length = 0;
	      	if(retData.get("bill_length") == null){
	      		// The looked-up length is stored on the row, so save and later edits read it from
	      		// there.
	      		bill_length = Integer.parseInt(billReceiveApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
	      		fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
	      	}else{
	      		bill_length = Integer.parseInt(retData.get("bill_length").toString());
	      	}
	      	
	      	//起始号校正--------------开始           
	      		if(!bgn.equals("0")){
	      			// Padding adds bill_length minus the typed length zeros; a value already as
	      			// long or longer is left as is.
	      			String x_bgn = bgn;
		            for(int i=0;i< bill_length-bgn.length();i++){
		            	x_bgn = "0"+x_bgn;
		            }
		            fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
	      		}
	      	//起始号校正--------------结束
	      		
	      	//终止号校正--------------开始           
	      		if(!end.equals("0")){
	      			String x_end = end;
		            for(int i=0;i< bill_length-end.length();i++){
		            	x_end = "0"+x_end;
		            }
		            fTable.getCurrentRow().put("end_bill_no", x_end);
	      		}
	      	//终止号校正--------------结束
	            
	      	fTable.getCurrentRow().put("store_num", count.toString());
	      	double price = Util.ObjToFloat(retData.get("price"), 0.0);
			double money = price*booknum/Util.getPriceBook();
	      	fTable.getCurrentRow().put("money", money+"");
	      	
	      	// The start is passed as entered, before padding, along with the bill type id.
	      	setCanUseDate(bgn,retData.get("untax_billname_id").toString());
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * 设置票据属性
	 */
	public void billTypeEditingEvent(){
	    // Called after a bill type is chosen: copies the type's length, strict flag, price id (its
	    // chr_id), measure, muls and price into the row; these feed the length and strict checks
	    // in run.
	    try {
	    	XMLData retData = fTable.getCurrentRow();
			XMLData finData = billReceiveApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString());
				
	      	// A missing bill type makes the lookup call throw; the exception is printed and the
	      	// row is left unchanged.
	      	fTable.getCurrentRow().put("bill_length", finData.get("bill_length"));
	      	fTable.getCurrentRow().put("strict", finData.get("strict"));
	      	
	      	fTable.getCurrentRow().put("untax_billprice_id", finData.get("chr_id"));
	      	fTable.getCurrentRow().put("measure", finData.get("measure"));
	      	fTable.getCurrentRow().put("muls", finData.get("muls"));
	      	fTable.getCurrentRow().put("price", finData.get("price"));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * 添数量后得到连续起始号和结束号
	 */
	public void store_numEvent(){
	    // Called after store_num is edited, or after an end edit when putRangeNum succeeds: end =
	    // start + store_num - 1, then booknum and money follow; rows without a bill type or start
	    // are skipped.
	    try {
	    	XMLData retData = fTable.getCurrentRow();
	    	
	    	if(retData.get("untax_billname_id") == null||retData.get("untax_billname_id").toString().equals("")){
	    		return ;
	    	}
	    	if((retData.get("bgn_bill_no")==null)||(retData.get("bgn_bill_no").toString().equals(""))){
	    		return ;
	    	}
	    	
	    	String bgn = retData.get("bgn_bill_no").toString();
	    	String end = "";
	    	String store_num = retData.get("store_num").toString();
	      	BigInteger big_bgn = new BigInteger(bgn);
	      	// E.g. start 00001001 and store_num 130 give end 1130, padded to "00001130" for length
	      	// 8; a missing store_num throws here and nothing is written.
	      	BigInteger big_end = big_bgn.add(new BigInteger(store_num)).subtract(new BigInteger("1"));
	      	end = big_end.toString();
	      	
	      	int bill_length = 0;
	      	if(retData.get("bill_length") == null){
	      		bill_length = Integer.parseInt(billReceiveApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
	      		fTable.getCurrentRow().put("bill_length", String.valueOf(bill_length));
	      	}else{
	      		bill_length = Integer.parseInt(retData.get("bill_length").toString());
	      	}
	      	
	      	
	      	//终止号校正--------------开始           
	      		if(!end.equals("0")){
	      			String x_end = end;
		            for(int i=0;i< bill_length-end.length();i++){
		            	x_end = "0"+x_end;
		            }
		            fTable.getCurrentRow().put("end_bill_no", x_end);
	      		}
	      	//终止号校正--------------结束
	            
	      	BigInteger packnum = new BigInteger(billReceiveApplyBean
      			.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
	      	// booknum is store_num / packnum rounded down, so 130 bills with packnum 25 give 5
	      	// books, and money uses 5.
	      	BigInteger booknum = new BigInteger(store_num).divide(packnum);
	      	fTable.getCurrentRow().put("booknum", booknum.toString());
	      	double price = Util.ObjToFloat(retData.get("price"), 0.0);
	      	double money = price*booknum.intValue()/Util.getPriceBook();
	      	fTable.getCurrentRow().put("money", money+"");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * 检验参数起始号终止号是否已经存在于list中，如果有重复则返回重复的数据序号，没有则返回-1
	 */
	public int checkCongFu(String bgn,String end,List list){
		// Returns the index of the first listed row whose range contains the given start or end,
		// e.g. 150-160 against 100-200 returns that row; only the two endpoints of the given range
		// are tested, bill types are not compared, and -1 means no hit.
		for(int i=0;i<list.size();i++){
			XMLData dataj = (XMLData)list.get(i);
			BigInteger bgn_bill_no_j = new BigInteger(bgn);
			BigInteger bgn_bill_no_i = new BigInteger(dataj.get("bgn_bill_no").toString());
			BigInteger end_bill_no_j = new BigInteger(end);
			BigInteger end_bill_no_i = new BigInteger(dataj.get("end_bill_no").toString());
			//区间有重复则返回该数据序号
				if((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1||bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0)
						&&(bgn_bill_no_j.compareTo(end_bill_no_i) == -1||bgn_bill_no_j.compareTo(end_bill_no_i) == 0)){//(bgn_bill_no<=MinNum)&&(MinNum<=end_bill_no)
					return i;
				}else if((end_bill_no_j.compareTo(bgn_bill_no_i) == 1||end_bill_no_j.compareTo(bgn_bill_no_i) == 0)
						&&(end_bill_no_j.compareTo(end_bill_no_i) == -1||end_bill_no_j.compareTo(end_bill_no_i) == 0)){//(bgn_bill_no<=MaxNum)&&(MaxNum<=end_bill_no)
					return i;
				}
		}
		return -1;
	}
}
