/*
 * Builds Oracle SQL strings by concatenation and runs them through the injected GeneralDAO. It
 * lists bank collection records and their detail lines, and marks records as received and checked.
 * Query methods take their filters from an XMLData map and from the session's year and user id.
 * Update methods change untax_collection first and then its untax_collectiondetail rows. When the
 * global socket mode is "1", both bookin methods first insert a bankcheck_return row that uses the
 * user's bank code from getuserbankcode. setDao must run before any query.
 */
package com.milatec.untax.bankbusiness.newbankgathering.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankbusiness.newbankgathering.ibs.IBS_NewBankGathering;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;

import java.util.HashMap;
import java.util.List;

public class BS_NewBankGathering_BO implements IBS_NewBankGathering
{
	/**
	 * Data access object for every statement; it stays null until setDao is called.
	 */
	private GeneralDAO dao;
	
	public void setDao(GeneralDAO dao)
	{
		this.dao = dao;
	}

	//转义SQL字符串常量中的单引号
	private static String escapeSql(Object value)
	{
		// Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
		// becomes O''Neil. A null value becomes the text "null".
		return String.valueOf(value).replaceAll("'", "''");
	}
	public BS_NewBankGathering_BO()
	{
	}

	//得到票据长度
	public List getBillLength() throws Exception
	{
		String str_Sql = "";
		try
		{	
			// One row per non-deleted bill name; bill_totallen is the sum of both lengths, e.g. 10
			// and 2 give 12.
			str_Sql=" select bill_length+verify_length bill_totallen,verify_length from untax_billname where is_deleted=0";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;			
		}
	}
	/**
	 * 查询收款记录
	 * xmlWhere 当前页的页索引和每页的行数
	 */
	public List getCollectionList(XMLData xmlWhere) throws Exception
	{
		String str_Sql = "";
		// Defaults are page 1 with 50 rows. A non-numeric pageIndex or pageRows throws
		// NumberFormatException here, before the try, so no SQL is printed.
		int iCurIndex=1;
		int iRows=50;
		String incomestatus="";
		String en_id="";
		
		if(xmlWhere.get("pageIndex")!=null){
			iCurIndex=Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if(xmlWhere.get("pageRows")!=null){
			iRows=Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if(xmlWhere.get("incomestatus")!=null){
			incomestatus=xmlWhere.get("incomestatus").toString();
		}
		if(xmlWhere.get("en_id")!=null){
			en_id=xmlWhere.get("en_id").toString();
		}
		SessionUtil.getUserInfoContext().getSetYear();
		// The bounds are exclusive and inclusive: page 3 with 20 rows gives iBgnNum 40 and iEndNum
		// 60, so rows 41 to 60 are returned.
		int iBgnNum=iRows*(iCurIndex-1);
		int iEndNum=iRows*iCurIndex;
		try
		{
			// count(*) over(order by 1) orders by a constant, so every row is a peer and countnum
			// holds the total filtered row count on each row. The two exists clauses keep only
			// records that meet two conditions: the receiver account's bank is linked to a unit
			// the session user manages, and the record's own en_id is a unit the user manages.
			// summoney adds up the record's detail lines.
			str_Sql= "select count(*) over(order by 1) countnum,c.chr_id,\n" +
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
					"       p.chr_name pm_name,\n" +
					"       p.is_cash,\n" +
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
					"       decode(c.isconsign,1,'true','false') isconsign,\n" +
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
					"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
					"  from untax_collection c ,vw_untax_receiveraccount d ,ele_untaxpaymode p where c.receiverid=d.chr_id and c.pm_id=p.chr_id and c.ERASEFLAG=0  and c.set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n "+
					"  and exists (select null from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and d.excbank_code=e.bank_code and f.user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n"+
					"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n"; 
			if(xmlWhere.get("main_id")!=null){
				str_Sql=str_Sql+" and c.chr_id='"+escapeSql(xmlWhere.get("main_id"))+"'\n";
			}
			// Both range filters need both bounds; if only one is given, the range is ignored.
			// Both comparisons are made on the quoted string values.
			if(xmlWhere.get("bgnbillno")!=null&&xmlWhere.get("endbillno")!=null){
				str_Sql=str_Sql+" and c.flow_bill_no between '"+escapeSql(xmlWhere.get("bgnbillno").toString())+"' and '"+escapeSql(xmlWhere.get("endbillno").toString())+"'\n";
			}
			if(xmlWhere.get("bgndate")!=null&&xmlWhere.get("enddate")!=null){
				str_Sql=str_Sql+" and c.makedate between '"+escapeSql(xmlWhere.get("bgndate").toString())+"' and '"+escapeSql(xmlWhere.get("enddate").toString())+"'\n";
			}
			// Codes map as follows: 0 gives INCOMESTATUS 1, 1 gives 3, and 2 gives 5, each with
			// bank_supply_flag 0; 3 and 4 give INCOMESTATUS 5 with check_flag 0 or 1. Any other
			// number adds no filter, and non-numeric text throws.
			if(!incomestatus.equals("")){
				switch(Integer.parseInt(incomestatus)){
					case 0:
						str_Sql=str_Sql+" and c.INCOMESTATUS=1  and bank_supply_flag=0";//只显示银行未提供的票据信息
						break;
					case 1:
						str_Sql=str_Sql+" and c.INCOMESTATUS=3 and bank_supply_flag=0";
						break;
					case 2:
						str_Sql=str_Sql+" and c.INCOMESTATUS=5 and bank_supply_flag=0";
						break;
					case 3:
						str_Sql=str_Sql+" and c.INCOMESTATUS=5 and check_flag=0 ";
						break;
					case 4:
						str_Sql=str_Sql+" and c.INCOMESTATUS=5 and check_flag=1";//显示已银行对账的票据信息
						break;
				}
			}
			if(en_id != null && !en_id.equalsIgnoreCase("")){
				str_Sql=str_Sql+" and c.en_id='"+escapeSql(en_id)+"'\n";
			}
			// RowNum is assigned as rows leave the inner query, so the upper bound is applied
			// inside and the lower bound is applied to the aliased rn outside. A bare RowNum > n
			// would return no rows.
			str_Sql = "select * from (select t.*,RowNum rn from ("+str_Sql+") t where RowNum<="+String.valueOf(iEndNum)+") where rn>"+String.valueOf(iBgnNum);
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;			
		}
	}
	/**
	 * 查询收款记录明细列表
	 */
	public List getDetailList(String id) throws Exception
	{
		String str_Sql = "";
		try
		{	
		// Detail lines whose item is deleted are dropped by the join on ui.is_deleted=0.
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
				" where  cd.incitemid=ui.chr_id   \t and ui.is_deleted=0   \t and cd.main_id='"+escapeSql(id)+"'";
				
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;			
		}
	}

	//保存当前收款记录入账
	public void addChequeBookin(XMLData xmlTmp) throws Exception
	{
		String sSql = null;
		String chr_id = "";
		String sys_date = "";
		// chr_id is required; if it is missing, toString throws NullPointerException before the
		// try block.
		chr_id = escapeSql(xmlTmp.get("chr_id").toString());
		sys_date = DateTimeUtils.getNowStrDate(); 				
		try
		{
			if(GlobalPara.getsocketMode().equals("1")){
				String main_id = escapeSql(xmlTmp.get("chr_id").toString());
				
				sSql ="select b.chr_code,(select sum(chargemoney) from untax_collectiondetail where main_id=u.chr_id) summoney from untax_collection u,untax_bk_billname b where u.billtype_id=b.chr_id and u.chr_id='"+main_id+"'";
 			
  			// If the record's billtype_id has no untax_bk_billname row, codedata stays empty and
  			// the insert below is skipped.
  			List codes = dao.findBySql(sSql);
  			XMLData codedata = new XMLData();
  			if(codes.size() > 0){
  				codedata = (XMLData)codes.get(0);
  			}				
  			//保存回盘明细信息
  			sSql="insert into bankcheck_return\n"+
  			"  (collect_id,   checkdate,bank_code,chargemoney,\n"+
  			"  t_chargemoney,rg_code,\n"+
  			"  bill_no, billtype_code)\n"+
  			"values \n"+
  			"  ('"+main_id+"',\n"+
  			"  '"+DateTimeUtils.getNowStrDate()+"','"+getuserbankcode()+"','"+codedata.get("summoney")+"',\n"+
  			"  0,'"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n"+
  			"  '"+escapeSql(xmlTmp.get("bill_no").toString())+"',\n"+
  			"  '"+String.valueOf(codedata.get("chr_code"))+"')";
					
				// The return row stores the record's detail total and the bill-type code found
				// above, plus today's date and the current region.
				if(codes.size() > 0) dao.executeBySql(sSql);					
			}			
			//更新状态
			sSql= " update untax_collection a set  a.PAYFLAG=1, a.INCOMESTATUS=3, is_get=1," +
					" PAYDATE='"+sys_date+"', "+
					" bank_indate='"+sys_date+"', "+
					" bank_accdate='"+sys_date +"' "+
					" where chr_id='"+chr_id+"' ";
			
			Log.debug(sSql);
			dao.executeBySql(sSql);
			
			//更新收款明细表对账状态			
			sSql=" update untax_collectiondetail set check_flag=1 where main_id='"+chr_id +"' ";
			dao.executeBySql(sSql);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSQL : "+sSql);
			throw e;			
		}
	}

	//保存当前收款记录入账
		public void addGathering(XMLData xmlTmp) throws Exception
		{
			String sSql = null;
			String chr_id = "";
			String sys_date = "";
			// Follows the same steps as addChequeBookin, but sets the header to INCOMESTATUS 5 and
			// check_flag 1, so filter code 4 lists the record afterwards.
			chr_id = escapeSql(xmlTmp.get("chr_id").toString());
			sys_date = DateTimeUtils.getNowStrDate(); 				
			try
			{
				if(GlobalPara.getsocketMode().equals("1")){
					String main_id = escapeSql(xmlTmp.get("chr_id").toString());
					
					sSql ="select b.chr_code,(select sum(chargemoney) from untax_collectiondetail where main_id=u.chr_id) summoney from untax_collection u,untax_bk_billname b where u.billtype_id=b.chr_id and u.chr_id='"+main_id+"'";
     			
     			List codes = dao.findBySql(sSql);
     			XMLData codedata = new XMLData();
     			if(codes.size() > 0){
     				codedata = (XMLData)codes.get(0);
     			}				
     			//保存回盘明细信息
     			sSql="insert into bankcheck_return\n"+
     			"  (collect_id,   checkdate,bank_code,chargemoney,\n"+
     			"  t_chargemoney,rg_code,\n"+
     			"  bill_no, billtype_code)\n"+
     			"values \n"+
     			"  ('"+main_id+"',\n"+
     			"  '"+DateTimeUtils.getNowStrDate()+"','"+getuserbankcode()+"','"+codedata.get("summoney")+"',\n"+
     			"  0,'"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n"+
     			"  '"+escapeSql(xmlTmp.get("bill_no").toString())+"',\n"+
     			"  '"+String.valueOf(codedata.get("chr_code"))+"')";
						
					if(codes.size() > 0) dao.executeBySql(sSql);					
				}			
				// 确认和对账同步标识
				sSql= " update untax_collection a set  a.PAYFLAG=1, a.INCOMESTATUS=5, is_get=1,";
				sSql = sSql + " a.check_flag=1,"+
							" a.checkdate='"+sys_date+"', "				
				;
				//更新状态
				sSql= sSql + " PAYDATE='"+sys_date+"', "+
						" bank_indate='"+sys_date+"', "+
						" gather_user='"+SessionUtil.getUserInfoContext().getUserID()+"',"+
						" bank_accdate='"+sys_date +"' "+
						" where chr_id='"+chr_id+"' ";
				
				Log.debug(sSql);
				dao.executeBySql(sSql);
				
				// 更新收款明细表对账状态			
				sSql=" update untax_collectiondetail set check_flag=1 where main_id='"+chr_id +"' ";
				dao.executeBySql(sSql);
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.out.println("sSQL : "+sSql);
				throw e;			
			}
		}

		//得到按钮的主键id
		 public String getButtonIDByCodeAndMID(String sCode,String sModuleID)
		 {
		 	String buttonId="";
		 	// Looks up the button under the module whose action has the given code. Only the first
		 	// row is used, and an empty string comes back when no row or no exp1 value is found.
		 	String sSql="select a.button_id as exp1 from sys_button " +
		 		" a ,sys_action b " +
		 		"where a.module_id='"+escapeSql(sModuleID)+"' " +	
		 		"and a.action_id=b.action_id " +
		 		"and b.action_code='" +escapeSql(sCode) +"'";
		 	List buttonList = dao.findBySql(sSql);
		 	if(buttonList!=null&&buttonList.size()>0&&((XMLData)buttonList.get(0)).get("exp1")!=null){
		 		buttonId=((XMLData)buttonList.get(0)).get("exp1").toString();
		 	}
		 	return buttonId;
		 }
		/*
		 * 查询当前用户的的对应在开户银行
		 */
		public String getuserbankcode(){
			String sSql = "";
			String user_code = "";
			List rs = null;
			
			try {
				// Reads every column of the first bank-to-unit mapping for a unit the user
				// manages; with several mappings, the first one returned wins.
				sSql=" select e.* from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id "+
				" and f.user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n";
				rs = dao.findBySql(sSql);
				if(rs!=null&&rs.size()>0){
					// A missing bank_code throws here and is wrapped in a RuntimeException. Inside
					// the bookin methods, that exception is caught, the SQL is printed and the
					// error is rethrown.
					user_code = ((HashMap)rs.get(0)).get("bank_code").toString();
				}
			} catch (Exception e) {				
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			return user_code;
		}

		//批量确认收款记录并更新对账状态
		public void GatherConfirm(List lstData) throws Exception
		{
			String sSql = null;
			String chr_id = "";
			String sys_date = "";
			XMLData xmlTmp = new XMLData();
			// Each record gets its own timestamp and two updates. The loop stops at the first
			// failure, and updates for the records before it have already been issued.
			for(int i=0 ; i<lstData.size() ; i++)
			{
				xmlTmp = (XMLData)lstData.get(i);
				chr_id = escapeSql(xmlTmp.get("chr_id").toString());
				sys_date = DateTimeUtils.getNowStrDate(); 				
				try
				{
					// 确认和对账同步标识
					sSql=  " update untax_collection a set  a.check_flag=1,"+
							" a.checkdate='"+sys_date+"',"+
							" gather_confirm_user='"+SessionUtil.getUserInfoContext().getUserID()+"'"+
							" where chr_id='"+chr_id+"' ";
					
					Log.debug(sSql);
					dao.executeBySql(sSql);
					
					// 更新收款明细表对账状态			
					sSql=" update untax_collectiondetail set check_flag=1 where main_id='"+chr_id +"' ";
					dao.executeBySql(sSql);
					
				}
				catch(Exception e)
				{
					// Rethrows without printing the SQL, unlike the other methods.
					throw e;			
				}				
			}	
	}
}
