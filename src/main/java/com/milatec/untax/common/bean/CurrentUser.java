/*
 * Holds who is logged in (user, role, region and business year), read once from the session by
 * getInstance, plus the module, bill types and button action, which callers set afterwards before
 * passing the object to the business layer.
 */
package com.milatec.untax.common.bean;

import com.milatec.pf.util.sessionmanager.SessionUtil;

import java.io.Serializable;

/**
 * 当前登录用户及其所在模块的操作信息，随业务调用传给业务层
 */
public class CurrentUser implements Serializable {
    private String userId;// 用户ID
    private String roleId;// 角色ID
    private String rg_code;// 区划
    private int setYear;// 业务年度
    private String moduleId;// 当前模块
    private String billtype_code;// 单据类型
    private String busbilltype_code;// 业务单据类型
    /**
     * Starts as an empty string rather than null, so a caller that never sets it still gets a
     * non-null name.
     */
    private String operationName = "";// 当前操作(按钮)名称
    private String actionType;// 当前操作类型

    /**
     * 按当前会话的登录信息生成用户
     */
    public static CurrentUser getInstance() {
        CurrentUser user = new CurrentUser();
        // Each field is read by a fresh call to getUserInfoContext(); the first four fields have
        // no setters, so they stay as read here.
        user.userId = SessionUtil.getUserInfoContext().getUserID();
        user.roleId = SessionUtil.getUserInfoContext().getRoleID();
        user.rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
        // The year goes through its text and trim, so surrounding spaces are dropped before
        // parsing; text that is not a whole number throws NumberFormatException.
        user.setYear = Integer.parseInt(String.valueOf(SessionUtil.getUserInfoContext().getSetYear()).trim());
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRg_code() {
        return rg_code;
    }

    public int getSetYear() {
        return setYear;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getBilltype_code() {
        return billtype_code;
    }

    public void setBilltype_code(String billtype_code) {
        this.billtype_code = billtype_code;
    }

    public String getBusbilltype_code() {
        return busbilltype_code;
    }

    public void setBusbilltype_code(String busbilltype_code) {
        this.busbilltype_code = busbilltype_code;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}
