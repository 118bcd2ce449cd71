/*
 * Provides the modal entry dialog for adding or editing one bill loss application, with a header
 * card and an editable detail table of bill ranges. The constructor builds the form from an XML
 * layout, loads the business service bean, wires the table's cell editors to recalculation
 * handlers and either loads the selected record ("mod") or adds one blank row ("add"). Button
 * clicks arrive at click, which adds or removes rows, opens a range picker or starts a background
 * thread named "save". That thread runs run, which checks every detail row, calls the service to
 * persist header, rows and deleted rows, and then refreshes the parent window.
 */
package com.milatec.untax.billoffsidemanage.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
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
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillInLossApply;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;

/**
 * The frame is its own Runnable, so the save work in run executes on a separate thread that click
 * starts with the name "save".
 */
public class UI_BillInLossApply_Edit extends InputFrame implements Runnable {
	private static final long serialVersionUID = 1L;

	// 使用面板
	private FPanel panel;

	// 明细表视图id
	private static String DEPART_BUDGET_TABLE_ID;

	// 明细表外部面板
	private FPanel panelOutTable;

	// 表格默认值类
	private DefaultValue defaultValue;

	// 票据报损业务逻辑接口
	public IBS_BillInLossApply billInLossApplyBean = null;

	// 票据报损窗口
	private UI_BillInLossApply_Main bgMain = null;

	// 增加修改方法
	private String method;

	// 单据id
	private String guid;

	// 行编号
	int row = 0;

	// 区间冲突检查中与返回行冲突的行
	private int areaRow = -1;

	// 单据编号
	private FTextField billserial_no;

	// 申请人
	private FLabel create_user;

	// 申请日期
	private FLabel create_date;

	// 业务部门
	private FTreeAssistInput en_id;

	// 单据编号
	private FLabel order_num;

	// 备注信息
	private FTextArea remark;

	// 父列表的控件
	public FListPanel parentTable;

	/**
	 * Collects rows removed through "del_row" so they can be passed to saveorUpdateKindData
	 * together with the remaining rows.
	 */
	private List ListDelRow;// 用于保存要删除的数据

	// 模块id
	private String ModuleID;

	// 主要用于添加窗口中保存已选取的区域件
	private List list_tempInfo_down;

	/**
	 * 票据报损申请单据录入
	 * 
	 * @param bgMain
	 * @param Method
	 */
	@SuppressWarnings("unchecked")
	public UI_BillInLossApply_Edit(UI_BillInLossApply_Main bgMain,
			String Method) {
		// Global.mainFrame is the owner and the title is fixed; the parent's module id is copied
		// before anything else because run sends it with the header data.
		super(Global.mainFrame, "票据报损", true);
		ModuleID = bgMain.getModuleID();
		try {
			// Every control below is looked up by id from this layout, so the ids used in
			// getSubControl and getColumnById must match those defined there.
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billoffsidemanage/xml/BillInLossApply_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillInLossApply_Conf.xml");
			billInLossApplyBean = (IBS_BillInLossApply) factoryBean
					.getBean("UnTax.BillInLossApply_Service");
			// The static view id is reassigned on every construction, so all open instances share
			// whichever value was read last.
			DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject("billinloss",
					"detail_table");

			this.getContentPane().add(panel);

			// Supplies the template row that is cloned whenever a blank detail row is added.
			defaultValue = new DefaultValue(this);

			method = Method;
			this.bgMain = bgMain;
			ListDelRow = new ArrayList();
			// Each button in the frame gets a RefAdapter bound to this instance, so button actions
			// are handled by this frame's click method.
			List list = UITools.getControlByType(this, "button");
			FButton button = null;
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				button = (FButton) list.get(i);
				button.addActionListener(new RefAdapter(this));
			}

			// 单据编号
			billserial_no = (FTextField) panel.getSubControl("billserial_no");
			// A new serial number is requested for every dialog, in both add and edit mode.
			billserial_no.setValue(ServiceFactory.getBillTypeServices().getBillNo(
					"401210",null));

			// 申请人
			create_user = (FLabel) panel.getSubControl("create_username");

			// 申请日期
			create_date = (FLabel) panel.getSubControl("create_date");

			// 单据编号
			order_num = (FLabel) panel.getSubControl("order_num");
			order_num.setVisible(false);

			// 业务部门
			en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			// The department field is hidden and is told not to fill itself from existing data.
			en_id.setIsSetValueByExistingData(false);
			en_id.setVisible(false);

			// 业务备注
			remark = (FTextArea) panel.getSubControl("remark");

			// 制单人和日期
			if (Method.equals("add")) {
				// Only a new application shows the current user and the current time here; in edit
				// mode updateData fills these labels from the stored record.
				this.create_user.setTitle("制单人：" + Global.user_code + " "
						+ Global.getUserName());
				this.create_date.setTitle("制单日期："
						+ DateTimeUtils.getNowStrTime());
			}

			// These three steps are guarded one by one: a failure to find the outer panel or to
			// build the table is logged with a numbered prefix and leaves the field null.
			try {
				panelOutTable = (FPanel) panel.getSubControl("panel_02");
			} catch (RuntimeException err) {
				panelOutTable = null;
				System.out.println("1:" + err.toString());
			}
			try {
				fTable = new FListPanel();
				fTable.create(DEPART_BUDGET_TABLE_ID);
			} catch (RuntimeException err) {
				fTable = null;
				System.out.println("2:" + err.toString());
			}
			// If either the panel or the table is null, the add throws and is logged as "3:"; with
			// a null table, the column lookups that follow throw to the outer catch, so the dialog
			// is never sized or shown.
			try {
				panelOutTable.add(fTable);
			} catch (RuntimeException err) {
				System.out.println("3:" + err.toString());
			}

			
	   	  //填写票据类型帮助事件
	   	  FBaseTableColumn my_bill_type = fTable.getColumnById("untax_billname_id");
	   	  // When editing of the bill type cell ends, the row's bill_length is looked up again so
	   	  // later padding and length checks use the new type.
	   	  my_bill_type.getCellEditor().addCellEditorListener(new javax.swing.event.CellEditorListener(){
	   		  public void editingCanceled(javax.swing.event.ChangeEvent e){
					
				}
				public void editingStopped(javax.swing.event.ChangeEvent e){
					billTypeEditingEvent();
				}
		   	  });
	   	  
	   	 //填写开始号码帮助事件
	   	  FBaseTableColumn my_bgn_bill_no = fTable.getColumnById("bgn_bill_no");
	   	  // Ending an edit of the start number or of the end number both run numEditingEvent,
	   	  // which pads the numbers and recomputes the quantity.
	   	  my_bgn_bill_no.getCellEditor().addCellEditorListener(new javax.swing.event.CellEditorListener(){
	   		  public void editingCanceled(javax.swing.event.ChangeEvent e){
					
				}
				public void editingStopped(javax.swing.event.ChangeEvent e){
					numEditingEvent();
				}
		   	  });
	   	
	   	//填写结束号码帮助事件
	   	  FBaseTableColumn my_end_bill_no = fTable.getColumnById("end_bill_no");
	   	  my_end_bill_no.getCellEditor().addCellEditorListener(new javax.swing.event.CellEditorListener(){
	   		  public void editingCanceled(javax.swing.event.ChangeEvent e){
					
				}
				public void editingStopped(javax.swing.event.ChangeEvent e){
					numEditingEvent();
				}
		   	  });
 
	   	//填写数量帮助事件
	   	  FBaseTableColumn my_store_num = fTable.getColumnById("store_num");
	   	  // Ending a quantity edit runs the reverse calculation, deriving the end number from the
	   	  // start number and quantity.
	   	  my_store_num.getCellEditor().addCellEditorListener(new javax.swing.event.CellEditorListener(){
	   		  public void editingCanceled(javax.swing.event.ChangeEvent e){
					
				}
				public void editingStopped(javax.swing.event.ChangeEvent e){
					store_numEvent();
				}
		   	  });

	   	  FBaseTableColumn myColumn1 = fTable.getColumnById( "untax_billname_id" );
		   	 // The bill type cell gets a tree picker over UNTAX_BILLTYPE, limited by the same
		   	 // parent condition that the "select_area" query uses.
		   	 FTreeAssistInput  treeAssisModlID=new  FTreeAssistInput ();
			   treeAssisModlID.setSource("UNTAX_BILLTYPE");
			   treeAssisModlID.setSearchCondition(bgMain.selecttreesql);
			   treeAssisModlID.setIsSetValueByExistingData(false);
		   	 myColumn1.addControl(treeAssisModlID);

		   
			// Edit mode loads the selected record; any other method value starts with one cloned
			// template row, so each row gets its own map rather than sharing the template.
			if (Method.equals("mod")) {
				updateData();
			} else {
				fTable.addRow((XMLData) defaultValue.row_data.clone());
			}

			// The 850 by 550 window is centred; on a 1920 by 1080 screen it is placed at 535, 265.
			Dimension d = new Dimension(850, 550);
			this.setSize(d);
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			this.setVisible(true);
		} catch (Exception err) {
			// Any exception during construction is only printed to the console, and the dialog is
			// then not shown.
			System.out.println("票据list录入界面 :" + err.toString());
		}
	}

	/**
	 * 按钮的点击事件
	 * 
	 * @param e
	 */
	@SuppressWarnings("unchecked")
	public void click(ActionEvent e) {
		// The source control's id is read by reflection so every button can share this handler; if
		// the source has no getId method, the error is logged and the click is ignored.
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// The id checks are separate ifs, not else-ifs, but each id matches at most one branch.
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		if (id.equalsIgnoreCase("add_row")) {
			try {
				// Rows are added as clones of the template so editing one row does not change the
				// template or other rows.
				fTable.addRow((XMLData) defaultValue.row_data.clone());
			} catch (Exception err) {
				System.out.println("add_row : " + err.toString());
			}

		}

		// 删除行数据
		if (id.equalsIgnoreCase("del_row")) {
			if(fTable.getSelectedDataByCheckBox() != null &&fTable.getSelectedDataByCheckBox().size() > 0){
				for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++) {
					// Using add(i, ...) inserts each newly checked row at the front, ahead of rows
					// collected by earlier deletions; all of them are kept until the save.
					ListDelRow.add(i, fTable.getSelectedDataByCheckBox().get(i));
				}
				// Rows are removed from the grid only after they have been recorded for deletion.
				this.fTable.deleteSelectedRows();
			}else{
				new MessageBox("请选择要删除的记录！", 2, 1).show();
			}
		}
		
		// 保存数据
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				// 增加
				if (this.method.equals("add")) {
					
				}
				// The frame is disabled before the save thread starts so no second save can begin
				// while the first one is still running.
				Thread save = new Thread(this, "save");
				this.setEnabled(false);
				save.start();
			} catch (Exception err) {
				System.out.println("票据报损 录入界面>保存:" + err.toString());
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		
		//选取入库段
		if(id.equalsIgnoreCase("select_area")){
			try{

				// The parent's type condition loses its first "and" and is wrapped in a subquery
				// on untax_billname, so it limits billType_id to matching bill types.
				String sqltree=bgMain.selecttreesql.replaceFirst("and"," ");
				sqltree=" and billType_id in (select chr_id from untax_billname where untax_billname. "+sqltree+" ) ";
	    		// Selects stock ranges that are neither used nor deleted, computing the quantity
	    		// as end minus start plus one, so a range from 1001 to 1100 shows 100; the query
	    		// text is passed on exactly as built here.
	    		String sqlWhere = 
	    			"select billType_id as untax_billname_id,bgn_bill_no ,end_bill_no ,"+
					"\t( end_bill_no-bgn_bill_no+1) as  store_num, "+
					"\t(select bill_length from untax_billname "+
					"\twhere chr_id = billType_id) as bill_length ,"+
					"\trg_code,canusedate   ,(select   chr_code||' '||chr_name from untax_billname "+
					"where chr_id = billType_id) as untax_billname "+
	    			"\tfrom   untax_billinstore_area "+
	    			"\twhere  is_used=0 and is_deleted=0 "+sqltree+
	    			"\tand  "+
	    			"\t billType_id ";
	    		
	    		// The currently stored detail rows for this application are fetched fresh and
	    		// handed to the picker along with the query.
	    		list_tempInfo_down =this.billInLossApplyBean.findDataListByName(guid);//业务逻辑找出子表明细

	    		new com.milatec.untax.billinstoremanage.ui.UI_SearchCheckBill_Edit( this,"选取入库额度",sqlWhere,list_tempInfo_down );
			}catch(Exception err){
				// Any error while building or opening the picker is shown to the user in a message
				// box.
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		
		}
	}

	// 保存或更新的执行类
	@SuppressWarnings("unchecked")
	public void run() {
		// Only the thread created by the save button does any work; a call from a thread with any
		// other name returns at once.
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			ProgressFrame pf = null;
			try {
				// The header card's data replaces this empty map, and the order number, record id
				// and module id are added to it.
				XMLData xmlData = new XMLData();// 主表数据+辅助明细数据
				// 票据报损信息
				FCard card = (FCard) panel.getSubControl("billCard");
				
				xmlData = card.getData();

				// Strips the five-character label prefix written by updateData, leaving only the
				// stored order number.
				xmlData.put("order_num", order_num.getTitle().substring(5, order_num.getTitle().length()));
				// guid stays null for a new application and holds the loaded record's id in edit
				// mode.
				xmlData.put("guid", guid);
				xmlData.put("ModuleID", ModuleID);
				
				//判断数据是否有效 
				if (this.billserial_no.getValue() == null
						|| this.billserial_no.getValue().toString().equals("")) {
					// The serial number must be present before any detail row is checked.
					throw new Exception("申请单号输入不正确！");
				}
				
				//只要保存数据就一定要先判断明细表是否不为空
				if (this.fTable.getData() == null || this.fTable.getData().size() <= 0) {
					throw new Exception("明细数据不能为空! ");
				}
					
				//循环遍历所有行
				for (int i = 0; i < this.fTable.getData().size(); i++) {
					// Each row is a Map from column id to value, and every check below reads the
					// current cell values of that one row.
					Map data = this.fTable.getDataByIndex(i);// 当前行的所有数据
					
					//票据样式不能为空
					if (data.get("untax_billname_id") == null
							|| data.get("untax_billname_id").toString().trim().equals("")) {
						throw new Exception("票据样式不能为空！");
					}
					
					if (data.get("bgn_bill_no") == null
							|| data.get("bgn_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
					}
					if (data.get("end_bill_no") == null
							|| data.get("end_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
					}
					
					//票据样式形式 开始和结束位数是否是正式设置位数
					int bill_length = 0;
					// The length limit comes from the row if it was already fetched, otherwise
					// from a service lookup by bill type.
					if (data.get("bill_length") != null) {
						bill_length = Integer.parseInt(data
								.get("bill_length").toString());
					} else {
						bill_length = Integer.parseInt(this.billInLossApplyBean
								.findDataListByBillLength(
										data.get("untax_billname_id").toString())
								.get("bill_length").toString());
					}
					// Both numbers must parse as whole numbers of any size; leading zeros are
					// allowed, so "000123" passes.
					String bgn = data.get("bgn_bill_no") == null ? "0" : data
							.get("bgn_bill_no").toString();
					String end = data.get("end_bill_no") == null ? "0" : data
							.get("end_bill_no").toString();
					
					//判断起始 结束号码是否不正确
					try {
						new BigInteger(bgn);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
					}
					
					try {
						new BigInteger(end);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
					}
					
					//起始号码结束号码超长判断
					if (bgn.length() > bill_length) {
						// Only numbers longer than the configured length are rejected; with
						// bill_length 8, "123456789" fails, while shorter numbers pass.
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为"
								+ bill_length + "位");
					}

					if (end.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为"
								+ bill_length + "位");
					}
					
					//数据是否存在区间冲突
					int conflictRow = checkArea();
					// checkArea compares all rows, not just row i, and sets areaRow to the other
					// row of the pair so the message can name both.
					if(conflictRow != -1){
						throw new Exception("当前明细数据区间重复！详细：第"+(areaRow+1)+"行和第"+
								(conflictRow+1)+"行票据样式区间重复! ");
					}
					
					//点击保存不管是增加或修改都是认为要添加到数据库中，
					//故需要判断当前的数量号码区间在是否已经被使用。
													
					//判断该区间段是否被使用了 传入起始，结束，单据id，票据样式id
					//数据库中是否存在相应的区间
					if (billInLossApplyBean.verdictAreaIsUsed(data
							.get("bgn_bill_no").toString(), data.get("end_bill_no")
							.toString(), xmlData.get("guid")==null?null:xmlData.get("guid").toString(), 
							data.get("untax_billname_id").toString())) {
						// Thrown when the service finds this row's range already stored for this
						// bill type in other data; the current guid is passed so the service can
						// tell this application's own rows apart.
						throw new Exception(" 数据库已经存在相应的区间: 第"
								+ (i + 1) + "行区间数据数据重复！");
					}
					
					
					//判断本行数据是否是管段票据
					String strict = data.get("strict")==null?null:data.get("strict").toString();
					
					//本行没有strict信息时，按票据样式查询
					if (data.get("strict")==null) {
						
						// With no strict value in the row, the flag is read from the bill type's
						// record; this requires the lookup to return a strict entry.
						XMLData finData = this.billInLossApplyBean
						.findDataListByBillLength(
								data.get("untax_billname_id").toString());
						strict = finData.get("strict").toString();
					}
					
				    
					
					// 判断票据样式是否被占用了 
					// 如果是管段票据或是是其它的票据样式
					//则校验该数量区间是否能报损
					
					boolean Unlike003 = billInLossApplyBean
					.findBillKindByID(data.get("untax_billname_id").toString());
					
					// Rows of a strict bill type, or of a type for which findBillKindByID returns
					// false, must also pass the service check that the range may be written off.
					if(strict.equals("1")||!Unlike003){
								
						//判断票据数量区间是否不能报损
						boolean bol = billInLossApplyBean.getBillTypeNumIsUsed(data.get("untax_billname_id").toString(), 
								data.get("bgn_bill_no").toString(), data.get("end_bill_no").toString(),null,null);
						if (!bol) {
							throw new Exception("第" + (i + 1)+"行票据样式数量区间不能报损！");
						}
					}
					
					// The quantity must be non-blank and, below, strictly positive; "0" and "-5"
					// are both rejected.
					if (data.get("store_num") == null
							|| data.get("store_num").toString().trim()
									.equals("")) {
						throw new Exception("第" + (i + 1)
								+ "行数量不能为空！");
					}
					
					if (data.get("store_num") == null
							|| data.get("store_num").equals("")) {
						throw new Exception("第" + (i + 1) + "行数量不能空！");
					} else {

						if (new BigInteger(data.get("store_num")
								.toString()).compareTo(new BigInteger("0")) == -1
								|| new BigInteger(data
										.get("store_num").toString())
										.compareTo(new BigInteger("0")) == 0) {
							throw new Exception("第" + (i + 1)
									+ "行数量不能为零和负数！");
						}
					}

				}
					
				
				
				// 进度条
				this.setEnabled(false);
				// Feedback appears only after all checks have passed, so a validation error never
				// opens the progress window.
				pf = new ProgressFrame(this,
						"正在保存数据，请稍候......", false);
				this.setCursor(new java.awt.Cursor(Cursor.WAIT_CURSOR));
				
				// The stored detail rows are fetched again just before saving and passed with the
				// grid data and deleted rows to the single save call.
				list_tempInfo_down =this.billInLossApplyBean.findDataListByName(guid);//业务逻辑找出子表明细

				
				this.billInLossApplyBean.saveorUpdateKindData(xmlData, this.method,
						this.fTable.getData(),ListDelRow,list_tempInfo_down);
				
				
				
				
				// 动态显示改动的数据
				if (method.equals("mod")) {
					// After a save the parent list reloads its current page; in edit mode the
					// parent's detail table is also cleared, since the edited record may have
					// changed.
					this.bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
					bgMain.mxTable.removeData();

				} else if (this.method.equals("add")) {
					this.bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				}				

				// The progress window and this dialog are closed before the success message, which
				// differs for edit and add.
				pf.dispose();
				
				
				this.dispose();
				if (method.equals("mod")) {
					new MessageBox("数据更新成功 ！", 2, 1).show();
				} else {
					new MessageBox("数据添加成功 ！", 2, 1).show();
				}
			} catch (Exception err) {
				System.out.println("票据报损申请录入界面... run:" + err.toString());
				// On any failure the progress window, if it was opened, is closed and the frame is
				// re-enabled so the user can correct the data and save again.
				if (pf != null) {
					pf.dispose();
				}
				this.setEnabled(true);
				this.setCursor(new java.awt.Cursor(Cursor.DEFAULT_CURSOR));
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
	
	/*******************************************************************************************************
	 * <pre>
	 * 包含更新方法及绑定界面功能
	 * </pre>
	 ******************************************************************************************************/
	@SuppressWarnings("unchecked")
	public void updateData() {
		try {

			FLabel mainTitle = (FLabel) panel.getSubControl("billtitle"); // 标题
			mainTitle.setText("票据报损申请单修改");
			
			// The record to edit comes from the first checked row of the parent list, not from its
			// current row index.
			this.parentTable = bgMain.lTable;

			row = this.parentTable.getCurrentRowIndex();	
			// 没有当前行时默认取第一行
			if (row < 0) {
				row = 0;
			}	
			
			
			List billData = this.parentTable.getSelectedDataByCheckBox();

			XMLData retData = null;
			if (billData != null && billData.size() > 0){
				retData = (XMLData) billData.get(0);
			}			

			// The record id is kept in guid; it selects the detail rows below and is sent with the
			// header on save.
			guid = retData.get("chr_id").toString();
			
			FCard card=(FCard)panel.getSubControl("billCard");
			
			// The card is filled from the parent's row data, and the labels get prefixes that run
			// later strips off.
			card.setData(retData);

			create_user.setTitle("制单人："
					+ retData.get("create_username"));
			create_date.setTitle("制单日期："
					+ retData.get("create_date"));
			order_num.setTitle("单据编号："
					+ retData.get("order_num"));
			
			// The grid and the stored-detail list each get their own service call, so later edits
			// to the grid do not change the stored list.
			fTable.setData(this.billInLossApplyBean.findDataListByName(guid));
			list_tempInfo_down =this.billInLossApplyBean.findDataListByName(guid);
		} catch (Exception err) {
			System.out.println("updataData - err: " + err.toString());
		}
	}
		
	/**
	 * 动态刷新数量
	 */
	@SuppressWarnings("unchecked")
	public void refreshSum(){
		// Recomputes the quantity as end minus start plus one, so 100 and 149 give 50; a missing
		// number counts as 0.
		int thisrow = this.fTable.getCurrentRowIndex();
		XMLData retData = this.fTable.getCurrentRow();
		
		String bgn = retData.get("bgn_bill_no")==null?"0":retData.get("bgn_bill_no").toString();
		String end = retData.get("end_bill_no")==null?"0":retData.get("end_bill_no").toString();
		
		String count = (Integer.parseInt(end)-Integer.parseInt(bgn)+1)+"";
		
		retData.put("store_num", count);
		// The row is removed and put back at the same index so the grid shows the new quantity.
		this.fTable.deleteRow(thisrow);
		
		this.fTable.addRow(retData, thisrow);
	}
	
	/**
	 * 票据类型editingEvent
	 */
	@SuppressWarnings("unchecked")
	public void billTypeEditingEvent() {
		try {
			// Each lookup step swallows runtime errors: if the bill type is missing or the lookup
			// fails, bill_length is left unchanged.
			XMLData retData = this.fTable.getCurrentRow();
			XMLData finData = null;
			try {
				finData = this.billInLossApplyBean
				.findDataListByBillLength(retData.get("untax_billname_id").toString());
			} catch (RuntimeException err) {

			}

			try {
				this.fTable.getCurrentRow().put("bill_length",
						finData.get("bill_length"));
			} catch (RuntimeException err) {

			}
		} catch (Exception err) {
			System.out.println("billTypeEditingEvent :  " + err.toString());
		}
	}
	
	/**
	 * 填写开始号码和结束号码 EditingEvent
	 */
	@SuppressWarnings("unchecked")
	public void numEditingEvent() {
		try {
			// Does nothing until a bill type is chosen; every error in this handler is silently
			// ignored.
			XMLData retData = this.fTable.getCurrentRow();
			if (retData.get("untax_billname_id") == null) {
				return;
			} else if (retData.get("untax_billname_id").toString().equals("")) {
				return;
			}
			// A missing number is treated as "0", which below marks it as not entered and skips
			// both padding and the count.
			String bgn = retData.get("bgn_bill_no") == null ? "0" : retData.get(
					"bgn_bill_no").toString();
			String end = retData.get("end_bill_no") == null ? "0" : retData.get(
					"end_bill_no").toString();

			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = new BigInteger(end);
			
			//计算出数量
			BigInteger count = big_end.subtract(big_bgn).add(new BigInteger("1"));
			// The length comes from the row if present; otherwise it is fetched once and cached in
			// the row.
			int bill_length = 0;
			
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(this.billInLossApplyBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString()).get("bill_length")
						.toString());
				this.fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());
			}

			//默认起始号码和结束号码长度
			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				// Left-pads with zeros to the configured length, so with bill_length 8, "123"
				// becomes "00000123"; longer values stay as entered.
				for (int i = 0; i < bill_length - bgn.length(); i++) {
					x_bgn = "0" + x_bgn;
				}
				
				this.fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}
			
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				
				this.fTable.getCurrentRow().put("end_bill_no", x_end);
			}

			// With a start of 100 and an end of 149 the quantity becomes 50; if either number is
			// missing or the end is below the start, the end is derived from the quantity instead.
			if (bgn.equals("0") || 
					end.equals("0") || 
					count.longValue()<0) {
				this.store_numEvent();
			}else{
				this.fTable.getCurrentRow().put("store_num", count.toString());
			} 
		} catch (Exception err) {
		}
	}
	
	/**
	 * 填写数量 代码事件
	 */
	@SuppressWarnings("unchecked")
	public void store_numEvent() {
		try {
			// Needs both a bill type and a start number; without them the row is left untouched.
			XMLData retData = this.fTable.getCurrentRow();
			if (retData.get("untax_billname_id") == null) {
				return;
			} else if (retData.get("untax_billname_id").toString().equals("")) {
				return;
			}
			if (retData.get("bgn_bill_no") == null) {
				return;
			} else if (retData.get("bgn_bill_no").toString().equals("")) {
				return;
			}
			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			// A missing quantity makes this throw, which is caught and logged below, leaving the
			// row unchanged.
			String store_num = retData.get("store_num").toString();

			BigInteger big_bgn = new BigInteger(bgn);
			// The end number is start plus quantity minus one: start "00000100" with quantity 50
			// gives 149, padded to "00000149" for length 8.
			BigInteger big_end = big_bgn.add(new BigInteger(store_num)).subtract(
					new BigInteger("1"));
			end = big_end.toString();

			int bill_length = 0;
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(this.billInLossApplyBean
						.findDataListByBillLength(
								retData.get("untax_billname_id").toString()).get("bill_length")
						.toString());
				this.fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else {
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());
			}

			// An end of exactly "0", which a quantity of 1 minus the start can give, is not
			// written back.
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				this.fTable.getCurrentRow().put("end_bill_no", x_end);
			}

		} catch (Exception err) {
			System.out.println("store_numEvent : " + err.toString());
		}
	}
	
	/**
	 * 判断明细区间是否合适
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int checkArea() {
		try {
			// Searches all ordered pairs of detail rows with the same bill type and returns the
			// index of the first row j whose start or end lies within row i's closed range.
			List list = this.fTable.getData();
			if (list != null && list.size() > 0) {
				XMLData datai = null;
				XMLData dataj = null;
				String untax_billname_id_i = "";
				String untax_billname_id_j = "";
				BigInteger bgn_bill_no_i = null, bgn_bill_no_j = null;
				BigInteger end_bill_no_i = null, end_bill_no_j = null;
				for (int i = 0; i < list.size(); i++) {
					datai = (XMLData) list.get(i);
					// areaRow records the outer row before the inner loop runs, so when a match is
					// returned it names the row that the returned row overlaps.
					areaRow = i;
					for (int j = 0; j < list.size(); j++) {
						if (i != j) {
							dataj = (XMLData) list.get(j);
							untax_billname_id_i = datai.get("untax_billname_id")
									.toString();
							untax_billname_id_j = dataj.get("untax_billname_id")
									.toString();
							bgn_bill_no_i = new BigInteger(datai.get(
									"bgn_bill_no").toString());
							bgn_bill_no_j = new BigInteger(dataj.get(
									"bgn_bill_no").toString());
							end_bill_no_i = new BigInteger(datai.get(
									"end_bill_no").toString());
							end_bill_no_j = new BigInteger(dataj.get(
									"end_bill_no").toString());
							if (untax_billname_id_i.equals(untax_billname_id_j)) {
								// Both ranges are inclusive; rows 100 to 199 and 150 to 250 of the
								// same type collide on 150, giving areaRow 0 and a return of 1.
								if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
										.compareTo(bgn_bill_no_i) == 0)
										&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
												.compareTo(end_bill_no_i) == 0)) {
									return j;
								} else if ((end_bill_no_j
										.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
										.compareTo(bgn_bill_no_i) == 0)
										&& (end_bill_no_j
												.compareTo(end_bill_no_i) == -1 || end_bill_no_j
												.compareTo(end_bill_no_i) == 0)) {
									return j;
								}
							}
						}
					}
				}
			}
			// No overlap gives -1; so does any exception, such as a blank or non-numeric cell, so
			// such rows are not reported as conflicts here.
			return -1;
		} catch (Exception err) {
			System.out.println("checkArea : " + err.toString());
			// On error the failure is printed and -1 is returned, the same value the caller reads
			// as no conflict.
			return -1;
		}
	}
	
	/**
	 * 判断入库数据中区间是否可用
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int checkCongFu(String bgn,String end,List list) {
		XMLData dataj=null;
		BigInteger bgn_bill_no_i=null, bgn_bill_no_j = null;
		BigInteger end_bill_no_i=null, end_bill_no_j = null;
				
			// Returns the index of the first list entry whose inclusive range contains the given
			// start or end, or -1 when none does; the list must be non-null.
			for(int i=0;i<list.size();i++)
			{
				dataj = (XMLData) list.get(i);
				bgn_bill_no_j= new BigInteger(bgn);
				bgn_bill_no_i=new BigInteger(dataj.get("bgn_bill_no").toString());
				end_bill_no_j=new BigInteger(end);
				end_bill_no_i=new BigInteger(dataj.get("end_bill_no").toString());
				
				if ((bgn_bill_no_j.compareTo(bgn_bill_no_i)==1 || bgn_bill_no_j
						.compareTo(bgn_bill_no_i) == 0)
						&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
								.compareTo(end_bill_no_i) == 0)) {
					// For a given range from 150 to 160 and an entry from 100 to 199, the start
					// 150 falls inside, so that entry's index is returned.
					return i;
				} else if ((end_bill_no_j
						.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
						.compareTo(bgn_bill_no_i) == 0)
						&& (end_bill_no_j
								.compareTo(end_bill_no_i) == -1 || end_bill_no_j
								.compareTo(end_bill_no_i) == 0)) {
					return i;
				} 
				}
		
			// No entry held either number, so -1 tells the caller the given range does not collide
			// with the list.
			return -1;
		
	}
}
