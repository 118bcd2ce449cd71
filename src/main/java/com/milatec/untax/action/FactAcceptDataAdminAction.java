/*
 * Handles toolbar keys for the fact-accept data panel. "qry" reloads the current page, while
 * "audit" and "unAudited" pass the checked rows to disposalCircle or unDisposalCircle on an
 * IBS_CheckDivide service looked up from a Spring XML config; "tally" and unknown keys do nothing.
 * After either service call, the detail table dTable is cleared and the main table is reloaded at
 * its current page, whatever the boolean result.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankdataadmin.ibs.IBS_CheckDivide;
import com.milatec.untax.bankdataadmin.ui.UI_FactAcceptDataAdmin_Main;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/** 
 * 核收并分成数据管理
 * 
 */
public class FactAcceptDataAdminAction extends CommonAction
{

  private static final long serialVersionUID = 1L;

  private String DoMethod = "";

  private String urlType = "";

  public void actionPerformed(ActionEvent e)
  {
    // Both parameters are optional: when one is absent the earlier value is kept, and DoMethod
    // starts as "", so at first no branch matches.
    if (getParameter("DoMethod") != null) {
      DoMethod = getParameter("DoMethod").toString();
    }

    if (getParameter("urlType") != null) {
      urlType = getParameter("urlType").toString();
    }
    System.out.println("urlType :" + urlType);
    // Keys are compared ignoring case, so "QRY" and "qry" both refresh the page.
    if (DoMethod.equalsIgnoreCase("qry")) // 刷新本页
    {
      SearchDb();
    } else if (DoMethod.equalsIgnoreCase("audit")) // 核收归属期并分成
    {
      CheckEarne();
    } else if (DoMethod.equalsIgnoreCase("unAudited")) // 撤消核收
    {
      UnCheckEarne();
    } else if (DoMethod.equalsIgnoreCase("tally")) // 记账，不做处理
    {
    }
  }

  private void SearchDb()
  {
    UI_FactAcceptDataAdmin_Main par_Main = (UI_FactAcceptDataAdmin_Main)this.getModulePanel();
    par_Main.refreshDb(par_Main.iPageIndex, par_Main.iPageRows);

  }

  /*
   * 核收归属期并分成
   */
  public void CheckEarne() {
    UI_FactAcceptDataAdmin_Main par_Main = (UI_FactAcceptDataAdmin_Main)this.getModulePanel();

    List list = par_Main.lTable.getSelectedDataByCheckBox();

    // A null or empty selection shows a message; any number of checked rows above zero goes on.
    if ((list == null) || (list.size() <= 0)) {
      new MessageBox("请选择要一条数据！", 2, 1).show();
      return;
    }

    try {
      BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankdataadmin/conf/FactAcceptDataAdmin_Conf.xml");

      IBS_CheckDivide beanFactAcceptDataAdmin = (IBS_CheckDivide)factory.getBean("UnTax.CheckDivide_Service");
      List listTmp = par_Main.lTable.getSelectedDataByCheckBox();

      // A false result shows a failure message but still reaches the refresh below; only an
      // exception skips the refresh.
      if (beanFactAcceptDataAdmin.disposalCircle(listTmp)) {
        new MessageBox("记录核收并分成成功！", 2, 1).show();
      } else {
        new MessageBox("对不起，核收分成失败！", 2, 1).show();
      }

      par_Main.dTable.removeData();
      par_Main.refreshDb(par_Main.iPageIndex, par_Main.iPageRows);
    } catch (Exception err) {
      System.out.println("2:" + err.toString());
      new MessageBox("核收失败:" + err.getMessage(), 3, 1).show();
      return;
    }

  }

  /*
   * 撤消核收
   */
  public void UnCheckEarne() {
    UI_FactAcceptDataAdmin_Main par_Main = (UI_FactAcceptDataAdmin_Main)this.getModulePanel();

    List list = par_Main.lTable.getSelectedDataByCheckBox();

    if ((list == null) || (list.size() <= 0)) {
      new MessageBox("请选择一条记录进行撤消核收！", 2, 1).show();
      return;
    }

    XMLData xmlTmp = new XMLData();
    List listTmp = par_Main.lTable.getSelectedDataByCheckBox();

    try {
      BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankdataadmin/conf/FactAcceptDataAdmin_Conf.xml");

      IBS_CheckDivide beanFactAcceptDataAdmin = (IBS_CheckDivide)factory.getBean("UnTax.CheckDivide_Service");
      // Every checked row is tested with qryCheckTally before anything is undone, and a single
      // true result stops the whole batch with nothing changed.
      for (int i = 0; i < listTmp.size(); i++) {
        xmlTmp = (XMLData)listTmp.get(i);

        if (beanFactAcceptDataAdmin.qryCheckTally(xmlTmp)) {
          new MessageBox("对不起,您选择的记录存在已记账的记录，不能撤消核收！", 2, 1).show();
          return;
        }
      }

      if (beanFactAcceptDataAdmin.unDisposalCircle(listTmp)) {
        new MessageBox("恭喜您，记录撤消成功！", 2, 1).show();
      } else {
        new MessageBox("对不起，记录撤消失败！", 2, 1).show();
      }

      par_Main.dTable.removeData();
      par_Main.refreshDb(par_Main.iPageIndex, par_Main.iPageRows);
    } catch (Exception err) {
      // Unlike CheckEarne, this catch does not print the exception to the console before showing
      // it.
      new MessageBox("撤消核收失败:" + err.getMessage(), 3, 1).show();
    }
  }

}
