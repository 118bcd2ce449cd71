/*
 * Records and maintains bill purchase applications: a header row in UNTAX_0_BILLPUTSALE with
 * detail rows in UNTAX_0_BILLPUTSALE_LIST, each detail holding one bill type and a begin/end
 * number range. Saving runs the header through the workflow service, first hands back the ranges
 * listed in the caller's previous rows, then writes each detail and splits the overlapping rows in
 * untax_billinstore_area and untax_billreceive_area into used and free pieces, and finally
 * advances the workflow. Other methods page through headers, soft-delete them, look up prices,
 * book print positions and overlap checks. All of them share the injected GeneralDAO, so setDao
 * must run first, and most scope their SQL by the region code read for the session user.
 */
package com.milatec.untax.billdisbetweenen.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillPutSaleApply;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_BillInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBillputsale;
import mappingfiles.untax.UntaxBillputsaleList;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 发票领购业务处理类
 * 
 */
public class BS_BillPutSaleApply_BO implements IBS_BillPutSaleApply {
	/**
	 * Null until setDao is called; every query, save and range helper dereferences it, so none of
	 * them works before injection.
	 */
	private GeneralDAO dao = null;
	private static final String UNTAX_BILLPUTSALE_CLASS = "mappingfiles.untax.UntaxBillputsale";
	private static final String UNTAX_BILLPUTSALELIST_CLASS = "mappingfiles.untax.UntaxBillputsaleList";
	
	
	/**
	 * method selects the path: "update", "del" and "adjust" reuse retData's guid, anything else
	 * creates a new header. list holds detail rows to save, list_del rows to hard-delete, and
	 * tempList the ranges to return to the area tables first. Returns true or throws.
	 */
	public boolean saveorUpdateKindData(XMLData retData, String method, List list, List list_del,String module_id,List tempList) throws Exception {
		try {
			XMLData billData = new XMLData();
			UntaxBillputsale untaxBillputsaleapply = new UntaxBillputsale();
			// Seeds billData with every readable property of an empty UntaxBillputsale, keys
			// lowercased, so the DAO receives the full column set even for fields not set below.
			billData = convertPOJOToMap(untaxBillputsaleapply);
			String guid = UUIDRandom.generate();
			// Reusing the existing guid makes the later saveorUpdate overwrite the current header
			// instead of inserting a second one.
			if (method.equals("update") || method.equals("del")||method.equals("adjust")) {
				guid = (String) retData.get("guid");
			}
			
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(guid);
			dtoList.add(dto);
			
			// "update" logs an EDIT action. Every other method except "adjust" (so a new record
			// and "del" alike) logs INPUT. "adjust" touches the workflow neither here nor at the
			// end.
			if (method.equals("update")) {
				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
				workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil.getUserInfoContext().getRoleID(), "EDIT","修改", DateTimeUtils.getNowStrDate(), "", "UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE", dtoList, false, false, false);	
			}else if(!method.equals("adjust")){
				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
				workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil.getUserInfoContext().getRoleID(), "INPUT","新增", DateTimeUtils.getNowStrDate(), "", "UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE", dtoList, false, false, false);
				
			}
			// chr_id is written back into retData because the closing audit call builds its
			// voucher list from retData's chr_id.
			retData.put("chr_id", guid);
			// 主信息
			billData.put("chrid", guid);
			billData.put("table_name", "mappingfiles.untax.UntaxBillputsale");
			billData.put("setyear", SessionUtil.getUserInfoContext().getSetYear());
			billData.put("createdate", DateTimeUtils.getNowStrTime());
			billData.put("latestopdate", DateTimeUtils.getNowStrTime());
			billData.put("rgcode", getRgcodeByUserID());
			billData.put("isdeleted", "0");
			billData.put("billserialno", retData.get("billserial_no"));
			if (method.equals("adjust")){
				// An adjustment keeps the original creator: the create_user name in retData is
				// resolved to a user id by getcreateuser, giving "" when no user matches. A
				// missing create_user key throws on toString.
				billData.put("createuser", getcreateuser(retData.get("create_user").toString()));
			}else{
				billData.put("createuser", SessionUtil.getUserInfoContext().getUserID());
			}
			billData.put("enid", retData.get("en_id"));
			billData.put("receiver", retData.get("receiver"));
			billData.put("putsaledate", retData.get("putsale_date"));
			billData.put("remark", retData.get("remark"));
			// The table_name entry carries the mapped class name, matching the one given for the
			// detail rows below.
			dao.saveorUpdate(billData);
			
			// 将数据退回	
				if (Util.getUntaxReceiveParm().equals("0")){
					// tempList rows are run through Util.XMLDataKeyToOtherKey with the two key
					// names before being handed back. With receive parameter "0" the ranges go
					// back to both the in-store and receive area tables, otherwise only to the
					// receive area. This runs before the detail loop, so ranges released here are
					// free again when the loop claims the new ones. gobackDataUpriver prints and
					// swallows its own errors.
					gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"),"untax_billinstore_area");
					gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"),"untax_billreceive_area");
				} else {
					gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"),"untax_billreceive_area");
				}
			
			// 明细信息
			if (list != null && list.size() > 0) {
				// Each detail row is saved and then, depending on the receive parameter and the
				// bill type's strict flag, claims its range in the area tables.
				for (int i = 0; i < list.size(); i++) {
					XMLData pData = new XMLData();
					UntaxBillputsaleList untaxBillputsaleList = new UntaxBillputsaleList();
					pData = convertPOJOToMap(untaxBillputsaleList);
					XMLData lData = (XMLData) list.get(i);
					// 如果名称为空则continue
					if (lData.get("untax_billname_id") == null || lData.get("untax_billname_id").equals("")) {
						continue;
					}
					// An existing detail chr_id is kept so editing updates that row. New rows get
					// a fresh id.
					String guid_list = UUIDRandom.generate();
					if (lData.get("chr_id") != null && !lData.get("chr_id").toString().equals("")) {
						guid_list = lData.get("chr_id").toString();
					}
					pData.put("chrid", guid_list);
					pData.put("table_name", "mappingfiles.untax.UntaxBillputsaleList");
					pData.put("isdeleted", "0");
					pData.put("untaxbillnameid", lData.get("untax_billname_id") == null ? "" : lData.get("untax_billname_id").toString());
					pData.put("untaxbillpriceid", lData.get("untax_billprice_id") == null ? "" : lData.get("untax_billprice_id").toString());
					pData.put("measure", lData.get("measure") == null ? "" : lData.get("measure").toString());
					pData.put("muls", lData.get("muls") == null ? "" : lData.get("muls").toString());
					// Price is parsed by Util.ObjToFloat with 0 as fallback and stored as text.
					// The numeric fields below fall back to "0" only when the key is null; an
					// empty string passes through unchanged.
					pData.put("price", Util.ObjToFloat(lData.get("price"), 0d) + "");
					pData.put("bgnbillno", lData.get("bgn_bill_no") == null ? "0" : lData.get("bgn_bill_no").toString());
					pData.put("endbillno", lData.get("end_bill_no") == null ? "0" : lData.get("end_bill_no").toString());
					pData.put("storenum", lData.get("store_num") == null ? "0" : lData.get("store_num").toString());
					pData.put("money", lData.get("money") == null ? "0" : lData.get("money").toString());
					pData.put("remark", lData.get("remark"));
					pData.put("mainid", guid);
					// booknum defaults to "1" through Util.UIValueToDBValue.
					pData.put("booknum", Util.UIValueToDBValue(lData.get("booknum"), "1"));
					
					dao.saveorUpdate(pData);

					String billtype_id = pData.get("untaxbillnameid").toString();
					// The strict flag picks one of three branches: receive parameter "0" with
					// strict "1", receive parameter "0" with strict "0", or any other combination,
					// which touches only the receive area.
					String strict = BS_BillPubManage_BO.getBillStrictByBilltypeID(dao, billtype_id);
					
					// 验证方案	
					if (Util.getUntaxReceiveParm().equals("0") && "1".equals(strict)){								     				
						// 取出在使用范围中被占用的机构
						List fList = getAllAreaInfo("",lData.get("untax_billname_id").toString(), "untax_billinstore_area",lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(),Util.UIValueToDBValue(lData.get("canusedate"),""));

						List tList = (List) fList.get(1);							
				
						// 在使用范围表中 对使用范围中被占用的机构的范围进行剔除 即逻辑删除该段区域
						for (int j = 0; j < tList.size(); j++) {
							XMLData tData = (XMLData) tList.get(j);
							// 对使用范围要进行的剔除操作 因此原则上没有这种可能会造成重复的记录
							String t_sql_update = "update untax_billinstore_area set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
							String t_sql_insert = "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ( '" + UUIDRandom.generate() + "' ,"							+ " '" + tData.get("rg_code").toString() + "'," 
							+ " '" + tData.get("untax_billname_id").toString() + "'," 
							+ " '" + tData.get("bgn").toString() + "'," 
							+ " '" + tData.get("end").toString() + "'," 
							+ " 'main_id'," 
							+ " 1,0 ," 
							+ " '" + Util.UIValueToDBValue(tData.get("canusedate"),"2099-12-31") + "')";
							// The update runs before the insert so the soft-deleted original and
							// its replacement never both count as live for that chr_id.
							dao.executeBySql(t_sql_update);
							dao.executeBySql(t_sql_insert);
						}

						// Element 2 pieces are inserted with IS_USED=0 and no existing row is
						// deleted for them, so they add free segments beside the used ones.
						List wList = (List) fList.get(2);					
						for (int j = 0; j < wList.size(); j++) {
							XMLData wData = (XMLData) wList.get(j);
							String w_sql_insert = "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "						+ " '" + wData.get("rg_code").toString() + "'," 
							+ " '" + wData.get("untax_billname_id").toString() + "'," 
							+ " '" + wData.get("bgn").toString() + "'," 
							+ " '" + wData.get("end").toString() + "'," 
							+ " 'main_id'," 
							+ " 0,0," 
							+ " '" + Util.UIValueToDBValue(wData.get("canusedate"),"2099-12-31") + "')";
							dao.executeBySql(w_sql_insert);
						}
												
						// 验证方案  下
						// 验证在接收范围内的该记录区域范围是否被占用(有可能出现接收区域取反后的记录范围会小于被占用的记录区域)
						// 若在占用范围中有，那么就删除这段被占用的记录 重新插入一条没占用的记录
						List findList = getAllAreaInfo("",lData.get("untax_billname_id").toString(),"untax_billreceive_area", lData.get("bgn_bill_no").toString(),lData.get("end_bill_no").toString(),
								Util.UIValueToDBValue(lData.get("canusedate"),""));
						
						List usedList  = (List) findList.get(1);

						// 逻辑删除该段被占用的记录区域
						for (int j = 0; j < usedList.size(); j++) {
							XMLData tData = (XMLData) usedList.get(j);
							String t_sql_update = "update untax_billreceive_AREA set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
							String t_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID ,CANUSEDATE) values ( '" + UUIDRandom.generate() + "' ,"							+ " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "'," + " '" + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "'," + " 'main_id',"							+ " 1,0 ," + " '" + tData.get("user_id").toString() + "'," + " '" + Util.UIValueToDBValue(tData.get("canusedate"), "2099-12-31") + "')";
							dao.executeBySql(t_sql_update);
							dao.executeBySql(t_sql_insert);
						}

						// 在接收范围内空闲状态的记录区域
						List noUsedList = (List) findList.get(2);
						// 如果存在该范围则插入
						for (int j = 0; j < noUsedList.size(); j++) {
							XMLData wData = (XMLData) noUsedList.get(j);
							// This free-piece insert reads canusedate with toString and no
							// 2099-12-31 fallback, unlike the in-store inserts, so each row must
							// carry a value.
							String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "							+ " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '" + wData.get("bgn").toString() + "'," + " '" + wData.get("end").toString() + "'," + " 'main_id',"							+ " 0,0," + " '" + wData.get("user_id").toString() + "',"							+ " '" + wData.get("canusedate").toString() + "')";
							dao.executeBySql(w_sql_insert);
						}
					} else if (Util.getUntaxReceiveParm().equals("0") && "0".equals(strict)){
						//  取出在使用范围中被占用的机构
						List fList = getAllAreaInfo("",lData.get("untax_billname_id").toString(), "untax_billinstore_area",lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(),Util.UIValueToDBValue(lData.get("canusedate"),""));

						List tList = (List) fList.get(1);							
				
						//  在使用范围表中 对使用范围中被占用的机构的范围进行剔除 即逻辑删除该段区域
						for (int j = 0; j < tList.size(); j++) {
							XMLData tData = (XMLData) tList.get(j);
							//  对使用范围要进行的剔除操作 因此原则上没有这种可能会造成重复的记录
							String t_sql_update = "update untax_billinstore_area set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
							String t_sql_insert = "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,canusedate) values ( '" + UUIDRandom.generate() + "' ,"							+ " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "',"							+ " '" + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "',"							+ " 'main_id'," + " 1,0,"							+ " '" + Util.UIValueToDBValue(tData.get("canusedate"),"2099-12-31") + "')";
							dao.executeBySql(t_sql_update);
							dao.executeBySql(t_sql_insert);
						}

						List wList = (List) fList.get(2);					
						for (int j = 0; j < wList.size(); j++) {
							XMLData wData = (XMLData) wList.get(j);
							String w_sql_insert = "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,canusedate) values ( '" + UUIDRandom.generate() + "', "							+ " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '" + wData.get("bgn").toString() + "'," + " '" + wData.get("end").toString() + "'," + " 'main_id',"							+ " 0,0,"							+ " '" + Util.UIValueToDBValue(wData.get("canusedate"),"2099-12-31") + "')";
							dao.executeBySql(w_sql_insert);
						}
						
						// fList and tList are reused for the second lookup, this time against the
						// receive area with the same range and canusedate.
						fList = getAllAreaInfo("",lData.get("untax_billname_id").toString(), "untax_billreceive_area",lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(),Util.UIValueToDBValue(lData.get("canusedate"),""));

						tList = (List) fList.get(1);							
				
						//  在使用范围表中 对使用范围中被占用的机构的范围进行剔除 即逻辑删除该段区域
						for (int j = 0; j < tList.size(); j++) {
							XMLData tData = (XMLData) tList.get(j);
							//  对使用范围要进行的剔除操作 因此原则上没有这种可能会造成重复的记录
							String t_sql_update = "update untax_billreceive_AREA set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
							String t_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID ,CANUSEDATE) values ( '" + UUIDRandom.generate() + "' ,"							+ " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "'," + " '" + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "',"							+ " 'main_id'," + " 1,0 ,"							+ " '" + tData.get("user_id").toString() + "'," + " '" + Util.UIValueToDBValue(tData.get("canusedate"),"2099-12-31") + "')";
							dao.executeBySql(t_sql_update);
							dao.executeBySql(t_sql_insert);
						}

						wList = (List) fList.get(2);					
						for (int j = 0; j < wList.size(); j++) {
							XMLData wData = (XMLData) wList.get(j);
							String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "							+ " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '" + wData.get("bgn").toString() + "'," + " '" + wData.get("end").toString() + "'," + " 'main_id',"							+ " 0,0," + " '" + wData.get("user_id").toString() + "',"							+ " '" + Util.UIValueToDBValue(wData.get("canusedate"),"2099-12-31") + "')";
							dao.executeBySql(w_sql_insert);
						}
					} else {
							// Any other receive parameter or strict value: only the receive area
							// is split, and canusedate is read with toString without a fallback in
							// both inserts.
							List fList = getAllAreaInfo("",lData.get("untax_billname_id").toString(), "untax_billreceive_area",lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(),Util.UIValueToDBValue(lData.get("canusedate"),""));

							List tList = (List) fList.get(1);							
					
							//  在使用范围表中 对使用范围中被占用的机构的范围进行剔除 即逻辑删除该段区域
							for (int j = 0; j < tList.size(); j++) {
								XMLData tData = (XMLData) tList.get(j);
								//  对使用范围要进行的剔除操作 因此原则上没有这种可能会造成重复的记录
								String t_sql_update = "update untax_billreceive_AREA set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
								String t_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID ,CANUSEDATE) values ( '" + UUIDRandom.generate() + "' ,"							+ " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "'," + " '" + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "',"							+ " 'main_id'," + " 1,0 ,"							+ " '" + tData.get("user_id").toString() + "'," + " '" + tData.get("canusedate").toString() + "')";
								dao.executeBySql(t_sql_update);
								dao.executeBySql(t_sql_insert);
							}

							List wList = (List) fList.get(2);					
							for (int j = 0; j < wList.size(); j++) {
								XMLData wData = (XMLData) wList.get(j);
								String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "							+ " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '" + wData.get("bgn").toString() + "'," + " '" +wData.get("end").toString() + "'," + " 'main_id',"							+ " 0,0," + " '" + wData.get("user_id").toString() + "',"							+ " '" + wData.get("canusedate").toString() + "')";
								dao.executeBySql(w_sql_insert);
							}
						}
					}
				}
			
// 删除的单明信息
			if (list_del != null && list_del.size() > 0) {
				// Removed detail rows are hard-deleted by chr_id; rows lacking chr_id are skipped.
				// Their ranges are not returned to the area tables in this block.
				for (int i = 0; i < list_del.size(); i++) {
					XMLData data = (XMLData) list_del.get(i);
					if (data.get("chr_id") != null) {
						String sql_del = "delete from  UNTAX_0_BILLPUTSALE_LIST   where chr_id='" + data.get("chr_id").toString() + "'";
						dao.executeBySql(sql_del);
					}
				}
			}
			
			// dao.flush() pushes the pending saveorUpdate writes to the database before audit runs
			// its own SQL and workflow calls on the same header.
			if (!method.equals("adjust")){
				String module_code = module_id;
				List aduList = new ArrayList();
				aduList.add(retData);
				dao.flush();
				// Advances the header one step with the NEXT action straight after saving.
				audit(aduList,module_code,"NEXT","确认", "UNTAX_0_BILLPUTSALE",  "UNTAX_0_BILLPUTSALE");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.toString());
		}
	}

	
	/**
	 * 首次加载根据查询条件查询方法
	 * 
	 * @param pageIndex
	 *            :当前页数
	 * @param pageRows
	 *            :每页行数
	 * @return List
	 */

	public List findDataByName(int pageIndex, int pageRows, String date1, String date2, String en, String audit, String module_id, String status, String[] all_status, String whereSql) throws Exception {
		// Builds one inner query, pages it through its row_number column, and returns the list
		// from getUntax: element 0 is the total count as text, element 1 the page rows.
		List data = null;
		String sql = null;
		String sql_p = null;
		String countSql = null;

		String str_date1 = "", str_date2 = "", str_en = "", str_audit = "";
		// 得到所有的查询条件
		str_date1 = date1;
		str_date2 = date2;
		str_en = en;
		str_audit = audit;

		
			// row_number orders by putsale_date descending, then BILLSERIAL_NO as a number, so a
			// serial that cannot be converted makes the query fail. The status column says printed
			// whenever collect_id is set.
			sql_p = "select  row_number() over(order by A.putsale_date desc,to_number(A.BILLSERIAL_NO) desc)  id, " + " A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.ORDER_NUM,A.RECEIVER,A.REMARK ,A.putsale_date ,"
					+ " decode( A.collect_id ,null,'未打印','已打印' ) as status "
					+ ",decode(A.printflag,0,'未打印',1,'已打印') as printflag,A.collect_id,B.user_name as create_user "
					+ " from UNTAX_0_BILLPUTSALE A ,"
					+ " sys_user B  where A.create_user=B.user_id "
					+ "  and A.IS_DELETED =0 and rg_code='" + getRgcodeByUserID() + "' ";
			
		// whereSql equal to exactly "and 1=1" limits rows to enterprises linked to the user in
		// untax_ienusermanage; any other value limits them to headers the user created.
		if (whereSql.equals("and 1=1")) {
			sql_p = sql_p + " and en_id in (select ien_id from untax_ienusermanage where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "') ";
		} else {
			sql_p = sql_p + " and A.create_user ='" + SessionUtil.getUserInfoContext().getUserID() + "' ";
		}			
	
		// Both dates: inclusive BETWEEN on the first 10 characters of CREATE_DATE. Only one date:
		// a strict > or < on the full string. Dates are quote-escaped by escSql.
		if ((str_date1 != null && !str_date1.equals("")) && (str_date2 != null && !str_date2.equals(""))) {
			sql_p = sql_p + "and substr(A.CREATE_DATE,1,10) between  '" + escSql(str_date1) + "' and '" + escSql(str_date2) + "' ";
	
		} else if (str_date1 != null && !str_date1.equals("")) {
			sql_p = sql_p + "and A.CREATE_DATE >'" + escSql(str_date1) + "' ";
		} else if (str_date2 != null && !str_date2.equals("")) {
			sql_p = sql_p + "and A.CREATE_DATE <'" + escSql(str_date2) + "' ";
		}
	
		if (str_en != null && !str_en.equals("")) {
			sql_p = sql_p + "and A.EN_ID ='" + str_en + "'  ";
		}
		// whereSql is then appended as given, so the "and 1=1" case adds a no-op condition.
		sql_p = sql_p + Util.UIValueToDBValue(whereSql, "");		
			// 以下是工作流的条件组合
		sql_p = sql_p + UnTaxWorkFlow.getTaskWithRightBySql(module_id, status, all_status, "UNTAX_0_BILLPUTSALE",  "chr_id", "A");
		
// 获取当前页数
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		sql = "select p.* from (" + sql_p + " ) p" + " where p.id>" + ((pageIndex - 1) * pageRows) + " and p.id<=" + (pageIndex * pageRows);
		countSql =  "select count(*) from (" + sql_p + " ) p";
		// The count query wraps the same inner query, so the total ignores paging.
		data = getUntax(sql, countSql);// 调用方法查找当前页数据

		return data;
	}
	
	/**
	 * 逻辑删除
	 * 
	 * @param retData
	 * @return
	 */
	public boolean deleteByName(XMLData retData) throws Exception {
		try {
			// Soft-deletes the header and clears isend before its ranges are handed back.
			String sql = "update UNTAX_0_BILLPUTSALE  set is_deleted=1 ,isend=0 where chr_id='" + retData.get("chr_id").toString() + "'";
			dao.executeBySql(sql);
			// 将数据退回
			sql = "select * from UNTAX_0_BILLPUTSALE_list where main_id='" + retData.get("chr_id").toString() + "'";
			// 直接退回接收区域	
			gobackDataUpriver(dao.findBySql(sql), "untax_billreceive_area");
			// 退回使用区域	
			if (Util.getUntaxReceiveParm().equals("0")){
				gobackDataUpriver(dao.findBySql(sql), "untax_billinstore_area");
			}
			// Detail rows are soft-deleted last.
			sql = "update UNTAX_0_BILLPUTSALE_list set is_deleted=1 where main_id='" + retData.get("chr_id").toString() + "' ";
			dao.executeBySql(sql);
			return true;
		} catch (Exception err) {
			// Errors pass through unchanged.
			throw err;
		}
	}

	/**
	 * Usage: 取当前页面数据
	 * 
	 * @param sql
	 *            :当前页数据的查询语句
	 * @param countSql
	 *            :总记录数的查询语句
	 * @return List:当前页数据集
	 */

	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;

		try {
			// The page query runs first, so a failing page SQL aborts before any count is taken.
			rs = dao.findBySql(sql);
			// With a null or empty countSql the total stays 0.
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				// 取得总记录数
				count = dao.findBySql(countSql);
				// Reads the first count row under the key "count(*)" and casts it to HashMap, so
				// the DAO must label the column that way.
				totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString());
			}
			// Element 0 is the total as a String and element 1 the page rows; findDataByName
			// callers rely on this position order.
			data.add(0, totalCount + "");
			data.add(1, rs);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 根据主表的chr_id查询数据
	 * 
	 * @param chrid
	 * @return
	 */
	public boolean findDataById(String chrid) throws Exception {
		try {
			// True when at least one non-deleted header has this chr_id. Errors are printed and
			// reported as false rather than thrown.
			String sql = "select * from UNTAX_0_BILLPUTSALE where chr_id ='" + escSql(chrid) + "' and is_deleted=0";
			List data = dao.findBySql(sql);
			if (data == null || data.size() <= 0)
				return false;
			else
				return true;
		} catch (Exception err) {
			System.out.println(err.toString());
			return false;
		}
	}

	/**
	 * 根据名称查询构件信息
	 * 
	 * @param chrid
	 * @param area
	 * @return
	 */
	public List findDataListByName(String chrid, String area) throws Exception {
		List data = null;

		try {
			String sql;
			String sSql = "";
			XMLData xmlTmp = null;
			// Only the first non-deleted detail row's bill name decides whether the strict query
			// below is used.
			sSql = "select strict from untax_billname a ,untax_0_billputsale_list b  where a.chr_id=b.untax_billname_id and b.main_id='" + chrid + "' and b.is_deleted=0";
			data = dao.findBySql(sSql);
			if (data != null && data.size() > 0) {
				xmlTmp = (XMLData) data.get(0);
			}
			// An area value of "sheng", compared ignoring case, skips the strict and non-strict
			// variants and uses the last plain query.
			if (!area.equalsIgnoreCase("sheng")){
				if (xmlTmp != null && "1".equals(xmlTmp.get("strict"))) {
					// For strict bill types the detail is joined to untax_billaccreditprint_detail
					// where its begin number lies inside a non-deleted accredit range of the same
					// bill type, exposing billterm as canusedate. The trailing "--and
					// d.is_finance=0" is an SQL comment, so that condition does not apply.
					sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,B.chr_code||' '||B.chr_name as untax_billname,A.STORE_NUM,A.REMARK,A.MONEY "
							+ ",B.bill_length ,A.booknum,B.strict, C.rg_code ,D.billterm as canusedate  "
						  + "  from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C,untax_billaccreditprint_detail D where A.MAIN_ID='" + chrid + "'"+ " and  A.is_deleted=0 "+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "+" and A.main_id = c.chr_id "
							+" and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "
							+" and A.untax_billname_id = d.billtype_id  --and d.is_finance=0";
					
					data = dao.findBySql(sql);
					
					// Fallback query without the bill type match against the accredit table and
					// without the untax_billname column; run only when the first query returned no
					// rows.
					sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY "
							+ ",B.bill_length ,A.booknum,B.strict, C.rg_code ,D.billterm as canusedate  "
							+ "  from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C,untax_billaccreditprint_detail D where A.MAIN_ID='" + chrid + "'"
							+ " and  A.is_deleted=0 " + " and A.main_id = c.chr_id " + " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "  + 
							" and A.UNTAX_BILLNAME_ID = B.CHR_ID " 
							+" and A.main_id = c.chr_id  --and d.is_finance=0";
					if (data == null || data.size() == 0){
						data = dao.findBySql(sql);
					}
				} else { 				
					// Non-strict bill types return no canusedate; the fallback differs only by
					// leaving out the untax_billname column.
					sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,B.chr_code||' '||B.chr_name as untax_billname,A.STORE_NUM,A.REMARK,A.MONEY "
							+ ",B.bill_length ,A.booknum,B.strict, C.rg_code  "
						  + "  from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C  where A.MAIN_ID='" + chrid + "'"+ " and  A.is_deleted=0 "+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "+" and A.main_id = c.chr_id ";
										
					data = dao.findBySql(sql);
					
					sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY "
							+ ",B.bill_length ,A.booknum,B.strict, C.rg_code  "
							+ "  from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C  where A.MAIN_ID='" + chrid + "'"
							+ " and  A.is_deleted=0 " + " and A.main_id = c.chr_id " + " and A.UNTAX_BILLNAME_ID = B.CHR_ID " + " and A.main_id = c.chr_id ";
					if (data == null || data.size() == 0){
						data = dao.findBySql(sql);
					}
				}
			} else {
				// The "sheng" query also leaves out the untax_billname column.
				sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY "
					+ ",B.bill_length ,A.booknum,B.strict, C.rg_code  "
				  + "  from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C  where A.MAIN_ID='" + chrid + "'"+ " and  A.is_deleted=0 "+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "+" and A.main_id = c.chr_id  "
									;
				
				data = dao.findBySql(sql);
			}
			
			
		} catch (Exception err) {
			// Errors are printed, and the method returns data as it stands at that point, which
			// may be null.
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 根据票据类型查询票据的计量单位乘数 价格
	 * 
	 * @param chrid
	 * @return
	 */
	public XMLData findDataListByPrice(String chrid) {
		XMLData data = null;
		try {
			// Returns the first UNTAX_BILLPRICE row for the id. No row makes get(0) throw, which
			// is caught, so the result is null.
			String sqlp = "select price as price,measure,muls " + "  from UNTAX_BILLPRICE where " + " chr_id ='" + chrid + "'";
			data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 将POJO里边的字段放到Map
	 * 
	 * @param bgd
	 * @return
	 */
	private XMLData convertPOJOToMap(Object bgd) {
		XMLData xmlData = new XMLData();
		try {
			// PropertyUtils.describe lists every readable bean property, including "class". Keys
			// are lowercased before being put into the XMLData. On failure an empty XMLData is
			// returned.
			Map map = PropertyUtils.describe(bgd);
			if (!map.isEmpty() && map.size() > 0) {
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					xmlData.put((entry.getKey()).toString().toLowerCase(), entry.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	/**
	 * 验证票据区域是否与已分发或已使用的区域重复
	 * 
	 * @param billType_id
	 * @param bill_bgn
	 * @param bill_end
	 * @return
	 */
	public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn, String bill_end) throws Exception {
		try {
			boolean flag = false;

			// Returns true on the first overlap found: first against non-deleted distribution
			// details, then against the already-used view. False only when neither overlaps.
			flag = BS_BillPubManage_BO.verdictBillRefrain(bill_bgn,
					bill_end, "untax_0_billdistribute_list", " and untax_billname_id = '" + billType_id + "' and is_deleted =0 ", dao);
			if (flag)
				return true;

			// 验证是否跟已使用的区域有重复
			flag = BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "vw_untax_billalreadyused_list", " and untax_billname_id = '"
					+ billType_id + "' ", dao);
			if (flag)
				return true;

			
		} catch (Exception err) {
			// Failures are rethrown as a new Exception carrying only the text.
			throw new Exception("" + err.toString());
		}
		return false;

	}
	
	/**
	 * 获取工作流统计的数据
	 * 
	 * @return 工作流统计的数据
	 */
	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null;
		try {
			// Builds a map from workflow status code to task count for the session user and role.
			// A null result gives an empty map.
			rs = ((IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService")).getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext().getUserID(),
					SessionUtil.getUserInfoContext().getRoleID(), module_id);
			for (int i = 0; rs != null && i < rs.size(); i++) {
				FWFLogDTO dto = (FWFLogDTO) rs.get(i);
				data.put(dto.getStatus_code(), dto.getNum());
			}
			return data;
		} catch (Exception e) {
			// Logs the message and rethrows the original exception.
			Log.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * 审核方法
	 * 
	 * @param list
	 * @throws Exception
	 */
	public void audit(List list,String moduleId, String type, String typeName, String tableName, String tableNameList) throws Exception {
		try {
			
			String endSql;
			List dtoList = new ArrayList();
			// One voucher DTO per row, keyed by the row's chr_id, so all rows move through the
			// workflow in a single batch call.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil.getUserInfoContext().getRoleID(), type, typeName,
					DateTimeUtils.getNowStrDate(), "", tableName, tableNameList, dtoList, false, false, false);
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				String sql = "";
				// isend is reset to 0 first and set to 1 only when the workflow reports the
				// voucher finished, so after each call the flag matches the current workflow
				// state.
				endSql = "update " + tableNameList + " set isend=0 where CHR_ID ='" + data.get("chr_id").toString() + "'" + " and isend=1";
				dao.executeBySql(endSql);
				// The table name is uppercased before the workflow end check.
				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {
					sql = "update " + tableNameList + " set isend=1 where CHR_ID ='" + data.get("chr_id").toString() + "'";
					dao.executeBySql(sql);
					
					dao.findBySql("select b.chr_id, b.untax_billname_id,b.bgn_bill_no,b.end_bill_no,a.en_id from UNTAX_0_BILLPUTSALE a, UNTAX_0_BILLPUTSALE_list b where a.chr_id=b.main_id and main_id = '"
							+ data.get("chr_id").toString() + "'");
// 明细记录的范围在领票期限内
					String listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate "
						+ "from  UNTAX_0_BILLPUTSALE_list b,untax_billaccreditprint_detail c  where b.is_deleted=0 and   b.bgn_bill_no between c.bgn_bill_no  "
						+ "and c.end_bill_no and c.is_deleted=0    and   b.untax_billname_id = c.billtype_id  and   b.main_id='" + data.get("chr_id").toString() + "' and b.is_deleted=0";
					
					List mxData = dao.findBySql(listSql);		
					if(mxData == null|| mxData.size() == 0){
						listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no "
							+ "from  UNTAX_0_BILLPUTSALE_list b   where b.is_deleted=0    and   b.main_id='" + data.get("chr_id").toString() + "' and b.is_deleted=0";
						
						mxData = dao.findBySql(listSql);
					}
				}
			}
		} catch (Exception e) {
			// Errors are rethrown as a new Exception whose text starts with "audit -: ".
			throw new Exception("audit -: " + e.toString());
		}
	}

	/**
	 * 权取消领购单撤消、删除（单据明细）、再修改时所对应单据状态的修改
	 * 
	 * @param list
	 * @return
	 * 
	 * 
	 */
	public boolean comebackBillStateList(List list) throws Exception {
		try {
			XMLData data = null;
			List inList = null;
			// For each header, loads its joined detail and header rows and passes them to the bill
			// interface service under the "putsale" type to reset the bills' state.
			for (int i = 0; i < list.size(); i++) {
				data = (XMLData) list.get(i);
				inList = dao.findBySql("select * from  untax_0_billputsale_list a,untax_0_billputsale b where a.main_id = b.chr_id and a.main_id = '"
						+ data.get("chr_id").toString() + "'");
				((IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(inList, "putsale");
			}

			return true;
		} catch (Exception err) {
			// Errors are rethrown with a "comebackBillStateList : " prefix.
			throw new Exception("comebackBillStateList : " + err.toString());
		}
	}

	/**
	 * 退回用过的领购区域
	 * 
	 * @param reponseList
	 * @return
	 * @throws Exception
	 */
	public boolean gobackDataThis(String tableName, List reponseList, String en_id) throws Exception {

		try {
			XMLData xmlData = null;
			String billType_id = "";
			String bgn = "";
			String end = "";
			String main_id = "";
			String canusedate = "";
			// Each row supplies bill type, begin, end, chr_id (passed as main_id) and canusedate,
			// nulls turned into "" by Util.UIValueToDBValue, and is returned to tableName under
			// the session user's region code.
			for (int i = 0; i < reponseList.size(); i++) {
				xmlData = (XMLData) reponseList.get(i);
				billType_id = Util.UIValueToDBValue(xmlData.get("untax_billname_id"), "");
				bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"), "");
				end = Util.UIValueToDBValue(xmlData.get("end_bill_no"), "");
				main_id = Util.UIValueToDBValue(xmlData.get("chr_id"), "");
				canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"), "");

				// getRgcodeByUserID runs a query on every iteration.
				BS_BillPubManage_BO.gobackData(getRgcodeByUserID(), billType_id, tableName, bgn, end, main_id, en_id, canusedate, dao);
			}
			return true;
		} catch (Exception err) {
			// A failure is printed and reported as false. Rows handled before it stay returned.
			err.printStackTrace();
			return false;
		}
	}

	/**
	 * 取的所有使用区域及 接收区域
	 * 
	 * @param rg_code
	 * @param billType_id
	 * @param tableName
	 * @param bgn
	 * @param end
	 * @return
	 * @throws Exception
	 */
	public List getAllAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, String canusedate) throws Exception {
		List list_allAreaInfo = null;
		try {
			// Delegates to UnTaxBillAreaVerdict with the region code and user id from the session
			// and null for the slot after the end number; callers read elements 1 and 2 of the
			// result.
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(getRgcodeByUserID(), billType_id, tableName, bgn, end, null, SessionUtil
					.getUserInfoContext().getUserID(), canusedate, dao);
			return list_allAreaInfo;
		} catch (Exception err) {
			throw err;
		}

	}

	/**
	 * 退回占用了的领购区域
	 * 
	 * @param reponseList
	 * @param tableName
	 */
	public void gobackDataUpriver(List reponseList, String tableName) {
		try {
			// The in-store area table is joined without a user id; any other table gets the
			// session user id.
			if (tableName.equalsIgnoreCase("untax_billinstore_area")){
				UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, getRgcodeByUserID(), null, null);
			} else {
				UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, getRgcodeByUserID(), null, SessionUtil.getUserInfoContext().getUserID());
			}
		} catch (Exception err) {
			// Errors are printed and swallowed, so saveorUpdateKindData and deleteByName keep
			// going after a failed return.
			err.printStackTrace();
		}
	}

	/**
	 * 判断要删除的记录范围是否正确
	 * 
	 * @param billType_id
	 * @param bill_bgn
	 * @param bill_end
	 * @param temp
	 * @return
	 */
	public boolean judgeAreaInfos(String rg_code, String billType_id, String bill_bgn, String bill_end, List temp, String canusedate) throws Exception {
		try {
			List one = null;
			// Loads the free (is_used=0), non-deleted receive-area ranges of this bill type in the
			// user's region.
			String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code from untax_billreceive_area  where " + "billtype_id = '" + billType_id + "' "
					+ "and rg_code ='" + getRgcodeByUserID() + "' and is_used=0 and is_deleted=0";
			one = dao.findBySql(sql);
			// Both lists are renamed with the same key pair so they share one key name before
			// Util.unieInterzone combines them.
			one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id", "billtype_id");
			temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id", "billtype_id");
			one = Util.unieInterzone(one, temp);

			System.out.println("---> " + one.toString());

			// Returns whether the combined ranges match bill_bgn..bill_end according to
			// Util.judgeTwoAreaSamenessByArea. Any exception yields false.
			return Util.judgeTwoAreaSamenessByArea(one, bill_bgn, bill_end);
		} catch (Exception err) {
			return false;
		}
	}

	

public String getRgcodeByUserID() throws Exception{
	   
	   String str_rgcode = "";
	   try{
		 str_rgcode = "";
		 String str_userid = SessionUtil.getUserInfoContext().getUserID();
		 // Reads rg_code1 for the session user. Only the first row is used, since the loop breaks
		 // after one pass.
		 String rgcode_sql = "select rg_code1 from rg_user where chr_id='"+str_userid+"'";
		 List list_sel = dao.findBySql(rgcode_sql);
		 // No matching row leaves the result as "".
		 if(list_sel!=null&&list_sel.size()>0){
		 	for(int i=0;i<list_sel.size();i++){
		 		XMLData xmldata_sel = (XMLData)list_sel.get(i);
		 		str_rgcode = xmldata_sel.get("rg_code1").toString();
		 		break;
		 	}
		 }
	   }catch(RuntimeException e){
	   	e.printStackTrace();
	   }
	   return str_rgcode;
	 }
	
	
	
	/**
	 * 根据条件查询构件信息
	 * 
	 * @param chrid
	 * @return
	 */
	public XMLData findDataListByBillLength(String chrid) {
		XMLData data = null;
		try {
			// The (+) outer join keeps bill names that have no purchase price row, with null price
			// columns. The first row is returned; no match ends in a caught exception and null.
			String sqlp = "select  a.packnum,a.strict,a.bill_length,a.end_date, b.chr_id," + "b.measure,b.muls,b.price  from untax_billname a, untax_billprice b where a.PUTSALE_PRICE_ID = b.chr_id (+) "
					+ " and  a.chr_id ='" + chrid+"'";
			data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 获取当前用户ID
	 * 
	 * @return String
	 */
	public String getUserID() {
		String str_en = "";
		try {
			// Returns "" when the session lookup fails.
			str_en = str_en = SessionUtil.getUserInfoContext().getUserID();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_en;
	}

	/**
	 * 验证构件单号中的机构是否重复
	 * 
	 * @param bgn
	 * @param end
	 * @param chrid
	 * @param billType
	 * @return
	 */
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType) throws Exception {
		try {
			// Detail rows of the same header (main_id equal to chrid) are excluded, so a record
			// being edited does not count as overlapping its own ranges.
			String whereSql = " and  main_id<>'" + chrid + "'" + " and UNTAX_BILLNAME_ID ='" + billType + "' and is_deleted=0 ";
			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, "UNTAX_0_BILLPUTSALE_list ", whereSql, dao);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * 根据条件查询构件信息
	 * 
	 * @param chrid
	 * @return
	 */
	public List findDataListByBillType(String chrid) {
		List data = null;
		try {
			// All non-deleted detail rows for the bill type; null when the query fails.
			String sqlp = "select * from UNTAX_0_BILLPUTSALE_LIST where " + "UNTAX_BILLNAME_ID ='" + chrid + "' and is_deleted=0";
			data = dao.findBySql(sqlp);
		} catch (Exception err) {
			err.printStackTrace();
		}

		return data;
	}

	public GeneralDAO getDao() {
		return dao;
	}

	/**
	 * Doubles each single quote for embedding inside a quoted SQL literal; null stays null.
	 */
	private static String escSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Must be called before any other method, since all of them go through dao.
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	
	public String CheckBankEidData(String en_id) throws Exception{
		String sFlag="";
		try {
			// "1" when the enterprise has a header with is_send=1 and appears in the
			// vw_untax_exc_banktoien view, otherwise "0". A runtime failure returns "".
			String sSql = " select 1 from untax_0_billputsale a " +
					" where exists(select 1 from vw_untax_exc_banktoien b where  a.en_id=b.ien_id)  and en_id='"+en_id+"' and a.is_send=1 ";
			List listdata = dao.findBySql(sSql);
			if((listdata!=null)&&(listdata.size()>0)){sFlag="1";}else{sFlag="0";}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return  sFlag;
	}
	
	public boolean QryCheckTally(XMLData retData)throws Exception{
		boolean flg = false;
		try {
			List rs = null;
			String sIen_Id = (String)retData.get("ien_id");
			String sBillName_Id = (String)retData.get("untax_billname_id");
			String sWhere = (String)retData.get("where");
			// The caller's "where" string is appended as given after "1=1". The result is true
			// when the bill name is among the bill types linked to the enterprise's unit items; a
			// null result set gives false.
			String sSql = " select 1 from untax_billname k where 1=1 "+sWhere+" "+
			" and chr_id in (select b.billtype_id from untax_unit_item a,untax_unititem_billform b "+
			" where a.chr_id=b.main_id and a.ien_id='"+escSql(sIen_Id)+"') and k.chr_id='"+escSql(sBillName_Id)+"' ";
			
			rs = dao.findBySql(sSql);
			if(rs!=null){
				if(rs.size()>0){
					flg = true;
				}else{
					flg = false;
				}
			}			
			return flg;
		} catch (Exception err) {
			throw err;
		}
	}
	
	public String qryIenItm_Billtype() throws Exception{
		String sFlag="";
		try {
			// Returns the configured value for this parameter code, or "0" when it is not set. A
			// runtime failure, including a null value, returns "".
			String sSql = " select chr_value from sys_userpara where chr_code='untax_billputsale_billtype' ";
			List listdata = dao.findBySql(sSql);
			if((listdata!=null)&&(listdata.size()>0))
			{
				XMLData data = (XMLData) listdata.get(0);
				sFlag=data.get("chr_value").toString();
			}else{
				sFlag="0";
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return  sFlag;
	}
	
	  //调用数据库函数获取领购证信息
	public String getBookInfo(String en_id,String chr_id,String billname_id) throws Exception{
		String str_Info=null;
		List lstInfo=new ArrayList();
		XMLData infoData=null;
		try {
			// Calls the database function untax_billreceivebookSQL through dual. Any query failure
			// is replaced by a fixed message exception, and the result is read from the "info"
			// column.
			str_Info="select untax_billreceivebookSQL('"+en_id+"','"+chr_id+"','"+billname_id+"') as info from dual";
			lstInfo=dao.findBySql(str_Info);
			if(lstInfo!=null&&lstInfo.size()>0)
			{
				infoData=(XMLData)lstInfo.get(0);
	}
		} catch (Exception ex) {
			throw new Exception("该单位没有可用的领购证,请确认!");
		}
		return Util.UIValueToDBValue(infoData.get("info"),"");
	}
	
	
	public void updatePrintFlag(String en_id,String chr_id,String billname_id,int print_pos,String billreceivebookID) throws Exception{
		String sSql=null;
		List lstPos=null;
		XMLData xmlPos=null;
		try {
			// Marks the header printed with today's date and the chosen receive book id before the
			// book's print position is advanced.
			sSql="update untax_0_billputsale set printflag=1,PRINTDATE='"+DateTimeUtils.getNowStrDate()+"',"+
				 "UNTAX_RECEIVEBOOK_ID='"+billreceivebookID+"'  where chr_id='"+chr_id+"'";
			 dao.executeBySql(sSql);
			
			sSql="select a.print_pos,b.chr_id from untax_billreceivebook a,ele_untaxreceivebook b where a.en_id='"+en_id+"' and "+
				 " a.billname_id='"+billname_id+"' and a.status=0 and a.isend=1 and a.book_id=b.chr_id and b.use_type=1 ";
			lstPos=dao.findBySql(sSql);
			if(lstPos!=null&&lstPos.size()>0){
				xmlPos=(XMLData)lstPos.get(0);
				// Advances the position cyclically over 1..print_pos. With print_pos 5, stored 3
				// becomes 4; stored 5 gives 6 % 6 = 0, which is turned into 1.
				int i=(Integer.parseInt(xmlPos.get("print_pos").toString())+1)%(print_pos+1);
				if(i==0){i=1;}
				sSql="update untax_billreceivebook set print_pos="+i+" where en_id='"+en_id+"' "+
					" and status=0 and isend=1 and billname_id='"+billname_id+"' and book_id='"+xmlPos.get("chr_id").toString()+"'";
				dao.executeBySql(sSql);
	}
		} catch (Exception ex) {
			// Any failure is replaced by a fixed message exception.
			throw new Exception("打印后设置打印位置失败！");
		}
	}
	
	
	public XMLData findBookRowsAndStyle(String en_id,String chr_id) throws Exception{
		String sSql=null;
		List lstPos=null;
		XMLData xmldata=null;
		XMLData tmpdata = new XMLData();
		try {
			// Three chained lookups: the first detail's bill name, then the first active receive
			// book (status 0, isend 1, use_type 1) for the enterprise, then that book's
			// print_total and print_style. A step without rows leaves its keys out of the result.
			sSql="select untax_billname_id from untax_0_billputsale_list where main_id='"+chr_id+"'";
			lstPos=dao.findBySql(sSql);
			if(lstPos!=null&&lstPos.size()>0){
				xmldata=(XMLData)lstPos.get(0);
				tmpdata.put("billname_id", xmldata.get("untax_billname_id"));
				sSql="select a.book_id,a.chr_id from untax_billreceivebook a, ele_untaxreceivebook b where a.en_id='"+en_id+"' and "+
			 	" a.billname_id='"+xmldata.get("untax_billname_id")+"' and a.status=0 and a.isend=1 and a.book_id=b.chr_id and b.use_type=1 ";
				lstPos=dao.findBySql(sSql);
				if(lstPos!=null&&lstPos.size()>0){
					xmldata=(XMLData)lstPos.get(0);
					tmpdata.put("billreceivebookID", xmldata.get("chr_id"));
					sSql="select print_total ,print_style from ele_untaxreceivebook where is_deleted=0 and    enabled=1 and chr_id='"+xmldata.get("book_id").toString()+"'";
					lstPos=dao.findBySql(sSql);
					if(lstPos!=null&&lstPos.size()>0){
						xmldata=(XMLData)lstPos.get(0);
						tmpdata.put("print_total", xmldata.get("print_total"));
						tmpdata.put("print_style", xmldata.get("print_style"));
					}
		}
	}
			return tmpdata;
		} catch (Exception ex) {
			// Any failure is replaced by a fixed message exception.
			throw new Exception("根据票据样式获取打印行数及报表样式失败，请检查该单位领购证对应的票据样式！");
		}
	}
	
	public String getPrintFlag(String chr_id) throws Exception{
		String sSql=null;
		List lstPos=null;
		XMLData xmldata=null;
		try {
			sSql="select printflag from untax_0_billputsale where chr_id='"+chr_id+"'";
			lstPos=dao.findBySql(sSql);
			if(lstPos!=null&&lstPos.size()>0){
				xmldata=(XMLData)lstPos.get(0);
			}
			// "" when the header is missing or its printflag is null.
			return xmldata==null?"":Util.UIValueToDBValue(xmldata.get("printflag"),"");
		} catch (Exception ex) {
			throw new Exception("根据票据样式获取打印行数及报表样式失败，请检查该单位领购证对应的票据样式！");
		}
	}
	
	//根据票据类型判断票据种类编码是否以003开头
	public boolean findBillKindByID(String billTypeID) throws Exception{
		boolean result=false;
		try {
			// Looks up the bill kind code of the bill name; only the first row is checked for the
			// "003" prefix. Errors are swallowed and give false.
			String sql="select chr_code from ele_billkind  a where exists(\n"+
			"    select null  from untax_billname where chr_id='"+billTypeID+"'\n"+
			"     and a.chr_id=billkind )";
			List lstDb=dao.findBySql(sql);
			if(lstDb!=null&&lstDb.size()>0){
				XMLData xmlCode=(XMLData)lstDb.get(0);
				if(xmlCode.get("chr_code").toString().startsWith("003")){
					result=true;
				}
			}
		
	}
	catch (Exception ex) {
	}
	return result;
}

	public String getcreateuser(String create_user) throws Exception{
		String user_id="";
		try {
			// Maps a user name to its user_id in sys_usermanage, taking the first match. No match
			// or any error gives "".
			String sql="select user_id from sys_usermanage      where user_name='"+create_user+"'\n";
			List lstDb=dao.findBySql(sql);
			if(lstDb!=null&&lstDb.size()>0){
				XMLData xmlCode=(XMLData)lstDb.get(0);
				user_id=xmlCode.get("user_id").toString();
			}
		
	}
	catch (Exception ex) {
	}
	return user_id;
}
	
}
