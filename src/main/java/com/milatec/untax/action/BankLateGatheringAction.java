/*
 * Handles the bank late-gathering screen's button events by dispatching on the DoMethod request
 * parameter to handlers that act on the rows ticked in the main panel's table. Data-changing
 * handlers first ask for confirmation and go on only when the dialog result is 1. They then fetch
 * a service bean from a Spring bean factory built from a classpath XML file, call it, and refresh
 * the panel. Add and modify open the edit dialog with the current DoMethod and urlType. Confirm
 * may first exchange a pipe-delimited message with a bank host through a socket service and check
 * the reply before recording the confirmation.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.banklategathering.ibs.IBS_BankLateGathering;
import com.milatec.untax.bankbusiness.banklategathering.ui.UI_BankLateGathering_Edit;
import com.milatec.untax.bankbusiness.banklategathering.ui.UI_BankLateGathering_Main;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.beans.factory.BeanFactory;

public class BankLateGatheringAction extends CommonAction{ 
	private static final long serialVersionUID = 5422011129393406835L;
	/**
	 * Both fields are overwritten only when the parameter is present, so an event without DoMethod
	 * or urlType reuses the value from the previous event.
	 */
	private String DoMethod = "";
	private String urlType = "";
	public void actionPerformed(ActionEvent e) {
		if(getParameter("DoMethod")!=null)
		{
			DoMethod=getParameter("DoMethod").toString();
		}
		if(getParameter("urlType")!=null)
		{
			urlType=getParameter("urlType").toString();
		}
		// Matching ignores case, and an unrecognised or empty DoMethod does nothing.
		if(DoMethod.equalsIgnoreCase("latemod"))
		{
			Mod();
		}
		else if(DoMethod.equalsIgnoreCase("Del"))
		{
			Del();
		}
		else if(DoMethod.equalsIgnoreCase("SearchDb"))
		{
			SearchDb();
		}
		else if(DoMethod.equalsIgnoreCase("lateadd"))
		{
			Renew();  
		}
		else if(DoMethod.equalsIgnoreCase("Send"))
		{
			Send();  
		}
		else if(DoMethod.equalsIgnoreCase("shishou"))
		{
			Gathering();
		}
		else if(DoMethod.equalsIgnoreCase("Erase"))
		{
			Erase(); 
		}
		else if(DoMethod.equalsIgnoreCase("Confirm")) 
		{
			Confirm();  
		}
	}
	private void SearchDb()
	{
		UI_BankLateGathering_Main par_Main=((UI_BankLateGathering_Main)getModulePanel());
		par_Main.refreshDb(); 
	}
	private void Del()
	{
		try
		{
			UI_BankLateGathering_Main par_Main=((UI_BankLateGathering_Main)getModulePanel());
			// Exactly one ticked row is required; zero and several each get their own message.
			if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
			{
				XMLData xmlTmp=(XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				MessageBox msg = new MessageBox("确定删除该缴款书吗？",2,3);
				msg.setVisible(true);
				if(msg.result!=1)
				{
					return;
				}
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/banklategathering/conf/BankLateGathering_conf.xml");
				IBS_BankLateGathering beanBankLateGathering =(IBS_BankLateGathering)beanfactory.getBean("UnTax.BankLateGathering_Service");
				XMLData xmlDb=new XMLData();
				xmlDb.put("savetype", "del");
				// The delete is keyed by the selected row's chr_id, with savetype telling SaveDb
				// to delete rather than save.
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				beanBankLateGathering.SaveDb(xmlDb,null);
				new MessageBox("您选择的补录缴款单据删除成功！" , 3,1).show();
				par_Main.refreshDb();
			}
			else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			{
				new MessageBox("请选择要删除的补录缴款单据！" , 2,1).show();
			}
			else
			{
				new MessageBox("对不起，系统只允许选择一条单据删除！" , 3,1).show();
			} 
		}
		catch(Exception err)
		{
			System.out.println("银行维护修改:"+err.toString()); 
			new MessageBox("删除失败:"+err.toString() , 3,1).show();
		}
	}
	//修改
	private void Mod()
	{
		try
		{
			UI_BankLateGathering_Main par_Main=((UI_BankLateGathering_Main)getModulePanel());
			if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
			{
				// The edit dialog takes the selection from par_Main itself; only the panel and the
				// current DoMethod and urlType are passed.
				new UI_BankLateGathering_Edit(par_Main,urlType,DoMethod);
			}	
			else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			{
				new MessageBox("请选择要修改的缴款单据！" , 2,1).show();
			}
			else
			{
				new MessageBox("对不起，系统只允许选择一条单据修改！" , 3,1).show();
			}
		}
		catch(Exception err)
		{
			// Unlike the other handlers, a failure here is only printed, and the user sees no
			// dialog.
			System.out.println("银行维护修改:"+err.toString()); 
		}
	}
	//增加
	private void Renew()
	{
		try
		{ 
			new UI_BankLateGathering_Edit(((UI_BankLateGathering_Main)getModulePanel()),urlType,DoMethod); 
		}
		catch(Exception err)
		{ 
			System.out.println("银行录入补录:"+err.toString());
		}
	}  
	/**
	 * 发送
	 */
	private void Send()
	{
		UI_BankLateGathering_Main par_Main=((UI_BankLateGathering_Main)getModulePanel());
		List list = par_Main.lTable.getSelectedDataByCheckBox();
		if(list!=null && list.size()>0)
		{	 
			try
			{
				MessageBox msg = new MessageBox("请确定发送此选择数据",2,3);
				msg.setVisible(true);
				if(msg.result!=1)
				{
					return;
				}
				//发送
				BeanFactory beanFac=BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
				IBS_BankInterface beanBank=(IBS_BankInterface)beanFac.getBean("UnTax.BankInterface_Service"); 
				
				XMLData xmlTmp=null;
				String field_id="";
				// The selection is read again after the dialog, and each row's chr_id is sent
				// separately with the fixed code "820201". If one send throws, the earlier sends
				// stand, the loop stops, and the table is not refreshed.
				List listTmp=par_Main.lTable.getSelectedDataByCheckBox();
				for(int i=0;i<listTmp.size();i++)
				{
					xmlTmp=(XMLData)listTmp.get(i);
					field_id=xmlTmp.get("chr_id").toString();
					beanBank.BankSendToUntax_One("820201", field_id);
				}
				
				new MessageBox("该票据信息发送成功！" , 2,1).show();  
				par_Main.refreshDb(); 
			}
			catch(Exception err)
			{
				System.out.println("2:"+err.toString()); 
				new MessageBox("发送失败:"+err.toString() , 3,1).show();
			}
		}   
		else
		{
			new MessageBox("请先选择一条票据信息再进行发送！" , 2,1).show();
		}
	}  
	private void Erase()
	{
		try
		{
			UI_BankLateGathering_Main par_Main=((UI_BankLateGathering_Main)getModulePanel());
			if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
			{
				XMLData xmlTmp=(XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				// Only the exact value "1" blocks the reversal; any other value goes on to the
				// confirmation dialog.
				String sCheckearneflag=xmlTmp.get("checkearne").toString();
				if(sCheckearneflag.equals("1"))
				{
					new MessageBox("您选择的缴款书已经核收，不允许撤销收款！",3,1).show();
				}
				else
				{
					MessageBox msg = new MessageBox("确定要将单号为"+xmlTmp.get("bill_no")+"的缴款书撤销收款吗？",2,3);
					msg.setVisible(true);
					if(msg.result!=1)
					{
						return;
					}
					BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/banklategathering/conf/BankLateGathering_conf.xml");
					IBS_BankLateGathering beanBankLateGathering =(IBS_BankLateGathering)beanfactory.getBean("UnTax.BankLateGathering_Service");
					// The whole selected row is passed, not just its id.
					beanBankLateGathering.eraseCollectionFlag(xmlTmp);  
					new MessageBox("您选择的缴款书撤销收款成功！" , 3,1).show();
					par_Main.refreshDb();
				}
				
			}
			else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			{
				new MessageBox("请选择要作废的缴款书！" , 2,1).show();
			}
			else
			{
				new MessageBox("对不起，系统只允许选择一条单据撤销！" , 3,1).show();
			} 
		}
		catch(Exception err)
		{
			System.out.println("银行收款撤销:"+err.toString()); 
			new MessageBox("银行收款撤销失败:"+err.toString() , 3,1).show();
		}
	}   
	/**
	 * 实收  
	 */
	private void Gathering()
	{ 
		UI_BankLateGathering_Main par_Main=((UI_BankLateGathering_Main)getModulePanel());
		List list = par_Main.lTable.getSelectedDataByCheckBox();
		if(list!=null && list.size()>0)
		{
			try
			{
				MessageBox msg = new MessageBox("确定要将所选择的缴款书进行收款吗？",2,3);
				msg.setVisible(true);
				if(msg.result!=1)
				{
					return;
				}
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/banklategathering/conf/BankLateGathering_conf.xml");
				IBS_BankLateGathering beanBankLateGathering =(IBS_BankLateGathering)beanfactory.getBean("UnTax.BankLateGathering_Service");
				XMLData xmlTmp=null; 
				List listTmp=par_Main.lTable.getSelectedDataByCheckBox(); 
				// Each row is posted separately. If one fails, earlier rows are kept, the error is
				// printed and shown to the user, and the table is not refreshed.
				for(int i=0;i<listTmp.size();i++)
				{
					xmlTmp=(XMLData)listTmp.get(i);
					beanBankLateGathering.addGathering(xmlTmp);  
				} 
				new MessageBox("支票登记数据实收成功！" , 2,1).show();
				par_Main.refreshDb();
			}
			catch(Exception err)
			{
				System.out.println("2:"+err.toString()); 
				new MessageBox("实收失败:"+err.toString() , 3,1).show();
			}
		}   
		else
		{
			new MessageBox("请选择一条应收数据进行实收！" , 2,1).show();
		} 
	} 
	/**
	 * 确认
	 */
	private void Confirm()
	{
		try
		{
			UI_BankLateGathering_Main par_Main=((UI_BankLateGathering_Main)getModulePanel());
			if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
			{
				XMLData xmlTmp=(XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				MessageBox msg = new MessageBox("确定对该缴款书进行收款确认吗？",2,3);
				msg.setVisible(true);
				if(msg.result!=1)
				{
					return;
				}
				BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/banklategathering/conf/BankLateGathering_conf.xml");
				IBS_BankLateGathering beanBankLateGathering =(IBS_BankLateGathering)beanfactory.getBean("UnTax.BankLateGathering_Service");
				XMLData xmlDb=new XMLData();
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				IBS_SocketInterface beanSocket = null;
				BeanFactory beanfactory1 = BeanFactoryUtil.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
				beanSocket = (IBS_SocketInterface) beanfactory1
						.getBean("UnTax.SocketInterface_Service");

				// The bank host is contacted only when the socket mode is "1"; otherwise the
				// confirmation is recorded directly with just main_id.
				if (beanSocket.getsocketMode().equals("1")) {
					// Empty enrol and bill_no entries are added to the same map that confirm
					// receives below.
					xmlDb.put("enrol", "");
					xmlDb.put("bill_no", "");
					String sResult = beanSocket.endCollection(xmlTmp.get("chr_id").toString(), xmlDb);
					if (beanSocket.getsocketDebug().equals("1")) {
						par_Main.lbl_socketinfo.setText(sResult);
					}
					// 截取到最后一个|为止
					if (sResult.endsWith("|") != true) {
						sResult = sResult.substring(0, (sResult.lastIndexOf("|") + 1));
					}
					// 交易状态
					String trade_id = sResult.substring(0, sResult.indexOf("|"));
					// 借用Map容器
					Map map = new HashMap();
					// StringTokenizer skips empty tokens between adjacent '|' characters, so empty
					// fields are filled with "null" to keep positions fixed. The pass runs twice
					// because one pass over "|||" can leave a "||" behind.
					sResult = Util.replace(sResult,"||", "|null|");
					sResult = Util.replace(sResult,"||", "|null|");
					// 参数分解,以|为标志
					StringTokenizer sParam = new StringTokenizer(sResult, "|");
					int length = sParam.countTokens();
					for (int i = 0; i < length; i++) {
						String elem = sParam.nextToken();
						if (elem.equalsIgnoreCase("null") || elem.equals("\"\"")
								|| elem.equals("''")) {
							elem = "";
						}
						map.put(String.valueOf(i), elem);
					}

					// 客户方信息处理
					// 返回信息长度应为为5
					if (map.size() != 5) {
						throw new Exception("银行主机返回信息字段值不对，请检查！");
					} else if (trade_id.equals("0001")
							&& map.get(String.valueOf(1)).toString().equals(
									"201001")) {
						throw new Exception(map.get(String.valueOf(4))
								.toString()
								+ "请检查！");
					} else if (!map.get(String.valueOf(1)).toString().equals(
							"201001")) {
						throw new Exception("银行主机返回交易类型错误，请检查！");
					} else if (!trade_id.equals("0000")
							|| !map.get(String.valueOf(4)).toString()
									.equalsIgnoreCase("ok")) {
						throw new Exception("银行主机返回异常信息，请检查！");
					}
				}

				// This is reached only if the reply checks passed or socket mode is off, so a
				// rejected reply never records a confirmation.
				beanBankLateGathering.confirm(xmlDb,null); 
				new MessageBox("您选择的补录缴款单据确认收款成功！" , 3,1).show();
				par_Main.refreshDb();
			}
			else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			{
				new MessageBox("请选择要确认的补录缴款单据！" , 2,1).show();
			}
			else
			{
				new MessageBox("对不起，系统只允许选择一条单据确认！" , 3,1).show();
			} 
		}
		catch(Exception err)
		{
			System.out.println("银行维护确认:"+err.toString()); 
			new MessageBox("确认失败:"+err.toString() , 3,1).show();
		}
	} 
}
