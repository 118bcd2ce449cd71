/*
 * Loads pay-income vouchers for the panel's user, state and page setting on a background thread
 * and shows them in the panel's first operation table. When toSetValue is false the rows go in as
 * returned. When true, each row becomes a PayIncomeVoucherDTO and gets a cb element found through
 * its bac_id's bank code, its bill type's coa_id and a ccid before being shown. The cb and coa
 * lookups are kept in shared UICache maps, so later rows and runs skip repeated dictionary and
 * bill-type calls.
 */
package com.milatec.untax.incomepay.ui.thread;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.interfaces.ICoa;
import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.common.ibs.IBaseBusiness;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.UICache;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadPayIncomeVoucher extends Thread{

	private DisplayPanel panel;
	private IPayIncomeBusiness payIncomeBusiness;
	private WhereObject where;

	private boolean toSetValue;
	private IDictionary dic;
	private IBaseBusiness baseBusiness;
	private ICoa coa;
	private IBillTypeServices billTypeService;

	/**
	 * Service handles are fetched once here and reused for every row in run; only the voucher
	 * service is fetched again per row.
	 */
	public LoadPayIncomeVoucher(DisplayPanel panel,IPayIncomeBusiness payIncomeBusiness, WhereObject where, boolean toSetValue) {
		super();
		this.panel = panel;
		this.payIncomeBusiness = payIncomeBusiness;
		this.where = where;
		this.toSetValue = toSetValue;
		this.baseBusiness = BusinessFactory.getBaseBusiness();
		this.dic = ServiceFactory.getDictionary();
		this.coa = ServiceFactory.getICoa();
		this.billTypeService = ServiceFactory.getBillTypeServices();
	}

	public void run() {
		panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		List list = new ArrayList();
		FTable table = panel.getOperationTable()[0];
		table.setData((List)null);
		Component c = PlatformTools.replaceTableAsDoing(table);
		try{
			list = payIncomeBusiness.loadPayIncomeVoucher(panel.getUser(),where,panel.getCurrentState(),panel.getPageSet());
		}catch (RuntimeException e) {
			PlatformTools.replaceTableAsDone(c, table);
			panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			throw e;
		}
		if(toSetValue){//是否定值
			//定值
			List list2 = new ArrayList();
			if(list == null){
				PlatformTools.replaceTableAsDone(c, table);
				panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			int n = list.size();
			for(int i=0;i<n;i++){
				PayIncomeVoucherDTO dto = new PayIncomeVoucherDTO();
				XMLData data = (XMLData)list.get(i);
				PlatformTools.populate(dto,data);//封装PayIncomeVoucherDTO
				// A row without a bill type takes the user's bill type; if that is also null or
				// empty, the row is added as it is and skipped.
				if(dto.getBilltype_code() ==null || dto.getBilltype_code().equals("")){
					dto.setBilltype_code(panel.getUser().getBilltype_code());
				}
				if(dto.getBilltype_code() ==null || dto.getBilltype_code().equals("")){
					list2.add(dto.toXMLData());
					continue;
				}

				try{

					// A null bac_id after matching means no account was matched, and the row is
					// shown without cb, coa or ccid.
					dto = (PayIncomeVoucherDTO)baseBusiness.getMatchedELECODE(dto, false);//借贷单边匹配（匹配辅助项）

					if(dto.getBac_id() == null){
						list2.add(dto.toXMLData());
					}else{
						if(!UICache.cacheMatchCb.containsKey(dto.getBac_id())){
							// Single quotes are doubled before the id goes into the SQL fragment,
							// e.g. O'B becomes O''B.
							String sql = "and chr_id = '"+dto.getBac_id().replace("'", "''")+"'";
							List xlist = dic.findEleValues("bac", (FPaginationDTO)null, null,
									true, "", new HashMap(), sql);
							// The row loses its bac_id and the user is told which voucher failed;
							// the loop carries on with the next row.
							if(xlist == null || xlist.size() ==0){
								//获取cb时，找不到（定值失败）允许部分失败
								dto.setBac_id(null);
								list2.add(dto.toXMLData());
								PlatformTools.showFailDialog("支付明细‘"+dto.getVoucher_no()+"，金额为"+dto.getPay_money_str()+"’的清算账户定值失败！请重新挂接支付的定值设置！");
								continue;
							}
							XMLData dataa = (XMLData)xlist.get(0);
							String bank_code = dataa.getSubObject("bank_code").toString();
							sql = "and chr_code = '"+bank_code.replace("'", "''")+"'";
							List xlist2 = dic.findEleValues("cb", (FPaginationDTO)null, null, true, "", new HashMap(), sql);
							// If no cb element has this bank code, the row keeps its bac_id but
							// gets no cb, coa or ccid, and nothing is cached, so the lookup
							// repeats for the next row with the same bac_id.
							if(xlist2 == null || xlist2.size() ==0){
								list2.add(dto.toXMLData());
								continue;
							}
							dataa = (XMLData)xlist2.get(0);
							XMLData cbXml = new XMLData();
							cbXml.put("chr_id", dataa.getSubObject("chr_id").toString());
							cbXml.put("chr_code", dataa.getSubObject("chr_code").toString());
							cbXml.put("chr_name", dataa.getSubObject("chr_name").toString());
							UICache.cacheMatchCb.put(dto.getBac_id(), cbXml);
						}
						XMLData outCb = (XMLData)UICache.cacheMatchCb.get(dto.getBac_id());
						dto.setCb_id(outCb.get("chr_id").toString());
						dto.setCb_code(outCb.get("chr_code").toString());
						dto.setCb_name(outCb.get("chr_name").toString());

						/**封装coa_id begin**/
						XMLData data1 = dto.toXMLData();
						data1.asXML("data");
						if(!UICache.cacheBilltype2Coa.containsKey(dto.getBilltype_code())){
							String bill_coa_id = billTypeService.getBillTypeByCode(dto.getBilltype_code()).getCoa_id();//封装coa_id
							UICache.cacheBilltype2Coa.put(dto.getBilltype_code(), bill_coa_id);
						}
						String outCoa = (String)UICache.cacheBilltype2Coa.get(dto.getBilltype_code());
						dto.setCoa_id(outCoa);

						/**封装coa_id end**/

						//封装ccid
						IVoucherService voucherService = ServiceFactory.getIVoucherService();
						dto.setCcid(voucherService.getCCID(dto));

						list2.add(dto.toXMLData());
					}

				}catch (Exception e) {
					LogClient.error(e.getMessage());
					PlatformTools.showFailDialog("数据定值失败，请与系统管理员联系！");
					panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					e.printStackTrace();
				}
			}
			table.setData(list2);
		}else{//不定值
			table.setData(list);
		}
		PlatformTools.replaceTableAsDone(c, table);
		panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		table.updateUI();
	}

}
