/*
 * A modal dialog adds or edits one income unit record. init builds the form from a control factory
 * keyed by billType and pre-fills it from the main tree's selected row, or from a list panel's
 * current row when one is passed in. Button clicks reach click, which dispatches by control id;
 * saveDb validates the input, builds an XMLData record with per-level chr_code and chr_id path
 * slots, and sends it to the service bean's Add or Mod before asking the main panel to reload its
 * tree. QryEidData copies contact and address fields from the record chosen in en_id.
 */
package com.milatec.untax.basedata.incomeunitmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Checker;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.incomeunitmanage.ibs.IBS_IncomeUnitManage;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Expects Global.mainFrame to be set and the owning main panel to expose its tree, since every
 * constructor reads both before init runs.
 */
public class UI_IncomeUnitManage_Edit extends InputFrame{
	private static final long serialVersionUID = 1L;
	private FPanel panel;
	private String DoMethod;  //值为Add是新增，值为Mod是修改
	/**
	 * Key of the record: a fresh UUID in Add mode, or the selected row's chr_id in Mod mode, and
	 * it is also written into this unit's own path slot.
	 */
	private String chr_id;

	private FTextField chr_code = null;
	/**
	 * Only set in Mod mode, so saveDb can let the unit keep its current code without that code
	 * counting as a duplicate.
	 */
	private String old_chr_code = null;
	private FTextField chr_name = null;
	private FTextField rg_code = null;
	private FTreeAssistInput ind_id = null;
	private FTextField feelicencecode = null;  //执照号码
	private FTreeAssistInput parent_id = null;
	private FCheckBox enabled = null;
	private FTreeAssistInput en_id = null;
	private FComboBox onlybillunit = null;
	private FTreeAssistInput unit_kind = null;
	private FTextField unit_address = null;
	private FTextField unit_post = null;
	private FTextField bill_man = null;
	private FTextField bill_tell = null;
	private FTextField bursar_man = null;  //出纳负责人
	private FTextField bursar_tell = null;
	private FTextField finance_man = null;
	private FTextField finance_tell = null;
	private FTextField unit_man = null;
	private FTextField unit_tell = null;
	private FCheckBox is_mod = null;
	private FButton btn_save = null;

	/**
	 * When true in Mod mode, the is_mod box and the save button start enabled; otherwise saving
	 * stays blocked until is_mod is ticked.
	 */
	boolean ismod=false;

	public UI_IncomeUnitManage_Main parentMain=new UI_IncomeUnitManage_Main();

	private FTree tree;
	private FCard card_edit;
	private UI_IncomeUnitManage_Main parentPanel;
	/**
	 * Loaded from the row in Mod mode and sent unchanged as level_num; in Add mode it stays 0.
	 */
	int levelNum = 0;

	private String billType = "";

    /**
     * If this is an FListPanel, init takes the row to edit from its current row instead of the
     * tree selection.
     */
    Object obj = null;
    
	public UI_IncomeUnitManage_Edit(UI_IncomeUnitManage_Main bgMain,String billType,String sDoMethod) {
		super(Global.mainFrame, "执收单位维护", true);
		this.tree = bgMain.tree;
		this.parentPanel = bgMain;
		this.DoMethod = sDoMethod;
		this.billType = billType;
		init();
	}
	
	public UI_IncomeUnitManage_Edit(UI_IncomeUnitManage_Main bgMain,String billType,String sDoMethod,boolean ismod) {
		super(Global.mainFrame, "执收单位维护", true);
		this.tree = bgMain.tree;
		this.parentPanel = bgMain;
		this.DoMethod = sDoMethod;
		this.billType = billType;
		this.ismod = ismod;
		init();
	}
	
	/**
	 * Same as the other constructors but also keeps obj, so init can read the row from a list
	 * panel; obj is printed before init, so it must be non-null here.
	 */
	public UI_IncomeUnitManage_Edit(UI_IncomeUnitManage_Main bgMain,String billType,String sDoMethod,Object obj,boolean ismod) {
		super(Global.mainFrame, "执收单位维护", true);
		this.tree = bgMain.tree;
		this.parentPanel = bgMain;
		this.DoMethod = sDoMethod;
		this.billType = billType;
		this.obj = obj;
		this.ismod = ismod;
		System.out.println("obj.toString() : "+obj.toString());
		init();
	}

	private void init() {

		try {
			UIControlFactory factory = new UIControlFactory(billType);
			panel = (FPanel) factory.createControlById("panel_main");
			getContentPane().add(panel);
			// Defaults to the tree's selected node, which becomes the template row in Add mode and
			// the edited row in Mod mode.
			XMLData copyData = tree.getSelectedData();

			if(obj instanceof FListPanel){
				copyData = ((FListPanel)obj).getCurrentRow();
			}


			//获取FCard
			card_edit = (FCard) panel.getSubControl("unitcard");

			//添加事件监听
			List list = UITools.getControlByType(this, "button");
			// Every button in the dialog gets the same RefAdapter bound to this dialog; click then
			// tells them apart by id.
			for (int i = 0; list != null && i < list.size(); i++) {
				System.out.println(i + ":"+list.get(i).toString());
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			// Centres a 740 by 420 dialog, e.g. on a 1920 by 1080 screen it is placed at x = (1920
			// - 740) / 2 = 590 and y = (1080 - 420) / 2 = 330.
			Dimension d = new Dimension(740, 420);
			setSize(d);
			setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width
					- d.width)
					/ 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height
					- d.height)
					/ 2);

			chr_code = (FTextField) panel.getSubControl("chr_code");
			chr_name = (FTextField) panel.getSubControl("chr_name");
			rg_code = (FTextField) panel.getSubControl("rg_code");
			rg_code.setEditable(false);
			ind_id = (FTreeAssistInput)panel.getSubControl("ind_id");


			feelicencecode = (FTextField)panel.getSubControl("feelicencecode");

			parent_id = (FTreeAssistInput) panel.getSubControl("parent_id");
			// The parent picker only offers rows whose is_deleted is 0, and the row's parent_id is
			// preselected whenever a row is available, in both modes.
			parent_id.setIsSetValueByExistingData(false);
			parent_id
					.setSearchCondition(" and is_deleted= 0 ");
			if (copyData != null) {
				parent_id.setValue(copyData.get("parent_id"));
			}
			enabled = (FCheckBox) panel.getSubControl("enabled");
			enabled.setValue("true");

			en_id = (FTreeAssistInput) panel.getSubControl("en_id");
			en_id.setIsSetValueByExistingData(false);

			onlybillunit = (FComboBox) panel.getSubControl("onlybillunit");
			// Starting choice for the combo box; in Mod mode it is replaced further down by the
			// stored index when one exists.
			onlybillunit.setSelectedIndex(2);
			onlybillunit.getValue().toString();

			unit_kind = (FTreeAssistInput) panel.getSubControl("unit_kind");
			unit_kind.setIsSetValueByExistingData(false);
			unit_kind.setSearchCondition(" and is_deleted=0 ");

			unit_address = (FTextField) panel.getSubControl("unit_address");
			unit_post = (FTextField) panel.getSubControl("unit_post");
			bill_man = (FTextField) panel.getSubControl("bill_man");
			bill_tell = (FTextField) panel.getSubControl("bill_tell");
			bursar_man = (FTextField) panel.getSubControl("bursar_man");  //出纳负责人
			bursar_tell = (FTextField) panel.getSubControl("bursar_tell");
			finance_man = (FTextField) panel.getSubControl("finance_man");
			finance_tell = (FTextField) panel.getSubControl("finance_tell");
			unit_man = (FTextField) panel.getSubControl("unit_man");
			unit_tell = (FTextField) panel.getSubControl("unit_tell");
			is_mod = (FCheckBox) panel.getSubControl("is_mod");
			// The initial value is set before the listener is attached, because the listener uses
			// btn_save, which is only looked up a few lines below.
			is_mod.setValue(ismod);
			// Ticking is_mod enables the save button and clearing it disables it, so in Mod mode
			// the user must confirm before saving.
			is_mod.addValueChangeListener(new ValueChangeListener() {

				public void valueChanged(ValueChangeEvent arg0) {
					if(is_mod.getValue().toString().equals("true")){
						btn_save.setEnabled(true);
					}else{
						btn_save.setEnabled(false);
					}
				}

			});

			btn_save = (FButton) panel.getSubControl("btn_save");

			if (DoMethod.equalsIgnoreCase("Add")) {
				chr_id = UUIDRandom.generate();
				is_mod.setEnabled(false);
				is_mod.setEditable(false);
				// A new unit starts from the selected row's values loaded into the card; chr_id
				// has already been replaced by a fresh UUID, so saving inserts a new key.
				card_edit.setData(copyData);
				enabled.setValue("true");
				setTitle("执收单位新增");
			} else {
				// Mod mode requires a selected row that holds chr_id and chr_code.
				chr_id = copyData.get("chr_id").toString();
				old_chr_code = copyData.get("chr_code").toString();
				setTitle("执收单位修改");
			}

			if(!DoMethod.equalsIgnoreCase("Add")){
				if(ismod){
					is_mod.setEnabled(true);
					is_mod.setEditable(true);
					is_mod.setValue(ismod);
					btn_save.setEnabled(true);
				}else{
					btn_save.setEnabled(false);
				}
								
				//设置FCard各控件的值
				chr_code.setValue(copyData.get("chr_code"));
				chr_name.setValue(copyData.get("chr_name"));
				rg_code.setValue(copyData.get("rg_code"));
				rg_code.setEditable(false);

				// ind_id is stored as an id; for display it is resolved through the service and
				// shown as the first result's code and name separated by a space.
				if(copyData.get("ind_id")!=null&&!copyData.get("ind_id").equals("")){

					  //从该配置文件中获取UnTax.IncomeUnitManage_Service这个id的Bean，并把它定义成一个IBS_IncomeUnitManage的类型的对象
					  BeanFactory beanFactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/incomeunitmanage/conf/IncomeUnitManage_Conf.xml");
					  IBS_IncomeUnitManage beanIncomeUnitManage = (IBS_IncomeUnitManage) beanFactory
								.getBean("UnTax.IncomeUnitManage_Service");

					  List tempList = beanIncomeUnitManage.DispFeelicenceCode(copyData.get("ind_id").toString());
	                  XMLData tempData = (XMLData)tempList.get(0);
	                  ind_id.setValue(tempData.get("chr_code") + " " + tempData.get("chr_name"));
				}			

				feelicencecode.setValue(copyData.get("feelicencecode"));  //执照号码

				// level_num must hold an integer string here, otherwise the parse throws and the
				// catch below reports it.
				levelNum = Integer.valueOf(copyData.get("level_num").toString());
				
				parent_id.setValue(copyData.get("parent_id"));
				
				// The row holds enabled as display text, and only the value 是 ticks the box.
				if (copyData.get("enabled").toString().equals("是")) {
					enabled.setValue("true");
				} else {
					enabled.setValue("false");
				}
				if (copyData.get("en_id") != null) {
					en_id.setValue(copyData.get("en_id"));
				}

				// onlybillunit is stored as an index into the combo box; null, the text "null" and
				// empty all leave the default choice in place.
				if (copyData.get("onlybillunit") != null && !copyData.get("onlybillunit").equals("null") && !copyData.get("onlybillunit").equals("")) {

					onlybillunit.setSelectedIndex(Integer.parseInt(copyData.get("onlybillunit").toString()));
				}

				unit_kind.setValue(copyData.get("unit_kind"));
				unit_address.setValue(copyData.get("unit_address"));
				unit_post.setValue(copyData.get("unit_post"));
				bill_man.setValue(copyData.get("bill_man"));
				bill_tell.setValue(copyData.get("bill_tell"));
				bursar_man.setValue(copyData.get("bursar_man"));  //出纳负责人
				bursar_tell.setValue(copyData.get("bursar_tell"));
				finance_man.setValue(copyData.get("finance_man"));
				finance_tell.setValue(copyData.get("finance_tell"));
				unit_man.setValue(copyData.get("unit_man"));
				unit_tell.setValue(copyData.get("unit_tell"));
			}

			// Attached after the fields are filled, so the values set above are not replaced by
			// the en_id lookup; only later changes to en_id trigger it.
			en_id.addValueChangeListener(new RefValueChange(this));

			// Shown only after every control is set up; since the dialog is modal, the constructor
			// returns once the dialog closes.
			setVisible(true);

		} catch (Exception err) {
			// Any failure during setup is logged and shown in a message box instead of being
			// thrown to the caller.
			System.out.println("执收单位维护:" + err.toString());
			new MessageBox("执收单位维护:" + err.toString(), 1, 1).show();
		}

	}


	/**
	 * Runs when en_id changes and holds a value; lookup failures are already shown by QryEidData
	 * and are only printed here.
	 */
	public void valueChanged(ValueChangeEvent e){

		if(en_id.getValue()!=null){
			try {
				  QryEidData(en_id.getValue().toString());
			  }catch (Exception e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Reads the source's id through reflection so any control with a getId method can be handled;
	 * if the lookup fails the error is logged and the click is ignored.
	 */
	public void click(ActionEvent e) {

		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_save")) {
			saveDb();
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

	}

	/**
	 * Checks run in this order and each one stops the save at the first failure: code present,
	 * name present, code made only of allowed characters, code unique, and in Mod mode the parent
	 * not being the unit itself or one of its descendants.
	 */
	public void saveDb() {
		try {

			String sChr_code = "";
			String sChr_name = "";
			String sEnabled = "";
			String sParent_id = "";
			String sEn_id = "";
			String sOnlybillunit = "";
			String sInd_id = "";
			String sFeelicencecode = "";


			//编号
			if (chr_code.getValue() == null || chr_code.getValue().equals("")) {
				// chr_code and chr_name may not be null or the empty string; a blank name here
				// means nothing is saved and the dialog stays open.
				new MessageBox("必须填写执收单位编号！", 2, 1).show();
				return;
			} else {
				sChr_code = chr_code.getValue().toString();
			}

			//名称
			if (chr_name.getValue() == null || chr_name.getValue().equals("")) {
				new MessageBox("必须填写执收单位名称！", 2, 1).show();
				return;
			} else {
				sChr_name = chr_name.getValue().toString();
			}


			//执照号码
			sFeelicencecode = feelicencecode.getValue().toString();


			// Checker.isLogicalBusinessCode decides the allowed character set; a rejected code
			// puts focus back in the code field.
			if (!Checker.isLogicalBusinessCode(sChr_code)) {
				 MessageBox msg = new MessageBox("文件编号只允许字母、数字、中横杠-以及下横杠_!", 2, 1);
				 msg.setVisible(true);
				 ( (FTextField) panel.getSubControl("chr_code")).setFocus();
				 return;
			 }

			//检查是否编号有重复
			if (DoMethod.equalsIgnoreCase("Add") && parentPanel.isIncomeUnitManageCodeExist(sChr_code)) {
				 // In Add mode any existing match of the code is a duplicate.
				 MessageBox msg = new MessageBox("已经存在相同的执收单位编号！", 2, 1);
				 msg.setVisible(true);
				 ((FTextField)panel.getSubControl("chr_code")).setFocus();
				 return;
			 }

			if (DoMethod.equalsIgnoreCase("Mod")) {

				// In Mod mode a match counts only when the code was changed, so keeping the old
				// code is allowed.
				if (parentPanel.isIncomeUnitManageCodeExist(sChr_code) && !old_chr_code.equals(sChr_code)) {
					MessageBox msg = new MessageBox("已经存在相同的执收单位编号！", 2, 1);
					msg.setVisible(true);
					((FTextField)panel.getSubControl("chr_code")).setFocus();
					return;
				}

				// Only runs for Mod. The chosen parent is rejected if its chr_code equals the
				// entered code, or if its chr_id or any of its path ids chr_id1..chr_id5 equals
				// the edited unit's chr_id.
				if((parent_id!=null&&parent_id.getSelectedData()!=null&&
                     parent_id.getSelectedData().get("chr_code")!=null&&
                	 !parent_id.getSelectedData().get("chr_code").equals("") &&
                	 parent_id.getSelectedData().get("chr_code")
                	 .equals(sChr_code))||
                     (parent_id.getSelectedData()!=null&&
                      (chr_id.equals(parent_id.getSelectedData().get("chr_id"))
                      ||chr_id.equals(parent_id.getSelectedData().get("chr_id1"))
                      ||chr_id.equals(parent_id.getSelectedData().get("chr_id2"))
                      ||chr_id.equals(parent_id.getSelectedData().get("chr_id3"))
                      ||chr_id.equals(parent_id.getSelectedData().get("chr_id4"))
                      ||chr_id.equals(parent_id.getSelectedData().get("chr_id5"))))){

                	//跳出一个警告的对话框
                	MessageBox msg = new MessageBox(this,
							"不允许将执收单位编号的父级指向自身或其子节点",
							2, 1);
					// The dialog stays open with focus on the parent picker so the user can choose
					// another parent.
					msg.setVisible(true);
					((FTreeAssistInput)UITools.getFirstControlById(this,"parent_id")).setFocus();
					return;
				}
			}

			//是否有效
			sEnabled = ((Boolean) enabled.getValue()).booleanValue() ? "1" : "0";

			// A null parent becomes the empty string, which below means the unit is placed at the
			// top level.
			if (parent_id.getValue() != null) {
				sParent_id = parent_id.getValue().toString();
			} else {
				sParent_id = "";
			}

			if (ind_id.getValue() != null) {
				sInd_id = ind_id.getValue().toString();
			} else {
				sInd_id = "";
			}

			// Util.UIValueToDBValue turns the en_id value into a string, with the empty string as
			// the fallback.
			sEn_id = Util.UIValueToDBValue(en_id.getValue(), "");
			sOnlybillunit = onlybillunit.getValue().toString();

			

			//获得Bean
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/incomeunitmanage/conf/IncomeUnitManage_Conf.xml");
			IBS_IncomeUnitManage beanIncomeUnitManage = (IBS_IncomeUnitManage) factory
					.getBean("UnTax.IncomeUnitManage_Service");
			XMLData IncomeUnitManage = new XMLData();


			IncomeUnitManage.put("DoMethod", DoMethod);
			IncomeUnitManage.put("chr_id", chr_id);
			IncomeUnitManage.put("chr_code", sChr_code);
			IncomeUnitManage.put("chr_name", sChr_name);
			// level_num sent to the service is the levelNum field; iLevel_Num, worked out below,
			// is only used to fill the path slots.
			IncomeUnitManage.put("level_num", new Integer(levelNum));
			IncomeUnitManage.put("ind_id", sInd_id);


			IncomeUnitManage.put("feelicencecode",sFeelicencecode );


			IncomeUnitManage.put("enabled", sEnabled);
			IncomeUnitManage.put("parent_id", sParent_id);


			// Level 1 is used when there is no parent; with a parent the level is the parent's
			// level_num plus one.
			int iLevel_Num = 1;
			if (sParent_id != null && !sParent_id.equals("")) {

				List list = beanIncomeUnitManage.FindCurrentParentId(sParent_id);

				// Expects at least one row for the parent id; an empty result throws and the catch
				// shows the message.
				iLevel_Num = Integer.valueOf(((HashMap)list.get(0)).get("level_num").toString()).intValue() + 1;

				List codeList = beanIncomeUnitManage.getchr_List(sParent_id);

				XMLData xmlIDList = (XMLData) codeList.get(0);

				// The parent's path row is reused and this unit's code and id go into the slot for
				// its level, e.g. a parent at level 2 gives iLevel_Num 3 and fills chr_code3 and
				// chr_id3.
				xmlIDList.put("chr_code" + String.valueOf(iLevel_Num), sChr_code);
				xmlIDList.put("chr_id" + String.valueOf(iLevel_Num), chr_id);

				// Copies slots 1 through iLevel_Num from the path row, so a level 3 unit sends
				// chr_code1..3 and chr_id1..3 and puts no higher slots in the record.
				for (int i = 1; i <= iLevel_Num; i++) {
					IncomeUnitManage.put("chr_code" + String.valueOf(i),xmlIDList.get("chr_code" + String.valueOf(i)));
					IncomeUnitManage.put("chr_id" + String.valueOf(i), xmlIDList.get("chr_id" + String.valueOf(i)));
				}

			} else {
				// A top-level unit is its own first path slot, and slots 2 through 5 are sent
				// blank.
				IncomeUnitManage.put("chr_code1", sChr_code);
				IncomeUnitManage.put("chr_id1", chr_id);
				for (int i = 2; i <= 5; i++) {
					IncomeUnitManage.put("chr_code" + String.valueOf(i), "");
					IncomeUnitManage.put("chr_id" + String.valueOf(i), "");
				}
			}

			IncomeUnitManage.put("en_id", sEn_id);
			IncomeUnitManage.put("onlybillunit", sOnlybillunit);

			String sUnit_kind = "";
			if (unit_kind.getValue() != null) {
				sUnit_kind = unit_kind.getValue().toString();
			}

			IncomeUnitManage.put("unit_kind", sUnit_kind);
			IncomeUnitManage.put("unit_address", unit_address.getValue());
			IncomeUnitManage.put("unit_post", unit_post.getValue());
			IncomeUnitManage.put("bill_man", bill_man.getValue());
			IncomeUnitManage.put("bill_tell", bill_tell.getValue());
			IncomeUnitManage.put("bursar_man", bursar_man.getValue());
			IncomeUnitManage.put("bursar_tell", bursar_tell.getValue());
			IncomeUnitManage.put("finance_man", finance_man.getValue());
			IncomeUnitManage.put("finance_tell", finance_tell.getValue());
			IncomeUnitManage.put("unit_man", unit_man.getValue());
			IncomeUnitManage.put("unit_tell", unit_tell.getValue());

			if (DoMethod.equalsIgnoreCase("Add")) {
				beanIncomeUnitManage.Add(IncomeUnitManage);
			} else {

				// After Mod, the parent is marked as having children, and when its row is found
				// the level of the edited unit's children is updated from the parent's level_num.
				beanIncomeUnitManage.Mod(IncomeUnitManage);

				List lstDb = beanIncomeUnitManage.FindCurrentParentId(sParent_id);
				beanIncomeUnitManage.updateIfHasChild(sParent_id);
				if (lstDb != null && lstDb.size() > 0) {
					iLevel_Num = Integer.valueOf(((HashMap) lstDb.get(0)).get("level_num").toString());
					beanIncomeUnitManage.updateChildLevlNum(chr_id, iLevel_Num);
				}
			}
			// Reloads the main panel's tree so the saved record appears there before the dialog
			// closes.
			parentPanel.intiTree();

			if (DoMethod.equalsIgnoreCase("Add")) {
				new MessageBox("该执收单位增加成功！", 2, 1).show();
			} else {
				new MessageBox("该执收单位修改成功！", 2, 1).show();
			}
			this.dispose();

		} catch (Exception err) {
			// On any failure the service message is shown and the dialog stays open with its input
			// kept.
			new MessageBox(err.getMessage(), 1, 1).show();
		}

	}

	
	  /**
	   * Asks the service for the record behind sEid and copies the first result's charge, finance
	   * charge, telephone and address into the unit fields; an empty result leaves them as they
	   * are.
	   */
	  public void QryEidData(String sEid) throws Exception {
		  try{

			  BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/incomeunitmanage/conf/IncomeUnitManage_Conf.xml");
			  IBS_IncomeUnitManage beanIncomeUnitManage = (IBS_IncomeUnitManage) factory
			  			.getBean("UnTax.IncomeUnitManage_Service");

			  List list = beanIncomeUnitManage.QryEidData(sEid);
			  if (list != null && list.size() > 0) {
					XMLData TmpXml = (XMLData) list.get(0);

					unit_man.setValue(Util.UIValueToDBValue(TmpXml.get("en_charge"), ""));
					finance_man.setValue(Util.UIValueToDBValue(TmpXml.get("finance_charge"), ""));
					unit_tell.setValue(Util.UIValueToDBValue(TmpXml.get("telephone"), ""));
					unit_address.setValue(Util.UIValueToDBValue(TmpXml.get("address"), ""));

					//是否与企业编号和名称同步
					if("1".equals(Util.getuntax_sameofEn())) {
						chr_code.setValue(Util.UIValueToDBValue(TmpXml.get("chr_code"), ""));
						chr_name.setValue(Util.UIValueToDBValue(TmpXml.get("chr_name"), ""));
					}

					rg_code.setValue(Util.UIValueToDBValue(TmpXml.get("rg_code"), ""));
				}

		  }catch (Exception err){
			  // The error is shown here and rethrown, so the caller should not show it a second
			  // time.
			  new MessageBox(err.getMessage(),1,1).show();
			  throw(err);
		  }

	  }


}
