/*
 * Manages staff records in untax_staffinfo: Excel import, add, modify, soft delete, paged queries
 * limited by organization and the session user, and copying chosen staff into supply personnel
 * rows for a supply template. Every method builds SQL text by concatenation and runs it through
 * the injected GeneralDAO, so setDao must be called before anything else. Session user, year and
 * region are read from SessionUtil on each call. Import checks each row with checkExcelDataIsError
 * before addRecordByExcel inserts it, and saveRecord runs checkSameRecord before addRecord or
 * updateRecord. Most failures are rethrown as a new Exception with a fixed message, which drops
 * the original cause.
 */
package com.milatec.untax.basedata.staffinfo.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.staffinfo.ibs.IBS_StaffInfo;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BS_StaffInfo_BO implements IBS_StaffInfo {
	
  /**
   * Shared DAO for all reads (findBySql, whose rows are cast to XMLData) and writes
   * (executeBySql).
   */
  private GeneralDAO dao;
	
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

/**
 * Returns a two-element list: index 0 holds the rows that passed the check and were inserted, and
 * index 1 holds the rows that failed it. Any exception, including a gender value that
 * addRecordByExcel rejects, aborts the whole loop. Rows inserted before that point are not removed
 * here.
 */
public List	imprtExcel(List lst,List xmldata) throws Exception{
	
	
	List bothLst = new ArrayList();
	List rightLst = new ArrayList();
	List wrongLst = new ArrayList();
	try{
		
		int length = lst.size();
		for(int curPosition = 0; curPosition < length; curPosition++){
			
			// Each row is wrapped alone because checkExcelDataIsError throws unless its list holds
			// exactly one row.
			List tmpLst = new ArrayList();
			tmpLst.add(lst.get(curPosition));
			
			String is_current = checkExcelDataIsError(tmpLst,xmldata);
			
			// "ok" is the only passing code. Both "err0" (duplicate) and "err1" (empty required
			// field) send the row to the wrong list.
			if(is_current.equals("ok")){
				rightLst.add(lst.get(curPosition));
				addRecordByExcel((XMLData)lst.get(curPosition));
			} else {
				wrongLst.add((XMLData)lst.get(curPosition));
			}
		}
	}
	catch(Exception e){
		
		throw new Exception("excel导入出错!");
		
	}
	bothLst.add(0,rightLst);
	bothLst.add(1,wrongLst);
	return bothLst;
	
}
	/**
	 * Returns "ok", "err0" when an undeleted staff row with the same code and organization exists,
	 * or "err1" when a field that checkCondition marks as not nullable is empty. The duplicate
	 * query runs before the size check, so an empty curLst fails at get(0). Each checkCondition
	 * entry needs fieldname, is_nullable and basetablename keys, and curData needs every named
	 * field, or toString throws.
	 */
	public String checkExcelDataIsError(List curLst,List checkCondition)throws Exception{
		
		String is_current = "ok";
		
		XMLData curData = (XMLData)curLst.get(0);
		
		String chr_code = curData.get("chr_code").toString();
		String orgnization = curData.get("organization_id").toString();
		String checkSingleRecord = "select chr_id from untax_staffinfo where  chr_code='"+escapeSql(chr_code)+"' and organization_id='"+escapeSql(orgnization)+"' and is_deleted=0";
		
		List lst = dao.findBySql(checkSingleRecord);
				
		if(lst.size()>0){
			
			is_current = "err0";
		}
		
		
		
		if (curLst.size() != 1) {
			
			throw new Exception("程序处理出现问题，请检查导入数据格式！");

		} else {
			

			XMLData fieldInfo = null;
		
			for (int i = 0; i < checkCondition.size(); i++) {
				// Stops at the first error. A duplicate returns "err0" before any field is
				// checked. An empty required second field returns "err1" when the third iteration
				// starts, or through the final return if it was the last field.
				if(!is_current.equals("ok")) return is_current;
				
				fieldInfo = (XMLData) checkCondition.get(i);
				
				String fieldName = fieldInfo.get("fieldname").toString();
				
				String is_nullable = fieldInfo.get("is_nullable").toString();
				
				String basetablename = fieldInfo.get("basetablename").toString();
				// remark is never checked, whatever its is_nullable value.
				if(fieldName.equals("remark")) continue;
				String fieldValue = curData.get(fieldName).toString();
				
				// Only the exact value "yes" makes a field optional. "no", "YES" or anything else
				// requires a value.
				if ((fieldValue.equals("")||fieldValue.length()==0) && !is_nullable.equals("yes")) {

					is_current = "err1";//导入的数据准确性出现问题
					
				}
				
			}
		}
		return is_current;
	}
	/**
	 * Returns the chr_id of undeleted rows in the given table whose name matches exactly.
	 * tableName goes into the SQL text as given.
	 */
	List getKeyByname(String tableName,String chr_name){
		
				
		String sql = "select chr_id from  "+tableName+" where is_deleted=0 and chr_name='"+escapeSql(chr_name)+"'";
		
		
		return dao.findBySql(sql);
	}
	/**
	 * status must be "add" or "modify". Any other value returns false without touching the
	 * database. Both branches throw if another undeleted row in the same organization already uses
	 * the code.
	 */
	public boolean saveRecord(XMLData data,String status) throws Exception {
		
		boolean is_current = false;
				
		if(status.equals("add")){
						
			if(!checkSameRecord(data,status)) throw new Exception("检查是否存在相同编码的记录或者记录不完整。");
					
			is_current = addRecord(data);
		
		}
		
		 // This is a plain if rather than else-if, but status cannot equal both strings, so at
		 // most one branch runs.
		 if(status.equals("modify")){
			
			if(!checkSameRecord(data,status))throw new Exception("检查是否存在相同的记录编码或者记录不完整。");
					
			is_current = updateRecord(data);
		}
		
						
		return is_current;
		}
	
	
/**
 * checkUserIsUsed returns true for every input, so each call soft-deletes the row and returns
 * true. Any failure becomes the fixed delete message.
 */
public boolean deleteRecord(XMLData xmldata)throws Exception{
		
		boolean is_current = false;		
		try{
		
		if(checkUserIsUsed(xmldata)){				
			
			deleteDataByUpdateSql(xmldata);
			
			is_current = true;
	 
		}
		}catch(Exception e){
			throw new Exception("删除记录失败");
		}
		
		return is_current;		 
	}
	
public List getStaffOrinazation() throws Exception {
		
		return queryStaffOrginationTree();
		
	}
	
	/**
	 * Returns true when no conflicting row exists. For "modify" the record's own chr_id is
	 * excluded, so saving a record without changing its code still passes. Callers here pass only
	 * "add" or "modify".
	 */
	public boolean checkSameRecord(XMLData data, String status) {
		
		boolean is_current = false;
		
		String chr_code = escapeSql(data.get("chr_code").toString());
		String organization_id = escapeSql(data.get("organization_id").toString());
		
		String sql = null;
		if(status.equals("add")){
						
			sql = "select null from untax_staffinfo where chr_code='"+chr_code+"' and is_deleted=0"+
			" and organization_id='" + organization_id + "'";
		}
		
		if(status.equals("modify")){
			
			String chr_id = (String) data.get("chr_id");			
			
			sql = "select null from untax_staffinfo where chr_code='"+chr_code+"' and is_deleted=0"+
					" and chr_id<>'"+escapeSql(chr_id)+"'"+" and organization_id='" + organization_id + "'";
		}
		
		List lst = dao.findBySql(sql);
				
		if(lst.size() == 0||null == lst){
			is_current = true;
		}
		
		return is_current;
	}
	
	/**
	 * Builds a WHERE-clause tail for an Oracle hierarchical query that starts at the current
	 * user's ien_id rows. It begins with " and", so callers append it after an existing condition.
	 */
	public String getEnterpriseSql(boolean is_consign) throws Exception{
		//是否是托收 true 表示托收 false 表示不是托收
		is_consign = true;
		//基础档案权限判断
		String sPurview = "";
		sPurview = "select ien_id from untax_ienusermanage \n"
			+" where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n";
		if(!is_consign){
			sPurview += " intersect \n";
			sPurview += "select ien_id from untax_unit_item \n"+
			" where isend=1 and is_deleted=0 and enabled=1 \n"+
			" and chr_id in (\n"+
			"select main_id from untax_unititem_userinfo\n"+
			" where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n"+
			")";
		}
		// connect by chr_id=prior parent_id walks upward: after a start row X, the next row is the
		// one whose chr_id equals X's parent_id.
		String sWhere = " and is_deleted=0 connect by chr_id=prior parent_id \n"
			+ " start with chr_id in ("+sPurview+")";
		
		return sWhere;
	}
	
	/**
	 * Returns one page of staff rows, with pageIndex counted from 1. A chr_id of "all" drops the
	 * organization filter. Rows are also limited to organizations whose ien the session user
	 * manages. A missing chr_id key makes escapeSql return null, so equals throws and the fixed
	 * read message is thrown.
	 */
	public List getStaffInfo(int pageIndex,int pageCount,XMLData xmldata)throws Exception{
		
		String user_id = SessionUtil.getUserInfoContext().getUserID();
		
		List tempLst = null;
		
		
		try{
			
			String chr_id = escapeSql((String)xmldata.get("chr_id"));
			
			String tempSql = ""; 
			
			if(!chr_id.equals("all")){
			
				 // Matches any organization row that carries the chosen id in chr_id, chr_id1,
				 // chr_id2 or chr_id3, so choosing a higher-level id includes every row listing it
				 // in one of those columns.
				 tempSql = " and a.organization_id in "+
					"(select chr_id from untax_organizationstaff  b where b.chr_id='" +
					chr_id+ "' or "+"b.chr_id1='" + chr_id+ "' or "+
					"b.chr_id2='" +chr_id+ "' or "+"b.chr_id3='" +chr_id+ "'"+")";
			}
		// count(*) over(order by 1) orders by a constant, so all rows are peers and every row's
		// countnum is the total match count, which the caller can use for paging.
		String sql = "select count(*) over(order by 1) countnum, chr_id,chr_code,chr_name,idcard_no, organization_id," +
				"payer,payeraccount,payerbank,gender,remark from untax_staffinfo a  where 1=1 "+tempSql
				+" and exists (select null from untax_ienusermanage where ien_id "
				+"in (select ien from untax_organizationstaff c where c.chr_id=a.organization_id)"+
				" and user_id='" +user_id+ "')"+" and a.is_deleted=0";
					
			// rownum is assigned after ordering by chr_code. For example, pageIndex 2 and
			// pageCount 20 keep ids 21 to 40.
			sql = "select p.* from (select rownum as id, t.* from (" + sql + " order by a.chr_code" + " ) t) p"
			+ " where p.id>" + ((pageIndex - 1) * pageCount) + " and p.id<="+ (pageIndex * pageCount);
			
			System.out.println(sql);
			tempLst = dao.findBySql(sql);
		
		
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception("读数据异常");
		}
		
		return tempLst;
	}
	
		/**
		 * Returns the first undeleted row with this chr_id. When nothing matches, get(0) throws
		 * and the caller gets the fixed read exception rather than null.
		 */
		public XMLData getSingRecordByKey(String chr_id) throws Exception{					
			
			try{
			
				String sql = "select * from untax_staffinfo where is_deleted=0 and chr_id='"+escapeSql(chr_id)+"'";
				
				List lst = dao.findBySql(sql);
			
				return (XMLData) lst.get(0);
			
			}
			catch(Exception e){
				
				throw new Exception("读数据异常");
			}
		}
		
		/**
		 * 
		 * 功能：转入方法
		 * @param：List实体数据
		 * @throws Exception 
		 */
		public void insertIntoSupplyPersonnel(List lst,String supplytemplet_id,String module_id)throws Exception {
			String tempCode = null;
			// Copies each chosen staff row into untax_supplypersonnel under the template, keeping
			// the source chr_id as outerid. Each template detail line is copied into
			// untax_supplyinfo under the new person. The new ids are then sent to the workflow in
			// one batch.
			try{	
				XMLData xmldata = null;
				String set_year = SessionUtil.getUserInfoContext().getSetYear();
				// One timestamp serves as create date, latest operation date and last_ver for
				// every row in the batch.
				String create_date = DateTimeUtils.getLastVerTime();
				String create_user = SessionUtil.getUserInfoContext().getUserID();
				String LATEST_OP_DATE = create_date;
				String LATEST_OP_USER = create_user;
				String last_ver = create_date;
				String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
				String is_end = "0";
				List lData = new ArrayList();	
				String sql = "";
				String supply_money = "";
				// The template header's supplymoney goes into every new person row. It stays an
				// empty string when the template is not found.
				sql = "select supplymoney from untax_supplytemplet where chr_id='"+escapeSql(supplytemplet_id)+"'";
				List lMoney = dao.findBySql(sql);
				if(lMoney!=null&&lMoney.size()>0){
					supply_money = ((XMLData)lMoney.get(0)).get("supplymoney").toString();
				}
				// Detail lines are read once and reused for each person.
				sql = "select unititem_id, item_id, supply_money, measure,chargenum,chargestandard,remark from untax_supplytempletinfo where main_id='"+escapeSql(supplytemplet_id)+"'";
				List tempInfoList = dao.findBySql(sql);				
				int length = lst.size();
				for(int i=0;i<length;i++){
					xmldata = (XMLData)lst.get(i);
					// A fresh id is made for each person, and lData collects it for the workflow
					// call.
					String chr_id = UUIDRandom.generate();
					XMLData xmlRtn = new XMLData();
					xmlRtn.put("chr_id", chr_id);
					lData.add(xmlRtn);
					String outerId = Util.UIValueToDBValue(xmldata.get("chr_id"),"");
					String chr_code = Util.UIValueToDBValue(xmldata.get("chr_code"),"");
					String chr_name = Util.UIValueToDBValue(xmldata.get("chr_name"),"");
					String idcard_no = Util.UIValueToDBValue(xmldata.get("idcard_no"),"");
					String gender = Util.UIValueToDBValue(xmldata.get("gender"),"");
					String payer = Util.UIValueToDBValue(xmldata.get("payer"),"");
					String payeraccount = Util.UIValueToDBValue(xmldata.get("payeraccount"),"");
					String payerbank = Util.UIValueToDBValue(xmldata.get("payerbank"),"");
					tempCode = chr_code;
					sql = "insert into  untax_supplypersonnel (set_year ,"  
						+ "chr_id,chr_code,chr_name ,create_date," 
						+ "create_user," +
						"latest_op_date  ,"            
						+ "is_deleted ,"    
						+ "latest_op_user  ,"  
						+ "rg_code  ," 
						+ "isend,"    
						+ "payer,"    
						+ "payeraccount," 
						+ "payerbank," 
						+ "supplytemplet_id,idcard_no,gender,last_ver,supply_money,outerid) "
						+ " values( '"
						+ set_year +"',"
						+ "'"+ chr_id +"',"
						+ "'"+ chr_code +"',"
						+ "'"+ chr_name +"',"
						+ "'"+ create_date +"',"
						+ "'"+ create_user +"',"
						+ "'"+ LATEST_OP_DATE +"',"
						+ "'"+ 0 +"',"
						+ "'"+ LATEST_OP_USER +"',"
						+ "'"+ rg_code +"',"
						+ " "+ is_end +"," 
						+ "'"+ payer +"'," 
						+ "'"+ payeraccount +"'," 
						+ "'"+ payerbank +"',"
						+ "'"+ escapeSql(supplytemplet_id) +"',"
						+ "'"+ idcard_no +"',"
						+ "'"+ gender +"',"
						+ "'"+ last_ver +"',"
						+ "'"+ supply_money +"',"
						+ "'"+ outerId +"')"; 
					dao.executeBySql(sql);
					tempCode = null;
					// Each detail line gets its own new id, with main_id pointing at the person
					// just inserted. An empty detail list inserts nothing.
					for(int j=0;j<tempInfoList.size()&&tempInfoList.size()>0;j++){
						XMLData infodata = ((XMLData)tempInfoList.get(j));
						sql = "insert into untax_supplyinfo\n" +
						"  (chr_id, main_id, unititem_id, item_id, supply_money, measure,chargenum,chargestandard,remark, last_ver)\n" +
						"values\n" +
						"  ('"+UUIDRandom.generate()+"', '"+chr_id+"','"+Util.UIValueToDBValue(infodata.get("unititem_id"),"")+"', \n" +
						" '"+Util.UIValueToDBValue(infodata.get("item_id"),"")+"', '"+Util.UIValueToDBValue(infodata.get("supply_money"),"")+"',"+
						" '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"', '"+Util.UIValueToDBValue(infodata.get("chargenum"),"")+"','"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"',"+
						" '"+Util.UIValueToDBValue(infodata.get("remark"),"")+"', '"+create_date+"')";
						dao.executeBySql(sql);
					}
				}
				// Runs only after every insert succeeds. A failure earlier skips the workflow, but
				// rows already inserted are not removed here.
				UnTaxWorkFlow.doWorkFlowBatch(module_id, "INPUT", "UNTAX_SUPPLYPERSONNEL" ,"chr_id",
					null,	"新增", lData);
			}catch(Exception e){
				e.printStackTrace();
				throw new Exception("插入数据错误！");
				}
			}
		
		/**
		 * Returns true for every input, which deleteRecord treats as permission to delete.
		 */
		private boolean checkUserIsUsed(XMLData xmldata){
			
			boolean is_current = true;
					
			return is_current;
		}
		
		/**
		 * Returns organization rows where chr_id, chr_id1, chr_id2 or chr_id3 is among the
		 * matching column's values on organization rows of the user's ien.
		 */
		public List queryStaffOrginationTree() throws Exception{
			
			try{
			
			String user_id = SessionUtil.getUserInfoContext().getUserID();
					
			String sqlTmp = "select  chr_id  from untax_organizationstaff where is_deleted=0 and ien in  (select ien_id from " +
			"untax_ienusermanage where user_id ='"+user_id+"'))";
			// replaceFirst changes only the first "chr_id", which is the selected column, so each
			// copy selects chr_id1, chr_id2 or chr_id3 instead.
			String sqlTmp1 = sqlTmp.replaceFirst("chr_id", "chr_id1");
			String sqlTmp2 = sqlTmp.replaceFirst("chr_id", "chr_id2");
			String sqlTmp3 = sqlTmp.replaceFirst("chr_id", "chr_id3");
			// Each subquery text ends with an extra ")" that closes the "in (" it sits in. The ")"
			// after sqlTmp3 closes the opening "where(", so is_deleted=0 applies to the whole OR
			// group.
			String sql = "select * from untax_organizationstaff where(chr_id in (" + sqlTmp + " or chr_id1 in (" + sqlTmp1
			+ "or chr_id2  in( " + sqlTmp2 + " or chr_id3 in("+sqlTmp3+") and is_deleted=0 order by chr_code";
			
			
			return dao.findBySql(sql);
			}
			catch(Exception e){
				throw new Exception("读数据异常");
			}
		}
		
/**
 * Overwrites the editable and audit columns of the undeleted row with this chr_id. gender must
 * parse as an integer after trimming, and every key read here must be present. Either failure
 * becomes the fixed update message. Returns true whenever the statement runs without exception,
 * whether or not a row matched.
 */
public boolean updateRecord(XMLData xmldata) throws Exception{
			
			boolean is_current = false;
						
			try{
			
			String chr_id = xmldata.get("chr_id").toString();
			
			String chr_code = xmldata.get("chr_code").toString();
						
			String chr_name = xmldata.get("chr_name").toString();
			
			String idcard_no = xmldata.get("idcard_no").toString();
			
			String gender = xmldata.get("gender").toString();
			
			String organization_id = xmldata.get("organization_id").toString();
			
			String payer = xmldata.get("payer").toString();
			
			String payeraccount = xmldata.get("payeraccount").toString();
			
			String payerbank = xmldata.get("payerbank").toString();
			
									
			String set_year = SessionUtil.getUserInfoContext().getSetYear();
			
			String LATEST_OP_DATE = DateTimeUtils.getLastVerTime();
		 
			String LATEST_OP_USER  = SessionUtil.getUserInfoContext().getUserID();
			
			String LAST_VER = DateTimeUtils.getLastVerTime();
									
			String sql = "update untax_staffinfo set" +
				" set_year='" +set_year+"'," +
				"chr_code='" +escapeSql(chr_code)+"'," +
				"chr_name='" +escapeSql(chr_name)+"'," +
				"latest_op_date='" +LATEST_OP_DATE+"'," +
				"latest_op_user='" +LATEST_OP_USER+"'," +
				"last_ver='" +LAST_VER+"'," +
				"payer='" +escapeSql(payer)+"'," +
				"payeraccount='" +escapeSql(payeraccount)+"'," +
				"payerbank='" +escapeSql(payerbank)+"'," +
				"gender="+Integer.parseInt(gender.trim())+"," +
				"idcard_no='" +escapeSql(idcard_no)+"',"+
				"organization_id='" +escapeSql(organization_id)+"'"+
				" where is_deleted=0 and chr_id='"+escapeSql(chr_id)+"'";

			dao.executeBySql(sql);
			
			is_current = true;
			
			} catch(Exception e){
				throw new Exception("修改记录失败");
			}
			
			return is_current;
			
		}
/**
 * Inserts one imported row. Gender arrives as text and is mapped to 0 or 1. remark must be
 * present, since toString is called on it. chr_id is left to the unquoted database expression
 * newid rather than generated here.
 */
public boolean  addRecordByExcel(XMLData xmldata)throws Exception{
	
	boolean is_current = false;
	
	try{
	
		String chr_code = escapeSql(xmldata.get("chr_code").toString());					
		String chr_name = escapeSql(xmldata.get("chr_name").toString());					
		String idcard_no = escapeSql(xmldata.get("idcard_no").toString());					
		String gender = "0";
		String gendertemp = xmldata.get("gender").toString();
		// Only the two accepted gender labels pass. Any other text throws, and because the catch
		// rethrows, that aborts imprtExcel.
		if(gendertemp.equals("男")){
			gender = "0";
		}else if(gendertemp.equals("女")){
			gender = "1";
		}else{
			throw new Exception ("性别输入有误！");
		}
		String organization_id = escapeSql(xmldata.get("organization_id").toString());					
		String payer = escapeSql(xmldata.get("payer").toString());					
		String payeraccount = escapeSql(xmldata.get("payeraccount").toString());					
		String payerbank = escapeSql(xmldata.get("payerbank").toString());
		String remark = escapeSql(xmldata.get("remark").toString());
				
		String set_year = SessionUtil.getUserInfoContext().getSetYear();						
		String create_date = DateTimeUtils.getLastVerTime();				
		String create_user = SessionUtil.getUserInfoContext().getUserID();				
		String LATEST_OP_DATE = create_date;				
		String LATEST_OP_USER = create_user;
		String LAST_VER = create_date;
		String RG_CODE = SessionUtil.getUserInfoContext().getCurrRegion();				
		// The column order must match the values below. Here gender comes after organization_id,
		// unlike the order in addRecord.
		String sql = "insert into untax_staffinfo a (set_year,chr_id,a.chr_code, a.chr_name,a.create_date, a.create_user,a.latest_op_date,a.is_deleted,a.rg_code,a.latest_op_user,a.last_ver,payer,payeraccount,a.payerbank,idcard_no,organization_id,gender,remark) ";
		String sqllast = "values('" +set_year+"',"
				+"newid"+",'"
				+chr_code+"','"
				+chr_name+"',"				
				+ "'"+create_date+"','"			
				+create_user+"','"
				+LATEST_OP_DATE+"',"			
				+ "0,'"+RG_CODE+"'," 			
				+ "'"+LATEST_OP_USER+"',"
				+ "'"+LAST_VER+"',"		
				+ "'"+payer+"'," 			
				+ "'"+payeraccount+"',"		
				+ "'"+payerbank+"'," 			
				+ "'"+idcard_no+"'," 			
				+ "'"+organization_id+"'," 
				+ ""+gender+"," 
				+ "'"+remark+"')";
		
		 sql = sql + sqllast;
		 System.out.println(sql);
		dao.executeBySql(sql);
		is_current = true;	
	}
	catch(Exception e){
		
		throw new Exception("保存记录失败");
		
	}
	
	return is_current;
	
}
		/**
		 * Inserts a record entered on the form. gender must be numeric text. Parsing and
		 * reformatting it turns " 1" into "1" and rejects anything non-numeric with the fixed save
		 * message.
		 */
		public boolean addRecord(XMLData xmldata)throws Exception{		
			boolean is_current = false;			
			try{				
			String chr_code = escapeSql(xmldata.get("chr_code").toString());							
			String chr_name = escapeSql(xmldata.get("chr_name").toString());					
			String idcard_no = escapeSql(xmldata.get("idcard_no").toString());					
			String gender = String.valueOf(Integer.parseInt(xmldata.get("gender").toString().trim()));					
			String organization_id = escapeSql(xmldata.get("organization_id").toString());					
			String payer = escapeSql(xmldata.get("payer").toString());					
			String payeraccount = escapeSql(xmldata.get("payeraccount").toString());					
			String payerbank = escapeSql(xmldata.get("payerbank").toString());
			// remark is optional on the form
			String remark = xmldata.get("remark") == null ? "" : escapeSql(xmldata.get("remark").toString());
					
			String set_year = SessionUtil.getUserInfoContext().getSetYear();						
			String create_date = DateTimeUtils.getLastVerTime();				
			String create_user = SessionUtil.getUserInfoContext().getUserID();				
			String LATEST_OP_DATE = create_date;				
			String LATEST_OP_USER = create_user;
			String LAST_VER = create_date;
			String RG_CODE = SessionUtil.getUserInfoContext().getCurrRegion();				
			// The column order must match the values below: gender follows payerbank, then
			// idcard_no, organization_id and remark.
			String sql = "insert into untax_staffinfo a (set_year,chr_id,a.chr_code, a.chr_name,a.create_date, a.create_user,a.latest_op_date,a.is_deleted,a.rg_code,a.latest_op_user,a.last_ver,payer,payeraccount,a.payerbank,gender,idcard_no,organization_id,remark) ";
			String sqllast = "values('" +set_year+"',"
					+"newid"+",'"
					+chr_code+"','"
					+chr_name+"',"				
					+ "'"+create_date+"','"			
					+create_user+"','"
					+LATEST_OP_DATE+"',"			
					+ "0,'"+RG_CODE+"'," 			
					+ "'"+LATEST_OP_USER+"',"
					+ "'"+LAST_VER+"',"		
					+ "'"+payer+"'," 			
					+ "'"+payeraccount+"',"		
					+ "'"+payerbank+"'," 			
					+ ""+gender+"," 				
					+ "'"+idcard_no+"'," 			
					+ "'"+organization_id+"'," 
					+ "'"+remark+"')";			
			 sql = sql + sqllast;
			dao.executeBySql(sql);
			is_current = true;				
			}catch(Exception e){				
				throw new Exception("保存记录失败");				
			}			
			return is_current;		
			}
	/**
	 * 删除记录
	 * 
	 * @param xmldata
	 * @throws Exception
	 */
    private void deleteDataByUpdateSql(XMLData xmldata)throws Exception{
		    	
    	// Soft delete: sets is_deleted=1. This toString runs before the try, so a missing key
    	// throws NullPointerException here. deleteRecord still turns it into its own fixed
    	// message.
    	String chr_id = xmldata.get("chr_id").toString();
		
    	try{
		
		if(chr_id == null){
			throw new Exception("删除记录失败");
		}	
		
		// Only undeleted rows match, so deleting a row a second time changes nothing.
		String sql = "update untax_staffinfo set is_deleted=1 where is_deleted=0 " +
		" and chr_id='"+escapeSql(chr_id)+"'";
		
		dao.executeBySql(sql);
		
    	}
    	catch(Exception e){
    		throw new Exception("删除记录失败");
    	}
		
    }
    
    /**
     * 得到除插入以外的数据
     */
    public List getStaffInfoExceptInsertData(int pageIndex,int pageCount,XMLData xmldata,String supplytemplet_id)throws Exception{
    			
    	// Same paging and filters as getStaffInfo, but also drops staff whose chr_id is already an
    	// undeleted outerid under this supply template.
    	String user_id = SessionUtil.getUserInfoContext().getUserID();
    	
    	List tempLst = null;		
    	
    	try{
    		
    		String chr_id = escapeSql((String)xmldata.get("chr_id"));
    		
    		String tempSql = ""; 
    		
    		if(!chr_id.equals("all")){
    		
    			 tempSql = " and a.organization_id in "+
    				"(select chr_id from untax_organizationstaff  b where b.chr_id='" +
    				chr_id+ "' or "+"b.chr_id1='" + chr_id+ "' or "+
    				"b.chr_id2='" +chr_id+ "' or "+"b.chr_id3='" +chr_id+ "'"+")";
    		}
    	String sql = "select count(*) over(order by 1) countnum, chr_id,chr_code,chr_name,idcard_no, organization_id," +
    			"payer,payeraccount,payerbank,gender,remark from untax_staffinfo a  where 1=1 "+tempSql
    			+" and exists (select null from untax_ienusermanage where ien_id "
    			+"in (select ien from untax_organizationstaff c where c.chr_id=a.organization_id)"+
    			" and user_id='" +user_id+ "')"+" and a.is_deleted=0 and not exists" +
    					" (select null from untax_supplypersonnel where outerid=a.chr_id" +
    					" and supplytemplet_id='" + escapeSql(supplytemplet_id) + "' and is_deleted=0 )";
    				
    		sql = "select p.* from (select rownum as id, t.* from (" + sql + " order by a.chr_code" + " ) t) p"
    		+ " where p.id>" + ((pageIndex - 1) * pageCount) + " and p.id<="+ (pageIndex * pageCount);
    		
    		System.out.println(sql);
    		tempLst = dao.findBySql(sql);
    	
    	
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		throw new Exception("读数据异常");
    	}
    	
    	return tempLst;
    }
    
	/**
	 * 检查树是否为叶子
	 * 
	 * @param xmldata
	 */
	public boolean checkTreeIsLeaf(XMLData xmldata)throws Exception{
		
		// The result is false for every input.
		boolean is_current = false;
		
		String chr_id = xmldata.get("chr_id").toString();	
		
		return is_current;
	}
	
	/**
	 * Deletes rows in list order. The first failure propagates and stops the rest. Returns true
	 * only after the last index runs, so an empty list returns false.
	 */
	public boolean deleteRecords(List lst) throws Exception {
		boolean is_current = false;
		int length = lst.size();
		for(int i=0;i<length;i++){
			 XMLData tempData = (XMLData) lst.get(i);
			 deleteRecord(tempData);
			 if(i==length-1){
				 is_current = true;
			 }
		 }
		return is_current;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b. null is returned as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}
}
