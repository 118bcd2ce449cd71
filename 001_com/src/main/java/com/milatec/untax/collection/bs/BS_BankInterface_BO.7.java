package com.milatec.untax.collection.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//实现接口类
public class BS_BankInterface_BO implements IBS_BankInterface{

	private GeneralDAO dao;

	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal, so a'b becomes
	 * a''b. A null value becomes the text null, not SQL NULL.
	 */
	private static String sqlText(Object value) {
		return String.valueOf(value).replaceAll("'", "''");
	}

	private void setCollectTotalToUntaxSendFlag(String checkdate,String bankcode,String checknum){
		// The gather row is matched on bank, check date and check number together.
		String sql = "update bank_collectcheck_gather set send_flag=1 \n" +
					 " where bank_code='"+sqlText(bankcode)+"' and checkdate='"+sqlText(checkdate)+"' " +
					 	" and checknum='"+sqlText(checknum)+"'";
		dao.executeBySql(sql);	
	}

	private void setCheckRightToUntaxSendFlag(String sBusiType,String sBankCode,String sKey) throws Exception {
		// Only rows with typeflag=2 are marked as sent.
		String sql = "update bank_checkhistory set is_send=1 \n" +
					 " where typeflag=2 and OPERA_CODE='"+sqlText(sBusiType)+"'" +
					 	" and bank_code='"+sqlText(sBankCode)+"' and key_id1='"+sqlText(sKey)+"'";
		dao.executeBySql(sql);					
	}
	
	private void setEndReportToUntaxSendFlag(String chr_id) throws Exception {
		String sql = "update untax_bk_billendreport set is_send=1 where chr_id='"+sqlText(chr_id)+"'";
		dao.executeBySql(sql);		
	}
	
	private void setInLossToUntaxSendFlag(String chr_id) throws Exception {
		String sql = "update untax_bk_billinlossapply set is_send=1 where chr_id='"+sqlText(chr_id)+"'";
		dao.executeBySql(sql);		
	}
	
	private void setDestroyUntaxSendFlag(String chr_id) throws Exception {
		String sql = "update untax_bk_billdestroy set is_send=1 where chr_id='"+sqlText(chr_id)+"'";
		dao.executeBySql(sql);		
	}

	//判断实收业务是否符合撤销条件，如果符合撤销条件，取其是否发射标志bank_supply_flag
	public String QryCollectionCheck(String key) throws Exception{
		String sSuppy_flag = "";
		try{
			String sSql="";
			// Only rows with payflag=1 and check_flag=0 qualify. An empty result throws, and when
			// several rows match, the flag of the first row is returned.
			sSql=   " select bank_supply_flag from untax_collection a where a.chr_id='"+sqlText(key)+"' " +
					" and a.payflag=1 and a.check_flag=0 ";

			List rs = this.dao.findBySql(sSql);
			if ((rs == null)||(rs.size()<=0))
			{
				throw new Exception("银行发送的撤销实收业务不符合撤销条件，禁止撤销！");
			}
			else
			{
				sSuppy_flag=((HashMap)rs.get(0)).get("bank_supply_flag").toString();
			}
		}catch(Exception err){
			System.out.println(err.toString());
			throw err;
		}
		
		return sSuppy_flag;
	}
	
	//撤销实收业务及实收业务子表记录
	public void CancelCollectionData(String supply_flag,String key) throws Exception{
		String sSql="";
		try{
			// A supply_flag that is not an integer throws NumberFormatException, which the outer
			// catch prints with the last statement and rethrows. Values other than 0 and 1 change
			// nothing and raise no error.
			switch (Integer.parseInt(supply_flag)) {
				case 0 :
				{
					//非发射性收费：恢复为未缴款状态
					sSql=" update untax_collection set payflag=0,incomestatus=1,check_flag=0 where chr_id='"+sqlText(key)+"' ";
					this.dao.executeBySql(sSql);
					
					sSql=" update untax_collectiondetail set check_flag=0 where main_id='"+sqlText(key)+"' ";
					this.dao.executeBySql(sSql);
					  		
					break;
				}
				case 1 :
				{
					//发射性收费：删除实收记录

						String sql_ = "select en_id,billtype_id,flow_bill_no,printflag,lateflag from untax_collection where chr_id='"+sqlText(key)+"'";
						// This select only confirms that the main row exists. If it does not,
						// nothing is deleted and no error is raised.
						List rs=this.dao.findBySql(sql_);
						if(rs!=null&&rs.size()>0){
							try{
								//删除实收子表中信息
								sSql=" delete untax_collectiondetail where  main_id='"+sqlText(key)+"' ";
								this.dao.executeBySql(sSql);
								//删除实收主表中信息
								sSql=" delete untax_collection where  chr_id='"+sqlText(key)+"' ";
								this.dao.executeBySql(sSql);
								
							}catch(Exception e){
								e.printStackTrace();
								throw e;
							}
						}
					break;
				}
				default:
				{
					//不允许撤销
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}
	
	public void recordErrHis(XMLData xmlFile, String errText) throws Exception{
		// Nothing is recorded for a null or empty message. Without a header, data type, sender and
		// bank code stay empty.
		if(null != xmlFile && xmlFile.size() > 0){
			try {
				String dataType = "";
				String sender = "";
				String exc_bankcode = "";
				XMLData xmlHead = (XMLData) xmlFile.get("header");
				if(xmlHead!=null){
					dataType = Util.UIValueToDBValue(xmlHead.get("dataType"),"");
					sender = Util.UIValueToDBValue(xmlHead.get("sender"),"");
					// sender是银行的登陆代码usercode，将usercode转化为bankcode
					exc_bankcode = this.getBankcodeFromUsercode(Util.UIValueToDBValue(xmlHead.get("sender"),""));
				}

				String sql = "insert into untax_exc_fileparse_err\n" + 
							"  (exc_type, data_url, data_type, send_usercode, err_text, occur_date) \n" + 
							"values\n" + 
							"  (1, '"+sqlText(Util.UIValueToDBValue(xmlFile.get("serverurl"),""))+"', "+
							" '"+sqlText(dataType)+"', '"+sqlText(sender)+"', '"+sqlText(errText)+"', '"+DateTimeUtils.getNowStrTime()+"')";
				dao.executeBySql(sql);
				// Only data type 820201 also writes an exchange-log row, built from the chr_id in
				// the main block of the first body element.
				if(dataType.equals("820201")){
					//记录交换日志表
					List lstBody = (List) xmlFile.get("body");
					XMLData xmlBody = (XMLData) lstBody.get(0);
					if(xmlBody!=null) {
						XMLData main = (XMLData) xmlBody.get("main");
						if(main!=null){
							String chr_id = main.get("chr_id").toString();
							String fsql = "";
							fsql = " insert into untax_bank_checkhistory (  "
								+" opera_code,"
								+" key_id1,"
								+" key_id2,"
								+" key_id3,"
								+" key_id4,"
								+" key_id5,"
								+" info_flag,"
								+" remark,"
								+" typeflag,"
								+" create_date,"
								+" bank_code)"
								+" values("
								+" '"+sqlText(dataType)+"', "
								+" '"+sqlText(chr_id)+"', "
								+" '', "
								+" '', "
								+" '', "
								+" '', "
								+" '2', "
								+" '"+sqlText(errText)+"', "
								+" '1', "
								+" '"+DateTimeUtils.getNowStrTime()+"', "
								+" '"+sqlText(exc_bankcode)+"')";	
							dao.executeBySql(fsql);
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}	
	}
	
	public String getUsercodeFromBankcode(String excbankcode) throws Exception{
		try {
			String sql = "select user_code from untax_exc_usertobank where bank_code='"+sqlText(excbankcode)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null || lstBank.size()<=0) return "";
			// Returns the user code from the first mapping row, or empty text when no row matches.
			// Rows are read as XMLData.
			Object user_code = ((XMLData)lstBank.get(0)).get("user_code");
			user_code = Util.UIValueToDBValue(user_code,"");
			return user_code.toString();
		} catch (Exception e) {
			throw e;
		}
	}
	
	public String getBankcodeFromUsercode(String excusercode) throws Exception{
		try {
			String sql = "select bank_code from untax_exc_usertobank where user_code='"+sqlText(excusercode)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null || lstBank.size()<=0) return "";
			// Returns the bank code from the first mapping row, or empty text when no row matches.
			Object bank_code = ((XMLData)lstBank.get(0)).get("bank_code");
			bank_code = Util.UIValueToDBValue(bank_code,"");
			return bank_code.toString();
		} catch (Exception e) {
			throw e;
		}
	}
	
	public String getBankcodeFromeIenid(String ien_id) throws Exception{
		try {
			String sql = "select bank_code from vw_untax_exc_banktoien where ien_id='"+sqlText(ien_id)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null || lstBank.size()<=0) return "";
			// Returns the bank code from the first view row for ien_id, or empty text when no row
			// matches.
			Object bank_code = ((XMLData)lstBank.get(0)).get("bank_code");
			bank_code = Util.UIValueToDBValue(bank_code,"");
			return bank_code.toString();
		} catch (Exception e) {
			throw e;
		}
	}
	
	private boolean doCheckSupplyGathering_Untax(String chr_id) throws Exception{
		boolean result = false;
		// A null chr_id returns false without querying.
		if(null != chr_id){
			//判断：当前代扣历史记录是否已经存在
			String sql =" select 1 from untax_supplyhistory t " +
						" where t.chr_id = '"+sqlText(chr_id)+"' ";
			List lt = new ArrayList();
			try {
				lt = this.dao.findBySql(sql);
				if(null != lt && lt.size()>0){
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}
		return result;
	}
	
	private String doCheckSupplyGathering_Money(String chr_id) throws Exception{
		String result = "";
		// Returns empty text when chr_id is null or no personnel row matches.
		if(null != chr_id){
			//取当前代扣人员的代扣金额
			String sql =" select supplymoney from vw_untax_supplypersonnel t " +
						" where t.chr_id = '"+sqlText(chr_id)+"' ";
			List lt = new ArrayList();
			try {
				lt = this.dao.findBySql(sql);
				if(null != lt && lt.size()>0){
					result = ((XMLData)lt.get(0)).get("supplymoney").toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}
		return result;
	}
	
	private void createSupplyHistory_Untax(XMLData data) throws Exception{
		try {
			String periodic_date = data.get("periodic_date").toString();
			String bgn_date = periodic_date.substring(0,10);
			// The period string must hold two 10-character dates with one separator character at
			// index 10. It must be at least 21 characters long, or substring throws
			// StringIndexOutOfBoundsException.
			String end_date = periodic_date.substring(11,21);
			
			if(null != data){
				//chr_id  UUID
				//supplyid
				//SUPPLYDATE  TIMESTAMP
				//SUPPLYMONEY
				//RG_CODE
				String sql = "insert into untax_supplyhistory\n" +
							"  (chr_id, supply_id,supplydate, supplymoney, rg_code, bgn_date,end_date,iscollection)\n" +
							"values\n" + 
							"  ('"+sqlText(data.get("chr_id").toString())+"', '"+sqlText(data.get("supply_id").toString())+"'," +
							"  '"+sqlText(data.get("supplydate").toString())+"','"+sqlText(data.get("supplymoney").toString())+"', \n" + 
							"  '"+sqlText(data.get("rg_code").toString())+"','"+sqlText(bgn_date)+"','"+sqlText(end_date)+"',"+
							"  0)";
				dao.executeBySql(sql);	
				
				//更新【输入代扣人员表】中相应标志
				sql = "update untax_supplypersonnel set register_flag=1 where chr_id='"+sqlText(data.get("supply_id").toString())+"'";
				dao.executeBySql(sql);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 根据代扣人员chr_id生成收入数据
	 * @param chr_id 
	 * @throws Exception
	 */
	public void updateCollection(String chr_id,String colletion_id) throws Exception{
		try {
			String sql = null;
			XMLData data = new XMLData();
			 sql = "       select count(*) over(order by 1) countnum,rownum id,c.chr_id,\n" + 
					"       c.chr_name,\n" + 
					"       c.set_year,\n" + 
					"       c.rg_code,\n" + 
					"       c.create_date,\n" + 
					"       c.create_user,\n" + 
					"       c.isend,\n" + 
					"       c.rcid,\n" + 
					"       c.payer,\n" + 
					"       c.payeraccount,\n" + 
					"       c.payerbank,\n" + 
					"       c.supplytemplet_id,\n" + 
					"       c.remark,\n" + 
					"       c.chr_code,\n" + 
					"       s.chr_id main_id,\n" + 
					"       s.ien_id,\n" + 
					"       s.receiverbank,\n" + 
					"       s.receiverid,\n" + 
					"       s.receiveraccount,\n" + 
					"       s.receiver,\n" + 
					"       s.supplytempletinfo,\n" + 
					"       s.supplymoney,\n" + 
					"       s.is_batch,\n" + 
					"       s.bgn_date,\n" + 
					"       s.end_date\n" + 
					"       from untax_supplypersonnel c,untax_supplytemplet s where c.supplytemplet_id = s.chr_id" +
					"        and c.chr_id='"+sqlText(chr_id)+"'";
			List supplydata = this.dao.findBySql(sql);
			if(supplydata!=null&&supplydata.size()>0){
				// Only the first joined row is used.
				data = (XMLData)supplydata.get(0);
			}
			// main_id is the template's chr_id, so one detail row is inserted below for each
			// untax_supplytempletinfo row of that template.
			sql = "select * from untax_supplytempletinfo where main_id='"+sqlText(data.get("main_id").toString())+"'";
			List info = this.dao.findBySql(sql);
			
			String RCID="";
			// set_year and rg_code go in unquoted, so they must hold numeric text. en_id,
			// consign_en_id and consignee_en_id all take ien_id. pm_id, receivetype and all status
			// flags are fixed values, and rcid is always empty.
			sql = "insert into untax_collection\n" + 
						"  (set_year, rg_code,chr_id,     en_id, consign_en_id,consignee_en_id, pm_id,\n" + 
						"  makedate,  payer, payeraccount, payerbank,\n" + 
						"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" + 
						"  receivetype,\n" + 
						"  payflag, returnflag, eraseflag, lateflag, printflag,\n" + 
						"  remark,rcid, isend)\n" + 
						"values\n" + 
						"  ("+data.get("set_year").toString()+",\n" + 
						"  "+data.get("rg_code").toString()+",\n" + 
						"  '"+sqlText(colletion_id)+"', \n" + 
						"  '"+sqlText(data.get("ien_id").toString())+"','"+sqlText(data.get("ien_id").toString())+"','"+sqlText(data.get("ien_id").toString())+"', '0',\n" + 
						"  '"+sqlText(data.get("create_date").toString())+"',\n" + 
						"  '"+sqlText(data.get("payer").toString())+"',\n" + 
						"  '"+sqlText(data.get("payeraccount").toString())+"', '"+sqlText(data.get("payerbank").toString())+"'," +
						"  '"+sqlText(data.get("receiverid").toString())+"', '"+sqlText(data.get("receiver").toString())+"',\n" + 
						"  '"+sqlText(data.get("receiveraccount").toString())+"', '"+sqlText(data.get("receiverbank").toString())+"'," +
						"  0, 4,\n" + 
						"  0, 0, 0, 0,0,\n" + 
						"  '"+sqlText(Util.UIValueToDBValue(data.get("remark"),""))+"'," +	
						"  '"+sqlText(RCID)+"',0)";	
			dao.executeBySql(sql);
			for(int i=0;i<info.size()&&info.size()>0;i++){
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n" + 
				"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" + 
				"values\n" + 
				"  ('"+UUIDRandom.generate()+"', '"+sqlText(colletion_id)+"','"+sqlText(Util.UIValueToDBValue(infodata.get("unititem_id"),""))+"', \n" + 
				" '"+sqlText(infodata.get("item_id").toString())+"', '"+sqlText(Util.UIValueToDBValue(infodata.get("measure"),""))+"'," +
				" "+infodata.get("chargenum").toString()+", '"+sqlText(Util.UIValueToDBValue(infodata.get("chargestandard"),""))+"'," +
				" "+infodata.get("supply_money").toString()+")";	
				dao.executeBySql(sql);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	private boolean doCheckNoSource_Untax(String chr_id) throws Exception{
		boolean result = false;
		if(null != chr_id){
			//判断：当前待查收入记录是否已经存在
			String sql =" select 1 from untax_nosource t " +
						" where t.chr_id = '"+sqlText(chr_id)+"'";
			List lt = new ArrayList();
			try {
				lt = this.dao.findBySql(sql);
				if(null != lt && lt.size()>0){
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}
		return result;
	}
	
	private void createNoSource_Untax(XMLData data) throws Exception{
		try {
			if(null != data){

				//未指定缴款方式时取非现金缴款方式
				String pm_id = Util.UIValueToDBValue(data.get("pm_id"),"");
				String sql = "";
				if(pm_id.equals("")){
					// When no payment mode is given, the first non-deleted non-cash mode returned
					// is used. If none exists, pm_id stays empty.
					sql = "select chr_id from ele_untaxpaymode where is_deleted=0 and is_cash=0 ";
					List lData = dao.findBySql(sql);
			    	if(lData!=null&&lData.size()>0){
			    		pm_id =((XMLData)lData.get(0)).get("chr_id").toString();
			    	} 
				}
				
				sql = "insert into untax_nosource\n" +
					  "  (chr_id, payer, payerbank, payeraccount, receiverid,receiver,receiverbank,receiveraccount,eventtime,eventaddress,pm_id,checkmoney,remark)\n" +
					  "  values\n" + 
					  "  ('"+sqlText(data.get("chr_id").toString())+"', '"+sqlText(Util.UIValueToDBValue(data.get("payer"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("payerbank"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("payeraccount"),""))+"', \n" + 
					  " \t'"+sqlText(data.get("receiverid").toString())+"', '"+sqlText(Util.UIValueToDBValue(data.get("receiver"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("receiverbank"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("receiveraccount"),""))+"', \n" + 
					  "   '"+sqlText(Util.UIValueToDBValue(data.get("eventtime"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("eventaddress"),""))+"','"+sqlText(pm_id)+"','"+sqlText(Util.UIValueToDBValue(data.get("checkmoney"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("remark"),""))+"')"; 
				
				dao.executeBySql(sql);	
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	//记录银行上下划分配信息
	public void makeBankTopDownAllot(List infolist) throws Exception{
		try{
		if(null != infolist &&
		infolist.size()>0){
		for(int i = 0;i<infolist.size();i++){
			XMLData data = (XMLData) infolist.get(i);
			// Null entries are skipped.
			if(null != data){
			String sql1 = " select chr_id,receiver,receiveraccount,receiverbank from untax_collection t  "+
						  " where t.chr_id = (select main_id from untax_collectiondetail ct "+
						  " where ct.chr_id = '"+sqlText(data.get("info_id"))+"')";
			// The collection main row is found through the detail row named by info_id. If none
			// exists, get(0) throws IndexOutOfBoundsException and the call fails at that entry.
			XMLData xmlData = (XMLData) this.dao.findBySql(sql1).get(0);
			// The payer columns are filled from the collection's receiver, and the receiver
			// columns from the list entry. allot_type defaults to 2 when absent.
			String sql = "insert into untax_bankupdown\n"+
							"  (set_year,chr_id, collect_main_id,collect_detail_id,allot_type,dividemoney,divide_date," +
							"   rg_code,remark,allotobj,payer, payerbank, payeraccount,"+
							"    receiver,receiverbank,receiveraccount)\n" +
							"  values\n"+
							"  ("+getStr_Year()+","+
							"   '"+sqlText(Util.UIValueToDBValue(data.get("chr_id"),""))+"', " +
							"   '"+sqlText(Util.UIValueToDBValue(xmlData.get("chr_id"),""))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("info_id"),""))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("allot_type"),"2"))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("allotmoney"),""))+"'," +
							"   '"+DateTimeUtils.getNowStrDate()+"'," +
							"   '"+this.getStr_RgCode()+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("remark"),""))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("allot_id"),""))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(xmlData.get("receiver"),""))+"',"+
							"   '"+sqlText(Util.UIValueToDBValue(xmlData.get("receiverbank"),""))+"',"+
							"   '"+sqlText(Util.UIValueToDBValue(xmlData.get("receiveraccount"),""))+"', \n"+
							" \t'"+sqlText(Util.UIValueToDBValue(data.get("receiver"),""))+"',"+
							"   '"+sqlText(Util.UIValueToDBValue(data.get("receiverbank"),""))+"',"+
							"   '"+sqlText(Util.UIValueToDBValue(data.get("receiveraccount"),""))+"' "+
							"  )";
				dao.executeBySql(sql);
			}
		}
		}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	public String getFileNo() throws Exception{
		String id = "";
		// Each call consumes a value from SEQ_UNTAX_SENDFILE. Returns empty text if the query
		// gives no row.
		String sql = "select SEQ_UNTAX_SENDFILE.nextval id from dual";
		List lData = dao.findBySql(sql);
    	if(lData!=null&&lData.size()>0){
    		id =((XMLData)lData.get(0)).get("id").toString();
    	}		
		return id;
	}
	
	//删除待查收入记录
	public void  EraseNosourceData(String key) throws Exception{
		try{
			String sSql="";
			// Only a record with is_collect=0 may be deleted. The check and the delete are
			// separate statements.
			sSql= "select chr_id from untax_nosource where chr_id='"+sqlText(key)+"' and is_collect=0";
			List rs = this.dao.findBySql(sSql);
			if ((rs == null)||(rs.size()<=0))
			{
				throw new Exception("当前待查收入不存在或该待查收入已生成缴款书，不允许撤销！");
			}
			
			sSql = "delete from untax_nosource where chr_id='"+sqlText(key)+"'";
			this.dao.executeBySql(sSql);
		}catch(Exception err){
			throw err;
		}
	}
	//撤销代扣代收人员登记标志
	public void  EraseSupplyData(String key) throws Exception{
		try{
			String sSql="";
			// Allowed only while the personnel's template has is_collect=0. The personnel row is
			// kept, and only register_flag is reset to 0.
			sSql= "select null from untax_supplypersonnel a,untax_supplytemplet b where a.supplytemplet_id=b.chr_id " +
					" and  b.is_collect=0 and a.chr_id='"+sqlText(key)+"'";
			List rs = this.dao.findBySql(sSql);
			if ((rs == null)||(rs.size()<=0))
			{
				throw new Exception("当前代扣人员不存在或已生成汇总缴款书，不允许撤销！");
			}
			
			sSql = "update untax_supplypersonnel set register_flag=0 where chr_id='"+sqlText(key)+"'";
			this.dao.executeBySql(sSql);
		}catch(Exception err){
			throw err;
		}
	}

	
	//获得可以发送的代扣代缴单据
	public List getCanSendSupply() throws Exception{
		String sql = "";
		List lData = new ArrayList();
		
		try {
			// Returns one row per bank and template among undeleted, unsent personnel with
			// isend=1. max and min only lift the grouped values into named columns.
			sql = 
			"select max(c.excbank_code) bank_code, " +
			"       min(a.supplytemplet_id) supplytemplet_id" +
			"  from untax_supplypersonnel   a, " +
			"       untax_supplytemplet     b, " +
			"       vw_untax_receiveraccount c" +
			" where a.supplytemplet_id = b.chr_id" +
			"   and b.receiverid = c.chr_id" +
			"   and a.is_deleted=0" +
			"   and a.is_send=0" +
			"   and a.isend=1" +
			" group by excbank_code,supplytemplet_id";
			
			lData = dao.findBySql(sql);				
			return lData;
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}
	//根据汇总缴款书获得代扣人员列表		
	public List getSendSupplyList(String templet_id) throws Exception{
		String sql = "";
		List lData = new ArrayList();
		
		try {
			// Applies the same is_send=0 and isend=1 filter as getCanSendSupply, so it lists the
			// personnel counted there for this template.
			sql = " select a.* from vw_untax_supplypersonnel a,"+
			      " untax_supplypersonnel b where a.chr_id=b.chr_id "+
			      " and b.supplytemplet_id='"+sqlText(templet_id)+"'"+
			      " and b.is_send=0 and b.isend=1";
			      
			
			lData = dao.findBySql(sql);				
			return lData;
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}
	
	private List ListToIds(List lstDb,String key)
	{
		// A null list yields an empty list. Each row must be a HashMap, and a row lacking the key
		// adds null.
		List lstIds = new ArrayList();
		for(int i=0;lstDb!=null&&i<lstDb.size();i++)
		{
			HashMap hmDb = (HashMap) lstDb.get(i);
			lstIds.add(hmDb.get(key));
		}
		return lstIds;
	}
	
}
