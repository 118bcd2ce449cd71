/*
 * A modal dialog for editing the row currently selected in a caller's table. It builds its layout
 * from an XML descriptor and fills a locked basic-info form and several list panels (file proofs,
 * bill formats, users, bank accounts, accredit relations, top-down allot, whole-allot ratios). For
 * a new record these are seeded from the old unit item. click dispatches button actions by the
 * source control's id. Saving runs doCheck first, and doSaveAll only when doCheck passes;
 * doSaveAll folds every panel into one XMLData for Income_Operation.doConfirm. The two whole-allot
 * ratio columns are kept summing to one by numEditingEvent, with firstRatioEdited recording which
 * column was edited last.
 */
package com.milatec.untax.basedata.income.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.filebymanage.operation.FileByManage_Operation;
import com.milatec.untax.basedata.income.operation.Income_Operation;
import com.milatec.untax.basedata.incomeunitmanage.operation.IncomeUnitManage_Operation;
import com.milatec.untax.basedata.itemmanage.operation.Item_Operation;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;
import com.milatec.untax.basedata.unititemmanage.ui.UI_BankTreeDialog;
import com.milatec.untax.basedata.unititemmanage.ui.UI_BillformTreeDialog;
import com.milatec.untax.basedata.unititemmanage.ui.UI_FileproofTreeDialog;
import com.milatec.untax.basedata.unititemmanage.ui.UI_TdLevelTreeDialog;
import com.milatec.untax.basedata.unititemmanage.ui.UI_UnitTreeDialog;
import com.milatec.untax.basedata.unititemmanage.ui.UI_UserinfoTreeDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class UI_Income_Approve extends JDialog {
	String module_id		;

	/**
	 * When true, related lists are copied from the row's oldunititem_id. When false, only basic
	 * info and file proofs are loaded, and the other list panels start empty.
	 */
	boolean isNew 			;				//新增还是编辑标志位
	/**
	 * Taken from the row's ien_id in initize, passed to the user tree dialog, and written back as
	 * ien_id when saving.
	 */
	String en_id			;				//收入户ID
	private FPanel panel = null;
	/**
	 * Only its current row is read, once, at the start of initize.
	 */
	private FTable table					;							// 收入(从这里得到父结点)
	private FInputPanel bascinfoinputPanel 					= new FInputPanel()	;//基本信息
	private FListPanel fileprooflistPanel					= new FListPanel()	;//文件依据
	private FListPanel billformlistPanel					= new FListPanel()	;//票据格式
	private FListPanel userinfolistPanel					= new FListPanel()	;//用户检索
	private FListPanel banklistpanel						= new FListPanel() 	;//征收银行账户
	private FListPanel accreditlistpanel					= new FListPanel()	;//委托关系信息
	private FInputPanel tdlevelinputPanel					= new FInputPanel()	;//分成方式体系
	private FListPanel tdlevellistpanel						= new FListPanel()	;//分成明细
	private FListPanel wholeallotlistpanel					= new FListPanel()	;//统筹分成

	private UnitItemManage_Operation op						=
		new UnitItemManage_Operation()							;
	private FileByManage_Operation fbop						   =
		new FileByManage_Operation()						   ;
	private IncomeUnitManage_Operation ienop						   =
		new IncomeUnitManage_Operation()						   ;
	FTreeAssistInput item_id = new FTreeAssistInput();
	Item_Operation itop = new Item_Operation();
	Income_Operation inop = new Income_Operation();

	/**
	 * Created in initize. Its row_data is cloned as the template for every whole-allot row added
	 * in click.
	 */
	private DefaultValue defaultValue;		//用于设置默认值

	//统筹分成中最后编辑的是否为第一比例列
	private boolean firstRatioEdited = false;

	/**
	 * Because initize ends by showing this modal dialog, the constructor returns only after the
	 * dialog has been closed.
	 */
	public UI_Income_Approve(JFrame frame,String module_id,FTable table,boolean isNew) {
		super(frame, "单位项目申报审核_关联关系设置", true);
		this.module_id = module_id;
		this.isNew = isNew;
		this.table = table;
		try {
			initize();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1)
					.show();
		}
	}
	/**
	 * The order matters: the XML panel must exist before subcontrols are looked up, each list
	 * panel must be created before data is set on it, and setVisible comes last because a modal
	 * dialog blocks there.
	 */
	public void initize() throws Exception
	{
		try
		{


			UIControlFactory factory = new UIControlFactory(
			"com/milatec/untax/basedata/income/xml/UI_Income_Approve.xml");
			// Every later getSubControl on panel finds its controls through this XML-built tree.
			panel = (FPanel)factory.createControlById("panel");
			getContentPane().add(panel);
			// The dialog edits the row currently selected in the caller's table.
			XMLData temp = table.getCurrentRow();

			//基本信息
			String sbaicinfo=ConfigUtil.getStrViewObject("unititem","shenqin_id");
			// The input panel must be created from its view definition first, or the getSubControl
			// lookups below would find nothing.
			bascinfoinputPanel.create(sbaicinfo);
			FPanel baicinfopanel = (FPanel)panel.getSubControl("baicinfopanel");
			bascinfoinputPanel.setRightInset(10);
			bascinfoinputPanel.setLeftInset(10);
			bascinfoinputPanel.setTitle("基本信息");
			bascinfoinputPanel.setFontSize(18);
			baicinfopanel.addControl(bascinfoinputPanel);

			FTreeAssistInput chargekind_id =new FTreeAssistInput();
			// The fetched control replaces the freshly constructed one. This field and the ones
			// below are disabled, so their values come only from the row data set later.
			chargekind_id =(FTreeAssistInput)bascinfoinputPanel.getSubControl("chargekind_id");
			chargekind_id.setEditable(false);
			chargekind_id.setEnabled(false);
			//设置收入分类
			FTreeAssistInput bs_id =new FTreeAssistInput();
			bs_id =(FTreeAssistInput)bascinfoinputPanel.getSubControl("bs_id");
			bs_id.setEditable(false);
			bs_id.setEnabled(false);
			//设置收款期限下限
			FDecimalField lowlimit =new FDecimalField();
			lowlimit = (FDecimalField)bascinfoinputPanel.getSubControl("lowlimit");
			lowlimit.setEditable(false);
			lowlimit.setEnabled(false);
			//设置收款期限上限
			FDecimalField uplimit =new FDecimalField();
			uplimit = (FDecimalField)bascinfoinputPanel.getSubControl("uplimit");
			uplimit.setEditable(false);
			uplimit.setEnabled(false);
			//设置启用日期
			FCheckBox fcusedate = (FCheckBox)bascinfoinputPanel.getSubControl("enable_usedate");
			fcusedate.setEditable(false);
			fcusedate.setEnabled(false);
			//设置起始时间
			FTimeChooser begin_time = new FTimeChooser();
			begin_time =  (FTimeChooser) bascinfoinputPanel.getSubControl("begin_time");
			begin_time.setEditable(false);
			begin_time.setEnabled(false);
			//设置截止时间
			FTimeChooser end_time = new FTimeChooser();
			end_time =  (FTimeChooser) bascinfoinputPanel.getSubControl("end_time");
			end_time.setEditable(false);
			end_time.setEnabled(false);
			//设置收费标准选择方式
			FComboBox feestandardtype = (FComboBox)bascinfoinputPanel.getSubControl("feestandardtype");
			feestandardtype.setEditable(false);
			feestandardtype.setEnabled(false);

			//文件依据布局
			fileprooflistPanel.create(ConfigUtil.getStrViewObject("unititem","filelist_id"));
			FPanel filedependpanel=(FPanel)panel.getSubControl("filedependpanel");
			filedependpanel.addControl(fileprooflistPanel);

			//票据格式分区布局
			billformlistPanel.create(ConfigUtil.getStrViewObject("billname","table_id"));
			FPanel billformpanel=(FPanel)panel.getSubControl("billformpanel");
			billformpanel.addControl(billformlistPanel);

			//操作用户检索布局
			userinfolistPanel.create(ConfigUtil.getStrViewObject("unititem","userinfo_id"));
			FPanel meninfopanel=(FPanel)panel.getSubControl("meninfopanel");
			meninfopanel.addControl(userinfolistPanel);

			//征收银行账户展示布局
			banklistpanel.create(ConfigUtil.getStrViewObject("unititem","bank_id"));
			FPanel bankpanel=(FPanel)panel.getSubControl("bankpanel");
			banklistpanel.setIsCheck(false);
			bankpanel.addControl(banklistpanel);

			//委托关系信息展示布局
			accreditlistpanel.create(ConfigUtil.getStrViewObject("unititem","accredit_id"));
			FPanel accreditpanel=(FPanel)panel.getSubControl("accreditpanel");
			accreditpanel.addControl(accreditlistpanel);

			//上下级分成，比例情况下的分成方式体系
			tdlevelinputPanel.create(ConfigUtil.getStrViewObject("unititem","tdlevel_id"));
			FPanel tdlevelpanel=(FPanel)panel.getSubControl("tdlevelpanel");
			tdlevelpanel.addControl(tdlevelinputPanel);

			//上下级分层体系，详细情况的grid 布局
			tdlevellistpanel.create(ConfigUtil.getStrViewObject("unititem","tdlevellist_id"));
			FPanel detailpanel=(FPanel)panel.getSubControl("detailpanel");
			detailpanel.addControl(tdlevellistpanel);

			//统筹分成详细
			wholeallotlistpanel.create(ConfigUtil.getStrViewObject("unititem","wholeallot_id"));
			FPanel whole_allotpanel=(FPanel)panel.getSubControl("whole_allotpanel");
			whole_allotpanel.addControl(wholeallotlistpanel);
			// Must exist before any whole-allot row is added, since the add button clones
			// defaultValue.row_data.
			defaultValue = new DefaultValue(this);//设置默认值
			// Finishing an edit in either ratio column records which column it was and then
			// recomputes the other column through numEditingEvent.
			wholeallotlistpanel.getColumnById("a001001").getCellEditor()
			    .addCellEditorListener(new CellEditorListener(){
			        public void editingCanceled(ChangeEvent e){

			        }
			        public void editingStopped(ChangeEvent e){
			            firstRatioEdited = true;
			            numEditingEvent();//调用数字编辑对应的方法
			        }
			    });
			wholeallotlistpanel.getColumnById("a001002").getCellEditor()
			    .addCellEditorListener(new CellEditorListener(){
			        public void editingCanceled(ChangeEvent e){

			        }

			        public void editingStopped(ChangeEvent e){
			            firstRatioEdited = false;
			            numEditingEvent();//调用数字编辑对应的方法
			        }
			    });

			// Only non-null account_id, mk_id and bs_id from the old unit item overwrite the row's
			// values; otherwise the row keeps its own. doCheck later requires account_id and
			// mk_id.
			if(isNew){			//如果是新增要根据旧的收入项目去收入单元里查找
				XMLData olddata = op.getBasicInfoByUnititemID(temp.get("oldunititem_id").toString());
				if(null != olddata)
				{
					if(null != olddata.get("account_id"))
					{
						temp.put("account_id", olddata.get("account_id"));
					}
					if(null != olddata.get("mk_id"))
					{
						temp.put("mk_id", olddata.get("mk_id"));
					}
					if(null != olddata.get("bs_id"))
					{
						temp.put("bs_id", olddata.get("bs_id"));
					}
				}
			}

			// Set after the merge so the form shows the copied values. doCheck and doSaveAll later
			// read this panel's data back.
			bascinfoinputPanel.setData(temp);
			if(null != temp.get("file_id"))
			{
				// File proofs load for both new and edited records whenever file_id is present.
				fileprooflistPanel.setData(fbop.finaFileproofbyID(temp.get("file_id").toString()));
			}
			// ien_id must be present. A null here throws, and the outer catch reports it before
			// setVisible is reached, so the dialog is not shown.
			en_id=temp.get("ien_id").toString();


			FTreeAssistInput ien_id = new FTreeAssistInput();
			ien_id=(FTreeAssistInput)panel.getSubControl("ien_id");
			// Shows the income account's chr_name, looked up by en_id, in a locked field.
			ien_id.setValue(ienop.findIENbyID(en_id.toString()).get("chr_name"));
			ien_id.setEditable(false);
			ien_id.setEnabled(false);

			//设置收入项目
			FTreeAssistInput item_id = new FTreeAssistInput();
			item_id	=(FTreeAssistInput)panel.getSubControl("item_id");
			item_id.setValue(temp.get("chr_name").toString());
			item_id.setEditable(false);
			item_id.setEnabled(false);
			if(isNew && null != temp)			//新增时根据旧单位项目ID加载各关联数据
			{
				// Each related list is loaded by the old unit item id, so a new record starts as a
				// copy of its predecessor's settings.
				String schr_id = temp.get("oldunititem_id").toString();
				billformlistPanel.setData(op.findUntaxBillformByUnititemID(schr_id));
				userinfolistPanel.setData(op.findUntaxUserInfoByUnititemID(schr_id));
				banklistpanel.setData(op.findUntaxBankInfoByUnititemID(schr_id));
				accreditlistpanel.setData(op.findUntaxAccreditInfoByUnititemID(schr_id));
				tdlevelinputPanel.setData(op.findUntaxTopdownAllotByUnititemID(schr_id));
				tdlevellistpanel.setData(op.findUntaxTopdownAllotDetailInfoByUnititemID(schr_id));

				//统筹分成数据展示
				List lit=wholeallotlistpanel.getSubControls();
				List strlist = new ArrayList();
				for(int i=0;i<lit.size();i++)
				{
					FBaseTableColumn ft = (FBaseTableColumn)lit.get(i);
					if(!ft.getId().equals("lowlimit") && !ft.getId().equals("uplimit"))
					{
						strlist.add(ft.getId());
					}
				}
				wholeallotlistpanel.setData(op.findUntaxWholeAllotsByUnititemID(schr_id,strlist));
			}


			// Every button found by type gets a RefAdapter built on this dialog. The ids handled
			// in click must match the button ids in the XML layout.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				System.out.println(i+":"+ list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			// Size and position are fixed here. setVisible must stay last because the modal dialog
			// blocks on it until dispose.
			Dimension d = new Dimension( 800, 500 );
			setSize( d );
		    setLocation(100,100);
			this.setVisible(true);
		}
    	catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1)
					.show();
		}
	}

	/**
	 * Save and cancel share one if/else chain and every other id has its own check. A source id
	 * matches at most one branch, so at most one action runs per click.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The source's id is read reflectively through a no-argument getId, so any control
			// type exposing that method works. If the lookup fails, the error is logged and the
			// click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_save")) {

			// doSaveAll runs only when every check passes. The dialog stays open on a failed check
			// so the user can correct the input.
			if (doCheck()) {
				doSaveAll();
			}
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			this.dispose();
		}
		/*
		 * 文件依据保存和其它BUTTON保存
		 */
		if (id.equalsIgnoreCase("btn_filedepend_increase")) {	//文件依据新增
			// The tree dialog receives this dialog, whose public get/set TableData methods give
			// access to the list panels.
			new UI_FileproofTreeDialog(Global.mainFrame, this,false);
		}
		if (id.equalsIgnoreCase("btn_filedepend_delete")) {//文件依据删除
			// Every delete button follows this pattern: with no selection, a notice is shown;
			// otherwise a confirmation box appears and the selected rows are deleted only when its
			// result is 1.
			if (fileprooflistPanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的文件依据数据",
						2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该文件依据数据",
						2, 3);
				msg.setVisible(true);
				if (msg.result == 1) {
					fileprooflistPanel.deleteSelectedRows();
				}
			}
		}
		/*
		 * 票据格式
		 */
		if (id.equalsIgnoreCase("btn_billform_increase")) {//票据格式新增
			new UI_BillformTreeDialog(Global.mainFrame, this, false);
		} else if (id.equalsIgnoreCase("btn_billform_delete")) {//票据格式删除
			if (billformlistPanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的票据样式数据",
						2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该票据样式数据",
						2, 3);
				msg.setVisible(true);
				if (msg.result == 1) {
					billformlistPanel.deleteSelectedRows();
				}

			}
		}
		/*
		 * 操作用户
		 */
		if (id.equalsIgnoreCase("btn_men_info_increase")) {//操作用户新增
			// The user picker also gets en_id, the income account this record belongs to.
			new UI_UserinfoTreeDialog(Global.mainFrame, this, en_id,
					false);
		} else if (id.equalsIgnoreCase("btn_men_info_delete")) {//操作用户删除
			if (userinfolistPanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的操作用户数据",
						2, 1);

				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该操作用户数据",
						2, 3);
				msg.setVisible(true);

				if (msg.result == 1) {
					userinfolistPanel.deleteSelectedRows();
				} // if
			}// else
		}

		/*
		 * 征收银行账号
		 */
		if (id.equalsIgnoreCase("btn_bank_increase")) {//征收银行账号新增
			new UI_BankTreeDialog(Global.mainFrame, this, false);
		} else if (id.equalsIgnoreCase("btn_bank_delete")) {//征收银行账号删除
			if (banklistpanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的征收银行数据",
						2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该征收银行数据",
						2, 3);
				msg.setVisible(true);
				if (msg.result == 1) {
					banklistpanel.deleteSelectedRows();
				}
			}
		}
		/*
		 * 委托关系信息的按钮
		 */
		if (id.equalsIgnoreCase("btn_accredit_increase")) {//委托关系信息新增
			new UI_UnitTreeDialog(Global.mainFrame, this, false);
		} else if (id.equalsIgnoreCase("btn_accredit_delete")) {//委托关系信息删除
			if (accreditlistpanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的委托关系数据",
						2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该委托关系数据",
						2, 3);
				msg.setVisible(true);
				if (msg.result == 1) {
					accreditlistpanel.deleteSelectedRows();
				}
			}
		}
		/*
		 * 分成方式体系中 上下级分成
		 */
		if (id.equalsIgnoreCase("btn_tdlevel_increase")) {//上下级分成新增
			new UI_TdLevelTreeDialog(Global.mainFrame, this, false,false);
		} else if (id.equalsIgnoreCase("btn_tdlevel_delete")) {//上下级分成删除
			if (tdlevellistpanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的分成财政数据",
						2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该分成财政数据",
						2, 3);
				msg.setVisible(true);
				if (msg.result == 1) {
					tdlevellistpanel.deleteSelectedRows();
				}
			}
		}
		/*
		 * 统筹分成
		 */
		if (id.equalsIgnoreCase("btn_whole_allot_increase")) {//统筹分成新增
            try
            {
                // A new band starts where the highest existing band ends. With uplimits 100, 250
                // and blank, max_uplimit is 250, so the new row gets lowlimit "250" and an empty
                // uplimit. An empty grid gives "0".
                BigDecimal max_uplimit = new BigDecimal("0");
                List list = wholeallotlistpanel.getData();
                if(list != null && list.size() > 0)
                {
                    for(int i =0 ;  i < list.size() ; i++)
                    {
                        Object up = ((XMLData)list.get(i)).get("uplimit");
                        if(up == null ||  "".equalsIgnoreCase(up.toString()))
                            continue;
                        // A non-numeric uplimit throws NumberFormatException. The catch below
                        // prints it and no row is added.
                        if(max_uplimit.compareTo(new BigDecimal(up.toString())) < 0)
                            max_uplimit = new BigDecimal(up.toString());
                    }
                }

                // The template is cloned so that each added row gets its own map rather than
                // sharing defaultValue.row_data.
                XMLData temp = (XMLData) defaultValue.row_data.clone();
                temp.put("lowlimit",max_uplimit.toString());
                temp.put("uplimit","");
                wholeallotlistpanel.addRow(temp);
                }
            catch(Exception e1)
            {
                System.out.println("   addrow err +"+e1.toString());
            }
		} else if (id.equalsIgnoreCase("btn_whole_allot_delete")) {//统筹分成删除
			if (wholeallotlistpanel.getSelectedRowModelIndex() < 0) {
				MessageBox msg = new MessageBox("请选择要删除的统筹分成数据",
						2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("确定删除该统筹分成数据",
						2, 3);
				msg.setVisible(true);
				if (msg.result == 1) {
					wholeallotlistpanel.deleteSelectedRows();
				}

			}
		}

	}
	/**
	 * 保存前校验输入数据
	 */
	private boolean doCheck(){

		// Checks run in this order and stop at the first failure with a message: account, fund
		// nature, allot mode and its detail rows, bill formats, banks, then whole-allot bands.
		// File proofs, users and accredits are not required.
		MessageBox msg = null;
		XMLData data = bascinfoinputPanel.getData();
		// A missing key and a null value both fail. An empty string passes this check.
		if(data.containsKey("account_id") == false || data.get("account_id") == null)
    	{
    		msg = new MessageBox(this, "收入专户不能为空", 2, 1);
			msg.setVisible(true);
			return false;
    	}
		if(data.containsKey("mk_id") == false || null == data.get("mk_id"))
    	{
    		msg = new MessageBox(this, "资金性质不能为空", 2, 1);
			msg.setVisible(true);
			return false;
    	}
		XMLData tempData = tdlevelinputPanel.getData();
		// Mode "1" means the detail values are proportions that must sum to 1. Any other non-blank
		// mode is treated as fixed amounts with one remainder row.
		String div_mode = (String)tempData.get("div_mode");
		if(div_mode == null || div_mode.trim().equalsIgnoreCase(""))
    	{
    		msg = new MessageBox(this, "上下级分成中分成方式不能为空", 2, 1);
			msg.setVisible(true);
			return false;
    	}
		if(null != tdlevellistpanel.getData())//检查分成情况总和
		{
			if(div_mode.equalsIgnoreCase("1"))
			{
				BigDecimal sum = new BigDecimal("0");					//总和
				for(int i = 0; i < tdlevellistpanel.getData().size(); i ++)
				{
					try
					{
						// Each value goes through Double.toString into BigDecimal, so the sum is
						// decimal-exact. For example, 0.1 + 0.2 + 0.7 totals exactly 1.0. A null
						// or non-numeric value lands in the catch.
						sum = sum.add(new BigDecimal(Double.toString(Double.parseDouble(((XMLData)tdlevellistpanel.getData().get(i)).get("value").toString()))));
					}
					catch (Exception e)
					{
						msg = new MessageBox(this, "上下级分成,比例情况下，比例（定额） 必须是数值型数据！ ", 2, 1);
						msg.setVisible(true);
						return false;
					}
				}
				// compareTo ignores scale, so a total of 1.0 or 1.00 equals 1.
				if(sum.compareTo(new BigDecimal("1")) != 0)			//如果为否，说明总和对应不上
				{
					msg = new MessageBox(this, "上下级分成,比例情况下总和要保持为1", 2, 1);
					msg.setVisible(true);
					return false;
				}
			}
			else			//定额情况下，余额用 x 表示
			{
				// Exactly one row must hold "x" (in any case) as the remainder. Zero rows or two
				// rows both fail.
				int num = 0;
				for(int i = 0; i < tdlevellistpanel.getData().size(); i ++)
				{
					String temp =((XMLData)tdlevellistpanel.getData().get(i)).get("value").toString();
					if("x".equalsIgnoreCase(temp))
					{
						num ++;
					}
				}
				if(num != 1 )
				{
					msg = new MessageBox(this, "上下级分成,定额情况下必须要有个一个且只有一个余额，余额要用 'x'表示！ ", 2, 1);
					msg.setVisible(true);
					return false;
				}
			}
		}
		// Bill formats and bank accounts must each have at least one row; a null list fails too.
		if(null == billformlistPanel.getData() || billformlistPanel.getData().size() == 0)
		{
			new MessageBox(this, "必须选择票据样式数据！", 2, 1).show();
			return false;
		}
		if(null == banklistpanel.getData() || banklistpanel.getData().size() == 0)
		{
			new MessageBox(this, "必须选择征收银行数据！", 2, 1).show();
			return false;
		}
		//统筹分成情况总和是否为1
		if(null != wholeallotlistpanel.getData() && wholeallotlistpanel.getData().size() >0)
		{
			// The same ratio-column filter as in initize. Every remaining column must be filled in
			// each band.
			List lit=wholeallotlistpanel.getSubControls();
			List guidlist = new ArrayList();
			for(int i=0;i<lit.size();i++)
			{
				FBaseTableColumn ft = (FBaseTableColumn)lit.get(i);
				if(!ft.getId().equals("lowlimit") && !ft.getId().equals("uplimit"))
				{
					guidlist.add(lit.get(i));
				}
			}
			Boolean isAllInput = Boolean.TRUE;
			MessageBox msg1 = null;
			for(int i=0;i< wholeallotlistpanel.getData().size(); i++)
			{
				XMLData temp =((XMLData)wholeallotlistpanel.getData().get(i));
				// A band missing either limit stops the scan at once. Earlier rows have already
				// been checked, and the failure message is shown after the loop.
				if(null == temp.get("lowlimit") || "".equalsIgnoreCase(temp.get("lowlimit").toString()) || null == temp.get("uplimit") || "".equalsIgnoreCase(temp.get("uplimit").toString()))
				{
					isAllInput = Boolean.FALSE;
					break;
				}
				BigDecimal sum = new BigDecimal("0");			//每行分别求和
				for(int j = 0 ; j < guidlist.size(); j++)
				{
					FBaseTableColumn ft = (FBaseTableColumn)guidlist.get(j);
					if(null != temp.get(ft.getId()))			//判断是否数据输入完整
					{
						double number;
						BigDecimal bigNumber;
						try
						{
							// Each ratio must parse as a number between 0 and 1 inclusive. Values
							// below 0 or above 1 are rejected, while 0 and 1 pass.
							number = Double.parseDouble(temp.get(ft.getId()).toString());
							bigNumber = new BigDecimal(Double.toString(number));
						}
						catch (NumberFormatException e)
						{
							msg1 = new MessageBox ("数据保存操作不成功，请输入>0 and <=1 范围内的统筹分成比例。",2,1);
							msg1.setVisible(true);
							return false;
						}
						if(number<0||number>1)
						{
							msg1 = new MessageBox ("数据保存操作不成功，请输入>0 and <=1 范围内的统筹分成比例。",2,1);
						  	msg1.setVisible(true);
						  	return false;
						}
						sum = sum.add(bigNumber);
					}else
					{
						msg1 = new MessageBox ("数据保存操作不成功，请输入>0 and <=1 范围内的统筹分成比例。",2,1);
					  	msg1.setVisible(true);
					  	return  false;
					}
				}
				// Each band's ratios must total exactly 1. For example, 0.35 and 0.65 pass, but
				// 0.3 and 0.6 fail.
				if(sum.compareTo(new BigDecimal("1")) != 0)
				{
					msg1 = new MessageBox ("数据保存操作不成功，请输入总和为1的统筹分成比例。",2,1);
				  	msg1.setVisible(true);
				  	return  false;
				}
			}
			if(!isAllInput)
			{
				MessageBox msg0 = new MessageBox ("数据保存操作不成功，请输入完整的统筹分成数据。",2,1);
			  	msg0.setVisible(true);
			  	return  false;
			}
		}
		return true;
	}
	/**
	 * 汇总各页签数据并提交保存
	 */
	private void doSaveAll(){//保存
		// The basic-info map becomes the save payload. Each non-empty list panel is added to it as
		// a sub-list whose order_num is the row's index, so the displayed order is saved.
		XMLData temp = bascinfoinputPanel.getData();
		if(null != fileprooflistPanel.getData() && fileprooflistPanel.getData().size() > 0)	//文件依据
		{
			List list = new ArrayList();
			for(int i = 0; i < fileprooflistPanel.getData().size(); i ++)
			{
				XMLData newtemp = new XMLData();
				newtemp.put("fileproof_id",((XMLData)fileprooflistPanel.				//文件依据ID
						getData().get(i)).get("chr_id"));
				newtemp.put("order_num",String.valueOf(i));							//序号
				list.add(newtemp);
			}
			temp.put("filePoof",list);
		}
		if(null != billformlistPanel.getData() && billformlistPanel.getData().size() > 0) 	//票据格式
		{
			List list = new ArrayList();
			for(int i = 0; i < billformlistPanel.getData().size(); i ++)
			{
				XMLData newtemp = new XMLData();
				newtemp.put("billtype_id",((XMLData)billformlistPanel.					//票据格式ID
						getData().get(i)).get("chr_id"));
				newtemp.put("order_num",String.valueOf(i));							//序号
				list.add(newtemp);
			}
			temp.put("billform",list);
		}
		if(null != banklistpanel.getData() && banklistpanel.getData().size() > 0 )
		{
			List list = new ArrayList();
			for(int i = 0 ; i  < banklistpanel.getData().size(); i ++)
			{
				XMLData newtemp = new XMLData();
				newtemp.put("chr_id",((XMLData)banklistpanel.getData().get(i)).get("chr_id"));
				newtemp.put("order_num", String.valueOf(i));
				list.add(newtemp);
			}
			temp.put("bankinfo", list);
		}
		if(null != accreditlistpanel.getData() && accreditlistpanel.getData().size() > 0)
		{
			List list = new ArrayList();
			for(int i = 0 ; i  < accreditlistpanel.getData().size(); i ++)
			{
				XMLData newtemp = new XMLData();
				newtemp.put("chr_id",((XMLData)accreditlistpanel.getData().get(i)).get("chr_id"));
				newtemp.put("order_num", String.valueOf(i));
				list.add(newtemp);
			}
			temp.put("accredit", list);
		}
		if(null != userinfolistPanel.getData() && userinfolistPanel.getData().size() > 0)
		{
			List list = new ArrayList();
			for(int i = 0 ; i  < userinfolistPanel.getData().size(); i ++)
			{
				XMLData newtemp = new XMLData();
				// User rows carry user_id, zs_address and remark, not chr_id like the other lists.
				newtemp.put("user_id",((XMLData)userinfolistPanel.getData().get(i)).get("user_id"));
				newtemp.put("zs_address",((XMLData)userinfolistPanel.getData().get(i)).get("zs_address"));
				newtemp.put("remark",((XMLData)userinfolistPanel.getData().get(i)).get("remark"));
				newtemp.put("order_num", String.valueOf(i));
				list.add(newtemp);
			}
			temp.put("userInfo", list);
		}
		// level_list is added only when the detail panel returns a list. A row without td_allot_id
		// falls back to its chr_id, and value is copied only when present.
		List list = new ArrayList();											//保存上下级分层信息
		if(null != tdlevellistpanel.getData())
		{
			for(int i = 0 ; i < tdlevellistpanel.getData().size() ; i ++)
			{
				XMLData temp2 = (XMLData)tdlevellistpanel.getData().get(i);
				XMLData newtemp = new XMLData();
				if(temp2.containsKey("value") && null != temp2.get("value"))
				{
					newtemp.put("value",temp2.get("value"));
				}
				if(temp2.containsKey("td_allot_id") && null != temp2.get("td_allot_id"))
				{
					newtemp.put("td_allot_id",temp2.get("td_allot_id").toString());
				}else
				{
					newtemp.put("td_allot_id",temp2.get("chr_id"));
				}
				newtemp.put("order_num", String.valueOf(i));
				list.add(newtemp);
			}
			temp.put("level_list", list);
		}

		// The allot-mode fields come from the separate top-down input panel, not from basic info.
		XMLData tempData = tdlevelinputPanel.getData();
		temp.put("is_auto", tempData.get("is_auto"));
		temp.put("div_mode", tempData.get("div_mode"));

		if(null != wholeallotlistpanel.getData() && wholeallotlistpanel.getData().size() > 0)//统筹分成
		{

			wholeallotlistpanel.getSubControl("whole_allot");
			List lit=wholeallotlistpanel.getSubControls();
			List guidlist = new ArrayList();
			for(int i=0;i<lit.size();i++)
			{
				FBaseTableColumn ft = (FBaseTableColumn)lit.get(i);
				if(!ft.getId().equals("lowlimit") && !ft.getId().equals("uplimit"))
				{
					guidlist.add(lit.get(i));
				}
			}
			// The grid is flattened into one entry per band and ratio column. For example, 2 bands
			// with ratio columns a001001 and a001002 give 4 entries. The entry for band 1 and
			// column a001002 has row_num "1", col_num "1" and wl_allot_code "001002", the id minus
			// its first character.
			List walist = new ArrayList();
			for(int i = 0; i < wholeallotlistpanel.getData().size(); i ++)
			{
				XMLData temp1 = (XMLData)wholeallotlistpanel.getData().get(i);
				for(int j = 0 ; j < guidlist.size(); j++)
				{
					XMLData newtemp = new XMLData();
					newtemp.put("row_num", String.valueOf(i));
					newtemp.put("col_num", String.valueOf(j));
					newtemp.put("uplimit", temp1.get("uplimit"));
					newtemp.put("lowlimit", temp1.get("lowlimit"));
					FBaseTableColumn ft = (FBaseTableColumn)guidlist.get(j);
					newtemp.put("wl_allot_code", ft.getId().substring(1));
					newtemp.put("scale_value", temp1.get(ft.getId()));
					walist.add(newtemp);
				}
			}

			temp.put("wholeAllot_list", walist);
		}


		// The payload's ien_id is set from en_id, the value captured in initize.
		temp.put("ien_id", en_id);
		try{
			// Only a true result closes the dialog. A false result leaves it open for correction,
			// and an exception is printed and reported as a failure.
			if(inop.doConfirm(temp, this.module_id))   //保存数据
			{
				MessageBox mesg = new MessageBox ("操作成功",2,1);
		        mesg.setVisible(true);
	        	this.dispose();
	        }else{
	        	MessageBox mesg = new MessageBox ("操作失败",2,1);
		    	mesg.setVisible(true);
	        }
		}catch(Exception ex)
		{
			ex.printStackTrace();
			MessageBox mesg = new MessageBox ("操作失败",2,1);
			mesg.setVisible(true);
		}
	}

//	负责各TABLE panel 的重新赋值
	public List getFileproofsTableData() {
		// Each getter returns a list panel's current data and each setter replaces it. These are
		// the entry points the tree dialogs opened from click receive through this dialog.
		return fileprooflistPanel.getData();
	}
	public void setFileproofsTableData(List fileproofs) {
		fileprooflistPanel.setData(fileproofs);
	}
	public List getBillformsTableData() {
		return billformlistPanel.getData();
	}
	public void setBillformsTableData(List billforms) {
		billformlistPanel.setData(billforms);
	}
	public List getUserinfosTableData() {
		return userinfolistPanel.getData();
	}
	public void setUserinfosTableData(List userinfos) {
		userinfolistPanel.setData(userinfos);
	}
	public List getBankinfosTableData() {
		return banklistpanel.getData();
	}
	public void setBankinfosTableData(List bankinfos) {
		banklistpanel.setData(bankinfos);
	}
	public List getAccreditinfosTableData() {
		return accreditlistpanel.getData();
	}
	public void setAccreditinfosTableData(List accreditinfos) {
		accreditlistpanel.setData(accreditinfos);
	}
	public List getTdlevelinfosTableData() {
		return tdlevellistpanel.getData();
	}
	public void setTdlevelinfosTableData(List accreditinfos) {
		tdlevellistpanel.setData(accreditinfos);
	}

	/**
	 * 编辑统筹分成比例时的编辑事件，按 1 减去已输入值动态更新另一列的值
	 */
    public void numEditingEvent() {
        // Null or empty cells count as "0". If a001001 is nonzero, a001002 becomes 1 minus it. For
        // example, 0.3 gives 0.7, and 0.25 gives 0.75.
        try {
            XMLData retData = wholeallotlistpanel.getCurrentRow();
            String a001001 = "0";
            String a001002 = "0";

            if (retData.get("a001002") == null ||
                "".equals(retData.get("a001002"))) {
            }else{
            	a001002 = retData.get("a001002").toString();
            }
            if (retData.get("a001001") == null ||
                "".equals(retData.get("a001001"))) {
            }else{
            	a001001=retData.get("a001001").toString();
            }
            // Both values are parsed before the row is changed, so a non-numeric cell throws here,
            // gets printed, and leaves the row unchanged.
            BigDecimal big_a001001 = new BigDecimal(a001001);
            BigDecimal big_a001002 = new BigDecimal(a001002);
            // This is a string comparison, so "0.0" counts as nonzero. A first-column value of
            // "0.0" sets a001002 to "1.0".
            if (!a001001.equals("0"))
            {
	              String x_bgn = a001001;
	              wholeallotlistpanel.getCurrentRow().put("a001001", x_bgn);
	              wholeallotlistpanel.getCurrentRow().
	                  put("a001002", new BigDecimal("1.0").subtract(big_a001001).toString());
            }
            // When both cells are nonzero, the column edited last decides the row.
            if(!a001002.equals("0") && (a001001.equals("0") || !firstRatioEdited))
            {
	            // x_end is captured before the first block overwrote a001002. With a001001 at 0.3
	            // and the second column just edited to 0.4, the first block sets a001002 to 0.7,
	            // then this block restores 0.4 and sets a001001 to 0.6.
	            String x_end = a001002;
	            wholeallotlistpanel.getCurrentRow().
		            put("a001001", new BigDecimal("1.0").subtract(big_a001002).toString());
	            wholeallotlistpanel.getCurrentRow().put("a001002", x_end);
            }
        } catch (Exception err) {
        	System.out.println("numEditingEvent : " + err.toString());
        }
    }
}
