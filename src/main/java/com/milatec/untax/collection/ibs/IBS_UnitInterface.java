/*
 * Declares Untax-only operations: sending by String or List, listing files by an int, receiving a
 * List into a List, parsing a List or one XMLData, and recordErrHis. Its listing, receiving and
 * parsing methods share signatures with IBS_BankInterface, yet it extends nothing.
 */
package com.milatec.untax.collection.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_UnitInterface
{
  public void UntaxSendToUnit_One(final String p0, final String p1) throws Exception;
  
  public void UntaxSendToUnit_Single(final String p0, final List p1) throws Exception;
  
  public void UntaxSendToUnit_Erase(final String p0, final String p1) throws Exception;
  
  public List getAllDownFileList_Untax(final int p0) throws Exception;
  
  public List getDownFileList_Untax(final int p0, final String p1) throws Exception;
  
  public List UntaxReceiveFromUnit(final List p0) throws Exception;
  
  public void UntaxXMLFileParseTable_More(final List p0) throws Exception;
  
  public void UntaxXMLFileParseTable_Single(final XMLData p0) throws Exception;
  
  public void UntaxReceiveFromUnit_All(final List p0) throws Exception;
  
  public void recordErrHis(final XMLData p0, final String p1) throws Exception;
}
