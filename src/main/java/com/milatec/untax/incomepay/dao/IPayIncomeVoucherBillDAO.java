package com.milatec.untax.incomepay.dao;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;

import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxIncomePaybill;

/** 
 * 收入缴款登记
 * 
 */
public interface IPayIncomeVoucherBillDAO {

    /**
     * API
     * find DTO by id
     * @param id
     * @return PayIncomeVoucherBillDTO
     *          id对应的实例对象
     */
    public PayIncomeVoucherBillDTO findDTOByid(String id);

    /**
     * API
     * load payIncomeVoucherBills
     * @param where WhereObject where
     * @param values  Object[] variable values
     * @param fPaginationDTO   FPaginationDTO
     * @return List
     *          表IUntaxIncomePayBill对应的实例对象组成的集合
     */
    public List loadPayIncomeVoucherBillDTO(WhereObject where,
            Object[] values, FPaginationDTO fPaginationDTO);  
    
    /**
     * API
     * load payIncomeVoucherBill
     * where语句包含明细表的信息..
     * @param where WhereObject where
     * @param values  Object[] variable values
     * @param fPaginationDTO   FPaginationDTO
     * @return List
     *         表IUntaxIncomePayBill对应的实例对象组成的集合
     */
    public List loadPayIncomeVoucherBillSingleDTO(WhereObject where,
            Object[] values, FPaginationDTO fPaginationDTO);    
    
    /**
     * API
     * load payIncomeVoucherBills
     * @param where WhereObject where
     * @param values  Object[] variable values
     * @param fPaginationDTO   FPaginationDTO
     * @return List
     *           表IUntaxIncomePayBill对应的实例对象组成的集合
     */
    public List loadPayIncomeVoucherBillXml(WhereObject where,
            Object[] values, FPaginationDTO fPaginationDTO);
    
    /**
     * API
     * loadPayIncomeVoucherBillCount
     * @param where WhereObject where
     * @param values  Object[] variable values
     * @return int
     *            满足条件的记录条数
     */
    public int loadPayIncomeVoucherBillCount(WhereObject where,
            Object[] values);
    
    /**
     * find by id
     * @param id
     * @return Object
     *            id对应的实例对象
     */
    public UntaxIncomePaybill findById(String id);
    
    /**
     * delete
     * @param ids
     */
    public void delete(String[] ids);
    
    /**
     * delete
     * @param list
     */
    public void delete(List list);
    
    /**
     * insert payIncomeVoucherBill
     * @param payIncomeVoucherBill UntaxIncomePaybill
     */
    public void insert(UntaxIncomePaybill payIncomeVoucherBill);
    
    /**
     * update
     * @param payIncomeVoucherBill UntaxIncomePaybill
     */
    public void update(UntaxIncomePaybill payIncomeVoucherBill);
    
    /**
     * batch insert
     * 批量插入
     * @param list
     */
    public void batchInsert(List list);
    
    /**
     * batch update
     * @param list
     */
    public void batchUpdate(List list);
    
    /**
     * 加载收入缴款凭证登记信息及明细.
     * @param where
     * @param values
     * @param fPaginationDTO
     * @return
     */
    public Map loadPayIncomeVoucherBillXmlWithDetails(WhereObject where, Object[] values, FPaginationDTO fPaginationDTO);
   
}
