/*
 * Loads and persists income pay bills, the rows of untax_income_paybill that detail rows in
 * untax_income_paybill_detail point to through income_voucher_bill_id. Queries are native SQL
 * assembled from a WhereObject's alias, detail alias, relating alias and special SQL, then wrapped
 * for paging with boxUpSql and boxUpParam. Row maps are copied into DTOs with
 * PlatformTools.populate. Writes go through the Hibernate template on the UntaxIncomePaybill
 * entity, and DTO lists are first converted to entities by PlatformTools.dto2pojo. The list query
 * and the count query come from two separate methods with identical text, so the two must be kept
 * in step.
 */
package com.milatec.untax.incomepay.dao.hibernate;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.conf.PayIDGenerator;
import com.milatec.untax.common.dao.BaseDAO;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.dao.IPayIncomeVoucherBillDAO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxIncomePaybill;

import org.apache.commons.lang.StringUtils;

/**
 * Class Description Information Æ¾Ö¤DAO
 */
public class PayIncomeVoucherBillDAO extends BaseDAO implements IPayIncomeVoucherBillDAO {

    /**
     * ÖØÔØfindByid
     *
     * @param id String
     * @return PayIncomeVoucherBillDTO
     */
    public PayIncomeVoucherBillDTO findDTOByid(String id) {
        StringBuffer sb = new StringBuffer(
                "select * from vw_pay_income_voucher_bill where id = ?");
        List list = findBySql(sb.toString(), new Object[]{id});
        // No matching row gives null; otherwise only the first row is copied into the DTO.
        if (list.size() == 0) return null;
        PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
        PlatformTools.populate(dto, (Map) list.get(0));
        return dto;
    }

    /**
     * ²éÑ¯Æ¾Ö¤²¿·Ökey¡¢Something
     * key¶ÔÓ¦sql±äÁ¿
     * something¶ÔÓ¦parameter±äÁ¿
     *
     * @return List <PayIncomeVoucherBillDTO>·µ»Ø²éÑ¯½á¹û
     */
    public List loadPayIncomeVoucherBillDTO(WhereObject sql, Object[] parameter,
                                                    FPaginationDTO pageSet) {
        List result = new ArrayList();
        List list = loadPayIncomeVoucherBillXml(sql, parameter, pageSet);
        // One DTO per row, in the order the paged query returns them.
        for (int i = 0; i < list.size(); i++) {
            PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
            PlatformTools.populate(dto, (Map) list.get(i));
            result.add(dto);
        }
        return result;
    }

    /**
     * Loads the first bill joined with its voucher detail rows.
     */
    public List loadPayIncomeVoucherBillSingleDTO(WhereObject sql, Object[] parameter,
                                                    FPaginationDTO pageSet) {
        List result = new ArrayList();
        StringBuffer sb = new StringBuffer();
        if (sql != null) {
            // The relating alias is appended directly after the detail alias, so it must be empty
            // or carry its own leading comma. rownum=1 keeps at most one joined row, so the result
            // holds at most one bill even when that bill has several detail rows.
            sb.append("select ").append(sql.getAlias().trim()).append(".*")
                    .append(" from vw_pay_income_voucher_bill ").append(sql.getAlias())
                    .append(",pay_income_voucher ").append(sql.getDetailAlias())
                    .append(sql.getRelatingAlias())
                    .append(" where ").append(sql.getAlias().trim())
                    .append(".id = ").append(sql.getDetailAlias().trim())
                    .append(".income_voucher_bill_id  and rownum=1").append(sql.getSpecialSql());
        }
        // The query is wrapped for paging whether or not pageSet is null.
        List list = findBySql(boxUpSql(sb.toString()), boxUpParam(parameter, pageSet));
        for (int i = 0; i < list.size(); i++) {
            PayIncomeVoucherBillDTO dto = new PayIncomeVoucherBillDTO();
            PlatformTools.populate(dto, (Map) list.get(i));
            result.add(dto);
        }
        return result;
    }

    /**
     * ²éÑ¯Æ¾Ö¤
     * key¶ÔÓ¦sql±äÁ¿
     * something¶ÔÓ¦parameter±äÁ¿
     *
     * @param sql       WhereObject
     * @param parameter Object[]
     * @param pageSet   FPaginationDTO
     * @return List
     */
    public List loadPayIncomeVoucherBillXml(WhereObject sql, Object[] parameter,
                                                    FPaginationDTO pageSet) {
        String sQuery = figureLoadPayIncomeVoucherBillSql(sql);
        // The paging wrap is applied on every call, with pageSet passed as given.
        return findBySql(boxUpSql(sQuery), boxUpParam(parameter, pageSet));
    }

    /**
     * ÖØÔØloadPayIncomeVoucherBillCount
     *
     * @param where WhereObject
     * @return int
     */
    public int loadPayIncomeVoucherBillCount(WhereObject where, Object[] object) {
        // The count runs over the distinct bill query, so a bill joined to three detail rows
        // counts once, matching the rows the list returns.
        return loadRowsCount(figureLoadPayIncomeVoucherBillCountSql(where), object);
    }

    /**
     * ÖØÔØfindById
     *
     * @param id String
     * @return UntaxIncomePaybill
     */
    public UntaxIncomePaybill findById(String id) {
        // HQL on the mapped entity, not native SQL. No match gives null; several matches give the
        // first.
        List result = getHibernateTemplate().find("from PayIncomeVoucherBill where ID = ?", id);
        if (result.size() == 0) return null;
        return (UntaxIncomePaybill) result.get(0);
    }

    /**
     * ÖØÔØdelete
     *
     * @param ids String[]
     */
    public void delete(String[] ids) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                // Each id is loaded first and deleted as a persistent entity. Ids with no row are
                // skipped, and a null array does nothing.
                UntaxIncomePaybill payIncomeVoucherBill = this.findById(ids[i]);
                if (payIncomeVoucherBill != null)
                    getHibernateTemplate().delete(payIncomeVoucherBill);
            }
        }
    }

    /**
     * »ùÓÚDTOµÄÇé¿ö
     *
     * @param payIncomeVoucherBillDTOList List
     */
    public void delete(List payIncomeVoucherBillDTOList) {
        // The DTOs are turned into entities by dto2pojo from a blank prototype and deleted as
        // converted. A null or empty conversion result deletes nothing, and null entries are
        // skipped.
        List pojo = PlatformTools.dto2pojo(payIncomeVoucherBillDTOList, new UntaxIncomePaybill(), false);
        if (pojo != null && pojo.size() > 0) {
            for (int i = 0; i < pojo.size(); i++) {
                UntaxIncomePaybill payIncomeVoucherBill = (UntaxIncomePaybill) pojo.get(i);
                if (payIncomeVoucherBill != null)
                    getHibernateTemplate().delete(payIncomeVoucherBill);
            }
        }
    }

    /**
     * ÖØÔØinsert
     *
     * @param payIncomeVoucherBill UntaxIncomePaybill
     */
    public void insert(UntaxIncomePaybill payIncomeVoucherBill) {
        // A null or empty id is replaced by a generated one before saving; a given id is kept, so
        // callers can choose the key.
        if (StringUtils.isEmpty(payIncomeVoucherBill.getId()))
            payIncomeVoucherBill.setId(PayIDGenerator.generate());
        super.save(payIncomeVoucherBill);
    }

    /**
     * ÖØÔØupdate
     *
     * @param payIncomeVoucherBill UntaxIncomePaybill
     */

    public void update(UntaxIncomePaybill payIncomeVoucherBill) {
        super.update(payIncomeVoucherBill);
    }

    /**
     * ÖØÔØbatchInsert
     *
     * @param payIncomeVoucherBillDTOList List
     */
    public void batchInsert(List payIncomeVoucherBillDTOList) {
        List pojo = PlatformTools.dto2pojo(payIncomeVoucherBillDTOList, new UntaxIncomePaybill(), false);
        // batchInsert and batchUpdate both pass the converted list to the same saveOrUpdateAll
        // call, so the two do the same work.
        saveOrUpdateAll(pojo);
    }

    /**
     * ÖØÔØbatchUpdate
     *
     * @param payIncomeVoucherBillDTOList List
     */
    public void batchUpdate(List payIncomeVoucherBillDTOList) {
        List pojo = PlatformTools.dto2pojo(payIncomeVoucherBillDTOList, new UntaxIncomePaybill(), false);
        saveOrUpdateAll(pojo);
    }

    /**
     * ÖØÔØloadPayIncomeVoucherBillXmlWithDetails
     *
     * @param sql       WhereObject
     * @param parameter Object[]
     * @param pageSet   FPaginationDTO
     * @return Map of bills keyed by id
     */
    public Map loadPayIncomeVoucherBillXmlWithDetails(WhereObject sql,
                                                       Object[] parameter, FPaginationDTO pageSet) {
        // Bills are keyed by their id column. If two rows share an id, the later one replaces the
        // earlier, and the HashMap keeps no query order. The values are the bill rows only; no
        // detail rows are attached.
        Map map=new HashMap();
        List result=loadPayIncomeVoucherBillXml(sql,parameter,pageSet);
        for(int i=0;i<result.size();i++)
        {
            XMLData bill=(XMLData)result.get(i);
            map.put(bill.get("id"),bill);
        }
        return map;
    }

    /**
     * Builds the bill query joined with its detail table.
     *
     * @param sql WhereObject
     * @return String
     */
    private String figureLoadPayIncomeVoucherBillSql(WhereObject sql) {
        StringBuffer sb = new StringBuffer();
        if (sql != null) {
            // With alias b, detail alias d, an empty relating alias and special SQL " and d.x =
            // ?", this yields: select distinct b.* from untax_income_paybill
            // b,untax_income_paybill_detail d where b.id = d.income_voucher_bill_id  and d.x = ?.
            // The distinct removes the copies a bill gets from each of its detail rows. A null
            // WhereObject yields an empty string.
            sb.append("select distinct ").append(sql.getAlias().trim()).append(".*")
                    .append(" from untax_income_paybill ").append(sql.getAlias())
                    .append(",untax_income_paybill_detail ").append(sql.getDetailAlias())
                    .append(sql.getRelatingAlias())
                    .append(" where ").append(sql.getAlias().trim())
                    .append(".id = ").append(sql.getDetailAlias().trim())
                    .append(".income_voucher_bill_id ").append(sql.getSpecialSql());
        }
        return sb.toString();
    }

    /**
     * Builds the query used for counting bills.
     *
     * @param sql WhereObject
     * @return String
     */
    private String figureLoadPayIncomeVoucherBillCountSql(WhereObject sql) {
        StringBuffer sb = new StringBuffer();
        if (sql != null) {
            // Must stay identical to figureLoadPayIncomeVoucherBillSql, or the count will not
            // match the number of rows the list pages through.
            sb.append("select distinct ").append(sql.getAlias().trim()).append(".*")
                    .append(" from untax_income_paybill ").append(sql.getAlias())
                    .append(",untax_income_paybill_detail ").append(sql.getDetailAlias())
                    .append(sql.getRelatingAlias())
                    .append(" where ").append(sql.getAlias().trim()).append(".id = ")
                    .append(sql.getDetailAlias().trim()).append(".income_voucher_bill_id ").append(sql.getSpecialSql());
        }
        return sb.toString();
    }
}
