/*
 * A modal dialog for entering or editing one bill sale application: a header card (serial number,
 * unit, receiver, remark, sale date) and an editable detail table of bill number ranges. The
 * constructor builds the controls from XML, wires listeners and, in update or adjust mode, loads
 * the row selected in the main panel's list. Cell-edit listeners recompute the derived columns
 * (end number, quantity, book count, money) from the bill type's length and pack size. Saving runs
 * on a thread named "save" that checks every row, saves through the service and reloads the main
 * list. A thread named "pecc" reports violation records for the chosen unit.
 */
package com.milatec.untax.billinstoremanage.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDateTimeChooser;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillPutSaleApply;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillEndReport;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * run() dispatches on the current thread's name, so a thread started on this object does something
 * only when it is named "save" or "pecc".
 */
public class UI_BillPutSaleApply_Edit extends InputFrame implements Runnable {

	private FPanel panel;
	/**
	 * The field is static, so every instance shares the table id last read from the "billputSale"
	 * config section.
	 */
	private static String DEPART_BUDGET_TABLE_ID = null;
	private FPanel panelOutTable;
	private DefaultValue defaultValue;
	public IBS_BillPutSaleApply billPutSaleApplyBean = null;
	private UI_BillPutSaleApply_Main bgMain = null;
	private String method;
	private String guid;
	/**
	 * Index of the main list's current row, clamped to 0 by updateData.
	 */
	int row = 0;
	private FTextField billserial_no;
	private String create_date;
	private String create_user;
	private FTreeAssistInput en_id;
	private FTreeAssistInput receiver;
	private FTextArea remark;
	private FLabel make_shan_ren;
	private FLabel make_shan_date;
	private FDateTimeChooser  putsale_date;
	public FListPanel parentTable;
	/**
	 * Rows removed with del_row are collected here so the save can pass them to
	 * saveorUpdateKindData together with the rows that remain.
	 */
	private List list_del;
	private XMLData xMLData_tempInfo_up;
	/**
	 * Stored detail rows of this application, looked up by guid and area. They are fetched again
	 * before the range checks and before saving, so comparisons use the stored state.
	 */
	private List list_tempInfo_down;
	/**
	 * Control flag from qryIenItm_Billtype. The value "1" limits bill types to the chosen unit: it
	 * turns on changeBilltype, the unit check on save and the unit argument passed to the range
	 * selection dialog.
	 */
	private String sFlag="";

	/**
	 * Method selects the mode. A value ending in "add" presets the sale date to today, and
	 * "update" or "adjust" loads the selected main-list row through updateData. Any exception
	 * during setup is printed and shown in a message box, and the steps after it are skipped.
	 */
	public UI_BillPutSaleApply_Edit(UI_BillPutSaleApply_Main bgMain,
			String Method) {

		super(Global.mainFrame, "票据发售", true);

		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billinstoremanage/xml/BillPutSaleApply_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");

			// 加载spring
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillPutSaleApply_Conf.xml");
			billPutSaleApplyBean = (IBS_BillPutSaleApply) factoryBean
					.getBean("UnTax.BillPutSaleApply_Service");

			getContentPane().add(panel);

			DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billputSale",
					"tableListEdit_id");

			defaultValue = new DefaultValue(this);

			method = Method;

			this.bgMain = bgMain;

			list_del = new ArrayList();

			// Each button found by type gets a RefAdapter bound to this dialog. click then tells
			// the buttons apart by their id.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {

				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			//系统区分： 国 、省
			if(this.bgMain.area!=null && this.bgMain.area.equalsIgnoreCase("sheng")){
				// A null area keeps the button visible, just as any value other than "sheng" does.
				FButton select_area = (FButton)panel.getSubControl("select_area");
				select_area.setVisible(false);
			}


			// The preset number must stay non-empty for the save to pass. In add mode the save
			// also rejects a number that findDataById reports as already present.
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			// 自动带出缺省的申请单号
			billserial_no.setValue(ServiceFactory.getBillTypeServices()
					.getBillNo("401207", null));

			make_shan_ren = (FLabel) panel.getSubControl("make_shan_ren");
			make_shan_date = (FLabel) panel.getSubControl("make_shan_date");

			en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			en_id.setIsSetValueByExistingData(false);
			// 收款人控件根据单位进行过滤
			receiver = (FTreeAssistInput) panel.getSubControl("receiver");
			// The receiver list is limited to users linked to the unit in untax_ienusermanage. The
			// unit-change listener below rebuilds this condition.
			if( en_id.getValue()!=null)
				receiver.setSearchCondition("and chr_id in (select user_id from untax_ienusermanage where ien_id='"+ en_id.getValue().toString() +"')");

			// 单位只能选择最后一级
			en_id.setOnlyLeafCanBeSelected(true);

			// On each unit change the receiver is cleared, because the previous receiver may not
			// belong to the new unit. If the unit becomes empty, the receiver filter keeps its
			// previous condition.
			en_id.addValueChangeListener(new ValueChangeListener(){
				public void valueChanged(ValueChangeEvent e){
					try {
						// 单位与收款人之间的联动
						if( (en_id.getValue() != null) && (! en_id.getValue().toString().equals("")) )
							receiver.setSearchCondition("and chr_id in (select user_id from untax_ienusermanage where ien_id='"+ en_id.getValue().toString() +"')");
						// sFlag is read only later in the constructor, so until then it is "" and
						// this branch is skipped.
						if(sFlag.equals("1"))
						{
							// 单位改变时重新设置票据种类的过滤条件
							changeBilltype();
							// Ends any open cell edit once the bill type column has its new
							// control.
							fTable.stopEditing();
						}
						receiver.setValue("");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			// Each unit change starts a new "pecc" thread. The Enter-key handler below does the
			// same. run() then queries the violations for en_id's current value.
			en_id.addValueChangeListener(new ValueChangeListener(){
				// 查询该单位的违规记录
				public void valueChanged(ValueChangeEvent e){
					Thread pecc = new Thread(UI_BillPutSaleApply_Edit.this,"pecc");
					pecc.start();
				}
			});

			en_id.getEditor().addKeyListener(new KeyAdapter(){
				// 回车时查询该单位的违规记录
				public void keyReleased(KeyEvent e){
					if (e.getKeyCode()== KeyEvent.VK_ENTER){
						Thread pecc = new Thread(UI_BillPutSaleApply_Edit.this,"pecc");
						pecc.start();
					}
				}
			});

			receiver.setIsSetValueByExistingData(false);

			remark = (FTextArea) panel.getSubControl("remark");

			// 新增时发售日期默认为当天
			if (method.endsWith("add")){
				((FTimeChooser) UITools.getFirstControlById(this, "putsale_date")).timeSelect(new Date());
			}
			try{
				// If panel_02 is missing, the field becomes null and the add below fails inside
				// its own catch.
				panelOutTable = (FPanel) panel.getSubControl("panel_02");
			}catch(RuntimeException e){
				panelOutTable = null;
			}

			try{

				// fTable holds the detail rows, and its columns come from the configured table id.
				fTable = new FListPanel();
				fTable.create(DEPART_BUDGET_TABLE_ID);

			}catch(RuntimeException e){
				fTable = null;
			}

			try{
				panelOutTable.add(fTable);
			}catch(RuntimeException e){
			}

			fTable.stopEditing();

			/**
			 * 为单元格增加监听器
			 */
			fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e){}
				// When an edit of the bill type cell stops, the row's type-dependent columns are
				// refilled from the type record.
				public void editingStopped(ChangeEvent e) {
					billTypeEditingEvent();
				}
			});
			// This second listener on the same editor also fires on every stopped edit, so the
			// type lookup runs again for the same row.
			fTable.getColumnById("untax_billname_id").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e){}
				public void editingStopped(ChangeEvent e) {
					billTypeEditingEvent();
					}
			});

			// An edit of the start number recomputes the end number, quantity, money and can-use
			// date through numEditingEvent.
			fTable.getColumnById("bgn_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e){}
				public void editingStopped(ChangeEvent e) {
					numEditingEvent();
				}
			});

			// The end edit reaches store_numEvent only when Util.putRangeNum returns true for the
			// current row. store_numEvent then rewrites end_bill_no from bgn_bill_no and
			// store_num.
			fTable.getColumnById("end_bill_no").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e){}
				public void editingStopped(ChangeEvent e) {
					if (Util.putRangeNum(fTable.getCurrentRow(), "store_num")) {
						store_numEvent();
					}
				}
			});

			// A new price id pulls the price, measure and multiplier and may recompute quantity
			// and money.
			fTable.getColumnById("untax_billprice_id").getCellEditor().addCellEditorListener(new CellEditorListener(){

				public void editingCanceled(ChangeEvent e){}

				public void editingStopped(ChangeEvent e) {

					priceEditingEvent();
				}

			});

			// 数量列的监听器
			fTable.getColumnById("store_num").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e){}
				public void editingStopped(ChangeEvent e) {
					store_numEvent();
				}
			});

			// 本数列的监听器
			fTable.getColumnById("booknum").getCellEditor().addCellEditorListener(new CellEditorListener(){
				public void editingCanceled(ChangeEvent e){}
				public void editingStopped(ChangeEvent e) {
					pack_numEvent();
				}
			});

			// 票据种类字段使用树控件
			FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			// 提供给哪一列赋值，就return那一列的数据，（树对照而已）
		    treeAssisModlID.setSource("UNTAX_BILLTYPE");
			treeAssisModlID.setSearchCondition(this.bgMain.selecttreesql);
			treeAssisModlID.setIsSetValueByExistingData(false);
		    myColumn1.addControl(treeAssisModlID);

		    // 制单人控件填入
			make_shan_ren.setTitle("制单人:" + Global.getUserName());  //等于当前操作的人
			make_shan_ren.setForeground(Color.blue);

		    InputOperation cls = new InputOperation();
		    make_shan_date.setTitle("制单日期:" + cls.getDate("yyyy-MM-dd"));
		    make_shan_date.setForeground(Color.blue);

			// Each new row gets its own clone of the template, so edits to one row do not change
			// defaultValue.row_data or the other rows.
			fTable.addRow((XMLData)defaultValue.row_data.clone());

			// 根据控制参数，按单位限定票据种类的范围
			sFlag = billPutSaleApplyBean.qryIenItm_Billtype();
			// sFlag is set just before this check, so the unit-based bill type filter is applied
			// once here and afterwards on each unit change.
			if ( sFlag.equals("1"))
			{
				changeBilltype();
			}
			// 处理修改状态
			if(Method.equals("update")||Method.equals("adjust"))
				updateData();
			if(this.bgMain.area!=null && this.bgMain.area.equalsIgnoreCase("sheng")){
				setTitle("省领票据入库");
				FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
				mainTitle.setText("省领票据入库");
			}
			// Centers the dialog. For example, on a 1920x1080 screen it is placed at
			// ((1920-850)/2, (1080-550)/2) = (535, 265).
			Dimension d = new Dimension(850,550);
			setSize(d);
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
					(Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
			setVisible(true);

		} catch (Exception err) {
			err.printStackTrace();
			MessageBox msgBox = new MessageBox(
					err.getMessage() != null ? err.getMessage() : err.toString(), 1, 1);
			msgBox.show();
		}
	}

	// 事件
	public void click(ActionEvent e) {

		String id = "";
		try {

			// The id comes from a public getId on the event source, found through reflection. A
			// source without it is logged and the click is ignored. The id tests below are
			// case-insensitive and independent of each other.
			Method m = (e.getSource()).getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_cancel")) { // 取消
			try {

				dispose();

			} catch (Exception err) {

				MessageBox msgBox = new MessageBox(
						err.getMessage(), 1, 1);
				msgBox.show();
			}
		}
		if (id.equalsIgnoreCase("add_row")){
			//增加行...
			try{
				fTable.addRow((XMLData)defaultValue.row_data.clone());
			}catch(Exception err){
				System.out.println("add_row : "+err.toString());
			}
		}
		// The checked rows are copied into list_del before deleteSelectedRows removes them from
		// the table, so the service still receives them on save.
		if (id.equalsIgnoreCase("del_row")){
			//删除选中行...
			if(fTable.getSelectedDataByCheckBox() == null || fTable.getSelectedDataByCheckBox().size() <= 0){
				MessageBox msg = new MessageBox("请选择要删除的数据！", 2, 1);
				msg.show();
			}else{
				if(fTable.getSelectedDataByCheckBox() != null && fTable.getSelectedDataByCheckBox().size() > 0){
					for(int i=0; i<fTable.getSelectedDataByCheckBox().size(); i++){
						list_del.add(fTable.getSelectedDataByCheckBox().get(i));
					}
				}
				fTable.deleteSelectedRows();
			}
		}

		// The dialog is disabled before the save thread starts, so a second click cannot start a
		// second save. run() enables it again only on failure. On success the dialog is disposed.
		if (id.equalsIgnoreCase("btn_save")) { // 保存
			try {
				if (method.equals("add")) {

				}
				Thread save = new Thread(this, "save");
				this.setEnabled(false);
				save.start();
			} catch (Exception err) {
				MessageBox msgBox = new MessageBox(
						err.getMessage(), 1, 1);
				msgBox.show();
			}
		}
		if (id.equalsIgnoreCase("select_area")) {
			// 查询可用的领用区间
			try {
				// The query lists unused and undeleted receive ranges. Their quantity is end - bgn
				// + 1, with the type's length and a code plus name label. For example,
				// 00000101..00000150 gives a store_num of 50.
				String sqlWhere = "select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ," +
						"\t( end_bill_no-bgn_bill_no+1) as  store_num, " +
						"\t(select bill_length from untax_billname " +
						"\twhere chr_id = billType_id) as bill_length ," +
						"\trg_code,canusedate   " +
						",(select   chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname " +
						"\tfrom untax_billreceive_area " +
						"\twhere  is_used=0 and is_deleted=0 ";
				// 按领用人进行过滤
				if(Util.getUserPara("untax_receiveflag","1").equals("1"))
					sqlWhere = sqlWhere +"   and user_id ='"+ Global.getUserId() +"'  " ;
				sqlWhere = sqlWhere +
					"\tand  " +
					"\t billType_id ";

				// In add mode guid is still null, because only updateData sets it, so the dialog
				// gets the stored details for a null guid.
				list_tempInfo_down = this.billPutSaleApplyBean.findDataListByName(this.guid,this.bgMain.area);
				// 按单位限定票据种类时多传递单位参数
				if ( ! sFlag.equals("1"))
				{

	    			// Without the unit flag the selection dialog opens unfiltered. With the flag,
	    			// a unit must be chosen first and its id is passed as an extra argument.
	    			UI_SearchCheckBill_Edit putoutPanel = new UI_SearchCheckBill_Edit(this,
	    				"选取领用额度", sqlWhere, list_tempInfo_down, null, "putsale_price_id");

				}
				else
				{
					if ((en_id.getValue() == null) || (en_id.getValue().toString().equals("") ))
					{
						MessageBox msgid = new MessageBox(  "对不起,请选择单位！", 2, 1);
						msgid.show();
						return;
					}
					else
					{
		    			 UI_SearchCheckBill_Edit putoutPanel = new UI_SearchCheckBill_Edit(this,
		    				"选取领用额度", sqlWhere, list_tempInfo_down, null, "putsale_price_id", en_id.getValue().toString());
					}
				}

			} catch (Exception err) {
				MessageBox msgBox = new MessageBox(err.getMessage(), 1, 1);
				msgBox.show();
			}
		}

	}

	/**
	 * 事件执行.
	 */
	public void run() {

		// The "save" branch runs on its own thread. It validates all rows in table order and stops
		// at the first failure, whose 1-based row number appears in the message.
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {

			this.setEnabled(false);
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				XMLData xmlData = new XMLData();

				// The header values come from the card. guid is null for a new application and the
				// loaded chr_id (or "") when editing.
				FCard card = (FCard)panel.getSubControl("billCard");
				xmlData = card.getData();
				xmlData.put("guid", guid);

				// 做有效性校验
				if (this.billserial_no.getValue() == null || this.billserial_no.getValue().toString().equals("")) {
					throw new Exception("申请单号输入不正确！");
				}
				if (this.en_id.getValue() == null || this.en_id.getValue().toString().equals("")) {
					throw new Exception("单位名称输入不正确！");
				}
				if (this.fTable.getData() == null || this.fTable.getData().size() <= 0) {
					throw new Exception("明细数据不能为空! ");
				}
				for (int i = 0; i < this.fTable.getData().size(); i++) {
					Map data = this.fTable.getDataByIndex(i);
					if (data.get("untax_billname_id") == null ||
							data.get("untax_billname_id").toString().trim().equals("")) {
						throw new Exception("第" + (i + 1) + "行票据样式不能为空！");
					}
					// 起始号码与终止号码不能为空
					if (data.get("bgn_bill_no") == null || data.get("bgn_bill_no").equals(""))
						throw new Exception("第" + (i+1) + "行起始号码不能为空！");
					if (data.get("end_bill_no") == null || data.get("end_bill_no").equals(""))
						throw new Exception("第" + (i+1) + "行终止号码不能为空！");

					// 票据种类要校验其是否在所选单位范围内
					if ( sFlag.equals("1"))
					{
						// With the unit flag set, QryCheckTally must confirm that the row's bill
						// type belongs to the unit, with selecttreesql passed as an extra where
						// clause.
						XMLData xmltmp = new XMLData();
						xmltmp.put("ien_id",en_id.getValue());            // 单位
						xmltmp.put("untax_billname_id",data.get("untax_billname_id") );  // 票据种类 树
						xmltmp.put("where",bgMain.selecttreesql );  // where 语句
						if ( ! billPutSaleApplyBean. QryCheckTally(xmltmp) )
							throw new Exception("第" + (i+1) + "行票据样式所对应的单位不正确！");
					}

					// bill_length is filled by billTypeEditingEvent or by the number events. A row
					// without it fails here with a parse or null error.
					int bill_length = Integer.parseInt(data.get("bill_length").toString());  //票据长度

					String bgn =data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
					String end =data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();

					// Both numbers must have exactly bill_length digits before the numeric check.
					// For example, with length 8, "00001234" passes and "1234" fails. The
					// duplicate serial check in add mode runs on each row that passes this test.
					if (bgn.length() != bill_length)
					{
						throw new Exception("第" + (i+1) + "行起始号码长度不正确！");

					}
					else
					{
						//申请单号验证
						if(this.billPutSaleApplyBean.findDataById(billserial_no.getValue().toString())&&this.method.equals("add"))
							throw new Exception("申请单号重复！");

					}

					if (end.length() != bill_length) {
						throw new Exception("第" + (i+1) + "行终止号码长度不正确！");
					}
					// Parsing into BigInteger serves as the numeric check. A value such as "12A4"
					// throws, and the row's format message is shown.
					try{

						new java.math.BigInteger(bgn); // 判断是否是数字
					}catch (Exception err) {
						throw new Exception("第" + (i+1) + "行起始号码格式不正确！");
					}
					try{

						new java.math.BigInteger(end); // 判断是否是数字
					}catch (Exception err) {
						throw new Exception("第" + (i+1)  + "行终止号码格式不正确！");
					}
					if (bgn.length() > bill_length ) {
						throw new Exception("第" + (i+1) + "行起始号码长度不正确！正确号码长度为" + bill_length + "位");
					}
					if (end.length() > bill_length ) {
						throw new Exception("第" + (i+1) + "行终止号码长度不正确！正确号码长度为" + bill_length + "位");
					}
					// 区间不能重叠 , 不允许明细区间内部互相重复
					int dupRow = checkAreaRow(i);
					// dupRow is a 0-based index from checkAreaRow, and the message shows it plus
					// one. After this step an end below the start is rejected, while an end equal
					// to the start (one bill) passes.
					if(dupRow != (-1))
						throw new Exception("当前明细数据区间重复！详细：第" +(i+1)+ "行和第"+(dupRow+1)+"行票据样式区间重复! ");
					//终止减去开始的值
					if(new java.math.BigInteger(end).longValue()-new java.math.BigInteger(bgn).longValue()<0)
						throw new Exception("第" + (i+1) + "行票终止号码必须大于起始号码! ");

					// The quantity must be present and strictly positive; BigInteger compareTo
					// against 0 rejects both 0 and negative values.
					if (data.get("store_num") == null || data.get("store_num").toString().trim().equals("")) {
						throw new Exception("第" + (i+1) + "行数量不能为空！");
					}
					//数量小于等于0的情况
					if(new java.math.BigInteger(data.get("store_num").toString()).compareTo(new java.math.BigInteger("0"))==(-1)||new java.math.BigInteger(data.get("store_num").toString()).compareTo(new java.math.BigInteger("0"))==0)
						throw new Exception("第" + (i+1) + "行数量不能为零和负数！");

					// 在数据库判断是否有重复的区间，用guid排除本申请单
					if(this.billPutSaleApplyBean.verdictAreaIsUsed(bgn, end,xmlData.get("guid") == null?null:xmlData.get("guid").toString(),data.get("untax_billname_id").toString()))
						throw new Exception("第" + (i+1) + "行票据样式与已经使用的票据样式重复！");

					// 明细中没有严格控制标志时从票据样式中获取
					String strict = data.get("strict")==null?null:data.get("strict").toString();
					// When the row has no strict flag, it is taken from the bill type record.
					if(data.get("strict")==null)
					{
						XMLData finData = this.billPutSaleApplyBean.findDataListByBillLength(data.get("untax_billname_id").toString());
						strict = finData.get("strict").toString();
					}

					list_tempInfo_down = this.billPutSaleApplyBean.findDataListByName(this.guid,this.bgMain.area);
					boolean bol = this.billPutSaleApplyBean.findBillKindByID(data.get("untax_billname_id").toString());
					// The stored range check through judgeAreaInfos is required when the row is
					// strict or when findBillKindByID returns false. Otherwise the row passes
					// without it.
					if ((strict.equals("1") || !bol)
							&& !this.billPutSaleApplyBean.judgeAreaInfos("", Util.UIValueToDBValue(data.get("untax_billname_id"), ""), bgn,end,this.list_tempInfo_down,Util.UIValueToDBValue(data.get("canusedate"), "")))
						throw new Exception("第" + (i+1) + "行票据区间不能发售！");
				}

				list_tempInfo_down = this.billPutSaleApplyBean.findDataListByName(this.guid,this.bgMain.area);
				this.billPutSaleApplyBean.saveorUpdateKindData(xmlData, method, fTable.getData(), list_del,bgMain.moduleID,this.list_tempInfo_down);

				// Reloads the main list at the page it was showing, so the saved application
				// appears in it.
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				pf.dispose();
				// 提示保存成功
				ShowMessage.showMessageBox("billputsale", method);
				this.dispose();

			} catch(Exception err){
				// On failure the progress frame is closed and the dialog is enabled again with its
				// normal cursor, so the user can fix the data and save again. An exception whose
				// message is "new" closes the progress silently.
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
				if(! "new".equals(err.getMessage())){
					MessageBox msgBox = new MessageBox(err.getMessage(), 1, 1);
					msgBox.show();
				}
			}
		}

		if (Thread.currentThread().getName().equalsIgnoreCase("pecc")) {

			try {
				// The violation service is loaded from its own Spring config on every "pecc" run.
				BeanFactory factoryBean = BeanFactoryUtil
				.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml");
				IBS_BillEndReport BillEndReportBean = (IBS_BillEndReport) factoryBean.getBean("UnTax.BillEndReport_Service");
				// 查询到违规记录时给出提示
				List listPecc  = BillEndReportBean.getPeccancyNot(Util.UIValueToDBValue(en_id.getValue(),""));
				// A message appears only when at least one record is found, showing the count.
				if (listPecc.size() > 0)
				{
					MessageBox msg = new MessageBox("该单位有" + listPecc.size() + "条违规记录 ！", 2, 1);
					msg.show();
				}
			} catch (Exception err) {
				err.printStackTrace();
			}

		}
	}

	/**
	 * 修改数据.
	 */
	public void updateData() throws Exception{

		// updateData sets the edit title, and the "sheng" area title below replaces it.
		try{
			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
			mainTitle.setText("票据发售申请单修改");
			if(this.bgMain.area!=null && this.bgMain.area.equalsIgnoreCase("sheng")){
				setTitle("省领票据入库");
				FLabel mainTitle1 = (FLabel) panel.getSubControl("billtitle");
				mainTitle1.setText("省领票据入库");
			}
			parentTable = this.bgMain.lTable;

			XMLData retData = null;

			// row is clamped to 0 but not used to pick the record. The record is the first row
			// checked in the main list.
			row = parentTable.getCurrentRowIndex();
			if(row < 0)
		    	{
		    		row = 0;
		    	}
		    	{
		    		// At least one main-list row must be checked. Otherwise retData stays null,
		    		// the next line throws, and the constructor shows the error.
		    		List billData = parentTable.getSelectedDataByCheckBox();
		    		if (billData != null && billData.size() > 0)
		    			retData = (XMLData) billData.get(0);
		    	}
	    		receiver.setValue(retData.get("receiver"));

				// guid falls back to "" when the row has no chr_id. The save sends it so
				// verdictAreaIsUsed can leave out this application's own ranges.
				guid = retData.get("chr_id") == null ? "" : retData.get("chr_id").toString();
				create_date = retData.get("create_date") == null ? "" : retData.get("create_date").toString();
				create_user = retData.get("create_user") == null ? "" : retData.get("create_user").toString();

			FCard card = (FCard)panel.getSubControl("billCard");
			// The card fills the header, including en_id, so the receiver filter below uses the
			// loaded unit.
			card.setData(retData);
			make_shan_ren.setTitle("制单人:" + retData.get("create_user"));

			// 收款人控件根据单位进行过滤
			if( en_id.getValue()!=null)
				receiver.setSearchCondition("and chr_id in (select user_id from untax_ienusermanage where ien_id='"+ en_id.getValue().toString() +"')");
	        fTable.setData(billPutSaleApplyBean.findDataListByName(guid,this.bgMain.area));

	        xMLData_tempInfo_up = ((FCard)panel.getSubControl("billCard")).getData();
	        xMLData_tempInfo_up.put("guid", guid);
	        // 重新从数据库获取
	        list_tempInfo_down = this.billPutSaleApplyBean.findDataListByName(this.guid,this.bgMain.area);
		}
		catch(Exception err){
			// The rethrown message is err.toString(), so it includes the exception class name.
			throw new Exception(err.toString());
		}
	}
	/**
	 * store_numEvent recomputes the end number from the start number and quantity. It needs a
	 * non-empty type, start number and price, and returns silently otherwise. A missing store_num
	 * throws, and the error is only printed.
	 */
	public void store_numEvent(){
		try{
			XMLData retData = fTable.getCurrentRow();

			if(retData == null)
				return;
			if(retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
				return;
			if(retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals("") )
				return;
			if(retData.get("price") == null || retData.get("price").toString().equals(""))
				return;

			String bgn ;
			String end = "";
			bgn = retData.get("bgn_bill_no").toString();
			String store_num = retData.get("store_num").toString();
			BigInteger big_bgn = new BigInteger(bgn);
			// end = bgn + store_num - 1. For example, a start of 00000101 and a quantity of 50
			// give 150.
			BigInteger big_end = big_bgn.add(new BigInteger(store_num)).subtract(new BigInteger("1"));
			end = big_end.toString();
		int bill_length = 0;
			// A missing length is fetched from the bill type and cached on the row for later
			// events and the save check.
			if(retData.get("bill_length") == null){
				bill_length= Integer.parseInt(this.billPutSaleApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",String.valueOf(bill_length));
			}else{
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			}
			// 终止号码补齐为固定长度
			if(!end.equals("0"))
			{
				// Only a computed end of exactly "0" is skipped.
				String x_end = end;
				// The loop limit is fixed at bill_length - end.length(), so exactly that many
				// zeros are added. With a length of 8, "150" becomes "00000150". A longer end is
				// left as it is.
				for (int i = 0; i < bill_length - end.length(); i++)
					x_end = "0" + x_end;
				fTable.getCurrentRow().put("end_bill_no",x_end);

			}

			java.math.BigInteger packnum = new java.math.BigInteger(this.billPutSaleApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());
			// Integer division gives whole books. With packnum 25, 50 bills give 2 books and 60
			// bills also give 2. A packnum of 0 throws, and the error is only printed.
			java.math.BigInteger booknum =	new java.math.BigInteger(store_num).divide(packnum);
			// 对本数整除
			fTable.getCurrentRow().put("booknum", booknum.toString());
			double price = Util.ObjToFloat(retData.get("price"), 0);
			// Money is computed from whole books: price 10 with 2 books gives 20 /
			// Util.getPriceBook().
			double money = price * booknum.intValue() / Util.getPriceBook();
			fTable.getCurrentRow().put("money", money + "");

		}catch(Exception err){
			err.printStackTrace();
		}
	}

	//本数事件
	public void pack_numEvent(){
		// pack_numEvent works from the book count: store_num = packnum * booknum and end = bgn +
		// store_num - 1, padded to the type's length. It returns early when there is no type,
		// booknum is 0 or the start number reads as 0.
		try{
			XMLData retData = fTable.getCurrentRow();

			if(retData == null)
				return;
			// 票据样式
			if(Util.UIValueToDBValue(retData.get("untax_billname_id"), "").equals("")){
				return;
			}
			//从票据样式表中去查
			XMLData billTypeSX = billPutSaleApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString());

			//票据长度，捆数，本数， 起始号码
			int bill_length = Util.ObjToInt( billTypeSX.get("bill_length"),0);
			java.math.BigInteger packnum = new java.math.BigInteger(Util.UIValueToDBValue(billTypeSX.get("packnum"),"0"));
			java.math.BigInteger booknum = new java.math.BigInteger(Util.UIValueToDBValue(retData.get("booknum"),"0"));
			double price = Util.ObjToFloat(retData.get("price"), 0);
			if(booknum.compareTo(new java.math.BigInteger("0")) == 0)
				return;

			java.math.BigInteger big_bgn = new java.math.BigInteger(Util.UIValueToDBValue(retData.get("bgn_bill_no"),"0"));
			java.math.BigInteger big_end = new java.math.BigInteger("0");

			// 起始号码不为空
			if(Util.ObjToLong(retData.get("bgn_bill_no"), 0) == 0)
				return;

			//结束号   = 起始号  + 本数 * 捆数 -1
			java.math.BigInteger this_num = packnum.multiply(booknum);

			// For example, start 00000001 with packnum 25 and 4 books gives store_num 100 and end
			// 100, which becomes "00000100".
			big_end = big_bgn.add(this_num).add(new BigInteger("-1"));

			// The padding loop compares the growing string with bill_length, so it pads to exactly
			// that length and never shortens a longer number.
			String x_end = big_end.toString(); //结束号
			//根据票据样式更改结束号长度
			for(int i = x_end.length(); i < bill_length; i++)
					x_end = "0" + x_end;

			// 更新结束号码和数量
			double money = price*booknum.intValue()/Util.getPriceBook();

			fTable.getCurrentRow().put("end_bill_no",x_end);
			fTable.getCurrentRow().put("store_num",this_num.toString());

			// 金额
			fTable.getCurrentRow().put("money", String.valueOf(money));

		}catch(Exception err){
			err.printStackTrace();
		}
	}

	/**
	 * priceEditingEvent takes the price record for the new price id. When both numbers are present
	 * and neither is the string "0", store_num = end - bgn + 1. For example, 101..150 gives 50.
	 * Money uses the new price and the row's book count.
	 */
	public void priceEditingEvent(){
		try{
			XMLData retData = fTable.getCurrentRow();

			if(retData == null)
				return;
			if(retData.get("untax_billprice_id") == null)
				return;
			XMLData finData = this.billPutSaleApplyBean.findDataListByPrice(retData.get("untax_billprice_id").toString());
			// 起始和终止号码都有时重新计算数量和金额
			if(retData.get("bgn_bill_no") != null){
				if(retData.get("end_bill_no") != null){

					String bgn = retData.get("bgn_bill_no") == null ? "0":retData.get("bgn_bill_no").toString();
					String end = retData.get("end_bill_no") == null ? "0":retData.get("end_bill_no").toString();
					String prc = finData.get("price") == null ? "0":finData.get("price").toString();
					String count = new BigInteger(end).subtract(new BigInteger(bgn)).add(BigInteger.ONE).toString();
					int booknum = Util.ObjToInt(retData.get("booknum"), 0);
					String money = (Double.parseDouble(prc) * booknum)/ Util.getPriceBook() + "" ;
					if(!bgn.equals("0")&&!end.equals("0")){
						fTable.getCurrentRow().put("store_num",count);
						fTable.getCurrentRow().put("money",money);
					}
				}
			}
			// Price, measure and multiplier are copied even when the quantity was not recomputed.
			fTable.getCurrentRow().put("price",finData.get("price"));
			fTable.getCurrentRow().put("measure",finData.get("measure"));
			fTable.getCurrentRow().put("muls", finData.get("muls"));
		}catch(Exception err){
			err.printStackTrace();
		}
	}

	// 将可发售日期赋值到编辑界面
	private void setCanUseDate(String bgn_bill_no,String billType) {
		try {

			// The can-use date for the start number and type comes from the BillPubManage service.
			// The save passes it to judgeAreaInfos.
			String canuseDate = ((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).getCanUseDateByBgn(bgn_bill_no,billType);
			fTable.getCurrentRow().put("canusedate",canuseDate);

		} catch (Exception err) {
			err.printStackTrace();
		}
	}
		
	/**
	 * numEditingEvent derives the quantity as packnum * booknum and the end number as bgn + count
	 * - 1. It returns silently without a type or start number.
	 */
	public void numEditingEvent(){
		try{
			XMLData retData = fTable.getCurrentRow();

			if(retData == null)
				return;
			if(retData.get("untax_billname_id") == null || retData.get("untax_billname_id").toString().equals(""))
				return;
			if(retData.get("bgn_bill_no") == null || retData.get("bgn_bill_no").toString().equals("") )
				return;


			String bgn = "0";
			String end = "0";
			if(retData.get("bgn_bill_no") != null && !retData.get("bgn_bill_no").equals("")){
						bgn = retData.get("bgn_bill_no").toString();
			}

			//获取的是捆数
			java.math.BigInteger packnum = new java.math.BigInteger(this.billPutSaleApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("packnum").toString());

			// 本数
			int booknum = Util.ObjToInt(retData.get("booknum"), 0);

			//算出数量来 乘法
			java.math.BigInteger count = packnum.multiply(new java.math.BigInteger(""+booknum));

			// 计算终止号码
			java.math.BigInteger big_bgn = new java.math.BigInteger(bgn);
			java.math.BigInteger big_end = big_bgn.add(count).subtract(new BigInteger("1"));
			// With no book count but an end already entered, the direction reverses. For example,
			// 101..150 with packnum 25 gives count 50 and booknum 2, and the book count is written
			// back.
			if (booknum == 0 && Util.ObjToLong(retData.get("end_bill_no"), 0) > 0) {
				big_end = new java.math.BigInteger(retData.get("end_bill_no").toString());
				count = big_end.subtract(big_bgn).add(java.math.BigInteger.ONE);
				booknum = count.divide(packnum).intValue();
				fTable.getCurrentRow().put("booknum", String.valueOf(booknum));
			}
			end = String.valueOf(big_end);
		int bill_length = 0;
			if(retData.get("bill_length") == null){
				bill_length= Integer.parseInt(this.billPutSaleApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString()).get("bill_length").toString());
				fTable.getCurrentRow().put("bill_length",String.valueOf(bill_length));
			}else{
				bill_length = Integer.parseInt(retData.get("bill_length").toString());
			}
			// 起始号码、终止号码补齐为固定长度
			if(!bgn.equals("0"))
			{
				// The start number is padded in place as well. For example, "101" with length 8 is
				// stored as "00000101".
				String x_bgn = bgn;
				for (int i = 0; i < bill_length - bgn.length(); i++)
					x_bgn = "0" + x_bgn;
				fTable.getCurrentRow().put("bgn_bill_no",x_bgn);
			}
			if(!end.equals("0"))
			{
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++)
					x_end = "0" + x_end;
				fTable.getCurrentRow().put("end_bill_no",x_end);

			}

			// 数量
			fTable.getCurrentRow().put("store_num", count.toString());

			// Money uses the book count, which here may be the value derived from the end number.
			double price = Util.ObjToFloat(retData.get("price"), 0);
			double money = price * booknum / Util.getPriceBook();
			fTable.getCurrentRow().put("money", money + "");

			// 再算可发售日期
			setCanUseDate(bgn,retData.get("untax_billname_id").toString());

		}catch(Exception err){
			err.printStackTrace();
		}
	}

	/**
	 * billTypeEditingEvent fills the row's length, strict flag, price id, measure, multiplier and
	 * price from the bill type record. Any error, such as a cleared type cell, is ignored.
	 */
	public void billTypeEditingEvent(){

		try{

			XMLData retData = fTable.getCurrentRow();
			//搜索票据样式
			XMLData finData = billPutSaleApplyBean.findDataListByBillLength(retData.get("untax_billname_id").toString());

			fTable.getCurrentRow().put("bill_length",finData.get("bill_length"));  // 长度
			fTable.getCurrentRow().put("strict",finData.get("strict"));  // 是否严格控制
			// The price id column gets the type record's chr_id.
			fTable.getCurrentRow().put("untax_billprice_id",finData.get("chr_id"));  // 单价
			fTable.getCurrentRow().put("measure",finData.get("measure"));  // 金额单位
			fTable.getCurrentRow().put("muls", finData.get("muls"));   // 乘数
			fTable.getCurrentRow().put("price",finData.get("price"));

		}catch(Exception err){}
	}
	// 验证当前fTable所有明细区间是否互相重复，返回重复行的下标，没有则返回-1
	public int checkArea() {

		// checkArea checks every ordered pair of rows with the same type and returns j when row
		// j's start or end lies inside row i's inclusive range. For example, with i = 101..150 and
		// j = 140..200, j is returned. Since both orders are tried, a range that contains another
		// is found too. Any parse or null error is printed and gives -1.
		try {
			List list = this.fTable.getData();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData datai = (XMLData) list.get(i);
					for (int j = 0; j < list.size(); j++) {
						if (i != j) {
							XMLData dataj = (XMLData) list.get(j);

							String untax_billname_id_i = datai.get(
									"untax_billname_id").toString();
							String untax_billname_id_j = dataj.get(
									"untax_billname_id").toString();
							java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(
									datai.get("bgn_bill_no").toString());
							java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(
									dataj.get("bgn_bill_no").toString());
							java.math.BigInteger end_bill_no_i = new java.math.BigInteger(
									datai.get("end_bill_no").toString());
							java.math.BigInteger end_bill_no_j = new java.math.BigInteger(
									dataj.get("end_bill_no").toString());

							if (untax_billname_id_i.equals(untax_billname_id_j)) {
								if (bgn_bill_no_j
										.compareTo(bgn_bill_no_i) == 1
										|| bgn_bill_no_j
												.compareTo(bgn_bill_no_i) == 0) {
									if (bgn_bill_no_j
											.compareTo(end_bill_no_i) == (-1)
											|| bgn_bill_no_j
													.compareTo(end_bill_no_i) == 0) {
										return j;
									}
								}
								if (end_bill_no_j
										.compareTo(bgn_bill_no_i) == 1
										|| end_bill_no_j
												.compareTo(bgn_bill_no_i) == 0) {
									if (end_bill_no_j
											.compareTo(end_bill_no_i) == (-1)
											|| end_bill_no_j
													.compareTo(end_bill_no_i) == 0) {
										return j;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return -1;
	}

	// 返回与第i行区间重复的行下标，没有则返回-1
	private int checkAreaRow(int i) {
		// Returns the first other row of the same type whose inclusive range overlaps row i. The
		// test is bgn_i <= end_j and bgn_j <= end_i, so 101..150 and 150..200 overlap at 150. Any
		// error is printed and treated as no overlap.
		try {
			List list = this.fTable.getData();
			XMLData datai = (XMLData) list.get(i);
			for (int j = 0; j < list.size(); j++) {
				XMLData dataj = (XMLData) list.get(j);
				if (i != j
						&& datai.get("untax_billname_id").toString().equals(dataj.get("untax_billname_id").toString())
						&& new BigInteger(datai.get("bgn_bill_no").toString()).compareTo(new BigInteger(dataj.get("end_bill_no").toString())) <= 0
						&& new BigInteger(dataj.get("bgn_bill_no").toString()).compareTo(new BigInteger(datai.get("end_bill_no").toString())) <= 0)
					return j;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return -1;
	}

	/*
	 * 判断前台录入区间与列表中的区间是否重复
	 * 返回重复区间的下标，没有则返回-1
	 */
	public int checkCongFu(String bgn,String end,List list){

		// Compares the given range with every list row regardless of type, and returns the first
		// index whose inclusive range contains the given start or end. An empty list gives -1. A
		// non-numeric value throws to the caller.
		for (int i = 0; i < list.size(); i++) {
				XMLData dataj = (XMLData) list.get(i);
				java.math.BigInteger bgn_bill_no_j = new java.math.BigInteger(	bgn ); //前台
				java.math.BigInteger bgn_bill_no_i = new java.math.BigInteger(	dataj.get("bgn_bill_no").toString() ); //表内
				java.math.BigInteger end_bill_no_j = new java.math.BigInteger(	end        );  //前台
				java.math.BigInteger end_bill_no_i = new java.math.BigInteger(	dataj.get("end_bill_no").toString() );  //表内
				if (bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1
						|| bgn_bill_no_j.compareTo(bgn_bill_no_i) == 0) {
					if (bgn_bill_no_j.compareTo(end_bill_no_i) == (-1)
							|| bgn_bill_no_j.compareTo(end_bill_no_i) == 0) {
						return i;
					}
				}
				if (end_bill_no_j.compareTo(bgn_bill_no_i) == 1
						|| end_bill_no_j.compareTo(bgn_bill_no_i) == 0) {
					if (end_bill_no_j.compareTo(end_bill_no_i) == (-1)
							|| end_bill_no_j.compareTo(end_bill_no_i) == 0) {
						return i;
					}
				}
		}
		return -1;
	}

	/*
	 * 按所选单位限定票据种类的范围
	 */
	public void changeBilltype() {
		// When no unit is chosen, the filter is built with an empty unit id.
		try {
        	String sIen_id = "";
        	if(en_id.getValue()!=null)
        		sIen_id = en_id.getValue().toString();
        	FBaseTableColumn myColumn1 = fTable.getColumnById("untax_billname_id");
			FTreeAssistInput treeAssisModlID = new FTreeAssistInput();
			// 提供给哪一列赋值，就return那一列的数据，（树对照而已）
		    treeAssisModlID.setSource("UNTAX_BILLTYPE");
		    //列为领用单位所属单位类型下的票据种类
		   String sWhere=" and chr_id in (select b.billtype_id from untax_unit_item a,untax_unititem_billform b  where a.chr_id=b.main_id and a.ien_id='"+sIen_id+"')";
				// The unit condition allows only bill types linked to the unit through
				// untax_unit_item and untax_unititem_billform, and it is appended to the main
				// panel's selecttreesql.
				treeAssisModlID.setSearchCondition(this.bgMain.selecttreesql+sWhere);
			treeAssisModlID.setIsSetValueByExistingData(false);
		    myColumn1.addControl(treeAssisModlID);
		}

		catch (Exception err) {
			err.printStackTrace();
		}
	}

}
