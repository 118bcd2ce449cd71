/*
 * Exchanges non-tax collection records with units through a file-exchange platform. For sending,
 * each record id is read from database views, wrapped with a header map into an XML file under the
 * configured exchange path, and uploaded with the platform credentials, after which a send flag is
 * set on the source row. For receiving, a file list is fetched by state and data type, each file
 * is downloaded into a dated local folder and read back as XMLData, and its body rows are inserted
 * as collections or recorded as erase history with the erase flag applied. Year and region fall
 * back to the session user context whenever they are not set, and every value put into SQL text
 * passes through escapeSql or sqlNumber.
 */
package com.milatec.untax.collection.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_UnitInterface;
import com.milatec.untax.util.DataExchangeOperator;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.UnTaxXMLUtil;
import com.milatec.untax.util.Util;

import gov.mof.exchange.client.BaseDataSyncManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BS_UnitInterface_BO implements IBS_UnitInterface {
	
	/**
	 * Used by every query and update in this class; none of them checks it for null, so setDao
	 * must run before any data method.
	 */
	private GeneralDAO dao;
	/**
	 * Optional year override; while null, getStr_Year reads the session year on each call.
	 */
	private String str_Year;
	/**
	 * While null, getStr_RgCode reads the current region from the session; only getSendUnitErase
	 * uses it, as the RG_CODE column of the sent record.
	 */
	private String str_RgCode;	//区划编码
	/**
	 * Only UntaxXMLFileParseTable_More writes to it, at debug level, when one received file fails
	 * to parse.
	 */
	private static Logger log = Logger.getLogger(BaseDataSyncManager.class);	
	public BS_UnitInterface_BO() {
	}
	//============================getset start========================================
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
    public GeneralDAO getDao() {
		return dao;
	}
	public String getStr_Year(){
		// The fallback is evaluated per call, so a value set later takes effect at once, and
		// leaving it null ties every SQL year and XML year to the calling user's session.
		return str_Year == null ? SessionUtil.getUserInfoContext().getSetYear() : str_Year;
	}
	public void setStr_Year(String str_Year){
		this.str_Year = str_Year;
	}
	public String getStr_RgCode() {
		return str_RgCode == null ? SessionUtil.getUserInfoContext().getCurrRegion() : str_RgCode;
	}
	public void setStr_RgCode(String str_RgCode) {
		this.str_RgCode = str_RgCode;
	}
	//============================getset end========================================

		
	public void UntaxSendToUnit_One(String sDataType, String str_ID)throws Exception{
		// Wraps the single id in a list so a one-record send goes through the same loop as a
		// batch.
		List lstIds = new ArrayList();
		lstIds.add(str_ID);
		UntaxSendToUnit_Single(sDataType, lstIds);
	}
	
	/**
	 * Each id yields its own XML file and upload, and its send flag is set only after the upload
	 * returns; an exception on any id ends the loop, so earlier ids stay sent and flagged while
	 * later ids are untouched. A null list does nothing.
	 */
	public void UntaxSendToUnit_Single(String sDataType, List lstIds)
    									throws Exception {
		if (null != lstIds) {
			for (int i = 0; i < lstIds.size(); i++) {
				String tab_chr_id = (String) lstIds.get(i);
				try {
					XMLData xmlCollectMain = null;
					List lstCollectDetail = null;
					String agencyCode = null;
					// 判断发送数据的类型：收入通知单数据、核销通知单数据
					if (sDataType.equals("820601")) {				
						xmlCollectMain = getSendUnitCollection(tab_chr_id); // 非税主单
						lstCollectDetail = getSendUnitCollectionInfo(tab_chr_id); // 非税明细
						// The agency code is looked up through the collection's consign_en_id for
						// both types, and is an empty string when no mapping row exists.
						agencyCode = getagencyCode(tab_chr_id);
					} else if (sDataType
							.equals("820691")) {						
						xmlCollectMain = getSendUnitErase(tab_chr_id); // 核销主单
						lstCollectDetail = null; // 核销明细无数据
						agencyCode = getagencyCode(tab_chr_id);
					}
					// 判断是否找到对应的要发送的业务数据
					if (null == xmlCollectMain) {
						throw new Exception(
								"业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
					}			
					// The payload holds one entry with keys main and detaillist; detaillist is
					// null for erase data and for a collection with no detail rows.
					XMLData xml_SendData = new XMLData();
					xml_SendData.put("main", xmlCollectMain);
					xml_SendData.put("detaillist", lstCollectDetail);

					List lstSendData = new ArrayList();
					lstSendData.add(xml_SendData);

					// 生成业务XML数据头节点
					Map xmlHead = getUntaxToUnitXMLHead(sDataType, tab_chr_id,
							agencyCode);

					// 生成业务文件路径
					String filePath = (String) SessionUtil.getParaMap().get(
							"untax_exchange_path")
							+ "/ut_send/" + DateTimeUtils.getNowStrDate() + "/";
					// File name suffix in the form <platform user code>_<data
					// type>_<yyyyMMddHHmmss>, for example <user>_820601_ followed by the 14-digit
					// time from getNowTime_NoSeparator.
					String fileAdjust = GlobalPara.Exc_Untax_UserCode + "_"
							+ sDataType + "_" + getNowTime_NoSeparator();

					// 生成业务XML数据文件
					UnTaxXMLUtil xu = new UnTaxXMLUtil();
					XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead,
							lstSendData, filePath, fileAdjust);
					// Adds the encryption flag, year and platform credentials to the descriptor
					// returned by CreateXMLByXMLData before it is passed to uploadFile.
					xmlFileData.put("isCryped",
							GlobalPara.Exc_IsCryped);
					xmlFileData.put("year", getStr_Year());
					xmlFileData.put("usercode",
							GlobalPara.Exc_Untax_UserCode);
					xmlFileData.put("pwd", GlobalPara.Exc_Untax_UserPsw);

					// 发送
					DataExchangeOperator opSend = new DataExchangeOperator();
					// The upload comes before the flag update, so when it throws the source row
					// keeps its unsent flag.
					opSend.uploadFile(xmlFileData);

					// 修改数据发送标志				
					if (sDataType
							.equals("820601")) {
						setCollectionSendFlag(tab_chr_id);
					}
					if (sDataType.equals("820691")) {
						setEraseDataSendFlag(tab_chr_id);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Rethrown after printing, so the caller sees the first failing id and the
					// loop stops there.
					throw e;
				}
			}
		}
	}
	
	
	/**
	 * 生成发送给单位的业务XML数据头
	 */
	private Map getUntaxToUnitXMLHead(String data_type, String exc_id,
			String unit_code) {
		// Most header fields are fixed empty strings; name and description are set only for
		// 820601, so an erase header carries neither entry.
		IndexHashMap xmldhead = new IndexHashMap();
		xmldhead.put("version", "");
		xmldhead.put("compressCode", "");
		xmldhead.put("encrptCode", "");
		if (data_type.equals("820601")) {
			xmldhead.put("name", "非税实收数据");
			xmldhead.put("description", "非税系统单位实收数据");
		}
		// exchangeId is the record id, while businessId below is a fresh UUID on every call, so
		// resending the same id gives the same exchangeId but a new businessId.
		xmldhead.put("exchangeId", exc_id);
		xmldhead.put("responseFlag", "1");
		xmldhead.put("sendTime", DateTimeUtils.getNowStrDate());
		xmldhead.put("year", getStr_Year());
		xmldhead.put("sendApp", GlobalPara.Exc_Untax_AppID);
		xmldhead.put("sender", GlobalPara.Exc_Untax_UserCode);
		IndexHashMap xmlReceiver = new IndexHashMap();
		xmlReceiver.put("receiver", "");
		xmldhead.put("receivers", xmlReceiver);
		xmldhead.put("dataType", data_type);
		xmldhead.put("agencyCode", unit_code);
		xmldhead.put("admDivCode", "");
		xmldhead.put("payBankCode", "");
		xmldhead.put("clearBankCode", "");
		xmldhead.put("businessId", UUIDRandom.generate());
		xmldhead.put("callBackClassName", "");

		return xmldhead;
	}
	/**
	 * Returns the first row of the view, or null both when no row matches and when the query
	 * fails; the caller turns either case into its wrong-data-type exception.
	 */
	private XMLData getSendUnitCollection(String chr_id) {
		try {
			String sql = "select * from vw_untax_unit_collection where chr_id='"
					+ escapeSql(chr_id) + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns null rather than an empty list when there are no detail rows; unlike the main
	 * lookup, a query failure is rethrown wrapped in RuntimeException.
	 */
	private List getSendUnitCollectionInfo(String chr_id) {
		try {
			String sql = "select * from vw_untax_bk_collectiondetail where main_id='"
					+ escapeSql(chr_id) + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * Marks the collection as sent to the unit; the number of rows updated is not checked, so an
	 * unknown id passes silently.
	 */
	private void setCollectionSendFlag(String chr_id) throws Exception {
			String sql = "update untax_collection set unit_sendflag=1 where chr_id='"
					+ escapeSql(chr_id) + "'";
			dao.executeBySql(sql);
	}
	
	/**
	 * Uses the same typeflag=2 and OPERA_CODE='820201' filter as getSendUnitErase, so the flag
	 * lands on the row set that was sent.
	 */
	private void setEraseDataSendFlag(String chr_id) throws Exception {
		String sql = "update untax_bank_checkhistory set unit_sendflag=1 where typeflag=2 and OPERA_CODE='820201' and key_id1='"
				+ escapeSql(chr_id) + "'";
			dao.executeBySql(sql);
	}
	
	
	
	
	//-----------------------------------------------------------------------------------------------------//
	//========================接收单位信息文件====================================//
	//-----------------------------------------------------------------------------------------------------//
	public List getAllDownFileList_Untax(int state) throws Exception {
		// Passes null as the data type, so the filter carries a null datatype entry.
		return getDownFileList_Untax(state,null);
	}
	
	/**
	 * Builds the filter from the platform credentials, year, app id and state as a string, and
	 * returns the platform's list unchanged; the meaning of state values is left to the platform.
	 */
	public List getDownFileList_Untax(int state, String sDatatype)
			throws Exception {
		try {
			String sUserCode =  GlobalPara.Exc_Untax_UserCode;
			String sUserPsw =  GlobalPara.Exc_Untax_UserPsw;

			XMLData xmlFilter = new XMLData();
			xmlFilter.put("usercode", sUserCode);
			xmlFilter.put("pwd", sUserPsw);
			xmlFilter.put("year", getStr_Year());
			xmlFilter.put("appCode",  GlobalPara.Exc_Untax_AppID);
			xmlFilter.put("state", String.valueOf(state));
			//数据类型
			xmlFilter.put("datatype", sDatatype);

			DataExchangeOperator dataExchange = new DataExchangeOperator();
			return dataExchange.getDownFilelist(xmlFilter);
		}catch (Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * Each element of lstDown is a server URL; each file is downloaded into today's ut_get folder
	 * and read back, giving one XMLData per input in the same order, each tagged with its
	 * serverurl. Any failure aborts the whole batch.
	 */
	public List UntaxReceiveFromUnit(List lstDown)throws Exception {
		try {
			String usercode =  GlobalPara.Exc_Untax_UserCode;
			String pwd =  GlobalPara.Exc_Untax_UserPsw;
			// 生成业务文件路径
			String filePath = (String) SessionUtil.getParaMap().get(
					"untax_exchange_path")
					+ "/ut_get/" + DateTimeUtils.getNowStrDate() + "/";

			XMLData xmlPara = new XMLData();
			xmlPara.put("localurl", filePath);
			xmlPara.put("year", getStr_Year());
			xmlPara.put("appCode",  GlobalPara.Exc_Untax_AppID);
			xmlPara.put("isCryped", GlobalPara.Exc_IsCryped);
			xmlPara.put("usercode", usercode);
			xmlPara.put("pwd", pwd);

			// 循环读取文件
			List lstFileData = new ArrayList();

			for (int i = 0; i < lstDown.size(); i++) {
				String serverUrl = Util.UIValueToDBValue(lstDown.get(i),
						"");
				// xmlPara is shared across iterations; only serverurl changes per file.
				xmlPara.put("serverurl", serverUrl);

				/** **************** 下载XML文件 ********************* */
				DataExchangeOperator opExchange = new DataExchangeOperator();
				opExchange.downloadFile(xmlPara);

				// 文件名称
				String filename = serverUrl.substring(serverUrl.lastIndexOf("/")
						+ 1, serverUrl.length()).trim();

				// 读取下载的数据文件
				UnTaxXMLUtil xmlop = new UnTaxXMLUtil();
				// The read expects the file at localurl plus the part of the URL after the last
				// slash; for example a URL ending in /x.xml is read as <exchange
				// path>/ut_get/<today>/x.xml.
				XMLData xmlFile = xmlop.ChangeXMLtoXMLData(filePath + filename,
						"");
				xmlFile.put("serverurl", serverUrl);

				lstFileData.add(xmlFile);
			}
			return lstFileData;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}

	//从接口取下来的文件，解析出来并入库
	public void UntaxReceiveFromUnit_All(List lstDown)throws Exception {
		// Download runs first and must succeed for every file; parsing then tolerates individual
		// bad files.
		List lstDownData = UntaxReceiveFromUnit(lstDown);
		UntaxXMLFileParseTable_More(lstDownData);		
	}
	
	
	
	/*
	 * 解析下载的XML文件   
	 */
	public void UntaxXMLFileParseTable_More(List list) throws Exception {
		// Each file is parsed independently: a failure is printed and logged and the next file
		// continues, so one bad file does not block the rest. A null or empty list throws instead.
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				XMLData xmlFile = (XMLData) list.get(i);
				try {
					UntaxXMLFileParseTable_Single(xmlFile);
				} catch (Exception e) {
					e.printStackTrace();
					log.debug(e.toString());
				}
			}
		} else {
			throw new Exception("接收的业务数据为空，请检查！");
		}
	}
	
	/**
	 * A file needs both header and body; the header's dataType applies to every body entry. When
	 * an entry fails, statements for the entries before it have already been run.
	 */
	public void UntaxXMLFileParseTable_Single(XMLData xmlFile) throws Exception{
		
		//判断下载的文件中是否包含数据
		if (null != xmlFile && xmlFile.size() > 0) {
			try {
				//获取表头中的业务数据类型
				XMLData xmlHead = (XMLData) xmlFile.get("header");

				// 业务数据
				List lstBody = (List) xmlFile.get("body");

				// 判断xmlData是否包含相应的数据类型
				if (xmlHead == null || lstBody == null) {
					throw new Exception("XML文件格式不对，不能解析为表数据，请检查！");
				}

				String dataType = Util.UIValueToDBValue(xmlHead
						.get("dataType"), "");

				// 判断数据类型
				for (int i = 0; i < lstBody.size(); i++) {
					// 循环取出解析的表数据
					XMLData xmlBody = (XMLData) lstBody.get(i);
					XMLData main = (XMLData) xmlBody.get("main");
					// 根据数据类型和对照规则，生成业务数据表
					if (dataType.equals("820501")) {

						// 判断单位收入通知单中的业务主表数据是否存在
						String chr_id = null;
						if (main.containsKey("chr_id")
								&& null != main.get("chr_id")) {
							chr_id = main.get("chr_id").toString();
						} else {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}

						// 判断票据是否存在纳税人实收信息中。
						boolean blCollectionExists = doCheckCollection_Unit(chr_id);

						// 票据存在，则认为这条数据是单位重复发送的数据，直接放过。如果不存在则解析。
						if (!blCollectionExists) {

							// 解析XML文件，获取收入通单据信息明细集合
							List detaillist = (List) xmlBody.get("detaillist");

							// 解析业务主表数据
							createCollectionMain_Unit(main);

							// 解析业务明细表数据
							createCollectionDetail_Unit(detaillist);
						}

					} else if (dataType.equals("820591")) {
						// Type 820591 requires opera_code and key_id1; key_id2 to key_id5 are
						// optional.
						if (!main.containsKey("opera_code") || null == main.get("opera_code")
							|| !main.containsKey("key_id1") || null == main.get("key_id1")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						//判断是否已经执行核销
						boolean  doCheckErase = doCheckRightMain_Untax(main);
						//没有执行处理，则生成单据，并执行处理
						if(!doCheckErase){
							createCheckRightMain_Untax(main);
							runEraseMain_Untax( main, false);   					
						}else runEraseMain_Untax( main, true);   

					} else {
						throw new Exception("未知的XML业务数据类型，请检查！");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			throw new Exception("接收的业务数据为空，请检查！");
		}		
	}
	
	//单位实收主单入库
	private void createCollectionMain_Unit(XMLData data) throws Exception {
		// Inserts one untax_collection row: set_year goes in unquoted from getStr_Year, text
		// fields are escaped, numeric fields go through sqlNumber with a null default, en_id is
		// taken from ien_id, consign_en_id is nvl of consign_ien_id and ien_id, and printflag is
		// fixed at 1. Null data does nothing.
		if (null != data) {

			// 收入通知单数据
			String sql = "insert into untax_collection\n"
					+ "  (set_year,\n"
					+ "   chr_id,\n"
					+ "   bill_no,\n"
					+ "   verify_no,\n"
					+ "   en_id,\n"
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
					+ "   is_otherplace,\n"
					+ "   printflag,rg_code) "
					+ " values("
					+ this.getStr_Year()
					+ ",\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("chr_id"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("bill_no"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("verify_no"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("ien_id"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("pm_id"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("cheque_no"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("makedate"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("payerid"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("payer"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("payeraccount"),
							""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("payerbank"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("receiverid"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("receiver"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data
							.get("receiveraccount"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("receiverbank"),
							""))
					+ "',\n"
					+ "         "
					+ sqlNumber(Util.UIValueToDBValue(data.get("is_consign"),
							"null"))
					+ ",\n"
					+ "         "
					+ sqlNumber(Util.UIValueToDBValue(data
							.get("receivetype"), "null"))
					+ ",\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("inputername"),
							""))
					+ "',\n"
					+ "         "
					+ sqlNumber(Util.UIValueToDBValue(data.get("lateflag"),
							"null"))
					+ ",\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("remark"), ""))
					+ "',\n"
					+ "         '"
					+ escapeSql(Util.UIValueToDBValue(data.get("billtype_id"),
							""))
					+ "',\n"
					+ "         nvl('"
					+ escapeSql(Util.UIValueToDBValue(data
							.get("consign_ien_id"), "")) + "','"
					+ escapeSql(Util.UIValueToDBValue(data.get("ien_id"), ""))
					+ "'),\n" + "         1,'"
					+ escapeSql(Util.UIValueToDBValue(data.get("rg_code"), ""))
					+ "')";
			try {
				dao.executeBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} 
		
	}
	//单位实收明细入库
	private void createCollectionDetail_Unit(List list) throws Exception {
		// Runs one insert per detail row, using each row's own main_id; chargenum and chargemoney
		// go through sqlNumber, so a non-numeric value throws and stops the remaining rows after
		// earlier ones were inserted.
		if (null != list && list.size() > 0) {
			try {
				XMLData data;
				for (int i = 0; i < list.size(); i++) {
					data = new XMLData();
					data = (XMLData) list.get(i);

					// 收入通知单明细
					String sql = "insert into untax_collectiondetail\n (CHR_ID        ,MAIN_ID       ,INCITEMID     ,MEASURE       ,CHARGENUM     ,CHARGESTANDARD,CHARGEMONEY   ,ITEM_CHKCODE   )\n"
							+ "values('"
							+ escapeSql(Util.UIValueToDBValue(
									data.get("chr_id"), ""))
							+ "',\n"
							+ "'"
							+ escapeSql(Util.UIValueToDBValue(data
									.get("main_id"), ""))
							+ "',\n"
							+ "'"
							+ escapeSql(Util.UIValueToDBValue(data
									.get("incitemid"), ""))
							+ "',\n"
							+ "'"
							+ escapeSql(Util.UIValueToDBValue(data
									.get("measure"), ""))
							+ "',\n"
							+ sqlNumber(data.get("chargenum"))
							+ ",\n"
							+ "'"
							+ escapeSql(Util.UIValueToDBValue(data
									.get("chargestandard"), ""))
							+ "',\n"
							+ sqlNumber(data.get("chargemoney"))
							+ ",\n"
							+ "'"
							+ escapeSql(Util.UIValueToDBValue(data
									.get("item_chkcode"), "")) + "')";

					dao.executeBySql(sql);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	// =========================================================================接收单位实收信息文件处理
	// ===================================
	/**
	 * 判断单位收入通知单数据是否已经存在
	 */
	private boolean doCheckCollection_Unit(String chr_id)
			throws Exception {
		// A null id counts as not existing; otherwise any row with the id means it exists.
		if(null!=chr_id){
			String sql  = " select 1 from untax_collection t  where t.chr_id = '"+escapeSql(chr_id)+"'";
			List lt = new ArrayList();
			try{
				lt = dao.findBySql(sql);
				if(null==lt || lt.size()<=0)return false;
			}catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return true;
			}
		else 
			return false;
	}
	/**
	 * 判断核销数据是否已经执行过
	 */	
	private boolean doCheckRightMain_Untax( XMLData xmlData)
			throws Exception {
		try{
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();	
			String  key_id2 = Util.UIValueToDBValue(xmlData.get("key_id2"), "");
			String  key_id3 = Util.UIValueToDBValue(xmlData.get("key_id3"), "");
			String  key_id4 = Util.UIValueToDBValue(xmlData.get("key_id4"), "");
			String  key_id5 = Util.UIValueToDBValue(xmlData.get("key_id5"), "");		
			
			String sql  = "";
			// 查找业务单信息			
			sql = " select 1 from untax_unit_erasehistory  where  opera_code='"+escapeSql(opera_code) 
				     +"' and key_id1='"+escapeSql(key_id1)+"' ";
			if (!key_id2.equals("")) sql +=" and key_id2='"+escapeSql(key_id2)+"'";
			if (!key_id3.equals("")) sql +=" and key_id3='"+escapeSql(key_id3)+"'";
			if (!key_id4.equals("")) sql +=" and key_id4='"+escapeSql(key_id4)+"'";
			if (!key_id5.equals("")) sql +=" and key_id5='"+escapeSql(key_id5)+"'";
			List lt = dao.findBySql(sql);
			if(null==lt || lt.size()<=0)return false;
			else return true;
			
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}	
	
	/*
	 * 生成单位数据核销信息 单据
	 */
	private void createCheckRightMain_Untax(XMLData xmlData) throws Exception {
		try{
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();	
			String  key_id2 = Util.UIValueToDBValue(xmlData.get("key_id2"), "");
			String  key_id3 = Util.UIValueToDBValue(xmlData.get("key_id3"), "");
			String  key_id4 = Util.UIValueToDBValue(xmlData.get("key_id4"), "");
			String  key_id5 = Util.UIValueToDBValue(xmlData.get("key_id5"), "");		
			
			// Unlike the optional keys, info_flag must be present, since toString is called on it
			// directly.
			String info_flag = xmlData.get("info_flag").toString();
			String remark = Util.UIValueToDBValue(xmlData.get("remark"), "");	
			// The date comes from DateTimeUtils, not from the received data, so it is put into the
			// SQL unescaped.
			String create_date = DateTimeUtils.getNowStrDate();
			String sql  = "";
			// 生成核销记录			
				sql =" insert into untax_unit_erasehistory ( "+
					 " opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,create_date)  values( "+
			    " '"+escapeSql(opera_code)+"', "+
				" '"+escapeSql(key_id1)+"', "+
				" '"+escapeSql(key_id2)+"', "+
				" '"+escapeSql(key_id3)+"', "+
				" '"+escapeSql(key_id4)+"', "+
				" '"+escapeSql(key_id5)+"', "+
				" '"+escapeSql(info_flag)+"', "+
				" '"+escapeSql(remark)+"', "+
				" '"+create_date+"') ";
				
				dao.executeBySql(sql);
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}	
	}
	
	
	/*
	 * 核销处理
	 */
	private void runEraseMain_Untax(XMLData xmlData, boolean isExists) throws Exception {
		try{
			
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();	
			String  sql = "";
			// opera_code must parse as an integer or a NumberFormatException is thrown; only
			// 820501 acts, setting EraseFlag and EraseDate on the collection whose chr_id is
			// key_id1, and any other code updates nothing.
			switch(Integer.parseInt(opera_code)){
				case 820501://收入通知单
					sql = "update untax_collection\n" +
					   "   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"'\n"+
					   " where chr_id='" + escapeSql(key_id1) + "'";			   
					dao.executeBySql(sql);			
					break;
			}	
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}			
	}	
	
	
	/**
	 * 得到当前时间（yyyyMMddHHmmss）
	 * */
	private String getNowTime_NoSeparator() {
		// Gives a 14-digit timestamp with no separators, used to make sent file names distinct.
		String s_NowDate = DateTimeUtils.DateToString(DateTimeUtils
				.getNowDate(), "yyyyMMddHHmmss");
		return s_NowDate;
	}
	/**
	 * 根据交换平台用户名取银行编码
	 * */	
	public String getBankcodeFromUsercode(String excusercode) throws Exception {
		// Returns the bank_code of the first mapping row for the platform user, or an empty string
		// when none exists; query errors are rethrown.
		try{
			String sql = "select bank_code from untax_exc_usertobank where user_code='"+escapeSql(excusercode)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null||lstBank.size()<=0) return "";
			else{
				Object bank_code = ((XMLData) lstBank.get(0)).get("bank_code");
				bank_code = Util.UIValueToDBValue(bank_code,"");
				return bank_code.toString();
			}	
		}catch (Exception e) {
			throw e;
		}
	}

	
	public void recordErrHis(XMLData xmlFile,String message) throws Exception{
		
	}
	
	public void UntaxSendToUnit_Erase(String sDataType, String str_ID)throws Exception{}
	public String getagencyCode(String chr_id) throws Exception {
		try{
			// Joins the collection to the enterprise through consign_en_id, then to the unit
			// mapping through the enterprise chr_code, and returns the first agency_code or an
			// empty string.
			String sql = "select e.agency_code " +
					" from untax_collection c ,untax_exc_unittouser e,ele_income_enterprise u "+
					" where c.consign_en_id=u.chr_id and e.unit_code=u.chr_code and  c.chr_id='"+escapeSql(chr_id)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null||lstBank.size()<=0) return "";
			else{
				Object agency_code = ((XMLData) lstBank.get(0)).get("agency_code");
				agency_code = Util.UIValueToDBValue(agency_code,"");
				return agency_code.toString();
			}	
		}catch (Exception e) {
			throw e;
		}
	}
	
	private XMLData getSendUnitErase(String key_id) {
		try {
			// Reads the erase source row from untax_bank_checkhistory and prefixes the current
			// region as an RG_CODE column; returns null when no row matches or the query fails.
			String sql = " select '"+escapeSql(getStr_RgCode())+"' RG_CODE,OPERA_CODE, KEY_ID1, KEY_ID2, KEY_ID3, KEY_ID4, KEY_ID5, INFO_FLAG, REMARK " +
					" from untax_bank_checkhistory " +
					" where typeflag=2 and OPERA_CODE='820201' and key_id1='"+escapeSql(key_id)+"'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public String getBankcodeFromeIenid(String ien_id) throws Exception{
		try{
			// Same lookup as getBankcodeFromUsercode, keyed by ien_id through the view; an empty
			// string means no mapping.
			String sql = "select bank_code from vw_untax_exc_banktoien where ien_id='"+escapeSql(ien_id)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null||lstBank.size()<=0) return "";
			else{
				Object bank_code = ((XMLData) lstBank.get(0)).get("bank_code");
				bank_code = Util.UIValueToDBValue(bank_code,"");
				return bank_code.toString();
			}	
		}catch (Exception e) {
			throw e;
		}
	}	
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, for example O'Neil becomes O''Neil; a null input returns
		// null, which string concatenation renders as the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	// 将数值转为SQL数值常量，空值转为null
	private static String sqlNumber(Object value) {
		// Trimmed empty text or any case of "null" becomes SQL null; anything else is parsed by
		// BigDecimal, which throws NumberFormatException on non-numeric text, and toPlainString
		// avoids exponent form, for example 1E+3 becomes 1000.
		String text = value == null ? "" : value.toString().trim();
		if (text.length() == 0 || "null".equalsIgnoreCase(text))
			return "null";
		return new BigDecimal(text).toPlainString();
	}
	
}
