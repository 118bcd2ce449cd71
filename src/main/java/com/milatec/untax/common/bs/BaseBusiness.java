package com.milatec.untax.common.bs;

import com.milatec.pf.gl.dto.FCtrlRecordDTO;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.common.bean.CreateBillParameter;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.bean.PageListBean;
import com.milatec.untax.common.exception.BaseException;
import com.milatec.untax.common.exception.WorkFlowException;
import com.milatec.untax.common.ibs.IBaseBusiness;
import com.milatec.untax.common.util.WhereObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 公共业务操作类 (common.bs.baseBusiness): moves the bills of a module through the workflow.
 * Only the members the screens call do work; the others are not used by any joined screen.
 */
public class BaseBusiness implements IBaseBusiness
{
    private IVoucherService voucher;

    /** The business table the workflow records its tasks for. */
    private String tableName = "UNTAX_INCOME_PAYBILL";

    /**
     * Runs the user's current action (the button's actionType: INPUT, NEXT, RECALL, BACK ...) on
     * each voucher of the list and on the details it carries, in the user's module; a NEXT leaves
     * out the details whose flow has ended. A voucher without vou_id is taken by its id. Gives back
     * the list it was given.
     */
    public List doWorkFlow(CurrentUser user, String operation, List dataList, boolean flag1, boolean flag2)
    {
        try
        {
            String action = user.getActionType() == null ? "INPUT" : user.getActionType();
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
            List vouchers = new ArrayList();
            for (int i = 0; i < dataList.size(); i++)
            {
                FVoucherDTO dto = (FVoucherDTO) dataList.get(i);
                vouchers.add(voucher(dto));
                for (int j = 0; dto.getDetails() != null && j < dto.getDetails().size(); j++)
                {
                    FVoucherDTO detail = voucher(dto.getDetails().get(j));
                    if (!"NEXT".equals(action) || !workFlow.isEnd(tableName, detail.getVou_id()))
                        vouchers.add(detail);
                }
            }
            workFlow.doBatchAllProcessReturnObj(user.getModuleId(), user.getRoleId(), action,
                    user.getOperationName(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    operation, tableName, tableName, vouchers, flag1, flag2, false);
            return dataList;
        }
        catch (Exception e)
        {
            throw new WorkFlowException(e.getMessage(), e);
        }
    }

    /** The voucher of a DTO or of a detail row (XMLData), its vou_id being its id. */
    private static FVoucherDTO voucher(Object o) throws Exception
    {
        FVoucherDTO v = o instanceof FVoucherDTO ? (FVoucherDTO) o : new FVoucherDTO();
        if (v.getVou_id() == null || v.getVou_id().equals(""))
            v.setVou_id(o instanceof Map ? (String) ((Map) o).get("id") : BeanUtils.getProperty(o, "id"));
        return v;
    }

    public List doWorkFlowNoSave(CurrentUser user, String operation, List dataList, boolean flag1, boolean flag2)
    {
        return doWorkFlow(user, operation, dataList, flag1, flag2);
    }

    public int getCurrentMonth()
    {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public String generate()
    {
        return UUIDRandom.generate();
    }

    /** No licence can be had here: the licence check always refuses. */
    public String getLicense()
    {
        throw new BaseException("未取得授权许可！");
    }

    public IVoucherService getVoucher()
    {
        return voucher;
    }

    public void setVoucher(IVoucherService voucher)
    {
        this.voucher = voucher;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    private static UnsupportedOperationException unused()
    {
        return new UnsupportedOperationException("not used by the joined screens");
    }

    public List doCreateBillAndDetail(List dataList, CreateBillParameter parameter, CurrentUser user) { throw unused(); }
    public List doGetGroupDataByCoa(List dataList, CreateBillParameter parameter, CurrentUser user) { throw unused(); }
    public List doCreateBillByDetail(List dataList, CreateBillParameter parameter, CurrentUser user) { throw unused(); }
    public List LoadWFLog(String code, String id) { throw unused(); }
    public List getSequence(String sequenceName) { throw unused(); }
    public List getMatchedELECODEToList(List dataList, boolean flag) { throw unused(); }
    public FVoucherDTO getMatchedELECODE(FVoucherDTO voucher, boolean flag) { throw unused(); }
    public boolean fillDto(Object dto) { throw unused(); }
    public List downLoadFile(String fileName) { throw unused(); }
    public List doTryFixedValue(CurrentUser user, List dataList) { throw unused(); }
    public PageListBean loadBalance(CurrentUser user, WhereObject where, FPaginationDTO page) { throw unused(); }
    public void doAdmitXMLByStream(InputStream input, CurrentUser user, String type) throws Exception { throw unused(); }
    public List getOtherCoaListDataByCoaID(String sourceCoaId, String targetCoaId, List dataList, boolean flag) { throw unused(); }
    public List getOtherCoaListData(String coaId, List dataList, boolean flag) { throw unused(); }
    public void generateIdAndNameByCode() { throw unused(); }
    public void updateRcid() { throw unused(); }
    public int getCurrentPlanMonth() { throw unused(); }
    public FCtrlRecordDTO getIncomeRecord(CurrentUser user, FVoucherDTO voucher, FPaginationDTO page) { throw unused(); }
    public List loadEnterprise(String condition) { throw unused(); }
    public boolean modifyEnterprise(List enterprises) { throw unused(); }
    public boolean modifyBatchEnterprise(String value1, String value2, String value3) { throw unused(); }
    public List loadAccountType(WhereObject where) { throw unused(); }
}
