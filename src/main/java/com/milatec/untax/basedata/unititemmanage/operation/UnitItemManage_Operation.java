/*
 * Forwards unit item operations to one IBS_UnitItemManage implementation, which the constructor
 * fetches by bean name from a bean factory loaded from an XML config path. Every method reaches
 * the service through that single field, so no call can be made before construction finishes. Most
 * methods pass their arguments through unchanged and only differ in how they treat exceptions. The
 * bacthElement methods are the exception to this: each one reads its status argument and picks a
 * service batch method to call. Any status value that is not listed makes that method do nothing
 * and return normally.
 */
package com.milatec.untax.basedata.unititemmanage.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.unititemmanage.ibs.IBS_UnitItemManage;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Thin front for IBS_UnitItemManage with two error styles. Most read calls catch any
 * exception, print it, and return null; save, update and delete calls print and rethrow. From
 * audit onward the calls let exceptions reach the caller. All of them declare throws Exception.
 */
public class UnitItemManage_Operation
{
  /**
   * Assigned only in the constructor. If the bean lookup or the cast fails, the constructor throws
   * and no instance exists, so this field is never null in a built object.
   */
  private IBS_UnitItemManage unitItemService;

  public UnitItemManage_Operation()
  {
    // The config path and the bean name on the next line must match an entry in that XML file. The
    // bean must also implement IBS_UnitItemManage, or the cast throws ClassCastException.
    BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/unititemmanage/conf/UnitItemManage_Conf.xml");
    this.unitItemService = ((IBS_UnitItemManage)factory.getBean("UnTax.UnitItemManage_Service"));
  }

  public List getAllBinessUnits()
    throws Exception
  {
    // Stays null if the service throws. A null return therefore means either a failed call or a
    // null result from the service, and callers must check for null before using the list.
    List list = null;
    try {
      list = this.unitItemService.getAllBinessUnits();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return list;
  }

  public XMLData getBasicInfoBy2Id(String item_id, String unit_id)
    throws Exception
  {
    try
    {
      // Returning inside the try means the trailing return null is reached only on the catch path,
      // after the stack trace is printed.
      return this.unitItemService.getBasicInfoBy2Id(item_id, unit_id);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public List getItems(XMLData data)
    throws Exception
  {
    try
    {
      return this.unitItemService.getItems(data);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * No try here, because the service method declares no checked exception. Any runtime exception
   * goes straight to the caller.
   */
  public XMLData getItemById(String str_id)
  {
    return this.unitItemService.getItemById(str_id);
  }

  /**
   * Overloads getItems with paging, but calls getItemswithsub rather than the service's getItems.
   * Like the other reads, it returns null after printing the trace on failure.
   */
  public XMLData getItems(int pageIndex, int pageCount, XMLData xmldata)
    throws Exception
  {
    try
    {
      return this.unitItemService.getItemswithsub(pageIndex, pageCount, xmldata);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public String createBaseInfo(XMLData xmldata, String module_id)
    throws Exception
  {
    // Returned only when the service call succeeds; a failure is printed and rethrown.
    String chr_id = "";
    try {
      chr_id = this.unitItemService.createBaseInfo(xmldata, module_id);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    return chr_id;
  }

  public String updateBaseInfo(XMLData xmldata, String module_id)
    throws Exception
  {
    // Same as createBaseInfo: a service failure is printed and rethrown.
    String chr_id = "";
    try {
      chr_id = this.unitItemService.updateBaseInfo(xmldata, module_id);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    return chr_id;
  }

  public void deleteUnitItem(XMLData xmldata, String module_id)
    throws Exception
  {
    try
    {
      // Failures are printed and rethrown, so a caller can tell a failed delete from a
      // successful one.
      this.unitItemService.deleteUnitItem(xmldata, module_id);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public void saveorUpdateUntaxFileProof(XMLData xmlData)
    throws Exception
  {
    try
    {
      // Same handling as deleteUnitItem. The save methods below all rethrow when the service
      // fails.
      this.unitItemService.saveorUpdateUntaxFileProof(xmlData);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Like every find method in this class, a service failure becomes a printed trace and a null
   * List, not an exception for the caller.
   */
  public List findUntaxFileproofsByUnititemID(String unititemId)
    throws Exception
  {
    List list = null;
    try {
      list = this.unitItemService.findUntaxFileproofsByUnititemID(unititemId);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  public void saveorUpdateUntaxBillform(XMLData xmlData) throws Exception
  {
    try {
      this.unitItemService.saveorUpdateUntaxBillform(xmlData);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public List findUntaxBillformByUnititemID(String unititemId)
    throws Exception
  {
    List list = null;
    try {
      list = this.unitItemService.findUntaxBillformByUnititemID(unititemId);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  public void saveorUpdateUntaxUserInfo(XMLData xmlData)
    throws Exception
  {
    try
    {
      this.unitItemService.saveorUpdateUntaxUserInfo(xmlData);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public List findUntaxUserInfoByUnititemID(String unititemId)
    throws Exception
  {
    List list = null;
    try {
      list = this.unitItemService.findUntaxUserInfoByUnititemID(unititemId);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  public void saveorUpdateUntaxBankInfo(XMLData xmlData) throws Exception
  {
    try {
      this.unitItemService.saveorUpdateUntaxBankInfo(xmlData);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public List findUntaxBankInfoByUnititemID(String unititemId)
    throws Exception
  {
    List list = null;
    try {
      list = this.unitItemService.findUntaxBankInfoByUnititemID(unititemId);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  public List getAllbank()
    throws Exception
  {
    List list = null;
    try
    {
      list = this.unitItemService.getAllbank();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return list;
  }

  public void saveorUpdateUntaxAccreditInfo(XMLData xmlData) throws Exception
  {
    try {
      this.unitItemService.saveorUpdateUntaxAccreditInfo(xmlData);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public List findUntaxAccreditInfoByUnititemID(String unititemId)
    throws Exception
  {
    List list = null;
    try {
      list = this.unitItemService.findUntaxAccreditInfoByUnititemID(unititemId);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  public void saveorUpdateUntaxTopdownAllotInfo(XMLData xmlData) throws Exception
  {
    try
    {
      this.unitItemService.saveorUpdateUntaxTopdownAllotInfo(xmlData);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns an XMLData rather than a List, but follows the same rule: null when the service
   * throws.
   */
  public XMLData findUntaxTopdownAllotByUnititemID(String unititemId) throws Exception
  {
    XMLData xmldata = null;
    try {
      xmldata = this.unitItemService.findUntaxTopdownAllotByUnititemID(unititemId);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return xmldata;
  }

  public List findUntaxTopdownAllotDetailInfoByUnititemID(String levelId)
    throws Exception
  {
    List list = null;
    try {
      list = this.unitItemService.findUntaxTopdownAllotDetailInfoByUnititemID(levelId);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  public List getAllTopDownAllots() throws Exception
  {
    List list = null;
    try {
      list = this.unitItemService.getAllTopDownAllots();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  public void saveorUpdateUntaxWholeAllots(XMLData xmlData) throws Exception {
    try {
      this.unitItemService.saveorUpdateUntaxWholeAllots(xmlData);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * stringlist goes to the service untouched, so its meaning is set entirely by the
   * implementation.
   */
  public List findUntaxWholeAllotsByUnititemID(String unititemId, List stringlist)
    throws Exception
  {
    List list = null;
    try {
      list = this.unitItemService.findUntaxWholeAllotsByUnititemID(unititemId, stringlist);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * From here on, calls other than the Insert ones have no try block. A service exception reaches
   * the caller with no trace printed here, so logging it falls to the caller.
   */
  public void audit(XMLData xmldata) throws Exception
  {
    this.unitItemService.audit(xmldata);
  }

  public void back(XMLData data) throws Exception
  {
    this.unitItemService.back(data);
  }

  public List getUserInfoByIen_id(String ien_id) throws Exception
  {
    return this.unitItemService.getUserInfoByIen_id(ien_id);
  }

  public boolean unAudited(XMLData xmlData) throws Exception
  {
    return this.unitItemService.unAudited(xmlData);
  }

  /**
   * enable_usedate fills the service's last parameter. The boolean result is returned as is, with
   * no handling of failure.
   */
  public boolean getSameItems(String ien_id, String item_id, String chr_id, String begin_time, String end_time, String enable_usedate)
    throws Exception
  {
    return this.unitItemService.getSameItems(ien_id, item_id, chr_id, begin_time, end_time, enable_usedate);
  }

  public XMLData getBasicInfoByUnititemID(String chr_id) throws Exception
  {
    return this.unitItemService.getBasicInfoByUnititemID(chr_id);
  }

  public List getAllItems() throws Exception
  {
    return this.unitItemService.getAllItems();
  }

  /**
   * The boolean comes straight from the service. An exception is not turned into false; it
   * propagates to the caller.
   */
  public boolean batchSetBasicInfo(List alldata, String module_id) throws Exception
  {
    return this.unitItemService.batchSetBasicInfo(alldata, module_id);
  }

  public boolean batchSetOthers(XMLData alldata) throws Exception {
    return this.unitItemService.batchSetOthers(alldata);
  }

  public XMLData getTask(String module_id) throws Exception
  {
    return this.unitItemService.getTask(module_id);
  }

  public List getAllItemWithoutState(XMLData xmldata) throws Exception
  {
    return this.unitItemService.getAllItemWithoutState(xmldata);
  }

  public void destroy(XMLData data) throws Exception
  {
    this.unitItemService.destroy(data);
  }

  /**
   * The Insert* calls are wrapped again: a failure is printed and rethrown.
   */
  public void InsertBillForm(String sMain_id) throws Exception
  {
    try {
      this.unitItemService.InsertBillForm(sMain_id);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public void InsertBank(String sMain_id) throws Exception
  {
    try {
      this.unitItemService.InsertBank(sMain_id);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public void InsertAccredit(String sMain_id) throws Exception
  {
    try {
      this.unitItemService.InsertAccredit(sMain_id);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public String getunititemisend(String chr_id) throws Exception
  {
    return this.unitItemService.getunititemisend(chr_id);
  }

  public String getUniformFlag() throws Exception
  {
    return this.unitItemService.getUniformFlag();
  }

  public List getLevel_divset(String sItem_id) throws Exception
  {
    return this.unitItemService.getLevel_divset(sItem_id);
  }

  public String getUniformSwitch()
    throws Exception
  {
    return this.unitItemService.getUniformSwitch();
  }

  /**
   * status both selects the service call and is passed on to it. With status 0 this calls
   * batchInADByitem and with status 1 it calls batchInAccountByIen, each with element1 as the
   * value. For example, status 2 matches no case, so nothing is called and the method returns
   * without error.
   */
  public void bacthElement1ByItem(List item_id, String element1, int status)
    throws Exception
  {
    switch (status) {
    case 0:
      this.unitItemService.batchInADByitem(item_id, element1, status);
      break;
    case 1:
      this.unitItemService.batchInAccountByIen(item_id, element1, status);
      break;
    }
  }

  /**
   * Only status 0 has a case, which calls bacthMkByItem. Status 1 or any other value falls out of
   * the switch with no service call and no exception.
   */
  public void bacthElement2ByItem(List item_id, String element2, int status)
    throws Exception
  {
    switch (status) {
    case 0:
      this.unitItemService.bacthMkByItem(item_id, element2, status);
      break;
    }
  }

  /**
   * Only status 0 acts, calling batchInBSByItem with element3. Any other status is silently
   * ignored.
   */
  public void bacthElement3ByItem(List item_id, String element3, int status)
    throws Exception
  {
    switch (status) {
    case 0:
      this.unitItemService.batchInBSByItem(item_id, element3, status);
      break;
    }
  }

  /**
   * Only status 0 acts, calling batchChangeKindByItem with element4. Any other status is silently
   * ignored.
   */
  public void bacthElement4ByItem(List item_id, String element4, int status)
    throws Exception
  {
    switch (status) {
    case 0:
      this.unitItemService.batchChangeKindByItem(item_id, element4, status);
      break;
    }
  }

  /**
   * element5 is an int and is passed as the service's accflag argument. As in the methods above,
   * only status 0 leads to a call.
   */
  public void bacthElement5ByItem(List item_id, int element5, int status)
    throws Exception
  {
    switch (status) {
    case 0:
      this.unitItemService.batchAccflagByItem(item_id, element5, status);
      break;
    }
  }

  /**
   * Only status 1 acts. It reaches the same service method, batchInAccountByIen, as the status 1
   * branch of bacthElement1ByItem, and status 0 here does nothing.
   */
  public void bacthElement6ByIen(List item_id, String element6, int status)
    throws Exception
  {
    switch (status) {
    case 1:
      this.unitItemService.batchInAccountByIen(item_id, element6, status);
      break;
    }
  }

  /**
   * Paged query forwarded as is, so a service exception reaches the caller instead of being turned
   * into null.
   */
  public XMLData getItemsByIen(int pageIndex, int pageCount, XMLData condition)
    throws Exception
  {
    return this.unitItemService.getItemsByIen(pageIndex, pageCount, condition);
  }
  
  /**
   * 为单位项目录入代码
   */
  public void inputChargeCode(String unititem,String code) throws Exception {
	  
	  // The arguments keep their order, unit item id first and code second. Any exception from the
	  // service reaches the caller unchanged.
	  this.unitItemService.inputChargeCode(unititem, code);
  }
}
