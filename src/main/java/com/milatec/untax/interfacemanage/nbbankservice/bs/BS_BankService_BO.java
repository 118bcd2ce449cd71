/*
 * Handles the messages that a bank's front end exchanges with the non-tax income database, one
 * method per message type. Each method takes a parsed message whose "head" carries the caller's
 * identity and whose "body" list carries a "main" record and sometimes a "detaillist". Most
 * methods first map the head's user_code (a few use payBankCode) to a bank code and check that the
 * target record is tied to that bank through its receiving account. They then either render query
 * rows through the shared UntaxBankUtil instance or apply inserts, updates or deletes through the
 * injected GeneralDAO. Rejections come back as a "code|message" string, and confirm-style methods
 * return an empty string on success.
 */
package com.milatec.untax.interfacemanage.nbbankservice.bs;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.interfacemanage.nbbankservice.ibs.IBS_BankService;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * All methods share the injected dao and serviceUtil. Apart from those two fields, each call
 * builds its own SQL and keeps no other state between calls.
 */
public class BS_BankService_BO implements IBS_BankService {

	/**
	 * Injected through setDao. Every message method sends its SQL through it, so it must be set
	 * before any call is made.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public GeneralDAO getDao() {
		return this.dao;
	}

	/**
	 * A single instance shared by all calls. getMain and getBatchMain turn lists of {main,
	 * detaillist} holders into the response string that query methods return.
	 */
	UntaxBankUtil serviceUtil = new UntaxBankUtil();

	/**
	 * Looks up an unpaid collection bill by bill type code, bill number and year. It checks the
	 * verify code and the detail total, then returns its main row and detail rows as a response
	 * string. SQL field lists come from getMsgField for message kind "1401" and this bank. Checks
	 * run in this order: caller's bank, exactly one bill, not already paid, verify code, non-empty
	 * detail sum, and exact amount. The first check that fails produces its code|message string.
	 */
	public String getStraightInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String mainsql = null;
		String detailsql = null;
		String findSql = null;
		String collectionInfo = null;

		// 返回数据集
		List changeData = new ArrayList();

		// The message kind picks which untax_rt_msg_field and untax_rt_msg_sql rows build the
		// select statements.
		String datatype = "1401";
		// 得到报文头里面的usercode，然后到usertobank找到对应的银行编码，看该银行是否为本数据库指定银行。
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		// An unknown user_code gives "" here, and the method stops before any bill lookup.
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1401001|接收的银行用户编码未找到对应收款银行";
		}
		// getMsgField always returns a non-null holder with keys "20" (main) and "21" (detail).
		// The null check only guards the branch that fills mainsql and detailsql.
		XMLData xmlSql = getMsgField(datatype, exc_bankcode);
		if (xmlSql != null) {
			mainsql = Util.UIValueToDBValue(xmlSql.get("20"), "");
			detailsql = Util.UIValueToDBValue(xmlSql.get("21"), "");
		}

		// 赋值main
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"),
				"");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String verify_no = Util.UIValueToDBValue(main.get("verify_no"), "");
		double bill_money = MathTool.parse(Util.UIValueToDBValue(main
				.get("bill_money"), ""));
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		try {
			// Joins the bill to its bill type so the caller can send the type's code instead of
			// its id. A correlated subquery sums the detail chargemoney into summoney. Text values
			// go through esc, so a quote in a bill number is doubled, not closed.
			findSql = "select a.payflag,a.chr_id,a.verify_no,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney "
					+ "from untax_collection a,untax_billname b where a.billtype_id=b.chr_id "
					+ "and a.bill_no='"
					+ esc(bill_no)
					+ "' and b.chr_code='"
					+ esc(billtype_code)
					+ "'"
					+ " and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ esc(set_year) + "'";
			List collectionData = dao.findBySql(findSql);
			// Zero rows, or more than one row for the same number, type and year, both count as a
			// missing bill.
			if (collectionData == null || collectionData.size() != 1) {
				return "1401006|缴款书不存在";
			}
			XMLData xmlData = (XMLData) collectionData.get(0);

			// A payflag of "1" means the bill is already paid. It is sent back as a refusal, not
			// as data.
			if (xmlData.get("payflag").equals("1")) {
				return "1401002|缴款书已收款";
			}
			if (!xmlData.get("verify_no").equals(verify_no)) {
				return "1401005|全票面校验码不正确";
			}
			// 金额相符
			if (xmlData.get("summoney").equals("")) {
				return "1401004|没有明细数据";
			}
			// The sum is parsed only after the empty-string check, because a bill with no detail
			// rows leaves summoney empty.
			double summoney = MathTool.parse(xmlData.get("summoney").toString());
			// The amounts must match exactly, with no tolerance. For example, a message amount of
			// 120.50 against a detail sum of 120.5 passes, because both parse to the same double.
			if ((summoney - bill_money) != 0) {
				return "1401003|金额不符合";
			}

			// 拼sql
			String chr_id = xmlData.get("chr_id").toString();

			// Adds the filter to the configured select, which getMsgField always aliases as k. The
			// main query is keyed on chr_id and the detail query on main_id.
			mainsql += " where k.chr_id='" + chr_id + "'";
			detailsql += " where k.main_id='" + chr_id + "'";
			List mainData = dao.findBySql(mainsql);
			List detailData = dao.findBySql(detailsql);

			// Assumes the configured main query returns at least one row for an id that was just
			// found. An empty result throws IndexOutOfBoundsException, which the catch rethrows.
			XMLData rowdata = (XMLData) mainData.get(0);
			XMLData maindata = new XMLData();
			maindata.put("main", rowdata);
			maindata.put("detaillist", detailData);
			changeData.add(maindata);
			// The holder list always has one element here, with the main row under "main" and the
			// detail rows under "detaillist".
			collectionInfo = serviceUtil.getMain(changeData);

		} catch (Exception e) {
			throw e;
		}

		return collectionInfo;
	}

	/**
	 * Marks one collection bill as paid by the bank. The bill is found by chr_id, billtype_id,
	 * bill_no and set_year, and only after checking the amount, the caller's bank and the pay
	 * mode. On success it returns "". Every rejection returns a code|message string before any
	 * update is made.
	 */
	public String CollectConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");// 传过来的是编码？
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		double bill_money = MathTool.parse(Util.UIValueToDBValue(main
				.get("bill_money"), ""));// 总金额 通知单和缴款书金额一样
		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		// bank_indate must have at least ten characters, or substring throws. The full value is
		// kept as bank_intime for lastest_op_date, and its first ten characters are used for the
		// day-level columns.
		String bank_indate = bank_intime.substring(0, 10);

		String incomestatus = Util.UIValueToDBValue(main.get("incomestatus"),
				"");
		String pm_id = Util.UIValueToDBValue(main.get("pm_id"), "");
		String cheque_no = Util.UIValueToDBValue(main.get("cheque_no"), ""); // 支票
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"), "");
		String payeraccount = Util
				.UIValueToDBValue(main.get("payeraccount"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		// 没作用
		String route_user_code = Util.UIValueToDBValue(main
				.get("route_user_code"), "");
		String bank_serial = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1404002|接收的银行用户编码未找到对应收款银行";
		}
		try {
			// This query matches billtype_id by id, while getStraightInfo matches by type code. It
			// also fetches receiverid, so the receiving account can be traced back to its bank.
			Sql = "select a.payflag,a.chr_id,a.verify_no,a.eraseflag,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney "
					+ "from untax_collection a where a.billtype_id='"
					+ billtype_id
					+ "' and a.bill_no='"
					+ bill_no
					+ "' "
					+ " and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.chr_id='"
					+ chr_id
					+ "'";
			List collectionData = dao.findBySql(Sql);
			if (collectionData == null || collectionData.size() != 1) {
				return "1402005|缴款书不存在";
			}

			XMLData xmlData = (XMLData) collectionData.get(0);
			double summoney = MathTool.parse(xmlData.get("summoney").toString());
			if ((summoney - bill_money) != 0) {
				return "1402006|实际收款金额和缴款书金额不匹配";
			}
			// The lookup already requires eraseflag=0, so an erased bill usually fails the
			// existence check above first.
			if (xmlData.get("eraseflag").toString().equals("1")) {
				return "1402007|该数据已作废，不能收款";
			}
			String receiverid = xmlData.get("receiverid").toString();
			// The bill's receiving account decides which bank may confirm it. A null or empty
			// result, or a bank code different from the caller's, is refused.
			XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
			if (xmlBank == null || xmlBank.size() <= 0) {
				return "1402002|接收的银行实收数据，未找到对应收款银行";
			}
			String excbankcode = Util.UIValueToDBValue(xmlBank
					.get("bank_code"), "");
			if (!excbankcode.equals(exc_bankcode)) {
				return "1402002|不是本银行数据";
			}
			// pm_id is matched against the pay mode's chr_id. It is then replaced with the stored
			// value, so the update writes exactly what the table holds.
			Sql = "select chr_id from ele_untaxpaymode where chr_id='" + pm_id
					+ "'and is_deleted=0 ";
			List paymodeData = dao.findBySql(Sql);
			if (paymodeData == null || paymodeData.size() != 1) {
				return "1402010|收款确认时错误,付款方式不存在";
			}
			XMLData xmlData1 = (XMLData) paymodeData.get(0);
			pm_id = xmlData1.get("chr_id").toString();

			// Sets payflag and is_get to 1 and records the payer and cheque data. paydate,
			// bank_indate and bank_accdate all get the same day-level value, while lastest_op_date
			// gets the full bank time.
			Sql = " update untax_collection t \n"
					+ " set t.payflag=1, t.is_get=1, \n" + " t.paydate ='"
					+ esc(bank_indate) + "'," + " t.pm_id ='" + pm_id + "',"
					+ " t.payerbank ='" + esc(payerbank) + "'," + " t.payeraccount ='"
					+ esc(payeraccount) + "'," + " t.cheque_no ='" + esc(cheque_no) + "',"
					+ " t.lastest_op_date='" + esc(bank_intime) + "',"
					+ " bank_indate='" + esc(bank_indate) + "', \n"
					+ " bank_accdate='" + esc(bank_indate) + "', \n"
					+ " incomestatus='" + esc(incomestatus) + "' \n"
					+ "  where t.chr_id='" + esc(chr_id) + "'";
			dao.executeBySql(Sql);
		} catch (Exception e) {
			throw e;
		}

		// An empty string is the success reply for this message.
		return result;
	}

	/**
	 * Works like getStraightInfo but for payment notices. It finds the row by the requisition bill
	 * type code and number, and requires isnotice=1. It uses message kind "1403" and does not
	 * compare a verify code. Amount and detail checks are the same exact-match rules.
	 */
	public String getRequisitionInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String mainsql = null;
		String detailsql = null;
		String findSql = null;
		String RequisitionInfo = null;

		// 返回数据集
		List changeData = new ArrayList();

		String datatype = "1403";
		// 得到报文头里面的usercode，然后到usertobank找到对应的银行编码，看该银行是否为本数据库指定银行。
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1403001|接收的银行用户编码未找到对应收款银行";
		}
		XMLData xmlSql = getMsgField(datatype, exc_bankcode);
		if (xmlSql != null) {
			mainsql = Util.UIValueToDBValue(xmlSql.get("20"), "");
			detailsql = Util.UIValueToDBValue(xmlSql.get("21"), "");
		}

		// 赋值main
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		String req_billtype_code = Util.UIValueToDBValue(main
				.get("req_billtype_code"), "");
		String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
		double bill_money = MathTool.parse(Util.UIValueToDBValue(main
				.get("bill_money"), ""));
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		try {

			// Joins on req_billtype_id rather than billtype_id, so the requisition number and type
			// identify the notice. Only rows flagged isnotice=1 qualify.
			findSql = "select a.payflag,a.chr_id,a.verify_no,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney "
					+ "from untax_collection a,untax_billname b where a.req_billtype_id=b.chr_id "
					+ "and a.req_bill_no='"
					+ req_bill_no
					+ "' and b.chr_code='"
					+ req_billtype_code
					+ "'"
					+ " and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year + "'" + " and a.isnotice=1";
			List collectionData = dao.findBySql(findSql);

			if (collectionData == null || collectionData.size() != 1) {
				return "1403005|缴款书不存在";
			}
			XMLData xmlData = (XMLData) collectionData.get(0);

			if (xmlData.get("payflag").equals("1")) {
				return "1403002|通知单已收款";
			}

			// 金额相符
			if (xmlData.get("summoney").equals("")) {
				return "1403004|没有明细数据";
			}
			double summoney = MathTool.parse(xmlData.get("summoney").toString());
			if ((summoney - bill_money) != 0) {
				return "1403003|金额不匹配";
			}

			// 拼sql
			String chr_id = xmlData.get("chr_id").toString();

			// Uses the same k-aliased filters as getStraightInfo, keyed on the notice's chr_id.
			mainsql += " where k.chr_id='" + chr_id + "'";
			detailsql += " where k.main_id='" + chr_id + "'";
			List mainData = dao.findBySql(mainsql);
			List detailData = dao.findBySql(detailsql);

			XMLData rowdata = (XMLData) mainData.get(0);
			XMLData maindata = new XMLData();
			maindata.put("main", rowdata);
			maindata.put("detaillist", detailData);
			changeData.add(maindata);
			RequisitionInfo = serviceUtil.getMain(changeData);

		} catch (Exception e) {
			throw e;
		}

		return RequisitionInfo;
	}

	/**
	 * Confirms payment of a notice and assigns it a real bill number in the same step. The method
	 * checks the notice, the caller's bank, the pay mode code and the bill type code. It also
	 * checks the bill number width, that the number is free for the bank's bill-using unit, and
	 * the unit-item link to the bill type. It then writes payment data together with bill_no,
	 * billtype_id, en_id and flow_Bill_no.
	 */
	public String RequisitionConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 赋值main
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(
				main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String req_billtype_code = Util.UIValueToDBValue(main
				.get("req_billtype_code"), "");
		String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
		double bill_money = MathTool.parse(Util.UIValueToDBValue(main
				.get("bill_money"), ""));// 总金额 通知单和缴款书金额一样
		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		String bank_indate = bank_intime.substring(0, 10);

		String incomestatus = Util.UIValueToDBValue(main.get("incomestatus"),
				"");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
		String cheque_no = Util.UIValueToDBValue(main.get("cheque_no"), ""); // 支票
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"), "");
		String payeraccount = Util
				.UIValueToDBValue(main.get("payeraccount"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		// 没作用
		String route_user_code = Util.UIValueToDBValue(main
				.get("route_user_code"), "");
		String bank_serial = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");

		String pm_id = "";
		String billtype_id = "";
		String str_Flowbillno = "";
		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1404002|接收的银行用户编码未找到对应收款银行";
		}
		// 根据银行代码查用票单位
		String bill_ien_id = getIenidFromBankCode(exc_bankcode);
		if (bill_ien_id.equals("")) {
			return "1404010|用票单位不存在";
		}
		try {
			// Finds the notice by requisition type code and number, and also pins it to the given
			// chr_id and set_year.
			Sql = "select a.payflag,a.chr_id,a.verify_no,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney "
					+ "from untax_collection a,untax_billname b where a.req_billtype_id=b.chr_id "
					+ "and a.req_bill_no='"
					+ req_bill_no
					+ "' and b.chr_code='"
					+ req_billtype_code
					+ "'"
					+ " and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.chr_id='"
					+ chr_id
					+ "' and a.isnotice=1";

			List collectionData = dao.findBySql(Sql);

			if (collectionData == null || collectionData.size() != 1) {
				return "1404005|通知单不存在";
			}
			XMLData xmlData = (XMLData) collectionData.get(0);

			double summoney = MathTool.parse(xmlData.get("summoney").toString());
			if ((summoney - bill_money) != 0) {
				return "1404006|实际收款金额和缴款书金额不匹配";
			}

			// 验证银行
			String receiverid = xmlData.get("receiverid").toString();
			XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
			if (xmlBank == null || xmlBank.size() <= 0) {
				return "1404002|接收的银行实收数据，未找到对应收款银行";
			}
			String excbankcode = Util.UIValueToDBValue(xmlBank
					.get("bank_code"), "");
			if (!excbankcode.equals(exc_bankcode)) {
				return "1404002|不是本银行数据";
			}

			// The pay mode is looked up by chr_code here, while CollectConfirm uses the id.
			// Exactly one row must match.
			Sql = "select chr_id from ele_untaxpaymode where chr_code='"
					+ pm_code + "'and is_deleted=0 ";
			List paymodeData = dao.findBySql(Sql);
			if (paymodeData == null || paymodeData.size() != 1) {
				return "1404010|付款方式不存在";
			}
			XMLData xmlData1 = (XMLData) paymodeData.get(0);
			pm_id = xmlData1.get("chr_id").toString();

			// The bill type comes from the message's billtype_code, not from the notice. Its
			// verify_length and bill_length set the width rules.
			Sql = "select chr_id,verify_length,bill_length from untax_billname where chr_code='"
					+ billtype_code + "'and is_deleted=0 ";
			List billtypeData = dao.findBySql(Sql);
			if (billtypeData == null || billtypeData.size() != 1) {
				return "1404010|票据样式不存在";
			}
			XMLData xmlData2 = (XMLData) billtypeData.get(0);
			billtype_id = xmlData2.get("chr_id").toString();
			XMLData xmlVl = (XMLData) billtypeData.get(0);
			int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0);
			int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);

			// bill_length must be positive and larger than verify_length, so a non-empty flow part
			// remains. For example, lengths of 10 and 2 pass, but 2 and 2 are refused. Missing
			// values default to 0 through ObjToInt.
			if (iBillnoLen <= 0 || iBillnoLen <= iVerify_length) {
				return "1404010|票据样式宽度设置有问题";
			}
			// Here the full bill number must be exactly bill_length characters, with the verify
			// code counted inside that length.
			if (bill_no.length() != iBillnoLen) {
				return "1404010|票号宽度不够";
			}
			// The flow number is the leading part without the verify code. With bill_length 10 and
			// verify_length 2, it is the first 8 characters.
			str_Flowbillno = bill_no.substring(0, iBillnoLen
					- iVerify_length);
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			// A false result from BS_BillPubManage_BO for this type, unit and flow number refuses
			// the number. The helper gets the same dao so its queries share this object's data
			// access.
			if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id,
					str_Flowbillno)) {

				return "1404010|票号不可用";
			}

			// 缴款书项目须符合单位项目与票据样式的关联
			Sql = "select null from untax_unititem_billform  "
					+ " where main_id in (select unititem_id from untax_collectiondetail where main_id='"
					+ chr_id + "')" + " and billtype_id='" + billtype_id + "'";
			// At least one unit item used by the notice's details must be linked to the chosen
			// bill type in untax_unititem_billform.
			List lstUnitItem = dao.findBySql(Sql);
			if (lstUnitItem == null || lstUnitItem.size() == 0) {
				return "1404010|票据样式不符合单位项目关联关系";
			}

			// One update both records the payment and binds the new bill. en_id becomes the
			// bank-derived bill-using unit, and flow_Bill_no stores the prefix computed above.
			Sql = " update untax_collection t \n"
					+ " set t.payflag=1, t.is_get=1, \n" + " t.paydate ='"
					+ bank_indate + "'," + " t.pm_id ='" + pm_id + "',"
					+ " t.payerbank ='" + esc(payerbank) + "'," + " t.payeraccount ='"
					+ esc(payeraccount) + "'," + " t.cheque_no ='" + esc(cheque_no) + "',"
					+ " t.lastest_op_date='" + bank_intime + "',"
					+ " bank_indate='" + bank_indate + "', \n" + " bill_no='"
					+ bill_no + "', \n" + " billtype_id='" + billtype_id
					+ "', \n" + "en_id='" + bill_ien_id + "', \n"
					+ " flow_Bill_no='" + str_Flowbillno + "', \n"
					+ " bank_accdate='" + bank_indate + "', \n"
					+ " incomestatus='" + esc(incomestatus) + "' \n"
					+ "  where t.chr_id='" + chr_id + "'";
			dao.executeBySql(Sql);

		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	/**
	 * Creates a new collection bill and its detail rows from data the bank supplies. Codes in the
	 * message are resolved to ids: pay mode, collecting unit, entrusting unit, receiving account,
	 * bill type and charge items. Each resolved value is validated before anything is inserted.
	 * After all checks pass, the main row is inserted first, then one detail row per entry in
	 * detaillist.
	 */
	public String RenewConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		List detaillist = (List) xmlBody.get("detaillist");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(
				main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String makedate = Util.UIValueToDBValue(main.get("makedate"), "");

		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main
				.get("consign_ien_code"), "");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
		String cheque_no = Util.UIValueToDBValue(main.get("cheque_no"), ""); // 支票
		String incomestatus = Util.UIValueToDBValue(main.get("incomestatus"),
				"");

		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		// The same ten-character rule as in CollectConfirm applies. A shorter bank_indate throws
		// before any lookup.
		String bank_indate = bank_intime.substring(0, 10);
		String payer = Util.UIValueToDBValue(main.get("payer"), "");
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"), "");
		String payeraccount = Util
				.UIValueToDBValue(main.get("payeraccount"), "");
		String receiver = Util.UIValueToDBValue(main.get("receiver"), "");
		String receiverbank = Util.UIValueToDBValue(main
				.get("receiverbank"), "");

		String receiveraccount = Util.UIValueToDBValue(main
				.get("receiveraccount"), "");
		String verify_no = Util.UIValueToDBValue(main.get("verify_no"), "");
		String rg_code = Util.UIValueToDBValue(main.get("rg_code"), "");
		String inputername = Util.UIValueToDBValue(main.get("inputername"), "");
		String is_consign = Util.UIValueToDBValue(main.get("is_consign"), "");
		String remark = Util.UIValueToDBValue(main.get("remark"), "");

		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		// 没作用
		String route_user_code = Util.UIValueToDBValue(main
				.get("route_user_code"), "");
		String bank_serial = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1405002|接收的银行用户编码未找到对应收款银行";
		}
		String pm_id = "";
		String billtype_id = "";
		String str_Flowbillno = "";
		String en_id = "";
		String consign_ien_id = "";
		String receiver_id = "";
		// There is one slot per detail entry, filled with the resolved charge item id, so the
		// permission query can check all items at once.
		String[] ss_ItemId = new String[detaillist.size()];
		// Bills created here are always inserted as ordinary bills, not notices.
		String is_notice = "0";
		try {
			// 1：查询结算方式，执收单位,是否代开，收款账户
			// 结算方式
			Sql = "select chr_id from ele_untaxpaymode where chr_code='"
					+ pm_code + "'and is_deleted=0 ";
			// Each reference lookup needs exactly one live row (is_deleted=0). Zero rows or
			// duplicates both stop the method with that lookup's code.
			List paymodeData = dao.findBySql(Sql);
			if (paymodeData == null || paymodeData.size() != 1) {
				return "1405105|结算方式不存在";
			}
			XMLData xmlData = (XMLData) paymodeData.get(0);
			pm_id = xmlData.get("chr_id").toString();

			// 执收单位
			Sql = "select chr_id from ele_income_enterprise where chr_code='"
					+ ien_code + "'and is_deleted=0 ";
			// The collecting unit is resolved by code. Its id is used as en_id in the insert and
			// in the availability check.
			List enData = dao.findBySql(Sql);
			if (enData == null || enData.size() != 1) {
				return "1405102|执收单位不存在";
			}
			XMLData xmlData1 = (XMLData) enData.get(0);
			en_id = xmlData1.get("chr_id").toString();

			// 是否代开
			if (is_consign.equals("0")) {
				// When is_consign is "0", the unit bills for itself, so the entrusting unit equals
				// the collecting unit. Any other value needs a separate entrusting unit code that
				// resolves to exactly one row.
				consign_ien_id = en_id;
			} else {
				Sql = "select chr_id from ele_income_enterprise where chr_code='"
						+ consign_ien_code + "'and is_deleted=0 ";
				List cenData = dao.findBySql(Sql);
				if (cenData == null || cenData.size() != 1) {
					return "1405113|委托单位不存在";
				}
				XMLData xmlData2 = (XMLData) cenData.get(0);
				consign_ien_id = xmlData2.get("chr_id").toString();
			}
			// 收款账户
			Sql = " select cd.chr_id \n"
					+ "  from VW_UNTAX_RECEIVERACCOUNT cd \n"
					+ "  where  cd.account_no='" + receiveraccount + "'\n"
					+ "  and  cd.account_name='" + receiver + "'\n"
					+ "  and  cd.bank_name='" + receiverbank + "'\n"
					+ "   and cd.is_deleted=0";
			// The receiving account is found by account number, account name and bank name
			// together. All three must match one live row of the view.
			List receiverData = dao.findBySql(Sql);
			if (receiverData == null || receiverData.size() != 1) {
				return "1405104|收款账户不存在";
			}
			XMLData xmlData2 = (XMLData) receiverData.get(0);
			receiver_id = xmlData2.get("chr_id").toString();

			// 2:是否本银行数据
			XMLData xmlBank = this.getSendBankCode_Collect(receiver_id);
			// The new bill counts as this bank's only if the resolved receiving account maps to
			// the caller's bank code.
			if (xmlBank == null || xmlBank.size() <= 0) {
				return "1405002|接收的银行实收数据，未找到对应收款银行";
			}
			String excbankcode = Util.UIValueToDBValue(xmlBank
					.get("bank_code"), "");
			if (!excbankcode.equals(exc_bankcode)) {
				return "1405002|不是本银行数据";
			}
			// 3:样式 ,票号
			Sql = "select chr_id,verify_length,bill_length,inforows from untax_billname where chr_code='"
					+ billtype_code + "'and is_deleted=0 ";
			// inforows is read as well, and it limits how many detail rows one bill may carry.
			List billtypeData = dao.findBySql(Sql);
			if (billtypeData == null || billtypeData.size() != 1) {
				return "1405103|缴款书样式不存在";
			}
			XMLData xmlData3 = (XMLData) billtypeData.get(0);
			billtype_id = xmlData3.get("chr_id").toString();

			XMLData xmlVl = (XMLData) billtypeData.get(0);
			int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0);
			int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);
			int inforows = Util.ObjToInt(xmlVl.get("inforows"), 0);
			if (iBillnoLen <= 0 || iBillnoLen <= iVerify_length) {
				return "1405010|票据样式宽度设置有问题";
			}
			// Here bill_no must be bill_length plus verify_length characters, so bill_length
			// counts only the flow part. For example, with lengths 8 and 2 a 10-character number
			// passes, and the flow number is its first 8 characters.
			if (bill_no.length() != iBillnoLen + iVerify_length) {
				return "1405010|票号宽度不够";
			}

			// For example, inforows 5 with 6 details is refused. A missing inforows becomes 0,
			// which refuses any non-empty detail list.
			if (inforows < detaillist.size()) {
				return "1405112|缴款书明细行数超出设定的缴款书最大行数";
			}
			str_Flowbillno = bill_no.substring(0, iBillnoLen);
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			// Availability is checked against the collecting unit en_id, not a bank-derived
			// bill-using unit.
			if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, en_id,
					str_Flowbillno)) {
				// 票号重复
				return "1405101|票号不可用";
			}

			// 4:明细
			for (int i = 0; i < detaillist.size(); i++) {
				// Every detail must point back to the bill being created. A detail whose main_id
				// differs from chr_id stops the method.
				XMLData xmlInfo = (XMLData) detaillist.get(i);
				if (!chr_id.equals(xmlInfo.get("main_id"))) {
					return "1405010|明细的main_id不对";
				}
				String in_bis_code = Util.UIValueToDBValue(xmlInfo
						.get("in_bis_code"), "");
				String in_bis_name = Util.UIValueToDBValue(xmlInfo
						.get("in_bis_name"), "");
				String chargemoney = Util.UIValueToDBValue(xmlInfo
						.get("chargemoney"), "");
				double money = Util.ObjToFloat(chargemoney, 0.00);
				// MathTool.sub(money, 0) below 0.001 refuses zero, negative and tiny amounts. An
				// empty or unparsable chargemoney becomes 0.00 and is refused too.
				if (MathTool.sub(money, 0) < 0.001
						|| MathTool.sub(0, money) == 0) {

					return "1405108|项目金额必须大于零";
				}
				// 根据收费项目代码和名称查询收费项目
				Sql = "select chr_id from ele_income_item where chr_code='"
						+ in_bis_code + "'and chr_name='" + in_bis_name
						+ "' and is_deleted=0 ";
				// A charge item is resolved by both its code and its name, and exactly one live
				// row must match.
				List itemData = dao.findBySql(Sql);
				if (itemData == null || itemData.size() != 1) {
					return "1405106|收费项目不存在";
				}
				XMLData xmlData4 = (XMLData) itemData.get(0);
				ss_ItemId[i] = xmlData4.get("chr_id").toString();
				xmlData4.put("incitemid", xmlData4.get("chr_id"));
				// Each detail is compared with every later one by in_bis_code, so any repeated
				// code stops the method. For three details the pairs checked are (0,1), (0,2) and
				// (1,2).
				for (int j = i + 1; j < detaillist.size(); j++) {
					XMLData xmlTmp_compare = (XMLData) detaillist.get(j);
					if (in_bis_code.equals(xmlTmp_compare.get("in_bis_code"))) {
						return "1405107|明细收费项目重复";
					}
				}

			}
			// 5:校验单位项目的收费权限、委托代开、票据样式和收款账户
			String item_id = StringUtil.combineStringArray(ss_ItemId, ",");
			// The item ids are joined with commas, and instr matches each unit item's item_id with
			// commas on both sides. For example, with ids A and B the list becomes ",A,B,", which
			// matches ",B," but not a longer id that only contains B. Only leaf (isend=1), enabled
			// rows whose date range covers bank_indate count.
			String sql = "select chr_id from untax_unit_item " + "\n"
					+ " where ien_id='" + consign_ien_id
					+ "' and instr(','||'" + item_id
					+ "'||',',','||item_id||',')>0 and isend=1 and "
					+ "is_deleted=0 and enabled=1 " + "\n" + " and '"
					+ bank_indate + "' between begin_time and end_time";
			// An empty result is refused. Each unit item that is returned must pass all three link
			// checks below.
			List lstUnitItem = dao.findBySql(sql);
			XMLData xmlResult = null;
			if (lstUnitItem != null && lstUnitItem.size() > 0) {
				for (int i = 0; i < lstUnitItem.size(); i++) {
					xmlResult = (XMLData) lstUnitItem.get(i);
					// 判断单位项目的委托代开条件
					if (is_consign.equals("1")) {
						// The entrusting-unit authorisation is checked only for entrusted bills
						// (is_consign "1"). "-1" stands in for a missing chr_id so the query still
						// has a value.
						sql = "select null from untax_unititem_accredit" + "\n"
								+ " where main_id='"
								+ Util.UIValueToDBValue(xmlResult
										.get("chr_id"), "-1") + "'" + "\n"
								+ " and unit_id='" + consign_ien_id + "'";
						List lstTemp = dao.findBySql(sql);
						if (lstTemp == null || lstTemp.size() == 0) {
							return "1405114|委托单位不符合单位项目条件";
						}
					}
					// 单位项目的票据样式
					sql = "select null from untax_unititem_billform" + "\n"
							+ " where main_id='"
							+ Util.UIValueToDBValue(xmlResult.get("chr_id"),
									"-1") + "'" + "\n" + " and billtype_id='"
							+ billtype_id + "'";
					// Every matching unit item must list the chosen bill type in
					// untax_unititem_billform.
					List lstTemp = dao.findBySql(sql);
					if (lstTemp == null || lstTemp.size() == 0) {
						return "1405110|缴款书样式不符合单位项目条件";
					}
					// 收款账户是否符合
					sql = "select null from untax_unititem_bank a" + "\n"
							+ " where main_id='"
							+ Util.UIValueToDBValue(xmlResult.get("chr_id"),
									"-1") + "'" + "\n" + " and account_id='"
							+ receiver_id + "'";
					// Every matching unit item must also list the resolved receiving account in
					// untax_unititem_bank.
					lstTemp = dao.findBySql(sql);
					if (lstTemp == null || lstTemp.size() == 0) {
						return "1405111|收款账户不符合单位项目条件";
					}

				}
			} else {
				return "1405109|该单位没有部分项目的收费权限";
			}

			// 6保存数据

			sql = "insert into untax_collection" + "\n"
					+ "  (set_year," + "\n"
					+ "   chr_id," + "\n"
					+ "   bill_no,flow_bill_no," + "\n"
					+ "   verify_no," + "\n"
					+ "   en_id," + "\n"
					+ "   consignee_en_id," + "\n"
					+ "   isnotice," + "\n"
					+ "   pm_id," + "\n"
					+ "   cheque_no," + "\n"
					+ "   makedate," + "\n"
					+ "   payer," + "\n"
					+ "   payeraccount," + "\n"
					+ "   payerbank," + "\n"
					+ "   receiverid," + "\n"
					+ "   receiver," + "\n"
					+ "   receiveraccount," + "\n"
					+ "   receiverbank," + "\n"
					+ "   isconsign," + "\n"
					+ "   receivetype," + "\n"
					+ "   inputername," + "\n"
					+ "   lateflag," + "\n"
					+ "   remark," + "\n"
					+ "   billtype_id," + "\n"
					+ "   consign_en_id," + "\n"
					+ "   paydate," + "\n"
					+ "   bank_indate," + "\n"
					+ "   bank_accdate," + "\n"
					+ "   is_handwork," + "\n"
					+ "   incomestatus," + "\n"
					+ "   rg_code,rcid,isend," + "\n"
		            + "   is_get,printflag,payflag,bank_supply_flag) " + " values(" + set_year + ",\n"
					+ "         '" + chr_id	+ "',\n"
					+ "         '" + bill_no + "','" + str_Flowbillno + "',\n"
					+ "         '"+ verify_no+ "',\n"
					+ "         '"+ en_id+ "',\n"
					+ "         '"+ consign_ien_id +"',\n"
					+ "         '"+ is_notice+ "',\n"
					+ "         '"+ pm_id +"',\n"
					+ "         '"+ cheque_no+ "',\n"
					+ "         '"+ makedate+ "',\n"
					+ "         '"+ payer+ "',\n"
					+ "         '"+ payeraccount+ "',\n"
					+ "         '"+ payerbank+ "',\n"
					+ "         '"+ receiver_id+ "',\n"
					+ "         '"+ receiver+ "',\n"
					+ "         '"+ receiveraccount+ "',\n"
					+ "         '"+ receiverbank+ "',\n"
					+ "         "+ is_consign+ ",\n"
					+ "         1,\n"
					+ "         '"+ inputername+ "',\n"
					+ "         1,\n"
					+ "         '"+ remark+ "',\n"
					+ "         '"+ billtype_id+ "',\n"
					+ "         '"+ en_id+ "',\n"
					+ "         '"+ bank_indate+ "',\n"
					+ "         '"+ bank_indate+ "',\n"
					+ "         '"+ bank_indate+ "',\n"
					+ "         1,\n"
					+ "         "+ incomestatus+ ",\n"
					+ "         '"+ rg_code+ "','"+ business_id+ "',\n"
		            + "         1,1,1,1,1)";
			// The main row is written before the details that reference it. set_year, isconsign
			// and incomestatus are inserted without quotes, so they must be numeric strings. rcid
			// takes business_id, and the constant columns mark the bill as bank-supplied, paid,
			// printed and finished.
			dao.executeBySql(sql);

			// The detail maps from the message are changed in place. When a unit item matches, its
			// ids replace unititem_id and incitemid before the insert.
			for (int i = 0; i < detaillist.size(); i++) {
				XMLData data = (XMLData) detaillist.get(i);
				// 置换项目ID，置换更该单位项目id
				sql = "select a.chr_id,a.item_id from untax_unit_item a,ele_income_item b" + "\n"
						+ " where a.item_id=b.chr_id and " + "ien_id='"
						+ consign_ien_id + "' and b.chr_code='"
						+ Util.UIValueToDBValue(data.get("in_bis_code"), "")
						+ "' and a.isend=1 and a.is_deleted=0 and a.enabled=1" + "\n" + " and '"
						+ bank_indate + "' between a.begin_time and a.end_time";
				List lUnitItem = dao.findBySql(sql);
				// Only the first matching unit item is used. If none matches, the detail keeps
				// whatever incitemid and unititem_id it carried, or an empty string.
				if (lUnitItem != null && lUnitItem.size() > 0) {
					xmlResult = (XMLData) lUnitItem.get(0);
					data.put("unititem_id", xmlResult.get("chr_id"));
					data.put("incitemid", xmlResult.get("item_id"));
				}
				// 写发票明细
				sql = "insert into untax_collectiondetail" + "\n"
					+ " (CHR_ID," + "MAIN_ID," + "INCITEMID,"
					+ "MEASURE," + "CHARGENUM," + "CHARGESTANDARD," 
					+ "CHARGEMONEY," + "ITEM_CHKCODE,UNITITEM_ID)" 
					+ "\n" + "values('" 
					+ Util.UIValueToDBValue(data.get("chr_id"), "") + "',\n'"
					+ Util.UIValueToDBValue(data.get("main_id"), "") + "',\n'"
					+ Util.UIValueToDBValue(data.get("incitemid"), "") + "',\n'" 
					+ Util.UIValueToDBValue(data.get("measure"), "") + "',\n"
					+ Util.UIValueToDBValue(data.get("chargenum"), "1") + ",\n'"
					+ Util.UIValueToDBValue(data.get("chargestandard"), "") + "',\n" 
					+ Util.UIValueToDBValue(data.get("chargemoney"), "0") + ",\n'"
					+ Util.UIValueToDBValue(data.get("item_chkcode"), "") + "',\n'"
					+ Util.UIValueToDBValue(data.get("unititem_id"), "") + "')";

				// chargenum defaults to 1 and chargemoney to 0 when absent. Both are inserted as
				// unquoted numbers.
				dao.executeBySql(sql);
			}

		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	/**
	 * Does the same job as RenewConfirm, but the message carries ids instead of codes for pay
	 * mode, units, bill type and charge items. Availability is checked against the bank-derived
	 * bill-using unit. Validation order and error codes follow RenewConfirm with the 1406 prefix.
	 * On success the main row and its details are inserted.
	 */
	public String AssistConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		List detaillist = (List) xmlBody.get("detaillist");

		// 赋值main
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String makedate = Util.UIValueToDBValue(main.get("makedate"), "");

		String ien_id = Util.UIValueToDBValue(main.get("ien_id"), "");
		String consign_ien_id = Util.UIValueToDBValue(main
				.get("consign_ien_id"), "");
		String pm_id = Util.UIValueToDBValue(main.get("pm_id"), "");
		String cheque_no = Util.UIValueToDBValue(main.get("cheque_no"), ""); // 支票
		String incomestatus = Util.UIValueToDBValue(main.get("incomestatus"),
				"");

		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		String bank_indate = bank_intime.substring(0, 10);
		String payer = Util.UIValueToDBValue(main.get("payer"), "");
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"), "");
		String payeraccount = Util
				.UIValueToDBValue(main.get("payeraccount"), "");
		String receiver = Util.UIValueToDBValue(main.get("receiver"), "");
		String receiverbank = Util.UIValueToDBValue(main
				.get("receiverbank"), "");

		String receiveraccount = Util.UIValueToDBValue(main
				.get("receiveraccount"), "");
		String verify_no = Util.UIValueToDBValue(main.get("verify_no"), "");
		String rg_code = Util.UIValueToDBValue(main.get("rg_code"), "");
		String inputername = Util.UIValueToDBValue(main.get("inputername"), "");
		String is_consign = Util.UIValueToDBValue(main.get("is_consign"), "");
		String req_billtype_code = Util.UIValueToDBValue(main
				.get("req_billtype_code"), "");
		String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
		String remark = Util.UIValueToDBValue(main.get("remark"), "");

		String year = "";
		Date dt = new Date();
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy");
		year = sdf.format(dt);
		// If the message has no set_year, the current year formatted as yyyy is used.
		String set_year = Util.UIValueToDBValue(main.get("set_year"), year);

		// 没作用
		String route_user_code = Util.UIValueToDBValue(main
				.get("route_user_code"), "");
		String bank_serial = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		String str_Flowbillno = "";
		String en_id = "";
		String receiver_id = "";
		String[] ss_ItemId = new String[detaillist.size()];
		String is_notice = "0";
		// 根据银行代码查用票单位
		String bill_ien_id = getIenidFromBankCode(exc_bankcode);
		if (bill_ien_id.equals("")) {
			return "1406010|用票单位不存在";
		}

		try {

			// Each id lookup only confirms that the row exists and is live. The value is then read
			// back from the row.
			Sql = "select chr_id from ele_untaxpaymode where chr_id='" + pm_id
					+ "'and is_deleted=0 ";
			List paymodeData = dao.findBySql(Sql);
			if (paymodeData == null || paymodeData.size() != 1) {
				return "1406105|结算方式不存在";
			}
			XMLData xmlData = (XMLData) paymodeData.get(0);
			pm_id = xmlData.get("chr_id").toString();

			Sql = "select chr_id from ele_income_enterprise where chr_id='"
					+ ien_id + "'and is_deleted=0 ";
			List enData = dao.findBySql(Sql);
			if (enData == null || enData.size() != 1) {
				return "1406102|执收单位不存在";
			}
			XMLData xmlData1 = (XMLData) enData.get(0);
			en_id = xmlData1.get("chr_id").toString();

			// 是否代开
			if (is_consign.equals("0")) {
				consign_ien_id = en_id;
			} else {
				Sql = "select chr_id from ele_income_enterprise where chr_id='"
						+ consign_ien_id + "'and is_deleted=0 ";
				List cenData = dao.findBySql(Sql);
				if (cenData == null || cenData.size() != 1) {
					return "1406113|委托单位不存在";
				}
				XMLData xmlData2 = (XMLData) cenData.get(0);
				consign_ien_id = xmlData2.get("chr_id").toString();
			}
			// 收款账户
			Sql = " select cd.chr_id \n"
					+ "  from VW_UNTAX_RECEIVERACCOUNT cd \n"
					+ "  where  cd.account_no='" + receiveraccount + "'\n"
					+ "  and  cd.account_name='" + receiver + "'\n"
					+ "  and  cd.bank_name='" + receiverbank + "'\n"
					+ "   and cd.is_deleted=0";
			List receiverData = dao.findBySql(Sql);
			if (receiverData == null || receiverData.size() != 1) {
				return "1406104|收款账户不存在";
			}
			XMLData xmlData2 = (XMLData) receiverData.get(0);
			receiver_id = xmlData2.get("chr_id").toString();

			// 2:是否本银行数据
			XMLData xmlBank = this.getSendBankCode_Collect(receiver_id);
			if (xmlBank == null || xmlBank.size() <= 0) {
				return "1406002|接收的银行实收数据，未找到对应收款银行";
			}
			String excbankcode = Util.UIValueToDBValue(xmlBank
					.get("bank_code"), "");
			if (!excbankcode.equals(exc_bankcode)) {
				return "1406002|不是本银行数据";
			}
			// 3:样式 ,票号
			Sql = "select chr_id,verify_length,bill_length,inforows from untax_billname where chr_id='"
					+ billtype_id + "'and is_deleted=0 ";
			List billtypeData = dao.findBySql(Sql);
			if (billtypeData == null || billtypeData.size() != 1) {
				return "1406103|缴款书样式不存在";
			}
			XMLData xmlData3 = (XMLData) billtypeData.get(0);
			billtype_id = xmlData3.get("chr_id").toString();

			XMLData xmlVl = (XMLData) billtypeData.get(0);
			int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0);
			int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);
			int inforows = Util.ObjToInt(xmlVl.get("inforows"), 0);

			if (iBillnoLen <= 0 || iBillnoLen <= iVerify_length) {
				return "1406010|票据样式宽度设置有问题";
			}
			// The width rule is the same as in RenewConfirm: the full number is bill_length +
			// verify_length characters, and the flow number is the first bill_length.
			if (bill_no.length() != iBillnoLen + iVerify_length) {
				return "1406010|票号宽度不够";
			}
			if (inforows < detaillist.size()) {
				return "1406112|缴款书明细行数超出设定的缴款书最大行数";
			}
			str_Flowbillno = bill_no.substring(0, iBillnoLen);
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id,
					str_Flowbillno)) {
				// 票号重复
				return "1406101|票号不可用";
			}

			// 4:明细
			for (int i = 0; i < detaillist.size(); i++) {
				XMLData xmlInfo = (XMLData) detaillist.get(i);
				if (!chr_id.equals(xmlInfo.get("main_id"))) {
					return "1406010|明细的main_id不对";
				}
				String incitemid = Util.UIValueToDBValue(xmlInfo
						.get("incitemid"), "");
				String chargemoney = Util.UIValueToDBValue(xmlInfo
						.get("chargemoney"), "");
				double money = Util.ObjToFloat(chargemoney, 0.00);
				// MathTool.sub(0, money) is compared both ways. For example, money 5 gives -5,
				// which is accepted, and money 0 gives 0, which is refused.
				if (MathTool.sub(0, money) > 0.001
						|| MathTool.sub(0, money) == 0) {

					return "1406108|项目金额必须大于零";
				}
				// 根据收费项目id查询收费项目
				Sql = "select chr_id from ele_income_item where chr_id='"
						+ incitemid + "' and is_deleted=0 ";
				List itemData = dao.findBySql(Sql);

				if (itemData == null || itemData.size() != 1) {
					return "1406106|收费项目不存在";
				}
				XMLData xmlData4 = (XMLData) itemData.get(0);
				ss_ItemId[i] = xmlData4.get("chr_id").toString();
				xmlData4.put("incitemid", xmlData4.get("chr_id"));
				for (int j = i + 1; j < detaillist.size(); j++) {
					XMLData xmlTmp_compare = (XMLData) detaillist.get(j);
					// Duplicates are detected by incitemid here, while RenewConfirm compares
					// in_bis_code.
					if (incitemid.equals(xmlTmp_compare.get("incitemid"))) {
						return "1406107|存在明细收费项目重复";
					}
				}

			}

			// 5:校验单位项目的收费权限、委托代开、票据样式和收款账户
			String item_id = StringUtil.combineStringArray(ss_ItemId, ",");
			// Permission is checked against the collecting unit en_id, while RenewConfirm checks
			// the entrusting unit.
			String sql = "select chr_id from untax_unit_item " + "\n"
					+ " where ien_id='" + en_id + "' and instr(','||'"
					+ item_id
					+ "'||',',','||item_id||',')>0 and isend=1 and "
					+ "is_deleted=0 and enabled=1 " + "\n" + " and '"
					+ bank_indate + "' between begin_time and end_time";
			List lstUnitItem = dao.findBySql(sql);
			XMLData xmlResult = null;
			if (lstUnitItem != null && lstUnitItem.size() > 0) {
				for (int i = 0; i < lstUnitItem.size(); i++) {
					xmlResult = (XMLData) lstUnitItem.get(i);
					// 判断单位项目的委托代开条件
					if (is_consign.equals("1")) {
						sql = "select null from untax_unititem_accredit"
								+ "\n" + " where main_id='"
								+ Util.UIValueToDBValue(xmlResult
										.get("chr_id"), "-1") + "'" + "\n"
								+ " and unit_id='" + consign_ien_id + "'";
						
						List lstTemp = dao.findBySql(sql);
						if (lstTemp == null || lstTemp.size() == 0) {
							return "1406114|委托单位不符合单位项目条件";
						}
					}
					// 单位项目的票据样式
					sql = "select null from untax_unititem_billform" + "\n"
							+ " where main_id='"
							+ Util.UIValueToDBValue(xmlResult.get("chr_id"),
									"-1") + "'" + "\n" + " and billtype_id='"
							+ billtype_id + "'";
					List lstTemp = dao.findBySql(sql);
					if (lstTemp == null || lstTemp.size() == 0) {
						return "1406110|缴款书样式不符合单位项目条件";
					}
					// 收款账户是否符合
					sql = "select null from untax_unititem_bank a" + "\n"
							+ " where main_id='"
							+ Util.UIValueToDBValue(xmlResult.get("chr_id"),
									"-1") + "'" + "\n" + " and account_id='"
							+ receiver_id + "'";
					lstTemp = dao.findBySql(sql);
					if (lstTemp == null || lstTemp.size() == 0) {
						return "1406111|收款账户不符合单位项目条件";
					}

				}
			} else {
				return "1406109|该单位没有部分项目的收费权限";
			}

			// 6保存数据

			String sqlMain = "insert into untax_collection" + "\n"
					+ "  (set_year," + "\n"
					+ "   chr_id," + "\n"
					+ "   bill_no,flow_bill_no," + "\n"
					+ "   verify_no," + "\n"
					+ "   en_id," + "\n"
					+ "   consignee_en_id," + "\n"
					+ "   isnotice," + "\n"
					+ "   pm_id," + "\n"
					+ "   cheque_no," + "\n"
					+ "   makedate," + "\n"
					+ "   payer," + "\n"
					+ "   payeraccount," + "\n"
					+ "   payerbank," + "\n"
					+ "   receiverid," + "\n"
					+ "   receiver," + "\n"
					+ "   receiveraccount," + "\n"
					+ "   receiverbank," + "\n"
					+ "   isconsign," + "\n"
					+ "   receivetype," + "\n"
					+ "   inputername," + "\n"
					+ "   lateflag," + "\n"
					+ "   remark," + "\n"
					+ "   billtype_id," + "\n"
					+ "   consign_en_id," + "\n"
					+ "   paydate," + "\n"
					+ "   bank_indate," + "\n"
					+ "   bank_accdate," + "\n"
					+ "   is_handwork," + "\n"
					+ "   incomestatus," + "\n"
					+ "   rg_code,rcid,isend," + "\n"
		            + "   is_get,printflag,payflag,bank_supply_flag) " + " values('" + set_year + "',\n"
					+ "         '" + chr_id	+ "',\n"
					+ "         '" + bill_no + "','" + str_Flowbillno + "',\n"
					+ "         '"+ verify_no+ "',\n"
					+ "         '"+ consign_ien_id+ "',\n"
					+ "         '"+ consign_ien_id+ "',\n"
					+ "         '"+ is_notice+ "',\n"
					+ "         '"+ pm_id +"',\n"
					+ "         '"+ cheque_no+ "',\n"
					+ "         '"+ makedate+ "',\n"
					+ "         '"+ payer+ "',\n"
					+ "         '"+ payeraccount+ "',\n"
					+ "         '"+ payerbank+ "',\n"
					+ "         '"+ receiver_id+ "',\n"
					+ "         '"+ receiver+ "',\n"
					+ "         '"+ receiveraccount+ "',\n"
					+ "         '"+ receiverbank+ "',\n"
					+ "         "+ is_consign+ ",\n"
					+ "         1,\n"
					+ "         '"+ inputername+ "',\n"
					+ "         0,\n"
					+ "         '"+ remark+ "',\n"
					+ "         '"+ billtype_id+ "',\n"
					+ "         '"+ en_id+ "',\n"
					+ "         '"+ bank_indate+ "',\n"
					+ "         '"+ bank_indate+ "',\n"
					+ "         '"+ bank_indate+ "',\n"
					+ "         1,\n"
					+ "         "+ incomestatus+ ",\n"
					+ "         '"+ rg_code+ "','"+ business_id+ "',\n"
		            + "         1,1,1,1,1)";
			
			// Unlike RenewConfirm, set_year is quoted, en_id and consignee_en_id both receive
			// consign_ien_id, and lateflag is 0.
			dao.executeBySql(sqlMain);

			// The unit-item lookup matches by charge item id rather than code. A match overwrites
			// the detail's unititem_id and incitemid before the insert.
			for (int i = 0; i < detaillist.size(); i++) {
				XMLData data = (XMLData) detaillist.get(i);
				// 置换项目ID，置换更该单位项目id
				sql = "select a.chr_id,a.item_id from untax_unit_item a,ele_income_item b" + "\n"
						+ " where a.item_id=b.chr_id and " + "ien_id='"
						+ en_id + "' and b.chr_id='"
						+ Util.UIValueToDBValue(data.get("incitemid"), "")
						+ "' and a.isend=1 and a.is_deleted=0 and a.enabled=1" + "\n" + " and '"
						+ bank_indate + "' between a.begin_time and a.end_time";
				List lUnitItem = dao.findBySql(sql);
				if (lUnitItem != null && lUnitItem.size() > 0) {
					xmlResult = (XMLData) lUnitItem.get(0);
					data.put("unititem_id", xmlResult.get("chr_id"));
					data.put("incitemid", xmlResult.get("item_id"));
				}
				// 写发票明细
				sql = "insert into untax_collectiondetail" + "\n"
					+ " (CHR_ID," + "MAIN_ID," + "INCITEMID,"
					+ "MEASURE," + "CHARGENUM," + "CHARGESTANDARD," 
					+ "CHARGEMONEY," + "ITEM_CHKCODE,UNITITEM_ID)" 
					+ "\n" + "values('" 
					+ Util.UIValueToDBValue(data.get("chr_id"), "") + "',\n'"
					+ Util.UIValueToDBValue(data.get("main_id"), "") + "',\n'"
					+ Util.UIValueToDBValue(data.get("incitemid"), "") + "',\n'" 
					+ Util.UIValueToDBValue(data.get("measure"), "") + "',\n"
					+ Util.UIValueToDBValue(data.get("chargenum"), "1") + ",\n'"
					+ Util.UIValueToDBValue(data.get("chargestandard"), "") + "',\n" 
					+ Util.UIValueToDBValue(data.get("chargemoney"), "0") + ",\n'"
					+ Util.UIValueToDBValue(data.get("item_chkcode"), "") + "',\n'"
					+ Util.UIValueToDBValue(data.get("unititem_id"), "") + "')";

				dao.executeBySql(sql);
			}

		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	/**
	 * Assigns a new printed bill number to an existing collection bill of this bank and marks it
	 * printed. The new number is validated against the bill type's width and availability before
	 * the bill is located, so a bad number is refused even for a missing bill. The update also
	 * sets printdate to the current time and isend to 1.
	 */
	public String BillPrint(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(
				main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");

		String new_bill_no = Util.UIValueToDBValue(main.get("new_bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1405002|接收的银行用户编码未找到对应收款银行";
		}
		String bill_ien_id = getIenidFromBankCode(exc_bankcode);
		if (bill_ien_id.equals("")) {
			return "1407010|用票单位不存在";
		}

		String billtype_id = "";

		try {
			Sql = "select chr_id,verify_length,bill_length,inforows from untax_billname where chr_code='"
					+ billtype_code + "'and is_deleted=0 ";
			List billtypeData = dao.findBySql(Sql);
			if (billtypeData == null || billtypeData.size() != 1) {
				return "1407010|票据样式不存在";
			}
			XMLData xmlbillData = (XMLData) billtypeData.get(0);
			billtype_id = xmlbillData.get("chr_id").toString();

			XMLData xmlVl = (XMLData) billtypeData.get(0);
			int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0);
			int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);
			if (iBillnoLen <= 0 || iBillnoLen <= iVerify_length) {
				return "1407010|票据样式宽度设置有问题";
			}
			// new_bill_no must be exactly bill_length characters, and the flow number is its first
			// bill_length - verify_length characters, as in RequisitionConfirm.
			if (new_bill_no.length() != iBillnoLen) {
				return "1407010|票号宽度不够";
			}

			String str_Flowbillno = new_bill_no.substring(0, iBillnoLen
					- iVerify_length);
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id,
					str_Flowbillno)) {

				return "1407004|票号不可用";
			}

			Sql = "select a.payflag,a.chr_id,a.verify_no,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney "
					+ "from untax_collection a,untax_billname b where a.billtype_id=b.chr_id "
					+ "and a.bill_no='"
					+ bill_no
					+ "' and b.chr_code='"
					+ billtype_code
					+ "'"
					+ " and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.chr_id='"
					+ chr_id
					+ "'";
			List collectionData = dao.findBySql(Sql);
			if (collectionData == null || collectionData.size() != 1) {
				return "1407005|缴款书不存在";
			}

			XMLData xmlData = (XMLData) collectionData.get(0);

			String receiverid = xmlData.get("receiverid").toString();
			XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
			if (xmlBank == null || xmlBank.size() <= 0) {
				return "1407010|接收的银行实收数据，未找到对应收款银行";
			}
			String excbankcode = Util.UIValueToDBValue(xmlBank
					.get("bank_code"), "");
			if (!excbankcode.equals(exc_bankcode)) {
				return "1407010|不是本银行数据";
			}

			// bill_no and flow_bill_no are replaced together, so the printed number and its flow
			// part stay consistent.
			Sql = "update untax_collection\n" + "   set bill_no='" + new_bill_no + "',flow_bill_no='" + str_Flowbillno + "',\n"
					+ "   printflag=1,printdate='"
					+ DateTimeUtils.getNowStrTime() + "',isend=1 where chr_id='" + chr_id + "'";
			dao.executeBySql(Sql);

		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Marks a bank-supplied, unreconciled collection bill of this bank as erased, with the current
	 * time as EraseDate. Nothing is deleted.
	 */
	public String BillErase(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(
				main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1405002|接收的银行用户编码未找到对应收款银行";
		}
		try {
			Sql = "select a.payflag,a.chr_id,a.verify_no,a.bank_supply_flag,a.check_flag,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney "
					+ "from untax_collection a,untax_billname b where a.billtype_id=b.chr_id "
					+ "and a.bill_no='"
					+ bill_no
					+ "' and b.chr_code='"
					+ billtype_code
					+ "'"
					+ " and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.chr_id='"
					+ chr_id
					+ "'";
			List collectionData = dao.findBySql(Sql);
			if (collectionData == null || collectionData.size() != 1) {
				return "1408005|缴款书不存在";
			}

			// TODO：状态实际是不是作废
			XMLData xmlData = (XMLData) collectionData.get(0);

			// Only rows whose bank_supply_flag is not "0" may be erased by the bank. A reconciled
			// row (check_flag "1") is refused next.
			if (xmlData.get("bank_supply_flag").equals("0")) {
				return "1408010|该缴款书不是银行补录或代收的数据，银行不能作废";
			}
			if (xmlData.get("check_flag").equals("1")) {
				return "1408004|缴款书已对账，不能作废";
			}
			String receiverid = xmlData.get("receiverid").toString();
			XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
			if (xmlBank == null || xmlBank.size() <= 0) {
				return "1408002|接收的银行实收数据，未找到对应收款银行";
			}
			String excbankcode = Util.UIValueToDBValue(xmlBank
					.get("bank_code"), "");
			if (!excbankcode.equals(exc_bankcode)) {
				return "1408002|不是本银行数据";
			}

			// EraseFlag=1 hides the row from every lookup in this class, because each one filters
			// on eraseflag=0.
			Sql = "update untax_collection\n" + "   set EraseFlag=1,EraseDate='"
					+ DateTimeUtils.getNowStrTime() + "'\n" + " where chr_id='"
					+ chr_id + "'";
			dao.executeBySql(Sql);

		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	/**
	 * Undoes a bank's collection for one bill, after checking that the bill is unreconciled and
	 * belongs to the caller's bank. Bank-created bills are removed entirely, while other bills are
	 * reset to unpaid.
	 */
	public String CancelPayee(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1409002|接收的银行用户编码未找到对应收款银行";
		}
		try {
			Sql = "select a.payflag,a.chr_id,a.verify_no,a.bank_supply_flag,a.check_flag,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney "
					+ "from untax_collection a,untax_billname b where a.billtype_id=b.chr_id "
					+ "and a.bill_no='"
					+ bill_no
					+ "' and b.chr_id='"
					+ billtype_id
					+ "'"
					+ " and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.chr_id='"
					+ chr_id
					+ "'";
			List collectionData = dao.findBySql(Sql);
			if (collectionData == null || collectionData.size() != 1) {
				return "1409005|缴款书不存在";
			}

			// TODO：状态实际是不是作废
			XMLData xmlData = (XMLData) collectionData.get(0);

			if (xmlData.get("check_flag").equals("1")) {
				return "1409004|缴款书已对账，不能撤销收款";
			}
			String receiverid = xmlData.get("receiverid").toString();
			XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
			if (xmlBank == null || xmlBank.size() <= 0) {
				return "1409002|接收的银行实收数据，未找到对应收款银行";
			}
			String excbankcode = Util.UIValueToDBValue(xmlBank
					.get("bank_code"), "");
			if (!excbankcode.equals(exc_bankcode)) {
				return "1409002|不是本银行数据";
			}

			// Details are deleted before the main row because they reference it by main_id. For
			// other bills, payflag returns to 0, incomestatus to 1, and check_flag is cleared on
			// both the main and detail rows.
			if (xmlData.get("bank_supply_flag").equals("1")) {
				Sql = " delete untax_collectiondetail where  main_id='" + chr_id + "' ";
				dao.executeBySql(Sql);
				Sql = " delete untax_collection where  chr_id='" + chr_id + "' ";
				dao.executeBySql(Sql);
			} else {
				Sql = " update untax_collection set payflag=0,incomestatus=1,check_flag=0 where chr_id='" + chr_id + "' ";
				dao.executeBySql(Sql);
				Sql = " update untax_collectiondetail set check_flag=0 where main_id='" + chr_id + "' ";
				dao.executeBySql(Sql);
			}

		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	/**
	 * Registers an unidentified incoming payment as a row in untax_nosource. The id must be new,
	 * the pay mode code and the receiving account must resolve, and the account must belong to the
	 * caller's bank. On success it returns "".
	 */
	public String PutNosource(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String payer = Util.UIValueToDBValue(main.get("payer"), "");
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"), "");
		String payeraccount = Util
				.UIValueToDBValue(main.get("payeraccount"), "");
		String receiver = Util.UIValueToDBValue(main.get("receiver"), "");
		String receiverbank = Util.UIValueToDBValue(
				main.get("receiverbank"), "");
		String receiveraccount = Util.UIValueToDBValue(main
				.get("receiveraccount"), "");
		String eventtime = Util.UIValueToDBValue(main.get("eventtime"), "");
		String eventaddress = Util.UIValueToDBValue(main
				.get("eventaddress"), "");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
		String checkmoney = Util.UIValueToDBValue(main.get("checkmoney"), "");
		String remark = Util.UIValueToDBValue(main.get("remark"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if (exc_bankcode.equals("")) {
			return "1410002|接收的银行用户编码未找到对应收款银行";
		}
		String pm_id = "";
		String receiver_id = "";
		try {
			Sql = " select 1 from untax_nosource t  where t.chr_id = '"
					+ chr_id + "'";
			List nosourceData = dao.findBySql(Sql);
			// Any existing row with this chr_id refuses the message, so a repeated message cannot
			// create a second record.
			if (nosourceData != null && nosourceData.size() > 0) {
				return "1410005|待查收入已存在";
			}
			Sql = "select chr_id from ele_untaxpaymode where chr_code='"
					+ pm_code + "'and is_deleted=0 ";
			List paymodeData = dao.findBySql(Sql);
			if (paymodeData == null || paymodeData.size() != 1) {
				return "1410010|结算方式不存在";
			}
			XMLData xmlData = (XMLData) paymodeData.get(0);
			pm_id = xmlData.get("chr_id").toString();
			Sql = " select cd.chr_id \n"
					+ "  from VW_UNTAX_RECEIVERACCOUNT cd \n"
					+ "  where  cd.account_no='" + receiveraccount + "'\n"
					+ "  and  cd.account_name='" + receiver + "'\n"
					+ "  and  cd.bank_name='" + receiverbank + "'\n"
					+ "   and cd.is_deleted=0";
			List receiverData = dao.findBySql(Sql);
			if (receiverData == null || receiverData.size() != 1) {
				return "1410010|收款账户不存在";
			}
			XMLData xmlData1 = (XMLData) receiverData.get(0);
			receiver_id = xmlData1.get("chr_id").toString();

			XMLData xmlBank = this.getSendBankCode_Collect(receiver_id);
			if (xmlBank == null || xmlBank.size() <= 0) {
				return "1410002|接收的银行实收数据，未找到对应收款银行";
			}
			String excbankcode = Util.UIValueToDBValue(xmlBank
					.get("bank_code"), "");
			if (!excbankcode.equals(exc_bankcode)) {
				return "1410002|不是本银行数据";
			}
			// checkmoney is checked only for being empty. It is inserted as a quoted string,
			// without being parsed.
			if (checkmoney.equals("")) {
				return "1410010|金额为空";
			}
			// If the resolved pay mode id is empty, the first live pay mode with is_cash=0 is
			// used. When none exists, pm_id stays empty.
			if (pm_id.equals("")) {

				Sql = "select chr_id from ele_untaxpaymode where is_deleted=0 and is_cash=0 ";
				List lData = dao.findBySql(Sql);
				if (lData != null && lData.size() > 0) {
					xmlData = (XMLData) lData.get(0);
					pm_id = xmlData.get("chr_id").toString();
				}
			}

			// receiverid stores the resolved account id, while receiver, receiverbank and
			// receiveraccount keep the text from the message.
			Sql = "insert into untax_nosource\n" + "  (chr_id, payer, payerbank, payeraccount, receiverid,receiver,receiverbank,receiveraccount,eventtime,eventaddress,pm_id,checkmoney,remark)\n"
					+ "  values\n"
					+ "  ('" + chr_id + "', '"	+ payer+ "','"
					+ payerbank + "','"
					+ payeraccount+ "', \n"
					+ " \t'"+ receiver_id+ "', '"
					+ receiver + "','"
					+ receiverbank + "','"
					+ receiveraccount+ "', \n"
					+ "   '"+ eventtime+ "','"
					+ eventaddress + "','"
					+ pm_id + "','"
					+ checkmoney + "','" + remark + "')";

			dao.executeBySql(Sql);

		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	/**
	 * Deletes an unidentified-payment record after checking ownership, binding state and amount.
	 * Ownership is proved by mapping the record's stored receiverid to the caller's bank.
	 */
	public String CancelNosource(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		double checkmoney = MathTool.parse(Util.UIValueToDBValue(main
				.get("checkmoney"), ""));
		Util.UIValueToDBValue(main.get("remark"), "");
		Util.UIValueToDBValue(main.get("set_year"), "");

		String pm_id = "";
		String receiver_id = "";
		// There is no early return here. An empty bank code is handled inside the combined
		// ownership test below.
		String exc_bankcode = getBankcodeFromUsercode(Util.UIValueToDBValue(xmlHead.get("user_code"), ""));
		try {
			Sql = " select is_collect,checkmoney,receiverid from untax_nosource t  where t.chr_id = '"
					+ chr_id + "'";
			List nosourceData = dao.findBySql(Sql);
			if (nosourceData == null || nosourceData.size() != 1) {
				return "1411004|待查收入不存在";
			}

			XMLData xmlData = (XMLData) nosourceData.get(0);
			XMLData xmlBank = this.getSendBankCode_Collect(Util.UIValueToDBValue(xmlData.get("receiverid"), ""));
			// A missing record, an unknown user, an unmatched account and another bank's record
			// all return the same not-found code.
			if (exc_bankcode.equals("") || xmlBank == null
					|| !exc_bankcode.equals(Util.UIValueToDBValue(xmlBank.get("bank_code"), ""))) {
				return "1411004|待查收入不存在";
			}
			// An is_collect of "1" means the payment is already bound into a bill, so it cannot be
			// withdrawn.
			if (xmlData.get("is_collect").equals("1")) {
				return "1411005|待查收入已绑定成缴款书，不能撤销";
			}
			double money = MathTool.parse(xmlData.get("checkmoney").toString());
			// The message amount must equal the stored checkmoney exactly, or nothing is deleted.
			if ((checkmoney - money) != 0) {
				return "1411010|撤销待查收入时出错，金额不匹配";
			}

			Sql = "delete from untax_nosource where chr_id='" + chr_id + "'";
			dao.executeBySql(Sql);

		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	public String getSupplyInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("header");
		List lstBody = (List) xbankData.get("body");
		String Sql = null;
		String result = "";
		return result;
	}

	/**
	 * Marks one withholding-person record as registered (register_flag=1). The record's template
	 * must not be bound into a bill yet, and the message amount must equal the template's summed
	 * supply_money.
	 */
	public String SupplyConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String SupplyDate = Util.UIValueToDBValue(main.get("supplydate"), "");
		double supplymoney = MathTool.parse(Util.UIValueToDBValue(main
				.get("supplymoney"), ""));
		String pwd = Util.UIValueToDBValue(main.get("pwd"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String payBankCode = Util.UIValueToDBValue(xmlHead.get("payBankCode"),
				"");
		try {
			// The person row is joined to its template. summoney sums the template's info rows, so
			// the amount is checked per template, not per person.
			Sql = "select a.register_flag,b.is_collect,(select sum(supply_money) from untax_supplytempletinfo where main_id=b.chr_id) summoney from untax_supplypersonnel a,untax_supplytemplet b where a.supplytemplet_id=b.chr_id "
					+ " and a.chr_id='" + chr_id + "'";
			List nosourceData = dao.findBySql(Sql);
			if (nosourceData == null || nosourceData.size() != 1) {
				return "1413004|代扣信息不存在";
			}

			XMLData xmlData = (XMLData) nosourceData.get(0);
			if (xmlData.get("is_collect").equals("1")) {
				return "1413005|代扣信息已经绑定成缴款书，不能确认";
			}
			double money = MathTool.parse(xmlData.get("summoney").toString());
			// The comparison is exact. A summoney that cannot be parsed goes to MathTool.parse,
			// and its behaviour decides the outcome.
			if ((supplymoney - money) != 0) {
				return "1413006|确认代扣信息时出错,金额不匹配";
			}
			Sql = "update untax_supplypersonnel set register_flag=1 where chr_id='"
					+ chr_id + "'";
			dao.executeBySql(Sql);

		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Mirrors SupplyConfirm with the same checks, but sets register_flag back to 0.
	 */
	public String CancelSupply(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String SupplyDate = Util.UIValueToDBValue(main.get("supplydate"), "");
		double supplymoney = MathTool.parse(Util.UIValueToDBValue(main
				.get("supplymoney"), ""));
		String pwd = Util.UIValueToDBValue(main.get("pwd"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String payBankCode = Util.UIValueToDBValue(xmlHead.get("payBankCode"),
				"");
		try {
			Sql = "select a.register_flag,b.is_collect,(select sum(supply_money) from untax_supplytempletinfo where main_id=b.chr_id) summoney from untax_supplypersonnel a,untax_supplytemplet b where a.supplytemplet_id=b.chr_id "
					+ " and a.chr_id='" + chr_id + "'";
			List nosourceData = dao.findBySql(Sql);
			if (nosourceData == null || nosourceData.size() != 1) {
				return "1414004|代扣信息不存在";
			}

			XMLData xmlData = (XMLData) nosourceData.get(0);
			if (xmlData.get("is_collect").equals("1")) {
				return "1414005|代扣信息已经绑定成缴款书，不能撤销";
			}
			double money = MathTool.parse(xmlData.get("summoney").toString());
			if ((supplymoney - money) != 0) {
				return "1414006|撤销代扣信息时出错,金额不匹配";
			}
			Sql = "update untax_supplypersonnel set register_flag=0 where chr_id='"
					+ chr_id + "'";
			dao.executeBySql(Sql);

		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Returns every unsent bill handout (putsale) batch for units linked to the caller's bank,
	 * each with its number-range rows. It then marks those batches as sent. The response is one
	 * object element wrapping one getBatchMain fragment per batch.
	 */
	public String getBankBillInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String mainsql = null;
		String detailsql = null;
		String collectionInfo = "<object name=\"\" description=\"\">";
		StringBuffer collectionInfo1 = new StringBuffer();

		String datatype = "1415";
		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		// 查询可用票据并返回
		try {

			// A batch qualifies when it is live, is_send is '0', and its unit appears in
			// vw_untax_exc_banktoien for this bank code.
			mainsql = "select "

					+ "     a.set_year, "
					+ "       a.chr_id, "
					+ "       a.rg_code, "
					+ "       a.billserial_no, "
					+ "      a.putsale_date, "
					+ "      a.en_id, " + "       a.receiver, "
					+ "      a.order_num, "
					+ "       a.remark " + "    from UNTAX_0_BILLPUTSALE a "+

					"     where 1=1 " + "    and a.is_deleted = 0 "
					+ "     and exists " + "    ( "+

					"                       select null "+

					"               from vw_untax_exc_banktoien "+

					"            where ien_id = a.en_id "+

					"            and bank_code='" + exc_bankcode + "'   "+

					"          ) "+ "                      "
					+ "     and is_send = '0'";

			List mainData = dao.findBySql(mainsql);

			// When nothing qualifies, the method returns a code|message string before the update,
			// so no rows change.
			if (mainData.size() <= 0) {
				return "1415004|没有可领用的票据";
			}
			for (int i = 0; i < mainData.size(); i++) {
				XMLData mainCollect = (XMLData) mainData.get(i);

				detailsql = "     select "
						+ "      chr_id, "
						+ "\tmain_id,        "
						+ "\tuntax_billname_id, "
						+ "\tbgn_bill_no,     "
						+ "\tend_bill_no,     "
						+ "\tstore_num,       "
						+ "\tremark             "
						+ "\tfrom UNTAX_0_BILLPUTSALE_list "
						+ "where main_id = '"
						+ mainCollect.get("chr_id").toString() + "'";

				// Each batch gets its own holder list. getBatchMain therefore renders one batch
				// per call, and the pieces are concatenated in query order.
				List detailData = dao.findBySql(detailsql);
				XMLData maindata = new XMLData();
				maindata.put("main", mainCollect);
				maindata.put("detaillist", detailData);
				List changeData = new ArrayList();
				changeData.add(maindata);

				String collectionInfodetail = null;
				collectionInfodetail = serviceUtil.getBatchMain(changeData);
				collectionInfo1.append(collectionInfodetail);
			}

			// The filter repeats the selection's conditions, so the batches just returned are
			// flagged is_send=1 and are not offered again.
			String updateSql = "UPDATE UNTAX_0_BILLPUTSALE T SET T.IS_SEND=1 "+

			"    WHERE  t.is_deleted = 0  "+
			"     and exists "+
			"    ( "+

			"                       select null "+

			"               from vw_untax_exc_banktoien "+

			"            where ien_id = t.en_id "+

			"            and bank_code='" +exc_bankcode +"'   "+

			"          ) "+ "                      "+

			"     and is_send = '0'";

			dao.executeBySql(updateSql);

			collectionInfo += collectionInfo1.toString() + "</object>";

		} catch (Exception e) {
			throw e;
		}
		return collectionInfo;
	}

	public String CancelBankBill(XMLData xbankData) throws Exception {
		return null;
	}

	/**
	 * Reconciles a bank's day of collections in numbered packages. Each call stores one package's
	 * detail rows in untax_bankcheck_gather under the collate_no. When the package number in the
	 * message equals the total package count, it compares the stored rows with paid, unreconciled
	 * local details for that bank and day. With no differences it marks them reconciled, otherwise
	 * it returns the differences. The gathered rows for the collate_no are deleted once a
	 * comparison finishes or a package fails to store.
	 */
	public String CheckCollect(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		List detaillist = (List) xmlBody.get("detaillist");

		// TODO 参数去空
		String collate_no = Util.UIValueToDBValue(main.get("collate_no"), "");
		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		String bank_indate = bank_intime.substring(0, 10);
		String bank_accdate = Util
				.UIValueToDBValue(main.get("bank_accdate"), "");
		String bankmoney = Util.UIValueToDBValue(main.get("bankmoney"), "0");
		String rg_code = Util.UIValueToDBValue(main.get("rg_code"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");
		// pack_no is the total package count and child_pack_no is the package being sent. Both
		// default to "0" so a missing value is caught by the check below.
		String pack_no = Util.UIValueToDBValue(main.get("pack_no"), "0");
		String child_pack_no = Util
				.UIValueToDBValue(main.get("child_pack_no"), "0");
		String bank_serial = Util.UIValueToDBValue(main.get("license"), "");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		// Either value being "0", or the child number exceeding the total, is refused. A
		// non-numeric value throws NumberFormatException out of the method.
		if (pack_no.equals("0") || child_pack_no.equals("0")
				|| Integer.parseInt(pack_no) < Integer.parseInt(child_pack_no)) {
			return "1425004|包号不正确";
		}
		
		// Only the exact strings "0" and "0.00" are refused here.
		if(bankmoney.equals("0") || bankmoney.equals("0.00")){
			return "1425005|请求的对账金额不可以为零";
		}
		
		// Built up front so the failure path and both final branches clear this bank's gathered
		// rows for the collate_no.
		String delSql = "delete from untax_bankcheck_gather t  where t.collate_no='"+collate_no + "' and t.bank_code='"+exc_bankcode+"'";

		try {
			// Each detail becomes one gathered row. On any insert failure, all rows already
			// gathered under this collate_no are removed, including those from earlier packages,
			// and the bank must resend.
			for (int i = 0; i < detaillist.size(); i++) {
				XMLData data = (XMLData) detaillist.get(i);
				this.createCollectTotalMain_Untax(exc_bankcode, collate_no, data);
			}
		} catch (Exception e) {
			dao.executeBySql(delSql);
			return ("1425006|明细数据不正确,请重新发送对账请求，错误原因：" + e);
		}

		// Comparison runs only on the last package. For example, with pack_no 3 the packages 1 and
		// 2 only gather rows and return NG.
		if(pack_no.equals(child_pack_no)){
		//包比较完毕，比较整笔账目信息
		    List wrongList = new ArrayList();
			
		    //本地金额与银行金额比对
			String compareSql = "select fin.rg_code,    " +
			"       fin.collect_id,           " +
			"       fin.collectinfo_id,    " +
			"       fin.chargemoney,        " +
			"       bbb.chargemoney t_chargemoney,     "+
			"       '3' wrong_type,      " +
			"       fin.remark              " +
			"from (select t.collect_id,                " +
			"                t.collectinfo_id,                " +
			"                t.receivetype,                  " +
			"                t.billtype_id,                " +
			"                t.bill_no,                 " +
			"                t.ien_id,                  " +
			"                t.receiverid,               " +
			"                t.incomestatus,              " +
			"                t.incitemid,                  " +
			"                t.chargemoney            " +
			"           from untax_bankcheck_gather t          " +
			"         where t.bank_code = '"+exc_bankcode+"'        "+
			"        and t.collate_no = '"+collate_no+"') bbb,     " +
			"   (select a.chr_id COLLECT_ID,             " +
			"           b.chr_id COLLECTINFO_ID,       " +
			"           a.rg_code,            " +
			"           a.remark,           " +
			"           a.receivetype,       " +
			"           a.billtype_id,          " +
			"           a.bill_no,           " +
			"           a.en_id,             " +
			"           a.receiverid,        " +
			"           a.incomestatus,        " +
			"           b.incitemid,         " +
			"           b.chargemoney              " +
			"      from untax_collection a, untax_collectiondetail b     " +
			"    where a.chr_id = b.main_id      " +
			"      and a.bank_indate = '"+bank_indate+"'       " +
			"      and a.payflag = 1       " +
			"      and a.check_flag=0       "+
			"     and a.receiveraccount in        " +
			"          (select account_no                      " +
			"             from ele_bank a, ele_account b      " +
			"            where a.chr_code = b.bank_code        " +
			"              and a.chr_code1 = '"+exc_bankcode+"')) fin       " +
			"		where bbb.collectinfo_id = fin.collectinfo_id       " +
			"		and bbb.collect_id=fin.collect_id              " +
			"		and  bbb.chargemoney<>fin.chargemoney    ";
		    // Mismatch type '3': the same bill and detail ids exist on both sides but the amounts
		    // differ. t_chargemoney carries the bank's amount.
		    List compareList = dao.findBySql(compareSql);
		    for (int i = 0; i < compareList.size(); i++) {
  			   XMLData bankdata = (XMLData) compareList.get(i);
  			   wrongList.add(bankdata);
  		    }
			
			//数据库中有，银行给的包没有数据
			String finSql = "select a.rg_code,  "+
			   "	a.chr_id collect_id,  "+
			   "	b.chr_id collectinfo_id,  "+
			   "	b.chargemoney chargemoney,   "+
			   "	'0' t_chargemoney,      "+
			   "	'2' wrong_type,     "+
			   "	a.remark                  "+
			   "	from untax_collection a, untax_collectiondetail b  "+
			   "	where a.chr_id = b.main_id                   "+
			   "	and a.payflag = 1             "+
			   "	and a.check_flag=0       "+
			   "	and a.bank_indate = '"+bank_indate+"'      "+
			   "		and a.receiveraccount in                    "+
			   "		(select account_no                             "+
			   "				from ele_bank a, ele_account b    "+
			   "				where a.chr_code = b.bank_code        "+
			   " 				and a.chr_code1 = '"+exc_bankcode+"')           "+
			   "	and not exists (select null                          "+
			   "			from untax_bankcheck_gather t                 "+
			   "			where t.bank_code = '"+exc_bankcode+"'                    "+
			   " 				and t.collate_no = '"+collate_no+"'        "+
			   "						and a.chr_id = t.collect_id            "+
			   "						and b.chr_id = t.collectinfo_id)       ";
		    // Mismatch type '2': a paid, unreconciled local detail for this bank's accounts and
		    // day that the bank did not send. The bank amount is reported as '0'.
		    List finList = dao.findBySql(finSql);
		    for (int i = 0; i < finList.size(); i++) {
 			   XMLData bankdata = (XMLData) finList.get(i);
 			   wrongList.add(bankdata);
 		    }

		    //银行的包里有，数据库没数据
		    String bankSql = "select '' rg_code,  "+
			   "	t.collect_id,  "+
			   "	t.collectinfo_id,  "+
			   "	'0' chargemoney,  "+
			   "	t.chargemoney t_chargemoney,  "+
			   "	'1' wrong_type,  "+
			   "	'' remark  "+
			   "		from untax_bankcheck_gather t  "+
			   "			where t.bank_code = '"+exc_bankcode+"'  "+
			   " 				and t.collate_no = '"+collate_no+"'  "+
			   "					and not exists(   "+
			   "							select null  "+
			   "							from untax_collection a, untax_collectiondetail b  "+
			   "							where a.chr_id = b.main_id  "+
			   "							and a.payflag = 1       "+
			   "							and a.check_flag=0       "+
			   "							and a.bank_indate = '"+bank_indate+"'  "+
			   "								and a.receiveraccount in  "+
			   "								(select account_no   "+
			   "										from ele_bank a, ele_account b  "+
			   "										where a.chr_code = b.bank_code  "+
			   " 										and a.chr_code1 = '"+exc_bankcode+"')  "+
			   "							and t.collect_id=a.chr_id  "+
			   "							and t.collectinfo_id=b.chr_id )                  ";
		    // Mismatch type '1': a gathered row with no matching local detail. The local amount is
		    // reported as '0' and rg_code and remark are empty.
		    List bankList = dao.findBySql(bankSql);
			for (int i = 0; i < bankList.size(); i++) {
				XMLData bankdata = (XMLData) bankList.get(i);
				wrongList.add(bankdata);
			}

			// Any mismatch blocks the whole reconciliation. Nothing is marked as checked, and the
			// reply lists every difference.
			if(wrongList != null && wrongList.size() > 0){
				String sumSql = " select nvl(sum(b.chargemoney),0) financemoney  "+
				"	from untax_collection a, untax_collectiondetail b  "+
				"	where a.chr_id = b.main_id      "+
				"	and a.bank_indate   = '"+bank_indate+"'   "+
				"		and a.payflag = 1       "+
				"		and a.check_flag=0       "+
				"		and a.receiveraccount in     "+
				"		(select account_no           "+
				"				from ele_bank a, ele_account b  "+
				"				where a.chr_code = b.bank_code  "+
				"				and a.chr_code1 = '"+exc_bankcode+"'    )";
				List sumList = dao.findBySql(sumSql);
				List changeData = new ArrayList();
				XMLData finData = new XMLData();
				XMLData maindata = new XMLData();
				// nvl makes the sum query return a row even with no matching details. That single
				// row becomes the reply's main, with the bank's dates, collate_no and bankmoney
				// added.
				finData = (XMLData)sumList.get(0);
				finData.put("bank_indate", bank_indate);
				finData.put("bankacc_date", bank_accdate);
				finData.put("collate_no", collate_no);
				finData.put("bankmoney", bankmoney);
				maindata.put("main", finData);
				maindata.put("detaillist", wrongList);
				changeData.add(maindata);
				result = serviceUtil.getMain(changeData);
				// The gathered rows are deleted after the reply is built, so a retry starts from
				// package 1 with a clean collate_no.
				dao.executeBySql(delSql);
			}else{
				// Details are marked before their main rows. Both updates read the gathered rows,
				// so delSql must run after them.
				String updateSql = "update untax_collectiondetail set check_flag=1 "+
				" where main_id in (select t.collect_id chr_id  "+
				"		from untax_bankcheck_gather t  "+
				"			where t.bank_code = '"+exc_bankcode+"'  "+
				"				and t.collate_no = '"+collate_no+"' "+
				")";
				dao.executeBySql(updateSql);
				updateSql = "update untax_collection "+
							" set check_flag=1,collate_no='"+collate_no+"',checkdate='"+DateTimeUtils.getNowStrDate()+
							"' where chr_id in (select t.collect_id chr_id  "+
							"		from untax_bankcheck_gather t  "+
							"			where t.bank_code = '"+exc_bankcode+"'  "+
							"				and t.collate_no = '"+collate_no+"' "+
							")";
				// Main rows get check_flag=1, the collate_no and today's check date.
				dao.executeBySql(updateSql);
				dao.executeBySql(delSql);
				result = "   <object name=\"\" description=\"\">        "+
				"  <record>          "+
				"    <attribute name=\"bank_indate\" description=\"\">" + bank_indate + "</attribute>  "+
				"    <attribute name=\"bankacc_date\" description=\"\">" + bank_accdate + "</attribute> "+
				"    <attribute name=\"collate_no\" description=\"\">" + collate_no + "</attribute> "+
				"    <attribute name=\"succ_code\" description=\"\">OK</attribute> "+
				"    <attribute name=\"pack_no\" description=\"\"></attribute>  "+
				"    <attribute name=\"child_pack_no\" description=\"\"></attribute> "+
				"  </record>  "+
				"   </object>  ";

			}

		}else{
			// A non-final package returns NG with the next child number. For example, pack_no 3
			// and child 1 return child_pack_no 2, telling the bank which package to send next.
			int next_no = Integer.parseInt(child_pack_no) + 1;
			result = "   <object name=\"\" description=\"\">        "+
			"  <record>          "+
			"    <attribute name=\"bank_indate\" description=\"\">" + bank_indate + "</attribute>  "+
			"    <attribute name=\"bankacc_date\" description=\"\">" + bank_accdate + "</attribute> "+
			"    <attribute name=\"collate_no\" description=\"\">" + collate_no + "</attribute> "+
			"    <attribute name=\"succ_code\" description=\"\">NG</attribute> "+
			"    <attribute name=\"pack_no\" description=\"\">" + pack_no + "</attribute>  "+
			"    <attribute name=\"child_pack_no\" description=\"\">" + String.valueOf(next_no) + "</attribute> "+
			"  </record>  "+
			"   </object>  ";
		}
		return result;
	}

	/**
	 * Reverses a reconciliation by collate_no for the caller's bank. It clears check_flag on the
	 * details and on the main rows, and empties collate_no and checkdate. Only bills with
	 * checkearne=0 are affected.
	 */
	public String cancelCheckCollect(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String collate_no = Util.UIValueToDBValue(main.get("collate_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		String bank_indate = bank_intime.substring(0, 10);
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");
		String remark = Util.UIValueToDBValue(main.get("remark"), "0");

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);

		// Limits every statement to bills whose receiving account belongs to an account of this
		// bank, so one bank cannot undo another's reconciliation under the same collate_no.
		String bankFilter = " and t.receiveraccount in (select account_no from ele_bank a, ele_account b where a.chr_code = b.bank_code and a.chr_code1 = '" + esc(exc_bankcode) + "')";
		String sql = "select * from untax_collection t where t.collate_no ='"+ collate_no + "' and t.checkearne=0" + bankFilter;
		List finList = dao.findBySql(sql);
		// No matching bill means either an unknown collate_no or bills already past checkearne=0.
		// Both return the same code.
		if (finList.size() == 0) {
			// 无此对账号，或者该数据已核收
			return "1426001|无此对账号或该数据已核收";
		}
		
		// Details are reset first because their subquery finds the main rows by collate_no, which
		// the next update clears.
		String updateSql = "update untax_collectiondetail set check_flag=0 "+
		" where main_id in (select t.chr_id from untax_collection t where t.collate_no ='"
				+ collate_no + "' and t.checkearne=0" + bankFilter + ")";
		dao.executeBySql(updateSql);
		updateSql = "update untax_collection t "
				+ " set check_flag=0,collate_no='',checkdate=''"
				+ " where t.collate_no = '" + collate_no
				+ "' and t.checkearne=0" + bankFilter;

		dao.executeBySql(updateSql);

		result = "   <object name=\"\" description=\"\">        " + "  <record>          "
				+ "    <attribute name=\"set_year\" description=\"\">" + set_year
				+ "</attribute>  "
				+ "    <attribute name=\"collate_no\" description=\"\">"
				+ collate_no + "</attribute> "
				+ "    <attribute name=\"succ_code\" description=\"\">OK</attribute> "
				+ "  </record>  " + "   </object>  ";
		return result;
	}

	/**
	 * Returns the configured collecting-unit view row for one unit code. The bank comes from the
	 * header's payBankCode and is used only to pick the field configuration for message kind
	 * "1431".
	 */
	public String getIenInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String ienString = null;

		// 返回数据集
		List changeData = new ArrayList();

		String datatype = "1431";
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		XMLData xmlSql = getMsgField(datatype, bankcode);
		if (xmlSql != null) {
			sql = Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		// 取报文体里面的信息
		String ien_code = null;

		// 查询并返回
		try {
			// When the body has several entries, only the last entry's ien_code is used.
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");

			}

			sql += " where k.ien_code='" + ien_code + "'";
			List ienData = dao.findBySql(sql);

			// Exactly one row is required. Zero or several rows return the bare marker string
			// instead of data.
			if (ienData != null && ienData.size() == 1) {
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				maindata.put("main", rowdata);
				changeData.add(maindata);
				ienString = serviceUtil.getMain(changeData);
			} else {
				// 提供的参数不能查到数据
				ienString = "getIenInfo002";
			}

		} catch (Exception e) {
			throw e;
		}

		return ienString;
	}

	/**
	 * Returns the configured bill-type row for an entrusting unit, bill type code and collecting
	 * unit, using message kind "1432".
	 */
	public String getBilltypeInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String billtypeString = null;

		// 返回数据集
		List changeData = new ArrayList();

		String datatype = "1432";
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		XMLData xmlSql = getMsgField(datatype, bankcode);
		if (xmlSql != null) {
			sql = Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		// 取报文体里面的信息
		String ien_code = null;
		String consign_ien_code = null;
		String billtype_code = null;

		// 查询并返回
		try {
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				consign_ien_code = Util.UIValueToDBValue(main
						.get("consign_ien_code"), "");
				// An empty consign_ien_code falls back to ien_code. The later non-empty test
				// therefore adds the ien_code filter unless both codes are empty.
				if (consign_ien_code.equals(""))
					consign_ien_code = ien_code;
				billtype_code = Util.UIValueToDBValue(main
						.get("billtype_code"), "");
			}

			sql += " where k.consign_ien_code='" + consign_ien_code
					+ "' and k.billtype_code='" + billtype_code + "'";
			if (!consign_ien_code.equals("")) {
				sql += " and k.ien_code='" + ien_code + "'";
			}

			List ienData = dao.findBySql(sql);

			if (ienData != null && ienData.size() == 1) {
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				maindata.put("main", rowdata);
				changeData.add(maindata);
				billtypeString = serviceUtil.getMain(changeData);
			} else {
				// 提供的参数不能查到数据
				billtypeString = "getBilltypeInfo002";
			}

		} catch (Exception e) {
			throw e;
		}

		return billtypeString;
	}

	/**
	 * Returns the configured pay-mode row for a pay mode code (message kind "1433"). Only pm_code
	 * from the last body entry filters the query, and the first row is used when several match.
	 */
	public String getPmInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String pmString = null;

		// 返回数据集
		List changeData = new ArrayList();

		String datatype = "1433";
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		XMLData xmlSql = getMsgField(datatype, bankcode);
		if (xmlSql != null) {
			sql = Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		// 取报文体里面的信息
		String ien_code = null;
		String consign_ien_code = null;
		String receiveraccount = null;
		String pm_code = null;

		// 查询并返回
		try {

			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
				ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				consign_ien_code = Util.UIValueToDBValue(main
						.get("consign_ien_code"), "");
				
			}

			sql += " where k.pm_code='" + pm_code + "'";

			List ienData = dao.findBySql(sql);

			if (ienData != null && ienData.size() > 0) {
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				maindata.put("main", rowdata);
				changeData.add(maindata);
				pmString = serviceUtil.getMain(changeData);
			} else {
				// 提供的参数不能查到数据
				pmString = "getPmInfo002";
			}

		} catch (Exception e) {
			throw e;
		}

		return pmString;
	}

	/**
	 * Returns the first configured receiving-account row matching the entrusting unit, the account
	 * number and, when present, the collecting unit. It uses message kind "1434".
	 */
	public String getReceiverInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String billtypeString = null;

		// 返回数据集
		List changeData = new ArrayList();

		String datatype = "1434";
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		XMLData xmlSql = getMsgField(datatype, bankcode);
		if (xmlSql != null) {
			sql = Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		// 取报文体里面的信息
		String ien_code = null;
		String consign_ien_code = null;
		String receiveraccount = null;

		// 查询并返回
		try {
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				consign_ien_code = Util.UIValueToDBValue(main
						.get("consign_ien_code"), "");
				if (consign_ien_code.equals(""))
					consign_ien_code = ien_code;
				receiveraccount = Util.UIValueToDBValue(main
						.get("receiveraccount"), "");
			}

			sql += " where k.consign_ien_code='" + consign_ien_code
					+ "' and k.receiveraccount='" + receiveraccount + "'";
			if (!consign_ien_code.equals("")) {
				sql += " and k.ien_code='" + ien_code + "'";
			}

			List ienData = dao.findBySql(sql);

			if (ienData != null && ienData.size() > 0) {
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				maindata.put("main", rowdata);
				changeData.add(maindata);
				billtypeString = serviceUtil.getMain(changeData);
			} else {
				// 提供的参数不能查到数据
				billtypeString = "getReceiverInfo002";
			}

		} catch (Exception e) {
			throw e;
		}

		return billtypeString;
	}

	/**
	 * Returns the first configured charge-item row for the unit pair, account and item code, using
	 * message kind "1435". The same fallback from entrusting unit to collecting unit applies.
	 */
	public String getIn_bisInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String billtypeString = null;

		// 返回数据集
		List changeData = new ArrayList();

		String datatype = "1435";
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		XMLData xmlSql = getMsgField(datatype, bankcode);
		if (xmlSql != null) {
			sql = Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		// 取报文体里面的信息
		String ien_code = null;
		String consign_ien_code = null;
		String receiveraccount = null;
		String in_bis_code = null;

		// 查询并返回
		try {
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				consign_ien_code = Util.UIValueToDBValue(main
						.get("consign_ien_code"), "");
				if (consign_ien_code.equals(""))
					consign_ien_code = ien_code;
				receiveraccount = Util.UIValueToDBValue(main
						.get("receiveraccount"), "");

				in_bis_code = Util.UIValueToDBValue(
						main.get("in_bis_code"), "");
			}

			sql += " where k.consign_ien_code='" + consign_ien_code
					+ "' and k.receiveraccount='" + receiveraccount
					+ "' and in_bis_code='" + in_bis_code + "'";
			if (!consign_ien_code.equals("")) {
				sql += " and k.ien_code='" + ien_code + "'";
			}

			List ienData = dao.findBySql(sql);

			if (ienData != null && ienData.size() > 0) {
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				maindata.put("main", rowdata);
				changeData.add(maindata);
				billtypeString = serviceUtil.getMain(changeData);
			} else {
				// 提供的参数不能查到数据
				billtypeString = "getIn_bisInfo002";
			}

		} catch (Exception e) {
			throw e;
		}

		return billtypeString;
	}

	/**
	 * Returns the first configured entrusting-unit row for a unit pair (message kind "1436"). A
	 * body entry without consign_ien_code returns the not-found marker at once.
	 */
	public String getConsign_ienInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String billtypeString = null;

		// 返回数据集
		List changeData = new ArrayList();

		String datatype = "1436";
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		XMLData xmlSql = getMsgField(datatype, bankcode);
		if (xmlSql != null) {
			sql = Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		// 取报文体里面的信息
		String ien_code = null;
		String consign_ien_code = null;

		// 查询并返回
		try {
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				consign_ien_code = Util.UIValueToDBValue(main
						.get("consign_ien_code"), "");
				if (consign_ien_code.equals("")) {
					return "getConsign_ienInfo002";
				}
			}

			sql += " where k.consign_ien_code='" + consign_ien_code
					+ "' and k.ien_code='" + ien_code + "'";

			List ienData = dao.findBySql(sql);

			if (ienData != null && ienData.size() > 0) {
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				maindata.put("main", rowdata);
				changeData.add(maindata);
				billtypeString = serviceUtil.getMain(changeData);
			} else {
				// 提供的参数不能查到数据
				billtypeString = "getConsign_ienInfo002";
			}

		} catch (Exception e) {
			throw e;
		}

		return billtypeString;
	}

	public String getUpdownInfo(XMLData xbankData) throws Exception {
		return null;
	}

	/**
	 * Checks whether a bill number can still be used by the bill-using unit of the header's
	 * payBankCode. It returns "" when the number is available and a bare marker string otherwise.
	 */
	public String BillnoCanUse(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// TODO 参数去空
		String bill_ien_code = Util.UIValueToDBValue(main
				.get("bill_ien_code"), "");
		String billtype_code = Util.UIValueToDBValue(
				main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String user = Util.UIValueToDBValue(main.get("user"), "");
		String pwd = Util.UIValueToDBValue(main.get("pwd"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		// This method uses payBankCode directly instead of mapping a user_code to a bank.
		String bill_ien_id = getIenidFromBankCode(bankcode);
		if (bill_ien_id.equals("")) {
			return "BillnoCanUse001";// 用票单位不存在
		}
		String billtype_id = "";
		try {
			Sql = "select chr_id,verify_length,bill_length,inforows from untax_billname where chr_code='"
					+ billtype_code + "'and is_deleted=0 ";
			List billtypeData = dao.findBySql(Sql);
			if (billtypeData == null || billtypeData.size() != 1) {
				return "BillPrint010";// 票据样式不存在
			}
			XMLData xmlbillData = (XMLData) billtypeData.get(0);
			billtype_id = xmlbillData.get("chr_id").toString();

			XMLData xmlVl = (XMLData) billtypeData.get(0);
			int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0);
			int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);

			if (iBillnoLen <= 0 || iBillnoLen <= iVerify_length) {
				return "BillPrint010";// 票据样式宽度设置有问题
			}

			// There is no length check here. The flow number is the first bill_length -
			// verify_length characters, so a shorter bill_no throws
			// StringIndexOutOfBoundsException.
			String str_Flowbillno = bill_no.substring(0, iBillnoLen
					- iVerify_length);
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			// The availability result from checkBillIsUsed_Putsale is passed straight back: true
			// gives "" and false gives the marker.
			if (bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id,
					str_Flowbillno)) {
				return result;
			} else {
				return "BillPrint004";
			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Sends the bank the erased bills it has not yet been told about, and marks each one as
	 * reported. The response wraps one getBatchMain fragment per bill.
	 */
	public String getDownloadEraserInfo(XMLData xbankData) throws Exception {

		XMLData xmlHead = (XMLData) xbankData.get("head");

		List lstBody = (List) xbankData.get("body");

		String mainsql = null;
		String collectionInfo = "<object name=\"\" description=\"\">";
		StringBuffer collectionInfo1 = new StringBuffer();

		String datatype = "1410";

		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);

		XMLData xmlBody = (XMLData) lstBody.get(0);

		XMLData main = (XMLData) xmlBody.get("main");
		// Missing begin_date or end_date values are replaced with far-apart defaults, so an empty
		// range covers every makedate.
		String Begin_date = Util.UIValueToDBValue(main.get("begin_date"), "");
		if (Begin_date.equals("")) {
			Begin_date = "2000-01-01";
		}
		String End_date = Util.UIValueToDBValue(main.get("end_date"), "");
		if (End_date.equals("")) {
			End_date = "3000-12-31";
		}

		// 查询作废数据并返回
		try {

			// A bill qualifies when it was already sent (is_send=1), is erased, unpaid and not yet
			// erase-reported. Its receiving account must also belong to a bank whose code starts
			// with the caller's bank code.
			mainsql = "select  bill_no, " + "  chr_id "

					+ "from vw_untax_rt_collection k  " + "where k.is_send =1 " + " and k.eraseflag=1 and k.is_send=1 " + "and exists "
					+ "(select a.account_no " + "from ele_account a, ele_bank b "
					+ "where a.bank_code = b.chr_code "

					+ " and a.account_type = 41 " + "and b.incomeflag = 1 "
					+ "and k.payflag = 0 " + "and k.erase_issend = 0 "

					+ "and b.chr_code like " + "'" + exc_bankcode + "%'" 
					+ "and k.receiveraccount=a.account_no)" + "  and k.makedate >=" + "'"+ Begin_date + "'" +" and k.makedate<=" + "'"+ End_date + "'";

			List mainData = dao.findBySql(mainsql);

			if (mainData.size() <= 0) {
				return "1410003|无作废数据";
			}

			// Each bill is flagged erase_issend=1 right after it is rendered. If an exception
			// occurs partway, the bills handled before it stay flagged.
			for (int j = 0; j < mainData.size(); j++) {

				XMLData maindata = new XMLData();
				XMLData mainCollect = (XMLData) mainData.get(j);
				maindata.put("main", mainCollect);

				List changeData = new ArrayList();
				changeData.add(maindata);

				String collectionInfodetail = null;
				collectionInfodetail = serviceUtil.getBatchMain(changeData);
				collectionInfo1.append(collectionInfodetail);

				String updateSql = "update untax_collection t set t.erase_issend=1 "+
				"where t.chr_id='"+mainCollect.get("chr_id").toString()+"'";
				dao.executeBySql(updateSql);

			}

			collectionInfo += collectionInfo1.toString() + "</object>";

		} catch (Exception e) {
			throw e;
		}
		return collectionInfo;

	}

	/**
	 * Sends unsent, unpaid, unerased bills for the caller's bank in pages of packMaxCount rows,
	 * ordered by bill number. A BatchHead block comes first with the overall count and amount, the
	 * page's count and amount, and a confirm number. Each bill on the page follows as a
	 * getBatchMain fragment with its details. Every unsent bill in the date range is then stamped
	 * with that confirm number.
	 */
	public String getBatchStraightInfo(XMLData xbankData) throws Exception {
		int packMaxCount = 500;
		// The page size is 500 unless the session parameter untax_BatchStraightInfo is set. That
		// value must be an integer string, or parseInt throws.
		if(SessionUtil.getParaMap().get("untax_BatchStraightInfo") != null){
			packMaxCount = Integer.parseInt((String)SessionUtil.getParaMap().get("untax_BatchStraightInfo"));
		}
		
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String mainsql = null;
		String detailsql = null;
		String findSql = null;
		String collectionInfo = "<object name=\"\" description=\"\">";
		StringBuffer collectionInfo1 = new StringBuffer();

		String datatype = "1439";
		// 根据用户名找到银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);

		XMLData xmlBody = (XMLData) lstBody.get(0);

		XMLData main = (XMLData) xmlBody.get("main");
		String Begin_date = Util.UIValueToDBValue(main.get("begin_date"), "");
		if (Begin_date.equals("")) {
			Begin_date = "2000-01-01";
		}
		String End_date = Util.UIValueToDBValue(main.get("end_date"), "");
		if (End_date.equals("")) {
			End_date = "3000-12-31";
		}
		String pack_no = Util.UIValueToDBValue(main.get("pack_no"), "");
		String Pack_Confirm_no = "";
		// A first request without pack_no gets a new one made of the current yyyyMMdd followed by
		// "0001". The confirm number inserts the bank code between those two parts.
		if (pack_no.equals("")) {
			//包号：年月日+ 0001
			long No = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String nowdate = sdf.format(new Date());
			No = Long.parseLong(nowdate);
			pack_no = String.valueOf(No) + "0001";
			Pack_Confirm_no = String.valueOf(No) + exc_bankcode + "0001";
		} else {
			// A pack_no supplied by the bank must be at least 12 characters. Its first 8 and next
			// 4 characters are split around the bank code, the same way a new number is built.
			Pack_Confirm_no = pack_no.substring(0,8) + exc_bankcode+ pack_no.substring(8,12);
		}

		String childPackNo = Util
				.UIValueToDBValue(main.get("child_pack_no"), "");
		int child_pack_no = 1;
		if(!childPackNo.equals("")){
			child_pack_no = Integer.parseInt(childPackNo);
		}

		// Pages are 1-based. For example, child_pack_no 3 with 500 rows per page selects recno
		// 1001 to 1500. A missing child_pack_no means page 1.
		int pack_begin_no = (child_pack_no - 1) * packMaxCount;
		int pack_end_no = (child_pack_no - 1) * packMaxCount + packMaxCount;

		// 查询待发送缴款书并返回
		try {

			// count(*) over an ordering by a constant puts the total number of qualifying rows on
			// every row, and row_number gives each row its position for paging.
			mainsql = "select * from "
					+ " (select count(*) over(order by 1) countnum, "
					+ " row_number() over(order by k.bill_no) recno, k.* "
					+ " from vw_untax_rt_collection k  where k.is_send =0 and exists (select a.account_no from ele_account a, ele_bank b "
					+ "where a.bank_code = b.chr_code "
					+ " and a.account_type = 41 and b.incomeflag = 1 and k.payflag = 0 "
					+ "and k.eraseflag = 0 " + "and b.chr_code like '"
					+ exc_bankcode + "%'" + "and k.receiveraccount=a.account_no)"
					+ "  and k.makedate >='" + Begin_date
					+ "' and k.makedate<='" + End_date + "'"
					+ " order by bill_no, chr_id) t " + " where recno > "
					+ pack_begin_no + " " + " and recno <= "+ pack_end_no ;

			List mainData = dao.findBySql(mainsql);

			// Sums the detail amounts of the bills that fall on this page, using the same filters
			// and recno window as the main query.
			String getpackMoney = "select sum(chargemoney) " +
					"packsummoney from vw_untax_rt_collectiondetail t " +
					"where exists (select chr_id  from (select count(*) over(order by 1) " +
					"countnum,  row_number() over(order by k.bill_no) recno, " +
					"chr_id  from vw_untax_rt_collection k  where k.is_send =0 " +
					" and k.makedate >='" + Begin_date +
					"' and k.makedate<='" + End_date + "'" +
					" and exists (select a.account_no from ele_account a, ele_bank b"
					+ " where a.bank_code = b.chr_code " +
							"and a.account_type = 41 " +
							"and b.incomeflag = 1 " +
							"and k.payflag = 0 " +
							"and k.eraseflag = 0 "	+" and b.chr_code like '"	+ exc_bankcode	+ "%'"	+
					"and k.receiveraccount=a.account_no)"	+
					" ) t " + " where recno > "	+ pack_begin_no	+ 
					" and recno <= "+ pack_end_no + " and chr_id=t.main_id) ";
			List packMoneyData = dao.findBySql(getpackMoney);
			
			// Sums the detail amounts of all qualifying bills across every page, which is reported
			// as all_amt.
			String getsumMoney = "select sum(chargemoney) "+
					"allsummoney  from vw_untax_rt_collectiondetail t  "
					+ "where exists ( select chr_id  from vw_untax_rt_collection k  "
					+ "where k.is_send =0  and exists (select a.account_no from ele_account a, "
					+ "ele_bank b where a.bank_code = b.chr_code "
					+ " and a.account_type = 41 and k.payflag = 0 "
					+ "and k.eraseflag = 0 and b.incomeflag = 1 "
					+ "and b.chr_code like '"
					+ exc_bankcode + "%'" + "and k.receiveraccount=a.account_no)"
					+ "  and k.makedate >='" + Begin_date + "' and k.makedate<='" + End_date + "'"
					+ " and chr_id = t.main_id" + ")";
			List sumMoneyData = dao.findBySql(getsumMoney);

			if (mainData.size() <= 0) {
				// 提供的参数不能查到数据
				return "1439001|提供的参数不能查到数据";
			}

			XMLData countdata = (XMLData) mainData.get(0);
			// Refuses a page that starts beyond the total. For example, with 500 per page and 900
			// rows, page 3 needs at least 1000 rows and is refused.
			if (child_pack_no != 0
					&& Integer.parseInt(countdata.get("countnum").toString()) < packMaxCount* child_pack_no - packMaxCount) {
				return "1439002|包号过大，不能传递数据";
			}

			int maxcount = Integer.parseInt(countdata.get("countnum")
					.toString());
			int thiscount = mainData.size();
			// The page query already returns at most packMaxCount rows, so this cap only keeps the
			// loop and child_pack_num within the page size.
			if (thiscount > packMaxCount) {
				thiscount = packMaxCount;
			}
			XMLData packmoneydata = (XMLData) packMoneyData.get(0);
			
			XMLData summoney =(XMLData) sumMoneyData.get(0);

			collectionInfo1.append("\n\t<BatchHead>\n\t");
			collectionInfo1.append("\n\t<pack_no>\n\t");
			collectionInfo1.append(pack_no);
			collectionInfo1.append("\n\t</pack_no>\n\t");
			collectionInfo1.append("\n\t<all_num>\n\t");
			collectionInfo1.append(countdata.get("countnum").toString());
			collectionInfo1.append("\n\t</all_num>\n\t");
			collectionInfo1.append("\n\t<all_amt>\n\t");
			collectionInfo1.append(summoney.get("allsummoney").toString());
			collectionInfo1.append("\n\t</all_amt>\n\t");
			collectionInfo1.append("\n\t<child_pack_count>\n\t");
			// Integer division plus one gives the page count. For example, 1200 rows at 500 per
			// page give 3. An exact multiple, such as 1000 rows, also gives 3.
			collectionInfo1.append(maxcount / packMaxCount + 1);
			collectionInfo1.append("\n\t</child_pack_count>\n\t");
			collectionInfo1.append("\n\t<child_pack_no>\n\t");
			collectionInfo1.append(child_pack_no);
			collectionInfo1.append("\n\t</child_pack_no>\n\t");
			collectionInfo1.append("\n\t<child_pack_num>\n\t");
			collectionInfo1.append(thiscount);
			collectionInfo1.append("\n\t</child_pack_num>\n\t");
			collectionInfo1.append("\n\t<child_pack_amt>\n\t");
			collectionInfo1.append(packmoneydata.get("packsummoney").toString());
			collectionInfo1.append("\n\t</child_pack_amt>\n\t");
			collectionInfo1.append("\n\t<Pack_Confirm_no>\n\t");
			collectionInfo1.append(Pack_Confirm_no);
			collectionInfo1.append("\n\t</Pack_Confirm_no>\n\t");
			collectionInfo1.append("\n\t</BatchHead>\n\t");

			// Each bill on the page gets its own detail query and its own holder list, rendered in
			// page order.
			for (int i = 0; i < thiscount; i++) {
				XMLData mainCollect = (XMLData) mainData.get(i);
				detailsql = "select chargemoney, "
						+ "\tchargenum,"
						+ " \tchargestandard,"
						+ " \tchr_id,"
						+ " \tincitemid,"
						+ " \titem_chkcode,"
						+ " \tmain_id,"
						+ "\tmeasure "
						+ "\tfrom vw_untax_rt_collectiondetail k "
						+ "where k.main_id = '"
						+ mainCollect.get("chr_id").toString() + "'";

				List detailData = dao.findBySql(detailsql);
				XMLData maindata = new XMLData();
				maindata.put("main", mainCollect);
				maindata.put("detaillist", detailData);
				List changeData = new ArrayList();
				changeData.add(maindata);

				String collectionInfodetail = null;
				collectionInfodetail = serviceUtil.getBatchMain(changeData);
				collectionInfo1.append(collectionInfodetail);
			}
			// The stamp covers every is_send=0 bill of the bank in the date range, not just this
			// page. The rows are not marked as sent here, because getconfirmStraightInfo does
			// that.
			String updateSql = " update untax_collection k "
					+" set k.pack_confirm_no='"+Pack_Confirm_no +"'"
					+" where  "
					+" exists (select a.account_no from ele_account a, ele_bank b"
					+" where a.bank_code = b.chr_code "
					+"and a.account_type = 41 "
					+"and b.incomeflag = 1 "
					+"and b.chr_code like '"+ exc_bankcode + "%'" 
					+"and k.receiveraccount=a.account_no)" 
					+"  and k.makedate >='"+ Begin_date + "' and k.makedate<='"+ End_date + "' and k.is_send=0";
			dao.executeBySql(updateSql);
			System.out.println("执行完毕");

			collectionInfo += collectionInfo1.toString() + "</object>";

		} catch (Exception e) {
			throw e;
		}
		return collectionInfo;

	}

	/**
	 * Marks the bills the bank acknowledges as sent (is_send=1). chr_id carries the ids joined by
	 * semicolons.
	 */
	public String getconfirmStraightInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		String chr_idUnit = Util.UIValueToDBValue(main.get("chr_id"), "");
		// Each id is updated with its own statement. An empty chr_id still produces whatever
		// StringUtil.split returns for an empty string.
		String[] chr_idresult = StringUtil.split(chr_idUnit, ";");

		try {

			for (int i = 0; i < chr_idresult.length; i++) {
				String updateSql = "update untax_collection t set t.is_send=1 where t.chr_id='"+chr_idresult[i]+"'";
				dao.executeBySql(updateSql);
			}
		} catch (Exception e) {
			// Any exception becomes an error code instead of being thrown. Updates that ran before
			// the failure are not undone in this method.
			return "1440001|银行对账时非税系统数据错误";
		}

		return "";
	}

	/**
	 * Builds three select statements for a message kind: "20" for main rows, "21" for detail rows
	 * and "31" for a further level. Field lists come from untax_rt_msg_field rows that do not
	 * exclude this bank. FROM clauses come from untax_rt_msg_sql, and each source is aliased k so
	 * callers can add where k... filters.
	 */
	public XMLData getMsgField(String msg_kind, String bank_code)
			throws Exception {
		XMLData xmlSqlData = new XMLData();

		String sql = null;
		try {
			// instr returns 0 when bank_code is not in exclude_banks, and decode turns a null
			// result into 0. A field row is therefore kept when the bank is absent from its
			// exclude list or the list is null.
			sql = "select msg_kind,return_type,field_code from untax_rt_msg_field  "
					+ "where msg_kind='"
					+ msg_kind
					+ "' "
					+ "and decode(instr(exclude_banks,'"
					+ bank_code
					+ "',1,1),null,0,instr(exclude_banks,'"
					+ bank_code
					+ "',1,1))=0";
			List fieldData = dao.findBySql(sql);
			StringBuffer mainSql = new StringBuffer("select ");
			StringBuffer detailSql = new StringBuffer("select ");
			StringBuffer ddetailSql = new StringBuffer("select ");

			String fieldcode = null;
			String returntype = null;
			if (fieldData != null && fieldData.size() > 0) {
				for (int i = 0; i < fieldData.size(); i++) {
					XMLData xmlrowData = (XMLData) fieldData.get(i);
					fieldcode = xmlrowData.get("field_code").toString();
					returntype = xmlrowData.get("return_type").toString();
					// Each field code goes to the select list of its return type, followed by a
					// comma.
					if (returntype.equals("20"))
						mainSql.append(fieldcode + ",");
					if (returntype.equals("21"))
						detailSql.append(fieldcode + ",");
					if (returntype.equals("31"))
						ddetailSql.append(fieldcode + ",");
				}
				// Drops the trailing comma from each list. A type with no fields loses the space
				// after "select" instead.
				mainSql.deleteCharAt(mainSql.length() - 1);
				detailSql.deleteCharAt(detailSql.length() - 1);
				ddetailSql.deleteCharAt(ddetailSql.length() - 1);

				sql = "select msg_kind,return_type,sql_text from untax_rt_msg_sql "
						+ "where msg_kind='" + msg_kind + "'";
				List findSql = dao.findBySql(sql);
				String sqltext = null;
				if (findSql != null && findSql.size() > 0) {
					for (int j = 0; j < findSql.size(); j++) {
						XMLData viewData = (XMLData) findSql.get(j);
						returntype = viewData.get("return_type").toString();
						sqltext = viewData.get("sql_text").toString();
						if (returntype.equals("20")) {
							// A sql_text starting with "vw_" is treated as a view name. Anything
							// else is wrapped in parentheses as a subquery, and both forms get
							// alias k.
							if (sqltext.startsWith("vw_")) {
								mainSql.append(" from " + sqltext + " k");
							} else {
								mainSql.append(" from (" + sqltext + ") k");
							}
						}
						if (returntype.equals("21")) {
							if (sqltext.startsWith("vw_")) {
								detailSql.append(" from " + sqltext + " k");
							} else {
								detailSql.append(" from (" + sqltext + ") k");
							}
						}
						if (returntype.equals("31")) {
							if (sqltext.startsWith("vw_")) {
								ddetailSql.append(" from " + sqltext + " k");
							} else {
								ddetailSql.append(" from (" + sqltext + ") k");
							}
						}

					}
				}
			}
			// All three keys are always set. When no field rows exist, each value is just "select
			// ".
			xmlSqlData.put("20", mainSql.toString());
			xmlSqlData.put("21", detailSql.toString());
			xmlSqlData.put("31", ddetailSql.toString());
		} catch (Exception e) {
			throw e;
		}

		return xmlSqlData;

	}

	/*
	 * 通过银行用户编码反查银行
	 */
	public String getBankcodeFromUsercode(String excusercode) throws Exception {
		try {

			// Uses the first bank_code found for the user code. An unknown or null user code maps
			// to "", which callers treat as an unknown bank.
			String sql1 = "select bank_code from untax_exc_usertobank where user_code='"
					+ esc(excusercode) + "'";

			List lstBank = dao.findBySql(sql1);
			if (lstBank != null && lstBank.size() > 0) {
				XMLData m_bank = (XMLData) lstBank.get(0);
				Object bank_code = m_bank.get("bank_code");
				bank_code = Util.UIValueToDBValue(bank_code, "");

				return bank_code.toString();
			} else
				return "";

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Returns the first ien_id linked to the bank code in vw_untax_exc_banktoien, or "" when there
	 * is none. Errors are printed and rethrown.
	 */
	public String getIenidFromBankCode(String str_Bankcode) throws Exception
	{
		try {
			String sql3 = "select ien_id from vw_untax_exc_banktoien t " + " where t.bank_code='"
					+ str_Bankcode + "'";
			List Enid = dao.findBySql(sql3);
			if (Enid == null || Enid.size() == 0) {
				return "";
			}
			XMLData xmlEI = (XMLData) Enid.get(0);
			return xmlEI.get("ien_id").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e ;
		}
	}

	/**
	 * Maps a receiving account id to its bank through the view's excbank_code, returning the first
	 * row with the code under "bank_code". An empty result or any exception returns null, so
	 * callers report that no receiving bank was found.
	 */
	private XMLData getSendBankCode_Collect(String account_id) {
		try {
			String sql = "select excbank_code bank_code from vw_untax_receiveraccount where chr_id='"
					+ account_id + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			else
				return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 校验票据编号
	 * @throws Exception
	 */
	public boolean verifyBillNO(String As_IEN_ID, String As_Billtype_id, String As_Bill_no, int BILL_NO_LENGTH, int BILL_NO_CHKLEN) throws Exception
	{
		String s_Flow_bill_no;

		String s_Verify_bill_no;

		// Runs only when the width settings leave room for a flow part. Otherwise a message box
		// reports a settings problem and the result is false.
		if (BILL_NO_LENGTH > 0 && BILL_NO_LENGTH > BILL_NO_CHKLEN)
		{
			IBS_BillPubManage beanBillIO = null;
			// When Global.loginmode is 0, the bill service comes from the local Spring bean
			// factory. Otherwise it comes from the off-server session bean.
			if (Global.loginmode == 0) {//local
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				beanBillIO = (IBS_BillPubManage)beanfactory.getBean("UnTax.BillPubManage_Service");
			} else //server
				beanBillIO = (IBS_BillPubManage)SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");

			// The full number must be exactly BILL_NO_LENGTH characters, with the check digits
			// inside it.
			if (As_Bill_no.length() != BILL_NO_LENGTH)
			{
				new MessageBox("票据编号宽度不够(" + String.valueOf(BILL_NO_LENGTH) + "位)！", 2, 1).show();
				return false;
			}
			// With BILL_NO_LENGTH 10 and BILL_NO_CHKLEN 2, characters 0 to 7 form the flow number
			// and characters 8 to 9 form the check code.
			s_Flow_bill_no = As_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN);

			// The check code is compared with CollectVerify.getBillVerifyCode over the flow
			// number. With a check length of 0, this step is skipped.
			if (BILL_NO_CHKLEN != 0)   //校验检验码
			{
				s_Verify_bill_no = As_Bill_no.substring(BILL_NO_LENGTH - BILL_NO_CHKLEN, BILL_NO_LENGTH);
				if (!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN)))
				{
					new MessageBox("票据检验码错，请确认票号输入正确！", 3, 1).show();
					return false;
				}
			}
			// The last gate is availability for this bill type and unit. Each refusal shows a
			// dialog and returns false instead of throwing.
			if (!beanBillIO.checkBillCanUsed(As_Billtype_id, As_IEN_ID, null, s_Flow_bill_no))
			{
				new MessageBox("票据号码不可用，请确认！", 3, 1).show();
				return false;
			}
			return true;
		}else
		{
			new MessageBox("票号宽度设置有问题，请与管理员联系！", 3, 1).show();
			return false;
		}
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal. For example, a'b
	 * becomes a''b. null stays null.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	//register 对账信息
	private void createCollectTotalMain_Untax(String bank_code, String collate_no,XMLData data)throws Exception
	{

		String sql = null;
		// A null detail is skipped without an error, so CheckCollect does not count it as a stored
		// row.
		if(null != data){
			try{
				String checkdate = DateTimeUtils.getNowStrDate();

				String collect_id = Util.UIValueToDBValue(data.get("collect_id"), "");
				String collectinfo_id = Util.UIValueToDBValue(data.get("collectinfo_id"), "");
				// The check date is today's date. receivetype and incomestatus are inserted
				// unquoted and default to the literal null. chargemoney defaults to 0, and the
				// other text fields default to empty strings.
				sql = " insert into untax_bankcheck_gather "
					+ " ( bank_code, checkdate, collate_no, collect_id,"
					+ " collectinfo_id, receivetype, billtype_id, bill_no, ien_id,"
					+ " receiverid, incomestatus, incitemid, chargemoney, remark)"
					+ " values(  '"
					+ bank_code
					+ "', "
					+ " '"
					+ checkdate
					+ "', "
					+ " '"
					+ esc(collate_no)
					+ "', "
					+ " '"
					+ collect_id
					+ "', "
					+ " '"
					+ collectinfo_id
					+ "', "
					+ " "
					+ Util.UIValueToDBValue(data.get("receivetype"), "null")
					+ ", "
					+ " '"
					+ Util.UIValueToDBValue(data.get("billtype_id"), "")
					+ "', "
					+ " '"
					+ Util.UIValueToDBValue(data.get("bill_no"), "")
					+ "', "
					+ " '"
					+ Util.UIValueToDBValue(data.get("ien_id"), "")
					+ "', "
					+ " '"
					+ Util.UIValueToDBValue(data.get("receiverid"), "")
					+ "', "
					+ " "
					+ Util.UIValueToDBValue(data.get("incomestatus"), "null")
					+ ", "
					+ " '"
					+ Util.UIValueToDBValue(data.get("incitemid"), "")
					+ "', "
					+ " "
					+ Util.UIValueToDBValue(data.get("chargemoney"), "0")
					+ ", "
					+ " '"
					+ Util.UIValueToDBValue(data.get("remark"), "")
					+ "') ";

				dao.executeBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}
	}

}
