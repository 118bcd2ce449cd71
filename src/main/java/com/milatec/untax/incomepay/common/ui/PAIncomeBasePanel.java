/*
 * Builds a master/detail screen inside a frame with a query area: an upper list of payment voucher
 * bills and a lower list of the selected bill's vouchers. init creates the components, lays them
 * out and attaches listeners, in that order. refresh reads the query panel's condition and passes
 * it to the subclass's loadPayIncomeVoucherBill. Selecting an upper row loads that row's vouchers
 * through the subclass's loadPayIncomeVoucher, caches them on the row and shows them below.
 * Subclasses supply both loaders and setViewList.
 */
package com.milatec.untax.incomepay.common.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.common.exception.ViewException;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.ui.DoubleListWithExplain;
import com.milatec.untax.common.ui.FramePanel;
import com.milatec.untax.common.ui.FramePanelWithQuery;
import com.milatec.untax.common.ui.ListMessageDialog;
import com.milatec.untax.common.ui.OperationPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 收入支付基础类
 */
public abstract class PAIncomeBasePanel extends DisplayPanel
{
	private static final long serialVersionUID = 8628467343241676181L;

	private String topCaption;

	private String lowCaption;

	// 双面板
	private DoubleListWithExplain panel;

	// 主框架
	private FramePanelWithQuery sheet;

	private FQueryPanel queryPanel;

	private FListPanel topTable;
	
	private FListPanel lowTable;
	
	private IPayIncomeBusiness payIncomeBusiness;
	
	//下级表查询条件
    private WhereObject where;	
    
    //查询面板条件
    private String xmlwhere;
    
    //主子表关联字段
    private String detailRelatingFieledName = "income_voucher_bill_id";
    
	@Override
	public void init()
	{
		// The order matters: lsCompDimension uses sheet and addCompEvents uses topTable and
		// lowTable, and all three are created only in initComponets.
		initComponets();
		lsCompDimension();
		addCompEvents();
	}

	public void initComponets()
	{
		panel = new DoubleListWithExplain();
		// Only the upper list pages, so getPageRoller returns the upper roller.
		panel.setLowPageRollerVisible(false);
		panel.hideExplainArea(true);
		topTable = panel.getHighTable();
		lowTable = panel.getLowTable();

		sheet = new FramePanelWithQuery(panel);
		sheet.hideQueryArea(false);
		// The captions are read here, so setTopCaption and setLowCaption must be called before
		// init.
		panel.getSingleListHigh().setTitle(getTopCaption());
		panel.getSingleListLow().setTitle(getLowCaption());
		sheet.setMainQueryAreaHeight(52);
		sheet.setStaticQueryAreaHeight(0);
		panel.addQueryComponentToHigh(getCmbState());
		
		// The service is fetched once here and reused on every refresh.
		payIncomeBusiness = getPayIncomeBusiness();
	}
		
	public void lsCompDimension()
	{
		setLayout(new BorderLayout());
		 add(sheet, BorderLayout.CENTER);
		// queryPanel exists only after init, so refresh and getQueryPanel must not run before it.
		queryPanel = new FQueryPanel();
		sheet.addMainQueryArea(queryPanel);
		
	}

	public void addCompEvents()
	{
		topTable.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				List list = new ArrayList();
				XMLData xmlData = topTable.getCurrentRow();
		        // A null current row, as when the selection is cleared, leaves the lower table
		        // untouched.
		        if (xmlData == null)
		            return;
		        // 检查当前行是否已加载明细数据
		        if (xmlData.get("details") == null)
		        {
					// This branch runs only the first time a row is selected. The loaded list is
					// stored in the row under "details", so selecting the row again shows the
					// cached list without loading.
					String id = (String) xmlData.get("id");
					where = new WhereObject();					
					where.and(detailRelatingFieledName, "=", "'"+id+"'");		           
					list = loadPayIncomeVoucher(xmlData);
		            xmlData.put("details", list);
		        }
				else
		        {
		            list = (List) xmlData.get("details");
		        }
		        showPayIncomeVoucher(list);
			}
		});
		
		topTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click opens the dialog for the upper table; single clicks only
				// change the selection.
				if (e.getClickCount() == 2)
				{
					new ListMessageDialog(Global.mainFrame, topTable);
				}
			}
		});
		
		lowTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					new ListMessageDialog(Global.mainFrame, lowTable);
				}
			}
		});
	}

	
	/**
	 * 获得基础查询条件：例如：按企业和单据类属查询，下级界面初始化的条件就是以此作为基础基础条件。
	 * @return
	 */
	public String getWhereFilter()
	{
		// For example, a filter of "a='1'" gives " 1=1 and a='1'", while a null or empty filter
		// gives "  1=1 ". Either way the result can take further "and" clauses.
		if (getArg("filter") != null
			&& !getArg("filter").equals(""))
		{
			return PlatformTools.convertStrNullToEmpty(" 1=1 and " + getArg("filter"));
		}
		else
		{
			return PlatformTools.convertStrNullToEmpty("  1=1 ");
		}
	}
	
	 /**
     * 获得查询条件：查询界面的查询条件。此查询条件是用来拼接sql中的where字句。
     * @return
     */
	private WhereObject getWhereObject()
    {
        return this.getWhere(queryPanel);
    }
	
	/**
	 * 初始化表头(高位表和低位表表头)
	 */
	public abstract void setViewList();
	
	/**
	 * 根据一个单据获得该单据上的收入缴款单
	 * @param xmlData  一个单据
	 * @return 该单据上的收入缴款单
	 */
	public abstract List loadPayIncomeVoucher(XMLData xmlData);
	
	/**
	 * 根据条件查询满足条件的收入缴款单并显示在第一个表格上(主要用在刷新或者查询动作)
	 */
	public abstract void loadPayIncomeVoucherBill(final DisplayPanel displayPanel, IPayIncomeBusiness book, 
			String condition, String currentState);
	
	@Override
	public int loadRowsCount(){
		// Always reports zero rows; the rows come through loadPayIncomeVoucherBill instead.
		return 0;
	}
	
	public IPayIncomeBusiness getPayIncomeBusiness()
	{
		return BusinessFactory.getPayIncomeBusiness();
	}
	
	/**
	 * 把收入缴款单的数据填到第二个table中
	 * @param list 数据
	 */
	private void showPayIncomeVoucher(List list)
	{
		lowTable.setData(list);
	}
	
	
	@Override
	public void refresh()
	{
		
		// The lower table is emptied first so that the previous bill's vouchers don't stay visible
		// beside a reloaded upper list.
		lowTable.setData((List) null);		
		try {
			
			 // If reading the condition fails, the error is logged and rethrown as a
			 // ViewException, so the upper list is not reloaded.
			 xmlwhere = queryPanel.getCondition(null);		
		} catch (Exception e) {
			LogClient.error(e.getMessage());
			throw new ViewException(e);
		}
		
		loadPayIncomeVoucherBill(this,payIncomeBusiness, xmlwhere, getCurrentState());

	}

	@Override
	public FTable[] getOperationTable()
	{
		// Index 0 is always the upper table and index 1 the lower table.
		FTable[] table = new FTable[2];
		table[0] = topTable;
		table[1] = lowTable;
		return table;
	}

	@Override
	public FramePanel getSheet()
	{

		return sheet;
	}

	@Override
	public OperationPanel getPanel()
	{
		return panel;
	}

	@Override
	public FPageRoller getPageRoller()
	{
		return panel.getPageRollerHigh();
	}
	
	public String getLowCaption() {
		return lowCaption;
	}

	public void setLowCaption(String lowCaption) {
		this.lowCaption = lowCaption;
	}

	public String getTopCaption() {
		return topCaption;
	}

	public void setTopCaption(String topCaption) {
		this.topCaption = topCaption;
	}

	@Override
	public FQueryPanel getQueryPanel() {
		return queryPanel;
	}

	public FListPanel getLowTable() {
		return lowTable;
	}

	public FListPanel getTopTable() {
		return topTable;
	}
	
	/**
	 * Sets the column used to relate vouchers to a bill; call it before any row is selected.
	 */
	public  void setDetailRelationFieldName(String detailRelatingFieledName){
		this.detailRelatingFieledName = detailRelatingFieledName;
	}
}
