/*
 * Drives the bank reconciliation screen. actionPerformed reads DoMethod and either queries, runs a
 * full reconciliation, sends unmatched data to the bank, sends a success flag, or forces a
 * reconciliation. Nearly every step takes the date from the "dateBegin" control and the bank code
 * from the chr_code of the "bank" control's selection, then passes both to the IBS_BankCollate
 * service. List queries load only page 1 at the pager's page size, and a separate count call sets
 * the pager's total rows. A reconciliation runs in this order: confirm, validate, load summary,
 * switch to tab 1, collate, split unmatched rows into three panels, clear the summary panel,
 * reload real data.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankcollate.ibs.IBS_BankCollate;
import com.milatec.untax.bankcollate.ui.UI_BankCollate_Main;
import com.milatec.untax.collection.ibs.IBS_BankInterface;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class BankCollateAction extends CommonAction 
{
	/**
	 * 操作名称
	 */
	private String actionName = "";

	/**
	 * 查询操作名称，与参数DoMethod的值比较
	 */
	private String ACTION_NAME_QUERY = "doQuery";

	/**
	 * 对账操作名称
	 */
	private String ACTION_NAME_COLLATE = "doCollate";

	/**
	 * 发送对账不成功数据的操作名称
	 */
	private String ACTION_NAME_SEND = "doSend";

	/**
	 * 接口
	 */
	private IBS_BankCollate bankCollateInter;

	/**
	 * 对账不成功标识 多补
	 */
	private final String UNSUCC_FLAG_LESS = "1";

	/**
	 * 对账不成功标识 少补
	 */
	private final String UNSUCC_FLAG_MORE = "2";

	/**
	 * 对账不成功标识 金额不符
	 */
	private final String UNSUCC_FLAG_ERROR = "3";

	private static final long serialVersionUID = 5422011129393406835L;

	/**
	 * 父容器
	 */
	private UI_BankCollate_Main parentPanel;

	/**
	 * 查询条件区域
	 */
	private FInputPanel queryConditionPanel;

	/**
	 * Business type code sent as the first argument of UntaxSendToBank_CheckRight when the success
	 * flag goes to the bank.
	 */
	public static final String CHECK_RIGHT_BUSI_TYPE="820111";

	public BankCollateAction() 
	{
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Panel, condition panel and service are set at the start of every event, so the handlers
		// below can rely on them.
		parentPanel = (UI_BankCollate_Main)getModulePanel();
		queryConditionPanel = parentPanel.getQeryConditionInputPanel();
		initBO();
		if (getParameter("DoMethod") != null) 
		{
			// If DoMethod is absent, actionName keeps its value from the previous event and that
			// command runs again; on first use it is still empty and the action stops below.
			actionName = getParameter("DoMethod").toString().trim();
		}

		// A blank command is only logged to standard output; no box is shown.
		if (actionName == null || actionName.equals(""))
		{
			System.out.println("======================取得\"操作名称\"发生错误，请检查！");
			return;
		}

		//查询操作（包括各个页面之间查询结果的显示）
		if (actionName.equals(ACTION_NAME_QUERY)) 
		{
			doQuery();
		}

		// 对账操作
		else if (actionName.equals(ACTION_NAME_COLLATE)) 
		{
			// Confirmation is asked before the conditions are checked, so the user confirms even
			// when a date or bank is missing.
			MessageBox confirm = new MessageBox("确实要进行对账?",2, 3);
			confirm.setVisible(true);
			if (confirm.result != 1)
			{
				return;
			}

			// 检测查询条件
			if (!this.checkQueryCondition()) 
			{
				return;
			}

			// 查询数据并显示
			this.queryAndSetCollateData();

			// The summary panel that queryAndSetCollateData just filled decides whether collation
			// may run; the return code of that call is not used.
			java.util.List collateDataList = this.parentPanel.getCollateDataListPanel().getData();
			if (collateDataList == null || collateDataList.size() == 0) 
			{
				MessageBox confirm2 = new MessageBox("没有汇总数据,不可以进行对帐!",2, 1);
				confirm2.setVisible(true);
				return;
			}

			// Switches to tab 1, the unmatched-data tab, before collating so the results appear
			// there.
			parentPanel.getTabPane().setSelectedIndex(1);
			// collate returns false only when the service throws. A retCode of 0 shows no box and
			// still goes on to the unmatched query.
			if (!this.collate()) // 对账
			{
				return;
			}
			
			//将对帐不成功的数据查询并放到各个Panel中
			this.queryUnSuccDataListAndSetToPage();
			// The summary panel is emptied after collation and is not reloaded in this path.
			parentPanel.getCollateDataListPanel().setData((List) null);
			
			//查询并设置到真实数据Panel中
			queryAndSetRealData();
		} 

		// 发送对账不成功的数据
		else if (actionName.equals(ACTION_NAME_SEND)) 
		{
			// Only the bank is checked here; if no date is picked, getDate passes an empty string
			// to sendToBank.
			FTreeAssistInput bank = (FTreeAssistInput) queryConditionPanel.getSubControl("bank");
			if (bank == null || bank.getValue() == null
					|| ((Object) bank.getValue()).toString().equals("")) 
			{
				MessageBox confirm2 = new MessageBox("请选择数据要发送的银行！",
						2, 1);
				confirm2.setVisible(true);
				return;
			}
			
			MessageBox confirm = new MessageBox("确实要将对账不成功的数据发送给银行?",2, 3);
			confirm.setVisible(true);
			if (confirm.result != 1)
			{
				return;
			}
			
			try 
			{
				// Success shows no message; only a failure opens a box.
				this.bankCollateInter.sendToBank(getDate(), getBankIdCode());
			} 
			catch (Exception e1) 
			{
				MessageBox fail = new MessageBox("发送数据失败！", 2, 1);
				fail.setVisible(true);
				e1.printStackTrace();
				System.out.println("=============调用对银行发送数据接口发送数据时发生异常=============");
			}
		}

		// 成功对账发送成功标记
		else if (actionName.equalsIgnoreCase("doSendOKToBank")) 
		{
			FTimeChooser date = (FTimeChooser) queryConditionPanel.getSubControl("dateBegin");
			FTreeAssistInput bank = (FTreeAssistInput) queryConditionPanel.getSubControl("bank");

			if (date == null || date.getValue() == null
					|| date.getValue().toString().equals("")) 
			{
				MessageBox confirm2 = new MessageBox("请选择对帐日期 ！",
						2, 1);
				confirm2.setVisible(true);
				return;
			}

			if (bank == null || bank.getValue() == null
					|| bank.getValue().toString().equals("")) 
			{
				MessageBox confirm2 = new MessageBox("请选择对帐银行 ！",
						2, 1);
				confirm2.setVisible(true);
				return;
			}
			
			String sBankcode = getBankIdCode();
			// sKey is the trimmed date text, the same value getDate returns.
			String sKey = date.getValue().toString().trim();

			//首先检查是否有对账成功的数据
			if (this.bankCollateInter == null) 
			{
				initBO();
			}
			// The flag is sent only when the service counts at least one matched record for this
			// bank and date.
			int count = this.bankCollateInter.queryToCollateSuccDataCount(sBankcode, sKey);
			if(count == 0){
				MessageBox success = new MessageBox(" 您选择的银行在该日期对账没有成功，无法发送对账成功标记！",2, 1);
				success.setVisible(true);
				return;
			}
			
			// The flag goes through the bank interface service from the collection module's Spring
			// config, not through bankCollateInter.
			BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
			IBS_BankInterface beanCollection = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");
			try 
			{
				//成功对账发送成功标记
				beanCollection.UntaxSendToBank_CheckRight(CHECK_RIGHT_BUSI_TYPE,sBankcode,sKey);
				MessageBox success = new MessageBox("发送银行成功标记发送成功 ！",
						2, 1);
				success.setVisible(true);

			} 
			catch (Exception e1) 
			{
				MessageBox fail = new MessageBox("发送银行成功标记发送失败 ！",
						2, 1);
				fail.setVisible(true);
				e1.printStackTrace();
				System.out.println("=============异常=============");
			}
		} 
		
		// 对账强制正确
		else if (actionName.equalsIgnoreCase("doForceCheck")) 
		{
			FTimeChooser date = (FTimeChooser) queryConditionPanel.getSubControl("dateBegin");
			FTreeAssistInput bank = (FTreeAssistInput) queryConditionPanel.getSubControl("bank");
			if (date == null || date.getValue() == null || date.getValue().toString().equals("")) 
			{
				MessageBox confirm2 = new MessageBox("请选择对帐日期 ！",
						2, 1);
				confirm2.setVisible(true);
				return;
			}

			if (bank == null || bank.getValue() == null || bank.getValue().toString().equals("")) 
			{
				MessageBox confirm2 = new MessageBox("请选择对帐银行 ！",
						2, 1);
				confirm2.setVisible(true);
				return;
			}

			String sBankcode = getBankIdCode();
			String sKey = date.getValue().toString().trim();
			if (this.bankCollateInter == null) 
			{
				initBO();
			}


			try 
			{
				// Runs right after the date and bank checks, with no confirmation box and no count
				// check, unlike the flag path above.
				this.bankCollateInter.chkCollect_Force(sBankcode, sKey);
				MessageBox success = new MessageBox(" 您的对账操作成功！",
						2, 1);
				success.setVisible(true);

			} 
			catch (Exception e1) 
			{
				MessageBox fail = new MessageBox("对账失败 ！", 2,
						1);
				fail.setVisible(true);
				e1.printStackTrace();
				System.out.println("=============异常=============");

			}
		} 
	}

	/**
	 * 查询
	 *
	 */
	private void doQuery() 
	{
		if (!this.checkQueryCondition()) 
		{
			return;
		}
		// The visible tab picks what loads: 0 loads summary and real data, 1 splits the unmatched
		// rows, 2 loads matched rows, and any other index loads nothing.
		int tabIndex = this.parentPanel.getTabPane().getSelectedIndex();
		if (tabIndex == 0)  // 定位到转账数据页面
		{
			this.queryToCollateData(); //将对账两方的数据查询并且显示到相应的Panel中
		} 
		else if (tabIndex == 1)  // 定位到对账数据页面
		{
			this.queryUnSuccDataListAndSetToPage();
			this.parentPanel.setInfor();
		} 
		else if (tabIndex == 2)  // 定位到成功对账数据页面
		{
			this.queryCollatedSuccData();
		}
	}

	/**
	 * 查询转账数据
	 *
	 */
	private void queryToCollateData() 
	{
		//查询并设置转账数据（包括真实数据和财库数据）到页面
		queryAndSetRealData();
		queryAndSetCollateData();
	}

	/**
	 * 查询真实数据并且显示到相应的Panel中
	 *
	 */
	private int queryAndSetRealData() 
	{
		// Returns 1 when the first page has rows and -1 otherwise; the callers in this class
		// ignore the value.
		int retCode = -1;
		List realDataList = this.queryRealData();
		if (realDataList != null && realDataList.size() > 0) 
		{
			retCode = 1;
		}

		//查询出来的真实数据显示
		this.parentPanel.getRealDataListPanel().setData(realDataList);
		
		// The total comes from a separate count so the pager can show every page while the panel
		// holds only page 1. For example, 95 rows at 20 per page shows 20 rows with a total of 95.
		int countRealData = this.bankCollateInter.queryRealDataCount(this.getDate(),this.getBankIdCode());
		this.parentPanel.getRealDataPageRoller().setTotalRows(countRealData);
		return retCode;
	}

	/**
	 * 查询真实数据
	 */
	private List queryRealData() 
	{
		if (this.bankCollateInter == null) 
		{
			this.initBO();
		}
		int pageRows = parentPanel.getRealDataPageRoller().getPageRows();
		// Always page 1, sized by the real-data pager's page size.
		return bankCollateInter.queryRealDataByPager(this.getDate(),getBankIdCode(), 1, pageRows);
	}

	/**
	 * 查询财库汇总数据并且显示到相应的Panel中
	 */
	private int queryAndSetCollateData() 
	{
		int retCode = -1;
		List collateDataList = this.queryCollateData();
		if (collateDataList != null && collateDataList.size() > 0) 
		{
			retCode = 1;
		}
		this.parentPanel.getCollateDataListPanel().setData(collateDataList);
		
		int countCollateData = this.bankCollateInter.queryCollateDataCount(this.getDate(),this.getBankIdCode());
		this.parentPanel.getCollateDataPageRoller().setTotalRows(countCollateData);
		return retCode;
	}

	/**
	 * 查询对账不成功数据并且显示到页面
	 */
	private void queryUnSuccDataListAndSetToPage() 
	{
		//查询对账不成功数据
		List unSuccDataList = this.bankCollateInter.queryCollateDataIncSuccUnSucc(this.getDate(),this.getBankIdCode(),this.getCheckNum(),this.getStates());
		// A null list counts as a failed query and leaves the three panels as they were; an empty
		// list clears all three.
		if (unSuccDataList == null) 
		{
			MessageBox fail = new MessageBox("查询失败！", 2,1);
			fail.setVisible(true);
			return;
		}
		// 没有数据
		else if (unSuccDataList.size() == 0) 
		{
			this.parentPanel.getSuperabundanceDataListPanel().setData((List) null);
			this.parentPanel.getWantingDataListPanel().setData((List) null);
			this.parentPanel.getMoneyErrorDataListPanel().setData((List) null);
			return;
		}

		java.util.List lessDataList = new ArrayList();
		java.util.List moreDataList = new ArrayList();
		java.util.List errorDataList = new ArrayList();
		for (int i = 0; i < unSuccDataList.size(); i++) 
		{
			// 错误标记
			Object obj = ((XMLData) unSuccDataList.get(i)).get("wrong_type"); //取得错误类型
			// Rows with a blank or missing wrong_type are skipped, as are codes other than 1, 2
			// and 3, so they appear in no panel.
			if (obj == null || obj.toString() == null || obj.toString().trim().equals("")) 
			{
				continue;
			}
			String errorFlag = obj.toString();

			// Code "2" rows go to lessDataList and the wanting panel, and code "1" rows go to
			// moreDataList and the superabundance panel. For example, a row with wrong_type "1"
			// ends up in getSuperabundanceDataListPanel.
			if (errorFlag.equalsIgnoreCase(UNSUCC_FLAG_MORE))  // 差错类型2
			{
				lessDataList.add(unSuccDataList.get(i));
			} 
			else if (errorFlag.equalsIgnoreCase(this.UNSUCC_FLAG_LESS)) {
				moreDataList.add(unSuccDataList.get(i));
			} else if (errorFlag.equalsIgnoreCase(this.UNSUCC_FLAG_ERROR)) {
				errorDataList.add(unSuccDataList.get(i));
			}
		}

		//将对账不成功多余的数据放到Panel中
		this.parentPanel.getSuperabundanceDataListPanel().setData(moreDataList);
		this.parentPanel.getWantingDataListPanel().setData(lessDataList);
		this.parentPanel.getMoneyErrorDataListPanel().setData(errorDataList);
	}

	/**
	 * 对账
	 */
	private boolean collate() 
	{
		if (this.bankCollateInter == null) {
			this.initBO();
		}
		try {
			// A retCode above 0 shows success, below 0 shows failure, and 0 shows nothing; all
			// three return true.
			int retCode = bankCollateInter.collate(this.getDate(), this
					.getBankIdCode());
			// 对账成功
			if (retCode > 0) {
				MessageBox success = new MessageBox("对账成功！", 2,1);
				success.setVisible(true);
			}
			// 对账失败
			else if (retCode < 0) {
				MessageBox fail = new MessageBox("对账失败！", 2,1);
				fail.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("=============更新对账数据状态异常=============");
			MessageBox fail = new MessageBox("对账失败！", 2,1);
			fail.setVisible(true);
			return false;
		}
		return true;
	}

	/**
	 * 查询对账成功数据并显示到页面
	 */
	private void queryCollatedSuccData() 
	{
		List collatedSuccDataList = this.queryCollatedSuccList();
		// A null list leaves the matched-data panel and its pager total unchanged.
		if (collatedSuccDataList != null) 
		{
			this.parentPanel.getCollatedSuccDataListPanel().setData(collatedSuccDataList);
			
			int countCollatedSucc = this.bankCollateInter.queryCollatedSuccDataCount(this.getDate(),this.getBankIdCode());
			this.parentPanel.getCollatedSuccDataPageRoller().setTotalRows(countCollatedSucc);
		} 
		// 查询失败
		else 
		{
			return;
		}
	}

	/**
	 * 查询对账成功数据
	 *
	 * @return 对账成功数据集合
	 */
	private List queryCollatedSuccList() 
	{
		if (this.bankCollateInter == null) 
		{
			this.initBO();
		}
		int pageRows = parentPanel.getCollatedSuccDataPageRoller().getPageRows();
		return bankCollateInter.queryCollatedSuccDataByPager(this.getDate(),this.getBankIdCode(), 1, pageRows);
	}

	/**
	 * 查询财库汇总数据
	 *
	 * @return 财库汇总数据集合
	 */
	private List queryCollateData()
	{
		if (this.bankCollateInter == null) {
			this.initBO();
		}
		int pageRows = parentPanel.getCollateDataPageRoller().getPageRows();
		return bankCollateInter.queryCollateDataByPager(this.getDate(),this.getBankIdCode(), 1, pageRows);
	}

	/**
	 * 检测查询条件
	 */
	private boolean checkQueryCondition() 
	{
		// Sets the fields itself if called before actionPerformed has set them.
		if (this.parentPanel == null) 
		{
			this.parentPanel = (UI_BankCollate_Main) this.getModulePanel();
		}
		if (this.queryConditionPanel == null) 
		{
			this.queryConditionPanel = this.parentPanel.getQeryConditionInputPanel();
		}
		// Both date and bank must be non-blank after trimming. The date is checked first, so only
		// one box shows at a time.
		FTimeChooser collataeDate = (FTimeChooser) this.queryConditionPanel.getSubControl("dateBegin");
		FTreeAssistInput incomebank = (FTreeAssistInput) this.queryConditionPanel.getSubControl("bank");
		if (collataeDate == null || collataeDate.getValue() == null || collataeDate.getValue().toString().trim().equals("")) 
		{
			MessageBox confirm = new MessageBox("请选择对账时间！",
					2, 1);
			confirm.setVisible(true);
			return false;
		} 

		if (incomebank == null || incomebank.getValue() == null || incomebank.getValue().toString().trim().equals("")) 
		{
			MessageBox confirm2 = new MessageBox("请选择收入银行！",
					2, 1);
			confirm2.setVisible(true);
			return false;
		}
		return true;
	}

	public static String getCurrent() 
	{
		// Current time formatted as a four-digit year, two-digit month and two-digit day joined by
		// dashes.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(cal.getTime());
	}

	/**
	 * 获取当前查询条件中对账时间
	 *
	 * @return 当前查询条件中对账时间
	 */
	private String getDate() {
		FInputPanel queryConditionPanel = this.parentPanel.getQeryConditionInputPanel();
		String date = "";
		// The dateBegin control must exist; a null value gives an empty string.
		if(((FTimeChooser) queryConditionPanel.getSubControl("dateBegin")).getValue() != null)
		{
			date = ((FTimeChooser) queryConditionPanel.getSubControl("dateBegin")).getValue().toString().trim();
		}
		return date;
	}

	/**
	 * 获取银行号
	 */
	private String getBankIdCode() 
	{
		FInputPanel queryConditionPanel = this.parentPanel.getQeryConditionInputPanel();
		String bankId = "";
		// The bank code is the chr_code entry of the selected node's data, not the control's
		// value.
		Object bankIdObject = ((FTreeAssistInput) queryConditionPanel.getSubControl("bank")).getSelectedData().get("chr_code");
		if (bankIdObject != null) 
		{
			bankId = bankIdObject.toString().trim();
		}
		return bankId;
	}

	/*********
	* 对账次数
	*/
	private String getCheckNum() 
	{
		FInputPanel queryConditionPanel = this.parentPanel.getQeryConditionInputPanel();
		String checkNum="";
		// Empty string when nothing is chosen; the result is passed together with getStates to the
		// unmatched-data query.
		Object checkNumObj = ((FComboBox) queryConditionPanel.getSubControl("CHECKNUM")).getValue();
		if (checkNumObj != null)
		{
			checkNum = checkNumObj.toString().trim();
		}
		return checkNum;
	}
	/*********
	* 对账结果
	*/
	private String getStates() 
	{
		FInputPanel queryConditionPanel = this.parentPanel.getQeryConditionInputPanel();
		String states="";
		Object statesObj = ((FComboBox) queryConditionPanel.getSubControl("STATES")).getValue();
		if (statesObj != null)
		{
			states = statesObj.toString().trim();
		}
		return states;
	}

	/**
	 * 初始化BO接口
	 */
	private void initBO() 
	{
		// Service bean from the reconciliation Spring config; this runs on each event and again
		// wherever the field is found null.
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankcollate/conf/BankCollata_Conf.xml");
		bankCollateInter = (IBS_BankCollate) factory.getBean("UnTax.bankCollate_Service");
	}
}
