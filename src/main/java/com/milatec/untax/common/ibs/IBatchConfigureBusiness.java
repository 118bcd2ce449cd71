/*
 * Contract for saving, loading, listing and deleting named configuration data. The save method and
 * both load methods declare a checked Exception, while the list, delete and existence checks do
 * not.
 */
package com.milatec.untax.common.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public abstract interface IBatchConfigureBusiness
{
  public abstract String saveData(String value1, String value2, String value3, String value4)
    throws Exception;

  public abstract XMLData loadData(String value1, String value2)
    throws Exception;

  public abstract XMLData loadDefaultData(String value1, String value2)
    throws Exception;

  public abstract List loadAllDataName(String value);

  public abstract List loadDefaultDataName(String value);

  public abstract boolean deleteRuleByCode(String code);

  public abstract boolean deleteRuleByName(String value1, String value2);

  public abstract int isExistCode(String value1, String value2, String value3, String value4);
}
