/*
 * Forwards the query button to the item-search panel: only a DoMethod of select, in any letter
 * case, runs its search, and any other value is ignored.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.search.baseinfo.ui.UI_SelectByItem_Main;

import java.awt.event.ActionEvent;

/**
 * 查询：按项目查询
 */
public class SelectByItemAction extends CommonAction {

    public void actionPerformed(ActionEvent e) {
        String sDoMethod = this.getParameter("DoMethod").toString();
        //查询按钮
        if(sDoMethod.equalsIgnoreCase("select"))
            ((UI_SelectByItem_Main) this.getModulePanel()).doSearch();
    }
}
