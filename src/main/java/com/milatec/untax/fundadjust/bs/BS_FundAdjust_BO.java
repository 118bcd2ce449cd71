/*
 * Maintains fund-adjustment bills in untax_fundadjust and their links, in
 * untax_fundadjustrelation, to collection detail rows. Each SQL statement is built as a string,
 * with quoted values passed through escapeSql, and run on the injected GeneralDAO. Add, Mod, Del,
 * Audited, unAudited and Back first call UnTaxWorkFlow.DoWorkFlowSimply with an action code and
 * the bill's chr_id and only then change rows, so if that call throws, no SQL runs. The two list
 * queries wrap a rownum-numbered inner query in a page filter and a count query, and hand both to
 * getUntax.
 */
package com.milatec.untax.fundadjust.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.fundadjust.ibs.IBS_FundAdjust;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_FundAdjust_BO implements IBS_FundAdjust {
	/**
	 * Set only through setDao, which must be called first; every data method sends its SQL through
	 * it.
	 */
	private GeneralDAO dao;
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	//单引号转义,用于拼接sql的字符串值
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a '...' literal, e.g. O'Neil becomes
		// O''Neil. A null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns getUntax's two-element list for one page of bills with is_deleted=0. The bills can
	 * be narrowed by mid and by the workflow condition built from ModuleID and Status.
	 */
	public List getFundAdjustList(XMLData xmlWhere) throws Exception{
		List data = null;
		int pageIndex = 1;
		// With no pageRows the window is p.id>0 and p.id<=0, which holds no rows, so callers must
		// pass pageRows to get data. The count is unaffected.
		int pageRows=0;
		String ModuleID=null;
		String sStatus=null;
		String sMid="";
		if(xmlWhere.get("pageIndex") != null){
			pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		
		if(xmlWhere.get("pageRows") != null){
			pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		
		if (xmlWhere.get("ModuleID")!=null) {
			ModuleID=escapeSql(xmlWhere.get("ModuleID").toString());
		}
		if (xmlWhere.get("Status")!=null) {
			sStatus=escapeSql(xmlWhere.get("Status").toString());
		}
		// Status 000 is widened to the pipe-separated set of codes, so the workflow condition
		// covers all of them rather than one status.
		if("000".equals(sStatus)){
			sStatus="001|002|003|004|101|102|103";
		}
		// The returned fragment is appended to the inner query as is. It refers to
		// untax_fundadjust through alias a and key CHR_ID, so the alias in sql_p must stay a.
		String sWorkWhere=UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus, "UNTAX_FUNDADJUST", "CHR_ID", "a");		
		//获取sql
		String sql_p =" select rownum id,a.* from untax_fundadjust a where a.is_deleted=0 ";
		//字段过滤
		if(xmlWhere.get("mid")!=null){
			sMid=escapeSql(xmlWhere.get("mid").toString());
			sql_p=sql_p+" and a.mid='" +sMid+"' ";			
		}
		
		sql_p=sql_p+" "+sWorkWhere+" ";
		// rownum is assigned in the inner query, so the outer filter can cut a window. For
		// example, pageIndex 3 with pageRows 20 gives id>40 and id<=60, which keeps rows 41
		// through 60.
		String sql ="select p.* from ("+sql_p+" ) p"
			+" where p.id>"+(pageIndex-1)*pageRows
			+" and p.id<="+pageIndex*pageRows +" ";
		
		// The count wraps the same unpaged inner query, so the total covers every matching row,
		// not just the page.
		String countSql = "select count(*) from ("+sql_p+" ) p" ;
		
		if(pageIndex == 0){
			pageIndex=1;
		}
		System.out.println("sql -> " + sql);
		System.out.println("countSql ->" + countSql);
		
		data = getUntax(sql,countSql);
		return data;
	}

	/**
	 * Inserts a bill with a fresh UUID chr_id, the session's year, region and user, and the next
	 * number from QryMaxID, then adds one relation row per list element. Each retData field read
	 * below must be non-null, because toString() on a null value throws NullPointerException
	 * before the workflow call.
	 */
	public void Add(XMLData retData,List list) throws Exception{
		String chr_id = UUIDRandom.generate();
		String year = SessionUtil.getUserInfoContext().getSetYear();
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
		String create_date = DateTimeUtils.getNowStrDate();
		String create_user = SessionUtil.getUserInfoContext().getUserID();
		String no = QryMaxID();
		
		String adjust_date = escapeSql(retData.get("adjust_date").toString());
		String mid = escapeSql(retData.get("mid").toString());
		String payer = escapeSql(retData.get("payer").toString());
		String payeraccount = escapeSql(retData.get("payeraccount").toString());
		String payerbank = escapeSql(retData.get("payerbank").toString());
		String receiver = escapeSql(retData.get("receiver").toString());
		String receiveraccount = escapeSql(retData.get("receiveraccount").toString());
		String receiverbank = escapeSql(retData.get("receiverbank").toString());
		String countmoney = escapeSql(retData.get("countmoney").toString());
		String adjustmoney = escapeSql(retData.get("adjustmoney").toString());		
		String remark = escapeSql(retData.get("remark").toString());
		String billserial_no = escapeSql(retData.get("billserial_no").toString());
		
		String RCID=null;
		String sIsEnd=null;
		// The workflow INPUT step is registered for the new chr_id before the bill row is
		// inserted.
		XMLData xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"INPUT","UNTAX_FUNDADJUST",chr_id,null,"新增");
		RCID=(String)xmlRtn.get("RCID");		
		sIsEnd=(String)xmlRtn.get("ISEND");	
		String sSql=null;
		try{
			sSql = " insert into untax_fundadjust("
				+ "  chr_id,rg_code,mid,adjust_date,no, payer,payeraccount,payerbank,receiver,receiveraccount,receiverbank,"
				+ " countmoney,adjustmoney,remark, set_year,create_date,create_user,is_deleted,latest_op_date,latest_op_user,billserial_no)"
				+ "  values('"+chr_id+"','"+rg_code+"','"+mid+"','"+adjust_date+"','"+no+"', "
				+ " '"+payer+"','"+payeraccount+"','"+payerbank+"','"+receiver+"','"+receiveraccount+"','"+receiverbank+"', "
				+ " '"+countmoney+"','"+adjustmoney+"','"+remark+"','"+year+"','"+create_date+"',"
				+ " '"+create_user+"','0','"+create_date+"','"+create_user+"','"+billserial_no+"')";
			Log.debug(sSql);
			dao.executeBySql(sSql);
			for(int i=0;i<list.size();i++){
				// Each element has the shape findFundAdjustData returns. Its chr_id is the
				// collection id, listchr_id is the collection detail id, and summoney is stored as
				// money.
				XMLData lData = (XMLData)list.get(i);
				String sCollect_id = escapeSql(lData.get("chr_id").toString());
				String slistchr_id = escapeSql(lData.get("listchr_id").toString());
				String sSummoney = escapeSql(lData.get("summoney").toString());
				String sChr_id = UUIDRandom.generate();
				sSql = " insert into untax_fundadjustrelation("
					+"  chr_id,collect_id,money,fundadjust_id,collectlist_id)"
					+"  values( '"+sChr_id+"', '"+sCollect_id+"','"+sSummoney+"','"+chr_id+"','"+slistchr_id+"') ";
				dao.executeBySql(sSql);				
			}
		}catch(Exception e){
			// Prints the failing statement and rethrows. This method issues no rollback of the
			// statements already executed.
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}		
	}
	//update
	public void Mod(XMLData retData,List list) throws Exception{
		// Rewrites the editable fields of the bill with this chr_id and stamps latest_op_date and
		// latest_op_user. chr_id, no, creation fields and is_deleted are not touched.
		String chr_id = retData.get("chr_id").toString();		
		String latest_op_date = DateTimeUtils.getNowStrDate();
		String latest_op_user = SessionUtil.getUserInfoContext().getUserID();		
		String adjust_date = escapeSql(retData.get("adjust_date").toString());
		String mid = escapeSql(retData.get("mid").toString());
		String payer = escapeSql(retData.get("payer").toString());
		String payeraccount = escapeSql(retData.get("payeraccount").toString());
		String payerbank = escapeSql(retData.get("payerbank").toString());
		String receiver = escapeSql(retData.get("receiver").toString());
		String receiveraccount = escapeSql(retData.get("receiveraccount").toString());
		String receiverbank = escapeSql(retData.get("receiverbank").toString());
		String countmoney = escapeSql(retData.get("countmoney").toString());
		String adjustmoney = escapeSql(retData.get("adjustmoney").toString());		
		String remark = escapeSql(retData.get("remark").toString());
		String billserial_no = escapeSql(retData.get("billserial_no").toString());
		String RCID=null;
		String sIsEnd=null;
		XMLData xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"EDIT","UNTAX_FUNDADJUST",chr_id,null,"修改");
		RCID=(String)xmlRtn.get("RCID");		
		sIsEnd=(String)xmlRtn.get("ISEND");	
		String sSql=null;
		try{
			sSql = " update untax_fundadjust a set "			
				+" adjust_date='"+adjust_date+"', " 
				+" latest_op_date='"+latest_op_date+"', "
				+" latest_op_user='"+latest_op_user+"', "
				+" mid='"+mid+"', "
				+" payer='"+payer+"', "
				+" payeraccount='"+payeraccount+"', "
				+" payerbank='"+payerbank+"',"
				+" receiver='"+receiver+"', "
				+" receiveraccount='"+receiveraccount+"', "
				+" receiverbank='"+receiverbank+"',"
				+" countmoney='"+countmoney+"', "
				+" adjustmoney='"+adjustmoney+"', "
				+" remark='"+remark+"', "
				+" billserial_no='"+billserial_no+"' "
				+" where chr_id='"+escapeSql(chr_id)+"' ";
			Log.debug(sSql);
			dao.executeBySql(sSql);
			// a modify without a new 测算 hands an empty list: the bill keeps its 测算 and its links
			sSql=" delete untax_fundadjustrelation where fundadjust_id='"+escapeSql(chr_id)+"' ";
			if (list.size() > 0) dao.executeBySql(sSql);
			// When list is non-empty, the old links were deleted just above, so the bill ends with
			// exactly these links, each under a new relation chr_id.
			for(int i=0;i<list.size();i++){
				XMLData lData = (XMLData)list.get(i);
				String sCollect_id = escapeSql(lData.get("chr_id").toString());
				String slistchr_id = escapeSql(lData.get("listchr_id").toString());
				String sSummoney = escapeSql(lData.get("summoney").toString());
				String sChr_id = UUIDRandom.generate();
				sSql = " insert into untax_fundadjustrelation("
					+"  chr_id,collect_id,money,fundadjust_id,collectlist_id)"
					+"  values( '"+sChr_id+"', '"+sCollect_id+"','"+sSummoney+"','"+escapeSql(chr_id)+"','"+slistchr_id+"') ";
				dao.executeBySql(sSql);				
			}
		}catch(Exception err){
			System.out.println("sSql : " + sSql);
			throw err;
		}
	}
	//删除IDs 
	public void Del(XMLData retData) throws Exception{
		try{
			UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"DELETE","UNTAX_FUNDADJUST",retData.get("chr_id").toString(),null,"删除");		
	
			String sql =null;
			// Relation rows go before the bill row, so no link is left holding the removed
			// fundadjust_id.
			sql=" delete from untax_fundadjustrelation where fundadjust_id ='"+escapeSql(retData.get("chr_id").toString())+"' ";
			dao.executeBySql(sql);
			sql =" delete  from untax_fundadjust where chr_id='"+escapeSql(retData.get("chr_id").toString())+"' ";
			dao.executeBySql(sql);
			
		}catch(Exception err){
			System.out.println(err.toString());
			throw err;
		}
	}	
	//取下一个单号
	public String QryMaxID() throws Exception {
		String order_num = null;
		List rs = null;
		try {
			String sql = "select nvl(max(no),0)+1 no from untax_fundadjust";
			rs = dao.findBySql(sql);
			order_num = ((HashMap) rs.get(0)).get("no").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return order_num;
	}		
	//方法,封装sql语句,供本类调用
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;		
		List count = null;
		int totalCount = 0;
		try {

			rs = dao.findBySql(sql);
			if (countSql != null && ! countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
				totalCount = Integer.valueOf(((java.util.HashMap) count.get(0)).get("count(*)").toString()).intValue();				
			} 			
			data.add(0, "" + totalCount+"");
			data.add(1, rs);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}
	
	//审批所需的任务信息
	public XMLData getTask(String module_id) throws Exception {
		// Delegates directly to UnTaxWorkFlow.
		return UnTaxWorkFlow.getTask(module_id);
	}
	
	/**
	 * Moves the bill one step forward with NEXT, stores the returned ISEND as isEnd, and records
	 * today's date as checkdate.
	 */
	public void Audited(XMLData retData) throws Exception{
		try{
			String sIsEnd=null;
			String sSql_main="";
			
			XMLData xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"NEXT","UNTAX_FUNDADJUST",retData.get("chr_id").toString(),null,"审核");
			sIsEnd=(String)xmlRtn.get("ISEND");	
			
			sSql_main = " update untax_fundadjust set "
				+ " isEnd='"+sIsEnd+"',checkdate='"+DateTimeUtils.getNowStrDate()+"' "
				+ " where chr_id ='"+escapeSql(retData.get("chr_id").toString())+"'";
			dao.executeBySql(sSql_main);		
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * Reverses an audit with RECALL, stores the new ISEND and blanks checkdate.
	 */
	public void unAudited(XMLData retData) throws Exception{
		try{
			String sIsEnd=null;
			String sSql_main="";
			
			XMLData xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"RECALL","UNTAX_FUNDADJUST",retData.get("chr_id").toString(),null,"反审核");
			sIsEnd=(String)xmlRtn.get("ISEND");	
			
			sSql_main = " update untax_fundadjust set "
				+ " isEnd='"+sIsEnd+"',checkdate='' "
				+ " where chr_id ='"+escapeSql(retData.get("chr_id").toString())+"'";
			dao.executeBySql(sSql_main);		
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	//退回
	public void Back(XMLData retData) throws Exception{	
		String sIsEnd=null;
		String sSql_main="";
		
		XMLData xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"BACK","UNTAX_FUNDADJUST",retData.get("chr_id").toString(),null,"退回");
		sIsEnd=(String)xmlRtn.get("ISEND");	
		
		sSql_main = " update untax_fundadjust set "
			+ " isEnd='"+sIsEnd+"'"
			+ " where chr_id ='"+escapeSql(retData.get("chr_id").toString())+"'";
		dao.executeBySql(sSql_main);		
	}
	
	
	//选择资金清算收入列表
	public List findFundAdjustData(XMLData retData) throws Exception{
		List data = null;
		int pageIndex = 1;
		int pageRows=0;
		String  time_bgn="";
		String  time_end="";			
		String payer="";
		String mk_id="";
		String eid="";
		String main_id="";
		if(retData.get("pageIndex") != null){
			pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
		}
		
		if(retData.get("pageRows") != null){
			pageRows = Integer.parseInt(retData.get("pageRows").toString());
		}
		
		if (retData.get("mk_id")!=null) {
			mk_id=escapeSql(retData.get("mk_id").toString());
		}
		if (retData.get("time_bgn")!=null) {
			time_bgn=escapeSql(retData.get("time_bgn").toString());
		}
		if (retData.get("time_end")!=null) {
			time_end=escapeSql(retData.get("time_end").toString());
		}
		if (retData.get("payer")!=null) {
			payer=escapeSql(retData.get("payer").toString());
		}
		if (retData.get("main_id")!=null) {
			main_id=escapeSql(retData.get("main_id").toString());
		}
		if (retData.get("eid")!=null) {
			eid=escapeSql(retData.get("eid").toString());
		}

	// Each row carries the collection fields plus cd.chargemoney as summoney and cd.chr_id as
	// listchr_id, the keys Add and Mod read from their list elements.
	String sql_p =" select rownum as id,"
				 +"  c.chr_id,"
				 +"  c.set_year,"
				 +"  c.rg_code,"
				 +"  c.create_user, "
				 +"  c.create_date,"
				 +"  c.lastest_op_user,"
				 +"  c.lastest_op_date,"
				 +"  c.bill_no,"
				 +"  c.flow_bill_no,"
				 +"  c.en_id,"
				 +"  c.pm_id,"
				 +"  c.cheque_no,"
				 +"  c.payer,"
				 +"  c.payeraccount,"
				 +"  c.payerbank,"
				 +"  c.makedate,"
				 +"  c.receiverid,"
				 +"  c.receiver,"
				 +"  c.payerid,"
				 +"  c.receiveraccount,"
				 +"  c.receiverbank,"
				 +"  decode(c.isconsign,1,'true','false') isconsign,"
				 +" c.printflag,"
				 +"  c.inputername,"
				 +" decode(c.payflag,1,'true','false') payflag,"  
				 +"  decode(c.returnflag,1,'true','false') returnflag,"  
				 +"  decode(c.eraseflag,1,'true','false') eraseflag,"
				 +"  decode(c.lateflag,1,'true','false') lateflag,"				
				 +"  c.remark,"
				 +"  c.org_type,"
				 +"  c.belong_org,"
				 +"  cd.chargemoney summoney,"
				 +"  cd.chr_id listchr_id "
				 +" from untax_collection c,untax_collectiondetail cd,"
				 +" untax_unit_item itm,ele_income_enterprise e "
				 +" where c.chr_id=cd.main_id and cd.unititem_id=itm.chr_id"
				 +"  and c.en_id=e.chr_id ";
		if(!eid.equals("")){
			sql_p=sql_p+" and e.en_id='"+eid+"' ";
		}
		
		// Unlike the optional filters below, the mk_id condition is always added.
		sql_p=sql_p+" and itm.mk_id='"+mk_id+"' ";
		sql_p=sql_p+" and c.printflag=1 and c.ERASEFLAG=0 and c.CHECKEARNE=1";
		// With main_id, the bill being edited, details already linked to that bill stay selectable
		// and only those linked to other bills are excluded. Without it, a detail linked to any
		// bill is excluded.
		if (main_id!=null&&!main_id.equals("")) {
			sql_p=sql_p+" and cd.chr_id not in(select collectlist_id from untax_fundadjustrelation " 
						+" where fundadjust_id<>'"+main_id+"') ";
		}else {
			sql_p=sql_p+" and cd.chr_id not in("
					 +"select collectlist_id from untax_fundadjustrelation ) ";
		}		 
		//缴款书开具日期
		if (time_bgn!=null&&!time_bgn.equals("")&&time_end!=null&&!time_end.equals("")) {
			sql_p=sql_p+ "and c.makedate between  '"+time_bgn+"' and '"+time_end+"' ";
			} else if (time_bgn!=null&&!time_bgn.equals("")) {
				sql_p=sql_p+ "and c.makedate >= '"+time_bgn+"' ";
			} else if (time_end!=null&&!time_end.equals("")){
				sql_p=sql_p+ "and c.makedate <= '"+time_end+"' ";
			}		
		//缴款单位
		if (payer!=null&&!payer.equals("")) {
			// Matches payer as a substring, e.g. city matches any payer containing city.
			sql_p=sql_p + "and c.payer like '%" +payer+"%'";
		}
		
		sql_p=sql_p+" and cd.chargemoney > 0 ";
		
		System.out.println(sql_p);
		
		String sql ="";		
		
		// Same rownum window as getFundAdjustList, e.g. pageIndex 2 with pageRows 10 keeps ids 11
		// through 20.
		sql =" select p.* from ("+sql_p+" ) p"
			+" where p.id>"+(pageIndex-1)*pageRows+""
			+" and p.id<="+pageIndex*pageRows;
		
		String countSql = " select count(*) from ("+sql_p+" ) p" ;
		
		if(pageIndex == 0){
			pageIndex=1;
		}
		
		data = getUntax(sql,countSql);
		return data;
	}
	
	/**
	 * Returns true when at least one relation row has collect_id equal to Id, meaning some bill
	 * links that collection. A null result list counts as no link.
	 */
	public boolean findisFundAdjustData(String Id) throws Exception{
		try{
		  String sSql=" select * from untax_fundadjustrelation a " 
				 +" where collect_id='"+escapeSql(Id)+"' ";
		  List  list= dao.findBySql(sSql);
		  if(list!=null&&list.size()>0){
			  return true;
		  }else {
			  return false;
		  }
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
