/*
 * Runs a modal dialog that adds a new income item or edits an existing one. The dialog is built
 * from an XML layout and pre-filled from the caller's tree and table selection. The card control
 * holds the form values. The OK button routes through click to doAdd or doModify. Each of these
 * validates the card data, fills the chr_code1..9 and chr_id1..9 ancestor chain from the chosen
 * parent, saves through Item_Operation, then pushes the saved row back into the caller's table and
 * tree and disposes the dialog. Checkbox and combo listeners switch the fee limits, the cost price
 * title and the validity date fields between editable and locked states.
 */
package com.milatec.untax.basedata.itemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.FormatManager;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;
import com.milatec.untax.basedata.itemmanage.operation.Item_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Dialog whose public click and valueChanged methods are handed out through RefAdapter,
 * RefActionListener and RefValueChange instances that receive this dialog. jbInit ends by showing
 * the modal dialog, so each constructor returns only after the dialog closes.
 */
public class UI_Item_Modify extends JDialog 
{
	private static final long serialVersionUID = 1L;

	private FPanel panel;
	/**
	 * Caller's tree. Its data list supplies parent options and the duplicate code check, and it is
	 * updated in place after a save.
	 */
	private FTree parentTree;
	/**
	 * Caller's table. Its current row seeds the card, and the saved row is inserted into it or
	 * replaced in it.
	 */
	private FTable parentTable;

	/**
	 * Form card whose getData map is the record passed to validate and then saved by doAdd or
	 * doModify.
	 */
	private FCard card_01 = null;

	private FTextField chr_code = null;
	private FTextField chr_name = null;
	private FTreeAssistInput parent_id = null;

	private FTreeAssistInput itemsort_id;

	private FTreeAssistInput chargekind_id = null;

	private FTreeAssistInput in_bs_id = null;

	private XMLData cardData;

	private XMLData CurrentDate;

	private FTimeChooser start_time = null;
	private FTimeChooser end_time = null;

	/**
	 * Chooses the add or modify path in click, the dialog title, and whether is_mod can be used.
	 */
	private boolean isNew;

	/**
	 * Card data captured when an existing record is opened; doModify compares its enabled value
	 * with the edited one.
	 */
	private XMLData oldinfo = new XMLData();
	private Item_Operation op = new Item_Operation();
	private FCheckBox fcbox = new FCheckBox();
	private FCheckBox fcusedate = new FCheckBox();
	/**
	 * "1" means the record uses default validity dates and the date choosers stay locked;
	 * refreshed from the card in jbInit and doUsedate.
	 */
	private String enable_usedate = "";
	
	private  FDecimalField decimallow;
	private  FDecimalField decimalup;
	
	private FComboBox combox = null;
	
	private FComboBox cmbCostType = null;
	private FDecimalField decCostPrice = null;
	
	/**
	 * In modify mode, btn_ok is enabled only while this checkbox is checked.
	 */
	public FCheckBox is_mod;
	private FButton btn_ok;
	/**
	 * Initial value for is_mod, set only by the four-argument constructor; it stays false
	 * otherwise, so the three-argument constructor in modify mode opens with OK disabled.
	 */
	boolean ismod = false;
	
	/**
	 * 收入项目编辑对话框
	 */
	public UI_Item_Modify(FTree parentTree, FTable parentTable, boolean isNew)
	{
		// Modal with the main frame as owner, so setVisible at the end of jbInit blocks this
		// constructor until dispose.
		super(Global.mainFrame,isNew ? "收入项目新增":"收入项目修改",true);

		this.parentTree = parentTree;
		this.parentTable = parentTable;

		this.start_time = null;
		this.end_time = null;

		// Must be assigned before jbInit, which branches on isNew throughout.
		this.isNew = isNew;

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			// Most failures are caught inside jbInit itself; this only logs what escapes it, such
			// as errors while sizing or showing the dialog.
			Log.error(e.getMessage());
		}

	}
	
	public UI_Item_Modify(FTree parentTree, FTable parentTable, boolean isNew, boolean ismod)
	{
		// Same setup as the three-argument constructor, except that the modify title differs and
		// ismod is stored.
		super(Global.mainFrame,isNew ? "收入项目新增":"收入项目维护",true);

		this.parentTree = parentTree;
		this.parentTable = parentTable;

		this.start_time = null;
		this.end_time = null;

		this.isNew = isNew;
		// Must be set before jbInit, which copies it into the is_mod checkbox.
		this.ismod=ismod;
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			Log.error(e.getMessage());
		}
	}
	
	/**
	 * Builds the controls from the XML layout and wires their listeners. It then loads the initial
	 * data, applies the new or modify locking rules, and finally sizes, centres and shows the
	 * dialog.
	 */
	public void jbInit() throws Exception 
	{
		try
		{
			// Controls below are found by id through UITools.getFirstControlById on this dialog,
			// so they are the ones inside the panel added to the content pane.
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/itemmanage/xml/UI_Item_Edit.xml");
			getContentPane().add((FPanel)factory.createControlById("panel_edit"));
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			panel = (FPanel)factory.createControlById("panel_edit");

			FLabel title = (FLabel) UITools.getFirstControlById(this,"title");
			title.setTitle(isNew ? "收入项目新增" : "收入项目维护");

			card_01 = (FCard) UITools.getFirstControlById(this, "card_01");

			parent_id = (FTreeAssistInput) UITools.getFirstControlById(this,"parent_id");
			parent_id.setIsSetValueByExistingData(false);
			String now_time = DateTimeUtils.getNowStrTime();
			// Appended to the parent lookup's query, so only parents whose begin_time to end_time
			// range covers the moment the dialog opened are offered.
			parent_id.setSearchCondition(" and '" + now_time + "' between begin_time  and end_time ");

			itemsort_id = (FTreeAssistInput) UITools.getFirstControlById(this,"itemsort_id");				
			itemsort_id.setIsSetValueByExistingData(false);

			chargekind_id = (FTreeAssistInput) UITools.getFirstControlById(this,"chargekind_id");
			chargekind_id.setIsSetValueByExistingData(false);

			in_bs_id = (FTreeAssistInput) UITools.getFirstControlById(this,"in_bs_id");
			in_bs_id.setIsSetValueByExistingData(false);

			chr_code = (FTextField) UITools.getFirstControlById(this,"chr_code");
			chr_name = (FTextField) UITools.getFirstControlById(this,"chr_name");

			start_time = (FTimeChooser) UITools.getFirstControlById(this,"begin_time");
			end_time = (FTimeChooser) UITools.getFirstControlById(this,"end_time");
			
			decimallow = (FDecimalField)UITools.getFirstControlById(this,"lowlimit");
			decimallow.setDoubleBuffered(true);
			decimallow.setFormat(FormatManager.getDecimalNumberFormat());
			
			decimalup = (FDecimalField)UITools.getFirstControlById(this,"uplimit");
			decimalup.setDoubleBuffered(true);
			decimalup.setFormat(FormatManager.getDecimalNumberFormat());
			
//			收费标准类型下拉框监听事件
			combox = (FComboBox)UITools.getFirstControlById(this,"feestandardtype");
			// Fee type "0" forces both limits to 0.00 and locks them; any other value unlocks them
			// but keeps whatever values they hold.
			combox.addValueChangeListener(new ValueChangeListener() {
				
				public void valueChanged(ValueChangeEvent arg0) {
					if(combox.getValue().equals("0"))
					{
							decimalup.setValue("0.00");
							decimallow.setValue("0.00");
						
							decimalup.setEditable(false);
							decimallow.setEditable(false);
						
					}else
					{
						decimalup.setEditable(true);
						decimallow.setEditable(true);
					}
				}
			});
//			按下拉框当前值设置上限、下限输入框是否可编辑
			if(combox.getValue().equals("0"))
			{
				decimalup.setEditable(false);
				decimallow.setEditable(false);
			}else
			{
				decimalup.setEditable(true);
				decimallow.setEditable(true);
			}
			
			// 是否启用成本核算
			/*是否开启成本核算管理
			s_code	name
			0	否
			1	是*/
			cmbCostType = (FComboBox) UITools.getFirstControlById(this, "costtype");
			decCostPrice = (FDecimalField) UITools.getFirstControlById(this, "costprice");
			// 成本类型下拉框监听事件，切换成本单价标题
			
			cmbCostType.addValueChangeListener(new ValueChangeListener() {

				public void valueChanged(ValueChangeEvent arg0) {
					if (cmbCostType.getValue().equals("0")) {
						decCostPrice.setTitle("成本单价(%)：");
					} else {
						decCostPrice.setTitle("成本单价(元)：");
					}
				}
			});
			decCostPrice.setDoubleBuffered(true);
			decCostPrice.setFormat(FormatManager.getDecimalNumberFormat());
			
			/**
			 * 判断参数设置，是否开启成本核算管理
			 */
			if ("1".equals(Util.getItemCost())) {
				cmbCostType.setVisible(true);
				decCostPrice.setVisible(true);
			} else {
				cmbCostType.setVisible(false);
				decCostPrice.setVisible(false);
			}
			
			this.is_mod=(FCheckBox)UITools.getFirstControlById(this, "is_mod");
			this.btn_ok=(FButton)UITools.getFirstControlById(this,"btn_ok");
			
			
			
			XMLData data = new XMLData();
			// The tree's whole data list is wrapped under the key "row" and given to the parent
			// lookup as its option data.
			data.put("row",parentTree.getData());

			parent_id.setData(data);
			if(null != data)
			{
				if(data.containsKey("parent_id") && null != data.get("parent_id"))
				{
					parent_id.setValue(data.get("parent_id").toString());
				}
				if(data.containsKey("chargekind_id") && null != data.get("chargekind_id"))
				{
					chargekind_id.setValue(data.get("chargekind_id").toString());
				}
				if(data.containsKey("in_bs_id") && null != data.get("in_bs_id"))
				{
					in_bs_id.setValue(data.get("in_bs_id").toString());
				}
				if(data.containsKey("itemsort_id") && null != data.get("itemsort_id"))
				{
					itemsort_id.setValue(data.get("itemsort_id").toString());
				}
			}

			// The table's current row wins over the tree selection. In add mode this pre-fills the
			// card as well, and doAdd later replaces chr_id with a fresh id.
			if(null != parentTable.getCurrentRow())
			{
				card_01.setData(parentTable.getCurrentRow());
			}
			else if(null != parentTree && null != parentTree.getSelectedData())
			{
				card_01.setData(parentTree.getSelectedData());
			}

			// Snapshot taken before any editing, for the enabled comparison in doModify.
			if(!isNew && null != card_01)
			{
				oldinfo = card_01.getData();
			}

			fcbox = (FCheckBox) UITools.getFirstControlById(this,"enabled");
			fcusedate = (FCheckBox) UITools.getFirstControlById(this,"enable_usedate");
			// Changes to the enable_usedate checkbox reach this dialog's valueChanged, which calls
			// doUsedate.
			fcusedate.addValueChangeListener(new RefValueChange(this));

			// New records start enabled and on default dates, with the date choosers locked;
			// is_mod applies only to existing records, so it is disabled here.
			if(isNew)
			{
				is_mod.setEnabled(false);
				is_mod.setEditable(false);
				
				fcbox.setValue(Boolean.TRUE);
				fcusedate.setValue(Boolean.TRUE);
				enable_usedate = "1";
				start_time.setEditable(false);
				start_time.setEnabled(false);
				end_time.setEditable(false);
				end_time.setEnabled(false);
			}
			else
			{
				is_mod.setEnabled(true);
				is_mod.setEditable(true);
				is_mod.setValue(ismod);
				// Keeps btn_ok in step with is_mod by comparing the checkbox value's string form
				// with "true".
				is_mod.addValueChangeListener(new ValueChangeListener()
				{
					public void valueChanged(ValueChangeEvent arg0)
					{
						if(is_mod.getValue().toString().equals("true"))
						{
							btn_ok.setEnabled(true);
						}
						else
						{
							btn_ok.setEnabled(false);
						}
					}
				});
				// Applies the same rule once for the initial value set just above.
				if(is_mod.getValue().toString().equals("true"))
				{
					btn_ok.setEnabled(true);
				}
				else
				{
					btn_ok.setEnabled(false);
				}
				// Existing records on default dates get locked choosers; otherwise the choosers
				// keep the state the layout gives them.
				XMLData temp = card_01.getData();
				if(null != temp.get("enable_usedate"))
				{
					enable_usedate = temp.get("enable_usedate").toString();
				}
				if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1"))
				{
					start_time.setEditable(false);
					start_time.setEnabled(false);
					end_time.setEditable(false);
					end_time.setEnabled(false);
				}
			}

			// Every button in the dialog gets a RefAdapter, but click acts only on the ids btn_ok
			// and btn_quit.
			List buttonList = UITools.getControlByType(this,"button");
			for(int i=0;buttonList!=null && i<buttonList.size();i++)
			{
				System.out.println(i + ":" + buttonList.get(i).toString());
				((FButton) buttonList.get(i)).addActionListener(new RefAdapter(this));
			}
			//回车键触发确定按钮
			btn_ok.registerKeyboardAction(new RefActionListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0,false),JComponent.WHEN_IN_FOCUSED_WINDOW);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.error(e.getMessage());
		}
		// Fixed 560x630 size centred on the screen; on a 1920x1080 screen the location is
		// ((1920-560)/2, (1080-630)/2) = (680, 225).
		Dimension d = new Dimension(560,630);
		this.setSize(d);
		this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,(Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
		// Blocks here until dispose, because the dialog is modal.
		this.setVisible(true);
	}

	//事件代碼
	public void click(ActionEvent e)
	{
		// The source's getId is looked up by reflection, so any control type with that method
		// works; a source without it is logged and ignored.
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String) m.invoke(e.getSource(),null);
		}
		catch(Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		// Case-insensitive dispatch; the OK path depends on isNew.
		if(id.equalsIgnoreCase("btn_ok"))
		{
			if(isNew)
			{
				doAdd();
			}
			else
			{
				doModify();
			}
		}
		else if(id.equalsIgnoreCase("btn_quit"))
		{
			this.dispose();
		}
	}

	//新增時保存操作
	private void doAdd()
	{
		try
		{
			// Fresh id that replaces any chr_id the card carried over from the selected row.
			String id = UUIDRandom.generate();
			XMLData info = card_01.getData();

			if(validate(info))
			{
				info.remove("chr_id");
				info.put("chr_id",id);
				// With default dates, begin_time is today's date and end_time is built from
				// getDate(loginYear + configured "time/year" value, 0, 1); for example, a
				// configured value of 5 gives loginYear + 5.
				if("1".equalsIgnoreCase(info.get("enable_usedate").toString()))
				{
					info.remove("begin_time");
					info.put("begin_time",DateTimeUtils.getNowStrDate());
					info.remove("end_time");
					info.put("end_time",DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(Global.loginYear) + Integer.parseInt(ConfigUtil.getStrViewObject("time","year")),0,1),DateTimeUtils.JAVA_DATE_FORMATTER));
				}

				//得到的parent_id；
				String sParent_id = "";
				if(parent_id.getValue() != null){
					sParent_id = parent_id.getValue().toString();
				}

				// The level is the parent's level_num + 1. For example, a parent at level 2 gives
				// 3: slots 1 and 2 are copied from the parent's chain, slot 3 gets this item's
				// code and id, and slots 4 to 9 become empty strings.
				int iLevel_Num;
				if(sParent_id!=null && !sParent_id.equals(""))
				{
					List list = op.FindCurrentParentId(sParent_id);
					iLevel_Num = Integer.valueOf(((HashMap) list.get(0)).get("level_num").toString()).intValue()+1;

					//判断是否是叶子结点；
					int isleaf = Integer.valueOf(((HashMap) list.get(0)).get("is_leaf").toString()).intValue();
					// A parent that is currently a leaf is refused when judgeItemIsUsed reports it
					// in use; otherwise both branches build the chain the same way.
					if (isleaf==1) 
					{
						if(op.judgeItemIsUsed(sParent_id)) 
						{
							MessageBox msg = new MessageBox("该指定为父级的项目已经使用，请撤销后再为其添加子项目",3,1);
							msg.setVisible(true);
							return;
						}
						List codeList = op.getchr_List(sParent_id);
						XMLData xmlIDList = (XMLData) codeList.get(0);
						xmlIDList.put("chr_code"+String.valueOf(iLevel_Num),info.get("chr_code").toString());
						xmlIDList.put("chr_id"+String.valueOf(iLevel_Num),id);
						for(int i=1;i<=iLevel_Num;i++)
						{
							info.put("chr_code"+String.valueOf(i),xmlIDList.get("chr_code"+String.valueOf(i)));
							info.put("chr_id"+String.valueOf(i),xmlIDList.get("chr_id"+String.valueOf(i)));
						}
					}
					else
					{
						List codeList = op.getchr_List(sParent_id);
						XMLData xmlIDList = (XMLData) codeList.get(0);
						xmlIDList.put("chr_code"+String.valueOf(iLevel_Num),info.get("chr_code").toString());
						xmlIDList.put("chr_id"+String.valueOf(iLevel_Num),id);
						for(int i=1;i<=iLevel_Num;i++)
						{
							info.put("chr_code"+String.valueOf(i),xmlIDList.get("chr_code"+String.valueOf(i)));
							info.put("chr_id"+String.valueOf(i),xmlIDList.get("chr_id"+String.valueOf(i)));
						}
					}
					// Clears the slots above the item's own level; no slot is cleared when the
					// level is 9.
					for(int i=iLevel_Num+1;i<=9;i++)
					{
						info.put("chr_code"+String.valueOf(i),"");
						info.put("chr_id"+String.valueOf(i),"");
					}
				}
				else
				{
					info.put("chr_code1",info.get("chr_code").toString());
					info.put("chr_id1",info.get("chr_id").toString());
					for(int i=2;i<=9;i++)
					{
						info.put("chr_code"+String.valueOf(i),"");
						info.put("chr_id"+String.valueOf(i),"");
					}
				}
				
				// 设置成本计算方式
				if("0".equals(Util.getItemCost())){
					info.put("costtype", "0");
					info.put("costprice", "0.0");
				}
				
				// From here on, info is the map returned by insertItem.
				info = op.insertItem(info);
				// When default dates are used, the date fields are left out of what the table and
				// tree show.
				if("1".equalsIgnoreCase(info.get("enable_usedate").toString()))
				{
					info.remove("begin_time");
					info.remove("end_time");
				}
				if(info!=null)
				{
					//得到选中行
					int row = 0;
					// If any row is checked, the new row goes at the current row index; otherwise
					// it goes at the top.
					if(parentTable.getData()!=null)
					{
						if(parentTable.getSelectedDataByCheckBox().size()>0)
						{
							row = parentTable.getCurrentRowIndex();
							parentTable.addRow(info, parentTable.getCurrentRowIndex());
						}
						else
						{
							parentTable.addRow(info, 0);
							row = 0;
						}
					}
					else
					{					
						parentTable.addRow(info, 0);
						row = 0;
					}
					parentTable.setRowSelectionInterval(row, row);

					// The new item is prepended to the tree's list, and setData redraws the tree.
					List list = parentTree.getData();
					list.add(0,info);

					XMLData curData = parentTree.getSelectedData();

					CurrentDate = curData;

					if(curData!=null)
					{
						parentTree.setData(list);
					}
					else
					{
						parentTree.setData(list);
					}

					// A copy without id, code and name is put back on the card before the dialog
					// is disposed.
					XMLData newCard = (XMLData) info.clone();
					newCard.remove("chr_id");
					newCard.remove("chr_code");
					newCard.remove("chr_name");
					card_01.setData(newCard);

					chr_code.setFocus();
					chr_code.setValue("");
					chr_name.setValue("");
					this.dispose();
				}
			}
		}catch(Exception ez)
		{
			ez.printStackTrace();
			MessageBox msg = new MessageBox(this,"保存失败！",2,1);
			msg.setVisible(true);
		}
	}

	//修改时保存操作
	private void doModify()
	{
		try
		{
			// Unlike doAdd, the chr_id from the card is kept, and the table row index is captured
			// before saving.
			XMLData info = card_01.getData();
			if(validate(info))
			{
				int row = parentTable.getCurrentRowIndex();
				// Switching from enabled 1 to 0 always adds ischaged "yes"; switching from 0 to 1
				// adds it only when the message box result is 1.
				if(!isNew && "1".equalsIgnoreCase(oldinfo.get("enabled").toString()) && "0".equalsIgnoreCase(info.get("enabled").toString()))
				{
					info.put("ischaged","yes");
				}
				if(!isNew && "0".equalsIgnoreCase(oldinfo.get("enabled").toString()) && "1".equalsIgnoreCase(info.get("enabled").toString()))
				{
					MessageBox msg = new MessageBox("同步更新对应单位项目中的启用停用信息",2,3);
					msg.setVisible(true);
					if(msg.result == 1)
					{
						info.put("ischaged","yes");
					}
				}

				// Default dates on modify start at getDate(loginYear, 0, 1) rather than today's
				// date, and end at the same configured offset as in doAdd.
				if("1".equalsIgnoreCase(info.get("enable_usedate").toString()))
				{
					info.remove("begin_time");
					info.put("begin_time",DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(Global.loginYear),0,1),DateTimeUtils.JAVA_DATE_FORMATTER));
					info.remove("end_time");
					info.put("end_time",DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(Global.loginYear) + Integer.parseInt(ConfigUtil.getStrViewObject("time","year")),0,1),DateTimeUtils.JAVA_DATE_FORMATTER));
				}

				//得到的parent_id；
				String sParent_id = "";
				if(parent_id.getValue() != null){
					sParent_id = parent_id.getValue().toString();
				}

				// Builds the same chr_code/chr_id chain as doAdd, using the record's existing
				// chr_id at its own level.
				int iLevel_Num = 0;
				if(sParent_id!=null && !sParent_id.equals(""))
				{
					List list = op.FindCurrentParentId(sParent_id);
					iLevel_Num = Integer.valueOf(((HashMap) list.get(0)).get("level_num").toString()).intValue()+1;

					//判断是否是叶子结点
					int isleaf = Integer.valueOf(((HashMap) list.get(0)).get("is_leaf").toString()).intValue();
					if (isleaf==1) 
					{
						// The in-use check also applies when an existing item is moved under a
						// leaf parent.
						if(op.judgeItemIsUsed(sParent_id)) 
						{
							MessageBox msg = new MessageBox("该指定为父级的项目已经使用，请撤销后再为其添加子项目",3,1);
							msg.setVisible(true);
							return;
						}
						List codeList = op.getchr_List(sParent_id);
						XMLData xmlIDList = (XMLData) codeList.get(0);

						xmlIDList.put("chr_code"+String.valueOf(iLevel_Num),info.get("chr_code").toString());
						xmlIDList.put("chr_id"+String.valueOf(iLevel_Num),info.get("chr_id").toString());
						for(int i=1;i<=iLevel_Num;i++)
						{
							info.put("chr_code"+String.valueOf(i),xmlIDList.get("chr_code"+String.valueOf(i)));
							info.put("chr_id"+String.valueOf(i),xmlIDList.get("chr_id"+String.valueOf(i)));
						}
					}
					else
					{
						List codeList = op.getchr_List(sParent_id);
						XMLData xmlIDList = (XMLData) codeList.get(0);

						xmlIDList.put("chr_code"+String.valueOf(iLevel_Num),info.get("chr_code").toString());
						xmlIDList.put("chr_id"+String.valueOf(iLevel_Num),info.get("chr_id").toString());
						for(int i=1;i<=iLevel_Num;i++)
						{
							info.put("chr_code"+String.valueOf(i),xmlIDList.get("chr_code"+String.valueOf(i)));
							info.put("chr_id"+String.valueOf(i),xmlIDList.get("chr_id"+String.valueOf(i)));
						}
					}
					for(int i=iLevel_Num+1;i<=9;i++)
					{
						info.put("chr_code"+String.valueOf(i),"");
						info.put("chr_id"+String.valueOf(i),"");
					}
				}
				else
				{
					info.put("chr_code1",info.get("chr_code").toString());
					info.put("chr_id1",info.get("chr_id").toString());
					for(int i=2;i<=9;i++)
					{
						info.put("chr_code"+String.valueOf(i),"");
						info.put("chr_id"+String.valueOf(i),"");
					}
				}
				
				// 设置成本计算方式
				if("0".equals(Util.getItemCost())){
					info.put("costtype", "0");
					info.put("costprice", "0.0");
				}
				
				// Saves through modifyData, then calls updateLeaf with the item's chr_id.
				info = op.modifyData((String)info.get("chr_id"),info);
				op.updateLeaf(info.get("chr_id").toString());

				if("1".equalsIgnoreCase(info.get("enable_usedate").toString()))
				{
					info.remove("begin_time");
					info.remove("end_time");
				}

				if(info!=null)
				{
					String chr_id = (String)info.get("chr_id");

					// Replaces the first tree entry whose chr_id matches, case-insensitively, at
					// the same index, then redraws the tree.
					for(int i=0;i<parentTree.getData().size();i++)
					{
						XMLData data = (XMLData) parentTree.getData().get(i);
						if(((String)data.get("chr_id")).equalsIgnoreCase((String)info.get("chr_id")))
						{					
							parentTree.getData().remove(i);
							parentTree.getData().add(i,info);
							parentTree.setData(parentTree.getData());
							break;
						}
					}
					// The table row at the index captured before saving is replaced and
					// reselected, and the tree selection moves to the edited item.
					parentTable.modifyRow(info, row);
					parentTable.setRowSelectionInterval(row, row);
					parentTree.markSelectionBySpecFieldValue("chr_id",chr_id);
				}

				cardData = card_01.getData();
				this.dispose();
			}
		}catch(Exception ez)
		{
			ez.printStackTrace();
			MessageBox msg = new MessageBox(this,"保存失败！",2,1);
			msg.setVisible(true);
		}
	}

	//校驗錄入內容
	private boolean validate(Map data)
	{
		// Checks run in a fixed order; the first failure shows a message, usually focuses the
		// field, and returns false.
		MessageBox msg = null;

		String chr_code = (String)data.get("chr_code");
		if(chr_code == null || chr_code.trim().equalsIgnoreCase(""))
		{
			msg = new MessageBox(this, "显示码不能为空",2,1);
			msg.setVisible(true);
			((FTextField) UITools.getFirstControlById(this, "chr_code")).setFocus();
			return false;
		}
		// The code must consist only of word characters and the listed separators; for example,
		// "A01_b" passes and "A 01" fails because of the space.
		if(!chr_code.matches("[\\w-_]+"))
		{
			msg = new MessageBox(this, "要素编码只允许字母、数字、中横杠-以及下横杠_!",2,1);
			msg.setVisible(true);
			((FTextField) UITools.getFirstControlById(this, "chr_code")).setFocus();
			return false;
		}
		// Only in modify mode: a parent_id equal to the record's own chr_id is rejected.
		if(data.get("parent_id") != null && data.get("chr_id")!=null && (data.get("parent_id").toString()).equals(data.get("chr_id").toString()) && !isNew)
		{
			msg = new MessageBox(this,"指定的父級节点不能为本身",2,1);
			msg.setVisible(true);
			return false;
		}
		// The duplicate check runs only for new items, so an edited record may keep its current
		// code.
		if(isCodeExist(chr_code) && isNew)
		{
			msg = new MessageBox("已经存在相同的编号！",2,1);
			msg.setVisible(true);
			((FTextField) UITools.getFirstControlById(this, "chr_code")).setFocus();
			return false;
		}

		String chr_name = (String)data.get("chr_name");
		if(chr_name == null || chr_name.trim().equalsIgnoreCase(""))
		{
			msg = new MessageBox(this,"显示名不能为空",2,1);
			msg.setVisible(true);
			((FTextField) UITools.getFirstControlById(this, "chr_name")).setFocus();
			return false;
		}


		String itemsort_id = (String)data.get("itemsort_id");
		if(itemsort_id == null || itemsort_id.trim().equalsIgnoreCase(""))
		{
			msg = new MessageBox(this,"项目类别不能为空",2,1);
			msg.setVisible(true);
			((FTreeAssistInput) UITools.getFirstControlById(this, "itemsort_id")).setFocus();
			return false;
		}

		String chargekind_id = (String)data.get("chargekind_id");
		if(chargekind_id == null || chargekind_id.trim().equalsIgnoreCase(""))
		{
			msg = new MessageBox(this,"收费性质不能为空",2,1);
			msg.setVisible(true);
			((FTreeAssistInput) UITools.getFirstControlById(this, "chargekind_id")).setFocus();
			return false;
		}
		
		// Names containing a single quote are rejected.
		if(chr_name.indexOf('\'') >= 0)
		{
			msg = new MessageBox(this,"填写内容中不能包含单引号",2,1);
			msg.setVisible(true);
			((FTextField) UITools.getFirstControlById(this, "chr_name")).setFocus();
			return false;
		}


		// The two dates are required only when default dates are off. A parse failure is printed
		// and not reported, so unparsable dates pass this check.
		if(!"1".equalsIgnoreCase(data.get("enable_usedate").toString()))
		{
			String bg_time = (String)data.get("begin_time");
			if(bg_time == null || bg_time.trim().equalsIgnoreCase(""))
			{
				msg = new MessageBox(this,"生效开始时间不能为空",2,1);
				msg.setVisible(true);
				((FTimeChooser) UITools.getFirstControlById(this, "begin_time")).setFocus();
				return false;
			}
			String ed_time = (String)data.get("end_time");
			if(ed_time == null || ed_time.trim().equalsIgnoreCase(""))
			{
				msg = new MessageBox(this,"生效终止时间不能为空",2,1);
				msg.setVisible(true);
				((FTimeChooser) UITools.getFirstControlById(this, "end_time")).setFocus();
				return false;
			}

			Date end_time;
			try {
				end_time = DateFormat.getDateInstance().parse(ed_time);
				Date begin_time = DateFormat.getDateInstance().parse(bg_time);
				if(end_time.compareTo(begin_time) < 0)
				{
					msg = new MessageBox(this,"生效终止时间不能小于生效开始时间",2,1);
					msg.setVisible(true);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		

		String feestandardtype=(String)data.get("feestandardtype");
		if(feestandardtype == null || feestandardtype.trim().equalsIgnoreCase(""))
		{
			msg = new MessageBox(this,"收费标准类型不能为空",2,1);
			msg.setVisible(true);
			((FComboBox) UITools.getFirstControlById(this, "feestandardtype")).setFocus();
			return false;
		}
		
		// Both limits are parsed as doubles. For example, uplimit 10 with lowlimit 20 is rejected,
		// while equal limits pass. A non-numeric value throws, and the caller's catch reports a
		// save failure.
		if(data.containsKey("uplimit") && data.containsKey("lowlimit") && null != data.get("uplimit") && null != data.get("lowlimit"))
		{
			Double duplimit = Double.valueOf(data.get("uplimit").toString());
			Double dlowlimit = Double.valueOf(data.get("lowlimit").toString());
			if(duplimit.compareTo(dlowlimit)<0)
			{
				msg = new MessageBox(this,"下限不能大于上限",2,1);
				msg.setVisible(true);
				return false;
			}
		}
		
		// With cost accounting on and cost type "0" (percent), a price is required and must not
		// exceed 100; for example, 120 is rejected and 100 passes.
		if ("1".equals(Util.getItemCost())
				&& "0".equals(cmbCostType.getValue())
				&& cmbCostType.getValue() != null
				&& !"".equals(cmbCostType.getValue())) {
			if (decCostPrice.getValue() == null
					|| "".equals(decCostPrice.getValue())) {
				msg = new MessageBox(this, "请输入成本单价！", 2,
						1);
				msg.setVisible(true);
				return false;
			} else if(Double.parseDouble(decCostPrice.getValue().toString()) > 100){
				msg = new MessageBox(this, "比例不能大于100%！", 2,
						1);
				msg.setVisible(true);
				return false;
			}
		}

		// With cost accounting on, any non-empty cost type requires a price.
		if ("1".equals(Util.getItemCost())
				&& cmbCostType.getValue() != null
				&& !"".equals(cmbCostType.getValue())
				&& (decCostPrice.getValue() == null || "".equals(decCostPrice
						.getValue())))
		{
			msg = new MessageBox(this, "请输入成本单价！", 2,
					1);
			msg.setVisible(true);
			return false;
		}
		
		return true;
	}
	//判断重复
	protected boolean isCodeExist(String newCode)
	{
		// Scans only the items loaded in the tree's data list, comparing chr_code exactly and
		// case-sensitively.
		for(int i = 0;i<parentTree.getData().size();i++)
		{
			HashMap m = (HashMap) parentTree.getData().get(i);
			String orgtypeCode = (String)m.get("chr_code");
			if(orgtypeCode.equals(newCode))
			{
				return true;
			}
		}
		return false;
	}

	//checkbox属性，FTimeChooser运用
	public void valueChanged(ValueChangeEvent arg0)
	{
		// Reached through the RefValueChange registered on the enable_usedate checkbox.
		doUsedate();
	}
	//checkbox属性，FTimeChooser运用
	private void doUsedate()
	{
		// A missing enable_usedate key leaves the previous field value in effect.
		XMLData temp = card_01.getData();
		if(null != temp.get("enable_usedate"))
		{
			enable_usedate = temp.get("enable_usedate").toString();
		}
		// Default dates lock and clear both choosers, and the titles lose their asterisk.
		// Otherwise the start chooser is set to the current date, both choosers unlock, and an
		// asterisk marks them as required.
		if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1"))
		{
			start_time.setTitle("生效时间");
			start_time.setEditable(false);
			start_time.setEnabled(false);
			start_time.setValue(null);
			end_time.setTitle("失效时间");
			end_time.setEditable(false);
			end_time.setEnabled(false);
			end_time.setValue(null);
		}
		else
		{
			start_time.timeSelect(new Date());
			start_time.setTitle("生效时间*");
			start_time.setEditable(true);
			start_time.setEnabled(true);
			end_time.setTitle("失效时间*");
			end_time.setEditable(true);
			end_time.setEnabled(true);
		}
	}
}
