/*
 * Manages income-item applications, stored in untax_incitem, as they move through a workflow; on
 * final confirmation it copies them into the ele_income_item catalogue and builds a unit-item
 * record with its child detail rows. Each state change calls UnTaxWorkFlow.DoWorkFlowSimply with
 * an action (INPUT, DELETE, NEXT, BACK or RECALL), and most of these write the returned ISEND back
 * onto the application row. The SQL is assembled as strings and run through the injected
 * GeneralDAO, which must be set before any method runs. Session values such as user, year and
 * region come from SessionUtil on each call. Confirmation runs one workflow step, then takes
 * either the new path or the change path, and both paths end in doCreateUnitItem using ids that
 * doConfirm generated.
 */
package com.milatec.untax.basedata.income.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.income.ibs.IBS_Income;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The DAO is the only field; every other value is read per call from the arguments or the session
 * context.
 */
public class BS_Income_BO implements IBS_Income {

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Injected through setDao; every data method dereferences it, so it must be set before any of
	 * them is called.
	 */
	private GeneralDAO dao = null;

	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil. String.valueOf turns a null value into the text null rather than throwing.
	 */
	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * For add, stamps a new chr_id, the session year, user and region, create and last-op dates,
	 * and is_deleted 0; for mod, only the last-op date and user. table_name tells the DAO which
	 * mapping to persist through. Returns true whenever it does not throw, including when retData
	 * is null.
	 */
	public boolean saveorUpdateIncomeData(XMLData retData, String method,String module_id) throws Exception {
		if (null != retData){
			if (null != method && method.equalsIgnoreCase("add")) {
				retData.put("chr_id", UUIDRandom.generate());
				retData.put("set_year", SessionUtil.getUserInfoContext().getSetYear());
				retData.put("create_date", DateTimeUtils.getNowStrDate());
				retData.put("create_user", SessionUtil.getUserInfoContext().getUserID());
				retData.put("latest_op_date", DateTimeUtils.getNowStrDate());
				retData.put("is_deleted", "0");
				retData.put("rg_code", SessionUtil.getUserInfoContext().getCurrRegion());
			}
			else if (null != method	&& method.equalsIgnoreCase("mod"))
			{
				retData.put("latest_op_date", DateTimeUtils.getNowStrDate());
				retData.put("latest_op_user", SessionUtil.getUserInfoContext().getUserID());
			}
			retData.put("table_name", "mappingfiles.untax.UntaxIncitem");
			// Only on add is the INPUT workflow step run; it must follow the chr_id assignment and
			// precede the save, so the stored row already carries the workflow's rcid and isend.
			if(method.equals("add"))
			{
				XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(module_id, "INPUT", "UNTAX_INCITEM", retData.get("chr_id").toString(), null,"新增");
				retData.put("rcid", xmlRtn.get("RCID").toString());
				retData.put("isend", xmlRtn.get("ISEND").toString());
			}
			try {
				dao.saveorUpdate(retData);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return true;
	}

	/**
	 * Each entry must carry chr_id and module_id. For each entry the DELETE workflow step runs
	 * before the row is removed from untax_incitem. Processing stops at the first failure, and
	 * entries already handled stay processed.
	 */
	public boolean deleteIncItem(List list) throws Exception {
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				XMLData retData = (XMLData) list.get(i);
				String chr_id = retData.get("chr_id").toString();
				String module_id = retData.get("module_id").toString();
				try {
					UnTaxWorkFlow.DoWorkFlowSimply(module_id, "DELETE","UNTAX_INCITEM", chr_id, null, "删除");
					String sql = "delete untax_incitem where chr_id ='"+ chr_id + "'";
					dao.executeBySql(sql);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return true;
	}

	/**
	 * Returns one page of non-deleted applications whose enterprise (ien_id) is linked to the
	 * given user_code in untax_ienusermanage, filtered by workflow status and an optional extra
	 * condition. Without paging keys it returns page 1 with 20 rows.
	 */
	public List getIncItemList(XMLData xmldata) throws Exception {
		List rs = null;
		int iCurIndex = 1;
		int iRows = 20;
		String sWhere = "";
		String module_id = "";
		String sStatus = "";
		String user_code ="";

		if (xmldata.containsKey("pageindex") && null != xmldata.get("pageindex"))
			iCurIndex = Integer.parseInt(xmldata.get("pageindex").toString());

		if (xmldata.containsKey("pagerows") && null != xmldata.get("pagerows"))
			iRows = Integer.parseInt(xmldata.get("pagerows").toString());

		if (xmldata.containsKey("condition") && null != xmldata.get("condition"))
			sWhere = xmldata.get("condition").toString();

		if (xmldata.containsKey("module_id") && null != xmldata.get("module_id"))
			module_id = xmldata.get("module_id").toString();

		if (xmldata.containsKey("status") && null != xmldata.get("status"))
			sStatus = xmldata.get("status").toString();
		
		if (xmldata.containsKey("user_code") && null != xmldata.get("user_code"))
			user_code = xmldata.get("user_code").toString();

		// Status 000 is widened to the listed set of codes so the workflow filter matches all of
		// them in one query.
		if (sStatus.equals("000"))
			sStatus = "001|002|003|004|101|102|103";

		// Page window by row number: page 3 with 20 rows gives iBgnNum 40 and iEnd 60, so the
		// outer filter keeps ids 41 to 60. countnum carries the total match count on every row for
		// the pager.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEnd = iRows * iCurIndex;

		// The workflow clause is built against alias a and CHR_ID and is appended inside the inner
		// query, so rownum counts only rows that already pass the workflow filter.
		String sWorkWhere = UnTaxWorkFlow.getSqlWhere(module_id, sStatus,
				"UNTAX_INCITEM", "CHR_ID", "a");
		StringBuffer sbfSql = new StringBuffer("select ");
		sbfSql.append(" a.* ");
		sbfSql.append(" from(");
		sbfSql.append("select count(*) over(order by 1) countnum, rownum id,a.chr_id,a.set_year,a.create_date,a.create_user,a.latest_op_date, ");
		sbfSql
				.append("a.is_deleted,a.ien_id,a.chr_code,a.chr_name, ");
		// When enable_usedate is 1, begin_time and end_time come back blank instead of the stored
		// values.
		sbfSql
				.append("a.itemsort_id,a.chargekind_id,decode( a.enable_usedate,1,'',a.begin_time)  begin_time, decode( a.enable_usedate,1,'',a.end_time) end_time,a.remark,a.keyword,a.measure,a.file_id,a.oldunititem_id,a.newunititem_id,a.rcid,a.isend,a.parent_id, ");
		sbfSql
				.append("a.is_effect,a.rg_code,a.latest_op_user,a.old_chr_id,a.FEESTANDARDTYPE,a.uplimit,a.lowlimit,a.ancestor_id,a.bs_id,a.feelicencecode,a.feelicencecode_ismod,a.file_no, ");
		// is_new 1 is shown as one label and any other value as the label that doConfirm checks to
		// pick the change path; the creator shows as user code joined to user name.
		sbfSql
				.append("decode( a.is_new,1,'新增申请','变更申请')  is_new,a.enable_usedate ,b.user_code||''||b.user_name create_username ");
		sbfSql.append("from untax_incitem a,sys_user b ");
		sbfSql
				.append("where  a.is_deleted = 0 and a.create_user = b.USER_ID and a.ien_id  in (select i.ien_id from untax_ienusermanage  i ,sys_user u  where i.user_id=u.user_id and u.user_code ='"+user_code+"')"); 
		sbfSql.append(sWorkWhere);
		sbfSql.append(") a where 1=1 ");
		
		// The extra condition is applied in the outer query, so it must refer to columns through
		// the inner select's alias a.
		if (!sWhere.equals("")) {
			       sbfSql.append(" and " + sWhere);
		}
		sbfSql.append(" and  a.id >").append(iBgnNum).append(" and a.id<=")
				.append(iEnd);
		
		try {
			rs = dao.findBySql(sbfSql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	/**
	 * Advances each listed application one NEXT step and stores the ISEND the workflow returns on
	 * its row. Each entry needs chr_id and module_id, and the first failure stops the loop and is
	 * rethrown.
	 */
	public String audit(List list)throws Exception
	{
		String chrcode ="";
		try {
			if (null != list && list.size() > 0) {

				for (int i = 0; i < list.size(); i++) {
					XMLData xmldata = (XMLData) list.get(i);
					String chr_id = xmldata.get("chr_id").toString();
						{
							XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(xmldata.get("module_id").toString(),
									"NEXT", "UNTAX_INCITEM", chr_id, "", "审核");
							// Writing ISEND back keeps the row's isend column in step with the
							// workflow after the advance.
							String sql = "update untax_incitem set isend='"+ xmlRtn.get("ISEND").toString()+
									"' where chr_id ='"
									+ chr_id + "'";
							dao.executeBySql(sql);
						}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return chrcode;
	}
	
	/**
	 * Copies an approved application into ele_income_item under the new id in item_chr_id, marked
	 * enabled and as a leaf, with level_num one more than the parent's; e.g. a parent at level 2
	 * gives 3, and a parent with no level_num gives 2. Returns the chr_code that was written.
	 */
	private String doAddItem(XMLData data) throws Exception
	{
		String set_year = SessionUtil.getUserInfoContext().getSetYear();

		String chr_id = data.get("item_chr_id").toString();
		String create_date = DateTimeUtils.getNowStrTime();
		String create_user = SessionUtil.getUserInfoContext().getUserID();
		String latest_op_date = DateTimeUtils.getNowStrTime();
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
	    String chr_code =data.get("chr_code").toString();
		try
		{
		 // keyword, measure and remark fall back to a single space when absent; the other values
		 // go through sqlText.
		 String sSql = "insert into ele_income_item (set_year,chr_id,chr_code,chr_name,create_date,create_user,latest_op_date,is_deleted,itemsort_id,chargekind_id,begin_time,end_time,rg_code,enabled,level_num,is_leaf,parent_id,disp_code,keyword,uplimit,lowlimit,measure,remark,FEESTANDARDTYPE,enable_usedate,in_bs_id)" +
		 		"  values ('"+set_year+"','"+sqlText(chr_id)+"','"+sqlText(chr_code)+"','"
		 		+sqlText(data.get("chr_name"))+"','"+create_date+"','"+create_user+"','"+latest_op_date+"','"+"0"+"','"
		 		+sqlText(data.get("itemsort_id"))+"','"+sqlText(data.get("chargekind_id"))+"','"+sqlText(data.get("begin_time"))+"','"+sqlText(data.get("end_time"))+"','"
		 		+rg_code+"','"+"1"+"',"+"(select nvl(level_num,1)+1 from ele_income_item a where is_deleted=0 and chr_id='"+sqlText(data.get("parent_id"))+"')" +",'"+
		 		"1"+"','"
		 		+sqlText(data.get("parent_id"))+"','"+sqlText(chr_code)+"','"+sqlText(data.get("keyword")==null?" ":data.get("keyword"))+"','"+sqlText(data.get("uplimit"))+"','"+sqlText(data.get("lowlimit"))+"','"+
		 		sqlText(data.get("measure")==null?" ":data.get("measure"))+"','"+sqlText(data.get("remark")==null?" ":data.get("remark"))+
		 		"','"+sqlText(data.get("feestandardtype"))+"','"+sqlText(data.get("enable_usedate"))+"','"+sqlText(data.get("in_bs_id"))+"')";
		dao.executeBySql(sSql);
		// The application row is matched by its own chr_id, while the catalogue row was written
		// under item_chr_id, so these are two different ids.
		String sql2 = "update untax_incitem t set t.chr_code ='"+sqlText(chr_code)+"' where t.chr_id ='"+sqlText(data.get("chr_id"))+"'";
		dao.executeBySql(sql2);
		// Must run after the insert so the new row's parent is flagged as no longer a leaf.
		doUpdateItemdata();
		return chr_code;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	
	}
	
	/**
	 * Applies an approved change. It closes the predecessor item named by ancestor_id on the day
	 * before the new begin time, inserts the replacement under item_chr_id with ancestor_id
	 * recorded, and refreshes the leaf flags. It then compares the begin time with the old unit
	 * item's end_time to decide whether to soft-delete that unit item.
	 */
	private void doChange(XMLData data) throws Exception
	{
		
		String latest_Op_User = SessionUtil.getUserInfoContext().getUserID();
		String latest_Op_Date = DateTimeUtils.getNowStrDate();
		
		String set_year = SessionUtil.getUserInfoContext().getSetYear();
		String chr_id = data.get("item_chr_id").toString();
		String create_date = DateTimeUtils.getNowStrTime();
		String create_user = SessionUtil.getUserInfoContext().getUserID();
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
		
		// With no begin_time, the current time serves both as the cut-off for the predecessor and
		// in the later end_time comparison.
		String bg_time = "";
		if(null!=data.get("begin_time"))
		{
			 bg_time = data.get("begin_time").toString();
		}
		else
		{
			 bg_time = DateTimeUtils.getNowStrTime();
		 }
		String new_end_time ="";
		try
		{
		  // The begin time is parsed with the default-locale date format, moved one day back and
		  // written as yyyy-MM-dd; e.g. a begin on the first of a month closes the predecessor on
		  // the last day of the previous month. Text not in that format makes parse throw, and the
		  // change is not applied.
		  new_end_time = DateTimeUtils.DateToString(DateTimeUtils.addDays(DateFormat.getDateInstance().parse(bg_time), -1), "yyyy-MM-dd");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		try
		{
			String sSql = " update ele_income_item  set latest_op_user ='"+latest_Op_User+"',"+" latest_op_date ='"+latest_Op_Date+"',"+" end_time ='"+
			 new_end_time+"' where chr_id ='"+data.get("ancestor_id")+"'";
			dao.executeBySql(sSql);
			String sql3 = "insert into ele_income_item (set_year,chr_id,chr_code,chr_name,create_date,create_user,latest_op_date,is_deleted,itemsort_id,chargekind_id,begin_time,end_time,rg_code,enabled,level_num,is_leaf,parent_id,disp_code,keyword,uplimit,lowlimit,ancestor_id,measure,remark,feestandardtype,enable_usedate)" +
 		      "  values ('"+set_year+"','"+chr_id+"','"+sqlText(data.get("chr_code"))+"','"
 		       +sqlText(data.get("chr_name"))+"','"+create_date+"','"+create_user+"','"+latest_Op_Date+"','"+"0"+"','"+
 		       data.get("itemsort_id")+"','"+data.get("chargekind_id")+"','"+data.get("begin_time")+"','"+data.get("end_time")+"','"+
 		       rg_code+"','"+"1"+"',(select nvl((select nvl(level_num,1)+1 from ele_income_item a where is_deleted=0 and chr_id='"+data.get("parent_id")+"'),1)" +" from dual" +"),'"+
 		      "1"+"','"
 		       +data.get("parent_id")+"','"+sqlText(data.get("chr_code"))+"','"+sqlText(data.get("keyword")==null?"":data.get("keyword"))+"','"+data.get("uplimit")+"','"+data.get("lowlimit")+"','"+
 		       data.get("ancestor_id")+"','"+sqlText(data.get("measure")==null?"":data.get("measure"))+"','"+sqlText(data.get("remark")==null?" ":data.get("remark"))+"','"+data.get("feestandardtype")+"','"+data.get("enable_usedate")+"')";
 		     dao.executeBySql(sql3);
 		     doUpdateItemdata();
 		     // temp is empty when no unit item matched oldunititem_id, so containsKey fails and
 		     // nothing is deleted. Otherwise the old unit item is soft-deleted unless its end_time
 		     // falls strictly before the new begin time.
 		     XMLData temp= doSelectUnitItemEndTime(data);
 		     if(null!=temp&&temp.containsKey("end_time"))
 		     {
 		    	if(temp.get("end_time").toString()!=null)
 		    	{
 		    		// Both values go through the same default-locale date parser, so the stored
 		    		// end_time must come back in that format for the comparison to run.
 		    		Date end_time =DateFormat.getDateInstance().parse(temp.get("end_time").toString());
 		    		Date begin_time =DateFormat.getDateInstance().parse(bg_time);
 		    		if(end_time.compareTo(begin_time)<0)
 		    		{
 		    			return;
 		    		}
 		    	}
 		      doDeleteUnitItem(data);
 		     }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Returns the first row of the end_time lookup for oldunititem_id, or an empty XMLData when
	 * none matches, so the caller tests keys rather than null.
	 */
	private XMLData doSelectUnitItemEndTime(XMLData data)throws Exception
	{
		List list = new ArrayList();
		XMLData temp = new XMLData();
		try
		{
		String sql = "select end_time from untax_unit_item where chr_id  ='"+data.get("oldunititem_id")+"'";
		list = dao.findBySql(sql);
		if(null!=list&&list.size()>0)
		{
			temp =(XMLData)list.get(0);
		}
		return temp;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Recomputes is_leaf over every non-deleted ele_income_item row: 0 where a non-deleted child
	 * points to it through parent_id, 1 otherwise. It rewrites the whole table, not only the rows
	 * just inserted, and sql1 and sql2 together cover every non-deleted row.
	 */
	private void doUpdateItemdata()throws Exception
	{
		try{
		String sql1 ="update ele_income_item a set a.is_leaf=0 where exists(select null from ele_income_item b where b.parent_id=a.chr_id and b.is_deleted<>1) and a.is_deleted<>1";
		String sql2 ="update ele_income_item a set a.is_leaf=1 where not exists(select null from ele_income_item b where b.parent_id=a.chr_id and b.is_deleted<>1) and a.is_deleted<>1";
		dao.executeBySql(sql1);
		dao.executeBySql(sql2);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Soft-deletes the unit item named by oldunititem_id by setting is_deleted to 1 and stamping
	 * the session user and current date.
	 */
	private void doDeleteUnitItem(XMLData data) throws Exception 
	{
		String latest_Op_User = SessionUtil.getUserInfoContext().getUserID();
		String latest_Op_Date = DateTimeUtils.getNowStrDate();
		try{
		String sSql = " update untax_unit_item  set lastest_op_user ='"+latest_Op_User+"',"+" lastest_op_date ='"+latest_Op_Date+"',"+" is_deleted = 1 where chr_id ='"
		+data.get("oldunititem_id")+"' ";
		dao.executeBySql(sSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Sends each listed application back one step, passing its ien_id to the workflow, and stores
	 * the returned ISEND on its row. Each entry needs module_id, chr_id and ien_id.
	 */
	public void back(List list) throws Exception {
		
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				XMLData temp = (XMLData) list.get(i);
				
				XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(temp.get("module_id").toString(),
						"BACK", "UNTAX_INCITEM",temp.get("chr_id").toString(),
						temp.get("ien_id").toString(),"退回");// 将需要退回的单据状态进行更改
				String sIsEnd = (String) xmlRtn.get("ISEND"); // 这张单子处于的处理阶段，是否结束审核，重要！
				String sSql_main = " update UNTAX_INCITEM set  isEnd='"+sIsEnd+ "' where chr_id ='"
						+ temp.get("chr_id").toString() + "'";
				dao.executeBySql(sSql_main);
			}
		}
		
	}
	
	/**
	 * Recalls an application one step only when a row with that chr_id exists; otherwise it
	 * returns false without calling the workflow. A null entity id is passed to the workflow,
	 * unlike back, which passes ien_id.
	 */
	public boolean unAudited(XMLData xmlData) throws Exception
	{
		String chr_id = (String)xmlData.get("chr_id");
		String sql = "select * from untax_incitem where chr_id = '"+chr_id+"'";
		List list = new ArrayList();
		try
		{
		 list = dao.findBySql(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
		if(null!=list&&list.size()>0)
		{
			String en_id = null;

			String	MoudleID = (String)xmlData.get("module_id");
			XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID,
					"RECALL", "UNTAX_INCITEM",chr_id,
					en_id,"反审核");// 将需要退回的单据状态进行更改
			String sIsEnd = (String) xmlRtn.get("ISEND"); // 这张单子处于的处理阶段，是否结束审核，重要！
			String sSql_main = " update UNTAX_INCITEM set  isEnd='"+sIsEnd+ "' where chr_id ='" + chr_id + "'";
			dao.executeBySql(sSql_main);
			return true;
		}
		return false;
	}
	
	/**
	 * Delegates to UnTaxWorkFlow.getTask; the initial empty XMLData is replaced by whatever that
	 * call returns.
	 */
	public XMLData getTask(String module_id) throws Exception
	{
		
		XMLData tempdata = new XMLData();
		try{
		tempdata = UnTaxWorkFlow.getTask(module_id);
		return tempdata;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Lists the catalogue items in effect for an enterprise by joining ele_income_item with its
	 * non-deleted unit items whose isend is 1 for that ien_id. A unit item counts only when the
	 * current time string lies between its begin_time and end_time, compared as stored values. The
	 * unit item's chr_id is returned as oldunititem_id, the key that doChange reads.
	 */
	public List getENItems(String ien_id)throws Exception {
		List list = new ArrayList();
		String now_time = DateTimeUtils.getNowStrTime();
		String sSql = "select t.*,u.ien_id,u.chr_id oldunititem_id from ele_income_item t ,untax_unit_item u "+
			"where t.chr_id = u.item_id and u.is_deleted=0  and u.isend=1 and u.ien_id ='"
			+ien_id+"'"+" and '"+now_time+"' between u.begin_time  and u.end_time ";
		try{
		list = dao.findBySql(sSql);
		return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Fetches the catalogue item that a change replaces, by ancestor_id. Returns null when data or
	 * its ancestor_id is null; otherwise returns the matching rows, which may be empty.
	 */
	public List getBeChgedItem(XMLData data) throws Exception {
		if(null!=data&&data.get("ancestor_id")!=null){
		String ancestor_id = data.get("ancestor_id").toString();	
		String sql = "select * from ele_income_item t where t.chr_id ='"+ancestor_id+"'";
		List list = new ArrayList();	
		try{
		list = dao.findBySql(sql);
		return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		}
		return null;
	}

	/**
	 * Final approval. Generates the ids for the new catalogue item and unit item into data, runs
	 * one NEXT step and stores ISEND, then branches on is_new. is_new must hold the label text
	 * that getIncItemList produces, because a raw value never equals the label and so always takes
	 * the new path. Returns false only when data is null.
	 */
	public boolean doConfirm(XMLData data,String module_id)throws Exception {
		if(null!=data)
		{
			try{
			// The ids are set before branching because doAddItem and doChange read item_chr_id,
			// and doCreateUnitItem reads both ids.
			String item_chr_id = UUIDRandom.generate();
			data.put("item_chr_id", item_chr_id);
			
			String unit_item_chr_id = UUIDRandom.generate();
			data.put("unit_item_chr_id", unit_item_chr_id);
		
			String chr_id = data.get("chr_id").toString();
			
			XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(module_id,
					"NEXT", "UNTAX_INCITEM", chr_id, "","审核");
			
			String sql = "update untax_incitem set isend='"+ xmlRtn.get("ISEND").toString()+
			"' where chr_id ='"
			+ chr_id + "'";
			dao.executeBySql(sql);
			
			if("变更申请".equalsIgnoreCase(data.get("is_new").toString()))
			{
				
				doChange(data,module_id);
			}
			else
			{
				doNew(data,module_id);
			}
			return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		return false;
	}
	
	/**
	 * New path: the catalogue row comes first, then the unit item that points to it through
	 * item_chr_id.
	 */
	private void doNew(XMLData data,String module_id) throws Exception
	{
		doAddItem(data);
		doCreateUnitItem(data,module_id);
	}
	
	/**
	 * Change path: the one-argument doChange closes and replaces the catalogue item. Its early
	 * return skips only the unit-item soft delete, so the new unit item is still created here.
	 */
	private void doChange(XMLData data,String module_id) throws Exception
	{
		
		doChange(data);
		doCreateUnitItem(data,module_id);
	}
	
	
	
	/**
	 * Builds the untax_unit_item record under unit_item_chr_id, linked to the new catalogue item
	 * and carrying the application's enterprise, period and limits, with isend 1 and an empty
	 * rcid. Each optional child list found in data is written first under the same id, and the
	 * main record is saved last.
	 */
	private void doCreateUnitItem(XMLData data,String module_id) throws Exception 
	{
		XMLData xmldata = new XMLData();
		// table_name selects the mapping the DAO persists through, as in saveorUpdateIncomeData.
		xmldata.put("table_name", "mappingfiles.untax.UntaxUnitItem");
	    
		String id = data.get("unit_item_chr_id").toString();
		
		String set_year = SessionUtil.getUserInfoContext().getSetYear();
		
		String create_User = SessionUtil.getUserInfoContext().getUserID();
		
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
		
		String create_date = DateTimeUtils.getNowStrDate();
		String latest_Op_User = SessionUtil.getUserInfoContext().getUserID();
		
		xmldata.put("chr_id",id);
		xmldata.put("set_year",set_year);
		xmldata.put("create_user",create_User);
		xmldata.put("rg_code",rg_code);
		xmldata.put("create_date",create_date);
		xmldata.put("latest_op_user",latest_Op_User);
		xmldata.put("latest_op_date",create_date);
		xmldata.put("is_deleted","0");
		xmldata.put("rcid","");
		xmldata.put("isend","1");
		xmldata.put("item_id",data.get("item_chr_id"));
		xmldata.put("ien_id",data.get("ien_id"));
		xmldata.put("bs_id",data.get("bs_id"));
		xmldata.put("mk_id",data.get("mk_id"));
		xmldata.put("begin_time",data.get("begin_time"));
		xmldata.put("end_time",data.get("end_time"));
		
		xmldata.put("uplimit",data.get("uplimit"));
		xmldata.put("lowlimit",data.get("lowlimit"));
		xmldata.put("enabled","1");
		xmldata.put("feestandardtype",data.get("feestandardtype"));
		xmldata.put("account_id",data.get("account_id"));
		xmldata.put("chargekind_id",data.get("chargekind_id"));
		xmldata.put("enable_usedate",data.get("enable_usedate"));
		
		// containsKey tests only presence, so a key mapped to null still reaches a helper, and
		// each helper skips a null list.
		if(data.containsKey("billform"))
		{
			List billform = (List)data.get("billform");
			doCreateBillFrom(id,billform);
		}
		
		if(data.containsKey("accredit"))
		{
			List accredit = (List)data.get("accredit");
			doCreateAccredit(id,accredit);
		}
		
		if(data.containsKey("bankinfo"))
		{
			List bankinfo = (List)data.get("bankinfo");
			doCreateBankinfo(id,bankinfo); 
		}
		if(data.containsKey("level_list"))
		{
			List levediv = (List)data.get("level_list");
			doCreatelevedivinfo(id,levediv,data);
		}
		if(data.containsKey("wholeAllot_list"))
		{
			List wholeAllot_list = (List)data.get("wholeAllot_list");
			doCreateWholeAllot(id,wholeAllot_list);
			
		}
		if(data.containsKey("filePoof"))
		{
			List filePoof = (List)data.get("filePoof");
			doCreateFileProof(id,filePoof);
		}
		if(data.containsKey("userInfo"))
		{
			List userInfo = (List)data.get("userInfo");
			doCreateUserInfo(id,userInfo);
			
		}
		String isend = "1";		
		String sql2 = "update untax_unit_item set isend='"+isend+"' where chr_id ='"+id+"'";	
		try{
			dao.saveorUpdate(xmldata);
			dao.executeBySql(sql2);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
	}

    /**
     * Inserts every bill-form row in one statement. Each entry becomes a select from dual, the
     * selects are joined by union all into the inline view b, and chr_id is filled from newid;
     * with two entries the view reads (select … from dual union all select … from dual) b. The
     * last entry is appended outside the loop to close the view, so the list needs at least one
     * entry. last_ver gets the current time.
     */
    private void doCreateBillFrom(String id,List list)throws Exception
	{
		if(null!=id&&list!=null)
		{
		    StringBuffer sqlb = new StringBuffer();
		    sqlb.append(" (");
		    
		    for(int i=0;i<list.size()-1;i++)
			{ 
				sqlb.append(" select '"+((XMLData)list.get(i)).get("billtype_id"))
				.append("' billtype_id,'")
				.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
				.append(id).append("' main_id " +
						"  from dual union all"); 
			}
		    int i = list.size()-1;
		    	sqlb.append(" select '"+((XMLData)list.get(i)).get("billtype_id"))
		    	.append("' billtype_id,'")
			.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
			.append(id).append("' main_id " +
						" from dual) b ");
		    
		    String insersql ="insert into untax_unititem_billform (chr_id,main_id,billtype_id,order_num,last_ver)"+
		    "select newid ,b.main_id,b.billtype_id,b.order_num ,'"+DateTimeUtils.getNowStrTime()+"'"+"from "+ sqlb.toString();
		    	try
		    	{
		    		dao.executeBySql(insersql);
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    		throw e;
		    	}
		}

	}
    
	/**
	 * Uses the same union-all build as doCreateBillFrom. zs_address and remark go through
	 * Util.UIValueToDBValue with an empty default, while user_id and order_num are inserted as
	 * given.
	 */
	private void doCreateUserInfo(String id,List list)throws Exception
	{
		if(null!=id&&list!=null)
		{
		    StringBuffer sqlb = new StringBuffer();
			sqlb.append(" (");

			for(int i=0;i<list.size()-1;i++)
			{ 
				sqlb.append(" select '"+((XMLData)list.get(i)).get("user_id"))
				.append("' user_id,'")
				.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
				.append(Util.UIValueToDBValue(((XMLData)list.get(i)).get("zs_address"),"")).append("' zs_address ,'")
				.append(id).append("' main_id ,'")
				.append(Util.UIValueToDBValue(((XMLData)list.get(i)).get("remark"),"")).append("' remark " +
						" from dual union all"); 
			}
			 int i = list.size()-1;
		    sqlb.append(" select '"+((XMLData)list.get(i)).get("user_id"))
			 .append("' user_id,'")
			 .append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
			 .append(Util.UIValueToDBValue(((XMLData)list.get(i)).get("zs_address"),"")).append("' zs_address ,'")
			 .append(id).append("' main_id ,'")
			 .append(Util.UIValueToDBValue(((XMLData)list.get(i)).get("remark"),"")).append("' remark  from dual) b ");
		    
		    String insersql ="insert into untax_unititem_userinfo(  chr_id   ,main_id  ,user_id     ,order_num   ,zs_address  ,remark  )"+
		    "select newid ,b.main_id,b.user_id,b.order_num,b.zs_address,b.remark from "+sqlb.toString();
		    	try
		    	{
		    		dao.executeBySql(insersql);
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    		throw e;
		    	}
		}
	}
    
    /**
     * Uses the same union-all build for file proofs, without a last_ver column; the last entry
     * again closes the view, so the list must not be empty.
     */
    private void doCreateFileProof(String id,List list)throws Exception
	{
		if(null!=id&&null!=list)
		{
		    StringBuffer sqlb = new StringBuffer();
		    sqlb.append(" (");
		    for(int i=0;i<list.size()-1;i++)
			{ 
			    sqlb.append(" select '"+((XMLData)list.get(i)).get("fileproof_id"))
			    .append("' FILEPROOF_ID,'")
				.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
				.append(id).append("' main_id " +
						" from dual union all");
			}
			int i = list.size()-1;
			sqlb.append(" select '"+((XMLData)list.get(i)).get("fileproof_id"))
				.append("' FILEPROOF_ID,'")
				.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
				.append(id).append("' main_id " +
					"  from dual) b");
			String insertsql ="insert into untax_unititem_fileproof (chr_id,main_id,FILEPROOF_ID,order_num)  " +
					"select newid,b.main_id,b.FILEPROOF_ID,b.order_num from "+sqlb.toString();
		    try
		    {
		    	dao.executeBySql(insertsql);
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    	throw e;
		    }
		}
	}
    
    /**
     * Uses the same union-all build, but an empty list writes nothing. Each row carries its row
     * and column position, limits, allot code and scale value as text literals.
     */
    private void doCreateWholeAllot(String id,List list)throws Exception
	{
		if(null!=id&&null!=list&&list.size()>0)
		{
		    StringBuffer sqlb = new StringBuffer();
		    sqlb.append(" (");
		    for(int i=0;i<list.size()-1;i++)
			{ 
			    sqlb.append(" select '"+((XMLData)list.get(i)).get("row_num"))
			    .append("' row_num,'")
			    .append(((XMLData)list.get(i)).get("col_num")).append("' col_num ,'")
				.append(((XMLData)list.get(i)).get("uplimit")).append("' uplimit ,'")
				.append(id).append("' main_id ,'")
			    .append(((XMLData)list.get(i)).get("lowlimit"))
			    .append("' lowlimit ,'")
			    .append(((XMLData)list.get(i)).get("wl_allot_code"))
			    .append("'  wl_allot_code,'")
				.append(((XMLData)list.get(i)).get("scale_value"))
				.append("' scale_value from dual union all");
			}
			int i = list.size()-1;
			sqlb.append(" select '"+((XMLData)list.get(i)).get("row_num"))
				.append("' row_num ,'")
				.append(((XMLData)list.get(i)).get("col_num")).append("' col_num ,'")
				.append(((XMLData)list.get(i)).get("uplimit")).append("' uplimit ,'")
				.append(id).append("' main_id ,'")
				.append( ((XMLData)list.get(i)).get("lowlimit"))
			    .append("' lowlimit ,'")
			    .append(((XMLData)list.get(i)).get("wl_allot_code"))
			    .append("'  wl_allot_code,'")
				.append(((XMLData)list.get(i)).get("scale_value"))
				.append("' scale_value from dual");
			sqlb.append(" ) b");
			String insertsql =" insert into untax_unititem_whole_allot "+
			"(chr_id ,main_id ,row_num,col_num ,uplimit ,lowlimit,wl_allot_code,scale_value ) "+
			"select newid,b.main_id,b.row_num,b.col_num,b.uplimit,b.lowlimit,b.wl_allot_code,b.scale_value  from "+sqlb.toString();
		    try
		    {
		    	dao.executeBySql(insertsql);
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    	throw e;
		    }
		}
	}
	
	/**
	 * Writes one level_div header from the top-level is_auto and div_mode values, keyed to the
	 * unit item id, then one detail row per list entry. Each detail's parent_id is the unit item
	 * id, the same value as the header's main_id. The header goes first, and a null or empty list
	 * writes neither.
	 */
	private void doCreatelevedivinfo(String id,List list,XMLData data) throws Exception
	{
	  if(null!=id&&null!=list&&list.size()>0&&null!=data)
	  {
		  String insertsql1 = " insert into untax_unititem_level_div(chr_id,main_id,is_auto,div_mode,last_ver) "+
		    "select newid,'"+id+"','"+data.get("is_auto")+"','"+data.get("div_mode")+"','"+DateTimeUtils.getNowStrTime()+"'"+" from dual";
		    
		    StringBuffer sqlb = new StringBuffer();
		    sqlb.append(" (");
		    for(int i=0;i<list.size()-1;i++)
			{ 
			    sqlb.append(" select '"+((XMLData)list.get(i)).get("td_allot_id"))
			    .append("' td_allot_id,'")
			    .append(id).append("'").append(" parent_id, '")
			    .append(((XMLData)list.get(i)).get("order_num")).append("'").append(" order_num ,'")
				.append(((XMLData)list.get(i)).get("value")).append("' value from dual union all");
			}
		    	sqlb.append(" select '"+((XMLData)list.get(list.size()-1)).get("td_allot_id")).append("' td_allot_id ,'")
				.append(id).append("'").append(" parent_id ,'")
				.append(((XMLData)list.get(list.size()-1)).get("order_num")).append("'")
				.append(" order_num ,'")
				.append(((XMLData)list.get(list.size()-1)).get("value")).append("' value from dual");
			sqlb.append(" ) b");
			
		    String insertsql2 =" insert into untax_unititem_level_detail"+
			    "(chr_id,parent_id,td_allot_id,value,order_num,last_ver) "+
			    "select newid,b.parent_id,b.td_allot_id,b.value,b.order_num ,'"+DateTimeUtils.getNowStrTime()+"'"+" from "+sqlb.toString();
		    try
		    {
		    	dao.executeBySql(insertsql1);
		    	dao.executeBySql(insertsql2);
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    	throw e;
		    }
	  }
	}
	
	/**
	 * Each entry's chr_id is stored as account_id in untax_unititem_bank, using the union-all
	 * build of doCreateBillFrom, so the list must hold at least one entry.
	 */
	private void doCreateBankinfo(String id,List list)throws Exception
	{
		if(null!=id&&null!=list)
		{
		    StringBuffer sqlb = new StringBuffer();
		    sqlb.append(" (");
		    
		    for(int i=0;i<list.size()-1;i++)
			{ 
				sqlb.append(" select '"+((XMLData)list.get(i)).get("chr_id"))
				.append("' account_id,'")
				.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
				.append(id).append("' main_id " +
						" from dual union all"); 
			}
		    int i = list.size()-1;
		    	sqlb.append(" select '"+((XMLData)list.get(i)).get("chr_id"))
		    	.append("' account_id,'")
			.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
			.append(id).append("' main_id " +
						"  from dual) b");
		    
		    String insertsql ="insert into untax_unititem_bank (chr_id,main_id,account_id,order_num,last_ver)" +
		    		"  select newid,b.main_id,b.account_id,b.order_num ,'"+DateTimeUtils.getNowStrTime()+"' from "+ sqlb.toString();
		    	try
		    	{
		    		dao.executeBySql(insertsql);
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    		throw e;
		    	}
		}
	  
	}
	
	/**
	 * Each entry's chr_id is stored as unit_id in untax_unititem_accredit, using the same
	 * union-all build, so the list must hold at least one entry.
	 */
	private void doCreateAccredit(String id,List list)throws Exception
	{
	    
		if(null!=id&&null!=list)
		{
		    StringBuffer sqlb = new StringBuffer();
		    sqlb.append(" (");
		    for(int i=0;i<list.size()-1;i++)
			{ 
			    sqlb.append(" select '"+((XMLData)list.get(i)).get("chr_id"))
				.append("' unit_id,'")
				.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
					.append(id).append("' main_id "+
						" from dual union all");
			}
		    int i = list.size()-1;
		    	sqlb.append(" select '"+((XMLData)list.get(i)).get("chr_id")).append("' unit_id,'")
			.append(((XMLData)list.get(i)).get("order_num")).append("' order_num ,'")
			.append(id).append("' main_id   from dual) b");
		   
		    String insertsql ="insert into untax_unititem_accredit (chr_id,main_id,unit_id,order_num,last_ver)"+
 			 "  select newid,b.main_id,b.unit_id,b.order_num, '"+DateTimeUtils.getNowStrTime()+"'"+" from "+ sqlb.toString();
		    	try
		    	{
		    		dao.executeBySql(insertsql);
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    		throw e;
		    	}
		  }
	  
	}

	/**
	 * Runs a NEXT step itself, so calling it advances the application, then reports whether the
	 * returned ISEND is 1. Unlike audit and doConfirm, it does not write ISEND back to the row.
	 */
	public boolean isEnd(XMLData data, String moduele_id) throws Exception 
	{
		String chr_id = data.get("chr_id").toString();
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(moduele_id,
				"NEXT", "UNTAX_INCITEM", chr_id, "","审核");
		
	   if(xmlRtn.get("ISEND").toString().equalsIgnoreCase("1"))
		   return true;
	   
	   else return false;
		 
	}

	/**
	 * Returns the first untax_ienusermanage row for the session user, which holds ien_id. With
	 * several linked enterprises, which row comes first depends on the database, since no ordering
	 * is given. Any exception in the lookup is printed and yields null, the same result as no
	 * match.
	 */
	public XMLData getDefaultUserEnterprise() throws Exception {
		String sql="";
		try {
			sql="select ien_id from untax_ienusermanage \n"+
				" where user_id="+
				"'"+SessionUtil.getUserInfoContext().getUserID()+"'";
			List lstDb = dao.findBySql(sql);
			if(null==lstDb||lstDb.size()<=0)
				return null;
			return (XMLData)lstDb.get(0);			
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
		
	}
	
	
}
