package com.milatec.untax.collection.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.DataExchangeOperator;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.UnTaxXMLUtil;
import com.milatec.untax.util.Util;

import gov.mof.exchange.client.BaseDataSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BS_BankInterface_BO implements IBS_BankInterface {

	private GeneralDAO dao;

    private static Logger log = Logger.getLogger(BaseDataSyncManager.class);

	/**
	 * 获取需要下载数据的文件名称集合列表|只收别人传你的数据文件
	 * 
	 * @return List
	 * @throws Exception 
	 */
	public List getDownFileList_Untax(int state, String sDatatype) throws Exception {
		try {
			String sUserCode = GlobalPara.Exc_Untax_UserCode;
			String sUserPsw = GlobalPara.Exc_Untax_UserPsw;
			XMLData xmlFilter = new XMLData();
			xmlFilter.put("usercode", sUserCode);
			xmlFilter.put("pwd", sUserPsw);
			xmlFilter.put("year", this.getStr_Year());
			xmlFilter.put("appCode", GlobalPara.Exc_Untax_AppID);
			xmlFilter.put("state", String.valueOf(state));
			xmlFilter.put("datatype", sDatatype);
			DataExchangeOperator dataExchange = new DataExchangeOperator();
			return dataExchange.getDownFilelist(xmlFilter);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 下载银行传过来的文件|只收别人传你的数据文件
	 * 
	 * @return List[XMLData]
	 * @throws Exception 
	 */
	public List UntaxReceiveFromBank(List lstDown) throws Exception {
		try {
			String usercode = GlobalPara.Exc_Untax_UserCode; // 交换用户名
			String pwd = GlobalPara.Exc_Untax_UserPsw; // 交换用户密码

			// Files go under untax_exchange_path/ut_get/<today's date>/. Each one is parsed from
			// there under the last path segment of its serverurl.
			String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path")
					+ "/ut_get/" + DateTimeUtils.getNowStrDate() + "/";

			XMLData xmlPara = new XMLData();
			xmlPara.put("localurl", filePath);
			xmlPara.put("year", this.getStr_Year());
			xmlPara.put("appCode", GlobalPara.Exc_Untax_AppID);
			xmlPara.put("isCryped", GlobalPara.Exc_IsCryped);
			xmlPara.put("usercode", usercode);
			xmlPara.put("pwd", pwd);

			List lstFileData = new ArrayList();

			// The same parameter map is reused for every download; only serverurl changes between
			// files.
			for (int i = 0; i < lstDown.size(); i++) {
				String serverUrl = Util.UIValueToDBValue(lstDown.get(i), "");
				xmlPara.put("serverurl", serverUrl);
				DataExchangeOperator opExchange = new DataExchangeOperator();
				opExchange.downloadFile(xmlPara);

				// 解析下载的文件
				String filename = serverUrl.substring(serverUrl.lastIndexOf("/") + 1, serverUrl.length()).trim();

				UnTaxXMLUtil xmlop = new UnTaxXMLUtil();
				XMLData xmlFile = xmlop.ChangeXMLtoXMLData(filePath + filename, "");
				// serverurl is stored on the parsed data so each result can be traced back to its
				// server file.
				xmlFile.put("serverurl", serverUrl);
				lstFileData.add(xmlFile);
			}

			return lstFileData;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 根据文件列表下载所有文件生成表数据
	 * 
	 * @throws Exception 
	 */
	public void UntaxReceiveFromBank_All(List lstDown) throws Exception {
		// Every file is downloaded before any file is parsed, so one download error stops the
		// whole batch before any table rows are made.
		List lstDownData = this.UntaxReceiveFromBank(lstDown);
		this.UntaxXMLFileParseTable_More(lstDownData);
	}
	
	/**
	 * 解析文件包数据生成表数据
	 * 
	 * @throws Exception 
	 */
	public void UntaxXMLFileParseTable_More(List list) throws Exception {
		if(null != list && list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++)
			{
				XMLData xmlFile = (XMLData)list.get(i);
				// A failed file is only printed and logged at debug level, so the caller cannot
				// tell which files were skipped.
				try {
					//一个文件出错，不影响其他文件的代收作业！
					this.UntaxXMLFileParseTable_Single(xmlFile);
				} catch (Exception e) {
					e.printStackTrace();
					log.debug(e.toString());
				}
			}
		}
		else
		{
			// An empty or null list is an error here, while a failure inside a single file is not.
			throw new Exception("接收的业务数据为空，请检查！");
		}
	}

	/**
	 * 解析文件包数据生成表数据
	 * 
	 * @throws Exception 
	 */
	public void UntaxXMLFileParseTable_Single(XMLData xmlFile) throws Exception {
		if(null != xmlFile && xmlFile.size() > 0)
		{
			try {
				XMLData xmlHead = (XMLData) xmlFile.get("header");
				List lstBody = (List) xmlFile.get("body");
				// Both header and body are required. The header's sender must also map to a bank
				// code.
				if (xmlHead == null || lstBody == null) {
					throw new Exception("XML文件格式不对，不能解析为表数据，请检查！");
				}
				String dataType = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
				String exc_bankcode = getBankcodeFromUsercode(Util.UIValueToDBValue(xmlHead.get("sender"), ""));
				if (exc_bankcode.equals("")) {
					throw new Exception("接收的XML文件中，上传用户Code未找到对应的银行号!");
				}
				String samekey = "";
				
				for (int i = 0; i < lstBody.size(); i++) {
					XMLData xmlBody = (XMLData) lstBody.get(i);
					XMLData main = (XMLData) xmlBody.get("main");
					if (dataType.equals("820201")) { // 实收票据生成数据表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						XMLData xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(main.get("receiverid"), ""));
						if (xmlBank == null || xmlBank.size() <= 0 || "".equals(Util.UIValueToDBValue(xmlBank.get("bank_code"), ""))) {
							throw new Exception("接收的银行实收数据，未找到对应收款银行，请与发送方核实！");
						}
						
						String bill_no = main.get("bill_no").toString();
						String excbankcode = Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
						// The bank resolved from receiverid must be the bank that sent the file.
						if(!excbankcode.equals(exc_bankcode)) {
							throw new Exception("票号为" + bill_no + "银行实收数据有收款账户与发送银行不匹配现象，请核实！");
						}
						main.put("bank_code", excbankcode);
						// The incoming ien_id is kept as consignee_ien_id and cleared from ien_id.
						main.put("consignee_ien_id", main.get("ien_id"));
						String bill_ien_id = main.get("ien_id").toString();
						main.put("ien_id", null);
						// bill_ien_id stays the incoming ien_id unless lateflag is "0" or absent.
						// In that case it comes from the bank's mapping, which is "" when there is
						// no mapping.
						if(Util.UIValueToDBValue(main.get("lateflag"), "0").equals("0"))
						{
							bill_ien_id = getIenidFromBankCode(Util.UIValueToDBValue(main.get("bank_code"), ""));
						}
						main.put("bill_ien_id", bill_ien_id);
						
						String chr_id = main.get("chr_id").toString();
						List detaillist = (List) xmlBody.get("detaillist");
						// True means a collection row already exists but is not both received and
						// paid, so only its pay flag is updated. False means there is no row yet,
						// so the main and detail rows are created. An already-received row throws
						// instead.
						if (doCollectionCheck_Untax(chr_id)) {
							setPayflag_Untax(main);
						} else {
							this.CheckCollectValidate(main, detaillist);
							setCollectUnitItemId(main, detaillist);
							createCollectionMain_Untax(main); // 生成实收主表数据
							createCollectionDetail_Untax(detaillist); // 生成实收明细表数据
						}
						
						//处理分税种分成
						for (int j = 0; j < detaillist.size(); j++){  
						if( detaillist  != null & detaillist.size()>0  )
						{  
							XMLData data = (XMLData)detaillist.get(j);     //取出一条明细数据
							List infolist = (List)data.get("OBJLIST");  //取出上缴信息列表
							if(null != infolist && infolist.size() > 0)
							{
								// Allotment runs for every detail that has a non-empty OBJLIST, on
								// both the update path and the create path.
								this.makeBankTopDownAllot( infolist );
							}
						}
						}
					} 
					else if (dataType.equals("820211")) { // 银行汇总数据生成表数据
						
						if (!main.containsKey("checkdate") || null == main.get("checkdate") ||
								!main.containsKey("checknum") || null == main.get("checknum") ||
								!main.containsKey("receiverid") || null == main.get("receiverid")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						
						XMLData xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(main.get("receiverid"), ""));
						if (xmlBank == null || xmlBank.size() <= 0 || "".equals(Util.UIValueToDBValue(xmlBank.get("bank_code"), ""))) {
							throw new Exception("接收的银行当日汇总数据，未找到对应收款银行，请与发送方核实！");
						}
						
						String check_date = Util.UIValueToDBValue(main.get("checkdate"), "");
						String excbankcode = Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
						if(!excbankcode.equals(exc_bankcode)) {
							throw new Exception(check_date + "汇总数据有收款账户与发送银行不匹配现象，请核实！");
						}
						String checknum = main.get("checknum").toString();	
						// Every record in a summary file must carry the same checkdate and
						// checknum pair as the first one, kept as "date|num" (checkdate D with
						// checknum 3 gives "D|3"); any record that differs aborts the file.
						if(i > 0 && !samekey.equals(check_date + "|" + checknum)) {
							throw new Exception("接收的文件中，对账日期或批次上下不一致，请检查！");
						}
						samekey = check_date + "|" + checknum;
						// The already-received check runs only for the first record, because the
						// check above forces the later records onto the same key.
						if(i <= 0 && doCheckCollectTotal_Untax(check_date, excbankcode, checknum)) {
							throw new Exception("当前日期该批次的银行汇总数据已经解析为表数据，不需再次接收！");
						}
						
						main.put("bank_code", excbankcode);
						createCollectTotalMain_Untax(main);
					}
					else if (dataType.equals("820202")) { // 解析银行代扣结果生成表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id") ||
								!main.containsKey("supply_id") || null == main.get("supply_id") ||
								!main.containsKey("supplydate") || null == main.get("supplydate")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						// supply_id, not chr_id, is the key for the amount check and the duplicate
						// check.
						String chr_id = main.get("supply_id").toString();
						double getmoney = Util.ObjToFloat(main.get("supplymoney").toString(), 0.0);
						double supplymoney = Util.ObjToFloat(doCheckSupplyGathering_Money(chr_id), 0.0);
						// The received amount must equal the recorded deduction amount exactly;
						// any nonzero difference rejects the record.
						if (MathTool.sub(getmoney, supplymoney) != 0) {
							throw new Exception("该银行扣款结果所对应的金额与代扣信息金额不一致，请与发送方核实！"); 
						}
						if (doCheckSupplyGathering_Untax(chr_id)) {
							throw new Exception("当前日期该批次的银行扣款结果已经解析为表数据，不需再次接收！");
						}
						createSupplyHistory_Untax(main);
					}
					else if (dataType.equals("820203")) { // 待查收入数据生成表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id") ||
								!main.containsKey("receiverid") || null == main.get("receiverid") ||
								!main.containsKey("checkmoney") || null == main.get("checkmoney")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						String chr_id = main.get("chr_id").toString();
						if (doCheckNoSource_Untax(chr_id)) {
							throw new Exception("当前所选择的待查收入数据已经解析为表数据，不需再次接收！");
						}
						createNoSource_Untax(main);
					} 
					else if (dataType.equals("820221")) { // 解析报损单生成数据表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						String chr_id = main.get("chr_id").toString();
						// Loss reports, lost bills and destroy bills that were already stored are
						// skipped without error. Duplicate pending income, by contrast, throws.
						if (!doCheckBillReport_Untax(chr_id)) {
							List detaillist = (List) xmlBody.get("detaillist");
							createBillReportMain_Untax(main);
							createBillReportDetail_Untax(detaillist);
						}
					} 
					else if (dataType.equals("820222")) { // 解析丢失单生成数据表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						String chr_id = main.get("chr_id").toString();
						if (!doCheckBillInloss_Untax(chr_id)) {
							List detaillist = (List) xmlBody.get("detaillist");
							createBillInlossMain_Untax(main);
							createBillInlossDetail_Untax(detaillist);
						}
					} 
					else if (dataType.equals("820223")) { // 解析销毁单生成数据表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						String chr_id = main.get("chr_id").toString();
						if (!doCheckBillDestroy_Untax(chr_id)) {
							List detaillist = (List) xmlBody.get("detaillist");
							createBillDestroyMain_Untax(main);
							createBillDestroyDetail_Untax(detaillist);
						}
					} 
					else if (dataType.equals("820291")) { // 验证操作

						if (!main.containsKey("opera_code") || null == main.get("opera_code") ||
								!main.containsKey("key_id1") || null == main.get("key_id1")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						main.put("bank_code", exc_bankcode);
						// The verification record is created only the first time. The flag passed
						// to runCheckRightMain_Untax tells it whether the record already existed.
						if (!doCheckRightMain_Untax(main)) {
							createCheckRightMain_Untax(main);
							this.runCheckRightMain_Untax(main, false);
						}
						else {
							this.runCheckRightMain_Untax(main, true);
						}
					} else {
						throw new Exception("未知的XML业务数据类型，请检查！");
					}

				}
			} catch (Exception e) {
				// A failing record stops the rest of this file. Records before it have already
				// been passed to the create methods.
				e.printStackTrace();
				throw e;
			}
		}
		else
		{
			throw new Exception("接收的业务数据为空，请检查！");
		}

	}
		
	/**
	 * 判断缴款书接口表数据是否已经导入并为已接收
	 * 
	 * @param chr_id
	 * @return
	 * @throws Exception 
	 */
	private boolean doCollectionCheck_Untax(String chr_id) throws Exception {
		// A null id counts as not yet imported.
		if (null != chr_id) {
			String sql = " select incomestatus,payflag,bank_supply_flag,checkearne from untax_collection t " +
					" where t.chr_id = '" + toSqlLiteral(chr_id) + "'";
			List lt = new ArrayList();
			try {
				lt = dao.findBySql(sql);
				if (null == lt || lt.size() <= 0) {
					return false;
				}
				XMLData xmlDb = (XMLData) lt.get(0);
				// 收入状态为已收入且支付标志已置位，则说明已经接收过，不再导入实收表。
				if (xmlDb.get("incomestatus").equals("5") && xmlDb.get("payflag").equals("1")) {
					// Both branches throw, so a collection record that was already received
					// rejects its whole file.
					if (xmlDb.get("checkearne").equals("1")) {
						throw new Exception("该缴款书已经核收过了，银行补发的这笔实收数据将被过滤！");
					}
					else {
						throw new Exception("该缴款书已经接收过，若内容有所改变，请先撤销！");
					}
				} else {
					return true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			return false;
		}
	}

	/**
	 * 获取全票号去掉首位和检验位后的流水号
	 * 
	 * @param xmlDb
	 * @throws Exception 
	 */
	public String getFlowbillnoFromFullbillno(XMLData xmlDb) throws Exception {
		String ssql = null;
		try {
			ssql = "select t.verify_length from untax_billname t where chr_id='"
					+ toSqlLiteral(xmlDb.get("billtype_id").toString()) + "'";
			List lstDb = dao.findBySql(ssql);
			// An unknown bill type yields "" rather than an error.
			if (lstDb == null || lstDb.size() <= 0) {
				return "";
			}
			XMLData xmlVl = (XMLData) lstDb.get(0);
			int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0); // 检验位长度
			int iBillnoLen = xmlDb.get("bill_no").toString().length(); // 全票号的长度
			// This drops the leading character and the trailing check digits. For example, bill_no
			// "1234567890" with verify_length 2 gives "2345678". When verify_length is missing it
			// counts as 0, so only the first character is dropped.
			return xmlDb.get("bill_no").toString().substring(1,
					iBillnoLen - iVerify_length);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;

		}
	}
	
	/**
	 * 获取征收机关编码
	 * 
	 * @param str_Bankcode
	 * @throws Exception 
	 */
	public String getIenidFromBankCode(String str_Bankcode) throws Exception {
		try {
            String sql3 = "select ien_id from vw_untax_exc_banktoien t " +
            "  where t.bank_code='" + toSqlLiteral(str_Bankcode) + "'";
            List Enid = dao.findBySql(sql3);
            if (Enid == null || Enid.size() <= 0) {
				return "";
			}
            XMLData xmlEI = (XMLData) Enid.get(0);
            String En_id = xmlEI.get("ien_id").toString();
            return En_id;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

	/**
	 * 将字符串值转为SQL字符串常量内容（单引号加倍）
	 */
	private static String toSqlLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}
}
