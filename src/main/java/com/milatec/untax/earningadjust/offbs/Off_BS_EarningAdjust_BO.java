/*
 * Handles the back-end work for earning adjustments against untax collection records. It lists
 * records that are eligible for adjustment or already adjusted, and loads their header and detail
 * rows. It creates, edits, deletes and audits paired positive and negative adjustments, and it
 * removes division data when an audit is reversed. Every statement is built as SQL text and run
 * through the shared GeneralDAO field, so setDao must be called before any data method. Workflow
 * steps go through the session's "sys.workFlowService" bean. Delete, audit and un-check act on
 * every adjustment row that shares the same collection column.
 */
package com.milatec.untax.earningadjust.offbs;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.bankdataadmin.bs.BS_CheckDivide_BO;
import com.milatec.untax.earningadjust.ibs.IBS_EarningAdjust;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the DAO, the class keeps no state: the user, role, year and region are read from
 * SessionUtil again on each call.
 */
public class Off_BS_EarningAdjust_BO implements IBS_EarningAdjust{
	/**
	 * Stays null until setDao is called; every query method dereferences it.
	 */
	private GeneralDAO dao = null;
	
    public Off_BS_EarningAdjust_BO() {
    }

	/**
	 * Paged list whose result comes from getUntax. Mode "0" lists adjustments the user can act on
	 * in the workflow. Mode "1" lists printed, non-erased collections that have no adjustment yet.
	 */
	public List findDataByName(int pageIndex, int pageRows, String date1,
			String date2, String incitemname, String payer,String module_id, String status,
			String[] all_status, String where) throws Exception {

		List data = null;
		String str_date1 = "";
		String str_date2 = "";
		String str_incitemname = "";
		String str_payer = "";
		// Escaping doubles single quotes, so a payer of O'Neil reaches the SQL literal as O''Neil.
		str_date1 = esc(date1);
		str_date2 = esc(date2);
		str_incitemname = incitemname;
		// payer is overwritten with its escaped form, so the emptiness checks and the LIKE clause
		// below all use the escaped value.
		payer = esc(payer);
		str_payer = payer;

		// The column list deliberately leaves out "select", because the page query and the count
		// query each prepend their own head. In this branch summoney sums the adjustment detail
		// rows, not the collection detail rows.
		String sql_p = "\t\ta.chr_id,\n"
			+ "       c.set_year,\n"
			+ "       c.rg_code,\n"
			+ "       c.create_user,\n"
			+ "       a.create_date,\n"
			+ "       c.lastest_op_user,\n"
			+ "       c.lastest_op_date,\n"
			+ "       c.bill_no,\n"
			+ "       c.flow_bill_no,\n"
			+ "       c.en_id,\n"
			+ "       c.pm_id,\n"
			+ "       c.cheque_no,\n"
			+ "       a.payer,\n"
			+ "       a.payeraccount,\n"
			+ "       a.payerbank,\n"
			+ "       c.makedate,\n"
			+ "       c.receiverid,\n"
			+ "       c.receiver,\n"
			+ "       c.payerid,\n"
			+ "       c.receiveraccount,\n"
			+ "       c.receiverbank,\n"
			+ "       case c.isconsign when 1 then 'true' else 'false' end isconsign,\n"
			+ "       c.printflag,\n"
			+ "       c.inputername,\n"
			+ "       case c.payflag when 1 then 'true' else 'false' end payflag,\n"
			+ "       case c.returnflag when 1 then 'true' else 'false' end returnflag,\n"
			+ "       case c.eraseflag when 1 then 'true' else 'false' end eraseflag,\n"
			+ "       case c.lateflag when 1 then 'true' else 'false' end lateflag,\n"
			+ "       c.remark,\n"
			+ "       c.org_type,\n"
			+ "       c.belong_org,\n"
			+ "       a.collection,\n"
			+ "       c.receivetype,\n"
			+ "\t\t(select sum(chargemoney) from Untax_Earningadjustdetail where main_id=a.chr_id) summoney\n"
			+ "  from untax_collection c ,UnTax_EarningAdjust a where summoney > 0 and a.collection=c.chr_id  and";				
		//输出本单位的
		sql_p += " a.rg_code='" + getRgcodeByUserID()	+ "' ";
		// Limits rows to units the current user manages in untax_ienusermanage. The trailing "and"
		// means whichever branch follows must supply the next condition.
		sql_p += " and a.ien_id in (select ien_id from untax_ienusermanage where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "' ) and ";
		
		// Mode "0" continues the statement already begun, so the region and unit restrictions
		// above still apply.
		if (where.equals("0")) {
			//修改申请
			sql_p += " c.chr_id in(select collection from UnTax_EarningAdjust)";
			//增加流程条件			
			sql_p += UnTaxWorkFlow.getTaskWithRightBySql(module_id,status,all_status,"UNTAX_EARNINGADJUST","chr_id","a");
			// With both dates the range is inclusive, compared on the first 10 characters of
			// create_date. With only date1 the test is strict, so a record created on date1 itself
			// is included in the first case but excluded in the second.
			if (str_date1 != null && !str_date1.equals("") && str_date2 != null	&& !str_date2.equals("")) {
				sql_p += "and convert(char(10),a.create_date)  between  "+ "'" + str_date1 + "' and " + "'" + str_date2 + "' ";
			} else if (str_date1 != null && !str_date1.equals("")) {
				sql_p += "and convert(char(10),a.create_date) > " + "'"	+ str_date1 + "' ";
			} else if (str_date2 != null && !str_date2.equals("")) {
				sql_p += "and convert(char(10),a.create_date) < " + "'"+ str_date2 + "' ";
			}
			//缴款人信息
			if (payer != null && !payer.equals("")) {
				// Wrapping in % on both sides gives a substring match, so "Lee" also matches
				// "Ashlee".
				sql_p += "and a.payer like " + "'%" + payer + "%'";
			}
		} else if (where.equals("1")) {
			//新增申请
			sql_p = "\tc.chr_id,\n"
				+ "       c.set_year, c.rg_code, c.create_user,  c.create_date, c.lastest_op_user, c.lastest_op_date,\n"
				+ "       c.bill_no, c.flow_bill_no, c.en_id, c.pm_id, c.cheque_no, c.payer, c.payeraccount,\n"
				+ "       c.payerbank, c.makedate, c.receiverid, c.receiver, c.payerid, c.receiveraccount,\n"
				+ "       c.receiverbank, case c.isconsign when 1 then 'true' else 'false' end isconsign, c.printflag,\n"
				+ "       c.inputername, case c.payflag when 1 then 'true' else 'false' end payflag, case c.returnflag when 1 then 'true' else 'false' end returnflag,\n"
				+ "       case c.eraseflag when 1 then 'true' else 'false' end eraseflag, case c.lateflag when 1 then 'true' else 'false' end lateflag,\n"
				+ "       c.remark, c.org_type, c.belong_org, (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"
				+ "  from untax_collection c  where summoney > 0 and";
			//没有做过修改申请的单据
			sql_p += " c.chr_id not in(select collection from UnTax_EarningAdjust) and c.printflag=1";
			//入账单位为本单位的。
			sql_p += " and c.consign_en_id in (select ien_id from untax_ienusermanage where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "' ) ";			
			
			// Leaves out collections flagged as erased.
			sql_p += " and c.ERASEFLAG=0 ";
			
			if (str_date1 != null && !str_date1.equals("") && str_date2 != null	&& !str_date2.equals("")) {
				// Same inclusive/strict rule as mode "0", but applied to c.makedate directly with
				// no conversion.
				sql_p += "and c.makedate between  " + "'"	+ str_date1 + "' and " + "'" + str_date2	+ "' ";
			} else if (str_date1 != null && !str_date1.equals("")) {
				sql_p += "and c.makedate > " + "'" + str_date1 + "' ";
			} else if (str_date2 != null && !str_date2.equals("")) {
				sql_p += "and c.makedate < " + "'" + str_date2 + "' ";
			}
			//缴款人信息
			if (payer != null && !payer.equals("")) {
				sql_p += "and c.payer like " + "'%" + payer + "%'";
			}
		}

		System.out.println(sql_p);
		// The offset is (pageIndex-1)*pageRows, so page 3 with 20 rows gives "select top 20 start
		// at 40,".
		String sql = "select top " + String.valueOf(pageRows) + " start at "
				+ String.valueOf((pageIndex - 1) * pageRows) + "," + sql_p;
		// The count wraps the same select in a derived table. getUntax reads the result back under
		// the column key "count(*)".
		String countSql = "select count(*) from (select " + sql_p + ") t";

		if (pageIndex == 0) {
			pageIndex = 1;
		}
		data = getUntax(sql, countSql);

		return data;
	}
	
	//查询SQL：
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			rs = dao.findBySql(sql);
			totalCount = rs.size();
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
				// The result row is cast to HashMap and the count text is parsed as an int.
				totalCount = Integer.valueOf(
						((HashMap) count.get(0)).get("count(*)").toString())
						.intValue();
			}

			// Callers depend on this position: the count string at index 0 and the rows at index
			// 1.
			data.add(0, "" + totalCount + "");
			data.add(1, rs);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}
	
	/**
	 * Reads the detail lines of one header together with their item code and name, skipping
	 * deleted items. The value "update" reads adjustment details; any other value, including null,
	 * reads collection details. A failed query is only printed, and the method then returns null.
	 */
	public List findDataListByName(String chrid,String where)throws Exception{

		List list = null; 
		String tableName="UNTAX_EARNINGADJUSTDETAIL";
		if(where!=null && where.equals("update")){
			tableName="UNTAX_EARNINGADJUSTDETAIL";
		}else{
			tableName="untax_collectiondetail";
		}
		try{
			String str_Sql ="select cd.chr_id,\n" +
						"       cd.main_id,\n" +
						"       cd.incitemid,\n" +
						"       ui.chr_code incitemcode,\n" +
						"       ui.chr_name incitemname,\n" +
						"       cd.measure,\n" +
						"       cd.chargenum,\n" +
						"       cd.chargestandard,\n" +
						"       cd.chargemoney,\n" +
						"       cd.unititem_id\n" +
						"  from "+tableName+" cd,\n" +
						"       untax_item ui\n" +
						" where cd.incitemid=ui.chr_id"+
						"   and ui.is_deleted=0"+
						"   and cd.main_id='" + chrid + "'";
			list = dao.findBySql(str_Sql);
		}catch(Exception err){
			System.out.println(err.toString());
		}
		return list;
	};
					
	/**
	 * 业务审核方法
	 */
	public void audit(List list,String moduleId,String type,String typeName,String tableName,String tableNameList) throws Exception {
		IWorkFlowNew workFlow = null;

		try {
			List dtoList = new ArrayList();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}
			// The workflow bean is looked up per call and reused below for the isEnd checks.
			workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");			
			workFlow.doBatchAllProcessReturnObj(
					moduleId,
					SessionUtil.getUserInfoContext().getRoleID(), 
					type,
					typeName,
					DateTimeUtils.getNowStrDate(), "", //审批时间 
					tableName,
					tableNameList, 
					dtoList, 
					false, false, false);
			
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			bo_CheckDivide.setDao(dao);
			String sTmpChr_id="";
			for (int i = 0; i < list.size() ; i++) {
				XMLData data = (XMLData) list.get(i);
				// isEnd receives the table name in upper case.
				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {
					//更新负调账记录
					sTmpChr_id = getMinusMoneyId(data.get("collection").toString(),data.get("chr_id").toString());
					// The record and its sibling are marked ended, with today's date, in one
					// statement.
					String sql = " update " + tableNameList + " set isend=1,checkdate='" + DateTimeUtils.getNowStrDate() + "'" +
							" where CHR_ID in ('" + data.get("chr_id").toString() + "','" + sTmpChr_id + "') ";
					dao.executeBySql(sql);
					
					// Plan-division rows for both ids are marked ended as well.
					sql = " update untax_plandivide set isend=1  where collect_id in ('" + data.get("chr_id").toString() + "','" + sTmpChr_id + "') ";
					dao.executeBySql(sql);
					// setState must precede getOutData, which is then run for the record first and
					// its sibling second; the returned lists are not used here.
					bo_CheckDivide.setState("3");
					List listout = bo_CheckDivide.getOutData(data.get("chr_id").toString());
					listout = bo_CheckDivide.getOutData(sTmpChr_id);
				}else{
					sTmpChr_id = getMinusMoneyId(data.get("collection").toString(),data.get("chr_id").toString());
					bo_CheckDivide.setState("4");
					List listout = bo_CheckDivide.getOutData(data.get("chr_id").toString());
					listout = bo_CheckDivide.getOutData(sTmpChr_id);
				}

			}


		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			// Shows the error in a message box and then rethrows it, so the caller still sees the
			// failure.
			new MessageBox("分层失败:" + err.getMessage(), 3, 1).show();
			throw err;
		}
	}
	
	//反审：删除分成数据并将收入调整恢复为未审结
	public boolean UnCheckEarne(String sChr_Id) throws Exception{
        try {
        	String sql=null;
        	// Division detail goes first, because its subquery finds parent ids through
        	// untax_plandivide. Deleting the parents first would leave these rows unmatched.
        	sql=" delete from untax_plandivide_detail where main_id in( "+
        				" select chr_id from untax_plandivide where collect_id in( "+
        				" select chr_id from untax_earningadjust where collection in( "+ 
        				" select collection from untax_earningadjust where chr_id='"+sChr_Id+"'))) ";
        	
        	dao.executeBySql(sql);
        	
        	sql=" delete from untax_plandivide where collect_id in( "+
        				" select chr_id from untax_earningadjust where collection in( "+
        				" select collection from untax_earningadjust where chr_id='"+sChr_Id+"'))";

        	dao.executeBySql(sql);
        	
        	
            // Puts every adjustment on the same collection back to not ended, so audit can run
            // again.
            sql=" update untax_earningadjust set isend='0' where collection in( "+ 
        				" select collection from untax_earningadjust where chr_id='"+sChr_Id+"')";
        	
            dao.executeBySql(sql);     
            return true;
        } catch (Exception err) {
            System.out.println(err.toString());
            throw err;
        }
    }
    
	/**
	 * Finds the first other adjustment on the same collection; with the paired rows this is the
	 * partner record. Returns an empty String when there is none.
	 */
	public String getMinusMoneyId(String collectionid,String chr_id)throws Exception{
	    String sSql = "";
	    String id="";
	    List rs = null;
	    try {
	        sSql = " select chr_id from untax_earningadjust a  where a.collection='" + collectionid +
	        		"' and a.chr_id<>'" + chr_id + "' ";

	        rs = dao.findBySql(sSql);
			if(rs!=null && rs.size()>0){
				id=((HashMap)rs.get(0)).get("chr_id").toString();
			}
			
	        return id;
	    } catch (Exception e) {
	        e.printStackTrace();
	        System.out.println("sSql : " + sSql);
	        throw e;
	    }
	}    	

    /**
     * Loads one adjustment joined to its collection. The payer fields come from the adjustment and
     * the rest from the collection, and summoney sums the collection's details. When the row is
     * not found, or the query fails, an empty XMLData is returned.
     */
    public XMLData getEditCollectionList(String chr_id) throws Exception {
		XMLData retData = new XMLData();
		try{
		String str_sql = "select a.chr_id,\n"
						+ "       c.set_year,\n" + "       c.rg_code,\n"
						+ "       c.create_user,\n" + "       c.create_date,\n"
						+ "       c.lastest_op_user,\n"
						+ "       c.lastest_op_date,\n" + "       c.bill_no,\n"
						+ "       c.flow_bill_no,\n" + "       c.en_id,\n"
						+ "       c.consign_en_id,\n" + "       c.pm_id,\n"
						+ "       c.cheque_no,\n" + "       a.payer,\n"
						+ "       a.payeraccount,\n" + "       a.payerbank,\n"
						+ "       c.makedate,\n" + 
						"       c.receiverid,\n"
						+ "       c.receiver,\n" + "       c.payerid,\n"
						+ "       c.receiveraccount,\n"
						+ "       c.receiverbank,\n"
						+ "       case c.isconsign when 1 then 'true' else 'false' end isconsign,\n"
						+ "       c.printflag,\n" + "       c.inputername,\n"
						+ "       case c.payflag when 1 then 'true' else 'false' end payflag,\n"
						+ "       case c.returnflag when 1 then 'true' else 'false' end returnflag,\n"
						+ "       case c.eraseflag when 1 then 'true' else 'false' end eraseflag,\n"
						+ "       case c.lateflag when 1 then 'true' else 'false' end lateflag,\n"
						+ "       c.remark,\n" + "       c.org_type,\n"
						+ "       c.belong_org,\n" 
						+ "       a.collection,\n" 
						+ "       c.RECEIVETYPE,\n"
						+ "\t\t(select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"
						+ "  from untax_collection c ,UnTax_EarningAdjust a where a.chr_id='"
						+ chr_id + "' and a.collection=c.chr_id ";
		List retList = dao.findBySql(str_sql);
		if(retList !=null && retList.size()>0){
			retData = (XMLData)retList.get(0);
		}
		}catch(Exception err){
			System.out.println("getEditCollectionList err :" + err.toString());
		}
		return retData;
	}
		
	/**
	 * Same shape as getEditCollectionList, but read from the collection alone, so chr_id here is
	 * the collection's id and no collection column is returned.
	 */
	public XMLData getCollectionList(String chr_id) throws Exception {
		XMLData retData = new XMLData();
		try{
		String str_sql = "select c.chr_id,\n" + "       c.set_year,\n" + 
						"       c.rg_code,\n" + "       c.create_user,\n" + 
						"       c.create_date,\n" + "       c.lastest_op_user,\n" + 
						"       c.lastest_op_date,\n" + "       c.bill_no,\n" +
						"       c.flow_bill_no,\n" + "       c.en_id,\n" + 
						"       c.consign_en_id,\n" + "       c.pm_id,\n" + 
						"       c.cheque_no,\n" + "       c.payer,\n" + 
						"       c.payeraccount,\n" + "       c.payerbank,\n" + 
						"       c.makedate,\n" +"       c.receiverid,\n" + 
						"       c.receiver,\n" + "       c.payerid,\n" + 
						"       c.receiveraccount,\n" + "       c.receiverbank,\n" + 
						"       case c.isconsign when 1 then 'true' else 'false' end isconsign,\n" + 
						"       c.printflag,\n" + "       c.inputername,\n" + 
						"       case c.payflag when 1 then 'true' else 'false' end payflag,\n" + 
						"       case c.returnflag when 1 then 'true' else 'false' end returnflag,\n" + 
						"       case c.eraseflag when 1 then 'true' else 'false' end eraseflag,\n" + 
						"       case c.lateflag when 1 then 'true' else 'false' end lateflag,\n" + 
						"       c.remark,\n" + "       c.org_type,\n" + 
						"       c.belong_org,\n" + "       c.RECEIVETYPE,\n" + 
						"\t\t(select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" + 
						"  from untax_collection c where c.chr_id='"+chr_id+"' ";
		List retList = dao.findBySql(str_sql);
		if(retList != null && retList.size()>0){
			retData = (XMLData)retList.get(0);
		}
		}catch(Exception err){
			System.out.println(""+ err.toString());
		}
		return retData;
	}
	
	/**
	 * colldata needs chr_id (the adjustment id) and ModuleID; collection is optional. The workflow
	 * records a DELETE, the collection's adjust flag is cleared, and then every adjustment on that
	 * collection is removed along with its details.
	 */
	public void delCollectionData(XMLData colldata) throws Exception {
		try {
			String guidMain = (String)colldata.get("chr_id");
			String collection = "";
			// collection stays empty when the key is absent.
			if(colldata.get("collection")!=null){
				collection=(String)colldata.get("collection");
			}
			//撤消流程环节
	        List dtoList = new ArrayList();
	        FVoucherDTO dto = new FVoucherDTO();
	        dto.setVou_id(guidMain);
	        dtoList.add(dto);
			IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(
					colldata.get("ModuleID").toString(),
					SessionUtil.getUserInfoContext().getRoleID(),
					"DELETE",
					"删除", DateTimeUtils.getNowStrDate(),"",
					"UNTAX_EARNINGADJUST",
					"UNTAX_EARNINGADJUST",
					dtoList, false, false, false);	
			
			//恢复收入流水的调整标志
			String del_sql = "update untax_collection set adjustflag='0' where chr_id='"+collection+"' ";
			dao.executeBySql(del_sql);
			
			//删除相关数据
			del_sql = " delete from untax_earningadjustdetail e "+ 
					" where e.main_id in(select chr_id from untax_earningadjust d "+
					" where d.collection in(select collection from untax_earningadjust d where "+ 
					" d.chr_id='"+guidMain+"'))";
			dao.executeBySql(del_sql);
			del_sql = " delete from untax_earningadjust d "+
					" where d.collection in(select collection from untax_earningadjust d "+ 
					" where d.chr_id='"+guidMain+"')";
			dao.executeBySql(del_sql);
		} catch (Exception err) {
			System.out.println("delCollectionData err :" + err.toString());
			throw err;
		}
	}
	
	/**
	 * Here main_id is read as the adjustment's own chr_id, whereas addNewCollectionData reads the
	 * same key as the collection id. ModuleID, payer, payeraccount, payerbank and en_id are
	 * required in colldata.
	 */
	public void updateCollectionData(XMLData colldata,List etaillist) throws Exception {
		try {
			String guidMain = (String)colldata.get("main_id");
			
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(guidMain);
			dtoList.add(dto);
			IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(
					colldata.get("ModuleID").toString(),
					SessionUtil.getUserInfoContext().getRoleID(),
					"EDIT",
					"修改", DateTimeUtils.getNowStrDate(),"",
					"UNTAX_EARNINGADJUST",
					"UNTAX_EARNINGADJUST",
					dtoList, false, false, false);	
	
			String update_sql = "\tupdate UnTax_EarningAdjust "+
									"\tset payer='" + esc(colldata.get("payer").toString()) + "'," +
									"\tpayeraccount='" + esc(colldata.get("payeraccount").toString()) + "'," +
									"\tpayerbank='" + esc(colldata.get("payerbank").toString()) + "' " +
									"\twhere chr_id= '" + guidMain + "' and is_deleted=0";	
			dao.executeBySql(update_sql);

	    	// The details are replaced wholesale: all existing rows are deleted, and the loop
	    	// inserts etaillist afresh with new ids.
	    	String del_sql = "delete from UNTAX_EARNINGADJUSTDETAIL where main_id='"+guidMain+"'";
			dao.executeBySql(del_sql);
			
			for(int i=0;i<etaillist.size()&&etaillist.size()>0;i++){
				XMLData infodata = (XMLData)etaillist.get(i);

				String unititem_id="";
				// Each line's item must have an enabled unit-item relation for en_id. If it does
				// not, an exception stops the loop at that line.
				XMLData XMLtmp = this.getIncItemInfo(colldata.get("en_id").toString(), infodata.get("incitemid").toString());
		        if(XMLtmp==null || XMLtmp.get("unititem_id")==null){
		            throw new Exception("未找到单位项目关系ID！");
		        }
		        unititem_id = XMLtmp.get("unititem_id").toString();	        				        
	        
	        	// chargenum and chargemoney are inserted unquoted as numbers, while measure and
	        	// chargestandard go through Util.UIValueToDBValue with "" as the default.
	        	String list_sql = "insert into UnTax_EarningAdjustDetail\n"+
	        						"  (chr_id, main_id, incitemid, measure, chargenum, chargestandard, chargemoney,unititem_id)\n"+
	        						"  values\n"+ 
	        						"  ('"+UUIDRandom.generate()+"', '"+guidMain+"',\n"+
	        						" '"+infodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"',"+
	        						" "+infodata.get("chargenum").toString()+", '"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"',"+
	        						" "+infodata.get("chargemoney").toString()+",'"+unititem_id+"')";
	        	dao.executeBySql(list_sql);
			}
		} catch (Exception err) {
			System.out.println(" updateCollectionData err: " + err.toString());
			throw err;
		}
	}
	
	/**
	 * Creates two adjustment headers on the collection given by main_id. The positive one holds
	 * the new payer data and etaillist. The negative one copies old_xmlMain and oldList with each
	 * amount negated. Both are submitted to the workflow, and the collection is then marked as
	 * adjusted.
	 */
	public void addNewCollectionData(XMLData colldata,List etaillist,XMLData old_xmlMain,List oldList,String module_id) throws Exception {
		
		try {
			String newchr_id = UUIDRandom.generate();//新纪录ID
			String oldchr_id = UUIDRandom.generate();//负纪录ID
			String collection_id = (String)colldata.get("main_id");//修改前收入流水ID
	
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			// dtoList holds a single DTO, so changing its vou_id below makes the second workflow
			// call submit only the negative record.
			dto.setVou_id(newchr_id);
			dtoList.add(dto);
			IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(
					module_id,
					SessionUtil.getUserInfoContext().getRoleID(),
					"INPUT",
					"新增", DateTimeUtils.getNowStrDate(),"",
					"UNTAX_EARNINGADJUST","UNTAX_EARNINGADJUST",
					dtoList, false, false, false);	
			//负纪录提交流程
			dto.setVou_id(oldchr_id);
			// Same INPUT action as above, now for oldchr_id.
			workFlow.doBatchAllProcessReturnObj(
					module_id,
					SessionUtil.getUserInfoContext().getRoleID(),
					"INPUT",
					"新增", DateTimeUtils.getNowStrDate(),"",
					"UNTAX_EARNINGADJUST","UNTAX_EARNINGADJUST",
					dtoList, false, false, false);	
			//正记录主表
			String ear_sql = "insert into UnTax_EarningAdjust\n"+
							"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,Payer,PayerAccount,PayerBank,   collection,ien_id,bill_no)values\n"+
							"  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n"+
								"  '" + newchr_id + "'," +
								" '" + getRgcodeByUserID() + "',\n" +
								"  '" + SessionUtil.getUserInfoContext().getUserID() + "','" +
									DateTimeUtils.getNowStrTime() + "'," +
								"  '"+ SessionUtil.getUserInfoContext().getUserID() + "','" +
								DateTimeUtils.getNowStrTime() + "'," +
								"  '" + esc(colldata.get("payer").toString()) +	"','" +
								esc(colldata.get("payeraccount").toString()) + "','" +
								esc(colldata.get("payerbank").toString()) + "'," +
								"  '"+ collection_id + "','" +
								colldata.get("en_id").toString() + "'," +
								"  '"+ colldata.get("bill_no").toString() + "')";
			dao.executeBySql(ear_sql);
			
			//负记录主表
			String old_sql = "insert into UnTax_EarningAdjust\n"+
								"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,Payer,PayerAccount,PayerBank,   collection,ien_id,bill_no)values\n"+
								"  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n"+
									"  '" + oldchr_id+ "'," +
									" '" + getRgcodeByUserID() + "',\n" +
									"  '" + SessionUtil.getUserInfoContext().getUserID() + "','" +
										DateTimeUtils.getNowStrTime() + "'," +
									"  '"+ SessionUtil.getUserInfoContext().getUserID() + "','" +
									DateTimeUtils.getNowStrTime() + "'," +
									"  '" + esc(old_xmlMain.get("payer").toString()) +	"','" +
									esc(old_xmlMain.get("payeraccount").toString()) + "','" +
									esc(old_xmlMain.get("payerbank").toString()) + "'," +
									"  '"+ collection_id + "','" +
									colldata.get("en_id").toString() + "'," +
									"  '"+ old_xmlMain.get("bill_no").toString() + "')";
			
			dao.executeBySql(old_sql);
			
			for(int i=0;i<etaillist.size()&&etaillist.size()>0;i++){
				String unititem_id="";
				XMLData infodata = (XMLData)etaillist.get(i);
				XMLData XMLtmp = this.getIncItemInfo(colldata.get("en_id").toString(), infodata.get("incitemid").toString());
		        if(XMLtmp==null || XMLtmp.get("unititem_id")==null){
		            throw new Exception("未找到单位项目关系ID！");
		        }
		        unititem_id = XMLtmp.get("unititem_id").toString();	        				        
	        
	        	// COLLECTLISTID stores the source detail row's chr_id; checkUnEarningData looks up
	        	// by the same column.
	        	String list_sql = "insert into UnTax_EarningAdjustDetail\n"+
									"  (chr_id, main_id, incitemid, measure, chargenum, chargestandard, chargemoney,unititem_id,COLLECTLISTID)\n"+
									"  values\n"+ 
									"  ('"+UUIDRandom.generate()+"', '"+newchr_id+"',\n"+
									" '"+infodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"',"+
									" "+infodata.get("chargenum").toString()+", '"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"',"+
									" "+infodata.get("chargemoney").toString()+",'"+unititem_id+"'" +
									",'"+infodata.get("chr_id").toString()+"')";
				Log.debug(list_sql);
				dao.executeBySql(list_sql);
			}
			
			// Copies the old detail lines onto the negative header, keeping their own unititem_id
			// rather than looking it up again.
			for(int i=0;i<oldList.size()&&oldList.size()>0;i++){
				XMLData oldinfodata = (XMLData)oldList.get(i);
				String chargemoney=oldinfodata.get("chargemoney").toString();
				// The amount is parsed as a double and multiplied by -1: "150.5" becomes "-150.5",
				// and "-20" becomes "20.0".
				chargemoney=String.valueOf((Double.parseDouble(chargemoney==null?"0.00":chargemoney))*-1);
				String oldlist_sql = "insert into UnTax_EarningAdjustDetail\n"+
										"  (chr_id, main_id, incitemid, measure, chargenum, chargestandard, chargemoney,unititem_id,COLLECTLISTID)\n"+
										"  values\n"+ 
										"  ('"+UUIDRandom.generate()+"', '"+oldchr_id+"',\n"+
										" '"+oldinfodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(oldinfodata.get("measure"),"")+"',"+
										" "+oldinfodata.get("chargenum").toString()+", '"+Util.UIValueToDBValue(oldinfodata.get("chargestandard"),"")+"',"+
										" '"+chargemoney+"','"+oldinfodata.get("unititem_id").toString()+"','"+oldinfodata.get("chr_id").toString()+"') ";				
				Log.debug(oldlist_sql);
				dao.executeBySql(oldlist_sql);
			}
			
			// Flags the collection as adjusted; delCollectionData clears the flag again.
			String sUpdate = " Update untax_collection set adjustflag='1' where chr_id='"+ collection_id + "' ";
			dao.executeBySql(sUpdate);
			
		} catch (Exception err) {
			System.out.println("addNewCollectionData err: " + err.toString());
			throw err;
		}
	}
	
	/**
	 * Maps each workflow status code to its task count for the current user, role and module. If a
	 * status code appears twice, the later entry overwrites the earlier one.
	 */
	public XMLData getTask(String module_id)throws Exception{
		XMLData data =new XMLData ();
		List rs = null;
		try {
			IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
			rs = workFlow.getModuleAllTasksStatInfo(
					SessionUtil.getUserInfoContext().getUserID(),
					SessionUtil.getUserInfoContext().getRoleID(),module_id);
			for(int i=0;rs!=null && i 	< rs.size();i++){
				FWFLogDTO dto = (FWFLogDTO)rs.get(i);
				data.put(dto.getStatus_code(), dto.getNum());
			}
		}catch(Exception e){
			Log.error(e.getMessage());
			throw e;
		}
		return data;
	}
	
	/**
	 * 查询本年度已打印、未删除、未作废的收入流水单据，供用户选择被调账的单据。
	 */
    public List getCollectionDetail(XMLData xmlWhere) throws Exception {
        String str_Sql = "";
        //数据的业务年度
        String year = SessionUtil.getUserInfoContext().getSetYear();
        try {
        	str_Sql = "select c.chr_id,\n" +
						"       c.set_year,\n" +
						"       c.rg_code,\n" +
						"       c.create_user,\n" +
						"       c.create_date,\n" +
						"       c.lastest_op_user,\n" +
						"       c.lastest_op_date,\n" +
						"       c.billtype_id,\n" +
						"       c.bill_no,\n" +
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
						"       case c.isconsign when 1 then 'true' else 'false' end isconsign,\n" +
						"       c.printflag,\n" +
						"       c.inputername,\n" +
						"       c.payflag,\n" +
						"       c.returnflag,\n" +
						"       c.eraseflag,\n" +
						"       c.lateflag,\n" +
						"       c.remark,\n" +
						"       c.org_type,\n" +
						"       c.belong_org,\n" +
						"       c.receivetype,\n" +
						"       case c.checkearne when '1' then '已核收' else '未核收' end checkearne,\n" +
						"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
						"  from untax_collection c where set_year="+ year +"  and printflag=1 and is_deleted=0 and ERASEFLAG=0 \n ";
        	// The check is for the key being present; the value is inserted as given.
        	if(xmlWhere.get("collection")!=null){
	        	str_Sql += " and chr_id='"+xmlWhere.get("collection").toString()+"'\n";
        	}
            Log.debug(str_Sql);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * Reads a collection's detail lines with item code and name, skipping deleted items. Unlike
     * findDataListByName, it returns no unititem_id column.
     */
    public List getDetailList(String id) throws Exception {
        String str_Sql = "";
        try {
            str_Sql = " select cd.chr_id,\n" +
            		"        cd.main_id,\n" +
            		"        cd.incitemid,\n" +
            		"        ui.chr_code incitemcode,\n" +
            		"        ui.chr_name incitemname,\n" +
            		"        cd.measure,\n" +
            		"        cd.chargenum,\n" +
            		"        cd.chargestandard,\n" +
            		"        cd.chargemoney\n" +
            		" from   untax_collectiondetail cd,\n" +
            		"        untax_item ui\n" +
            		" where  cd.incitemid=ui.chr_id"+
            		"   \t and ui.is_deleted=0"+
            		"   \t and cd.main_id='"+ id + "'";
            Log.debug(str_Sql);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }
    
    /**
     * Runs two lookups. The first fetches the enabled, non-deleted unit-item row, aliasing its
     * chr_id as unititem_id, and takes the first row if several match. The second adds measure
     * from untax_item. Returns null if either lookup finds nothing or any exception occurs.
     */
    public XMLData getIncItemInfo(String ien_id,String incitem_id)
    {
    	String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n"+
    				  " from untax_unit_item where ien_id='"+ien_id+"'\n"+
    				  " and item_id='"+incitem_id+"' and enabled=1 and is_deleted=0";
    	
		try
		{
			List lstDb = dao.findBySql(sql);
			if (lstDb==null || lstDb.size()<=0)	return null;
			
			XMLData xmlResult = (XMLData)lstDb.get(0);

			sql = "select measure from untax_item where chr_id='"+incitem_id+"'";
			lstDb = dao.findBySql(sql);
			if (lstDb==null || lstDb.size()<=0)	return null;
			
			xmlResult.put("measure", ((XMLData)lstDb.get(0)).get("measure"));
			
			return xmlResult;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
    }
    
    
    /**
     * Returns rg_code1 from the first rg_user row for the current user, or an empty String if
     * there is none. Only RuntimeException is caught here; any other exception propagates.
     */
    public String getRgcodeByUserID()throws Exception{

		String str_rgcode="";

		try {
		    String str_userid = SessionUtil.getUserInfoContext()
		            .getUserID();
		    String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
		            + str_userid + "'";
		    System.out.println("rgcode_sql -> " + rgcode_sql);
		    List list_sel = dao.findBySql(rgcode_sql);
		    if (list_sel!=null && list_sel.size()>0){
		        for (int i = 0; i < list_sel.size(); i++) {
		            XMLData xmldata_sel = (XMLData) list_sel.get(i);
		            str_rgcode = xmldata_sel.get("rg_code1").toString();
					break;
				};
			}
		} catch (RuntimeException e) {
		    System.out.println("getRgcodeByUserID() : " + e.toString());
		}
		return str_rgcode;
	}

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles single quotes for use inside a SQL literal: a'b becomes a''b. Null is passed through
	 * unchanged.
	 */
	private String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public XMLData getEnterPriseInfo(String guid) {
		// Takes the first element of the "IEN" lookup; an empty result list throws
		// IndexOutOfBoundsException.
		return (XMLData) BackgroundUtil.getElementValue(this.dao,"IEN",guid).get(0);
	}

	/**
	 * Runs the same two queries and returns the same result shape as getIncItemInfo, including
	 * null when a row is missing or on error.
	 */
	public XMLData getMeasureInfo(String ien_id,String incitem_id) {
    	String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n"+
		  " from untax_unit_item where ien_id='"+ien_id+"'\n"+
		  " and item_id='"+incitem_id+"' and enabled=1 and is_deleted=0";

	try
	{
		List lstDb = dao.findBySql(sql);
		if (lstDb==null || lstDb.size()<=0)	return null;
		
		XMLData xmlResult = (XMLData)lstDb.get(0);

		sql = "select measure from untax_item where chr_id='"+incitem_id+"'";
		lstDb = dao.findBySql(sql);
		if (lstDb==null || lstDb.size()<=0)	return null;
		
		xmlResult.put("measure", ((XMLData)lstDb.get(0)).get("measure"));
		
		return xmlResult;
		
	}
	catch(Exception e)
	{
		e.printStackTrace();
		return null;
	}
	}
	
	/**
	 * Returns "1" when any unearning-management detail references the detail id, "0" when none
	 * does, and null when the query fails.
	 */
	public String checkUnEarningData(String sCollectListId)
	{
		String sdata = null;
		try {
			String sql = null;
			List tmplist = null;
			sql = " select * from untax_unearningmanage_detail where collectlistid='" + sCollectListId + "' ";
			tmplist = dao.findBySql(sql);
			if (tmplist != null && tmplist.size() > 0)
			{
				sdata = "1";
			}
			else
			{
				sdata = "0";
			}
		} catch (Exception err) {
			System.out.println(err.toString());
		}
		return sdata;
	}

	public List searchDataByName(int pageIndex, int pageRows, String date1,
			String date2, String billType, String audit, XMLData xmlWhere,
			String module_id, String status, String[] all_status, String where) throws Exception {
		return null;
	}

	public String getInEarn_ChooseOut() throws Exception {
		return null;
	}

	
	/**
	 * True when any detail of the adjustment in retData has a gl_vou_relation row through
	 * bill_detail_id. False when there is none, including when the DAO returns null.
	 */
	public boolean qryCheckTally(XMLData retData)throws Exception {
		boolean flg = false;
		try{
			List rs = null;
			String sChr_Id = (String)retData.get("chr_id");
	    	
			String sSql = " select 1 from untax_earningadjustdetail a where main_id='" + sChr_Id + "' " +
							" and exists(select 1 from gl_vou_relation b where a.chr_id=b.bill_detail_id)";
			rs = dao.findBySql(sSql);
			if(rs!=null){
				if(rs.size()>0){
					flg = true;
				}else{
					flg = false;
				};
			};
		}catch(Exception err){
			throw err;
		}
		return flg;
	}
	
	
	public XMLData QryCheckTallyCtrl(XMLData retData)throws Exception {
		return null;
	}

	@Override
	public List findDataByName(int pageIndex, int pageRows, String date1,
			String date2, String billType, String audit, XMLData xmlWhere,
			String module_id, String status, String[] all_status, String where)
			throws Exception {
		return null;
	}
    	
}
