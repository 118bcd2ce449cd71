/*
 * Reads and writes rows of the untax_item table through an injected GeneralDAO, either by building
 * SQL strings for findBySql/executeBySql or by handing XMLData column maps to saveorUpdate. Insert
 * and modify stamp the session user, region and time onto the map, and set level_num to one more
 * than the parent's, which they read through getItemByID. Listing runs getTotalCount on the
 * unpaged SQL, stores paging with setPageInfo, then calls queryBySql, which reads and then resets
 * the shared page_index/page_count fields, so that order matters. Global.loginmode 0 uses rownum
 * subqueries; any other value uses "into #temp" temporary-table SQL. Updata imports items by
 * comparing last_ver timestamps and then deleting and reinserting rows through DelRecode and
 * PutinItemByID.
 */
package com.milatec.untax.basedata.itemmanage.bs;

import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.itemmanage.ibs.IBS_Item;
import com.milatec.untax.util.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Paging state lives on the instance and every queryBySql call resets it, so each paged query must
 * set it first.
 */
public class BS_Item_BO implements IBS_Item{
	/**
	 * Injected through setDao; every query and update goes through it.
	 */
	private GeneralDAO dao = null;
	/**
	 * One-based page number; queryBySql returns all rows unpaged when it is below 1.
	 */
	private int page_index;// 当前页
	/**
	 * Zero means "use the session page size", see getPageCount.
	 */
	private int page_count;// 页大小


	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Turns a value into a SQL literal, doubling embedded quotes, e.g. O'Neil gives 'O''Neil';
	 * null gives the bare keyword null. Only PutinItemByID uses it.
	 */
	private static String q(String s) {
		return s == null ? "null" : "'" + s.replace("'", "''") + "'";
	}



	public int getPageIndex() {
		return this.page_index;
	}

	public void setPageIndex(int page_index) {
		this.page_index = page_index;
	}

	/**
	 * With page_count 0 and a session page size of "20" this returns 20; the session value must be
	 * integer text or parseInt throws.
	 */
	public int getPageCount() {
		return this.page_count == 0 ? Integer
				.parseInt(SessionUtil.getUserInfoContext().getPageSize())
				: this.page_count;
	}

	public void setPageCount(int page_count) {
		this.page_count = page_count;
	}


	public XMLData getItem() throws Exception {

		return null;
	}


	/**
	 * A null map is returned unchanged and nothing is saved.
	 */
	public XMLData insertItem(XMLData xmldata) throws Exception {


		if(null != xmldata){

		// The DAO is given the mapping name under table_name along with the column values.
		xmldata.put("table_name", "mappingfiles.untax.UntaxItem");

		String set_year = SessionUtil.getUserInfoContext().getSetYear();

		String create_User = SessionUtil.getUserInfoContext().getUserID();

		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();

		// The same value fills both create_date and latest_op_date, so a new row starts with them
		// equal.
		String create_date = DateTimeUtils.getNowStrDate(); //当前系统时间

		String latest_Op_User=SessionUtil.getUserInfoContext().getUserID();

		 // Stays 1 for a root item; with a parent whose level_num is "2" it becomes 3.
		 int curLevel_num = 1; // 当前分类编码的级次

		xmldata.put("set_year", set_year);
		xmldata.put("create_user", create_User);
		xmldata.put("rg_code", rg_code);
		xmldata.put("create_date", create_date);
		xmldata.put("latest_op_user", latest_Op_User);
		xmldata.put("latest_op_date", create_date);
		xmldata.put("is_deleted", "0"); //保证不被删除
		 xmldata.put("is_leaf", "1");
		 xmldata.put("disp_code", xmldata.get("chr_code"));


			// The parent must exist and carry level_num as integer text; getItemByID returns an
			// empty map for an unknown id, and parsing its null level_num throws.
			if (xmldata.containsKey("parent_id")
					&& (null != xmldata.get("parent_id"))
					&& !"".equalsIgnoreCase(xmldata.get("parent_id").toString())) {
				String parent_id =xmldata.get("parent_id").toString();
				XMLData parent = getItemByID(parent_id);
				curLevel_num = Integer.parseInt((String) parent.get("level_num")) + 1;
				parent = null;
			}
			// Stored as an Integer here, while modifyData stores the same field as a String.
			xmldata.put("level_num", new Integer(curLevel_num));

			// Missing limits default to "0" so the insert always carries both bounds.
			if (xmldata.get("lowlimit") == null) {
				xmldata.remove("lowlimit");
				xmldata.put("lowlimit", "0");

			}

			if (xmldata.get("uplimit") == null) {
				xmldata.remove("uplimit");
				xmldata.put("uplimit", "0");
			}
			if (xmldata.get("in_bs_id") == null) {
				xmldata.remove("in_bs_id");
				xmldata.put("in_bs_id", "");
			}


		 // The exception is printed and rethrown so the caller still sees the failed save.
		 try{
		//保存或修改ITEM数据
		 dao.saveorUpdate(xmldata);
		 }catch(Exception e){
		 e.printStackTrace();
		 throw e;
		}

		}
		// Returns the caller's own map, now holding the audit fields and derived level.
		return xmldata;
	}


	/**
	 * Only the latest_op_* fields are restamped; create_user, create_date and set_year keep
	 * whatever the map already holds.
	 */
	public XMLData modifyData(String chr_id,XMLData data) throws Exception {

		data.put("table_name", "mappingfiles.untax.UntaxItem");

		String latest_Op_User = SessionUtil.getUserInfoContext().getUserID();

		// Uses getNowStrTime, whereas insertItem fills latest_op_date from getNowStrDate.
		String latestopdate = DateTimeUtils.getNowStrTime();

		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();

		int curLevel_num = 1;

		data.put("latest_op_user", latest_Op_User);
		data.put("latest_op_date", latestopdate);
		data.put("is_deleted", "0"); //保证不被删除
		data.put("disp_code", data.get("chr_code"));
		data.put("rg_code", rg_code);

		if (data.containsKey("parent_id") && (null != data.get("parent_id"))
				&& !"".equalsIgnoreCase(data.get("parent_id").toString())) {
			String parent_id = data.get("parent_id").toString();
			XMLData parent = getItemByID(parent_id);
			curLevel_num = Integer.parseInt((String) parent.get("level_num")) + 1;
			parent = null;
		}
		data.put("level_num", curLevel_num + "");

		// Unlike insertItem, null limits are only removed, not set to "0", so saveorUpdate
		// receives no value for them.
		if (data.get("lowlimit") == null) {
			data.remove("lowlimit");
		}
		if (data.get("uplimit") == null) {
			data.remove("uplimit");
		}
		if (data.get("in_bs_id") == null) {
			data.remove("in_bs_id");
			data.put("in_bs_id", "");
		}

		 try{
			//保存或修改ITEM数据
			 dao.saveorUpdate(data);
			 // When ischaged is "yes" the item's enabled flag is copied to every untax_unit_item
			 // row that references it; enabled and chr_id must then be present or toString throws.
			 if (data.containsKey("ischaged")&&"yes".equalsIgnoreCase(data.get("ischaged").toString())) {
				XMLData temp=new XMLData();
				temp.put("enabled", data.get("enabled").toString());
				temp.put("chr_id", data.get("chr_id").toString());
				updateUnitItemEnabled(temp);
			}
			 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
			}


		return data;

	}

	/**
	 * Logical delete: the row stays in the table with enabled=0, is_deleted=1 and last_ver set to
	 * now, so getItemByID still finds it.
	 */
	public boolean deleteItem(XMLData xmldata) throws Exception {

		xmldata.put("table_name", "mappingfiles.untax.UntaxItem");
		String sql =null;

		try{

		//跟据xml文件参数组成sql进行设置删除标志 此处是逻辑删除
		 sql =" update untax_item set enabled=0,is_deleted=1,last_ver='"+DateTimeUtils.getNowStrTime()+"' "
		  +" where chr_id='"+xmldata.get("chr_id").toString()+"' ";
		 dao.executeBySql(sql);

		}catch(Exception e){
		 e.printStackTrace();
		 throw e;
		}

		 // True whenever the update did not throw; zero matched rows still give true.
		 return true;
	}

	/**
	 * condition is appended verbatim after the built where clause, so it must start with a
	 * connective such as "and". The time filter keeps rows whose span contains now or starts
	 * between now and end_time, i.e. current and future items. When condition is null the
	 * is_deleted=0 filter is not applied.
	 */
	public XMLData getItemByCondition(int pageIndex, int pageCount,
			String condition) throws Exception {

		XMLData data=new XMLData();
		try{

	     String now_time= DateTimeUtils.getNowStrTime();
		// decode blanks begin_time and end_time for rows with enable_usedate 1, matching what
		// getItemByID does.
		StringBuffer strSQL = new StringBuffer("select set_year,chr_id,chr_id1,chr_id2,chr_id3,chr_id4,chr_id5,"+
		"chr_code,chr_code1,chr_code2,chr_code3,chr_code4,chr_code5,"+
		"chr_name,create_date,create_user,latest_op_date,is_deleted,"+
		"latest_op_user,last_ver,itemsort_id,chargekind_id,managebranch,decode(enable_usedate,1,'', begin_time) begin_time,decode(enable_usedate,1,'',end_time) end_time,rg_code,"+
		"remark,enabled,level_num,is_leaf,parent_id,disp_code,keyword,"+
		"uplimit,lowlimit,ancestor_id,measure,feestandardtype,enable_usedate,in_bs_id "+",file_no "+",costtype "+",costprice "+" from untax_item ");
				strSQL.append(condition!=null?" where is_deleted=0 and ('"+now_time+"' between begin_time  and end_time or begin_time between '" +now_time+"' and end_time) "+condition:" " +
						" where ('"+ now_time + "' between begin_time  and end_time or begin_time between '"
								+ now_time + "' and end_time) ");

				// The total is counted over the full unpaged query, before any page limits are
				// applied.
				String total_count = getTotalCount(strSQL.toString());
				// Must run before queryBySql, which reads these fields and then resets them.
				this.setPageInfo(pageIndex, pageCount);

				List ret = queryBySql(strSQL.toString());

				data.put("total_count", total_count);
				data.put("row", ret);
		}catch(Exception e){
			 e.printStackTrace();
			 throw e;
			}

		return data;
	}

	/**
	 * Mode 0 wraps the SQL as a subquery. Otherwise "into #temp" is inserted before the last
	 * lowercase "from", e.g. "select a from t" becomes "select a  into #temp from t select
	 * count(*) as total from #temp". No row gives "0", and total is cast to String.
	 */
	public String getTotalCount(String sql){
		if(Global.loginmode ==0 ){
			List list = dao.findBySql("select count(*) as total from (" + sql
					+ ")");
			if (list.size() > 0) {
				XMLData data = (XMLData) list.get(0);

				return data.get("total") != null ? (String) data.get("total")
						: "0";
			} else
				return "0";
		}else{
			//interSystem
			int index = sql.lastIndexOf("from");
			sql = sql.substring(0, index) + " into #temp " + sql.substring(index);
			sql += " select count(*) as total from #temp";

			List list = dao.findBySql(sql);

			if (list.size() > 0) {
				XMLData data = (XMLData) list.get(0);
				return data.get("total") != null ? (String) data.get("total")
						: "0";
			} else
				return "0";

		}
	}

	/**
	 * In mode 0 with page_index 2 and page size 20, the inner query keeps rownum <= 40 and the
	 * outer keeps r > 20, giving rows 21 to 40.
	 */
	public List queryBySql(String sql){
		List data = new ArrayList();
		if (this.page_index >= 1){
			if(Global.loginmode ==0){
				sql = "select subdata.* from (" +
			"select rownum r,data.* from(" + sql + ") data where rownum <= "
			+ this.page_index * this.getPageCount() + ")subdata where subdata.r>"
			+ (this.page_index - 1) * this.getPageCount();
					data = dao.findBySql(sql);
			}else{

				//interSystem
				String strTest = sql;
				// Set only when the lowercase word "from" occurs at least twice; with a single
				// "from" the whole result is returned without paging.
				boolean flag =false;
				if ( strTest.indexOf("from") !=-1) {
					strTest = strTest.substring(strTest.indexOf("from") + 4);
					if ( strTest.indexOf("from") !=-1)
				   flag=true;
			   }

				if(flag){
				if (sql.indexOf("from")!=-1) {
	                // Here "into #temp" goes before the first "from", unlike getTotalCount, which
	                // uses the last.
	                sql = sql.substring(0, sql.indexOf("from"))+ "into #temp "+ sql.substring(sql.indexOf("from"));
	            }
				sql += " select data.* from #temp data";
				List res=dao.findBySql(sql);

				// The full result is sliced in memory: page 3 of size 10 copies indexes 20 to 29,
				// stopping early at the list's end.
				for(int i=(this.page_index - 1) * this.getPageCount();i<this.page_index * this.getPageCount() && i<res.size();i++){
					data.add(res.get(i));
				}
				}else{
					data = dao.findBySql(sql);
				}
			}


		}else
		data = dao.findBySql(sql);

		// Reset after every call, so a later call that skips setPageInfo reads page 1 with the
		// session page size.
		this.page_index = 1;
		this.page_count = Integer.parseInt(SessionUtil.getUserInfoContext().getPageSize());

		return data;
	}

	public void setPageInfo(int pageIndex,int pageCount){

		this.setPageIndex(pageIndex);
		this.setPageCount(pageCount);

	}

	/**
	 * Returns an empty map when no row matches. When enable_usedate is "1" the validity times are
	 * dropped, and that column must be non-null or toString throws.
	 */
	public XMLData getItemByID(String chr_id) throws Exception {

		String hql = "select * from untax_item t where t.chr_id ='" + chr_id + "'";

		XMLData data = new XMLData();
		List list= new ArrayList();

		//取出与该分类编码有关的数据
		try{
			list = dao.findBySql(hql);

			if(null != list&& list.size()>0){
			data=(XMLData)list.get(0);
			if("1".equalsIgnoreCase(data.get("enable_usedate").toString())) {
				data.remove("begin_time");
				data.remove("end_time");
			}

			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}

		return data;

	}

	/**
	 * Of the two updates, only the one that matches the current child state changes the row:
	 * is_leaf becomes 0 if non-deleted children exist, 1 otherwise. Deleted items are left
	 * untouched.
	 */
	public void updateLeaf(String chr_id)throws Exception {

		String sql1 = " update untax_item a set a.is_leaf=0 where exists(select null from untax_item b where b.parent_id=a.chr_id and b.is_deleted<>1) and a.is_deleted<>1 and a.chr_id='"+chr_id+"' ";
		String sql2 = " update untax_item a set a.is_leaf=1 where not exists(select null from untax_item b where b.parent_id=a.chr_id and b.is_deleted<>1) and a.is_deleted<>1 and a.chr_id='"+chr_id+"' ";
		try{
		dao.executeBySql(sql1);
		dao.executeBySql(sql2);
		}catch(Exception e){
		 e.printStackTrace();
		 throw e;
		}

	}


	/**
	 * Returns the items linked to ien_id through untax_unit_item, ordered by chr_code, without
	 * filtering deleted items.
	 */
	public List findAllItems(String ien_id)throws Exception{

		List list = null;

		String sql = "select t.* from untax_item t where t.chr_id in(select i.item_id from untax_unit_item i where i.ien_id ='"+ ien_id + "' ) order by t.chr_code";
		try {

			list = dao.findBySql(sql);
		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		}

		return list;
	}

	/**
	 * With ancestor A and item C the filter reads (ancestor_id=A or chr_id=A or ancestor_id=C) and
	 * chr_id<>C; without A it is ancestor_id=C and chr_id<>C. Rows are ordered by begin_time, and
	 * a missing or empty chr_id gives null.
	 */
	public List findHistoryItems(XMLData data)throws Exception{
		if(null !=data && data.containsKey("chr_id") && !"".equalsIgnoreCase(data.get("chr_id").toString())){

		String chr_id = data.get("chr_id").toString();
		String sql = "select * from untax_item t where ";
		 if(null !=data.get("ancestor_id") && !"".equalsIgnoreCase(data.get("ancestor_id").toString())  ){
			 String ancestor_id =data.get("ancestor_id").toString();
			 sql += " (t.ancestor_id ='"+ancestor_id+"'";
			 sql += " or t.chr_id ='" + ancestor_id + "' or ";
		 }
		sql += " t.ancestor_id ='" + chr_id + "' ";

		if(null !=data.get("ancestor_id") && !"".equalsIgnoreCase(data.get("ancestor_id").toString()) ){
			sql +=") ";
		}
		sql +=" and  t.chr_id !='" + chr_id + "' order by t.begin_time";

		List list= new ArrayList();

		try{
			list = dao.findBySql(sql);
		 }catch(Exception e){
		 e.printStackTrace();
		 throw e;
		}
		return list;

		}

		return null;
	}

	/**
	 * Same lookup as getItemByID but keeps begin_time/end_time; it returns null for a null or
	 * empty id and an empty map when nothing matches.
	 */
	public XMLData getItemDataByID(String id)throws Exception {

		if(null != id && !"".equalsIgnoreCase(id)){


		XMLData temp=new XMLData();

		String sql = "select * from untax_item  where chr_id='"+id+"'";
		List list = new ArrayList();
		 try{
			list = dao.findBySql(sql);
			if(null != list&& list.size()>0){
			 temp = (XMLData) list.get(0);
			}
		 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
			}

			return temp;

		}
		return null;
	}

	/**
	 * Sets enabled on every unit-item row for the item; it returns false only for a null map.
	 */
	public boolean updateUnitItemEnabled(XMLData data) throws Exception {
		if (null != data) {

			String sql = "update untax_unit_item t set t.enabled='"
					+ data.get("enabled").toString() + "' "
					+ " where t.item_id='" + data.get("chr_id").toString() + "'";

			try {
				dao.executeBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return true;
		} else
			return false;

	}


	/**
	 * True when at least one non-deleted row has this item as parent.
	 */
	public boolean hasChild(XMLData date)throws Exception {

		if(null !=date){

			String sql = "select * from untax_item where parent_id ='" + date.get("chr_id").toString() + "' and is_deleted=0";

			List list = new ArrayList();

			try {
				list = dao.findBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			if (null != list && list.size() > 0)
				return true;
			else
				return false;

		}else
		return false;
	}

	/**
	 * The result starts as true, so a null map reports "used"; otherwise it is true only when
	 * non-deleted unit-item rows reference chr_id, and a missing chr_id is concatenated as the
	 * text null.
	 */
	public boolean isUsed(XMLData xmldata) throws Exception {
		boolean result= true;
		if(null !=xmldata){

			List list = new ArrayList();

			String sql = "select * from untax_unit_item where item_id ='"+ xmldata.get("chr_id") +"' and is_deleted=0"; //参照到的是未删除
			try {
				list = dao.findBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			if (list.size() > 0)
				result = true;
			else
				result = false;
		}
		return result;
	}


/*****************************转入转出邻接树添加入代码******************************************/
public List OutputItemByID(String chr_id) throws Exception{
	// Returns the item itself plus every row whose chr_id1 to chr_id5 equals the given id.
	String hql = "select * from untax_item t where t.chr_id ='" + chr_id + "'"+
	" or t.chr_id1 ='" + chr_id + "'"+
	" or t.chr_id2 ='" + chr_id + "'"+
	" or t.chr_id3 ='" + chr_id + "'"+
	" or t.chr_id4 ='" + chr_id + "'"+
	" or t.chr_id5 ='" + chr_id + "'";
	return dao.findBySql(hql);
	}



	/**
	 * 根据用户ID获取sys_user表中的user_code
	 * @param chr_id 用户ID
	 * @return 返回user_code
	 */
	public String getChr_code(String chr_id){

	  // Looks up sys_user by user_id and returns user_code from the first row.
	  String hql="select user_code from sys_user where user_id='"+chr_id+"'";
	  List lstSendData = dao.findBySql(hql);
	  XMLData xmlchr_code = null;
	  try{
	  if (null != lstSendData && lstSendData.size() >= 0) {

		xmlchr_code = (XMLData) lstSendData.get(0);
	  }
	  }catch(Exception e){
	    e.printStackTrace();
	  }
	  return xmlchr_code.get("user_code").toString();
	}

	/**
	 * 对内外邻接树添加入代码
	 * @param ItemData data对象,存有获取入参数的方法 get(""),
	 *  对应sql语句中对应的需要插入的变量值,
	 *  @throws Exception 抛出异常
	 */
	public void PutinItemByID(XMLData ItemData) throws Exception{
		// Each integer column is parsed up front, so a missing or non-integer set_year, level_num,
		// is_leaf, is_deleted, enabled, uplimit, lowlimit, feestandardtype or enable_usedate
		// throws before any SQL runs. String columns are cast and quoted with q, and attachs is
		// always written as null.
		String sSql=null;
		int sset_year = Integer.parseInt(ItemData.get("set_year").toString());
		String schr_id = (String) ItemData.get("chr_id");
		String schr_code = (String) ItemData.get("chr_code");
		String schr_name = (String) ItemData.get("chr_name");
		int slevel_num = Integer.parseInt(ItemData.get("level_num").toString());
		int sis_leaf = Integer.parseInt(ItemData.get("is_leaf").toString());
		int sis_deleted = Integer.parseInt(ItemData.get("is_deleted").toString());
		int senabled = Integer.parseInt(ItemData.get("enabled").toString());
		String srg_code = (String) ItemData.get("rg_code");
		String sdisp_code = (String) ItemData.get("disp_code");
		String sparent_id = (String) ItemData.get("parent_id");
		String schr_code1 = (String) ItemData.get("chr_code1");
		String schr_code2 = (String) ItemData.get("chr_code2");
		String schr_code3 = (String) ItemData.get("chr_code3");
		String schr_code4 = (String) ItemData.get("chr_code4");
		String schr_code5 = (String) ItemData.get("chr_code5");
		String schr_code6 = (String) ItemData.get("chr_code6");
		String schr_code7 = (String) ItemData.get("chr_code7");
		String schr_code8 = (String) ItemData.get("chr_code8");
		String schr_code9 = (String) ItemData.get("chr_code9");
		String schr_id1 = (String) ItemData.get("chr_id1");
		String schr_id2 = (String) ItemData.get("chr_id2");
		String schr_id3 = (String) ItemData.get("chr_id3");
		String schr_id4 = (String) ItemData.get("chr_id4");
		String schr_id5 = (String) ItemData.get("chr_id5");
		String schr_id6 = (String) ItemData.get("chr_id6");
		String schr_id7 = (String) ItemData.get("chr_id7");
		String schr_id8 = (String) ItemData.get("chr_id8");
		String schr_id9 = (String) ItemData.get("chr_id9");
		String screate_date = (String) ItemData.get("create_date");
		String screate_user = (String) ItemData.get("create_user");
		String slatest_op_date = (String) ItemData.get("latest_op_date");
		String slatest_op_user = (String) ItemData.get("latest_op_user");
		String slast_ver = (String) ItemData.get("last_ver");
		String sitemsort_id = (String) ItemData.get("itemsort_id");
		String schargekind_id = (String) ItemData.get("chargekind_id");
		String smanagebranch = (String) ItemData.get("managebranch");
		String sbegin_time = (String) ItemData.get("begin_time");
		String send_time = (String) ItemData.get("end_time");
		String sremark = (String) ItemData.get("remark");
		String skeyword = (String) ItemData.get("keyword");
		// The limits must be whole-number text; a value such as "1.5" throws
		// NumberFormatException.
		int suplimit = Integer.parseInt(ItemData.get("uplimit").toString());
		int slowlimit = Integer.parseInt(ItemData.get("lowlimit").toString());
		 sitemsort_id = (String) ItemData.get("itemsort_id");
		String sancestor_id = (String) ItemData.get("ancestor_id");
		String smeasure = (String) ItemData.get("measure");
		int sfeestandardtype = Integer.parseInt(ItemData.get("feestandardtype")
				.toString());
		int senable_usedate = Integer.parseInt(ItemData.get("enable_usedate")
				.toString());
		String sfile_no = (String) ItemData.get("file_no");
		String sin_bs_id = (String) ItemData.get("in_bs_id");

		try {
			sSql = " insert into untax_item "
					+ "(set_year,chr_id,chr_code,chr_name,level_num,"
					+ "is_leaf,is_deleted,enabled,rg_code,disp_code,"
					+ "parent_id,chr_code1,chr_code2,chr_code3,chr_code4,"
					+ "chr_code5,chr_code6,chr_code7,chr_code8,chr_code9,"
					+ "chr_id1,chr_id2,chr_id3,chr_id4,chr_id5,"
					+ "chr_id6,chr_id7,chr_id8,chr_id9,create_date,"
					+ "create_user,latest_op_date,latest_op_user,last_ver,itemsort_id,"
					+ "chargekind_id,managebranch,begin_time,end_time,remark,"
					+ "keyword,attachs,uplimit,lowlimit,ancestor_id,"
					+ "measure,feestandardtype,enable_usedate,file_no,in_bs_id) values ( "+" "+sset_year+""+","+q(schr_id)+","+q(schr_code)+","+q(schr_name)+","
					+ slevel_num+","+" "+ sis_leaf+""+","+sis_deleted+""+","+senabled+""+","+q(srg_code)+","
					+ q(sdisp_code)+","+" "+q(sparent_id)+","+q(schr_code1)+","+q(schr_code2)+","+q(schr_code3)+","+q(schr_code4)+","+" "+q(schr_code5)+","+q(schr_code6)+","+q(schr_code7)+","+q(schr_code8)+","
					+ q(schr_code9)+","+" "+q(schr_id1)+","+q(schr_id2)+","+q(schr_id3)+","+q(schr_id4)+","+q(schr_id5)+","+q(schr_id6)+","+" "+q(schr_id7)+","+q(schr_id8)+","+q(schr_id9)+","+q(screate_date)+","
					+ q(screate_user)+","+" "+q(slatest_op_date)+","+q(slatest_op_user)+","+q(slast_ver)+","+q(sitemsort_id)+","+q(schargekind_id)+","+" "+q(smanagebranch)+","+q(sbegin_time)+","+q(send_time)+","+q(sremark)+","
					+ q(skeyword)+","+" "+" null"+","+suplimit+""+","+slowlimit+""+","+q(sancestor_id)+","+q(smeasure)+","+" "+sfeestandardtype+""+","+senable_usedate+""+","+q(sfile_no)+","+q(sin_bs_id)+")";

			dao.executeBySql(sSql);

		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		}

	}


	/**
	 * 获取ID的的最后版本（时间戳）
	 * @param chr_id 当前项目ID
	 * @return 返回时间戳
	 */

	public String getLast_ver(String chr_id){

		// Returns last_ver from the first row for chr_id, as compared in Updata.
		String hql = "select last_ver from untax_item t where t.chr_id='" + chr_id + "'";
		List lst_Data = dao.findBySql(hql);
		XMLData xmllast_ver = null;
		try{
		if (null != lst_Data && lst_Data.size() >= 0) {

			xmllast_ver = (XMLData) lst_Data.get(0);
		}
		}catch(Exception e){
			e.printStackTrace();
		}

		return xmllast_ver.get("last_ver").toString();
	}

	/**
	 * 此部分是数据库操作 页面删除,由执行删除所选择的数据
	 * @param chr_id 当前节点的chr_id
	 */
	public void DelRecode(String chr_id){

		// Physical delete, unlike the flag update in deleteItem.
		String hql = "delete from untax_item where chr_id='" + chr_id + "'";
		dao.executeBySql(hql);
	}


	/**
	 * 判断数据库中是否已存在该chr_id的记录
	 * @param ItemData data对象,存有获取入参数的方法 get(""),
	 *  @throws Exception 抛出异常
	 */
	public boolean Judgement(XMLData ItemData) throws Exception{

		// Existence test only; any row with this chr_id, deleted or not, gives true.
		String ssSql=null;
		boolean result;
		String schr_id = (String) ItemData.get("chr_id");

		ssSql="select last_ver from untax_item t where t.chr_id ='"+schr_id+"'";

		List lstChr_idData=dao.findBySql(ssSql);

		if(lstChr_idData.size()>0){
			 result =  true;
		 }else{
			 result =  false;
		}
		return result;
	}


	/**
	 * Each list element must hold the item's column map under "main"; an empty chr_id is skipped.
	 * A new chr_id is inserted, while an existing one is replaced only when the incoming last_ver
	 * is strictly later than the stored one.
	 */
	public void Updata(List lstReceiveData) throws Exception{
         XMLData data = new XMLData();
         XMLData ItemData = new XMLData();

         try{
				for (int i = 0; i < lstReceiveData.size(); i++) {
					data = (XMLData) lstReceiveData.get(i);
					ItemData = (XMLData)data.get("main");

					String schr_id = (String) ItemData.get("chr_id");
					if(!"".equals(schr_id)){

					 if(Judgement(ItemData)){
						 //用时间戳来作为当前 因为两个地方都有时间戳所以相比较
						 String slast_ver=(String) ItemData.get("last_ver");
						 String last_ver = getLast_ver(schr_id);

						 SimpleDateFormat formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						 // Both timestamps are parsed before the equality test, so malformed text
						 // throws even when the strings are equal and aborts the rest of the list.
						 Date d1   =   formatter.parse(slast_ver);
						 Date d2   =   formatter.parse(last_ver);
						 //时间戳不相等的情况下数据才是修改的数据
						 if(!last_ver.equals(slast_ver)){
						   //时间戳不相等的情况下转入的数据比现有时间戳大时才是修改的数据，才允许添加
						   if(d1.after(d2)){
							  //如果数据库里面有相同的chr_id则先删再添加（相当于修改）
							  DelRecode(schr_id);
							  // Runs only after DelRecode has removed the old row, so the reinsert
							  // must succeed or the item is gone.
							  PutinItemByID(ItemData);
						   }
						 }
					 }else{
						 PutinItemByID(ItemData); //直接添加记录
					 }
					}
				}
			}catch(Exception e){
	            e.printStackTrace();
	            throw e;
	         }

           }

		/**
		 * Despite the name, returns level_num, chr_id and is_leaf of the row whose own chr_id is
		 * given.
		 */
		public List FindCurrentParentId(String chr_id)throws Exception{
			List list=null;
			try{

				String sSql = "select level_num,chr_id,is_leaf from untax_item where chr_id='"+chr_id+"'";

				  list = dao.findBySql(sSql);
			}catch(Exception e){
				throw e;
			}
			return list;
		}

		/**
		 * Returns the code, level and the chr_id1-9/chr_code1-9 columns of the single row whose
		 * chr_id equals parent_id.
		 */
		public List getchr_List(String parent_id)throws Exception {

			List rs = null;
			String sSql = "select chr_code,"
					+ "chr_id,chr_id1,chr_id2,chr_id3,chr_id4,chr_id5,"
					+ "chr_id6,chr_id7,chr_id8,chr_id9,chr_code1,"
					+ "chr_code2,chr_code3,chr_code4,chr_code5,chr_code6,"
					+ "chr_code7,chr_code8,chr_code9,level_num from untax_item where chr_id='"
					+ parent_id + "'";
			rs = dao.findBySql(sSql);

			return rs;
		}

		/**
		 * 根据传入的参数，获取当前指定编码所在的序行，并且数据要是在当前的规则下的
		 */
		public String getRowNo(String chr_code) throws Exception {
			//第一步查询，查询序行,最原始的序串ROWNO
			List lst = null;
			// Takes chr_id1 from the first row with this chr_code; it throws when no such row
			// exists. It then numbers non-deleted root items by chr_code and returns that id's
			// one-based position, or "0" when it is not among them.
			List Lst = null;
			String chr_id=null;

			try {
				String Sql = "select chr_id1 from untax_item where chr_code = '" + chr_code + "'";
				Lst = dao.findBySql(Sql);
			 chr_id = ( (XMLData) Lst.get(0)).get("chr_id1").toString();
			}
			catch (Exception e) {
				throw e;
			}
			try {
				String sSql = " select c.rowno from (select rownum rowno, a.* from "
					+ "(select * from untax_item e where e.parent_id is null and e.is_deleted = 0 order by e.chr_code) a ) c " +
					 "where c.chr_id = '"+chr_id+"'";


				lst = dao.findBySql(sSql);
			}
			catch (Exception e) {
			}

			if (lst.size() > 0) {
				return ( (XMLData) lst.get(0)).get("rowno").toString();
			}
			else {
				return "0";
			}
		}





		/**
		 * True only when the item is a leaf and at least one non-deleted unit-item row references
		 * it; a non-leaf always gives false.
		 */
		public boolean judgeItemIsUsed(String chr_id) throws Exception {
			try {
				String sql = "select 1  from Untax_Unit_Item a  " +
						"where a.item_id in  (select chr_id from untax_item where (chr_id='"+ chr_id + "'" +
						" ) and is_leaf=1 " +
						") and a.is_deleted=0";

				List lstDb = dao.findBySql(sql);

				if (null==lstDb) {
					return false;
				} else {
					return lstDb.size() > 0 ? true : false;
				}
			} catch (Exception ex) {

				throw ex;
			}
		}
}
