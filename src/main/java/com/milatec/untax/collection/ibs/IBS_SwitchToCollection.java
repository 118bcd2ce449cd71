/*
 * Declares lookups keyed by two or three Strings that return Object or List, plus two operations
 * on XMLData and a List that return a String and may throw Exception.
 */
package com.milatec.untax.collection.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_SwitchToCollection
{
  /**
   * Declared as Object, so callers must cast the result themselves.
   */
  public Object getBillSaleMoney(final String p0, final String p1);
  
  public List getBillSaleListMoney(final String p0, final String p1, final String p2);
  
  public String BillSwitchCollect(final XMLData p0, final List p1, final String p2, final String p3) throws Exception;
  
  public String ErasePrint(final XMLData p0, final List p1, final String p2, final String p3, final String p4) throws Exception;
  
  public List getCollectionList(final String p0, final String p1);
  
  public List getBillSaleEnName(final String p0, final String p1) throws Exception;
}
