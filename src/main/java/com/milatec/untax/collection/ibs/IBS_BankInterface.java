/*
 * Declares a contract with no implementation of its own, grouped into mirrored pairs whose names
 * swap Untax and Bank and whose signatures match exactly: sending with String or List arguments,
 * listing files by an int, receiving a List and returning a List, and parsing either a List or a
 * single XMLData. Every method may throw a checked Exception, so callers must handle or pass it
 * on, and nothing here fixes an order of calls between these steps.
 */
package com.milatec.untax.collection.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankInterface
{
  public void UntaxSendToBank_CheckRight(final String p0, final String p1, final String p2) throws Exception;
  
  public void UntaxSendToBank_CheckReturn(final String p0, final String p1, final String p2) throws Exception;
  
  public void UntaxSendToBank_One(final String p0, final String p1) throws Exception;
  
  public void BankSendToUntax_One(final String p0, final String p1) throws Exception;
  
  public void UntaxSendToBank_Single(final String p0, final List p1) throws Exception;
  
  public void BankSendToUntax_Single(final String p0, final List p1) throws Exception;
  
  public void UntaxSendToBank_More(final String p0, final List p1, final String p2) throws Exception;
  
  public void BankSendToUntax_More(final String p0, final List p1, final String p2) throws Exception;
  
  /**
   * Both list variants take only an int, and the _Untax and _Bank forms differ by name alone, so
   * what the int selects is left to each implementation.
   */
  public List getAllDownFileList_Untax(final int p0) throws Exception;
  
  public List getAllDownFileList_Bank(final int p0) throws Exception;
  
  public List getDownFileList_Untax(final int p0, final String p1) throws Exception;
  
  public List getDownFileList_Bank(final int p0, final String p1) throws Exception;
  
  public List UntaxReceiveFromBank(final List p0) throws Exception;
  
  public List BankReceiveFromUntax(final List p0) throws Exception;
  
  public void UntaxXMLFileParseTable_More(final List p0) throws Exception;
  
  public void UntaxXMLFileParseTable_Single(final XMLData p0) throws Exception;
  
  public void BankXMLFileParseTable_More(final List p0) throws Exception;
  
  public void BankXMLFileParseTable_Single(final XMLData p0) throws Exception;
  
  public void UntaxReceiveFromBank_All(final List p0) throws Exception;
  
  public void BankReceiveFromUntax_All(final List p0) throws Exception;
  
  public void recordErrHis(final XMLData p0, final String p1) throws Exception;
  
  public void makeBankTopDownAllot(final List p0) throws Exception;
  
  /**
   * The only method here with no arguments, so an implementation must gather its inputs without
   * caller-supplied data.
   */
  public void UntaxSendToBank_Supply() throws Exception;
}
