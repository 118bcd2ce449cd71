package com.milatec.untax.incomepay.ui;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.exception.BaseException;
import com.milatec.untax.common.exception.ExceptionHandler;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.ui.PayInputDialog;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 拨款凭证(一般缴款)录入、修改对话框：要素、资金用途和金额，保存后刷新列表。
 * 构造时只建界面，由调用者show()显示。
 */
public class PANormalIncomePayInputDialog extends PayInputDialog {

	private IPayIncomeBusiness payIncomeBusiness = BusinessFactory.getPayIncomeBusiness();

	// 修改时的原凭证
	private PayIncomeVoucherBillDTO billDto;

	// 界面建好前不显示(基类的uniqueOperation会显示)
	private boolean built = false;

	/**
	 * 录入
	 */
	public PANormalIncomePayInputDialog(Frame owner, DisplayPanel panel) {
		super(owner, true);
		this.panel = panel;
		this.functionCode = INSERTDATA;
		build();
	}

	/**
	 * 修改
	 */
	public PANormalIncomePayInputDialog(Frame owner, DisplayPanel panel, PayIncomeVoucherBillDTO billDto) {
		super(owner, true);
		this.panel = panel;
		this.billDto = billDto;
		this.functionCode = MODIFYDATA;
		build();
	}

	private void build() {
		initDialog();
		addListener();
		saveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		if (functionCode == MODIFYDATA) {
			money.setValue(billDto.getPay_money());
			XMLData oldDetail = getOldDetail();
			if (oldDetail != null && oldDetail.get("pay_summary_name") != null) {
				XMLData summary = new XMLData();
				summary.put("chr_id", oldDetail.get("pay_summary_id"));
				summary.put("chr_code", oldDetail.get("pay_summary_code"));
				summary.put("chr_name", oldDetail.get("pay_summary_name"));
				summaryInput.setValue(summary);
				summaryInput.setText(oldDetail.get("pay_summary_name").toString());
			}
		}
		uniqueOperation(basicWidth, basicHeight);
		built = true;
	}

	public void setVisible(boolean b) {
		if (built || !b)
			super.setVisible(b);
	}

	/**
	 * 修改时原凭证的明细(含id、voucher_no及要素)，未带明细时按凭证ID读取
	 */
	private XMLData getOldDetail() {
		List details = billDto.getDetails();
		if (details == null || details.size() == 0) {
			WhereObject where = new WhereObject();
			where.and("income_voucher_bill_id", "=", "'" + String.valueOf(billDto.getId()).replace("'", "''") + "'");
			FPaginationDTO pageSet = new FPaginationDTO();
			pageSet.setCurrpage(1);
			pageSet.setPagecount(10000);
			details = payIncomeBusiness.loadPayIncomeVoucher(panel.getUser(), where, panel.getCurrentState(), pageSet);
			billDto.setDetails(details);
		}
		if (details == null || details.size() == 0)
			return null;
		XMLData detail = new XMLData();
		detail.putAll((Map) details.get(0));
		return detail;
	}

	/**
	 * 保存：录入时新增一张凭证，修改时替换原凭证的明细
	 */
	protected void save() {
		Object value = money.getValue();
		if (value == null || value.toString().trim().equals("")) {
			PlatformTools.showWarningDialog("请输入申请金额！");
			return;
		}
		BigDecimal payMoney = new BigDecimal(value.toString().trim().replaceAll(",", ""));
		if (payMoney.compareTo(new BigDecimal(0)) == 0) {
			PlatformTools.showWarningDialog("申请金额不能为零！");
			return;
		}
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			PayIncomeVoucherDTO dto = new PayIncomeVoucherDTO();
			if (functionCode == MODIFYDATA) {
				XMLData oldDetail = getOldDetail();
				if (oldDetail == null) {
					PlatformTools.showFailDialog("没有找到原凭证的明细！");
					return;
				}
				PlatformTools.populate(dto, oldDetail);
			} else {
				PlatformTools.populate(dto, treeCard.getData());
			}
			dto.setPay_money(payMoney);
			XMLData summary = summaryInput.getValue();
			if (summary != null) {
				dto.setPay_summary_id(PlatformTools.convertStrNullToEmpty(summary.get("chr_id")));
				dto.setPay_summary_code(PlatformTools.convertStrNullToEmpty(summary.get("chr_code")));
				dto.setPay_summary_name(PlatformTools.convertStrNullToEmpty(summary.get("chr_name")));
			}
			List newList = new ArrayList();
			newList.add(dto);
			boolean saved;
			if (functionCode == MODIFYDATA) {
				List oldList = new ArrayList();
				oldList.add(billDto);
				saved = payIncomeBusiness.modifyPayReq(oldList, newList, panel.getUser());
			} else {
				saved = payIncomeBusiness.insertPayIncomeVoucher(newList, panel.getUser());
			}
			if (!saved) {
				PlatformTools.showFailDialog("保存失败！");
				return;
			}
			panel.setNeedRefresh(true);
			PlatformTools.showSuccessDialog("保存成功！");
			// 连续录入时只清空金额，否则关闭
			if (functionCode == INSERTDATA && inputCheckBox.isSelected()) {
				money.setValue(null);
			} else {
				dispose();
			}
		} catch (BaseException ex) {
			ExceptionHandler.showErrorDialog(ex);
		} finally {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
