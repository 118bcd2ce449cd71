package com.milatec.untax.collection.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.DataExchangeOperator;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.UnTaxXMLUtil;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BS_BankInterface_BO implements IBS_BankInterface {
	private GeneralDAO dao;

	private void createCollectionDetail_Untax(List list) throws Exception {
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				String sql = "insert into untax_collectiondetail\n"
						+" (CHR_ID,MAIN_ID,INCITEMID,MEASURE,CHARGENUM,CHARGESTANDARD,CHARGEMONEY,ITEM_CHKCODE,UNITITEM_ID)\n"
						+"values('"
						+ Util.UIValueToDBValue(data.get("chr_id"), "") + "',\n" 
						+ "'"+ Util.UIValueToDBValue(data.get("main_id"), "") + "',\n"
						+ "'"+ Util.UIValueToDBValue(data.get("incitemid"), "") + "',\n"
						+ "'"+ Util.UIValueToDBValue(data.get("measure"), "") + "',\n"
						+ Util.UIValueToDBValue(data.get("chargenum"), "1")+ ",\n"
						+ "'"+ Util.UIValueToDBValue(data.get("chargestandard"), "") + "',\n"
						+ Util.UIValueToDBValue(data.get("chargemoney"), "0")+ ",\n"
						+ "'"+ Util.UIValueToDBValue(data.get("item_chkcode"), "") + "',\n"
						+ "'"+ Util.UIValueToDBValue(data.get("unititem_id"), "") + "')";

				try {
					dao.executeBySql(sql);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	private void createCollectTotalMain_Untax(XMLData data) throws Exception {
		if (null != data) {
			try {
				String bank_code = Util.UIValueToDBValue(data.get("bank_code"),"");
				String checkdate = Util.UIValueToDBValue(data.get("checkdate"),"");
				String checknum = Util.UIValueToDBValue(data.get("checknum"),"null");
				String collect_id = Util.UIValueToDBValue(data.get("collect_id"),"");
				String collectinfo_id = Util.UIValueToDBValue(data.get("collectinfo_id"),"");

				String sql = null;
				sql = " delete from untax_bankcheck_gather where bank_code='"+ bank_code + "'" 
						+ " and checkdate='"+ checkdate + "' and checknum='"+ checknum + "'"
						+ " and collect_id='"+ collect_id + "' and collectinfo_id='"+ collectinfo_id + "'";
				dao.executeBySql(sql);

				sql = " insert into untax_bankcheck_gather"
						+ " ( bank_code, checkdate, checknum, collect_id, collectinfo_id, receivetype, billtype_id,"
						+ " bill_no, ien_id, receiverid, incomestatus, incitemid, chargemoney, remark) values( "
						+ " '"+ bank_code + "', " + " '"+ checkdate + "', " + " "+ checknum + ", "
						+ " '"+ collect_id + "', " + " '"+ collectinfo_id + "', "
						+ " "+ Util.UIValueToDBValue(data.get("receivetype"), "null") + ", " + " '"+ Util.UIValueToDBValue(data.get("billtype_id"), "") + "', "
						+ " '"+ Util.UIValueToDBValue(data.get("bill_no"), "") + "', " + " '"+ Util.UIValueToDBValue(data.get("ien_id"), "") + "', "
						+ " '"+ Util.UIValueToDBValue(data.get("receiverid"), "") + "', "+ " "+ Util.UIValueToDBValue(data.get("incomestatus"), "null") + ", "
						+ " '"+ Util.UIValueToDBValue(data.get("incitemid"), "") + "', "+ " "+ Util.UIValueToDBValue(data.get("chargemoney"), "0") + ", "
						+ " '"+ Util.UIValueToDBValue(data.get("remark"), "") + "') ";

				dao.executeBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	// 发送单条前置机数据
	public void BankSendToUntax_One(String sDataType, String str_ID)
			throws Exception {
		// 发送列表取数
		List lstIds = new ArrayList();
		lstIds.add(str_ID);
		// 发送
		BankSendToUntax_Single(sDataType, lstIds);
	}

	/*
	 * 逐条发送前置机，每条记录生成一个交换文件
	 * sDataType: 820201:银行实收数据 820221:银行票据结报信息
	 * 820222:银行票据报损信息 820223:银行票据销毁信息
	 */
	public void BankSendToUntax_Single(String sDataType, List lstIds)
			throws Exception {
		if (null != lstIds)
			for (int i = 0; i < lstIds.size(); i++) {
				String tab_chr_id = (String) lstIds.get(i);
				try {
					// 取发送的业务数据
					XMLData xmlCollectMain = null;
					List lstCollectDetail = null;
					XMLData xmlBank = new XMLData();
					if (sDataType.equals("820201")) {// 银行实收数据
						xmlCollectMain = getSendUntaxCollection(tab_chr_id);
						lstCollectDetail = getSendUntaxCollectionInfo(tab_chr_id);
						xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"),""));
					} else if (sDataType.equals("820221")) {// 银行票据结报信息
						xmlCollectMain = getSendUntaxBillReport(tab_chr_id);
						lstCollectDetail = getSendUntaxBillReportInfo(tab_chr_id);
					} else if (sDataType.equals("820222")) {// 银行票据报损信息
						xmlCollectMain = getSendUntaxBillInloss(tab_chr_id);
						lstCollectDetail = getSendUntaxBillInlossInfo(tab_chr_id);
					} else if (sDataType.equals("820223")) {// 银行票据销毁信息
						xmlCollectMain = getSendUntaxBillDestroy(tab_chr_id);
						lstCollectDetail = getSendUntaxBillDestroyInfo(tab_chr_id);
					} 
					
					if (null == xmlCollectMain)
						throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
					// 准备业务数据
					XMLData xml_SendData = new XMLData();
					xml_SendData.put("main", xmlCollectMain);
					xml_SendData.put("detaillist", lstCollectDetail);

					List lstSendData = new ArrayList();
					lstSendData.add(xml_SendData);

					// 取收款银行代码和交换区域=========================================
					if (xmlBank == null || xmlBank.size() <= 0)
						throw new Exception("收款银行获取不到，请核实！");
					// 构造文件头描述
					Map xmlHead = getBankToUntaxXMLHead(sDataType, tab_chr_id);

					// 取银行前置机交互的交换区域=======================================
					String ExcUserCode = getUsercodeFromBankcode((String)xmlBank.get("bank_code"));
					xmlHead.put("sender", ExcUserCode);

					// 交换文件路径=====================================
					String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path")
							+ "/bk_send/"+ DateTimeUtils.getNowStrDate() + "/";
					String fileAdjust = ExcUserCode + "_" + sDataType+ "_" + getNowTime_NoSeparator();
					if(SessionUtil.getParaMap().get("untax_sendfile_sequences").equals("1"))
						fileAdjust = getFileNo() + "_" + fileAdjust;
					// 上传
					UnTaxXMLUtil xu = new UnTaxXMLUtil();
					XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead, lstSendData, filePath, fileAdjust);
					xmlFileData.put("isCryped", GlobalPara.Exc_IsCryped);
					xmlFileData.put("year", getStr_Year());
					xmlFileData.put("usercode", ExcUserCode);
					xmlFileData.put("pwd", GlobalPara.Exc_Bank_UserPsw);

					DataExchangeOperator opSend = new DataExchangeOperator();
					opSend.uploadFile(xmlFileData);

					// 更新业务中的发送状态=======================================
					if (sDataType.equals("820201")) {// 银行实收数据
						setCollectionToUntaxSendFlag(tab_chr_id);
					} else if (sDataType.equals("820221")) {// 银行票据结报信息
						setEndReportToUntaxSendFlag(tab_chr_id);
					} else if (sDataType.equals("820222")) {// 银行票据报损信息
						setInLossToUntaxSendFlag(tab_chr_id);
					} else if (sDataType.equals("820223")) {// 银行票据销毁信息
						setDestroyUntaxSendFlag(tab_chr_id);
					} 
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
	}

	public void BankSendToUntax_CheckTotal(String sBankcode,
			String sCheckdate, String sChecknum) throws Exception {
		// 发送列表取数
		List lstData = getSendUntaxCollectTotal(sCheckdate, sBankcode, sChecknum);
		if (lstData != null && lstData.size() > 0) {
			// 发送
			BankSendToUntax_More("820211", lstData, sBankcode);// 银行当日汇总数据
			setCollectTotalToUntaxSendFlag(sCheckdate, sBankcode, sChecknum);// 银行当日汇总数据标志
		}
	}

	public void BankSendToUntax_CheckRight(String sBusiType, String sBankcode,
			String sKey) throws Exception {
		// 发送列表取数
		List lstData = getSendUntaxCheckRight(sBusiType, sBankcode, sKey);
		if (lstData != null && lstData.size() > 0) {
			// 发送
			BankSendToUntax_More("820291", lstData, sBankcode);// 银行查错补正数据
			setCheckRightToUntaxSendFlag(sBusiType, sBankcode, sKey);// 银行查错补正数据标志
		}
	}

	/*
	 * 批量发送前置机，所有记录生成一个交换文件：取数、发送、更新发送标志
	 */
	public void BankSendToUntax_More(String sDataType, List lstRecno, String sBankcode) throws Exception {
		
		// 判断空
		if (null == lstRecno)
			return;
		// 多笔记录数据准备
		String ExcUserCode = "";
		List lstSendData = new ArrayList();
		if (lstRecno.get(0) instanceof String) {// 单表数据
			for (int i = 0; i < lstRecno.size(); i++) {
				String tab_chr_id = (String) lstRecno.get(i);
				try {
					// 取发送的业务数据
					XMLData xmlCollectMain = null;
					List lstCollectDetail = null;
					XMLData xmlBank = new XMLData();
					if (sDataType.equals("820201")) {// 银行实收数据
						xmlCollectMain = getSendUntaxCollection(tab_chr_id);
						lstCollectDetail = getSendUntaxCollectionInfo(tab_chr_id);
						xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"),""));
					} else if (sDataType.equals("820221")) {// 银行票据结报信息
						xmlCollectMain = getSendUntaxBillReport(tab_chr_id);
						lstCollectDetail = getSendUntaxBillReportInfo(tab_chr_id);
					} else if (sDataType.equals("820222")) {// 银行票据报损信息
						xmlCollectMain = getSendUntaxBillInloss(tab_chr_id);
						lstCollectDetail = getSendUntaxBillInlossInfo(tab_chr_id);
					} else if (sDataType.equals("820223")) {// 银行票据销毁信息
						xmlCollectMain = getSendUntaxBillDestroy(tab_chr_id);
						lstCollectDetail = getSendUntaxBillDestroyInfo(tab_chr_id);
					} 
					if (xmlCollectMain == null)
							throw new Exception("业务数据类型不对，请开发员检查传入的参数！");
					
					//准备业务数据
					if (null != xmlCollectMain) {
							XMLData xml_SendData = new XMLData();
							xml_SendData.put("main", xmlCollectMain);
							xml_SendData.put("detaillist", lstCollectDetail);
							lstSendData.add(i, xml_SendData);
							
							//取收款银行代码和交换区域====================================
							if (xmlBank == null || xmlBank.size() <= 0)
								throw new Exception("收款银行获取不到，请核实！");
							String bank_code = Util.UIValueToDBValue(xmlBank.get("bank_code"),"");
							if(!bank_code.equals(sBankcode))
								throw new Exception("您选择的有不是指定银行的实收数据，请检查！");
							ExcUserCode = getUsercodeFromBankcode(bank_code);
						} else 
							throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		} else {// 主子表数据
			for (int i = 0; i < lstRecno.size(); i++) {
				XMLData xmlMain = null;
				List lstDetail = null;
				if (sDataType.equals("820211")) {// 银行汇总数据
					xmlMain = (XMLData) lstRecno.get(i);
					lstDetail = null;
					// 取收款银行代码和交换区域====================================
					if (i == 0 && null != xmlMain) {
						XMLData xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlMain.get("receiverid"),""));
						ExcUserCode = getUsercodeFromBankcode((String)xmlBank.get("bank_code"));
					}
				}
				if (sDataType.equals("820291")) {// 查错补正
					xmlMain = (XMLData) lstRecno.get(i);
					lstDetail = null;
				}
				if (null == xmlMain)
					throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
				// 准备业务数据
				XMLData xml_SendData = new XMLData();
				xml_SendData.put("main", xmlMain);
				xml_SendData.put("detaillist", lstDetail);
				lstSendData.add(i, xml_SendData);
			}
		}
		// 构造文件头描述
		Map xmlHead = getBankToUntaxXMLHead(sDataType, UUIDRandom.generate());
		xmlHead.put("sender", ExcUserCode);

		// 交换文件路径=========================================
		String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path")
		+ "/bk_send/"+ DateTimeUtils.getNowStrDate() + "/";
		String fileAdjust = ExcUserCode + "_" + sDataType+ "_" + getNowTime_NoSeparator();
		if(SessionUtil.getParaMap().get("untax_sendfile_sequences").equals("1"))
		   fileAdjust = getFileNo() + "_" + fileAdjust;
		// 上传
		UnTaxXMLUtil xu = new UnTaxXMLUtil();
		XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead, lstSendData, filePath, fileAdjust);
		xmlFileData.put("isCryped", GlobalPara.Exc_IsCryped);
		xmlFileData.put("year", getStr_Year());
		xmlFileData.put("usercode", ExcUserCode);
		xmlFileData.put("pwd", GlobalPara.Exc_Bank_UserPsw);

		DataExchangeOperator opSend = new DataExchangeOperator();
		opSend.uploadFile(xmlFileData);

		// 更新业务中的发送标志=============================================
		if (lstRecno.get(0) instanceof String) {// 单表数据
			for (int i = 0; i < lstRecno.size(); i++) {
				String tab_chr_id = (String) lstRecno.get(i);
				if (sDataType.equals("820201")) {// 银行实收数据
					setCollectionToUntaxSendFlag(tab_chr_id);
				} else if (sDataType.equals("820221")) {// 银行票据结报信息
					setEndReportToUntaxSendFlag(tab_chr_id);
				} else if (sDataType.equals("820222")) {// 银行票据报损信息
					setInLossToUntaxSendFlag(tab_chr_id);
				} else if (sDataType.equals("820223")) {// 银行票据销毁信息
					setDestroyUntaxSendFlag(tab_chr_id);
				} 
			}
		} 
	}

	// 上传文件头
	private Map getBankToUntaxXMLHead(String data_type, String exc_id) {
		IndexHashMap xmldhead = new IndexHashMap();
		xmldhead.put("version", "");
		xmldhead.put("compressCode", "");
		xmldhead.put("encrptCode", "");
		if (data_type.equals("820201"))
			xmldhead.put("name", "银行实收数据");
		else if (data_type.equals("820211"))
			xmldhead.put("name", "银行当日汇总数据");
		else if (data_type.equals("820221"))
			xmldhead.put("name", "银行票据结报信息");
		else if (data_type.equals("820222"))
			xmldhead.put("name", "银行票据报损信息");
		else if (data_type.equals("820223"))
			xmldhead.put("name", "银行票据销毁信息");
		if (data_type.equals("820201"))
			xmldhead.put("description", "银行实收数据");
		else if (data_type.equals("820211"))
			xmldhead.put("description", "银行当日汇总数据");
		else if (data_type.equals("820221"))
			xmldhead.put("description", "银行票据结报信息");
		else if (data_type.equals("820222"))
			xmldhead.put("description", "银行票据报损信息");
		else if (data_type.equals("820223"))
			xmldhead.put("description", "银行票据销毁信息");
		xmldhead.put("exchangeId", exc_id);
		xmldhead.put("responseFlag", "1");
		xmldhead.put("sendTime", DateTimeUtils.getNowStrDate()); // 当前日期
		xmldhead.put("year", getStr_Year());
		xmldhead.put("sendApp", GlobalPara.Exc_Bank_AppID); // 注册的银行应用代码
		xmldhead.put("sender", GlobalPara.Exc_Bank_UserCode);
		IndexHashMap xmlReceiver = new IndexHashMap(); // 接收单位
		xmlReceiver.put("receiver", "");
		xmldhead.put("receivers", xmlReceiver);
		xmldhead.put("dataType", data_type);
		xmldhead.put("agencyCode", "");
		xmldhead.put("admDivCode", getStr_RgCode()); // 行政区划
		xmldhead.put("payBankCode", "");
		xmldhead.put("clearBankCode", "");
		return xmldhead;
	}

	// 获取待发送档案:银行实收主表
	private XMLData getSendUntaxCollection(String collect_id) {
		try {
			String sql = "select chr_id,billtype_id,bill_no,makedate,Pm_id,Cheque_no,verify_no,receivetype,\n"
					+"       en_id ien_id,decode(isconsign,0,null,Consign_en_id) consign_ien_id,rg_code,\n"
					+"       bank_indate,bank_accdate,receiverid,receiver,receiverbank,receiveraccount,\n"
					+"       payer,Payerid,payerbank,payeraccount,bank_childcode,isconsign is_consign,lateflag,\n"
					+"       is_handwork,is_otherplace,inputername,InComeStatus,Remark\n"
					+"  from bank_collection where chr_id='"
					+ collect_id
					+ "'";

			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return (XMLData)result.get(0);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取待发送档案明细:银行实收明细
	private List getSendUntaxCollectionInfo(String collect_id) {
		try {
			String sql = "select chr_id,main_id,incitemid,measure,chargenum,chargestandard,chargemoney,item_chkcode \n" +
						 " from bank_collectiondetail where main_id='" + collect_id + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取所有文件列表
	 */
	public List getAllDownFileList_Bank(int state) throws Exception{
		return getDownFileList_Bank(state,null);
	}
	
	/**
	 * 获取银行前置机文件列表
	 * 
	 * @param state 文件状态
	 * @param sDatatype 数据类型
	 * @return 文件列表
	 * @throws Exception
	 */
	public List getDownFileList_Bank(int state,String sDatatype) throws Exception {
		GlobalPara.loadConfig();
		try {
			String sUserCode = GlobalPara.Exc_Bank_UserCode;
			String sUserPsw = GlobalPara.Exc_Bank_UserPsw;

			XMLData xmlFilter = new XMLData(); // 过滤条件
			xmlFilter.put("usercode", sUserCode);
			xmlFilter.put("pwd", sUserPsw);
			xmlFilter.put("year", getStr_Year());
			xmlFilter.put("appCode", GlobalPara.Exc_Bank_AppID);
			xmlFilter.put("state", String.valueOf(state));
			xmlFilter.put("datatype", sDatatype);

			DataExchangeOperator dataExchange = new DataExchangeOperator();
			return dataExchange.getDownFilelist(xmlFilter);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
