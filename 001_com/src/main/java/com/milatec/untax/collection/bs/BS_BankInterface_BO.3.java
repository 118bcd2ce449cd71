package com.milatec.untax.collection.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;
import java.util.List;

public class BS_BankInterface_BO implements IBS_BankInterface {
	private GeneralDAO dao;
	/**
	 * 更新结算状态及相关的信息
	 */
	private void setPayflag_Untax(XMLData xmlDb) throws Exception {
		String sql = null;
		if (null == xmlDb || xmlDb.size() <= 0)
			return;
		try {
			/**
			 * 00 检查主表数据和明细表数据是否与要求相符
			 */
			
			//查询是否为通知书
			sql = 	" select isnotice from untax_collection t " +
			    	" where t.chr_id = '" +
					Util.UIValueToDBValue(xmlDb.get("chr_id"), "") + "'" ;
		
			List lstCollect  = dao.findBySql(sql);
			boolean bIsNotice = false;
			if (lstCollect != null && lstCollect.size() > 0) {
				XMLData xmlCollect = (XMLData) lstCollect.get(0);
				bIsNotice = xmlCollect.get("isnotice").equals("1");
			}
			
			if (Util.UIValueToDBValue(xmlDb.get("pm_id"), "").equals(""))
				throw (new Exception("未找到银行发送的缴款方式！"));
			if (!bIsNotice) {
				
				/**
				 * 020 设置缴款信息
				 */	
				sql =	" update untax_collection t \n" +
						" set t.payflag=1, t.is_get=1, \n" +
						" t.paydate ='"+Util.UIValueToDBValue(xmlDb.get("bank_indate"), "")+"',"+
				
						" t.pm_id ='"
					+ Util.UIValueToDBValue(xmlDb.get("pm_id"), "") + "',"
					+ " t.cheque_no ='"
					+ Util.UIValueToDBValue(xmlDb.get("cheque_no"), "") + "',"
					+ " bank_indate=decode(bank_indate,null,'"
					+ Util.UIValueToDBValue(xmlDb.get("bank_indate"), "")
					+ "',bank_indate), \n" + " bank_accdate='"
					+ Util.UIValueToDBValue(xmlDb.get("bank_accdate"), "") + "', \n"
					+ " is_otherplace=" + Util.UIValueToDBValue(xmlDb.get("is_otherplace"), "null") + ", \n"
					+ " is_handwork=" + Util.UIValueToDBValue(xmlDb.get("is_handwork"), "null") + ", \n"
					+ " bank_childcode='" + Util.UIValueToDBValue(xmlDb.get("bank_childcode"), "") + "', \n"
					+ " incomestatus=" + Util.UIValueToDBValue(xmlDb.get("incomestatus"), "null") + " \n"
					+ "  where t.chr_id='"
					+ Util.UIValueToDBValue(xmlDb.get("chr_id"), "") + "'";
				
			} else { // 通知书：同时更新票据信息
				if (Util.UIValueToDBValue(xmlDb.get("billtype_id"), "")
						.equals(""))
					throw (new Exception("未找到银行发送的缴款书样式！"));
				sql = "select null from untax_unititem_billform " +
				" where main_id in " +
				"(select unititem_id from untax_collectiondetail " +
				"where main_id='" +
				Util.UIValueToDBValue(xmlDb.get("chr_id"), "") + "')" +
				" and billtype_id='" +
				Util.UIValueToDBValue(xmlDb.get("billtype_id"), "")
						+ "'";
				List lstUnitItem = dao.findBySql(sql);
				if (lstUnitItem == null || lstUnitItem.size() == 0)
					throw (new Exception("票据样式不符合单位项目关联关系！"));
				
				String str_Flowbillno = getFlowbillnoFromFullbillno(xmlDb);
				if (str_Flowbillno.equals(""))
					throw (new Exception("未找到银行发送的缴款书票号！"));
				String str_Bill_Ien_id = Util.UIValueToDBValue(xmlDb.get("bill_ien_id"), "");
				if (str_Bill_Ien_id.equals(""))
					throw (new Exception("未找到银行对应的用票单位！"));
				sql = 	" update untax_collection t \n" +
						" set t.payflag=1, t.is_get=1, \n" +
						" t.paydate ='"+Util.UIValueToDBValue(xmlDb.get("bank_indate"), "")+"',"+
	
						" t.pm_id ='"+Util.UIValueToDBValue(xmlDb.get("pm_id"), "")+"',"+
						" t.cheque_no ='"+Util.UIValueToDBValue(xmlDb.get("cheque_no"), "")+"',"+
						" bank_indate=decode(bank_indate,null,'"+Util.UIValueToDBValue(xmlDb.get("bank_indate"), "")+"',bank_indate), \n" +
						" bank_accdate='"+Util.UIValueToDBValue(xmlDb.get("bank_accdate"), "")+"', \n" +
						" is_otherplace="+Util.UIValueToDBValue(xmlDb.get("is_otherplace"), "null")+", \n" +
						" is_handwork="+Util.UIValueToDBValue(xmlDb.get("is_handwork"), "null")+", \n" +
						" bank_childcode='"+Util.UIValueToDBValue(xmlDb.get("bank_childcode"), "")+"', \n" +
						" incomestatus="+Util.UIValueToDBValue(xmlDb.get("incomestatus"), "null")+", \n" +
						" bill_no='"+Util.UIValueToDBValue(xmlDb.get("bill_no"), "")+"', \n" +
						" billtype_id='"+Util.UIValueToDBValue(xmlDb.get("billtype_id"), "")+"', \n" +
						"en_id='"+str_Bill_Ien_id+"', \n" +
						" flow_Bill_no='"+str_Flowbillno+"' \n"+
						"  where t.chr_id='"+Util.UIValueToDBValue(xmlDb.get("chr_id"), "")+"'";
				}
				
		 
			dao.executeBySql(sql);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public XMLData getBillTypeInfo(String guid){
		String sql = 	"select t.bill_length,t.verify_length, t.bill_length+t.verify_length bill_totallen \n" +
						" from untax_billname t " +
						"where chr_id='"+guid+"'";
		try {
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return null;
			return (XMLData)lstDb.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 *  检查数据正确性
	 */
	private void CheckCollectValidate(XMLData xmlMain, List lstInfo)
			throws Exception {
		if (lstInfo == null || lstInfo.size() == 0)
			throw (new Exception("银行发送的实收数据没有明细信息，请核实！"));
		String consignee_ien_id = Util.UIValueToDBValue(xmlMain
				.get("consignee_ien_id"), "");
		String consign_ien_id = xmlMain.get("is_consign").equals("0") ? consignee_ien_id
				: Util.UIValueToDBValue(xmlMain.get("consign_ien_id"), "");
		String bill_ien_id = Util.UIValueToDBValue(xmlMain.get("bill_ien_id"), "");
		String billtype_id =  Util.UIValueToDBValue(xmlMain.get("billtype_id"), "");
		String receiver_id = Util.UIValueToDBValue(xmlMain.get("receiverid"), "");
		
		String bank_indate = Util.UIValueToDBValue(xmlMain.get("bank_indate"), "");
		String[] ss_ItemId = new String[lstInfo.size()];
		String main_id =Util.UIValueToDBValue(xmlMain.get("chr_id"), "") ;
		for (int i = 0; i < lstInfo.size(); i++) {
			XMLData xmlInfo = (XMLData) lstInfo.get(i);
			if (!main_id.equals(xmlInfo.get("main_id")))
				throw (new Exception("银行发送的实收数据明细信息main_id与主信息chr_id不一致，请核实！"));
			ss_ItemId[i] = (String) xmlInfo.get("incitemid");
		}
		String item_id = StringUtil.combineStringArray(ss_ItemId, ",");
		XMLData xmlBillType = this.getBillTypeInfo(billtype_id);
		if ( Util.ObjToInt(xmlBillType.get("bill_length"),0) > Util.UIValueToDBValue(xmlMain.get("bill_no"),"").length())
			throw (new Exception("检查出银行发送的票据号码不可用(宽度不对)，请确认！"));
		String flow_Bill_no = Util.UIValueToDBValue(xmlMain.get("bill_no"), "").substring(0,Util.ObjToInt( xmlBillType.get("bill_length"),0));
		if(Util.UIValueToDBValue(xmlMain.get("lateflag"), "0").equals("0")){
			
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			if(!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id, flow_Bill_no))
				throw (new Exception("检查出银行发送的票据号码不可用，请确认！"));
		}else{
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			if(!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id, flow_Bill_no))
				throw (new Exception("检查出银行发送的票据号码不可用，请确认！"));
		}
		String sql = 	"select chr_id from untax_unit_item \n"+
						" where ien_id='" + consign_ien_id + "'" +
						" and instr(','||'"+item_id+"'||',',','||item_id||',')>0"+
						" and isend=1 and is_deleted=0 and enabled=1 \n" +
						" and '"+bank_indate+"' between begin_time and end_time";
		List lstUnitItem = dao.findBySql(sql);
		if(lstUnitItem == null || lstUnitItem.size() <= 0)
			throw (new Exception ("检查出银行发送的实收数据明细项目与选定的收入单位没有关联，请确认！"));
		XMLData xmlResult = null;
		for(int i=0;i<lstUnitItem.size();i++){
			xmlResult = (XMLData)lstUnitItem.get(i);
		if(xmlMain.get("is_consign").equals("1")){
			
				sql = 	"select null from untax_unititem_accredit \n" +
					" where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"),"-1") + "'\n" +
					" and unit_id='" + consignee_ien_id + "'";
				List lstTemp  = dao.findBySql(sql);
				//没有找到对应的受托关系，或关系不对
				if(lstTemp == null || lstTemp.size() == 0)
					throw (new Exception ("检查出银行发送的实收数据单位委托关系不对,请检查！"));
		   }
			
				sql = 	"select null from untax_unititem_billform \n" +
						" where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"),"-1") + "'\n" +
						" and billtype_id='" + billtype_id + "'";
				List lstTemp  = dao.findBySql(sql);
				//没有找到对应的票据样式，或票据样式不对
				if(lstTemp == null || lstTemp.size() == 0)
					throw (new Exception ("检查出银行发送的实收数据单位项目关联的票据样式不对,请检查！"));
				
				sql = "select null from untax_unititem_bank a\n" +
					" where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"),"-1") + "'\n" +
					" and account_id='" + receiver_id + "'";
				lstTemp  = dao.findBySql(sql);
				//没有找到对应的银行关系，或银行关系不对
				if(lstTemp == null || lstTemp.size() == 0)
					throw (new Exception ("检查出银行发送的实收数据单位项目关联的征收银行不对,请检查！"));
		
		}		
	}
	
	/**
	 * 通过单位及征收日期，查找到实收数据的单位项目ID
	 */
	private void setCollectUnitItemId(XMLData xmlMain, List lstInfo)
			throws Exception {
		String consignee_ien_id = Util.UIValueToDBValue(xmlMain
				.get("consignee_ien_id"), "");
		String consign_ien_id = xmlMain.get("is_consign").equals("0") ? consignee_ien_id
				: Util.UIValueToDBValue(xmlMain.get("consign_ien_id"), "");
		String bank_indate = Util.UIValueToDBValue(xmlMain.get("bank_indate"), "");
		for (int i = 0; i < lstInfo.size(); i++) {
			XMLData xmlInfo = (XMLData) lstInfo.get(i);
			String item_id = Util.UIValueToDBValue(xmlInfo.get("incitemid"), "");
			String sql = 	"select chr_id from untax_unit_item \n"+
							" where ien_id='" +
							consign_ien_id +
							"' and item_id='" +
							item_id +
							"' and isend=1 and is_deleted=0 and enabled=1 \n" +
							" and '"+bank_indate+"' between begin_time and end_time";
			List lstUnitItem = dao.findBySql(sql);
			if (lstUnitItem == null || lstUnitItem.size() <= 0)
				throw (new Exception("检查出银行发送的实收数据明细项目与选定的收入单位没有关联，请确认！"));

			XMLData xmlUnitItem = (XMLData) lstUnitItem.get(0);
			xmlInfo.put("unititem_id", xmlUnitItem.get("chr_id"));
		}
	}

	/**
	 * 根据传入的数据，生成主表数据
	 */
	private void createCollectionMain_Untax(XMLData data) throws Exception {
		if (null == data)
			return;
		String sConsigneeENID = (String) data.get("consignee_ien_id");
		String sConsignENID = data.get("is_consign").equals("0") ? sConsigneeENID
				: Util.UIValueToDBValue(data.get("consign_ien_id"), "");
		String sBillENID = Util.UIValueToDBValue(data.get("bill_ien_id"), "");
		String is_notice = Util.UIValueToDBValue(data.get("lateflag"), "0").equals("0") ? "1" : "0";
		String RCID = "";
		String sIsEnd = "1";
		XMLData xmlBillType = this.getBillTypeInfo((String)data.get("billtype_id"));
		String flow_Bill_no = Util.UIValueToDBValue(data.get("bill_no"), "").substring(0,Util.ObjToInt( xmlBillType.get("bill_length"),0));
		XMLData  xmlReqBillType = this.getBillTypeInfo((String)data.get("req_billtype_id"));
		String req_flow_Bill_no = "";
		if(xmlReqBillType != null && Util.UIValueToDBValue(data.get("lateflag"), "0").equals("0")){
			req_flow_Bill_no = Util.UIValueToDBValue(data.get("req_bill_no"), "").substring(0,Util.ObjToInt( xmlReqBillType.get("bill_length"),0));
		}
		String sql = "insert into untax_collection\n"
				+ "  (set_year,\n"
				+ "   chr_id,\n"
				+ "   bill_no,flow_bill_no,\n"
				+ "   verify_no,\n"
				+ "   en_id,\n"
				+ "   consignee_en_id,\n"
				+ "   isnotice,\n"
				+ "   pm_id,\n"
				+ "   cheque_no,\n"
				+ "   makedate,\n"
				+ "   payerid,\n"
				+ "   payer,\n"
				+ "   payeraccount,\n"
				+ "   payerbank,\n"
				+ "   receiverid,\n"
				+ "   receiver,\n"
				+ "   receiveraccount,\n"
				+ "   receiverbank,\n"
				+ "   isconsign,\n"
				+ "   receivetype,\n"
				+ "   inputername,\n"
				+ "   lateflag,\n"
				+ "   remark,\n"
				+ "   billtype_id,\n"
				+ "   consign_en_id,\n"
				+ "   paydate,\n"
				+ "   bank_indate,\n"
				+ "   bank_accdate,\n"
				+ "   bank_childcode,\n"
				+ "   is_otherplace,\n"
				+ "   is_handwork,\n"
				+ "   incomestatus,\n"
				+ "   req_billtype_id,\n"
				+ "   req_bill_no,\n"
				+ "   req_flow_bill_no,\n"
				+ "   rg_code,rcid,isend,\n"
				+ "   is_get,printflag,payflag,bank_supply_flag)  values("
				+ getStr_Year()
				+ ",\n         '"
				+ Util.UIValueToDBValue(data.get("chr_id"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bill_no"), "")
				+ "','"+flow_Bill_no+"',\n         '"
				+ Util.UIValueToDBValue(data.get("verify_no"), "")
				+ "',\n         '"
				+ sBillENID
				+ "',\n         '"
				+ sConsigneeENID
				+ "',\n         '"
				+ is_notice
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("pm_id"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("cheque_no"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("makedate"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("payerid"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("payer"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("payeraccount"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("payerbank"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("receiverid"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("receiver"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("receiveraccount"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("receiverbank"), "")
				+ "',\n         "
				+ Util.UIValueToDBValue(data.get("is_consign"), "null")
				+ ",\n         "
				+ Util.UIValueToDBValue(data.get("receivetype"), "null")
				+ ",\n         '"
				+ Util.UIValueToDBValue(data.get("inputername"), "")
				+ "',\n         "
				+ Util.UIValueToDBValue(data.get("lateflag"), "null")
				+ ",\n         '"
				+ Util.UIValueToDBValue(data.get("remark"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("billtype_id"), "")
				+ "',\n         '"
				+ sConsignENID
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bank_indate"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bank_indate"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bank_accdate"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bank_childcode"), "")
				+ "',\n         "
				+ Util.UIValueToDBValue(data.get("is_otherplace"), "null")
				+ ",\n         "
				+ Util.UIValueToDBValue(data.get("is_handwork"), "null")
				+ ",\n         "
				+ Util.UIValueToDBValue(data.get("incomestatus"), "null")
				+ ",\n         '"
				+ Util.UIValueToDBValue(data.get("req_billtype_id"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("req_bill_no"), "")
				+ "','"+req_flow_Bill_no+"',\n         '"
				+ getStr_RgCode()
				+ "','"
				+ RCID
				+ "','"
				+ sIsEnd
				+ "',\n         1,1,1,1)";
		
		try {
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}	
}
