/*
 * Records bank-entered "late" collection bills and moves them through save, confirm, reconcile,
 * return, print and erase steps, and also replaces base-data tables in bulk. SaveDb dispatches to
 * Add, Mod or del, which write a header row in untax_collection keyed by main_id plus one
 * untax_collectiondetail row per entry in the info list. confirm and addGathering mark a saved
 * bill as paid, and eraseCollectionFlag reverses that. The flag, return, erase and print methods
 * update bank_collection instead. All database work runs as SQL built from strings and passed to
 * the single injected dao, while user, year, region and org values come from the session context
 * of the calling user.
 */
package com.milatec.untax.bankbusiness.banklategathering.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankbusiness.banklategathering.ibs.IBS_BankLateGathering;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.BillInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import gov.mof.exchange.exception.BaseDataExchangeException;
import gov.mof.exchange.util.ConstantsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BS_BankLateGathering_BO implements IBS_BankLateGathering {
  /**
   * The only field. Every query and update in this class goes through it, so setDao must run
   * before any other method; until then it is null and the first database call throws
   * NullPointerException.
   */
  private GeneralDAO dao=null;
  public BS_BankLateGathering_BO(){}
  public void setDao(GeneralDAO dao) {
        this.dao = dao;
  }
  /**
   * Doubles each single quote so text can sit inside a single-quoted SQL literal, e.g. it's
   * becomes it''s. Null passes through unchanged, but most callers call toString first, so a
   * missing key fails before reaching here.
   */
  private static String esc(String s) {
    return s == null ? null : s.replaceAll("'", "''");
  }
  /**
   * Matches savetype case-insensitively: lateadd, latemod or del. Any other value runs nothing but
   * still returns main_id. For lateadd the caller gets back the freshly generated id. A missing
   * savetype throws at once, and an unknown savetype with no main_id throws NullPointerException
   * when the result is read.
   */
  public String SaveDb(XMLData data, List info)throws Exception {
    String s_Result="-1";
    try
    {
      if (data.get("savetype")==null)
        throw new Exception("内部数据保存类型没有设置，请检查！" );
      if (data.get("savetype").toString().equalsIgnoreCase("lateadd"))
      {
        // The id must be in data before Add runs, because Add reads main_id for both the header
        // chr_id and each detail row's main_id.
        data.put("main_id",UUIDRandom.generate());
        Add(data,info);
      }
      else if (data.get("savetype").toString().equalsIgnoreCase("latemod"))
        Mod(data,info);
      else if (data.get("savetype").toString().equalsIgnoreCase("del"))
        del(data,info);
      s_Result=data.get("main_id").toString();
    }
     catch(Exception e){
    	// The exception is printed and rethrown unchanged, so the caller sees the original failure
    	// and "-1" is never returned.
    	e.printStackTrace();
        throw e;
      }

    return s_Result;
    }
  /**
   * The lookup must return exactly one row, or nothing is deleted. Detail rows are deleted before
   * the header, so a failure between the two statements leaves a header without details rather
   * than details pointing at a missing header.
   */
  private void del(XMLData data, List info)throws Exception
  {
   // Declared outside the try so the catch block can print the last statement that was built.
   String sql = null;
   try
   {
    String guidMain = data.get("main_id").toString();
    sql="select printflag from bank_collection where chr_id='"+guidMain+"'";
    List rs=this.dao.findBySql(sql);
    if(rs==null||rs.size()!=1) throw new Exception("内部数据错误，没有找到相关单据！");
    sql="delete from untax_collectiondetail where main_id='"+guidMain+"'";
    this.dao.executeBySql(sql);
    sql="delete from untax_collection where chr_id='"+guidMain+"'";
    this.dao.executeBySql(sql);
   }
   catch(Exception e){
   	   e.printStackTrace();
       System.out.println("sSql : " + sql);

       throw e;
     }
    return;

  }
  /**
   * Requires exactly one header row whose check_flag is not "1"; a reconciled bill cannot be
   * changed. It then overwrites the header from data, stamps the session user and current time,
   * resets rcid to empty and isend to 0, and finally replaces all detail rows with new ones from
   * info. A null check_flag makes toString throw NullPointerException.
   */
  private void Mod(XMLData data, List info)throws Exception
  {
   String sql=null;
   try
   {
    String guidMain = data.get("main_id").toString();
    sql="select printflag,lateflag,check_flag from untax_collection where chr_id='"+guidMain+"'";
    List rs=this.dao.findBySql(sql);
    if(rs==null||rs.size()!=1)throw new Exception("内部数据错误，没有找到相关单据！");
    if (((XMLData)rs.get(0)).get("check_flag").toString().equals("1"))
      throw new Exception("当前缴款单据已经对账，您不可以修改");
    // Each data key read with toString must be present, or NullPointerException is thrown before
    // the update runs. consign_en_id alone goes through Util.UIValueToDBValue with an empty
    // default. consignee_en_id is written from en_id, not from a key of its own.
    sql= "update untax_collection\n"+
"   set lastest_op_user = '"+SessionUtil.getUserInfoContext().getUserID()+"',\n"+
"       lastest_op_date = '"+DateTimeUtils.getNowStrTime()+"',\n"+
"       billtype_id = '"+esc(data.get("billtype_id").toString())+"',\n"+
"       bill_no = '"+esc(data.get("bill_no").toString())+"',\n"+
"       flow_bill_no = '"+esc(data.get("flow_bill_no").toString())+"',\n"+
"       verify_no = '"+esc(data.get("verify_no").toString())+"',\n"+
"       en_id = '"+esc(data.get("en_id").toString())+"',\n"+
"       consign_en_id = '"+ Util.UIValueToDBValue(data.get("consign_en_id"),"")+"',\n"+
"       consignee_en_id='"+esc(data.get("en_id").toString())+"',\n"+
"       pm_id = '"+esc(data.get("pm_id").toString())+"',\n"+
"       cheque_no = '"+esc(data.get("cheque_no").toString())+"',\n"+
"       makedate = '"+esc(data.get("makedate").toString())+"',\n"+
"       payerid = '"+esc(data.get("payerid").toString())+"',\n"+
"       payer = '"+esc(data.get("payer").toString())+"',\n"+
"       payeraccount = '"+esc(data.get("payeraccount").toString())+"',\n"+
"       payerbank = '"+esc(data.get("payerbank").toString())+"',\n"+
"       receiverid = '"+esc(data.get("receiverid").toString())+"',\n"+
"       receiver = '"+esc(data.get("receiver").toString())+"',\n"+
"       receiveraccount = '"+esc(data.get("receiveraccount").toString())+"',\n"+
"       receiverbank = '"+esc(data.get("receiverbank").toString())+"',\n"+
"       isconsign = '"+esc(data.get("isconsign").toString())+"',\n"+
"       receivetype = '"+esc(data.get("receivetype").toString())+"',\n"+
"       inputername = '"+esc(data.get("inputername").toString())+"',\n"+
"       remark = '"+esc(data.get("remark").toString())+"',\n"+
"       org_type = '"+SessionUtil.getUserInfoContext().getOrgType()+"',\n"+
"       belong_org = '"+SessionUtil.getUserInfoContext().getBelongOrg()+"',\n"+
"       INCOMESTATUS='"+esc(data.get("incomestatus").toString())+"',\n"+
"       rcid = '',\n"+
"       isend = 0\n"+
" where chr_id='"+guidMain+"'";
     this.dao.executeBySql(sql);
     // Details are deleted and then reinserted, so afterwards the stored detail set equals info
     // exactly. An empty info leaves the bill with no detail rows.
     sql="delete from untax_collectiondetail where main_id='"+guidMain+"'";
     this.dao.executeBySql(sql);
     for (int i = 0; i < info.size() && info.size() > 0; i++)
     {
       // Each element must be an XMLData. incitemid is required. chargenum and chargemoney are
       // placed without quotes, so their text must be valid numbers. unititem_id, measure and
       // chargestandard default to empty through UIValueToDBValue. Each row gets a new UUID.
       XMLData infodata = (XMLData) info.get(i);
       sql="insert into untax_collectiondetail\n"+
"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n"+
"values\n"+
"  ('" + UUIDRandom.generate()+"', '"+guidMain+"','"+Util.UIValueToDBValue(infodata.get("unititem_id"),"")+"', \n" +
" '" + infodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"',"+
" " + infodata.get("chargenum").toString() + ", '" + Util.UIValueToDBValue(infodata.get("chargestandard"),"") + "'," +
" " + infodata.get("chargemoney").toString() + ")";
       this.dao.executeBySql(sql);
     }
   }
   catch(Exception e){
   	   e.printStackTrace();
       System.out.println("sSql : " + sql);
       throw e;
     }

  }

  /**
    * 保存入帐单据信息
    * @param data 参数信息
    * @param info 数据信息明细
    */
  public void  Add(XMLData data, List info)throws Exception
  {
   // Header values are fixed as follows: payflag 1, returnflag 0, eraseflag 0, lateflag 1,
   // bank_supply_flag 1 and printflag 0. paydate, bank_indate and bank_accdate are today, and
   // create and last-operation stamps are now. A new bill therefore passes the lateflag,
   // bank_supply_flag and eraseflag filters used by getCollectionList.
   String sql = null;
   try
   {
    String guidMain = (String) data.get("main_id");
    // The same en_id is written to both en_id and consignee_en_id.
    String sENID=(String)data.get("en_id");
    // A new bill always starts unprinted; confirm later sets printflag to 1.
    String sPrintFlag="0";
    sql="insert into untax_collection\n"+
"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id,consign_en_id, pm_id,\n" +
"  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" +
"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" +
"  receivetype, \n"+
"  paydate, bank_indate,bank_accdate, \n" +
"  inputername,payflag, returnflag, eraseflag, lateflag,bank_supply_flag, printflag, org_type,\n" +
"  remark,INCOMESTATUS,belong_org, rcid, isend)\n" +
"values\n" +
"  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n" +
"  '" + guidMain + "', '" + SessionUtil.getUserInfoContext().getCurrRegion() + "',\n" +
"  '" + SessionUtil.getUserInfoContext().getUserID() + "','"+DateTimeUtils.getNowStrTime()+"'," +
"  '" + SessionUtil.getUserInfoContext().getUserID() + "','"+DateTimeUtils.getNowStrTime()+"',\n" +
"  '" + esc(data.get("billtype_id").toString()) + "', '" + esc(data.get("bill_no").toString()) + "',\n" +
"  '" + esc(data.get("flow_bill_no").toString()) + "', '" + esc(data.get("verify_no").toString()) + "',\n" +
"  '" + esc(sENID) + "','"+esc(sENID)+"','"+Util.UIValueToDBValue(data.get("consign_en_id"),"")+"', '" + esc(data.get("pm_id").toString()) + "',\n" +
"  '" + esc(data.get("cheque_no").toString()) + "', '" + esc(data.get("makedate").toString()) + "',\n" +
"  '" + esc(data.get("payerid").toString()) + "', '" + esc(data.get("payer").toString()) + "',\n" +
"  '" + esc(data.get("payeraccount").toString()) + "', '" + esc(data.get("payerbank").toString()) + "'," +
"  '" + esc(data.get("receiverid").toString()) + "', '" + esc(data.get("receiver").toString()) + "',\n" +
"  '" + esc(data.get("receiveraccount").toString()) + "', '" + esc(data.get("receiverbank").toString()) + "'," +
"  '" + esc(data.get("isconsign").toString()) + "', '" + esc(data.get("receivetype").toString()) + "',\n" +
"  '" + DateTimeUtils.getNowStrDate()+ "', '" + DateTimeUtils.getNowStrDate()+ "','"+DateTimeUtils.getNowStrDate()+ "',\n" +
"  '" + esc(data.get("inputername").toString()) + "', 1, 0, 0, 1,1,"+sPrintFlag+",\n" +
"  '" + SessionUtil.getUserInfoContext().getOrgType() + "', '" + esc(data.get("remark").toString()) + "','"+esc(data.get("incomestatus").toString())+"'," +
"  '" + SessionUtil.getUserInfoContext().getBelongOrg() + "','',0)";
    this.dao.executeBySql(sql);

    for (int i = 0; i < info.size() && info.size() > 0; i++)
    {
      XMLData infodata = (XMLData) info.get(i);
      sql="insert into untax_collectiondetail\n"+
"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n"+
"values\n"+
"  ('" + UUIDRandom.generate()+"', '"+guidMain+"','"+Util.UIValueToDBValue(infodata.get("unititem_id"),"")+"', \n" +
" '" + infodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"',"+
" " + infodata.get("chargenum").toString() + ", '" + Util.UIValueToDBValue(infodata.get("chargestandard"),"") + "'," +
" " + infodata.get("chargemoney").toString() + ")";
      this.dao.executeBySql(sql);
    }
   }
   catch(Exception e){
   	   e.printStackTrace();
       System.out.println("sSql : " + sql);
       throw e;
     }

    return ;
  }
  /**
   * Loads the header, which must be a single row that is not yet reconciled, and keeps its en_id,
   * bill type and bill numbers for the final bill-number call. It then stamps print, pay and bank
   * dates and sets payflag 1. If GlobalPara's socket mode is "0" it also marks the header and
   * details reconciled directly. If the mode is "1" it instead writes a bankcheck_return row. For
   * any other mode only the common update runs.
   */
  public void confirm(XMLData data,List info)throws Exception
  {
   String sql = null;
   String sENID="";
   String  billtype_id="";
   String  flow_bill_no="";
   String  bill_no="";
   try
   {
    String guidMain = data.get("main_id").toString();
    sql="select * from untax_collection where chr_id='"+guidMain+"'";
    List rs=this.dao.findBySql(sql);
    if(rs==null||rs.size()!=1) throw new Exception("内部数据错误，没有找到相关单据！");
    if (((XMLData)rs.get(0)).get("check_flag").toString().equals("1"))
      throw new Exception("当前缴款单据已经对账，您不可以修改");
    XMLData xGetData=(XMLData)rs.get(0);
    sENID=(String)xGetData.get("en_id");
    billtype_id=(String)xGetData.get("billtype_id");
    flow_bill_no=(String)xGetData.get("flow_bill_no");
    bill_no=(String)xGetData.get("bill_no");
    if(GlobalPara.getsocketMode().equals("1")){
        String main_id = data.get("main_id").toString();
        // Reads the bill type code and the summed chargemoney of the bill's details through the
        // join with untax_bk_billname. codedata starts as an empty XMLData, so the insert text can
        // still be built when the join finds nothing, but it is only executed when a row was
        // found.
        sql="select b.chr_code,(select sum(chargemoney) from untax_collectiondetail where main_id=u.chr_id) summoney from untax_collection u,untax_bk_billname b where u.billtype_id=b.chr_id and u.chr_id='"+main_id+"'";
        List codes=this.dao.findBySql(sql);
        XMLData codedata=new XMLData();
        if(codes.size()>0){
            codedata=(XMLData)codes.get(0);
        }
        // bill_no here comes from the caller's data, not from the stored row, and bank_code comes
        // from getuserbankcode for the current user.
        sql="insert into bankcheck_return\n"+
"  (collect_id,   checkdate,bank_code,chargemoney,\n"+
"  t_chargemoney,rg_code,\n"+
"  bill_no, billtype_code)\n"+
"values \n"+
"  ('"+main_id+"',\n"+
"  '"+DateTimeUtils.getNowStrDate()+"','"+getuserbankcode()+"','"+codedata.get("summoney")+"',\n"+
"  0,'"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n"+
"  '"+data.get("bill_no").toString()+"',\n"+
"  '"+String.valueOf(codedata.get("chr_code"))+"')";
        if(codes.size()>0) this.dao.executeBySql(sql);
    }
    // Every SET fragment ends with a comma, including the optional mode "0" fragment, so the
    // closing payflag clause completes a valid list in both cases.
    sql="update untax_collection\n"+
"   set lastest_op_user = '"+SessionUtil.getUserInfoContext().getUserID()+"',\n"+
"       lastest_op_date = '"+DateTimeUtils.getNowStrTime()+"',\n"+
"       printflag = 1,\n"+
"       printdate='"+DateTimeUtils.getNowStrTime()+"',\n"+
"       paydate = '"+DateTimeUtils.getNowStrDate()+"',\n"+
"       bank_indate = '"+DateTimeUtils.getNowStrDate()+"',\n"+
"       bank_accdate = '"+DateTimeUtils.getNowStrDate()+"',\n";
    if(GlobalPara.getsocketMode().equals("0")){
        sql+= "is_get=1,check_flag=1,checkdate='"+DateTimeUtils.getNowStrDate()+"',";
    }
    sql+= " payflag = 1 where chr_id='"+guidMain+"' ";
    this.dao.executeBySql(sql);
    if(GlobalPara.getsocketMode().equals("0")){
        sql=" update untax_collectiondetail set check_flag=1 where main_id='"+guidMain+"' ";
        this.dao.executeBySql(sql);
    }
    BillInterface bo_Interface=new BillInterface();
    bo_Interface.setDao(dao);
    // The same flow_bill_no is passed as both start and end of the range, so only this bill's
    // number is marked "is_used". A false result aborts with an exception that names bill_no.
    if (!bo_Interface.ColseBillNumbersBySection(billtype_id,flow_bill_no,flow_bill_no,"is_used",sENID,null))
      throw new Exception("缴款书["+bill_no+"]的状态处理没能成功，请检查！");
   }
   catch(Exception e){
     e.printStackTrace();
     System.out.println("sSql : " + sql);
     throw e;
   }

  }

  /**
   * Defaults to page 1 with 50 rows. For pageIndex 3 and pageRows 50, iBgnNum is 100 and iEndNum
   * is 150, so recno 101 to 150 are returned. countnum gives every row the total count of the
   * filtered set. There is no ORDER BY, so row order is whatever the database produces.
   */
  public List getCollectionList(XMLData xmlWhere)throws Exception
  {
    String str_Sql="";
    int iCurIndex = 1;
    int iRows = 50;
    String sWhere="";
    if (xmlWhere.get("pageIndex") != null)
      iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
    if (xmlWhere.get("pageRows") != null)
      iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
    if(xmlWhere.get("Condition")!=null)
       sWhere=xmlWhere.get("Condition").toString();
    int iBgnNum = iRows * (iCurIndex - 1);
    int iEndNum = iRows * (iCurIndex);
    try
    {
      // The base filter keeps late bank-supplied bills that are not erased and belong to the
      // session year. The receiving account's exchange bank must map to a unit managed by the
      // current user, and the bill's own en_id must also be managed by that user.
      str_Sql="select * from (\n"+
"select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n"+
"       c.set_year,\n"+
"       c.rg_code,\n"+
"       c.create_user,\n"+
"       c.create_date,\n"+
"       c.lastest_op_user,\n"+
"       c.lastest_op_date,\n"+
"       c.billtype_id,\n"+
"       c.bill_no,\n"+
"       c.flow_bill_no,\n"+
"       c.en_id,\n"+
"       c.consign_en_id,\n"+
"       c.consignee_en_id,\n"+
"       c.pm_id,\n"+
"       c.cheque_no,\n"+
"       c.payer,\n"+
"       c.payeraccount,\n"+
"       c.payerbank,\n"+
"       c.makedate,\n"+
"       c.receiverid,\n"+
"       c.receiver,\n"+
"       c.payerid,\n"+
"       c.checkearne,\n"+
"       c.receiveraccount,\n"+
"       c.receiverbank,\n"+
"       decode(c.isconsign,1,'true','false') isconsign,\n"+
"       c.printflag,\n"+
"       c.inputername,\n"+
"       decode(c.payflag,1,'true','false') payflag,\n"+
"       decode(c.returnflag,1,'true','false') returnflag,\n"+
"       decode(c.eraseflag,1,'true','false') eraseflag,\n"+
"       decode(c.lateflag,1,'true','false') lateflag,\n"+
"       c.remark,\n"+
"       c.org_type,\n"+
"       c.belong_org,\n"+
"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"+
"  from untax_collection c ,vw_untax_receiveraccount d where c.receiverid=d.chr_id and c.lateflag=1 and c.bank_supply_flag=1 and c.ERASEFLAG=0 and c.set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n "+
"  and exists (select null from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and d.excbank_code=e.bank_code and f.user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n"+
"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";
      // Each optional filter is appended inside the inner query before the closing parenthesis, so
      // rownum numbers only rows that pass all filters.
      if(xmlWhere.get("main_id")!=null&&!xmlWhere.get("main_id").equals(""))
      {
        str_Sql+=" and c.chr_id='"+xmlWhere.get("main_id")+"'\n";
      }
      if(xmlWhere.get("billtype_id")!=null&&!xmlWhere.get("billtype_id").equals(""))
      {
        str_Sql+=" and c.billtype_id='"+xmlWhere.get("billtype_id")+"'\n";
      }
      if(xmlWhere.get("inputername")!=null&&!xmlWhere.get("inputername").equals(""))
      {
        str_Sql+=" and c.inputername like '%"+esc(xmlWhere.get("inputername").toString())+"%'\n";
      }
      if(xmlWhere.get("payer")!=null&&!xmlWhere.get("payer").equals(""))
      {
        str_Sql+=" and c.payer like '%"+esc(xmlWhere.get("payer").toString())+"%'\n";
      }
      if(xmlWhere.get("incitemid")!=null&&!xmlWhere.get("incitemid").equals(""))
      {
        str_Sql+=" and exists(select null from bank_collectiondetail \n"+
        		 " where main_id=c.chr_id and incitemid='"+xmlWhere.get("incitemid")+"')\n";
      }
      // An exact bill_no takes precedence, and the flow_bill_no range is used only without it.
      // Bounds are trimmed and parsed as BigDecimal, so non-numeric text throws
      // NumberFormatException. A null flow_bill_no counts as a very large number for the lower
      // bound and as 0 for the upper bound, so it satisfies each bound on its own.
      if(xmlWhere.get("bill_no")!=null&&!xmlWhere.get("bill_no").equals(""))
        str_Sql+=" and c.bill_no="+"\'"+xmlWhere.get("bill_no")+"\'"+"\n";
      else if(xmlWhere.get("bgnbillno")!=null&&xmlWhere.get("endbillno")!=null)      {
        if(!xmlWhere.get("bgnbillno").equals(""))
          str_Sql+=" and to_number(nvl(flow_bill_no,999999999999999999))>="+new BigDecimal(xmlWhere.get("bgnbillno").toString().trim()).toString()+"\n";
        if(!xmlWhere.get("endbillno").equals(""))
          str_Sql+=" and to_number(nvl(flow_bill_no,0))<="+new BigDecimal(xmlWhere.get("endbillno").toString().trim()).toString()+"\n";
      }
      // Both dates must be present. The between test is inclusive and compares makedate with the
      // text exactly as given.
      if(xmlWhere.get("bgndate")!=null&&xmlWhere.get("enddate")!=null)
      {
        str_Sql+=" and c.makedate between '"+xmlWhere.get("bgndate").toString()+"' and '"+xmlWhere.get("enddate").toString()+"'\n";
      }
      // StatusField only has to be non-empty; its value is never placed in the SQL. StatusValue is
      // always compared with INCOMESTATUS.
      if (xmlWhere.get("StatusField")!=null&&xmlWhere.get("StatusValue")!=null&&
          !xmlWhere.get("StatusField").equals("") && !xmlWhere.get("StatusValue").equals(""))
        str_Sql = str_Sql + " and c.INCOMESTATUS = '" + xmlWhere.get("StatusValue").toString() + "' \n";
      // StatusIssend filters on printflag.
      if (xmlWhere.get("StatusIssend")!=null&&xmlWhere.get("StatusIssend")!=null&&
              !xmlWhere.get("StatusIssend").equals("") && !xmlWhere.get("StatusIssend").equals(""))
            str_Sql = str_Sql + " and c.printflag = '" + xmlWhere.get("StatusIssend").toString() + "' \n";
      // Condition is appended verbatim after "and", so it must be a complete SQL predicate over
      // the inner query's aliases.
      if (!sWhere.equals(""))
        str_Sql += " and " + sWhere ;    
      // Closes the inner query and applies the page window computed above to recno.
      str_Sql+=") t where recno>"+ String.valueOf(iBgnNum) + " and recno<=" +
              String.valueOf(iEndNum);

      return this.dao.findBySql(str_Sql);
    }
    catch(Exception e){
    	e.printStackTrace();
        System.out.println("sSql : " + str_Sql);
        throw e;
      }
  }
  /**
   * Returns the detail rows of one bill, with the item code and name taken from untax_item. Rows
   * whose item is missing or has is_deleted not equal to 0 are left out by the inner join.
   */
  public List getDetailList(String id)throws Exception{
    String str_Sql="";
    try
    {
      str_Sql="select cd.chr_id,\n"+
"       cd.main_id,\n"+
"       cd.unititem_id,\n"+
"       cd.incitemid,\n"+
"       ui.chr_code incitemcode,\n"+
"       ui.chr_name incitemname,\n"+
"       cd.measure,\n"+
"       cd.chargenum,\n"+
"       cd.chargestandard,\n"+
"       cd.chargemoney\n"+
"  from untax_collectiondetail cd,\n"+
"       untax_item ui\n"+
" where cd.incitemid=ui.chr_id"+
"   and ui.is_deleted=0"+
"   and cd.main_id='"+id+"'";
      return this.dao.findBySql(str_Sql);
    }
    catch(Exception e){
        e.printStackTrace();
      System.out.println("sSql : " + str_Sql);
        throw e;
      }
  }

  /**
   * Builds the SET list from the optional keys. flagfield is used as a column name in the SQL
   * text, while its value is bound as a parameter. flagfielddate gets the current time when
   * flagvalue is "1" and an empty string otherwise. incomestatus takes enrol when it is given, or
   * else 5. Every fragment ends with a comma, so "isend=0" closes the list. For ReturnList this
   * gives "returnflag = ?, returndate = now, incomestatus=5, isend=0 where chr_id=?" with the
   * parameters ["1", id].
   */
  public void setCollectionFlag(XMLData xmlFlag)throws Exception{
    String sql=null;
    // Read before the try, so a missing main_id throws NullPointerException without printing any
    // SQL.
    String guidMain = xmlFlag.get("main_id").toString();
    List params=new ArrayList();

    try
    {
      sql="update bank_collection\n"+
          "   set ";
      if(xmlFlag.get("flagfield")!=null)
      {
        sql+=xmlFlag.get("flagfield").toString()+" = ?,\n";
        // flagvalue must be present whenever flagfield is, or toString throws.
        params.add(xmlFlag.get("flagvalue").toString());
      }
      if(xmlFlag.get("flagfielddate")!=null)
      {
        if(xmlFlag.get("flagvalue")!=null)
          sql+=xmlFlag.get("flagfielddate").toString()+" = '"+(xmlFlag.get("flagvalue").toString().equals("1")?DateTimeUtils.getNowStrTime():"")+"',\n";
        // Only for the paydate column are the bank dates also set to today and is_otherplace and
        // is_handwork cleared.
        if(xmlFlag.get("flagfielddate").equals("paydate"))
          sql=sql+ "       bank_indate='" + DateTimeUtils.getNowStrDate()+"', \n"+
              "       bank_accdate='"+DateTimeUtils.getNowStrDate()+"', \n"+
              "       is_otherplace=0,is_handwork=0,";
      }
      if(xmlFlag.get("enrol")!=null)
      {
        sql+="incomestatus=?,";
        params.add(xmlFlag.get("enrol").toString());
      }
      else
        sql+="incomestatus=5,";
      
      sql+=" isend=0 ";
      sql=sql+ " where chr_id=?";
      // Added last so the parameter order matches the order of the placeholders: flagvalue, then
      // enrol, then chr_id.
      params.add(guidMain);
      this.dao.executeBySql(sql, params.toArray());
    }
    catch(Exception e){
        e.printStackTrace();
        System.out.println("sSql : " + sql);
        throw e;
      }
  }
  public XMLData getTask(XMLData xmlDb)throws Exception{
    return UnTaxWorkFlow.getTask((String) xmlDb.get("ModuleID"));
  }
  /**
   * Marks the bank_collection row as erased and records the time. Zero matching rows are updated
   * silently.
   */
  public void EraseList(XMLData xmlDb)throws Exception{
    String sql=null;

    try
    {
      String guidMain = xmlDb.get("main_id").toString();

      sql="update bank_collection\n"+
          "   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"'\n"+
          " where chr_id='"+guidMain+"'";
       this.dao.executeBySql(sql);

    }
    catch(Exception e){
        e.printStackTrace();
        System.out.println("sSql : " + sql);
        throw e;
      }

  }
  /**
   * Reverses EraseList by clearing the flag and setting the erase date to null.
   */
  public void CancelEraseList(XMLData xmlDb)throws Exception{
    String sql=null;


    try
    {
      String guidMain = xmlDb.get("main_id").toString();

      sql="update bank_collection\n"+
          "   set EraseFlag=0,EraseDate=null\n"+
          " where chr_id='"+guidMain+"'";
       this.dao.executeBySql(sql);

    }
    catch(Exception e){
        e.printStackTrace();
        System.out.println("sSql : " + sql);
        throw e;
      }

  }
  /**
   * Reuses one flag map for every id. setCollectionFlag reads only flagfield, flagvalue,
   * flagfielddate, enrol and main_id, so the other keys placed here do not affect the update. With
   * no enrol, incomestatus is also reset to 5. main_ids and en_ids must be String arrays, and
   * en_ids must be at least as long as main_ids, or indexing throws.
   */
  public void ReturnList(XMLData xmlDb)throws Exception{
    try
    {
      XMLData xmlFlag=new XMLData();
      xmlFlag.put("ModuleID",xmlDb.get("ModuleID"));
      xmlFlag.put("ActionType","NEXT");
      xmlFlag.put("OperMemo","回执");
      xmlFlag.put("flagfield","returnflag");
      xmlFlag.put("flagvalue","1");
      xmlFlag.put("flagfielddate","returndate");
      if(xmlDb.get("main_ids")!=null&&xmlDb.get("en_ids")!=null)
      {
        String s_Ids[]=(String[])xmlDb.get("main_ids");
        String s_Enids[]=(String[])xmlDb.get("en_ids");
        // Each id gets its own statement, so an exception stops the loop after the earlier rows
        // have already been updated.
        for(int i=0;i<s_Ids.length;i++)
        {
          xmlFlag.put("en_id",s_Enids[i]);
          xmlFlag.put("main_id",s_Ids[i]);
          this.setCollectionFlag(xmlFlag);
        }
      }

    }
    catch(Exception e){
        e.printStackTrace();
        throw e;
      }

  }
  /**
   * Because flagvalue is "0", returnflag is cleared and returndate is written as an empty string
   * rather than a time. incomestatus is still set to 5.
   */
  public void CancelReturnList(XMLData xmlDb)throws Exception{

    try
    {
      XMLData xmlFlag=new XMLData();
      xmlFlag.put("ModuleID",xmlDb.get("ModuleID"));
      xmlFlag.put("ActionType","RECALL");
      xmlFlag.put("OperMemo","取消回执");
      xmlFlag.put("flagfield","returnflag");
      xmlFlag.put("flagvalue","0");
      xmlFlag.put("flagfielddate","returndate");
      if(xmlDb.get("main_ids")!=null&&xmlDb.get("en_ids")!=null)
      {
        String s_Ids[]=(String[])xmlDb.get("main_ids");
        String s_Enids[]=(String[])xmlDb.get("en_ids");
        for(int i=0;i<s_Ids.length;i++)
        {
          xmlFlag.put("main_id",s_Ids[i]);
          xmlFlag.put("en_ids",s_Enids[i]);
          this.setCollectionFlag(xmlFlag);
        }
      }

    }
    catch(Exception e){
        e.printStackTrace();
        throw e;
      }

  }
  /**
   * Stores the given bill numbers and marks the row printed now. A missing bill_no or flow_bill_no
   * is concatenated as the text "null".
   */
  public void PrintCollect(XMLData xmlDb)throws Exception
  {
    String sql = null;
    String guidMain = xmlDb.get("main_id").toString();
    String bill_no=(String)xmlDb.get("bill_no");
    String flow_bill_no=(String)xmlDb.get("flow_bill_no");
    try
    {
      sql="update bank_collection\n"+
          "   set bill_no='"+bill_no+"',flow_bill_no='"+flow_bill_no+"',\n"+
          "       printflag=1,printdate='"+DateTimeUtils.getNowStrTime()+"' \n"+
          " where chr_id='"+guidMain+"'";
      this.dao.executeBySql(sql);

    }
    catch(Exception e){
        e.printStackTrace();
        System.out.println("sSql : " + sql);
        throw e;
      }

  }

  /**
   * Replaces the whole content of tablename with recordLst. A null list returns without changes,
   * and a field list with no primary key flagged "1" throws before anything is deleted. Key fields
   * serve only as this check. A non-null empty list empties the table. An insert failure stops
   * partway after the delete has already run.
   */
  public void DownBaseData(String tablename,List recordLst,List fieldsLst)  throws Exception {
   if (recordLst == null)
       return;

   /* 表示键值条件的字段 list */
   List keyFields = new ArrayList();

   /* 1，找到能唯一定义记录的字段 */
   /* 需要根据表的导出配置 选择 */
   Iterator fieldsIt = fieldsLst.iterator();
   while (fieldsIt.hasNext()){
       Map fieldMap = (Map) fieldsIt.next();
       Object keyObj = fieldMap.get(ConstantsUtil.ATT_IS_PK);
       if (keyObj != null && "1".equals(keyObj.toString())){
        keyFields.add(fieldMap.get(ConstantsUtil.ATT_FIELD_NAME));
       }
   }
   if (keyFields.isEmpty()){
  throw new BaseDataExchangeException(
   "表主键字段未定义！");
   }

   /* 2，执行更新 */

   Iterator recordIt = recordLst.iterator();

   /* 2.1，更新数据等同于先清空再insert来实现 */
   try {
    String sqldel=" delete from "+tablename+" ";
    this.dao.executeBySql(sqldel);
    while (recordIt.hasNext()){
        Map recordMap = (Map) recordIt.next();

        /* 2.2，构造需要执行sql */
        String strSql="";
        strSql= getWriteSql(tablename,fieldsLst, recordMap, "insert");
        System.out.println(strSql);
        /* 执行sql语句 */
        this.dao.executeBySql(strSql);
    }
    } catch (Exception err){
        System.out.println(err.toString());
        throw err;
        }
  }
  /**
   * In insert mode, columns follow the order of fieldLst and every value is written as quoted text
   * from recordMap. For fields A and B with the record A=1, B=x, the result is "insert into T
   * (A,B) values ('1','x')". A missing value becomes 'null'. The trailing comma of each list is
   * replaced with the closing parenthesis.
   */
  private String getWriteSql(String tableName,List fieldLst,Map recordMap,String type){
   StringBuffer ret = new StringBuffer();
   String fieldName ="";
   String fieldType ="";
   if (type.equalsIgnoreCase("insert")){
    StringBuffer sField = new StringBuffer();
    StringBuffer sValue = new StringBuffer();

    sField.append(" (");
    sValue.append(" (");

    for (int i =0;i<fieldLst.size();i++){
        Map fieldMap = (Map)fieldLst.get(i);
        fieldName = (String)fieldMap.get(ConstantsUtil.ATT_FIELD_NAME);
        fieldType = (String)fieldMap.get(ConstantsUtil.ATT_EXCHANGE_TYPE);

          if(fieldType == null) {
          fieldType = "VARCHAR2";
          }
          sField.append(fieldName);
          sField.append(",");
          sValue.append("'"+recordMap.get(fieldName)+"'");
          sValue.append(",");

      }
      sField.replace(sField.length()-1,sField.length(),")");
      sValue.replace(sValue.length()-1,sValue.length(),")");
      ret = new StringBuffer();
      ret.append("insert into ");
      ret.append(tableName);
      ret.append(sField);
      ret.append(" values");
      ret.append(sValue);

   }
   else{
    // Update mode sends key fields to the WHERE clause as " and col='v'" after (1=1) and other
    // fields to the SET list. bMultikey tracks whether a comma is needed before the next
    // assignment.
    ret.append("update ");
    ret.append(tableName);
    ret.append(" set ");

    String strCondition="";
    String isPrimaryKey="";
    StringBuffer sField = new StringBuffer();
    boolean bMultikey=false;
    for (int i =0;i<fieldLst.size()-1;i++){

      Map fieldMap = (Map)fieldLst.get(i);
      fieldName = (String)fieldMap.get(ConstantsUtil.ATT_FIELD_NAME);
      isPrimaryKey= (String)fieldMap.get(ConstantsUtil.ATT_IS_PK);
      if("1".equals(isPrimaryKey)){
        strCondition = strCondition+" and " +fieldName+"='"+recordMap.get(fieldName)+"'";
      }
      else{
        if(bMultikey){
          sField.append(",");
        }

        sField.append(fieldName);
        sField.append("='");
        sField.append(recordMap.get(fieldName));
        sField.append("'");
        bMultikey=true;
      }
    }
    ret.append(sField.toString());
    ret.append(" where (1=1)" + strCondition);
   }
   return ret.toString();
  }

  /**
   * Delegates to BackgroundUtil with the dao, main_id and bill_no; both keys are required.
   */
  public String getAllVerify_No(XMLData xmltmp) throws Exception{
	  String sql=null;
	  String fullCheckCode="";
	  String guidMain=xmltmp.get("main_id").toString();
	  String bill_no=xmltmp.get("bill_no").toString();	  		
	   try
	   {
	  	fullCheckCode=BackgroundUtil.getFullCheckCode(this.dao,guidMain,bill_no);
	  	return fullCheckCode;
	   }
	   catch(Exception e){
	   	   e.printStackTrace();
	       System.out.println("sSql : " + sql);
	       throw e;
	     }
	    
  }
  
  /**
   * Returns the first button_id of the module whose action has the given code, or an empty string
   * when none is found.
   */
  public String getButtonIDByCodeAndMID(String sCode,String sModuleID){
	  String buttonId="";
	  String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b "+
	  				"where a.module_id='"+sModuleID+"' "+
	  				"and a.action_id=b.action_id "+
	  				"and b.action_code='"+sCode+"'";
	  List buttonList=this.dao.findBySql(sSql);
	  if (buttonList!=null&&buttonList.size()>0&&((XMLData)buttonList.get(0)).get("exp1")!=null){
		  buttonId=((XMLData)buttonList.get(0)).get("exp1").toString();
	  }
	  return buttonId;  	  	
  }
  
  /**
   * Marks the bill paid, reconciled and received today (income status 5), then marks its details
   * as checked. Unlike confirm, it does not check that the bill exists, does not set printflag and
   * makes no bill-number call.
   */
  public void addGathering(XMLData xmlTmp) throws Exception{
	  String sSql=null;
	  String chr_id="";
	  String sys_date="";
	  chr_id=xmlTmp.get("chr_id").toString();
	  sys_date=DateTimeUtils.getNowStrDate();
	   try{
		 
		 sSql=" update untax_collection a set  a.PAYFLAG=1, a.INCOMESTATUS=5, is_get=1, a.check_flag=1, a.checkdate='"+sys_date+"',"+
		 " PAYDATE='"+sys_date+"', "+
		 " bank_indate='"+sys_date+"', "+
		 " bank_accdate='"+sys_date+"' "+
		 " where chr_id='"+chr_id+"' ";		 
		 Log.debug(sSql);
		 this.dao.executeBySql(sSql);
		 sSql=" update untax_collectiondetail set check_flag=1 where main_id='"+chr_id+"' ";
		 this.dao.executeBySql(sSql);
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	        System.out.println("sSQL : " + sSql);
	        throw e;
	      }
		
  }
  
  /**
   * Reverses a confirmation. It requires a single row keyed by chr_id whose checkearne is not "1",
   * clears the check, pay and print flags and their dates to empty strings while setting is_get to
   * 1, and stamps the user and time. It then clears detail check_flag and releases the "is_used"
   * state of this single flow_bill_no through BillInterface.
   */
  public void eraseCollectionFlag(XMLData xmlFlag)throws Exception{
    String sSql=null;
    String sENID="";
    String  billtype_id="";
    String  flow_bill_no="";
    String  bill_no="";
    String sGuidMain = xmlFlag.get("chr_id").toString();
    try
    {
      sSql="select * from untax_collection where chr_id='"+sGuidMain+"'";
      List rs=this.dao.findBySql(sSql);
      if(rs==null||rs.size()!=1) throw new Exception("内部数据错误，没有找到相关单据！");
      if (((XMLData)rs.get(0)).get("checkearne").toString().equals("1"))
        throw new Exception("当前缴款单据已经核收，您不可以修改");
      XMLData xGetData=(XMLData)rs.get(0);
      sENID=(String)xGetData.get("en_id");
      billtype_id=(String)xGetData.get("billtype_id");
      flow_bill_no=(String)xGetData.get("flow_bill_no");
      bill_no=(String)xGetData.get("bill_no");
      
      sSql="update untax_collection\n"+
          "   set ";
      sSql+=" is_get=1,check_flag=0,checkdate='',";
      sSql=sSql+ " bank_indate='',payflag=0,paydate='',printflag=0,bank_accdate='',lastest_op_date='"+DateTimeUtils.getNowStrTime()+"',lastest_op_user='"+SessionUtil.getUserInfoContext().getUserID()+"' ";
      sSql=sSql+ " where chr_id='"+sGuidMain+"'";
      this.dao.executeBySql(sSql);
      
      sSql=" update untax_collectiondetail set check_flag=0 where main_id='"+sGuidMain+"' ";
      this.dao.executeBySql(sSql);
      
      // The start and end numbers are both flow_bill_no, so the range covers only this bill.
      XMLData xmlCdata=new XMLData();
      List lCdata=new ArrayList();
      xmlCdata.put("en_id", sENID);
      xmlCdata.put("untax_billname_id", billtype_id);
      xmlCdata.put("bgn_bill_no", flow_bill_no);
      xmlCdata.put("end_bill_no", flow_bill_no);
      xmlCdata.put("user_id","");
      lCdata.add(xmlCdata);
      BillInterface bo_Interface=new BillInterface();
      bo_Interface.setDao(dao);
      if(!bo_Interface.cancelBillDataState(lCdata, "is_used"))
        throw new Exception("缴款书["+bill_no+"]的状态处理没能成功，请检查！");
   }
   catch(Exception e){
   	   e.printStackTrace();
       System.out.println("sSql : " + sSql);
       throw e;
     }

  }
  
  /**
   * Returns bank_code from the first exchange-bank row linked to any unit managed by the current
   * user, or an empty string when there is none. With several matches, whichever row the database
   * returns first wins. Failures are wrapped in RuntimeException so the method declares no checked
   * exception.
   */
  public String getuserbankcode(){
	  String sSql="";
	  String user_code="";
	  List rs=null;
	  try{
		  sSql=" select e.* from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id  and f.user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n";
		  rs=this.dao.findBySql(sSql);
		  if(rs!=null&&rs.size()>0){
			  user_code=((HashMap)rs.get(0)).get("bank_code").toString();
		  }
	  }catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException(e);
	}
	 return user_code;
  }
}
