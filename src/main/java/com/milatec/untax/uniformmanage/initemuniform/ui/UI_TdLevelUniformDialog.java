/*
 * Modal picker that shows top-down allotment records from UnitItemManage_Operation in a tree. When
 * OK is clicked, the selected records are added to the parent panel's updownListPanel, and records
 * whose chr_code is already there are skipped. The constructor builds and shows the dialog through
 * jbInit, so the call does not return until OK or Cancel disposes it.
 */
package com.milatec.untax.uniformmanage.initemuniform.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * 分成财政增加界面类
 */

public class UI_TdLevelUniformDialog extends JDialog 
{
	private static final long serialVersionUID = 1L;

	private FPanel tdlevelTreePanel = null;

	private FTree tdlevelTree = null;

	/**
	 * Set only when OK is clicked, so getSelectedDatas returns null before that.
	 */
	private List selectedDatas = null;

	private UI_InItemUniform_Main parentView = null;

	private UnitItemManage_Operation op = new UnitItemManage_Operation();

	/**
	 * 添加分成财政界面
	 */
	public UI_TdLevelUniformDialog(JFrame frame,
			UI_InItemUniform_Main parentView, boolean isbatch, boolean isnew) 
	{
		super(frame, "财政", true);
		this.parentView = parentView;
		try 
		{
			jbInit();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void jbInit() 
	{
		try 
		{
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/unititemmanage/xml/UI_TdLevelTreeDialog.xml");
			tdlevelTreePanel = (FPanel) factory
					.createControlById("tdlevel_panel");
			this.getContentPane().add(tdlevelTreePanel);

			tdlevelTree = (FTree) tdlevelTreePanel.getSubControl("tdlevel_tree");
			tdlevelTree.setDataBySpecCode(op.getAllTopDownAllots(), "chr_code","chr_name", "财政");

			// 按钮事件初始化
			java.util.List btn = UITools.getControlByType(this, "button");
			// Buttons get mouse listeners, so OK and Cancel are handled in mouseClicked.
			for (int i = 0; i < btn.size(); i++)
				((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));

		} catch (Exception e) 
		{
			e.printStackTrace();
			new MessageBox("财政数据加载失败", 2, 1).show();
			// On a load failure, the dialog is disposed without being shown.
			dispose();
			return;
		}
		this.setResizable(false);
		this.setSize(400, 480);
		this.setLocation(100, 100);
		this.setVisible(true);
	}

	/**
	 * 点击事件
	 */
	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		if (e.getButton() == e.BUTTON1)
		{
			try 
			{
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) 
			{
				e1.printStackTrace();
				return;
			}
		}

		if (id.equalsIgnoreCase("btn_ok")) 
		{
			selectedDatas = tdlevelTree.getAllSelectedDatas();

			// 增加财政的信息到上下级统管附属属性设置界面
			List tdleves = parentView.updownListPanel.getData();

			// A null list is replaced so the first selection can be added.
			if (tdleves == null)
				tdleves = new ArrayList();
			for (int i = 0; selectedDatas != null && i < selectedDatas.size(); i++) 
			{
				XMLData newData = (XMLData) selectedDatas.get(i);
				String chr_code = newData.get("chr_code").toString();

				// Duplicates are matched on chr_code, ignoring case; with "01" already listed and
				// "01", "02" selected, only "02" is added.
				Boolean isExis = Boolean.FALSE;
				for (int j = 0; j < tdleves.size(); j++) 
				{
					if (chr_code.equalsIgnoreCase(((XMLData) tdleves.get(j)).get("chr_code").toString())) 
					{
						isExis = Boolean.TRUE;
						break;
					}
				}
				if (!isExis)
				{
					tdleves.add(newData);
				}
			}
			// The updated list is handed back to the parent table before the dialog closes.
			parentView.updownListPanel.setData(tdleves);
			dispose();
		} else if (id.equalsIgnoreCase("btn_cancel"))
		{
			dispose();
		}
	}

	public List getSelectedDatas() 
	{
		return selectedDatas;
	}

}
