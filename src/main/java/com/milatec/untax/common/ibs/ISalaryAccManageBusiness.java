/*
 * Contract for inserting, loading, deleting and modifying records; the write methods report
 * success as a boolean, and modify takes a key and an XMLData.
 */
package com.milatec.untax.common.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public abstract interface ISalaryAccManageBusiness
{
  public abstract boolean insertSalaryAcc(List dataList);

  public abstract List loadSalaryAcc();

  public abstract boolean delSalaryAcc(List dataList);

  public abstract boolean modifySalaryAcc(String key, XMLData data);
}
