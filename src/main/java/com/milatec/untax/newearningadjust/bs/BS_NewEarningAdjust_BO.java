/*
 * Manages earning adjustments against collection bills: paged lists of adjustments and of
 * collections still open to adjustment, header and detail lookups, and the create, edit, delete
 * and audit steps. Each adjustment is a pair of UnTax_EarningAdjust headers sharing one er_id and
 * one collection: a positive half carrying the new charges and a negative half offsetting the
 * original lines. getMinusMoneyId finds one half from the other. Write methods register the bill
 * with the workflow service, change rows through the injected dao, then build balance analysis
 * data through BS_CheckDivide_BO. That data goes to DataToGlInterface only when the
 * untax_inearnchooseout parameter is "1".
 */
package com.milatec.untax.newearningadjust.bs;

import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.bankdataadmin.bs.BS_CheckDivide_BO;
import com.milatec.untax.newearningadjust.ibs.IBS_NewEarningAdjust;
import com.milatec.untax.util.DataToGlInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state besides the two injected collaborators. setDao and setVoucher must both run
 * before the other methods are used, since every query goes through dao and every GL posting
 * object receives voucher.
 */
public class BS_NewEarningAdjust_BO implements IBS_NewEarningAdjust {
	/**
	 * Null until setDao is called. Each BS_CheckDivide_BO and DataToGlInterface created in the
	 * write methods is handed this same instance, so they run on the same data access object as
	 * the statements here.
	 */
	private GeneralDAO dao = null;
	/**
	 * Not called directly in this class; it is only passed on to each DataToGlInterface built in
	 * the write and audit methods.
	 */
	private IVoucherService voucher;
	
	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	//凭证接口
	public void setVoucher(IVoucherService voucher) {
		this.voucher = voucher;
	}
	//字符串常量中的单引号转义
	private static String escapeSqlLiteral(String value) {
		// Doubles every single quote so the value stays inside one quoted SQL literal; for example
		// a'b becomes a''b. A null input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	//补贴收费调整列表（分页）
	public List findNewEarAdjustData(XMLData xmlWhere) throws Exception 
	{
		List data = null;
		String sql_p = null;
		// pagerows defaults to 0, which makes the page window below select no rows while the count
		// query still reports the full total. Both paging values go through Integer.parseInt, so a
		// non-numeric value throws NumberFormatException.
		int pageindex = 1, pagerows = 0;
		String module_id="";//单据状态id
		String status = "";//单据流程状态
		String bgndate = "", enddate = "";
		String ien_id = "", payer = "", billno = "";
		if (xmlWhere.get("pageindex") != null)
		{
			pageindex = Integer.parseInt(xmlWhere.get("pageindex").toString());
		}
		if (xmlWhere.get("pagerows") != null)
		{
			pagerows = Integer.parseInt(xmlWhere.get("pagerows").toString());
		}
		// Each optional filter is taken only when it is present and not an empty string; otherwise
		// its SQL condition is left out entirely.
		if (xmlWhere.get("bgndate") != null && !xmlWhere.get("bgndate").equals(""))
		{
			bgndate = xmlWhere.get("bgndate").toString();
		}
		if (xmlWhere.get("enddate") != null && !xmlWhere.get("enddate").equals(""))
		{
			enddate = xmlWhere.get("enddate").toString();
		}
		if (xmlWhere.get("ien_id") != null && !xmlWhere.get("ien_id").equals(""))
		{
			ien_id = xmlWhere.get("ien_id").toString();
		}
		if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals(""))
		{
			payer = xmlWhere.get("payer").toString();
		}
		if (xmlWhere.get("billno") != null && !xmlWhere.get("billno").equals(""))
		{
			billno = xmlWhere.get("billno").toString();
		}
		
		if (xmlWhere.get("status") != null && !xmlWhere.get("status").equals(""))
		{
			status = xmlWhere.get("status").toString();
		}
		
		if (xmlWhere.get("moduleid") != null && !xmlWhere.get("moduleid").equals(""))
		{
			module_id = xmlWhere.get("moduleid").toString();
		}
		
		try {
			
			// Reads adjustment headers (a) joined to their collection (c). Here summoney totals
			// the adjustment's own detail lines rather than the collection's, so the offsetting
			// half of a pair, whose lines are stored negated, sums below zero.
			sql_p= " select a.chr_id,c.set_year,c.rg_code,c.create_user,a.create_date," +
                   "      \t c.lastest_op_user,c.lastest_op_date,c.bill_no,c.flow_bill_no," +
                   "      \t a.ien_id consign_en_id," +
                   "        a.consignee_en_id en_id," +
                   "        c.pm_id,c.cheque_no,c.lateflag lateflag_rep,c.bank_supply_flag," +
                   "        c.payerid,a.payer,a.payeraccount,a.payerbank,c.makedate," +
                   "        c.receiverid,c.receiver,c.receiveraccount,c.receiverbank," +
                   "         decode(c.isconsign,1,'true','false') isconsign," +
                   "        c.printflag,c.inputername," +
                   "        decode(c.payflag,1,'true','false') payflag," +
                   "        decode(c.returnflag,1,'true','false') returnflag," +
                   "        decode(c.eraseflag,1,'true','false') eraseflag," +
                   "        decode(c.lateflag,1,'true','false') lateflag," +
                   "        c.remark,c.org_type,c.belong_org," +
                   "        a.collection,c.receivetype,c.adjustflag,a.er_id," +
                   "\t\t(select sum(chargemoney) from Untax_Earningadjustdetail where main_id=a.chr_id) summoney" +
                   "   from untax_collection c ,UnTax_EarningAdjust a where  a.collection=c.chr_id  " ;
			// Restricts rows to the region code of the current user. getRgcodeByUserID runs its
			// own query on every call and yields an empty string when the user has no rg_user row.
			sql_p += " and a.rg_code='"+getRgcodeByUserID()+"' ";
			//征收机关控制
			sql_p+= " and c.consignee_en_id in (select ien_id from untax_ienusermanage where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"' ) ";
			//过滤掉没有补贴调整数据
			sql_p+= " and c.chr_id in(select collection from UnTax_EarningAdjust)";
			//单据状态控制
			sql_p+=UnTaxWorkFlow.getSqlWhere(module_id,status,"UNTAX_EARNINGADJUST","chr_id","a");
			if (bgndate != null && !bgndate.equals("") && enddate != null
					&& !enddate.equals("")) {
				// create_date is stored as 'yyyy-mm-dd HH24:MI:SS' text and cut to its day before
				// comparing, so bgndate and enddate must be in yyyy-mm-dd form. A row created late
				// on the end day still matches, because only the day part is compared.
				sql_p+= " and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  between  '"
						+ escapeSqlLiteral(bgndate) + "' and '" + escapeSqlLiteral(enddate) + "' ";
			} else if (bgndate != null && !bgndate.equals("")) {
				sql_p+= " and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  >= '"
						+ escapeSqlLiteral(bgndate) + "' ";
			} else if (enddate != null && !enddate.equals("")) {
				sql_p+= " and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  <= '"
						+ escapeSqlLiteral(enddate) + "' ";
			}
			// The payer filter matches anywhere in the name, while the bill number filter below
			// matches only as a prefix.
			if (payer != null && !payer.equals("")) {
				sql_p+= "and a.payer like '%"+escapeSqlLiteral(payer)+"%' ";
			}
			if (billno != null && !billno.equals("")) {
				sql_p+= "and a.bill_no like '"+escapeSqlLiteral(billno)+"%' ";
			}
			// This filter checks the collection's consign_en_id, not the ien_id column stored on
			// the adjustment header.
			if (ien_id != null && !ien_id.equals("")) {
				sql_p+= " and c.consign_en_id='"+escapeSqlLiteral(ien_id)+"'";
			}
			// The outer wrapper numbers rows with rownum and keeps only summoney > 0. Oracle
			// assigns rownum only to rows that pass the WHERE clause, so ids stay consecutive
			// among kept rows. Headers whose detail total is zero or negative, such as the
			// offsetting half of each pair, drop out of the list.
			sql_p="select rownum as id,a.* from ("
					+sql_p+") a where summoney > 0 ";
			// A page index of 0 is read as page 1. The window keeps ids above
			// (pageindex-1)*pagerows, up to and including pageindex*pagerows; for example, page 3
			// with 20 rows keeps ids 41 to 60.
			if(pageindex==0){ pageindex=1;}
			String sql = "select p.* from ("+ sql_p+" ) p" +
					" where p.id>"+(pageindex-1)*pagerows+" and p.id<="+pageindex*pagerows;
			// The count wraps the same filtered query, so the total covers all matches before
			// paging. There is no ORDER BY, so row order, and with it the content of each page,
			// follows whatever order the database returns.
			String countSql = "select count(*) from ("+ sql_p+" ) p";
			// getUntax returns a two-element list: the total as a String, then the rows of this
			// page.
			data = getUntax(sql, countSql);
			
			
		} catch (Exception e) {
			// Printed and then rethrown unchanged to the caller.
			e.printStackTrace();
			throw e;
		} 
		return data;
	}
	//可调整补贴收费列表
	public List findCanEarAdjustData(XMLData xmlWhere) throws Exception 
	{
		List data = null;
		String sql_p = null;
		int pageindex = 1, pagerows = 0;
		String bgndate = "", enddate = "";
		String ien_id = "", payer = "", billno = "";
		if (xmlWhere.get("pageindex") != null)
		{
			pageindex = Integer.parseInt(xmlWhere.get("pageindex").toString());
		}
		if (xmlWhere.get("pagerows") != null)
		{
			pagerows = Integer.parseInt(xmlWhere.get("pagerows").toString());
		}
		if (xmlWhere.get("bgndate") != null && !xmlWhere.get("bgndate").equals(""))
		{
			bgndate = xmlWhere.get("bgndate").toString();
		}
		if (xmlWhere.get("enddate") != null && !xmlWhere.get("enddate").equals(""))
		{
			enddate = xmlWhere.get("enddate").toString();
		}
		if (xmlWhere.get("ien_id") != null && !xmlWhere.get("ien_id").equals(""))
		{
			ien_id = xmlWhere.get("ien_id").toString();
		}
		if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals(""))
		{
			payer = xmlWhere.get("payer").toString();
		}
		if (xmlWhere.get("billno") != null && !xmlWhere.get("billno").equals(""))
		{
			billno = xmlWhere.get("billno").toString();
		}
		
		// Lists collections that can still be adjusted; summoney here totals the collection's own
		// detail lines. Further conditions skip any collection already referenced by an adjustment
		// header with eartype 0. They also require printflag=1 and checkearne=1, limit rows to
		// agencies managed by the current user, and leave out erased bills.
		sql_p=" select c.chr_id," +
              "        c.set_year, c.rg_code, c.create_user,  c.create_date, c.lastest_op_user, c.lastest_op_date," +
              "        c.bill_no, c.flow_bill_no, c.consign_en_id,c.consignee_en_id en_id, c.pm_id, c.cheque_no, c.payer, c.payeraccount," +
              "        c.payerbank, c.makedate, c.receiverid, c.receiver, c.payerid, c.receiveraccount," +
              "        c.receiverbank, decode(c.isconsign,1,'true','false') isconsign, c.printflag," +
              "        c.inputername, decode(c.payflag,1,'true','false') payflag, decode(c.returnflag,1,'true','false') returnflag," +
              "        decode(c.eraseflag,1,'true','false') eraseflag, decode(c.lateflag,1,'true','false') lateflag," +
              "        c.remark, c.adjustflag,c.org_type, c.belong_org, (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney" +
              "  from   untax_collection c " +
              "  where  1=1 and ";
		//已调整补贴不再显示
		sql_p+= " not exists (select 1 from untax_earningadjust ea where c.chr_id = ea.collection  and ea.eartype = 0) ";
		//已打印
		sql_p += " and c.printflag=1 and checkearne=1 ";
		//征收机关控制
		sql_p+= " and c.consignee_en_id in (select ien_id from untax_ienusermanage where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"' ) ";
		//作废的不显示
		sql_p+= " and c.eraseflag=0 ";
		
		// Unlike the adjustment list, makedate is compared directly as text. The bounds must
		// therefore use the same format as the stored makedate values for the string comparison to
		// order correctly.
		if (bgndate != null && !bgndate.equals("") && enddate != null
				&& !enddate.equals("")) {
			sql_p+= " and c.makedate between  '"+ escapeSqlLiteral(bgndate) + "' and '" + escapeSqlLiteral(enddate) + "' ";
		} else if (bgndate != null && !bgndate.equals("")) {
			sql_p+= " and c.makedate >= '"+escapeSqlLiteral(bgndate) + "' ";
		} else if (enddate != null && !enddate.equals("")) {
			sql_p+= " and c.makedate <= '"+escapeSqlLiteral(enddate) + "' ";
		}
		// Payer matches anywhere in the name, and the bill number matches as a prefix, as in the
		// adjustment list.
		if (payer != null && !payer.equals("")) {
			sql_p+= " and c.payer like '%"+escapeSqlLiteral(payer)+"%' ";
		}
		if (billno != null && !billno.equals("")) {
			sql_p+= " and c.bill_no like '"+escapeSqlLiteral(billno)+"%' ";
		}
		if (ien_id != null && !ien_id.equals("")) {
			sql_p+= " and c.consign_en_id='"+escapeSqlLiteral(ien_id)+"' ";
		}
		// Same rownum numbering and summoney > 0 filter as the adjustment list, so collections
		// without a positive charge total are not offered.
		sql_p="select rownum as id,a.* from ("
				+sql_p+") a where summoney > 0 ";
		// The window is computed from pageindex as passed in; for example, page 2 with 10 rows
		// keeps ids 11 to 20.
		String sql = "select p.* from ("+ sql_p+" ) p" +
				" where p.id>"+(pageindex-1)*pagerows+" and p.id<="+pageindex*pagerows;
		String countSql = "select count(*) from ("+ sql_p+" ) p";
		if(pageindex==0){ pageindex=1;}
		// Returns the total as a String at index 0 and the page rows at index 1.
		data = getUntax(sql, countSql);			
		return data;
	}
	//补贴调整明细列表
	public List findNewEarAdjustListData(String sChr_id) throws Exception
	{
		List list = null;
		String str_Sql = null;
		try {
			// An inner join with untax_item means a line whose item is missing or flagged deleted
			// is not returned. incitemcode and incitemname are taken from the item row.
			str_Sql=" select cd.chr_id," +
                    "        cd.main_id, " +
                    "\t\t  cd.incitemid," +
                    "        ui.chr_code incitemcode," +
                    "\t\t  ui.chr_name incitemname," +
                    "\t\t  cd.measure," +
                    "\t\t  cd.chargenum, " +
                    "\t\t  cd.chargestandard," +
                    "\t\t  cd.chargemoney," +
                    "\t\t  cd.unititem_id  from untax_earningadjustdetail cd,untax_item ui  where cd.incitemid=ui.chr_id    \t" +
                    " and ui.is_deleted=0" +
                    "        and cd.main_id='"+sChr_id+"' ";
			list = dao.findBySql(str_Sql);
		} catch (Exception err) {
			throw err;
		} 
		return list;
	}
	//收费列表
	public List findCollectListData(String sChr_id,String sFlag) throws Exception
	{
		List list = null;
		String str_Sql = null;
		try {
			// sFlag must not be null. Exactly "0" reads the collection's own detail lines by
			// main_id; any other value reads the vw_nextnewearjust view keyed by collect_id. In
			// both cases the item code and name are added from untax_item.
			if(sFlag.equals("0"))
			{
			str_Sql=" select cd.chr_id," +
                    "        cd.main_id, " +
                    "\t\t  cd.incitemid," +
                    "        ui.chr_code incitemcode," +
                    "\t\t  ui.chr_name incitemname," +
                    "\t\t  cd.measure," +
                    "\t\t  cd.chargenum, " +
                    "\t\t  cd.chargestandard," +
                    "\t\t  cd.chargemoney," +
                    "\t\t  cd.unititem_id  from untax_collectiondetail cd,untax_item ui  where cd.incitemid=ui.chr_id    \t" +
                    " and ui.is_deleted=0" +
                    "        and cd.main_id='"+sChr_id+"' ";
			}
			else
			{
				//从视图中得到明细数据
				str_Sql=" select a.*,ui.chr_code incitemcode,ui.chr_name incitemname  from vw_nextnewearjust a,untax_item ui  where a.incitemid=ui.chr_id and a.collect_id='"+sChr_id+"' ";
			}
			list = dao.findBySql(str_Sql);
		} catch (Exception err) {
			throw err;
		} 
		return list;
	}
	//获取工作流任务
	public XMLData getTask(String module_id) throws Exception
	{
		// Passes the module id straight to UnTaxWorkFlow and returns its task data unchanged.
		return UnTaxWorkFlow.getTask(module_id);
	}
	//检查该单据是否已经记账
	public boolean qryCheckTally(XMLData retData)throws Exception 
	{
		boolean flg = false;
		try
		{
			List rs = null;
			// The adjustment header id is read from retData's chr_id with a String cast, so it
			// must be stored there as a String.
			String sChr_Id = (String)retData.get("chr_id");
			// A detail line counts as posted when gl_vou_relation has a row whose bill_detail_id
			// equals that line's chr_id. One such line is enough to return true.
			String sSql = " select 1 from untax_earningadjustdetail a where main_id='"+sChr_Id+"' "+
						  " and exists(select 1 from gl_vou_relation b where a.chr_id=b.bill_detail_id)";
			rs = dao.findBySql(sSql);
			// A null list from the DAO leaves the result false, the same as an empty one.
			if(rs != null)
			{
				if(rs.size() > 0)
					flg = true;
				else
					flg = false;
			}	
		} catch (Exception err) {
			throw err;
		}
		return flg;
	}
	//根据用户id获取当前区划
	public String getRgcodeByUserID() throws Exception
	{
		String str_rgcode = "";//区划ID
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();//取得当前用户ID
			// rg_user is looked up by the user id, and its rg_code1 column supplies the region
			// code.
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='" + str_userid + "'";
			List list_sel = dao.findBySql(rgcode_sql);
			if(list_sel!=null && list_sel.size()>0){
				// The loop breaks after its first pass, so with several rows only the first one is
				// used. With no rows the result stays an empty string.
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData)list_sel.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();//取得区划ID
					break;
				}
			}
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught here, and they are rethrown unchanged.
			throw e;
		}
		return str_rgcode;
	}
	//统一分页的处理：返回[总条数, 当前页数据]
	public List getUntax(String sql,String countSql)throws Exception
	{
			
			// Builds the result shape shared by both paged lists: index 0 holds the total as a
			// String and index 1 the page rows. For example, 57 matches with a 20-row page give
			// "57" followed by up to 20 rows.
			List data = new ArrayList();
			List rs = null;
			List count = null;
			int totalCount = 0;
			try
			{   
				rs = dao.findBySql(sql);
				// Without a count query the total is reported as 0, while the page rows are still
				// returned.
				if(countSql!=null&&!countSql.equalsIgnoreCase("")){
					count = dao.findBySql(countSql);
					// Reads the single count row by the key "count(*)" after a cast to HashMap.
					// This relies on the DAO returning rows as HashMap keyed by the lowercase
					// column label.
					totalCount  = Integer.valueOf(((HashMap)count.get(0)).get("count(*)").toString());
				}
				// Positions are given explicitly so callers can read the total with get(0) and the
				// rows with get(1).
				data.add(0,totalCount+"");
				data.add(1,rs);
			}catch(Exception e) 
			{
				e.printStackTrace();
				throw e;
			}
			return data;
		 }
	//获取补贴调整主表信息
	public XMLData getModEarAdjustData(String sChr_id) throws Exception
	{
		String str_sql = "";
		XMLData retData = null;
		try {
			
			// summoney totals this header's own adjustment detail. Only the first matching row is
			// returned, and null is returned when the id is unknown.
			str_sql=" select a.chr_id," +
                    "        a.bill_no," +
                    "        a.ien_id consign_en_id, " +
                    "\t   a.consignee_en_id," +
                    "        a.payer," +
                    "\t\t   a.payeraccount," +
                    "        a.payerbank," +
                    "        a.collection," +
                    "        a.remark," +
                    "\t\t   (select sum(chargemoney) from untax_earningadjustdetail where main_id=a.chr_id) summoney  from   untax_earningadjust a  where  a.chr_id='"+sChr_id+"' ";
			
			List retList = dao.findBySql(str_sql);
			if(retList != null && retList.size() > 0)
			{
			  retData = (XMLData)retList.get(0);
			}
		} catch (Exception err) {
			// Logged to standard output with the method name, then rethrown.
			System.out.println("getModEarAdjustData"+":"+err.toString());
			throw err;
		}
		return retData;
	}
	
	//获取收费单信息
	public XMLData getCollectionData(String sChr_id) throws Exception
	{
		String str_sql = "";
		XMLData retData = null;
		try {
			// Reads one collection with its 0/1 flags turned into 'true'/'false' strings and its
			// detail total as summoney. Returns null when no row matches.
			str_sql=" select c.chr_id,c.set_year,c.rg_code,c.create_user,c.create_date,c.makedate," +
                    "\t\t   c.lastest_op_user,c.lastest_op_date,c.bill_no,c.flow_bill_no," +
                    "\t\t   c.en_id," +
                    "\t\t   c.consign_en_id," +
                    "        c.consignee_en_id," +
                    "        c.pm_id,c.cheque_no," +
                    "\t\t   c.payerid,c.payer,c.payeraccount,c.payerbank," +
                    "\t\t   c.receiverid,c.receiver,c.receiveraccount,c.receiverbank," +
                    "\t\t   decode(c.isconsign,1,'true','false') isconsign," +
                    "        c.printflag,c.inputername,billtype_id," +
                    "\t\t   decode(c.payflag,1,'true','false') payflag," +
                    "        decode(c.returnflag,1,'true','false') returnflag," +
                    "        decode(c.eraseflag,1,'true','false') eraseflag," +
                    "        decode(c.lateflag,1,'true','false') lateflag," +
                    "        c.remark,c.org_type,c.belong_org,c.receivetype," +
                    "\t\t   (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney  from untax_collection c where c.chr_id='"+sChr_id+"' ";
			
			List retList = dao.findBySql(str_sql);
			if(retList != null && retList.size() > 0)
			{
			  retData = (XMLData)retList.get(0);
			}
		} catch (Exception err) {
			System.out.println("getCollectionData"+err.toString());
			throw err;
		}
		return retData;
	}
	//获取项目对应的计量、限上下限信息
	public XMLData getMeasureInfo(String ien_id,String incitem_id)
	{
		// Looks up the enabled, non-deleted unit-item relation for the agency and item. The first
		// row supplies unititem_id, uplimit, lowlimit and feestandardtype.
		String sql=" select chr_id unititem_id,uplimit,lowlimit,feestandardtype  from untax_unit_item where ien_id='"+ien_id+"' "+
		" and item_id='"+incitem_id+"' and enabled=1 and is_deleted=0 ";
		try {
			List lstDb = dao.findBySql(sql);
			if(lstDb==null || lstDb.size()<=0)
				return null;
			XMLData xmlResult = (XMLData)lstDb.get(0);
			// measure comes from the item itself and is added to the same result row. If either
			// query finds nothing, the method returns null.
			sql="select measure from untax_item where chr_id='"+incitem_id+"'";
			lstDb = dao.findBySql(sql);
			if(lstDb==null || lstDb.size()<=0)
				return null;
			xmlResult.put("measure", ((XMLData)lstDb.get(0)).get("measure"));
			return xmlResult;
		} catch (Exception e) {
			// Any failure is printed and turned into a null result, so a caller cannot tell a
			// missing relation from a failed query.
			e.printStackTrace();
			return null;
		}
	}
	//检查该收费明细是否已有退付明细，有返回"1"，没有返回"0"
	public String checkUnEarningData(String sCollectListId)
	{
		String sdata = null;
		try {
			
			String sql = null;
			List tmplist = null;
			
			// Any refund detail row that references this collection detail id makes the result
			// "1"; otherwise it is "0".
			sql = " select * from untax_unearningmanage_detail where collectlistid='"+sCollectListId+"' ";
			tmplist = dao.findBySql(sql);
			if(tmplist != null && tmplist.size()>0)
			{
				sdata = "1";
			}
			else
			{
				sdata = "0";
			}
			
		} catch (Exception err) {
			System.out.println(err.toString());
			// Checked exceptions from the DAO are wrapped in RuntimeException, so the method
			// declares no throws clause.
			throw new RuntimeException(err);
		}
		return sdata;
	}
	
	//按层级向上递归得到征收机关的条件语句
	public String getCollectConsignEnterpriseSql(String sIen_Id,String sIsConsign)
	{
		String sPurview = "";
		// Compared with equals, so only the exact string "true" selects the delegated branch; this
		// is the form the list queries produce through decode. A null flag throws
		// NullPointerException.
		if(sIsConsign.equals("true"))/*代征*/
		{
			// In the delegated case, the starting agencies are those owning an enabled,
			// non-deleted end-level unit item that has been authorised to sIen_Id.
			sPurview += " select ien_id from untax_unit_item "+ 
			" where isend=1 and is_deleted=0 and enabled=1 "+ 
			" and chr_id in ("+
			"  select main_id from untax_unititem_accredit "+
			" where unit_id='"+sIen_Id+"'"+
			" )";
		}
		else																				
		{
			// In the own case, a starting agency must both be managed by the current user and own
			// an enabled end-level unit item assigned to that user.
			sPurview = " select ien_id from untax_ienusermanage "+ 
				" where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"' ";
			// intersect keeps only agency ids found in both subqueries, dropping duplicates.
			sPurview=sPurview+" intersect "+
						" select ien_id from untax_unit_item "+
						  " where isend=1 and is_deleted=0 and enabled=1 "+
						  " and chr_id in ("+
						  " select main_id from untax_unititem_userinfo "+
						  " where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"' "+
						  " )"; 
			
		}
		// Returns only a trailing fragment, which the caller must append to a query on a table
		// with chr_id, parent_id and is_deleted columns. There, connect by chr_id = prior
		// parent_id walks from each starting agency up through its parents, so the result covers
		// the starting agencies and all their ancestors.
		String sWhere = " and is_deleted=0"+ 
	 				    " connect by chr_id=prior parent_id "+
	 		            " start with chr_id in ("+sPurview+")";
		return sWhere;
	}
	//补贴调整新增：生成两条调整数据，一条为新的收费（正数），一条冲减原收费（负数），并记账
	public void insertEarAdjustData(XMLData xmdLeftEar,List listLeftEar,XMLData xmdRighEar,List listRighEar)throws Exception
	{
		try {
			// Generates three fresh ids: one for the header built from the right-hand data, one
			// for the header built from the left-hand data, and the er_id that ties the two
			// headers together.
			String ear_down_chr_id = UUIDRandom.generate();
			String ear_up_chr_id = UUIDRandom.generate();
			String er_id = UUIDRandom.generate();
			String moduleid = null;
			String collect_id = null;
			// Both headers point at the collection id taken from the left-hand data under the key
			// collect_id.
			collect_id = (String)xmdLeftEar.get("collect_id");
			
			// The workflow module id is read from the right-hand data under the key "ModuleID".
			moduleid = (String)xmdRighEar.get("ModuleID");
			List dtoList = new ArrayList();
			// A single DTO is reused for both workflow calls. Its vou_id is switched between the
			// calls, so the one-element list registers each header in turn.
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(ear_down_chr_id);
			dtoList.add(dto);
			//更新多表单据流程
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			// Registers the positive header with action INPUT before any row is written.
			workFlow.doBatchAllProcessReturnObj(moduleid, SessionUtil.getUserInfoContext().getRoleID(), 
					"INPUT", "新增", DateTimeUtils.getNowStrDate(), "", 
					"UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST", dtoList, false,
					false, false);
			
			// Points the same DTO at the offsetting header, so the second call enters it into the
			// workflow the same way.
			dto.setVou_id(ear_up_chr_id);
			workFlow.doBatchAllProcessReturnObj(moduleid, SessionUtil.getUserInfoContext().getRoleID(), 
					"INPUT", "新增", DateTimeUtils.getNowStrDate(), "", 
					"UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST", dtoList, false,
					false, false);
			
			
			//正数的调整主表数据
			String ear_down_sql = " insert into UnTax_EarningAdjust " + 
			                "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, " + 
			                "  lastest_op_date,Payer,PayerAccount,PayerBank, " + 
			                " collection,ien_id,bill_no,er_id,consignee_en_id,remark,eartype,inout_id) values " + 
			                "  ("+SessionUtil.getUserInfoContext().getSetYear()+","+
			                "  '"+ear_down_chr_id+"', '"+getRgcodeByUserID()+"', "+
			                "  '"+SessionUtil.getUserInfoContext().getUserID()+"'," +
			                "'"+DateTimeUtils.getNowStrTime()+"',"+
			                "  '"+SessionUtil.getUserInfoContext().getUserID()+"'," +
			                "'"+DateTimeUtils.getNowStrTime()+"',"+
			                "  '"+escapeSqlLiteral(Util.UIValueToDBValue(xmdRighEar.get("payer"), ""))+"'," +
			                "  '"+escapeSqlLiteral(Util.UIValueToDBValue(xmdRighEar.get("payeraccount"), ""))+"'," +
			                "  '"+escapeSqlLiteral(Util.UIValueToDBValue(xmdRighEar.get("payerbank"),""))+"'," +
			                "  '"+collect_id+"'," +
			                "  '"+Util.UIValueToDBValue(xmdRighEar.get("consign_en_id"),"")+"'," +
			                "  '"+Util.UIValueToDBValue(xmdRighEar.get("bill_no"),"")+"'," +
			                "  '"+er_id+"'," +
			                "  '"+Util.UIValueToDBValue(xmdRighEar.get("consignee_en_id"),"")+"'," +
			                "  '"+escapeSqlLiteral(Util.UIValueToDBValue(xmdRighEar.get("remark"),""))+"','1','0')" ;    
		    // Writes the positive header from the right-hand data, with eartype '1' and inout_id
		    // '0'. Payer, account, bank and remark are passed through escapeSqlLiteral.
		    dao.executeBySql(ear_down_sql);


		    //冲减原收费的调整主表数据
		    String ear_up_sql = " insert into UnTax_EarningAdjust " +
		                            "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, " +
		                            "  lastest_op_date,Payer,PayerAccount,PayerBank, " +
		                            " collection,ien_id,bill_no,er_id,consignee_en_id,remark,eartype,inout_id) values " +
		                            "  ("+SessionUtil.getUserInfoContext().getSetYear()+","+
							        "  '"+ear_up_chr_id+"', '"+getRgcodeByUserID()+"', "+
							        "  '"+SessionUtil.getUserInfoContext().getUserID()+"'," +
							        "'"+DateTimeUtils.getNowStrTime()+"',"+
							        "  '"+SessionUtil.getUserInfoContext().getUserID()+"'," +
							        "'"+DateTimeUtils.getNowStrTime()+"',"+
							        "  '"+escapeSqlLiteral(Util.UIValueToDBValue(xmdLeftEar.get("payer"), ""))+"'," +
							        "  '"+escapeSqlLiteral(Util.UIValueToDBValue(xmdLeftEar.get("payeraccount"), ""))+"'," +
							        "  '"+escapeSqlLiteral(Util.UIValueToDBValue(xmdLeftEar.get("payerbank"),""))+"'," +
							        "  '"+collect_id+"'," +
							        "  '"+Util.UIValueToDBValue(xmdLeftEar.get("consign_en_id"),"")+"'," +
							        "  '"+Util.UIValueToDBValue(xmdLeftEar.get("bill_no"),"")+"'," +
							        "  '"+er_id+"'," +
							        "  '"+Util.UIValueToDBValue(xmdLeftEar.get("consignee_en_id"),"")+"'," +
							        "  '"+escapeSqlLiteral(Util.UIValueToDBValue(xmdLeftEar.get("remark"),""))+"','1','1')" ;
		    dao.executeBySql(ear_up_sql);
			  
			// Writes the new charge lines under the positive header, one insert per entry in
			// listRighEar.
			for(int i=0;i<listRighEar.size()&&listRighEar.size()>0;i++){
				XMLData infodata = (XMLData)listRighEar.get(i);
				String unititem_id = "";
				//根据征收机关代码和项目代码，去UNTAX_UNIT_ITEM表取CHR_ID
				XMLData XMLtmp = getIncItemInfo(xmdRighEar.get("consign_en_id").toString(), infodata.get("incitemid").toString());
				// unititem_id is derived again from the agency and item rather than taken from the
				// incoming line. A missing relation throws, which stops the loop.
				if(XMLtmp==null || XMLtmp.get("unititem_id")==null){
					throw new Exception("未找到单位项目关系ID！");
				}
				unititem_id = XMLtmp.get("unititem_id").toString();
			    // chargenum and chargemoney are trimmed and passed through
			    // BigDecimal.toPlainString, so " 1.5E+3 " is written as 1500 and a non-numeric
			    // value throws NumberFormatException. Both are written unquoted as numbers.
			    String list_sql = " insert into UnTax_EarningAdjustDetail " + 
			                    " (chr_id, main_id, incitemid, measure, chargenum, chargestandard, " + 
			                      "  chargemoney,unititem_id) " + 
			                      "  values  " + 
			                      "('"+ UUIDRandom.generate()+"', '"+ear_down_chr_id+"'," +
			                      " '"+Util.UIValueToDBValue(infodata.get("incitemid"),"")+"'," +
			                      " '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"'," +
			                      " "+new BigDecimal(infodata.get("chargenum").toString().trim()).toPlainString()+", " +
			                      " '"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"'," +
			                      " "+new BigDecimal(infodata.get("chargemoney").toString().trim()).toPlainString()+"," +
			                      " '"+unititem_id+"' )"; 
			
			    dao.executeBySql(list_sql);
			
			}
			
			
			
			// Writes each original line again under the offsetting header. incitemid, chargenum
			// and unititem_id are copied from the incoming line as they are.
			for(int i=0;i<listLeftEar.size()&&listLeftEar.size()>0;i++){

			XMLData info_up_data = (XMLData)listLeftEar.get(i);

			String chargemoney = info_up_data.get("chargemoney").toString() ;
		    // Negation goes through double, so "150" becomes "-150.0" and "12.35" becomes
		    // "-12.35". The result is then inserted as a quoted literal.
		    chargemoney =  String.valueOf(Double.parseDouble(chargemoney==null?"0.00":chargemoney)*-1.0);  //金额改为负
		    
			String oldlist_sql = "insert into UnTax_EarningAdjustDetail " + 
			                    "  (chr_id, main_id, incitemid, measure, chargenum, chargestandard, " + 
			                    "   chargemoney,unititem_id) " + 
			                    "   values " + 
			                    "  ('"+ UUIDRandom.generate() +"', '"+ear_up_chr_id+"'," +
			                    "  '"+info_up_data.get("incitemid").toString()+"', " +
			                    "  '"+Util.UIValueToDBValue(info_up_data.get("measure"),"")+"'," +
			                    "  "+info_up_data.get("chargenum").toString()+", " +
			                    "  '"+Util.UIValueToDBValue(info_up_data.get("chargestandard"),"")+"'," +
			                    "  '"+chargemoney+"'," +
			                    "  '"+info_up_data.get("unititem_id").toString()+"' ) " ;
		    
		    dao.executeBySql(oldlist_sql);
			}
			//更新调整标志
			String sUpdate=" Update untax_collection set adjustflag='1' where chr_id='"+collect_id+"' ";
			// Marks the collection as adjusted. delEarAdjustData sets this back to '0' once no
			// adjustment header refers to the collection any more.
			dao.executeBySql(sUpdate);

			//产生余额组成分析数据
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			// Two balance analysis passes share one parameter set: first type "+" for the positive
			// header, then type "-" with MinusChr_ID naming the offsetting header.
			bo_CheckDivide.setDao(dao);
			XMLData xmldata = new XMLData();
			xmldata.put("en_id",xmdRighEar.get("consign_en_id").toString());
			xmldata.put("chr_id",ear_down_chr_id);
			xmldata.put("bill_no",xmdRighEar.get("bill_no").toString());
			xmldata.put("state","0");
			xmldata.put("flag","1");
			xmldata.put("type","+");//+加数据，-减数据
			xmldata.put("isend","0");
			//接口记账
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(dao);
			bo_DataToGl.setVoucher(voucher);
			bo_CheckDivide.setRemark("调整新增");
			// The switch is read once and reused. Each pass is posted to the GL interface only
			// when it equals "1" and checkEarne returned at least one row.
			String sInEarn = getInEarn_ChooseOut();
			// First pass: chr_id is the positive header and type is "+".
			List listout = bo_CheckDivide.checkEarne(xmldata);
			if(listout!=null && listout.size()>0&&sInEarn.equals("1"))
			{
				bo_DataToGl.untaxDataToGl(listout);
			}
			
			// The second pass keeps chr_id on the positive header and adds MinusChr_ID for the
			// offsetting one. The setDelZero("1") call stays set on the shared object for this
			// call.
			xmldata.put("MinusChr_ID",ear_up_chr_id);	
			bo_CheckDivide.setDelZero("1");				
			xmldata.put("type","-");//+加数据，-减数据
			listout = bo_CheckDivide.checkEarne(xmldata);
			if(listout!=null && listout.size()>0&&sInEarn.equals("1"))//记帐接口
			{
				bo_DataToGl.untaxDataToGl(listout);
			}
			
			//修改共享数据为 已查看
			String tpSql = " update untax_plandivide_detail a set a.cmt_flag=1 "+
						   " where exists(select 1 from untax_plandivide b where b.chr_id=a.main_id "+
						   " and b.collect_id='"+ear_down_chr_id+"') "+
						   " and a.td_allot_id='"+GlobalPara.EidUserCode+"' and cmt_flag=0 ";
			 // Sets cmt_flag to 1 on plan-divide lines for this agency user code
			 // (GlobalPara.EidUserCode) whose plan belongs to the positive header. Lines already
			 // at 1 are not touched.
			 dao.executeBySql(tpSql);
		} catch (Exception err) {
			// Logged with the method name and rethrown unchanged.
			System.out.println("insertEarAdjustData err: "+err.toString());
			throw err;
		}

	}
	
	//获取项目对应的计量、限上下限信息
	public XMLData getIncItemInfo(String ien_id,String incitem_id)
	{
		// Runs the same two lookups as getMeasureInfo. The insert and update methods take
		// unititem_id from its result and treat a null result as a missing relation.
		String sql="select chr_id unititem_id,uplimit,lowlimit,feestandardtype  from untax_unit_item where ien_id='"+ien_id+"' "+
		" and item_id='"+incitem_id+"' and enabled=1 and is_deleted=0";
		try {
			List lstDb = dao.findBySql(sql);
			if(lstDb==null || lstDb.size()<=0)
				return null;
			XMLData xmlResult = (XMLData)lstDb.get(0);
			sql="select measure from untax_item where chr_id='"+incitem_id+"' ";
			lstDb = dao.findBySql(sql);
			if(lstDb==null || lstDb.size()<=0)
				return null;
			xmlResult.put("measure", ((XMLData)lstDb.get(0)).get("measure"));
			return xmlResult;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	//从系统参数中取得记账开关，未设置时为"0"
	public String getInEarn_ChooseOut()throws Exception
	{
		String inearn_chooseout = "" ;//函数控制
		// The parameter value is cast to String. An absent key yields "0", which turns GL posting
		// off in every write and audit method here.
		inearn_chooseout = (String) SessionUtil.getParaMap().get("untax_inearnchooseout");
		if(inearn_chooseout==null)
			inearn_chooseout = "0";
		return inearn_chooseout;
	}
	
	//补贴调整修改：先冲减原明细，再重写明细并记账
	public void updateEarAdjustData(XMLData xmdLeftEar,List listLeftEar,XMLData xmdEar,List listEar)throws Exception
	{
		try {
			String sModuleId = null;
			// Edits one header in place: its id comes from xmdEar under ear_id, and only that
			// header's detail is rewritten. The partner half of the pair is not changed by this
			// method.
			String sEar_Id = (String)xmdEar.get("ear_id");
			sModuleId = (String)xmdEar.get("ModuleID");
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(sEar_Id);
			dtoList.add(dto);
			//更新多表单据流程
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			// Workflow action EDIT is recorded for the header before its row is updated.
			workFlow.doBatchAllProcessReturnObj(sModuleId, SessionUtil.getUserInfoContext().getRoleID(), 
					"EDIT", "修改", DateTimeUtils.getNowStrDate(), "", 
					"UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST", dtoList, false,
					false, false);
			
			// Updates the agency and payer fields and the last-operator stamp. bill_no, consignee
			// and collection keep their stored values, and a header flagged is_deleted is left
			// unchanged.
			String update_sql="\tupdate UnTax_EarningAdjust set"+
			"    ien_id='"+Util.UIValueToDBValue(xmdEar.get("consign_en_id"),"")+"',"+
			"   payer='"+escapeSqlLiteral(Util.UIValueToDBValue(xmdEar.get("payer"),""))+"',"+
			"	payeraccount='"+escapeSqlLiteral(Util.UIValueToDBValue(xmdEar.get("payeraccount"),""))+"',"+
			"	payerbank='"+escapeSqlLiteral(Util.UIValueToDBValue(xmdEar.get("payerbank"),""))+"',"+
			"   lastest_op_user='"+SessionUtil.getUserInfoContext().getUserID()+"', "+
			"   lastest_op_date='"+DateTimeUtils.getNowStrTime()+"'  "+
			"	where chr_id= '"+sEar_Id+"' and is_deleted=0";
			dao.executeBySql(update_sql);
			
			//产生余额组成分析数据
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			// One BS_CheckDivide_BO serves both passes. State "2", isEnd "0" and the edit flag are
			// set once, while the minus, earn-mod and delete-zero switches are changed between the
			// passes.
			bo_CheckDivide.setDao(dao);
			bo_CheckDivide.setState("2");
			bo_CheckDivide.setIsEnd("0");
			bo_CheckDivide.setEarnModFlag("1");
			//接口记账
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(dao);
			bo_DataToGl.setVoucher(voucher);
			String sInEarn = getInEarn_ChooseOut();
			
			// The reversal pass uses the same id for chr_id and MinusChr_ID. It runs while the old
			// detail rows are still in place.
			XMLData xmlAppend=new XMLData();
			xmlAppend.put("chr_id",sEar_Id);
			xmlAppend.put("MinusChr_ID",sEar_Id);
			bo_CheckDivide.setMinus("1"); 			
			bo_CheckDivide.setEarnMod("1");			
			bo_CheckDivide.setDelZero("1");			
			bo_CheckDivide.setRemark("调整修改");
			
			xmlAppend.put("bill_no",xmdEar.get("bill_no").toString());
			xmlAppend.put("en_id",xmdEar.get("consign_en_id").toString());
			xmlAppend.put("flag","1");
			xmlAppend.put("type","-");//+加数据，-减数据
			xmlAppend.put("state","0");
			xmlAppend.put("isend","0");
			
			// The reversal output is posted only when the switch is "1" and the list is not empty.
			List listout = bo_CheckDivide.checkEarne(xmlAppend);
			
			if(listout!=null && listout.size()>0&&sInEarn.equals("1"))
			{
				bo_DataToGl.untaxDataToGl(listout);
			}
			
			//修改明细	
			//先删除、后再添加
			String del_sql = "delete from untax_earningadjustdetail where main_id='"+sEar_Id+"' ";
			// Deletes all detail lines so they can be rewritten from listEar. This comes after the
			// "-" pass and before the "+" pass, so each pass is issued against the detail set it
			// belongs to.
			dao.executeBySql(del_sql);
			
			// Each new line gets a fresh chr_id under the same header id.
			for(int i=0;i<listEar.size()&&listEar.size()>0;i++){
			XMLData infodata = (XMLData)listEar.get(i);
			String unititem_id="";
			
			//根据征收机关代码和项目代码，去UNTAX_UNIT_ITEM表取CHR_ID
			XMLData XMLtmp = getIncItemInfo(xmdEar.get("consign_en_id").toString(), infodata.get("incitemid").toString());
			// unititem_id is looked up as in insertEarAdjustData; a missing relation throws and
			// ends the loop.
			if(XMLtmp==null || XMLtmp.get("unititem_id")==null){
				throw new Exception("未找到单位项目关系ID！");
			}
			unititem_id = XMLtmp.get("unititem_id").toString();
				
			
			// Numbers go through BigDecimal.toPlainString and are written unquoted, as on insert.
			String list_sql = "  insert into UnTax_EarningAdjustDetail" +
					          "   (chr_id, main_id, incitemid, measure, chargenum, " +
					          "   chargestandard, chargemoney,unititem_id)" +
					          "   values" +
					          "   ('"+UUIDRandom.generate()+"'," +
					          "	  '"+sEar_Id+"',"+
							  " '"+Util.UIValueToDBValue(infodata.get("incitemid"),"")+"'," +
			                  " '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"'," +
			                  " "+new BigDecimal(infodata.get("chargenum").toString().trim()).toPlainString()+", " +
			                  " '"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"'," +
			                  " "+new BigDecimal(infodata.get("chargemoney").toString().trim()).toPlainString()+"," +
			                  " '"+unititem_id+"' )";
			dao.executeBySql(list_sql);
			}
			// The "+" pass resets earn-mod and delete-zero to "0" and carries no MinusChr_ID. Its
			// output is posted under the same switch check.
			XMLData xmlTmp=new XMLData();
			xmlTmp.put("en_id",xmdEar.get("consign_en_id").toString());
			xmlTmp.put("chr_id",sEar_Id);
			xmlTmp.put("bill_no",xmdEar.get("bill_no").toString());
			bo_CheckDivide.setEarnMod("0");
			bo_CheckDivide.setDelZero("0"); 
			xmlTmp.put("flag","1");
			xmlTmp.put("type","+");//+加数据，-减数据
			xmlTmp.put("state","0");
			xmlTmp.put("isend","0");
			//接口记账
			listout = bo_CheckDivide.checkEarne(xmlTmp);
			if(listout!=null && listout.size()>0&&sInEarn.equals("1"))
			{
				bo_DataToGl.untaxDataToGl(listout);
			}
			
			//调整修改后是否有负数 ,TD_ALLOT_ID代表一个单位
			String tmp_sql = " update untax_plandivide_detail a set a.negative_flag=1 "+
					         " where exists(select 1 from untax_plandivide b where b.chr_id=a.main_id "+
							 " and b.collect_id='"+sEar_Id+"') and a.allotmoney < 0 "+
							 " and a.TD_ALLOT_ID='"+GlobalPara.EidUserCode+"' and negative_flag=0 ";
			 // Flags plan-divide lines for this agency user code whose allotment became negative
			 // after the edit. Lines already flagged keep their value.
			 dao.executeBySql(tmp_sql);
			 
			 //修改共享数据为 已查看
			tmp_sql = " update untax_plandivide_detail a set a.cmt_flag=1 "+
					  " where exists(select 1 from untax_plandivide b where b.chr_id=a.main_id "+
					  " and b.collect_id='"+sEar_Id+"') "+
					  " and a.TD_ALLOT_ID='"+GlobalPara.EidUserCode+"' and cmt_flag=0 ";
			
			 // Then sets cmt_flag to 1 on the same header's plan lines for this user code, as
			 // insertEarAdjustData does.
			 dao.executeBySql(tmp_sql);
			
		} catch (Exception err) {
			System.out.println(" updateEarAdjustData err: "+err.toString());
			throw err;
		}
		
	}
	
	//删除补贴调整数据
	public void delEarAdjustData(XMLData xmlWhere)throws Exception
	{
		try {
			String sModuleId = null;
			// xmlWhere must hold ModuleID, chr_id, er_id, consign_en_id and bill_no; collection is
			// optional.
			sModuleId = (String)xmlWhere.get("ModuleID");
			String sEarJust_Id = (String)xmlWhere.get("chr_id");
			String sEr_id=(String)xmlWhere.get("er_id");
			String sCollect_Id="";
				if(xmlWhere.get("collection")!=null) 
				{
					sCollect_Id = (String)xmlWhere.get("collection");
				}
			
			//调整删除后记账，加上正数，把负数删除掉
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			bo_CheckDivide.setDao(dao);
			bo_CheckDivide.setState("2");
			bo_CheckDivide.setIsEnd("0");
			//接口记账
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(dao);
			bo_DataToGl.setVoucher(voucher);
			String sInEarn = getInEarn_ChooseOut();
			
			//取得同一调整的另一条数据ID
			String sMinsId="";
			// Partner half with the same er_id, or an empty string when none exists.
			sMinsId = getMinusMoneyId(sEr_id,sEarJust_Id);
			// GL output for both halves is built and posted first, while both headers and their
			// detail still exist.
			List listout = bo_CheckDivide.getEarnOutData(sEarJust_Id,sMinsId);
			if(listout!=null && listout.size()>0&&sInEarn.equals("1"))//记帐接口
			{
				bo_DataToGl.untaxDataToGl(listout);
			}
			
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(sEarJust_Id);
			
			dtoList.add(dto);
			//更新多表单据流程
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			// Only this header is sent to the workflow with action DELETE; the partner gets no
			// workflow call here.
			workFlow.doBatchAllProcessReturnObj(sModuleId, SessionUtil.getUserInfoContext().getRoleID(), 
					"DELETE", "删除", DateTimeUtils.getNowStrDate(), "", 
					"UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST", dtoList, false,
					false, false);
			
			// Two checkEarne passes reverse the pair: type "-" on this header, then type "+" on
			// the partner with MinusChr_ID still naming this header. Their results are not sent to
			// the GL interface.
			XMLData xmldata=new XMLData();
			xmldata.put("en_id",xmlWhere.get("consign_en_id").toString());
			xmldata.put("chr_id",sEarJust_Id);//删除记账时，把本条数据变成负数
			xmldata.put("MinusChr_ID",sEarJust_Id);	
			bo_CheckDivide.setMinus("1");
			xmldata.put("bill_no",xmlWhere.get("bill_no").toString());
			xmldata.put("state","0");
			xmldata.put("flag","1");
			xmldata.put("type","-");//+加数据，-减数据
			xmldata.put("isend","0");
			bo_CheckDivide.setIsCase("1");
			bo_CheckDivide.setRemark("调整删除");
			bo_CheckDivide.checkEarne(xmldata);        
			// Only chr_id and type change for the second pass; every other key, and the setMinus
			// and setIsCase settings, carry over.
			xmldata.put("chr_id",sMinsId);//删除记账时，一正一负，都在这个处理
			xmldata.put("type","+");
			bo_CheckDivide.checkEarne(xmldata);
			
			String del_sql ="";
			
			// Deletes detail for every header with this er_id, so both halves go together. It runs
			// before the header delete, because the subquery finds the detail through those
			// headers.
			del_sql =" delete from untax_earningadjustdetail e  where e.main_id in(select chr_id from untax_earningadjust d where  d.er_id='"+sEr_id+"')";
				   
			dao.executeBySql(del_sql);
			
			// Then removes both headers of the pair.
			del_sql=" delete from untax_earningadjust d  where d.er_id='"+sEr_id+"' ";
            dao.executeBySql(del_sql);
            
            // adjustflag returns to '0' only when no adjustment header at all still references the
            // collection.
            del_sql=" update untax_collection a set adjustflag='0' where chr_id='"+sCollect_Id+"' "+ 
			" and not exists(select 1 from untax_earningadjust b where a.chr_id=b.collection)";
		
			dao.executeBySql(del_sql);
			
			
		} catch (Exception err) {
			System.out.println("delEarAdjustData err :"+err.toString());
			throw err;
		}
		
	}
	
	//获取一条主表另一半的ID
	public String getMinusID(String Chr_id)throws Exception
	{
		String sql = null;
		String sMinusId = "";
		List tmplist = null;
		try {
			// Finds another header through the shared collection rather than er_id. When a
			// collection has more than one other header, the first row returned is used; the
			// result is an empty string when there is none.
			sql = " select chr_id from untax_earningadjust a  where a.collection in (select collection from "+
				  "untax_earningadjust d  where d.chr_id='"+Chr_id+"') and a.chr_id <> '"+Chr_id+"' ";
			tmplist = dao.findBySql(sql);
			if(tmplist != null && tmplist.size()>0)
			{
				XMLData xmldata = (XMLData)tmplist.get(0);
				sMinusId = xmldata.get("chr_id").toString();
			}
		} catch (Exception err) {
			throw err;
		}
		return sMinusId;
	}
	
	
	//审核
	public void audit(List list,XMLData xmlEaring)throws Exception
	{
		try {
			String sModuleId = null;
			String sType = "";
			String sTypeName = "";
			String sTableName = "";
			String sTableNameList = "";
		
			// The caller supplies ModuleID, the workflow action and its display name, and the main
			// and list table names.
			sModuleId = (String)xmlEaring.get("ModuleID");
			sType = (String)xmlEaring.get("type");
			sTypeName = (String)xmlEaring.get("typename");
			sTableName = (String)xmlEaring.get("tablename");
			sTableNameList = (String)xmlEaring.get("tablenamelist");
			
			
			List dtoList = new ArrayList();
			
			// Builds one DTO per selected row from its chr_id. All of them go to the workflow in a
			// single batch call.
			if(list != null && list.size()>0)
			{
				for(int i=0;i<list.size();i++)
				{
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData)list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}
			
			//更新多表单据流程
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			// Moves the whole batch first; the loop below then checks the resulting state of each
			// row.
			workFlow.doBatchAllProcessReturnObj(sModuleId,SessionUtil.getUserInfoContext().getRoleID(), 
					sType, sTypeName, DateTimeUtils.getNowStrDate(), "", 
					sTableName, sTableNameList, dtoList, false, false, false);
			
			//判断单据是否已终审
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			// One BS_CheckDivide_BO is shared by every row; its state and isEnd are set again in
			// each branch before use.
			bo_CheckDivide.setDao(dao);
			String sTmpChr_id = "";//调整一正一负
			
			for(int i=0;i<list.size();i++)
			{
				
				XMLData data = (XMLData)list.get(i);
				// Once a row reaches the final step, both halves are marked final with today's
				// check date, in the given table and in untax_plandivide. Each half's output is
				// then posted with state "3".
				if(workFlow.isEnd(sTableName.toUpperCase(),data.get("chr_id").toString()))
				{
					   // Each row must carry er_id, because the partner half is found through it.
					   sTmpChr_id = getMinusMoneyId(data.get("er_id").toString(),data.get("chr_id").toString());
					   
					   //更新单据终审标志
					   String sql = " update "+sTableName+" set isend=1,checkdate='"+DateTimeUtils.getNowStrDate()+"'"+
								    " where chr_id in ('"+data.get("chr_id").toString()+"','"+sTmpChr_id+"') ";
					   dao.executeBySql(sql);
					   //更新份额单据终审标志
					   sql = " update untax_plandivide set isend=1,checkdate='"+DateTimeUtils.getNowStrDate()+"' "+
							 " where collect_id in ('"+data.get("chr_id").toString()+"','"+sTmpChr_id+"') ";
					   dao.executeBySql(sql);
					   
					   //汇总数据
						bo_CheckDivide.setState("3");
						bo_CheckDivide.setIsEnd("1");
							
						//接口记账
						DataToGlInterface bo_DataToGl = new DataToGlInterface();
						bo_DataToGl.setDao(dao);
						bo_DataToGl.setVoucher(voucher);
						String sInEarn = getInEarn_ChooseOut();
							
						// The two halves are posted separately: first the audited header, then its
						// partner.
						List listout = bo_CheckDivide.getOutData(data.get("chr_id").toString());
						if(listout!=null && listout.size()>0&&sInEarn.equals("1"))
						{
							bo_DataToGl.untaxDataToGl(listout);
						}
						listout = bo_CheckDivide.getOutData(sTmpChr_id);
						if(listout!=null && listout.size()>0&&sInEarn.equals("1"))
						{
							bo_DataToGl.untaxDataToGl(listout);
						}
					
				}
				else
				{
					// When the workflow does not report the row as final, only a header that was
					// final before (isend "1") is undone. An unknown id returns an empty string
					// and is skipped.
					String sIsEnd = getIsEndType(data.get("chr_id").toString());
					if(sIsEnd.equals("1"))//由终审变成非终审，那么需要删除汇总表的数据
					{
						
						// An approved refund (stateflag=1) on the same collection blocks the
						// reversal. The exception ends the loop, while rows earlier in the list
						// have already been processed.
						if(getNotUnAudited(data.get("chr_id").toString()))
						{
							throw new Exception("对不起,已存在该调整信息所对应的退付信息,不允许反终审！");
						}
						
						// State "4" with isEnd "0" builds the reversing output, posted for this
						// header and then for its partner.
						bo_CheckDivide.setState("4");
						bo_CheckDivide.setIsEnd("0");
						
						//接口记账
						DataToGlInterface bo_DataToGl = new DataToGlInterface();
						bo_DataToGl.setDao(dao);
						bo_DataToGl.setVoucher(voucher);
						String sInEarn = getInEarn_ChooseOut();
							
						List listout = bo_CheckDivide.getOutData(data.get("chr_id").toString());
						if(listout!=null && listout.size()>0&&sInEarn.equals("1"))
						{
							bo_DataToGl.untaxDataToGl(listout);
						}
						
						sTmpChr_id = getMinusMoneyId(data.get("er_id").toString(),data.get("chr_id").toString());
						listout = bo_CheckDivide.getOutData(sTmpChr_id);
						if(listout!=null && listout.size()>0&&sInEarn.equals("1"))
						{
							bo_DataToGl.untaxDataToGl(listout);
						}
						// Clears the final flag and check date on both halves' plan rows.
						String sql = " update untax_plandivide set isend=0,checkdate=''  where collect_id in ('"+data.get("chr_id").toString()+"','"+sTmpChr_id+"') ";
					    dao.executeBySql(sql);
						// Also clears them on every adjustment header sharing the er_id, always in
						// untax_earningadjust regardless of the table name passed in.
						sql = " update untax_earningadjust set isend='0',checkdate=''  where er_id='"+data.get("er_id").toString()+"' ";
						dao.executeBySql(sql);
					}
				}
				
			}
			
			
		} catch (Exception err) {
			throw err;
		}
	}
	
	//获取同一调整（er_id相同）中另一条数据的ID
	public String getMinusMoneyId(String sEr_id,String chr_id)throws Exception
	{
		String sSql = "";
		String id = "";
		List rs = null;
		try {
			// Selects any header with the same er_id and a different chr_id. For a pair written by
			// insertEarAdjustData this is the other half; the result is an empty string when none
			// exists.
			sSql = " select chr_id from untax_earningadjust a  where a.er_id='"+sEr_id+"' and a.chr_id<>'"+chr_id+"' ";
			rs = dao.findBySql(sSql);
			if(rs != null && rs.size()>0)
			{
				// Rows are cast to HashMap to read chr_id, and only the first row is used.
				id = ((HashMap)rs.get(0)).get("chr_id").toString();
			}
		} catch (Exception err) {
			throw err;
		}
		return id;
	}
	
	/**
	 * Returns the header's isend as a string, with null read as "0" through nvl. An unknown id
	 * gives an empty string.
	 */
	public String getIsEndType(String chr_id)throws Exception
	{
		String sSql = "";
		String id = "";
		List rs = null;
		try {
			sSql = " select nvl(isend,0) isend from untax_earningadjust a  where  a.chr_id = '"+chr_id+"' ";
			rs = dao.findBySql(sSql);
			if(rs != null && rs.size()>0)
			{
				id = ((HashMap)rs.get(0)).get("isend").toString();
			}
		} catch (Exception err) {
			throw err;
		}
		return id;
	}
	
	/**
	 * Returns true when a refund record with stateflag=1 exists for the collection this adjustment
	 * header belongs to. audit uses it to refuse undoing a final audit.
	 */
	public boolean getNotUnAudited(String chr_id)throws Exception
	{
		boolean flg = false;
		try {
			List rs = null;
			// The subquery is compared with =, so it must yield at most one collection for the
			// given header id.
			String sSql = " select 1 from untax_unearningmanage a where a.collection ="+
						  " (  select collection from untax_earningadjust b where b.chr_id='"+chr_id+"') "+
						  " and a.stateflag=1 ";
			rs = dao.findBySql(sSql);
			if(rs != null)
			{
				if(rs.size() > 0)
					flg = true;
				else
					flg = false;
			}
			
		} catch (Exception err) {
			throw err;
		}
		return flg;
	}
	//取得收费单对应的正数调整信息
	public XMLData getNetEarAdjustData(String sChr_id) throws Exception
	{
		String str_sql = "";
		XMLData retData = null;
		try {
			
			// In this query a is the collection and c the adjustment header, the reverse of the
			// other queries. It picks the header on this collection that has no negative detail
			// line, which also admits a header with no detail at all. Its bill and payer fields
			// are combined with the collection's receiver fields, and only the first row is
			// returned.
			str_sql=" select a.chr_id,c.set_year,c.rg_code,c.create_user,c.create_date," +
                    "\t\t   c.lastest_op_user,c.lastest_op_date,c.bill_no," +
                    "\t\t   c.ien_id consign_en_id," +
                    "        c.consignee_en_id," +
                    "\t\t   c.payer,c.payeraccount,c.payerbank," +
                    "\t\t   a.receiverid,a.receiver,a.receiveraccount,a.receiverbank," +
                    "\t\t   decode(a.isconsign,1,'true','false') isconsign," +
                    "        a.billtype_id,c.remark  from untax_collection a,untax_earningadjust c where" +
                    "       a.chr_id=c.collection and not exists(select 1 from untax_earningadjustdetail k" +
                    "       where c.chr_id=k.main_id and k.chargemoney < 0) and a.chr_id='"+sChr_id+"' ";
			
			List retList = dao.findBySql(str_sql);
			if(retList != null && retList.size() > 0)
			{
			  retData = (XMLData)retList.get(0);
			}
		} catch (Exception err) {
			System.out.println("getNetEarAdjustData"+err.toString());
			throw err;
		}
		return retData;
	}
	
	//取得同一调整中另一条数据的调整信息
	public XMLData getNetModEarAdjustData(String sChr_id,String sEr_id) throws Exception
	{
		String str_sql = "";
		XMLData retData = null;
		try {
			
			// Uses the same column layout, but selects the header of this er_id other than
			// sChr_id; for one pair that is the partner half. Only the first row is returned.
			str_sql=" select a.chr_id,c.set_year,c.rg_code,c.create_user,c.create_date," +
                    "\t\t   c.lastest_op_user,c.lastest_op_date,c.bill_no," +
                    "\t\t   c.ien_id consign_en_id," +
                    "        c.consignee_en_id," +
                    "\t\t   c.payer,c.payeraccount,c.payerbank," +
                    "\t\t   a.receiverid,a.receiver,a.receiveraccount,a.receiverbank," +
                    "\t\t   decode(a.isconsign,1,'true','false') isconsign," +
                    "        a.billtype_id,c.remark  " +
                    "from untax_collection a,untax_earningadjust c where" +
                    "       a.chr_id=c.collection  and c.chr_id<>'"+sChr_id+"' and c.er_id='"+sEr_id+"' ";
			
			List retList = dao.findBySql(str_sql);
			if(retList != null && retList.size() > 0)
			{
			  retData = (XMLData)retList.get(0);
			}
		} catch (Exception err) {
			System.out.println("getNetModEarAdjustData"+err.toString());
			throw err;
		}
		return retData;
	}
	
	//返回-1 存在未终审的调整, -2 存在未终审的退付, 0 都没有
	public String getIsEarUnAuditData(String sCollect_Id)throws Exception
	{
		List rs = null;
		String sSql = "";
		try {
			// Non-final adjustments are checked first and win over refunds, so a collection with
			// both kinds returns "-1".
			sSql = " select 1 from untax_earningadjust a  where  a.collection = '"+sCollect_Id+"' and a.isend = 0 ";
			rs = dao.findBySql(sSql);
			if(rs != null && rs.size()>0)
			{
				return "-1";
			}
			else
			{
				// Refunds are checked only when no non-final adjustment exists; "0" means neither
				// query found a row.
				sSql = " select 1 from untax_unearningmanage a  where  a.collection = '"+sCollect_Id+"' and a.isend = 0 ";
				rs = dao.findBySql(sSql);
				if(rs != null && rs.size()>0)
				{
					return "-2";
				}
				
			}
			
		} catch (Exception err) {
			throw err;
		}
		return "0";
	}

}
