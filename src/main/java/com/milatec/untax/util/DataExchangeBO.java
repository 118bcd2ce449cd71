/*
 * Sends and receives exchange data with banks and paying units: each numbered operation selects
 * pending records and hands their ids or keys to BS_BankInterface_BO or BS_UnitInterface_BO. Call
 * setBankInterface after setDao and before any Exc method, since it builds both interface objects
 * with the DAO, the year from getCurrYear and the session's RG_CODE. In reconciliation, Exc820111
 * picks each bank's latest unchecked gather date and Exc820211Make820111 writes differences and
 * updates flags. Exc820111 then sends the differences or a confirmation. Exc methods return
 * quietly on InterruptedException, and print and rethrow other exceptions.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.bs.BS_BankInterface_BO;
import com.milatec.untax.collection.bs.BS_UnitInterface_BO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataExchangeBO {
    private GeneralDAO dao;
    /**
     * Both interface objects stay null until setBankInterface runs.
     */
    private BS_BankInterface_BO bs_BankInterface;
    private BS_UnitInterface_BO bs_UnitInterface;

    public void setBankInterface() {
        bs_BankInterface = new BS_BankInterface_BO();
        bs_BankInterface.setDao(dao);
        bs_BankInterface.setStr_Year(getCurrYear());
        bs_BankInterface.setStr_RgCode((String)SessionUtil.getParaMap().get("RG_CODE"));

        bs_UnitInterface = new BS_UnitInterface_BO();
        bs_UnitInterface.setDao(dao);
        bs_UnitInterface.setStr_Year(getCurrYear());
        bs_UnitInterface.setStr_RgCode((String)SessionUtil.getParaMap().get("RG_CODE"));
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    public GeneralDAO getDao() {
        return this.dao;
    }

    /**
     * Returns true when any gather row still has check_flag 0; an empty result, a null list or any
     * query error all give false.
     */
    public boolean Is_Exc_BankGather() {
        try {
            String sqlTotal = "select null from untax_bankcheck_gather \n "+
                              " where check_flag = 0";
            List lstTotalBank = dao.findBySql(sqlTotal);
            if (lstTotalBank != null && lstTotalBank.size()>0)
                return true;
            else
                return false;
        } catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
    }

    public void Exc820101() throws Exception {
        try {
            // Picks collections that are printed but neither paid nor sent, and not erased or
            // deleted; an empty result sends nothing.
            String sql =  "select chr_id from untax_collection \n"+
                          " where is_send=0 and payflag=0  and printflag =1 \n"+
                          " and eraseflag =0 and is_deleted=0";
            List lstDb = (List) dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                List lstIds = ListToIds(lstDb,"chr_id");
                bs_BankInterface.UntaxSendToBank_Single("820101",lstIds);
            }
        }catch (InterruptedException e){
        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    public void Exc820102() throws Exception {
        try {
            bs_BankInterface.UntaxSendToBank_Supply();
        }catch (InterruptedException e){
        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    public void Exc820111() throws Exception {
        try {
            // Grouping with max(checkdate) means that only each bank's latest unchecked gather
            // date is reconciled on a call.
            String sqlTotal = "select bank_code,max(checkdate) checkdate from untax_bankcheck_gather \n " +
                              " where check_flag = 0 group by bank_code";
            List lstTotalBank = dao.findBySql(sqlTotal);
            for (int j=0;lstTotalBank!=null && j<lstTotalBank.size();j++) {
                HashMap xmlTotalBank = (HashMap) lstTotalBank.get(j);
                String sBankCode = Util.UIValueToDBValue(xmlTotalBank.get("bank_code"),"");
                String sReturnDate = Util.UIValueToDBValue(xmlTotalBank.get("checkdate"),"");

                // Pass raw values here, because the method escapes quotes itself; escaping here
                // too would double them again.
                Exc820211Make820111(sBankCode,sReturnDate);

                // max without GROUP BY returns one row even when no unsent return row matches,
                // only without a checknum value, so get(0) finds a row and the tests below choose
                // the branch.
                String sql = "select max(checknum) checknum from untax_bankcheck_return \n " +
                             " where send_flag=0 and checkdate='"+escapeSqlLiteral(sReturnDate)+"' and bank_code='"+escapeSqlLiteral(sBankCode)+"'";
                List lstReturn = dao.findBySql(sql);
                if (lstReturn != null) {
                    HashMap xmlReturn = (HashMap) lstReturn.get(0);
                    String sCheckNum = (String)xmlReturn.get("checknum");
                    // A check number means differences are pending and are sent back to the bank;
                    // otherwise the bank gets an 820111 confirmation and GlobalPara.EXC_BANKCHECK
                    // is reset to 0.
                    if (sCheckNum!=null && !sCheckNum.equals("null") && !sCheckNum.equals(""))
                        bs_BankInterface.UntaxSendToBank_CheckReturn(sBankCode,sReturnDate,sCheckNum);
                    else{
                        bs_BankInterface.UntaxSendToBank_CheckRight("820111",sBankCode,sReturnDate);
                        GlobalPara.EXC_BANKCHECK = 0;
                    }                       
                }
            }
        }catch (InterruptedException e){
        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    /**
     * Reconciles one bank for one check date in ordered SQL steps: write the differences, record
     * success when none are pending, mark matched details, fully checked collections and matched
     * gather rows as 1, and finally mark leftover gather rows 2.
     */
    public void Exc820211Make820111(String sBank_Code,String sReturnDate) throws Exception {
        // Quotes are doubled once here; a null value stays null and ends up in the SQL as the text
        // null.
        sBank_Code = escapeSqlLiteral(sBank_Code);
        sReturnDate = escapeSqlLiteral(sReturnDate);
        try {
            // Full-joins this bank's paid, unverified detail lines with incomestatus 5 up to the
            // date (t) with its unchecked gather rows for that date (c), matching on collection
            // and detail ids. It inserts a return row for each pair whose amounts differ, null
            // counting as 0. wrong_type is 1 when only the bank side exists, 2 when only the local
            // side exists, 3 otherwise. For example, local 100 against bank 90 gives type 3,
            // chargemoney 100 and t_chargemoney 90. checknum is the bank's highest for the date
            // plus one, or 1 when none exists.
            String sql = "insert into untax_bankcheck_return(bank_code,checkdate,checknum,old_checknum,collect_id,collectinfo_id,chargemoney,t_chargemoney,wrong_type,remark) select '"+sBank_Code+"' bank_code,\n" +
                                "      '"+sReturnDate+"' checkdate,\n" +
                                "      nvl((select max(checknum) checknum\n" +
                                "             from untax_bankcheck_return\n" +
                                "            where checkdate = '"+sReturnDate+"'\n" +
                                "              and bank_code = nvl(t.bank_code, c.bank_code)) + 1,\n" +
                                "          1) checknum,\n" +
                                "      c.checknum old_checknum,\n" +
                                "      nvl(t.main_id, c.collect_id) collect_id,\n" +
                                "      nvl(t.chr_id, c.collectinfo_id) collectinfo_id,\n" +
                                "      t.chargemoney,\n" +
                                "      c.chargemoney t_chargemoney,\n" +
                                "      case\n" +
                                "        when t.main_id is null then 1\n" +
                                "        else  case\n" +
                                "                when c.collect_id is null then 2\n" +
                                "                else 3\n" +
                                "              end\n" +
                                "      end WRONG_TYPE,\n" +
                                "      null remark\n" +
                                " from (select a.excbank_code bank_code,a.paydate,b.main_id,b.chr_id,chargemoney from vw_untax_collect_incomebank a\n" +
                                " inner join untax_collectiondetail b on a.chr_id = b.main_id and b.check_flag = 0 and incomestatus=5\n" +
                                "        where a.payflag = 1 and a.checkearne=0 and a.paydate<='"+sReturnDate+"' and a.excbank_code='"+sBank_Code+"') t\n" +
                                " full join (select bank_code,\n" +
                                "                   checkdate,\n" +
                                "                   checknum,\n" +
                                "                   collect_id,\n" +
                                "                   collectinfo_id,\n" +
                                "                   chargemoney\n" +
                                "              from untax_bankcheck_gather\n" +
                                "             where check_flag = 0 and checkdate='"+sReturnDate+"' and bank_code='"+sBank_Code+"') c\n" +
                                " on t.main_id = c.collect_id and t.chr_id = c.collectinfo_id"+
                                " where nvl(t.chargemoney,0)<>nvl(c.chargemoney,0)";
            dao.executeBySql(sql);

            // When no unsent return row exists for this date and bank, a typeflag 1 history row
            // for 820111 is written with the date in key_id1; a null list skips this.
            sql = " select 1 from untax_bankcheck_return \n " +
                     "where checkdate='"+sReturnDate+"' and send_flag=0 and bank_code='"+sBank_Code+"'";
            List lstNoSecc = dao.findBySql(sql);
            if (lstNoSecc != null && lstNoSecc.size()==0) {
                sql = " insert into untax_bank_checkhistory ("+
                        "  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,"+
                        "  info_flag,remark,typeflag,create_date,bank_code)"+
                        "  values('820111','" + sReturnDate + "',null,null,null,null," +
                        " 0,null,1,'" + DateTimeUtils.getNowStrTime() + "','"+sBank_Code+"')";
                dao.executeBySql(sql);   
            }

            // Marks details of qualifying collections as checked unless their collection is among
            // the unsent differences; this must run before the next update, which looks for
            // details still at 0.
            sql = " update untax_collectiondetail set check_flag=1 "+
                     " where (main_id) not in (select collect_id from untax_bankcheck_return where checkdate='"+sReturnDate+"' and bank_code='"+sBank_Code+"' and send_flag=0)"+
                     " and main_id in (select chr_id from vw_untax_collect_incomebank "+
                     " where payflag=1 and paydate<='"+sReturnDate+"' and excbank_code='"+sBank_Code+"' and checkearne=0 and incomestatus=5)"+
                     " and check_flag=0";
            dao.executeBySql(sql);


            // A collection gets check_flag 1 and the check date once none of its details are
            // unchecked; unlike the other steps, this update has no bank condition.
            sql = " update untax_collection a set check_flag=1,checkdate='"+sReturnDate+"' where payflag=1 and paydate<='"+sReturnDate+"' and checkearne=0 and incomestatus=5 "+
                     " and not exists(select null from untax_collectiondetail"+
                     " where main_id=a.chr_id and check_flag=0)";
            dao.executeBySql(sql);

            // Gather rows of this date whose id pair is not among the unsent differences become 1;
            // this must come before the next update, or every remaining row would be set to 2.
            sql = " update untax_bankcheck_gather set check_flag=1 "+
                     " where (collect_id,collectinfo_id) not in (select collect_id,collectinfo_id from untax_bankcheck_return where checkdate='"+sReturnDate+"' and bank_code='"+sBank_Code+"' and send_flag=0)"+
                     " and checkdate='"+sReturnDate+"' and bank_code='"+sBank_Code+"' and check_flag=0";
            dao.executeBySql(sql);

            // Gather rows of this bank still at 0 on or before the date, including those with
            // differences and those from earlier dates, become 2, so checks for check_flag 0 no
            // longer find them.
            sql = " update untax_bankcheck_gather set check_flag=2 "+
                     " where checkdate<='"+sReturnDate+"' and bank_code='"+sBank_Code+"' and check_flag=0";                       
            dao.executeBySql(sql);

        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    public void Exc820121() throws Exception {
        try {
            // Selects unsent put-sale rows with isend 1 whose en_id appears in
            // vw_untax_exc_banktoien.
            String sql = "select chr_id from UNTAX_0_BILLPUTSALE a \n "+
                           "where is_send=0 and isend=1 and exists(select null from vw_untax_exc_banktoien "+
                           " where ien_id=a.en_id)";
            List lstDb = (List) dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                List lstIds = ListToIds(lstDb,"chr_id");
                bs_BankInterface.UntaxSendToBank_Single("820121",lstIds);
            }
        }catch (InterruptedException e){
        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    public void Exc820191() throws Exception {
        try {
            // 820111 is excluded because Exc820111 sends that confirmation itself; each other
            // pending operation and bank pair is confirmed once, with no date.
            String sql = " select distinct opera_code,bank_code from untax_bank_checkhistory where typeflag=1 and opera_code<>'820111' and is_send=0";
            List lstDb = (List) dao.findBySql(sql);
            for (int i=0;lstDb!=null && i<lstDb.size();i++) {
                HashMap map191 = (HashMap) lstDb.get(i);
                String sBusiType = Util.UIValueToDBValue(map191.get("opera_code"),"");
                String sBankCode = Util.UIValueToDBValue(map191.get("bank_code"),"");
                bs_BankInterface.UntaxSendToBank_CheckRight(sBusiType,sBankCode,"");
            }
        }catch (InterruptedException e){
        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    public void Exc820601() throws Exception {
        try {
            // Selects paid, printed, unerased, undeleted collections not yet sent to a unit, whose
            // consignee enterprise code is mapped in untax_exc_unittouser.
            String sql =  "select chr_id from untax_collection u\n"+
                          " where  payflag=1  and printflag =1 and unit_sendflag=0 \n"+
                          " and eraseflag =0 and is_deleted=0 and exists (select null from untax_exc_unittouser a,ele_income_enterprise b where u.consignee_en_id=b.chr_id and a.unit_code=b.chr_code)";
            List lstDb = (List) dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                List lstIds = ListToIds(lstDb,"chr_id");
                bs_UnitInterface.UntaxSendToUnit_Single("820601",lstIds);
            }
        }catch (InterruptedException e){
        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    public void Exc820691() throws Exception {
        try {
            // Takes key_id1 of unsent 820201 history rows of typeflag 2 whose collection has
            // already been sent to its mapped unit.
            String sql =   "select key_id1 from untax_bank_checkhistory g ,untax_collection c\n"+
                            " where g.key_id1=c.chr_id and g.opera_code='820201' \n"+
                            " and g.unit_sendflag=0 and   typeflag=2 and c.unit_sendflag=1 and exists (select null from untax_exc_unittouser a,ele_income_enterprise b where c.consignee_en_id=b.chr_id and a.unit_code=b.chr_code)";
            List lstDb = (List) dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                List lstIds = ListToIds(lstDb,"key_id1");
                bs_UnitInterface.UntaxSendToUnit_Single("820691",lstIds);
            }
        }catch (InterruptedException e){
        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    public List ExcBankReceive(String OperType) throws Exception {        
        try {
            List lstFile = null;
            // An empty OperType lists every downloadable file, any other value only files of that
            // type. The method returns null when no file is listed or on interrupt, and rethrows
            // other errors without printing them.
            if (OperType.equals(""))
                lstFile = bs_BankInterface.getAllDownFileList_Untax(0);
            else
                lstFile = bs_BankInterface.getDownFileList_Untax(0,OperType);
            if (lstFile!=null && lstFile.size()>0) {                 
                List lstUrl = ListToIds(lstFile,"data_url");
                return bs_BankInterface.UntaxReceiveFromBank(lstUrl);
            }
            return null;
        }catch (InterruptedException e){
            return null;
        }catch (Exception e) {
            throw e;
        }
    }

    public void ExcBankSend() throws Exception {
        try {
            String sql = null;
            List lstDb = null;

            // Each pending bank-side total is sent once per distinct bank, date and check number.
            sql = " select distinct bank_code,checkdate,checknum from bank_collectcheck_gather where send_flag=0";
            lstDb = (List) dao.findBySql(sql);
            for (int i=0;lstDb!=null && i<lstDb.size();i++) {
                HashMap map211 = (HashMap) lstDb.get(i);
                String sBankCode = Util.UIValueToDBValue(map211.get("bank_code"),"");
                String sCheckDate = Util.UIValueToDBValue(map211.get("checkdate"),"");
                String sCheckNum = Util.UIValueToDBValue(map211.get("checknum"),"");

                bs_BankInterface.BankSendToUntax_CheckTotal(sBankCode,sCheckDate,sCheckNum);
            }

            // Pending typeflag 2 history rows are grouped per operation and bank. Only 820211
            // needs a date, taken as the group's largest key_id1; the others pass an empty one.
            sql = " select opera_code,bank_code,max(key_id1) key_id1 from bank_checkhistory where typeflag=2 and is_send=0 group by opera_code,bank_code";
            lstDb = (List) dao.findBySql(sql);
            for (int i=0;lstDb!=null && i<lstDb.size();i++) {
                HashMap map291 = (HashMap) lstDb.get(i);
                String sBusiType = Util.UIValueToDBValue(map291.get("opera_code"),"");
                String sBankCode = Util.UIValueToDBValue(map291.get("bank_code"),"");
                if (sBusiType.equals("820211")){
                    String sCheckDate = Util.UIValueToDBValue(map291.get("key_id1"),"");
                    bs_BankInterface.BankSendToUntax_CheckRight("820211",sBankCode,sCheckDate);
                }else
                    bs_BankInterface.BankSendToUntax_CheckRight(sBusiType,sBankCode,"");
            }
        }catch (InterruptedException e){
        }catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. ab'c becomes
     * ab''c.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * Takes one column from each row map, keeping row order and any null values; a null list gives
     * an empty list.
     */
    private List ListToIds(List lstDb,String key) {
        List lstIds = new ArrayList();
        for (int i=0;lstDb!=null && i<lstDb.size();i++) {
            HashMap hmDb = (HashMap) lstDb.get(i);
            lstIds.add(hmDb.get(key));
        }
        return lstIds;
    }

    public void UntaxXMLFileParseTable_Single(XMLData xmlFile) throws Exception {
        bs_BankInterface.UntaxXMLFileParseTable_Single(xmlFile);
    }

    /**
     * Errors while recording are printed and swallowed, so callers never get an exception from
     * here.
     */
    public void recordErrHis(XMLData xmlFile,String message) {
        try {
            bs_BankInterface.recordErrHis(xmlFile,message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the untax_curryear parameter only when it parses to a number above 2007, otherwise the
     * first four characters of the current date; any error keeps that default.
     */
    public String getCurrYear() {
        String sCurrYear = DateTimeUtils.getNowStrDate().substring(0, 4);
        try {
            String sql = " select chr_value from sys_userpara where chr_code='untax_curryear'";
            List lstDb = (List) dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                HashMap mapDb = (HashMap) lstDb.get(0);
                String sValue = (String)mapDb.get("chr_value");
                if (Integer.valueOf(sValue).intValue()>2007)
                    sCurrYear = sValue;
            }

        } catch (Exception e) {
            ;
        }
        return sCurrYear;
    }
}
