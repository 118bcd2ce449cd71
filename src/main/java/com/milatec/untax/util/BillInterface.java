/*
 * Keeps a ledger of bill-number ranges in untax_0_bill_state. Each row is a range from bgn_bill_no
 * to end_bill_no, with one flag column per state (instore, receive, putsale, distribute, report,
 * inloss, destoroy) plus is_used and is_deleted. A state changes on a sub-range by split, stamp
 * and merge. getAllAreaInfo cuts the containing row into the requested slice and the pieces around
 * it. setBillDataState or cancelBillDataState replaces that row with those pieces and sets the
 * state column to '1' or '0' on the exact slice. huiHeArea then joins neighbouring rows whose
 * flags and owners match again. The number lookups read distributed rows that are not used,
 * reported, lost or destroyed, and getCurBillNumbers reserves numbers by soft-deleting rows and
 * inserting their taken and untaken parts.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.util.ibs.IBS_BillInterface;

/**
 * The only instance field is the DAO. The region each call works in is read from the session user
 * at call time through getRgcodeByUserID, not held here, and all SQL is built as text with sqlText
 * and sqlNumber.
 */
public class BillInterface implements IBS_BillInterface
{
	/**
	 * Injected through setDao and used by every method that reads or writes. If it is not set,
	 * those calls fail in their catch blocks with each method's own failure result.
	 */
	private GeneralDAO dao;

	/**
	 * 功能: 添加票据号段
	 * @param dataList
	 * @return
	 * @throws Exception
	 */
	public boolean addNewBillData(java.util.List dataList) throws Exception
	{
		// For each XMLData in dataList, inserts one in-store range row and then merges. A null or
		// empty list returns true without touching the database. Any failure (missing key, no
		// UNTAX_BILLNAME row, non-numeric number, DAO error) is rethrown as a new Exception whose
		// message carries err.toString().
		try
		{
			if (dataList != null && dataList.size() > 0)
			{
				for (int i = 0; i < dataList.size(); i++)
				{
					com.milatec.pf.util.XMLData xmlData = (com.milatec.pf.util.XMLData) dataList
							.get(i);
					// chr_id must be supplied by the caller; the other inserts in this class
					// generate theirs with UUIDRandom. A missing key throws NullPointerException
					// from toString and aborts the batch.
					String chr_id = xmlData.get("chr_id").toString();
					// The region comes from the session user, not from the item. If that user has
					// no rg_user row this is "", and the row is stored with an empty region.
					String rg_code = this.getRgcodeByUserID(null);
					String en_id = (xmlData.get("en_id") == null) ? "" : xmlData.get("en_id").toString();
					// The round trip through longValue reprints the number in canonical decimal,
					// so "000120" is stored as "120". Text that is not a decimal integer throws
					// NumberFormatException.
					String bgn = java.math.BigInteger.valueOf(new java.math.BigInteger(xmlData.get(
							"bgn_bill_no").toString()).longValue()).toString();
					String end = java.math.BigInteger.valueOf(new java.math.BigInteger(xmlData.get(
							"end_bill_no").toString()).longValue()).toString();
					String billType = xmlData.get("untax_billname_id").toString();
					String user_id = xmlData.get("user_id") == null ? "" : xmlData.get("user_id")
							.toString();

					// Reads the strict flag of the bill name. get(0) throws when the bill type has
					// no UNTAX_BILLNAME row, which ends the whole batch through the catch.
					String sqlp = "select * from UNTAX_BILLNAME where chr_id ='" + sqlText(billType) + "'";
					String strict = ((com.milatec.pf.util.XMLData) this.dao.findBySql(sqlp).get(0))
							.get("strict").toString();
					// 如果不是定额发票并且 非领入时报，照常
					if (!(strict.equals("0") && "1".equals(Util.getUntaxReceiveParm())))
					{
						// Rows of strict '0' are skipped only while Util.getUntaxReceiveParm()
						// returns "1"; for them nothing is inserted and no merge runs. Otherwise
						// the row gets INSTORE '1', and the other flag columns are left out of the
						// insert.
						String insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,BILL_TYPE_ID,"
								+ "BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,LAST_VER) values('"
								+ sqlText(chr_id)
								+ "',"
								+ " '"
								+ sqlText(rg_code)
								+ "',"
								+ " '1'," + " '" + sqlText(billType) + "'," + " '" + bgn + "'," + " '" + end
								+ "'," + " '" + sqlText(en_id) + "'," + " '" + sqlText(user_id) + "','"
								+ DateTimeUtils.getLastVerTime() + "')";
						// The insert must come before huiHeArea so the merge reads the new row.
						// The merge receives the whole dataList, so with n items every bill type
						// in the list is re-merged on each of the n passes.
						this.dao.executeBySql(insertsql);
						/*
						 * 若存在区域信息则需要还盒区域信息
						 * */
						this.huiHeArea(dataList, rg_code, null, null, null);
					}
				}
			}

			return true;
		}
		catch (Exception err)
		{
			throw new Exception("添加票据错误 ： " + err.toString());
		}

	}

	/**
	 * 功能: 设置票据的状态
	 * @return
	 * @throws Exception
	 */
	public boolean setBillDataState(java.util.List dataList, String state) throws Exception
	{
		// For each range item, cuts the containing state row at bgn and end, re-inserts the
		// pieces, sets the column named by state to '1' on the exact range and merges neighbours.
		// state is concatenated into the UPDATE as a column name, so it must name a column of
		// untax_0_bill_state. A null state throws at the first equals, and every error is rethrown
		// with the message prefix.
		try
		{
			if (dataList != null && dataList.size() > 0)
			{
				for (int i = 0; i < dataList.size(); i++)
				{

					com.milatec.pf.util.XMLData xmlData = (com.milatec.pf.util.XMLData) dataList
							.get(i);
					String rg_code = this.getRgcodeByUserID(null);
					// en_id and user_id default to "" through Util.UIValueToDBValue. Later they
					// narrow the final UPDATE and, for distribute and putsale, replace the owner
					// of the cut slice.
					String en_id = Util.UIValueToDBValue(xmlData.get("en_id"), "");
					String user_id = Util.UIValueToDBValue(xmlData.get("user_id"), "");
					// bgn and end are taken as given, not reprinted as in addNewBillData.
					// sqlNumber parses them later, so they must be decimal integers, optionally
					// padded with whitespace.
					String bgn = xmlData.get("bgn_bill_no").toString();
					String end = xmlData.get("end_bill_no").toString();
					// The bill type may come under untax_billname_id or untax_billtype_id. The
					// first key wins when both are present, and an item with neither throws.
					String billType = "";
					if (xmlData.get("untax_billname_id") != null)
					{
						billType = xmlData.get("untax_billname_id").toString();
					}
					else
					{
						billType = xmlData.get("untax_billtype_id").toString();
					}

					// Same strict lookup as in addNewBillData; a bill type without an
					// UNTAX_BILLNAME row fails the whole call.
					String sqlp = "select * from UNTAX_BILLNAME where chr_id ='" + sqlText(billType) + "'";
					String strict = ((com.milatec.pf.util.XMLData) this.dao.findBySql(sqlp).get(0))
							.get("strict").toString();
					// 定额发票领售时直接插入一条领售号段
					if (strict.equals("0") && state.equals("putsale"))
					{
						java.util.List temList = new java.util.ArrayList();
						temList.add(xmlData);
						// For strict '0' bill types under putsale, no existing row is cut. A fresh
						// row with PUTSALE '1' and a generated chr_id is inserted for the range as
						// given, then merged within the item's en_id, and the loop moves on
						// without the state UPDATE.
						String insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,putsale,BILL_TYPE_ID,"
								+ "BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,LAST_VER) values('"
								+ UUIDRandom.generate()
								+ "',"
								+ " '"
								+ sqlText(rg_code)
								+ "',"
								+ " '1'," + " '" + sqlText(billType) + "'," + " '" + sqlText(bgn) + "'," + " '" + sqlText(end)
								+ "'," + " '" + sqlText(en_id) + "'," + " '" + sqlText(user_id) + "','"
								+ DateTimeUtils.getLastVerTime() + "')";
						this.dao.executeBySql(insertsql);
						this.huiHeArea(dataList, rg_code, en_id, null, null);
					}
					else
					{
						// For putsale the containing row is searched without an en_id filter,
						// because the slice is about to be given the buyer's en_id. en_id is read
						// back from the item right after the lookup.
						if (state.equals("putsale"))
						{
							en_id = null;
						}
						if (state.equals("inloss"))
						{// 报损时不按地区过滤
							// An empty region turns the LIKE pattern into '%%', which matches rows
							// of every region that is not null. The later UPDATE uses the same
							// empty value.
							rg_code = "";
						}

						// used is passed as null, so getAllAreaInfo keeps only rows with
						// is_used=0. A null result, for example from a non-numeric bgn, makes
						// get(0) below throw and the whole call fails.
						java.util.List list_all = this.getAllAreaInfo(rg_code, billType, bgn, end,
								en_id, null);
						if (state.equals("putsale"))
						{
							en_id = Util.UIValueToDBValue(xmlData.get("en_id"), "");
						}
						// Index 0 holds at most one slice [bgn,end], carrying the containing row's
						// chr_id and flags; index 1 holds up to two remainders. Example: row
						// 1..100 with bgn 20 and end 30 gives slice 20..30 and remainders 1..19
						// and 31..100.
						java.util.List list_used = (java.util.List) list_all.get(0);
						java.util.List list_unused = (java.util.List) list_all.get(1);
						String updatesql = "";
						String insertsql = "";
						for (int n = 0; n < list_used.size(); n++)
						{
							com.milatec.pf.util.XMLData useData = (com.milatec.pf.util.XMLData) list_used
									.get(n);
							// The containing row is deleted by chr_id, and the slice is
							// re-inserted under a new UUID with the same flags. The slice then has
							// a row of its own, which the exact-bounds UPDATE below can hit.
							updatesql = "delete from  untax_0_bill_state where chr_id='"
									+ sqlText(useData.get("chr_id").toString()) + "'";
							insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
									+ ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,LAST_VER,EN_ID,USER_ID) values('"
									+ UUIDRandom.generate()
									+ "',"
									+ " '"
									+ sqlText(useData.get("rg_code").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("instore").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("receive").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("putsale").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("distribute").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("report").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("inloss").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("destoroy").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("bill_type_id").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("bgn").toString())
									+ "',"
									+ " '"
									+ sqlText(useData.get("end").toString())
									+ "'," + " '" + DateTimeUtils.getLastVerTime() + "',";
							// Owner of the slice: putsale gives it the caller's en_id and keeps
							// the row's user_id; distribute gives it the caller's user_id and
							// keeps the row's en_id; other states keep both owners from the row.
							if (state.equals("putsale"))
							{
								insertsql += " '" + sqlText(en_id) + "'," + " '"
										+ sqlText(Util.UIValueToDBValue(useData.get("user_id"), "")) + "')";
							}
							else if (state.equals("distribute"))
							{
								insertsql += " '" + sqlText(Util.UIValueToDBValue(useData.get("en_id"), ""))
										+ "'," + " '" + sqlText(user_id) + "')";
							}
							else
							{
								insertsql += " '" + sqlText(Util.UIValueToDBValue(useData.get("en_id"), ""))
										+ "'," + " '"
										+ sqlText(Util.UIValueToDBValue(useData.get("user_id"), "")) + "')";
							}
							this.dao.executeBySql(updatesql);
							this.dao.executeBySql(insertsql);
						}

						// The remainders copy the containing row's flags and owners and get fresh
						// UUIDs. Together with the slice they cover the original range with no
						// gap, e.g. 1..19, 20..30, 31..100.
						for (int n = 0; n < list_unused.size(); n++)
						{
							com.milatec.pf.util.XMLData unuseData = (com.milatec.pf.util.XMLData) list_unused
									.get(n);
							insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
									+ ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,LAST_VER) values('"
									+ UUIDRandom.generate()
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("rg_code").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("instore").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("receive").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("putsale").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("distribute").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("report").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("inloss").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("destoroy").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("bill_type_id").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("bgn").toString())
									+ "',"
									+ " '"
									+ sqlText(unuseData.get("end").toString())
									+ "',"
									+ " '"
									+ sqlText(Util.UIValueToDBValue(unuseData.get("en_id"), ""))
									+ "',"
									+ " '"
									+ sqlText(Util.UIValueToDBValue(unuseData.get("user_id"), ""))
									+ "',"
									+ " '" + DateTimeUtils.getLastVerTime() + "')";
							this.dao.executeBySql(insertsql);
						}
						// 最后需要修改一下这一段的状态
						String update_state_sql = "update untax_0_bill_state set " + state
								+ " ='1',last_ver='" + DateTimeUtils.getLastVerTime() + "' "
								+ "where rg_code like '%" + sqlText(rg_code) + "%' " + "and bill_type_id ='"
								+ sqlText(billType) + "'" + "and bgn_bill_no=" + sqlNumber(bgn) + "" + "and end_bill_no="
								+ sqlNumber(end) + "";
						// The UPDATE matches bgn_bill_no and end_bill_no exactly, so only the
						// slice inserted above, or an existing row with the same bounds, gets the
						// state; the remainders keep their old value. When en_id and user_id are
						// given they narrow it with LIKE '%value%', which matches any stored owner
						// that contains the value.
						if (en_id != null && !en_id.equals(""))
						{
							update_state_sql += "and en_id like '%" + sqlText(en_id) + "%' ";
						}
						if (user_id != null && !user_id.equals(""))
						{
							update_state_sql += "and user_id like '%" + sqlText(user_id) + "%' ";
						}
						// After the state is set, the merge runs with the session region and the
						// same owners. The slice joins a neighbour only if that neighbour already
						// has the same flags and owners.
						this.dao.executeBySql(update_state_sql);
						/*
						 * 若存在区域信息则需要还盒区域信息
						 * */
						this.huiHeArea(dataList, this.getRgcodeByUserID(null), en_id, user_id, null);
					}
				}
			}

			return true;
		}
		catch (Exception err)
		{
			throw new Exception("设置票据状态错误 ： " + err.toString());
		}
	}

	/**
	 * 功能: 获得可用票据的起始票号，根据票种与
	 * @param BillTypeId :可用票种
	 * @param enId :所在站点
	 * @param userId :可用人员
	 * @param quantity :要获取的张数
	 * @param isSeries :是否要求票号连续
	 * @return :返回的票号
	 */
	public java.util.List getCanUseBillNumbers(String BillTypeId, String enId, String userId,
			int quantity, boolean isSeries)
	{
		// Read-only: returns up to quantity number strings from available rows, in numeric order,
		// without reserving them. Returns null when enId is empty or on any exception, and an
		// empty list when nothing is available.
		java.util.List lstResult = new java.util.ArrayList();
		try
		{
			// Without an enId no query runs and null comes back rather than an empty list, so
			// callers must check for both.
			if (enId == null || enId.equals(""))
			{
				return null;
			}
			// Available means distributed and not used, reported, lost, destroyed or deleted.
			// userId narrows the query only when non-empty.
			String findallsql = "	select bgn_bill_no,end_bill_no from untax_0_bill_state where 	bill_type_id ='"
					+ sqlText(BillTypeId)
					+ "' "
					+ "	and is_deleted=0 "
					+ "	and is_used=0 "
					+ "   and distribute =1 "
					+ "	and report=0      "
					+ "	and inloss=0	" + "	and destoroy=0 ";
			if (enId != null && !enId.equals(""))
			{
				findallsql += " and en_id ='" + sqlText(enId) + "' ";
			}
			if (userId != null && !userId.equals(""))
			{
				findallsql += " and user_id = '" + sqlText(userId) + "'";
			}
			// to_number ordering keeps 9 before 10, so numbers are handed out from the lowest
			// range upward.
			findallsql += "	order by to_number(bgn_bill_no)";

			java.util.List list_all = this.dao.findBySql(findallsql);

			// getnum counts the numbers still wanted. k counts the numbers added so far and is
			// also the insert index into lstResult.
			int getnum = quantity;
			if (list_all != null && list_all.size() > 0)
			{
				int k = 0;
				for (int i = 0; i < list_all.size(); i++)
				{
					if (k >= quantity)
					{
						break;
					}

					XMLData xmlDb = (XMLData) list_all.get(i);
					java.math.BigInteger bgn = new java.math.BigInteger(xmlDb.get("bgn_bill_no")
							.toString());
					// end becomes exclusive below, so end minus bgn is the row's count: a row 5..7
					// gives end 8 and count 3.
					java.math.BigInteger end = new java.math.BigInteger(xmlDb.get("end_bill_no")
							.toString());
					// 将结束号码加1
					end = end.add(new java.math.BigInteger("1"));

					// With isSeries, once something is collected, the list is returned as soon as
					// a range does not begin exactly one after the last number taken.
					if (isSeries && k > 0)
					{
						java.math.BigInteger finalValue = new java.math.BigInteger((String) lstResult
								.get(k - 1));
						java.math.BigInteger value = bgn.subtract(new java.math.BigInteger("1"));
						if (finalValue.compareTo(value) != 0)
						{
							return lstResult;
						}
					}
					// Trace with quantity 5 and rows 1..3 and 4..10. Row one has count 3, not
					// above 5, so getnum drops to 2 and 1, 2, 3 are added. Row two has count 7,
					// above 2, so end is capped at 6 and 4, 5 are added. k reaches 5, and the next
					// pass breaks.
					if (end.subtract(bgn).longValue() > getnum)
					{ // 如果一个区间里面的张数大于需要担额张数
						end = bgn.add(new java.math.BigInteger(String.valueOf(getnum)));
					}
					else
					{
						// When a row holds exactly the remaining count, getnum becomes 0 and k
						// equals quantity, so the check at the loop head stops before another row
						// is used.
						getnum = (int) (getnum - end.subtract(bgn).longValue());
					}
					// BigInteger.compareTo returns -1, 0 or 1, so == -1 is a less-than test and
					// the loop adds bgn up to end minus one.
					for (java.math.BigInteger j = bgn; j.compareTo(end) == -1; j = j
							.add(new java.math.BigInteger("1")))
					{
						lstResult.add(k, j.toString());
						k++;
					}
				}
			}

			return lstResult;
		}
		catch (Exception err)
		{
			return null;
		}
	}

	/**
	 * 功能: 获得可用票据的起始票号，根据票种与
	 * @param BillTypeId :可用票种
	 * @param enId :所在站点
	 * @param userId :可用人员
	 * @param quantity :要获取的张数
	 * @param bgn_no :从哪个号开始找
	 * @param isSeries :是否要求票号连续
	 * @return :返回的票号
	 */
	public java.util.List getCanUseBillnos(String BillTypeId, String enId, String userId,
			int quantity, String bgn_no, boolean isSeries)
	{
		// Like getCanUseBillNumbers, but counts from a start number. Only a row whose range
		// contains that start contributes, from the start up to the row's end. Returns null when
		// enId is empty, when bgn_no is null (the equals call throws), or when anything else
		// throws.
		java.util.List lstResult = new java.util.ArrayList();
		try
		{
			if (enId == null || enId.equals(""))
			{
				return null;
			}
			String findallsql = "	select bgn_bill_no,end_bill_no from untax_0_bill_state where 	bill_type_id ='"
					+ sqlText(BillTypeId)
					+ "' "
					+ "	and is_deleted=0 "
					+ "	and is_used=0 "
					+ "   and distribute =1 "
					+ "	and report=0      "
					+ "	and inloss=0	" + "	and destoroy=0 ";
			if (enId != null && !enId.equals(""))
			{
				findallsql += " and en_id ='" + sqlText(enId) + "' ";
			}
			if (userId != null && !userId.equals(""))
			{
				findallsql += " and user_id = '" + sqlText(userId) + "'";
			}
			// Ordered on bgn_bill_no as stored, without the to_number used in
			// getCanUseBillNumbers.
			findallsql += "	order by bgn_bill_no";

			java.util.List list_all = this.dao.findBySql(findallsql);

			int getnum = quantity;
			if (list_all != null && list_all.size() > 0)
			{
				int k = 0;
				for (int i = 0; i < list_all.size(); i++)
				{
					if (k >= quantity)
					{
						break;
					}

					XMLData xmlDb = (XMLData) list_all.get(i);
					// 只有要找的票号在这个段内才取号
					java.math.BigInteger bgn;
					// An empty bgn_no uses the first row's start for every row, so only rows that
					// contain that number contribute.
					if (bgn_no.equals(""))
					{
						bgn = new java.math.BigInteger(((XMLData) list_all.get(0)).get("bgn_bill_no")
								.toString());
					}
					else
					{
						bgn = new java.math.BigInteger(bgn_no);
					}
					java.math.BigInteger end = new java.math.BigInteger(xmlDb.get("end_bill_no")
							.toString());
					java.math.BigInteger bgn_nu = new java.math.BigInteger(xmlDb
							.get("bgn_bill_no").toString());
					// A row is taken only when row start <= bgn <= row end. Example: bgn_no "15",
					// quantity 3 and row 10..20 give end 21 and count 6, which is above 3, so end
					// is capped at 18 and 15, 16, 17 are returned.
					if (bgn.subtract(bgn_nu).compareTo(new java.math.BigInteger("0")) >= 0
							&& end.subtract(bgn).compareTo(new java.math.BigInteger("0")) >= 0)
					{
						// 将结束号码加1
						end = end.add(new java.math.BigInteger("1"));

						if (isSeries && k > 0)
						{
							java.math.BigInteger finalValue = new java.math.BigInteger(
									(String) lstResult.get(k - 1));
							java.math.BigInteger value = bgn.subtract(new java.math.BigInteger("1"));
							if (finalValue.compareTo(value) == 0)
							{
								return lstResult;
							}
						}
						if (end.subtract(bgn).longValue() > getnum)
						{ // 如果一个区间里面的张数大于需要担额张数
							end = bgn.add(new java.math.BigInteger(String.valueOf(getnum)));
						}
						else
						{
							getnum = (int) (getnum - end.subtract(bgn).longValue());
						}
						for (java.math.BigInteger j = bgn; j.compareTo(end) == -1; j = j
								.add(new java.math.BigInteger("1")))
						{
							lstResult.add(k, j.toString());
							k++;
						}
					}
				}
			}

			return lstResult;
		}
		catch (Exception err)
		{
			return null;
		}
	}

	/**
	 * 功能： 根据票种,网点,操作人员,数量 取得可以使用的票号
	 * @param BillTypeId
	 * @param enId
	 * @param userId
	 * @param quantity
	 * @throws Exception
	 */
	public java.util.List getCurBillNumbers(String BillTypeId, String enId, String userId,
			int quantity) throws Exception
	{
		// Reserves quantity numbers. Every row visited is soft-deleted; the taken part is inserted
		// again with IS_USED '1' and any remainder without IS_USED. Index 0 of the result is a
		// status: "1" all found, "0" some, "-1" none. Index 1 is the list of {number, billtype}.
		// An empty enId returns null. An error is thrown.
		java.util.List dataList = new java.util.ArrayList();
		try
		{
			if (enId == null || enId.equals(""))
			{
				return null;
			}
			String findallsql = "	select * from untax_0_bill_state where 	bill_type_id ='"
					+ sqlText(BillTypeId)
					+ "' "
					+ "	and is_deleted=0 "
					+ "	and is_used=0 "
					+ "   and distribute =1 "
					+ "	and report=0      "
					+ "	and inloss=0	" + "	and destoroy=0 ";
			if (enId != null && !enId.equals(""))
			{
				findallsql += " and en_id ='" + sqlText(enId) + "' ";
			}
			if (userId != null && !userId.equals(""))
			{
				findallsql += " and user_id = '" + sqlText(userId) + "'";
			}
			findallsql += "	order by bgn_bill_no";

			// Rows are walked in bgn_bill_no order, and four lists collect the outcome: list_get
			// the numbers handed out, list_used the rows to soft-delete, list_unused the
			// remainders to re-insert unused, and list_nused the taken parts to re-insert used.
			// Nothing is written until the walk ends.
			java.util.List list_all = this.dao.findBySql(findallsql);
			java.util.List list_get = new java.util.ArrayList();
			java.util.List list_used = new java.util.ArrayList();
			java.util.List list_unused = new java.util.ArrayList();
			java.util.List list_nused = new java.util.ArrayList();

			if (list_all != null && list_all.size() > 0)
			{
				for (int i = 0; i < list_all.size(); i++)
				{
					XMLData billData = (XMLData) list_all.get(i);
					java.math.BigInteger bgn = new java.math.BigInteger(billData.get("bgn_bill_no")
							.toString());
					java.math.BigInteger end = new java.math.BigInteger(billData.get("end_bill_no")
							.toString());
					// n walks from the row's start, while bgn keeps that start as the lower bound
					// of the taken part.
					java.math.BigInteger n = new java.math.BigInteger(billData.get("bgn_bill_no")
							.toString());

					// Checked before the row is copied, so once quantity numbers are collected no
					// further row is soft-deleted or split.
					if (list_get.size() >= quantity)
					{
						break;
					}
					XMLData usedData = new XMLData();
					usedData.put("chr_id", billData.get("chr_id"));
					usedData.put("en_id", billData.get("en_id"));
					usedData.put("rg_code", billData.get("rg_code"));
					usedData.put("bill_type_id", billData.get("bill_type_id"));
					usedData.put("instore", billData.get("instore"));
					usedData.put("receive", billData.get("receive"));
					usedData.put("putsale", billData.get("putsale"));
					usedData.put("distribute", billData.get("distribute"));
					usedData.put("report", billData.get("report"));
					usedData.put("inloss", billData.get("inloss"));
					usedData.put("destoroy", billData.get("destoroy"));
					usedData.put("user_id", billData.get("user_id"));
					list_used.add(usedData);

					// Each pass of this loop ends in continue or break: it adds n, then either
					// steps to the next number or closes the row.
					while (n.compareTo(end) == 0 || n.compareTo(end) == -1)
					{
						XMLData newData = new XMLData();
						newData.put("number", n.toString());
						newData.put("billtype", billData.get("bill_type_id"));
						list_get.add(newData);

						// While more numbers are needed and the row has more, n advances. A row
						// used up before the quantity is met is recorded whole as a used row.
						if (list_get.size() < quantity && n.compareTo(end) != 0)
						{
							n = n.add(new java.math.BigInteger("1"));
							continue;
						}

						// A remainder exists only when the walk stopped before the row's end.
						// Trace with quantity 5 and rows 1..3 and 10..20: row one yields 1, 2, 3
						// and is closed whole as 1..3; row two yields 10 and 11 and stops at 11,
						// so 12..20 becomes a remainder and 10..11 the taken part.
						if (n.compareTo(end) != 0)
						{
							XMLData unusedData = new XMLData();
							unusedData.put("chr_id", UUIDRandom.generate());
							unusedData
									.put("bgn", n.add(new java.math.BigInteger("1")));
							unusedData.put("end", end);
							unusedData.put("en_id", billData.get("en_id"));
							unusedData.put("rg_code", billData.get("rg_code"));
							unusedData.put("bill_type_id", billData.get("bill_type_id"));
							unusedData.put("instore", billData.get("instore"));
							unusedData.put("receive", billData.get("receive"));
							unusedData.put("putsale", billData.get("putsale"));
							unusedData.put("distribute", billData.get("distribute"));
							unusedData.put("report", billData.get("report"));
							unusedData.put("inloss", billData.get("inloss"));
							unusedData.put("destoroy", billData.get("destoroy"));
							unusedData.put("user_id", billData.get("user_id"));
							list_unused.add(unusedData);
						}

						// The taken part runs from the row start to the last number added and
						// copies all flags and owners of the row.
						XMLData unusedData1 = new XMLData();
						unusedData1.put("chr_id", UUIDRandom.generate());
						unusedData1.put("bgn", bgn);
						unusedData1.put("end", n);
						unusedData1.put("en_id", billData.get("en_id"));
						unusedData1.put("rg_code", billData.get("rg_code"));
						unusedData1.put("bill_type_id", billData.get("bill_type_id"));
						unusedData1.put("instore", billData.get("instore"));
						unusedData1.put("receive", billData.get("receive"));
						unusedData1.put("putsale", billData.get("putsale"));
						unusedData1.put("distribute", billData.get("distribute"));
						unusedData1.put("report", billData.get("report"));
						unusedData1.put("inloss", billData.get("inloss"));
						unusedData1.put("destoroy", billData.get("destoroy"));
						unusedData1.put("user_id", billData.get("user_id"));
						list_nused.add(unusedData1);

						break;
					}
				}
			}

			// Soft-delete: visited rows stay in the table with is_deleted=1 and a new last_ver, so
			// queries filtering is_deleted=0 no longer see them.
			for (int i = 0; i < list_used.size(); i++)
			{
				XMLData data = (XMLData) list_used.get(i);
				String updatesql = "update untax_0_bill_state set is_deleted=1,last_ver='"
						+ DateTimeUtils.getLastVerTime() + "' where chr_id='"
						+ sqlText(String.valueOf(data.get("chr_id"))) + "'";
				this.dao.executeBySql(updatesql);
			}

			// The remainders get fresh ids and the row's flags and owners; a null en_id or user_id
			// is written as ''.
			for (int i = 0; i < list_unused.size(); i++)
			{
				XMLData data = (XMLData) list_unused.get(i);
				String insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
						+ ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,LAST_VER) values('"
						+ UUIDRandom.generate()
						+ "',"
						+ " '"
						+ sqlText(data.get("rg_code").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("instore").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("receive").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("putsale").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("distribute").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("report").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("inloss").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("destoroy").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("bill_type_id").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("bgn").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("end").toString())
						+ "',"
						+ " '"
						+ sqlText((data.get("en_id") == null) ? "" : data.get("en_id").toString())
						+ "',"
						+ " '"
						+ sqlText((data.get("user_id") == null) ? "" : data.get("user_id").toString())
						+ "'," + " '" + DateTimeUtils.getLastVerTime() + "')";
				this.dao.executeBySql(insertsql);
			}

			// The taken parts are written with IS_USED '1', so the number lookups, which require
			// is_used=0, no longer return these numbers.
			for (int i = 0; i < list_nused.size(); i++)
			{
				XMLData data = (XMLData) list_nused.get(i);
				String insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
						+ ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,IS_USED,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,LAST_VER) values('"
						+ UUIDRandom.generate()
						+ "',"
						+ " '"
						+ sqlText(data.get("rg_code").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("instore").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("receive").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("putsale").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("distribute").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("report").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("inloss").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("destoroy").toString())
						+ "'," + " '1'	,"
						+ " '"
						+ sqlText(data.get("bill_type_id").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("bgn").toString())
						+ "',"
						+ " '"
						+ sqlText(data.get("end").toString())
						+ "',"
						+ " '"
						+ sqlText((data.get("en_id") == null) ? "" : data.get("en_id").toString())
						+ "',"
						+ " '"
						+ sqlText((data.get("user_id") == null) ? "" : data.get("user_id").toString())
						+ "'," + " '" + DateTimeUtils.getLastVerTime() + "')";
				this.dao.executeBySql(insertsql);
			}

			// Status comes from the count alone. A quantity of 0 yields "1" with an empty list,
			// since the loop breaks at once and 0 equals 0.
			if (list_get.size() == quantity)
			{
				dataList.add(0, "1");
			}
			else if (list_get.size() > 0)
			{
				dataList.add(0, "0");
			}
			else
			{
				dataList.add(0, "-1");
			}

			dataList.add(1, list_get);

			return dataList;

		}
		catch (Exception err)
		{
			// Statements already issued before the error are not undone by this method; the caller
			// receives the wrapped message.
			throw new Exception("获取票号错误 ： " + err.toString());
		}
	}

	/**
	 * 功能：根据票种编号与一组票号，设置这些票号的状态
	 * @param billTypeId
	 * @param billNumbers
	 * @param state
	 * @return
	 * @throws Exception
	 */
	public boolean ColseBillNumbersByNums(String billTypeId, java.util.List billNumbers,
			String state) throws Exception
	{
		// Marks single numbers. Each item's BILLNO becomes a one-number range, and all of them go
		// to setBillDataState in one call with no en_id or user_id. Any error, including a missing
		// BILLNO, gives false instead of an exception; a null or empty list gives true.
		try
		{
			if (billNumbers != null && billNumbers.size() > 0)
			{
				java.util.List inList = new java.util.ArrayList();
				for (int i = 0; i < billNumbers.size(); i++)
				{
					XMLData lsData = new XMLData();
					XMLData data = (XMLData) billNumbers.get(i);
					String sBgn = data.get("BILLNO").toString();
					String sEnd = data.get("BILLNO").toString();
					lsData.put("bgn_bill_no", sBgn);
					lsData.put("end_bill_no", sEnd);
					lsData.put("untax_billtype_id", billTypeId);
					inList.add(lsData);
				}
				this.setBillDataState(inList, state);
			}
			return true;
		}
		catch (Exception err)
		{
			return false;
		}
	}

	/**
	 * 功能: 合并票据区域信息
	 * @param reponseList
	 * @param tableName
	 * @param en_id
	 */
	private void gobackDataUpriver(java.util.List reponseList, String tableName, String en_id)
	{
		try
		{
			// Merges the area table under the session user's region. Errors are printed and
			// thrown on.
			com.milatec.untax.util.UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList,
					this.dao, this.getRgcodeByUserID(null), en_id, null);
		}
		catch (Exception err)
		{
			System.out.println("gobackData : " + err.toString());
			throw new RuntimeException("gobackData : " + err.toString(), err);
		}
	}

	/**
	 * 功能: 判定在某区域下,是否有对应地理范围的票据
	 * @throws Exception
	 */
	public java.util.List getAllAreaInfoAREA(String rg_code, String en_id, String billType_id,
			String tableName, String bgn, String end, String canusedate) throws Exception
	{
		// Delegates to UnTaxBillAreaVerdict.getAllAreaInfo with the session user's region; the
		// rg_code and canusedate parameters are not forwarded. When the call throws, the error is
		// printed and null is returned.
		java.util.List list_allAreaInfo = null;
		try
		{
			list_allAreaInfo = com.milatec.untax.util.UnTaxBillAreaVerdict.getAllAreaInfo(this
					.getRgcodeByUserID(null), billType_id, tableName, bgn, end, en_id, "",
					this.dao);
		}
		catch (Exception err)
		{
			System.out.println("getAllAreaInfo :" + err.toString());
		}
		return list_allAreaInfo;
	}

	/**
	 * 功能： 解除部分报损的号段 （根据票种编号与开始和结束票号设置这些票号的状态）（参照方法：ColseBillNumbersBySectionAndAREA（））
	 * @param billTypeId
	 * @param bgnNumber
	 * @param endNumber
	 * @param state
	 * @return
	 */
	public boolean CancelColseBillNumbersBySectionAndAREA(String billTypeId, String bgnNumber,
			String endNumber, String state, String en_id, String user_id) throws Exception
	{
		// Undoes a state on one range in three steps. First a guard through
		// BS_BillPubManage_BO.verdictBillRefrain against untax_0_billendreport_detail, then
		// gobackDataUpriver on one of two area tables, then cancelBillDataState on
		// untax_0_bill_state. user_id is not used, and errors are printed and give false.
		try
		{
			java.util.List inList = new java.util.ArrayList();
			XMLData lsData = new XMLData();
			lsData.put("bgn_bill_no", bgnNumber);
			lsData.put("end_bill_no", endNumber);
			lsData.put("untax_billtype_id", billTypeId);
			inList.add(lsData);

			String whereSql = "  and UNTAX_BILLTYPE_ID ='"
					+ sqlText(billTypeId)
					+ "'"
					+ "  and is_deleted=0";
			// 首先验证此号段是否可用：组织Sql语句-->利用BS_BillPubManage_BO.verdictBillRefrain()-->
			boolean templet = com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO
					.verdictBillRefrain(bgnNumber, endNumber, "untax_0_billendreport_detail ",
							whereSql, this.dao);
			// When verdictBillRefrain returns true, the method returns true with nothing changed,
			// so true alone does not show that the state was cleared.
			if (templet)
			{
				return true;
			}

			// The area table depends on whether bgnNumber falls inside a row of
			// Untax_0_Billdistribute_List for this bill name. With such a row the distribute area
			// table is used; without one, the put-sale area table.
			String sql = "select * from Untax_0_Billdistribute_List  where untax_billname_id='"
					+ sqlText(billTypeId) + "' and to_number('" + sqlText(bgnNumber)
					+ "') between bgn_bill_no and end_bill_no";
			java.util.List lstDistribute = this.dao.findBySql(sql);
			// chgList is built by Util.XMLDataKeyToOtherKey from inList with the keys
			// untax_billtype_id and untax_billname_id, and goes to the area-table step; inList
			// itself goes to cancelBillDataState.
			java.util.List chgList = com.milatec.untax.util.Util.XMLDataKeyToOtherKey(inList,
					"untax_billtype_id", "untax_billname_id");
			if (lstDistribute != null && lstDistribute.size() > 0)
			{
				this.gobackDataUpriver(chgList, "UNTAX_0_BILLDISTRIBUTE_area", en_id);
			}
			else
			{
				this.gobackDataUpriver(chgList, "UNTAX_0_BILLPUTSALE_area", en_id);
			}

			// The area table is handled before the state table. A failure in either gives false,
			// but writes already made are not undone here.
			this.cancelBillDataState(inList, state);

			return true;
		}
		catch (Exception err)
		{
			System.out
					.println("com.milatec.untax.util.BillInteface.CloseBillNumbersByNums err: "
							+ err.toString());
			return false;
		}
	}

	/**
	 * 功能： 作废部分(或全部)的号段
	 * @param billTypeId
	 * @param bgnNumber
	 * @param endNumber
	 * @param state
	 * @return
	 */
	public boolean ColseBillNumbersBySectionAndAREA(String billTypeId, String bgnNumber,
			String endNumber, String state, String en_id, String user_id) throws Exception
	{
		// Marks a range in both an area table and the state table. Covering area rows are
		// re-inserted as used, the rows listed alongside them as unused, and setBillDataState then
		// sets state on untax_0_bill_state. en_id must be non-null because toString is called on
		// it, and any error is printed and gives false.
		try
		{
			java.util.List inList = new java.util.ArrayList();
			XMLData lsData = new XMLData();
			lsData.put("bgn_bill_no", bgnNumber);
			lsData.put("end_bill_no", endNumber);
			lsData.put("untax_billtype_id", billTypeId);
			lsData.put("en_id", en_id);
			inList.add(lsData);

			// 取得号段的可用期限
			String canusedate = "";
			// canusedate is the billterm of the first live untax_billaccreditprint_detail row
			// whose range contains bgnNumber, or "" when none does. sqlNumber makes a non-numeric
			// bgnNumber fail here before anything is written.
			String sql = "select billterm as canusedate from untax_billaccreditprint_detail where is_deleted=0 and "
					+ sqlNumber(bgnNumber)
					+ " between  bgn_bill_no "
					+ " and  end_bill_no /*and is_finance=0*/ ";
			java.util.List canusedateList = this.dao.findBySql(sql);
			if (!(canusedateList == null || canusedateList.size() == 0))
			{
				canusedate = Util.UIValueToDBValue(
						((XMLData) canusedateList.get(0)).get("canusedate"), "");
			}
			else
			{
				canusedate = "";
			}

			// 首先根据地理标识分法表UNTAX_0_BILLDISTRIBUTE_area获取有关联的分法信息
			String sAreaTable = "UNTAX_0_BILLDISTRIBUTE_area";
			// The distribute area table is tried first. Index 1 of the result is taken as the rows
			// to close and index 2 as the rows to add unused, so a null result from
			// getAllAreaInfoAREA ends in false.
			java.util.List fList = this.getAllAreaInfoAREA("", lsData.get("en_id").toString(),
					lsData.get("untax_billtype_id").toString(), sAreaTable, bgnNumber, endNumber,
					canusedate);

			java.util.List tList = (java.util.List) fList.get(1);
			if (tList == null || tList.size() == 0)
			{
				// 表UNTAX_0_BILLDISTRIBUTE_area非法定领入,就找领售
				sAreaTable = "UNTAX_0_BILLPUTSALE_area";
				fList = this.getAllAreaInfoAREA("", lsData.get("en_id").toString(),
						lsData.get("untax_billtype_id").toString(), sAreaTable, bgnNumber, endNumber,
						canusedate);
				tList = (java.util.List) fList.get(1);
				if (tList == null || tList.size() == 0)
				{
					return true; // 表UNTAX_0_BILLPUTSALE_area里面也没法定领售
				}
			}

			String w_sql_insert = "";
			String t_sql_update = "";
			String t_sql_insert = "";
			// Each row of tList is soft-deleted and replaced by a row bgn..end with IS_USED 1 and
			// IS_DELETED 0. The replacement gets the caller's en_id, the tData canusedate and the
			// fixed MAIN_ID text 'main_id'.
			for (int j = 0; j < tList.size(); j++)
			{ // 获得中间未未用信息，进行数据的更新工作
				XMLData tData = (XMLData) tList.get(j);
				t_sql_update = "update " + sAreaTable + " set IS_DELETED=1,last_ver='"
						+ DateTimeUtils.getLastVerTime() + "' where chr_id='"
						+ sqlText(tData.get("chr_id").toString()) + "' ";
				t_sql_insert = "insert into " + sAreaTable + "(" + "chr_id," + "RG_CODE,"
						+ "BILLTYPE_ID," + "BGN_BILL_NO," + "END_BILL_NO," + "MAIN_ID,"
						+ "IS_USED," + "IS_DELETED,en_id,canusedate,last_ver)" + " values (" + " '"
						+ UUIDRandom.generate() + "' ," + " '" + sqlText(tData.get("rg_code").toString())
						+ "'," + " '" + sqlText(tData.get("untax_billname_id").toString()) + "'," + " '"
						+ sqlText(tData.get("bgn").toString()) + "'," + " '" + sqlText(tData.get("end").toString())
						+ "'," + " 'main_id'," + " 1,0 ," + "'" + sqlText(lsData.get("en_id").toString())
						+ "'," + " '" + sqlText(tData.get("canusedate").toString()) + "'," + " '"
						+ DateTimeUtils.getLastVerTime() + "')";
				this.dao.executeBySql(t_sql_update);
				this.dao.executeBySql(t_sql_insert);
			}

			// 未报损的还要重新生成一些未使用的信息
			java.util.List wList = (java.util.List) fList.get(2);
			// Rows of wList are inserted with IS_USED 0 without deleting anything first.
			// setBillDataState follows, so the state table changes only after both area loops
			// succeed.
			for (int j = 0; j < wList.size(); j++)
			{
				XMLData wData = (XMLData) wList.get(j);
				w_sql_insert = "insert into " + sAreaTable + "(" + "chr_id," + "RG_CODE,"
						+ "BILLTYPE_ID," + "BGN_BILL_NO," + "END_BILL_NO," + "MAIN_ID,"
						+ "IS_USED," + "IS_DELETED,en_id,canusedate,last_ver)" + " values (" + " '"
						+ UUIDRandom.generate() + "', " + " '" + sqlText(wData.get("rg_code").toString())
						+ "'," + " '" + sqlText(wData.get("untax_billname_id").toString()) + "'," + " '"
						+ sqlText(wData.get("bgn").toString()) + "'," + " '" + sqlText(wData.get("end").toString())
						+ "'," + " 'main_id'," + " 0,0 ," + "'" + sqlText(lsData.get("en_id").toString())
						+ "'," + " '" + sqlText(wData.get("canusedate").toString()) + "'," + " '"
						+ DateTimeUtils.getLastVerTime() + "')";
				this.dao.executeBySql(w_sql_insert);
			}

			// 最后需要修改一下这一段的状态
			this.setBillDataState(inList, state);

			return true;
		}
		catch (Exception err)
		{
			System.out
					.println("com.milatec.untax.util.BillInteface.destroyBillNumbersBySectionAREA err: "
							+ err.toString());
			return false;
		}
	}

	/**
	 * 功能： 解除部分报损的号段 （根据票种编号与开始和结束票号设置这些票号的状态）
	 * @param billTypeId
	 * @param bgnNumber
	 * @param endNumber
	 * @param state
	 * @return
	 */
	public boolean CancelColseBillNumbersBySection(String billTypeId, String bgnNumber,
			String endNumber, String state) throws Exception
	{
		try
		{
			// Clears state on one range in untax_0_bill_state only. The item carries no en_id or
			// user_id, so cancelBillDataState neither narrows by owner nor keeps owners apart
			// beyond what the rows hold. Errors are printed and give false.
			java.util.List inList = new java.util.ArrayList();
			XMLData lsData = new XMLData();
			lsData.put("bgn_bill_no", bgnNumber);
			lsData.put("end_bill_no", endNumber);
			lsData.put("untax_billtype_id", billTypeId);
			inList.add(lsData);
			this.cancelBillDataState(inList, state);
			return true;
		}
		catch (Exception err)
		{
			System.out
					.println("com.milatec.untax.util.BillInteface.CloseBillNumbersByNums err: "
							+ err.toString());
			return false;
		}
	}

	/**
	 * 功能： 根据票种编号与开始和结束票号设置这些票号的状态
	 * @param billTypeId
	 * @param bgnNumber
	 * @param endNumber
	 * @param state
	 * @return
	 */
	public boolean ColseBillNumbersBySection(String billTypeId, String bgnNumber,
			String endNumber, String state, String en_id, String user_id) throws Exception
	{
		try
		{
			// Sets state on one range through setBillDataState. en_id and user_id travel on the
			// item, so the slice takes user_id for distribute and en_id for putsale. Errors give
			// false without a message.
			java.util.List inList = new java.util.ArrayList();
			XMLData lsData = new XMLData();
			lsData.put("bgn_bill_no", bgnNumber);
			lsData.put("end_bill_no", endNumber);
			lsData.put("untax_billtype_id", billTypeId);
			lsData.put("en_id", en_id);
			lsData.put("user_id", user_id);
			inList.add(lsData);
			this.setBillDataState(inList, state);

			return true;
		}
		catch (Exception err)
		{
			return false;
		}
	}

	/**
	 * 功能： 判定该票号是否可用
	 * @param BillTypeId
	 * @param EnId
	 * @param userId
	 * @param billNumber
	 * @throws Exception
	 * @return : 是否可用
	 */
	public boolean judgeBillNumberIsUsed(String BillTypeId, String EnId, String userId,
			String billNumber) throws Exception
	{
		try
		{
			// Passes an empty region and the number as both ends. true therefore means the number
			// lies in a row, of any region that is not null, that is distributed and not reported,
			// lost, destroyed or used; errors give false.
			return this.judgeBillNumberState(BillTypeId, "", EnId, userId, billNumber, billNumber,
					"is_used");
		}
		catch (Exception err)
		{
			return false;
		}
	}

	/**
	 * 功能： 判定该票号是否可用
	 * @param BillTypeId    票种
	 * @param rgCode        地区代码
	 * @param EnId        区域
	 * @param userId    人员
	 * @param bgnNumber  开始票号
	 * @param endNumber    结束票号
	 * @param state        状态
	 * @throws Exception
	 * @return : 是否可用
	 */
	public boolean judgeBillNumberState(String BillTypeId, String rgCode, String EnId,
			String userId, String bgnNumber, String endNumber, String state) throws Exception
	{
		try
		{
			// Both ends must fall inside one row, so a range that spans two adjacent rows gives
			// false even when both rows qualify. Example: with rows 1..10 and 11..20, the range
			// 5..15 matches neither, since no single row contains both 5 and 15.
			String findsql = " select * from untax_0_bill_state where IS_DELETED=0 and "
					+ sqlNumber(bgnNumber) + "  between bgn_bill_no and end_bill_no " + " and "
					+ sqlNumber(endNumber) + "  between bgn_bill_no and end_bill_no  "
					+ " and bill_type_id = '" + sqlText(BillTypeId) + "' " + " and rg_code like '%"
					+ sqlText(rgCode) + "%' ";

			// For inloss the en_id and user_id filters are skipped; the region filter from rgCode
			// still applies.
			if (EnId != null && !EnId.equals("") && !state.equals("inloss"))
			{
				findsql += " and en_id ='" + sqlText(EnId) + "'";
			}
			if (userId != null && !userId.equals("") && !state.equals("inloss"))
			{
				findsql += " and user_id ='" + sqlText(userId) + "'";
			}
			// Each known state adds the flag conditions that must already hold. Any other state
			// adds nothing, and the check then only asks whether a live row of the bill type
			// contains the range.
			if (state.equals("is_used"))
			{
				findsql += " and distribute =1 and report=0 and inloss=0  "
						+ "and destoroy=0 and is_used=0 ";
			}
			if (state.equals("report"))
			{
				findsql += " and putsale=1 and report = 0 and inloss=0 " + "and destoroy=0 ";
			}
			if (state.equals("unreport"))
			{
				findsql += " and putsale=1 and report = 1 and inloss=0 " + "and destoroy=0 ";
			}
			if (state.equals("inloss"))
			{
				findsql += " and inloss = 0 and is_used=0 and report = 0 and destoroy = 0 ";
			}
			if (state.equals("destoroy"))
			{
				findsql += " and report = 1 and is_used=0 and destoroy = 0 ";
			}

			System.out.println("判断票号是否可用 :" + findsql);

			// true when at least one row matches. A DAO error or a non-numeric number gives false,
			// the same as no match.
			java.util.List list = this.dao.findBySql(findsql);

			if (list.size() <= 0)
			{
				return false;
			}
			return true;
		}
		catch (Exception err)
		{
			return false;
		}
	}

	/**
	 * 功能： 获取包含指定号段的票据信息，以及该号段前后未使用的号段
	 * @param rg_code
	 * @param billType_id
	 * @param bgn
	 * @param end
	 * @param en_id
	 * @param used
	 */
	public java.util.List getAllAreaInfo(String rg_code, String billType_id, String bgn,
			String end, String en_id, String used)
	{
		// Returns a two-element list: index 0 holds the slice [bgn,end], index 1 the pieces of the
		// containing row before and after it. Only reads; returns null on any error, and two empty
		// lists when no row contains the range.
		java.util.List list_all = new java.util.ArrayList();
		java.util.List list_used = new java.util.ArrayList();
		java.util.List list_unused = new java.util.ArrayList();
		try
		{
			String sql = "select * from untax_0_bill_state where is_deleted=0  and rg_code like '%"
					+ sqlText(rg_code)
					+ "%'"
					+ "	and bill_type_id='"
					+ sqlText(billType_id)
					+ "'"
					+ " 	and "
					+ sqlNumber(bgn)
					+ "  between bgn_bill_no and end_bill_no "
					+ " 	and "
					+ sqlNumber(end)
					+ "  between bgn_bill_no and end_bill_no ";
			if (en_id != null && !en_id.equals(""))
			{
				sql += " and en_id = '" + sqlText(en_id) + "'";
			}
			// With used null, only rows not yet used are searched. cancelBillDataState passes its
			// state here, so a non-null value searches used and unused rows alike.
			if (used == null)
			{
				sql += " and is_used=0 ";
			}

			// A non-numeric bgn or end throws here, or already in sqlNumber above, and the method
			// returns null.
			java.math.BigInteger sBgn = new java.math.BigInteger(bgn);
			java.math.BigInteger sEnd = new java.math.BigInteger(end);

			java.util.List rlist = this.dao.findBySql(sql);
			if (rlist != null && rlist.size() > 0)
			{
				for (int i = 0; i < rlist.size(); i++)
				{
					XMLData billData = (XMLData) rlist.get(i);
					java.math.BigInteger bill_bgn = new java.math.BigInteger(billData.get(
							"bgn_bill_no").toString());
					java.math.BigInteger bill_end = new java.math.BigInteger(billData.get(
							"end_bill_no").toString());
					String chr_id = billData.get("chr_id").toString();
					// Repeats the SQL containment test on the numbers. Only the first matching row
					// is split, because of the break at the end of this block.
					if ((sBgn.compareTo(bill_bgn) == 1 || sBgn.compareTo(bill_bgn) == 0)
							&& (sEnd.compareTo(bill_end) == 0 || sEnd.compareTo(bill_end) == -1))
					{

						// The slice keeps the containing row's chr_id. setBillDataState and
						// cancelBillDataState use that id to delete the row before re-inserting
						// the pieces.
						XMLData tData = new XMLData();
						tData.put("bgn", "" + sBgn);
						tData.put("end", "" + sEnd);
						tData.put("chr_id", chr_id);
						tData.put("en_id", billData.get("en_id"));
						tData.put("rg_code", billData.get("rg_code"));
						tData.put("bill_type_id", billData.get("bill_type_id"));
						tData.put("instore", billData.get("instore"));
						tData.put("receive", billData.get("receive"));
						tData.put("putsale", billData.get("putsale"));
						tData.put("distribute", billData.get("distribute"));
						tData.put("report", billData.get("report"));
						tData.put("inloss", billData.get("inloss"));
						tData.put("destoroy", billData.get("destoroy"));
						tData.put("is_used", billData.get("is_used"));
						tData.put("user_id", billData.get("user_id"));
						list_used.add(tData);

						// Example: row 1..100 with bgn 20 and end 30. 20 minus 1 is positive, so
						// 1..19 is a front piece; 100 minus 30 is positive, so 31..100 is a back
						// piece. When bgn equals the row start, no front piece is added.
						if (sBgn.subtract(bill_bgn).compareTo(new java.math.BigInteger("0")) == 1)
						{ // 如果bgn大于块的起号,表示前面有一段没使用的号段
							XMLData nData = new XMLData();
							nData.put("bgn", "" + bill_bgn);
							// Here bgn is stored as a String and end as a BigInteger; callers call
							// toString on both.
							nData.put("end", sBgn.subtract(new java.math.BigInteger("1")));
							nData.put("en_id", billData.get("en_id"));
							nData.put("chr_id", chr_id);
							nData.put("rg_code", billData.get("rg_code"));
							nData.put("bill_type_id", billData.get("bill_type_id"));
							nData.put("instore", billData.get("instore"));
							nData.put("receive", billData.get("receive"));
							nData.put("putsale", billData.get("putsale"));
							nData.put("distribute", billData.get("distribute"));
							nData.put("report", billData.get("report"));
							nData.put("inloss", billData.get("inloss"));
							nData.put("destoroy", billData.get("destoroy"));
							nData.put("is_used", billData.get("is_used"));
							nData.put("user_id", billData.get("user_id"));
							list_unused.add(nData);
						}
						if (bill_end.subtract(sEnd).compareTo(new java.math.BigInteger("0")) == 1)
						{ // 如果块的尾号大于end,表示后面有一段没使用的号段
							XMLData nData = new XMLData();
							nData.put("bgn", sEnd.add(new java.math.BigInteger("1")));
							nData.put("end", "" + bill_end);
							nData.put("en_id", billData.get("en_id"));
							nData.put("chr_id", chr_id);
							nData.put("rg_code", billData.get("rg_code"));
							nData.put("bill_type_id", billData.get("bill_type_id"));
							nData.put("instore", billData.get("instore"));
							nData.put("receive", billData.get("receive"));
							nData.put("putsale", billData.get("putsale"));
							nData.put("distribute", billData.get("distribute"));
							nData.put("report", billData.get("report"));
							nData.put("inloss", billData.get("inloss"));
							nData.put("destoroy", billData.get("destoroy"));
							nData.put("is_used", billData.get("is_used"));
							nData.put("user_id", billData.get("user_id"));
							list_unused.add(nData);
						}
						break;
					}
				}
			}

			list_all.add(list_used);
			list_all.add(list_unused);

			return list_all;
		}
		catch (Exception err)
		{
			return null;
		}
	}

	public boolean cancelBillToEnData(java.util.List dataList, String state) throws Exception
	{
		// 未实现，始终返回false
		return false;
	}

	/**
	 * 功能：根据用户ID编号获取用户分管的地区代码
	 * @param userID
	 * @return
	 */
	public String getRgcodeByUserID(String userID) throws Exception
	{
		// Returns the first rg_code1 of the user, or "" when no row exists. A null userID means
		// the session user from SessionUtil. Only RuntimeException is caught, which also returns
		// "", and a null rg_code1 lands there through toString.
		String str_rgcode = "";
		try
		{
			String str_userid = com.milatec.pf.util.sessionmanager.SessionUtil.getUserInfoContext()
					.getUserID();
			if (userID != null)
			{
				str_userid = userID;
			}

			String rgcode_sql = "select rg_code1 from rg_user where chr_id='" + sqlText(str_userid) + "'";

			java.util.List list_sel = this.dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0)
			{
				// The loop returns on its first row, so when rg_user holds several rows for the
				// user, the first one returned by the query wins.
				for (int i = 0; i < list_sel.size(); i++)
				{
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();

					return str_rgcode;
				}
			}

			// Callers put the result inside LIKE '%...%', where "" matches every region that is
			// not null.
			return str_rgcode;
		}
		catch (RuntimeException e)
		{

			return str_rgcode;
		}

	}

	/**
	 * 功能： 根据用户身份ID编号 获取 用户所在的逻辑机构
	 * @param userID
	 * @return : 用户所在的逻辑机构
	 * @throws Exception
	 */
	public String getEnIDByUserID(String userID) throws Exception
	{
		// Returns the first org_id from SYS_USER_ORG for userID, or "" when there is none or on
		// any exception. Unlike getRgcodeByUserID, a null userID is not replaced by the session
		// user.
		String str_enid = "";
		try
		{
			String enid_sql = "select org_id from SYS_USER_ORG where user_id='" + sqlText(userID) + "'";

			java.util.List list_sel = this.dao.findBySql(enid_sql);
			if (list_sel != null && list_sel.size() > 0)
			{
				for (int i = 0; i < list_sel.size(); i++)
				{
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_enid = xmldata_sel.get("org_id").toString();

					return str_enid;
				}
			}

			return str_enid;
		}
		catch (Exception err)
		{

			return str_enid;
		}
	}

	/**
	 * 功能： 将区域地理发票表按照地理范围,逻辑范围,票种合并
	 * @param tableName
	 * @param billGuid
	 * @throws Exception
	 */
	public void joinBillArea(String tableName, java.util.List billGuid, String rg_code,
			String en_id, String user_id, String state) throws Exception
	{
		try
		{
			if (billGuid != null && billGuid.size() > 0)
			{
				// state must not be null; a null state throws here and the error reaches the
				// caller. instore sets is_deleted='1' on the exact range through setBillDataState. Any
				// other state clears that state column through cancelBillDataState.
				if (state.equals("instore"))
				{ // 如果是设置票据的入账状态
					this.setBillDataState(billGuid, "is_deleted");
				}
				else
				{
					this.cancelBillDataState(billGuid, state);
				}

				// For each item, reads the live unused rows of its bill type in tableName within
				// the region and owner scope, merges them in memory, deletes the scope and inserts
				// the result.
				for (int n = 0; n < billGuid.size(); n++)
				{

					String sqlp = "";
					// 按票种分别合并
					String billType = "";
					if (((XMLData) billGuid.get(n)).get("untax_billname_id") != null)
					{
						billType = ((XMLData) billGuid.get(n)).get("untax_billname_id").toString();
					}
					else
					{
						billType = ((XMLData) billGuid.get(n)).get("untax_billtype_id").toString();
					}
					String all_sql = "select * from "
							+ tableName
							+ " where IS_DELETED=0 and IS_USED=0 "
							+ " and "
							+ tableName
							+ ".rg_code like '%"
							+ sqlText(rg_code)
							+ "%' and bill_type_id ='"
							+ sqlText(billType)
							+ "' ";

					if (en_id != null && !en_id.equals(""))
					{
						all_sql += " and " + tableName + ".en_id = '" + sqlText(en_id) + "'";
					}
					// 在同一个区域只合并同一个人员申领的发票
					if (user_id != null && !user_id.equals(""))
					{
						all_sql += " and " + tableName + ".user_id = '" + sqlText(user_id) + "'";
					}
					sqlp = "select * from UNTAX_BILLNAME where chr_id ='" + sqlText(billType) + "'";
					String strict = ((com.milatec.pf.util.XMLData) this.dao.findBySql(sqlp).get(0))
							.get("strict").toString();
					// 如果是定额领售发票，只做一次set方法
					if (strict.equals("0") && state.equals("putsale"))
					{
						// For strict '0' put-sale items no merge runs. Instead is_deleted is set
						// to '1' on the item's exact range through setBillDataState.
						java.util.List lsList = new java.util.ArrayList();
						lsList.add(billGuid.get(n));
						this.setBillDataState(lsList, "is_deleted");

					}
					else
					{

						// Every ordered pair (i, j) is compared, including i equal to j, which
						// never merges because a row cannot end one before its own start. Two rows
						// merge when one ends one before the other starts and all eight flags
						// match; en_id and user_id are not compared here.
						java.util.List all_billdispatch_list = this.dao.findBySql(all_sql);
						for (int i = 0; i < all_billdispatch_list.size(); i++)
						{
							for (int j = 0; j < all_billdispatch_list.size(); j++)
							{
								com.milatec.pf.util.XMLData XMLData_point1 = (com.milatec.pf.util.XMLData) all_billdispatch_list
										.get(i);
								com.milatec.pf.util.XMLData XMLData_point2 = (com.milatec.pf.util.XMLData) all_billdispatch_list
										.get(j);
								if (XMLData_point1 != null && XMLData_point2 != null)
								{
									java.math.BigInteger int_point1_bgn = new java.math.BigInteger(
											XMLData_point1.get("bgn_bill_no").toString());
									java.math.BigInteger int_point1_end = new java.math.BigInteger(
											XMLData_point1.get("end_bill_no").toString());
									java.math.BigInteger int_point2_bgn = new java.math.BigInteger(
											XMLData_point2.get("bgn_bill_no").toString());
									java.math.BigInteger int_point2_end = new java.math.BigInteger(
											XMLData_point2.get("end_bill_no").toString());

									com.milatec.pf.util.XMLData XMLData_newPoint = new com.milatec.pf.util.XMLData();
									// The merged row spans from the lower start to the higher end.
									// chr_id, rg_code, bill type, is_used and is_deleted come from
									// point1; the remaining flags and both owners come from
									// point2.
									if (int_point1_end.add(new java.math.BigInteger("1")).equals(
											int_point2_bgn)
											&& XMLData_point1.get("instore").equals(
													XMLData_point2.get("instore"))
											&& XMLData_point1.get("receive").equals(
													XMLData_point2.get("receive"))
											&& XMLData_point1.get("putsale").equals(
													XMLData_point2.get("putsale"))
											&& XMLData_point1.get("distribute").equals(
													XMLData_point2.get("distribute"))
											&& XMLData_point1.get("is_used").equals(
													XMLData_point2.get("is_used"))
											&& XMLData_point1.get("report").equals(
													XMLData_point2.get("report"))
											&& XMLData_point1.get("inloss").equals(
													XMLData_point2.get("inloss"))
											&& XMLData_point1.get("destoroy").equals(
													XMLData_point2.get("destoroy")))
									{

										XMLData_newPoint.put("chr_id", XMLData_point1
												.get("chr_id"));
										XMLData_newPoint.put("rg_code", XMLData_point1
												.get("rg_code"));
										XMLData_newPoint.put("bill_type_id", XMLData_point1
												.get("bill_type_id"));
										XMLData_newPoint.put("is_used", XMLData_point1
												.get("is_used"));
										XMLData_newPoint.put("is_deleted", XMLData_point1
												.get("is_deleted"));
										XMLData_newPoint.put("bgn_bill_no", XMLData_point1
												.get("bgn_bill_no"));
										XMLData_newPoint.put("end_bill_no", XMLData_point2
												.get("end_bill_no"));
										XMLData_newPoint.put("instore", XMLData_point2
												.get("instore"));
										XMLData_newPoint.put("receive", XMLData_point2
												.get("receive"));
										XMLData_newPoint.put("putsale", XMLData_point2
												.get("putsale"));
										XMLData_newPoint.put("distribute", XMLData_point2
												.get("distribute"));
										XMLData_newPoint.put("report", XMLData_point2
												.get("report"));
										XMLData_newPoint.put("inloss", XMLData_point2
												.get("inloss"));
										XMLData_newPoint.put("destoroy", XMLData_point2
												.get("destoroy"));
										XMLData_newPoint.put("en_id", XMLData_point2.get("en_id"));
										XMLData_newPoint.put("user_id", XMLData_point2
												.get("user_id"));

										// The higher index is removed first so the lower index
										// still points at its element. Then the merged row and a
										// null are appended, which keeps the list length unchanged
										// and the loop bounds valid; null slots are skipped by the
										// check above and again on insert.
										if (i > j)
										{
											try
											{
												all_billdispatch_list.remove(i);
											}
											catch (RuntimeException e)
											{
												e.printStackTrace();
											}
											try
											{
												all_billdispatch_list.remove(j);
											}
											catch (RuntimeException e)
											{
												e.printStackTrace();
											}
										}
										else
										{
											try
											{
												all_billdispatch_list.remove(j);
											}
											catch (RuntimeException e)
											{
												e.printStackTrace();
											}
											try
											{
												all_billdispatch_list.remove(i);
											}
											catch (RuntimeException e)
											{
												e.printStackTrace();
											}
										}
										all_billdispatch_list.add(XMLData_newPoint);
										all_billdispatch_list.add(null);
									}

									// int_point2_end minus -1 equals int_point2_end plus 1, so
									// this is the mirror case in which point2 directly precedes
									// point1.
									if (int_point2_end.subtract(new java.math.BigInteger("-1"))
											.equals(int_point1_bgn)
											&& XMLData_point1.get("instore").equals(
													XMLData_point2.get("instore"))
											&& XMLData_point1.get("receive").equals(
													XMLData_point2.get("receive"))
											&& XMLData_point1.get("putsale").equals(
													XMLData_point2.get("putsale"))
											&& XMLData_point1.get("distribute").equals(
													XMLData_point2.get("distribute"))
											&& XMLData_point1.get("is_used").equals(
													XMLData_point2.get("is_used"))
											&& XMLData_point1.get("report").equals(
													XMLData_point2.get("report"))
											&& XMLData_point1.get("inloss").equals(
													XMLData_point2.get("inloss"))
											&& XMLData_point1.get("destoroy").equals(
													XMLData_point2.get("destoroy")))
									{

										XMLData_newPoint.put("chr_id", XMLData_point1
												.get("chr_id"));
										XMLData_newPoint.put("rg_code", XMLData_point1
												.get("rg_code"));
										XMLData_newPoint.put("bill_type_id", XMLData_point1
												.get("bill_type_id"));
										XMLData_newPoint.put("is_used", XMLData_point1
												.get("is_used"));
										XMLData_newPoint.put("is_deleted", XMLData_point1
												.get("is_deleted"));
										XMLData_newPoint.put("bgn_bill_no", XMLData_point2
												.get("bgn_bill_no"));
										XMLData_newPoint.put("end_bill_no", XMLData_point1
												.get("end_bill_no"));
										XMLData_newPoint.put("instore", XMLData_point2
												.get("instore"));
										XMLData_newPoint.put("receive", XMLData_point2
												.get("receive"));
										XMLData_newPoint.put("putsale", XMLData_point2
												.get("putsale"));
										XMLData_newPoint.put("distribute", XMLData_point2
												.get("distribute"));
										XMLData_newPoint.put("report", XMLData_point2
												.get("report"));
										XMLData_newPoint.put("inloss", XMLData_point2
												.get("inloss"));
										XMLData_newPoint.put("destoroy", XMLData_point2
												.get("destoroy"));
										XMLData_newPoint.put("en_id", XMLData_point2.get("en_id"));
										XMLData_newPoint.put("user_id", XMLData_point2
												.get("user_id"));

										if (i > j)
										{
											try
											{
												all_billdispatch_list.remove(i);
											}
											catch (RuntimeException e)
											{
												e.printStackTrace();
											}
											try
											{
												all_billdispatch_list.remove(j);
											}
											catch (RuntimeException e)
											{
												e.printStackTrace();
											}
										}
										else
										{
											try
											{
												all_billdispatch_list.remove(j);
											}
											catch (RuntimeException e)
											{
												e.printStackTrace();
											}
											try
											{
												all_billdispatch_list.remove(i);
											}
											catch (RuntimeException e)
											{
												e.printStackTrace();
											}
										}
										all_billdispatch_list.add(XMLData_newPoint);
										all_billdispatch_list.add(null);
									}
								}
							}
						}
						// This delete filters on region, bill type, is_used, en_id and user_id.
						// The select's is_deleted filter is not applied here.
						String updateArea_sql = "delete from "
								+ tableName
								+ " where is_used=0 and bill_type_id ='"
								+ sqlText(billType)
								+ "' "
								+ " and "
								+ tableName + ".rg_code like '%" + sqlText(rg_code) + "%'";
						// 在同一个区域只合并同一个站点的发票
						if (en_id != null && !en_id.equals(""))
						{
							updateArea_sql += (" and en_id = '" + sqlText(en_id) + "' ");
						}
						if (user_id != null && !user_id.equals(""))
						{
							updateArea_sql += " and " + tableName + ".user_id = '" + sqlText(user_id) + "'";
						}
						// 运行一次更新语句
						this.dao.executeBySql(updateArea_sql);

						// 再插入合并过后的表
						for (int i = 0; i < all_billdispatch_list.size(); i++)
						{
							if (all_billdispatch_list.get(i) != null) // 因为有些list里面为null的object
							{
								com.milatec.pf.util.XMLData tempData = (com.milatec.pf.util.XMLData) all_billdispatch_list
										.get(i);
								// Rows are re-inserted with their chr_id, so a merged range keeps
								// the id of its point1 row. Here a null en_id or user_id throws
								// through toString and the error reaches the caller.
								String insertArea_sql = "insert into "
										+ tableName
										+ "(chr_id,rg_code,instore,receive,putsale,"
										+ "distribute,report,inloss,destoroy,is_used,is_deleted,bill_type_id,bgn_bill_no,end_bill_no,en_id,user_id,last_ver)"
										+ "values("
										+ "	'"
										+ sqlText(tempData.get("chr_id").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("rg_code").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("instore").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("receive").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("putsale").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("distribute").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("report").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("inloss").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("destoroy").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("is_used").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("is_deleted").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("bill_type_id").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("bgn_bill_no").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("end_bill_no").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("en_id").toString())
										+ "',"
										+ "'"
										+ sqlText(tempData.get("user_id").toString())
										+ "', "
										+ "'" + DateTimeUtils.getLastVerTime() + "')";
								this.dao.executeBySql(insertArea_sql);
							}
						}
					}
				}
			}
		}
		catch (Exception err)
		{
			throw err;
		}
	}

	/**
	 * 功能： 还盒 将区域地理发票表按照地理范围,逻辑范围,票种合并
	 * @param billGuid :参与合并的票段
	 * @param rg_code :地区代码
	 * @param en_id :区域代码
	 * @param user_id :人员代码
	 * @param state :合并方式
	 * @throws Exception
	 */
	public void huiHeArea(java.util.List billGuid, String rg_code, String en_id, String user_id,
			String state) throws Exception
	{
		// Merges adjacent rows of untax_0_bill_state. For each item it reads the live unused rows
		// of the item's bill type in region and owner scope, joins neighbours with equal flags and
		// owners in memory, deletes the scope and inserts the result. billGuid must not be null,
		// and state only selects which owner fields must match.
		try
		{
			String tableName = "untax_0_bill_state";

			// The pass runs once per item, so items of the same bill type make it read and rewrite
			// the same rows again.
			for (int n = 0; n < billGuid.size(); n++)
			{
				String billType = "";
				if (((XMLData) billGuid.get(n)).get("untax_billname_id") != null)
				{
					billType = ((XMLData) billGuid.get(n)).get("untax_billname_id").toString();
				}
				else
				{
					billType = ((XMLData) billGuid.get(n)).get("untax_billtype_id").toString();
				}

				String all_sql = "select * from " + tableName
						+ " where IS_DELETED=0 and IS_USED=0 " + " and " + tableName
						+ ".rg_code like '%" + sqlText(rg_code) + "%' and bill_type_id ='" + sqlText(billType)
						+ "' ";

				if (en_id != null && !en_id.equals(""))
				{
					all_sql += " and " + tableName + ".en_id = '" + sqlText(en_id) + "'";
				}
				// 在同一个区域只合并同一个人申领的发票
				if (user_id != null && !user_id.equals(""))
				{
					all_sql += " and " + tableName + ".user_id = '" + sqlText(user_id) + "'";
				}

				java.util.List all_billdispatch_list = this.dao.findBySql(all_sql);

				// By default both user_id and en_id must match for a merge. For distribute the
				// user_id comparison is replaced by the "key" entry, and for putsale the en_id
				// comparison likewise. Values pass through Util.UIValueToDBValue with a "" default
				// before being compared.
				String key_str = "user_id";
				// 领入是以站点为区分　
				if (state != null && state.equals("distribute"))
				{
					key_str = "key";
				}
				String key2_str = "en_id";
				// 领售是以人员为区分　
				if (state != null && state.equals("putsale"))
				{
					key2_str = "key";
				}

				// Trace with rows A 1..10, B 11..20 and C 21..30, all with equal flags and owners.
				// Pair (0,1) joins A and B into 1..20 and leaves [C, AB, null]. Pair (1,0) then
				// joins AB and C and leaves [null, 1..30, null]. The single surviving row keeps
				// A's chr_id.
				for (int i = 0; i < all_billdispatch_list.size(); i++)
				{

					for (int j = 0; j < all_billdispatch_list.size(); j++)
					{
						com.milatec.pf.util.XMLData XMLData_point1 = (com.milatec.pf.util.XMLData) all_billdispatch_list
								.get(i);
						com.milatec.pf.util.XMLData XMLData_point2 = (com.milatec.pf.util.XMLData) all_billdispatch_list
								.get(j);
						// i != j keeps a row from being compared with itself, and the null checks
						// skip slots left behind by earlier merges.
						if (XMLData_point1 != null && XMLData_point2 != null && i != j)
						{
							java.math.BigInteger int_point1_bgn = new java.math.BigInteger(
									XMLData_point1.get("bgn_bill_no").toString());
							java.math.BigInteger int_point1_end = new java.math.BigInteger(
									XMLData_point1.get("end_bill_no").toString());
							java.math.BigInteger int_point2_bgn = new java.math.BigInteger(
									XMLData_point2.get("bgn_bill_no").toString());
							java.math.BigInteger int_point2_end = new java.math.BigInteger(
									XMLData_point2.get("end_bill_no").toString());

							com.milatec.pf.util.XMLData XMLData_newPoint = new com.milatec.pf.util.XMLData();
							if (int_point1_end.add(new java.math.BigInteger("1")).equals(
									int_point2_bgn)
									&& XMLData_point1.get("instore").equals(
											XMLData_point2.get("instore"))
									&& XMLData_point1.get("receive").equals(
											XMLData_point2.get("receive"))
									&& XMLData_point1.get("putsale").equals(
											XMLData_point2.get("putsale"))
									&& XMLData_point1.get("distribute").equals(
											XMLData_point2.get("distribute"))
									&& XMLData_point1.get("is_used").equals(
											XMLData_point2.get("is_used"))
									&& XMLData_point1.get("report").equals(
											XMLData_point2.get("report"))
									&& XMLData_point1.get("inloss").equals(
											XMLData_point2.get("inloss"))
									&& XMLData_point1.get("destoroy").equals(
											XMLData_point2.get("destoroy"))
									&& Util.UIValueToDBValue(XMLData_point1.get(key2_str), "")
											.equals(
													Util.UIValueToDBValue(XMLData_point2
															.get(key2_str), ""))
									&& Util.UIValueToDBValue(XMLData_point1.get(key_str), "")
											.equals(
													Util.UIValueToDBValue(XMLData_point2
															.get(key_str), "")))
							{
								XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id"));
								XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code"));
								XMLData_newPoint.put("bill_type_id", XMLData_point1
										.get("bill_type_id"));
								XMLData_newPoint.put("is_used", XMLData_point1.get("is_used"));
								XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted"));
								XMLData_newPoint.put("bgn_bill_no", XMLData_point1
										.get("bgn_bill_no"));
								XMLData_newPoint
										.put("end_bill_no", XMLData_point2.get("end_bill_no"));
								XMLData_newPoint.put("instore", XMLData_point2.get("instore"));
								XMLData_newPoint.put("receive", XMLData_point2.get("receive"));
								XMLData_newPoint.put("putsale", XMLData_point2.get("putsale"));
								XMLData_newPoint.put("distribute", XMLData_point2
										.get("distribute"));
								XMLData_newPoint.put("report", XMLData_point2.get("report"));
								XMLData_newPoint.put("inloss", XMLData_point2.get("inloss"));
								XMLData_newPoint.put("destoroy", XMLData_point2.get("destoroy"));
								XMLData_newPoint.put("en_id", XMLData_point2.get("en_id"));
								XMLData_newPoint.put("user_id", XMLData_point2.get("user_id"));

								// Removal order and the appended null follow the same rule as in
								// joinBillArea, keeping the list length fixed while the loops run.
								if (i > j)
								{
									try
									{
										all_billdispatch_list.remove(i);
									}
									catch (RuntimeException e)
									{
										e.printStackTrace();
									}
									try
									{
										all_billdispatch_list.remove(j);
									}
									catch (RuntimeException e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									try
									{
										all_billdispatch_list.remove(j);
									}
									catch (RuntimeException e)
									{
										e.printStackTrace();
									}
									try
									{
										all_billdispatch_list.remove(i);
									}
									catch (RuntimeException e)
									{
										e.printStackTrace();
									}
								}
								all_billdispatch_list.add(XMLData_newPoint);
								all_billdispatch_list.add(null);
							}

							// Mirror case: point2 ends one before point1 starts, so the merged row
							// takes point2's start and point1's end.
							if (int_point2_end.add(new java.math.BigInteger("1")).equals(
									int_point1_bgn)
									&& XMLData_point1.get("instore").equals(
											XMLData_point2.get("instore"))
									&& XMLData_point1.get("receive").equals(
											XMLData_point2.get("receive"))
									&& XMLData_point1.get("putsale").equals(
											XMLData_point2.get("putsale"))
									&& XMLData_point1.get("distribute").equals(
											XMLData_point2.get("distribute"))
									&& XMLData_point1.get("is_used").equals(
											XMLData_point2.get("is_used"))
									&& XMLData_point1.get("report").equals(
											XMLData_point2.get("report"))
									&& XMLData_point1.get("inloss").equals(
											XMLData_point2.get("inloss"))
									&& XMLData_point1.get("destoroy").equals(
											XMLData_point2.get("destoroy"))
									&& Util.UIValueToDBValue(XMLData_point1.get(key2_str), "")
											.equals(
													Util.UIValueToDBValue(XMLData_point2
															.get(key2_str), ""))
									&& Util.UIValueToDBValue(XMLData_point1.get(key_str), "")
											.equals(
													Util.UIValueToDBValue(XMLData_point2
															.get(key_str), "")))
							{
								XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id"));
								XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code"));
								XMLData_newPoint.put("bill_type_id", XMLData_point1
										.get("bill_type_id"));
								XMLData_newPoint.put("is_used", XMLData_point1.get("is_used"));
								XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted"));
								XMLData_newPoint.put("bgn_bill_no", XMLData_point2
										.get("bgn_bill_no"));
								XMLData_newPoint
										.put("end_bill_no", XMLData_point1.get("end_bill_no"));
								XMLData_newPoint.put("instore", XMLData_point2.get("instore"));
								XMLData_newPoint.put("receive", XMLData_point2.get("receive"));
								XMLData_newPoint.put("putsale", XMLData_point2.get("putsale"));
								XMLData_newPoint.put("distribute", XMLData_point2
										.get("distribute"));
								XMLData_newPoint.put("report", XMLData_point2.get("report"));
								XMLData_newPoint.put("inloss", XMLData_point2.get("inloss"));
								XMLData_newPoint.put("destoroy", XMLData_point2.get("destoroy"));
								XMLData_newPoint.put("en_id", XMLData_point2.get("en_id"));
								XMLData_newPoint.put("user_id", XMLData_point2.get("user_id"));

								if (i > j)
								{
									try
									{
										all_billdispatch_list.remove(i);
									}
									catch (RuntimeException e)
									{
										e.printStackTrace();
									}
									try
									{
										all_billdispatch_list.remove(j);
									}
									catch (RuntimeException e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									try
									{
										all_billdispatch_list.remove(j);
									}
									catch (RuntimeException e)
									{
										e.printStackTrace();
									}
									try
									{
										all_billdispatch_list.remove(i);
									}
									catch (RuntimeException e)
									{
										e.printStackTrace();
									}
								}
								all_billdispatch_list.add(XMLData_newPoint);
								all_billdispatch_list.add(null);
							}
						}
					}
				}
				// The delete covers every is_used=0 row of the bill type in scope, whatever its
				// is_deleted, and the inserts below write back only the rows read with
				// is_deleted=0, merged or not.
				String updateArea_sql = "delete from " + tableName
						+ " where is_used=0 and bill_type_id ='" + sqlText(billType) + "' " + " and "
						+ tableName + ".rg_code like '%" + sqlText(rg_code) + "%'";
				// 在同一个区域只合并同一个站点的发票
				if (en_id != null && !en_id.equals(""))
				{
					updateArea_sql += (" and en_id = '" + sqlText(en_id) + "' ");
				}
				// 人员
				if (user_id != null && !user_id.equals(""))
				{
					updateArea_sql += " and " + tableName + ".user_id = '" + sqlText(user_id) + "'";
				}

				// 运行一次更新语句
				this.dao.executeBySql(updateArea_sql);
				// Rows are re-inserted with their chr_id, and a null en_id or user_id is written
				// as ''.
				for (int i = 0; i < all_billdispatch_list.size(); i++)
				{
					if (all_billdispatch_list.get(i) != null) // 因为有些list里面为null的object
					{
						com.milatec.pf.util.XMLData tempData = (com.milatec.pf.util.XMLData) all_billdispatch_list
								.get(i);
						String insertArea_sql = "insert into "
								+ tableName
								+ "(chr_id,rg_code,instore,receive,putsale,"
								+ "distribute,report,inloss,destoroy,is_used,is_deleted,bill_type_id,bgn_bill_no,end_bill_no,en_id,user_id,last_ver)"
								+ "values( '" + sqlText(tempData.get("chr_id").toString()) + "'," + "'"
								+ sqlText(tempData.get("rg_code").toString()) + "'," + "'"
								+ sqlText(tempData.get("instore").toString()) + "'," + "'"
								+ sqlText(tempData.get("receive").toString()) + "'," + "'"
								+ sqlText(tempData.get("putsale").toString()) + "'," + "'"
								+ sqlText(tempData.get("distribute").toString()) + "'," + "'"
								+ sqlText(tempData.get("report").toString()) + "'," + "'"
								+ sqlText(tempData.get("inloss").toString()) + "'," + "'"
								+ sqlText(tempData.get("destoroy").toString()) + "'," + "'"
								+ sqlText(tempData.get("is_used").toString()) + "'," + "'"
								+ sqlText(tempData.get("is_deleted").toString()) + "'," + "'"
								+ sqlText(tempData.get("bill_type_id").toString()) + "'," + "'"
								+ sqlText(tempData.get("bgn_bill_no").toString()) + "'," + "'"
								+ sqlText(tempData.get("end_bill_no").toString()) + "'," + "'"
								+ sqlText((tempData.get("en_id") == null) ? "" : tempData.get("en_id")
										.toString()) + "'," + "'"
								+ sqlText((tempData.get("user_id") == null) ? "" : tempData.get("user_id")
										.toString()) + "', " + " '"
								+ DateTimeUtils.getLastVerTime() + "')";
						this.dao.executeBySql(insertArea_sql);
					}
				}
			}
		}
		catch (Exception err)
		{
			throw err;
		}
	}

	/**
	 * 功能： 解除部分退回的号段
	 * 将对应的状态字段(instore ，putsale,report等)置为"0"
	 * @param dataList :参与修改的票段
	 * @param state :要解除的方式
	 * @return :返回解除过程中的状态
	 * @throws Exception
	 */
	public boolean cancelBillDataState(java.util.List dataList, String state) throws Exception
	{
		// Works like the cut path of setBillDataState: cuts the containing row at bgn and end,
		// re-inserts the pieces with is_used copied, sets the state column to '0' on the exact
		// slice and merges. There is no strict special case, and errors are rethrown unchanged.
		try
		{
			if (dataList != null && dataList.size() > 0)
			{
				for (int i = 0; i < dataList.size(); i++)
				{
					com.milatec.pf.util.XMLData xmlData = (com.milatec.pf.util.XMLData) dataList
							.get(i);
					// The region is read per item from the session user and emptied for inloss, in
					// the same way as setBillDataState.
					String rg_code = this.getRgcodeByUserID(null);
					String en_id = Util.UIValueToDBValue(xmlData.get("en_id"), "");
					String user_id = Util.UIValueToDBValue(xmlData.get("user_id"), "");
					String bgn = xmlData.get("bgn_bill_no").toString();
					String end = xmlData.get("end_bill_no").toString();
					String billType = "";
					if (xmlData.get("untax_billname_id") != null)
					{
						billType = xmlData.get("untax_billname_id").toString();
					}
					else
					{
						billType = xmlData.get("untax_billtype_id").toString();
					}
					if (state.equals("inloss"))
					{// 报损时不按地区过滤
						rg_code = "";
					}

					// state is passed as the used argument, so rows are searched whatever their
					// is_used, and en_id narrows the search when given. A null list_all throws at
					// get(0).
					java.util.List list_all = this.getAllAreaInfo(rg_code, billType, bgn, end,
							en_id, state);
					if (state.equals("putsale"))
					{
						en_id = Util.UIValueToDBValue(xmlData.get("en_id"), "");
					}
					java.util.List list_used = (java.util.List) list_all.get(0);
					java.util.List list_unused = (java.util.List) list_all.get(1);
					String updatesql = "";
					String insertsql = "";
					// Unlike setBillDataState, the slice and remainders keep both owners of the
					// containing row and also carry its is_used value.
					for (int n = 0; n < list_used.size(); n++)
					{
						com.milatec.pf.util.XMLData useData = (com.milatec.pf.util.XMLData) list_used
								.get(n);
						updatesql = "delete from  untax_0_bill_state where chr_id='"
								+ sqlText(useData.get("chr_id").toString()) + "'";
						insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
								+ ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,is_used,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,LAST_VER) values('"
								+ UUIDRandom.generate()
								+ "',"
								+ " '"
								+ sqlText(useData.get("rg_code").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("instore").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("receive").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("putsale").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("distribute").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("report").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("inloss").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("destoroy").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("is_used").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("bill_type_id").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("bgn").toString())
								+ "',"
								+ " '"
								+ sqlText(useData.get("end").toString())
								+ "',"
								+ "'"
								+ sqlText(Util.UIValueToDBValue(useData.get("en_id"), ""))
								+ "',"
								+ "'"
								+ sqlText(Util.UIValueToDBValue(useData.get("user_id"), ""))
								+ "'," + "'" + DateTimeUtils.getLastVerTime() + "')";
						this.dao.executeBySql(updatesql);
						this.dao.executeBySql(insertsql);
					}

					for (int n = 0; n < list_unused.size(); n++)
					{ // 重新生成相关票段
						com.milatec.pf.util.XMLData unuseData = (com.milatec.pf.util.XMLData) list_unused
								.get(n);
						insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
								+ ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,is_used,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,LAST_VER) values('"
								+ UUIDRandom.generate()
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("rg_code").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("instore").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("receive").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("putsale").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("distribute").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("report").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("inloss").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("destoroy").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("is_used").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("bill_type_id").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("bgn").toString())
								+ "',"
								+ " '"
								+ sqlText(unuseData.get("end").toString())
								+ "',"
								+ "'"
								+ sqlText(Util.UIValueToDBValue(unuseData.get("en_id"), ""))
								+ "',"
								+ "'"
								+ sqlText(Util.UIValueToDBValue(unuseData.get("user_id"), ""))
								+ "'," + "'" + DateTimeUtils.getLastVerTime() + "')";

						this.dao.executeBySql(insertsql);
					}
					// 最后需要修改一下相关票段
					String update_state_sql = "update untax_0_bill_state set " + state
							+ " ='0',last_ver='" + DateTimeUtils.getLastVerTime() + "'"
							+ " where rg_code like '%" + sqlText(rg_code) + "%' " + " and bill_type_id ='"
							+ sqlText(billType) + "'" + " and bgn_bill_no=" + sqlNumber(bgn) + ""
							+ " and end_bill_no=" + sqlNumber(end) + "";
					// en_id is compared with LIKE but without %, so it works as an equality test
					// unless it contains pattern characters. user_id does not narrow this UPDATE.
					if (en_id != null && !en_id.equals(""))
					{
						update_state_sql += " and en_id like '" + sqlText(en_id) + "' ";
					}

					this.dao.executeBySql(update_state_sql);
					// The merge key follows the state: after undoing distribute user_id is not
					// compared, after undoing putsale en_id is not, and any other state compares
					// both. Example: after cancelling report on 20..30 inside 1..100, the three
					// rows have equal flags again and merge back into 1..100 when their owners
					// match.
					if (state.equals("distribute"))
					{ // 按状态决定合并时区分的字段
						this.huiHeArea(dataList, this.getRgcodeByUserID(null), en_id, user_id,
								"distribute");
					}
					else if (state.equals("putsale"))
					{
						this.huiHeArea(dataList, this.getRgcodeByUserID(null), en_id, user_id,
								"putsale");
					}
					else
					{
						this.huiHeArea(dataList, this.getRgcodeByUserID(null), en_id, user_id, null);
					}
				}
			}

			return true;
		}
		catch (Exception err)
		{
			throw err;
		}
	}

	public String getLastVerTime(String DateFormatter)
	{
		// Returns "" for any format passed. LAST_VER values written by this class come from
		// DateTimeUtils.getLastVerTime().
		return "";
	}

	/**
	 * 功能： 将文本值写成SQL字符串常量的内容（单引号加倍）
	 */
	private static String sqlText(String value)
	{
		// String.valueOf turns null into the text "null" instead of throwing. Example: a'b becomes
		// a''b, which reads back as a'b inside '...'.
		return String.valueOf(value).replaceAll("'", "''");
	}

	/**
	 * 功能： 将票号写成SQL数值
	 */
	private static String sqlNumber(String value)
	{
		// Trims, parses and reprints, so " 0120 " becomes 120, which goes into SQL unquoted.
		// Non-numeric text throws NumberFormatException and null throws NullPointerException, and
		// each caller's catch turns these into its own failure result.
		return new java.math.BigInteger(value.trim()).toString();
	}

	public GeneralDAO getDao()
	{
		return dao;
	}

	public void setDao(GeneralDAO dao)
	{
		// Replaces the DAO that every later call in this instance uses; it must be set before the
		// first method that reads or writes.
		this.dao = dao;
	}
}
