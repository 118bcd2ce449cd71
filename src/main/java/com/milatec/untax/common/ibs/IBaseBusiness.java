/*
 * Contract for a business service whose operations mostly take and return raw Lists, often
 * together with a CurrentUser. It covers bill creation from data lists, workflow steps, voucher
 * element matching, balance and enterprise queries, and XML import. An implementation also carries
 * an IVoucherService reachable through getVoucher and setVoucher.
 */
package com.milatec.untax.common.ibs;

import com.milatec.pf.gl.dto.FCtrlRecordDTO;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.untax.common.bean.CreateBillParameter;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.bean.PageListBean;
import com.milatec.untax.common.util.WhereObject;

import java.io.InputStream;
import java.util.List;

public interface IBaseBusiness
{
  public List doCreateBillAndDetail(List dataList, CreateBillParameter parameter, CurrentUser user);

  public List doGetGroupDataByCoa(List dataList, CreateBillParameter parameter, CurrentUser user);

  public List doCreateBillByDetail(List dataList, CreateBillParameter parameter, CurrentUser user);

  /**
   * doWorkFlowNoSave shares this signature; the two boolean flags are unnamed, so their meaning
   * rests with the implementation.
   */
  public List doWorkFlow(CurrentUser user, String operation, List dataList, boolean flag1, boolean flag2);

  public List doWorkFlowNoSave(CurrentUser user, String operation, List dataList, boolean flag1, boolean flag2);

  public List LoadWFLog(String code, String id);

  public List getSequence(String sequenceName);

  public List getMatchedELECODEToList(List dataList, boolean flag);

  public FVoucherDTO getMatchedELECODE(FVoucherDTO voucher, boolean flag);

  public boolean fillDto(Object dto);

  public int getCurrentMonth();

  public List downLoadFile(String fileName);

  public List doTryFixedValue(CurrentUser user, List dataList);

  /**
   * Paged query: a WhereObject filter and an FPaginationDTO page yield a PageListBean.
   */
  public PageListBean loadBalance(CurrentUser user, WhereObject where, FPaginationDTO page);

  public IVoucherService getVoucher();

  public void setVoucher(IVoucherService voucher);

  /**
   * The only member here declared to throw a checked Exception, so callers must catch or declare
   * it.
   */
  public void doAdmitXMLByStream(InputStream input, CurrentUser user, String type)
    throws Exception;

  public List getOtherCoaListDataByCoaID(String sourceCoaId, String targetCoaId, List dataList, boolean flag);

  public List getOtherCoaListData(String coaId, List dataList, boolean flag);

  public void generateIdAndNameByCode();

  public void updateRcid();

  public int getCurrentPlanMonth();

  public FCtrlRecordDTO getIncomeRecord(CurrentUser user, FVoucherDTO voucher, FPaginationDTO page);

  public List loadEnterprise(String condition);

  public boolean modifyEnterprise(List enterprises);

  public boolean modifyBatchEnterprise(String value1, String value2, String value3);

  public String generate();

  public String getLicense();

  public List loadAccountType(WhereObject where);
}
