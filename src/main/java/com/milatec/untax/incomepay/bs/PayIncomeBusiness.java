/*
 * Manages income pay bills (header rows) and their vouchers (detail rows), and keeps the use_money
 * column of the pay_income_balance control table in step with the voucher amounts. The insert,
 * modify and merge paths run in the same order: charge the voucher's pay_money against a control
 * row, fill in ids, bill numbers, ccid and rcid, batch-write the vouchers and then the bills, and
 * finally push the bills into the workflow. Delete goes the other way, using the fromctrlid
 * recorded on each voucher to give the amount back before the rows are removed. Queries either
 * pass a WhereObject through figureLoadPayIncomeSql, which adds the workflow task-rights SQL, or
 * build paged SQL that uses row_number and count windows. Every collaborator is injected through a
 * setter and must be set before any business method runs.
 */
package com.milatec.untax.incomepay.bs;

import com.milatec.pf.dictionary.interfaces.ICoa;
import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.rule.interfaces.IDataRight;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.FBaseDTO;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFSqlDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.centerpay.exception.CenterPayException;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.conf.PayIDGenerator;
import com.milatec.untax.common.exception.CoaException;
import com.milatec.untax.common.exception.DataRightException;
import com.milatec.untax.common.exception.PlatformException;
import com.milatec.untax.common.exception.WorkFlowException;
import com.milatec.untax.common.ibs.IBaseBusiness;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.common.bean.PayIncomeParam;
import com.milatec.untax.incomepay.dao.IPayIncomeBalDAO;
import com.milatec.untax.incomepay.dao.IPayIncomeVoucherBillDAO;
import com.milatec.untax.incomepay.dao.IPayIncomeVoucherDAO;
import com.milatec.untax.incomepay.domain.PayIncomeBalDTO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;
import com.milatec.untax.incomepay.exception.PayIncomeException;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.util.UnTaxWorkFlow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class PayIncomeBusiness implements IPayIncomeBusiness {

    /**
     * DAO for voucher rows, which are linked to their bill through income_voucher_bill_id; it
     * handles batch insert and update, DTO loads and XML loads.
     */
    private IPayIncomeVoucherDAO untaxIncomeVoucherDAO;

    /**
     * DAO for bill header rows; each bill's id is the income_voucher_bill_id that its vouchers
     * carry.
     */
    private IPayIncomeVoucherBillDAO untaxIncomeVoucherBillDAO;

    /**
     * Moves a list of bill DTOs through the workflow via doWorkFlow, and returns the processed
     * DTOs together with any per-bill warning.
     */
    private IBaseBusiness baseBusiness;

    /**
     * Supplies the table and where fragments that limit queries to workflow tasks the user's role
     * may act on.
     */
    private IWorkFlowNew workFlow;

    /**
     * Resolves the ccid from a voucher's element values; null means no match, and the save is
     * aborted.
     */
    private IVoucherService voucher;

    /**
     * Resolves the rcid from the voucher's element XML; null aborts the save.
     */
    private IDataRight dataRight;

    /**
     * Runs raw SQL for updates and for list queries that do not go through the typed DAOs.
     */
    private GeneralDAO generalDAO;

    /**
     * Looks up a bill type's coa_id and generates bill or voucher numbers from a bill type code
     * plus the DTO's field mapping.
     */
    private IBillTypeServices billTypeService;

    private ICoa coa;

    /**
     * Dictionary service that getDefaultAccount uses to read PAYEE_ACCOUNT element values.
     */
    private IDictionary dictionary;

    //额度
    private IPayIncomeBalDAO untaxIncomeBalDAO;

    private IDataRight datarigth;

    /**
     * Both the list and its count go through figureLoadPayIncomeSql with isLoadBill false, so they
     * share one where clause and no order by is appended here.
     */
    public List loadPayIncomeVoucher(CurrentUser user, WhereObject map,
                                     String state, FPaginationDTO pageSet) {
        // figureLoadPayIncomeSql rewrites map's specialSql in place, so pass a fresh WhereObject
        // on every call; otherwise the clauses stack up.
        WhereObject sql = figureLoadPayIncomeSql(user, map, state, false);
        return (untaxIncomeVoucherDAO.loadPayIncomeVoucherXml(sql,
                null, pageSet));
    }

    /**
     * Builds exactly the same filter as loadPayIncomeVoucher, so the count matches the rows that
     * the paged list can return.
     */
    public int loadPayIncomeVoucherCount(CurrentUser user, WhereObject map,
                                         String state) {
        WhereObject sql = figureLoadPayIncomeSql(user, map, state, false);
        return untaxIncomeVoucherDAO.loadPayIncomeVoucherCount(sql,
                null);
    }

    public int loadPayIncomeVoucherCountNoWf(CurrentUser user,
                                             WhereObject map, FPaginationDTO pageSet) {
        return 0;
    }

    public List loadPayIncomeVoucherDetail1(String text, boolean is_sum) {
        return null;
    }

    public List loadPayIncomeVoucherDetailInfo() {
        return null;
    }

    public List loadDataBySql(CurrentUser user, String sql) {
        return null;
    }

    public List loadPayReqByValueSet(CurrentUser user, WhereObject map,
                                     String state, FPaginationDTO pageSet, boolean isValueSet) {
        return null;
    }

    public List loadPayIncomeVoucherBillAsDetail(CurrentUser user,
                                                 WhereObject map, FPaginationDTO pageSet) {
        return null;
    }

    /**
     * isLoadBill is true here, so the workflow join uses the detail alias and an order by on
     * bill_no (or the caller's orderBy) is appended to the counted SQL.
     */
    public int loadPayIncomeVoucherBillCount(CurrentUser user, WhereObject map,
                                             String state) {
        WhereObject sql = figureLoadPayIncomeSql(user, map, state, true);
        return untaxIncomeVoucherBillDAO.loadPayIncomeVoucherBillCount(
                sql, null);
    }

    public int loadPayIncomeVoucherBillCountNoWf(CurrentUser user,
                                                 WhereObject where, String currentState) {
        return 0;
    }

    /**
     * Creates one bill per incoming voucher and returns true once at least one pair is written; it
     * returns false for a null or empty list.
     */
    public boolean insertPayIncomeVoucher(List incomeData, CurrentUser user) {

        List newPayList = new ArrayList();
        List newPayBillList = new ArrayList();
        // A null list returns before any balance is charged; an empty list skips the loop and
        // falls through to the size check at the end.
        if (incomeData == null)
            return false;
        try {
            int n = incomeData.size();
            for (int i = 0; i < n; i++) {
                PayIncomeVoucherDTO payIncomeVoucherDTO = (PayIncomeVoucherDTO) incomeData
                        .get(i);

                PayIncomeVoucherBillDTO payIncomeVoucherBillDTO = new PayIncomeVoucherBillDTO();

                //编列联查参数对象
                PayIncomeParam pip = new PayIncomeParam();
                // With is_ctrl true, saveBalance throws instead of letting the available amount go
                // below zero; the voucher_table_name tells the balance DAO which business table to
                // use.
                pip.setIs_ctrl(true);
                // The charge is applied here, before any id or ccid is assigned, and saveBalance
                // also writes fromctrlid back onto this voucher.
                pip.setVoucher_table_name("pay_income_voucher");

                //联查PayIncomeBalance并写入入帐可用金额
                saveBalance(payIncomeVoucherDTO, pip);

                // The voucher's coa_id comes from the bill type named by the user's billtype_code,
                // not from the business bill type used for the bill further down.
                String coa_id = billTypeService.getBillTypeByCode(
                        user.getBilltype_code()).getCoa_id();
                payIncomeVoucherDTO.setCoa_id(coa_id);

                // billID becomes both the bill's id and the voucher's income_voucher_bill_id,
                // which pairs the two rows one to one.
                String billID = PayIDGenerator.generate();

                String entityid = PayIDGenerator.generate();
                // The same "now" stamps the voucher's create_date; the bill gets a fresh value
                // further down.
                String now = DateHandler.getDateFromNow(0);

                payIncomeVoucherDTO.setId(entityid);
                payIncomeVoucherDTO.setIncome_voucher_bill_id(billID);
                payIncomeVoucherDTO.setCreate_user(user.getUserId());
                payIncomeVoucherDTO.setSet_year(user.getSetYear());
                payIncomeVoucherDTO.setCreate_date(now);
                // pay_date stays blank until doPrintPayIncomeVoucherBill is called with pay_date
                // equal to 1.
                payIncomeVoucherDTO.setPay_date("");
                // format() runs before voucher_no is generated, so whatever it normalises is
                // already in the mapping that getBillNo receives.
                payIncomeVoucherDTO.format();
                payIncomeVoucherDTO.setPa_code("001");

                // The voucher number is generated from the user's billtype_code and the voucher's
                // current field mapping, so every field set above can feed into the number.
                payIncomeVoucherDTO.setVoucher_no(billTypeService.getBillNo(
                        user.getBilltype_code(), payIncomeVoucherDTO.mapping()));
                payIncomeVoucherDTO.setBilltype_code(user.getBilltype_code());

                payIncomeVoucherDTO.setSet_year(user.getSetYear());
                payIncomeVoucherDTO.setIs_busincrease(1);
                payIncomeVoucherDTO.setSet_month(DateHandler.getCurrentMonth());
                payIncomeVoucherDTO.setRg_code(user.getRg_code());
                // The element XML is built once and used twice: as the input to the rcid lookup
                // and as the element dump in both error messages.
                FBaseDTO baseDTO = new FBaseDTO();
                baseDTO.copy(payIncomeVoucherDTO.mapping());
                XMLData baseXmlData = baseDTO.toXMLData();
                String xml = baseXmlData.asXML("data");
                //取ccid
                String ccid = voucher.getCCID(payIncomeVoucherDTO);

                // Throwing here aborts the whole batch before any row is inserted, because the
                // batch inserts only run after the loop ends.
                if (ccid == null) {
                    throw new CoaException("实拨直接开单功能未取得ccid,要素值为:" + xml);
                }
                payIncomeVoucherDTO.setCcid(ccid);

                //取rcid
                String rcid = dataRight.getRcid(baseXmlData);
                // A null rcid stops the batch the same way, with a DataRightException that carries
                // the element XML.
                if (rcid == null) {
                    throw new DataRightException("实拨直接开单录入功能未能取得rcid,要素值为:"
                            + xml);
                }
                payIncomeVoucherDTO.setRcid(rcid);

                // The bill's details list holds only this voucher; it is attached after the bill
                // is added to newPayBillList, and since the same object is referenced, it is still
                // present when doWorkFlow runs.
                List detailList = new ArrayList();
                detailList.add(payIncomeVoucherDTO);

                // The bill inherits every matching voucher property first; the setters that follow
                // then override the ones that must differ, such as id, creator, date, number and
                // bill type.
                PlatformTools.copyProperties(payIncomeVoucherBillDTO, payIncomeVoucherDTO);

                now = DateHandler.getDateFromNow(0);
                payIncomeVoucherBillDTO.setId(billID);
                payIncomeVoucherBillDTO.setCreate_user(user.getUserId());
                payIncomeVoucherBillDTO.setCreate_date(now);
                // The bill number comes from the business bill type (busbilltype_code), while the
                // voucher number came from billtype_code.
                payIncomeVoucherBillDTO.setBill_no(billTypeService.getBillNo(
                        user.getBusbilltype_code(), payIncomeVoucherBillDTO.mapping()));
                payIncomeVoucherBillDTO.setBilltype_code(user.getBusbilltype_code());
                payIncomeVoucherBillDTO.setRg_code(user.getRg_code());

                newPayBillList.add(payIncomeVoucherBillDTO);

                payIncomeVoucherBillDTO.setDetails(detailList);
                newPayList.add(payIncomeVoucherDTO);
            }
        } catch (CoaException coa) {
            // ccid and rcid failures are rethrown unchanged so callers can tell them apart; any
            // other failure, including PayIncomeException from saveBalance, is wrapped in
            // PlatformException.
            throw coa;
        } catch (DataRightException datae) {
            throw datae;
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }

        // Vouchers are inserted before bills, and only after both inserts are the bills handed to
        // the workflow, with an empty advice and both flags false.
        if (newPayList.size() > 0) {
            untaxIncomeVoucherDAO.batchInsert(newPayList);

            untaxIncomeVoucherBillDAO.batchInsert(newPayBillList);

            baseBusiness.doWorkFlow(user, "", newPayBillList, false, false);

            return true;
        }
        return false;
    }

    /**
     * Advances each listed bill one workflow step with the NEXT action, then copies the returned
     * ISEND flag into untax_income_paybill.is_end.
     */
    public void doCheckPayIncomeVoucher(List incomeData, String advice,
                                        CurrentUser user) {
        // A null or empty list is rejected with CenterPayException before any workflow call is
        // made.
        if ((incomeData == null) || (incomeData.size() <= 0)) {
            throw new CenterPayException(user.getOperationName() + "环节传入参数错误！");
        }
        try {
            for (int n = 0; n < incomeData.size(); n++) {
                XMLData xmldata = (XMLData) incomeData.get(n);
                // Each item must be an XMLData with an id key; a missing id throws
                // NullPointerException, which the catch below wraps as PlatformException.
                String id = xmldata.get("id").toString();
                XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(user.getModuleId(), "NEXT", "UNTAX_INCOME_PAYBILL", id, "", "审核");

                String sql = "update untax_income_paybill set is_end=? where id =?";

                // is_end takes whatever the workflow returned in ISEND, so a bill that has reached
                // the last node is marked finished in the same call.
                generalDAO.executeBySql(sql, new Object[]{xmlRtn.get("ISEND").toString(), id});
            }
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }

    }

    /**
     * Same as doCheckPayIncomeVoucher but with the RECALL action, which takes each bill back a
     * step; failures are wrapped as WorkFlowException and the method returns true once every id
     * has gone through.
     */
    public boolean doSendbackPayIncomeVoucher(List incomeData,
                                              String advice, CurrentUser user) {
        if ((incomeData == null) || (incomeData.size() <= 0)) {
            throw new CenterPayException(user.getOperationName() + "环节传入参数错误！");
        }
        try {
            for (int n = 0; n < incomeData.size(); n++) {
                XMLData xmldata = (XMLData) incomeData.get(n);
                String id = xmldata.get("id").toString();
                XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(user.getModuleId(), "RECALL", "UNTAX_INCOME_PAYBILL", id, "", "审核");

                String sql = "update untax_income_paybill set is_end=? where id =?";

                // Recalling can change whether the bill counts as ended, so is_end is rewritten
                // from the returned ISEND.
                generalDAO.executeBySql(sql, new Object[]{xmlRtn.get("ISEND").toString(), id});
            }
            return true;
        } catch (Exception e) {
            throw new WorkFlowException(e.getMessage(), e);
        }


    }

    /**
     * Audits bill DTOs through baseBusiness and returns the collected warnings followed by
     * "&true"; for example, with no warnings the result is just "&true", and callers split on the
     * ampersand.
     */
    public java.lang.String doCheckPayIncomeVoucherBill(List payIncomeVoucherBill,
                                                        String advice, CurrentUser user) {
        StringBuffer sb = new StringBuffer();
        List workFlowList = new ArrayList();
        PayIncomeVoucherBillDTO pvDto = new PayIncomeVoucherBillDTO();
        // Runs before the null check because loadPayIncomeVoucherByBill returns an empty list for
        // null input; it attaches each bill's stored vouchers as its details.
        loadPayIncomeVoucherByBill(payIncomeVoucherBill);
        if ((payIncomeVoucherBill == null) || (payIncomeVoucherBill.size() <= 0)) {
            throw new CenterPayException(user.getOperationName() + "环节传入参数错误！");
        }
        try {
            workFlowList = baseBusiness.doWorkFlow(user, advice,
                    payIncomeVoucherBill, false, false);

            for (int n = 0; n < workFlowList.size(); n++) {
                pvDto = (PayIncomeVoucherBillDTO) workFlowList.get(n);
                // Only bills whose warning is non-null and non-empty add a segment made of the
                // bill number, a comma, the warning and a semicolon.
                if (pvDto.getWarning() != null && !pvDto.getWarning().equals(""))
                    sb.append("单号:" + pvDto.getBill_no() + ","
                            + pvDto.getWarning() + ";  ");
            }

        } catch (Exception e) {
            throw new WorkFlowException(e.getMessage(), e);
        }
        return sb.toString() + "&" + "true";
    }


    /**
     * Loads each bill's vouchers by its id, replaces the bill's details with them, and returns all
     * vouchers as one flat list; null or empty input gives an empty list.
     */
    private List loadPayIncomeVoucherByBill(List payIncomeVoucherBill) {
        if (payIncomeVoucherBill == null
                || payIncomeVoucherBill.size() ==0) {
            return new ArrayList();
        }
        List detailList = new ArrayList();

        for (int i = 0; i < payIncomeVoucherBill.size(); i++) {
            PayIncomeVoucherBillDTO billDto = (PayIncomeVoucherBillDTO) payIncomeVoucherBill
                    .get(i);
            List resultList = loadPayIncomeVoucherDetail(billDto
                    .getId());
            detailList.addAll(resultList);
            billDto.setDetails(resultList);
        }

        return detailList;
    }


    /**
     * Returns the voucher DTOs whose income_voucher_bill_id equals id; the value is quoted through
     * sqlLiteral before it is embedded in the filter.
     */
    public List loadPayIncomeVoucherDetail(String id) {
        WhereObject where = new WhereObject();

        String sql = " and income_voucher_bill_id = " + sqlLiteral(id);

        where.setSpecialSql(sql);
        List list = untaxIncomeVoucherDAO.loadPayIncomeVoucherDTO(where,
                null, null);

        return list;
    }

    /**
     * For each bill: confirm that exactly one header row exists, give back the balance charged by
     * each voucher, release the collection details linked to it, then delete the header and its
     * vouchers; it returns true only when every bill succeeds.
     */
    public boolean deletePayIncomeVoucher(List incomeData, CurrentUser user) {

        String sql = null;
        if ((incomeData == null) || (incomeData.size() <= 0)) {
            throw new CenterPayException(user.getOperationName() + "环节传入参数错误！");
        }
        try {
            for (int i = 0; i < incomeData.size(); i++) {
                // BeanUtils.getProperty reads "id" from either a bean or a Map item, so both kinds
                // of list element work here.
                String id = BeanUtils.getProperty(incomeData.get(i), "id");

                sql = "select null from untax_income_paybill where id=" + sqlLiteral(id);
                List rs = generalDAO.findBySql(sql);
                // Zero matching rows, or more than one, stops the loop with an exception that the
                // catch wraps as PlatformException.
                if (rs == null || rs.size() != 1) {
                    throw new Exception("内部数据错误，没有找到相关单据！");
                }

                //回退明细占用的额度
                List details = loadPayIncomeVoucherDetail(id);
                // deleteBalance subtracts each voucher's pay_money from the control row named by
                // its fromctrlid; vouchers with no fromctrlid give nothing back.
                for (int j = 0; j < details.size(); j++)
                    deleteBalance(details.get(j));

                //还原领款数据合并标志
                sql = " update untax_collectiondetail c set paybill_id='',is_pay=0 "
                        + "where exists (select null from untax_income_paybill a ,"
                        + "untax_income_paybill_detail b where a.id=b.income_voucher_bill_id "
                        + "and b.id=c.paybill_id and a.id=?)";

                // This reset must run before the deletes, because its subquery reaches the
                // collection rows through the bill and voucher tables; each matching row gets an
                // empty paybill_id and is_pay set to 0.
                generalDAO.executeBySql(sql, new Object[]{id});

                //删除主表数据
                sql = "delete from untax_income_paybill where id=?";
                // The header is deleted before the voucher rows; both use bound parameters with
                // the same id.
                generalDAO.executeBySql(sql, new Object[]{id});

                //删除子表数据
                sql = "delete from untax_income_paybill_detail where income_voucher_bill_id=?";
                generalDAO.executeBySql(sql, new Object[]{id});

            }
            return true;
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }
    }

    public boolean doBlankoutPayIncomeVoucher(List incomeData, CurrentUser user) {
        return false;
    }

    public boolean doCancelCheckPayIncomeVoucher(List incomeData,
                                                 String advice, CurrentUser user) {
        return false;
    }


    /**
     * Rewrites existing bills: oldPayData and newPayData are matched by index, and the old bill's
     * id, bill_no and first voucher's id and voucher_no are kept, so the same rows are updated
     * rather than duplicated.
     */
    public boolean modifyPayReq(List oldPayData, List newPayData,
                                CurrentUser user) {
        List newPayList = new ArrayList();
        List newPayBillList = new ArrayList();
        // Either list being null, or the two lists differing in length, is rejected before any
        // change is made.
        if ((oldPayData == null) || (newPayData == null)) {
            throw new CenterPayException("传入的计划集合错误！");
        }
        if (oldPayData.size() != newPayData.size()) {
            throw new CenterPayException("传入的计划集合错误！");
        }

        try {
            int n = newPayData.size();
            for (int i = 0; i < n; i++) {
                PayIncomeVoucherDTO payIncomeVoucherDTO = (PayIncomeVoucherDTO) newPayData
                        .get(i);
                PayIncomeVoucherBillDTO payIncomeVoucherBillDTO = new PayIncomeVoucherBillDTO();

                String coa_id = billTypeService.getBillTypeByCode(
                        user.getBilltype_code()).getCoa_id();
                payIncomeVoucherDTO.setCoa_id(coa_id);

                String now = DateHandler.getDateFromNow(0);

                // Each old item must be a PayIncomeVoucherBillDTO whose details hold HashMaps with
                // id and voucher_no keys.
                PayIncomeVoucherBillDTO hm = (PayIncomeVoucherBillDTO) oldPayData.get(i);

                String billID = hm.getId().toString();
                String bill_no = hm.getBill_no().toString();

                List detail = hm.getDetails();

                // Only the first detail is read; bills created by insertPayIncomeVoucher hold
                // exactly one voucher.
                HashMap hmdetail = (HashMap) detail.get(0);
                String id = hmdetail.get("id").toString();
                String voucher_no = hmdetail.get("voucher_no").toString();

                // Reusing the stored voucher id lets updateBalance find the previous row and its
                // fromctrlid.
                payIncomeVoucherDTO.setId(id);
                payIncomeVoucherDTO.setIncome_voucher_bill_id(billID);
                payIncomeVoucherDTO.setCreate_user(user.getUserId());
                payIncomeVoucherDTO.setSet_year(user.getSetYear());
                payIncomeVoucherDTO.setCreate_date(now);
                payIncomeVoucherDTO.setPay_date("");
                payIncomeVoucherDTO.format();
                payIncomeVoucherDTO.setPa_code("001");
                // The existing voucher_no is kept instead of generating a new one, so editing
                // never uses up a number.
                payIncomeVoucherDTO.setVoucher_no(voucher_no);
                payIncomeVoucherDTO.setBilltype_code(user.getBilltype_code());
                payIncomeVoucherDTO.setSet_year(user.getSetYear());
                payIncomeVoucherDTO.setIs_busincrease(1);
                payIncomeVoucherDTO.setSet_month(DateHandler.getCurrentMonth());
                payIncomeVoucherDTO.setRg_code(user.getRg_code());
                FBaseDTO baseDTO = new FBaseDTO();
                baseDTO.copy(payIncomeVoucherDTO.mapping());
                XMLData baseXmlData = baseDTO.toXMLData();
                String xml = baseXmlData.asXML("data");
                String ccid = voucher.getCCID(payIncomeVoucherDTO);
                if (ccid == null) {
                    throw new CoaException("实拨直接开单功能未取得ccid,要素值为:" + xml);
                }
                // ccid and rcid are looked up again because the edited element values can change
                // them.
                payIncomeVoucherDTO.setCcid(ccid);

                // 取rcid

                String rcid = dataRight.getRcid(baseXmlData);
                if (rcid == null) {
                    throw new DataRightException("实拨直接开单录入功能未能取得rcid,要素值为:" + xml);
                }
                payIncomeVoucherDTO.setRcid(rcid);


                List detailList = new ArrayList();
                detailList.add(payIncomeVoucherDTO);

                PlatformTools.copyProperties(payIncomeVoucherBillDTO, payIncomeVoucherDTO);

                // The bill keeps its id and bill_no, while creator and create_date are replaced
                // with the editing user and the current time.
                payIncomeVoucherBillDTO.setId(billID);
                payIncomeVoucherBillDTO.setBilltype_code(user.getBusbilltype_code());
                payIncomeVoucherBillDTO.setCreate_user(user.getUserId());
                payIncomeVoucherBillDTO.setCreate_date(now);
                payIncomeVoucherBillDTO.setBill_no(bill_no);
                payIncomeVoucherBillDTO.setRg_code(user.getRg_code());

                newPayBillList.add(payIncomeVoucherBillDTO);

                payIncomeVoucherBillDTO.setDetails(detailList);
                newPayList.add(payIncomeVoucherDTO);

                // Unlike insert, the balance is adjusted here, after ccid and rcid are resolved; a
                // failure in that lookup leaves the control table untouched for this voucher.
                PayIncomeParam pip = new PayIncomeParam();
                pip.setIs_ctrl(true);
                pip.setVoucher_table_name("pay_income_voucher");

                // 更改控制表的支付可用金额 入帐可用金额
                updateBalance(payIncomeVoucherDTO, pip);
            }
        } catch (CoaException coa) {
            throw coa;
        } catch (DataRightException datae) {
            throw datae;
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }
        // newPayData cannot be null at this point, so this only catches two equal-size empty
        // lists, which pass the earlier checks and skip the loop.
        if ( (newPayData == null) || (newPayData.size() <= 0))
            {
              throw new CenterPayException("支付修改环节，传入的明细数据错误！");
            }

        // newPayData holds the same objects that were changed in the loop, so it carries every
        // edit made to the vouchers.
        untaxIncomeVoucherDAO.batchUpdate(newPayData);

        untaxIncomeVoucherBillDAO.batchUpdate(newPayBillList);

        // The edited bills go through the workflow with an empty advice, the same as newly
        // inserted ones.
        baseBusiness.doWorkFlow(user, "", newPayBillList, false, false);

        return true;


    }


    /**
     * Prints bills: doCheckBillVoucher attaches voucher DTOs to each bill and may run the
     * workflow, then is_end, and optionally today's pay_date, are stamped on every bill and
     * voucher before both are batch-updated.
     */
    public boolean doPrintPayIncomeVoucherBill(List payIncomeBillData, CurrentUser user, int is_end, int pay_date) {
        // isEnd 0 makes doCheckBillVoucher skip its own voucher update, leaving the is_end
        // stamping to the loop below.
        boolean b = doCheckBillVoucher(payIncomeBillData, user, "income_voucher_bill_id", 0);
        if (b) {
            List detailList = new ArrayList();
            if (payIncomeBillData != null) {
                int n = payIncomeBillData.size();
                for (int i = 0; i < n; i++) {
                    PayIncomeVoucherBillDTO incomeBill = (PayIncomeVoucherBillDTO) payIncomeBillData.get(i);
                    // pay_date 1 stamps the current date on bill and vouchers alike; any other
                    // value leaves their pay_date as it was.
                    if (pay_date == 1) {
                        incomeBill.setPay_date(DateHandler.getDateFromNow(0));
                    }
                    incomeBill.setIs_end(is_end);
                    // The details were filled by getPayIncomeVoucherByBill as PayIncomeVoucherDTO
                    // objects, which is why the cast below holds.
                    if (incomeBill.getDetails() != null && incomeBill.getDetails().size() > 0) {
                        List details = incomeBill.getDetails();
                        int k = details.size();
                        for (int j = 0; j < k; j++) {
                            PayIncomeVoucherDTO incomeVoucher = (PayIncomeVoucherDTO) details.get(j);
                            if (pay_date == 1) {
                                incomeVoucher.setPay_date(DateHandler.getDateFromNow(0));
                            }
                            incomeVoucher.setIs_end(is_end);
                            detailList.add(incomeVoucher);
                        }
                    }
                }
            }
            // Vouchers are written before bills, each with one batchUpdate call.
            untaxIncomeVoucherDAO.batchUpdate(detailList);
            untaxIncomeVoucherBillDAO.batchUpdate(payIncomeBillData);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Attaches voucher details to each bill; when isEnd is 1 it marks and saves them as ended; it
     * then runs the workflow unless the operation is a print, and returns true or throws.
     */
    public boolean doCheckBillVoucher(List billData, CurrentUser user, String billIDName, int isEnd) {

        List detailList = new ArrayList();
        if ((billData != null) && (billData.size() > 0)) {

            // Details already on a bill are converted from XMLData; otherwise they are loaded by
            // billIDName, and a bill with none throws CenterPayException.
            detailList = getPayIncomeVoucherByBill(billData, billIDName);

            boolean isupdate = false;
            if (isEnd == 1) {
                int n = detailList.size();
                for (int i = 0; i < n; i++) {
                    PayIncomeVoucherDTO payIncomeVoucherDTO = (PayIncomeVoucherDTO) detailList.get(i);
                    payIncomeVoucherDTO.setIs_end(isEnd);
                }
                isupdate = true;
            }
            if (isupdate) {
                untaxIncomeVoucherDAO.batchUpdate(detailList);
            }
            // An operationName ending with the suffix checked here skips the workflow, so printing
            // only stamps fields and does not advance the bill.
            if (!user.getOperationName().endsWith("打印")) {
                baseBusiness.doWorkFlow(user, "", billData, false, false);
            }
            return true;
        } else {
            // A null or empty bill list is rejected with a message that includes the operation
            // name.
            throw new CenterPayException(user.getOperationName() + "传入的数据集错误！");
        }

    }

    /**
     * Reloads each bill's vouchers into its details, then runs the workflow with the given advice;
     * any failure is reported as WorkFlowException with a fixed message.
     */
    public boolean doCancelCheckPayIncomeVoucherBill(List list, String advice,
                                                     CurrentUser user) {
        try {
            loadPayIncomeVoucherByBill(list);
            baseBusiness.doWorkFlow(user, advice, list, false, false);

        } catch (Exception e) {

            throw new WorkFlowException("工作流异常，插入业务表失败！");
        }
        return true;
    }


    /**
     * Combines the caller's special SQL, the WhereObject's own conditions and the workflow
     * task-rights clause into the WhereObject's specialSql, and returns the same object.
     */
    public WhereObject figureLoadPayIncomeSql(CurrentUser user,
                                              WhereObject whereObj, String currentState, boolean isLoadBill) {
        try {

            String joinAlias = "";

            //isLoadBill表示是否只查询单，若只查询单，则需要关联明细一起查询，在后面排序要加上主表别名。
            if (!isLoadBill) {
                // The workflow join is built on the voucher alias for voucher loads and on the
                // detail alias for bill loads.
                joinAlias = whereObj.getAlias();
            } else {
                joinAlias = whereObj.getDetailAlias();
            }

            System.out.println("第abced个");
            FWFSqlDTO wfDTO = workFlow.getTasksWithRightBySqlByJoin(
                    user.getUserId(), user.getRoleId(), user.getModuleId(),
                    currentState, joinAlias);

            // A non-empty table clause is added as the relating alias with a leading comma, so it
            // can follow the existing from list directly.
            String relatingAlias = wfDTO.getTable_clause();
            if (relatingAlias != null && !"".equals(relatingAlias)) {
                whereObj.setRelatingAlias("," + relatingAlias);
            }

            // specialSql is read here and overwritten below, so calling this twice on one object
            // repeats every clause.
            String whereClause = whereObj.getSpecialSql() + " "
                    + whereObj.toString() + wfDTO.getWhere_clause();


            // Bill loads end with the caller's orderBy when one is set; otherwise, with main alias
            // "a", the text " order by a.bill_no desc " is appended.
            if (isLoadBill) {
                if ("".equals(whereObj.getOrderBy())) {
                    whereClause += " order by " + whereObj.getAlias().trim() + ".bill_no desc ";
                } else {
                    whereClause += whereObj.getOrderBy();
                }
            }


            whereObj.setSpecialSql(whereClause);
            return whereObj;

        } catch (Exception e) {
            // Any failure, including one from the workflow service, is logged and rethrown as
            // WorkFlowException.
            Log.error(e.getMessage());
            throw new WorkFlowException(e.getMessage(), e);
        }
    }

    /**
     * Returns one page of bill rows, limited to the session user's banks and to the workflow
     * state, sliced by recno; each row also carries countnum, the total number of matches.
     */
    public List loadPayIncomeVoucherBill(CurrentUser user, String xmlWhere,
                                         String state, FPaginationDTO pageSet) {
        try {

            String module_id = user.getModuleId();

            // Rows are selected where recno is greater than iBgnNum and at most iEndNum; for
            // example, page 2 with 20 rows gives 20 and 40, so rows 21 to 40 are returned.
            int iCurIndex = pageSet.getCurrpage();
            int iRows = pageSet.getPagecount();
            int iBgnNum = iRows * (iCurIndex - 1);
            int iEndNum = iRows * iCurIndex;
            // An end of 0, for example when pagecount is 0, falls back to 20, so the first 20 rows
            // are returned.
            if (iEndNum == 0) {
                iEndNum = 20;
            }

            // Workflow filter for this module and state, applied to the ID column of the display
            // alias.
            String sWorkWhere = UnTaxWorkFlow.getSqlWhere(module_id, state, "UNTAX_INCOME_PAYBILL", "ID", "display");

            // The exists clause keeps only rows whose account bank_code starts with the bank_code
            // of a bank mapped to an income unit managed by the current session user.
            StringBuffer sb = new StringBuffer();

            // 过滤执收单位数据
            String sQueryWhere = "  and exists (select null from vw_untax_exc_banktoien e," +
                    "untax_ienusermanage f where e.ien_id=f.ien_id and e.bank_code =  " +
                    "substr(acc.bank_code,0,len(e.bank_code)) and f.user_id='"
                    + SessionUtil.getUserInfoContext().getUserID() + "')";
            // The count window puts the total row count on every row, and row_number by
            // latest_op_date desc provides the recno that the outer query slices on.
            sb.append("select * from ( select  count(*) over(order by 1) countnum,row_number() over(order by display.latest_op_date desc) recno,")
                    .append(" display.*")
                    .append(" from untax_income_paybill display,vw_incomebankaccount acc ")
                    .append(" where 1=1 and display.payee_account_no=acc.ACCOUNT_NO")
                    .append(sQueryWhere)
                    .append(xmlWhere); // the query panel's condition

            // For the module id suffix tested here, a state ending in 002 lists only ended bills
            // and applies no workflow filter; any other state lists open bills within the workflow
            // filter.
            if (user.getModuleId().endsWith("400011003")) {
                if (state.endsWith("002")) {
                    sb.append(" and display.is_end=1");
                } else {
                    sb.append(" and display.is_end=0");
                    sb.append(sWorkWhere);
                }
            } else {
                sb.append(sWorkWhere);
            }
            sb.append(" order by display.bill_no desc")
                    .append(") t where recno>" + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum) + "");

            IDictionary dr = (IDictionary) SessionUtil.getServerBean("sys.dictionaryService");
            dr.getSqlElemRight(user.getUserId(), user.getRoleId(), "MK", "ele_money_kind");

            // The statement is built by concatenation, so xmlWhere must be empty or begin with "
            // and".
            return generalDAO.findBySql(sb.toString());
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }

    }

    /**
     * Loads vouchers without any workflow filter, using only the caller's conditions and paging.
     */
    public List loadPayIncomeVoucherNoWf(CurrentUser user, WhereObject map,
                                         FPaginationDTO pageSet) {
        WhereObject sql = figureLoadPayIncomeVoucherNoWf(user, map);

        return (untaxIncomeVoucherDAO.loadPayIncomeVoucherXml(sql,
                null, pageSet));
    }


    /**
     * The WhereObject's own conditions are placed in front of its existing special SQL, and the
     * object is changed in place.
     */
    private WhereObject figureLoadPayIncomeVoucherNoWf(CurrentUser user,
                                                       WhereObject map) {
        try {
            String sql = map.toString();

            map.setSpecialSql(sql + map.getSpecialSql());
            return map;
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw new PlatformException(e.getMessage(), e);
        }
    }

    /**
     * Undoes printing: details are loaded and setIsend is called for the bills, then the given
     * is_end is stamped on every bill and voucher and both tables are batch-updated.
     */
    public boolean doCancelPrintPayIncomeVoucherBill(List payIncomeBillData, CurrentUser user, int is_end) {
        boolean b = doCancelCheckBillVoucher(payIncomeBillData, user, "income_voucher_bill_id");
        if (b) {
            List detailList = new ArrayList();
            if (payIncomeBillData != null) {
                int n = payIncomeBillData.size();
                for (int i = 0; i < n; i++) {
                    PayIncomeVoucherBillDTO incomeBill = (PayIncomeVoucherBillDTO) payIncomeBillData.get(i);
                    incomeBill.setIs_end(is_end);
                    if (incomeBill.getDetails() != null && incomeBill.getDetails().size() > 0) {
                        List details = incomeBill.getDetails();
                        int k = details.size();
                        for (int j = 0; j < k; j++) {
                            PayIncomeVoucherDTO incomeVoucher = (PayIncomeVoucherDTO) details.get(j);
                            incomeVoucher.setIs_end(is_end);
                            detailList.add(incomeVoucher);
                        }
                    }
                }
            }
            untaxIncomeVoucherDAO.batchUpdate(detailList);
            untaxIncomeVoucherBillDAO.batchUpdate(payIncomeBillData);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Rejects a null or empty list, attaches details to each bill, and passes the bills to the
     * voucher DAO's setIsend; it returns true or throws.
     */
    private boolean doCancelCheckBillVoucher(List billData, CurrentUser user, String billIDName) {
        if ((billData == null) || (billData.size() <= 0)) {
            throw new CenterPayException(user.getOperationName() + "传入的数据集错误！");
        }
        getPayIncomeVoucherByBill(billData, billIDName);
        untaxIncomeVoucherDAO.setIsend(billData);
        return true;
    }

    /**
     * 取得各单据的明细，并回填到单据中
     *
     * @param billList
     * @param billIDName
     * @return List
     */
    private List getPayIncomeVoucherByBill(List billList, String billIDName) {
        // Details that are present must be XMLData; each one is copied into a new
        // PayIncomeVoucherDTO, so later code can cast details to that type.
        List detailList = new ArrayList();
        for (int i = 0; i < billList.size(); i++) {
            FVoucherDTO obj = (FVoucherDTO) billList.get(i);
            List tempDetail = obj.getDetails();
            if ((tempDetail != null) && (tempDetail.size() > 0)) {
                List list = new ArrayList();
                for (int j = 0; j < tempDetail.size(); j++) {
                    // When details are already attached, no database read is made for that bill.
                    XMLData xml = (XMLData) tempDetail.get(j);
                    PayIncomeVoucherDTO payIncomeVoucherDTO = new PayIncomeVoucherDTO();
                    payIncomeVoucherDTO.copy(xml);
                    list.add(payIncomeVoucherDTO);
                }
                obj.setDetails(list);
                detailList.addAll(list);
            } else {
                WhereObject where = new WhereObject();
                String id;
                try {
                    // A bill whose id cannot be read is logged and rethrown as PlatformException.
                    id = BeanUtils.getProperty(obj, "id");
                } catch (Exception e) {
                    Log.error(e.getMessage());
                    throw new PlatformException(e.getMessage(), e);
                }
                where.and(billIDName, "=", sqlLiteral(id));
                where.setSpecialSql(where.toString());
                // The detail filter compares billIDName with the bill's quoted id, for example
                // income_voucher_bill_id equal to the bill's id.
                tempDetail = untaxIncomeVoucherDAO.loadPayIncomeVoucherDTO(where, null, null);
                if (tempDetail == null || tempDetail.size() <= 0) {
                    throw new CenterPayException(id + "没有找到对应的明细！");
                }
                obj.setDetails(tempDetail);
                detailList.addAll(tempDetail);
            }
        }

        return detailList;
    }

    /**
     * loadPAIncomeBalanceByFlag
     *
     * @param object   WhereObject
     * @param flag     int
     * @param pageSet       FPaginationDTO
     * @return List
     */
    public List loadPAIncomeBalanceByFlag(WhereObject object,
                                          FPaginationDTO pageSet, int flag) {
        // Passes the filter, paging and flag straight to the balance DAO, with null for its third
        // argument.
        return untaxIncomeBalDAO.loadPayIncomeBalXMLByFlag(
                object, pageSet, null, flag);
    }

    /**
     * loadPAIncomeBalIntByFlag
     * 根据类型分别查询可用额度控制表
     *
     * @param flag int
     * @return int
     */
    public int loadPAIncomeBalIntByFlag(int flag) {
        return untaxIncomeBalDAO
                .loadPayIncomeBalIntByFlag(null, flag);
    }

    /**
     * saveOrUpdateBalance
     * 控制表维护
     *
     * @param list   List
     * @param flag
     * @return boolean
     */
    public boolean saveOrUpdateBalance(List list, int flag) {

        // Turns each XMLData row into a PayIncomeBalDTO and saves the whole list in one DAO call,
        // returning the DAO's result.
        List dtoList = new ArrayList();
        int n = list.size();

        for (int i = 0; i < n; i++) {
            XMLData data = (XMLData) list.get(i);
            PayIncomeBalDTO dto = new PayIncomeBalDTO();
            PlatformTools.populate(dto, data);
            // A blank or missing ctrl_id gets a freshly generated key, so every DTO handed to the
            // DAO has one.
            if (dto.getCtrl_id() == null || dto.getCtrl_id().equals("")) {
                dto.setCtrl_id(PayIDGenerator.generate());
            }

            dtoList.add(dto);
        }

        return untaxIncomeBalDAO.doSaveOrUpdateBal(dtoList);
    }

    /**
     * saveBalance
     * 联查额度控制表，校验入帐可用金额并累加使用金额
     *
     * @return Obj
     * @throws Exception
     */
    public Object saveBalance(Object object, PayIncomeParam param) throws Exception {

        // Charges a voucher's pay_money to the matching control row and records that row's ctrl_id
        // in the voucher's fromctrlid.
        boolean is_ctrl = param.getIs_ctrl();

        // input_module 1 matches the control row on ien_id, 2 matches on in_bis_id, and 0 charges
        // nothing; a non-numeric value throws NumberFormatException.
        int input_model = Integer.parseInt(BeanUtils.getProperty(object, "input_module"));
        WhereObject where = new WhereObject();
        String arg = "";
        if (input_model == 1) {
            arg = "ien_id";
        } else if (input_model == 2) {
            arg = "in_bis_id";
        } else if (input_model == 0) {
            return object;
        }
        where.and(arg, "=", sqlLiteral(BeanUtils.getProperty(object, arg)));
        where.setSpecialSql(where.toString());


        XMLData data = new XMLData();
        // With no control row for the chosen key, a PayIncomeException names the dimension that
        // failed, either income unit or income item.
        if (untaxIncomeBalDAO.loadPayIncomeBalXML(where).size() < 1) {
            String errMessage = "";

            if (arg.equals("ien_id")) {
                errMessage = "执收单位";
            } else {
                errMessage = "收入项目";
            }

            throw new PayIncomeException("您选择的" + errMessage + "无法获得对应的额度条件!");
        }

        data = (XMLData) untaxIncomeBalDAO.loadPayIncomeBalXML(where).get(0);


        // The amounts are stored as strings; a blank use_money counts as 0, while pay_avi_money
        // must parse as a number.
        String pay_avi_money = (java.lang.String) data.get("pay_avi_money");
        String use_money = (java.lang.String) data.get("use_money");
        if (use_money == null || use_money.equals("")) use_money = "0";

        String pay_money = BeanUtils.getProperty(object, "pay_money");

        //入账可用金额
        double minus_money =
                new BigDecimal(pay_avi_money)
                        .subtract(new BigDecimal(pay_money))
                        .subtract(new BigDecimal(use_money)).doubleValue();

        //受控时，入账可用金额小于0 则报错
        if (is_ctrl && minus_money < 0) {
            throw new PayIncomeException(
                    "额度不足无法入帐可用金额为" +
                            new BigDecimal(pay_avi_money)
                                    .subtract(new BigDecimal(use_money)) + "元");
        }


        // The new used amount goes through double and then string, so 300 + 500 is stored as
        // "800.0".
        String new_use_money = new BigDecimal(use_money)
                .add(new BigDecimal(pay_money)).doubleValue() + "";


        // fromctrlid is what later lets updateBalance and deleteBalance find this control row and
        // reverse the charge.
        BeanUtils.setProperty(object, "fromctrlid", (String) data.get("ctrl_id"));

        data.put("use_money", new_use_money);

        PayIncomeBalDTO dto = new PayIncomeBalDTO();

        PlatformTools.populate(dto, data);

        List dtoList = new ArrayList();

        dtoList.add(dto);


        // The entire control row, including the raised use_money, is written back through the DAO.
        untaxIncomeBalDAO.doSaveOrUpdateBal(dtoList);

        return object;

    }

    /**
     * 联查额度条件控制表
     * 修改分录
     *
     * @param object Object
     * @return Object
     * @throws Exception
     */
    public Object updateBalance(Object object, PayIncomeParam param) throws Exception {


        // Re-charges an edited voucher: reads the stored version by id, returns its old pay_money
        // to the control row named by its fromctrlid, then charges the new amount through
        // saveBalance.
        WhereObject where = new WhereObject();

        String id = BeanUtils.getProperty(object, "id");

        where.and("id", "=", sqlLiteral(id));
        where.setSpecialSql(where.toString());

        // The stored row is found in the business table that param's voucher_table_name names.
        XMLData data = untaxIncomeBalDAO.loadBusinessTableData(where, param);

        // When no stored row exists, the object comes back unchanged and nothing is charged.
        if (data != null) {
            String ctrl_id = (String) data.get("fromctrlid");
            if (ctrl_id != null && !ctrl_id.equals("")) {
                where = new WhereObject();
                where.and("ctrl_id", "=", sqlLiteral(ctrl_id));
                where.setSpecialSql(where.toString());


                // The control row must exist; an empty result throws IndexOutOfBoundsException.
                XMLData balData = (XMLData) untaxIncomeBalDAO.loadPayIncomeBalXML(where).get(0);

                // For example, with a used amount of 800 and an old pay_money of 500, 300.0 is
                // written back; saveBalance then adds the new amount, so a new 600 brings it to
                // 900.0.
                String use_money = new BigDecimal(
                        (String) balData.get("use_money"))
                        .subtract(
                                new BigDecimal((String) data.get("pay_money")))
                        .doubleValue() +
                        "";

                String sql = "update pay_income_balance set use_money=? where ctrl_id=?";
                generalDAO.executeBySql(sql,
                        new Object[]{use_money, ctrl_id});
            }
            // saveBalance also runs when the stored row has no fromctrlid, so a voucher that was
            // never charged gets charged now.
            return saveBalance(object, param);
        } else {
            return object;
        }
    }

    /**
     * 按照条件查询出额度控制表
     *
     * @param object WhereObject
     * @return List
     */
    public List loadPAIncomeBalance(WhereObject object) {


        // A null filter is refused; an empty specialSql is filled from the object's own conditions
        // before the query runs.
        if (object == null) {
            throw new PayIncomeException("请传入条件!");
        }

        if (object.getSpecialSql().equals("")) {
            object.setSpecialSql(object.toString());
        }

        return untaxIncomeBalDAO.loadPayIncomeBalXML(object);
    }

    /**
     * deleteBalance
     * 删除分录时回退额度控制表的使用金额
     *
     * @param object Object
     */
    public void deleteBalance(Object object) {

        // Returns one voucher's pay_money to the control row named by its fromctrlid; a voucher
        // with no fromctrlid is left alone.
        WhereObject where = new WhereObject();

        String updateSql = "update pay_income_balance set use_money=? where ctrl_id=?";
        try {
            String fromctrlid = BeanUtils.getProperty(object, "fromctrlid");

            if (fromctrlid == null || fromctrlid.equals("")) {
                return;
            }

            where.and("ctrl_id", "=", sqlLiteral(fromctrlid));
            where.setSpecialSql(where.toString());

            // The row is assumed to exist; an empty result fails with IndexOutOfBoundsException,
            // which is wrapped below.
            XMLData data = (XMLData) untaxIncomeBalDAO.loadPayIncomeBalXML(
                    where).get(0);

            // For example, a used amount of "800.0" minus a pay_money of 500 is stored as "300.0".
            data
                    .put(
                            "use_money",
                            new BigDecimal((String) data
                                    .get("use_money"))
                                    .subtract(
                                            new BigDecimal(BeanUtils
                                                    .getProperty(
                                                            object,
                                                            "pay_money")))
                                    .doubleValue() +
                                    "");

            generalDAO.executeBySql(updateSql, new Object[]{
                    data.get("use_money"), data.get("ctrl_id")});
        } catch (Exception ex) {
            ex.printStackTrace();
            // Every failure, including a missing property or an unparsable amount, is rethrown as
            // PayIncomeException with its cause.
            throw new PayIncomeException(ex.getMessage(), ex);
        }
    }

    /**
     * loadPayTransferIncomeBalance
     *
     * @param user            CurrentUser
     * @param book_set_code   String
     * @param bill_type       String
     * @param gl_type         String
     * @param accountant_sub  String 取出外键对应的值
     * @param isSearchAll int 是否查询所有，0只查有剩余的，1查询所有的
     * @return List
     */
    public List loadPayTransferIncomeBalance(CurrentUser user,
                                             String book_set_code, String bill_type, String gl_type, String accountant_sub, int isSearchAll) {
        // Settled balances come from the book set and accountant_sub; unsettled payments come from
        // the user, book set, bill type and ledger type.
        List settledAccountList = untaxIncomeBalDAO.loadPayTransferSettledAccountBalance(book_set_code, accountant_sub);
        List unSettledAccountList = untaxIncomeBalDAO.loadPayTransferUnsettledAccountBalance(user, book_set_code, bill_type, gl_type);

        // Lowers the vou_money of each settled row by the pay_money of every matching pending
        // payment, before the zero filter runs.
        calculateTransferBalance(settledAccountList, unSettledAccountList, accountant_sub);
        // isSearchAll 0 keeps only rows that can still be transferred; any other value returns
        // every settled row.
        if (isSearchAll == 0) {
            settledAccountList = takeOutZeroData(settledAccountList);
        }
        return settledAccountList;
    }

    /**
     * 只取出可以转账的数据
     *
     * @param accountList
     * @return
     */
    private List takeOutZeroData(List accountList) {
        List newAccountList = new ArrayList();
        for (Iterator iter = accountList.iterator(); iter.hasNext(); ) {
            XMLData element = (XMLData) iter.next();
            // Only a strictly positive vou_money is kept, so rows at zero or below are dropped.
            if (new BigDecimal(element.get("vou_money").toString()).compareTo(new BigDecimal(0)) > 0) {
                newAccountList.add(element);
            }
        }
        return newAccountList;
    }

    /**
     * 根据退款金额，吧能转帐的金额修改正确
     *
     * @param settledAccountList
     * @param unSettledAccountList
     * @param accountant_sub
     */
    private void calculateTransferBalance(List settledAccountList,
                                          List unSettledAccountList, String accountant_sub) {
        // An empty list on either side leaves the settled rows unchanged.
        if (settledAccountList == null || settledAccountList.size() <= 0) {
            return;
        }
        if (unSettledAccountList == null || unSettledAccountList.size() <= 0) {
            return;
        }
        for (Iterator iter = settledAccountList.iterator(); iter.hasNext(); ) {
            XMLData settledAccount = (XMLData) iter.next();
            for (Iterator iterator = unSettledAccountList.iterator(); iterator
                    .hasNext(); ) {
                XMLData unsettledAccount = (XMLData) iterator.next();

                BigDecimal pay_money = new BigDecimal(unsettledAccount
                        .get("pay_money").toString());
                // A settled row that carries ien_code matches an unsettled row on in_bs_code,
                // ien_code and mk_code, with mk_code compared case-insensitively and null treated
                // as empty.
                if (settledAccount.get("ien_code") != null
                        && !settledAccount.get("ien_code").equals("")) {
                    if (settledAccount.get("in_bs_code").equals(
                            unsettledAccount.get("in_bs_code"))
                            && settledAccount.get("ien_code").equals(
                            unsettledAccount.get("ien_code"))

                            && PlatformTools.convertStrNullToEmpty(
                            settledAccount.get("mk_code")).equalsIgnoreCase(
                            PlatformTools
                                    .convertStrNullToEmpty(unsettledAccount
                                            .get("mk_code")))) {
                        reEvaluateTransMoney(pay_money, settledAccount);
                    }
                }
                // A row that carries in_bis_code is matched on in_bis_code instead; a row that
                // carries both codes runs both checks, and each match subtracts the payment once.
                if (settledAccount.get("in_bis_code") != null
                        && !settledAccount.get("in_bis_code").equals("")) {
                    if (settledAccount.get("in_bs_code").equals(
                            unsettledAccount.get("in_bs_code"))

                            && settledAccount.get("in_bis_code").equals(
                            unsettledAccount.get("in_bis_code"))

                            && PlatformTools.convertStrNullToEmpty(
                            settledAccount.get("mk_code")).equalsIgnoreCase(
                            PlatformTools
                                    .convertStrNullToEmpty(unsettledAccount
                                            .get("mk_code")))

                    ) {
                        reEvaluateTransMoney(pay_money, settledAccount);
                    }
                }
            }
        }
    }

    /**
     * 重新计算能转账的金额
     *
     * @param pay_money
     * @param settledAccount
     */
    private void reEvaluateTransMoney(BigDecimal pay_money,
                                      XMLData settledAccount) {
        // vou_money and trans_money are both set to the remaining amount, so matches add up; for
        // example, 1000 minus 250 leaves "750".
        BigDecimal canTransMoney = new BigDecimal(settledAccount.get(
                "vou_money").toString()).subtract(pay_money);
        settledAccount.put("vou_money", canTransMoney.toString());
        settledAccount.put("trans_money", canTransMoney.toString());
    }

    // 合并转换收入关单
    public boolean doCreateCollectedBillbyVoucher(List dtoList, CurrentUser user) {
        // dtoList must hold the bill DTO at index 0 followed by its vouchers; the vouchers are
        // numbered and linked to collection rows, the bill total is computed, both are inserted,
        // and the bill enters the workflow.
        List incomeBillList = new ArrayList();

        // A null list returns false; an empty one fails on get(0) and is wrapped as
        // PlatformException.
        if (dtoList == null)
            return false;
        try {
            String billId = UUIDRandom.generate();
            String now = DateHandler.getDateFromNow(0);

            // 追加值到PayIncomeVoucherDTO
            appendValuetoVoucherDTO(dtoList, user, billId, now);
            // appendValuetoVoucherDTO must run first, because the bill takes dtoList itself as its
            // details and that list has to carry the finished vouchers.
            incomeBillList.add(collectBillbyVoucher(dtoList, user, billId, now));


            if (incomeBillList.size() <= 0) {
                return false;
            }

            // 移除第一个data
            dtoList.remove(0);
            // 收入关单保存入库
            untaxIncomeVoucherDAO.batchInsert(dtoList);
            untaxIncomeVoucherBillDAO.batchInsert(incomeBillList);

            // 走流程
            UnTaxWorkFlow.DoWorkFlowSimply(user.getModuleId(), "INPUT", "UNTAX_INCOME_PAYBILL", billId, null, "新增");

            return true;
        } catch (CoaException coa) {
            throw coa;
        } catch (DataRightException datae) {
            throw datae;
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }


    }

    // 收入关单 Bill
    private PayIncomeVoucherBillDTO collectBillbyVoucher(List dtoList, CurrentUser user, String billId, String now) throws Exception, CoaException, DataRightException {
        // Element 0 is reused as the bill; its pay_money becomes the sum of elements 1 onward, so
        // for example 100 and 250.50 give 350.50.
        PayIncomeVoucherBillDTO incomeBillDTO = (PayIncomeVoucherBillDTO) dtoList.get(0);
        BigDecimal sumMoney = new BigDecimal(0);
        int n = dtoList.size();
        for (int i = 1; i < n; i++) {
            PayIncomeVoucherDTO payIncomeVoucherDTO = (PayIncomeVoucherDTO) dtoList.get(i);
            sumMoney = sumMoney.add(payIncomeVoucherDTO.getPay_money());
        }

        incomeBillDTO.setId(billId);
        incomeBillDTO.setCreate_user(user.getUserId());
        incomeBillDTO.setCreate_date(now);
        incomeBillDTO.setBilltype_code(user.getBusbilltype_code());
        incomeBillDTO.setIs_end(0);
        incomeBillDTO.setPay_date(now);
        incomeBillDTO.setSet_year(user.getSetYear());
        incomeBillDTO.setSet_month(DateHandler.getCurrentMonth());
        incomeBillDTO.setPay_money(sumMoney);
        incomeBillDTO.setRg_code(user.getRg_code());

        // Both coa_id and bill_no come from the business bill type, busbilltype_code.
        String coa_id = billTypeService.getBillTypeByCode(user.getBusbilltype_code()).getCoa_id();
        incomeBillDTO.setCoa_id(coa_id);


        incomeBillDTO.setBill_no(billTypeService.getBillNo(
                user.getBusbilltype_code(), incomeBillDTO.mapping()));

        incomeBillDTO.setDetails(dtoList);
        return incomeBillDTO;
    }

    // 收入关单Voucher
    private void appendValuetoVoucherDTO(List dtoList, CurrentUser user, String billId, String now) throws Exception, CoaException, DataRightException {
        String sql = null;
        int n = dtoList.size();
        // Starts at 1 to skip the bill element; each voucher gets a new id, the bill id, an is_end
        // of 0 and a voucher number from billtype_code.
        for (int i = 1; i < n; i++) {
            PayIncomeVoucherDTO payIncomeVoucherDTO = (PayIncomeVoucherDTO) dtoList.get(i);
            String entityId = UUIDRandom.generate();
            payIncomeVoucherDTO.setId(entityId);
            payIncomeVoucherDTO.setIncome_voucher_bill_id(billId);
            payIncomeVoucherDTO.setCreate_user(user.getUserId());
            payIncomeVoucherDTO.setSet_year(user.getSetYear());
            payIncomeVoucherDTO.setCreate_date(now);
            payIncomeVoucherDTO.setIs_end(0);
            payIncomeVoucherDTO.setPa_code("001");
            System.out.println("划解测试：" + user.getBilltype_code());
            payIncomeVoucherDTO.setVoucher_no(billTypeService.getBillNo(user.getBilltype_code(), payIncomeVoucherDTO.mapping()));
            payIncomeVoucherDTO.setBilltype_code(user.getBilltype_code());
            payIncomeVoucherDTO.setIs_busincrease(1);
            payIncomeVoucherDTO.setSet_month(DateHandler.getCurrentMonth());
            payIncomeVoucherDTO.setRg_code(user.getRg_code());
            payIncomeVoucherDTO.setPay_date(now);


            // bill_detail_id names the source collection row, which is marked paid and linked to
            // this voucher; deletePayIncomeVoucher later clears that link.
            String bill_detail_id = payIncomeVoucherDTO.getBill_detail_id();
            // 关联分录号
            sql = "update untax_collectiondetail set paybill_id=? , is_pay=1 where chr_id=?";
            generalDAO.executeBySql(sql, new Object[]{entityId, bill_detail_id});
        }
    }

    /**
     * @param where
     * @return
     * @des 根据临时信息获取银行账户信息的方法
     */
    public List getDefaultAccount(WhereObject where) {
        // Reads every column of PAYEE_ACCOUNT, filtered by the caller's special SQL, which must
        // start with " and" or be empty, and capped at 1000 rows through rownum.
        String[] fieldNames = {"*"};
        return dictionary.findEleValues("PAYEE_ACCOUNT", null, fieldNames, false, null,
                null, where.getSpecialSql() + " and rownum <=1000 ");
    }

    /**
     * Public twin of figureLoadPayIncomeVoucherNoWf: the object's conditions are placed in front
     * of its special SQL, and the same object is returned.
     */
    public WhereObject figureLoadPayVoucherNoWf(CurrentUser user,
                                                WhereObject map) {
        try {
            String sql = map.toString();
            map.setSpecialSql(sql + map.getSpecialSql());
            return map;
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw new PlatformException(e.getMessage(), e);
        }
    }

    public IBaseBusiness getBaseBusiness() {
        return baseBusiness;
    }

    public void setBaseBusiness(IBaseBusiness baseBusiness) {
        this.baseBusiness = baseBusiness;
    }

    public IBillTypeServices getBillTypeService() {
        return billTypeService;
    }

    public void setBillTypeService(IBillTypeServices billTypeService) {
        this.billTypeService = billTypeService;
    }

    public IDataRight getDataRight() {
        return dataRight;
    }

    public void setDataRight(IDataRight dataRight) {
        this.dataRight = dataRight;
    }

    public GeneralDAO getGeneralDAO() {
        return generalDAO;
    }

    public void setGeneralDAO(GeneralDAO generalDAO) {
        this.generalDAO = generalDAO;
    }

    public IPayIncomeVoucherBillDAO getUntaxIncomeVoucherBillDAO() {
        return untaxIncomeVoucherBillDAO;
    }

    public void setUntaxIncomeVoucherBillDAO(
            IPayIncomeVoucherBillDAO untaxIncomeVoucherBillDAO) {
        this.untaxIncomeVoucherBillDAO = untaxIncomeVoucherBillDAO;
    }

    public IPayIncomeVoucherDAO getUntaxIncomeVoucherDAO() {
        return untaxIncomeVoucherDAO;
    }

    public void setUntaxIncomeVoucherDAO(
            IPayIncomeVoucherDAO untaxIncomeVoucherDAO) {
        this.untaxIncomeVoucherDAO = untaxIncomeVoucherDAO;
    }

    public IVoucherService getVoucher() {
        return voucher;
    }

    public void setVoucher(IVoucherService voucher) {
        this.voucher = voucher;
    }

    public IWorkFlowNew getWorkFlow() {
        return workFlow;
    }

    public void setWorkFlow(IWorkFlowNew workFlow) {
        this.workFlow = workFlow;
    }

    public ICoa getCoa() {
        return coa;
    }

    public void setCoa(ICoa coa) {
        this.coa = coa;
    }

    public IPayIncomeBalDAO getUntaxIncomeBalDAO() {
        return untaxIncomeBalDAO;
    }

    public void setUntaxIncomeBalDAO(IPayIncomeBalDAO untaxIncomeBalDAO) {
        this.untaxIncomeBalDAO = untaxIncomeBalDAO;
    }

    public IDictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(IDictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * Returns one page of collection detail rows from vw_untax_payincomedetail, restricted to the
     * session user's banks; findsql must be empty or begin with " and".
     */
    public List getCollectionbyDetail(String findsql, FPaginationDTO pageSet) {
        try {
            int iCurIndex = pageSet.getCurrpage();
            int iRows = pageSet.getPagecount();

            // Same slice as loadPayIncomeVoucherBill but with no fallback: a pagecount of 0 makes
            // both bounds 0, and the page comes back empty.
            int iBgnNum = iRows * (iCurIndex - 1);
            int iEndNum = iRows * iCurIndex;

            String sql = null;

            IDictionary dr = (IDictionary) SessionUtil.getServerBean("sys.dictionaryService");
            String sQueryWhere = dr.getSqlElemRight(SessionUtil.getUserInfoContext()
                    .getUserID(), SessionUtil.getUserInfoContext().getRoleID(), "EN", "ele_enterprise");

            // 过滤执收单位数据
            sQueryWhere = "  and exists (select null from vw_untax_exc_banktoien e,untax_ienusermanage " +
                    "f where e.ien_id=f.ien_id and e.bank_code =  substr(a.bank_code,0,len(e.bank_code))" +
                    " and f.user_id='" + SessionUtil.getUserInfoContext().getUserID() + "')";

            // countnum carries the total number of matches on every row, and recno is numbered by
            // bill_detail_date, newest first.
            sql = "select * from ( select count(*) over(order by 1) countnum,row_number() over(order by a.bill_detail_date desc) recno,\n" +
                    " a.bill_detail_id,\n" +
                    " a.bill_main_id,\n" +
                    " a.bill_no,\n" +
                    " a.bill_detail_date,\n" +
                    " a.ien_id,\n" +
                    " a.ien_code,\n" +
                    " a.ien_name,\n" +
                    " a.in_bis_id,\n" +
                    " a.in_bis_code,\n" +
                    " a.in_bis_name,\n" +
                    " a.in_bs_id,\n" +
                    " a.in_bs_code,\n" +
                    " a.in_bs_name,\n" +
                    " a.in_ad_id,\n" +
                    " a.in_ad_code,\n" +
                    " a.in_ad_name,\n" +
                    " a.vou_money,\n" +
                    " a.trans_money,\n" +
                    " a.account_id,\n" +
                    " a.payer_code,\n" +
                    " a.payer_account,\n" +
                    " a.bank_id,\n" +
                    " a.checkearnedate,\n" +
                    " a.mk_id,\n" +
                    " a.en_id,\n" +
                    " a.bank_code\n " +
                    " from vw_untax_payincomedetail a where 1=1 "
                    + findsql + sQueryWhere + ") t where recno>"
                    + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum) + "\n";

            return generalDAO.findBySql(sql);

        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }

    }

    //收入关单明细
    public List getPaybillDetail(XMLData xmldata) {
        // Lists the vouchers of the bill whose id is in xmldata; a missing id raises
        // NullPointerException, which is wrapped as PlatformException.
        String str_Sql = "";
        String main_id = "";
        try {
            main_id = xmldata.get("id").toString();
            str_Sql = "select cd.in_bs_id,\n" +
                    "       cd.in_bs_code,\n" +
                    "       cd.in_bs_name,\n" +
                    "       cd.in_bis_id,\n" +
                    "       cd.in_bis_code,\n" +
                    "       cd.in_bis_name,\n" +
                    "       cd.ien_id,\n" +
                    "       cd.ien_code,\n" +
                    "       cd.ien_name,\n" +
                    "       cd.pay_money\n" +
                    "  from untax_income_paybill_detail cd\n " +
                    "  where cd.income_voucher_bill_id=" + sqlLiteral(main_id);
            return generalDAO.findBySql(str_Sql);
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }
    }

    /**
     * Doubles each single quote and wraps the value in quotes, so a'b becomes 'a''b'; a null input
     * becomes the quoted text null.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Pages through vw_untax_payincomegroup, ordered by ien_code descending, with the same recno
     * slice as getCollectionbyDetail and no per-user bank filter.
     */
    public List getCollectionbyGroup(String findsql, FPaginationDTO pageSet) {
        try {
            int iCurIndex = pageSet.getCurrpage();
            int iRows = pageSet.getPagecount();

            int iBgnNum = iRows * (iCurIndex - 1);
            int iEndNum = iRows * iCurIndex;

            String sql = null;
            sql = "select * from ( select count(*) over(order by 1) countnum,row_number() over(order by a.ien_code desc) recno,\n" +
                    " a.ien_id,\n" +
                    " a.ien_code,\n" +
                    " a.ien_name,\n" +
                    " a.in_bis_id,\n" +
                    " a.in_bis_code,\n" +
                    " a.in_bis_name,\n" +
                    " a.in_bs_id,\n" +
                    " a.in_bs_code,\n" +
                    " a.in_bs_name,\n" +
                    " a.vou_money,\n" +
                    " a.trans_money,\n" +
                    " a.mk_id,\n" +
                    " a.mk_code,\n" +
                    " a.mk_name,\n" +
                    " a.en_id,\n" +
                    " a.account_id\n " +
                    " from vw_untax_payincomegroup a where 1=1 "
                    + findsql + ") t where recno>"
                    + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum) + "\n";
            System.out.println("划解金额SQL：　　" + sql);
            return generalDAO.findBySql(sql);

        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }

    }
}
