/*
 * Reads and writes income balance data with native SQL built by string assembly. Balance listing
 * picks one of two views by a flag, and getSqlByFlag builds the query for both the list and the
 * row count. Paging wraps the query with boxUpSql and extends the parameters with boxUpParam, both
 * inherited from BaseDAO. Writes go through a merge keyed on ctrl_id. Two aggregate queries sum
 * transfer amounts, one for settled vouchers and one for unsettled vouchers.
 */
package com.milatec.untax.incomepay.dao.hibernate;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.dao.BaseDAO;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.common.bean.PayIncomeParam;
import com.milatec.untax.incomepay.dao.IPayIncomeBalDAO;
import com.milatec.untax.incomepay.domain.PayIncomeBalDTO;

import java.util.List;

public class PayIncomeBalDAO extends BaseDAO implements IPayIncomeBalDAO {

    public List loadPayIncomeBalXMLByFlag(WhereObject sql, FPaginationDTO pageSet,
                                          Object[] parameter, int flag){

        String sQuery;
        Object[] para;
        // Paging applies only when pageSet is given: the query is wrapped and the paging values
        // are added to the parameters. Without it, the query and parameters pass through unchanged
        // and every matching row comes back.
        if (pageSet != null) {
            sQuery = boxUpSql(getSqlByFlag(sql,flag));
            para = boxUpParam(parameter, pageSet);
        } else {
            sQuery = getSqlByFlag(sql,flag);
            para = parameter;
        }
        return findBySqlWithSpecialNum(sQuery, para);
    }

    @Override
    public List loadPayIncomeBalXML(WhereObject where) {


        StringBuffer buffer = new StringBuffer();
        buffer.append("select "+where.getAlias()+".* from  pay_income_balance ");
        buffer.append(where.getAlias());
        // The special SQL is appended right after 1=1, so it must be empty or start with its own
        // connector such as " and ...". It is the only filter this query has.
        buffer.append(" where 1=1 "+where.getSpecialSql());
        return findBySql(buffer.toString());
    }

    @Override
    public XMLData loadBusinessTableData(WhereObject where, PayIncomeParam param){
        String table_name = param.getVoucher_table_name();
        StringBuffer buffer = new StringBuffer();
        buffer.append("select "+where.getAlias()+".* from "+table_name+" ");
        buffer.append(where.getAlias()+" ");
        buffer.append("where 1=1  "+where.getSpecialSql());
        List list = findBySql(buffer.toString());
        // Only the first row is returned; a null or empty result gives null.
        if (list!=null&&list.size()!=0){
            return (XMLData) list.get(0);
        }
       return null;
    }

    /**
     * µÃµ½ÐÐÊý
     *
     * @return int
     */
    public int loadPayIncomeBalIntByFlag(Object[] parameter, int flag) {
        // The count is built from a new WhereObject rather than a caller's, so parameter must
        // match the placeholders of that query as a new WhereObject shapes it.
        return loadRowsCount(getSqlByFlag(new WhereObject(),flag), parameter);
    }

    private String getSqlByFlag(WhereObject where,int flag){
        StringBuffer buffer = new StringBuffer();
        String vw_table_name = "";
        // Flag 1 selects the VW_PAY_IEN_BALANCE view; any other value, for example 2 or 0, falls
        // to VW_PAY_IN_BIS_BALANCE.
        if (flag == 1){
            vw_table_name = "VW_PAY_IEN_BALANCE";
        }else{
            vw_table_name = "VW_PAY_IN_BIS_BALANCE";
        }
        buffer.append("select "+where.getAlias()+".* from ");
        buffer.append(vw_table_name);
        buffer.append(" "+where.getAlias());
        buffer.append(" where 1=1");
        // Appended with no space after 1=1, so the special SQL must begin with a space.
        buffer.append(where.getSpecialSql());

        return buffer.toString();
    }
    public boolean doSaveOrUpdateBal(List list){
        for (int i = 0; i < list.size(); i++) {
            PayIncomeBalDTO d = (PayIncomeBalDTO) list.get(i);
            // Each DTO issues its own merge keyed on ctrl_id, so an existing ctrl_id row is
            // rewritten and a new one is added. If a ctrl_id repeats in the list, the last DTO's
            // values remain. An empty list runs nothing and still returns true.
            executeBySql("merge into pay_income_balance (ctrl_id, ien_id, ien_code, ien_name, in_bis_id, in_bis_code,"
                    + " in_bis_name, old_income_money, income_money, old_pay_money, pay_avi_money, use_money)"
                    + " key (ctrl_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{d.getCtrl_id(),
                    d.getIen_id(), d.getIen_code(), d.getIen_name(), d.getIn_bis_id(), d.getIn_bis_code(),
                    d.getIn_bis_name(), d.getOld_income_money(), d.getIncome_money(), d.getOld_pay_money(),
                    d.getPay_avi_money(), d.getUse_money()});
        }
        return true;
    }
    public List loadPayTransferSettledAccountBalance(String book_set,
                                                           String accountant_sub){
        StringBuffer bufSql = new StringBuffer(1000);

        // ´ý×ª¼õ
        StringBuffer sql = new StringBuffer(200);

        // The same column list goes into both the select and the group by, so any column added
        // here stays grouped. The select returns sum(vou_money) twice, as vou_money and as
        // trans_money.
        sql.append("in_bis_code,in_bis_name,in_bis_id,ien_id,ien_code,ien_name,mk_id,mk_code,mk_name");

        bufSql.append(" select in_bs_id,in_bs_code,in_bs_name,st_id,as_id,as_code,as_name,sum(vou_money) as vou_money,sum(vou_money) as trans_money,");
        bufSql.append(sql.toString());
        bufSql.append(" from vw_gl_notaxtogk gl,ele_book_set  st  ");
        // Bound in order: book_set matches the book set code and accountant_sub matches as_code.
        bufSql.append(" where gl.st_id=st.chr_id and st.chr_code=?");
        bufSql.append(" and as_code=? ");
        bufSql.append("group by in_bs_id,in_bs_code,in_bs_name,st_id,as_id,as_code,as_name,");
        bufSql.append(sql.toString());
        return findBySql(bufSql.toString(), new Object[]{book_set, accountant_sub});
    }

    public List loadPayTransferUnsettledAccountBalance(CurrentUser currentUser, String book_set,
                                                       String bill_type, String gl_type){
        StringBuffer bufSql = new StringBuffer(3000);
        StringBuffer sql = new StringBuffer(50);

        sql.append("ien_code,in_bis_code,mk_id,mk_code,mk_name");
        bufSql.append("select in_bs_code,sum(pay_money) as pay_money,");
        bufSql.append(sql.toString());
        bufSql.append(" from vw_pay_income_voucher detail ");
        bufSql.append("where detail.billtype_code = ? ");
        // Keeps only voucher rows whose bill has no entry in vw_gl_hadkeep for the given bill
        // type, book set and year, and whose pay_money is above zero.
        bufSql.append("and not exists (");
        bufSql.append("select bill_id from vw_gl_hadkeep hk,ele_book_set st where bill_type_id=?");
        bufSql.append(" and hk.st_id=st.chr_id and st.chr_code=?");
        bufSql.append(" and hk.set_year=");
        // The set year is written into the SQL text. The three ? placeholders are bound as
        // bill_type, gl_type and book_set, in that order.
        bufSql.append(currentUser.getSetYear());
        bufSql.append(" and bill_id=detail.INCOME_VOUCHER_BILL_ID) and pay_money>0 group by in_bs_code,");
        bufSql.append(sql.toString());
        return findBySql(bufSql.toString(), new Object[]{bill_type, gl_type, book_set});
    }

}
