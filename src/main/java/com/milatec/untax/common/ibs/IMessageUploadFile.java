/*
 * Single-method contract returning a List for two Strings; it may throw Exception.
 */
package com.milatec.untax.common.ibs;

import java.util.List;

public abstract interface IMessageUploadFile
{
  public abstract List findTasks(String value1, String value2)
    throws Exception;
}
