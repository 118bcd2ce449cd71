/*
 * Turns lists of XMLData rows into general-ledger vouchers: untaxDataToGl builds each FVoucherDTO
 * field by field, and voucherDataToGl copies it straight from the row. Both stamp the DTO with the
 * current year, bill type, coa_id and a ccid from IVoucherService, then dispatch on the row's
 * state to save, update, delete, audit, cancel the audit of, or invalidate the voucher. Unit
 * codes, item codes and money kind ids and codes come from the private lookup helpers, which query
 * through the GeneralDAO. The voucher service and DAO must be injected through the setters before
 * either entry method runs; only billTypeService falls back to ServiceFactory.
 */
package com.milatec.untax.util;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.util.ibs.IBS_DataToGlInterface;

import java.util.HashMap;
import java.util.List;

/**
 * 该类实现自动生成凭证接口
 * 
 * 其中主要包括的接口方法有：untaxDataToGl、voucherDataToGl
 */
public class DataToGlInterface implements IBS_DataToGlInterface {

	private GeneralDAO dao;
	private IVoucherService voucher;
	private IBillTypeServices billTypeService;

	public IVoucherService getVoucher() {
		return voucher;
	}

	public void setVoucher(IVoucherService voucher) {
		this.voucher = voucher;
	}

	public GeneralDAO getDao() {
		return dao;
	}
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	public IBillTypeServices getBillTypeService() {
		return billTypeService;
	}
	public void setBillTypeService(IBillTypeServices billTypeService) {
		this.billTypeService = billTypeService;
	}

	/**
	 * 单位分成数据自动生成凭证接口
	 * 
	 * 变量名 类型 必须传入数据 说明
	 * 
	 * info_id varchar2 是 单据编号
	 * 
	 * en_id varchar2 是 缴款方主键 ,单位缴款时必须传入
	 * 
	 * ys_en_id varchar2 是 预算单位主键 ,分成调整时必须传入,如有该值凭证单位取该值,
	 * 没有该值en_id必须传入。
	 * 
	 * mk_id varchar2 是 货币种类主键 ,未传入untax_item_id时必须传入
	 * 
	 * untax_item_id varchar2 是 收费项目主键,单位缴款时必须传入,
	 * 
	 * vou_money number 是 缴款金额
	 * 
	 * state int 是 执行状态：0 新增，1 修改，2 删除，3 审核，4 反审核，5 作废
	 * 
	 * isend int 是 state=0 时，isend=1 直接生成凭证，凭证状态为审核；isend=0
	 * 表示保存，凭证状态为制单
	 */
	public FVoucherDTO untaxDataToGl(List dataList) throws Exception {
		// Lazily fills billTypeService from ServiceFactory when it was not injected; voucher and
		// dao have no such fallback.
		if(billTypeService==null)
			billTypeService =ServiceFactory.getBillTypeServices();
		FVoucherDTO returnDTO = new FVoucherDTO();
		String en_id = "";
		String ys_en_id = "";
		String untax_item_id = "";
		String vou_money = "";
		int is_end = 0;
		// Fixed bill type code used both on the DTO and to look up the coa_id below.
		String billtype_code = "901";
		String vou_id = "";
		String remark = "400";
		String ccid = "";
		String mk_id = "";
		String mk_code = "";
		try {
			// A null or empty list is rejected with an exception rather than returning an empty
			// DTO.
			if (dataList != null && dataList.size() > 0) {
				for (int i = 0; i < dataList.size(); i++) {
					XMLData xmldata = (XMLData) dataList.get(i);
					en_id = Util
							.UIValueToDBValue(xmldata.get("en_id"), "");
					ys_en_id = Util.UIValueToDBValue(
							xmldata.get("ys_en_id"), "");
					untax_item_id = Util.UIValueToDBValue(xmldata
							.get("untax_item_id"), "");
					// These reads assume vou_money, isend, info_id and state are present; a
					// missing key makes toString fail, and a non-numeric isend or state makes
					// parseInt throw, aborting the whole batch.
					vou_money = xmldata.get("vou_money").toString();
					is_end = Integer.parseInt(xmldata.get("isend").toString());
					vou_id = xmldata.get("info_id").toString();

					int state = Integer.parseInt(xmldata.get("state")
							.toString());
					FVoucherDTO voucherDTO = new FVoucherDTO();
					// 根据预算单位取预算单编码
					if (!ys_en_id.equals("")) {
						voucherDTO.setEn_id(ys_en_id);
						voucherDTO.setEn_code(getys_en_code(ys_en_id));
					} else {
						voucherDTO.setEn_id(geten_id(en_id));
						voucherDTO.setEn_code(geten_code(en_id));
					}
					voucherDTO.setVou_money(vou_money);
					voucherDTO.setSet_year(Integer.parseInt(getCurrYear()));
					
					voucherDTO.setIs_end(is_end);
					voucherDTO.setBilltype_code(billtype_code);
					voucherDTO.setVou_id(vou_id);
					voucherDTO.setRemark(remark);

					// Without an item the row must supply mk_id itself; with an item the money
					// kind comes from the unit–item mapping, and getmk_id returns "" when no
					// mapping row exists.
					if (untax_item_id.equals("")) {
						mk_id = xmldata.get("mk_id").toString();
					} else {
						voucherDTO.setIn_bis_id(untax_item_id);
						voucherDTO.setIn_bis_code(getbis_code(untax_item_id));
						mk_id = getmk_id(en_id, untax_item_id);
					}

					voucherDTO.setMk_id(mk_id);
					// An empty or unknown mk_id gives an empty mk_code rather than an error.
					mk_code = getmk_code(mk_id);
					voucherDTO.setMk_code(mk_code);

					voucherDTO.setRcid("222");	
					voucherDTO.setCoa_id(this.billTypeService.getBillTypeByCode(billtype_code).getCoa_id());
					// getCCID receives the DTO after every field above is set, so the ccid is
					// computed from those values.
					ccid = voucher.getCCID(voucherDTO);
					voucherDTO.setCcid(ccid);

					// A state outside 0–5 matches no case, leaving returnDTO as it was from an
					// earlier row or as the initial empty DTO.
					switch (state) {
					case 0:
						// 新增单据
						if (is_end == 1) {
							returnDTO = voucher.audit(voucherDTO);
						} else {
							returnDTO = voucher.save(voucherDTO);
						}
						break;
					case 1:
						// 修改单据
						returnDTO = voucher.update(voucherDTO);
						break;
					case 2:
						// 删除单据
						returnDTO = voucher.delete(voucherDTO);
						break;
					case 3:
						// 审核凭证
						returnDTO = voucher.audit(voucherDTO);
						break;
					case 4:
						// 反审核凭证
						returnDTO = voucher.cancelAudit(voucherDTO);
						break;
					case 5:
						// 作废凭证
						returnDTO = voucher.invalid(voucherDTO);
						break;
					}
				}
			} else {
				throw new Exception("请传入单位分成数据！");
			}
		} catch (Exception e) {
			throw e;
		}
		// Each row overwrites returnDTO, so only the result for the last handled row is returned;
		// for rows [A, B] the caller sees B's result.
		return returnDTO;
	}
	
	/**
	 * 由传入的凭证数据直接生成凭证
	 * @param dataList
	 * @return
	 * @throws Exception
	 */
	public FVoucherDTO voucherDataToGl(List dataList) throws Exception {
		if(billTypeService==null)
			billTypeService =ServiceFactory.getBillTypeServices();
		FVoucherDTO returnDTO = new FVoucherDTO();
		int is_end = 0;
		String billtype_code = "901";
		
		String remark = "400业务调整";
		String ccid = "";
		
		try {
			if (dataList != null && dataList.size() > 0) {
				for (int i = 0; i < dataList.size(); i++) {
					XMLData xmldata = (XMLData) dataList.get(i);
					int state = Integer.parseInt(xmldata.get("state")
							.toString());
					FVoucherDTO voucherDTO = new FVoucherDTO();
					
					// Copies the row's fields into the DTO first; the setters after it then
					// override year, bill type, remark, rcid, coa_id and ccid whatever the row
					// held.
					voucherDTO.copy(xmldata);					
					voucherDTO.setSet_year(Integer.parseInt(getCurrYear()));
					voucherDTO.setBilltype_code(billtype_code);
					voucherDTO.setRemark(remark);
					voucherDTO.setRcid("222");	
					voucherDTO.setCoa_id(this.billTypeService.getBillTypeByCode(billtype_code).getCoa_id());
					ccid = voucher.getCCID(voucherDTO);
					voucherDTO.setCcid(ccid);
				
					switch (state) {
					case 0:
						// 新增单据
						if (is_end == 1) {
							returnDTO = voucher.audit(voucherDTO);
						} else {
							returnDTO = voucher.save(voucherDTO);
						}
						break;
					case 1:
						// 修改单据
						returnDTO = voucher.update(voucherDTO);
						break;
					case 2:
						// 删除单据
						returnDTO = voucher.delete(voucherDTO);
						break;
					case 3:
						// 审核凭证
						returnDTO = voucher.audit(voucherDTO);
						break;
					case 4:
						// 反审核凭证
						returnDTO = voucher.cancelAudit(voucherDTO);
						break;
					case 5:
						// 作废凭证
						returnDTO = voucher.invalid(voucherDTO);
						break;
					}
				}
			} else {
				throw new Exception("请传入单位分成数据！");
			}
		} catch (Exception e) {
			throw e;
		}
		return returnDTO;
	}

	// 转义SQL字符串中的单引号
	private static String sqlValue(String value) {
		// Doubles single quotes so a value can sit inside a quoted SQL literal, for example a'b
		// becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Looks up the budget unit linked to an income unit and returns its chr_id; geten_code runs
	 * the same query and returns chr_code, and both throw when no link exists.
	 */
	private String geten_id(String en_id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select b.chr_id,b.chr_code from ele_income_enterprise a,ele_enterprise b"
					+ " where a.en_id=b.chr_id and a.chr_id='" + sqlValue(en_id) + "'";
			List lEn_id = dao.findBySql(str_Sql);
			if (lEn_id.size() == 0) {
				throw new Exception("该执收单位对应的预算单位不存在,请检查！");
			} else {
				return ((XMLData) lEn_id.get(0)).get("chr_id").toString();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private String geten_code(String en_id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select b.chr_id,b.chr_code from ele_income_enterprise a,ele_enterprise b"
					+ " where a.en_id=b.chr_id and a.chr_id='" + sqlValue(en_id) + "'";
			List lEn_code = dao.findBySql(str_Sql);
			if (lEn_code.size() == 0) {
				throw new Exception("该执收单位对应的预算单位不存在,请检查！");
			} else {
				return ((XMLData) lEn_code.get(0)).get("chr_code").toString();
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Returns the income item's code, throwing when the item id matches no row.
	 */
	private String getbis_code(String chr_id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select chr_code from ele_income_item where chr_id='"
					+ sqlValue(chr_id) + "'";
			List lBis_code = dao.findBySql(str_Sql);
			if (lBis_code.size() == 0) {
				throw new Exception("该收费项目不存在,请检查！");
			} else {
				return ((XMLData) lBis_code.get(0)).get("chr_code").toString();
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Unlike the unit lookups, a missing mapping is not an error here: it yields "" and the caller
	 * proceeds with an empty money kind.
	 */
	private String getmk_id(String unit_id, String item_id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select  mk_id " + " from untax_unit_item "
					+ "where ien_id='" + sqlValue(unit_id) + "' and item_id='" + sqlValue(item_id)
					+ "' and is_deleted=0";
			List lMk_id = dao.findBySql(str_Sql);
			if (lMk_id.size() == 0) {
				return "";
			} else {
				return ((XMLData) lMk_id.get(0)).get("mk_id").toString();
			}
		} catch (Exception e) {
			throw e;
		}

	}

	private String getmk_code(String mk_id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select chr_code " + " from ele_money_kind where chr_id='"
					+ sqlValue(mk_id) + "' and is_deleted=0";
			List lMk_code = dao.findBySql(str_Sql);
			if (lMk_code.size() == 0) {
				return "";
			} else {
				return ((XMLData) lMk_code.get(0)).get("chr_code").toString();
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Looks up the budget unit directly in ele_enterprise, throwing when the id is absent.
	 */
	private String getys_en_code(String en_id) throws Exception {
		String str_Sql = "";
		try {
				str_Sql = "select b.chr_id,b.chr_code from ele_enterprise b"
						+ " where b.chr_id='"
						+ sqlValue(en_id) + "'";
			List lEn_code = dao.findBySql(str_Sql);
			if (lEn_code.size() == 0) {
				throw new Exception("该预算单位不存在,请检查！");
			} else {
				return ((XMLData) lEn_code.get(0)).get("chr_code").toString();
			}
		} catch (Exception e) {
			throw e;
		}

	}
	
	/**
	 * Returns the year as a four-character string, used above as the voucher's set_year.
	 */
	public String getCurrYear()
	{
		
		//先取本地年度,若系统用户参数表中的untax_curryear大于2007则取该值
		//此值若不存在再取本地时间
		String sCurrYear = DateTimeUtils.getNowStrDate().substring(0,4);
		try{
			String sql = " select chr_value from sys_userpara where chr_code='untax_curryear'";
			List lstDb = dao.findBySql(sql);
			if(lstDb!=null && lstDb.size()>0)
			{
				HashMap mapDb = (HashMap)lstDb.get(0);
				String sValue = (String)mapDb.get("chr_value");
				// Only a parameter value above 2007 replaces the local year, e.g. "2024" wins but
				// "2005" keeps the local one; a non-numeric value, a missing row or any query
				// failure lands in the empty catch and keeps the local year.
				if(Integer.valueOf(sValue).intValue() > 2007){
					sCurrYear = sValue;
				}
			}
		} 
		catch(Exception ex){
			// 不处理,默认从本地取
		}
		return sCurrYear;
	}
}
