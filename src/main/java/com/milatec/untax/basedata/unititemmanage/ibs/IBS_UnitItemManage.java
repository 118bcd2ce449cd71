/*
 * Declares the service contract for unit items and the records hung on them: basic info, file
 * proofs, bill forms, user, bank and accredit info, top-down and whole allots, plus audit, back,
 * destroy and batch settings. Records go in and out as XMLData or as raw Lists. Every method
 * except getItemById declares throws Exception. UnitItemManage_Operation gets an implementation
 * from a Spring bean factory and forwards its calls here, so the error handling callers see is
 * decided there.
 */
package com.milatec.untax.basedata.unititemmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public abstract interface IBS_UnitItemManage
{
  /**
   * The only method here with no throws clause. The Operation forwards it without a try block, so
   * only unchecked exceptions can escape from it.
   */
  public abstract XMLData getItemById(String str_id);

  public abstract List getAllBinessUnits() throws Exception;

  /**
   * Looks up one record by a pair of ids, item first and unit second. If this throws, the
   * Operation prints the trace and returns null instead.
   */
  public abstract XMLData getBasicInfoBy2Id(String item_id, String unit_id)
    throws Exception;

  public abstract List getItemsByUnitId(String unit_id)
    throws Exception;

  public abstract List getItems(XMLData data)
    throws Exception;

  /**
   * Paged form of the item query: pageIndex and pageCount travel with an XMLData condition, and
   * the page comes back as one XMLData rather than a List. The Operation exposes it as an overload
   * of getItems.
   */
  public abstract XMLData getItemswithsub(int pageIndex, int pageCount, XMLData xmldata)
    throws Exception;

  /**
   * The returned String is what the Operation hands back to its caller as chr_id. updateBaseInfo
   * returns the same kind of value.
   */
  public abstract String createBaseInfo(XMLData xmldata, String module_id)
    throws Exception;

  public abstract String updateBaseInfo(XMLData xmldata, String module_id)
    throws Exception;

  public abstract void deleteUnitItem(XMLData xmldata, String module_id)
    throws Exception;

  public abstract void saveorUpdateUntaxFileProof(XMLData xmlData)
    throws Exception;

  public abstract List findUntaxFileproofsByUnititemID(String unititemId)
    throws Exception;

  public abstract void saveorUpdateUntaxBillform(XMLData xmlData)
    throws Exception;

  public abstract List findUntaxBillformByUnititemID(String unititemId)
    throws Exception;

  public abstract void saveorUpdateUntaxUserInfo(XMLData xmlData)
    throws Exception;

  public abstract List findUntaxUserInfoByUnititemID(String unititemId)
    throws Exception;

  public abstract void saveorUpdateUntaxBankInfo(XMLData xmlData)
    throws Exception;

  public abstract List findUntaxBankInfoByUnititemID(String unititemId)
    throws Exception;

  public abstract List getAllbank()
    throws Exception;

  public abstract void saveorUpdateUntaxAccreditInfo(XMLData xmlData)
    throws Exception;

  public abstract List findUntaxAccreditInfoByUnititemID(String unititemId)
    throws Exception;

  public abstract void saveorUpdateUntaxTopdownAllotInfo(XMLData xmlData)
    throws Exception;

  public abstract XMLData findUntaxTopdownAllotByUnititemID(String unititemId)
    throws Exception;

  public abstract List findUntaxTopdownAllotDetailInfoByUnititemID(String levelId)
    throws Exception;

  public abstract List getAllTopDownAllots()
    throws Exception;

  public abstract void saveorUpdateUntaxWholeAllots(XMLData xmlData)
    throws Exception;

  /**
   * stringlist is a second input that the Operation passes through unchanged from its own caller.
   */
  public abstract List findUntaxWholeAllotsByUnititemID(String unititemId, List stringlist)
    throws Exception;

  public abstract void audit(XMLData xmldata)
    throws Exception;

  public abstract void back(XMLData data)
    throws Exception;

  public abstract List getUserInfoByIen_id(String ien_id)
    throws Exception;

  public abstract boolean unAudited(XMLData xmlData)
    throws Exception;

  /**
   * Takes six strings and returns a boolean. The Operation fills the last slot, named ull_date
   * here, from its parameter named enable_usedate, so the argument order must stay in step on both
   * sides.
   */
  public abstract boolean getSameItems(String ien_id, String item_id, String chr_id, String begin_time, String end_time, String ull_date)
    throws Exception;

  public abstract XMLData getBasicInfoByUnititemID(String chr_id)
    throws Exception;

  public abstract boolean batchSetBasicInfo(List alldata, String module_id)
    throws Exception;

  public abstract List getAllItems()
    throws Exception;

  public abstract boolean batchSetOthers(XMLData alldata)
    throws Exception;

  public abstract XMLData getTask(String module_id)
    throws Exception;

  public abstract List getAllItemWithoutState(XMLData xmldata)
    throws Exception;

  public abstract void destroy(XMLData data)
    throws Exception;

  public abstract void InsertBillForm(String sMain_id)
    throws Exception;

  public abstract void InsertBank(String sMain_id)
    throws Exception;

  public abstract void InsertAccredit(String sMain_id)
    throws Exception;

  public abstract String getunititemisend(String chr_id)
    throws Exception;

  public abstract String getUniformFlag()
    throws Exception;

  public abstract List getLevel_divset(String itemSet)
    throws Exception;

  public abstract String getUniformSwitch()
    throws Exception;

  /**
   * The batch setters share one shape: a List of item ids, a value, and an int status. The
   * Operation also uses that status to choose which of them to call. batchAccflagByItem takes its
   * value as an int instead of a String.
   */
  public abstract void bacthBsByItem(List item_id, String element, int status)
    throws Exception;

  public abstract void bacthMkByItem(List item_id, String element, int status)
    throws Exception;

  public abstract void batchInBSByItem(List item_id, String element, int status)
    throws Exception;

  public abstract void batchChangeKindByItem(List item_id, String element, int status)
    throws Exception;

  public abstract void batchInADByitem(List item_id, String element, int status)
    throws Exception;

  public abstract void batchAccflagByItem(List item_id, int accflag, int status)
    throws Exception;

  public abstract void batchInAccountByIen(List item_id, String element, int status)
    throws Exception;

  /**
   * Paged like getItemswithsub, with pageIndex, pageCount and an XMLData condition. The Operation
   * forwards it without a try block.
   */
  public abstract XMLData getItemsByIen(int pageIndex, int pageCount, XMLData condition)
    throws Exception;

  public abstract void inputChargeCode(String unititemid,String itemCode) throws Exception;
  
}
