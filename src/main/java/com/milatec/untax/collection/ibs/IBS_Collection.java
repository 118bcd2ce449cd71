/*
 * Declares a broad service contract that mixes lookups returning XMLData, List, Vector, String or
 * boolean with operations acting on XMLData and List arguments. Only some members declare
 * Exception, so callers of the others need not catch checked exceptions. Several getters, such as
 * getOrgCode, getEnId and getNowDate, take no argument, so any context they rely on must come from
 * the implementation.
 */
package com.milatec.untax.collection.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Vector;

public interface IBS_Collection
{
  public XMLData getDefaultUserEnterprise();
  
  public XMLData getEnterPriseInfo(final String p0);
  
  /**
   * Returns SQL text rather than rows, with a boolean as its only input, so running the query is
   * left to the caller.
   */
  public String getCollectEnterpriseSql(final boolean p0);
  
  public String getCollectConsignEnterpriseSql(final String p0);
  
  public String getOrgCode();
  
  public Vector getMeasure() throws Exception;
  
  /**
   * Returns nothing, so its outcome reaches the caller only as a normal return or a thrown
   * Exception; the String[] is the only array parameter in the interface.
   */
  public void CheckDealRelation(final String p0, final String p1, final String p2, final String p3, final String p4, final String[] p5) throws Exception;
  
  public XMLData getDefaultSqlValue(final String p0);
  
  public List getSqlValue(final String p0);
  
  public XMLData getBillTypeInfo(final String p0);
  
  public XMLData getBillTypeBillValueInfo();
  
  public XMLData getIncItemInfo(final String p0, final String p1);
  
  public boolean CheckReportExists(final String p0) throws Exception;
  
  public boolean CheckEnIsUnitItemUserEn(final String p0);
  
  public String getRgcodeByUserID(final String p0) throws Exception;
  
  public String getFinanceUnit();
  
  public XMLData getFinanceUnitList();
  
  public boolean isBillFormUsed(final XMLData p0) throws Exception;
  
  public boolean isAccreditUsed(final XMLData p0) throws Exception;
  
  public XMLData getCollectionMain(final String p0, final String p1) throws Exception;
  
  public List queryCollectInfoById(final String p0);
  
  public String getButtonIDByCodeAndMID(final String p0, final String p1);
  
  public String ErasePrintCollect(final XMLData p0, final String p1, final String p2) throws Exception;
  
  public String getFullCheckCodePara(final String p0);
  
  public String getFullCheckCode(final String p0);
  
  public void ContinuePrintCollect(final List p0, final List p1, final XMLData p2, final int p3) throws Exception;
  
  public void CloseBillno(final List p0, final List p1, final XMLData p2, final int p3) throws Exception;
  
  public String getEnId();
  
  public String getBankEnterpriseSql();
  
  public String getNowDate();
}
