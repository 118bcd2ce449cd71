/*
 * Declares the service contract for supply templets, supply personnel records and collections. It
 * covers saving, updating, deleting and querying records, passing lists to audit, back and unaudit
 * with a module id, and building, printing, erasing or undoing collections. Queries return raw
 * Lists, so only the implementation fixes their element types. Every method declares throws
 * Exception except getIncItemInfo, getSqlValue and getButtonIDByCodeAndMID.
 */
package com.milatec.untax.supplypersonnel.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * The abstract modifiers here and on each method are redundant on an interface; any implementing
 * class must still supply every declared method.
 */
public abstract interface IBS_SupplyPersonnel
{
  public abstract void saveSupplyTemplet(XMLData retData, List info)
    throws Exception;

  public abstract void updateSupplyTemplet(XMLData retData, List info)
    throws Exception;

  public abstract void deleteSupplyTemplet(String id)
    throws Exception;

  /**
   * Takes an XMLData filter, unlike getSupplyTempletbyUserID further down, which takes a bare user
   * id string; both return a raw List.
   */
  public abstract List getAllSupplyTempletbyUserID(XMLData xmwhere)
    throws Exception;

  public abstract List getSupplyTempletbyID(String id)
    throws Exception;

  public abstract List getSupplyTempletDetail(String id)
    throws Exception;

  public abstract void updateSupplyPersonnel(XMLData retData, List tempInfoList)
    throws Exception;

  public abstract void deleteSupplyPersonnel(XMLData retData)
    throws Exception;

  public abstract List getAllSupplyPersonnelbyUserID(String userid)
    throws Exception;

  public abstract List getSupplyPersonnelbyID(String id)
    throws Exception;

  /**
   * audit, back and unaudit share one shape: a list of items plus a module id string.
   */
  public abstract void audit(List list, String moduleid)
    throws Exception;

  public abstract void back(List list, String module_id)
    throws Exception;

  public abstract List getSupplyTempletIenorItem(String ien_id, String item_id, String user_id)
    throws Exception;

  public abstract void saveSupplyPersonnel(XMLData data)
    throws Exception;

  public abstract List getAllSupplyPersonnelbySupplytemplet_id(String id, String module_id)
    throws Exception;

  public abstract List getSupplyPersonnelList(XMLData xmldata)
    throws Exception;

  public abstract XMLData getTask(String module_id)
    throws Exception;

  public abstract void unaudit(List list, String module_id)
    throws Exception;

  public abstract List getRecveAccountbyId(String id)
    throws Exception;

  /**
   * Declares no checked exception, so an implementation can report failure here only through an
   * unchecked exception.
   */
  public abstract XMLData getIncItemInfo(String ien_id, String incitem_id);

  /**
   * Receives a complete SQL string rather than ids, and returns whatever rows the implementation
   * produces as a raw List.
   */
  public abstract List getSqlValue(String sql);

  public abstract void updateCollection(XMLData data)
    throws Exception;

  public abstract String getButtonIDByCodeAndMID(String sCode, String sModuleID);

  public abstract List getSupplyPrintList(XMLData xmlWhere)
    throws Exception;

  public abstract List getDetailList(String field_Main_Id)
    throws Exception;

  public abstract List getSupplyTempletbyUserID(String user_id)
    throws Exception;

  public abstract List getCollectionList(String chr_id)
    throws Exception;

  public abstract XMLData getCollectioninfo(XMLData xmldata)
    throws Exception;

  public abstract boolean isDateEnd(String chr_id)
    throws Exception;

  public abstract boolean hasPersonRegister(String chr_id)
    throws Exception;

  public abstract boolean hasPerson(String chr_id)
    throws Exception;

  public abstract List getSupplyPersonnel(XMLData xmldata)
    throws Exception;

  public abstract void BuildTotalCollect(XMLData xmldata)
    throws Exception;

  public abstract List getCollection(XMLData xmlWhere)
    throws Exception;

  public abstract void PrintCollect(XMLData xmlDb)
    throws Exception;

  public abstract void EraseCollectList(XMLData xmlDb)
    throws Exception;

  public abstract void unDoCollect(List lData)
    throws Exception;

  /**
   * Answers with a boolean for one templet id; nothing in the interface ties this check to
   * BuildTotalCollect.
   */
  public abstract boolean canBuildCollect(String supplytemplet_id)
    throws Exception;

  public abstract List getEraseCollection(XMLData xmlWhere)
    throws Exception;

  public abstract List getSupplyPersonDetail(String id)
    throws Exception;
}
