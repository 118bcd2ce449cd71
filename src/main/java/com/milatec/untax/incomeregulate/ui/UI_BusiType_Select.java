/*
 * A modal dialog lists the business types fetched from the service and lets the user tick exactly
 * one. On OK it closes itself, keeps the chosen row in busitype, and builds
 * UI_Busi_Regulate_Register on a worker thread while a progress bar shows. The row, the owning
 * main window and DoMethod are all handed to that register window.
 */
package com.milatec.untax.incomeregulate.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.incomeregulate.ibs.IBS_IncomeRegulate;
import com.milatec.untax.incomeregulate.progressbar.ProgressBar;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_BusiType_Select  extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * This static field is reassigned by every instance in initize.
	 */
	private static String BUSI_TYPE_SELECT_LIST_TABLE_ID; 
	public FListPanel lTable;
	public XMLData busitype;
	/**
	 * It is passed unchanged to UI_Busi_Regulate_Register.
	 */
	private String DoMethod;
	public IBS_IncomeRegulate incomeregulate;
	public UI_IncomeRegulate_Main main;
	
	/**
	 * The constructor does not return until the dialog is disposed, because the dialog is modal
	 * and initize makes it visible.
	 */
	public UI_BusiType_Select(UI_IncomeRegulate_Main main,String DoMethod)
	{
		super(Global.mainFrame, "业务类别选择", true);
		this.DoMethod = DoMethod;
		this.main = main;
		initize();
	}
	
	public void initize()
	{
		try
		{
			// The layout is read from XML, and panel_main, lTable, btn_ok and btn_cancel are
			// looked up in it by id.
			UIControlFactory factory = new UIControlFactory(
			"com/milatec/untax/incomeregulate/xml/Busi_Type_Select.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/incomeregulate/conf/IncomeRegulate_conf.xml");
			this.incomeregulate = (IBS_IncomeRegulate) factoryBean.getBean("UnTax.IncomeRegulate_Service");
			
			BUSI_TYPE_SELECT_LIST_TABLE_ID = "400003302003";
			this.lTable = new FListPanel();
			lTable.create(BUSI_TYPE_SELECT_LIST_TABLE_ID);
			FPanel panelOutTable = (FPanel)panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			
			// Each row is copied into a new XMLData with chr_name stored under busi_type, while
			// chr_id and is_change keep their keys.
			List busitype = this.incomeregulate.getBusiType("");
			List ls = new ArrayList();
			for(int i = 0; i < busitype.size();i++){
				XMLData bt = (XMLData)busitype.get(i);
				XMLData xd = new XMLData();
				xd.put("busi_type", bt.get("chr_name"));
				xd.put("chr_id", bt.get("chr_id"));		
				xd.put("is_change", bt.get("is_change"));
				ls.add(xd);
			}
			FButton fbYes = ((FButton) panel.getSubControl("btn_ok"));
			FButton fbCancel = ((FButton) panel.getSubControl("btn_cancel"));
			// The strings name the handler methods below, so they must stay in step with Yesclick
			// and Cancelclick.
			fbYes.addActionListener(new RefAdapter(this,"Yesclick"));
			fbCancel.addActionListener(new RefAdapter(this,"Cancelclick"));
			lTable.setData(ls);
			lTable.addMouseListener(new RefMouseAdapter(this));
			getContentPane().add(panel);
			// The dialog is centred on the screen; on a 1920x1080 screen it lands at
			// x=(1920-337)/2=791 and y=(1080-400)/2=340.
			Dimension d = new Dimension(337, 400);
			setResizable(false);
			setSize(d);
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			setVisible(true);
		}
		catch (Exception err)
		{
			// A setup failure is only printed, so the dialog may never appear.
			System.out.println("err : " + err.toString());
		}
	}
	
	public void Yesclick(ActionEvent e)
	{
		try
		{
			List ls = this.lTable.getSelectedDataByCheckBox();
			// Zero or several ticked rows show a message and leave the dialog open.
			if(ls.size()!= 1)
			{
				new MessageBox("请选择一个业务类别！").show();
				return;
			}
			// Disposing first releases the modal block, so the constructor's caller resumes.
			dispose();
			this.busitype = (XMLData)ls.get(0);
			
			final ProgressBar pgbar = ProgressBar.createRefreshing("正在生成业务调剂调整操作框，请稍后······");
			new Thread()
		    {
				public void run()
				{
					try
					{
						// This runs on the worker thread and reads busitype, which is set before
						// start.
						new UI_Busi_Regulate_Register(UI_BusiType_Select.this.main,UI_BusiType_Select.this.DoMethod,busitype,pgbar);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The progress bar is closed even when building the register window fails.
						pgbar.dispose();
					}
				}
			}.start();
			pgbar.show();
			
			
		}
		catch (Exception err)
		{
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	public void Cancelclick(ActionEvent e)
	{
		try
		{
			// Cancel leaves busitype null.
			dispose();
		}
		catch (Exception err)
		{
			new MessageBox(err.getMessage(),1,1).show();
		}
	}

	
}
