/*
 * Contract for looking up modules, bill types and codes, loading and saving configuration, and
 * building WhereObject filters or SQL for loading data. Only loadData and saveData declare a
 * checked Exception.
 */
package com.milatec.untax.common.ibs;

import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.bean.PageListBean;
import com.milatec.untax.common.util.WhereObject;

import java.util.List;

public abstract interface IPLFuncConfigBusiness
{
  public abstract List loadModuleName();

  public abstract List loadBilltype(String value);

  public abstract String loadModuleId(String value);

  public abstract List loadBillCode(String value);

  public abstract XMLData loadData(String value)
    throws Exception;

  public abstract String saveData(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8)
    throws Exception;

  /**
   * Paged balance query: a WhereObject filter and an FPaginationDTO page yield a PageListBean.
   */
  public abstract PageListBean getResourceBalance(CurrentUser user, WhereObject where, FPaginationDTO page);

  public abstract WhereObject getWhereObjForLoad(String value);

  /**
   * Builds a filter from a ConditionObj; the int index is unnamed, so its meaning rests with the
   * implementation.
   */
  public abstract WhereObject getWhereObjWithCon(String value, ConditionObj condition, int index);

  public abstract WhereObject getWhereObjWithLogic(String value1, String value2);

  public abstract String getSqlForLoad(String value);

  public abstract String getBillTypeCode(String value);

  public abstract String getBillCode(String value);

  public abstract List loadPayConfigureListWithTree(int value);
}
