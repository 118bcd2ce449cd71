/*
 * Serves bank reconciliation of payment collections against bankcheck_return rows, always scoped
 * to the bank that getuserbankcode derives from the logged-in user. getCollectionList pages
 * collections matched on a check date and flag, and getDetailList gives one collection's item
 * lines. setCollectionFlag marks a collection paid and its return rows checked, and
 * eraseCollectionFlag reverses that unless the collection is already verified. isExists, getchr_id
 * and ischeckok are lookups by payment number or date. Every statement is assembled as SQL text,
 * with caller-supplied values passed through escapeSql.
 */
package com.milatec.untax.bankbusiness.bankcheckaccount.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankbusiness.bankcheckaccount.ibs.IBS_BankCheckAccount;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;

import java.util.HashMap;
import java.util.List;

public class BS_BankCheckAccount_BO implements IBS_BankCheckAccount {
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles single quotes so a value stays inside one quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Paging defaults to page 1 of 50 rows when pageIndex or pageRows is absent.
	 */
	public List getCollectionList(XMLData xmlWhere) throws Exception {
		List rs = null;
		String str_Sql = "";
		// 分页临时变量
		int iCurIndex = 1;
		int iRows = 50;
		if (xmlWhere.get("pageIndex") != null)
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		if (xmlWhere.get("pageRows") != null)
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		String year = SessionUtil.getUserInfoContext().getSetYear();
		// Both bgndate and checkflag are required; calling toString on a missing key throws before
		// any query runs.
		String date = escapeSql(xmlWhere.get("bgndate").toString());
		String checkflag = escapeSql(xmlWhere.get("checkflag").toString());
		// For page 3 with 50 rows, iBgnNum is 100 and iEndNum is 150, so the wrapper below keeps
		// RowNum 101 through 150.
		int iBgnNum = iRows * (iCurIndex - 1); // 开始位置
		int iEndNum = iRows * iCurIndex; // 截止位置
		try {
			// Because every row ties on the constant ordering, countnum carries the total match
			// count on each row and lets the caller size the pager from any page; summoney sums
			// that collection's detail lines.
			str_Sql = "select count(*) over(order by 1) countnum,c.chr_id,\n"
				+ "       c.set_year,\n"
				+ "       c.rg_code,\n"
				+ "       c.create_user,\n"
				+ "       c.create_date,\n"
				+ "       c.lastest_op_user,\n"
				+ "       c.lastest_op_date,\n"
				+ "       c.bill_no,\n"
				+ "       c.en_id,\n"
				+ "       c.pm_id,\n"
				+ "       c.cheque_no,\n"
				+ "       c.payer,\n"
				+ "       c.payeraccount,\n"
				+ "       c.payerbank,\n"
				+ "       c.makedate,\n"
				+ "       c.receiverid,\n"
				+ "       c.receiver,\n"
				+ "       c.payerid,\n"
				+ "       c.receiveraccount,\n"
				+ "       c.receiverbank,\n"
				+ "       decode(c.isconsign,1,'true','false') isconsign,\n"
				+ "       c.printflag,\n"
				+ "       c.inputername,\n"
				+ "       c.payflag,\n"
				+ "       c.returnflag,\n"
				+ "       c.eraseflag,\n"
				+ "       c.lateflag,\n"
				+ "       c.remark,\n"
				+ "       c.org_type,\n"
				+ "       c.belong_org,\n"
				+ "       c.receivetype,\n"
				+ "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"
				+ "  from untax_collection c"
				+ " where exists(select null from bankcheck_return where c.chr_id=collect_id"
				+ " and checkdate='" + date + "'"
				+ " and check_flag='" + checkflag + "'"
				+ " and bank_code='" + getuserbankcode() + "'"
				+ ") and set_year=" + year + " "
				+ " and c.is_deleted=" + "0 and c.ERASEFLAG="
				+ "0 \n ";
			// RowNum is capped in the inner query and the outer query filters on the saved rn,
			// since Oracle assigns RowNum while rows are fetched and a lower bound on RowNum
			// directly would return nothing.
			str_Sql = "select * from (select t.*, RowNum rn from (" + str_Sql
					+ ") t where RowNum<=" + String.valueOf(iEndNum)
					+ ") where rn>" + String.valueOf(iBgnNum);
			rs = dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
		return rs;
	}
	

	/**
	 * 取某笔缴款的子表详细信息
	 */
	public List getDetailList(String id) throws Exception {
		List rs = null;
		String str_Sql = "";
		try {
			// Only detail lines whose income item is not deleted are returned, because the join
			// drops lines without a live untax_item row.
			str_Sql = " select cd.chr_id,\n"
					+ "        cd.main_id,\n"
					+ "        cd.incitemid,\n"
					+ "        ui.chr_code incitemcode,\n"
					+ "        ui.chr_name incitemname,\n"
					+ "        cd.measure,\n"
					+ "        cd.chargenum,\n"
					+ "        cd.chargestandard,\n"
					+ "        cd.chargemoney\n"
					+ " from   untax_collectiondetail cd,\n"
					+ "        untax_item ui\n"
					+ " where  cd.incitemid=ui.chr_id " + "  \t and ui.is_deleted="
					+ "0 " + "  \t and cd.main_id='" + escapeSql(id)
					+ "'";
			rs = dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
		return rs;
	}

	/**
	 * 更改缴款书收款单的状态
	 */
	public void setCollectionFlag(XMLData xmlFlag) throws Exception {
		String sSql = null;
		String chr_id = "";
		// chr_id is required; a missing key throws before any update.
		chr_id = escapeSql(xmlFlag.get("chr_id").toString());
		try {
			// Sets the paid, income-status, printed and checked flags in one statement; dates come
			// from the application clock, not the database.
			sSql = " update untax_collection a set " + " a.PAYFLAG="
					+ "1, a.INCOMESTATUS="
					+ "5, is_get="
					+ "1, PAYDATE='" + DateTimeUtils.getNowStrDate()
					+ "', " + " printdate='" + DateTimeUtils.getNowStrTime()
					+ "', " + " bank_indate='" + DateTimeUtils.getNowStrDate()
					+ "', " + " bank_accdate='" + DateTimeUtils.getNowStrDate()
					+ "',check_flag=" + "1," + " is_otherplace="
					+ "0,is_handwork="
					+ "0,isend="
					+ "0,printflag="
					+ "1,lastest_op_user='"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "' " + " where chr_id='" + chr_id + "' ";
			dao.executeBySql(sSql);

			// Runs after the collection update so the matching bankcheck_return rows are marked
			// checked as well; a failure here leaves the first update applied unless an outer
			// transaction rolls it back.
			sSql = "update bankcheck_return set check_flag=1 where collect_id='"
					+ chr_id + "'";
			dao.executeBySql(sSql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSQL : " + sSql);
			throw e;
		}
	}

	/**
	 * 更改缴款书收款单的冲销状态
	 */
	public void eraseCollectionFlag(XMLData xmlFlag) throws Exception {
		String sSql = null;
		String sGuidMain;
		sGuidMain = escapeSql(xmlFlag.get("chr_id").toString());
		try {
			sSql = "select * from untax_collection where chr_id='"
					+ sGuidMain + "'";
			List rs = dao.findBySql(sSql);
			// Exactly one row must exist; zero or duplicate rows both give the "not found" error.
			if (rs != null && rs.size() == 1) {
				// A checkearne value of "1" means the collection is already verified, so reversal
				// is refused before anything changes.
				if (((XMLData)rs.get(0)).get("checkearne").toString().equals("1")) {
					throw new Exception("当前缴款单据已经核收，您不可以修改");
				}
			} else {
				throw new Exception("内部数据错误，没有找到相关单据！");
			}
			// Clears the payment and bank dates and returns payflag, check_flag and incomestatus
			// to their unpaid values.
			sSql = "update untax_collection\n" + "   set ";
			sSql += " is_get=1,check_flag=0,checkdate=''," ;
			sSql += " bank_indate='',payflag=0,paydate='',bank_accdate='',incomestatus=1";
			sSql += ",lastest_op_date='" + DateTimeUtils.getNowStrTime() + "'";
			sSql += ",lastest_op_user='" + SessionUtil.getUserInfoContext().getUserID() + "' ";
			sSql += " where chr_id='" + sGuidMain + "'";
			dao.executeBySql(sSql);
			// Return rows are deleted only when socket mode is "1"; in any other mode they are
			// kept.
			if (GlobalPara.getsocketMode().equals("1")) {
				sSql = "delete from bankcheck_return where collect_id='" + sGuidMain
						+ "'";
				dao.executeBySql(sSql);
			}

			// Detail lines are reset last so their check_flag matches the reverted main row.
			sSql = " update untax_collectiondetail set check_flag=0 where main_id='"
					+ sGuidMain + "' ";
			dao.executeBySql(sSql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}
	
	/**
	 * True when any return row for this bank joins a collection with the given payment number.
	 */
	public boolean isExists(String pay_no) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select cd.collect_id \n"
				+ "  from bankcheck_return cd,vw_bankcheck_collection c \n "
				+ " where  c.pay_no='" + escapeSql(pay_no)
				+ "'\n" + "   and cd.collect_id=c.chr_id and "
				+ "  bank_code='" + getuserbankcode() + "'";
			List isexist = dao.findBySql(str_Sql);
			if (isexist.size() <= 0)
				return false;
			else
				return true;
		} catch (Exception e) {

			e.printStackTrace();

			throw e;
		}
	}

	/**
	 * Returns the first match's chr_id, or "" when the payment number is unknown.
	 */
	public String getchr_id(String pay_no) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select cd.chr_id \n"
					+ "  from vw_bankcheck_collection cd \n"
					+ "  where  cd.pay_no='" + escapeSql(pay_no) + "'";
			List pm_id = dao.findBySql(str_Sql);
			if (pm_id.size() == 0)
				return "";
			else
				return ((XMLData)pm_id.get(0)).get("chr_id").toString();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * A date counts as reconciled only when no return row for this bank is still unchecked and at
	 * least one history row exists for that bank and date.
	 */
	public boolean ischeckok(String date) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select collect_id \n"
					+ "  from bankcheck_return  \n" + "  where  check_flag<>1\n"
					+ "   and checkdate='" + escapeSql(date) + "' and bank_code='"
					+ getuserbankcode() + "'";
			List isexist = dao.findBySql(str_Sql);

			str_Sql = "select * \n" + "  from bankcheck_history  \n"
			+ "  where check_date='" + escapeSql(date) + "' " + "and bank_code='" + getuserbankcode()
			+ "'";
			List isexist1 = dao.findBySql(str_Sql);

			if (isexist.size() == 0 && isexist1.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	public void checkAccount(String date) throws Exception {

	}

	/**
	 * Returns the first matching button id for the action code within the module, or "" when there
	 * is no match or its id is null.
	 */
	public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
		String buttonId = "";
		String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id='"
				+ escapeSql(sModuleID)
				+ "' and a.action_id=b.action_id and b.action_code='"
				+ escapeSql(sCode) + "'";
		List buttonList = dao.findBySql(sSql);
		if (buttonList != null && buttonList.size() > 0) {
			if (((XMLData)buttonList.get(0)).get("exp1") != null) {
				buttonId = ((XMLData)buttonList.get(0)).get("exp1").toString();
			}
		}
		return buttonId;
	}
	/**
	 * The bank code comes from the first bank row linked to the user's organisation entry; with
	 * several links only the first is used.
	 */
	public String getuserbankcode() {
		String sSql = "";
		String user_code = "";
		List rs = null;
		try {
			sSql = " select e.* from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id="
					+ "f.ien_id "
					+ " and f.user_id='"
					+ SessionUtil.getUserInfoContext()
							.getUserID() + "'\n";
			rs = dao.findBySql(sSql);
			if (rs != null && rs.size() > 0) {
				user_code = ((HashMap)rs.get(0)).get("bank_code").toString();
			}
		} catch (Exception e) {
			// Query errors are printed and swallowed, so callers get "" and build their bank_code
			// filters with that value.
			e.printStackTrace();
		}
		return user_code;
	}
}
