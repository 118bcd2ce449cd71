/*
 * Turns a bill sale record into a payment collection record and links the two. BillSwitchCollect
 * picks the path by receivetype: "3" saves through BS_CollectGather_BO.SaveCollectDb, and any
 * other value saves through BS_ImmeIn_BO.SaveDb. Either path then writes the new collection id and
 * receivetype back into the bill table row. The helper queries read amounts and detail lines from
 * the table infotable plus "_list". ErasePrint voids an earlier collection before rerunning the
 * switch. The same dao is handed to each helper object.
 */
package com.milatec.untax.collection.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.bs.BS_CollectGather_BO;
import com.milatec.untax.collection.ibs.IBS_SwitchToCollection;
import com.milatec.untax.straightdeal.bs.BS_ImmeIn_BO;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

public class BS_SwitchToCollection_BO   implements IBS_SwitchToCollection{
	private GeneralDAO dao;
	
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	private static String quote(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}
	
	/**
	 * 获取票证总金额
	 * @param infotable:票证信息表名称
	 * @param chr_id:票证信息表名称主键标识
	 * @return str_totalmoney:返回票证表票证总金额,若获取异常返回字符0
	 */
	public Object getBillSaleMoney(String infotable,String chr_id){
		try
		{
			// The detail table is infotable plus "_list", so untax_0_billputsale reads
			// untax_0_billputsale_list. A sum over no rows gives a null totalmoney, which is
			// returned as "0". A RuntimeException also yields "0", so a failed query and an empty
			// bill read the same.
			String str_sql = "select sum(money) totalmoney from "+infotable+"_list where main_id='"+quote(chr_id)+"'";
			System.out.println("getBillSaleMoney_sql -> " +str_sql);
			List list_sel = dao.findBySql(str_sql);
			if(list_sel != null && list_sel.size()>0){
				XMLData xml_money = (XMLData)list_sel.get(0);
				// The result is the database value when present and the String "0" otherwise, so
				// its type can vary.
				return xml_money.get("totalmoney") == null ? "0" : xml_money.get("totalmoney");
			}else{
				return "0";
			}
		}catch(RuntimeException e)
		{
			System.out.println("getBillSaleMoney() : "+e.toString());
			return "0";
		}
		
	}
	
	/**
	 * 获取票证明细表中的信息
	 * @param infotable 票证主表名
	 * @param chr_id 票证主表主键
	 * @param ien_id 征收机关主键
	 * @return List 收入退还书的缴款书list
	 */
	public List getBillSaleListMoney(String infotable,String chr_id,String ien_id){
		try{
			// Groups the bill's detail lines by income item. It keeps only unit items of this
			// ien_id that are not deleted, enabled and isend=1, and whose begin_time to end_time
			// range contains the current time. max(c.chr_id) picks one unit-item id per item, and
			// groups summing to 0.001 or less are dropped. chargenum is fixed at 1, and measure
			// and chargestandard are null.
			String str_sql = "select max(c.chr_id) unititem_id, c.item_id incitemid, null measure,1 chargenum, null chargestandard,sum(money) chargemoney \n" +
				"from "+infotable+"_list a,untax_billname b,untax_unit_item c \n" +
				" where a.untax_billname_id=b.chr_id and b.incitemid=c.item_id \n" +
				" and c.ien_id='"+quote(ien_id)+"' and a.main_id='"+quote(chr_id)+"' and c.is_deleted=0 and c.enabled=1 and c.isend=1 and ('"+DateTimeUtils.getNowStrTime()+"' between c.begin_time and c.end_time)\n" +
				" group by c.item_id having sum(money)>0.001";
			System.out.println("getBillSaleListMoney_sql -> " +str_sql);
			return dao.findBySql(str_sql);
		}catch(RuntimeException e){
			System.out.println("getBillSaleListMoney() : "+e.toString());
			throw e;
		}
	}
	
	/**
	 * 获取该票证表的缴款企业名称
	 * @param infotable 票证主表
	 * @param chr_id 票证主表主键
	 * @return List 收入退还书的缴款书主表list
	 */
	public List getBillSaleEnName(String infotable,String chr_id){
		try{
			// Joins the bill main table to ele_income_enterprise on en_id. Returns null rather
			// than a list when the query throws a RuntimeException.
			String str_sql="select en.chr_name en_name from "+infotable+" a ,ele_income_enterprise en  where a.en_id=en.chr_id and a.chr_id='"+quote(chr_id)+"'";
			return dao.findBySql(str_sql);			
		}catch(RuntimeException e){
			System.out.println("getBillSaleEnName() : "+e.toString());
			return null;
		}
	}
	
	/**
	 * 执行票证转缴款的操作
	 * @param data:缴款信息主表的XmlData
	 * @param info:缴款信息明细表的XmlData List
	 * @param infotable:票证信息表名称
	 * @param billsale_id:票证信息表主键值
	 * @return String 返回相关联的缴款表的主键值
	 */
	public String BillSwitchCollect(XMLData data,List info,String infotable,String billsale_id) throws Exception {
		
		// Only untax_0_billputsale gets switch_type "1" and switch_id. This is set before
		// dispatch, so both save calls receive these fields.
		if(infotable.equalsIgnoreCase("untax_0_billputsale"))
		{
			data.put("switch_type", "1");
			data.put("switch_id", billsale_id);
		}
		// "3".equals keeps a null receivetype on the immediate path.
		if ("3".equals(data.get("receivetype")))
		{
			return BillSwitchCollect_Gather(data, info,infotable,billsale_id);
		}
		else
		{
			return BillSwitchCollect_ImmeIn(data, info,infotable,billsale_id);
		}
	}
	
	/**
	 * 票证即时转缴款
	 * @param data:缴款信息主表的XmlData
	 * @param info:缴款信息明细表的XmlData List
	 * @param infotable:票证信息表名称
	 * @param billsale_id:票证信息表主键值
	 * @return String 返回相关联的缴款表的主键值
	 */
	public String BillSwitchCollect_ImmeIn(XMLData data,List info,String infotable,String billsale_id) throws Exception {
		try{
			// The consignee is set to the paying enterprise, and the full check code is computed
			// from data and info before saving.
			data.put("consignee_en_id", data.get("en_id"));
			String fullCheckCode=BackgroundUtil.getFullCheckCode(dao,data,info,"","","");
			data.put("verify_no", fullCheckCode);
			BS_ImmeIn_BO bo_ImmeIn = new BS_ImmeIn_BO();
			bo_ImmeIn.setDao(dao);
			String str_CollectID = bo_ImmeIn.SaveDb(data,info);
			// SaveDb runs first so its returned id can be written into Collect_ID of the bill row.
			String receiveType=(String) data.get("receivetype");
			String sql  ="update "+infotable+" set Collect_ID='"+quote(str_CollectID)+"',ReceiveType='"+quote(receiveType)+"'" +
							" where chr_id='"+quote(billsale_id)+"'";
			Log.debug(sql);
			dao.executeBySql(sql);
			return str_CollectID;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 票证汇总转缴款
	 * @param data:缴款信息主表的XmlData
	 * @param info:缴款信息明细表的XmlData List
	 * @param infotable:票证信息表名称
	 * @param billsale_id:票证信息表主键值
	 * @return String 返回相关联的缴款表的主键值
	 */
	public String BillSwitchCollect_Gather(XMLData data,List info,String infotable,String billsale_id) throws Exception {
		try{
			// Gather records get an empty verify_no instead of a computed check code.
			data.put("verify_no", "");
			BS_CollectGather_BO bo_Gather = new BS_CollectGather_BO();
			bo_Gather.setDao(dao);
			String str_CollectID = bo_Gather.SaveCollectDb(data,info);
			String receiveType=(String) data.get("receivetype");
			String sql  ="update "+infotable+" set Collect_ID='"+quote(str_CollectID)+"',ReceiveType='"+quote(receiveType)+"'" +
							" where chr_id='"+quote(billsale_id)+"'";
			Log.debug(sql);
			dao.executeBySql(sql);
			return str_CollectID;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 票证的非正常打印的废物操作，逻辑主表作废，添加并转入新的缴款表中
	 * 
	 * @return String 返回相关联的缴款表的主键值
	 */
	public String ErasePrint(XMLData xmlNewDb,List info,String infotable,String billsale_id,String old_Main_id) throws Exception {
		// Voids the old record old_Main_id in the table chosen by the new record's receivetype,
		// then calls BillSwitchCollect with xmlNewDb to create and link a replacement. It refuses
		// when the old gather record is already summarised (collectflag "1") or the old immediate
		// record is already paid (payflag "1").
		String sql=null;
		try
		{
			String MoudleID=(String) xmlNewDb.get("ModuleID");
			if("3".equals(xmlNewDb.get("receivetype")))
			{
				XMLData xmlOldDb = BackgroundUtil.getCollectionGatherInfo(dao,old_Main_id);
				if(xmlOldDb.get("collectflag").equals("1"))
				{
					throw new Exception("对不起，该缴款单据已经汇总，不允许作废打印！");
				}
				String sOldENID=(String) xmlOldDb.get("en_id");
				
				sql = "update untax_collection_gather\n" +
					 "   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"'\n" +
						" where chr_id='"+quote(old_Main_id)+"'";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
			else
			{
				XMLData xmlOldDb = BackgroundUtil.getCollectionInfo(dao,old_Main_id);
				if(xmlOldDb.get("payflag").equals("1"))
				{
					throw new Exception("对不起，该缴款书银行已登记收款，不允许作废打印！");
				}
				String sOldENID=(String) xmlOldDb.get("en_id");
				
				sql = "update untax_collection\n" +
					 "   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"'\n" +
						" where chr_id='"+quote(old_Main_id)+"'";
				Log.debug(sql);
				dao.executeBySql(sql);
				
				// For the immediate path, it also adds a bank check history row with opera_code
				// 820101 for the old id. This happens only when the view shows that id as unpaid
				// and already sent (payflag=0, is_send=1).
				sql = " insert into untax_bank_checkhistory (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)  "+
						" select '820101',chr_id,null,null,null,null, 2,null,1,'"+DateTimeUtils.getNowStrTime()+"',excbank_code"+
							" from vw_untax_collect_incomebank "+
							" where chr_id='"+quote(old_Main_id) +"' and payflag=0 and is_send=1";
				dao.executeBySql(sql);
			}
			return BillSwitchCollect(xmlNewDb, info, infotable,billsale_id);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("sSql : "+ sql);
			throw e;
		}
	}
	
	public List getCollectionList(String guidMain,String receiveType)
    {
    	String mainTable="";
    	// receivetype "3" reads untax_collection_gather; any other value, including null, reads
    	// untax_collection. This matches the split in BillSwitchCollect.
    	if("3".equals(receiveType))
    	{
    		mainTable="untax_collection_gather";    		
    	}
    	else
    	{
    		mainTable="untax_collection";
    	}
    	String str_Sql="";
    	try
    	{
    		// The four flag columns come back as the strings 'true' or 'false'. Rows are limited
    		// to the session's set year as well as the id, so a record from another year gives an
    		// empty list. Exceptions are rethrown wrapped in RuntimeException.
    		str_Sql=   
			"select c.chr_id,\n" +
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
			"       decode(c.printflag,1,'true','false') printflag,\n" +
			"       decode(c.isconsign,1,'true','false') isconsign,\n" +
			"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
			"       decode(c.lateflag,1,'true','false') lateflag,\n" +			
			"       c.remark,\n" +
			"       c.org_type,\n" +
			"       c.belong_org\n" +
			"  from "+mainTable+" c where set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n" +
			" "+"  and chr_id='"+quote(guidMain)+"'\n";
        	Log.debug(str_Sql);
        	return dao.findBySql(str_Sql);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		System.out.println("sSql : "+ str_Sql);
    		throw new RuntimeException(e);
    	}	
    }
}
