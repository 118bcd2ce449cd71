/*
 * Handles the commands of a bank gathering panel by reading the "DoMethod" parameter and running a
 * query, cheque registration, receipt or receipt confirmation on the checked rows of the panel's
 * table. Each write operation asks the user to confirm, then loads a service bean from a Spring
 * bean factory by its XML config path, and afterwards refreshes the panel. When the socket
 * interface mode is "1", cheque registration and receipt first send an end-collection request to
 * the bank and check its pipe-delimited reply. Any failed check throws, so no record is written.
 * Errors are printed to stdout and shown in a message box.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.newbankgathering.ibs.IBS_NewBankGathering;
import com.milatec.untax.bankbusiness.newbankgathering.ui.UI_NewBankGathering_Main;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.beans.factory.BeanFactory;

public class NewBankGatheringAction extends CommonAction {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept between calls, so a null parameter leaves the previous command in place; the initial ""
	 * matches no branch and does nothing.
	 */
	private String DoMethod = "";
	
	private UI_NewBankGathering_Main bgMain;
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// The module panel must be a UI_NewBankGathering_Main, or this cast throws
		// ClassCastException.
		bgMain = (UI_NewBankGathering_Main)this.getModulePanel();
		
		if (this.getParameter("DoMethod") != null)
			DoMethod = this.getParameter("DoMethod").toString();
		
		// Matching ignores case; an unrecognised command does nothing.
		if (DoMethod.equalsIgnoreCase("qry"))
			SearchDb();
		else if (DoMethod.equalsIgnoreCase("zpdj"))
			ChequeBookin();
		else if (DoMethod.equalsIgnoreCase("shishou"))
			Gathering();
		else if (DoMethod.equalsIgnoreCase("confirm"))
			GatherConfirm();

	}
	
	/**
	 * 按输入的条件查询数据
	 *
	 */
	private void SearchDb()
	{
		// An empty bound is accepted; a non-empty bound must be exactly BILL_NO_LENGTH characters
		// long, or the query stops here.
		if (!bgMain.txt_BgnBillNo.getValue().toString().equals("") &&
				bgMain.txt_BgnBillNo.getValue().toString().length() != UI_NewBankGathering_Main.BILL_NO_LENGTH)
		{
			new MessageBox("您输入的起始编号长度必须为：" + UI_NewBankGathering_Main.BILL_NO_LENGTH + "位！", 2, 1).show();
			return;
		}
		
		if (!bgMain.txt_EndBillNo.getValue().toString().equals("") &&
				bgMain.txt_EndBillNo.getValue().toString().length() != UI_NewBankGathering_Main.BILL_NO_LENGTH)
		{
			new MessageBox("您输入的终止编号长度必须为：" + UI_NewBankGathering_Main.BILL_NO_LENGTH + "位！", 2, 1).show();
			return;
		}
		
		// Reached only when both the start and end bill numbers pass the length check.
		bgMain.refreshDb();
	}
	
	/**
	 * 支票登记
	 *
	 */
	private void ChequeBookin()
	{
		List list = bgMain.lTable.getSelectedDataByCheckBox();
		if (list == null || list.size() <= 0)
		{
			new MessageBox("请选择一条应收数据进行支票登记！", 2, 1).show();
			return;
		}
		
		try
		{
			// Exactly one checked row is required; two or more go to the error message in the else
			// branch.
			if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1)
			{
				XMLData xmlTmp = (XMLData)bgMain.lTable.getSelectedDataByCheckBox().get(0);
				
				//判断所选择的数据，其缴款方式不能是现金
				for (int i = 0; i < list.size(); i++)
				{
					XMLData xmlRow = (XMLData)list.get(i);
					String is_cash = (String)xmlRow.get("is_cash");
					
					// Only rows with is_cash equal to "0" may be registered; a row without is_cash
					// gives a NullPointerException, which the catch below reports as a failure.
					if (! is_cash.equals("0"))
					{
						new MessageBox("对不起，您选择的应收数据有使用现金缴款的，不能进行支票登记！", 2, 1).show();
						return;
					}
				}
				
				MessageBox msg = new MessageBox("确定要将所选择的缴款书进行支票登记吗？", 2, 3);
				msg.setVisible(true);
				// Any result other than 1 cancels the operation without a message.
				if (msg.result != 1)
					return;
				
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/newbankgathering/conf/NewBankGathering_Conf.xml");
				IBS_NewBankGathering beanNewBankGathering = (IBS_NewBankGathering)factory.getBean("UnTax.NewBankGathering_Service");
				
				List listTmp = bgMain.lTable.getSelectedDataByCheckBox();
				XMLData xmlDb = new XMLData();
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				
				// 如果是与银行的接口方式是Socket方式，则通过接口收款
				IBS_SocketInterface beanSocket = null;
				BeanFactory beanfactory1 = BeanFactoryUtil.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
				beanSocket = (IBS_SocketInterface)beanfactory1.getBean("UnTax.SocketInterface_Service");
				// The bank exchange happens only in socket mode "1"; in any other mode the rows
				// are written straight away.
				if (beanSocket.getsocketMode().equals("1"))
				{
					// Enrol code 3 is sent for cheque registration, while Gathering sends 5;
					// bill_no is sent empty.
					xmlDb.put("enrol", "3");
					xmlDb.put("bill_no", "");
					
					String sResult = beanSocket.endCollection(xmlTmp.get("chr_id").toString(), xmlDb);
					// In socket debug mode "1", the raw bank reply is shown on the panel.
					if (beanSocket.getsocketDebug().equals("1"))
						bgMain.lbl_socketinfo.setText(sResult);
					// Drops any text after the last pipe, e.g. "0000|201001|a|b|ok|xx" becomes
					// "0000|201001|a|b|ok|"; a reply with no pipe becomes "" and the next line
					// throws.
					if (! sResult.endsWith("|"))
						sResult = sResult.substring(0, sResult.lastIndexOf("|") + 1);
					
					// The first field is the bank's result code.
					String trade_id = sResult.substring(0, sResult.indexOf("|"));
					
					Map map = new HashMap();
					// StringTokenizer skips empty tokens, so empty fields are first filled with
					// "null" to keep their positions; the second pass covers runs of consecutive
					// empty fields.
					sResult = Util.replace(sResult, "||", "|null|");
					sResult = Util.replace(sResult, "||", "|null|");
					StringTokenizer sParam = new StringTokenizer(sResult, "|");
					int length = sParam.countTokens();
					for (int i = 0; i < length; i ++)
					{
						String elem = sParam.nextToken();
						// The "null" placeholder and quoted empty strings are all stored as "".
						if (elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''"))
							elem = "";
						// Fields are keyed by their position as a string: "0" for the first field,
						// "1" for the second, and so on.
						map.put(String.valueOf(i), elem);
					}
					// Exactly five fields are required; for example, "0000|201001|a|b|ok|" gives
					// field 1 = "201001" and field 4 = "ok".
					if (map.size() != 5)
					{
						throw new Exception("银行主机返回信息字段值不对，请检查！");
					}
					// Code "0001" together with transaction type "201001" is reported using the
					// bank's own text from field 4.
					if (trade_id.equals("0001") && map.get(String.valueOf(1)).toString().equals("201001"))
					{
						throw new Exception(map.get(String.valueOf(4)).toString() + "请检查！");
					}
					if (! map.get(String.valueOf(1)).toString().equals("201001"))
					{
						throw new Exception("银行主机返回交易类型错误，请检查！");
					}
					// Success requires result code "0000" and field 4 equal to "ok" (case
					// ignored); anything else aborts before any write.
					if (! (trade_id.equals("0000") && map.get(String.valueOf(4)).toString().equalsIgnoreCase("ok")))
					{
						throw new Exception("银行主机返回异常信息，请检查！");
					}
				}
				
				// Runs only after the bank checks pass or socket mode is off; the size check above
				// limits this to one row.
				for (int i = 0; i < listTmp.size(); i++)
				{
					xmlTmp = (XMLData)listTmp.get(i);
					beanNewBankGathering.addChequeBookin(xmlTmp);
				}
				
				new MessageBox("应收数据支票登记成功！", 2, 1).show();
				bgMain.refreshDb();
			}
			else
			{
				new MessageBox("对不起，系统只允许选择一条单据收款！", 3, 1).show();
			}
		}
		catch (Exception err)
		{
			// The catch covers validation, bank and service failures alike, so nothing is thrown
			// back to the caller.
			System.out.println("2:" + err.toString());
			new MessageBox("支票登记失败:" + err.toString(), 3, 1).show();
		}
	}
	
	/**
	 * 收款处理
	 *
	 */
	private void Gathering()
	{
		// Follows the same steps as ChequeBookin, except that it has no cash check, sends enrol
		// code 5 and writes rows with addGathering.
		List list = bgMain.lTable.getSelectedDataByCheckBox();
		if (list == null || list.size() <= 0)
		{
			new MessageBox("请选择一条应收数据进行实收！", 2, 1).show();
			return;
		}
		
		try
		{
			// As in ChequeBookin, only a single checked row is accepted.
			if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1)
			{
				XMLData xmlTmp = (XMLData)bgMain.lTable.getSelectedDataByCheckBox().get(0);
				
				MessageBox msg = new MessageBox("确定要将所选择的缴款书进行收款吗？", 2, 3);
				msg.setVisible(true);
				if (msg.result != 1)
					return;
				
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/newbankgathering/conf/NewBankGathering_Conf.xml");
				IBS_NewBankGathering beanNewBankGathering = (IBS_NewBankGathering)factory.getBean("UnTax.NewBankGathering_Service");
				
				List listTmp = bgMain.lTable.getSelectedDataByCheckBox();
				XMLData xmlDb = new XMLData();
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				
				// 如果是与银行的接口方式是Socket方式，则通过接口收款
				IBS_SocketInterface beanSocket = null;
				BeanFactory beanfactory1 = BeanFactoryUtil.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
				beanSocket = (IBS_SocketInterface)beanfactory1.getBean("UnTax.SocketInterface_Service");
				if (beanSocket.getsocketMode().equals("1"))
				{
					// Enrol code 5 marks this request as a receipt for the bank.
					xmlDb.put("enrol", "5");
					xmlDb.put("bill_no", "");
					
					String sResult = beanSocket.endCollection(xmlTmp.get("chr_id").toString(), xmlDb);
					if (beanSocket.getsocketDebug().equals("1"))
						bgMain.lbl_socketinfo.setText(sResult);
					// The reply is trimmed and parsed in the same way as in ChequeBookin, with the
					// same five-field and result-code rules.
					if (! sResult.endsWith("|"))
						sResult = sResult.substring(0, sResult.lastIndexOf("|") + 1);
					
					String trade_id = sResult.substring(0, sResult.indexOf("|"));
					
					Map map = new HashMap();
					sResult = Util.replace(sResult, "||", "|null|");
					sResult = Util.replace(sResult, "||", "|null|");
					StringTokenizer sParam = new StringTokenizer(sResult, "|");
					int length = sParam.countTokens();
					for (int i = 0; i < length; i ++)
					{
						String elem = sParam.nextToken();
						if (elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''"))
							elem = "";
						map.put(String.valueOf(i), elem);
					}
					if (map.size() != 5)
					{
						throw new Exception("银行主机返回信息字段值不对，请检查！");
					}
					if (trade_id.equals("0001") && map.get(String.valueOf(1)).toString().equals("201001"))
					{
						throw new Exception(map.get(String.valueOf(4)).toString() + "请检查！");
					}
					if (! map.get(String.valueOf(1)).toString().equals("201001"))
					{
						throw new Exception("银行主机返回交易类型错误，请检查！");
					}
					if (! (trade_id.equals("0000") && map.get(String.valueOf(4)).toString().equalsIgnoreCase("ok")))
					{
						throw new Exception("银行主机返回异常信息，请检查！");
					}
				}
				
				// Rows are written only after the bank reply has been accepted.
				for (int i = 0; i < listTmp.size(); i++)
				{
					xmlTmp = (XMLData)listTmp.get(i);
					beanNewBankGathering.addGathering(xmlTmp);
				}
				
				new MessageBox("应收数据实收成功！", 2, 1).show();
				bgMain.refreshDb();
			}
			else
			{
				new MessageBox("对不起，系统只允许选择一条单据收款！", 3, 1).show();
			}
		}
		catch (Exception err)
		{
			System.out.println("2:" + err.toString());
			new MessageBox("收款失败:" + err.toString(), 3, 1).show();
		}
	}
	
	/**
	 * 收款确认
	 *
	 */
	private void GatherConfirm()
	{
		// Unlike the other two operations, confirmation accepts any number of checked rows and
		// makes no bank exchange.
		List list = bgMain.lTable.getSelectedDataByCheckBox();
		if (list == null || list.size() <= 0)
		{
			new MessageBox("请选择一条应收数据进行确认！", 2, 1).show();
			return;
		}
		
		try
		{
			MessageBox msg = new MessageBox("确定要将所选择的缴款书进行收款确认吗？", 2, 3);
			msg.setVisible(true);
			if (msg.result != 1)
				return;
			
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/newbankgathering/conf/NewBankGathering_Conf.xml");
			IBS_NewBankGathering beanNewBankGathering = (IBS_NewBankGathering)factory.getBean("UnTax.NewBankGathering_Service");
			
			List listTmp = bgMain.lTable.getSelectedDataByCheckBox();
			// The whole selection is passed to the service in one call.
			beanNewBankGathering.GatherConfirm(listTmp);
			
			new MessageBox("您所选择的缴款书收款确认成功！", 2, 1).show();
			bgMain.refreshDb();
		}
		catch (Exception err)
		{
			// On failure the panel is not refreshed, so the table still shows the earlier data.
			System.out.println("2:" + err.toString());
			new MessageBox("收款确认失败:" + err.toString(), 3, 1).show();
		}
	}
}
