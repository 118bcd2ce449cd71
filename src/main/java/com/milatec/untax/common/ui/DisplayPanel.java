/*
 * Base panel for module screens that list paged records filtered by a state combo, a query panel
 * and an optional tree. initize prepares the state combo and toolbar, parses the PayArg parameter
 * into argMap, runs the subclass init, then adds the popup menu, table listeners and query-area
 * height. Paging runs through the Rollable contract: modulePanelActived registers this panel with
 * the page roller, and the roller calls jump, which stores the page in pageSet, calls the subclass
 * refresh and returns a total from countMap or loadRowsCount. alert fills countMap from workflow
 * task statistics and redraws the count labels on the toolbar. The getWhere variants and
 * getBlanceWhere turn query-panel input and the selected tree node into a WhereObject for the
 * subclass queries.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.dto.FElementDTO;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.gl.viewer.FViewTools;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.exception.BaseException;
import com.milatec.untax.common.exception.ExceptionHandler;
import com.milatec.untax.common.exception.PlatformException;
import com.milatec.untax.common.exception.ViewException;
import com.milatec.untax.common.exception.WorkFlowException;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.border.EtchedBorder;

/**
 * Subclasses supply the tables, sheet, roller, query panel, row count and refresh; this class
 * supplies initialization order, argument lookup, paging and where-condition building on top of
 * them.
 */
public abstract class DisplayPanel extends FModulePanel implements
		Rollable
{
	/**
	 * Holds every component alert added to the toolbar (the glue plus each label) so the next
	 * alert call can remove exactly those before adding new ones.
	 */
	List statusDisplayList = new ArrayList();
	JLabel statusDisplay = new JLabel();

	private List stateList; // 状态的DTO集合

	/**
	 * Its value is the current state code; the listener added in initState calls setCurrentState
	 * and then onFirst whenever the selection changes.
	 */
	public FComboBox cmbState = new FComboBox(); // 状态选择框

	public int count; // 记录总数

	private CurrentUser user; // 当前操作用户

	/**
	 * jump writes the requested page and row count here before calling refresh; initState starts
	 * it at page 1.
	 */
	public FPaginationDTO pageSet = new FPaginationDTO(); // 分页信息

	/**
	 * Raw argument string in the form key1@value1|key2@value2; initArg reads the "PayArg" module
	 * parameter only when setPayArg has not already supplied a value.
	 */
	private String payArg; // 界面参数

	/**
	 * Filled by initArg and setArg; getArg casts each value to String, so values stored through
	 * setArg must be Strings to be read back through getArg.
	 */
	private Map argMap = new HashMap();

	/**
	 * Keyed by "|" plus a status_code from the status list, valued by Integer task counts; null
	 * until alert first runs, so jump falls back to loadRowsCount before then.
	 */
	private Map countMap; // 每个状态下的记录数

	// 是否需要跳转到第一页
	private boolean needRefresh = true;

	// 是否需要刷新整个界面
	protected boolean needRefreshAll = true;

    /**
     * Both choosers are created only by addAssistQueryControl and stay null otherwise, which
     * setDateQueryCondition checks before reading them.
     */
    protected FTimeChooser startChooser; // 开始日期

    protected FTimeChooser endChooser; // 结束日期
	
	// 预览预算执行情况菜单
    private static JMenuItem previewMenu = new JMenuItem("预览预算执行情况", Resource.getImage("images/search.gif"));
	private IBillTypeServices billTypeService = ServiceFactory.getBillTypeServices();

	/**
	 * Static, so every panel instance shares this one map; getReprotParam hands out the map
	 * itself, and entries put through it are seen by all panels.
	 */
	private static Map reprotParam = new HashMap(1);
	
	public static final String REPORT_PARAM_KEY="ctrlid";
	
	/**
	 * 构造方法，初始化参数
	 */
	public DisplayPanel()
	{
		LogClient.error("当前调用panel："+getClass().toString());
	}
	
	/**
	 * 初始化界面组件,需要注意的是除过默认的实现内容外<br>
	 * 子类可以添加自定义的初始化内容，而默认的初始化内容应该放在init()之前执行<br>
     * 原则是: 尽量不要覆盖重写, 如果有内容需要增加则可以从super开始使用, 也可附加自定义内容
	 *
	 * @see init
	 * @see com.milatec.pf.framework.systemmanager.FModulePanel
	 */
	public void initize()
	{
		// The order matters: initState creates the combo and toolbar, initArg fills argMap before
		// the subclass init may call getArg, and each failing stage shows a dialog and rethrows,
		// so initialization stops at the first error.
		try
		{
			// 初始化状态
			initState();
		}
		catch (Exception ex)
		{
			ExceptionHandler.showErrorDialog("实例化状态错误！",
					new BaseException(ex));
			throw new BaseException(ex);
		}

		try
		{
			// 实例化界面传递的参数
			initArg();
		}
		catch (Exception ex)
		{
			ExceptionHandler.showErrorDialog(
					new BaseException(ex));
			throw new BaseException(ex);
		}

		try
		{
			// 子类进行初始化
			init();
		}
		catch (Exception ex)
		{
			ExceptionHandler.showErrorDialog("", new BaseException(ex));
			throw new BaseException(ex);
		}


		// The toolbar is created by createToolBar inside initState, so its border can only be set
		// after that stage succeeded.
		getToolbarPanel().setBorder(new EtchedBorder(EtchedBorder.RAISED));

		try
		{
			// A BaseException is rethrown unchanged to keep its own message; any other exception
			// is wrapped first.
			createPopupMenu();
		}
		catch (BaseException pe)
		{
			ExceptionHandler.showErrorDialog("创建右键菜单错误！", pe);
			throw pe;
		}
		catch (Exception ex)
		{
			ExceptionHandler.showErrorDialog("创建右键菜单错误！",
					new BaseException(ex));
			throw new BaseException(ex);
		}
		
		// 为操作表格添加鼠标监听
		addListener();
		
		// 设置查询面板的高度
		setQueryHeight();
	}
	
	/**
	 * Each non-null table from getOperationTable gets a PreviewMouseAdapter and a 19-pixel row
	 * height; a null or empty array is skipped, and each initize call adds one more adapter per
	 * table.
	 */
	private void addListener()
	{
		FTable[] table = getOperationTable();
		if(table!=null && table.length>0)
		{		
			int n = table.length;
			for(int i=0;i<n;i++)
			{
				if(table[i]!=null)
				{
					table[i].addMouseListener(new PreviewMouseAdapter());
					//设置table行高
					table[i].setRowHeight(19);
				}
			}			
		}
		if(previewMenu.getActionListeners().length==0)
		{
		}
	}
	
	/**
	 * 控制是否在显示区域显示往来单位体系，如果参数值为0，则不显示
	 *
	 */
	public void hideDisplayTree(FramePanelWithTree sheet)
	{
		// Only the exact argument value "0" hides the tree; a missing key, an empty value or any
		// other value leaves the tree shown.
		if (getArg("displayTree") != null
				&& getArg("displayTree").length() > 0)
		{
			String displayTree = getArg("displayTree");

			if (displayTree.equals("0"))
				sheet.hideTree();
		}
	}

	/**
	 * 用于自定义一个接口，让该方法处理是否去除预览面板
	 * 目前主要有账表模块使用，当然也可根据情况其他模块使用
	 */
	public void hideDisplayDetail(DoubleListWithExplain panel)
	{
		// Only displayDetail equal to "0" hides the explain area; any other value or no value
		// leaves it visible.
		if (getArg("displayDetail") != null
				&& getArg("displayDetail").length() > 0)
		{
			String displayDetail = getArg("displayDetail");

			if (displayDetail.equals("0"))
				panel.hideExplainArea(true);
		}
	}

	/**
	 * 用于自定义一个接口，让该方法处理是否去除预览面板
	 * 目前主要有账表模块使用，当然也可根据情况其他模块使用
	 */
	public void hideDisplayDetail(SingleListWithExplain panel)
	{
		// Same rule as the two-list variant: only displayDetail "0" hides the explain area.
		if (getArg("displayDetail") != null
				&& getArg("displayDetail").length() > 0)
		{
			String displayDetail = getArg("displayDetail");

			if (displayDetail.equals("0"))
				panel.hideExplainArea(true);
		}
	}

	/**
	 * 如果子类的getSheet方法返回有部的查询区(即有FQueryPanel作为其子控件)，
	 * 则进入父类DisplayPanel中initize执行时，就会接收到1个FramePanelWithQuery对象,
	 * 在此基础上，此方法主要根据实际的FQueryPanel的子项个数
	 * 来动态计算出上方的查询区高度，用FramePanelWithQuery对象的setMainQueryAreaHeight方法设置
	 */
	public void setQueryHeight()
	{
		// Applies only to FramePanelWithQuery sheets, and sizes the main query area only when its
		// first child is an FQueryPanel; an empty or missing area gets height 0, and any exception
		// is printed and leaves the layout as it was.
		if (getSheet() == null || ! (getSheet() instanceof FramePanelWithQuery))
			return;
		try{
			FramePanelWithQuery tempSheet = (FramePanelWithQuery) getSheet();
			//请根据查询的个数来调整这个高度
			if (tempSheet.getMainQueryArea()!=null&&tempSheet.getMainQueryArea().getComponentCount()>0){
				if (tempSheet.getMainQueryArea().getComponent(0) instanceof FQueryPanel){
					//每一行4个查询框
					int querySum = ((FQueryPanel)tempSheet.getMainQueryArea().getComponent(0)).getComponentCount();
					// Rows are rounded up at four fields per row and 22 pixels each: 9 fields give
					// 9/4=2 plus 1 for the remainder, 3 rows, so 66 pixels.
					int line = querySum / 4;
					if ((querySum % 4) != 0)
						line = line + 1;
					tempSheet.setMainQueryAreaHeight(line * 22);
				}
			}else
				tempSheet.setMainQueryAreaHeight(0);
			
			//拉杆需要发生变化，即将已经设置的查询高度加上
			tempSheet
					.setQueryAllAreaHeight((int) (tempSheet.getStaticQueryArea()
							.getPreferredSize().getHeight()
							+ tempSheet.getMainQueryArea().getPreferredSize()
							.getHeight()));
		}catch (Exception e) {e.printStackTrace(); return;}
	
	}

	/**
	 * 初始化界面参数
	 *
	 */
	private void initArg()
	{
		// Splits on "|" into pairs and each pair on "@": "displayTree@0|billtype_code@X" gives
		// displayTree=0 and billtype_code=X. A pair without "@" throws and becomes a BaseException
		// with the expected format, parts after a second "@" are ignored, a repeated key keeps its
		// last value, and a null payArg leaves argMap unchanged.
		if (payArg == null)
			payArg = getParameter("PayArg");
		if (payArg == null)
			return;

		try
		{
			StringTokenizer st = new StringTokenizer(payArg, "|");

			while (st.hasMoreTokens())
			{
				String sTemp = st.nextToken();
				StringTokenizer stz = new StringTokenizer(sTemp, "@");
				argMap.put(stz.nextToken(), stz.nextToken());
			}
		}
		catch (Exception e)
		{
			LogClient.error(e.getMessage());
			throw new BaseException("界面参数配置错误！请按照如下格式配置：PayArg=key1@value1|key2@value2|key3@value3", e);
		}
	}

	/**
	 * 根据参数名称获取参数的值
	 *
	 * @param key
	 *            参数名称
	 * @return 参数值
	 */
	public String getArg(String key)
	{
		return (String) argMap.get(key);
	}

	/**
	 * 动态设置面板上的参数
	 *
	 * @param key
	 *
	 * @param obj
	 *
	 */
	public void setArg(String key,Object obj)
	{
		argMap.put(key, obj);
	}

	/**
	 * 初始化状态
	 *
	 */
	private void initState()
	{
		// Changing the state sends the panel back to page 1 through onFirst, unless
		// setNeedRefresh(false) was called just before.
		cmbState.addValueChangeListener(new ValueChangeListener()
		{
			public void valueChanged(ValueChangeEvent e)
			{
				setCurrentState((String) cmbState.getValue());
				onFirst();
			}
		});
		setStatusCbx(cmbState); // 生成状态选择下拉框,能够被初始化置值

		// 创建工具条
		try
		{
			// Any toolbar failure is logged and wrapped as a PlatformException, which initize then
			// shows and rethrows as a BaseException.
			createToolBar();
		}
		catch (Exception e)
		{
			LogClient.error(e.getMessage());
			throw new PlatformException(e);
		}
		cmbState.setPreferredSize(new Dimension(88, 20));
		cmbState.setProportion(0);
		pageSet.setCurrpage(1);// 设置当前页显示的数据的页为第1页
	}

	/**
	 * Registers this panel as the roller's Rollable each time the module panel is activated, so
	 * the roller's page moves land in jump; with no roller nothing is registered.
	 */
	public void modulePanelActived()
	{
		// 如果ModulePanel集成了RollPanel，getPageRoller实现RollPanel的Roller
		if (getPageRoller() != null)
		{
			getPageRoller().setRollable(this);
		}

	}

	/**
	 * 设置分页器属性及刷新数据
	 *
	 * @param pageIndex
	 *            int
	 * @param pageRows
	 *            int
	 */
	public int jump(int pageIndex, int pageRows)
	{
		// Called by the page roller. pageRows is stored as both rows and pagecount, refresh runs
		// the subclass query with the updated pageSet, and the roller is then told the page size.
		pageSet.setCurrpage(pageIndex);
		pageSet.setRows(pageRows);
		pageSet.setPagecount(pageRows);

		refresh();

		getPageRoller().setPageRows(pageSet.getPagecount());

		// The returned total comes from loadRowsCount until alert has built countMap; after that a
		// state code A reads key "|A", and a state missing from the map returns 0.
		if (countMap == null)
			return loadRowsCount();

		Integer count = (Integer) countMap.get("|" + getCurrentState());
		if (count == null)
			return 0;

		return count.intValue();
	}

	public String getCurrentUiID(String viewType,int disp_order)
	{
		return getUiID(viewType, disp_order);
	}

	/**
	 * 各子类必须实现的抽象方法
	 *
	 */
	public abstract void init();

	/**
	 * 子类需要实现的刷新方法
	 *
	 */
	protected abstract void refresh();

	/**
	 * 得到操作的表格控件
	 *
	 * @return FTable[]
	 */
	public abstract FTable[] getOperationTable();

	/**
	 * 得到关联的窗体面板
	 *
	 * @return FramePanel
	 */
	public abstract FramePanel getSheet();

	/**
	 * 得到关联的操作面板
	 *
	 * @return OperationPanel
	 */
	public abstract OperationPanel getPanel();

	/**
	 * 取得选中的项目的行数
	 *
	 * @return int
	 */
	public abstract int loadRowsCount();

	/**
	 * 得到关联的翻页控件
	 *
	 * @return FPageRoller
	 */
	public abstract FPageRoller getPageRoller();

	/**
	 * 得到关联的查询面板
	 *
	 * @return FQueryPanel
	 */
	public abstract FQueryPanel getQueryPanel();

	/**
	 * 翻到"第一页"的方法
	 *
	 */
	public void onFirst()
	{
		// needRefresh false suppresses only this one navigation, because the flag is reset to true
		// afterwards; the same pattern holds for onLast and the two jump methods below.
		if (needRefresh)
			getPageRoller().onFirst();
		needRefresh = true;
	}

	/**
	 * 翻到"最后一页"的方法
	 *
	 */
	public void onLast()
	{
		if (needRefresh)
			getPageRoller().onLast();
		needRefresh = true;
	}

	/**
	 * 刷新当前页的方法
	 *
	 */
	public void onJumpCurrentPage()
	{
		// Reloads the roller's current page and also sets needRefreshAll back to true.
		if (needRefresh)
			getPageRoller().onJump(getPageRoller().getCurrentPageIndex());
		needRefresh = true;
		needRefreshAll = true;
	}

	/**
	 * 刷新第一页的方法
	 *
	 */
	public void onJumpFirstPage()
	{
		// Reloads page 1 through onJump rather than onFirst, and sets needRefreshAll back to true.
		if (needRefresh)
			getPageRoller().onJump(1);
		needRefresh = true;
		needRefreshAll = true;
	}

	/**
	 * 获取完全状态的DTO集合
	 *
	 * @return List
	 */
	public List getStateList()
	{
		return stateList;
	}

	/**
	 * 设置状态的DTO集合
	 *
	 * @param stateList
	 *            List
	 */
	public void setStateList(List stateList)
	{
		this.stateList = stateList;
	}

	/**
	 * 获取当前选中的状态代码
	 *
	 * @return String
	 */
	public String getCurrentState()
	{
		// jump uses this value, prefixed with "|", as its countMap key.
		return (String) cmbState.getValue();
	}


	/**
	 * 设置当前选中的状态代码
	 *
	 */
	public void setCurrentState(String currentState)
	{
	}

	/**
	 * 获取表达查询条件对象
	 *
	 * @param queryPanel
	 *            FQueryPanel
	 * @return WhereObject
	 */
	public WhereObject getWhere(FQueryPanel queryPanel)
	{
		// Builds the condition with the fixed alias "display"; any failure from the query panel is
		// logged and rethrown as a ViewException.
		WhereObject where = new WhereObject();

		String alias = "display"; // system
		String sql = "";

		try
		{
			sql = queryPanel.getCondition(alias); // 都没有使用别名display.
		}
		catch (Exception e)
		{
			LogClient.error(e.getMessage());
			throw new ViewException(e);
		}

		where.setAlias(alias);
		where.setSpecialSql(sql);

		return where;
	}

	/**
	 * 获取表达查询条件对象
	 *
	 * @param queryPanel
	 *            FQueryPanel
	 * @return WhereObject
	 */
    public WhereObject getWhere(FQueryPanel queryPanel, FTree tree)
    {
        // Uses the default alias "display" for both the query panel and the tree condition.
        return getWhere(queryPanel, tree, "display");
    }

    /**
     * 获取表达查询条件对象
     *
     * @param queryPanel
     *            FQueryPanel
     * @return WhereObject
     */
    public WhereObject getWhere(FQueryPanel queryPanel, FTree tree, String falias)
	{
		WhereObject where = new WhereObject();

		String alias = falias; // system
		where.setAlias(alias);

		// tree must not be null here, because the selection is read outside the try block. With no
		// selected node only the query-panel condition is used.
		PfTreeNode node = tree.getSelectedPfTreeNode();
		if (node == null)
		{
			String sql = "";

			try
			{
				sql = queryPanel.getCondition(alias); // 没有使用别名display.
			}
			catch (Exception e)
			{
				LogClient.error(e.getMessage());
				throw new ViewException(e);
			}

			where.setSpecialSql(sql);
		}
		else
		{
			// 查询取得公式
			XMLData xml = (XMLData) node.getCustomerObject();

			// 得到树的查询区域的Where条件
			String treeSql = "";

			// 得到查询面板的Where条件(普通查询)
			String querySql = "";

			try
			{
				// With a selected node the query condition and the tree condition are joined with
				// a space; a node without an XMLData object leaves treeSql empty, so only the
				// query condition plus a trailing space remains.
				querySql = queryPanel.getCondition(alias); // dis_bill_view就没有使用别名

				if (xml != null)
				{
					FElementDTO elementDTO = new FElementDTO();

					Object object = xml.get("chr_id");
					if (object!=null)
					{
						elementDTO.setChr_id(object.toString());
					}
					else
					{
						throw new ViewException("chr_id的值为空！");
					}

					// 业务树节点代码
					elementDTO.setEle_code(tree.getId());
					// The tree condition is built from the node's chr_id and the tree id as the
					// element code; a node whose data lacks chr_id throws a ViewException, which
					// the catch below wraps again.
					treeSql = FViewTools.getCondition(elementDTO, alias);
				}
			}
			catch (Exception e)
			{
				LogClient.error(e.getMessage());
				throw new ViewException(e);
			}

			where.setSpecialSql(querySql + " " + treeSql);
		}

		return where;
	}

    /**
     * 根据查询面板和树的选中节点生成余额查询条件对象
     * 
     * @param queryPanel
     * @param tree
     * @param billType_cdoe
     * @return
     */
    public WhereObject getBlanceWhere(FQueryPanel queryPanel, FTree tree, String billType_cdoe)
    {
        // Builds a ConditionObj instead of SQL and leaves the alias empty. With no tree or no
        // selected node the query panel's balance condition is used as is, which is null when
        // queryPanel is null.
        WhereObject where = new WhereObject();

        ConditionObj conditionObj = null;
        where.setAlias("");

        PfTreeNode node = null;

        if (tree != null)
        {
            node = tree.getSelectedPfTreeNode();
            if (node == null)
            {
                try
                {
                    if (queryPanel != null)
                    {
                        conditionObj = queryPanel.getBalanceConditionObj();
                    }
                }
                catch (Exception e)
                {
                    LogClient.error(e.getMessage());
                    throw new ViewException(e);
                }

                where.setObject(conditionObj);
            }
            else
            {
                // 查询取得公式
                XMLData xml = (XMLData) node.getCustomerObject();

                try
                {
                    if (queryPanel != null)
                    {
                        conditionObj = queryPanel.getBalanceConditionObj();
                    }

                    if (xml != null)
                    {
                        Object object = xml.get("chr_id");
                        if (object == null)
                        {
                            throw new ViewException("chr_id的值为空！");
                        }

                        // A new ConditionObj is created when there is no query panel or it
                        // returned none, so the tree filter is never lost.
                        if (conditionObj == null)
                        {
                            conditionObj = new ConditionObj();
                        }

                        // The column is the lower-cased tree id plus "_id": tree id ELE with
                        // chr_id X adds "and ele_id = X".
                        conditionObj.add("and",
                                tree.getId().toLowerCase()+"_id",
                                "=",
                                object.toString());

                    }

                    where.setObject(conditionObj);
                }
                catch (Exception e)
                {
                    LogClient.error(e.getMessage());
                    throw new ViewException(e);
                }
            }
        }
        else
        {
            try
            {
                if (queryPanel != null)
                {
                    conditionObj = queryPanel.getBalanceConditionObj();
                }
            }
            catch (Exception e)
            {
                LogClient.error(e.getMessage());
                throw new ViewException(e);
            }

            where.setObject(conditionObj);
        }

        return where;
    }
    
	/**
	 * 获取当前登录用户信息
	 *
	 * @return CurrentUser
	 */
	public CurrentUser getUser()
	{
		// Built once and cached: the first call takes CurrentUser.getInstance, stamps the module
		// id and copies billtype_code and busbilltype_code from argMap. It should run after
		// initArg, or those codes are not copied; setUser replaces the cached object.
		if (user == null)
		{
			user = CurrentUser.getInstance();
			user.setModuleId(getModuleID());

			// 如果配置了单据子类型，放到用户信息中
			String billtype_code = getArg("billtype_code");
			if (billtype_code != null)
				user.setBilltype_code(billtype_code);

			String busbilltype_code = getArg("busbilltype_code");
			if (busbilltype_code != null)
				user.setBusbilltype_code(busbilltype_code);
		}
		return user;
	}

	/**
	 * 工作流相关的翻绿, 触发事件由主窗体发起
	 *
	 */
	public void alert()
	{
		// Rebuilds countMap on every call, so the totals returned by jump follow the latest
		// workflow statistics.
		FToolBarPanel toolBar = getToolbarPanel();
		List info = null;

		// 状态代码与状态DTO关联，便于获取相关状态代码的任务数
		Map statusMap = new HashMap();
		countMap = new HashMap();

		info = getModuleLog(getUser().getUserId(), getUser().getRoleId(),
				getModuleID());

		StringBuffer sb = new StringBuffer();

		if ((info != null) && (info.size() > 0))
		{
			int n = info.size();

			for (int i = 0; i < n; i++)
			{
				FWFLogDTO dto = (FWFLogDTO) info.get(i);

				// Indexed by status code; if two DTOs share a code, the later one wins.
				statusMap.put(dto.getStatus_code(), dto);
			}
		}

		List list = getLstStatus();

		// 为了提示框出现好看，记录各段提示的显示宽度
		int length = 0;
		int[] lengthSize =
				{0, 0, 0};

		int n = list.size();
		for (int i = 0; i < n; i++)
		{
			XMLData xml = (XMLData) list.get(i);

			String status_code = (String) xml.get("status_code");
			// The "|" prefix makes the countMap key match jump's lookup. A status_code may list
			// several codes joined by "|", and their counts are summed: "A|B" with A=3 and B=2
			// stores 5 under "|A|B".
			status_code = "|" + status_code;

			// 对于显示控件状态列表，计算每个状态的任务个数，有可能有几个状态映射到一个状态
			int num = 0;
			StringTokenizer st = new StringTokenizer(status_code, "|");
			while (st.hasMoreTokens())
			{
				String temp = st.nextToken();

				Object name = statusMap.get(temp);
				if (name != null)
				{
					FWFLogDTO dto = (FWFLogDTO) name;
					if (dto.getNum() != null && dto.getNum().length() > 0)
						num += Integer.parseInt(dto.getNum());
				}
			}

			//构造提示信息
			if (num != 0 && status_code.equalsIgnoreCase("|004"))
			{
				sb.append(",#");
				length++;
			}
			// With entries In:2, the highlighted Pend:5 and Done:0, the buffer is "In:2 ,#Pend:5
			// ,&Done:0 ", which splits into three labels.
			sb
					.append((String) xml
							.get("display_title")); // 状态显示的名称
			sb.append(":");
			sb.append(num);
			sb.append(" ");
			if (num != 0 && status_code.equalsIgnoreCase("|004"))
				sb.append(",&");
			countMap.put(status_code, new Integer(num));

			//记录长度
			int add = String.valueOf(num).length() - 1;
			if (add < 0)
				add = 0;
			lengthSize[length] += (55 + add * 6);

			if (num != 0 && status_code.equalsIgnoreCase("|004"))
				length++;
		}

		// 移除原来的
		int n1 = statusDisplayList.size();
		for (int i = 0; i < n1; i++)
		{
			toolBar.remove((Component) statusDisplayList.get(i));
		}
		statusDisplayList.clear();

		// The glue is tracked in the list too, so it is removed with the labels on the next call.
		statusDisplayList.add(toolBar.add(Box.createHorizontalGlue()));
		JLabel statusDisplay = new JLabel();
		String str = sb.toString();

		// Drop the leading "," when the highlighted entry comes first, so the split yields no
		// empty first label, and shift the widths so label indexes still line up with lengthSize.
		if (str.startsWith(",#") && str.length() > 2)
		{
			str = str.substring(1);
			lengthSize = new int[] {lengthSize[1], lengthSize[2], 0};
		}

		// Removes the trailing ",&" left when the highlighted entry comes last, which would
		// otherwise give an empty final label.
		if (str.endsWith("&") && str.length() > 2)
			str = str.substring(0, str.length() - 2);

		// An empty status list still gives one empty label with width 0.
		String[] content = str.split(",");

		for (int i = 0; i < content.length; i++)
		{
			String subStr = content[i];
			statusDisplay = new JLabel();

			if (subStr.startsWith("#"))
			{
				subStr = subStr.substring(1);
				statusDisplay.setForeground(Color.RED);
				statusDisplay.setText(subStr);
				statusDisplay.setFont(new Font("宋体", Font.PLAIN, 12));
				statusDisplay.setPreferredSize(new Dimension(lengthSize[i],
						25));

				toolBar.add(statusDisplay);
			}
			else
			{
				// The text after a leading "&" marker is kept, turning "&Done:0 " into "Done:0 ".
				if (subStr.startsWith("&"))
					subStr = subStr.split("&")[1];

				statusDisplay.setForeground(Color.BLUE);

				statusDisplay.setText(subStr);

				statusDisplay.setFont(new Font("宋体", Font.PLAIN, 12));

				statusDisplay.setPreferredSize(new Dimension(lengthSize[i],
						25));

				toolBar.add(statusDisplay);
			}

			statusDisplayList.add(statusDisplay);

		}

		// Components were removed and added after layout, so the toolbar must be revalidated to
		// show the new labels.
		toolBar.revalidate();
		toolBar.updateUI();
	}

	/**
	 * Any workflow failure is wrapped as a WorkFlowException; alert reads each element of the
	 * returned list as an FWFLogDTO.
	 */
	public List getModuleLog(String userid, String roleid, String moduleid)
	{
		// 需要根据模块相关配置信息把status集合关联起来

		IWorkFlowNew work = ServiceFactory.getWorkFlow();
		try
		{
			return work.getModuleAllTasksStatInfo(userid, roleid, moduleid);
		}
		catch (Exception e)
		{
			throw new WorkFlowException(e);
		}
	}

	public void setUser(CurrentUser user)
	{
		this.user = user;
	}

	public FComboBox getCmbState()
	{
		return cmbState;
	}

	public void setCmbState(FComboBox cmdState)
	{
		this.cmbState = cmdState;
	}

	public FPaginationDTO getPageSet()
	{
		return pageSet;
	}

	public void setPageSet(FPaginationDTO pageSet)
	{
		this.pageSet = pageSet;
	}

	public String getPayArg()
	{
		return payArg;
	}

	public void setPayArg(String payArg)
	{
		this.payArg = payArg;
	}

	public void setNeedRefresh(boolean isNeeded)
	{
		needRefresh = isNeeded;
	}

	public boolean getNeedRefresh()
	{
		return needRefresh;
	}

	public void setNeedRefreshAll(boolean isNeeded)
	{
		needRefreshAll = isNeeded;
	}

	public boolean getNeedRefreshAll()
	{
		return needRefreshAll;
	}

	public void refreshLowTable()
	{

	}

	/**
	 * 添加辅助查询选项
	 *
	 * @param sheet -
	 *            标准查询面板
	 * @param queryPanel -
	 *            原配置ta类的查询面板
	 */
    protected void addAssistQueryControl(FramePanelWithQuery sheet, FQueryPanel queryPanel)
    {
        // 新增开始日期和结束日期
        startChooser = new FTimeChooser("开始日期：");
        endChooser = new FTimeChooser("  结束日期：");

        // 创建存放日期控件的面板
        FPanel assistQueryPanel = new FPanel();
        // The two date choosers sit left-aligned in a row of their own.
        assistQueryPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        assistQueryPanel.setSize(new Dimension(600, 50));

        // 设置日期查询控件属性
        startChooser.setPreferredSize(new Dimension(165, 23));
        startChooser.setTitleAdapting(true);
        endChooser.setPreferredSize(new Dimension(165, 23));
        endChooser.setTitleAdapting(true);

        // 将控件添加到日期面板中
        assistQueryPanel.add(startChooser);
        assistQueryPanel.add(endChooser);

        // 创建负责日期查询和原查询界面的面板
        FPanel mainQueryPanel = new FPanel();
        // The date row goes to the north and the existing query panel to the south, so the
        // configured fields appear under the dates.
        mainQueryPanel.setLayout(new BorderLayout());
        mainQueryPanel.add(assistQueryPanel, BorderLayout.NORTH);
        mainQueryPanel.add(queryPanel, BorderLayout.SOUTH);

        // 将新增面板放置到相应的查询区域
        sheet.addMainQueryArea(mainQueryPanel);
        // A fixed height of 75 pixels leaves room for the date row above the query fields.
        sheet.setMainQueryAreaHeight(75);
    }

	/**
	 * 设置日历控件的查询条件
	 *
	 * @param whereObj
	 * @return
	 */
    protected boolean setDateQueryCondition(WhereObject whereObj)
    {
        // Returns false only when both dates are set and the start is greater than the end, after
        // showing a message; a null whereObj returns true unchanged. Dates are compared as
        // strings, so both must use the same zero-padded format for the order to be right.
        if (whereObj == null)
            return true;

        if (startChooser != null)
        {
            String startDate = (String) startChooser.getValue();
            if (startDate != null && !startDate.trim().equals(""))
            {
                if (endChooser != null)
                {
                    String endDate = (String) endChooser.getValue();
                    if (endDate != null && !endDate.trim().equals(""))
                    {
                        // 结束时间要大于开始时间
                        if (startDate.compareTo(endDate) > 0)
                        {
                            PlatformTools.showFailDialog("开始日期大于结束日期，请重选择日期区段!");
                            return false;
                        }
                        // The end date is extended to 23:59:59 so that records from the whole last
                        // day are included; both bounds are written as quoted SQL literals.
                        whereObj.and("plan_date", "<=", "'" + endDate + " 23:59:59'");
                    }
                }
                // The start bound is added whether or not an end date was given.
                whereObj.and("plan_date", ">=", "'" + startDate + "'");
            }
        }
        if (endChooser != null && (startChooser == null || startChooser.getValue() == null
                || ((String) startChooser.getValue()).trim().equals("")))
        {
            // Reached without a start date; an end date alone still limits the range.
            String endDate = (String) endChooser.getValue();
            if (endDate != null && !endDate.trim().equals(""))
            {
                whereObj.and("plan_date", "<=", "'" + endDate + " 23:59:59'");
            }
        }

        return true;
    }
    
	public Map getReprotParam()
	{
		return reprotParam;
	}
	
	class PreviewMouseAdapter extends MouseAdapter
	  {
	    @Override
	    public void mouseClicked(MouseEvent e) 
	    {    
	    }
	}
}
