/*
 * A modal dialog that shows a tree of rows from getAllTopDownAllots, keyed by chr_code and
 * labelled by chr_name, and on OK merges the checked rows into the tdlevel table of the dialog
 * that opened it. Building and showing happen inside the constructor through jbInit, and because
 * the dialog is modal the constructor returns only after the dialog is disposed. The two flags
 * pick the parent type: isnew with isbatch false means UI_UnitItemManage_Modify, isnew with
 * isbatch true means UI_BatchSetOthers, and isnew false means UI_Income_Approve. Each button gets
 * a RefMouseAdapter built on this dialog, and mouseClicked handles the ids btn_ok and btn_cancel.
 */
package com.milatec.untax.basedata.unititemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.income.ui.UI_Income_Approve;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class UI_TdLevelTreeDialog extends JDialog
{
	private FPanel tdlevelTreePanel = null;
	private FTree tdlevelTree = null;

	/**
	 * Holds the tree's checked rows from the last OK press, and stays null until OK is pressed.
	 */
	private List selectedDatas = null;

	/**
	 * Cast in mouseClicked to one of three dialog types, so it must match the isnew and isbatch
	 * flags or the cast throws ClassCastException.
	 */
	private JDialog parentView = null;

	private UnitItemManage_Operation op = new UnitItemManage_Operation();
	
	/**
	 * Read only when isnew is true.
	 */
	private boolean isbatch = false;
	
	private boolean isnew = false;//判断是否是新建界面调用本界面

	public UI_TdLevelTreeDialog(JFrame frame, JDialog dialog,boolean isbatch,boolean isnew)
	{
		super(frame, "财政", true);
		this.parentView = dialog;
		this.isnew = isnew;
		this.isbatch = isbatch;
		try
		{
			// jbInit ends by calling setVisible(true), so on a modal dialog this call blocks until
			// the user closes the dialog.
			jbInit();
		}
		catch (Exception e)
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

			getContentPane().add(tdlevelTreePanel);

			tdlevelTree = (FTree) tdlevelTreePanel
					.getSubControl("tdlevel_tree");

			tdlevelTree.setDataBySpecCode(op.getAllTopDownAllots(), "chr_code",
					"chr_name", "财政");

			List btn = UITools.getControlByType(this, "button");
			for (int i = 0; i < btn.size(); i++)
			{
				((FButton) btn.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On a load failure the error box is shown and the dialog is disposed before it is
			// ever sized or shown.
			new MessageBox("财政数据加载失败", 2, 1).show();
			dispose();
			return;
		}
		this.setResizable(false);
		this.setSize(400, 480);
		this.setLocation(100, 100);

		// Must stay last: on a modal dialog this call does not return until dispose.
		this.setVisible(true);
	}

	public void mouseClicked(MouseEvent e)
	{
		// A click with any button other than the left one leaves id empty, so neither branch below
		// matches and the click is ignored.
		String id = "";
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			try
			{
				// The id comes from the source's getId through reflection; a source without getId
				// makes this return silently.
				Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String) m.invoke(e.getSource(), null);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				return;
			}
		}
		// 确定
		if (id.equalsIgnoreCase("btn_ok"))
		{
			if(isnew)
			{
				if(!isbatch)
				{
					// Merge rule: a checked row is appended only if no row already in the table
					// has the same chr_code, ignoring case. For example, with table codes A01 and
					// B02 and checked a01 and C03, only C03 is added.
					selectedDatas = tdlevelTree.getAllSelectedDatas();
					List tdleves = ((UI_UnitItemManage_Modify) parentView).getTdlevelinfosTableData();
					// A null table becomes an empty list, so the first selection still works.
					if(tdleves == null)
						tdleves = new ArrayList();
					// A null selection adds nothing, but the table is still set back and the
					// dialog still closes.
					for (int i = 0; selectedDatas != null && i < selectedDatas.size(); i++)
					{
						XMLData newData = (XMLData)selectedDatas.get(i);
						 // Every checked row and every table row must carry chr_code, or toString
						 // throws.
						 String chr_code = newData.get("chr_code").toString();
						 Boolean isExis = false;
						 for(int j = 0;j < tdleves.size();j ++)
						 {
							 if(chr_code.equalsIgnoreCase(((XMLData)tdleves.get(j)).get("chr_code").toString()))
							 {
								 isExis = true;
								 break;
							 }
						 }
						 if(!isExis)
						 {
							 tdleves.add(newData);
						 }
					}
					((UI_UnitItemManage_Modify) parentView).setTdlevelinfosTableData(tdleves);
					this.dispose();
				}
				else
				{
					selectedDatas = tdlevelTree.getAllSelectedDatas();
					// Same merge, aimed at the batch-setting parent.
					List tdleves = ((UI_BatchSetOthers) parentView).getTdlevelinfosTableData();
					if(tdleves == null)
						tdleves = new ArrayList();
					for (int i = 0; selectedDatas != null && i < selectedDatas.size(); i++)
					{
						XMLData newData = (XMLData)selectedDatas.get(i);
						 String chr_code = newData.get("chr_code").toString();
						 Boolean isExis = false;
						 for(int j = 0;j < tdleves.size();j ++)
						 {
							 if(chr_code.equalsIgnoreCase(((XMLData)tdleves.get(j)).get("chr_code").toString()))
							 {
								 isExis = true;
								 break;
							 }
						 }
						 if(!isExis)
						 {
							 tdleves.add(newData);
						 }
					}
					((UI_BatchSetOthers) parentView).setTdlevelinfosTableData(tdleves);
					this.dispose();
				}
			}
			else
			{
				selectedDatas = tdlevelTree.getAllSelectedDatas();
				// Same merge again, aimed at the income-approval parent.
				List tdleves = ((UI_Income_Approve) parentView).getTdlevelinfosTableData();
				if(tdleves == null)
					tdleves = new ArrayList();
				for (int i = 0; selectedDatas != null && i < selectedDatas.size(); i++)
				{
					XMLData newData = (XMLData)selectedDatas.get(i);
					 String chr_code = newData.get("chr_code").toString();
					 Boolean isExis = false;
					 for(int j = 0;j < tdleves.size();j ++)
					 {
						 if(chr_code.equalsIgnoreCase(((XMLData)tdleves.get(j)).get("chr_code").toString()))
						 {
							 isExis = true;
							 break;
						 }
					 }
					 if(!isExis)
					 {
						 tdleves.add(newData);
					 }
				}
				((UI_Income_Approve) parentView).setTdlevelinfosTableData(tdleves);
				this.dispose();
			}
		}
		// 取消--关闭该界面
		else if (id.equalsIgnoreCase("btn_cancel"))
		{
			// Cancel leaves the parent's table and selectedDatas unchanged.
			this.dispose();
		}
	}

	public List getSelectedDatas()
	{
		return selectedDatas;
	}

}
