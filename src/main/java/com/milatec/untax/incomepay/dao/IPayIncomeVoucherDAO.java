package com.milatec.untax.incomepay.dao;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.untax.common.util.ValueListMap;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;

import java.util.List;

import mappingfiles.untax.UntaxIncomePaybillDetail;

/** 
 * 收入缴款凭证业务类
 * 
 */
public interface IPayIncomeVoucherDAO {

    /**
     * API
     * find DTO by id
     * @param id
     * @return PayIncomeVoucherDTO
     *   id对应的实例对象
     */
    public PayIncomeVoucherDTO findDTOByid(String id);

    /**
     * API
     * load payIncomeVouchers
     * @param where WhereObject where
     * @param values  Object[] variable values
     * @param fPaginationDTO   FPaginationDTO
     * @return List
     *   表IUntaxIncomePayBillDetail对应的实例对象组成的集合
     */
    public List loadPayIncomeVoucherDTO(WhereObject where,
            Object[] values, FPaginationDTO fPaginationDTO);
    
    /** 获取缴款凭证登记详细信息
     * API
     * load payIncomeVouchers
     * @param where WhereObject 
     * @param values Object[] 
     * @param fPaginationDTO FPaginationDTO
     * @return List 
     *  表IUntaxIncomePayBillDetail对应的实例对象组成的集合
     */
    public List loadPayIncomeVoucherXml(WhereObject where,
            Object[] values, FPaginationDTO fPaginationDTO);
    
    /**
     * find by id
     * @param id
     * @return Object
     *   id对应的实例对象
     */
    public UntaxIncomePaybillDetail findById(String id);
    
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
     * insert payIncomeVoucherDetail
     * @param payIncomeVoucherDetail UntaxIncomePaybillDetail
     */
    public void insert(UntaxIncomePaybillDetail payIncomeVoucherDetail);
    
    /**
     * update
     * @param payIncomeVoucherDetail UntaxIncomePaybillDetail
     */
    public void update(UntaxIncomePaybillDetail payIncomeVoucherDetail);
    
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
     * API
     * load payIncomeVouchers
     * @param where WhereObject 
     * @param values Object[] 
     * @param fPaginationDTO FPaginationDTO
     * @return ValueListMap  
     *           收入缴款凭证登记信息和关联登记子表信息集合
     */
    public ValueListMap loadPayIncomeVoucherXmlAll(WhereObject where,
            Object[] values, FPaginationDTO fPaginationDTO);
    
    /**
     * Takes raw SQL text and a single Object of values, unlike the Object[] values used by the
     * other loaders in this interface.
     */
    public List findBySql(String sql, Object values);
    
    /**
     * 重新设置缴款凭证登记的已缴款的标志.
     * @param data
     */
    public void setIsend(List data);
    
    /**
     * 加载收入转账余额
     * @param where
     * @return
     */
    public List loadPayTransferIncomeBalance(WhereObject where) ;
    /**
     * Counts matching rows with the same where and values as loadPayIncomeVoucherDTO but no
     * pagination; pass the same arguments to pair a total with a page of results.
     */
    public int loadPayIncomeVoucherCount(WhereObject where,
            Object[] values) ;
}
