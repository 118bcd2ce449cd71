/*
 * Loads and persists income pay bill detail rows from untax_income_paybill_detail, which point to
 * a bill through income_voucher_bill_id. One query builder serves the list, the count and the
 * per-bill grouping. It orders rows newest create_date first and falls back to alias t when no
 * WhereObject is given. Paging is applied only when a pagination object is passed. Writes use the
 * Hibernate template on the UntaxIncomePaybillDetail entity, with DTO lists converted by
 * PlatformTools.dto2pojo. Two further methods read ledger transfer balances and reset the is_end
 * flag on bills by id.
 */
package com.milatec.untax.incomepay.dao.hibernate;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.service.Log;
import com.milatec.untax.common.conf.PayIDGenerator;
import com.milatec.untax.common.dao.BaseDAO;
import com.milatec.untax.common.exception.PlatformException;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.ValueListMap;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.dao.IPayIncomeVoucherDAO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxIncomePaybillDetail;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Class Description Information Æ¾Ö¤DAO
 */
public class PayIncomeVoucherDAO extends BaseDAO implements IPayIncomeVoucherDAO {

    /**
     * ÖØÔØfindByid
     *
     * @param id String
     * @return PayIncomeVoucherDTO
     */
    public PayIncomeVoucherDTO findDTOByid(String id) {
        StringBuffer sb = new StringBuffer(
                "select * from vw_pay_income_voucher where id = ?");
        List list = findBySql(sb.toString(), new Object[]{id});
        // No row gives null; only the first row is copied.
        if (list.size() == 0) return null;
        PayIncomeVoucherDTO dto = new PayIncomeVoucherDTO();
        PlatformTools.populate(dto, (Map) list.get(0));
        return dto;
    }

    /**
     * ²éÑ¯Æ¾Ö¤²¿·Ökey¡¢Something
     * key¶ÔÓ¦sql±äÁ¿
     * something¶ÔÓ¦parameter±äÁ¿
     *
     * @return List <PayIncomeVoucherDTO>·µ»Ø²éÑ¯½á¹û
     */
    public List loadPayIncomeVoucherDTO(WhereObject sql, Object[] parameter,
                                                    FPaginationDTO pageSet) {
        List result = new ArrayList();
        List list = loadPayIncomeVoucherXml(sql, parameter, pageSet);
        // Rows become DTOs in query order, so the create_date descending order carries over.
        for (int i = 0; i < list.size(); i++) {
            PayIncomeVoucherDTO dto = new PayIncomeVoucherDTO();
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
     * @param pageSet   FPaginationDTO, no paging when null
     * @return List
     */
    public List loadPayIncomeVoucherXml(WhereObject sql, Object[] parameter,
                                                    FPaginationDTO pageSet) {
        String sQuery;
        Object[] para;
        // With pageSet, the query is wrapped and paging values are appended to the parameters.
        // With null, the full result comes back and the parameters are unchanged.
        if (pageSet != null) {
            sQuery = boxUpSql(this.figureLoadPayIncomeVoucherSql(sql));
            para = boxUpParam(parameter, pageSet);
        } else {
            sQuery = this.figureLoadPayIncomeVoucherSql(sql);
            para = parameter;
        }
        return findBySql(sQuery, para);
    }
    /**
     * ÖØÔØfindById
     *
     * @param id String
     * @return UntaxIncomePaybillDetail
     */
    public UntaxIncomePaybillDetail findById(String id) {

        // HQL on the mapped entity. No match gives null; otherwise the first result is returned.
        List result = getHibernateTemplate().find("from PayIncomeVoucher where ID = ?", id);
        if (result.size() == 0) return null;
        return (UntaxIncomePaybillDetail) result.get(0);
    }

    /**
     * ÖØÔØdelete
     *
     * @param ids String[]
     */
    public void delete(String[] ids) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                // Each id is loaded first so the persistent instance is deleted. Ids with no row
                // are skipped, and a null array does nothing.
                UntaxIncomePaybillDetail payIncomeVoucher = this.findById(ids[i]);
                if (payIncomeVoucher != null)
                    getHibernateTemplate().delete(payIncomeVoucher);
            }
        }
    }
    /**
     * »ùÓÚDTOµÄÇé¿ö
     *
     * @param payIncomeVoucherDTOList List
     */
    public void delete(List payIncomeVoucherDTOList) {
        // A null or empty conversion result deletes nothing, and null entries within it are
        // skipped.
        List pojo = PlatformTools.dto2pojo(payIncomeVoucherDTOList, new UntaxIncomePaybillDetail(), false);
        if(pojo != null && pojo.size()>0){
            for(int i=0;i<pojo.size();i++){
                UntaxIncomePaybillDetail payIncomeVoucher = (UntaxIncomePaybillDetail) pojo.get(i);
                if (payIncomeVoucher != null)
                    getHibernateTemplate().delete(payIncomeVoucher);
            }
        }
    }

    /**
     * ÖØÔØinsert
     *
     * @param payIncomeVoucher UntaxIncomePaybillDetail
     */
    public void insert(UntaxIncomePaybillDetail payIncomeVoucher) {
        // Generates an id only when none is set, so a caller-supplied id is kept.
        if (StringUtils.isEmpty(payIncomeVoucher.getId()))
            payIncomeVoucher.setId(PayIDGenerator.generate());
        super.save(payIncomeVoucher);
    }

    /**
     * ÖØÔØupdate
     *
     * @param payIncomeVoucher UntaxIncomePaybillDetail
     */

    public void update(UntaxIncomePaybillDetail payIncomeVoucher) {
        super.update(payIncomeVoucher);
    }

    /**
     * ÖØÔØbatchInsert
     *
     * @param payIncomeVoucherDTOList List
     */
    public void batchInsert(List payIncomeVoucherDTOList) {
        List pojo = PlatformTools.dto2pojo(payIncomeVoucherDTOList, new UntaxIncomePaybillDetail(), false);
        // batchInsert and batchUpdate both hand the converted list to saveOrUpdateAll, so the two
        // do the same work.
        saveOrUpdateAll(pojo);
    }

    /**
     * ÖØÔØbatchUpdate
     *
     * @param payIncomeVoucherDTOList List
     */
    public void batchUpdate(List payIncomeVoucherDTOList) {
        List pojo = PlatformTools.dto2pojo(payIncomeVoucherDTOList, new UntaxIncomePaybillDetail(), false);
        saveOrUpdateAll(pojo);
    }

    /**
     * Loads the detail rows and groups them by income_voucher_bill_id.
     *
     * @return ValueListMap
     */
    public ValueListMap loadPayIncomeVoucherXmlAll( WhereObject sql, Object[] parameter,
                                                    FPaginationDTO pageSet)
    {
        // Groups detail rows by their income_voucher_bill_id, read from each row through
        // BeanUtils, so each bill id maps to its list of details.
        List detailListAll=loadPayIncomeVoucherXml(sql,parameter,pageSet);
        ValueListMap listMap = new ValueListMap();
        for (int i = 0; i < detailListAll.size(); i++) {
             try {
                 XMLData tempData = (XMLData) detailListAll.get(i);
                listMap.addList(BeanUtils.getProperty(tempData,"income_voucher_bill_id"), tempData);
             }catch(Exception e)
             {
                 Log.error(e.getMessage());
                throw new PlatformException(e.getMessage(),e);
             }
         }
        return listMap;
    }
    /**
     * Builds the detail query, using alias t when no WhereObject is given.
     *
     * @param sql WhereObject
     * @return String
     */
    private String figureLoadPayIncomeVoucherSql(WhereObject sql){

        StringBuffer sb = new StringBuffer();
        String iTableName = "untax_income_paybill_detail";
        String iAlias = " t";
        String whereStr = " 1=1 ";
        String relatingTableName = " ";
        // Without a WhereObject the query keeps its defaults, alias t and no extra filter: select
        // t.*  from  untax_income_paybill_detail t  where  1=1  order by t.create_date desc. With
        // alias d, the same shape uses d. The special SQL goes after 1=1 and the relating alias
        // after the table, so each must bring its own connector or comma.
        if(sql != null){
            iAlias = " "+sql.getAlias();
            whereStr += sql.getSpecialSql();
            relatingTableName += sql.getRelatingAlias();
        }

        sb.append("select ").append(iAlias + ".* ")
                .append(" from  " + iTableName + iAlias+ relatingTableName )
                .append( " where " + whereStr + " order by "+iAlias.trim()+".create_date desc ");


        return sb.toString();
    }

    /**
     * ÖØÔØloadPayIncomeVoucherCount
     *
     * @param where WhereObject
     * @return int
     */
    public int loadPayIncomeVoucherCount(WhereObject where, Object[] object) {
        // Counts with the same query as the list, order by included, so the count matches what
        // loadPayIncomeVoucherXml returns for the same filter.
        return loadRowsCount(figureLoadPayIncomeVoucherSql(where),object);
    }

    public List loadPayTransferIncomeBalance(WhereObject where){
        StringBuffer bufSql = new StringBuffer(1000);
        bufSql.append("select st_id,set_year,vou_date,as_id,as_code,as_name,en_id,en_code,en_name,");
        bufSql.append("bs_id,bs_code,bs_name,bsi_id,bsi_code,bsi_name,ien_id,ien_code,ien_name,in_bs_id,in_bs_code,in_bs_name,vou_money,vou_money as trans_money from VW_GL_NOTAXTOGK ");
        bufSql.append(" where 1=1 ");
        // Both the WhereObject's string form and its special SQL are appended after 1=1, so each
        // must be empty or start with a connector. vou_money is returned unsummed and also copied
        // as trans_money.
        bufSql.append(where.toString()+where.getSpecialSql());
        return findBySql(bufSql.toString());

    }

    public void setIsend(List billData){
        String sql = "";
        for(int i=0;i<billData.size();i++) {
            // Each bill is printed to standard output before its update.
            System.out.print(billData.get(i));
            PayIncomeVoucherBillDTO temp =  (PayIncomeVoucherBillDTO)billData.get(i);
            // quotes in the id are doubled so it stays inside the SQL literal
            sql =    "update untax_income_paybill t set t.is_end=0 where t.id='"+StringUtils.replace(temp.getId(), "'", "''")+"'";
            // One update runs per bill, right away; an empty list runs nothing.
            executeBySql(sql);
        }
    }
}
