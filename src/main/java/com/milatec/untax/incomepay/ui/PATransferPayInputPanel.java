/*
 * Input panel for payment vouchers, with a voucher table on top and a detail table below that are
 * linked by income_voucher_bill_id. init sets the captions and the link field, runs the base
 * initialisation and then builds the query area and both tables. Voucher rows load on a
 * LoadPayIncomeVoucherBill thread, and detail rows come straight from the business service.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.common.exception.PlatformException;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.incomepay.common.ui.PAIncomeBasePanel;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.thread.LoadPayIncomeVoucherBill;

import java.util.List;

public class PATransferPayInputPanel extends PAIncomeBasePanel {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() {
		// 缴款书/情况说明
		this.setTopCaption("缴款书：");
		this.setLowCaption("缴款书明细：");
		// 明细表关联主表的字段
		this.setDetailRelationFieldName("income_voucher_bill_id");
		super.init();
		setViewList();
	}

	@Override
	public void refresh() {

		super.refresh();
	}

	/**
	 * The query area uses layout "003" with order 1, and the two tables use "002" with orders 1
	 * and 2. A ControlException is logged and then rethrown as PlatformException.
	 */
	@Override
	public void setViewList() {
		try {
			// 查询区
			getQueryPanel().create(getCurrentUiID("003", 1));

			// 表视图
			getTopTable().create(getCurrentUiID("002", 1));
			getLowTable().create(getCurrentUiID("002", 2));

		} catch (ControlException e) {
			LogClient.error(e.getMessage());
			throw new PlatformException(e);
		}
	}

	@Override
	public List loadPayIncomeVoucher(XMLData xmlwhere) {
		return this.getPayIncomeBusiness().getPaybillDetail(xmlwhere);
	}

	// 缴款书
	@Override
	public void loadPayIncomeVoucherBill(DisplayPanel panel,
			IPayIncomeBusiness payIncomeBusiness, String xmlwhere,
			String curState) {
		// Only the panel, the service and the condition go to the loader thread.
		LoadPayIncomeVoucherBill load = new LoadPayIncomeVoucherBill(panel,
				payIncomeBusiness, xmlwhere);
		load.start();
	}
}
