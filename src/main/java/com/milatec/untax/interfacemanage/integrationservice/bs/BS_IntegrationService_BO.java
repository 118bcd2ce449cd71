/*
 * Handles bank-side integration messages for non-tax collection records. Each public handler
 * receives a parsed message with a "head" map and a "body" list; the first body entry holds a
 * "main" map and sometimes a "detaillist". The handler checks that data against database rows
 * through the injected GeneralDAO, then updates, inserts or deletes rows and returns a reply
 * string. The payment, bill and pending-income handlers map the head's user code to a bank code
 * with getBankcodeFromUsercode. Most of them then refuse records whose receiver account belongs to
 * another bank, which they find through getSendBankCode_Collect. Several query handlers take their
 * SQL from configuration through getMsgField, and getBatchStraightInfo stamps rows that
 * getconfirmStraightInfo later marks as sent.
 */
package com.milatec.untax.interfacemanage.integrationservice.bs;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.interfacemanage.bankservice.ibs.IBS_BankService;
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
 * Holds no state besides the DAO and one UntaxIntegrationUtil; handlers build their SQL as text
 * and send it through findBySql or executeBySql. Replies vary by handler: "" for success,
 * "code|message" for a rejected check, short codes in some lookups, "OK", null, or rendered
 * message text.
 */
public class BS_IntegrationService_BO implements IBS_BankService {
	/**
	 * Set through setDao; every handler that queries dereferences it, so a call made before
	 * injection fails with a NullPointerException.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public GeneralDAO getDao() {
		return dao;
	}

	/**
	 * Turns lists of maps holding "main" and optionally "detaillist" into reply text through
	 * getMain or getBatchMain; getRequisitionInfo, CheckCollect, the lookup handlers and
	 * getBatchStraightInfo use it.
	 */
	UntaxIntegrationUtil serviceUtil = new UntaxIntegrationUtil();

	/**
	 * Returns the string form of the first body entry and does no database work; an empty body
	 * list makes get(0) throw IndexOutOfBoundsException.
	 */
	public String getStraightInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		return lstBody.get(0).toString();
	}

	/**
	 * Confirms that the bank received payment for an existing collection. The checks run in order
	 * and stop at the first failure: bank user, collection lookup, amount, ownership of the
	 * receiver account's bank, then pay mode; only when all pass is the row marked paid. Returns
	 * "" on success or the first failing "code|message" text.
	 */
	public String CollectConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");

		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"),
				"");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		// The amount is parsed once here; the later comparison with the stored detail total uses
		// no tolerance, so any difference rejects the message.
		double bill_money = MathTool.parse(Util.UIValueToDBValue(main
				.get("bill_money"), ""));
		// bank_indate arrives as a date-time text. Its first ten characters, the date part, fill
		// paydate, bank_indate and bank_accdate, and the full text goes to lastest_op_date. A
		// value shorter than ten characters makes substring throw StringIndexOutOfBoundsException
		// before any query runs.
		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		// 由DATETIME 转成 DATE
		String bank_indate = bank_intime.substring(0, 10);

		String incomestatus = Util.UIValueToDBValue(
				main.get("incomestatus"), "");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
		String cheque_no = Util.UIValueToDBValue(main.get("cheque_no"), "");
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"), "");
		String payeraccount = Util.UIValueToDBValue(main.get("payeraccount"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String route_user_code = Util.UIValueToDBValue(main
				.get("route_user_code"), "");
		String license = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");

		String pm_id = "";
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		// An unknown bank user gives an empty bank code, and the request stops here before any
		// collection query or write.
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if(exc_bankcode.equals(""))
			return "1404002|接收的银行用户编码未找到对应收款银行";

		try {
			// 查询缴款书及其明细合计金额
			Sql = "select a.payflag,a.chr_id,a.verify_no,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney from untax_collection a,untax_billname b where a.billtype_id=b.chr_id and a.bill_no='"
					+ bill_no
					+ "' and b.chr_code='"
					+ billtype_code
					+ "'"
					+" and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.chr_id='"
					+ chr_id
					+ "'";
			// The row must match chr_id, bill number, bill type code and year, and must not be
			// deleted or voided (is_deleted=0, eraseflag=0). The summoney subquery totals
			// chargemoney over all detail rows of the collection. Zero rows and several rows both
			// count as a missing collection.
			List collectionData = dao.findBySql(Sql);
			
			// 判断缴款书是否存在
			if (collectionData == null || collectionData.size() != 1)
				return "1402005|缴款书不存在";

			// 取缴款书信息
			XMLData xmlData = (XMLData) collectionData.get(0);
			// summoney is the database total of the collection's detail rows, parsed to double for
			// the comparison below.
			double summoney= MathTool.parse(xmlData.get("summoney").toString());
			// The comparison is exact: bill_money must equal the stored detail total to the last
			// digit, or the confirmation is refused and nothing is written.
			if(summoney - bill_money != 0.0)
				return "1402006|实际收款金额和缴款书金额不匹配";
			
			// receiverid is the collection's receiver account id, used only to find which bank
			// owns the account.
			String receiverid= xmlData.get("receiverid").toString();
			// 通过收款账户，获取收款银行
			XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
			if(xmlBank!=null && xmlBank.size()>0){
				String excbankcode=Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
				if(!excbankcode.equals(exc_bankcode))
					return "1402002|不是本银行数据";
			}else
				return "1402002|接收的银行实收数据，未找到对应收款银行";
			
			// 通过支付方式，获取支付方式ID
			Sql = "select chr_id from ele_untaxpaymode where chr_code='"
					+ pm_code + "'and is_deleted=0 ";
			// The pay mode code must resolve to exactly one row not marked deleted; zero rows and
			// duplicates both refuse the request.
			List paymodeData = dao.findBySql(Sql);
			// 如果不存在
			if (paymodeData == null || paymodeData.size() != 1) {
				return "1402010|收款确认时错误,付款方式不存在";
			} else {
				XMLData xmlData1 = (XMLData) paymodeData.get(0);
				// 结算方式ID
				pm_id = xmlData1.get("chr_id").toString();
			}

			// 更新主表
			Sql = " update untax_collection t \n"
					+ " set t.payflag=1, t.is_get=1, \n"
							+ " t.paydate ='" + escSql(bank_indate) + "',"
							+ " t.pm_id ='" + pm_id + "',"
							+ " t.payerbank ='" + escSql(payerbank) + "',"
							+ " t.payeraccount ='" + escSql(payeraccount) + "',"
							+ " t.cheque_no ='" + escSql(cheque_no) + "',"
							+ " t.lastest_op_date='" + escSql(bank_intime) + "',"
							+ " bank_indate='" + escSql(bank_indate) + "', \n"
							+ " bank_accdate='" + escSql(bank_indate) + "', \n"
							+ " incomestatus='" + escSql(incomestatus) + "' \n"
							+ "  where t.chr_id='" + escSql(chr_id) + "'";
			// Sets payflag and is_get to 1 and copies the bank's date, pay mode id, payer bank,
			// account, cheque number and incomestatus onto the row. The message values go through
			// escSql; pm_id comes from the lookup above.
			dao.executeBySql(Sql);

		} catch (Exception e) {
			// Rethrows unchanged, so DAO errors reach the caller with no reply code; the same
			// pattern closes every handler below.
			throw e;
		}
		// An empty string tells the caller that the confirmation was applied.
		return result;
	}
	public String getRequisitionInfo(XMLData xbankData) throws Exception {
		// Returns the full content of a notice collection (isnotice=1), found by its request bill
		// type and request number. It checks the bank user, loads the SQL templates for message
		// kind "1403" through getMsgField, and requires the notice to be unpaid, to have details
		// and to match bill_money. It then runs the main and detail templates for that record and
		// renders the result with serviceUtil.getMain.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String mainsql = null;
		String detailsql = null;
		String findSql = null;
		String datatype="1403";
		String RequisitionInfo = null;
		List changeData = new ArrayList();
		// 取银行本地用户对应的收款银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		// Besides the unknown-user check, the bank code selects which configured fields apply,
		// because getMsgField leaves out fields whose exclude_banks contains this code.
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if(exc_bankcode.equals("")) 
			return "1403001|接收的银行用户编码未找到对应收款银行";
		
		// 按报文字段配置拼出主表和明细查询语句
		XMLData xmlSql=this.getMsgField(datatype, exc_bankcode);
		// getMsgField creates and returns a new map or throws, so this branch always runs. Key
		// "20" holds the main select and "21" the detail select, each ending in a from clause
		// aliased k, so the where clauses added below can refer to k.
		if(xmlSql!=null){
			mainsql=Util.UIValueToDBValue(xmlSql.get("20"), "");
			detailsql=Util.UIValueToDBValue(xmlSql.get("21"), "");
		}
		
		//固定信息
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		// 接收参数
		String req_billtype_code = Util.UIValueToDBValue(main.get("req_billtype_code"), "");
		String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
		// bill_money is compared exactly with the notice's detail total below.
		double bill_money = MathTool.parse(Util.UIValueToDBValue(main.get("bill_money"), ""));
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");

		try {
			findSql = "select a.payflag,a.chr_id,a.verify_no,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney from untax_collection a,untax_billname b where a.req_billtype_id=b.chr_id and a.req_bill_no='"
					+ req_bill_no
					+ "' and b.chr_code='"
					+ req_billtype_code
					+ "'"
					+ " and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.isnotice=1"
					;
			
			// The notice is found through its request bill type (req_billtype_id) and request
			// number. Only rows flagged isnotice=1 qualify, and removed or voided rows are
			// skipped.
			List collectionData = dao.findBySql(findSql);
			// 缴款书不存在
			if(collectionData==null || collectionData.size()!=1) 
				return "1403005|缴款书不存在";
			
			// 取缴款书信息
			XMLData xmlData = (XMLData) collectionData.get(0);
			// A payflag of "1" refuses the request, since a notice already paid is not offered
			// again.
			if (xmlData.get("payflag").equals("1"))
				//已收款
				return "1403002|通知单已收款";

			// An empty summoney, meaning the sum found no detail rows, is reported before the
			// amount is parsed, so parse never sees the empty value.
			if (xmlData.get("summoney").equals("")){
				//没有明细数据
				return "1403004|没有明细数据";
			}
			// Parsed only after the empty case is excluded; the match with bill_money must be
			// exact.
			double summoney = MathTool.parse(xmlData.get("summoney").toString());
			if (summoney - bill_money != 0.0)
				return "1403003|金额不匹配";

			// The notice's own id drives both template queries, and the message does not supply
			// it.
			String chr_id = xmlData.get("chr_id").toString();
			
			// The main template is filtered on k.chr_id and the detail template on k.main_id, so
			// both read the same notice.
			mainsql += " where k.chr_id='" + chr_id + "'";
			detailsql += " where k.main_id='" + chr_id + "'";
			
			List mainData = dao.findBySql(mainsql);
			List detailData = dao.findBySql(detailsql);
			// The main template is expected to return the notice's row; if it returns none, get(0)
			// throws and the error propagates.
			XMLData rowdata = (XMLData) mainData.get(0);
			XMLData maindata = new XMLData();
			maindata.put("main", rowdata);
			maindata.put("detaillist", detailData);
			changeData.add(maindata);
			// The reply is one map whose "main" is the main row and whose "detaillist" holds all
			// detail rows, rendered into text by getMain.
			RequisitionInfo = serviceUtil.getMain(changeData);
		} catch (Exception e) {
			throw e;
		}
		return RequisitionInfo;
	}
	/**
	 * Confirms payment of a notice and assigns its printed bill in one update. It repeats the
	 * notice lookup, amount and bank checks of CollectConfirm, then resolves the bill-issuing
	 * unit, checks the bill type's length settings and the availability of the bill number, and
	 * requires the bill type to be linked to a unit item used by the notice's details. Returns ""
	 * or the first failing "code|message".
	 */
	public String RequisitionConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");

		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"),"");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String req_billtype_code = Util.UIValueToDBValue(main.get("req_billtype_code"),"");
		String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
		double bill_money = MathTool.parse(Util.UIValueToDBValue(
				main.get("bill_money"), ""));
		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		// 由DATETIME 转成 DATE
		String bank_indate = bank_intime.substring(0, 10);

		String incomestatus = Util.UIValueToDBValue(
				main.get("incomestatus"), "");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
		String cheque_no = Util.UIValueToDBValue(main.get("cheque_no"), "");
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"), "");
		String payeraccount = Util.UIValueToDBValue(main.get("payeraccount"), "");

		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String route_user_code = Util.UIValueToDBValue(main
				.get("route_user_code"), "");
		String license = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");

		String pm_id = "";
		String billtype_id = "";
		String str_Flowbillno = "";

		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		// An unknown bank user stops the request before the unit lookup.
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if(exc_bankcode.equals(""))
			return "1404002|接收的银行用户编码未找到对应收款银行";
		// The unit issuing the bill is found from the bank code through vw_untax_exc_banktoien.
		// Its id is the one passed to the availability check and written into en_id.
		String bill_ien_id = getIenidFromBankCode(exc_bankcode);
		if(bill_ien_id.equals(""))
			return "1404010|用票单位不存在";

		try {
				// 查询通知单及其明细合计金额
				Sql = "select a.payflag,a.chr_id,a.verify_no,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney from untax_collection a,untax_billname b where a.req_billtype_id=b.chr_id and a.req_bill_no='"
						+ req_bill_no
						+ "' and b.chr_code='"
						+ req_billtype_code
						+ "'"
						+" and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
						+ set_year
						+ "' and a.chr_id='"
						+ chr_id
						+ "' and a.isnotice=1";
				// The match needs the request bill type, request number, year, chr_id and
				// isnotice=1 together; anything other than exactly one row counts as a missing
				// notice.
				List collectionData = dao.findBySql(Sql);
				// 缴款书不存在
				if(collectionData==null || collectionData.size()!=1) 
					return "1404005|通知单不存在";
				
				// 取缴款书信息
				XMLData xmlData = (XMLData) collectionData.get(0);
				// Exact comparison of the notice's detail total with bill_money.
				double summoney= MathTool.parse(xmlData.get("summoney").toString());
				if(summoney - bill_money != 0.0)
					return "1404006|实际收款金额和缴款书金额不匹配";
				
				// The notice's receiver account decides which bank may confirm it.
				String receiverid= xmlData.get("receiverid").toString();
				// 通过收款账户，获取收款银行
				XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
				if(xmlBank!=null && xmlBank.size()>0){
					String excbankcode=Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
					if(!excbankcode.equals(exc_bankcode))
						return "1404002|不是本银行数据";
				}else
					return "1404002|接收的银行实收数据，未找到对应收款银行";
				
				// 通过支付方式，获取支付方式ID
				Sql = "select chr_id from ele_untaxpaymode where chr_code='"
						+ pm_code + "'and is_deleted=0 ";
				// Only the pay mode id is kept from the lookup; it is written into pm_id.
				List paymodeData = dao.findBySql(Sql);
				// 如果不存在
				if (paymodeData == null || paymodeData.size() != 1) {
					return "1404010|付款方式不存在";
				} else {
					XMLData xmlData1 = (XMLData) paymodeData.get(0);
					// 结算方式ID
					pm_id = xmlData1.get("chr_id").toString();
				}
				
				//获取票据样式和验证码长度，设置票据长度，
				Sql = "select chr_id,verify_length,bill_length from untax_billname where chr_code='"
						+ billtype_code
						+ "'and is_deleted=0 ";
				// The bill type code must resolve to exactly one live row; its verify_length and
				// bill_length define how bill_no is split.
				List billtypeData = dao.findBySql(Sql);
				// 如果不存在
				if (billtypeData == null || billtypeData.size() != 1) {
					return "1404010|票据样式不存在";
				} else {
					XMLData xmlData2 = (XMLData) billtypeData.get(0);
					// 票据样式ID
					billtype_id = xmlData2.get("chr_id").toString();
				}
				
				// Reads the same single row again for the two length settings; a missing value
				// becomes 0 through ObjToInt's default.
				XMLData xmlVl = (XMLData) billtypeData.get(0);
				int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0);
				int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);
				// bill_length must be positive and larger than verify_length, otherwise no flow
				// part could be cut from bill_no.
				if ((iBillnoLen <= 0)||(iBillnoLen <= iVerify_length))
					return "1404010|票据样式宽度设置有问题";
				
				// Here bill_no must be exactly bill_length characters, with the flow number in its
				// first bill_length minus verify_length characters. With bill_length 10 and
				// verify_length 2, "1234567890" gives the flow number "12345678".
				if (!(bill_no.length() == iBillnoLen))
					return "1404010|票号宽度不够";
				str_Flowbillno = bill_no.substring(0, iBillnoLen - iVerify_length);
				//校验票号是否可用
				BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
				bo_Interface.setDao(dao);
				if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id,
						str_Flowbillno)) {
					return "1404010|票号不可用";
				}
				
				// 检查票据样式与明细单位项目的关联
				Sql = "select null from untax_unititem_billform  where main_id in (select unititem_id from untax_collectiondetail "
					+ "where main_id='"
					+ chr_id
					+ "')"+ " and billtype_id='"+ billtype_id+ "'";
				
				// At least one untax_unititem_billform row must link this bill type to a unit item
				// that appears in the notice's detail rows.
				List lstUnitItem = dao.findBySql(Sql);
				if (lstUnitItem == null || lstUnitItem.size() == 0) {
					return "1404010|票据样式不符合单位项目关联关系";
				}
				// 更新主表
				Sql = " update untax_collection t \n"
						+ " set t.payflag=1, t.is_get=1, \n"
								+ " t.paydate ='" + bank_indate + "',"
								+ " t.pm_id ='" + pm_id + "',"
								+ " t.payerbank ='" + escSql(payerbank) + "',"
								+ " t.payeraccount ='" + escSql(payeraccount) + "',"
								+ " t.cheque_no ='" + escSql(cheque_no) + "',"
								+ " t.lastest_op_date='" + bank_intime + "',"
								+ " bank_indate='"+ bank_indate + "', \n"
								+ " bill_no='"+ bill_no + "', \n"
								+ " billtype_id='" + billtype_id + "', \n"
								+ "en_id='" + bill_ien_id + "', \n"
								+ " flow_Bill_no='" + str_Flowbillno + "', \n"
								+ " bank_accdate='"+ bank_indate + "', \n"
								+ " incomestatus='" + escSql(incomestatus) + "' \n"
								+ "  where t.chr_id='" + chr_id + "'";
				// Writes the payment fields and also bill_no, billtype_id, en_id and flow_Bill_no.
				// Payer bank, payer account, cheque number and incomestatus pass through escSql,
				// which doubles single quotes.
				dao.executeBySql(Sql);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	/**
	 * Records a new collection that the bank captured itself. It resolves pay mode, collecting
	 * unit, optional consigning unit, receiver account and bill type from codes in the message,
	 * and requires the account to belong to the caller's bank. It then checks the bill number and
	 * every detail row, verifies the unit-item permissions for the bill type and account, and
	 * inserts the main row followed by one detail row per entry.
	 */
	public String RenewConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		// detaillist must be present, because its size sets the item-id array below and a missing
		// list fails there with a NullPointerException.
		List detaillist=(List)xmlBody.get("detaillist");
		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");	
		String makedate = Util.UIValueToDBValue(main.get("makedate"),"");
		
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"),"");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"),"");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");	
		String cheque_no = Util.UIValueToDBValue(main.get("cheque_no"), "");
		String incomestatus = Util.UIValueToDBValue(main.get("incomestatus"),"");

		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		// 由DATETIME 转成 DATE
		String bank_indate = bank_intime.substring(0, 10);
		String payer = Util.UIValueToDBValue(main.get("payer"),"");
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"),"");
		String payeraccount = Util.UIValueToDBValue(main.get("payeraccount"),"");
		
		String receiver = Util.UIValueToDBValue(main.get("receiver"), "");
		String receiverbank = Util.UIValueToDBValue(main.get("receiverbank"), "");
		String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
		
		String verify_no = Util.UIValueToDBValue(main.get("verify_no"),"");
		String rg_code = Util.UIValueToDBValue(main.get("rg_code"), "");

		String inputername = Util.UIValueToDBValue(main.get("inputername"), "");
		String is_consign = Util.UIValueToDBValue(main.get("is_consign"), "");
		String remark = Util.UIValueToDBValue(main.get("remark"), "");

		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String route_user_code = Util.UIValueToDBValue(main.get("route_user_code"), "");
		String license = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");

		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		// The bank code is resolved before any other lookup; an unknown user ends the request.
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if(exc_bankcode.equals(""))
			return "1405002|接收的银行用户编码未找到对应收款银行";
		
		String pm_id = "";
		String billtype_id = "";
		String str_Flowbillno = "";
		String en_id = "";
		String consign_ien_id = "";
		String receiver_id = "";
		// Holds one income item id per detail, in detail order, and is joined with commas later
		// for the permission query.
		String[] ss_ItemId = new String[detaillist.size()];
		// Rows inserted by this handler are not notices, so isnotice is written as "0".
		String is_notice = "0";

		try {
				// 通过支付方式，获取支付方式ID
				Sql = "select chr_id from ele_untaxpaymode where chr_code='"
						+ pm_code + "'and is_deleted=0 ";
				// The lookups run in a fixed order and the first failure ends the request: pay
				// mode, collecting unit, consigning unit, receiver account, bank ownership, then
				// bill type. A message with several bad codes therefore reports only the earliest
				// one.
				List paymodeData = dao.findBySql(Sql);
				// 如果不存在
				if (paymodeData == null || paymodeData.size() != 1) {
					return "1405105|结算方式不存在";
				} else {
					XMLData xmlData = (XMLData) paymodeData.get(0);
					// 结算方式ID
					pm_id = xmlData.get("chr_id").toString();
				}
				
				// 通过执收单位编码，获取执收单位ID
				Sql = "select chr_id from ele_income_enterprise where chr_code='"
						+ ien_code + "'and is_deleted=0 ";
				// 如果不存在
				List enData = dao.findBySql(Sql);
				// The collecting unit code must match exactly one live row of
				// ele_income_enterprise.
				if (enData == null || enData.size() != 1) {
					return "1405102|执收单位不存在";
				} else {
					// An is_consign of "0" makes the consigning unit the collecting unit itself.
					// Any other value, an empty one included, requires consign_ien_code to resolve
					// to exactly one enterprise.
					XMLData xmlData1 = (XMLData) enData.get(0);
					// 执收单位ID
					en_id = xmlData1.get("chr_id").toString();
					
					//如果是委托收款，通过委托单位编码，获取委托单位ID
					if(is_consign.equals("0"))
						consign_ien_id=en_id;
					else{
						Sql = "select chr_id from ele_income_enterprise where chr_code='"
							+ consign_ien_code + "'and is_deleted=0 ";
						List cenData = dao.findBySql(Sql);
						if (cenData == null || cenData.size() != 1) {
							return "1405113|委托单位不存在";
						}else{
							XMLData xmlData2 = (XMLData) cenData.get(0);
							// 委托单位ID
							consign_ien_id = xmlData2.get("chr_id").toString();
						}
					}
					//查找收款人账号
					Sql = "select cd.chr_id \n"
						+ "  from VW_UNTAX_RECEIVERACCOUNT cd \n"
						+ "  where  cd.account_no='"
						+ receiveraccount
						+ "'\n"
						+ "  and  cd.account_name='"
						+ receiver
						+ "'\n"
						+ "  and  cd.bank_name='"
						+ receiverbank
						+ "'\n"
						+"   and cd.is_deleted=0" ;
					// The receiver account must match on account number, account name and bank
					// name together. Its id feeds the bank check, the account permission check and
					// the inserted receiverid.
					List receiverData = dao.findBySql(Sql);
					if (receiverData == null || receiverData.size() != 1) {
						return "1405104|收款账户不存在";
					} else {
						XMLData xmlData2 = (XMLData) receiverData.get(0);
						// 收款银行帐户id
						receiver_id = xmlData2.get("chr_id").toString();
					}

					// 通过收款账户，获取收款银行
					XMLData xmlBank = this.getSendBankCode_Collect(receiver_id);
					// A receiver account owned by another bank, or with no bank at all, refuses
					// the whole record.
					if(xmlBank!=null && xmlBank.size()>0){
						String excbankcode=Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
						if(!excbankcode.equals(exc_bankcode))
							return "1405002|不是本银行数据";
					}else
						return "1405002|接收的银行实收数据，未找到对应收款银行";
					
					//获取票据样式，验证码长度，票号长度，设置票据号码信息
					Sql = "select chr_id,verify_length,bill_length,inforows from untax_billname where chr_code='"
							+ billtype_code
							+ "'and is_deleted=0 ";
					// This select also reads inforows, the maximum number of detail lines allowed
					// for the bill type.
					List billtypeData = dao.findBySql(Sql);
		
					// 如果不存在
					if (billtypeData == null || billtypeData.size() != 1) {
						return "1405103|缴款书样式不存在";
					} else {
						XMLData xmlData3 = (XMLData) billtypeData.get(0);
						// 缴款书样式ID
						billtype_id = xmlData3.get("chr_id").toString();
					}

					XMLData xmlVl = (XMLData) billtypeData.get(0);
					int iVerify_length = Util.ObjToInt(xmlVl
							.get("verify_length"), 0);
					int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);
					// inforows caps the detail count; a bill type with inforows 5 refuses a
					// message with six details.
					int inforows = Util.ObjToInt(xmlVl.get("inforows"), 0);
					if ((iBillnoLen <= 0) || (iBillnoLen <= iVerify_length))
						return "1405010|票据样式宽度设置有问题";

					// In this handler bill_no carries a full bill_length flow number followed by
					// the verify code, so its length must be bill_length plus verify_length. With
					// bill_length 8 and verify_length 2, a 10-character bill_no passes and its
					// first 8 characters become the flow number.
					if (!(bill_no.length() == iBillnoLen + iVerify_length))
						return "1405010|票号宽度不够";
					//如果缴款书行数大于样式行数 提示 
					if (inforows < detaillist.size())
						return "1405112|缴款书明细行数超出设定的缴款书最大行数";
					str_Flowbillno = bill_no.substring(0, iBillnoLen);
					//校验票号是否可用
					BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
					bo_Interface.setDao(dao);
					// Availability is checked against the collecting unit en_id.
					if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, en_id,
							str_Flowbillno)) {
						return "1405101|票号不可用";
					}
					
					//缴款书明细遍历
					for (int i=0;i<detaillist.size();i++){
						// Every detail must point back to the header through main_id equal to
						// chr_id, so details that belong to another record are refused.
						XMLData xmlInfo = (XMLData) detaillist.get(i);

						if (!chr_id.equals(xmlInfo.get("main_id")))
							return "1405010|明细的main_id不对";
						
						//项目编码，项目名称，收费金额
						String in_bis_code = Util.UIValueToDBValue(xmlInfo.get("in_bis_code"),"");
						String in_bis_name = Util.UIValueToDBValue(xmlInfo.get("in_bis_name"),"");
						String chargemoney = Util.UIValueToDBValue(xmlInfo.get("chargemoney"),"");

						//判断金额是否大于零
						double money=Util.ObjToFloat(chargemoney,0.0);
						// Refuses an item amount of 0 or any negative value, and also one as small
						// as 0.0005; 0.01 passes. The amount is read with ObjToFloat using a 0.0
						// default.
						if (MathTool.sub(money,0.0)<0.001 || MathTool.sub(0.0,money)==0)
							return "1405108|项目金额必须大于零";
						//check收费项目编码
						Sql = "select chr_id from ele_income_item where chr_code='"
							+ in_bis_code
							+ "'and chr_name='"
							+ in_bis_name
							+ "' and is_deleted=0 ";
						// The item must match both code and name on exactly one live income item.
						List itemData = dao.findBySql(Sql);
						// 项目不存在
						if (itemData == null || itemData.size() != 1) {
							return "1405106|收费项目不存在";
						} else {
							XMLData xmlData4 = (XMLData) itemData.get(0);
							// 收费项目ID
							ss_ItemId[i] = xmlData4.get("chr_id").toString();
							// Copies chr_id into incitemid on the lookup row only; the detail map
							// itself gets incitemid later from the unit-item match.
							xmlData4.put("incitemid",xmlData4.get("chr_id"));
						}	
						
						//判断是否存在重复项目编码
						for (int j=i+1;j<detaillist.size();j++){
							// Compares each detail with every later one, so a repeated in_bis_code
							// anywhere in the list is caught. The work grows with the square of
							// the detail count, which inforows bounds.
							XMLData xmlTmp_compare=(XMLData)detaillist.get(j);
							if (in_bis_code.equals(xmlTmp_compare.get("in_bis_code")))
								return "1405107|明细收费项目重复";
						}
					}
					
					// 判断单位是否拥有全部明细项目的收费权限
					String item_id = StringUtil.combineStringArray(ss_ItemId,",");
					// Commas are wrapped around both the id list and each item_id, so only whole
					// ids match. For the list "11,12" the text is ",11,12,", so item "11" (",11,")
					// is found and item "1" (",1,") is not. Only unit-item rows that are final
					// (isend=1), live, enabled and valid on the bank date count.
					String sql = "select chr_id from untax_unit_item \n"
									+" where ien_id='" + consign_ien_id + "'"
									+" and instr(','||'" + item_id + "'||',',','||item_id||',')>0"
									+" and isend=1"
									+" and is_deleted=0"
									+" and enabled=1 \n"
									+" and '"
									+bank_indate
									+"' between begin_time and end_time";
					// At least one unit-item row must come back. Each returned row must then pass
					// the consign authorisation (only when is_consign is "1"), the bill type link
					// and the receiver account link, and the first failure refuses the request.
					List lstUnitItem = dao.findBySql(sql);
					if (lstUnitItem != null && lstUnitItem.size() > 0) {
						XMLData xmlResult = null;

						for (int i = 0; i < lstUnitItem.size(); i++) {
							xmlResult = (XMLData) lstUnitItem.get(i);

							// 判断是否委托
							if (is_consign.equals("1")) {
								sql = "select null from untax_unititem_accredit \n"
											+ " where main_id='"
											+ Util.UIValueToDBValue(xmlResult
													.get("chr_id"), "-1") + "'\n"
											+ " and unit_id='" + consign_ien_id + "'";
								// Authorisation requires an untax_unititem_accredit row that ties
								// the unit item to the consigning unit.
								List lstTemp = dao.findBySql(sql);
								if (lstTemp == null || lstTemp.size() == 0)
									return "1405114|委托单位不符合单位项目条件";
							}
							// 判断缴款书类型
							sql = "select null from untax_unititem_billform \n"
									+ " where main_id='"
									+ Util.UIValueToDBValue(xmlResult.get("chr_id"),
											"-1") + "'\n"
									+ " and billtype_id='" + billtype_id + "'";
							// The unit item must list this bill type in untax_unititem_billform.
							List lstTemp = dao.findBySql(sql);
							if (lstTemp == null || lstTemp.size() == 0)
								return "1405110|缴款书样式不符合单位项目条件";
							// 判断收款账号
							sql = "select null from untax_unititem_bank a\n"
									+ " where main_id='"
									+ Util.UIValueToDBValue(xmlResult.get("chr_id"),
											"-1") + "'\n"
									+ " and account_id='" + receiver_id + "'";
							// The unit item must list the resolved receiver account id in
							// untax_unititem_bank.
							lstTemp = dao.findBySql(sql);
							if (lstTemp == null || lstTemp.size() == 0)
								return "1405111|收款账户不符合单位项目条件";
						}
					} else
						return "1405109|该单位没有部分项目的收费权限";
					
					// 添加主表数据
					sql = "insert into untax_collection\n"
						+ "  (set_year,\n"
						+ "   chr_id,\n"
						+ "   bill_no,flow_bill_no,\n"
						+ "   verify_no,\n"
						+ "   en_id,\n"
						+ "   consignee_en_id,\n"
						+ "   isnotice,\n"
						+ "   pm_id,\n"
						+ "   cheque_no,\n"
						+ "   makedate,\n"
						+ "   payer,\n"
						+ "   payeraccount,\n"
						+ "   payerbank,\n"
						+ "   receiverid,\n"
						+ "   receiver,\n"
						+ "   receiveraccount,\n"
						+ "   receiverbank,\n"
						+ "   isconsign,\n"
						+ "   receivetype,\n"
						+ "   inputername,\n"
						+ "   lateflag,\n"
						+ "   remark,\n"
						+ "   billtype_id,\n"
						+ "   consign_en_id,\n"
						+ "   paydate,\n"
						+ "   bank_indate,\n"
						+ "   bank_accdate,\n"
						+ "   is_handwork,\n"
						+ "   incomestatus,\n"
						+ "   rg_code,rcid,isend,\n"
						+ "   is_get,printflag,payflag,bank_supply_flag)  values("
						+ set_year
						+ ",\n"
						+ "         '"
						+ chr_id
						+ "',\n"
						+ "         '"
						+ bill_no
						+ "','"
						+ str_Flowbillno
						+ "',\n"
						+ "         '"
						+ verify_no
						+ "',\n"
						+ "         '"
						+ en_id
						+ "',\n"
						+ "         '"
						+ consign_ien_id
						+ "',\n"
						+ "         '"
						+ is_notice
						+ "',\n"
						+ "         '"
						+ pm_id
						+ "',\n"
						+ "         '"
						+ cheque_no
						+ "',\n"
						+ "         '"
						+ makedate
						+ "',\n"
						+ "         '"
						+ payer
						+ "',\n"
						+ "         '"
						+ payeraccount
						+ "',\n"
						+ "         '"
						+ payerbank
						+ "',\n"
						+ "         '"
						+ receiver_id
						+ "',\n"
						+ "         '"
						+ receiver
						+ "',\n"
						+ "         '"
						+ receiveraccount
						+ "',\n"
						+ "         '"
						+ receiverbank
						+ "',\n"
						+ "         " 
						+ is_consign
						+ ",\n"
						+ "         1,\n"
						+ "         '"
						+ inputername
						+ "',\n"
						+ "         1,\n"
						+ "         '"
						+ remark
						+ "',\n"
						+ "         '"
						+ billtype_id
						+ "',\n"
						+ "         '"
						+ en_id
						+ "',\n"
						+ "         '"
						+ bank_indate
						+ "',\n"
						+ "         '"
						+ bank_indate
						+ "',\n"
						+ "         '"
						+ bank_indate
						+ "',\n"
						+ "         1,\n"
						+ "         " 
						+ incomestatus
						+ ",\n"
						+ "         '"
						+ rg_code
						+ "','"
						+ business_id
						+ "',\n"
						+ "         1,1,1,1,1)";
					// set_year, is_consign and incomestatus are written without quotes, so they
					// must be numeric text. receivetype is 1 here. en_id fills both en_id and
					// consign_en_id, and the consigning unit fills consignee_en_id. The five
					// trailing 1s set isend, is_get, printflag, payflag and bank_supply_flag, so
					// the row counts as paid and bank-entered; CancelPayee deletes such rows, and
					// BillErase allows them to be voided.
					dao.executeBySql(sql);

					//添加从表数据
					for (int i = 0; i < detaillist.size(); i++) {
						XMLData data = (XMLData) detaillist.get(i);
						// 匹配项目ID
						sql = "select a.chr_id,a.item_id from untax_unit_item a,ele_income_item b\n"
									+ " where a.item_id=b.chr_id"
									+ " and ien_id='"	+ consign_ien_id + "'"
									+ " and b.chr_code='"+ Util.UIValueToDBValue(data.get("in_bis_code"),"") + "'"
									+" and a.isend=1 and a.is_deleted=0 and a.enabled=1 \n"
									+ " and '"								
									+bank_indate
									+"' between a.begin_time and a.end_time";
						// Matches each detail's unit item again by consigning unit, item code and
						// bank date. When a row is found, unititem_id and incitemid are written
						// into the request's own detail map; otherwise the insert uses whatever
						// incitemid the detail carried.
						List lUnitItem = dao.findBySql(sql);
						if (lUnitItem != null && lUnitItem.size() > 0) {
							XMLData xmlUnitItem = (XMLData) lUnitItem.get(0);
							data.put("unititem_id", xmlUnitItem.get("chr_id"));
							data.put("incitemid", xmlUnitItem.get("item_id"));
						}

						// 插入从表
						sql = "insert into untax_collectiondetail\n" 
							+ " (CHR_ID,MAIN_ID,INCITEMID,MEASURE,CHARGENUM,CHARGESTANDARD,CHARGEMONEY,ITEM_CHKCODE,UNITITEM_ID)\n" 
							+ "values('"
							+ Util.UIValueToDBValue(data.get("chr_id"), "")
							+ "',\n'"
							+ Util.UIValueToDBValue(data.get("main_id"), "")
							+ "',\n'"
							+ Util.UIValueToDBValue(data.get("incitemid"), "")
							+ "',\n'"
							+ Util.UIValueToDBValue(data.get("measure"), "")
							+ "',\n"
							+ Util.UIValueToDBValue(data.get("chargenum"), "1")
							+ ",\n'"
							+ Util.UIValueToDBValue(data.get("chargestandard"),"")
							+ "',\n"
							+ Util.UIValueToDBValue(data.get("chargemoney"), "0")
							+ ",\n'"
							+ Util.UIValueToDBValue(data.get("item_chkcode"), "")
							+ "',\n'"
							+ Util.UIValueToDBValue(data.get("unititem_id"), "")
							+ "')";
						// Detail rows go in one at a time after the main row, using the chr_id and
						// main_id from the message. chargenum defaults to 1 and chargemoney to 0
						// when absent.
						dao.executeBySql(sql);
					}
				}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	/**
	 * Follows the same steps and checks as RenewConfirm with its own reply codes. It differs in
	 * three ways: an unknown bank user is not refused on its own, the bill-issuing unit is
	 * resolved from the bank code before the try block, and bill-number availability is checked
	 * against that unit instead of the collecting unit. The main row is also inserted with
	 * receivetype 0.
	 */
	public String AssistConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");

		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		//明细
		List detaillist=(List)xmlBody.get("detaillist");
		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");	
		String makedate = Util.UIValueToDBValue(main.get("makedate"),"");
		
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"),"");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"),"");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");	
		String cheque_no = Util.UIValueToDBValue(main.get("cheque_no"), "");
		String incomestatus = Util.UIValueToDBValue(main.get("incomestatus"),"");

		String bank_intime = Util.UIValueToDBValue(main.get("bank_indate"), "");
		// 由DATETIME 转成 DATE
		String bank_indate = bank_intime.substring(0, 10);
		String payer = Util.UIValueToDBValue(main.get("payer"),"");
		String payerbank = Util.UIValueToDBValue(main.get("payerbank"),"");
		String payeraccount = Util.UIValueToDBValue(main.get("payeraccount"),"");
		
		String receiver = Util.UIValueToDBValue(main.get("receiver"), "");
		String receiverbank = Util.UIValueToDBValue(main.get("receiverbank"), "");
		String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
		
		String verify_no = Util.UIValueToDBValue(main.get("verify_no"),"");
		String rg_code = Util.UIValueToDBValue(main.get("rg_code"), "");

		String inputername = Util.UIValueToDBValue(main.get("inputername"), "");
		String is_consign = Util.UIValueToDBValue(main.get("is_consign"), "");
		
		String req_billtype_code = Util.UIValueToDBValue(main.get("req_billtype_code"), "");
		String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
		String remark = Util.UIValueToDBValue(main.get("remark"), "");

		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String route_user_code = Util.UIValueToDBValue(main.get("route_user_code"), "");
		String license = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");

		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		
		String pm_id = "";
		String billtype_id = "";		//票据样式ID
		String str_Flowbillno = "";		//流水票号
		String en_id = "";				//执收单位
		String consign_ien_id = "";		//委托单位
		String receiver_id = "";		//收款账户
		// One slot per detail row, filled in detail order with the resolved income item ids.
		String[] ss_ItemId = new String[detaillist.size()];
		String is_notice = "0";

		// 票据用票单位
		String bill_ien_id = getIenidFromBankCode(exc_bankcode);
		// A missing bill-issuing unit stops the request before any pay mode or unit lookup.
		if(bill_ien_id.equals(""))
			return "1406010|用票单位不存在";

		try {
				// 通过支付方式，获取支付方式ID
				Sql = "select chr_id from ele_untaxpaymode where chr_code='"
						+ pm_code + "'and is_deleted=0 ";
				// Pay mode lookup, as in RenewConfirm; zero or duplicate rows refuse the request.
				List paymodeData = dao.findBySql(Sql);
				// 如果不存在
				if (paymodeData == null || paymodeData.size() != 1) {
					return "1406105|结算方式不存在";
				} else {
					XMLData xmlData = (XMLData) paymodeData.get(0);
					// 结算方式ID
					pm_id = xmlData.get("chr_id").toString();
				}
				
				// 通过执收单位编码，获取执收单位ID
				Sql = "select chr_id from ele_income_enterprise where chr_code='"
						+ ien_code + "'and is_deleted=0 ";
				// 如果不存在
				List enData = dao.findBySql(Sql);
				// The collecting unit must be unique and live; its id is written as en_id and
				// consign_en_id.
				if (enData == null || enData.size() != 1) {
					return "1406102|执收单位不存在";
				} else {
					XMLData xmlData1 = (XMLData) enData.get(0);
					// 执收单位ID
					en_id = xmlData1.get("chr_id").toString();
					
					//如果是委托收款，通过委托单位编码，获取委托单位ID
					if(is_consign.equals("0"))
						consign_ien_id=en_id;
					else{
						Sql = "select chr_id from ele_income_enterprise where chr_code='"
							+ consign_ien_code + "'and is_deleted=0 ";
						// Used only when is_consign is not "0"; the consigning unit must then
						// resolve to exactly one enterprise.
						List cenData = dao.findBySql(Sql);
						if (cenData == null || cenData.size() != 1) {
							return "1406113|委托单位不存在";
						}else{
							XMLData xmlData2 = (XMLData) cenData.get(0);
							// 委托单位ID
							consign_ien_id = xmlData2.get("chr_id").toString();
						}
					}
					//查找收款人账号
					Sql = "select cd.chr_id \n"
						+ "  from VW_UNTAX_RECEIVERACCOUNT cd \n"
						+ "  where  cd.account_no='"
						+ receiveraccount
						+ "'\n"
						+ "  and  cd.account_name='"
						+ receiver
						+ "'\n"
						+ "  and  cd.bank_name='"
						+ receiverbank
						+ "'\n"
						+"   and cd.is_deleted=0" ;
					// The account must match number, name and bank name together.
					List receiverData = dao.findBySql(Sql);
					if (receiverData == null || receiverData.size() != 1) {
						return "1406104|收款账户不存在";
					} else {
						XMLData xmlData2 = (XMLData) receiverData.get(0);
						// 收款银行帐户id
						receiver_id = xmlData2.get("chr_id").toString();
					}

					// 通过收款账户，获取收款银行
					XMLData xmlBank = this.getSendBankCode_Collect(receiver_id);
					if(xmlBank!=null && xmlBank.size()>0){
						String excbankcode=Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
						// The receiver account's bank must be the caller's bank.
						if(!excbankcode.equals(exc_bankcode))
							return "1406002|不是本银行数据";
					}else
						return "1406002|接收的银行实收数据，未找到对应收款银行";
					
					//获取票据样式，验证码长度，票号长度
					Sql = "select chr_id,verify_length,bill_length,inforows from untax_billname where chr_code='"
							+ billtype_code
							+ "'and is_deleted=0 ";
					List billtypeData = dao.findBySql(Sql);
		
					// 如果不存在
					if (billtypeData == null || billtypeData.size() != 1) {
						return "1406103|缴款书样式不存在";
					} else {
						XMLData xmlData3 = (XMLData) billtypeData.get(0);
						// 缴款书样式ID
						billtype_id = xmlData3.get("chr_id").toString();
					}

					XMLData xmlVl = (XMLData) billtypeData.get(0);
					int iVerify_length = Util.ObjToInt(xmlVl
							.get("verify_length"), 0);
					int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);
					int inforows = Util.ObjToInt(xmlVl.get("inforows"), 0);
					if ((iBillnoLen <= 0) || (iBillnoLen <= iVerify_length))
						return "1406010|票据样式宽度设置有问题";

					// As in RenewConfirm, bill_no must be bill_length plus verify_length
					// characters long, and its first bill_length characters form the flow number.
					if (!(bill_no.length() == iBillnoLen + iVerify_length))
						return "1406010|票号宽度不够";
					//如果缴款书行数大于样式行数 提示 
					if (inforows < detaillist.size())
						return "1406112|缴款书明细行数超出设定的缴款书最大行数";
					str_Flowbillno = bill_no.substring(0, iBillnoLen);
					//校验票号是否可用
					BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
					bo_Interface.setDao(dao);
					// Here availability is checked for the bill-issuing unit found from the bank
					// code, not for en_id.
					if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id,
							str_Flowbillno)) {
						return "1406101|票号不可用";
					}
					
					//缴款书明细遍历
					for (int i=0;i<detaillist.size();i++){
						XMLData xmlInfo = (XMLData) detaillist.get(i);
						
						// Each detail's main_id must equal the header chr_id.
						if (!chr_id.equals(xmlInfo.get("main_id")))
							return "1406010|明细的main_id不对";
						
						//项目编码，项目名称，收费金额
						String in_bis_code = Util.UIValueToDBValue(xmlInfo.get("in_bis_code"),"");
						String in_bis_name = Util.UIValueToDBValue(xmlInfo.get("in_bis_name"),"");
						String chargemoney = Util.UIValueToDBValue(xmlInfo.get("chargemoney"),"");

						//判断金额是否大于零
						double money=Util.ObjToFloat(chargemoney,0.0);
						// The same positive-amount rule as RenewConfirm: 0, negatives and 0.0005
						// are refused.
						if (MathTool.sub(money,0.0)<0.001 || MathTool.sub(0.0,money)==0)
							return "1406108|项目金额必须大于零";
						
						//check收费项目编码
						Sql = "select chr_id from ele_income_item where chr_code='"
							+ in_bis_code
							+ "'and chr_name='"
							+ in_bis_name
							+ "' and is_deleted=0 ";
						List itemData = dao.findBySql(Sql);
						// 项目不存在
						if (itemData == null || itemData.size() != 1) {
							return "1406106|收费项目不存在";
						} else {
							XMLData xmlData4 = (XMLData) itemData.get(0);
							// 收费项目ID
							ss_ItemId[i] = xmlData4.get("chr_id").toString();
							xmlData4.put("incitemid",xmlData4.get("chr_id"));
						}	
						
						//判断是否存在重复项目编码
						for (int j=i+1;j<detaillist.size();j++){
							XMLData xmlTmp_compare=(XMLData)detaillist.get(j);
							// Any later detail with the same item code refuses the whole message.
							if (in_bis_code.equals(xmlTmp_compare.get("in_bis_code")))
								return "1406107|存在明细收费项目重复";
						}
					}
					
					// 判断单位是否拥有全部明细项目的收费权限
					String item_id = StringUtil.combineStringArray(ss_ItemId,",");
					// Comma-wrapped id matching as in RenewConfirm; a unit item counts only when
					// final, live, enabled and valid on the bank date.
					String sql = "select chr_id from untax_unit_item \n"
									+" where ien_id='" + consign_ien_id + "'"
									+" and instr(','||'" + item_id + "'||',',','||item_id||',')>0"
									+" and isend=1"
									+" and is_deleted=0"
									+" and enabled=1 \n"
									+" and '"
									+bank_indate
									+"' between begin_time and end_time";
					// An empty result refuses the message; otherwise each returned unit item must
					// pass the consign, bill type and account link checks.
					List lstUnitItem = dao.findBySql(sql);
					if (lstUnitItem != null && lstUnitItem.size() > 0) {
						XMLData xmlResult = null;

						for (int i = 0; i < lstUnitItem.size(); i++) {
							xmlResult = (XMLData) lstUnitItem.get(i);

							// 判断是否委托
							if (is_consign.equals("1")) {
								sql = "select null from untax_unititem_accredit \n"
											+ " where main_id='"
											+ Util.UIValueToDBValue(xmlResult
													.get("chr_id"), "-1") + "'\n"
											+ " and unit_id='" + consign_ien_id + "'";
								List lstTemp = dao.findBySql(sql);
								if (lstTemp == null || lstTemp.size() == 0)
									return "1406114|委托单位不符合单位项目条件";
							}
							// 判断缴款书类型
							sql = "select null from untax_unititem_billform \n"
									+ " where main_id='"
									+ Util.UIValueToDBValue(xmlResult.get("chr_id"),
											"-1") + "'\n"
									+ " and billtype_id='" + billtype_id + "'";
							List lstTemp = dao.findBySql(sql);
							if (lstTemp == null || lstTemp.size() == 0)
								return "1406110|缴款书样式不符合单位项目条件";
							// 判断收款账号
							sql = "select null from untax_unititem_bank a\n"
									+ " where main_id='"
									+ Util.UIValueToDBValue(xmlResult.get("chr_id"),
											"-1") + "'\n"
									+ " and account_id='" + receiver_id + "'";
							lstTemp = dao.findBySql(sql);
							if (lstTemp == null || lstTemp.size() == 0)
								return "1406111|收款账户不符合单位项目条件";
						}
					} else
						return "1406109|该单位没有部分项目的收费权限";
					
					// 主表插入语句
					sql = "insert into untax_collection\n"
						+ "  (set_year,\n"
						+ "   chr_id,\n"
						+ "   bill_no,flow_bill_no,\n"
						+ "   verify_no,\n"
						+ "   en_id,\n"
						+ "   consignee_en_id,\n"
						+ "   isnotice,\n"
						+ "   pm_id,\n"
						+ "   cheque_no,\n"
						+ "   makedate,\n"
						+ "   payer,\n"
						+ "   payeraccount,\n"
						+ "   payerbank,\n"
						+ "   receiverid,\n"
						+ "   receiver,\n"
						+ "   receiveraccount,\n"
						+ "   receiverbank,\n"
						+ "   isconsign,\n"
						+ "   receivetype,\n"
						+ "   inputername,\n"
						+ "   lateflag,\n"
						+ "   remark,\n"
						+ "   billtype_id,\n"
						+ "   consign_en_id,\n"
						+ "   paydate,\n"
						+ "   bank_indate,\n"
						+ "   bank_accdate,\n"
						+ "   is_handwork,\n"
						+ "   incomestatus,\n"
						+ "   rg_code,rcid,isend,\n"
						+ "   is_get,printflag,payflag,bank_supply_flag)  values("
						+ set_year
						+ ",\n"
						+ "         '"
						+ chr_id
						+ "',\n"
						+ "         '"
						+ bill_no
						+ "','"
						+ str_Flowbillno
						+ "',\n"
						+ "         '"
						+ verify_no
						+ "',\n"
						+ "         '"
						+ en_id
						+ "',\n"
						+ "         '"
						+ consign_ien_id
						+ "',\n"
						+ "         '"
						+ is_notice
						+ "',\n"
						+ "         '"
						+ pm_id
						+ "',\n"
						+ "         '"
						+ cheque_no
						+ "',\n"
						+ "         '"
						+ makedate
						+ "',\n"
						+ "         '"
						+ payer
						+ "',\n"
						+ "         '"
						+ payeraccount
						+ "',\n"
						+ "         '"
						+ payerbank
						+ "',\n"
						+ "         '"
						+ receiver_id
						+ "',\n"
						+ "         '"
						+ receiver
						+ "',\n"
						+ "         '"
						+ receiveraccount
						+ "',\n"
						+ "         '"
						+ receiverbank
						+ "',\n"
						+ "         " 
						+ is_consign
						+ ",\n"
						+ "         0,\n"
						+ "         '"
						+ inputername
						+ "',\n"
						+ "         1,\n"
						+ "         '"
						+ remark
						+ "',\n"
						+ "         '"
						+ billtype_id
						+ "',\n"
						+ "         '"
						+ en_id
						+ "',\n"
						+ "         '"
						+ bank_indate
						+ "',\n"
						+ "         '"
						+ bank_indate
						+ "',\n"
						+ "         '"
						+ bank_indate
						+ "',\n"
						+ "         1,\n"
						+ "         " 
						+ incomestatus
						+ ",\n"
						+ "         '"
						+ rg_code
						+ "','"
						+ business_id
						+ "',\n"
						+ "         1,1,1,1,1)";
					// Same column list as RenewConfirm, except that receivetype is written as 0;
					// payflag, printflag and bank_supply_flag are still set to 1.
					dao.executeBySql(sql);

					//添加缴款书明细数据
					for (int i = 0; i < detaillist.size(); i++) {
						XMLData data = (XMLData) detaillist.get(i);
						// 匹配项目ID
						sql = "select a.chr_id,a.item_id from untax_unit_item a,ele_income_item b\n"
									+ " where a.item_id=b.chr_id"
									+ " and ien_id='" + consign_ien_id + "'"
									+ " and b.chr_code='"
									+ Util.UIValueToDBValue(data.get("in_bis_code"),"")
									+ "' and a.isend=1 and a.is_deleted=0 and a.enabled=1 \n"
									+ " and '"								
									+bank_indate
									+ "' between a.begin_time and a.end_time";								
						// Resolves each detail's unit item and income item for the consigning
						// unit, and stores the result in the request's detail map before the
						// insert.
						List lUnitItem = dao.findBySql(sql);
						if (lUnitItem != null && lUnitItem.size() > 0) {
							XMLData xmlUnitItem = (XMLData) lUnitItem.get(0);
							data.put("unititem_id", xmlUnitItem.get("chr_id"));
							data.put("incitemid", xmlUnitItem.get("item_id"));
						}

						// 插入从表
						sql = "insert into untax_collectiondetail\n" 
							+ " (CHR_ID,MAIN_ID,INCITEMID,MEASURE,CHARGENUM,CHARGESTANDARD,CHARGEMONEY,ITEM_CHKCODE,UNITITEM_ID)\n" 
							+ "values('"
							+ Util.UIValueToDBValue(data.get("chr_id"), "")
							+ "',\n'"
							+ Util.UIValueToDBValue(data.get("main_id"), "")
							+ "',\n'"
							+ Util.UIValueToDBValue(data.get("incitemid"), "")
							+ "',\n'"
							+ Util.UIValueToDBValue(data.get("measure"), "")
							+ "',\n"
							+ Util.UIValueToDBValue(data.get("chargenum"), "1")
							+ ",\n'"
							+ Util.UIValueToDBValue(data.get("chargestandard"),"")
							+ "',\n"
							+ Util.UIValueToDBValue(data.get("chargemoney"), "0")
							+ ",\n'"
							+ Util.UIValueToDBValue(data.get("item_chkcode"), "")
							+ "',\n'"
							+ Util.UIValueToDBValue(data.get("unititem_id"), "")
							+ "')";
						// One insert per detail, made after the main row exists.
						dao.executeBySql(sql);
					}
				}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	/**
	 * Replaces a collection's bill number with a newly printed one. It checks the bank user, the
	 * bill-issuing unit, the bill type's length settings and the availability of the new number,
	 * then finds the collection by its current number and checks its receiver account's bank. It
	 * finally writes the new number, the flow number, the print flag and time, and isend=1.
	 */
	public String BillPrint(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no= Util.UIValueToDBValue(main.get("bill_no"), "");
		String new_bill_no= Util.UIValueToDBValue(main.get("new_bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if(exc_bankcode.equals(""))
			return "1405002|接收的银行用户编码未找到对应收款银行";
		
		// The unit issuing the new bill comes from the bank code; availability is checked for that
		// unit.
		String bill_ien_id = getIenidFromBankCode(exc_bankcode);
		if(bill_ien_id.equals(""))
			return "1407010|用票单位不存在";
		
		String billtype_id = "";

		try {				
				//获取票据样式和验证码长度，设置票据长度，取票号
				Sql = "select chr_id,verify_length,bill_length,inforows from untax_billname where chr_code='"
						+ billtype_code
						+ "'and is_deleted=0 ";
				// The bill type code both defines the number lengths and, in the collection query
				// below, filters the collection.
				List billtypeData = dao.findBySql(Sql);
				// 如果不存在
				if (billtypeData == null || billtypeData.size() != 1) {
					return "1407010|票据样式不存在";
				} else {
					XMLData xmlbillData = (XMLData) billtypeData.get(0);
					// 缴款书样式ID
					billtype_id = xmlbillData.get("chr_id").toString();
				}	
				
				XMLData xmlVl = (XMLData) billtypeData.get(0);
				int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0);
				int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);
				if ((iBillnoLen <= 0)||(iBillnoLen <= iVerify_length))
					return "1407010|票据样式宽度设置有问题";
				
				// new_bill_no must be exactly bill_length characters, and its flow number is the
				// first bill_length minus verify_length characters, as in RequisitionConfirm.
				if (!(new_bill_no.length() == iBillnoLen))
					return "1407010|票号宽度不够";
				String str_Flowbillno = new_bill_no.substring(0, iBillnoLen - iVerify_length);
				
				//校验票号是否可用
				BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
				bo_Interface.setDao(dao);
				// Availability is checked before the collection is looked up, so a request with an
				// unusable new number reports that problem even when the collection is also
				// missing.
				if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id,
						str_Flowbillno)) {
					return "1407004|票号不可用";
				}
				
				// 通过缴款书查询缴款书信息 是否存在
				Sql = "select a.payflag,a.chr_id,a.verify_no,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney from untax_collection a,untax_billname b where a.billtype_id=b.chr_id and a.bill_no='"
						+ bill_no
						+ "' and b.chr_code='"
						+ billtype_code
						+ "'"
						+" and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
						+ set_year
						+ "' and a.chr_id='"
						+ chr_id
						+ "'";
				// The collection is found by its current bill_no and chr_id, and must be neither
				// deleted nor voided.
				List collectionData = dao.findBySql(Sql);
				
				// 判断缴款书是否存在
				if (collectionData == null || collectionData.size() != 1) {
					return "1407005|缴款书不存在";
				}
				// 取缴款书信息
				XMLData xmlData = (XMLData) collectionData.get(0);
				String receiverid= xmlData.get("receiverid").toString();
				// 通过收款账户，获取收款银行
				XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
				if(xmlBank!=null && xmlBank.size()>0){
					String excbankcode=Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
					if(!excbankcode.equals(exc_bankcode))
						//不是本银行数据
						return "1407010|不是本银行数据";
				}else
					return "1407010|接收的银行实收数据，未找到对应收款银行";
				
							
				// 更新主表
				Sql = "update untax_collection\n"
							+ "   set bill_no='"+ new_bill_no + "',flow_bill_no='"+ str_Flowbillno + "',\n"
							+ "   printflag=1,printdate='" + DateTimeUtils.getNowStrTime()	+ "',isend=1"
							+ " where chr_id='" + chr_id + "'";
				// printdate is taken from DateTimeUtils.getNowStrTime when the call runs.
				dao.executeBySql(Sql);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	/**
	 * Voids a collection at the bank's request. The row must exist, must be bank-entered
	 * (bank_supply_flag other than "0"), must not be reconciled (check_flag other than "1") and
	 * must belong to the caller's bank; it is then flagged EraseFlag=1 with the current time.
	 */
	public String BillErase(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no= Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		if(exc_bankcode.equals(""))
			//接收的银行用户编码未找到对应收款银行
			return "1405002|接收的银行用户编码未找到对应收款银行";

		try {
			// 通过缴款书查询缴款书信息 是否存在
			Sql = "select a.payflag,a.chr_id,a.verify_no,a.bank_supply_flag,a.check_flag,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney from untax_collection a,untax_billname b where a.billtype_id=b.chr_id and a.bill_no='"
					+ bill_no
					+ "' and b.chr_code='"
					+ billtype_code
					+ "'"
					+" and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.chr_id='"
					+ chr_id
					+ "'";
			// This select keeps only rows with eraseflag=0, so voiding the same collection a
			// second time reports it as missing.
			List collectionData = dao.findBySql(Sql);
			
			// 判断缴款书是否存在
			if (collectionData == null || collectionData.size() != 1) {
				return "1408005|缴款书不存在";
			}
			// 取缴款书信息
			XMLData xmlData = (XMLData) collectionData.get(0);
			// Only bank-entered rows may be voided through this path; a flag of "0" refuses the
			// request.
			if (xmlData.get("bank_supply_flag").equals("0")){
				//该缴款书不是银行补录或代收的数据，银行不能作废
				return "1408010|该缴款书不是银行补录或代收的数据，银行不能作废";
			}
			
			// A reconciled collection cannot be voided.
			if (xmlData.get("check_flag").equals("1")){
				//缴款书已对账，不能作废
				return "1408004|缴款书已对账，不能作废";
			}
			
			String receiverid= xmlData.get("receiverid").toString();
			// 通过收款账户，获取收款银行
			XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
			if(xmlBank!=null && xmlBank.size()>0){
				String excbankcode=Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
				if(!excbankcode.equals(exc_bankcode))
					// 不是本银行数据
					return "1408002|不是本银行数据";
			}else
				return "1408002|接收的银行实收数据，未找到对应收款银行";
						
			//修改缴款书为作废
			Sql = "update untax_collection\n"
				+ "   set EraseFlag=1,EraseDate='"+ DateTimeUtils.getNowStrTime()+ "'\n"
				+ " where chr_id='"+ chr_id + "'";
			// Voiding only sets a flag and a time; the row and its details stay in place.
			dao.executeBySql(Sql);
		} catch (Exception e) {
			throw e;
		}
		
		 return result;
	}
	/**
	 * Reverses a payment. Once the row exists, is not reconciled and belongs to the caller's bank,
	 * a row the bank entered itself (bank_supply_flag "1") is deleted together with its details.
	 * Any other row goes back to unpaid, with reconciliation cleared on the main row and its
	 * details.
	 */
	public String CancelPayee(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no= Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		
		if(exc_bankcode.equals(""))
			//接收的银行用户编码未找到对应收款银行
			return "1409002|接收的银行用户编码未找到对应收款银行";

		try {
			// 通过缴款书查询缴款书信息 是否存在
			Sql = "select a.payflag,a.chr_id,a.verify_no,a.bank_supply_flag,a.check_flag,a.receiverid,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney from untax_collection a,untax_billname b where a.billtype_id=b.chr_id and a.bill_no='"
					+ bill_no
					+ "' and b.chr_code='"
					+ billtype_code
					+ "'"
					+" and a.is_deleted=0 and a.eraseflag=0 and a.set_year='"
					+ set_year
					+ "' and a.chr_id='"
					+ chr_id
					+ "'";
			// The row must exist, and neither deleted nor voided rows qualify.
			List collectionData = dao.findBySql(Sql);
			
			// 判断缴款书是否存在
			if (collectionData == null || collectionData.size() != 1) {
				return "1409005|缴款书不存在";
			}
			// 取缴款书信息
			XMLData xmlData = (XMLData) collectionData.get(0);
			// Reconciled rows are refused before the bank check.
			if (xmlData.get("check_flag").equals("1")){
				//缴款书已对账，不能撤销收款
				return "1409004|缴款书已对账，不能撤销收款";
			}	
			
			String receiverid= xmlData.get("receiverid").toString();
			// 通过收款账户，获取收款银行
			XMLData xmlBank = this.getSendBankCode_Collect(receiverid);
			if(xmlBank!=null && xmlBank.size()>0){
				String excbankcode=Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
				if(!excbankcode.equals(exc_bankcode))
					return "1409002|不是本银行数据";
				}else
					return "1409002|接收的银行实收数据，未找到对应收款银行";
			
			// 银行业务补录的 全部删除
			if (xmlData.get("bank_supply_flag").equals("1")) {
				// Details are deleted before the main row, so no detail row is left pointing at a
				// deleted main_id.
				Sql = " delete untax_collectiondetail where  main_id='" + chr_id + "' ";
				dao.executeBySql(Sql);

				Sql = " delete untax_collection where  chr_id='" + chr_id + "' ";
				dao.executeBySql(Sql);
			} else {
				// 更新主表
				Sql = " update untax_collection set payflag=0,incomestatus=1,check_flag=0 where chr_id='"
						+ chr_id + "' ";
				// Resets payflag to 0, incomestatus to 1 and check_flag to 0 on the main row; the
				// details are cleared next.
				dao.executeBySql(Sql);

				// 清除明细对账标志
				Sql = " update untax_collectiondetail set check_flag=0 where main_id='"
						+ chr_id + "' ";
				// Clears check_flag on every detail of the collection so that a later
				// reconciliation can flag them again.
				dao.executeBySql(Sql);
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	
	/**
	 * Registers a pending income, meaning money received without a matching collection. It refuses
	 * an existing chr_id, resolves the pay mode and receiver account, checks the account's bank
	 * against the caller's, requires a non-empty amount and inserts one untax_nosource row.
	 * Returns "" or "code|message".
	 */
	public String PutNosource(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		
		//付款人信息
		String payer=Util.UIValueToDBValue(main.get("payer"), "");
		String payerbank=Util.UIValueToDBValue(main.get("payerbank"),"");
		String payeraccount=Util.UIValueToDBValue(main.get("payeraccount"),"");
		
		String receiver = Util.UIValueToDBValue(main.get("receiver"), "");
		String receiverbank = Util.UIValueToDBValue(main.get("receiverbank"), "");
		String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");	
		//收款时间 收款原因 结算方式 金额 备注
		String eventtime = Util.UIValueToDBValue(main.get("eventtime"), "");
		String eventaddress= Util.UIValueToDBValue(main.get("eventaddress"), "");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
		
		String checkmoney = Util.UIValueToDBValue(main.get("checkmoney"), "");
		String remark = Util.UIValueToDBValue(main.get("remark"), "");
		
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_user = Util.UIValueToDBValue(xmlHead.get("user_code"), "");
		String exc_bankcode = getBankcodeFromUsercode(bank_user);
		
		if(exc_bankcode.equals("")){
			//接收的银行用户编码未找到对应收款银行
			return "1410002|接收的银行用户编码未找到对应收款银行";
		}
		String pm_id = "";
		String receiver_id = "";

		try {
			//检查待查收入是否存在
			Sql = " select 1 from untax_nosource t "
				+ " where t.chr_id = '"	+ chr_id + "'";
			// Any row with this chr_id counts as existing, so a repeated message is refused.
			List nosourceData = dao.findBySql(Sql);
			if(nosourceData!=null && nosourceData.size()>0){
				// 判断待查收入是否存在，存在为错
				return "1410005|待查收入已存在";
			}

			// 通过结算方式，获取支付方式ID
			Sql = "select chr_id from ele_untaxpaymode where chr_code='"
					+ pm_code + "'and is_deleted=0 ";
			// The pay mode must resolve to exactly one live row.
			List paymodeData = dao.findBySql(Sql);
			if (paymodeData == null || paymodeData.size() != 1) {
				return "1410010|结算方式不存在";
			} else {
				XMLData xmlData = (XMLData) paymodeData.get(0);
				pm_id = xmlData.get("chr_id").toString();
			}
			
			//查找收款人账号			
			Sql = "select cd.chr_id \n"
					+ "  from VW_UNTAX_RECEIVERACCOUNT cd \n"
					+ "  where  cd.account_no='"
					+ receiveraccount
					+ "'\n"
					+ "  and  cd.account_name='"
					+ receiver
					+ "'\n"
					+ "  and  cd.bank_name='"
					+ receiverbank
					+ "'\n"
					+"   and cd.is_deleted=0" ;

			// The account must match number, name and bank name together, and its id is stored as
			// receiverid.
			List receiverData = dao.findBySql(Sql);
			if (receiverData == null || receiverData.size() != 1) {			
				return "1410010|收款账户不存在";
			} else {
				XMLData xmlData = (XMLData) receiverData.get(0);
				// 收款银行帐户id
				receiver_id = xmlData.get("chr_id").toString();
			}

			// 通过收款账户，获取收款银行
			XMLData xmlBank = this.getSendBankCode_Collect(receiver_id);
			// A pending income can only be registered against an account of the caller's bank.
			if(xmlBank!=null && xmlBank.size()>0){
				String excbankcode=Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
				if(!excbankcode.equals(exc_bankcode))
					return "1410002|不是本银行数据";
			}else
				return "1410002|接收的银行实收数据，未找到对应收款银行";
			
			//金额为空处理
			if(checkmoney.equals("")) 
				return "1410010|金额为空";
			
			// 支付方式为空时取第一个非现金的支付方式
			if(pm_id.equals("")){
				// When pm_id is still empty, the first non-cash pay mode returned by the query is
				// used; if none exists, pm_id stays empty.
				Sql = "select chr_id from ele_untaxpaymode where is_deleted=0 and is_cash=0 ";
				List lData = dao.findBySql(Sql);
				if(lData!=null && lData.size() > 0){
					pm_id=((XMLData) lData.get(0)).get("chr_id").toString();
				}
			}

			// 添加待查收入信息
			Sql = "insert into untax_nosource\n"
				+ "  (chr_id, payer, payerbank, payeraccount, receiverid,receiver,receiverbank,receiveraccount,eventtime,eventaddress,pm_id,checkmoney,remark)\n"
				+ "  values\n"
				+ "  ('" + chr_id 			+ "', '" + payer 		+ "','" + payerbank + "','" +payeraccount+ "', \n"
				+ " \t'" + receiver_id + "', '" + receiver + "','"+receiverbank+ "','"+receiveraccount+"', \n"
				+ "   '" + eventtime  + "','" + eventaddress+"','" +pm_id+ "','"+checkmoney+"','"+remark+"')";
			// checkmoney is inserted as quoted text exactly as received, together with the event
			// time and address.
			dao.executeBySql(Sql);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	/**
	 * Deletes a pending income when it exists, belongs to the caller's bank, is not yet bound to a
	 * collection, and the message amount exactly equals the stored checkmoney.
	 */
	public String CancelNosource(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		// Parsed for the exact comparison with the stored amount.
		double checkmoney = MathTool.parse(Util.UIValueToDBValue(main.get("checkmoney"), ""));
		String remark = Util.UIValueToDBValue(main.get("remark"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String pm_id = "";
		String receiver_id = "";

		try {
			//检查待查收入是否存在
			String exc_bankcode = getBankcodeFromUsercode(Util.UIValueToDBValue(xmlHead.get("user_code"), ""));
			Sql = " select is_collect,checkmoney,receiverid from untax_nosource t "
				+ " where t.chr_id = '"	+ chr_id + "'";
			// Exactly one row must exist for chr_id.
			List nosourceData = dao.findBySql(Sql);
			// 判断待查收入是否存在
			if(nosourceData==null || nosourceData.size() != 1){
				//待查收入不存在
				return "1411004|待查收入不存在";
			} else {
				// 判断待查收入是否已经绑定成缴款书
				XMLData xmlData = (XMLData) nosourceData.get(0);
				XMLData xmlBank = this.getSendBankCode_Collect(Util.UIValueToDBValue(xmlData.get("receiverid"), ""));
				// A missing bank user, an account with no bank and an account of another bank all
				// give the same reply as a missing row, so a request from another bank sees the
				// record as absent.
				if (exc_bankcode.equals("") || xmlBank == null
						|| !exc_bankcode.equals(Util.UIValueToDBValue(xmlBank.get("bank_code"), "")))
					return "1411004|待查收入不存在";
				// is_collect "1" marks a pending income that is already bound to a collection, and
				// such a row is not deleted.
				if(xmlData.get("is_collect").equals("1")) // 已经绑定成缴款书
					return "1411005|待查收入已绑定成缴款书，不能撤销";
				double money = MathTool.parse(xmlData.get("checkmoney").toString());
				// The message amount must equal the stored checkmoney exactly.
				if(checkmoney - money != 0.0) //金额不匹配
					return "1411010|撤销待查收入时出错，金额不匹配";
			}
			
			// 删除待查收入信息
			Sql = "delete from untax_nosource where chr_id='" + chr_id + "'";
			// The whole row is removed; nothing else refers to it in this method.
			dao.executeBySql(Sql);
			
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	public String getSupplyInfo(XMLData xbankData) throws Exception {
		// Returns "" without reading the database; this handler reads the head under the key
		// "header".
		XMLData xmlHead = (XMLData) xbankData.get("header");

		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";
		return result;
	}	
	/**
	 * Confirms a withholding record. The person row must exist once, joined to its template; the
	 * template must not be bound to a collection (is_collect other than "1"); and supplymoney must
	 * equal the sum of the template's supply_money. Then register_flag is set to 1.
	 */
	public String SupplyConfirm(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String supply_date = Util.UIValueToDBValue(main.get("supplydate"), "");
		double supply_money= MathTool.parse(Util.UIValueToDBValue(main.get("supplymoney"), ""));
		String pwd = Util.UIValueToDBValue(main.get("pwd"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_user = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		try {
			// 查询代扣信息及模板合计金额
			Sql = "select a.register_flag,b.is_collect,(select sum(supply_money) from untax_supplytempletinfo where main_id=b.chr_id) summoney from untax_supplypersonnel a,untax_supplytemplet b where a.supplytemplet_id=b.chr_id  and a.chr_id='"
				+ chr_id + "'";
			// Joins the person row to its template and totals the template's info rows, so the
			// amount checked is the template total.
			List nosourceData = dao.findBySql(Sql);
			if (nosourceData == null || nosourceData.size() != 1)
				return "1413004|代扣信息不存在";
			else  {
				XMLData xmlData = (XMLData) nosourceData.get(0);
				if (xmlData.get("is_collect").equals("1")) {
					return "1413005|代扣信息已经绑定成缴款书，不能确认";
				}

				double money = MathTool.parse(xmlData.get("summoney").toString());

				// The comparison is exact; any difference refuses the confirmation.
				if (supply_money - money != 0.0) {
					return "1413006|确认代扣信息时出错,金额不匹配";
				}
			}

			// 更新代扣主表
			Sql = "update untax_supplypersonnel set register_flag=1 where chr_id='" 	+ chr_id+ "'";
			// register_flag 1 records the confirmation; CancelSupply sets it back to 0.
			dao.executeBySql(Sql);
			
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	
	/**
	 * Mirrors SupplyConfirm with its own codes: the same existence, binding and amount checks,
	 * after which register_flag goes back to 0.
	 */
	public String CancelSupply(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String supply_date = Util.UIValueToDBValue(main.get("supplydate"), "");
		double supply_money= MathTool.parse(Util.UIValueToDBValue(main.get("supplymoney"), ""));
		String pwd = Util.UIValueToDBValue(main.get("pwd"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_user = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		try {
			// 查询代扣信息及模板合计金额
			Sql = "select a.register_flag,b.is_collect,(select sum(supply_money) from untax_supplytempletinfo where main_id=b.chr_id) summoney from untax_supplypersonnel a,untax_supplytemplet b where a.supplytemplet_id=b.chr_id  and a.chr_id='"
				+ chr_id + "'";
			List nosourceData = dao.findBySql(Sql);
			if (nosourceData == null || nosourceData.size() != 1)
				return "1414004|代扣信息不存在";
			else  {
				XMLData xmlData = (XMLData) nosourceData.get(0);
				if (xmlData.get("is_collect").equals("1")) {
					return "1414005|代扣信息已经绑定成缴款书，不能撤销";
				}

				double money = MathTool.parse(xmlData.get("summoney").toString());

				if (supply_money - money != 0.0) {
					// The amount must match the template total exactly before the flag is cleared.
					return "1414006|撤销代扣信息时出错,金额不匹配";
				}
			}

			// 更新代扣主表
			Sql = "update untax_supplypersonnel set register_flag=0 where chr_id='" 	+ chr_id+ "'";
			dao.executeBySql(Sql);
			
		} catch (Exception e) {
			throw e;
		}
		return result;
	}	
	
	/**
	 * Replies with short codes instead of "code|message".
	 */
	public String getBankBillInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String supply_date = Util.UIValueToDBValue(main.get("supplydate"), "");
		double supply_money= MathTool.parse(Util.UIValueToDBValue(main.get("supplymoney"), ""));
		String pwd = Util.UIValueToDBValue(main.get("pwd"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_user = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		try {
			// Selects bill sales with isend=1 whose unit appears in vw_untax_exc_banktoien;
			// exactly one row is expected.
			Sql = "select chr_id from untax_0_billputsale a \n"
				+ " where  isend=1 and exists(select null from vw_untax_exc_banktoien  where ien_id=a.en_id)";

			List nosourceData = dao.findBySql(Sql);
			if (nosourceData == null || nosourceData.size() != 1)
				return "CancelSupply004";
			else  {
				XMLData xmlData = (XMLData) nosourceData.get(0);
				if (xmlData.get("is_collect").equals("1")) {
					return "CancelSupply005";
				}

				double money = MathTool.parse(xmlData.get("summoney").toString());

				if (supply_money - money != 0.0) {
					return "CancelSupply006";
				}
			}

			// 更新代扣主表
			Sql = "update untax_supplypersonnel set register_flag=0 where chr_id='" 	+ chr_id+ "'";
			// When every check passes, register_flag on untax_supplypersonnel is reset to 0 for
			// the message's chr_id and "" is returned.
			dao.executeBySql(Sql);
			
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	/**
	 * Returns null without doing anything.
	 */
	public String CancelBankBill(XMLData xbankData) throws Exception {
		return null;
	}
	
	/**
	 * Reconciles bank and system totals for a period. It sums collectmoney from
	 * vw_untax_rt_checkreturn over bank_indate between begin_date and end_date, with optional
	 * filters, and compares the sum exactly with bankmoney. On a difference it replies with the
	 * request echoed, the system total as financemoney and, when is_getcollectinfo is "1", detail
	 * rows from the configured "31" query. On a match it flags details and collections as
	 * reconciled and returns "OK".
	 */
	public String CheckCollect(XMLData xbankData) throws Exception  {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		
		String detailsql = null;
		String RequisitionInfo = null;
		List changeData = new ArrayList();
		
		String datatype="1425";
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");

		// 按报文字段配置拼出明细查询语句
		XMLData xmlSql=this.getMsgField(datatype, bankcode);
		if(xmlSql!=null){
			detailsql=Util.UIValueToDBValue(xmlSql.get("31"), "");
		}
		
		String begin_date 		= Util.UIValueToDBValue(main.get("begin_date"), "");//开始日期
		String end_date   		= Util.UIValueToDBValue(main.get("end_date"), "");	//结束日期
		String receiveraccount	= Util.UIValueToDBValue(main.get("receiveraccount"), "");//收款账户
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");//委托单位
		String chr_id			= Util.UIValueToDBValue(main.get("chr_id"), "");//缴款书ID
		String billtype_code	= Util.UIValueToDBValue(main.get("billtype_code"), "");//票据样式
		String bill_no			= Util.UIValueToDBValue(main.get("bill_no"), "");	//票号
		String bankmoney   		= Util.UIValueToDBValue(main.get("bankmoney"), "");//银行金额
		// The bank's total is parsed once and compared with no tolerance.
		double dbankmoney    	= MathTool.parse(bankmoney);
		String is_getcollectinfo= Util.UIValueToDBValue(main.get("is_getcollectinfo"), "");//是否提供缴款书明细
		String set_year 		= Util.UIValueToDBValue(main.get("set_year"), "");//预算年度

		String route_user_code = Util.UIValueToDBValue(main.get("route_user_code"), "");
		String license = Util.UIValueToDBValue(main.get("license"), "");
		String business_id = Util.UIValueToDBValue(main.get("business_id"), "");
		String findwhere="";
		
		// findwhere always starts with the year filter and gains one equality for each non-empty
		// optional field. The same text is reused in the sum, the detail query and both updates,
		// so all four work on the same rows. With only bill_no "A1" given, it becomes the year
		// filter followed by " and bill_no='A1'".
		findwhere=" and set_year='"+set_year+"'";
		if (!receiveraccount.equals(""))
			findwhere=findwhere+" and receiveraccount='"+receiveraccount+"'";
		if (!consign_ien_code.equals(""))
			findwhere=findwhere+" and consignee_en_id='"+consign_ien_code+"'";
		if (!chr_id.equals(""))
			findwhere=findwhere+" and chr_id='"+chr_id+"'";
		if (!billtype_code.equals(""))
			findwhere=findwhere+" and billtype_id='"+billtype_code+"'";
		if (!bill_no.equals(""))
			findwhere=findwhere+" and bill_no='"+bill_no+"'";
		try	{
			// 合计期间内的到账金额
			Sql = "select sum(collectmoney) as summoney from vw_untax_rt_checkreturn where bank_indate between '"
				+ begin_date
				+ "' and '"
				+ end_date
				+ "'";
			
			Sql=Sql + findwhere;
			// The columns in findwhere are unqualified, so they refer to the view queried here.
			List collectionData = dao.findBySql(Sql);
			
			// When the sum does not come back as a single row, null is returned to the caller
			// instead of a code.
			if (collectionData == null || collectionData.size() != 1)
				return RequisitionInfo;

			//财政端合计金额
			XMLData xmlData = (XMLData) collectionData.get(0);
			String money = xmlData.get("summoney").toString();
			// The system total is kept as text for the reply and as a double for the comparison.
			double dmoney = MathTool.parse(money);
			
			
			//如果金额不一致,查明细
			if  (dbankmoney - dmoney != 0.0) {
				// 通过缴款书查询缴款书明细
				detailsql=detailsql+" where bank_indate between '"+ begin_date	+ "' and '"	+ end_date	+ "'";
					
				// The detail template ends in a from clause aliased k, so the where clause is
				// appended directly and the filters apply to the template's columns.
				detailsql=detailsql+findwhere;
				List detailData = dao.findBySql(detailsql);
				//接收
				XMLData rowdata = new XMLData();
				XMLData maindata = new XMLData();
				rowdata.put("begin_date", begin_date);
				rowdata.put("end_date", end_date);
				rowdata.put("receiveraccount", receiveraccount);
				rowdata.put("consign_ien_code", consign_ien_code);
				rowdata.put("chr_id", chr_id);
				rowdata.put("billtype_code", billtype_code);
				rowdata.put("bill_no", bill_no);
				rowdata.put("bankmoney", bankmoney);
				// financemoney carries the system total next to bankmoney, so the reply shows both
				// sides of the difference.
				rowdata.put("financemoney", money);
				rowdata.put("set_year", set_year);
				//把接收内容加进去
				maindata.put("main", rowdata);

				// Detail rows go into the reply only when the bank asked for them with "1"; they
				// are queried in either case.
				if (is_getcollectinfo.equals("1"))
					maindata.put("detaillist", detailData);
				
				//重新加入
				changeData.add(maindata);
				RequisitionInfo = serviceUtil.getMain(changeData);
			}else{
				//认可到账 
				Sql = "update untax_collectiondetail set check_flag=1 where main_id in (select chr_id from vw_untax_rt_checkreturn where bank_indate between '"
					+ begin_date
					+ "' and '"
					+ end_date
					+ "'"
					+ findwhere
					+ ")"	;
				// Every detail of each matching collection is flagged check_flag=1. The main
				// update below further keeps only rows with checkearne=0 and stamps checkdate with
				// today's date from getNowStrDate.
				dao.executeBySql(Sql);
				
				Sql = "update untax_collection  set check_flag=1,checkdate='"
					+ DateTimeUtils.getNowStrDate()
					+ "' where chr_id in (select chr_id from vw_untax_rt_checkreturn where checkearne=0 and bank_indate between '"
					+ begin_date
					+ "' and '"
					+ end_date
					+ "'"
					+ findwhere
					+ ")"	;
				dao.executeBySql(Sql);	
				
				// "OK" is the reply for a matched period.
				RequisitionInfo ="OK";
			}

		} catch (Exception e) {
			throw e;
		}
		return RequisitionInfo;
	}
	//获得执收单位信息
	public String getIenInfo(XMLData xbankData) throws Exception {
		// Looks up one collecting unit by ien_code with the "1431" main template. Exactly one row
		// is rendered, and anything else gives "getIenInfo002". When the body has several entries,
		// only the last entry's ien_code is used, because the loop overwrites it.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String ienString = null;
		String datatype="1431";
		List changeData = new ArrayList();
		// 按报文字段配置拼出查询语句
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");
		XMLData xmlSql=this.getMsgField(datatype, bankcode);
		if(xmlSql!=null){
			sql=Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		String ien_code =null;
		try {
			//全部明细
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
			}
			
			// The template ends with alias k, so the filter is appended as a where clause on
			// k.ien_code.
			sql += " where k.ien_code='" + ien_code + "'";
			List ienData = dao.findBySql(sql);
			if (ienData != null && ienData.size() == 1){
				//接收
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				//把接收内容加进去
				maindata.put("main", rowdata);
				
				//重新加入
				changeData.add(maindata);
				ienString = serviceUtil.getMain(changeData);
			}else{
				ienString = "getIenInfo002"; 
			}
		} catch (Exception e) {
			throw e;
		}
		return ienString;
	}
	
	//缴款书样式信息
	public String getBilltypeInfo(XMLData xbankData) throws Exception {
		// Looks up bill type information with the "1432" main template. consign_ien_code defaults
		// to ien_code, the query filters on the consigning unit and bill type, and exactly one row
		// must come back; the last body entry supplies the codes.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String billtypeString = null;
		String datatype="1432";
		List changeData = new ArrayList();
		
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");
		XMLData xmlSql=this.getMsgField(datatype, bankcode);
		if(xmlSql!=null){
			sql=Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		//条件
		String ien_code = null;
		String  consign_ien_code =null;
		String billtype_code =null;
		try {
			//全部明细
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				 ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				 consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
				 if (consign_ien_code.equals(""))
					 consign_ien_code=ien_code;
				 billtype_code =Util.UIValueToDBValue(main.get("billtype_code"), "");
				 
			}
			
			// Because an empty consign_ien_code was replaced by ien_code, the extra ien_code
			// filter is skipped only when both codes are empty.
			sql = sql + " where k.consign_ien_code='" + consign_ien_code + "' and k.billtype_code='"+billtype_code+"'";
			if (!consign_ien_code.equals("")) {
				sql += " and k.ien_code='" + ien_code + "'";
			}
			
			List ienData = dao.findBySql(sql);
			// Zero rows or several rows both give "getBilltypeInfo002".
			if (ienData != null && ienData.size() == 1) {
				//接收
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				//把接收内容加进去
				maindata.put("main", rowdata);
				
				//重新加入
				changeData.add(maindata);
				billtypeString = serviceUtil.getMain(changeData);
			}else
			{
				billtypeString = "getBilltypeInfo002"; 
			}
		} catch (Exception e) {
			throw e;
		}
		return billtypeString;
	}
	
	/**
	 * Looks up pay mode information with the "1433" template, filtering only on pm_code from the
	 * last body entry. The first of any returned rows is rendered, and an empty result gives
	 * "getPmInfo002".
	 */
	public String getPmInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String pmString = null;
		String datatype="1433";
		List changeData = new ArrayList();
		
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");
		XMLData xmlSql=this.getMsgField(datatype, bankcode);
		if(xmlSql!=null){
			sql=Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		//条件
		String ien_code = null;
		String  consign_ien_code =null;
		String receiveraccount=null;
		String pm_code = null;
		try {
			//全部明细
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				 ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				 consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
				 pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
			}
			
			// The unit codes read in the loop do not take part in this filter.
			sql = sql + " where k.pm_code='" + pm_code+"'" ;
			
			List ienData = dao.findBySql(sql);
			if (ienData != null && ienData.size() > 0) {
				//接收
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				//把接收内容加进去
				maindata.put("main", rowdata);
				
				//重新加入
				changeData.add(maindata);
				pmString = serviceUtil.getMain(changeData);
			}else
			{
				pmString = "getPmInfo002"; 
			}
		} catch (Exception e) {
			throw e;
		}
		return pmString;
	}
	//获得收款账户信息
	public String getReceiverInfo(XMLData xbankData) throws Exception {
		// Looks up receiver account information with the "1434" template, filtering on the
		// consigning unit (defaulting to ien_code) and the account number, plus ien_code when a
		// unit code is present. The first row is rendered; none gives "getReceiverInfo002".
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String billtypeString = null;
		String datatype="1434";
		List changeData = new ArrayList();
		
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");
		XMLData xmlSql=this.getMsgField(datatype, bankcode);
		if(xmlSql!=null){
			sql=Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		//条件
		String ien_code = null;
		String  consign_ien_code =null;
		String  receiveraccount =null;
		try {
			//全部明细
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				 ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				 consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
				 if (consign_ien_code.equals(""))
					 consign_ien_code=ien_code;
				 receiveraccount =Util.UIValueToDBValue(main.get("receiveraccount"), "");
				 
			}
			
			sql = sql + " where k.consign_ien_code='" + consign_ien_code + "' and k.receiveraccount='"+receiveraccount+"'";
			if (!consign_ien_code.equals("")) {
				sql += " and k.ien_code='" + ien_code + "'";
			}
			// Unlike getBilltypeInfo, several matching rows are accepted here and only the first
			// is returned.
			List ienData = dao.findBySql(sql);
			if (ienData != null && ienData.size() > 0) {
				//接收
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				//把接收内容加进去
				maindata.put("main", rowdata);
				
				//重新加入
				changeData.add(maindata);
				billtypeString = serviceUtil.getMain(changeData);
			}else
			{
				billtypeString = "getReceiverInfo002"; 
			}	
		} catch (Exception e) {
			throw e;
		}
		return billtypeString;
	}
	
	/**
	 * Looks up income item information with the "1435" template, filtering on consigning unit,
	 * receiver account and in_bis_code, plus ien_code when a unit code is present. The first row
	 * is rendered; none gives "getIn_bisInfo002".
	 */
	public String getIn_bisInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String billtypeString = null;
		String datatype="1435";
		List changeData = new ArrayList();
		
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");
		XMLData xmlSql=this.getMsgField(datatype, bankcode);
		if(xmlSql!=null){
			sql=Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		//条件
		String ien_code = null;
		String  consign_ien_code =null;
		String  receiveraccount =null;
		String  in_bis_code =null;
		try {
			//全部明细
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				 ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				 consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
				 if (consign_ien_code.equals(""))
					 consign_ien_code=ien_code;
				 receiveraccount =Util.UIValueToDBValue(main.get("receiveraccount"), "");
				 in_bis_code=Util.UIValueToDBValue(main.get("in_bis_code"), "");
			}
			
			// in_bis_code is written without the k alias, so it resolves against the columns
			// visible in the template's from clause.
			sql = sql + " where k.consign_ien_code='" + consign_ien_code + "' and k.receiveraccount='"+receiveraccount+"' and in_bis_code='"+in_bis_code+"'"; 
			if (!consign_ien_code.equals("")) {
				sql += " and k.ien_code='" + ien_code + "'";
			}
			List ienData = dao.findBySql(sql);
			if (ienData != null && ienData.size() > 0) {
				//接收
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				//把接收内容加进去
				maindata.put("main", rowdata);
				
				//重新加入
				changeData.add(maindata);
				billtypeString = serviceUtil.getMain(changeData);
			}else
			{
				billtypeString = "getIn_bisInfo002";
			}
		} catch (Exception e) {
			throw e;
		}
		return billtypeString;
	}
	
	/**
	 * Looks up a consigning unit with the "1436" template, filtering on the consigning unit and
	 * the collecting unit. The first row is rendered, and a missing row gives
	 * "getConsign_ienInfo002".
	 */
	public String getConsign_ienInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String sql = null;
		String billtypeString = null;
		String datatype="1436";
		List changeData = new ArrayList();
		
		String bankcode = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");
		XMLData xmlSql=this.getMsgField(datatype, bankcode);
		if(xmlSql!=null){
			sql=Util.UIValueToDBValue(xmlSql.get("20"), "");
		}

		//条件
		String ien_code = null;
		String  consign_ien_code =null;
		try {
			//全部明细
			for (int i = 0; i < lstBody.size(); i++) {
				XMLData xmlBody = (XMLData) lstBody.get(i);
				XMLData main = (XMLData) xmlBody.get("main");
				 ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
				 consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
				 // Any body entry without consign_ien_code ends the call at once with the error
				 // code, and no query runs.
				 if (consign_ien_code.equals("")){
					return "getConsign_ienInfo002"; 
				 }
			}
			
			sql = sql + " where k.consign_ien_code='" + consign_ien_code + "' and k.ien_code='"+ien_code+"'";
			
			List ienData = dao.findBySql(sql);
			if (ienData != null && ienData.size() > 0) {
				//接收
				XMLData rowdata = (XMLData) ienData.get(0);
				XMLData maindata = new XMLData();
				//把接收内容加进去
				maindata.put("main", rowdata);
				
				//重新加入
				changeData.add(maindata);
				billtypeString = serviceUtil.getMain(changeData);
			}else
			{
				billtypeString = "getConsign_ienInfo002"; 
			}
		} catch (Exception e) {
			throw e;
		}
		return billtypeString;
	}
	
	/**
	 * Returns null without doing anything.
	 */
	public String getUpdownInfo(XMLData xbankData) throws Exception {
		return null;
	}
	
	/**
	 * Reports whether a bill number is free for the bill-issuing unit mapped from the head's
	 * payBankCode. The replies are "" when usable, "BillnoCanUse001" for an unknown unit,
	 * "BillPrint010" for a bad bill type or bad length settings, and "BillPrint004" for an
	 * unusable number.
	 */
	public String BillnoCanUse(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");

		String Sql = null;
		String result = "";

		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");

		// 固定信息
		String bill_ien_code = Util.UIValueToDBValue(main.get("bill_ien_code"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no= Util.UIValueToDBValue(main.get("bill_no"), "");
		String user = Util.UIValueToDBValue(main.get("user"), "");
		String pwd = Util.UIValueToDBValue(main.get("pwd"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		String bank_user = Util.UIValueToDBValue(xmlHead.get("payBankCode"), "");
		// payBankCode is used directly as the bank code, with no user-to-bank mapping.
		String bill_ien_id = getIenidFromBankCode(bank_user);
		if (bill_ien_id.equals(""))
			//"该用缴款书单位不存在"
			return "BillnoCanUse001";
	
		String billtype_id = "";
			
		try {			
			//获取票据样式是否正确
			Sql = "select chr_id,verify_length,bill_length,inforows from untax_billname where chr_code='"
						+ billtype_code
						+ "'and is_deleted=0 ";
			List billtypeData = dao.findBySql(Sql);
			if (billtypeData == null || billtypeData.size() != 1){
				//票据样式不存在 
				return "BillPrint010";
			} else {
				XMLData xmlbillData = (XMLData) billtypeData.get(0);
				// 缴款书样式ID
				billtype_id = xmlbillData.get("chr_id").toString();
			}	
			
			XMLData xmlVl = (XMLData) billtypeData.get(0);
			int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0);
			int iBillnoLen = Util.ObjToInt(xmlVl.get("bill_length"), 0);
			if ((iBillnoLen <= 0)||(iBillnoLen <= iVerify_length))
				return "BillPrint010";//票据样式宽度设置有问题
			
			// No length check comes first. A bill_no shorter than bill_length minus verify_length
			// makes substring throw, and a longer one keeps only its leading part for the check.
			String str_Flowbillno = bill_no.substring(0, iBillnoLen - iVerify_length);
			//校验票号是否可用
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			// Availability comes from BS_BillPubManage_BO, which shares this DAO.
			if (!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id,	str_Flowbillno)){
				return "BillPrint004"; //票号不可用
			}

		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	/**
	 * Exports unsent collections for one bank in child packs of packMaxCount rows. It builds a
	 * BatchHead with the pack number, total count and amount, child pack count, number, size and
	 * amount, and the confirm number. Each collection on the page is then appended with its
	 * details through getBatchMain. The confirm number is stamped on the unsent rows, and the
	 * whole text is wrapped in an object element.
	 */
	public String getBatchStraightInfo(XMLData xbankData) throws Exception {
		// 每个子包的最大记录数，可由系统参数配置
		int packMaxCount = 50;
		// packMaxCount comes from the session parameter untax_BatchStraightInfo when it is set,
		// otherwise 50; a non-numeric value throws NumberFormatException.
		if (SessionUtil.getParaMap().get("untax_BatchStraightInfo") != null)
			packMaxCount = Integer.parseInt((String) SessionUtil.getParaMap()
					.get("untax_BatchStraightInfo"));

		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		
		String mainsql = null;
		String detailsql = null;
		String findSql = null;
		
		String collectionInfo = "<object name=\"\" description=\"\">";
		StringBuffer collectionInfo1 = new StringBuffer();
		String datatype="1439";
		
		// 报文头中的银行代码
		String bank_user = Util.UIValueToDBValue(xmlHead.get("src"), "");
		// The head's src value serves as the bank code and is used as a prefix in the like
		// filters, so bank code "01" also selects banks whose codes start with "01".
		String exc_bankcode=bank_user;
		
		//固定信息
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		
		String Begin_date = Util.UIValueToDBValue(main.get("begin_date"),"");//读取到帐的开始时间
		// Empty bounds are replaced with wide fixed dates, so the makedate filter then keeps every
		// unsent row.
		if (Begin_date.equals(""))
			Begin_date="2000-01-01";
		
		String End_date = Util.UIValueToDBValue(main.get("end_date"),"");//读取到帐的结束时间
		if (End_date.equals(""))
			End_date="3000-12-31";
		
		
		String pack_no = Util.UIValueToDBValue(main.get("pack_no"),"");

		String Pack_Confirm_no = "";
		//如果是第一次发的包
		if (pack_no.equals("")){
			// On a first request the pack number is today's yyyyMMdd followed by "0001", and the
			// confirm number puts the bank code between the two parts. With eight date digits
			// written DDDDDDDD and bank code "B1", pack_no is "DDDDDDDD0001" and Pack_Confirm_no
			// is "DDDDDDDDB10001".
			long No=0;	
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd"); 
			String nowdate=sdf.format(new Date()); 
			No=Long.parseLong(nowdate);
			
			// 包号：当天日期+0001；握手号：日期+银行代码+0001
			pack_no=String.valueOf(No)+"0001";
			Pack_Confirm_no=String.valueOf(No)+exc_bankcode+"0001";
		}else{//如果是确认包
			// On a later request the confirm number is rebuilt from the received pack_no, using
			// characters 0–8 and 8–12 around the bank code, so pack_no needs at least 12
			// characters.
			Pack_Confirm_no=pack_no.substring(0, 8)+exc_bankcode+pack_no.substring(8, 12);
			
		}
		
		String childPackNo = Util.UIValueToDBValue(main.get("child_pack_no"), "");// 包序号

		int child_pack_no = 1;
		if (!childPackNo.equals("")) {
			// The child pack number defaults to 1; a non-numeric value throws
			// NumberFormatException.
			child_pack_no = Integer.parseInt(childPackNo);
		}
		
		// Child pack n covers recno values after (n-1)*packMaxCount and up to n*packMaxCount; with
		// 50 per pack, child 3 covers rows 101 to 150.
		int pack_begin_no=(child_pack_no-1)*packMaxCount;
		int pack_end_no=(child_pack_no-1)*packMaxCount+packMaxCount;

		try{
			// 取本银行收款账户下未发送的缴款书，按子包范围分页
			mainsql = "select *  from (select count(*) over(order by 1) countnum,  row_number() over(order by k.bill_no) recno, bill_no,  billtype_code,   billtype_name,   cheque_no,   chr_id,   consign_ien_code,   consign_ien_name,   ien_code,   ien_name,   inputername,  is_consign,   lateflag,   makedate,   nosource_ids,   payer,   payeraccount,   payerbank,   pm_code,   pm_name,   receiver,   receiveraccount,   receiverbank,   receivetype,   remark,   rg_code,   supplytemplet_id,   verify_no  from vw_untax_rt_collection k  where k.is_send =0  and exists (select a.account_no from ele_account a, ele_bank b where a.bank_code = b.chr_code  and a.account_type = 41 and b.incomeflag = 1 and b.chr_code like '"
							+ exc_bankcode + "%'"
							+"and k.receiveraccount=a.account_no)"
							+"  and k.makedate >='"+Begin_date+"' and k.makedate<='"+End_date+"'"
							+ " order by bill_no, chr_id) t "
							+" where recno > "+pack_begin_no
							+" "
							+ " and recno <= " + pack_end_no;

				// The inner select numbers rows with row_number ordered by bill_no. count(*)
				// over(order by 1) gives every row the total unsent count, because ordering by a
				// constant makes all rows peers in the default window.
				List mainData = dao.findBySql(mainsql);

				// 本子包的明细合计金额
				String getpackMoney=
					"select sum(chargemoney) packsummoney from vw_untax_rt_collectiondetail t where exists (select chr_id  from (select count(*) over(order by 1) countnum,  row_number() over(order by k.bill_no desc) recno,   chr_id  from vw_untax_rt_collection k  where k.is_send =0   and k.makedate >='"
					+Begin_date+"' and k.makedate<='"+End_date+"'"+
					" and exists (select a.account_no from ele_account a, ele_bank b" +
					" where a.bank_code = b.chr_code  " +
					"and a.account_type = 41 "+
					"and b.incomeflag = 1 "+
					"and b.chr_code like '" + exc_bankcode + "%'"+
					"and k.receiveraccount=a.account_no)" +
					" ) t "+
					" where recno > " +pack_begin_no+
					" and recno <= " + pack_end_no +
					" and chr_id=t.main_id) ";
						
				// Totals the detail amounts of collections whose recno falls in the page window,
				// computed in a subquery with the same status, bank and date filters; the result
				// is reported as child_pack_amt.
				List packMoneyData = dao.findBySql(getpackMoney);
				
				// 全部待发送数据的明细合计金额
				String getsumMoney=
				"select sum(chargemoney) allsummoney  from vw_untax_rt_collectiondetail t  where exists ( select chr_id  from vw_untax_rt_collection k  where k.is_send =0  and exists (select a.account_no from ele_account a, ele_bank b where a.bank_code = b.chr_code  and a.account_type = 41 and b.incomeflag = 1 and b.chr_code like '"
				+ exc_bankcode + "%'"+
				"and k.receiveraccount=a.account_no)" +
				"  and k.makedate >='"+Begin_date+"' and k.makedate<='"+End_date+"'"+
				" and chr_id = t.main_id)";
					
				// Totals the detail amounts over all unsent collections of the bank and date
				// range, reported as all_amt.
				List sumMoneyData = dao.findBySql(getsumMoney);

				// An empty page ends the call before the sum rows are read.
				if (mainData.size() <= 0){
					//提供的参数不能查到数据
					return "1439001|提供的参数不能查到数据";
				}

				// countnum on the first row is the total count. The request is refused when the
				// total is below packMaxCount*(child_pack_no-1); with 50 per pack, 120 rows and
				// child 4 is refused because 120 < 150.
				XMLData countdata=(XMLData)mainData.get(0);
				
				//子包起始位置超过总数时传递失败
				if (child_pack_no!=0&&Integer.parseInt(countdata.get("countnum").toString())<(packMaxCount*child_pack_no-packMaxCount))
					//"包号过大，不能传递数据"
					return "1439002|包号过大，不能传递数据";
				
				int maxcount = Integer.parseInt(countdata.get("countnum").toString());
				
				// thiscount is the number of rows on this page, capped at packMaxCount.
				int thiscount = mainData.size();
				
				if (thiscount>packMaxCount)
					thiscount=packMaxCount;
				
				XMLData packmoneydata=(XMLData)packMoneyData.get(0);
				
				XMLData summoney=(XMLData)sumMoneyData.get(0);
				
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
				// Ceiling division gives the number of child packs; 120 rows at 50 per pack gives
				// (120+49)/50 = 3.
				collectionInfo1.append((maxcount+packMaxCount-1)/packMaxCount);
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

				// One detail query runs per collection on the page. Each collection becomes its
				// own one-entry list for getBatchMain, and the texts are appended in page order.
				for (int i = 0; i < thiscount; i++) {
					XMLData mainCollect = (XMLData) mainData.get(i);
			
					detailsql = "select chargemoney, "		
					+"\tchargenum, "
					+"\tchargestandard, "
					+"\tchr_id, "
					+"\tin_bis_code, "
					+"\tin_bis_name, "
					+"\titem_chkcode, "
					+"\tmain_id, "	
					+"\tmeasure "
					+"\tfrom vw_untax_rt_collectiondetail k "
					+"\twhere k.main_id = '"
					+mainCollect.get("chr_id").toString()+"'";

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
		
		// 给本批待发送的缴款书记录握手号
		String updateSql=" update untax_collection k  set k.pack_confirm_no='"+Pack_Confirm_no+"' where  " +
				     		 " exists (select a.account_no from ele_account a, ele_bank b" +
						     " where a.bank_code = b.chr_code  " +
						     "and a.account_type = 41 "+
						     "and b.incomeflag = 1 "+
						     "and b.chr_code like '" + exc_bankcode + "%'"+
						     "and k.receiveraccount=a.account_no)"+
				         		 "  and k.makedate >='"+Begin_date+"' and k.makedate<='"+End_date+"' and k.is_send=0";

		// Stamps Pack_Confirm_no on every unsent row of the bank and date range, not only the rows
		// of this child pack; getconfirmStraightInfo later uses that number to mark them sent.
		dao.executeBySql(updateSql);
		System.out.println("执行完毕");
		
		// The reply is the opening object tag, then the BatchHead and collection texts, then the
		// closing tag.
		collectionInfo = collectionInfo + collectionInfo1.toString() + "</object>";
		
		return collectionInfo;		
			
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Marks every collection stamped with the given pack_confirm_no as sent (is_send=1) and
	 * returns "". From then on getBatchStraightInfo no longer selects those rows, because it
	 * filters on is_send=0.
	 */
	public String getconfirmStraightInfo(XMLData xbankData) throws Exception {
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		
		String Pack_Confirm_no = Util.UIValueToDBValue(main.get("pack_confirm_no"), "");
		String datatype="1440";
		
		try{
			String updateSql="update untax_collection t set t.is_send=1" +   
   		                     " where t.pack_confirm_no='"+Pack_Confirm_no+"'";
			dao.executeBySql(updateSql);
			
			return "";
		} catch (Exception e) {
			throw e;
		}
	}
	/*
	 * @param msg_kind 报文编号
	 * @param bank_code 银行编号
	 * @return XMLData 保存所有sql，包含Main Detailist Detailist
	 * @throws Exception
	 */
	public XMLData getMsgField(String msg_kind,String bank_code) throws Exception {
		// Builds three select statements for a message kind and bank from configuration. Fields
		// from untax_rt_msg_field form select lists grouped by return_type "20", "21" and "31",
		// and untax_rt_msg_sql supplies each group's source. The returned map holds those texts
		// under the same three keys, each ending with alias k, so callers can append where clauses
		// on k.
		XMLData xmlSqlData = new XMLData();
		String sql = null;
		
		try {
				//查字段表，获得所有字段				
				sql="select msg_kind,return_type,field_code from untax_rt_msg_field " +
						" where msg_kind='"+msg_kind+"' " +
						"and decode(instr(exclude_banks,'" + bank_code + "',1,1),null,0,instr(exclude_banks,'" + bank_code + "',1,1))=0";
				// decode turns a null instr result, which comes from a null exclude_banks, into 0.
				// Fields are therefore kept when exclude_banks is null or does not contain
				// bank_code, and dropped when it does.
				List fieldData = dao.findBySql(sql);
				
				//搜索字段
				StringBuffer mainSql = new StringBuffer();
				mainSql.append("select ");
				StringBuffer detailSql = new StringBuffer();
				detailSql.append("select ");
				StringBuffer ddetailSql = new StringBuffer();
				ddetailSql.append("select ");
				
				String fieldcode=null;
				String returntype=null;
				
				// With no field rows, each of the three texts stays the bare "select " and gets no
				// from clause.
				if(fieldData!=null && fieldData.size() > 0 ) {
					for (int i=0;i<fieldData.size();i++){
						XMLData xmlrowData = (XMLData) fieldData.get(i);
						fieldcode=xmlrowData.get("field_code").toString();
						returntype=xmlrowData.get("return_type").toString();
						//区分所有字段分别属于主表、明细主、明细从表
						if (returntype.equals("20"))
							mainSql.append(fieldcode+",");
						if (returntype.equals("21"))
							detailSql.append(fieldcode+",");
						if (returntype.equals("31"))
							ddetailSql.append(fieldcode+",");
					}
					//去除最后的符号
					mainSql.deleteCharAt(mainSql.length() -1);
					// deleteCharAt removes the trailing comma left after the last field of each
					// list.
					detailSql.deleteCharAt(detailSql.length() -1);
					ddetailSql.deleteCharAt(ddetailSql.length() -1);

					//表和VIEW
					sql="select msg_kind,return_type,sql_text from untax_rt_msg_sql where msg_kind='"+msg_kind+"'";
					List findSql = dao.findBySql(sql);
					
					String sqltext= null;
					if(findSql!=null && findSql.size() > 0 ) {
						for (int j=0;j<findSql.size();j++){
							XMLData viewData = (XMLData) findSql.get(j);
							returntype=viewData.get("return_type").toString();
							sqltext=viewData.get("sql_text").toString();
							// A sqltext starting with "vw_" is used as a view name, and any other
							// text is wrapped in parentheses as an inline subquery; either way
							// alias k follows.
							if (returntype.equals("20"))
								if (sqltext.startsWith("vw_"))
									mainSql.append(" from "+sqltext+" k");
								else
									mainSql.append(" from ("+sqltext+") k");
							if (returntype.equals("21"))
								if (sqltext.startsWith("vw_"))
									detailSql.append(" from "+sqltext+" k");
								else
									detailSql.append(" from ("+sqltext+") k");
							if (returntype.equals("31"))
								if (sqltext.startsWith("vw_"))
									ddetailSql.append(" from "+sqltext+" k");
								else
									ddetailSql.append(" from ("+sqltext+") k");
						}
					}
				}
				// All three keys are always stored, even for kinds that use only one of them.
				xmlSqlData.put("20", mainSql.toString());
				xmlSqlData.put("21", detailSql.toString());
				xmlSqlData.put("31", ddetailSql.toString());
		} catch (Exception e) {
			throw e;
		}
		return xmlSqlData;
	}

	/*
	 * 从银行用户编码获取银行代码
	 * 
	 * @param excusercode 银行用户编码
	 * @return str 银行编码
	 * @throws Exception
	 */
	public String getBankcodeFromUsercode(String excusercode) throws Exception {
		// Maps a bank user code to its bank code through untax_exc_usertobank, with the code
		// passed through escSql. It returns the first row's bank_code, or "" when no row exists;
		// callers treat "" as an unknown bank user.
		try {
			String sql = "select bank_code from untax_exc_usertobank where user_code='"
					+ escSql(excusercode) + "'";
			List lstBank = dao.findBySql(sql);

			if (lstBank == null || lstBank.size() <= 0)
				return "";
			Object bank_code = ((XMLData) lstBank.get(0)).get("bank_code");
			bank_code = Util.UIValueToDBValue(bank_code, "");
			return bank_code.toString();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 从银行代码获取票据单位
	 * 
	 * @param str_Bankcode
	 *            银行代码
	 * @return str 用票单位id
	 * @throws Exception
	 */
	public String getIenidFromBankCode(String str_Bankcode) throws Exception {
		// Returns the ien_id of the first vw_untax_exc_banktoien row for the bank code, or "" when
		// no row exists; errors are printed and rethrown.
		try {
			String sql3 = "select ien_id from vw_untax_exc_banktoien t  "
					+" where t.bank_code='"
					+ str_Bankcode + "'";
			List Enid = dao.findBySql(sql3);	
			if (Enid == null || Enid.size() == 0)
				return "";
			XMLData xmlEI = (XMLData) Enid.get(0);
			return xmlEI.get("ien_id").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 从收款账号获取收款银行编码
	 * @param account_id
	 * @return
	 */
	private XMLData getSendBankCode_Collect(String account_id)
	{
		// Returns the first row for a receiver account id from vw_untax_receiveraccount, with
		// excbank_code renamed to bank_code, or null when no row exists. An exception is printed
		// and also ends in null, so callers cannot tell a failed query from a missing account.
		try
		{
			String sql = "select excbank_code bank_code from vw_untax_receiveraccount where chr_id='" + account_id + "'";
			List result = dao.findBySql(sql);
			if(result.size() <= 0)
				return null;
			return (XMLData) result.get(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 校验票据编码
	 * 
	 * @param As_IEN_ID
	 * @param As_Billtype_id
	 * @param As_Bill_no
	 * @param BILL_NO_LENGTH
	 * @param BILL_NO_CHKLEN
	 * @return
	 * @throws Exception
	 */
	public boolean verifyBillNO(String As_IEN_ID, String As_Billtype_id, String As_Bill_no, int BILL_NO_LENGTH,
			int BILL_NO_CHKLEN) throws Exception {
		//校验
		if (BILL_NO_LENGTH > 0 && BILL_NO_LENGTH > BILL_NO_CHKLEN) { // 票号宽度设置
																		// 流水号宽度>验证码宽度
			IBS_BillPubManage beanBillIO = null;
			// Checks a bill number on the desktop side and reports problems in dialogs. It takes
			// the bill service bean from a BeanFactory configuration when Global.loginmode is 0,
			// and the off-server bean otherwise. It then requires the number to be BILL_NO_LENGTH
			// long, compares the trailing BILL_NO_CHKLEN characters with
			// CollectVerify.getBillVerifyCode of the flow part, and asks checkBillCanUsed. Each
			// failure shows a MessageBox and returns false.
			if (Global.loginmode == 0) {
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				// 工厂类实例化
				beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
			} else
				beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
			// The length must match exactly before any part is cut.
			if (As_Bill_no.length() != BILL_NO_LENGTH) { // 票据编号宽度不够
				new MessageBox("票据编号宽度不够(" + String.valueOf(BILL_NO_LENGTH) + "位)！",
						2, 1).show();
				return false;
			}
			// With length 10 and check length 2, the flow part is characters 0–8 and the verify
			// code is characters 8–10.
			String s_Flow_bill_no = As_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN);

			// A check length of 0 skips the verify-code comparison, and only availability is
			// checked.
			if (BILL_NO_CHKLEN != 0) {
				String s_Verify_bill_no = As_Bill_no.substring(BILL_NO_LENGTH - BILL_NO_CHKLEN, BILL_NO_LENGTH);
				if (!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN))) {
					new MessageBox("票据检验码错，请确认票号输入正确！", 3, 1).show();
					return false;
				}
			}
			// Availability is asked of the service bean with the flow part only, never with the
			// verify code.
			if (!beanBillIO.checkBillCanUsed(As_Billtype_id, As_IEN_ID, null, s_Flow_bill_no)) {
				new MessageBox("票据号码不可用，请确认！", 3, 1).show();
				return false;
			}
		} else {
			new MessageBox("票号宽度设置有问题，请与管理员联系！", 3, 1).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Loads income items into untax_item from the body rows. When is_delete is "1" the table is
	 * truncated first; then each row's main map is inserted with every column as quoted text.
	 * Returns "1" on success. The first failed insert stops the loop and returns an error text
	 * with the exception appended, and rows already inserted are not removed here.
	 */
	public String getItem(XMLData xbankData,String is_delete) {
		String item="1";
		if (is_delete.equals("1")){
			// truncate empties the whole table; unlike the inserts below, an error here is not
			// caught in this method.
			String delSql = "truncate table untax_item";
			dao.executeBySql(delSql);
		}
		 
		List lstBody = (List) xbankData.get("body");

		// Each body entry's main map becomes one insert statement.
		for (int i = 0; i < lstBody.size(); i++) {

			XMLData temp = (XMLData) lstBody.get(i);
			XMLData main = (XMLData) temp.get("main");

		 String sql="\t\t\tinsert into untax_item\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "  (SET_YEAR,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_NAME,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   LEVEL_NUM,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   IS_LEAF,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   IS_DELETED,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   ENABLED,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   RG_CODE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   DISP_CODE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   PARENT_ID,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE1,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE2,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE3,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE4,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE5,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE6,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE7,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE8,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_CODE9,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID1,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID2,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID3,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID4,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID5,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID6,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID7,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID8,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHR_ID9,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CREATE_DATE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CREATE_USER,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   LATEST_OP_DATE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   LATEST_OP_USER,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   LAST_VER,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   ITEMSORT_ID,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   CHARGEKIND_ID,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   MANAGEBRANCH,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   BEGIN_TIME,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   END_TIME,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   REMARK,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   KEYWORD,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   ATTACHS,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   UPLIMIT,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   LOWLIMIT,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   ANCESTOR_ID,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   MEASURE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   FEESTANDARDTYPE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   ENABLE_USEDATE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   FILE_NO,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   IN_BS_ID,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   COSTTYPE,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "   COSTPRICE)\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "values(\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
                    "'"+Util.UIValueToDBValue(main.get("set_year"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_name"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("level_num"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("is_leaf"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("is_deleted"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("enabled"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("rg_code"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("disp_code"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("parent_id"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code1"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code2"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code3"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code4"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code5"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code6"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code7"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code8"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_code9"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id1"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id2"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id3"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id4"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id5"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id6"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id7"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id8"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chr_id9"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("create_date"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("create_user"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("latest_op_date"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("latest_op_user"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("last_ver"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("itemsort_id"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("chargekind_id"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("managebranch"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("begin_time"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("end_time"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("remark"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("keyword"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("attachs"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("uplimit"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("lowlimit"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("ancestor_id"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("measure"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("feestandardtype"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("enable_usedate"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("file_no"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("in_bs_id"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("costtype"),"")+"',"+
                    "'"+Util.UIValueToDBValue(main.get("costprice"),"")+"')";
		   // Only the insert is inside the try, so one failing row ends the whole load.
		   try {
		    dao.executeBySql(sql);
		    
		    } catch (Exception e) {
				item="保存错误"+e;
				return item;
		    }
		}
		return item;
	}

	/**
	 * Doubles every single quote so that a value can sit inside a quoted SQL literal, turning a'b
	 * into a''b. A null input returns null, which string concatenation writes as the text "null".
	 */
	private static String escSql(String s) {
		return s == null ? null : s.replaceAll("'", "''");
	}

}
