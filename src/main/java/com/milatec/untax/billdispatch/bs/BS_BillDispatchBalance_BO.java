/*
 * Records balance entries for bill dispatch lines, lists them with their remaining ranges in
 * pages, and runs the related workflow audit and bill number range bookkeeping. Most methods build
 * SQL text by concatenation, pass string values through escapeSql, and run the result on the
 * shared dao field, so setDao must be called before any of them. Several methods get the current
 * user's region from getRgcodeByUserID, which reads the session user id and then rg_user. They
 * pass that region with dao to UnTaxBillAreaVerdict or BS_BillPubManage_BO helpers that check,
 * return or merge number ranges. findDataByName builds one large query and hands it to getUntax,
 * which returns a two-element list holding the total count and the rows.
 */
package com.milatec.untax.billdispatch.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatchBalance;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The class holds no state except the DAO, so each call depends only on its arguments, the session
 * user context and the database contents.
 */
public class BS_BillDispatchBalance_BO implements IBS_BillDispatchBalance {

	/**
	 * Stays null until setDao injects it. Every database method dereferences it, so a call made
	 * before injection throws NullPointerException.
	 */
	private GeneralDAO dao = null;

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b. A null input returns null, and string concatenation then writes the text null
	 * between the quotes.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Trims the value, parses it as BigDecimal and prints it without exponent notation, so " 12.50
	 * " becomes 12.50 and 1E+3 becomes 1000. Non-numeric text throws NumberFormatException and a
	 * null input throws NullPointerException, both before any insert runs. The result is placed
	 * unquoted in SQL.
	 */
	private static String toSqlNumber(String value) {
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Replaces the balance row for one dispatch line by deleting and then inserting. Deleting
	 * first, scoped to the same main_id and is_province, means repeated saves for a line and
	 * province flag leave one row instead of piling up duplicates. A null retData skips both
	 * statements, and the method still returns true. Failures reach the caller as exceptions,
	 * never as a false result.
	 */
	@SuppressWarnings("unchecked")
	public boolean saveorUpdateKindData(XMLData retData) throws Exception {
		try {
			if (retData != null) {
				// The main id is read from the key lianci. The second argument to
				// Util.UIValueToDBValue differs by field: empty text for the id and the bill
				// numbers, and "0" for money, book count, the balance flag and the province flag.
				String chr_id = Util.UIValueToDBValue(retData.get("lianci"), "");
				String bgn_bill_no = Util.UIValueToDBValue(retData
						.get("s_bgn_bill_no"), "");
				String end_bill_no = Util.UIValueToDBValue(retData
						.get("s_end_bill_no"), "");
				String money = Util.UIValueToDBValue(retData.get("s_money"),
						"0");
				String booknum = Util.UIValueToDBValue(retData.get("s_benshu"),
						"0");
				String is_balance = Util.UIValueToDBValue(retData
						.get("allbalance"), "0");
				String province = Util.UIValueToDBValue(
						retData.get("province"), "0");

				// The is_province condition keeps a save for one province flag from removing the
				// row stored under the other flag for the same line.
				String del_sql = " delete from UNTAX_BILLDISPATCHBALANCE_LIST where main_id = '"
						+ escapeSql(chr_id) + "' " + " and is_province = '" + escapeSql(province)
						+ "' ";
				dao.executeBySql(del_sql);

				// The insert has no column list, so the values must follow the table's column
				// order: generated id, main id, start number, end number, a literal 0, money, book
				// count, balance flag, province flag. With s_money "150" and s_benshu "3", the
				// fragment reads 150, 3 with no quotes.
				String inser_sql = " insert into UNTAX_BILLDISPATCHBALANCE_LIST values( '"
						+ UUIDRandom.generate()
						+ "',"
						+ " '"
						+ escapeSql(chr_id)
						+ "', "
						+ " '"
						+ escapeSql(bgn_bill_no)
						+ "', "
						+ " '"
						+ escapeSql(end_bill_no)
						+ "',"
						+ " 0,"
						+ " "
						+ toSqlNumber(money)
						+ ","
						+ " "
						+ toSqlNumber(booknum)
						+ ","
						+ " '"
						+ escapeSql(is_balance)
						+ "',"
						+ " '"
						+ escapeSql(province)
						+ "')";
				// Writes the complete insert statement to standard output before it runs.
				System.out.println("1 : " + inser_sql);
				dao.executeBySql(inser_sql);
			}
			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The rg_code argument is not read. The region comes from the logged-in user via
	 * getRgcodeByUserID. getAllAreaInfo differs here, because it converts its rg_code argument
	 * through ele_region. The seventh helper argument is passed as null.
	 */
	@SuppressWarnings("unchecked")
	public List getAllAreaInfoAll(String rg_code, String billType_id,
			String tableName, String bgn, String end, String canusedate)
			throws Exception {
		List list_allAreaInfo = null;
		try {
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(
					this.getRgcodeByUserID(), billType_id, tableName, bgn, end,
					null, canusedate, dao);
		} catch (Exception err) {
			throw err;
		}
		return list_allAreaInfo;
	}

	/**
	 * 获取当前用户登录时管理的行政区划
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public String getRgcodeByUserID() throws Exception {
		// Stays empty when the user has no rg_user row, and callers then receive an empty region
		// code.
		String str_rgcode = "";
		try {
			// 获得当前USERID
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
					+ escapeSql(str_userid) + "'";
			
			// Only the first returned row is used, because the loop breaks after its first pass.
			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					break;
				}
			}
		} catch (RuntimeException e) {
			throw e;
		}
		return str_rgcode;
	}

	/**
	 * Returns one page of dispatch and return lines with their balance and remaining figures, as
	 * built by getUntax. date1, date2, en, audit and all_status do not appear in the query. A null
	 * status or province throws NullPointerException at the equalsIgnoreCase calls.
	 */
	@SuppressWarnings("unchecked")
	public List findDataByName(int pageIndex, int pageRows, String date1,
			String date2, String en, String audit, String province,
			String status, String[] all_status) throws Exception {
		List data = null;
		// Status "001" keeps only rows whose allbalance is 'false', and "002" keeps only 'true'.
		// Any other status keeps both values.
		String balance = " and allbalance in ('true','false') ";
		if(status.equalsIgnoreCase("001")){
			balance = " and allbalance ='false'";
		}
		if(status.equalsIgnoreCase("002")){
			balance = " and allbalance ='true'";
		}
		String _province = "";
		String _cpnc = "";
		// Both branches require a.isend=1. For province "1", list rows must also have
		// b.is_province=1, and balance rows count when is_province is 1 or null. For any other
		// value, list rows are not filtered on the flag, and balance rows count when is_province
		// is 0 or null.
		if (province.equalsIgnoreCase("1")) {
			// 省领
			_province = " and  b.is_province =1 and a.isend=1 ";
			_cpnc = " where nvl(is_province,1)=1  ";
		} else {
			// 自领
			_province = " and a.isend=1 ";
			_cpnc = " where nvl(is_province,0) =0  ";
		}
		// Four blocks are combined with union all. uv=1 rows come from untax_billdispatch tables
		// and uv=2 rows come from the _return tables. In each pair, one block walks px with
		// CONNECT BY. px holds the line itself as c=1 and its joined balance row as c=2. S is the
		// partition's minimum start on the first row and end_bill_no+1 on later rows. E is the
		// next row's start minus 1, or the partition's maximum end on the last row. Rows with s>e
		// are dropped. The other block adds balance rows whose range equals the line's range
		// exactly, with zeros for every e_ column.
		String sql_p = "\t select rownum as id, t.* from ( select   "
				+ "\t \t danhao,  "
				+ "\t       riqi,  "
				+ "\t \t        untax_billname_id,  "
				+ "\t       (select chr_name from ele_region where xianshi = chr_code) xianshi,  "
				+ "\t       s_bgn,  "
				+ "\t       s_end,  "
				+ "\t       s_bgn_bill_no,  "
				+ "\t       s_end_bill_no,  "
				+ "\t       e_bgn_bill_no,  "
				+ "\t        e_end_bill_no,  "
				+ "\t       s_benshu,  "
				+ "\t        s_money,  "
				+ "\t       e_benshu,  "
				+ "\t       e_money,  "
				+ "\t        money,  "
				+ "\t        benshu,  "
				+ "\t        bgn_bill_no,  "
				+ "\t        end_bill_no,  "
				+ "\t       allbalance,'false',  "
				+ "\t       lianci  ,uv"
				+ "\t from (  "
				+ "\t select danhao,  "
				+ "\t        riqi,  "
				+ "\t        billtype as untax_billname_id,  "
				+ "\t        quhua as xianshi,  "
				+ "\t        s_bgn,  "
				+ "\t        s_end,  "
				+ "\t        l_bgn as s_bgn_bill_no,  "
				+ "\t        l_end as s_end_bill_no,  "
				+ "\t        s as e_bgn_bill_no,  "
				+ "\t        e as e_end_bill_no,  "
				+ "\t        nvl(c_booknum, 0) as s_benshu,  "
				+ "\t        nvl(c_money, 0) as s_money,  "
				+ "\t        (b_booknum - nvl(c_booknum, 0)) as e_benshu,  "
				+ "\t        (b_money - nvl(c_money, 0)) as e_money,  "
				+ "\t        b_money as money,  "
				+ "\t        b_booknum as benshu,  "
				+ "\t        s_bgn as bgn_bill_no,  "
				+ "\t        s_end as end_bill_no,  "
				+ "\t        nvl(is_balance,'false') as allbalance,  "
				+ "\t        chr_id as lianci ,1 as uv "
				+ "\t   from (SELECT NVL2(LAG(px.bgn_bill_no)  "
				+ "\t                     OVER(PARTITION BY px.billtype, px.bgn_bill_no, "
				+ "\t                          px.danhao ORDER BY px.bgn_bill_no),  "
				+ "\t                     px.end_bill_no + 1,  "
				+ "\t                     MIN(px.bgn_bill_no)  "
				+ "\t                     OVER(PARTITION BY px.billtype, px.danhao,px.bgn_bill_no)) S,  "
				+ "\t                NVL(LEAD(px.bgn_bill_no)  "
				+ "\t                    OVER(PARTITION BY px.billtype,px.bgn_bill_no,  "
				+ "\t                         px.danhao ORDER BY px.bgn_bill_no) - 1,  "
				+ "\t                    MAX(px.end_bill_no)  "
				+ "\t                    OVER(PARTITION BY px.billtype, px.danhao,px.bgn_bill_no)) E,  "
				+ "\t                billtype,  "
				+ "\t                danhao,  "
				+ "\t                s_bgn,  "
				+ "\t                s_end,  "
				+ "\t                l_bgn,  "
				+ "\t                l_end,  "
				+ "\t                riqi,  "
				+ "\t                is_balance,  "
				+ "\t                quhua,  "
				+ "\t                b_booknum,  "
				+ "\t                b_money,  "
				+ "\t                c_booknum,  "
				+ "\t                c_money,  "
				+ "\t                chr_id  "
				+ "\t           from (select a.billserial_no     as danhao,  "
				+ "\t                        a.create_date       as riqi,  "
				+ "\t                        a.rg_code           as quhua,  "
				+ "\t                        b.untax_billname_id as billtype,  "
				+ "\t                        b.booknum           as benshu,  "
				+ "\t                       b.bgn_bill_no       as bgn_bill_no,  "
				+ "\t                        b.end_bill_no       as end_bill_no,  "
				+ "\t                        b.money             as jine,  "
				+ "\t                        1                   as c,  "
				+ "\t                        b.bgn_bill_no       as s_bgn,  "
				+ "\t                        b.end_bill_no       as s_end,  "
				+ "\t                        c.bgn_bill_no       as l_bgn,  "
				+ "\t                        c.end_bill_no       as l_end,  "
				+ "\t                        c.is_balance        as is_balance,  "
				+ "\t                        b.booknum           as b_booknum,  "
				+ "\t                        b.money             as b_money,  "
				+ "\t                        c.booknum           as c_booknum,  "
				+ "\t                        c.money             as c_money,  "
				+ "\t                        b.chr_id            as chr_id  "
				+ "\t\t\t\t\t\t\t\t                   from untax_billdispatch             a,  "
				+ "\t                        untax_billdispatch_list        b,  "
				+ "\t                        (select * from  untax_billdispatchbalance_list "
				+ _cpnc + ") c  " + "\t                  where a.chr_id = b.main_id  "
				+ _province + "\t                    and b.chr_id = c.main_id(+)  "
				+ "\t                 union all  "
				+ "\t                 select a.billserial_no     as danhao,  "
				+ "\t                        a.create_date       as riqi,  "
				+ "\t                        a.rg_code           as quhua,  "
				+ "\t                        b.untax_billname_id as billtype,  "
				+ "\t                        c.booknum           as benshu,  "
				+ "\t                        c.bgn_bill_no       as bgn_bill_no,  "
				+ "\t                        c.end_bill_no       as end_bill_no,  "
				+ "\t                        c.money             as jine,  "
				+ "\t                        2                   as c,  "
				+ "\t                        b.bgn_bill_no       as s_bgn,  "
				+ "\t                        b.end_bill_no       as s_end,  "
				+ "\t                        c.bgn_bill_no       as l_bgn,  "
				+ "\t                        c.end_bill_no       as l_end,  "
				+ "\t                        c.is_balance        as is_balance,  "
				+ "\t                        b.booknum           as b_booknum,  "
				+ "\t                        b.money             as b_money,  "
				+ "\t                        c.booknum           as c_booknum,  "
				+ "\t                        c.money             as c_money,  "
				+ "\t                        b.chr_id            as chr_id  "
				+ "\t                   from untax_billdispatch             a,  "
				+ "\t                        untax_billdispatch_list        b,  "
				+ "\t                        (select * from  untax_billdispatchbalance_list "
				+ _cpnc
				+ ") c  "
				+ "\t                  where a.chr_id = b.main_id    "
				+ _province
				+ "\t                    and b.chr_id = c.main_id(+)  ) px  "
				+ "\t         START WITH C = 1  "
				+ "\t         CONNECT BY C - 1 = PRIOR C  "
				+ "\t                AND px.billtype = PRIOR px.billtype  "
				+ "\t                and px.danhao = prior px.danhao)  "
				+ "\t  where s <= e  "
				+ "\t union all  "
				+ "\t select a.billserial_no     as danhao,  "
				+ "\t        a.create_date       as riqi,  "
				+ "\t        b.untax_billname_id as untax_billname_id,  "
				+ "\t        a.rg_code       as xianshi,  "
				+ "\t        b.bgn_bill_no       as s_bgn,  "
				+ "\t        b.end_bill_no       as s_end,  "
				+ "\t        c.bgn_bill_no       as s_bgn_bill_no,  "
				+ "\t        c.end_bill_no       as s_end_bill_no,  "
				+ "\t        0                   as e_bgn_bill_no,  "
				+ "\t        0                   as e_end_bill_no,  "
				+ "\t        c.booknum           as s_benshu,  "
				+ "\t        c.money           as s_money,  "
				+ "\t       0                   as e_benshu,  "
				+ "\t        0                   as e_money,  "
				+ "\t        b.money as money,  "
				+ "\t        b.booknum as benshu,  "
				+ "\t        b.bgn_bill_no as bgn_bill_no,  "
				+ "\t        b.end_bill_no as end_bill_no,  "
				+ "\t        c.is_balance as allbalance,  "
				+ "\t        b.chr_id as lianci  ,1 as uv "
				+ "\t   from untax_billdispatch             a,  "
				+ "\t        untax_billdispatch_list        b,  "
				+ "\t        (select * from  untax_billdispatchbalance_list "
				+ _cpnc
				+ ") c  "
				+ "\t  where a.chr_id = b.main_id  "
				+ "\t    and b.chr_id = c.main_id  "
				+ "\t    and b.bgn_bill_no = c.bgn_bill_no  "
				+ "\t    and b.end_bill_no = c.end_bill_no  "
				+ _province
				+ "\t   union all  "
				+ "\t   select danhao,  "
				+ "\t       riqi,  "
				+ "\t       billtype as untax_billname_id,  "
				+ "\t       quhua as xianshi,  "
				+ "\t       s_bgn,  "
				+ "\t       s_end,  "
				+ "\t       l_bgn as s_bgn_bill_no,  "
				+ "\t       l_end as s_end_bill_no,  "
				+ "\t       s as e_bgn_bill_no,  "
				+ "\t       e as e_end_bill_no,  "
				+ "\t       nvl(c_booknum, 0) as s_benshu,  "
				+ "\t       nvl(c_money, 0) as s_money,  "
				+ "\t       (b_booknum - nvl(c_booknum, 0)) as e_benshu,  "
				+ "\t       (b_money - nvl(c_money, 0)) as e_money,  "
				+ "\t       b_money as money,  "
				+ "\t      b_booknum as benshu,  "
				+ "\t       s_bgn as bgn_bill_no,  "
				+ "\t       s_end as end_bill_no,  "
				+ "\t       nvl(is_balance, 'false') as allbalance,  "
				+ "\t       chr_id as lianci,  "
				+ "\t       2      as  uv  "
				+ "\t  from (SELECT NVL2(LAG(px.bgn_bill_no)  "
				+ "\t                    OVER(PARTITION BY px.billtype,  px.bgn_bill_no,"
				+ "\t                         px.danhao ORDER BY px.bgn_bill_no),  "
				+ "\t                    px.end_bill_no + 1,  "
				+ "\t                    MIN(px.bgn_bill_no)  "
				+ "\t                    OVER(PARTITION BY px.billtype, px.danhao,px.bgn_bill_no)) S,  "
				+ "\t               NVL(LEAD(px.bgn_bill_no)  "
				+ "\t                   OVER(PARTITION BY px.billtype,px.bgn_bill_no,  "
				+ "\t                       px.danhao ORDER BY px.bgn_bill_no) - 1,  "
				+ "\t                  MAX(px.end_bill_no)  "
				+ "\t                  OVER(PARTITION BY px.billtype, px.danhao,px.bgn_bill_no)) E,  "
				+ "\t               billtype,  "
				+ "\t               danhao,  "
				+ "\t               s_bgn,  "
				+ "\t               s_end,  "
				+ "\t               l_bgn,  "
				+ "\t               l_end,  "
				+ "\t               riqi,  "
				+ "\t               is_balance,  "
				+ "\t              quhua,  "
				+ "\t               b_booknum,  "
				+ "\t               b_money,  "
				+ "\t               c_booknum,  "
				+ "\t              c_money,  "
				+ "\t              chr_id  "
				+ "\t         from (select a.billserial_no     as danhao,  "
				+ "\t                       a.create_date       as riqi,  "
				+ "\t                       a.rg_code           as quhua,  "
				+ "\t                       b.untax_billname_id as billtype,  "
				+ "\t                      b.booknum           as benshu,  "
				+ "\t                      b.bgn_bill_no       as bgn_bill_no,  "
				+ "\t                      b.end_bill_no       as end_bill_no,  "
				+ "\t                      b.money             as jine,  "
				+ "\t                       1                   as c,  "
				+ "\t                       b.bgn_bill_no       as s_bgn,  "
				+ "\t                       b.end_bill_no       as s_end,  "
				+ "\t                       c.bgn_bill_no       as l_bgn,  "
				+ "\t                      c.end_bill_no       as l_end,  "
				+ "\t                       c.is_balance        as is_balance,  "
				+ "\t                       b.booknum           as b_booknum,  "
				+ "\t                       b.money             as b_money,  "
				+ "\t                       c.booknum           as c_booknum,  "
				+ "\t                       c.money             as c_money,  "
				+ "\t                       b.chr_id            as chr_id  "
				+ "\t                  from untax_billdispatch_return             a,  "
				+ "\t                       untax_billdispatch_return_list        b,  "
				+ "\t                       (select * from  untax_billdispatchbalance_list "
				+ _cpnc
				+ ") c  "
				+ "\t                 where a.chr_id = b.main_id  "
				+ "\t                  and b.chr_id = c.main_id(+)  "
				+ _province
				+ "\t               union all  "
				+ "\t               select a.billserial_no     as danhao,  "
				+ "\t                        a.create_date       as riqi,  "
				+ "\t                       a.rg_code           as quhua,  "
				+ "\t                       b.untax_billname_id as billtype,  "
				+ "\t                      c.booknum           as benshu,  "
				+ "\t                       c.bgn_bill_no       as bgn_bill_no,  "
				+ "\t                       c.end_bill_no       as end_bill_no,  "
				+ "\t                       c.money             as jine,  "
				+ "\t                       2                   as c,  "
				+ "\t                       b.bgn_bill_no       as s_bgn,  "
				+ "\t                       b.end_bill_no       as s_end,  "
				+ "\t                       c.bgn_bill_no       as l_bgn,  "
				+ "\t                       c.end_bill_no       as l_end,  "
				+ "\t                       c.is_balance        as is_balance,  "
				+ "\t                       b.booknum           as b_booknum,  "
				+ "\t                       b.money             as b_money,  "
				+ "\t                       c.booknum           as c_booknum,  "
				+ "\t                       c.money             as c_money,  "
				+ "\t                      b.chr_id            as chr_id  "
				+ "\t                  from untax_billdispatch_return             a,  "
				+ "\t                       untax_billdispatch_return_list        b,  "
				+ "\t                       (select * from  untax_billdispatchbalance_list "
				+ _cpnc
				+ ") c  "
				+ "\t                where a.chr_id = b.main_id  "
				+ _province
				+ "\t                   and b.chr_id = c.main_id(+)) px  "
				+ "\t         START WITH C = 1  "
				+ "\t        CONNECT BY C - 1 = PRIOR C  "
				+ "\t               AND px.billtype = PRIOR px.billtype  "
				+ "\t               and px.danhao = prior px.danhao)  "
				+ "\t where s <= e  "
				+ "\t           union all  "
				+ "\tselect a.billserial_no     as danhao,  "
				+ "\t       a.create_date       as riqi,  "
				+ "\t       b.untax_billname_id as untax_billname_id,  "
				+ "\t       a.rg_code           as xianshi,  "
				+ "\t       b.bgn_bill_no       as s_bgn,  "
				+ "\t       b.end_bill_no       as s_end,  "
				+ "\t       c.bgn_bill_no       as s_bgn_bill_no,  "
				+ "\t       c.end_bill_no       as s_end_bill_no,  "
				+ "\t      0                   as e_bgn_bill_no,  "
				+ "\t      0                   as e_end_bill_no,  "
				+ "\t       c.booknum           as s_benshu,  "
				+ "\t       c.money           as s_money,  "
				+ "\t       0                   as e_benshu,  "
				+ "\t       0                   as e_money,  "
				+ "\t       b.money             as money,  "
				+ "\t      b.booknum           as benshu,  "
				+ "\t       b.bgn_bill_no       as bgn_bill_no,  "
				+ "\t        b.end_bill_no       as end_bill_no,  "
				+ "\t       c.is_balance        as allbalance,  "
				+ "\t       b.chr_id            as lianci,  "
				+ "\t       2                   as uv  "
				+ "\t  from untax_billdispatch_return             a,  "
				+ "\t       untax_billdispatch_return_list        b,  "
				+ "\t       (select * from  untax_billdispatchbalance_list "
				+ _cpnc
				+ ") c  "
				+ "\t where a.chr_id = b.main_id  "
				+ "\t    and b.chr_id = c.main_id  "
				+ "\t    and b.bgn_bill_no = c.bgn_bill_no  "
				+ "\t   and b.end_bill_no = c.end_bill_no  "
				+ _province
				+ "\t    )    where 1=1 "
				+ balance
				+ "\t  order by uv ,danhao desc,untax_billname_id desc ) t ";

		// A page index of 0 is treated as page 1. Page 3 with 20 rows keeps ids 41 to 60, because
		// the condition becomes id>40 and id<=60. A pageRows of 0 gives an empty page.
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		// rownum is taken in the outer select over the already ordered subquery t, so ids follow
		// the order by uv, danhao desc and untax_billname_id desc, and paging by id is stable for
		// that order.
		String sql = "select p.* from (" + sql_p + " ) p" + " where p.id>"
				+ ((pageIndex - 1) * pageRows)

				+ " and p.id<=" + pageIndex * pageRows;
		// The count wraps the same unpaged text, so the total reflects the status and province
		// filters and not the page size.
		String countSql = "select count(*) from (" + sql_p + " ) p";
		// Writes the unpaged query to standard output.
		System.out.println("sql : " + sql_p);

		data = getUntax(sql, countSql);
		return data;
	}

	/**
	 * Soft-deletes one dispatch record. The header gets is_deleted=1 and isend=0. Its detail
	 * ranges are handed back through gobackDataUpriver against untax_billaccreditprint_AREA, and
	 * then the detail rows are flagged deleted. Each statement runs on its own, so a failure in a
	 * later step leaves the earlier updates in place.
	 */
	@SuppressWarnings("unchecked")
	public boolean deleteByName(XMLData retData) throws Exception {
		try {

			// 将主表置为删除
			String sql = "update UNTAX_BILLDISPATCH  set is_deleted=1 , isend=0 where chr_id='"
					+ escapeSql(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sql);
			// 主表中的数据作废要将行政区划中存在的数据更改为未使用
			sql = "select * from UNTAX_BILLDISPATCH_list where main_id='"
					+ escapeSql(retData.get("chr_id").toString()) + "'";
			this.gobackDataUpriver(dao.findBySql(sql), "untax_billaccreditprint_AREA");
			// 将子表置为删除
			sql = "update UNTAX_BILLDISPATCH_list set is_deleted=1 where main_id='"
					+ escapeSql(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sql);
			return true;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Returns a list whose element 0 is the total row count as a String and whose element 1 is the
	 * row list from sql. When countSql is null or empty, element 0 is "0". The count is read from
	 * the first count row under the key count(*), so the count query must return that column
	 * label.
	 */
	@SuppressWarnings("unchecked")
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			rs = dao.findBySql(sql);
			if ((countSql != null) && (!(countSql.equalsIgnoreCase("")))) {
				count = dao.findBySql(countSql);
				totalCount = Integer.valueOf(((HashMap) count.get(0)).get(
						"count(*)").toString()).intValue();
			}
			data.add(0, "" + totalCount + "");
			data.add(1, rs);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}
	

	/**
	 * The argument is compared with BILLSERIAL_NO, not with chr_id. The method returns true when
	 * at least one header that is not deleted carries that serial number.
	 */
	@SuppressWarnings("unchecked")
	public boolean findDataById(String chrid) throws Exception {
		try {
			String sql = "select BILLSERIAL_NO from UNTAX_BILLDISPATCH where BILLSERIAL_NO ='"
					+ escapeSql(chrid) + "' and is_deleted=0";
			List data = dao.findBySql(sql);
			if (data != null && data.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 根据id号查询出对应的明细数据
	 * 
	 * @param chrid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List findDataListByName(String chrid) throws Exception {
		List data = null;
		try {
			String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname,"
					+ "A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,A.BOOKNUM ,B.bill_length ,B.rg_code "
					+ ",c.billterm as canusedate,a.printery_id,a.is_province  ,decode(a.is_province,0,'印制','省领' )as is_province_chr,"
					+ "d.chr_code||' '||d.chr_name as printery_id_chr "
					+ "from UNTAX_BILLDISPATCH_LIST A ,UNTAX_BILLNAME B ,untax_billaccreditprint_detail c ,UNTAX_BILLPRINTERY d where A.MAIN_ID='"
					+ escapeSql(chrid) + "' and  A.is_deleted=0 "
						+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID " + 
						" and   A.bgn_bill_no between c.bgn_bill_no and c.end_bill_no and c.is_deleted=0  " +
						" and   A.untax_billname_id = c.billtype_id and a.printery_id = d.chr_id";
			data = dao.findBySql(sql);
		} catch (Exception err) {
			throw err;
		}
		return data;
	}
	
	/**
	 * (批量作废时调用)将行政区划中的数据归还
	 * @param reponseList
	 * @param tableName
	 * @throws Exception
	 */
	public void gobackDataUpriver(List reponseList ,String tableName) throws Exception{
		try {
			UnTaxBillAreaVerdict.joinBillAreaByPrint(tableName, reponseList, dao, this.getRgcodeByUserID() ,null,null);
		} catch (Exception err) {
			throw err;
		}
	}
	
	/**
	 * (删除区划之前首先归还)
	 * @param tableName
	 * @param reponseList
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public boolean gobackDataThis(String tableName ,List reponseList ) throws Exception{
		try {
			for (int i = 0; i < reponseList.size(); i++) {
				XMLData xmlData = (XMLData) reponseList.get(i);
				String billType_id = Util.UIValueToDBValue(xmlData
						.get("untax_billname_id"), "");
				String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"),
						"");
				String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"),
						"");
				String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"),
						"");
				String canusedate = Util.UIValueToDBValue(xmlData
						.get("canusedate"), "");
				BS_BillPubManage_BO.gobackData(this.getRgcodeByUserID(),
						billType_id, tableName, bgn, end, main_id, null,
						canusedate, dao);
			}
			return true;
		} catch (Exception err) {
			throw err;
		}
	}
	
	/**
	 * 查询单种票据期限以及对应的份数
	 * @param chrid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public XMLData findDataListByBillLength(String chrid) throws Exception {
		XMLData data = null;
		try {
			String sqlp = "select a.canusemonths,a.strict,a.packnum,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price  from untax_billname a, untax_billprice b where a.DISPATCH_PRICE_ID = b.chr_id (+)  and  a.chr_id ='"
					+ escapeSql(chrid) + "'";
			data = (XMLData)dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			throw err;
		}
		return data;
	}
	
	
	/**
	 * 验证是否被使用，如果没有被调用过则返回TRUE
	 * @param billType_id
	 * @param bill_bgn
	 * @param bill_end
	 * @return
	 */
	public boolean verdictcheckAreaIsUsed(String billType_id , String bill_bgn ,String bill_end  )throws Exception{
		try {
			if(!BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "untax_billinstore_list", " and untax_billname_id = '"+ escapeSql(billType_id)+"' and is_deleted=0 " ,dao)){
				return false ;
			}
			return true;
		} catch (Exception err) {
			throw err;
		}
	}
	/**
	 * 查询是否已经有人在使用该票据
	 * @param chrid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List findDataListByBillType(String chrid) {
		List data = null;
		try {
			String sqlp = "select * from UNTAX_BILLDISPATCH_LIST where UNTAX_BILLNAME_ID ='"
					+ escapeSql(chrid) + "' and is_deleted=0";
			data = dao.findBySql(sqlp);

		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;

	}

	/**
	 * 左侧工作流的实现
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null;
		try {
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
			rs = workFlow.getModuleAllTasksStatInfo(
					SessionUtil.getUserInfoContext().getUserID(), SessionUtil
							.getUserInfoContext().getRoleID(), module_id);

			for (int i = 0; rs != null && i < rs.size(); i++) {
				FWFLogDTO dto = (FWFLogDTO) rs.get(i);
				data.put(dto.getStatus_code(), dto.getNum());
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
		return data;
	}

	/**
	 * 审核工作流的实现
	 * @param list
	 * @param moduleId
	 * @param type
	 * @param typeName
	 * @param tableName
	 * @param tableNameList
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void audit(List list, String moduleId, String type, String typeName,
			String tableName, String tableNameList) throws Exception {
		try {
			List dtoList = new ArrayList();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}

			}
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");

			workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil
					.getUserInfoContext().getRoleID(), type, typeName,
					DateTimeUtils.getNowStrDate(), "", tableName,
					tableNameList, dtoList, false, false, false);
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				// isend is cleared first and set back to 1 only when the workflow reports the
				// record finished. A record that is no longer at the end after this step therefore
				// keeps isend=0. The updates use tableNameList, while isEnd is asked about
				// tableName in upper case.
				String endSql = "update " + tableNameList
						+ " set isend=0 where CHR_ID ='"
						+ escapeSql(data.get("chr_id").toString()) + "'"
						+ " and isend=1";
				dao.executeBySql(endSql);
				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id")
						.toString())) {
					String sql = "update " + tableNameList
							+ " set isend=1 where CHR_ID ='"
							+ escapeSql(data.get("chr_id").toString()) + "'";
					dao.executeBySql(sql);
					// Selects the record's non-deleted detail ranges, each paired with the
					// billterm of the accreditprint detail whose range contains its start number.
					// This becomes canusedate in the area rows.
					String listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate from " +
							" untax_billdispatch_list b,untax_billaccreditprint_detail c  where b.is_deleted=0 and   b.bgn_bill_no between c.bgn_bill_no " +
							" and c.end_bill_no and c.is_deleted=0   " +
							" and   b.untax_billname_id = c.billtype_id  and   b.main_id='"
							+ escapeSql(data.get("chr_id").toString()) + "' and b.is_deleted=0";
					List mxData = dao.findBySql(listSql);
					for (int j = 0; j < mxData.size(); j++) {
						XMLData mxxm = (XMLData) mxData.get(j);
						// Inserts one area row per range with IS_USED and IS_DELETED set to 0. The
						// region code is looked up from the record's editor_id through ele_region,
						// and this lookup runs again for every range.
						String insql = "insert into UNTAX_BILLDISPATCH_AREA (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ('"
								+ UUIDRandom.generate()
								+ "',"
								+ "'"
								+ escapeSql(this.getRgCodeByGuid(data.get("editor_id").toString()))
								+ "',"
								+ "'"
								+ escapeSql(mxxm.get("untax_billname_id").toString())
								+ "',"
								+ "'"
								+ escapeSql(mxxm.get("bgn_bill_no").toString())
								+ "',"
								+ "'"
								+ escapeSql(mxxm.get("end_bill_no").toString())
								+ "',"
								+ "'"
								+ escapeSql(data.get("chr_id").toString())
								+ "',0,0,"
								+ "'"
								+ escapeSql(mxxm.get("canusedate").toString())
								+ "')";
						dao.executeBySql(insql);

					}
					// 合并区划
					UnTaxBillAreaVerdict.joinBillArea(
							"untax_billdispatch_area", dao
									.findBySql(listSql), dao, this
									.getRgCodeByGuid(data.get("editor_id")
											.toString()), null, null);
				}
			}
		} catch (Exception e) {
			throw new Exception("数据不能操作!");
		}
	}
	
	/**
	 * 验证新录入的区划表中是否有重复的项目 ，若没有返回ture  （要从其它的区划表中进行查询过滤）
	 * @param bgn  起始区划
	 * @param end 截止区划 
	 * @param chrid 过滤主表中的ID
	 * @param billType 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType)throws Exception {
		try {
			String whereSql = " and chr_id  not in   ( select chr_id from UNTAX_BILLDISPATCH_LIST where main_id='"
					+ escapeSql(chrid)
					+ "')"
					+ "  and UNTAX_BILLNAME_ID ='"
					+ escapeSql(billType)
					+ "'  and is_deleted=0 ";
			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end,
					"UNTAX_BILLDISPATCH_LIST ", whereSql, dao);
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	/**
	 * 取行政区划码函数
	 */
	@SuppressWarnings("unchecked")
	public String getRgCodeByGuid(String guid) {
		String str_rgcode = "";
		try {
			String sql = "select * from ele_region where chr_id ='" + escapeSql(guid)
					+ "'";
			List list = dao.findBySql(sql);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData xmldata_sel = (XMLData) list.get(i);
					str_rgcode = xmldata_sel.get("chr_code").toString();
					break;
				}
			}
		} catch (Exception err) {
			throw new RuntimeException(err);
		}
		return str_rgcode;
	}

	/**
	 * 获取指定地区的区划
	 * @param rg_code
	 * @param billType_id
	 * @param tableName
	 * @param bgn
	 * @param end
	 * @param canusedate
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List getAllAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end, String canusedate)
			throws Exception {
		List list_allAreaInfo = null;
		try {
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(this
					.getRgCodeByGuid(rg_code), billType_id, tableName, bgn, end,
					null, canusedate, dao);
		} catch (Exception err) {
			throw err;
		}
		return list_allAreaInfo;
	}

	/**
	 * Copies bean properties into an XMLData with lower-cased keys, so a property billNo is stored
	 * as billno. PropertyUtils.describe also reports the class property, so that key is present
	 * too. On failure, the stack trace is printed and the entries copied so far are returned.
	 */
	private XMLData convertPOJOToMap(Object bgd) {
		XMLData xmlData = new XMLData();
		try {
			Map map = PropertyUtils.describe(bgd);
			if (!map.isEmpty() && map.size() > 0) {
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					xmlData.put(entry.getKey().toString().toLowerCase(), entry
							.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}
	

	/**
	 * Returns null on any failure, including a price id with no row, because the exception from
	 * get(0) is printed and swallowed.
	 */
	@SuppressWarnings("unchecked")
	/**
	 * 计量,单价,规格
	 */
	public XMLData findDataListByPrice(String chrid) {
		XMLData data = null;
		try {
			String sqlp = "select price as price,measure,muls  from UNTAX_BILLPRICE where chr_id ='"
					+ escapeSql(chrid) + "'";
			data = (XMLData) dao.findBySql(sqlp).get(0);

		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 判断某种票据的领用号段是否与某个号段有重叠
	 * @param rg_code 行政区划编码
	 * @param billType_id  票据类型Id
	 * @param tableName  要查看的区划表
	 * @param bgn  开始票据号（包括此号码）
	 * @param end  截至票据号（包括此号码）
	 * @param temp  新增区划（不包括原区划）
	 * @param canusedate  有效期
	 * @return 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public boolean judgeAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end, List temp, String canusedate)
			throws Exception {
		try {

			String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code,canusedate from "
					+ tableName
					+ " where billtype_id = '"
					+ escapeSql(billType_id)
					+ "' and rg_code ='"
					+ escapeSql(this.getRgcodeByUserID())
					+ "' and is_used=0 and is_deleted=0"
					+ " and canusedate = '" + escapeSql(canusedate) + "' ";
			List one = dao.findBySql(sql);
			// Reassigning temp only rebinds the local parameter, and the caller's variable still
			// refers to its own list.
			one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id",
					"billtype_id");
			temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id",
					"billtype_id");
			one = Util.unieInterzone(one, temp);
			return Util.judgeTwoAreaSamenessByArea(one, bgn, end);

		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	public GeneralDAO getDao() {
		return dao;
	}

	/**
	 * Injection point for the DAO. It must run before any query method is called.
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Returns printery_id from the first list row of the given dispatch, or an empty string when
	 * it has none. The query has no ORDER BY, so when the rows carry different printeries, which
	 * one is returned is not fixed.
	 */
	@Override
	public String findPrinteryById(String chr_id) throws Exception{
		XMLData xmlDb = null;
		try{
			String sSql = "select printery_id from untax_billdispatch_list where main_id='" + escapeSql(chr_id) + "'";
			List list = dao.findBySql(sSql);
			if (list != null && list.size() > 0) {
				xmlDb = (XMLData)list.get(0);
			}
		}
		catch(Exception e){
			throw e;
		}
		if(xmlDb != null && xmlDb.size() > 0){
			return xmlDb.get("printery_id").toString();
		}
		return "";
	}
}
