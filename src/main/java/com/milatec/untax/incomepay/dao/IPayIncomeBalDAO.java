package com.milatec.untax.incomepay.dao;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.common.bean.PayIncomeParam;

import java.util.List;

/** 
 * 收入缴款余额查询类
 * 
 */
public interface IPayIncomeBalDAO {

	/**
	 * API
     * load payIncome balance
     * @param where WhereObject 
     * @param fPaginationDTO FPaginationDTO
     * @return List
     *  表IUntaxIncomePayBalance对应的实例对象组成的集合
     */
    public List loadPayIncomeBalXMLByFlag(WhereObject where,
            FPaginationDTO fPaginationDTO,Object[] values,int flags);
    
    /**
     * load payIncome balance
     * @param where WhereObject 
     * @return List
     *  表IUntaxIncomePayBalance对应的实例对象组成的集合
     */
    public List loadPayIncomeBalXML(WhereObject where);
    /**
     * Takes the where condition together with a PayIncomeParam, which carries is_ctrl and
     * voucher_table_name, and returns a single XMLData.
     */
    public XMLData loadBusinessTableData(WhereObject where, PayIncomeParam param);
    /**
     * Count counterpart of loadPayIncomeBalXMLByFlag: same values and flags, but no where object
     * or pagination.
     */
    public int loadPayIncomeBalIntByFlag(Object[] values, int flags);
    /**
     * Saves or updates the whole balance list in one call; the boolean reports the outcome.
     */
    public boolean doSaveOrUpdateBal(List balList);
    
    /**
     * 加载收入转账结算账户期初浮余额
     * @param orgId 业务发生机构主键
     * @param payPeriod 缴款期间
     * @return 结算账户期初浮余额数据
     */
    public List loadPayTransferSettledAccountBalance(String orgId, String payPeriod);
    
    /**
     * 加载收入转账未结算账户期初浮余额
     * @param currentUser 
     * @param orgId 业务发生机构主键
     * @param payPeriod 缴款期间
     * @param isShowAll 显示所有期间
     * @return 未结算账户期初浮余额数据
     */
    public List loadPayTransferUnsettledAccountBalance(CurrentUser currentUser, String orgId, String payPeriod, String isShowAll);

}
