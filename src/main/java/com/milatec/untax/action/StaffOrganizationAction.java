/*
 * Maps the staff-structure commands to the current module panel. DoMethod, matched ignoring case,
 * picks refresh, add, modify or delete.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.basedata.stafforganization.ui.UI_StaffOrganization_Main;

import java.awt.event.ActionEvent;

/**
 *
 * <p>Title: 人员结构信息事件类</p>
 * <p>Description: 人员结构编制事件</p>
 */
public class StaffOrganizationAction extends CommonAction {

    private static final long serialVersionUID = 1L;

    private UI_StaffOrganization_Main bgMain = null;

    public void actionPerformed(ActionEvent e) {
        String sDoMethod = this.getParameter("DoMethod").toString();
        bgMain = (UI_StaffOrganization_Main) this.getModulePanel();
        //刷新
        if(sDoMethod.equalsIgnoreCase("find"))
            bgMain.doRefresh();
        //新增按钮
        if (sDoMethod.equalsIgnoreCase("add"))
            bgMain.doAdd();
        //修改按钮
        if (sDoMethod.equalsIgnoreCase("modify"))
            bgMain.doModify();
        //删除按钮
        if (sDoMethod.equalsIgnoreCase("delete"))
            bgMain.doDelete();
    }
}
