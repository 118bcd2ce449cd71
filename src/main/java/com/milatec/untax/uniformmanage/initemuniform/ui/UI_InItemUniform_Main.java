/*
 * Builds the screen for setting up/down-level split data on business items. initize loads the
 * layout from XML, reads three view ids from config, fetches the IBS_InItemUniform service and
 * fills the item tree, then wires tree, tab, button and checkbox listeners back to this panel. A
 * single left click on a tree item loads its saved split rows through setDataDisplayTable. Rows
 * are added by UI_TdLevelUniformDialog, which writes straight into updownListPanel, and removed
 * with the delete button. Saving runs dochecktdlevel, then doCheck, then packs the checked items,
 * the split rows and the mode fields into one XMLData for saveInItemUniform.
 */
package com.milatec.untax.uniformmanage.initemuniform.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FFlowLayoutPanel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FRadioGroup;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.uniformmanage.initemuniform.ibs.IBS_InItemUniform;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * <p>
 * Title: 统管附属属性设置界面
 * </p>
 * 
 * <p>
 * Description: 实现业务项目的上下级分成统管基础数据的设置功能
 * </p>
 */
public class UI_InItemUniform_Main extends FModulePanel implements Rollable 
{

	private static final long serialVersionUID = 1L;

	private FTree tree; // 业务项目

	private FInputPanel basicPanel; // 基本信息

	private FInputPanel updownPanel; // 上下级统管附属信息

	/**
	 * Public because UI_TdLevelUniformDialog reads this list's data and sets it back after adding
	 * rows.
	 */
	public FListPanel updownListPanel; // 上下级分成信息

	public IBS_InItemUniform InItemUniformBean;

	public int pageIndex = 1;

	public int pageRows = 0;      

	private FCheckBox fcusedate;

	private FTimeChooser bgn_time;

	private FTimeChooser end_time;

	private FComboBox chargescale;

	private FDecimalField lowlimit;

	private FDecimalField uplimit;

	private FCheckBox enabled;

	private FComboBox uniformobj;

	/** 上下级分成是否使用 */
	private FCheckBox updowndivide;

	/** 上下级分成, 分成方式 */
	private FRadioGroup div_mode;

	/** 上下级分成, 是否自动计算 */
	private FCheckBox is_auto;

	/** 提示信息 */
	private FLabel info;

	private FPanel panel;
	
	private FFlowLayoutPanel flpanel;
	
	private FTabbedPane tabbedpane1;
	
	/**
	 * Tab index last recorded by the "tabbedpane1" branch of click; btn_save reselects it and only
	 * saves when it is 0.
	 */
	private int SelectIndex = 0;

	/** 基础数据输入界面ID和网格界面ID */
	private static String UNTAX_INITEMUNIFORM_BASIC_ID;
	private static String UNTAX_INITEMUNIFORM_UPDOWN_ID;
	private static String UNTAX_INITEMUNIFORM_UPDOWNLIST_ID;
	

	/**
	 * 统管附属属性设置初始化函数
	 *  
	 */
	public void initize() 
	{
		try 
		{
			UIControlFactory factory1 = new UIControlFactory(
					"com/milatec/untax/uniformmanage/initemuniform/xml/InItemUniform_Main.xml");

			this.panel = (FPanel) factory1.createControlById("panel");

			// 基础数据输入界面ID,上下级分成界面ID
			UNTAX_INITEMUNIFORM_BASIC_ID = ConfigUtil.getStrViewObject("initemuniform", "basic_id");
			// These fields are static, so every instance of this panel shares the ids read here.
			UNTAX_INITEMUNIFORM_UPDOWN_ID = ConfigUtil.getStrViewObject("initemuniform", "updown_id");
			UNTAX_INITEMUNIFORM_UPDOWNLIST_ID = ConfigUtil.getStrViewObject("initemuniform", "updownlist_id");

			// 获得服务类的访问接口
			BeanFactory factory = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/uniformmanage/initemuniform/conf/InItemUniform_Conf.xml");
			// The service must be set before intiTree runs, because intiTree queries it for the
			// tree rows.
			InItemUniformBean = (IBS_InItemUniform) factory
					.getBean("UnTax.InItemUniform_Service");

			// 业务项目树
			tree = (FTree) panel.getSubControl("item_tree");
			// 初始化业务项目树
			intiTree();

			// -----------------上下级分成基础数据表格-----------
			updownPanel = new FInputPanel();
			updownPanel.create(UNTAX_INITEMUNIFORM_UPDOWN_ID);

			FPanel panelOutTable = (FPanel) panel.getSubControl("tdlevelpanel");
			panelOutTable.add(updownPanel);

			updownListPanel = new FListPanel();
			updownListPanel.create(UNTAX_INITEMUNIFORM_UPDOWNLIST_ID);

			panelOutTable = (FPanel) panel.getSubControl("detailpanel");
			panelOutTable.add(updownListPanel);

			div_mode = (FRadioGroup) panel.getSubControl("div_mode");
			// Turns a null selection into the empty string; a non-empty value is left alone.
			if (div_mode.getValue() == null || div_mode.getValue().equals(""))
				div_mode.setValue("");

			is_auto = (FCheckBox) panel.getSubControl("is_auto");
			fcusedate = (FCheckBox) panel.getSubControl("enable_usedate");
			chargescale = (FComboBox) panel.getSubControl("chargescale");
			updowndivide = (FCheckBox) panel.getSubControl("updowndivide");

			info = (FLabel) panel.getSubControl("info");
			info.setForeground(Color.RED); // 文字颜色

			tabbedpane1 = (FTabbedPane)panel.getSubControl("tabbedpane1");
			tabbedpane1.addMouseListener(new RefMouseAdapter(this));
			
			// 添加选择事件
			RefMouseAdapter ref = new RefMouseAdapter(this);
			tree.addMouseListener(ref);

			// The button search below starts from this, so the panel is added first.
			add(panel);

			this.createToolBar();

			// ------------按钮事件初始化------------
			java.util.List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) 
			{
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			// ------------按钮面板-------------
			
			Control ct_Panel = panel.getSubControl("panel_button");
			// Kept so valueChanged can reach the add and delete buttons inside it.
			flpanel = (FFlowLayoutPanel)ct_Panel;

			// 事件处理监听
			fcusedate.addValueChangeListener(new RefValueChange(this));
			chargescale.addValueChangeListener(new RefValueChange(this));
			updowndivide.addValueChangeListener(new RefValueChange(this));
			// 此处动态改变界面分成比例,当不使用上下级分成时,编辑其下编辑不了

			// set size
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception err) 
		{
			// Initialisation errors are printed and reported to the user, since the panel may be left partly built.
			System.out.println("err : " + err.toString());
			new MessageBox("统管附属属性界面初始化失败！" + err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 初始化树
	 */
	public void intiTree() 
	{
		try 
		{
			List lstData = InItemUniformBean.qryInItemdata();
			tree.setData(lstData);
			// Check boxes are turned on here because doFiltrate and doCheck work from the checked
			// items.
			tree.setIsCheck(true);
			tree.setIsOnlyCheckBoxAffectedByClick(true);
			
		} catch (BeansException e) 
		{
			System.out.println("err : " + e.toString());
		} catch (Exception e) 
		{
			System.out.println("err : " + e.toString());
		} finally 
		{
			// Runs whether or not loading fails, so the cursor is always reset.
			Global.mainFrame.setCursor(new java.awt.Cursor(
					java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 按钮事件
	 */
	public void click(java.awt.event.ActionEvent e) throws Exception 
	{
		String id = "";
		try {
			// The control id is read by reflection; if the source has no getId, the error is
			// logged and the event is dropped.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_save")) 
		{
			// The saved tab index is put back first, and the save runs only if dochecktdlevel
			// accepts the split rows.
			tabbedpane1.setSelectedIndex(SelectIndex);
			switch(tabbedpane1.getSelectedIndex())
			{
				case 0: if (dochecktdlevel()) // 判断上下级分成方式情况
							dosavetdlevel();  //保存上下级分成数据
					break;
				default:
					break;
			}
		} 
		else if (id.equalsIgnoreCase("tabbedpane1")) 
		{
			SelectIndex = tabbedpane1.getSelectedIndex();
		} 
		else if (id.equalsIgnoreCase("btn_tdlevel_increase")) // 分成表格来自统管比例基础数据
		{
			// The dialog is modal and shows itself in its constructor, so this call waits until it
			// closes; the reference is never used.
			UI_TdLevelUniformDialog dialog = new UI_TdLevelUniformDialog(Global.mainFrame, this, true,true);
		} 
		else if (id.equalsIgnoreCase("btn_tdlevel_delete")) 
		{
			// A negative index means no row is selected.
			if (updownListPanel.getSelectedRowModelIndex() < 0)
			{
				MessageBox msg = new MessageBox("请选择要删除的分成财政数据",
						2, 1);
				msg.setVisible(true);
			} 
			else 
			{
				MessageBox msg = new MessageBox("确定删除该分成财政数据",
						2, 3);
				msg.setVisible(true);
				// A result of 1 is taken as confirmation of the delete.
				if (msg.result == 1)
				{
					updownListPanel.deleteSelectedRows();
				}
			}
		}

	}
	
	public void valueChanged(ValueChangeEvent e)
	{
		// Only a FALSE value locks the input panel and the row buttons; any other value unlocks
		// them.
		if(updowndivide.getValue().equals(Boolean.FALSE))
		{
			updownPanel.setEditable(false);
			// Only the add button is looked up before both buttons are cast.
			if(flpanel.getSubControl("btn_tdlevel_increase")!=null)
			{
				((JComponent)flpanel.getSubControl("btn_tdlevel_increase")).setEnabled(false);
				((JComponent)flpanel.getSubControl("btn_tdlevel_delete")).setEnabled(false);
			}
			
		}
		else
		{
			updownPanel.setEditable(true);
			if(flpanel.getSubControl("btn_tdlevel_increase")!=null)
			{
				((JComponent)flpanel.getSubControl("btn_tdlevel_increase")).setEnabled(true);
				((JComponent)flpanel.getSubControl("btn_tdlevel_delete")).setEnabled(true);
			}
		}
	}

	/**
	 * 过滤出树中的被选中的数据
	 * @param selectTree-树
	 * @return List-数据集
	 */
	private List doFiltrate(FTree selectTree) 
	{
		List list = new ArrayList();
		// Walks the whole tree breadth-first and keeps the objects of checked leaves other than
		// the root; for example, checked leaves A and B with C unchecked give [A, B].
		Enumeration df = selectTree.getRoot().breadthFirstEnumeration();
		while (df.hasMoreElements()) 
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) df
					.nextElement();
			PfTreeNode pfNode = (PfTreeNode) node.getUserObject();
			if (node.isLeaf() && pfNode.getIsSelect() && !node.isRoot()) 
			{
				Object obj = pfNode.getCustomerObject();
				if (obj != null)
					list.add((XMLData) obj);
			}
		}
		// Returns null instead of an empty list when nothing is checked.
		if (list.isEmpty())
			return null;
		
		return list;
	}

	/**
	 * 上下级分成,上下级分成基础数据保存
	 * 
	 */
	private void dosavetdlevel() 
	{
		try 
		{
			if (doCheck()) 
			{
				// The request holds itmlist (checked items), level_list (split rows), is_auto and
				// div_mode.
				XMLData temp = new XMLData();

				// 业务项目
				temp.put("itmlist", doFiltrate(tree)); // tree

				// 分成列表
				List list = new ArrayList();
				
				// level_list is added only when the table has data; each row is copied with just
				// value and chr_id, and keys that are missing or null are left out.
				if(null != updownListPanel.getData())
				{

					for (int i = 0; i < updownListPanel.getData().size(); i++) 
					{
						XMLData temp2 = (XMLData) updownListPanel.getData().get(i);
						
						XMLData newtemp = new XMLData();
						if (temp2.containsKey("value")  && null != temp2.get("value") )
							newtemp.put("value", temp2.get("value"));
						if (temp2.containsKey("chr_id") && null != temp2.get("chr_id"))
							newtemp.put("td_allot_id", temp2.get("chr_id"));	// chr_id作为td_allot_id传入
						list.add(newtemp);
					}
					temp.put("level_list", list);
				}
				// is_auto and div_mode are taken from the input panel's data, not from the is_auto
				// and div_mode controls.
				XMLData tempData = updownPanel.getData();
				temp.put("is_auto", tempData.get("is_auto"));	// 是否自动计算
				temp.put("div_mode", tempData.get("div_mode"));	// 分成方式

				// 调用保存统管附属属性服务
				if (InItemUniformBean.saveInItemUniform(temp)) 
				{
					new MessageBox("统管附属属性设置成功！", 3, 1).show();
				} 
				else 
				{
					new MessageBox("统管附属属性设置失败！", 1, 1).show();
				}
			} 
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			new MessageBox("统管附属属性设置失败！" + e1.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 上下级分成数据保存前的验证
	 * 
	 * @return boolean
	 */
	private boolean dochecktdlevel() 
	{
		
		// A null or blank mode is rejected before any row is checked.
		String div_mode = (String) updownPanel.getData() .get("div_mode");
		MessageBox msg = null;

		if (div_mode == null || div_mode.trim().equalsIgnoreCase("")) 
		{
			msg = new MessageBox("上下级分成中分成方式不能为空！", 1, 1);
			msg.show();
			return false;
		}

		// With no table data, only the mode check applies and the method returns true.
		if(null != updownListPanel.getData())
		{
			// Mode "1" is treated as a ratio split; any other non-blank mode as fixed amounts.
			if (!div_mode.equalsIgnoreCase("1")) 
			{
	
				// num counts "x" rows and num_1 counts values that are not all digits. Values 100,
				// x, 50 give 1 and 1 and pass; 100, x, 5.5 give num_1 = 2 and fail; 100, 200 give
				// num = 0 and fail.
				int num = 0;
				int num_1 = 0;
				try {
					for (int i = 0; i < updownListPanel.getData().size(); i++) 
					{
						// 分成比例表格输入检验
						if (((XMLData) updownListPanel.getData().get(i)).get("value") == null
								|| ((XMLData) updownListPanel.getData().get(i)).get("value").equals("")) 
						{
							new MessageBox("对不起，定额部分不能为空！", 1, 1).show();
							return false;
						}
	
						String temp = ((XMLData) updownListPanel.getData()
								.get(i)).get("value").toString();
						if ("x".equalsIgnoreCase(temp))
							num++;
	
						if(!(temp.matches("^[0123456789]+$")))
							num_1++;	// 如果不全是数字num_1加1
					}
					if (num != 1 || num_1 >1 ) 
					{
						new MessageBox(
								"上下级分成,定额情况下必须要有个一个且只有一个余额，余额要用 'x'表示，其它要输入数值型数据！",
								1, 1).show();
						return false;
					}
	
				} catch (Exception e) 
				{
					msg = new MessageBox(
							"上下级分成,定额情况下，比例（定额） 必须要输入数值型数据！ ",
							2, 1);
					msg.setVisible(true);
					return false;
				}
				
			}
			else
			{
				// The ratios are summed, and one value that is empty or not a number stops the
				// check. Values 0.5, 0.3, 0.2 pass; 0.5, 0.4 sum to 0.9 and fail.
				double sum = 0;
				for (int i = 0; i < updownListPanel.getData().size(); i++) 
				{
					// 分成比例表格输入检验
					try 
					{
						
						if (((XMLData) updownListPanel.getData().get(i)).get("value") == null
								|| ((XMLData) updownListPanel.getData().get(i)).get("value").equals("")) 
						{
							new MessageBox("对不起，比例值部分不能为空！", 1, 1).show();
							return false;
						}
						sum += Double.parseDouble(((XMLData) updownListPanel.getData().get(i)).get("value").toString());
						
					} catch (Exception e) 
					{
						msg = new MessageBox("上下级分成,比例情况下，比例（定额） 必须是数值型数据！ ", 2, 1);
						msg.setVisible(true);
						return false;
					}
				}
	
				// 浮点累加有舍入误差，按容差比较
				if (Math.abs(sum - 1) > 1e-9)
				{
					new MessageBox("上下级分成,比例情况下总和要保持为1！", 1, 1).show();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 保存时验证
	 * @return true:OK /false：not Ok
	 */
	private boolean doCheck() 
	{		
		// 统计树结构中所有选中的叶子项目
		if (null != tree.getAllLeafSelectedDatas() && tree.getAllLeafSelectedDatas().size() > 0 )
		{
			return true;
		}

		MessageBox mb = new MessageBox("收入项目未选择！设置失败！",
				1, 1);
		mb.show();
		return false;

	}

	public int jump(int pageIndex, int pageRows) 
	{
		return 0;
	}

	/**
	 * 鼠标点击事件
	 * 
	 * @param e 鼠标事件
	 */
	public void mouseClicked(MouseEvent e) 
	{
		String id = "";
		// Other mouse buttons leave id empty, so no branch below runs.
		if (e.getButton() == e.BUTTON1) 
		{
			try {
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}
		if (id.equalsIgnoreCase("item_tree")) 
		{
			doTreeSelect(e);
		} 
	}

	/**
	 * 树形控件选择动作
	 * 
	 * @param e 鼠标事件
	 */
	private void doTreeSelect(MouseEvent e) 
	{
		// Only single clicks load data; the second event of a double click has a count of 2 and is
		// ignored.
		if (e.getClickCount() == 1) 
		{
			this.setDataDisplayTable(tree.getSelectedData());
		}
	}

	/**
	 * 将查询出来的统管附属属性显示到界面
	 * 
	 * @param selectData : 选中的数据
	 */
	private void setDataDisplayTable(XMLData selectData) 
	{
		// 上下级分成部分展示
		if (null != selectData) 
		{
			try {
				
				// The clicked item's chr_id selects its saved rows; is_auto and div_mode come from
				// the first row only, and the whole list goes into the table.
				String id = selectData.get("chr_id").toString();
				List lstData = InItemUniformBean.qrySetUpDownData(id);
				
				if (null!=lstData && lstData.size()>=1)
				{
					
					XMLData tmpXmlData = (XMLData)lstData.get(0);
					
					// An is_auto value of "1" checks the box; any other value clears it.
					if (tmpXmlData.get("is_auto").equals("1") ) 
					{
						is_auto.setValue(Boolean.TRUE);
					}
					else
					{
						is_auto.setValue(Boolean.FALSE);
					}
					div_mode.setValue(tmpXmlData.get("div_mode"));
	 				updownListPanel.setData( lstData );
				}
				else
				{
					// With no saved rows, the controls are reset and the table is emptied so the
					// rows of the last item do not stay on screen.
					is_auto.setValue(Boolean.FALSE);
					div_mode.setValue("");
					updownListPanel.removeData();
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

}
