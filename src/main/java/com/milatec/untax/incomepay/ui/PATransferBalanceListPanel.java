/*
 * Shows a paged list of transfer balance records, with a query area above it, and loads each page
 * on a background LoadTransferBalance thread. Every load gets the same list panel, display panel,
 * business service, collect flag and pageSet, plus a condition string kept in findSql. That string
 * joins the query panel's condition for alias "a" with an optional account filter taken from the
 * owning input dialog. Loads start from three places: the first one at the end of initPanel, then
 * the search button, then each page-roller callback to jump.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.untax.common.conf.IPayConfigure;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.ui.FramePanelWithQuery;
import com.milatec.untax.common.ui.SingleListOprPanel;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.common.ui.PATransferPayInputDialog;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.thread.LoadTransferBalance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class PATransferBalanceListPanel extends JPanel implements Rollable {

	private static final long serialVersionUID = 1L;
	private IPayIncomeBusiness incomeBusiness;
	private IPayConfigure payConfigure;
	private DisplayPanel panel;
	/**
	 * Order numbers used to pick the query-panel layout (key "003") and the table layout (key
	 * "002") from the display panel; the WhereObject constructor leaves queryOrder at 0.
	 */
	private int queryOrder;
	private int viewOrder;
	private SingleListOprPanel singleListPanel = new SingleListOprPanel();
	private WhereObject where;
	private String bill_type;
	private String gl_type;
	private String accountant_sub;
	private FCheckBox allBalanceCheckBox;

	private int isSearchAll;

	/**
	 * Starts at 1 and initPanel raises it to 2, so jump reloads data only after initPanel has
	 * reached that point; an earlier jump only records the page settings.
	 */
	public int iTimes = 1;

	public int iPageIndex = 1;
	public FPageRoller fprRoller;
	// 每页多少个数据
	public int iPageRows = 20;
	/**
	 * Page number and page size shared with each loader; jump writes the new values here before it
	 * starts the next load.
	 */
	public FPaginationDTO pageSet = new FPaginationDTO();
	private FramePanelWithQuery sheet;

	private FQueryPanel queryPanel;
	protected FButton serchBtn;
	/**
	 * Last condition built from the query panel and account filter; it keeps its initial value
	 * until the search button or jump rebuilds it.
	 */
	private String findSql = "";

	/**
	 * Passed through to every loader; "0" also selects the detail title in initPanel.
	 */
	private String is_collect;
	/**
	 * Set only by the last constructor; while it is null, accountCondition adds no account filter.
	 */
	private PATransferPayInputDialog mainPanel;


	public PATransferBalanceListPanel() {
	}

	public PATransferBalanceListPanel(DisplayPanel panel, int queryOrder,
			int viewOrder) {
		this.panel = panel;
		this.viewOrder = viewOrder;
		this.queryOrder = queryOrder;
		incomeBusiness = BusinessFactory.getPayIncomeBusiness();
		initPanel();
	}

	public PATransferBalanceListPanel(DisplayPanel panel, WhereObject where,
			int viewOrder) {
		this.panel = panel;
		this.where = where;
		this.viewOrder = viewOrder;
		incomeBusiness = BusinessFactory.getPayIncomeBusiness();
		initPanel();
	}

	public PATransferBalanceListPanel(DisplayPanel panel, String bill_type,
			String gl_type, String accountant_sub, int viewOrder,
			int queryOrder, String is_collect,
			PATransferPayInputDialog mainPanel) {
		this.panel = panel;
		this.bill_type = bill_type;
		this.gl_type = gl_type;
		this.accountant_sub = accountant_sub;
		this.viewOrder = viewOrder;
		incomeBusiness = BusinessFactory.getPayIncomeBusiness();

		this.is_collect = is_collect;
		this.queryOrder = queryOrder;
		this.mainPanel = mainPanel;
		initPanel();
	}

	/**
	 * Builds the table from its layout before wrapping it in the query frame, binds the page
	 * roller to this panel, then creates the query panel and looks up its search button so
	 * addListeners can attach to it. It finishes by starting the first load; if any step throws,
	 * the trace is printed and every later step is skipped.
	 */
	private void initPanel() {
		setLayout(new BorderLayout());
		try {
			getSingleListPanel().getTable().create(
					getPanel().getCurrentUiID("002", getViewOrder()));

			sheet = new FramePanelWithQuery(getSingleListPanel());
			sheet.hideQueryArea(false);// 是否隐藏查询框
			sheet.setMainQueryAreaHeight(60);// 查询区域大小
			sheet.setStaticQueryAreaHeight(0);

			// 分页按钮
			this.fprRoller = getSingleListPanel().getPageRoller();
			// Page-roller navigation calls back into jump on this panel.
			this.fprRoller.setRollable(this);

			getSingleListPanel().hidePageRoller(false);

			// "0" gives the detail title; any other value, including the null left by the first
			// two constructors, gives the summary title.
			if ("0".equals(this.is_collect)) {
				getSingleListPanel().setTitle("缴款书明细");
			} else {

				getSingleListPanel().setTitle("汇总数据");
			}

			this.iTimes++;

			add(BorderLayout.CENTER, sheet);

			queryPanel = new FQueryPanel();
			sheet.addMainQueryArea(queryPanel);
			queryPanel.create(getPanel().getCurrentUiID("003", getQueryOrder()));

			// Must come before addListeners, which attaches the listener to this button.
			serchBtn = (FButton) queryPanel.getSubControl("serchBtn");

			// 注册查询按钮监听
			addListeners();

			// The first load runs before any search, with findSql still at its initial value and
			// pageSet at its defaults.
			LoadTransferBalance load = new LoadTransferBalance(
					getSingleListPanel(), getPanel(), this.findSql,
					getIncomeBusiness(), this.is_collect, this.pageSet);
			load.start();

			setPreferredSize(new Dimension(200, 100));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each click rebuilds the condition and starts a new loader thread, so several loads can be
	 * running at once.
	 */
	protected void addListeners() {

		serchBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {

					// If building the condition throws, findSql keeps its previous value and the
					// load below still runs with it.
					PATransferBalanceListPanel.this.findSql = PATransferBalanceListPanel.this.queryPanel
							.getCondition("a") + accountCondition();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				LoadTransferBalance load = new LoadTransferBalance(
						getSingleListPanel(), getPanel(),
						PATransferBalanceListPanel.this.findSql,
						getIncomeBusiness(),
						PATransferBalanceListPanel.this.is_collect,
						PATransferBalanceListPanel.this.pageSet);
				load.start();
			}
		});
	}

	public void onFirst() {
		this.fprRoller.onFirst();
	}

	public void onLast() {
		this.fprRoller.onLast();
	}

	public void onJumpCurrentPage() {
		this.fprRoller.onJump(this.fprRoller.getCurrentPageIndex());
	}

	@Override
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;

		try {
			this.pageSet.setCurrpage(pageIndex);
			this.pageSet.setRows(pageRows);
			// The page size is stored both as rows and as pagecount, and the roller reads it back
			// from pagecount.
			this.pageSet.setPagecount(pageRows);
			this.fprRoller.setPageRows(this.pageSet.getPagecount());
			if (this.iTimes > 1) {

				this.findSql = this.queryPanel.getCondition("a")
						+ accountCondition();
				LoadTransferBalance load = new LoadTransferBalance(
						getSingleListPanel(), getPanel(), this.findSql,
						getIncomeBusiness(), this.is_collect, this.pageSet);
				load.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;

	}

	/**
	 * Returns an account_id filter when the owning dialog's account name has a value, doubling any
	 * single quote in it: O'Neil becomes and account_id='O''Neil'. With no dialog, no account
	 * control, or a null or empty value, it returns "".
	 */
	private String accountCondition() throws Exception {
		if (this.mainPanel != null
				&& this.mainPanel.getPayAccount() != null
				&& this.mainPanel.getPayAccount().txtAccountName.getValue() != null
				&& !this.mainPanel.getPayAccount().txtAccountName.getValue()
						.equals("")) {
			// 单引号转义，防止拼接的条件被破坏
			return "and account_id='"
					+ String.valueOf(this.mainPanel.getPayAccount().txtAccountName
							.getValue()).replace("'", "''") + "'";
		}
		return "";
	}

	public SingleListOprPanel getSingleListPanel() {
		return singleListPanel;
	}

	public void setSingleListPanel(SingleListOprPanel singleListPanel) {
		this.singleListPanel = singleListPanel;
	}

	public int getQueryOrder() {
		return queryOrder;
	}

	public void setQueryOrder(int queryOrder) {
		this.queryOrder = queryOrder;
	}

	public int getViewOrder() {
		return viewOrder;
	}

	public void setViewOrder(int viewOrder) {
		this.viewOrder = viewOrder;
	}

	public DisplayPanel getPanel() {
		return panel;
	}

	public void setPanel(DisplayPanel panel) {
		this.panel = panel;
	}

	public WhereObject getWhere() {
		return where;
	}

	public void setWhere(WhereObject where) {
		this.where = where;
	}

	public IPayIncomeBusiness getIncomeBusiness() {
		return incomeBusiness;
	}

	public void setIncomeBusiness(IPayIncomeBusiness incomeBusiness) {
		this.incomeBusiness = incomeBusiness;
	}

	public IPayConfigure getPayConfigure() {
		return payConfigure;
	}

	public void setPayConfigure(IPayConfigure payConfigure) {
		this.payConfigure = payConfigure;
	}

	public String getAccountant_sub() {
		return accountant_sub;
	}

	public void setAccountant_sub(String accountant_sub) {
		this.accountant_sub = accountant_sub;
	}

	public String getBill_type() {
		return bill_type;
	}

	public void setBill_type(String bill_type) {
		this.bill_type = bill_type;
	}

	public int getIsSearchAll() {
		return isSearchAll;
	}

	public void setIsSearchAll(int isSearchAll) {
		this.isSearchAll = isSearchAll;
	}

	public String getFindSql() {
		return findSql;
	}

	public void setFindSql(String findSql) {
		this.findSql = findSql;
	}

}
