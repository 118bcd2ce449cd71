/*
 * A module panel for year-end transfer. initize builds the main panel from its XML layout, looks
 * up the IBS_EndYear service, fills the text field with the stored next-year database user name
 * and sets which toolbar buttons are visible. mouseClicked handles two buttons. btn_save inserts
 * or updates that name, depending on whether the service currently returns an empty string.
 * btn_tran runs the transfer with the three checkbox flags on a background thread while a progress
 * bar is shown. The jump paging callback always returns 0. initize must run before clicks or jump,
 * since every control field stays null until then.
 */
package com.milatec.untax.endyear.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.endyear.ibs.IBS_EndYear;
import com.milatec.untax.incomeregulate.progressbar.ProgressBar;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.beans.factory.BeanFactory;

public class UI_NewEndYear_Main extends FModulePanel implements Rollable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Holds jump's result; reset to 0 on each call.
	 */
	public int ret;

	// 主面板
	private FPanel panel = null;

	// 分页控件
	private FTabbedPane tabbedpane;
	IBS_EndYear endYearBean = null;

	private FButton btn_saveDblink;

	private FButton btn_tran;

	private FTextField ftf_Dblink_name;

	private String sDblink;

	private FCheckBox chk_BaseData;

	private FCheckBox chk_BillData;

	private FCheckBox chk_BusinessData;

	/**
	 * Toolbar button codes passed to Util.setButtonVisiable in initize: the first two are shown
	 * and the third hidden.
	 */
	private static final String BUT_SEARCH = "400012001";

	private static final String BUT_JZJY = "400012002";

	private static final String BUT_NEXTYEAR = "400012003";

	/**
	 * <pre>
	 * 功能:构造主面板
	 * </pre>
	 */
	public UI_NewEndYear_Main()
	{

	}

	/***************************************************************************
	 * 标题:initize 功能:初始化主面板、控件及工具栏按钮
	 **************************************************************************/
	public void initize()
	{
		try
		{
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/endyear/xml/UI_NewEndYear_Main.xml");
			// Any exception in this block is printed and the remaining steps are skipped, so a
			// failure before add leaves the panel empty.
			panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/endyear/conf/EndYear_Conf.xml");
			endYearBean = (IBS_EndYear) factoryBean.getBean("UnTax.EndYear_Service");

			tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane1");
			tabbedpane.setSelectedIndex(0);

			btn_saveDblink = (FButton) panel.getSubControl("btn_save");
			btn_saveDblink.addMouseListener(new RefMouseAdapter(this));

			btn_tran = (FButton) panel.getSubControl("btn_tran");
			btn_tran.addMouseListener(new RefMouseAdapter(this));

			ftf_Dblink_name = (FTextField) panel.getSubControl("dblinkn_ame");
			// The field shows the value stored when the panel opens; an empty result here later
			// decides between save and update.
			sDblink = endYearBean.searchDblinkString();
			ftf_Dblink_name.setValue(sDblink);

			chk_BaseData = (FCheckBox) panel.getSubControl("basedata");
			chk_BillData = (FCheckBox) panel.getSubControl("billdata");
			chk_BusinessData = (FCheckBox) panel.getSubControl("businessdata");

			this.add(panel);

			// The toolbar must exist before the visibility calls below, which act on
			// getToolbarPanel.
			this.createToolBar();

			setSize(Toolkit.getDefaultToolkit().getScreenSize());

			com.milatec.untax.util.Util.setButtonVisiable(this.getModuleID(), getToolbarPanel(), BUT_SEARCH, true);
			com.milatec.untax.util.Util.setButtonVisiable(this.getModuleID(), getToolbarPanel(), BUT_JZJY, true);
			com.milatec.untax.util.Util.setButtonVisiable(this.getModuleID(), getToolbarPanel(), BUT_NEXTYEAR, false);

			tabbedpane.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					int tabindex = tabbedpane.getSelectedIndex();

				}
			});

			this.setVisible(true);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/***************************************************************************
	 * 标题:jump 功能:翻页回调，当前页签无处理，返回0
	 **************************************************************************/
	public int jump(int pageIndex, int pageRows)
	{
		ret = 0;
		try
		{
			// The switch has no cases, so ret stays 0; an exception, such as a call before
			// initize, is printed and 0 is still returned.
			int tabindex = tabbedpane.getSelectedIndex();
			switch (tabindex)
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		try
		{
			// The id is looked up for every click; each branch then acts only on a single left
			// click, so double clicks do nothing.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_save"))
		{
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
			{
				try
				{
					// A blank or whitespace-only name is rejected; otherwise the trimmed text is
					// stored.
					if (ftf_Dblink_name.getValue().toString().trim().equals(""))
					{
						new MessageBox("请输入已创建的下一年度数据库用户名！").show();
					}
					else
					{
						// An empty stored value means no record yet, so the first save inserts and
						// later saves update.
						if (endYearBean.searchDblinkString().equals(""))
						{
							endYearBean.saveDblinkString(ftf_Dblink_name.getValue().toString().trim());
							new MessageBox("已成功创建下一年度数据库用户名！").show();
						}
						else
						{
							endYearBean.updateDblinkString(ftf_Dblink_name.getValue().toString().trim());
							new MessageBox("已成功更新下一年度数据库用户名！").show();
						}

					}
				}
				catch (Exception err)
				{
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
		}
		else if (id.equalsIgnoreCase("btn_tran"))
		{
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
			{
				try
				{
					// Declared final so the worker thread can dispose the bar when it finishes.
					final ProgressBar pgbar = ProgressBar.createRefreshing("正在结转，请稍后······");
					new Thread() {
						public void run()
						{
							try
							{
								// Each checkbox counts as checked only when its value's string is
								// exactly "true"; the flags go in the order base, bill, business
								// data. The service call runs off the clicking thread, and the
								// result message is shown from the worker.
								boolean flag = endYearBean.newEndYearTransfer(chk_BaseData.getValue().toString().equals("true"), chk_BillData.getValue().toString().equals("true"), chk_BusinessData
										.getValue().toString().equals("true"));
								if (flag)
									new MessageBox("结转成功！").show();
								else
									new MessageBox("结转失败，请参考错误日志！").show();
							}
							catch (Exception e)
							{
								// An exception is printed and shown to the user as well.
								e.printStackTrace();
								new MessageBox(e.getMessage(), 1, 1).show();
							}
							finally
							{
								// Closes the progress bar whether the transfer returns true,
								// returns false or throws.
								pgbar.dispose();
							}
						}
					}.start();
					// Shown after the worker starts; closing it is left to the worker's finally
					// block.
					pgbar.show();
				}
				catch (Exception err)
				{
					// Only catches failures from creating the bar or starting the thread; errors
					// inside the transfer are handled within run.
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
		}
	}
}
