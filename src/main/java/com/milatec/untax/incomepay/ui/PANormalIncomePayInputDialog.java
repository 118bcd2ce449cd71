/*
 * Drives one income pay voucher through input or modification. The constructor records the mode in
 * functionCode, and build() wires the save button and, when modifying, fills the amount and
 * summary from the original voucher. save() checks the amount and builds a voucher DTO, either
 * from the original detail or from the element tree and chosen records. It then sends the DTO to
 * the business service as an insert or as an old/new pair, and flags the owning panel for refresh.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.dictionary.control.FTreeAssistInput;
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
			// Only the amount and summary are prefilled here. In modify mode the elements come
			// later, in save(), from the original detail.
			money.setValue(billDto.getPay_money());
			XMLData oldDetail = getOldDetail();
			if (oldDetail != null && oldDetail.get("pay_summary_name") != null) {
				XMLData summary = new XMLData();
				// The record uses the same chr_id, chr_code and chr_name keys that save() reads
				// back from summaryInput.
				summary.put("chr_id", oldDetail.get("pay_summary_id"));
				summary.put("chr_code", oldDetail.get("pay_summary_code"));
				summary.put("chr_name", oldDetail.get("pay_summary_name"));
				summaryInput.setValue(summary);
				summaryInput.setText(oldDetail.get("pay_summary_name").toString());
			}
		}
		uniqueOperation(basicWidth, basicHeight);
		// This is set only after uniqueOperation, so any attempt to show the dialog during layout
		// is ignored, and the caller must show it afterwards.
		built = true;
	}

	public void setVisible(boolean b) {
		if (built || !b)
			super.setVisible(b);
	}

	/**
	 * 修改时原凭证的明细(含id、voucher_no及要素)。列表行上的明细只供显示(无id)，此时按凭证ID读取
	 */
	private XMLData getOldDetail() {
		List details = billDto.getDetails();
		// Without an id on the first row, the details are reloaded by bill id.
		if (details == null || details.size() == 0 || ((Map) details.get(0)).get("id") == null) {
			WhereObject where = new WhereObject();
			where.and("income_voucher_bill_id", "=", "'" + String.valueOf(billDto.getId()).replace("'", "''") + "'");
			details = payIncomeBusiness.loadPayIncomeVoucherNoWf(panel.getUser(), where, null);
			// Caching the loaded rows on billDto lets the second call, from save(), skip the
			// query.
			billDto.setDetails(details);
		}
		if (details == null || details.size() == 0)
			return null;
		XMLData detail = new XMLData();
		// A copy is returned, so populating a DTO from it leaves billDto's rows untouched.
		detail.putAll((Map) details.get(0));
		return detail;
	}

	/**
	 * 把按来源找到的要素所选记录的值写入data，keys成对给出：data的键、记录的键
	 */
	private void putChosen(XMLData data, String source, String[] keys) {
		FTreeAssistInput input = getTreeCom(source);
		XMLData chosen = input == null ? null : input.getSelectedData();
		// Keys go in pairs. For example {"ien_code","chr_code"} sets data.ien_code from the chosen
		// record's chr_code. With no input or no selection, data is left as it was.
		for (int i = 0; chosen != null && i < keys.length; i += 2)
			data.put(keys[i], chosen.get(keys[i + 1]));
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
		// Grouping commas are removed before parsing, so "1,234.50" becomes 1234.50.
		BigDecimal payMoney = new BigDecimal(value.toString().trim().replaceAll(",", ""));
		// compareTo treats 0.00 as zero, while equals would not, because it also compares scale.
		if (payMoney.compareTo(new BigDecimal(0)) == 0) {
			PlatformTools.showWarningDialog("申请金额不能为零！");
			return;
		}
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			PayIncomeVoucherDTO dto = new PayIncomeVoucherDTO();
			if (functionCode == MODIFYDATA) {
				// The detail is copied into the DTO, ids and voucher_no included. The early return
				// below still resets the cursor in finally.
				XMLData oldDetail = getOldDetail();
				if (oldDetail == null) {
					PlatformTools.showFailDialog("没有找到原凭证的明细！");
					return;
				}
				PlatformTools.populate(dto, oldDetail);
			} else {
				// 要素及付款人账户的编码、名称取自所选的单位、项目和账户(同划解录入)
				XMLData data = treeCard.getData();
				putChosen(data, "IEN", new String[] { "ien_code", "chr_code", "ien_name", "chr_name" });
				putChosen(data, "IN_BIS", new String[] { "in_bis_code", "chr_code", "in_bis_name", "chr_name" });
				putChosen(data, "BAI", new String[] { "payee_account_no", "account_no", "payee_account_name",
						"account_name", "payee_account_bank", "bank_name" });
				PlatformTools.populate(dto, data);
				// 额度控制按界面参数flag(同额度录入界面：1执收单位，2收入项目)，未配置不控制
				if (panel.getArg("flag") != null)
					dto.setInput_module(Integer.parseInt(panel.getArg("flag")));
			}
			dto.setPay_money(payMoney);
			XMLData summary = summaryInput.getValue();
			// With no summary chosen, the DTO keeps its default summary fields.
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
				// The original bill and the rebuilt DTO are passed together, so the service can
				// replace the old details.
				saved = payIncomeBusiness.modifyPayReq(oldList, newList, panel.getUser());
			} else {
				saved = payIncomeBusiness.insertPayIncomeVoucher(newList, panel.getUser());
			}
			if (!saved) {
				PlatformTools.showFailDialog("保存失败！");
				return;
			}
			// Refresh is flagged only after a successful save, so the list reloads once.
			panel.setNeedRefresh(true);
			PlatformTools.showSuccessDialog("保存成功！");
			// 连续录入时只清空金额，否则关闭
			if (functionCode == INSERTDATA && inputCheckBox.isSelected()) {
				// Continuous input keeps the dialog and its element choices open and clears only
				// the amount.
				money.setValue(null);
			} else {
				dispose();
			}
		} catch (BaseException ex) {
			// Only BaseException is shown here. Other exceptions propagate to the caller after the
			// cursor is reset.
			ExceptionHandler.showErrorDialog(ex);
		} finally {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
