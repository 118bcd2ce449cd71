/*
 * Handles income quota regulation bills in untax_income_regulate and the business types that
 * describe them. It pages bills by workflow status and the user's element rights, inserts new
 * bills, and moves them through workflow actions. Each action first calls
 * UnTaxWorkFlow.DoWorkFlowSimply and writes its ISEND flag back where needed. It then builds
 * voucher rows with getOutData (old element values, negated amount) when getIs_Change is true, and
 * with getInData (new values, positive amount), handing them to DataToGlInterface only when
 * getInEarn_ChooseOut returns "1". The dao and voucher fields are set through setters and must be
 * present before any method that queries or posts.
 */
package com.milatec.untax.incomeregulate.bs;

import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.incomeregulate.ibs.IBS_IncomeRegulate;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DataToGlInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.HashMap;
import java.util.List;

public class BS_IncomeRegulate_BO implements IBS_IncomeRegulate {
	/**
	 * Shared by every query here and passed on to each DataToGlInterface and to BackgroundUtil
	 * element lookups; stays null until setDao is called.
	 */
	private GeneralDAO dao = null;
	
	/**
	 * Handed to each DataToGlInterface built in the save and workflow methods so that voucher
	 * posting reaches the general ledger service.
	 */
	private IVoucherService voucher;

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
    
	public void setVoucher(IVoucherService voucher) {
		this.voucher = voucher;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeLiteral(Object value) {
		// Doubles every single quote so the value can sit inside a '...' SQL literal; callers add
		// the surrounding quotes. String.valueOf turns a null value into the text null, so a
		// missing XMLData key is written or compared as that word rather than failing.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 按条件查询单据数据
	 */
	public List findDataByName(int pageIndex, int pageRows, String date1, String date2,
			String busitypeid, String module_id, String status) throws Exception {
		int iCurIndex = pageIndex;
		int iRows = pageRows;
		List data = null;
		String str_date1 = "";
		String str_date2 = "";
		String str_busitypeid = "";
		str_date1 = date1;
		str_date2 = date2;
		str_busitypeid = busitypeid;
		// Row window for the page: pageIndex 3 with pageRows 20 gives iBgnNum 40 and iEnd 60, so
		// rows numbered 41 through 60 are returned.
		int iBgnNum = (iRows * (iCurIndex - 1));
		int iEnd = iRows * iCurIndex;
		try {
			// Workflow condition for the module and status against alias a; it is appended as is
			// between the date range and the element filters, so its text must fit there as a
			// complete condition fragment.
			String sWorkWhere = UnTaxWorkFlow.getSqlWhere(module_id, status,
					"UNTAX_INCOME_REGULATE", "CHR_ID", "a");
			
			IDictionary dr = (IDictionary) SessionUtil.getServerBean("sys.dictionaryService");
			// Three right fragments for money kind, enterprise and management branch; each is
			// appended after "where 1=1" inside its own sub-select, so it must start with a
			// connector such as and.
			String sQueryWhere = dr.getSqlElemRight(SessionUtil.getUserInfoContext().getUserID(),
					SessionUtil.getUserInfoContext().getRoleID(), "MK",	"ele_money_kind");
			String sEnQueryWhere = dr.getSqlElemRight(SessionUtil.getUserInfoContext().getUserID(),
					SessionUtil.getUserInfoContext().getRoleID(), "EN",	"ele_enterprise");
			String sMBQueryWhere = dr.getSqlElemRight(SessionUtil.getUserInfoContext().getUserID(),
					SessionUtil.getUserInfoContext().getRoleID(), "MB",	"mb");
			
			StringBuffer sbfSql = new StringBuffer("select ");
			sbfSql.append(" a.* ");
			sbfSql.append(" from( ");
			// count(*) over(order by 1) repeats the total size of the filtered set on every row as
			// countnum, so one query yields both the page and the total; row_number numbers newest
			// opera_date first, then detail_code, which keeps page boundaries stable.
			sbfSql.append("select count(*) over(order by 1) countnum, row_number() over(order by opera_date desc,detail_code) recno,a.detail_code,a.chg_money,a.remark,a.opera_date,a.old_ele_value,a.ele_value,a.chr_id ");
			sbfSql.append("from untax_income_regulate a where busi_type_id='"
					+ escapeLiteral(str_busitypeid) + "' ");
			sbfSql.append("and a.opera_date  between  '" + escapeLiteral(str_date1)
					+ "' and '" + escapeLiteral(str_date2) + "' ");
			// 按权限过滤
			sbfSql.append(sWorkWhere);
			// A bill passes each element filter when the value extracted from ele_value for that
			// element is null or is among the rows the user's rights allow.
			sbfSql.append("and (untax_getelevalue(ele_value,'MK') is null or untax_getelevalue(ele_value,'MK') in (select chr_id from ele_money_kind where 1=1 " + sQueryWhere + "))");
			sbfSql.append("and (untax_getelevalue(ele_value,'EN') is null or untax_getelevalue(ele_value,'EN') in (select chr_id from ele_enterprise where 1=1 " + sEnQueryWhere + "))");
			sbfSql.append("and (untax_getelevalue(ele_value,'MB') is null or untax_getelevalue(ele_value,'MB') in (select chr_id from ele_manage_branch mb where 1=1 " + sMBQueryWhere + "))");
			sbfSql.append(") a where 1=1 ");
			// Paging is applied on the outer query, after the numbering, so recno counts only rows
			// that passed every filter.
			sbfSql.append(" and  a.recno >").append(iBgnNum).append(" and a.recno<=").append(iEnd);
			data = dao.findBySql(sbfSql.toString());
		} catch (Exception err) {
			throw err;
		}
		return data;
	}

	/**
	 * 获按条件汇总单据数量
	 * 
	 */
	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null;
		try {
			IWorkFlowNew bs = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
			rs = bs.getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext()
					.getUserID(), SessionUtil.getUserInfoContext().getRoleID(),
					module_id);
			// A null result from the workflow service leaves the XMLData empty; otherwise each
			// status code maps to its bill count for this user, role and module.
			for (int i = 0; rs != null && i < rs.size(); i++) {
				FWFLogDTO dto = (FWFLogDTO) rs.get(i);
				data.put(dto.getStatus_code(), dto.getNum());
			}
		} catch (Exception e) {
			// The message is logged before the exception is rethrown to the caller.
			Log.error(e.getMessage());
			throw e;
		}
		return data;
	}
	
	/**
	 * 获取业务类型信息
	 */
	public List getBusiType(String arg) throws Exception {
		List rs = null;
		try {
			String sSql = "";
			// arg goes into the in (...) list unquoted, so the caller must pass ready SQL literals
			// such as quoted codes separated by commas; an empty string returns every non-deleted
			// type, and a null arg throws at equals.
			if (!arg.equals("")) {
				sSql = "select chr_id,chr_name,is_change from untax_busitype  where is_deleted=0 and chr_code in ("
						+ arg + ") order by chr_code desc";
			} else {
				sSql = "select chr_id,chr_name,is_change from untax_busitype  where is_deleted=0 order by chr_code desc";
			}
			rs = dao.findBySql(sSql);
		} catch (Exception err) {
			throw err;
		}
		return rs;
	}

	/**
	 * 获取业务类型的录入要素
	 */
	public List getBusiRegulateEle(String chr_id) throws Exception {
		List rs = null;
		try {			
			// Sorted by ele_type then order_num, so main elements (type 1) come before ordinary
			// ones (type 2), each in the order they were saved.
			String sSql = "select * from untax_inputelement where busi_type_id='"
					+ escapeLiteral(chr_id) + "' order by ele_type,order_num";
			rs = dao.findBySql(sSql);
		} catch (Exception err) {
			throw err;
		}
		return rs;
	}
	
	/**
	 * 保存额度调整信息
	 */
	public boolean saveIncomeRegulateResult(XMLData xd) throws Exception {
		try {
			// The bill row takes its values from the xd keys billid, busi_type, billno,
			// old_ele_value, ele_value, money, time and remark; opera_user and last_ver come from
			// the session and DateTimeUtils.
			String sSql = "insert into untax_income_regulate\n"
					+ " (chr_id,busi_type_id,detail_code,old_ele_value,ele_value,chg_money,opera_date,remark,opera_user,last_ver) values\n"
					+ " ('"
					+ escapeLiteral(xd.get("billid"))
					+ "','"
					+ escapeLiteral(xd.get("busi_type"))
					+ "','"
					+ escapeLiteral(xd.get("billno"))
					+ "',\n"
					+ "'"
					+ escapeLiteral(xd.get("old_ele_value"))
					+ "','"
					+ escapeLiteral(xd.get("ele_value"))
					+ "','"
					+ escapeLiteral(xd.get("money"))
					+ "',\n"
					+ "'"
					+ escapeLiteral(xd.get("time"))
					+ "','"
					+ escapeLiteral(xd.get("remark"))
					+ "',\n"
					+ "'"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "','"
					+ DateTimeUtils.getLastVerTime() + "')";

			String ModuleID = xd.get("ModuleId").toString();
			XMLData xmlRtn = null;

			// 新增单据
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "INPUT",
					"UNTAX_INCOME_REGULATE", xd.get("billid").toString(), null,
					"新增");

			// The row must exist before getIs_Change, getOutData and getInData run, since all
			// three read it back by chr_id.
			dao.executeBySql(sSql);
			
			String isEnd = (String) xmlRtn.get("ISEND");
			String state = "0";
			String chr_id = xd.get("billid").toString();
			//生成凭证
			String sInEarn=getInEarn_ChooseOut();
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(dao);
			bo_DataToGl.setVoucher(voucher);
			
			// When the source changes, the out side is built first from old_ele_value with a
			// negated amount, then the in side from ele_value.
			if (getIs_Change(chr_id)) {//如果是改变额度使用来源的，先生成调出方凭证数据
				List listout= getOutData(chr_id, isEnd, state);
				if(listout == null || listout.size() <= 0) {
					throw new Exception("没有查询到调出方额度调剂数据，请检查！");
				}
				else {
					if(sInEarn.equals("1"))
						bo_DataToGl.voucherDataToGl(listout);
				}								
			}
			//再生成调入方凭证数据
			List listin = getInData(chr_id, isEnd, state);
			if(listin == null || listin.size() <= 0) {
				throw new Exception("没有查询到调入方额度调剂数据，请检查！");
			} else {
				if(sInEarn.equals("1"))
					bo_DataToGl.voucherDataToGl(listin);
			}
			
			return true;
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * 审核单据
	 */
	public boolean audit(List list) throws Exception {
		try {
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(dao);
			bo_DataToGl.setVoucher(voucher);
			
			if (null != list && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData xmldata = (XMLData) list.get(i);
					String chr_id = xmldata.get("chr_id").toString();
					// NEXT moves each bill one workflow step; the returned ISEND is stored on the
					// bill before any voucher work.
					XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(xmldata
							.get("module_id").toString(), "NEXT",
							"UNTAX_INCOME_REGULATE", chr_id, "", "审核");

					String sql = "update untax_income_regulate set isend='"
							+ escapeLiteral(xmlRtn.get("ISEND").toString())
							+ "' where chr_id ='" + escapeLiteral(chr_id) + "'";
					dao.executeBySql(sql);
					String isEnd = (String) xmlRtn.get("ISEND");
					// Voucher rows are built only when the workflow reports ISEND "1", and they
					// carry state "3"; a null ISEND throws here.
					if(isEnd.equals("1")) {
						//审核单据	
						String state = "3";
						String sInEarn = getInEarn_ChooseOut();
						if (getIs_Change(chr_id)) {//如果是改变额度使用来源的，先生成调出方凭证数据
							List listout= getOutData(chr_id, isEnd, state);
							if(listout == null || listout.size() <= 0) {
								throw new Exception("没有查询到可终审的额度调剂数据，请检查！");
							}
							else {
								if(sInEarn.equals("1"))
									bo_DataToGl.voucherDataToGl(listout);
							}								
						}
					    //再生成调入方凭证数据
						List listin = getInData(chr_id, isEnd, state);
						if(listin == null || listin.size() <= 0) {
							throw new Exception("没有查询到可终审的额度调剂数据，请检查！");
						} else {
							if(sInEarn.equals("1"))
								bo_DataToGl.voucherDataToGl(listin);
						}

					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 删除记录
	 */
	public boolean delete(List list) throws Exception {
		try {
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(dao);
			bo_DataToGl.setVoucher(voucher);		
			
			String chr_id = "";
			// list must be non-null here, since it is read without the null check that audit and
			// back make.
			for (int i = 0; i < list.size(); i++) {
				XMLData xdTemp = (XMLData) list.get(i);
				chr_id = (String) xdTemp.get("chr_id");
				String MoudleID = (String) xdTemp.get("module_id");

				//删除单据
				XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID,
						"DELETE", "UNTAX_INCOME_REGULATE", chr_id, null, "删除");
				// After the DELETE action, voucher rows carry state "2"; the out side gets the
				// workflow's ISEND as is_end, while the in side below is passed "0".
				String isEnd = (String) xmlRtn.get("ISEND");
				String state = "2" ;
				String sInEarn = getInEarn_ChooseOut();
				if (getIs_Change(chr_id)) {//如果是改变额度使用来源的，先生成调出方凭证数据
					List listout= getOutData(chr_id, isEnd, state);
					if(listout == null || listout.size() <= 0) {
						throw new Exception("没有查询到可终审的额度调剂数据，请检查！");
					}
					else {
						if(sInEarn.equals("1"))
							bo_DataToGl.voucherDataToGl(listout);
					}
					
				}
			    //再生成调入方凭证数据
				List listin = getInData(chr_id,"0", state);
				if(listin == null || listin.size() <= 0) {
					throw new Exception("没有查询到可终审的额度调剂数据，请检查！");
				} else {
					if(sInEarn.equals("1"))
						bo_DataToGl.voucherDataToGl(listin);
				}
							
	     
				// 先转移到历史表，再删除记录
				String sSql = "insert into untax_income_regulate_his\n"
					+ "      (chr_id, busi_type_id, detail_code, old_ele_value, ele_value,\n"
					+ "       chg_money, opera_date, remark, isend, tallytag,opera_user,last_ver)\n"
					+ "select chr_id, busi_type_id, detail_code, old_ele_value, ele_value,\n"
					+ "       chg_money, opera_date, remark, isend, tallytag,opera_user,last_ver\n"
					+ "        from untax_income_regulate\n"
					+ "  where chr_id='" + escapeLiteral(chr_id) + "'";
				dao.executeBySql(sSql);		
				
				sSql = " delete UNTAX_INCOME_REGULATE where chr_id='"
						+ escapeLiteral(chr_id) + "'";
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 反送审	
	 */
	public boolean back(List list) throws Exception {
		try {
			
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(dao);
			bo_DataToGl.setVoucher(voucher);
			
			if (null != list && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData temp = (XMLData) list.get(i);
					// RECALL runs for each bill and its ISEND is written back; voucher rows carry
					// state "4".
					XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(temp.get(
							"module_id").toString(), "RECALL",
							"UNTAX_INCOME_REGULATE", temp.get("chr_id")
									.toString(), null, "反送审");
					String sIsEnd = (String) xmlRtn.get("ISEND");

					String chr_id = temp.get("chr_id").toString();
					String sSql_main = " update UNTAX_INCOME_REGULATE set  isEnd='"
							+ escapeLiteral(sIsEnd) + "' where chr_id ='" + escapeLiteral(chr_id) + "'";
					dao.executeBySql(sSql_main);
					
					String state = "4";
					String sInEarn = getInEarn_ChooseOut();
					if (getIs_Change(chr_id)) {//如果是改变额度使用来源的，先生成调出方凭证数据
						List listout= getOutData(chr_id, sIsEnd, state);
						if(listout == null || listout.size() <= 0) {
							throw new Exception("没有查询到可终审的额度调剂数据，请检查！");
						}
						else {
							// Posting here also needs module_id to equal this literal; equals
							// compares the stored object, so a module_id held as anything but a
							// String never matches.
							if(sInEarn.equals("1") && temp.get("module_id").equals("400003303002"))
								bo_DataToGl.voucherDataToGl(listout);
						}
						
					}
				    //再生成调入方凭证数据
					List listin = getInData(chr_id,sIsEnd, state);
					if(listin == null || listin.size() <= 0) {
						throw new Exception("没有查询到可终审的额度调剂数据，请检查！");
					} else {
						if(sInEarn.equals("1") && temp.get("module_id").equals("400003303002"))
							bo_DataToGl.voucherDataToGl(listin);
					}
				}
			}
			return true;
		} catch (Exception err) {
			System.out.println(err);
			throw err;
		}
	}

	/**
	 * 退回
	 */
	public boolean doBack(List list) throws Exception {
		try {
			if (null != list && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData temp = (XMLData) list.get(i);
					// BACK only updates isEnd from the workflow result; no voucher rows are built
					// or posted.
					XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(temp.get(
							"module_id").toString(), "BACK",
							"UNTAX_INCOME_REGULATE", temp.get("chr_id")
									.toString(), null, "退回");
					String sIsEnd = (String) xmlRtn.get("ISEND");

					String chr_id = temp.get("chr_id").toString();
					String sSql_main = " update UNTAX_INCOME_REGULATE set  isEnd='"
							+ escapeLiteral(sIsEnd) + "' where chr_id ='" + escapeLiteral(chr_id) + "'";
					dao.executeBySql(sSql_main);
				}
			}
			return true;
		} catch (Exception err) {
			System.out.println(err);
			throw err;
		}
	}
	
	/**
	 * 返回额度调剂调入的要素值
	 */
	public List getInData(String chr_id, String isEnd, String state) throws Exception {		
		try {
			// isEnd and state are inserted as bare SQL literals, so they must read as numbers such
			// as "0" or "3"; a null isEnd becomes the word null, giving a null is_end column.
			String sSql = " select null main_id,busi_type_id, chr_id vou_id,t.ele_value ele_value, chg_money vou_money, "
				+ isEnd+" is_end," + " opera_date bill_date,"
				+ " " + state +" state "
				+ " from untax_income_regulate t where "
				+ " chr_id='"
				+ escapeLiteral(chr_id) + "' ";
			List lstData = dao.findBySql(sSql);
			
			// Only the first row is expanded; ele_value is split into CODE:value pairs and each
			// pair adds lowercased keys, so a pair EN:123 gives en_id 123, plus en_code and
			// en_name when the element lookup finds a row.
			if(lstData != null && lstData.size() > 0) {
				XMLData xmlData = (XMLData)lstData.get(0);
				String str_Ele = Util.UIValueToDBValue(xmlData.get("ele_value"), "");
				String[] eles = StringUtil.split(str_Ele);
				// busi_type_id and the raw ele_value are removed, so the row passed to voucher
				// posting holds only voucher fields and the expanded element keys.
				xmlData.remove("busi_type_id");
				xmlData.remove("ele_value");
				for(int i=0;i<eles.length;i++) {
					String[] ele = StringUtil.split(eles[i], ":");
					xmlData.put(ele[0].toLowerCase()+"_id", ele[1]);
					
					List lstEle = BackgroundUtil.getElementValue(dao, ele[0], ele[1]);
					if(lstEle != null && lstEle.size() > 0) {
						XMLData xmlEle = (XMLData)lstEle.get(0);
						xmlData.put(ele[0].toLowerCase()+"_code",xmlEle.get("chr_code"));
						xmlData.put(ele[0].toLowerCase()+"_name",xmlEle.get("chr_name"));
					}
				}
			}
			return lstData;
		} catch (Exception err) {
			throw err;
		}
	}


	/**
	 * 返回额度调剂调出的要素值
	 */
	public List getOutData(String chr_id, String isEnd, String state) throws Exception {		
		// Each "}" in chr_id becomes "]", so when the id contains "}" the out voucher id differs
		// from the in voucher id, which is chr_id itself.
		String info_id = StringUtil.replace(chr_id, "}", "]");
		try {
			// Uses old_ele_value and negates the amount, so a chg_money of 500 gives vou_money
			// -500 against the source elements.
			String sSql = " select null main_id,busi_type_id, '"
				+ escapeLiteral(info_id) + "' vou_id,t.old_ele_value ele_value," + " chg_money*-1 vou_money,"
				+ " "+ isEnd + " is_end,"
				+ " opera_date bill_date,"
				+ " " + state + " state "
				+ " from untax_income_regulate t where "
				+ " chr_id='"
				+ escapeLiteral(chr_id) + "' ";
			List lstData = dao.findBySql(sSql);
			if(lstData != null && lstData.size() > 0) {
				XMLData xmlData = (XMLData)lstData.get(0);
				String str_Ele = Util.UIValueToDBValue(xmlData.get("ele_value"), "");
				String[] eles = StringUtil.split(str_Ele);
				xmlData.remove("busi_type_id");
				xmlData.remove("ele_value");
				for(int i=0;i<eles.length;i++) {
					String[] ele = StringUtil.split(eles[i], ":");
					xmlData.put(ele[0].toLowerCase()+"_id", ele[1]);	

					List lstEle = BackgroundUtil.getElementValue(dao, ele[0], ele[1]);
					if(lstEle != null && lstEle.size() > 0) {
						XMLData xmlEle = (XMLData)lstEle.get(0);
						xmlData.put(ele[0].toLowerCase()+"_code",xmlEle.get("chr_code"));
						xmlData.put(ele[0].toLowerCase()+"_name",xmlEle.get("chr_name"));
					}
				}
			}
			return lstData;
		} catch (Exception err) {
			throw err;
		}
	}	
	
	/**
	 * 取参数设置中的是否采用根据回退额度来回写收入 
	 * 0：不采用根据回退额度来回写收入
	 * 1：采用根据回退额度来回写收入
	 */
	public String getInEarn_ChooseOut() throws Exception {
		String inearn_chooseout="";
		//判断是否采用根据回退额度来回写收入 
		inearn_chooseout = (String) SessionUtil.getParaMap().get("untax_inearnchooseout");
		// A missing untax_inearnchooseout parameter defaults to "0", which turns voucher posting
		// off in every caller.
		if(inearn_chooseout==null){
			inearn_chooseout="0";
		}
		return inearn_chooseout;
	}	
	
	/**
	 * 判断业务明细中的是否改变额度来源
	 * 
	 * if(is_change=="0")
	 * 		return true; //改变额度来源
	 * else				//额度来源不变
	 * 		return false;
	 */
	public boolean getIs_Change(String chr_id) throws Exception {
		try {
			String sql = "select b.is_change from untax_income_regulate a,untax_busitype b where a.busi_type_id=b.chr_id and a.chr_id='"+escapeLiteral(chr_id)+"'";
			List lData = dao.findBySql(sql);
			// No bill row, or a join returning more than one row, counts as an unchanged source
			// and returns false.
			if(lData==null||lData.size()!=1){
				return false;
			}
			XMLData xmldata = (XMLData)lData.get(0);
			// Returns true only when is_change equals the string "0"; every other value returns
			// false.
			if(!xmldata.get("is_change").equals("0"))
				return false;  //额度使用方向不变不产生中间科目数据
			return true;			
			
		} catch (Exception err) {
			throw err;
		}
	}
	
	
	/**
	 * 获取当年累计调剂金额及可调剂余额
	 */
	public XMLData getTjRatingMoney(XMLData xmlWhere) throws Exception {
		String sSql=""; 
		String sumMoney = null;//累计调剂额度
		String ratingMoney = null;//可调剂余额
		XMLData xmlRtn = new XMLData();
		List rs = null;
		try {
			sSql = " select nvl(a.summoney,0) summoney,nvl(a.ratingmoney,0) ratingmoney "
				+ " from vw_untax_ratingquery a "
				+ " where 1=1 " ;

			// With a business type given, each main element (ele_type "1") adds a filter only when
			// xmlWhere carries a non-empty value under its lowercased data_source plus _id;
			// data_source EN with en_id 7 adds en_id='7'.
			if(!Util.UIValueToDBValue(xmlWhere.get("busi_type_id"), "").equals("")){
				List lstEle = getBusiRegulateEle(Util.UIValueToDBValue(xmlWhere.get("busi_type_id"), ""));
				for(int i=0;lstEle != null && i < lstEle.size(); i++) {
					XMLData xmlDb = (XMLData)lstEle.get(i);
					if(xmlDb.get("ele_type").equals("1")) {
						String s_Ele = Util.UIValueToDBValue(xmlDb.get("data_source"),"").toLowerCase();
						if(!Util.UIValueToDBValue(xmlWhere.get(s_Ele+"_id"), "").equals("")){
							sSql = sSql + " and " + s_Ele + "_id='" + escapeLiteral(xmlWhere.get(s_Ele+"_id")) + "'";
						}
					}
				}
			}
			rs = dao.findBySql(sSql);
			if(rs!=null&&rs.size()>0){	
				// Only the first row is read, and nvl keeps both columns non-null for toString; no
				// rows gives "0.00" for both amounts.
				sumMoney = ((HashMap)rs.get(0)).get("summoney").toString();
				ratingMoney = ((HashMap)rs.get(0)).get("ratingmoney").toString();
			}
			else{  
				sumMoney = "0.00";
				ratingMoney = "0.00";  
			}
			xmlRtn.put("summoney", sumMoney);
			xmlRtn.put("ratingmoney", ratingMoney);	
			return xmlRtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}

	/*
	 * 业务类型设置
	 */
	/**
	 * 获取所有的要素
	 */
	public List getSysElementsData() throws Exception {
		List rs = null;
		String sSql = "";
		try {
			sSql = "select t.ele_code,t.ele_name from sys_element t where t.is_deleted = 0 order by t.ele_code";
			rs = dao.findBySql(sSql);
			return rs;
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * 保存新增的业务类型和输入要素
	 */
	public void saveBusi_typeAndInputElements(String busi_type,
			boolean is_change, List inputelementList) throws Exception {
		String sSql = "";
		// The boolean is stored as 1 for true and 0 for false.
		int int_is_change = is_change ? 1 : 0;
		try {
			// 生成业务类型的chr_id
			String uuid = UUIDRandom.generate();

			// 插入业务类型
			sSql = " insert into untax_busitype(set_year,chr_id,chr_code,chr_name,create_date,create_user,latest_op_date,is_change,is_leaf,rg_code) values('"
					+ SessionUtil.getUserInfoContext().getSetYear()
					+ "',"
					+ " '"
					+ uuid
					+ "',nvl((select lpad(to_char(max(chr_code)+1),3,'0') from untax_busitype t),'001'),'"
					+ escapeLiteral(busi_type)
					+ "','"
					+ DateTimeUtils.getNowStrDate()
					+ "',"
					+ " '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "',"
					+ " '"
					+ DateTimeUtils.getNowStrDate()
					+ "',"
					+ int_is_change
					+ ",1,"
					+ " '"
					+ SessionUtil.getUserInfoContext().getCurrRegion() + "')";
			dao.executeBySql(sSql);
			// 插入输入要素
			// 数据格式是XMLData的ListArray
			for (int i = 0; i < inputelementList.size(); i++) {
				XMLData xmdTemp = (XMLData) inputelementList.get(i);
				String ele_name = "";
				// ele_source is the sys_element code; its ele_name is looked up and stored in the
				// ele_code column, staying empty when no element matches.
				String data_source = xmdTemp.get("ele_source").toString();
				sSql = "select ele_name  from sys_element where ele_code='"
						+ escapeLiteral(data_source) + "'";
				List lData = dao.findBySql(sSql);
				if (lData != null && lData.size() > 0)
					ele_name = ((XMLData) lData.get(0)).get("ele_name")
							.toString();
				int ele_type = 2;
				// Rows marked with this text become main elements (type 1); all others are type 2.
				if ((xmdTemp.get("is_main_element").toString()).equals("主控要素"))
					ele_type = 1;
				
				// order_num follows list position starting at 1, which is the order
				// getBusiRegulateEle later returns within each type.
				int order_num = i + 1;
	
				sSql = "insert into untax_inputelement(busi_type_id,ele_code,ele_type,order_num,data_source) values('"
						+ uuid
						+ "','"
						+ escapeLiteral(ele_name)
						+ "',"
						+ ele_type
						+ ","
						+ order_num
						+ ",'"
						+escapeLiteral(data_source)+"')";
				dao.executeBySql(sSql);
			}

		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 删除业务类型
	 */
	public void deleteBusi_typeAndInputElements(String busi_type_id)
			throws Exception {
		String sSql = "";
		try {

			// The type row is deleted before its input elements, and this method does not itself
			// check isUseBusi_type.
			sSql = " delete from untax_busitype t where t.chr_id='"
					+ escapeLiteral(busi_type_id) + "'";
			dao.executeBySql(sSql);

			sSql = " delete from untax_inputelement t where t.busi_type_id='"
					+ escapeLiteral(busi_type_id) + "'";
			dao.executeBySql(sSql);

		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * 更新业务类型
	 */
	public void updateBusi_typeAndInputElements(String busi_type_chr_id,
			String busi_type, boolean is_change, List inputelementList)
			throws Exception {
		String sSql = "";
		int int_is_change = is_change ? 1 : 0;
		try {

			// 更新业务类型
			sSql = " update untax_busitype set chr_name='" + escapeLiteral(busi_type)
					+ "',latest_op_date='" + DateTimeUtils.getNowStrDate()
					+ "'," + " is_change=" + int_is_change + " where chr_id='"
					+ escapeLiteral(busi_type_chr_id) + "'";
			dao.executeBySql(sSql);

			// 删除录入要素
			sSql = " delete from untax_inputelement t where t.busi_type_id='"
					+ escapeLiteral(busi_type_chr_id) + "'";
			dao.executeBySql(sSql);

			// 插入输入要素
			// 数据格式是XMLData的ListArray
			for (int i = 0; i < inputelementList.size(); i++) {
				XMLData xmdTemp = (XMLData) inputelementList.get(i);
				String ele_name = "";
				String data_source = xmdTemp.get("ele_source").toString();
				sSql = "select ele_name  from sys_element where ele_code='"
						+ escapeLiteral(data_source) + "'";
				List lData = dao.findBySql(sSql);
				if (lData != null && lData.size() > 0)
					ele_name = ((XMLData) lData.get(0)).get("ele_name")
							.toString();
				int ele_type = 2;
				if ((xmdTemp.get("is_main_element").toString()).equals("主控要素"))
					ele_type = 1;
				
				int order_num = i + 1;
	
				sSql = "insert into untax_inputelement(busi_type_id,ele_code,ele_type,order_num,data_source) values('"
						+ escapeLiteral(busi_type_chr_id)
						+ "','"
						+ escapeLiteral(ele_name)
						+ "',"
						+ ele_type + "," + order_num +",'"+escapeLiteral(data_source)+"')";
				dao.executeBySql(sSql);
			}

		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 业务类型是否被用
	 */
	public boolean isUseBusi_type(String busi_type_id) throws Exception {
		String sSql = "";
		List rs = null;
		try {
			sSql = "select chr_id from untax_income_regulate where busi_type_id='"
					+ escapeLiteral(busi_type_id) + "'";
			rs = dao.findBySql(sSql);
			// True when any bill references the type.
			if (rs.size() > 0)
				return true;
			else
				return false;
		} catch (Exception err) {

			throw err;
		}
	}

	/**
	 * 判断单据是否已有记账凭证关联
	 * 是: true
	 * 否: false
	 */
	public boolean qryCheckTally(XMLData retData) throws Exception {
		boolean flg = false;
		
		try {
			List rs = null;
			String sChr_Id = (String) retData.get("chr_id");//额度调整单据主键
			
			String sSql = " select 1 from gl_vou_relation a,vw_untax_regulate_detail b" +
					" where a.bill_detail_id=b.bill_detail_id and b.bill_id='"+escapeLiteral(sChr_Id)+"' ";

			rs = dao.findBySql(sSql);
			// True when any voucher relation joins a detail of this bill in the view; a null
			// result leaves the answer false.
			if (rs!=null){
				if (rs.size()>0)
					flg = true;
				else
					flg = false;
			}
			return flg;
		}catch (Exception err){
			throw err;
		}
	}

}
