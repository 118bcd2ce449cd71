package com.milatec.untax.incomepay.ibs;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.common.bean.PayIncomeParam;

import java.util.List;

/**
 * <p>Description: 业务逻辑接口</p>
 *
 */
public interface IPayIncomeBusiness {

    /**
     * 加载拨款主表数据列表（带流程）
     * @param user
     * @param whereO
     * @param aState
     * @param pageSet
     * @return
     */
    public List loadPayIncomeVoucher(CurrentUser user, WhereObject whereO, String aState, FPaginationDTO pageSet);

    /**
     * 加载拨款主表数据行数（带流程）
     * @param user
     * @param whereO
     * @param aState
     */
    public int loadPayIncomeVoucherCount(CurrentUser user, WhereObject whereO, String aState);

    /**
     * 加载拨款主表数据行数（不带流程）
     * @param user
     * @param whereO
     * @param pageSet
     */
    public int loadPayIncomeVoucherCountNoWf(CurrentUser user, WhereObject whereO, FPaginationDTO pageSet);

    /*
     * 加载拨款主表数据（不带流程）
     */
    public   List loadPayIncomeVoucherNoWf(CurrentUser user,WhereObject whereO,FPaginationDTO pageSet);

    /*
     * 加载拨款明细数据（带流程）
     */
    public List loadPayIncomeVoucherDetail1(String voucherId, boolean isBlankState);

    /**
     * 加载拨款明细数据（不带流程）
     * @return
     */
    public List loadPayIncomeVoucherDetailInfo();

    /**
     * 查找out数据
     * @param user
     * @param sql
     * @return
     */
    public List loadDataBySql(CurrentUser user,String sql);

    /**
     * 带关联关系的查询语句
     * @param user
     * @param wo
     * @param securityRule
     * @param pageSet
     * @param ascOrDesc
     * @return
     */
    public List loadPayReqByValueSet(CurrentUser user, WhereObject wo, String securityRule, FPaginationDTO pageSet, boolean ascOrDesc);

    /*
     * 加载拨款通知书单主表的数据
     */
    public List loadPayIncomeVoucherBill(CurrentUser user,String billID,String billState,FPaginationDTO pageSet);

    /*
     * 加载拨款通知书单明细表的数据
     */
    public List loadPayIncomeVoucherBillAsDetail(CurrentUser user, WhereObject obj, FPaginationDTO pageSet);

    /*
     * 加载拨款通知书单主表的数量之和
     */
    public int loadPayIncomeVoucherBillCount(CurrentUser user,WhereObject whereCondition,String aState);

    /*
     * 加载拨款通知书单明细表的数量
     */
    public int loadPayIncomeVoucherBillCountNoWf(CurrentUser user, WhereObject whereObj, String aState);

    /*
     *拨款增加按钮，保存单据信息
     */
    public boolean insertPayIncomeVoucher(List detailData,CurrentUser user);

    /**
     * 拨款审核按钮
     * @param operationLists
     * @param operationName
     * @param user
     */
    public void doCheckPayIncomeVoucher(List operationLists,String operationName,CurrentUser user);

    /**
     * 拨款生成通知单主表按钮
     * @param operationLists
     * @param operationName
     * @param user
     */
    public String doCheckPayIncomeVoucherBill(List operationLists, String operationName, CurrentUser user);

    /*
     * 通知单主表撤销操作
     */
    public boolean doCancelCheckPayIncomeVoucherBill(List operationLists, String operationName, CurrentUser user);

    /**
     * 拨款退回按钮
     * @param operationLists
     * @param operationName
     * @param user
     * @return true:退回成功；false：退回失败
     */
    public boolean doSendbackPayIncomeVoucher(List operationLists, String operationName, CurrentUser user);

    /*
     * 拨款通知单打印
     */
    public boolean doPrintPayIncomeVoucherBill(List billPrint,CurrentUser user,int pageBegin,int printCount);

    /**
     * 拨款删除按钮
     * @param operationLists
     * @param user
     */
    public boolean deletePayIncomeVoucher(List operationLists,CurrentUser user);

    /**
     * 拨款作废按钮
     * @param operationLists
     * @param user
     * @return true：作废成功；false：作废失败
     */
    public boolean doBlankoutPayIncomeVoucher(List operationLists,CurrentUser user);

    /*
     * 拨款撤销操作
     */
    public boolean doCancelCheckPayIncomeVoucher(List operationLists, String operationName, CurrentUser user);

    /*
     * 拨款修改按钮
     */
    public boolean modifyPayReq(List detailData, List masterListData, CurrentUser user) ;

    /**
     * 根据条件返回拼接的sql语句（转移余额数据查询）
     * @param user
     * @param whereO
     * @param tableWhere
     * @param detailWhere
     * @return
     */
    public WhereObject figureLoadPayIncomeSql(CurrentUser user, WhereObject whereO, String tableWhere, boolean detailWhere);

    /*
     * 拨款通知书单取消打印
     */
    public boolean doCancelPrintPayIncomeVoucherBill(List operationLists,CurrentUser user,int pageEnd);

    /**===================================================转移余额处理====================================================*/

    /**
     * 转移余额生成
     * @param user
     * @param svID
     * @param orgID
     * @param year
     * @param month
     * @param type
     * @return
     */
    public List loadPayTransferIncomeBalance(CurrentUser user, String svID, String orgID, String year, String month, int type);

    /*
     *类型余额的查询
     */
    public List loadPAIncomeBalanceByFlag(WhereObject whereObj, FPaginationDTO  pageSet, int type);

    /*
     * 记录条数
     */
    public int loadPAIncomeBalIntByFlag(int type);


    /**
     * Writes edited balance rows. The balance input panel passes the XMLData rows it collected as
     * changed, and its flag as type: 1 for rows keyed by 执收单位, 2 for rows keyed by 预算收入项目. That
     * caller ignores the returned boolean.
     */
    public boolean saveOrUpdateBalance(List list, int type);

    /**
     * Unlike the boolean-returning batch method above, failures here arrive as a checked
     * Exception, so callers must catch or propagate them.
     */
    public Object saveBalance(Object obj, PayIncomeParam payIncomeParam) throws Exception;

    /**
     * Same contract as saveBalance: a failure is reported by a checked Exception, not by the
     * returned object.
     */
    public Object updateBalance(Object obj, PayIncomeParam payIncomeParam) throws Exception;

    /**
     * Unpaged counterpart of loadPAIncomeBalanceByFlag: it takes only a WhereObject, with no type
     * and no FPaginationDTO.
     */
    public List loadPAIncomeBalance(WhereObject where);

    /**
     * Returns nothing, so the caller cannot learn from the result whether anything was removed.
     */
    public void deleteBalance(Object object);

    /**
     * Like the other batch operations here, it takes the selected rows plus the current user and
     * reports the outcome as a boolean.
     */
    public boolean doCreateCollectedBillbyVoucher(List operationLists, CurrentUser user);

    public List getDefaultAccount (WhereObject where);

    /**
     * This method and getCollectionbyGroup share one signature: a bill id plus an FPaginationDTO,
     * so results are fetched one page at a time.
     */
    public List getCollectionbyDetail(String billid, FPaginationDTO pageSet);

    public List getCollectionbyGroup(String billid, FPaginationDTO pageSet);

    /**
     * Takes its criteria as an XMLData row rather than a WhereObject.
     */
    public List getPaybillDetail(XMLData xml);

}
