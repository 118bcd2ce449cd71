/*
 * Maintains up/down division records in untax_updowndivide and their links to collection details
 * in untax_updownrelation, pushing each add, edit, delete, audit, recall and return through
 * UnTaxWorkFlow as well. The listing methods build an Oracle rownum-numbered inner query, wrap it
 * once for a page and once for a count, and hand both to getUntax. Add and Mod write the header
 * row and then one relation row per submitted detail. findUpDownDivideData computes the candidate
 * amounts those details are drawn from. The dao must be set through setDao first.
 */
package com.milatec.untax.updowndivide.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.updowndivide.ibs.IBS_UpDownDivide;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_UpDownDivide_BO
    implements IBS_UpDownDivide
{
    private GeneralDAO dao;

    public BS_UpDownDivide_BO()
    {
    }

    public void setDao(GeneralDAO dao)
    {
        this.dao = dao;
    }

    /**
     * Same quote doubling as in the other business objects: each ' becomes '' and null passes
     * through unchanged.
     */
    private String sqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public List getUpDownDivideList(XMLData xmlWhere)
        throws Exception
    {
        List data = null;
        int pageIndex = 1;
        // With no paging input pageRows stays 0, so the window becomes p.id > 0 and p.id <= 0.
        // That returns no rows, while the count still reports the total.
        int pageRows = 0;
        String ModuleID = null;
        String sStatus = null;
        if(xmlWhere.get("pageIndex") != null)
            pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        if(xmlWhere.get("pageRows") != null)
            pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        if(xmlWhere.get("ModuleID") != null)
            ModuleID = xmlWhere.get("ModuleID").toString();
        if(xmlWhere.get("Status") != null)
            sStatus = xmlWhere.get("Status").toString();
        // "000" stands for all workflow states
        if("000".equals(sStatus))
            sStatus = "001|002|003|004|101|102|103";
        // The workflow helper builds an extra where fragment for alias a from the module id and
        // status list. It is appended verbatim after the other filters.
        String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus, "UNTAX_UPDOWNDIVIDE", "CHR_ID", "a");
        // rownum is assigned inside the inner query, after all its filters, so id numbers the
        // matching rows from 1. divideflag 0 maps to one fixed label in divflg and every other
        // value maps to the second.
        String sql_p = " select rownum id,a.*,decode(divideflag,0,'\u4e0a\u7ea7\u8d22\u653f','\u4e0b\u7ea7\u8d22\u653f') divflg  from untax_updowndivide a where a.is_deleted=0 ";
        if(xmlWhere.get("mid") != null && !xmlWhere.get("mid").equals(""))
        {
            String mid = xmlWhere.get("mid").toString();
            sql_p = sql_p + " and mid='" + sqlText(mid) + "' ";
        }
        // Unlike mid, divideflag is not null-checked, so the key must be in the request. An empty
        // string skips the filter.
        if(!xmlWhere.get("divideflag").equals(""))
        {
            String divideflag = xmlWhere.get("divideflag").toString();
            sql_p = sql_p + " and divideflag = '" + sqlText(divideflag) + "' ";
        }
        sql_p = sql_p + " " + sWorkWhere + " ";
        // Page window on the numbered rows: pageIndex 3 with pageRows 20 gives p.id > 40 and p.id
        // <= 60, so rows 41 through 60 are kept.
        String sql = "select p.* from (" + sql_p + " ) p" + " where p.id>" + (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex * pageRows + " ";
        // The count runs over the same filtered query without the window, giving the total for the
        // pager.
        String countSql = "select count(*) from (" + sql_p + " ) p";
        if(pageIndex == 0)
            pageIndex = 1;
        System.out.println("sql -> " + sql);
        System.out.println("countSql ->" + countSql);
        data = getUntax(sql, countSql);
        return data;
    }

    public void Add(XMLData retData, List list)
        throws Exception
    {
        // The key is generated before the workflow call so that the workflow entry and the
        // inserted row share it.
        String chr_id = UUIDRandom.generate();
        String year = SessionUtil.getUserInfoContext().getSetYear();
        String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
        String create_date = DateTimeUtils.getNowStrDate();
        String create_user = SessionUtil.getUserInfoContext().getUserID();
        // The bill number is the current maximum plus one, read just before the insert.
        String no = QryMaxID();
        String divide_date = sqlText(retData.get("divide_date").toString());
        String mid = sqlText(retData.get("mid").toString());
        String payer = sqlText(retData.get("payer").toString());
        String payeraccount = sqlText(retData.get("payeraccount").toString());
        String payerbank = sqlText(retData.get("payerbank").toString());
        String receiver = sqlText(retData.get("receiver").toString());
        String receiveraccount = sqlText(retData.get("receiveraccount").toString());
        String receiverbank = sqlText(retData.get("receiverbank").toString());
        String countmoney = sqlText(retData.get("countmoney").toString());
        String dividemoney = sqlText(retData.get("dividemoney").toString());
        String remark = sqlText(retData.get("remark").toString());
        String divideflag = sqlText(retData.get("divideflag").toString());
        String billserial_no = sqlText(retData.get("billserial_no").toString());
        String allotobj = sqlText(retData.get("allotobj").toString());
        String RCID = null;
        String sIsEnd = null;
        // The INPUT action registers the new key with the workflow for this module before any row
        // is written.
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "INPUT", "UNTAX_UPDOWNDIVIDE", chr_id, null, "\u65B0\u589E");
        RCID = (String)xmlRtn.get("RCID");
        sIsEnd = (String)xmlRtn.get("ISEND");
        String sSql = null;
        try
        {
            // The header starts with is_deleted 0 and with latest_op_date and latest_op_user equal
            // to the creation values. Year, region and user come from the session context, not the
            // request.
            sSql = " insert into untax_updowndivide(  chr_id,rg_code,mid,divide_date,no, payer,payeraccount,payerbank,receiver,receiveraccount,receiverbank, countmoney,dividemoney,remark, set_year,create_date,create_user,is_deleted,latest_op_date, latest_op_user,divideflag,billserial_no,allotobj)  values('" + chr_id + "','" + rg_code + "','" + mid + "','" + divide_date + "','" + no + "', " + " '" + payer + "','" + payeraccount + "','" + payerbank + "','" + receiver + "','" + receiveraccount + "','" + receiverbank + "', " + " '" + countmoney + "','" + dividemoney + "','" + remark + "','" + year + "','" + create_date + "'," + " '" + create_user + "','0','" + create_date + "','" + create_user + "','" + divideflag + "'," + " '" + billserial_no + "','" + allotobj + "')";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            // One relation row per submitted detail links the new header through updown_id to a
            // collection (collect_id) and its detail line (collectlist_id), with the amount and
            // allot object. Elements need chr_id, listchr_id, summoney and allotobj, the column
            // names findUpDownDivideData returns.
            for(int i = 0; i < list.size(); i++)
            {
                XMLData lData = (XMLData)list.get(i);
                String sCollect_id = sqlText(lData.get("chr_id").toString());
                String slistchr_id = sqlText(lData.get("listchr_id").toString());
                String sSummoney = sqlText(lData.get("summoney").toString());
                String sAllotobj = sqlText(lData.get("allotobj").toString());
                String sChr_id = UUIDRandom.generate();
                sSql = " insert into untax_updownrelation(  chr_id,collect_id,money,updown_id,collectlist_id,allotobj)  values( '" + sChr_id + "', '" + sCollect_id + "','" + sSummoney + "','" + chr_id + "'," + " '" + slistchr_id + "','" + sAllotobj + "') ";
                dao.executeBySql(sSql);
            }

        }
        catch(Exception err)
        {
            // sSql holds the last statement built, so the printed text shows which step failed.
            System.out.println("sSql : " + sSql);
            throw err;
        }
    }

    public void Mod(XMLData retData, List list)
        throws Exception
    {
        String chr_id = retData.get("chr_id").toString();
        String latest_op_date = DateTimeUtils.getNowStrDate();
        String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
        String divide_date = sqlText(retData.get("divide_date").toString());
        String mid = sqlText(retData.get("mid").toString());
        String payer = sqlText(retData.get("payer").toString());
        String payeraccount = sqlText(retData.get("payeraccount").toString());
        String payerbank = sqlText(retData.get("payerbank").toString());
        String receiver = sqlText(retData.get("receiver").toString());
        String receiveraccount = sqlText(retData.get("receiveraccount").toString());
        String receiverbank = sqlText(retData.get("receiverbank").toString());
        String countmoney = sqlText(retData.get("countmoney").toString());
        String dividemoney = sqlText(retData.get("dividemoney").toString());
        String remark = sqlText(retData.get("remark").toString());
        String billserial_no = sqlText(retData.get("billserial_no").toString());
        String allotobj = sqlText(retData.get("allotobj").toString());
        String RCID = null;
        String sIsEnd = null;
        // EDIT is sent to the workflow before the update, keyed by the existing record id from the
        // request.
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "EDIT", "UNTAX_UPDOWNDIVIDE", chr_id, null, "\u4FEE\u6539");
        RCID = (String)xmlRtn.get("RCID");
        sIsEnd = (String)xmlRtn.get("ISEND");
        String sSql = null;
        try
        {
            // Only the editable fields and the latest-op stamp are rewritten. rg_code, no,
            // set_year, the creator fields and divideflag keep their stored values.
            sSql = " update untax_updowndivide a set  divide_date='" + divide_date + "', " + " latest_op_date='" + latest_op_date + "', " + " latest_op_user='" + latest_op_user + "', " + " mid='" + mid + "', " + " payer='" + payer + "', " + " payeraccount='" + payeraccount + "', " + " payerbank='" + payerbank + "'," + " receiver='" + receiver + "', " + " receiveraccount='" + receiveraccount + "', " + " receiverbank='" + receiverbank + "'," + " countmoney='" + countmoney + "', " + " dividemoney='" + dividemoney + "', " + " remark='" + remark + "', " + " billserial_no='" + billserial_no + "', " + " allotobj='" + allotobj + "'" + " where chr_id='" + sqlText(chr_id) + "' ";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            // rebuild the links to the collection details; a modify without a new 测算 hands an empty list and keeps them
            sSql = " delete untax_updownrelation where updown_id='" + sqlText(chr_id) + "' ";
            if(list.size() > 0) dao.executeBySql(sSql);
            for(int i = 0; i < list.size(); i++)
            {
                XMLData lData = (XMLData)list.get(i);
                String sCollect_id = sqlText(lData.get("chr_id").toString());
                String slistchr_id = sqlText(lData.get("listchr_id").toString());
                String sSummoney = sqlText(lData.get("summoney").toString());
                String sAllotobj = sqlText(lData.get("allotobj").toString());
                String sChr_id = UUIDRandom.generate();
                // New links reuse the header key as updown_id; each gets a fresh UUID of its own.
                sSql = " insert into untax_updownrelation(  chr_id,collect_id,money,updown_id,collectlist_id,allotobj)  values( '" + sChr_id + "', '" + sCollect_id + "','" + sSummoney + "','" + sqlText(chr_id) + "'," + " '" + slistchr_id + "','" + sAllotobj + "') ";
                dao.executeBySql(sSql);
            }

        }
        catch(Exception err)
        {
            System.out.println("sSql : " + sSql);
            throw err;
        }
    }

    public void Del(XMLData retData)
        throws Exception
    {
        try
        {
            // The workflow DELETE step runs first. The relation rows are then removed outright,
            // while the header is only flagged is_deleted=1, which the listing query filters out.
            UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "DELETE", "UNTAX_UPDOWNDIVIDE", retData.get("chr_id").toString(), null, "\u5220\u9664");
            String sql = null;
            sql = " delete from untax_updownrelation where updown_id ='" + sqlText(retData.get("chr_id").toString()) + "' ";
            dao.executeBySql(sql);
            sql = " update untax_updowndivide set is_deleted=1 where chr_id='" + sqlText(retData.get("chr_id").toString()) + "' ";
            dao.executeBySql(sql);
        }
        catch(Exception err)
        {
            System.out.println(err.toString());
            throw err;
        }
    }

    /**
     * nvl turns an empty table into 0, so the first number is 1, and with existing numbers 1 to 7
     * it returns 8. Rows flagged deleted still count, since is_deleted is not filtered.
     */
    public String QryMaxID()
        throws Exception
    {
        String order_num = null;
        List rs = null;
        try
        {
            String sql = "select nvl(max(no),0)+1 no from untax_updowndivide";
            rs = dao.findBySql(sql);
            // The single result row is read as a HashMap under the alias no.
            order_num = ((HashMap)rs.get(0)).get("no").toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return order_num;
    }

    // Returns the total row count (as a string) at index 0 and the page rows at index 1
    public List getUntax(String sql, String countSql)
        throws Exception
    {
        // A null or empty countSql skips the count and reports 0. The count is read under the key
        // count(*), the label the unaliased count query produces.
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try
        {
            rs = dao.findBySql(sql);
            if(countSql != null && !countSql.equalsIgnoreCase(""))
            {
                count = dao.findBySql(countSql);
                totalCount = Integer.valueOf(((HashMap)count.get(0)).get("count(*)").toString()).intValue();
            }
            // The total is stored as a String, so callers must parse index 0 rather than cast it
            // to a number.
            data.add(0, "" + totalCount + "");
            data.add(1, rs);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return data;
    }

    public XMLData getTask(String module_id)
        throws Exception
    {
        // Delegates to UnTaxWorkFlow.getTask for the given module with no extra processing.
        return UnTaxWorkFlow.getTask(module_id);
    }

    public void Audited(XMLData retData)
        throws Exception
    {
        try
        {
            // NEXT advances the record in the workflow. The isEnd value it returns and today's
            // date as checkdate are then written to the header.
            XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "NEXT", "UNTAX_UPDOWNDIVIDE", retData.get("chr_id").toString(), null, "\u5BA1\u6838");
            String sIsEnd = (String)xmlRtn.get("ISEND");
            String sSql_main = " update untax_updowndivide set  isEnd='" + sIsEnd + "',checkdate='" + DateTimeUtils.getNowStrDate() + "' where chr_id ='" + sqlText(retData.get("chr_id").toString()) + "'";
            dao.executeBySql(sSql_main);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public void unAudited(XMLData retData)
        throws Exception
    {
        try
        {
            // RECALL steps the workflow back. isEnd takes the workflow's new value and checkdate
            // is set to an empty string.
            XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "RECALL", "UNTAX_UPDOWNDIVIDE", retData.get("chr_id").toString(), null, "\u53CD\u5BA1\u6838");
            String sIsEnd = (String)xmlRtn.get("ISEND");
            String sSql_main = " update untax_updowndivide set  isEnd='" + sIsEnd + "',checkdate='' where chr_id ='" + sqlText(retData.get("chr_id").toString()) + "'";
            dao.executeBySql(sSql_main);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public void Back(XMLData retData)
        throws Exception
    {
        // BACK is sent to the workflow and only isEnd is stored, so checkdate keeps its value.
        // There is no catch here, so errors propagate without being printed.
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "BACK", "UNTAX_UPDOWNDIVIDE", retData.get("chr_id").toString(), null, "\u9000\u56DE");
        String sIsEnd = (String)xmlRtn.get("ISEND");
        String sSql_main = " update untax_updowndivide set  isEnd='" + sIsEnd + "' where chr_id ='" + sqlText(retData.get("chr_id").toString()) + "'";
        dao.executeBySql(sSql_main);
    }

    public List findUpDownDivideData(XMLData retData)
        throws Exception
    {
        List data = null;
        int pageIndex = 1;
        int pageRows = 0;
        String time_bgn = "";
        String time_end = "";
        String payer = "";
        String mk_id = "";
        String allotobj = "";
        String main_id = "";
        if(retData.get("pageIndex") != null)
            pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
        if(retData.get("pageRows") != null)
            pageRows = Integer.parseInt(retData.get("pageRows").toString());
        if(retData.get("mk_id") != null)
            mk_id = sqlText(retData.get("mk_id").toString());
        if(retData.get("allotobj") != null)
            allotobj = sqlText(retData.get("allotobj").toString());
        if(retData.get("time_bgn") != null)
            time_bgn = sqlText(retData.get("time_bgn").toString());
        if(retData.get("time_end") != null)
            time_end = sqlText(retData.get("time_end").toString());
        if(retData.get("payer") != null)
            payer = sqlText(retData.get("payer").toString());
        if(retData.get("main_id") != null)
            main_id = sqlText(retData.get("main_id").toString());
        // For each detail of an audited collection (CHECKEARNE=1) whose unit item has the
        // requested mk_id, the ude subquery picks the level detail for the allot object. When
        // div_mode is 0, x takes the charge minus the other details' sum, floored at 0, and other
        // values take the charge capped at the fixed value. Any other mode takes charge times
        // value. For a charge of 1000: others 300 give 700, fixed 1500 gives 1000, ratio 0.2 gives
        // 200. calmeans labels the same cases.
        String sql_p = " select rownum as id,  c.chr_id,  c.set_year,  c.rg_code,  c.create_user,   c.create_date,  c.lastest_op_user,  c.lastest_op_date,  c.bill_no,  c.flow_bill_no,  c.en_id,  c.pm_id,  c.cheque_no,  c.payer,  c.payeraccount,  c.payerbank,  c.makedate,  c.receiverid,  c.receiver,  c.payerid,  c.receiveraccount,  c.receiverbank,  decode(c.isconsign,1,'true','false') isconsign, c.printflag,  c.inputername, decode(c.payflag,1,'true','false') payflag,  decode(c.returnflag,1,'true','false') returnflag,  decode(c.eraseflag,1,'true','false') eraseflag,  decode(c.lateflag,1,'true','false') lateflag,  c.remark,  c.org_type,  c.belong_org,  cd.chargemoney summoney,  cd.chr_id listchr_id,  udi.div_mode,  ude.TD_ALLOT_ID allotobj,  decode(udi.div_mode,0, decode(ude.value,'x',  case when cd.chargemoney-ude.othermoney<0 then 0 else cd.chargemoney-ude.othermoney end,  case when cd.chargemoney<ude.owermoney then cd.chargemoney else ude.owermoney end), cd.chargemoney * ude.owermoney) countmoney,  decode(udi.div_mode,1,'\u6BD4\u4F8B:'||ude.value,  0,decode(ude.value,'x',  case when cd.chargemoney-ude.othermoney<0 then '\u5B9A\u989D(X):'||0 else '\u5B9A\u989D(X):\u603B\u6570-'||(ude.othermoney) end,  case when cd.chargemoney<ude.owermoney then '\u5B9A\u989D:'||cd.chargemoney else '\u5B9A\u989D:'||ude.owermoney end)) calmeans  from untax_collection c,untax_collectiondetail cd,untax_unit_item itm,  untax_unititem_level_div udi,  (select t.*,decode(t.value,'x',  (select sum(to_number(nvl(value,'0'))) from untax_unititem_level_detail  where parent_id=t.parent_id and chr_id<>t.chr_id),0) othermoney,  decode(t.value,'x',0,to_number(t.value)) owermoney from untax_unititem_level_detail t  where t.td_allot_id='" + allotobj + "') ude " + " where c.chr_id=cd.main_id and cd.unititem_id=itm.chr_id " + " and itm.chr_id=udi.main_id " + " and itm.chr_id=ude.parent_id " + " and itm.mk_id='" + mk_id + "' and c.CHECKEARNE=1";
        // leave out collection details already linked to another divide record
        sql_p += " and (cd.chr_id,ude.td_allot_id) not in" + "(select collectlist_id,allotobj from untax_updownrelation ";
        if(!main_id.equals(""))
            sql_p += " where updown_id <> '" + main_id + "' ";
        sql_p += " ) ";
        // Date filter: both bounds use between, a single bound uses >= or <=, and no bound adds
        // nothing. makedate is compared with the quoted text as given.
        if(time_bgn != null && !time_bgn.equals("") && time_end != null && !time_end.equals(""))
            sql_p = sql_p + "and c.makedate between  '" + time_bgn + "' and '" + time_end + "' ";
        else
        if(time_bgn != null && !time_bgn.equals(""))
            sql_p = sql_p + "and c.makedate >= '" + time_bgn + "' ";
        else
        if(time_end != null && !time_end.equals(""))
            sql_p = sql_p + "and c.makedate <= '" + time_end + "' ";
        if(payer != null && !payer.equals(""))
            sql_p = sql_p + "and c.payer like '%" + payer + "%'";
        // Only detail lines with a positive charge are offered.
        sql_p = sql_p + " and cd.chargemoney > 0 ";
        System.out.println(sql_p);
        String sql = "";
        // Same rownum window as getUpDownDivideList, so with no pageRows in the request the page
        // is empty while the count is still computed.
        sql = " select p.* from (" + sql_p + " ) p" + " where p.id>" + (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex * pageRows;
        String countSql = " select count(*) from (" + sql_p + " ) p";
        if(pageIndex == 0)
            pageIndex = 1;
        data = getUntax(sql, countSql);
        return data;
    }
}
