/*
 * Creates, edits, deletes, audits and lists stock-in applications stored in
 * UNTAX_BILLACCREDITPRINT, with their detail rows in UNTAX_BILLACCREDITPRINT_detail. Each state
 * change first runs an action through UnTaxWorkFlow and then stores the returned ISEND flag on the
 * main row. Add and Mod write the main row first, then replace its details with the
 * delete-then-insert batch from getDetailSql. When an audit reaches the final step, each detail's
 * bill-number range is copied into untax_billaccreditprint_area and merged by
 * UnTaxBillAreaVerdict. All SQL runs through the injected GeneralDAO, so setDao must be called
 * before any other method.
 */
package com.milatec.untax.billprintmanage.bs;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billprintmanage.ibs.IBS_BillDepositaryApply;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.List;

/**
 * <p>
 * Title:入库单增删改查业务
 * </p>
 * 
 * <p>
 * Description: 该类实现了IBS_BillDepositaryApply类中的方法，是入库单(UnTax_BillAccreditPrint)的增删改查业务类，用于处理入库单子类(UnTax_BillAccreditPrint_Detail)。
 * </p>
 */
public class BS_BillDepositaryApply_BO implements IBS_BillDepositaryApply {
	/**
	 * Shared by every method; it stays null until setDao runs, so an earlier call fails with
	 * NullPointerException.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
	 * becomes O''Neil; null stays null and is then concatenated as the text null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * Slot 0 always deletes every existing detail of main_id, so running the batch replaces the
	 * details rather than adding to them. Slot i+1 holds the insert for item i, or stays null when
	 * the item has no billtype_id; callers skip null slots. For example, three items where the
	 * second lacks billtype_id give an array of length 4 with sSql[2] null.
	 */
	private String[] getDetailSql(String main_id,
			List BillDepositaryApplyDetailData) throws Exception {
		String[] sSql = new String[BillDepositaryApplyDetailData.size() + 1];
		sSql[0] = " delete UNTAX_BILLACCREDITPRINT_detail where main_id='"
				+ quote(main_id) + "'";
		XMLData tmpData = new XMLData();
		for (int i = 0; i < BillDepositaryApplyDetailData.size(); i++) {
			tmpData = (XMLData) BillDepositaryApplyDetailData.get(i);
			String chr_id = UUIDRandom.generate();
			if (tmpData.get("billtype_id") != null) {
				String billtype_id = quote((String) tmpData.get("billtype_id"));
				String bgn_bill_no = Util.UIValueToDBValue(tmpData
						.get("bgn_bill_no"), "");
				String end_bill_no = Util.UIValueToDBValue(tmpData
						.get("end_bill_no"), "");
				// Passing print_num through an int keeps the stored text numeric; a value that
				// cannot be converted becomes 0.
				int iNum = Util.ObjToInt(tmpData.get("print_num"), 0);
				String print_num = String.valueOf(iNum);
				String remark = Util.UIValueToDBValue(tmpData.get("remark"), "");
				String makedate = Util.UIValueToDBValue(tmpData
						.get("make_date"), "");
				String untax_billprice_id = Util.UIValueToDBValue(tmpData
						.get("untax_billprice_id"), "");
				String measure = Util.UIValueToDBValue(
						tmpData.get("measure"), "");
				String muls = Util.UIValueToDBValue(tmpData.get("muls"), "");
				String price = Util.UIValueToDBValue(tmpData.get("price"), "");
				String billterm = Util.UIValueToDBValue(tmpData.get("billterm"), "");
				// money is written as Java's text for a double, defaulting to 0.0 when the input
				// cannot be converted.
				double money = Util.ObjToFloat(tmpData.get("money"), 0.0);
				String booknum = Util.UIValueToDBValue(tmpData.get("booknum"), "");
				// order_num is the item's index in the input list, so a skipped item leaves a gap
				// in the numbering; is_deleted is fixed at 0 and is_finance at '1' for every
				// inserted row.
				sSql[i + 1] = " insert into UNTAX_BILLACCREDITPRINT_detail "
						+ " (chr_id, main_id, billtype_id, order_num,bgn_bill_no,end_bill_no,print_num,remark,makedate,is_deleted,untax_billprice_id,measure,muls,price,billterm,money,is_finance,booknum) values "
						+ "('" + chr_id + "','" + quote(main_id) + "','"
						+ billtype_id + "','" + String.valueOf(i) + "','"
						+ bgn_bill_no + "','" + end_bill_no + "','" + print_num
						+ "','" + quote(remark) + "','" + makedate + "'"
						+ ",0 ,'" + untax_billprice_id + "'" + ",'" + measure + "','" + muls
						+ "','" + price + "','" + billterm + "','" + money + "','1','"+booknum+"')";
			}
		}
		return sSql;
	}

	/**
	 * 保存入库单数据
	 */
	public void Add(XMLData BillDepositaryApplyMainData,
			List BillDepositaryApplyDetailData) throws Exception {
		// Year, user and region come from the session context, not from the submitted data.
		String set_year = SessionUtil.getUserInfoContext().getSetYear();
		// The key is generated before the workflow call so that the workflow record and the new
		// row share the same chr_id.
		String chr_id = UUIDRandom.generate();
		String create_date = DateTimeUtils.getNowStrTime();
		String create_user = SessionUtil.getUserInfoContext().getUserID();
		String latest_op_date = DateTimeUtils.getNowStrTime();
		String is_deleted = (String) BillDepositaryApplyMainData
				.get("is_deleted");
		String latest_op_user = create_user;
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
		String billserial_no = (String) BillDepositaryApplyMainData
				.get("billserial_no");
		String printery_id = (String) BillDepositaryApplyMainData
				.get("printery_id");
		String remark = (String) BillDepositaryApplyMainData.get("remark");
		String ModuleID = (String) BillDepositaryApplyMainData.get("ModuleID");
		// 开始业务
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "INPUT",
				"UNTAX_BILLACCREDITPRINT", chr_id, null, "新增");
		// RCID and ISEND come from the workflow's INPUT action; ISEND is stored in IsEnd, which
		// the list query shows as audited when it equals 1.
		String RCID = (String) xmlRtn.get("RCID");
		String sIsEnd = (String) xmlRtn.get("ISEND");
		// order_num is computed inside the insert as one more than the highest order_num among
		// non-deleted rows of the same region and year; nvl turns an empty set into 0, so the
		// first row gets 1, and a maximum of 7 gives 8.
		String sSql_main = " insert into UNTAX_BILLACCREDITPRINT "
				+ "(set_year, chr_id, create_date, create_user, latest_op_date, is_deleted, "
				+ "latest_op_user, rg_code, billserial_no, printery_id, order_num, remark, RCID,IsEnd) values "
				+ "('"
				+ set_year
				+ "','"
				+ chr_id
				+ "','"
				+ create_date
				+ "','"
				+ create_user
				+ "','"
				+ latest_op_date
				+ "','"
				+ quote(is_deleted)
				+ "','"
				+ latest_op_user
				+ "','"
				+ rg_code
				+ "','"
				+ quote(billserial_no)
				+ "','"
				+ quote(printery_id)
				+ "',"
				+ "(select nvl(max(order_num),0)+1 from UNTAX_BILLACCREDITPRINT a where is_deleted=0 and rg_code='"+rg_code+"' and set_year='"+set_year+"'),"
				+ "'" + quote(remark) + "',"
				+ "'" + quote(RCID) + "','" + quote(sIsEnd) + "')";
		// The main row is inserted before the details, so the delete in slot 0 of the batch finds
		// nothing for this brand-new id.
		dao.executeBySql(sSql_main);
		String[] sSql = getDetailSql(chr_id, BillDepositaryApplyDetailData);
		// Null slots left by detail items without a bill type are skipped, as are empty ones.
		for (int i = 0; i < sSql.length; i++) {
			if (sSql[i] != null && !sSql[i].equals("")) {
				dao.executeBySql(sSql[i]);
			}
		}
	}

	/**
	 * 修改入库单数据
	 */
	public void Mod(XMLData BillDepositaryApplyMainData,
			List BillDepositaryApplyDetailData) throws Exception {
		// The catch rethrows the exception unchanged, so callers see the same exceptions they
		// would without it.
		try {
			String set_year = SessionUtil.getUserInfoContext().getSetYear();
			String chr_id = (String) BillDepositaryApplyMainData.get("chr_id");
			String latest_op_date = DateTimeUtils.getNowStrTime();
			String is_deleted = (String) BillDepositaryApplyMainData
					.get("is_deleted");
			String latest_op_user = SessionUtil.getUserInfoContext()
					.getUserID();
			String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
			String billserial_no = (String) BillDepositaryApplyMainData
					.get("billserial_no");
			String remark = (String) BillDepositaryApplyMainData.get("remark");
			String ModuleID = (String) BillDepositaryApplyMainData
					.get("ModuleID");
			String printery_id = (String) BillDepositaryApplyMainData
					.get("printery_id");
			// 开始工作流
			XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "EDIT",
					"UNTAX_BILLACCREDITPRINT", chr_id, null, "修改");
			// Only ISEND is taken from the EDIT action; RCID, create_date, create_user and
			// order_num keep their stored values, while set_year and rg_code are overwritten with
			// the current session's values.
			String sIsEnd = (String) xmlRtn.get("ISEND");
			String sSql_main = " update UNTAX_BILLACCREDITPRINT  set"
					+ " set_year ='" + set_year + "'," + " latest_op_date = '"
					+ latest_op_date + "'," + " is_deleted = '" + quote(is_deleted)
					+ "'," + " latest_op_user ='" + latest_op_user + "',"
					+ " rg_code ='" + rg_code + "'," + " billserial_no = '"
					+ quote(billserial_no) + "'," + " printery_id='" + quote(printery_id)
					+ "'," + " remark = '" + quote(remark) + "'," + " isEnd='"
					+ quote(sIsEnd) + "'" + " where chr_id ='" + quote(chr_id) + "'";
			dao.executeBySql(sSql_main);
			// The detail list must be complete, because every old detail of chr_id is deleted
			// first; an empty list leaves the application with no details.
			String[] sSql = getDetailSql(chr_id, BillDepositaryApplyDetailData);
			for (int i = 0; i < sSql.length; i++) {
				if (sSql[i] != null && !sSql[i].equals("")) {
					dao.executeBySql(sSql[i]);
				}
			}
			return;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 删除入库单数据
	 */
	public void Del(XMLData BillDepositaryApplyMainData) throws Exception {
		// The workflow DELETE action runs first, so if it throws, nothing is removed. The rows are
		// then deleted outright rather than flagged through is_deleted, details before the main
		// row.
		String chr_id = (String) BillDepositaryApplyMainData.get("chr_id");
		String MoudleID = (String) BillDepositaryApplyMainData.get("ModuleID");
		try {
			UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "DELETE",
					"UNTAX_BILLACCREDITPRINT", chr_id, null, "删除");
			String sSql = " delete UNTAX_BILLACCREDITPRINT_detail where main_id='"
					+ quote(chr_id) + "'";
			Log.debug(sSql);
			dao.executeBySql(sSql);
			sSql = " delete UNTAX_BILLACCREDITPRINT where chr_id='" + quote(chr_id)
					+ "'";
			Log.debug(sSql);
			dao.executeBySql(sSql);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 查询入库单
	 * 
	 * @param sqlWhere
	 *            String
	 * @param bol
	 *            boolean
	 * @return Object
	 */
	public Object findDataListByWhere(String sqlWhere, boolean bol) {
		// sqlWhere is a complete SQL statement. With bol true, the first row is returned; any
		// exception, including the index error from an empty result, yields null instead of being
		// thrown.
		Object data = null;
		try {
			if (bol) {
				data = dao.findBySql(sqlWhere).get(0);
			} else {
				data = dao.findBySql(sqlWhere);
			}
		} catch (Exception err) {
			return null;
		}
		return data;
	}

	/**
	 * 审核入库单数据
	 */
	public void Audited(XMLData BillDepositaryApplyMainData) throws Exception {
		String chr_id = (String) BillDepositaryApplyMainData.get("chr_id");
		String MoudleID = (String) BillDepositaryApplyMainData.get("ModuleID");
		// NEXT advances the application one workflow step; ranges are published only when that
		// step is the last one.
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "NEXT",
				"UNTAX_BILLACCREDITPRINT", chr_id, null, "审核");
		String sIsEnd = (String) xmlRtn.get("ISEND");
		String sSql_main = " update UNTAX_BILLACCREDITPRINT"
				+ " set  isEnd='" + quote(sIsEnd) + "' where chr_id ='" + quote(chr_id) + "'";
		dao.executeBySql(sSql_main);
		// ISEND must be present because it is trimmed; a value of 1, with any padding around it,
		// marks the final approval.
		if (sIsEnd.trim().equals("1")) {
			String sql = "select * from untax_billaccreditprint_detail where main_id = '"
					+ quote(chr_id) + "' ";
			// Each detail becomes an area row with IS_USED and IS_DELETED set to 0. The region
			// comes from getRgcodeByUserID, which runs one query per row; the printery comes from
			// the main data, and is_province is copied from the detail's is_finance.
			List mxData = dao.findBySql(sql);
			for (int j = 0; j < mxData.size(); j++) {
				XMLData mxxm = (XMLData) mxData.get(j);
				// 将每条明细的发票区间写入区间表
				String insql = "insert into untax_billaccreditprint_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,canusedate,printery_id,is_province) values ("
						+ "'"
						+ UUIDRandom.generate()
						+ "',"
						+ "'"
						+ this.getRgcodeByUserID()
						+ "',"
						+ "'"
						+ quote(mxxm.get("billtype_id").toString())
						+ "',"
						+ "'"
						+ quote(mxxm.get("bgn_bill_no").toString())
						+ "',"
						+ "'"
						+ quote(mxxm.get("end_bill_no").toString())
						+ "',"
						+ "'"
						+ quote(chr_id)
						+ "',0,0,"
						+ "'"
						+ quote(Util.UIValueToDBValue(mxxm.get("billterm"), ""))
						+ "',"
						+ "'"
						+ quote(BillDepositaryApplyMainData.get("printery_id")
								.toString())
						+ "',"
						+ "'"
						+ quote(mxxm.get("is_finance").toString()) + "')";

				dao.executeBySql(insql);
			}
			// Each row also gets its bill type under the key untax_billname_id before the list is
			// passed to joinBillAreaByPrint.
			for (int i = 0; i < mxData.size(); i++) {
				XMLData xmlData = (XMLData) mxData.get(i);
				xmlData.put("untax_billname_id", xmlData.get("billtype_id"));
			}
			UnTaxBillAreaVerdict
					.joinBillAreaByPrint(
							"untax_billaccreditprint_area",
							mxData,
							dao,
							this.getRgcodeByUserID(),
							BillDepositaryApplyMainData.get("printery_id")
									.toString(), null);
		}
	}

	/**
	 * 判断入库单中是否有被打印出来的发票区间
	 * 
	 * @param bgn
	 *            String
	 * @param end
	 *            String
	 * @param chrid
	 *            String
	 * @param billType
	 *            String
	 * @return boolean
	 * @throws Exception
	 */
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid,
			String billType) throws Exception {
		// Compares the range against detail rows of the same bill type that are not deleted,
		// excluding the rows of application chrid itself, so an application does not clash with
		// its own ranges. Any exception is printed and reported as false.
		try {
			String whereSql = " and chr_id  not in   ( select chr_id from untax_billaccreditprint_detail where main_id='"
					+ quote(chrid)
					+ "')"
					+ "\tand billtype_id='"
					+ quote(billType)
					+ "' and is_deleted=0 ";
			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end,
					"untax_billaccreditprint_detail ", whereSql, dao);
		} catch (Exception err) {
			System.out.println("verdictAreaIsUsed :" + err.toString());
			return false;
		}
	}

	/**
	 * 针对当前删除、为退回或未审核前,检查分配表,检查发票是否已经被下游使用了
	 * 
	 * @param tableName
	 *            String
	 * @param reponseList
	 *            List
	 * @return boolean
	 * @throws Exception
	 */
	public boolean gobackDataThis(String tableName, List reponseList)
			throws Exception {
		try {
			// Each row is passed to gobackData with the user's upper region and the row's chr_id
			// as main_id. The loop stops at the first exception and returns false, but rows
			// already processed stay processed.
			for (int i = 0; i < reponseList.size(); i++) {
				XMLData xmlData = (XMLData) reponseList.get(i);
				String billType_id = Util.UIValueToDBValue(xmlData
						.get("billtype_id"), "");
				String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"),
						"");
				String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"),
						"");
				String main_id = Util
						.UIValueToDBValue(xmlData.get("chr_id"), "");
				String canusedate = Util.UIValueToDBValue(xmlData
						.get("canusedate"), "");
				BS_BillPubManage_BO.gobackData(this.getRgcodeByUserID(),
						billType_id, tableName, bgn, end, main_id, null,
						canusedate, dao);
			}
			return true;
		} catch (Exception err) {
			System.out.println("comebackBillList err : " + err.toString());
			return false;
		}
	}

	/**
	 * 用用于修改的时候的返回值
	 * 
	 * @param rg_code
	 *            String
	 * @param billType_id
	 *            String
	 * @param tableName
	 *            String
	 * @param bgn
	 *            String
	 * @param end
	 *            String
	 * @param canusedate
	 *            String
	 * @return List
	 * @throws Exception
	 */
	public List getAllAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end, String canusedate)
			throws Exception {
		// The rg_code argument is not used; the lookup uses the current user's upper region from
		// getRgcodeByUserID instead.
		List list_allAreaInfo = null;
		try {
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(this
					.getRgcodeByUserID(), billType_id, tableName, bgn, end,
					null, canusedate, dao);
		} catch (Exception err) {
			System.out.println("getAllAreaInfo :" + err.toString());
			throw err;
		}
		return list_allAreaInfo;
	}

	/**
	 * 退回入库单数据
	 */
	public void Back(XMLData BillDepositaryApplyMainData) throws Exception {
		// BACK only changes the workflow state and the stored end flag; the area table is left
		// untouched.
		String chr_id = (String) BillDepositaryApplyMainData.get("chr_id");
		String MoudleID = (String) BillDepositaryApplyMainData.get("ModuleID");
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "BACK",
				"UNTAX_BILLACCREDITPRINT", chr_id, null, "退回");
		String sIsEnd = (String) xmlRtn.get("ISEND");
		String sSql_main = " update UNTAX_BILLACCREDITPRINT"
				+ " set  isEnd='" + quote(sIsEnd) + "' where chr_id ='" + quote(chr_id) + "'";
		dao.executeBySql(sSql_main);
	}

	/**
	 * 退回审核入库单
	 */
	public void unAudited(XMLData BillDepositaryApplyMainData) throws Exception {
		// RECALL steps the workflow back, and the new ISEND is stored before the details are
		// reloaded.
		String chr_id = (String) BillDepositaryApplyMainData.get("chr_id");
		String MoudleID = (String) BillDepositaryApplyMainData.get("ModuleID");
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "RECALL",
				"UNTAX_BILLACCREDITPRINT", chr_id, null, "退回");
		String sIsEnd = (String) xmlRtn.get("ISEND");
		String sSql_main = " update UNTAX_BILLACCREDITPRINT"
				+ " set  isEnd='" + quote(sIsEnd) + "' where chr_id ='" + quote(chr_id) + "'";
		dao.executeBySql(sSql_main);
		String sql = "select * from untax_billaccreditprint_detail where main_id = '"
				+ quote(chr_id) + "' ";
		List flist = dao.findBySql(sql);
		XMLData xmlData = null;
		for (int i = 0; i < flist.size(); i++) {
			xmlData = (XMLData) flist.get(i);
			xmlData.put("untax_billname_id", xmlData.get("billtype_id"));
		}

		// The publishing service is looked up from its configuration file on every call.
		IBS_BillPubManage pubMange = (IBS_BillPubManage) BeanFactoryUtil
				.getBeanFactory(
						"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
				.getBean("UnTax.BillPubManage_Service");
		boolean is_up = pubMange.judgeBillIsEnd("UNTAX_BILLACCREDITPRINT",
				chr_id);
		// Ranges are merged again with joinBillArea only when judgeBillIsEnd reports true for this
		// application.
		if (is_up) {
			UnTaxBillAreaVerdict.joinBillArea("untax_billaccreditprint_area",
					flist, dao, this.getRgcodeByUserID(), null, null);
		}

	}

	/**
	 * 判断入库单中是否有被打印出来的发票区间
	 */
	public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn,
			String bill_end) throws Exception {
		try {
			// Checks the range against the dispatch list for the given bill type, counting only
			// non-deleted rows, and returns the result of verdictBillRefrain unchanged.
			if (!BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
					"untax_billdispatch_list",
					" and untax_billname_id = '" + quote(billType_id)
							+ "' and is_deleted=0", dao)) {
				return false;
			}
			return true;

		} catch (Exception err) {
			throw err;
		}

	}

	/**
	 * 退回一堆数据，用于这里的退回
	 * 
	 * @param tableName
	 *            String
	 * @param billGuid
	 *            List
	 * @return boolean
	 * @throws Exception
	 */
	public boolean comebackBillList(String tableName, List billGuid)
			throws Exception {
		try {
			// Any exception is printed and reported as false rather than thrown.
			UnTaxBillAreaVerdict.joinBillArea(tableName, billGuid, dao, this
					.getRgcodeByUserID(), null, null);
		} catch (Exception err) {
			System.out.println(err.toString());
			return false;
		}
		return true;
	}

	/**
	 * 获取登陆用户对应上层地区编码（如市、省、国）
	 */
	private String getRgcodeByUserID() throws Exception {
		// Returns the rg_code1 of the first matching rg_user row, or an empty string when the user
		// has no row. Only runtime exceptions are logged before being rethrown; checked ones pass
		// through directly.
		String str_rgcode = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
					+ str_userid + "'";

			List list_sel = dao.findBySql(rgcode_sql);

			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					break;
				}
			}
		} catch (RuntimeException e) {
			System.out.println("getRgcodeByUserID() : " + e.toString());
			throw e;
		}

		return str_rgcode;
	}

	/**
	 * 获取入库单信息
	 */
	public List getBillDepositaryApplyList(XMLData xmlWhere) throws Exception {
		List rs = null;
		// Pages default to page 1 with 50 rows each.
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		String ModuleID = "";
		String sStatus = "";
		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if (xmlWhere.get("Condition") != null) {
			sWhere = xmlWhere.get("Condition").toString();
		}
		if (xmlWhere.get("ModuleID") != null) {
			ModuleID = xmlWhere.get("ModuleID").toString();
		}
		if (xmlWhere.get("Status") != null) {
			sStatus = xmlWhere.get("Status").toString();
		}
		// Rows are kept when IndexNum is above iBgnNum and at most iEnd; for example, page 3 with
		// 50 rows keeps IndexNum 101 to 150.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEnd = iRows * iCurIndex;
		String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus,
				"UNTAX_BILLACCREDITPRINT", "CHR_ID", "a");
		StringBuffer sbfSql = new StringBuffer("select ");
		// CountNum puts the total number of matching rows on every returned row. rownum is taken
		// over the already sorted inner query, so IndexNum follows the order set below.
		sbfSql.append("a.* from (select count(*) over(order by 1) CountNum, rownum IndexNum, t.* from (");
		sbfSql
				.append(" select  set_year, chr_id, create_user,create_date,  latest_op_date,");
		sbfSql
				.append("\t latest_op_user,rg_code, billserial_no, printery_id, order_num, ");
		sbfSql.append("remark,");
		sbfSql
				.append("(select chr_code||'  '||chr_name from UnTax_BillPrintery b where b.chr_id=a.printery_id and rownum=1) printery, ");
		sbfSql
				.append("(select user_code||'  '||user_name from SYS_USER b where b.user_id=a.latest_op_user and rownum=1) maker_name, ");
		sbfSql
				.append("  decode(is_deleted,1,'已删除','未删除') is_deleted, decode(isEnd,1,'已审核','未审核') checked ");
		sbfSql.append(" from UNTAX_BILLACCREDITPRINT a where nvl(is_deleted,0)=0 ");
		// Condition is appended as raw SQL after "and" and may refer to columns of alias a.
		if (!sWhere.equals("")) {
			sbfSql.append(" and ").append(sWhere);
		}
		// The workflow filter for the requested status is appended after the caller's condition
		// and uses the same alias a.
		sbfSql.append(sWorkWhere);
		sbfSql.append("  order by   billserial_no  desc, create_date desc  ");
		sbfSql.append(") t) a ").append(" where IndexNum>").append(iBgnNum)
				.append(" and IndexNum<=").append(iEnd);
		try {
			Log.debug(sbfSql.toString());
			rs = dao.findBySql(sbfSql.toString());
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
		return rs;
	}

	/**
	 * 获取入库单明细信息
	 */
	public List getBillDepositaryApplyDetail(XMLData xmlWhere) throws Exception {
		List rs = null;
		String sWhere = "";
		// makedate is also returned as make_date, the key getDetailSql reads, so fetched rows can
		// be passed back into Mod unchanged.
		String sSql = " select a.*, a.makedate as make_date,(select chr_code||'  '||chr_name from untax_billname b where b.chr_id=a.billtype_id and rownum=1) billtype "
				+

				" from UNTAX_BILLACCREDITPRINT_detail a where nvl(is_deleted,0)=0  ";
		Object[] params = null;
		// Condition is bound as the main_id parameter. Without it, params stays null and the
		// details of every non-deleted application are returned.
		if (xmlWhere.get("Condition") != null) {
			sWhere = xmlWhere.get("Condition").toString();
			sSql = sSql + " and main_id=?";
			params = new Object[]{sWhere};
		}
		try {
			Log.debug(sSql);
			rs = dao.findBySql(sSql, params);
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
		return rs;

	}

	/**
	 * 获取入库单工具task
	 */
	public XMLData getTask(XMLData MainData) throws Exception {
		// Returns the workflow task data for the module named in the main data.
		String MoudleID = (String) MainData.get("ModuleID");
		return UnTaxWorkFlow.getTask(MoudleID);
	}

	/**
	 * 获取印刷厂列表
	 */
	public List getFirstPrintery() throws Exception {
		List lstData = null;
		try {

			// Lists non-deleted printeries ordered by year and then code.
			String sql = " select * from untax_billprintery where is_deleted = 0 order by set_year,chr_code ";
			lstData = dao.findBySql(sql);
			return lstData;
		}

		catch (Exception e) {
			throw e;
		}

	}
}
