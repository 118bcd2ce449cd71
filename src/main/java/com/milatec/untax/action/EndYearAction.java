/*
 * Routes end-of-year toolbar keys to the UI_EndYear_Main panel. balance2over runs the panel's work
 * on a background thread while a refreshing ProgressBar is shown; search and balance2nextyear call
 * the panel directly.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.endyear.ui.UI_EndYear_Main;
import com.milatec.untax.incomeregulate.progressbar.ProgressBar;

import java.awt.event.ActionEvent;

/**
 * 年末结转Action
 */
public class EndYearAction extends CommonAction
{

	private static final long serialVersionUID = 1L;

	String DoMethod = null;

	private UI_EndYear_Main parentMain = null;

	public void actionPerformed(ActionEvent e)
	{
		// 得到调用参数的模块对应的动作标志
		DoMethod = this.getParameter("DoMethod").toString();
		System.out.println("DoMethod :" + DoMethod);

		// 得到调用参数的模块对应的模块界面
		parentMain = (UI_EndYear_Main) this.getModulePanel();

		if (DoMethod.equals("search"))// 点击查询
		{
			search();
		}
		else if (DoMethod.equals("balance2over"))// 点击年末结转
		{
			balance2over();
		}
		else if (DoMethod.equals("balance2nextyear"))// 点击下一年度
		{
			balance2nextyear();
		}
		else if (DoMethod.equals("Qry"))// 无操作
		{

		}

	}

	private void balance2nextyear()
	{	
			parentMain.balance2nextyear();
		
	}

	/**
	 * 年末结转
	 */
	private void balance2over()
	{	
		final ProgressBar pgbar = ProgressBar.createRefreshing("正在结余结转，请稍后······");
		// The thread's finally block disposes the bar, so it closes whether the work succeeds or
		// fails; a failure is only printed.
		final Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					parentMain.balance2over();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				finally {
					pgbar.dispose();
				}
			}
		};
		t.start();
		// The thread is started before the bar is shown, and pgbar is final so that the thread can
		// close it.
		pgbar.show();
	}

	/**
	 * 
	 *查询
	 */
	private void search()
	{
		parentMain.searchInAction();
	}

}
