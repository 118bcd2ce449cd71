/*
 * Stores and queries bank-entered income records in untax_nosource and the payment bills in
 * untax_collection that may point at them. Each method builds SQL text by joining request values,
 * quoted through sqlText, and runs it on the injected GeneralDAO, so setDao must be called before
 * any query. A nosource row can be edited or deleted only while no live bill (eraseflag=0,
 * is_deleted=0) refers to it. The paged listings only show rows whose receiver account's bank maps
 * to an ien linked to the session user. setCollectionFlag marks chosen bills as paid, and in
 * socket mode "1" it also queues a reconciliation row.
 */
package com.milatec.untax.bankbusiness.banknosource.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankbusiness.banknosource.ibs.IBS_BankNosource;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;

import java.util.HashMap;
import java.util.List;

/**
 * Implements IBS_BankNosource on top of one GeneralDAO. It keeps no state between calls apart from
 * that DAO; user, region and year come from SessionUtil on every call.
 */
public class BS_BankNosource_BO implements IBS_BankNosource {

    /**
     * Stays null until setDao is called; every query method dereferences it.
     */
    private GeneralDAO dao = null;

    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil becomes
     * O''Neil. The value goes through String.valueOf, so a null argument turns into the
     * four-letter text null rather than an error.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Finds the button on module sModuleID whose action has action_code sCode. Only the first
     * row's exp1 is used. The method returns an empty string when nothing matches or exp1 is null.
     */
    public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
        String buttonId = "";
        String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b " +
                "where a.module_id='" + sqlText(sModuleID) + "' and a.action_id=b.action_id and b.action_code='" + sqlText(sCode) + "'";
        List buttonList = dao.findBySql(sSql);
        //返回值
        if (buttonList != null && buttonList.size() > 0 && ((XMLData) buttonList.get(0)).get("exp1") != null) {
            buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
        }
        return buttonId;
    }

    //public 查询尚未生成缴款书的代查收入信息
    public List getNosourceList(XMLData xmlWhere) throws Exception {
        String str_Sql = "";
        int iCurIndex = 1;//分页查询
        int iRows = 50;
        if (xmlWhere.get("pageIndex") != null) {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }
        if (xmlWhere.get("pageRows") != null) {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }
        // Turns the page into a recno window. For example, pageIndex 3 with pageRows 50 gives
        // iBgnNum 100 and iEndNum 150, so rows 101 to 150 are returned.
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;
        try {
            // The inner query numbers the rows newest eventtime first. countnum repeats the total
            // match count on every row, because ordering by a constant makes all rows peers in the
            // window. NOT EXISTS hides records that already have a live bill, and EXISTS keeps
            // only receivers whose exchange bank belongs to an ien the session user manages.
            str_Sql = "select * from (\n" +
                    "select count(*) over(order by 1) countnum,row_number() over(order by n.eventtime desc) recno,n.chr_id nosource_id,\n" +
                    "       n.payer,\n" +
                    "       n.payerbank,\n" +
                    "       n.payeraccount,\n" +
                    "       n.receiverid,\n" +
                    "       n.receiver,\n" +
                    "       n.receiveraccount,\n" +
                    "       n.receiverbank,\n" +
                    "       n.eventtime,\n" +
                    "       n.eventaddress,\n" +
                    "       n.pm_id,\n" +
                    "       n.checkmoney,\n" +
                    "       n.remark \n" +
                    "       from untax_nosource n ," +
                    "vw_untax_receiveraccount d " +
                    "where n.receiverid=d.chr_id " +
                    "       and  not exists (select null from untax_collection where nosource_id=n.chr_id and eraseflag=0 and is_deleted=0)\n" +
                    "  and exists (select null from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and d.excbank_code=e.bank_code and f.user_id='" + SessionUtil.getUserInfoContext().getUserID() + "')\n";
            // The date filter is applied only when both bgndate and enddate are present; a single
            // bound is ignored. The bounds are compared as quoted literals.
            if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
                str_Sql += " and eventtime between '" + sqlText(xmlWhere.get("bgndate").toString()) + "' and '" + sqlText(xmlWhere.get("enddate").toString()) + "'\n";
            }
            // Matches payer as a substring. An empty string counts as no filter.
            if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals("")) {
                str_Sql += " and n.payer like '%" + sqlText(xmlWhere.get("payer")) + "%'\n";
            }
            // The outer select trims to the page window; the inner ORDER BY keeps row order
            // matching recno.
            str_Sql += " order by n.eventtime desc) t where recno>" + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }

    }

    /**
     * Returns the is_send column for one record as a list. It is empty when the id does not exist.
     */
    public List getIsSendFromChrid(String nosource_id) throws Exception {
        String str_Sql = "";
        try {
            str_Sql = "select is_send from untax_nosource where chr_id = '" + sqlText(nosource_id) + "'\n";
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * Loads one record by chr_id in the same column shape as getNosourceList, but returns chr_id
     * instead of the nosource_id alias. countnum and recno come out as 1 for a hit.
     */
    public List getDealNosourceList(String id) throws Exception {
        String str_Sql = "";
        try {
            str_Sql = "select count(*) over(order by 1) countnum,rownum recno,n.chr_id,\n" +
                    "       n.payer,\n" +
                    "       n.payerbank,\n" +
                    "       n.payeraccount,\n" +
                    "       n.receiverid,\n" +
                    "       n.receiver,\n" +
                    "       n.receiveraccount,\n" +
                    "       n.receiverbank,\n" +
                    "       n.eventtime,\n" +
                    "       n.eventaddress,\n" +
                    "       n.pm_id,\n" +
                    "       n.checkmoney,\n" +
                    "       n.remark \n" +
                    "       from untax_nosource n where n.chr_id='" + sqlText(id) + "'";
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    //public 由pm_id取得支付方式名称信息
    public XMLData getPmFromXmlPm(String pm_id) throws Exception {

        XMLData xmlpm = null;
        String Ssql = null;
        try {
            Ssql = "select chr_id,chr_name from ele_untaxpaymode where chr_id='" + sqlText(pm_id) + "'";
            Log.debug(Ssql);
            List Lt = dao.findBySql(Ssql);
            xmlpm = (XMLData) Lt.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("SsSql : " + Ssql);
            throw e;
        }
        return xmlpm;
    }

    //public 由代查收入ID取得收款单位
    public XMLData getReceiverFromReceiverid(String guidMain) throws Exception {

        XMLData receiver = null;
        String Ssql = null;
        try {
            Ssql = "select receiver from untax_nosource where chr_id='" + sqlText(guidMain) + "'";
            Log.debug(Ssql);
            List Lt = dao.findBySql(Ssql);
            receiver = (XMLData) Lt.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("SsSql : " + Ssql);
            throw e;
        }
        return receiver;
    }

    //public 录入代查收入信息
    public void Add(XMLData data) throws Exception {
        String sql = null;
        try {
            String guidMain = data.get("main_id").toString();  //主ID
            sql = "" +
                    "insert into untax_nosource\n" +
                    "  (chr_id,   pm_id,checkmoney,\n" +
                    "  eventtime,eventaddress,payer, payeraccount, payerbank,\n" +
                    "  receiverid, receiver, receiveraccount, receiverbank, \n" +
                    "  remark)\n" +
                    "values \n" +
                    "  ('" + sqlText(guidMain) + "',\n" +
                    "  '" + sqlText(data.get("pm_id").toString()) + "','" + sqlText(data.get("checkmoney").toString()) + "',\n" +
                    "  '" + sqlText(data.get("eventtime").toString()) + "',\n" +
                    "  '" + sqlText(data.get("eventaddress").toString()) + "','" + sqlText(data.get("payer").toString()) + "',\n" +
                    "  '" + sqlText(data.get("payeraccount").toString()) + "', '" + sqlText(data.get("payerbank").toString()) + "'," +
                    "  '" + sqlText(data.get("receiverid").toString()) + "', '" + sqlText(data.get("receiver").toString()) + "'," +
                    "  '" + sqlText(data.get("receiveraccount").toString()) + "', '" + sqlText(data.get("receiverbank").toString()) + "'," +
                    "  '" + sqlText(data.get("remark")) + "')";
            Log.debug(sql);
            dao.executeBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    //public 修改代查收入信息
    public void Mod(XMLData data, String guidMain) throws Exception {
        String sql = null;
        try {
            sql = "select chr_id from untax_nosource n where chr_id='" + sqlText(guidMain) + "' and not exists (select null from untax_collection where nosource_id=n.chr_id and eraseflag=0 and is_deleted=0)";
            List rs = dao.findBySql(sql);
            // Zero rows means the record is missing or already billed; the guard blocks changes to
            // billed records.
            if (rs.size() != 1) {

                throw new Exception("您选择的代查收入数据已生成缴款书或不存在，请检查！");
            }
            // chr_id is set to the same value it is matched on, so the key does not change. Field
            // presence rules are the same as in Add.
            sql = "update untax_nosource\n" +
                    "  set chr_id = '" + sqlText(guidMain) + "',\n " +
                    "  pm_id='" + sqlText(data.get("pm_id").toString()) + "',checkmoney='" + sqlText(data.get("checkmoney").toString()) + "',\n" +
                    "  eventtime='" + sqlText(data.get("eventtime").toString()) + "',eventaddress='" + sqlText(data.get("eventaddress").toString()) + "'," +
                    "  payer='" + sqlText(data.get("payer").toString()) + "', payeraccount='" + sqlText(data.get("payeraccount").toString()) + "', " +
                    "  payerbank='" + sqlText(data.get("payerbank").toString()) + "',\n" +
                    "  receiverid='" + sqlText(data.get("receiverid").toString()) + "', receiver='" + sqlText(data.get("receiver").toString()) + "', " +
                    "  receiveraccount='" + sqlText(data.get("receiveraccount").toString()) + "', receiverbank='" + sqlText(data.get("receiverbank").toString()) + "', \n" +
                    "  remark='" + sqlText(data.get("remark")) + "'\n" +
                    "  where chr_id='" + sqlText(guidMain) + "'";
            Log.debug(sql);
            dao.executeBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw new Exception("修改失败,请刷新数据后再操作!");
        }
    }

    /**
     * Applies the same one-row, no-live-bill check as Mod before deleting. Here the original
     * exception reaches the caller unchanged.
     */
    public void del(String chr_id) throws Exception {
        String sql = null;
        String Ssql = null;
        try {
            sql = "select chr_id from untax_nosource n where chr_id='" + sqlText(chr_id) + "' and not exists (select null from untax_collection where nosource_id=n.chr_id and eraseflag=0 and is_deleted=0)";
            List rs = dao.findBySql(sql);
            if (rs.size() != 1) {
                throw new Exception("您选择的代查收入数据已生成缴款书或不存在，请刷新数据后再操作！");
            }
            Ssql = "delete from untax_nosource where chr_id='" + sqlText(chr_id) + "'";
            Log.debug(Ssql);
            dao.executeBySql(Ssql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    public String SaveDb(XMLData data, List info) throws Exception {
        return null;
    }

    /**
     * mothod "add" creates a new UUID key and inserts; "mod" updates the row guidMain. Any other
     * value does nothing, and a null mothod throws NullPointerException. Every normal return gives
     * "-1".
     */
    public String SaveDb(XMLData data, String mothod, String guidMain) throws Exception {
        String s_Result = "-1";
        try {
            if (mothod.equals("add")) {
                data.put("main_id", UUIDRandom.generate());
                Add(data);
            } else if (mothod.equals("mod")) {
                Mod(data, guidMain);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return s_Result;

    }

    /**
     * Runs caller-supplied SQL as is. Failures are printed and turned into a null return instead
     * of an exception.
     */
    public List getSqlValue(String sql) {
        try {
            return dao.findBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void PrintCollect(XMLData xmlDb) throws Exception {

    }

    public void EraseList(XMLData xmlDb) throws Exception {

    }

    //public 查询缴款书表头信息
    public List getCollectionList(XMLData xmlWhere) throws Exception {
        String str_Sql = "";
        int iCurIndex = 1;//分页查询
        int iRows = 50;
        if (xmlWhere.get("pageIndex") != null) {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }
        if (xmlWhere.get("pageRows") != null) {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;
        try {
            str_Sql = "select * from (\n" +
                    "select count(*) over(order by 1) countnum,row_number() over(order by c.makedate desc) recno,c.chr_id,\n" +
                    "       c.set_year,\n" +
                    "       c.rg_code,\n" +
                    "       c.create_user,\n" +
                    "       c.create_date,\n" +
                    "       c.lastest_op_user,\n" +
                    "       c.lastest_op_date,\n" +
                    "       c.billtype_id,\n" +
                    "       c.bill_no,\n" +
                    "       c.flow_bill_no,\n" +
                    "       c.en_id,\n" +
                    "       c.consign_en_id,\n" +
                    "       c.pm_id,\n" +
                    "       c.cheque_no,\n" +
                    "       c.payer,\n" +
                    "       c.payeraccount,\n" +
                    "       c.payerbank,\n" +
                    "       c.makedate,\n" +
                    "       c.receiverid,\n" +
                    "       c.receiver,\n" +
                    "       c.payerid,\n" +
                    "       c.receiveraccount,\n" +
                    "       c.receiverbank,\n" +
                    "       c.inputername,\n" +
                    "       c.remark,\n" +
                    "       c.org_type,\n" +
                    "       c.belong_org,\n" +
                    "       c.nosource_id,\n" +
                    "       decode(c.payflag,1,'true','false') payflag,\n" +
                    "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) checkmoney\n" +
                    "  from untax_collection c ," +
                    "vw_untax_receiveraccount d " +
                    "where c.receiverid=d.chr_id and " +
                    "" +
                    "c.ERASEFLAG=0 and c.receivetype=5 and isnotice=0 and c.set_year=" + SessionUtil.getUserInfoContext().getSetYear() + "\n" +
                    " " +
                    " and exists (select null from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and d.excbank_code=e.bank_code and f.user_id='" + SessionUtil.getUserInfoContext().getUserID() + "')\n";
            //如果主键存在，则查表头表中的所有信息
            if (xmlWhere.get("main_id") != null && !xmlWhere.get("main_id").equals("")) {
                str_Sql += " and c.chr_id='" + sqlText(xmlWhere.get("main_id")) + "'\n";
            }
            if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
                str_Sql += " and c.makedate between '" + sqlText(xmlWhere.get("bgndate").toString()) + "' and '" + sqlText(xmlWhere.get("enddate").toString()) + "'\n";
            }
            if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals("")) {
                str_Sql += " and c.payer like '%" + sqlText(xmlWhere.get("payer")) + "%'\n";
            }
            // isPrint "1" selects incomestatus 5, the received-and-reported state that
            // setCollectionFlag writes. Any other non-empty value selects incomestatus 1.
            if (xmlWhere.get("isPrint") != null && !xmlWhere.get("isPrint").equals("")) {
                if (xmlWhere.get("isPrint").equals("1")) {
                    str_Sql += "  and c.incomestatus =5 \n";
                } else {
                    str_Sql += "  and c.incomestatus =1 \n";
                }
            }
            str_Sql += " order by c.makedate desc) t where recno>" + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }

    }

    //public 查缴款书明细列表
    public List getDetailList(String id) throws Exception {
        String str_Sql = "";
        try {
            str_Sql = "select cd.chr_id,\n" +
                    "       cd.main_id,\n" +
                    "       cd.unititem_id,\n" +
                    "       cd.incitemid,\n" +
                    "       ui.chr_code incitemcode,\n" +
                    "       ui.chr_name incitemname,\n" +
                    "       cd.measure,\n" +
                    "       cd.chargenum,\n" +
                    "       cd.chargestandard,\n" +
                    "       cd.chargemoney\n" +
                    "  from untax_collectiondetail cd,\n" +
                    "       untax_item ui\n" +
                    " where cd.incitemid=ui.chr_id   and ui.is_deleted=0   and cd.main_id='" + sqlText(id) + "'";
            Log.debug(str_Sql);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * Processes ids in list order and stops at the first failure. Statements already run for
     * earlier ids are not undone here. The existence check sits outside the try, so a missing bill
     * throws without printing the SQL.
     */
    public void setCollectionFlag(List lstIds) throws Exception {
        String sql = null;
        for (int i = 0; i < lstIds.size(); i++) {
            String tab_chr_id = (String) lstIds.get(i);
            sql = "select chr_id from untax_collection where eraseflag=0 and is_deleted=0 and chr_id='" + sqlText(tab_chr_id) + "' ";
            List rs = dao.findBySql(sql);
            if (rs == null || rs.size() != 1) {
                throw new Exception("您选择的缴款书不存在，请刷新数据后再操作！");
            }
            try {
                // getsocketMode is read three times per id. Mode "1" queues reconciliation, mode
                // "0" marks the bill checked at once, and any other value does neither.
                if (GlobalPara.getsocketMode().equals("1")) {
                    //将数据插入到bankcheck_return表中准备对账
                    String main_id = tab_chr_id;
                    // Fetches the bill-type code, bill number and summed detail charge. With no
                    // matching row, codedata stays empty and the insert below is skipped.
                    sql = "select b.chr_code,u.bill_no,(select sum(chargemoney) from untax_collectiondetail where main_id=u.chr_id) summoney from untax_collection u,untax_bk_billname b where u.billtype_id=b.chr_id and u.chr_id='" + sqlText(main_id) + "'";
                    List codes = dao.findBySql(sql);
                    XMLData codedata = new XMLData();
                    if (codes.size() > 0) {
                        codedata = (XMLData) codes.get(0);
                    }
                    // Builds the bankcheck_return row for today with the session user's bank code
                    // and region. t_chargemoney starts at 0.
                    sql = "" +
                            "insert into bankcheck_return\n" +
                            "  (collect_id,   checkdate,bank_code,chargemoney,\n" +
                            "  t_chargemoney,rg_code,\n" +
                            "  bill_no, billtype_code)\n" +
                            "values \n" +
                            "  ('" + sqlText(main_id) + "',\n" +
                            "  '" + DateTimeUtils.getNowStrDate() + "','" + sqlText(getuserbankcode()) + "','" + sqlText(codedata.get("summoney")) + "',\n" +
                            "  0,'" + SessionUtil.getUserInfoContext().getCurrRegion() + "',\n" +
                            "  '" + sqlText(codedata.get("bill_no")) + "',\n" +
                            "  '" + sqlText(codedata.get("chr_code")) + "')";
                    if (codes.size() > 0) dao.executeBySql(sql);
                }

                sql = "update untax_collection\n" +
                        "   set ";
                // Every date column gets today's date. printdate uses getNowStrTime instead.
                // create_user and lastest_op_user are both overwritten with the session user.
                sql += "     bank_indate='" + DateTimeUtils.getNowStrDate() + "', \n" +
                        "       bank_accdate='" + DateTimeUtils.getNowStrDate() + "', \n" +
                        "       paydate='" + DateTimeUtils.getNowStrDate() + "', \n" +
                        "       is_otherplace=0,is_handwork=0,incomestatus=5,";//incomestatus=5：已收款已报解的状态
                if (GlobalPara.getsocketMode().equals("0")) {
                    sql += "is_get=1,check_flag=1,checkdate='" + DateTimeUtils.getNowStrDate() + "',";
                }
                sql += " isend=0,payflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "'," +
                        " printflag=1,create_user='" + SessionUtil.getUserInfoContext().getUserID() + "',lastest_op_user='" + SessionUtil.getUserInfoContext().getUserID() + "'";
                sql += "  where chr_id='" + sqlText(tab_chr_id) + "'";
                dao.executeBySql(sql);
                if (GlobalPara.getsocketMode().equals("0")) {
                    // In mode "0" the detail lines are flagged as checked, matching the
                    // check_flag=1 set on the bill above.
                    sql = " update untax_collectiondetail set check_flag=1 where main_id='" + sqlText(tab_chr_id) + "' ";
                    dao.executeBySql(sql);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("sSql : " + sql);
                throw e;
            }
        }
    }

    //public 由is_cash取得支付方式ID
    public String getPm_id(String is_cash) throws Exception {
        String str_Sql = "";
        try {
            str_Sql = "select cd.chr_id \n" +
                    "  from ele_untaxpaymode cd \n" +
                    "  where  cd.is_cash='" + sqlText(is_cash.trim()) + "'\n" +
                    "   and cd.is_deleted=0";
            List pm_id = dao.findBySql(str_Sql);
            if (pm_id.size() == 0) {
                return "";
            }
            return ((XMLData) pm_id.get(0)).get("chr_id").toString();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    //public 由收款账号、户名及银行取得收款账户ID
    public String getaccount_id(String account_no, String account_name, String bank_code) throws Exception {
        String str_Sql = "";
        try {
            str_Sql = "select cd.chr_id \n" +
                    "  from vw_untax_receiveraccount cd \n" +
                    "  where  cd.account_no='" + sqlText(account_no.trim()) + "'\n" +
                    "  and  cd.account_name='" + sqlText(account_name.trim()) + "'\n" +
                    "  and  cd.bank_name='" + sqlText(bank_code.trim()) + "'\n" +
                    "   and cd.is_deleted=0";
            List account_id = dao.findBySql(str_Sql);
            if (account_id.size() == 0) {
                return "";
            }
            return ((XMLData) account_id.get(0)).get("chr_id").toString();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * Returns the first ien_id linked to the session user through the bank mapping. It returns an
     * empty string both when there is none and on any error, so callers cannot tell the two apart.
     */
    public String getEnId() {
        String sSql = "";
        List data = null;
        try {
            sSql = "select e.ien_id from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and user_id='" + SessionUtil.getUserInfoContext().getUserID() + "' ";
            data = dao.findBySql(sSql);
            if (data == null || data.size() <= 0) {
                return "";
            }
            XMLData endata = (XMLData) data.get(0);
            return endata.get("ien_id").toString();
        } catch (Exception err) {
            System.out.println("" + err.toString());
            return "";
        }
    }

    /**
     * Reads bank_code from the first mapped row for the session user. If several banks match, the
     * first row returned wins; with none, the result is an empty string. setCollectionFlag writes
     * this value into bankcheck_return. Errors are wrapped in RuntimeException, so they pass
     * through callers without a throws clause.
     */
    public String getuserbankcode() {
        String sSql = "";
        String user_code = "";
        List rs = null;
        try {
            sSql = " select e.* from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id  and f.user_id='" + SessionUtil.getUserInfoContext().getUserID() + "'\n";
            rs = dao.findBySql(sSql);
            if (rs != null && rs.size() > 0) {
                user_code = ((HashMap) rs.get(0)).get("bank_code").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return user_code;
    }

    public void getNoSourceList(String date) throws Exception {

    }
}
