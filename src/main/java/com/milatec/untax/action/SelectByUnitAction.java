/*
 * Forwards the query button to the unit-search panel: only a DoMethod of select, in any letter
 * case, runs its search, and any other value is ignored.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.search.baseinfo.ui.UI_SelectByUnit_Main;

import java.awt.event.ActionEvent;

/**
 * 查询：按单位查询
 */
public class SelectByUnitAction extends CommonAction {

    public void actionPerformed(ActionEvent e) {
        String sDoMethod = this.getParameter("DoMethod").toString();
        //查询按钮
        if(sDoMethod.equalsIgnoreCase("select"))
            ((UI_SelectByUnit_Main) this.getModulePanel()).doSearch();
    }
}
