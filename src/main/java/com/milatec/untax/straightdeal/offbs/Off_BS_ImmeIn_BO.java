/*
 * Saves, edits, deletes and lists payment-slip records in a header table (untax_collection) and a
 * line table (untax_collectiondetail). It builds SQL text and runs it through the injected
 * GeneralDAO. SaveDb picks Add, Mod or del from the savetype value. Those methods keep the
 * bill-number register in step through OffBillInterface. A flow number is closed when a slip
 * counts as printed, and released when a printed late slip is deleted or renumbered. The flag
 * methods (print, erase, return) update single columns and restamp last_ver. Year, region, user
 * and org values come from the session, and setDao must run before any database method.
 */
package com.milatec.untax.straightdeal.offbs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.OffBillInterface;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 立即开票业务类
 */
public class Off_BS_ImmeIn_BO implements IBS_ImmeIn {
    /**
     * Every query and update goes through this DAO; it stays null until setDao is called, so
     * database calls made before that fail with NullPointerException.
     */
    private GeneralDAO dao;

    public Off_BS_ImmeIn_BO() {
    }

    /**
     * Injection point for the DAO. The same instance is also handed to each OffBillInterface
     * created below, so bill-number changes run on the same DAO as the slip updates.
     */
    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Doubles every single quote so the value can sit between quotes in SQL text, e.g. O'Neil
     * becomes O''Neil. A null passes through, and string concatenation then writes the four
     * letters null into the SQL.
     */
    private static String sqlStr(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Parses the trimmed text as a long and prints it back, so " 0042 " becomes "42". Text that is
     * not numeric or is outside the long range throws NumberFormatException, and a null argument
     * throws NullPointerException.
     */
    private static String sqlNum(Object v) {
        return String.valueOf(Long.parseLong(v.toString().trim()));
    }

    /**
     * Dispatches on savetype, ignoring case. add, renew and switch get a fresh main_id, which
     * replaces any incoming one, and go to Add. mod and del keep the caller's main_id. Any other
     * savetype does no database work but still returns main_id, which throws NullPointerException
     * if the caller gave none.
     */
    public String SaveDb(XMLData data, List info) throws Exception {
        String s_Result = "-1";
        try {
            // A missing savetype is rejected before any database work, with a fixed message.
            if (data.get("savetype") == null) { // 为空
                throw new Exception("\u5185\u90e8\u6570\u636e\u4fdd\u5b58\u7c7b\u578b\u6ca1\u6709\u8bbe\u7f6e\uff0c\u8bf7\u68c0\u67e5\uff01");
            } else if (data.get("savetype").toString().equalsIgnoreCase("add")
                    || data.get("savetype").toString().equalsIgnoreCase("renew")
                    || data.get("savetype").toString().equalsIgnoreCase("switch")) {
                // The id must exist before Add runs, because Add uses it as the header chr_id and
                // as main_id on every detail row.
                data.put("main_id", UUIDRandom.generate());
                Add(data, info); // 立即开票
            } else if (data.get("savetype").toString().equalsIgnoreCase("mod")) {
                Mod(data, info); // 更新已开票数据
            } else if (data.get("savetype").toString().equalsIgnoreCase("del")) {
                del(data, info); // 删除已开票数据
            }
            // The header key is returned for every branch: newly generated for inserts,
            // caller-supplied for mod and del.
            s_Result = data.get("main_id").toString(); // 返回的是该笔交易的 guid 号
            return s_Result;
        } catch (Exception e) {
            // Prints the stack trace, then rethrows the same exception, so callers still see the
            // original failure type.
            e.printStackTrace();
            throw e;
        }
    }

    // 判断是否需要擦除
    public boolean isEraseSend(XMLData xmlDb) throws Exception {
        // Returns true whatever xmlDb holds.
        return true;
    }

    // 删除本次打印的收据单, 并归还在票号状态中该收据的状态
    private void del(XMLData data, List info) throws Exception {
        // Steps: load the header row, then apply the print rules. For a printed late slip, release
        // its flow number. Then delete the detail rows and the header. An unprinted slip skips the
        // bill-number step entirely.
        String sql = null;
        try {
            // 先查看原始收据单是否已经打印过，判断打印标识是否为真
            String guidMain = sqlStr(data.get("main_id").toString());
            sql = "select en_id,billtype_id,flow_bill_no,printflag,lateflag from untax_collection where chr_id='" + guidMain + "'";
            List rs = dao.findBySql(sql);
            // Both zero rows and more than one row for the id fall to the else branch and throw,
            // so deletion needs exactly one matching header.
            if (rs != null && rs.size() == 1) {
                // The flag is read with toString, so a null printflag or lateflag column would
                // throw NullPointerException rather than be treated as 0.
                if (((XMLData) rs.get(0)).get("printflag").toString().equals("1")) {
                    // 判断是否是补开的票, 如果不是补开的就不能删除
                    if (((XMLData) rs.get(0)).get("lateflag").toString().equals("0")) {
                        throw new Exception("\u5f53\u524d\u7f34\u6b3e\u5355\u636e\u5df2\u7ecf\u6253\u5370\uff0c\u60a8\u4e0d\u53ef\u4ee5\u5220\u9664");
                    }

                    // 取出这张已经打印的数据所使用的票号
                    XMLData xmlSource = (XMLData) rs.get(0);
                    String billtype_id = (String) xmlSource.get("billtype_id");
                    String flowbill_no = (String) xmlSource.get("flow_bill_no");
                    { // 删除收据时需要将其票号返空
                        OffBillInterface bo_Interface = new OffBillInterface();
                        bo_Interface.setDao(dao);
                        // 1.将原来已经打印的原始票号设置回可以使用的情况。
                        if (!bo_Interface.CancelColseBillNumbersBySection(billtype_id, flowbill_no, flowbill_no, "is_used")) {
                            throw new Exception("\u5f53\u524d\u7f34\u6b3e\u4e66\u5728\u7968\u53f7\u72b6\u6001\u5904\u7406\u672a\u80fd\u6210\u529f\uff0c\u8bf7\u68c0\u67e5\uff01");
                        }
                    }
                }
            } else {
                throw new Exception("\u5185\u90e8\u6570\u636e\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u76f8\u5173\u5355\u636e\uff01");
            }

            // 删除表体数据
            sql = "delete from untax_collectiondetail where main_id='" + guidMain + "'";
            Log.debug(sql);
            dao.executeBySql(sql);

            // 删除表头数据
            sql = "delete from untax_collection where chr_id='" + guidMain + "'";
            Log.debug(sql);
            dao.executeBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * 更新已开的收据单
     */
    private void Mod(XMLData data, List info) throws Exception {
        // Validates the stored row like del does, then rewrites the header and replaces all detail
        // lines. If the slip is printed, it finishes by closing the flow number given in data.
        String sql = null;
        try {
            // 先查看原始收据单是否已经打印过，判断打印标识是否为真
            String guidMain = sqlStr(data.get("main_id").toString());
            sql = "select billtype_id,flow_bill_no,printflag,lateflag from untax_collection where chr_id='" + guidMain + "'";
            List rs = dao.findBySql(sql);
            String sPrintFlag = "0";
            // The unit id comes from the incoming data, not from the stored row, and is the unit
            // recorded when numbers are closed.
            String sEnId = (String) data.get("en_id");
            if (rs != null && rs.size() == 1) {
                sPrintFlag = ((XMLData) rs.get(0)).get("printflag").toString();
                if (sPrintFlag.equals("1")) { // 已经打印的真实收据，不允许直接在该界面进行修改
                    // 判断是否不是直接补开的开票单据, 如果不是补开的票就不能修改
                    if (((XMLData) rs.get(0)).get("lateflag").toString().equals("0")) {
                        throw new Exception("\u5f53\u524d\u7f34\u6b3e\u5355\u636e\u5df2\u7ecf\u6253\u5370\uff0c\u60a8\u4e0d\u53ef\u4ee5\u4fee\u6539");
                    }

                    // 先判断这张已经打印的数据，是否打印相同的票号
                    XMLData xmlSource = (XMLData) rs.get(0);
                    String billtype_id = (String) xmlSource.get("billtype_id");
                    String flowbill_no = (String) xmlSource.get("flow_bill_no");
                    // A printed late slip whose bill type or flow number changed releases the old
                    // number and closes the new one here. If neither changed, this block is
                    // skipped. data must hold billtype_id and flow_bill_no, or toString throws.
                    if (!data.get("billtype_id").toString().equals(billtype_id)
                            || !data.get("flow_bill_no").toString().equals(flowbill_no)) { // 如果打印了不同的票号，那么需要将票号返空
                        OffBillInterface bo_Interface = new OffBillInterface();
                        bo_Interface.setDao(dao);
                        // 1.将原来已经打印的原始票号设置回可以使用的情况。
                        if (!bo_Interface.CancelColseBillNumbersBySection(billtype_id, flowbill_no, flowbill_no, "is_used")) {
                            throw new Exception("\u5f53\u524d\u7f34\u6b3e\u4e66\u5728\u7968\u53f7\u66f4\u6b63\u64cd\u4f5c\u65f6\u5904\u7406\u672a\u80fd\u6210\u529f\uff0c\u8bf7\u68c0\u67e5\uff01");
                        }

                        // 2.将本次需要打印的票号，设置为不可以使用的票号
                        String flow_Bill_no = data.get("flow_bill_no").toString();
                        // Closing happens only after the old number was released; if closing
                        // fails, the exception stops the method before the header is rewritten.
                        if (!bo_Interface.ColseBillNumbersBySection(data.get("billtype_id").toString(), flow_Bill_no, flow_Bill_no,
                                "is_used", sEnId, SessionUtil.getUserInfoContext().getUserID())) {
                            throw new Exception("\u7f34\u6b3e\u4e66[" + data.get("bill_no").toString() + "]\u7684\u72b6\u6001\u5904\u7406\u6ca1\u80fd\u6210\u529f\uff0c\u8bf7\u68c0\u67e5\uff01");
                        }
                    }
                }
            } else {
                throw new Exception("\u5185\u90e8\u6570\u636e\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230\u76f8\u5173\u5355\u636e\uff01");
            }

            // 已经打印出来的单据，可以执行修改操作
            // 修改表头数据
            String RCID = "0";
            String sIsEnd = "1";
            // Each field is read with toString, so every listed key must be present in data. en_id
            // is written to both en_id and consignee_en_id. consign_en_id goes through
            // Util.UIValueToDBValue with an empty default. org_type and belong_org come from the
            // session.
            sql = "update untax_collection\n" + "   set lastest_op_user = '" + SessionUtil.getUserInfoContext().getUserID() + "',\n"
                    + "       lastest_op_date = '" + DateTimeUtils.getNowStrTime() + "',\n" + "       billtype_id = '"
                    + sqlStr(data.get("billtype_id").toString()) + "',\n" + "       bill_no = '" + sqlStr(data.get("bill_no").toString()) + "',\n"
                    + "       flow_bill_no = '" + sqlStr(data.get("flow_bill_no").toString()) + "',\n" + "       verify_no = '"
                    + sqlStr(data.get("verify_no").toString()) + "',\n" + "       en_id = '" + sqlStr(data.get("en_id").toString()) + "',\n"
                    + "       consignee_en_id = '" + sqlStr(data.get("en_id").toString()) + "',\n" + "       consign_en_id = '"
                    + sqlStr(Util.UIValueToDBValue(data.get("consign_en_id"), "")) + "',\n" + "       pm_id = '"
                    + sqlStr(data.get("pm_id").toString()) + "',\n" + "       cheque_no = '" + sqlStr(data.get("cheque_no").toString()) + "',\n"
                    + "       makedate = '" + sqlStr(data.get("makedate").toString()) + "',\n" + "       payerid = '"
                    + sqlStr(data.get("payerid").toString()) + "',\n" + "       payer = '" + sqlStr(data.get("payer").toString()) + "',\n"
                    + "       payeraccount = '" + sqlStr(data.get("payeraccount").toString()) + "',\n" + "       payerbank = '"
                    + sqlStr(data.get("payerbank").toString()) + "',\n" + "       receiverid = '" + sqlStr(data.get("receiverid").toString())
                    + "',\n" + "       receiver = '" + sqlStr(data.get("receiver").toString()) + "',\n" + "       receiveraccount = '"
                    + sqlStr(data.get("receiveraccount").toString()) + "',\n" + "       receiverbank = '"
                    + sqlStr(data.get("receiverbank").toString()) + "',\n" + "       isconsign = '" + sqlStr(data.get("isconsign").toString())
                    + "',\n" + "       receivetype = '" + sqlStr(data.get("receivetype").toString()) + "',\n" + "       inputername = '"
                    + sqlStr(data.get("inputername").toString()) + "',\n" + "       remark = '" + sqlStr(data.get("remark").toString()) + "',\n"
                    + "       org_type = '" + SessionUtil.getUserInfoContext().getOrgType() + "',\n"
                    + "       belong_org = '" + SessionUtil.getUserInfoContext().getBelongOrg() + "',\n"
                    + "       rcid = '" + RCID + "',\n" + "       isend = " + sIsEnd + ",\n" + "\t\tlast_ver='"
                    + DateTimeUtils.getLastVerTime() + "'\n" + " where chr_id='" + guidMain + "'";
            Log.debug(sql);
            dao.executeBySql(sql);
            // 删除表体数据
            sql = "delete from untax_collectiondetail where main_id='" + guidMain + "'";
            Log.debug(sql);
            dao.executeBySql(sql);
            // info must not be null; its size is read on the first test.
            for (int i = 0; i < info.size() && info.size() > 0; i++) {
                XMLData infodata = (XMLData) info.get(i);
                // chargenum and chargemoney are written unquoted, so they must be numeric text.
                // incitemid must be present, because toString is called on it directly.
                sql = "insert into untax_collectiondetail\n"
                        + "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,last_ver)\n"
                        + "values\n" + "  ('" + UUIDRandom.generate() + "', '" + guidMain + "','"
                        + Util.UIValueToDBValue(infodata.get("unititem_id"), "") + "', \n" + " '"
                        + infodata.get("incitemid").toString() + "', '" + Util.UIValueToDBValue(infodata.get("measure"), "") + "',"
                        + " " + infodata.get("chargenum").toString() + ", '"
                        + Util.UIValueToDBValue(infodata.get("chargestandard"), "") + "'," + " "
                        + infodata.get("chargemoney").toString() + ",'" + DateTimeUtils.getLastVerTime() + "')";
                Log.debug(sql);
                dao.executeBySql(sql);
            }
            // Runs for every printed slip, whether or not the number changed above, closing the
            // flow number now stored on the header.
            if (sPrintFlag.equals("1")) { // 已经打印出来的收据进行修改之后，需要无条件的处理
                // 2.将本次需要打印的票号，设置为不可以使用的票号
                String flow_Bill_no = data.get("flow_bill_no").toString();
                OffBillInterface bo_Interface = new OffBillInterface();
                bo_Interface.setDao(dao);
                if (!bo_Interface.ColseBillNumbersBySection(data.get("billtype_id").toString(), flow_Bill_no, flow_Bill_no,
                        "is_used", sEnId, SessionUtil.getUserInfoContext().getUserID())) {
                    throw new Exception("\u7f34\u6b3e\u4e66[" + data.get("bill_no").toString() + "]\u7684\u72b6\u6001\u5904\u7406\u6ca1\u80fd\u6210\u529f\uff0c\u8bf7\u68c0\u67e5\uff01");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

	/**
	 * 保存数据，包括表头数据和表体数据
	 */
	public void Add(XMLData data, List info) throws Exception {
		// Inserts one header and one detail row per info entry, then closes the flow number if the
		// slip counts as printed. main_id must already be set, which SaveDb does.
		String sql = null;
		try {
			String guidMain = (String) data.get("main_id"); // 缴款书数据的ID
			String sENID = (String) data.get("en_id");
			String RCID = "0";
			String sIsEnd = "1";
			String sLateFlag = "0"; // 是否补开打印的标识
			// Resulting flags by savetype: add gives printflag 0 and lateflag 0; renew gives 1 and
			// 1; switch, or any other value passed directly, gives printflag 1 and lateflag 0.
			String sPrintFlag = "1"; // 是否打印标记
			if (data.get("savetype").toString().equalsIgnoreCase("add")) { // 如果是新添加的业务，那么打印标记为 0
				sPrintFlag = "0";
			}else if(data.get("savetype").toString().equalsIgnoreCase("renew")){// 如果是直接存为已打印状态
				sLateFlag = "1";
			}
                                                                                //switchbs 直接填报为已打印状态
			String sInsertList = "";
			String sValueList = "";
			// Only switch adds the switch_type and switch_id columns. switch_type defaults to the
			// unquoted word null, while switch_id is quoted with an empty default.
			if (data.get("savetype").toString().equalsIgnoreCase("switch")) {
				sInsertList += ",switch_type,switch_id";
				sValueList = ","
						+ Util.UIValueToDBValue(data.get("switch_type"), "null")
						+ ",'"
						+ Util.UIValueToDBValue(data.get("switch_id"), "")
						+ "'";
			}
			// A slip stored as printed needs both bill_no and flow_bill_no non-empty. An unprinted
			// add may leave them empty, and toString throws if either key is absent.
			if (sPrintFlag.equals("1")
					&& (("".equals(data.get("bill_no").toString())) || ("".equals(data
							.get("flow_bill_no").toString())))) {
				throw new Exception("\u8be5\u7f34\u6b3e\u4e66\u7968\u53f7\u4e3a\u7a7a\uff0c\u4e0d\u80fd\u4fdd\u5b58\uff01");
			}
			// 执行插入数据的操作
			sql = "insert into untax_collection\n"
					+ "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id, consign_en_id, pm_id,\n"
					+ "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"
					+ "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"
					+ "  receivetype, inputername, \n"
					+ "  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n"
					+ "  remark, belong_org, rcid,last_ver,isend"
					+ sInsertList
					+ ")\n"
					+

					// 如果立即添加的收据，那么打印标识为 0
					// 如果是开票状态添加的收据，那么打印标识为 1
					// 以上两种情况都不是已经是补开打印的真实收据。所以补开打印标识都是 0
					// 如果立即添加的单据直接为已打印状态,lateflag打印为1
					"values\n" + "  (" + SessionUtil.getUserInfoContext().getSetYear()
					+ ",\n" + "  '" + guidMain + "', '"
					+ SessionUtil.getUserInfoContext().getCurrRegion() + "',\n" + "  '"
					+ SessionUtil.getUserInfoContext().getUserID() + "','"
					+ DateTimeUtils.getNowStrTime() + "'," + "  '"
					+ SessionUtil.getUserInfoContext().getUserID() + "','"
					+ DateTimeUtils.getNowStrTime() + "',\n" + "  '"
					+ sqlStr(data.get("billtype_id").toString()) + "', '"
					+ sqlStr(data.get("bill_no").toString()) + "',\n" + "  '"
					+ sqlStr(data.get("flow_bill_no").toString()) + "', '"
					+ sqlStr(data.get("verify_no").toString()) + "',\n" + "  '" + sqlStr(sENID) + "','"
					+ sqlStr(sENID) + "','"
					+ sqlStr(Util.UIValueToDBValue(data.get("consign_en_id"), "")) + "', '"
					+ sqlStr(data.get("pm_id").toString()) + "',\n" + "  '"
					+ sqlStr(data.get("cheque_no").toString()) + "', '"
					+ sqlStr(data.get("makedate").toString()) + "',\n" + "  '"
					+ sqlStr(data.get("payerid").toString()) + "', '"
					+ sqlStr(data.get("payer").toString()) + "',\n" + "  '"
					+ sqlStr(data.get("payeraccount").toString()) + "', '"
					+ sqlStr(data.get("payerbank").toString()) + "'," + "  '"
					+ sqlStr(data.get("receiverid").toString()) + "', '"
					+ sqlStr(data.get("receiver").toString()) + "',\n" + "  '"
					+ sqlStr(data.get("receiveraccount").toString()) + "', '"
					+ sqlStr(data.get("receiverbank").toString()) + "'," + "  '"
					+ sqlStr(data.get("isconsign").toString()) + "', '"
					+ sqlStr(data.get("receivetype").toString()) + "',\n" + "  '"
					+ sqlStr(data.get("inputername").toString()) + "', 0, 0, 0, " + sLateFlag
					+ "," + sPrintFlag + ",\n" + "  '"
					+ SessionUtil.getUserInfoContext().getOrgType() + "', '"
					+ sqlStr(data.get("remark").toString()) + "'," + "  '"
					+ SessionUtil.getUserInfoContext().getBelongOrg() + "','" + RCID
					+ "','" + DateTimeUtils.getLastVerTime() + "'," + sIsEnd
					+ sValueList + ")";

			Log.debug(sql);
			dao.executeBySql(sql);
			// 保存表体数据
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n"
						+ "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,last_ver)\n"
						+ "values\n" + "  ('" + UUIDRandom.generate() + "', '"
						+ guidMain + "','"
						+ Util.UIValueToDBValue(infodata.get("unititem_id"), "")
						+ "', \n" + " '" + infodata.get("incitemid").toString()
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("measure"), "") + "',"
						+ " " + infodata.get("chargenum").toString() + ", '"
						+ Util.UIValueToDBValue(infodata.get("chargestandard"), "")
						+ "'," + " " + infodata.get("chargemoney").toString() + ",'"
						+ DateTimeUtils.getLastVerTime() + "')";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
			// 处理票号,决定哪些票号可以使用，不可使用；如果已经打印了，那么就无条件设置为不可以使用的票号
			if (sPrintFlag.equals("1")) { // 立即开票打印，只有立即开票补开打印才是真票
				// 2.将本次需要打印的票号，设置为不可以使用的票号
				String flow_Bill_no = data.get("flow_bill_no").toString();
				OffBillInterface bo_Interface = new OffBillInterface();
				bo_Interface.setDao(dao);
				if (!bo_Interface.ColseBillNumbersBySection(
						data.get("billtype_id").toString(), flow_Bill_no,
						flow_Bill_no, "is_used", sENID,
						SessionUtil.getUserInfoContext().getUserID())) {
					throw new Exception("\u7f34\u6b3e\u4e66[" + data.get("bill_no").toString()
							+ "]\u7684\u72b6\u6001\u5904\u7406\u6ca1\u80fd\u6210\u529f\uff0c\u8bf7\u68c0\u67e5\uff01");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * 查询缴款书清单
	 */
	public List getCollectionList(XMLData xmlWhere) throws Exception {
		// Returns one page of header rows for the session year, limited to units linked to the
		// session user in untax_ienusermanage. Every filter is appended identically to the row
		// query and to the count query, so the countnum column on each row is the total that
		// matches the same filters.
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;
		String str_sqlcount = "";
		String sWhere = "";
		String ModuleID = "";
		String sStatus = "";

		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex")
					.toString());
		}

		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows")
					.toString());
		}

		if (xmlWhere.get("Condition") != null) { // SQL语句的附加条件
			sWhere = xmlWhere.get("Condition").toString();
		}

		if (xmlWhere.get("ModuleID") != null) {
			ModuleID = xmlWhere.get("ModuleID").toString();
		}

		if (xmlWhere.get("Status") != null) {
			sStatus = xmlWhere.get("Status").toString();
		}

		// First row offset: pageIndex 3 with pageRows 20 gives 20*(3-1)=40, and the query starts
		// at row 41, returning rows 41 to 60. With no paging keys the values are 1 and 50, so rows
		// 1 to 50 are returned.
		int iBgnNum = iRows * (iCurIndex - 1);
		try {
			// 首先查询出缴款书信息
			str_Sql = "c.chr_id,\n"
					+ "       c.set_year,\n"
					+ "       c.rg_code,\n"
					+ "       c.create_user,\n"
					+ "       c.create_date,\n"
					+ "       c.lastest_op_user,\n"
					+ "       c.lastest_op_date,\n"
					+ "       c.billtype_id,\n"
					+ "       c.bill_no,\n"
					+ "       c.flow_bill_no,\n"
					+ "       c.en_id,\n"
					+ "       c.consign_en_id,\n"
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
					+ "       c.inputername,\n"
					+ "       case c.printflag when 1 then 'true' else 'false' end printflag,\n"
					+ "       case c.isconsign when 1 then 'true' else 'false' end isconsign,\n"
					+ "       case c.payflag when 1 then 'true' else 'false' end payflag,\n"
					+ "       case c.checkearne when 1 then 'true' else 'false' end checkearne,\n"
					+ "       case c.returnflag when 1 then 'true' else 'false' end returnflag,\n"
					+ "       case c.eraseflag when 1 then 'true' else 'false' end eraseflag,\n"
					+ "       case c.lateflag when 1 then 'true' else 'false' end lateflag,\n"
					+ "       case c.autocollectflag when 0 then 'false' else 'true' end autocollectflag,\n"
					+ "       c.remark,\n"
					+ "       c.org_type,\n"
					+ "       c.belong_org,\n"
					+ "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"
					+ "  from untax_collection c where set_year="
					+ SessionUtil.getUserInfoContext().getSetYear()
					+ "\n "
					+ "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"
					+ SessionUtil.getUserInfoContext().getUserID() + "')\n";
			str_sqlcount = "select count(*) from untax_collection c where set_year="
					+ SessionUtil.getUserInfoContext().getSetYear()
					+ "\n "
					+ "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"
					+ SessionUtil.getUserInfoContext().getUserID() + "')\n";

			// 可以根据缴款书ID进行查询
			if (xmlWhere.get("main_id") != null
					&& !xmlWhere.get("main_id").equals("")) {
				str_Sql += " and chr_id='" + xmlWhere.get("main_id")
						+ "'\n";
				str_sqlcount += " and chr_id='" + xmlWhere.get("main_id")
						+ "'\n";
			}

			// 可以根据票据种类进行查询
			if (xmlWhere.get("billtype_id") != null
					&& !xmlWhere.get("billtype_id").equals("")) {
				str_Sql += " and billtype_id='"
						+ xmlWhere.get("billtype_id") + "'\n";
				str_sqlcount += " and billtype_id='"
						+ xmlWhere.get("billtype_id") + "'\n";
			}

			// 可以根据开票人进行查询
			if (xmlWhere.get("inputername") != null
					&& !xmlWhere.get("inputername").equals("")) {
				// Payer and issuer names match as substrings; their quotes are doubled with
				// sqlStr.
				str_Sql += " and inputername like '%"
						+ sqlStr(xmlWhere.get("inputername").toString()) + "%'\n";
				str_sqlcount += " and inputername like '%"
						+ sqlStr(xmlWhere.get("inputername").toString()) + "%'\n";
			}

			// 可以根据缴款人进行查询
			if (xmlWhere.get("payer") != null
					&& !xmlWhere.get("payer").equals("")) {
				str_Sql += " and payer like '%" + sqlStr(xmlWhere.get("payer").toString())
						+ "%'\n";
				str_sqlcount += " and payer like '%"
						+ sqlStr(xmlWhere.get("payer").toString()) + "%'\n";
			}
			// 可以按照收费项目查询
			if (xmlWhere.get("incitemid") != null
					&& !xmlWhere.get("incitemid").equals("")) {
				str_Sql += " and exists(select null from untax_collectiondetail \n"
						+ " where main_id=c.chr_id and incitemid='"
						+ xmlWhere.get("incitemid") + "')\n";
				str_sqlcount += " and exists(select null from untax_collectiondetail \n"
						+ " where main_id=c.chr_id and incitemid='"
						+ xmlWhere.get("incitemid") + "')\n";
			}
			// 可以根据单号进行精确查询
			if (xmlWhere.get("bill_no") != null
					&& !xmlWhere.get("bill_no").equals("")) {
				str_Sql += " and bill_no='" + xmlWhere.get("bill_no")
						+ "'\n";
				str_sqlcount += " and bill_no='" + xmlWhere.get("bill_no")
						+ "'\n";
			} else if (xmlWhere.get("bgnbillno") != null
					&& xmlWhere.get("endbillno") != null) {
				// 可以根据流水号范围进行查询
				if (!xmlWhere.get("bgnbillno").equals("")) {
					str_Sql += " and isnull(convert(integer,flow_bill_no),999999999999999999)>="
							+ sqlNum(xmlWhere.get("bgnbillno")) + "\n";
					str_sqlcount += " and isnull(convert(integer,flow_bill_no),999999999999999999)>="
							+ sqlNum(xmlWhere.get("bgnbillno")) + "\n";
				}

				if (!xmlWhere.get("endbillno").equals("")) {
					str_Sql += " and isnull(convert(integer,flow_bill_no),0)<="
							+ sqlNum(xmlWhere.get("endbillno")) + "\n";
					str_sqlcount += " and isnull(convert(integer,flow_bill_no),0)<="
							+ sqlNum(xmlWhere.get("endbillno")) + "\n";
				}
			}

			// 可以根据单号日期进行查询
			if (xmlWhere.get("bgndate") != null
					&& xmlWhere.get("enddate") != null) {
				str_Sql += " and makedate between '"
						+ xmlWhere.get("bgndate").toString() + "' and '"
						+ xmlWhere.get("enddate").toString() + "'\n";
				str_sqlcount += " and makedate between '"
						+ xmlWhere.get("bgndate").toString() + "' and '"
						+ xmlWhere.get("enddate").toString() + "'\n";
			}

			// 可以根据入库状态进行查询
			if (xmlWhere.get("incomestatus") != null
					&& !"0".equals(xmlWhere.get("incomestatus"))) {
				str_Sql += " and incomestatus=" + sqlNum(xmlWhere.get("incomestatus")) + "\n";
				str_sqlcount += " and incomestatus=" + sqlNum(xmlWhere.get("incomestatus")) + "\n";
			}

			// The Condition text is appended after an extra and, exactly as supplied.
			if (!sWhere.equals("")) {
				str_Sql += " and " + sWhere;
				str_sqlcount += " and " + sWhere;
			}
			// 根据缴款书的 收款方式 来切分可以操作的数据
			if (xmlWhere.get("receivetype") != null) {
				str_Sql += " and receivetype=" + sqlNum(xmlWhere.get("receivetype")) + "\n";
				str_sqlcount += " and receivetype=" + sqlNum(xmlWhere.get("receivetype")) + "\n";
			}

			// 根据缴款书的打印方式 来切分可以操作的数据
			if (xmlWhere.get("Status") != null) {
				if (xmlWhere.get("Status").toString().equals("001")) {
					str_Sql += " and c.printflag=0 and c.eraseflag=0 \n";
					str_sqlcount += " and c.printflag=0 and c.eraseflag=0 \n";
				} else if (xmlWhere.get("Status").toString().equals("002")) {
					str_Sql += " and c.printflag=1 and c.eraseflag=0 \n";
					str_sqlcount += " and c.printflag=1 and c.eraseflag=0 \n";
				} else if (xmlWhere.get("Status").toString().equals("103")) {
					str_Sql += " and c.eraseflag=1 \n";
					str_sqlcount += " and c.eraseflag=1 \n";
				}
			}

			// The count query becomes a scalar column named countnum in every row, and the outer
			// select applies the page size and the 1-based start row.
			str_Sql = "select top "
					+ String.valueOf(iRows)
					+ " start at "
					+ String.valueOf((iBgnNum + 1))
					+ " * from (select ("
					+ str_sqlcount
					+ ") countnum," + str_Sql + ") m" ;
			Log.debug(str_Sql);

			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * 根据缴款书id，查询出来缴款书的表体数据
	 */
	public List getDetailList(String id) throws Exception {
		// Inner join with untax_item where is_deleted=0, so a line whose item is deleted or
		// missing from untax_item is left out of the result.
		String str_Sql = "";

		try {
			// 查询出缴款书的表体信息
			str_Sql = "select cd.chr_id,\n"
					+ "       cd.main_id,\n"
					+ "       cd.unititem_id,\n"
					+ "       cd.incitemid,\n"
					+ "       ui.chr_code incitemcode,\n"
					+ "       ui.chr_name incitemname,\n"
					+ "       cd.measure,\n"
					+ "       cd.chargenum,\n"
					+ "       cd.chargestandard,\n"
					+ "       cd.chargemoney\n"
					+ "  from untax_collectiondetail cd,\n"
					+ "       untax_item ui\n"
					+ " where cd.incitemid=ui.chr_id"
					+ "   and ui.is_deleted=0"
					+ "   and cd.main_id='" + sqlStr(id) + "'";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * 设置缴款书的标志字段
	 */
	public void setCollectionFlag(XMLData xmlFlag) throws Exception {
		// main_id is read before the try with toString, so a missing id throws
		// NullPointerException before any SQL is built.
		String sql = null;
		String guidMain = xmlFlag.get("main_id").toString();
		List params = new ArrayList();
		String sIsEnd = "1"; // 由于更改了数据故，给数据加一个标识
		try {
			sql = "update untax_collection\n" + "   set ";
			if (xmlFlag.get("flagfield") != null) {
				sql += xmlFlag.get("flagfield").toString() + " = ?,\n";
				params.add(xmlFlag.get("flagvalue").toString());
			}

			// The date column gets the current time when flagvalue is "1", and an empty string for
			// any other value. It is skipped unless both keys are present.
			if (xmlFlag.get("flagfielddate") != null
					&& xmlFlag.get("flagvalue") != null) {
				sql += xmlFlag.get("flagfielddate").toString()
						+ " = '"
						+ (xmlFlag.get("flagvalue").toString().equals("1") ? DateTimeUtils
								.getNowStrTime() : "") + "',\n";
			}

			// isend and last_ver are restamped on every call, even when neither flag key was
			// given. The id is bound last, which matches the placeholder order.
			sql += "   isend=" + sIsEnd + ",last_ver='"
					+ DateTimeUtils.getLastVerTime() + "'"
					+ " where chr_id=?";
			params.add(guidMain);
			Log.debug(sql);
			dao.executeBySql(sql, params.toArray());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	public XMLData getTask(XMLData xmlDb) throws Exception {
		return null;
	}

	/**
	 * 作废
	 */
	public void EraseList(XMLData xmlDb) throws Exception {
		// Marks the slip erased with the current time. It then records one history row per
		// matching view row, but only where payflag is 0 and is_send is 1; otherwise the insert
		// adds nothing.
		String sql = null;
		try {
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String) xmlDb.get("ModuleID");
			String sENID = (String) xmlDb.get("en_id");
			// 首先设置缴款书的作废标识
			sql = "update untax_collection\n" + "   set EraseFlag=1,EraseDate='"
					+ DateTimeUtils.getNowStrTime() + "',last_ver='"
					+ DateTimeUtils.getLastVerTime() + "'\n" + " where chr_id='"
					+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			// 作废回传记录
			sql = " insert into untax_bank_checkhistory (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)   select '820101',chr_id,null,null,null,null, 2,null,1,'"
					+ DateTimeUtils.getNowStrTime() + "',excbank_code"
					+ " from vw_untax_collect_incomebank "
					+ " where chr_id='"
					+ guidMain
					+ "' and payflag=0 and is_send=1";
			dao.executeBySql(sql);
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * 取消作废
	 */
	public void CancelEraseList(XMLData xmlDb) throws Exception {
		// Clears the erase flag and date and restamps last_ver; no history row is written.
		String sql = null;
		try {
			String guidMain = xmlDb.get("main_id").toString();
			// 首先清除缴款书的作废标识
			sql = "update untax_collection\n" + "   set EraseFlag=0,EraseDate=null,last_ver='"
					+ DateTimeUtils.getLastVerTime() + "'\n" + " where chr_id='"
					+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * 回执
	 */
	public void ReturnList(XMLData xmlDb) throws Exception {
		// Builds one flag request that sets returnflag to 1 and returndate to the current time,
		// then applies it to each id. Of the keys placed here, setCollectionFlag reads only
		// flagfield, flagvalue, flagfielddate and main_id.
		try {
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "NEXT");
			xmlFlag.put("OperMemo", "\u56de\u6267");
			xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "1");
			xmlFlag.put("flagfielddate", "returndate");

			// Both arrays must be present, or nothing happens. They must be String[], or the casts
			// throw, and en_ids needs at least as many entries as main_ids, or the loop throws
			// ArrayIndexOutOfBoundsException.
			if (xmlDb.get("main_ids") != null && xmlDb.get("en_ids") != null) {
				String[] s_Ids = (String[]) xmlDb.get("main_ids");
				String[] s_Enids = (String[]) xmlDb.get("en_ids");
				// 如果本次不是操作所有的缴款书清单，那么只需要操作选定的就可以了
				for (int i = 0; i < s_Ids.length; i++) {
					xmlFlag.put("en_id", s_Enids[i]); // 经办企业
					xmlFlag.put("main_id", s_Ids[i]);
					// Each id is updated by its own statement, so a failure partway leaves earlier
					// ids already marked.
					setCollectionFlag(xmlFlag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 取消回执
	 */
	public void CancelReturnList(XMLData xmlDb) throws Exception {
		// Same loop as ReturnList with flagvalue 0, so returnflag becomes 0 and returndate becomes
		// an empty string.
		try {
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "RECALL");
			xmlFlag.put("OperMemo", "\u53d6\u6d88\u56de\u6267");
			xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "0");
			xmlFlag.put("flagfielddate", "returndate");

			if (xmlDb.get("main_ids") != null && xmlDb.get("en_ids") != null) {
				String[] s_Ids = (String[]) xmlDb.get("main_ids");
				String[] s_Enids = (String[]) xmlDb.get("en_ids");
				// 如果本次不是操作所有的缴款书清单，那么只需要操作选定的就可以了
				for (int i = 0; i < s_Ids.length; i++) {
					xmlFlag.put("main_id", s_Ids[i]);
					xmlFlag.put("en_ids", s_Enids[i]); // 经办企业
					setCollectionFlag(xmlFlag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 处理打印票据。
	 */
	public void PrintCollect(XMLData xmlDb) throws Exception {
		String sql = null;
		// main_id is read with toString before the try, so a missing id throws immediately. The
		// other values are cast to String and may be null.
		String guidMain = xmlDb.get("main_id").toString();
		String sENID = (String) xmlDb.get("en_id");
		String sIsEnd = "1"; // 由于更改了数据故，给数据加一个标识
		String billtype_id = (String) xmlDb.get("billtype_id");
		String bill_no = (String) xmlDb.get("bill_no");
		String flow_bill_no = (String) xmlDb.get("flow_bill_no");

		try {

			// 计算票据防伪码
			String fullCheckCode = BackgroundUtil.getFullCheckCode(dao,
					guidMain, bill_no);
			// 3.将本次打印的内容，写入缴款书的缴款数据中去
			sql = "update untax_collection\n" + "   set bill_no='" + bill_no
					+ "',flow_bill_no='" + flow_bill_no + "',\n"
					+ "       printflag=1,printdate='"
					+ DateTimeUtils.getNowStrTime() + "',";
			sql += "   verify_no='" + fullCheckCode + "',isend=" + sIsEnd
					+ ",last_ver='" + DateTimeUtils.getLastVerTime() + "'" + "\n"
					+ " where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			// 4.处理票号，决定哪些票号可以使用，哪些票号不可以使用
			OffBillInterface bo_Interface = new OffBillInterface();
			bo_Interface.setDao(dao);
			// a.将本次打印缴款书使用的票号，设置为不可以使用的票号
			if (!bo_Interface.ColseBillNumbersBySection(billtype_id,
					flow_bill_no, flow_bill_no, "is_used", sENID,
					SessionUtil.getUserInfoContext().getUserID())) {
				throw new Exception("\u7f34\u6b3e\u4e66[" + bill_no + "]\u7684\u72b6\u6001\u5904\u7406\u6ca1\u80fd\u6210\u529f\uff0c\u8bf7\u68c0\u67e5\uff01");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	public void ContinuePrintCollect(List data, List bill_nos,
			XMLData xmlBillType) throws Exception {
	}

	public void CloseBillno(List data, List bill_nos, XMLData xmlBillType)
			throws Exception {
	}
}
